/*
 * Downloads one picture page, hands the decoded image to PicViewActivity, and asks ImagePreloader
 * to fetch further pages. processReceiveCmd starts a fresh buffer for each response,
 * processReceiveData appends chunks to it, and processReceiveOver decodes the result and delivers
 * it. netState marks the page ready or failed from the request's state code. pageIndex is 1-based,
 * and one is subtracted before it is used as an index into pics and setPicFlag. When continuous is
 * set, the next page is chained from this one in both netState and processReceiveOver.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.listener.NetStateListener;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.request.RequestTask;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.StringUtil;

import java.io.ByteArrayOutputStream;

public class PicDownloadReceiver extends RequestTask implements ReceiveListener,
        NetStateListener {
    boolean continuous = false;

    /**
     * 1-based page number; pics and setPicFlag are indexed with pageIndex - 1.
     */
    int pageIndex = 1;

    /**
     * Response body buffer, replaced on each response header and set to null by stop; it is null
     * until the first header arrives.
     */
    public ByteArrayOutputStream pageData = null;

    /**
     * Requests follow no redirects and use no keep-alive; this object handles both the received
     * data and errors.
     */
    public PicDownloadReceiver() {
        super(SettingsStore.accountAlias);
        this.callback = this;
        this.followRedirect = false;
        this.keepAlive = false;
        this.errorHandler = this;
    }

    @Override
    public void netState(byte state, RequestTask stream) {
        // Nothing happens once the viewer has been destroyed.
        if (PicViewActivity.instance.isDestroyed()) {
            return;
        }

        // States 1, 2, 10 and 11 flag the page as ready (last argument true); every other state
        // flags it as failed.
        switch (state) {
        case 2:
        case 1:
        case 10:
        case 11:
            PicViewActivity.instance.setPicFlag(pageIndex - 1, continuous, true);

            // In continuous mode the next page k = pageIndex + 1 is chained. Reverse mode calls
            // preloadPrevious(k) while k is within lastIndex. Forward mode calls preloadThumbs(k),
            // after preloadPrevious(1) when k passes the end: with 5 pages, pageIndex 5 gives k 6.
            if (continuous) {
                int k = pageIndex + 1;

                if (ImagePreloader.getInstance().reverse) {
                    if (k <= ImagePreloader.getInstance().lastIndex) {
                        ImagePreloader.getInstance().preloadPrevious(k);
                    }
                } else {
                    if (k > PicViewActivity.pics.length) { //wrap around to the first page
                        ImagePreloader.getInstance()
                                .preloadPrevious(1);
                    }
                    ImagePreloader.getInstance().preloadThumbs(k);
                }
            }

            break;

        default:
            PicViewActivity.instance.setPicFlag(pageIndex - 1, continuous, false);
        }

    }

    @Override
    public void processReceiveCmd(String[] headers, String[] values,
            int totalLen,
            int startLen, RequestTask stream) {
        // Each response gets a new buffer, so bytes from an earlier response are not mixed in.
        pageData = null;
        pageData = new ByteArrayOutputStream();
    }

    @Override
    public void processReceiveData(byte[] data, int len) {
        // Each chunk requests a repaint. processReceiveCmd must have created the buffer first.
        LockEventManager.markRepaint();
        pageData.write(data, 0, len);
    }

    @Override
    public void processReceiveOver(Object data) {
        try {
            // Set before decoding, whatever the outcome.
            ImagePreloader.getInstance().thumbPending = true;

            byte[] rd = null;
            Object img = null;
            StringUtil.reset();

            // The image comes from the buffered body when no data object is given, from decoding a
            // byte array, or from the data object itself. Running out of memory triggers a gc;
            // that and any other decode failure leave img null.
            if (data == null && pageData != null) {
                try {
                    rd = pageData.toByteArray();
                    img = com.calvolia.adapter.ui.GraphicsHelper.decodeImageWithDensity(rd, 0, rd.length, 4);
  
                } catch (OutOfMemoryError oom) {
                    img = null;
                    System.gc();
                } catch (Throwable ex) {
                }

            } else if (data instanceof byte[]) {
                rd = (byte[]) data;
                img = com.calvolia.adapter.ui.GraphicsHelper.decodeImageWithDensity(rd, 0, rd.length, 4);
            } else {
                img = data;
            }

            // In continuous mode, a page whose pics entry is already visible is skipped, and no
            // further page is chained.
            if (continuous) {
            	if (PicViewActivity.pics[pageIndex-1].visible) {
                    return;
            	} //otherwise proceed
                
                PicViewActivity.instance.onPicLoaded(pageData, img, rd, pageIndex, continuous,ImagePreloader.getInstance());

                int k = pageIndex + 1;

                if (ImagePreloader.getInstance().reverse) {
                    if (k <= ImagePreloader.getInstance().lastIndex) {
                        ImagePreloader.getInstance().preloadPrevious(k);
                    }
                } else {
                    if (k > PicViewActivity.pics.length) { //wrap around to the first page
                        ImagePreloader.getInstance()
                                .preloadPrevious(1);
                    }
                    ImagePreloader.getInstance().preloadThumbs(k);
                }
            } else {
                // When the preloader is active, the page is delivered at once with no preloadNext
                // call.
                if (ImagePreloader.getInstance().active) {
                    PicViewActivity.instance.onPicLoaded(pageData, img, rd, pageIndex, continuous,ImagePreloader.getInstance());
                } else {
                    if (ImagePreloader.getInstance().containsPending(pageIndex)) {
                        ImagePreloader.getInstance().removePending(pageIndex);
                    }

                    // Delivery is skipped only when the preloader is loading the next page, there
                    // is no buffer and the url is not cached.
                    if (ImagePreloader.getInstance().loadingNext && pageData==null && !StringUtil.isCached(url)) {
                        //nothing to show
                    } else {
                        PicViewActivity.instance.onPicLoaded(pageData, img,
                                rd,
                                pageIndex, false,ImagePreloader.getInstance());    
                    }
                    
                    // The next page is requested unless the viewer blocks or suspends preloading.
                    if (!PicViewActivity.instance.preloadBlocked && !PicViewActivity.instance.preloadSuspended) {
                        ImagePreloader.getInstance()
                                .preloadNext();
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including one from the viewer callbacks, is printed and logged, and not
            // rethrown.
            e.printStackTrace();
            MscLogger.logThrowable("picviewactivity",e);
        }
    }


    /** Whether the following pages are fetched once this one arrives. */
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    /** Stops this download: the request is cancelled and its data dropped. */
    public void stop() {
        // Marks the request cancelled and drops any buffered bytes.
        setCancelled(true);
        pageData = null;
    }
}
