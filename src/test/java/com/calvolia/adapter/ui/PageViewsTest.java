package com.calvolia.adapter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.adapter.DeviceApp;
import com.calvolia.adapter.ui.androidLayout.HorizontalScrollContainer;
import com.calvolia.adapter.ui.androidLayout.PhoneBookLayout;
import com.calvolia.adapter.ui.androidLayout.PhoneBookLetterListView;
import com.calvolia.adapter.ui.androidLayout.RefreshScrollView;
import com.calvolia.adapter.ui.androidLayout.SlidingPageLayout;
import com.calvolia.display.ScreenConfig;
import com.calvolia.mscapp.Host;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.DazzleManager;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.SwipeView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Page transitions (the showStyle a page names: fade, pop, glide) and the phone book list (a
 * phonebook element given a script DataBase query as its data set: rows, letter headers, the A-Z
 * strip and the index that follows the scrolling).
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewsTest {

	private DeviceApp app;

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

	private static String page(String showStyle, String text) {
		return "<msc type=\"form\"" + (showStyle == null ? "" : " showStyle=\"" + showStyle + "\"") + "><head><title>T</title></head>"
				+ "<body><span>" + text + "</span></body></msc>";
	}

	/** Opens the page from the current one; returns once the switch has started (the transition runs on the looper). */
	private static BasePage open(String name) {
		BasePage from = FrameManager.getCurrentFrame();
		from.queryValue("location.href = '" + name + "'");
		return from;
	}

	private static void settled(String name) {
		UiSteps.until(name + " shown", () -> name.equals(FrameManager.getCurrentFrame().location) && !DazzleManager.isDazzling()
				&& !LockEventManager.isLockEvent());
	}

	/** The animation running on the page nested in the other page's view, if any. */
	private static Animation nestedAnimation() {
		SlidingPageLayout pages = SlidingPageLayout.getInstance();
		for (int i = 0; i < pages.getChildCount(); i++) {
			View child = pages.getChildAt(i);
			if (child instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
					if (((ViewGroup) child).getChildAt(j).getAnimation() != null) {
						return ((ViewGroup) child).getChildAt(j).getAnimation();
					}
				}
			}
		}
		return null;
	}

	@Test
	public void pagesComeInWithTheTransitionTheyName() throws Exception {
		app = new DeviceApp("", "", "fade.xml", page("fade", "faded in"), "pop.xml", page("pop", "popped in"),
				"glide.xml", page(null, "glided in"));
		SlidingPageLayout pages = SlidingPageLayout.getInstance();

		// fade: the new page, laid over the old one, goes from transparent to opaque
		open("fade.xml");
		assertTrue(DazzleManager.isDazzling());
		assertTrue(String.valueOf(nestedAnimation()), nestedAnimation() instanceof AlphaAnimation);
		settled("fade.xml");
		assertSame(FrameManager.getCurrentFrame().getLayoutSource(), pages.getChildAt(1));
		assertEquals(pages.getWidth(), pages.getScrollX());

		// pop: the new page grows from nothing
		open("pop.xml");
		assertTrue(String.valueOf(nestedAnimation()), nestedAnimation() instanceof ScaleAnimation);
		settled("pop.xml");

		// glide (the default): both pages side by side, scrolled over a width in 400 ms
		open("glide.xml");
		DeviceApp.idle();
		Host.draw();
		int part = pages.getScrollX();
		assertTrue(String.valueOf(part), part > 0 && part < pages.getWidth());
		settled("glide.xml");
		assertEquals(pages.getWidth(), pages.getScrollX());
		assertTrue(Host.texts(FrameManager.getCurrentFrame()).contains("glided in"));
	}

	@Test
	public void phoneBookListsTheDataSetWithItsLetterIndex() throws Exception {
		app = new DeviceApp("", "", "book.xml", "<msc type=\"form\"><head><title>B</title></head><body onload=\""
				+ "var db = new DataBase(''); db.open('jsdata:book.db');"
				+ " document.getElementById('book').dataset = db.query('select * from people order by nameAtoZ');\">"
				+ "<phonebook id=\"book\" style=\"theme:contact01\"/></body></msc>");
		// the app's script data: 14 columns, the 13th the name the A-Z index sorts by
		File file = new File(ScreenConfig.appsDataPath + "dev/jsdata/book.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table people (c0, c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, nameAtoZ, c13)");
		for (String name : new String[] { "Ann", "Bea", "Bob", "Carl", "Cid", "Zed", "Zia", "Zoe", "Zul", "Zak", "Zev", "Zim", "Zus" }) {
			db.execSQL("insert into people values (?, '', ?, '', '', '', '', '', '', '', '', '', ?, '')",
					new Object[] { name, name, name });
		}
		db.close();

		open("book.xml");
		UiSteps.until("phone book list", () -> findBook(SlidingPageLayout.getInstance()) != null
				&& findBook(SlidingPageLayout.getInstance()).getChildCount() > 0);
		// the window's size check lays the page out again first
		Host.settle();
		PhoneBookLayout book = findBook(SlidingPageLayout.getInstance());
		// the list fills the page body
		assertTrue(String.valueOf(book.getWidth()), book.getWidth() > 300);
		assertTrue(String.valueOf(book.getHeight()), book.getHeight() > 200);
		ListView list = (ListView) book.findViewById(ResourceIds.phonebookList);
		assertEquals(13, list.getAdapter().getCount());

		// the first row of each letter carries the letter's header
		View bea = list.getAdapter().getView(1, null, list);
		View bob = list.getAdapter().getView(2, null, list);
		assertEquals("B", ((TextView) bea.findViewById(ResourceIds.idLetterView)).getText().toString());
		assertEquals(View.VISIBLE, bea.findViewById(ResourceIds.idLetterBar).getVisibility());
		assertEquals(View.GONE, bob.findViewById(ResourceIds.idLetterBar).getVisibility());

		// the A-Z strip: a letter scrolls to its first row and shows the letter for 600 ms; the
		// index beside the list follows the first row shown
		PhoneBookLetterListView letters = (PhoneBookLetterListView) book.findViewById(ResourceIds.phonebookLetterList);
		View shown = book.findViewById(ResourceIds.phonebookIndexLayout);
		TextView index = (TextView) book.findViewById(ResourceIds.phonebookHint);
		UiSteps.tap(letters, 5, letters.getHeight() * 2.5f / 26);
		ShadowLooper.idleMainLooper();
		assertEquals(3, list.getFirstVisiblePosition());
		assertEquals("C", ((TextView) book.findViewById(ResourceIds.phonebookIndexLetter)).getText().toString());
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals("C", index.getText().toString());
		ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, shown.getVisibility());
		// a letter without rows goes to the next letter that has some (D -> Z)
		UiSteps.tap(letters, 5, letters.getHeight() * 3.5f / 26);
		ShadowLooper.idleMainLooper();
		assertEquals(5, list.getFirstVisiblePosition());
		assertEquals("Z", index.getText().toString());
		// scrolled down, the first letter brings the first row back to the top
		UiSteps.tap(letters, 5, letters.getHeight() * 0.5f / 26);
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals("A", index.getText().toString());
	}

	@Test
	public void pullToRefreshRunsThePagesRefreshScript() throws Exception {
		app = new DeviceApp("", "", "news.xml", "<msc type=\"form\"><head><title>N</title></head><body pulltorefresh=\"true\""
				+ " onpulltorefresh=\"pulls = (typeof pulls == 'number' ? pulls : 0) + 1;\"><span>news</span></body></msc>");
		open("news.xml");
		settled("news.xml");
		BasePage page = FrameManager.getCurrentFrame();
		SwipeView body = (SwipeView) page.body;
		// the body with its header panel scrolls in a refresh view
		RefreshScrollView view = (RefreshScrollView) body.getLayoutSource();
		assertSame(view, find(SlidingPageLayout.getInstance(), RefreshScrollView.class));
		assertTrue(view.getHeadView() != null);

		// a tap is no pull: nothing runs
		UiSteps.tap(view, 100, 20);
		DeviceApp.idle();
		assertEquals("undefined", String.valueOf(page.queryValue("typeof pulls")));
		// pulled down and let go: the header shows "refreshing" (4) and the script runs once
		UiSteps.drag(view, 100, 20, 100, 200);
		UiSteps.until("refresh script", () -> "1".equals(String.valueOf(page.queryValue("String(pulls)"))));
		assertEquals(4, body.getHeaderContent().layoutPages());
		// pulled again while refreshing: not run again
		UiSteps.drag(view, 100, 20, 100, 200);
		DeviceApp.idle();
		assertEquals("1", String.valueOf(page.queryValue("String(pulls)")));
	}

	@Test
	public void wideContentScrollsSideways() throws Exception {
		app = new DeviceApp("", "", "wide.xml", "<msc type=\"form\"><head><title>W</title></head><body>"
				+ "<div style=\"overflow-x:scroll;width:150px;height:60px\"><div style=\"width:600px;height:40px\"><span>wide</span></div></div>"
				+ "<div style=\"width:150px;height:60px\"><div style=\"width:600px;height:40px\"><span>cut</span></div></div></body></msc>");
		open("wide.xml");
		settled("wide.xml");
		// only the div that scrolls sideways gets the horizontal container, as wide as the div, holding the content
		HorizontalScrollContainer strip = find(SlidingPageLayout.getInstance(), HorizontalScrollContainer.class);
		UiSteps.until("laid out", () -> strip.getWidth() > 0);
		assertEquals(150, strip.getWidth());
		assertEquals(600, strip.getChildAt(0).getWidth());
		assertEquals(1, count(SlidingPageLayout.getInstance(), HorizontalScrollContainer.class));

		// a drag to the left scrolls it by the finger's travel once the drag is taken
		UiSteps.drag(strip, 130, 30, 10, 30);
		assertTrue(String.valueOf(strip.getScrollX()), strip.getScrollX() >= 60 && strip.getScrollX() <= 120);
		// a mostly vertical drag is not taken: at most the scroll view's own share of its 20 px sideways
		int x = strip.getScrollX();
		UiSteps.drag(strip, 100, 5, 80, 55);
		assertTrue(String.valueOf(strip.getScrollX()), strip.getScrollX() < x + 20);
	}

	private static int count(View view, Class<?> type) {
		int n = type.isInstance(view) ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				n += count(((ViewGroup) view).getChildAt(i), type);
			}
		}
		return n;
	}

	private static PhoneBookLayout findBook(View view) {
		return find(view, PhoneBookLayout.class);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
