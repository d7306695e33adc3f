package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.PackageReceiver;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.mail.MailObject;
import com.calvolia.adapter.mail.MailHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.UiManager;

import java.util.List;
import java.util.Vector;

public class SystemApi extends e {
    /** 本地方法定义 */
    public static final e nativeMethods;
    /** 唯一例 */
    private static SystemApi instance;

    /** 相机回调函数，由 onSysPhotographEnd 读取 */
    private c_2 callback;
    /** 安装包处理的回调函数 */
    private c_2 handler;
    /** 处理handler的对象 */
    private BackProcessor processor;

    private Object tag = null;

    static {
        nativeMethods = new e(e.OBJECT_PROTOTYPE)
            .addNative("shell", 160001, 4)
            .addNative("getVersion", 160002, 0)         // get msc version.
            .addNative("listApp", 160003, 0)            // list installed apps.
            .addNative("run", 160005, 0)
            .addNative("del", 160006, 1)                // delete file or dir.
            .addNative("getAppProperty", 160004, 2)     // get the property of the app.
            .addNative("getIMSI", 160007, 0)
            .addNative("getCellid", 160011, 0)
            .addNative("getIMEI", 160008, 0)
            .addNative("getLac", 160012, 0)
            .addNative("phonemodel", 160009, -1)
            .addNative("convertJPGtoPNG", 160013, 3)
            .addNative("addShortcutToHome", 160015, 4)  // add shortcut in your phone desktop
            .addNative("getActivityNetwork", 160016, 0)
            .addNative("setDefaultAPN", 160017, 4)
            .addNative("uninstall", 160018, 1)          // uninstall packages
            .addNative("getAPNS", 160020, 0)
            .addNative("setAPNS", 160021, 1)
            .addNative("getCarrierID", 160022, 0)       // get carrier ID
            .addNative("isInstall", 160023, 1)          // check the app is installed or not
            .addNative("getAPNSNotification", 160024, 0)
            .addNative("version", 160025, -1)
            .addNative("sendMail", 160027, 4)           // send mail
            .addNative("compressVideo", 160028, 1)
            .addNative("openSysMail", 160029, 0)        // launch main-client to use mail
            .addNative("openSysMap", 160030, 3)         // launch the system map
            .addNative("captureScreen", 160031, 0)      // catch screen shot
            .addNative("getScreenSize", 160032, 0)      // get phone screen info
            .addNative("listLanguage", 160034, 0)       // list supported languages.
            .addNative("getLanguage", 160035, 0)        // get applied language
            .addNative("setLanguage", 160036, 0)        // set language
            .addNative("getSysLanguage", 160037, 0)     // get system language.
            .addNative("getWiFiMAC", 160039, 0)         // get wifi's mac address.
            .addNative("listThirdAppName", 160041, 0)   // list third-part-app apppackages.
            .addNative("startPBS", 160042, 0)           // start phone_book service.
            .addNative("stopPBS", 160043, 0)            // stop phone_book service.
            .addNative("getMemoryInfo", 160044, 0)      // get memory info.
            .addNative("getCardInfo", 160045, 0)        // get card state and card info.
            .addNative("getWifiRssi", 160046, 0)        // get current wifi rssi.
            .addNative("getBsss", 160047, 0)            // get Bsss.
            .addNative("mobileNetSetting", 160048, 0)   // 手机网络设置
            .addNative("openSysCamera", 160049, 0)
            .addNative("onSysPhotographEnd", 160050, -1);
    }

    /** 注册子对象 */
    private SystemApi() {
        super(nativeMethods);
        nativeMethods.addVar("Device", new FsoObject());
        nativeMethods.addVar("filesystem", new FsoObject());
        nativeMethods.addVar("Messaging", SMSHandler.getInstance());
        nativeMethods.addVar("Telephony", new CallManagerObject());
        nativeMethods.addVar("PositionInfo", new GpsObject());
        nativeMethods.addVar("Multimedia", new e(new e(e.OBJECT_PROTOTYPE).addVar("Camera", new CameraObject())));
        nativeMethods.addVar("Recorder", new Recorder());
        nativeMethods.addVar("Contacts", new ContactObject());
        nativeMethods.addVar("Calendar", new CalendarApi());
        nativeMethods.addVar("PIM", new AddressBookObject());
    }

    /** 返回唯一实例 */
    static public SystemApi getInstance() {
        if (instance == null) instance = new SystemApi();
        return instance;
    }

    private void setCallbacks(BackProcessor processor, c_2 callback, String app, boolean unInstall) {
        this.handler = callback;
        this.processor = processor;
    }

    /** paramValue must hold exactly two entries, the second one a callback function */
    private void openPackage(Object[] paramValue, boolean autoRun) {
        if (paramValue.length == 2 && paramValue[1] instanceof c_2) {
            final c_2 callback = (c_2) paramValue[1];
            ProcessBackCallback processor = new ProcessBackCallback(this);
            if (autoRun && paramValue[0].toString().endsWith(".mscp")) {
                setCallbacks(processor, callback, (String) paramValue[0], autoRun);
                this.processor.processBack(handler);
            } else {
                PackageReceiver.addBackListener(processor, callback, (String) paramValue[0], autoRun);
            }
        }
    }

    public void notifyCallback(Object tag) {
        if (callback != null) {
            f stack = new f();
            // stack layout: this, this, function, argument
            stack.a(0, this.tag);
            stack.a(1, this.tag);
            stack.a(2, callback);
            stack.a(3, tag);
            callback.a(stack, 1, 1);
        }
    }

    @Override
    public void evalNative(int id, f stack, int sp, int argCount) {
        switch (id) {
        case 160001: {
            Object[] paramValue = new Object[argCount];
            for (int i = 0; i < argCount; i++) {
                paramValue[i] = stack.e(sp + 2 + i);
            }
            if (paramValue.length > 0 && paramValue[0] instanceof String) {
                paramValue[0] = ScriptHelper.resolvePath((String) paramValue[0]);
            }
            String ret = (String) ScriptBridge.runtime.processSrc((byte) 36, paramValue, null, this, null);
            openPackage(paramValue, true);
            stack.a(sp, ret);
            break;
        }
        case 160002:
        case 160025:
            stack.a(sp, (String) ScriptBridge.runtime.processSrc((byte) 37, stack.f(sp + 2), null, this, null));
            break;
        case 160003: {
            String[] sources = (String[]) ScriptBridge.runtime.processSrc((byte) 38, null, null, this, null);
            f table = new f();
            for (int k = 0; k < sources.length; k++) {
                table.a(k, sources[k]);
            }
            stack.a(sp, table);
            break;
        }
        case 160004: {
            String appId = stack.f(sp + 2);
            String type = stack.f(sp + 3);
            String[] paramValue2 = new String[argCount];
            for (int k = 0; k < argCount; k++) {
                paramValue2[k] = stack.f(sp + 2 + k);
            }
            stack.a(sp, (String) ScriptBridge.runtime.processSrc((byte) 39, new String[] { appId, type }, null, this, null));
            break;
        }
        case 160005: {
            String[] v = new String[argCount];
            for (int i = 0; i < argCount; i++) {
                v[i] = stack.f(sp + 2 + i);
            }
            ScriptBridge.runtime.processCmd(null, (byte) 57, v);
            break;
        }
        case 160006:
            String path = stack.f(sp + 2);
            stack.a(sp, ScriptBridge.runtime.processCmd(null, (byte) 49, path));
            break;
        case 160007:
            String obj = ScreenConfig.getImsi();

            stack.a(sp, obj == null ? null : obj.equals("") ? null : obj);
            break;
        case 160008:
            String imei = ScreenConfig.getImei();
            stack.a(sp, imei == null ? null : imei.equals("") ? null : imei);
            break;
        case 160009:
            String phoneModel = PlatformInfo.getPhoneModel();
            stack.a(sp, phoneModel);
            break;
        case 160010:
        case 160026:
            break;
        case 160011:
            String cellId = ScreenConfig.getCellId();
            stack.a(sp, cellId == null ? null : cellId.equals("") ? null : cellId);
            break;
        case 160012:
            String lac = ScreenConfig.getLac();
            stack.a(sp, lac == null ? null : lac.equals("") ? null : lac);
            break;
        case 160013: {
            String path2 = stack.f(sp + 2);
            int widht = Integer.parseInt(stack.f(sp + 3));
            int height = Integer.parseInt(stack.f(sp + 4));
            stack.a(sp, UiManager.createThumbnail(path2, widht, height));
            break;
        }
        case 160015: {
            String sourcePath = stack.f(sp + 2);
            String localPath = stack.f(sp + 3);
            String title = stack.f(sp + 4);
            String shortTitle = stack.f(sp + 5);
            ScriptBridge.runtime.processCmd(null, (byte) 74, new String[] { sourcePath, localPath, title, shortTitle });
            break;
        }
        case 160016: {
            String activityNetwork = (String) ScriptBridge.runtime.processSrc((byte) 59, null, null, this, null);
            stack.a(sp, activityNetwork);
            break;
        }
        case 160017: {
            String kvMap = stack.f(sp + 2);
            String version = stack.f(sp + 3);
            String tbms = stack.f(sp + 4);
            String iccId = stack.f(sp + 5);
            int isDefaultApn = ScriptBridge.runtime.processCmd(null, (byte) 78, new String[] { kvMap, version, tbms, iccId });
            stack.a(sp, isDefaultApn);
            break;
        }
        case 160018: {
            int ret;
            String path2 = stack.f(sp + 2);
            ret = ScriptBridge.runtime.processCmd(null, (byte) 79, path2);
            if (argCount == 2) {
                Object[] paramValue = new Object[argCount];
                for (int i = 0; i < argCount; i++) {
                    paramValue[i] = stack.e(sp + 2 + i);
                }
                openPackage(paramValue, false);
            }
            stack.a(sp, ret);
            break;
        }
        case 160020:
            int transId = -1;
            stack.a(sp, transId);
            break;
        case 160021:
            stack.a(sp, false);
            break;
        case 160022:
            String carrier = PlatformInfo.getNetworkCarrier();
            if (carrier == null) {
                stack.a(sp, "null");
            } else {
                stack.a(sp, carrier);
            }
            break;
        case 160023:
            String testUri = stack.f(sp + 2);
            Object result = ScriptBridge.runtime.processSrc((byte) 86, testUri, null, this, null);
            stack.a(sp, "true".equals(result));
            break;
        case 160024:
            stack.a(sp, "");
            break;
        case 160027: {
            Object receiver = stack.e(sp + 2);
            String subject = stack.f(sp + 3);
            if (receiver instanceof MailObject) {
                MailHelper.sendMailObject((MailObject) receiver, subject);
            } else {
                String mailbody = stack.f(sp + 3);
                String href = stack.f(sp + 4);
                String contentType = stack.f(sp + 5);
                MailHelper.sendSimpleMail(stack.f(sp + 2), mailbody, href, contentType);
            }
            break;
        }
        case 160028:
            stack.a(sp, null);
            break;
        case 160029: {
            String cmd = stack.f(sp + 2);
            if (StringUtil.equals("main", cmd))
                MailHelper.openMailApp();
            else
                MailHelper.sendSimpleMail((String) null, (String) null, (String) null, (String) null);
            break;
        }
        case 160030:
            Object address = stack.e(sp + 2);
            String note = stack.f(sp + 3);
            stack.a(sp, PlatformUtil.openMapLocation(address, note));
            break;
        case 160031:
            stack.a(sp, PlatformUtil.captureScreenshot());
            break;
        case 160032:
            stack.a(sp, ScreenConfig.getScreenSizeText());
            break;
        case 160034:
            List languages = Strings.listLanguages();
            f table2 = new f();
            for (int k = 0; k < languages.size(); k++) {
                table2.a(table2.a(), languages.get(k));
            }
            stack.a(sp, table2);
            break;
        case 160035:
            String currentLang = SettingsStore.savedLanguage;
            stack.a(sp, currentLang);
            break;
        case 160036: {
            Boolean command;
            String language = stack.f(sp + 2);
            boolean result2a = false;
            if (language == null || language.equals("") || Strings.languageTable.containsKey(language) == false) {
                result2a = false;
                stack.a(sp, result2a);
                break;
            }
            SettingsStore.selectedLanguage = language;
            SettingsStore.selectedDirection = SettingsStore.savedDirection;
            command = stack.a(sp + 3);
            if (StringUtil.isNull(command) || !command) {
                if (SettingsStore.saveSourceSettings(false)) {
                    result2a = true;
                    stack.a(sp, result2a);
                    break;
                } else {
                    result2a = false;
                    stack.a(sp, result2a);
                    break;
                }
            } else {
                if (SettingsStore.saveSourceSettings(true)) {
                    Strings.applyLanguage(SettingsStore.savedLanguage);
                    result2a = true;
                    stack.a(sp, result2a);
                    break;
                } else {
                    result2a = false;
                    stack.a(sp, result2a);
                    break;
                }
            }
        }
        case 160037:
            String sysLang = PlatformInfo.getSysLanguage();
            stack.a(sp, sysLang);
            break;
        case 160039:
            stack.a(sp, ScreenConfig.getWifiMac());
            break;
        case 160041: {
            Vector appNames = PlatformUtil.listEnabledPackages();
            f table2a = new f();
            for (int k = 0; k < appNames.size(); k++) {
                table2a.a(k, appNames.elementAt(k));
            }
            stack.a(sp, table2a);
            break;
        }
        case 160042:
            PlatformUtil.startPbsService(PlatformUtil.context, false);
            break;
        case 160043:
            PlatformUtil.stopPhoneStateService();
            break;
        case 160044: {
            String[] memoryInfo = PlatformInfo.getMemoryInfo();
            f table2a = new f();
            for (int k = 0; k < memoryInfo.length; k++) {
                table2a.a(k, memoryInfo[k]);
            }
            stack.a(sp, table2a);
            break;
        }
        case 160045: {
            String[] cardInfo = PlatformInfo.getSDcardInfo();
            f table2a = new f();
            for (int k = 0; k < cardInfo.length; k++) {
                table2a.a(k, cardInfo[k]);
            }
            stack.a(sp, table2a);
            break;
        }
        case 160046:
            stack.a(sp, PlatformInfo.getCurrentRssi());
            break;
        case 160047: {
            PlatformInfo.getBsss();
            stack.a(sp, PlatformInfo.getSignalDbm());
            break;
        }
        case 160048:
            PlatformUtil.openPhoneSettings();
            break;
        case 160049:
            stack.a(sp, PlatformUtil.captureImage(this));
            break;
        case 160051:
            tag = ScriptBridge.runtime.processSrc((byte) 42, null, null, this, null);
            callback = (c_2) stack.e(sp);
            break;
        case 160050: {
            stack.a(sp, callback);
            break;
        }
        default:
            super.evalNative(id, stack, sp, argCount);
        }
    }

    @Override
    public String toString() {
        return "[object MSC]";
    }
}
