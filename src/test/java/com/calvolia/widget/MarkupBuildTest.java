package com.calvolia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calvolia.display.Strings;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.Host;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** An app's markup built into widgets by the tag factories (HtmlBuilder through MarkupPage, Paragraph, FlowContainer). */
@RunWith(RobolectricTestRunner.class)
public class MarkupBuildTest {

	public static ActivityController<AndroidAccess> host;

	@Before
	public void storage() {
		Host.prepareStorage();
	}

	@After
	public void close() {
		Host.stop(host);
		host = null;
	}

	/** Installs app appId with its home page (root attributes, head, body) and extra files, starts it and returns its home page. */
	public static BasePage open(String appId, String root, String head, String body, String... files) throws Exception {
		return openDoc(appId, "", "<msc " + root + "><head><title>Home</title>" + head + "</head><body>" + body + "</body></msc>", files);
	}

	/** Installs app appId (more global.xml elements, the home page document, extra files) and opens its home page. */
	public static BasePage openDoc(String appId, String global, String home, String... files) throws Exception {
		String[] all = new String[files.length + 4];
		all[0] = "global.xml";
		all[1] = "<msc appid=\"" + appId + "\" appname=\"App " + appId + "\" appver=\"1.0\"><home href=\"home.xml\"/>" + global + "</msc>";
		all[2] = "home.xml";
		all[3] = home;
		System.arraycopy(files, 0, all, 4, files.length);
		Host.installApp(appId, all);
		host = Host.launch(appId, null);
		return Host.awaitFirstScreen();
	}

	/** The widgets of type in the page's tree (children and not yet laid out entries), in tree order. */
	public static <T> List<T> all(Object root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		collect(root, type, out, new IdentityHashMap<Object, Boolean>());
		return out;
	}

	/** The texts a window draws, in the order drawn. */
	public static List<String> drawnTexts(View window) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		window.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	public static <T> T first(Object root, Class<T> type) {
		List<T> found = all(root, type);
		assertFalse("no " + type.getSimpleName(), found.isEmpty());
		return found.get(0);
	}

	private static <T> void collect(Object view, Class<T> type, List<T> out, Map<Object, Boolean> seen) {
		if (view == null || seen.put(view, Boolean.TRUE) != null) {
			return;
		}
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		if (view instanceof Page) {
			collect(((Page) view).getBody(), type, out, seen);
		}
		if (view instanceof WidgetContainer) {
			WidgetContainer container = (WidgetContainer) view;
			Map<Object, Boolean> siblings = new IdentityHashMap<Object, Boolean>();
			for (AbstractComponent child = container.firstChild; child != null; child = child.previous) {
				if (siblings.put(child, Boolean.TRUE) != null) {
					throw new AssertionError("child list of " + container.getClass().getSimpleName() + " loops at " + child.getClass().getSimpleName());
				}
				collect(child, type, out, seen);
			}
			if (container.entries != null) {
				for (Object entry : new ArrayList<Object>(container.entries)) {
					collect(entry, type, out, seen);
				}
			}
		}
		if (view instanceof ListItemCell) {
			collect(((ListItemCell) view).contentView, type, out, seen);
		}
		if (view instanceof DateTimeField) {
			collect(((DateTimeField) view).getDateItem(), type, out, seen);
			collect(((DateTimeField) view).getTimeItem(), type, out, seen);
		}
	}

	@Test
	public void blockTagsBuildTheirContainers() throws Exception {
		BasePage page = open("blocks", "type=\"form\"", "",
				"<span id=\"s\">Hello span</span><div><marquee>News</marquee></div><iframe id=\"f\"/>"
						+ "<webview url=\"http://127.0.0.1:9/w\" checked=\"true\"/><dial duration=\"500\" startangle=\"30\"/>"
						+ "<pdr><item id=\"p1\" text=\"One\"/><item id=\"p2\" text=\"Two\"/></pdr>"
						+ "<tab><item text=\"T1\" href=\"t1.xml\"/><item text=\"T2\" href=\"t2.xml\" selected=\"true\"/></tab>"
						+ "<wheel><option value=\"a\">Apple</option><option value=\"b\">Pear</option></wheel>"
						+ "<list><listcell href=\"one.xml\" lefticon=\"i.png\"><span>First row</span></listcell><listcell href=\"two.xml\">Second row</listcell></list>"
						+ "<tree><node title=\"Root\"><node title=\"Leaf\"/></node></tree><phonebook/>");

		Paragraph span = (Paragraph) UiManager.findNodeByName((Object) page, "s");
		assertEquals("Hello span", span.getPlainText(false).trim());
		SlidingLabel marquee = first(page, SlidingLabel.class);
		assertEquals("News", marquee.getPlainText(false).trim());
		assertTrue(UiManager.findNodeByName((Object) page, "f") instanceof ComponentBox);
		WebFrame web = first(page, WebFrame.class);
		assertEquals("http://127.0.0.1:9/w", web.layoutPages());
		assertTrue(web.isChecked());
		BackgroundLayout dial = first(page, BackgroundLayout.class);
		assertEquals(500, dial.duration);

		// pdr: a carousel of one panel for each item, the first selected
		CarouselView carousel = first(page, CarouselView.class);
		assertEquals(2, carousel.items.size());
		assertSame(carousel.items.get(0), carousel.selectedItem);
		assertTrue(carousel.getWidth() > 0);

		TabContainer tabs = first(page, TabContainer.class);
		assertEquals(2, tabs.getTabs().size());
		assertEquals("T2", ((TabItem) tabs.getTabs().get(1)).getNormalText());
		assertEquals("t2.xml", ((TabItem) tabs.getTabs().get(1)).getHref());
		assertEquals(1, tabs.getSelectedIndex());

		CalendarDayCell wheel = first(page, CalendarDayCell.class);
		List<MenuEntry> rows = all(wheel, MenuEntry.class);
		assertEquals("Pear", rows.get(1).getCaption());

		// list: one cell for each listcell, its markup beside its icon, its href the cell's link
		ChoiceGroup list = first(page, ChoiceGroup.class);
		List<ListItemCell> cells = all(list, ListItemCell.class);
		assertEquals(2, cells.size());
		assertEquals("one.xml", cells.get(0).getHref());
		assertEquals("Second row", cells.get(1).contentView.getPlainText(false).trim());
		assertTrue(cells.get(1).getY() >= cells.get(0).getY() + cells.get(0).getHeight());
		assertEquals(list.getWidth(), cells.get(0).getWidth());

		TreeView tree = first(page, ListItemPanel.class).getContent();
		MenuNode root = (MenuNode) tree.updateTailRange().getTreeChildren().get(0);
		assertEquals("Root", root.getTitle());
		assertEquals("Leaf", ((MenuNode) root.getTreeChildren().get(0)).getTitle());
		assertNotNull(first(page, PhoneBookComponent.class));
	}

	@Test
	public void inlineAndFormTagsBuildTheirControls() throws Exception {
		BasePage page = open("controls", "type=\"form\"", "",
				"<select id=\"sel\"><option value=\"1\">One</option><option value=\"2\" selected=\"true\">Two</option></select>"
						+ "<textarea id=\"ta\">Some words</textarea><img src=\"pic.png\" href=\"big.xml\"/>"
						+ "<input type=\"text\" id=\"t\" value=\"typed\"/><input type=\"password\" id=\"pw\"/>"
						+ "<input type=\"radio\" name=\"r\" value=\"r1\">Red</input><input type=\"radio\" name=\"r\" value=\"r2\">Blue</input>"
						+ "<input type=\"checkbox\" name=\"c\" value=\"c1\" checked=\"true\">Tick</input>"
						+ "<input type=\"submit\" value=\"Send\"/><input type=\"hidden\" name=\"h\" value=\"secret\"/>"
						+ "<a href=\"next.xml\">Next page</a><br/><hr/><font color=\"#00ff00\">green words</font>"
						+ "<fileset name=\"files\"/><combotree name=\"ct\" value=\"Pick\"><node title=\"North\"/></combotree>"
						+ "<date_time name=\"d\" type=\"datetime\" value=\"2021-03-04 05:06\"/><login/>"
						+ "<grid value=\"0\"><button value=\"Grid A\" href=\"a.xml\"/><button value=\"Grid B\"/></grid>"
						+ "<seekbar name=\"sk\" min=\"0\" max=\"50\" value=\"40%\"/><seekbar name=\"over\" max=\"50\" value=\"80%\"/>");

		assertEquals("2", ((SelectBox) UiManager.findNodeByName((Object) page, "sel")).getValue());
		assertEquals("Some words", ((TextArea) UiManager.findNodeByName((Object) page, "ta")).getText());
		assertEquals("big.xml", first(page, ActionItem.class).getHref());
		assertEquals("typed", ((EditField) UiManager.findNodeByName((Object) page, "t")).getText());
		assertEquals(0x10000, ((EditField) UiManager.findNodeByName((Object) page, "pw")).inputFlags);
		// radios of one name form one group, laid out as their labels
		List<ToggleInput> toggles = all(page, ToggleInput.class);
		assertEquals(3, toggles.size());
		assertSame(toggles.get(0).group, toggles.get(1).group);
		assertTrue(toggles.get(2).checked);
		assertTrue(Host.texts(page).containsAll(java.util.Arrays.asList("Red", "Blue", "Tick", "Next page", "green words")));
		assertEquals("submit", first(page, InputElement.class).typeName);
		assertEquals("secret", first(page, HiddenInput.class).getValue());
		LinkComponent link = null;
		for (LinkComponent run : all(page, LinkComponent.class)) {
			if ("Next page".equals(run.label)) {
				link = run;
			}
		}
		assertEquals("next.xml", link.getHref());
		assertNotNull(first(page, LineBreak.class));
		assertNotNull(first(page, SizedBox.class));
		assertEquals(0xff00ff00, first(page, TextContainer.class).intSetting | 0xff000000);

		assertNotNull(first(page, BinaryAttachmentForm.class));
		assertEquals("North", ((MenuNode) first(page, TreeComboBox.class).tree.updateTailRange().getTreeChildren().get(0)).getTitle());
		DateTimeField date = first(page, DateTimeField.class);
		assertEquals("2021-03-04 05:06", date.getValue());
		assertNotNull(first(page, LoginForm.class));
		LayoutPanel grid = first(page, LayoutPanel.class);
		assertEquals(2, all(grid, InputElement.class).size());
		// a seek bar's value is a percent, clamped to its bounds
		List<SeekBar> bars = all(page, SeekBar.class);
		assertEquals("40%", bars.get(0).getValue());
		assertEquals(40, bars.get(0).value);
		assertEquals("50%", bars.get(1).getValue());
	}

	@Test
	public void pageAndAppStylesheetsStyleTheirWidgets() throws Exception {
		BasePage page = open("styled", "type=\"form\"", "<link href=\"page.css\"/><style>#gone{display:none} span{margin-top:3}</style>",
				"<span id=\"a\" class=\"wide\">Wide</span><span id=\"b\" class=\"wide\" style=\"margin-left:2\">Own</span>"
						+ "<span id=\"gone\">Hidden</span><span id=\"c\" class=\"later\">Later</span>",
				"page.css", ".wide{margin-left:7}", "app.css", ".later{margin-left:9}");
		Paragraph a = (Paragraph) UiManager.findNodeByName((Object) page, "a");
		Paragraph b = (Paragraph) UiManager.findNodeByName((Object) page, "b");
		// a linked sheet's class rule, the page's own tag rule, and an element's style over both
		assertEquals(7, a.marginLeft);
		assertEquals(3, a.marginTop);
		assertEquals(2, b.marginLeft);
		// display:none takes the group out of the laid-out page
		Paragraph gone = (Paragraph) UiManager.findNodeByName((Object) page, "gone");
		assertFalse(gone.getEnabled());
		assertFalse(all(((Page) page).getBody().firstChild, Paragraph.class).contains(gone));
		Paragraph c = (Paragraph) UiManager.findNodeByName((Object) page, "c");
		assertEquals(0, c.marginLeft);

		// the app's own stylesheet, linked by script, restyles the page shown
		com.calvolia.script.ScriptBridge.executeScript("application.styleSheet.linkStyle('app.css'); application.updateAllStyle();", page.handle);
		for (int i = 0; i < 20 && c.marginLeft != 9; i++) {
			Host.draw();
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		assertEquals(9, c.marginLeft);
	}

	@Test
	public void pageCounterWithMoreThanFourFieldsStillPagesTheGroup() throws Exception {
		BasePage page = open("pager", "type=\"form\"", "",
				"<span id=\"p\" style=\"pageCounter:hidden a b c d;pageWidth:80%\">Paged</span>");
		Paragraph p = (Paragraph) UiManager.findNodeByName((Object) page, "p");
		// only the first field counts; the rest of the style still applies
		assertFalse(p.snapToPage);
		assertTrue(p.paginated);
	}

	@Test
	public void listboxWithAModeListsItsRows() throws Exception {
		BasePage page = open("listbox", "type=\"form\"", "",
				"<listbox mode=\"checkbox\"><listitem href=\"a.xml\" checked=\"true\"><caption>Apples</caption>"
						+ "<sndcaption><font color=\"#ff0000\">Red</font> fruit</sndcaption></listitem>"
						+ "<listitem href=\"b.xml\"><caption>Pears</caption></listitem></listbox>"
						+ "<listbox label=\"Pick\" value=\"Lemons\"><listitem caption=\"Lemons\"/><listitem caption=\"Limes\"/></listbox>");
		// a row list (the app list's and message centre's kind): one check row for each listitem
		CheckBoxGroup rows = first(page, CheckBoxGroup.class);
		assertTrue(rows.checkboxMode);
		List<ListItem> items = all(rows, ListItem.class);
		assertEquals(2, items.size());
		assertEquals("Apples", items.get(0).getText());
		assertEquals("Red fruit", items.get(0).getSecondaryText());
		assertEquals("b.xml", items.get(1).getHref());
		assertTrue(items.get(1).getY() >= items.get(0).getY() + items.get(0).getHeight());
		assertEquals("Apples", rows.getValue());
		// a listbox without a mode stays a text field with a drop-down, drawn with its value in it
		assertNotNull(first(page, TextInput.class));
		List<String> texts = drawnTexts(host.get().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Lemons"));
	}

	@Test
	public void textareaWrapsALongLineKeepingEveryWord() throws Exception {
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			words.append("word").append(i).append(' ');
		}
		String text = words + "\nnext";
		BasePage home = open("wrap", "type=\"form\"", "", "<a href=\"text.xml\">Text</a>",
				"text.xml", "<msc type=\"form\"><head><title>Text</title></head><body><textarea>" + text + "</textarea></body></msc>");
		// with word break on, the next page's textarea wraps its first line at the spaces, before its line feed
		com.calvolia.script.ScriptBridge.executeScript("application.wordbreak = 'break';", home.handle);
		Host.closeLicenceWarning();
		Host.tap(PageJobsTest.piece(home, "Text"));
		BasePage page = Host.awaitFrame(home);
		assertNotNull(first(page, TextArea.class));
		List<String> texts = drawnTexts(host.get().getWindow().getDecorView());
		List<String> shown = new ArrayList<String>();
		for (String drawn : texts) {
			shown.addAll(java.util.Arrays.asList(drawn.trim().split(" +")));
		}
		// the line wraps in two, and each wrapped line keeps all its words
		assertFalse(texts.toString(), texts.contains(words.toString()));
		for (String word : text.split("\\s+")) {
			assertTrue(word + " not drawn in " + texts, shown.contains(word));
		}
	}

	@Test
	public void layoutDocksGroupsFlowsTextAndFollowsScreenChanges() throws Exception {
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < 80; i++) {
			words.append("word ");
		}
		Page page = (Page) open("layout", "type=\"form\"", "", "<span id=\"top\" dock=\"top\">Top bar</span><span id=\"foot\" dock=\"bottom\">Foot</span>"
				+ "<span id=\"half\" style=\"width:50%\">Half</span><span id=\"long\">" + words + "</span>");
		Paragraph top = (Paragraph) UiManager.findNodeByName((Object) page, "top");
		Paragraph half = (Paragraph) UiManager.findNodeByName((Object) page, "half");
		Paragraph text = (Paragraph) UiManager.findNodeByName((Object) page, "long");
		MarkupPage body = page.getBody();
		// the docked group sits under the title bar, the body under it
		assertEquals(page.titleBar.getY() + page.titleBar.getHeight(), top.getY());
		assertEquals(top.getY() + top.getOuterHeight(), body.getY());
		Paragraph foot = (Paragraph) UiManager.findNodeByName((Object) page, "foot");
		assertEquals(body.getY() + body.getHeight(), foot.getY());
		assertEquals(body.contentWidth / 2, half.getWidth());
		int lines = all(text, TextItem.class).size();
		assertTrue(lines > 1);
		for (TextItem piece : all(text, TextItem.class)) {
			assertTrue(piece.getX() + piece.getWidth() <= text.getWidth());
		}

		org.robolectric.RuntimeEnvironment.setQualifiers("+land");
		host.configurationChange(new android.content.res.Configuration(host.get().getResources().getConfiguration()));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

		// the page is laid out again at the new width: wider halves, fewer lines
		assertEquals(com.calvolia.display.ScreenConfig.screenWidth, body.getWidth());
		assertEquals(body.contentWidth / 2, half.getWidth());
		assertTrue(all(text, TextItem.class).size() < lines);
	}
}
