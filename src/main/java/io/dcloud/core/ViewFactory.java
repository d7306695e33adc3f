/*
 * Builds the splash screen from a context, a dispatcher and an app config.
 */
package io.dcloud.core;

import android.content.Context;

// 新建一个SplashScreen，这个接口可以用于轻微定制
public interface ViewFactory {


	SplashScreen createView(Context context, ActionDispatcher dispatcher, AppConfig config);
}
