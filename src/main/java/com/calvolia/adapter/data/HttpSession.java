/*
 * Holds the state of one HTTP exchange: url, body content, headers, client, the GET or POST
 * request, response, result text and a finished flag.
 */
package com.calvolia.adapter.data;

import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

class HttpSession {
	String url;
	String content;
	String result = null;
	HttpResponse response;
	Hashtable headers = new Hashtable();
	HttpClient client = null;
	HttpPost postRequest = null;
	HttpGet getRequest = null;
	boolean finished;
}
