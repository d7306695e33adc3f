/*
 * Shows a tree of MenuNode rows as one flat, scrollable column: layoutTree walks the model depth
 * first and appends each row, so a node's descendants follow it directly. Expanding a node either
 * inserts its loaded children after it or, when it has a url and no children, adds a loading row,
 * starts the ticker and requests the children with a StreamReceiver callback. Collapsing removes
 * descendant rows again. relayout stacks the rows and records the widest in scrollRange, which
 * bounds the sideways scrolling driven by onWidthHint. getValue and getDisplayText join node
 * values or titles with semicolons.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.TreeScrollView;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;
import java.util.ArrayList;

public class TreeView extends SwipeView implements Bindable, MarkerInterface {
  /**
   * Model root; rebuild, refresh and the value getters all start from it.
   */
  private MenuNode root = null;
  /**
   * Set by addNode for a selected node, and read by layoutPages when multiSelect is off.
   */
  public MenuNode selectedNode = null;
  public int scrollPos2 = 0;
  public String label = null;
  public boolean multiSelect = true;
  /**
   * Widest row width seen by relayout; collapseChildren resets it to 0, and onWidthHint clamps
   * sideways scrolling to it.
   */
  int scrollRange = 0;
  int scrollOffset = 0;
  int padding = 0;
  /**
   * When false, dispose leaves the inherited components and the root in place and only stops the
   * ticker.
   */
  private boolean ownsRoot = true;
  private boolean includeHidden = true;
  /**
   * layoutTree descends only into children whose depth is below this value.
   */
  public int maxDepth;
  public int pendingScrolls = 0;
  int scrollStep = 0;
  BasePage owner;
  /**
   * Loading animation: expandNode registers it with DrawableCache, it is removed when loading ends
   * or fails, and dispose stops it.
   */
  ProgressComponent ticker;
  /** Width of the widest row laid out, which rows fill when the tree scrolls sideways. */
  public int contentWidth = 0;
  int defaultHeight = Constants.defaultItemHeight;
  private boolean collapsed = false;

  public TreeView(int width, int height, BasePage owner) {
    super(width, height);
    this.owner = owner;
    // findChildAt creates the ticker and sets the size and the scrolling options, with bounce
    // turned off.
    findChildAt(width, height);
  }

  // Marks the loading placeholder children as finished and stops the ticker.
  private void markNewChildren(MenuNode parent) {
    ArrayList children = parent.getTreeChildren();
    int size = children.size();

    for (int i = 0; i < size; i++) {
      MenuNode element = (MenuNode) children.get(i);

      // Rows are matched by a title equal to the loading text; each match gets the loaded badge
      // and the hideIcon flag, which collapseChildren later uses to drop it.
      if (element != null
          && ((MenuNode) element).getTitle().equals(Strings.loadingText)) {
        ((MenuNode) element).badge = Strings.loadedText;
        DrawableCache.getInstance().removeAnimation(ticker);
        ((MenuNode) element).hideIcon = true;
      }
    }
  }

  /**
   * Refreshes whatever shows the tree: Navigator refreshes a Page, any other BasePage gets a new
   * view, a TreeScrollView layout source updates its content, and a MapStatusSink top parent is
   * reshown only while it is the current dialog.
   */
  void updateHeadRange() {
    if (this.getPage() instanceof BasePage) {
      if (this.getPage() instanceof Page) {
        Navigator.refreshPage((Page) this.getPage());
        return;
      }

      LayoutManager.getInstance().createViewFor(this.getPage());
      return;
    }

    if (this.getLayoutSource() != null
        && this.getLayoutSource() instanceof TreeScrollView) {
      ((TreeScrollView) this.getLayoutSource()).updateContent();
    } else if (LayoutManager
        .getTopParent(this) instanceof MapStatusSink) {
      MapStatusSink _dialog = (MapStatusSink) LayoutManager
          .getTopParent(this);

      if (DialogManager.currentDialog == _dialog) {
        LayoutManager.getInstance().showDialogMenu(_dialog);
      }
    }
  }

  private void relayout(MenuNode node, int width) {
    setInnerWidth(width);

    if (firstChild == null) {
      return;
    }

    AbstractComponent child = firstChild;
    int y = 0;

    // Rows are stacked from y 0 at the new width; scrollRange only grows here, so it keeps the
    // widest row until collapseChildren clears it.
    while (child != null) {
      child.setInnerWidth(width);
      child.setY(y);
      y += child.getHeight();

      int childWidth = ((MenuNode) child).getRowWidth();

      if (scrollRange < childWidth) {
        scrollRange = childWidth;
      }

      child = child.previous;
    }

    if (!heightIsPercent && priority != 4) {
      setInnerHeight(y);
    }

    maxHeight = scrollRange;
    fillHeight = y;

    updateHeadVisibility(this.getHeadVisible() || this.getTailVisible());
    layoutContent();
    updateLayout();
  }

  private void linkParent(MenuNode parent, MenuNode node) {
    node.parent = parent;
  }

  private void findChildAt(int width, int height) {
    ticker = new ProgressComponent(true);
    ticker.setType(5);
    setWidth(width);
    setHeight(height);
    edgeAction = 2;
    setScrollEnabled(true);
    setBounceEnabled(false);
    headerScrollable = true;
    stretchHead = true;
  }

  public void layout(int newWidth) {
    relayout(root, newWidth);
  }

  public void scrollTo2(int offset) {
    if (secondaryBar != null) {
      secondaryBar.setOffset(offset);
    }
  }

  /**
   * Appends rows in pre-order and returns y plus the heights of all appended rows; rebuild starts
   * at 5, so two leaf children of height 30 return 65. The node is flagged expanded and loaded
   * only if it has a child.
   */
  public int layoutTree(MenuNode node, int x, int y, BasePage page) {
    if (node.hasChildren()) {
      int count = node.getChildCount();

      for (int i = 0; i < count; i++) {
        node.setExpandedFlag(true);
        node.markLoaded(true);

        MenuNode child = node.getChild(i);
        // Sibling links are cleared before appendChild places the row at the end of the chain.
        child.next = null;
        child.previous = null;
        y += child.getHeight();
        appendChild((AbstractComponent) child);
        contentWidth = Math.max(contentWidth, child.getRowWidth());
        linkParent(node, child);

        if (child.getDepth() < this.maxDepth) {
          y = layoutTree(child, child.getX(), y, owner);
        }
      }
    }

    return y;
  }

  /**
   * Children of node could not be loaded: the loading row is dropped, the node collapses and
   * the loading animation stops.
   */
  public static void handleFailure(TreeView tree, MenuNode node) {
    // collapseNode runs before the children are replaced, so it still finds the loading row and
    // removes its component; the empty list then drops it from the model.
    DrawableCache.getInstance().removeAnimation(tree.ticker);
    tree.collapseNode(node);
    node.setChildren(new ArrayList());
    tree.updateHeadRange();
    LockEventManager.markRepaint();
  }

  /** Removes a node (with its children) from the tree and lays the tree out again. */
  public void removeNode(MenuNode node, Object context) {
    // A node with no tree parent detaches nothing, but the tree is still rebuilt from root.
    MenuNode parentNode = node.getTreeParent();
    if (parentNode != null) {
      parentNode.getTreeChildren().remove(node);
    }
    reset();
    rebuild(root);
    updateHeadRange();
  }

  public void setRoot(MenuNode node) {
    root = node;
  }

  public void setValueFor(MenuNode node, Object value) {
    if (node != null) {
      node.setTag(value);
      reset();
      rebuild(root);
    }
  }

  @Override
  public boolean clickAt(AbstractComponent clickedChild, int x, int y) {
    // Releases are ignored while either scroll velocity is non-zero.
    if ((tailVelocity == 0) && (headVelocity == 0)) {
      MenuNode selectedChild = (MenuNode) clickedChild;
      // The highlight set in handleTouch is cleared whether or not the release lands on the row.
      selectedChild.setDecorated(false);

      if (selectedChild.hitTest(x, y)) {
        // Only a release on the row made active by handleTouch, whose event is not consumed,
        // counts as a press and reaches the click listener in local coordinates.
        if (selectedChild == activeChild && !selectedChild.isEventConsumed()) {
          selectedChild
              .onPress(x - selectedChild.getX(), y - selectedChild.getY(), 12);

          if (selectedChild.getClickListener() != null)// 一层层往上传,
          {
            selectedChild.getClickListener().componentClick(selectedChild,
                x - selectedChild.getX(), y - selectedChild.getY(), 11);
          }
        }

        // Every release on the row ends the touch and reports it handled, even when it was not a
        // click.
        selectedChild.onTouchEnd(x - selectedChild.getX(),
            y - selectedChild.getY());

        return true;
      }
    }

    return false;
  }

  @Override
  public boolean filterEvent(boolean forward, Page page) {
    AbstractComponent widget = firstChild;

    while (widget != null) {
      forward = widget.filterEvent(forward, null);
      widget = widget.previous;
    }

    return forward;
  }

  /**
   * Returns the widest row width and the summed row heights of node's descendants, going deeper
   * while level stays below limit. The input is copied: from {0, 0}, two leaves with widths 100
   * and 150 and heights 20 give {150, 40}. When level equals limit, the caller's own array is
   * returned.
   */
  public int[] computeBounds(MenuNode node, int[] bounds, int limit, int level) {
    if (level == limit) {
      return bounds;
    }

    int[] currentBounds = new int[] { bounds[0], bounds[1] };

    if (node.hasChildren()) {
      int count = node.getChildCount();

      for (int i = 0; i < count; i++) {
        MenuNode child = node.getChild(i);

        if (currentBounds[0] < child.getRowWidth()) {
          currentBounds[0] = child.getRowWidth();
        }

        currentBounds[1] += child.getHeight();

        if (child.getDepth() < limit) {
          currentBounds = computeBounds(child, currentBounds, limit, level + 1);
        }
      }
    }

    return currentBounds;
  }

  public void settleIfNeeded(boolean collapsed) {
    this.collapsed = collapsed;
  }

  public MenuNode updateTailRange() {
    return root;
  }

  public void setOwnsRoot(boolean own) {
    ownsRoot = own;
  }

  public ArrayList layoutPrimaryBar() {
    if (root == null) {
      return null;
    }

    ArrayList list = new ArrayList();

    return root.collectNodes(root, includeHidden);
  }

  @Override
  public int getInsetTop() {
    return getScreenY();
  }

  @Override
  public int getInsetBottom() {
    // With a horizontal scroll bar, the bottom inset and getStep both reserve ScreenConfig.minGap.
    return (primaryBar != null) ? getHeight() - ScreenConfig.minGap
        : getHeight();
  }

  @Override
  public int getStep() {
    return (primaryBar != null) ? ScreenConfig.minGap : 0;
  }

  public void setIncludeHidden(boolean flag) {
    includeHidden = flag;
  }

  @Override
  public String getDataType() {
    return "txt";
  }

  /** The text shown for the tree's value: the titles of the selected nodes. */
  public String getDisplayText() {
    return layoutPages();
  }

  /**
   * With multiSelect on, joins the non-empty titles of selected nodes with semicolons and drops
   * the last one, so A and B give A;B. With it off, returns selectedNode's title.
   */
  public String layoutPages() {
    String _val = "";

    if (multiSelect) {
      ArrayList array = layoutPrimaryBar();

      if (array != null) {
        StringBuffer buf = new StringBuffer();
        String currentValue;

        for (int i = 0; i < array.size(); i++) {
          if (((MenuNode) array.get(i)).isSelected()) {
            currentValue = ((MenuNode) array.get(i)).getTitle();

            if ((currentValue != null) && !currentValue.equals("")) {
              buf.append(currentValue).append(";");
            }
          }
        }

        if (buf.length() > 1) {
          buf.deleteCharAt(buf.length() - 1);
        }

        _val = buf.toString();
      }
    } else {
      _val = selectedNode.getTitle();
    }

    return _val;
  }

  public void isHeadOverscroll() {
    MenuNode.propagateSelection(root, true);
  }

  public void isTailOverscroll() {
    MenuNode.propagateSelection(root, false);
  }

  @Override
  public Object getValue() {
    Object _value = "";

    // Unlike layoutPages, every collected node adds its value, selected or not;
    // StringBuffer.append writes a null value as the text null.
    if (multiSelect) {
      ArrayList array = layoutPrimaryBar();

      if (array != null) {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < array.size(); i++) {
          buf.append(((MenuNode) array.get(i)).getValue()).append(";");
        }

        if (buf.length() > 1) {
          // 去掉多的分号
          buf.deleteCharAt(buf.length() - 1);
        }

        _value = buf.toString();
      }
    } else {
      // With multiSelect off: the active row's value, else the last collected node's value as
      // text, else an empty string.
      if (activeChild != null) {
        _value = ((MenuNode) activeChild).getValue();
      } else {
        ArrayList list = layoutPrimaryBar();

        if ((list == null) || list.isEmpty()) {
          return "";
        }

        MenuNode node = (MenuNode) list.get(list.size() - 1);
        _value = new StringBuffer().append(node.getValue()).toString();
      }
    }

    return _value;
  }

  /**
   * Clears the rows, lays the tree out from y 5 and then reapplies selection; node must not be
   * null.
   */
  public void rebuild(MenuNode node) {
    reset();
    root = node;
    layoutTree(node, node.getX(), 5, owner);
    updateChildStates(root);
  }

  @Override
  public boolean handleTouch(AbstractComponent child, int x, int y) {
    boolean consumed = false;
    MenuNode menu = (MenuNode) child;

    // A miss, or a checked node such as the loading row added by expandNode, leaves the touch
    // unhandled.
    if (!menu.hitTest(x, y) || menu.isChecked()) {
      return consumed;
    }

    // The old active row is deactivated before the touched row is highlighted and activated.
    if (activeChild != null) {
      activeChild.setActive(false, false);
    }

    child.beginTouch(x, y);
    child.setDecorated(true);
    child.setActive(true, true);
    consumed = true;

    return consumed;
  }

  @Override
  public void onParentChanged(WidgetContainer parent) {
  }

  public void addNode(MenuNode node) {
    if (node != null) {
      // The first node added becomes the root; later ones go beneath it.
      if (root == null) {
        root = node;
      } else {
        root.addChildNode(node, false);
      }

      if (node.isSelected()) {
        selectedNode = node;
      }

      reset();
      rebuild(root);
    }
  }

  @Override
  public void setValue(Object o) {
    return;
  }

  @Override
  public void refresh() {
    MenuNode.refreshNode(root);
    MenuNode.syncExpanded(root, this);
    rebuild(root);
  }

  // Key codes: -3 collapses or scrolls back, -4 expands or scrolls forward,
  // -5 presses the focused node, -2 and -1 move the focus.
  @Override
  public void onWidthHint(int key) {
    if (firstChild == null) {
      return;
    }

    if ((activeChild != null) && (activeChild instanceof MenuNode)) {
      MenuNode current = (MenuNode) activeChild;

      // With no sideways scroll, -3 collapses an expanded row and stops there. Otherwise focus
      // moves to the row's parent unless that parent is root, and the sideways scroll returns to
      // 0.
      if (key == -3) {
        if (scrollOffsetX == 0) {
          if (current.isExpanded()) {
            collapseNode(current);

            return;
          }

          if (current.getTreeParent() != root) {
            activeChild = current.getTreeParent();
          }
        }

        scrollOffsetX = 0;

        if (primaryBar != null) {
          primaryBar.computeOffset(scrollOffsetX, scrollRange);
        }
      } else if (key == -4) {
        // On a leaf or an expanded row, -4 scrolls right by smallGap, clamped so scrollOffsetX +
        // width - scrollOffset stays within scrollRange. With width 200, scrollOffset 0 and range
        // 260, a step to 80 is cut back to 60.
        if (!current.hasChildren() || current.isExpanded()) {
          if (primaryBar != null) {
            scrollOffsetX += ScreenConfig.smallGap;

            if (((scrollOffsetX + getWidth()) - scrollOffset) > scrollRange) {
              scrollOffsetX = scrollRange - getWidth() + scrollOffset;
            }

            primaryBar.computeOffset(scrollOffsetX, scrollRange);
          }
        } else {
          if (!current.isExpanded()) {
            // showChildren copies draggable into the expanded flag, so setting it here leaves the
            // row marked expanded.
            current.draggable = true;
            showChildren(current);

            return;
          }
        }
      }
    }

    // The switch also runs after -3 and -4 are handled above, but it has no case for them.
    switch (key) {
    case -5:
    {
      forward = true;

      // A visible, non-focusable active row is pressed and clicked at the fixed local point (1,
      // 1).
      if ((activeChild != null) && activeChild.isVisibleFlag()
          && !activeChild.isFocusableFlag()) {
        MenuNode node = (MenuNode) activeChild;
        node.onPress(1, 1, 4);
        node.dispatchClick(1, 1, 4);
      }

      break;
    }

    case -2:
      // Only -2 moves are counted in pendingScrolls.
      pendingScrolls++;
      scrollStep = 1;
      moveFocus(scrollStep);

      break;

    case -1:
      scrollStep = -1;
      moveFocus(scrollStep);
      break;
    }
  }

  /**
   * Each child's subtree is handled before the child itself, and only selected nodes change; the
   * flags passed to setSelected depend on the child's tree having multiSelect on.
   */
  public void updateChildStates(MenuNode parent) {
    ArrayList children = parent.getTreeChildren();

    if (children != null) {
      int size = children.size();

      for (int i = 0; i < size; i++) {
        MenuNode child = (MenuNode) children.get(i);
        updateChildStates(child);

        if (child.isSelected()) {
          TreeView tree = child.getTreeView();

          if (!StringUtil.isEmpty(tree) && tree.multiSelect) {
            child.setSelected(true, true, true);
          } else {
            child.setSelected(true, false, false);
          }
        }
      }
    }
  }

  @Override
  public void dispose() {
    if (ownsRoot) {
      super.dispose();
      root = null;
    }

    ticker.stopAnimation();
  }

  public void expandNode(MenuNode node) {
    // With no loaded children, a request is made only when the node has a url; otherwise nothing
    // is added. Loaded children are each inserted after the previous one, so they follow the node
    // in order.
    if ((node.getTreeChildren() == null) || (node.getTreeChildren().size() <= 0)) {
      StreamReceiver sr = new StreamReceiver(this, node);

      if (!StringUtil.isEmpty(node.url)) {
        // Show a loading placeholder child while the children are requested.
        MenuNode _waiterNode = new MenuNode();
        _waiterNode.setChecked(true);
        _waiterNode.setTitle(Strings.loadingText);
        _waiterNode.badge = Strings.loadingText;
        DrawableCache ani = DrawableCache.getInstance();
        ani.addAnimation(ticker);
        _waiterNode.setLevel(node.getLevel() + 1);
        _waiterNode.setHeight(Assets.getInstance().getItemHeight());
        // Spacing around the text: with row height 40, density scale 1 and a font size of 16, it
        // is (40 - 1 - 16) / 2 = 11 by integer division.
        _waiterNode.gap = (_waiterNode.height
            - ScreenConfig.densityScale * 1 -
        GraphicsHelper.getFontSize(GraphicsHelper.createTextStyle(
            0, 0, 16))) / 2;
        _waiterNode.setOpen(false);
        _waiterNode.layout();
        _waiterNode.setWidth(node.getWidth());
        node.addChild(_waiterNode);
        node.draggable = true;
        // The flag is cleared first, so the toggle always starts from unexpanded.
        node.setExpandedFlag(false);
        node.toggleExpanded();
        // The children are requested from node.url, and the StreamReceiver built above, holding
        // this tree and node, receives the response.
        RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
        task.setName(node.url);
        task.setCallback(sr);
        task.setKeepAlive(false);
        task.setTarget("_blank");
        task.tag = "treenode";
        UiManager.getInstance().navigate(task);
      }
    } else {
      int count = node.getChildCount();
      MenuNode prev = node;

      for (int i = 0; i < count; i++) {
        MenuNode child = node.getChild(i);

        super.insertChildAfter(prev, child);
        prev = child;
      }
    }

    updateChildStates(node);
  }

  public void setNodeValue(Object value) {
    if (root != null) {
      root.clearChildren(value);
    }

    reset();
  }

  @Override
  public void setWidthValue(int w) {
    if (getWidth() != w) {
      setWidth(w);
    }
  }

  public void collapseChildren(MenuNode node) {
    if (node != null) {
      // Cleared so that the next relayout measures the widest of the remaining rows.
      scrollRange = 0;

      if (node.hasChildren()) {
        for (int i = 0; i < node.getChildCount(); i++) {
          MenuNode child = node.getChild(i);
          // draggable records whether each child was expanded, so showChildren can reopen it.
          child.draggable = child.isExpanded();
          child.setExpandedFlag(false);

          // Drop a finished loading placeholder from its parent.
          if (child.hideIcon) {
            child.hideIcon = false;
            child.badge = "";
            child.getTreeParent().getTreeChildren().remove(child);
            // The child list has shrunk by one, so the index steps back to avoid skipping the next
            // child; getChildCount is read again on each pass.
            i--;
          }

          removeChild((AbstractComponent) child);
          collapseChildren(child);
        }
      }
    }
  }

  public void showChildren(MenuNode node) {
    expandNode(node);
    // Reopens the node only if draggable is set, then reopens children that were expanded before
    // the last collapse and have children. layout runs once per call, including each recursive
    // one.
    node.setExpandedFlag(node.draggable);

    for (int i = 0; i < node.getChildCount(); i++) {
      MenuNode child = node.getChild(i);

      if (child.draggable) {
        if (node.getChild(i).hasChildren()) {
          child.setExpandedFlag(true);
          showChildren(child);
        }
      }
    }

    layout(getOuterWidth());
  }

  @Override
  public boolean moveFocus(int stepDir) {
    if (activeChild == null) {
      activeChild = firstChild;
    }

    // Forward follows previous links toward the last row and stops there; backward follows next
    // links and stops at the first row.
    if (stepDir > 0) {
      if (activeChild != lastChild) {
        activeChild = activeChild.previous;
      }

      // When getFitState is not 1 the view scrolls: a clipped view puts the row at the top,
      // otherwise the row's bottom meets the height less padding. A row at y 300, height 30, in a
      // 200-high view with padding 0 gives offset 130.
      if (getFitState(activeChild) != 1) {
        if (clipped) {
          scrollOffsetY = activeChild.getY();

          scrollTo2(scrollOffsetY);
        } else {
          scrollOffsetY = activeChild.getY() + activeChild.getHeight()
              - (getHeight() - padding);
          scrollTo2(scrollOffsetY);
        }
      }
    } else {
      if (activeChild != firstChild) {
        activeChild = activeChild.next;
      }

      if (getFitState(activeChild) != 1) {
        if (clipped) {
          scrollOffsetY = activeChild.getY();
          scrollTo2(scrollOffsetY);
        } else {
          scrollOffsetY = activeChild.getY() + activeChild.getHeight()
              - (getHeight() - padding);
          scrollTo2(scrollOffsetY);
        }
      }
    }

    getFitState(activeChild);

    // Reports false even when focus moved.
    return false;
  }

  public void collapseNode(MenuNode node) {
    collapseChildren(node);
    // The node's own expanded state is stored in draggable before it is cleared.
    node.draggable = node.isExpanded();
    node.setExpandedFlag(false);
    layout(getOuterWidth());
  }

  @Override
  protected boolean[] hitChildAt(int x, int y) {
    AbstractComponent child = firstChild;

    // The first row whose bounds hold the point returns its own move check in local coordinates.
    // Rows passed over whose hitTest still hits get the check too, but their result is ignored;
    // when no row holds the point, the result is {false, false}.
    while (child != null) {
      if (HtmlBuilder.isInBounds(x, y, child)) {
        if (activeChild == child) {
          return activeChild.checkTouchMove(x - child.getX(), y
              - child.getY());
        }

        return child.checkTouchMove(x - child.getX(), y - child.getY());
      }

      if (((MenuNode) child).hitTest(x, y)) {
        child.checkTouchMove(x - child.getX(), y - child.getY());
      }

      child = child.previous;
    }

    boolean[] hitInfo = { false, false };

    return hitInfo;
  }

  @Override
  public void onFocusChanged(boolean focused) {
    // Whether focus is gained or lost, a missing active row defaults to the first row.
    if (activeChild == null) {
      activeChild = firstChild;
    }
  }
}
