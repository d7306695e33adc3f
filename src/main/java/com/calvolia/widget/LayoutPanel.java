/*
 * Lays out a panel's entries in one of two ways: as a column of menu items in mode "1", or
 * otherwise as a centered grid of square buttons. In grid mode the mode number sets how many cells
 * fit across the smaller screen side. acceptValue changes the mode and swaps entries between
 * buttons and menu items, and setWidthValue appends the enabled entries as children. Key codes 8
 * to 16 click the child at the matching index. Children are walked from firstChild along previous
 * links.
 */
package com.calvolia.widget;

import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.ValueCodec;
import com.calvolia.runtime.StringUtil;

public class LayoutPanel extends WidgetContainer implements ValueCodec {
	public DateTimePicker titleBar;
	public int spacing = 0;
	public int minSize;
	public String mode7 = "auto";
	public int cellWidth = 0, cellHeight = 0;

	AbstractComponent activeItem;

	/**
	 * acceptValue keeps any string that parses to 1 through 5 and falls back to "4" for anything
	 * else.
	 */
	private String layoutMode3 = "4";
	public int columns = 4;
	public String commandName = null;
	public boolean enabled5 = true;

	public LayoutPanel(int width, int height) {

		super(width, height, false);
		this.edgeAction = 2;
	}

	public byte acceptValue(String s) {

		// Returns 1 when the mode changed and -1 when it did not. Example: "7" and "abc" both end
		// as "4", so starting from the default they report -1.
		byte replymode = -1;
		String last_s = describe();
		try {

			this.layoutMode3 = s;
			int d = Integer.parseInt(s);
			if (d > 5){

                this.layoutMode3 = "4";
            }
			else if(d<=0)
				this.layoutMode3="4";

		} catch (Exception e) {
			this.layoutMode3 = "4";
		}

		if (!StringUtil.isEqual(last_s, describe())) {
			replymode = 1;


			// Entering mode "1" turns button entries into menu items when the first child is a
			// button. Otherwise, whenever the first child is a menu item, menu entries turn back
			// into buttons. Only the entries list changes here, not the laid-out children.
			if ("1".equals(describe()) && this.firstChild instanceof InputElement) {

				for (int i = 0; i < this.entries.size(); i++) {
					StyledView c = (StyledView)this.entries.get(i);
					if (c instanceof InputElement)
					{
						InputElement element = (InputElement)c;
						ListItem item = HtmlBuilder.createMenuFromButton(element);
						this.entries.set(i, item);
					}

				}
			} else if (this.firstChild instanceof ListItem) {

				for (int i = 0; i < this.entries.size(); i++) {
					StyledView c = (StyledView)this.entries.get(i);
					if (c instanceof ListItem)
					{
						ListItem element = (ListItem)c;
						InputElement button = HtmlBuilder.createButtonFromMenu(element);
						this.entries.set(i, button);
					}

				}
			}
		}
		return replymode;
	}

	public AbstractComponent nextFocusable(AbstractComponent current, int step) {

		AbstractComponent candidate=null;

		// With no current child, a negative step starts at the last child and any other step at
		// the first.
		if(current==null){

			if(step<0){

				if(this.lastChild!=null)
					candidate=this.lastChild;
			}
			else{

				if(this.firstChild!=null)
					candidate=this.firstChild;
			}
		}
		else{
			candidate=current;

			// Walks |step| links, along next for a negative step and along previous otherwise, and
			// returns null on running off either end. Example: step 2 from child 0 gives child 2.
			for(int i=0,count=Math.abs(step); i<count; ++i){

				if(candidate==null)
					break;

				if(step<0)
					candidate=candidate.next;
				else
					candidate=candidate.previous;
			}
		}


		return candidate;
	}

	public void updateLayout() {

		for (AbstractComponent c = this.firstChild; c != null; c = c.previous)
			c.updateLayout();
	}

	/**
	 * Returns null for a negative index or an index past the last child.
	 */
	public AbstractComponent childAt(int index) {

		AbstractComponent child = this.firstChild;
		int idx = 0;
		while (child != null) {

			if (index == idx)
				return child;

			++idx;
			child = child.previous;
		}

		return null;
	}

	public String describe() {
		return this.layoutMode3;
	}

	public boolean isFocusableAt(int code) {

		boolean busConsumed = false;

		// Codes 8 through 16 activate children 0 through 8, so code 10 clicks the third child. Any
		// other code returns false.
		if (code == 8) {
			activateItem(0);
			busConsumed = true;

		} else if (code == 9) {
			activateItem(1);
			busConsumed = true;

		} else if (code == 10) {
			activateItem(2);
			busConsumed = true;

		} else if (code == 11) {
			activateItem(3);
			busConsumed = true;

		} else if (code == 12) {
			activateItem(4);
			busConsumed = true;

		} else if (code == 13) {
			activateItem(5);
			busConsumed = true;

		} else if (code == 14) {
			activateItem(6);
			busConsumed = true;

		} else if (code == 15) {
			activateItem(7);
			busConsumed = true;

		} else if (code == 16) {
			activateItem(8);
			busConsumed = true;

		}

		return busConsumed;
	}

	public void setMinSize(int c) {
		this.minSize = c;
	}


	public void setWidthValue(int osw){

		reset();
		setInnerWidth(osw);

		int cdx = 0, i = 0;

		if(describe().equals("1")){

			Assets mAssets = Assets.getInstance();
			int s = mAssets.getScreenWidth();
			int shalf = s / 2;
			int cnt = 0;

			for (i = 0; i < this.entries.size(); ++i) {

				AbstractComponent c = (AbstractComponent) entries.get(i);

				if (c instanceof ListItem) {

					ListItem item = (ListItem) c;

					if(item.getEnabled()){
						if(item.icon!=null||item.getIcon()!=null){

							// An item with an icon gets the full screen width and half its height,
							// and an item without one collapses to zero size. Example: a screen
							// 480 wide gives 480 by 240 items, and the third item shown sits at y
							// 480.
							item.width = s;
							item.height = shalf;
							item.setContentHeight(shalf);
						} else{

							item.width = 0;
							item.height = 0;
							item.setContentHeight(0);
						}
						item.setY(item.getHeight() * cnt);
						item.setWidthValue(osw);

						appendChild(item);
						++cnt;
					}

				}

			}
		}
		else{

			// Cells are sized from the smallest of screen width, alternate screen height and osw.
			// Example: osw 500 on a 480 by 800 screen in mode "4" gives 120-pixel cells, 4 columns
			// and a 10-pixel left offset, so the sixth button lands at x 130, y 120.
			this.setMinSize(Math.min(Math.min(ScreenConfig.screenWidth, ScreenConfig.screenHeightAlt), osw));

			this.computeCellSize(this.minSize);
			this.columns =osw/ this.cellWidth;

			for (i = 0; i < this.entries.size(); ++i) {

				StyledView c = (StyledView) entries.get(i);

				if (c instanceof InputElement) {

					InputElement element = (InputElement) c;

					if(element.getEnabled()){
						element.setInnerWidth(this.cellWidth);
						element.setInnerHeight(this.cellHeight);

						int offsetX=(osw-this.cellWidth* this.columns)/2;
						element.setX( offsetX+cdx % this.columns * this.cellWidth);
						element.setY(cdx / this.columns * this.cellHeight);
						element.setWidthValue(this.cellWidth);

						appendChild(element);
						++cdx;
					}

				}

			}
		}

		onPositionChanged(0);
	}

	public void activateItem(int index) {

		this.activeItem = childAt(index);

		// An index past the last child sets activeItem to null and clicks nothing.
		if (this.activeItem != null && this.activeItem.getClickListener() != null)
			this.activeItem.getClickListener().componentClick(this.activeItem, 0, 0, -5);
	}

	public void computeCellSize(int minSize) {

		// Cells are square, and a mode that does not parse counts as 4.
		this.cellHeight = this.cellWidth = minSize / StringUtil.parseIntOrDefault(describe(), 4);
	}

	public void onPositionChanged(int viewportHeight) {

		// The panel's height ends at the bottom of the last child, or is 0 when there are no
		// children.
		if (this.lastChild != null)
			setHeight(this.lastChild.getY() + this.lastChild.getHeight());
		else
			setHeight(0);
	}
}
