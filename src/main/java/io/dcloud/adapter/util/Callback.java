/*
 * Hands one untyped result back from asynchronous work through onResult.
 */
package io.dcloud.adapter.util;

public abstract interface Callback
{
  public abstract void onResult(Object result);
}
