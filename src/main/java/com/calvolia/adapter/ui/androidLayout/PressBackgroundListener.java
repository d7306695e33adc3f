/*
 * Swaps a row's background drawable while it is pressed: the data source's pressed drawable on
 * touch down, and its avatar drawable on release or cancel.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.MotionEvent;
import android.view.View;

class PressBackgroundListener implements View.OnTouchListener {
  final ColorHolder holder;
  final PhoneBookAdapter owner;

  PressBackgroundListener(PhoneBookAdapter owner, ColorHolder holder) {
    this.owner = owner;
    this.holder = holder;
  }

  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
    // The cases are MotionEvent action codes: 0 down, 1 up, 2 move, 3 cancel. A null pressed
    // drawable leaves the background as it was.
    case 0:
      com.calvolia.adapter.PlatformUtil.sendRefreshMessage();
      if (owner.dataSource.backgroundDrawable != null) {
        holder.pressedBackground.setBackgroundDrawable(owner.dataSource.backgroundDrawable);
      }
      break;
    case 1:
    case 3:
      holder.pressedBackground.setBackgroundDrawable(owner.dataSource.avatar);
    case 2:
    }
    // Returning false leaves the event unconsumed, so the view still handles it itself.
    return false;
  }
}
