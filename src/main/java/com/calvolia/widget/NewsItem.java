/*
 * A list row widget holding a text caption cut to fit its width, a set of display flags, metadata
 * fields and an ordering rule. Both acceptValue and setWidth rebuild the caption from the current
 * text and width, so the caption stays in step when either changes.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;

import java.util.ArrayList;

public class NewsItem extends BaseComponent {
	public ArrayList entries = null;
	public boolean visible = true, clickable = true, focusable = true,
			scrollable = true, selected = false, expanded = false,
			loaded = false, loading = false, dirty = false, checked = false,
			hidden = false,readOnly=false,closed=false;
	public String url = null;
	public String network = "internet";
	public FileView parentItem = null;
	public BinaryAttachmentForm renderer = null;
	public long timestamp = 0L;
	public String author = "", summary = "", time = "";
	public int count=0;
	public String sortKey = null;
	public String subtitle = null;
	public String source = "";
	public String label = "";
	public boolean archived = false;
	public NewsItem(int width) {
		super(width);
		bgColor = Constants.COLOR_BG;
		focusColor = Constants.COLOR_FOCUS;
		textColor = Constants.COLOR_TEXT;
		lineColor = Constants.COLOR_BORDER;
		selectedTextColor = Constants.COLOR_SELECTED;
		entries = new ArrayList();
	}

	@Override
	public byte acceptValue(String msg) {
		// Returns 1 only when the text really changes. A null or identical string leaves text and
		// caption untouched and returns -1.
		if (msg != null && !msg.equals(text)) {
			text = msg;
			// The room for the caption is the width less the icon width less 2: width 200 with a
			// 24-pixel icon leaves 174 pixels.
			caption = TextWrapper.create().truncate(this.text,
					(width - 2 - iconWidth), font, paint);
			return (byte) 1;
		} else
			return (byte) -1;
	}
	/**
	 * Rows with a count of -1 come before every other row. Inside the same group sortKey decides,
	 * so both rows need a non-null sortKey there or compareTo throws.
	 */
	public boolean isBefore(NewsItem other)
	{
		if(getCount()==-1)
		{
			if(other.getCount()==-1)
			{
				return this.sortKey.compareTo(other.sortKey)<0;
			}
			else
			{
				return true;
			}
		}
		else
		{
			if(other.getCount()==-1) return false;
			else return this.sortKey.compareTo(other.sortKey)<0;
		}
	}
	@Override
	public Object getValue() {
		return getText();
	}
	public int getCount()
	{
		return count;
	}
	public String getSubtitle()
	{
		return subtitle;
	}
	@Override
	public void setWidth(int win_width) {
		this.width = win_width;
		// The caption is recut against the new width so that the painted text matches the row's
		// new size.
		caption = TextWrapper.create().truncate(this.text,
                (this.width - 2 - iconWidth), font, paint);
	}
}
