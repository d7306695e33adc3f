package com.calvolia.widget;

import com.calvolia.display.ScreenConfig;

/**
 * Line break (the markup "br" element).
 */
public class LineBreak extends StyledView {

	/** Space a break adds above the blank line it produces. */
	static int topSpacing = ScreenConfig.densityScale * 1;

	/** Space a break adds below the blank line it produces. */
	static int bottomSpacing = ScreenConfig.densityScale * 1;

	public LineBreak() {
		super();
		// The tag name is fixed to "br"; the break spacing scales with screen density.
		dataSource = "br";
	}
}
