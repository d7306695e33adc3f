/*
 * A container placed at 0,0 that turns the two soft-key directions into commands, lays the whole
 * page tree out for the current ScreenConfig size, and keeps touch and focus state. activateKey
 * swaps the soft keys for panels and dialogs, then hands them either to ClickDispatcher (open or
 * route on the left or right item) or to the command bar's own listener; other keys reach the
 * superclass unless this is a BasePage with the main queue panel shown. layoutAll climbs to the
 * top container, recomputes ScreenConfig.availableHeight, then runs the soft-key, per-page-type,
 * info-center and download layouts, most of which end by asking LayoutManager to create the view.
 * collectMenuItems and addLeaves flatten menu trees into leaf entries, and moveCursor hit-tests a
 * screen point down through nested containers.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.download.DownloadManager;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.settings.SettingsStore;

import java.util.ArrayList;

public class ScreenView extends WidgetContainer implements OnLayoutListener {
  /**
   * Its listener decides how activateKey dispatches, and layoutTitle subtracts its height when
   * placing a bottom toolbar.
   */
  public SoftKeyBar commands;
  
  public HtmlPage panel = null;
  



  public ToolBar titleBar = null;
  public WidgetContainer body = null;
  public ScreenPanel screen = null;
  
  private CarouselView eventSink = null;
  private SeekBar seekBar = null;
  private SwipeView currentItem = null;
  




  @Override
  public void activateKey(int keyDirection)
  {
    // The direction is recorded before the swap below, so the superclass sees the key as pressed,
    // not as swapped.
    super.setDirection(keyDirection);
    if ((keyDirection == OFFSET_A) || (keyDirection == OFFSET_B))
    {
      // panels and dialogs swap the two soft keys
      if (((this instanceof ScreenPanel)) || ((this instanceof MapStatusSink))) {
        if (keyDirection == OFFSET_A) {
          keyDirection = OFFSET_B;
        } else
          keyDirection = OFFSET_A;
      }
      if ((commands != null) && (commands.listener != null)) {
        // When the listener is the shared ClickDispatcher, keys map to open or route on a soft-key
        // item; any other listener gets componentClick with an OFFSET code instead.
        if (commands.listener == ClickDispatcher.getInstance())
        {
          if (keyDirection == OFFSET_A)
          {
            if ((commands != null) && (commands.listener != null)) {
              // In practice this arm is taken for a BasePage whose main queue panel is shown. Both
              // arms open the right item when primaryLeft is set and route the left item
              // otherwise; they differ only in that a ScreenPanel outside this arm passes -5 to
              // the superclass.
              if (((this instanceof BasePage)) && (UiManager.getInstance().mainQueue.panel.isShown()) || ((UiManager.getInstance().mainQueue.panel != null) && (UiManager.getInstance().mainQueue.panel.isShown()) && ((this instanceof BasePage)) && (((BasePage)this).waitingMode == 1)))
              {
                if (SettingsStore.primaryLeft) {
                  ClickDispatcher.getInstance().open(this, commands.getRightItem(), commands.getRightItem());
                } else {
                  ClickDispatcher.getInstance().route(this, commands.getLeftItem(), commands.getLeftItem());
                }
              } else if (SettingsStore.primaryLeft) {
                ClickDispatcher.getInstance().open(this, commands.getRightItem(), commands.getRightItem());
              } else if ((this instanceof ScreenPanel)) {
                // Example: a ScreenPanel pressed with OFFSET_B is swapped to OFFSET_A above, and
                // with primaryLeft false it ends here.
                super.activateKey(-5);
              } else {
                ClickDispatcher.getInstance().route(this, commands.getLeftItem(), commands.getLeftItem());
              }
            }
            
          } else if (keyDirection == OFFSET_B)
          {
            if ((commands != null) && (commands.listener != null)) {
              if ((this instanceof BasePage)) {
                // For a BasePage with the panel shown, the right item is used either way: opened
                // when primaryLeft is off, routed when it is on.
                if (((this instanceof BasePage)) && (UiManager.getInstance().mainQueue.panel.isShown()) || ((UiManager.getInstance().mainQueue.panel != null) && (UiManager.getInstance().mainQueue.panel.isShown()) && (((BasePage)this).waitingMode == 1)))
                {
                  if (!SettingsStore.primaryLeft) {
                    ClickDispatcher.getInstance().open(this, commands.getRightItem(), commands.getRightItem());
                  } else {
                    ClickDispatcher.getInstance().route(this, commands.getRightItem(), commands.getRightItem());
                  }
                } else if (SettingsStore.primaryLeft) {
                  ClickDispatcher.getInstance().route(this, commands.getLeftItem(), commands.getLeftItem());
                } else {
                  ClickDispatcher.getInstance().open(this, commands.getRightItem(), commands.getRightItem());
                }
              } else if ((this instanceof ScreenPanel)) {
                if (SettingsStore.primaryLeft) {
                  super.activateKey(-5);
                } else {
                  // A ScreenPanel with the right-hand soft key as primary closes the current popup
                  // instead of sending a command.
                  PopupManager.hideCurrent();
                }
              } else if ((this instanceof MapStatusSink)) {
                if (SettingsStore.primaryLeft) {
                  ClickDispatcher.getInstance().route(this, commands.getLeftItem(), commands.getLeftItem());
                } else {
                  ClickDispatcher.getInstance().open(this, commands.getRightItem(), commands.getRightItem());
                }
              }
            }
          } else {
            super.activateKey(keyDirection);
          }
        }
        else if (keyDirection == OFFSET_A) {
          if (SettingsStore.primaryLeft) {
            // This amounts to "panel not shown". While the panel is shown, the key runs command 4
            // and flushes the main queue instead of clicking.
            if ((!UiManager.getInstance().mainQueue.panel.isShown()) && ((UiManager.getInstance().mainQueue.panel == null) || (!UiManager.getInstance().mainQueue.panel.isShown()))) {
              commands.listener.componentClick(this, 1, 1, OFFSET_A);
            } else {
              UiManager.getInstance().commandProcessor.processCmd(null, (byte)4, null);
              UiManager.getInstance().mainQueue.flushQueue();
            }
          } else commands.listener.componentClick(this, 1, 1, OFFSET_B);
        } else if (keyDirection == OFFSET_B)
        {
          if (SettingsStore.primaryLeft) {
            commands.listener.componentClick(this, 1, 1, OFFSET_B);
          } else if ((!UiManager.getInstance().mainQueue.panel.isShown()) && ((UiManager.getInstance().mainQueue.panel == null) || (!UiManager.getInstance().mainQueue.panel.isShown()))) {
            commands.listener.componentClick(this, 1, 1, OFFSET_A);
          } else {
            UiManager.getInstance().commandProcessor.processCmd(null, (byte)4, null);
            UiManager.getInstance().mainQueue.flushQueue();
          }
        }
      }
    }
    else if (((!(this instanceof BasePage)) || (!UiManager.getInstance().mainQueue.panel.isShown())) && ((UiManager.getInstance().mainQueue.panel == null) || (!UiManager.getInstance().mainQueue.panel.isShown()) || (!(this instanceof BasePage)) || (((BasePage)this).waitingMode != 1)))
    {
      // Any key other than the two soft keys is dropped while this is a BasePage and the main
      // queue panel is shown, whatever the waiting mode.
      super.activateKey(keyDirection);
    }
  }
  

  public ScreenView(int width, int height)
  {
    super(width, height, false);
    setX(0);
    setY(0);
  }
  




  public CarouselView getEventSink()
  {
    return eventSink;
  }
  
  public void setEventSink(CarouselView sink) {
    eventSink = sink;
  }
  
  public SeekBar getSeekBar() {
    return seekBar;
  }
  
  public void setSeekBar(SeekBar newSeekBar) {
    seekBar = newSeekBar;
    MscLogger.log("seekBar", "setCurrentSeekBar" + newSeekBar);
  }
  
  public SwipeView getCurrentItem() {
    return currentItem;
  }
  
  public void setCurrentItem(SwipeView item) {
    // Setting a non-null item flushes the drawable cache; clearing the item with null leaves the
    // cache as it is.
    currentItem = item;
    if (item != null) {
      DrawableCache.getInstance().flush();
    }
  }
  

  // Collects the leaf menu items of the current frame's screen
  public static ArrayList collectMenuItems()
  {
    // While the picture viewer is up, its own menu list is returned instead of the frame's
    // entries.
    if (PlatformUtil.picViewLaunched) {
      return PicViewActivity.menuItems;
    }
    if (FrameManager.getCurrentFrame() == null) {
      return null;
    }
    try {
      // Returns an empty list when the frame has no screen, null when there is no frame or when
      // the walk throws.
      ArrayList posItems = new ArrayList();
      if (FrameManager.getCurrentFrame() != null) {
        ScreenPanel sc = FrameManager.getCurrentFrame().screen;
        if (sc != null) {
          AbstractComponent child = sc.firstChild;
          // Children are followed through their previous links; only MenuEntry children of
          // CalendarDayCell children are collected.
          while (child != null) {
            if ((child instanceof CalendarDayCell))
            {
              AbstractComponent menuItem = ((CalendarDayCell)child).firstChild;
              while (menuItem != null) {
                if ((menuItem instanceof MenuEntry)) {
                  addLeaves(posItems, (MenuEntry)menuItem);
                }
                menuItem = menuItem.previous;
              }
            }
            child = child.previous;
          }
        }
        
      }
      return posItems;
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    } }
  
  /**
   * Example: a visible entry A with a leaf B and a child C holding D and E adds B, then D and E.
   * An entry with no children adds itself. Visibility is only checked on the entry passed in, so
   * childless children are added without a check, and null children are skipped.
   */
  private static void addLeaves(ArrayList posItems, MenuEntry item) { if ((posItems == null) || (!item.isVisible())) {
      return;
    }
    
    int size = (item.children == null) ? 0 : item.children.size();
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        MenuEntry child = (MenuEntry)item.children.get(i);
        if (child != null)
          if ((child.children != null) && 
            (child.children.size() > 0)) { addLeaves(posItems, child);
          } else {
            posItems.add(child);
          } } } else { posItems.add(item);
    }
  }
  


  /**
   * Returns this view's own bar, which is the same one layoutTitle measures.
   */
  public SoftKeyBar getCommands()
  {
    return commands;
  }
  


  protected void openMenuItem(ScreenView view, MenuEntry item)
  {
    // The item runs its own action (link or script) when there is no command bar or the dispatcher does
    // not handle it.
    if ((commands == null) || (!ClickDispatcher.handleButton(item))) {
      item.runAction(item.getHref(), item.clickScript);
    }
  }
  
  @Override
  public void onLayout(ItemList source, BaseComponent entry, int x, int y, int eventType)
  {
    if (entry instanceof MenuEntry) {
      MenuEntry item = (MenuEntry)entry;
      // Event 3 closes the popup; events 4 and 12 open an entry and repaint; other events and
      // non-MenuEntry entries are ignored.
      switch (eventType) {
        case 3:
          PopupManager.hideCurrent();
          break;
        case 4:
        case 12:
          // only items without children are opened
          if ((item.children != null) && (item.children.size() != 0)) {
            break;
          }
          openMenuItem(this, item);
          LockEventManager.markRepaint();
          break;
        default:
          break;
      }
    }
  }
  




  private void setTitleWidth(BasePage page)
  {
    // Only the session-state page is widened; a page without one is left unchanged.
    HtmlPage sessionState = page.getSessionState();
    if (sessionState != null) {
      sessionState.setWidth(ScreenConfig.screenWidth);
    }
  }
  



  private void layoutDownloadPage(WidgetContainer page)
  {
    if ((page instanceof DownloadManager)) {
      // The header row is the second component in the page's child chain and is only laid out when
      // it is a container.
      if ((((DownloadManager)page).firstChild.previous instanceof WidgetContainer))
      {
        WidgetContainer headerRow = (WidgetContainer)((DownloadManager)page).firstChild.previous;
        headerRow.setWidth(ScreenConfig.screenWidth);
        
        // Example: a measured width of 40 and a smallGap of 20 give spanX = 40*3/2 + 20 =
        // 80. On a 480 screen, statusX is 400. The multiply comes before the divide, so an odd
        // width like 41 gives 61.
        int measuredWidth = GraphicsHelper.getTextWidth(font, Strings.measureText, paint);
        
        int spanX = measuredWidth * 3 / 2 + ScreenConfig.smallGap;
        int statusX = ScreenConfig.screenWidth - spanX;
        
        if ((headerRow.lastChild instanceof TextListItem)) {
          TextListItem statusItem = (TextListItem)headerRow.lastChild;
          statusItem.setX(statusX);
        }
        // The header row sits directly under the title bar.
        headerRow.setY(((DownloadManager)page).titleBar.getOuterHeight());
      }
      // The body is cast to SwipeView without a check; a ClassCastException here ends up in
      // layoutAll's catch.
      SwipeView listBody = (SwipeView)((DownloadManager)page).body;
      listBody.setWidth(ScreenConfig.screenWidth);
      listBody.firstChild.setWidth(ScreenConfig.screenWidth);
      if ((listBody.lastChild instanceof InputItem)) {
        ((InputItem)listBody.lastChild).setWidth(ScreenConfig.screenWidth);
        
        AbstractComponent child = ((InputItem)listBody.lastChild).firstChild;
        while (child != null) {
          child.setWidth(ScreenConfig.screenWidth);
          child = child.previous;
        }
      }
      listBody.setHeight(ScreenConfig.availableHeight);
      ((SwipeView)((DownloadManager)page).body).refreshVisibility();
      LayoutManager.getInstance().createViewFor((DownloadManager)page);
    }
  }
  

  private void layoutSoftKeys(BasePage page)
  {
    SoftKeyBar keyBar = page.getCommands();
    if (keyBar != null) {
      keyBar.setWidth(ScreenConfig.screenWidth);
      // The bar is anchored to the bottom: an 800 high screen with a 40 status bar puts it at y
      // 760.
      keyBar.setY(ScreenConfig.screenHeight - ScreenConfig.statusBarHeight);
      keyBar.resetGeometry();
    }
  }
  





  private void layoutInfoCenter(WidgetContainer page)
  {
    if ((page instanceof InfoCenterScreen)) {
      SwipeView body = (SwipeView)((InfoCenterScreen)page).body;
      body.setWidth(ScreenConfig.screenWidth);
      if (body.secondaryBar != null) {
        // The secondary bar sits minGap in from the right edge.
        body.secondaryBar.setX(ScreenConfig.screenWidth - ScreenConfig.minGap);
      }
      body.firstChild.setWidth(ScreenConfig.screenWidth);
      if ((body.lastChild instanceof InputItem)) {
        ((InputItem)body.lastChild).setWidth(ScreenConfig.screenWidth);
        
        AbstractComponent child = ((InputItem)body.lastChild).firstChild;
        while (child != null) {
          child.setWidthValue(ScreenConfig.screenWidth);
          child = child.previous;
        }
      }
      body.setHeight(ScreenConfig.availableHeight);
      // fillHeight is set to the height of the visible top box plus the header height, and
      // visibility is refreshed after each change.
      if (((InfoCenterScreen)page).fullListMode) {
        int filterBarBottom = ((InfoCenterScreen)page).filterBox.getHeight() + ScreenConfig.headerHeight;
        ((InfoCenterScreen)page).body.fillHeight = filterBarBottom;
        ((SwipeView)((InfoCenterScreen)page).body).refreshVisibility();
      }
      else if (!((InfoCenterScreen)page).fullListMode) {
        if (((InfoCenterScreen)page).detailBox != null) {
          int detailCardBottom = ((InfoCenterScreen)page).detailBox.getHeight() + ScreenConfig.headerHeight;
          
          ((InfoCenterScreen)page).body.fillHeight = detailCardBottom;
          ((SwipeView)((InfoCenterScreen)page).body).refreshVisibility();
        }
        // When both boxes exist, the main box runs last, so its height wins over the detail box.
        if (((InfoCenterScreen)page).mainBox != null) {
          int iconCardBottom = ((InfoCenterScreen)page).mainBox.getHeight() + ScreenConfig.headerHeight;
          ((InfoCenterScreen)page).body.fillHeight = iconCardBottom;
          ((SwipeView)((InfoCenterScreen)page).body).refreshVisibility();
        }
      }
      
      LayoutManager.getInstance().createViewFor((BasePage)page);
    }
  }
  
  private void layoutComponent(BasePage page)
  {
    if ((page instanceof Page))
    {

      MarkupPage body = ((Page)page).getBody();
      if (body != null) {
        body.setWidth(ScreenConfig.screenWidth);
        // Example: an 800 screen, a 30 font text size and a body at screen y 100 give a height of
        // 670.
        body.setHeight(ScreenConfig.screenHeight - ScreenConfig.fontTextSize - body.getScreenY());
        
        body.updateTailRange();
        // The content holder reference is cleared after the tail range update.
        body.contentHolder = null;
      }
      
      layoutTitle(page);
      ((Page)page).setWidth(ScreenConfig.screenWidth);
      Navigator.attachPage((Page)page);

    }
    else if ((page instanceof FileBrowser)) {
      layoutTitle(page);
      layoutTwoRows(page);
    } else if ((page instanceof TreeDocPage)) {
      layoutTitle(page);
      layoutFooter(page);
    } else if ((page instanceof MenuPage)) {
      ((MenuPage)page).layoutPictureItem(page);
    } else if ((page instanceof SignPage)) {
      // Only on BlackBerry is the signature body and picker resized, to screenWidth by
      // availableHeight.
      if (ScreenConfig.platformName.equals("BlackBerry")) {
        int newWidth = ScreenConfig.screenWidth;
        int newHeight = ScreenConfig.availableHeight;
        
        ((SignPage)page).body.setWidth(newWidth);
        ((SignPage)page).body.setHeight(newHeight);
        
        ((SignPage)page).picker.resize(newWidth, newHeight);
      }
      layoutTitle(page);
    }
    else if (ScreenConfig.platformName.equals("Android")) {
      layoutTitle(page);
    }
    else {
      PlatformUtil.getPackageNameOf(page);
      layoutTitle(page);
    }
    
    // Every page type ends here, so the view is created after its own geometry is set.
    LayoutManager.getInstance().createViewFor(page);
  }
  

  private void layoutTwoRows(BasePage page)
  {
    FileBrowser tempPage = (FileBrowser)page;
    CheckBoxGroup tempList = tempPage.fileList;
    int cw = ScreenConfig.screenWidth;
    tempPage.body.setWidth(cw);
    tempList.setWidthValue(cw);
    



    ToolBar toolBar = tempPage.getToolBar();
    // Outside browse modes 2 and 6, the path field, OK and Cancel share a bar at the bottom of the
    // screen.
    if ((tempPage.browseMode != 2) && (tempPage.browseMode != 6)) {
      tempPage.body.setY(toolBar.getY() + toolBar.getHeight());
      // Example: a 480 screen, 80 wide buttons and padding 10 give 480 - 80 - 80 - 30 = 290.
      tempPage.pathField.setWidth(ScreenConfig.screenWidth - tempPage.okButton.getWidth() - tempPage.cancelButton.getWidth() - tempPage.padding * 3);
      

      tempPage.pathField.setX(tempPage.padding);
      // The bar is as tall as the taller of the path field and the OK button; the field is
      // bottom-aligned inside it.
      int bheight = Math.max(tempPage.pathField.getOuterHeight(), tempPage.okButton.getOuterHeight());
      

      tempPage.pathField.setY(bheight - tempPage.pathField.getOuterHeight());
      



      // Continuing the example: OK starts at 20 + 290 = 310 and Cancel at 390, ending at 470 and
      // leaving one padding at the right edge.
      tempPage.okButton.setX(tempPage.padding * 2 + tempPage.pathField.getWidth());
      tempPage.cancelButton.setX(tempPage.padding * 2 + tempPage.pathField.getWidth() + tempPage.okButton.getWidth());
      
      tempPage.body.setHeight(ScreenConfig.screenHeight - toolBar.getY() - toolBar.getHeight() - tempPage.pathField.getHeight() - 20);
      
      tempPage.buttonBar.setY(ScreenConfig.screenHeight - bheight);
      tempPage.buttonBar.setWidth(ScreenConfig.screenWidth);
      tempPage.buttonBar.setHeight(bheight);
    } else {
      // Modes 2 and 6 put a name field and its label in a bar under the title bar; for example,
      // 480 - 10 - 60 - 23 gives a 387 wide field, and the label starts at 407.
      tempPage.nameField.setWidth(ScreenConfig.screenWidth - tempPage.padding - tempPage.nameLabel.getWidth() - (tempPage.padding * 2 + 3));
      tempPage.nameLabel.setX(tempPage.nameField.getWidth() + tempPage.padding * 2);
      tempPage.buttonBar.setWidth(ScreenConfig.screenWidth);
      tempPage.buttonBar.setHeight(tempPage.nameField.getHeight());
      // This reads this view's own titleBar field, not the page's toolbar.
      tempPage.buttonBar.setY(tempPage.padding + titleBar.getHeight() + titleBar.getY());
      // The body starts below the name bar only while that bar is visible; otherwise it fills
      // everything under the toolbar.
      if (tempPage.buttonBar.isVisible()) {
        tempPage.body.setHeight(ScreenConfig.screenHeight - toolBar.getY() - toolBar.getHeight() - tempPage.nameField.getHeight() - tempPage.padding * 3 - tempPage.softKeyHeight);
        

        tempPage.body.setY(toolBar.getY() + toolBar.getHeight() + tempPage.nameField.getHeight() + tempPage.padding * 3 + tempPage.softKeyHeight);
      }
      else {
        tempPage.body.setHeight(ScreenConfig.screenHeight - toolBar.getY() - toolBar.getHeight());
        

        tempPage.body.setY(toolBar.getHeight() + toolBar.getY());
      }
    }
    
    ((SwipeView)tempPage.body).fillHeight = tempList.getHeight();
    ((SwipeView)tempPage.body).refreshVisibility();
    



    // fillHeight above is taken from the list's height before its updateLayout runs.
    tempList.updateLayout();
  }
  

  private void layoutFooter(BasePage page)
  {
    TreeDocPage tempPage = (TreeDocPage)page;
    



    // Only a ListItemPanel body is laid out; any other body is left as it is.
    if ((tempPage.body instanceof ListItemPanel)) {
      TreeView treeView = ((ListItemPanel)tempPage.body).getContent();
      treeView.setWidth(ScreenConfig.screenWidth);
      treeView.setHeight(ScreenConfig.availableHeight);
      ((ListItemPanel)tempPage.body).setY(titleBar.getHeight());
      ((ListItemPanel)tempPage.body).layout(ScreenConfig.screenWidth, ScreenConfig.availableHeight);
    }
  }
  
  void layoutTitle(BasePage page)
  {
    ToolBar toolBar = page.getToolBar();
    if (toolBar != null) {
      page.getToolBar().setWidth(ScreenConfig.screenWidth);
      // Position 1 is a bottom toolbar: on an 800 screen with a 60 command bar and a 50 toolbar it
      // lands at y 690, and a missing command bar counts as 0.
      if (toolBar.getPosition() == 1) {
        toolBar.setY(ScreenConfig.screenHeight - (commands != null ? commands.getHeight() : 0) - toolBar.getHeight());
      }
      toolBar.refreshLayout3();
    }
  }
  
  public void setCommandListener(ComponentClickListener listener)
  {
    // Does nothing when there is no command bar.
    if (commands != null) { commands.listener = listener;
    }
  }
  
  @Override
  public void dispose()
  {
    // The superclass is disposed first; the title bar only releases its items rather than being
    // disposed.
    super.dispose();
    if (commands != null) commands.dispose();
    if (panel != null) panel.dispose();
    if (body != null) body.dispose();
    if (screen != null) screen.dispose();
    if (titleBar != null) {
      titleBar.releaseItems();
      titleBar = null;
    }
    
    commands = null;
    panel = null;
    body = null;
    screen = null;
  }
  

  public void layoutAll()
  {
    WidgetContainer parent = this;
    try {
      // Layout always starts from the topmost container, whichever view it was called on.
      while (parent.getParent() != null) {
        parent = parent.getParent();
      }
      parent.setWidth(ScreenConfig.screenWidth);
      parent.setHeight(ScreenConfig.screenHeight);
      



      // The top container must be a BasePage; any other type throws here and is logged by the
      // catch below.
      BasePage page = (BasePage)parent;
      
      // Example: an 800 screen with a 40 status bar and a 30 font text size leaves 730; the later
      // helpers read this value.
      ScreenConfig.availableHeight = (ScreenConfig.screenHeight - ScreenConfig.statusBarHeight - ScreenConfig.fontTextSize);
      

      setTitleWidth(page);
      

      // The order matters. The soft keys and components size first, the skin refreshes, then the info
      // center and download page layouts use the updated sizes.
      layoutSoftKeys(page);
      

      layoutComponent(page);
      

      PlatformUtil.refreshSkin();
      // Both helpers check the page type themselves, so calling them for every page is harmless.
      layoutInfoCenter(parent);
      layoutDownloadPage(parent);
    }
    catch (Throwable e) {
      e.printStackTrace();
      MscLogger.logException(e);
    }
  }

  /** The items of the options menu the page offers (set by its lists). */
  public OptionsMenu optionsMenu = new OptionsMenu();
  /** Touch states the Android views report: page scroll, horizontal tracking, dragging. */
  public boolean moving, tracking, dragging;
  /** The carousel being flung, and the component that takes the following touches. */
  public CarouselView carousel;
  public AbstractComponent touchTarget;

  /**
   * Holds the entries as an array that stays null until a list fills it.
   */
  public static class OptionsMenu {
    public MenuEntry[] items;
  }

  public void setMoving(boolean moving) {
    this.moving = moving;
  }

  public void setTracking(boolean tracking) {
    this.tracking = tracking;
  }

  public void setDragging(boolean dragging) {
    this.dragging = dragging;
  }

  public void setCarousel(CarouselView carousel) {
    this.carousel = carousel;
  }

  public void setTouchTarget(AbstractComponent target) {
    touchTarget = target;
  }

  public void scheduleRepaint(AbstractComponent component) {
    // The component goes to LockEventManager.postEventSync.
    LockEventManager.postEventSync(component);
  }

  /**
   * Moves focus to the component under the screen point x, y, descending through containers.
   */
  public void moveCursor(int x, int y) {
    WidgetContainer box = this;
    while (box != null) {
      AbstractComponent hit = null;
      // Children are scanned through their previous links and the first visible one containing the
      // point wins. Bounds are half-open: a child at x 100 with width 50 covers x 100 to 149, so x
      // 150 misses.
      for (AbstractComponent c = box.firstChild; c != null; c = c.previous) {
        int cx = c.getScreenX();
        int cy = c.getScreenY();
        if (c.isVisible() && x >= cx && y >= cy && x < cx + c.getWidth() && y < cy + c.getHeight()) {
          hit = c;
          break;
        }
      }
      if (hit == null) {
        break;
      }
      // Focus only moves to a focusable hit that is not already active; the old active child is
      // deactivated first.
      if (hit.isFocusable() && box.activeChild != hit) {
        if (box.activeChild != null) {
          box.activeChild.setActive(false, false);
        }
        hit.setActive(true, false);
      }
      // The descent stops at the first hit that is not a container or at a level with no hit; a
      // repaint is marked either way.
      box = hit instanceof WidgetContainer ? (WidgetContainer) hit : null;
    }
    LockEventManager.markRepaint();
  }
}
