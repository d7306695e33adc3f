package com.calvolia.adapter.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.versionlevel.VersionCompat;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.NetStateListener;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.Task;
import com.calvolia.widget.Assets;
import com.calvolia.widget.Bindable;
import com.calvolia.widget.RemoteImage;
import com.calvolia.widget.PageLoader;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Custom ImageView supporting touch zoom/pan, live pen drawing onto a
 * transparent overlay bitmap, and asynchronous download with a progress
 * spinner. It also acts as the binding target that supplies the edited image.
 */
public class ImageEditView extends ImageView implements Bindable,ReceiveListener,NetStateListener,Task{
	/** Image sources; [0] is the image URL or path loaded on construction. */
	public static String[] sources;
	/** Layout unit used to place the progress spinner and text. */
	private static int itemSize=14*4;
	private static int defaultSize=9*4;

	/** Launching activity (the picture editor). */
	PicEditActivity activity;
	/** Timer tick counter incremented in excute(); used for animation gating. */
	public long tickCount;
	/** Backing bitmap of the image currently on screen. */
	private Bitmap sourceBitmap;
	/** Runtime width/height of the source bitmap. */
	int imageWidth, imageHeight=0;
	/** Measured screen dimensions for layout/clipping. */
	int screenHeight =ScreenConfig.screenHeight,screenWidth=ScreenConfig.screenWidth;
	/** Displayed width and height of the image. */
	private float displayWidth=0,displayHeight=0;
	/** Matrix mapping bitmap coordinates to frame coordinates. */
	Matrix imageMatrix = new Matrix();
	/** Snapshot of imageMatrix held at ACTION_DOWN, restored during drag so offset is absolute rather than incremental. */
	Matrix savedMatrix = new Matrix();
	/** Screen coordinates recorded at ACTION_DOWN for calculating drag displacement. */
	PointF startPoint = new PointF();
	/** Two-finger center coordinates recorded during pinch for zooming between reference points. */
	PointF midPoint = new PointF();
	//Initial (centred) image position.
	private float startX,startY;
	//Offset
	int offsetX,offsetY;
	//Padding unit
	int itemPadding=ScreenConfig.unitSize*1;
	//Event monitor flag
	private boolean startedDrag =true;
	private boolean singleTouch=true;
	private boolean zoomAtMidpoint = false;
	private float translateX=0, translateY=0;
	/** Raw bytes accumulated during download; converted into a bitmap when the response completes. */
	ByteArrayOutputStream receiveBuffer;
	/** True while download progress text is shown. */
	private boolean showProgress;
	private int totalLength;
	private int receivedLength;
	/** Text style used to measure the progress text. */
	private Object progressStyle = GraphicsHelper.createTextStyle(0, 0, 4);
	/** Text style used to measure the status text width. */
	private Object statusStyle = GraphicsHelper.createTextStyle(0, 0, 16);
	//Event monitoring
	private float lastX , lastY;
	float lastTouchX;
	float lastTouchY;
	private float touchSlop=5;
	//Multi detect
	float pinchStartDistance;
	boolean isPinching;
	/** Handler for routing download progress to the UI thread. */
	private Handler handler;
	/** Text currently displayed below the progress spinner. */
	private String statusText;
	private int statusTextWidth;
	/** Text coordinates for drawing the status text in onDraw. */
	private float textX, textY;
	/** Index of the currently drawn progress icon frame. */
	private int frameIndex;
	/** Start time for the spinner animation. */
	private long startTime = 0;
	private Bitmap frameBitmap02,frameBitmap03,frameBitmap04,frameBitmap01;
	String errorMessage=null;
	private boolean loadFailed = false;
	private boolean cancelled = false;
	/** URL without its query, reused for later "?" requests. */
	private String baseUrl;
	/** Query part of the URL. */
	private String queryString;
	/** True until loading has finished or failed. */
	private boolean loading = true;
	/** Position of the mode icon in the bottom-right corner. */
	private float frameX, frameY;
	/** Default text style. */
	protected Object defaultStyle = GraphicsHelper.createDefaultPaint();
	/** Path of the last downloaded image saved to the cache. */
	String savedFileName;

	/** Current edit mode; 3 moves and zooms the image, other modes draw. */
	int mode = 3;
	int initialMode = mode;
	/** The modes: pen, highlighter and eraser draw; CUT (3) moves and zooms. */
	final int DRAW = 0, LIGHT = 1, ERASE = 2, CUT = 3;
	private Bitmap[] hitprogress = null;
	private float spinnerX;
	private float spinnerY;

	/**
	 * Compute the distance between two touch points for pinch zoom.
	 *
	 * @param event current touch event
	 * @return spacing between the first two pointers
	 */
	private float spacing(MotionEvent event) {
		// Requires at least two pointers in the event.
		float x = VersionCompat.getX(event, 0) - VersionCompat.getX(event, 1);
		float y = VersionCompat.getY(event, 0) - VersionCompat.getY(event, 1);
		return FloatMath.sqrt(x * x + y * y);
	}

	//Draw on canvas
	/** Transparent overlay bitmap that accumulates freehand ink marks. */
	private Bitmap bufferBitmap;
	private Path strokePath;
	private Paint paint;
	private Canvas drawCanvas;

	/**
	 * Convert a view-space touch point to bitmap coordinates and start a pen stroke.
	 *
	 * @param pointX view-space X of touch down
	 * @param pointY view-space Y of touch down
	 */
	private void beginPath(float pointX, float pointY){
		strokePath.reset();
        // Maps the view point into bitmap space: x = pointX/scaleX - transX/scaleX. With scale 2,
        // translate 100 and pointX 300 this gives 150 - 50 = 100. The matrix is assumed to have no
        // rotation or skew.
        float[] g = new float[9];
        imageMatrix.getValues(g);
        float x = pointX/g[0];
        float y = pointY/g[4];
        float ox = g[2]/g[0], oy = g[5]/g[4];
        strokePath.moveTo(x-ox, y-oy);
		// lastX/lastY keep only the divided value, without the translation. Every later use
		// subtracts the offset again from the current matrix.
		lastX = x;
		lastY = y;
	}

	/**
	 * Clamp the current matrix so the image stays anchored within the view
	 * bounds and cannot be dragged off-screen.
	 *
	 * @param startX    drag-start X (always 0 in this usage)
	 * @param startY    drag-start Y (always 0 in this usage)
	 * @param left      left edge of the image frame
	 * @param right     right edge of the image frame
	 * @param top       top edge of the image frame
	 * @param bottom    bottom edge of the image frame
	 * @param imageRect the image rectangle mapped to frame coordinates
	 */
	private void fitToBounds(float startX, float startY, float left, float right, float top, float bottom,
			RectF imageRect) {
		// Later checks override earlier ones on the same axis, so right<screenWidth wins over
		// left>0. An axis where the image is smaller than the screen is never shifted.
		float deltaX = startX, deltaY = startY;
		if (left>0) {
			deltaX = -imageRect.left;
		}
		if (right<screenWidth) {
			deltaX=screenWidth-imageRect.right;
		}
		if (top>0) {
			deltaY = -imageRect.top;
		}
		if (bottom<screenHeight) {
			deltaY = screenHeight-imageRect.bottom;
		}
		// Example: an image 300 wide on a 480 screen keeps deltaX 0 even though its left edge is
		// inside the screen.
		if (right-left<screenWidth) {
			deltaX=0;
		}

		if (bottom-top<screenHeight) {
			deltaY=0;
		}
		imageMatrix.postTranslate(deltaX , deltaY);
	}

	/**
	 * Allocate the overlay bitmap, drawing canvas, and path/paint buffers that
	 * back the editing output.
	 *
	 * @param source background bitmap whose pixel size determines the buffer size
	 */
	private void initEditBuffers(Bitmap source) {
		// With a null source the buffers are left as they were.
		if(source !=null){
			// The overlay has the same pixel size as the source, so strokes in bitmap coordinates
			// line up when both are drawn through imageMatrix. ARGB_4444 keeps alpha, so unmarked
			// pixels stay transparent.
			bufferBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_4444);
			drawCanvas = new Canvas(bufferBitmap);
			strokePath = new Path();
			paint = new Paint(Paint.DITHER_FLAG);
		}
	}

	/**
	 * Compute the midpoint of the current two-finger positions.
	 *
	 * @param point   output point that receives the result
	 * @param event   current touch event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = VersionCompat.getX(event, 0) + VersionCompat.getX(event, 1);
		float y = VersionCompat.getY(event, 0) + VersionCompat.getY(event, 1);
		point.set(x / 2, y / 2);
    }
	
	/**
	 * Save bytes to a down.png file in the cache directory and record the path
	 * in savedFileName.
	 *
	 * @param data raw bytes of the downloaded image
	 */
	private void saveToCache(byte[] data) {
		try {
			if(data != null){
				savedFileName =new StringBuffer(ScreenConfig.imageRoot).append("down.png").toString();
				Object connetion = FileUtil.open(savedFileName);
				// Writes only when FileUtil.getState is not -2, but the handle is always closed.
				if (FileUtil.getState(connetion) != -2) {
					OutputStream os;
					os = FileUtil.openOutputStream(connetion, false, 0);
					os.write(data);
					os.close();
				}				
				FileUtil.close(connetion);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extend the scrawl path toward the latest touch point to round the stroke.
	 *
	 * @param pointX view-space X of the current touch
	 * @param pointY view-space Y of the current touch
	 */
	private void extendPath(float pointX, float pointY) {
        float[] g = new float[9];
        imageMatrix.getValues(g);
        float x = pointX/g[0];
        float y = pointY/g[4];
        float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
        // A new segment is added only after a move of at least 4 units in bitmap space, which
        // skips jitter. lastX/lastY advance only when a segment is added.
        if (dx >= 4 || dy >= 4) {
        	float ox = g[2]/g[0], oy = g[5]/g[4];
            // The previous point is the control point and the midpoint is the end point, so the
            // stroke is a chain of smooth curves instead of straight joins.
            strokePath.quadTo(lastX-ox, lastY-oy, (lastX + x )/2-ox, (lastY + y )/2-oy);
            lastX = x;
            lastY = y;
        }
	}

	/**
	 * Kick off image loading.
	 * <ul>
	 *   <li>http://   — build a request and send it through the UI queue.</li>
	 *   <li>?         — send a new query against the previous base URL.</li>
	 *   <li>file:///  — read a local file and decode it directly.</li>
	 *   <li>else      — read a file from the current app directory and decode it directly.</li>
	 * </ul>
	 *
	 * @param source image URL or local file path
	 */
	private void loadSource(String source) {
		if (source.startsWith("http://")) {
			DrawableCache.getInstance().addTask(this);
			RequestTask r = RequestFactory.createTask(SettingsStore.accountAlias);
			r.setCallback(this);
			r.setErrorHandler(this);
			r.setKeepAlive(false);
			// Only the first two parts of a split on "?" are used.
			String[] urlParts = StringUtil.split(source,"?");
			if (urlParts.length==1) {
				baseUrl =urlParts[0];
				r.setHost(urlParts[0]);
			}else {
				baseUrl = urlParts[0];
				queryString = urlParts[1];
				r.setHost(urlParts[0]);
				r.setName(new StringBuffer().append(queryString).toString());
				 
			}
			 
			UiManager.getInstance().navigate(r);  //走队列发出请求
		} else if(source.startsWith("?")){
				DrawableCache.getInstance().addTask(this);
				RequestTask r =RequestFactory.createTask(SettingsStore.accountAlias);
				r.setCallback(this);
				r.setErrorHandler(this);
				queryString = source.substring(1);			
				r.setHost(baseUrl);
				r.setName(queryString);
				r.setKeepAlive(false);
				UiManager.getInstance().navigate(r);  //走队列发出请求
			
		} else if (source.startsWith("file:///")) {
			InputStream ins = null;
			try {
				ins = FileUtil.openInputStream(FileUtil.open(source));
				BitmapFactory.Options opt = new BitmapFactory.Options();
	            // Local files decode as RGB_565, which takes half the memory of ARGB_8888 and has
	            // no alpha.
	            opt.inPreferredConfig = Bitmap.Config.RGB_565;
	            sourceBitmap = BitmapFactory.decodeStream(ins, null, opt);
				VersionCompat.setDensity(sourceBitmap,120);
				initEditBuffers(sourceBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			InputStream ins = null;
			try {
				// A relative source is resolved under the current app's directory.
				ins = FileUtil.openInputStream(FileUtil.open("file://" + PlatformInfo.rootDisk + ScreenConfig.hardwareModel + "/apps/" + com.calvolia.app.AppManager.currentApp.appId + "/" + source));
				BitmapFactory.Options opt = new BitmapFactory.Options();
	            opt.inPreferredConfig = Bitmap.Config.RGB_565;
	            sourceBitmap = BitmapFactory.decodeStream(ins, null, opt);
				VersionCompat.setDensity(sourceBitmap,120);
				initEditBuffers(sourceBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public ImageEditView(PicEditActivity activity) {
		super(activity);
		this.activity =activity;		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		String source = ImageEditView.sources[0].toString();
		ensureHandler();
		//Load the image and the mode icons
		InputStream ins =null;
		try {
			loadSource(source);
			// Each icon stream is closed before the next is opened. The last one is closed in
			// finally.
			ins = openAsset(ScreenConfig.imageDirectory+"02.png");
			frameBitmap02 = BitmapFactory.decodeStream(ins);
			ins.close();
			 
			ins = openAsset(ScreenConfig.imageDirectory+"03.png");
			frameBitmap03 = BitmapFactory.decodeStream(ins);
			ins.close();
			 

			ins = openAsset(ScreenConfig.imageDirectory+"04.png");
			frameBitmap04 = BitmapFactory.decodeStream(ins);
			ins.close();
			
			ins = openAsset(ScreenConfig.imageDirectory+"01.png");
			frameBitmap01 = BitmapFactory.decodeStream(ins);
			
			loadProgressFrames();
			
			
			// itemSize is static, so this value is shared by every instance and is in place before
			// the spinner position below is computed.
			itemSize = 78;
			
			
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
			// Needs frameBitmap02 and hitprogress[0] to be non-null. Otherwise the constructor
			// throws after the try block.
			frameX = screenWidth - frameBitmap02.getWidth();
			frameY = screenHeight - frameBitmap02.getHeight();
		    spinnerX = (screenWidth - hitprogress[0].getWidth())/2;
		    // Centres the spinner in the band below the middle 3*itemSize rows. With screenHeight
		    // 800, itemSize 78 and a frame 40 wide: band = (800-234)/2 = 283, top = 517, inner
		    // offset = (283-40)/2 = 121, so spinnerY is 638.
		    spinnerY = screenHeight - (screenHeight-itemSize*3)/2 + (((screenHeight-itemSize*3)/2) - hitprogress[0].getWidth())/2;
	}

	/**
	 * Load the progress sprite sheet and crop its 9 square frames.
	 */
	private void loadProgressFrames() {
		RemoteImage pg = PageLoader.load(ScreenConfig.imageDirectory+ "prograss_snow1.png");
		int proGressLineH = pg.getHeight();
		hitprogress = new Bitmap[9];
		for (int i = 0; i < 9 ; i++) {
				// The sheet is a horizontal strip of square frames whose side equals the sheet
				// height. With height 40, frame 3 is cropped at x = 120.
				if (GraphicsHelper.rotateCropBitmap(pg.getImage(), i*proGressLineH, 0, proGressLineH , proGressLineH, 0)
						instanceof BitmapDrawable) {
					hitprogress[i] = ((BitmapDrawable) GraphicsHelper.rotateCropBitmap(pg.getImage(), i*proGressLineH, 0, proGressLineH , proGressLineH, 0)).getBitmap();
				}
		}
	}

	
	/**
	 * Called when the image has been decoded into a bitmap: refresh layout
	 * values and repaint.
	 */
	final void onBitmapReady() {
		displayHeight = sourceBitmap.getHeight();
		displayWidth = sourceBitmap.getWidth();
		// Recentres the matrix on the new bitmap size.
		resetLayout(true,false);
		invalidate();
	}

	/**
	 * Lazily create the Handler that forwards messages to the UI thread.
	 */
	private void ensureHandler() {
		if (handler==null) {
				handler = new ActivityHandler(this);
		}

	}

	/**
	 * Pen-up: close the stroke and draw it onto the overlay.
	 */
	private void finishStroke() {
		float[] g = new float[9];
        imageMatrix.getValues(g);
        float ox = g[2]/g[0], oy = g[5]/g[4];
        // Closes the stroke at the last sampled point and commits it to the overlay canvas. The
        // path is then reset so onDraw does not repaint the finished stroke.
        strokePath.lineTo(lastX-ox, lastY-oy);
        drawCanvas.drawPath(strokePath, activity.paint);
        strokePath.reset();
	}

	/**
	 * Rebuild the progress-bar string from the current downloaded byte count
	 * and recompute its position and size for onDraw.
	 */
	private void updateStatusText() {
		if (showProgress) {
				StringBuffer tmpTxt = new StringBuffer(" " + Strings.loading);
				// Above 1024 bytes both counts use integer division into K. For example, 5000 of
				// 20480 bytes shows as (4/20K).
				if (totalLength>1024) {
					tmpTxt.append(" (").append(receivedLength/1024).append("/").
					append(totalLength/1024).append("K").append(")");
				}else {
					tmpTxt.append(" (").append(receivedLength).append("/").append(totalLength).append(")");
				}
				statusText = tmpTxt.toString();
				statusTextWidth = GraphicsHelper.getTextWidth(statusStyle, statusText, defaultStyle);
				
		}

		if (showProgress) {
			textX = (screenWidth-defaultSize-GraphicsHelper.getTextWidth(progressStyle, statusText, defaultStyle))/2;
			textY = screenHeight-(screenHeight-itemSize*3)/2 + (((screenHeight-itemSize*3)/2) - GraphicsHelper.getFontSize(progressStyle))/2 + GraphicsHelper.getFontSize(progressStyle);
			spinnerX = (screenWidth - defaultSize - statusTextWidth)/2;
		}
	}

	/** Tag identifying this editor. */
	@Override
	public String getDisplayText() {
		return "imageedit";
	}

	/**
	 * Open an asset file, normalising backslashes and stripping a leading or
	 * trailing '/'.
	 *
	 * @param filename asset path
	 * @return stream, or null on failure
	 */
    public InputStream openAsset(String filename) {
        filename = filename.replace('\\', '/');
        // A lone "/" yields null. Leading and trailing slashes are removed because asset paths are
        // relative.
        if (filename != null) {
        	if (filename.equals("/")){
        		return null;
        	}
        	if (filename.charAt(0) == '/'){
        		filename = filename.substring(1, filename.length());
        	}
        	if (filename.charAt(filename.length() - 1) == '/'){
        		filename = filename.substring(0, filename.length() - 1);
        	}
        }
    	InputStream is = null;
		try {
			is = activity.getAssets().open(filename, AssetManager.ACCESS_STREAMING);
		} catch (FileNotFoundException fnfe) {
			MscLogger.logThrowable("MSC_LOG", fnfe);
		} catch (IOException e) {
			MscLogger.logThrowable("MSC_LOG", e);
		}
	    return is;
    }
    
    /**
     * Recompute the image size and its centred position.
     *
     * @param someNodeReason           whether to reset the matrix to the centred position
     * @param postingSetting           not used
     */
	public void resetLayout(boolean someNodeReason, boolean postingSetting) {
		//default settings
		if (sourceBitmap == Assets.getInstance().getDefaultBitmap()){
				imageWidth = defaultSize;
				imageHeight = defaultSize;
		}else {
				imageWidth = GraphicsHelper.getDrawableWidth(GraphicsHelper.toDrawable(sourceBitmap));
				imageHeight = GraphicsHelper.getDrawableHeight(GraphicsHelper.toDrawable(sourceBitmap));
		}
		  
				displayWidth =imageWidth;
				displayHeight  =imageHeight;
				// The cast applies to the difference before the integer division. A screen of 480
				// and an image of 800 give startX -160, which centres an oversized image so it
				// overflows both sides. offsetX is clamped to 0, but the matrix uses the unclamped
				// startX.
				startX =offsetX = (int)(screenWidth - displayWidth)/2;
				startY =offsetY = (int)(screenHeight-displayHeight)/2;
				offsetX = offsetX<0?0:offsetX; 
				offsetY = offsetY<0?0:offsetY;
				if (someNodeReason) {
					//Initialize the matrix
					imageMatrix.reset();
					translateX = startX;
					imageMatrix.postTranslate(startX, 0);
					translateY = startY;
					imageMatrix.postTranslate(0, startY);
				}
				setImageMatrix(imageMatrix);
	}
	@Override
	public void setValue(Object arg) {
		
	}

	/**
	 * Write the overlay bitmap as imageedit.png into the cache directory.
	 *
	 * @return Vector holding the file name, its path and "true" when the overlay exists
	 */
	@Override
	public Object getValue() {
		Vector editDataList = new Vector();
		if(bufferBitmap !=null){
			try {
				String path = new StringBuffer(ScreenConfig.imageRoot).append("imageedit.png").toString();				
				Object subject = FileUtil.open(path);
				try {
				// An existing file is deleted before writing, so the output holds only the current
				// overlay.
				if (FileUtil.exists(subject)){
					FileUtil.delete(subject);
				}
				if (FileUtil.getState(subject) != -2) {
					OutputStream os;
					os = FileUtil.openOutputStream(subject, false, 0);
					try {
					// PNG is lossless, so the quality argument has no effect and the overlay's
					// transparency is kept.
					bufferBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.flush();
					} finally {
					os.close();
					}
				}
				} finally {
				FileUtil.close(subject);
				}
				editDataList.addElement(new String[] {"imageedit.png",path,String.valueOf(true)});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The Vector is empty when no overlay exists or when writing fails.
		return editDataList;
	}
	/**
	 * Center the image within the screen on the specified axes.
	 *
	 * @param horizontal whether to center horizontally
	 * @param vertical   whether to center vertically
	 */
	protected void centerImage(boolean horizontal, boolean vertical) {

		Matrix m = imageMatrix;
		RectF rect = new RectF(0, 0, imageWidth, imageHeight);
		m.mapRect(rect);


		float height = rect.height();
		float width = rect.width();
		displayWidth = width;
		displayHeight = height;
		float deltaX = 0, deltaY = 0;
		if (vertical){
			
		  // Moves the mapped rectangle so its centre meets the screen centre. With screenHeight
		  // 800, height 400 and top 50, deltaY is 150.
		  deltaY = (screenHeight - height)/2 - rect.top;

		}
		if (horizontal) {
			deltaX = (screenWidth - width)/2 - rect.left;

		}
		imageMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(imageMatrix);
	}

	@Override
	public void refresh() {
	 
	}

	public void recycleBitmaps() {
		GraphicsHelper.recycleBitmap(sourceBitmap);
		sourceBitmap = null;
		GraphicsHelper.recycleBitmap(bufferBitmap);
		bufferBitmap = null;
		strokePath = null;
		paint = null;
		drawCanvas = null;
	}

	/**
	 * Per-tick update executed by the timer: drives the spinner animation and
	 * removes this task once loading has finished.
	 */
	@Override
	public void excute() {
		try {
			tickCount++;
			if (tickCount % 2 ==0) {
				if (!isLoadFinished()) {
					// The cast is applied to the millisecond difference before the division, so
					// the int can wrap negative and % 7 then gives -6..0. Only frames 0..6 of the
					// 9 are ever used.
					int index = (int)(System.currentTimeMillis()-startTime)/100 %7 ;	
					if(index != frameIndex){					
						frameIndex=index;
							// Folds a negative index from the wrapped cast back into 0..6.
							frameIndex = frameIndex<0?0-frameIndex:frameIndex;
							//Ask the UI thread to repaint the spinner.
							Message message = Message.obtain();
							message.what = -100;
							handler.sendMessage(message);
					}
				} else {
					//Loading is over: stop the timer task
					DrawableCache.getInstance().removeTask(this);
				}
			}
			// Sleeps the calling thread 100 ms on every tick, so the frame changes at most every
			// other tick, about 200 ms apart.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			MscLogger.logException(e);
		}
	}
	//Draw center line
	public void drawCenterLine(){
		if(sourceBitmap !=null){
			float width = sourceBitmap.getWidth();
			float height = sourceBitmap.getHeight();
			// Draws a vertical line at half the bitmap width into the overlay, then resets the
			// path so it is not redrawn.
			strokePath.moveTo(width /2, 0);
			strokePath.quadTo(width / 2, 0, width / 2, height);
			drawCanvas.drawPath(strokePath, activity.paint);
			strokePath.reset();
		}
	}
	public boolean isLoadFinished() {
		return !loading;//if loading end
	}
	public int getImageWidth() {
		return sourceBitmap !=null?sourceBitmap.getWidth():0;
	}

	/**
	 * Download task failed: show the error text and stop loading.
	 *
	 * @param statusCode error code
	 * @param task       failing task
	 */
	@Override
	public void netState(byte statusCode, RequestTask task) {
		// Only status codes 1, 2, 10 and 11 end the load. Any other code is ignored and loading
		// continues.
		if (statusCode == 2 || statusCode == 1  
				|| statusCode == 10 || statusCode == 11) {
			loading = false;
			loadFailed = true;
			offsetY = 0;
			statusText = Strings.networkError;
			statusTextWidth = GraphicsHelper.getTextWidth(statusStyle, statusText, defaultStyle);
			sourceBitmap = null;
			Message message = Message.obtain();
			message.what = 0;		
			handler.sendMessage(message);
			message = Message.obtain();
			message.what =  8;
			handler.sendMessage(message);
			message = Message.obtain();
			message.what = 3;
			handler.sendMessage(message);
			LockEventManager.markRepaint();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (sourceBitmap != null) {
			    canvas.drawBitmap(sourceBitmap, imageMatrix, paint);
			// The overlay and the in-progress stroke share a layer, so the stroke shows before
			// pen-up and blends with the overlay (clear, highlight) as it will at pen-up, without
			// being painted into the overlay on every draw.
			int layer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
			if (bufferBitmap != null) {
				canvas.drawBitmap(bufferBitmap, imageMatrix, paint);
			}
			if(strokePath != null){
				canvas.concat(imageMatrix);
				canvas.drawPath(strokePath, activity.paint);
			}
			canvas.restoreToCount(layer);
				switch (mode) {
				case DRAW:
					if ( frameBitmap02!=null) {
						canvas.drawBitmap(frameBitmap02, frameX, frameY, paint); 
					}
					break;
				case LIGHT:
					if ( frameBitmap03!=null) {
						canvas.drawBitmap(frameBitmap03, frameX,frameY, paint); 
					}
					break;
				case ERASE:
					if ( frameBitmap04!=null) {
						canvas.drawBitmap(frameBitmap04, frameX , frameY, paint); 
					}
					break;
				case CUT://drag
					if ( frameBitmap01!=null) {
						canvas.drawBitmap(frameBitmap01, frameX , frameY, paint); 
					}
					break;
				default:
					break;
				}
				
				
			}else {
				if (hitprogress!=null) {
					canvas.drawBitmap(hitprogress[frameIndex], spinnerX, spinnerY, paint);
				}
				if (statusText!=null && showProgress) {
					// The paint is created lazily here only for status text. The same paint is
					// also passed when drawing bitmaps.
					if(paint == null){
						paint = new Paint();
						paint.setColor(0xFFFFFFFF);
						float fontSize = com.calvolia.adapter.FontSizes.getFontSizeNormal();
						paint.setTextSize(fontSize);
					}
					canvas.drawText(statusText, textX, textY , paint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Touch-event handler: dispatches scrawling versus drag/pinch behavior
	 * based on the current mode.
	 *
	 * @param event MotionEvent object
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float eventX =VersionCompat.getX(event, 0);
		float eventY = VersionCompat.getY(event, 0);
		 int count=VersionCompat.getPointerCount(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN :
			singleTouch=true;
			if(this.mode !=CUT) {
				beginPath(eventX, eventY);
				invalidate();
			}else {
				savedMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());
				startedDrag =true;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN :
				singleTouch=false;
				pinchStartDistance = spacing(event);
				if (pinchStartDistance > 10f) { 
					savedMatrix.set(imageMatrix); 
					midPoint(midPoint, event); 
					Matrix m = imageMatrix;
					RectF rect = new RectF(0, 0, imageWidth, imageHeight);
					m.mapRect(rect);
					// Zooms about the finger midpoint only when both fingers and the midpoint lie
					// inside the image. Otherwise it scales about the origin and recentres
					// afterwards.
					if (VersionCompat.getX(event, 0) > rect.left && VersionCompat.getX(event, 1) > rect.left && VersionCompat.getX(event, 0) < rect.right && VersionCompat.getX(event, 1) < rect.right  
							&& VersionCompat.getY(event, 0) > rect.top && VersionCompat.getY(event, 1) > rect.top && VersionCompat.getY(event, 0) < rect.bottom && VersionCompat.getY(event, 1) < rect.bottom 
				            && midPoint.x  >  rect.left && midPoint.x < rect.right && midPoint.y > rect.top && midPoint.y < rect.bottom) {
						zoomAtMidpoint = true;						
						}
					isPinching = true;
					}
				break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			if(this.mode !=CUT) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_POINTER_UP) {
					finishStroke();
					invalidate();
				}
				
			}else {
				// A secondary finger lift ends the pinch and returns early, skipping the
				// setImageMatrix call at the end of the method.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
					if (!zoomAtMidpoint) {
						centerImage(true, true);
					}
					zoomAtMidpoint = false;
					isPinching = false;
					return true;
				}
				// The first full lift after a pinch only clears startedDrag. Any later lift snaps
				// the image back inside the screen edges.
				if (isPinching && startedDrag) {
					startedDrag = false;
				} else  {
					if(this.mode ==CUT) {
						Matrix m = imageMatrix;
						RectF rect = new RectF(0, 0, imageWidth, imageHeight);
						m.mapRect(rect);
						if (rect.left>0||rect.right<screenWidth||rect.top>0||rect.bottom<screenHeight) {
							fitToBounds(0, 0, rect.left, rect.right, rect.top, rect.bottom , rect );
						}
					}
					lastTouchX = 0;
					lastTouchY = 0;
				}
				zoomAtMidpoint = false;
				
				
				
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(this.mode != CUT) {
				extendPath(eventX, eventY);
				invalidate();
			}else {
				/**
				 * Transform matrix for the image
				 */
				boolean yAxisMove = false;
				if (singleTouch) {
					RectF boundaryRect = new RectF(0, 0, imageWidth, imageHeight);
					imageMatrix.mapRect(boundaryRect);
					if ((eventX > touchSlop || eventY> touchSlop || eventX< -touchSlop || eventY< -touchSlop) 
							&& (boundaryRect.right - boundaryRect.left > screenWidth || boundaryRect.bottom - boundaryRect.top > screenHeight)) {
						yAxisMove = true;
					}
				}
			
			if (yAxisMove==true) {
				//Reset to the last position, prevent drift
					imageMatrix.set(savedMatrix);
					//Recalculate offset
					lastTouchX = event.getX();
					lastTouchY = event.getY();
					float deltaX = event.getX() - startPoint.x;
					float deltaY = event.getY() - startPoint.y;
					RectF imageRect = new RectF(0, 0, imageWidth, imageHeight);
					imageMatrix.mapRect(imageRect);
					
					// An axis where the image is smaller than the screen is locked, so only an
					// oversized axis can be dragged.
					deltaX = imageRect.right-imageRect.left<screenWidth?0:deltaX;
					deltaY = imageRect.bottom-imageRect.top<screenHeight?0:deltaY;
					imageMatrix.postTranslate(deltaX, deltaY);
			} else 	if (isPinching) { 
					//Zoom multi
					float distNow = spacing(event);
					// Needs exactly two pointers and a spacing over 10 px. This keeps the ratio
					// away from a near-zero distance.
					if (distNow > 10f && count==2) { 
						// Scaling restarts from the matrix saved at pointer-down each time, so
						// pinchScale is the total factor since then and does not compound.
						imageMatrix.set(savedMatrix);
						float pinchScale = distNow / pinchStartDistance; 
						float[] initialImageMatrix = new float[9];
						imageMatrix.getValues(initialImageMatrix);
						//Keep the scale between 0.5 and 2
						if((initialImageMatrix[Matrix.MSCALE_X] * pinchScale)>2){
							pinchScale=2/initialImageMatrix[Matrix.MSCALE_X];
						}else if((initialImageMatrix[Matrix.MSCALE_X] * pinchScale)<0.5f){
							pinchScale =0.5f/initialImageMatrix[Matrix.MSCALE_X];
						}
						if (zoomAtMidpoint == true) {
							imageMatrix.postScale(pinchScale, pinchScale, midPoint.x, midPoint.y); 
						} else {
							imageMatrix.postScale(pinchScale, pinchScale); 
						}
						
					} 
				} 
			}
			break;
		default:
			break;
		}
        if(this.mode == CUT){
			setImageMatrix(imageMatrix);
			// During a pinch that is not anchored at the midpoint, the image is recentred after
			// every move.
			if (isPinching && !zoomAtMidpoint) {  
				centerImage(true, true);
			}
        }
		return true;

	}

	//---------Network listener-----
	/**
	 * Download response headers received: prepare receiveBuffer and capture total content length.
	 *
	 * @param keys  header field names
	 * @param lines header field values
	 * @param size  not used
	 * @param pos   not used
	 * @param task  the task notifying
	 */
	@Override
	public void processReceiveCmd(String[] keys, String[] lines, int size, int pos, RequestTask task) {
			receiveBuffer = null;
			receiveBuffer = new ByteArrayOutputStream();
			showProgress = true;
			String contentLengthStr = null;
			int i;
			for ( i = 0; i < keys.length; i++) {
				// Keys must already be lower case to match "content-length".
				if ("Content-Length".toLowerCase().equals(keys[i])) {
					contentLengthStr = lines[i];
					break;
				}
			}
			// Values of two characters or fewer (under 100 bytes) are ignored, leaving totalLength
			// as it was. A non-numeric value makes parseInt throw.
			if (contentLengthStr!=null && contentLengthStr.length()>2) {
				if (contentLengthStr!=null) {
					totalLength = Integer.parseInt(contentLengthStr);
					receivedLength = 0;
				}
			}
	}

	/**
	 * Data received: update progress, mark a dirty repaint, and buffer the bytes.
	 *
	 * @param block   received bytes
	 * @param bytes   number of valid bytes
	 */
	public void processReceiveData(byte[] block, int bytes) {
			// Must follow processReceiveCmd, which creates receiveBuffer. Progress is counted
			// before the bytes are buffered.
			Message message = Message.obtain();
			message.what = 10; //progress
			handler.sendMessage(message);
			receivedLength+=bytes;
			updateStatusText();
			message = Message.obtain();
			message.what = 3;
			handler.sendMessage(message);
			LockEventManager.markRepaint();
			receiveBuffer.write(block, 0, bytes);
	}

	/**
	 * Download completed: decode the buffered bytes into an ARGB_8888 bitmap,
	 * or take a ready image object, and reallocate the buffers.
	 *
	 * @param object result object; null when the bytes were buffered
	 */
	@Override
	public void processReceiveOver(Object object) {
		try {
			StringUtil.reset();
			// Once netState has marked a failure, a later completion is ignored entirely.
			if(loadFailed ==false){
				showProgress = false;
				cancelled = false;
				receivedLength = 0;
				totalLength = 0;
				boolean outOfMemory=false;
				if(object ==null &&(receiveBuffer !=null)){
					try {
						byte[] data = receiveBuffer.toByteArray();
						System.out.println(new String(receiveBuffer.toByteArray() , "utf-8"));
						saveToCache(data);
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// Downloaded images decode as ARGB_8888, while local files decode as
						// RGB_565.
						opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
						sourceBitmap = BitmapFactory.decodeByteArray(data, 0,data.length,opt);
						VersionCompat.setDensity(sourceBitmap,120);
						initEditBuffers(sourceBitmap);
						Message message = Message.obtain();
						message.what =0;
						handler.sendMessage(message);
					} catch ( OutOfMemoryError outOfMemoryError ){
						outOfMemory = true;
						System.gc();
						object  = null;
					}catch(Throwable  e){
						object  = null;
					}
				}
				// The image object branch closes receiveBuffer and replaces the bitmap and edit
				// buffers with those of the supplied drawable.
				if(GraphicsHelper.isImageObject(object)){
					try {
						if(receiveBuffer !=null){
							receiveBuffer.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					sourceBitmap = null;
					sourceBitmap = ((BitmapDrawable)object).getBitmap();
					VersionCompat.setDensity(sourceBitmap,120);
					initEditBuffers(sourceBitmap);
					UiManager.getInstance().mainQueue.refresh();
					LockEventManager.markRepaint( );
					loading = false;
					loadFailed = false;
				} else {
					try {
						if(receiveBuffer !=null){
							receiveBuffer.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					UiManager.getInstance().mainQueue.refresh();
					UiManager.getInstance().pageQueue.refresh();
					loading = false;
					loadFailed = true;
					offsetY = 0;
					if(outOfMemory ==true){
						errorMessage =Strings.outOfMemory;//out of memory
						Message message = Message.obtain();
						message.what = 13;
						handler.sendMessage(message);
					}
				} 
			}
		} catch (Throwable e) {
			e.printStackTrace();
			MscLogger.log("picviewactivity",e.toString());
		}

	}

	/**
	 * @return label used to specify the task type
	 */
	@Override
	public String getDataType() {
		return "binary";
		
	}
	

    
}
