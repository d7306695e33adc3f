/*
 * Sends log lines to Android's logcat and, once set up, appends them to a per-day file under a log
 * directory beneath NetworkUtils.baseDir. init sets that directory, prepareLogDir creates it or
 * prunes files older than five days, and createLogFile opens today's file. Until these succeed,
 * logFile stays null and file writes are skipped. The debug, info, error and warn entry points go
 * to logcat and then to writeToFile, which appends one formatted line per call.
 */
package io.dcloud.adapter.util;

import android.os.Environment;
import android.util.Log;

import io.dcloud.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 该类用于记录日志至文件，日志需要先调用prepareLogDir、createLogFile两个方法进行初始化才可使用。<br>
 * prepareLogDir用于初始化日志存放路径。 <br>
 * createLogFile用于创建日志文件。<br>
 */
public class FileLogger {

	/**
	 * Set true only by prepareLogDir and never reset; createLogFile does nothing while it is
	 * false.
	 */
	private static boolean dirReady = false;

	private static String logDir;

	private static File logFile;

	/**
	 * Five days: 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms, which fits in an int before widening to
	 * long.
	 */
	private static long maxLogAgeMillis = 5 * 24 * 60 * 60 * 1000;

	protected static String levelInfo = "I";
	protected static String levelDebug = "D";
	protected static String levelError = "E";
	protected static String levelWarn = "W";

	public static String formatTimestamp(Boolean showTime) {
		// true gives a time of day such as 14:03:07.123 for each line; false gives the yyyyMMdd
		// stamp used as the file name.
		String pattern = showTime ? "HH:mm:ss.SSS" : "yyyyMMdd";
		return formatDate(pattern, new Date());
	}

	protected static String formatLine(String level, String tag, String message) {
		StringBuffer line = new StringBuffer();
		// Yields lines like "14:03:07.123 I - MSC_LOG hello" ending in a newline.
		line.append(formatTimestamp(true)).append(" ").append(level).append(" ").append("-").append(" ").append(tag).append(" ")
				.append(message).append("\n");
		return line.toString();
	}

	public static String formatDate(String format, Date date) {
		SimpleDateFormat f = new SimpleDateFormat();
		f.applyPattern(format);
		return f.format(date);
	}

	public static void init() {
		// logDir must be set before prepareLogDir reads it, and createLogFile needs the dirReady
		// flag that prepareLogDir sets, so this order matters.
		logDir = NetworkUtils.baseDir + "log";
		prepareLogDir();
		createLogFile();
	}

	protected static void cleanOldLogs(File f) {
		File[] logfs = f.listFiles();
		Date now = new Date();
		for (File logFile : logfs) {
			String fileName = logFile.getName();
			String dateString = fileName.substring(0, 8);// 文件名称格式为yyyyMMdd.log
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			try {
				Date fileDate = format.parse(dateString);
				// Age runs from midnight of the file's date, so a file dated five days ago exceeds
				// 432,000,000 ms at any later time of day and is deleted; names that fail to parse
				// are printed and kept.
				long age = now.getTime() - fileDate.getTime();
				if (age > maxLogAgeMillis) {
					logFile.delete();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 记录debug日志
	 */
	public static void debug(String message) {
		debug("MSC_LOG", message);
	}

	/**
	 * 记录debug日志
	 */
	public static void debug(String tag, String message) {
		Log.d(tag, message);
		writeToFile(levelDebug, tag, message);
	}

	/**
	 * 记录异常
	 */
	private static void writeException(String level, String tag, String title, Throwable ex) {
		if (ex == null)
			return;
		String exceptionTitle = ex.getClass().getName();
		// An empty title, as logException passes, leaves only the class name after trim.
		writeToFile(level, tag, (title + " " + exceptionTitle).trim());
		StackTraceElement[] stack = ex.getStackTrace();
		if (stack == null)
			return;
		for (StackTraceElement stackTraceElement : stack) {
			// Each frame is written as its own file line, after one header line for the exception.
			String traceLine = new StringBuilder().append("    at ").append(stackTraceElement.toString()).toString();
			writeToFile(level, tag, traceLine);
		}
	}

	/**
	 * 记录异常
	 */
	public static void warn(String title, Throwable ex) {
		ex.printStackTrace();
		Log.w("MSC_Exception", title, ex);
		writeException(levelWarn, "MSC_Exception", title, ex);
	}

	/**
	 * 记录异常
	 */
	public static void logException(Throwable ex) {
		warn("", ex);
	}

	/**
	 * 记录info日志
	 * 
	 * @param message
	 */
	public static void info(String message) {
		info("MSC_LOG", message);
	}

	/**
	 * 记录info日志
	 * 
	 * @param tag
	 * @param message
	 */
	public static void info(String tag, String message) {
		if (message != null) {
			Log.i(tag, message);
			writeToFile(levelInfo, tag, message);
		}
	}

	/**
	 * 写日志到文件
	 * 
	 * @param tag
	 * @param message
	 */
	private static void writeToFile(String level, String tag, String message) {
		// Non-debug levels always pass this check; debug lines pass only with Constants.debugMode
		// on.
		if (!levelDebug.equals(level) || Constants.debugMode) {
			String line = formatLine(level, tag, message);
			if (logFile == null || line == null)
				return;

			OutputStream os = null;
			try {
				// Opened in append mode for each line and closed in finally, so no stream is held
				// between calls; failures are only printed.
				os = new FileOutputStream(logFile, true);
				os.write(line.getBytes());
				os.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
				// no need to write log
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 判断sdcard是否已挂载
	 */
	protected static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 记录错误信息
	 * 
	 * @param message
	 */
	public static void error(String message) {
		error("MSC_LOG", message);
	}

	/**
	 * 记录错误信息
	 * 
	 * @param tag
	 * @param message
	 */
	public static void error(String tag, String message) {
		Log.e(tag, message);
		writeToFile(levelError, tag, message);
	}

	/**
	 * 准备日志记录位置
	 */
	public static boolean prepareLogDir() {
		// Nothing happens unless external storage is mounted and debug mode is on; old logs are
		// pruned only when the directory already existed.
		if (isSdCardMounted() && Constants.debugMode) {
			File dir = new File(logDir);
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				cleanOldLogs(dir);
			}
			if (dir.exists() && dir.canWrite()) {
				dirReady = true;
			}
		}
		return dirReady;
	}

	public static void createLogFile() {
		if (dirReady) {
			StringBuffer sb = new StringBuffer();
			sb.append(logDir).append(File.separatorChar).append(formatTimestamp(false)).append(".log");
			logFile = new File(sb.toString());
			// An existing file for the same day is reused, so later runs append to it; if creation
			// fails, logFile becomes null and writes are skipped.
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					logFile = null;
					e.printStackTrace();
				}
			}
		}
	}

}
