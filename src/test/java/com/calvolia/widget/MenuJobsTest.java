package com.calvolia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The page's commands (markup foot): the menu key's menu, the title bar's soft keys, the shared close command. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	static final String HOME = "<msc type=\"form\"><head><title>Home</title></head><body><span>Hi</span></body><foot>"
			+ "<item caption=\"Menu\"><item caption=\"Go two\" href=\"p2.xml\" target=\"_blank\"/><item caption=\"Other\" href=\"p3.xml\"/></item>"
			+ "<item caption=\"Three\" href=\"p3.xml\" target=\"_blank\"/></foot></msc>";

	private ActivityController<AndroidAccess> host;
	private BasePage home;

	@Before
	public void launch() throws Exception {
		Host.prepareStorage();
		Host.installApp("demo", "global.xml", PageJobsTest.GLOBAL, "home.xml", HOME,
				"p2.xml", PageJobsTest.page("", "<title>Two</title>", "<span>Second</span>"),
				"p3.xml", PageJobsTest.page("", "<title>Three</title>", "<span>Third</span>"));
		host = Host.launch("demo", null);
		home = Host.awaitFirstScreen();
		Host.closeLicenceWarning();
	}

	@After
	public void close() {
		Host.stop(host);
	}

	private void key(int code) {
		Host.key(host, code);
	}

	private static List<String> menuEntries() {
		List<String> captions = new ArrayList<String>();
		for (AbstractComponent item = PopupManager.currentPopup.body.firstChild; item != null; item = item.previous) {
			captions.add(((MenuEntry) item).getCaption());
		}
		return captions;
	}

	@Test
	public void menuKeyOpensTheMenuCommandsAndAChoiceOpensItsPage() throws Exception {
		key(KeyEvent.KEYCODE_MENU);
		assertSame(home.screen, PopupManager.currentPopup);
		assertEquals("[Go two, Other, Three]", menuEntries().toString());

		// the back key closes the menu and leaves the page
		key(KeyEvent.KEYCODE_BACK);
		assertNull(PopupManager.currentPopup);
		assertSame(home, FrameManager.getCurrentFrame());

		key(KeyEvent.KEYCODE_MENU);
		assertEquals("[Go two, Other, Three]", menuEntries().toString());
		Host.tap(PopupManager.currentPopup.body.firstChild);
		BasePage two = Host.awaitFrame(home);
		assertEquals("p2.xml", two.location);
		assertNull(PopupManager.currentPopup);
	}

	@Test
	public void titleBarButtonsRunTheSoftKeyCommands() throws Exception {
		ToolBar title = home.titleBar;
		// the left button holds the last command of the foot
		Host.tapAt(title, 4, title.getHeight() / 2);
		BasePage three = Host.awaitFrame(home);
		assertEquals("p3.xml", three.location);

		// a page without a foot gets the shared commands: its left button closes it
		assertSame(FrameManager.getInstance().closeCommand, three.commands.getRightItem());
		Host.settle();
		Host.tapAt(three.titleBar, 4, three.titleBar.getHeight() / 2);
		assertSame(home, Host.awaitFrame(three));
	}
}
