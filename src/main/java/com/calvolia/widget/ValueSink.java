package com.calvolia.widget;

/**
 * 表单值存入接口
 * 
 */
public interface ValueSink {

	/** 获取节点的索引
	 * 返回  @return 节点的索引
	 */
	public int getIndex();
	
	/** 为节点赋值
	 * 参数  @param value 具体的值
	 */
	public void acceptValue(String value);
}
