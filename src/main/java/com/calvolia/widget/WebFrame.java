/*
 * Wraps a native web view, taken from getLayoutSource when it is a NativeWebView, inside a
 * Paragraph. setAttribute handles the "url" and "loadingbgcolor" keys: it stores each value and
 * pushes it to the native view when one exists. resolveStyle reads the same two values back.
 * isHeadOverscroll normalizes the stored color. applyTitle and isBelowBottom forward a script or a
 * reload to the native view. The boolean flags are plain storage with paired setters and getters.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.androidLayout.NativeWebView;
import com.calvolia.runtime.StringUtil;

/**
 * 对webview 的包装
 */
public class WebFrame extends Paragraph {
	private boolean settleFlag = true;

	private boolean tailRangeFlag = true;

	private boolean headRangeFlag = true;

	private boolean primaryBarFlag = false;

	private boolean tailOverscrollFlag = false;
	
	/**
	 * 请求加载的url
	 */
	private String url;


	/**  加载完成前画布背景色  */
	private String loadingBgColor;
	/** * 背景图片的url */
	private String backgroundImage = null;

	public WebFrame() {
		super(0,0);
	}

	/**
	 * 设置url
	 * @param str
	 */
	public void acceptValue(String str) {
		// This only stores the url; setAttribute is the path that also updates the native view.
		this.url = str;
	}

	@Override
	public void setAttribute(String key, String value) {
		// The superclass sees the key before it is lowercased, and this class matches keys
		// case-insensitively afterwards; the value is passed on unchanged.
		super.setAttribute(key, value);
		if(!StringUtil.isEmpty(key)) {
			key = key.toLowerCase();
			
			if(StringUtil.equalsText(key, "url")){
				
				acceptValue(value);
				if(getLayoutSource() != null && getLayoutSource() instanceof NativeWebView){
					((NativeWebView) getLayoutSource()).setUrl(value);
				}
			}
			if(StringUtil.equalsText(key, "loadingbgcolor")) {
				// The WebFrame overload of fixHttpScheme stores the loading background color.
				fixHttpScheme(value);
				if(getLayoutSource() !=null && getLayoutSource() instanceof NativeWebView){
					((NativeWebView) getLayoutSource()).setBgColor(value);
				}
			}
			
		}
	}
	
	public boolean updateTailRange() {
		return tailRangeFlag;
	}

	public boolean updateHeadRange() {
		return headRangeFlag;
	}

	public boolean layoutPrimaryBar(){
		return primaryBarFlag;
	}

	/**
	 * 获取当前网页的地址
	 * @return
	 */
	public String layoutPages() {
		return url;
	}

	/** * 获取加载完成前的背景色，必要时补齐为以#开头的六位颜色值 */
	public String isHeadOverscroll(){
		// An 8-character value loses its first two characters, so "FF112233" or "0x112233" becomes
		// "112233".
		if(loadingBgColor!=null&&loadingBgColor.length()==8){
			loadingBgColor = loadingBgColor.substring(2);
		}

		// Values without a prefix are padded to six digits after "#", so "abc" becomes "#000abc".
		// A value longer than six characters gets only "#". Other values starting with "0x" are
		// left as they are.
		if(loadingBgColor!=null&&!"".equals(loadingBgColor)&&!loadingBgColor.startsWith("0x")&&!loadingBgColor.startsWith("0X")&&!loadingBgColor.startsWith("#")){
			int len = loadingBgColor.length();
			String prefix = "#";
			prefix += (len==1?"00000":len==2?"0000":len==3?"000":len==4?"00":len==5?"0":len==6?"":"");
			// The stored field itself is overwritten, so later calls and resolveStyle return the
			// normalized form.
			loadingBgColor = prefix+loadingBgColor;
		}

		return loadingBgColor;
	}

	public boolean isTailOverscroll() {
		return tailOverscrollFlag;
	}
	
	/** * 获取页面背景图片的URL */
	public String isAboveTop(){
		return backgroundImage;
	}

	/**
	 * 实现对特定视图类型的刷新
	 */
	public void isBelowBottom(){
		if(getLayoutSource() !=null && getLayoutSource() instanceof NativeWebView){
			((NativeWebView) getLayoutSource()).reload();
		}
	}


	/**  设置加载完成前的背景色 loadingBgColor */
	public void fixHttpScheme(String	loadingBgColor) {
		this.loadingBgColor = loadingBgColor;
	}

	public boolean describe() {
		return settleFlag;
	}

	/**
	 *  获取属性值
	 * @param	k 	属性key，取值为 "url" 或 "loadingbgcolor"
	 * @return	v 	对应的属性值
	 */
	@Override
	public String resolveStyle(String k) {
		super.getChildren();
		// k must not be null; keys other than the two handled ones return null.
		k = k.toLowerCase();
		if(StringUtil.equalsText(k, "url")){
			return url;
		}else if(StringUtil.equalsText(k, "loadingbgcolor")) {
			return loadingBgColor;
		}
		return null;
	}

	/** Radio group of the frame; HighlightContainer shows the checked frame of its group. */
	private String group;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**  * 设置背景图片URL */
	public void setBackgroundImage(String s){
		backgroundImage = s;
	}

	/**
	 * @param title
	 */
	public void applyTitle(String title) {
		// The string is run as JavaScript in the native view; nothing happens when no
		// NativeWebView is attached.
		if(getLayoutSource() !=null && getLayoutSource() instanceof NativeWebView){
			((NativeWebView) getLayoutSource()).executeJs(title);
		}
	}

	/**
	 * @param settleFlag
	 */
	public void settleIfNeeded(boolean settleFlag) {
		this.settleFlag = settleFlag;
	}

	/**
	 * @param tailRangeFlag
	 */
	public void setTailRangeFlag(boolean tailRangeFlag) {
		this.tailRangeFlag = tailRangeFlag;
	}

	/**
	 * @param headRangeFlag
	 */
	public void setHeadRangeFlag(boolean headRangeFlag) {
		this.headRangeFlag = headRangeFlag;
	}

	/**
	 * @param primaryBarFlag
	 */
	public void setPrimaryBarFlag(boolean primaryBarFlag){
		this.primaryBarFlag = primaryBarFlag;
	}
	
	/**
	 * @param tailOverscrollFlag
	 */
	public void setTailOverscrollFlag(boolean tailOverscrollFlag) {
		this.tailOverscrollFlag = tailOverscrollFlag;
	}

}
