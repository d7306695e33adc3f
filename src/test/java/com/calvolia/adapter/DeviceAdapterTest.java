package com.calvolia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellSignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.sms.SmsHandler;
import com.calvolia.listener.BackProcessor;
import com.calvolia.mscapp.MscMain;
import com.calvolia.settings.SettingsStore;

import java.io.File;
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
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.SignalStrengthBuilder;

/** Device jobs of the platform facade: settings store, position, signal, calls, package installs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdapterTest {

    private Activity activity;
    private final List<Object> events = new ArrayList<>();
    private final BackProcessor listener = value -> {
        events.add(value);
        return null;
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE);
        MscMain.getInstance(activity);
        PlatformUtil.setActivity(activity);
        PlatformInfo.applicationInstance = activity;
        MscMain.appId = "demo";
    }

    @After
    public void tearDown() {
        SqliteStore.close();
    }

    @Test
    public void pushSettingsComeFromTheSettingsStore() {
        SqliteStore.initialize(activity);
        Object table = SqliteStore.ensureTable("SYSSETTING_demo", true);
        String[] rows = { "1", "true", "user", "pw", "http://127.0.0.1:8080/", "blue", "x", "true", "alias", "false",
                "pushuser" };
        for (String row : rows) {
            SqliteStore.insertValue(table, row);
        }
        PlatformUtil.initMessageSettings(activity);
        assertEquals("user", SettingsStore.userName);
        assertEquals("http://127.0.0.1:8080/", SettingsStore.baseUrl);
        assertTrue(MessageService.boot);
        assertEquals(false, MessageService.service);
        assertEquals("pushuser", PlatformInfo.getPushUserName());
    }

    @Test
    public void gpsCommandsGiveTheProvidersFix() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("0", PlatformUtil.getSkinResource(listener, "start"));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("0"));
        assertEquals("31.25", PlatformUtil.getSkinResource(null, "latitude"));
        assertEquals("121.5", PlatformUtil.getSkinResource(null, "longitude"));
        assertEquals("true", PlatformUtil.getSkinResource(null, "online"));
        PlatformUtil.clearCaches();
        assertEquals(null, PlatformUtil.getSkinResource(null, "longitude"));
    }

    @Test
    public void signalStrengthReachesThePlatformValue() {
        new PhoneInfoCallback().processBack(null);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Arrays.<CellSignalStrength>asList(
                        CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).setBer(0).setTimingAdvance(1).build()))
                .build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-75", PlatformInfo.getRsssss());
    }

    @Test
    public void callIsDialledAndItsStateReported() {
        PlatformUtil.processBackCallback(null, "initCall", null);
        shadowOf(Looper.getMainLooper()).idle();
        PlatformUtil.processBackCallback(listener, "call", "10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        activity.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1", "2"), events);
        PlatformUtil.processBackCallback(null, "disconnect", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", events.get(events.size() - 1));
    }

    @Test
    public void installWatcherFiresForTheApksPackage() throws Exception {
        Properties config = new Properties();
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File apk = new File(config.getProperty("android_resource_apk"));
        PackageReceiver.addBackListener(listener, null, apk.getPath(), true);
        new PackageReceiver().onReceive(activity,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:other.app")));
        assertEquals(0, events.size());
        new PackageReceiver().onReceive(activity,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.calvolia.mscapp")));
        assertEquals(1, events.size());
    }

    @Test
    public void textMessageIsHandedToTheSmsManager() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        assertTrue(SmsHandler.send("10086", "hello"));
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10086", sent.getDestinationAddress());
        assertEquals("hello", sent.getText());
        SmsHandler.release();
    }
}
