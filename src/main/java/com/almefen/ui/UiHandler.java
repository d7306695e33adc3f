/*
 * Handles messages on the activity's uiHandler: it updates the recognition dialog for each type
 * RecognizerHandler posts, then reports the message through RecognizerActivity.notifyEvent. Types
 * 3, 8 and 9 carry RecognitionResult objects, 100 carries the semantic result, and 4 carries the
 * volume as an Integer. Types 1, 2, 111 and 112 arrive through the handler's default forward.
 */
package com.almefen.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

class UiHandler extends Handler {
	
	final RecognizerActivity owner;
	
	UiHandler(RecognizerActivity app) {
		this.owner = app;
	}
	@Override
    public void handleMessage(Message msg) {
    	Log.e("Call back Data","msg id "+msg.what);
        switch (msg.what) {
        // Semantic replies are reported with event id 3, the same id as text results, but they
        // change no views.
        case 100:
        {
        	RecognizerActivity.notifyEvent(owner, 3, msg.obj, null);
            break;
        }
        case 3:
            owner.stopAnimation();     
            RecognitionResult result = (RecognitionResult)msg.obj;
            // errorCode -1 marks text that starts with #*#. It is reported as event 11, and the
            // result view is not shown.
            if(result.errorCode == -1)
            {            
                owner.statusText.setText(UiStrings.notClearText);
                owner.showRetryButtons();
                RecognizerActivity.notifyEvent(owner, 11, msg.obj, null);
            	break;
            }
            owner.processingView.setVisibility(View.INVISIBLE);
            owner.waveView.setVisibility(View.INVISIBLE);
            RecognizerActivity.notifyEvent(owner, 3, msg.obj, null);
            owner.showResult();
            break;
        case 4:
        	// volume level update
        	RecognizerActivity.updateVolume(owner, (Integer)msg.obj);
            break;
        case 1:
        	owner.statusText.setText(UiStrings.listeningText);
        	RecognizerActivity.notifyEvent(owner, 1, null, null);
            break;
        // Switches from the microphone image to the processing view and sets up the waveform.
        case 2: {
            owner.statusText.setText(UiStrings.processingText);

            owner.micImage.setVisibility(View.INVISIBLE);
            owner.processingView.setVisibility(View.VISIBLE);

            owner.waveView.reset();
            owner.waveView.setColor(RecognizerActivity.waveColor);
            // The scale maps 100 onto half the view height minus one, and the integer halving
            // happens first. A 202-pixel view gives 100 / 100 = 1.0, and a 201-pixel view gives
            // 100 / 99, about 1.01.
            float hScale = 100 / (float) (owner.waveView.getHeight() / 2 - 1);

            owner.waveView.setRange(6, hScale);
            // The guide sits 5 pixels in from the right edge, at the microphone image's height.
            owner.waveView.setGuide(owner.waveView.getWidth() - 5,
                                    owner.micImage.getHeight(), 13421772);
            owner.waveView.setVisibility(View.VISIBLE);
            RecognizerActivity.notifyEvent(owner, 2, null, null);
            break;
        }
 
        // No-speech case: restores the first microphone image, hides the recording, processing and
        // wave views, and shows the cancel, retry and done buttons.
        case 9: {
            owner.stopAnimation();

            owner.statusText.setText(UiStrings.noSpeechText);
            owner.micImage.setImageBitmap(owner.micBitmaps[0]);
            owner.micImage.setVisibility(View.VISIBLE);
            owner.processingView.setVisibility(View.INVISIBLE);
            owner.waveView.reset();
            owner.waveView.setVisibility(View.INVISIBLE);

            owner.recordingPanel.setVisibility(View.GONE);
            owner.cancelButton.setVisibility(View.VISIBLE);
            owner.retryButton.setVisibility(View.VISIBLE);
            owner.doneButton.setVisibility(View.VISIBLE);

            RecognizerActivity.notifyEvent(owner, 9, msg.obj, null);
            break;
        }
        case 8:
            owner.stopAnimation();
            owner.statusText.setText(UiStrings.connectionErrorText);
            owner.showRetryButtons();
            RecognizerActivity.notifyEvent(owner, 8, msg.obj, null);
        break;
        // Types 111 and 112 change no views and only pass their payload on as events.
        case 111:
            RecognizerActivity.notifyEvent(owner, 111, msg.obj, null);
        	break;
        case 112:
            RecognizerActivity.notifyEvent(owner, 112, msg.obj, null);        	
            break;
        default:
        	super.handleMessage(msg);
        }
    }
}
