/*
 * Builds and lays out a scrollable page body from a markup node. loadFromXml reads the page's
 * attributes, key scripts and refresh flags, then hands each child to parseElement. Text goes to
 * HtmlBuilder.addTextLines with entries, and elements go to buildTagElement, which picks an
 * HtmlBuilder factory by tag name and passes the result to visit. visit sends priority 5 views to
 * the base flow and queues the rest in pendingItems, while appendChild delegates to the
 * FlowContainer in inputHandler. describe and onPositionChanged re-run the layout at the current
 * inner width and size the viewport from the flow's final y; onLayout turns taps on linked
 * components into navigation requests.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.MediaState;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.settings.SettingsStore;

import java.util.Vector;

public class MarkupPage extends SwipeView implements OnLayoutListener {
   /**
    * Script sources from the onkeypress, onkeydown and onkeyup attributes, read in loadFromXml;
    * each is null when its attribute is absent.
    */
   public String onKeyPressScript;
   public String onKeyDownScript;
   public String onKeyUpScript;
   /** Key handlers a script set on the page; they run together with the markup key scripts. */
   public Object keyDownHandler;
   public Object keyPressHandler;
   public Object keyUpHandler;
   /** Width of the page that owns this body. */
   public int pageWidth;
   /** Content laid out for the current size; cleared when the body is resized. */
   public Object contentHolder = null;
   /** Text style of the page's own text runs. */
   Object defaultFont = GraphicsHelper.createDefaultImage();
   public Object userData;
   public Object tagData;
   public Object extraData;
   public String pageTitle = null;
   StringBuffer textBuffer = null;
   /**
    * The initializer runs before the constructor body, which recomputes the width from the inner
    * width after padding is set. describe, onPositionChanged and updateTailRange refresh it.
    */
   protected int contentWidth = this.getWidth();
   /**
    * Views queued by visit whose priority is not 5, each held at most once; removeChild takes
    * queued paragraphs back out.
    */
   public Vector pendingItems = null;
   /**
    * Screen width, used as the full width for docked items and for pictures docked with value 4.
    */
   public int defaultWidth;
   /**
    * Url of the enclosing Page, copied in setParent; it stays null under any other container.
    */
   String baseUrl;
   /**
    * Set once any visited component has priority 4.
    */
   boolean pullRefreshEnabled;

   /**
    * Padding is applied to both sides before contentWidth is computed. The flow container is
    * created at that width and given it as its maximum width as well.
    */
   public MarkupPage(int width, int height, int padding) {
      super(width, height);
      this.defaultWidth = ScreenConfig.screenWidth;
      this.baseUrl = null;
      this.pullRefreshEnabled = false;
      GraphicsHelper.setFontSize(this.defaultFont, 0);
      super.paddingLeft = padding;
      super.paddingRight = padding;
      this.setX(this.marginLeft);
      this.textBuffer = new StringBuffer();
      this.contentWidth = this.getInnerWidth();
      this.inputHandler = new FlowContainer(this.contentWidth);
      this.inputHandler.alignHint = 2;
      this.inputHandler.setPage(this);
      this.inputHandler.maxWidth = this.contentWidth;
      this.inputHandler.updateLeftOffset();
      this.inputHandler.lineWidth = 0;
      super.edgeAction = 2;
      super.layoutMode = 2;
      this.setEnabledFlag(true);
      super.stretchHead = true;
   }

   /**
    * Elements go to buildTagElement with the content width and the screen width. String nodes are
    * trimmed unless their type is 5, and text left empty is dropped. entries is created when the
    * first text arrives.
    */
   private void parseElement(Object node, int type) {
      if(XmlUtil.isElement(node)) {
         this.buildTagElement(node, this.contentWidth, this.defaultWidth, this);
      } else if(XmlUtil.isString(node)) {
         String text = XmlUtil.asString(node);
         // type 5 keeps the text's surrounding whitespace
         if(type != 5) {
            text = text.trim();
         }

         if(text.length() >= 1) {
            if(this.entries == null) {
               this.entries = new Vector();
            }

            // The last argument tells addTextLines whether the surrounding whitespace was kept.
            HtmlBuilder.addTextLines(this.entries, text, this.defaultFont, Constants.TEXT_COLOR, null, this.typeface, this.fontName, null, "_self", type == 5);
         }
      }

   }

   /**
    * Tag names are lower-cased, so matching ignores case. bgsound is checked on its own and then
    * also runs through the chain below, where it matches nothing. Every tag, known or not, ends in
    * parseTag. parseElement passes this page as visitor.
    */
   private void buildTagElement(Object node, int width, int fullWidth, ScreenVisitor visitor) {
      String tag = XmlUtil.getTagName(node).toLowerCase();
      if(tag.equals("bgsound")) {
         this.addBackgroundSound(node, this.inputHandler.content, this);
      }

      if(tag.equals("picbox")) {
         this.addPictureBox(node, this.inputHandler.content, this);
      } else if(tag.equals("tab")) {
         this.visit((StyledView) HtmlBuilder.loadTabPanel(node, width, 20, this.inputHandler.content, this));
      } else if(tag.equals("wheel")) {
         this.visit((StyledView) HtmlBuilder.createWheelPicker(node, width, 20, this.inputHandler.content, this));
      } else if(tag.equals("tree")) {
         this.addBlockElement(node, width, this.inputHandler.content, this.paint);
      } else if(tag.equals("listbox")) {
         this.addListBox(node, this.inputHandler.content, this);
      } else if(tag.equals("list")) {
         this.addList(node, this.inputHandler.content, this);
      } else if(tag.equals("table")) {
         this.addTableElement(node, this.inputHandler.content, this);
      } else if(tag.equals("canvas")) {
         this.addBoxElement(node, this.inputHandler.content, this);
      } else if(!tag.equals("span") && !tag.equals("div")) {
         if(tag.equals("marquee")) {
            // Dock 4 is treated as 5. Dock 5 builds at the content width, and any other dock
            // builds at the full screen width; iframe and span/div follow the same rule.
            byte dock = HtmlBuilder.parseFloatSide(XmlUtil.getAttributeOrDefault(node, "dock", "none"));
            if(dock == 4) {
               dock = 5;
            }

            SlidingLabel marquee;
            if(dock == 5) {
               marquee = HtmlBuilder.createMarquee(node, width, 20, dock, this.inputHandler.radioGroups, this.inputHandler.content, this);
            } else {
               marquee = HtmlBuilder.createMarquee(node, fullWidth, 20, dock, this.inputHandler.radioGroups, this.inputHandler.content, this);
            }

            visitor.visit(marquee);
         } else if(tag.equals("pulltorefresh")) {
            // A pulltorefresh tag replaces the header only when a header exists with animated,
            // sized and centered all set; otherwise the factory is not called.
            if(this.getHeaderContent() != null && this.getHeaderContent().animated && this.getHeaderContent().sized && this.getHeaderContent().centered) {
               GroupedLayoutBox header = HtmlBuilder.createContainerItem(node, this.getInnerWidth(), 0, this.inputHandler.content);
               this.setHeaderContent(header);
               visitor.visit(header);
            }
         } else if(tag.equals("pushtorefresh")) {
            // A pushtorefresh tag replaces the footer only when a footer exists with all three
            // state flags enabled.
            if(this.getTailContent() != null && this.getTailContent().stateOneEnabled && this.getTailContent().stateTwoEnabled && this.getTailContent().stateThreeEnabled) {
               StatePanel footer = HtmlBuilder.loadLayout(node, this.getInnerWidth(), 0, this.inputHandler.content);
               this.setFooterContent(footer);
               visitor.visit(footer);
            }
         } else if(tag.equals("contextmenu")) {
            ScrollLayout menu = HtmlBuilder.createPanel(node, ScrollLayout.innerWidth, ScrollLayout.innerHeight, (byte)5, this.inputHandler.radioGroups, this.inputHandler.content, this);
            visitor.visit(menu);
         } else if(tag.equals("prograss")) {
            ScrollLayout progress = HtmlBuilder.createLayout(node, ScrollLayout.innerWidth, ScrollLayout.innerHeight, (byte)5, this.inputHandler.radioGroups, this.inputHandler.content, this);
            visitor.visit(progress);
         } else if(tag.equals("iframe")) {
            byte dock = HtmlBuilder.parseFloatSide(XmlUtil.getAttributeOrDefault(node, "dock", "none"));
            if(dock == 4) {
               dock = 5;
            }

            ComponentBox frame;
            if(dock == 5) {
               frame = HtmlBuilder.createGrid(node, width, 20, dock, this.inputHandler.radioGroups, this.inputHandler.content, this);
            } else {
               frame = HtmlBuilder.createGrid(node, fullWidth, 20, dock, this.inputHandler.radioGroups, this.inputHandler.content, this);
            }

            visitor.visit(frame);
         } else if(tag.equals("phonebook")) {
            this.addFlowElement(node, this.inputHandler.content, this.paint);
         } else if(tag.equals("webview")) {
            visitor.visit((StyledView) HtmlBuilder.loadWebView(node, fullWidth, 20, (byte)5, this.inputHandler.radioGroups, this.inputHandler.content, this));
         } else if(tag.equals("dial")) {
            visitor.visit((StyledView) HtmlBuilder.createSpinner(node, fullWidth, 20, (byte)5, this.inputHandler.radioGroups, this.inputHandler.content, this));
         } else if(tag.equals("pdr")) {
            visitor.visit((StyledView) HtmlBuilder.createLink(node, fullWidth, 20, (byte)5, this.inputHandler.radioGroups, this.inputHandler.content, this));
         }
      } else {
         byte dock = HtmlBuilder.parseFloatSide(XmlUtil.getAttributeOrDefault(node, "dock", "none"));
         // Non-empty left and top attributes force dock 7, overriding the dock attribute. This
         // check runs before the 4 to 5 mapping.
         if(!StringUtil.isEmpty((Object)XmlUtil.getAttribute(node, "left")) && !StringUtil.isEmpty((Object)XmlUtil.getAttribute(node, "top"))) {
            dock = 7;
         }

         if(dock == 4) {
            dock = 5;
         }

         Paragraph group;
         if(dock == 5) {
            group = HtmlBuilder.createGroupItem(node, width, 20, dock, this.inputHandler.radioGroups, this.inputHandler.content, this);
         } else {
            group = HtmlBuilder.createGroupItem(node, fullWidth, 20, dock, this.inputHandler.radioGroups, this.inputHandler.content, this);
         }

         visitor.visit(group);
      }

      this.parseTag(node, this.inputHandler.content, this);
   }

   private void addBlockElement(Object node, int width, BasePage page, Object paint) {
      ListItemPanel tree = HtmlBuilder.createTreeView(node, width, this.getInsetBottom(), paint, this.inputHandler.content, this);
      this.visit(tree);
   }

   private void addFlowElement(Object node, BasePage page, Object paint) {
      PhoneBookComponent list = HtmlBuilder.createIndexList(node, paint, this.inputHandler.content, this);
      this.visit(list);
   }

   private void addBoxElement(Object node, BasePage page, StyledView parent) {
      // Integer.parseInt throws on a non-numeric width or height; loadFromXml catches that per
      // child and logs it. Missing sizes give 0.
      int width = Integer.parseInt(XmlUtil.getAttributeOrDefault(node, "width", "0"));
      int height = Integer.parseInt(XmlUtil.getAttributeOrDefault(node, "height", "0"));
      int color = StringUtil.parseColorOr(XmlUtil.getAttributeOrDefault(node, "color", "-1"), Constants.DEFAULT_COLOR);
      PaintCanvas canvas = new PaintCanvas(width, height, color);
      canvas.id = XmlUtil.getAttributeOrDefault(node, "id", "");
      canvas.onClickScript = XmlUtil.getAttribute(node, "onclick");
      // The canvas is visited before parent and attributes are set, so applyAttributes sees it
      // already queued or placed.
      this.visit(canvas);
      canvas.parent = parent;
      canvas.applyAttributes(node, page);
   }

   private void addTableElement(Object node, BasePage page, StyledView parent) {
   }

   private void addListBox(Object node, BasePage page, StyledView parent) {
      // A mode attribute of any value selects the list box factory; without it the node becomes an
      // input item. Both are built at the content width.
      if(XmlUtil.getAttribute(node, "mode") != null) {
         this.visit((StyledView)HtmlBuilder.createListBox(node, this.contentWidth, this.inputHandler.content, this));
         return;
      }
      TextInput listBox = HtmlBuilder.createInputItem(node, this.contentWidth, (byte)5, this, this.paint, this.inputHandler.content, this);
      this.visit(listBox);
   }

   private void addList(Object node, BasePage page, StyledView parent) {
      ChoiceGroup list = HtmlBuilder.loadTextView(node, this.contentWidth, (byte)5, this, this.paint, this.inputHandler.content, this);
      this.visit(list);
   }

   private void addPictureBox(Object node, BasePage page, StyledView parent) {
      BitmapMaskView picture;
      byte dock;
      // Dock 4 builds the picture at the screen width, and any other dock at the content width.
      // The tag name is stored as dataSource after the picture is visited.
      if((dock = HtmlBuilder.parseFloatSide(XmlUtil.getAttributeOrDefault(node, "dock", "none"))) == 4) {
         picture = HtmlBuilder.createImageItem(node, this.defaultWidth, dock, this.inputHandler.content);
      } else {
         picture = HtmlBuilder.createImageItem(node, this.contentWidth, dock, this.inputHandler.content);
      }

      this.visit(picture);
      picture.dataSource = XmlUtil.getTagName(node);
      picture.parent = this;
   }

   private void addBackgroundSound(Object node, BasePage page, StyledView parent) {
      // loop defaults to 1, also when the attribute is not a number. volume falls back to the
      // platform volume when it is empty or not a number, and src defaults to an empty string. The
      // sound is registered with the platform and then visited as a MediaState.
      int loop = StringUtil.parseIntOr(XmlUtil.getAttributeOrDefault(node, "loop", "1"), 1);
      String attr;
      int volume = StringUtil.isEmpty((Object)(attr = XmlUtil.getAttribute(node, "volume")))?PlatformUtil.getVolumeDb():StringUtil.parseIntOr(attr, PlatformUtil.getVolumeDb());
      attr = XmlUtil.getAttributeOrDefault(node, "src", "");
      String id = XmlUtil.getAttribute(node, "id");
      PassThroughCallback callback = new PassThroughCallback(this);
      Object sound = PlatformUtil.processMessageBack(callback, attr, loop, volume, id);
      PlatformUtil.addMusicItem(sound);
      this.visit((MediaState)sound);
   }

   /**
    * When clipping is needed, the visible children are refreshed and the secondary bar follows the
    * current scroll offset; otherwise the secondary bar is dropped.
    */
   public void setViewportHeight(int height) {
      this.fillHeight = height;
      if(this.needsClipping()) {
         this.refreshVisibility();
         this.getSecondaryBar().setOffset(this.getScrollOffsetY());
      } else if(super.secondaryBar != null) {
         super.secondaryBar = null;
      }

   }

   /** A map position drawn on a map page's layer. */
   public void addPoint(MapPoint point) {
      this.visit(point);
   }

   public void removePoint(MapPoint point) {
      if(this.entries != null) {
         this.entries.remove(point);
      }
   }

   @Override
   public int appendChild(AbstractComponent child) {
      return this.inputHandler.appendElement(child);
   }

   @Override
   public void onAttached(BasePage page) {
      super.onAttached(page);
      if(super.styleSheet != null) {
         String color = super.styleSheet.getProperty("bgcolor");
         if(color != null) {
            this.inputHandler.content.bgColor = StringUtil.parseColor(color);
         }
      }

   }

   @Override
   public void setParent(WidgetContainer container) {
      super.enclosingContainer = container;
      if(super.enclosingContainer instanceof Page && container != null) {
         this.baseUrl = ((Page) super.enclosingContainer).url;
      }

   }

   @Override
   public void onLayout(ItemList list, BaseComponent component, int x, int y, int pointerId) {
      if(component != null && !component.hitsIcon(x, y) && !StringUtil.isEmpty((Object)component.getHref())) {
         PopupManager.hideCurrent();
         this.onRelease();
         String href = component.getHref();
         BaseRequest request;
         if(StringUtil.isUrl(href)) {
            RequestTask task;
            (task = RequestFactory.createTask(SettingsStore.accountAlias)).setName(href);
            String action = component.getAction();
            if(RequestTask.isNoCacheDirective(action)) {
               task.cacheControl = action;
            }

            request = task;
         } else {
            request = RequestFactory.createSimpleTask(href, SettingsStore.accountAlias);
         }

         request.setTarget(component.getTarget());
         UiManager.getInstance().navigate(request);
      }

   }

   /**
    * Errors from tag and control handling are logged and swallowed, so one failing tag does not
    * stop the rest of the load.
    */
   public void parseTag(Object node, BasePage page, StyledView parent) {
      try {
         this.inputHandler.addTag(node, -1, null, page, parent, this.paint);
         this.inputHandler.addControl(node, page, parent);
      } catch (Throwable error) {
         error.printStackTrace();
         MscLogger.logThrowable("parse " + XmlUtil.getTagName(node) + " ", error);
      }
   }

   @Override
   public void reset() {
      super.clearChildren(false);
      this.inputHandler.updateCurrentY();
   }

   public void updateTailRange() {
      this.contentWidth = this.getInnerWidth();
   }

   /**
    * When stretchHead is set, the range is fill height minus inner height, never below 0. Fill 800
    * and inner 600 give 200; fill 500 gives 0.
    */
   public int updateHeadRange() {
      int range = 0;
      if(super.stretchHead) {
         range = this.fillHeight - this.getInnerHeight();
      }

      if(range < 0) {
         range = 0;
      }

      return range;
   }

   /**
    * When the header scrolls, the range is maxHeight minus the inner width, clamped at 0; for
    * example 900 and 480 give 420.
    */
   public int layoutPrimaryBar() {
      int range = 0;
      if(super.headerScrollable) {
         range = super.maxHeight - this.getInnerWidth();
      }

      if(range < 0) {
         range = 0;
      }

      return range;
   }

   @Override
   public void updateLayout() {
      super.updateLayout();
      if(super.parent instanceof HighlightContainer) {
         this.setWrapped(true);
         ((HighlightContainer) super.parent).updateActiveItem();
      }

      if(super.parent instanceof Page) {
         ((Page) super.parent).notifyLayoutEnd();
      }

   }

   /**
    * ToggleInput children are bound to this page as their group, and other components get it as
    * parent; plain views are only visited.
    */
   public void addChild(StyledView child) {
      this.visit(child);
      if(child instanceof ToggleInput) {
         ((ToggleInput)child).bindGroup(this);
      } else if(child instanceof AbstractComponent) {
         ((AbstractComponent)child).setParent(this);
      }

   }

   /**
    * Re-lays out the whole body at the current inner width, flushes the last line, and sizes the
    * viewport from the flow's final y. After dispose the flow container is null, so only
    * updateLayout runs.
    */
   public synchronized void describe() {
      if(this.inputHandler != null) {
         this.contentWidth = this.getInnerWidth();
         this.inputHandler.maxWidth = this.contentWidth;
         Navigator.layoutPage(this, this.inputHandler.getLeftOffset(), this.contentWidth, 0, this.paint);
         this.inputHandler.flushLine();
         this.setViewportHeight(this.inputHandler.getCurrentY());
         this.refreshVisibility();
      }

      this.updateLayout();
   }

   @Override
   public void visit(StyledView view) {
      // Null views are ignored, and a component with priority 4 turns on pull-to-refresh. A view
      // already in pendingItems is not queued again. Views that are not components go to the base
      // visit.
      if(view != null) {
        if(view instanceof AbstractComponent) {
           AbstractComponent component = (AbstractComponent)view;
           if(component.priority == 4) {
              this.pullRefreshEnabled = true;
           }

           // priority 5 goes straight into the flow, the rest is queued
           if(component.priority != 5) {
              if(!this.pendingItems.contains(view)) {
                 this.pendingItems.add(component);
              }
           } else {
              super.visit(component);
           }
        } else {
           super.visit(view);
        }
      }

   }

   @Override
   public void dispose() {
      // The flow container is disposed and then cleared together with the queue, so later describe
      // calls skip the layout.
      super.dispose();
      if(this.inputHandler != null) {
         this.inputHandler.dispose();
         this.inputHandler = null;
      }

      this.pendingItems = null;
   }

   /**
    * applyAttributes runs before the key scripts and refresh flags are read, and children are parsed
    * last. The refresh flags react only to the exact string "true".
    */
   public void loadFromXml(Object node) {
      this.applyAttributes(node, this.inputHandler.content);
      this.onKeyPressScript = XmlUtil.getAttribute(node, "onkeypress");
      this.onKeyDownScript = XmlUtil.getAttribute(node, "onkeydown");
      this.onKeyUpScript = XmlUtil.getAttribute(node, "onkeyup");
      if("true".equals(XmlUtil.getAttributeOrDefault(node, "pulltorefresh", "false"))) {
         // The default header and footer are built from no node, at the page's full width.
         this.setHeaderContent(HtmlBuilder.createContainerItem(null, this.getWidth(), 0, this.inputHandler.content));
         this.setHeadVisible(true);
      }

      if("true".equals(XmlUtil.getAttributeOrDefault(node, "pushtorefresh", "false"))) {
         this.setFooterContent(HtmlBuilder.loadLayout(null, this.getWidth(), 0, this.inputHandler.content));
         this.setTailVisible(true);
      }

      int count = XmlUtil.getChildCount(node);

      // Each child is parsed in its own try, so a failing child is logged and the remaining
      // children still load.
      for(int index = 0; index < count; ++index) {
         Object child = XmlUtil.getChild(node, index);
         int type = XmlUtil.getChildType(node, index);

         try {
            this.parseElement(child, type);
         } catch (Throwable error) {
            MscLogger.logThrowable("load xml 5:", error);
            error.printStackTrace();
         }
      }

   }

   @Override
   public boolean removeChild(AbstractComponent child) {
      AbstractComponent container;
      if(child != null && child instanceof Paragraph && ((Paragraph)child).priority != 5 && this.pendingItems.contains(child)) {
         this.pendingItems.remove(child);
         if((container = this.getParentContainer()) instanceof Page && ((Page)container).entries.contains(child)) {
            ((Page)container).entries.remove(child);
         }
      }

      return super.removeChild(child);
   }

   @Override
   public void onPositionChanged(int offset) {
      this.contentWidth = this.getInnerWidth();
      this.inputHandler.maxWidth = this.contentWidth;
      this.inputHandler.updateCurrentY();
      this.inputHandler.lineWidth = 0;
      Navigator.layoutPage(this, this.inputHandler.getLeftOffset(), this.contentWidth, 0, this.paint);
      this.inputHandler.flushLine();
      this.setViewportHeight(this.inputHandler.getCurrentY());
   }

   /**
    * Joins the text of enabled entries in order, without separators: links give their trimmed
    * label, text containers their text, and paragraphs their plain text. With includeMedia, images
    * add a bracketed name and line breaks add CRLF; otherwise those are skipped. Each entry is
    * cast to AbstractPage.
    */
   public String settleIfNeeded(boolean includeMedia) {
      StringBuffer buffer = new StringBuffer();
      int count = this.entries.size();

      for(int index = 0; index < count; ++index) {
         AbstractPage entry = (AbstractPage)this.entries.elementAt(index);
         if(entry.getEnabled()) {
            if(entry instanceof LinkComponent) {
               buffer.append(((LinkComponent)entry).label.trim());
            } else if(entry instanceof TextContainer) {
                buffer.append(((TextContainer) entry).getText());
            } else if(entry instanceof Paragraph) {
                buffer.append(((Paragraph) entry).getPlainText(includeMedia));
            } else if(includeMedia) {
               if(entry instanceof ActionItem) {
                  String path;
                  if((path = ((ActionItem)entry).getFullName()) != null) {
                     String fileName;
                     int slash;
                     // Keeps the name after the last '/'. For example, "img/a.png" gives "a.png".
                     // With no slash, or a slash only at index 0, the whole path is used.
                     if((slash = path.lastIndexOf(47)) > 0) {
                        fileName = path.substring(slash + 1);
                     } else {
                        fileName = path;
                     }

                     // For "img/a.png" this appends IMAGE_PREFIX, a colon and "a.png", inside
                     // brackets.
                     buffer.append("[" + Strings.IMAGE_PREFIX + ":" + fileName + "]");
                  }
               } else if(entry instanceof LineBreak) {
                  buffer.append("\r\n");
               }
            }
         }
      }

      return buffer.toString();
   }
}
