package com.calvolia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.adapter.service.PhoneStateReceiver;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.display.ScreenConfig;
import com.calvolia.mscapp.Host;
import com.calvolia.mscapp.MscMain;
import com.calvolia.settings.SettingsStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SignalStrengthBuilder;

/** The msc system object in an app's server message: device information, system hand-offs, installs, mail, camera. */
@RunWith(RobolectricTestRunner.class)
public class SystemScriptTest {

	private DeviceApp app;
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.prepareStorage();
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
		PlatformInfo.netWorkInited = false;
		SqliteStore.close();
		SettingsStore.savedLanguage = "";
		java.lang.reflect.Field listener = PlatformInfo.class.getDeclaredField("MyListener");
		listener.setAccessible(true);
		listener.set(null, null);
	}

	@After
	public void tearDown() {
		if (app != null) {
			app.stop();
		}
		// the app's <pbs> setting outlives it (a static the next app start reads)
		PhoneStateService.pbs_boot = false;
	}

	@Test
	public void deviceInformationComesFromThePhone() throws Exception {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("861234567890123");
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setSimOperator("46000");
		// a card of 7,812 MB with 976 MB free (blocks of 4 KB)
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1999872, 249856, 249856);
		app = DeviceApp.serverMessage("application.info = [msc.phonemodel, msc.getIMEI(), msc.getIMSI(), msc.getCarrierID(),"
				+ " msc.getSysLanguage(), msc.getScreenSize()].join(';');"
				+ "application.memory = msc.getMemoryInfo(); application.card = msc.getCardInfo();");
		assertEquals("Android|" + Build.VERSION.SDK_INT + "|" + ScreenConfig.BIZ_VERSION + "|" + ScreenConfig.DATA_VERSION
				+ "|" + Build.BRAND + "|" + Build.MODEL + ";861234567890123;460001234567890;46000;en;"
				+ ScreenConfig.screenWidth + "*" + ScreenConfig.screenHeightAlt, app.eval("application.info"));
		// total = used + free
		assertEquals("true", app.eval("application.memory[0] == +application.memory[1] + +application.memory[2]"));
		assertEquals("7812,6836,976", app.eval("application.card.join()"));
	}

	@Test
	public void signalStrengthWaitsForThePhonesReport() throws Exception {
		app = new DeviceApp("", "location.href = 'msg.xml'", DeviceApp.message("application.dbm = msc.getBsss()"));
		java.lang.reflect.Field listener = PlatformInfo.class.getDeclaredField("MyListener");
		listener.setAccessible(true);
		while (listener.get(null) == null) {
			DeviceApp.idle();
		}
		// the script waits until the phone reports the signal
		assertEquals("undefined", app.eval("application.dbm"));
		TelephonyManager tm = (TelephonyManager) MscMain.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(Arrays.<CellSignalStrength>asList(
						CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).setBer(0).setTimingAdvance(1).build()))
				.build());
		app.await("application.done == true");
		assertEquals("-75", app.eval("application.dbm"));
	}

	@Test
	public void systemHandOffsStartTheirIntents() throws Exception {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
		pm.addActivityIfNotPresent(notes);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(notes, launcher);
		app = new DeviceApp("", "application.platformRequest('http://127.0.0.1:1/news'); location.href = 'tel:10086p123';"
				+ "location.href = 'msg.xml'", DeviceApp.message("application.launched = msc.shell('com.example.notes', 'open:7');"
				+ "application.missing = msc.shell('com.example.gone');"
				+ "msc.addShortcutToHome('', 'page2.xml', 'Dev news', 'News')"));
		app.await("application.done == true");
		Intent view = started(Intent.ACTION_VIEW);
		assertEquals(Uri.parse("http://127.0.0.1:1/news"), view.getData());
		assertEquals(Uri.parse("tel:10086"), started(Intent.ACTION_CALL).getData());
		Intent launch = started(Intent.ACTION_MAIN);
		assertEquals(notes, launch.getComponent());
		assertEquals("open:7", launch.getStringExtra("param"));
		assertEquals("true,false", app.eval("[application.launched, application.missing].join()"));

		Intent shortcut = null;
		for (Intent sent : shadowOf(context).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				shortcut = sent;
			}
		}
		assertEquals("Dev news", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("dev", target.getStringExtra("BootAppid"));
		assertEquals("page2.xml", target.getStringExtra("url"));
		assertEquals(MscMain.getActivity().getClass().getName(), target.getComponent().getClassName());
	}

	private final java.util.List<Intent> started = new ArrayList<Intent>();

	/** The first activity started with that action that no check took yet. */
	private Intent started(String action) {
		for (Intent next; (next = shadowOf(context).getNextStartedActivity()) != null;) {
			started.add(next);
		}
		for (Intent each : started) {
			if (action.equals(each.getAction())) {
				started.remove(each);
				return each;
			}
		}
		return null;
	}

	@Test
	public void installWatcherCallsBackWhenTheApksPackageArrives() throws Exception {
		Properties config = new Properties();
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		DeviceApp.jsdata("tool.apk", Files.readAllBytes(new File(config.getProperty("android_resource_apk")).toPath()));
		app = DeviceApp.serverMessage("application.installed = 0;"
				+ "msc.shell('jsdata:tool.apk', function() { application.installed++; })");
		Intent install = started(Intent.ACTION_VIEW);
		assertTrue(install.getData().getPath(), install.getData().getPath().endsWith("/jsdata/tool.apk"));

		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + context.getPackageName())));
		app.await("application.installed > 0");
		assertEquals("1", app.eval("application.installed"));
	}

	@Test
	public void mailIsComposedForTheMailApp() throws Exception {
		app = DeviceApp.serverMessage("var m = new Mail('ann@example.com', 'Report', 'Line 1'); m.addContent('Line 2');"
				+ "m.addCcRecipients('bob@example.com'); m.addAttachment('jsdata:report.txt'); msc.sendMail(m, '')");
		Intent mail = started(Intent.ACTION_SEND);
		assertEquals("application/octet-stream", mail.getType());
		assertEquals(Arrays.asList("ann@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals(Arrays.asList("bob@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_CC)));
		assertEquals("Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Line 1\r\nLine 2", mail.getStringExtra(Intent.EXTRA_TEXT));
		Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(attachment.toString(), attachment.getPath().endsWith("/jsdata/report.txt"));
	}

	@Test
	public void cameraCaptureResultReachesTheScript() throws Exception {
		// the media store answers the camera hand-off's scan of the output file
		ContentProvider media = new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
				return out;
			}
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		media.attachInfo(context, info);
		ShadowContentResolver.registerProviderInternal("media", media);
		app = DeviceApp.serverMessage("msc.onSysPhotographEnd = function(path) { application.photo = path; };"
				+ "application.asked = msc.openSysCamera()");
		assertEquals("true", app.eval("application.asked"));
		org.robolectric.shadows.ShadowActivity.IntentForResult capture =
				shadowOf(MscMain.getActivity()).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
		assertEquals(2, capture.requestCode);
		shadowOf(MscMain.getActivity()).receiveResult(capture.intent, Activity.RESULT_OK, null);
		app.await("application.photo != null");
		String photo = app.eval("application.photo");
		assertTrue(photo, photo.startsWith(ScreenConfig.tempPath + "dev/photograhpy/") && photo.endsWith(".jpg"));
	}

	@Test
	public void languageSettingIsKeptInTheSettingsStore() throws Exception {
		app = DeviceApp.serverMessage("application.saved = msc.setLanguage('\u4e2d\u6587', true)");
		assertEquals("true", app.eval("application.saved"));
		Object table = SqliteStore.ensureTable("SRCSETTINGdev_MSC", true);
		assertEquals("\u4e2d\u6587", SqliteStore.getText(table, 4));
		// what the app's next start reads back
		SettingsStore.savedLanguage = "";
		SettingsStore.loadDefaults();
		assertEquals("\u4e2d\u6587", SettingsStore.savedLanguage);
		assertEquals("\u4e2d\u6587", SettingsStore.locale);
	}

	@Test
	public void callerIdOverlayShowsTheCallersEntry() throws Exception {
		File book = DeviceApp.jsdata("book.db", new byte[0]);
		book.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(book, null);
		db.execSQL("create table people (name text, phone text, office text)");
		db.execSQL("insert into people values ('Ann Lee', '13800000001', '010-5550001')");
		db.close();
		app = new DeviceApp("<pbs boot=\"true\" encode=\"false\" dbfile=\"jsdata:book.db\"><display dtable=\"people\">"
				+ "<columnwhere>phone</columnwhere><columnwhere>office</columnwhere><column>name</column><column>phone</column>"
				+ "</display><record mode=\"1\" rtable=\"recent\"/></pbs>", "");
		Intent start = shadowOf(context).getNextStartedService();
		assertEquals(PhoneStateService.class.getName(), start.getComponent().getClassName());
		ServiceController<PhoneStateService> service = Robolectric.buildService(PhoneStateService.class, start).create();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = start.getComponent();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Arrays.asList(running));
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		WindowManager wm = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "010-5550001");
		Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "010-5550001");
		new PhoneStateReceiver().onReceive(context, ring);
		List<LinearLayout> shown = overlays(wm);
		assertEquals(1, shown.size());
		LinearLayout overlay = shown.get(0);
		assertEquals("Ann Lee", ((TextView) overlay.getChildAt(0)).getText().toString());
		assertEquals("13800000001", ((TextView) overlay.getChildAt(1)).getText().toString());

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		new PhoneStateReceiver().onReceive(context, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertEquals(0, overlays(wm).size());
		service.destroy();
	}

	private static List<LinearLayout> overlays(WindowManager wm) {
		List<LinearLayout> out = new ArrayList<LinearLayout>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view instanceof LinearLayout) {
				out.add((LinearLayout) view);
			}
		}
		return out;
	}
}

