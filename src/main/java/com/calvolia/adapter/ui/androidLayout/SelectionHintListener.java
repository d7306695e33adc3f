/*
 * Responds to an index-key selection by scrolling the phone book list to that key's row and
 * briefly showing the key letter.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.View;

class SelectionHintListener implements StringCallback {

	final PhoneBookLayout owner;

	SelectionHintListener(PhoneBookLayout phoneBookLayout) {
		owner = phoneBookLayout;
	}

	@Override
	public void onResult(String key) {
		try {
			// A key without an entry is replaced by nextLetter before the lookup.
			if (!owner.indexMap.containsKey(key)) {

				key = owner.nextLetter(key);
			}
			int pos = (Integer) owner.indexMap.get(key);

			if (pos >= 0) {
				owner.listView.setSelection(pos);
				owner.indexLetterView.setText(key);
				owner.indexLayout.setVisibility(View.VISIBLE);
				// Removing the pending callback first means rapid selections run scrollListener
				// only once, 600 ms after the last selection.
				owner.handler.removeCallbacks(owner.scrollListener);
				owner.handler.postDelayed(owner.scrollListener, 600L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
