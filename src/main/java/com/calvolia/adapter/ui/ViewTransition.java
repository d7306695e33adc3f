/*
 * Runs a page transition through SlidingPageLayout, choosing the animation from the transition
 * type and the stored names. A single shared instance is kept, and its size arguments are ignored.
 * showTransition calls applyTransition directly on the main thread; from any other thread it sends
 * the arguments as message 1 to a handler on the main looper. transitionName persists between
 * calls, so a type other than 2 or 3 reuses the previous name, which starts as "glide".
 */
package com.calvolia.adapter.ui;

import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.androidLayout.SlidingPageLayout;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.DazzleManager;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.UiManager;

public class ViewTransition {
    private static ViewTransition instance;
    public static int transitionDuration = 400;
    public int transitionType = 9;
    String transitionName = "glide";

    private ViewTransition(int width, int height) {
    }

    /**
     * Only the first call creates the instance, so size arguments passed to later calls have no
     * effect.
     */
    public static ViewTransition getInstance(int screen_width, int screen_height) {
        if (instance == null) {
            instance = new ViewTransition(screen_width, screen_height);
        }
        return instance;
    }

    public void applyTransition(BasePage prevPage, final BasePage nextPage, int transitionType2, String transitionImage, String transitionName2, String transitionName3) {
        UiManager.getInstance().releaseWakeLock();
        PlatformUtil.sendRefreshMessage();
        transitionType = transitionType2;
        if (transitionType == 2) {
            transitionName = transitionName2;
        } else if (transitionType == 3) {
            transitionName = transitionName3;
        }
        // While DazzleManager is enabled, every transition becomes "none", and that name is kept
        // for later calls too.
        if (DazzleManager.enabled) {
            transitionName = "none";
        }
        if ("none".equals(transitionName)) {
             SlidingPageLayout.getInstance().slideToRightPage(prevPage, nextPage, transitionType2, transitionName);
        }  else if ("pop".equals(transitionName)) {
            onPopStart(transitionType2);
            SlidingPageLayout.getInstance().animateNewPageIn(prevPage, nextPage, transitionType2, transitionName);
        } else if ("fade".equals(transitionName)) {
            // A fade for type 3 animates the new page out only above API level 13; older versions
            // slide to the right page instead.
            if (transitionType2 != 3 || PlatformInfo.androidSdkVersion > 13) {
                SlidingPageLayout.getInstance().animateNewPageOut(prevPage, nextPage, transitionType2, transitionName);
            } else {
                SlidingPageLayout.getInstance().slideToRightPage(prevPage, nextPage, transitionType2, transitionName);
            }
        } else {
            // Any other name, including the initial "glide", slides to the left page.
            SlidingPageLayout.getInstance().slideToLeftPage(prevPage, nextPage, transitionType2, transitionName);
        }
        LockEventManager.flushPending();
    }

    private final int stateOne = 1;
    private final int stateTwo = 2;
    long lastShowTime;
    int pendingType = -1;

    public void showTransition(BasePage prevPage, final BasePage nextPage, int transitionType2, String transitionImage, String transitionName2,String transitionName3) {
        lastShowTime = System.currentTimeMillis();
        if(Thread.currentThread().equals(Looper.getMainLooper().getThread())){
            applyTransition(prevPage, nextPage, transitionType2, transitionImage, transitionName2,transitionName3);
        }else{
            Message message = Message.obtain();
            message.what =stateOne;
            // The arguments are packed in the same order as applyTransition's parameters.
            message.obj =new Object[]{prevPage, nextPage, transitionType2, transitionImage, transitionName2,transitionName3};
            uiHandler.sendMessage(message);
        }
    }

    /**
     * The handler is bound to the main looper, so message 1 is handled on the UI thread.
     */
    private CanvasMessageHandler uiHandler = new CanvasMessageHandler(this, Looper.getMainLooper());

    private void onPopStart(int transitionType2) {
    }

}
