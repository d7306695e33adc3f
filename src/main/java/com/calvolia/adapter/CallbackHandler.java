/*
 * Runs queued callbacks on the thread of the Looper it is built with: codes 0 and 2 to 5 pass a
 * value to a BackProcessor, code 1 closes the LayoutManager editor, and some codes then purge
 * their queued duplicates.
 */
package com.calvolia.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.listener.BackProcessor;

class CallbackHandler extends Handler {
	CallbackHandler(Looper looper) {
		super(looper);
	}	

	public void handleMessage(Message msg) {
		switch(msg.what){
		case 0:
			// msg.obj is a two-element array, receiver first and value second; a receiver that is
			// not a BackProcessor is skipped.
			Object[] value = (Object[]) msg.obj;
			if(value[0] instanceof BackProcessor) {
				((BackProcessor)value[0]).processBack(value[1]);
			}
			break;
		case 1:
			if(LayoutManager.getInstance() != null){
				LayoutManager.getInstance().dismissEditor();
			}						
			break;
		case 2:
			Object[] obj = (Object[]) msg.obj;
			if(obj[0] instanceof BackProcessor) {
				((BackProcessor)obj[0]).processBack(obj[1]);
			}
			break;
		case 3:
			Object[] obj2 = (Object[]) msg.obj;
			if(obj2[0] instanceof BackProcessor) {
				((BackProcessor)obj2[0]).processBack(obj2[1]);
			}
			break;	
		case 4:
			Object[] obj2a = (Object[]) msg.obj;
			if(obj2a[0] instanceof BackProcessor) {
				((BackProcessor)obj2a[0]).processBack(obj2a[1]);
			}
			break;
		case 5:
			Object[] obj2b = (Object[]) msg.obj;
			if(obj2b[0] instanceof BackProcessor) {
				((BackProcessor)obj2b[0]).processBack(obj2b[1]);
			}
			break;
		}
		
		// Only codes 2 to 5 keep other queued messages with their code on PlatformUtil.handler;
		// for every other code those are removed, so pending repeats never run.
		if(msg.what != 4 && msg.what != 2 && msg.what != 3 && msg.what != 5){
			PlatformUtil.handler.removeMessages(msg.what);
		}	
	}
}
