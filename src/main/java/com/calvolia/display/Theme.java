package com.calvolia.display;

/**
 * Skin themes the widgets draw with, by name (TabContainer keeps tabTheme for its tab bar).
 */
public class Theme {
	public static final String tabTheme = "tab";
}
