package com.calvolia.script;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.Host;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.UiManager;

import java.time.Duration;

import org.robolectric.android.controller.ActivityController;

/** An app whose home page runs the test's scripts, started through the launcher. */
final class ScriptApp {

	ActivityController<AndroidAccess> host;
	BasePage page;

	/** Installs app "js" (global.xml extra elements, home page head scripts and body, other files), opens it and waits for its scripts. */
	ScriptApp(String globalExtra, String head, String body, String... files) throws Exception {
		String[] all = new String[files.length + 4];
		all[0] = "global.xml";
		all[1] = "<msc appid=\"js\" appname=\"Js\" appver=\"1.0\"><home href=\"home.xml\"/>" + globalExtra + "</msc>";
		all[2] = "home.xml";
		all[3] = "<msc type=\"form\"><head><title>Js</title>" + head + "<script>var ran = true;</script></head>" + body + "</msc>";
		System.arraycopy(files, 0, all, 4, files.length);
		Host.installApp("js", all);
		host = Host.launch("js", null);
		page = Host.awaitFirstScreen();
		await("typeof ran", "boolean");
	}

	/** Runs js in the page's window, as the page's own scripts run. */
	Object eval(String js) {
		return ScriptBridge.executeScript(js, page.handle);
	}

	/** Lets the program run until js in the page's window gives expected (or 10 s pass); returns the last value. */
	String await(String js, String expected) {
		long end = System.currentTimeMillis() + 10000;
		String value;
		while (!(value = String.valueOf(eval(js))).equals(expected) && System.currentTimeMillis() < end) {
			idle(50);
		}
		return value;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		try {
			Thread.sleep(ms / 2);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	Object find(String id) {
		return UiManager.findNodeByName((Object) page, id);
	}

	void stop() {
		Host.stop(host);
	}
}
