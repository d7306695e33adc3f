/*
 * A request carrying only a name and a URL; its dispose releases nothing.
 */
package com.calvolia.request;

/**
 * <p>
 * Description: 简单的请求对象，不带参数
 * </p>
 */
public class SimpleRequest extends BaseRequest {
	/**
	 * 轻量级初始化构造方法
	 */
	protected SimpleRequest(String name, String url) {
		this.name = name;
		this.url = url;
	}

	@Override
	public void dispose() {
	}
}
