/*
 * Builds the splash page shown while an app starts. The constructor sizes the page and calls
 * loadConfig, which parses a custom XML file or the bundled loading.xml and, on its msc or html
 * element, loads the logo, description, vendor text and flags, then the background, each image
 * through loadImage's fallback chain. paintOverlay layers a fill colour, the background by
 * bgAlign, the logo or description, the wrapped vendor lines and a spinner frame. excute advances
 * that frame and invalidates the view given to setBaseView; dispose releases the images and
 * notifies the platform handler.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.callback.MainApplication;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import xml.impl.stream.XmlReader;

/**
 * Welcome page
*/
public class WelcomePage extends BasePage {

	/**
	 * Refreshed by loadConfig and layoutAll; used to centre text.
	 */
	int screenWidth = ScreenConfig.screenWidth;
	public String description;
	public ProgressComponent loadingView;
	private String vendor;
	/**
	 * Only the literal "false" for the showPrograss attribute hides the spinner.
	 */
	public boolean showProgress = false;
	/** How the background fills the page: one of Strings' ALIGN_ values. */
	String bgAlign;
	RemoteImage backgroundImage;
	/** The view the page is shown in; repainted as the spinner turns. */
	private com.calvolia.adapter.ui.androidLayout.BaseView baseView;

	public WelcomePage(String welcomePath, String imageDir) {
		super(imageDir, (byte) 17);
		location = welcomePath;
		setHeight(ScreenConfig.screenHeightAlt - ScreenConfig.sizeLevel);
		setWidth(ScreenConfig.screenWidth);
		bgAlign = Strings.ALIGN_DEFAULT;
		setOrientation(defaultOrientation);
		// Created before loadConfig, whose layoutItems clears and fills them; their null
		// initializers run before this body.
		itemRanges = new ArrayList();
		itemYs = new ArrayList();
		this.loadConfig(welcomePath, imageDir);
	}

	/**
	 * Tries three sources in order: the custom path (a local file, or a resource with the rootPath
	 * prefix removed), then apps/<sharedDir> + defaultName, then defaultName alone. Returns null
	 * if nothing opens or decoding throws. The stream is always closed. When svgOnly is set, the
	 * result is a parsed document instead of a RemoteImage.
	 */
	private Object loadImage(String targetFile, String defaultName,
			boolean useCustom, boolean svgOnly) {
		Object image = null;
		InputStream stream = null;
		String path = targetFile;
		try {
			if (useCustom) {
				// A custom local file that fails to open falls straight to defaultName, skipping
				// the shared-directory step.
				if (FileUtil.isLocalPath(targetFile)) {
					stream = FileUtil.openFileStream(FileUtil
							.toLocalPath(targetFile));
					path = targetFile;
				} else {
					if (targetFile.startsWith(ScreenConfig.rootPath)) {
						path = targetFile
								.substring(ScreenConfig.rootPath.length());
					} else {
						path = targetFile;
					}
					stream = PlatformUtil.openResourceStream(path, true);
					// fall back to the shared app directory
					if (stream == null && !StringUtil.isEmpty(AppManager.sharedDir)) {
						// Built from defaultName, not targetFile.
						path = "apps/" + AppManager.sharedDir
								+ defaultName;
						stream = PlatformUtil.openResourceStream(path, false);
					}
				}
			}
			// Also the only source when useCustom is false.
			if (stream == null) {
				stream = PlatformUtil.openResourceStream(defaultName, false);
				if (stream != null) {
					path = defaultName;
				}
			}
			if (stream != null) {
				if (svgOnly) {
					image = XmlUtil.parseDocument(stream);
				} else {
					RemoteImage remoteImage = PageLoader.createRemoteImage();
					remoteImage.setImage(Renderer.decodeImage(stream, path));
					image = remoteImage;
				}
			}
			MscLogger.log("Welcome", "qtx 图片的路径：" + path);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtil.close(stream);
		}
		return image;
	}

	private void loadLogo(String logoSrc1, boolean useCustom, String imageDir) {
		String src = logoSrc1;
		// Built-in logos are looked up under imageDirectory; a res: prefix is swapped for that
		// directory in either case. The joined imageDir path is tried only when useCustom is set.
		if (!useCustom) {
			src = ScreenConfig.imageDirectory + logoSrc1;
		}
		if (src != null && src.startsWith("res:")) {
			src = ScreenConfig.imageDirectory
					+ src.substring("res:".length());
		}
		// The cast holds because svgOnly is false, so loadImage yields a RemoteImage or null.
		this.splashImage = (RemoteImage) this.loadImage(imageDir + src, src,
				useCustom, false);
	}

	/**
	 * load config
	 */
	private void loadConfig(String welcomePath, String imageDir) {
		InputStream stream = null;
		InputStreamReader reader = null;
		XmlReader xml;
		String welcomePath2 = welcomePath;
		// A custom file gets empty defaults for missing description and vendor; the bundled one
		// falls back to Strings' app texts.
		boolean useCustom = StringUtil.isEmpty(welcomePath) ? false : true;
		// The imageDir argument is replaced: images resolve under the current app's directory.
		imageDir = ScreenConfig.appsPath + MainApplication.currentAppDir + "/";
		try {
			if (useCustom) {
				if (FileUtil.isLocalPath(welcomePath)) {
					stream = FileUtil.openFileStream(FileUtil
							.toLocalPath(welcomePath));
					welcomePath2 = welcomePath;
				} else {
					if (welcomePath.startsWith(ScreenConfig.rootPath)) {
						welcomePath2 = welcomePath
								.substring(ScreenConfig.rootPath.length());
					} else {
						welcomePath2 = welcomePath;
					}
					stream = PlatformUtil.openResourceStream(welcomePath2, true);
				}
			}
			MscLogger.log("Welcome", "qtx Welcome页面解析，得到流的path:" + welcomePath2);
			if (stream == null) { // 加载默认的loading.xml
				stream = PlatformUtil.openResourceStream("/data/config/loading.xml", false);
				MscLogger.log("Welcome", "qtx Welcome页面解析SDCard和app中流null,加载默认的loading啦-path:"
						+ "/data/config/loading.xml");
			}
			if (stream != null) {
				reader = new InputStreamReader(stream, "UTF-8");
				xml = new XmlReader();
				xml.setInput(reader);

				int eventType = xml.getEventType();

				// Runs until event type 1; only a type-2 event named msc or html sets up the page,
				// so a second such element would set it up again.
				while (eventType != 1) {
					if (eventType == 2
							&& (StringUtil.isSame(xml.getName(), "msc")
							|| StringUtil.isSame(xml.getName(), "html"))) {
						loadLogo(xml.getAttribute("logo"), useCustom, imageDir);

						this.description = xml
								.getAttribute("description", useCustom ? "" : Strings.appDescription);
						this.vendor = xml.getAttribute("vendor",
								useCustom ? "" : Strings.appVendor);
						this.showProgress = !xml.getAttribute("showPrograss",
								"true").equals("false");
						this.showLogo = !xml.getAttribute("showLogo", "true")
								.equals("false");
						screenWidth = ScreenConfig.screenWidth;
						
						// Both the progress view and the page are registered with DrawableCache;
						// dispose unregisters the page itself.
						loadingView = new ProgressComponent(true);
						DrawableCache.getInstance().register(loadingView);
						DrawableCache.getInstance().register(this);
						// Centred horizontally, placed below the status bar by the cell width plus
						// two thirds of the cell span (integer division first: a span of 10 gives
						// 6).
						loadingView.setX((screenWidth - loadingView.getWidth()) / 2);
						loadingView.setY(ScreenConfig.statusBarHeight + ScreenConfig.cellWidth + ScreenConfig.cellSpan / 3 * 2);
						
						spinnerImage = Assets.getInstance().getSprite();
						// Must follow the vendor read, since layoutItems wraps that field.
						layoutItems(vendor);
						eventType = xml.getEventType();
						// Scans forward to a start tag named background but gives up at the first
						// type-3 event, so the background must open before any element closes.
						while (eventType != 2
								|| !xml.getName().equals("background")) {
							if (eventType == 3) {
								break;
							}
							eventType = xml.next();
						}
						if (eventType == 2
								&& xml.getName().equals("background")) {
							bgAlign = xml
									.getAttribute("align", Strings.ALIGN_DEFAULT);
							// An unknown align falls back to the default; the selfadapt spelling
							// passes the check and is then mapped to ALIGN_SELF_ADAPT.
							if (!isAlignValid()) {
								bgAlign = Strings.ALIGN_DEFAULT;
							}
							if ("selfadapt".equals(bgAlign)) {
								bgAlign = Strings.ALIGN_SELF_ADAPT;
							}
							String bgSrc = xml.getAttribute("src");
							if (!useCustom) {
								bgSrc = ScreenConfig.imageDirectory + bgSrc;
							}
							loadBackground(bgSrc, useCustom, imageDir);
						}
					}
					eventType = xml.next();
				}
				// The reader is closed only when parsing completes; the finally still closes the
				// stream on every path.
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtil.close(stream);
		}
	}

	private void loadBackground(String backgroundSrc1, boolean useCustom,
			String imageDir) {
		String backgroundSrc = backgroundSrc1;
		if (backgroundSrc.startsWith("res:")) {
			backgroundSrc = ScreenConfig.imageDirectory
					+ backgroundSrc.substring("res:".length());
		}
		this.backgroundImage = (RemoteImage) this.loadImage(imageDir
				+ backgroundSrc, backgroundSrc, useCustom, false);
		// Run after backgroundImage is assigned, even when loading gave null.
		measureImages();
		updateAlignment();
	}

	private boolean isAlignValid() {
		// Case-insensitive; selfadapt is listed so loadConfig can map it afterwards.
		return bgAlign.equalsIgnoreCase(Strings.ALIGN_TILE)
				|| bgAlign.equalsIgnoreCase(Strings.ALIGN_DEFAULT)
				|| bgAlign.equalsIgnoreCase(Strings.ALIGN_STRETCH)
				|| bgAlign.equalsIgnoreCase(Strings.ALIGN_REPEAT)
				|| bgAlign.equalsIgnoreCase("selfadapt");
	}

	private void layoutItems(String name) {
		// Rebuilds both lists together, so index i in itemYs is the y of range i in itemRanges.
		itemYs.clear();
		itemRanges.clear();
		ArrayList lines = new ArrayList();
		TextWrapper wrapper = TextWrapper.create();
		// Wraps the vendor field, not name, into {start, end} ranges at screen width; name is only
		// checked for null afterwards.
		wrapper.wrapText(lines, vendor, ScreenConfig.screenWidth,
				ScreenConfig.screenWidth, GraphicsHelper.createTextStyle(0, 0,
						4), 0, false, false, paint);
		if (name == null) {
			return;
		}
		// Walks lines last to first so the bottom line sits itemOffset above the page bottom and
		// each earlier one climbs by font size plus itemOffset/5: with itemOffset 20, font 16 and
		// height 800, y is 780, 760, 740. Empty ranges are skipped without raising count.
		int ystart = getHeight() - itemOffset;
		int count = 0;
		int i = lines.size() - 1;
		for (; i >= 0; i--) {
			int[] range = (int[]) lines.get(i);
			if (range.length == 2 && range[0] != range[1]) {
				itemRanges.add(range);
				int shift = (GraphicsHelper.getFontSize(font) + itemOffset / 5)
						* count;
				count++;
				itemYs.add(Integer.valueOf(ystart - shift));
			}
		}
	}

	@Override
	public void paintOverlay(Object g) // 绘制内容
	{
		int x = getScreenX();
		GraphicsHelper.setPaintColor(g, Constants.background, paint);
		GraphicsHelper.fillRect(g, x, 0, ScreenConfig.screenWidth, getHeight(), paint);
		// Vertical centre for a short description.
		int textY = (getHeight() - ScreenConfig.baseLineHeight - 4) / 2;
		if (backgroundImage != null) {
			// Drawn at the page origin, not at x.
			drawBackground(g, 0, 0, getWidth(), getHeight());
		}
		if (this.showLogo) {
			// read once: dispose() on another thread may drop the image while the page draws
			RemoteImage splash = splashImage;
			// When no splash image loaded, the description is drawn as text instead.
			if (splash != null) {
				int splashX = (ScreenConfig.screenWidth - splash
						.getWidth()) / 2;
				int splashY = getHeight() * 1 / 3 - splash.getHeight() / 2;
				GraphicsHelper.drawImage(g, splash.getImage(), splashX,
						splashY, 0);
			} else if (description != null) {
				GraphicsHelper.setPaintColor(g, Constants.textColor, paint);		
				// Over ten characters splits at index 9: a 15-character description draws 9
				// characters, then the remaining 6 one font height lower.
				if (description.length() > 10) {
					Object FingerFont = GraphicsHelper.createTextStyle(0, 0,
							16);
					GraphicsHelper.applyTextPaint(g, FingerFont, paint);
					GraphicsHelper
							.drawTextAt(g, description, 0, 9, screenWidth / 2 + x,
									ScreenConfig.statusBarHeight
									+ (ScreenConfig.cellWidth - GraphicsHelper.getFontSize(FingerFont)*2)/3,
									49, paint);
					GraphicsHelper
							.drawTextAt(g, description, 9, description.length()
									- 9, screenWidth / 2 + x,
									ScreenConfig.statusBarHeight
									+ (ScreenConfig.cellWidth - GraphicsHelper.getFontSize(FingerFont)*2)/3 + GraphicsHelper.getFontSize(FingerFont),
									49, paint);
				} else {
					GraphicsHelper.applyTextPaint(g, font, paint);
					GraphicsHelper.drawAlignedText(g, description, screenWidth
							/ 2 + x, textY, 49,
							paint);
				}

			}
		}
		GraphicsHelper.setPaintColor(g, Constants.lineColor, paint);
		Object smallFont = GraphicsHelper.createTextStyle(0, 0,
				4);
		GraphicsHelper.applyTextPaint(g, smallFont, paint);
		// Each stored range is drawn as that slice of vendor, centred at its y.
		for (int i = itemRanges.size() - 1; i >= 0; i--) {
			int[] range = (int[]) itemRanges.get(i);
			int y = ((Integer) itemYs.get(i)).intValue();
			if (range.length == 2) {
				GraphicsHelper.drawTextAt(g, vendor, range[0], range[1]
						- range[0], screenWidth / 2 + x, y,
						81,
						paint);
			}
		}
		// draw spinner
		if (showProgress) {
			// Source x is spinnerFrame times the shared frame size, picking one cell of the strip.
			int frameSize = LoadingSpinner.frameSize;
			int posX = (ScreenConfig.screenWidth - frameSize) / 2;
			int posY = getHeight() * 2 / 3;
			GraphicsHelper.drawRotatedImage(g, this.spinnerImage,
					frameSize * spinnerFrame, 0, frameSize, frameSize,
					0, posX, posY, 51);
		}
	}

	@Override
	public void dispose() {
		if (loadingView != null) {
			loadingView.dispose();			
		}
		// Nulled even when absent, so a repeated dispose finds nothing to release.
		loadingView = null;
		if (splashImage != null) {
			splashImage.dispose();
			splashImage = null;
		}
		spinnerImage = null;
		if (backgroundImage != null) {
			backgroundImage.dispose();
			backgroundImage = null;
		}
		// Unregistered before the platform handler is told the page is gone.
		DrawableCache.getInstance().unregister(this);
		PlatformUtil.callHandler("onwelcomedispose", null);
	}

	@Override
	public void excute() {
		long tickCount = System.currentTimeMillis();
		if (tickCount % 1 == 0) {
			// Each call advances one frame, wrapping at LoadingSpinner.frameCount (0 to 8), then
			// invalidates baseView when one was set.
			this.spinnerFrame++;
			this.spinnerFrame %= LoadingSpinner.frameCount;
		}
		if (baseView != null) {
			baseView.postInvalidate();
		}
	}

	public void setBaseView(com.calvolia.adapter.ui.androidLayout.BaseView view) {
		this.baseView = view;
		// Until a view is set here, excute advances frames without asking for a redraw.
		setLayoutSource(view);
	}

	/**
	 * Tile and repeat fill the area with copies of the background, stretch fills it, self-adapt
	 * fits it keeping its proportions, and the default centres it.
	 */
	private void drawBackground(Object g, int x, int y, int w, int h) {
		// read once: dispose() on another thread may drop the image while the page draws
		RemoteImage background = backgroundImage;
		if (background == null) {
			return;
		}
		Object image = background.getImage();
		if (bgAlign.equalsIgnoreCase(Strings.ALIGN_TILE) || bgAlign.equalsIgnoreCase(Strings.ALIGN_REPEAT)) {
			Renderer.drawRepeated(g, image, x, y, w, h);
		} else if (bgAlign.equalsIgnoreCase(Strings.ALIGN_STRETCH)) {
			Renderer.drawStretched(g, image, x, y, w, h);
		} else {
			if (bgAlign.equalsIgnoreCase(Strings.ALIGN_SELF_ADAPT)) {
				image = Renderer.fitImage(image, w, h);
			}
			GraphicsHelper.drawImage(g, image, x + w / 2, y + h / 2, 17);
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void layoutAll() {
		screenWidth = ScreenConfig.screenWidth;
		// Uses the full screen height, unlike the constructor's screenHeightAlt minus sizeLevel,
		// then rewraps the vendor lines.
		height = ScreenConfig.screenHeight;
		layoutItems(vendor);

	}

	private RemoteImage splashImage;

	private int spinnerFrame;

	private Object spinnerImage;

	/**
	 * Base spacing for vendor lines, scaled by screen density.
	 */
	private static final int itemOffset = ScreenConfig.densityScale * 10;

	public static String sCurrentPath = null;

	boolean showLogo = true;

	private ArrayList itemYs = null;

	private ArrayList itemRanges = null;

	public static String defaultOrientation = "normal";

	public void setOrientation(String orientation) {
		// Acts only on a change: auto maps to sensor, normal to portrait, rotate270 or
		// rotateHorizon to landscape; any other value is stored with no platform call. From the
		// constructor, the default normal matches the initial state, so nothing happens unless
		// defaultOrientation was changed.
		if (!currentOrientation.equals(orientation)) {
			currentOrientation = orientation;
			if (orientation.equals("auto")) {
				PlatformInfo.setScreenOrientation(PlatformInfo.sensor);
			} else if (orientation.equals("normal")) {
				PlatformInfo.setScreenOrientation(PlatformInfo.portrait);
			} else if (orientation.equals("rotate270")
					|| orientation.equals("rotateHorizon")) { // 横屏
				PlatformInfo.setScreenOrientation(PlatformInfo.landscape);
			}
		}
	}

	private String currentOrientation = "normal";

}
