package com.calvolia.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;

import com.calvolia.adapter.ui.DateDialog;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.display.Strings;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;
import com.calvolia.mscapp.ResourceIds;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

/** Form controls of a page: what the user enters and picks, and what a submit or a login sends to the app's server. */
@RunWith(RobolectricTestRunner.class)
public class FormControlsTest {

	private ActivityController<AndroidAccess> host;
	private AppServer server;

	@Before
	public void start() throws Exception {
		Host.prepareStorage();
		ShadowAlertDialog.reset();
		server = new AppServer().reply("/http.do", "text/xml", PageJobsTest.page("", "<title>Done</title>", "<span>Saved</span>"));
	}

	@After
	public void close() {
		Host.stop(host);
		server.stop();
		// the app's date format is kept for the process
		DateTimePicker.dateFormat = Strings.formatYmd;
	}

	/** Starts an app whose home page (root attributes) holds body. */
	private BasePage open(String root, String body) throws Exception {
		Host.installApp("demo", "global.xml", PageJobsTest.GLOBAL.replace("</msc>", "<defaulturl url=\"" + server.url() + "/http.do\"/></msc>"),
				"home.xml", PageJobsTest.page(root, "<title>Home</title>", body));
		host = Host.launch("demo", null);
		BasePage home = Host.awaitFirstScreen();
		Host.closeLicenceWarning();
		return home;
	}

	/** A tap on the field opens the editor over it, where the user types text. */
	public static void type(AbstractComponent field, String text) {
		// a touch that lands while the page still settles is lost, as on a device: the user taps again
		Host.stepUntil(() -> Host.tap(field), () -> !((EditField) field).visible, "the editor over the field");
		LayoutManager.getInstance().textEditor.setText(text);
	}

	/** Taps the browser's rows of these names, then the title bar's OK (its left button). */
	public static void pickFiles(FileBrowser browser, String... names) {
		Host.settle();
		for (AbstractComponent item = browser.fileList.firstChild; item != null; item = item.previous) {
			NewsItem row = (NewsItem) item;
			if (java.util.Arrays.asList(names).contains(row.getText())) {
				Host.stepUntil(() -> Host.tap(row), row::isSelected, row.getText() + " selected");
			}
		}
		Host.settle();
		// a page that has closed has let go of its title bar
		Host.stepUntil(() -> {
			if (browser.titleBar != null) {
				Host.tapAt(browser.titleBar, 4, browser.titleBar.getHeight() / 2);
			}
		}, () -> FrameManager.getCurrentFrame() != browser, "the file page to close");
	}

	/** A tap on the select opens its option list; a tap on the row, then on the list's apply button, picks it. */
	public static void pick(SelectBox select, int row) {
		Host.stepUntil(() -> Host.tap(select), () -> DialogManager.currentDialog == select.popup && select.popup.getLayoutSource() != null, "the option list");
		AbstractComponent item = select.listView.body.firstChild;
		for (int i = 0; i < row; i++) {
			item = item.previous;
		}
		Host.tap(item);
		Host.tap(select.popup.applyButton);
		Host.waitUntil(() -> DialogManager.currentDialog != select.popup, "the list to close");
	}

	/** A tap on a check box or radio (its first piece); the tap is handled once the toggle shows checked. */
	private static void toggle(BasePage page, String id, boolean checked) {
		ToggleInput toggle = (ToggleInput) UiManager.findNodeByName((Object) page, id);
		Host.tap((TextItem) toggle.children.get(0));
		Host.waitUntil(() -> toggle.isEnabled() == checked, id + " checked " + checked);
	}

	@Test
	public void submitSendsWhatTheUserEnteredAndPicked() throws Exception {
		BasePage home = open("action=\"?action=save\"",
				"<input type=\"text\" id=\"name\" name=\"name\" value=\"old\"/><input type=\"password\" id=\"pw\" name=\"pw\"/>"
				+ "<input type=\"checkbox\" id=\"c1\" name=\"news\" value=\"yes\">News</input>"
				+ "<input type=\"checkbox\" id=\"c2\" name=\"ads\" value=\"yes\" checked=\"true\">Ads</input>"
				+ "<input type=\"radio\" id=\"r1\" name=\"size\" value=\"s\" checked=\"true\">Small</input>"
				+ "<input type=\"radio\" id=\"r2\" name=\"size\" value=\"l\">Large</input>"
				+ "<select id=\"sel\" name=\"city\"><option value=\"1\">One</option><option value=\"2\">Two</option></select>"
				+ "<input type=\"hidden\" name=\"h\" value=\"secret\"/><input type=\"submit\" id=\"go\" value=\"Send\"/>");
		type(PageJobsTest.control(home, "name"), "Ann Lee");
		type(PageJobsTest.control(home, "pw"), "pass1");
		toggle(home, "c1", true);
		toggle(home, "c2", false);
		toggle(home, "r2", true);
		assertFalse("one radio of a name is checked", ((ToggleInput) UiManager.findNodeByName((Object) home, "r1")).isEnabled());
		// the list opens in its window; the second option is marked, then applied
		SelectBox select = (SelectBox) PageJobsTest.control(home, "sel");
		pick(select, 1);
		assertEquals("Two", select.getText());

		Host.tap(PageJobsTest.control(home, "go"));
		String sent = server.await("action=save").bodyText();
		assertTrue(sent, sent.startsWith("_MSC_CMD_=QRY&name=Ann%20Lee&pw=pass1&news=yes&size=l&city=2&h=secret&"));
		assertTrue("the reply opens", Host.texts(Host.awaitFrame(home)).contains("Saved"));
	}

	@Test
	public void theNativeListPicksAnOptionsValue() throws Exception {
		BasePage home = open("", "<select id=\"sel\" name=\"city\" style=\"theme:native\"><option value=\"1\">One</option><option value=\"2\">Two</option></select>");
		SelectBox select = (SelectBox) PageJobsTest.control(home, "sel");
		Host.stepUntil(() -> Host.tap(select), () -> ShadowAlertDialog.getLatestAlertDialog() != null, "the native list");
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list.getListView()).performItemClick(1);
		list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> "2".equals(select.getValue()), "the second option's value");
		assertEquals("Two", select.getText());
	}

	@Test
	public void aScriptUncheckingARadioLeavesTheOthersOfItsNameUnchecked() throws Exception {
		BasePage home = open("", "<input type=\"radio\" id=\"r1\" name=\"size\" value=\"s\" checked=\"true\">Small</input>"
				+ "<input type=\"radio\" id=\"r2\" name=\"size\" value=\"m\">Medium</input>"
				+ "<input type=\"radio\" id=\"r3\" name=\"size\" value=\"l\">Large</input>");
		com.calvolia.script.ScriptBridge.executeScript("document.getElementById('r1').checked = false", home.handle);
		for (String id : new String[] { "r1", "r2", "r3" }) {
			assertFalse(id + " checked", ((ToggleInput) UiManager.findNodeByName((Object) home, id)).isEnabled());
		}
	}

	@Test
	public void loginFormSendsTheAccountTheUserEntered() throws Exception {
		BasePage home = open("", "<login/>");
		LoginForm login = MarkupBuildTest.first(home, LoginForm.class);
		type(ReflectionHelpers.getField(login, "usernameField"), "ann");
		type(ReflectionHelpers.getField(login, "passwordField"), "pw1");
		Host.tap(ReflectionHelpers.<TextItem>getField(login, "autoLoginBox"));
		TextItem savePassword = ReflectionHelpers.getField(login, "savePassBox");
		Host.waitUntil(() -> savePassword.isEnabled(), "auto login to check save password");

		Host.tap(login.getLoginButton());
		String sent = server.await("_MSC_CMD_=USR").bodyText();
		assertTrue(sent, sent.startsWith("_MSC_CMD_=USR&") && sent.contains("&username=ann&password=pw1&"));
	}

	@Test
	public void dateFieldTakesTheDayPickedInTheDateDialog() throws Exception {
		BasePage home = open("action=\"?action=save\"", "<date_time id=\"d\" name=\"d\" type=\"date\" value=\"2021-03-04\" style=\"theme:native\"/>"
				+ "<input type=\"submit\" id=\"go\" value=\"Send\"/>");
		DateTimeField field = (DateTimeField) UiManager.findNodeByName((Object) home, "d");
		assertEquals("2021-03-04", field.getValue());

		Host.tap(field.dateItem);
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof DateDialog, "the date dialog");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(ResourceIds.idDatePicker)).updateDate(2022, 0, 15);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> "2022-01-15".equals(field.getValue()), "the picked day in the field");

		Host.tap(PageJobsTest.control(home, "go"));
		assertTrue(server.await("action=save").bodyText().contains("&d=2022-01-15&"));
	}

	@Test
	public void dateFieldEditedByKeysShowsTheDayTyped() throws Exception {
		// an app that shows dates day first
		Host.installApp("demo", "global.xml", PageJobsTest.GLOBAL.replace("<msc ", "<msc dateformat=\"dd-mm-yyyy\" "),
				"home.xml", PageJobsTest.page("", "<title>Home</title>", "<date_time id=\"d\" name=\"d\" type=\"date\" value=\"2021-03-04\"/>"));
		host = Host.launch("demo", null);
		BasePage home = Host.awaitFirstScreen();
		Host.closeLicenceWarning();
		DateTimePicker field = ((DateTimeField) UiManager.findNodeByName((Object) home, "d")).dateItem;
		// a tap focuses the field and opens its picker, which the user cancels
		Host.stepUntil(() -> Host.tap(field), () -> DialogManager.currentDialog == field.picker && field.picker.getLayoutSource() != null, "the picker");
		Host.settle();
		Host.tap(field.picker.cancelButton);
		Host.waitUntil(() -> DialogManager.currentDialog != field.picker, "the picker to close");

		// the centre key starts editing; left from the year wraps to the day, where 1 and 5 are typed and end the edit
		Host.key(host, KeyEvent.KEYCODE_DPAD_CENTER);
		Host.key(host, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("the cursor on the day", 8, field.cursorPos);
		Host.key(host, KeyEvent.KEYCODE_1);
		Host.key(host, KeyEvent.KEYCODE_5);
		assertEquals("2021-03-15", field.getValue());

		// the field shows the new day, day first
		java.util.List<String> drawn = MarkupBuildTest.drawnTexts(host.get().getWindow().getDecorView());
		assertTrue(drawn.toString(), drawn.contains("15-03-2021"));
	}

	@Test
	public void attachmentFieldOpensTheFilePageFromItsMenu() throws Exception {
		BasePage home = open("action=\"?action=save\" enctype=\"text/plain\"", "<fileset name=\"att\" photo=\"false\" audio=\"false\" video=\"false\"/>"
				+ "<input type=\"submit\" id=\"go\" value=\"Send\"/>");
		BinaryAttachmentForm form = MarkupBuildTest.first(home, BinaryAttachmentForm.class);
		java.nio.file.Files.write(java.nio.file.Paths.get(com.calvolia.display.ScreenConfig.rootPath, "note.txt"), "hello".getBytes());
		// its menu button lists the sources; "File" and OK open the file page
		Host.tap(MarkupBuildTest.first(form, InputElement.class));
		SelectBox list = form.attachmentList;
		Host.waitUntil(() -> DialogManager.currentDialog == list.popup && list.popup.getLayoutSource() != null, "the source list");
		MenuEntry file = (MenuEntry) list.listView.body.firstChild;
		assertEquals("File", file.getCaption());
		Host.tap(file);
		Host.waitUntil(() -> list.pendingItem == file, "the file entry marked");
		Host.tap(list.popup.okButton);

		FileBrowser files = (FileBrowser) Host.awaitFrame(home);
		assertTrue(Host.texts(files).toString(), Host.texts(files).contains("note.txt"));
		// the picked file, confirmed by the title bar's OK, comes back to the field
		pickFiles(files, "note.txt");
		Host.waitUntil(() -> FrameManager.getCurrentFrame() == home, "the file page to close");

		Host.tap(PageJobsTest.control(home, "go"));
		// the multipart submit carries the file's name and bytes
		String sent = server.await("filename=\"note.txt\"").bodyText();
		assertTrue(sent, sent.contains("name=action\r\n\r\nsave\r\n")
				&& sent.contains("filename=\"note.txt\"\r\nContent-Type: application/octet-stream\r\n\r\nhello\r\n"));
	}

	@Test
	public void formPageDrawsItsTitleBarChoiceAndButton() throws Exception {
		Host.installApp("notes", "global.xml", PageJobsTest.GLOBAL.replace("demo", "notes"), "home.xml", "<msc type=\"form\"><head><title>Notes index</title></head><body>"
				+ "<span>Welcome to field notes</span><br/><input type=\"text\" name=\"who\" value=\"Mira\"/><input type=\"checkbox\" name=\"ok\" checked=\"true\"/>"
				+ "<select name=\"s\"><option value=\"a\">Alder</option><option value=\"b\" selected=\"true\">Birch</option></select>"
				+ "<input type=\"submit\" value=\"Send notes\"/><a href=\"second.xml\">Open second</a></body></msc>");
		host = Host.launch("notes", null);
		BasePage home = Host.awaitFirstScreen();
		Host.closeLicenceWarning();
		// the canvas records each view's drawing in the view's coordinates: the bar's image and the button's frame under these names
		Bitmap bar = ((BitmapDrawable) Assets.getTopBar().getImage()).getBitmap();
		shadowOf(bar).setDescription("bar");
		for (Object piece : Assets.getButtonImages()) {
			shadowOf(((BitmapDrawable) piece).getBitmap()).setDescription("button");
		}
		View root = host.get().getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		root.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		Map<String, ShadowCanvas.TextHistoryEvent> texts = new HashMap<String, ShadowCanvas.TextHistoryEvent>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.put(drawn.getDrawnTextEvent(i).text, drawn.getDrawnTextEvent(i));
		}

		// the bar's image spans the bar to the screen's right edge, and the title on it is of another lightness
		ToolBar toolBar = home.getToolBar();
		String shown = drawn.getDescription();
		assertTrue(shown, shown.contains("bar at (" + toolBar.getScreenX() + "," + toolBar.getScreenY() + ") with height="
				+ Assets.getTopBar().getHeight() + " and width=" + (root.getWidth() - toolBar.getScreenX())));
		ShadowCanvas.TextHistoryEvent title = texts.get("Notes index");
		assertTrue("title on the bar", title.y < toolBar.getScreenY() + Assets.getTopBar().getHeight()
				&& Math.abs(Color.luminance(title.paint.getColor()) - Color.luminance(bar.getPixel(0, bar.getHeight() / 2))) > 0.4f);
		// the select's box shows the chosen option's caption, of another lightness than the box
		SelectBox select = MarkupBuildTest.first(home, SelectBox.class);
		Bitmap box = ((BitmapDrawable) Assets.getNormalFrames()[1]).getBitmap();
		ShadowCanvas.TextHistoryEvent caption = texts.get("Birch");
		assertTrue("caption in the box", caption.x > select.getScreenX() && caption.x < select.getScreenX() + select.getWidth()
				&& caption.y > select.getScreenY() && caption.y <= select.getScreenY() + select.getHeight()
				&& Math.abs(Color.luminance(caption.paint.getColor()) - Color.luminance(box.getPixel(0, box.getHeight() / 2))) > 0.4f);
		// the button's frame is drawn over its bounds, which lie on screen below the select's row
		InputElement button = MarkupBuildTest.first(home, InputElement.class);
		int x = button.getScreenX(), y = button.getScreenY(), w = button.getWidth(), h = button.getHeight();
		int right = GraphicsHelper.getDrawableWidth(Assets.getButtonImages()[2]);
		assertTrue(shown, x >= 0 && x + w <= root.getWidth() && y >= select.getScreenY() + select.getHeight()
				&& shown.contains("button at (" + x + "," + y + ") with height=" + h + " ")
				&& shown.contains("button at (" + (x + w - right) + "," + y + ") with height=" + h + " and width=" + right));
	}
}
