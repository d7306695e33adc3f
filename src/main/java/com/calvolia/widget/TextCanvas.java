/*
 * Holds a text value with its box edges, colour, paint and canvas for measuring. Only String text
 * can be measured or read; other values give -1 and null.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;

public class TextCanvas {
	private Object text = null;
	public int top = 0;
	public int left = 0;
	public int right = 0;
	public int bottom = 0;
	public int style = Constants.colorText;
	public Object font = GraphicsHelper.createDefaultPaint();
	private Object canvas= GraphicsHelper.createDefaultImage(); 
	public int canvasSize = GraphicsHelper.getFontSize(canvas);

	public TextCanvas(Object text) {
		this.text = text;
	}

	public int measureText() {
		if (text instanceof String)
			return GraphicsHelper.getTextWidth(canvas, (String) text, font);
		else
			return -1;
	}
	/**
	 * Replacing the canvas also refreshes canvasSize from its font size, which otherwise reflects
	 * the default image.
	 */
	public void setCanvas(Object objCanvas){
		canvas=objCanvas;
		canvasSize = GraphicsHelper.getFontSize(canvas);
	}
	public void setText(String text){
		this.text=text;
	};

	public String getText() {
		if (text instanceof String){
			return (String) text;
		}
		return null;
	}

	public Object getCanvas() {
		return canvas;
	}

	public void release() {
		canvas = null;
		font = null;
		text = null;
	}
}
