/*
 * Owner context that a feature handler calls into, giving an invoke channel plus the Android
 * context.
 */
package io.dcloud.core;

import android.content.Context;

public interface FeatureContext {

	//type代表了调用的方向；
	//what代表消息的类型；
	//message代表了消息的内容；
	Object invoke(final ManagerType type, final int what, final Object message);  //使用者必要时自行约定message参数和返回值的含义

	Context getContext();
}
