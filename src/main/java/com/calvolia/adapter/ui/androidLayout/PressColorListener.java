/*
 * Tints a row's background while it is pressed: the data source's PRESS_COLOR on touch down, and
 * HEADER_COLOR on up or cancel; move events change nothing.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class PressColorListener implements View.OnTouchListener {
  final ColorHolder holder;
  final PhoneBookAdapter owner;

  PressColorListener(PhoneBookAdapter owner, ColorHolder holder) {
    this.owner = owner;
    this.holder = holder;
  }

  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
    case 0:
      com.calvolia.adapter.PlatformUtil.sendRefreshMessage();
      // Color.parseColor throws IllegalArgumentException if the stored string is not a valid
      // color.
      holder.background.setBackgroundColor(Color.parseColor(owner.dataSource.PRESS_COLOR));
      break;
    case 1:
    case 3:
      holder.background.setBackgroundColor(Color.parseColor(owner.dataSource.HEADER_COLOR));
    case 2:
    }
    return false;
  }
}
