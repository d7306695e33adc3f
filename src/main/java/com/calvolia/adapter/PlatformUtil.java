/*
 * Static bridge between the script runtime and Android: it resolves resources from per-app
 * folders, packaged assets and shared directories, copies assets to storage, starts activities,
 * services and broadcasts through intents, and loads stored settings into static fields of other
 * classes. Most methods read the static context, so it must be set first, for example through
 * setActivity. Code off the UI thread reaches the main-looper handler through the sendMessage
 * methods, each tagging its message with its own what code. pickImage and captureImage store a
 * callback, and captureImage also a path, before starting an activity for a result;
 * handleActivityResult reads them back by request code. The camera is one shared instance guarded
 * by the synchronized openCamera and releaseCamera, and BackProcessor handlers live in a lazily
 * created table keyed by message id.
 */
package com.calvolia.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calvolia.adapter.data.CertificateReader;
import com.calvolia.adapter.data.CallAdapter;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.adapter.data.SslCertManager;
import com.calvolia.adapter.dhs.DHS_Barcode;
import com.calvolia.adapter.gps.BaiduGpsManager;
import com.calvolia.adapter.gps.OsGpsManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.adapter.ui.CaptureLauncher;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.HttpWebView;
import com.calvolia.adapter.ui.MediaState;
import com.calvolia.adapter.ui.MusicService;
import com.calvolia.adapter.ui.PhotoActivity;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.adapter.ui.VideoViewActivity;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.adapter.versionlevel.VersionCompat;
import com.calvolia.adapter.versionlevel.VersionHelper;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.callback.MainApplication;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.BackProcessor;
import com.calvolia.mscapp.MscMain;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.MapPosition;
import com.calvolia.script.ScriptBridge;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.MapPoint;
import com.calvolia.widget.PopupManager;
import com.calvolia.request.RequestTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformUtil
{
    /**
     * Set by setActivity; almost every method here dereferences it, so calls made before it is set
     * throw NullPointerException. captureScreenshot also casts it to Activity.
     */
    public static Context context;
    /**
     * Reassigned from the "msc3" preferences file in private mode (0) on every read or write, so
     * it only ever holds the last handle fetched.
     */
    public static SharedPreferences preferences;
    /**
     * Created on the first registerHandler call and set back to null by removeHandler once the
     * last entry is gone.
     */
    private static Hashtable<String, BackProcessor> handlers;
    /**
     * Set to true only when openResourceStream returns a packaged per-app or shared resource that
     * reports available bytes; nothing in this class resets it.
     */
    public static boolean resourceLoaded = false;
    public static String globalFileName = "global.xml";
    public static boolean stateFlag = false;
    public static boolean modeFlag = false;
    /**
     * The three codes returned by getNetworkType: 0 for no connection, 10 for Wi-Fi and 20 for any
     * other connected type.
     */
    public static int noNetworkType = 0;
    public static int wifiNetworkType = 10;
    public static int mobileNetworkType = 20;
    /**
     * Set by addMusicItem and cleared by startMusicService, so it is true while the playlist holds
     * items not yet handed to the music service.
     */
    public static boolean musicListChanged = false;
    public static boolean listFlag = false;
    public static String appSignature = "779332A5A5689C51A750FCEBBC43C20C9300B461";
    public static boolean defaultEnabled = true;
    /**
     * Set to true by startPicView; nothing in this class clears it.
     */
    public static boolean picViewLaunched = false;
    public static boolean debugMode = false;
    public static boolean runFlag = false;

    /**
     * Static initializers run in text order, so debugMode has already been set to false above when
     * this block runs; the result is true only if a debugger is attached at class load.
     */
    static
    {
        // The value chosen here decides in handleRootPath whether the per-model folder is hidden
        // (dot prefix) or visible.
        debugMode = Debug.isDebuggerConnected() || debugMode;
        MscLogger.logDebug("isDebug=" + debugMode);
    }

    /**
     * Kept from pickImage until handleActivityResult receives request code 1; a second pickImage
     * before the result replaces it, so only the latest callback is answered.
     */
    private static Object pendingImageCallback;
    /**
     * Kept from captureImage until handleActivityResult receives request code 2, together with
     * capturedImagePath.
     */
    private static Object pendingCaptureCallback;
    /**
     * The file the camera app is asked to write; handleActivityResult hands this same path to the
     * callback.
     */
    private static String capturedImagePath;
    /**
     * Filled lazily by getNetworkType and dropped by clearConnections so the next call fetches the
     * system service again.
     */
    public static ConnectivityManager connectivityManager;
    public static NetworkInfo networkInfo;
    /**
     * False while this class holds an open camera; openCamera opens a new one only when this is
     * true and camera is null, and releaseCamera sets it back to true.
     */
    private static boolean cameraReleasable = true;
    private static Camera camera;
    public static String cameraDirectory = "/mnt/sdcard/DCIM/Camera";
    /**
     * Bound to the main looper, so messages sent from any thread by the sendMessage methods and
     * sendRefreshMessage are handled on the UI thread.
     */
    static CallbackHandler handler = new CallbackHandler(
            Looper.getMainLooper());

    /**
     * True for SDK levels 3 and above, as read from PlatformInfo.androidSdkVersion.
     */
    public static boolean isSdkAtLeast3()
    {
        return PlatformInfo.androidSdkVersion >= 3;
    }

    /**
     * Queries the running services first instead of trusting the stored flag, so a service that
     * stopped on its own is not stopped again; the flag is cleared after stopService is requested.
     */
    public static void stopPhoneStateService() {
        PhoneStateService.isRunning = PlatformUtil.isServiceRunning(context, "com.calvolia.adapter.service.PhoneStateService");
        if (PhoneStateService.isRunning) {
            Intent intent = new Intent(MscMain.getActivity(), PhoneStateService.class);
            MscMain.getActivity().stopService(intent);
            PhoneStateService.isRunning = false;
        }
    }

    public static void disposeMusic() {
        com.calvolia.adapter.ui.MusicService.getInstance().dispose();
    }

    /**
     * Returns the music service's own playlist vector, so changes made by the caller act on the
     * list the service plays.
     */
    public static Vector getMusicPlaylist() {
        return com.calvolia.adapter.ui.MusicService.getInstance().playlist;
    }

    /**
     * Reads adId from AppManager.currentApp, which must be set before this is called.
     */
    public static void applyAppSkin() {
        LayoutManager.getInstance().showAdView(AppManager.currentApp.adId);
    }

    /**
     * Renames the per-model folder under rootDisk between a hidden name (".X1") and a visible one
     * ("X1") according to debugMode, and updates ScreenConfig.hardwareModel to match. Roots
     * beginning with "/data" are left alone. Example without a debugger, rootDisk "/sdcard/" and
     * model "X1": if "/sdcard/X1/" exists the model becomes ".X1" and the folder is renamed to
     * ".X1/"; if it does not, only the model name changes.
     */
    public static void handleRootPath()
    {
        if (!PlatformInfo.rootDisk.startsWith("/data"))
        {
            String path = PlatformInfo.rootDisk + ScreenConfig.hardwareModel
                    + "/";

            try
            {
                // Non-debug branch: the folder should carry the dot prefix.
                if (!PlatformUtil.debugMode)
                {
                    if (!ScreenConfig.hardwareModel.startsWith("."))
                    {
                        if (FileUtil.exists(path))
                        {
                            // The model name is changed before the rename, so the rename target
                            // already carries the dot; if the rename then throws, the name stays
                            // changed.
                            ScreenConfig.hardwareModel = ".".concat(ScreenConfig.hardwareModel);
                            FileUtil.renameDir(path,
                                    ScreenConfig.hardwareModel + "/");
                        } else
                            ScreenConfig.hardwareModel = "."
                                    .concat(ScreenConfig.hardwareModel);
                    } else if (!FileUtil.exists(path))
                    {
                        // The model already has the dot but its folder is missing, so the visible
                        // folder is looked for by dropping the first character; for ".X1" that is
                        // rootDisk + "X1/".
                        String rootPath = PlatformInfo.rootDisk
                                + ScreenConfig.hardwareModel.substring(1) + "/";
                        if (FileUtil.exists(rootPath))
                            FileUtil.renameDir(rootPath,
                                    ScreenConfig.hardwareModel + "/");
                    }

                } else if (!ScreenConfig.hardwareModel.startsWith("."))
                {
                    // Debug branch with a visible model name: a leftover hidden folder is renamed
                    // back, but only when the visible folder does not already exist.
                    if ((!FileUtil.exists(path))
                            && (FileUtil.exists(PlatformInfo.rootDisk + "."
                                    + ScreenConfig.hardwareModel + "/")))
                        FileUtil.renameDir(PlatformInfo.rootDisk + "."
                                + ScreenConfig.hardwareModel + "/",
                                ScreenConfig.hardwareModel + "/");
                } else
                {
                    // Debug branch with a dotted model name: the dot is dropped and the hidden
                    // folder is renamed to the visible name.
                    if (FileUtil.exists(path))
                    {
                        ScreenConfig.hardwareModel = ScreenConfig.hardwareModel.substring(1);
                        FileUtil.renameDir(path,
                                ScreenConfig.hardwareModel + "/");
                    }
                }

            } catch (IOException e)
            {
                // Failures are only logged; hardwareModel may already hold its new name even
                // though the folder kept its old one.
                MscLogger.logThrowable("handleRootPath exception:", e);
            }
        }
    }

    /**
     * Synchronized with releaseCamera so two threads cannot both open the device. Repeated calls
     * return the same instance until releaseCamera runs. Any exception from Camera.open is caught
     * and the current value, usually null, is returned.
     */
    public static synchronized Camera openCamera()
    {
        try
        {
            if (camera == null && cameraReleasable)
            {
                camera = Camera.open();
                cameraReleasable = false;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // The most likely cause logged here is a missing CAMERA permission; the method still
            // returns normally.
            MscLogger.log("PlatformInfo", "maybe no CAMERA permission");
        }
        return camera;
    }

    /**
     * Releases the device, drops the reference and allows openCamera to open it again; does
     * nothing when no camera is held.
     */
    public static synchronized void releaseCamera()
    {
        if (camera != null)
        {
            camera.release();
            camera = null;
            cameraReleasable = true;
        }
    }

    /**
     * Forces the decor view to full display size, reads its drawing cache and saves it as a PNG
     * named by the current time under ScreenConfig.imageRoot. Returns the saved path, or "" when
     * saving fails or any exception occurs, including a context that is not an Activity.
     */
    public static String captureScreenshot()
    {
        try
        {
            Activity activity = (Activity) context;
            View v = activity.getWindow().getDecorView();
            Display display = activity.getWindowManager().getDefaultDisplay();
            v.layout(0, 0, display.getWidth(), display.getHeight());
            v.setDrawingCacheEnabled(true);
            // createBitmap copies the cache, so the saved image does not depend on the cache being
            // kept.
            Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd_HH-mm-ss", Locale.US);
            String imgPath = ScreenConfig.imageRoot
                    + format.format(new Date()) + ".png";
            if (saveBitmap(bmp, imgPath))
                return imgPath;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isOnMainThread()
    {
        // Compares the calling thread with the main looper's thread, so it is true only on the UI
        // thread.
        return Thread.currentThread().equals(
                Looper.getMainLooper().getThread());
    }

    /**
     * Maps the music stream volume to a range from -10000 (silent) to 0 (maximum). Example: volume
     * 5 of 15 gives percent 0.3333, then (1 - 0.3333) * -10000 = -6666.67, truncated to -6666. A
     * maximum of 0 gives NaN, which matches neither test and casts to 0.
     */
    public static int getVolumeDb()
    {
        AudioManager manager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = manager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float percent = (float) volume / maxVolume;
        return percent == 0.0f ? -10000 : (percent == 1.0f ? 0 : (int) ((1 - percent) * -10000.0f));
    }

    /**
     * Despite the name, the filter is isUserApp: packages installed by the user plus updated
     * system packages. GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept.
     */
    public static Vector listEnabledPackages()
    {
        PackageManager manager = MscMain.getActivity().getPackageManager();
        List packages = manager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        Vector resultList = new Vector();
        for (Iterator iterator = packages.iterator(); iterator
                .hasNext();)
        {
            PackageInfo info = (PackageInfo) iterator.next();
            // Only the package name is kept, so the result is a Vector of String.
            if (isUserApp(info.applicationInfo))
                resultList.add(info.packageName);
        }

        return resultList;
    }

    /**
     * Targets the phone app's settings screen by explicit component; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it. An ActivityNotFoundException is not caught here.
     */
    public static void openPhoneSettings()
    {
        Intent intent = new Intent("android.intent.action.MAIN");
        ComponentName componentName = new ComponentName("com.android.phone","com.android.phone.Settings");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns -1 when any argument is null or the name is empty, 0 when the field is missing, not
     * public or not an int, and the field's value otherwise. getField only finds public fields,
     * inherited ones included.
     */
    public static int readIntField(Class clazz, Object owner, String fieldName)
    {
        int value = -1;
        if ((clazz != null) && owner != null && (fieldName != null) && (!fieldName.equals("")))
        {
            Field field = null;
            try
            {
                field = clazz.getField(fieldName);
            } catch (SecurityException e)
            {
                e.printStackTrace();
            } catch (NoSuchFieldException e1)
            {
                e1.printStackTrace();
            }
            try
            {
                if (field != null)
                {
                    // getInt also widens byte, short and char fields; any other type throws and is
                    // turned into 0 below.
                    value = field.getInt(owner);
                } else
                {
                    value = 0;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                value = 0;
            }
        }
        return value;
    }

    /**
     * Same result rules as readIntField, for static fields.
     */
    public static int readStaticIntField(Class clazz, String fieldName)
    {
        int value = -1;
        if ((clazz != null) && (fieldName != null) && (!fieldName.equals("")))
        {
            Field field = null;
            try
            {
                field = clazz.getField(fieldName);
            } catch (SecurityException e)
            {
                e.printStackTrace();
            } catch (NoSuchFieldException e1)
            {
                e1.printStackTrace();
            }
            try
            {
                if (field != null)
                {
                    // For a static field the receiver passed to getInt is not used, so passing the
                    // class works.
                    value = field.getInt(clazz);
                } else
                {
                    value = 0;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                value = 0;
            }
        }
        return value;
    }

    public static int getIntProperty(Object obj, String name)
    {
        return VersionHelper.getInt(obj, name);
    }

    public static int getIntProperty(Object obj, String name, String name2)
    {
        return VersionHelper.getIntAt(obj, name, name2);
    }

    public static int getIntProperty(Object obj, String name, String name2,
            int index)
    {
        return VersionHelper.getIntAtOr(obj, name, name2, index);
    }

    /**
     * Returns -1 at once on SDK 14 and above. Otherwise a proxy such as "host:80" is split into
     * host and port (port null when there is no colon) and an APN entry is added. The result is 1
     * only when the add succeeded and getApnIndex then finds the type; every other case gives -1.
     */
    public static int setApnProperty(String apnType, String ssid,
            String password, String proxyInfo)
    {
        if (PlatformInfo.androidSdkVersion >= 14)
            return -1;
        boolean pFlag = false;
        int result = -1;
        String[] proxyAndPort = null;
        if ((proxyInfo != null) && (!proxyInfo.equals("")))
        {
            proxyAndPort = proxyInfo.split(":");
            pFlag = APNManager.obtain(context).addApn(apnType, apnType, ssid, password, proxyAndPort[0], proxyAndPort.length > 1 ? proxyAndPort[1] : null);
        }
        // proxyAndPort stays null only when proxyInfo was null or empty, so exactly one addApn
        // call runs.
        if (proxyAndPort == null)
            pFlag = APNManager.obtain(context).addApn(apnType, apnType, ssid, password, null, null);

        // A successful add that cannot be found again is still treated as failure.
        if ((pFlag) && (getApnIndex(apnType) == -1))
            result = -1;
        else
            result = 1;
        if (!pFlag)
            result = -1;
        return result;
    }

    /**
     * Uses the per-app lookup of openResourceStream (isWhole false).
     */
    public static InputStream openAssetStream(String name)
    {
        return openResourceStream(name, false);
    }

    /**
     * Looks a resource up in order: a per-app file on disk, a per-app or shared resource packaged
     * in the app, then AssetManager with shared-dir and previous-path substitutions. Returns null
     * when nothing is found or a lookup throws. The name is normalized first: backslashes become
     * slashes and one leading and one trailing slash are dropped, so "\res\image\a.png" becomes
     * "res/image/a.png". An empty name throws StringIndexOutOfBoundsException, since the
     * normalization runs outside the try.
     */
    public static InputStream openResourceStream(String filename, boolean isWhole)
    {
        String name = filename;
        if (name != null)
        {
            name = name.replace('\\', '/');
            if (name.charAt(0) == '/')
            {
                name = name.substring(1, name.length());
            }
            if (name.charAt(name.length() - 1) == '/')
                name = name.substring(0, name.length() - 1);
        }
        if (name == null)
            return null;
        InputStream inputStream = null;
        try
        {
            if (!isWhole)
            {
                // The per-app lookup runs only when isWhole is false, a current app directory is
                // set, and the name lies under a skin, image or language folder.
                if (!StringUtil.isEmpty(MainApplication.currentAppDir)
                        && (name.startsWith("res/skin/")
                        || name.startsWith(ScreenConfig.imageDirectory)
                        || name.startsWith("res/image/")
                        || name.startsWith("res/languages/")))
                {
                    int beginIndex;
                    String imageName = null;
                    if (name.startsWith(ScreenConfig.imageDirectory)
                            && (name.indexOf("image_") != -1))
                    {
                        // Skips "image_" and the two characters after it, then appends the rest to
                        // "res/image/"; "image_abc.png" becomes "res/image/c.png".
                        beginIndex = name.indexOf("image_")
                                + "image_".length() + 1 + 1;
                        imageName = "res/image/"
                                + name.substring(beginIndex);
                    } else
                    {
                        imageName = name;
                    }
                    // The folder name comes from the registered app when one matches
                    // currentAppDir, otherwise from currentAppDir itself.
                    MscApplication currentApp = AppManager.findApp(MainApplication.currentAppDir);
                    String currentAppDir = MainApplication.currentAppDir;
                    if (currentApp != null)
                        currentAppDir = currentApp.getAppName();
                    // The first place checked is a file under ScreenConfig.appsPath + app name +
                    // "/" + imageName. When that file exists, it takes precedence over anything
                    // bundled with the package.
                    String imsiFilePath = ScreenConfig.appsPath + currentAppDir + "/" + imageName;
                    Object imsiFile = FileUtil.openFile(imsiFilePath);
                    if (FileUtil.exists(imsiFile))
                    {
                        // The disk stream is returned further down without checking whether it has
                        // any bytes.
                        inputStream = FileUtil.openInput(imsiFile);
                        FileUtil.release(imsiFile);
                    } else
                    {
                        String assetRoot = "/assets/apps/";
                        // No separator is added between the app folder and the name, and the
                        // leading slash makes getResourceAsStream search from the classpath root.
                        String assetPath = assetRoot + currentAppDir
                                + name;
                        inputStream = context.getClass().getResourceAsStream(assetPath);
                        // The shared folder is tried only when its name contains the current app
                        // directory.
                        if ((inputStream == null)
                                && (!StringUtil.isEmpty(AppManager.sharedDir))
                                && (AppManager.sharedDir.contains(MainApplication.currentAppDir)))
                        {
                            assetPath = assetRoot + AppManager.sharedDir + "/"
                                    + name;
                            inputStream = context.getClass().getResourceAsStream(assetPath);
                        }
                        // A stream reporting no available bytes skips this early return but is
                        // still returned just below; only resourceLoaded tells the two cases
                        // apart.
                        if ((inputStream != null)
                                && (inputStream.available() > 0))
                        {
                            resourceLoaded = true;
                            return inputStream;
                        }
                    }
                }
            }

            if (inputStream != null)
                return inputStream;

            try
            {
                if (name.startsWith("file:///"))
                    name = name.substring("file:///".length());

                try
                {
                    inputStream = context.getAssets().open(name, AssetManager.ACCESS_STREAMING);
                } catch (FileNotFoundException ex)
                {
                    MscLogger.logDebug("PlatformUtil getResourceAsStream:" + name + " can not found!!!");
                } catch (Exception ex)
                {
                    MscLogger.logException(ex);
                }
                // The shared-folder retry needs a current app, a non-empty sharedDir containing
                // currentAppDir, and a failed first open.
                if ((AppManager.currentApp != null)
                        && (inputStream == null)
                        && (!StringUtil
                                .isEmpty(AppManager.sharedDir))
                        && (AppManager.sharedDir
                                .contains(MainApplication.currentAppDir)))
                {
                    // Every occurrence of the app's path in the name is replaced with the shared
                    // folder.
                    String sharedName = name.replace(
                            AppManager.currentApp.appPath,
                            AppManager.sharedDir);
                    try
                    {
                        inputStream = context.getAssets().open(sharedName,
                                AssetManager.ACCESS_STREAMING);
                    } catch (FileNotFoundException ex)
                    {
                        MscLogger
                                .logDebug("PlatformUtil getResourceAsStream:"
                                        + name + " can not found!!!");
                        if ((inputStream == null)
                                && (!StringUtil.isEmpty(AppManager.currentApp.previousPath)))
                        {
                            // A last attempt swaps the app's previous path for the shared folder;
                            // if this open also fails, the outer catch logs it and null is
                            // returned.
                            String previousName = name.replace(
                                    AppManager.currentApp.previousPath,
                                    AppManager.sharedDir);
                            inputStream = context.getAssets().open(
                                    previousName, AssetManager.ACCESS_STREAMING);
                        }
                    }
                }
                if (inputStream != null) {
                    MscLogger.logDebug("PlatformUtil getResourceAsStream: success to load resource from " + name);
                }
                return inputStream;
            } catch (FileNotFoundException ex) {
                MscLogger.logDebug("PlatformUtil getResourceAsStream:" + name + " can not found!!!");
            } catch (IOException ex) {
                MscLogger.logException(ex);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            MscLogger.logDebug("getResourceStream exception：" + e.getMessage());
        }

        // Null unless a stream was found on a path that did not return earlier.
        return inputStream;
    }

    public static Boolean boxBoolean(boolean value)
    {
        return Boolean.valueOf(value);
    }

    public static Byte boxByte(byte value)
    {
        return Byte.valueOf(value);
    }

    public static Double acos(Double a)
    {
        // The Double arguments of acos, pow, asin, atan2 and atan are unboxed, so a null argument
        // throws NullPointerException.
        return new Double(Math.acos(a));
    }

    public static Double pow(Double x, Double y)
    {
        return new Double(Math.pow(x, y));
    }

    public static Integer boxInt(int value) {
        return Integer.valueOf(value);
    }

    public static boolean isSdkAtLeast8() {
        return PlatformInfo.androidSdkVersion >= 8;
    }

    public static Object runGpsCommand(BackProcessor baseListener,
            String name)
    {
        return BaiduGpsManager.handleCommand(baseListener,
                name);
    }

    /**
     * Packs the values with the current activity into a MediaState and returns whatever the
     * processor returns for it.
     */
    public static Object processMessageBack(BackProcessor backProcessor, String key, int what, int arg1, String value)
    {
        MediaState state = new MediaState(MscMain.getActivity(), value, what, arg1, key);
        return backProcessor.processBack(state);
    }

    public static Object launchCapture(BackProcessor baseListener,
            String name, Object param)
    {
        return CaptureLauncher
                .launchCapture(baseListener, name, param);
    }

    /**
     * Only public methods are found; the receiver passed to invoke is ignored for static methods.
     * Any failure, including an exception thrown by the method itself, is printed and gives null,
     * which looks the same as a method that returned null.
     */
    public static Object invokeStaticMethod(Class clazz, String methodName,
            Class[] paramTypes, Object[] paramValues)
    {
        Object object = null;

        try
        {
            Method method = clazz.getMethod(methodName, paramTypes);
            object = method.invoke(clazz, paramValues);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return object;
    }

    public static Object getPropertyOfValue(Object src, String name, int level)
    {
        return VersionHelper.getValue(src, name, level);
    }

    /**
     * Same rules as invokeStaticMethod, on an instance; a null instance throws inside the try and
     * also gives null.
     */
    public static Object invokeMethod(Object instance, String methodName,
            Class[] paramTypes, Object[] paramValues)
    {
        Object result = null;
        try
        {
            Method method = instance.getClass().getMethod(methodName, paramTypes);
            result = method.invoke(instance, paramValues);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static Object resolveAppProperty(String key, Object value)
    {
        return CertificateReader.invoke(key, value);
    }

    /**
     * Needs a public constructor whose parameter types match exactly; a missing class, a wrong
     * signature or a failing constructor is logged and gives null.
     */
    public static Object newInstance(String name, Class<?>[] types,
            Object[] values)
    {
        Object obj = null;
        try
        {
            Class c = Class.forName(name);
            Constructor con = c.getConstructor(types);
            obj = con.newInstance(values);
        } catch (Exception e)
        {
            MscLogger.log("Reflect", "getInstance" + e.getMessage());
        }

        return obj;
    }

    /**
     * Reads from the context passed in rather than the static one, but still stores the handle in
     * the static field; a missing key gives "".
     */
    public static String getPreferenceString(Context context, String name)
    {
        preferences = context.getSharedPreferences("msc3", 0);
        return preferences.getString(name, "");
    }

    /**
     * Returns null for anything that is not a Context, null included.
     */
    public static String getPackageNameOf(Object ctx)
    {
        String packageName = null;
        if (ctx instanceof Context)
            packageName = ((Context) ctx).getPackageName();
        return packageName;
    }

    /**
     * The argument is milliseconds since the epoch.
     */
    public static Date toDate(long date)
    {
        Date d = new Date();
        d.setTime(date);
        return d;
    }

    public static void refreshSkin() {
        LayoutManager.getInstance().requestRefresh();
    }

    /**
     * Reads INI-style text line by line. A line holding '[' with a later ']' sets the current
     * section to the text between them; other lines are split at the first '='. flag 1 sends each
     * pair to onChange, flag 2 to shouldAccept, any other flag reads without reporting. The
     * section is null until the first header. Lines are trimmed and values trimmed, but keys are
     * not: "[net]" then "host = a" reports section "net", key "host " and value "a". The reader is
     * left open, and an exception ends parsing after being printed.
     */
    private static void parseIniStream(int flag,
            StringEventListener listener, InputStreamReader isr)
    {
        try
        {
            BufferedReader bf = new BufferedReader(isr);
            String session = null;
            while (true)
            {
                String line = bf.readLine();
                if (line == null)
                {
                    return;
                }
                line = line.trim();
                if (!line.equals(""))
                {
                    // The bracket test runs before the '=' test, so "a=[b]" is read as section
                    // "b", and text around the brackets is ignored.
                    int start = line.indexOf('[');
                    if ((start > -1)
                            && (line.indexOf(']') > -1)
                            && (line.indexOf(']') > start))
                        session = line.substring(start + 1,
                                line.indexOf(']'));
                    else
                    {
                        // A non-blank line with no '=' is skipped.
                        int assignment = line.indexOf('=');
                        if (assignment < 0)
                            continue;
                        String key = line.substring(0, assignment);
                        String stringValue = line .substring(assignment + 1).trim();
                        if (flag == 1)
                            listener.onChange(session, key,
                                    stringValue);
                        else if (flag == 2)
                            listener.shouldAccept(session, key, stringValue);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void setActivity(Activity activity) {
        context = activity;
    }

    /**
     * Opens the settings store if needed and copies columns 2 to 14 of the PBS row for this app id
     * into PhoneStateService's static fields, column 14 as a case-insensitive "true". It does not
     * start the service, and nothing is changed when the row count is 0.
     */
    public static void startPbsService(Context context) {
        int pbsnumber = 0;

        if (!SqliteStore.isOpen()) {
            SqliteStore.initialize(context);
        }

        // The table name carries the app id, so each app reads its own PBS settings.
        Object dbThread = SqliteStore.ensureTable("SYSSETTING_PBS_" + MscMain.appId, true);
        pbsnumber = SqliteStore.count(dbThread);

        MscLogger.logDebug("PBS MessageReceiver  stratSevice: pbsnumber = " + pbsnumber);

        if ((dbThread != null) && (pbsnumber > 0)) {
            PhoneStateService.pbs_dbfile = SqliteStore.getText(dbThread, 2);
            PhoneStateService.pbs_dtable = SqliteStore.getText(dbThread, 3);
            PhoneStateService.pbs_columnwhereSets[0] = SqliteStore.getText(dbThread, 4);
            PhoneStateService.pbs_columnwhereSets[1] = SqliteStore.getText(dbThread, 5);
            PhoneStateService.pbs_columnwhereSets[2] = SqliteStore.getText(dbThread, 6);
            PhoneStateService.pbs_columnwhereSets[3] = SqliteStore.getText(dbThread, 7);
            PhoneStateService.pbs_columnwhereSets[4] = SqliteStore.getText(dbThread, 8);
            PhoneStateService.pbs_column[0] = SqliteStore.getText(dbThread, 9);
            PhoneStateService.pbs_column[1] = SqliteStore.getText(dbThread, 10);
            PhoneStateService.pbs_mode = SqliteStore.getText(dbThread, 11);
            PhoneStateService.pbs_rtable = SqliteStore.getText(dbThread, 12);
            PhoneStateService.dataPath = SqliteStore.getText(dbThread, 13);
            PhoneStateService.pbs_encode = SqliteStore.getText(dbThread, 14).equalsIgnoreCase("true");

            // Reading the device id needs the phone state permission.
            PlatformInfo.imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            MscLogger.logDebug("PBS MessageReceiver  stratSevice: isRunning = " + PhoneStateService.isRunning);
        }
    }

    /**
     * Unlike the other overload this does not open the settings store, so the store must already
     * be open. At boot the service starts only if column 1 holds "true" (any case); on other calls
     * it always starts. The settings are copied first, and startService is skipped while
     * PhoneStateService.isRunning is already true.
     */
    public static void startPbsService(Context context, boolean isBoot) {
        int pbsnumber = 0;
        Object dbThread = SqliteStore.ensureTable("SYSSETTING_PBS_" + MscMain.appId, true);
        pbsnumber = SqliteStore.count(dbThread);

        MscLogger.logDebug("PBS MessageReceiver  stratSevice: pbsnumber = " + pbsnumber);

        if ((dbThread != null) && (pbsnumber > 0)) {
            if (isBoot)
                PhoneStateService.pbs_boot = "true".equalsIgnoreCase(SqliteStore.getText(dbThread, 1));
            else
                PhoneStateService.pbs_boot = true;

            MscLogger.logDebug("PBS MessageReceiver  stratSevice: pbs_boot = "
                    + PhoneStateService.pbs_boot);
            if (PhoneStateService.pbs_boot) {
                PhoneStateService.pbs_dbfile = SqliteStore.getText(dbThread, 2);
                PhoneStateService.pbs_dtable = SqliteStore.getText(dbThread, 3);
                PhoneStateService.pbs_columnwhereSets[0] = SqliteStore.getText(dbThread, 4);
                PhoneStateService.pbs_columnwhereSets[1] = SqliteStore.getText(dbThread, 5);
                PhoneStateService.pbs_columnwhereSets[2] = SqliteStore.getText(dbThread, 6);
                PhoneStateService.pbs_columnwhereSets[3] = SqliteStore.getText(dbThread, 7);
                PhoneStateService.pbs_columnwhereSets[4] = SqliteStore.getText(dbThread, 8);
                PhoneStateService.pbs_column[0] = SqliteStore.getText(dbThread, 9);
                PhoneStateService.pbs_column[1] = SqliteStore.getText(dbThread, 10);
                PhoneStateService.pbs_mode = SqliteStore.getText(dbThread, 11);
                PhoneStateService.pbs_rtable = SqliteStore.getText(dbThread, 12);
                PhoneStateService.dataPath = SqliteStore.getText(dbThread, 13);
                PhoneStateService.pbs_encode = SqliteStore.getText(dbThread, 14).equalsIgnoreCase("true");

                PlatformInfo.imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

                Intent intent = new Intent(context, PhoneStateService.class);
                MscLogger.logDebug("PBS MessageReceiver  stratSevice: isRunning = " + PhoneStateService.isRunning);
                // The flag is set right after the start is requested, not when the service
                // actually runs.
                if (!PhoneStateService.isRunning) {
                    context.startService(intent);
                    PhoneStateService.isRunning = true;
                }
            }
        }
    }

    /**
     * Sends each key and value to onChange (flag 1).
     */
    public static void parseIni(StringEventListener listener, InputStreamReader isr)
    {
        parseIniStream(1, listener, isr);
    }

    public static void noop(RequestTask requestTask) {}

    /**
     * Posts what 0 with the processor and object packed into an Object[2], handled on the main
     * thread.
     */
    public static void sendMessageZero(BackProcessor backProcessor, Object obj) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = new Object[] { backProcessor, obj };
        handler.sendMessage(msg);
    }

    /**
     * Same packing as sendMessageZero, with what 3, delivered after delay milliseconds.
     */
    public static void sendMessageDelayed(BackProcessor backProcessor,
            Object obj, int delay)
    {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = new Object[] { backProcessor, obj };
        handler.sendMessageDelayed(msg, delay);
    }

    public static void noop(Object object, RequestTask transfer, ByteArrayOutputStream byteArrayOutputStream) {}

    /**
     * Shows a long toast; any Throwable is printed instead, for example the exception
     * Toast.makeText throws on a thread without a Looper.
     */
    public static void showToast(String m, Context context)
    {
        try
        {
            Toast.makeText(context, m, Toast.LENGTH_LONG).show();
        } catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * The first handler registered for an id is kept and later ones are ignored, except
     * "mapactivity", which is replaced every time. Example: registering "a" with h1 and then h2
     * leaves h1.
     */
    public static void registerHandler(String messageId,
            BackProcessor handler)
    {
        if (handlers == null)
            handlers = new Hashtable();
        if ("mapactivity".equals(messageId))
        {
            handlers.put(messageId, handler);
        } else if (!handlers.containsKey(messageId))
            handlers.put(messageId, handler);
    }

    public static void createShortcut(String appid, String label, Object icon) {
        createShortcut(appid, null, label, icon);
    }

    /**
     * Broadcasts a launcher request for a home-screen shortcut that opens this package's launch
     * activity with extra "BootAppid" set to appid, and "url" when given. The icon is the
     * drawable's bitmap, the bitmap itself, or the app icon resource for anything else, null
     * included. "duplicate" false asks the launcher not to add a second copy. Any exception, such
     * as a missing launch intent, is logged.
     */
    public static void createShortcut(String appid, String url, String namestr,
            Object bitmap)
    {
        try
        {
            Intent install = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra("android.intent.extra.shortcut.NAME", namestr);
            if ((bitmap != null) && ((bitmap instanceof BitmapDrawable)))
            {
                Bitmap originalBitmap = ((BitmapDrawable) bitmap).getBitmap();
                install.putExtra("android.intent.extra.shortcut.ICON",
                        originalBitmap);
            } else if ((bitmap != null) && ((bitmap instanceof Bitmap)))
            {
                install.putExtra("android.intent.extra.shortcut.ICON",
                        (Bitmap) bitmap);
            } else
            {
                Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, ResourceIds.appIcon);
                install.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconRes);
            }

            Intent launcherIntent = new Intent("android.intent.action.MAIN");
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            String className = packageManager.getLaunchIntentForPackage(packageName).getComponent().getClassName();
            launcherIntent.setComponent(new ComponentName(packageName, className));
            launcherIntent.addCategory("android.intent.category.LAUNCHER");
            launcherIntent.putExtra("BootAppid", appid);
            if (url != null) {
                launcherIntent.putExtra("url", url);
            }
            install.putExtra("android.intent.extra.shortcut.INTENT",launcherIntent);
            install.putExtra("duplicate", false);
            context.sendBroadcast(install);
        } catch (Exception e)
        {
            MscLogger.logThrowable("createShotCut", e);
        }
    }

    /**
     * The connection settings are stored on APNManager before the thread starts, so they are in
     * place by the time it runs; the proxy host and port go only to the thread.
     */
    public static void startApnConnection(String code, String password,
            String url, String proxy, String proxyHost, String proxyPort)
    {
        APNManager.connecting = true;
        APNManager.apnCode = code;
        APNManager.apnPassword = password;
        APNManager.apnUrl = url;
        APNManager.apnProxy = proxy;
        new ApnConnectThread(code, password, url, proxy,
                proxyHost, proxyPort).start();
    }

    public static void clearList(ArrayList list) {
        list.clear();
    }

    /**
     * Type 0 walks the packaged assets under "apps/<appName>". Any other type walks the file tree
     * under ScreenConfig.appsPath + appName. Names are stored relative to that base, so
     * "apps/demo/res" plus "a.png" is added as "res/a.png".
     */
    public static void listResourceFiles(ArrayList nameList,
            String path, String appName, byte type)
    {
        String assetPath = null;

        if (type == 0)
        {
            try
            {
                String[] fileNameList = context.getAssets().list(path);
                if (fileNameList != null)
                {
                    for (String filename : fileNameList)
                    {
                        assetPath = new StringBuffer().append(path).append('/')
                                .append(filename).toString();
                        InputStream in = null;
                        try
                        {
                            in = context.getAssets().open(assetPath);
                        } catch (Exception e) {}

                        // Only failure to open marks a folder; an unreadable file is walked as a
                        // folder too.
                        boolean isDir = in == null;
                        if (isDir)
                            listResourceFiles(nameList, assetPath, appName, type);
                        else
                        {
                            String name = path + "/" + filename;
                            String baseDir = "apps/" + appName + "/";
                            // Cutting baseDir's length off assumes path starts with "apps/" +
                            // appName + "/", as listResources arranges.
                            nameList.add(name.substring(baseDir.length(), name.length()));
                            // The stream was opened only to tell files from folders.
                            in.close();
                        }
                    }
                }
            } catch (Exception ex)
            {
                MscLogger.logException(ex);
            }

        } else
        {
            try
            {
                // Disk branch: the entries returned by FileUtil are cast to File, so they must be
                // File objects.
                Object[] imsiNameList = FileUtil.listFiles(path);
                if (imsiNameList != null)
                {
                    int length = imsiNameList.length;
                    for (int i = 0; i < length; i++)
                    {
                        File file = (File) imsiNameList[i];
                        if (FileUtil.isDirectory(file))
                        {
                            assetPath = FileUtil.pathOf(file);
                            listResourceFiles(nameList, assetPath, appName, type);
                        } else
                        {
                            String name = path + "/" + file.getName();
                            // Names are made relative to ScreenConfig.appsPath + appName + "/",
                            // matching the path listResources passes for this type.
                            String baseDir = ScreenConfig.appsPath + appName + "/";
                            nameList.add(name.substring(baseDir.length(), name.length()));
                        }

                    }
                }
            } catch (Exception e)
            {
                MscLogger.logException(e);
            }
        }
    }

    /**
     * Starts the music service by its class, then hands it the playlist and clears
     * musicListChanged.
     */
    public static void startMusicService(Vector playlist) {
        Intent i = new Intent(MscMain.getActivity(), MusicService.getInstance().getClass());
        MscMain.getActivity().startService(i);
        MusicService.getInstance().playList(i, playlist);
        musicListChanged = false;
    }

    /**
     * Request 1 is the picker started by pickImage, and also what openCameraIntent uses; request 2
     * is the camera started by captureImage. resultCode is not read. Request 1 returns true when
     * data is present and false when it is absent; request 2 dispatches the stored path and still
     * returns false, as does any other code.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1)
        {
            if (data != null)
            {
                Uri selectFile = data.getData();
                // The "_data" column holds a file path for media store items; when the query gives
                // no row or no such column, the Uri's own path is used.
                String[] strPotoLocation = new String[] { "_data" };
                Cursor queryCursor = MscMain.getActivity().getContentResolver()
                        .query(selectFile, strPotoLocation, null, null, null);
                if (queryCursor != null)
                {
                    String uri = selectFile.getPath();
                    int column = queryCursor.getColumnIndex(strPotoLocation[0]);
                    if (queryCursor.moveToFirst() && (column >= 0))
                        uri = queryCursor.getString(column);
                    // Code 25 carries the picked image path to the stored callback.
                    ScriptBridge.startThread(null, pendingImageCallback,
                            25, uri, true);
                    queryCursor.close();
                    return true;
                } else
                {
                    ScriptBridge.startThread(null, pendingImageCallback,
                            25, selectFile.getPath(), true);
                    return true;
                }
            }
            return false;
        }
        if (requestCode == 2)
        {
            // Code 32 carries the capture path chosen in captureImage, whether or not a file was
            // written.
            ScriptBridge.startThread(null, pendingCaptureCallback, 32,
                    capturedImagePath, true);
        }
        return false;
    }

    public static boolean isUserApp(ApplicationInfo info)
    {
        // An updated system app counts as a user app; otherwise any app without FLAG_SYSTEM does.
        return (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ? true : (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    public static boolean handleBarcode(DHS_Barcode barcode, String value, boolean b, boolean c)
    {
        return CaptureLauncher.launchScan(barcode, value, b, c);
    }

    /**
     * packagePath may be a path such as "dir/com.x.y". The text after the last '/' is used as the
     * package name, but only when that '/' is not at index 0. ctx, when set, must be a Context.
     */
    public static boolean launchApp(Object ctx, String packagePath,
            String[] extraKeys, String[] extraValues)
    {
        boolean flag = false;
        try
        {
            // A null ctx uses the static context for the package lookup and MscMain's activity to
            // start the intent. Example: "dir/com.x.y" looks up "com.x.y", while "/com.x.y" is
            // used whole because its slash is at index 0.
            PackageManager packageManager = ctx == null ? context
                    .getPackageManager() : ((Context) ctx).getPackageManager();
            String packName = packagePath;
            if ((packName != null) && (packagePath.lastIndexOf('/') > 0))
                packName = packagePath.substring(packagePath.lastIndexOf('/') + 1); // 获取包名

            Intent launchIntent = packageManager
                    .getLaunchIntentForPackage(packName);

            // 设置包名
            Intent intent = new Intent("android.intent.action.MAIN");
            // With a launch intent, its activity class is targeted directly; RESET_TASK_IF_NEEDED
            // brings an existing task of that app to the front in its launch state.
            if (launchIntent != null)
            {
                String className = launchIntent.getComponent().getClassName();
                intent.setClassName(packName, className);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            } else if (packName.startsWith("com.calvolia.mscapp"))
            {
                intent.setComponent(new ComponentName(packName, packName
                        + ".AndroidAccess"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else
                return flag;

            // Keys and values are paired by index, and entries with null values are skipped.
            // extraValues must be at least as long as extraKeys.
            if ((extraKeys != null) && (extraValues != null))
                for (int i = 0; i < extraKeys.length; i++)
                    if (extraValues[i] != null)
                        intent.putExtra(extraKeys[i], extraValues[i]);

            if (ctx == null) {
                MscMain.getActivity().startActivity(intent);
            } else {
                ((Context) ctx).startActivity(intent);
            }
            // True means the start request was made without an exception, not that the target app
            // ran.
            flag = true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Copies one resource found by openAssetStream (with its per-app lookup) into filePath in
     * 1024-byte blocks. The output file is created, or emptied, before the source is looked up, so
     * a missing source leaves an empty file and returns false.
     */
    public static boolean copyAssetToFile(String assetPath, String filePath)
    {
        FileOutputStream fileOS;
        try
        {
            fileOS = new FileOutputStream(new File(filePath));
        } catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
            return false;
        }

        byte[] readChars = new byte[1024];

        InputStream file = openAssetStream(assetPath);
        boolean isSuccess = false;
        if (file == null)
        {
            IoUtil.closeQuietly(fileOS);
            return false;
        }
        try
        {
            int charRead = 0;

            while ((charRead = file.read(readChars)) != -1)
            {
                fileOS.write(readChars, 0, charRead);
            }
            isSuccess = true;
        } catch (Exception e)
        {
            e.printStackTrace();
            isSuccess = false;
        } finally
        {
            try
            {
                file.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                fileOS.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * Opens assetPath directly in AssetManager, without the per-app lookup, and writes it with
     * FileUtil.writeStream. When imageFile ends with ".cer" and the write succeeded, the written
     * file is imported as a certificate. A folder path makes open throw, which is logged and
     * returns false.
     */
    public static boolean copyAssetsFile(String assetPath, String fileName,
            String imageFile)
    {
        boolean isSuccess = false;
        InputStream is = null;
        try
        {
            AssetManager assetManager = context.getAssets();
            is = assetManager.open(assetPath);
            if (is != null)
            {
                isSuccess = FileUtil.writeStream(is, fileName);
                if (!StringUtil.isEmpty(imageFile)
                        && (imageFile.endsWith(".cer")) && (isSuccess))
                {
                    PlatformUtil.importCertificate(fileName);
                }
            } else
            {
                // The extra log line appears only for names with image or layout extensions, as
                // tested by isImageFile.
                if (isImageFile(assetPath))
                    MscLogger
                            .logDebug("PlatFU copyAssetsFile fail ！！！！  is = null < "
                                    + assetPath + " > to < " + fileName + " >");
                isSuccess = false;
            }
            MscLogger.logDebug("PlatFU copyAssetsFile < " + assetPath + " > to < " + fileName + " >");
        } catch (Exception e) {
            MscLogger.logDebug("PlatFU copyAssetsFile " + fileName + " error!!!  is it a dir ?");
            MscLogger.logDebug("PlatFU copyAssetsFile " + e);
            if (isImageFile(assetPath)) {
                MscLogger.logDebug("PlatFU copyAssetsFile fail ！！！！ Exception< " + assetPath + " > to < " + fileName + " >");
            }
        } finally
        {
            // The stream is closed on every path, including after exceptions.
            IoUtil.closeQuietly(is);
        }

        return isSuccess;
    }

    /**
     * Passes everything through PicViewActivity's static fields before starting it: imageNames to
     * picPaths, imageURLs to picNames, audioNames to picSubtitles and audioURLs to
     * orientationModes. Each list must hold only Strings or toArray throws ArrayStoreException.
     * image fills pendingData when it is a byte[] or pendingBitmap when it is a Bitmap; both are
     * reset first, so any other type leaves both null. Always returns true.
     */
    public static boolean startPicView(ArrayList imageNames, ArrayList imageURLs, ArrayList audioNames, ArrayList audioURLs, Object image, boolean ifPlayAudio, boolean[] audioFlags, boolean isLine)
    {
        picViewLaunched = true;
        Intent intent = new Intent(MscMain.getActivity(), PicViewActivity.class);
        PicViewActivity.picPaths = (String[]) imageNames.toArray(new String[imageNames.size()]);
        PicViewActivity.picNames = (String[]) imageURLs.toArray(new String[imageURLs.size()]);
        PicViewActivity.picSubtitles = (String[]) audioNames.toArray(new String[audioNames.size()]);
        PicViewActivity.orientationModes = (String[]) audioURLs.toArray(new String[audioURLs.size()]);
        PicViewActivity.pendingData = null;
        PicViewActivity.pendingBitmap = null;
        PicViewActivity.isLine = isLine;
        if ((image instanceof byte[]))
            PicViewActivity.pendingData = (byte[]) image;
        else if ((image instanceof Bitmap))
            PicViewActivity.pendingBitmap = (Bitmap) image;
        PicViewActivity.playAudio = ifPlayAudio;
        PicViewActivity.picLoaded = audioFlags;
        MscMain.getActivity().startActivity(intent);
        // startActivity returns before the activity is created, so exitingByUser turns true ahead of
        // the actual display.
        PicViewActivity.exitingByUser = true;
        return true;
    }

    /**
     * With two or more entries, params[0] is launched as an app with extra "param" set to
     * params[1] when that is a String. With one entry, an existing file at that path is opened
     * first, and the app launch is tried only if that fails. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean launchTarget(Object[] params) {
        boolean flag = false;

        if (params.length >= 2) {
            flag = launchApp(null, (String) params[0], new String[] { "param" }, (params[1] instanceof String) ? new String[] { (String) params[1] } : null);
        } else {
            flag = openFileExists((String) params[0]);
            if (!flag) {
                flag = launchApp(null, (String) params[0], null, null);
            }
        }
        return flag;
    }

    /**
     * Arrays.asList is backed by params, so the caller's array is sorted in place as well; toArray
     * then returns a new Object[]. The elements must be mutually Comparable; true sorts ascending,
     * false descending.
     */
    public static Object[] sortArray(Object[] params, boolean sortValue)
    {
        List list = Arrays.asList(params);
        if (sortValue) {
            Collections.sort(list);
        } else {
            Collections.sort(list, Collections.reverseOrder());
        }

        return list.toArray();
    }

    /**
     * Flag 0 lists packaged assets under "apps/<folder>", any other flag lists files under
     * ScreenConfig.appsPath + folder; both give names relative to the app folder.
     */
    public static String[] listResources(String folder, byte fileFlag)
    {
        ArrayList nameList = new ArrayList();
        String path = "apps/" + folder;

        if (fileFlag == 0)
            listResourceFiles(nameList, path, folder, fileFlag);
        else
            listResourceFiles(nameList, ScreenConfig.appsPath + folder, folder, fileFlag);

        return (String[]) nameList.toArray(new String[nameList.size()]);
    }

    public static int boxIntIdentity(int i)
    {
        return i;
    }

    public static Double asin(Double orientation)
    {
        return new Double(Math.asin(orientation));
    }

    public static Double atan2(Double x, Double y) {
        return new Double(Math.atan2(x, y));
    }

    public static Object handleCallRequest(BackProcessor backProcessor, String name, Object param)
    {
        return CallAdapter.invoke(backProcessor, name, param);
    }

    /**
     * When no handler table exists yet and obj is itself a BackProcessor, obj is registered under
     * tag and then called with itself. Otherwise the handler for tag gets obj, and null is
     * returned when there is none.
     */
    public static Object callHandler(String tag, Object obj)
    {
        BackProcessor handler = null;
        if ((handlers == null) && ((obj instanceof BackProcessor)))
        {
            registerHandler(tag, (BackProcessor) obj);
        }
        if (handlers != null)
        {
            handler = (BackProcessor) handlers.get(tag);
            if (handler != null)
                return handler.processBack(obj);
        }
        return null;
    }

    /**
     * peekDecorView does not create the decor view, and without a window token there is no window
     * to hide the keyboard from, so nothing is done then.
     */
    public static void hideKeyboard()
    {
        View decorView = MscMain.getActivity().getWindow().peekDecorView();
        if (decorView != null && decorView.getWindowToken() != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) MscMain.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    decorView.getWindowToken(), 0);
        }
    }

    /**
     * Opens the settings store if needed and copies this app's SYSSETTING row into SettingsStore,
     * MessageService and PlatformInfo; nothing changes when the row count is 0. Columns 3 to 6
     * (user, password, base URL, APN) become "" when null.
     */
    public static void initMessageSettings(Context context) {
        String type = null;

        if (!SqliteStore.isOpen()) {
            SqliteStore.initialize(context);
        }

        Object dbThread = SqliteStore.ensureTable("SYSSETTING_" + MscMain.appId, true);
        int number = SqliteStore.count(dbThread);

        MscLogger.logDebug("number = " + number);

        if ((dbThread != null) && (number > 0)) {
            SettingsStore.userName = SqliteStore.getText(dbThread, 3);
            if (SettingsStore.userName == null) {
                SettingsStore.userName = "";
            }
            SettingsStore.password = SqliteStore.getText(dbThread, 4);
            if (SettingsStore.password == null) {
                SettingsStore.password = "";
            }

            SettingsStore.baseUrl = SqliteStore.getText(dbThread, 5);
            if (SettingsStore.baseUrl == null) {
                SettingsStore.baseUrl = "";
            }

            SettingsStore.currentApn = SqliteStore.getText(dbThread, 6);
            if (SettingsStore.currentApn == null) {
                SettingsStore.currentApn = "";
            }

            // Column 8 is compared without case, so "TRUE" turns boot on.
            MessageService.boot = "true".equalsIgnoreCase(SqliteStore.getText(dbThread, 8));
            MscLogger.logDebug("APS MessageReceiver  stratSevice: apsboot = " + MessageService.boot);

            SettingsStore.accountAlias = SqliteStore.getText(dbThread, 9);
            MessageService.setAppId(SettingsStore.accountAlias);

            // An empty column 10 turns the service on, but a value must be exactly "true": "TRUE"
            // turns it off, unlike column 8.
            type = SqliteStore.getText(dbThread, 10);
            if (StringUtil.isEmpty(type))
                MessageService.service = true;
            else {
                MessageService.service = "true".equals(type);
            }

            String pushUserName = SqliteStore.getText(dbThread, 11);
            MscLogger.logDebug("initMessageSetting Username=" + pushUserName);
            // A null push user name keeps whatever PlatformInfo already holds.
            if (pushUserName != null)
                PlatformInfo.setPushUserName(pushUserName);

            MscLogger.logDebug("APS MessageReceiver  stratSevice: stratSevice = " + MessageService.service);

            PlatformInfo.imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
    }

    /**
     * Same packing as sendMessageZero, with what 2.
     */
    public static void sendMessageTwo(BackProcessor backProcessor, Object obj)
    {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = new Object[] { backProcessor, obj };
        handler.sendMessage(msg);
    }

    public static void openFileIfString(Object param)
    {
        if ((param instanceof String))
            PlatformInfo.openFileBySystem((String) param);
    }

    /**
     * A Bundle gets putString and a HashMap gets put; any other holder is left unchanged.
     */
    public static void putStringValue(Object holder, String key, String v)
    {
        if ((holder instanceof Bundle))
            ((Bundle) holder).putString(key, v);
        if ((holder instanceof HashMap))
            ((HashMap) holder).put(key, v);
    }

    /**
     * Copies an asset folder, one level per call, into sdcardFile, which should end with '/' since
     * entry names are appended to it directly. One leading and one trailing slash are dropped from
     * assetPath first; an empty path throws and is logged. An entry that fails to copy as a file
     * is walked as a folder, except empty names and names starting with "%CERTIFICATE%". Any
     * exception ends this level's loop after being logged.
     */
    public static void copyAssetDir(String assetPath, String sdcardFile) {
        if ((assetPath != null) && (sdcardFile != null))
            try {
                String assetFilePath = assetPath;

                if (assetFilePath.charAt(0) == '/') {
                    assetFilePath = assetFilePath.substring(1, assetFilePath.length());
                }
                if (assetFilePath.charAt(assetFilePath.length() - 1) == '/') {
                    assetFilePath = assetFilePath.substring(0, assetFilePath.length() - 1);
                }

                MscLogger.logDebug("PlatFU copyDir ----------> copy app resource from " + assetFilePath + " to " + sdcardFile);

                String[] files = context.getAssets().list(assetFilePath);
                MscLogger.logDebug("PlatFU copyDir ----------> Assets files size = " + files.length);

                // Nothing is copied when preparing the target reports -1.
                if (FileUtil.prepareFile(sdcardFile) != -1) {
                    String[] fileArray;
                    int count = (fileArray = files).length;
                    for (int i = 0; i < count; i++) {
                        String file = fileArray[i];

                        StringBuffer buffer = new StringBuffer();
                        buffer.append(assetFilePath);
                        buffer.append('/');
                        buffer.append(file);
                        String assetFilePath1 = buffer.toString();
                        MscLogger.logDebug("PlatFU copyDir ----------> AssetFilePath:" + buffer);

                        String sdcardFilePath = new StringBuffer().append(sdcardFile).append(file).toString();
                        MscLogger.logDebug("PlatFU copyDir ----------> SdcardFilePath:" + sdcardFilePath);

                        // Image-like names that fail are retried twice more, and only after the
                        // third failure treated as a folder.
                        if (!copyAssetsFile(assetFilePath1, sdcardFilePath, file)) {
                            if (isImageFile(file)) {
                                boolean isSuccess = copyAssetsFile(assetFilePath1, sdcardFilePath, file);
                                if (!isSuccess) {
                                    isSuccess = copyAssetsFile(assetFilePath1, sdcardFilePath, file);
                                    if (!isSuccess) {
                                        MscLogger.logDebug("PlatFU copyDir fail 3 times!!!!" + assetFilePath1);
                                        copyAssetDir(assetFilePath1, sdcardFilePath + "/");
                                    }
                                }
                            }
                            else if ((!StringUtil.isEmpty(file))
                                    && (!file.startsWith("%CERTIFICATE%"))) {
                                // A ".../mscmodify/jsdata" folder is copied into a "data/" tree
                                // instead. Example: entry "apps/demo/mscmodify/jsdata" with
                                // sdcardFile "/sdcard/m/apps/demo/mscmodify/": appName is
                                // "apps/demo", the prefix before it is "/sdcard/m/", and the
                                // target becomes "/sdcard/m/data/apps/demo/jsdata/". If appName is
                                // not found in sdcardFile, substring throws and the rest of this
                                // folder is skipped.
                                if (assetFilePath1.endsWith("/mscmodify/jsdata")) {
                                    String appName = assetFilePath1.replace("/mscmodify/jsdata", "");
                                    appName.substring(appName.lastIndexOf("/") + 1, appName.length());
                                    copyAssetDir(assetFilePath1, sdcardFile.substring(0, sdcardFile.indexOf(appName))
                                            + "data/" + assetFilePath1.replace("/mscmodify", "") + "/");
                                } else {
                                    copyAssetDir(assetFilePath1, sdcardFilePath + "/");
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                MscLogger.logException(e);
            }
    }

    /**
     * Sends the launcher a request to remove the shortcut built like createShortcut's: same name
     * extra and the same launch intent carrying "BootAppid". The packageName argument fills that
     * extra; the component always comes from this app's own package.
     */
    public static void removeShortcut(String packageName, String title, Object icon) {
        Intent install = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        Intent launcherIntent = null;
        install.putExtra("android.intent.extra.shortcut.NAME", title);
        launcherIntent = new Intent("android.intent.action.MAIN");
        String packageName1 = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            String className = pm.getLaunchIntentForPackage(packageName1).getComponent().getClassName();
            launcherIntent.setComponent(new ComponentName(packageName1, className));
            launcherIntent.addCategory("android.intent.category.LAUNCHER");
            launcherIntent.putExtra("BootAppid", packageName);
            install.putExtra("android.intent.extra.shortcut.INTENT", launcherIntent);
            context.sendBroadcast(install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setApnFlag(boolean isAutoConnect)
    {
        APNManager.getInstance().setAutoConnect(isAutoConnect);
    }

    /**
     * Looks through at most 150 running services for a class name equal to serviceName, ignoring
     * case.
     */
    public static boolean isServiceRunning(Context context, String serviceName)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List serviceList = activityManager.getRunningServices(150);
        MscLogger.logDebug("PlatformUtil isServiceRunning ServiceList size = " + serviceList.size());
        if (serviceList.size() <= 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceName.equalsIgnoreCase(((ActivityManager.RunningServiceInfo)serviceList.get(i)).service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Accepts a BitmapDrawable or a Bitmap; for other types the file is still prepared and opened,
     * but nothing is written and false is returned. PNG is lossless, so the quality value 100 has
     * no effect.
     */
    public static boolean saveBitmap(Object b, String filePath)
    {
        boolean saveSuccess = false;
        Bitmap bitmap = null;

        if ((b instanceof BitmapDrawable))
            bitmap = ((BitmapDrawable) b).getBitmap();
        else if ((b instanceof Bitmap))
            bitmap = (Bitmap) b;
        OutputStream fOut = null;
        try {
            Object imgFile = FileUtil.openFile(filePath);
            FileUtil.prepareFile(imgFile);
            fOut = FileUtil.openOutput(imgFile);
            if ((fOut != null) && (bitmap != null)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                saveSuccess = true;
                fOut.flush();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            IoUtil.closeQuietly(fOut);
        }
        return saveSuccess;
    }

    /**
     * With isValid true anything except "false" (in any case) is true, so "yes" gives true; with
     * isValid false only "true" (in any case) is, so "yes" gives false.
     */
    public static boolean parseBoolean(String value, boolean isValid)
    {
        return isValid ? !StringUtil.equalsIgnoreCase(value, "false") : Boolean.parseBoolean(value);
    }

    /**
     * Drops one trailing slash or backslash and lists that asset folder; an IOException gives
     * null. An empty name throws StringIndexOutOfBoundsException, which is not caught.
     */
    public static String[] listAssets(String name)
    {
        String[] list = null;
        try
        {
            char ch = name.charAt(name.length() - 1);
            if ((ch == '/') || (ch == '\\'))
                name = name.substring(0, name.length() - 1);
            list = context.getAssets().list(name);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Null when the package is not installed or has no launcher activity.
     */
    public static Intent getLaunchIntent(String packageName)
    {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getLaunchIntentForPackage(packageName);
    }

    public static Double atan(Double d)
    {
        return new Double(Math.atan(d));
    }

    public static Object getPropertyValue(Object obj)
    {
        return VersionHelper.readProperty(obj);
    }

    public static void startApn() {
        APNManager apnManager = APNManager.getInstance();
        if (apnManager != null)
            apnManager.start();
    }

    public static void sendMessageFour(BackProcessor backProcessor,
            Object obj)
    {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = new Object[] { backProcessor, obj };
        handler.sendMessage(msg);
    }

    public static void openUrlInPackage(String url, String packageName)
    {
        openUrl(url, packageName);
    }

    /**
     * With position true the playback is tagged with the current frame's id, otherwise with null.
     */
    public static void startMusic(String playlist, boolean position) {
        Intent i = new Intent(MscMain.getActivity(), MusicService.getInstance().getClass());
        MscMain.getActivity().startService(i);
        if (position)
            MusicService.getInstance().playUrl(i, playlist, FrameManager.getCurrentFrame().frameId);
        else
            MusicService.getInstance().playUrl(i, playlist, null);
    }

    /**
     * Builds "geo:lat,lng", adding "?q=label" when label is non-empty. The label is not encoded.
     * Returns false unless position is a MapPosition.
     */
    public static boolean openMapLocation(Object position, String label)
    {
        // The handle inside the MapPosition must be a MapPoint; any other type throws
        // ClassCastException, which is caught and gives false. Example: point 1.5, 2.5 with label
        // "Cafe" gives "geo:1.5,2.5?q=Cafe".
        boolean result = false;
        try {
            if ((position instanceof MapPosition)) {
                MapPoint point = (MapPoint) ((MapPosition) position).handle;
                Uri uri;
                if (!StringUtil.isEmpty(label)) {
                    uri = Uri.parse("geo:" + point.getLatitude() + "," + point.getLongitude() + "?q=" + label);
                } else {
                    uri = Uri.parse("geo:" + point.getLatitude() + "," + point.getLongitude());
                }

                Intent intent = new Intent("android.intent.action.VIEW", uri);
                MscMain.getActivity().startActivity(intent);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String[] getApnList()
    {
        return APNManager.getInstance().getApnList();
    }

    public static boolean isPropertySet(Object obj)
    {
        return VersionHelper.isSet(obj);
    }

    public static boolean openFileExists(String fileName)
    {
        boolean result = false;
        // The file is handed to the system opener only when it exists; the result is that opener's
        // answer.
        File localFile = new File(fileName);
        if (localFile.exists()) {
            result = PlatformInfo.openFileBySystem(fileName);
        }
        return result;
    }

    /**
     * Non-http(s) URLs are ignored. With a package name the view intent is limited to that app,
     * and an ActivityNotFoundException is not caught here; without one, openUrlOrDial opens it in
     * any viewer.
     */
    public static void openUrl(String url, String packageName) {
        if ((!url.startsWith("http://")) && (!url.startsWith("https://")))
            return;

        Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        if ((packageName != null) && (!"".equals(packageName))) {
            intent.setPackage(packageName);
            context.startActivity(intent);
        } else {
            openUrlOrDial(url);
        }
    }

    /**
     * Same packing as sendMessageZero, with what 5.
     */
    public static void sendMessageFive(BackProcessor backProcessor, Object obj)
    {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.obj = new Object[] { backProcessor, obj };
        handler.sendMessage(msg);
    }

    /**
     * commit writes to disk before returning, so the value is stored once the call ends.
     */
    public static void savePreferenceString(String key, String value)
    {
        preferences = context.getSharedPreferences("msc3", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static Object getPropertyString(Object obj)
    {
        return VersionHelper.readString((String) obj);
    }

    public static int getApnIndex(String identity)
    {
        // Gives -1 when no APN manager exists, which setApnProperty treats as not found.
        APNManager apnManager = APNManager.getInstance();
        return apnManager != null ? apnManager.getApnIndex(identity) : -1;
    }

    public static void refreshApn()
    {
        APNManager.getInstance().refresh();
    }

    public static void restartApn()
    {
        APNManager.getInstance().restart();
    }

    public static Object getPropertyOrDefault(Object obj)
    {
        if (obj == null)
            return VersionHelper.getInt(null, "asc");
        else
            return VersionHelper.readValueOf(obj);
    }

    /**
     * http and https URLs are opened for viewing. For tel: and sms:, everything from the first 'p'
     * on is dropped, so "tel:123p45" dials "tel:123". tel: uses ACTION_CALL and sms: uses
     * ACTION_SENDTO. Anything else is handed to the system file opener.
     */
    public static void openUrlOrDial(String name) {
        if ((name.startsWith("http://")) || (name.startsWith("https://")))
        {
            Uri uri = Uri.parse(name);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            context.startActivity(intent);
        } else if ((name.startsWith("tel:")) || (name.startsWith("sms:"))) {
            // index 0 cannot match because the string starts with "tel:" or "sms:", so any 'p'
            // found lies after the scheme.
            int pIndex = name.indexOf('p');
            if (pIndex > 0) {
                name = name.substring(0, pIndex);
            }
            Uri uri = Uri.parse(name);
            // ACTION_CALL dials at once and needs the CALL_PHONE permission; ACTION_SENDTO opens a
            // message composer.
            Intent intent = new Intent(name.startsWith("sms:") ? "android.intent.action.SENDTO" : "android.intent.action.CALL", uri);
            context.startActivity(intent);
        } else {
            PlatformInfo.openFileBySystem(name);
        }
    }

    public static String getAppProperty(String key)
    {
        return CertificateReader.getCertProperty(key);
    }

    /**
     * The item is added only when the service already has a playlist, but the changed flag is set
     * either way.
     */
    public static void addMusicItem(Object url) {
        if (com.calvolia.adapter.ui.MusicService.getInstance().playlist != null) {
            com.calvolia.adapter.ui.MusicService.getInstance().playlist.addElement(url);
        }
        musicListChanged = true;
    }

    public static boolean isApnConnected()
    {
        if (APNManager.getInstance() == null)
            return false;
        return APNManager.getInstance().isConnected();
    }

    public static void refreshUi()
    {
        LayoutManager.getInstance().sendRefresh();
    }

    /**
     * Stores the callback and opens a picker for any openable image with request code 1; the
     * chosen file reaches the callback through handleActivityResult. Returns false only when
     * starting the picker throws.
     */
    public static boolean pickImage(Object imageCallback)
    {
        //Gallery
        boolean result = false;
        try {
            PlatformUtil.pendingImageCallback = imageCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            MscMain.getActivity().startActivityForResult(intent, 1);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public static void noop(String arg0) {}

    /**
     * what 1 is the only message sent without an obj payload.
     */
    public static void sendRefreshMessage()
    {
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    public static void importCertificate(String url)
    {
        SslCertManager.importCertificate(url);
    }

    /**
     * Builds the target path as ScreenConfig.tempPath + app id + "/photograhpy/" + current
     * milliseconds + PlatformInfo.dot + PlatformInfo.photoType, for example
     * ".../demo/photograhpy/12345" plus the extension. The path is stored before the camera starts
     * so handleActivityResult can return it. Needs AppManager.currentApp; a null one throws and
     * gives false.
     */
    public static boolean captureImage(Object imageCallback)
    {
        boolean result = false;
        try {
            PlatformUtil.pendingCaptureCallback = imageCallback;
            String dir = ScreenConfig.tempPath + AppManager.currentApp.appId
                    + "/photograhpy/";
            FileUtil.prepareFile(dir);
            PlatformUtil.capturedImagePath = dir + System.currentTimeMillis()
                    + PlatformInfo.dot + PlatformInfo.photoType;
            Uri uri = Uri.parse("file://" + PlatformUtil.capturedImagePath);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // "output" is the extra name the camera app reads for the file Uri to write the
            // full-size photo to.
            intent.putExtra("output", uri);
            MscMain.getActivity().startActivityForResult(intent, 2);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * An empty or null string gives the current time. A ten-character value in "yyyy/MM/dd" form
     * gets " 00:00:00" appended so it fits the full pattern. A string that does not parse is
     * logged and gives null.
     */
    public static Date parseDate(String dateString)
    {
        Date date = null;
        if ((dateString == null) || (dateString.equals(""))) {
            date = new Date();
            return date;
        }
        if (dateString.length() == 10) {
            dateString = dateString + " 00:00:00";
        }
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            date = df.parse(dateString);
        } catch (Exception ex) {
            MscLogger.logException(ex);
        }

        return date;
    }

    /**
     * Reconnects only while APNManager.connected is false, passing currentApn as the argument.
     */
    public static void reconnectApn()
    {
        APNManager apn = APNManager.getInstance();
        if (apn != null)
            try
            {
                if ((APNManager.connected ? 0 : 1) != 0)
                    apn.reconnect(SettingsStore.currentApn);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Exceptions from close are printed and not rethrown.
     */
    public static void closeApnSession()
    {
        APNManager apn = APNManager.getInstance();
        if (apn != null)
            try
            {
                apn.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Once the table empties it is dropped, so callHandler will again auto-register the next
     * BackProcessor it is given.
     */
    public static void removeHandler(String handlerID)
    {
        if (handlers != null)
        {
            handlers.remove(handlerID);
            if (handlers.size() == 0)
                handlers = null;
        }
    }

    /**
     * Returns -1 for a null or blank name, a package that is not installed (compared without
     * case), or no context; 1 means the uninstall screen was started, not that the package was
     * removed.
     */
    public static int uninstallPackage(String installAppPackageName)
    {
        if (installAppPackageName == null)
            return -1;
        if ((installAppPackageName.trim().equals("")))
            return -1;
        if (!isPackageInstalled(installAppPackageName))
        {
            return -1;
        }
        Uri packageURI = Uri.parse("package:" + installAppPackageName);
        Intent intentUninstall = new Intent("android.intent.action.DELETE", packageURI);
        if (context != null) {
            context.startActivity(intentUninstall);
            return 1;
        }

        return -1;
    }

    public static void stopApnSession()
    {
        APNManager apn = APNManager.getInstance();
        if (apn != null)
            try
            {
                apn.stop();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    public static void clearCaches()
    {
        OsGpsManager.resetInterval();
        BaiduGpsManager.reset();
    }

    public static void playVideo(String url)
    {
        Intent intent = new Intent(MscMain.getActivity(), VideoViewActivity.class);
        intent.putExtra("url", url);
        MscMain.getActivity().startActivity(intent);
    }

    /**
     * Drops both cached objects so getNetworkType fetches them fresh on its next call.
     */
    public static void clearConnections()
    {
        if (connectivityManager != null)
            connectivityManager = null;
        if (networkInfo != null)
            networkInfo = null;
    }

    public static void playVideoUrl(String url)
    {
        PlatformUtil.playVideo(url);
    }

    public static void clearAssetCache()
    {
        CertificateReader.reset();
    }

    /**
     * The pattern allows zero digits, so "" is true; "123" is true, while "-1" and "1.5" are
     * false. A null string throws NullPointerException.
     */
    public static boolean isNumeric(String str)
    {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Returns null, after printing the trace, when the class is not found.
     */
    public static Class classForName(String name) {
        Class clazz = null;
        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    public static Object getVersionLevelValue() {
        return VersionHelper.create();
    }

    public static void initVersionLevel() {
        VersionCompat.init();
    }

    public static void setVersionLevelValue(String setValues)
    {
        // Null or empty strings are not passed on.
        if ((setValues != null) && (setValues.length() != 0)) {
            VersionCompat.setValue(setValues);
        }
    }

    /**
     * Uses request code 1, the same as pickImage, so its result goes through the image-pick branch
     * of handleActivityResult.
     */
    public static void openCameraIntent()
    {
        Intent intent = new Intent("android.intent.action.VIEW", VersionCompat.settingsUri);
        MscMain.getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Same as getPreferenceString, but reads through the static context.
     */
    public static String getPreferenceValue(String name) {
        preferences = context.getSharedPreferences("msc3", 0);
        return preferences.getString(name, "");
    }

    public static void runGc()
    {
        System.gc();
    }

    /**
     * Backslashes become slashes, then one leading and one trailing separator are dropped. A path
     * ending in a separator counts as an existing folder as soon as list returns, even with no
     * entries; any other path must open as an asset. An empty path is false.
     */
    public static boolean isExistInAssets(String path) {
        InputStream is = null;
        boolean bool = false;
        String inFileName = path;
        if (path.indexOf("\\") > -1) {
            inFileName = path.replace('\\', '/');
        }
        try {
            if (!StringUtil.isEmpty(inFileName)) {
                // Both ends are read before stripping, so "/a/" loses both separators and is
                // checked as folder "a".
                char start = inFileName.charAt(0);
                char end = inFileName.charAt(inFileName.length() - 1);
                if ((start == '/') || (start == '\\')) {
                    inFileName = inFileName.substring(1);
                }
                if ((end == '/') || (end == '\\')) {
                    inFileName = inFileName.substring(0, inFileName.length() - 1);
                    context.getAssets().list(inFileName);
                    bool = true;
                } else {
                    is = context.getAssets().open(inFileName, AssetManager.ACCESS_STREAMING);
                    if (is != null) {
                        bool = true;
                    } else {
                        bool = false;
                    }
                }
            }
            return bool;
        } catch (IOException ex) {
            MscLogger.logDebug("PlatformUtil isExistInAssetsDir:" + inFileName + " can not found!!!");
        } finally {
            IoUtil.closeQuietly(is);
        }
        return false;

    }

    /**
     * Caches the connectivity manager and stores the active network info. Wi-Fi gives 10, any
     * other connected type gives 20, and no connection or any exception gives 0.
     */
    public static int getNetworkType() {
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            networkInfo = connectivityManager.getActiveNetworkInfo();// 获取网络数据
            if ((connectivityManager != null) && (networkInfo != null)
                    && (networkInfo.isConnected())
                    && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    return wifiNetworkType;
                }
                return mobileNetworkType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noNetworkType;
    }

    public static void openWebView(String url) {
        Intent intent = new Intent(MscMain.getActivity(), HttpWebView.class);
        intent.putExtra("url", url);
        MscMain.getActivity().startActivity(intent);
    }

    /**
     * Without a current app or an options menu, the current popup is hidden; otherwise the options
     * menu is closed, but only while it is open.
     */
    public static void dismissPopupOrMenu() {
        if ((AppManager.currentApp == null) || (!AppManager.currentApp.hasOptionsMenu())) {
            PlatformUtil.hideCurrentPopup();
        } else if ((MscMain.optionsMenu != null) && (MscMain.menuOpen))
            MscMain.optionsMenu.close();
    }

    /**
     * Matching is by suffix and case-sensitive, so "a.PNG" is false; ".xml" counts as well.
     */
    private static boolean isImageFile(String file) {
        if ((!file.endsWith(".png")) && (!file.endsWith(".jpg"))
                && (!file.endsWith(".xml")) && (!file.endsWith(".bmp"))) {
            return false;
        }
        return true;
    }

    public static void hideCurrentPopup()
    {
        PopupManager.hideCurrent();
    }

    /**
     * Scans every installed application and compares names without case; false when there is no
     * context.
     */
    private static boolean isPackageInstalled(String pckgName) {
        if (pckgName == null)
            return false;
        if ((pckgName.trim().equals("")))
            return false;

        if (context != null)
        {
            List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0); // 获取所有应用的包名
            Iterator<ApplicationInfo> iterator = packages.iterator();
            while (iterator.hasNext()) {
                ApplicationInfo packageInfo = iterator.next();
                String appPackage = packageInfo.packageName;
                if ((appPackage != null)
                        && (pckgName.toLowerCase().equals(appPackage.toLowerCase())))
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static void requestRepaint() {
        GraphicsHelper.postRepaint();
    }

    /**
     * Returns "width*height" strings such as "640*480" for the shared camera's picture sizes on
     * SDK 5 and above. Null when the SDK is older, the camera cannot be opened, or fewer than two
     * sizes are reported. The camera is released afterwards unless PhotoActivity is finishing or
     * saving.
     */
    public static Object getCameraSizes() {
        String[] supportedSizes = null;
        if (PlatformInfo.androidSdkVersion >= 5) {
            Camera openedCamera = PlatformUtil.openCamera();
            if (openedCamera == null)
                return null;
            Camera.Parameters params = openedCamera.getParameters();
            List sizes = VersionCompat.getSupportedPictureSizes(params);
            int sizeSize = sizes != null ? sizes.size() : 0;
            if ((sizes == null) || (sizeSize <= 1)) {
                supportedSizes = null;
            } else {
                supportedSizes = new String[sizeSize];
            }
            // The null check in the loop condition skips filling when the list was rejected above.
            for (int i = 0; supportedSizes != null && i < sizeSize; i++) {
                supportedSizes[i] = (((Camera.Size) sizes.get(i)).width + "*" + ((Camera.Size) sizes.get(i)).height);
            }
            if (!PhotoActivity.isFinishing && !PhotoActivity.isSaving) {
                PlatformUtil.releaseCamera();
            }
        } else {
            supportedSizes = null;
        }
        return supportedSizes;
    }

    /**
     * Same format and rules as getCameraSizes but for video, on SDK 11 and above, calling
     * getSupportedVideoSizes through reflection. This method does not release the shared camera,
     * so openCamera keeps returning the same instance until releaseCamera runs.
     */
    public static Object getVideoSizes() {
        String[] supportedSizes = null;
        if (PlatformInfo.androidSdkVersion >= 11) {
            Camera openedCamera = PlatformUtil.openCamera();
            if (openedCamera == null)
                return null;
            Camera.Parameters params = openedCamera.getParameters();
            List sizes = (List) invokeMethod(params, "getSupportedVideoSizes", null, null);

            int sizeSize = sizes != null ? sizes.size() : 0;
            if ((sizes != null) && (sizeSize > 1)) {
                supportedSizes = new String[sizeSize];
            }
            for (int i = 0; supportedSizes != null && i < sizeSize; i++) {
                supportedSizes[i] = (((Camera.Size) sizes.get(i)).width + "*" + ((Camera.Size) sizes.get(i)).height);
            }
        } else {
            supportedSizes = null;
        }
        return supportedSizes;
    }

    // Flags read or written by other parts under these names.
    public static boolean suppressKeys = false;
    public static boolean forceExit = false;
    public static boolean isDefaultWriteLog = false;
    public static boolean pendingPlatformCall = false;
    public static boolean skipJsCache = false;
    public static boolean versionLevelApplied = false;
    public static boolean editing = false;

    // The names callers use for the members above that do the job.
    public static InputStream openAsset(String name) {
        return openAssetStream(name);
    }

    /**
     * With isWhole true the per-app disk and packaged lookups are skipped and only AssetManager is
     * searched.
     */
    public static InputStream openAssetOptional(String name, boolean isWhole) {
        return openResourceStream(name, isWhole);
    }

    public static String getPreference(String name) {
        return getPreferenceValue(name);
    }

    public static void setPreference(String key, String value) {
        savePreferenceString(key, value);
    }

    public static void copyAsset(String assetPath, String sdcardFile) {
        copyAssetDir(assetPath, sdcardFile);
    }

    public static String getCertificateInfo(String key) {
        return getAppProperty(key);
    }

    public static void installCertificate(String path) {
        importCertificate(path);
    }

    public static Object createInstance(String name, Class[] types, Object[] values) {
        return newInstance(name, types, values);
    }

    public static Object execute(BackProcessor listener, String name, Object param) {
        return launchCapture(listener, name, param);
    }

    public static Object processBackCallback(BackProcessor listener, String name, Object param) {
        return handleCallRequest(listener, name, param);
    }

    /**
     * GPS commands ("initGPS", "start", "longitude" ...) go to the GPS manager; the answer is the
     * command's own value.
     */
    public static Object getIntProperty(BackProcessor listener, String name) {
        return runGpsCommand(listener, name);
    }

    public static Object getPhotoSizes() {
        return getCameraSizes();
    }

    public static boolean isValidDimension(String value) {
        return isNumeric(value);
    }

    public static void stopApn() {
        stopApnSession();
    }

    public static void initAd() {
        applyAppSkin();
    }

    /**
     * A BackProcessor is registered under the id (it removes itself later); anything else asks the
     * certificate reader (getPfxProperty, verify, destroy).
     */
    public static void callRegistered(String messageId, BackProcessor handler) {
        registerHandler(messageId, handler);
    }

    /**
     * Returns whatever the certificate reader gives for the key and value.
     */
    public static Object callRegistered(String key, Object value) {
        return resolveAppProperty(key, value);
    }

    public static void invoke(String messageId, BackProcessor handler) {
        registerHandler(messageId, handler);
    }

    public static Object invoke(String key, Object value) {
        return resolveAppProperty(key, value);
    }

    public static void changeApn(String title) {
        getApnIndex(title);
    }

    /**
     * System.gc only requests a collection; the VM may ignore it.
     */
    public static void onWindowReleased() {
        runGc();
    }

    public static void resetState() {
        dismissPopupOrMenu();
    }

    public static void shutdown() {
        disposeMusic();
    }

    public static void cleanUp() {
        clearConnections();
    }
}
