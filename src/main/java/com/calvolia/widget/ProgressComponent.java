/*
 * Draws a loading overlay whose look is chosen by its type and whose percentage advances along a
 * timed curve. Enabling it, directly or through setShown, starts the motion and registers it with
 * DrawableCache as an animation. Each excute call advances the sprite frame and, for types other
 * than 6, 7 and 8, the percentage, while paintOverlay draws them. Touches on the centered icon, or
 * on the child panel for type 8, end by refreshing the main queue and sending command 4.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.net.NetWork;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;

public class ProgressComponent extends LoadingSpinner {
	LabeledPanel child = null;
	private int progress = 0;
	private String state = Strings.DEFAULT_STATE;
	private int frame;
	private int type = 2;
	public static boolean sslMode = false;
	public boolean overlayVisible = false;
	/**
	 * Top-left of the last icon or spinner drawn by paintOverlay; touch hit tests use this point
	 * with the icon set's size, and it is 0,0 until the first such paint.
	 */
	private int iconX = 0, iconY = 0;

	public ProgressComponent(boolean ssl) {
		setValue(0);
	}

	// Draws the percentage text centered inside the component.
	private void drawText(Object g, int x, int y) {
		// Sets the canvas font size to 4 before measuring, so the measured width matches the drawn
		// text; nothing is drawn while the component is disabled.
		GraphicsHelper.setFontSize(canvas, 4);
		int textWidth = GraphicsHelper.getTextWidth(canvas, text, paint);
		int textHeight = GraphicsHelper.getFontSize(canvas);
		GraphicsHelper.applyTextPaint(g, canvas, paint);
		if (getEnabled()) {
			GraphicsHelper.drawAlignedText(g, text, x + (getWidth() - textWidth) / 2,
					y + (getHeight() - textHeight) / 2, 0, paint);
		}
	}

	public void paintRepeated(Object g, int x, int y, int w, int h) {
		// Clips to the whole area first, so tiles in the last row and column are cut at its edge;
		// each tile is drawn under its own save, and tiles outside the current clip are skipped.
		GraphicsHelper.saveAndClip(g, x, y, w, h);
		if (Assets.getTileDrawable() != null) {
			int tileH , tileW;
			tileH =GraphicsHelper.getDrawableHeight(Assets.getTileDrawable());
			tileW = GraphicsHelper.getDrawableWidth(Assets.getTileDrawable());
			for (int i = 0; i < h; i += tileH) {
				if (!GraphicsHelper.clipIntersects(g, x,y + i, w, tileH))
					continue;
				for (int j = 0; j < w; j += tileW) {
					if (!GraphicsHelper.clipIntersects(g, x + j, y + i,
							tileW, tileH))
						continue;
					GraphicsHelper.saveAndClip(g, x + j, y + i, tileW, tileH);
					GraphicsHelper.drawImage(g, Assets.getTileDrawable(), x
							+ j, y + i, 0);
					GraphicsHelper.restoreCanvas(g);
				}

			}

		}
		
		GraphicsHelper.restoreCanvas(g);
	}

	public void acceptValue(String state) {
		if (state != null) {
			// Only an exact complete state jumps the value to 90; the state is stored either way,
			// and updateProgress tests it with endsWith.
			if (state.equals(Strings.COMPLETE_STATE)) {
				setValue(90);
			}
			this.state = state;
		}
	}

	@Override
	public void beginTouch(int x, int y) {

		if (getType() == 8) {
			if (child != null && child.labelComponent != null) {
				child.beginTouch(x, y);
				MscLogger.logAtLevel("kpw",
						" Prograss Pressed自定义样式:x" + x + "y:" + y,
						"E");
			}
		} else {
			if (StringUtil.isInside(x, y, iconX, iconY, Assets.getIconSet()
					.getSize(), Assets.getIconSet().getSize())) {
				setDecorated(true);
			}

		}

	}

	@Override
	public void paintOverlay(Object g) {

		if (getEnabled()) {

			int x, y, w, h;
			x = getScreenX();
			y = getScreenY();
			w = getWidth();
			h = getHeight();

			if (getType()== 5
					|| getType()== 6) {

				image = Assets.getProgressSet().getImage();
				frameSize = Assets.getProgressSet().getSize();

				GraphicsHelper.drawRotatedImage(g, image, frame
						* frameSize,
						0, 
						frameSize, 
						frameSize, 0, x , y, 51);

				
			}else if(getType()== 7){
				 
				 image = Assets.getIconSet().getImage();
					frameSize = Assets.getIconSet().getSize();
					iconX = ( w- frameSize) / 2+x;
					iconY = ( h- frameSize) / 2+y;
					GraphicsHelper.drawRotatedImage(g, image, frame
							* frameSize,
							0,
							frameSize, 
							frameSize, 0, iconX, iconY, 51);
					
			}
			
			else if(getType()== 8){

				// On a page with id blockID, the tile pattern first fills the whole screen behind
				// the child panel.
				if ("blockID".equals(UiManager.getCurrentFrame().getPageId())) {
					paintRepeated(g, 0, 0, ScreenConfig.screenWidth,
							ScreenConfig.screenHeight);
				}
				child.paintContent(g);

			} else {

				if (getType() == 2 

						|| getType() == 0) {


					Object[] f = Assets.getFrames();

					if (f != null) {
						Renderer.render(g, f, x, y, w, h);

					}


				} else

				{
					if (overlayVisible) {

						paintRepeated(g, x, y, w, h);


					}

				}


				image = Assets.getSpinnerSet().getImage();
				frameSize = Assets.getSpinnerSet().getSize();

				iconX = ( w- frameSize) / 2+x;
				iconY = ( h- frameSize) / 2+y;
				GraphicsHelper.drawRotatedImage(g, image, frame
						* frameSize,
						0,
						frameSize, 
						frameSize, 0, iconX, iconY, 51);

				if (sslMode
						&& AppManager.currentApp!=null 
						&& AppManager.currentApp.isShowSslProgress()
						) {
					text = "SSL";
					GraphicsHelper.setPaintColor(g, 

							Constants.defaultDecoratedColor, paint);

					drawText(g, x, y);
				} else if(getType() == 3 || getType() == 2){
					GraphicsHelper.setPaintColor(g, 
							Constants.defaultDecoratedColor, paint);

					drawText(g, x, y);

				}
			}

			LockEventManager.markRepaint();

			if(LockEventManager.forceFlag){
				DrawableCache.getInstance().unregisterAnimation(this);
				MscLogger.logDebug("thread error!!");
			}
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setWidthValue(int Width) {
	}

	private int barWidth = 0;
	String text = "";

	@Override
	public void excute() {
		
		// The sprite frame wraps at frameCount, so with 8 frames it runs from 0 to 7.
		if (System.currentTimeMillis()%1 == 0) {
			frame++;
			frame = frame % frameCount;
		}
		if(getType()!= 8 && getType()!= 6&&getType()!= 7){
			updateProgress();
		}
		LockEventManager.flushPending();
	}

	private void updateBar(int value) {
		
		
		// Bar width is the percentage of the component width, so 50 on a 200 pixel component gives
		// 100.
		barWidth = progress * getWidth() / 100;
		setText(value);
	}

	public void setText(int percent) {
		if (percent == 100)
			percent = 99;
		this.text = String.valueOf(percent);
	}

	public void layoutCentered() {

		if (getType() == 1
				|| getType() == 3
				|| getType() == 8) {
			setInnerWidth(ScreenConfig.screenWidth);

			setInnerHeight(ScreenConfig.screenHeight);
		}
		// The progress is read before moving and written back afterwards, which also recomputes
		// the bar width for the new size.
		int progress = getValue6();
		setX((ScreenConfig.screenWidth - getWidth()) / 2);
		setY((ScreenConfig.screenHeight - getHeight()) / 2);
		setValue(progress);

		if (child != null) {
			child.setX((ScreenConfig.screenWidth - child.getWidth()) / 2);
			child.setY((ScreenConfig.screenHeight - child.getHeight()) / 2);
		}

		if (getEnabled() || (child != null && child.getEnabled())) {
			DialogManager.unregisterWindow(this);
		}
	}

	public void setValue(int progress) {
		this.progress = progress;

		updateBar(this.progress);

	}

	private void updateProgress() {

		if (state.endsWith(Strings.COMPLETE_STATE)) {
			setValue(99);
		} else {
			stepMotion();
		}
	}

	float speed = 0;
	float initialSpeed = 0;
	float acceleration = 0;
	float duration = 5 * 10;
	float totalDistance = 89 * 100;
	float elapsed = 0;
	float offset = 0;

	/**
	 * Plans a uniform slowdown to speed 0 over secondsLeft times 10 ticks covering targetRemaining
	 * percent: the initial speed is twice the distance over the ticks, and the acceleration brings
	 * it to 0 at the end.
	 */
	private void initMotion(int secondsLeft, int targetRemaining) {
		duration = (secondsLeft) * 10;
		totalDistance = targetRemaining;

		speed = 0;
		initialSpeed = 2 * totalDistance / duration - speed;
		acceleration = (speed - initialSpeed) / (duration);
	}

	/**
	 * Restarts from 20 percent with 60 more to cover in 30 ticks, giving an initial speed of 4 and
	 * an acceleration of about -0.133 per tick.
	 */
	private void startMotion() {
		elapsed = 0;
		progress = 20;
		initMotion(3, 60);
		if (child != null)
			child.labelComponent.refreshLayout();

		DrawableCache.getInstance().registerAnimation(this);

	}

	private void stepMotion() {
		elapsed += 1;
		offset = (int) (initialSpeed * elapsed + acceleration
				* (elapsed * elapsed) / 2);
		// At tick 15 the offset is 4*15 - 0.133*225/2 = 45, giving 65. Tick 30 plans the last 20
		// percent over the read timeout in seconds minus 3, times 10 ticks, with elapsed not
		// reset. Later ticks add the new offset to 80 up to that tick count, and ticks past it
		// give 99.
		if (elapsed < 30) {
			setValue(((int) (offset)) + 20);
			return;
		} else if (elapsed == 30) {
			initMotion(NetWork.timeout_read / 1000 - 3, 20);
			setValue(80);
		} else if (elapsed > 30 && elapsed < (NetWork.timeout_read / 1000 - 3)* 10) {
			setValue(((int) (offset)) + 80);
		} else if (elapsed > (NetWork.timeout_read / 1000 - 3)* 10)

			setValue(99);
				}

		public LabeledPanel getChild() {
			return child;
		}

	@Override
	public void setEnabled(boolean enabled) {
		// Acts only when the enabled state changes, so repeated calls do not restart the motion.
		if (super.getEnabled() != enabled) {
			super.setEnabled(enabled);
			if (getChild() != null) {
				getChild().setEnabled(enabled);
			}
			if (enabled) {
				startMotion();
			} else {

				setValue(1);
				stopAnimation();

			}
		}
	}

	public void stopAnimation() {
		DrawableCache.getInstance().unregisterAnimation(this);

		if (child != null) {
			// The child's labelComponent receives event 0.
			child.labelComponent.dispatchEvent((byte) 0);
		}

	}

	public void setOverlayVisible(boolean b) {
		this.overlayVisible = b;
	}

	@Override
	public void dispose() {
		image = null;
		DrawableCache.getInstance().unregisterAnimation(this);

	}

	public int getValue6() {
		return progress;
	}

	@Override
	public void onTouchEnd(int x, int y) {
		setDecorated(false);
		if (getType() == 8) {
			// For type 8 the command is sent only if the child's label is still marked decorated,
			// and that mark is cleared first; other types need the release point inside the icon
			// box at iconX, iconY.
			if (child != null && child.labelComponent != null
					&& child.labelComponent.isDecorated()) {
				child.labelComponent.setDecorated(false);
				UiManager.getInstance().mainQueue.refresh();
				UiManager.getInstance().commandProcessor.processCmd(
						null, (byte) 4,
						null);

			}
		} else {
			if (StringUtil.isInside(x, y, iconX, iconY, Assets.getIconSet()
					.getSize(), Assets.getIconSet().getSize())) {
				UiManager.getInstance().mainQueue.refresh();
				UiManager.getInstance().commandProcessor.processCmd(
						null, (byte) 4,
						null);
			}
		}
	}


	/** Showing the panel also runs its animation; hiding stops it. */
	@Override
	public void setShown(boolean shown) {
		super.setShown(shown);
		setEnabled(shown);
	}
}
