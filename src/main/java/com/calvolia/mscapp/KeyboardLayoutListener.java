/*
 * Global layout listener that tracks the window's visible height in the activity's statusBarHeight
 * field and marks large jumps in resumed. When the height changes it lets the layout manager move
 * an open text editor, and after every pass it queues a SoftInputLayoutCallback with the root
 * view's width.
 */
package com.calvolia.mscapp;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MscMain activity;

	final View rootView;

	KeyboardLayoutListener(MscMain ctx, View v) {
		activity = ctx;
		rootView = v;
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		MscMain.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

		int width = rootView.getWidth();
		int height = rootView.getHeight();
		// The first pass seeds the stored height with the root view's height, so the comparison
		// below has a base.
		if (activity.statusBarHeight == 0) {
			activity.statusBarHeight = height;
		}
		int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
		System.out.println("ztxztx heightDiff " + heightDiff);
		int preh = activity.statusBarHeight;
		int mVisibleHeight = r.bottom - r.top;
		MscLogger.logDebug("Main setScreenMode  VisibleHeight= " + activity.statusBarHeight +
				";_VisibleHeight = " + mVisibleHeight);
		MscLogger.logDebug("Main setScreenMode  rect.bottom= " + r.bottom + ";rect.top = " + r.top);
		//软键盘弹起需要重新layout
		if (Math.abs(mVisibleHeight - activity.statusBarHeight) > 100) {
			activity.resumed = true;
		} else {
			activity.resumed = false;
		}
		boolean changeRect = false;
		// The new height is stored before the editor is adjusted; preh keeps the old one, so
		// adjustEditorForKeyboard gets both.
		if (mVisibleHeight != activity.statusBarHeight) {
			activity.statusBarHeight = mVisibleHeight;
			changeRect = true;
		}

		if (changeRect) {
			if (LayoutManager.getInstance() != null) {
				if (LayoutManager.getInstance().textEditor != null) {
					LayoutManager.getInstance().adjustEditorForKeyboard(r, preh, mVisibleHeight);
				}
			}
		}

		// Queued on every pass, whether or not the height changed, with a 500 ms delay; the
		// callback decides whether to call MscMain.changeScreen.
		PlatformUtil.sendMessageDelayed(new SoftInputLayoutCallback(
				KeyboardLayoutListener.this, width), null, 500);

	}
}
