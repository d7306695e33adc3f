package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.dhs.DHS_APS;
import com.calvolia.listener.Disposable;
import com.calvolia.net.NetWork;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.UiManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The script window of a page: the scope its scripts run in, with document, location, the waiting
 * box, alert/confirm (the script thread waits for the answer), timers, showWindow and the page's
 * lifecycle handlers. Map pages (MapObject) and web views (DHS_WebView) extend it.
 */
public class WindowObject extends e {

	public static final e _PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("alert", 10001, 1)
		.addNative("confirm", 10002, 1)
		.addNative("setTimeout", 10003, 2)
		.addNative("setInterval", 10004, 2)
		.addNative("clearTimeout", 10005, 1)
		.addNative("clearInterval", 10005, 1)
		.addNative("showWindow", 10006, 2)
		.addNative("showWaitingBox", 10007, 2)
		.addNative("onload", 10010, -1)
		.addNative("onunload", 10012, -1)
		.addNative("onresize", 10014, -1)
		.addNative("onreset", 10016, -1)
		.addNative("onsubmit", 10018, -1)
		.addNative("onclose", 10020, -1)
		.addNative("onResume", 10022, -1)
		.addNative("onLayoutend", 10024, -1)
		.addNative("ontouchmove", 10026, -1);

	/** The application object the page belongs to. */
	public e parent;
	/** The page (BasePage) this window scripts. */
	public Object windowInstance;
	public String windowId;
	/** Objects owned by this window; disposed with it. */
	public Hashtable data = new Hashtable();
	/** alert and confirm wait on this until their dialog is answered. */
	public final Object eventLock = new Object();
	final Object windowLock = new Object();
	boolean windowUnlocked = false;

	public MSCDocument document;
	public c_2 onload, onUnload, onresize, onreset, onSubmit, onclose, onResume, onLayoutend, ontouchmove;

	private Timer timer = null;
	private final Hashtable timers = new Hashtable();
	private int nextTimerId = 0;

	public WindowObject(e parent, Object windowInstance, Object opener) {
		super(_PROTOTYPE);
		this.parent = parent;
		this.windowInstance = windowInstance;
		// Each window has its own globals, disposed with it.
		scopeChain = ScriptGlobals.getGlobals();
		document = new MSCDocument(windowInstance);
		addVar("window", this);
		addVar("document", document);
		addVar("location", new LocationObject(windowInstance));
		addVar("application", parent);
		addVar("opener", opener);
	}

	public void evalNative(int id, f frame, int sp, int argCount) {
		switch (id) {
		case 10001: {
			AlertDialogThread alert = new AlertDialogThread(this, frame.f(sp + 2));
			// Without a dialog to answer nothing would wake the script, so the alert is only logged.
			if (UiManager.getInstance() != null && UiManager.getInstance().prefetchQueue != null) {
				lock(alert);
			} else {
				alert.run();
			}
			break;
		}
		case 10002:
			frame.a(sp, false);
			lock(new ConfirmThread(this, frame, sp, Thread.currentThread(), frame.f(sp + 2)));
			break;
		case 10003:
		case 10004:
			if (frame.e(sp + 2) instanceof c_2) {
				c_2 function = (c_2) frame.e(sp + 2);
				int delay = argCount > 1 ? Math.max(frame.b(sp + 3), 0) : 0;
				frame.a(sp, schedule(function, delay, id == 10004));
			}
			break;
		case 10005:
			clearTask(Integer.valueOf(frame.b(sp + 2)));
			break;
		case 10006:
			frame.a(sp, showWindow(frame, sp, frame.f(sp + 2), argCount > 1 ? frame.f(sp + 3) : null));
			break;
		case 10007: {
			WaitingBoxObject box = new WaitingBoxObject(this);
			box.show(frame.f(sp + 2), argCount > 1 ? frame.f(sp + 3) : null);
			frame.a(sp, box);
			break;
		}
		case 10010: frame.a(sp, onload); break;
		case 10011: onload = handler(frame, sp); break;
		case 10012: frame.a(sp, onUnload); break;
		case 10013: onUnload = handler(frame, sp); break;
		case 10014: frame.a(sp, onresize); break;
		case 10015: onresize = handler(frame, sp); break;
		case 10016: frame.a(sp, onreset); break;
		case 10017: onreset = handler(frame, sp); break;
		case 10018: frame.a(sp, onSubmit); break;
		case 10019: onSubmit = handler(frame, sp); break;
		case 10020: frame.a(sp, onclose); break;
		case 10021: onclose = handler(frame, sp); break;
		case 10022: frame.a(sp, onResume); break;
		case 10023: onResume = handler(frame, sp); break;
		case 10024: frame.a(sp, onLayoutend); break;
		case 10025: onLayoutend = handler(frame, sp); break;
		case 10026: frame.a(sp, ontouchmove); break;
		case 10027: ontouchmove = handler(frame, sp); break;
		default:
			super.evalNative(id, frame, sp, argCount);
		}
	}

	private static c_2 handler(f frame, int sp) {
		Object value = frame.e(sp);
		return value instanceof c_2 ? (c_2) value : null;
	}

	/** Starts the dialog thread and waits until one of its listeners calls unLock. */
	private void lock(Thread dialog) {
		// The main thread must stay free to show the dialog, so it does not wait.
		if (PlatformUtil.isOnMainThread()) {
			dialog.start();
			return;
		}
		synchronized (eventLock) {
			dialog.start();
			try {
				eventLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	void unLock(String reason) {
		synchronized (eventLock) {
			MscLogger.log("modaldialog", reason);
			eventLock.notify();
		}
	}

	void unLock(String reason, Thread caller) {
		unLock(reason + " " + caller.getName());
	}

	void windowUnLock(String reason) {
		synchronized (windowLock) {
			MscLogger.log("modaldialog", reason);
			windowUnlocked = true;
			windowLock.notifyAll();
		}
	}

	/** Opens url in target and waits, at most the network read timeout, until the new page shows. */
	private Object showWindow(f frame, int sp, String url, String target) {
		frame.a(sp, (Object) null);
		PlatformUtil.registerHandler("showWindow", new ShowWindowCallback(this, frame, sp));
		BaseRequest request;
		if (StringUtil.isPath(url)) {
			RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
			task.setName(url);
			request = task;
		} else {
			request = RequestFactory.createSimpleTask(url, SettingsStore.accountAlias);
			LockEventManager.setLockEvent(true);
		}
		request.setCancelled(true);
		request.setTarget(StringUtil.isEmpty(target) ? "_blank" : target);
		synchronized (windowLock) {
			windowUnlocked = false;
			ScriptBridge.runtime.processHref(request);
			long end = System.currentTimeMillis() + NetWork.timeout_read;
			try {
				while (!windowUnlocked && !PlatformUtil.isOnMainThread()
						&& System.currentTimeMillis() < end) {
					windowLock.wait(Math.max(end - System.currentTimeMillis(), 1));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return frame.e(sp);
	}

	private synchronized Integer schedule(c_2 function, int delay, boolean repeat) {
		if (timer == null) {
			timer = new Timer(true);
		}
		Integer taskId = Integer.valueOf(++nextTimerId);
		TimerTask task;
		if (repeat) {
			task = new ExecuteTimerTask(this, function);
			timer.schedule(task, delay, Math.max(delay, 1));
		} else {
			task = new ClearTimerTask(this, function, taskId);
			timer.schedule(task, delay);
		}
		timers.put(taskId, task);
		return taskId;
	}

	void executeTimerTask(c_2 function) {
		// A failing callback must not end the timer thread.
		try {
			ScriptHelper.callScriptFunction(function, this, null);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	synchronized void clearTask(Object taskId) {
		TimerTask task = (TimerTask) timers.remove(taskId);
		if (task != null) {
			task.cancel();
		}
	}

	private Object fire(c_2 handler, Object value) {
		return handler == null ? null : ScriptHelper.callScriptFunction(handler, this, value);
	}

	public void onload() {
		fire(onload, null);
	}

	public Object onUnload() {
		return fire(onUnload, null);
	}

	public void onresize() {
		fire(onresize, null);
	}

	public Object onreset() {
		return fire(onreset, null);
	}

	public Object onSubmit() {
		return fire(onSubmit, null);
	}

	public void onclose() {
		fire(onclose, null);
	}

	public void onResume() {
		fire(onResume, null);
	}

	public void onLayoutend() {
		fire(onLayoutend, null);
	}

	public void ontouchmove(Object value) {
		fire(ontouchmove, value);
	}

	public void dispose() {
		// the window's push listeners go with it
		DHS_APS.removeOnpush(this);
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timers.clear();
		}
		if (data != null) {
			Enumeration elements = data.elements();
			while (elements.hasMoreElements()) {
				Object element = elements.nextElement();
				if (element instanceof Disposable) {
					((Disposable) element).dispose();
				} else if (element instanceof e) {
					((e) element).dispose();
				}
			}
			data.clear();
		}
		if (scopeChain != null) {
			scopeChain.dispose();
		}
		onload = onUnload = onresize = onreset = onSubmit = onclose = onResume = onLayoutend = ontouchmove = null;
	}

	public String toString() {
		return "[object Window]";
	}
}
