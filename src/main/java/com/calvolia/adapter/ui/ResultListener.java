/*
 * Callback that receives either a selected string value with two integers, or a cancel.
 */
package com.calvolia.adapter.ui;

public abstract interface ResultListener
{
  public abstract void onSelected(String value, int first, int second);

  public abstract void onCancel();
}
