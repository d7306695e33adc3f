/*
 * Drives speech recognition for an activity and, in semantic mode, follows it with a chat request
 * on the recognized text. It owns an EngineWrapper for audio recognition, a CloudRecognizer for
 * the chat step, and a RecognizerHandler that receives messages from both. start sets recognizing,
 * the handler passes the first text result to sendRecognition when engineType is semantic, and the
 * chat reply clears semanticPending. The handler uses buildResult to build the objects the UI
 * receives.
 */
package com.almefen.recognizer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.chat.bot.ChatResult;
import com.almefen.ui.RecognitionResult;
import com.almefen.ui.RecognizerActivity;

import java.util.ArrayList;

public class SpeechRecognizer {
	
	private EngineWrapper engine = null;
	private CloudRecognizer callback = null;

	/**
	 * Chosen through setParameter with the key EngineType; stays ENGINE_ASR until it is set to
	 * Semantic.
	 */
	int engineType = ENGINE_ASR;
	final public static int ENGINE_ASR = 0;
	final public static int ENGINE_SEMANTIC = 1;

	/**
	 * recognizing is true from start until the first text result. semanticPending is true from
	 * sendRecognition until the chat reply arrives, and stop leaves the engine alone while it is
	 * set.
	 */
	boolean recognizing = false;
	boolean semanticPending = false;

	RecognizerActivity listener = null;
	
	/**
	 * Handler() binds to the looper of the thread that constructs this object, so both engine and
	 * chat messages are handled on that thread.
	 */
	public Handler handler = new RecognizerHandler(this);
	
	public SpeechRecognizer(Context c, RecognizerActivity ril) {

		engine = new EngineWrapper(c, this);
		callback = new CloudRecognizer(this);
		
		this.listener = ril;
	}
	
	/**
	 * Returns null for a null type or data, and when the result lacks the part matching its type.
	 * For RecognizeRslt the text becomes the only list item, and text such as "#*#..." sets
	 * errorCode -1, which UiHandler shows as unclear speech. SemanticRslt copies the ChatResult
	 * fields and stores message as extra. ERROR only sets errorCode, and any other type returns a
	 * result holding just resultType.
	 */
	final RecognitionResult buildResult(String resultType, Object data, int errorCode) {
		if (resultType == null  ||  data == null)
			return null;

		RecognitionResult result = new RecognitionResult(resultType);
		
		if (result == null)
			return null;
		
		result.resultType = resultType;
		if (resultType.equals("RecognizeRslt")) {
			String t = data.toString();
			
			if (result.recognizeResult == null)
				return null;
			
			if(t.startsWith("#*#"))
				result.errorCode = -1;
			
			result.recognizeResult.items = new ArrayList();
			result.recognizeResult.items.add(t);
			
		} else if (resultType.equals("SemanticRslt")) {			
			ChatResult s = (ChatResult)data; 
			
			if (result.semanticResult == null  ||  s == null)
				return null;
			
			result.semanticResult.type = s.type;
			result.semanticResult.content = s.content;
			result.semanticResult.function = s.function;
			result.semanticResult.param = s.param;
			result.semanticResult.args = s.args;
			result.semanticResult.code = s.code;
			result.semanticResult.extra = s.message;
		} else if (resultType.equals("ERROR")) {
			result.errorCode = errorCode;
		}
		return result;
	}
	
	/**
	 * The flag is set before the request, so a stop that arrives during the chat round trip does
	 * not stop the engine.
	 */
	final int sendRecognition(String content) {
		semanticPending = true;
		
		return callback.startRecognition(content);
	}
	
	/**
	 * Returns -103 when the engine, or in semantic mode the chat step, is missing; otherwise marks
	 * recognizing and returns the engine's code.
	 */
	public int start() {
		if (engine == null) {
			return -103;
		}
		if ( engineType == ENGINE_SEMANTIC
	        && callback == null) {
			return -103;
		} else {
			recognizing = true;
			
			return engine.start();
		}
	}
	/**
	 * EngineType is matched exactly and always returns 0; values other than VoiceIME, VoiceSearch
	 * or Semantic leave the mode unchanged. Other names are matched against the list below
	 * ignoring case and passed to the engine, while unknown names are logged and return -200.
	 */
	public int setParameter(String paramName, Object param) {
		if (engine == null) {
			return -103;
		}
		if ( engineType == ENGINE_SEMANTIC
	        && callback == null) {
			return -103;
		} else {
	        if ( paramName.equals("EngineType")) {
	            String val = (String)param;
	            
	            if ( val.equals("VoiceIME")  ||  val.equals("VoiceSearch")) {
	                 engineType = ENGINE_ASR;
	            }
	            else if ( val.equals("Semantic")) {
	                 engineType = ENGINE_SEMANTIC;
	            }
	           
	            return 0;
	        }
	
	        if (paramName.compareToIgnoreCase("SampleRage") == 0
	                || paramName.compareToIgnoreCase("EncMode") == 0
	                || paramName.compareToIgnoreCase("Grammar") == 0
	                || paramName.compareToIgnoreCase("LogLevel") == 0
	                || paramName.compareToIgnoreCase("Offset") == 0
	                || paramName.compareToIgnoreCase("SpeechMode") == 0
	                || paramName.compareToIgnoreCase("OpenExFunction") == 0
	                || paramName.compareToIgnoreCase("RecSvrID") == 0
	                || paramName.compareToIgnoreCase("Rec_IP") == 0
	                || paramName.compareToIgnoreCase("Rec_Name") == 0
	                || paramName.compareToIgnoreCase("Rec_Type") == 0
	                || paramName.compareToIgnoreCase("CodingFormat") == 0
	                || paramName.compareToIgnoreCase("Rec_OtherResult") == 0) {
				return engine.setParameter(paramName, param);
			} else {
				Log.e("Set Param Error", "No Such Key" + paramName);
				return -200;
			}
		}
	}
	public int setEnabled(boolean bEnable) {
		if (engine == null) {
			return -103;
		}		
		engine.setEnabled(bEnable);			
		return 0;
	}
	/**
	 * Unlike setParameter, names are matched case-sensitively and only the first seven keys can be
	 * read; any other name is logged and returns null.
	 */
	public Object getParameter(String sParam) {
		if (engine == null) {
			return null;
		}
		if ( engineType == ENGINE_SEMANTIC
	        && callback == null) {
			return null;
		} else {
			if (sParam.equals("SampleRage")
					|| sParam.equals("EncMode") 
					|| sParam.equals("Grammar")
					|| sParam.equals("LogLevel")
					|| sParam.equals("Offset")
					|| sParam.equals("SpeechMode")
					|| sParam.equals("OpenExFunction")) {
				return engine.getParameter(sParam);
			} else {
				Log.e("Set Param Error", "No Such Key" + sParam);
				return null;
			}
		}
	}	
	/**
	 * While a chat reply is pending the engine is not stopped, and 0 is returned.
	 */
	public int stop() {
		if (engine == null) {
			return -103;
		}
		if ( engineType == ENGINE_SEMANTIC
	        && callback == null) {
			return -103;
		} else {
			if (!semanticPending) {
				return engine.stop();
			}
			return 0;
		}
	}	
}
