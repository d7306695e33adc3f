package com.calvolia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.gps.BaiduGpsManager;
import com.calvolia.adapter.sms.SmsHandler;
import com.calvolia.adapter.ui.HttpWebView;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.mscapp.Host;
import com.calvolia.mscapp.MscMain;
import com.calvolia.widget.InputElement;
import com.calvolia.widget.UiManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** Device objects a page script calls: position, calls, text messages, sensor, Wi-Fi, statistics, gallery, log, calendar. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScriptTest {

	private DeviceApp app;
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.prepareStorage();
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
		BaiduGpsManager.reset();
		SmsHandler.release();
		PlatformInfo.hasUMeng = false;
		MscLogger.disableFileLogging();
	}

	@After
	public void tearDown() {
		if (app != null) {
			app.stop();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gpsObjectReadsTheProvidersFix() throws Exception {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		app = new DeviceApp("", "var gps = new GPS(); var changes = 0; gps.onStateChange = function() { changes++; };"
				+ "var started = gps.start(); var before = gps.latitude;");
		assertEquals("0", app.eval("started"));
		assertEquals("null", app.eval("before"));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		fix.setAltitude(12);
		fix.setAccuracy(20f);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		idle();
		assertEquals("31.25,121.5,12,20,false,true", app.eval(
				"[gps.latitude, gps.longitude, gps.altitudes, gps.horinontalAccuracy, gps.online, gps.opened].join()"));

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertEquals("false", app.eval("gps.opened"));
		assertEquals("true", app.eval("changes > 0"));
	}

	@Test
	public void callManagerDialsAndFollowsTheCallState() throws Exception {
		app = new DeviceApp("", "var cm = new CallManager(); var states = [];"
				+ "cm.onStateChange = function() { states.push(cm.state); };");
		idle(); // the call watch starts on the main looper (its first report, idle, comes before any call)
		app.eval("cm.call('10086')");
		idle();
		Intent dial = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals(Uri.parse("tel:10086"), dial.getData());
		assertEquals("1", app.eval("cm.state"));

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		assertEquals("2", app.eval("cm.state"));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertEquals("0", app.eval("cm.state"));
		assertEquals("2,0", app.eval("states.join()"));
	}

	@Test
	public void smsObjectSendsAndHearsMessages() throws Exception {
		app = new DeviceApp("", "var sent = null, got = null, sms = new SMSHandler();"
				+ "sms.ontextsmssent = function(ok) { sent = ok; };"
				+ "sms.ontextsmsreceived = function(text) { got = text; };"
				+ "var sending = sms.send('10086', 'hello'); var listening = sms.listenTextSMS('1600986', true);");
		assertEquals("true,true", app.eval("[sending, listening].join()"));
		ShadowSmsManager.TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", params.getDestinationAddress());
		assertEquals("hello", params.getText());
		params.getSentIntent().send(context, Activity.RESULT_OK, null);
		idle();
		assertEquals("true", app.eval("sent"));

		// an SMS-DELIVER from +31641600986 saying "How are you?"
		byte[] pdu = hex("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07");
		context.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp"));
		idle();
		assertEquals("How are you?", app.eval("got"));
	}

	private static byte[] hex(String s) {
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	@Test
	public void accelerometerReportsEachChange() throws Exception {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		app = new DeviceApp("", "var acc = new Accelerometer(), seen = [];"
				+ "acc.onChanged = function(a) { seen.push(a.xAxis + '/' + a.yAxis + '/' + a.zAxis); };"
				+ "var watching = acc.watch();");
		assertEquals("true", app.eval("watching"));
		ShadowSensorManager shadow = shadowOf((SensorManager) MscMain.getActivity().getSystemService(Context.SENSOR_SERVICE));
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 1.5f, -9.81f, 0.2f }).build());
		idle();
		assertEquals("1/-9/0", app.eval("seen[seen.length - 1]"));
		assertEquals("true", app.eval("acc.cancel()"));
		assertEquals(0, shadow.getListeners().size());
	}

	@Test
	public void wifiListsScanResultsAndSelectsANetwork() throws Exception {
		reset(com.calvolia.adapter.data.WifiHelper.class, "instance");
		reset(com.calvolia.adapter.dhs.DHS_WIFI.class, "wifi");
		app = new DeviceApp("", "var scans = 0;"
				+ "function scan() { Wifi.onScanComplete = function() { scans++; }; Wifi.startListenWifiState();"
				+ " var list = Wifi.getScanResults(), out = [];"
				+ " for (var i = 0; i < list.length; i++) { var p = list[i];"
				+ "  out.push([p.ssid, p.bssid, p.security, p.networkid, p.hasPassword].join('|')); }"
				+ " return out.join(';'); }");
		WifiManager wm = (WifiManager) MscMain.getActivity().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"home\"";
		home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		home.preSharedKey = "\"secret123\"";
		int homeId = wm.addNetwork(home);
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", 0, 2412),
				ShadowScanResult.newInstance("cafe", "66:77:88:99:aa:bb", "[ESS]", 0, 2437)));

		assertEquals("home|00:11:22:33:44:55|WPA/WPA2 PSK|" + homeId + "|true;cafe|66:77:88:99:aa:bb||0|false",
				app.eval("scan()"));
		MscMain.getActivity().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
		assertEquals("1", app.eval("scans"));

		app.eval("Wifi.connect(" + homeId + ")");
		assertEquals(Integer.valueOf(homeId), shadowOf(wm).getLastEnabledNetwork().first);
		assertEquals("true", app.eval("Wifi.isEnable()"));
		app.eval("Wifi.stopListenWifiState()");
	}

	private static void reset(Class<?> type, String field) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void statisticEventsNeedTheAppsStatisticElement() throws Exception {
		app = new DeviceApp("<statistic/>", "var valid = Statistic.isValid();"
				+ "var sent = [Statistic.eventTrigger('open', 'home'), Statistic.eventBegin('read'), Statistic.eventEnd('read'),"
				+ " Statistic.eventDuration('play', 1500)];");
		assertEquals("true", app.eval("valid"));
		assertEquals("true,true,true,true", app.eval("sent.join()"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StatAgent");
		assertEquals("event open [home]", logs.get(0).msg);
		assertTrue(logs.get(1).msg, logs.get(1).msg.matches("event read \\d+ ms"));
		assertEquals("event play 1500 ms", logs.get(2).msg);

		PlatformInfo.hasUMeng = false;
		assertEquals("false,false", app.eval("[Statistic.isValid(), Statistic.eventTrigger('open')].join()"));
	}

	@Test
	public void galleryPickHandsThePickedFileToTheScript() throws Exception {
		app = new DeviceApp("", "var picked = null; Gallery.onPickImageFinished = function(p) { picked = p; };"
				+ "var asked = Gallery.pickImage();");
		assertEquals("true", app.eval("asked"));
		org.robolectric.shadows.ShadowActivity.IntentForResult pick =
				shadowOf(MscMain.getActivity()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		Uri image = Uri.parse("content://picker.test/images/7");
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList("_data"));
		row.setResults(new Object[][] { { "/sdcard/DCIM/beach.jpg" } });
		ShadowContentResolver resolver = shadowOf(MscMain.getActivity().getContentResolver());
		resolver.setCursor(image, row);
		shadowOf(MscMain.getActivity()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
		app.await("picked != null");
		assertEquals("/sdcard/DCIM/beach.jpg", app.eval("picked"));
	}

	@Test
	public void logWritesTheScriptsLinesToTheLogFile() throws Exception {
		app = new DeviceApp("", "var before = Log.write('lost'); Log.turnon(); var on = Log.isturnon();"
				+ "var wrote = Log.write('hello ', 'log', 42);");
		assertEquals("false,true,true", app.eval("[before, on, wrote].join()"));
		String text = read(new File(PlatformInfo.rootDisk));
		assertTrue(text, text.contains(":hello log42"));
		assertTrue(text, !text.contains("lost"));
		// the program's own log lines go to logcat under MSC_ tags, and to the file while it is on
		assertTrue(ShadowLog.getLogsForTag("MSC_dhs").size() > 0);
		assertTrue(text, text.contains(" - MSC_dhs "));
		app.eval("Log.turnoff()");
		assertEquals("false", app.eval("Log.isturnon()"));
	}

	/** The text of every msclog file under dir. */
	private static String read(File dir) throws Exception {
		StringBuilder out = new StringBuilder();
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				out.append(read(files[i]));
			} else if (files[i].getName().startsWith("msclog_")) {
				out.append(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
			}
		}
		return out.toString();
	}

	@Test
	public void calendarInsertsTheEventWithItsReminderAndDeletesIt() throws Exception {
		app = new DeviceApp("", "var c = new Calendar(); c.setField('title', 'Standup');"
				+ "c.setField('starttime', '2024-03-05 09:30:00'); c.setField('endtime', '2024-03-05 10:00:00');"
				+ "c.setField('address', 'Room 1'); c.setField('notifyTime', '15'); c.setField('memo', 'daily');"
				+ "var path = Calendar.insert(c); Calendar.del(path);"
				+ "var lunch = new Calendar(); lunch.setField('title', 'Lunch'); lunch.setField('starttime', '2024-03-05 12:00:00');");
		ShadowContentResolver resolver = shadowOf(MscMain.getActivity().getContentResolver());
		List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
		assertEquals(2, inserts.size());
		ContentValues event = inserts.get(0).getContentValues();
		assertEquals(Uri.parse("content://calendar/events"), inserts.get(0).getUri());
		assertEquals("Standup", event.getAsString("title"));
		assertEquals("Room 1", event.getAsString("eventLocation"));
		assertEquals("daily", event.getAsString("description"));
		java.util.Calendar start = java.util.Calendar.getInstance();
		start.clear();
		start.set(2024, 2, 5, 9, 30, 0);
		assertEquals(Long.valueOf(start.getTimeInMillis()), event.getAsLong("dtstart"));
		assertEquals(Long.valueOf(start.getTimeInMillis() + 30 * 60000), event.getAsLong("dtend"));
		ContentValues reminder = inserts.get(1).getContentValues();
		assertEquals(Uri.parse("content://calendar/reminders"), inserts.get(1).getUri());
		assertEquals("15", reminder.getAsString("minutes"));
		String path = app.eval("path");
		assertEquals(path.substring(path.lastIndexOf('/') + 1), reminder.getAsString("event_id"));
		assertEquals(Uri.parse("content://calendar" + path), resolver.getDeleteStatements().get(0).getUri());
		// an event without a notify time is stored without a reminder
		assertTrue(app.eval("Calendar.insert(lunch)").startsWith("/events/"));
		assertEquals(3, resolver.getInsertStatements().size());
	}

	@Test
	public void buttonCaptionTooWideForTheScreenIsCut() throws Exception {
		String caption = "Send the monthly report to every member of the regional sales team before Friday noon";
		caption = caption + ", " + caption + ", " + caption + ", " + caption + ", " + caption;
		app = DeviceApp.withBody("<input type=\"button\" id=\"send\" value=\"" + caption + "\"/>"
				+ "<input type=\"button\" id=\"ok\" value=\"OK\"/>", "");
		InputElement send = (InputElement) UiManager.findNodeByName((Object) app.page, "send");
		String shown = (String) ReflectionHelpers.getField(send, "label");
		assertTrue(shown, shown.length() > 0 && shown.length() < caption.length() && caption.startsWith(shown));
		assertTrue(send.getWidth() <= ScreenConfig.screenWidth);
		InputElement ok = (InputElement) UiManager.findNodeByName((Object) app.page, "ok");
		assertEquals("OK", ReflectionHelpers.getField(ok, "label"));
	}

	@Test
	public void galleryCopiesAssetImagesAndFilesAndTheAppKeepsItsDateFormat() throws Exception {
		File camera = new File(context.getExternalFilesDir(null), "DCIM/Camera");
		camera.mkdirs();
		PlatformUtil.cameraDirectory = camera.getPath();
		DeviceApp.jsdata("beach.jpg", new byte[] { 1, 2, 3 });
		DeviceApp.jsdata("anim.gif", new byte[] { 4 });
		app = new DeviceApp("", "var saved = [Gallery.saveImage('res:logo.png'), Gallery.saveImage('jsdata:beach.jpg'),"
				+ " Gallery.saveImage('jsdata:anim.gif'), Gallery.saveImage('')];"
				+ "application.dtformat = '" + Strings.formatDmy + "'; application.dtformat = 'dd.MM';"
				+ "var format = application.dtformat;");
		assertEquals("true,true,false,false", app.eval("saved.join()"));
		byte[] asset;
		try (java.io.InputStream in = context.getAssets().open(ScreenConfig.imageDirectory + "logo.png")) {
			asset = in.readAllBytes();
		}
		assertTrue(Arrays.equals(asset, Files.readAllBytes(new File(camera, "logo.png").toPath())));
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(camera, "beach.jpg").toPath())));
		assertTrue(!new File(camera, "anim.gif").exists());

		assertEquals(Strings.formatDmy, app.eval("format"));
		assertEquals(Strings.formatDmy, context.getSharedPreferences("msc3", 0).getString("DATE_FORMAT_dev", null));
	}

	@Test
	public void appApnIsWrittenForTheOperatorAndTheListReadBack() throws Exception {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("46000");
		PlatformInfo.netWorkInited = false;
		APNManager.instance = null;
		// the operator's APN list, as the telephony provider of an old phone gives it
		final List<ContentValues> written = new java.util.ArrayList<ContentValues>();
		ContentProvider telephony = new ContentProvider() {
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				if (!APNManager.CARRIERS_URI.equals(uri)) {
					return null;
				}
				MatrixCursor rows = new MatrixCursor(new String[] { "_id", "name", "apn", "type", "proxy", "port", "current" });
				rows.addRow(new Object[] { 1, "cmnet", "cmnet", "default", "", 0, 1 });
				rows.addRow(new Object[] { 2, "cmwap", "cmwap", "default", "10.0.0.172", 80, 0 });
				return rows;
			}
			public Uri insert(Uri uri, ContentValues values) {
				written.add(values);
				return Uri.withAppendedPath(uri, "3");
			}
			public boolean onCreate() { return true; }
			public String getType(Uri u) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "telephony";
		telephony.attachInfo(context, info);
		ShadowContentResolver.registerProviderInternal("telephony", telephony);
		app = new DeviceApp("<defaultapn apn=\"cmwap\" username=\"u1\" password=\"p1\" proxy=\"10.0.0.172\" port=\"80\"/>", "");
		idle();
		assertEquals(Arrays.asList("cmnet", "cmwap"), Arrays.asList(PlatformUtil.getApnList()));

		assertEquals(1, written.size());
		assertEquals("Dev APN", written.get(0).getAsString("name"));
		assertEquals("cmwap", written.get(0).getAsString("apn"));
		assertEquals("u1", written.get(0).getAsString("user"));
		assertEquals("460", written.get(0).getAsString("mcc"));
		assertEquals("00", written.get(0).getAsString("mnc"));
		// selecting an APN is left to the system from SDK 14 on
		assertEquals(-1, PlatformUtil.getApnIndex("cmwap"));
	}

	@Test
	public void webPageOfAWindowTargetClosesTheWindowWhenLeft() throws Exception {
		Host.installApp("dev", "global.xml", "<msc appid=\"dev\" appname=\"Dev\" appver=\"1.0\"><home href=\"home.xml\"/></msc>",
				"home.xml", "<msc type=\"form\"><head><title>Home</title></head>"
						+ "<body onload=\"if (!application.seen) { application.seen = true; var opened = showWindow('news.xml'); }\"><span>home</span></body></msc>",
				"news.xml", "<msc type=\"form\"><head><title>News</title></head>"
						+ "<body onload=\"application.platformRequest('http://127.0.0.1:1/news', '_self')\"><span>news</span></body></msc>");
		org.robolectric.android.controller.ActivityController<com.calvolia.mscapp.AndroidAccess> launcher = Host.launch("dev", null);
		try {
			com.calvolia.widget.BasePage home = Host.awaitFirstScreen();
			com.calvolia.widget.BasePage news = Host.awaitFrame(home);
			Intent web = null;
			for (long end = System.currentTimeMillis() + 10000; web == null && System.currentTimeMillis() < end;) {
				idle();
				web = shadowOf(context).getNextStartedActivity();
			}
			assertEquals(HttpWebView.class.getName(), web.getComponent().getClassName());
			assertEquals("http://127.0.0.1:1/news", web.getStringExtra("url"));
			assertEquals(news, com.calvolia.widget.FrameManager.getCurrentFrame());

			// leaving the web page calls the handler the request named, which closes the news window
			Robolectric.buildActivity(HttpWebView.class, web).create().start().resume().pause();
			idle();
			assertEquals(home, Host.awaitFrame(news));
		} finally {
			Host.stop(launcher);
		}
	}
}

