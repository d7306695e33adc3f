/*
 * Packs a callback and its data into a message sent to a MainHandler on the main looper, so it is
 * handled on the main thread.
 */
package io.dcloud.adapter.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadPoster {

	private static Handler handler = new MainHandler(Looper.getMainLooper());

	public static void post(Callback callback, Object data) {
		Message msg = Message.obtain();
		msg.what = 0;// 此类目前只用于回调
		msg.obj = new Object[] { callback, data };
		handler.sendMessage(msg);
	}
}
