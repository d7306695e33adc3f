package com.calvolia.adapter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Push messages from the app's server (a local AppServer): the push service, its long link and polls. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	private ActivityController<AndroidAccess> host;
	private ServiceController<MessageService> service;
	private AppServer server;

	@Before
	public void start() throws Exception {
		Host.prepareStorage();
		server = new AppServer();
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
		Host.stop(host);
		server.stop();
		MessageManager.mscAutoRunId = "";
	}

	/** A long-link frame: size (9 + payload), type 1, four unread bytes, an empty method name, the payload. */
	private static byte[] frame(String payload) throws Exception {
		byte[] body = payload.getBytes("UTF-8");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(9 + body.length);
		out.writeByte(1);
		out.writeInt(0);
		out.writeInt(0);
		out.write(body);
		return bytes.toByteArray();
	}

	private void launch(String onload) throws Exception {
		launch(onload, "");
	}

	private void launch(String onload, String settings) throws Exception {
		Host.installApp("push", "global.xml", "<msc appid=\"push\" appname=\"Push\" appver=\"1.0\"><home href=\"home.xml\"/>"
				+ "<defaulturl url=\"" + server.url() + "/http.do\"/><aps service=\"true\"/>" + settings + "</msc>", "home.xml",
				"<msc type=\"form\"><head><title>T</title></head><body onload=\"" + onload + "\"><span>Home</span></body></msc>");
		host = Host.launch("push", null);
		Host.awaitFirstScreen();
	}

	/** The service intent the program asked Android to start, once it has. */
	private static Intent awaitStartedService() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 200; i++) {
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent != null) {
				return intent;
			}
			Host.draw();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		throw new AssertionError("no service started");
	}

	@Test
	public void theServiceLongLinkDeliversAMessageToTheAppsPushListenerAndStops() throws Exception {
		String message = "<msc type=\"servermsg\" id=\"m1\"><msg>Hello</msg><script>var x = new XMLHttpRequest(); x.open('GET', '?action=pushed'); x.send(null);</script></msc>";
		server.replyOnce("/http.do", 200, "application/octet-stream", frame(message));
		server.reply("/http.do", "text/xml", "<msc type=\"form\"><body><span>ok</span></body></msc>");
		launch("APS.addPushListener(function(m) { m.execute(); APS.stopService(); }); APS.startService();");

		Intent intent = awaitStartedService();
		assertEquals(MessageService.class.getName(), intent.getComponent().getClassName());
		service = Robolectric.buildService(MessageService.class, intent).create();
		String link = server.await("_MSC_CMD_=ALT").bodyText();
		String token = String.format("%032x", new java.math.BigInteger(1,
				java.security.MessageDigest.getInstance("MD5").digest(("" + "push" + "").getBytes("UTF-8"))));
		assertEquals("_MSC_CMD_=ALT&appid=push&hasUserName=false&UserToken=" + token, link);

		// the message's script ran in the app, the server got its receipt, and the listener stopped the service
		server.await("action=pushed");
		assertTrue(server.await("action=pushresp").bodyText().contains("_MSC_CMD_=ALT&action=pushresp&id=m1&appid=push"));
		Intent stopped;
		do {
			stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		} while (stopped != null && !MessageService.class.getName().equals(stopped.getComponent().getClassName()));
		assertNotNull(stopped);
		assertTrue(!MessageService.startService);
		service.destroy();
		service = null;
		assertNull(MessageService.getNetConnection());
	}

	@Test
	public void aLongLinkFrameOfAnotherTypeIsSkippedWholeAndTheNextOneArrives() throws Exception {
		byte[] other = frame("<msc type=\"servermsg\" id=\"m0\"><msg>Other</msg></msc>");
		other[4] = 2;
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frames.write(other);
		frames.write(frame("<msc type=\"servermsg\" id=\"m1\"><msg>Hello</msg><script>var x = new XMLHttpRequest(); x.open('GET', '?action=pushed'); x.send(null);</script></msc>"));
		server.replyOnce("/http.do", 200, "application/octet-stream", frames.toByteArray());
		server.reply("/http.do", "text/xml", "<msc type=\"form\"><body><span>ok</span></body></msc>");
		launch("APS.addPushListener(function(m) { m.execute(); APS.stopService(); }); APS.startService();");

		service = Robolectric.buildService(MessageService.class, awaitStartedService()).create();
		server.await("action=pushed");
	}

	@Test
	public void aPolledMessageBecomesANotificationWhoseTapBringsItToTheApp() throws Exception {
		// the build runs this app at start (control.xml's AutoRunApplication), as push notifications need
		RuntimeEnvironment.getApplication().getSharedPreferences("msc3", 0).edit().putString("AutoRunApplication", "push").commit();
		// the long link is refused twice (the first try and its one retry)
		server.replyOnce("/http.do", 0, null, "").replyOnce("/http.do", 0, null, "");
		server.reply("/http.do", "text/xml", "<msc type=\"servermsg\" id=\"p1\"><msg>Poll news</msg>"
				+ "<script>var x = new XMLHttpRequest(); x.open('GET', '?action=tapped'); x.send(null);</script></msc>");
		launch("APS.addPushListener(function(m) { m.execute(); }); APS.startService();",
				"<network intervaltime=\"0\"/>");
		Intent intent = awaitStartedService();
		host.pause().stop();

		// the long link is given up: the service polls instead
		service = Robolectric.buildService(MessageService.class, intent).create();
		server.await("_MSC_CMD_=POL&appid=push");
		assertTrue(server.await("action=pushresp").bodyText().startsWith("_MSC_CMD_=POL&action=pushresp&id=p1&"));
		android.app.NotificationManager notifications = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Push", shadowOf(shown).getContentTitle().toString());
		assertEquals("Poll news", shadowOf(shown).getContentText().toString());

		// the tap brings the app to the front and hands the message to its push listener
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MessageReceiver.class.getName(), tap.getComponent().getClassName());
		new MessageReceiver().onReceive(RuntimeEnvironment.getApplication(), tap);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		server.await("action=tapped");

		// stopping the service ends the polling
		com.calvolia.net.NetworkHttpHandler connection = (com.calvolia.net.NetworkHttpHandler) MessageService.getNetConnection();
		assertNotNull(connection.lopSendThread);
		service.destroy();
		service = null;
		assertNull(connection.lopSendThread);
	}
}
