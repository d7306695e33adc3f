package com.calvolia.widget;

/**
 * Confirmation of UiManager.openFile: OK opens (downloads) the file directly.
 */
final class OpenFileConfirmListener implements ComponentClickListener {
	final String path;
	final String label;

	OpenFileConfirmListener(String path, String label) {
		this.path = path;
		this.label = label;
	}

	@Override
	public void componentClick(AbstractComponent target, int x, int y, int action) {
		UiManager.getInstance().pageQueue.hide();
		UiManager.openFile(path, true, label);
	}
}
