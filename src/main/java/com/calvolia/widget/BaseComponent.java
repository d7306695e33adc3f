package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.Disposable;
import com.calvolia.listener.EventSink;
import com.calvolia.runtime.StringUtil;

/**
 * List item with an optional icon. Type 2 adds a check box in the first square of height, before
 * the icon and text.
 */
public class BaseComponent extends AbstractComponent implements LinkHolder,
		Disposable, EventSink {
	public String tag = null;
	public RemoteImage icon = null;
	private byte kind = 0;
	protected String url = null;
	protected String title = null;
	protected boolean enabled = false;
	protected String target = "_self";
	public String label = null;
	public int type = 2;
	public boolean selected = false;
	public String text = "";
	private int focusIndex = -1;
	protected int anchorX;
	protected int anchorY;
	public int iconWidth;
	protected int normalColor = Constants.listItemBackground;
	protected int highlightColor = Constants.listItemHighlight;
	protected int textColor = Constants.listItemText;
	protected int selectedTextColor = Constants.listItemSelectedText;
	protected int lineColor = Constants.listItemLine;

	/**
	 * Takes only the initial "" of text. setText() does not change caption, and paintOverlay draws
	 * caption.
	 */
	public String caption = text;
	protected int maxWidth = -1;
	/** Position among the items of its ItemList; -1 leaves the item unnumbered. */
	public int index = -1;
	protected static int iconSize = ScreenConfig.densityScale * 1;

	public BaseComponent() {
		this(1);
	}

	/**
	 * The argument goes into type, not the tag field. Type 2 reserves a square as wide as the item
	 * height for the check box.
	 */
	public BaseComponent(int tag) {
		setOpaque(true);
		this.type = tag;
		this.setHeight(Assets.getItemSkin().getHeight());
		this.setWidth(ScreenConfig.screenWidth);
		if (tag == 2) {
			iconWidth = this.height;
		} else {
			iconWidth = 0;
		}
		setMeasuring(true);
	}

	@Override
	public void refreshLayout() {
		// The icon is forwarded only when its URL is not remote or it is served from cache.
		if (icon != null
				&& (!StringUtil.isRemoteUrl(icon.getDisplayUrl()) || icon.isUsingCache())) {
			icon.refreshLayout();
		}
	}

	/**
	 * Returns -1 for null or unchanged text and leaves text as is. Returns 0 after storing a new
	 * value.
	 */
	public byte setText(String text2) {
		byte res = 0;
		if (text2 == null || text2.equals(this.text)) {
			res = (byte) -1;
		} else {
			this.text = text2;
		}
		return res;
	}

	@Override
	public void dispatchEvent(byte event) {
		if (this.icon != null
				&& (!StringUtil.isRemoteUrl(icon.getDisplayUrl()) || icon
						.isUsingCache())) {
			icon.dispatchEvent(event);
		}
	}

	@Override
	public void onEvent(RemoteImage networkImage2, Object cacheKey, int event) {
		this.setIcon(networkImage2);
		LockEventManager.postEventSync(this);
	}

	/**
	 * Skin precedence: pressed when focused with suppressScroll, selected when decorated and
	 * focused, otherwise the normal skin plus a solid fill if focusIndex is not -1.
	 */
	public void drawItem(Object g, int x, int y, int width, int height) {
		if (this.focused && UiManager.suppressScroll) {
			Renderer.drawStretched(g, Assets.getItemPressedSkin()
					.getImage(), x, y, width, height);
		} else if (isDecorated() && focused) {
			// Draw selected background image
			Renderer.drawStretched(g, Assets.getItemSelectedSkin().getImage(), x,
					y, width, height);
		} else {
			// Draw regular background image
			Renderer.drawStretched(g, Assets.getItemSkin().getImage(), x, y,
					width, height);
			if (focusIndex != -1) {
				// A background color must have been set so fill with solid
				// color.
				GraphicsHelper.setPaintColor(g, focusIndex, paint);
				GraphicsHelper.fillRect(g, x, y, width, height, paint);
			}
		}

	}

	@Override
	public boolean filterEvent(boolean joined, Page page) {
		return startPrefetch(joined, enabled, url, title);
	}

	@Override
	public void setTarget(String target) {
		this.target = target;
	}

	public void setMode(byte kind) {
		this.kind = kind;
	}

	/**
	 * For type 2 with an icon, iconWidth covers two squares (check box plus icon). For example,
	 * height 40 gives 80. Otherwise it is one square.
	 */
	public void setIcon(RemoteImage icon) {
		this.icon = icon;
		iconWidth = height;
		if (this.icon != null && type == 2) {
			iconWidth = this.height * 2;
		}
	}

	@Override
	public void paintOverlay(Object g) {
		int startX = getScreenX();
		int startY = getScreenY();
		int itemHeight = getHeight();
		int itemWidth = getWidth();
		// Focus is recomputed on every paint from the enabled flag and the parent's focus.
		focused = false;
		if (isEnabledFlag() && isFocusedInParent()) {
			focused = true;
		}
		drawItem(g, startX, startY, itemWidth, itemHeight);
		if (type == 2) {
			// Draw the check box
			Renderer
					.drawCheckBox(g, startX + itemHeight / 2, startY + itemHeight
							/ 2, this.height, 1, selected, true, false, paint, 0);
			if (icon != null) {
				// Check if the image needs to be clipped
				GraphicsHelper.saveAndClip(g, startX + itemHeight, startY, iconWidth, itemHeight);
				// Draw the icon
				RemoteImage.drawImageAligned(startX + itemHeight + itemHeight / 2,
						startY + itemHeight / 2, icon.getWidth(), icon.getHeight(),
						0, 0, icon, g, 17);
				GraphicsHelper.restoreCanvas(g);
			}

		} else {
			if (icon != null) {
				// Check if the image needs to be clipped
				GraphicsHelper.saveAndClip(g, startX, startY, iconWidth, itemHeight);
				// Draw the icon
				RemoteImage.drawImageAligned(startX + itemHeight / 2,
						startY + itemHeight / 2, icon.getWidth(), icon.getHeight(),
						0, 0, icon, g, 17);
				GraphicsHelper.restoreCanvas(g);
			}
		}
		// Draw the text
		GraphicsHelper.applyTextPaint(g, font, paint);
		if (((focused && UiManager.suppressScroll) || (isDecorated() && focused))) {
			GraphicsHelper
					.setPaintColor(g, selectedTextColor, paint);
		} else {
			GraphicsHelper.setPaintColor(g, textColor, paint);
		}
		// Text starts 2 px after the icon area. The baseline centres the font in the row: height
		// 40 with font size 20 gives startY + 30.
		GraphicsHelper.drawAlignedText(g, caption, iconWidth + startX
				+ 2,
				startY + itemHeight
						- (itemHeight - GraphicsHelper.getFontSize(GraphicsHelper
								.createTextStyleFromPaint(g, paint))) / 2,
				83, paint);
		// Draw a line along the bottom
		GraphicsHelper.setPaintColor(g, lineColor, paint);
		// The bottom line uses the last pixel row of the item.
		GraphicsHelper.drawLineSegment(g, startX, startY + itemHeight - 1,
				itemWidth + startX, startY + itemHeight - 1, paint);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setAction(String title) {
		this.title = title;
	}

	public void setSelected(boolean enabled) {
		this.selected = enabled;
	}

	@Override
	public boolean isVisibleIn(Object canvas) {
		return true;
	}

	@Override
	public void setActive(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Only icons with remote URLs are released to PageLoader.
		if (this.icon != null) {
			if (StringUtil.isRemoteUrl(icon.getDisplayUrl())) {
				PageLoader.releaseImage(icon);
			}
		}
	}

	public RemoteImage getIcon() {
		return icon;
	}

	/**
	 * x is relative to the item. Only type 2 items have a hit area here.
	 */
	public boolean hitsIcon(int x, int y) {
		return x < iconWidth && type == 2;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public String getText() {
		return text == null ? "" : text;
	}

	public void setType(int b) {
		this.type = b;
	}

	public void onTouch() {
	}

	/**
	 * Sets the caption that paintOverlay draws. Returns -1 for null or unchanged text; otherwise
	 * stores it and returns 0.
	 */
	public byte acceptValue(String value) {
		if (value == null || value.equals(caption)) {
			return -1;
		}
		caption = value;
		return 0;
	}

	/**
	 * A checked item of a check-box list (type 2) is the one a list clears when it drops its
	 * checked entries.
	 */
	public boolean isRemovable() {
		return type == 2 && selected;
	}

	/**
	 * Settles the size before the list stacks the item: the width is kept within maxWidth when
	 * one is set, and the icon area is recomputed for the current height the way the constructor
	 * and setIcon do (two squares for a type-2 item with an icon, one for a check box or an icon
	 * alone, none otherwise).
	 */
	public void measure() {
		if (maxWidth > 0 && getWidth() > maxWidth) {
			setWidth(maxWidth);
		}
		if (type == 2) {
			iconWidth = icon != null ? height * 2 : height;
		} else {
			iconWidth = icon != null ? height : 0;
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public ComponentClickListener getListener() {
		return clickListener;
	}

	@Override
	public String getAction() {
		return title;
	}

	@Override
	public byte getKind() {
		return kind;
	}

	@Override
	public String getHref() {
		return url;
	}

	@Override
	public boolean isActive() {
		return enabled;
	}

	@Override
	public String getTarget() {
		return target;
	}

}
