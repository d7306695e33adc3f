package com.calvolia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.display.Strings;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.Host;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.EditField;
import com.calvolia.widget.ListItem;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.UiManager;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings store and its two pages, opened by an app's script. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ActivityController<AndroidAccess> host;

	@Before
	public void storage() {
		Host.prepareStorage();
	}

	@After
	public void close() {
		Host.stop(host);
	}

	private static String app(String onload) {
		return "<msc type=\"form\"><head><title>Demo</title></head><body onload=\"" + onload + "\"><span>Demo home</span></body></msc>";
	}

	private BasePage start(String onload) throws Exception {
		Host.installApp("demo", "global.xml", "<msc appid=\"demo\" appname=\"Demo\" appver=\"1.0\"><home href=\"home.xml\"/>"
				+ "<defaulturl url=\"http://127.0.0.1:9/demo/\" readonly=\"false\"/></msc>", "home.xml", app(onload));
		host = Host.launch("demo", null);
		return Host.awaitFirstScreen();
	}

	/** Presses the back key until done holds (the licence word may come over the page first); fails with what otherwise. */
	private void backUntil(java.util.function.BooleanSupplier done, String what) {
		Host.stepUntil(() -> Host.key(host, android.view.KeyEvent.KEYCODE_BACK), done, what);
	}

	/** Closes the settings page by the back key and answers its save prompt with a tap on the answer. */
	private void closeAnswering(String answer) {
		backUntil(() -> Host.dialogTexts().contains(Strings.CONFIRM_SAVE), "the save prompt");
		Host.clickDialogButton(answer);
	}

	/** The page's word that the settings were saved: the user taps its button. */
	private static void closeSavedWord() {
		Host.waitUntil(() -> Host.dialogTexts().contains(Strings.SAVE_CONFIRM), "the saved word");
		Host.clickDialogButton(Strings.labelLeft);
		Host.waitUntil(() -> !Host.dialogTexts().contains(Strings.SAVE_CONFIRM), "the saved word to close");
	}

	/** Opens a settings page from the home page's script. */
	private static BasePage open(BasePage home, String call) {
		com.calvolia.script.ScriptBridge.executeScript(call, home.handle);
		BasePage page = Host.awaitFrame(home);
		Host.settle();
		return page;
	}

	/** Picks the font size in the row of the page's select. */
	private static void pick(BasePage page, int row) {
		com.calvolia.widget.FormControlsTest.pick((SelectBox) UiManager.findNodeByName((Object) page, "FONTSIZE"), row);
	}

	/** Types the address into the page's field; the back key then puts the editor away. */
	private void typeAddress(BasePage page, String address) throws Exception {
		EditField field = (EditField) UiManager.findNodeByName((Object) page, "URL");
		com.calvolia.widget.FormControlsTest.type(field, address);
		Host.key(host, android.view.KeyEvent.KEYCODE_BACK);
		Host.waitUntil(() -> field.visible && address.equals(field.getText()), "the editor to go");
	}

	@Test
	public void accountPageStoresTheServerAddressWhenTheUserSavesIt() throws Exception {
		BasePage home = start("");
		BasePage page = open(home, "application.showSystemConfig()");
		assertTrue(Host.texts(page).toString(), Host.texts(page).containsAll(java.util.Arrays.asList("Server address", "Save password")));
		String old = SettingsStore.baseUrl;
		// discarded: the page closes and the address stays
		typeAddress(page, "http://127.0.0.1:9/lost/");
		closeAnswering(Strings.discardAction);
		Host.waitUntil(() -> com.calvolia.widget.FrameManager.getCurrentFrame() == home, "the page to close");
		assertEquals(old, SettingsStore.baseUrl);

		page = open(home, "application.showSystemConfig()");
		typeAddress(page, "http://127.0.0.1:9/new/");
		closeAnswering(Strings.saveAction);
		closeSavedWord();
		Host.stop(host);

		SettingsStore.baseUrl = null;
		host = Host.launch("demo", null);
		page = open(Host.awaitFirstScreen(), "application.showSystemConfig()");
		assertEquals("http://127.0.0.1:9/new/http.do", SettingsStore.baseUrl);
		assertEquals(SettingsStore.baseUrl, ((EditField) UiManager.findNodeByName((Object) page, "URL")).getText());
	}

	@Test
	public void accountPageStoresThePasswordBoxAsTheUserTicksIt() throws Exception {
		BasePage home = start("");
		open(home, "application.showSystemConfig()");
		// nothing changed: the back key closes the page without a prompt
		backUntil(() -> com.calvolia.widget.FrameManager.getCurrentFrame() == home, "the page to close");
		assertEquals(home, com.calvolia.widget.FrameManager.getCurrentFrame());
		assertTrue(Host.dialogTexts().toString(), !Host.dialogTexts().contains(Strings.CONFIRM_SAVE));

		BasePage page = open(home, "application.showSystemConfig()");
		ListItem box = (ListItem) UiManager.findNodeByName((Object) page, "SAVEPASSWORD");
		for (boolean ticked : new boolean[] { true, false, true }) {
			Host.stepUntil(() -> Host.tapAt(box, box.getHeight() / 4, box.getHeight() / 2), () -> box.isSelected() == ticked, "the box ticked " + ticked);
		}
		closeAnswering(Strings.saveAction);
		closeSavedWord();
		assertTrue(SettingsStore.accountSaved);
		Host.stop(host);

		SettingsStore.accountSaved = false;
		host = Host.launch("demo", null);
		page = open(Host.awaitFirstScreen(), "application.showSystemConfig()");
		assertTrue(SettingsStore.accountSaved);
		assertTrue(((ListItem) UiManager.findNodeByName((Object) page, "SAVEPASSWORD")).isSelected());
	}

	@Test
	public void displayPageStoresTheFontSizeWhenTheUserSavesIt() throws Exception {
		BasePage home = start("");
		BasePage page = open(home, "application.showUIConfig()");
		assertEquals(Strings.language, ((SelectBox) UiManager.findNodeByName((Object) page, "LANGUAGE")).readText());
		assertTrue(Host.texts(page).toString(), Host.texts(page).containsAll(java.util.Arrays.asList("Skin", "Font size", "Language")));
		// discarded: the page closes and Medium stays
		pick(page, 0);
		closeAnswering(Strings.discardAction);
		Host.waitUntil(() -> com.calvolia.widget.FrameManager.getCurrentFrame() == home, "the page to close");

		page = open(home, "application.showUIConfig()");
		assertEquals("Medium", ((SelectBox) UiManager.findNodeByName((Object) page, "FONTSIZE")).readText());
		pick(page, 2);
		closeAnswering(Strings.saveAction);
		Host.waitUntil(() -> com.calvolia.widget.DialogManager.currentDialog == null, "the prompt to close");
		Host.stop(host);

		SettingsStore.platformMode = com.calvolia.display.ScreenConfig.scaleMode = 1;
		host = Host.launch("demo", null);
		page = open(Host.awaitFirstScreen(), "application.showUIConfig()");
		assertEquals(2, com.calvolia.display.ScreenConfig.scaleMode);
		assertEquals("Large", ((SelectBox) UiManager.findNodeByName((Object) page, "FONTSIZE")).readText());
	}

	@Test
	public void nativePromptAnswersReadDiscardAndSaveAndDoWhatTheySay() throws Exception {
		Host.installApp("demo", "global.xml", "<msc appid=\"demo\" appname=\"Demo\" appver=\"1.0\" style=\"theme:native\">"
				+ "<home href=\"home.xml\"/></msc>", "home.xml", app(""));
		host = Host.launch("demo", null);
		BasePage home = Host.awaitFirstScreen();
		Host.closeLicenceWarning();
		int old = SettingsStore.platformMode;
		for (int answer : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			pick(open(home, "application.showUIConfig()"), 2);
			Host.key(host, android.view.KeyEvent.KEYCODE_BACK);
			Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), "the native prompt");
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			ShadowAlertDialog.reset();
			assertEquals(Strings.discardAction + "/" + Strings.saveAction, prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "/"
					+ prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
			prompt.getButton(answer).performClick();
			Host.waitUntil(() -> !prompt.isShowing(), "the prompt to close");
			if (answer == DialogInterface.BUTTON_POSITIVE) {
				Host.waitUntil(() -> com.calvolia.widget.FrameManager.getCurrentFrame() == home, "the page to close");
				assertEquals(old, SettingsStore.platformMode);
			}
		}
		Host.waitUntil(() -> SettingsStore.platformMode == 2, "the font size saved");
	}

	@Test
	public void serverAddressSetByAScriptIsStoredForTheNextStart() throws Exception {
		start("application.url = 'http://127.0.0.1:9/other/'");
		Host.waitUntil(() -> "http://127.0.0.1:9/other/http.do".equals(SettingsStore.baseUrl), "the address to be taken over");
		Host.stop(host);

		SettingsStore.baseUrl = null;
		host = Host.launch("demo", null);
		Host.awaitFirstScreen();
		assertEquals("http://127.0.0.1:9/other/http.do", SettingsStore.baseUrl);
	}
}
