/*
 * Static helpers for drawing on Android's Canvas, measuring and styling text with Paint, decoding,
 * scaling and saving bitmaps, and sending dialog work to the UI thread. Canvases, paints, fonts
 * and images are passed in as plain Object values, and each method casts them back. A text style
 * is a FontSizes whose size comes from a font type code and whose gravity word (bit 1 bold, bit 2
 * italic, bits 4 and 8 kept as the autoSize and multiline flags) is turned into Paint settings
 * before text is measured or drawn. Images are a BitmapDrawable or a GifPlayer, and a
 * BitmapDrawable's state array can carry a display width and height that drawImage and
 * getDrawableWidth/Height use instead of the bitmap's own. Dialog and UI requests are queued as
 * numbered messages to one DialogHandler bound to the main looper.
 */
package com.calvolia.adapter.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Layout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.map.BaiduMapView;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.TouchLayout;
import com.calvolia.adapter.versionlevel.VersionCompat;
import com.calvolia.display.ScreenConfig;
import com.calvolia.download.DownloadCommandManager;
import com.calvolia.listener.BackProcessor;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.GifPlayer;
import com.calvolia.widget.InfoCenterScreen;
import com.calvolia.widget.MapStatusSink;
import com.calvolia.widget.MenuEntry;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.ScreenView;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class GraphicsHelper {
	/**
	 * Created lazily by getOverlayPanel and reused by later calls.
	 */
	static ProgressOverlay overlayView;
	/**
	 * Holds the last typeface loaded by loadTypeface. It starts as the platform default and is
	 * returned unchanged when loadTypeface gets a null path.
	 */
	private static Typeface typeface = Typeface.DEFAULT;
	public static Hashtable cache = new Hashtable();
	public static int ALIGN_NONE = 0;
	public static int ALIGN_START = 1;
	public static int DEFAULT_FONT_SIZE = 9;
	public static int DEFAULT_LINE_SIZE = 9;
	public static int DEFAULT_STROKE_WIDTH = 1;
	public static int DEFAULT_SCALE = 1;
	public static int DEFAULT_PADDING = 5;
	public static int DEFAULT_SHADOW = 2;
	public static int DEFAULT_MARGIN = 5;
	public static int DEFAULT_BORDER = 2;
	/**
	 * Divides the text size to lift the baseline in drawTextAt and drawAlignedText for top and
	 * default alignment. With size 20 the baseline lands 20 - 4 = 16 below y.
	 */
	private static int CENTER_DIVISOR = 5;
	// Font type codes for createTextStyle: 0 is the medium preset. FONT_SIZE_MEDIUM follows the
	// code the current scale mode gives medium text (ScreenConfig.refreshContentLayout).
	public static int DEFAULT_SIZE = 0;
	public static int SYSTEM_NORMAL = 0;
	public static int FONT_SIZE_MEDIUM = 0;

	/**
	 * Template paint copied by getCharWidth and createDefaultPaint. setDefaultTypeface changes its
	 * typeface, and every later copy inherits that change.
	 */
	public static Paint defaultPaint = new Paint();
	static {
		defaultPaint.setColor(0xffffffff);
		defaultPaint.setTextSize(FontSizes.getMediumSize());
		defaultPaint.setStrokeWidth(0.0f);
		// The typeface is looked up by family name, and Typeface.create falls back to a default
		// family when that family is not installed.
		defaultPaint.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
		defaultPaint.setAntiAlias(true);
	}
	/**
	 * Measures one character on a throwaway copy of pObj, so the caller's paint keeps its
	 * settings. A null paint gives 0. The autoSize flag turns on underline, multiline turns on
	 * strike-through, defaultFontSize sets the size, and gravity bit 2 adds a -0.25 skew for
	 * italic. As a side effect, the font's gravity is masked down to its low two bits.
	 */
	public static float measureCharWidth(Object font2,char c,Object pObj){
		FontSizes font=(FontSizes)font2;
		float charwidth = 0.0f;
		if(pObj == null) return charwidth;
		Paint p = (Paint)pObj;
        Paint p2 = new Paint();
        p2.set(p);
        p2.setStrokeWidth(0);
        p2.setSubpixelText(false);//设置不使用次像素渲染
        p2.setAntiAlias(true);
        p2.setUnderlineText(font.autoSize);
        p2.setStrikeThruText(font.multiline);	// strike through
        p2.setTextSize(font.defaultFontSize);
        if ((font.gravity & 2) == 2) {
            p2.setTextSkewX(-0.25f);
        } else {
            p2.setTextSkewX(0.0f);
        }
        font.gravity = font.gravity & 3;
        // Math.abs keeps the width non-negative. Unlike getCharWidth, the float is returned
        // without rounding.
        charwidth = Math.abs(p2.measureText(new char[]{c}, 0, 1));
		return charwidth;
	}
	/**
	 * Returns the next byte as 0..255, or -1 both at end of stream and when read throws, so
	 * callers cannot tell the two cases apart.
	 */
	private static int  readByte(InputStream inputstream) {
		int i = -1;
		try {
			i = inputstream.read();
		} catch(Exception e) {

		}
		return i;
	}
	/**
	 * Uses the same paint setup as measureCharWidth, but starts from defaultPaint rather than a
	 * caller's paint and rounds the result up to a whole pixel.
	 */
	public static int getCharWidth(Object f, char c) {
		FontSizes font=(FontSizes)f;
		float charwidth = 0.0f;
		Paint p = new Paint();
	    p.set(defaultPaint);
	    p.setStrokeWidth(0);
	    p.setSubpixelText(false);//设置不使用次像素渲染
	    p.setAntiAlias(true);
	    p.setUnderlineText(font.autoSize);
	    p.setStrikeThruText(font.multiline);	// strike through
	    p.setTextSize(font.defaultFontSize);
	    if ((font.gravity & 2) == 2) {
	        p.setTextSkewX(-0.25f);
	    } else {
	        p.setTextSkewX(0.0f);
	    }
	    font.gravity = font.gravity & 3;
	    charwidth = Math.abs(p.measureText(new char[]{c}, 0, 1));
	    // Ceiling by hand: a width of 7.2 truncates to 7 and is bumped to 8, while 7.0 stays 7.
	    int loc = (int)charwidth;
		if (charwidth > loc)
			loc += 1;
		return loc;
	}

	/**
	 * Counts how many leading characters fit in maxWidth by adding the rounded-up widths from
	 * getCharWidth. With widths of 8 and maxWidth 20, the running total goes 8, 16, then 24 > 20,
	 * so 2 is returned. With maxWidth 24 the third character lands exactly on the limit and 3 is
	 * returned. Null or empty input gives 0, and a string that fits whole gives its length.
	 */
	public static int getTextFitLength(Object f, String s, int maxWidth) {
		if (s == null || "".equals(s))
			return 0;
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			width += getCharWidth(f, s.charAt(i));
			if (width == maxWidth) {
				return i + 1;
			} else if (width > maxWidth) {
				return i;
			}
		}
		return s.length();
	}

	/**
	 * Unlike the per-character measurers, this writes underline, strike-through, size and skew
	 * straight into the caller's paint, so those settings remain after the call.
	 * Layout.getDesiredWidth gives the widest paragraph's width, which is rounded up. A null paint
	 * gives 0.
	 */
	public static int getTextWidth(Object font2, String s,Object pp) {
		FontSizes font=(FontSizes)font2;
		if(pp == null) return 0;
		Paint p = (Paint)pp;
        p.setUnderlineText(font.autoSize);
        p.setStrikeThruText(font.multiline);	// strike through
        p.setTextSize(font.defaultFontSize);
        if ((font.gravity & 2) == 2) {
            p.setTextSkewX(-0.25f);
        } else {
            p.setTextSkewX(0.0f);
        }
        font.gravity = font.gravity & 3;
		float textwidth = Layout.getDesiredWidth(s, new TextPaint(p));
		return (int)Math.ceil(textwidth);
	}

	/**
	 * Every post method below sends to this handler on the main looper, and message.what picks the
	 * action: 1 postAction, 4 postMessageText, 5 postPrompt, 6 dismissDialog, 7 postSelection, 8
	 * postWindowMessage, 10 postRefresh, 11 postCallback, 12 postImageMessage, 13 postDestroy, 14
	 * postDialogText, 15 postRepaint.
	 */
	private static DialogHandler handler = new DialogHandler(Looper.getMainLooper());
	static int drawState = 0;
	/**
	 * Incremented before each temp copy, giving names 1copy.png, 2copy.png and so on under
	 * ScreenConfig.imageRoot. It starts at 0 each time the class loads, so a file of the same name
	 * from an earlier run is replaced.
	 */
	public static int copyCounter = 0;

	/**
	 * 保存图片副本
	 * @param urlAbsolutePath 源文件路径
	 * @param target 目的文件路径
	 * @param reqWidth 目标宽度
	 * @param reqHeight 目标高度
	 * @param sampleRate 压缩率 (0-100)
	 * @return 1 成功, 0 失败, -1 参数错误
	 */
	public static  int saveScaledCopy(String urlAbsolutePath, String target, int reqWidth, int reqHeight, int sampleRate ){
		
		// A quality outside 0..100 or a width below 1 is rejected with -1 before any file is
		// touched.
		if (sampleRate < 0 ||sampleRate > 100 )
			return -1;
		
		if (reqWidth < 1){
			return -1;
		}
		
		
		try{
			
			// maxSide is the larger requested side; the scale factor below divides a source side
			// by it.
			int maxSide;
			if(reqWidth > reqHeight){
				maxSide = reqWidth;
			}else{
				maxSide = reqHeight;
			}
			
			double scale = 0;//采样率相同
			
			if(urlAbsolutePath.startsWith("file://"))
				urlAbsolutePath  = urlAbsolutePath.substring(7);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap sourceDrawable = null;
			int sourceWidth  = 0;
			int sourceHeight = 0;
			String imagePath = urlAbsolutePath;
			
			// Paths under the image directory are fully loaded through loadImage, with the leading
			// slash removed, to learn their size. Other paths are only probed with
			// inJustDecodeBounds, which fills outWidth and outHeight without returning a bitmap,
			// so sourceDrawable stays null for them.
			if(urlAbsolutePath.startsWith(ScreenConfig.imageDirectory)){
				
				if(imagePath.charAt(0)=='/')
					imagePath = imagePath.substring(1, imagePath.length());

				
				BitmapDrawable bitmap = (BitmapDrawable)loadImage(imagePath);
				
				sourceDrawable = bitmap.getBitmap();
				
				sourceWidth = sourceDrawable.getWidth();
				sourceHeight = sourceDrawable.getHeight();
				
				
			}else{
				sourceDrawable = BitmapFactory.decodeFile(urlAbsolutePath,options);
				sourceWidth = options.outWidth;
				sourceHeight = options.outHeight;

			}
			
			
			// With a negative reqHeight, the output height follows the width ratio: a 1000x600
			// source with reqWidth 250 gives scale 4.0, width 250 and height 150. Otherwise the
			// output height is reqHeight, and the scale is a source side over maxSide: a 1000x600
			// source with request 300x200 gives 1000/300, about 3.33.
			if(maxSide==0){
				reqWidth = sourceWidth;
				scale = 0;
			}
			else if(reqHeight<0){
				scale = sourceWidth/(double)reqWidth;
				reqWidth = (int)(sourceWidth/scale); 
				sourceHeight = (int)(sourceHeight/scale); 
					
			}
			else{
				if(sourceWidth > sourceHeight){
					sourceHeight = reqHeight;
					scale = sourceWidth/(double)maxSide;
				}else{
					scale  = sourceHeight/(double)maxSide;
					sourceHeight = reqHeight;
				}
			}
			
			options = new BitmapFactory.Options();
			// inSampleSize is the scale rounded half-up plus one, so 3.33 gives 4 and 4.0 gives 5.
			// A scale such as 0.6 would round to 1 and give 2, so the scale < 1 check below resets
			// it to 1 and small sources decode at full size.
			options.inSampleSize = (int) ( new BigDecimal(scale ).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue()+1);
			options.inJustDecodeBounds = false;

			// The decoder writes outWidth and outHeight as outputs; the requested size is applied
			// afterwards by scaleBitmap.
			options.outHeight = sourceHeight;
			options.outWidth = reqWidth;
			
			if(scale < 1)
				options.inSampleSize = 1;
			
			Bitmap decodedBitmap =null;
			
			// res/ paths are read from the app's assets through PlatformUtil, and the stream is
			// closed in finally. Any other path is decoded from the file system.
			if(imagePath.startsWith("res/")){
				InputStream is = PlatformUtil.openAssetStream(imagePath);
				try {
					decodedBitmap = BitmapFactory.decodeStream(is,null,options);
				} finally {
					is.close();
				}
			}else{
				decodedBitmap = BitmapFactory.decodeFile(imagePath,options);//得到缩小的bitmap
			}
			
			// scaleBitmap gives null for a null decode, and if scaling throws it falls back to the
			// unscaled bitmap.
			Bitmap scaledBitmap = scaleBitmap(decodedBitmap, reqWidth, sourceHeight);
			
			// An empty result frees both bitmaps and reports 0 without writing any file.
			if(scaledBitmap == null || scaledBitmap.getWidth()==0 || scaledBitmap.getHeight() == 0){
				recycleBitmap(scaledBitmap);
				recycleBitmap(sourceDrawable);
				return 0;
			}
			
			// Creates the image root folder when it is missing, before the target is written.
			Object imageDirectory2 = FileUtil.makeFile(ScreenConfig.imageRoot);
			
			if(!FileUtil.exists(imageDirectory2)){
				FileUtil.createFile(imageDirectory2);
			}
			
			if(target.startsWith("file://"))
				target = target.substring(7);
			
			
			// Any existing file at the target is deleted and recreated, so the new JPEG replaces
			// it.
			if(FileUtil.pathExists(target) ){
				FileUtil.deletePath(target);
			}
			
			Object tempFileObject = FileUtil.makeFile(target);
			
			FileUtil.createFile(tempFileObject);
			
			OutputStream fout = FileUtil.openOutputStream(tempFileObject);
			
		    // The output is JPEG whatever the target's extension, and sampleRate is the JPEG
		    // quality.
		    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, sampleRate, fout);
		    fout.close();
		 
		    
		    if(scaledBitmap instanceof Bitmap && !scaledBitmap.isRecycled()){
		    	scaledBitmap.recycle();
		    }
			
		    if(sourceDrawable instanceof Bitmap && !sourceDrawable.isRecycled()){
		    	sourceDrawable.recycle();
		    }
		    
		    return 1;
		    
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		return 0;

	}
	
	/**
	 * Wraps the bitmap in a BitmapDrawable. A null bitmap gives null, which lets a failed decode
	 * pass through as null.
	 */
	public static BitmapDrawable toDrawable(Bitmap bitmap) {
		if (bitmap == null) return null;
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Builds a FontSizes text style, not a bitmap, with style 0 and the small preset size (type
	 * 8).
	 */
	public static Object createDefaultImage() {
		return (createTextStyle(0, 0, 8));
	}

	/**
	 * Creates an RGB_565 bitmap, which has no alpha and uses two bytes per pixel, wrapped in a
	 * BitmapDrawable. Any failure, such as running out of memory for a large size or a
	 * non-positive dimension, is logged and gives null.
	 */
	public static Object createBlankBitmap(int width, int height) {
		BitmapDrawable bitmap = null;

		try {
			
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			VersionCompat.configureOptions(opts);
			
			Bitmap mbitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			VersionCompat.configureBitmap(mbitmap);
			bitmap = toDrawable(mbitmap);
			VersionCompat.configureDrawable(bitmap);
		} catch (Throwable e) {
			MscLogger.log("out of Memory:" + width + " " + height);
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Maps a font type code to a size: 16 large, 0 medium, 8 small, and 20, 32, 40 and 4 to their
	 * FontSizes presets. Any other value is used as the size itself, so 12 gives 12.
	 * nStyleBitPacked is stored whole in gravity. Bit 4 sets autoSize and bit 8 sets multiline,
	 * which the paint helpers turn into underline and strike-through.
	 */
	public static Object createTextStyle(int align,
			int nStyleBitPacked, int fontType) {
		FontSizes f = new FontSizes();
		if (fontType == 16) {
			f.defaultFontSize = FontSizes.getLargeSize();
		} else if (fontType == 0) {
			f.defaultFontSize = FontSizes.getMediumSize();

		} else if (fontType == 8) {
			f.defaultFontSize = FontSizes.getSmallSize();
		}else if (fontType == 20) {
			f.defaultFontSize = FontSizes.getSize20();
		} else if (fontType == 32) {
			f.defaultFontSize = FontSizes.getSize32();
			 
		} else if (fontType == 40) {
			f.defaultFontSize = FontSizes.getSize40();
		} else if (fontType == 4) {
			f.defaultFontSize = FontSizes.getSize4();
		} else {
			f.defaultFontSize = fontType;
		}
		f.gravity = nStyleBitPacked;
		if ((nStyleBitPacked & 4) == 4) {
			f.autoSize = true;
		} else {
			f.autoSize = false;
		}
		if ((nStyleBitPacked & 8) == 8) {
			f.multiline = true;
		} else {
			f.multiline = false;
		}
		return f;
	}

	/**
	 * Queues the processor for the main thread under code 11 and returns at once; the null return
	 * carries nothing.
	 */
	public static Object postCallback(BackProcessor processor) {
		Message message = Message.obtain();
		message.what = 11;
		message.obj = processor;
		handler.sendMessage(message);
		return null;
	}

	public static Object wrapCallback(BackProcessor processor, Object context) {
		return new DialogDoneListener(processor);
	}

	/**
	 * In import mode, six header bytes are read, and only a stream starting with GIF is accepted.
	 * The GifPlayer then gets the stream positioned after those six bytes; anything else gives
	 * null. Otherwise, imageType 1..4 picks ALPHA_8, ARGB_4444, ARGB_8888 or RGB_565, and any
	 * other value leaves the decoder's default. A failed decode gives null.
	 */
	public static Object decodeImageStream(InputStream inputStream,
			int imageType, boolean isImporting) {
		if (inputStream == null) {
			return null;
		}

		BitmapDrawable bitmap = null;
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		try {
			if (isImporting) {
				byte bheader[] = new byte[6];
				inputStream.read(bheader);
				bs.write(bheader);
				String header = new String(bheader);
				if (!(header.startsWith("GIF"))) {
					return null;
				} else {
					GifPlayer giffdecoder = new GifPlayer();
					giffdecoder.load(inputStream);
					return giffdecoder;
				}
			} else {
				BitmapFactory.Options opts=new BitmapFactory.Options();
				if(imageType==1)
				{
					opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
				}else if(imageType==2){
					
					opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
				}else if(imageType==3)
				{
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				}else if(imageType==4){
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
				}
				VersionCompat.configureOptions(opts);
				bitmap = toDrawable(BitmapFactory.decodeStream(inputStream, null, opts));
				VersionCompat.configureDrawable(bitmap);
				return bitmap;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				if (bs != null) {
					bs.close();
					bs = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Handles GIF import the same way as decodeImageStream. A normal decode uses RGB_565. When a
	 * path and a positive rate are given, that file is probed for its size, while the pixels still
	 * come from inputStream, so both must hold the same image. Example: on a 480x800 portrait
	 * screen, a 3000-pixel-tall image with rate 50 gives 3000 / (0.5 * 800) = 7.5, which rounds
	 * half-up to 8, and adding one gives 9.
	 */
	public static Object decodeScaledImageStream(InputStream inputStream,
			boolean isImporting, String urlAbsolutePath, int rate) {
		if (inputStream == null) {
			return null;
		}

		BitmapDrawable bitmap = null;
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		try {
			if (isImporting) {
				byte bheader[] = new byte[6];
				inputStream.read(bheader);
				bs.write(bheader);
				String header = new String(bheader);
				if (!(header.startsWith("GIF"))) {
					return null;
				} else {
					GifPlayer giffdecoder = new GifPlayer();
					giffdecoder.load(inputStream);
					return giffdecoder;
				}
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;

				// 处理大图内存溢出问题：超出屏幕尺寸时按比率降采样
				if (!StringUtil.isEmpty(urlAbsolutePath)
						&& (rate > 0)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true; // 不要生成Bitmap内存
					BitmapFactory.decodeFile(urlAbsolutePath,
							options);
					float imgWidth = options.outWidth;
					float imgHeight = options.outHeight;
					if ((imgWidth > ScreenConfig.screenWidth)
							|| (imgHeight > ScreenConfig.screenHeight)) {
						MscLogger.log("BIG SIZE BITMAP:WIDTH " + imgWidth
								+ " HEIGHT " + imgHeight);
						double rateImageWidth = (double) rate / 100;

						double rateImage;
						// The longer screen side decides which image side is compared: a landscape
						// screen compares widths, any other compares heights.
						if (ScreenConfig.screenWidth > ScreenConfig.screenHeight) {
							rateImage = imgWidth
									/ (rateImageWidth * ScreenConfig.screenWidth);
						} else {
							rateImage = imgHeight
									/ (rateImageWidth * ScreenConfig.screenHeight);
						}

						opts.inSampleSize = (int) (new BigDecimal(rateImage).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue()+1);

					}
				}
				VersionCompat.configureOptions(opts);
				bitmap = toDrawable(BitmapFactory.decodeStream(inputStream, null, opts));
				VersionCompat.configureDrawable(bitmap);
				return bitmap;
			}
		} catch (Throwable throwable) {
			MscLogger.logException(throwable);
			throwable.printStackTrace();
		}
		finally
		{
			try {
				if (bs != null) {
					bs.close();
					bs = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Applies the same code-to-size table as createTextStyle to an existing style in place. It
	 * returns that same object, or null for null.
	 */
	public static Object setFontSize(Object font, int fontType) {
		if (font == null) {
			return null;
		}
		FontSizes f = (FontSizes) font;
		if (fontType == 16) {
			f.defaultFontSize = FontSizes.getLargeSize();
		} else if (fontType == 0) {
			f.defaultFontSize = FontSizes.getMediumSize();
		} else if (fontType == 8) {
			f.defaultFontSize = FontSizes.getSmallSize();

		}else if (fontType == 20) {
			f.defaultFontSize = FontSizes.getSize20();
		} else if (fontType == 32) {
			f.defaultFontSize = FontSizes.getSize32();
			 
		} else if (fontType == 40) {
			f.defaultFontSize = FontSizes.getSize40();
		} else if (fontType == 4) {
			f.defaultFontSize = FontSizes.getSize4();
		} else {
			f.defaultFontSize = fontType;
		}
		return f;
	}

	/**
	 * Non-BitmapDrawable objects are returned as they are, not copied. If copying fails, the
	 * original is returned. The {width, height} state becomes the drawn width and height in drawImage and
	 * getDrawableWidth/Height.
	 */
	public static final Object cloneDrawable(Object target, int width, int height) {
		if (target == null) {
			return null;
		}
		if (!(target instanceof BitmapDrawable)) {
			return target;
		}
		BitmapDrawable image1 = null;
		try {
			image1 = toDrawable(Bitmap.createBitmap(((BitmapDrawable) target).getBitmap()));
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			return target;
		}
		try {
			VersionCompat.configureDrawable(image1);
			// If setting the state fails, the copy is still returned, just without the size
			// override.
			image1.setState(new int[] { width, height });
		} catch (Throwable throwable) {
			throwable.printStackTrace();

		}
		return image1;
	}

	/**
	 * Crops the rectangle (x, y, width, height) from the source and rotates it by degrees. Returns null
	 * when width or height is not positive, or when the operation fails.
	 */
	public static Object rotateCropBitmap(Object target, int x, int y, int width,
			int height, int degrees) {
		if (target == null) {
			return null;
		}
		BitmapDrawable image1 = null;
		try {
			Matrix matrix = new Matrix();
			// Rotation applies to the cropped region, so at 90 or 270 degrees the sides swap: a
			// 100x40 crop becomes 40x100.
			matrix.postRotate(degrees);
			if (width > 0 && height > 0) {
				image1 = toDrawable(Bitmap.createBitmap(((BitmapDrawable) target).getBitmap(), x,
										y, width, height, matrix, false));
			}
			if (image1 != null) {
				VersionCompat.configureDrawable(image1);
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			MscLogger.logException(throwable);
		}
		return image1;
	}

	/**
	 * Copies the text size and typeface style (bold 1, italic 2, the same bits as gravity) from
	 * paint. font is only checked for null.
	 */
	public static Object createTextStyleFromPaint(Object font, Object paint) {
		if (font == null) {
			return null;
		}
		FontSizes pp=new FontSizes();

		Paint p = (Paint) paint;
		if(paint!=null)
		{	pp.defaultFontSize=p.getTextSize();
			// Typeface styles 0..3 (normal, bold, italic, bold italic) land in gravity, where
			// applyTextPaint reads bit 1 as fake bold and bit 2 as skew.
			pp.gravity=p.getTypeface().getStyle();
		}

		return pp;
	}

	/**
	 * A path ending in .gif goes to a GifPlayer by path before any normalizing. Other paths have
	 * backslashes turned into slashes and one leading and one trailing slash removed, so
	 * \img\a.png\ becomes img/a.png. The result is opened through PlatformUtil.openAssetStream and
	 * decoded as RGB_565. A bare slash gives null, decode errors are logged, and an opened stream
	 * is closed in finally.
	 */
	public static Object loadImage(String urlAbsolutePath) {
		BitmapDrawable image = null;
		if (urlAbsolutePath != null) {
			if(urlAbsolutePath.endsWith(".gif")){
				GifPlayer gifPlayer = new GifPlayer();
				gifPlayer.loadFromPath(urlAbsolutePath);
				return gifPlayer;
			}
			urlAbsolutePath = urlAbsolutePath.replace('\\', '/');
			if (urlAbsolutePath.equals("/"))
				return null;
			if (urlAbsolutePath.charAt(0) == '/')
				urlAbsolutePath = urlAbsolutePath.substring(1,
						urlAbsolutePath.length());
			InputStream inputStream = null;
			if (urlAbsolutePath.charAt(urlAbsolutePath.length() - 1) == '/')
				urlAbsolutePath = urlAbsolutePath.substring(0,
						urlAbsolutePath.length() - 1);

			inputStream = PlatformUtil.openAssetStream(urlAbsolutePath);
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			VersionCompat.configureOptions(opts);
			Bitmap mbitmap = null;
			try {
				mbitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				VersionCompat.configureBitmap(mbitmap);
			} catch (Throwable e) {
				MscLogger.logException(e);
				e.printStackTrace();
			}finally{
				try {
					if(inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			image = toDrawable(mbitmap);
			if (image != null) {
				VersionCompat.configureDrawable(image);
			}
		}
		return image;
	}

	/**
	 * Returns a two-element array, the label and then a DialogDismissListener built from context,
	 * label and processor; callers read it by position.
	 */
	public static Object createCallbackPair(String label,
			BackProcessor backProcessor, Object context) {
		return new Object[] { label, new DialogDismissListener(context, label, backProcessor) };
	}

	/**
	 * Decodes the whole array as ARGB_8888 with no GIF check. A null array throws a
	 * NullPointerException, which is caught and logged, and data the decoder cannot read gives
	 * null.
	 */
	public static Object decodeImageBytes(byte image[]) {
		BitmapDrawable bitmap = null;
		try {

			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			VersionCompat.configureOptions(opts);
			bitmap= toDrawable(BitmapFactory.decodeByteArray(image, 0, image.length,opts));
			VersionCompat.configureDrawable(bitmap);
		} catch (Exception exception) {
			exception.printStackTrace();
			MscLogger.logException(exception);
		}

		return bitmap;
	}

	/**
	 * Looks for a GIF header in the first six bytes of the whole array, not at ioffset. A GIF goes
	 * to GifPlayer with the stream after those bytes. Anything else is decoded from idata[ioffset
	 * .. ioffset + length) as ARGB_8888. Errors are logged and give null.
	 */
	public static Object decodeImageRange(byte idata[], int ioffset,
			int length
			) {
		BitmapDrawable bitmap = null;
		ByteArrayInputStream inputStream = null;
		ByteArrayOutputStream bs = null;
		try {
			inputStream = new ByteArrayInputStream(idata);
			bs = new ByteArrayOutputStream();
			String header = "";
			for (int n = 0; n < 6; n++) {
				int b = readByte(inputStream);
				header = header + (char) b;
				bs.write(b);
			}

			if (header.startsWith("GIF")) {
				GifPlayer giffdecoder = new GifPlayer();
				giffdecoder.load(inputStream);
				return giffdecoder;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			VersionCompat.configureOptions(opts);
			bitmap = toDrawable(BitmapFactory.decodeByteArray(
					idata, ioffset, length, opts));
			VersionCompat.configureDrawable(bitmap);
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			MscLogger.logException(ex);
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bs != null) {
				try {
					bs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The target density is 240 when PlatformInfo.density is above 1, otherwise 160. imageType is
	 * passed through as the pixel-config selector.
	 */
	public static Object decodeImageWithDensity(byte idata[], int ioffset,
			int length, int imageType) {
		int destden = 240;
		if (PlatformInfo.density >1) {
			destden = 240;
		} else if (PlatformInfo.density < 1) {
			destden = 160;
		} else {
			destden = 160;
		}
		try {
			return decodeImageFull(idata, ioffset, length, imageType, destden);
		} catch (Exception e) {

			e.printStackTrace();
			MscLogger.logException(e);
		}
		return null;
	}

	/**
	 * imageType 1..4 selects ALPHA_8, ARGB_4444, ARGB_8888 or RGB_565. destden 240, 160 or 120 maps
	 * to HIGH, DEFAULT or LOW, and any other value maps to DEFAULT.
	 */
	public static Object decodeImageFull(byte idata[], int ioffset,
			int length
			, int imageType, int destden) {
		GifPlayer giffdecoder;
		Exception exception;
		BitmapDrawable bitmap = null;
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		ByteArrayInputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(idata);

			String header = "";
			// Checks for a GIF header in the first six bytes of the whole array, as
			// decodeImageRange does, whatever ioffset is.
			for (int n = 0; n < 6; n++) {
				int b = readByte(inputStream);
				header = header + (char) b;
				bs.write(b);
			}
			if (header.startsWith("GIF")) {
				giffdecoder = new GifPlayer();
				giffdecoder.load(inputStream);
				return giffdecoder;
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// configureOptions runs before the config is chosen, so for imageType 1..4 the
				// choice made here overrides any config set there.
				VersionCompat.configureOptions(opts);
				if (imageType == 1) {
					opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
				} else if (imageType == 2) {
					opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
				} else if (imageType == 3) {
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				} else if (imageType == 4) {
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
				}

				bitmap = toDrawable(BitmapFactory.decodeByteArray(idata, ioffset, length, opts));

				// Tags the drawable with a density for scaled drawing. decodeImageWithDensity only
				// ever passes 240 or 160 here.
				switch (destden) {
				case 240:
					VersionCompat.setDrawableDensity(bitmap, DisplayMetrics.DENSITY_HIGH);
					break;
				case 160:
					VersionCompat.setDrawableDensity(bitmap, DisplayMetrics.DENSITY_DEFAULT);
					break;
				case 120:
					VersionCompat.setDrawableDensity(bitmap, DisplayMetrics.DENSITY_LOW);
					break;
				default:
					VersionCompat.setDrawableDensity(bitmap, DisplayMetrics.DENSITY_DEFAULT);
					break;
				}
				return bitmap;
			}

		} catch (Exception ex) {
			// The exception is kept and logged after finally has closed both streams; the
			// successful paths have already returned above.
			exception = ex;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				inputStream = null;
			}
			if (bs != null) {
				try {
					bs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bs = null;
			}
		}
		exception.printStackTrace();
		MscLogger.logException(exception);
		return null;
	}

	/**
	 * colors holds one ARGB int per pixel in rows x wide, so it needs at least x * y entries: a
	 * 2x3 image needs 6. Failures are logged and give null.
	 */
	public static Object createBitmapFromPixels(int[] colors, int x, int y) {
		if (colors == null) {
			return null;
		}
		BitmapDrawable image = null;
		try {
			Bitmap mbitmap = Bitmap.createBitmap(colors, x, y,
					Bitmap.Config.ARGB_8888);
			VersionCompat.configureBitmap(mbitmap);
			image = toDrawable(mbitmap);
			if (image != null) {
				VersionCompat.configureDrawable(image);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			MscLogger.logException(ex);
		}
		return image;
	}

	/**
	 * Adds up float widths from measureCharWidth and cuts just before the first character that
	 * pushes the total past width; a total exactly equal to width still fits. With widths 6, 6, 6
	 * and width 12, the third character makes 18, so two characters are kept. A null paint
	 * measures every character as 0, so the string comes back whole.
	 */
	public static String truncateTextToWidth(String str, float width, Object f,
			Object pp) {
		String trunced = str;
		float len = 0.0f;
		for (int i = 0; i < str.length(); i++) {
			len += measureCharWidth(f, str.charAt(i), pp);
			if (len > width) {
				trunced = str.substring(0, i);
				break;
			}
		}
		return trunced;
	}

	/**
	 * 保存缩放后的图片副本
	 * 
	 * @param filename
	 *            源文件路径
	 * @param far_width
	 *            目标宽度
	 * @param far_height
	 *            目标高度
	 * @return 副本的 file:// 路径，失败时为 null
	 */
	public static String saveScaledCopyToTemp(String filename,
			int far_width, int far_height) {
		if (filename.startsWith("file://"))
			filename = filename.substring(7);
		try {
			// The source is decoded at full size, then scaled with filtering to exactly far_width
			// x far_height, which ignores its aspect ratio.
			Bitmap sourceBitmap = BitmapFactory.decodeFile(filename);

			// 得到缩小的bitmap
			Bitmap scaledBitmap = null;
			if (sourceBitmap != null)
				scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap,
						far_width, far_height, true);

			if (scaledBitmap == null) {
				recycleBitmap(scaledBitmap);
				recycleBitmap(sourceBitmap);
				return null;
			}
			Object imageDirectory = FileUtil.makeFile(ScreenConfig.imageRoot);
			if (!FileUtil.exists(imageDirectory)) {
				FileUtil.createFile(imageDirectory);
			}

			copyCounter++;
			// The file is named with a .png suffix but written as JPEG at quality 100; an existing
			// file of that name is overwritten.
			StringBuffer sb = new StringBuffer(ScreenConfig.imageRoot)
					.append("" + copyCounter + "copy.png");
			String tempFile = sb.toString();

			File file = new File(tempFile);

			OutputStream fout = new FileOutputStream(file);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.close();
			recycleBitmap(scaledBitmap);
			recycleBitmap(sourceBitmap);
			tempFile = "file://" + tempFile;
			return tempFile;

		} catch (Throwable t) {
		}
		return null;
	}

	/**
	 * Vector.clone is shallow, so the copy shares its elements with v.
	 */
	public static Vector cloneVector(Vector v) {
		return (Vector) v.clone();
	}

	/**
	 * The pattern waits 100 ms, vibrates for 100 ms, then pauses 100 ms. duration is passed as the
	 * repeat index into that pattern: -1 plays once, 0 repeats from the start until cancelled. Any
	 * exception from the call, including an index the platform rejects, is logged as a permission
	 * warning.
	 */
	public static void vibrate(int duration) {
		Vibrator vibrator = (Vibrator) MscMain.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		try {
			long[] pattern = new long[] { 100, 100, 100 };
			vibrator.vibrate(pattern, duration);
		} catch (Exception ex) {
			MscLogger.WARN("DHCanvas", "maybe no VIBRATE permission");
		}
	}

	/**
	 * Locks the main queue's dialog window on the calling thread before queuing code 8, so the
	 * lock is already set when the handler runs; postRefresh unlocks it. The six values are boxed
	 * into the array in argument order.
	 */
	public static void postWindowMessage(int m, int width, int height, int x,
			int y, String label) {
		Message message = Message.obtain();
		message.what = 8;
		message.obj = new Object[] { m, width, height, x, y, label };
		UiManager.getInstance().mainQueue.dialogWindow.setLocked(true);
		handler.sendMessage(message);
	}

	/**
	 * Ignores null. Paints already copied from defaultPaint keep their old typeface; only later
	 * copies get the new one.
	 */
	public static void setDefaultTypeface(Typeface typeface) {
		if (typeface == null) {
			return;
		}
		defaultPaint.setTypeface(typeface);
	}

	public static void setPaintTypeface(Typeface typeface, Object pp) {
		((Paint) pp).setTypeface(typeface);
	}

	/**
	 * Wraps the map widget in a location-tracking TouchLayout and registers the layout and widget
	 * as the map view singleton's callback. It then starts the animation that AnimationUtil builds
	 * from factors 1 and 1 around the widget's bounds center.
	 */
	public static void showAnimatedView(final MapStatusSink mapWidget) {
		final TouchLayout layout = new TouchLayout(MscMain.getActivity(), mapWidget); 
		layout.setLocationTracking(true);
		
		 final Animation animation = AnimationUtil.createScaleFromZero(1f, 1f,
				 mapWidget.bounds.centerX, mapWidget.bounds.centerY);
                 
         BaiduMapView.getInstance().setCallback(layout, mapWidget);
         AnimationUtil.startAnimation(layout, animation);
                
	}

	/**
	 * Each of the five dialog slots that is non-null gets its own DialogKeyListener around the
	 * same processor. Slots still null are left alone, so dialogs created later need another call.
	 */
	public static void bindDialogKeyListeners(MessageBox messageBox, Object processor) {
		if (messageBox.alertDialog != null) {
			((Dialog)messageBox.alertDialog).setOnKeyListener(new DialogKeyListener(processor));
		}
		if (messageBox.confirmDialog != null) {
			((Dialog)messageBox.confirmDialog).setOnKeyListener(new DialogKeyListener(processor));
		}
		if (messageBox.choiceDialog != null) {
			((Dialog)messageBox.choiceDialog).setOnKeyListener(new DialogKeyListener(processor));
		}

		if (messageBox.promptDialog != null) {
			((Dialog)messageBox.promptDialog).setOnKeyListener(new DialogKeyListener(processor));
		}

		if (messageBox.nativeStateDialog != null) {
			((Dialog)messageBox.nativeStateDialog).setOnKeyListener(new DialogKeyListener(processor));
		}

	}

	/**
	 * Pops a save made by saveAndClip. If there is nothing left to restore, Canvas throws, and
	 * that exception is printed rather than passed on.
	 */
	public static void restoreCanvas(Object canvasObject) {
		if (canvasObject == null)
			return;
		try {
			((Canvas) canvasObject).restore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves before clipping so restoreCanvas can undo the clip, which means the calls must be
	 * paired. Negative sizes become 0 and give an empty clip, so nothing drawn shows until the
	 * restore.
	 */
	public static void saveAndClip(Object canvasObject, int x, int y, int width,
			int height) {
		((Canvas) canvasObject).save();
		if (width < 0)
			width = 0;
		if (height < 0)
			height = 0;
		((Canvas) canvasObject).clipRect(x, y, x + width, y + height);
	}

	/**
	 * Always fills. The paint is left in FILL style with stroke width 1 for later draws that reuse
	 * it. ax and ay are the corner radii.
	 */
	public static void drawRoundRect(Object canvasObject, int x, int y,
			int w, int h, int ax, int ay, Object paintObj) {
		if (canvasObject == null || paintObj == null)
			return;
		
		Paint p = (Paint) paintObj;
		Canvas canvas = (Canvas) canvasObject;

		p.setStyle(Paint.Style.FILL);// 画实线
		p.setStrokeWidth(1.0f);
		RectF rect = new RectF(x, y, x + w, y + h);
		canvas.drawRoundRect(rect, ax, ay, p);

	}

	/**
	 * Only the stroke width is restored afterwards; the paint stays in STROKE style.
	 */
	public static void drawLine2(Object canvasObject, int x1, int y1, int x2,
			int y2, int thickness, Object paintObj) {
		if (canvasObject == null || paintObj == null)
			return;
		
		Paint p = (Paint) paintObj;
		Canvas canvas = (Canvas) canvasObject;

		float strokeWidthTemp = p.getStrokeWidth();
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(thickness);
		canvas.drawLine(x1, y1, x2, y2, p);

		p.setStrokeWidth(strokeWidthTemp);
	}

	/**
	 * Draws the outline as four filled 1-pixel strips. The right and bottom strips start at x + w
	 * and y + h, so a 10-wide call covers columns x..x+10. fillRect switches the paint back to
	 * FILL, so the STROKE set here does not last.
	 */
	public static void drawRectBorder(Object canvasObject, int x, int y, int w,
			int h, Object pObj) {
		if (canvasObject == null || pObj == null)
			return;
		
		Paint p = (Paint) pObj;
		Canvas canvas = (Canvas) canvasObject;
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(0.0f);
		fillRect(canvas, x, y, w, 1, pObj);
		fillRect(canvas, x, y, 1, h, pObj);
		fillRect(canvas, x, y + h, w, 1, pObj);
		fillRect(canvas, x + w, y, 1, h, pObj);
	}

	/**
	 * Alpha is fixed at 255, so this cannot make the paint translucent.
	 */
	public static void setPaintARGB(Object canvasObject, int r, int g,
			int b, Object paintObj) {

		if (paintObj   == null)
			return;
		((Paint) paintObj).setARGB(0xff, r, g, b);
	}

	/**
	 * Forces the top byte to 0xff, so 0x00ff0000 and 0x80ff0000 both become opaque red 0xffff0000.
	 * A null paint is ignored.
	 */
	public static void setPaintColor(Object canvasObject, int color,
			Object paintObj) {
		color = (color | 0xff000000);
		if (paintObj != null) {
			((Paint) paintObj).setColor(color);
		}
	}

	/** The widgets pass a colour where a text style may go: the paint takes the colour. */
	public static void applyTextPaint(Object canvasObject, int color, Object paintObj) {
		setPaintColor(canvasObject, color, paintObj);
	}

	/**
	 * Draws nothing itself: every argument goes to LayoutManager.postEditDialog, with autoSize
	 * negated on the way.
	 */
	public static void drawTextLayout(Object canvas, AbstractComponent component,
			Object paint, int scroll, String content, int totalHeight,
			int align, int padLeft, int padRight, TextInputListener richText,
			boolean autoSize, boolean editor, int state, boolean inline,
			float lineMult) {
		LayoutManager.getInstance().postEditDialog(canvas, component, content, scroll,
				totalHeight, align, padLeft, padRight, richText, !autoSize,
				editor, state, inline, lineMult);
	}

	/**
	 * A GifPlayer is added to the shared DrawableCache on first sight and then draws its own
	 * frame. A Drawable is sized from its intrinsic size, unless its state array carries a width
	 * and height. Anchor bits choose the edge: with w 40 at ax 100, LEFT spans 100..140, RIGHT
	 * 60..100 and CENTER_HORIZONTAL 80..120, and the vertical bits work the same with h. LEFT and
	 * TOP win when bits overlap, and no matching bit behaves like LEFT or TOP.
	 */
	public static void drawImage(Object canvasObject, Object image, int ax,
			int ay, int anchor) {

		if (canvasObject == null)
			return;

		if (image == null) {

			return;
		}

		Canvas canvas = (Canvas) canvasObject;
		if (image instanceof GifPlayer) {

			DrawableCache cache = DrawableCache.getInstance();
			if (!cache.contains((GifPlayer) image)) {

				cache.add((GifPlayer) image);

			}
			((GifPlayer) image).drawFrame(canvasObject, ax, ay, anchor);

		} else if (image instanceof Drawable) {

			Drawable drawableImage = (Drawable) image;

			// Bounds are set and the drawable is drawn under its own lock, so two draws of one
			// shared drawable do not interleave bounds.
			synchronized (image) {

				int w = drawableImage.getIntrinsicWidth();
				int h = drawableImage.getIntrinsicHeight();
				int state[] = drawableImage.getState();
				if (state != null && state.length >= 2) {
					w = state[0];
					h = state[1];
				}
				int right = ax + w;
				int bottom = ay + h;
				int left = 0;
				int top = 0;

				if ((anchor & Gravity.LEFT) == Gravity.LEFT) {
					right = ax + w;
					left = ax;
				} else if ((anchor & Gravity.RIGHT) == Gravity.RIGHT) {
					right = ax;
					left = ax - w;
				} else if ((anchor & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
					// The shift halves the width, so an odd width of 41 gives 20 each side and the
					// drawn span is 40.
					int half = w >> 1;
					right = ax + half;
					left = ax - half;
				} else {
					right = ax + w;
					left = ax;
				}
				if ((anchor & Gravity.TOP) == Gravity.TOP) {
					bottom = ay + h;
					top = ay;
				} else if ((anchor & Gravity.BOTTOM) == Gravity.BOTTOM) {
					bottom = ay;
					top = ay - h;
				} else if ((anchor & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
					int half = h >> 1;
					bottom = ay + half;
					top = ay - half;
				} else {
					bottom = ay + h;
					top = ay;
				}

				drawableImage.setBounds(left, top, right, bottom);
				// A null state array, as resetDrawableState leaves it, also makes the anchor the
				// bitmap's gravity.
				if (state == null) {
					((BitmapDrawable) drawableImage).setGravity(anchor);
				}

				// A BitmapDrawable is drawn only when its bitmap exists and is not recycled. A
				// missing bitmap is logged, and a Drawable of any other kind is logged and not
				// drawn.
				if (drawableImage instanceof BitmapDrawable) {
					if (((BitmapDrawable) drawableImage).getBitmap() != null) {
						if (!((BitmapDrawable) drawableImage).getBitmap()
								.isRecycled()) {

							drawableImage.draw(canvas);

						}
					}

					else
						MscLogger.WARN("bitmap", "bitmap isRecycled");
				} else
					MscLogger.log("drawImage isRecycled");

			}

		}

	}

	/**
	 * A GifPlayer draws its own region. A BitmapDrawable is cropped to (x_src, y_src, width,
	 * height), rotated by transform degrees into a new bitmap, and placed by anchor using the
	 * rotated size. For example, a 100x40 crop turned 90 degrees becomes 40x100, and with RIGHT
	 * and BOTTOM at (200, 300) it spans 160..200 across and 200..300 down. Errors are logged, not
	 * thrown.
	 */
	public static void drawRotatedImage(Object canvasObject, Object source_image,
			int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		try {
			if (source_image == null)
				return;

			if (source_image instanceof GifPlayer) {

				((GifPlayer) source_image).drawAlignedFrame(canvasObject, x_src, y_src, width, height, transform,
						x_dest, y_dest, anchor);

			} else if (source_image instanceof BitmapDrawable) {
				Bitmap sourceImage = ((BitmapDrawable) source_image)
						.getBitmap();
				Matrix m = new Matrix();
				m.postRotate(transform);
				Bitmap filterImage = Bitmap.createBitmap(sourceImage, x_src,
						y_src, width, height, m, false);

				BitmapDrawable image = toDrawable(filterImage);

				int right = filterImage.getWidth() + x_dest;
				int bottom = filterImage.getHeight() + y_dest;
				int left = x_dest;
				int top = y_dest;
				if ((anchor & Gravity.LEFT) == Gravity.LEFT) {
					right = filterImage.getWidth() + x_dest;
					left = x_dest;
				} else if ((anchor & Gravity.RIGHT) == Gravity.RIGHT) {
					right = x_dest;
					left = x_dest - filterImage.getWidth();
				} else if ((anchor & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
					int half = filterImage.getWidth() >> 1;
					right = x_dest + half;
					left = x_dest - half;
				} else {
					right = filterImage.getWidth() + x_dest;
					left = x_dest;
				}
				if ((anchor & Gravity.TOP) == Gravity.TOP) {
					// 顶部对齐时下移 2 像素
					top = y_dest + 2;
					bottom = filterImage.getHeight() + y_dest + 2;

				} else if ((anchor & Gravity.BOTTOM) == Gravity.BOTTOM) {
					bottom = y_dest;
					top = y_dest - filterImage.getHeight();
				} else if ((anchor & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
					int half = filterImage.getHeight() >> 1;
					bottom = y_dest + half;
					top = y_dest - half;
				} else {
					bottom = filterImage.getHeight() + y_dest;
					top = y_dest;
				}
				Canvas canvas = ((Canvas) canvasObject);
				image.setBounds(left, top, right, bottom);

				image.setGravity(anchor);
				VersionCompat.configureDrawable(image);

				image.draw(canvas);
			}
		} catch (Exception e) {
			MscLogger.logException(e);
		}

	}

	/**
	 * Writes the style into the caller's paint: gravity bit 1 gives fake bold and bit 2 a -0.25
	 * skew, autoSize gives underline and multiline strike-through, along with the size,
	 * antialiasing and a hairline stroke. Synchronized on the class. A null paint is ignored. The
	 * int overload above sets only the color.
	 */
	synchronized public static void applyTextPaint(Object canvasObject,
			Object font, Object paintObj) {

		if (paintObj  != null) {
			Paint p = (Paint) paintObj;
			FontSizes f=(FontSizes)font;
			p.setAntiAlias(true);
			p.setSubpixelText(false);
			p.setUnderlineText(f.autoSize);
			p.setStrikeThruText(f.multiline);// strike through
			p.setTextSize(f.defaultFontSize);
			p.setStrokeWidth(0.0f);
			if ((f.gravity & 1) == 1) {
				p.setFakeBoldText(true);
			} else {
				p.setFakeBoldText(false);

			}
			if ((f.gravity & 2) == 2) {
				p.setTextSkewX(-0.25f);
			} else {
				p.setTextSkewX(0.0f);
			}
			f.gravity = f.gravity & 3;
		}

	}

	/**
	 * Queues code 4 with the dialog and text; the change takes effect later on the main thread.
	 */
	public static void postMessageText(Object dialog, String text) {
		Message message = Message.obtain();
		message.what = 4;
		message.obj = new Object[] { dialog, text };
		handler.sendMessage(message);
	}

	/**
	 * Draws characters i up to i + j of msg. Horizontal bits set the paint's alignment, which
	 * persists on the paint; with none, the previous alignment stays. y is turned from a top edge
	 * into a baseline: with size 20, TOP or no vertical bit moves it down 20 - 20/5 = 16, and
	 * BOTTOM moves it up by the font's bottom metric.
	 */
	public static void drawTextAt(Object canvasObject, String msg, int i, int j,
			int x, int y, int flag, Object p) {
		Canvas canvas = (Canvas) canvasObject;
		if (p  == null)
			return;

		
		Paint pp = (Paint) p;

		int sizeDist = (int) pp.getTextSize();
		if ((flag & Gravity.LEFT) == Gravity.LEFT) {
			pp.setTextAlign(Align.LEFT);
		} else if ((flag & Gravity.RIGHT) == Gravity.RIGHT) {
			pp.setTextAlign(Align.RIGHT);
		} else if ((flag & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
			pp.setTextAlign(Align.CENTER);
		}

		if ((flag & Gravity.TOP) == Gravity.TOP) {
			y = y + (int) pp.getTextSize() - sizeDist / CENTER_DIVISOR;

		} else if ((flag & Gravity.BOTTOM) == Gravity.BOTTOM) {
			y = y - (int) pp.getFontMetrics().bottom;
		} else if ((flag & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
			// Addition binds tighter than >>, and shifting by 0 changes nothing, so
			// CENTER_VERTICAL adds the full text size.
			y = y + (int) pp.getTextSize() >> 0;
		} else {
			y = y + (int) pp.getTextSize() - sizeDist / CENTER_DIVISOR;
		}

		pp.setStyle(Paint.Style.FILL);
		canvas.drawText(msg, i, i + j, x, y, pp);

	}

	/**
	 * Like drawTextAt, but for a whole string. When no horizontal bit is set, alignment resets to
	 * LEFT. BOTTOM lifts y by half the descent, truncated: a descent of 5 lifts it 2. A null
	 * canvas, paint or message draws nothing.
	 */
	public static void drawAlignedText(Object canvasObject, String msg, int x,
			int y, int flag, Object p) {
		if (canvasObject == null)
			return;

		Canvas canvas = (Canvas) canvasObject;
	
		if (p == null)
			return;
		Paint pp = (Paint) p;

		int sizeDist = (int) pp.getTextSize();
		if ((flag & Gravity.LEFT) == Gravity.LEFT) {
			pp.setTextAlign(Align.LEFT);
		} else if ((flag & Gravity.RIGHT) == Gravity.RIGHT) {
			pp.setTextAlign(Align.RIGHT);
		} else if ((flag & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
			pp.setTextAlign(Align.CENTER);
		}
		else{
			pp.setTextAlign(Align.LEFT);
		}

		if ((flag & Gravity.TOP) == Gravity.TOP) {
			y = y + sizeDist - sizeDist / CENTER_DIVISOR;

		} else if ((flag & Gravity.BOTTOM) == Gravity.BOTTOM) {
			y = y - (int) (pp.getFontMetrics().descent / 2.0f);

		} else if ((flag & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
			y = y + (int) pp.getTextSize() >> 0;
		} else {
			y = y + sizeDist - sizeDist / CENTER_DIVISOR;
		}

		if (msg != null)
			canvas.drawText(msg, x, y, pp);

	}

	/**
	 * Each Vector element is an int[] {x, y}. The first starts the path, the rest add straight
	 * edges, and close joins back to the start. An empty vector gives an empty path that draws
	 * nothing.
	 */
	public static void fillPolygon(Object canvasObject, Vector v,
			Object pObj) {
		if (canvasObject == null || pObj  == null)
			return;

		
		Canvas canvas = (Canvas) canvasObject;

		if (v != null) {

			Paint p = (Paint) pObj;
			Path path = new Path();
			int[] temp;
			for (int i = 0; i < v.size(); i++) {
				temp = (int[]) v.elementAt(i);
				if(i == 0){
					path.moveTo(temp[0], temp[1]);
				}else{
					path.lineTo(temp[0], temp[1]);
				}
			}
			path.close();
			p.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, p);
		}
	}
	/**
	 * Builds the same path as fillPolygon and outlines it. The paint keeps STROKE, the given width
	 * and the opaque color afterwards.
	 */
	public static void strokePolygon(Object canvasObject, Vector v,
			Object pObj,int color,int width) {
		if (canvasObject == null || pObj  == null)
			return;

		
		Canvas canvas = (Canvas) canvasObject;

		if (v != null) {

			Paint p = (Paint) pObj;
			Path path = new Path();
			int[] temp;
			for (int i = 0; i < v.size(); i++) {
				temp = (int[]) v.elementAt(i);
				if(i == 0){
									path.moveTo(temp[0], temp[1]);
				}else{
									path.lineTo(temp[0], temp[1]);
				}
			}
			path.close();
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(width);
			setPaintColor(canvasObject,color,pObj);
			canvas.drawPath(path, p);
		}
	}
 
	/**
	 * Stores the flag in the font's underlined field; values that are not FontSizes are ignored.
	 * isFilterEnabled reads it back and gives false for anything else.
	 */
	public static void setFilterEnabled(Object font, boolean filter) {
		if (font instanceof FontSizes) {
			((FontSizes) font).underlined = filter;
		}
	}

	/**
	 * Copies ARGB ints from the bitmap region (x, y, width, height) into pixel, starting at offset
	 * with stride ints per row, so stride must be at least width. Out-of-range requests are
	 * logged, not thrown.
	 */
	public static void getPixels2(Object srcObj, int[] pixel, int offset,
			int stride, int x, int y, int width, int height) {
		if (srcObj == null)
			return;
		try {
			((BitmapDrawable) srcObj).getBitmap().getPixels(pixel, offset,
					stride, x, y, width, height);
		} catch (Exception e) {
			e.printStackTrace();
			MscLogger.logException(e);
		}
	}

	public static void postImageMessage(String url, Object imageTask) {
		Message message = Message.obtain();
		message.what = 12;
		message.obj = new Object[] { url, imageTask };
		handler.sendMessage(message);
	}

	/**
	 * Queues code 1 with the six arguments in call order. The handler reads them by position, so
	 * the array order must stay as it is.
	 */
	public static void postAction(String type, Object dialog, String title, String text,
			Object icon, Object buttons) {
		Message message = Message.obtain();
		message.what = 1;
		message.obj = new Object[] { type, dialog, title, text, icon, buttons, };
		handler.sendMessage(message);

	}

	public static void postPrompt(String value, String type, BackProcessor processor) {
		Message message = Message.obtain();
		message.what = 5;
		message.obj = new Object[] { value, type, processor };
		handler.sendMessage(message);

	}

	/**
	 * Queues code 7; idx is boxed to an Integer in the array.
	 */
	public static void postSelection(String label, String items[], int idx, Object listener,
			String mode) {
		Message message = Message.obtain();
		message.what = 7;
		message.obj = new Object[] { label, items, idx, listener, mode };
		handler.sendMessage(message);

	}

	/**
	 * Delegates to getTextWidth, so it also writes the style into pObj; the rounded-up int is
	 * widened to float.
	 */
	public static float measureTextWidth(Object font, String text,Object pObj) {

		return getTextWidth(font, text,pObj);
	}

	/**
	 * A null font gives the medium preset size. The float size is truncated, so 13.8 reads as 13.
	 */
	public static int getFontSize(Object font) {
		if (font == null)
			return (int) FontSizes.getMediumSize();
		return (int) ((FontSizes) font).defaultFontSize;
	}

	/**
	 * Reads the paint's metrics, not the font's. top is negative above the baseline, so descent -
	 * top is the full glyph height, which is rounded up and padded by 2: top -18.5 and descent 4.2
	 * give ceil(22.7) + 2 = 25.
	 */
	public static int getLineHeight(Object font, Object paintObj) {
		Paint.FontMetrics fontMetrics = ((Paint) paintObj).getFontMetrics();
		return (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
	}

	/**
	 * Scales with filtering to exactly width x height. A null source gives null. If scaling
	 * throws, the unscaled source is returned, so a caller may get back the original size.
	 */
	public static Bitmap scaleBitmap(Object source, int width, int height) {
		Bitmap scaled;
		try {
			scaled = source == null ? null : Bitmap.createScaledBitmap((Bitmap) source, width, height, true);
		} catch (Throwable t) {
			t.printStackTrace();
			scaled = (Bitmap) source;
		}
		return scaled;
	}

	/**
	 * A non-null path replaces the stored typeface. The stored typeface is returned either way.
	 */
	public static Typeface loadTypeface(String path) {
		if (path != null) {
			typeface = Typeface.createFromFile(path);
		}
		return typeface;
	}

	/**
	 * Created on first call in LayoutManager's absolute layout with the small preset size.
	 * LayoutManager.getInstance runs before its static absoluteLayout is read. Every call, the
	 * first one included, disables the overlay before returning it.
	 */
	public static ProgressOverlay getOverlayPanel() {
		if (overlayView == null) {
			Context context = PlatformUtil.context;
			LayoutManager.getInstance();
			AbsoluteLayout rootLayout = LayoutManager.absoluteLayout;
			float size = FontSizes.getSmallSize();
			overlayView = new ProgressOverlay(context, rootLayout, false, true, size, 2);
		}
		overlayView.setEnabledFlag(false);
		return overlayView;
	}

	public static Object wrapProcessor(BackProcessor processor, Object context) {
		return new ChoiceClickListener(processor);
	}

	/**
	 * Replaces the whole style word. Bits 4 and 8 become the autoSize and multiline flags, and
	 * gravity keeps the full value, those bits included, until a paint helper masks it to the low
	 * two.
	 */
	public static Object setFontStyle(Object font, int style) {
		if (font == null) {
			return null;
		}
		FontSizes f = (FontSizes) font;
		f.gravity = style;
		if ((style & 4) == 4) {
			f.autoSize = true;
		} else {
			f.autoSize = false;
		}
		if ((style & 8) == 8) {
			f.multiline = true;
		} else {
			f.multiline = false;
		}
		return f;
	}

	/**
	 * Leaves the paint in FILL style. w and h are added to x and y to get the far corner.
	 */
	public static void fillRect(Object canvasObject, int x, int y, int w,
			int h, Object pObj) {
		if (canvasObject == null || pObj  == null)
			return;

		
		Paint p = (Paint) pObj;
		Canvas canvas = (Canvas) canvasObject;

		p.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, p);
	}

	/**
	 * Fills the closed three-point path, and the paint stays in FILL style.
	 */
	public static void fillTriangle(Object canvasObject, int x1, int y1,
			int x2, int y2, int x3, int y3, Object pObj) {
		if (canvasObject == null || pObj  == null)
			return;

		
		Paint p = (Paint) pObj;
		Canvas canvas = (Canvas) canvasObject;

		Path path = new Path();

		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();

		p.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, p);

	}

	public static void postDialogText(Object objContainer,
			String txtFromServer) {
		Message message = Message.obtain();
		message.what = 14;
		message.obj = new Object[] { objContainer, txtFromServer };
		handler.sendMessage(message);
	}

	/**
	 * Tests the rectangle against the canvas's current clip bounds. Anything that is not a Canvas
	 * counts as visible. intersect also shrinks the temporary rect, which is then discarded.
	 */
	public static boolean clipIntersects(Object canvasObject, int x, int y,
			int width, int height) {
		if (canvasObject instanceof Canvas) {
			Rect temp2 = ((Canvas) canvasObject).getClipBounds();
			return temp2.intersect(x, y, x + width, y + height);
		} else {
			return true;
		}

	}

	/**
	 * Rebuilds the style word: autoSize adds 4, multiline adds 8, then gravity is ORed in, so bold
	 * italic with autoSize gives 3 | 4 = 7. A result above 3 is logged as a warning but still
	 * returned.
	 */
	public static int getFontStyleFlags(Object font) {
		if (font == null)
			return 0;
		FontSizes f = (FontSizes) font;
		int alignint = 0;
		if (f.autoSize) {
			alignint = alignint | 4;
		}
		if (f.multiline) {
			alignint = alignint | 8;
		}
		alignint = alignint | f.gravity;
		if (alignint > 3)
			MscLogger.WARN("getFontStyle", "error " + alignint);
		return alignint;

	}

	/**
	 * Unlocks the dialog window on the calling thread, then queues code 10 with no payload. It
	 * pairs with postWindowMessage, which sets the lock.
	 */
	public static void postRefresh() {

		Message message = Message.obtain();
		message.what = 10;
		UiManager.getInstance().mainQueue.dialogWindow.setLocked(false);
		handler.sendMessage(message);
	}

	/**
	 * a runs from 0 to 255 and changes only the alpha of the current color. A later setPaintColor
	 * makes the paint opaque again.
	 */
	public static void setPaintAlpha(Object p, int a) {
		((Paint) p).setAlpha(a);
	}

	/**
	 * Stroke width 0 draws a one-pixel hairline. Horizontal and vertical lines are extended one
	 * pixel so the end point is lit: (0,5) to (10,5) runs to x 11 and covers 11 pixels.
	 */
	public static void drawLineSegment(Object canvasObject, int x1, int y1,
			int x2, int y2, Object pObj) {
		if (canvasObject == null || pObj  == null)
			return;
		
		Paint p = (Paint) pObj;
		Canvas canvas = (Canvas) canvasObject;

		p.setStrokeWidth(0.0f);
		if (x1 == x2) {
			canvas.drawLine(x1, y1, x2, y2 + 1, p);
		} else if (y1 == y2) {
			canvas.drawLine(x1, y1, x2 + 1, y2, p);

		} else {
			canvas.drawLine(x1, y1, x2, y2, p);
		}

	}

	/**
	 * Reverses the createTextStyle table. The size is compared with each preset in the order 20,
	 * 32, 40, large, medium, small, 4, and the first match wins, so a literal size equal to a
	 * preset comes back as that preset's code. Any other size comes back truncated.
	 */
	public static int getFontStyleCode(Object font) {
		if (font == null)
			return 0;
		FontSizes f = (FontSizes) font;
		int code;
		if (f.defaultFontSize == FontSizes.getSize20()) {
			code = 20;
		} else if (f.defaultFontSize == FontSizes.getSize32()) {
			code = 32;
		} else if (f.defaultFontSize == FontSizes.getSize40()) {
			code = 40;
		}else if (f.defaultFontSize == FontSizes.getLargeSize()) {
			code = 16;
		} else if (f.defaultFontSize == FontSizes.getMediumSize()) {
			code = 0;
		} else if (f.defaultFontSize == FontSizes.getSmallSize()) {
			code = 8;
		} else if (f.defaultFontSize == FontSizes.getSize4()) {
				code = 4;
		}else {
			code = (int) f.defaultFontSize;
		}
		return code;

	}

	/**
	 * Queues code 15 with no payload.
	 */
	public static void postRepaint() {
		handler.sendMessage(handler.obtainMessage(15));

	}

	/**
	 * Sizes of 0 or below are ignored and anything over 100 is capped, so 150 becomes 100. Values
	 * that are not FontSizes are ignored.
	 */
	public static void setFontSizeClamped(Object font, int size) {
		if(font instanceof FontSizes){
			FontSizes f = (FontSizes)font;
			if(size > 0){
				if(size > 100){
					size = 100;
				}
				f.defaultFontSize = size;
			}
		}
	}

	/**
	 * Returns a new copy of defaultPaint, so changing it leaves the template untouched.
	 */
	public static Paint createDefaultPaint() {

		Paint p = new Paint();

		p.set(defaultPaint);
		p.setTypeface(defaultPaint.getTypeface());
		return p;
	}

	public static boolean isFilterEnabled(Object font) {
		if (font instanceof FontSizes) {
			return ((FontSizes) font).underlined;
		} else {
			return false;
		}

	}

	/**
	 * Only notifies the map view singleton's selection.
	 */
	public static void flushAnimations() {
		BaiduMapView.getInstance().notifySelection();
	}

	/**
	 * Clears the state array so drawImage and getDrawableWidth/Height fall back to the bitmap's
	 * own size, dropping the override set by cloneDrawable.
	 */
	public static void resetDrawableState(Object image) {
		if (image != null) {
			if (image instanceof BitmapDrawable) {

				((BitmapDrawable) image).setState(null);

			}
		}
	}

	/**
	 * The canvas draws straight into the drawable's bitmap, which must be mutable; Canvas throws
	 * for an immutable one.
	 */
	public static Object createCanvas(Object bitmap2) {
		if (bitmap2 == null)
			return null;
		BitmapDrawable bitmap = (BitmapDrawable) bitmap2;
		return new Canvas(bitmap.getBitmap());
		
	}

	/**
	 * Rescales the pixel width from the bitmap's density to a target picked from
	 * PlatformInfo.density: 160 up to 1, 240 below 2, 320 at exactly 2, and 480 above that. A
	 * 120-pixel bitmap marked 240 on a density-1 device gives 120 * 160 / 240 = 80, with integer
	 * division truncating. A GifPlayer reports its own width, and a missing bitmap gives 0.
	 */
	public static int getDrawableDpWidth(Object object) {
		if (object == null)
			return 0;
		if (object instanceof GifPlayer) {
			return ((GifPlayer) object).width;
		} else if (object instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) object).getBitmap();
			if (bitmap != null) {
				if (PlatformInfo.density <= 1) {
					return bitmap.getWidth() * DisplayMetrics.DENSITY_DEFAULT
							/ (VersionCompat.getBitmapDensity(bitmap));
				} else if (PlatformInfo.density < 2) {
					return bitmap.getWidth() * DisplayMetrics.DENSITY_HIGH
						/ (VersionCompat.getBitmapDensity(bitmap));
				} else if (PlatformInfo.density == 2) {
					return bitmap.getWidth() * 320
						/ (VersionCompat.getBitmapDensity(bitmap));
				} 
				else{
					return bitmap.getWidth() * 480
							/ (VersionCompat.getBitmapDensity(bitmap));
				}

			}
		}
		return 0;
	}

	/**
	 * Applies the density table of getDrawableDpWidth to the height.
	 */
	public static int getDrawableDpHeight(Object object) {
		if (object == null)
			return 0;
		if (object instanceof GifPlayer) {
			return ((GifPlayer) object).height;
		} else if (object instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) object).getBitmap();
			if (bitmap != null) {

				if (PlatformInfo.density <= 1) {
					return bitmap.getHeight() * DisplayMetrics.DENSITY_DEFAULT
						/ (VersionCompat.getBitmapDensity(bitmap));

				} else if (PlatformInfo.density < 2) {
					return bitmap.getHeight() * DisplayMetrics.DENSITY_HIGH
						/ (VersionCompat.getBitmapDensity(bitmap));

				} else if (PlatformInfo.density == 2) {
					return bitmap.getHeight() * 320
						/ (VersionCompat.getBitmapDensity(bitmap));
				}
				
				else{
					return bitmap.getHeight() * 480
							/ (VersionCompat.getBitmapDensity(bitmap));
				}

			}
		}
		return 0;
	}

	/**
	 * Rebuilds the activity's options menu from ScreenView's entries and opens it. menuOpen is set
	 * before the checks, so it is true even when a null list or one of at most one entry returns
	 * early. Kind 3 entries and the frame manager's menu command get item id 0, and the rest get
	 * index + 1. Each item's order is its index, and each item gets a MenuItemClickListener for
	 * its entry.
	 */
	static void buildOptionsMenu() {
		ArrayList commands = ScreenView.collectMenuItems();
		MscMain.menuOpen = true;
		if (commands == null || commands.size() <= 1)
			return;
		if (MscMain.optionsMenu != null) {
			MscMain.optionsMenu.clear();
			for (int i = 0; i < commands.size(); i++) {
				MenuEntry c = (MenuEntry) commands.get(i);
				if(c != null){
					MenuItem temp = null;
					if (c.getKind() == 3) {
						temp = MscMain.optionsMenu.add(0, 0, i, c.getCaption());
					} else if (c.equals(FrameManager.getInstance().menuCommand)) {

						final int unread = InfoCenterScreen.unreadCount;
						final int downSize = DownloadCommandManager.getInstance().core.getTaskCount();

						final int badgeCount;
						// With all three flags on, the badge is unreadCount plus the download task
						// count. If pending or debug is off, only tasks count, and only when
						// commands are enabled. Otherwise, with pending and debug on but commands
						// off, only unreadCount counts. Example: 2 unread and 3 tasks with all
						// flags on append (5) to the caption.
						if(FrameManager.pendingEnabled && FrameManager.debugEnabled && FrameManager.commandEnabled)
							badgeCount = unread+downSize;
						else if(!FrameManager.pendingEnabled || !FrameManager.debugEnabled){
							if(FrameManager.commandEnabled){
								badgeCount = downSize;
							}else{
								badgeCount=0;
							}						
						}else{
							badgeCount = unread;
						}
						
						// A zero badge leaves the caption bare.
						if (badgeCount > 0)
							temp = MscMain.optionsMenu.add(0, 0,i, c
									.getCaption()
									+ '('
									+ badgeCount + ')');
						else
							temp = MscMain.optionsMenu.add(0, 0, i, c.getCaption());
					} else
									temp = MscMain.optionsMenu.add(0, i + 1, i, c.getCaption());					
								temp.setOnMenuItemClickListener(new MenuItemClickListener(c));
				}
			}
		}

		PlatformInfo.applicationInstance.openOptionsMenu();

	}

	/**
	 * Display width: the state's first value when cloneDrawable set one, else the bitmap's pixel
	 * width. Null, a missing bitmap or any other type gives 0.
	 */
	public static int getDrawableWidth(Object object) {
		if (object == null)
			return 0;
		if (object instanceof GifPlayer) {
			return ((GifPlayer) object).width;
		} else if (object instanceof BitmapDrawable) {
			BitmapDrawable o = (BitmapDrawable) object;
			if (o == null)
				return 0;
			Bitmap bi = o.getBitmap();
			if (bi != null) {

				int width = ((BitmapDrawable) object).getBitmap().getWidth();
				int state[];
				if ((state = o.getState()) != null && state.length >= 2) {
					width = state[0];
				}
				return width;
			} else
				return 0;
		}

		return 0;
	}

	/**
	 * Always the real pixel width, ignoring any state override.
	 */
	public static int getBitmapWidth(Object object) {
		if (object == null)
			return 0;
		if (object instanceof GifPlayer) {
			return ((GifPlayer) object).width;
		} else if (object instanceof BitmapDrawable) {
			BitmapDrawable o = (BitmapDrawable) object;
			if (o != null && o.getBitmap() != null)
				return ((BitmapDrawable) object).getBitmap().getWidth();
			else
				return 0;
		}

		return 0;
	}

	/**
	 * Always the real pixel height, ignoring any state override.
	 */
	public static int getBitmapHeight(Object object) {
		if (object == null)
			return 0;
		if (object instanceof GifPlayer) {
			return ((GifPlayer) object).height;
		} else if (object instanceof BitmapDrawable) {
			BitmapDrawable o = (BitmapDrawable) object;
			if (o != null && o.getBitmap() != null)
				return ((BitmapDrawable) object).getBitmap().getHeight();
			else
				return 0;
		}

		return 0;
	}

	/**
	 * Height counterpart of getDrawableWidth, using the state's second value.
	 */
	public static int getDrawableHeight(Object object) {
		if (object == null)
			return 0;
		if (object instanceof GifPlayer) {

			return ((GifPlayer) object).height;
		} else if (object instanceof BitmapDrawable) {
			BitmapDrawable o = (BitmapDrawable) object;
			if (o == null)
				return 0;
			Bitmap bi = o.getBitmap();
			if(bi != null){

				int heigt = o.getBitmap().getHeight();
				int state[];
				if ((state = o.getState()) != null && state.length >= 2) {
					heigt = state[1];
				}
				return heigt;
			}else
				return 0;
		}
		return 0;
	}

	/**
	 * Only GifPlayer and BitmapDrawable count as images; a bare Bitmap does not.
	 */
	public static boolean isImageObject(Object image) {
		if (image == null)
			return false;
		if (image instanceof GifPlayer)
			return true;
		if (image instanceof BitmapDrawable)
			return true;
		return false;
	}

	/**
	 * Frees the pixels of a BitmapDrawable's bitmap or of a bare Bitmap, skipping ones already
	 * recycled, so repeat calls do not throw. Object[] arrays are walked recursively. Anything
	 * else, GifPlayer included, is ignored. A recycled bitmap is afterwards skipped by drawImage.
	 */
	public static void recycleBitmap(Object imageDrawableObj) {
		if (imageDrawableObj  != null) {
			if (imageDrawableObj instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) imageDrawableObj).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {

					bitmap.recycle();
				}
			} else if (imageDrawableObj instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) imageDrawableObj;
				if (bitmap != null && !bitmap.isRecycled()) {

					bitmap.recycle();
				}
			} else if (imageDrawableObj instanceof Object[]) {
				for (int i = 0; i < ((Object[]) imageDrawableObj).length; i++) {
					recycleBitmap(((Object[]) imageDrawableObj)[i]);
				}
			}
		}
	}

	/**
	 * Acts on a Dialog only while it is showing, and also passes on any value that is not a
	 * Dialog. On the main thread a Dialog is cancelled, which fires any cancel listener, then
	 * dismissed. Off the main thread the object is queued as code 6, and that includes values that
	 * are not Dialogs, which on the main thread would be ignored.
	 */
	public static void dismissDialog(Object dialog) {
		if (
		(dialog instanceof Dialog && ((Dialog)dialog).isShowing())||!(dialog instanceof Dialog)) {
			if (PlatformUtil.isOnMainThread()) {
				if (dialog instanceof Dialog) {
					try {					
						Dialog d = (Dialog) dialog;
						if (d != null) {
							
							d.cancel();
							d.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Message message = Message.obtain();
				message.what = 6;
				message.obj = dialog;
				handler.sendMessage(message);
			}
		}
	}

	public static void postDestroy(Object objContainer) {
		Message message = Message.obtain();
		message.what = 13;
		message.obj = objContainer;
		handler.sendMessage(message);

	}

	public static String saveBitmapToTemp(Object bitmapObject) {

		String tempFile = null;
		try {

			copyCounter++;
			StringBuffer sb = new StringBuffer(ScreenConfig.imageRoot).append(
					copyCounter + "copy.png");
			tempFile = sb.toString();

			Object tempFileObject = FileUtil.makeFile(tempFile);

			if (FileUtil.exists(tempFileObject)) {
				FileUtil.deleteFile(tempFileObject);
			}
			if (FileUtil.createFile(tempFileObject) != -2) {

				OutputStream fout = FileUtil.openStream(tempFileObject, false, 0L);

				((BitmapDrawable) bitmapObject).getBitmap().compress(
						Bitmap.CompressFormat.PNG, 100, fout);
				fout.flush();
				fout.close();
			}

			FileUtil.closeFile(tempFileObject);
			recycleBitmap(bitmapObject);
			return "file://" + tempFile;

		} catch (Exception e) {

			try {
				recycleBitmap(bitmapObject);
				e.printStackTrace();

				return null;

			} catch (Exception e1) {
				recycleBitmap(bitmapObject);
				e1.printStackTrace();
			}
			return "file://" + tempFile;

		}

	}

	/**
	 * Copies a Paint, or returns a fresh default paint for anything else including null, so the
	 * result is never null.
	 */
	public static Paint copyPaint(Object pObj) {
		Paint p2 = null;
		if (pObj instanceof Paint) {
			p2 = new Paint();
			p2.set((Paint) pObj);
		} else {
			p2 = createDefaultPaint();
		}

		return p2;
	}

	/**
	 * Input that is not a FontSizes gives the medium preset divided by fontDensity, so medium 24
	 * with fontDensity 1.5 gives 16; getFontSize returns the preset undivided.
	 */
	public static int getFontSizeOrDefault(Object font) {
		if (font instanceof FontSizes) {
			return (int) ((FontSizes) font).defaultFontSize;
		} else {
			return (int) (FontSizes.getMediumSize() / PlatformInfo.fontDensity);
		}
	}

	/**
	 * Pixel size {width, height} of a BitmapDrawable or a Bitmap, ignoring state overrides; a
	 * drawable must hold a bitmap. Anything else, GifPlayer included, gives {0, 0}.
	 */
	public static int[] getImageSize(Object object) {
		if (object instanceof BitmapDrawable) {
			BitmapDrawable d = (BitmapDrawable) object;

			return new int[] { d.getBitmap().getWidth(),
					d.getBitmap().getHeight() };
		} else if (object instanceof Bitmap) {
			Bitmap d2 = (Bitmap) object;
			return new int[] { d2.getWidth(), d2.getHeight() };
		}
		return new int[] { 0, 0 };
	}
	/**
	 * Encodes a BitmapDrawable's or a Bitmap's pixels as PNG bytes; PNG is lossless, so the
	 * quality of 100 is ignored. Other types and null give null.
	 */
	public static byte[] encodePng(Object source_image) {
		byte[] bos = null;
		try {
			Bitmap filterBitmap =null;
			if (source_image instanceof BitmapDrawable) {

				 filterBitmap = ((BitmapDrawable) source_image)
						.getBitmap();
				
				
			}else if(source_image instanceof Bitmap){
				filterBitmap = (Bitmap)source_image;
			}
			
			
			if(filterBitmap  !=null)
			{
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				filterBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				bos = outputStream.toByteArray();
				outputStream.close();
				
				return bos;
			}else{
				return null;
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return bos;
	}
}
