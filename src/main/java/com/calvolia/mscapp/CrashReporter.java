/*
 * Uncaught-exception handler that logs the throwable through MscLogger, then finishes
 * MscMain.activity if one is set.
 */
package com.calvolia.mscapp;

import com.calvolia.adapter.MscLogger;

class CrashReporter implements Thread.UncaughtExceptionHandler {

	final MscMain activity;

	CrashReporter(MscMain ctx) {
		activity = ctx;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MscLogger.logException(ex);
		if (MscMain.activity != null) {
			MscMain.activity.finish();
		}
	}
}
