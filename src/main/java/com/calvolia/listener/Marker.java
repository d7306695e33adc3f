package com.calvolia.listener;

/**
 * 标记接口
 */
public interface Marker{
}
