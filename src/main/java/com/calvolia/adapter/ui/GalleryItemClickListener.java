/*
 * Turns a gallery tap into message 13, carrying the tapped position, which the handler answers
 * with a flip animation. It also switches the image preloader off, and message 12 later turns it
 * back on.
 */
package com.calvolia.adapter.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.calvolia.widget.ImagePreloader;

class GalleryItemClickListener implements AdapterView.OnItemClickListener
{
final PicViewActivity activity;

GalleryItemClickListener(PicViewActivity activity)
{
	this.activity = activity;
}
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Message message = Message.obtain();
    message.what = 13;
    message.arg1 = position;
    this.activity.handler.sendMessage(message);
    ImagePreloader.getInstance().enabled = false;
  }
}
