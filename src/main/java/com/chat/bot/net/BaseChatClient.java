/*
 * Shared base for the HTTP chat clients. ask stores the sender, the URL-encoded question and a
 * topic code in fields, and subclasses later read those fields on a worker thread to build a
 * request URL. openConnection prepares a POST connection, through the device proxy when one is
 * set, and postMessage queues each result on handler.
 */
package com.chat.bot.net;

import android.net.Proxy;
import android.os.Handler;
import android.os.Message;

import com.chat.bot.ResultListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;

public class BaseChatClient {
	protected String sender;
	protected String question;
	protected ResultListener listener = null;
	protected String userId = null;

	protected String serverHost = "192.168.22.37:8088";
	protected String userName = "nxx";
	protected String botId = "sxx";

	protected int topicType = 0;

	boolean cancelled = false;

	protected Handler handler = new ResponseHandler(this);

	public BaseChatClient(ResultListener listener) {
		this.listener = listener;
	}

	public int ask(String sender, String question, int timeout)
			throws UnsupportedEncodingException {
		this.sender = sender;
		// UTF-8 encoding lets the question go straight into a query string; e.g. "a b" becomes
		// "a+b".
		this.question = URLEncoder.encode(question, "UTF-8");
		cancelled = false;
		// The int passed as timeout is stored as topicType; ProgramdClient turns it into a topic
		// name.
		topicType = timeout;
		return 0;
	}

	protected HttpURLConnection openConnection(String urlText) throws IOException {
		HttpURLConnection con = null;

		if (urlText != null) {
			URL url = new URL(urlText);

			// When android.net.Proxy reports a default host, the connection goes through it as an
			// HTTP proxy on the reported port.
			if (Proxy.getDefaultHost() != null) {
				con = (HttpURLConnection) url.openConnection(new java.net.Proxy(
						java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy
								.getDefaultHost(), Proxy.getDefaultPort())));

			} else {
				con = (HttpURLConnection) url.openConnection();
			}
			// 50 * 1000 ms gives 50-second limits for both connecting and reading.
			con.setConnectTimeout(50 * 1000);
			con.setReadTimeout(50 * 1000);

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
		}
		return con;
	}

	/**
	 * Wraps what and param into a Message obtained from handler and queues it; subclasses call
	 * this from their worker threads.
	 */
	protected void postMessage(int what, Object param) {
		Message msg = handler.obtainMessage(what, param);
		handler.sendMessage(msg);
	}

	/**
	 * Only type 0 replaces serverHost, so any other type keeps the host its subclass set.
	 */
	public void setHost(String host, int type) {
		if (type == 0) {
			serverHost = host;
		}
	}

	public void setUser(String userid, String userName, String botid) {
		this.userId = userid;
		this.userName = userName;
		this.botId = botid;
	}
}
