package com.calvolia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Message boxes of a page: in-page windows answered by a tap, and the native dialogs of a native-themed app. */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

	static final String ASK = "<input type=\"button\" id=\"b\" value=\"Ask\""
			+ " onclick=\"alert('Hi'); var r = confirm('Sure?'); document.getElementById('f').value = 'answer ' + r\"/>"
			+ "<input type=\"text\" id=\"f\"/>";

	private ActivityController<AndroidAccess> host;

	@Before
	public void storage() {
		Host.prepareStorage();
		ShadowAlertDialog.reset();
	}

	@After
	public void close() {
		Host.stop(host);
	}

	private BasePage launch(String style) throws Exception {
		Host.installApp("demo", "global.xml", "<msc appid=\"demo\" appname=\"Demo\" appver=\"1.0\"" + style + "><home href=\"home.xml\"/></msc>",
				"home.xml", PageJobsTest.page("", "<title>Home</title>", ASK));
		host = Host.launch("demo", null);
		BasePage home = Host.awaitFirstScreen();
		Host.closeLicenceWarning();
		return home;
	}

	/** The in-page message box showing text, once its window is on the screen. */
	private static MapStatusSink awaitWindow(String text) {
		Host.waitUntil(() -> DialogManager.currentDialog != null && DialogManager.currentDialog.getLayoutSource() != null
				&& Host.dialogTexts().contains(text), "a window saying " + text);
		return DialogManager.currentDialog;
	}

	private static String answer(BasePage page) {
		Host.waitUntil(() -> String.valueOf(PageJobsTest.text(page, "f")).startsWith("answer"), "the script's answer");
		return PageJobsTest.text(page, "f");
	}

	@Test
	public void inPageMessageBoxesShowInTheirWindowAndATapAnswers() throws Exception {
		BasePage home = launch("");
		Host.tap(PageJobsTest.control(home, "b"));

		MapStatusSink alert = awaitWindow("Hi");
		Host.tap(alert.leftButton);
		MapStatusSink confirm = awaitWindow("Sure?");
		View window = (View) confirm.getLayoutSource();
		// the back key leaves a message box (not dismissable) and the page as they are
		Host.key(host, KeyEvent.KEYCODE_BACK);
		assertSame(confirm, DialogManager.currentDialog);
		assertSame(home, FrameManager.getCurrentFrame());

		Host.tap(confirm.rightButton);
		assertEquals("answer false", answer(home));
		assertNull(DialogManager.currentDialog);
		assertNull("the window left the screen", window.getParent());
	}

	@Test
	public void nativeThemeAsksThroughAndroidDialogs() throws Exception {
		BasePage home = launch(" style=\"theme:native\"");
		Host.tap(PageJobsTest.control(home, "b"));

		String[] messages = { "Hi", "Sure?" };
		for (String message : messages) {
			Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(),
					"the native dialog");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(message, shadowOf(dialog).getMessage().toString());
			assertNull("no in-page window", DialogManager.currentDialog);
			ShadowAlertDialog.reset();
			dialog.getButton(message.equals("Hi") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		assertEquals("answer false", answer(home));
	}
}
