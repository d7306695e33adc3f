/*
 * Receives a network response for a RequestTask in three calls. processReceiveCmd takes the
 * headers, processReceiveData takes each body chunk, and processReceiveOver runs at the end;
 * netState reports network failures in between. The Content-Type chosen in the first call decides
 * the route for the rest. Octet-stream, update and package bodies are streamed to a file through
 * fos. Other types are buffered in bos, then shown as an image, parsed and dispatched as a server
 * message, login reply or payment, or handed to the task's callback. Fields such as task, fos,
 * downloadFile, downloadCacheFile, size, rename and dlg carry state between these calls, and the
 * next processReceiveCmd overwrites them.
 */
package com.calvolia.callback;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.payment.PaymentManager;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.download.DownloadDialog;
import com.calvolia.download.DownloadCommandManager;
import com.calvolia.listener.NetStateListener;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.listener.ResultCallback;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net.NetManager;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.ActionItem;
import com.calvolia.widget.ErrorReporter;
import com.calvolia.widget.FileBrowser;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.HtmlBuilder;
import com.calvolia.widget.HtmlPage;
import com.calvolia.widget.InputElement;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.SelectionListener;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class DownloadHandler implements ReceiveListener, NetStateListener {

	/**
	 * Expected byte count, copied from task.sendTime in processReceiveCmd. It is the total in the
	 * progress text and the size passed to the "newtask" command, where any value of -1 or below
	 * is sent as "-1".
	 */
	long totalSize;
	/**
	 * Parallel header arrays set in processReceiveCmd: a name at some index of nv pairs with the
	 * value at the same index of vv.
	 */
	String[] nv = null;
	String[] vv = null;
	/**
	 * Holds the whole body for content types that are not written to a file; the finally block of
	 * processReceiveOver closes it and sets it to null.
	 */
	ByteArrayOutputStream bos = null;
	String contentType = null;
	/**
	 * File written during a cached download; finishDownload renames it onto downloadFile for
	 * secure tasks and marks it finished otherwise.
	 */
	Object downloadCacheFile = null;
	public Object downloadFile = null;
	public String downloadFileName = null;
	/**
	 * Reset to 0 by handleTask and after state 2 is reported in finishDownload; starts at
	 * task.receivedBytes when an existing cache file is resumed.
	 */
	long size = 0;// downloaded size;
	/**
	 * Set only in processReceiveOver, just before finishDownload; it enables the cache-file branch
	 * of finishDownload and is cleared once that branch is done.
	 */
	boolean rename = false;
	public RequestTask task = null;
	/**
	 * While set and no cache file is open, the next prepareFile call only clears this flag and
	 * does nothing else.
	 */
	private boolean rePrepare = false;
	MscApplication app = null;
	MscCore dr = null;
	public OutputStream fos = null;
	/**
	 * Progress dialog shown for direct downloads in handleTask. When it is non-null,
	 * finishDownload takes its dialog branch, and writeChunk and finishDownload both lock on it.
	 */
	MessageBox dlg = null;
	
	public DownloadHandler(MscCore dr)
	{
		this.dr = dr;
	}

	/**
	 * Compares each name in nv with the requested name, ignoring case, and returns the vv entry at
	 * the same index; returns null when there are no headers or no name matches.
	 */
	private String findHeader(String name) {
		if (nv != null) {
			for (int i = 0; i < nv.length; i++) {
				if (nv[i] != null && nv[i].toLowerCase().equals(name.toLowerCase()))
					return vv[i];
			}
		} else
			return null;
		return null;
	}

	/**
	 * Keeps only the text after the last '/' or '\\', so a name from the headers is used relative
	 * to the chosen folder. For example, "x/../y.bin" gives "y.bin", and "dir/.." gives "..",
	 * which is replaced by "_".
	 */
	private static String fileNameOnly(String name) {
		if (name == null)
			return null;
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String fileName = idx >= 0 ? name.substring(idx + 1) : name;
		if (".".equals(fileName) || "..".equals(fileName))
			return "_";
		return fileName;
	}

	/**
	 * Opens the output stream for a file download before any data arrives. SUS tasks whose flags
	 * are not 4, and debug tasks, write straight to downloadDir plus the file name behind a
	 * progress dialog. Other tasks write only when task.enabled is set: they write to a cache
	 * file, pick the target folder, and report state 1 to the download listener.
	 */
	private void handleTask(RequestTask task) {
		size = 0;
		if (this.task.sendTime == 0 && task.getFlags()!= 1)
			this.task.sendTime = totalSize;
		
		if ((task.getFlags() != 4 && "SUS".equals(task.getType())) || task.debug) {
			task.setKeepAlive(false);
			UiManager.getInstance().waitScreen.clearPortal();
			try {
				// An older file with the same name is deleted and reopened, so the download starts
				// from an empty file.
				downloadFileName = SettingsStore.downloadDir + task.encoding;
				downloadFile = FileUtil.openFile(downloadFileName);
				if (FileUtil.exists(downloadFile)) {
					FileUtil.deleteFile(downloadFile);
					downloadFile = FileUtil.openFile(downloadFileName);
				}
				FileUtil.createFile(downloadFile);
				fos = FileUtil.openWriteStream(downloadFile, false, 0);

				// The shared pageQueue message box serves as the progress dialog; its secondary
				// button, through CloseConnectionClickListener, is the way to stop the transfer.
				dlg = UiManager.getInstance().pageQueue;
				dlg.addListener(new CloseConnectionClickListener(this, task));
				dlg.showButtons(new InputElement[] { dlg.getSecondaryButton() },
						MessageBox.title, Strings.downloadingText, "", false, (byte) 0);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			task.setKeepAlive(false);
			// need cancel wait screen
			UiManager.getInstance().waitScreen.clearPortal();
			if (this.task.enabled) {
				try
				{
					downloadCacheFile = FileUtil.openFile(ScreenConfig.downloadCachePath + task.encoding);
					if (!FileUtil.exists(downloadCacheFile)) {
						
						FileUtil.createFile(downloadCacheFile);
						fos = FileUtil.openWriteStream(downloadCacheFile);
					} else {
						// An existing cache file with received bytes counts as a resume, so size
						// starts at task.receivedBytes. An existing cache file with no received
						// bytes is deleted and recreated empty.
						if (FileUtil.exists(downloadCacheFile)
								&& this.task.receivedBytes > 0) {
							size = this.task.receivedBytes;
							fos =FileUtil.openWriteStream(downloadCacheFile);
						} else if (FileUtil.exists(downloadCacheFile)
								&& this.task.receivedBytes <= 0) {
							FileUtil.deleteFile(downloadCacheFile);
							FileUtil.createFile(downloadCacheFile);
							fos = FileUtil.openWriteStream(downloadCacheFile);
						}
					}
				}
				catch(IOException ex)
				{
					ex.printStackTrace();
				}
				// The target folder comes from one of three places: downloadDir when task.result
				// is set, task.payload (with a trailing '/' added) when it is not empty, or
				// otherwise a FileBrowser whose choice goes to a SelectionListener built on this
				// handler.
				if(this.task.result != null){
					prepareFile(null, SettingsStore.downloadDir, true);
				}else{
					if(!StringUtil.isEmpty(task.payload)){
						if(!task.payload.endsWith("/")) task.payload = task.payload + "/";
						prepareFile(null,task.payload,true);
					}else{
						FileBrowser.create((byte) 3, task.encoding, false)
							.openWithCallback(new SelectionListener(this), SettingsStore.downloadDir,"_blank");
					}
				}
				// The listener is fetched lazily through the task manager's "getinstance" command;
				// finishDownload and processReceiveData repeat this pattern.
				if (this.task.downloadListener == null) {
					this.task.downloadListener = (ResultCallback) dr.taskManager
							.handleCommand("getinstance", null);
				}
				
				this.task.downloadListener.onResult(this.task, 1, "0");
			}
			else
			{
				
				// With flags 1 and bytes already received, both size and contentLength take
				// task.receivedBytes instead of starting at zero.
				if(task.getFlags()== 1 && size == 0 && task.receivedBytes > 0)
				{
					size = task.receivedBytes;
					task.contentLength = task.receivedBytes;
				}
			}

		}

	}
	
	/**
	 * Handles the parsed reply to a "USR" task. The relogin parameter is turned into text first,
	 * so a missing parameter becomes "null" and goes to the second branch. That branch accepts
	 * only type "servermsg", marks the app found by the task URL as logged in on success, resets
	 * request data with the outcome, and always sends command 93.
	 */
	private void handleLoginReply(Object out) {
		// Cleared before anything else, even when out is null.
		ScriptBridge.running = false;

		if (out != null) {
			if (StringUtil.equalsIgnoreCase(String.valueOf(task
					.getParam("relogin")), "false")) {
				// "servermsg" is matched exactly, while "servermsgGroup" is matched in any letter
				// case.
				if (XmlUtil.getAttributeOrDefault(out, "type", "").equals("servermsg")
						|| XmlUtil.getAttributeOrDefault(out, "type", "").toLowerCase()
								.equals("servermsgGroup".toLowerCase())) {

					boolean isLogin = MscCore.isLoginSuccess(out);
					app.applyLoginState(isLogin, task);
					dr.dispatchResult(out, task.getType());
					// A successful login turns on frame debugging and page state, sets the push
					// user name, saves settings, starts polling and sends command 93; a failure
					// only clears the wait screen for keep-alive tasks.
					if (isLogin) {
						FrameManager.debugEnabled = true;
						app.setLoginFlag(isLogin);
						HtmlPage.initialized = true;
						FrameManager.getInstance().ensureScreenLayout();
						// set user name for push
						PlatformInfo.setPushUserName(SettingsStore.userName);
						// save login message
						SettingsStore.saveSystemSettings(true);
						//start interval polling
						NetManager.loginStartService();
						AppManager.getInstance().srcProcessor.processCmd(
								null, (byte) 93, null);
					}
					else
					{
						if(task.isKeepAlive())
							UiManager.getInstance().waitScreen.clearPortal();
						
					}
				}
			} else {
				// the type of out may be different, so you shold choosen suitable of them

				if (XmlUtil.getAttributeOrDefault(out, "type", "").equals("servermsg")) {

					boolean isLogin = MscCore.isLoginSuccess(out);
					app.applyLoginState(isLogin, task);
					
					if(isLogin == true){
						AppManager.findApp(task.getUrl()).setLoginFlag(true);
						app.currentIndex = 0;
						//start interval polling
						NetManager.loginStartService();
					}
					NetManager.resetRequestDatas(isLogin);
						
					if(task.isKeepAlive())
						UiManager.getInstance().waitScreen.clearPortal();
					dr.processCmd(null, (byte) 93, null);
				}
			}
		}
	}

	/**
	 * Passes a server message to dr.dispatchResult and then reports code 4 to the task's download
	 * listener, if there is one.
	 */
	private void dispatchServerMsg(String msgType, Object out) {
		if (task.isKeepAlive())
			UiManager.getInstance().waitScreen.clearPortal();

		dr.dispatchResult(out, task.getType());

		// acknowledge the pushed message by its id
		if (msgType
				.equals("servermsg")
				&& ("ALT".equals(task.getType()) || "POL".equals(task.getType())) ) {
			String msgid = XmlUtil.getAttributeOrDefault(out, "id", "");
			RequestTask pushTask = RequestFactory.createTask(SettingsStore.accountAlias);
			if("ALT".equals(task.getType()))
				pushTask.setType("ALT");
			else
				pushTask.setType("POL");
			pushTask.setFlags(3);
			pushTask.addParam("action", "pushresp");
			pushTask.addParam("id", msgid);
			pushTask.setKeepAlive(false);
			pushTask.setCacheEnabled(false);
			dr.processHref(pushTask);
		}

		if (task.downloadListener != null)
			task.downloadListener.onResult(task, 4, null);

	}

	/**
	 * Searches the '&'-separated parts of the path for one containing "orientation" and takes the
	 * text after its first '='. For example, "a.jpg?x=1&orientation=90" gives "90", and a path
	 * with no such part gives "auto". A part without '=' yields the whole part, because indexOf
	 * returns -1 and adding 1 gives 0.
	 */
	private void addOrientation(String path, ArrayList orientations) {
		String value = "auto";
		String[] res = StringUtil.split(path, "&");
		if (res != null && res.length > 0) {
			for (int i = 0; i < res.length; i++) {
				if (res[i].indexOf("orientation") != -1) {
					value = res[i].substring(res[i].indexOf('=') + 1);
					break;
				}
			}
		}
		orientations.add(HtmlBuilder.normalizeRotation(value));
	}

	/**
	 * Writes one chunk to fos and adds len to size, then pauses 50 ms per chunk. Any exception is
	 * swallowed, and because size is updated after the write, a failed write leaves size
	 * unchanged. Progress is reported and shown only for secure tasks.
	 */
	private void writeChunk(byte[] data, int len) {
		StringUtil.releaseMemory(); 
		if (fos != null) {// 往下载文件中写

			try {
				fos.write(data, 0, len);
				size += len;

				Thread.sleep(50);
			} catch (Exception e) {

			}

			if (task.secure) {
				if (task.downloadListener != null)
					task.downloadListener.onResult(task, 1, String.valueOf(size));

				if (dlg != null) {
					synchronized (dlg) {
						// A right shift by 10 turns bytes into whole kilobytes, and the downloaded
						// figure is capped at the total. For example, size 3000 with totalSize
						// 10240 shows "[2K/10K]"; with totalSize 0 it shows "[0K/0K]".
						long s1 = size >> 10;
						long s2 = totalSize >> 10;
						s1 = s1 >= s2 ? s2 : s1;
						StringBuffer sb = new StringBuffer();
						sb.append("[").append(s1).append("K/").append(s2).append("K]");
						dlg.setText(Strings.downloadingText + sb.toString());
					}
				}
			}
		}
	}

	/**
	 * Ends a file download in one of two exclusive ways. When dlg is present (a direct download
	 * from handleTask), the stream is closed, a ".mscp" file is passed to command 20 with "true"
	 * and the cache flag, and an ".apk" file is opened by the platform. Otherwise the cache branch
	 * runs only when rename is set, a target exists and no re-prepare is pending.
	 */
	private void finishDownload(boolean cache) {
		if (dlg != null) {
			synchronized (dlg) {
				// The field is read again after taking the lock, so a caller that waited finds it
				// null and does nothing.
				if (dlg != null) {
					dlg.hide();
					dlg = null;
					try {
						fos.flush();
						fos.close();
						FileUtil.release(downloadFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
					downloadFile = null;
					fos = null;
					try {
						if (downloadFileName.endsWith(".mscp")) {
							UiManager.getInstance().commandProcessor
							.processCmd(null, (byte) 20,
									new String[] { downloadFileName, "true",
											String.valueOf(cache) });
						} else if (downloadFileName.endsWith(".apk")) {
							PlatformUtil.openFileIfString(downloadFileName);
						}
					} catch (Exception ee) {
						
						ee.printStackTrace();
					}


				}
			}
		} else if (rename && downloadFile != null && !rePrepare) {
			
			// Picture viewers and action items get a null completion before state 2 and the final
			// size are reported to the listener.
			if (task != null
					&& (task.callback instanceof PicViewActivity || task.callback instanceof ActionItem)) {
				task.callback.processReceiveOver(null);
			}
			if (task.downloadListener == null) {
				task.downloadListener = (ResultCallback) dr.taskManager
						.handleCommand("getinstance", null);
			}
			task.downloadListener.onResult(task, 2,
					String.valueOf(size));
			// it means it finishes to download
			size = 0;

			if (downloadCacheFile != null) {

				String path2 = "";
				String path1 = "";

				if (task.secure) {
					path1 = FileUtil.getDirPath(downloadCacheFile)
							+ FileUtil.getFileName(downloadCacheFile);
					path2 = FileUtil.getDirPath(downloadFile)
							+ FileUtil.getFileName(downloadFile);
					// downloadFileName takes the final path so that later steps see the renamed
					// file.
					downloadFileName = path2;
					if (!path1.equals(path2)) {
						try {

							FileUtil.renameFile(path1, path2);
						} catch (Exception e) {

							MscLogger.logDebug(e.toString());
						}

					}
				}
				// When the task carries a result, the matching DownloadDialog in the download
				// manager is set to state 2.
				if (task.result != null) {
				
					DownloadDialog dialog = DownloadCommandManager.getInstance().core
							.findTaskByData(true, task.result);
					if (dialog != null)
						DownloadCommandManager.getInstance().core.setTaskState(dialog, 2);
				}
				try {

					if (downloadFile != null)
					{
						FileUtil.release(downloadFile);
						downloadFile = null;
					}
					// Secure tasks delete the old cache path after the rename. Other tasks keep
					// the cache file, mark it finished, clear the wait screen and set forceReload.
					if (task.secure)
						FileUtil.deleteFile(path1);
					else {
						UiManager.getInstance().waitScreen.clearPortal();
						task.setKeepAlive(false);
						task.forceReload = true;
						StringUtil.markFinished(FileUtil.getDirPath(downloadCacheFile)
								+ FileUtil.getFileName(downloadCacheFile));
					}
					fos.close();
					FileUtil.release(downloadCacheFile);
					downloadCacheFile = null;
					
					fos = null;
					if (task != null)
						task.downloadListener = null;
				} catch (Exception ex) {

					MscLogger.logDebug(ex.toString());
				}
				rename = false;	
				try {

					MscLogger.logDebug("size 2:"
						+ FileUtil.getFileSize(path2));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Server messages are dispatched only when the callback is neither an ActionItem nor a
	 * PicViewActivity, and the task tag is null or equals the message type.
	 */
	private boolean isAllowed(String msgType) {
		return !((task.callback instanceof ActionItem) || (task.callback instanceof PicViewActivity))
				&& (task.tag == null || task.tag.equals(msgType));
	}

	/**
	 * Decodes the buffered body as an image. A callback other than this handler receives the
	 * image. Otherwise Android opens the built-in viewer at screen size, using the host or name as
	 * the URL and the orientation taken from that path. Other platforms go to PlatformUtil.noop.
	 */
	private void showImage() {
		try {

			byte[] data = bos.toByteArray();
			Object image = GraphicsHelper.decodeImageRange(data, 0, data.length);
			if (task.callback != null && task.callback != this)
				task.callback.processReceiveOver(image);
			else {
				if(ScreenConfig.platformName.equals("Android")){
					ArrayList urls = new ArrayList();
					ArrayList widths = new ArrayList();
					ArrayList heights = new ArrayList();
					
					widths.add(String.valueOf(ScreenConfig.screenWidth));
					heights.add(String.valueOf(ScreenConfig.screenHeight));
					String imgPath = null;
					if(task.getHost() != null){
						imgPath = task.getHost();
					}else if(task.getName() != null){
						imgPath = task.getName();
					}
					urls.add(imgPath);
					ArrayList names = new ArrayList();
					addOrientation(imgPath, names);
					
					String href = task.getTarget();
					// The back handler is registered before the viewer starts and carries the task
					// target to return to.
					PlatformUtil.callRegistered("selfImageView", new BlankTargetBackHandler(this, href));
					PlatformUtil.startPicView(urls, widths, heights, names, data, true, null, true);
				}else
					PlatformUtil.noop(image, task, bos);

				// Only this path clears bos itself; the finally block of processReceiveOver clears
				// it in every other case.
				bos = null;
				if (task.isKeepAlive())
					UiManager.getInstance().waitScreen.clearPortal();

				LockEventManager.markRepaint();
			}

		} catch (OutOfMemoryError error) {

			StringUtil.releaseMemory();
			UiManager.getInstance().pageQueue.setPrimaryButtonListener();
			UiManager.getInstance().pageQueue.showOkOnly(MessageBox.title, Strings.outOfMemoryText, null);
		
		} catch (Throwable error) {

			error.printStackTrace();
			UiManager.getInstance().pageQueue.hide();
			UiManager.getInstance().pageQueue.setPrimaryButtonListener();
			UiManager.getInstance().pageQueue.showBasic(MessageBox.title, error.toString(), (byte) 1);
      	
		}
	}

	/**
	 * Closes the writer and releases the target file; the cache file reference stays as it is.
	 */
	public void closeStreams() {
		try {
			if (fos != null) {
				fos.close();
				fos = null;
			}
			if (downloadFile != null) {
				FileUtil.release(downloadFile);
				downloadFile = null;
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}
	/**
	 * Chooses the final target file once the folder is known. Because && binds tighter, the cancel
	 * branch runs when isRms is false and either the task is pending without forceReload or the
	 * listener has no result. When isRms is true, listener may be null, since the first test
	 * short-circuits before listener.result is read.
	 */
	public void prepareFile(SelectionListener listener,String path,boolean isRms) {
		if (!isRms && (!task.forceReload && task.pending || listener.result == null)) {
			dr.taskManager.handleCommand("deltask", task);
			task.recycle();
			if (downloadCacheFile != null) {
				try {
					
					FileUtil.deleteFile(downloadCacheFile);
					FileUtil.release(downloadCacheFile);
					fos.close();
					downloadCacheFile = null;
					fos = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if (downloadCacheFile == null && rePrepare) {
			rePrepare = false;
		} else {

			try {
				if (isRms) {

					// Builds a unique name from task.encoding, adding a counter in brackets before
					// the extension. For example, with "song.mp3" already present the code tries
					// "song[0].mp3", then "song[1].mp3". A name whose only dot is at index 0 is
					// kept whole as the base.
					String path2 = task.encoding;
					if (path2 != null) {
						// find a unique file
						String base = null;
						String ext = "";
						int index2 = path2.lastIndexOf('.');
						if (index2 > 0) {
							base = path2.substring(0, index2);
							ext = path2.substring(base.length());
						} else
							base = path2;

						String fileName = null;
						if (task.retried)
							fileName = ScreenConfig.tempPath + path2;
						else
							fileName = path + path2;

						int i = 0;
						if (!StringUtil.isEmpty(fileName))
						{
							downloadFile = FileUtil.openFile(fileName);
						}
						while (FileUtil.exists(downloadFile)) {
							StringBuffer sb = new StringBuffer();
							sb.append(path).append(base).append('[').append(i)
									.append(']').append(ext);
							downloadFile = FileUtil.openFile(sb.toString());
							i++;
						}
					}
						
				} else {
					// The target is the file the user picked, rebuilt from its directory and name.
					String path0 = FileUtil.getDirPath(listener.result)
							+ FileUtil.getFileName(listener.result);
					downloadFile = FileUtil.openFile(path0);				
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
			// Only with an open cache file is a "newtask" registered and added, with the target,
			// the task, the size text and the cache path; the download is then finished using
			// task.cached.
			if(downloadCacheFile != null) {
				Object ret = dr.taskManager.handleCommand("newtask", new Object[]{downloadFile, task, totalSize > -1 ? String
								.valueOf(totalSize)
								: "-1",
						FileUtil.getRootDir(downloadCacheFile) + FileUtil.getFileName(downloadCacheFile)});
				dr.taskManager.handleCommand("addtask", ret);
				
				finishDownload(task.cached);
			}
		}

	}

	/**
	 * Opens the target and cache files for a download restarted from outside this class. With
	 * resume, the cache stream opens at the given offset; without it, the cache file is created if
	 * needed and written from the start. On failure the error is only logged, and the fields may
	 * be left partly set.
	 */
	public void openFiles(String destPath, String cachePath, boolean resume,
			long offset) {
		try {
			downloadFile = FileUtil.openFile(destPath);
			downloadCacheFile = FileUtil.openFile(cachePath);
			if (resume) {
				fos = FileUtil.openWriteStream(downloadCacheFile, resume, offset);
			} else {
				if (!FileUtil.isCreated(downloadCacheFile))
					FileUtil.createFile(downloadCacheFile);
				fos = FileUtil.openWriteStream(downloadCacheFile);
			}
		} catch (Exception e) {

			MscLogger.logDebug("open download file fail");
		}
	}

	public void setRePrepare(boolean rePrepare) {
		this.rePrepare = rePrepare;
	}

	/**
	 * Closes the writer and releases the cache file but keeps the downloadCacheFile reference.
	 */
	public void closeCacheFile() {
		try {
			if (fos != null) {
				fos.close();
				fos = null;
			}
			if (downloadCacheFile != null)
				FileUtil.release(downloadCacheFile);
		} catch (Exception ex) {
			MscLogger.logThrowable("closeDownloadCacheFile", ex);
		}
	}

	/**
	 * Deletes the cache file before closing its stream; every error is ignored.
	 */
	public void discardCache() {
		try {
			FileUtil.deleteFile(downloadCacheFile);
			closeCacheFile();
		} catch (Exception ex) {
		}
	}

	/**
	 * Handles network state codes. States 1 and 10 resend ALT tasks, pass code 3 to a download
	 * listener, or, for cache-enabled tasks, show the request or connect timeout text. States 2
	 * and 11 pass code 3 or show a network error for keep-alive or SUS tasks. State 8 shows
	 * connection lost, state 4 sends command 17, and state 6 passes code 9.
	 */
	@Override
	public void netState(byte state, RequestTask task) {

		switch (state) {
		case 1:
		case 10:
			if ("ALT".equals(task.getType())) {
				app.altRequested = false;
				NetManager.getInstance().cancelRequest(task,false);
				NetManager.getInstance().reSend(task);
				break;
			} else if (task.downloadListener != null) {						
					task.downloadListener.onResult(task, 3, null);
			} else if(task.isCacheEnabled()){
				MscLogger.logDebug("MainReceiver NetState Timeout:"
						+ "cmd type " + task.getType() + ";cmd action "
						+ task.getName());	
				UiManager.getInstance().waitScreen.clearPortal();	
				UiManager.getInstance().pageQueue.setPrimaryButtonListener();
				if (1 == state)
					UiManager.getInstance().pageQueue.showBasic(MessageBox.title, Strings.requestTimeoutText,
								(byte) 3);
				else if (10 == state)
					UiManager.getInstance().pageQueue.showBasic(MessageBox.title, Strings.connectTimeoutText,
								(byte) 3);
				else
					UiManager.getInstance().pageQueue.showBasic(MessageBox.title, Strings.requestTimeoutText,
								(byte) 3);
				
			}
			break;
		case 2:
		case 11:

			MscLogger.logDebug("NetState Error:" + "cmd type "
					+ task.getType() + ";cmd action "
					+ task.getName());

			if (task.downloadListener != null) {
				task.downloadListener.onResult(task, 3, null);
				// This break leaves the switch early, so the ALT flag below is reset only when the
				// task has no download listener.
				break;
			} else {
				if (task.isKeepAlive() || "SUS".equals(task.getType())) {
					UiManager.getInstance().waitScreen.clearPortal();
					
					UiManager.getInstance().pageQueue.setPrimaryButtonListener();
					UiManager.getInstance().pageQueue.showBasic(MessageBox.title,
							Strings.networkErrorText,
							(byte) 1);
					}
			}
			if ("ALT".equals(task.getType())) {
				app.altRequested = false;
			}
			break;
		case 8: {
			// A separate message box is used so the connection-lost notice has its own click
			// listener and does not use pageQueue.
			MessageBox dlg = new MessageBox(1);
			dlg.setListener(new BlankTargetClickListener(this, dlg));
			dlg.showBasic(MessageBox.title, Strings.connectionLostText, (byte) 1);
			break;
		}
		case 4:{
			dr.processCmd(null, (byte) 17, task);
			break;
		}
		case 6:{
			if(task.downloadListener != null){
				task.downloadListener.onResult(task, 9, null);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Header phase: stores the task, the app and the headers, and picks the route. The content
	 * type defaults to "application/vnd.dh-msc" when it is missing and is forced to it for POL
	 * tasks. Matching here and in processReceiveData is case-sensitive; only processReceiveOver
	 * lowercases the type.
	 */
	@Override
	public void processReceiveCmd(String[] nv1, String[] vv1, int cl, int ct, RequestTask task) {
		this.task = task;
		app = AppManager.findApp(this.task.getUrl());
		nv = nv1;
		vv = vv1;
		contentType = findHeader("Content-Type");
		totalSize = task.sendTime;
		if (contentType == null) {
			contentType = "application/vnd.dh-msc";
		}
		if("POL".equals(this.task.getType())){
			contentType = "application/vnd.dh-msc";
		}
 
		if (task.isKeepAlive()) {
			UiManager.getInstance().waitScreen.processWait(Strings.receivingText, true, true);
		}
		if (contentType.startsWith("application/octet-stream") 
				|| contentType.startsWith("application/vnd.dh-mscupdate")) {
			
			if(!(task.callback instanceof ActionItem)&&!(task.callback instanceof PicViewActivity))
			
			{
				// Headers are copied onto the task first, so task.encoding holds the sent file
				// name before the directory part is stripped.
				StringUtil.applyHeaders(task, nv, vv);
				task.encoding = fileNameOnly(task.encoding);

				if (task.secure) {
					handleTask(task);
				} else {
					// Tasks that are not secure write straight into a fresh file under
					// downloadCachePath, which also becomes downloadFile.
					try {
						downloadCacheFile = FileUtil.openFile(ScreenConfig.downloadCachePath + task.encoding);
						Object file = FileUtil.openFile((String) downloadCacheFile);
						if (FileUtil.exists(file)) {
							FileUtil.deleteFile(file);
						}
						downloadFile = file;
						FileUtil.createFile(file);
						fos = FileUtil.openWriteStream(file, false, 0);

					} catch (Exception e) {
						MscLogger.logThrowable("processReceiveCmd",e);
					}
				}
			}
		} else if (contentType.startsWith("application/vnd.dh-mscpackage")) {
			StringUtil.applyHeaders(task, nv, vv);
			task.encoding = fileNameOnly(task.encoding);
			
			downloadFileName = SettingsStore.downloadDir + task.encoding;
			try {
				Object file = FileUtil.openFile(downloadFileName);
				FileUtil.createFile(file);
				fos = FileUtil.openWriteStream(file, false, 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if(!contentType.startsWith("application/vnd.dh-sign")) {

			// Every remaining type except dh-sign is buffered; with flags 1 the listener is told
			// with code 6, and a waiting result holder is set to -1 and returned to the task
			// listener.
			bos = new ByteArrayOutputStream();
			if(task.getFlags()== 1 && task.downloadListener != null)
				task.downloadListener.onResult(task, 6, null);
			if (task.result != null) {
				ScriptBridge.setHolderStatus(task.result, -1);
				if ((task.getListener()) != null)
					task.getListener().processBack(task.result);

			}

		}
	}

	/**
	 * Octet-stream, package and update bodies go through writeChunk; other types are appended to
	 * bos, so dh-sign data, which has no buffer, is dropped. Progress code 8 then reports size for
	 * octet-stream downloads that are not SUS and have no viewer or action callback, for debug
	 * octet-stream, and for every update.
	 */
	@Override
	public void processReceiveData(byte[] data, int len) {
		if (contentType.startsWith("application/octet-stream")) {
			writeChunk(data, len);
		} else if (!contentType.startsWith("application/vnd.dh-mscpackage") 
				&& !contentType.startsWith("application/vnd.dh-mscupdate")) {
			if (bos != null)
				bos.write(data, 0, len);
		} else {
			writeChunk(data, len);
		}

		boolean download = ((contentType.startsWith("application/octet-stream") && (!"SUS".equals(task.getType()) && !task.debug)) && (!(task.callback instanceof ActionItem)&&!(task.callback instanceof PicViewActivity))) || contentType.startsWith("application/vnd.dh-mscupdate")
				|| (contentType.startsWith("application/octet-stream") && task.debug);

		if(download){
			if (task.downloadListener == null)
				task.downloadListener = (ResultCallback) dr.taskManager
						.handleCommand("getinstance", null);

			task.downloadListener.onResult(task, 8, String.valueOf(size));
		}
	}

	/**
	 * End phase. When there is no main dialog holder, no task, or the task flags are 3, only the
	 * listener is called back. An "ERROR" result ends with a null callback, so does an empty or
	 * unparsable buffer. The content type then chooses between finishing a file, showing an image,
	 * doing nothing, or parsing bos.
	 */
	@Override
	public void processReceiveOver(Object out) {
		try {
			if (MscMain.mainDialogHolder != null
					&& task != null && task.getFlags()!= 3) {
				if ("ERROR".equals(out)) {
					if (task != null && task.getListener() != null) {
						task.getListener().processBack(null);
					}
					return;
				}

				if (task.isKeepAlive()) {
					UiManager.getInstance().waitScreen.processWait(Strings.processingText, true, true);
				}

				DrawableCache.getInstance().evictCache(task);

				if (contentType == null) {
					contentType = "application/vnd.dh-msc";
				}
				contentType = contentType.toLowerCase();
				// Octet-stream that is not forced, SUS or debug falls through to the buffer
				// branch, where bos is null, so it ends quietly without the data error.
				if ((contentType.startsWith("application/octet-stream") && (task.forceReload ||
						"SUS".equals(task.getType()) || task.debug)) 	|| contentType.startsWith("application/vnd.dh-mscupdate")) {

					rename = true;
					finishDownload(task.cached);
				} else if (contentType.startsWith("image/")) {
					showImage();
				} else if (contentType.startsWith("application/vnd.dh-mscpackage") || contentType.startsWith("application/vnd.dh-sign")) {
					return;
				} else {

					if (bos == null) {
						if (task.isKeepAlive())
							UiManager.getInstance().waitScreen.clearPortal();
						if (!contentType.startsWith("application/octet-stream")) {
							
							ErrorReporter.show(Strings.dataErrorText);
						}
						if ((task.getListener())!= null) {

							task.getListener().processBack(null);
						}
						return;
					}
					if (bos.size() == 0) {
						if (task.isKeepAlive())
							UiManager.getInstance().waitScreen.clearPortal();
						if ((task.getListener()) != null) {

							task.getListener().processBack(null);
						}
						return;
					}
					// The buffer is parsed as a whole; an exception or a null result shows the
					// data error and returns null to the listener.
					byte[] bytes = bos.toByteArray();
					Object out1 = null;
					try {
						out1 = StringUtil.parseBytes(bytes);
						System.gc();
						
					} catch (Exception e) {
						UiManager.getInstance().waitScreen.clearPortal();
						
						ErrorReporter.show(Strings.dataErrorText);
						if ((task.getListener())!= null) {

							task.getListener().processBack(null);
						}
						return;
					}
					
					if (out1 == null) {
						if (task.isKeepAlive())
							UiManager.getInstance().waitScreen.clearPortal();
						
						ErrorReporter.show(Strings.dataErrorText);

						if ((task.getListener()) != null) {
							task.getListener().processBack(null);
						}
						return;
					}
					// Login replies are handled before the destroyed-network check and never reach
					// the listener.
					if ("USR".equals(task.getType())) {
						handleLoginReply(out1);
						return;
					}
					if(NetManager.hasDestroy()){
						if ((task.getListener()) != null) {

							task.getListener().processBack(null);
						}
						return;
					}
					String msgType = null;
					if (out1 != null)
						msgType = XmlUtil.getAttribute(out1, "type");
					
					// Server messages that isAllowed accepts are dispatched here, and payment
					// messages go to PaymentManager without a listener callback.
					if(msgType != null){
						if ((msgType.toLowerCase().equals("servermsgGroup".toLowerCase()) || msgType
								.equals("servermsg"))
								&& isAllowed(msgType)) {
							dispatchServerMsg(msgType, out1);
							if ((task.getListener()) != null) {
	
								task.getListener().processBack(null);
							}
							return;
	
						}else if(msgType.toLowerCase()
								.equals("payment")){
							PaymentManager.pay(out1);
							return;
						}
					}
					// A callback other than this handler receives the parsed object; otherwise it
					// goes to dr.dispatchResult with the task target and the message type, which
					// may be null.
					if (task.callback != null
							&& task.callback != this) {

						task.callback.processReceiveOver(out1);
						if ((task.getListener()) != null) {

							task.getListener().processBack(null);
						}
						return;
					}

					dr.dispatchResult(out1, task, task.getTarget(), msgType);
				}
			} else {
				if (task != null && (task.getListener()) != null) {

					task.getListener().processBack(null);
				}
			}
		} catch (Exception err) {

			err.printStackTrace();
		} finally {
			// Runs on every return above, so the buffer never carries over to the next response.
			try {
				if (bos != null)
					bos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			bos = null;
		}

	}

}
