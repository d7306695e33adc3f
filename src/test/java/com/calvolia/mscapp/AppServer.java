package com.calvolia.mscapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An app's server for tests: a local HTTP server on 127.0.0.1 answering set replies by path and keeping each request. */
public final class AppServer {

	/** A request as the server saw it. */
	public static final class Request {
		public String method;
		public String uri;
		public Map<String, List<String>> headers;
		public byte[] body;

		public String header(String name) {
			List<String> values = headers.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		public String bodyText() {
			return new String(body, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	private static final class Reply {
		int status;
		String type;
		byte[] body;
		Map<String, String> headers;
	}

	private final HttpServer server;
	private final Map<String, Reply> replies = new HashMap<String, Reply>();
	public final List<Request> requests = new ArrayList<Request>();

	public AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The server's address as the app's settings name it, e.g. http://127.0.0.1:1234 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Answers requests to path (without query) with status, content type, body and extra headers (name, value ...). */
	public synchronized AppServer reply(String path, int status, String type, byte[] body, String... headers) {
		Reply reply = new Reply();
		reply.status = status;
		reply.type = type;
		reply.body = body;
		reply.headers = new HashMap<String, String>();
		for (int i = 0; i + 1 < headers.length; i += 2) {
			reply.headers.put(headers[i], headers[i + 1]);
		}
		replies.put(path, reply);
		return this;
	}

	public AppServer reply(String path, String type, String body, String... headers) {
		return reply(path, 200, type, body.getBytes(java.nio.charset.StandardCharsets.UTF_8), headers);
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.uri = exchange.getRequestURI().toString();
		request.headers = exchange.getRequestHeaders();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		request.body = out.toByteArray();
		Reply reply;
		synchronized (this) {
			requests.add(request);
			reply = replies.get(exchange.getRequestURI().getPath());
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			if (reply.type != null) {
				exchange.getResponseHeaders().add("Content-Type", reply.type);
			}
			for (Map.Entry<String, String> header : reply.headers.entrySet()) {
				exchange.getResponseHeaders().add(header.getKey(), header.getValue());
			}
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			exchange.getResponseBody().write(reply.body);
		}
		exchange.close();
	}
}
