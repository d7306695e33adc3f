/*
 * Global screen metrics, size-name parsing and device paths, all kept in public static fields that
 * other classes read directly. applyScreenSize is the entry point: it sets the screen size, picks
 * densityScale and derives the cell, gap and inset sizes from it. It also chooses large or small
 * map images and re-measures the status bar through updateStatusBarHeight. scaleMode shifts every
 * size name one step through shiftSizeIndex, and refreshContentLayout brings
 * GraphicsHelper.FONT_SIZE_MEDIUM in line with it. selectImageDirectory reads screenWidth and
 * screenHeightAlt, so both must be set before it runs.
 */
package com.calvolia.display;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.MapStatusSink;
import com.calvolia.mscapp.MscMain;

import java.io.IOException;
import java.io.InputStream;

public class ScreenConfig {

    /**
     * Added to the visible height before SoftInputLayoutCallback passes it to
     * MscMain.changeScreen; 0 leaves the height as measured.
     */
    public static int sizeLevel = 0;
    
    /**
     * 框和框之间的最小间距
     */
	public static int minGap;
	
	
	/**
	 * 小间距
	 */
	public static int smallGap;
	
	
	/**
	 * 顶部间距
	 */
	public static int topInset ;
	
	
	/**
	 * 单位尺寸
	 */
	public static int unitSize;
	
	
	/**
	 * 两边间距
	 */
	public static int edgeInset;
    
    public static int fontSizeBase = 25;

    public static long startTime = 0L;

	/**
	 * Moves a size index one step along the order 4, 8, 0, 16, 20, 32, 40 (the indexes
	 * parseSizeName gives xs, s, m, l, xl, xxl, xxxl on Android): down for scaleMode 0, up for 2,
	 * not at all for 1. The ends stay put, so 4 stays 4 when shrinking and 40 stays 40 when
	 * growing, and any other value or mode returns the size unchanged. Example: scaleMode 0 turns
	 * 16 (l) into 0 (m).
	 */
	private static final int shiftSizeIndex(int size) {
		switch (scaleMode) {
		case 0:
			// 小1号
			if (size == 8 || size == 4) {
				size = 4;
			} else if (size == 0) {
				size = 8;
			} else if (size == 16) {
				size = 0;
			} else if (size == 20) {
				size = 16;
			} else if (size == 32) {
				size = 20;
			} else if (size == 40) {
				size = 32;
			}
			break;
		case 1:
			// 不处理
			break;
		case 2:
			// 大1号
			if (size == 4) {
				size = 8;
			} else if (size == 8) {
				size = 0;
			} else if (size == 0) {
				size = 16;
			} else if (size == 16) {
				size = 20;
			} else if (size == 20) {
				size = 32;
			} else if (size == 32 || size == 40) {
				size = 40;
			}
			break;
		}
		return size;
	}

	/**
	 * Maps a size name to a size index, then shifts it by scaleMode. Android accepts seven names;
	 * other platforms match only m/normal, s/xs/small and l/xl/large, so there xs reads as s and
	 * xl as l. A null or unrecognized name returns 0 without the shift, which differs from m under
	 * scaleMode 0 or 2: with scaleMode 2, m gives 16 but an unknown name gives 0.
	 */
	public static   int parseSizeName(String name) {
		int size = 0;
		if (name == null) {
			size = 0;
		} else if (platformName.equals("Android")) {
			if (StringUtil.matchesName(name, "m")
					|| StringUtil.matchesName(name, "normal")) {
				size = 0;
				size = shiftSizeIndex(size);
			} else if (StringUtil.matchesName(name, "s")
					|| StringUtil.matchesName(name, "small")) {
				size = 8;
				size = shiftSizeIndex(size);
			} else if (StringUtil.matchesName(name, "xs")) {
				size = 4;
				size = shiftSizeIndex(size);
			} else if (StringUtil.matchesName(name, "l")
					|| StringUtil.matchesName(name, "large")) {
				size = 16;
				size = shiftSizeIndex(size);
			} else if (StringUtil.matchesName(name, "xl")) {
				size = 20;
				size = shiftSizeIndex(size);
			} else if (StringUtil.matchesName(name, "xxl")) {
				size = 32;
				size = shiftSizeIndex(size);
			} else if (StringUtil.matchesName(name, "xxxl")) {
				size = 40;
				size = shiftSizeIndex(size);
			}
		} else {
			if (StringUtil.matchesName(name, "m")
					|| StringUtil.matchesName(name, "normal")) {
				size = 0;
				size = shiftSizeIndex(size);
			} else if (StringUtil.matchesName(name, "s")
					|| StringUtil.matchesName(name, "xs")
					|| StringUtil.matchesName(name, "small")) {
				size = 8;
				size = shiftSizeIndex(size);
			} else if (StringUtil.matchesName(name, "l")
					|| StringUtil.matchesName(name, "xl")
					|| StringUtil.matchesName(name, "large")) {
				size = 16;
				size = shiftSizeIndex(size);
			} else if (StringUtil.matchesName(name, "xl")) {
				size = 20;
				size = shiftSizeIndex(size);
			}
		}
		return size;
	}
	
	/**
	 * Takes the top of the activity's visible window frame as the status bar height, or 0 when
	 * MscMain has no activity, and derives availableHeight from screenHeight. Example:
	 * screenHeight 1280 with a 50-pixel bar gives 1230, so screenHeight must be set first.
	 */
	public static void updateStatusBarHeight() {
		if(MscMain.getActivity() != null) {
			statusBarHeight = statusBarHeightOf(MscMain.getActivity());
		} else {
			statusBarHeight = 0;
		}
		availableHeight = screenHeight - statusBarHeight;
	}
	
	/** Top of the window's visible frame: the system status bar, 0 in full screen. */
	private static int statusBarHeightOf(android.app.Activity activity) {
		android.graphics.Rect frame = new android.graphics.Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	/**
	 * Sets every derived size for a w by h screen. When useDensity is true, the shorter side picks
	 * densityScale: 1000 or more gives 4, 320 to 999 gives 2 and below 320 gives 1. Thus 720x1280
	 * gives 2, so cellWidth 66, cellHeight 80 and cellSpan 120. When useDensity is false, the
	 * previous densityScale is kept.
	 */
	public static void applyScreenSize(int w, int h, boolean useDensity) {
		screenWidth = w;
		screenHeight = h;
		int minScreenLen = screenWidth < screenHeight ? screenWidth : screenHeight;
		boolean largeImage = true;
		baseLineHeight = GraphicsHelper.getFontSize(GraphicsHelper.createTextStyle(0, 0, 20));
		if(useDensity) {
		    // 根据分辨率设置密度
        	if (Math.min(screenWidth, screenHeight) >= 1000) {
                densityScale = 4;
            } else if(Math.min(screenWidth, screenHeight) >= 320){
               densityScale = 2;
            } else {
                densityScale = 1;
            }
		}

        // Keeps every size below non-zero when useDensity is false and the public densityScale
        // holds 0, since each of them multiplies by it.
        if (densityScale == 0) {
            densityScale = 1;
        }
        // Large map images need a platform density below 2, at least one side reaching
        // maxImageDimension (960 by default) and both sides at least 540. So 540x960 at density
        // 1.5 qualifies but 480x960 does not.
        if (PlatformInfo.density < 2 && (screenWidth >= maxImageDimension || screenHeight >= maxImageDimension)
                && (screenWidth >= 540 && screenHeight >= 540)) {
        	largeImage = true;
        } else {
        	largeImage = false;
        }
        
        if (!largeImage) {
            MapStatusSink.activeImage = MapStatusSink.smallImage;
            MapStatusSink.activeImageAlt = MapStatusSink.smallImageAlt;
        } else {
        	minScreenLen = screenHeight;
            MapStatusSink.activeImage = MapStatusSink.largeImage;
            MapStatusSink.activeImageAlt = MapStatusSink.largeImageAlt;
        }
        // A width below 210 marks a small screen; the status bar height set here is replaced by
        // the measured one when updateStatusBarHeight runs further down.
        if (screenWidth < 210) {
            isSmallScreen = true;
            statusBarHeight = 9 * densityScale;
            fontTextSize = 14 * densityScale;
        } else {
            isSmallScreen = false;
            statusBarHeight = 13 * densityScale;
            fontTextSize = 16 * densityScale;
        }
        fontTextSize = 0;
        minGap = 3 * densityScale;
		unitSize = 1 * densityScale;

		headerHeight = 18 * densityScale;
		cellWidth = 33 * densityScale;
		cellHeight = 40 * densityScale;
		cellSpan = 60 * densityScale;
		smallGap = 20 * densityScale;
		topInset = 8 * densityScale;
		edgeInset = 5 * densityScale;
		// The soft key bar is as tall as a cell: 80 at densityScale 2.
		softkeyHeight = cellHeight;
		itemTextTop = edgeInset;
		
		screenHeight = h;
		topInset = 8 * densityScale;
		// Recomputed because the field initializer ran while unitSize was still 0. At densityScale
		// 2 this is baseLineHeight + 4, and contentLeftOffset centres the default image's font
		// height within that width.
		contentWidth = baseLineHeight + unitSize * 2;
		contentLeftOffset = (contentWidth - GraphicsHelper.getFontSize(GraphicsHelper.createDefaultImage())) / 2;
		
		// Runs after screenHeight is set, so availableHeight uses the new height.
		updateStatusBarHeight();
		
		GraphicsHelper.DEFAULT_FONT_SIZE = 9 * densityScale;
		GraphicsHelper.DEFAULT_LINE_SIZE = 9 * densityScale;
		// Receives the shorter side, or the screen height when large images were chosen above.
		MapStatusSink.applyWidth(minScreenLen);
	}

		/**
		 * Initializers below run in declaration order at class load, before any applyScreenSize
		 * call. At that point densityScale is 1 and screenHeight and unitSize are 0, so
		 * availableHeight starts at 0 and contentWidth equals baseLineHeight until applyScreenSize
		 * recomputes them.
		 */
		public static int baseLineHeight = GraphicsHelper.getFontSize(GraphicsHelper.createTextStyle(0, 0, 20));

		public static int densityScale = 1;
	
	  public static int fontTextSize = 32;
	  
     	public static int screenWidth;
	  
     	public static int screenHeight;

		public static int statusBarHeight;
	  
		public static int screenHeightAlt;
	  
		public static int availableHeight = screenHeight;
	  
		/**
		 * Example at load: if baseLineHeight is 20, this gives (20 + 10) / 2 * 1 = 15;
		 * applyScreenSize replaces it with 18 * densityScale.
		 */
		public static int headerHeight = (baseLineHeight + 10) / 2 * densityScale;
	  
		/**
		 * These defaults equal the applyScreenSize results at densityScale 2 (33, 40 and 60 times
		 * 2).
		 */
		public static int cellWidth = 66;
	  
		public static int cellHeight = 80;
	  
		public static int cellSpan = 120;
		public static String emptyText = "";
	  
		public static int contentWidth = baseLineHeight + unitSize * 2;
	  
		public static int contentLeftOffset = (contentWidth - GraphicsHelper
				.getFontSize(GraphicsHelper.createDefaultImage())) / 2;
	  
		public static int contentHeight = GraphicsHelper.getFontSize(GraphicsHelper
				.createDefaultImage());
		
	public static boolean isSmallScreen;

	/** Height of the soft key bar at the bottom of the screen. */
	public static int softkeyHeight = 40;

	/** Top of the content of a container that is not floating. */
	public static int contentTop = 0;

	/** Offset of a menu item's text from the item's top. */
	public static int itemTextTop = 5;
	
	/**
	 * Stores the index scaleMode gives the medium size (8, 0 or 16 for modes 0, 1 and 2) as
	 * GraphicsHelper.FONT_SIZE_MEDIUM. Only when that value changes does it recompute
	 * contentLeftOffset and contentHeight from the default image's font height, so repeated calls
	 * with the same scaleMode do nothing.
	 */
	public static void refreshContentLayout() {
		int newSize = shiftSizeIndex(0);
		if (newSize != GraphicsHelper.FONT_SIZE_MEDIUM) {
			GraphicsHelper.FONT_SIZE_MEDIUM = newSize;
			contentLeftOffset = (contentWidth - GraphicsHelper
					.getFontSize(GraphicsHelper.createDefaultImage())) / 2;
			contentHeight = GraphicsHelper.getFontSize(GraphicsHelper
					.createDefaultImage());
		}
	}
	
	public static String versionString = "2.9";
	
	public static String extraInfo = "";
	
    public static String BIZ_VERSION = "2.0";
    
    public static String DATA_VERSION = "1.0";

	public static String smsServerSide;
	
	public static boolean cellChanged = false;

	public static String deviceModel = "MOTO-A1200";
	
	public static String platformName = "Unknown";
	
	public static String hardwareModel = "MSC3";
	
	public static String carrierName = "";

	public static int maxImageDimension = 960;
    
	/**
	 * 0 shrinks, 1 keeps and 2 enlarges every size name in shiftSizeIndex; any other value acts
	 * like 1.
	 */
	public static int scaleMode = 1;

	/**
	 * Returns 2 for "big", 0 for "small" and 1 for anything else, the same three values
	 * shiftSizeIndex reads from scaleMode. A null name throws NullPointerException.
	 */
	public static int parseSizeLevel(String name) {
        if (name.equals("big")) {
            return 2;
        } else if (name.equals("small")) {
            return 0;
        }
        return 1;
    }

	/**
	 * Returns one bit per recognized name (strong 1, i 2, u 4, d 8) and 0 for any other. Only one
	 * name is matched per call, so combining styles takes OR-ing several results. A null name
	 * throws NullPointerException.
	 */
	public static int parseFontStyleFlags(String name) {
			int bits = 0;
	        if (name.equals("strong")) {
	            bits |= 1;
	        } else if (name.equals("i")) {
	            bits |= 2;
	        } else if (name.equals("u")) {
	            bits |= 4;
	        } else if (name.equals("d")) {
	            bits |= 8;
	        } 
	        return bits;
	    }
	 
		public static String getCellId() {
			return PlatformInfo.getCellID();
		}

		public static String getLac() {
			return PlatformInfo.getLac();
		}

		public static String getImei() {
			return PlatformInfo.imei;
		}

		public static String getImsi() {
			return PlatformInfo.imsi;
		}

		public static String cellIdText;

		public static String rootPath;

		public static String tempDirPrimary = "_temp1/";

		public static String tempDirSecondary = "_temp2/";

		public static String imageRoot;
		
		public static String imageDirectory;

		public static String appCachePath;

		public static String appsPath;

		public static String appsDataPath;

		public static String cacheDir = "jscache/";
		
		public static String tempPath;
		
		public static String downloadCachePath;

		/**
		 * Orders screenWidth and screenHeightAlt into a shorter side sW and a longer side sH. It
		 * picks image_xxl unless both are under 1080x1920, image_xl unless both are under 640x960,
		 * image_l unless under 480x640, image_m unless under 320x480, image_s unless under
		 * 240x320, and otherwise leaves imageDirectory unchanged. Example: 720x1280 has sW 720,
		 * not under 640, so it gets image_xl.
		 */
		public static void selectImageDirectory() {
			int sW, sH;
			if (screenWidth < screenHeightAlt) {
				sW = screenWidth;
				sH = screenHeightAlt;
			} else {
				sW = screenHeightAlt;
				sH = screenWidth;
			}
			if (sW < 1080 && sH < 1920) {
				if (sW < 640 && sH < 960) {
					if (sW < 480 && sH < 640) {
						if (sW < 320 && sH < 480) {
							if (sW < 240 && sH < 320) {
							} else {
								imageDirectory = "res/image/image_s/";
							}
						} else {
							imageDirectory = "res/image/image_m/";
						}
					} else {
						imageDirectory = "res/image/image_l/";
					}
				} else {
					imageDirectory = "res/image/image_xl/";
				}
			} else {
				imageDirectory = "res/image/image_xxl/";
			}

			// Check the selected path...
			InputStream input = PlatformUtil.openResourceStream(imageDirectory + "logo.png", true);
			// A missing logo.png in the chosen folder sends all images to the shared res/image/
			// folder instead. A found stream is opened only for this test and is closed at once,
			// with a close failure just printed.
			if (input == null) {
				imageDirectory = "res/image/";
			} else {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			MscLogger.log("MSCCore", "path res image:" + imageDirectory);
		}
		
		/**
		 * Example: width 720 and screenHeightAlt 1280 give "720*1280".
		 */
		public static String getScreenSizeText() {
			return String.valueOf(screenWidth).concat("*").concat(String.valueOf(screenHeightAlt));
		}
		
		public static String getWifiMac() {
			return PlatformInfo.getWiFiMAC();
		}

}
