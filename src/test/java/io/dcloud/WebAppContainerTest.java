package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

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

import java.nio.file.Files;
import java.util.Stack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The container's web-app mode (AppType.WEBAPP: window stacks from the app manager), started the
 * way the page delegate starts it. No page of the program opens this mode; WebAppPageTest runs the
 * web view mode from the start.
 */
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
	WebAppHost host;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
		starter = new Starter(Files.createTempDirectory("webapp").toString());
		host = new WebAppHost(activity, starter);
		host.onCreate(null, root, AppType.WEBAPP, starter);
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
	public void featureCallsReachTheirPluginAndAnAbsentOneAnswersEmpty() {
		PageView page = ((AppRuntime) pages().peek()).getPageView();
		host.invoke(ManagerType.FeatureMgr, 5, new String[] { "Echo", EchoPlugin.class.getName(), null });
		assertEquals("run:x", host.invoke(ManagerType.FeatureMgr, 1, new Object[] { page, "ECHO", "run", new String[] { "x" } }));
		assertEquals("", host.invoke(ManagerType.FeatureMgr, 1, new Object[] { page, "camera", "take", new String[0] }));
	}
}
