/*
 * Turns a view about its vertical axis with a graphics Camera, from one angle to another about a
 * fixed pivot point given in pixels.
 */
package com.calvolia.adapter.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation
{
  private Camera camera;
  private final float depth;
  private final float fromDegrees;
  private final float toDegrees;
  private final float pivotX;
  private final float pivotY;
  private final boolean reverse;
  final PicViewActivity activity;

  public FlipAnimation(PicViewActivity activity, float fromDegrees, float toDegrees, float pivotX, float pivotY, float depth, boolean reverse)
  {
	  this.activity = activity;
    this.fromDegrees = fromDegrees;
    this.toDegrees = toDegrees;
    this.pivotX = pivotX;
    this.pivotY = pivotY;
    this.depth = depth;
    this.reverse = reverse;
  }

  protected void applyTransformation(float time, Transformation t)
  {
    // The angle moves linearly with the interpolated time: going from 0 to 90 degrees, a time of
    // 0.5 gives 45.
    float f = this.fromDegrees + (-this.fromDegrees + this.toDegrees) * time;
    Matrix m = t.getMatrix();
    this.camera.save();
    this.camera.rotateY(f);
    this.camera.getMatrix(m);
    this.camera.restore();
    // Moving the pivot to the origin first and back afterwards makes the turn happen about pivotX,
    // pivotY rather than the top-left corner.
    m.preTranslate(-this.pivotX, -this.pivotY);
    m.postTranslate(this.pivotX, this.pivotY);
  }

  public void initialize(int width, int height, int parentWidth, int parentHeight)
  {
    super.initialize(width, height, parentWidth, parentHeight);
    // The camera exists only after initialize, which the animation framework calls before it asks
    // for any transformation.
    this.camera = new Camera();
  }
}
