/*
 * Shows a horizontal, wrapping strip of DualPanel items with the selected one centered between
 * optional previous and next buttons. selectItem registers panels and marks the selection.
 * setWidthValue sizes the strip and puts the buttons at the edges and the scroller between them.
 * It then fills the scroller outward from the centered selection in both directions, reusing or
 * copying panels, and records the strip's extent in startOffset and endOffset. scroll works on
 * those children and offsets: it shifts every panel by a delta, wraps panels that leave one side
 * to the other end, and moves the selection to whichever panel lands exactly centered.
 */
package com.calvolia.widget;

import com.calvolia.listener.ValueCodec;
import com.calvolia.runtime.StringUtil;

import java.util.Vector;

public class CarouselView extends WidgetContainer implements ValueCodec {
   static int defaultSpacing;
   /**
    * Static, so it is shared by every CarouselView; setSpacing changes it for all instances at
    * once.
    */
   static int spacing;
   private ActionItem prevButton;
   private ActionItem nextButton;
   /**
    * Left edge of the leftmost laid-out panel and right edge of the rightmost one, in scroller
    * coordinates; setWidthValue sets both and scroll keeps them in step as panels move and wrap.
    */
   private int startOffset = 0;
   private int endOffset = 0;
   /**
    * Only "single" or "double" is ever stored here, because acceptValue ignores other values;
    * describe returns it.
    */
   private String selectionMode = "single";
   /**
    * Panels registered through selectItem, in insertion order; setWidthValue walks this list
    * cyclically when filling around the selection.
    */
   Vector items = new Vector();
   DualPanel selectedItem = null;
   public SwipeView innerContainer = null;

   public CarouselView(int width, int height) {
      super(width, height);
      this.setEnabledFlag(false);
      // The panels are placed in this scroller, which setWidthValue positions between the two
      // buttons.
      this.innerContainer = new FlingScroller(this, width, height);
      this.innerContainer.setEnabledFlag(false);
   }

   /**
    * The panel becomes the selection when nothing is selected yet or when it is already stacked,
    * and the old selection is unstacked first. Returns 1 only when the panel was newly added.
    * Returns -1 for a null panel or one already in the list, even if the selection changed.
    */
   public byte selectItem(DualPanel item) {
      byte result = -1;
      if(item != null && this.items != null) {
         if(this.selectedItem == null || item.isStacked()) {
            if(this.selectedItem != null) {
               this.selectedItem.setStacked(false);
            }

            this.selectedItem = item;
            item.setStacked(true);
         }

         if(!this.items.contains(item)) {
            item.setParent(this);
            this.items.add(item);
            result = 1;
         }
      }

      return result;
   }

   @Override
   public byte acceptValue(String value) {
      if(!StringUtil.isEmpty(value) && !StringUtil.isEqual(this.selectionMode, value)) {
         if(StringUtil.isEqual(value, "single")) {
            this.selectionMode = "single";
         } else if(StringUtil.isEqual(value, "double")) {
            this.selectionMode = "double";
         }
      }

      return -1;
   }

   /**
    * Moves every panel in the scroller by delta pixels, negative meaning left. Panels pushed fully
    * out of one side wrap to the opposite end and are re-ordered among the children. Afterwards a
    * panel sitting exactly at the center becomes the selection. A zero delta moves no panel and
    * changes nothing.
    */
   public void scroll(int delta, boolean animate) {
      DualPanel centered = null;
      Vector moved = new Vector();
      if(this.innerContainer != null) {
         this.startOffset += delta;
         this.endOffset += delta;
         int found;
         if(delta < 0) {
            AbstractComponent child = this.innerContainer.firstChild;
            centered = null;
            found = 0;

            // Walks from firstChild through the previous links. centered ends as the last panel
            // found at the center spot, because the panel = centered assignments carry the earlier
            // value forward for panels that do not match.
            while(child != null) {
               DualPanel panel = (DualPanel)child;
               int width = panel.getOuterWidth();
               int x = panel.getOuterX() + delta;
               // A panel is fully off the left edge once its new x is below minus its width; for a
               // 100 wide panel that means x below -100.
               if(delta < 0 && x < -width) {
                  // panel left the view on the left, wrap it to the right end
                  panel.setXWithOffset(this.endOffset);
                  // The start moves right by the wrapped width, and the end becomes the right edge
                  // of the wrapped panel at its new place.
                  this.startOffset += width;
                  this.endOffset = width + panel.getOuterX();
                  moved.add(panel);
                  panel = centered;
               } else {
                  panel.setXWithOffset(x);
                  // Shift binds looser than minus, so this is (scroller width - panel width) / 2.
                  // A 100 wide panel in a 300 wide scroller is centered at x 100.
                  if(x == this.innerContainer.getWidth() - width >> 1) {
                     found = 1;
                  } else {
                     panel = centered;
                  }
               }

               child = child.previous;
               centered = panel;
            }

            // Wrapped panels are removed and re-appended, so they come after the others in child
            // order, matching their new place at the right end.
            if(moved != null) {
               int count = moved.size();

               for(int index = 0; index < count; ++index) {
                  this.innerContainer.removeChild((AbstractComponent)moved.get(index));
                  this.innerContainer.appendChild((AbstractComponent)moved.get(index));
               }
            }
         } else if(delta > 0) {
            // Mirror of the left case: it walks from lastChild through the next links.
            AbstractComponent child = this.innerContainer.lastChild;
            centered = null;
            found = 0;

            for(; child != null; child = child.next) {
               DualPanel panel = (DualPanel)child;
               int width = panel.getOuterWidth();
               int x = panel.getOuterX() + delta;
               // A panel counts as gone once its left edge passes the scroller width. It is placed
               // just before startOffset, and both offsets shift left by its width.
               if(delta > 0 && x > this.innerContainer.getWidth()) {
                  // panel left the view on the right, wrap it to the left end
                  panel.setXWithOffset(this.startOffset - panel.getOuterWidth());
                  this.startOffset -= panel.getOuterWidth();
                  this.endOffset -= panel.getOuterWidth();
               } else {
                  panel.setXWithOffset(x);
                  if(x == this.innerContainer.getWidth() - width >> 1) {
                     centered = panel;
                     found = 1;
                  }

                  // In this branch moved collects the panels that stayed in view, not the wrapped
                  // ones.
                  moved.add(panel);
               }
            }

            if(moved != null) {
               // The panels that stayed in view are re-appended in reverse of the order in which
               // they were visited.
               for(int index = moved.size() - 1; index >= 0; --index) {
                  this.innerContainer.removeChild((AbstractComponent)moved.get(index));
                  this.innerContainer.appendChild((AbstractComponent)moved.get(index));
               }
            }
         } else {
            found = 0;
         }

         // The selection changes only when a panel matched the center spot and differs from the
         // current selection.
         if(found != 0 && centered != null && this.selectedItem != null && centered != this.selectedItem) {
            // This is computed before the stacked flags change. When either panel has no itemOne,
            // no event fires.
            boolean textChanged = centered.itemOne != null && this.selectedItem.itemOne != null && !StringUtil.isEqual(centered.getTextOne(), this.selectedItem.getTextOne());
            this.selectedItem.setStacked(false);
            centered.setStacked(true);
            this.selectedItem = centered;
            // The change event fires only when the new selection's text differs
            // from the old one.
            if(textChanged && (this.changeScript != null || this.payload != null)) {
               this.fireEvent(this.changeScript, this.payload, true);
            }
         }
      }

   }

   /**
    * Creates the previous button on first use. Returns 1 when the label differs from the button's
    * targetName and was passed to it. Returns -1 for an empty or unchanged label.
    */
   public byte setPrevLabel(String label) {
      byte result = -1;
      if(!StringUtil.isEmpty(label)) {
         if(this.prevButton == null) {
            this.prevButton = new ScrollAdjuster(this);
         }

         if(!StringUtil.isEqual(label, this.prevButton.targetName)) {
            this.prevButton.acceptValue(label);
            result = 1;
         }
      }

      return result;
   }

   /**
    * Same as setPrevLabel, for the next button.
    */
   public byte setNextLabel(String label) {
      byte result = -1;
      if(!StringUtil.isEmpty(label)) {
         if(this.nextButton == null) {
            this.nextButton = new CarouselNextButton(this);
         }

         if(!StringUtil.isEqual(label, this.nextButton.targetName)) {
            this.nextButton.acceptValue(label);
            result = 1;
         }
      }

      return result;
   }

   @Override
   public String describe() {
      return this.selectionMode;
   }

   @Override
   public void setWidthValue(int maxWidth) {
      this.startOffset = 0;
      this.endOffset = 0;
      int totalWidth = 0;
      int height = 0;
      int selectedIndex;
      if(this.items != null && this.items.size() > 0) {
         selectedIndex = 0;
         totalWidth = 0;

         // Each panel is laid out first so its outer size is known. A later panel matching the
         // selection by identity, id or first text replaces an earlier match, so selectedIndex
         // ends at the last match.
         for(int index = 0; index < this.items.size(); ++index) {
            DualPanel panel = (DualPanel)this.items.get(index);
            if(panel != null) {
               panel.layoutPanels();
               totalWidth += panel.getOuterWidth();
               if(panel == this.selectedItem || StringUtil.isEqual(panel.id, this.selectedItem.id) || StringUtil.isEqual(panel.getTextOne(), this.selectedItem.getTextOne())) {
                  this.selectedItem = panel;
                  panel.setStacked(true);
                  height = panel.getOuterHeight();
                  selectedIndex = index;
               }
            }
         }
      } else {
         selectedIndex = 0;
         height = 0;
      }

      if(this.widthIsPercent) {
         // A percent of -1 uses the specified width as is. Otherwise the percent applies to the
         // base width; for example 50 of 640 gives 320.
         if(this.widthPercent == -1.0F) {
            totalWidth = this.specWidth;
         } else {
            totalWidth = (int)((float)HtmlBuilder.getPercentBaseWidth((StyledView)this) * this.widthPercent / 100.0F);
         }
      } else if(totalWidth > maxWidth) {
         totalWidth = maxWidth;
      }

      this.setWidth(totalWidth);
      this.setHeight(height);
      int prevWidth = 0;
      if(this.prevButton != null && this.prevButton.getContentWidth() > 0) {
         if(!this.containsChild(this.prevButton)) {
            this.appendChild(this.prevButton);
         }

         // When the button's height differs from the carousel's, the button is pinned to the
         // carousel height and laid out again at its current width.
         if(this.prevButton.getHeight() != height) {
            this.prevButton.heightIsPercent = true;
            this.prevButton.specHeight = height;
            this.prevButton.setWidthValue(this.prevButton.getWidth());
         }

         prevWidth = this.prevButton.getWidth();
         this.prevButton.setX(0);
      }

      int nextWidth = 0;
      if(this.nextButton != null && this.nextButton.getContentWidth() > 0) {
         if(!this.containsChild(this.nextButton)) {
            this.appendChild(this.nextButton);
         }

         if(this.nextButton.getHeight() != height) {
            this.nextButton.heightIsPercent = true;
            this.nextButton.specHeight = height;
            this.nextButton.setWidthValue(this.nextButton.getWidth());
         }

         nextWidth = this.nextButton.getWidth();
         this.nextButton.setX(totalWidth - nextWidth);
      }

      if(this.innerContainer != null) {
         if(!this.containsChild(this.innerContainer)) {
            this.appendChild(this.innerContainer);
         }

         this.innerContainer.setHeight(height);
         // The scroller fills the gap between the buttons. A total of 400 with two 40 wide buttons
         // gives a 320 wide scroller at x 40.
         this.innerContainer.setWidth(totalWidth - prevWidth - nextWidth);
         this.innerContainer.setX(prevWidth);
      }

      if(this.items != null && this.selectedItem != null && this.innerContainer != null) {
         // The scroller is emptied and refilled from scratch, and the offsets are recomputed from
         // this layout.
         this.innerContainer.reset();
         int count = this.items.size();
         if(count > 0) {
            int fillRight = 1;
            int innerWidth = this.innerContainer.getWidth();
            // the selected panel is centered, the others are laid out around it
            int centerX = innerWidth - this.selectedItem.getOuterWidth() >> 1;
            this.selectedItem.setXWithOffset(centerX);
            this.selectedItem.setVerticalMode(true);
            int leftIndex = selectedIndex - 1;
            int rightIndex = selectedIndex + 1;
            Vector leftPanels = new Vector();
            Vector rightPanels = new Vector();
            int fillLeft = 1;
            int leftX = centerX;

            // Fills leftward from the selection, wrapping leftIndex to the end of items. The loop
            // stops only once a placed panel lies fully left of 0 and the index has run below 0.
            // With centerX 110 and 100 wide panels, x goes 10, -90, -190, and the left edge stops
            // the fill at -190.
            while(fillLeft != 0 || leftIndex >= 0) {
               if(leftIndex < 0) {
                  leftIndex = this.items.size() - 1;
               }

               DualPanel source = (DualPanel)this.items.get(leftIndex);
               leftX -= source.getOuterWidth();
               if(source.getOuterWidth() + leftX < 0) {
                  fillLeft = 0;
               }

               DualPanel copy;
               // A panel already in vertical mode, such as the selection, is copied rather than
               // reused. Any other panel is placed itself and switched to vertical mode, so a
               // later visit to it makes a copy.
               if(source.isVerticalMode()) {
                  copy = new DualPanel(source.getWidth(), source.getOuterHeight());
                  copy.id = source.id;
                  copy.parent = source.parent;
                  copy.setSubMenu(source.getSubMenu());
                  copy.setMode(source.getMode());
                  copy.fixHttpScheme(source.getTextOne());
                  copy.setTitleTwo(source.getTextTwo());
                  copy.setTextOne(source.getTextThree());
                  copy.setTextTwo(source.getTextFour());
                  copy.setTextThree(source.getTextFive());
                  copy.layoutPanels();
               } else {
                  source.setVerticalMode(true);
                  copy = source;
               }

               --leftIndex;
               copy.setXWithOffset(leftX);
               leftPanels.add(copy);
            }

            // Fills rightward, wrapping rightIndex to 0, and reuses centerX as a running value
            // with rightX equal to innerWidth minus it. With inner width 320, centerX 110 and 100
            // wide panels, panels land at 210, 310 and 410, and the fill stops once one starts at
            // or past 320.
            while(fillRight != 0 || rightIndex <= count - 1) {
               if(rightIndex > count - 1) {
                  rightIndex = 0;
               }

               DualPanel source = (DualPanel)this.items.get(rightIndex);
               int rightX = innerWidth - centerX;
               centerX -= source.getOuterWidth();
               if(rightX >= innerWidth) {
                  fillRight = 0;
               }

               DualPanel copy;
               if(source.isVerticalMode()) {
                  copy = new DualPanel(source.getWidth(), source.getOuterHeight());
                  copy.id = source.id;
                  copy.parent = source.parent;
                  copy.setSubMenu(source.getSubMenu());
                  copy.setMode(source.getMode());
                  copy.fixHttpScheme(source.getTextOne());
                  copy.setTitleTwo(source.getTextTwo());
                  copy.setTextOne(source.getTextThree());
                  copy.setTextTwo(source.getTextFour());
                  copy.setTextThree(source.getTextFive());
                  copy.layoutPanels();
               } else {
                  source.setVerticalMode(true);
                  copy = source;
               }

               ++rightIndex;
               copy.setXWithOffset(rightX);
               rightPanels.add(copy);
            }

            int leftCount = leftPanels.size();

            // Left panels were collected nearest first, so they are appended in reverse to keep
            // the child order left to right.
            for(int index = leftCount - 1; index >= 0; --index) {
               this.innerContainer.appendChild((AbstractComponent)leftPanels.get(index));
            }

            this.innerContainer.appendChild(this.selectedItem);
            int rightCount = rightPanels.size();

            for(int index = 0; index <= rightCount - 1; ++index) {
               this.innerContainer.appendChild((AbstractComponent)rightPanels.get(index));
            }

            // Each list holds at least one panel, because each fill loop runs once before its flag
            // can clear.
            this.startOffset = ((DualPanel)leftPanels.get(leftCount - 1)).getOuterX();
            this.endOffset = ((DualPanel)rightPanels.get(rightCount - 1)).getOuterX() + ((DualPanel)rightPanels.get(rightCount - 1)).getOuterWidth();
         }
      }

   }

   public String getPrevLabel() {
      return this.prevButton != null?this.prevButton.targetName:null;
   }

   public String getNextLabel() {
      return this.nextButton != null?this.nextButton.targetName:null;
   }

   public int getSpacing() {
      return spacing;
   }

   /**
    * Only an actual change re-applies the selected panel's colors.
    */
   public void setSpacing(int value) {
      if(spacing != value) {
         spacing = value;
         if(this.selectedItem != null) {
            this.selectedItem.applyPanelColors();
         }
      }

   }

   /** Id of the selected panel; null when none is selected. */
   public String getCurrentId() {
      return this.selectedItem != null?this.selectedItem.id:null;
   }

   /**
    * First text of the selected panel, or null when nothing is selected.
    */
   public String getSelectedText() {
      return this.selectedItem != null?this.selectedItem.getTextOne():null;
   }

   static {
      defaultSpacing = 8621977;
      spacing = 1934037;
   }
}
