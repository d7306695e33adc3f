/*
 * Callback contract extending CommandProcessor with a four-argument handle method returning an
 * Object.
 */
package com.calvolia.callback;

import com.calvolia.listener.CommandProcessor;

/**
 * 结果处理回调接口
 * 
 * 
 */
public interface ResultHandler extends CommandProcessor{
	
	public Object handle(int i, int j, Object obj, Object obj1);
	
}
