/*
 * Keeps one shared manager that reads and edits the device's APN tables through the telephony
 * content provider, chooses the preferred APN, and on some platforms binds sockets to the network
 * interface of an APN group. initialize fills cached parallel arrays (ids, names, apns, proxies,
 * ports) from carrier rows whose numeric matches networkOperator; title lookups then search those
 * arrays and write the chosen id into the preferred-APN table. On SDK 14 and later, creation is
 * posted to runnables; otherwise it inserts rows directly, in a shape that depends on osType.
 * Static flags decide whether the system APN id is recorded at start and restored by close or
 * stop, and connectApnGroup waits on a semaphore that releaseSemaphore feeds when a network
 * feature start is pending.
 */
package com.calvolia.adapter.versionlevel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.Preference;
import android.provider.Settings;
import android.text.TextUtils;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.HttpHelper;
import com.calvolia.display.Strings;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;

import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class APNManager extends Preference implements Preference.OnPreferenceChangeListener {

    /**
     * The single row behind this URI is the preferred APN; setSelectedApn updates it by writing
     * the id into apnIdColumn.
     */
    public static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * initialize swaps this in, together with the apn2_id column, when the model is XT800 and the
     * default data network is gsm.
     */
    public static final Uri PREFER_APN2_URI = Uri.parse("content://telephony/carriers/preferapn2");//for xt800
    public static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");

    /**
     * Operator digits, mcc followed by mnc. loadApnsByNumeric parses them as an integer for its
     * filter, and the create methods split them into a three-digit mcc and the remaining mnc once
     * the string is longer than 4 characters. initialize sets it to "46002" on the emulator model.
     */
    public static String networkOperator = null;
    /**
     * Id of the carrier row that setDefaultApnByTitle last chose; -1 means none.
     * connectSelectedApn passes it on.
     */
    public static int selectedApnId = -1;
    /**
     * -123 is also what getApnIdByTitle returns when no title matches. recoverApnIfNeeded compares
     * this value with sysApnId.
     */
    public static int apnIdForApp = -123;
    public static String apnApn = "";//选中的apn
    public static String apnName = "" ;//选中的apn名字
    public static String lastApnTitle = "";
    public static String emptyOperatorKey = "";

    public static String defaultMmsc = "";
    public static String defaultProxy = "";

    public static boolean apnRecordEnabled = false;                                //是否启用记录用户APN设置的功能
    public static boolean apnRecoverEnabled = false;                                //是否启用自动恢复用户APN设置的功能
    public static boolean apnSdkSupported = false;                                //SDK是否支持访问APN设置
    public static boolean apnCreateEnabled = true;                                //是否允许创建APN
    public static boolean apnSwitchEnabled = true;                                //是否允许改变APN当前使用项
    /**
     * recoverSysApnByRecord skips any APN whose name ends with this suffix when it picks a
     * replacement.
     */
    public static String apnSuffix = Strings.defaultApnSuffix;        //用户程序使用的APN的附加后缀
    /**
     * Set by getOrCreateInstance and cleared by dispose, so getInstance returns null before
     * creation and after disposal.
     */
    public static APNManager instance = null;
    /**
     * Set around ApnConnectThread: connecting while it runs, connected when the app's APN was
     * selected. The four strings keep startApnConnection's first four arguments.
     */
    public static boolean connecting = false;
    public static boolean connected = false;
    public static String apnCode;
    public static String apnPassword;
    public static String apnUrl;
    public static String apnProxy;
    /**
     * Read from the app's <defaultapn> element (quitconfirm, infconfirm) and its apn attribute.
     */
    public static boolean quitConfirm = true;
    public static boolean switchConfirm = true;
    public static boolean useDefaultApn = false;

    /**
     * Written by saveSysApnIntoRecord only when the preferred-APN query returns exactly one row.
     * Otherwise it keeps its previous value, initially 0.
     */
    public static int            sysApnId=0;                                    //系统APN记录的id

    /**
     * apnIdColumn and apnUri together pick the preferred-APN table. setSelectedApn,
     * getSelectedApnKey, loadSystemDefaultApn and saveSysApnIntoRecord all go through this pair.
     */
    public String apnIdColumn = "apn_id";
    public Uri apnUri = PREFER_APN_URI;
    /**
     * Parallel arrays: index i in each one describes the same carrier row. loadApnsByNumeric
     * replaces all seven together. loadSystemDefaultApn replaces only ids, names, proxies and
     * ports with one-element arrays and leaves the other three as they were.
     */
    public int[] apnIds = null;
    public String[] apnNames = null;
    public String[] apnApns = null;
    public String[] apnTypes = null;
    public String[] apnProxies = null;
    public int[] apnPorts = null;
    public int[] apnCurrents = null;
    /**
     * Set by connectApnGroup: "" means the default internet route and clears the socket binding;
     * null means no interface was found. It is not reset at the start of a connect, so a failed
     * call can leave an earlier value.
     */
    public String netInterface;
    /**
     * null host and port 0 mean no proxy. Values come from the selected carrier row, or are forced
     * by the group names "wap" and "internet".
     */
    public String proxyHost = null;
    public int proxyPort = 0;
    /**
     * Raised by setDefaultApnByTitle just before it switches the preferred APN while recording is
     * on, wifi is not connected and a mobile network type is present. Lowered when the switch
     * throws SecurityException.
     */
    public boolean apnChanging;

    /**
     * Guards initialize so its work runs once; dispose and restart clear it.
     */
    public boolean initialized = false;

    private WifiManager wifiManager = null;
    private WifiManager.WifiLock wifiLock = null;
    private String wifiLockTag = "LocationManagerService";

    /**
     * Table of APN groups with name, type, mcc and mnc columns, read by findGroupType,
     * getApnGroupTypes and loadApnGroupList.
     */
    Uri apGroupUri = Uri.parse("content://telephony/apgroups");
    /**
     * Created only on OMS. connectApnGroup returns false at once while it is null.
     */
    ApnHandler apnHandler = null;
    Context context;
    public ConnectivityManager connectivityManager;
    public String[] apnGroupNames = null;

    /**
     * Starts with zero permits, so waitForSemaphore blocks until releaseSemaphore adds one. Each
     * release lets exactly one wait succeed.
     */
    private Semaphore apnSemaphore = new Semaphore(0);

    /**
     * The group that connectWithTimeout joins. setDefaultApnByTitle changes it on the OMS path,
     * and the default is "internet".
     */
    private String apnGroupName = "internet";

    /**
     * Name of the carrier row selected for the default title, "cmnet" until then; logged when
     * connectSelectedApn fails.
     */
    public String defaultApnName = "cmnet";

    /**
     * Private so that instances come only from getOrCreateInstance. Any Throwable while building
     * the handler is swallowed and leaves apnHandler null. connectivityManager is assigned again
     * in initialize, so non-OMS devices get it there.
     */
    private APNManager(Context context) {
        super(context);
        this.context = context;
        if (PlatformInfo.isOMS()) {
            try {
                apnHandler = new ApnHandler(this, Looper.getMainLooper(), context);
                connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
     * Does not create anything; callers such as connectSelectedApn and getApnGroupNames need
     * getOrCreateInstance or obtain to have run first.
     */
    public static APNManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. Later calls return that
     * instance and ignore the context passed in.
     */
    public static synchronized APNManager getOrCreateInstance(Context context) {
        if (instance == null)
            instance = new APNManager(context);
        return instance;
    }

    /**
     * Calls a method named getApType on the NetworkInfo through PlatformUtil reflection. The
     * result is null whenever the call does not yield a String, and connectApnGroup compares it
     * with a group type.
     */
    private String getApType(NetworkInfo info) {
        String type = null;
        Object oType = PlatformUtil.invokeMethod(info, "getApType", (Class[])null, (Object[])null);
        if (oType instanceof String)
            type = (String)oType;
        return type;
    }

    /**
     * Invokes a static setInterface(String) on the given class by reflection. connectApnGroup
     * passes Socket.class, with either an interface name or null to clear the binding.
     */
    private static void setSocketInterface(Class clazz,String pValue) {
        if (pValue == null) {
            PlatformUtil.invokeStaticMethod(clazz, "setInterface", new Class[] { String.class }, new String[] { pValue });
        } else {
            PlatformUtil.invokeStaticMethod(clazz, "setInterface", new Class[] { String.class }, new String[] { pValue });
        }
    }

    /**
     * Writes carrier rows only when mnc is "00", "02" or "07", and then writes one row for each of
     * those three variants, whichever one was passed in. Example: mcc "460", mnc "02", apn "cmwap"
     * gives rows with numeric 46000, 46002 and 46007. Any other mnc inserts nothing, but the cache
     * is still reloaded at the end.
     */
    private void insertApnRecords(String pTitle, String pUser, String pPwd,
                                  String pProxyIp, String pProxyPort, ApnPreset preset,
                                  String pName, String pApn, String mcc, String mnc) {
        String[] mncArray = new String[3];
        mncArray[0] = "00";
        mncArray[1] = "02";
        mncArray[2] = "07";
        if (mnc != null && (mnc.equals("00") || mnc.equals("02") || mnc.equals("07"))) {
            // one record for each of the mnc variants
            for(int i=0; i<mncArray.length; i++)
            {
                // Overwrites the mnc parameter with the variant for this pass; the value the
                // caller passed only decided whether the loop runs at all.
                if(i == 0)
                {
                    mnc = mncArray[0];
                }
                else if(i == 1)
                {
                    mnc = mncArray[1];
                }
                else if (i == 2)
                {
                    mnc = mncArray[2];
                }


                String apnType = "internet";
                if (((pProxyIp != null) && (pProxyIp.equals("10.0.0.172")) && (pProxyPort != null) && (pProxyPort.equals("80"))) || "cmwap".equalsIgnoreCase(pApn))
                {
                    apnType = "wap";
                }

                // pTitle is used as the group name. The group row is created if it is missing, and
                // its type is stored in the carrier row's type column.
                String numeric = getOrCreateApnGroupType(pTitle, mcc, mnc, apnType);
                // Checked for each (apn, mcc, mnc) triple, so repeated calls skip variants that
                // already exist instead of duplicating them.
                if (!apnExists(pApn, mcc, mnc))
                {
                    ContentValues values = new ContentValues();
                    values.put("apn", pApn);
                    // When a preset exists, its fields override the caller's arguments.
                    // normalizeValue turns null or "Not Set" into "".
                    values.put("proxy", normalizeValue(preset == null ? pProxyIp : preset.proxy));
                    values.put("port", normalizeValue(preset == null ? pProxyPort : preset.port));
                    // mmsproxy and mmsport are not passed through normalizeValue, so without a
                    // preset the text "Not Set" is stored as it is.
                    values.put("mmsproxy", preset == null ? "Not Set" : preset.mmsProxy);
                    values.put("mmsport", preset == null ? "Not Set" : preset.mmsPort);
                    values.put("mmsc", normalizeValue(preset == null ? "Not Set" : preset.mmsc));
                    values.put("user", normalizeValue(preset == null ? pUser : preset.user));
                    values.put("server", normalizeValue("Not Set"));
                    values.put("type", numeric);
                    values.put("current", "1");
                    values.put("sort", "1");
                    values.put("password", normalizeValue(preset == null ? pPwd : preset.password));
                    // A null or empty pName falls back to "cmwap" for wap-style settings and to
                    // "cmnet" otherwise.
                    if (((pProxyIp != null) && (pProxyIp.equals("10.0.0.172")) && (pProxyPort != null) && (pProxyPort.equals("80"))) || "cmwap".equalsIgnoreCase(pApn))
                        values.put("name", pName != null && !pName.equals("") ? pName : "cmwap");
                    else {
                        values.put("name", pName != null && !pName.equals("") ? pName : "cmnet");
                    }

                    values.put("mcc", mcc);

                    values.put("mnc", mnc);

                    // numeric is the plain concatenation, for example "460" + "07" gives "46007",
                    // which is the form loadApnsByNumeric filters on.
                    values.put("numeric", mcc + mnc);
                    values.put("visible", Integer.valueOf(1));

                    values.put("preloaded", Integer.valueOf(0));
                    // An insert failure is only printed; the loop goes on with the remaining mnc
                    // variants.
                    try {
                        context.getContentResolver().insert(CARRIERS_URI, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        loadApnsByNumeric();
    }

    /**
     * Joins the group named in apnGroupName with the given wait in milliseconds. The id argument
     * does not affect which group is used.
     */
    private boolean connectWithTimeout(int apnId, long tryWait) {
        MscLogger.logDebug("connect" + " apngroupName:" + apnGroupName);
        return connectApnGroup(apnGroupName, tryWait);
    }

    /**
     * Returns -1 on SDK 14 and later without doing anything. Only the non-OMS path with a named
     * title returns anything else: the row count from setSelectedApn when it switches, or 0 when
     * the title is already selected or the switch throws SecurityException. The default-title
     * paths only refresh selectedApnId, proxy and defaultApnName from the current preferred row,
     * then fall through to -1.
     */
    public int setDefaultApnByTitle(String pApnTitle) {

        if (PlatformInfo.androidSdkVersion >= 14) {
            return -1;
        } else {
            MscLogger.log("NET", "setDefaultApnByTitle" + "=" + pApnTitle);

            if(PlatformInfo.isOMS()){
                // A null, empty or "default" (any case) title means: keep the phone's current
                // preferred APN and just read its details.
                if ((pApnTitle == null) || (pApnTitle.equalsIgnoreCase("default")) || pApnTitle.equals("")) {
                    try {
                        apnGroupName = "internet";
                        // The preferred row's key becomes an _id filter on the carrier table. With
                        // no preferred row, the filter reads _id=null and matches nothing.
                        String str = getSelectedApnKey();
                        StringBuffer where = new StringBuffer();
                        where.append("_id").append('=').append(str);
                        String where1 = where.toString();
                        Cursor cursor = context.getContentResolver().query(CARRIERS_URI,
                                new String[] { "_id", "name", "apn", "type", "proxy", "port", "current" }, where1, null, null);
                        // The proxy is cleared before the query, so when no row matches, the OMS
                        // path ends with no proxy rather than a stale one.
                        proxyHost = null;
                        proxyPort = 0;
                        if (cursor == null) {
                            return -1;
                        }
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            selectedApnId = cursor.getInt(0);
                            proxyHost = cursor.getString(4);
                            proxyPort = cursor.getInt(5);
                            defaultApnName = cursor.getString(1);
                        }
                        cursor.close();
                    } catch (Exception e) {
                        MscLogger.logDebug("setDefaultApnByTitle");
                        e.printStackTrace();
                    }
                } else {
                    // The caches are loaded lazily here, because the title may arrive before
                    // initialize has filled them.
                    if (apnNames == null) {
                        loadApnsByNumeric();
                    }
                    if (apnApns == null) {
                        loadApnGroupList();
                    }
                    apnGroupName = pApnTitle;
                    if ("wap".equals(apnGroupName)) {
                        proxyHost = "10.0.0.172";
                        proxyPort = 80;
                    } else if ("internet".equals(apnGroupName)) {
                        proxyHost = null;
                        proxyPort = 0;
                    }
                }
            }else{

                if ((pApnTitle == null) || (pApnTitle.equalsIgnoreCase("default")) || pApnTitle.equals("")) {
                    try {
                        String str = getSelectedApnKey();
                        StringBuffer where = new StringBuffer();
                        where.append("_id").append('=').append(str);
                        String where1 = where.toString();
                        Cursor cursor = context.getContentResolver().query(CARRIERS_URI,
                                new String[] { "_id", "name", "apn", "type", "proxy", "port", "current", "numeric" }, where1, null, null);
                        if (cursor == null) {
                            return -1;
                        }
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            selectedApnId = cursor.getInt(0);
                            proxyHost = cursor.getString(4);
                            proxyPort = cursor.getInt(5);
                            defaultApnName = cursor.getString(1);
                        }
                        cursor.close();
                    } catch (Exception e) {
                        MscLogger.logDebug("setDefaultApnByTitle");
                        e.printStackTrace();
                    }
                } else {
                    if (apnNames == null) {
                        loadApnsByNumeric();
                    }

                    // The current key is read before the search so that a title which is already
                    // selected does not trigger an update.
                    String apnKey = getSelectedApnKey();
                    MscLogger.log("NET", "current apn id" + apnKey);

                    if (apnNames != null) {
                        for (int i = 0; i < apnNames.length; i++) {
                            if ((apnNames[i] != null) && (apnNames[i].equals(pApnTitle))) {
                                proxyHost = apnProxies[i];
                                proxyPort = apnPorts[i];
                                selectedApnId = apnIds[i];
                                apnApn = apnApns[i];
                                apnName = apnNames[i];
                                // Switches only when there is no preferred row or its id differs.
                                // Integer.parseInt throws if the key is not numeric.
                                if ((apnKey == null)||(selectedApnId != Integer.parseInt(apnKey))) {
                                    try {
                                        // apnChanging is raised only if recording is enabled, wifi
                                        // is not connected and a mobile network type is present.
                                        if (apnRecordEnabled) {
                                            if (!isWifiConnected()) {
                                                if (PlatformUtil.getNetworkType() != PlatformUtil.noNetworkType) {
                                                    apnChanging = true;
                                                    MscLogger.log("NET", "APN is changing");
                                                }
                                            }
                                        }
                                        return setSelectedApn(String.valueOf(selectedApnId));
                                    }
                                    catch (SecurityException e) {
                                        e.printStackTrace();
                                        apnChanging = false;
                                        MscLogger.log("NET", "APN change fail");
                                        if (PlatformInfo.androidSdkVersion >= 14){
                                            PlatformUtil.sendMessageZero(new ApnSetRunnable(this, pApnTitle), null);
                                        }
                                    }
                                }
                                return 0;
                            }
                        }
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Tries each type of the named group with startUsingNetworkFeature on network type 0. A result
     * of 0 stops the search; 1 waits 5 s and retries that type once. The last result decides the
     * rest: 0 with "internet" clears the socket binding, 0 with another type binds to the
     * interface of the connected network of that type, and 1 waits for the semaphore. Example:
     * types [wap, internet]; wap gives 1 twice and internet gives 0, so netInterface becomes ""
     * and success is true.
     */
    private boolean connectApnGroup(String apnName,long timeout) {
        boolean isSuccess = false;

        if (apnName == null) {
            isSuccess = false;
        } else
        {
            if (apnHandler == null) {
                isSuccess = false;
            } else
            {
                String type = null;
                int result = 0;
                // getApnGroupTypes returns an empty array rather than null when the group has no
                // rows; the loop then does not run and result stays 0.
                String[] types = getApnGroupTypes(apnName);
                if (types != null) {
                    for (int i = 0; i < types.length; i++) {
                        type = types[i];
                        result = this.connectivityManager.startUsingNetworkFeature(0,type);
                        MscLogger.logDebug("startUsingNetworkFeature1" + " type:=" + type + ";" + "result:=" + result);
                        if (result == 1) {
                            try {
                                // Pauses 5000 ms so the network can come up before the one retry.
                                // A 0 on the retry ends the loop with this type.
                                Thread.sleep(5000L);
                                result = this.connectivityManager.startUsingNetworkFeature(0,type);
                                if (result == 0)
                                    break;
                                MscLogger.log("startUsingNetworkFeature2" + " type:=", type + ";" + "result:=" + result);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                MscLogger.logDebug("startUsingNetworkFeature" + " exception:" + e.getMessage());
                            }
                        }
                        else if (result == 0)
                            break;
                    }

                }

                switch (result) {
                    case 0:
                        if (TextUtils.equals("internet", type)) {
                            netInterface = "";
                            proxyHost = null;
                            proxyPort = 0;
                            break;
                        }
                        // Takes the interface of the first connected network whose reflected ap
                        // type equals the group type that answered 0.
                        NetworkInfo[] networkInfos = this.connectivityManager.getAllNetworkInfo();
                        int size = networkInfos.length;
                        for (int i = 0; i < size; i++) {
                            NetworkInfo networkInfo = networkInfos[i];
                            String apType = getApType(networkInfo);
                            if ((TextUtils.equals(type, apType)) && (networkInfo.isConnected())) {
                                netInterface = getInterfaceName(networkInfo);
                                break;
                            }
                        }
                        break;
                    case 1:
                        // 1 even after the retry means the start is still pending, so this blocks
                        // until releaseSemaphore is called or the slices run out.
                        waitForNotification(timeout);
                        break;
                    default:
                        break;
                }

                // A non-empty name binds sockets to that interface; an empty name clears the
                // binding by passing null.
                if (netInterface != null) {
                    if (netInterface.length() > 0)
                        setSocketInterface(Socket.class, netInterface);
                    else
                        setSocketInterface(Socket.class, null);
                }
                else {
                    MscLogger.logDebug("connect failed, no interface name return");
                }

                MscLogger.logDebug("mNetInterface" + ":" + netInterface);
                if (netInterface != null)
                    isSuccess = true;
                else {
                    isSuccess = false;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Waits in slices: timeout/100 ms when the timeout is over 100, 1 ms when it is 1 to 100, and
     * 300 ms when it is 0 or less. A positive timeout allows up to 99 slices; for example 10000
     * gives 100 ms slices and about 9.9 s in all. With 0 or less, count never grows, so the wait
     * lasts until a permit arrives.
     */
    private void waitForNotification(long timeout) {

        long sleepTime = timeout <= 0L ? 300L : timeout <= 100L ? 1L : timeout / 100L;
        MscLogger.log("waitNotification", String.valueOf(timeout));
        int count = 1;
        while ((count < 100) && (!waitForSemaphore(sleepTime))) {
            if (timeout > 0L)
            {
                count++;
            }
        }
    }

    /**
     * Calls getInterfaceName on the NetworkInfo by reflection; the result is null when the call
     * does not yield a String.
     */
    private String getInterfaceName(NetworkInfo networkInfo) {
        String interfaceName = null;
        Object oInterfaceName = PlatformUtil.invokeMethod(networkInfo, "getInterfaceName", (Class[])null, (Object[])null);
        if (oInterfaceName instanceof String)
            interfaceName = (String)oInterfaceName;
        return interfaceName;
    }

    /**
     * Looks the group up and inserts it only when it is missing, then looks it up again, so the
     * type returned is what the table holds. mcc, mnc and numeric are stored only when osType is
     * 1. The result is null when the second lookup still finds no match.
     */
    private String getOrCreateApnGroupType(String pApnGroupName, String pMcc, String pMnc, String pDefaultType) {
        String type = findGroupType(pApnGroupName, pMcc, pMnc);
        if (type == null) {
            ContentValues values = new ContentValues();
            values.put("name", pApnGroupName);
            if ( PlatformInfo.osType == 1) {
                values.put("mcc", pMcc);
                values.put("mnc", pMnc);
                values.put("numeric", pMcc + pMnc);
            }
            values.put("visible", Integer.valueOf(1));
            values.put("type", pDefaultType);
            try {
                context.getContentResolver().insert(apGroupUri, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

            type = findGroupType(pApnGroupName, pMcc, pMnc);
        }
        return type;
    }

    /**
     * Returns the type of the first visible group with this name. When osType is not 2, the row's
     * mcc and mnc must also equal the arguments; when osType is 2, the name alone decides. A
     * failed query leaves the cursor null, and the result is then null.
     */
    private String findGroupType(String pApnGroupName,String pMcc, String pMnc) {
        String type = null;
        Cursor apnSettingCursor = null;
        if (PlatformInfo.osType != 2) {
            try
            {
                apnSettingCursor = context.getContentResolver().query(apGroupUri,
                                                                      new String[] { "_id", "name", "numeric", "type", "mnc", "mcc", "editable", "visible" },
                                                                      "visible=1 and name=?",
                                                                      new String[] { pApnGroupName },
                                                                      null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try
            {
                while (apnSettingCursor != null && apnSettingCursor.moveToNext())
                {
                    int id = apnSettingCursor.getInt(apnSettingCursor.getColumnIndex("_id"));
                    String name = apnSettingCursor.getString(apnSettingCursor.getColumnIndex("name"));
                    String pType = apnSettingCursor.getString(apnSettingCursor.getColumnIndex("type"));
                    String editable = apnSettingCursor.getString(apnSettingCursor.getColumnIndex("editable"));

                    String numeric = apnSettingCursor.getString(apnSettingCursor.getColumnIndex("numeric"));
                    String mnc = apnSettingCursor.getString(apnSettingCursor.getColumnIndex("mnc"));
                    String mcc = apnSettingCursor.getString(apnSettingCursor.getColumnIndex("mcc"));
                    MscLogger.logDebug( "getTypeByApnGroupName"+" id:"+id+";name:" +name+";type:"+ pType+";numeric:"+numeric+";mnc:"+mnc+";mcc:"+mcc+";editable:"+editable);
                    // The null checks skip rows that lack name, mnc or mcc instead of throwing on
                    // them.
                    if (name != null && name.equals(pApnGroupName) && mnc != null && mnc.equals(pMnc) && mcc != null && mcc.equals(pMcc)) {
                            type = pType;
                            return type;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The finally block closes the cursor on the early return from inside the loop as
                // well.
                if (apnSettingCursor != null)
                    apnSettingCursor.close();
            }
            return type;
        } else {
            try
            {
                apnSettingCursor = context.getContentResolver().query(apGroupUri, new String[] { "_id", "name", "type", "visible" }, "visible=1 and name=?", new String[] { pApnGroupName },
                                                                      null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            try
            {
                while (apnSettingCursor != null && apnSettingCursor.moveToNext())
                {
                    int id = apnSettingCursor.getInt(apnSettingCursor.getColumnIndex("_id"));
                    String name = apnSettingCursor.getString(apnSettingCursor.getColumnIndex("name"));
                    String pType = apnSettingCursor.getString(apnSettingCursor.getColumnIndex("type"));
                    MscLogger.logDebug( "getTypeByApnGroupName"+" id:"+id+";name:" +name+";type:"+ pType);
                    if (name != null && name.equals(pApnGroupName)) {
                        type = pType;
                        return type;
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (apnSettingCursor != null)
                    apnSettingCursor.close();
            }
        }
        return type;

    }

    /**
     * True when a carrier row has this apn, mcc and mnc. Any exception gives false, including the
     * one raised when the provider returns a null cursor.
     */
    private boolean apnExists(String pApn, String pMcc, String pMnc) {
        Cursor apnCursor = null;
        try {
            boolean exist = false;
            apnCursor = context.getContentResolver().query(CARRIERS_URI,
                    new String[] { "_id", "name", "apn", "type", "proxy", "port", "current", "visible" }, "apn=? and mcc=? and mnc=?",
                    new String[] { pApn, pMcc, pMnc }, null);
            if (apnCursor.getCount() > 0) {
                exist = true;
            }
            return exist;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            if (apnCursor != null)
                apnCursor.close();
        }
    }

    /**
     * Used when osType is neither 1 nor 2. A title already in the cache counts as success and
     * nothing is inserted. Otherwise one row is inserted, the cache is reloaded, and the result is
     * true only if the title now appears among the cached names. Insert exceptions propagate to
     * createApn, which catches them.
     */
    private boolean createApnRecord(String pTitle, String pApnName, String pUser, String pPwd,String pProxyIp, String pProxyPort) {
        if (apnNames != null) {
            for (int i = 0; i < apnNames.length; i++) {
                if ((apnNames[i] != null) && (apnNames[i].equals(pTitle))) {
                    MscLogger.logDebug( "APNManager.createApn_Android faild because of apn is existed;pTitle="+pTitle );
                    return true;
                }
            }
        }

        ApnPreset preset = getPresetApn(pApnName);
        String name = normalizeValue(pTitle);
        String apn = preset == null ? pApnName : preset.apn;
        String mcc;
        String mnc ;
        if (preset == null)
        {
            // More than 4 characters covers 5- and 6-digit operator codes: "46001" splits into mcc
            // "460" and mnc "01". Shorter or null codes fall back to "460"/"02", or to the
            // preset's numeric.
            if ((networkOperator != null) && (networkOperator.length() > 4)) {
                mcc = networkOperator.substring(0, 3);
                mnc = networkOperator.substring(3);
            } else {
                mcc = "460";
                mnc = "02";
            }
        }
        else
        {
            if ((networkOperator != null) && (networkOperator.length() > 4)) {
                mcc = networkOperator.substring(0, 3);
                mnc = networkOperator.substring(3);
            } else {
                mcc = preset.numeric.substring(0, 3);
                mnc = preset.numeric.substring(3);
            }
        }
        ContentValues values = new ContentValues();
        // A null or empty title, which normalizeValue turns into "", makes the apn string serve as
        // the row name.
        values.put("name", name.length() < 1 ? apn : name);

        // On model SCH-i909 the apn string goes into the ppp_digit column instead of apn.
        if (PlatformInfo.androidModel.equals("SCH-i909"))
            values.put("ppp_digit", apn);
        else {
            values.put("apn", apn);
        }

        values.put("proxy", normalizeValue(preset == null ? pProxyIp : preset.proxy));
        values.put("port", normalizeValue(preset == null ? pProxyPort : preset.port));
        values.put("mmsproxy", preset == null ? normalizeValue("Not Set") : preset.mmsProxy);
        values.put("mmsport", preset == null ? normalizeValue("Not Set") : preset.mmsPort);
        values.put("mmsc", normalizeValue(preset == null ? normalizeValue("Not Set") : preset.mmsc));
        values.put("user", normalizeValue(preset == null ? pUser : preset.user));
        values.put("password", normalizeValue(preset == null ? pPwd : preset.password));
        values.put("type", normalizeValue(preset == null ? "default" : preset.type));
        values.put("mcc", mcc);
        values.put("mnc", mnc);
        values.put("numeric", mcc + mnc);
        // The new row is flagged as current.
        values.put("current", Integer.valueOf(1));
        Uri uri = context.getContentResolver().insert(CARRIERS_URI, values);
        if (uri != null) {
            MscLogger.logDebug("APNManager.createApn_Android successful;numeric=" + mcc + mnc);
            loadApnsByNumeric();
            if (apnNames != null) {
                for(int i = 0; i < apnNames.length; i++)
                {
                    if ((apnNames[i] != null) && (apnNames[i].equals(pTitle)))
                        return true;
                }
            }
        }
        return false;

    }

    /**
     * Used when osType is 1 or 2. Here a preset's numeric takes priority over networkOperator,
     * unlike createApnRecord, and the fallback mnc is "00". It always returns false, so its caller
     * cannot tell from the result whether any row was inserted.
     */
    private boolean createApnLegacy(String pTitle, String pApnName, String pUser,
                                    String pPwd,String pProxyIp, String pProxyPort) {

        ApnPreset preset = getPresetApn(pApnName);
        String name = normalizeValue(pTitle);
        String mcc;
        String mnc;
        String apn = preset == null ? pApnName : preset.apn;
        if (preset == null)
        {
            if ((networkOperator != null) && (networkOperator.length() > 4))
            {
                mcc = networkOperator.substring(0, 3);
                mnc = networkOperator.substring(3);
            }
            else {
                mcc = "460";
                mnc = "00";
            }
        } else {
            mcc = preset.numeric.substring(0, 3);
            mnc = preset.numeric.substring(3);
        }
        this.insertApnRecords(pTitle, pUser, pPwd, pProxyIp, pProxyPort, preset, name, apn, mcc,mnc);
        return false;
    }

    private ApnPreset getPresetApn(String pApnName) {

        ApnPreset defaultApn = null;
        if (pApnName != null) {
            pApnName = pApnName.toLowerCase();
            defaultApn = new ApnPreset();
            if("cmwap".equals(pApnName))
            {
                defaultApn.apn="cmwap";
                defaultApn.proxy="10.0.0.172";
                defaultApn.port="80";
                defaultApn.mmsProxy="10.0.0.172";
                defaultApn.mmsPort="80";
                defaultApn.mmsc="http://mmsc.monternet.com";
                defaultApn.type="default,mms";
                defaultApn.numeric="46002";

            }
            else if("cmnet".equals(pApnName))
            {
                defaultApn.apn="cmnet";
                defaultApn.type="default";
                defaultApn.numeric="46002";
            }
            else if("uninet".equals(pApnName))
            {
                defaultApn.apn="uninet";
                defaultApn.type="default";
                defaultApn.numeric="46001";
            }
            else if("3gnet".equals(pApnName))
            {
                defaultApn.apn="3gnet";
                defaultApn.type="default";
                defaultApn.numeric="46001";
            }
            else if("3gwap".equals(pApnName))
            {
                defaultApn.apn="3gwap";
                defaultApn.proxy="10.0.0.172";
                defaultApn.port="80";
                defaultApn.mmsProxy="10.0.0.172";
                defaultApn.mmsPort="80";
                defaultApn.mmsc="http://mmsc.myuni.com.cn";
                defaultApn.type="default,mms";
                defaultApn.numeric="46001";
            }
            else if("uniwap".equals(pApnName))
            {
                defaultApn.apn="uniwap";
                defaultApn.proxy="10.0.0.172";
                defaultApn.port="80";
                defaultApn.mmsProxy="10.0.0.172";
                defaultApn.mmsPort="80";
                defaultApn.mmsc="http://mmsc.myuni.com.cn";
                defaultApn.type="default,mms";
                defaultApn.numeric="46001";
            }
            else if("ctwap".equals(pApnName))
            {
                defaultApn.apn="#777";
                defaultApn.user="ctwap@mycdma.cn";
                defaultApn.password="vnet.mobi";
                defaultApn.proxy="10.0.0.200";
                defaultApn.port="80";
                defaultApn.mmsProxy="10.0.0.200";
                defaultApn.mmsPort="80";
                defaultApn.mmsc="http://mmsc.vnet.mobi";
                defaultApn.type="default,mms";
                defaultApn.numeric="46003";
            }
            else if("ctnet".equals(pApnName))
            {
                defaultApn.apn="#777";
                defaultApn.user="ctnet@mycdma.cn";
                defaultApn.password="vnet.mobi";
                defaultApn.type="default,dun";
                defaultApn.numeric="46003";
            }
            else if("\u638c\u4e2d\u5bbd\u5e26".equals(pApnName))
            {
                defaultApn.apn="#777";
                defaultApn.user="ctnet@mycdma.cn";
                defaultApn.password="vnet.mobi";
                defaultApn.type="default,dun";
                defaultApn.numeric="46003";
            }
            else
            {
            defaultApn=null;
            }
            return defaultApn;
        } else {
            return defaultApn;
        }
    }

    /**
     * Collects the type of every row with this name, visible or not, with duplicates kept, and
     * never returns null. An exception while reading, such as a row with a null name, stops the
     * loop and returns the types gathered so far.
     */
    private String[] getApnGroupTypes(String pApnGroupName) {
        String[] typeArray = null;
        Cursor apnSettingCursor = null;
        try
        {
            apnSettingCursor = context.getContentResolver().query(apGroupUri, new String[] { "_id", "name", "type", "visible" }, "name=?", new String[] { pApnGroupName }, null);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Vector types = new Vector();
        try {
            while (apnSettingCursor != null && apnSettingCursor.moveToNext())
            {
                int id = apnSettingCursor.getInt(apnSettingCursor.getColumnIndex("_id"));
                String name = apnSettingCursor.getString(apnSettingCursor.getColumnIndex("name"));
                String pType = apnSettingCursor.getString(apnSettingCursor.getColumnIndex("type"));

                if (name.equals(pApnGroupName)) {
                    types.addElement(pType);
                }
                MscLogger.logDebug("loadApnGroup" + " id:" + id + ";name:" + name + ";type:" + pType);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally {
            if (apnSettingCursor != null) {
                apnSettingCursor.close();
            }
        }
        typeArray = new String[types.size()];
        types.copyInto(typeArray);
        return typeArray;
    }

    /**
     * Treats null and the placeholder "Not Set" as empty; any other value passes through
     * unchanged.
     */
    private static String normalizeValue(String value) {
        return (value == null) || (value.equals("Not Set")) ? "" : value;
    }

    /**
     * Writes the key into apnIdColumn of the preferred-APN table. Returns the row count from
     * update, or -1 if it threw; setDefaultApnByTitle returns this value to its caller.
     */
    private int setSelectedApn(String pApnKey) {
        int result = -1;
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(apnIdColumn, pApnKey);
            result = resolver.update(apnUri, values, null, null);

            MscLogger.log("NET", "setSelectApnKey " + pApnKey + "--" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only osType 1 and 2 try a group connection, with a 10000 ms wait that works out to 100 ms
     * slices. Other platforms report success without doing anything. It relies on the singleton
     * already existing.
     */
    public static boolean connectSelectedApn() {
        boolean isSuccess = true;
        if ((PlatformInfo.osType == 1) || (PlatformInfo.osType == 2)) {
            isSuccess = getInstance().connectWithTimeout(selectedApnId, 10000L);
            if (!isSuccess) {
                MscLogger.log("MSC LOG", "Set network interface failed for: " + getInstance().defaultApnName);
            }
        }

        return isSuccess;

    }

    /**
     * Posts an ApnCreateRunnable only when the SDK is 14 or later and both apnSdkSupported and
     * apnCreateEnabled are set; returns whether it posted.
     */
    public static boolean tryCreateApnAsync() {
        boolean isAsync = false;
        if ((PlatformInfo.androidSdkVersion >= 14) && (apnSdkSupported) && (apnCreateEnabled)) {
            PlatformUtil.sendMessageZero(new ApnCreateRunnable(),null);
            isAsync = true;
        }

        return isAsync;
    }

    /**
     * Restores the static flags and ids to their initial values; it does not touch the singleton,
     * sysApnId or the selected apn strings.
     */
    public static void reset() {
        apnIdForApp = -123;
        selectedApnId = -1;
        apnRecoverEnabled = false;
        apnRecordEnabled = false;
        apnSdkSupported = false;
        apnCreateEnabled = true;
        apnSwitchEnabled = true;
        lastApnTitle = "";
    }

    /**
     * Each call adds one permit. A permit released while nobody waits stays in place and lets the
     * next wait succeed at once.
     */
    final void releaseSemaphore() {
        apnSemaphore.release();
    }

    /**
     * A positive wait uses a timed tryAcquire; 0 or less blocks until a permit comes. An interrupt
     * gives false, and the interrupt status cleared by InterruptedException is not set again.
     */
    public boolean waitForSemaphore(long pTryWait) {
        boolean isSuccess = false;
        try {
            if (pTryWait > 0L) {
                isSuccess = apnSemaphore.tryAcquire(pTryWait, TimeUnit.MILLISECONDS);
            } else {
                apnSemaphore.acquire();
                isSuccess = true;
            }

        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            isSuccess=false;
        }

        return isSuccess;
    }

    /**
     * Depends on initialize having created the lock. It is reference counted, so two acquires need
     * two releases before the lock is freed.
     */
    private void acquireWifiLock() {
        wifiLock.acquire();
    }

    /**
     * Releases a single count and only while the lock is held, so it also does nothing before
     * initialize.
     */
    private void releaseWifiLock() {
        if ((wifiLock != null) && (wifiLock.isHeld()))
            wifiLock.release();
    }

    /**
     * Reads the first row of the preferred-APN table into one-element cache arrays. A table with
     * no rows makes the reads throw, which is logged and gives false. initialize calls it for the
     * emulator model.
     */
    private boolean loadSystemDefaultApn() {
        boolean isSuccess = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(apnUri, new String[] { "_id", "proxy", "port", "name", "numeric" }, null, null, null);

            cursor.moveToFirst();
            apnProxies = new String[1];
            apnPorts = new int[1];
            apnIds = new int[1];
            apnNames = new String[1];

            apnIds[0] = cursor.getInt(0);
            apnProxies[0] = cursor.getString(1);
            apnPorts[0] = cursor.getInt(2);
            apnNames[0] = cursor.getString(3);
            cursor.close();
            isSuccess = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MscLogger.logThrowable("getSystemDefaultApnKey()", e);
            isSuccess = false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return isSuccess;
    }

    /**
     * On SDK 14 and later it hands the four values to an ApnCreateAsyncRunnable posted through
     * PlatformUtil and returns true; on older SDKs it does nothing and returns false.
     */
    public boolean createApnAsync(String pTitle, String pProxyIp, String pProxyPort, String pMmsIp) {
        boolean isAsync = false;
        if (PlatformInfo.androidSdkVersion >= 14) {
            PlatformUtil.sendMessageZero(new ApnCreateAsyncRunnable(this, pTitle, pProxyIp, pProxyPort, pMmsIp),null);
            isAsync = true;
        }

        return isAsync;
    }

    /**
     * Chooses a creation path: on SDK 14 and later the work is posted and false is returned at
     * once; osType 1 or 2 uses the legacy inserts; any other platform uses createApnRecord, with
     * exceptions caught. A false result can therefore mean either failure or a hand-off.
     */
    public boolean createApn(String pTitle, String pApnName, String pUser, String pPwd,String pProxyIp, String pProxyPort) {

        MscLogger.logDebug("APNManager.createAPN networkOperator=" + networkOperator);
        boolean isSuccess = true;
        if (createApnAsync(pTitle, pApnName, pUser, pPwd))
            isSuccess = false;
        else if ((PlatformInfo.osType == 2) || (PlatformInfo.osType == 1))
        {
            isSuccess = createApnLegacy(pTitle, pApnName, pUser, pPwd, pProxyIp, pProxyPort);
        } else {
            try {
                MscLogger.logDebug( "APNManager.createAPN pTitle=" + pTitle + ";pApnName=" + pApnName);
                isSuccess = createApnRecord(pTitle, pApnName, pUser, pPwd, pProxyIp, pProxyPort);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                isSuccess = false;
            }

        }

        return isSuccess;
    }

    /**
     * Runs once until initialized is cleared. It creates a reference-counted wifi lock, logs two
     * secure settings, then prepares APN state by device model: the emulator loads the preferred
     * row directly and fixes the operator code; XT800 chooses its preferred table by default data
     * network; every other model records the system APN, loads the carrier cache and, on OMS, also
     * loads the group names.
     */
    public void initialize()
    {
        if (!initialized) {
            wifiManager = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
            try {
                wifiLock = wifiManager.createWifiLock(wifiLockTag);
                wifiLock.setReferenceCounted(true);
            } catch (Exception e) {
                MscLogger.logThrowable("MSC TAG", e);
            }

            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                String savedDataNetwork = Settings.Secure.getString(context.getContentResolver(), "http_proxy");

                MscLogger.log("savedDataNetwork", savedDataNetwork);
            } catch (Exception e33333) {
                e33333.printStackTrace();
            }

            try {
                String savedDataNetwork = Settings.Secure.getString(context.getContentResolver(), "network_preference");

                MscLogger.log("savedDataNetwork0", savedDataNetwork);
            } catch (Exception e33333) {
                e33333.printStackTrace();
            }
            MscLogger.logDebug("PlatformInfo.AndroidModel:" + PlatformInfo.androidModel);

            // The model string "sdk" selects the emulator path.
            if (PlatformInfo.androidModel.equals("sdk")) {

                loadSystemDefaultApn();
                initialized = true;
                // A fixed operator code, so that later lookups and creation on this path have
                // digits to split and filter on.
                networkOperator = "46002";

                // Records the system APN after loadSystemDefaultApn, so sysApnId reflects the same
                // preferred table.
                saveSysApnIntoRecord();

            } else if (PlatformInfo.androidModel.equals("XT800")) {
                //for xt800
                if (PlatformInfo.defaultDataNetwork.equals("gsm")) {
                    MscLogger.logDebug("Now is gsm network!");
                    if (PlatformInfo.androidModel.equals("XT800")) {
                        apnUri = PREFER_APN2_URI;
                        apnIdColumn = "apn2_id";
                        saveSysApnIntoRecord();
                    }
                } else if (PlatformInfo.defaultDataNetwork.equals("cdma")) {
                    MscLogger.logDebug("Now is cdma network!");
                    saveSysApnIntoRecord();
                }

                // Run on XT800 whichever network type was seen, after the table has been chosen.
                loadApnsByNumeric();
            } else {
                saveSysApnIntoRecord();

                loadApnsByNumeric();

                if (PlatformInfo.isOMS()) {
                    loadApnGroupList();
                }
            }
            initialized = true;
        }
    }

    /**
     * With recording enabled, a null title or any title other than "default" or "" puts the
     * recorded system APN back as preferred; the default titles leave the selection alone.
     */
    public void refreshApnSelection(String pApnTitle) {
        try {
            if (apnRecordEnabled) {
                if (pApnTitle == null)
                    setSelectedApn(String.valueOf(sysApnId));
                else if (!(pApnTitle.equalsIgnoreCase("default")) && !(pApnTitle.equals(""))) {
                    setSelectedApn(String.valueOf(sysApnId));
                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the first cached row whose name equals the title exactly. A null title, an
     * empty cache or no match gives -123.
     */
    public int getApnIdByTitle(String pApnTitle) {
        int titleId = -123;
        if (pApnTitle != null) {
            if (apnNames != null) {
                for (int i = 0; i < apnNames.length; i++) {
                    if ((apnNames[i] != null) && (apnNames[i].equals(pApnTitle))) {
                        titleId = apnIds[i];
                        break;
                    }
                }
            }

        }

        return titleId;
    }

    /**
     * Also sets HttpHelper.networkState to 1 when holding and -1 when releasing.
     */
    public void setWifiLockHeld(boolean pOn) {
        if (pOn) {
            HttpHelper.networkState = 1;
            acquireWifiLock();
        } else {
            HttpHelper.networkState = -1;
            releaseWifiLock();
        }
    }

    /**
     * A wifi state of 3 is WifiManager.WIFI_STATE_ENABLED. Beyond that, connected needs a non-zero
     * IP address and a BSSID. Before initialize, wifiManager is null and the answer is false.
     */
    public boolean isWifiConnected() {
        boolean isConnected = false;
        if (wifiManager == null)
            isConnected = false;
        else if (wifiManager.getWifiState() == 3) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            isConnected = (wifiInfo.getIpAddress() != 0) && (wifiInfo.getBSSID() != null);
        }

        return isConnected;
    }

    /**
     * Rebuilds the carrier cache from rows whose numeric equals networkOperator parsed as an
     * integer, for example "numeric=46002". If parsing falls back to -1, the filter reads
     * numeric=-1. Arrays are sized to the cursor count and filled in order; a null cursor keeps
     * the old arrays, and a read error leaves the new ones partly filled.
     */
    protected void loadApnsByNumeric() {
        String where1;
        try {
            int iNetworkOperator = StringUtil.parseIntOrDefault(networkOperator, -1);
            StringBuffer where = new StringBuffer();
            where.append("numeric").append('=').append(iNetworkOperator);
            where1 = where.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            where1 = null;
        }
        try {
            MscLogger.log("where", where1);
            Cursor cursor = context.getContentResolver().query(CARRIERS_URI,
                    new String[] { "_id", "name", "apn", "type", "proxy", "port", "current" }, where1, null, null);
            if (cursor == null)
                return;
            int count = cursor.getCount();
            apnIds = new int[count];
            apnNames = new String[count];
            apnApns = new String[count];
            apnTypes = new String[count];
            apnProxies = new String[count];
            apnPorts = new int[count];
            apnCurrents = new int[count];
            int i = 0;

            try
            {
                while (cursor.moveToNext())
                {
                    apnIds[i] = cursor.getInt(0);
                    apnNames[i] = cursor.getString(1);
                    apnApns[i] = cursor.getString(2);
                    apnTypes[i] = cursor.getString(3);
                    apnProxies[i] = cursor.getString(4);
                    apnPorts[i] = cursor.getInt(5);
                    apnCurrents[i] = cursor.getInt(6);
                    MscLogger.log("apn TEST", apnIds[i] + " ; " + apnNames[i] + "; " + apnApns[i] + "; " + apnProxies[i] + "; " + apnPorts[i]);
                    i++;
                }

            }
            finally
            {
                cursor.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null title keeps the previous id. An unknown title stores -123, which then never equals a
     * recorded sysApnId.
     */
    public void recordApnIdForApp(String pApnTitle) {

            if (pApnTitle != null) {
                apnIdForApp = getApnIdByTitle(pApnTitle);
                MscLogger.log("NET", "recordApnIdForApp" + " id " + apnIdForApp);
            }

    }

    /**
     * On SDK 14 and later, posts an ApnRefreshRunnable; on older SDKs nothing happens.
     */
    public void refreshApnListAsync() {
        if (PlatformInfo.androidSdkVersion >= 14)
            PlatformUtil.sendMessageZero(new ApnRefreshRunnable(this), null);
    }

    /**
     * Platforms other than osType 1 and 2 get the cached carrier names of the singleton; osType 1
     * and 2 re-read the visible group names.
     */
    public String[] getApnGroupNames()
    {
        if ((PlatformInfo.osType != 1) && (PlatformInfo.osType != 2))
            return getInstance().apnNames;
        else
        {
            return loadApnGroupList();
        }
    }
    /**
     * Returns column 0 of the first row of the preferred-APN table, sorted by name. It is null
     * when there is no row or the query fails.
     */
    public String getSelectedApnKey() {
        String apnKey = null;
        try
        {
            Cursor cursor = context.getContentResolver().query(apnUri, null, null, null, "name ASC");
            if (cursor != null) {
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    apnKey = cursor.getString(0);
                    MscLogger.log("NET", "getSelectedApnKey" + " " + apnKey);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apnKey;
    }

    /**
     * -1 when no key is found. A non-numeric key makes parseInt throw NumberFormatException to the
     * caller.
     */
    public int getSelectedApnId() {
        int selectedApnId = -1;
        String apnKey = getSelectedApnKey();
        if (apnKey != null)
            selectedApnId = Integer.parseInt(apnKey);

        return selectedApnId;
    }

    /**
     * Closes the handler, clears initialized, frees one wifi lock count and drops the singleton,
     * so the next getOrCreateInstance builds a fresh manager.
     */
    public void dispose() {

        MscLogger.log("MSC TAG", "apnmanager dispose!!!!!!");
        if (apnHandler != null)
            apnHandler.close();
        initialized = false;
        releaseWifiLock();
        instance = null;
    }

    /**
     * Records the id only when the preferred table has exactly one row; zero or several rows leave
     * sysApnId unchanged.
     */
    public void saveSysApnIntoRecord() {
        try {
            Cursor cursor = context.getContentResolver().query(apnUri, new String[] { "_id", "name" }, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1)
                {
                    while (cursor.moveToNext())
                    {
                        int id = cursor.getInt(0);
                        String title = cursor.getString(1);
                        sysApnId = id;
                        MscLogger.log("NET", "saveSysApnIntoRecord" + " id " + sysApnId + " title " + title);
                    }
                }
                cursor.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            MscLogger.logDebug("saveSysApnIntoRecord" + e);
        }
    }

    /**
     * Needs both recording and recovery enabled. If the preferred APN differs from the recorded
     * system one, the recorded one is put back. Errors, including an unparsable current key, are
     * caught and printed.
     */
    public void recoverSysApnByRecord() {
        try {
            if ((apnRecordEnabled) && (apnRecoverEnabled)) {
                int currentId = getSelectedApnId();
                if (sysApnId != currentId)
                    setSelectedApn(String.valueOf(sysApnId));
                else if (apnApns != null) {
                    for (int i = 0; i < apnApns.length; i++) {
                        // The recorded system APN is already selected, so this picks the first APN
                        // that is neither named currentApn nor ends with apnSuffix.
                        // That moves the phone off the app's own APN.
                        if (!(StringUtil.isSameValue(apnNames[i], SettingsStore.currentApn)) && (!apnNames[i].endsWith(apnSuffix))) {
                            setSelectedApn(String.valueOf(apnIds[i]));
                            MscLogger.log("NET", "recoverSysApnByRecordSpecial" + " id " + apnIds[i] + " title " + apnNames[i]);
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recovers only when the id recorded for the app equals the recorded system id, that is, when
     * the app ran on the system's own APN.
     */
    public void recoverApnIfNeeded() {
        if ((apnRecordEnabled) && (apnRecoverEnabled)) {
            MscLogger.log("NET", "needChangeOtherApn" + " id " + sysApnId + " apnIdForApp " + apnIdForApp);
            if (sysApnId == apnIdForApp)
                recoverSysApnByRecord();
        }
    }

    /**
     * Remembers whether wifi was connected and turns it off only in that case, so restoreWifi
     * knows whether to turn it back on.
     */
    public void disableWifiForApn() {
        wifiWasEnabled = isWifiConnected();

        if (wifiWasEnabled)
            wifiManager.setWifiEnabled(false);
    }

    /**
     * The flag is not cleared here, so a second call turns wifi on again.
     */
    public void restoreWifi() {
        if (wifiWasEnabled) {
            wifiManager.setWifiEnabled(true);
        }
    }

    boolean wifiWasEnabled = false;

    /**
     * A String value is taken as the APN key to make preferred. Returning true lets the preference
     * keep the new value even when the update failed.
     */
    @Override
    public boolean onPreferenceChange(Preference pref, Object obj)
    {
        try
        {
            if ((obj instanceof String)) {
                setSelectedApn((String)obj);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Collects the names of visible groups, each once, in the order first seen. On any failure it
     * returns the previous apnGroupNames, which may be null.
     */
    public String[] loadApnGroupList() {
        Cursor apnSettingCursor = null;
        try {
            apnSettingCursor = context.getContentResolver().query(apGroupUri, new String[] { "_id", "name", "type", "visible" }, "visible=1", null, null);

            Vector searchApnGroup = new Vector();
            while (apnSettingCursor.moveToNext()) {
                int id = apnSettingCursor.getInt(apnSettingCursor.getColumnIndex("_id"));
                String name = apnSettingCursor.getString(apnSettingCursor.getColumnIndex("name"));
                String type = apnSettingCursor.getString(apnSettingCursor.getColumnIndex("type"));
                if (!searchApnGroup.contains(name)) {
                    searchApnGroup.addElement(name);
                }
                MscLogger.logDebug("loadApnGroup" + " id:" + id + ";name:" + name + ";type:" + type);
            }
            apnGroupNames = new String[searchApnGroup.size()];
            searchApnGroup.copyInto(apnGroupNames);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ((apnSettingCursor != null))
                apnSettingCursor.close();
        }

        return apnGroupNames;
    }

    // The names other parts call the manager by.
    public static APNManager obtain(Context context) {
        return getOrCreateInstance(context);
    }

    /**
     * Creation path as chosen by createApn, including the false result on hand-off.
     */
    public boolean addApn(String pTitle, String pApnName, String pUser, String pPwd, String pProxyIp, String pProxyPort) {
        return createApn(pTitle, pApnName, pUser, pPwd, pProxyIp, pProxyPort);
    }

    /**
     * Selects the APN of that title; -1 when it cannot be selected.
     */
    public int getApnIndex(String pApnTitle) {
        return setDefaultApnByTitle(pApnTitle);
    }

    /**
     * Same selection as getApnIndex; no socket binding is done here.
     */
    public int reconnect(String pApnTitle) {
        return setDefaultApnByTitle(pApnTitle);
    }

    /**
     * Group names on osType 1 and 2, cached carrier names elsewhere.
     */
    public String[] getApnList() {
        return getApnGroupNames();
    }

    /**
     * Runs initialize, which does nothing when already initialized.
     */
    public void start() {
        initialize();
    }

    /**
     * Posts a refresh only on SDK 14 and later.
     */
    public void refresh() {
        refreshApnListAsync();
    }

    /**
     * Holds or releases the wifi lock and updates HttpHelper.networkState.
     */
    public void setAutoConnect(boolean pOn) {
        setWifiLockHeld(pOn);
    }

    /**
     * Reports wifi connectivity only, not the APN connection.
     */
    public boolean isConnected() {
        return isWifiConnected();
    }

    /**
     * Restores the recorded system APN when both recording flags are set.
     */
    public void close() {
        recoverSysApnByRecord();
    }

    /**
     * Restores only when the app's recorded APN id equals the system one.
     */
    public void stop() {
        recoverApnIfNeeded();
    }

    /**
     * Clears the guard so initialize runs its full setup again; the existing wifi lock is replaced
     * without being released first.
     */
    public void restart() {
        initialized = false;
        initialize();
    }
}
