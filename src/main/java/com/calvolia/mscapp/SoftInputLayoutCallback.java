/*
 * Delayed check that KeyboardLayoutListener hands to PlatformUtil.sendMessageDelayed with a 500 ms
 * delay. processBack calls MscMain.changeScreen when the recorded width differs from
 * ScreenConfig.screenWidth. It also does so when the stored visible height differs from
 * screenHeight and no open editor, fromSmsFlag or resumed flag holds it back. Any throwable is
 * printed, and null is always returned.
 */
package com.calvolia.mscapp;

import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.BackProcessor;

class SoftInputLayoutCallback implements BackProcessor {

	final KeyboardLayoutListener outer;

	final int width;

	SoftInputLayoutCallback(KeyboardLayoutListener outer, int width) {
		this.outer = outer;
		this.width = width;
	}

	@Override
	public Object processBack(Object data) {
		try {
			boolean changed = false;
			if (width != ScreenConfig.screenWidth ) {
				changed = true;
			} else if (outer.activity.statusBarHeight != ScreenConfig.screenHeight) {
				// A null LayoutManager instance throws here and ends in the catch below, with no
				// resize.
				if (LayoutManager.getInstance().textEditor != null ||
						MscMain.fromSmsFlag || outer.activity.resumed) {
				} else {
					changed = true;
				}
			}
			if (changed) {
			
				if(MscMain.getActivity().getWindow().getAttributes().softInputMode == 0){
					System.out.println("YES!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				}
			
				System.out.println("1452 OnGlobalLayoutListener " + width + "_h " +
						(outer.activity.statusBarHeight + ScreenConfig.sizeLevel));
				// Example: width 720 equal to screenWidth, a stored height of 1200 against
				// screenHeight 1280, none of the three flags set and sizeLevel 0 give
				// changeScreen(720, 1200).
				MscMain.changeScreen(width, outer.activity.statusBarHeight + ScreenConfig.sizeLevel);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
}
