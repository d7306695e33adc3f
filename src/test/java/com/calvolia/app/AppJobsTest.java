package com.calvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.calvolia.display.ScreenConfig;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.CheckBoxGroup;
import com.calvolia.widget.ListItem;
import com.calvolia.widget.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Apps found, copied, started, switched and closed from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	private ActivityController<AndroidAccess> host;

	@Before
	public void storage() {
		Host.prepareStorage();
	}

	@After
	public void close() {
		Host.stop(host);
	}

	static String global(String id, String name, String extra) {
		return "<msc appid=\"" + id + "\" appname=\"" + name + "\" appver=\"1.0\">" + extra + "<home href=\"home.xml\"/></msc>";
	}

	static String page(String text, String onload) {
		return "<msc type=\"form\"><head><title>" + text + "</title></head><body"
				+ (onload == null ? "" : " onload=\"" + onload + "\"") + "><span>" + text + "</span></body></msc>";
	}

	/** Bundles an app into the program's assets (apps/<id>/...) as an asset package the AssetManager adds. */
	static void bundle(String appId, String... files) throws Exception {
		File apk = File.createTempFile("bundle", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			for (String dir : new String[] { "assets/", "assets/apps/", "assets/apps/" + appId + "/" }) {
				out.putNextEntry(new ZipEntry(dir));
			}
			for (int i = 0; i < files.length; i += 2) {
				out.putNextEntry(new ZipEntry("assets/apps/" + appId + "/" + files[i]));
				out.write(files[i + 1].getBytes("UTF-8"));
			}
		}
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
	}

	@Test
	public void bundledAndInstalledAppsAreFoundAndBundledOnesCopiedToStorage() throws Exception {
		bundle("bund", "global.xml", global("bund", "Bundled", ""), "home.xml", page("Bundled home", null));
		Host.installApp("demo", "global.xml", global("demo", "Demo", ""), "home.xml", page("Demo home", null));
		// a folder whose global.xml names another app is no installed app
		Host.installApp("stray", "global.xml", global("other", "Other", ""), "home.xml", page("Stray", null));
		host = Host.launch("demo", null);

		Host.awaitFirstScreen();
		assertTrue(AppManager.appIds.toString(), AppManager.appIds.contains("bund") && AppManager.appIds.contains("demo"));
		assertFalse(AppManager.appIds.toString(), AppManager.appIds.contains("stray") || AppManager.appIds.contains("other"));

		// the bundled app's files are copied to storage and the app then runs from there
		MscApplication bund = AppManager.findApp("bund");
		// (the copy thread records the copy, then switches the app to storage)
		Host.waitUntil(() -> bund.getAppMode() == 2, "the bundled app to run from storage");
		assertEquals("COPYED", RuntimeEnvironment.getApplication().getSharedPreferences("msc3", 0).getString("bund", null));
		assertTrue(new File(ScreenConfig.appsPath + "bund/home.xml").isFile());
		assertEquals(ScreenConfig.appsPath + "bund/", bund.getAppRoot());
	}

	@Test
	public void appStartsOnItsLoginPageGoesHomeSwitchesToAnotherAndQuits() throws Exception {
		Host.installApp("demo", "global.xml", global("demo", "Demo", "<login href=\"login.xml\"/>"),
				"login.xml", page("Demo login", "application.gohome()"), "home.xml", page("Demo home", "application.run('two')"));
		Host.installApp("two", "global.xml", global("two", "Two", "<defaultapn quitconfirm=\"false\"/>"), "home.xml", page("Two home", "application.quit()"));
		host = Host.launch("demo", null);

		BasePage login = Host.awaitFirstScreen();
		assertTrue(Host.texts(login).toString(), Host.texts(login).contains("Demo login"));
		BasePage home = Host.awaitFrame(login);
		assertTrue(Host.texts(home).toString(), Host.texts(home).contains("Demo home"));
		BasePage two = Host.awaitFrame(home);
		assertTrue(Host.texts(two).toString(), Host.texts(two).contains("Two home"));

		// the switch tore the first app down; quitting releases the running app and ends the activity
		assertFalse(AppManager.findApp("demo").isRunning());
		for (int i = 0; i < 100 && !host.get().isFinishing(); i++) {
			Host.draw();
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(host.get().isFinishing());
		assertNull(AppManager.currentApp);
	}

	@Test
	public void appListShowsInstalledAppsAndATapOpensOne() throws Exception {
		Host.installApp("demo", "global.xml", global("demo", "Demo", ""), "home.xml", page("Demo home", null));
		Host.installApp("two", "global.xml", global("two", "Two", ""), "home.xml", page("Two home", null));
		host = Host.launch(null, null);

		BasePage list = Host.awaitFirstScreen();
		assertTrue(Host.texts(list).toString(), Host.texts(list).containsAll(java.util.Arrays.asList("Demo", "Two")));
		ListItem row = null;
		for (AbstractComponent c = ((Page) list).getBody().firstChild; c != null; c = c.previous) {
			if (c instanceof CheckBoxGroup) {
				for (AbstractComponent r = ((CheckBoxGroup) c).firstChild; r != null; r = r.previous) {
					if ("Two".equals(((ListItem) r).getText())) {
						row = (ListItem) r;
					}
				}
			}
		}
		Host.settle();
		Host.tap(row);
		BasePage two = Host.awaitFrame(list);
		assertTrue(Host.texts(two).toString(), Host.texts(two).contains("Two home"));
	}

	@Test
	public void aLoginAsksTheAppManagerChannelForTheLongLink() throws Exception {
		AppServer server = new AppServer();
		try {
			server.reply("/http.do", "text/xml", "<msc type=\"servermsg\"><requestresult>0</requestresult></msc>");
			Host.installApp("demo", "global.xml", global("demo", "Demo", "<defaulturl url=\"" + server.url() + "/http.do\"/>"), "home.xml",
					page("Demo home", "new Login().login('ann', 'pw', '')"));
			host = Host.launch("demo", null);
			Host.awaitFirstScreen();

			// the login succeeds without a push service: NetManager asks manager 1 (op 6) for the app's long link
			Host.waitUntil(() -> server.requests().size() == 2, "the long link request");
			assertTrue(server.requests().get(0).bodyText(), server.requests().get(0).bodyText().startsWith("_MSC_CMD_=USR&username=ann&password=pw"));
			assertEquals("_MSC_CMD_=ALT", server.requests().get(1).bodyText());
		} finally {
			server.stop();
		}
	}

	@Test
	public void anAppsCachedReplyOutlivesTheRunThatCachedIt() throws Exception {
		AppServer server = new AppServer();
		try {
			server.reply("/http.do", 200, "text/xml", page("News", null).getBytes("UTF-8"), "Cache-Control", "max-age=600");
			Host.installApp("demo", "global.xml", global("demo", "Demo", "<defaulturl url=\"" + server.url() + "/http.do\"/>"), "home.xml",
					page("Demo home", "location.href='?action=news'"));
			host = Host.launch("demo", null);
			assertTrue(Host.texts(Host.awaitFrame(Host.awaitFirstScreen())).contains("News"));
			Host.stop(host);

			// the app's cache record is written when its run ends and read when it starts again
			host = Host.launch("demo", null);
			assertTrue(Host.texts(Host.awaitFrame(Host.awaitFirstScreen())).contains("News"));
			assertEquals(1, server.requests().size());
		} finally {
			server.stop();
		}
	}
}
