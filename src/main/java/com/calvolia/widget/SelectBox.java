/*
 * Implements a drop-down selection box. Options are MenuEntry children of the list view's body,
 * walked from firstChild along each node's previous link. The box tracks a committed option
 * (selected), an option clicked but not yet applied (pendingItem), a string value, and the typed
 * and shown text. Clicking the box opens either a platform list through
 * GraphicsHelper.postSelection or a MapStatusSink dialog, which buildPopup must have created
 * first. Option clicks set the pending choice, and applySelection commits it, runs the change
 * script and may follow the option's href. paintOverlay records the geometry that paintList draws
 * from.
 */
package com.calvolia.widget;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.TextInputListener;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.download.DownloadManager;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;

public class SelectBox extends AbstractComponent implements TextInputListener, Bindable, ComponentClickListener {
   /**
    * Option texts in list order, rebuilt each time showNativeList runs and handed to the platform
    * list.
    */
   public String[] items;
   /**
    * Committed option; pendingItem holds a clicked option until applySelection or confirmSelection
    * settles the two.
    */
   public MenuEntry selected;
   public boolean showLabel = true;
   public ScreenPanel listView = null;
   /**
    * In searchable mode this records which half of the box has key focus: 0 for the text part, 1
    * for the arrow part. onWidthHint keeps it between 0 and 1, and onFocusChanged resets it.
    */
   public int pressCount = 0;
   /**
    * Canvas clip from the last paint. It is copied into savedClip only when both its top and
    * bottom are non-zero, and savedClip is what the text editor receives.
    */
   private Rect clipBounds = null;
   private Rect savedClip = null;
   public int maxRows = 1;
   public int maxColumns = 16;
   boolean listDirty = false;
   protected OnLayoutListener dataCache = null;
   private String initialValue = null;
   private String initialText = "";
   public String theme = "msc";
   public boolean drawItems = true;
   /**
    * First line of inputText that fits the text area; setText recomputes it and paintOverlay draws
    * it.
    */
   private String displayText = "";
   private int textOffset = 0;
   private int textAreaWidth = 0;
   MenuEntry pendingItem = null;
   /**
    * Geometry recorded by paintOverlay on each paint and read by paintList, so paintList draws in
    * the right place only after paintOverlay has set these.
    */
   private int left = 0;
   private int top = 0;
   private int drawWidth = 0;
   private int drawHeight = 0;
   public static int borderWidth = 5;
   public static final int doubleUnit = ScreenConfig.densityScale * 2;
   public static final int unit = ScreenConfig.densityScale * 1;
   /**
    * Box height is the base line height plus two density units; for example, base 20 at scale 2
    * gives 24.
    */
   protected static final int titleHeight = ScreenConfig.baseLineHeight + unit * 2;
   protected static final int listHeight = ScreenConfig.baseLineHeight + ScreenConfig.densityScale * 10;
   protected static final int listY = (listHeight - GraphicsHelper.getFontSize(GraphicsHelper.createDefaultImage())) / 2;
   public static int popupWidth = Assets.getArrowIcon().getWidth();
   public static int halfPopupWidth = popupWidth / 2;
   /**
    * Width of the item background image, used throughout as the width of the arrow strip at the
    * right edge of the box.
    */
   public static int screenHeight = Assets.getItemBackground().getWidth();
   /**
    * Shift binds more loosely than minus, so this is (strip width - arrow width) / 2, which
    * centres the arrow; a 30-pixel strip and a 14-pixel arrow give 8.
    */
   public static final int iconOffsetX = screenHeight - Assets.getArrowIcon().getWidth() >> 1;
   public static final int iconOffsetY = titleHeight - Assets.getArrowIcon().getHeight() >> 1;
   /**
    * Static and shared by all boxes; paintList overwrites it on every paint before using it.
    */
   public static int arrowX = screenHeight;
   public static int dialogX;
   public static int dialogY;
   public static Object font = GraphicsHelper.setFontSize(GraphicsHelper.createDefaultImage(), 0);
   /**
    * Vertical start of the label, which centres the font size in the box height: (titleHeight -
    * font size) / 2.
    */
   private static final int textY = titleHeight - GraphicsHelper.getFontSize(font) >> 1;
   public static String emptyText = Strings.emptyText;
   protected String value;
   public MapStatusSink popup = null;
   /**
    * "simple" applies an option as soon as it is clicked; any other value waits for the popup's
    * apply button.
    */
   public String mode = "complex";
   public boolean searchable = false;
   public String inputText = "";
   public boolean extraFlag = false;
   int index = 0;
   boolean activeFlag = true;

   /**
    * The default box is one title row high; the list shows availableHeight / contentWidth rows, so
    * 800 / 40 gives 20.
    */
   public SelectBox() {
      this.pressed = true;
      this.maxRows = 1;
      this.maxColumns = 16;
      this.initMargins();
      super.setHeight(titleHeight);
      this.listView = new ImageItem(this, 0, this);
      ((CalendarDayCell)this.listView.body).lastFocus = this;
      CalendarDayCell list = (CalendarDayCell)this.listView.body;
      list.setWrapping(false);
      list.setVisibleCount(ScreenConfig.availableHeight / ScreenConfig.contentWidth);
      this.listView.autoLayout = false;
      this.setClickListener(this);
      this.dataSource = "select";
   }

   public SelectBox(int x, int y, int width, int style) {
      this.pressed = true;
      // The low four bits of style give maxRows, and bits 4 to 7, kept in place, give maxColumns:
      // style 0x35 yields maxRows 5 and maxColumns 0x30 (48).
      this.maxRows = style & 15;
      this.maxColumns = style & 240;
      this.styleText = "theme:msc";
      this.initMargins();
      super.setX(x);
      super.setY(y);
      super.setHeight(titleHeight);
      super.setWidth(width);
      this.listView = new FileItem(this, width, this);
      ((CalendarDayCell)this.listView.body).lastFocus = this;
      ((CalendarDayCell)this.listView.body).setVisibleCount(ScreenConfig.availableHeight / ScreenConfig.contentWidth);
      this.listView.autoLayout = false;
      this.setClickListener(this);
      this.dataSource = "select";
   }

   /**
    * Draws the normal, pressed, focused or disabled frame set for state 0, 1, 2 or 3. Any other
    * state, or a missing or empty frame array, draws nothing.
    */
   public static void drawBackground(Object canvas, int x, int y, int width, int height, int state, Object icon, Object paint) {
      if (state == 0) {
         if (Assets.getNormalFrames() != null && Assets.getNormalFrames().length != 0) {
            Renderer.drawImage(canvas, Assets.getNormalFrames(), x, y, width, height);
         }
      } else if (state == 1) {
         if (Assets.getPressedFrames() != null && Assets.getPressedFrames().length != 0) {
            Renderer.drawImage(canvas, Assets.getPressedFrames(), x, y, width, height);
         }
      } else if (state == 2) {
         if (Assets.getFocusedFrames() != null && Assets.getFocusedFrames().length != 0) {
            Renderer.drawImage(canvas, Assets.getFocusedFrames(), x, y, width, height);
         }
      } else if (state == 3 && Assets.getDisabledFrames() != null && Assets.getDisabledFrames().length != 0) {
         Renderer.drawImage(canvas, Assets.getDisabledFrames(), x, y, width, height);
      }

   }

   @Override
   public void setChildIndex(int count) {
      if (this.listView != null && this.listView.body != null) {
         CalendarDayCell list = (CalendarDayCell)this.listView.body;
         if (count == 0) {
            list.reset();
            this.setDisplayText("");
            this.setTag("");
            LockEventManager.markRepaint();
         } else if (count < list.itemCount) {
            AbstractComponent item = list.firstChild;

            int position;
            // Walks from firstChild; when position reaches count, the current item becomes the
            // last one and its forward link is cut. With 5 items and count 2, the second item
            // becomes lastChild.
            for(position = 0; item != list.lastChild; item = item.previous) {
               ++position;
               if (position == count) {
                  list.lastChild = item;
                  item.previous = null;
                  break;
               }
            }

            list.itemCount = count;
         }
      }

   }

   /**
    * Returns -1 when there is no list view, and 0 otherwise, including when the body is missing
    * and nothing is removed. A popup showing the list is hidden first.
    */
   public byte removeOption(MenuEntry option, boolean silent) {
      byte result;
      if (this.listView == null) {
         result = -1;
      } else {
         if (this.listView.body != null) {
            if (this.listView.shownAsPopup) {
               PopupManager.hide(this.listView);
               LockEventManager.markRepaint();
            }

            // The inserted option and every entry after it move up by MenuEntry.screenWidth, and
            // the list height shrinks by the same amount once insertion is done.
            for(AbstractComponent item = option; item != null; item = item.previous) {
               if (item != null && item instanceof MenuEntry) {
                  item.setY(item.getY() - MenuEntry.screenWidth);
               }
            }

            CalendarDayCell list = (CalendarDayCell)this.listView.body;
            list.removeItem(option, false, false);
            // Unless silent is set, removing the checked option passes the selection to the first
            // remaining option, or clears text, value and selection when no option remains.
            if (!silent) {
               MenuEntry first = (MenuEntry)this.listView.body.firstChild;
               if (option.isChecked()) {
                  if (first != null) {
                     this.setDisplayText(first.getText());
                     this.setTag(first.getValue());
                     first.setSelected(true);
                     this.selected = first;
                  } else {
                     this.setDisplayText("");
                     this.setTag("");
                     option.setSelected(false);
                     this.selected = null;
                  }
               }
            }

            // The list height shrinks by one row whether or not silent is set.
            list.setHeight(list.getHeight() - MenuEntry.screenWidth);
         }

         result = 0;
      }

      return result;
   }

   @Override
   public void setProperty(int position, Object object) {
      if (object instanceof MenuEntry) {
         MenuEntry option = (MenuEntry)object;
         if (this.listView != null && this.listView.body != null) {
            CalendarDayCell list = (CalendarDayCell)this.listView.body;
            int current = 0;

            // current ends one past position when an item is found there, and at the item count
            // otherwise. With 3 items, position 1 leaves current at 2 (replace) and position 5
            // leaves it at 3 (append).
            for(AbstractComponent item = list.firstChild; item != null; item = item.previous) {
               if (position == current) {
                  if (!item.equals(option)) {
                     if (item.next != null) {
                        if (list.lastChild == item) {
                           list.lastChild = option;
                        }

                        option.next = item.next;
                        item.next.previous = option;
                        item.next = null;
                     }

                     if (item.previous != null) {
                        if (list.firstChild == item) {
                           list.firstChild = option;
                        }

                        option.previous = item.previous;
                        item.previous.next = option;
                        item.previous = null;
                     }
                  }

                  ++current;
                  break;
               }

               ++current;
            }

            // No replaced entry: the option is appended at the end
            if (position >= current) {
               if (list.lastChild == null) {
                  list.firstChild = option;
               } else {
                  list.lastChild.previous = option;
                  option.next = list.lastChild;
               }
               list.lastChild = option;
            }

            option.setParent(list);
         }

         // A checked option becomes the selection and is shown. An unchecked one is shown only
         // when it is the sole option, and it does not become selected.
         if (option.isChecked()) {
            this.setDisplayText(option.getText());
            this.setTag(option.getValue());
            this.selected = option;
         } else if (this.listView.body.firstChild != null && this.listView.body.firstChild == this.listView.body.lastChild) {
            this.setDisplayText(option.getText());
            this.setTag(option.getValue());
         }

         option.setClickListener(this);
         LockEventManager.markRepaint();
      }

   }

   @Override
   public void onAttached(BasePage page) {
      super.onAttached(page);
      if (this.styleSheet != null) {
         this.theme = this.styleSheet.getProperty("theme", this.theme);
         String heightValue = this.styleSheet.getProperty("height");
         if (heightValue != null) {
            if (StringUtil.isImageReference(heightValue)) {
               RemoteImage image = PageLoader.loadImage(heightValue);
               if (image != null) {
                  int imageHeight = image.getHeight();
                  PageLoader.releaseImage(image);
                  this.setHeight(imageHeight == 0 ? this.height : imageHeight);
                  this.heightIsPercent = true;
                  this.specHeight = this.getHeight();
               }
            } else {
               HtmlBuilder.applyWidth(heightValue, this);
            }
         }

         String widthValue = this.styleSheet.getProperty("width");
         if (widthValue != null) {
            if (StringUtil.isImageReference(widthValue)) {
               RemoteImage image = PageLoader.loadImage(widthValue);
               if (image != null) {
                  int imageWidth = image.getWidth();
                  PageLoader.releaseImage(image);
                  this.setWidth(imageWidth == 0 ? this.width : imageWidth);
                  this.widthIsPercent = true;
                  this.specWidth = this.getWidth();
               }
            } else {
               HtmlBuilder.applySize(widthValue, this);
            }
         }
      }

   }

   /**
    * Unmarks every option before marking the given one; null leaves all marks unchanged. Every
    * child must be a MenuEntry.
    */
   protected void markSelected(MenuEntry option) {
      if (option != null) {
         for(AbstractComponent item = this.listView.body.firstChild; item != null; item = item.previous) {
            ((MenuEntry)item).setSelected(false);
         }

         option.setSelected(true);
      }

   }

   /**
    * Adds an option with a listener the caller chooses, without the popup hiding and selection
    * handling that addOption performs.
    */
   public void attachOptionTo(MenuEntry option, ComponentClickListener listener) {
      this.listView.addItem(option, false);
      option.setClickListener(listener);
   }

   public void acceptValue(String text) {
      // popup is created by buildPopup, which must have run first.
      this.popup.setInputText(text);
   }

   @Override
   public void onTextInput(String text, int action, int extra) {
      String previous = this.inputText;
      if (action == 3) {
         this.setText(text);
         if (previous != null && !previous.equals(text) && (this.changeScript != null || this.payload != null)) {
            this.notifyChange(this.changeScript, this.payload, true);
         }
      } else if (action == 2) {
         this.selectByValue(text);
      }

   }

   @Override
   public void onDeselected(boolean focused) {
      // Runs the blur script when it or its payload is set; the repaint happens either way.
      if (this.blurScript != null || this.secondaryPayload != null) {
         this.notifyChange(this.blurScript, this.secondaryPayload);
      }

      LockEventManager.markRepaint();
   }

   @Override
   public boolean filterEvent(boolean handled, Page page) {
      // The handled flag is passed through the options in order, so each one sees the result of
      // the ones before it.
      for(AbstractComponent item = this.listView.body.firstChild; item != null; item = item.previous) {
         handled = ((MenuEntry)item).filterEvent(handled, null);
      }

      return handled;
   }

   @Override
   public void onPress(int x, int y, int flags) {
   }

   @Override
   public Object getValue() {
      // A searchable box first matches the typed text against captions. With no match, the
      // selection is cleared and the typed text becomes the value.
      if (this.searchable && this.inputText != null) {
         this.selectByValue(this.inputText);
      }

      return this.value;
   }

   public void addOption(MenuEntry option) {
      // A null option or a missing list view is ignored. Trace: adding unchecked A makes A
      // selected and shown as the sole option; then checked B is shown, A is unmarked and B is
      // selected; then unchecked C changes nothing.
      if (this.listView != null && option != null) {
         if (this.listView.shownAsPopup) {
            PopupManager.hide(this.listView);
            LockEventManager.markRepaint();
         }

         this.listView.addItem(option, false);
         // With nothing selected, an unchecked option is focused and taken as the selection
         // without changing the shown text.
         if (this.selected == null && !option.isChecked()) {
            option.focused = true;
            this.selected = option;
         }

         if (option.isChecked() && this.selected != option) {
            this.setDisplayText(option.getText());
            this.setTag(option.getValue());
            if (this.selected != null) {
               this.selected.setSelected(false);
            }

            this.selected = option;
         } else if (this.listView.body.firstChild != null && this.listView.body.firstChild == this.listView.body.lastChild) {
            this.setDisplayText(option.getText());
            this.setTag(option.getValue());
         }

         option.setClickListener(this);
      }

   }

   @Override
   public void setTag(Object tag) {
      // A tag that is not a String fails the cast with ClassCastException.
      this.value = (String)tag;
   }

   public void setDisplayText(String text) {
      this.setText(text);
   }

   public void openList(boolean inHiddenParagraph) {
      // A hidden paragraph, or the native theme on Android, uses the platform list; every other
      // case uses the dialog.
      if (inHiddenParagraph || ScreenConfig.platformName.equals("Android") && this.theme.equals("native")) {
         this.showNativeList();
      } else {
         this.showPopup();
      }

   }

   @Override
   public void setValue(Object values) {
      // Expects at least two strings: display text, then value. They are only stored here, and
      // refresh applies them.
      this.initialText = ((String[])values)[0];
      this.initialValue = ((String[])values)[1];
   }

   /**
    * A value given as one text (the settings pages' stored choice) is both display text and value,
    * and is shown at once.
    */
   public void setValue(String value) {
      this.setValue(new String[]{value, value});
      this.refresh();
   }

   @Override
   public void componentClick(AbstractComponent source, int x, int y, int flags) {
      if (source instanceof SelectBox) {
         AbstractComponent topParent = LayoutManager.getTopParent(this);
         boolean inHiddenParagraph;
         int offsetY;
         int offsetX;
         // Inside a hidden top-level paragraph, the editor position is shifted by the paragraph's
         // anchor.
         if (topParent != null && topParent instanceof Paragraph && ((Paragraph)topParent).hidden) {
            offsetX = ((Paragraph)topParent).anchorX;
            offsetY = ((Paragraph)topParent).anchorY + (this.getScreenY() + 2);
            inHiddenParagraph = true;
         } else {
            inHiddenParagraph = false;
            offsetY = 0;
            offsetX = 0;
         }

         // A tap in the right strip opens the list; on a 200-wide box with a 30-pixel strip, that
         // is x from 170 to 200. Any tap on a non-searchable box also opens the list. A searchable
         // box tapped elsewhere opens text editing with the caret after the text. Nothing opens
         // while isFocusableFlag() is true.
         if (StringUtil.isInRect(x, y, this.getWidth() - screenHeight, 0, screenHeight, this.getHeight())) {
            if (!this.isFocusableFlag()) {
               this.openList(inHiddenParagraph);
            }
         } else if (!this.searchable) {
            if (!this.isFocusableFlag()) {
               this.openList(inHiddenParagraph);
            }
         } else if (!this.isFocusableFlag()) {
            if (this.clipBounds != null && this.clipBounds.top != 0 && this.clipBounds.bottom != 0) {
               this.savedClip = this.clipBounds;
            }

            if (this.inputText == null) {
               GraphicsHelper.drawTextLayout(this.savedClip, this, null, 0, this.inputText, this.getScreenX() + offsetX, this.getScreenY() + offsetY, this.width - screenHeight, this.height, this, false, this.isFocusableFlag(), 0, inHiddenParagraph, 0.0F);
            } else {
               GraphicsHelper.drawTextLayout(this.savedClip, this, null, 0, this.inputText, this.getScreenX() + offsetX, this.getScreenY() + offsetY, this.width - screenHeight, this.height, this, false, this.isFocusableFlag(), this.inputText.length(), inHiddenParagraph, 0.0F);
            }
         }
      } else if (source instanceof MenuEntry) {
         // An option click marks the option and makes it pending; in "simple" mode the popup
         // closes and the choice is committed at once.
         MenuEntry option = (MenuEntry)source;
         this.markSelected(option);
         if (this.selected == null && this.pendingItem != null) {
            this.pendingItem.setSelected(false);
         }

         this.pendingItem = option;
         if ("simple".equals(this.mode)) {
            this.closePopup();
            this.applySelection();
         }
      } else {
         // Any other source is treated as a popup button: the popup closes, the confirm button
         // restores the committed choice, and the apply button commits the pending one.
         this.closePopup();
         if (source.equals(this.popup.confirmButton)) {
            this.confirmSelection();
         }

         if (source.equals(this.popup.applyButton)) {
            this.applySelection();
         }
      }

   }

   @Override
   public void refresh() {
      this.setTag(this.initialValue);
      this.setText(this.initialText);
      this.selectByValue(this.initialText);
   }

   @Override
   public void onWidthHint(int key) {
      // A non-searchable box passes every key to its container.
      if (!this.searchable) {
         this.enclosingContainer.onWidthHint(key);
      } else {
         switch(key) {
         case -5:
            // With focus on the text part, the key opens text editing over the full width; with
            // focus on the arrow part, it opens the list.
            if (this.pressCount == 0) {
               if (this.clipBounds != null && this.clipBounds.top != 0 && this.clipBounds.bottom != 0) {
                  this.savedClip = this.clipBounds;
               }

               if (this.inputText == null) {
                  GraphicsHelper.drawTextLayout(this.savedClip, this, null, 0, this.inputText, this.getScreenX(), this.getScreenY(), this.width, this.height, this, false, this.isFocusableFlag(), 0, false, 0.0F);
               } else {
                  GraphicsHelper.drawTextLayout(this.savedClip, this, null, 0, this.inputText, this.getScreenX(), this.getScreenY(), this.width, this.height, this, false, this.isFocusableFlag(), this.inputText.length(), false, 0.0F);
               }
               break;
            }

            this.openList(false);
            break;
         case -4:
            // pressCount stays within 0 to 1. A move past either end is clamped and the key goes
            // to the container: -4 at 1 gives 2, which is clamped back to 1 and forwarded.
            ++this.pressCount;
            if (this.pressCount > 1) {
               this.pressCount = 1;
               this.enclosingContainer.onWidthHint(key);
            }
            break;
         case -3:
            --this.pressCount;
            if (this.pressCount < 0) {
               this.pressCount = 0;
               this.enclosingContainer.onWidthHint(key);
            }
            break;
         default:
            this.enclosingContainer.onWidthHint(key);
         }
      }

   }

   public void setSearchable(boolean searchable) {
      this.searchable = searchable;
   }

   @Override
   public void setWidth(int width) {
      // Rewraps the shown text for the new width.
      super.setWidth(width);
      if (this.listView != null && this.listView.body.width < this.width) {
      }

      this.setText(this.inputText);
   }

   @Override
   public void dispose() {
      // Releases the list view and the listeners; afterwards the box holds no list.
      if (this.listView != null) {
         this.listView.dispose();
         this.listView = null;
      }

      this.dataCache = null;
      this.clickListener = null;
   }

   public void initMargins() {
      // One density unit of margin on every side.
      this.marginTop = ScreenConfig.densityScale * 1;
      this.marginBottom = ScreenConfig.densityScale * 1;
      this.marginLeft = ScreenConfig.densityScale * 1;
      this.marginRight = ScreenConfig.densityScale * 1;
   }

   public void setItemHeight(int size) {
      // Sets the list's width and column width to size; does nothing unless the body is a
      // CalendarDayCell.
      if (this.listView != null && this.listView.body != null && this.listView.body instanceof CalendarDayCell) {
         CalendarDayCell list = (CalendarDayCell)this.listView.body;
         list.setWidth(size);
         ScreenPanel.applyColumnWidth(list, size);
      }

   }

   @Override
   public void setWidthValue(int width) {
      // The inner width is set first, so the stored width and the rewrapped text both use the
      // resulting total width.
      this.setInnerWidth(width);
      super.setWidthValue(this.getWidth());
      this.setText(this.inputText);
   }

   public void paintList(Object canvas) {
      // The arrow strip sits at the right edge: left 10 and width 200 with a 30-pixel strip give
      // arrowX 180.
      arrowX = this.left + this.drawWidth - screenHeight;
      Object arrow = Assets.getArrowIcon().getImage();
      if (this.drawItems) {
         if (this.isVisibleFlag()) {
            // Background state: decorated boxes draw as pressed; focused ones draw as normal, or
            // as focused while scrolling is suppressed; boxes without the visible flag draw as
            // disabled and skip the strip background.
            if (this.isDecorated()) {
               drawBackground(canvas, this.left, this.top, this.drawWidth, this.drawHeight, 1, arrow, this.paint);
            } else if (this.isFocusedInParent()) {
               if (!UiManager.suppressScroll && !this.isDecorated()) {
                  drawBackground(canvas, this.left, this.top, this.drawWidth, this.drawHeight, 0, arrow, this.paint);
               } else {
                  drawBackground(canvas, this.left, this.top, this.drawWidth, this.drawHeight, 2, arrow, this.paint);
               }
            } else {
               drawBackground(canvas, this.left, this.top, this.drawWidth, this.drawHeight, 0, arrow, this.paint);
            }

            // The strip background is inset by one pixel at the top and the bottom.
            Renderer.drawImage(canvas, Assets.getItemBackground().getImage(), arrowX, this.top + 1, screenHeight, this.drawHeight - 2);
         } else {
            drawBackground(canvas, this.left, this.top, this.drawWidth, this.drawHeight, 3, arrow, this.paint);
         }
      }

      GraphicsHelper.setPaintColor(canvas, Constants.listBackground, this.paint);
      if (this.isVisibleFlag()) {
         if (this.isFocusedInParent()) {
            if (this.pressCount == 0) {
               GraphicsHelper.drawImage(canvas, arrow, arrowX + iconOffsetX, this.top + iconOffsetY, 51);
            } else if (!UiManager.suppressScroll && !this.isDecorated()) {
               GraphicsHelper.drawImage(canvas, arrow, arrowX + iconOffsetX, this.top + iconOffsetY, 51);
            } else {
               GraphicsHelper.drawImage(canvas, arrow, arrowX + iconOffsetX, this.top + iconOffsetY, 51);
            }
         } else {
            GraphicsHelper.drawImage(canvas, arrow, arrowX + iconOffsetX, this.top + iconOffsetY, 51);
         }
      } else {
         // Without the visible flag, the alternative icon replaces the arrow.
         GraphicsHelper.drawImage(canvas, Assets.getAltIcon().getImage(), arrowX + iconOffsetX, this.top + iconOffsetY, 51);
      }

   }

   public void buildPopup() {
      // Centres the dialog: a screen 480 wide and a dialog 400 wide give dialogX 40.
      dialogX = ScreenConfig.screenWidth - MapStatusSink.width >> 1;
      dialogY = ScreenConfig.screenHeight - MapStatusSink.height >> 1;
      this.popup = new MapStatusSink(null, dialogX, dialogY, MapStatusSink.width, MapStatusSink.height, this.theme);
      this.popup.owner = this;
      this.popup.expanded = true;
      this.popup.setPadding(0);
      this.popup.setLayout(2, true, true);
      // In "simple" mode only addListener is used; other modes also set this box as the primary
      // listener.
      if ("simple".equals(this.mode)) {
         this.popup.addListener((ComponentClickListener)this);
      } else {
         this.popup.setListener((ComponentClickListener)this);
         this.popup.addListener((ComponentClickListener)this);
      }

   }

   /**
    * The value becomes the pending option's value (as addOption sets it); listeners hear only of an actual change.
    */
   protected void applySelection() {
      if (this.pendingItem != null && !this.pendingItem.equals(this.selected)) {
         this.setTag(this.pendingItem.getValue());
         this.selected = this.pendingItem;
         if (this.changeScript != null || this.payload != null) {
            this.notifyChange(this.changeScript, this.payload);
         }
      }

      // The committed option is then handed to a current DownloadManager frame, or else to an
      // enclosing TextInput. Only when neither applies is it shown here and its href followed.
      if (FrameManager.getCurrentFrame() != null && FrameManager.getCurrentFrame() instanceof DownloadManager) {
         ((DownloadManager)FrameManager.getCurrentFrame()).componentClick(this.selected, 0, 0, 0);
      } else if (this.enclosingContainer != null && this.enclosingContainer instanceof TextInput) {
         ((TextInput)this.enclosingContainer).componentClick(this.selected, 0, 0, 0);
      } else if (this.selected != null) {
         this.setDisplayText(this.selected.getText());
         if (this.selected.getHref() != null) {
            this.onRelease();
            String href = this.selected.getHref();
            BaseRequest request;
            // An absolute href gets a named RequestTask, which also takes the option's action as
            // its cache control when that action is a no-cache directive. A relative href gets a
            // simple task.
            if (StringUtil.isAbsoluteUrl(href)) {
               RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
               task.setName(href);
               String action = this.selected.getAction();
               if (RequestTask.isNoCacheDirective(action)) {
                  task.cacheControl = action;
               }

               request = task;
            } else {
               request = RequestFactory.createSimpleTask(href, SettingsStore.accountAlias);
            }

            request.setTarget(this.selected.getTarget());
            UiManager.getInstance().navigate(request);
         }
      }

   }

   protected void confirmSelection() {
      // Re-marks the committed option and drops any choice that was clicked but not applied.
      this.markSelected(this.selected);
      this.pendingItem = this.selected;
   }

   public void setText(String text) {
      this.inputText = text;
      // The text area is the width minus the arrow strip and two margins: 200 - 30 - 2 * 4 gives
      // 162 pixels.
      this.displayText = TextWrapper.create().firstLine(this.inputText, this.getWidth() - screenHeight - Assets.margin * 2, font, false, this.paint);
   }

   /**
    * Matches against option.caption. Returns 1 on a match, and also when a searchable box keeps
    * unmatched text as both its shown text and its value; returns -1 otherwise.
    */
   public int selectByText(String text) {
      boolean found = false;
      if (this.listView != null && this.listView.body != null) {
         for(MenuEntry option = (MenuEntry)((CalendarDayCell)this.listView.body).firstChild; option != null; option = (MenuEntry)option.previous) {
            if (option != null && text.equals(option.caption)) {
               // A match replaces the selection only when a selection already exists and differs
               // from the match.
               if (this.selected != null && !this.selected.equals(option)) {
                  this.selected.setSelected(false);
                  this.selected = option;
                  option.setSelected(true);
               }

               this.setTag(option.caption);
               this.setDisplayText(option.getCaption());
               found = true;
               break;
            }
         }
      }

      if (!found) {
         if (!this.searchable) {
            return -1;
         }

         this.setDisplayText(text);
         this.value = text;
      }

      return 1;
   }

   protected void closePopup() {
      // Closes the dialog, then hides the list popup and whichever popup is current.
      DialogManager.closeAndRefresh(this.popup);
      PopupManager.hide(this.listView);
      PopupManager.hideCurrent();
   }

   public Object createListView() {
      // Wraps PopupSelectionHandler for the platform list in non-simple modes;
      // createNativeListView wraps SelectionHandler for simple mode.
      return GraphicsHelper.wrapCallback(new PopupSelectionHandler(this), null);
   }

   public void selectByValue(String key) {
      boolean found = false;

      for(AbstractComponent item = this.listView.body.firstChild; item != null; item = item.previous) {
         MenuEntry option = (MenuEntry)item;
         // Keys are compared with captions, so a null key never matches. A match becomes both
         // selected and pending, and the value becomes its caption.
         if (key != null && key.equals(option.getCaption())) {
            this.markSelected(option);
            this.setTag(option.caption);
            this.setDisplayText(option.getText());
            this.selected = option;
            this.pendingItem = option;
            found = true;
            break;
         }
      }

      // With no match, the selection is unmarked and cleared, and the key becomes both the text
      // and the value.
      if (!found) {
         if (this.selected != null) {
            this.selected.setSelected(false);
            this.selected = null;
         }

         this.setText(key);
         this.setTag(key);
      }

   }

   public Object createNativeListView() {
      return GraphicsHelper.wrapProcessor(new SelectionHandler(this), null);
   }

   public void setSelectedValue(Object key) {
      // Marks each option whose caption equals key and unmarks the rest. selected becomes the last
      // match and stays unchanged when nothing matches. key must be a non-null String, and it is
      // shown even without a match.
      if (this.listView != null && this.listView.body != null) {
         for(MenuEntry option = (MenuEntry)((CalendarDayCell)this.listView.body).firstChild; option != null; option = (MenuEntry)option.previous) {
            if (option != null) {
               if (key.equals(option.getCaption())) {
                  option.setSelected(true);
                  this.selected = option;
               } else {
                  option.setSelected(false);
               }
            }
         }
      }

      this.setDisplayText((String) key);
   }

   public void showPopup() {
      // popup must exist, which requires buildPopup. It is reset, closed and rebuilt, its input is
      // cleared, and it gets apply and confirm buttons before it is shown; the list then takes the
      // width of the popup's list box.
      PopupManager.hideCurrent();
      this.popup.reset();
      DialogManager.closeAndRefresh(this.popup);
      this.popup.build();
      this.acceptValue(Strings.emptyText);
      InputElement[] buttons = new InputElement[]{this.popup.applyButton, this.popup.confirmButton};
      this.popup.setButtons(buttons);
      this.popup.show(true, false);
      ((CalendarDayCell)this.listView.body).setWidth(this.popup.listBox.specWidth);
      ((CalendarDayCell)this.listView.body).isHeadOverscroll();
      MenuEntry lastOption = null;

      // Each option's key is pre-wrapped to one line fitting its width minus
      // MenuEntry.screenWidth.
      for(AbstractComponent item = this.listView.body.firstChild; item != null; item = item.previous) {
         if (item instanceof MenuEntry) {
            lastOption = (MenuEntry)item;
            int textWidth = lastOption.getWidth() - MenuEntry.screenWidth;
            lastOption.displayText = TextWrapper.create().firstLine(lastOption.getCaption(), textWidth, font, false, this.paint);
         }
      }

      this.popup.setChildren(new StyledView[]{this.listView.body});
      if (this.selected != null) {
         // Scroll offsets with a 250-pixel view and 40-pixel rows: itemY 100 gives 0, itemY 220
         // gives 10, and itemY 300 gives 90.
         int itemY = this.selected.getY();
         int itemHeight = this.selected.getHeight();
         int viewHeight = this.popup.listBox.specHeight;
         // Scroll so that the selected option lies inside the visible list area
         int offset = itemY < viewHeight ? (itemY + itemHeight > viewHeight ? itemY + itemHeight - viewHeight : 0) : itemY + itemHeight - viewHeight;
         this.popup.listBox.setExplicitWidth(offset);
      }

      // The dialog opens only when the list holds at least one MenuEntry.
      if (lastOption != null) {
         DialogManager.showDialog(this.popup);
      }

   }

   public void showNativeList() {
      // items is sized by itemCount; slots stay null for children that are not MenuEntry.
      this.items = new String[((CalendarDayCell)this.listView.body).itemCount];
      String title = Strings.selectionTitle;
      AbstractComponent item = this.listView.body.firstChild;
      int count = 0;
      int selectedIndex = -1;

      // Each option's depth becomes its index. selectedIndex ends at the last option that is
      // either the current selection or checked, and a checked one also becomes selected: A
      // selected, then B checked, gives index 1 with B selected. The index is -1 when no option
      // qualifies.
      for(; item != null; item = item.previous) {
         if (item instanceof MenuEntry) {
            MenuEntry option = (MenuEntry)item;
            String text = option.getText();
            this.items[count] = text;
            option.depth = count;
            if (this.selected != null && this.selected.equals(option)) {
               this.selected = option;
               selectedIndex = count;
            } else if (option.isChecked()) {
               this.selected = option;
               selectedIndex = count;
            }

            ++count;
         }
      }

      // "simple" mode uses SelectionHandler callbacks, other modes PopupSelectionHandler.
      if ("simple".equals(this.mode)) {
         GraphicsHelper.postSelection(title, this.items, selectedIndex, this.createNativeListView(), this.mode);
      } else {
         GraphicsHelper.postSelection(title, this.items, selectedIndex, this.createListView(), this.mode);
      }

   }

   /**
    * Both return the full inputText, not the wrapped displayText.
    */
   public String readText() {
      return this.getText();
   }

   public String getText() {
      return this.inputText;
   }

   public void reset() {
   }

   @Override
   public String getDataType() {
      return "txt";
   }

   @Override
   public void onFocusChanged(boolean focused) {
      // Without a container, only pressCount is reset. Otherwise forward focus lands on the text
      // part (0) and backward focus on the arrow part (1), the focus script runs, and a repaint
      // follows.
      if (this.enclosingContainer == null) {
         this.pressCount = 0;
      } else {
         if (this.enclosingContainer.forward) {
            this.pressCount = 0;
         } else {
            this.pressCount = 1;
         }

         if (this.focusScript != null || this.tertiaryPayload != null) {
            this.notifyChange(this.focusScript, this.tertiaryPayload);
         }

         LockEventManager.markRepaint();
      }
   }

   @Override
   public void paintOverlay(Object canvas) {
      // Paints only when shown and wider than 0; the geometry stored here is what paintList and
      // arrowX use.
      if (this.isShown()) {
         this.left = this.getScreenX();
         this.top = this.getScreenY();
         this.drawWidth = this.getWidth();
         this.drawHeight = this.getHeight();
         if (this.drawWidth > 0) {
            GraphicsHelper.saveAndClip(canvas, this.left, this.top, this.drawWidth, this.drawHeight);
            // The cast requires an Android Canvas.
            this.clipBounds = ((Canvas)canvas).getClipBounds();
            this.textAreaWidth = this.drawWidth - screenHeight - Assets.margin * 2;
            // Centres the label in the text area: an area of 162 and a text width of 100 give 31.
            // Longer text gives a negative offset and is cut off by the clip.
            this.textOffset = this.textAreaWidth - GraphicsHelper.getTextWidth(font, this.displayText, this.paint) >> 1;
            this.paintList(canvas);
            GraphicsHelper.applyTextPaint(canvas, font, this.paint);
            if (this.showLabel) {
               String text = this.displayText;
               int textLeft = this.left + Assets.margin;
               int textX = this.textOffset + textLeft;
               int textTop = this.top;
               GraphicsHelper.drawAlignedText(canvas, text, textX, textY + textTop, 51, this.paint);
            }

            // Restores the canvas state saved by saveAndClip.
            GraphicsHelper.restoreCanvas(canvas);
         }
      }

   }

   public void fixHttpScheme(String caption) {
      // Appends an option with the given caption, state 1 and the item metrics' height, with this
      // box as its listener, without addOption's selection handling.
      MenuEntry option = new MenuEntry();
      option.setCaption(caption);
      option.setState(1);
      option.setHeight(Assets.getItemMetrics().getHeight());
      this.listView.addItem(option, false);
      option.setClickListener(this);
   }

   /** The text of the selection the box shows. */
   @Override
   public String getDisplayText() {
      return this.getText();
   }
}
