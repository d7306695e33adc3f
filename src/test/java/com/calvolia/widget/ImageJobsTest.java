package com.calvolia.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.Host;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Image holders of img tags: a GIF plays its frames. */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {

	/** A 4x4 GIF89a of two frames, 100 ms each: red, then blue. */
	static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhBAAEAPEAAP8AAAAA/wD/AP///yH/C05FVFNDQVBFMi4wAwEAAAAh+QQACgAAACwAAAAABAAEAAACBISPCQUAIfkEAAoAAAAsAAAAAAQABAAAAgSMjxkFADs=");

	private ActivityController<AndroidAccess> host;

	@Before
	public void storage() {
		Host.prepareStorage();
	}

	@After
	public void close() {
		Host.stop(host);
	}

	private BasePage launch(String body, String global) throws Exception {
		Host.installApp("demo", "global.xml", global, "home.xml", PageJobsTest.page("", "<title>Home</title>", body));
		Files.write(Paths.get(PlatformInfo.rootDisk + "MSC3/apps/demo/anim.gif"), GIF);
		host = Host.launch("demo", null);
		return Host.awaitFirstScreen();
	}

	/** The colour of the holder's picture as it is drawn now. */
	private static int drawn(Object image) {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		GraphicsHelper.drawImage(new Canvas(bitmap), image, 0, 0, 51);
		return bitmap.getPixel(1, 1);
	}

	@Test
	public void gifPicturePlaysItsFrames() throws Exception {
		BasePage home = launch("<img id=\"pic\" src=\"anim.gif\"/>", PageJobsTest.GLOBAL);
		ActionItem pic = (ActionItem) PageJobsTest.control(home, "pic");
		Host.waitUntil(() -> pic.content != null && pic.content.getImage() instanceof GifPlayer, "the decoded GIF");
		GifPlayer player = (GifPlayer) pic.content.getImage();
		assertEquals(4, player.width);
		assertEquals(4, player.height);

		// the timer moves it from frame to frame
		Set<Integer> colours = new HashSet<Integer>();
		long end = System.currentTimeMillis() + 3000;
		while (colours.size() < 2 && System.currentTimeMillis() < end) {
			colours.add(drawn(player));
			Thread.sleep(30);
		}
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(Color.RED, Color.BLUE)), colours);
	}
}
