package com.calvolia.script;

import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;

import java.util.Vector;

/**
 * Runs XMLHttpRequest's open, send, setRequestHeader and abort on one worker thread, in the order
 * they were posted. The request goes through the program's request layer (command 84 submits it,
 * 85 cancels it) with the XMLHttpRequest as its receive and net-state listener.
 */
class RequestDispatcher implements Runnable {

	private static RequestDispatcher instance = null;

	private final Vector queue = new Vector();
	private Thread worker = null;
	private boolean stopped = false;

	static synchronized RequestDispatcher getInstance() {
		if (instance == null) {
			instance = new RequestDispatcher();
		}
		return instance;
	}

	/** op holds the native id (Integer), the XmlHttpRequest and its String[] arguments. */
	synchronized void post(Object[] op) {
		if (stopped) {
			return;
		}
		queue.addElement(op);
		if (worker == null) {
			worker = new Thread(this, "XMLHttpRequest");
			worker.start();
		}
		notify();
	}

	/** Drops the pending operations and ends the worker; getInstance then makes a new one. */
	void stop() {
		synchronized (RequestDispatcher.class) {
			if (instance == this) {
				instance = null;
			}
		}
		synchronized (this) {
			stopped = true;
			queue.removeAllElements();
			notify();
		}
	}

	public void run() {
		while (true) {
			Object[] op;
			synchronized (this) {
				while (!stopped && queue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (stopped) {
					return;
				}
				op = (Object[]) queue.remove(0);
			}
			try {
				execute(((Integer) op[0]).intValue(), (XmlHttpRequest) op[1], (String[]) op[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void execute(int op, XmlHttpRequest xhr, String[] args) {
		RequestTask task = xhr.connection;
		switch (op) {
		case 100001: { // open(method, url)
			String url = args.length > 1 ? args[1] : "";
			task = RequestFactory.createTask(SettingsStore.accountAlias);
			// An absolute address replaces the app server; its query becomes the parameters.
			if (StringUtil.isHttpUrl(url)) {
				int query = url.indexOf('?');
				task.setHost(query < 0 ? url : url.substring(0, query));
				task.setName(query < 0 ? "" : url.substring(query));
			} else {
				task.setName(url);
			}
			task.setMethod("GET".equalsIgnoreCase(args[0]) ? "HTTP_GET" : "HTTP_POST");
			task.setKeepAlive(false);
			task.setCallback(xhr);
			task.setErrorHandler(xhr);
			xhr.connection = task;
			break;
		}
		case 100003: // setRequestHeader(name, value)
			if (task != null && args.length > 1) {
				task.putHeader(args[0], args[1]);
			}
			break;
		case 100002: // send(body)
			if (task != null) {
				// A form body ("a=1&b=2") is sent as the request's parameters.
				if (args.length > 0 && args[0] != null && "HTTP_POST".equals(task.getMethod())) {
					String[] pairs = StringUtil.split(args[0], "&");
					for (int i = 0; pairs != null && i < pairs.length; i++) {
						int eq = pairs[i].indexOf('=');
						if (eq > 0) {
							task.addParam(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
						}
					}
				}
				ScriptBridge.runtime.processCmd(null, (byte) 84, task);
			}
			break;
		case 100004: // abort()
			if (task != null) {
				ScriptBridge.runtime.processCmd(null, (byte) 85, task);
			}
			break;
		}
	}
}
