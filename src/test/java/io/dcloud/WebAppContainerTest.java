package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import io.dcloud.app.AppFacade;
import io.dcloud.app.AppType;
import io.dcloud.core.ActionDispatcher;
import io.dcloud.core.AppConfig;
import io.dcloud.core.AppRuntime;
import io.dcloud.core.FeatureContext;
import io.dcloud.core.FeatureHandler;
import io.dcloud.core.LifecycleListener;
import io.dcloud.core.ManagerType;
import io.dcloud.core.PageView;
import io.dcloud.core.ScriptPlugin;
import io.dcloud.core.SplashScreen;
import io.dcloud.core.ViewFactory;
import io.dcloud.window.FrameView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Stack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WebAppContainerTest {
	static final String HOME = "file:///android_asset/apps/demo/www/index.html";

	/** Starts one web app the way the page delegate does (setup, then create, name features, launch). */
	static class Starter implements ViewFactory, LifecycleListener {
		final String rootDir;
		AppConfig config;

		Starter(String rootDir) {
			this.rootDir = rootDir;
		}

		@Override
		public SplashScreen createView(Context ctx, ActionDispatcher dispatcher, AppConfig cfg) {
			return null;
		}

		@Override
		public void attach(FeatureContext fc) {
			AppFacade.setDispatcher(fc);
			AppFacade.print("fs_root_path=" + rootDir + "\r\nruntime_apps=demo/\r\nwww=www/");
			AppFacade.initFeatures();
		}

		@Override
		public void ready(FeatureContext fc) {
			config = AppFacade.createApp("demo", "pkg", HOME, (byte) 1);
			config.addFeature("Runtime");
			AppFacade.setAppParams(config, null);
		}
	}

	/** A plug-in FeatureManager loads by its class name. */
	public static class EchoPlugin implements ScriptPlugin {
		@Override
		public void init(FeatureHandler featureHandler, String id) {
		}

		@Override
		public String execute(PageView webView, String method, String[] args) {
			return method + ":" + args[0];
		}

		@Override
		public void dispose(String id) {
		}
	}

	Activity activity;
	FrameLayout root;
	Starter starter;
	a_2 host;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
		starter = new Starter(Files.createTempDirectory("webapp").toString());
		host = new a_2(activity, starter);
		host.a(null, root, AppType.WEBAPP, starter);
		shadowOf(Looper.getMainLooper()).idle();
	}

	Stack pages() {
		return (Stack) host.invoke(ManagerType.WindowMgr, 6, null);
	}

	WebView topWebView() {
		return ((AppRuntime) pages().peek()).getPageView().boundsChanged();
	}

	String lastUrl(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void appOpensInItsWindowStackAndNewWindowsGoOnTop() {
		assertEquals(1, pages().size());
		assertEquals(HOME, lastUrl(topWebView()));
		assertEquals(1, root.getChildCount());

		Object second = host.invoke(ManagerType.WindowMgr, 3,
				new Object[] { (byte) 0, starter.config, new Object[] { "file:///android_asset/apps/demo/www/two.html" } });
		host.invoke(ManagerType.WindowMgr, 1, new Object[] { second });
		assertEquals(2, pages().size());
		assertSame(second, pages().peek());
		assertEquals("file:///android_asset/apps/demo/www/two.html", lastUrl(((FrameView) second).getPageView().boundsChanged()));
	}

	@Test
	public void webViewPageShowsInTheGivenContainer() {
		final FrameLayout container = new FrameLayout(activity);
		final WebView[] shown = new WebView[1];
		class PageStarter extends Starter {
			PageStarter() {
				super(starter.rootDir);
			}

			@Override
			public void ready(FeatureContext fc) {
				config = AppFacade.createApp("page", "pkg", "http://127.0.0.1/page.html", (byte) 0);
				PageView pv = AppFacade.getAppView(config);
				shown[0] = pv.boundsChanged();
				AppFacade.attachWindow(container, config, pv);
			}
		}
		PageStarter page = new PageStarter();
		new a_2(activity, page).a(null, AppType.WEBVIEW, page);
		assertEquals("http://127.0.0.1/page.html", lastUrl(shown[0]));
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void jsConfirmAndPromptGetTheUsersAnswer() {
		WebView view = topWebView();
		JsResult confirm = new JsResult(r -> { });
		shadowOf(view).getWebChromeClient().onJsConfirm(view, HOME, "Sure?", confirm);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirm.getResult());

		JsPromptResult prompt = new JsPromptResult(r -> { });
		shadowOf(view).getWebChromeClient().onJsPrompt(view, HOME, "Name?", "Ann", prompt);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ann", prompt.getStringResult());
	}

	@Test
	public void networkChangeReachesThePageOncePerType() {
		WebView view = topWebView();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastUrl(view).contains("'netchange'"));

		view.loadUrl("about:blank");
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("about:blank", lastUrl(view));
	}

	@Test
	public void pauseAndResumeReachThePage() {
		WebView view = topWebView();
		host.a();
		assertTrue(lastUrl(view).contains("'pause'"));
		host.b();
		assertTrue(lastUrl(view).contains("'resume'"));
		assertFalse(host.a(io.dcloud.core.ActivityEvent.OnKeyDown, new Object[] { 4, null }));
	}

	@Test
	public void featureCallsReachTheirPluginAndAnAbsentOneAnswersEmpty() {
		PageView page = ((AppRuntime) pages().peek()).getPageView();
		host.invoke(ManagerType.FeatureMgr, 5, new String[] { "Echo", EchoPlugin.class.getName(), null });
		assertEquals("run:x", host.invoke(ManagerType.FeatureMgr, 1, new Object[] { page, "ECHO", "run", new String[] { "x" } }));
		assertEquals("", host.invoke(ManagerType.FeatureMgr, 1, new Object[] { page, "camera", "take", new String[0] }));
	}

	@Test
	public void webViewDownloadGoesThroughTheTaskQueue() throws Exception {
		final byte[] body = "file body".getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/f.txt", ex -> {
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.txt";
			shadowOf(topWebView()).getDownloadListener().onDownloadStart(url, "", null, "text/plain", body.length);
			File file = new File(starter.rootDir, "download/f.txt");
			for (int i = 0; i < 100 && file.length() < body.length; i++) {
				Thread.sleep(50);
			}
			assertEquals("file body", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		} finally {
			server.stop(0);
		}
	}
}
