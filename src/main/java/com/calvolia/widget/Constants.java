package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;

/**
 * Colour and metric table of the widget skin. Colours are 0xRRGGBB; setPaintColor makes them
 * opaque. Text is dark on light backgrounds, focus is blue, pressed a darker blue, selection a
 * pale blue, and disabled or hint texts grey, so the states of a control can be told apart.
 */
public class Constants {

	// shared text and background colours
	public static final int textColor = 0x333333;
	public static final int TEXT_COLOR = 0x333333;
	public static final int DEFAULT_COLOR = 0x3584E4;
	public static final int DEFAULT_LINE_COLOR = 0x1C71D8;
	public static final int PANEL_BACKGROUND = 0xF6F5F4;
	public static final int COUNT_COLOR = 0x777777;
	public static final int CHOICE_COLOR = 0xFFFFFF;
	public static final int DEFAULT_TEXT = 0x333333;
	public static final int DEFAULT_BG = 0xDEDDDA;
	public static final int DEFAULT_FG = 0x3584E4;
	public static final int MENU_BG = 0xFFFFFF;
	public static final int MENU_FG = 0xC0BFBC;
	public static final int lineColor = 0xC0BFBC;
	public static final int primary = 0xFFFFFF;
	public static final int secondary = 0xDCEBFF;
	public static final int background = 0xFFFFFF;
	public static final int BORDER_COLOR = 0xC0BFBC;
	public static final int HIGHLIGHT_COLOR = 0xDCEBFF;

	// edit field states
	public static final int NORMAL_COLOR = 0xC0BFBC;
	public static final int FOCUS_COLOR = 0x3584E4;
	public static final int PRESS_COLOR = 0x1C71D8;
	public static final int SELECT_COLOR = 0x62A0EA;
	public static final int DISABLED_COLOR = 0xDEDDDA;
	public static final int INVALID_COLOR = 0xE01B24;
	public static final int EMPTY_COLOR = 0xFFFFFF;
	public static final int HINT_COLOR = 0x9A9996;
	public static final int FOCUS_HINT_COLOR = 0x62A0EA;
	public static final int SELECT_HINT_COLOR = 0x1C71D8;
	public static final int DISABLED_HINT_COLOR = 0xC0BFBC;

	// soft key regions: pressed keys shift by one pixel
	public static final int NORMAL_LEFT = 0;
	public static final int NORMAL_TOP = 0;
	public static final int NORMAL_WIDTH = 0;
	public static final int NORMAL_HEIGHT = 0;
	public static final int PRESSED_LEFT = 1;
	public static final int PRESSED_TOP = 1;
	public static final int PRESSED_WIDTH = -2;
	public static final int PRESSED_HEIGHT = -2;

	// news items and tool bar
	public static final int COLOR_BG = 0xFFFFFF;
	public static final int COLOR_FOCUS = 0xDCEBFF;
	public static final int COLOR_TEXT = 0x333333;
	public static final int COLOR_BORDER = 0xDEDDDA;
	public static final int COLOR_SELECTED = 0x3584E4;
	public static final int COLOR_BAR = 0x1C71D8;
	public static final int COLOR_TITLE = 0xFFFFFF;

	public static final int DEFAULT_ALIGNMENT = 0;
	public static final int defaultItemHeight = 40 * com.calvolia.display.ScreenConfig.densityScale;
	public static final Object defaultFont = GraphicsHelper.createTextStyle(0, 0, 0);
	public static final Object normalBackground = GraphicsHelper.createTextStyle(0, 0, 0);
	public static final Object selectedBackground = GraphicsHelper.createTextStyle(0, 1, 0);

	// links, fields and plain texts
	public static final int defaultLinkColor = 0x1A5FB4;
	public static final int defaultTimeColor = 0x777777;
	public static final int defaultFieldColor = 0x333333;
	public static final int defaultTextColor = 0x333333;
	public static final int defaultFocusColor = 0xFFFFFF;
	public static final int defaultDecoratedColor = 0x1A5FB4;
	public static final int defaultBgColor = 0xFFFFFF;
	public static final int hintTextColor = 0x9A9996;
	public static final int primaryTextColor = 0x333333;
	public static final int secondaryTextColor = 0x777777;
	public static final int sizeTextColor = 0x777777;
	public static final int limitTextColor = 0xE01B24;
	public static final int digestColor = 0x777777;
	public static final int dividerColor = 0xDEDDDA;
	public static final int cursorTextColor = 0x1C71D8;
	public static final int pickerTextColor = 0x333333;
	public static final int inputBackgroundColor = 0xFFFFFF;

	// buttons and icon buttons
	public static final int colorText = 0x333333;
	public static final int colorTextBottom = 0x333333;
	public static final int colorButtonText = 0x333333;
	public static final int colorButtonFocusedText = 0xFFFFFF;
	public static final int colorButtonPressedText = 0xFFFFFF;
	public static final int colorButtonDisabledText = 0x9A9996;
	public static final int colorIconText = 0x333333;
	public static final int colorIconFocusedText = 0x1A5FB4;
	public static final int colorIconSelectedText = 0xFFFFFF;

	// combo boxes
	public static final int comboBorderColor = 0xC0BFBC;
	public static final int comboButtonColor = 0x3584E4;
	public static final int comboFillColor = 0xFFFFFF;
	public static final int comboShadowColor = 0xDEDDDA;
	public static final int comboTextColor = 0x333333;
	public static final int comboEditTextColor = 0x1C71D8;
	public static final int comboDisabledTextColor = 0x9A9996;

	// lists, menus and trees
	// the select box's text (SelectBox.paintList sets it before the caption is drawn)
	public static final int listBackground = 0x333333;
	public static final int listItemBackground = 0xFFFFFF;
	public static final int listItemHighlight = 0xDCEBFF;
	public static final int listItemLine = 0xDEDDDA;
	public static final int listItemText = 0x333333;
	public static final int listItemSelectedText = 0x1A5FB4;
	public static final int highlightStart = 0x62A0EA;
	public static final int highlightEnd = 0x3584E4;
	public static final int highlightTextColor = 0xFFFFFF;
	public static final int normalTextColor = 0x333333;
	public static final int normalBgColor = 0xFFFFFF;
	public static final int focusTextColor = 0xFFFFFF;
	public static final int focusBgColor = 0x3584E4;
	public static final int inactiveTextColor = 0x9A9996;
	public static final int inactiveBgColor = 0xF6F5F4;
	public static final int selectedTextColor = 0x1A5FB4;
	public static final int separatorColor = 0xDEDDDA;
	public static final int selectedColor = 0xFFFFFF;
	public static final int countColor = 0xC0BFBC;
	public static final int badgeColor = 0xE01B24;
}
