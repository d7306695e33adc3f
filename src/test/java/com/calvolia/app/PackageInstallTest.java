package com.calvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.display.ScreenConfig;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.Host;
import com.calvolia.widget.BasePage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Packages installed by an app's server message (msc.shell): mscp apps, certificates, key files, apks. */
@RunWith(RobolectricTestRunner.class)
public class PackageInstallTest {

	private ActivityController<AndroidAccess> host;

	@Before
	public void storage() {
		Host.prepareStorage();
	}

	@After
	public void close() {
		Host.stop(host);
	}

	/** An mscp package: per entry a 2-byte name length, the name, a 2-byte extra length, the extra, a 4-byte data length and the data. */
	static byte[] mscp(String... files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < files.length; i += 2) {
			byte[] name = files[i].getBytes("UTF-8");
			byte[] data = files[i + 1].getBytes("UTF-8");
			out.writeShort(name.length);
			out.write(name);
			out.writeShort(0);
			out.writeInt(data.length);
			out.write(data);
		}
		return bytes.toByteArray();
	}

	static String appsRoot() {
		return PlatformInfo.rootDisk + "MSC3/apps/";
	}

	static void write(String path, byte[] data) throws IOException {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
		}
	}

	/** Starts app demo whose home page runs the server message script; files (name, bytes) wait in its folder. */
	private BasePage startDemo(String script, Object... files) throws Exception {
		Host.installApp("demo", "global.xml", AppJobsTest.global("demo", "Demo", ""),
				"home.xml", "<msc type=\"form\"><head><title>Demo</title></head><body onload=\"location.href='install.xml'\"><span>Demo home</span></body></msc>",
				"install.xml", "<msc type=\"servermsg\"><script>" + script + "</script></msc>");
		for (int i = 0; i < files.length; i += 2) {
			write(appsRoot() + "demo/" + files[i], (byte[]) files[i + 1]);
		}
		host = Host.launch("demo", null);
		return Host.awaitFirstScreen();
	}

	static List<String> traces() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MSC_trace")) {
			out.add(item.msg);
		}
		return out;
	}

	@Test
	public void mscpPackageInstallsANewApp() throws Exception {
		startDemo("Trace.warn('shell ' + msc.shell('news.mscp'))", "news.mscp",
				mscp("global.xml", AppJobsTest.global("news", "News", ""), "home.xml", AppJobsTest.page("News home", null)));

		Host.waitUntil(() -> Host.dialogTexts().contains("Installed."), "the install to end");
		assertEquals("[shell true]", traces().toString());
		assertTrue(AppManager.appIds.contains("news"));
		assertTrue(new File(ScreenConfig.appsPath + "news/home.xml").isFile());
		assertEquals("[demo, news]", sorted(new File(ScreenConfig.appsPath).list()));
	}

	@Test
	public void newVersionOfTheRunningAppReplacesItAfterTheUserAgrees() throws Exception {
		startDemo("msc.shell('demo.mscp')", "demo.mscp",
				mscp("global.xml", AppJobsTest.global("demo", "Demo", "").replace("1.0", "2.0"), "home.xml", AppJobsTest.page("Demo v2", null)));

		Host.waitUntil(() -> Host.dialogTexts().contains("Version 1.0 is installed. Install version 2.0?"), "the install prompt");
		Host.clickDialogButton("OK");
		Host.waitUntil(() -> Host.dialogTexts().contains("Installed."), "the install to end");
		Host.clickDialogButton("OK");

		assertEquals("2.0", AppManager.findApp("demo").appVersion);
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File(ScreenConfig.appsPath + "demo/home.xml").toPath()), "UTF-8").contains("Demo v2"));
		// the old version's folder is removed once the new one is in place
		Host.waitUntil(() -> new File(ScreenConfig.appsPath).list().length == 1, "the old version to go");
	}

	@Test
	public void packagesWithoutGlobalXmlOrWithEscapingEntriesAreRefused() throws Exception {
		startDemo("Trace.warn(msc.shell('bad.mscp') + ' ' + msc.shell('evil.mscp'))",
				"bad.mscp", mscp("home.xml", AppJobsTest.page("Bad", null)),
				"evil.mscp", mscp("global.xml", AppJobsTest.global("evil", "Evil", ""), "../../escape.xml", "x"));

		Host.waitUntil(() -> traces().size() == 1, "both installs");
		assertEquals("[false true]", traces().toString());
		assertTrue(AppManager.appIds.contains("evil"));
		assertFalse(AppManager.appIds.contains("bad"));
		assertFalse(new File(ScreenConfig.appsPath + "escape.xml").exists() || new File(appsRoot() + "../escape.xml").exists());
		// the refused package's temporary folder is removed
		Host.waitUntil(() -> sorted(new File(ScreenConfig.appsPath).list()).equals("[demo, evil]"), "the refused install's folder to go");
	}

	private static final String P12 = "MIID2AIBAzCCA4IGCSqGSIb3DQEHAaCCA3MEggNvMIIDazCCASIGCSqGSIb3DQEHAaCCARMEggEPMIIBCzCCAQcGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQsgOVm0IMa0p5Ias2J7ex4UyOIJQICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEO3KEMhUmuq9dCKS2isYEUkEUMge8snYAtKAM3lMoHb/8GrKYihJaqatnMqFdrAa9DEsvQYrfE2DhXBMymMfQBfsiCKX99x340ggCwUym+XIYF1As2sK20LBzblZHJWcs+znMTgwEwYJKoZIhvcNAQkUMQYeBAB0ADgwIQYJKoZIhvcNAQkVMRQEElRpbWUgMTc5NzQzMTU5ODAyNTCCAkEGCSqGSIb3DQEHBqCCAjIwggIuAgEAMIICJwYJKoZIhvcNAQcBMGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBSi1MAso7ihtb8Vt9RM1b//1Q7VyAICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEAP6ccF9jvA0+1GSZUtrMp6AggGwhTK9ARgR2Dv0V2ypqSWlTq8NPagF8qGJ1A3D3+fO62gJ4Nl2ERoaOMrFFCDuixJCzor8kRpqjk9mcjrAGdDIHI81b27qnc1kR/0tRG+sITmsA6m3lvepStG0T2LgVejYxcnCrjFgLQzSsT2BYu/z/zC0FkSpYmO8xw+g8FMDBxEg+lln5Q4VcO6hISoOKohuB5NL2X4I8MwgS3rmKKCHxTLFU4RK+sEM0Lyj6i4XUgSvygZpJApc00yvvUTZbwOXzb0LpDDzWuvsqcp64V+p1pBiKXKyG1EzMsNBgPWh6+uAy7aNs37jv2WYp5s1jN8KYNTBuPhzPK0DDP5lBCGYZzTyA/lUadB0dHrhja5oJCl4MGfp2TNDdFf7e7KD1WX1IdfsxJLk8g30YJTgXdkg6CLK6IPTNkIQXk2zH/jSr0WT/SHav0zgwn4Yy11my+SKq4aPUN/nM61vQq7/9Aypk46FczRhtjOlDLz1xZwh3WZJAhA048IGIduqxp1NCO/4srSc/XjjlRTAPjHR8FMI+JkAxbAfToz4MDyeF5ZTgpqO5GCx9RvOq8KxfBKoyusSME0wMTANBglghkgBZQMEAgEFAAQgDzN84RXlKti6l7lO9zkFb+2S1qkXxz+q2Er6tsvkU68EFCqbC6/LPs30U3ODLNKj/IDFwCqTAgInEA==";
	private static final String CER = "MIIBPDCB46ADAgECAggGCbj9aTwx1jAKBggqhkjOPQQDAjASMRAwDgYDVQQDEwdUOCBUZXN0MCAXDTI2MTIxNjE0MzMxN1oYDzIxMjYxMTIyMTQzMzE3WjASMRAwDgYDVQQDEwdUOCBUZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAESi0+DQJ1N7+6Diy3HFeJy1BfAtnEKQVYDqLjpJ89h30Q4f7h4tbEa4T/ux1djuYHNeJNCar34xlQ7zDYVnz1UKMhMB8wHQYDVR0OBBYEFJysppJMfNrJ/lIZzZXxDQAkM0+qMAoGCCqGSM49BAMCA0gAMEUCIFIqVtXYpfHHzbSRf6ns4WlC95vwemmpOZyqYts2WUAAAiEAiQdU/luF4+5yD55aspeA1d82tq2D9uXUhR0xrLfHsEM=";

	@Test
	public void keyCertificateAndApkPackagesGoWhereTheirKindBelongs() throws Exception {
		// a key file (password "secret") is kept encrypted under the PIN "1234" and read back through it
		startDemo("var ok = msc.shell('id.p12', '', 'me', 'secret', '1234');"
				+ " var dat = application.listPfx()[0];"
				+ " Trace.warn(ok + ' ' + application.getPfxProperty(dat, '1234', 'SubjectName') + ' ' + application.usePfx(dat, '1234'));"
				+ " Trace.warn(msc.shell('ca.cer') + ' ' + msc.shell('tool.apk'))",
				"id.p12", java.util.Base64.getDecoder().decode(P12), "ca.cer", java.util.Base64.getDecoder().decode(CER),
				"tool.apk", new byte[] { 'P', 'K' });

		Host.waitUntil(() -> traces().size() == 2, "the installs");
		assertEquals("[true CN=T8 Test 0, true true]", traces().toString());
		// the certificate joins the program's trust store
		java.lang.reflect.Field path = com.calvolia.adapter.data.SslCertManager.class.getDeclaredField("keyStorePath");
		path.setAccessible(true);
		java.security.KeyStore trust = java.security.KeyStore.getInstance("BKS");
		try (java.io.InputStream in = new java.io.FileInputStream((String) path.get(null))) {
			trust.load(in, "000000".toCharArray());
		}
		java.security.cert.X509Certificate ca = (java.security.cert.X509Certificate) trust.getCertificate(trust.aliases().nextElement());
		assertEquals("CN=T8 Test", ca.getSubjectDN().getName());
		// an apk goes to the system installer
		android.content.Intent apk = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_VIEW, apk.getAction());
		assertTrue(apk.getData().getPath().endsWith("demo/tool.apk"));
	}

	static String sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.toString(names);
	}
}
