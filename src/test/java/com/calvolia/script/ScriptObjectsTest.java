package com.calvolia.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.PhotoActivity;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.FileBrowser;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.InputElement;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The script objects a page creates by name: Login, Contact, Camera, Recorder, FileManager, SUSManager, Library, Trace, styleSheet. */
@RunWith(RobolectricTestRunner.class)
public class ScriptObjectsTest {

	private ScriptApp app;
	private AppServer server;

	@Before
	public void start() throws Exception {
		Host.prepareStorage();
		server = new AppServer();
	}

	@After
	public void close() {
		if (app != null) {
			app.stop();
		}
		server.stop();
	}

	private static String reply(String result, String msg) {
		return "<msc type=\"servermsg\"><requestresult>" + result + "</requestresult><msg>" + msg + "</msg>"
				+ "<script>greeting = 'hi ' + login.result</script></msc>";
	}

	@Test
	public void loginSendsTheAccountAndReportsTheServersResult() throws Exception {
		server.reply("/http.do", "text/xml", reply("1", "Wrong password"));
		app = new ScriptApp("<defaulturl url=\"" + server.url() + "/http.do\"/>", "<script>var seen = [], login = new Login();"
				+ "login.resultHandler = function() { seen.push(login.result + ':' + login.resultMsg); if (login.result != 4) login.execute(); };"
				+ "</script>", "<body><span>login</span></body>");

		app.eval("login.login('alice', 'secret', 'action=signin')");
		assertEquals("4:Wrong password", app.await("seen.join()", "4:Wrong password"));
		AppServer.Request sent = server.requests().get(0);
		for (String param : new String[] { "action=signin", "username=alice", "password=secret", "loginmode=background" }) {
			assertTrue(sent.bodyText(), ("&" + sent.bodyText() + "&").contains("&" + param + "&"));
		}
		assertEquals("undefined", app.eval("typeof greeting"));

		// codes 9000-9999 count as success; the reply's script runs on execute()
		server.reply("/http.do", "text/xml", reply("9001", "Welcome"));
		app.eval("login.login('alice', 'secret', 'action=signin')");
		assertEquals("4:Wrong password,9001:Welcome", app.await("seen.join()", "4:Wrong password,9001:Welcome"));
		assertEquals("hi 9001", app.await("typeof greeting == 'undefined' ? '' : greeting", "hi 9001"));
	}

	/** The phone's contacts: raw contacts and their data rows, read through the data view (contact_id, display_name). */
	public static class Contacts extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table raw_contacts (_id integer primary key, account_type, account_name)");
			db.execSQL("create table data (_id integer primary key, raw_contact_id integer, mimetype, data1)");
			db.execSQL("create view v as select data.*, raw_contact_id as contact_id, (select n.data1 from data n where"
					+ " n.raw_contact_id = data.raw_contact_id and n.mimetype = 'vnd.android.cursor.item/name') as display_name from data");
			return true;
		}

		private static String table(Uri uri) {
			return uri.getPath().startsWith("/raw_contacts") ? "raw_contacts" : "data";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("v", projection, selection, args, null, null, order);
		}

		public int delete(Uri uri, String selection, String[] args) {
			db.delete("data", selection.replace("contact_id", "raw_contact_id"), args);
			return db.delete(table(uri), selection.replace("contact_id", "_id"), args);
		}

		public String getType(Uri uri) {
			return null;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens the server message msg.xml (its script has msc, the system object) from the home page. */
	private void serverMessage(String script) {
		app.eval("location.href = 'msg.xml'");
		app.await("application.done", "true");
	}

	private static String message(String script) {
		return "<msc type=\"servermsg\"><script><![CDATA[" + script + "; application.done = true;]]></script></msc>";
	}

	@Test
	public void contactsAreStoredFoundAndDeletedInThePhonesContacts() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		app = new ScriptApp("", "", "<body><span>contacts</span></body>", "msg.xml", message(
				"var item = msc.PIM.createAddressBookItem(); item.name = 'Ann Lee'; item.phone = '5550101'; item.email = 'ann@mail.test';"
				+ " var r = [Contact.insert(item), Contact.exist('Ann Lee'), Contact.exist('5550101'), Contact.exist('Bob')];"
				+ " var found = new Contact().query('email', 'mail.test');"
				+ " r.push(found.length, found[0].name + '/' + found[0].phone + '/' + found[0].email);"
				+ " r.push(msc.Contacts.del('Ann Lee'), Contact.exist('Ann Lee'), Contact.del('Ann Lee'));"
				+ " Contact.openSysContactList(); application.r = r.join()"));

		serverMessage(null);
		assertEquals("true,true,true,false,1,Ann Lee/5550101/ann@mail.test,true,false,false", app.eval("application.r"));
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, shown.getData());
	}

	/** A plug-in library as Library.load finds it by class name. */
	public static class EchoLibrary {
		public Integer initialize() {
			return 7;
		}

		public String[] processMessage(int times, String text) {
			String[] out = new String[times];
			java.util.Arrays.fill(out, text);
			return out;
		}

		public String[] processMessageEx(String[] args) {
			return new String[] { String.join("-", args) };
		}

		public Integer dispose() {
			return 0;
		}
	}

	@Test
	public void libraryRunsThePluginAndTraceLogsAtItsLevel() throws Exception {
		ShadowLog.clear();
		app = new ScriptApp("", "", "<body onload=\"var lib = new Library(), r = [lib.load('" + EchoLibrary.class.getName()
				+ "'), lib.init(), lib.processMessage(3, 'ping').join('+'), lib.processMessageEx('x', 'y').join(), lib.uninit(),"
				+ " new Library().load('no.such.Library')]; Trace.inf('lib ' + r.join()); Trace.error(4 * 10.5);\"><span>lib</span></body>");

		// r is set before the two trace lines are written
		Host.waitUntil(() -> ShadowLog.getLogsForTag("MSC_trace").size() == 2, "the trace lines");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MSC_trace");
		assertEquals(Log.INFO, logs.get(0).type);
		assertEquals("lib true,7,ping+ping+ping,x-y,0,false", logs.get(0).msg);
		assertEquals(Log.ERROR, logs.get(1).type);
		assertEquals("42", logs.get(1).msg);
	}

	@Test
	public void styleSheetLinksClearsAndResetsTheAppsStyles() throws Exception {
		app = new ScriptApp("<link rel=\"stylesheet\" href=\"base.css\"/>", "", "<body><span>style</span></body>",
				"base.css", "span { color: #ff0000 }", "extra.css", "span { color: #0000ff }");
		List<?> css = AppManager.currentApp.getCssFiles();
		assertEquals("[base.css]", css.toString());

		assertEquals("true,false,false", app.eval("var s = application.styleSheet;"
				+ " [s.linkStyle('extra.css'), s.linkStyle('missing.css'), s.linkStyle('base.txt')].join()"));
		assertEquals("[base.css, extra.css]", css.toString());
		app.eval("application.styleSheet.clearStyle()");
		assertEquals("[]", css.toString());
		app.eval("application.styleSheet.resetStyle()");
		assertEquals("[base.css]", css.toString());
	}

	@Test
	public void cameraTakesThePhotoWithTheScriptsSettingsAndHandsBackThePicture() throws Exception {
		PhotoActivity.isSaving = false;
		app = new ScriptApp("", "<script>var cam = new Camera(), got = null;"
				+ "cam.onPhotographEnd = function(path) { got = path; };</script>", "<body><span>camera</span></body>");

		String size = app.eval("var sizes = cam.enumSupportedSize(0); sizes[sizes.length - 1]").toString();
		assertEquals("true,true,false,false,true,0", app.eval("[cam.setQuality(70), cam.setVideoFormat('MP4'), cam.setVideoFormat('avi'),"
				+ " cam.setPhotoSize('1*1'), cam.setPhotoSize('" + size + "'), cam.photograph()].join()"));
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals(size, camera.getStringExtra(PlatformInfo.PHOTO_SIZE));
		assertEquals("photoSize", camera.getStringExtra(PlatformInfo.IS_USE_QUALITY));
		assertEquals("70", camera.getStringExtra("quality"));
		String file = camera.getStringExtra(PlatformInfo.FILE_NAME);
		assertTrue(file, file.startsWith(ScreenConfig.tempPath) && file.endsWith(".jpg"));

		// the camera screen hands the saved picture back
		PhotoActivity.callback.processBack("file://" + file);
		assertEquals("file://" + file, app.await("got", "file://" + file));
	}

	@Test
	public void recorderRecordsUntilStopAndHandsBackTheFile() throws Exception {
		app = new ScriptApp("", "<script>var rec = new Recorder(), ended = 'none';"
				+ "rec.onRecordingEnd = function(path) { ended = path; };</script>", "<body><span>recorder</span></body>");

		assertEquals("0,false", app.eval("[rec.soundRecording(), rec.setAudioFormat('amr')].join()"));
		assertEquals("none", app.eval("ended"));
		InputElement stop = null;
		for (AbstractComponent button = DialogManager.currentDialog.buttonBar.firstChild; button != null; button = button.previous) {
			if (button instanceof InputElement && Strings.STOP_LABEL.equals(((InputElement) button).getLabel())) {
				stop = (InputElement) button;
			}
		}
		Host.waitUntil(() -> DialogManager.currentDialog.getLayoutSource() != null, "the recorder's window");
		Host.settle();
		Host.tap(stop);
		app.await("ended != 'none'", "true");
		String path = String.valueOf(app.eval("ended"));
		assertTrue(path, path.startsWith(ScreenConfig.tempPath) && path.endsWith(PlatformInfo.dot + PlatformInfo.audioType));
	}

	@Test
	public void fileManagerHandsTheChosenFilesToOnConfirm() throws Exception {
		app = new ScriptApp("", "<script>var fm = new FileManager(), picked = null;"
				+ "fm.onConfirm = function(files) { picked = files; };</script>", "<body><span>files</span></body>");
		File dir = new File(ScreenConfig.rootPath);
		dir.mkdirs();
		for (String name : new String[] { "a.txt", "b.txt", "c.txt" }) {
			Files.write(new File(dir, name).toPath(), name.getBytes("UTF-8"));
		}

		app.eval("fm.open(true)");
		FileBrowser browser = (FileBrowser) Host.awaitFrame(app.page);
		// the title bar's OK hands the picked files over and closes the browser
		com.calvolia.widget.FormControlsTest.pickFiles(browser, "a.txt", "c.txt");
		String expected = new File(dir, "a.txt").getPath() + "," + new File(dir, "c.txt").getPath();
		assertEquals(expected, app.await("picked == null ? '' : picked.sort().join()", expected));
		Host.waitUntil(() -> FrameManager.getCurrentFrame() == app.page, "the browser to close");
	}

	@Test
	public void fileManagersCancelClosesThePageWithoutCallingOnConfirm() throws Exception {
		app = new ScriptApp("", "<script>var fm = new FileManager(), called = false;"
				+ "fm.onConfirm = function(files) { called = true; };</script>", "<body><span>files</span></body>");
		new File(ScreenConfig.rootPath).mkdirs();
		Files.write(new File(ScreenConfig.rootPath, "a.txt").toPath(), "a".getBytes("UTF-8"));

		app.eval("fm.open(true)");
		FileBrowser browser = (FileBrowser) Host.awaitFrame(app.page);
		Host.settle();
		Host.tap(browser.fileList.firstChild);
		// the title bar's right key (a page that has closed has let go of its title bar)
		Host.stepUntil(() -> {
			if (browser.titleBar != null) {
				Host.tapAt(browser.titleBar, browser.titleBar.getWidth() - 4, browser.titleBar.getHeight() / 2);
			}
		}, () -> FrameManager.getCurrentFrame() == app.page, "the browser to close");
		Host.settle();
		assertEquals("false", String.valueOf(app.eval("String(called)")));
	}

	@Test
	public void susManagerChecksDownloadsAndInstallsTheUpdate() throws Exception {
		server.reply("/http.do", "text/xml", "<msc type=\"sus_update\" state=\"0\" updateURL=\"?action=get&amp;f=tool.cer\"/>");
		app = new ScriptApp("<defaulturl url=\"" + server.url() + "/http.do\"/>", "<script>var sus = new SUSManager(), states = [];"
				+ "sus.onstatechange = function() { if (states[states.length - 1] != sus.state) states.push(sus.state); };</script>",
				"<body><span>update</span></body>");

		app.eval("sus.update('?action=check')");
		assertEquals("10,11", app.await("states.join()", "10,11"));
		byte[] certificate = "certificate bytes".getBytes("UTF-8");
		server.reply("/http.do", 200, "application/octet-stream", certificate, "Content-Disposition", "attachment; filename=\"tool.cer\"");
		app.eval("sus.download()");
		assertEquals("10,11,21,22", app.await("states.join()", "10,11,21,22"));
		assertTrue(server.requests().get(1).bodyText(), server.requests().get(1).bodyText().contains("action=get&f=tool.cer"));
		assertEquals("cer", app.eval("sus.checkType()"));
		assertEquals("certificate bytes", new String(Files.readAllBytes(new File(SettingsStore.downloadDir, "tool.cer").toPath()), "UTF-8"));
		app.eval("sus.install()");
		// state 30 (installing) is not reported; the installer answers 33 for a certificate
		assertEquals("10,11,21,22,33", app.await("states.join()", "10,11,21,22,33"));
	}
}
