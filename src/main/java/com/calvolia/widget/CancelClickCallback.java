package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

/**
 * 自定义点击事件回调，用于处理取消按钮对应的点击响应事件
 *
 */
class CancelClickCallback implements BackProcessor {
	final MapStatusSink frame;
	final ComponentClickListener listener;

	/**
	 * @param mapSearchView 含取消按钮的窗口对象
	 * @param componentClickListener 组件点击监听对象
	 */
	CancelClickCallback(MapStatusSink mapSearchView, ComponentClickListener componentClickListener) {
		this.frame = mapSearchView;
		this.listener = componentClickListener;
	}

	/** 自定义回调事件处理
	 * 参数  @param  componentClickListener 未使用
	 * 返回  @return null
	 */
	public Object processBack(Object componentClickListener) {
		// Ignores its argument and reports a Cancel-button click with zero coordinates to the
		// stored listener.
		listener.componentClick(frame.cancelButton, 0, 0, 0);
		return null;
	}
}
