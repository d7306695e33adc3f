/*
 * Turns raw engine messages and the chat reply into RecognitionResult objects and reposts them to
 * the activity's UI handler. Types 3, 8 and 9 are wrapped through buildResult, type 4 is forwarded
 * untouched, and 10001 (the chat reply) is re-sent as type 100. It clears the recognizing and
 * semanticPending flags that SpeechRecognizer.start and sendRecognition set.
 */
package com.almefen.recognizer;

import android.os.Handler;
import android.os.Message;

import com.almefen.ui.RecognitionResult;

class RecognizerHandler extends Handler {

	final SpeechRecognizer recognizer;
	
	RecognizerHandler(SpeechRecognizer recognizer) {
		super();
		this.recognizer = recognizer;
	}

	@Override
	public void handleMessage(Message msg) {
    	int type = msg.what;   	
    	Object data = msg.obj;
    	
        switch (msg.what) {
        case 3: {
        	
        	// In semantic mode only the first text result after start sends a chat request,
        	// because the flag is cleared here.
        	if (recognizer.recognizing)
    		{
    			recognizer.recognizing = false;
    			// in semantic mode the recognized text is sent on for interpretation
    			if (recognizer.engineType == SpeechRecognizer.ENGINE_SEMANTIC)
    			{
    				recognizer.sendRecognition(msg.obj.toString());
    			}
    		}
            data = recognizer.buildResult("RecognizeRslt", msg.obj, 0);;
            break;
        }
        // Error results: type 8 gets errorCode -1 and type 9 gets -202; neither has a result list.
        case 8:
            data = recognizer.buildResult("ERROR", msg.obj, -1);
            break;
        case 4:
        	// passed on to the UI unchanged
        	if (recognizer.listener != null) {
        		Message msgForward = recognizer.listener.uiHandler.obtainMessage(msg.what, msg.obj);
        		recognizer.listener.uiHandler.sendMessage(msgForward);
        	}
        	// Returning here skips the common forward at the end, so the message is not sent
        	// twice.
        	return;
 
        case 9:
            data = recognizer.buildResult("ERROR", msg.obj, -202);
            break;
        case 10001:
        {
        	// Clearing semanticPending lets SpeechRecognizer.stop reach the engine again.
        	if (recognizer.semanticPending)
        	{
        		recognizer.semanticPending = false;
        	}
        	
        	RecognitionResult result = recognizer.buildResult("SemanticRslt", msg.obj, 0);
        	
        	// UI type 100 keeps the semantic reply apart from type 3 recognition text.
        	type = 100;
        	data = result;
        	break;
        }
        default:
        {
        	// Unknown types still reach the forward below with their original type and payload.
        	super.handleMessage(msg);
        	break;  
        }
         
        
        }
        if (recognizer.listener != null) {
        	Message msgCall = recognizer.listener.uiHandler.obtainMessage(type, data);
            recognizer.listener.uiHandler.sendMessage(msgCall);
        }
    }

}
