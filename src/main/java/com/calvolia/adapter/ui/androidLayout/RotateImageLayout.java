/*
 * Shows one image in an AbsoluteLayout and places it with a single Matrix built from a
 * BackgroundLayout: translation from percent offsets around the view centre, scale from a
 * reference image, and rotation between two configured angles. The constructor runs layoutViews
 * once to add the views and apply the first matrix. updateImage and refreshState recompute the
 * translation, then post code 1002 or 1001 to a RotateHandler on the main looper. updateMatrix
 * rebuilds the matrix from the accumulated offsets, and createRotateAnimation animates around the
 * same pivot.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.calvolia.adapter.ui.DHImageView;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.widget.BackgroundLayout;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.RemoteImage;

public class RotateImageLayout extends AbsoluteLayout implements View.OnTouchListener,LayoutProvider {
	private Activity activity;
	
	private BackgroundLayout config;
	
	DHImageView imageView;
	Matrix matrix;
	/**
	 * The handler is bound to the main looper, so messages from updateImage and refreshState are
	 * handled on the UI thread.
	 */
	RotateHandler handler = new RotateHandler(this,Looper.getMainLooper());
	float pivotY;
	float pivotX;
	/**
	 * rotation is the target angle in degrees; lastRotation is the angle already applied to the
	 * matrix.
	 */
	float rotation;
	float lastRotation;
	
	/**
	 * Last rotation change applied by layoutViews; updateMatrix applies it again after resetting
	 * the matrix.
	 */
	float rotationDelta;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	/**
	 * lastX and lastY hold the translation already applied, and deltaX and deltaY hold the running
	 * total used when the matrix is rebuilt.
	 */
	private float lastX;
	private float lastY;
	private float translateX;
	private float translateY;
	private float deltaX;
	private float deltaY;
	private float xPercent;
	private float yPercent;
	private float imageWidth;
	private float imageHeight;

	public RotateImageLayout(Context context, BackgroundLayout config) {
		super(context);
		this.activity = (Activity)context;
		this.config = config;
		layoutViews();
	}

	void applyMatrix(DHImageView imageView, Matrix matrix) {
		if(imageView != null)
			imageView.setImageMatrix(matrix);
	}
	
	private void layoutViews() {
		// config is declared as BackgroundLayout, so this test fails only when config is null.
		if (config instanceof BackgroundLayout) {
			BackgroundLayout attributes = config;
			RemoteImage imageSrc = attributes.getBackgroundImage();

			if (imageView == null) {
				imageView = new DHImageView(activity);
				imageView.setOnTouchListener(this);
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
				if (imageSrc != null) {
					imageView.setImageDrawable((Drawable) imageSrc.getImage());
				}
			}

			int width = attributes.getOuterWidth();
			int height = attributes.getOuterHeight();
			
			if(attributes.settlePrimaryBar()!=null){
				
				Paragraph mLayout = attributes.settlePrimaryBar();
				ElementLayout boxView = new ElementLayout(activity, mLayout);
				mLayout.setElementView(boxView);

				String positionStr = attributes.getAlignment();
				// Children added later draw on top: with "bottom" the bar draws over the image,
				// and otherwise the image draws over the bar.
				if(positionStr.equalsIgnoreCase("bottom")){
					addView(imageView, new AbsoluteLayout.LayoutParams(width ,height , 0, 0));
					addView(boxView, new AbsoluteLayout.LayoutParams(mLayout.getLayoutWidth(),mLayout.getLayoutHeight()
							,mLayout.getX(),mLayout.getY()));
				}else{
					addView(boxView, new AbsoluteLayout.LayoutParams(mLayout.getLayoutWidth(),mLayout.getLayoutHeight()
							,mLayout.getX(),mLayout.getY()));
					addView(imageView, new AbsoluteLayout.LayoutParams(width ,height , 0, 0));
				}
				
			}else{
				addView(imageView, new AbsoluteLayout.LayoutParams(width ,height , 0, 0));
			}
			
			int facingValue = attributes.updateTailRange();
			float start = attributes.isBelowBottom();
			float end = attributes.syncPrimaryBar();

			if (facingValue != 0) {
				// Interpolates by percent from start: start 30, end 90 and facingValue 50 give
				// 60*50/100+30 = 60. The distance is absolute, so the angle always counts up from
				// start.
				float degrees = (Math.abs(end - start) * Float.valueOf(facingValue)) / 100 + start;
				rotation = degrees;
			} else {
				rotation = start;
			}

			if (imageSrc != null) {
				imageWidth = GraphicsHelper.getDrawableDpWidth(imageSrc.getImage());
				imageHeight = GraphicsHelper.getDrawableDpHeight(imageSrc.getImage());
			}

			RemoteImage scaleSrc = attributes.normalBackground;
			// scale from the reference image size to the view size
			if (scaleSrc != null) {
				if (scaleSrc.getImage() instanceof Drawable) {
					Drawable scaleDrawable = (Drawable) scaleSrc.getImage();
					// Maps the reference image's dp size to the view: a width of 200 over a 100 dp
					// image gives scaleX 2.0. Without a Drawable reference, both scales keep their
					// current values.
					scaleX = (float) width / GraphicsHelper.getDrawableDpWidth(scaleDrawable);
					scaleY = (float) height / GraphicsHelper.getDrawableDpHeight(scaleDrawable);
				}
			}

			// The pivot is the view centre; the shift halves and rounds down, so a width of 301
			// gives 150.
			pivotX = width >> 1;
			pivotY = height >> 1;
			// horizontal offset, in percent of the image width
			xPercent = attributes.layoutPrimaryBar();
			// vertical offset, in percent of the image height
			yPercent = attributes.isHeadOverscroll();

			if (xPercent != 0f) {
				// Shifts left of the centre by xPercent of the image width: pivotX 100, width 80
				// and xPercent 25 give 100-20 = 80.
				translateX = (pivotX - ((imageWidth * xPercent) / 100));
			} else {
				translateX = pivotX;
			}
			if (yPercent != 0f) {
				translateY = (pivotY - ((imageHeight * yPercent) / 100));
			} else {
				translateY = pivotY;
			}

			if (matrix == null) {
				matrix = new Matrix();
			}
			matrix.postTranslate(translateX - lastX, translateY - deltaY);
			matrix.postScale(scaleX, scaleY, pivotX, pivotY);

			deltaX = translateX - lastX;
			deltaY = translateY - lastY;
			lastX = translateX;
			lastY = translateY;

			// Rotates only by the change since the last applied angle, which keeps the matrix in
			// step with rotation.
			if (rotation - lastRotation != 0) {
				matrix.postRotate(((rotation - lastRotation)), pivotX, pivotY);
				rotationDelta = rotation - lastRotation;
				lastRotation = rotation;
			}

			applyMatrix(imageView, matrix);
			imageView.invalidate();
		}
	}

	public Animation createRotateAnimation(float start, float end) {

		int durationMillis = 3000;
		if (config != null) {
			durationMillis = config.isAboveTop();
		}

		// The ABSOLUTE pivots use the same pixel centre as the matrix. fillAfter keeps the final
		// angle after the animation stops, and RotateEndListener is told when it ends.
		Animation rotateAnim = new RotateAnimation(start, end, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		rotateAnim.setDuration(durationMillis);
		rotateAnim.setFillAfter(true);
		applyInterpolator(rotateAnim);
		rotateAnim.setAnimationListener(new RotateEndListener(this));

		return rotateAnim;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public AbsoluteLayout getContentLayout() {
		return null;
	}
	
	/**
	 * "deceleration" and "uniform", in any case, select the decelerate and linear interpolators;
	 * any other string passes null.
	 */
	public void applyInterpolator(Animation animation){
		if(animation != null && config instanceof BackgroundLayout){
			String animationType = config.getEasing();
			
			Interpolator interpolator = null;
			
			if(animationType.equalsIgnoreCase("deceleration")){
				interpolator = new DecelerateInterpolator();
			}else if(animationType.equalsIgnoreCase("uniform")){
				interpolator = new LinearInterpolator();
			}
			animation.setInterpolator(interpolator);
		}
	}
	
	public void updateImage(RemoteImage image){
		if(image != null && image.getImage() instanceof Drawable){
			imageWidth = GraphicsHelper.getDrawableDpWidth(image.getImage());
			imageHeight = GraphicsHelper.getDrawableDpHeight(image.getImage());
			
			if (xPercent != 0f) {
				translateX = (pivotX - ((imageWidth * xPercent) / 100));
			} else {
				translateX = pivotX;
			}
			if (yPercent != 0f) {
				translateY = (pivotY - ((imageHeight * yPercent) / 100));
			} else {
				translateY = pivotY;
			}
			
			Message msg = Message.obtain();
			msg.what = 1002;
			msg.obj = image.getImage();
			handler.sendMessage(msg);
		}
	}
	
	public void updateMatrix(boolean force){
		// Runs only after layoutViews has created the matrix, and only when the translation moved
		// or force is true.
		if(matrix != null && (translateX != lastX || translateY != lastY || force)){
			// Rebuilds the matrix from zero: translate, scale about the pivot, then rotate by
			// rotationDelta.
			matrix.reset();
			// Adds the new shift to the running total: deltaX 80, lastX 80 and translateX 70 give
			// a deltaX of 70.
			deltaX = deltaX + translateX - lastX;
			deltaY = deltaY + translateY - lastY;
			matrix.postTranslate(deltaX, deltaY);
			matrix.postScale(scaleX, scaleY, pivotX, pivotY);
			lastX = translateX;
			lastY = translateY;
			matrix.postRotate((rotationDelta), pivotX, pivotY);
			applyMatrix(imageView, matrix);
		}
	}
	
	// just refresh values that may have changed.
	public void refreshState(){
		if (config instanceof BackgroundLayout) {
			BackgroundLayout attributes = config;
			// A zero percent leaves rotation unchanged here, whereas layoutViews sets it to the
			// start angle.
			int degrees = attributes.updateTailRange();

			if (degrees != 0) {
				float start = attributes.isBelowBottom();
				float end = attributes.syncPrimaryBar();
				rotation = (Math.abs(end - start) * Float.valueOf(degrees)) / 100 + start;
			}
			
			RemoteImage image = attributes.getBackgroundImage();
			// horizontal offset, in percent of the image width
			if(xPercent != attributes.layoutPrimaryBar()){
				xPercent = attributes.layoutPrimaryBar();
				int imageWidth = GraphicsHelper.getDrawableDpWidth(image.getImage());

				if (xPercent != 0f) {
					translateX = (pivotX - ((imageWidth * xPercent) / 100));
				} else {
					translateX = pivotX;
				}
			}
			// vertical offset, in percent of the image height
			if(yPercent != attributes.isHeadOverscroll()){
				yPercent = attributes.isHeadOverscroll();
				int imageHeight = GraphicsHelper.getDrawableDpHeight(image.getImage());
				if (yPercent != 0f) {
					translateY = (pivotY - ((imageHeight * yPercent) / 100));
				} else {
					translateY = pivotY;
				}
			}
			
			Message msg = Message.obtain();
			msg.what = 1001;
			handler.sendMessage(msg);
		}
	}

}
