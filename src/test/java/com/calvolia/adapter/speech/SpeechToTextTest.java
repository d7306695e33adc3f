package com.calvolia.adapter.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.almefen.engine.EngineImpl;
import com.calvolia.adapter.dhs.DHS_STT;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.BasePage;
import com.iflytek.ui.RecognizerDialog;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The script's STT object on a page of an installed app: STT.start(engine, params) listens through
 * the iFlytek dialog ("ifly") or the speech dialog of com.almefen ("msr"), and STT.onCompleted gets
 * (state, text). The speech engines are stand-ins that hear what the test says they hear.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechToTextTest {
	private static final String PAGE = "<msc type=\"form\"><head><title>Talk</title><script>"
			+ "function listen(engine, params){ STT.onCompleted = function(state, text){ Trace.warn(state + ':' + text); };"
			+ " return STT.start(engine, params); }</script></head><body><span>Talk</span></body></msc>";

	private ActivityController<AndroidAccess> host;
	private BasePage page;

	@Before
	public void openPage() throws Exception {
		// the recognisers are kept across starts of the program; each test starts a new one
		DHS_STT.iflyStt = null;
		DHS_STT.msrStt = null;
		Host.prepareStorage();
		Host.installApp("talk", "global.xml", "<msc appid=\"talk\" appname=\"Talk\" appver=\"1.0\"><home href=\"talk.xml\"/></msc>",
				"talk.xml", PAGE);
		host = Host.launch("talk", null);
		page = Host.awaitFirstScreen();
		Host.awaitScript(page, "listen");
	}

	@After
	public void close() {
		RecognizerDialog.heard = null;
		EngineImpl.heard = null;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		Host.stop(host);
	}

	private static List<String> trace() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MSC_trace")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** What a button's onclick runs; then the main looper runs until the script heard back count times. */
	private List<String> listen(String engine, String params, int count) throws InterruptedException {
		assertEquals(Boolean.TRUE, ScriptBridge.executeScript("listen('" + engine + "', '" + params + "')", page.handle));
		for (int i = 0; i < 200 && trace().size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return trace();
	}

	@Test
	public void iflyEngineGivesTheHeardTextOrItsError() throws Exception {
		RecognizerDialog.heard = "open the map";
		assertEquals("[0:open the map]", listen("ifly", "", 1).toString());

		RecognizerDialog.heard = null;
		assertEquals("1:no speech service for engine sms (20001)", listen("ifly", "", 2).get(1));
	}

	@Test
	public void msrEngineGivesTheHeardTextAndListensAgainAfterASession() throws Exception {
		EngineImpl.heard = "call home";
		assertEquals("[0:call home]", listen("msr", "", 1).toString());
		EngineImpl.heard = null;
		assertEquals("-202:", listen("msr", "", 2).get(1));
	}

	@Test
	public void cancelClosesTheMsrDialogSoTheNextStartListens() throws Exception {
		// nothing heard: the dialog stays open offering retry until the script cancels it
		assertEquals("[-202:]", listen("msr", "", 1).toString());
		ScriptBridge.executeScript("STT.cancel()", page.handle);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		EngineImpl.heard = "call home";
		assertEquals("[-202:, 0:call home]", listen("msr", "", 2).toString());
	}

	@Test
	public void msrSemanticModeAsksTheChatRobotAboutTheText() throws Exception {
		AppServer robot = new AppServer().reply("/programd/", 200, "text/xml",
				("<?xml version=\"1.0\" encoding=\"GBK\"?><result><errors><code>0</code></errors><reply>sunny</reply></result>")
						.getBytes(Charset.forName("GBK")));
		try {
			// the chat robot's own address is reached through a proxy setting pointing at this machine
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", robot.url().substring(robot.url().lastIndexOf(':') + 1));
			EngineImpl.heard = "weather";
			assertEquals("[0:weather]", listen("msr", "EngineType=Semantic", 1).toString());
			for (int i = 0; i < 200 && robot.requests().isEmpty(); i++) {
				Thread.sleep(10);
			}
			assertTrue(robot.requests().get(0).uri, robot.requests().get(0).uri.contains("/programd/?ask=weather"));
		} finally {
			robot.stop();
		}
	}
}
