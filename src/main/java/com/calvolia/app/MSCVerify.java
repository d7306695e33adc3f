/*
 * Checks an app's files against a certificate read from msc.dat under the app root: the
 * certificate lists file names and hashes, and each file must be present, counted and hash to its
 * listed value. signState becomes 0 when every check passes, 1 when the certificate or a file
 * check fails, and 2 when msc.dat cannot be opened outside debug mode or the period or use limit
 * is exceeded. Each state is saved to a per-app VERIFYRESULT table and reported to a
 * SignStateListener. After state 0 or 2 the object registers itself with DrawableCache, and ticks
 * through excute rerun the check in the background. In asset mode the background run blocks on
 * LOCK until AsyncCopyTask notifies it.
 */
package com.calvolia.app;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.Disposable;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.ByteEncoder;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.Hasher;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.Task;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.security.CertDecoder;
import xml.impl.dom.TableData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class MSCVerify implements Disposable, Task, Runnable {
	/**
	 * Integer tick counts built from DrawableCache.interval; with an interval of 100,
	 * OVERDUE_TICKS is 10*90*10 = 9000 and CHECK_INTERVAL is 10*60 = 600.
	 */
	public static final long OVERDUE_TICKS = 1000 / DrawableCache.interval * 90 * 10;
	public static final long CHECK_INTERVAL = 1000 / DrawableCache.interval * 60;
	/**
	 * Shared with AsyncCopyTask: the background verifier waits on LOCK, and both sides set
	 * mscWaiting; once it is true, run does not wait.
	 */
	public static Object LOCK = new Object();
	public static boolean mscWaiting = false;
	/**
	 * Decoded msc.dat, read through XmlUtil for its tag name and its filelist, hash, period, times
	 * and permission children.
	 */
	Object certificate;
	public int permission = 0;
	boolean overdue = false;
	public byte signState = 0;
	/**
	 * excute increments tickCount against tickLimit; the count is reset to 0 after it passes the
	 * limit, or on reschedule when it is exactly at the limit.
	 */
	public long tickCount = 0, tickLimit = OVERDUE_TICKS;
	private String[] appFileList = null;
	private InputStream mscStream = null;
	private MscApplication appInfo = null;
	boolean isInstallMSCU = false;
	public SignStateListener listener = null;
	public boolean isBackground = false;

	public MSCVerify(MscApplication pApp, SignStateListener pListener) {
		appInfo = pApp;
		listener = pListener;
	}

	/**
	 * Every decided outcome goes through here, so the state is saved and the listener is told
	 * before the caller returns.
	 */
	private void finishVerify(byte state) {
		signState = state;
		processState();
		MscLogger.logDebug("End sign verify!!");
	}

	/**
	 * Characters 0–3 are the year, 4–5 the 1-based month (1 is subtracted for Calendar) and 6–7
	 * the day. The calendar keeps the current time of day, so both bounds fall at that time of day
	 * on their dates. Any substring or parse failure counts as overdue.
	 */
	private boolean isOverdue(String from, String to) {
		try {
			String start_yr = from.substring(0, 4), start_mon = from.substring(4, 6), start_day = from.substring(6, 8);
			String end_yr = to.substring(0, 4), end_mon = to.substring(4, 6), end_day = to.substring(6, 8);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, Integer.parseInt(start_yr));
			c.set(Calendar.MONTH, Integer.parseInt(start_mon) - 1);
			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(start_day));
			long startTime = c.getTime().getTime();
			c.set(Calendar.YEAR, Integer.parseInt(end_yr));
			c.set(Calendar.MONTH, Integer.parseInt(end_mon) - 1);
			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(end_day));
			long endTime = c.getTime().getTime();
			long nowTime = System.currentTimeMillis();
			// Being before the start counts as expired just as being after the end does.
			boolean expired = nowTime < startTime || nowTime > endTime;
			MscLogger.log("verify", "startDate:" + start_yr + "-" + start_mon + "-" + start_day + ";endDate:" + end_yr + "-" + end_mon + "-" + end_day);
			MscLogger.logDebug("startTime:" + startTime + ";endTime:" + endTime + ";nowTime" + nowTime + ";overdue:" + expired);
			return expired;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * The resources are listed only once and cached in appFileList; the call also replaces any
	 * running RecursiveFileObserver with a new one on the app's directory under /mnt.
	 */
	private void initAppFileList() {
		if (appFileList != null) {
			return;
		}
		MscLogger.log("initAppFileList", "start");
		String fileUrl = appInfo.getBaseDir();
		appInfo.flagAc = PlatformUtil.listResources(fileUrl, appInfo.appMode);
		MscLogger.log("initAppFileList", "end");
		appFileList = appInfo.flagAc;
		if (appInfo.pageStack != null) {
			appInfo.pageStack.stopWatching();
		}
		appInfo.pageStack = new RecursiveFileObserver("/mnt" + ScreenConfig.appsPath + fileUrl);
		appInfo.pageStack.startWatching();
	}

	/**
	 * Checks run in order and stop at the first one that decides a state: msc.dat opens, the
	 * certificate decodes with tag msccertificate and all four children, the counts match, every
	 * hash matches, then the period, the use limit and the permission are read. The finally block
	 * calls verifyFinish even when an exception stops the checks before any state is set.
	 */
	@SuppressWarnings("deprecation")
	private synchronized void processVerify() {
		try {
			initAppFileList();
			long l1 = System.currentTimeMillis();
			boolean flag = loadMscFile();
			if (!flag) {
				if (MscMain.debugMode) {
					finishVerify((byte) 1);
					return;
				}
				finishVerify((byte) 2);
				return;
			}
			// mscStream is closed after decoding but the field keeps the reference;
			// isFileListChanged only tests it for null.
			certificate = new CertDecoder(1, 512).decode(mscStream);
			try {
				if (mscStream != null) {
					mscStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (certificate == null) {
				finishVerify((byte) 1);
				return;
			}
			if (!XmlUtil.getTagName(certificate).equals("msccertificate")) {
				finishVerify((byte) 1);
				return;
			}
			Hasher hasher = new Hasher();
			TableData elementFileList = XmlUtil.getChild(certificate, "filelist");
			TableData elementHash = XmlUtil.getChild(certificate, "hash");
			TableData elementPeriod = XmlUtil.getChild(certificate, "period");
			TableData elementTimes = XmlUtil.getChild(certificate, "times");
			if (elementFileList == null || elementHash == null || elementPeriod == null || elementTimes == null) {
				finishVerify((byte) 1);
				return;
			}
			String filelistStr = XmlUtil.getText(elementFileList);
			String hashStr = XmlUtil.getText(elementHash);
			String[] filenames = StringUtil.split(filelistStr, "|");
			String[] filehashs = StringUtil.split(hashStr, "|");
			MscLogger.logDebug("MSCVerify processVerify :filenames=" + filenames.length);
			MscLogger.logDebug("MSCVerify processVerify :inputFilelist=" + appFileList.length);
			MscLogger.logDebug("MSCVerify processVerify :filehashs=" + filehashs.length);
			if (filenames != null && filehashs != null) {
				// The resource listing and the directory count must each be exactly one more than
				// the number of certificate names; for example, 5 names need 6 listed resources
				// and 6 counted files.
				if (filenames.length != appFileList.length - 1 || filenames.length != filehashs.length) {
					finishVerify((byte) 1);
					return;
				}
				String appId = appInfo.getBaseDir();
				long lengths = FileUtil.countFiles(ScreenConfig.appsPath + "/" + appId + "/");
				if (filenames.length != lengths - 1) {
					finishVerify((byte) 1);
					return;
				}
				// Backslashes become slashes so that each name can be appended to appRoot as a
				// path.
				for (int i = 0; i < filenames.length; i++)
					filenames[i] = filenames[i].replace('\\', '/');
				String appPath = appInfo.appRoot;
				InputStream inputStream;
				Object fileHandle;
				for (int j = 0; j < filenames.length; j++) {
					inputStream = null;
					fileHandle = null;
					StringBuffer buff = new StringBuffer(appPath).append(filenames[j]);
					// Mode 0 reads from assets and mode 2 from files; in any other mode the stream
					// stays null, and the first file fails with state 1.
					if (appInfo.appMode == 0) {
						inputStream = PlatformUtil.openAssetStream(buff.toString());
					} else if (appInfo.appMode == 2) {
						try {
							fileHandle = FileUtil.openFile(buff.toString());
							inputStream = FileUtil.openInputStream(fileHandle);
							FileUtil.closeFile(fileHandle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (inputStream == null) {
						MscLogger.logDebug("MSCVerify processVerify :filename=" + filenames[j]);
						finishVerify((byte) 1);
						return;
					}
					// Each stream is closed in finally whether or not its hash matches; one
					// mismatch ends the loop with state 1.
					try {
						byte[] hashvalues = hasher.digest(inputStream);
						String strvalues = ByteEncoder.encode(hashvalues);
						if (!filehashs[j].equals(strvalues)) {
							MscLogger.logDebug("MSCVerify processVerify :filenames[j]=" + filenames[j]);
							finishVerify((byte) 1);
							return;
						}
					} finally {
						IoUtil.closeQuietly(inputStream);
					}
				}
			}
			// Saves the current signState before the period and limit checks; finishVerify saves
			// again with the final state.
			saveSignResult();
			String periodStr = XmlUtil.getText(elementPeriod);
			if (periodStr != null) {
				String[] sids = StringUtil.split(periodStr, "-");
				if (sids != null && sids.length == 2) {
					overdue = isOverdue(sids[0], sids[1]);
					if (overdue) {
						finishVerify((byte) 2);
						return;
					}
				}
			}
			String timeoutStr = XmlUtil.getText(elementTimes);
			// -1 means no limit and stays when times is empty; otherwise StringUtil.parseInt with
			// default 0 gives the limit. The check fails only when timeoutCount is strictly
			// greater, so a count equal to the limit passes.
			int timeLimit = -1;
			if (!timeoutStr.equals("")) {
				timeLimit = StringUtil.parseInt(timeoutStr, 0);
			}
			if (timeLimit != -1 && appInfo.timeoutCount > timeLimit) {
				overdue = true;
				finishVerify((byte) 2);
				return;
			}
			TableData elementPermission = XmlUtil.getChild(certificate, "permission");
			if (elementPermission != null) {
				permission = StringUtil.toInt(XmlUtil.getText(elementPermission));
			}
			finishVerify((byte) 0);
			long l2 = System.currentTimeMillis();
			MscLogger.log("verify", "MSCVerify.processVerify" + appInfo.appId + " Verify Time:" + (l2 - l1));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			PlatformUtil.callHandler("verifyFinish", (Object) null);
		}
	}

	/**
	 * Registers the task with DrawableCache again so that excute keeps being called; a count below
	 * the limit carries on from where it was.
	 */
	private void rescheduleTimer() {
		if (tickCount == tickLimit)
			tickCount = 0L;
		DrawableCache.getInstance().addTask(this);
	}

	/**
	 * Stores signState as text in the table VERIFYRESULT_ plus the app id, with everything from
	 * _temp1 onward cut off (only when _temp1 is not at the start, e.g. abc_temp1x gives
	 * VERIFYRESULT_abc). Row 1 is updated when the table has rows; otherwise a row is inserted.
	 * Exceptions are ignored.
	 */
	public void saveSignResult() {
		try {
			if (appInfo != null) {
				String tableName = appInfo.appId;
				int kk = tableName.indexOf("_temp1");
				if (kk > 0) {
					tableName = tableName.substring(0, kk);
				}
				tableName = "VERIFYRESULT_" + tableName;
				Object hDB = SqliteStore.ensureTable(tableName, true);
				if (SqliteStore.count(hDB) > 0) {
					SqliteStore.updateValue(hDB, 1, Byte.toString(signState));
				} else {
					SqliteStore.insertValue(hDB, Byte.toString(signState));
				}
				SqliteStore.reserved(hDB);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * When asked to run in the background, runs processVerify on a new thread through run (which
	 * may wait on LOCK); otherwise runs it on the caller's thread and prints any Throwable.
	 */
	public void startSignVerify(boolean pIsBackGroundProcess) {
		MscLogger.logDebug("MSCVerify startSignVerify pIsBackGroundProcess=" + pIsBackGroundProcess);
		isBackground = pIsBackGroundProcess;
		if (pIsBackGroundProcess) {
			StringUtil.startThread(this);
		} else {
			try {
				processVerify();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads from a table named with the full app id, without the _temp1 trimming that
	 * saveSignResult applies. A missing table, an empty table or an unparsable value leaves
	 * signState as it was.
	 */
	public byte loadSignResult() {
		try {
			String tableName = appInfo.appId;
			tableName = "VERIFYRESULT_" + tableName;
			Object hDB = SqliteStore.ensureTable(tableName, false);
			if (hDB == null) {
				return signState;
			}
			if (SqliteStore.count(hDB) > 0) {
				try {
					signState = Byte.valueOf(SqliteStore.getText(hDB, 1)).byteValue();
				} catch (Exception e) {
				}
			}
			SqliteStore.reserved(hDB);
		} catch (Exception e) {
			MscLogger.logException(e);
		}
		return signState;
	}

	/**
	 * Opens msc.dat under the app root into mscStream, from a file in mode 2 or from an asset in
	 * mode 0. Returns true only when a stream was obtained, and false on any exception.
	 */
	public boolean loadMscFile() {
		boolean flag = false;
		try {
			String fileUrl = appInfo.getAppRoot();
			StringBuffer strbuff = new StringBuffer(fileUrl).append("msc.dat");
			Object fileHandle;
			if (appInfo.appMode == 2) {
				fileHandle = FileUtil.openFile(strbuff.toString());
				mscStream = FileUtil.openInputStream(fileHandle);
				FileUtil.closeFile(fileHandle);
			} else if (appInfo.appMode == 0) {
				mscStream = PlatformUtil.openAssetStream(strbuff.toString());
			}
		} catch (Exception e) {
			return flag;
		}
		flag = mscStream != null;
		return flag;
	}

	/**
	 * Reports a change when msc.dat was never opened or when the directory's file count differs
	 * from the cached listing length; excute skips a periodic check when this returns false.
	 */
	public boolean isFileListChanged() {
		boolean changed = false;
		try {
			if (false)
				throw new IOException();
			String pathUrl = appInfo.getBaseDir();
			long fileCount = FileUtil.countFiles(ScreenConfig.appsPath + "/" + pathUrl);
			if (mscStream == null || appFileList.length != fileCount) {
				changed = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			changed = true;
		}
		return changed;
	}

	/**
	 * Drops the stream, app and listener references; processState returns early once listener is
	 * null.
	 */
	@Override
	public void dispose() {
		mscStream = null;
		appInfo = null;
		listener = null;
	}

	public Object getCertificate() {
		return certificate;
	}

	/**
	 * DrawableCache calls this on each tick. flag1 is set once the count passes tickLimit, and
	 * flag2 on each multiple of CHECK_INTERVAL except the limit itself. With 600 and 9000, ticks
	 * 600 through 8400 set flag2, tick 9000 sets neither, and tick 9001 sets flag1.
	 */
	@Override
	public void excute() {
		tickCount++;
		boolean flag1 = tickCount > tickLimit;
		boolean flag2 = tickCount % CHECK_INTERVAL == 0L && tickCount != tickLimit;
		if (flag1 || flag2) {
			switch (signState) {
			default:
				break;

			// State 1 stops the ticking and quits the platform.
			case 1: // '\001'
				tickCount = 0L;
				DrawableCache.getInstance().removeTask(this);
				PlatformInfo.quit();
				break;

			case 2: // '\002'
			case 0: // '\0'
				// once the overdue limit is reached, verify even if the files did not change
				if (flag2 && !isFileListChanged()) {
					break;
				}
				// The task is removed before the background check; processState adds it back
				// through rescheduleTimer only if the new state is 0 or 2.
				DrawableCache.getInstance().removeTask(this);
				if (flag1)
				    tickCount = 0;
				startSignVerify(true);
				break;
			}
		}
	}

	/**
	 * Does nothing while isInstallMSCU is set. Otherwise it saves the state and maps it for the
	 * listener: 0 gives 1, 1 gives 3, and 2 gives 2 when overdue or 0 when not. Only states 0 and
	 * 2 reschedule the timer.
	 */
	public void processState() {
		if (isInstallMSCU) {
			MscLogger.log("verify", "MSCVerify.processState isInstallMSCU=" + isInstallMSCU);
			return;
		}
		saveSignResult();
		if (listener == null) {
			return;
		}
		switch (signState) {
		default:
			break;

		case 0: // '\0'
			listener.onSignState((byte) 1);
			rescheduleTimer();
			break;

		case 1: // '\001'
			if (listener != null) {
				listener.onSignState((byte) 3);
			}
			break;

		case 2: // '\002'
			if (overdue) {
				listener.onSignState((byte) 2);
			} else {
				listener.onSignState((byte) 0);
			}
			rescheduleTimer();
			break;
		}
		MscLogger.log("MSCVerify_processState", "Sign state:" + signState);

	}

	/**
	 * Returns false for state 1 and for state 2 when not overdue, and true in every other case,
	 * including state 2 when overdue.
	 */
	public boolean isSignPassed() {
		if (signState == 2) {
			if (!overdue)
				return false;
		} else if (signState == 1) {
			return false;
		}
		return true;
	}

	/**
	 * Returns at once when isInstallMSCU is set. In asset mode it waits on LOCK, with no timeout,
	 * unless mscWaiting is already true, and relies on AsyncCopyTask's notify after the app is
	 * copied.
	 */
	@Override
	public void run() {
		try {
			if (isInstallMSCU) {
				MscLogger.log("verify", "MSCVerify.processState run");
				return;
			}
			// in asset mode, wait until the app resources have been copied
			if (appInfo.appMode == 0 && (!mscWaiting)) {
				synchronized (LOCK) {
					mscWaiting = true;
					LOCK.wait();
					MscLogger.logDebug("MSCVerrify verrify thread is locked!");
				}
			}
			processVerify();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

}
