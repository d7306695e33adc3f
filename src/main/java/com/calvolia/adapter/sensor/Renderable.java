package com.calvolia.adapter.sensor;

/**
 * Something a page holds while it is shown (the accelerometer watch); the page releases it when
 * it is suspended.
 */
public interface Renderable {
	void release();
}
