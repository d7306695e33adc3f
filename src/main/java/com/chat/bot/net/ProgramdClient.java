/*
 * Client that sends the question in the query string of a POST request and posts either the parsed
 * reply or an error ChatResult to the handler. ask stores the fields first, then starts a
 * ProgramdRequestTask thread that calls fetch. Results arrive later through postMessage, never as
 * the return value of ask.
 */
package com.chat.bot.net;

import com.chat.bot.ChatResult;
import com.chat.bot.ResultListener;
import com.chat.bot.xml.ProgramdXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class ProgramdClient extends BaseChatClient {
	public ProgramdClient(ResultListener listener) {
		super(listener);
	}

	/**
	 * Topic 1 maps to weather, 2 to media, and any other value to the text NULL, which is still
	 * sent as the topic parameter.
	 */
	private String topicName(int topic) {
		String topicName = "NULL";
		switch (topic) {
		case 1:
			topicName = "weather";
			break;
		case 2:
			topicName = "media";
			break;
		default:
			break;
		}
		return topicName;
	}

	final void fetch() throws IOException {
		int responseCode;
		
		String serverUrl = "http://" + serverHost + "/programd/?ask="
				+ question + "&username=" + userName + "&userid=" + botId
				+ "&topic=" + topicName(topicType);

		HttpURLConnection con = openConnection(serverUrl);
		con.setRequestProperty("Connection", "close");

		try {
			con.connect();

			responseCode = con.getResponseCode();
			if (responseCode == 200) {
				InputStream is = con.getInputStream();
				try {
					ProgramdXmlParser parser = new ProgramdXmlParser();
					// parse returns null when the reply cannot be parsed, and that null is posted
					// as is.
					postMessage(201238, parser.parse(is));
				} finally {
					is.close();
				}
			} else {
				// A non-200 status gives code -1 with the status as text, e.g. 404 gives message
				// "404".
				ChatResult msg = new ChatResult();
				msg.code = -1;
				msg.message = String.valueOf(responseCode);
				postMessage(201238, msg);
			}
		} finally {
			con.disconnect();
		}
	}

	@Override
	public int ask(String sender, String question, int timeout)
			throws UnsupportedEncodingException {
		// The fields must be set before the thread starts, because fetch reads them.
		super.ask(sender, question, timeout);
		new Thread(new ProgramdRequestTask(this)).start();
		return 0;
	}
}
