/*
 * Click handler that opens the soft keyboard for the owner's text editor, using the shared
 * LayoutManager activity, but only when built with enabled true.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.View;

import com.calvolia.adapter.versionlevel.VersionCompat;

class OptionalClickListener implements View.OnClickListener {
  final boolean enabled;
  final LayoutManager owner;

  OptionalClickListener(LayoutManager owner, boolean enabled) {
    this.owner = owner;
    this.enabled = enabled;
  }

  public void onClick(View v)
  {
    if (enabled)
      VersionCompat.showSoftInput(owner.textEditor, LayoutManager.activity);
  }
}
