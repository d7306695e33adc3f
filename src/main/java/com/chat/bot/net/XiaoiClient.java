/*
 * Client for a fixed remote chat host. fetch builds a query URL from userId and the encoded
 * question, POSTs it with keep-alive and form content-type headers, and posts XiaoiXmlParser's
 * result or an error ChatResult to the handler. ask stores the fields and then starts an
 * XiaoiRequestTask thread.
 */
package com.chat.bot.net;

import com.chat.bot.ChatResult;
import com.chat.bot.ResultListener;
import com.chat.bot.xml.XiaoiXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class XiaoiClient extends BaseChatClient {
	public XiaoiClient(ResultListener listener) {
		super(listener);

		// Set after super so it replaces the base default; setHost ignores type 1, so this host
		// stays.
		serverHost = "italk.xiaoi.com";

	}

	final void fetch() throws IOException {

		int responseCode;

		// Until setUser runs, userId is null and string concatenation puts the text null into the
		// URL.
		String serverUrl = "http://"
				+ serverHost
				+ "/ask?ver=100&userId="
				+ userId
				+ "&platform=android&format=xml&question="
				+ question;

		HttpURLConnection con = openConnection(serverUrl);
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		try {
			con.connect();

			responseCode = con.getResponseCode();
			if (responseCode == 200) {
				InputStream is = con.getInputStream();
				try {
					XiaoiXmlParser parser = new XiaoiXmlParser();
					ChatResult msg = parser.parse2(is);
					// parse2 returns null on a parse failure, and that null is posted unchanged.
					postMessage(201238, msg); 
				} finally {
					is.close();
				}
			} else {
				// A non-200 status yields code -1 and the status code as text in message.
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
		super.ask(sender, question, timeout);
		new Thread(new XiaoiRequestTask(this)).start();
		return 0;
	}
}
