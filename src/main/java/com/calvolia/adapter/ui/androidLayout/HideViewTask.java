/*
 * Runnable for posting that hides a PhoneBookLayout's indexLayout with GONE, so the layout also
 * stops taking space.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.View;

class HideViewTask implements Runnable{
	final PhoneBookLayout view;
	HideViewTask(PhoneBookLayout target){
		view = target;
	}

	@Override
	public void run() {
		view.indexLayout.setVisibility(View.GONE);
		
	}

}
