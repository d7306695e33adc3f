/*
 * Keeps the registry of installed mini apps and moves the device between them. init fills the
 * shared static lists appList and appIds: first from app folders bundled as assets, then from
 * APPLICATION_ tables in SqliteStore and app folders under ScreenConfig.appsPath. Package installs
 * unpack an .mscp file into a temporary folder with decompressPackage, then rename it over the
 * app's folder in handleInstallResult and show the result through MessageBox queues. startApp and
 * enterApp swap the static currentApp along with the global title, account alias and message ids,
 * and roll them back if the entry page fails to open. readPackage and writePackage read and write
 * an encrypted container whose keys come from buildAppKey. The constructor must run before the
 * static helpers, which reach the single manager through instance; openApp must create appStack
 * before getActiveStack, closeApp or enterApp use it.
 */
package com.calvolia.app;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.callback.BaseManager;
import com.calvolia.callback.MainApplication;
import com.calvolia.callback.ResultHandler;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.download.DownloadCommandManager;
import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.CommandProcessor;
import com.calvolia.mscapp.MscMain;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.PercentCodec;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.service.ServiceLocator;
import com.calvolia.settings.SettingsStore;
import com.calvolia.upload.UploadManager;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Registered with the base manager under the name "appmanager". Static helpers reach appStack,
 * pageStack and mICore through the instance field.
 */
public class AppManager extends BaseManager {
    /**
     * The app that owns the visible pages. startApp and enterApp set it, enterApp puts the
     * previous value back when opening fails, and releaseApps clears it. Many methods here read it
     * without a null check.
     */
    public static MscApplication currentApp;
    static AppManager instance;
    /**
     * Set by enterApp from the app's progress data before the progress frame is created from it.
     */
    public static Object runningPage = null;
    public static BasePage currentPage = null;
    static UiManager uiManager;
    static DownloadCommandManager downloadManager;
    static UploadManager uploadManager;
    /**
     * Created in init. startApp returns true without doing anything while it is still null, and
     * deleteApp checks its page to decide whether files may be removed.
     */
    static AppListPage appSwitcher = null;
    /**
     * Holds MscApplication objects. Each add and remove in this file changes appIds with the same
     * id at the same time, so the two lists describe the same apps.
     */
    static ArrayList appList = null;
    static ArrayList appIds;
    /**
     * Apps opened in this session, with the most recent on top. openApp creates a fresh stack on
     * each call, and releaseApps empties it and sets it to null.
     */
    public Stack appStack = null;
    /**
     * Asked by writePackage, through processSrc, for the output file prefix and the name of the
     * table that records written packages.
     */
    public CommandProcessor srcProcessor = null;
    /**
     * Progress box from showInstallProgress. It is dismissed by openInstalledApp, by
     * finishInstall, or by installMscp on failure, so those paths need it to be set when
     * showResult or showProgress is true.
     */
    MessageBox uiTask = null;
    /**
     * Kept in fields rather than locals so updateApp can close the package that decompressPackage
     * is still reading. decompressPackage sets both fields back to null in its finally block.
     */
    InputStream packageStream = null;
    Object packageFile = null;
    /**
     * Checked by decompressPackage before each entry and by installMscp after unpacking. Clearing
     * it during an install stops extraction at the next entry boundary. installFile and
     * installMscp set it to true before they start.
     */
    public boolean installSuccess = true;
    /**
     * One-shot listener. notifyInstallCallback sends it a single result string and then drops it,
     * so later reports in the same install are ignored.
     */
    private BackProcessor installCallback = null;
    /**
     * lastKey, lastPath and lastSubject cache the last readPackage call. A repeat call with the
     * same path and extension returns the cached subject without reading the file.
     */
    String lastKey = null;
    String lastPath = null;
    String lastSubject = null;
    /**
     * Set by installMscp when the package's id is already in appIds. It selects the
     * replace-existing branch in handleInstallResult.
     */
    boolean isUpdate = false;
    /**
     * Filled by decompressPackage when the package has a launcher entry and a shortcut was
     * requested. shortcutInfo then holds {appId, shortcut name, decoded icon} for applyShortcut.
     */
    boolean hasShortcut = false;
    Object shortcutInfo = null;
    /**
     * Page stack for the app list itself. getCurrentStack and getActiveStack fall back to it when
     * no app supplies a usable page history.
     */
    private Stack pageStack = new Stack<>();
    /**
     * Set by showAppList. It lets getActiveStack return pageStack even when pageStack holds a
     * single page.
     */
    private boolean stackEnabled = false;
    /**
     * Values stored in the platform preference named after an app id. needInstall writes
     * uncopyState, and startApp waits on a copy task when it reads copyingState.
     */
    public static String uncopyState = "UNCOPY";
    public static String copiedState = "COPYED";
    public static String copyingState = "COPYING";
    /**
     * Shared asset folder named by the "share" attribute of the last setup.xml that resolveAppDir
     * parsed. readGlobalData and readAppVersion retry there when an app's own asset is missing.
     */
    public static String sharedDir = null;
    public static String appIdKey = "appid";
    public static String filePathKey = "filepath";
    public static String fileCachePathKey = "filecachepath";
    /**
     * Column names of the MSC_JS_FILECACHE table that init creates. deleteFileCache filters rows
     * on the first two columns.
     */
    public static String[] cacheKeys = null;
    public static List globalList = null;
    static {
        // Order matters: the columns are created in this order, and deleteFileCache names appIdKey
        // and filePathKey directly.
        cacheKeys = new String[] {
            appIdKey, filePathKey, fileCachePathKey
        };
    }

    /**
     * The handler passed to the base class is also kept as srcProcessor, so the same object serves
     * as result handler and as the source for writePackage's names.
     */
    public AppManager(ResultHandler left) {
        super(left, "appmanager", 1);
        // The most recently built manager replaces any earlier one as the target of getInstance,
        // invokeManager and every static helper.
        AppManager.instance = this;
        this.srcProcessor = left;
    }

    /**
     * Unpacks an mscp package into destDir. Each entry is a 2-byte name length, the name,
     * a 2-byte length with a skipped block, a 4-byte data length and the data.
     * Returns 0 on success, -1 on failure, 1 when installation was cancelled and 2 on a stream error.
     */
    private int decompressPackage(Object source, Vector appIdOut, boolean createShortcut, String destDir, boolean dispose) {
        Object certFile = null;
        try {
            // Clears shortcut state first so a launcher found by an earlier install cannot be
            // applied to this package.
            shortcutInfo = null;
            hasShortcut = false;
            // The source may be an already open stream, a path string that is opened here, or a
            // file handle that FileUtil can open. The opened handle is kept in packageFile so the
            // finally block can close it.
            if (source instanceof InputStream) {
                this.packageStream = (InputStream) source;
            } else if (source instanceof String) {
                packageFile = FileUtil.open((String) source);
                this.packageStream = FileUtil.openInputStream(packageFile);
            } else {
                packageFile = source;
                this.packageStream = FileUtil.openInputStream(packageFile);
            }
            byte[] nameLenBytes = new byte[2];
            byte[] launcherIcon = null;
            boolean hasGlobal = false;
            String appId = "";
            String certPath = "";
            boolean hasCertificate = false;
            String launcherName = null;
            // Each loop handles one entry. The loop ends when reading the next 2-byte name length
            // reaches the end of the stream, and any error inside an entry returns -1 from the
            // inner catch.
            while (this.packageStream.read(nameLenBytes) != -1) {
                try {
                    // installSuccess is read before each entry, so clearing it elsewhere stops the
                    // install between entries. The method returns 1 when dispose is true and -1
                    // otherwise; the finally block still deletes the certificate copy and closes
                    // the stream.
                    if (!installSuccess) {
                        return dispose ? 1 : -1;
                    }
                    // Big-endian unsigned 16-bit length: bytes 0x01 0x0A give (1 << 8) | 10 = 266.
                    int nameLength = (nameLenBytes[0] & 0xff) << 8 | (nameLenBytes[1] & 0xff);
                    byte[] nameBytes = new byte[nameLength];
                    this.packageStream.read(nameBytes);
                    String entryName = new String(nameBytes, "utf-8");
                    byte[] extraLenBytes = new byte[2];
                    this.packageStream.read(extraLenBytes);
                    // The second length-prefixed block is read only to move past it. Its contents
                    // are not used.
                    byte[] extra = new byte[(extraLenBytes[0] & 0xff) << 8 | (extraLenBytes[1] & 0xff)];
                    this.packageStream.read(extra);
                    byte[] dataLenBytes = new byte[4];
                    this.packageStream.read(dataLenBytes);
                    // The 4-byte data length is decoded by StringUtil.bytesToInt, and a buffer of
                    // exactly that size receives the entry's data.
                    byte[] data = new byte[StringUtil.bytesToInt(dataLenBytes)];
                    this.packageStream.read(data);
                    // Launcher entries stay in memory and are never written to disk. If several
                    // are present, the last one wins.
                    if (entryName.startsWith("%AppLaucher%")) {
                        launcherIcon = data;
                        launcherName = entryName;
                    } else if (entryName.startsWith("%CERTIFICATE%")) {
                        // A certificate is written only when it ends with .cer and no path segment
                        // is "..". The written copy is installed after the whole package is read
                        // and deleted in the finally block.
                        if (entryName.endsWith(".cer") && isEntryInsideDir(entryName)) {
                            hasCertificate = true;
                            certPath = destDir + entryName;
                            certPath = certPath.replace('\\', '/');
                            installMSCFile(certPath, null, data);
                            certFile = FileUtil.resolvePath(certPath);
                        }
                    } else if (!StringUtil.isEmpty(entryName) && isEntryInsideDir(entryName)) {
                        installMSCFile(destDir + entryName, null, data);
                    }
                    // Only the first global.xml is read back from disk to learn the app id. If
                    // parsing fails, the error is printed and appId stays empty, while later
                    // entries still unpack.
                    if (!hasGlobal && entryName.equals("global.xml")) {
                        hasGlobal = true;
                        Object globalFile = null;
                        InputStream globalStream = null;
                        try {
                            globalFile = FileUtil.open(destDir + entryName);
                            globalStream = FileUtil.openInputStream(globalFile);
                            appId = XmlUtil.getAttribute(XmlUtil.parseDocument(globalStream), "appid");
                            if (appIdOut != null) {
                                // installMscp reads element 0 of this vector as the package's own
                                // app id and uses it as the fallback id during cleanup.
                                appIdOut.addElement(appId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            IoUtil.closeInput(globalStream);
                            FileUtil.close(globalFile);
                        }
                    }
                    // A new buffer for the next entry's 2-byte name length.
                    nameLenBytes = new byte[2];
                } catch (Throwable t) {
                    MscLogger.exception(t);
                    return -1;
                }
            }
            if (createShortcut && launcherName != null) {
                // Takes the text after the last backslash (char 92) and drops its last four
                // characters. For example, "%AppLaucher%\Bank.png" gives "Bank.png" and then
                // "Bank". With no backslash the whole entry name is used.
                String fileName = launcherName.substring(launcherName.lastIndexOf(92) + 1);
                String shortcutName = fileName.substring(0, fileName.length() - 4);
                hasShortcut = true;
                shortcutInfo = new Object[]{appId, shortcutName, GraphicsHelper.decodeImageBytes(launcherIcon)};
            }
            // The files are already written to destDir when this failure is reported. installMscp
            // then passes the folder to handleInstallResult with success false.
            if (!hasGlobal) {
                MscLogger.warn("dont have global.xml");
                return -1;
            }
            if (hasCertificate) {
                // The certificate is installed only after every entry has been read and global.xml
                // was found.
                PlatformUtil.installCertificate(certPath);
            }
            return 0;
        } catch (InterruptedIOException e) {
            MscLogger.info("decompressMSCP Stream closed ");
            MscLogger.exception(e);
            return dispose ? 2 : -1;
        } catch (IOException e) {
            MscLogger.info("decompressMSCP IOException exception ");
            MscLogger.exception(e);
            return dispose ? 2 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            MscLogger.error("decompressMSCP excaption :", e);
            return -1;
        } finally {
            // Runs on every return path. It removes the temporary certificate file, then closes
            // the stream and the file handle and sets both fields to null so updateApp will not
            // close them again.
            if (certFile != null) {
                try {
                    FileUtil.delete(certFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (this.packageStream != null) {
                try {
                    this.packageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.packageStream = null;
            }
            if (packageFile != null) {
                try {
                    FileUtil.close(packageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                packageFile = null;
            }
        }
    }

    /**
     * Backslashes count as separators, and each segment is trimmed before the comparison.
     * "img\..\x" splits into img, .., x and returns false, while "img/x..y" returns true.
     */
    private static boolean isEntryInsideDir(String entryName) {
        String[] parts = entryName.replace('\\', '/').split("/");
        for (String part : parts) {
            if ("..".equals(part.trim())) {
                return false;
            }
        }
        return true;
    }

    public static AppManager getInstance() {
        return AppManager.instance;
    }

    /**
     * Searches the active stack from the top for cur and returns the page just below it. Returns
     * null when there is no active stack, when cur is not found, or when cur is the bottom page.
     */
    public static BasePage getPreviousPage(BasePage cur) {
        final Stack stack = getActiveStack();
        if (stack != null) {
            for (int i = stack.size() - 1; i >= 0; --i) {
                if (StringUtil.isEqual((BasePage) stack.elementAt(i), cur)) {
                    if (i > 0) {
                        return (BasePage) stack.elementAt(i - 1);
                    }
                    break;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Static route into handleManagerCall on the single instance, which must already have been
     * constructed.
     */
    public static Object invokeManager(final int manageId, final int operate, final Object arg0, final Object arg1) {
        return AppManager.instance.handleManagerCall(manageId, operate, arg0, arg1);
    }

    /**
     * A non-zero isApp reads filename from the installed folder ScreenConfig.appsPath + path. Zero
     * reads the bundled asset under apps/ and retries sharedDir + filename (without path) when the
     * asset cannot be opened.
     */
    private static Object readGlobalData(final String filename, final String path, final byte isApp) {
        final StringBuffer appDir = new StringBuffer();
        InputStream inStream = null;
        Object doc = null;
        Object file = null;
        try {
            if (isApp != 0) {
                appDir.append(ScreenConfig.appsPath).append(path).append(filename).toString();
                file = FileUtil.open(appDir.toString());
                inStream = FileUtil.openInputStream(file);
                final int len = inStream.available();
                // When available() reports bytes, they are read in one call and parsed from the
                // buffer. When it reports zero, the stream is handed to the streaming parser
                // instead.
                if (len > 0) {
                    final byte[] buf = new byte[inStream.available()];
                    inStream.read(buf, 0, len);
                    doc = StringUtil.parseXmlBytes(buf);
                }
                else {
                    doc = StringUtil.parseXmlStream(inStream);
                }
            }
            else {
                appDir.append("apps/").append(path).append(filename);
                inStream = PlatformUtil.openAsset(appDir.toString());
                if (inStream == null && !StringUtil.isEmpty(AppManager.sharedDir)) {
                    inStream = PlatformUtil.openAsset("apps/" + AppManager.sharedDir + filename);
                }
                doc = StringUtil.parseXmlStream(inStream);
            }
            return doc;
        }
        catch (Throwable ex) {
            MscLogger.info("AppManager getGlobalElementData msg:" + ex.getMessage());
            return null;
        }
        finally {
            // Closes the stream and the file handle whichever branch opened them. Either may still
            // be null here.
            IoUtil.closeInput(inStream);
            try {
                FileUtil.close(file);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static entry points that take the manager explicitly so other classes in the package can
     * reach these private instance methods.
     */
    static void callShowInstallProgress(AppManager manager, String appId, String destPath, String tempPath, boolean isPreload) {
        manager.showInstallProgress(appId, destPath, tempPath, isPreload);
    }

    static void callOpenInstalledApp(AppManager manager, String destPath, String appId, boolean showResult, String tempPath, boolean openAfter) {
        manager.openInstalledApp(destPath, appId, showResult, tempPath, openAfter);
    }

    /**
     * Adds the login form fields in a fixed set. screensize is width*screenHeight and
     * truescreensize is width*screenHeightAlt, so a 720-wide screen with heights 1230 and 1280
     * sends "720*1230" and "720*1280".
     */
    public static void fillLoginParams(final RequestTask params, final String userId, final String password) {
        params.addParam("username", userId);
        params.addParam("password", password);
        params.addParam("mscver", ScreenConfig.versionString);
        params.addParam("phonemodel", PlatformInfo.getPhoneModel());
        final StringBuffer sb = new StringBuffer(String.valueOf(ScreenConfig.screenWidth));
        sb.append("*").append(ScreenConfig.screenHeight);
        final StringBuffer sb2 = new StringBuffer(String.valueOf(ScreenConfig.screenWidth));
        sb2.append("*").append(ScreenConfig.screenHeightAlt);
        params.addParam("screensize", sb.toString());
        params.addParam("truescreensize", sb2.toString());
        params.addParam("carrier", PlatformInfo.getCarrier());
        params.addParam("vt", "4");
        if (AppManager.currentApp != null) {
            params.addParam("appver", AppManager.currentApp.appVersion);
            params.addParam("appid", AppManager.currentApp.appId);
            params.addParam("partnerid", AppManager.currentApp.partnerId);
            // Certificate fields are added only while the script bridge is running and the base
            // URL starts with "https". Each value is fetched from the platform by its attribute
            // name.
            if (ScriptBridge.running && SettingsStore.baseUrl != null && SettingsStore.baseUrl.startsWith("https")) {
                final String subject = PlatformUtil.getCertificateInfo("SubjectName");
                final String version = PlatformUtil.getCertificateInfo("Version");
                final String from = PlatformUtil.getCertificateInfo("ValidityFrom");
                final String to = PlatformUtil.getCertificateInfo("ValidityTo");
                final String issur = PlatformUtil.getCertificateInfo("IssuerName");
                final String serial = PlatformUtil.getCertificateInfo("SerialNumber");
                params.addParam("subject", subject);
                params.addParam("version", version);
                params.addParam("validfrom", from);
                params.addParam("validto", to);
                params.addParam("issuer", issur);
                params.addParam("serialNumber", serial);
            }
        }
        else {
            // With no current app, the app fields are still sent, but as empty strings.
            params.addParam("appver", "");
            params.addParam("appid", "");
            params.addParam("partnerid", "");
        }
    }

    /**
     * A preload shows a plain waiting box. Otherwise the box can be cancelled, and its listener
     * receives the destination path, the temporary path and the app id so it can undo the install.
     */
    private void showInstallProgress(final String appId, final String destPath, final String tempPath, final boolean isPreload) {
        this.uiTask = null;
        this.uiTask = UiManager.newQueue();
        this.uiTask.setTitle(MessageBox.title);
        if (isPreload) {
            this.uiTask.showWaiting(Strings.installing, true, false);
        }
        else {
            this.uiTask.setCancelListener(new InvokeActionListener(this, destPath, tempPath, appId));
            this.uiTask.showCancelableMessage(Strings.installing, true, false);
        }
    }

    /**
     * Moves the unpacked folder into place through handleInstallResult with success true. It then
     * registers a new app (loaded from the installed folder, mode 2) or re-reads the config of an
     * existing one.
     */
    private void openInstalledApp(final String destPath, final String appId, final boolean showResult, final String tempPath, final boolean openAfter) {
        this.handleInstallResult(destPath, tempPath, appId, true);
        // A new id is added to appList, appIds and the list page together so all three stay in
        // step.
        if (!AppManager.appIds.contains(appId)) {
            final MscApplication ar = loadApp(appId, appId + "/", (byte) 2);
            AppManager.appList.add(ar);
            AppManager.appIds.add(appId);
            AppManager.appSwitcher.onItemChanged(ar);
        }
        else {
            findApp(appId).readConfig();
        }
        // The progress box is dismissed here, so showResult must only be true when
        // showInstallProgress ran. openAfter travels to the OK listener of the "done" message.
        if (showResult) {
            this.uiTask.dismiss();
            final MessageBox msgInfo = UiManager.newQueue();
            msgInfo.setOkListener(new ConditionalActionListener(this, msgInfo, openAfter, appId));
            UiManager.dispatchQueueOp(msgInfo, MessageBox.title, Strings.installDone, 0, (byte) 5);
        }
    }

    /**
     * Waits 500 ms first. A failed install (installSuccess false) leaves everything untouched.
     * currentApp must be non-null, because its id is compared with the package id.
     */
    private void finishInstall(final String destPath, final String appId, final boolean showResult, final String tempPath, final boolean isPreload, final boolean restartAfter) {
        try {
            Thread.sleep(500L);
            if (this.installSuccess) {
                AppManager.appSwitcher.dirty = true;
                // The package's app id is read from the global.xml in the temporary folder, not
                // from the file name the install was started with.
                final String parsedAppid = readAppId(tempPath);
                // When the package replaces the running app and the user should see the result,
                // the old and new appver values are read and a confirm prompt is shown instead of
                // switching right away.
                if (AppManager.currentApp.appId.equals(parsedAppid) && showResult && !isPreload) {
                    final String versionInPackage = readVersionFile(tempPath + "global.xml");
                    final String versionInApp = readVersionFile(ScreenConfig.appsPath + appId + "/global.xml");
                    this.uiTask.dismiss();
                    if (AppManager.currentApp.appId.equals(parsedAppid)) {
                        final MessageBox task = UiManager.newQueue();
                        task.setOkListener(new ConfirmSilentListener(this, task, appId, destPath, tempPath, showResult));
                        task.setCancelListener(new DialogDismissListener(this, task, tempPath));
                        // The reinstall prompt is filled with the installed version and then the
                        // package version. Its cancel listener receives tempPath, so the unpacked
                        // folder can be handled when the user declines.
                        UiManager.dispatchQueueOp(task, MessageBox.title, StringUtil.format(Strings.reinstallPrompt, new String[] { versionInApp, versionInPackage }), 1, (byte) 2);
                    }
                    else {
                        final MessageBox msg = UiManager.newQueue();
                        msg.setOkListener(new ConfirmListener(this, msg, appId, destPath, tempPath, showResult, restartAfter));
                        msg.setCancelListener(new DialogFinishListener(this, msg, tempPath));
                        String description = "";
                        // With no global.xml under the installed folder, the install prompt shows
                        // only the package version. Otherwise the update prompt shows both
                        // versions.
                        if (versionInApp == null) {
                            description = StringUtil.format(Strings.installPrompt, new String[] { versionInPackage });
                        }
                        else {
                            description = StringUtil.format(Strings.updatePrompt, new String[] { versionInApp, versionInPackage });
                        }
                        UiManager.dispatchQueueOp(msg, MessageBox.title, description, 1, (byte) 5);
                    }
                }
                else {
                    // Installs directly. The app is opened afterwards when the package belongs to
                    // the current app or when restartAfter was requested.
                    openInstalledApp(destPath, appId, showResult, tempPath, AppManager.currentApp.appId.equals(parsedAppid) || restartAfter);
                }
            }
        }
        catch (Exception e) {
            MscLogger.error("SusInstallMSCP ", e);
            e.printStackTrace();
        }
    }

    /**
     * An existing file is deleted and created again, then data is written from offset 0, so an
     * older and longer file leaves no tail. Errors are logged and swallowed, and decompressPackage
     * goes on with the next entry.
     */
    public static void installMSCFile(final String filepath, final String appid, final byte[] data) {
        OutputStream os = null;
        try {
            final Object file = FileUtil.open(filepath);
            if (FileUtil.fileExists(file)) {
                FileUtil.delete(file);
                FileUtil.create(file);
            }
            else {
                FileUtil.create(file);
            }
            os = FileUtil.openOutputStreamAt(file, false, 0L);
            os.write(data);
            os.flush();
            FileUtil.close(file);
        }
        catch (Exception e) {
            MscLogger.error("installMSCFile", e);
            e.printStackTrace();
        }
        finally {
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Hands the list of apps that need copying to the platform's "onwelcomedispose" hook, wrapped
     * in an AsyncCopyTask that runs later.
     */
    private void disposeWelcome(final ArrayList appList) {
        PlatformUtil.invoke("onwelcomedispose", new AsyncCopyTask(this, appList));
    }

    /**
     * The table name APPLICATION_<id> is what loadInstalledApps later scans for. When rows already
     * exist, value i is written to row i+1; otherwise the values are appended in order.
     */
    public static void saveAppArgs(final String[] params, final String tempFile) {
        final Object tableName = SqliteStore.ensureTable("APPLICATION_" + tempFile, true);
        if (SqliteStore.count(tableName) > 0) {
            for (int i = 0; i < params.length; ++i) {
                SqliteStore.updateValue(tableName, i + 1, params[i]);
            }
        }
        else {
            for (int i = 0; i < params.length; ++i) {
                SqliteStore.insertValue(tableName, params[i]);
            }
        }
        SqliteStore.reserved(tableName);
    }

    /**
     * Static bridge to the private copyAppFiles for classes that only hold a manager reference.
     */
    static boolean closeAppTask(final AppManager manager, final String packagePath, final String tempFile, final String[] tempPath, final Object destDir) {
        return manager.copyAppFiles(packagePath, tempFile, tempPath, destDir);
    }

    /**
     * Always returns true. The app is paused and removed from appStack but not disposed, so
     * findApp can still return it.
     */
    public static synchronized boolean closeApp(final MscApplication app) {
        final boolean clear = true;
        app.onPause();
        AppManager.instance.appStack.remove(app);
        return clear;
    }

    /**
     * An .mscp asset is installed through installMscp without progress, update, shortcut, preload
     * or restart. Any other value copies asset folders into appsPath/tempFile/. success turns
     * false only on an IOException in the copy branch.
     */
    private boolean copyAppFiles(final String packagePath, final String tempFile, final String[] tempPath, final Object destDir) {
        boolean success = true;
        if (PlatformUtil.isDefaultWriteLog) {
            MscLogger.startFileLog();
            MscLogger.info("PlatformUtil.isDefaultWriteLog Open !!!");
        }
        if (packagePath != null && packagePath.endsWith("mscp")) {
            final InputStream is = PlatformUtil.openAsset("/apps/" + packagePath);
            // Without tempFile, the app id is the part of packagePath before its first '.' (char
            // 46): "bank.mscp" gives "bank".
            installMscp(is, (tempFile == null) ? packagePath.substring(0, packagePath.indexOf(46)) : tempFile, false, false, false, false, false);
        }
        else {
            final String appDir = new StringBuffer().append(ScreenConfig.appsPath).append(tempFile).append('/').toString();
            MscLogger.debug("applist", "copy path:" + appDir);
            // tempPath holds asset folder names relative to apps/. Empty or null slots, such as an
            // unset shared folder, are skipped.
            final int filelen = tempPath.length;
            try {
                // An existing installed folder is first renamed to tempFile plus the current
                // millisecond count. The copy then fills a fresh folder, and a cleanup thread
                // handles the renamed one.
                if (FileUtil.existsPath(ScreenConfig.appsPath + tempFile + "/")) {
                    final String previousDir = tempFile + System.currentTimeMillis();
                    FileUtil.rename(ScreenConfig.appsPath + tempFile + "/", previousDir);
                    final long s1 = System.currentTimeMillis();
                    // Copies from the last index to the first. With the array built by scanApps,
                    // the shared folder in slot 1 goes in before the app's own folder in slot 0.
                    for (int i = filelen - 1; i >= 0; --i) {
                        if (!StringUtil.isEmpty(tempPath[i])) {
                            final String path = "apps/" + tempPath[i];
                            MscLogger.debug("applist", "copy path:" + path);
                            PlatformUtil.copyAsset(path, appDir);
                        }
                    }
                    MscLogger.debug("applist", "copy time:" + (System.currentTimeMillis() - s1));
                    // The pending URL is read now and handed to the cleanup thread, which runs
                    // after this method returns.
                    final String callback = MainApplication.pendingUrl;
                    new AppDirCleanupThread(this, previousDir, tempFile, callback).start();
                }
                else {
                    MscLogger.info("copy file to fileSystem:" + tempPath);
                    final long s1 = System.currentTimeMillis();
                    for (int i = filelen - 1; i >= 0; --i) {
                        if (!StringUtil.isEmpty(tempPath[i])) {
                            final String path = "apps/" + tempPath[i];
                            MscLogger.debug("applist", "copy path:" + path);
                            PlatformUtil.copyAsset(path, appDir);
                        }
                    }
                    MscLogger.info("copy time:" + (System.currentTimeMillis() - s1));
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    /**
     * Returns true only when the installed global.xml exists and the stored "<id>_appver"
     * preference equals the bundled appver. For example, stored "1.0" with bundled "1.1" returns
     * false and, when saveVersion is set, stores "1.1".
     */
    public static boolean isAppUpToDate(final String filename, final boolean saveVersion) {
        final String oldVersion = PlatformUtil.getPreference(filename + "_appver");
        final String newVersion = readAppVersion(filename);
        final StringBuffer globalPath = new StringBuffer();
        globalPath.append(ScreenConfig.appsPath).append(filename).append('/').append("global.xml");
        MscLogger.info("isExist Path:" + globalPath.toString());
        // Checks the copied file under appsPath, not the bundled asset, so a deleted install
        // counts as out of date.
        final boolean globalExists = FileUtil.exists((Object) globalPath.toString());
        MscLogger.debug("applist", filename + " oldVer:" + oldVersion + ";newVer:" + newVersion);
        if (!globalExists || !StringUtil.isEqual(oldVersion, newVersion)) {
            if (saveVersion) {
                PlatformUtil.setPreference(filename + "_appver", newVersion);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true when the list page is not created yet, false only when the id is unknown, and
     * true in every other case, including the one where the open-failed message is shown.
     */
    public static synchronized boolean startApp(final String appid, final String[] args, final boolean showProgress) {
        if (AppManager.appSwitcher == null) {
            return true;
        }
        final MscApplication prev = AppManager.currentApp;
        final MscApplication app = findApp(appid);
        if (app == null) {
            return false;
        }
        // The previous app is stopped and paused, and all message boxes are closed, before
        // currentApp changes.
        if (prev != null) {
            PlatformUtil.resetState();
            MessageBox.closeAll();
            prev.stopApp();
            prev.onPause();
        }
        AppManager.currentApp = app;
        app.restoreState();
        String httpPath = null;
        // The login page takes priority over the home page as the entry point.
        if (!StringUtil.isEmpty(app.loginHref)) {
            httpPath = app.loginHref;
        }
        else {
            httpPath = app.homePage;
        }
        // An http entry point is opened as a request in a "_blank" target through the core, and
        // the app is marked as launched by href. The local page path below is skipped.
        if (StringUtil.isHttpUrl(httpPath)) {
            final RequestTask task = RequestFactory.createTask(appid);
            task.setName(httpPath);
            task.setCacheEnabled(false);
            task.setTarget("_blank");
            app.launchedByHref = true;
            AppManager.instance.mICore.processHref(task);
            return true;
        }
        // beginSwitch here is paired with the endSwitch at the end of enterApp. The network setup,
        // the app folder and the global list are set before the app is entered.
        if (app.hasElement(httpPath)) {
            LockEventManager.beginSwitch();
            app.initNetwork();
            MainApplication.currentAppDir = app.appId;
            resetUiConfig();
            initGlobalList();
            // While the app's copy-state preference says copying, entry is deferred to a copy task
            // that receives the same prev, app, args and progress flag.
            final boolean hasCopy = AppManager.copyingState.equals(PlatformUtil.getPreferenceValue(app.appId));
            if (hasCopy) {
                app.runCopyTask(new CopyAppsTask(prev, app, args, showProgress));
            }
            else {
                enterApp(prev, app, args, showProgress, true);
            }
            return true;
        }
        AppManager.uiManager.enqueueLoad(Strings.openFailed, false, null, (byte) 1, false);
        return true;
    }

    /**
     * A null appPath means the folder "<appId>/". The app is built only when global.xml loads and
     * its appid attribute matches appId under sameText; otherwise null is returned.
     */
    private static MscApplication loadApp(final String appId, final String appPath, final byte appMode) {
        String path = null;
        if (appPath == null) {
            path = appId + "/";
        }
        else {
            path = appPath;
        }
        MscApplication ar = null;
        final Object globalDoc = readGlobalData("global.xml", path, appMode);
        // appMode goes to readGlobalData, where 0 reads bundled assets and any other value reads
        // the installed folder.
        if (globalDoc != null && StringUtil.sameText(appId, XmlUtil.getAttribute(globalDoc, "appid"))) {
            ar = new MscApplication(appId, path, appMode);
            ar.pageData = globalDoc;
            ar.readConfig();
            final long end = System.currentTimeMillis();
            final String time = StringUtil.format(Strings.appRecord, new String[] { ar.appName });
            // Stores "0", "0", the current millisecond time and the formatted record text as rows
            // 1 to 4 of APPLICATION_<appId>. This is the table loadInstalledApps relies on.
            saveAppArgs(new String[] { String.valueOf("0"), String.valueOf(0), String.valueOf(end), String.valueOf(time) }, appId);
        }
        return ar;
    }

    /**
     * On success, the unpacked folder tempPath replaces the app's folder; the id comes from
     * tempPath's global.xml and falls back to fallbackAppId and destDir. On failure, tempPath is
     * only passed to copyFileAsync.
     */
    private void handleInstallResult(final String destDir, final String tempPath, final String fallbackAppId, final boolean success) {
        try {
            if (success) {
                String appid = readAppId(tempPath);
                String destPath;
                // A missing or empty appid in the package falls back to the caller's id and the
                // destination folder given by the caller.
                if (appid != null && !appid.equals("")) {
                    try {
                        destPath = ScreenConfig.appsPath + appid + "/";
                    }
                    catch (Exception e) {
                        MscLogger.exception(e);
                        appid = fallbackAppId;
                        destPath = destDir;
                    }
                }
                else {
                    appid = fallbackAppId;
                    destPath = destDir;
                }
                // An update stops the running app's page watcher, deletes the app's
                // MSC_JS_FILECACHE rows, renames the live folder to a backup and renames the
                // temporary folder into its place. This only happens when the temporary folder
                // exists.
                if (this.isUpdate) {
                    if (FileUtil.existsPath(tempPath)) {
                        if (AppManager.currentApp.pageStack != null) {
                            AppManager.currentApp.pageStack.stopWatching();
                        }
                        // FileUtil.rename takes a new name rather than a full path. The backup
                        // "bank" followed by the current millisecond count is then reached again
                        // as appsPath + that name.
                        final String backupDir = appid + System.currentTimeMillis();
                        deleteFileCache(appid, null);
                        FileUtil.rename(destPath, backupDir);
                        MscLogger.info("install mscp result:" + FileUtil.rename(tempPath, appid) + " tempPath:" + tempPath + "  appid:" + appid);
                        copyFileAsync(ScreenConfig.appsPath + backupDir);
                    }
                }
                else if (FileUtil.existsPath(destPath)) {
                    final boolean bFile = FileUtil.existsPath(ScreenConfig.appsPath + appid + ScreenConfig.tempDirSecondary);
                    if (bFile) {
                        FileUtil.deletePath(ScreenConfig.appsPath + appid + ScreenConfig.tempDirSecondary);
                    }
                    final String cacheRoot = appid + System.currentTimeMillis();
                    FileUtil.rename(destPath, cacheRoot);
                    FileUtil.rename(tempPath, appid);
                    copyFileAsync(ScreenConfig.appsPath + cacheRoot);
                }
                else {
                    // Nothing is installed yet, so the temporary folder is simply renamed to the
                    // app id.
                    FileUtil.rename(tempPath, appid);
                }
            }
            else {
                // Failure leaves the app folder alone and hands only the temporary folder to
                // copyFileAsync.
                copyFileAsync(tempPath);
            }
        }
        catch (Exception e) {
            MscLogger.error("dealInstallFailed exception", e);
            e.printStackTrace();
        }
    }

    /**
     * Installs app as the current app, opens its login or home page, and returns whether that
     * worked. isOpenApp2 starts true, so the global switch and the app's start calls below always
     * run. isOpenApp is passed on to onStart unchanged.
     */
    static boolean enterApp(final MscApplication prev, final MscApplication app, final String[] command, final boolean showProgress, final boolean isOpenApp) {
        boolean isOpenApp2 = true;
        // The app's own text direction is applied only when no direction is set in the settings.
        if (StringUtil.isEmpty(SettingsStore.direction)) {
            SettingsStore.textDirection = app.direction;
            SettingsStore.applyDirection(true);
        }
        app.applyWordBreak();
        SettingsStore.reload();
        // Snapshot of every global that the switch changes, so the failure branch can restore them
        // exactly.
        final String oldMscCardid = MainApplication.currentAppDir;
        final String oldMSCID = SettingsStore.accountAlias;
        final String oldAppName = MessageBox.title;
        final String oldAppID = MessageManager.appID;
        final String oldAppNane = MessageManager.appName;
        if (isOpenApp2) {
            AppManager.currentApp = app;
            MainApplication.currentAppDir = app.appId;
            SettingsStore.accountAlias = app.appId;
            MessageBox.title = app.appName;
            MessageManager.appID = app.appId;
            // The id and name are kept both in static fields and in platform preferences; the
            // failure branch restores both.
            PlatformUtil.setPreference("APPLICATIONID", app.appId);
            MessageManager.appName = app.appName;
            PlatformUtil.setPreference("APPLICATIONNAME", app.appName);
            MscLogger.info("APS MSCCore getInApp APPLICATION_ID=" + app.appId);
            MscLogger.info("APS MSCCore getInApp APPLICATIO_NAME=" + app.appName);
            app.beforeOpen();
            app.onStart(command, true, isOpenApp);
        }
        try {
            MscLogger.info("startApp0 appid=" + app.appId);
            StringUtil.reset();
            AppManager.runningPage = app.getProgressData();
            // A progress frame is built from the app's progress data before the real entry page is
            // opened.
            AppManager.currentPage = FrameManager.createFrame(AppManager.runningPage, app.progressHref, (byte) (-1), null);
            final BasePage page = UiManager.getCurrentFrame();
            // The login page is opened unless the same app is re-entered while the current frame
            // already shows displayMode 0. For the home page the same applies with displayMode 1.
            if (app.hasElement(app.loginHref)) {
                if (StringUtil.isEqual(prev, app) && page != null && page.displayMode == 0) {
                    isOpenApp2 = true;
                }
                else {
                    isOpenApp2 = app.openLoginPage("_blank", false);
                }
            }
            else if (app.hasElement(app.homePage)) {
                if (StringUtil.isEqual(prev, app) && page != null && page.displayMode == 1) {
                    isOpenApp2 = true;
                }
                else {
                    isOpenApp2 = app.openHomePage("_blank", false);
                }
            }
            else {
                // An app with neither a login nor a home page counts as opened.
                isOpenApp2 = true;
            }
            if (!isOpenApp2) {
                AppManager.uiManager.enqueueLoad(Strings.openFailed, false, null, (byte) 1, false);
            }
        }
        catch (Exception e) {
            MscLogger.info("startApp0" + e.toString());
            e.printStackTrace();
        }
        if (isOpenApp2) {
            // On success, a different previous app is resumed and taken off appStack, and the new
            // app is pushed only once, so re-entering the same app does not stack it twice.
            if (prev != null && AppManager.instance.appStack.contains(prev) && !StringUtil.isEqual(prev, app)) {
                prev.onResume();
                AppManager.instance.appStack.remove(prev);
            }
            if (AppManager.instance.appStack != null && !AppManager.instance.appStack.contains(app)) {
                AppManager.instance.appStack.push(app);
            }
            DialogManager.refresh();
        }
        else {
            // Failure puts back every global saved above and restores the previous frame. The
            // preferences are restored only when there was a previous app.
            AppManager.currentApp = prev;
            MainApplication.currentAppDir = oldMscCardid;
            SettingsStore.accountAlias = oldMSCID;
            MessageBox.title = oldAppName;
            MessageManager.appID = oldAppID;
            if (prev != null) {
                PlatformUtil.setPreference("APPLICATIONID", prev.appId);
            }
            MessageManager.appName = oldAppNane;
            if (prev != null) {
                PlatformUtil.setPreference("APPLICATIONNAME", prev.appName);
            }
            AppManager.uiManager.restoreFrame();
        }
        // Called on both outcomes, so the switch begun in startApp always ends here.
        LockEventManager.endSwitch();
        return isOpenApp2;
    }

    // The key is the last 32 characters of seed + IMEI + application id.
    public static String buildAppKey(final String appId) {
        final StringBuffer newKey = new StringBuffer("REPLACE_WITH_KEY_SEED_0000000000000000");
        // readPackage and writePackage both derive their cipher keys from this value, so packages
        // written on one device for one app use keys tied to that device's IMEI and that app id.
        newKey.append(PlatformInfo.imei).append(appId);
        return newKey.toString().substring(newKey.length() - 32);
    }

    /**
     * Deletes MSC_JS_FILECACHE rows for the app. A non-null tempPath narrows the delete to rows
     * whose filepath equals it.
     */
    public static void deleteFileCache(final String oldAppId, final String tempPath) {
        final StringBuffer strSql = new StringBuffer();
        String appid;
        String[] appids;
        if (tempPath != null) {
            appid = strSql.append(AppManager.appIdKey).append("=? and ").append(AppManager.filePathKey).append("=?").toString();
            appids = new String[] { oldAppId, tempPath };
        }
        else {
            appid = strSql.append(AppManager.appIdKey).append("=? ").toString();
            appids = new String[] { oldAppId };
        }
        SqliteStore.deleteRows("MSC_JS_FILECACHE", appid, appids);
    }

    /**
     * Lists folders under appsPath and keeps those that contain a global.xml whose appid equals
     * the folder name. Returns null when listing or parsing throws an IOException, and an empty
     * array when nothing matches.
     */
    public static String[] scanInstalledAppIds() {
        String[] app_name_list = null;
        try {
            final String[] appNameList = FileUtil.listDirectory(ScreenConfig.appsPath);
            final Vector vcAppId = new Vector<>();
            for (int i = 0; appNameList != null && i < appNameList.length; ++i) {
                final Object filepathFile = FileUtil.open(ScreenConfig.appsPath + appNameList[i]);
                final String[] filelist = FileUtil.list(filepathFile);
                FileUtil.close(filepathFile);
                if (filelist != null) {
                    for (int j = 0; j < filelist.length; ++j) {
                        if ("global.xml".equals(filelist[j])) {
                            // The folder name is joined straight to "global.xml", which assumes
                            // listDirectory returns names ending in '/'. The trailing slash is
                            // stripped below before the comparison.
                            final Object globalFile = FileUtil.open(ScreenConfig.appsPath + appNameList[i] + filelist[j]);
                            final InputStream iStream = FileUtil.openInputStream(globalFile);
                            final Object globalFlie = XmlUtil.parseDocument(iStream);
                            iStream.close();
                            FileUtil.close(globalFile);
                            String apppath = appNameList[i];
                            if (apppath.endsWith("/")) {
                                apppath = apppath.substring(0, apppath.length() - 1);
                            }
                            if (globalFlie != null) {
                                final String appId = XmlUtil.getAttribute(globalFlie, "appid");
                                if (apppath.equals(appId)) {
                                    vcAppId.addElement(appId);
                                }
                            }
                            // Stops scanning this folder after its global.xml, whether or not the
                            // id matched.
                            break;
                        }
                    }
                }
            }
            app_name_list = new String[vcAppId.size()];
            vcAppId.copyInto(app_name_list);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return app_name_list;
    }

    /**
     * Keeps only the part before the first '/' (char 47): "bank/res" becomes "bank". It then drops
     * that app's settings, cookie, finish, download and verify tables and deletes its data folder.
     */
    public static void deleteAppFiles(final String filepath) {
        if (filepath != null) {
            String newFilePath = null;
            if (filepath.indexOf(47) >= 0) {
                newFilePath = filepath.substring(0, filepath.indexOf(47));
            }
            else {
                newFilePath = filepath;
            }
            SqliteStore.dropTable("SYSSETTING_" + newFilePath);
            SqliteStore.dropTable(newFilePath + "_cookie");
            SqliteStore.dropTable(newFilePath + "_finish");
            SqliteStore.dropTable(newFilePath + "_down");
            SqliteStore.dropTable("VERIFYRESULT_" + newFilePath);
            MscLogger.info("delete appid files:" + ScreenConfig.appsDataPath + newFilePath + " begin!!!!");
            try {
                MscLogger.info("result:" + FileUtil.deletePath(ScreenConfig.appsDataPath + newFilePath));
            }
            catch (Exception e) {
                MscLogger.exception(e);
            }
            MscLogger.info("delete appid files:" + ScreenConfig.appsDataPath + newFilePath + "end!!!!");
        }
    }

    /**
     * Copies the shared id list into a new array, so later changes to appIds do not show up in the
     * returned array.
     */
    public static String[] getAppIds() {
        final String[] appidArray = new String[AppManager.appIds.size()];
        for (int i = 0; i < AppManager.appIds.size(); ++i) {
            appidArray[i] = (String) AppManager.appIds.get(i);
        }
        return appidArray;
    }

    /**
     * Strings are loaded with the locale that loadDefaults left in SettingsStore. Only after that
     * is the locale replaced by defaultLocale.
     */
    public static void resetUiConfig() {
        SettingsStore.loadDefaults();
        Strings.load(SettingsStore.locale);
        SettingsStore.locale = SettingsStore.defaultLocale;
    }

    /**
     * Returns the first app whose id matches under sameText, and null when there is no match or
     * init has not created the list.
     */
    public static MscApplication findApp(final String appId) {
        if (AppManager.appList != null) {
            final Iterator iterator = AppManager.appList.iterator();
            while (iterator.hasNext()) {
                final MscApplication ar = (MscApplication) iterator.next();
                if (StringUtil.sameText(ar.appId, appId)) {
                    return ar;
                }
            }
            return null;
        }
        return null;
    }

    public static void initGlobalList() {
        AppManager.globalList = MscMain.fontList;
    }

    /**
     * The loop does not stop at a match, so when ids repeat, the last match's running state is
     * returned.
     */
    public static boolean isAppActive(final String appId) {
        boolean rtn = false;
        if (!StringUtil.isEmpty(appId) && AppManager.appList != null) {
            rtn = false;
            for (final MscApplication ma : (ArrayList<MscApplication>) AppManager.appList) {
                if (StringUtil.sameText(ma.appId, appId)) {
                    rtn = ma.isRunning();
                }
            }
        }
        return rtn;
    }

    /**
     * Falls back to the manager's own pageStack when there is no current app or its page history
     * is null or empty.
     */
    public static Stack getCurrentStack() {
        Stack rtn = null;
        if (AppManager.currentApp != null) {
            rtn = AppManager.currentApp.pageHistory();
        }
        if (rtn == null || rtn.size() == 0) {
            rtn = AppManager.instance.pageStack;
        }
        return rtn;
    }

    public static void suspendApp(final String appId) {
        final MscApplication app = findApp(appId);
        if (app != null) {
            app.suspended = true;
        }
    }

    /**
     * Chooses the asset folder for an app from its bundled setup.xml. Without that file the result
     * is "<appid>/". As a side effect, it sets sharedDir to the folder named by "share".
     */
    public static String resolveAppDir(final String appid) {
        final String appDir = appid + "/";
        Object setupXML = null;
        final InputStream stream = PlatformUtil.openAssetOptional("apps/" + appDir + "setup.xml", true);
        if (stream != null) {
            try {
                setupXML = XmlUtil.parseDocument(stream);
            }
            finally {
                IoUtil.closeInput(stream);
            }
        }
        if (setupXML != null) {
            final String pappid = XmlUtil.getAttribute(setupXML, "appid");
            final String pDefalt = XmlUtil.getAttribute(setupXML, "default");
            final String share = XmlUtil.getAttribute(setupXML, "share");
            AppManager.sharedDir = appDir + share + "/";
            final String tempAppDir = appDir + pDefalt + "/";
            // Resolution nodes are checked only when setup.xml names this same app. Otherwise the
            // "default" folder is returned.
            if (appid.equals(pappid)) {
                final int count = XmlUtil.getChildCount(setupXML);
                int targetWidth = 0;
                int targetHeight = 0;
                for (int i = 0; i < count; ++i) {
                    final Object resolutionNode = XmlUtil.getChild(setupXML, i);
                    final String resolution = XmlUtil.getAttribute(resolutionNode, "resolution");
                    final String devices = XmlUtil.getAttribute(resolutionNode, "device");
                    // A node without a device attribute applies to every device; otherwise the
                    // attribute must equal the Android model exactly.
                    if (devices == null || PlatformInfo.androidModel.equals(devices)) {
                        // "w|h" matches when either side fits, "w*h" only when both fit
                        boolean isOrient;
                        int sepIndex = resolution.indexOf(124);
                        // Looks for '|' (char 124) first and for '*' (char 42) only when '|' is
                        // absent or first. A node with neither separator keeps the targets of the
                        // previous node, which are 0 before any node set them.
                        if (sepIndex <= 0 && (sepIndex = resolution.indexOf(42)) > 0) {
                            isOrient = false;
                        }
                        else {
                            isOrient = true;
                        }
                        if (sepIndex > 0) {
                            final String widthStr = resolution.substring(0, sepIndex);
                            final String heightStr = resolution.substring(sepIndex + 1);
                            targetWidth = StringUtil.parseInt(widthStr, 0);
                            targetHeight = StringUtil.parseInt(heightStr, 0);
                        }
                        // The first matching node wins. On a screen 720 wide with screenHeightAlt
                        // 1280, "800*1280" fails because the width is too small, while "800|1280"
                        // matches because the height fits.
                        if ((isOrient && (ScreenConfig.screenWidth >= targetWidth | ScreenConfig.screenHeightAlt >= targetHeight)) || (!isOrient && ScreenConfig.screenWidth >= targetWidth && ScreenConfig.screenHeightAlt >= targetHeight)) {
                            final String attr = XmlUtil.getAttribute(resolutionNode, "directory");
                            return appDir + attr + "/";
                        }
                    }
                }
            }
            // No matching node falls back to the folder named by "default".
            return tempAppDir;
        }
        return appDir;
    }

    /**
     * With apps on appStack, the top app's history is returned unless it holds exactly one page;
     * then it falls to the app below, or to the manager's pageStack when only one app is open.
     */
    public static Stack getActiveStack() {
        Stack rtn = null;
        final int sz_a = AppManager.instance.appStack.size();
        if (sz_a > 0) {
            rtn = ((MscApplication) AppManager.instance.appStack.peek()).pageHistory();
            if (rtn.size() == 1) {
                if (sz_a == 1) {
                    rtn = AppManager.instance.pageStack;
                }
                else {
                    rtn = ((MscApplication) AppManager.instance.appStack.elementAt(sz_a - 1 - 1)).pageHistory();
                }
            }
        }
        else {
            // With no apps open, pageStack is returned when it holds two or more pages, or one
            // page after showAppList set stackEnabled. Otherwise the result is null.
            final int sz = AppManager.instance.pageStack.size();
            if (sz >= 1) {
                if (sz == 1) {
                    if (AppManager.instance.stackEnabled) {
                        rtn = AppManager.instance.pageStack;
                    }
                }
                else {
                    rtn = AppManager.instance.pageStack;
                }
            }
        }
        return rtn;
    }

    /**
     * currentApp must be set before this is called.
     */
    public static int getAppIndex() {
        return AppManager.currentApp.currentIndex;
    }

    /**
     * One-button message box whose OK listener dismisses it.
     */
    private void showError(final String msg) {
        final MessageBox msg2 = UiManager.newQueue();
        msg2.setOkListener(new DismissListener(this, msg2));
        UiManager.dispatchQueueOp(msg2, MessageBox.title, msg, 0, (byte) 1);
    }

    /**
     * Sends result once and clears the listener, so each install reports to its callback at most
     * once.
     */
    private void notifyInstallCallback(final String result) {
        if (this.installCallback != null) {
            this.installCallback.processBack(result);
            this.installCallback = null;
        }
    }

    public static boolean isCurrentReady() {
        return MscApplication.ready;
    }

    /**
     * resolveAppDir runs first and updates sharedDir, which the fallback just after it reads.
     * Returns "" when appver is absent and null on any exception.
     */
    static String readAppVersion(final String appid) {
        InputStream is = null;
        try {
            is = PlatformUtil.openAsset("apps/" + resolveAppDir(appid) + "global.xml");
            if (is == null && !StringUtil.isEmpty(AppManager.sharedDir)) {
                is = PlatformUtil.openAsset("apps/" + AppManager.sharedDir + "global.xml");
            }
            return XmlUtil.getAttributeOrDefault(StringUtil.parseXmlStream(is), "appver", "");
        }
        catch (Exception e) {
            return null;
        }
        finally {
            IoUtil.closeInput(is);
        }
    }

    public static boolean isCurrentRunning() {
        if (AppManager.currentApp == null) {
            return false;
        }
        return AppManager.currentApp.isRunning();
    }

    /**
     * Returns the page held by the list page, not the static currentPage field.
     */
    public static BasePage getCurrentPage() {
        final AppManager instance = AppManager.instance;
        return AppManager.appSwitcher.page;
    }

    /**
     * versionPath is joined straight to "global.xml", so it must end with a separator. Returns
     * null on any exception.
     */
    private static String readAppId(final String versionPath) {
        String tables = null;
        try {
            final Object globalFile = FileUtil.open(versionPath + "global.xml");
            final InputStream iStream = FileUtil.openInputStream(globalFile);
            final Object globalFlie = XmlUtil.parseDocument(iStream);
            iStream.close();
            FileUtil.close(globalFile);
            tables = XmlUtil.getAttribute(globalFlie, "appid");
        }
        catch (Exception e) {
            e.printStackTrace();
            tables = null;
        }
        return tables;
    }

    /**
     * Takes the full path of a global.xml. Returns null when the file does not exist or fails to
     * parse.
     */
    private static String readVersionFile(final String version_path) {
        String newVersion = null;
        try {
            final Object globalFile = FileUtil.open(version_path);
            if (FileUtil.exists(globalFile)) {
                final InputStream iStream = FileUtil.openInputStream(globalFile);
                final Object globalFlie = XmlUtil.parseDocument(iStream);
                iStream.close();
                FileUtil.close(globalFile);
                newVersion = XmlUtil.getAttribute(globalFlie, "appver");
            }
            else {
                newVersion = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            newVersion = null;
        }
        return newVersion;
    }

    /**
     * Clears the readPackage cache and tells the platform to "destroy", so the next readPackage
     * reads the file again.
     */
    private void resetPackageCache() {
        this.lastKey = null;
        this.lastPath = null;
        this.lastSubject = null;
        PlatformUtil.invoke("destroy", (Object) null);
    }

    /**
     * Stores the shortcut name in the <appId>_shortcut table, which deleteApp reads back to remove
     * the shortcut on uninstall.
     */
    private void applyShortcut() {
        if (this.hasShortcut) {
            final String appId = (String) ((Object[]) this.shortcutInfo)[0];
            final String shortcutName = (String) ((Object[]) this.shortcutInfo)[1];
            final Object icon = ((Object[]) this.shortcutInfo)[2];
            SqliteStore.insertValue(SqliteStore.ensureTable(appId + "_shortcut", true), shortcutName);
            PlatformUtil.createShortcut(appId, shortcutName, icon);
        }
    }

    /**
     * Returns 0 when the app was removed or was not in the list, and -1 on an IOException or when
     * the list page currently shows content.
     */
    public int deleteApp(final String appId) {
        try {
            boolean isExists = false;
            final Iterator iterator = AppManager.appList.iterator();
            while (iterator.hasNext()) {
                final MscApplication ar = (MscApplication) iterator.next();
                MscLogger.debug("AppManager", "In deleteApp(), the applicationID of _mscapp (which in Appdata) is " + ar.appId);
                if (!StringUtil.sameText(ar.appId, appId)) {
                    continue;
                }
                // A matching app is disposed and dropped from both lists, and its data tables are
                // deleted, before the list page is checked.
                ar.dispose();
                AppManager.appList.remove(ar);
                deleteAppFiles(appId);
                AppManager.appIds.remove(appId);
                // With no list content showing, the loop ends and the folders and shortcut below
                // are also removed.
                if (AppManager.appSwitcher.page == null || AppManager.appSwitcher.page.contentView == null) {
                    MscLogger.debug("AppManager", "In deleteApp(), pAppid (" + ar.appId + ")  is equals  nomal app and will be deleted...");
                    break;
                }
                MscLogger.log("AppManager", "In deleteApp(), pAppid (" + ar.appId + ")  is equals current running app,so it will not to be deleted", "E");
                // While the list page is showing, only its entry is removed and -1 returned, so
                // the app and data folders stay on disk.
                AppManager.appSwitcher.removeItem(appId);
                isExists = true;
                break;
            }
            if (isExists) {
                return -1;
            }
            FileUtil.deletePath(ScreenConfig.appsPath + appId + "/");
            FileUtil.deletePath(ScreenConfig.appsDataPath + appId + "/");
            // Opens the shortcut table without creating it and reads row 1 as the shortcut name
            // before dropping the table.
            final Object tName = SqliteStore.ensureTable(appId + "_shortcut", false);
            if (tName != null) {
                final String shortcutName = new String(SqliteStore.getBytes(tName, 1));
                SqliteStore.dropTable(appId + "_shortcut");
                PlatformUtil.removeShortcut(appId, shortcutName, null);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        MscLogger.info(appId + " uninstalled.");
        return 0;
    }

    /**
     * Returns "2" when the file is missing and "3" on an I/O or decode error. Otherwise it returns
     * {subject, payload, url}, or {cached subject, null, null} when commd is set and the path and
     * extension equal the last call.
     */
    public Object readPackage(final String filename, final String extension, final boolean commd) {
        final ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            final Object file = FileUtil.open(filename);
            if (!FileUtil.exists(file)) {
                return String.valueOf(2);
            }
            // Both branches record the new path and extension and call "destroy"; they differ only
            // in the cache-hit test, which needs commd and an earlier call.
            if (commd && this.lastKey != null && this.lastPath != null) {
                if (this.lastPath.equals(filename) && this.lastKey.equals(extension)) {
                    return new Object[] { this.lastSubject, null, null };
                }
                this.lastPath = filename;
                this.lastKey = extension;
                PlatformUtil.invoke("destroy", (Object) null);
            }
            else {
                this.lastPath = filename;
                this.lastKey = extension;
                PlatformUtil.invoke("destroy", (Object) null);
            }
            is = FileUtil.openInputStream(file);
            final byte[] b_len = new byte[2];
            // The first two bytes (the version written by writePackage) are read and replaced by
            // the header length.
            is.read(b_len);
            is.read(b_len);
            final int headerLen = (b_len[0] & 0xff) << 8 | (b_len[1] & 0xff);
            is.read(b_len);
            // The layout matches writePackage. With a 20-byte escaped key and a 48-byte encoded
            // subject, the header gives 10, urlEnd 30 and total 78, so 20 url bytes and then 48
            // subject bytes are read.
            final int urlEnd = (b_len[1] & 0xff) | (b_len[0] & 0xff) << 8;
            final byte[] b_totallen = new byte[4];
            is.read(b_totallen);
            final int totalLen = StringUtil.bytesToInt(b_totallen);
            final byte[] realUrl = new byte[urlEnd - headerLen];
            is.read(realUrl);
            // The url region holds the key or sign that writePackage escaped; it is
            // percent-decoded here.
            final String svzURL = PercentCodec.decodePercent(new String(realUrl, "utf-8"));
            final byte[] subjectBytes = new byte[totalLen - urlEnd];
            is.read(subjectBytes);
            final String key = buildAppKey(AppManager.currentApp.appId);
            // The subject is decoded with the app key alone, while the payload uses a key that
            // also depends on extension.
            final byte[] dePkg = (byte[]) ServiceLocator.executeService("DECODE", new Object[] { subjectBytes, key.getBytes() });
            // lastSubject is set before the payload decode, so a later cache hit returns it even
            // if this payload fails.
            this.lastSubject = new String(dePkg);
            final byte[] buf = new byte[1024];
            while (true) {
                final int read = is.read(buf);
                if (read <= 0) {
                    break;
                }
                bStream.write(buf, 0, read);
            }
            try {
                // Takes the last 32 characters of app key plus extension, the same as writePackage
                // does with its pin.
                String useKey = key + extension;
                useKey = useKey.substring(useKey.length() - 32);
                MscLogger.info("unaes usepin");
                final byte[] bPKey = (byte[]) ServiceLocator.executeService("DECODE", new Object[] { bStream.toByteArray(), useKey.getBytes() });
                // Drops the last byte, the marker that writePackage appended before encoding.
                final byte[] bSrc = new byte[bPKey.length - 1];
                System.arraycopy(bPKey, 0, bSrc, 0, bSrc.length);
                return new Object[] { this.lastSubject, bSrc, svzURL };
            }
            catch (Exception ex) {
                return String.valueOf(3);
            }
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
            return String.valueOf(3);
        }
        finally {
            IoUtil.closeInput(is);
            IoUtil.closeOutput(bStream);
        }
    }

    /**
     * With an Object[], the bytes come from element 0 and the output path from element 1.
     * Otherwise the output path is a srcProcessor prefix plus the current millisecond time plus
     * ".dat", and a String package1 is read as the payload.
     */
    public void writePackage(final Object package1, final String key, final String sign, final String subjectName, final String pin, final boolean readFile) {
        OutputStream os = null;
        InputStream is = null;
        try {
            byte[] bSrc;
            String tot;
            String serverTime;
            if (package1 instanceof Object[]) {
                bSrc = (byte[]) ((Object[]) package1)[0];
                tot = (String) ((Object[]) package1)[1];
                serverTime = null;
            }
            else {
                serverTime = "" + System.currentTimeMillis();
                tot = (String) this.srcProcessor.processSrc((byte) 49, null, null, this, null) + serverTime + ".dat";
                bSrc = null;
            }
            final Object file = FileUtil.open(tot);
            if (FileUtil.exists(file)) {
                FileUtil.delete(file);
                FileUtil.create(file);
            }
            else {
                FileUtil.create(file);
            }
            os = FileUtil.openOutputStream(file);
            // The header is four fields: version 1, header length 10 (2+2+2+4 bytes), the end of
            // the key region, and the total length before the payload.
            os.write(StringUtil.shortToBytes(1));
            os.write(StringUtil.shortToBytes(0 + 10));
            byte[] b_key = null;
            if (key != null) {
                b_key = StringUtil.escape(key).getBytes();
            }
            final byte[] b_sign = StringUtil.escape(sign).getBytes();
            int len;
            // The key region holds the escaped key, or the escaped sign when key is null. Its
            // length plus the 10 header bytes is the offset where the encoded subject starts.
            if (key != null) {
                len = b_key.length;
            }
            else {
                len = b_sign.length;
            }
            final String schedulerKey = buildAppKey(AppManager.currentApp.appId);
            // The subject is encoded with buildAppKey alone, so readPackage can decode it before
            // it knows the extension.
            final byte[] b_schedulerKey = (byte[]) ServiceLocator.executeService("ENCODE", new Object[] { subjectName.getBytes(), schedulerKey.getBytes() });
            len += 10;
            os.write(StringUtil.shortToBytes(len));
            final int content = b_schedulerKey.length;
            Object sziFile;
            if (package1 instanceof String) {
                sziFile = FileUtil.open((String) package1);
                is = FileUtil.openInputStream(sziFile);
                final ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                final byte[] bRead = new byte[10240];
                while (true) {
                    final int read = is.read(bRead);
                    if (read <= 0) {
                        break;
                    }
                    bStream.write(bRead, 0, read);
                }
                bSrc = bStream.toByteArray();
            }
            else {
                is = null;
                sziFile = null;
            }
            // Last 32 characters of the app key plus pin; readPackage rebuilds this with its
            // extension argument in place of pin.
            String useKey = schedulerKey + pin;
            useKey = useKey.substring(useKey.length() - 32);
            MscLogger.info("aes usepin");
            final byte[] bFPKey = new byte[bSrc.length + 1];
            System.arraycopy(bSrc, 0, bFPKey, 0, bSrc.length);
            // A 0xFF marker byte is appended before encoding, and readPackage strips it after
            // decoding.
            bFPKey[bFPKey.length - 1] = -1;
            final byte[] bPKey = (byte[]) ServiceLocator.executeService("ENCODE", new Object[] { bFPKey, useKey.getBytes() });
            // The total written here is the key region end plus the encoded subject length, which
            // readPackage uses to size the subject.
            os.write(StringUtil.intToBytes(len + content));
            os.write(key == null ? b_sign : b_key);
            os.write(b_schedulerKey);
            os.write(bPKey);
            FileUtil.close(file);
            // Clears readPackage's cache because a file may have been rewritten under a cached
            // path.
            this.resetPackageCache();
            // On success, the source file is deleted unless readFile, "<key or sign>_<serverTime>"
            // is recorded in the table named by srcProcessor, and "33" is reported. Otherwise the
            // output file is deleted unless readFile.
            if (this.installSuccess) {
                if (!readFile) {
                    FileUtil.delete(sziFile);
                }
                SqliteStore.insertValue(SqliteStore.ensureTable((String) this.srcProcessor.processSrc((byte) 51, null, null, this, null), true), ((key != null) ? key : sign) + "_" + serverTime);
                this.notifyInstallCallback("33");
            }
            else if (!readFile) {
                FileUtil.deletePath(tot);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            this.notifyInstallCallback("39");
            this.installSuccess = false;
        }
        finally {
            IoUtil.closeInput(is);
            IoUtil.closeOutput(os);
        }
    }

    /**
     * Applies only to a known app. Any value other than "rtl" selects "ltr".
     */
    public void setTextDirection(final String appid, final String direction) {
        if (findApp(appid) != null) {
            if ("rtl".equals(direction)) {
                SettingsStore.textDirection = "rtl";
            }
            else {
                SettingsStore.textDirection = "ltr";
            }
            SettingsStore.applyDirection(true);
        }
    }

    /**
     * Closes the package that a running decompressPackage may still be reading, drops a pending
     * shortcut, and sends tempPath to the failure branch of handleInstallResult.
     */
    public void updateApp(final String destDir, final String tempPath, final String appId) {
        try {
            if (this.packageStream != null) {
                this.packageStream.close();
            }
            if (this.packageFile != null) {
                FileUtil.close(this.packageFile);
            }
            if (this.hasShortcut) {
                this.shortcutInfo = null;
                this.hasShortcut = false;
            }
            this.handleInstallResult(destDir, tempPath, appId, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new app stack. An id that is not installed shows the app list instead of
     * starting anything.
     */
    public void openApp(final String appid, final String[] args) {
        this.appStack = new Stack<>();
        if (!AppManager.appIds.contains(appid)) {
            this.showAppList();
        }
        else {
            startApp(appid, args, true);
        }
    }

    /**
     * Chooses the installer by file extension and reports through callback. Returns false for a
     * null or missing path and for failed .mscp, certificate-store and .apk installs, and true for
     * the other handled cases.
     */
    public boolean installFile(final BackProcessor callback, final String packagePath, final Object tempFile, final boolean sign) {
        MscLogger.debug("applist", "installFile filePath=" + packagePath);
        boolean serverURL = true;
        try {
            this.installCallback = callback;
            if (packagePath == null) {
                this.notifyInstallCallback("39");
                serverURL = false;
            }
            else if (!FileUtil.existsPath(packagePath)) {
                this.notifyInstallCallback("39");
                serverURL = false;
            }
            else {
                this.installSuccess = true;
                if (packagePath.endsWith(".mscp")) {
                    boolean useCoreId = false;
                    if (tempFile instanceof Object[]) {
                        final Object[] args = (Object[]) tempFile;
                        if (args.length >= 2 && args[1] instanceof Boolean) {
                            useCoreId = (Boolean) args[1];
                        }
                    }
                    // The app id is the file name up to its first '.'. "/sdcard/bank.v2.mscp"
                    // becomes "bank.v2.mscp" and then "bank".
                    final String serverTime = packagePath.substring(packagePath.lastIndexOf(47) + 1);
                    // Installs with progress, updates allowed and a shortcut. sign becomes
                    // installMscp's isPreload and useCoreId becomes its restartAfter.
                    serverURL = this.installMscp(packagePath, serverTime.substring(0, serverTime.indexOf(46)), true, true, true, sign, useCoreId);
                }
                else if (packagePath.endsWith(".p12") || packagePath.endsWith(".pfx")) {
                    String subject = "";
                    String spath = "";
                    String spassword;
                    // A String[] gives subject, path and password at indexes 1 to 3. An Object[]
                    // gives them at indexes 2 to 4, each taken only when the element just before
                    // it is a String.
                    if (tempFile instanceof String[]) {
                        subject = ((String[]) tempFile)[1];
                        spath = ((String[]) tempFile)[2];
                        spassword = ((String[]) tempFile)[3];
                    }
                    else {
                        if (((Object[]) tempFile)[1] instanceof String) {
                            subject = (String) ((Object[]) tempFile)[2];
                        }
                        if (((Object[]) tempFile)[2] instanceof String) {
                            spath = (String) ((Object[]) tempFile)[3];
                        }
                        if (((Object[]) tempFile)[3] instanceof String) {
                            spassword = (String) ((Object[]) tempFile)[4];
                        }
                        else {
                            spassword = "";
                        }
                    }
                    // The platform verifies the store and returns its SubjectName. An empty result
                    // reports "39" and clears installSuccess.
                    final String url = (String) PlatformUtil.invoke("verify", new Object[] { packagePath, subject, spath, "SubjectName" });
                    serverURL = this.installSuccess;
                    if (!StringUtil.isEmpty(url)) {
                        // The subject goes in as key, the verified name as sign, the path as
                        // subjectName and the password as pin; sign becomes readFile.
                        this.writePackage(packagePath, subject, url, spath, spassword, sign);
                        serverURL = true;
                    }
                    else {
                        this.notifyInstallCallback("39");
                        this.installSuccess = false;
                        serverURL = false;
                    }
                }
                else if (packagePath.endsWith(".apk")) {
                    if (PlatformInfo.installApkBySystem(packagePath)) {
                        this.notifyInstallCallback("31");
                        serverURL = true;
                    }
                    else {
                        this.notifyInstallCallback("39");
                        serverURL = false;
                    }
                }
                else if (packagePath.endsWith(".cer")) {
                    PlatformUtil.installCertificate(packagePath);
                    this.notifyInstallCallback("33");
                    serverURL = true;
                }
                else {
                    // A .mscu file (case ignored) goes to MscuInstaller. Any other extension
                    // returns true without notifying the callback.
                    if (StringUtil.endsWithIgnoreCase(packagePath, ".mscu")) {
                        MscuInstaller.installMscu(packagePath);
                    }
                    serverURL = true;
                }
            }
        }
        catch (Exception e) {
            this.notifyInstallCallback("39");
        }
        return serverURL;
    }

    /**
     * Returns true only when the package unpacked fully with installSuccess still set. Every
     * failure or cancel returns false. The target folder name comes from fileName up to its first
     * '.', while the id used afterwards is read from the package's global.xml.
     */
    public boolean installMscp(final Object source, final String fileName, final boolean showProgress, final boolean allowUpdate, final boolean createShortcut, final boolean isPreload, final boolean restartAfter) {
        if (source != null) {
            this.installSuccess = true;
            this.isUpdate = false;
            final int pos = fileName.indexOf(46);
            String appId = null;
            if (pos > -1) {
                appId = fileName.substring(0, pos);
            }
            else {
                appId = fileName;
            }
            final String destPath = ScreenConfig.appsPath + appId + "/";
            final String tempPath = ScreenConfig.appsPath + appId + ScreenConfig.tempDirPrimary;
            try {
                // Removes a temporary folder left by an earlier install so entries are not mixed
                // with stale files.
                if (FileUtil.existsPath(tempPath)) {
                    FileUtil.delete(FileUtil.open(tempPath));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // A known id marks this as an update. When updates are not allowed, the method returns
            // before any progress UI or unpacking.
            for (final String id : (ArrayList<String>) AppManager.appIds) {
                if (!StringUtil.sameText(appId, id)) {
                    continue;
                }
                this.isUpdate = true;
                if (!allowUpdate) {
                    return false;
                }
                break;
            }
            if (showProgress) {
                this.showInstallProgress(appId, destPath, tempPath, isPreload);
            }
            final Vector packagePaths = new Vector<>(1);
            // showProgress doubles as decompressPackage's dispose flag, so a cancel or stream
            // error yields 1 or 2 only when a progress box exists.
            final int result = this.decompressPackage(source, packagePaths, createShortcut, tempPath, showProgress);
            String packageAppId;
            if (packagePaths.size() > 0) {
                packageAppId = (String) packagePaths.elementAt(0);
            }
            else {
                packageAppId = null;
            }
            // A failed unpack dismisses progress, shows the error, reports "39", closes anything
            // still open, and hands the partial temporary folder to the failure branch.
            if (result == -1) {
                MscLogger.info("installMSCP Exception:");
                if (showProgress) {
                    this.uiTask.dismiss();
                    this.showError(Strings.installFailed);
                }
                this.notifyInstallCallback("39");
                try {
                    if (this.packageStream != null) {
                        this.packageStream.close();
                        this.packageStream = null;
                    }
                    if (this.packageFile != null) {
                        FileUtil.close(this.packageFile);
                        this.packageFile = null;
                    }
                    this.handleInstallResult(destPath, tempPath, packageAppId, false);
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                return false;
            }
            // Result 0 still fails when installSuccess was cleared during unpacking. Otherwise the
            // shortcut is created and finishInstall moves the folder in before "32" is reported.
            if (result != 1 && result != 2) {
                if (!this.installSuccess) {
                    this.handleInstallResult(destPath, tempPath, packageAppId, false);
                    return false;
                }
                this.applyShortcut();
                this.finishInstall(destPath, packageAppId, showProgress, tempPath, isPreload, restartAfter);
                this.notifyInstallCallback("32");
                return true;
            }
            // Results 1 and 2, cancel and stream error, return false with no report and no cleanup
            // here.
            return false;
        }
        return false;
    }

    /**
     * Calls for other manager ids go to the core. For this manager, op picks an action on the
     * current app; unlisted ops return null.
     */
    public Object handleManagerCall(final int managerId, final int op, final Object arg0, final Object arg1) {
        Object result = null;
        if (!this.checkManagerId(managerId)) {
            result = this.mICore.handle(managerId, op, arg0, arg1);
        }
        else {
            switch (op) {
                case 1: {
                    result = ((AppManager.currentApp == null) ? null : AppManager.currentApp.customValue);
                    break;
                }
                case 0: {
                    result = ((AppManager.currentApp == null) ? null : AppManager.currentApp.appId);
                    break;
                }
                case 2: {
                    // Ops 2, 6 and 7 use currentApp without a null check, unlike the read ops.
                    // String.valueOf turns a null arg1 into "null".
                    AppManager.currentApp.customValue = String.valueOf(arg1);
                    break;
                }
                case 3: {
                    result = ((AppManager.currentApp == null) ? null : Boolean.valueOf(AppManager.currentApp.isRunning()));
                    break;
                }
                case 4: {
                    result = ((AppManager.currentApp == null) ? null : AppManager.currentApp.dataLoader);
                    break;
                }
                case 8: {
                    result = ((AppManager.currentApp == null) ? null : AppManager.currentApp.dataLoader);
                    break;
                }
                case 9: {
                    result = ((AppManager.currentApp == null) ? null : AppManager.currentApp.currentPage());
                    break;
                }
                case 11: {
                    result = ((AppManager.currentApp == null) ? null : AppManager.currentApp.getAppRoot());
                    break;
                }
                case 6: {
                    AppManager.currentApp.requestAlt();
                    break;
                }
                case 7: {
                    AppManager.currentApp.requestPol();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns "" for an unknown app, an unknown key or an empty value. "direction" comes from the
     * global settings, not from the app.
     */
    public String getAppProperty(final String appid, final String key) {
        String app = null;
        final MscApplication ma = findApp(appid);
        if (ma == null) {
            app = "";
        }
        else if ("appname".equals(key)) {
            app = ma.appName;
        }
        else if ("appver".equals(key)) {
            app = ma.appVersion;
        }
        else if ("customername".equals(key)) {
            app = ma.customerName;
        }
        else if ("partnerid".equals(key)) {
            app = ma.partnerId;
        }
        else if ("partnername".equals(key)) {
            app = ma.partnerName;
        }
        else if ("direction".equals(key)) {
            app = SettingsStore.direction;
        }
        else if ("defaulturl".equals(key)) {
            app = ma.defaultUrl;
        }
        else if ("defaultapn".equals(key)) {
            app = ma.apnValue;
        }
        else if ("appstate".equals(key)) {
            // Sign states 0, 1 and 2 map to the three labels. No verifier or any other state gives
            // "[unknown]".
            app = "[unknown]";
            if (ma.verifier != null) {
                switch (ma.verifier.signState) {
                    case 0: {
                        app = "[normal]";
                        break;
                    }
                    case 1: {
                        app = "[warning]";
                        break;
                    }
                    case 2: {
                        app = "[restrict]";
                        break;
                    }
                }
            }
        }
        if (StringUtil.isEmpty(app)) {
            app = "";
        }
        return app;
    }

    /**
     * Two passes register apps not already listed. The first goes by APPLICATION_ tables in
     * SqliteStore, the second by installed folders whose global.xml matches.
     */
    public void loadInstalledApps() {
        final String[] tables = SqliteStore.listTables(null);
        if (tables != null) {
            for (int i = 0; i < tables.length; ++i) {
                if (tables[i].startsWith("APPLICATION")) {
                    try {
                        // Drops "APPLICATION" and the underscore after it: "APPLICATION_bank"
                        // gives "bank".
                        final String appId = tables[i].substring("APPLICATION".length() + 1);
                        if (appId.length() > 0 && !AppManager.appIds.contains(appId)) {
                            final MscApplication app = loadApp(appId, appId + "/", (byte) 2);
                            if (app != null) {
                                // Hidden apps are loaded but not listed. A table whose app no
                                // longer loads has its data tables and folder deleted.
                                if (!app.hidden) {
                                    AppManager.appList.add(app);
                                    AppManager.appIds.add(appId);
                                }
                            }
                            else {
                                deleteAppFiles(appId);
                            }
                        }
                    }
                    catch (Exception e) {
                        MscLogger.info("listApps exception:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        // Folders with a valid global.xml but no APPLICATION_ table are picked up here; loadApp
        // then creates that table.
        final String[] sappAppNames = scanInstalledAppIds();
        if (sappAppNames != null) {
            MscApplication app2 = null;
            for (final String id : sappAppNames) {
                if (id != null && !AppManager.appIds.contains(id)) {
                    app2 = loadApp(id, id + "/", (byte) 2);
                    if (app2 == null) {
                        continue;
                    }
                    AppManager.appList.add(app2);
                    AppManager.appIds.add(id);
                }
            }
        }
    }

    /**
     * Clearing installSuccess makes a running decompressPackage stop at its next entry. For an
     * .mscp path, the same destination and temporary folders that installMscp would use are then
     * handed to updateApp.
     */
    public void installAppFile(final String filePath) {
        this.installSuccess = false;
        if (filePath.endsWith(".mscp")) {
            final String tempPath = filePath.substring(filePath.lastIndexOf(47) + 1);
            final String tempFile = tempPath.substring(0, tempPath.indexOf(46));
            final String packagePath = ScreenConfig.appsPath + tempFile + "/";
            final String request = ScreenConfig.appsPath + tempFile + ScreenConfig.tempDirPrimary;
            this.updateApp(packagePath, request, tempFile);
        }
    }

    /**
     * Walks the bundled apps folder. Apps that needInstall reports are collected for the welcome
     * copy and loaded from assets (mode 0); apps it reports as current are skipped here.
     */
    public void scanApps() {
        final String[] installedApps = PlatformUtil.listAssets("apps");
        if (installedApps != null) {
            final int appCount = installedApps.length;
            final ArrayList welcomApps = new ArrayList<>(2);
            final boolean latestApp = false;
            for (int i = 0; i < appCount; ++i) {
                final String appName = installedApps[i];
                // Called for every app so sharedDir reflects this app before it is used below.
                final String appDir = resolveAppDir(appName);
                if (latestApp) {
                    final String[] paths = new String[2];
                    paths[0] = appDir;
                    if (!StringUtil.isEmpty(AppManager.sharedDir) && AppManager.sharedDir.contains(appName)) {
                        paths[1] = AppManager.sharedDir;
                    }
                    this.copyAppFiles(appName, appName, paths, appName);
                }
                else {
                    if (!this.needInstall(appName)) {
                        continue;
                    }
                    welcomApps.add(appName);
                }
                final MscApplication ar = loadApp(appName, appDir, (byte) 0);
                if (ar != null) {
                    AppManager.appList.add(ar);
                    AppManager.appIds.add(appName);
                }
            }
            // The welcome copy runs only when at least one app needs installing.
            if (welcomApps.size() > 0) {
                this.disposeWelcome(welcomApps);
            }
        }
    }

    /**
     * Returns false only when the copy-state preference is "COPYED" and isAppUpToDate passes, and
     * only while MainApplication is disabled or has no current folder. Every true result resets
     * the preference to "UNCOPY".
     */
    public boolean needInstall(final String appId) {
        boolean isInstall = true;
        final String state = PlatformUtil.getPreference(appId);
        MscLogger.debug("applist", appId + " is " + state);
        boolean isExists;
        boolean isCopyed;
        if (!MainApplication.enabled || StringUtil.isEmpty(MainApplication.currentAppDir)) {
            // This also stores the bundled version as the new "<id>_appver" when it differs.
            isExists = isAppUpToDate(appId, true);
            MscLogger.info("AppListManager needInstall appid:" + appId + ";isExist:" + isExists);
            isCopyed = StringUtil.isEqual(state, AppManager.copiedState);
        }
        else {
            isExists = false;
            isCopyed = false;
        }
        if (!isExists || !isCopyed) {
            PlatformUtil.setPreference(appId, AppManager.uncopyState);
            isInstall = true;
        }
        else {
            isInstall = false;
        }
        return isInstall;
    }

    /**
     * Starts a background thread for the path and returns at once, so callers do not wait for it.
     */
    public void copyFileAsync(final String tempFile) {
        new AppCopyThread(this, tempFile).start();
    }

    /**
     * The lists and the list page must exist before scanApps and loadInstalledApps fill them.
     * Bundled apps are scanned first, so the second pass skips ids already listed.
     */
    public void init() {
        APNManager.reset();
        AppManager.uiManager = (UiManager) getManagerByName("uimanager");
        AppManager.downloadManager = (DownloadCommandManager) getManagerByName("downloadmananger");
        AppManager.uploadManager = (UploadManager) getManagerByName("uploadmanager");
        AppManager.appSwitcher = new AppListPage(this);
        AppManager.appList = new ArrayList<>(2);
        AppManager.appIds = new ArrayList<>(2);
        this.scanApps();
        this.loadInstalledApps();
        SqliteStore.ensureTableWithColumns("MSC_JS_FILECACHE", true, AppManager.cacheKeys);
    }

    /**
     * For every open app, the page watcher is stopped and onResume is called. appStack is then
     * emptied and set to null, so openApp must run before the next getActiveStack.
     */
    public void releaseApps() {
        if (this.appStack != null) {
            for (final MscApplication app : (Stack<MscApplication>) this.appStack) {
                if (app.pageStack != null) {
                    app.pageStack.stopWatching();
                }
                app.onResume();
            }
            this.appStack.clear();
            this.appStack = null;
        }
        AppManager.currentApp = null;
    }

    /**
     * Enables single-page use of pageStack in getActiveStack before switching the frame into
     * pageStack.
     */
    public void showAppList() {
        this.stackEnabled = true;
        final BasePage page = AppManager.appSwitcher.open(false);
        UiManager.switchFrame(null, UiManager.pageCache, this.pageStack, page, "_self");
    }

    /**
     * True when any page on the manager's own stack has displayMode 2.
     */
    public boolean hasFullscreenPage() {
        boolean fullscreen = false;
        for (final BasePage tempPage : (Stack<BasePage>) this.pageStack) {
            if (tempPage.displayMode == 2) {
                fullscreen = true;
            }
        }
        return fullscreen;
    }

    /**
     * Pops the top of the current stack as the page to switch to, and disposes every remaining
     * page on that stack except those with displayMode 2.
     */
    public void popPage() {
        final Stack frameStack = getCurrentStack();
        final BasePage toPage = (BasePage) frameStack.pop();
        for (int i = 0; i < frameStack.size(); ++i) {
            if (((BasePage) frameStack.get(i)).displayMode != 2) {
                ((BasePage) frameStack.get(i)).dispose();
            }
        }
        final Stack backStack = AppManager.instance.pageStack;
        BasePage fullscreenBackPage = null;
        // The last displayMode 2 page on the manager's pageStack, if any, is passed along with
        // both stacks to switchFrameOrExit.
        for (final BasePage tempPage : (Stack<BasePage>) backStack) {
            if (tempPage.displayMode == 2) {
                fullscreenBackPage = tempPage;
            }
        }
        UiManager.switchFrameOrExit(frameStack, toPage, backStack, fullscreenBackPage, true);
    }
}
