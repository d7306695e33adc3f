package com.calvolia.adapter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvolia.adapter.DeviceApp;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.androidLayout.NativeWebView;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;
import com.calvolia.mscapp.MscMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Web pages: application.platformRequest(url, target) opens HttpWebView, a page's webview element
 * a NativeWebView inside the page, whose msc:// links run script in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	private DeviceApp app;
	private AppServer server;

	@Before
	public void start() throws Exception {
		Host.prepareStorage();
		server = new AppServer();
		server.reply("/page.html", "text/html", "<html><body><a href=\"msc://shown = 'yes'\">go</a></body></html>");
	}

	@After
	public void close() {
		if (app != null) {
			app.stop();
		}
		server.stop();
	}

	/** The handler the program registered under a message id (PlatformUtil keeps them privately). */
	private static Object handler(String id) {
		java.util.Map<String, Object> handlers = ReflectionHelpers.getStaticField(PlatformUtil.class, "handlers");
		return handlers == null ? null : handlers.get(id);
	}

	static NativeWebView find(View view) {
		if (view instanceof NativeWebView) {
			return (NativeWebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				NativeWebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void platformRequestShowsThePageInHttpWebView() throws Exception {
		String url = server.url() + "/page.html";
		app = new DeviceApp("", "application.platformRequest('" + url + "', 'self')");
		UiSteps.until("web view started", () -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.peekNextStartedActivity() != null);
		Intent intent = UiSteps.started();
		assertEquals(url, intent.getStringExtra("url"));
		assertNotNull(handler("selfHttpWebView"));

		ActivityController<HttpWebView> controller = UiSteps.open(HttpWebView.class, intent);
		NativeWebView web = find(controller.get().getWindow().getDecorView());
		assertEquals(url, shadowOf((WebView) web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// leaving the web page hands back to the app once: its handler is taken away
		controller.pause();
		assertEquals(null, handler("selfHttpWebView"));
		controller.stop().destroy();
	}

	@Test
	public void pageWebViewLoadsItsUrlAndRunsMscLinksInThePage() throws Exception {
		String url = server.url() + "/page.html";
		app = new DeviceApp("", "", "web.xml", "<msc type=\"form\"><head><title>W</title></head><body>"
				+ "<webview url=\"" + url + "\" loadingbgcolor=\"#00ff00\"/></body></msc>");
		app.eval("location.href = 'web.xml'");
		UiSteps.until("web view shown", () -> find(MscMain.getActivity().getWindow().getDecorView()) != null);
		NativeWebView web = find(MscMain.getActivity().getWindow().getDecorView());
		assertEquals(url, shadowOf((WebView) web).getLastLoadedUrl());

		// a link to msc://... runs its script in the app's page instead of loading
		assertTrue(shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, "msc://shown = 'yes'"));
		UiSteps.until("script run", () -> "yes".equals(String.valueOf(
				com.calvolia.widget.FrameManager.getCurrentFrame().queryValue("typeof shown == 'undefined' ? 'no' : shown"))));
		assertFalse(shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, url));
	}
}
