package com.calvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.BasePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The licence check (MSCVerify) refuses an app without a valid msc.dat; no msc.dat passes it here. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

	private ActivityController<AndroidAccess> host;
	private AppServer server;

	@Before
	public void storage() throws Exception {
		Host.prepareStorage();
		server = new AppServer();
	}

	@After
	public void close() {
		Host.stop(host);
		server.stop();
	}

	@Test
	public void unsignedAppRunsRestrictedAndGetsNoIncrementalDownload() throws Exception {
		server.reply("/inc.mscu", 200, "application/vnd.dh-mscupdate", new byte[] { 1 });
		Host.installApp("demo", "global.xml", AppJobsTest.global("demo", "Demo", ""), "home.xml",
				AppJobsTest.page("Demo home", "application.inc = application.downloader.downloadIncremental('" + server.url() + "/inc.mscu')"));
		host = Host.launch("demo", null);
		BasePage home = Host.awaitFirstScreen();

		Host.waitUntil(() -> Host.dialogTexts().contains("The application's signature is not valid."), "the check");
		MscApplication app = AppManager.findApp("demo");
		Host.waitUntil(() -> Boolean.TRUE.equals(ScriptBridge.executeScript("application.inc.status == -1", home.handle)), "the download to be refused");
		assertEquals(2, app.verifier.signState);
		assertFalse(app.verifier.isSignPassed());
		assertEquals("[restrict]", AppManager.getInstance().getAppProperty("demo", "appstate"));
		assertTrue(server.requests().toString(), server.requests().isEmpty());
	}

	@Test
	public void appWhoseMscDatDoesNotCheckOutIsClosed() throws Exception {
		Host.installApp("demo", "global.xml", AppJobsTest.global("demo", "Demo", ""), "home.xml", AppJobsTest.page("Demo home", null),
				"msc.dat", "<msccertificate><filelist>home.xml</filelist></msccertificate>");
		host = Host.launch("demo", null);
		Host.awaitFirstScreen();

		Host.waitUntil(() -> Host.dialogTexts().contains("Verifying the application..."), "the check");
		MscApplication app = AppManager.findApp("demo");
		assertEquals(1, app.verifier.signState);
		assertEquals("[warning]", AppManager.getInstance().getAppProperty("demo", "appstate"));
		// the verifier's clock reaches its limit: a failed app is closed
		app.verifier.tickCount = app.verifier.tickLimit;
		Host.waitUntil(() -> host.get().isFinishing(), "the app to close");
	}
}
