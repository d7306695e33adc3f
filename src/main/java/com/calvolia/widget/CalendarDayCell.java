/*
 * Provides a column of rows that acts as a menu list in most modes and, when mode3 is 1, as a
 * wrap-around picker wheel for one part of a date or time (year, month, day, hour or minute,
 * chosen by each row's value). In picker mode, touches move the rows directly through scrollRows.
 * Releasing the touch works out a fling velocity and a snap distance (delta, settled, reversed2),
 * then startAnimation runs a RepaintThread for the column. dragSecondary uses up velocity and then
 * delta step by step. Once every column in the enclosing Paragraph is at rest, the day column is
 * pulled back if its day does not exist in the chosen month.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;

public class CalendarDayCell extends ItemList implements MarkerInterface {

	public static Object headerFont = GraphicsHelper
			.setFontSize(
					GraphicsHelper.createDefaultImage(),
					8);
	/**
	 * Font used for the column label in picker mode, made from a default image at size 4.
	 */
	public static Object iconFont = GraphicsHelper
			.setFontSize(
					GraphicsHelper.createDefaultImage(),
					4);
	/**
	 * Inset of the scroll bar from the top and bottom edges. Like the two constants below it, it
	 * scales with density; at densityScale 2 it is 4 pixels.
	 */
	public static final int padding = 2*ScreenConfig.densityScale;
	/**
	 * Horizontal gap kept between the picker label and the scroll bar.
	 */
	public static final int gap2 = 2*ScreenConfig.densityScale;
	/**
	 * Largest number of pixels a single snap step in dragSecondary moves the rows.
	 */
	public static final int stepSize = 2*ScreenConfig.densityScale;


	protected int itemSize;
        /**
         * Number of rows that fit on screen, computed in the constructor; the column's height
         * stops growing past this many rows.
         */
        private int visibleCount = 0;
	/**
	 * Once any added item has an icon this stays true, and every later item then gets one row
	 * height of extra width.
	 */
	private boolean hasHeader = false;
	public int iconShift = 0;
	public int counter = 0;
	boolean bounced = false;
	boolean hovered = false;
	boolean pressed2 = false;
        private int maxWidth = ScreenConfig.screenWidth;
	private long lastTouchTime3 = 0;
	public AbstractComponent lastFocus = null;
	public boolean animating = SettingsStore.primaryLeft;
	public boolean showScrollbar = false;

	/**
	 * The value 1 switches on picker behaviour; any other value hands touch, key and size events
	 * to the superclass or list logic.
	 */
	public int mode3 = 0;
	/**
	 * Inclusive bounds used by wrapRange for the year column.
	 */
	public int rangeStart = 0;
	public int rangeEnd = 0;
	private boolean open = false;
	/**
	 * Index of the focused item, counted over all items, hidden ones included.
	 */
	int focusIndex = 0;
        /**
         * Number of invisible rows, counted by isAboveTop and subtracted in moveFocus.
         */
        int hiddenCount = 0;
	private IconItem prevArrow;
	private IconItem nextArrow;
	/**
	 * Set by addItem and cleared on the next paint; layoutPages does nothing while it is set.
	 */
	public boolean dirty4 = true;
        public boolean wrapping = true;
	/**
	 * Caption of the row last centred in this column, for example "02" for a month. It is passed
	 * to computeExtraDays.
	 */
	public String key;

        /**
         * Pixels left to scroll in the current snap. It also receives the day clamp distance from
         * computeExtraDays.
         */
        public int delta;
        int offsetAdjust= 0;

        public int touchY = 0;
        /**
         * Fling speed measured during a drag; it is either 0 or between 15 and 20, and moves into
         * velocity on touch end.
         */
        int dragVelocity = 0;
        /**
         * False while a snap distance in delta is still being scrolled out.
         */
        public boolean settled = true;
        /**
         * Direction of snap steps: true scrolls rows by a negative amount (upward), false by a
         * positive one.
         */
        public boolean reversed2 = false;


	/**
	 * Space between the status bar and the bottom text band is divided by contentWidth, minus one
	 * row. For example, (800 - 40 - 40) / 80 - 1 gives 8 visible rows.
	 */
	public CalendarDayCell(int width) {
		super(width, 0);
		this.gap = 0;
                visibleCount = ((ScreenConfig.screenHeight - ScreenConfig.fontTextSize - ScreenConfig.statusBarHeight) / ScreenConfig.contentWidth)-1;
		this.edgeAction = 3;
                this.focusable = true;
	}

	/**
	 * Folds a year that passed one end of the range back to the other end, inclusive. With range
	 * 1900..2100, 1899 becomes 2100 and 2101 becomes 1900. Only a single fold is done.
	 */
	private int wrapRange(int v) {
		if (v < rangeStart) v = rangeEnd - (rangeStart - v) + 1;
		if (v > rangeEnd) v = rangeStart + (v - rangeEnd) - 1;
		return v;
	}

	/**
	 * Maps a month into 1..12: -1 becomes 11, 0 becomes 12, and 13 becomes 1.
	 */
	private int wrapMonth(int v) {
		if (v < 0) v += 12;
		if (v == 0) v = 12;
		if (v > 12) v += 0 - 12;
		return v;
	}

	/**
	 * Same folding for days in 1..31: 0 becomes 31 and 32 becomes 1.
	 */
	private int wrapDay(int v) {
		if (v < 0) v += 31;
		if (v == 0) v = 31;
		if (v > 31) v += 0 - 31;
		return v;
	}

	/**
	 * Hours wrap within 0..23, so -1 becomes 23 and 24 becomes 0.
	 */
	private int wrapHour(int v) {
		if (v < 0) v += 24;
		if (v >= 24) v += 0 - 24;
		return v;
	}

	/**
	 * Minutes wrap within 0..59.
	 */
	private int wrapMinute(int v) {
		if (v < 0) v += 60;
		if (v >= 60) v += 0 - 60;
		return v;
	}


	// Clamps this day column using the month and year columns that follow it.
        private void describe(){
            CalendarDayCell monthCell;
            if (this.next != null && this.next instanceof CalendarDayCell) {
                monthCell = (CalendarDayCell) this.next;
            } else {
                monthCell = null;
            }
            // Works only when both following siblings have no velocity and are settled. Only delta
            // is set here; the caller decides whether to animate.
            if (monthCell != null && monthCell.velocity == 0 && monthCell.settled) {
                CalendarDayCell yearCell;
                if (monthCell.next != null && monthCell.next instanceof CalendarDayCell) {
                    yearCell = (CalendarDayCell) monthCell.next;
                } else {
                    yearCell = null;
                }
                if (yearCell != null && yearCell.velocity == 0 && yearCell.settled) {
                    delta = computeExtraDays(yearCell.key, monthCell.key, key);
                }
            }
        }

        @Override
        public boolean isScrollable(){
            return true;
        }

        @Override
        public synchronized void dragSecondary() {
                if (mode3 != 1) {
                        super.dragSecondary();
                        return;
                }

                // A fling moves rows by the current velocity, downward when getHeadDirection is 2
                // and upward otherwise, and slows by the stroke width each step. Velocity can drop
                // below zero here; the next call then takes the snap branch and resets it.
                if (velocity > 0) {
                        int offset = velocity;
                        scrollRows(getHeadDirection() == 2 ? offset : -offset);
                        velocity -= GraphicsHelper.DEFAULT_STROKE_WIDTH;
                } else {
                        // Snap phase, which uses delta in stepSize chunks. With stepSize 4 and
                        // delta 10 the steps are 4, 4 and 2, and the last chunk marks the column
                        // settled.
                        if (!settled) {
                                int step;
                                if (delta >= stepSize) {
                                        step = stepSize;
                                        delta -= stepSize;
                                } else {
                                        step = delta;
                                        delta = 0;
                                        settled = true;
                                }
                                if(reversed2 == true){
                                    scrollRows(-step);
                                }else{
                                    scrollRows(step);
                                }                                
                        }
                        velocity = 0;
                        // Once at rest inside a Paragraph, the centred row of each column is read
                        // by walking the sibling chain through previous. The row's value tells the
                        // column type: 0 is year, 1 is month, 2 is day.
                        if(velocity == 0 && settled == true && enclosingContainer instanceof Paragraph){
                             // Collect the centered year, month and day of all columns
                             // and clamp the day column to the length of the month.
                             String dayKey = "";
                             String monthKey = "";
                             String yearKey = "";
                             CalendarDayCell dayCell = null;
                             for (AbstractComponent child = ((Paragraph) enclosingContainer).firstChild; child != null; child = child.previous) {
                                    if (child instanceof CalendarDayCell) {
                                        CalendarDayCell cell = (CalendarDayCell) child;
                                        // Any column still moving stops the check, so the clamp
                                        // runs only after the last column settles.
                                        if (cell.velocity != 0 || !cell.settled) {
                                            return;
                                        }
                                        MenuEntry centered = (MenuEntry) cell.isBelowBottom();
                                        if (centered != null) {
                                            // Only this column updates its key from the centred
                                            // row. The others keep the key they stored when they
                                            // settled.
                                            if (cell == this) {
                                                cell.key = centered.label;
                                            }
                                            if (centered.value == 0) {
                                                yearKey = cell.key;
                                            } else if (centered.value == 1) {
                                                monthKey = cell.key;
                                            } else if (centered.value == 2) {
                                                dayCell = cell;
                                                dayKey = cell.key;
                                            }
                                        }
                                    }
                             }

                             if (dayCell == null) return;
                             dayCell.delta = computeExtraDays(yearKey, monthKey, dayKey);
                             // A positive distance animates the day column forward, moving rows
                             // down so that an earlier day reaches the centre.
                             if(dayCell.delta > 0){
                                    dayCell.settled = false;
                                    dayCell.reversed2 = false;
                                    dayCell.startAnimation();
                             }
                        } 

                }
        }        

	public void setVisibleCount(int visibleCount) {
		this.visibleCount = visibleCount;
	}

	@Override
	public AbstractComponent resolveFocus(int k) {
		if (this.activeChild instanceof MenuEntry) {
			MenuEntry item = (MenuEntry) this.activeChild;
			if (item.subPanel != null && item.subPanel.enclosingContainer != null) {
				return item.subPanel.resolveFocus(k);
			}
		}
		return this;
	}

       public void setMode(int mode)
       {
         this.mode3 = mode;
       }
       

        /**
         * Shifts every row by y, treating the rows as a ring. Each child must be a MenuEntry whose
         * caption parses as an integer. A row pushed below the bottom moves to the top and its
         * number drops by itemCount; one pushed above the top moves to the bottom and its number
         * rises by itemCount. For example, with 5 day rows of 40 in a 200-high column, row "07" at
         * y 180 moved by 30 reaches 210. It becomes "02" at y -30.
         */
        public void scrollRows(int y) {
                for (AbstractComponent child = firstChild; child != null; child = child.previous) {
                    MenuEntry item = (MenuEntry) child;
                    int newY = item.getY() + y;
                    if (newY > getHeight()) {
                            int number = Integer.parseInt(item.getCaption());
                            item.setCaption(findChildAt(number-itemCount, item.value));
                            item.setY(newY - getHeight() - item.getHeight());
                    } else if (newY < -item.getHeight()) {
                            int number = Integer.parseInt(item.getCaption());
                            item.setCaption(findChildAt(number+itemCount, item.value));
                            item.setY(newY + item.getHeight() + getHeight());
                    } else {
                            item.setY(newY);
                    }
                }
	}

        // Returns how far the day column has to scroll back when the chosen
        // day does not exist in the chosen month.
        public int computeExtraDays(String year, String month, String day) {
        // The result is in pixels: the number of days too many times the first row's height. The
        // month is compared as a two-digit string, as findChildAt formats it. The year is parsed
        // only for February. Months not checked here return 0.
        int result = 0;
        if (month.equals("02")) {
            boolean leap = DateTimePicker.isLeapYear(Integer.parseInt(year));
            int dayNumber = Integer.parseInt(day);
            // In February, day 29 is the limit in a leap year and 28 otherwise. With rows of 40,
            // day 31 in a common year gives (2 + 1) × 40 = 120, and day 28 gives 0.
            int overflow = dayNumber - 29;
            if (overflow < 0) return 0;
            if (leap) {
                result = overflow * this.firstChild.getHeight();
            } else {
                result = (overflow + 1) * this.firstChild.getHeight();
            }
        } else if (month.equals("04") || month.equals("06") || month.equals("09") || month.equals("11")) {
            int dayNumber = Integer.parseInt(day);
            // For 30-day months only day 31 exceeds the limit, giving one row height.
            int overflow = dayNumber - 30;
            if (overflow > 0) {
                result = overflow * this.firstChild.getHeight();
            }
        }
        return result;
    }        

	@Override
	public void setScrollTarget(int row, int orientation, int offset) {
		if (orientation == Slider.HORIZONTAL)
			return;
                if(row == 0 && offset != 0){
                    scrollOffsetY = offset;
                }else{
                    scrollOffsetY = ScreenConfig.smallGap * row;
                }
		if (scrollOffsetY > fillHeight - getHeight() + offsetAdjust) {
			scrollOffsetY = fillHeight - getHeight() + offsetAdjust;
		}
	}

	/**
	 * Appends the entry below the existing rows and takes the newest entry's height as itemSize
	 * for all rows. It then updates the page title bar, width and height, and asks for a relayout.
	 */
	public void addItem(MenuEntry element, boolean secondLevel) {
                element.setAlignRight(false);
		dirty4 = true;
		this.itemSize = element.getHeight();
		element.setY(getItemCount() * this.itemSize);
                this.itemCount++;
		super.addChild(element, false);
		super.placeItem(element, secondLevel);

		if (getContainer() != null && getContainer() instanceof Page) {
			Page page = (Page) getContainer();
			if (page.titleBar != null) {
				// With a single entry, the title bar's right side shows that entry: the close icon
				// for the frame's close command, else the entry's icon, else its caption. With
				// more entries it falls back to the generic title icon or default title text.
				if (this.itemCount == 1) {
                                        if (element.equals(FrameManager.getInstance().closeCommand)) {
                                                page.titleBar.setRightIcon(Assets.getCloseIcon().getImage());
                                        }else{
                                            page.titleBar.setRightIcon(null);
                                            if (element.icon != null) {
                                                    page.titleBar.setRightIcon(element.icon.getImage());
                                            } else {
                                                    page.titleBar.setRightText(element.getCaption(),
                                                                    SettingsStore.primaryLeft);
                                            }
                                        }
                                        page.commands.updateRightItem(element);
				} else {
                                        if (Assets.getTitleIcon().getImage() != null) {
                                                page.titleBar.setRightIcon(Assets.getTitleIcon().getImage());
                                        } else {
                                                page.titleBar.setRightText(Strings.defaultTitle,
                                                                SettingsStore.primaryLeft);
                                        }
                                        page.commands.updateRightItem((MenuEntry) null);
				}
				if (!page.titleBar.isVisible()) {
					page.titleBar.setVisible(true);
				}
			}
		}

                int textWidth = GraphicsHelper.getTextWidth(this.font, element.getCaption(),
			this.paint);
		int markerCount = 0;
                int extraWidth = 0;
		if (secondLevel) {
			textWidth += MenuEntry.iconOffset;
                        markerCount++;
		}
                if (this.hasHeader || element.icon != null && element.icon.getImage() != null) {
			extraWidth += element.getHeight();
			this.hasHeader = true;
                        markerCount++;
		}
		boolean hasChildren = element.children != null
				&& element.children.size() > 0;

                int width = 10;
		// Width is text plus icon column plus 20, plus 2 × density when there is neither a
		// second-level offset nor an icon. For example, text 60 with no markers at density 2 needs
		// 84. The result is capped at the screen width.
		int requiredWidth = textWidth + extraWidth + width + 10 + (markerCount > 0 ? 0 : 2*ScreenConfig.densityScale);
		if (requiredWidth > getWidth()) {
                    requiredWidth = Math.min(requiredWidth, maxWidth);   
			setWidth(requiredWidth);
			element.setWidth(requiredWidth);
                        
                        // Items reached through next from the new entry are given the same width
                        // so their rows line up.
                        for(AbstractComponent sibling = element.next; sibling != null; sibling = sibling.next){
                            sibling.setWidth(requiredWidth);
                        }
                        
		}

		// Height follows the item count until visibleCount rows; after that the column keeps that
		// height and scrolls.
		if (getItemCount() <= visibleCount) {
			setHeight(getItemCount() * this.itemSize);
		}

		element.layoutSizes(hasChildren, this.hasHeader);
		requestRelayout();
	}

	@Override
	public void paintContent(Object ctx) {
		if (!isVisible())
			return;


		int x = getScreenX();
		int y = getScreenY();
		int h = getHeight();
		int w = getWidth();

		if (dirty4) {
			dirty4 = false;
		}

		int visibleArea = getHeight();
		if (getHeight() > visibleCount * itemSize) {
			visibleArea = visibleCount * itemSize;
		}

		if (mode3 == 1 && firstChild != null) {

                        // Vertical offset of the highlight strip and label, taken as the row at
                        // DateTimePicker.centerIndex.
                        int delta = firstChild.getHeight()*DateTimePicker.centerIndex;
                        String label = null;
                        int leftInset = 0, widthInset = 0;
                        // The first row's value picks the label, and one- or two-pixel insets that
                        // shift and narrow the strip for each column type.
                        if (firstChild instanceof MenuEntry) {
				leftInset = 0;
				widthInset = 0;
				if (((MenuEntry) firstChild).value == 0) {
					label = Strings.yearLabel;
					leftInset++;
					widthInset += 2;
				} else if (((MenuEntry) firstChild).value == 1) {
					label = Strings.monthLabel;
                                } else if (((MenuEntry) firstChild).value == 2) {
					widthInset++;
					label = Strings.dayLabel;
                                } else if (((MenuEntry) firstChild).value == 3) {
					label = Strings.hourLabel;
					leftInset++;
					widthInset++;
				} else if (((MenuEntry) firstChild).value == 4) {
					widthInset++;
					// On screens up to 400 wide, minute labels longer than three characters are
					// shortened. "Minuto" becomes "Mn" and any other takes its first three
					// letters, for example "Min".
					if (ScreenConfig.screenWidth <= 400 && Strings.minuteLabel.length() > 3) {
						if (StringUtil.equal(Strings.minuteLabel, "Minuto")) {
							label = "Mn";
						} else {
							label = Strings.minuteLabel.substring(0, 3);
						}
					} else {
						label = Strings.minuteLabel;
					}
					
				} else {
					label = "";
				}
			}

			int textOffsetY = MenuEntry.centerOffsetY;
			Object image = Assets.getPickerBackground().getImage();
			if (this.focusBackground != null && this.focusBackground.getImage() != null
					&& this.focusBackground.getHeight() > 0) {
				image = this.focusBackground.getImage();
				// Subtraction binds before the shift, so this is (background height - font size) /
				// 2; 40 and 16 give 12.
				textOffsetY = this.focusBackground.getHeight()
						- GraphicsHelper.getFontSize(MenuEntry.smallFont) >> 1;
			}
			Renderer.drawHorizontalStrip(ctx, image, x + leftInset, y + delta, w
					- widthInset, h);
			GraphicsHelper.setPaintColor(ctx,
					Constants.pickerTextColor, paint);
			GraphicsHelper.applyTextPaint(ctx, iconFont, paint);
			// The label is right-aligned: the column's right edge minus the label width, the
			// scroll bar width and gap2.
			GraphicsHelper.drawAlignedText(ctx, label, x
					+ (w - GraphicsHelper.getTextWidth(iconFont, label, paint)
							- Assets.getScrollbar().getWidth() - gap2), y
					+ textOffsetY + delta, 51, paint);
		}

		super.paintContent(ctx);

		if (showScrollbar) {
			Renderer.drawVerticalStrip(ctx,
					Assets.getScrollbar().getImage(), x + w
							- Assets.getScrollbar().getWidth(), y + padding,
					Assets.getScrollbar().getWidth(), h - padding * 2);
		}
		if (this.overlay != null) {
			this.overlay.paintOverlay(ctx);
		}
	}

	@Override
	public void setActive(boolean activate, boolean performAction) {
		// Resets focusIndex in both cases; activating focuses the first row, whatever
		// performAction is.
		focusIndex = 0;
		if (activate) {
			activeChild = (MenuEntry) firstChild;
		} else {
			activeChild = null;
		}
	}

	@Override
	public boolean swapChildren(AbstractComponent oldChild, AbstractComponent newChild, boolean shouldSwap) {
		MenuEntry item = (MenuEntry) newChild;
		itemSize = item.getHeight();
		if (super.swapChildren(oldChild, newChild, shouldSwap)) {
			super.updateIndices(oldChild, newChild);
			int requiredWidth = 10 + 10
					+ GraphicsHelper.getTextWidth(this.font, item.getCaption(), paint);
			if (item.shortcutNumber != -1)
				requiredWidth += MenuEntry.iconOffset;
			if (requiredWidth > getWidth()) {
				setWidth(requiredWidth);
				item.setWidth(requiredWidth);
			}
			if (getItemCount() <= visibleCount) {
				setHeight(getItemCount() * itemSize);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean[] checkTouchMove(int x, int y) {
	  // Picker drags are handled here only after beginTouch has marked the column decorated.
	  if (isDecorated() && this.mode3 == 1)
	  {
                    dragVelocity = computeFlingVelocity(y, headSamples);
                    // Speeds above 20 are cut to 20 and speeds below 15 count as no fling, so a
                    // slow release just snaps.
                    if (dragVelocity > 20)
                            dragVelocity = 20;
                    if (dragVelocity < 15)
                            dragVelocity = 0;
	    // Rows follow the finger by the change since the last event. For example, touchY 290 to y
	    // 300 moves them down 10. Any running fling or snap is cancelled by clearing velocity and
	    // marking settled.
	    int moved = y - this.touchY;
            this.touchY = y;
	    this.velocity = 0;
            this.settled = true;
	    scrollRows(moved);
	    LockEventManager.flushPending();
	    UiManager.getActiveCanvas().setTouchTarget(this);
	    // A new two-element array, both entries false.
	    return new boolean[2];
	  }
	  return super.checkTouchMove(x, y);
	}

	public boolean updateHeadRange() {
		return open;
	}

	/**
	 * Arrows matter only when there are more items than visible rows. The previous arrow hides at
	 * offset 0. The next arrow hides at (itemCount - visibleCount) × itemSize; for example, 10
	 * items, 6 visible and rows of 40 give 160. Any exception is swallowed without a repaint
	 * request.
	 */
	public void layoutPrimaryBar() {
		try {
			if (getItemCount() > visibleCount && prevArrow != null && nextArrow != null) {
				if (scrollOffsetY == 0) {
					prevArrow.setVisible(false);
					DrawableCache.getInstance().release(this);
				} else {
					prevArrow.setVisible(true);
				}
				if (scrollOffsetY != 0
						&& scrollOffsetY == getItemCount()
								* itemSize - visibleCount * itemSize) {
					nextArrow.setVisible(false);
					DrawableCache.getInstance().release(this);
				} else {
					nextArrow.setVisible(true);
				}
			}
			LockEventManager.markRepaint();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean isNestedScroll() {
		if (activeChild != null) {
			MenuEntry item = (MenuEntry) activeChild;
			if (item.children.size() == 0) {
				return true;
			}
			activeChild.activate();
		}
		return true;
	}

	@Override
	public boolean isBlocking() {
		if (enclosingContainer instanceof ScreenPanel) {
			ScreenPanel panel = (ScreenPanel) enclosingContainer;
			if (panel.countPages() <= 1) {
				return true;
			}
		}
		return true;
	}

	@Override
	public int getStep() {
		return ScreenConfig.fontTextSize;
	}

	@Override
	public AbstractComponent getActiveLeaf() {
		if (activeChild instanceof MenuEntry) {
			MenuEntry item = (MenuEntry) activeChild;
			if (item.subPanel == null
					|| !((CalendarDayCell) item.subPanel).open) {
				return activeChild;
			}
			return item.subPanel.getActiveLeaf();
		}
		return activeChild;
	}

	/**
	 * Does nothing until the first paint clears dirty4. Here the next arrow hides at itemCount ×
	 * itemSize minus the current height.
	 */
	public void layoutPages() {
		if (dirty4)
			return;

		if (prevArrow != null && prevArrow != null) {
			if (scrollOffsetY == 0) {
				prevArrow.setVisible(false);
			} else {
				prevArrow.setVisible(true);
			}
		}

		if (nextArrow != null && nextArrow != null) {
			if (scrollOffsetY == getItemCount() * itemSize
					- getHeight()) {
				nextArrow.setVisible(false);
				DrawableCache.getInstance().release(this);
			} else {
				nextArrow.setVisible(true);
			}
		}
	}

	/**
	 * Sets every row to the column's width.
	 */
	protected void isHeadOverscroll() {
		for (AbstractComponent child = firstChild; child != null; child = child.previous) {
			if (child.getWidth() != width) {
				child.setWidth(width);
			}
		}
	}

	public boolean isTailOverscroll() {
		return wrapping;
	}

	/**
	 * Shortcut numbers become 1, 2, 3 and so on across visible rows that already had one.
	 * activeChild becomes the first visible row. focusIndex ends as the number of hidden rows
	 * before the last visible one. For example, A visible, B hidden and C visible puts A at 0 and
	 * C at one row height, with hiddenCount 1.
	 */
	public void isAboveTop() {
		if (firstChild == null)
			return;

                // Renumbers shortcuts of visible rows and stacks those rows without gaps. A child
                // that is not a MenuEntry ends the pass before the height is recomputed.
                hiddenCount = 0;
		int number = 1;
		int row = 0;
		int hidden = 0;
		int shown = 0;
		for (AbstractComponent child = firstChild; child != null; child = child.previous) {
			if (child instanceof MenuEntry) {
				if (((MenuEntry) child).isVisible()) {
					shown++;
					if (((MenuEntry) child).shortcutNumber != -1) {
						((MenuEntry) child).shortcutNumber = number;
						number++;
					}
					(((MenuEntry) child)).setY(((MenuEntry) child).getHeight()
							* row);
					row++;
					focusIndex = hidden;
					if (shown == 1) {
						activeChild = (MenuEntry) child;
					}
				} else {
                                        hiddenCount++;
					hidden++;
				}

			} else {
				return;
			}
		}

		// Height covers the visible rows, capped at visibleCount rows.
		height = row * firstChild.getHeight();
		if (row > visibleCount)
			height = visibleCount * firstChild.getHeight();
		// When wrapping, the column moves down by the hidden rows' height. For example, 5 items
		// with 3 visible and rows of 40 move it down 80.
		if (isTailOverscroll()) {
			setY(getY() + firstChild.getHeight() * (getItemCount() - row));
		}
	}

	// Returns the row that sits in the middle of the column.
	public AbstractComponent isBelowBottom() {
		for (AbstractComponent child = firstChild; child != null; child = child.previous) {
			// The middle row is the one at y = ((itemCount - 1) >> 1) × row height; 7 rows of 40
			// give y 120. The result is null when no row sits exactly there, as happens mid-drag.
			if (child.getY() == (itemCount - 1 >> 1) * firstChild.getHeight()) {
				return child;
			}
		}
		return null;
	}

	@Override
	public void beginTouch(int x, int y) {
		if (mode3 == 1) {
			this.touchY = y;
			setDecorated(true);
			return;
		}
		super.beginTouch(x, y);
	}

	@Override
	public boolean isFocusableAt(int keyCode) {
		int index = keyCode - 8;
		if (index > -1 && keyCode < 16) {
			BaseComponent item = getItem(index);
			if (item != null) {
				if (!item.equals(getActiveLeaf())) {
					activeChild = item;
				}
				getItem(index).dispatchClick(
						0, 0, 12);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onWidthHint(int value) {
		if (mode3 == 1)
			return;
		handleKey(value);
		if (ScreenConfig.platformName.equals("BlackBerry")) {
			requestRelayout();
		}
		layoutPrimaryBar();
	}

	@Override
	public void onTouchEnd(int x, int y) {
		if (mode3 == 1 && firstChild != null) {
                    settled = true;
                    this.setDecorated(false);
                    this.velocity = this.dragVelocity;
                    dragVelocity = 0;
                    int rowHeight = firstChild.getHeight();
                    int remainder = firstChild.getY() % rowHeight;
                    int travel = (GraphicsHelper.DEFAULT_STROKE_WIDTH + this.velocity) * this.velocity / 2 % rowHeight;  

                    // For a fling, delta becomes the extra distance needed after it so that rows
                    // stop on a boundary, measured in the fling's direction. It is then brought
                    // into 0..rowHeight-1.
                    if(this.velocity > 0){
                         if(getHeadDirection() == 3){
                             int back = -travel;
                             if (remainder < 0) {
                                this.delta = (back + remainder) % rowHeight + rowHeight;
                            }else if (back + remainder < 0) {
                                this.delta = (back + remainder) % rowHeight + rowHeight;
                            }else{
                                this.delta = (back + remainder) % rowHeight;
                            }
                         }else{
                             if (remainder < 0) {
                                if(travel + remainder < 0){
                                    this.delta = (travel + remainder) % rowHeight;
                                }else{
                                    this.delta = rowHeight - (travel + remainder) % rowHeight;
                                }
                            }else{
                                this.delta = rowHeight - (travel + remainder) % rowHeight;
                            }  
                         }
                       this.delta = Math.abs(delta) % rowHeight;
                    }

		// With no fling, the rows snap to the nearer boundary. With rows of 40, remainder 15 (at
		// most half) gives reversed2 true and delta 15, while 30 gives a forward delta of 10.
		// Remainder -10 gives a forward delta of 10, and -30 gives a reversed delta of 10.
		if (this.velocity == 0) { 
			if (remainder > 0) { 
                            this.settled = false;
                            if (remainder <= rowHeight >> 1) { 
                                    this.reversed2 = true;
                                    this.delta = remainder;
                            }else{
                                    this.reversed2 = false;
                                    this.delta = this.firstChild.getHeight() - remainder;
                            }
			} else if (remainder < 0) {
                            this.settled = false;
                            if (Math.abs(remainder) <= rowHeight >> 1) { 
                                    this.reversed2 = false;
                                    this.delta = -remainder;
                            }else{
                                    this.reversed2 = true;
                                    this.delta = this.firstChild.getHeight() + remainder;
                            }
			}
		} else if (this.velocity > 0 && this.delta > 0) { 
                        if(getHeadDirection() == 3){
                            this.reversed2 = true;
                        }else{
                            this.reversed2 = false;
                        }
                        
                        this.settled = false;
		}
                boolean needsAnimation;
                // Once already at rest, a centred day row stores its caption and asks describe for
                // the clamp distance. A positive distance animates forward; any fling or pending
                // snap always animates.
                if(this.velocity == 0 && this.settled == true){
                    MenuEntry centered = (MenuEntry) isBelowBottom();
                    if (centered != null && centered.value == 2) {
                        key = centered.label;
                        describe();
                        if(this.delta > 0){
                            this.settled = false;
                            this.reversed2 = false;
                            needsAnimation = true;
                        } else {
                            needsAnimation = false;
                        }
                    } else {
                        needsAnimation = false;
                    }
                } else {
                    needsAnimation = true;
                }

                if(needsAnimation){
                    startAnimation();
                }	
		} else {
			super.onTouchEnd(x, y);
		}
	}

	@Override
	public void setWidthValue(int value) {
		if (mode3 == 1)
			return;
		if (this.width < value) {
			this.width = value;
		} else {
			settlePrimaryBar();
			requestRelayout();
		}
	}

	@Override
	public void excute() {
		if (!focusable && System.currentTimeMillis() - lastTouchTime3 > 1000L) {
			LockEventManager.markRepaint();
			bounced = true;
		}
	}

	@Override
	public void onHeightHint(int value) {
		if (mode3 == 1)
			return;
		handleKey(value);
		requestRelayout();
	}

	/**
	 * Wraps the number by column type: 0 year, 1 month, 2 day, 3 hour, 4 minute. It then formats
	 * years to four digits, with anything at or below 0 shown as "0001", and all other types to
	 * two digits. For example, year 987 gives "0987" and month 13 gives "01". Other type values
	 * are formatted without wrapping.
	 */
	public String findChildAt(int number, int value) {
            String result = null;
		if (value == 0)
			number = wrapRange(number);
		else if (value == 1)
			number = wrapMonth(number);
		else if (value == 2)
			number = wrapDay(number);
		else if (value == 3)
			number = wrapHour(number);
		else if (value == 4)
			number = wrapMinute(number);

		if (value == 0) {
			if (number <= 0)
				result = "0001";
			else if (number < 10)
				result = "000" + number;
			else if (number < 100)
				result = "00" + number;
			else if (number < 1000)
				result = "0" + number;
			else
				result = number + "";
		}

		else {
			if (number < 10)
				result = "0" + number;
			else
				result = number + "";
		} return result;
	}

	@Override
	public boolean moveFocus(int dir) {
		if (this instanceof ItemGrid) {
			super.moveFocus(dir);
			return false;
		}

		if (getItemCount() - hiddenCount <= 1) {
			return false;
		}

		focusIndex += dir;
		if(focusIndex > getItemCount() - 1){
                    if(this.bounced == true){
                        focusIndex = getItemCount() - 1;
                        bounced = false;
                    }else{
                        focusIndex = 0;
                    }
		}else if(focusIndex < 0){
                    if(this.bounced == true){
                        focusIndex = 0;
                        bounced = false;
                    }else{
                        focusIndex = getItemCount() - 1;
                    }
                }

                BaseComponent focus = getItem(focusIndex);

		// Invisible items are skipped in the direction of travel, wrapping around the ends.
		if (!focus.isVisible()) {
			while (true) {
				focusIndex += dir;
				if (focusIndex < 0) {
					focusIndex = getItemCount() - 1;
				}
				if (focusIndex > getItemCount() - 1)
					focusIndex = 0;
				if (getItem(focusIndex).isVisible())
					break;
			}
			activeChild = getItem(focusIndex);

		} else {
			activeChild = focus;
                }

		// Reaching the first item, or the last counting hidden ones, jumps the scroll offset to
		// the top or the bottom. In that case the method returns true; every other path returns
		// false.
		if (focusIndex == 0 || focusIndex + hiddenCount == getItemCount() - 1) {
			if (focusIndex + hiddenCount == getItemCount() - 1 && getItemCount() > visibleCount) {
                            scrollOffsetY = getItemCount() * itemSize - visibleCount * itemSize;
                        }
                        else if (focusIndex == 0) {
                            scrollOffsetY = 0;
			}
			layoutPrimaryBar();
			return true;
		}
		if (dir < 0) {
			if (isScrollable()) {
				// Moving up scrolls back one row when the focused row's bottom is within the first
				// visible row, never below offset 0.
				if (activeChild.getY() + activeChild.getHeight() - scrollOffsetY <= itemSize) {
					scrollOffsetY = scrollOffsetY - itemSize;
                                }
				if (scrollOffsetY < 0)
					scrollOffsetY = 0;
				layoutPrimaryBar();
			}
		} else {
			if (isScrollable()) {
				// Moving down scrolls one row when the focused row goes past the visible rows.
				// With the next arrow showing, it scrolls already at the last visible slot. The
				// offset is limited to (itemCount - visibleCount) × itemSize.
				int offset = activeChild.getY() - scrollOffsetY;
				if (offset >= visibleCount * itemSize
						|| (nextArrow != null && nextArrow.isVisible() && offset >= (visibleCount - 1)
								* itemSize)) {
					scrollOffsetY = scrollOffsetY + itemSize;
                                }
				if (getItemCount() > visibleCount
						&& scrollOffsetY > getItemCount() * itemSize - visibleCount * itemSize)
					scrollOffsetY = getItemCount() * itemSize - visibleCount * itemSize;
				layoutPrimaryBar();
			}
		}
		return false;
	}

	@Override
	public void onPositionChanged(int value) {
		if (this.lastChild != null) {
			int y = 0;
			if (getHeight() > ScreenConfig.availableHeight) {
				setHeight(ScreenConfig.availableHeight);
                                FrameManager.getCurrentFrame().getContentPane().requestRelayout();
			} else {
				y = ScreenConfig.screenHeight
						- ScreenConfig.fontTextSize - getHeight();
				setY(y);
			}

		}
	}

	@Override
	public int getInsetTop() {
		return ScreenConfig.statusBarHeight;
	}

	/**
	 * Sets the flag that getActiveLeaf and updateHeadRange read.
	 */
	public void settleIfNeeded(boolean value) {
		this.open = value;
	}

	@Override
	public int getInsetBottom() {
		return ScreenConfig.availableHeight;
	}

        
	/**
	 * Each call starts a new RepaintThread for this column.
	 */
	public void startAnimation() {
            new RepaintThread(this).start();
	}

        public void setWrapping(boolean wrap){
                wrapping = wrap;
        }             

	/** Decoration drawn over the column after its rows. */
	private IconItem overlay;

}
