package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

/**
 * 自定义点击事件回调，用于处理确定按钮对应的点击响应事件
 *
 */
class OkClickCallback implements BackProcessor {
	final MapStatusSink frame;
	final ComponentClickListener listener;
	/**
	 * @param mapSearchView 含确定按钮的窗口对象
	 * @param componentClickListener 组件点击监听对象
	 */
	OkClickCallback(MapStatusSink mapSearchView, ComponentClickListener componentClickListener) {
		frame = mapSearchView;
		listener = componentClickListener;
	}

	/** 自定义回调事件处理
	 * 参数  @param  componentClickListener 未使用
	 * 返回  @return null
	 */
	public Object processBack(Object componentClickListener) {
		// Ignores its argument and reports an OK-button click with zero coordinates to the stored
		// listener.
		listener.componentClick(frame.okButton, 0, 0, 0);
		return null;
	}
}
