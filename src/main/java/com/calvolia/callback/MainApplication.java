/*
 * Loads startup configuration and drives the app core through its lifecycle. parseControlXml
 * streams /data/config/control.xml into static fields of ScreenConfig, SettingsStore, MscMain and
 * other classes. parseGlobalXml then reads the auto-run app's font using the MscMain.appId that
 * control.xml set, and readLoadingHref resolves an app's loading page path. For these settings,
 * the value from the XML is saved to the preferences the first time and the stored value wins
 * afterwards. An instance holds the MscCore singleton in a static field, and initialize,
 * dispatchCommand, checkPicView, onStop and onDestroy forward work to it.
 */
package com.calvolia.callback;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.mscapp.MscMain;
import com.calvolia.service.RegexEngine;
import com.calvolia.service.ServiceLocator;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.InputElement;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.WelcomePage;
import xml.impl.stream.XmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainApplication
{
    /**
     * Name of the global.xml element whose href attribute gives the loading page.
     */
    private static final String LOADING = "loading";
    /**
     * Prefix of the preference key, so app "demo" stores its loading page under
     * "LOADINGHREF_demo".
     */
    public static String loadingHref = "LOADINGHREF";
    public static String currentAppDir = null;
    public static boolean ready = false;
    /**
     * Both flags are set from the screen element of control.xml and stay false when its attributes
     * are missing.
     */
    public static boolean screenCapture = false;
    public static boolean fullScreen = false;
    /**
     * Assigned by every constructor call, so all instances share the most recently fetched core.
     */
    static MscCore processor = null;
    /**
     * Set back to 0 by onStop.
     */
    public static int state;
    public static boolean exiting = false;
    public static boolean enabled = true;
    public static String pendingAppId = null;
    public static String pendingUrl = null;

    // Resolves the loading page path from the app's global.xml; a value stored in the preferences wins.
    public static String readLoadingHref(String appId, String appDir,
                                         boolean installed) {
        String loadingXmlPath;
        String appRoot;
        String defaultSplash = null;
        InputStream is = null;
        try {
            if (installed) {
                // Installed apps keep global.xml under ScreenConfig.appsPath + appId + "/". If the
                // file is absent, is stays null and is still handed to the parser.
                appRoot = ScreenConfig.appsPath + appId + "/";
                loadingXmlPath = appRoot + "global.xml";
                Object installedLoadingXml = FileUtil.getFile(loadingXmlPath);
                if (FileUtil.exists(installedLoadingXml)) {
                    is = FileUtil.openInputStream(installedLoadingXml);
                }
            } else {
                // appDir is joined to "global.xml" with no separator, so an appDir of "demo/"
                // gives "apps/demo/global.xml".
                appRoot = "apps/" + appDir;
                loadingXmlPath = appRoot + "global.xml";
                is = PlatformUtil.openResourceStream(loadingXmlPath, true);
                // When the bundled resource is missing and a shared directory is set, both the XML
                // and the later loading page are resolved under "apps/" plus the shared directory.
                if (is == null && !StringUtil.isEmpty(AppManager.sharedDir)) {
                    appRoot = "apps/" + AppManager.sharedDir;
                    loadingXmlPath = appRoot + "global.xml";
                    is = PlatformUtil.openResourceStream(loadingXmlPath, true);
                }
            }
            Object document = XmlUtil.parseDocument(is);
            // The stream is closed right after parsing and set to null, so the later probe can
            // reuse the variable and the finally block does not close this stream a second time.
            IoUtil.closeQuietly(is);
            is = null;
            defaultSplash = XmlUtil.getChildAttribute(document, LOADING, "href");
            // A missing or empty href is returned as it stands, and no preference is read or
            // written.
            if (StringUtil.isEmpty(defaultSplash)) {
                return defaultSplash;
            }
            // On first use the href from global.xml is saved. Later calls use the stored value
            // even if global.xml changes, so a stored "splash2.xml" beats a new "load.xml".
            String prefKey = loadingHref + "_" + appId;
            String storedSplash = PlatformUtil.getPreferenceValue(prefKey);
            if (StringUtil.isEmpty(storedSplash)) {
                PlatformUtil.savePreferenceString(prefKey, defaultSplash);
            } else {
                defaultSplash = storedSplash;
            }
            // The relative path is kept before appRoot is prefixed, because the shared-directory
            // fallback below needs it again.
            WelcomePage.sCurrentPath = defaultSplash;
            defaultSplash = appRoot + defaultSplash;
            // For example, appRoot "apps/demo/" and href "load.xml" give "apps/demo/load.xml",
            // which is returned at once if that path exists.
            if (FileUtil.existsPath(defaultSplash)) {
                return defaultSplash;
            }
            // When the path is not found, it is probed as a resource, then under the shared
            // directory. If neither opens, or the probe throws, the result is null.
            try {
                is = PlatformUtil.openResourceStream(defaultSplash, true);
                if (is == null && !StringUtil.isEmpty(AppManager.sharedDir)) {
                    defaultSplash = "apps/" + AppManager.sharedDir + WelcomePage.sCurrentPath;
                    is = PlatformUtil.openResourceStream(defaultSplash, true);
                }
                if (is == null) {
                    defaultSplash = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                defaultSplash = null;
            }
            // The probe stream left in is gets closed by the finally block, and only the path is
            // returned.
            return defaultSplash;
        } catch (IOException e) {
            MscLogger.log("fail to open global.xml", "E");
            MscLogger.logException(e);
            // An IOException returns whatever defaultSplash held at that moment: null if parsing
            // failed, or the raw href if a later step failed.
            return defaultSplash;
        } finally {
            IoUtil.closeQuietly(is);
        }
    }

    /**
     * Reads control.xml with a pull reader and copies the attributes of recognized tags into
     * static settings, ignoring unknown tags. A missing file skips all parsing, and any exception
     * is logged, so settings applied before the failure keep their new values.
     */
    public static void parseControlXml() {
        MscLogger.logAtLevel("MainApplication",
                "begin to parse /data/config/control.xml...", "I");
        InputStream inputStream = null;
        try {
            inputStream = PlatformUtil.openResourceStream(
                    "/data/config/control.xml", true);
            if (inputStream != null) {
                InputStreamReader reader = new InputStreamReader(
                        inputStream, "UTF-8");
                XmlReader xmlReader = new XmlReader();
                xmlReader.setInput(reader);
                // The loop stops at event type 1 and acts only on type 2 events, where getName
                // gives the current tag, so each recognized tag is handled once when the reader
                // reaches it.
                for (int eventType = xmlReader.getEventType(); eventType != 1; eventType = xmlReader.next()) {
                    switch (eventType) {
                        case 2:
                            String tagName = xmlReader.getName();
                            if ("msc".equals(tagName)) {
                                // If the attributes are missing, version falls back to "3.1" and
                                // the platform to an empty string.
                                ScreenConfig.versionString = xmlReader
                                        .getAttributeValue("version", "3.1");
                                ScreenConfig.carrierName = xmlReader.getAttributeValue(
                                        "platform", "");
                            } else if ("screen".equals(tagName)) {
                                MainApplication.screenCapture = PlatformUtil.parseBoolean(
                                        xmlReader.getAttribute("capture"),
                                        false);
                                MainApplication.fullScreen = PlatformUtil.parseBoolean(
                                        xmlReader.getAttribute("fullscreen"),
                                        false);
                            } else if ("string".equals(tagName)) {
                                String name = xmlReader.getAttribute("name");
                                // The reader is advanced here to reach the element's text. The
                                // value is used only when that next event is type 4, so an element
                                // with no direct text is skipped.
                                if (xmlReader.next() == 4) {
                                    if ("smsPort".equals(name)) {
                                        // The smsPort text is stored without trimming.
                                        MscMain.defaultTimeout = xmlReader.getText();
                                    } else if ("AutoRunApplication".equals(name)) {
                                        // The trimmed id is copied into bootParam and
                                        // MessageManager and saved under "AutoRunApplication".
                                        // parseGlobalXml builds its path from this appId.
                                        MscMain.appId = xmlReader.getText().trim();
                                        MscMain.bootParam = MscMain.appId;
                                        MessageManager.mscAutoRunId = MscMain.bootParam;
                                        PlatformUtil.savePreferenceString("AutoRunApplication", MscMain.bootParam);
                                    } else if ("enhancecheck".equalsIgnoreCase(name)) {
                                        // The name is matched ignoring case, and debugMode becomes
                                        // true only for the text "true" in any case.
                                        MscMain.debugMode = (xmlReader.getText()
                                                .equalsIgnoreCase("true"));
                                    }
                                }
                            } else if ("softkey".equals(tagName)) {
                                // Only a primary value of exactly "right" makes primaryLeft false,
                                // while a missing or other value makes it true.
                                SettingsStore.primaryLeft = (!"right"
                                        .equals(xmlReader.getAttributeValue("primary",
                                                "left")));
                            } else if ("scrollbar".equals(tagName)) {
                                // Bouncing stays on unless the bounce attribute parses as false.
                                SettingsStore.scrollBounce = PlatformUtil
                                        .parseBoolean(
                                                xmlReader.getAttributeValue(
                                                        "bounce",
                                                        "true"),
                                                true);
                            } else if ("menukey".equals(tagName)) {
                                SettingsStore.menuKeyEnabled = PlatformUtil.parseBoolean(xmlReader.getAttributeValue("enable", "true"), true);
                            } else if ("picviewKeyStep".equals(tagName)) {
                                // A missing step attribute yields "80", which overwrites the
                                // current value.
                                String step = xmlReader.getAttributeValue("step",
                                        "80");
                                // An empty step leaves SettingsStore.picviewKeyStep unchanged.
                                if (step != null && !"".equals(step)) {
                                    SettingsStore.picviewKeyStep = step;
                                }
                            } else if ("messagebox".equals(tagName)) {
                                // no settings are read for messagebox
                            } else if ("root".equals(tagName)) {
                                // Without a path attribute, hardwareModel becomes "MSC3".
                                ScreenConfig.hardwareModel = xmlReader.getAttributeValue(
                                        "path", "MSC3");
                            } else if ("defaultfont".equals(tagName)) {
                                // Size "l" maps to 2, "m" to 1 and "s" to 0 in both fields. A
                                // missing attribute counts as "m", and any other value leaves both
                                // fields unchanged.
                                String size = xmlReader.getAttributeValue("size", "m");
                                if ("l".equals(size)) {
                                    ScreenConfig.scaleMode = 2;
                                    SettingsStore.platformMode = 2;
                                } else if ("m".equals(size)) {
                                    ScreenConfig.scaleMode = 1;
                                    SettingsStore.platformMode = 1;
                                } else if ("s".equals(size)) {
                                    ScreenConfig.scaleMode = 0;
                                    SettingsStore.platformMode = 0;
                                }
                            } else if ("showStyle".equals(tagName)) {
                                // A missing display attribute counts as "true", and any value
                                // other than exactly "true" turns animation off.
                                FrameManager.animationEnabled = "true"
                                        .equals(xmlReader
                                                .getAttributeValue("display", "true"));
                            } else if ("rootdisk".equals(tagName)) {
                                String path = xmlReader.getAttributeValue("path",
                                        "sdcard");
                                // Only a non-empty path other than "sdcard" calls initRootDisk, so
                                // a missing attribute leaves the root disk alone.
                                if (path != null && !"".equals(path) && !"sdcard".equals(path)) {
                                    PlatformInfo.initRootDisk(path);
                                }
                            } else if ("display".equals(tagName)) {
                                String orientation = xmlReader.getAttributeValue("orientation", "normal");
                                // A missing orientation attribute stores "normal".
                                WelcomePage.defaultOrientation = orientation;
                            } else if ("network".equals(tagName)) {
                                // With check off, netReady and receiverRegistered are cleared.
                                // With check on, netReady is set to true.
                                MscMain.netCheckPending = PlatformUtil.parseBoolean(xmlReader.getAttributeValue("check", "false"), false);
                                if (!MscMain.netCheckPending) {
                                    MscMain.netReady = false;
                                    MscMain.receiverRegistered = false;
                                } else {
                                    MscMain.netReady = true;
                                }
                            } else if ("service".equals(tagName)) {
                                // The service starts only when the start attribute parses as true.
                                MessageService.service = PlatformUtil.parseBoolean(xmlReader.getAttributeValue("start", "false"), false);
                            } else if ("button".equals(tagName)) {
                                // A missing or empty padding yields -1, which leaves the default
                                // spacing untouched, so -1 itself can never be applied.
                                int padding = StringUtil.parseInt(xmlReader.getAttributeValue("padding", ""), -1);
                                if (padding != -1) {
                                    InputElement.setDefaultSpacing(padding);
                                }
                            } else if ("openlog".equals(tagName)) {
                                // Logging is turned on only for open="true" exactly, and any other
                                // value or no attribute turns it off.
                                PlatformUtil.isDefaultWriteLog = "true".equals(xmlReader.getAttributeValue("open", ""));
                            }
                            break;
                        case 3:
                            break;
                    }
                }
                // Runs only when the file opened and the loop finished without throwing.
                PlatformUtil.handleRootPath();
            }
        } catch (Exception e) {
            MscLogger.log("open data/config/control.xml error",
                    "E");
            MscLogger.logException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    MscLogger.log(
                            "fail to close InputStream when open data/config/control.xml",
                            "E");
                    MscLogger.logException(closeException);
                }
            }
        }
        // These summary lines are logged even when the file was missing or parsing failed, and
        // they show the values currently held.
        MscLogger.logAtLevel("MainApplication",
                "version             = " + ScreenConfig.versionString,
                "I");
        MscLogger.logAtLevel("MainApplication",
                "root                = " + ScreenConfig.hardwareModel,
                "I");
        MscLogger.logAtLevel("MainApplication",
                "rootdisk            = " + PlatformInfo.rootDisk, "I");
        MscLogger
                .logAtLevel("MainApplication",
                        "AutoRunApplication  = " + MscMain.appId,
                        "I");
        MscLogger.logAtLevel("MainApplication",
                "success to parse /data/config/control.xml",
                "I");
    }

    // Reads the font family of the auto-run app; a value stored in the preferences wins.
    public static void parseGlobalXml() {
        MscLogger.logAtLevel(
                "MainApplication",
                "begin to parse /data/config/" + "control"
                        + ".xml...", "I");
        InputStream inputStream = null;
        try {
            // A null MscMain.appId makes the path "/apps/null/global.xml", so control.xml
            // should be parsed first.
            inputStream = PlatformUtil.openResourceStream("/apps/"
                    + MscMain.appId + "/" + "global" + ".xml", true);
            if (inputStream != null) {
                InputStreamReader reader = new InputStreamReader(
                        inputStream, "UTF-8");
                XmlReader xmlReader = new XmlReader();
                xmlReader.setInput(reader);
                for (int eventType = xmlReader.getEventType(); eventType != 1; eventType = xmlReader.next()) {
                    switch (eventType) {
                        case 2:
                            // Only the msc element is inspected, and all other tags are passed
                            // over.
                            if ("msc".equals(xmlReader.getName())) {
                                String fontFamily = xmlReader.getAttributeValue("font_family", "");
                                // An empty font_family leaves ScreenConfig.extraInfo unchanged and
                                // skips the preference entirely.
                                if (!StringUtil.isEmpty(fontFamily)) {
                                    // For app "demo" the key is "FONT_demo". The first font seen
                                    // is saved, and the stored font is used on every later run.
                                    String prefKey = "FONT_" + MscMain.appId;
                                    String storedFont = PlatformUtil
                                            .getPreferenceValue(prefKey);
                                    if (StringUtil.isEmpty(storedFont)) {
                                        PlatformUtil.savePreferenceString(
                                                prefKey, fontFamily);
                                    } else {
                                        fontFamily = storedFont;
                                    }
                                    ScreenConfig.extraInfo = fontFamily;
                                }
                            }
                            break;
                        case 3:
                            break;
                    }
                }
                // Root path handling runs here too, but only when global.xml opened and was read
                // without an exception.
                PlatformUtil.handleRootPath();
            }
        } catch (Exception e) {
            MscLogger.log("open data/config/" + "global" + ".xml error",
                    "E");
            MscLogger.logException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    MscLogger.log("fail to close InputStream when open global.xml",
                            "E");
                    MscLogger.logException(closeException);
                }
            }
        }
        // Logged whether or not global.xml was found, so the font shown may be one set earlier or
        // null.
        MscLogger.logAtLevel("MainApplication",
                "MSC_FONT  = " + ScreenConfig.extraInfo,
                "I");
        MscLogger.logAtLevel("MainApplication",
                "AutoRunApplication  = " + MscMain.appId,
                "I");
        MscLogger.logAtLevel("MainApplication",
                "success to parse " + "/apk/" + "global" + ".xml",
                "I");
    }

    /**
     * Public factory, because the constructor has package access.
     */
    public static MainApplication create() {
        return new MainApplication();
    }

    /**
     * Each construction refreshes the shared static processor from MscCore.getInstance().
     */
    MainApplication()
    {
        processor = MscCore.getInstance();
    }

    /**
     * Acts only after the picture viewer was left by the user: it sets the current frame's mode to
     * 0 and sends command 1 once. The restart flag is cleared before the command is sent, so a
     * repeated call does not send it again.
     */
    public void checkPicView()
    {
        if (PicViewActivity.exitingByUser)
        {
            BasePage page = FrameManager.getCurrentFrame();
            if (page != null)
                page.setMode((byte)0);
            if (PicViewActivity.restartRequested)
            {
                PicViewActivity.restartRequested = false;
                processor.processCmd(null, (byte)1, null);
            }
        }
    }

    /**
     * Latest command parameter, seeded from args[0] by initialize and replaced whenever
     * dispatchCommand gets a non-null param.
     */
    public String lastParam;

    /**
     * A key equal to the current app's appId sends param to the running app as command
     * 76. Any other key starts that app first. Nothing happens without a current app.
     */
    public void dispatchCommand(CharSequence appKey, CharSequence param)
    {
        String str;
        if ((appKey == null) || (AppManager.currentApp == null))
            return;
        str = appKey.toString();
        if (str.equals(AppManager.currentApp.appId))
        {
            if (processor != null)
            {
                // A null param for the running app re-sends the previous lastParam, which may
                // itself be null.
                if (param != null)
                    this.lastParam = param.toString();
                processor.processCmd(null, (byte)76, this.lastParam);
            }
            return;
        }
        // For another app, command 76 follows only if startApp returns true and a param was given.
        // Otherwise the old lastParam is not sent.
        boolean bool = AppManager.startApp(str, null, true);
        if ((bool) && (param != null) && (processor != null))
        {
            this.lastParam = param.toString();
            processor.processCmd(null, (byte)76, this.lastParam);
        }
    }

    /**
     * Order matters: lastParam is set, the core is prepared, the SMS handler is created and handed
     * the core, and only then is the app started.
     */
    public void initialize(String appId, String[] args)
    {
        if ((args != null) && (args.length > 0))
            this.lastParam = args[0];
        processor.prepare();
        MscLogger.logAtLevel("MainApplication", "begin to initialize PluginManager...", "I");
        String handlerClass = "com.calvolia.adapter.sms.DHSMSHandle";
        // The handler is created from its class name and cast to RegexEngine, so that class must
        // be loadable and of that type, or this step throws before the app starts.
        RegexEngine smsHandle = (RegexEngine)ServiceLocator.createInstance(handlerClass);
        smsHandle.release(processor);
        MscLogger.logAtLevel("MainApplication", "--------- initialize " + appId + " app ----------", "I");
        String debugMessage = "setAppid:" + appId;
        MscLogger.logDebug(debugMessage);
        // The full args array goes to the core, not just the first element kept in lastParam.
        processor.startApp(appId, args);
    }

    public void onStart()
    {
    }

    /**
     * Stops the core, then resets the shared state to 0.
     */
    public void onStop()
    {
        processor.stop();
        state = 0;
    }

    /**
     * The activity is going away: the running apps are released.
     */
    public void onDestroy()
    {
        processor.onIdle();
    }
}
