package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.settings.SettingsStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One node of a TreeView. It holds its own child list, its selection state and a link to follow,
 * paints its row, and accepts an XML reply that becomes its child data.
 */
public class MenuNode extends AbstractComponent implements ComponentClickListener, LinkHolder, ReceiveListener {

   private MenuNode treeParent = null;
   private ArrayList treeChildren = new ArrayList();
   private boolean open = true;
   private boolean savedSelected = false;
   private boolean selected = false;
   private boolean expanded = false;
   public String title = null;
   private int level = 0;
   public String url = null;
   private int labelWidth;
   private TreeView treeView = null;
   private String link=null;
   private String linkTarget=null;
   private boolean noCache=false;
   private String targetFrame = "_self";
   private boolean showArrow = true;
   public RemoteImage icon;

   private Object data = null;

   /**
    * Horizontal offsets inside the row. layout() fills them, and paintRow(), hitTest() and
    * onPress() read them. textY is used as the x offset of the title.
    */
   int rowTop, iconX, textY, countX, rowOffset;
   int offsetY = 0, margin = 5, hoverIndex = 0, countWidth = 0, gap = 5;
   public int fontHeight = GraphicsHelper.getFontSize(GraphicsHelper.createDefaultImage());
   public boolean draggable = false;
   public String badge = "";
   public boolean hideIcon = false;

   private boolean locked = false;

   public final int rightMargin = ScreenConfig.minGap;
   ByteArrayOutputStream buffer = null;
   int cachedWidth = 0;

   public boolean loaded = false;

   private MenuNode lastSelected = null;

   private boolean checked = false;

   public static int iconWidth = GraphicsHelper.getFontSize(GraphicsHelper.createTextStyle(0, 0, 0x10)) + 7;
   /**
    * Integer division runs left to right before scaling. For example, iconWidth 23 gives 23/3 = 7,
    * then 7/2 = 3, then 3 * densityScale 2 = 6.
    */
   private static final int contentPadding = (iconWidth / 3) / 2 * ScreenConfig.densityScale;
   public static int lineHeight = GraphicsHelper.getFontSize(GraphicsHelper.createTextStyle(0, 0, 0x10)) + 2;
   /**
    * Indent per tree level. At densityScale 2, a level-2 node gets rowOffset 2 * 20 = 40.
    */
   private static int levelIndent = 10 * ScreenConfig.densityScale;

   public MenuNode() {
      setFocusable(true);
      setClickListener(this);
   }

   public void setLevel(int i) {
      level = i;
   }

   private MenuNode findRoot(){
      if(this.treeParent==null){
         return this;
      } else {
         return treeParent.findRoot();
      }
   }

   /**
    * Counts this node plus every descendant, so a leaf returns 1. paintRow subtracts 1 to show
    * only the descendants.
    */
   private int countNodes() {
      int i = 1;
      if(treeChildren!=null){
         for(int j=0; j < treeChildren.size(); j++){
            MenuNode item = (MenuNode) treeChildren.get(j);
            i += item.countNodes();
         }
      }
      return i;
   }

   /**
    * The stored action doubles as the cache directive: openLink passes it to the task only when it
    * is a no-cache directive.
    */
   @Override
   public void setAction(String s) {
      linkTarget = s;
   }

   @Override
   public String getAction() {
      return linkTarget;
   }

   @Override
   public void setTarget(String s) {
      targetFrame = s;
   }

   @Override
   public String getTarget() {
      return targetFrame;
   }

   /**
    * This flag is passed as the no-cache argument when filterEvent starts a prefetch.
    */
   @Override
   public void setActive(boolean a) {
      noCache = a;
   }

   @Override
   public boolean isActive() {
      return noCache;
   }

   public void setOpen(boolean b) {
      open = b;
   }

   public boolean isOpen() {
      return open;
   }

   public void markLoaded(boolean yes) {
      this.loaded = yes;
   }

   public boolean isLoaded2() {
      return loaded;
   }

   public boolean isChecked() {
      return checked;
   }
   public void setChecked(boolean b) {
      checked = b;
   }

   public boolean isSavedSelected() {
      return savedSelected;
   }

   public boolean isSelected() {
      return selected;
   }

   /**
    * Runs the selection cascade down and up the tree. The expanded flag itself changes only
    * through setExpandedFlag and toggleExpanded.
    */
   public void setExpanded(boolean b) {
      setSelected(b, true, true);
   }

   public void setExpandedFlag(boolean b) {
      expanded = b;
   }

   public int getDepth() {
      return level;
   }

   public boolean isExpanded() {
      return expanded;
   }

   public void setTitle(String s) {
      this.title = s;
   }

   public String getTitle() {
      return this.title;
   }

   public void setParent(MenuNode s) {
      this.treeParent = s;
   }

   public MenuNode getTreeParent() {
      return this.treeParent;
   }

   public void fixHttpScheme(String s) {
      this.link = s;
   }

   @Override
   public String getHref() {
      return this.link;
   }

   public boolean hasChildren() {
      // A node counts as having children when parsed reply data is held, when a url marks children
      // to load on demand, or when the list is non-empty.
      return this.data != null ? true : (this.url != null && !this.url.equals("") ? true : (this.treeChildren == null || this.treeChildren.isEmpty() ? false : !this.treeChildren.isEmpty()));
   }

   public void addChild(MenuNode c) {
      addChildNode(c, true);
   }

   public int getLevel() {
      return level;
   }

   public void setLocked(boolean b) {
      locked = b;
   }

   public boolean isLocked() {
      return locked;
   }

   /**
    * A cachedWidth of 0 means layoutAt has not run yet, so the component width is used instead.
    */
   public int getRowWidth(){
      return cachedWidth != 0 ? cachedWidth : getWidth();
   }

   public TreeView getTreeView() {
      return treeView;
   }

   /**
    * Changes only selected and leaves savedSelected alone; the combotree press path relies on
    * this. Nodes with children recurse, and leaves are set directly.
    */
   public void setExpanded(boolean b, boolean sub, boolean parent) {
      this.selected = b;
      if (sub && treeChildren != null) {
         for (int i = 0; i < treeChildren.size(); i++) {
            MenuNode current = (MenuNode)treeChildren.get(i);
            if (current.hasChildren())
               current.setExpanded(b, true, false);
            else {
               current.selected = b;
            }
         }
      }
      // Walking up needs treeView set. A parent becomes selected only once every one of its
      // children is selected, and clearing one child clears every ancestor.
      if (parent && this.treeParent != null && treeView.multiSelect) {
         //set parent state - if all children have a select state, it is set
         if (b) {
            boolean all = true;
            if (this.treeParent.treeChildren != null) {
               for (int i = 0; i < this.treeParent.treeChildren.size(); i++) {
                  MenuNode current = (MenuNode)this.treeParent.treeChildren.get(i);
                  if (!current.selected) {
                     all = false;
                     break;
                  }
               }
            }
            if (all) {
               this.treeParent.setExpanded(true, false, true);
            }
         } else {
            this.treeParent.setExpanded(false, false, true);
         }
      }
   }

   @Override
   public void refreshLayout(){
      if(icon != null){
         icon.refreshLayout2();
      }
   }

   @Override
   public void setX(int x){
      super.setX(x);
   }

   @Override
   public void dispatchEvent(byte id) {
      if(icon != null){
         icon.dispatchEvent(id);
      }
   }

   /**
    * With setOnly false, only selected nodes that have children are collected. The walk descends
    * only through nodes that report children.
    */
   private static void collectSelected(MenuNode item, ArrayList result, boolean setOnly) {
      if (item.selected) {
         if (setOnly) {
            result.add(item);
         } else if (item.hasChildren()) {
            result.add(item);
         }
      }
      if (true && item.hasChildren() && item.treeChildren != null) {
         for (int l = 0; l < item.treeChildren.size(); l++) {
            collectSelected((MenuNode)item.treeChildren.get(l), result, setOnly);
         }
      }
   }

   /**
    * The count label belongs to the tree and is shared by all rows, so it is moved to this row
    * before each paint. Level 1 rows get no indent.
    */
   private void drawCount(int x, int y, Object g){
      this.treeView.ticker.setX((this.level - 1) * levelIndent + x + iconWidth / 3);
      this.treeView.ticker.setY((this.getInnerHeight() - Assets.countBackground().getHeight()) / 2 + y);
      this.treeView.ticker.setType(5);
      this.treeView.ticker.paintOverlay(g);
   }

   /**
    * open mirrors treeView.multiSelect (set in addChildNode). Open rows draw a check box and
    * toggle selection; other rows show one highlighted selection.
    */
   public void paintRow(int x, int y, Object g) {
      int fg = Constants.textColor;
      int border = Constants.countColor;
      int _w = 0;
      // Fills the wider of the content and the view, so rows stay filled while scrolled sideways.
      if(this.treeView.contentWidth > this.treeView.getWidth()){
         _w = this.treeView.contentWidth;
      } else {
         _w = this.treeView.getWidth();
      }
      if (!this.open) {
         if (this.hasChildren()) {
            if (this.selected || this.isDecorated()) {
               fg = Constants.selectedColor;
               border = Constants.selectedColor;
               this.paintIcon(g, x, y, _w, this.height);
            } else {
               Renderer.fillImage(g, Assets.rowBackground().getImage(), x, y, _w, this.height);
            }
         } else {
            if (this.isDecorated() || selected) {
               fg = Constants.selectedColor;
               border = Constants.selectedColor;
               this.paintIcon(g, x, y, _w, this.height);
            } else {
               // An empty badge means a plain row, Strings.countBadge draws the shared count
               // label, and any other text draws the badge icon followed by that text.
               if (this.badge.equals("")) {
                  Renderer.fillImage(g, Assets.rowBackground().getImage(), x, y, _w, this.height);
               }
               else if (this.badge.equals(Strings.countBadge)) {
                  this.drawCount(x, y, g);
               }  
               else {
                  GraphicsHelper.drawImage(g, Assets.badgeIcon().getImage(), (this.level - 1) * levelIndent + x + iconWidth / 3, y + (this.getInnerHeight() - Assets.badgeIcon().getHeight()) / 2, 51);
               }
            }
         }
      } else {
         if (this.isFocusedInParent() && UiManager.suppressScroll || isDecorated()) {
            fg = Constants.selectedColor;
            border = Constants.selectedColor;
            this.paintIcon(g, x, y, _w, this.height);
         } else {
            if (this.badge.equals("")) {
               Renderer.fillImage(g, Assets.rowBackground().getImage(), x, y, _w, this.height);
            }
            else if (this.badge.equals(Strings.countBadge)) {
               this.drawCount(x, y, g);
            }
            else {
               GraphicsHelper.drawImage(g, Assets.badgeIcon().getImage(), (this.level - 1) * levelIndent + x + iconWidth / 3, y + (this.getInnerHeight() - Assets.badgeIcon().getHeight()) / 2, 51);
            }
         }
      }
      int s = 0;
      if (this.showArrow) {
        Renderer.fillImage(g, Assets.rowDivider().getImage(), x, y + this.height - Assets.rowDivider().getHeight(), this.getOuterWidth(), Assets.rowDivider().getHeight());
      }

      if (!this.hideIcon) {
         // The check box cell is the larger of the font height and the box image. For example,
         // font 18 and box 24 give a 24-pixel cell, centred vertically.
         if (open && this.badge.equals("")) {
            //check box
            int fonth = GraphicsHelper.getFontSize(this.textStyle);
            if (AppManager.currentApp.isLargeScreen()) {
               s = Assets.largeCheckBox().getHeight();
               this.labelWidth = fonth > s ? fonth : s;
            }
            else {
               s = Assets.checkBox().getHeight();
               this.labelWidth = fonth > s ? fonth : s;
            }
            Renderer.drawCheckBox(g, x + this.rowTop, y + (this.getHeight() - this.labelWidth) / 2, this.height / 2, 1, this.selected, true, false, this.paint, this.labelWidth);
         }

         if (this.icon != null) {
            Object image = this.icon.getImage();
            if (image != null) {
               int imgWidth = this.icon.getWidth();
               // Icons wider than half the row start a quarter of the way down. The half-height
               // square clip keeps them inside the icon slot.
               if (imgWidth > this.height / 2) {
                  s = y + this.height / 4;
               }
               else {
                  s = y + (this.height - this.icon.getHeight()) / 2;
               }
               // Every branch under the icon check clips, so the single restoreCanvas below stays
               // balanced. A new branch must clip as well.
               GraphicsHelper.saveAndClip(g
                       , x + this.iconX
                       , s
                       , this.height / 2, this.height / 2);
               RemoteImage.drawImage(x + this.iconX, s, imgWidth, this.icon.getHeight(), 0, 0, this.icon, g);
            }
            else {
               RemoteImage small = Assets.openNodeIcon();
               s = y + (this.height - small.getHeight()) / 2;
               GraphicsHelper.saveAndClip(g
                       , x + this.iconX
                       , s
                       , this.height / 2, this.height / 2);
               // With no image loaded, an expanded node shows the open icon only if it has
               // children, and a collapsed node shows the closed icon.
               if (this.expanded) {
                  if (this.hasChildren()) {
                     RemoteImage.drawImage(x + this.iconX, s, small.getWidth(), small.getHeight(), 0, 0, small, g);
                  }
               }
               else {
                  small = Assets.closedNodeIcon();
                  RemoteImage.drawImage(x + this.iconX, s, small.getWidth(), small.getHeight(), 0, 0, small, g);
               }
            }
            GraphicsHelper.restoreCanvas(g);
         }
      }
      if (title != null) {
         GraphicsHelper.setPaintColor(g, fg, this.paint);
         GraphicsHelper.applyTextPaint(g, GraphicsHelper.createDefaultImage(), this.paint);
         if (this.badge.equals("")) {
            GraphicsHelper.drawAlignedText(g, title, x + textY, y + (getHeight() - GraphicsHelper.getFontSize(GraphicsHelper.createTextStyleFromPaint(g, this.paint))) / 2, 51, this.paint);
            //descendant count
            GraphicsHelper.setPaintColor(g, border, this.paint);
            GraphicsHelper.applyTextPaint(g, GraphicsHelper.createTextStyle(0, 0, 4), this.paint);

            // Shows the descendant count, for example "( 3 )" for three descendants and nothing
            // for a leaf. countWidth keeps its old value when the count is 0.
            int n = this.countNodes() - 1;
            String countText = n == 0 ? "" : "( " + n + " )";
            GraphicsHelper.drawAlignedText(g, countText, x + countX, y + (getHeight() - GraphicsHelper.getFontSize(GraphicsHelper.createTextStyleFromPaint(g, this.paint))) / 2, 51, this.paint);
            if (n != 0) {
               this.countWidth = GraphicsHelper.getTextWidth(this.textStyle, countText, this.paint);
            }
         }
         else {
            GraphicsHelper.setPaintColor(g, Constants.badgeColor, this.paint);
            int badgeX = (this.level - 1) * levelIndent + x + iconWidth / 3;
            GraphicsHelper.drawAlignedText(g, this.badge, Assets.badgeIcon().getWidth() + badgeX, y + (getHeight() - GraphicsHelper.getFontSize(GraphicsHelper.createTextStyleFromPaint(g, this.paint))) / 2, 51, this.paint);
         }
      }

      // Nodes with children get the expand arrow. In single-select mode, a selected or decorated
      // leaf gets the leaf mark instead.
      if (!this.open) {
         if (this.hasChildren()) {
            this.paintArrow(g, y, this.paint);
         } else if (this.isSelected() || this.isDecorated()) {
            this.paintFolder(g, y, this.paint);
         }
      } else if (this.hasChildren()) {
         this.paintArrow(g, y, this.paint);
      }
   }

   /**
    * Sets the view on the whole subtree, so children attached before the parent joined a tree pick
    * it up as well.
    */
   public void attachTree(TreeView _tree) {
      this.treeView = _tree;
      if (this.treeChildren != null) {
         int i = 0;
         while (i < this.treeChildren.size()) {
            ((MenuNode)this.treeChildren.get(i)).attachTree(_tree);
            ++i;
         }
      }
   }

   /**
    * Needs treeView set, because multiSelect and selectedNode are read. Parent, level and open
    * must be set before layout(), since layout() indents by level and branches on open.
    */
   public void addChildNode(MenuNode n, boolean expand) {
      n.treeParent = this;
      n.level = this.getDepth() + 1;
      n.setOpen(treeView.multiSelect);
      n.layout();
      if (n.isSelected()) {
         treeView.selectedNode = n;
      }
      if (this.treeChildren == null) {
         this.treeChildren = new ArrayList();
      }
      this.treeChildren.add(n);
      n.attachTree(this.treeView);
      // This runs after the node is appended, so the cascade from the parent reaches it too.
      if (expand && !n.isSelected() && n.treeParent.isSelected()) {
         n.treeParent.setSelected(true, true, false);
      }
   }

   /**
    * Removes the given item only when it is the first child; any other item is left in place.
    */
   public void removeChild(StyledView choiceBox, Object s) {
      if (choiceBox != null && choiceBox instanceof MenuNode && this.hasChildren() && 0 < this.getChildCount()) {
         MenuNode t = this.getChild(0);
         if (choiceBox.equals(t)) {
            this.treeChildren.remove(t);
            treeView.setNodeValue((AbstractComponent) choiceBox);
         }
      }
   }

   /**
    * Needs a parent. The path is the titles joined with "/".
    */
   public String getPath() {
      return this.treeParent.enclosingContainer == null ? this.title : this.treeParent.getPath() + "/" + this.title;
   }

   /**
    * Paints the row background. In open mode nothing is painted unless the row is focused with
    * scrolling suppressed, or is decorated.
    */
   public void paintIcon(Object g, int x, int y, int w, int h) {
      if (!this.open) {
         if (this.isDecorated() || selected) {
            Renderer.fillImage(g, Assets.rowSelectedBackground().getImage(), x, y, w, h);
         } else {
            Renderer.fillImage(g, Assets.rowBackground().getImage(), x, y, w, h);
         }
      } else {
         if (this.focused && UiManager.suppressScroll || isDecorated()) {
            Renderer.fillImage(g, Assets.rowSelectedBackground().getImage(), x, y, w, h);
         }
      }
   }

   public void paintArrow(Object g, int y, Object style) {
      RemoteImage icon = null;

      if (!this.expanded) {
         if (isDecorated()) {
            icon = Assets.collapsedArrowFocused();
         } else {
            icon = Assets.collapsedArrow();
         }
      } else {
         if (isDecorated()) {
            icon = Assets.expandedArrowFocused();
         } else {
            icon = Assets.expandedArrow();
         }
      }
      // Pinned to the right edge. For example, inner width 320, icon 16, margin 8 and offset 0
      // give x 296. onPress uses the same formula for the arrow hit zone, so keep the two in step.
      GraphicsHelper.drawImage(g, icon.getImage(), this.treeView.getInnerWidth() - icon.getWidth() - rightMargin + this.treeView.getLayoutScrollY(), y + (this.getHeight() - icon.getHeight()) / 2, 51);
   }

   public void paintFolder(Object g, int y, Object style) {
      RemoteImage icon = Assets.leafMark();
      GraphicsHelper.drawImage(g, icon.getImage(), this.treeView.getInnerWidth() - icon.getWidth() - rightMargin + this.treeView.getLayoutScrollY(), y + (this.getHeight() - icon.getHeight()) / 2, 51);
   }

   public ArrayList getTreeChildren() {
      return this.treeChildren;
   }

   public void setChildren(ArrayList c) {
      this.treeChildren = c;
   }

   /**
    * Setting url to "" stops the on-demand child marker. Needs a non-null child list and a tree,
    * which is then rebuilt.
    */
   public void clearChildren(Object carrier) {
      this.url = "";
      this.treeChildren.clear();
      MenuNode tail = this.treeView.updateTailRange();
      this.treeView.rebuild(tail);
   }

   public MenuNode getChild(int i) {
      return this.treeChildren != null && !this.treeChildren.isEmpty() && i < this.treeChildren.size() ? (MenuNode)this.treeChildren.get(i) : null;
   }

   public int getChildCount() {
      return this.treeChildren == null ? 0 : this.treeChildren.size();
   }

   /**
    * Sets both the live and the saved state. In multi-select mode, or with no tree, every
    * descendant follows b.
    */
   public void setSelected(boolean b, boolean sub, boolean parent) {
      this.selected = b;
      this.savedSelected = b;
      if (sub && this.treeChildren != null) {
         if (StringUtil.isEmpty(this.treeView) || this.treeView.multiSelect) {
            int j = 0;
            while (j < this.treeChildren.size()) {
               MenuNode child = (MenuNode)this.treeChildren.get(j);
               if (child.hasChildren()) {
                  child.setSelected(b, true, false);
               } else {
                  child.selected = b;
                  child.savedSelected = b;
               }
               j++;
            }
         } else {
            // In single-select mode, the remembered leaf is found once from the root. Only that
            // leaf keeps b; every other leaf is cleared, and nested nodes recurse and are then
            // cleared themselves.
            if (StringUtil.isEmpty(this.lastSelected)) {
               this.lastSelected = findSelectedIn(this.findRoot());
            }
            for (int j = 0; j < this.treeChildren.size(); j++) {
               MenuNode t = (MenuNode)this.treeChildren.get(j);
               if (!t.hasChildren()) {
                  if(StringUtil.isEmpty(this.lastSelected)){
                     t.selected = false;
                     t.savedSelected = false;
                  } else if(this.lastSelected == t){
                     t.setSelectedAndRefresh(b);
                     t.selected = b;
                     t.savedSelected = b;
                  } else {
                     t.selected = false;
                     t.savedSelected = false;
                  }
               } else {
                  t.setSelected(b, sub, false);
                  t.selected = false;
                  t.savedSelected = false;
               }
            }
         }
      }
      // Same upward rule as the three-argument setExpanded: all siblings selected selects the
      // parent, and any clear clears every ancestor.
      if (parent && this.treeParent != null && treeView.multiSelect) {
         if (b) {
            boolean all = true;
            if (this.treeParent.treeChildren != null) {
               for (int j = 0; j < this.treeParent.treeChildren.size(); j++) {
                  MenuNode c = (MenuNode)this.treeParent.treeChildren.get(j);
                  if (!c.selected) {
                     all = false;
                     break;
                  }
               }
            }
            if (all) {
               this.treeParent.setSelected(true, false, true);
            }
         } else {
            this.treeParent.setSelected(false, false, true);
         }
      }
   }

   /**
    * Always returns 1, whatever the load produced.
    */
   public byte loadFrom(String url) {
      this.icon = PageLoader.loadImage(url);
      return 1;
   }

   public boolean hitTest(int x, int y) {
      return this.isInside(x, y, getX(), getY(), this.textY + getWidth() - (this.rowOffset), this.height);
   }

   public boolean isInside(int x, int y, int x2, int y2, int w, int h) {
      return x < x2 ? false : (x > x2 + w ? false : (y < y2 ? false : (y <= y2 + h)));
   }

   /**
    * Reserves room for the arrow and a two-digit count. For example, textY 60, width 100, arrow
    * 16, "(20)" 24 and padding 6 give 206.
    */
   public void layoutAt(int _width) {
      this.layout();
      this.cachedWidth = this.textY + _width + Assets.expandedArrow().getWidth() + GraphicsHelper.getTextWidth(this.textStyle, "(20)", this.paint) + contentPadding;
   }

   /**
    * Open mode keeps the first half-height slot for the check box, so the text starts one row
    * height in. For example, level 1, indent 20 and height 40 put the text at 60, or at 40 when
    * not open.
    */
   public void layout() {
      this.rowOffset = this.level * levelIndent;
      this.rowTop = this.rowOffset;
      if (this.icon != null && this.icon.getImage() != null) {
         int wi = 0;
         int small = 0;
         // Icons at least half the row high are drawn at slot size. Narrower ones are centred, so
         // height 40 and icon width 12 give an inset of (20 - 12) / 2 = 4.
         if (this.icon.getWidth() >= this.height / 2) {
            wi = this.height / 2;
            small = this.height / 2;
         }
         else {
            wi = this.icon.getWidth();
            small = this.height / 2;
         }
         if (this.open) {
            this.iconX = this.rowTop + this.height / 2 + (small - wi) / 2;
            this.textY = this.rowTop + this.height;
            this.countX = this.textY + GraphicsHelper.getTextWidth(this.textStyle, this.title, this.paint);
         }
         else {
            this.iconX = this.rowTop + (small - wi) / 2;
            this.textY = this.rowTop + this.height / 2;
            this.countX = this.textY + GraphicsHelper.getTextWidth(this.textStyle, this.title, this.paint);
         }
      }
      else if (this.open == true) {
         this.iconX = this.rowTop + this.height / 2 + (this.height / 2 - Assets.openNodeIcon().getWidth()) / 2;
         this.textY = this.rowTop + this.height;
         this.countX = this.textY + GraphicsHelper.getTextWidth(this.textStyle, this.title, this.paint);
      }
      else {
         this.iconX = this.rowTop;
         this.textY = this.rowTop + this.height / 2;
         this.countX = this.textY + GraphicsHelper.getTextWidth(this.textStyle, this.title, this.paint);
      }
   }

   @Override
   public ComponentClickListener getListener() {
      return null;
   }

   @Override
   public void componentClick(AbstractComponent c, int x, int y, int action)
   {
      ;
   }

   @Override
   public byte getKind() {
      return 0;
   }

   @Override
   public void onPress(int x, int y, int action) {
      // The check box zone starts at the indent and is shifted by the clip x.
      int relx = rowTop - getClipX();
      if (action == 12) {
         boolean doSelect = false;
         boolean doLink = false;
         boolean doToggle = false;
         boolean doOpen = false;

         // Action 12 goes by where the tap lands: the check box zone toggles, the arrow zone
         // expands, and in the body a link wins over expansion, which wins over toggling.
         if (x > relx && x < relx + iconWidth && open) {
            doToggle = true;
         } else if (hasChildren() && x > treeView.getInnerWidth() - Assets.expandedArrowFocused().getWidth() - rightMargin + treeView.getLayoutScrollY()) {
            doOpen = true;
         } else {
            doSelect = !open;
            if (!StringUtil.isEmpty(link)) {
               doToggle = false;
               doOpen = false;
               doLink = true;
            } else if (hasChildren()) {
               doToggle = false;
               doOpen = true;
               doLink = false;
            } else if (open) {
               doToggle = true;
               doLink = false;
               doOpen = false;
            } else {
               doLink = false;
               doToggle = false;
               doOpen = false;
            }
         }
         // Single-select only: clears the previous node, selects this one, and hands the title and
         // value to an open dialog callback before closing the dialog.
         if (doSelect) {
            if (treeView != null && treeView.selectedNode != null) {
               treeView.selectedNode.selected = false;
               treeView.selectedNode.savedSelected = false;
            }

            selected = true;
            savedSelected = true;

            treeView.selectedNode = this;
            if (DialogManager.currentDialog != null && DialogManager.currentDialog.getCallback() != null) {
               DialogManager.currentDialog.getCallback().processBack(new Object[]{getTitle(), getValue()});
               DialogManager.closeCurrent();
            }
         }
         if (doLink) {
            openLink();
         } else if (doOpen) {
            toggleExpanded();
            treeView.updateHeadRange();
         } else if (doToggle) {
            selected = !selected;
            // Combotree trees change only the live state. Others set the saved state as well.
            if (StringUtil.isEqual("combotree", treeView.dataSource)) {
               setExpanded(selected, true, true);
            } else {
               savedSelected = selected;
               setSelected(selected, true, true);
            }
         }
      }
      else {
         // Other actions: open rows toggle and cascade, then follow the link in their own target.
         // Other rows follow the link in "_blank", or else expand.
         if (open) {
            savedSelected = !selected;
            selected = !selected;
            setSelected(selected, true, true);
            if (link != null) {
               DialogManager.closeCurrent();
               this.onRelease();
               BaseRequest _loader = null;
               if (StringUtil.isLocalPath(link)) {
                  RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
                  task.setName(link);
                  String cacheControl = this.linkTarget;
                  if (RequestTask.isNoCacheDirective(cacheControl)) {
                     task.cacheControl = cacheControl;
                  }
                  _loader = task;
               } else {
                  _loader = RequestFactory.createSimpleTask(link, SettingsStore.accountAlias);
               }
               _loader.setTarget(this.targetFrame);
               UiManager.getInstance().navigate(_loader);
            }
         } else {
            if (link != null) {
               DialogManager.closeCurrent();
               this.onRelease();
               BaseRequest _loader = null;
               if (StringUtil.isLocalPath(link)) {
                  RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
                  task.setName(link);
                  String cacheControl = this.linkTarget;
                  if (RequestTask.isNoCacheDirective(cacheControl)) {
                     task.cacheControl = cacheControl;
                  }
                  _loader = task;
               } else {
                  _loader = RequestFactory.createSimpleTask(link, SettingsStore.accountAlias);
               }
               _loader.setTarget("_blank");
               UiManager.getInstance().navigate(_loader);
            } else if (hasChildren()) {
               toggleExpanded();
               treeView.updateHeadRange();
            }
         }
      }
   }

   /**
    * Local paths go through a named task, which carries linkTarget only when it is a no-cache
    * directive. Everything else uses a simple task. The target defaults to "_self".
    */
   private void openLink(){
      if(!StringUtil.isEmpty(link)){
         onRelease();
         BaseRequest _loader = null;
         if (StringUtil.isLocalPath(link)){
            RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
            task.setName(link);
            String cacheControl = this.linkTarget;
            if (RequestTask.isNoCacheDirective(cacheControl)) {
              task.cacheControl = cacheControl;
            }
            _loader = task;
        } else {
          _loader = RequestFactory.createSimpleTask(link, SettingsStore.accountAlias);
        }
        _loader.setTarget(this.targetFrame);
        UiManager.getInstance().navigate(_loader);
      }
   }


   @Override
   public void processReceiveCmd(String[] remoteName, String[] localName, int form, int method, RequestTask task) {
      buffer = new ByteArrayOutputStream();
   }

   @Override
   public void processReceiveData(byte[] b, int len) {
      buffer.write(b, 0, len);
   }

   @Override
   public void processReceiveOver(Object param) {
      // Needs the buffer created by processReceiveCmd.
      byte[] content = buffer.toByteArray();
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(content);
      Object tmpdata = StringUtil.parseXml(byteArrayInputStream);

      if(byteArrayInputStream!=null){
         try {
            byteArrayInputStream.close();
         } catch (IOException e1) {
            e1.printStackTrace();
         }
      }

      // Any parsed document ends the main queue and requests a repaint. A "servermsg" reply is not
      // stored and does not expand the node. Storing data makes hasChildren true.
      if (tmpdata != null) {
         UiManager.getInstance().mainQueue.finish();
         String type = XmlUtil.getAttributeOrDefault(tmpdata, "type", "");
         if (!type.equals("servermsg")) {
            data = tmpdata;
            toggleExpanded();
         }
         LockEventManager.markRepaint();
      }
   }

   /**
    * The tree is updated while the flag still holds the old state, and the flag flips afterwards.
    */
   /** Opens (or closes) this node and every node below it in its tree. */
   public void setExpandedAll(boolean b) {
      if (!b && treeChildren != null) {
         for (int i = 0; i < treeChildren.size(); i++) {
            ((MenuNode) treeChildren.get(i)).setExpandedAll(false);
         }
      }
      if (treeView != null && hasChildren() && expanded != b) {
         if (b) {
            treeView.showChildren(this);
         } else {
            treeView.collapseNode(this);
         }
         expanded = b;
      }
      if (b && treeChildren != null) {
         for (int i = 0; i < treeChildren.size(); i++) {
            ((MenuNode) treeChildren.get(i)).setExpandedAll(true);
         }
      }
   }

   /** The value a combotree takes for this node: the node's value, else its title. */
   public String getNodeValue() {
      Object value = getValue();
      return value != null ? value.toString() : title;
   }

   public void toggleExpanded() {
      if (this.expanded) {
         this.treeView.collapseNode(this);
         this.expanded = false;
      } else {
         this.treeView.showChildren(this);
         this.expanded = true;
      }
   }

   public void setSelectedAndRefresh(boolean selected){
      this.selected = selected;
      this.savedSelected = selected;
      if (treeView != null) {
         MenuNode tail = treeView.updateTailRange();
         if(!StringUtil.isEmpty(tail)){
            treeView.updateChildStates(tail);
         }
      }
   }

   /**
    * Looks only at the direct children of ntree. If several are selected, the last one is kept and
    * the earlier ones are cleared. A childless ntree is kept only if it is selected. Returns the
    * previous remembered node when nothing matches.
    */
   public MenuNode findSelectedIn(MenuNode ntree) {
      ArrayList children = ntree.getTreeChildren();
      if (children != null && children.size() > 0) {
         for (int i = 0; i < children.size(); i++) {
            MenuNode child = (MenuNode) children.get(i);
            if (child.selected) {
               if (this.lastSelected != null) {
                  this.lastSelected.selected = false;
                  this.lastSelected.savedSelected = false;
               }
               this.lastSelected = child;
            }
         }
      } else {
         if (ntree.selected) {
            this.lastSelected = ntree;
         }
      }
      return this.lastSelected;
   }

   /**
    * Depth-first, and the first match in pre-order wins. Returns null when no node matches, and a
    * null title never matches.
    */
   public static MenuNode findByTitle(MenuNode node, String title) {
      MenuNode item = null;
      String t = node.getTitle();
      if (t != null && t.equals(title)) {
         item = node;
      } else if (node.hasChildren() && node.treeChildren != null) {
         for (int i = 0; i < node.treeChildren.size(); i++) {
            item = findByTitle((MenuNode)node.treeChildren.get(i), title);
            if(item != null){
               break;
            }
         }
      }
      return item;
   }

   /**
    * Resets the selection of the whole subtree from each node's locked flag. The cascade is off
    * because the recursion visits every node.
    */
   public static void refreshNode(MenuNode node) {
      node.setSelected(node.isLocked(), false, false);
      ArrayList children = node.getTreeChildren();
      if (children != null) {
         int i = 0;
         for (int j = children.size(); i < j; i++) {
            refreshNode((MenuNode)children.get(i));
         }
      }
   }

   /**
    * Loaded nodes are shown and the others collapsed, across the whole subtree.
    */
   public static void syncExpanded(MenuNode n, TreeView _tree) {
      if (n.isLoaded2() == false) {
         _tree.collapseNode(n);
         n.setExpandedFlag(false);
      } else {
         _tree.showChildren(n);
         n.setExpandedFlag(true);
      }

      ArrayList children = n.getTreeChildren();
      if (children != null) {
         for (int i = 0, j = children.size(); i < j; i++) {
            syncExpanded((MenuNode)children.get(i), _tree);
         }
      }
   }

   private static boolean dirty6 = false;
   private static MenuNode lastRoot = null;
   private static int counter = 0;

   /**
    * The given parent itself is never included; only its subtree is searched.
    */
   public ArrayList collectNodes(MenuNode parent, boolean setOnly) {
      ArrayList result = new ArrayList();
      if (parent.hasChildren() && parent.treeChildren != null) {
         for (int l = 0; l < parent.treeChildren.size(); l++) {
            collectSelected((MenuNode)parent.treeChildren.get(l), result, setOnly);
         }
      }
      return result;
   }

   /**
    * dirty true commits the live selection into the saved one, and false reverts the live
    * selection to the saved one. The item must have a child list.
    */
   public static void propagateSelection(MenuNode item, boolean dirty){
      ArrayList t = item.getTreeChildren();
      for(int i=0; i<t.size(); i++){
         MenuNode tree = (MenuNode) t.get(i);
         if (dirty) {
            if (tree.isSelected() != tree.isSavedSelected()) {
               tree.savedSelected = tree.selected;
            }
         } else {
            if (tree.isSelected() != tree.isSavedSelected()) {
               tree.selected = tree.isSavedSelected();
            }
         }
         if(tree.hasChildren()){
            propagateSelection(tree, dirty);
         }
      }
   }

   private static MenuNode found = null;

   /**
    * The result goes in the static found slot. findSelected seeds it with the start node so the
    * check after each child always has a node to test.
    */
   private static void searchSelected(MenuNode item){
      if(!item.isSelected()){
         for(int i=0; i<item.getChildCount(); i++){
            searchSelected(item.getChild(i));
            if(found.selected){
               return;
            }
         }
      } else {
         found = item;
      }
   }

   /**
    * Returns the first selected node in depth-first order, or null when none is selected.
    */
   public static MenuNode findSelected(MenuNode item){
      found = item;
      searchSelected(item);
      if(!found.isSelected()){
         return null;
      }
      return found;
   }

   @Override
   public void paintOverlay(Object g) {
      paintRow(getScreenX(), getScreenY(), g);
   }

   /**
    * Disposes the subtree depth-first and then drops the list. getChildCount returns 0 afterwards,
    * and paths that read treeView need it set again.
    */
   @Override
   public void dispose() {
      if (treeParent != null) {
         treeParent = null;
      }
      this.data = null;
      this.treeView = null;
      if (icon != null) {
         icon = null;
      }
      if (treeChildren != null) {
         for (int i = 0; i < treeChildren.size(); i++) {
            MenuNode item = (MenuNode)treeChildren.get(i);
            item.dispose();
         }
      }
      treeChildren = null;
   }

   /**
    * Starts a prefetch using the link, its cache action and the no-cache flag set through
    * setActive.
    */
   @Override
   public boolean filterEvent(boolean ntSwtich, Page p) {
      return startPrefetch(ntSwtich, this.noCache, this.link, this.linkTarget);
   }

   @Override
   public boolean isVisibleIn(Object currentTopNode) { return true; }
}
