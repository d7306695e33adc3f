/*
 * Exposes file logging to scripts through native function ids. One id joins all arguments into one
 * log line when checkFileLogging allows it, others turn file logging on or off or report
 * isFileLogEnabled, and any other id goes to the base object.
 */
package com.calvolia.script;

import com.calvolia.adapter.MscLogger;

public class LogObject extends com.a.b.b.e {

	public LogObject() {
		super(prototype);
	}

	public static final com.a.b.b.e prototype = new com.a.b.b.e(com.a.b.b.e.OBJECT_PROTOTYPE);

	public void evalNative(int func, com.a.b.b.f args, int offset, int argCount) {
		switch (func) {
		case 370001:
			if (MscLogger.checkFileLogging()) {
				StringBuffer logText = new StringBuffer();
				for (int i = 0; i < argCount; i++) {
					logText.append(args.e(offset + 2 + i));
				}
				MscLogger.logToFile(logText.toString());
				// The boolean written at offset tells the script whether the line was written.
				args.a(offset, true);
			} else {
				args.a(offset, false);
			}
			break;
		case 370002: {
			MscLogger.enableFileLogging();
			break;
		}
		case 370003: {
			MscLogger.disableFileLogging();
			break;
		}
		case 370004: {
			args.a(offset, MscLogger.isFileLogEnabled());
			break;
		}
		default:
			super.evalNative(func, args, offset, argCount);
			break;
		}
	}

	public String toString() {
		return "[object Log]";
	}
}
