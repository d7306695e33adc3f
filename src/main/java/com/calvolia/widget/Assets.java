package com.calvolia.widget;

import android.graphics.drawable.BitmapDrawable;

import com.calvolia.display.ScreenConfig;

import java.util.Hashtable;

/**
 * Skin registry. Each skin image is an Assets (a RemoteImage) loaded once from the image
 * directory (ScreenConfig.imageDirectory + file name); frame sets are the image cut into left,
 * middle and right pieces. getInstance() is the shared loading-spinner image: a strip of square
 * frames, as high as one frame.
 */
public class Assets extends RemoteImage {

	private static final Hashtable images = new Hashtable();
	private static final Hashtable frameSets = new Hashtable();

	private static final int DENSITY = ScreenConfig.densityScale;
	public static final int BORDER = 1 * DENSITY;
	public static int buttonPadding = 4 * DENSITY;
	public static final int defaultPadding = 4 * DENSITY;
	public static final int firstPadding = 4 * DENSITY;
	public static final int editPaddingLong = 8 * DENSITY;
	public static final int editPaddingShort = 4 * DENSITY;
	public static final int frameInset = 4 * DENSITY;
	public static final int tertiaryInset = 4 * DENSITY;
	public static final int iconPadding = 2 * DENSITY;
	public static final int margin = 4 * DENSITY;
	public static final int padding = 4 * DENSITY;
	/** Renderer.drawImageFrames flag: 0 draws the whole frame set. */
	public static final int drawFlags = 0;
	/** Renderer.drawThreePatch style: 0 lays the pieces out horizontally. */
	public static final int seekBarStyle = 0;

	private Assets(String name) {
		setUrl(name == null ? null : ScreenConfig.imageDirectory + name);
	}

	/**
	 * The named skin image; loading is retried on each call while it has no image yet.
	 */
	static Assets skin(String name) {
		Assets image = (Assets) images.get(name);
		if (image == null) {
			image = new Assets(name);
			images.put(name, image);
		}
		if (image.getImage() == null) {
			image.reloadImage();
		}
		return image;
	}

	/**
	 * The named skin image cut into left, middle and right pieces, a third of its width each.
	 */
	static Object[] frames(String name) {
		Object[] set = (Object[]) frameSets.get(name);
		if (set == null) {
			set = Renderer.sliceThree(skin(name).getImage(), null);
			if (set != null) {
				frameSets.put(name, set);
			}
		}
		return set;
	}

	public static Assets getInstance() {
		return skin("loading.png");
	}

	public static Assets createEmptyBackground() {
		return new Assets(null);
	}

	// accessors of one skin image, under the names its callers use

	public String getPath() {
		return getUrl();
	}

	public Object getDrawable() {
		return getImage();
	}

	public Object getNativeImage() {
		return getImage();
	}

	public int getImageWidth() {
		return getWidth();
	}

	public int getImageHeight() {
		return getHeight();
	}

	/** Side of one square frame of a sprite strip: the image height. */
	public int getSize() {
		return getHeight();
	}

	public int getIconSize() {
		return getSize();
	}

	public int getAppVersion() {
		return getSize();
	}

	public Object getSprite() {
		return getImage();
	}

	public int getSpriteWidth() {
		return getWidth();
	}

	public boolean getStatus() {
		return getImage() != null;
	}

	public void playEffect(byte event) {
		dispatchEvent(event);
	}

	public String getFont() {
		return getUrl();
	}

	public Object getIcon() {
		return getImage();
	}

	public Object getUserName() {
		return getImage();
	}

	public String getValue() {
		return getUrl();
	}

	public Object getDefaultBitmap() {
		return getImage() instanceof BitmapDrawable ? ((BitmapDrawable) getImage()).getBitmap() : null;
	}

	public int getScreenWidth() {
		return ScreenConfig.screenWidth;
	}

	public Assets getMenuIcon() {
		return menuIcon();
	}

	public int getIndicatorWidth() {
		return getPageIndicatorOn().getWidth();
	}

	public int getIndicatorHeight() {
		return getPageIndicatorOn().getHeight();
	}

	public int getItemHeight() {
		return getItemSkin().getHeight();
	}

	// images

	public static Assets getDefault() { return getDefaultImage(); }
	public static Assets getDefaultImage() { return skin("icon.png"); }
	public static Assets getPrimaryIcon() { return skin("icon.png"); }
	public static Assets getSecondaryIcon() { return skin("icon.png"); }
	public static Assets titleIcon() { return skin("icon.png"); }
	public static Assets getTitleIcon() { return skin("icon.png"); }
	public static Assets itemIcon() { return skin("icon.png"); }
	public static Assets getStateIcon() { return skin("icon.png"); }
	public static Assets getLargeIcon() { return skin("icon.png"); }
	public static Assets getSmallIcon() { return skin("icon_small.png"); }
	public static Assets getCompactIcon() { return skin("icon_small.png"); }
	public static Assets getSkin() { return getInstance(); }
	public static Assets getMetrics() { return getInstance(); }
	public static Assets getIconSet() { return getInstance(); }
	public static Assets getProgressSet() { return getInstance(); }
	public static Assets getSpinnerSet() { return getInstance(); }
	public static Assets getIndicatorImage() { return getInstance(); }

	public static Assets arrowImage() { return skin("arrow.png"); }
	public static Assets collapsedArrow() { return skin("arrow.png"); }
	public static Assets getRightIcon() { return skin("arrow.png"); }
	public static Assets getLeftIcon() { return skin("arrow_left.png"); }
	public static Assets getTopIcon() { return skin("arrow_up.png"); }
	public static Assets defaultEndImage() { return skin("arrow_up.png"); }
	public static Assets arrowWhiteImage() { return skin("arrow_white.png"); }
	public static Assets collapsedArrowFocused() { return skin("arrow_white.png"); }
	public static Assets arrowIcon() { return skin("arrow_down.png"); }
	public static Assets getArrowIcon() { return skin("arrow_down.png"); }
	public static Assets getArrowImage() { return skin("arrow_down.png"); }
	public static Assets expandedArrow() { return skin("arrow_down.png"); }
	public static Assets getBottomIcon() { return skin("arrow_down.png"); }
	public static Assets defaultStartImage() { return skin("arrow_down.png"); }
	public static Assets expandedArrowFocused() { return skin("arrow_down_white.png"); }
	public static Assets getAltIcon() { return skin("arrow_down_white.png"); }
	public static Assets getFrozenArrowImage() { return skin("arrow_disabled.png"); }

	public static Assets checkBoxIcon() { return skin("check_off.png"); }
	public static Assets checkBoxIconAlt() { return skin("check_off.png"); }
	public static Assets getUncheckedIcon() { return skin("check_off.png"); }
	public static Assets getCheckedIcon() { return skin("check_on.png"); }
	public static Assets checkBox() { return skin("check_on.png"); }
	public static Assets largeCheckBox() { return skin("check_on.png"); }
	public static Assets checkImage() { return skin("check_on.png"); }
	public static Assets radioIcon() { return skin("radio_off.png"); }
	public static Assets radioIconAlt() { return skin("radio_off.png"); }
	static Assets radioCheckedIcon() { return skin("radio_on.png"); }

	public static Assets badgeIcon() { return skin("badge.png"); }
	public static Assets countBackground() { return skin("badge.png"); }
	public static Assets buttonHighlightImage() { return skin("highlight.png"); }
	public static Assets menuButtonHighlightImage() { return skin("highlight.png"); }
	public static Assets getHighlightIcon() { return skin("highlight.png"); }
	public static Assets closeIcon() { return skin("close.png"); }
	public static Assets getCloseIcon() { return skin("close.png"); }
	public static Assets menuIcon() { return skin("menu.png"); }
	public static Assets openNodeIcon() { return skin("node_open.png"); }
	public static Assets closedNodeIcon() { return skin("node_closed.png"); }
	public static Assets leafMark() { return skin("node_leaf.png"); }
	public static Assets deleteButtonImage() { return skin("delete.png"); }
	public static Assets editImage() { return skin("edit.png"); }
	public static Assets getEditIcon() { return skin("edit.png"); }
	public static Assets editStateImage() { return skin("edit.png"); }
	public static Assets dividerImage() { return skin("divider.png"); }
	public static Assets rowDivider() { return skin("divider.png"); }

	public static Assets getTopBar() { return skin("titlebar.png"); }
	public static Assets getTitleBar() { return skin("titlebar.png"); }
	public static Assets titleBarImage() { return skin("titlebar.png"); }
	public static Assets menuHeaderImage() { return skin("titlebar.png"); }
	public static Assets getSoftKeyBar() { return skin("softkey.png"); }
	public static Assets getSideBar() { return skin("bar_button.png"); }
	public static Assets getItemSkin() { return skin("item.png"); }
	public static Assets getItemMetrics() { return skin("item.png"); }
	public static Assets itemBackground() { return skin("item.png"); }
	public static Assets rowBackground() { return skin("item.png"); }
	public static Assets getItemImage() { return skin("item.png"); }
	public static Assets getItemPressedSkin() { return skin("item_pressed.png"); }
	public static Assets getItemSelectedSkin() { return skin("item_selected.png"); }
	public static Assets rowSelectedBackground() { return skin("item_selected.png"); }
	public static Assets getItemBackground() { return skin("dropbutton.png"); }
	public static Assets getButtonImage() { return skin("dropbutton.png"); }
	public static Assets getIconFrame() { return skin("button.png"); }
	public static Assets getIconSelectedFrame() { return skin("button_focus.png"); }
	public static Assets getIconFocusedFrame() { return skin("button_focus.png"); }
	public static Assets getLeftEdge() { return skin("button.png"); }
	public static Assets getTopEdge() { return skin("button.png"); }
	public static Assets getPageIndicatorOn() { return skin("indicator_on.png"); }
	public static Assets getPageIndicatorOff() { return skin("indicator_off.png"); }
	public static Assets getScrollbar() { return skin("scrollbar.png"); }
	public static Assets getPickerBackground() { return skin("picker.png"); }
	public static Assets getCursorImage() { return skin("cursor.png"); }
	public static Assets getSeekTrackImage() { return skin("seek_track.png"); }

	/** The raw slider drawable. */
	public static Object getHorizontalSlider() { return skin("slider.png").getImage(); }
	/** The raw drawable repeated along a progress bar. */
	public static Object getTileDrawable() { return skin("progress_tile.png").getImage(); }

	// frame sets

	public static Object[] getButtonImages() { return frames("button.png"); }
	public static Object[] getButtonFocusedImages() { return frames("button_focus.png"); }
	public static Object[] getButtonPressedImages() { return frames("button_pressed.png"); }
	public static Object[] getButtonDisabledImages() { return frames("button_disabled.png"); }
	public static Object[] getIconImages() { return frames("button.png"); }
	public static Object[] getIconFocusedImages() { return frames("button_focus.png"); }
	public static Object[] getIconSelectedImages() { return frames("button_pressed.png"); }
	public static Object[] getTopFrames() { return frames("bar_button.png"); }
	public static Object[] getBottomFrames() { return frames("bar_button.png"); }
	public static Object[] getLeftFrames() { return frames("bar_button_pressed.png"); }
	public static Object[] getRightFrames() { return frames("bar_button_pressed.png"); }

	public static Object[] getNormalImages() { return frames("field.png"); }
	public static Object[] getNormalImagesFirst() { return frames("field.png"); }
	public static Object[] getNormalImagesMiddle() { return frames("field.png"); }
	public static Object[] primaryFrame() { return frames("field.png"); }
	public static Object[] secondaryFrame() { return frames("field.png"); }
	public static Object[] tertiaryFrame() { return frames("field.png"); }
	public static Object[] getNormalFrames() { return frames("field.png"); }
	public static Object[] comboBackground() { return frames("field.png"); }
	public static Object[] getNormalBackground() { return frames("field.png"); }
	public static Object[] getSignBoxImages() { return frames("field.png"); }
	public static Object[] getDefaultSlices() { return frames("field.png"); }
	public static Object[] getFocusImages() { return frames("field_focus.png"); }
	public static Object[] getFocusImagesFirst() { return frames("field_focus.png"); }
	public static Object[] getFocusImagesMiddle() { return frames("field_focus.png"); }
	public static Object[] primaryFrameFocused() { return frames("field_focus.png"); }
	public static Object[] secondaryFrameFocused() { return frames("field_focus.png"); }
	public static Object[] tertiaryFrameFocused() { return frames("field_focus.png"); }
	public static Object[] getFocusedFrames() { return frames("field_focus.png"); }
	public static Object[] comboBackgroundFocused() { return frames("field_focus.png"); }
	public static Object[] getPressImages() { return frames("field_pressed.png"); }
	public static Object[] getPressImagesFirst() { return frames("field_pressed.png"); }
	public static Object[] getPressImagesMiddle() { return frames("field_pressed.png"); }
	public static Object[] getPressedFrames() { return frames("field_pressed.png"); }
	public static Object[] getPressedBackground() { return frames("field_pressed.png"); }
	public static Object[] getSelectImages() { return frames("field_select.png"); }
	public static Object[] getSelectImagesFirst() { return frames("field_select.png"); }
	public static Object[] getSelectImagesMiddle() { return frames("field_select.png"); }
	public static Object[] primaryFrameDisabled() { return frames("field_disabled.png"); }
	public static Object[] secondaryFrameDisabled() { return frames("field_disabled.png"); }
	public static Object[] tertiaryFrameDisabled() { return frames("field_disabled.png"); }
	public static Object[] getDisabledFrames() { return frames("field_disabled.png"); }
	public static Object[] comboBackgroundDisabled() { return frames("field_disabled.png"); }
	public static Object[] getGrayedBackground() { return frames("field_disabled.png"); }
	public static Object[] getFrozenBackground() { return frames("field_disabled.png"); }
	public static Object[] getSignBoxDisabledImages() { return frames("field_disabled.png"); }

	public static Object[] getDefaultFrames() { return frames("popup.png"); }
	public static Object[] getSelectedFrames() { return frames("item_selected.png"); }
	public static Object[] getFrames() { return frames("progress.png"); }
	public static Object[] deleteButtonFrames() { return frames("delete.png"); }
	public static Object[] getSeekTrackImages() { return frames("seek_track.png"); }
	public static Object[] getSeekProgressImages() { return frames("seek_progress.png"); }
}
