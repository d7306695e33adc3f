/*
 * Callback interface that receives a new width and height.
 */
package com.calvolia.adapter.ui;

public abstract interface SizeChangeListener
{
  public abstract void onSizeChanged(int width, int height);
}
