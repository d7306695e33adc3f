package com.calvolia.widget;

import com.calvolia.display.ScreenConfig;

/**
 * 换行组件
 */
public class LineBreak extends StyledView {

	/**
	 * br高度
	 */
	static int breakHeight = ScreenConfig.densityScale * 1;

	/**
	 * br宽
	 */
	static int breakWidth = ScreenConfig.densityScale * 1;

	public LineBreak() {
		super();
		// The tag name is fixed to "br"; the break size scales with screen density.
		dataSource = "br";
	}
}
