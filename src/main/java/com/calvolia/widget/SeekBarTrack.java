/*
 * Horizontal track holding one button whose x is position; paintOverlay draws the track and a
 * progress bar of that width, then the children. Dragging while the button reports isDecorated
 * maps x to a percent of the track length (width minus button width) and hands it to the parent
 * SeekBar.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.display.ScreenConfig;

public class SeekBarTrack extends WidgetContainer {
	/**
	 * Both images are loaded when the class initialises, using ScreenConfig.imageDirectory as it
	 * is at that moment.
	 */
	public static final RemoteImage buttonImage = PageLoader.loadImage(
			ScreenConfig.imageDirectory + "seekbar_button.png");
	public static final RemoteImage buttonImageDown = PageLoader
	.loadImage(ScreenConfig.imageDirectory + "seekbar_button2.png");
	public InputElement button = null;
	public int position =0;
	public SeekBarTrack(int widthSpec, int heightSpec) {
		super(widthSpec, heightSpec);
		setHeight(buttonImage.getHeight());
		createButton();
		initSizes();
	}
	private void initSizes() {
		marginTop = 5;
		marginBottom = 5;
	}
 	private void createButton() {
 		if(button==null) {
 			button = new InputElement(buttonImage, "", 100, 100, 14, 0);
			button.normalImage = buttonImage;
			button.activeImage = buttonImageDown;
			button.setHeight(getHeight());
			button.setWidth(buttonImage.getWidth());
			appendChild(button);
 		}
	}
 	private int getScrollOffset() {
 		// Wrapped containers contribute their layout Y scroll, others their horizontal scroll;
 		// beginTouch adds it to x.
 		return enclosingContainer.isWrapped()?enclosingContainer.getLayoutScrollY():enclosingContainer.getScrollOffsetX();
 	}
 	public void updateValue(int x,SeekBar seekBar) {
 		// Fires the change event only when x is more than 1% of the track length from position; a
 		// 200 px track needs a move over 2 px.
 		if(Math.abs(position - x)> getTrackLength() * 1 /100) {
 			if(seekBar.changeScript != null || seekBar.payload != null ) {
 				fireEvent(seekBar.changeScript, seekBar.payload, true);
 			}
 		}
 		MscLogger.log("seekBar","controlLocation"+(position-x));
			int p = 0;
			// Clamps to the SeekBar range: with track 200, min 10 and max 90, x 100 gives 100 *
			// 100 / 200 = 50, x 15 gives 10 and x 190 gives 90.
			if(x < seekBar.maxValue * getTrackLength() / 100 && x < getTrackLength() ) {
				if(x <= seekBar.minValue * getTrackLength() / 100) {
					p = seekBar.minValue;
				}else {
					p = x * 100 / getTrackLength();
				}
			}else {
				p = seekBar.maxValue;
			}
			seekBar.acceptValue(Integer.toString(p)+"%");
			seekBar.updateThumb(p);
			seekBar.setTag(Integer.toString(p)+"%");
			MscLogger.log("seekBar","controlLocation"+x+"and"+p);
	}
	@Override
	public boolean[] checkTouchMove(int x, int y) {
		SeekBar seekBar = (SeekBar) getParent();
		// Only while button.isDecorated() holds does a move register the SeekBar with the active
		// canvas and update its value.
		if(button.isDecorated()) {
			UiManager.getActiveCanvas().setSeekBar(seekBar);
			updateValue(x,seekBar);
			MscLogger.log("seekBar","imageButtonSeekPressed是设定current"+seekBar);
		}
		MscLogger.log("seekBar","pointerDragged"+x+"and"+y);
		return super.checkTouchMove(x, y);
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	@Override
	public void beginTouch(int x, int y) {
		super.beginTouch(getScrollOffset()+ x,y);
		MscLogger.log("seekBar","执行pressed"+button.isDecorated()+x+"and"+y);
		if(button.isDecorated()) {
			UiManager.getActiveCanvas().setSeekBar((SeekBar) getParent());
		}
	}
	@Override
	public void paintOverlay(Object g) {
		int screenX = getScreenX();
		int screenY = getScreenY();
		int sw = getWidth();
		RemoteImage image = Assets.getSeekTrackImage();
		// Centres the track image vertically and starts both bars half a button in, so the track
		// spans the button's travel.
		int top = (getHeight() - image.getHeight())/2;
		// Button x is refreshed from position on every paint, before super paints the children.
		button.setX(position);
		int buttonWidth = button.getWidth();
		Object[] trackImages = Assets.getSeekTrackImages();
		Object[] progressImages = Assets.getSeekProgressImages();
		if ((trackImages != null) && (trackImages.length != 0))
			Renderer.drawThreePatch(g, trackImages, buttonWidth/2 + screenX, screenY + top, sw - buttonWidth,image.getHeight(),Assets.seekBarStyle);
		if ((progressImages != null) && (progressImages.length != 0))
			Renderer.drawThreePatch(g, progressImages, screenX + buttonWidth/2, screenY + top, position, image.getHeight(), Assets.seekBarStyle);
		MscLogger.log("seekBar","paint"+position);
		super.paintOverlay(g);
	}

	public int getTrackLength(){
		return getWidth()-button.getWidth();
	}

	@Override
	public void onTouchEnd(int x, int y) {
		super.onTouchEnd(x, y);
		MscLogger.log("seekBar","非空执行Released"+button.isDecorated()+x+"and"+y);
	}
	@Override
	public void dispose() {
		super.dispose();
		button = null;
	}
	@Override
	public void setWidthValue(int width) {
		super.setWidthValue(width);
		setInnerWidth(width);
	}
}
