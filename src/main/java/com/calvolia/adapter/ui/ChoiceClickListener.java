/*
 * Stores the clicked button index in the static GraphicsHelper.drawState, dismisses the dialog,
 * and starts a ChoiceCallbackRunnable thread that hands that index to the BackProcessor.
 */
package com.calvolia.adapter.ui;

import android.content.DialogInterface;

import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;

/**
 * 处理获取用户选中的按钮信息
 */
final class ChoiceClickListener implements DialogInterface.OnClickListener {

	final BackProcessor processor;

	//构造函数，取出回调
	ChoiceClickListener(BackProcessor processor) {
			this.processor = processor;
	}

	//事件函数，可以直接运用该处理
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		GraphicsHelper.drawState = which;
		dialog.dismiss();

		StringUtil.startThread(new ChoiceCallbackRunnable(this));
	}
}
