/*
 * Installs an MSCU update package into an app's directory with rollback. installMscu reads the
 * header and app id, then either hands the stream to a JarInstallTask or calls installFromStream.
 * There, a per-app "_mscu" log table is opened and readEntries parses each entry and passes it to
 * processEntry, which backs up any existing target into the "_mscu" directory, deletes it, writes
 * new content for add entries and logs the operation. On success the backups and log are dropped;
 * on failure loadMscuIndex copies the backups back using the log first. installDir, mscuDir and
 * mscuDb are static state that readEntries or loadMscuIndex set before processEntry and
 * logOperation use them.
 */
package com.calvolia.app;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.callback.MainApplication;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * MSCU 资源包的安装器。<br>
 * <br>
 * MSCU 的文件格式定义：<br>
 * <pre>  uint 64: magic number, (in hex format) 0x964d5343550d0a00
 *   uint 4: skipped
 *   uint 2: app name length
 *   char n: app name (utf-8)
 *   
 *   uint 4:
 *   uint 1: file delta operation (1 - add; 2 - delete)
 *   uint 1: file operation
 *   uint 2: file name length
 *   char n: file name (utf-8)
 *   uint 4: file data length (in bytes)
 *   uint n: file data
 *   uint 4: file checksum/verify code
 *           
 *  repeat from the entry header for each entry
 * </pre>
 * <br>
 * 备份目录与记录表以 appId + "_mscu" 命名。<br>
 */
public class MscuInstaller {

    /**
     * Target app directory ending with a slash; file names are appended to it directly.
     */
    static String installDir = null;
    static String mscuDir = null;
    /**
     * Open log table of the running install; while null, logOperation records nothing.
     */
    private static Object mscuDb = null;
    static MessageBox loadingBar = null;

    static boolean installing = false;

    /**
     * Returns the app name from the header, or null when the first eight bytes are not the magic
     * number.
     */
    private static final String readMscuName(InputStream in) 
            throws IOException {
        String appId = null;

        byte[] header = new byte[8];
        in.read(header);

        if (header[0] == (byte) 0x96
                && header[1] == (byte) 0x4d
                && header[2] == (byte) 0x53
                && header[3] == (byte) 0x43
                && header[4] == (byte) 0x55
                && header[5] == (byte) 0x0d
                && header[6] == (byte) 0x0a
                && header[7] == (byte) 0x00) {
            // 跳过 4 个字节
            in.read(new byte[4]);

            byte[] buf = new byte[2];
            in.read(buf);

            // The name length is big-endian: bytes 0x01 0x02 give 258.
            int length = ((buf[0] & 0xff) << 8) | (buf[1] & 0xff);
            buf = new byte[length];
            in.read(buf);

            appId = new String(buf, "utf-8");
        }

        return appId;
    }

    private final static void showLoading() {
        loadingBar = UiManager.newQueue();
        loadingBar.setTitleText(MessageBox.title);
        loadingBar.showInput(Strings.installingMscu, true);
    }

    /**
     * Also clears the verifier's busy flag, so every path that hides the dialog ends the busy
     * state.
     */
    private final static void hideLoading() {
        if (loadingBar != null) {
            loadingBar.hide();
            loadingBar = null;
        }

        markNotBusy();
    }

    /**
     * Shows the install-failed message with an OK button and clears the busy flag.
     */
    private final static void showLoadingDone() {
        loadingBar = UiManager.newQueue();
        loadingBar.setTitleText(MessageBox.title);
        loadingBar.setPrimaryButtonListener();
        loadingBar.showOkOnly(MessageBox.title,
        		Strings.installMscuFailed, null);
        markNotBusy();
    }

    /**
     * Records "ADD:" or "DEL:" plus the file name as one row; other operation codes are dropped.
     * loadMscuIndex reads these rows to undo the install.
     */
    private final static void logOperation(byte operation, String fileName) {
        String option = null;
        if (operation == 1) {
            option = "ADD:";
        } else if (operation == 2) {
            option = "DEL:";
        }
        
        if (!StringUtil.isEmpty(option) && mscuDb != null) {
            SqliteStore.insertValue(mscuDb, option + fileName);
        }
    }

    /**
     * @param appId
     * @param table 是否创建新表
     */
    private static void openMscuDb(String appId, boolean table) {
        mscuDb = SqliteStore.ensureTable(appId + "_mscu", table);
    }

    /**
     * Returns true only when the file-system install succeeds; the JAR branch and any exception
     * leave it false.
     */
    public static final boolean installMscu(String mscuPath) {
        MscLogger.trace("applist","installMSCU mscuPath:"+mscuPath);
        showLoading();
        boolean success = false;
        InputStream fis = null;
        try {
            fis = FileUtil.openInputStream(FileUtil.open(mscuPath));
            String appId = readMscuName(fis);
            // Without the mscu magic number there is no app id and nothing to install.
            if (appId == null) {
                IoUtil.closeQuietly(fis);
                hideLoading();
                showLoadingDone();
                return false;
            }
            String copiedStatus = PlatformUtil.getPreferenceValue(appId);
            
            // The JAR branch is taken only for the running app's id when its stored preference
            // differs from AppManager.copiedState; the stream goes to the task and is not closed
            // here.
            if (!StringUtil.isSame(AppManager.copiedState, copiedStatus)
                    && MscMain.appId != null && MscMain.appId.equals(appId)) {
                // 在 JAR 内安装
                PlatformUtil.callRegistered("installmscu",
                        new JarInstallTask(appId, fis));
            } else {
                MscLogger.trace("applist","fs mode install mscu");
                success = installFromStream(appId, fis);
            }
        } catch (Exception e) {
            MscLogger.logError("installMSCU mscuPath="+mscuPath);
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Rejects any name with a ".." segment after turning backslashes into slashes: "a/../b" fails,
     * while "a/b" and null pass.
     */
    private static boolean staysInDir(String fileName) {
        if (fileName == null) {
            return true;
        }
        String[] parts = fileName.replace('\\', '/').split("/");
        for (String part : parts) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies one entry: a rejected name or an IOException returns false, an add entry returns
     * whether its content was fully written, and a delete entry returns true.
     */
    private final static boolean processEntry(final String appId,
            byte delfileop, byte fileop, 
            String fileName, InputStream in, int length) {
        if (!staysInDir(fileName)) {
            return false;
        }
        boolean written = true;
        try {
            final String path = mscuDir + fileName;
            final String destPath = installDir + fileName;
             
            // The existing file is copied to the backup path first, and its script and file cache
            // entries are dropped so no stale content stays cached.
            if (FileUtil.exists(destPath)) {       
                // 先备份原文件
                FileUtil.copy(destPath,path);
                
                MscApplication.getJsCache().remove(fileName);
                AppManager.deleteFileCache(
                        MainApplication.currentAppDir, fileName); 
            } 
                     
            // The target is removed for both operations; an add then writes it anew, and a
            // negative length leaves it deleted.
            boolean success = FileUtil.delete(destPath) == 1;
            
            MscLogger.trace("applist","delete "+destPath+";success="+success);
                
            if (delfileop == 1 && length >= 0) {
                success = writeFile(destPath, in, length);
                MscLogger.trace("applist","add "+destPath+";success="+success);
                written = success;
            }
            // Logged even after a failed write, so rollback still restores the backup.
            logOperation(delfileop, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return written;
    }

    private final static boolean verifyEntry(String entryName, 
            String appId, byte delfileop, int md5Len) {
        // 暂不做验证
        return true;
    }

    /**
     * Copies exactly contentLen bytes in reads of at most 20480 bytes, shrinking the last read so
     * nothing past the entry is consumed. For contentLen 50000 the reads are 20480, 20480, then
     * 9040. True only if the file was created and every byte arrived.
     */
    private final static boolean writeFile(String fullPath,
            InputStream in, int contentLen) {
        byte buf[] = new byte[Math.min(contentLen, 20 << 10)];
        int offset = buf.length;
        Object fd = null;
        OutputStream out = null;
        boolean success = false;
        try {
            fd = FileUtil.open(fullPath);
            success = FileUtil.create(fd) == 1;
            out = FileUtil.openOutputStream(fd);

            int size = 0;
            int count;
            // 只写入实际读到的字节，直到写满 contentLen
            while ((count = in.read(buf, 0, offset)) > 0 && size < contentLen) {
                size = size + count;
                out.write(buf, 0, count);
                if (offset > contentLen - size) {
                    offset = contentLen - size;
                }
            }
            // A stream that ends early leaves size below contentLen and the result false.
            success = success && size == contentLen;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            IoUtil.closeQuietly(out);
            FileUtil.release(fd);
        }
        return success;
    }

    /**
     * Takes the verifier out of DrawableCache and flags it as installing while the running app is
     * updated.
     */
    private static void markBusy() {
    	DrawableCache.getInstance()
                .unregister(AppManager.currentApp.verifier);
    	AppManager.currentApp.verifier.isInstallMSCU = true;
    }

    private static void markNotBusy() {
    	AppManager.currentApp.verifier.isInstallMSCU = false;
    }

    /**
     * 根据记录表把备份的文件恢复到应用目录，然后清除备份目录与记录表。
     * @param appId
     */
    public final static void loadMscuIndex(String appId) {
        installDir = ScreenConfig.appsPath + appId + "/";
        mscuDir = ScreenConfig.appsPath + appId + "_mscu/";
        // false opens without creating, so null means no log exists and only the backup directory
        // is cleared.
        mscuDb = SqliteStore.ensureTable(appId + "_mscu", false);

        if (mscuDb != null) {
            // All rows are read first, indexed from 1, and the handle is released before any
            // copying; a negative count gives an empty array.
            String[] values = new String[Math.max(SqliteStore.count(mscuDb), 0)];
            for (int index = 0; index < values.length; index++) {
                values[index] = SqliteStore.getText(mscuDb, index + 1);
            }
            SqliteStore.reserved(mscuDb);
            mscuDb = null;
            if (values != null) {
                try {
                    for (int index = 0, len = values.length; index < len; index++) {
                        // Only rows splitting into exactly two parts are restored:
                        // "ADD:js/main.js" deletes installDir plus js/main.js and copies the
                        // backup back, while a DEL row only copies it back.
                        String[] tmps = StringUtil.split(values[index], ":");
                        if (tmps != null && tmps.length == 2
                                && staysInDir(tmps[1])) {
                            String option = tmps[0];
                            String fileName = tmps[1];
                            String destPath = installDir + fileName;
                            String path = mscuDir + fileName;
                            if ("ADD".equalsIgnoreCase(option)) {
                                FileUtil.delete(destPath);
                            }
                            FileUtil.copy(path, destPath);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        clearMscu(appId);
    }

    public final static void clearMscu(String appId) {
        try {
            SqliteStore.dropTable(appId + "_mscu");
            FileUtil.delete(ScreenConfig.appsPath + appId + "_mscu/");
        } catch (Exception e) {
            MscLogger.traceThrowable("clearMscuDirAndDBInfo", e);
        }
    }

    /**
     * Opens without creating, so the result is true only when an install log exists; the handle is
     * released at once.
     */
    public final static boolean hasMscu(String appId) {
        Object db = SqliteStore.ensureTable(appId + "_mscu", false);
        boolean success = db != null;
        SqliteStore.reserved(db);
        return success;
    }

    public final static boolean mscuExists(String appId) {
        // Starts true, so an IOException from the check reports the backup directory as present.
        boolean result = true;
        try {
            result = FileUtil.exists(ScreenConfig.appsPath + appId + "_mscu/");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * active marks that the app being updated is the current one, which keeps it busy during the
     * install and restarts it after a failure.
     */
    final static boolean installFromStream(final String appId, InputStream in) {
        boolean success = false;
        boolean active = false;
        try {
            active = StringUtil.isEqual(MainApplication.currentAppDir, appId);
            if (active) {
                markBusy();
            }
            openMscuDb(appId, true);

            // readEntries returns true or throws, so reaching the next line means every entry
            // applied.
            success = readEntries(appId, in);
            hideLoading();
            clearMscu(appId);
        } catch (Exception e) {
            MscLogger.trace("applist","parseMscuData Exception:" + e);
            success = false;

            // Undoes the partial install from the log before showing the failure.
            MscuInstaller.loadMscuIndex(appId);
            hideLoading();
            showLoadingDone();

            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(in);
            MscLogger.trace("applist","mscu file install over");

            // Config is reread whether the install succeeded or was rolled back.
            MscApplication app = AppManager.findApp(appId);
            if (app != null) {
                app.readConfig();
            }

            if (success) {
                AppManager.deleteFileCache(appId, null);
                MessageBox messageBox = UiManager.newQueue();
                messageBox.setListener(new ComponentClickHandler(
                		messageBox, active, active, appId));
                UiManager.dispatchQueueOp(messageBox,
                        MessageBox.title, 
                        Strings.installMscuSuccess, 0,
                        (byte) 5);
            } else if (active) {
                AppManager.startApp(appId, (String[]) null, true);
            }
        }
        return success;
    }

    /**
     * Reads entries until the stream is exhausted; a rejected or failed entry throws, which
     * installFromStream turns into a rollback.
     */
    private final static boolean readEntries(final String appId, InputStream in)
            throws Exception {
        installDir = ScreenConfig.appsPath + appId + "/";
        mscuDir = ScreenConfig.appsPath + appId + "_mscu/";
        // buf ends each pass as a fresh four-byte array, so the loop condition always reads a
        // four-byte entry header.
        byte[] buf = new byte[4];
        while (in.read(buf) > 0) {
            StringUtil.toInt(buf);

            // 文件操作符
            buf = new byte[1];
            in.read(buf);
            byte delfileop = buf[0];

            // 处理标记
            buf = new byte[1];
            in.read(buf);
            byte fileop = buf[0];

            // 文件名长度
            buf = new byte[2];
            in.read(buf);
            int length = (buf[0] & 0xff) << 8 | (buf[1] & 0xff);

            // 文件名
            String filename = null;
            if (length > 0) {
                buf = new byte[length];
                in.read(buf);
                filename = new String(buf, "utf-8");
            }

            buf = new byte[4];
            /* 文件内容 */
            in.read(buf);
            // 内容长度
            int contentLen = StringUtil.toInt(buf);

            // For an add entry with a non-negative length, processEntry reads the content bytes
            // itself before the verify field is read.
            if (!processEntry(appId, delfileop, fileop, filename,
                    in, contentLen)) {
                throw new Exception();
            }

            buf = new byte[4];

            // 验证标记
            in.read(buf);
            // 验证码的长度
            int md5Len = StringUtil.toInt(buf);

            // A false check also aborts through an exception.
            if (!verifyEntry(filename, appId, delfileop, md5Len)) {
                throw new Exception();
            }
        }

        return true;
    }
}
