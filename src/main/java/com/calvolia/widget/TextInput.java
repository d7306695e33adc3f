/*
 * Form text field built from a TextArea editor, an optional label (hintLabel) and an optional
 * SelectBox drop-down filled from a '|'-separated entry string. Picking a drop-down entry inserts
 * its caption at the editor cursor. The constructor and updateText place the drop-down on the top
 * row, to the right of the label or centred when there is no label, with the editor below
 * whichever row exists. Name, value, enable, focus and visibility calls are passed on to the
 * editor, and where relevant to the drop-down. setValue only stores a hint, which refresh hands to
 * the editor while also clearing the drop-down selection.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.runtime.StringUtil;

public class TextInput extends WidgetContainer implements Bindable, ComponentClickListener {
   TextArea editor = null;
   private InputElement softkeyCommand = null;
   private MapStatusSink menuItem = null;
   SelectBox inputPanel = null;
   public int lines;
   public boolean needsLayout = true;
   public String labelText = null;
   private String pendingHint = null;
   public String rawText = null;
   private int lineGap = 3;
   private boolean multiLine;
   private TextListItem hintLabel;
   /**
    * Shared by all instances and set in the static block, which runs before any constructor. The
    * constructor passes four times this value as the starting height.
    */
   private static int padding;

   public TextInput(String label, String value, int mode, boolean multiLine, int width, boolean editorFlag, String entries) {
      super(width, padding * 4, false);
      this.multiLine = multiLine;
      this.setEnabledFlag(true);
      this.edgeAction = 2;
      this.layoutMode = 2;
      this.editor = new TextArea(label, value, mode, editorFlag, width);
      this.editor.setInnerWidth(width);
      this.editor.setXWithOffset(0);
      this.editor.setYWithOffset(0);
      // The container shares the editor's user data object, not a copy of it.
      this.userData = this.editor.userData;
      this.labelText = label;
      int popupWidth = SelectBox.popupWidth;
      int border = Assets.BORDER;
      // The drop-down is as wide as the default text plus the popup width and two borders. The
      // rest is free for the label, e.g. width 240, text 60, popup 20, border 2 gives panel 84 and
      // free 156. The panel then goes at x 156 with a label, or 78 without.
      int panelWidth = GraphicsHelper.getTextWidth(GraphicsHelper.createTextStyle(0, 0, 0), Strings.DEFAULT_TEXT, this.paint) + popupWidth + border * 2;
      int freeWidth = width - panelWidth;
      this.rawText = entries;
      this.inputPanel = new SelectBox();
      this.inputPanel.buildPopup();
      this.inputPanel.extraFlag = true;
      this.inputPanel.setSelectedValue(Strings.DEFAULT_TEXT);
      if (StringUtil.isEmpty(this.labelText)) {
         this.inputPanel.setX(freeWidth / 2);
      } else {
         this.inputPanel.setX(freeWidth);
      }

      this.inputPanel.setY(0);
      this.inputPanel.setWidth(panelWidth);
      // Entries are added even when the drop-down stays disabled. It becomes a child only for a
      // non-empty entry string; otherwise updateText can attach it later.
      this.applyEntries(entries);
      if (entries != null && !entries.equals("")) {
         this.inputPanel.setEnabled(true);
         this.appendChild(this.inputPanel);
      } else {
         this.inputPanel.setEnabled(false);
      }

      int labelWidth = width;
      if (this.inputPanel.getEnabled()) {
         // The label shares the top row with an enabled drop-down, so it loses the drop-down's
         // width.
         labelWidth = width - this.inputPanel.getWidth();
      }

      if (label != null && !label.equals("")) {
         this.hintLabel = new TextListItem(label, labelWidth, 1);
         this.hintLabel.setX(0);
         this.hintLabel.setY(0);
         this.appendChild(this.hintLabel);
      }

      // needsLayout still holds its initial true here, so the else branch is the one taken during
      // construction.
      if (!this.needsLayout && !this.multiLine) {
         this.editor.setXWithOffset(0);
         this.editor.setYWithOffset(0);
      } else {
         this.editor.setXWithOffset(0);
         if (this.inputPanel != null && this.inputPanel.getEnabled()) {
            this.editor.setYWithOffset(this.inputPanel.getHeight());
            if (label != null && !label.equals("")) {
               // Centres the label vertically within the drop-down's title row, e.g. title height
               // 40 and label height 20 give offset 10.
               this.hintLabel.setYWithOffset((SelectBox.titleHeight - this.hintLabel.getHeight()) / 2);
            }
         } else if (this.hintLabel != null) {
            this.editor.setYWithOffset(this.hintLabel.getHeight());
         } else {
            this.editor.setYWithOffset(0);
         }
      }

      this.appendChild(this.editor);
      this.ready = true;
   }

   // Entries are given as one string separated by '|'.
   private void applyEntries(String entries) {
      String[] parts = null;
      if (entries != null) {
         // Each '|' is widened to ' | ' before splitting, so the parts carry spaces that
         // addEntries trims off.
         parts = StringUtil.split(StringUtil.replace(entries, "|", " | ", false), "|");
      }

      if (parts != null && parts.length > 0) {
         // The same array serves as captions and values, so each entry's data equals its caption.
         this.addEntries(parts, parts);
      }

   }

   @Override
   public String getName() {
      return this.editor != null ? this.editor.getName() : null;
   }

   @Override
   public void onAttached(BasePage page) {
      super.onAttached(page);
      if (this.styleSheet != null) {
         // A font-size from the style sheet is applied only after attachment, because the style
         // sheet is checked after super.onAttached.
         String fontSize = this.styleSheet.getProperty("font-size");
         if (fontSize != null) {
            this.editor.parseByte(fontSize);
         }
      }

   }

   public void acceptValue(String label) {
      this.labelText = label;
      int width = this.getWidth();
      // The first label uses the full width, unlike the constructor, and grows the field by its
      // height. An existing label only gets the new text.
      if (this.hintLabel == null) {
         this.hintLabel = new TextListItem(label, width, 1);
         this.hintLabel.setY(0);
         this.hintLabel.setX(0);
         this.appendChild(this.hintLabel);
         super.setHeight(this.getHeight() + this.hintLabel.getHeight());
         if (this.inputPanel != null && this.inputPanel.getEnabled()) {
            this.editor.setYWithOffset(this.inputPanel.getHeight());
            if (label != null && !label.equals("")) {
               this.hintLabel.setYWithOffset((SelectBox.titleHeight - this.hintLabel.getHeight()) / 2);
            }
         } else if (this.hintLabel != null) {
            this.editor.setYWithOffset(this.hintLabel.getHeight());
         } else {
            this.editor.setYWithOffset(0);
         }
      } else {
         this.hintLabel.fixHttpScheme(label);
      }

   }

   @Override
   public void onDeselected(boolean focused) {
      // The blur script runs when either the script or the payload is set. A repaint is requested
      // in every case.
      if (this.blurScript != null || this.secondaryPayload != null) {
         this.fireEvent(this.blurScript, this.secondaryPayload);
      }

      LockEventManager.markRepaint();
   }

   public void addEntries(String[] captions, String[] values) {
      if (captions != null && values != null && captions != null) {
         // Stops at the first null caption. values must have an element, trimmable and non-null,
         // for each caption read, or the loop throws.
         for(int i = 0; i < captions.length && captions[i] != null; ++i) {
            this.addEntry(captions[i].trim(), values[i].trim());
         }
      }

   }

   @Override
   public void updateLayout() {
      super.updateLayout();
      this.editor.refreshLayout();
   }

   public byte fixHttpScheme(String label) {
      // Returns 1 when a new label was applied, and -1 for null or unchanged text.
      if (label != null && !label.equals(this.labelText)) {
         this.acceptValue(label);
         return 1;
      } else {
         return -1;
      }
   }

   @Override
   public Object getValue() {
      return this.editor.getValue();
   }

   public void setLineCount(int count) {
      int lineCount = count;
      // Counts below 1 are clamped to 1.
      if (count < 1) {
         lineCount = 1;
      }

      this.lines = lineCount;
      if (lineCount == 1) {
         // A single line uses a fixed height: baseLineHeight + (densityScale * 2 + densityScale *
         // 5) * 2. For example, base 20 and density 2 give 20 + 14 * 2 = 48.
         this.editor.setInnerHeight(ScreenConfig.baseLineHeight + (ScreenConfig.densityScale * 4 / 2 + ScreenConfig.densityScale * 5) * 2);
      } else {
         // Rows plus the gaps between them plus the editor margins. For example, row 20, 3 lines,
         // gap 3 and margins 4 + 4 give 60 + 6 + 8 = 74.
         this.editor.setInnerHeight(this.editor.rowHeight * lineCount + (lineCount - 1) * this.lineGap + this.editor.marginTop + this.editor.marginBottom);
      }

      this.editor.setLineCount(lineCount);
      // The container's inner height ends exactly at the editor's bottom edge.
      this.setInnerHeight(this.editor.getOuterY() + this.editor.getOuterHeight());
   }

   public void addEntry(String caption, String value) {
      MenuEntry item = new MenuEntry();
      item.setState(1);
      // The entry's value receives the Assets user name, while the entry text goes to its data and
      // its caption. componentClick reads only the caption.
      item.setValue(Assets.getInstance().getUserName());
      item.setCaption(caption);
      item.setData(value);
      this.inputPanel.attachOptionTo(item, this.inputPanel);
   }

   @Override
   public void setTag(Object text) {
      this.editor.fixHttpScheme((String)text);
   }

   public void updateText(String entries) {
      // Acts only when no entry string is stored yet or the new one differs.
      if (this.rawText == null || this.rawText != null && !this.rawText.equals(entries)) {
         // Old entries are reset before the new ones are added, so entries do not pile up.
         this.inputPanel.listView.reset();
         this.applyEntries(entries);
         this.rawText = entries;
         this.needsLayout = true;
         int totalWidth = this.getWidth();
         // The drop-down is enabled and laid out only when it is not already both attached and
         // enabled.
         if (!this.containsChild(this.inputPanel) || !this.inputPanel.getEnabled()) {
            this.inputPanel.setEnabled(true);
            int remainingWidth = totalWidth - this.inputPanel.getWidth();
            if (!this.containsChild(this.inputPanel)) {
               this.appendChild(this.inputPanel);
               // The height grows by the drop-down's height only on first attachment, so repeated
               // updates do not keep growing the field.
               super.setHeight(this.getHeight() + this.inputPanel.getHeight());
            }

            // needsLayout was set true just above, so the else branch is taken.
            if (!this.needsLayout && !this.multiLine) {
               this.editor.setXWithOffset(0);
               this.editor.setYWithOffset(0);
            } else {
               this.editor.setX(0);
               if (this.inputPanel == null || !this.inputPanel.getEnabled()) {
                  if (this.hintLabel != null) {
                     this.editor.setYWithOffset(this.hintLabel.getHeight());
                  } else {
                     this.editor.setYWithOffset(0);
                  }
               } else {
                  this.editor.setYWithOffset(this.inputPanel.getHeight());
                  if (this.labelText != null && !this.labelText.equals("")) {
                     this.hintLabel.setYWithOffset((SelectBox.titleHeight - this.hintLabel.getHeight()) / 2);
                  }
               }
            }
         }

      }
   }

   @Override
   public void setValue(Object hint) {
      // Only stored here; the hint reaches the editor on the next refresh.
      this.pendingHint = (String)hint;
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      if (this.inputPanel != null) {
         this.inputPanel.setEnabled(enabled);
      }

      this.editor.setEnabled(enabled);
   }

   @Override
   public void componentClick(AbstractComponent source, int x, int y, int type) {
      // The softkey command opens the menu dialog. Any MenuEntry source is treated as a chosen
      // entry.
      if (source == this.softkeyCommand) {
         DialogManager.showDialog(this.menuItem);
      } else if (source instanceof MenuEntry) {
         PopupManager.hide(this.inputPanel.listView);
         String caption = ((MenuEntry)source).caption;
         if (caption != null && !caption.equals("")) {
            // The caption is inserted at the cursor. For example, text "abc" with cursor 1 and
            // caption "X" becomes "aXbc" with the cursor moved to 2. A cursor of -1 or at the end
            // appends the caption instead.
            String text = this.editor.getText();
            int cursor = this.editor.getSelectedIndex();
            if (cursor != text.length() && cursor != -1) {
               this.setTag(text.substring(0, cursor) + caption + text.substring(cursor));
            } else {
               this.setTag(this.editor.getText() + caption);
            }

            if (cursor != -1) {
               TextArea area = this.editor;
               // The index is read again after setTag, and the caption length is added to the
               // value the editor reports then.
               int current = this.editor.getSelectedIndex();
               area.setSelectedIndex(caption.length() + current);
            }

            // The editor is notified with the text as it was before the insertion.
            this.editor.notifyTextChanged(text);
         }
      }

   }

   @Override
   public void refresh() {
      // pendingHint is null if setValue has not been called.
      this.editor.fixHttpScheme(this.pendingHint);
      if (this.inputPanel.selected != null) {
         this.inputPanel.selected.setSelected(false);
         // The selection is cleared together with its pending item, so the next click starts with
         // nothing selected.
         this.inputPanel.selected = null;
         this.inputPanel.pendingItem = null;
      }

   }

   @Override
   public void setName(String name) {
      this.editor.setName(name);
   }

   @Override
   public void dispose() {
   }

   @Override
   public void setWidthValue(int width) {
      // Runs only on a real width change. It repeats the constructor's placement, using the
      // drop-down's outer width.
      if (this.width != width) {
         this.editor.setInnerWidth(width);
         int available = width;
         if (this.inputPanel != null) {
            available = width - this.inputPanel.getOuterWidth();
            if (StringUtil.isEmpty(this.labelText)) {
               this.inputPanel.setX(available / 2);
            } else {
               this.inputPanel.setX(available);
            }
         }

         if (!StringUtil.isEmpty(this.labelText)) {
            this.hintLabel.setWidth(available);
            this.hintLabel.fixHttpScheme(this.labelText);
            if (this.inputPanel != null) {
               this.hintLabel.setY((SelectBox.titleHeight - this.hintLabel.getHeight()) / 2);
            }

            this.hintLabel.fixHttpScheme(this.labelText);
         }

         this.setInnerWidth(width);
         // Recomputes the editor and container heights for the new width, keeping the current line
         // count.
         this.setLineCount(this.lines);
      }
   }

   public SelectBox getInputPanel() {
      return this.inputPanel;
   }

   public void setTextRaw(String text) {
      this.editor.fixHttpScheme(text);
   }

   public byte setLineCountIfChanged(int count) {
      // Same return convention as fixHttpScheme: -1 for no change, 1 when applied.
      if (count == this.lines) {
         return -1;
      } else {
         this.setLineCount(count);
         return 1;
      }
   }

   @Override
   public void onFocusChanged(boolean focused) {
      // The focus script runs when either the script or the payload is set. A repaint is requested
      // in every case.
      if (this.focusScript != null || this.tertiaryPayload != null) {
         this.fireEvent(this.focusScript, this.tertiaryPayload);
      }

      LockEventManager.markRepaint();
   }

   @Override
   public void setVisibleAndEnabled(boolean enabled) {
      // Editor first, then the drop-down, then the container itself.
      this.editor.setVisibleAndEnabled(enabled);
      if (this.inputPanel != null) {
         this.inputPanel.setVisibleAndEnabled(enabled);
      }

      super.setVisibleAndEnabled(enabled);
   }

   @Override
   public String getDataType() {
      return "txt";
   }

   public TextArea getEditor() {
      return this.editor;
   }

   @Override
   public void setFocusableFlag(boolean focusable) {
      this.editor.setFocusableFlag(focusable);
      if (this.inputPanel != null) {
         this.inputPanel.setFocusableFlag(focusable);
      }

      super.setFocusableFlag(focusable);
   }

   static {
      // Height unit for the constructor: one base line plus two units.
      padding = ScreenConfig.baseLineHeight + ScreenConfig.unitSize * 2;
   }

   /** The text shown in the editor. */
   @Override
   public String getDisplayText() {
      return this.editor.getText();
   }
}
