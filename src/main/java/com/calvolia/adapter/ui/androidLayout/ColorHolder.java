package com.calvolia.adapter.ui.androidLayout;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one phone book row, kept as the row's tag by PhoneBookAdapter, with the style the
 * row was inflated for and the contact picture it owns.
 */
class ColorHolder {
	String style;
	RelativeLayout background;
	RelativeLayout pressedBackground;
	ImageView iconView;
	TextView titleView;
	TextView subtitleView;
	TextView detailView;
	TextView captionView;
	TextView noteView;
	TextView tagView;
	TextView extraView;
	TextView valueView;
	ImageView statusIcon;
	LinearLayout letterBar;
	TextView letterView;
	Bitmap bitmap;
	boolean noTruncate;
	boolean wideTruncate;
}
