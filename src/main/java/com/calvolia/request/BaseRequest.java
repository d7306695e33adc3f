package com.calvolia.request;

import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.Disposable;

/**
 * <p>
 * Description: 网络请求的基类
 * </p>
 */
public abstract class BaseRequest implements Disposable {
	/** 请求的名称 */
	protected String name = "";
	/** 任务是否被取消 */
	protected boolean cancelled;
	/** 请求的URL地址 */
	protected String url;
	/** target属性，默认为_self */
	private String target = "_self";
	/** 回调处理器 */
	protected BackProcessor listener;
	/**
	 * 设置Executor的监听器
	 */
	public void setListener(BackProcessor listener) {
		// Stored as given; subclasses read the protected field directly.
		this.listener = listener;
	}

	/**
	 * 释放资源
	 */
	@Override
	public void dispose() {
	}

	/**
	 * 取消任务
	 * @param cancelled
	 */
	public void setCancelled(boolean cancelled) {
		// This only records the flag; nothing in this class acts on it.
		this.cancelled = cancelled;
	}

	/**
	 * 设置请求的名称
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置目标
	 * @param target
	 */
	public void setTarget(String target) {
		// Replaces the "_self" default with the value as given, null included.
		this.target = target;
	}

	/**
	 * 任务是否被取消,默认为false
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * 返回URL
	 * @return
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 返回显示名称
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 返回目标
	 * @return
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * 返回监听器
	 * @return
	 */
	public BackProcessor getListener() {
		return listener;
	}
}
