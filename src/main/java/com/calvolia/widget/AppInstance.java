package com.calvolia.widget;

/**
 * Skin images of menus, popups, picker wheels and loading overlays, taken from the same skin
 * registry as Assets.
 */
public class AppInstance {

	/** Icon of the "more" menu command. */
	public static Assets current() { return Assets.menuIcon(); }

	public static Assets getItemBackground() { return Assets.skin("item.png"); }
	public static Assets getPressedBackground() { return Assets.skin("item_pressed.png"); }
	public static Assets getFocusedBackground() { return Assets.skin("item_selected.png"); }
	public static Assets getItemShadow() { return Assets.skin("divider.png"); }
	public static Assets getItemIcon() { return Assets.skin("icon_small.png"); }
	public static Assets getFocusedIcon() { return Assets.skin("icon_small.png"); }
	public static Assets getCheckMark() { return Assets.skin("check_on.png"); }
	public static Assets getFocusedCheckMark() { return Assets.skin("check_on.png"); }
	public static Assets getArrowImage() { return Assets.skin("arrow.png"); }
	public static Assets getHighlightImage() { return Assets.skin("highlight.png"); }
	public static Assets getWheelImage() { return Assets.skin("picker.png"); }
	public static Assets getWheelRowImage() { return Assets.skin("item_selected.png"); }
	public static Assets getImageOne() { return Assets.skin("loading.png"); }
	public static Assets getImageTwo() { return Assets.skin("loading.png"); }
	public static Assets getLoadingIcon() { return Assets.skin("loading.png"); }
	public static Assets getAlertImage() { return Assets.skin("alert.png"); }
	public static Assets getPopupArrow() { return Assets.skin("popup_arrow.png"); }
	public static Object[] getPopupFrameImages() { return Assets.frames("popup.png"); }

	/** The raw drawable laid over a view while it loads. */
	public static Object getLoadingBackground() { return Assets.skin("loading_bg.png").getImage(); }
}
