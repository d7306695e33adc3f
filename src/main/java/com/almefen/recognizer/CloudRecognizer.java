/*
 * Sends recognized text to a chat service and routes the reply back to the recognizer.
 * startRecognition starts the ChatRouter client, sets the user info and asks the question, in that
 * order. The reply arrives in onResult, which posts it as message 10001 to the recognizer's
 * handler, where RecognizerHandler turns it into a semantic result.
 */
package com.almefen.recognizer;

import android.os.Message;

import com.chat.bot.ChatResult;
import com.chat.bot.ChatRouter;
import com.chat.bot.ChatService;
import com.chat.bot.ResultListener;

import java.io.UnsupportedEncodingException;

public class CloudRecognizer implements ResultListener  {

	SpeechRecognizer recognizer = null;
	ChatService client = null;
	String appId = "1234567";
	String scene = "sxx";
	String domain = "nxx";
	String serverAddress = "192.168.22.37:8088";
	String userId = "1234567";
	int serverMode = 0;
	int mode = 0;
	
	public CloudRecognizer(SpeechRecognizer recognizer) {
		super();

		this.recognizer = recognizer;
		this.client = new ChatRouter();
	}

	/**
	 * Returns -103 when there is no client and 0 otherwise, even when ask throws
	 * UnsupportedEncodingException, which is only printed.
	 */
	public int startRecognition(String content) {
		
		if (client == null)
			return -103;
		
		client.start(this.serverAddress, this.serverMode, this);
		client.setUserInfo(appId, domain, scene);
		try {
			client.ask(userId, content, this.mode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	@Override
    public void onResult(int resultType, Object extra) {
		switch(resultType)
		{
		case 201238:
		{
			ChatResult result = (ChatResult)extra;
			break;
		}
		default:
			break;
		}
		
		// The payload is forwarded whatever resultType is, and nothing is posted when no
		// recognizer was given.
		if (recognizer != null)
		{
			Message msg = recognizer.handler.obtainMessage(10001, extra);
	        recognizer.handler.sendMessage(msg);
		}
	}
  	
}
