package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The strip at the bottom of the root layout that holds the ad view LayoutManager.showAdView
 * loads.
 */
public class AdContainer extends LinearLayout {
	final LayoutManager owner;

	AdContainer(LayoutManager owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
