package com.calvolia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import com.calvolia.app.AppManager;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Page base behaviour: loading and scripts, links and frame switching with transitions, back, orientation, waiting styles. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

	static final String GLOBAL = "<msc appid=\"demo\" appname=\"Demo\" appver=\"1.0\"><home href=\"home.xml\"/></msc>";

	private ActivityController<AndroidAccess> host;
	private AppServer server;

	@Before
	public void storage() {
		Host.prepareStorage();
	}

	@After
	public void close() {
		Host.stop(host);
		if (server != null) {
			server.stop();
		}
	}

	/** A page of the given root attributes, head and body. */
	static String page(String rootAttributes, String head, String body) {
		return "<msc type=\"form\" " + rootAttributes + "><head>" + head + "</head><body>" + body + "</body></msc>";
	}

	static AbstractComponent control(BasePage page, String id) {
		return (AbstractComponent) UiManager.findNodeByName(page, id);
	}

	/** The first piece of the link (or text run) showing text. */
	static TextItem piece(BasePage page, String text) {
		for (AbstractComponent c = ((Page) page).getBody().firstChild; c != null; c = c.previous) {
			if (c instanceof TextItem && text.equals(c.toString())) {
				return (TextItem) c;
			}
		}
		throw new AssertionError("no text " + text + " in " + Host.texts(page));
	}

	static String text(BasePage page, String id) {
		AbstractComponent c = control(page, id);
		return c instanceof EditField ? ((EditField) c).getText() : ((BaseComponent) c).getText();
	}

	void pressBack() {
		Host.key(host, KeyEvent.KEYCODE_BACK);
	}

	@Test
	public void pageScriptsRunInOrderWhenItLoads() throws Exception {
		Host.installApp("demo", "global.xml", GLOBAL, "lib.js", "var seen = 'lib';",
				"home.xml", page("", "<title>Home</title><script src=\"lib.js\"></script><script>seen += '+inline';</script>",
						"<input type=\"text\" id=\"f\" value=\"start\"/>").replace("<body>",
						"<body onload=\"document.getElementById('f').value = seen + '+onload'\">"));
		host = Host.launch("demo", null);
		final BasePage home = Host.awaitFirstScreen();
		Host.closeLicenceWarning();

		Host.waitUntil(() -> !"start".equals(text(home, "f")), "the page's onload");
		assertEquals("lib+inline+onload", text(home, "f"));
	}

	@Test
	public void linkOpensPageWithItsTransitionAndBackReturns() throws Exception {
		Host.installApp("demo", "global.xml", GLOBAL,
				"home.xml", page("", "<title>Home</title>", "<a href=\"p2.xml\" target=\"_blank\">Next</a>"),
				"p2.xml", page("showStyle=\"fade\" orientation=\"rotate270\"",
						"<title>Two</title><script>window.onload = function() { document.getElementById('g').value = 'two loaded'; };</script>",
						"<input type=\"text\" id=\"g\"/>"));
		host = Host.launch("demo", null);
		BasePage home = Host.awaitFirstScreen();
		Host.closeLicenceWarning();
		int orientation = host.get().getRequestedOrientation();

		Host.tap(piece(home, "Next"));
		// the new page fades in over the old one and then becomes the current frame
		BasePage two = Host.awaitFrame(home);
		assertEquals("p2.xml", two.location);
		assertEquals(2, AppManager.getCurrentStack().size());
		Host.waitUntil(() -> "two loaded".equals(text(two, "g")), "window.onload of the new page");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.get().getRequestedOrientation());

		pressBack();
		assertSame(home, Host.awaitFrame(two));
		assertEquals(1, AppManager.getCurrentStack().size());
		assertNull("the closed page's script window is released", two.handle);
		assertEquals(orientation, host.get().getRequestedOrientation());
		assertFalse(LockEventManager.isLockEvent());
	}

	@Test
	public void onunloadKeepsThePageUntilItAllowsLeaving() throws Exception {
		Host.installApp("demo", "global.xml", GLOBAL,
				"home.xml", page("", "<title>Home</title>", "<a href=\"p2.xml\" target=\"_blank\">Next</a>"),
				"p2.xml", page("", "<title>Two</title><script>var allowLeave = false;</script>",
						"<input type=\"button\" id=\"ok\" value=\"Done\" onclick=\"allowLeave = true\"/>").replace("<body>",
						"<body onunload=\"allowLeave\">"));
		host = Host.launch("demo", null);
		BasePage home = Host.awaitFirstScreen();
		Host.closeLicenceWarning();
		Host.tap(piece(home, "Next"));
		BasePage two = Host.awaitFrame(home);

		pressBack();
		Host.waitUntil(() -> !LockEventManager.isLockEvent(), "the back key's veto");
		assertSame(two, FrameManager.getCurrentFrame());
		assertEquals(2, AppManager.getCurrentStack().size());

		Host.settle();
		Host.tap(control(two, "ok"));
		// the click's script runs on the script thread
		Host.waitUntil(() -> "true".equals(com.calvolia.script.ScriptBridge.executeScript("'' + allowLeave", two.handle)), "the click");
		pressBack();
		assertSame(home, Host.awaitFrame(two));
	}

	@Test
	public void selfTargetReplacesThePageAndBackFromTheLastQuits() throws Exception {
		Host.installApp("demo", "global.xml", GLOBAL,
				"home.xml", page("", "<title>Home</title>", "<a href=\"p2.xml\" target=\"_self\">Next</a>"),
				"p2.xml", page("", "<title>Two</title>", "<span>Second</span>"));
		host = Host.launch("demo", null);
		BasePage home = Host.awaitFirstScreen();
		Host.closeLicenceWarning();
		Host.tap(piece(home, "Next"));
		BasePage two = Host.awaitFrame(home);

		assertEquals("p2.xml", two.location);
		assertEquals(1, AppManager.getCurrentStack().size());
		pressBack();
		Host.waitUntil(() -> host.get().isFinishing(), "the program to quit");
	}

	@Test
	public void blockWaitingStyleCoversThePageWhileARequestRuns() throws Exception {
		server = new AppServer();
		server.reply("/http.do", "text/xml", page("", "<title>Two</title>", "<span>From server</span>")).delay("/http.do", 1500);
		Host.installApp("demo", "global.xml", GLOBAL.replace("</msc>", "<defaulturl url=\"" + server.url() + "/http.do\"/></msc>"),
				"home.xml", page("waitingstyle=\"block\"", "<title>Home</title>",
						"<a href=\"?action=two\" target=\"_blank\">Next</a>"
						+ "<input type=\"button\" id=\"b\" value=\"Press\" onclick=\"document.getElementById('f').value = 'pressed'\"/>"
						+ "<input type=\"text\" id=\"f\"/>"));
		host = Host.launch("demo", null);
		final BasePage home = Host.awaitFirstScreen();
		Host.closeLicenceWarning();
		assertEquals(1, home.waitingMode);

		Host.tap(piece(home, "Next"));
		ProgressComponent waiting = UiManager.getInstance().mainQueue.panel;
		Host.waitUntil(() -> waiting.isShown(), "the waiting panel");
		assertEquals("block: the full-screen panel", 1, waiting.getType());
		Host.tap(control(home, "b"));
		assertNotEquals("pressed", text(home, "f"));

		BasePage two = Host.awaitFrame(home);
		assertTrue(Host.texts(two).contains("From server"));
		assertFalse(waiting.isShown());
	}

	@Test
	public void waitingStyleNamesPickTheWaitingPanel() throws Exception {
		// no attribute takes the app's default; "id,name,url" whose name names nothing falls back to number
		String[] styles = { "block", "blocknumber", "normal", "number", "native", "NORMAL", null, "spin,nosuch,wait.gif" };
		int[] modes = { 1, 1, 0, 0, 0, 0, 0, 0 };
		int[] panels = { 1, 3, 0, 2, 4, 0, 2, 2 };
		String[] files = new String[2 + styles.length * 2];
		files[0] = "global.xml";
		files[1] = GLOBAL.replace("appver=", "waitingstyle=\"number\" appver=");
		for (int i = 0; i < styles.length; i++) {
			files[2 + i * 2] = i == 0 ? "home.xml" : "p" + i + ".xml";
			files[3 + i * 2] = page(styles[i] == null ? "" : "waitingstyle=\"" + styles[i] + "\"", "<title>t</title>", "<span>x</span>");
		}
		Host.installApp("demo", files);
		host = Host.launch("demo", null);
		BasePage page = Host.awaitFirstScreen();
		Host.closeLicenceWarning();
		for (int i = 0; i < styles.length; i++) {
			if (i > 0) {
				// a switch asked for while the previous one still plays is dropped
				Host.waitUntil(() -> !DazzleManager.enabled && !LockEventManager.isLockEvent(), "the previous switch to end");
				BasePage previous = page;
				UiManager.getInstance().navigate(com.calvolia.request.RequestFactory.createSimpleTask("p" + i + ".xml",
						com.calvolia.settings.SettingsStore.accountAlias));
				page = Host.awaitFrame(previous);
			}
			assertEquals(styles[i], modes[i], page.waitingMode);
			assertEquals(styles[i], panels[i], page.getWaitingMode());
		}
	}
}
