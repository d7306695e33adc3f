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
		int sent = -1;
		java.util.concurrent.CountDownLatch hold;
	}

	private final HttpServer server;
	private final Map<String, Reply> replies = new HashMap<String, Reply>();
	private final Map<String, List<Reply>> onceReplies = new HashMap<String, List<Reply>>();
	private final Map<String, Long> delays = new HashMap<String, Long>();
	public final List<Request> requests = new ArrayList<Request>();

	public AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		// a held answer (replyOnceCut) must not hold up the others
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	/** The server's address as the app's settings name it, e.g. http://127.0.0.1:1234 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Answers requests to path (without query) with status, content type, body and extra headers (name, value ...). */
	public synchronized AppServer reply(String path, int status, String type, byte[] body, String... headers) {
		replies.put(path, newReply(status, type, body, headers));
		return this;
	}

	private static Reply newReply(int status, String type, byte[] body, String... headers) {
		Reply reply = new Reply();
		reply.status = status;
		reply.type = type;
		reply.body = body;
		reply.headers = new HashMap<String, String>();
		for (int i = 0; i + 1 < headers.length; i += 2) {
			reply.headers.put(headers[i], headers[i + 1]);
		}
		return reply;
	}

	public AppServer reply(String path, String type, String body, String... headers) {
		return reply(path, 200, type, body.getBytes(java.nio.charset.StandardCharsets.UTF_8), headers);
	}

	/**
	 * Answers the next request to path once (before the standing reply), in the order given; status 0 closes the
	 * connection without an answer.
	 */
	public AppServer replyOnce(String path, int status, String type, String body, String... headers) {
		return replyOnce(path, status, type, body.getBytes(java.nio.charset.StandardCharsets.UTF_8), headers);
	}

	public synchronized AppServer replyOnce(String path, int status, String type, byte[] body, String... headers) {
		Reply once = newReply(status, type, body, headers);
		List<Reply> queue = onceReplies.get(path);
		if (queue == null) {
			onceReplies.put(path, queue = new ArrayList<Reply>());
		}
		queue.add(once);
		return this;
	}

	/** Holds each answer to path back for millis (a slow server). */
	public synchronized AppServer delay(String path, long millis) {
		delays.put(path, millis);
		return this;
	}

	/**
	 * Answers the next request to path once with the whole body's length but only its first sent bytes; then
	 * (after hold is counted down, if given) the connection breaks.
	 */
	public synchronized AppServer replyOnceCut(String path, String type, byte[] body, int sent,
			java.util.concurrent.CountDownLatch hold, String... headers) {
		replyOnce(path, 200, type, body, headers);
		Reply cut = onceReplies.get(path).get(onceReplies.get(path).size() - 1);
		cut.sent = sent;
		cut.hold = hold;
		return this;
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** Runs the program (main looper, drawing) until a request whose address or body holds part has come. */
	public Request await(String part) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			for (Request request : requests()) {
				if (request.uri.contains(part) || request.bodyText().contains(part)) {
					return request;
				}
			}
			Host.draw();
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		throw new AssertionError("no request with " + part + " among " + requests().size());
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
			List<Reply> queue = onceReplies.get(exchange.getRequestURI().getPath());
			reply = queue != null && !queue.isEmpty() ? queue.remove(0) : replies.get(exchange.getRequestURI().getPath());
		}
		Long delay;
		synchronized (this) {
			delay = delays.get(exchange.getRequestURI().getPath());
		}
		if (delay != null) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (reply != null && reply.status == 0) {
			throw new IOException("closed without an answer");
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
			if (reply.sent >= 0) {
				exchange.getResponseBody().write(reply.body, 0, reply.sent);
				exchange.getResponseBody().flush();
				try {
					if (reply.hold != null) {
						reply.hold.await(30, java.util.concurrent.TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				throw new IOException("connection broken after " + reply.sent + " bytes");
			}
			exchange.getResponseBody().write(reply.body);
		}
		exchange.close();
	}
}
