/*
 * Hidden form input whose setValue and refresh do nothing. It reports data type "txt" and shows
 * the string form of whatever getValue returns.
 */
package com.calvolia.widget;

/**
 * html标签&lt;input type="hidden"&gt;的实现类
 */
public class HiddenInput extends StyledView implements Bindable {

	/**
	 * 创建一个hidden类型的input输入框
	 */
	public HiddenInput() {
		this.dataSource = "input";
		inputType = "hidden";
	}

	/**
	 * 没有value值，设置无效
	 */
	@Override
	public void setValue(Object v) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public String getDataType() {
		return "txt";
	}


	/** The input's type; always "hidden". */
	String inputType = null;

	public String getDisplayText() {
		Object value = getValue();
		// A null value stays null instead of becoming the text "null".
		return value == null ? null : value.toString();
	}
}
