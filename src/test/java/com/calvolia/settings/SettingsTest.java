package com.calvolia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.display.Strings;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.Host;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.EditField;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.UiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
				+ "<defaulturl url=\"http://127.0.0.1:9/demo/\"/></msc>", "home.xml", app(onload));
		host = Host.launch("demo", null);
		return Host.awaitFirstScreen();
	}

	@Test
	public void accountPageShowsTheStoredAccount() throws Exception {
		BasePage home = start("application.showSystemConfig()");

		BasePage page = Host.awaitFrame(home);
		EditField url = (EditField) UiManager.findNodeByName((Object) page, "URL");
		assertEquals(SettingsStore.baseUrl, url.getText());
		assertTrue(Host.texts(page).toString(), Host.texts(page).containsAll(java.util.Arrays.asList("Server address", "Save password")));
	}

	@Test
	public void displayPageShowsTheFontSizeAndLanguageInForce() throws Exception {
		BasePage home = start("application.showUIConfig()");

		BasePage page = Host.awaitFrame(home);
		assertEquals("Medium", ((SelectBox) UiManager.findNodeByName((Object) page, "FONTSIZE")).readText());
		assertEquals(Strings.language, ((SelectBox) UiManager.findNodeByName((Object) page, "LANGUAGE")).readText());
		assertTrue(Host.texts(page).toString(), Host.texts(page).containsAll(java.util.Arrays.asList("Skin", "Font size", "Language")));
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
