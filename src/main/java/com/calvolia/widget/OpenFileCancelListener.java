package com.calvolia.widget;

/**
 * Cancel of UiManager.openFile's confirmation: the file is left alone and the box closes.
 */
final class OpenFileCancelListener implements ComponentClickListener {
	final String path;

	OpenFileCancelListener(String path) {
		this.path = path;
	}

	@Override
	public void componentClick(AbstractComponent target, int x, int y, int action) {
		UiManager.getInstance().pageQueue.clear();
	}
}
