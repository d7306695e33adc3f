/*
 * Exposes speech-to-text to script code as one shared object that picks between two recognizer
 * engines on each start call. evalNative dispatches by id: ID_START stores the engine name from
 * the arguments into the static ID_ENGINE, keeps the window returned by
 * ScriptBridge.runtime.processSrc, and starts recognition. ID_CANCEL stops recognition, and the
 * other two handled ids read or replace onCompleted. Results reach script either through
 * callbackStt, which passes them to ScriptBridge.createNativeCall on the stored window, or through
 * onResult, which invokes onCompleted directly.
 */
package com.calvolia.adapter.dhs;

import com.a.b.b.c_2;
import com.a.b.b.f;
import com.a.b.b.e;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.speech.MsrRecognizer;
import com.calvolia.adapter.speech.SpeechRecognizerListener;
import com.calvolia.script.ScriptBridge;

import java.io.UnsupportedEncodingException;

public class DHS_STT extends e{
	
	public static final int STATE_OK = 0;
	
	public static final int STATE_ERROR = 1;
	
	/**
	 * Static, so the recognizer survives across instances; startStt creates it on the first start
	 * of its engine and reuses it afterwards.
	 */
	public static SpeechRecognizerListener iflyStt;
	
	public static MsrRecognizer msrStt;
	
	public static final int ID_INIT_STT		 	= 440000;
	public static final int ID_START		 		= 440001;
	public static final int ID_CANCEL			 	= 440002;
	public static final int ID_ONCOMPLETED			= 440003;
	public static final int ID_SET_ONCOMPLETED		= 440004;

	protected Object window;	
	
	protected c_2 onCompleted = null;
	
	/**
	 * Set by each ID_START; closeStt takes the "msr" branch only when this equals "msr" and takes
	 * the other branch for every other value.
	 */
	public static String ID_ENGINE = "ifly";// 默认科大讯飞
	
	private DHS_STT(){
		super(e.OBJECT_PROTOTYPE);
	}
	
	private static DHS_STT dhStt = null;
	
	/**
	 * Built on the first call; dispose clears it, so the next call builds a fresh instance.
	 */
	public static DHS_STT getInstance(){	
		if (dhStt == null) {
			dhStt = new DHS_STT();
		}
		return dhStt;
	
	}	
	public static boolean isSttInstanced() {
		return dhStt != null;
	}
	
	/**
	 * Does nothing before getInstance has run or after dispose. Otherwise errCode goes first and
	 * text second, on the window captured at the last ID_START.
	 */
	public static void callbackStt(String text,int errCode) {
		if (isSttInstanced()) {
			ScriptBridge.createNativeCall(dhStt.window, dhStt, 23,
					new Object[]{errCode, text});
		}
	}
	 @Override
	 public void dispose() {
		// Recognition is stopped before the fields are cleared, because closeStt reads ID_ENGINE
		// and the static recognizers.
		closeStt();
		window = null;
		dhStt = null;
		onCompleted = null;
		if (ID_ENGINE.equals("msr")) {
			iflyStt = null;
		}else {
			msrStt = null;
		}
		super.dispose();
	}

	
	@Override
	public void evalNative(int id, f args, int beginIndex, int endIndex) {
		switch(id){			
		case ID_START:
			// Inputs start at beginIndex + 2; the slot at beginIndex receives the boolean that
			// startStt returns.
			String engine = args.getString(beginIndex + 2).trim();// 语音识别引擎
			String params = args.getString(beginIndex + 3).trim();// 识别引擎参数
			window = ScriptBridge.runtime.processSrc((byte) 42, null, null, this, null);
			MscLogger.logDebug("DHS_STT ID_START _engine = " + engine);
			// Any engine string other than "msr" selects "ifly".
			if ("msr".equals(engine)) {
				ID_ENGINE ="msr";// 微软语音识别
			}else {
				ID_ENGINE = "ifly";// 默认科大讯飞
			}
			MscLogger.logDebug("DHS_STT ID_START pEngine = " + ID_ENGINE);
			boolean result = startStt(ID_ENGINE,params);
			args.put(beginIndex, result);
			break;
		case ID_CANCEL:			
			closeStt();
			break;
		case ID_ONCOMPLETED:
			args.put(beginIndex, this.onCompleted);
			break;
		case ID_SET_ONCOMPLETED:
			// Replaces the callback that ID_ONCOMPLETED returns and onResult invokes; any other
			// non-null object makes the cast throw ClassCastException.
			this.onCompleted = (c_2) args.getObject(beginIndex);
			break;
			default:
				super.evalNative(id, args, beginIndex, endIndex);
				break;
		
		}
	}
	public void closeStt(){
		
		   try {
			   if (!ID_ENGINE.equals("msr")) {// 非微软语音识别
				   if (iflyStt != null) {
					   iflyStt.stopRecognition();   
				   }
			   } else if (msrStt != null) {
				   msrStt.stopRecognition();
			   }
			   MscLogger.logDebug("DHS_STT closeStt stt:" + iflyStt);
		   }catch (Exception e) {
		    	e.printStackTrace();
		    }
	    }
	    
	    /**
	     * Returns true once the request is issued and false only when UnsupportedEncodingException
	     * is caught; other exceptions propagate to evalNative's caller. pParams reaches only the
	     * "msr" recognizer.
	     */
	    public boolean startStt(String pEngine,String pParams){
	   

		    	try {
					MscLogger.logDebug("DHS_STT startStt pEngine = " + pEngine);
					if (pEngine.equals("msr")) {//微软语音识别					
						if (null == msrStt) {
							msrStt = new MsrRecognizer(PlatformUtil.context);			
						}
						msrStt.requestStart(pParams);
					}else { //默认 科大讯飞			
						if (null == iflyStt) {
							iflyStt = new SpeechRecognizerListener(PlatformUtil.context);			
						}
						iflyStt.startRecognition();
					}
					return true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return false;
				}
		 		
	    }
	    
	    
		
		@Override
		public String toString() {
			return "[object Stt]";
		}

		/**
		 * Does nothing until a callback is set. Slots 0 and 1 hold the window, 2 the callback, 3
		 * pState and 4 the result text.
		 */
		public void onResult(int pState, String pResult) {		
			if (onCompleted != null) {
				MscLogger.logDebug("DHS_STT onResult pState :" + pState);
				f args=new f();
				args.put(0, window);
				args.put(1, window);
				args.put(2, onCompleted);
				args.put(3, pState);
				args.put(4, pResult);
				onCompleted.invoke(args, 1, 2);
			}
		}	
}
