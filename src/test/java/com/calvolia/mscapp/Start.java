package com.calvolia.mscapp;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.FrameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README "Start"): the launcher under Robolectric, with the app id and start url
 * of -Dmsc.appid / -Dmsc.url and the storage root of -Dmsc.root (the device's external storage when
 * not given); prints the loading page and the first screen, then ends.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Host.prepareStorage();
		String root = empty(System.getProperty("msc.root"));
		if (root != null) {
			PlatformInfo.rootDisk = root.endsWith("/") ? root : root + "/";
		}
		String appId = empty(System.getProperty("msc.appid"));
		if (appId != null) {
			Host.recordInstalled(appId);
		}
		ActivityController<AndroidAccess> host = Host.launch(appId, empty(System.getProperty("msc.url")));
		System.out.println(Host.describe(FrameManager.getCurrentFrame()));
		BasePage first = Host.awaitFirstScreen();
		System.out.println(Host.describe(first));
		Host.stop(host);
	}

	private static String empty(String value) {
		return value == null || value.length() == 0 ? null : value;
	}
}
