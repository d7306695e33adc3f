/*
 * Shutter callback for a CameraActivity; the shutter event itself triggers no work.
 */
package com.calvolia.adapter.ui;

import android.hardware.Camera;

class CameraShutterCallback implements Camera.ShutterCallback
{
final CameraActivity owner;

CameraShutterCallback(CameraActivity activity)
{
	this.owner = activity;
}

  public void onShutter()
  {
  }
}
