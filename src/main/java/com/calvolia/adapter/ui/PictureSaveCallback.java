/*
 * Saves a captured camera picture under the activity's file name, rotating it first when needed,
 * and hands the file URI to PhotoActivity.callback. The activity then finishes, even when there
 * was no data or the write failed.
 */
package com.calvolia.adapter.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;

import java.io.IOException;

class PictureSaveCallback
implements Camera.PictureCallback
{
final CameraActivity owner;

PictureSaveCallback(CameraActivity activity)
{
	this.owner = activity;
}

public void onPictureTaken(byte[] data, Camera camera)
{
  if (data != null)
    try
    {
      // On a pad, 90 becomes 0 and any other angle drops by 90, so 180 gives 90 and 0 gives -90.
      // Elsewhere, negative angles become 0.
      int rotation = this.owner.activity.nextRotation();
      if (PlatformInfo.isPad())
      {
        if (rotation != 90)
          rotation -= 90;
        else
          rotation = 0;
      }
      else if (rotation <= 0)
        rotation = 0;
      if (rotation != 0)
      {
        Matrix matrix = new Matrix();
        Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
        matrix.postRotate(rotation, source.getWidth() / 2, source.getHeight() / 2);
        PlatformUtil.saveBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true), this.owner.activity.fileName);
      }
      else
      {
        // With no rotation, the raw bytes are written as they came from the camera.
        FileUtil.write(data, this.owner.activity.fileName);
      }
      PhotoActivity.callback.processBack("file://" + this.owner.activity.fileName);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  this.owner.activity.finish();
}
}
