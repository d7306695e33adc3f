/*
 * Collects speech text from a recognizer dialog and passes it to DHS_STT.callbackStt.
 * startRecognition and stopRecognition post messages to a main-looper DialogHandler, which shows
 * or dismisses the dialog; the dialog then calls onResults with text chunks and onEnd. The
 * finished and cancelled flags, shared with DialogHandler and DismissListener, decide whether a
 * dismissal also reports an empty result.
 */
package com.calvolia.adapter.speech;

import android.content.Context;
import android.os.Looper;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.dhs.DHS_STT;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class SpeechRecognizerListener implements RecognizerDialogListener{
	Context context=null;
	StringBuffer resultBuffer = null; 
	boolean finished = true;
	boolean cancelled = true;
	private DialogHandler handler = new DialogHandler(this,Looper.getMainLooper());
	RecognizerDialog dialog = null;

	public SpeechRecognizerListener(Context context){
		this.context=context;
	}

	final void resetResult() {
		resultBuffer=null;
	}
	
	public void startRecognition(){
		handler.sendEmptyMessage(0);
	}
	
	public void stopRecognition(){
		handler.sendEmptyMessage(1);
	}
	public void dismissDialog(){
		if (dialog != null) {
			dialog.dismiss();
			dialog=null;
		}
	}

	@Override
	public void onEnd(SpeechError error) {
		// Clearing finished stops DismissListener from sending a second, empty callback; on error
		// the code is 1 and the dialog stays open.
		finished = false;
		if (error == null) {
			MscLogger.logDebug("STT onEnd right!");
			DHS_STT.callbackStt(resultBuffer.toString(), 0);
			dismissDialog();
		} else {
			String errstr= error.toString();
			MscLogger.logDebug("STT onEnd wrong:"+ errstr);
			DHS_STT.callbackStt(errstr, 1);
		}
		
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results,
			boolean isLast) {
		// Appends each non-null chunk in order; the buffer is created when the dialog is shown and
		// set to null on dismissal.
		if (results != null) {
			for (RecognizerResult res : results) {
				if (res != null)
					resultBuffer.append(res.text);
			}
		}
	}
}
