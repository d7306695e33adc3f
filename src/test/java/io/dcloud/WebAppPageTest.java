package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;
import com.calvolia.mscapp.MscMain;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.BasePage;

import io.dcloud.core.ActivityEvent;
import io.dcloud.core.AppConfig;
import io.dcloud.core.AppRuntime;
import io.dcloud.core.ManagerType;
import io.dcloud.core.PageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A page of an installed app that links to an html file: the link opens it in the web-app
 * container's web view (AppPageView, WebAppDelegate, io.dcloud.WebAppHost), which MscMain then feeds
 * with the Activity's lifecycle, keys and network changes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppPageTest {
	private static final String HOME = "<msc type=\"form\" id=\"home\"><head><title>Home</title><script>"
			+ "function hello(a, b){ Trace.warn(a + '+' + b); return 'got ' + a; }</script></head>"
			+ "<body><span>Home</span></body></msc>";

	private ActivityController<AndroidAccess> host;
	private BasePage home;
	private BasePage web;
	private WebView view;

	@Before
	public void openWebPage() throws Exception {
		Host.prepareStorage();
		Host.installApp("web", "global.xml", "<msc appid=\"web\" appname=\"Web\" appver=\"1.0\"><home href=\"home.xml\"/></msc>",
				"home.xml", HOME, "page2.xml", "<msc type=\"form\"><body><span>Second</span></body></msc>",
				"web.html", "<html><body>Hi</body></html>");
		host = Host.launch("web", null);
		home = Host.awaitFirstScreen();
		Host.awaitScript(home, "hello");
		// what a link's onclick runs: a new window on top of the page
		ScriptBridge.executeScript("window.showWindow('web.html')", home.handle);
		web = Host.awaitFrame(home);
		view = find(MscMain.getActivity().getWindow().getDecorView());
	}

	@After
	public void close() {
		Host.stop(host);
	}

	private static WebView find(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	private String lastUrl() {
		return shadowOf(view).getLastLoadedUrl();
	}

	private PageView pageView() {
		return ((AppRuntime) ((Stack) Host.webAppHost().invoke(ManagerType.WindowMgr, 6, null)).peek()).getPageView();
	}

	@Test
	public void linkedHtmlFileOpensInTheContainersWebView() {
		assertEquals("web.html", web.location);
		String url = lastUrl();
		assertTrue(url, url.startsWith("file://") && url.endsWith("/apps/web/web.html"));
		assertTrue(url, new File(url.substring("file://".length())).isFile());
		Stack pages = (Stack) Host.webAppHost().invoke(ManagerType.WindowMgr, 6, null);
		assertEquals(1, pages.size());
		assertSame(view, pageView().boundsChanged());
	}

	@Test
	public void mscFeatureRunsScriptOnTheMscPageAndOpensAndClosesWindows() throws Exception {
		// The finished page gets the container's page script, the MSC feature's functions with it.
		shadowOf(view).getWebViewClient().onPageFinished(view, lastUrl());
		assertTrue(lastUrl().contains("window.plus.MSC = {dhs"));
		assertTrue(lastUrl().contains("'plusready'"));

		// The page's bridge script is hidden and absent, so the call is made as the bridge would make it.
		WebAppHost container = Host.webAppHost();
		String[] dhs = { "{\"0\":\"home\",\"1\":\"hello\",\"2\":\"A\",\"3\":\"B\"}" };
		assertEquals("\"got A\"", container.invoke(ManagerType.FeatureMgr, 1, new Object[] { pageView(), "MSC", "dhs", dhs }));
		assertEquals("A+B", ShadowLog.getLogsForTag("MSC_trace").get(0).msg);

		String[] show = { "{\"0\":\"page2.xml\",\"1\":\"_blank\"}" };
		container.invoke(ManagerType.FeatureMgr, 1, new Object[] { pageView(), "MSC", "showwindow", show });
		BasePage second = Host.awaitFrame(web);
		assertTrue(Host.texts(second).contains("Second"));

		container.invoke(ManagerType.FeatureMgr, 1, new Object[] { pageView(), "MSC", "closeWindow", new String[0] });
		assertSame(web, Host.awaitFrame(second));
	}

	@Test
	public void jsDialogsOfThePageAskTheUser() {
		JsResult alert = new JsResult(r -> { });
		shadowOf(view).getWebChromeClient().onJsAlert(view, lastUrl(), "Saved", alert);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(dialog).getMessage().toString());
		// the back key closes it and lets the page go on
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertTrue(((ShadowJsResult) Shadow.extract(alert)).wasCancelled());

		JsResult confirm = new JsResult(r -> { });
		shadowOf(view).getWebChromeClient().onJsConfirm(view, lastUrl(), "Delete?", confirm);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
	}

	@Test
	public void activityLifecycleAndNetworkChangesReachThePage() {
		host.pause();
		assertTrue(lastUrl().contains("'pause'"));
		host.resume();
		assertTrue(lastUrl().contains("'resume'"));

		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastUrl().contains("'netchange'"));
		// the same network type again is no change
		view.loadUrl("about:blank");
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("about:blank", lastUrl());
	}

	@Test
	public void keysFromTheActivityReachTheWebAppAndATakenKeyGoesNoFurther() {
		final List<Object> keys = new ArrayList<Object>();
		final boolean[] take = { true };
		AppConfig app = (AppConfig) Host.webAppHost().invoke(ManagerType.AppMgr, 6, "HelloH5");
		app.registerCallback((event, param) -> {
			keys.add(((Object[]) param)[0]);
			return take[0];
		}, ActivityEvent.OnKeyDown);

		host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(MscMain.menuShowing);
		take[0] = false;
		host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(MscMain.menuShowing);
		assertEquals("[" + KeyEvent.KEYCODE_MENU + ", " + KeyEvent.KEYCODE_MENU + "]", keys.toString());
	}

	@Test
	public void downloadFromThePageLandsInTheAppsDownloadFolder() throws Exception {
		AppServer server = new AppServer().reply("/files/report.txt", "text/plain", "report body");
		try {
			shadowOf(view).getDownloadListener().onDownloadStart(server.url() + "/files/report.txt", "", null, "text/plain", 11);
			// the container's files live in <storage root>.<app dir>/apps/<app name>/ (WebAppDelegate's fs_root_path)
			File file = new File(PlatformInfo.rootDisk + ".web/apps/web/download/report.txt");
			for (int i = 0; i < 100 && file.length() < 11; i++) {
				Thread.sleep(50);
			}
			assertEquals("report body", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		} finally {
			server.stop();
		}
	}
}
