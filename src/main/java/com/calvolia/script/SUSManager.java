/*
 * Runs an update check and a file download for scripts. update(url) sends a request whose body is
 * buffered and parsed, setting state 11 (with updateURL), 12 or 19. download([url]) sends a
 * request whose headers name the file; its bytes are written under SettingsStore.downloadDir while
 * state goes from 21 to 22. The same object is receive listener, net-state listener and error
 * handler for both requests, and the downloading flag tells the callbacks which phase they serve.
 * State 99, set by cancel, and 23, set on download failures, make the data and completion
 * callbacks only close the progress window.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.NetStateListener;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.PercentCodec;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.InputElement;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SUSManager extends e implements ReceiveListener, NetStateListener, BackProcessor {
	/**
	 * True when the current request is a file download rather than the update check.
	 * handleUpdateInfo sets it on state "0", and download sets it for an explicit url. closeStream
	 * and processReceiveOver clear it.
	 */
	private boolean downloading = false;
	private Object source = null;
	private c_2 callback = null;
	/**
	 * Values set in this class: 10 check sent, 11 update available, 12 no update, 19 check failed,
	 * 21 receiving, 22 download complete, 23 download error, 30 install started, 99 cancelled.
	 * processBack may overwrite it with any integer it parses.
	 */
	private int state = 0;
	private int errorCode = -1;
	/**
	 * -1 means unknown. processReceiveOver resets it to -1 and closeStream to 0.
	 */
	private long totalSize = -1;
	private int currentSize = 0;
	/**
	 * Static and initialised to false. Every progress-window branch here tests it.
	 */
	private static boolean showProgress = false;
	private String errorMessage = "";
	RequestTask netTask = null;
	private Object fileHandle = null;
	String fileName = null;
	String fileExtension = null;
	private String updateUrl = null;// 更新地址
	private String filePath = null;// 下载文件的本地路径
	ByteArrayOutputStream buffer = null;
	OutputStream output = null;
	MessageBox progressWindow = null;
	/**
	 * The -1 entries are read-only properties backed by getter ids. onstatechange reads through
	 * 260001, and evalNative stores a callback under 260002.
	 */
	public static final e susPrototype = new e(OBJECT_PROTOTYPE)
			.addNative("onstatechange", 260001, -1)
			.addNative("update", 260005, 1)// update(url)
			.addNative("download", 260006, 1)// download([url]) 可选，缺省时使用检查更新返回的地址
			.addNative("checkType", 260007, 0)// checkType()
			.addNative("install", 260008, 2)// install
			.addNative("cancel", 260009, 2)
			.addNative("state", 260003, -1)
			.addNative("errorCode", 260010, -1)
			.addNative("errorMessage", 260011, -1)
			.addNative("download_currentSize", 260013, -1)
			.addNative("download_totalSize", 260012, -1);

	/**
	 * Example: "h/get?f=a%20b.apk" becomes "a%20b.apk" after the first '=' (an '=' at index 0 is
	 * ignored), gives extension "apk", then decodes to "a b.apk" when istextOrExe is false. If
	 * decoding throws, the whole url is used and baseName keeps only the part after its last
	 * slash.
	 */
	private void setFileName(String url, boolean istextOrExe) {
		if (url != null) {
			// 截取file
			fileName = url;
			int fileMark = fileName.indexOf("=");

			int fileContainerIndex = -1;// 文件扩展名分隔符的index
			if (fileMark > 0) {
				fileName = fileName.substring(fileMark + 1);
			}
			fileContainerIndex = fileName.lastIndexOf('.');
			if (fileContainerIndex != -1 && fileContainerIndex != fileName.length()) {
				this.fileExtension = fileName.substring(fileContainerIndex + 1);
			}
			if (!istextOrExe) {
				try {
					fileName = PercentCodec.decodePercent(fileName);
				} catch (Exception e) {
					fileName = url;
				}
			}
			fileName = baseName(fileName);
		}
	}

	private static String baseName(String name) {
		// Cuts at the last '/' or '\\'. A name that is exactly "." or ".." becomes "_" or "__", so
		// the result has no separator and is neither "." nor "..". Example: "x/.." gives "..",
		// which becomes "__".
		int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if (cut >= 0) {
			name = name.substring(cut + 1);
		}
		if (name.equals(".") || name.equals("..")) {
			name = name.replace('.', '_');
		}
		return name;
	}

	public SUSManager() {
		super(susPrototype);
	}

	private void notifyState() {
		// source is set only by id 260000. Before that call, the script is notified with a null
		// source.
		ScriptBridge.createNativeCall(source, this, 10,null );
	}

	/** ****************************************************************************** */
	/** ********************************下载的一系列方法**************************************** */
	/** ****************************************************************************** */
	/**
	 * 开始下载的动作
	 */
	private void startDownload() {
		// Does nothing once cancelled (state 99).
		if (state != 99) {
			try {
				netTask.setKeepAlive(false);
				UiManager.getInstance().mainQueue.clear();
				try {
					// Any existing file of the same name is deleted and recreated, so writing
					// starts from an empty file.
					filePath = SettingsStore.downloadDir + fileName;
					fileHandle = FileUtil.openFile(filePath);
					if (FileUtil.exists(fileHandle)) {
						FileUtil.deleteFile(fileHandle);
						FileUtil.createFile(fileHandle);
					} else {
						FileUtil.createFile(fileHandle);
					}
					output = FileUtil.openOutputStream(fileHandle);
				} catch (IOException e) {
					e.printStackTrace();
					// If the file cannot be opened, output stays null. processReceiveData then
					// returns without writing, and state 23 carries the error.
					this.state = 23;
					errorMessage = Strings.downloadError;
				}
				currentSize = 0;
				if (SUSManager.showProgress) {
					progressWindow = new MessageBox(1);
					progressWindow.addListener(new SusCancelListener(this));
					progressWindow.showButtons(new InputElement[] { progressWindow.getSecondaryButton() }, MessageBox.title,
							Strings.downloading + fileName, "", false, (byte) 0);
					// Cancellation may happen while the dialog is being built, so the state is
					// checked again after showing it.
					if (state == 99) {
						this.closeProgress();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void updateProgress() {
		if (progressWindow != null) {
			synchronized (progressWindow) {
				// Shifting right by 10 is integer division by 1024, giving K. Example: currentSize
				// 5000 gives 4 and totalSize 3000 gives 2, so curSize is capped to 2 and the text
				// reads "[2K/2K]".
				long curSize = currentSize >> 10, maxSize = totalSize >> 10;
				if (curSize >= maxSize) {
					curSize = maxSize;
				}
				StringBuffer showString = new StringBuffer();
				showString.append("[").append(curSize).append("K/").append(maxSize).append("K]");
				progressWindow.setText(showString.toString());
			}
		}
	}

	/**
	 * 关闭文件流的方法：
	 */
	private void closeStream() {
		// The progress window is closed first so it is gone even if closing the file fails. If
		// close throws, flush, close and closeFile are tried once more.
		closeProgress();
		if (output != null) {
			try {
				output.flush();
				output.close();
				FileUtil.closeFile(fileHandle);
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					output.flush();
					output.close();
					FileUtil.closeFile(fileHandle);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			fileHandle = null;
			output = null;
		}
		downloading = false;
		totalSize = 0;
		currentSize = 0;
	}

	public void fireCallback() {
		c_2 cb = callback;
		if (cb != null) {
			f frame = new f();
			frame.a(0, source);
			frame.a(1, source);
			frame.a(2, cb);
			// Unlike notifyState, this calls the script callback directly with source in slots 0
			// and 1 and the callback in slot 2.
			cb.a(frame, 1, 0);
		}
	}

	public void handleUpdateInfo(Object res) {
		// The type attribute is compared case-insensitively through toLowerCase. The local state
		// shadows the field, which is why the assignments use this.state.
		if ("sus_update".equals(XmlUtil.getAttributeOrDefault(res, "type", "").toLowerCase())) {
			String state = XmlUtil.getAttribute(res, "state");
			if ("0".equals(state)) {
				this.state = 11;
				// Setting downloading here lets a later download() with no argument fall back to
				// updateUrl.
				downloading = true;
				updateUrl = XmlUtil.getAttribute(res, "updateURL");
				MscLogger.logDebug("need update;Url:" + updateUrl);
			} else if ("-1".equals(state)) {
				this.state = 12;
				MscLogger.logDebug("needn't update");
			} else {
				this.state = 19;
				MscLogger.logDebug("update fail");
			}
		} else {
			this.state = 19;
			MscLogger.logDebug("update fail");
		}

	}

	public void closeProgress() {
		// progressWindow is checked again inside the lock but set to null outside it.
		if (showProgress && progressWindow != null) {
			synchronized (progressWindow) {
				if (progressWindow != null) {
					progressWindow.hide();
				}
			}
			progressWindow = null;
		}
	}

	public void cleanup() {
		try {
			// The handle is captured first because closeStream sets fileHandle to null, and the
			// partial file must still be deleted afterwards.
			Object handle = fileHandle;
			this.closeStream();
			FileUtil.deleteFile(handle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void evalNative(int id, f frame, int sp, int argCount) {

		switch (id) {
		case 260000: {
			source = ScriptBridge.runtime.processSrc((byte) 42, null, null, this, null);
			break;
		}
		case 260001: // ONSTATECHANGE
			frame.a(sp, callback);
			break;
		case 260002: // ONSTATECHANGE
			callback = (c_2) frame.e(sp);
			break;
		case 260003: // getState
			frame.a(sp, state);
			break;
		case 260005: { // update
			// The reply comes back through processReceiveCmd, processReceiveData and
			// processReceiveOver. With downloading false, those buffer it for handleUpdateInfo.
			state = 10;
			String url = frame.f(sp + 2);
			netTask = RequestFactory.createTask(SettingsStore.accountAlias);
			netTask.setKeepAlive(false);
			netTask.setName(url);
			netTask.setCallback((ReceiveListener) this);
			netTask.setListener(this);
			netTask.setErrorHandler(this);
			netTask.debug = true;
			ScriptBridge.runtime.processHref(netTask);
			notifyState();
			break;
		}
		case 260006:// download([url])
		{
			String url;
			// When frame.i is true for the argument slot, the url is treated as omitted.
			if (frame.i(sp + 2)) {
				url = null;
			} else {
				url = frame.f(sp + 2);
			}
			if (url != null)
				downloading = true;

			// A request is sent only for a non-empty explicit url, or for a download after a check
			// has set updateUrl. Example: download() before any successful check has url null and
			// downloading false, so nothing is sent and state stays as it is.
			if ((downloading && updateUrl != null && !updateUrl.equals("")) || (url != null && !url.equals(""))) {
				if (url == null)
					url = updateUrl;

				netTask = null;
				netTask = RequestFactory.createTask(SettingsStore.accountAlias);
				netTask.setKeepAlive(false);
				netTask.setName(url);
				netTask.setCallback((ReceiveListener) this);
				netTask.setListener(this);
				netTask.setErrorHandler(this);
				netTask.debug = true;
				ScriptBridge.runtime.processHref(netTask);
			}
		}
			break;
		case 260007: // checkType()
			// The extension from setFileName is returned only after a completed download (state
			// 22). Otherwise null is returned.
			if (state == 22) {
				frame.a(sp, fileExtension);
			} else {
				frame.a(sp, null);
			}
			break;
		case 260008: // install
			// Install starts only from state 22. In any other state, processBack("0") sets state
			// to 0 and notifies the script.
			if (state == 22) {
				state = 30;
				new CertInstallThread(this, frame, sp).start();
			} else {
				processBack("0");
			}
			break;
		case 260009: { // cancel
			// Command 11 is issued with netTask for states 1 to 19 and 20 to 23; state 30 issues
			// command 64 with filePath instead. Every path then sets state 99, deletes the file
			// through cleanup, and notifies the script.
			if (state > 0 && state <= 19) {
				ScriptBridge.runtime.processCmd(null, (byte) 11,
						netTask);
				netTask = null;
			} else if (state >= 20 && state <= 23) {
				ScriptBridge.runtime.processCmd(null, (byte) 11,
						netTask);
				netTask = null;
			} else if (state == 30) {
				ScriptBridge.runtime.processCmd(null, (byte) 64, filePath);
			}
			state = 99;
			cleanup();
			notifyState();
			break;
		}
		case 260010: { // getErrorCode
			frame.a(sp, errorCode);
			break;
		}
		case 260011: { // getErrorMessage
			frame.a(sp, errorMessage);
			break;
		}
		case 260012: {
			frame.a(sp, totalSize);
			break;
		}
		case 260013: {
			// currentSize is returned as a double, while totalSize is returned as its long value.
			frame.a(sp, (double) currentSize);
			break;
		}
		default:
			super.evalNative(id, frame, sp, argCount);
			break;
		}
	}

	public void netState(byte state, RequestTask task) { // 网络回调
		// Only task priorities 2, 1, 10 and 11 are treated as failure; any other value is ignored.
		// The parameter state shadows the field.
		byte protCode = task.getPriority();
		if (protCode == 2 || protCode == 1
				|| protCode == 10 || protCode == 11) {
			if (downloading) {
				// A failed download sets 23 with downloadError and removes the partial file. A
				// failed check sets 19.
				this.state = 23;
				errorMessage = Strings.downloadError;
				try {
					if (output != null)
						output.close();
					if (fileHandle != null)
						FileUtil.closeFile(fileHandle);
					FileUtil.deleteFile(fileHandle);
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
				output = null;
				fileHandle = null;
				notifyState();
				MscLogger.logDebug("download error");
			} else {
				this.state = 19;
				MscLogger.logDebug("update fail or conn server error");
				notifyState();
			}
		}
	}

	// 回调请求的回调函数
	public Object processBack(Object param) {
		// 根据返回的状态码处理
		state = Integer.parseInt((String) param);
		switch (state) {
		// Codes 32 and 39 delete the downloaded file; 39 also sets installError. Every code,
		// listed or not, is reported through notifyState.
		case 32: {
			try {

				FileUtil.deletePath(SettingsStore.downloadDir + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		case 39: {
			errorMessage = Strings.installError;
			try {

				FileUtil.deletePath(SettingsStore.downloadDir + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			break;
		default:
			break;
		}
		notifyState();
		return null;
	}

	public void processReceiveCmd(String[] header, String[] data, int index, int len, RequestTask task) {
		if (state == 99) {
			closeProgress();
		} else {
			if (downloading) {
				this.state = 21;
				// The total size is taken from task.sendTime, as filled in for this response.
				totalSize = task.sendTime;
				if (header != null && data != null) {
					StringUtil.parseHeaders(task, header, data);
					// The file name comes from task.encoding after parseHeaders. When it is null
					// the download fails with state 23, and task.keepOpen decides whether the name
					// is percent-decoded.
					if (task.encoding == null) {
						this.state = 23;
						notifyState();
						return;
					} else {
						setFileName(task.encoding, task.keepOpen);
					}
					// The file is created and opened only when task.receivedBytes is 0.
					if (task.receivedBytes == 0)
						startDownload();
				}
				if (currentSize != task.receivedBytes)
					currentSize = (int) task.receivedBytes;
				notifyState();
			} else {
				// For the update check, each header callback starts a new buffer, dropping any
				// earlier bytes.
				buffer = new ByteArrayOutputStream();
			}
		}
	}

	public void processReceiveData(byte[] b, int len) {
		if (state == 23 || state == 99) {
			closeProgress();
		} else {
			if (downloading) {
				// The task's own byte count wins whenever it differs. Example: currentSize 100
				// plus len 50 gives 150, and if netTask.receivedBytes is 160 the value becomes
				// 160.
				currentSize += len;
				if (netTask.receivedBytes != currentSize)
					currentSize = (int) netTask.receivedBytes;
				try {
					if (output != null) {
						output.write(b, 0, len);
					} else
						return;
					output.flush();
					if (SUSManager.showProgress) {
						updateProgress();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				notifyState();
			} else {
				if (buffer != null)
					buffer.write(b, 0, len);
			}
		}
	}

	public void processReceiveOver(Object desc) {
		if (state == 23 || state == 99) {
			closeProgress();
		} else {
			try {
				if (downloading) {
					// Only a download still in state 21 becomes 22 and has its stream closed.
					// downloading is cleared either way.
					if (this.state == 21) {
						this.state = 22;
						closeStream();
					}
					downloading = false;
				} else if (state != 19) {
					if (buffer != null) {
						// If the buffered body cannot be parsed, state becomes 19. If no buffer
						// was started, state is left unchanged.
						Object content = StringUtil.parseDocument(buffer.toByteArray());
						if (content != null) {
							handleUpdateInfo(content);
							buffer = null;
						} else
							state = 19;
					}
				}
				// If anything above throws, the exception is printed and the sizes and notifyState
				// are skipped.
				currentSize = 0;
				totalSize = -1;
				notifyState();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public String toString() {
		return "[object SUSManager]";
	}
}
