/*
 * Plays a GIF animation as a Task ticked by DrawableCache. load or loadFromPath decodes the stream
 * with GifDecoder, resets to frame 0, records the frame count and size, and registers this player.
 * Each excute call counts one tick and moves frameIndex forward when the current frame's delay has
 * elapsed. The draw methods render whatever frame is current. A load method must run first,
 * because every other method uses decoder. dispose unregisters the player and frees the last drawn
 * frame.
 */
package com.calvolia.widget;

import java.io.InputStream;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.listener.Disposable;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.Task;

public class GifPlayer implements Disposable, Task {

	private GifDecoder decoder;
	private int frameIndex;
	private int frameCount;
	private Object currentImage;
	/**
	 * Frame delays below 100 are raised to this floor in excute.
	 */
	private int delay = 100;
	public int width;
	public int height;
	int drawX = 0;
	int drawY = 0;

	public GifPlayer() {
		System.out.println("dev gif");

	}

	/**
	 * Unlike loadFromPath, this reads through readStreamNoHeader.
	 */
	public void load(InputStream is) {

		decoder = new GifDecoder(this);
		decoder.readStreamNoHeader(is);

		frameIndex = 0;
		frameCount = decoder.getFrameCount();
		width = decoder.width;
		height = decoder.height;

		DrawableCache.getInstance().addTask(this);
	}

	/**
	 * 停止渲染gif动画调用的渲染方法
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 * @param align
	 */
	public void drawFrame(Object canvas, int x, int y, int align) {
		// The drawn position is kept in drawX and drawY.
		currentImage = decoder.getFrame(frameIndex);
		drawX = x;
		drawY = y;
		GraphicsHelper.drawImage(canvas, currentImage, x, y, align);
	}

	int ticks = 0;

	/**
	 * 渲染gif动画调用的渲染方法
	 * 
	 */
	public void drawAlignedFrame(Object canvas, int srcX, int srcY,
			int srcWidth, int srcHeight, int rotations, int x, int y, int align) {

		// Draws the current frame; the timer in excute advances it.
		currentImage = decoder.getFrame(frameIndex);

		GraphicsHelper.drawRotatedImage(canvas, currentImage, srcX, srcY,
				srcWidth, srcHeight, rotations, x, y, align);
		int destWidth = GraphicsHelper.getDrawableWidth(currentImage);
		int destHeight = GraphicsHelper.getDrawableHeight(currentImage);

		if ((align & 3) == 3) {
			// 水平方向不做调整
		} else if ((align & 5) == 5) {
			x = x - destWidth;
		} else if ((align & 1) == 1) {
			x = x - (destWidth >> 1);
		}
		if ((align & 48) == 48) {
			y = y + 2;
		} else if ((align & 80) == 80) {
			y = y - destHeight;
		} else if ((align & 16) == 16) {
			y = y - (destHeight >> 1);
		}

		// Every call blocks the drawing thread for 100 ms before flushing pending events.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		LockEventManager.flushPending();

	}

	/**
	 * 从路径加载gif，并启动计时器
	 * 
	 * @param Path
	 */
	public void loadFromPath(String Path) {
		decoder = new GifDecoder(this);
		decoder.readStream(PlatformUtil.openAssetStream(Path));

		frameIndex = 0;
		frameCount = decoder.getFrameCount();
		width = decoder.width;
		height = decoder.height;

		DrawableCache.getInstance().addTask(this);// 添加计时器

	}

	@Override
	public void dispose() {

		DrawableCache.getInstance().removeTask(this);
		// Only the last frame fetched by a draw call is recycled here.
		GraphicsHelper.recycleBitmap(currentImage);
		currentImage = null;
		decoder = null;

	}

	@Override
	public void excute() {

		delay = decoder.getFrameDelay(frameIndex);// 如果gif数据有帧与帧之间的时间差则用这个
		ticks++;
		if (delay < 100)
			delay = 100;
		// The delay is converted into ticks by dividing by 100: a delay of 350 advances after 3
		// ticks, and 40 is raised to 100, giving 1 tick. After the last frame, playback wraps to
		// frame 0.
		if (ticks >= delay / 100) {
			if (frameIndex + 1 >= frameCount)
				frameIndex = 0;
			else
				frameIndex++;
			ticks = 0;
		}
	}
}
