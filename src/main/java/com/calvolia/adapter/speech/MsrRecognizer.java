/*
 * Drives a recognizer session from the main looper: requestStart and stopRecognition only post
 * messages, and RecognitionHandler then calls startRecognition or release. startRecognition
 * creates the session once, configures it, applies caller parameters and starts it, setting
 * running so further start requests are ignored until the session sends event 6. Recognized text
 * and errors come back through onResult and go on to DHS_STT.callbackStt.
 */
package com.calvolia.adapter.speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.dhs.DHS_STT;
import com.calvolia.runtime.StringUtil;
import com.almefen.ui.RecognitionResult;
import com.almefen.ui.RecognizerActivity;
import com.almefen.ui.UiCallback;

import java.io.UnsupportedEncodingException;

public class MsrRecognizer implements UiCallback {
	private Context context = null;
	boolean running = false;
	RecognizerActivity session = null;
	private RecognitionHandler recHandler = new RecognitionHandler(this, Looper.getMainLooper());
	private StringBuffer resultBuffer = null;

	public MsrRecognizer(Context context) {
		this.context = context;
	}

	final void release() {
		if (session != null) {
			session.destroy();
		}
	}

	public void requestStart(String params) throws UnsupportedEncodingException {
		// An empty params carries no bundle, so the handler reads a null 'param' and
		// startRecognition applies no custom settings.
		if (StringUtil.isEmpty(params)) {
			recHandler.sendEmptyMessage(0);
		} else {
			Message msg = new Message();
			if(!StringUtil.isEmpty(params)){
				Bundle bundle = new Bundle();
				bundle.putString("param", params);
				msg.setData(bundle);
			}
			msg.what = 0;
			recHandler.sendMessage(msg);
		}
	}

	public void stopRecognition() {
		recHandler.sendEmptyMessage(1);
	}

	final void startRecognition(String param) {
    try {
			if (session == null){
				session = new RecognizerActivity(context);				
			}
			
			resultBuffer = new StringBuffer();			
			if (session != null){				
				session.setListener(this);
			}
			
	    session.setParam("Rec_IP", "203.0.113.10");
	    
	    // Each start uses the stored Offset plus one; if getParam returns null, unboxing throws,
	    // the catch only logs, and the session is not started.
	    Integer offset=(Integer)session.getParam("Offset");//直接获取部分配置参数
	    offset++;
	    session.setParam("Offset", offset);
	    
	    session.setParam("Rec_Name", "demo-project");//组织项目id
	    session.setParam("OpenExFunction", true);	//扩展功能开关
	    session.setParam("Rec_Type", "unknown");
	    
			
			// Parses comma-separated key=value pairs, e.g. 'lang=en,rate=16' sets lang and rate as
			// strings; a piece without exactly one '=' is skipped, and CodingFormat is set
			// afterwards, so it always wins.
			if(!StringUtil.isEmpty(param)){
				String par[] = param.split(",");

				for(String s : par) {
					String pair[] = s.split("=");
					if(pair.length == 2) {
						session.setParam(pair[0], pair[1]);
					}
				}
			}
			session.setParam("CodingFormat", 2);

			if (session != null) {
				session.start();
				running = true;
			}
		} catch (Exception e) {
			MscLogger.logDebug("MSRSttRecognizerDialogListener initMVC Error");
		}
	}

	@Override
	public void onEvent(int pMsg, Object arg1, Object arg2) {
		// Event 6 clears running so the next start request is accepted; other codes are only
		// logged.
		if(pMsg == 6){
			running = false;
		}
		MscLogger.logDebug("MSRSttRecognizerDialogListener onMVCMessage pMsg="+pMsg);
	}

	@Override
	public void onResult(RecognitionResult result) {
		// Only the first item is appended, and the whole buffer since the last start is sent with
		// code 0 each time; an ERROR result sends an empty string with the engine's code.
		if (result.resultType.equals("RecognizeRslt")) {
			String order=(String) result.recognizeResult.items.get(0);

			if (order.length() > 0) {
				resultBuffer.append(order) ;
			}
			MscLogger.logDebug("MSR_STT onEnd right!" );
				DHS_STT.callbackStt(resultBuffer.toString(), 0);
		} else if (result.resultType.equals("ERROR")) {
			int errorCode=result.errorCode;
			MscLogger.logDebug("MSR_STT onEnd wrong:"+ errorCode);
			DHS_STT.callbackStt("", errorCode);
		}
	}
}
