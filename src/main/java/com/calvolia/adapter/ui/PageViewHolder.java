/*
 * Groups the title, info, overlay, progress and image views of one viewer entry with an index.
 * setBitmap does nothing until imageView is assigned.
 */
package com.calvolia.adapter.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PageViewHolder
{
TextView infoView;
ProgressBar progressBar;
public int index;

final PicViewActivity activity;
TextView titleView;
View overlayView;
DHImageView imageView;

public PageViewHolder(PicViewActivity activity)
{
	this.activity = activity;
  this.titleView = null;
  this.overlayView = null;
  this.index = 0;
}

void setBitmap(Bitmap bitmap)
{
  if (this.imageView == null)
    return;
  this.imageView.setImageBitmap(bitmap);
}
}
