package com.calvolia.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvolia.display.ScreenConfig;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.Host;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.BasePage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.android.controller.ActivityController;

/**
 * App "dev" started through the launcher: its home page runs the test's script on load, or hands
 * it, as a server message (where the script has the msc object), to the app.
 */
public final class DeviceApp {

	public final ActivityController<AndroidAccess> host;
	public final BasePage page;

	/** globalExtra: elements of global.xml; onload: the home page's load script; files: more name, content pairs. */
	public DeviceApp(String globalExtra, String onload, String... files) throws Exception {
		this(globalExtra, onload, "<span>dev</span>", files);
	}

	/** The same with the home page's body content given. */
	public static DeviceApp withBody(String body, String onload) throws Exception {
		return new DeviceApp("", onload, body, new String[0]);
	}

	private DeviceApp(String globalExtra, String onload, String body, String[] files) throws Exception {
		String[] all = new String[files.length + 4];
		all[0] = "global.xml";
		all[1] = "<msc appid=\"dev\" appname=\"Dev\" appver=\"1.0\"><home href=\"home.xml\"/>" + globalExtra + "</msc>";
		all[2] = "home.xml";
		all[3] = "<msc type=\"form\"><head><title>Dev</title></head><body onload=\"" + escape(onload + "; var done = true;")
				+ "\">" + body + "</body></msc>";
		System.arraycopy(files, 0, all, 4, files.length);
		Host.installApp("dev", all);
		host = Host.launch("dev", null);
		page = Host.awaitFirstScreen();
		await("typeof done != 'undefined'");
	}

	/** An app whose home page opens a server message running script (msc = the system object); it ends setting application.done. */
	public static DeviceApp serverMessage(String script, String... files) throws Exception {
		DeviceApp app = new DeviceApp("", "location.href = 'msg.xml'", message(script, files));
		app.await("application.done == true");
		return app;
	}

	/** The files of an app that has the server message msg.xml running script, then files. */
	public static String[] message(String script, String... files) {
		String[] all = new String[files.length + 2];
		all[0] = "msg.xml";
		all[1] = "<msc type=\"servermsg\"><script>" + escape(script + "; application.done = true;") + "</script></msc>";
		System.arraycopy(files, 0, all, 2, files.length);
		return all;
	}

	/** Before the start: writes a file of app "dev"'s script data (jsdata:name), as the app's own downloads would. */
	public static File jsdata(String name, byte[] content) throws Exception {
		return write(new File(PlatformInfo.rootDisk + "MSC3/data/apps/dev/jsdata/" + name), content);
	}

	/** While the app runs: writes a file of its script data (the start has moved the root to its hidden name). */
	public File writeJsdata(String name, byte[] content) throws Exception {
		return write(new File(ScreenConfig.appsDataPath + "dev/jsdata/" + name), content);
	}

	private static File write(File file, byte[] content) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The value of a script expression in the page's window, as a script string. */
	public String eval(String expression) {
		return String.valueOf(ScriptBridge.executeScript("String(" + expression + ")", page.handle));
	}

	/** Runs the main looper until the condition holds in the page's window. */
	public void await(String condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!"true".equals(eval(condition))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("never: " + condition);
			}
			idle();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	public void stop() {
		Host.stop(host);
	}
}
