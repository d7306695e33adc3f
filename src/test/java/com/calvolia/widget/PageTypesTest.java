package com.calvolia.widget;

import static com.calvolia.widget.MarkupBuildTest.all;
import static com.calvolia.widget.MarkupBuildTest.first;
import static com.calvolia.widget.MarkupBuildTest.open;
import static com.calvolia.widget.MarkupBuildTest.openDoc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvolia.download.DownloadManager;
import com.calvolia.mscapp.AppServer;
import com.calvolia.mscapp.Host;
import com.calvolia.script.ScriptBridge;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page types FrameManager.createFrame builds by the root "type", and the pages the widgets and scripts open. */
@RunWith(RobolectricTestRunner.class)
public class PageTypesTest {

	private AppServer server;

	@Before
	public void storage() {
		Host.prepareStorage();
		// a new process: no licence word left open by another test's start (it would take the keys), no picture viewer
		DialogManager.dialogStack.clear();
		DialogManager.currentDialog = null;
		DialogManager.previousDialog = null;
		com.calvolia.adapter.PlatformUtil.picViewLaunched = false;
	}

	@After
	public void close() {
		Host.stop(MarkupBuildTest.host);
		MarkupBuildTest.host = null;
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the program until the current frame is of type and its transition has ended (or 10 s pass). */
	private static <T> T await(Class<T> type) {
		long end = System.currentTimeMillis() + 10000;
		while ((!type.isInstance(FrameManager.getCurrentFrame()) || DazzleManager.enabled || LockEventManager.isLockEvent())
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Host.draw();
		}
		assertTrue("frame " + FrameManager.getCurrentFrame(), type.isInstance(FrameManager.getCurrentFrame()));
		return type.cast(FrameManager.getCurrentFrame());
	}

	private static void run(BasePage page, String script) {
		ScriptBridge.executeScript(script, page.handle);
	}

	/** Opens a table document and waits (up to 2 s) until its rows are read. */
	private static MenuPage openTable(String doc, int rows) throws Exception {
		MenuPage page = (MenuPage) openDoc("table", "", doc);
		for (int i = 0; i < 100 && page.scrollBar.rowCount < rows; i++) {
			Thread.sleep(20);
		}
		return page;
	}

	@Test
	public void tablePageShowsItsCellsAndMenu() throws Exception {
		MenuPage page = openTable("<msc type=\"table\" caption=\"Prices\"><menu><item href=\"more.xml\">More</item></menu>"
				+ "<table freezeRows=\"1\">Name|Price\nTea|3\nCake|5</table></msc>", 3);
		TableView table = page.scrollBar;
		// the table's text lines are its rows, cut into cells at "|"
		assertEquals(3, table.rowCount);
		assertEquals(2, table.columnCount);
		assertEquals(1, table.freezeRows);
		assertEquals("More", page.commands.children[0].getCaption());
		assertEquals("Prices", page.titleBar.getTitle());
	}

	@Test
	public void tableTextWithABlankLineKeepsItsRows() throws Exception {
		TableView table = openTable("<msc type=\"table\" caption=\"Prices\"><table>Name|Price\n\nTea|3\n</table></msc>", 2).scrollBar;
		// a blank line makes no row, and the rows after it are still read
		assertEquals(2, table.rowCount);
		assertEquals(2, table.columnCount);
	}

	@Test
	public void mapPagePutsItsMapAndLayersOnTheMapView() throws Exception {
		MapPage page = (MapPage) open("map", "type=\"mapview\"", "",
				"<map longitude=\"116.4\" latitude=\"39.9\" scale=\"14\"><position longitude=\"116.41\" latitude=\"39.91\" title=\"Shop\"/></map>"
						+ "<span>Over the map</span>");
		assertEquals("116.4", page.mapParams.get("longitude"));
		assertEquals("14", page.mapParams.get("scale"));
		assertNotNull(first(page.layer, MapPoint.class));
		assertTrue(Host.texts(page).contains("Over the map"));
	}

	@Test
	public void webviewPageShowsItsCheckedFrame() throws Exception {
		server = new AppServer().reply("/b", "text/html", "<html><body>B</body></html>");
		HighlightContainer page = (HighlightContainer) open("web", "type=\"webview\"", "",
				"<webview name=\"a\" url=\"" + server.url() + "/a\" group=\"g\"/>"
						+ "<webview name=\"b\" url=\"" + server.url() + "/b\" group=\"g\" checked=\"true\"/>");
		WebFrame shown = page.getActiveItem();
		assertEquals("b", shown.getName());
		assertEquals(server.url() + "/b", shown.layoutPages());
	}

	@Test
	public void appLoadingPageShowsUntilTheHomePage() throws Exception {
		Host.installApp("splash", "global.xml", "<msc appid=\"splash\" appname=\"Splash\" appver=\"1.0\"><home href=\"home.xml\"/><loading href=\"loading.xml\"/></msc>",
				"loading.xml", "<msc description=\"Getting ready\" vendor=\"Splash Inc\" showPrograss=\"true\"/>",
				"home.xml", "<msc type=\"form\"><body><span>Home</span></body></msc>");
		MarkupBuildTest.host = Host.launch("splash", null);
		WelcomePage welcome = (WelcomePage) FrameManager.getCurrentFrame();
		assertEquals("Getting ready", welcome.description);
		assertTrue(Host.texts(Host.awaitFirstScreen()).contains("Home"));
	}

	@Test
	public void appLoadingPageWithoutItsMscElementShowsUntilTheHomePage() throws Exception {
		Host.installApp("splash", "global.xml", "<msc appid=\"splash\" appname=\"Splash\" appver=\"1.0\"><home href=\"home.xml\"/><loading href=\"loading.xml\"/></msc>",
				"loading.xml", "<loading/>", "home.xml", "<msc type=\"form\"><body><span>Home</span></body></msc>");
		MarkupBuildTest.host = Host.launch("splash", null);
		assertTrue(Host.texts(Host.awaitFirstScreen()).contains("Home"));
	}

	@Test
	public void signatureDrawnOnTheSignPageComesBackToTheBox() throws Exception {
		BasePage page = open("sign", "type=\"form\"", "", "<picbox name=\"sig\" height=\"100\"/>");
		Host.closeLicenceWarning();
		BitmapMaskView box = first(page, BitmapMaskView.class);
		assertFalse(box.hasSelection);
		Host.tapAt(box, 5, box.getHeight() - 5);
		SignPage sign = await(SignPage.class);

		// a finger draws a stroke across the sign box
		com.calvolia.adapter.ui.androidLayout.BaseView.lastClickTime = 0;
		com.calvolia.adapter.ui.UiSteps.drag((android.view.View) sign.picker.getLayoutSource(), 20, 40, 120, 70);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sign.picker.dragging);

		// its confirm command (in the menu key's menu) asks before the picture goes back; the answer hands it to the box
		Host.key(MarkupBuildTest.host, android.view.KeyEvent.KEYCODE_MENU);
		assertSame(sign.screen, PopupManager.currentPopup);
		Host.tap(sign.confirmButton);
		Host.waitUntil(() -> Host.dialogTexts().contains(com.calvolia.display.Strings.UPLOADING_PICTURE_TEXT)
				&& DialogManager.currentDialog.getLayoutSource() != null, "the question");
		Host.settle();
		Host.tap(UiManager.getInstance().pageQueue.getConfirmButton());
		assertSame(page, Host.awaitFrame(sign));
		assertTrue("the box shows the signature", box.hasSelection);
	}

	@Test
	public void messageCentreAndDownloadPageOpenFromScript() throws Exception {
		BasePage page = open("centre", "type=\"form\"", "", "<span>Start</span>");
		run(page, "application.showMessageCenter()");
		InfoCenterScreen centre = await(InfoCenterScreen.class);
		run(page, "application.downloader.showDownloadManager()");
		assertNotNull(await(DownloadManager.class));
		assertNotNull(centre);
	}

	@Test
	public void fileManagerOpensTheFileBrowser() throws Exception {
		BasePage page = open("files", "type=\"form\"", "", "<span>Start</span>");
		run(page, "new FileManager().open(true)");
		FileBrowser browser = await(FileBrowser.class);
		assertTrue(all(browser.fileList, BaseComponent.class).size() > 0);
	}

	@Test
	public void treeNodeLoadsItsChildrenFromTheServer() throws Exception {
		server = new AppServer().reply("/http.do", "text/xml", "<tree><node title=\"Child A\"/><node title=\"Child B\"/></tree>");
		BasePage page = openDoc("tree", "<defaulturl url=\"" + server.url() + "/http.do\"/>",
				"<msc type=\"form\"><body><tree><node title=\"Remote\" url=\"?action=children\"/></tree>"
						+ "<combotree name=\"ct\" multiple=\"true\"><node title=\"North\"/></combotree></body></msc>");
		TreeView tree = first(page, ListItemPanel.class).getContent();
		MenuNode remote = (MenuNode) tree.updateTailRange().getTreeChildren().get(0);
		remote.toggleExpanded();
		for (int i = 0; i < 200 && (remote.getChildCount() < 2 || !"Child B".equals(remote.getChild(1).getTitle())); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue(server.requests().get(0).bodyText().endsWith("action=children"));
		assertEquals("Child A", remote.getChild(0).getTitle());
		assertEquals("Child B", remote.getChild(1).getTitle());

		// a combotree of several choices opens its tree as a page of its own when tapped
		TreeComboBox combo = first(page, TreeComboBox.class);
		Host.closeLicenceWarning();
		Host.tap(combo);
		assertNotNull(await(TreeDocPage.class));
	}

	@Test
	public void nodeGivenToATickedNodeComesOutTicked() throws Exception {
		BasePage page = open("ticks", "type=\"form\"", "", "<combotree id=\"a\" multiple=\"true\"><node title=\"Root\"/></combotree>"
				+ "<combotree id=\"b\" multiple=\"true\"><node title=\"Leaf\"/></combotree>");
		// the page ticks the first tree's node, then gives it the second tree's node as its child
		run(page, "var r = document.getElementById('a').treeitems[0]; r.selected = true; r.treeitems = document.getElementById('b').treeitems;");
		MenuNode root = first(page, TreeComboBox.class).tree.updateTailRange().getChild(0);
		assertEquals("Leaf", root.getChild(0).getTitle());
		assertTrue("a ticked node's new child is ticked", root.getChild(0).isSelected());
	}

	@Test
	public void imagePageOpensThePictureViewerWithItsMenuGrid() throws Exception {
		BasePage home = open("pics", "type=\"form\"", "", "<span>Home</span>",
				"pics.xml", "<msc type=\"imageview\"><body><img src=\"a.png\"/><div><img src=\"b.png\" orientation=\"landscape\"/></div></body></msc>");
		MarkupBuildTest.host.newIntent(Host.intent("pics", "pics.xml"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		android.content.Intent started = shadowOf(MarkupBuildTest.host.get()).getNextStartedActivity();
		assertEquals(com.calvolia.adapter.ui.PicViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(java.util.Arrays.asList("a.png", "b.png"), java.util.Arrays.asList(com.calvolia.adapter.ui.PicViewActivity.picPaths));
		assertEquals("rotate270", com.calvolia.adapter.ui.PicViewActivity.orientationModes[1]);
		assertTrue(FrameManager.getCurrentFrame() == home);

		// the viewer's menu is an ItemGrid: four commands in two rows of two
		org.robolectric.Robolectric.buildActivity(com.calvolia.adapter.ui.PicViewActivity.class, started).setup();
		java.util.List items = com.calvolia.adapter.ui.PicViewActivity.menuItems;
		assertEquals(4, items.size());
		MenuEntry second = (MenuEntry) items.get(1);
		MenuEntry third = (MenuEntry) items.get(2);
		assertEquals(second.getWidth(), second.getX());
		assertEquals(0, third.getX());
		assertEquals(second.getHeight(), third.getY());
	}

	@Test
	public void rootTypeIsMatchedByItsStartAndDefaultsToAForm() throws Exception {
		BasePage home = open("types", "type=\"tablewide\"", "", "",
				"plain.xml", "<msc><body><span>No type</span></body></msc>",
				"odd.xml", "<msc type=\"unknown\"><body><span>Odd type</span></body></msc>");
		assertTrue(home instanceof MenuPage);
		MarkupBuildTest.host.newIntent(Host.intent("types", "plain.xml"));
		BasePage plain = Host.awaitFrame(home);
		assertEquals(Page.class, plain.getClass());
		MarkupBuildTest.host.newIntent(Host.intent("types", "odd.xml"));
		BasePage odd = Host.awaitFrame(plain);
		assertEquals(Page.class, odd.getClass());
		assertTrue(Host.texts(odd).contains("Odd type"));
	}
}
