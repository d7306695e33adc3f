/*
 * Lays out menu entries as a popup grid anchored under the current frame's title bar, and paints a
 * frame and pointer arrow around it. updateTailRange first calls describe to size and place the
 * popup from screen and font metrics. It then rebuilds the children from
 * ScreenView.collectMenuItems into rows of three, adjusts the layout for two items, four items and
 * incomplete last rows, and limits the height to fit the screen. paintContent uses the width,
 * height, position and trailingOffset set by those calls, so updateTailRange must run before
 * painting.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;

import java.util.ArrayList;

public class ItemGrid extends CalendarDayCell {

	int cellHeight;
	int columns = 3;
	/**
	 * One less than the arrow image height, so the arrow drawn at getY() - topPadding -
	 * bottomMargin overlaps the frame's top edge by one pixel.
	 */
	int bottomMargin = AppInstance.getPopupArrow().getImageHeight() - 1;
	int trailingOffset = 0;
	int rowCount = 0;
	int topPadding = 8;
	int textY = 14;
	int labelHeight;
	int labelPadding = 20;
	int rightMargin = 6;
	int horizontalPadding = 12;

	public ItemGrid(int type) {
		super(type);
	}

	@Override
	public void paintContent(Object canvas) {
		// When lastFocus is a SelectBox or BinaryAttachmentForm, only the base content is painted,
		// with no frame or arrow.
		if ((this.lastFocus instanceof SelectBox)
				|| (this.lastFocus instanceof BinaryAttachmentForm)) {
			super.paintContent(canvas);
		} else {
			Object[] text = AppInstance.getPopupFrameImages();
			if (PlatformUtil.picViewLaunched) {
				GraphicsHelper.drawImage(canvas,
						AppInstance.getPopupArrow().getNativeImage(), width
								- (AppInstance.getPopupArrow().getImageWidth()) / 2, 0, 0);
				if (text != null && text.length != 0) {
					int menuWidth = AppInstance.getPopupArrow().getImageHeight();
					int menuX = width + horizontalPadding * 2;
					int menuY = height + topPadding;
					// Here the frame is drawn at x 0, with y equal to the arrow height, and sized
					// width + 24 by height + 22, so it sits just under the arrow.
					Renderer.drawFrame(canvas, text, 0,
							menuWidth, menuX, textY + menuY);
				}
			} else {
				// The frame extends horizontalPadding beyond each side and topPadding above the
				// content, with textY of extra room below.
				if (text != null && text.length != 0)
					Renderer.drawFrame(canvas, text, getX()
							- horizontalPadding, getY() - topPadding,
							width + (horizontalPadding * 2), height + topPadding
									+ textY);
				// arrow pointing at the title bar's right-hand button
				GraphicsHelper.drawImage(canvas,
						AppInstance.getPopupArrow().getNativeImage(), ScreenConfig.screenWidth
								- trailingOffset / 2
								- (AppInstance.getPopupArrow().getImageWidth()) / 2, getY()
								- topPadding - bottomMargin, 0);
			}
			super.paintContent(canvas);
		}
	}

	public void updateTailRange() {
		describe();

		ArrayList<AbstractComponent> children = ScreenView
				.collectMenuItems();
		// Integer ceiling of size / 3: for example, 5 items give 4 / 3 + 1 = 2 rows, and an empty
		// list still gives 1 row because -1 / 3 is 0.
		rowCount = (children.size() - 1) / columns + 1;
		height = rowCount * cellHeight;
		reset();
		for (int i = 0; i < children.size(); i++) {
			MenuEntry child = (MenuEntry) children
					.get(i);
			child.setHeight(cellHeight);
			child.setWidth(width / columns);
			// With width 300, the columns start at x 0, 100 and 200.
			child.setX((i % columns) * (width / columns));
			child.setY((i / columns) * cellHeight);
			// Entries in the last column get no left mark, and entries in the last row get no
			// bottom mark.
			if (child.getX() == ((columns - 1) % columns) * (width / columns)) {
				child.hasLeftMark = false;
			} else {
				child.hasLeftMark = true;
			}
			if (child.getY() == ((children.size() - 1) / columns) * cellHeight) {
				child.hasBottomMark = false;
			} else {
				child.hasBottomMark = true;
			}
			child.focused = false;
			appendChild(child);
		}
		// stretch the items of an incomplete last row
		if (children.size() % columns != 0) {
			// A single leftover item spans the full width; with two leftovers, lastChild takes the
			// right half starting at x width / 2.
			if (children.size() % columns == 1) {
				if (lastChild instanceof MenuEntry) {
					((MenuEntry) lastChild).width = width;
				}
			}
			if (children.size() % columns == 2) {
				if (lastChild instanceof MenuEntry) {
					((MenuEntry) lastChild).width = width / 2;
					((MenuEntry) lastChild).setX(width / 2);
				}
				if (lastChild.next instanceof MenuEntry) {
					((MenuEntry) lastChild.next).width = width / 2;
				}
			}
		}
		// Two items form one row of halves, replacing the three-column placement above.
		if (children.size() == 2) {
			for (int i = 0; i < children.size(); i++) {
				MenuEntry child = (MenuEntry) children
						.get(i);
				child.setWidth(width / 2);
				child.setX((width / 2) * i);
				child.setY(0);
			}
		}
		// Four items become a 2x2 grid, and height already covers 2 rows since 3 / 3 + 1 = 2. The
		// marks are set again to match two columns.
		if (children.size() == 4) {
			for (int i = 0; i < children.size(); i++) {
				MenuEntry child = (MenuEntry) children
						.get(i);
				child.setWidth(width / 2);
				child.setX((i % 2) * (width / 2));
				child.setY((i / 2) * cellHeight);
				if (i == 0) {
					child.hasLeftMark = true;
					child.hasBottomMark = true;
				} else if (i == 1) {
					child.hasLeftMark = false;
					child.hasBottomMark = true;
				} else if (i == 2) {
					child.hasLeftMark = true;
					child.hasBottomMark = false;
				} else if (i == 3) {
					child.hasLeftMark = false;
					child.hasBottomMark = false;
				}
			}
		}
		if (this.firstChild != null) {
			this.firstChild.focused = true;
			this.activeChild = this.firstChild;
			// fillHeight records the bottom of the last child's row before height may be capped
			// below it.
			this.fillHeight = lastChild.getY() + cellHeight;
			// Caps height at 80% of the screen height, then at the space left below the title bar,
			// arrow and paddings; refreshLayout runs only when the height is capped.
			if (height > ScreenConfig.screenHeight
					* 8 / 10) {
				this.height = ScreenConfig.screenHeight
						* 8 / 10;
				int limit = ScreenConfig.screenHeight
						- UiManager.getCurrentFrame().titleBar.getHeight() - bottomMargin - textY - topPadding;
				if (this.height > limit)
					this.height = limit;
				refreshLayout();
			}
		}

		for (int i = 0; i < children.size(); i++) {
			MenuEntry child = (MenuEntry) children
					.get(i);
			child.setCaptionPadding(10);
			// Each caption is trimmed by TextWrapper.fitText to the entry's caption width,
			// measured with a default image and paint.
			child.setCaption(TextWrapper.fitText(child.getCaption(),
					GraphicsHelper.createDefaultImage(), child.getCaptionWidth(),
					GraphicsHelper.createDefaultPaint()));
		}
	}

	@Override
	public boolean isNestedScroll() {
		return false;
	}
	@Override
	public boolean isBlocking(){
		return false;
	}
	public void describe() {
		// Width is 80% of the smaller screen side minus both horizontal paddings: for example, a
		// 480-pixel side gives 384 - 24 = 360.
		if (ScreenConfig.screenWidth < ScreenConfig.screenHeight) {
			this.width = ScreenConfig.screenWidth
					* 8 / 10;
		} else {
			this.width = ScreenConfig.screenHeight
					* 8 / 10;
		}
		this.width -= horizontalPadding * 2;
		this.trailingOffset = UiManager.getCurrentFrame().titleBar.getRightWidth();
		labelHeight = GraphicsHelper.getFontSize(this.font);
		// Each row is the font size plus labelPadding above and below.
		cellHeight = labelHeight + labelPadding * 2;
		setY(UiManager.getCurrentFrame().titleBar.getHeight()
				+ bottomMargin + topPadding);
		// Right-aligns the grid, leaving rightMargin plus horizontalPadding to the screen edge so
		// the frame fits.
		setX(ScreenConfig.screenWidth
				- this.width - rightMargin - horizontalPadding);
	}

}
