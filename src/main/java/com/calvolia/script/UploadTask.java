/*
 * Models one script upload job as an XML task element with file and data children, plus the
 * RequestTask that carries it. A job is either built by createTask and the
 * addUploadItem/addDataField ids, or restored from saved XML through loadTaskData. Items can be
 * added only until start is first called. start checks every file child, prepares the request,
 * sets state to 0, dispatches an event to the request's listener and starts the UploadManager
 * worker. finish removes the task from UploadManager and saves the upload XML. The remaining ids
 * read counters and attributes back from the XML.
 */
package com.calvolia.script;

import com.a.b.b.b_2;
import com.a.b.b.f;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.app.AppManager;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.settings.SettingsStore;
import com.calvolia.upload.UploadManager;
import java.io.IOException;

public class UploadTask extends com.a.b.b.e {
    /**
     * The script names start, stop, resume and abort map to 2900015-2900018, which evalNative
     * handles as start, cancel, resume and finish.
     */
    public static final com.a.b.b.e prototype = new com.a.b.b.e(UploadTask.OBJECT_PROTOTYPE).addNative(
            "fileCount", 290003, -1).addNative("totalFileSize", 290004, -1).addNative("fileNames", 290005, -1)
            .addNative("state", 290006, -1).addNative("fileIndex", 290007, -1).addNative("fileID", 290008, -1)
            .addNative("fileSize", 290009, -1).addNative("uploadedBytes", 2900010, -1).addNative("resultCode",
                    2900011, -1).addNative("responseData", 2900019, -1).addNative("name", 2900013, -1).addNative(
                    "addUploadItem", 290001, 2).addNative("addDataField", 290002, 2).addNative("start", 2900015, 0)
            .addNative("stop", 2900016, 0).addNative("resume", 2900017, 0).addNative("abort", 2900018, 0);
    // task.responseText
    String responseText;
    /**
     * Null until createTask runs, and again after dispose; start returns false while it is null.
     */
    RequestTask request = null;
    /**
     * The task element. The counters scripts read (fileNumber, totalFileSize) are stored on it as
     * text attributes.
     */
    Object taskData = null;
    String taskName = "";
    /**
     * hasFiles and hasData are set when a file or data child is added or loaded; a task with
     * neither fails start with error 703.
     */
    boolean hasFiles = false;
    boolean hasData = false;
    /**
     * Set at the top of start before any check, so addUploadItem and addDataField refuse new items
     * even after a start that returned false.
     */
    boolean started = false;

    String taskId = null;
    /**
     * Next fileindex to assign; after n added files it equals n. loadTaskData does not advance it.
     */
    int fileIndexCounter = 0;
    /*
     * tag[i]=jsName;
     */
    f fileNames = null;
    // -3 until started, 0 once started
    int state = -3;
    // 701: file missing, 702: file rejected by size check, 703: nothing to upload
    int errorCode = 0;

    public UploadTask() {
        super(prototype);
    }

    /**
     * Must run before start, which returns false while request is null. The attachments hold this
     * task, the task element and "1"; finish reads the element back from attachments[1].
     */
    public void createTask() {
        this.request = RequestFactory.createTask(SettingsStore.accountAlias);
        this.request.setFlags(5);

        this.taskData = XmlUtil.createElement(null, "task");
        taskId = String.valueOf(System.currentTimeMillis());
        XmlUtil.setAttribute(this.taskData, "taskId", taskId);
        XmlUtil.setAttribute(this.taskData, "Name", taskName);
        XmlUtil.setAttribute(this.taskData, "state", "-3");
        this.request.attachments = new Object[] { this, this.taskData, String.valueOf(1) };
    }

    /**
     * Changes only the field, not the state attribute of the task element.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Anything that is not an XML element is ignored. Each file child adds its jsFileName to
     * fileNames and sets hasFiles, and any data child sets hasData. Calling this twice on the same
     * object appends the names a second time.
     */
    public void loadTaskData(Object uploadtaskData) {
        if (XmlUtil.isElement(uploadtaskData)) {
            this.taskData = uploadtaskData;
            if (fileNames == null) {
                fileNames = new f();
            }
            taskName = XmlUtil.getAttribute(this.taskData, "Name");

            int count = XmlUtil.getChildCount(this.taskData);
            for (int i = 0; i < count; i++) {
                Object item = XmlUtil.getChild(this.taskData, i);
                String tag = XmlUtil.getTagName(item);
                if ("file".equals(tag)) {
                    hasFiles = true;
                    String jsFileName = XmlUtil.getAttribute(item, "jsFileName");
                    fileNames.a(fileNames.a(), jsFileName);
                }
                if ("data".equals(tag)) {
                    hasData = true;
                }
            }
        }
    }

    /**
     * A null or empty path returns false without setting errorCode. Otherwise the checks run in
     * order: no files and no data gives 703, a missing file gives 701, and a file that
     * isSizeAllowed rejects gives 702. The first match is stored in errorCode. An IOException also
     * returns false but leaves errorCode unchanged.
     */
    public boolean validateFile(String path) {

        int code = 0;
        try {
            if (path == null || path.equals("")) {
                return false;
            }
            if (!this.hasFiles && !this.hasData)
                code = 703;
            else if (path != null && !FileUtil.exists(path))
                code = 701;
            else if (path != null && !FileUtil.isSizeAllowed(path))
                code = 702;

            if (code >= 701) {
                errorCode = code;
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean start() {
        this.started = true;
        // A running task (state 0 or above) returns false here, so a second start or a resume does
        // nothing.
        if (request == null || state >= 0)
            return false;
        if (this.taskData != null) {
            if (!this.hasFiles && !this.hasData) {
                errorCode = 703;
                return false;
            }

            int count = XmlUtil.getChildCount(this.taskData);
            for (int i = 0; i < count; i++) {
                Object item = XmlUtil.getChild(this.taskData, i);
                String tag = XmlUtil.getTagName(item);
                if ("file".equals(tag)) {
                    String fPath = XmlUtil.getAttribute(item, "FilePath");
                    if (!validateFile(fPath)) {
                        // While state is still the initial -3, no listener call is made. Only a
                        // state such as -1, set through setState, sends -3 and this task to the
                        // listener.
                        if (state != -3)
                            this.request.getListener().processBack(
                                    new Object[] { String.valueOf(-3), this });
                        return false;
                    }
                }
            }
        }

        // Reached only when every file passed, so any earlier error code is cleared.
        errorCode = 0;

        this.request.maxRetries = 0;
        this.request.setFollowRedirect(true);
        // From here on, start and resume return false and cancel takes effect.
        this.state = 0;

        ScriptHelper.dispatchEvent(null, this.request.getListener(), 11,
                this);

        // start worker thread
        UploadManager.getInstance().startWorker();

        return true;
    }

    /**
     * Has an effect only after a successful start. It sends -3 and this task to the listener's
     * processBack but does not change state itself.
     */
    public void cancel() {
        if (state >= 0)
            this.request.getListener().processBack(
                    new Object[] { String.valueOf(-3), this });
    }

    /**
     * Runs the same checks as start, so it returns false while state is 0 or higher.
     */
    public boolean resume() {
        return start();
    }

    /**
     * After this, request is null, so start returns false and finish does nothing; the name id
     * then yields null.
     */
    public void dispose() {
        this.request = null;
        this.taskData = null;
        this.taskName = null;
    }

    /**
     * Acts only while request is set. The task element is removed from getUploadItems() before
     * saveUploadXml runs, so the saved XML no longer includes this task.
     */
    public void finish() {
        if(this.request!=null)
        {
            Object item = ((Object[]) this.request.attachments)[1];
            XmlUtil.removeChild(UploadManager.getUploadItems(), item);
            ScriptBridge.runtime.processCmd(null, (byte) 11, this.request);
            UploadManager.removeTask(this);
            UploadManager.saveUploadXml();
        }
    }

    public void evalNative(int index, f scope, int base, int nargs) {

        Object item = null;
        // Looked up before the switch on every call, whatever the id. Only the per-file ids
        // (fileIndex, fileID, fileSize, uploadedBytes) use it, and it stays null when taskData is
        // null.
        if (this.taskData != null)
            item = XmlUtil.findChildByAttribute(this.taskData, "fileindex");
        switch (index) {

        case 290001: // addUploadItem
            if (!started) {
                String jsPath = scope.f(base + 3);
                String path = jsPath;
                // Every ':' becomes '/' and jsDataPath is prepended, so "jsdata:img/a.png" becomes
                // jsDataPath + "jsdata/img/a.png".
                if (path.startsWith("jsdata:")) {
                    path = path.replace(':', '/');
                    path = AppManager.currentApp.jsDataPath + path;
                }
                if (path.startsWith("file://")) {
                    path = path.substring(7);
                }
                
                try {
					// A missing file writes b_2.a and adds nothing. If exists throws, the error is
					// only printed and the item is still added.
					if (!FileUtil.exists(path)) {
					    // 返回错误码
					    scope.a(base, b_2.a);
					    break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
                // The current time in milliseconds serves as both the item id and the value
                // written back to the script.
                String id = String.valueOf(System.currentTimeMillis());
                String jsFileName = scope.f(base + 2);
                Object UploadItem = XmlUtil.createElement(taskData, "file");
                XmlUtil.setAttribute(UploadItem, "itemid", id);
                XmlUtil.setAttribute(UploadItem, "state", "-1");
                XmlUtil.setAttribute(UploadItem, "Name", jsFileName);
                XmlUtil.setAttribute(UploadItem, "FilePath", path);
                XmlUtil.setAttribute(UploadItem, "jsFileName", jsPath);
                XmlUtil.setAttribute(UploadItem, "uploadBytes", "0");
                // fileindex takes the counter before the increment and fileNumber the value after
                // it; for example, the third file gets fileindex 2 and fileNumber becomes 3.
                XmlUtil.setAttribute(UploadItem, "fileindex", String.valueOf(fileIndexCounter++));
                XmlUtil.setAttribute(taskData, "fileNumber", String.valueOf(fileIndexCounter));
                // With no '/' in the path, lastIndexOf gives -1 and the whole path becomes the
                // file name.
                int index1 = path.lastIndexOf('/');
                String fileName = path.substring(index1 + 1, path.length());
                XmlUtil.setAttribute(UploadItem, "fileName", fileName);
                long size = ScriptHelper.getFileSize(path);
                XmlUtil.setAttribute(UploadItem, "fileSize", String.valueOf(size));
                // The total grows across calls and is parsed back from text each time; for
                // example, files of 1000 and 2500 bytes leave 3500.
                size += Long.parseLong(XmlUtil.getAttributeOrDefault(taskData, "totalFileSize", "0"));
                XmlUtil.setAttribute(taskData, "totalFileSize", String.valueOf(size));
                // for getfileindex
                XmlUtil.setAttribute(taskData, "fileindex", String.valueOf(0));

                XmlUtil.insertChild(taskData, UploadItem, 2);

                if (fileNames == null) {
                    fileNames = new f();
                }
                // The script's original path (jsPath) is stored, not the resolved one, which
                // matches the jsFileName that loadTaskData reads back.
                fileNames.a(fileNames.a(), jsPath);
                scope.a(base, id);

                this.hasFiles = true;
            } else {
                scope.a(base, b_2.a);
            }
            break;

        case 290002: // addDataField
            if (!started) {
                String name = scope.f(base + 2);
                String value = scope.f(base + 3);
                // Data fields get the same state "-1" as file items but no index or size
                // attributes.
                Object data = XmlUtil.createElement(taskData, "data");
                XmlUtil.setAttribute(data, "Name", name);
                XmlUtil.setAttribute(data, "Value", value);
                XmlUtil.setAttribute(data, "state", "-1");
                XmlUtil.insertChild(taskData, data, 2);
                this.hasData = true;
                scope.a(base, true);
            } else {
                scope.a(base, false);
            }
            break;

        case 290003: // fileCount
            // A missing attribute reads as "0" before conversion, so an empty task reports 0.
            scope.a(base, (double) StringUtil.parseInt(XmlUtil.getAttributeOrDefault(taskData, "fileNumber", "0"), 0));
            break;

        case 290004: // totalFileSize
            scope.a(base, (double) StringUtil.parseLong(XmlUtil.getAttributeOrDefault(taskData, "totalFileSize", "0"), 0));
            break;

        case 290005: // fileNames
            scope.a(base, this.fileNames);
            break;

        case 290006: // state
            scope.a(base, (double) this.state);
            break;

        case 290007: // fileIndex,in fileitem
            scope.a(base, (double) StringUtil.parseInt(XmlUtil.getAttribute(item, "fileindex"), 0));
            break;

        case 290008: // fileID
            scope.a(base, XmlUtil.getAttribute(item, "itemid"));
            break;
        case 290009: // fileSize,in fileitem
            scope.a(base, (double) StringUtil.parseLong(XmlUtil.getAttribute(item, "fileSize"), 0));
            break;
        case 2900010: // uploadedBytes,in fileitem
            // Read from the uploadBytes attribute, which addUploadItem starts at "0".
            scope.a(base, (double) StringUtil.parseInt(XmlUtil.getAttribute(item, "uploadBytes"), 0));
            break;
        case 2900011: // resultCode
            // 0 after a successful start; otherwise the last 701, 702 or 703 set by validateFile
            // or start.
            scope.a(base, (double) this.errorCode);
            break;
        case 2900013: // name
            scope.a(base, this.taskName);
            break;
        case 2900014: // name
            // Writes to taskData, so createTask or loadTaskData must have run first.
            this.taskName = scope.f(base);
            XmlUtil.setAttribute(this.taskData, "Name", this.taskName);
            break;
        case 2900015: // start
            boolean event = start();
            scope.a(base, event);
            break;
        case 2900016: // cancel
            // Reached through the script name "stop"; 2900018, reached through "abort", runs
            // finish.
            cancel();
            break;
        case 2900017: // resume
            scope.a(base, resume());
            break;
        case 2900018: // finish
            finish();
            break;
        case 2900019: // responseText
            scope.a(base, responseText);
            break;
        default:
            super.evalNative(index, scope, base, nargs);
            break;
        }
    }

    public int getState() {
        return this.state;
    }

    public RequestTask getRequest() {
        return this.request;
    }

    public String toString() {
        return "[object UploadTask]";
    }

}
