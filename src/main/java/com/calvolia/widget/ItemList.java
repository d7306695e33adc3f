/*
 * Keeps a vertical stack of item components inside a SwipeView, and tracks an item count and a
 * per-item index alongside the inherited child chain. Walking from firstChild along the previous
 * links visits items from first to last; the next links run the other way. addItem stacks each new
 * item under the last one and grows the list's height. removeItem, swapChildren and waitForRelease
 * keep itemCount and the indices in step, settlePrimaryBar and isInPrimaryBounce restack items
 * from the top, and item clicks go to the registered OnLayoutListener.
 */
package com.calvolia.widget;

import com.calvolia.runtime.StringUtil;

public class ItemList extends SwipeView implements ComponentClickListener {
  private boolean keepFocus = false;
  private OnLayoutListener itemListener = null;
  public int gap = 20;
  /**
   * Kept in step with the chain by addItem, removeItem, swapChildren and reset rather than
   * counted, and getItems trusts it.
   */
  public int itemCount = 0;

  public ItemList(int width, int height) {
    super(width, height);
    selectedIndex = -1;
    setWidth(width);
    setHeight(height + 2);

    setClickListener(this);
    layoutMode = 2;

    edgeAction = 2;
  }

  /**
   * Walks index steps from the first item; a negative index or one past the end, such as 3 in a
   * two-item list, yields null.
   */
  public BaseComponent getItem(int index) {
    int i = 0;
    AbstractComponent child = firstChild;

    while (child != null) {
      if (index == i) {
        return (BaseComponent) child;
      }

      i++;
      child = child.previous;
    }

    return null;
  }

  public void onItemAdded(BaseComponent item) {
  }

  public void addItem(BaseComponent item, int y, boolean numbered) {
    if (item != null) {
      item.setX(0);

      // Once the list has items the y argument is ignored and the item sits directly under the
      // current last child.
      if (getItemCount() == 0 || lastChild == null) {
        item.setY(y);
      } else {
        item.setY(lastChild.getY() + lastChild.getHeight());
      }

      item.setWidth(width);
      item.setClickListener(this);
      // The count rises before placeItem runs, so the first item added to an empty list gets index
      // 1, and a numbered MenuEntry is numbered only as the first to ninth item.
      itemCount++;

      if (itemCount > 0) {
        // itemCount is at least 1 here, so the height always becomes the bottom of the item just
        // placed.
        setHeight(item.getY() + item.getHeight());
      }

      placeItem(item, numbered);
      super.appendChild(item);
    }
  }

  /**
   * MenuEntry items are numbered only while fewer than 10 items exist and numbered is set, otherwise
   * -1. Other items always take the count.
   */
  public void placeItem(BaseComponent item, boolean numbered) {
    if (item instanceof MenuEntry) {
      if ((getItemCount() < 10) && numbered) {
        item.index = getItemCount();
      } else {
        item.index = -1;
      }
    } else {
      item.index = getItemCount();
    }
  }

  public void setItemListener(OnLayoutListener listener) {
    itemListener = listener;
  }

  @Override
  public boolean swapChildren(AbstractComponent targetChild, AbstractComponent childToRemove, boolean removeFirst) {
    // Only a successful swap changes the count, the indices and the height, which grows by
    // childToRemove's height.
    if (super.swapChildren(targetChild, childToRemove, removeFirst)) {
      itemCount++;
      updateIndices(targetChild, childToRemove);
      setHeight(getHeight() + childToRemove.getHeight());

      return true;
    }

    return false;
  }

  public boolean removeItem(AbstractComponent child, boolean relayout, boolean focus) {
    boolean removed = false;

    // Focus moves on while the child is still linked, so focus never stays on the removed item.
    if (child.isFocusedInParent()) {
      super.moveFocus(1);
    }

    // Captured before unlinking: this is the item after child in list order, and updateFocus
    // lowers its index and every later one.
    AbstractComponent prev = child.previous;

    if (super.removeChild(child)) {
      removed = true;

      if (removed) {
        itemCount--;

        if (focus) {
          updateFocus(prev);
        }
      }
    }

    if (removed && relayout) {
      settlePrimaryBar();
    }

    return removed;
  }

  @Override
  public boolean filterEvent(boolean forward, Page next) {
    // Each child's result becomes the flag given to the next child; the page argument is not
    // passed down.
    AbstractComponent child = firstChild;

    while (child != null) {
      forward = child.filterEvent(forward, null);
      child = child.previous;
    }

    return forward;
  }

  @Override
  public void setActive(boolean active, boolean focus) {
    if (active) {
      super.setActive(active, focus);
    } else {
      super.onDeselected(true);

      // With keepFocus, enclosingContainer must be non-null, since its active child is cleared
      // unconditionally.
      if (keepFocus) {
        activeChild = null;
        enclosingContainer.activeChild = null;
      } else {
        // Without keepFocus, the container's active child is cleared only when this list is its
        // active leaf.
        if (enclosingContainer != null && enclosingContainer.getActiveLeaf() == this) {
          enclosingContainer.activeChild = null;
        }
      }
      onDeselected(focus);
    }
  }

  @Override
  public void reset() {
    super.reset();
    itemCount = 0;
  }

  public BaseComponent fixHttpScheme(String id) {
    AbstractComponent child = firstChild;

    while (child != null) {
      if (StringUtil.isEqual(id, child.getId())) {
        return (BaseComponent) child;
      }

      child = child.previous;
    }

    return null;
  }

  public boolean detachItem(AbstractComponent comp, boolean relayout) {
    return removeItem(comp, relayout, true);
  }

  public void isPastRightEdge() {
    gap = 0;
  }

  public int getItemCount() {
    return itemCount;
  }

  public int waitForRelease() {
    // Walks from the last item to the first; removals skip their own relayout, and one
    // settlePrimaryBar call restacks the survivors. Returns how many items were removed.
    AbstractComponent child = lastChild;
    int count = 0;

    while (child != null) {
      if (((BaseComponent) child).isRemovable()) {
        detachItem(child, false);
        onItemAdded(((BaseComponent) child));
        ++count;
      }

      child = child.next;
    }

    settlePrimaryBar();

    return count;
  }

  public BaseComponent getCurrentItem() {
    AbstractComponent child = firstChild;
    BaseComponent c = null;

    // Returns the first focused item; if none is focused, the loop ends on the last item and
    // returns it, and an empty list gives null.
    while (child != null) {
      c = (BaseComponent) child;

      if (c.focused) {
        break;
      }

      child = child.previous;
    }

    return c;
  }

  public void settlePrimaryBar() {
    // Only shown items are measured and stacked; hidden ones keep their y and add no height. Shown
    // heights 30 and 40 around a hidden item give y 0 and 30 and a height of 70.
    int y = 0;
    AbstractComponent child = firstChild;

    while (child != null) {
      BaseComponent item = (BaseComponent) child;

      if (item.isShown()) {
        item.measure();
        item.setY(y);
        y += child.getHeight();
      }

      child = child.previous;
    }

    setHeight(y);
    fillHeight = y;
  }

  public OnLayoutListener isFocusedTarget() {
    return itemListener;
  }

  public int isInPrimaryBounce() {
    // Unlike settlePrimaryBar, every item is measured and stacked, shown or not.
    int y = 0;
    AbstractComponent child = firstChild;

    while (child != null) {
      BaseComponent item = (BaseComponent) child;
      item.measure();
      item.setY(y);
      y += child.getHeight();
      child = child.previous;
    }

    if (lastChild == null) {
      setHeight(0);

      return 0;
    } else {
      // Returns how far the last item's bottom lies past the current height: with height 100 and
      // items totalling 130 it returns 30 and the height becomes 130. A shorter stack gives a
      // negative value.
      y = (lastChild.getY() + lastChild.getHeight()) - height;

      setHeight(height + y);
    }

    return y;
  }

  /**
   * child takes index 0 when c is null, otherwise c's index plus one, and every later item rises
   * by one; each later item is cast, so each must be a BaseComponent.
   */
  public void updateIndices(AbstractComponent c, AbstractComponent child) {
    if (child instanceof BaseComponent) {
      BaseComponent item = (BaseComponent) child;

      if (c == null) {
        item.index = 0;
      } else {
        item.index = ((BaseComponent) c).index + 1;
      }

      while (item != null) {
        if ((item = (BaseComponent) item.previous) != null) {
          ++item.index;
        }
      }
    }
  }

  @Override
  public void componentClick(AbstractComponent comp, int x, int y, int type) {
    if (comp instanceof BaseComponent) {
      if (itemListener != null) {
        // Type 4 reports the list's horizontal centre instead of the click's x.
        int d_x = (type == 4) ? getWidth() / 2 : x;
        itemListener.onLayout(this, (BaseComponent) comp, d_x, y,
            12);
      }
    }
  }

  @Override
  public boolean isVisibleIn(Object view) {
    return true;
  }

  @Override
  public void dispose() {
    clickListener = null;
    itemListener = null;
    super.dispose();
  }

  /**
   * Lowers by one the index of child and of every item after it in list order.
   */
  public void updateFocus(AbstractComponent child) {
    if (child instanceof BaseComponent) {
      BaseComponent item = (BaseComponent) child;

      if (item != null) {
        --item.index;
      }

      while (item != null) {
        if ((item = (BaseComponent) item.previous) != null) {
          --item.index;
        }
      }
    }
  }

  @Override
  public void onPositionChanged(int y) {
    // The incoming y is discarded, and the container receives the height change measured by
    // isInPrimaryBounce.
    y = isInPrimaryBounce();

    if (enclosingContainer != null) {
      enclosingContainer.onPositionChanged(y);
    }
  }

  public void notifyParent(boolean targetBottom) {
  }

  public void setKeepFocus(boolean flag) {
    keepFocus = flag;
  }

  /** The items from first to last, or null when the list is empty. */
  public BaseComponent[] getItems() {
    if (itemCount == 0 || firstChild == null) {
      return null;
    }
    java.util.ArrayList items = new java.util.ArrayList();
    for (AbstractComponent child = firstChild; child != null; child = child.previous) {
      items.add(child);
    }
    return (BaseComponent[]) items.toArray(new BaseComponent[items.size()]);
  }
}
