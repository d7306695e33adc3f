/*
 * Handler on the given looper that applies rotation updates to the owning RotateImageLayout's
 * image view, chosen by message code; each case reads and writes the owner's rotation fields
 * directly.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.widget.LockEventManager;

class RotateHandler extends Handler {

	final RotateImageLayout owner;

	RotateHandler(RotateImageLayout rotateImageLayout, Looper looper) {
		super(looper);
		owner = rotateImageLayout;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Applies only the rotation not yet applied, about the pivot, and records it. Example:
		// lastRotation 30 and rotation 90 rotate the matrix by 60 and add 60 to rotationDelta.
		case 1000: {
			owner.imageView.clearAnimation();
			owner.imageView.setAnimation(null);
			owner.matrix.postRotate(owner.rotation - owner.lastRotation, owner.pivotX, owner.pivotY);
			owner.rotationDelta = owner.rotationDelta + owner.rotation - owner.lastRotation;
			owner.lastRotation = owner.rotation;
			owner.applyMatrix(owner.imageView, owner.matrix);
			owner.imageView.invalidate();
			break;
		}
		case 1001: {
			owner.updateMatrix(false);
			// Starts an animation from 0 to the pending rotation difference only when one exists.
			if (owner.rotation != owner.lastRotation) {
				owner.imageView.setAnimation(owner.createRotateAnimation(0.0F,
						owner.rotation - owner.lastRotation));
				LockEventManager.flushPending();
			}
			break;
		}
		case 1002: {
			// Messages whose obj is not a Drawable, or that arrive with no image view, are
			// ignored.
			if (msg.obj instanceof Drawable && owner.imageView != null) {
				owner.updateMatrix(true);
				owner.imageView.setImageDrawable((Drawable) msg.obj);
			}
			break;
		}
		}
	}
}
