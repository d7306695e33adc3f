/*
 * Acts as the script global Barcode, a shared instance that starts a scan through
 * PlatformUtil.handleBarcode and later receives the outcome through processScan. processScan
 * records the current window, then either maps the reported type to a numeric code and posts the
 * onBarcodeMarked callback, or calls onBarcodeCanceled. Both callbacks get that window in their
 * receiver slots.
 */
package com.calvolia.adapter.dhs;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.ScriptHelper;

public class DHS_Barcode extends e {
	public static final int ID_QR = 490000;
	public static final int ID_EAN13 = 490002;
	public static final int ID_EAN8 = 490004;
	public static final int ID_START = 490006;
	public static final int ID_CANCEL = 490007;
	public static final int ID_ON_BARCODE_MARKED = 490008;
	public static final int ID_SET_ON_BARCODE_MARKED = 490009;
	public static final int ID_ON_BARCODE_CANCELED = 490010;
	public static final int ID_SET_ON_BARCODE_CANCELED = 490011;
	public static final int ID_SET_MANUAL_INPUT = 490012;


	private static final String TYPE_QR = "QR";
	private static final String TYPE_EAN_13 = "EAN_13";
	private static final String TYPE_EAN_8 = "EAN_8";
	/**
	 * These codes are what the QR, EAN13 and EAN8 properties return and what onBarcodeMarked
	 * passes as its type argument.
	 */
	private static final int QR = 1;
	private static final int EAN13 = 2;
	private static final int EAN8 = 3;

	private static DHS_Barcode instance = null;

	public static final e _PROTOTYPE = new e(e.OBJECT_PROTOTYPE);

	Object window = null;       //当前窗口作为参数传出去
	private String manualUrl = null;  //手动输入条码编码

	c_2 onBarcodeMarked = null;
	private c_2 onBarcodeCanceled = null;   //主动取消事件

	public static DHS_Barcode getInstance() {
		if (instance == null)
			instance = new DHS_Barcode();
		return instance;
	}

	public DHS_Barcode() {
		super(_PROTOTYPE);
	}

	@Override
	public void evalNative(int id, f stack, int sp, int argCount) {
		switch (id) {
			case ID_QR:
				stack.a(sp, (double) QR);
				break;
			case ID_EAN13:
				stack.a(sp, (double) EAN13);
				break;
			case ID_EAN8:
				stack.a(sp, (double) EAN8);
				break;
			case ID_START: {
				// The first argument is the hint; a second argument equal to "false" under
				// StringUtil.isSame clears flag, and anything else keeps it true, so start(true,
				// "false") passes hint true and flag false.
				boolean hint = stack.a(sp + 2);
				String hide = null;
				boolean flag = true;
				if (argCount > 1) {
					hide = stack.f(sp + 3);
					if (!StringUtil.isEmpty((Object) hide) && StringUtil.isSame(hide, "false")) {
						flag = false;
					}
				}
				stack.a(sp, PlatformUtil.handleBarcode(this, manualUrl, hint, flag));
			}
			// Cleared after every start, so a value from setManualInput applies to the next start
			// only.
			manualUrl = null;
			break;
			case ID_CANCEL:
				PlatformInfo.cancelScan();
				break;
			case ID_ON_BARCODE_MARKED:
				stack.a(sp, onBarcodeMarked);
				break;
			case ID_SET_ON_BARCODE_MARKED:
				// Setters read the new callback from slot sp itself, not from sp + 2 as method
				// arguments are.
				onBarcodeMarked = (c_2) stack.e(sp);
				break;
			case ID_SET_MANUAL_INPUT:
				manualUrl = stack.f(sp +2);
				break;
			case ID_ON_BARCODE_CANCELED:
				stack.a(sp, onBarcodeCanceled);
				break;
			case ID_SET_ON_BARCODE_CANCELED:
				onBarcodeCanceled = (c_2) stack.e(sp);
				break;
			default:
				super.evalNative(id, stack, sp, argCount);
		}
	}

	public void onBarcodeCanceled() {
		if (onBarcodeCanceled != null) {
			f stack = new f();

			stack.a(0, window);
			stack.a(1, window);
			stack.a(2, onBarcodeCanceled);

			onBarcodeCanceled.a(stack, 1, 0);
		}
	}

	public void onBarcodeMarked(final int type, final String text) {
		// The callback runs later through StringUtil.post and reads onBarcodeMarked at that time,
		// so clearing it before then skips the call.
		StringUtil.post(new Runnable() {
			public void run() {
				if (onBarcodeMarked != null) {
					f stack = new f();

					stack.a(0, window);
					stack.a(1, window);
					stack.a(2, onBarcodeMarked);
					stack.a(3, type);
					stack.a(4, text);

					onBarcodeMarked.a(stack, 1, 2);

					ScriptHelper.notifyCommand(window);
				}
			}
		});
	}

	public Object processScan(String id, String type, String code) {
		if (id != null) {
			window = ScriptBridge.runtime.processSrc((byte) 42, null, null, this, null);

			if (id.equals("onBarcodeMarked")) {
				if (type != null && code != null) {
					int dx = -1;

					// The QR test comes first, so a type containing "QR" maps to 1 even if it also
					// contains an EAN name; an unmatched type passes -1.
					if (type.indexOf(TYPE_QR) != -1) {
						dx = QR;
					} else if (type.indexOf(TYPE_EAN_13) != -1) {
						dx = EAN13;
					} else if (type.indexOf(TYPE_EAN_8) != -1) {
						dx = EAN8;
					}

					onBarcodeMarked(dx, code);
				}
			} else {
				onBarcodeCanceled();
			}
			// Any non-null id also notifies here at once, so a marked scan notifies twice, now and
			// after the posted callback; a null id does nothing and returns null.
			ScriptHelper.notifyCommand(window);
		}
		return null;
	}
}
