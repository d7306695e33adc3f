package com.calvolia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.BasePage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Requests to the app's server (its global.xml defaulturl names a local AppServer). */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {

	private ActivityController<AndroidAccess> host;
	private AppServer server;

	@Before
	public void start() throws Exception {
		Host.prepareStorage();
		server = new AppServer();
	}

	@After
	public void stop() {
		Host.stop(host);
		server.stop();
		SettingsStore.userName = "";
		SettingsStore.password = "";
	}

	private static String page(String text, String onload) {
		return "<msc type=\"form\"><head><title>T</title></head><body" + (onload == null ? "" : " onload=\"" + onload + "\"")
				+ "><span>" + text + "</span></body></msc>";
	}

	/** Installs app "net" whose home page runs the script and opens it; returns the home page. */
	private BasePage launch(String onload) throws Exception {
		return launch(onload, "");
	}

	private BasePage launch(String onload, String settings) throws Exception {
		Host.installApp("net", "global.xml", "<msc appid=\"net\" appname=\"Net\" appver=\"1.0\"><home href=\"home.xml\"/>"
				+ "<defaulturl url=\"" + server.url() + "/http.do\"/>" + settings + "</msc>", "home.xml", page("Local", onload));
		host = Host.launch("net", null);
		return Host.awaitFirstScreen();
	}

	@Test
	public void linkPostsItsParamsAndShowsTheReplyPage() throws Exception {
		server.reply("/http.do", "text/xml", page("From server", null));
		BasePage home = launch("location.href='?action=list&amp;x=1'");

		BasePage next = Host.awaitFrame(home);
		assertTrue(Host.texts(next).toString(), Host.texts(next).contains("From server"));
		AppServer.Request request = server.requests().get(0);
		assertEquals("POST", request.method);
		assertEquals("MSC3.0", request.header("User-Agent"));
		String body = request.bodyText();
		assertTrue(body, body.startsWith("_MSC_CMD_=QRY&") && body.contains("&appid=net&") && body.endsWith("&action=list&x=1"));
	}

	@Test
	public void getRequestCarriesItsQueryAndTheScriptReadsTheReply() throws Exception {
		server.reply("/http.do", "text/plain", "pong");
		launch("var x = new XMLHttpRequest(); x.open('GET', '?action=ping&amp;n=2');"
				+ " x.onreadystatechange = function() { if (x.readyState == 4) location.href = '?action=echo&amp;got=' + x.responseText; };"
				+ " x.send(null);");

		AppServer.Request echo = server.await("action=echo");
		assertTrue(echo.bodyText(), echo.bodyText().endsWith("action=echo&got=pong"));
		AppServer.Request ping = server.requests().get(0);
		assertEquals("GET", ping.method);
		// the first request of a run also carries the device params; the address holds them escaped
		assertTrue(ping.uri, ping.uri.startsWith("/http.do?action=ping&n=2&") && ping.uri.contains("&phonemodel=Android%7C"));
	}

	@Test
	public void cookiesTheServerSetsGoBackToItAndStayWithTheApp() throws Exception {
		server.replyOnce("/http.do", 200, "text/xml", page("Second", "location.href='?action=two'").getBytes("UTF-8"),
				"Set-Cookie", "sid=abc; Path=/");
		// the next reply sets none, so the saved cookies are not rewritten while the test reads them
		server.reply("/http.do", "text/xml", page("Third", null));
		launch("location.href='?action=one'");

		assertEquals("sid=abc", server.await("action=two").header("Cookie"));
		assertEquals(null, server.requests().get(0).header("Cookie"));
		assertEquals("sid=abc", new CookieManager("net").getCookie());
		assertEquals("", new CookieManager("other").getCookie());
	}

	@Test
	public void aCachedReplyIsShownAgainWithoutAskingTheServer() throws Exception {
		server.reply("/http.do", 200, "text/xml",
				page("News", "if (!application.again) { application.again = 1; location.href='?action=news'; }").getBytes("UTF-8"),
				"Cache-Control", "max-age=60");
		BasePage first = Host.awaitFrame(launch("location.href='?action=news'"));

		BasePage again = Host.awaitFrame(first);
		assertTrue(Host.texts(again).toString(), Host.texts(again).contains("News"));
		assertEquals(1, server.requests().size());
	}

	@Test
	public void anExpiredSessionLogsInAgainWithTheSavedAccount() throws Exception {
		server.replyOnce("/http.do", 463, "text/xml", "");
		server.reply("/http.do", "text/xml", "<msc type=\"servermsg\"><requestresult>0</requestresult></msc>");
		launch(null);
		SettingsStore.userName = "ann";
		SettingsStore.password = "pw";

		host.newIntent(Host.intent("net", "?action=list"));
		String login = server.await("_MSC_CMD_=USR").bodyText();
		assertTrue(login, login.startsWith("_MSC_CMD_=USR&") && login.contains("&username=ann&password=pw&")
				&& login.contains("&relogin=true"));
		// logged in again, the app's requests go out again
		host.newIntent(Host.intent("net", "?action=after"));
		server.await("action=after");
	}

	@Test
	public void aRequestTheServerDroppedIsSentAgain() throws Exception {
		server.replyOnce("/http.do", 0, null, "");
		server.reply("/http.do", "text/xml", page("Back again", null));
		BasePage home = launch("location.href='?action=list'", "<network intervaltime=\"0\"/>");

		BasePage next = Host.awaitFrame(home);
		assertTrue(Host.texts(next).toString(), Host.texts(next).contains("Back again"));
		List<AppServer.Request> requests = server.requests();
		assertEquals(2, requests.size());
		assertTrue(requests.get(1).bodyText(), requests.get(1).bodyText().contains("action=list"));
	}
}
