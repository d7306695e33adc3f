/*
 * Lets scripts make HTTP requests in an XMLHttpRequest style. open, send, setRequestHeader and
 * abort are posted to a shared RequestDispatcher, and the network layer then reports back through
 * processReceiveCmd, processReceiveData, processReceiveOver and netState. Those callbacks fill the
 * headers, status and response buffer, move readyState to 3 and then 4, and schedule a native call
 * with code 3 on scope at each step. The aborted flag, set by abort and cleared by send, makes
 * every network callback return early.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.NetStateListener;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.XmlUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class XmlHttpRequest extends e implements ReceiveListener, NetStateListener {
	public static final e XHR_PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("open", 					100001, 2)
		.addNative("send",					100002, 1)
		.addNative("setRequestHeader", 		100003, 2)
		.addNative("abort", 				100004, 0)
		.addNative("getAllResponseHeaders", 100005, 0)
		.addNative("getResponseHeader",		100006, 1)
		.addNative("readyState", 			100007, -1)
		.addNative("status", 				100009, -1)
		.addNative("responseXML", 			100011, -1)
		.addNative("onreadystatechange", 	100013, -1)
		.addNative("responseText",			100015, -1);
	
	/**
	 * Static, so all instances share one dispatcher; disposing any instance stops it, and the next
	 * request op gets a new one from getInstance.
	 */
	protected static RequestDispatcher handler;
	protected int readyState = 0;
	protected int status;
	protected XmlDocumentObject xmlDocument;
	
	
	protected c_2 callback = null;
	
	/**
	 * Does nothing without a callback; the callback gets scope in slots 0 and 1 and itself in slot
	 * 2.
	 */
	protected void notifyCallback() {
		if(callback != null) {
			c_2 c = callback;
			f args = new f();
			args.a(0, scope);
			args.a(1, scope);
			args.a(2, c);
			c.a(args, 1, 0);
		}
	}
	
	RequestTask connection;
	String[] responseHeaderNames;
	String[] responseHeaderValues;
	String responseText;
	Object scope;
	
	public XmlHttpRequest(e prototype) {
		super(XHR_PROTOTYPE);
		scope = prototype;
	}
	
	public void dispose() {
		super.dispose();
		if(handler != null) {
			handler.stop();
			handler = null;
		}
		xmlDocument = null;
		responseBuffer = null;
		scope = null;
		if(connection != null) {
			connection.dispose();
			connection = null;
			scope = null;
		}
	}
	
	public void evalNative(int op, f frame, int bp, int argCount) {
		try{
			
		switch(op) {
		case 100000:
			if(scope == null) {
				scope = ScriptBridge.runtime.processSrc((byte)42, null, null, this, null);
			}
			return;
		case 100001:
		case 100002:
		case 100003:
		case 100004:
			// Copies exactly argCount arguments starting at bp + 2, so the dispatcher gets only
			// what the script passed.
			String[] args = new String[argCount];
			for(int i = 0; i < argCount; i++) {
				args[i] = frame.f(bp+2+i);
			}
			if(handler == null) {
				handler = RequestDispatcher.getInstance();
			}
			handler.post(new Object[]{PlatformUtil.boxInt(op), this, args});
			if(op == 100001) {
				readyState = 0;
			}
			// Clearing the connection's callback and errorHandler detaches it from this object
			// along with setting aborted.
			if(op == 100004) {
				aborted = true;
				if(connection != null) {
					connection.callback = null;
					connection.errorHandler = null;
				}
				return;
			} else if(op == 100002) {
				aborted = false;
				frame.a(bp, true);
			}
			return;
		case 100005:
			// Called before readyState reaches 4, this throws, and the outer catch prints it, so
			// frame.a receives nothing.
			if(readyState != 4) {
				throw new Exception("readyState error when use getAllResponseHeaders()");
			}
			StringBuffer buffer = new StringBuffer();
			int len2 = responseHeaderNames == null ? 0 : responseHeaderNames.length;
			// Each header adds name, separator, value and a newline; with no headers the result is
			// an empty string.
			for(int i = 0; i < len2; i++) {
				buffer.append(responseHeaderNames[i]).append("：")
				.append(responseHeaderValues[i]).append("\n");
			}
			frame.a(bp, buffer.toString());
			return;
		case 100006:
			String name = frame.f(bp+2);
			int len = responseHeaderNames == null ? 0 : responseHeaderNames.length;
			StringBuffer buffer2 = new StringBuffer();
			// Matching ignores case and keeps every match, so two Set-Cookie headers with values a
			// and b give "a\nb\n"; no match gives "", and a null name throws and is printed.
			for(int i = 0; i < len; i++) {
				if(responseHeaderNames[i] != null) {
					if(name.toLowerCase().equals(responseHeaderNames[i].toLowerCase())) {
						buffer2.append(responseHeaderValues[i]).append("\n");
					}
				}
			}
			frame.a(bp, buffer2.toString());
			return;
		case 100007:
			frame.a(bp, readyState);
			return;
		case 100009:
			frame.a(bp, status);
			return;
		case 100011:{
			if(readyState != 4) {
				throw new Exception("readyState error when use reponseXML");
			}
			// The buffer is parsed only once and then dropped, so later reads return the cached
			// xmlDocument; an empty body leaves xmlDocument as before, null at first.
			if(responseBuffer != null && responseBuffer.size() > 0) {
				byte[] d = responseBuffer.toByteArray();
				InputStream in = new ByteArrayInputStream(d);
				Object document = XmlUtil.loadDocument(in);
				xmlDocument = new XmlDocumentObject().parseSource(document);
				in.close();
				responseBuffer = null;
			}
			frame.a(bp, xmlDocument);
			}return;
		case 100015:
			frame.a(bp, responseText);
			return;
		case 100014:
			// The value at bp is read with frame.c and cast to c_2, so any other type throws, and
			// the outer catch prints it.
			callback = (c_2)frame.c(bp);
			return;
		case 100013:
			frame.a(bp, callback);
			return;
		}
		
		super.evalNative(op, frame, bp, argCount);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void netState(byte state, RequestTask conn) {
		// Set only for the listed states and only when not aborted, so other states schedule no
		// script call.
		boolean callback = false;
		switch(state) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 10:
			// the request is done; the body is decoded before readyState 4 is reported
			if(!aborted) {
				processReceiveOver(conn);
				this.readyState = 4;
				callback = true;
			}
			break;
		case 11:
			// the request failed
			if(!aborted) {
				// status -1 is how scripts tell a failed request from one that got a response.
				status = -1;
				this.readyState = 4;
				callback = true;
			}
			break;
		}
		
		if(callback) {
			ScriptBridge.createNativeCall(scope, this, 3, null);
		}
	}
	
	ByteArrayOutputStream responseBuffer = null;
	
	/**
	 * Set by abort and cleared by send; every receive callback and netState check it first.
	 */
	boolean aborted = false;
	
	@Override
	public void processReceiveCmd(String[] responseHeaderNames,
			String[] responseHeaderValues, int contentLength, int statusCode,
			RequestTask conn) {
		if(aborted) {
			return;
		}
		// A new buffer per response, so data from an earlier request is not mixed in;
		// processReceiveData relies on it existing.
		responseBuffer = new ByteArrayOutputStream();
		this.responseHeaderNames = responseHeaderNames;
		this.responseHeaderValues = responseHeaderValues;
		// A partial-content 206 is reported as 200, e.g. a ranged reply still shows status 200.
		if(statusCode == 206) {
			status = 200;
		} else {
			status = statusCode;
		}
		readyState = 3;
		ScriptBridge.createNativeCall(scope, this, 3, null);
	}

	@Override
	public void processReceiveData(byte[] data, int size) {
		if(aborted) {
			return;
		}
		// Runs only after processReceiveCmd has created responseBuffer; the size bytes from data
		// are appended in order.
		responseBuffer.write(data, 0, size);
	}

	@Override
	public void processReceiveOver(Object connection) {
		// responseText is decoded as UTF-8 here (netState calls this before the callback). Until
		// then it keeps its previous value, null at first.
		if(aborted) {
			return;
		}
		// A decoding error is printed and responseText keeps its old value.
		try{
			if(responseBuffer != null) {
				responseText = new String(responseBuffer.toByteArray(), "utf-8");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public String toString() {
		return "[object XMLHttpRequest]";
	}
}
