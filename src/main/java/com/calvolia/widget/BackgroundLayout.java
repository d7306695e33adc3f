/*
 * Holds the settings of a gradient background: a duration, start and end angles, an easing, an
 * alignment and a remote background image. Each setter checks its input and ignores values it
 * rejects, so the previous value stays. Percentage strings such as "40%" are kept both as text and
 * as an int, and getters read them back. A new image is passed on to the painter when the layout
 * source is a RotateImageLayout. applyLayout sizes the first child Paragraph as a percentage of
 * this layout's size.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.androidLayout.RotateImageLayout;
import com.calvolia.display.Strings;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;

/**
 * 渐变背景设置
 */
public class BackgroundLayout extends Paragraph implements Bindable {
	/*
	 * 默认持续时间
	 */
	public int duration = 3000;
	/*
	 * 起始角度,自定义角度
	 */
	public int startAngle = 0;
	/*
	 * 结束角度,自定义角度
	 */
	public int endAngle = 270;
	/*
	 * 渐变效果,自定义渐变效果,均匀渐变:uniform;加减速渐变:deceleration
	 */
	public String easing = "deceleration";
	/*
	 * 模式,自定义模式,底部:bottom;顶部:top
	 */
	public String alignment = "bottom";

	public void setDuration(int duration) {

		// Zero and negative durations are ignored, so the previous value stays (3000 by default).
		if (duration > 0) {
			this.duration = duration;
		}
	}

	/***
	 * 背景图片
	 */
	public RemoteImage backgroundImage;

	public BackgroundLayout() {
		super(0, 0);		
	}

	/**
	 * 按百分比重新计算第一个子层的尺寸
	 */
	@Override
	public void applyLayout(int flags) {
		super.applyLayout(flags);
		// Only the first entry is resized, and only when it is a Paragraph. An empty or null entry
		// list leaves layout to the superclass alone.
		if (entries != null && entries.size() > 0 && entries.get(0) instanceof Paragraph) {
			Paragraph layer = (Paragraph) entries.get(0);
			// The cast drops fractions. For example, widthPercent 50 on a width of 301 gives
			// 150.5, which becomes 150.
			layer.computedWidth = (int) (layer.widthPercent * getWidth() / 100.0F);
			layer.computedHeight = (int) (layer.heightPercent * getHeight() / 100.0F);
			// A nonzero fixedWidth is also applied through setWidth, after the percentage width
			// has been computed.
			if (layer.fixedWidth != 0) {
				layer.setWidth(layer.fixedWidth);
			}
			// The child lays itself out only after its new computed size is set, so its own layout
			// uses that size.
			layer.applyLayout(layer.getLayoutFlags());
			layer.setVisible(true);
		}
	}
	
	/*
	 * 开始角度,自定义角度
	 */
	public void setStartAngle(int startAngle) {
		// Values outside 0..360 are ignored, and both ends are accepted. The same check guards
		// setEndAngle.
		if (startAngle >= 0 && startAngle <= 360) {
			this.startAngle = startAngle;
		}
	}

	/*
	 * 结束角度,自定义角度
	 */
	public void setEndAngle(int endAngle) {
		if (endAngle >= 0 && endAngle <= 360) {
			this.endAngle = endAngle;
		}
	}

	/**
	 * 设置百分比值
	 */
	public void acceptValue(String mval) {
		// Only non-empty strings that end in "%" and pass isPercentage are stored. Unlike the
		// width and height setters, there is no 0..100 check here.
		if (!StringUtil.isEmpty(mval)) {
			if (StringUtil.endsWith(mval, "%")) {
				if (StringUtil.isPercentage(mval)) {
					insetText = mval;
					// The "%" is cut off before parsing: "25%" gives insetText "25%" and
					// insetPercent 25.
					insetPercent =StringUtil.parseInt(mval.substring( 0, mval.length() - 1),0);
				}
			}
		}
	}

	/**
	 * Returns 0 until acceptValue has stored a percentage.
	 */
	public int updateTailRange() {
		return insetPercent;
	}

	public String updateHeadRange() {
		return insetText;
	}

	@Override
	public int getLayoutType() {
		return 3;
	}

	@Override
	public String getDefaultAlign() {
		return Strings.DEFAULT_ALIGN;
	}

	/**
	 * Written together by acceptValue; the text keeps the caller's original string for reading
	 * back.
	 */
	public String insetText;
	public int insetPercent;
	/**
	 * 记录一个string值，用来get属性时直接返回
	 */	
	public String widthText;
	/**
	 * 自身position的上级百分比值，用来和父类做换算
	 */	
	public int widthPercent3;

	public int layoutPrimaryBar() {
		return widthPercent3;
	}

	public String layoutPages() {
		return widthText;
	}
	public String heightText;
	/**
	 * 自身position的上级百分比值，用来和父类做换算
	 */	
	public int heightPercent3;
	public int isHeadOverscroll() {
		return heightPercent3;
	}

	public String isTailOverscroll() {
		return heightText;
	}

	/**
	 * Sets the width percentage. The text is stored once the format is valid, even when the number
	 * is outside 0..100.
	 */
	public void fixHttpScheme(String mval) {		
		if (!StringUtil.isEmpty(mval)) {
			if (StringUtil.endsWith(mval, "%")) {
				if (StringUtil.isPercentage(mval)) {
					widthText = mval;
				  	int percentInside =StringUtil.parseInt(mval.substring( 0, mval.length() - 1),0);
				  	// For "150%", widthText becomes "150%" but widthPercent3 keeps its old value.
				  	if(percentInside>=0&&percentInside<=100){
				  		this.widthPercent3=percentInside;
				  	}
				}
			}
		}
	}

	
	

	/*
	 * 持续时间,自定义
	 */
	public int isAboveTop() {
		return duration;
	}

	/*
	 * 开始角度,自定义角度
	 */
	public int isBelowBottom() {
		return startAngle;
	}

	/*
	 * 结束角度,自定义角度
	 */
	public int syncPrimaryBar() {
		return endAngle;
	}

	public String getEasing() {
		return easing;
	}

	public String getAlignment() {
		return alignment;
	}

	public RemoteImage getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * Returns 0 when the image was replaced. Returns -1 when mval is empty or equals the current
	 * display URL.
	 */
	public byte setBackgroundImage(String mval) {
		boolean needRefresh = false;

		if (!StringUtil.isEmpty(mval)) {
			if (this.backgroundImage == null) {
				needRefresh = true;
			} else if (!this.backgroundImage.getDisplayUrl().equals(mval)) {
				needRefresh = true;
			}
		}
		if (needRefresh) {
			// The current image, which may be null, is handed to PageLoader.reuse together with
			// the new URL.
			this.backgroundImage = PageLoader.reuse(
					this.backgroundImage, mval);
			// The view is told of the new image only when the layout source is a RotateImageLayout.
			if (getLayoutSource() instanceof RotateImageLayout) {
				RotateImageLayout viewPainter = (RotateImageLayout) getLayoutSource();
				viewPainter.updateImage(backgroundImage);
			}
			return 0;
		}
		return -1;
	}

	/**
	 * Asks a RotateImageLayout source to refresh its state; with any other source it does nothing.
	 */
	public void waitForRelease() {
		if (getLayoutSource() instanceof RotateImageLayout) {
			RotateImageLayout viewPainter = (RotateImageLayout) getLayoutSource();
			viewPainter.refreshState();
		}
	}

	/**
	 * Makes the first child Paragraph shown again by clearing its hidden flag.
	 */
	public void notifyRelease() {
		
			if (entries != null && entries.size() > 0) {
				if (entries.get(0) instanceof Paragraph) {
					Paragraph layer = (Paragraph) entries.get(0);
					layer.hidden = false;
				}
			}
		
	}

	/**
	 * Returns null when there are no entries or the first entry is not a Paragraph.
	 */
	public Paragraph settlePrimaryBar() {
			if (entries != null && entries.size() > 0) {
				if (entries.get(0) instanceof Paragraph) {
					return (Paragraph) entries.get(0);
				}
			}		
		return null;
	}

	@Override
	public void dispose() {
		super.dispose();

		// Clearing the field after release stops a second dispose from releasing the same image
		// again.
		if (this.backgroundImage != null) {
			PageLoader.release(this.backgroundImage);
			this.backgroundImage = null;
		}

	}

	/**
	 * Returns 1 only when the value actually changes to "bottom" or "top", compared without regard
	 * to case. A repeat of the current value, or any other word, returns -1.
	 */
	public byte applyAlignment(String mval) {
		if (!StringUtil.isEmpty(mval)) {
			if (!mval.equalsIgnoreCase(alignment)) {
				if (mval.equalsIgnoreCase("bottom")
						|| mval.equalsIgnoreCase("top")) {
					// Stored with the caller's case, for example "TOP".
					alignment = mval;
					return 1;
				}
			}
		}

		return -1;
	}

	@Override
	public void setValue(Object c_value) {

	}

	/** The form name the dial submits under. */
	public String getDisplayText() {
		return getName();
	}

	@Override
	public String getDataType() {

		return null;
	}

	@Override
	public void refresh() {

	}

	public String isPastRightEdge() {

		// Returns an empty string, never null, when there is no image.
		return this.backgroundImage != null ? backgroundImage
				.getDisplayUrl() : "";
	}

	/**
	 * 实现Bindable接口，读取backgroundalign属性，没有时返回默认对齐方式
	 */
	@Override
	public String getBackgroundAlign(Object xmlNode) {
		// Reads the backgroundalign attribute, falling back to Strings.DEFAULT_ALIGN when it is
		// absent.
		return XmlUtil.getAttributeOrDefault(
				xmlNode, "backgroundalign", Strings.DEFAULT_ALIGN);
	}

	/**
	 * Follows the same rules as applyAlignment, accepting only "uniform" or "deceleration", but
	 * reports nothing.
	 */
	public void setEasing(String easing) {
		if (!StringUtil.isEmpty(easing)) {
			if (!easing.equalsIgnoreCase(this.easing)) {

				if (easing.equalsIgnoreCase("uniform")
						|| easing.equalsIgnoreCase("deceleration")) {
					this.easing = easing;
				}
			}
		}
	}

	public void setHeight(String mval) {
		if (!StringUtil.isEmpty(mval)) {
			if (StringUtil.endsWith(mval, "%")) {
				if (StringUtil.isPercentage(mval)) {

					heightText = mval;

				  	int percentInside =StringUtil.parseInt(mval.substring( 0, mval.length() - 1),0);
				  	// A height outside 0..100 keeps heightText updated but leaves heightPercent3
				  	// unchanged.
				  	if(percentInside>=0&&percentInside<=100){
				  		this.heightPercent3=percentInside;
				  	}
				}
			}
		}
	}

}
