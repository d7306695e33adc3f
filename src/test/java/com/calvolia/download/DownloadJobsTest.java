package com.calvolia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.WidgetContainer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Downloads from the app's server (a local AppServer) through the script downloader and the download manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	private ActivityController<AndroidAccess> host;
	private AppServer server;
	private final byte[] file = new byte[20000];

	@Before
	public void start() throws Exception {
		Host.prepareStorage();
		server = new AppServer();
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) (i * 7);
		}
	}

	@After
	public void stop() {
		Host.stop(host);
		server.stop();
	}

	private BasePage launch(String onload) throws Exception {
		return launch(onload, "");
	}

	private BasePage launch(String onload, String settings) throws Exception {
		Host.installApp("dl", "global.xml", "<msc appid=\"dl\" appname=\"Dl\" appver=\"1.0\"><home href=\"home.xml\"/>"
				+ "<defaulturl url=\"" + server.url() + "/http.do\"/>" + settings + "</msc>", "home.xml",
				"<msc type=\"form\"><head><title>T</title></head><body onload=\"" + onload + "\"><span>Home</span></body></msc>");
		host = Host.launch("dl", null);
		return Host.awaitFirstScreen();
	}

	@Test
	public void aScriptDownloadSavesTheFileAndReportsItsProgress() throws Exception {
		server.reply("/http.do", 200, "application/octet-stream", file, "Content-Disposition", "attachment; filename=\"report.bin\"");
		launch("var d = application.downloader; var seen = '';"
				+ " d.onStateChange = function(r) { seen += r.status + ':' + r.currentSize + ',';"
				+ " if (r.status == 2) location.href = '?action=got&amp;seen=' + seen + '&amp;path=' + r.path; };"
				+ " d.download('?action=file&amp;id=7&amp;do=download', null);");

		String got = server.await("action=got").bodyText();
		File saved = new File(SettingsStore.downloadDir, "report.bin");
		assertTrue(saved.getPath(), Arrays.equals(file, Files.readAllBytes(saved.toPath())));
		// progress (state 1, bytes so far) and the finish (state 2) reached the script
		assertTrue(got, got.startsWith("_MSC_CMD_=QRY&action=got&seen=0:0,1:") && got.endsWith(",1:20000,2:20000,&path=" + saved.getPath()));

		// the finished list keeps it, also in the next run (asking for it again then offers to download it anew)
		String action = "?action=file&id=7&do=download";
		assertEquals(saved.getPath(), ((DownloadDialog) DownloadCommandManager.getInstance().handleCommand("isDownloaded", action)).filePath);
		Host.stop(host);
		host = null;
		launch("");
		assertEquals(saved.getPath(), ((DownloadDialog) DownloadCommandManager.getInstance().handleCommand("isDownloaded", action)).filePath);
		assertEquals(0, DownloadCommandManager.getInstance().core.getTaskCount());
	}

	/** The rows of the download manager page's list. */
	private static List<DownloadDialog> rows(StyledView view, List<DownloadDialog> out) {
		if (view instanceof DownloadDialog) {
			out.add((DownloadDialog) view);
		} else if (view instanceof WidgetContainer) {
			for (AbstractComponent child = ((WidgetContainer) view).firstChild; child != null; child = child.previous) {
				rows(child, out);
			}
			for (Object entry : ((WidgetContainer) view).entries) {
				if (entry instanceof StyledView) {
					rows((StyledView) entry, out);
				}
			}
		}
		return out;
	}

	@Test
	public void aRunningDownloadIsListedAndCancelled() throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		byte[] big = new byte[120000];
		server.replyOnceCut("/http.do", "application/octet-stream", big, 51200, hold, "Content-Disposition", "attachment; filename=\"slow.bin\"");
		server.reply("/http.do", "text/xml", "<msc type=\"form\"><body><span>ok</span></body></msc>");
		BasePage page = launch("var d = application.downloader; var seen = '';"
				+ " d.onStateChange = function(r) { seen += r.status + ','; if (r.status == -3) location.href = '?action=gone&amp;seen=' + seen; };"
				+ " d.download('?action=file&amp;id=10&amp;do=download', null);");
		DownloadManager manager = DownloadCommandManager.getInstance().core;
		// running: its first bytes have come
		Host.waitUntil(() -> String.valueOf(com.calvolia.script.ScriptBridge.executeScript("seen", page.handle)).contains("1,"),
				"the download's progress");
		try {
			// the badge count, the "already downloading" check and the manager page's list all show it
			assertEquals(1, manager.getTaskCount());
			assertEquals("true", DownloadCommandManager.getInstance().handleCommand("isDownloading", "?action=file&id=10&do=download"));
			List<DownloadDialog> listed = rows(manager, new ArrayList<DownloadDialog>());
			assertEquals(1, listed.size());
			File cache = new File(listed.get(0).cachePath);
			assertTrue(cache.getPath(), cache.exists());

			// cancelled: the request is dropped with its half-written file and the script hears of it
			DownloadCommandManager.getInstance().handleCommand("deltask", listed.get(0).request);
			String seen = server.await("action=gone").bodyText();
			assertTrue(seen, seen.contains("seen=0,1,") && seen.endsWith(",-3,"));
			assertTrue(!cache.exists());
		} finally {
			hold.countDown();
		}
		assertEquals(0, manager.getTaskCount());
		assertEquals("false", DownloadCommandManager.getInstance().handleCommand("isDownloading", "?action=file&id=10&do=download"));
	}

	@Test
	public void aBrokenDownloadIsAskedForAgainFromWhereItStopped() throws Exception {
		byte[] big = new byte[120000];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) (i * 31);
		}
		String disposition = "attachment; filename=\"big.bin\"";
		// the first answer breaks after one read buffer (50 KB); the rest comes as a range
		server.replyOnceCut("/http.do", "application/octet-stream", big, 51200, null, "Content-Disposition", disposition);
		server.reply("/http.do", 206, "application/octet-stream", Arrays.copyOfRange(big, 51200, big.length),
				"Content-Range", "bytes 51200-119999/120000", "Content-Disposition", disposition);
		launch("var d = application.downloader; d.onStateChange = function(r) { if (r.status == 2) location.href = '?action=got'; };"
				+ " d.download('?action=file&amp;id=9&amp;do=download', null);", "<network intervaltime=\"0\"/>");

		server.await("action=got");
		assertEquals("bytes=51200-", server.requests().get(1).header("Range"));
		File saved = new File(SettingsStore.downloadDir, "big.bin");
		assertTrue(Arrays.equals(big, Files.readAllBytes(saved.toPath())));
	}
}
