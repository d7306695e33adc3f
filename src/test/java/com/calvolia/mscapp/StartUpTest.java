package com.calvolia.mscapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WelcomePage;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** The start: boot configuration, host bridge, new intents, network watch and relayout. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	private static final String GLOBAL = "<msc appid=\"demo\" appname=\"Demo\" appver=\"1.0\"><home href=\"home.xml\"/></msc>";

	private ActivityController<AndroidAccess> host;

	@Before
	public void storage() {
		Host.prepareStorage();
	}

	@After
	public void close() {
		Host.stop(host);
	}

	private static String page(String title, String text) {
		return "<msc type=\"form\"><head><title>" + title + "</title></head><body><span>" + text + "</span></body></msc>";
	}

	@Test
	public void bootConfigurationGivesLoadingPageThenAppList() {
		host = Host.launch(null, null);
		assertTrue(FrameManager.getCurrentFrame() instanceof WelcomePage);
		assertEquals("3.1", ScreenConfig.versionString);
		assertTrue(MscMain.netCheckPending);
		assertTrue(ScreenConfig.appsPath.startsWith(PlatformInfo.rootDisk));

		BasePage first = Host.awaitFirstScreen();
		assertEquals(Strings.appListTitle, Host.title(first));
	}

	@Test
	public void installedAppOpensItsHomePage() throws Exception {
		Host.installApp("demo", "global.xml", GLOBAL, "home.xml", page("Demo home", "Hello from demo"));
		host = Host.launch("demo", null);

		BasePage first = Host.awaitFirstScreen();
		assertTrue(Host.texts(first).toString(), Host.texts(first).contains("Hello from demo"));
	}

	@Test
	public void newIntentOpensUrlInRunningApp() throws Exception {
		Host.installApp("demo", "global.xml", GLOBAL, "home.xml", page("Demo home", "Hello from demo"),
				"page2.xml", page("Second", "Second page"));
		host = Host.launch("demo", null);
		BasePage home = Host.awaitFirstScreen();

		host.newIntent(Host.intent("demo", "page2.xml"));
		BasePage second = Host.awaitFrame(home);
		assertTrue(Host.texts(second).toString(), Host.texts(second).contains("Second page"));
	}

	@Test
	public void lifecycleAndKeysReachMscMain() {
		host = Host.launch(null, null);
		Host.awaitFirstScreen();
		assertTrue(MscMain.foreground);

		host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(MscMain.menuShowing);
		host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(MscMain.menuShowing);
		RoboMenu menu = new RoboMenu();
		assertTrue(host.get().onCreateOptionsMenu(menu));
		assertSame(menu, MscMain.optionsMenu);

		host.pause().stop();
		assertFalse(MscMain.foreground);
		host.start().resume();
		assertTrue(MscMain.foreground);
	}

	@Test
	public void networkWatchFollowsConnectivity() {
		host = Host.launch(null, null);
		Host.awaitFirstScreen();
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MscMain.netAvailable);

		shadowOf(cm).setActiveNetworkInfo(connected);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MscMain.netAvailable);
	}

	@Test
	public void screenSizeChangeRelaysOutThePage() {
		host = Host.launch(null, null);
		Host.awaitFirstScreen();
		int width = ScreenConfig.screenWidth;

		RuntimeEnvironment.setQualifiers("+land");
		host.configurationChange(new Configuration(host.get().getResources().getConfiguration()));
		// the window lays itself out again and the layout checks posted before and after settle
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertNotEquals(width, ScreenConfig.screenWidth);
		assertEquals(ScreenConfig.screenWidth, UiManager.getContentPage().getWidth());
	}
}
