/*
 * Carries out on the activity the numbered requests posted by other viewer classes. The show,
 * scale and clear animation listeners send 7, 8 and 9 when an animation ends, and the rotate
 * listener sends 18 or 19. A gallery tap sends 13 and the hide timer sends 14. Cases change both
 * activity fields and the static page state in PicViewActivity, such as pics, currentPage,
 * currentBitmap and nextBitmap. Several cases set touchEnabled back to true, undoing the listeners
 * that cleared it when their animation began.
 */
package com.calvolia.adapter.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.widget.ImagePreloader;
import com.calvolia.widget.RemoteImage;
import com.calvolia.widget.UiManager;

import java.io.IOException;
import java.io.InputStream;

class PicViewHandler extends Handler
{
final PicViewActivity activity;

PicViewHandler(PicViewActivity activity)
{
	this.activity = activity;
}

  /**
   * All UI changes from timers, threads and animation listeners pass through here. Nothing is
   * handled while destroyed is set.
   */
  public void handleMessage(Message msg)
  {
    if (this.activity.destroyed)
      return;
    switch (msg.what)
    {
    default:
      return;
    case 0:
      this.activity.showPicture(msg.obj);
      return;
    case 1:
      this.activity.showLoadedPage();
      return;
    case 2:
      this.activity.fitImage(true);
      return;
    case 3:
    {
    	final Object data = msg.obj;
      this.activity.showPicture(data);
        return;
    }case 4:
      if (!(msg.obj instanceof String))
        return;
      this.activity.displayToast((String)msg.obj);
      return;
    case 5:
    	// Resources are released and the activity finished before the optional toast, which uses
    	// PlatformUtil.context. If releaseResources throws, finish and the toast are skipped.
    	try {
			this.activity.releaseResources();
			this.activity.finish();
		    if (msg.obj instanceof String)
		    	PlatformUtil.showToast((String) msg.obj, PlatformUtil.context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	      return;
    case 7:
      // Sent by ShowAnimationListener. The animation is removed first, so from here on only the
      // matrix positions the view.
      if ((msg.obj == null) || (!(msg.obj instanceof DHImageView)))
        return;
      DHImageView shownView = (DHImageView)msg.obj;
      shownView.clearAnimation();
      shownView.setAnimation(null);
      if (shownView.equals(this.activity.imageView))
      {
        // The drag offset is folded into the base matrix: a dragDx of 40 leaves the image 40
        // pixels further right.
        this.activity.baseMatrix.postTranslate(this.activity.dragDx, this.activity.dragDy);
        this.activity.applyMatrix(shownView, this.activity.baseMatrix);
        this.activity.touchEnabled = true;
        return;
      }
      if (!shownView.equals(this.activity.nextImageView))
        return;
      this.activity.imageParams = ((AbsoluteLayout.LayoutParams)this.activity.nextImageView.getLayoutParams());
      this.activity.pageMatrix.reset();
      // The next view's matrix is rebuilt from scratch, with its horizontal place at pageOffsetX
      // plus the layout x; for example, 0 plus 320 gives 320.
      this.activity.pageMatrix.postTranslate(this.activity.pageOffsetX + this.activity.imageParams.x, this.activity.pageOffsetY);
      this.activity.applyMatrix(shownView, this.activity.pageMatrix);
      this.activity.touchEnabled = true;
      // pendingIndex is a 1-based page number. A value in range loads that page's source once and
      // is then reset to 0.
      if ((PicViewActivity.pendingIndex > 0) && (PicViewActivity.pendingIndex <= PicViewActivity.pics.length))
      {
        this.activity.loadImageSource(PicViewActivity.pics[(PicViewActivity.pendingIndex - 1)].key, false);
        PicViewActivity.pendingIndex = 0;
      }
      PicViewActivity.nextBitmap = null;
      this.activity.nextImageView.setImageBitmap(null);
      return;
    case 8:
      // Sent by ScaleAnimationListener; only the main image view is scaled back.
      if ((msg.obj == null) || (!(msg.obj instanceof DHImageView)))
        return;
      DHImageView scaledView = (DHImageView)msg.obj;
      scaledView.clearAnimation();
      scaledView.setAnimation(null);
      if (!scaledView.equals(this.activity.imageView))
        return;
      float[] values = new float[9];
      this.activity.baseMatrix.getValues(values);
      this.activity.readMatrixState(values);
      // Scaling by scaleMin over scaleCurrent about the view centre brings the image to the
      // minimum scale: with scaleCurrent 2 and scaleMin 1, the factor is 0.5.
      this.activity.baseMatrix.postScale(this.activity.scaleMin / this.activity.scaleCurrent, this.activity.scaleMinY / this.activity.scaleCurrentY, scaledView.getWidth() / 2.0F, scaledView.getHeight() / 2.0F);
      this.activity.applyMatrix(scaledView, this.activity.baseMatrix);
      this.activity.touchEnabled = true;
      return;
    case 9:
      // Sent by ClearAnimationListener. For the main view, the bitmap is dropped and the page
      // turned by edge flag; for the next view, only touch comes back.
      if ((msg.obj == null) || (!(msg.obj instanceof DHImageView)))
        return;
      DHImageView clearedView = (DHImageView)msg.obj;
      clearedView.clearAnimation();
      if (clearedView.equals(this.activity.imageView))
      {
    	this.activity.imageView.setImageBitmap(null);
        // The two edge flags are tested separately, so with both set, changePage runs with 5 and
        // then with 6.
        if (this.activity.leftEdge)
          this.activity.changePage(5);
        if (this.activity.rightEdge)
          this.activity.changePage(6);
        this.activity.edgeArmed = false;
        return;
      }
      if (!clearedView.equals(this.activity.nextImageView))
        return;
      this.activity.touchEnabled = true;
      return;
    case 10:
    	this.activity.gridAdapter.notifyDataSetChanged();
    	return;
    case 11:
    {
      // Starting a page change clears nextBitmap, rotation and dragDx; dragDy keeps its value.
      PicViewActivity.nextBitmap = null;
      this.activity.rotation = 0;
      this.activity.dragDx = 0.0F;
      // arg1 is a 0-based position and page is 1-based: an arg1 of 0 gives page 1, read from
      // pics[0].
      int page = msg.arg1 + 1;
      int startPreload;
      // Staying on the same page reloads only when no bitmap is current. A bitmap that is present
      // is kept, and preloading still runs.
      if (PicViewActivity.currentPage == page)
      {
        if (PicViewActivity.currentBitmap == null)
        {
          if (PicViewActivity.pics[page - 1].selected)
          {
            // A selected page with a tag is decoded from that file. If the file cannot be opened,
            // the blank drawable stands in when there is one.
            if (PicViewActivity.pics[page - 1].tag != null)
            {
              InputStream stream;
              try
              {
                stream = FileUtil.openInputStream(PicViewActivity.pics[page - 1].tag);
              }
              catch (IOException e)
              {
                e.printStackTrace();
                stream = null;
              }
              if (stream != null)
              {
                PicViewActivity.setCurrentBitmap(GraphicsHelper.decodeImageStream(stream, 4, false));
                try
                {
                  stream.close();
                  startPreload = 1;
                }
                catch (IOException e)
                {
                  e.printStackTrace();
                  startPreload = 1;
                }
              }
              else
              {
                if (PicViewActivity.blankDrawable != null)
                  PicViewActivity.currentBitmap = PicViewActivity.blankDrawable;
                startPreload = 1;
              }
            }
            else if (!PicViewActivity.pics[page - 1].loading)
            {
              // A page that is neither cached nor loading goes to ImagePreloader.displayImage. A
              // startPreload of 0 keeps the preload chain from starting on top of it.
              ImagePreloader.getInstance().displayImage(PicViewActivity.pics[page - 1].key, page, true);
              startPreload = 0;
            }
            else if (PicViewActivity.blankDrawable != null)
            {
              PicViewActivity.currentBitmap = PicViewActivity.blankDrawable;
              startPreload = 1;
            }
            else
            {
              startPreload = 1;
            }
          }
          else if (PicViewActivity.blankDrawable != null)
          {
            PicViewActivity.currentBitmap = PicViewActivity.blankDrawable;
            startPreload = 1;
          }
          else
          {
            startPreload = 1;
          }
        }
        else
        {
          startPreload = 1;
        }
      }
      else
      {
        if (PicViewActivity.pics[page - 1].selected)
        {
          // Moving to another page drops the current bitmap first, so a failed open with no blank
          // drawable leaves it null.
          PicViewActivity.setCurrentBitmap((Object) null);
          if (PicViewActivity.pics[page - 1].tag != null)
          {
            InputStream stream;
            try
            {
              stream = FileUtil.openInputStream(PicViewActivity.pics[page - 1].tag);
            }
            catch (IOException e)
            {
              e.printStackTrace();
              stream = null;
            }
            if (stream != null)
            {
              PicViewActivity.setCurrentBitmap(GraphicsHelper.decodeImageStream(stream, 4, false));
              try
              {
                stream.close();
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }
              startPreload = 1;
            }
            else
            {
              if (PicViewActivity.blankDrawable != null)
                PicViewActivity.currentBitmap = PicViewActivity.blankDrawable;
              startPreload = 1;
            }
          }
          else if (!PicViewActivity.pics[page - 1].loading)
          {
            ImagePreloader.getInstance().displayImage(PicViewActivity.pics[page - 1].key, page, true);
            startPreload = 0;
          }
          else
          {
            if (PicViewActivity.blankDrawable != null)
              PicViewActivity.currentBitmap = PicViewActivity.blankDrawable;
            startPreload = 1;
          }
        }
        else
        {
          String key = PicViewActivity.pics[page - 1].key;
          // For an unselected page, the image comes from UiManager's source lookup with code 5.
          // Only a RemoteImage result is used; anything else falls back to the blank drawable.
          Object source = UiManager.getInstance().dispatchSource((byte)5, key, null, null, null);
          if ((source != null) && ((source instanceof RemoteImage)))
          {
            PicViewActivity.setCurrentBitmap(((RemoteImage)source).getImage());
            startPreload = 1;
          }
          else
          {
            if (PicViewActivity.blankDrawable != null)
              PicViewActivity.currentBitmap = PicViewActivity.blankDrawable;
            startPreload = 1;
          }
        }
        // currentPage still names the page being left, since setCurrentPage runs only below, so
        // this reloads that page's source.
        this.activity.loadImageSource(PicViewActivity.pics[(PicViewActivity.currentPage - 1)].key, true);
      }
      PicViewActivity.setCurrentPage(page);
      PicViewActivity.currentIndex = page;
      this.activity.showPicture(PicViewActivity.currentBitmap);
      if (startPreload != 0)
      {
        ImagePreloader.getInstance().thumbPending = true;
        ImagePreloader.getInstance().setCurrentIndex(page);
        ImagePreloader.getInstance().preloadNext();
      }
      return;
    }
    case 12:
      // Undoes the gallery tap's switch-off: loading stops, the preloader is enabled, and its
      // index is set to the current page.
      ImagePreloader.getInstance().stopLoading();
      ImagePreloader.getInstance().enabled = true;
      ImagePreloader.getInstance().setIndex(PicViewActivity.currentPage);
      return;
    case 13:
      // arg1 is the tapped gallery position; the flip runs from 0 to 90 degrees.
      this.activity.animateFlip(0.0F, 90.0F, msg.arg1);
      return;
    // Message 14 hides the toolbar. With the grid visible, the bottom bar stays and auto-hide is
    // cancelled.
    case 14:
      this.activity.toolbarView.setVisibility(View.GONE);
      if (this.activity.gridView.getVisibility() == View.VISIBLE)
      {
        this.activity.cancelAutoHide();
        return;
      }
      this.activity.bottomBar.setVisibility(View.GONE);
      this.activity.slideBottomBarOut();
      return;
    case 15:
      // A PicItem payload only refreshes the grid. A ProgressBar payload is hidden when arg1 is 0
      // and shown otherwise.
      if ((msg.obj instanceof PicItem))
      {
    	this.activity.gridAdapter.notifyDataSetChanged();
      }
      else if ((msg.obj instanceof ProgressBar) && ((ProgressBar)msg.obj != null))
      {
        if (msg.arg1 == 0)
        {
          // The visibility check limits the chrome calls to real changes: two hide messages in a
          // row call disableChrome once.
          if (((ProgressBar)msg.obj).getVisibility() != View.GONE)
          {
            ((ProgressBar)msg.obj).setVisibility(View.GONE);
            this.activity.disableChrome();
          }
        }
        else if (((ProgressBar)msg.obj).getVisibility() != View.VISIBLE)
        {
          ((ProgressBar)msg.obj).setVisibility(View.VISIBLE);
          this.activity.enableChrome();
        }
      }
      this.activity.imageView.invalidate();
      return;
    // Message 16 toggles: after fitImage(false) clears layoutReset, the next press always takes
    // fitImage(true).
    case 16:
    {
    	float [] matrixValues = new float[9];
      this.activity.baseMatrix.getValues(matrixValues);
      this.activity.readMatrixState(matrixValues);
      // The scale is compared by absolute value and exact float equality with the page's
      // fitScaleX, so a mirrored -0.8 counts as fitted at 0.8.
      if ((Math.abs(this.activity.scaleCurrent) != PicViewActivity.pics[(PicViewActivity.currentPage - 1)].fitScaleX) && (this.activity.layoutReset))
      {
    	  this.activity.layoutReset = false;
    	  this.activity.fitImage(false);
        return;
      }
      this.activity.layoutReset = true;
      this.activity.fitImage(true);
      return;
    }
    case 17:
    {
      int j = msg.arg1;
      // arg1 and arg2 are independent 1-based page numbers bounded by pageCount: an arg1 of 3 with
      // an arg2 of 0 loads only pics[2].
      if ((j > 0) && (j <= PicViewActivity.pageCount))
        this.activity.loadImageSource(PicViewActivity.pics[(j - 1)].key, true);
      int i = msg.arg2;
      if ((i > 0) && (i <= PicViewActivity.pageCount))
      {
    	  this.activity.loadImageSource(PicViewActivity.pics[(i - 1)].key, true);
      }
      return;
    }
    case 18:
    	// Sent by RotateAnimationListener when flipForward is set. The image is refitted before
    	// the quarter turn, so the turn starts from the fitted matrix.
    	this.activity.imageView.clearAnimation();
      this.activity.imageView.setAnimation(null);
      this.activity.fitImage(true);
      this.activity.baseMatrix.postRotate(-90.0F, this.activity.imageView.getWidth() / 2, this.activity.imageView.getHeight() / 2);
      this.activity.applyMatrix(this.activity.imageView, this.activity.baseMatrix);
      this.activity.rotation -= 90;
      // Java keeps the sign of the remainder, so rotation runs 0, -90, -180, -270, and then -360 %
      // 360 gives 0.
      this.activity.rotation %= 360;
      return;
      case 19: this.activity.imageView.clearAnimation();
      this.activity.imageView.setAnimation(null);
      this.activity.fitImage(true);
      this.activity.baseMatrix.postRotate(90.0F, this.activity.imageView.getWidth() / 2.0F, this.activity.imageView.getHeight() / 2.0F);
      this.activity.applyMatrix(this.activity.imageView, this.activity.baseMatrix);
      // Here rotation climbs to 90, 180 and 270, then wraps back to 0.
      this.activity.rotation += 90;
      this.activity.rotation %= 360;
    }
  }
}
