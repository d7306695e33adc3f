/*
 * Toolbar text item whose value shows or hides the shared static push button and sets the badge
 * flag, then sets its text and posts a synchronous event.
 */
package com.calvolia.widget;

/** 值变化时更新工具栏按钮及标记状态
 */
class ValueChangeHandler extends TextItem {
	final ToolBar owner;

	ValueChangeHandler(ToolBar owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void acceptValue(String value) {
		// "0" or empty hides the button, and any other value shows it, with the badge on unless a
		// FileBrowser is the current frame.
		if ("0".equals(value) || "".equals(value)) {
			ToolBar.pushButton.setVisible(false);
			ToolBar.badgeShown = false;
		} else {
			if (FrameManager.getCurrentFrame() instanceof FileBrowser) {
				ToolBar.badgeShown = false;
			} else {
				ToolBar.badgeShown = true;
			}
			ToolBar.pushButton.setVisible(true);
		}
		setText(value);
		LockEventManager.postEventSync(this);
	}
}
