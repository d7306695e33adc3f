/*
 * Lays out a vertical list of ListItemCell rows inside an input container and reports the checked
 * rows' tags as its value. Rows form a chain walked from firstChild along previous links. Each add
 * or layout pass raises the container height by a row's height plus itemGap and places that row at
 * the bottom of the new height. The mode setters store a flag and push it into every existing row,
 * and addItem copies the current flags into new rows. Selecting a row stores it in selectedItem,
 * and the touch handlers then send touches to that row unless they land on its delete or edit
 * button.
 */
package com.calvolia.widget;

import java.util.Vector;

/**
 * 输入组件容器
 *
 */
public class ChoiceGroup extends InputItem implements ComponentClickListener {
	/**
	 * Set only by selectItem and read by beginTouch and onTouchEnd to route touches; dispose
	 * clears it.
	 */
	public ListItemCell selectedItem;

	/** 是否为分组菜单 */
	public boolean checkMode = false;

	/** 是否锁定模式 */
	public boolean lockedMode = false;
	
	/** 是否为一键切换所选内容模式 */
	public static boolean fastMode=false;

	/** 条目间的间隔 */
	public int itemGap = 1;

	/**
	 * Copied into each row's shouldAnimate by addItem and setEnabledFlag3.
	 */
	public boolean enabledFlag2 = true;

	/** 自动选择 */
	public boolean autoSelect = true;

	private boolean wrap = true;

	public ChoiceGroup(int xywh) {
		super(xywh, 0);
	}

	/**
	 * 判断当前容器是否包含该子项
	 */
	private boolean contains(ListItemCell baseView) {
		// Walks the whole chain without stopping at a match, comparing with equals; an empty group
		// gives false.
		boolean flag = false;
		AbstractComponent nextItem = firstChild;
		while (nextItem != null) {
			if (nextItem.equals(baseView)) {
				flag = true;
			}
			nextItem = nextItem.previous;
		}

		return flag;
	}

	/**
	 * 设置条目间的间隔
	 *
	 * @return 1 间隔改变 -1 间隔无变化
	 */
	public byte setGap(int val) {
		// Returns -1 when val already equals itemGap, otherwise 1. Only rows whose dividerHeight
		// differs from val are changed. Each such row adds its height to the group and starts at
		// the new inner height minus its own height, because dividerHeight and itemGap also cancel
		// in the Y formula. Rows already at val add no height and keep their place.
		if (this.itemGap == val) {
			return -1;
		} else {
			this.itemGap = val;
			AbstractComponent nextItem = this.firstChild;
			while (nextItem != null) {
				if (nextItem instanceof ListItemCell) {
					ListItemCell listItem = ((ListItemCell) nextItem);
					if (listItem.dividerHeight != val) {
						listItem.dividerHeight = this.itemGap;
						// After the line above dividerHeight equals itemGap, so the last two terms
						// cancel: inner 100 plus an item of 40 gives 140.
						this.setOuterHeight(this.getInnerHeight() + listItem.getOuterHeight() - listItem.dividerHeight + this.itemGap);
						listItem.setY(this.getInnerHeight() - listItem.getOuterHeight() - listItem.dividerHeight + this.itemGap);
					}
				} // if
				nextItem = nextItem.previous;
			}
		}
		return 1;
	}

	/**
	 * @param str
	 *            标签
	 * @param val
	 *            值
	 */
	public int addChild(Object str, AbstractComponent val) {
		// 当前容器高度增加
		setOuterHeight(this.getInnerHeight() + val.getOuterHeight() + this.itemGap);

		// 条目Y位置调整
		val.setY(this.getInnerHeight() - val.getOuterHeight() + this.itemGap);

		// ChoiceGroup内条目设定锁定模式
		ListItemCell listItemCell = ((ListItemCell) val);
		// fastMode is static, so whatever mode was last set on any group decides whether the new
		// row slides in and is locked2. val must be a ListItemCell, or the cast above throws after
		// height and Y were already changed.
		if(fastMode){
			listItemCell.startSlideIn();
			listItemCell.locked2=true;
		}else {
			listItemCell.startSlideOut();
			listItemCell.locked2=false;
		}
		listItemCell.showArrow = lockedMode;

		// The row is linked only after it has been sized and flagged; the result is whatever
		// appendChild returns.
		return super.appendChild(val);
	}

	@Override
	public void setProperty(int index, Object value) {
		// Values that are not ListItemCell are ignored. The row at index, counted from firstChild
		// along previous links, is replaced in the chain by value, which takes over its X, Y and
		// width.
		if (value instanceof ListItemCell) {
			ListItemCell listItem = (ListItemCell) value;

			int i = 0;
			AbstractComponent nextItem = firstChild;
			while (nextItem != null) {
				if (index == i) {
					if (!nextItem.equals(listItem)) {
						// 设置位置
						listItem.setX(nextItem.getX());
						listItem.setY(nextItem.getY());
						listItem.setWidth(nextItem.getWidth());

						// firstChild and lastChild follow the old node, also when it is the only
						// child; each link is moved only when the old node has that neighbour.
						if (lastChild == nextItem) {
							lastChild = listItem;
						}
						if (firstChild == nextItem) {
							firstChild = listItem;
						}

						if (nextItem.next != null) {
							listItem.next = nextItem.next;
							nextItem.next.previous = listItem;
							nextItem.next = null;
						}

						if (nextItem.previous != null) {
							listItem.previous = nextItem.previous;
							nextItem.previous.next = listItem;
							nextItem.previous = null;
						}
					}
					// Incrementing before break leaves i above index on a hit, so the append test
					// below fails; a hit at index 2 leaves i at 3.
					i++;
					break;
				}
				i++;
				nextItem = nextItem.previous;
			}

			// On a miss i equals the row count, so an index at or past the end appends. A negative
			// index matches nothing and appends nothing, yet the steps below still run.
			if (index>=i) {
				// 未找到时,增加到最后
				appendChild(listItem);
			}

			listItem.setParent(this);

			listItem.relayoutChildren();
			// Clicks from the row now reach this group's componentClick.
			listItem.setClickListener(this);
			if(UiManager.getCurrentFrame() instanceof Page){
				Navigator.showPage((Page)UiManager.getCurrentFrame());
			}
			LockEventManager.markRepaint();
		} // if
	}

	/**
	 * 用户可以是用该方法强制选择当前项
	 */
	public synchronized void select(ListItemCell baseView) {
		selectItem(baseView, true);
	}

	/**
	 * 用户选择当前Item,并启动滑出线程
	 */
	public synchronized void selectItem(ListItemCell baseView, boolean keys) {
		// Rows outside this group are ignored. Each accepted call decrements itemCount, even for a
		// row selected again, and starts a new SlideOutThread; select always passes true for keys.
		if (contains(baseView)) {
			selectedItem = baseView;
			new SlideOutThread(this, keys, baseView).start();
			itemCount--;
		} // if
	}

	/**
	 * Values that are not ListItemCell are dropped. The row takes the current checkMode and
	 * enabledFlag2 after addChild, and is relaid out so those flags apply.
	 */
	public void addItem(Object str, StyledView val) {
		if (val instanceof ListItemCell) {
			addChild(str, (ListItemCell) val);
			ListItemCell listItem = ((ListItemCell) val);
			listItem.showCheckbox = checkMode;
			listItem.shouldAnimate = enabledFlag2;
			listItem.relayoutChildren();
		} // if
	}

	@Override
	public boolean[] checkTouchMove(int start, int stop) {
		return super.checkTouchMove(start, stop);
	}

	public boolean isTailOverscroll() {
		return this.wrap;
	}

	/**
	 * Every child is cast to ListItemCell. A row counts only when it is checked and its checkbox
	 * is shown; the result is in chain order and empty when none match.
	 */
	public Vector isAboveTop() {
		Vector result = new Vector();

		AbstractComponent nextItem = firstChild;
		while (nextItem != null) {
			ListItemCell listItem = (ListItemCell) nextItem;
			if (listItem.isChecked() && listItem.showCheckbox) {
				result.addElement(listItem);
			}

			nextItem = nextItem.previous;
		}

		return result;
	}

	public boolean isBelowBottom() {
		return lockedMode;
	}

	public boolean syncPrimaryBar() {
		return checkMode;
	}

	public int isLeftOverscroll() {
		return itemGap;
	}

	public boolean isRightOverscroll() {
		return enabledFlag2;
	}

	@Override
	public Object getValue() {
		StringBuffer buffer = new StringBuffer();

		Vector rtv;
		Object val;
		ListItemCell linx;
		// Without checkMode the value is null. With it, tags are joined with ';' and null or empty
		// tags are skipped. Tags "a", "", "b" build "a;b;", and the trailing ';' is then removed
		// to give "a;b". No qualifying rows give an empty string.
		if (checkMode) {
			rtv = isAboveTop();
			if (rtv != null) {
				int len = rtv.size();
				for (int i = 0; i < len; i++) {
					val = rtv.elementAt(i);
					if (val instanceof ListItemCell) {
						linx = (ListItemCell) val;
						if (linx.tag != null && !"".equals(linx.tag)) {
							buffer.append(linx.tag).append(";");
						}
					}
				}
			}

			// 删除最后一个;符号
			if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }

			return buffer.toString();
		}

		return null;
	}

	@Override
	public void beginTouch(int xx, int yy) {

		// When a row is selected and the touch misses both its buttons, the row runs its load
		// animation and release, and the container never sees the touch. The delete test shifts y
		// by the row's Y; the edit test shifts it by the group's Y.
		if((selectedItem!=null)
				 && !HtmlBuilder.isInBounds(xx + getX(), (yy - selectedItem.getY()),selectedItem.deleteButton)
				 && !HtmlBuilder.isInBounds(xx+getX(), (yy+getY()), selectedItem.editButton)){
			selectedItem.startLoadAnimation();
			selectedItem.startRelease();
		}else{
			super.beginTouch(xx, yy);
		}
	}

	@Override
	public void onTouchEnd(int xx, int yy) {
		// Uses the same test as beginTouch, so a touch that beginTouch consumed also has its end
		// swallowed here.
		if((selectedItem!=null)
				 && !HtmlBuilder.isInBounds(xx + getX(), (yy - selectedItem.getY()),selectedItem.deleteButton)
				 && !HtmlBuilder.isInBounds(xx+getX(), (yy+getY()), selectedItem.editButton)){
			// 有选中项且触点不在其按钮内时不处理
		}else{
			super.onTouchEnd(xx, yy);
		}
	}

	@Override
	public void dispose() {
		if (firstChild != null) {
			AbstractComponent item = firstChild, next = null;
			while (item != null) {
				// The previous link is saved before it is cleared; otherwise the walk would stop
				// after the first row.
				next = item.previous;
				item.next = null;
				item.previous = null;
				item.enclosingContainer = null;
				item.dispose();
				item = next;
			}// while
		}

		firstChild = null;
		lastChild = null;
		activeChild = null;
		clickListener = null;
		enclosingContainer = null;
		selectedItem = null;

		// Only entries that implement Disposable are disposed. entries ends as null, so
		// removeChild cannot run afterwards.
		if (entries != null) {
			int size = entries.size();
			Object obj = null;
			for (int i = 0; i < size; i++) {
				obj = entries.elementAt(i);
				if (obj instanceof com.calvolia.listener.Disposable) {
					((com.calvolia.listener.Disposable) obj).dispose();
				}
			}
		}

		entries = null;
	}

	@Override
	public boolean removeChild(AbstractComponent val) {
		entries.remove(val);
		return super.removeChild(val);
	}

	/**
	 * 设置宽度并重新排列子项
	 *
	 */
	@Override
	public void setWidthValue(int val) {
		super.setWidthValue(val);
		// Dividers and itemGap are recomputed first, then the height is rebuilt from zero over
		// selectable items only.
		setAutoSelect(autoSelect);
		// Height added by setAutoSelect is discarded here. Each selectable row then adds its
		// height plus itemGap and is placed at the height before its addition. With gap 0 and rows
		// of 30 and 20, the offsets past the inner Y are 0 and 30, and the height ends at 50.
		setOuterHeight(0);

		AbstractComponent item = firstChild;
		while (item != null) {
			if (item.isSelectable()) { // 处于显示状态的项
				setOuterHeight(this.getInnerHeight() + item.getOuterHeight() + this.itemGap);
				item.setYWithOffset(getInnerY() - getY() + this.getInnerHeight() - item.getOuterHeight());
				item.setXWithOffset(getInnerX() - getX());
			}
			item = item.previous;
		}
	}

	/**
	 * 设置当前容器是否具备自动循环功能
	 *
	 * @param boolean b 设为true后,容器支持自动循环
	 */
	public void setWrap(boolean b) {
		this.wrap = b;
	}
	/**
	 * @param fastMode 为一键切换所选内容模式
	 */
	public void setFastMode(boolean fastMode) {
		// Because the field is static, the value also governs rows added later to other groups,
		// but only this group's rows slide here. The slide restarts even when the mode is
		// unchanged.
		this.fastMode = fastMode;
		AbstractComponent nextItem = this.firstChild;
		while (nextItem != null) {
			if (nextItem instanceof ListItemCell) {
				ListItemCell listItem = ((ListItemCell) nextItem);
				if(fastMode){
					listItem.startSlideIn();
					listItem.locked2=true;
				}else {
					listItem.startSlideOut();
					listItem.locked2=false;
				}
			} // if
			nextItem = nextItem.previous;
		}
	}

	/**
	 * 设置锁定模式
	 *
	 * @param showDivider
	 * @return -1 未改变 0 改变
	 */
	public byte setLocked2(boolean showDivider) {
		// The argument sets lockedMode and each row's showArrow. Returns -1 when unchanged and 0
		// after a change; only rows whose arrow differs are relaid out.
		if (lockedMode == showDivider) {
			return -1;
		} else {
			lockedMode = showDivider;
			AbstractComponent nextItem = firstChild;
			while (nextItem != null) {
				if (nextItem instanceof ListItemCell) {
					ListItemCell listItem = ((ListItemCell) nextItem);
					if (listItem.showArrow != showDivider) {
						listItem.showArrow = lockedMode;
						listItem.relayoutChildren();
					}
				} // if
				nextItem = nextItem.previous;
			}
		}
		return 0;
	}

	/**
	 * 设置分组模式
	 *
	 * @param checkMode
	 * @return -1 未改变 1 改变
	 */
	public byte setCheckMode(boolean checkMode) {
		// Returns -1 when unchanged, else 1. Rows whose checkbox visibility changes are relaid
		// out, and those checkboxes decide what getValue reports.
		if (this.checkMode == checkMode) {
			return -1;
		} else {
			this.checkMode = checkMode;

			AbstractComponent nextItem = firstChild;
			while (nextItem != null) {
				if (nextItem instanceof ListItemCell) {
					ListItemCell listItem = ((ListItemCell) nextItem);
					if (listItem.showCheckbox != checkMode) {
						listItem.showCheckbox = checkMode;
						listItem.relayoutChildren();
					}
				} // if
				nextItem = nextItem.previous;
			}
		}
		return 1;
	}

	/**
	 * Always returns 1 and reprocesses every row, even when the flag is unchanged. Row heights are
	 * added to the current group height instead of rebuilt from zero, which is why setWidthValue
	 * resets it afterwards.
	 */
	public byte setAutoSelect(boolean autoSelect) {
		this.autoSelect = autoSelect;

		AbstractComponent nextItem = firstChild;
		while (nextItem != null) {
			if (nextItem instanceof ListItemCell) {
				ListItemCell listItem = ((ListItemCell) nextItem);
				listItem.showDivider = this.autoSelect;
				// itemGap is rewritten for each item and ends with the value of the last one visited;
				// lastChild always gets a divider of 0.
				if(this.autoSelect && nextItem!=lastChild) {
					listItem.dividerHeight = 1;
					this.itemGap=1;
				}else {
					listItem.dividerHeight = 0;
					this.itemGap=0;
				}
				//容器的高度=当前的高度+item的高度-item分隔线的高度+容器的间距
				this.setOuterHeight(this.getInnerHeight() + listItem.getOuterHeight() -listItem.dividerHeight+this.itemGap);
				//item的坐标y=当前的内容区高度-item的高度-item分隔线的高度+容器间距
				listItem.setY(this.getInnerHeight() - listItem.getOuterHeight() - listItem.dividerHeight+ this.itemGap);
			} // if
			nextItem = nextItem.previous;
		}
		return 1;
	}



	/**
	 * 一键移除所选内容 是否使用动画效果
	 *
	 * @param value
	 * @return -1 未改变 0 改变
	 */
	public byte setEnabledFlag3(boolean value) {
		// Returns -1 when unchanged and 0 after a change. A focused row also has the flag applied
		// to its contentView.
		if (enabledFlag2 == value) {
			return -1;
		} else {
			enabledFlag2 = value;
			AbstractComponent nextItem = firstChild;
			while (nextItem != null) {
				if (nextItem instanceof ListItemCell) {
					ListItemCell listItem = ((ListItemCell) nextItem);
					if (listItem.shouldAnimate != value) {
						listItem.shouldAnimate = value;
					}
					if(listItem.focused){ //获取焦点的item
						ListItemCell.applyFlagToPanel(listItem.contentView,enabledFlag2);
					}
				} // if
				nextItem = nextItem.previous;
			}
		}
		return 0;
	}

	/** Number of attachment rows the form lists (BinaryAttachmentForm keeps it). */
	public int itemCount = 0;

	/** A click on a cell goes on to the group's own listener. */
	@Override
	public void componentClick(AbstractComponent component, int x, int y, int action) {
		// Cells set up in setProperty point at this group, so forwarding to a listener that is the
		// group itself would call this method again without end.
		if (clickListener != null && clickListener != this) {
			clickListener.componentClick(component, x, y, action);
		}
	}
}
