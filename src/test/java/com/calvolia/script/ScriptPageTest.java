package com.calvolia.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.KeyEvent;

import com.a.b.b.c_2;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.ChoiceGroup;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.InputElement;
import com.calvolia.widget.ListItemCell;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.SwipeView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page's scripts: window, document and element wrappers, dialogs, timers, events. */
@RunWith(RobolectricTestRunner.class)
public class ScriptPageTest {

	private ScriptApp app;

	@Before
	public void storage() {
		Host.prepareStorage();
	}

	@After
	public void close() {
		if (app != null) {
			app.stop();
		}
	}

	@Test
	public void inlineAndFileScriptsDriveTheDocument() throws Exception {
		app = new ScriptApp("", "<script src=\"lib.js\"></script><script>function init() {"
				+ " var f = document.getElementById('name'); document.getElementById('out').text = twice(f.value);"
				+ " f.value = 'typed';"
				+ " var made = document.createElement('input'); made.id = 'made'; made.value = 'new';"
				+ " document.getElementById('box').appendChild(made);"
				+ " document.getElementById('btn').onclick = function() { document.getElementById('out').text = 'clicked ' + document.getElementById('made').value; };"
				+ "}</script>",
				"<body onload=\"init()\"><span id=\"out\">start</span><input type=\"text\" id=\"name\" value=\"abc\"/>"
				+ "<input type=\"button\" id=\"btn\" value=\"Go\"/><div id=\"box\"></div></body>",
				"lib.js", "var runs = (typeof runs == 'undefined' ? 0 : runs) + 1; function twice(s) { return s + s; }");

		assertEquals("abcabc", app.await("document.getElementById('out').text", "abcabc"));
		assertEquals(1.0, app.eval("runs"));
		// the page shows it once it is laid out again
		Host.waitUntil(() -> String.join("", Host.texts(app.page)).contains("abcabc"), "the new text on the page");
		assertEquals("typed", ((StyledView) app.find("name")).getValue());
		assertEquals("new", ((StyledView) app.find("made")).getValue());

		Host.settle();
		Host.tap((InputElement) app.find("btn"));
		assertEquals("clicked new", app.await("document.getElementById('out').text", "clicked new"));
	}

	@Test
	public void aPlacedGroupGivenToAnotherIsCopiedOnce() throws Exception {
		app = new ScriptApp("", "", "<body><span id=\"s\">Hi</span><div id=\"box\"></div></body>");
		app.eval("document.getElementById('box').childNodes = [document.getElementById('s')];");
		assertEquals("Hi", app.await("document.getElementById('box').text", "Hi"));
	}

	@Test
	public void aScriptPutsACellInPlaceOfAListsOnlyCell() throws Exception {
		app = new ScriptApp("", "", "<body><list id=\"l\"><listcell>Old row</listcell></list>"
				+ "<list id=\"m\" checkmode=\"true\"><listcell checked=\"true\">New row</listcell></list></body>");
		app.eval("document.getElementById('l').childNodes[0] = document.getElementById('m').getCheckedCells()[0];");
		// the list's one row is now a copy of the other list's cell
		ChoiceGroup list = (ChoiceGroup) app.find("l");
		assertSame(list.firstChild, list.lastChild);
		assertEquals("New row", ((ListItemCell) list.firstChild).contentView.getPlainText(false).trim());
	}

	@Test
	public void aScriptGivesAShortPagedGroupPullToRefresh() throws Exception {
		app = new ScriptApp("", "", "<body><div id=\"d\" style=\"pageWidth:100%\"><span>x</span></div></body>");
		app.eval("document.getElementById('d').pulltorefresh = true");
		Host.settle();
		// the group lays out with its refresh header, and the page still shows its text
		SwipeView d = (SwipeView) app.find("d");
		assertEquals(d, d.getHeaderContent().enclosingContainer);
		assertTrue(Host.texts(app.page).contains("x"));
	}

	@Test
	public void widthsFromAStyleAndAScriptSetTheWidth() throws Exception {
		app = new ScriptApp("", "", "<body><input id=\"e\" type=\"text\" style=\"width:150\"/><div id=\"d\"><span>x</span></div></body>");
		app.eval("document.getElementById('d').width = '90'");
		Host.settle();
		AbstractComponent e = (AbstractComponent) app.find("e"), d = (AbstractComponent) app.find("d");
		// the input's box, inside its margins, is as wide as its style says, and no height changes
		assertTrue(e.getWidth() + " by " + e.getHeight(), e.getWidth() > 130 && e.getWidth() <= 150 && e.getHeight() < 130);
		assertEquals(90, d.getWidth());
		assertTrue(d.getHeight() != 90);
	}

	/** Waits for the dialog whose first button answers through listener type, then a finger taps button. */
	private static void answer(Class<?> listener, boolean ok) {
		Host.waitUntil(() -> DialogManager.currentDialog != null && DialogManager.currentDialog.leftButton != null
				&& listener.isInstance(DialogManager.currentDialog.leftButton.getClickListener())
				&& DialogManager.currentDialog.getLayoutSource() != null, "the dialog for " + listener.getSimpleName());
		Host.settle();
		Host.tap(ok ? DialogManager.currentDialog.leftButton : DialogManager.currentDialog.rightButton);
	}

	@Test
	public void alertAndConfirmWaitForTheAnswerAndTimersRun() throws Exception {
		app = new ScriptApp("", "<script>function run() {"
				+ " alert('hello'); var a = confirm('sure?'); var b = confirm('again?');"
				+ " document.getElementById('out').text = 'answers ' + a + ' ' + b;"
				+ " var n = 0; var iv = setInterval(function() { n++; if (n == 3) clearInterval(iv); }, 10);"
				+ " var gone = setTimeout(function() { n = 100; }, 50); clearTimeout(gone);"
				+ " setTimeout(function() { document.getElementById('out').text = 'ticks ' + n; }, 400);"
				+ "}</script>", "<body onload=\"run()\"><span id=\"out\">start</span></body>");

		answer(AlertOkListener.class, true);
		answer(ConfirmClickListener.class, true);
		answer(ConfirmClickListener.class, false);
		assertEquals("answers true false", app.await("document.getElementById('out').text", "answers true false"));
		assertEquals("ticks 3", app.await("document.getElementById('out').text", "ticks 3"));
	}

	@Test
	public void xmlHttpRequestGetsAndPostsToTheAppServer() throws Exception {
		AppServer server = new AppServer();
		try {
			server.reply("/data.do", "text/xml", "<list><item id=\"i1\">one</item></list>", "X-Test", "yes");
			server.reply("/post.do", "text/plain", "stored");
			app = new ScriptApp("<defaulturl url=\"" + server.url() + "/app.do\"/>", "<script>var log = [];"
					+ "function post() { var p = new XMLHttpRequest();"
					+ " p.onreadystatechange = function() { if (p.readyState == 4) log.push(p.status + ' ' + p.responseText); };"
					+ " p.open('POST', '" + server.url() + "/post.do'); p.setRequestHeader('X-Mine', 'v1'); p.send('a=1&b=two'); }"
					+ "function run() { var a = new XMLHttpRequest(); a.onreadystatechange = function() { log.push('aborted'); };"
					+ " a.open('GET', '" + server.url() + "/data.do?q=0'); a.send(null); a.abort();"
					+ " var x = new XMLHttpRequest();"
					+ " x.onreadystatechange = function() { if (x.readyState == 4) {"
					+ "  log.push(x.status + ' ' + x.getResponseHeader('x-test') + x.responseXML.getElementById('i1').tagName); post(); } };"
					+ " x.open('GET', '" + server.url() + "/data.do?q=1'); x.send(null); }"
					+ "</script>", "<body onload=\"run()\"><span>xhr</span></body>");

			assertEquals("200 yes\nitem,200 stored", app.await("log.join()", "200 yes\nitem,200 stored"));
			AppServer.Request get = null, post = null;
			for (AppServer.Request request : server.requests()) {
				if (request.uri.startsWith("/data.do?q=1&")) {
					get = request;
				} else if (request.uri.equals("/post.do")) {
					post = request;
				}
			}
			assertEquals("GET", get.method);
			assertEquals("POST", post.method);
			assertEquals("v1", post.header("X-Mine"));
			assertTrue(post.bodyText(), post.bodyText().endsWith("&a=1&b=two"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void domParserDocumentsGoThroughTheFsoFiles() throws Exception {
		app = new ScriptApp("", "<script><![CDATA[var r = [];"
				+ "function run() { var fso = new Fso();"
				+ " var doc = new DOMParser().parseFromString('<notes><note id=\"n1\">milk</note></notes>');"
				+ " r.push(doc.getElementById('n1').firstChild.data, doc.documentElement.tagName);"
				+ " r.push(fso.writeXMLDocument(doc, 'jsdata:a/notes.xml'), fso.writeXMLDocument(doc, 'notes.xml'));"
				+ " r.push(fso.copyFile('jsdata:a/notes.xml', 'jsdata:a/copy.xml'), fso.moveFile('jsdata:a/copy.xml', 'jsdata:moved.xml'));"
				+ " r.push(fso.fileExists('jsdata:a/copy.xml'), fso.fileExists('jsdata:a/notes.xml'));"
				+ " r.push(fso.openAsXMLDocument('jsdata:moved.xml').getElementById('n1').firstChild.data);"
				+ " r.push(fso.writeAESXMLDocument(doc, 'jsdata:secret.xml'), fso.openAESXMLDocument('jsdata:secret.xml').getElementById('n1').firstChild.data);"
				+ " r.push(fso.createFolder('jsdata:dir'), fso.folderExists('jsdata:dir'), fso.listfiles('jsdata:', Fso.SORTBY_FILENAME_ASC).join(' '));"
				+ " r.push(fso.deleteFolder('jsdata:dir'), fso.folderExists('jsdata:dir'), fso.deleteFile('jsdata:moved.xml'), fso.fileExists('jsdata:moved.xml'));"
				+ "}]]></script>", "<body onload=\"run()\"><span>files</span></body>");

		String expected = "milk,notes,true,false,true,true,false,true,milk,true,milk,true,true,a/ dir/ moved.xml secret.xml,true,false,true,false";
		assertEquals(expected, app.await("r.join()", expected));
		String notes = new String(Files.readAllBytes(Paths.get(ScriptHelper.resolvePath("jsdata:a/notes.xml"))), "UTF-8");
		assertTrue(notes, notes.contains("<note id=\"n1\">milk</note>"));
		String secret = new String(Files.readAllBytes(Paths.get(ScriptHelper.resolvePath("jsdata:secret.xml"))), "UTF-8");
		assertFalse(secret, secret.contains("milk"));
	}

	@Test
	public void appendedChildrenAreSavedAfterTheExistingOnesInOrder() throws Exception {
		app = new ScriptApp("", "<script><![CDATA[function run() { var fso = new Fso();"
				+ " var doc = new DOMParser().parseFromString('<list><q>q1</q><q>q2</q><q>q3</q></list>'), list = doc.documentElement;"
				+ " list.appendChild(doc.createElement('q4'));"
				+ " list.appendChild(new DOMParser().parseFromString('<t>text</t>').documentElement.firstChild);"
				+ " list.appendChild(doc.createCDATASection('cdata')); fso.writeXMLDocument(doc, 'jsdata:list.xml');"
				+ " var back = fso.openAsXMLDocument('jsdata:list.xml').documentElement.childNodes, r = [];"
				+ " for (var i = 0; i < back.length; i++) r.push(back[i].tagName || back[i].data); return r.join(); }]]></script>",
				"<body><span>xml</span></body>");
		assertEquals("q,q,q,q4,text,cdata", app.eval("run()"));
		String saved = new String(Files.readAllBytes(Paths.get(ScriptHelper.resolvePath("jsdata:list.xml"))), "UTF-8");
		assertTrue(saved, saved.contains("<q>q3</q><q4 />text<![CDATA[cdata]]></list>"));
	}

	@Test
	public void nativeEventsReachTheWindowHandlers() throws Exception {
		app = new ScriptApp("", "<script>var ev = [];"
				+ "window.onload = function() { ev.push('load'); document.getElementById('out').text = 'longer text now'; };"
				+ "window.onLayoutend = function() { if (ev.indexOf('layout') == -1) ev.push('layout'); };"
				+ "window.onResume = function() { ev.push('resume'); };"
				+ "window.onresize = function() { ev.push('resize'); };"
				+ "window.onsubmit = function() { ev.push('submit'); return false; };"
				+ "</script>", "<body><span id=\"out\">x</span><input type=\"submit\" id=\"send\" value=\"Send\"/></body>",
				"next.xml", "<msc type=\"form\"><head><title>Next</title></head><body><span>next</span></body></msc>");

		assertEquals("load,layout", app.await("ev.join()", "load,layout"));
		app.host.newIntent(Host.intent("js", null));
		app.host.pause().resume();
		assertEquals("load,layout,resume", app.await("ev.join()", "load,layout,resume"));
		// a page made at another screen width that shows again is resized
		app.eval("showWindow('next.xml', '_blank')");
		BasePage next = Host.awaitFrame(app.page);
		RuntimeEnvironment.setQualifiers("+land");
		app.host.configurationChange(new Configuration(app.host.get().getResources().getConfiguration()));
		ScriptBridge.runtime.processCmd(null, (byte) 1, null);
		Host.awaitFrame(next);
		assertEquals("load,layout,resume,resize", app.await("ev.join()", "load,layout,resume,resize"));
		app.eval("document.body.onkeydown = function(code, e) { ev.push('key ' + code + ' ' + e.shiftkey + ' ' + e.altkey); }");
		app.host.get().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_SHIFT_ON));
		assertEquals("load,layout,resume,resize,key 65 true false", app.await("ev.join()", "load,layout,resume,resize,key 65 true false"));
		Host.settle();
		Host.tap((InputElement) app.find("send"));
		String all = "load,layout,resume,resize,key 65 true false,submit";
		assertEquals(all, app.await("ev.join()", all));
	}

	@Test
	public void scriptsMakeNativeObjectsByNameAndJavaCallsScriptFunctionsBack() throws Exception {
		app = new ScriptApp("", "<script>var calls = [];</script>", "<body><span>engine</span></body>");

		// page scripts run through ScriptGlobals.runScript in the page's window
		assertEquals("true,false,true,false,true,a+b,false", app.eval("var re = new RegExp('a+b', 'gm');"
				+ " [re.test('xaab'), re.test('ba'), re.global, re.ignoreCase, re.multiline, re.source, new RegExp('X').global].join()"));
		assertEquals("true,false,false,true", app.eval("var m = new Mail('ann@x.org', 'Hi', 'Body');"
				+ " [m.addRecipients('bob@x.org'), m.addRecipients('ann@x.org'), m.setSubject('null'), m.setSubject('Report')].join()"));

		c_2 function = (c_2) app.eval("(function(a, b) { calls.push(a + '*' + b); return a * b; })");
		assertEquals(42.0, ScriptBridge.createCallWrapper(function, app.page.handle, new Object[] { 6.0, 7.0 }));
		assertEquals("6*7", app.eval("calls.join()"));
	}
}
