package com.calvolia.widget;

import com.calvolia.display.ScreenConfig;

/**
 * Icons of the message items (InfoItem): information, warning and question.
 */
public final class Res {
	public static final String INFO_ICON = ScreenConfig.imageDirectory + "msg_info.png";
	public static final String WARNING_ICON = ScreenConfig.imageDirectory + "msg_warning.png";
	public static final String QUESTION_ICON = ScreenConfig.imageDirectory + "msg_question.png";

	private Res() {
	}
}
