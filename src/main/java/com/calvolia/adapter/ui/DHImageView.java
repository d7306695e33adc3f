package com.calvolia.adapter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the picture viewer's layouts and of the rotating image layout.
 */
public class DHImageView extends ImageView {

	public DHImageView(Context context) {
		super(context);
	}

	public DHImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
