package com.calvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvolia.display.ScreenConfig;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.Host;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Incremental updates (mscu) applied and rolled back, and apps uninstalled, from an app's server message. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	private ActivityController<AndroidAccess> host;

	@Before
	public void storage() {
		Host.prepareStorage();
	}

	@After
	public void close() {
		Host.stop(host);
	}

	/**
	 * An mscu update of appId: the magic number, 4 skipped bytes, the app id; then per entry 4 bytes, the
	 * operation (1 add, 2 delete), a flag, the name, the data and a 4-byte check value.
	 */
	static byte[] mscu(String appId, Object... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { (byte) 0x96, 0x4d, 0x53, 0x43, 0x55, 0x0d, 0x0a, 0x00, 0, 0, 0, 0 });
		out.writeShort(appId.length());
		out.write(appId.getBytes("UTF-8"));
		for (int i = 0; i < entries.length; i += 3) {
			byte[] name = ((String) entries[i + 1]).getBytes("UTF-8");
			byte[] data = entries[i + 2] == null ? new byte[0] : ((String) entries[i + 2]).getBytes("UTF-8");
			out.writeInt(0);
			out.writeByte((Integer) entries[i]);
			out.writeByte(0);
			out.writeShort(name.length);
			out.write(name);
			out.writeInt(data.length);
			out.write(data);
			out.writeInt(0);
		}
		return bytes.toByteArray();
	}

	/** App demo (home "Old home", old.xml) runs the server message script of its home page. */
	private void startDemo(String script, String fileName, byte[] file) throws Exception {
		Host.installApp("demo", "global.xml", AppJobsTest.global("demo", "Demo", ""),
				"home.xml", "<msc type=\"form\"><head><title>Demo</title></head><body onload=\"location.href='run.xml'\"><span>Old home</span></body></msc>",
				"old.xml", AppJobsTest.page("Old", null),
				"run.xml", "<msc type=\"servermsg\"><script>" + script + "</script></msc>");
		if (file != null) {
			PackageInstallTest.write(PackageInstallTest.appsRoot() + "demo/" + fileName, file);
		}
		host = Host.launch("demo", null);
		Host.awaitFirstScreen();
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(ScreenConfig.appsPath + name).toPath()), "UTF-8");
	}

	@Test
	public void updateAddsReplacesAndDeletesFiles() throws Exception {
		startDemo("msc.shell('up.mscu')", "up.mscu", mscu("demo", 1, "home.xml", AppJobsTest.page("New home", null),
				1, "extra.xml", "<x/>", 2, "old.xml", null));

		Host.waitUntil(() -> Host.dialogTexts().contains("The update is installed."), "the update");
		assertTrue(read("demo/home.xml").contains("New home"));
		assertEquals("<x/>", read("demo/extra.xml"));
		assertFalse(new File(ScreenConfig.appsPath + "demo/old.xml").exists());
		// the backups of the replaced files are dropped once the update is in
		assertFalse(new File(ScreenConfig.appsPath + "demo_mscu").exists());
	}

	@Test
	public void failedUpdateRollsBackTheFilesItChanged() throws Exception {
		startDemo("msc.shell('up.mscu'); Trace.warn('done')", "up.mscu", mscu("demo", 1, "home.xml", AppJobsTest.page("New home", null),
				2, "old.xml", null, 1, "../escape.xml", "x"));

		Host.waitUntil(() -> PackageInstallTest.traces().contains("done"), "the update to end");
		assertTrue(read("demo/home.xml").contains("Old home"));
		assertTrue(read("demo/old.xml").contains("Old"));
		assertFalse(new File(ScreenConfig.appsPath + "escape.xml").exists());
		assertFalse(new File(ScreenConfig.appsPath + "demo_mscu").exists());
	}

	@Test
	public void updateCutShortInAFileRollsBack() throws Exception {
		byte[] update = mscu("demo", 1, "home.xml", AppJobsTest.page("New home", null));
		startDemo("msc.shell('up.mscu'); Trace.warn('done')", "up.mscu", java.util.Arrays.copyOf(update, update.length - 20));

		Host.waitUntil(() -> PackageInstallTest.traces().contains("done"), "the update to end");
		assertTrue(read("demo/home.xml").contains("Old home"));
	}

	@Test
	public void fileWithoutTheMscuMagicNumberIsRefused() throws Exception {
		// eight bytes that are no magic number, then a well-formed entry
		byte[] update = mscu("", 1, "home.xml", AppJobsTest.page("New home", null));
		startDemo("msc.shell('up.mscu')", "up.mscu", java.util.Arrays.copyOfRange(update, 6, update.length));

		Host.waitUntil(() -> Host.dialogTexts().contains("The update failed."), "the refusal");
		assertFalse(new File(ScreenConfig.appsPath + "null").exists());
		assertTrue(read("demo/home.xml").contains("Old home"));
	}

	@Test
	public void uninstallRemovesAnAppOrAsksTheSystemForAPackage() throws Exception {
		Host.installApp("two", "global.xml", AppJobsTest.global("two", "Two", ""), "home.xml", AppJobsTest.page("Two", null));
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.installPackage(new android.content.pm.PackageInfo() {
					{
						packageName = "org.example.tool";
					}
				});
		startDemo("Trace.warn(msc.uninstall('two') + ' ' + msc.uninstall('org.example.tool') + ' ' + msc.uninstall('none'))", null, null);

		Host.waitUntil(() -> PackageInstallTest.traces().size() == 1, "the uninstalls");
		assertEquals("[0 1 -1]", PackageInstallTest.traces().toString());
		assertFalse(AppManager.appIds.contains("two"));
		assertFalse(new File(ScreenConfig.appsPath + "two").exists());
		android.content.Intent delete = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("package:org.example.tool", delete.getDataString());
	}
}
