package com.calvolia.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Uploads to the app's server (a local AppServer) through the script uploader and the upload manager. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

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
	}

	private static String upload(String attributes, String child) {
		return "<msc type=\"upload\" " + attributes + ">" + child + "</msc>";
	}

	@Test
	public void aFileGoesUpInChunksWithItsHashAndTheTaskReportsTheServersAnswer() throws Exception {
		byte[] data = new byte[25000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 13);
		}
		File photo = new File(PlatformInfo.rootDisk, "photo.jpg");
		Files.write(photo.toPath(), data);
		String xml = "text/xml";
		server.replyOnce("/http.do", 200, xml, upload("serverstate=\"0\"", "<file uploadBytes=\"0\"/>"))
				.replyOnce("/http.do", 200, xml, upload("", "<file uploadBytes=\"10240\"/>"))
				.replyOnce("/http.do", 200, xml, upload("", "<file uploadBytes=\"20480\"/>"))
				.replyOnce("/http.do", 200, xml, upload("", "<file uploadBytes=\"25000\"/>"))
				.replyOnce("/http.do", 200, xml, upload("", "<file uploadState=\"0\"/>"))
				.replyOnce("/http.do", 200, xml, upload("uploadState=\"0\" responseData=\"saved\"", ""));
		Host.installApp("up", "global.xml", "<msc appid=\"up\" appname=\"Up\" appver=\"1.0\"><home href=\"home.xml\"/>"
				+ "<defaulturl url=\"" + server.url() + "/http.do\"/></msc>", "home.xml",
				"<msc type=\"form\"><head><title>T</title></head><body onload=\"var up = application.uploader; var seen = '';"
				+ " up.kBPertime = 10; up.startUpload(); var t = up.createUploadTask();"
				+ " t.addUploadItem('photo', 'file://" + photo.getPath() + "'); t.addDataField('title', 'Trip');"
				+ " up.onStateChange = function(task) { seen += task.state + ',';"
				+ " if (task.state == 6) location.href = '?action=done&amp;seen=' + seen + '&amp;answer=' + task.responseData; };"
				+ " t.start();\"><span>Home</span></body></msc>");
		host = Host.launch("up", null);
		Host.awaitFirstScreen();

		String done = server.await("action=done").bodyText();
		// the task went through check, three chunks, hash check, commit and done (the script reads the state when its
		// handler runs, so the first report may already read the check)
		assertTrue(done, done.matches(".*&seen=(0,)?1,2,2,2,3,4,5,6,&answer=saved"));
		List<AppServer.Request> requests = server.requests();
		assertTrue(requests.get(0).bodyText(), requests.get(0).bodyText().contains("_MSC_ACTION_=checkfilestate&itemid="));
		for (int chunk = 0; chunk < 3; chunk++) {
			AppServer.Request part = requests.get(1 + chunk);
			assertTrue(part.header("Content-Type"), part.header("Content-Type").startsWith("multipart/form-data;boundary="));
			int from = chunk * 10240;
			assertTrue(part.bodyText(), part.bodyText().contains("name=uploadBytes\r\n\r\n" + from + "\r\n"));
			assertTrue(contains(part.body, java.util.Arrays.copyOfRange(data, from, Math.min(from + 10240, data.length))));
		}
		String hash = String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		assertTrue(requests.get(4).bodyText(), requests.get(4).bodyText().endsWith("_MSC_ACTION_=Filecomplete&itemid="
				+ requests.get(0).bodyText().split("itemid=")[1].split("&")[0] + "&hash=" + hash));
		String commit = requests.get(5).bodyText();
		assertTrue(commit, commit.contains("name=_MSC_ACTION_\r\n\r\nuploadcomplete") && commit.contains("name=title\r\n\r\nTrip")
				&& commit.contains("filename=\"photo.jpg\"\r\nDH-UploadFileID:"));
	}

	private static boolean contains(byte[] body, byte[] part) {
		outer: for (int i = 0; i + part.length <= body.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (body[i + j] != part[j]) {
					continue outer;
				}
			}
			return true;
		}
		return false;
	}
}
