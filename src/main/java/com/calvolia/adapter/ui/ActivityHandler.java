/*
 * Dispatches message codes to an ImageEditView on this handler's thread: -100 redraws it, and 0
 * reports that its bitmap is ready.
 */
package com.calvolia.adapter.ui;

import android.os.Handler;
import android.os.Message;

import com.calvolia.adapter.PlatformUtil;

class ActivityHandler extends Handler {
    final ImageEditView view;    

    ActivityHandler(ImageEditView view) {
        this.view = view;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -100: {
                view.invalidate();
                break;
            }

            case 0: {
                view.onBitmapReady();
                break;
            }
            
            // Code 13 is the error path. It releases the view and finishes the activity first,
            // then shows the view's stored error message as a toast.
            case 13: {
            	view.activity.releaseView();
            	view.activity.finish();
            	PlatformUtil.showToast(view.errorMessage,PlatformUtil.context);
                break;
            }
        }
    }
}
