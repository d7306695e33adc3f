/*
 * Full-screen picture viewer that shows one entry of the static pics array at a time, lets the
 * user drag, pinch-zoom and rotate it, and switches to a thumbnail grid on request. When a drag
 * uncovers an edge, it prepares the neighbouring picture beside the current one and commits the
 * flip on release. Pictures arrive asynchronously through ImagePreloader and onPicLoaded, which
 * fill currentBitmap or nextBitmap and post numbered messages to handler so the views are updated
 * from there. Four matrices carry the geometry: baseMatrix places the current picture, savedMatrix
 * is its copy at gesture start, pageMatrix places the neighbour and lastMatrix copies it. Page
 * numbers in currentPage, currentIndex and pendingIndex count from 1, while pics is indexed from
 * 0. Launch input and page state live in static fields, so a restart started by processBack reuses
 * them, and releaseResources clears them before the back key or close button finishes the
 * activity.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.versionlevel.VersionCompat;
import com.calvolia.app.AppManager;
import com.calvolia.listener.BackProcessor;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.callback.MainApplication;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.ImageCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.Task;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.widget.Assets;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.ImagePreloader;
import com.calvolia.widget.ItemGrid;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.MenuEntry;
import com.calvolia.widget.PageLoader;
import com.calvolia.widget.PicDownloadReceiver;
import com.calvolia.widget.RemoteImage;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Receives bottom-bar clicks, touches on the picture and the two chrome buttons, toolbar menu
 * clicks, the BackProcessor call whose processBack copies the shown picture to a path, and Task
 * ticks from DrawableCache.
 */
public class PicViewActivity extends Activity
		implements
			View.OnClickListener,
			View.OnTouchListener,
			ComponentClickListener,
			BackProcessor,
			Task {
	/**
	 * Set in onCreate; processBack uses it as the context and class for the restart intent.
	 */
	public static PicViewActivity instance = null;

	/**
	 * Bitmap with the no-picture text drawn in white; it stands in for a picture that failed or is
	 * still loading, and rotate, zoom and save compare currentBitmap against it by identity.
	 */
	public static BitmapDrawable blankDrawable;

	/**
	 * Shows currentBitmap through baseMatrix; it is set to null by the save menu entry and by
	 * releaseResources, which is why applyMatrix tolerates null.
	 */
	DHImageView imageView;

	/**
	 * Shows the neighbouring picture (nextBitmap) through pageMatrix while a drag moves the
	 * current picture aside.
	 */
	DHImageView nextImageView;

	/**
	 * Bound to the menu button view: pressing it toggles toolbarView, and releasing it restarts
	 * the auto-hide timer.
	 */
	DHImageView prevButton;

	/**
	 * Bound to the close button view: releasing it calls releaseResources and finishes the
	 * activity.
	 */
	private DHImageView nextButton;

	GridView gridView;

	/**
	 * Maps the current picture onto imageView: fit scale, centring offset inside the pane and
	 * rotation from fitImage, plus any drag and zoom applied on top.
	 */
	Matrix baseMatrix = new Matrix();

	/**
	 * Copy of baseMatrix taken at ACTION_DOWN and at pinch start; zoomGesture rescales from it,
	 * and dragImage and snapAfterFlip read the picture's starting position from it.
	 */
	Matrix savedMatrix = new Matrix();

	/**
	 * Places the neighbour picture in nextImageView; dragImage translates it together with
	 * baseMatrix so both pictures move as one strip.
	 */
	Matrix pageMatrix = new Matrix();

	/**
	 * Snapshot of pageMatrix taken when the neighbour is placed and at ACTION_DOWN.
	 */
	Matrix lastMatrix = new Matrix();

	/**
	 * Touch-down position with x in parent-layout coordinates (event x plus imageParams.x), so it
	 * stays comparable when the pane sits at a negative offset.
	 */
	private PointF downPoint = new PointF();

	private PointF midPoint = new PointF();

	final int touchModeNone = 0;

	final int touchModeDrag = 1;

	final int touchModeZoom = 2;

	/**
	 * Holds touchModeNone, touchModeDrag or touchModeZoom, and -1 while touchEnabled is false.
	 */
	int touchMode = touchModeNone;

	/**
	 * Finger distance at the second pointer's down; zoomGesture divides the current distance by it
	 * to get the scale factor.
	 */
	float pinchSpacing;

	/**
	 * Set to true on every page change and on the grid switch.
	 */
	public boolean layoutReset = true;

	/**
	 * Last move position in the same coordinates as downPoint; both being 0 means no move since
	 * the gesture started, so the next move measures from downPoint.
	 */
	float lastX, lastY;

	public boolean destroyed = false;

	/**
	 * True while a chrome button is held, so move and second-pointer events are ignored and
	 * pointer-up does no snapping.
	 */
	public boolean chromeTouched = false;

	public Handler handler;

	private TextView pageLabel;

	private DisplayMetrics displayMetrics;

	/**
	 * Degrees that fitImage rotates the picture by; readMatrixState picks matrix cells and signs
	 * by this value, and page changes and the grid switch reset it to 0.
	 */
	int rotation;

	LayoutInflater inflater;

	/**
	 * Alpha in 0..255 that dragImage computes for the progress indicator while no picture is
	 * shown.
	 */
	private int chromeAlpha;

	private boolean fadingChrome;

	/**
	 * Held as Object: a BitmapDrawable is drawn, while null or any other object makes the view
	 * show the 72-pixel placeholder and the progress indicator.
	 */
	public static Object currentBitmap = null;

	/**
	 * Neighbour picture loaded for the flip; during a flip showCachedPic writes here instead of
	 * into currentBitmap, and onPicLoaded keeps it only in image mode.
	 */
	public static Object nextBitmap = null;

	/**
	 * Page being moved to; it differs from currentPage until showLoadedPage or showPicture copies
	 * it over, and changePage keeps it within 1..pageCount.
	 */
	public static int currentIndex = 1;

	/**
	 * Neighbour page chosen by flipToAdjacentPage; 0 means none is pending.
	 */
	public static int pendingIndex = 0;

	public static int pageCount = 1;

	public static int currentPage = 1;

	/**
	 * Text shown in the page label in grid mode, truncated to the bar width into pageInfoText.
	 */
	public static String headerText = "";

	/**
	 * Both sizes start from ScreenConfig and are replaced from the display metrics in onCreate and
	 * on configuration changes; the height excludes ScreenConfig.fontSizeBase unless the layout is
	 * full screen.
	 */
	int viewWidth = ScreenConfig.screenWidth;

	int viewHeight = ScreenConfig.screenHeight;

	/**
	 * While true, ACTION_DOWN ignores presses on the menu and close buttons; slideBottomBarIn and
	 * showPicGrid clear it.
	 */
	boolean chromeLocked = false;

	/**
	 * Layout params of the touched view; their x and y turn view coordinates into parent
	 * coordinates when the pane is shifted to a negative origin.
	 */
	AbsoluteLayout.LayoutParams imageParams;

	/**
	 * Picture handed over at launch as bytes or as a bitmap; onCreate shows it as page 1 instead
	 * of loading pics[0].key.
	 */
	public static byte[] pendingData = null;

	public static Bitmap pendingBitmap = null;

	/**
	 * The four cache values are passed to ImagePreloader.buildCacheName; cacheDensity and
	 * cacheQuality copy cacheSizeX and cacheSizeY when the class loads, and releaseResources sets
	 * them back to 10 and 0.
	 */
	public static int cacheSizeX = 10;

	public static int cacheSizeY = 0;

	public static int cacheDensity = cacheSizeX;

	public static int cacheQuality = cacheSizeY;

	/**
	 * Names of cache files written by cachePicBytes and bindPicView; showCachedPic opens an entry
	 * by its index, and null entries are skipped by indexOfCachedPath.
	 */
	public static Vector cachedPaths = null;

	/**
	 * The save menu entry acts only while this is true.
	 */
	public static boolean navigationEnabled = true;

	/**
	 * The launch arrays are parallel and index like pics; onCreate copies each one into its
	 * PicItem.
	 */
	public static String[] picNames;

	public static String[] picSubtitles;

	public static String[] orientationModes;

	public static String[] picPaths = null;

	public static boolean[] picLoaded = null;

	/**
	 * One PicItem per launch path, indexed from 0, so page n lives at pics[n - 1].
	 */
	public static PicItem[] pics;

	/**
	 * Highest page index passed to cachePicBytes.
	 */
	public static int maxLoadedIndex;

	final int smallGap = 6;

	final int mediumGap = 8;

	final int largeGap = 14;

	/**
	 * Duration in milliseconds of the flip and rotate animations.
	 */
	private final int animDuration = 400;

	/**
	 * Menu panel built once by initMenuItems and added to canvasLayout; it starts hidden.
	 */
	CanvasView toolbarView = null;

	/**
	 * Movement in pixels on either axis that turns a touch into a drag; onCreate raises it to 10
	 * when the density is above 1.
	 */
	public static float touchSlop = 5.0f * ScreenConfig.densityScale;

	public boolean busy = false;

	/**
	 * Width and height used for the current picture when no bitmap is available.
	 */
	public int placeholderSize = 72;

	/**
	 * Picture size in dp as read from the drawable; fitImage then multiplies it by the chosen
	 * scale.
	 */
	private float imageWidth = 0;

	private float imageHeight = 0;

	/**
	 * Gap kept between the current and the neighbouring picture when the neighbour is placed.
	 */
	public static final int flipOffset = ScreenConfig.densityScale * 5;

	public boolean loading = true;

	public byte fillMode = 1;

	/**
	 * Set when decoding runs out of memory; showCachedPic and onPicLoaded then post message 4 with
	 * the out-of-memory text and clear it.
	 */
	public boolean outOfMemory = false;

	public final String defaultName = "NoName.jpg";

	/**
	 * Loader of the current page, taken from ImagePreloader when that page finishes; processBack
	 * writes its pageData when no cache file exists.
	 */
	public PicDownloadReceiver loader = null;

	public static boolean exitingByUser = false;

	/**
	 * Set before opening the save page so onPause skips closing the APN session, then cleared by
	 * onPause.
	 */
	public static boolean leavingForChild = false;

	/**
	 * Set by releaseResources and cleared by onCreate; onPause closes the APN session only while
	 * it is false.
	 */
	public static boolean destroying = false;

	public static boolean restartRequested = false;

	ProgressBar progressBar;

	boolean flipForward = true;

	public static boolean autoHideEnabled = true;

	/**
	 * Timer and task that hide the bar; scheduleAutoHide replaces both, while cancelAutoHide
	 * cancels the timer but leaves the field set, so the null checks elsewhere stay true
	 * afterwards.
	 */
	public TimerTask autoHideTask = null;

	public Timer autoHideTimer = null;

	RelativeLayout bottomBar;

	public Message pendingMessage = null;

	/**
	 * Distance of the most recent snap animation; snapBackDrag and snapAfterFlip set it, and page
	 * changes and the grid switch reset it.
	 */
	float dragDx, dragDy;

	/**
	 * One third of the view width: a drag released beyond it arms the flip to a neighbour.
	 */
	int edgeThreshold = viewWidth / 3;

	/**
	 * Filled by readMatrixState from the matrix: the current scale, the fit scale of the page, the
	 * largest zoom and the shrink factor; all carry a negative sign at rotations where the matrix
	 * cells are negative.
	 */
	float scaleCurrent = 0, scaleCurrentY = 0;

	float scaleMin = 0, scaleMinY = 0;

	float scaleLimit = 2.0f, scaleStep = 0.5f;

	public static ArrayList menuItems = null;

	public static boolean toolbarVisible = true;

	boolean fullScreenLayout = false;

	/**
	 * False in grid mode; the menu button reacts only when it is true.
	 */
	boolean chromeEnabled = true;

	/**
	 * False while the thumbnail grid is shown; pointer-up snapping and neighbour preloading need
	 * it true.
	 */
	public boolean imageMode = true;

	private String pageInfoText = "";

	private AbsoluteLayout.LayoutParams gridParams = null;

	PicViewAdapter gridAdapter = null;

	int gridWidth = 0;

	int gridPadding = 12;

	/**
	 * Set on each down and second-pointer down and cleared when a pinch ends; an ACTION_UP that
	 * finds it false returns before any snapping.
	 */
	private boolean pressed = true;

	/**
	 * A drag can start only while this is true; a second pointer, a configuration change and the
	 * end of a drag clear it.
	 */
	private boolean dragArmed = true;

	/**
	 * Set when both fingers and their midpoint lie inside the picture at pinch start, and cleared
	 * at pointer-up.
	 */
	private boolean zoomCenterHit = false;

	/**
	 * True while no neighbour has been prepared in the current gesture; dragImage clears it when
	 * it prepares one and restores it when the picture moves back across the screen middle.
	 */
	public boolean edgeFree = true;

	/**
	 * Requests that flipToAdjacentPage consumes and clears in the same drag step.
	 */
	public boolean flipNextPending = false;

	public boolean flipPrevPending = false;

	/**
	 * Set when a release commits a flip, so reloadCurrentPage shows the preloaded nextBitmap
	 * through showLoadedPage instead of reloading.
	 */
	public boolean useLoadedPage = false;

	boolean touchEnabled = true;

	/**
	 * Edge results of the last drag release; edgeArmed is true when either side qualified.
	 */
	boolean leftEdge = false;

	boolean rightEdge = false;

	boolean edgeArmed = false;

	/**
	 * Offset of the neighbour picture inside its pane, set by flipToAdjacentPage.
	 */
	float pageOffsetX = 0, pageOffsetY = 0;

	long tickCount = 0L;

	/**
	 * Container holding toolbarView; animateFlip rotates it as a whole.
	 */
	AbsoluteLayout canvasLayout;

	// Launch options PlatformUtil.startPicView hands over, and the preloader's switches: nothing
	// in the viewer sets them otherwise, so they keep these values.
	public static boolean playAudio = false;
	public static boolean isLine = false;
	public boolean rotateEnabled = false;
	public boolean hasPics = true;
	public boolean preloadBlocked = false;
	public boolean preloadSuspended = false;

	/**
	 * Rotates canvasLayout about the view centre with zero depth over animDuration; fill-after
	 * keeps the end pose, and AnimationEndListener receives the target index.
	 */
	void animateFlip(float fromDegrees, float toDegrees, int index) {
		final float centerX = viewWidth / 2.0f;
		final float centerY = viewHeight / 2.0f;
		float depthZ = 0.0f;
		final FlipAnimation rotation = new FlipAnimation(this, fromDegrees, toDegrees, centerX,
				centerY, depthZ, true);

		rotation.setDuration(animDuration);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new AnimationEndListener(this, index));
		canvasLayout.startAnimation(rotation);
	}

	public static void setCurrentBitmap(Object bitmap) {
		currentBitmap = bitmap;
	}

	/**
	 * Midpoint of the first two pointers, used as the pinch centre.
	 */
	private void computeMidpoint(PointF point, MotionEvent event) {
		float x = VersionCompat.getX(event, 0) + VersionCompat.getX(event, 1);
		float y = VersionCompat.getY(event, 0) + VersionCompat.getY(event, 1);
		point.set(x / 2.0f, y / 2.0f);
	}

	public static void setCurrentPage(int page) {
		currentPage = page;
	}

	/**
	 * Clears the neighbour's matrices and image so nothing is left beside the current picture;
	 * called when a drag becomes a pinch and on configuration changes.
	 */
	public void resetMatrices() {
		pageMatrix.reset();
		lastMatrix.reset();
		nextImageView.setImageBitmap(null);
		if (nextBitmap != null) {
			nextBitmap = null;
		}
	}

	/**
	 * Code 5 steps back and code 6 steps forward; currentIndex is kept within 1..pageCount. For
	 * example, currentPage 3 with pageCount 3 and code 6 leaves everything unchanged, and any
	 * other code only resets fillMode.
	 */
	final void changePage(int page) {
		fillMode = 1;

		if (page == 5) {
			try {
				if (currentPage > 1) {
					currentIndex--;
					if (currentIndex < 1) {
						currentIndex = 1;
					}

					reloadCurrentPage();
				}
			} catch (Exception e) {
			}
		} else {
			try {
				if (page == 6 && currentPage + 1 <= pageCount) {
					currentIndex++;
					if (currentIndex > pageCount) {
						currentIndex = pageCount;
					}

					reloadCurrentPage();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Measured in parent coordinates against the previous move, so moveX is the step since the
	 * last event, not since touch-down.
	 */
	private void dragImage(MotionEvent event) {
		float moveX = event.getX() + imageParams.x - lastX;
		float moveY = event.getY() - lastY;

		// basePos is where the picture is now; lastPos is where it stood at gesture start
		// (savedMatrix).
		RectF basePos = mapImageBounds(currentBitmap);
		baseMatrix.mapRect(basePos);

		RectF lastPos = mapImageBounds(currentBitmap);
		savedMatrix.mapRect(lastPos);

		boolean crossedMid = false;
		// Detects the picture centre crossing the screen middle in the drag direction: with
		// viewWidth 480, a centre at 200 moving +50 reaches 250, which is at least 240, so it
		// counts as crossed.
		if (moveX > 0) {
			float center = basePos.left + imageParams.x + (basePos.right - basePos.left) / 2.0f;
			if (center < viewWidth / 2 && center + moveX >= viewWidth / 2) {
				crossedMid = true;
			}
		} else {
			float center = basePos.right + imageParams.x - (basePos.right - basePos.left) / 2.0f;
			if (center > viewWidth / 2 && center + moveX <= viewWidth / 2) {
				crossedMid = true;
			}
		}

		// Moving back across the middle after a neighbour was prepared drops that neighbour,
		// returns currentIndex to the shown page and passes the pending page's key to
		// loadImageSource.
		if (crossedMid && !edgeFree) {
			nextBitmap = null;
			edgeFree = true;
			nextImageView.setImageBitmap(null);

			currentIndex = currentPage;
			if (pendingIndex > 0 && pendingIndex <= pics.length) {
				loadImageSource(pics[pendingIndex - 1].key, false);
				pendingIndex = 0;
			}
		}

		// Vertical movement applies only when the picture is taller than the view; otherwise it
		// stays on its row.
		float effectiveY = moveY;
		if (basePos.bottom - basePos.top <= viewHeight) {
			effectiveY = 0.0f;
		}

		// The neighbour moves by the same amount, so the two pictures keep their spacing.
		baseMatrix.postTranslate(moveX, effectiveY);
		pageMatrix.postTranslate(moveX, effectiveY);

		RectF currentPos = mapImageBounds(currentBitmap);
		baseMatrix.mapRect(currentPos);

		// While no picture is shown, the indicator fades with the distance dragged from the start:
		// width 480 gives total 160, and a shift of 80 gives 255 - 80*1000/160*255/1000 = 255 -
		// 127 = 128; shifts of 160 or more clamp to 0.
		if (currentBitmap == null && fadingChrome) {
			int total = viewWidth / 3;
			chromeAlpha = 255 - (int) Math.abs(currentPos.left - lastPos.left) * 1000 / total * 255 / 1000;
			if (chromeAlpha > 255) {
				chromeAlpha = 255;
			} else if (chromeAlpha < 0) {
				chromeAlpha = 0;
			}

			setChromeAlpha(chromeAlpha);
		}

		// A narrower picture is judged by its centred margin: with viewWidth 480 and width 300 the
		// margin is 90, so a picture centred with its right edge at 390 triggers the next page as
		// soon as it moves one pixel left (389 + 90 < 480).
		int widthInt = (int) imageWidth;
		if (widthInt < viewWidth) {
			if (currentPage < pageCount
					&& (currentPos.right + imageParams.x + (viewWidth - widthInt) / 2 < viewWidth)) {
				if (edgeFree) {
					flipNextPending = true;
					edgeFree = false;
				}
			} else if (currentPage > 1 && currentPos.left + imageParams.x - (viewWidth - widthInt)
					/ 2 > 0) {
				if (edgeFree) {
					flipPrevPending = true;
					edgeFree = false;
				}
			}
		} else if (currentPage < pageCount && currentPos.right + imageParams.x < viewWidth) {
			if (edgeFree) {
				flipNextPending = true;
				edgeFree = false;
			}
		} else if (currentPage > 1 && currentPos.left + imageParams.x > 0) {
			if (edgeFree) {
				flipPrevPending = true;
				edgeFree = false;
			}
		}

		// The flags are set only while edgeFree is true, so the neighbour is prepared once per
		// gesture until the picture recrosses the middle.
		if (flipPrevPending || flipNextPending) {
			flipToAdjacentPage();
		}

		// Stored after the move so the next step measures from here.
		lastX = event.getX() + imageParams.x;
		lastY = event.getY();
	}

	void applyMatrix(DHImageView view, Matrix matrix) {
		if (view != null) {
			view.setImageMatrix(matrix);
		}
	}

	/**
	 * Straight-line distance between the first two pointers.
	 */
	private float pointerSpacing(MotionEvent event) {
		float deltaX = VersionCompat.getX(event, 0) - VersionCompat.getX(event, 1);
		float deltaY = VersionCompat.getY(event, 0) - VersionCompat.getY(event, 1);
		return FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY);
	}

	/**
	 * Runs on release when a flip is armed: it slides both views so the current picture leaves the
	 * screen in the drag direction, with animations whose ClearAnimationListener finishes the
	 * move.
	 */
	private void snapAfterFlip(RectF offsets) {
		imageParams = (AbsoluteLayout.LayoutParams) imageView.getLayoutParams();

		// For a picture wider than the view, with viewWidth 480: a left edge dragged to 200 (at
		// least 160) gives dragDx 280, so the picture ends at 480; a right edge at 250 leaves a
		// gap of 230 and gives dragDx -250, so it ends at 0.
		if (offsets.right - offsets.left > viewWidth) {
			if (offsets.left + imageParams.x > 0
					&& offsets.left + imageParams.x >= viewWidth / 3) {
				dragDx = viewWidth - (offsets.left + imageParams.x);
				imageView.startAnimation(translateAnimation(0, dragDx, 0, 0, imageView));
				nextImageView.startAnimation(translateAnimation(0, dragDx, 0, 0, nextImageView));
			} else if (offsets.right + imageParams.x < viewWidth
					&& viewWidth - (offsets.right + imageParams.x) >= viewWidth / 3) {
				dragDx = -(offsets.right + imageParams.x);
				imageView.startAnimation(translateAnimation(0, dragDx, 0, 0, imageView));
				nextImageView.startAnimation(translateAnimation(0, dragDx, 0, 0, nextImageView));
			}
		} else {
			// For a narrower picture, the distance is measured from its position at gesture start:
			// with viewWidth 480, a left edge moved from 90 to 260 (170, at least 160) gives gap
			// 220 and dragDx 310, so the picture ends one full width right of where it started.
			RectF baseRect = mapImageBounds(currentBitmap);
			savedMatrix.mapRect(baseRect);
			if (offsets.left + imageParams.x > baseRect.left + imageParams.x
					&& offsets.left + imageParams.x - (baseRect.left + imageParams.x) >= viewWidth / 3) {
				float gap = viewWidth - (offsets.left + imageParams.x);
				dragDx = baseRect.left + imageParams.x + gap;
				imageView.startAnimation(translateAnimation(0, dragDx, 0, 0, imageView));
				nextImageView.startAnimation(translateAnimation(0, dragDx, 0, 0, nextImageView));
			} else if (offsets.right + imageParams.x < baseRect.right + imageParams.x
					&& baseRect.right + imageParams.x - (offsets.right + imageParams.x) >= viewWidth / 3) {
				dragDx = -(offsets.right + imageParams.x + viewWidth
						- (baseRect.right + imageParams.x));
				imageView.startAnimation(translateAnimation(0, dragDx, 0, 0, imageView));
				nextImageView.startAnimation(translateAnimation(0, dragDx, 0, 0, nextImageView));
			}
		}
	}

	/**
	 * Promotes the preloaded neighbour to current and applies pageMatrix first, so the picture
	 * starts where it already was on screen; fitImage then re-centres it.
	 */
	final void showLoadedPage() {
		if (nextBitmap instanceof BitmapDrawable) {
			setProgressVisible(0);
			setCurrentBitmap(nextBitmap);
			applyMatrix(imageView, pageMatrix);
			savedMatrix.set(imageView.getImageMatrix());

			if (currentBitmap != null) {
				imageView.setImageBitmap(((BitmapDrawable) currentBitmap).getBitmap());
			} else {
				imageView.setImageBitmap(null);
			}
			imageWidth = GraphicsHelper.getDrawableDpWidth((BitmapDrawable) currentBitmap);
			imageHeight = GraphicsHelper.getDrawableDpHeight((BitmapDrawable) currentBitmap);

			nextBitmap = null;
			nextImageView.setImageBitmap(null);

			// Both values are read before currentPage is updated below: currentPage 3 with
			// currentIndex 4 gives 2, and currentIndex 2 gives 4; message 17 carries this index in
			// arg1 and the old page in arg2.
			int nextIndex = (currentIndex > currentPage) ? currentPage - 1 : currentPage + 1;

			// the neighbour showing the same picture needs no preload
			if (nextIndex > 0 && nextIndex <= pageCount
					&& pics[nextIndex - 1].key.equals(pics[currentIndex - 1].key)) {
				nextIndex = 0;
			}

			Message m = Message.obtain();
			m.what = 17;
			m.arg1 = nextIndex;
			m.arg2 = currentPage;
			handler.sendMessage(m);
		} else {
			// Without a loaded neighbour, the placeholder size stands in and the progress
			// indicator is shown.
			imageView.setImageBitmap(null);
			imageWidth = placeholderSize;
			imageHeight = placeholderSize;

			setProgressVisible(1);
		}

		setCurrentPage(currentIndex);

		// A picture whose size times three fits the view gets a view-sized pane at the origin;
		// otherwise the pane is three views wide and starts one view to the left, so it can be
		// panned both ways. For viewWidth 480, width 150 gives a 480 pane at 0 and width 200 gives
		// a 1440 pane at -480.
		float paneWidth = imageWidth * 3 < viewWidth ? viewWidth : viewWidth * 3;
		float paneHeight = imageHeight * 3 < viewHeight ? viewHeight : viewHeight * 3;
		float offsetX = imageWidth * 3 < viewWidth ? 0 : -viewWidth;
		float offsetY = imageHeight * 3 < viewHeight ? 0 : -viewHeight;

		AbsoluteLayout.LayoutParams paneLayout = new AbsoluteLayout.LayoutParams((int) paneWidth,
				(int) paneHeight, (int) offsetX, (int) offsetY);

		imageView.setLayoutParams(paneLayout);
		// fitImage rebuilds baseMatrix for the new pane, replacing the pageMatrix applied above.
		fitImage(true);

		pageLabel.setText(currentPage + "/" + pageCount);
		imageView.invalidate();
	}

	/**
	 * Rectangle of the drawable's pixel size at the origin; mapping it through a matrix gives the
	 * picture's position inside the view.
	 */
	private static RectF mapImageBounds(Object image) {
		int width = GraphicsHelper.getDrawableWidth(image);
		int height = GraphicsHelper.getDrawableHeight(image);
		return new RectF(0, 0, width, height);
	}

	/**
	 * Chooses the neighbour page, starts its load, and if nextBitmap already holds a picture,
	 * scales it to fit and places it beside the current one in nextImageView.
	 */
	private void flipToAdjacentPage() {
		pageMatrix.reset();
		int page = currentPage;
		int pageNum = currentIndex;
		float newX = 0;
		pageOffsetX = 0;
		pageOffsetY = 0;
		float translateX = 0;

		RectF basePos = mapImageBounds(currentBitmap);
		baseMatrix.mapRect(basePos);
		imageParams = (AbsoluteLayout.LayoutParams) imageView.getLayoutParams();
		RectF lastPos = mapImageBounds(currentBitmap);
		savedMatrix.mapRect(lastPos);

		// The neighbour index is clamped to 1..pageCount. Remote pictures (selected) are read from
		// their cache file when one is listed; the others go through ImagePreloader.
		if (page >= 1 && page <= pageCount && (flipPrevPending || flipNextPending)) {
			if (flipPrevPending) {
				pageNum--;
				if (pageNum < 1) {
					pageNum = 1;
				}
			} else if (flipNextPending) {
				pageNum++;
				if (pageNum > pageCount) {
					pageNum = pageCount;
				}
			}

			pendingIndex = pageNum;
			if (pics[pageNum - 1].selected) {
				String path = ImagePreloader.buildCacheName(pageNum, cacheQuality, cacheDensity,
						false);
				int index = indexOfCachedPath(path);
				if (index != -1) {
					showCachedPic(index);
				}
			} else {
				ImagePreloader.getInstance().active = true;
				ImagePreloader.getInstance().displayImage(pics[pageNum - 1].key, pageNum, false);
			}
		}

		if (nextBitmap != null && nextBitmap instanceof BitmapDrawable) {
			nextImageView.setImageBitmap(((BitmapDrawable) nextBitmap).getBitmap());

			float sourceWidth = GraphicsHelper.getDrawableDpWidth((BitmapDrawable) nextBitmap);
			float sourceHeight = GraphicsHelper.getDrawableDpHeight((BitmapDrawable) nextBitmap);

			// Same fit rule as fitImage: a 960x640 picture in a 480x800 view exceeds only the
			// width, so the scale is 0.5, the size becomes 480x320 and pageOffsetY becomes (800 -
			// 320) / 2 = 240.
			float scale = 1.0f;
			if (sourceWidth > viewWidth && sourceHeight > viewHeight) {
				scale = Math.min(viewWidth / sourceWidth, viewHeight / sourceHeight);
			} else if (sourceWidth > viewWidth) {
				scale = viewWidth / sourceWidth;
			} else if (sourceHeight > viewHeight) {
				scale = viewHeight / sourceHeight;
			}

			sourceWidth *= scale;
			sourceHeight *= scale;

			// Previous page: the pane is two views wide and starts one view left; newX is the
			// current picture's left edge without its centring margin, minus the gap, so the
			// neighbour ends flipOffset before it.
			if (page >= 1 && page <= pageCount && flipPrevPending) {
				if (sourceWidth < viewWidth) {
					pageOffsetX = (viewWidth - sourceWidth) / 2.0f;
				} else {
					pageOffsetX = 0;
				}

				if (currentBitmap != null && nextBitmap instanceof BitmapDrawable) {
					if (basePos.right - basePos.left <= viewWidth) {
						newX = basePos.left + imageParams.x - (viewWidth - (basePos.right - basePos.left))
								/ 2.0f;
					} else {
						newX = basePos.left + imageParams.x;
					}
				}

				newX -= flipOffset;
				translateX = pageOffsetX + newX;

				AbsoluteLayout.LayoutParams paneLayout = new AbsoluteLayout.LayoutParams(
						viewWidth * 2, viewHeight, -viewWidth, 0);

				nextImageView.setLayoutParams(paneLayout);
			}

			// Next page: the pane starts at the origin and the neighbour sits one view right plus
			// its centring margin, pulled back by how far the current picture has moved from its
			// start plus the gap.
			if (page >= 1 && page < pageCount && flipNextPending) {
				if (sourceWidth < viewWidth) {
					pageOffsetX = viewWidth + (viewWidth - sourceWidth) / 2.0f;
				} else {
					pageOffsetX = viewWidth;
				}

				float shift = (currentBitmap != null && nextBitmap instanceof BitmapDrawable
						? basePos.right - basePos.left <= viewWidth
								? lastPos.right + imageParams.x - (basePos.right + imageParams.x)
								: viewWidth - (basePos.right + imageParams.x)
						: newX) - flipOffset;
				translateX = pageOffsetX - shift;

				AbsoluteLayout.LayoutParams paneLayout = new AbsoluteLayout.LayoutParams(
						viewWidth * 2, viewHeight, 0, 0);

				nextImageView.setLayoutParams(paneLayout);
			}

			if (sourceHeight <= viewHeight) {
				pageOffsetY = (viewHeight - sourceHeight) / 2.0f;
			} else {
				pageOffsetY = 0;
			}

			pageMatrix.postScale(scale, scale);
			pageMatrix.postTranslate(translateX, pageOffsetY);
			lastMatrix.set(pageMatrix);
			applyMatrix(nextImageView, pageMatrix);
		} else {
			nextImageView.setImageBitmap(null);
		}

		// Cleared here so the next drag step does not prepare the neighbour again.
		flipPrevPending = false;
		flipNextPending = false;
		nextImageView.invalidate();
	}

	private BitmapDrawable asBitmapDrawable(Object object) {
		if (object != null) {
			if (object instanceof BitmapDrawable) {
				return (BitmapDrawable) object;
			}
			return null;
		}
		return null;
	}

	/**
	 * A failed picture shows its title instead of the image; otherwise the image is shown and the
	 * title hidden.
	 */
	private void showHolderImage(PageViewHolder holder, boolean failed) {
		if (holder != null) {
			if (failed) {
				if (holder.imageView != null) {
					holder.imageView.setVisibility(View.GONE);
					holder.imageView.invalidate();
				}
				if (holder.titleView != null) {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.invalidate();
				}
			} else {
				if (holder.imageView != null) {
					holder.imageView.setVisibility(View.VISIBLE);
					holder.imageView.invalidate();
				}
				if (holder.titleView != null) {
					holder.titleView.setVisibility(View.GONE);
					holder.titleView.invalidate();
				}
			}
		}
	}

	/**
	 * With scaled true, computes the fit scale and stores it in pics as the page's minimum zoom;
	 * with false, it reuses the magnitude of the current zoom. It then centres the picture in the
	 * pane and applies rotation.
	 */
	void fitImage(boolean scaled) {
		float scale = 1.0f;

		if (scaled) {
			if (currentBitmap == null) {
				imageWidth = placeholderSize;
				imageHeight = placeholderSize;
			} else {
				imageWidth = GraphicsHelper.getDrawableDpWidth(currentBitmap);
				imageHeight = GraphicsHelper.getDrawableDpHeight(currentBitmap);
			}

			float scaleFactor = 1.0f;
			// Only an oversized side shrinks the picture, and smaller pictures keep scale 1:
			// 1000x600 dp in a 480x800 view exceeds only the width, so the scale is 0.48 and the
			// size becomes 480x288.
			if (imageWidth > viewWidth && imageHeight > viewHeight) {
				scaleFactor = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
				scale = scaleFactor;
			} else {
				if (imageWidth > viewWidth) {
					scale = viewWidth / imageWidth;
				}

				if (imageHeight > viewHeight) {
					scale = viewHeight / imageHeight;
				}
			}

			if (pics != null && pics.length != 0) {
				pics[currentPage - 1].fitScaleX = scale;
				pics[currentPage - 1].fitScaleY = scale;
			}
		} else {
			scale = Math.abs(scaleCurrent);
		}

		imageWidth *= scale;
		imageHeight *= scale;
		float offsetX = 0, offsetY = 0;

		imageParams = (AbsoluteLayout.LayoutParams) imageView.getLayoutParams();
		// A pane at a negative origin needs that offset added back: pane x -480 with a 480-wide
		// picture gives offsetX 480, and pane y -800 with height 288 gives offsetY 800 + 256 =
		// 1056. Panes sized MATCH_PARENT (-1) get no centring.
		if (imageParams.width != -1 && imageParams.height != -1) {
			if (imageParams.x < 0) {
				offsetX = -imageParams.x + (viewWidth - imageWidth) / 2.0f;
			} else {
				offsetX = (viewWidth - imageWidth) / 2.0f;
			}

			if (imageParams.y < 0) {
				offsetY = -imageParams.y + (viewHeight - imageHeight) / 2.0f;
			} else {
				offsetY = (viewHeight - imageHeight) / 2.0f;
			}
		}

		baseMatrix.reset();
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate(offsetX, offsetY);
		// Rotation goes last, about the view centre, so it turns the already scaled and centred
		// picture.
		baseMatrix.postRotate(rotation, imageView.getWidth() / 2.0f, imageView.getHeight() / 2.0f);
		applyMatrix(imageView, baseMatrix);
	}

	/**
	 * Shows currentBitmap, or the given picture when it is not null, with a fresh pane and fit;
	 * unlike showLoadedPage it neither reuses pageMatrix nor asks for a neighbour preload.
	 */
	void showPicture(Object picture) {
		if (picture != null) {
			setCurrentBitmap(picture);
		}

		if (currentBitmap instanceof BitmapDrawable) {
			setProgressVisible(0);
			setCurrentBitmap(currentBitmap);
			imageView.setImageBitmap(((BitmapDrawable) currentBitmap).getBitmap());
			savedMatrix.set(imageView.getImageMatrix());
			imageWidth = GraphicsHelper.getDrawableDpWidth((BitmapDrawable) currentBitmap);
			imageHeight = GraphicsHelper.getDrawableDpHeight((BitmapDrawable) currentBitmap);
		} else {
			imageView.setImageBitmap(null);
			imageWidth = placeholderSize;
			imageHeight = placeholderSize;
			setProgressVisible(1);
		}

		float paneWidth = imageWidth * 3 < viewWidth ? viewWidth : viewWidth * 3;
		float paneHeight = imageHeight * 3 < viewHeight ? viewHeight : viewHeight * 3;
		float offsetX = imageWidth * 3 < viewWidth ? 0 : -viewWidth;
		float offsetY = imageHeight * 3 < viewHeight ? 0 : -viewHeight;

		AbsoluteLayout.LayoutParams paneLayout = new AbsoluteLayout.LayoutParams((int) paneWidth,
				(int) paneHeight, (int) offsetX, (int) offsetY);

		imageView.setLayoutParams(paneLayout);

		fitImage(true);

		pageLabel.setText(currentPage + "/" + pageCount);
		imageView.invalidate();
	}

	/**
	 * The menu entries are created once and kept in a static list; componentClick tells them apart
	 * only by their text.
	 */
	private void initMenuItems() {
		if (menuItems == null) {
			menuItems = new ArrayList();

			MenuEntry menuItem = new MenuEntry();
			menuItem.setText(Strings.rotateLeftText);
			menuItem.setClickListener(this);
			menuItems.add(menuItem);

			menuItem = new MenuEntry();
			menuItem.setText(Strings.rotateRightText);
			menuItem.setClickListener(this);
			menuItems.add(menuItem);

			menuItem = new MenuEntry();
			menuItem.setText(Strings.allPicturesText);
			menuItem.setClickListener(this);
			menuItems.add(menuItem);

			menuItem = new MenuEntry();
			menuItem.setText(Strings.saveText);
			menuItem.setClickListener(this);
			menuItems.add(menuItem);
		}

		// The panel is a grid half the screen wide plus padding, placed 6 pixels from the right
		// edge and just below the title bar image, with room for the header image and margins of 8
		// and 14.
		if (toolbarView == null) {
			ItemGrid panelGrid = new ItemGrid(viewWidth >> 1);
			panelGrid.updateTailRange();
			gridWidth = panelGrid.getWidth();
			toolbarView = new CanvasView(this, panelGrid);

			int placeholderHeight = Assets.menuHeaderImage().getHeight();
			gridParams = new AbsoluteLayout.LayoutParams(gridWidth + gridPadding * 2,
					panelGrid.getHeight() + placeholderHeight + 8 + 14, viewWidth - gridWidth
							- gridPadding * 2 - 6, Assets.titleBarImage().getHeight());

			panelGrid.setX(gridPadding);
			panelGrid.setY(Assets.menuHeaderImage().getHeight() + 8);
			toolbarView.setOffsetX(gridPadding);
			toolbarView.setOffsetY(placeholderHeight + 8);

			toolbarView.setLayoutParams(gridParams);
			toolbarView.setVisibility(View.GONE);
		}
	}

	public void cancelAutoHide() {
		if (autoHideTimer != null) {
			autoHideTimer.cancel();
		}
	}

	/**
	 * Slides the bar down from one own height above over 500 ms and unlocks the chrome buttons.
	 */
	public void slideBottomBarIn() {
		Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);

		slideIn.setDuration(500);
		bottomBar.startAnimation(slideIn);
		chromeLocked = false;
	}

	/**
	 * Slides the bar up by its own height over 500 ms; SlideOutListener handles the end.
	 */
	public void slideBottomBarOut() {
		Animation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1);

		slideOut.setDuration(500);
		bottomBar.startAnimation(slideOut);
		slideOut.setAnimationListener(new SlideOutListener(this));
	}

	private void initHandler() {
		if (handler == null) {
			handler = new PicViewHandler(this);
		}
	}

	/**
	 * Normalises the path before handing it to ImageCache: backslashes become slashes, "res:name"
	 * becomes the image directory plus the part after the first colon (later parts are dropped),
	 * and in "jsdata:" paths every colon becomes a slash.
	 */
	void loadImageSource(Object object, boolean showProgress) {
		String imagePath = (String) object;
		if (imagePath.indexOf("\\") > -1) {
			imagePath = imagePath.replace('\\', '/');
		}

		if (imagePath.startsWith("res:")) {
			String[] segments = StringUtil.split(imagePath, ":");
			imagePath = ScreenConfig.imageDirectory + segments[1];
		} else if (imagePath.startsWith("jsdata:")) {
			imagePath = imagePath.replace(':', '/');
		}

		ImageCache.touch(imagePath, MainApplication.currentAppDir, showProgress);
	}

	/**
	 * Switches to the thumbnail grid: the bar stays visible with no timer, the toolbar closes,
	 * rotation and drag reset, the adapter is created on first use, and chrome is disabled.
	 */
	private void showPicGrid() {
		if (autoHideTimer != null) {
			cancelAutoHide();
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			if (bottomBar.getVisibility() == View.GONE) {
				bottomBar.setVisibility(View.VISIBLE);
			}
		}

		if (toolbarView.getVisibility() == View.VISIBLE) {
			toolbarView.setVisibility(View.GONE);
		}

		touchMode = touchModeNone;
		imageMode = false;
		layoutReset = true;

		setProgressVisible(0);
		setChromeAlpha(255);
		rotation = 0;
		dragDx = 0;
		if (gridView.getAdapter() == null) {
			gridAdapter = new PicViewAdapter(this, this);
			gridView.setAdapter(gridAdapter);
		}

		chromeEnabled = false;
		chromeLocked = false;
		imageView.setVisibility(View.GONE);
		nextImageView.setVisibility(View.GONE);
		prevButton.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		pageLabel.setText(pageInfoText);

		// Message 12 is posted only when there are pictures to show.
		if (pics.length != 0) {
			Message message = Message.obtain();
			message.what = 12;
			handler.sendMessage(message);
		}
	}

	/**
	 * Resets all geometry for currentIndex and tells the preloader about the page change before
	 * showing it.
	 */
	private void reloadCurrentPage() {
		StringUtil.collectGarbage();
		baseMatrix.reset();
		savedMatrix.reset();
		pageMatrix.reset();
		lastMatrix.reset();
		currentBitmap = null;
		rotation = 0;
		dragDx = 0;
		layoutReset = true;
		loading = true;

		ImagePreloader.getInstance().onPageChanged(currentIndex);

		// A page still marked loading gets the blank picture as neighbour, so showLoadedPage shows
		// the no-picture image.
		if (pics[currentIndex - 1].loading) {
			nextBitmap = blankDrawable;
		}

		// From API 16 up the view updates directly; older versions post message 0 for showPicture
		// or 1 for the loaded page.
		if (PlatformInfo.androidSdkVersion >= 16) {
			if (!useLoadedPage) {
				showPicture(null);
			} else {
				showLoadedPage();
			}
		} else {
			Message message = Message.obtain();
			if (!useLoadedPage) {
				message.what = 0;
			} else {
				message.what = 1;
			}

			handler.sendMessage(message);
		}
	}

	/**
	 * Linear search returning the first index whose entry equals path, or -1.
	 */
	public int indexOfCachedPath(String path) {
		int size = cachedPaths.size();
		for (int i = 0; i < size; i++) {
			String entry = (String) cachedPaths.elementAt(i);
			if (entry == null || !path.equals(entry)) {
				continue;
			}

			return i;
		}

		return -1;
	}

	/**
	 * The pivot type passed is RESTART, whose value 1 equals RELATIVE_TO_SELF, so the rotation
	 * turns about the view centre.
	 */
	public Animation rotateAnimation(float fromDegrees, float toDegrees) {
		Animation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RESTART,
				0.5f, Animation.RESTART, 0.5f);
		animation.setDuration(animDuration);
		animation.setFillAfter(true);
		animation.setAnimationListener(new RotateAnimationListener(this));
		return animation;
	}

	/**
	 * The three factories differ in listener and length: scaleAnimation takes 200 ms,
	 * slideAnimation (snap back) and translateAnimation (flip) 100 ms each; all keep their end
	 * state.
	 */
	protected Animation scaleAnimation(float fromScaleX, float toScaleX, float fromScaleY,
			float toScaleY, Object object) {
		Animation animation = new ScaleAnimation(fromScaleX, toScaleX, fromScaleY, toScaleY,
				Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
		animation.setAnimationListener(new ScaleAnimationListener(this, object));
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	protected Animation slideAnimation(float fromXDelta, float toXDelta, float fromYDelta,
			float toYDelta, Object object) {
		Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation.setAnimationListener(new ShowAnimationListener(this, object));
		animation.setDuration(100);
		animation.setFillAfter(true);
		return animation;
	}

	protected Animation translateAnimation(float fromXDelta, float toXDelta, float fromYDelta,
			float toYDelta, Object object) {
		Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation.setDuration(100);
		animation.setFillAfter(true);
		animation.setAnimationListener(new ClearAnimationListener(this, object));
		return animation;
	}

	public void enableChrome() {
		fadingChrome = true;
		setChromeAlpha(255);
	}

	public void disableChrome() {
		fadingChrome = false;
		setChromeAlpha(0);
	}

	/**
	 * Values outside 0..255 are ignored; only the indeterminate drawable of the progress bar
	 * changes.
	 */
	public void setChromeAlpha(int alpha) {
		if (alpha < 0 || alpha > 255) {
			return;
		}

		System.out.println("rowan alpha:" + alpha);
		progressBar.getIndeterminateDrawable().setAlpha(alpha);
	}

	/**
	 * Message 15 carries the progress bar with the flag in arg1; callers pass 0 once a picture is
	 * shown and 1 while waiting.
	 */
	public void setProgressVisible(int visibility) {
		Message message = Message.obtain();
		message.what = 15;
		message.obj = progressBar;
		message.arg1 = visibility;
		handler.sendMessage(message);
	}

	/**
	 * Same message code, but carrying a PicItem and delayed by 700 ms.
	 */
	public void refreshPicView(int visibility, PicItem pic) {
		Message message = Message.obtain();
		message.what = 15;
		message.obj = pic;
		message.arg1 = visibility;
		handler.sendMessageDelayed(message, 700);
	}

	/**
	 * Fills a grid cell. A remote picture uses its thumbnail file (extra), then its full file
	 * (tag), and otherwise shows progress; a local picture reuses a visible picture with the same
	 * key or writes a scaled cache copy first.
	 */
	public void bindPicView(int index, PageViewHolder holder) {
		if (pics[index].selected) {
			if (pics[index].extra != null) {
				Object imageObject = null;

				InputStream stream = null;
				try {
					stream = FileUtil.openInputStream(pics[index].extra);
					imageObject = GraphicsHelper.decodeScaledImageStream(stream, false, null, 0);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				try {
					if (imageObject instanceof BitmapDrawable) {
						holder.setBitmap(((BitmapDrawable) imageObject).getBitmap());
						holder.imageView.setVisibility(View.VISIBLE);
						holder.titleView.setVisibility(View.GONE);
						holder.progressBar.setVisibility(View.GONE);
					} else {
						holder.setBitmap(null);
						holder.imageView.setVisibility(View.GONE);
						holder.titleView.setVisibility(View.VISIBLE);
						holder.progressBar.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (pics[index].tag != null) {
					try {
						Object drawable = null;
						try {
							InputStream stream = FileUtil.openInputStream(pics[index].tag);
							drawable = GraphicsHelper.decodeScaledImageStream(stream, false, null,
									0);
							if (stream != null) {
								stream.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (drawable != null) {
							if (drawable instanceof BitmapDrawable) {
								holder.setBitmap(((BitmapDrawable) drawable).getBitmap());
							} else {
								holder.setBitmap(null);
							}

							holder.imageView.setVisibility(View.VISIBLE);
							holder.titleView.setVisibility(View.GONE);
							holder.progressBar.setVisibility(View.GONE);
						} else {
							holder.setBitmap(null);
							holder.imageView.setVisibility(View.GONE);
							holder.titleView.setVisibility(View.VISIBLE);
							holder.progressBar.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					holder.imageView.setBackgroundColor(ResourceIds.thumbBackgroundColor);
					holder.setBitmap(null);
					// The progress indicator is shown, then hidden again at once if the picture
					// has already failed.
					updateViewVisibility(1, holder, pics[index]);
					if (pics[index].failed) {
						updateViewVisibility(0, holder, pics[index]);
					}
				}
			}
		} else {
			// GIF files get no thumbnail.
			if (pics[index].key != null && pics[index].key.toLowerCase().endsWith(".gif")) {
				holder.setBitmap(null);
			} else {
				Object source = null;
				if (pics[index].visible) {
					source = pics[index].bitmap;
				} else {
					// Another visible item with the same key lends its bitmap, so the same file is
					// decoded only once.
					int cachedIndex = indexOfPicPath(pics[index].key);
					if (cachedIndex != -1) {
						pics[index].visible = true;
						source = pics[cachedIndex].bitmap;
					} else {
						if (!pics[index].visible) {
							String path = ImagePreloader.buildCacheName(index + 1, cacheQuality,
									cacheDensity, true);
							cachedPaths.addElement(path);
							UiManager.getInstance();
							GraphicsHelper.saveScaledCopy(pics[index].key, path, 134, 70, 50);
							try {
								pics[index].extra = FileUtil.open(path);
								InputStream stream = FileUtil.openInputStream(pics[index].extra);
								source = GraphicsHelper.decodeScaledImageStream(stream, false,
										null, 0);
								if (stream != null) {
									stream.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							source = pics[index].bitmap;
						}
					}
				}

				// A missing source marks the item failed; a RemoteImage source is unwrapped to its
				// image.
				if (source == null) {
					holder.setBitmap(null);
					pics[index].failed = true;
				} else {
					pics[index].visible = true;
					if (source instanceof BitmapDrawable) {
						pics[index].bitmap = (BitmapDrawable) source;
					} else {
						pics[index].bitmap = (BitmapDrawable) ((RemoteImage) source).getImage();
					}

					if (pics[index].bitmap != null) {
						holder.setBitmap(pics[index].bitmap.getBitmap());
					}
					pics[index].failed = false;
				}

				updateViewVisibility(0, holder, pics[index]);
			}
		}
	}

	public void updateViewVisibility(int visibility, PageViewHolder holder, PicItem pic) {
		if (holder.progressBar != null) {
			// 0 hides the progress indicator, anything else shows it
			if (visibility == 0) {
				if (holder.progressBar.getVisibility() != View.GONE) {
					holder.progressBar.setVisibility(View.GONE);
				}
			} else {
				if (holder.progressBar.getVisibility() != View.VISIBLE) {
					holder.progressBar.setVisibility(View.VISIBLE);
				}
			}

			holder.progressBar.invalidate();
		}

		if (pic.failed) {
			showHolderImage(holder, true);
		} else {
			showHolderImage(holder, false);
		}
	}

	/**
	 * Message 3 carries the caller's value in arg1 and the object in obj.
	 */
	public void sendMessageWithObject(int delayedMessage, Object object) {
		Message m = Message.obtain();
		m.what = 3;
		m.arg1 = delayedMessage;
		m.obj = object;
		handler.sendMessage(m);
	}

	/**
	 * showLoading chooses which flag changes: true sets failed and refreshes the cell when failed
	 * becomes true; false sets loading and hides the progress indicator when loading becomes true.
	 */
	public void setPicFlag(int index, boolean showLoading, boolean flagValue) {
		if (showLoading) {
			pics[index].failed = flagValue;
			if (flagValue) {
				refreshPicView(0, pics[index]);
			}
		} else {
			pics[index].loading = flagValue;
			if (flagValue) {
				setProgressVisible(0);
			}
		}
	}

	/**
	 * Receives each finished download. An image is cached to file, then either announced as a
	 * thumbnail (message 10) or stored as the current or neighbour picture. Anything else marks
	 * the page failed or loading, releases the queues, and reports low memory or reads a server
	 * message.
	 */
	public void onPicLoaded(ByteArrayOutputStream bytes, Object object, byte[] data,
			final int index, boolean thumbnail, ImagePreloader preloader) {
		boolean showMsg = false;
		if (GraphicsHelper.isImageObject(object)) {
			if (data != null) {
				Object[] files = cachePicBytes(data, index, thumbnail);
				// A thumbnail keeps only the small file; a full picture keeps both the full file
				// (tag) and its thumbnail (extra).
				if (files != null && thumbnail) {
					if (pics != null && pics.length != 0) {
						pics[index - 1].extra = files[1];
					}
				} else if (files != null) {
					pics[index - 1].tag = files[0];
					pics[index - 1].extra = files[1];
				}
			}

			if (thumbnail) {
				Message message = Message.obtain();
				message.what = 10;
				message.arg1 = index;
				handler.sendMessage(message);
			} else {
				if (bytes != null) {
					try {
						bytes.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// While the preloader is paused the result is dropped, and the main queue is not
				// released here.
				if (ImagePreloader.getInstance().paused) {
					return;
				}

				// A neighbour's picture is kept only in image mode, so in grid mode nextBitmap
				// becomes null.
				if (index == currentPage + 1 || index == currentPage - 1) {
					PicViewActivity.nextBitmap = null;
					if (imageMode) {
						PicViewActivity.nextBitmap = object;
					}
				} else if (index == currentPage) {
					PicViewActivity.setCurrentBitmap(object);
					loader = ImagePreloader.getInstance().currentLoader;
				}

				// Releases the main queue and the lock so the next download can proceed; message 0
				// redraws only when the current page arrived.
				UiManager.getInstance().mainQueue.release();
				LockEventManager.setLockEvent(false);
				loading = false;

				if (index == currentPage) {
					Message message = Message.obtain();
					message.what = 0;
					message.arg1 = index;
					handler.sendMessage(message);
				}
			}
			return;
		}

		// A failed thumbnail marks the cell failed; a failed full picture marks the page loading
		// and, if it is the shown page, displays the blank picture.
		if (pics[index - 1] != null) {
			if (thumbnail) {
				pics[index - 1].failed = true;
				refreshPicView(0, pics[index - 1]);
			} else {
				pics[index - 1].loading = true;
				if (currentPage == index && blankDrawable != null) {
					currentBitmap = blankDrawable;
					Message message = Message.obtain();
					message.what = 0;
					message.arg1 = index;
					message.obj = blankDrawable;
					handler.sendMessage(message);
				}
			}
		}

		if (bytes != null) {
			try {
				bytes.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		UiManager.getInstance().mainQueue.release();
		UiManager.getInstance().pageQueue.release();
		loading = false;

		// Low memory wins over parsing: the message is posted and the flag cleared.
		if (outOfMemory) {
			Message m = Message.obtain();
			m.obj = Strings.outOfMemoryText;
			m.what = 4;
			handler.sendMessage(m);
			outOfMemory = false;
		} else if (bytes != null) {
			try {
				// A response whose root type is "servermsg" may carry msg children; the text of
				// the last one is logged when its show attribute is "true", and parse failures are
				// dropped.
				Object rootXml = StringUtil.parseXml(bytes.toByteArray());
				if (rootXml != null) {
					String rootTag = XmlUtil.getAttribute(rootXml, "type");
					if (rootTag != null && rootTag.equals("servermsg")) {
						int childCount = XmlUtil.getChildCount(rootXml);
						String content = null;

						for (int i = 0; i < childCount; i++) {
							Object node = XmlUtil.getChild(rootXml, i);
							if (XmlUtil.isElement(node)) {
								String tag = XmlUtil.getTagName(node);
								if (tag.equals("msg")) {
									try {
										showMsg = XmlUtil.getAttribute(node, "show", "true").equals("true");
									} catch (Exception e) {
									}

									XmlUtil.getAttribute(node, "style", "information");
									XmlUtil.getAttribute(node, "buttonstyle", "ok");
									content = "";

									try {
										content = StringUtil.toText(XmlUtil.getContent(node));
									} catch (Exception e) {
									}
								} else if (tag.equals("script")) {
									XmlUtil.getContent(node);
								}
							}
						}

						if (showMsg) {
							MscLogger.logDebug("PicView servermsg:" + content);
						}
					}
				}

				StringUtil.collectGarbage();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes downloaded bytes to the cache file for index and returns {full file, thumbnail file}.
	 * With flagCache true the bytes are the thumbnail and only slot 1 is filled; with false, slot
	 * 0 holds the full file and a scaled thumbnail copy fills slot 1. Null bytes or any exception
	 * return null.
	 */
	Object[] cachePicBytes(byte[] pageBytes, int index, boolean flagCache) {
		Object[] results = new Object[2];
		if (pageBytes == null) {
			return null;
		}

		if (index > maxLoadedIndex) {
			maxLoadedIndex = index;
		}

		try {
			final String key = ImagePreloader.buildCacheName(index, cacheQuality, cacheDensity,
					flagCache);
			String duplicate = null;
			if (!flagCache) {
				duplicate = ImagePreloader.buildCacheName(index, cacheQuality, cacheDensity, true);
			}

			Object createImageCache = FileUtil.open(key);
			MscLogger.logDebug("createImageCache = " + createImageCache);

			// When create returns -2 the file is neither written nor added to cachedPaths, but its
			// handle is still returned.
			if (FileUtil.create(createImageCache) != -2) {
				OutputStream outputStream = FileUtil.openOutputStream(createImageCache, false, 0L);
				try {
					// On a write failure both the stream and the file are closed before the
					// exception goes on to the outer catch, which returns null.
					outputStream.write(pageBytes);
				} catch (IOException e) {
					try {
						outputStream.close();
					} finally {
						FileUtil.close(createImageCache);
					}
					throw e;
				}
				outputStream.close();
				cachedPaths.addElement(key);
			}

			if (flagCache) {
				results[1] = createImageCache;
			} else {
				results[0] = createImageCache;
			}

			FileUtil.close(createImageCache);
			if (duplicate != null) {
				Object createThumbImageCache = FileUtil.open(duplicate);
				MscLogger.logDebug("createThumbImageCache = " + createThumbImageCache);

				if (FileUtil.create(createThumbImageCache) != -2) {
					GraphicsHelper.saveScaledCopy(key, duplicate, 134, 70, 50);
					cachedPaths.addElement(duplicate);
				}

				FileUtil.close(createThumbImageCache);
				results[1] = createThumbImageCache;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return results;
	}

	public void displayToast(String message) {
		try {
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 220);
			toast.show();
		} catch (Throwable e) {
			MscLogger.log("picviewactivetDisplayToast", e.toString());
		}
	}

	/**
	 * Menu entries are matched by their text against the Strings constants set in initMenuItems.
	 */
	@Override
	public void componentClick(AbstractComponent component, int eventType, int x, int y) {
		if (component != null && component instanceof MenuEntry) {
			String text = ((MenuEntry) component).getText();
			if (text.equals(Strings.rotateLeftText)) {
				// Rotate left skips the blank picture but still refreshes the toolbar whenever a
				// picture is set; rotate right does neither for the blank picture.
				if (currentBitmap != null) {
					if (currentBitmap != blankDrawable) {
						flipForward = true;
						imageView.startAnimation(rotateAnimation(0.0f, -90.0f));
					}
					toolbarView.refresh();
				}
			} else if (text.equals(Strings.rotateRightText)) {
				if (currentBitmap != null && currentBitmap != blankDrawable) {
					flipForward = false;
					imageView.startAnimation(rotateAnimation(0.0f, 90.0f));
				}
			} else if (text.equals(Strings.allPicturesText)) {
				showPicGrid();
				imageView.setVisibility(View.GONE);
				nextImageView.setVisibility(View.GONE);
				chromeEnabled = false;
			} else if (text.equals(Strings.saveText) && navigationEnabled && currentBitmap != null) {
				// Saving tears the viewer down and opens a type-3 page in the download directory;
				// processBack later copies the picture and restarts the viewer with the "from"
				// extra.
				try {
					if (!currentBitmap.equals(blankDrawable)) {
						leavingForChild = true;
						DrawableCache.getInstance().unregister(this);
						// a picture still on its way is no longer shown: the views go
						destroyed = true;
						imageView.destroyDrawingCache();
						imageView = null;
						nextImageView.destroyDrawingCache();
						nextImageView = null;
						menuItems = null;
						UiManager.getInstance().openPage(this, (byte) 3, "NoName.jpg", true, true,
								SettingsStore.downloadDir, null, false);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clears the static state so the next launch starts fresh: pictures, cache settings, page
	 * numbers, matrices and the preloader. Any exception stops the clearing at that point and is
	 * only printed.
	 */
	public void releaseResources() {
		destroying = true;
		navigationEnabled = true;
		setCurrentPage(1);
		PlatformUtil.picViewLaunched = false;
		if (menuItems != null) {
			menuItems = null;
		}

		try {
			if (blankDrawable != null) {
				blankDrawable = null;
			}

			handler = null;
			currentBitmap = null;
			pendingData = null;
			pendingBitmap = null;

			if (pics != null) {
				// Each key is passed to loadImageSource with showProgress true before the item's
				// references are dropped.
				for (int i = 0; i < pics.length; i++) {
					String path = pics[i].key;
					if (path != null) {
						if (path.indexOf("\\") > -1) {
							path = path.replace('\\', '/');
						}

						loadImageSource(path, true);
					}

					pics[i].key = null;
					pics[i].tag = null;
					pics[i].extra = null;
				}

				pics = null;
			}

			if (gridView != null) {
				gridView = null;
			}

			gridAdapter = null;
			if (imageView != null) {
				imageView.destroyDrawingCache();
				imageView = null;
			}

			if (nextImageView != null) {
				nextImageView.destroyDrawingCache();
				nextImageView = null;
			}

			if (progressBar != null) {
				setChromeAlpha(255);
			}

			DrawableCache.getInstance().unregister(this);
			cancelAutoHide();
			destroyed = true;
			if (cachedPaths != null) {
				// The cleanup thread starts before the statics below are reset.
				new CacheCleanupThread(this).start();
			}

			currentIndex = 1;
			currentPage = 1;
			cacheSizeY = 0;
			cacheQuality = 0;
			cacheSizeX = 10;
			cacheDensity = 10;
			maxLoadedIndex = 0;
			pageCount = 1;
			baseMatrix = null;
			savedMatrix = null;
			pageMatrix = null;
			lastMatrix = null;
			downPoint = null;
			midPoint = null;
			ImagePreloader.getInstance().dispose();
			headerText = "";
			StringUtil.collectGarbage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the cache file at index in cachedPaths: during a flip it becomes the neighbour,
	 * otherwise it becomes the current picture and message 0 redraws.
	 */
	public void showCachedPic(int index) {
		Object cachedPath = null;
		InputStream stream = null;
		try {
			StringUtil.collectGarbage();
			cachedPath = FileUtil.open((String) cachedPaths.elementAt(index));
			stream = FileUtil.openInputStream(cachedPath);
			if (!flipPrevPending && !flipNextPending) {
				setCurrentBitmap(GraphicsHelper.decodeImageStream(stream, 4, false));
			} else {
				nextBitmap = GraphicsHelper.decodeImageStream(stream, 4, false);
			}

			loading = false;
			stream.close();
			FileUtil.close(cachedPath);
			if (!flipPrevPending && !flipNextPending) {
				Message m = Message.obtain();
				m.what = 0;
				handler.sendMessage(m);
			}
		} catch (OutOfMemoryError e) {
			outOfMemory = true;
			try {
				if (stream != null) {
					stream.close();
				}
				if (cachedPath != null) {
					FileUtil.close(cachedPath);
				}
			} catch (Exception ce) {
				ce.printStackTrace();
			}
			StringUtil.collectGarbage();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (outOfMemory) {
			Message message = Message.obtain();
			message.what = 4;
			message.obj = Strings.outOfMemoryText;
			handler.sendMessage(message);
			outOfMemory = false;
		}
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Runs on the DrawableCache scheduler that onCreate registers with; it only counts ticks.
	 */
	@Override
	public void excute() {
		tickCount += 1L;
		if (tickCount % 2L == 0L && 0 == 1) {
			LockEventManager.setLockEvent(false);
		}
	}

	/**
	 * Hides the bar after 4 s on a daemon timer. Each call cancels the earlier timer and makes a
	 * new one.
	 */
	public void scheduleAutoHide() {
		if (autoHideEnabled) {
			cancelAutoHide();
			autoHideTask = new HideTimerTask(this);
			autoHideTimer = new Timer(true);
			autoHideTimer.schedule(autoHideTask, 4000L);
		}
	}

	/**
	 * A tap on the visible bar restarts its hide timer while chrome is enabled.
	 */
	@Override
	public void onClick(View view) {
		if (chromeEnabled && view.getId() == bottomBar.getId()
				&& bottomBar.getVisibility() == View.VISIBLE) {
			cancelAutoHide();
			scheduleAutoHide();
		}
	}

	/**
	 * Rebuilds the layout for the new size: 4 grid columns in landscape and 3 in portrait, the
	 * neighbour cleared, the pane rebuilt and message 16 posted in image mode, and the progress
	 * indicator re-centred.
	 */
	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
		touchMode = touchModeNone;
		dragArmed = false;

		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (gridView != null) {
				gridView.setNumColumns(4);
			}
		} else {
			if (gridView != null) {
				gridView.setNumColumns(3);
			}
		}

		resetMatrices();
		viewWidth = displayMetrics.widthPixels;
		if (!fullScreenLayout) {
			viewHeight = displayMetrics.heightPixels - ScreenConfig.fontSizeBase;
		} else {
			viewHeight = displayMetrics.heightPixels;
		}

		edgeThreshold = viewWidth / 3;
		if (pics.length != 0) {
			if (imageMode) {
				if (currentBitmap != null && currentBitmap instanceof BitmapDrawable) {
					imageWidth = GraphicsHelper.getDrawableDpWidth((BitmapDrawable) currentBitmap);
					imageHeight = GraphicsHelper
							.getDrawableDpHeight((BitmapDrawable) currentBitmap);
				} else {
					imageWidth = placeholderSize;
					imageHeight = placeholderSize;
				}

				float width = imageWidth * 3 < viewWidth ? viewWidth : viewWidth * 3;
				float height = imageHeight * 3 < viewHeight ? viewHeight : viewHeight * 3;
				float x = imageWidth * 3 < viewWidth ? 0 : -viewWidth;
				float y = imageHeight * 3 < viewHeight ? 0 : -viewHeight;

				AbsoluteLayout.LayoutParams paneLayout = new AbsoluteLayout.LayoutParams(
						(int) width, (int) height, (int) x, (int) y);

				imageView.setLayoutParams(paneLayout);

				Message message = Message.obtain();
				message.what = 16;
				handler.sendMessage(message);
			}

			AbsoluteLayout.LayoutParams paneLayout = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, (viewWidth - 72) / 2,
					(viewHeight - 72) / 2);

			progressBar.setLayoutParams(paneLayout);
		} else {
			float width = Math.abs(GraphicsHelper.defaultPaint.measureText(Strings.noPictureText));

			AbsoluteLayout.LayoutParams paneLayout = new AbsoluteLayout.LayoutParams(viewWidth,
					viewHeight, 0, 0);

			baseMatrix.reset();
			baseMatrix.postTranslate(viewWidth / 2 - width / 2.0f, viewHeight / 2);
			imageView.setImageMatrix(baseMatrix);
			imageView.setLayoutParams(paneLayout);
			imageView.setVisibility(View.VISIBLE);
		}

		if (!imageMode) {
			// Room left for the label: the view width minus both icons and the density-scaled gaps
			// 2*10 and 4*8; with densityScale 2, 48-pixel icons and width 720 that is 720 - 96 -
			// 40 - 64 = 520.
			int width = viewWidth - Assets.closeIcon().getWidth() - Assets.menuIcon().getWidth() - 10 * 2
					* ScreenConfig.densityScale - 8 * 4 * ScreenConfig.densityScale;

			pageInfoText = TextWrapper.getInstance().truncate(headerText, width,
					GraphicsHelper.createTextStyle(0, 0, 0), GraphicsHelper.createDefaultPaint());

			pageLabel.setText(pageInfoText);
		}

		// The toolbar is moved to keep its 6-pixel distance from the new right edge.
		if (gridParams != null) {
			gridParams.x = viewWidth - gridWidth - gridPadding * 2 - 6;
		}
	}

	/**
	 * Sets up the window, views and menu; on a fresh launch it builds pics from the launch arrays
	 * and starts loading the first picture, and on a restart it shows the kept state again.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		try {
			instance = this;
			destroying = false;
			imageParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);

			Intent data = getIntent();
			String dataStr = data.getStringExtra("from");

			displayMetrics = getResources().getDisplayMetrics();
			viewWidth = displayMetrics.widthPixels;
			if (MainApplication.fullScreen) {
				getWindow().setFlags(1024, 1024);
				requestWindowFeature(1);
				viewHeight = displayMetrics.heightPixels;
				fullScreenLayout = true;
			} else {
				getWindow().setFlags(2048, 2048);
				requestWindowFeature(1);
				viewHeight = displayMetrics.heightPixels - ScreenConfig.fontSizeBase;
			}

			setContentView(ResourceIds.picViewLayout);

			// The first orientationModes entry picks the orientation: "normal" gives portrait,
			// "rotate270" or "rotateHorizon" gives landscape, and anything else keeps the sensor.
			int mode = PlatformInfo.sensor;
			String orientation = "auto";
			if (orientationModes != null && orientationModes.length > 0) {
				orientation = orientationModes[0];
			}

			if (orientation.equals("normal")) {
				mode = PlatformInfo.portrait;
			} else if (orientation.equals("rotate270") || orientation.equals("rotateHorizon")) {
				mode = PlatformInfo.landscape;
			}

			setRequestedOrientation(mode);

			progressBar = (ProgressBar) findViewById(ResourceIds.progressBarId);
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, (viewWidth - 72) / 2,
					(viewHeight - 72) / 2);

			progressBar.setLayoutParams(params);
			if (findViewById(ResourceIds.imageViewId) instanceof DHImageView) {
				imageView = (DHImageView) findViewById(ResourceIds.imageViewId);
			}

			imageView.setOnTouchListener(this);

			nextImageView = (DHImageView) findViewById(ResourceIds.nextImageViewId);

			// Centres the icon on the highlight background: a 60-pixel highlight and a 40-pixel
			// icon give (20 >> 1) / 2 = 5, times densityScale 2 plus 2, so 12 pixels of padding.
			int offset = (Assets.buttonHighlightImage().getWidth() - Assets.menuIcon().getWidth() >> 1) / 2
					* ScreenConfig.densityScale + 2;

			prevButton = (DHImageView) findViewById(ResourceIds.menuButtonId);
			prevButton.setPadding(offset, 0, offset, 0);

			offset = (Assets.buttonHighlightImage().getWidth() - Assets.closeIcon().getWidth() >> 1) / 2
					* ScreenConfig.densityScale + 1;
			nextButton = (DHImageView) findViewById(ResourceIds.closeButtonId);
			nextButton.setPadding(offset, 0, offset, 0);

			bottomBar = (RelativeLayout) findViewById(ResourceIds.bottomBarId);

			params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
					GraphicsHelper.getDrawableHeight(Assets.titleBarImage().getDrawable()), 0, 0);

			bottomBar.setLayoutParams(params);
			canvasLayout = (AbsoluteLayout) findViewById(ResourceIds.canvasLayoutId);
			initMenuItems();
			canvasLayout.addView(toolbarView);

			prevButton.setOnTouchListener(this);
			if (!toolbarVisible) {
				prevButton.setVisibility(View.GONE);
				toolbarView.setVisibility(View.GONE);
			}

			nextButton.setOnTouchListener(this);
			bottomBar.setOnClickListener(this);
			pageLabel = (TextView) findViewById(ResourceIds.pageLabelId);
			pageLabel.setTextSize(FontSizes.getFontSizeNormal() / displayMetrics.density);
			pageLabel.setTypeface(StyledView.DEFAULT_TYPEFACE);

			if (PlatformInfo.density > 1.0f) {
				touchSlop = 10;
			}

			// A missing "from" extra means a fresh launch; a restart from processBack carries one
			// and keeps the existing statics and pics.
			if (dataStr == null) {
				baseMatrix = new Matrix();
				savedMatrix = new Matrix();
				pageMatrix = new Matrix();
				lastMatrix = new Matrix();
				downPoint = new PointF();
				midPoint = new PointF();

				if (cachedPaths == null) {
					cachedPaths = new Vector();
				}

				pics = new PicItem[picPaths.length];
				for (int i = 0; i < pics.length; i++) {
					// PicItem.path receives the subtitle and key receives the launch path; remote
					// keys are marked selected and backslashes become slashes.
					pics[i] = new PicItem(this);
					pics[i].path = picSubtitles[i];
					pics[i].name = picNames[i];
					pics[i].key = picPaths[i];
					if (pics[i].key != null) {
						if (StringUtil.isRemotePath(pics[i].key)) {
							pics[i].selected = true;
						}

						if (pics[i].key.indexOf("\\") > -1) {
							pics[i].key = pics[i].key.replace('\\', '/');
						}
					}
				}

				pageCount = picPaths.length;
			}

			gridView = (GridView) findViewById(ResourceIds.gridViewId);
			gridView.setOnItemClickListener(new GalleryItemClickListener(this));

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				gridView.setNumColumns(4);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				gridView.setNumColumns(3);

				if (displayMetrics.widthPixels >= 480) {
					gridView.setVerticalSpacing((int) (20 * displayMetrics.density));
				}
			}

			initHandler();
			// An empty list draws the no-picture text into a new blank bitmap, centres it, and
			// returns early, so DrawableCache registration and the header truncation below do not
			// run.
			if (pics != null && pics.length == 0) {
				pageLabel.setText((currentPage - 1) + "/" + "0");
				Paint paint = GraphicsHelper.createDefaultPaint();
				GraphicsHelper.setFontSize(GraphicsHelper.createTextStyleFromPaint(paint, paint), 0);
				float width = Math.abs(paint.measureText(Strings.noPictureText));
				blankDrawable = (BitmapDrawable) GraphicsHelper.createBlankBitmap((int) width,
						(int) paint.getTextSize() + 2);

				if (blankDrawable != null) {
					Canvas canvas = new Canvas(blankDrawable.getBitmap());
					int color = paint.getColor();
					paint.setColor(0xffffffff);
					GraphicsHelper.drawAlignedText(canvas, Strings.noPictureText, 0, 0, 0, paint);
					paint.setColor(color);
					AbsoluteLayout.LayoutParams paneLayout = new AbsoluteLayout.LayoutParams(
							displayMetrics.widthPixels, displayMetrics.heightPixels, 0, 0);

					imageView.setVisibility(View.VISIBLE);
					baseMatrix.postTranslate(viewWidth / 2 - width / 2.0f, viewHeight / 2);
					imageView.setImageMatrix(baseMatrix);
					imageView.setImageBitmap(blankDrawable.getBitmap());
					imageView.setLayoutParams(paneLayout);
				}

				currentBitmap = blankDrawable;
				scheduleAutoHide();
				return;
			}

			// The blank bitmap made here stands in for pages that fail later; message 2 is then
			// posted.
			if (dataStr == null) {
				blankDrawable = (BitmapDrawable) GraphicsHelper.createBlankBitmap(
						(int) Math.abs(GraphicsHelper.defaultPaint.measureText(Strings.noPictureText)),
						(int) GraphicsHelper.defaultPaint.getTextSize());

				if (blankDrawable != null) {
					Canvas canvas = new Canvas(blankDrawable.getBitmap());
					int color = GraphicsHelper.defaultPaint.getColor();
					GraphicsHelper.defaultPaint.setColor(0xffffffff);
					GraphicsHelper.drawAlignedText(canvas, Strings.noPictureText, 0, 0, 0,
							GraphicsHelper.defaultPaint);
					GraphicsHelper.defaultPaint.setColor(color);
				}

				Message message = Message.obtain();
				message.what = 2;
				handler.sendMessage(message);
			}

			if (dataStr == null) {
				if (pendingBitmap != null) {
					LoadFileThread thread = new LoadFileThread(this);
					thread.start();
				}

				// Without handed-over data, page 1 loads from its key. Bytes are decoded and
				// cached as page 1, and a bitmap is wrapped directly, with LoadFileThread started
				// for it.
				if (pendingData == null && pendingBitmap == null) {
					ImagePreloader.getInstance().displayImage(pics[0].key, currentIndex, true);
				} else {
					Object imageObject = null;
					if (pendingData != null) {
						imageObject = GraphicsHelper.decodeImageBytes(pendingData);
						Object[] fileArray = cachePicBytes(pendingData, 1, false);
						pics[0].tag = fileArray[0];
						pics[0].extra = fileArray[1];
					} else {
						imageObject = new BitmapDrawable(pendingBitmap);
					}

					if (imageObject != null) {
						ImagePreloader.getInstance().displayImage(imageObject, 1, true);
					}
				}
			} else {
				// On a restart the kept currentBitmap is shown again, or the current page is
				// reloaded from its key.
				imageView.setVisibility(View.VISIBLE);
				fillMode = 1;
				if (currentBitmap == null) {
					ImagePreloader.getInstance().displayImage(pics[currentPage - 1].key,
							currentIndex, true);
				} else {
					ImagePreloader.getInstance().displayImage(currentBitmap, currentIndex, true);
				}
			}

			pageLabel.setText(currentPage + "/" + pageCount);
			DrawableCache.getInstance().register(this);
		} catch (Throwable e) {
			e.printStackTrace();
			if (handler != null) {
				Message message = Message.obtain();
				message.what = 5;
				message.obj = Strings.outOfMemoryText;
				handler.sendMessage(message);
			}
		}

		// Runs after the try block even when it failed, but not after the early return for an
		// empty list.
		int width = viewWidth - Assets.closeIcon().getWidth() - Assets.menuIcon().getWidth() - 10 * 2
				* ScreenConfig.densityScale - 8 * 4 * ScreenConfig.densityScale;

		pageInfoText = TextWrapper.getInstance().truncate(headerText, width,
				GraphicsHelper.createTextStyle(0, 0, 0), GraphicsHelper.createDefaultPaint());
		scheduleAutoHide();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every key is consumed: menu shows the bar if hidden, back releases and finishes, and other
	 * keys do nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (bottomBar.getVisibility() == View.GONE) {
				bottomBar.setVisibility(View.VISIBLE);
				slideBottomBarIn();
				scheduleAutoHide();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			PicViewActivity.this.releaseResources();
			finish();
		}

		return true;
	}

	/**
	 * The APN session closes only when the viewer is neither tearing down nor opening the save
	 * page.
	 */
	@Override
	public void onPause() {
		MscLogger.log("PICVIEW", "PICVIEW onPause");
		if (!destroying && !leavingForChild) {
			PlatformUtil.closeApnSession();
		}

		if (leavingForChild) {
			leavingForChild = false;
		}

		// Posts a null object to the handler registered as "selfImageView".
		PlatformUtil.callHandler("selfImageView", (Object) null);

		super.onPause();
	}

	@Override
	public void onResume() {
		MscLogger.log("PICVIEW", "PICVIEW onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		MscLogger.log("PICVIEW", "PICVIEW onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		MscLogger.log("PICVIEW", "PICVIEW onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		MscLogger.log("PICVIEW", "PICVIEW onStop");
		super.onStop();
	}

	/**
	 * Drives drag, pinch and tap handling for the picture and the two chrome buttons; events that
	 * reach the end push both matrices to their views.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!touchEnabled) {
			touchMode = -1;
			return true;
		}

		float[] values = new float[9];
		// Only views inside the AbsoluteLayout update imageParams; other views keep the last
		// value.
		if (view.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
			imageParams = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchMode = touchModeNone;
			dragArmed = true;

			// A picture inside a shifted pane that has drifted partly off screen is re-centred at
			// touch-down: width 300 in a 480 view with its left edge at -50 moves by 50 + 90 = 140
			// to sit at 90.
			if (currentBitmap != null && (imageParams.x < 0 || imageParams.y < 0)) {
				RectF basePos = mapImageBounds(currentBitmap);
				baseMatrix.mapRect(basePos);
				float offsetX = basePos.right - basePos.left;
				float offsetY = basePos.bottom - basePos.top;
				float shiftX = 0, shiftY = 0;

				if (offsetX <= viewWidth) {
					if (basePos.left + imageParams.x < 0) {
						shiftX = -(basePos.left + imageParams.x) + (viewWidth - offsetX) / 2.0f;
					}

					if (basePos.right + imageParams.x > viewWidth) {
						shiftX = -(basePos.right + imageParams.x - viewWidth)
								- (viewWidth - offsetX) / 2.0f;
					}
				}

				if (offsetY <= viewHeight) {
					if (basePos.top + imageParams.y < 0) {
						shiftY = -(basePos.top + imageParams.y) + (viewHeight - offsetY) / 2.0f;
					}

					if (basePos.bottom + imageParams.y > viewHeight) {
						shiftY = -(basePos.bottom + imageParams.y - viewHeight)
								- (viewHeight - offsetY) / 2.0f;
					}
				}

				if (shiftX != 0 || shiftY != 0) {
					baseMatrix.postTranslate(shiftX, shiftY);
				}
			}

			// These copies are the starting state for drag measurements and for zoom.
			savedMatrix.set(baseMatrix);
			lastMatrix.set(pageMatrix);

			if (imageParams != null) {
				downPoint.set(event.getX() + imageParams.x, event.getY());
				pressed = true;
				edgeFree = true;
				lastX = event.getX() + imageParams.x;
				lastY = event.getY();
			}

			// A menu-button press highlights it, toggles the toolbar and stops the auto-hide
			// timer.
			if (!chromeLocked) {
				if (chromeEnabled && prevButton.equals(view)) {
					chromeTouched = true;
					prevButton.setBackgroundDrawable(asBitmapDrawable(Assets.menuButtonHighlightImage().getDrawable()));
					if (toolbarView.getVisibility() == View.GONE) {
						toolbarView.setVisibility(View.VISIBLE);
					} else {
						toolbarView.setVisibility(View.GONE);
					}

					cancelAutoHide();
					toolbarView.invalidate();
				}
			}

			if (!chromeLocked) {
				if (nextButton.equals(view)) {
					chromeTouched = true;
					nextButton.setBackgroundDrawable(asBitmapDrawable(Assets.buttonHighlightImage().getDrawable()));
				}
			}
			break;

		// Releasing the menu button restarts the timer; releasing the close button ends the
		// viewer; otherwise handling goes on only if the gesture was not a finished pinch.
		case MotionEvent.ACTION_UP:
			if (prevButton.equals(view)) {
				scheduleAutoHide();
				chromeTouched = false;
				prevButton.setBackgroundDrawable(null);
				return true;
			}

			if (nextButton.equals(view)) {
				chromeTouched = false;
				PicViewActivity.this.releaseResources();
				finish();
				return true;
			}

			if (!pressed) {
				return true;
			}
			// falls through to the pointer-up handling

		case MotionEvent.ACTION_POINTER_UP:
			if (!imageMode || chromeTouched) {
				return true;
			}

			// After lifting, a picture zoomed below its fit size animates back to it: fit 0.5 and
			// current 0.4 give 0.5 / 0.4 = 1.25. At rotations with negative values the comparison
			// flips, so min -0.5 and current -0.4 give the same 1.25.
			baseMatrix.getValues(values);

			if (pics.length != 0) {
				readMatrixState(values);

				if (scaleMin > 0.0f) {
					if (scaleCurrent < scaleMin) {
						imageView.startAnimation(scaleAnimation(1.0f, scaleMin / scaleCurrent,
								1.0f, scaleMinY / scaleCurrentY, imageView));
					}
				} else if (scaleCurrent > scaleMin) {
					imageView.startAnimation(scaleAnimation(1.0f, scaleMin / scaleCurrent, 1.0f,
							scaleMinY / scaleCurrentY, imageView));
				}
			}

			// Ending a pinch clears pressed, so the final ACTION_UP returns early.
			if (touchMode == touchModeZoom && pressed) {
				pressed = false;
				touchMode = touchModeNone;
			} else if (touchMode == touchModeDrag) {
				if (bottomBar.getVisibility() == View.VISIBLE && autoHideTimer != null) {
					cancelAutoHide();
					bottomBar.setVisibility(View.GONE);
					toolbarView.setVisibility(View.GONE);
					slideBottomBarOut();
				}

				if (pics.length != 0) {
					Matrix imageMatrix = imageView.getImageMatrix();
					RectF offsets = mapImageBounds(currentBitmap);
					imageMatrix.mapRect(offsets);
					float width = offsets.right - offsets.left;

					leftEdge = false;
					rightEdge = false;
					edgeArmed = false;

					// Arms a flip when the picture has moved more than edgeThreshold from its
					// centred place toward a page that exists: width 300 in a 480 view arms the
					// next page once its right edge plus 90 falls below 320.
					if (width < viewWidth) {
						if (offsets.right + imageParams.x + (viewWidth - width) / 2.0f < viewWidth
								- edgeThreshold) {
							if (currentPage < pageCount) {
								rightEdge = true;
								edgeArmed = true;
							}
						} else if (offsets.left + imageParams.x - (viewWidth - width) / 2.0f > edgeThreshold
								&& currentPage > 1) {
							leftEdge = true;
							edgeArmed = true;
						}
					} else if (offsets.right + imageParams.x < viewWidth - edgeThreshold) {
						if (currentPage < pageCount) {
							rightEdge = true;
							edgeArmed = true;
						}
					} else if (offsets.left + imageParams.x > edgeThreshold && currentPage > 1) {
						leftEdge = true;
						edgeArmed = true;
					}

					// A flip commits only when a neighbour was prepared during the drag (edgeFree
					// false); otherwise the picture snaps back and the faded indicator returns to
					// full alpha.
					if (edgeArmed && !edgeFree) {
						pendingIndex = 0;
						useLoadedPage = true;
						snapAfterFlip(offsets);
					} else {
						snapBackDrag(offsets);
						if (fadingChrome && chromeAlpha < 255) {
							setChromeAlpha(255);
							AlphaAnimation fadeIn = new AlphaAnimation(chromeAlpha / 255.0f, 1.0f);
							fadeIn.setDuration(100);
							fadeIn.setFillAfter(true);
							progressBar.setAnimation(fadeIn);
						}
					}

					lastX = 0;
					lastY = 0;
					touchMode = touchModeNone;
					downPoint.set(0, 0);
					dragArmed = false;
				}
			} else if (!view.equals(prevButton) && !view.equals(nextButton)
					&& !view.equals(bottomBar)) {
				if (bottomBar.getVisibility() == View.GONE) {
					bottomBar.setVisibility(View.VISIBLE);
					slideBottomBarIn();
					scheduleAutoHide();
				} else if (bottomBar.getVisibility() == View.VISIBLE) {
					if (toolbarView.getVisibility() == View.VISIBLE) {
						toolbarView.setVisibility(View.GONE);
					}

					if (autoHideEnabled) {
						cancelAutoHide();
						bottomBar.setVisibility(View.GONE);
						slideBottomBarOut();
					}
				}
			}
			zoomCenterHit = false;
			break;

		// Movement since the last step, or since touch-down for the first move, decides whether
		// the gesture becomes a drag.
		case MotionEvent.ACTION_MOVE: {
			if (chromeTouched) {
				return true;
			}

			float moveX, moveY;
			if (lastX == 0 && lastY == 0) {
				moveX = event.getX() + imageParams.x - downPoint.x;
				moveY = event.getY() - downPoint.y;
			} else {
				moveX = (event.getX() + imageParams.x) - lastX;
				moveY = event.getY() - lastY;
			}

			if (touchMode == touchModeNone && dragArmed
					&& (moveX > touchSlop || moveY > touchSlop || moveX < -touchSlop || moveY < -touchSlop)) {
				touchMode = touchModeDrag;
			}

			// An empty list still lets the mode change but moves nothing.
			if (pics.length == 0) {
				return true;
			}

			boolean handled = false;
			if (touchMode == touchModeDrag) {
				dragImage(event);
				handled = true;
			} else if (touchMode == touchModeZoom) {
				zoomGesture(event);
				handled = true;
			}

			// A drag or zoom over the picture closes an open toolbar.
			if (handled && !view.equals(prevButton) && !view.equals(nextButton)
					&& !view.equals(bottomBar) && bottomBar.getVisibility() == View.VISIBLE
					&& toolbarView.getVisibility() == View.VISIBLE) {
				toolbarView.setVisibility(View.GONE);
			}
			break;
		}

		// A second finger more than 10 pixels from the first starts a pinch; if a drag was under
		// way, it is undone by restoring savedMatrix and the neighbour is cleared first.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (chromeTouched) {
				return true;
			}

			System.out.println("VersionLevel.ACTION_POINTER_DOWN");
			pressed = true;
			dragArmed = false;
			pinchSpacing = pointerSpacing(event);
			if (touchMode == touchModeDrag) {
				baseMatrix.set(savedMatrix);
				resetMatrices();
				if (pinchSpacing > 10f) {
					touchMode = touchModeZoom;
				}
			} else if (pinchSpacing > 10f) {
				savedMatrix.set(baseMatrix);
				computeMidpoint(midPoint, event);

				Matrix imageMatrix = imageView.getImageMatrix();
				RectF offsets = mapImageBounds(currentBitmap);
				imageMatrix.mapRect(offsets);

				// The hit test uses the picture's position in view coordinates, so both fingers
				// and their midpoint must lie inside it.
				if (VersionCompat.getX(event, 0) > offsets.left
						&& VersionCompat.getX(event, 1) > offsets.left
						&& VersionCompat.getX(event, 0) < offsets.right
						&& VersionCompat.getX(event, 1) < offsets.right
						&& VersionCompat.getY(event, 0) > offsets.top
						&& VersionCompat.getY(event, 1) > offsets.top
						&& VersionCompat.getY(event, 0) < offsets.bottom
						&& VersionCompat.getY(event, 1) < offsets.bottom
						&& midPoint.x > offsets.left && midPoint.x < offsets.right
						&& midPoint.y > offsets.top && midPoint.y < offsets.bottom) {
					zoomCenterHit = true;
				}

				touchMode = touchModeZoom;
			}
			break;

		default:
			break;
		}

		applyMatrix(imageView, baseMatrix);
		applyMatrix(nextImageView, pageMatrix);
		imageView.invalidate();
		nextImageView.invalidate();
		return true;
	}

	/**
	 * Index of the first visible item with the same key, which may be the item asked about itself,
	 * or -1.
	 */
	private int indexOfPicPath(String path) {
		if (path != null) {
			int length = pics.length;
			for (int i = 0; i < length; i++) {
				if (path.equals(pics[i].key) && pics[i].visible) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Slides the picture back when the release did not flip: an edge within a third of the view
	 * snaps back, and on the first or last page any distance does. In a 480 view, a wide picture
	 * whose left edge sits at 100 gets dragDx -100.
	 */
	private void snapBackDrag(RectF rect) {
		dragDx = 0;
		dragDy = 0;
		imageParams = (AbsoluteLayout.LayoutParams) imageView.getLayoutParams();
		float width = rect.right - rect.left;
		float height = rect.bottom - rect.top;

		if (width > viewWidth) {
			if (rect.left + imageParams.x > 0
					&& (rect.left + imageParams.x <= viewWidth / 3 || currentPage == 1)) {
				dragDx = -(rect.left + imageParams.x);
			} else if (rect.right + imageParams.x < viewWidth
					&& (viewWidth - (rect.right + imageParams.x) <= viewWidth / 3 || currentPage == pageCount)) {
				dragDx = viewWidth - (rect.right + imageParams.x);
			}
		} else {
			// A narrower picture returns to its centred place: width 300 centres its left edge at
			// 90, so a left edge at 150 gets dragDx -60.
			if (rect.left + imageParams.x > (viewWidth - width) / 2.0f
					&& (rect.left + imageParams.x - (viewWidth - width) / 2.0f <= viewWidth / 3 || currentPage == 1)) {
				dragDx = -(rect.left + imageParams.x - (viewWidth - width) / 2.0f);
			} else if (rect.right + imageParams.x < (viewWidth + width) / 2.0f
					&& (viewWidth + width) / 2.0f - (rect.right + imageParams.x) <= viewWidth / 3 || currentPage == pageCount) {
				dragDx = (width + viewWidth) / 2.0f - (rect.right + imageParams.x);
			}
		}

		// Vertical snapping applies only to pictures taller than the view, pulling the top or
		// bottom edge back to the view border.
		if (height > viewHeight) {
			if (rect.top + imageParams.y > 0) {
				dragDy = -(rect.top + imageParams.y);
			} else if (rect.bottom + imageParams.y < viewHeight) {
				dragDy = viewHeight - (rect.bottom + imageParams.y);
			}
		}

		if (dragDx == 0 && dragDy == 0) {
			return;
		}

		imageView.startAnimation(slideAnimation(0, dragDx, 0, dragDy, imageView));
		nextImageView.startAnimation(slideAnimation(0, dragDx, 0, dragDy, nextImageView));
	}

	/**
	 * Applies a pinch step: it needs exactly two fingers more than 10 pixels apart and a real
	 * picture with the progress indicator hidden, and it scales from savedMatrix by the ratio of
	 * finger distances.
	 */
	private void zoomGesture(MotionEvent event) {
		int pointerCount = VersionCompat.getPointerCount(event);
		float spacing = 0;

		if (pointerCount == 2) {
			spacing = pointerSpacing(event);
		}

		if (spacing <= 10f || pointerCount != 2) {
			return;
		}

		if (currentBitmap == blankDrawable || progressBar.getVisibility() != View.GONE) {
			return;
		}

		baseMatrix.set(savedMatrix);
		float scale = spacing / pinchSpacing;
		float[] values = new float[9];
		baseMatrix.getValues(values);
		readMatrixState(values);

		// Growth is capped at scaleLimit: current 1.5 with ratio 1.6 would reach 2.4, so the scale
		// becomes 2 / 1.5 = 1.33; a step that comes out exactly 1 is skipped.
		if (scale >= 1) {
			if (scaleLimit > 0) {
				if (scaleCurrent * scale > scaleLimit) {
					scale = scaleLimit / scaleCurrent;
				}
			} else {
				if (scaleCurrent * scale < scaleLimit) {
					scale = scaleLimit / scaleCurrent;
				}
			}

			if (scale == 1.0) {
				return;
			}
		} else {
			// Shrinking to the fit scale times scaleStep or below opens the grid: with fit 0.5 the
			// threshold is 0.25, so 0.5 times 0.45 = 0.225 switches to the grid.
			boolean resetGrid = false;

			if (scaleStep > 0) {
				if (scaleCurrent * scale <= scaleMin * scaleStep) {
					resetGrid = true;
				}
			} else {
				if (scaleCurrent * scale >= -(scaleMin * scaleStep)) {
					resetGrid = true;
				}
			}

			if (resetGrid) {
				showPicGrid();
				return;
			}
		}

		// Scales about the view centre, not the finger midpoint.
		baseMatrix.postScale(scale, scale, imageView.getWidth() / 2.0f, imageView.getHeight() / 2.0f);
	}

	/**
	 * At 0 and 180 degrees the scale sits in cells 0 and 4 of the matrix values; at 90 and 270 it
	 * moves to the skew cells 3 and 1 with opposite signs. Limits and fit values take the same
	 * sign as the cell, so the comparisons in onTouch and zoomGesture hold at every rotation.
	 */
	public void readMatrixState(float[] values) {
		if (values == null || values.length < 9) {
			return;
		}

		if (rotation == 0) {
			scaleCurrent = values[0];
			scaleCurrentY = values[4];
			scaleLimit = 2.0f;
			scaleStep = 0.5f;
			scaleMin = pics[currentPage - 1].fitScaleX;
			scaleMinY = pics[currentPage - 1].fitScaleY;
		} else if (rotation == -90 || rotation == 270) {
			scaleCurrent = values[3];
			scaleCurrentY = values[1];
			scaleLimit = -2.0f;
			scaleStep = -0.5f;
			scaleMin = -pics[currentPage - 1].fitScaleX;
			scaleMinY = pics[currentPage - 1].fitScaleY;
		} else if (rotation == -180 || rotation == 180) {
			scaleCurrent = values[0];
			scaleCurrentY = values[4];
			scaleLimit = -2.0f;
			scaleStep = -0.5f;
			scaleMin = -pics[currentPage - 1].fitScaleX;
			scaleMinY = -pics[currentPage - 1].fitScaleY;
		} else if (rotation == -270 || rotation == 90) {
			scaleCurrent = values[3];
			scaleCurrentY = values[1];
			scaleLimit = 2.0f;
			scaleStep = 0.5f;
			scaleMin = pics[currentPage - 1].fitScaleX;
			scaleMinY = -pics[currentPage - 1].fitScaleY;
		}
	}

	/**
	 * Copies the current picture to argv's path, given as a String or as a file object. A remote
	 * picture comes from its cached full file or from the loader's bytes; a local one is resolved
	 * under the app directory on the root disk. The viewer then restarts with the "from" extra.
	 */
	@Override
	public Object processBack(Object argv) {
		if (argv != null) {
			String targetPath;
			if (argv instanceof String) {
				targetPath = (String) argv;
			} else {
				targetPath = FileUtil.getPath(argv) + FileUtil.getName(argv);
			}

			try {
				if (pics[currentPage - 1].selected) {
					try {
						String cacheName = ImagePreloader.buildCacheName(currentIndex, cacheQuality,
								cacheDensity, false);
						int index = indexOfCachedPath(cacheName);
						if (index != -1) {
							String savingPath = (String) cachedPaths.elementAt(index);
							FileUtil.copy(savingPath, targetPath);
						} else {
							final Object newFile = FileUtil.open(targetPath, 3);
							if (!FileUtil.exists(targetPath)) {
								FileUtil.create(newFile);
							}

							final OutputStream out = FileUtil.openOutputStream(newFile, false, 0L);
							out.write(loader.pageData.toByteArray());
							out.close();
							FileUtil.close(newFile);
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				} else {
					String pageUrl = pics[currentPage - 1].key;
					if (!pageUrl.startsWith(PlatformInfo.rootDisk)) {
						pageUrl = PlatformInfo.rootDisk + ScreenConfig.hardwareModel + "/apps/"
								+ AppManager.currentApp.appId + "/" + pageUrl;
					}
					FileUtil.copy(pageUrl, targetPath);
				}
			} catch (Throwable t) {
				MscLogger.log("picviewactivity proceback", t.toString());
				return null;
			}
		}

		StringUtil.collectGarbage();
		Intent intent = new Intent(PicViewActivity.instance, PicViewActivity.instance.getClass());
		intent.putExtra("from", "xxx");
		startActivity(intent);
		restartRequested = true;
		return null;
	}
}
