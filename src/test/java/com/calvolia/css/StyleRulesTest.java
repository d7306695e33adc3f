package com.calvolia.css;

import static org.junit.Assert.assertEquals;

import com.calvolia.mscapp.Host;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.MarkupBuildTest;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.UiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which rule of an app's stylesheets a widget takes: selector kinds, tag-bound classes and sheet order. */
@RunWith(RobolectricTestRunner.class)
public class StyleRulesTest {

	@Before
	public void storage() {
		Host.prepareStorage();
	}

	@After
	public void close() {
		Host.stop(MarkupBuildTest.host);
		MarkupBuildTest.host = null;
	}

	private static Paragraph group(BasePage page, String id) {
		return (Paragraph) UiManager.findNodeByName((Object) page, id);
	}

	@Test
	public void selectorsAndSheetOrderDecideTheRule() throws Exception {
		BasePage page = MarkupBuildTest.open("rules", "type=\"form\"",
				"<link href=\"base.css\"/><style>span{margin-right:4} #x{margin-top:5;padding-bottom:2} .c{padding-bottom:7}"
						+ " div span{padding-left:3} div.c{padding-top:9} span[title=t]{padding-right:6}</style>",
				"<span id=\"x\" class=\"c\">A</span><div><span id=\"y\">B</span></div><span id=\"z\" class=\"c\">C</span>"
						+ "<div><span><span id=\"w\">D</span></span></div><span id=\"v\" title=\"t\">E</span>",
				"base.css", ".c{margin-left:1} #x{margin-top:1}");
		Paragraph x = group(page, "x");
		// the page's own sheet comes after its linked one: its rule wins, the other keys stay
		assertEquals(5, x.getMarginTop());
		assertEquals(1, x.getMarginLeft());
		// a tag rule fills what is left; a class rule overrides an id rule
		assertEquals(4, x.getMarginRight());
		assertEquals(7, x.getPaddingBottom());
		// a descendant rule only inside its ancestor; a tag-bound class only on that tag
		assertEquals(3, group(page, "y").getPaddingLeft());
		assertEquals(0, x.getPaddingLeft());
		assertEquals(0, group(page, "z").getPaddingTop());
		// an ancestor further up still counts; an attribute rule compares the attribute's value
		assertEquals(3, group(page, "w").getPaddingLeft());
		assertEquals(6, group(page, "v").getPaddingRight());
	}
}
