/*
 * A container with two TextItems stacked vertically: the first uses a large text style and the
 * second a small one. setStacked switches both items between normal and active styles and colors.
 * layoutPanels sizes the panel from the measured text and centres each item horizontally. The
 * second line counts toward the size only when mode is "double". When a touch ends, the attached
 * CarouselView is scrolled by an amount derived from this panel's position. The textThree to
 * textFive fields are plain storage: setTextOne, setTextTwo and setTextThree write into them.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.runtime.StringUtil;

/**
 * 双字符串可切换组件
 */
public class DualPanel extends WidgetContainer {
	/**
	 * 小图字号
	 */
	private final Object normalSmallImage;
	/**
	 * 大图字号
	 */
	private final Object normalLargeImage;
	/**
	 * 小图字号
	 */
	private final Object activeSmallImage;
	/**
	 * 大图字号
	 */
	private final Object activeLargeImage;

	private String textOne;

	private String textTwo;

	private String textThree;

	private String textFour;

	private String textFive;

	/**
	 * 上部标题文本为大字体，下部标题文本为小字体,最多两行文本
	 */
	private String mode = "single";

	private boolean single;

	TextItem itemOne = null;

	TextItem itemTwo = null;

	/**
	 * 小边距
	 */
	static int spacingSmall = ScreenConfig.densityScale * 4;
	/**
	 * 大边距
	 */
	static int spacingLarge = ScreenConfig.densityScale * 5;
	private CarouselView subMenu = null;

	public DualPanel(int w, int h) {
		super(w, h);
		// Four styles are built once, normal and active, each in a small and a large variant;
		// applyPanelImages chooses between them whenever the stacked state changes.
		normalSmallImage = GraphicsHelper.createTextStyle(0, 0, 4);
		normalLargeImage = GraphicsHelper.createTextStyle(0, 0, 8);
		activeSmallImage = GraphicsHelper.createTextStyle(0, 1, 4);
		activeLargeImage = GraphicsHelper.createTextStyle(0, 1, 8);
		itemOne = new TextItem();
		itemTwo = new TextItem();
		// stacked is still false here, so both items start with the normal styles and the
		// defaultSpacing color.
		applyPanelImages();
		applyPanelColors();
		appendChild(itemOne);
		appendChild(itemTwo);
		setMarginLeft(spacingSmall);
		setMarginRight(spacingSmall);
		setMarginTop(spacingLarge);
		setMarginBottom(spacingLarge);
		setYWithOffset(0);
	}

	/**
	 * A null argument is ignored, so this setter cannot clear a sub-menu once one is set.
	 */
	public void setSubMenu(CarouselView subMenu) {
		if (subMenu != null) {
			this.subMenu = subMenu;
		}
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * 修改组件上部标题文本
	 * 
	 * @param text
	 *            要修改的标题
	 */
	public byte fixHttpScheme(String text) {
		// Returns 1 when the text changed and was pushed to itemOne, and -1 for null or unchanged
		// text; calling it twice with "A" gives 1, then -1.
		int i = -1;
		if (null != text
				&& !StringUtil.isEqual(textOne, text)) {
			textOne = text;
			itemOne.setText(text);
			i = 1;
		}
		return (byte) i;
	}

	/**
	 * 修改组件下部标题文本
	 * 
	 * @param text
	 *            要修改的标题
	 */
	public byte setTitleTwo(String text) {
		// Same contract as fixHttpScheme, but for textTwo and itemTwo.
		int i = -1;
		if (null != text
				&& !StringUtil.isEqual(textTwo, text)) {
			textTwo = text;
			itemTwo.setText(text);
			i = 1;
		}
		return (byte) i;
	}

	public void layoutPanels() {
		int height1 = 0;
		int height2 = 0;
		int panelHeight = 0;
		// Line heights and widths are always measured with the active styles, whatever the stacked
		// state, so the size stays the same when the pressed style toggles.
		int fontHeightOne = GraphicsHelper.getFontSize(activeLargeImage) +
				itemOne.marginTop + itemOne.marginBottom;
		int fontHeightTwo = GraphicsHelper.getFontSize(activeSmallImage) +
				itemTwo.marginTop + itemTwo.marginBottom;
		// If itemOne has no text, panelHeight stays 0 unless the double-mode branch sets it;
		// height1 and height2 actually hold line widths.
		if (itemOne != null && itemOne.text != null) {
			panelHeight = fontHeightOne;
			height1 += (GraphicsHelper.getTextWidth(activeLargeImage,
					itemOne.text, itemOne.paint))
					+ itemOne.marginLeft + itemOne.marginRight;
		}
		// With the default "single" mode, itemTwo's text adds to neither the height nor the width.
		if (StringUtil.isEqual(mode, "double")) {
			if (itemTwo != null && itemTwo.text != null) {
				panelHeight = fontHeightTwo + fontHeightOne;
				height2 += (GraphicsHelper.getTextWidth(activeSmallImage,
						itemTwo.text, itemTwo.paint))
						+ itemTwo.marginLeft + itemTwo.marginRight;
			}
		}
		// The panel takes the wider line. With widths 120 and 80, itemOne gets offset 0 and
		// itemTwo gets (120-80)/2 = 20.
		int paragraphWidth = height1 > height2 ? height1 : height2;
		setOuterWidth(paragraphWidth);
		setOuterHeight(panelHeight);
		if (itemOne != null) {
			itemOne.setXWithOffset((paragraphWidth - height1) / 2);
			itemOne.setYWithOffset(0);
		}
		if (itemTwo != null) {
			itemTwo.setXWithOffset((paragraphWidth - height2) / 2);
			// itemTwo always sits one full first-line height down, even in single mode, where it
			// lies outside the panel's computed height.
			itemTwo.setYWithOffset(fontHeightOne);
		}
	}

	@Override
	public void onTouchEnd(int x, int y) {
		if (subMenu != null && subMenu.innerContainer != null) {
			// Subtraction binds tighter than the shift, so this is half the width difference minus
			// this panel's x. For example, an inner width of 300, own width of 100 and x of 250
			// give (200>>1)-250 = -150.
			int scroll = (subMenu.innerContainer.getOuterWidth() - getOuterWidth() >> 1)
					- getOuterX();
			subMenu.scroll(scroll, true);
		}
	}

	/**
	 * Nothing in this class reads this flag apart from isVerticalMode; layout depends on mode
	 * instead.
	 */
	public void setVerticalMode(boolean b) {
		single = b;
	}

	private boolean stacked;

	/**
	 * 更改组件的按压样式
	 * 
	 * @param isActive
	 *            是否激活
	 */
	public void setStacked(boolean isActive) {
		// Styles are re-applied only on an actual change, so repeated calls with the same value do
		// no work.
		if (stacked != isActive) {
			stacked = isActive;
			applyPanelImages();
			applyPanelColors();
		}
	}

	public CarouselView getSubMenu() {
		return subMenu;
	}

	public void setTextOne(String t) {
		textThree = t;
	}

	public void setTextTwo(String t) {
		textFour = t;
	}

	public boolean isVerticalMode() {
		return single;
	}

	public String getMode() {
		return mode;
	}

	public void setTextThree(String t) {
		textFive = t;
	}

	public boolean isStacked() {
		return stacked;
	}

	public void applyPanelImages() {
		if (stacked) {
			itemOne.setFont(activeLargeImage);
			itemTwo.setFont(activeSmallImage);
		} else {
			itemOne.setFont(normalLargeImage);
			itemTwo.setFont(normalSmallImage);
		}
	}

	public void applyPanelColors() {
		if (stacked) {
			// The item colors come from CarouselView's static fields: spacing when stacked,
			// defaultSpacing otherwise.
			itemOne.setColor(CarouselView.spacing);
			itemTwo.setColor(CarouselView.spacing);
		} else {
			itemOne.setColor(CarouselView.defaultSpacing);
			itemTwo.setColor(CarouselView.defaultSpacing);
		}
	}

	public String getTextOne() {
		return textOne;
	}

	public String getTextTwo() {
		return textTwo;
	}

	public String getTextThree() {
		return textThree;
	}

	public String getTextFour() {
		return textFour;
	}

	public String getTextFive() {
		return textFive;
	}
}
