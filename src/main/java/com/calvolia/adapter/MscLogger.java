/*
 * Routes log messages to Android Logcat and, when file logging is on, appends them to a
 * timestamped text file under logDir/msclog. Public entry points and their alias methods resolve
 * the tag and the level, falling back to debug for a null or unknown level. Each private print
 * method then checks isLoggable against the static logLevel threshold, writes to Logcat, and
 * appends to the file only when fileLogging is set. All state is static and shared. File output
 * needs enableFileLogging first, because it creates both the directory and the file; appendToFile
 * writes nothing while logFile is null.
 */
package com.calvolia.adapter;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MscLogger {
	/**
	 * 设置固定的log打印级别，优先级高于参数传进来的。
	 */
	private static String logLevel = "D";

	/**
	 * Read when the class loads; setLogDir affects only later enable or create calls.
	 */
	private static String logDir = Environment.getExternalStorageDirectory().getPath();

	/**
	 * Gates every file write in the print methods; enableFileLogging and checkFileLogging set it,
	 * and disableFileLogging clears it.
	 */
	private static boolean fileLogging = false;

	/**
	 * Null until createLogFile succeeds, and reset to null if file creation throws.
	 */
	private static File logFile;

	private static boolean enabled = true;

	/**
	 * true gives a time-only stamp for log lines; false gives an underscore-separated stamp used
	 * in the file name.
	 */
	public static String formatTimestamp(Boolean oneLine) {
		SimpleDateFormat sdf = new SimpleDateFormat();
		if (oneLine) {
			sdf.applyPattern("HH:mm:ss.SSS");
		} else {
			sdf.applyPattern("yyyy_MM_dd_HH_mm_ss.SSS");
		}

		return sdf.format(new Date());
	}

	public static void setLogLevel(String logLevel) {
		MscLogger.logLevel = logLevel;
	}

	/**
	 * 默认以debug级别打印日志
	 */
	public static void log(String tag, String message) {
		logAtLevel(tag, message, "D");
	}

	/**
	 * 按指定级别打印日志，标签加上前缀"MSC_"（"MSC_LOG" 除外），未知级别按debug打印
	 */
	public static void logAtLevel(String tag, String message, String level) {
		// A null tag or message is dropped without output.
		if (tag != null && message != null && enabled) {
			String srcTag = null;
			// e.g. tag "Net" becomes "MSC_Net", while "MSC_LOG" is kept as is.
			if (!"MSC_LOG".equals(tag)) {
				srcTag = concat("MSC_", tag);
			} else {
				srcTag = tag;
			}

			// A null or unknown level such as "X" falls through to printDebug, so it is still
			// filtered as a debug message.
			boolean isDefined = true;
			if (level != null) {
				if ("E".equals(level)) {
					printError(srcTag, message);
				} else if ("W".equals(level)) {
					printWarn(srcTag, message);
				} else if ("I".equals(level)) {
					printInfo(srcTag, message);
				} else if ("D".equals(level)) {
					printDebug(srcTag, message);
				} else if ("V".equals(level)) {
					printVerbose(srcTag, message);
				} else {
					isDefined = false;
				}
			} else {
				isDefined = false;
			}

			if (!isDefined) {
				printDebug(srcTag, message);
			}
		}
	}

	/**
	 * 默认打印带exception 输入
	 */
	public static void logThrowable(String tag, Throwable throwable) {
		logThrowableAtLevel(tag, throwable, "W");
	}

	/**
	 * 带exception输入的指定级别的log
	 */
	public static void logThrowableAtLevel(String tag, Throwable throwable, String level) {
		if (throwable != null && enabled) {
			String argTag = null;
			// Unlike logAtLevel, no "MSC_" prefix is added; only a null tag is replaced.
			if (tag == null) {
				argTag = "MSC_Exception";
			} else {
				argTag = tag;
			}
			boolean isDefined = true;
			if (level != null) {
				if ("E".equals(level)) {
					printErrorThrowable(argTag, "", throwable);
				} else if ("W".equals(level)) {
					printWarnThrowable(argTag, "", throwable);
				} else if ("I".equals(level)) {
					printInfoThrowable(argTag, "", throwable);
				} else if ("D".equals(level)) {
					printDebugThrowable(argTag, "", throwable);
				} else if ("V".equals(level)) {
					printVerboseThrowable(argTag, "", throwable);
				} else {
					isDefined = false;
				}
			} else {
				isDefined = false;
			}

			if (!isDefined) {
				printDebugThrowable(argTag, "", throwable);
			}
		}
	}

	/**
	 * 以警告级别打印异常
	 */
	public static void logException(Throwable throwable) {
		logExceptionAtLevel(throwable, "W");
	}

	public static void logExceptionAtLevel(Throwable throwable, String level) {
		// Exception表示默认的标签
		logThrowableAtLevel(null, throwable, level);
	}

	/**
	 * Sets the flag only when the directory already exists and is writable, and creates neither
	 * directory nor file. It does not clear the flag, so it can return true from an earlier
	 * enable.
	 */
	public static boolean checkFileLogging() {

		if (isStorageMounted()) {
			String nLogDir = concat(logDir, "/msclog");
			File dir = new File(nLogDir);
			if (dir.exists() && dir.canWrite()) {
				MscLogger.fileLogging = true;
			}
		}
		return fileLogging;
	}

	/**
	 * e.g. level "D", tag "MSC_Net", message "hi" gives "14:05:09.123 D - MSC_Net hi" plus a
	 * newline.
	 */
	private static String formatLine(String level, String tag, String message) {
		StringBuffer sb = new StringBuffer();
		sb.append(formatTimestamp(true)).append(" ").append(level).append(" ").append("-").append(" ").append(tag)
				.append(" ").append(message).append("\n");
		return sb.toString();
	}

	// 在日志目录下按时间创建新的日志文件
	public static void createLogFile() {
		if (fileLogging) {
			String nLogDir = concat(logDir, "/msclog");
			StringBuffer sb = new StringBuffer();
			// Each call names a new file by the current millisecond; an existing file with that
			// name is reused.
			sb.append(nLogDir).append("/msclog_").append(formatTimestamp(false)).append(".txt");
			logFile = new File(sb.toString());
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					// fileLogging stays true, but with a null file appends are skipped.
					logFile = null;
					e.printStackTrace();
				}
			}
		}
	}

	// 测试时间的变量
	private static long timerStart;

	public static void startTimer(String message) {
		// Overwrites any earlier start, so stopTimer always measures from the most recent
		// startTimer.
		timerStart = System.currentTimeMillis();
		Log.d("TAG_TIME", " ---------------------------  Timer Start...");
	}

	private static void printDebug(String tag, String message) {

		if (isLoggable("D")) {
			Log.d(tag, message);
			if (fileLogging) {
				appendToFile(formatLine("D", tag, message));
			}
		}
	}

	private static void printDebugThrowable(String tag, String message,
			Throwable throwable) {
		if (isLoggable("D")) {
			Log.d(tag, null, throwable);
			if (fileLogging) {
				// The file gets only the exception class name and its stack frames, not the
				// message or cause.
				writeStackTrace("D", throwable);
			}
		}
	}

	private static void printVerboseThrowable(String tag, String message,
			Throwable throwable) {
		if (isLoggable("V")) {
		    Log.v(tag, null, throwable);
			if (fileLogging) {
				writeStackTrace("V", throwable);
			}
		}
	}

	private static void writeStackTrace(String level, Throwable e) {
		if (e != null) {
			// Every file line of a trace uses the tag MSC_Exception, whatever tag the caller gave.
			appendToFile(formatLine(level, "MSC_Exception", e.getClass().getName()));
			StackTraceElement[] element = e.getStackTrace();
			if (element != null) {
				for (int i = 0, len = element.length; i < len; i++) {
					appendToFile(formatLine(level, "MSC_Exception", "    at " + element[i].toString()));
				}
			}

		}

	}

	/**
	 * 获取当前日志级别
	 */
	public static String getLogLevel() {
		return logLevel;
	}

	public static void stopTimer(String message) {
		long timerStop = System.currentTimeMillis();
		// e.g. start at 1000 ms and stop at 1250 ms logs "cost 250ms".
		Log.d("TAG_TIME", message + " --------------------------- Timer stop cost " + (timerStop - timerStart) + "ms");
	}

	private static void printVerbose(String tag, String message) {
		if (isLoggable("V")) {
		    Log.v(tag, message);
			if (fileLogging) {
				appendToFile(formatLine("V", tag, message));
			}
		}
	}

	private static void printErrorThrowable(String tag, String message,
			Throwable throwable) {
		if (isLoggable("E")) {
			Log.e(tag, message, throwable);
			if (fileLogging) {
				writeStackTrace("E", throwable);
			}
		}
	}


	/**
	 * 启用文件日志，日志文件为 msclog/msclog_[时间].txt
	 */
	public static void enableFileLogging() {
		// Creates the msclog directory if absent. If it exists but is not writable, it is deleted
		// and recreated, though File.delete fails on a non-empty directory. The flag is then set
		// whatever those steps returned.
		if (isStorageMounted()) {
			String nLogDir = concat(logDir, "/msclog");
			File dir = new File(nLogDir);
			if (dir.exists()) {
				if (!dir.canWrite()) {
					dir.delete();
					try {
						new File(nLogDir).mkdir();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				dir.mkdir();
			}
			// Must be set before createLogFile, which does nothing while the flag is false.
			MscLogger.fileLogging = true;
			createLogFile();
		}
	}

	/**
	 * 设置日志目录。
	 * 
	 * @param dir
	 *            字符串表示目录
	 */
	public static void setLogDir(String dir) {
		logDir = dir;
	}

	private static void printError(String tag, String message) {
		if (isLoggable("E")) {
			Log.e(tag, message);
			if (fileLogging) {
				appendToFile(formatLine("E", tag, message));
			}
		}
	}

	private static void printWarnThrowable(String tag, String message,
			Throwable throwable) {
		if (isLoggable("W")) {
			Log.w(tag, message, throwable);
			if (fileLogging) {
				writeStackTrace("W", throwable);
			}
		}
	}

	public static void logInfo(String info) {
		// Goes straight to Logcat at info level, skipping isLoggable and the file.
		if (enabled )
			Log.i("MSC_LOG", info);
	}

	private static void printWarn(String tag, String message) {
		if (isLoggable("W")) {
			Log.w(tag, message);
			if (fileLogging) {
				appendToFile(formatLine("W", tag, message));
			}
		}

	}

	private static void printInfoThrowable(String tag, String message,
			Throwable throwable) {
		if (isLoggable("I")) {
			Log.i(tag, message, throwable);
			if (fileLogging) {
				writeStackTrace("I", throwable);
			}
		}
	}

	public static boolean isFileLogEnabled() {
		return fileLogging;
	}

	public static void disableFileLogging() {
		MscLogger.fileLogging = false;
	}

	public static void logDebug(String message) {
		log("MSC_LOG", message);
	}

	private static void printInfo(String tag, String message) {

		if (isLoggable("I")) {
			Log.i(tag, message);
			if (fileLogging) {
				appendToFile(formatLine("I", tag, message));
			}
		}
	}

	/**
	 * Returns null when either part is null; e.g. ("MSC_", "Net") gives "MSC_Net".
	 */
	private static String concat(String tag1, String tag2) {
		String finalTag = null;
		if (tag1 != null && tag2 != null) {
			int lenEnd = tag1.length();
			int lenTag = tag2.length();
			int len = lenEnd + lenTag;
			StringBuffer sb = new StringBuffer(len);
			sb.append(tag1).append(tag2);
			finalTag = sb.toString();
		}

		return finalTag;
	}

	/**
	 * 带时间戳写入日志文件
	 */
	public static void logToFile(String message) {
		if (fileLogging) {
			if (message != null) {
				// Writes "HH:mm:ss.SSS:message" without a trailing newline and without any level
				// check.
				appendToFile(formatTimestamp(true) + ":" + message);
			}
		}
	}

	private static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		return "mounted".equals(state);
	}

	private static void appendToFile(String message) {
		if (logFile != null) {
			if (message != null) {
				OutputStream os = null;
				try {
					// Opens in append mode per write and closes in finally; errors are printed,
					// not rethrown.
					os = new FileOutputStream(logFile, true);
					os.write(message.getBytes());
					os.flush();
				} catch (Exception e) {
					e.printStackTrace();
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
	}

	private static boolean isLoggable(String level) {
		boolean isLog = false;
		if (level != null) {
			if ("D".equals(logLevel)) {
				isLog = true;
			} else if ("I".equals(logLevel)) {
				if ("I".equals(level) || "W".equals(level) || "E".equals(level)) {
					isLog = true;
				}
			} else if ("W".equals(logLevel)) {
				if ("W".equals(level) || "E".equals(level)) {
					isLog = true;
				}
			} else if ("E".equals(logLevel)) {
				if ( "E".equals(level)) {
					isLog = true;
				}
			} else if ("D".equals(level)){
				isLog = true;
			}
		}

		return isLog;

	}

	// The names other parts call the logger by.
	public static void debug(String tag, String message) {
		log(tag, message);
	}

	public static void trace(String tag, String message) {
		log(tag, message);
	}

	public static void WARN(String tag, String message) {
		logAtLevel(tag, message, "W");
	}

	public static void info(String message) {
		logInfo(message);
	}

	public static void warn(String message) {
		// The tag MSC_LOG is kept without a prefix.
		logAtLevel("MSC_LOG", message, "W");
	}

	public static void error(String message) {
		logAtLevel("MSC_LOG", message, "E");
	}

	public static void logError(String message) {
		error(message);
	}

	/**
	 * Despite the name, this logs at warn level through logThrowable.
	 */
	public static void error(String tag, Throwable throwable) {
		logThrowable(tag, throwable);
	}

	public static void traceThrowable(String tag, Throwable throwable) {
		logThrowable(tag, throwable);
	}

	public static void exception(Throwable throwable) {
		logException(throwable);
	}

	public static void startFileLog() {
		enableFileLogging();
	}

	/**
	 * Logs at debug level under the tag MSC_LOG.
	 */
	public static void log(String message) {
		logDebug(message);
	}

	public static void log(String tag, String message, String level) {
		logAtLevel(tag, message, level);
	}

	/**
	 * Unlike info(message), this goes through the level filter and can reach the file.
	 */
	public static void printInfo(String message) {
		logAtLevel("MSC_LOG", message, "I");
	}
}
