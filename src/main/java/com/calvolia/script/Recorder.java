/*
 * Gives scripts a recorder object. soundRecording builds a file path, starts capture through
 * PlatformInfo.handleAudioOperation, and reports 0.0 or -1.0 at sp. A script callback stored under
 * id 250002 is later run by notifyRecordingEnd with the duration. processBack passes its argument
 * to a new NamedTaskThread together with this recorder.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.UiManager;

import java.io.IOException;

public class Recorder extends e implements BackProcessor {

	public static final e recorderPrototype = new e(OBJECT_PROTOTYPE)
																	 .addNative("onRecordingEnd", 250001, -1)
																	 .addNative("soundRecording", 250003, 0)
																	 .addNative("setAudioFormat", 250004, 1);
	/**
	 * Written by id 250002 and read by id 250001 and by notifyRecordingEnd. It stays null until a
	 * script assigns one.
	 */
	private c_2 callback = null;
	Object source = null;
	long startTime = 0;
	String format = null;
	private String path = null;
	/**
	 * Starts as ScreenConfig.rootPath but is replaced on every soundRecording call, first by the
	 * command processor's path and then by the full file name.
	 */
	String filePath = ScreenConfig.rootPath;

	public Recorder() {
		super(recorderPrototype);
	}

	public void notifyRecordingEnd(Object duration) {
		// Taking a local copy means the null check and the call use the same callback, even if the
		// field is reassigned in between.
		c_2 cb = callback;
		if (cb != null) {
			f frame = new f();
			// The frame is filled with source in slots 0 and 1, the callback in slot 2 and the
			// duration in slot 3.
			frame.a(0, source);
			frame.a(1, source);
			frame.a(2, cb);
			frame.a(3, duration);
			cb.a(frame, 1, 1);
		}
	}

	public void evalNative(int id, f frame, int sp, int argCount) {
		switch (id) {
		case 250000: // 构造函数
			break;
		case 250001: // ONRECORDINGEND
			frame.a(sp, callback);
			break;
		case 250002: // ONRECORDINGEND
			// Setting a callback also refreshes source, which notifyRecordingEnd later puts in
			// slots 0 and 1.
			source = ScriptBridge.runtime.processSrc((byte) 42, null, null, this, null);
			callback = (c_2) frame.e(sp);
			break;
		case 250003: { // 开始录音
			try {

				// If creating the file fails, the path is deleted, -1.0 goes back at sp, and
				// recording never starts.
				filePath = (String) (UiManager.getInstance().commandProcessor).processSrc((byte) 48, null, null, this, null);
				FileUtil.createFile(filePath);
			} catch (IOException e) {
				e.printStackTrace();
				try {
					FileUtil.deletePath(filePath);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				frame.a(sp, -1.0);
				break;
			}
			// The current time in milliseconds makes each file name distinct. For example, a
			// directory path plus 12345 plus dot plus audio type gives ".../12345.<type>".
			filePath = filePath + System.currentTimeMillis() + PlatformInfo.dot + PlatformInfo.audioType;
			Object ret = PlatformInfo.handleAudioOperation(this, "start", filePath, format);
			startTime = System.currentTimeMillis();
			// 记录开始录音
			if (ret != null) {
				if ("0".equals(ret)) {
					frame.a(sp, 0.0);
					AudioSession sess = new AudioSession(this);
					sess.startPlayback(this);
				} else {
					frame.a(sp, -1.0);
				}
			}
		}
			break;
		case 250004: // setAudioFormat()
			// Always reports false and leaves format as it is, so the format passed to
			// handleAudioOperation does not change here.
			frame.a(sp, false);
			break;
		default:
			super.evalNative(id, frame, sp, argCount);
			break;
		}
	}

	/**
	 * 回调函数
	 */
	public Object processBack(final Object cb) {
		new NamedTaskThread(this, cb).start();
		return null;
	}

	public String toString() {
		return "[object Recorder]";
	}

}
