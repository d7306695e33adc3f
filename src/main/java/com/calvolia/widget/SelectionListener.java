/*
 * Any click dismisses the page queue, and the cancel button also clears transitions. A file passed
 * to processBack is stored in result and handed, with this listener, to the navigator's
 * prepareFile for the download directory.
 */
package com.calvolia.widget;

import com.calvolia.callback.DownloadHandler;
import com.calvolia.listener.BackProcessor;
import com.calvolia.settings.SettingsStore;

public class SelectionListener implements ComponentClickListener, BackProcessor {
	public Object result = null;

	DownloadHandler navigator;

	public SelectionListener(DownloadHandler cart) {
		this.navigator = cart;
	}

	public void clear() {
		this.result = null;
		this.navigator = null;
	}

	@Override
	public void componentClick(AbstractComponent item, int x, int y, int id) {
		UiManager.getInstance().pageQueue.dismiss();
		if (item == UiManager.getInstance().pageQueue.getCancelButton()) {
			UiManager.getInstance();
			UiManager.clearTransitions();
		}
	}

	@Override
	public Object processBack(Object file) {
		this.result = file;
		this.navigator.prepareFile(this, SettingsStore.downloadDir,
				false);
		return null;
	}
}
