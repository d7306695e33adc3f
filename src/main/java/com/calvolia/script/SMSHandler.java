/*
 * Gives scripts a single SMS object. evalNative turns listenTextSMS and send into runtime commands
 * and reports true or false at the caller's sp. It keeps the received and sent callbacks in static
 * fields and passes sendSmsInSys to DHSMSHandle.composeSms. notifyReceived and notifySent run
 * those callbacks, each with a new frame holding source, the callback and the payload.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.sms.DHSMSHandle;

public class SMSHandler extends e {
	// 定义好SMS对象的所有方法
	public static final e smsPrototype = new e(OBJECT_PROTOTYPE)

			.addNative("listenTextSMS", 150001, 2) // 监听短信
			.addNative("ontextsmssent", 150005, -1) // 短信发送回调
			.addNative("ontextsmsreceived", 150003, -1) // 短信接收回调
			.addNative("send", 150002, 2) // 发送
			.addNative("createMessage", 150000, 0)
			.addNative("sendSmsInSys", 150007, 2); // 调用系统短信程序发送短信
	/**
	 * Created lazily by getInstance on its first call. The constructor is private, so this is the
	 * only way to get an instance.
	 */
	public static SMSHandler instance; // 单例

	/**
	 * Static, so a callback set through any reference replaces the one used by notifyReceived and
	 * notifySent.
	 */
	public static c_2 onReceived;
	public static c_2 onSent;
	Object source = null;

	private SMSHandler() {
		super(smsPrototype);
	}

	public static SMSHandler getInstance() {
		if (instance == null) {
			instance = new SMSHandler();
		}
		return instance;
	}

	public static void sendSms(int id, f frame, int sp, int argCount) {

		// The message is passed on only when exactly two arguments are given, taken from sp + 2
		// and sp + 3. Otherwise nothing happens and nothing is put at sp.
		if (argCount == 2) {
			DHSMSHandle.composeSms(frame.f(sp + 2), frame.f(sp + 3));
		}

	}

	/**
	 * 回调函数
	 * 
	 * @param message
	 */
	public void notifyReceived(Object message) {
		// With no callback registered, the message is dropped.
		if (onReceived == null) {
			return;
		}
		f frame = new f();
		// Same layout as notifySent: source in slots 0 and 1, the callback in slot 2, the payload
		// in slot 3.
		frame.a(0, source);
		frame.a(1, source);
		frame.a(2, onReceived);
		frame.a(3, message);
		onReceived.a(frame, 1, 1);
	}

	public void notifySent(String result) {
		if (onSent == null) {
			return;
		}
		f frame = new f();
		frame.a(0, source);
		frame.a(1, source);
		frame.a(2, onSent);
		frame.a(3, result);
		onSent.a(frame, 1, 1);
	}

	// 定义各个方法具体实现
	public void evalNative(int id, f frame, int sp, int argCount) {
		switch (id) {

		case 150001: // listenTextSMS
			// sp is moved forward by 2 so the arguments sit at sp and sp + 1. The result is then
			// written at sp - 2, which is the original sp.
			sp += 2;
			String phoneNumber = null;
			try {
				phoneNumber = frame.f(sp);
				boolean isOneSend = frame.a(sp + 1);
				ScriptBridge.runtime.processCmd(null, (byte) 32,
						new String[] { String.valueOf(isOneSend), phoneNumber });
				frame.a(sp - 2, true);
			} catch (Exception e) {
				// Any exception, whether from reading the arguments or from processCmd, becomes
				// false for the script.
				frame.a(sp - 2, false);
			}
			break;

		case 150002: // 发送

			sp += 2;
			String number = null;
			String sendText = null;
			try {
				number = frame.f(sp);
				sendText = frame.f(sp + 1);
				ScriptBridge.runtime.processCmd(null,
						(byte) 31,
						new String[] { number, sendText, "false", "true" });
				frame.a(sp - 2, true);
			} catch (Exception e) {
				frame.a(sp - 2, false);
			}
			break;
		case 150003: // ontextsmsreceived
			frame.a(sp, onReceived);

			break;

		case 150004:
			// Registering a callback also refreshes source, which the notify methods put in frame
			// slots 0 and 1.
			source = ScriptBridge.runtime.processSrc((byte) 42, null, null,
					this, null);
			onReceived = (c_2) frame.e(sp);
			break;

		case 150005: // ontextsmssent
			frame.a(sp, onSent);
			break;

		case 150006:
			source = ScriptBridge.runtime.processSrc((byte) 42, null, null,
					this, null);
			onSent = (c_2) frame.e(sp);
			break;

		case 150007: // 调用系统短信程序发送短信
			// Passes the frame through unchanged; sendSms reads the arguments at sp + 2 and sp + 3
			// itself.
			sendSms(id, frame, sp, argCount);
			break;

		}
	}

	public String toString() {
		return "[object SMSHandler]";
	}
}
