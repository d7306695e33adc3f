/*
 * Lets scripts read and change a wrapped UI widget: evalNative takes a numeric id, reads its
 * argument from the stack at begin (a few ids use begin + 2), tests the widget's runtime type in a
 * fixed order, calls the matching getter or setter and writes any result back at begin. Ids the
 * switch does not handle go to the superclass. Setters leave a result code in flags. After the
 * switch, bindElement turns 1 into making this element the navigator's current element for the
 * script document's context and 0 into clearing it, while -1 does nothing. The shared state is
 * element and scriptContext. Both must be set before use, and a few ids replace element or the
 * element held by another wrapper.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.MediaState;
import com.calvolia.display.Strings;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.widget.ActionItem;
import com.calvolia.widget.Assets;
import com.calvolia.widget.BackgroundLayout;
import com.calvolia.widget.BaseComponent;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.BinaryAttachmentForm;
import com.calvolia.widget.CalendarDayCell;
import com.calvolia.widget.CarouselView;
import com.calvolia.widget.ChoiceGroup;
import com.calvolia.widget.Constants;
import com.calvolia.widget.DateTimeField;
import com.calvolia.widget.EditField;
import com.calvolia.widget.HiddenInput;
import com.calvolia.widget.HtmlBuilder;
import com.calvolia.widget.InputElement;
import com.calvolia.widget.InputItem;
import com.calvolia.widget.FileView;
import com.calvolia.widget.LayoutPanel;
import com.calvolia.widget.LinkComponent;
import com.calvolia.widget.LinkHolder;
import com.calvolia.widget.ListItem;
import com.calvolia.widget.ListItemCell;
import com.calvolia.widget.ListItemPanel;
import com.calvolia.widget.MarkupPage;
import com.calvolia.widget.MenuNode;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.NewsItem;
import com.calvolia.widget.DualPanel;
import com.calvolia.widget.Page;
import com.calvolia.widget.PaintCanvas;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.PhoneBookComponent;
import com.calvolia.widget.Renderer;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.MenuEntry;
import com.calvolia.widget.SizedBox;
import com.calvolia.widget.Slider;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.SwipeView;
import com.calvolia.widget.TabContainer;
import com.calvolia.widget.TabItem;
import com.calvolia.widget.TextContainer;
import com.calvolia.widget.TextInput;
import com.calvolia.widget.ToggleInput;
import com.calvolia.widget.TreeComboBox;
import com.calvolia.widget.TreeView;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.WidgetContainer;
import com.a.b.b.c_2;
import com.a.b.b.f;
import com.a.b.b.e;

import java.util.List;

// Exposes the properties and child operations of a UI element to scripts, selected by native id.
class ElementBridge extends e {
  /**
   * The widget every id acts on; while it is null evalNative returns at once. Id 70002 can replace
   * it with a converted element, so later calls through this bridge reach the replacement.
   */
  public StyledView element;
  /**
   * Its context is passed to the navigator, to widget setters and to child builders. It starts
   * null and must be assigned before any of those branches run, or reading context throws
   * NullPointerException.
   */
  MSCDocument scriptContext = null;

  /**
   * Only hands parent to the superclass; element and scriptContext stay unset here and must be
   * assigned before evalNative is used.
   */
  public ElementBridge(e parent) {
    super(parent);
  }

  /**
   * The types are tested in order and the first matching instanceof wins, so an element of several
   * listed types takes the earlier branch. sign is used only by the Paragraph, ListItemCell and
   * MarkupPage branches. Any unmatched type gives the empty default.
   */
  public String getText(boolean sign) {
    String result = "";
    if (this.element instanceof TextInput) {
      result = ((TextInput) this.element).getEditor().getText();
    } else if (this.element instanceof Paragraph) {
      result = ((Paragraph) this.element).getPlainText(sign);
    } else if (this.element instanceof MenuEntry) {
      result = ((MenuEntry) this.element).getCaption();
    } else if (this.element instanceof LinkComponent) {
      result = ((LinkComponent) this.element).label;
    } else if (this.element instanceof TextContainer) {
      result = ((TextContainer) this.element).getText();
    } else if (this.element instanceof ListItemCell) {
      ListItemCell cell = (ListItemCell) this.element;
      // A cell without a content view keeps the empty default instead of dereferencing null.
      if (cell.contentView != null) {
        result = cell.contentView.getPlainText(sign);
      }
    } else if (this.element instanceof MarkupPage) {
      result = ((MarkupPage) this.element).settleIfNeeded(sign);
    }
    return result;
  }

  // 0 passes no element and 1 passes this element to the navigator; other values do nothing.
  void bindElement(int index) {
    if (index == 0) {
      Navigator.setCurrentElement(scriptContext.context, null);
    } else if (index == 1) {
      Navigator.setCurrentElement(scriptContext.context, element);
    }
  }

  /**
   * Runs one script operation. id picks the property or action, the argument is read from stack at
   * begin and a result, if any, is written back at the same index. flags collects the setter's
   * code and is handed to bindElement once the switch ends. A return inside the switch, like the
   * null check below, skips that last step.
   */
  @Override
  public void evalNative(int id, f stack, int begin, int argCount) {
    // With no wrapped element nothing is read or written and bindElement is not called, so the
    // slot at begin keeps what the caller put there.
    if (this.element == null) {
      return;
    }
    // Result code handed to bindElement; -1 leaves everything as it is.
    int flags = -1;
    switch (id) {
      // A TabContainer reports its position; every other element reports its dataSource field.
      case 70001:
        if (this.element instanceof TabContainer) {
          stack.put(begin, ((TabContainer) this.element).getPosition());
        } else {
          stack.put(begin, this.element.dataSource);
        }
        break;
      case 70002: {
        // A TabContainer rebuilds its tabs from the string, echoes the string at begin and binds
        // itself. Any other element goes through HtmlBuilder.convertInputElement, which returns
        // the element to keep in slot 0 and a code in slot 1.
        String tp = stack.getString(begin);
        if (this.element instanceof TabContainer) {
          ((TabContainer) this.element).refreshTabs(tp, scriptContext.context);
          stack.put(begin, tp);
          flags = 1;
        } else {
          // The code's text is parsed as a byte, so it must read as a whole number from -128 to
          // 127 or parseByte throws. Because element is replaced first, a code of 1 binds the
          // converted element rather than the old one.
          Object[] proxy = HtmlBuilder.convertInputElement(scriptContext.context, this.element, tp);
          this.element = (StyledView) proxy[0];
          flags = Byte.parseByte(String.valueOf(proxy[1]));
        }
        break;
      }
      // Same text lookup as getText, with false as the sign argument.
      case 70003:
        stack.put(begin, getText(false));
        break;
      case 70004: {
        // Each branch reports its own code in flags. A type that is not listed, or a ListItemCell
        // without contentView, leaves -1 and nothing changes.
        String tp = stack.getString(begin);
        if (this.element instanceof TextInput) {
          flags = ((TextInput) this.element).getEditor().fixHttpScheme(tp);
        } else if (this.element instanceof Paragraph) {
          flags = ((Paragraph) this.element).addTextNode(tp, scriptContext.context);
        } else if (this.element instanceof MenuEntry) {
          MenuEntry option = (MenuEntry) this.element;
          flags = option.setCaption(tp);
          // The container is cast to CalendarDayCell and its lastFocus to SelectBox, so the owning
          // select box's displayed text follows the new caption. A container of another type
          // throws ClassCastException.
          CalendarDayCell ppNMenu = (CalendarDayCell) option.container;
          if (ppNMenu != null) {
            ((SelectBox) ppNMenu.lastFocus).setDisplayText(option.getCaption());
          }
        } else if (this.element instanceof LinkComponent) {
          LinkComponent linkComponent = (LinkComponent) this.element;
          // A null or unchanged label leaves flags at -1, so the navigator is not touched.
          if (tp != null && !tp.equals(linkComponent.label)) {
            linkComponent.label = tp;
            flags = 1;
          }
        } else if (this.element instanceof TextContainer) {
          TextContainer textContainer = (TextContainer) this.element;
          String oldText = textContainer.getText();
          // The text is replaced only when the current text is non-null and differs. When a
          // Paragraph group parent exists it is laid out again at its own layout width and the
          // code is 0, which clears the navigator's element. Otherwise the code is 1, which binds
          // this element.
          if (oldText != null && !oldText.equals(tp)) {
            textContainer.navigate(scriptContext.context, tp);
            Paragraph paragraph = textContainer.findGroupParent();
            if (paragraph != null) {
              paragraph.layout(paragraph.getLayoutWidth());
              flags = 0;
            } else {
              flags = 1;
            }
          }
        } else if (this.element instanceof ListItemCell) {
          ListItemCell listItemCell = (ListItemCell) this.element;
          if (listItemCell.contentView != null) {
            flags = listItemCell.contentView.addTextNode(tp, scriptContext.context);
          }
        }
        break;
      }
      case 70005: {
        // The branches are tried in order. An EditField reaches its branch only if it is not an
        // InputElement, and it then reports null. Types that are not listed also report null.
        String value;
        if (this.element instanceof InputElement) {
          value = ((InputElement) this.element).getLabel();
        } else if (this.element instanceof EditField) {
          value = null;
        } else if (this.element instanceof TextInput) {
          value = ((TextInput) this.element).labelText;
        } else if (this.element instanceof BaseComponent) {
          value = ((BaseComponent) this.element).getText();
        } else if (this.element instanceof MenuEntry) {
          value = ((MenuEntry) this.element).getCaption();
        } else if (this.element instanceof ToggleInput) {
          value = ((ToggleInput) this.element).label;
        } else if (this.element instanceof TabItem) {
          value = ((TabItem) this.element).getNormalText();
        } else if (this.element instanceof ChoiceGroup) {
          // A ChoiceGroup reports the text of the item behind its active child only when that
          // child is a FileView; otherwise it reports null.
          if (((WidgetContainer) this.element).activeChild instanceof FileView) {
            value = ((FileView) ((WidgetContainer) this.element).activeChild).getItem().getText();
          } else {
            value = null;
          }
        } else if (this.element instanceof MenuNode) {
          value = ((MenuNode) this.element).getTitle();
        } else {
          value = null;
        }
        stack.put(begin, value);
        break;
      }
      case 70006: {
        // Setter counterpart of the label read above, with the same order of type checks.
        // EditField and MenuNode end with -1, so no binding follows them.
        String string = stack.getString(begin);
        if (this.element instanceof InputElement) {
          flags = ((InputElement) this.element).fixHttpScheme(string);
        } else if (this.element instanceof EditField) {
          flags = -1;
        } else if (this.element instanceof TextInput) {
          flags = ((TextInput) this.element).fixHttpScheme(string);
        } else if (this.element instanceof NewsItem) {
          // For a NewsItem the value is stored and also kept as sortKey. The tag element is
          // rebuilt from its url, or from the literal "unknown" when url is null. The string is
          // appended to the parent item's entries when there is a parent, and flags becomes 1.
          NewsItem newsItem = (NewsItem) this.element;
          newsItem.acceptValue(string);
          newsItem.sortKey = string;
          String href = newsItem.url;
          HtmlBuilder.createTagElement(newsItem, href == null ? "unknown" : href);
          if (newsItem.parentItem != null) {
            newsItem.parentItem.entries.add(string);
          }
          flags = 1;
        } else if (this.element instanceof MenuEntry) {
          flags = ((MenuEntry) this.element).setCaption(string);
        } else if (this.element instanceof BaseComponent) {
          flags = ((BaseComponent) this.element).acceptValue(string);
        } else if (this.element instanceof ToggleInput) {
          ToggleInput checkBox = (ToggleInput) this.element;
          flags = checkBox.acceptValue(string);
          // After the value is accepted, the checked state is set to whatever isEnabled() then
          // returns.
          checkBox.setChecked(checkBox.isEnabled());
        } else if (this.element instanceof TabItem) {
          flags = ((TabItem) this.element).acceptValue(string);
        } else if (this.element instanceof ChoiceGroup) {
          // A ChoiceGroup whose active child is not a FileView changes nothing and leaves flags at
          // -1.
          if (((WidgetContainer) this.element).activeChild instanceof FileView) {
            NewsItem newsItem = ((FileView) ((WidgetContainer) this.element).activeChild).getItem();
            flags = newsItem.acceptValue(string);
            newsItem.sortKey = string;
            String href = newsItem.url;
            HtmlBuilder.createTagElement(newsItem, href == null ? "unknown" : href);
          }
        } else if (this.element instanceof MenuNode) {
          // The new title is followed by a layout at the node's current width; flags stays -1.
          MenuNode menuNode = (MenuNode) this.element;
          menuNode.setTitle(string);
          menuNode.layoutAt(((MenuNode) this.element).getWidth());
          flags = -1;
        }
        break;
      }
      case 70007: {
        // The casts to String assume that getValue and getFieldValue return strings; any other
        // object throws ClassCastException.
        String value;
        if (this.element instanceof ListItem) {
          value = ((ListItem) this.element).caption;
        } else if (this.element instanceof SelectBox) {
          value = (String) ((SelectBox) this.element).getValue();
        } else if (this.element instanceof ToggleInput) {
          value = (String) ((ToggleInput) this.element).getFieldValue();
        } else if (this.element instanceof BackgroundLayout) {
          value = ((BackgroundLayout) this.element).updateHeadRange();
        } else if (this.element instanceof DualPanel) {
          value = ((DualPanel) this.element).getTextOne();
        } else {
          value = (String) this.element.getValue();
        }
        // An element that HtmlBuilder.isInteractive accepts never reports null here: a null value
        // becomes "". A non-interactive element can report null.
        stack.put(begin, HtmlBuilder.isInteractive(this.element) && value == null ? "" : value);
        break;
      }
      case 70008: {
        // Result codes differ by type. 0 clears the navigator's element and 1 binds this one. -1
        // does nothing; HiddenInput, BackgroundLayout and an unmatched SelectBox text give -1.
        String string = stack.getString(begin);
        if (this.element instanceof DateTimeField) {
          ((DateTimeField) this.element).setDateText(string);
          flags = 0;
        } else if (this.element instanceof ListItem) {
          ((ListItem) this.element).setDescription(string);
          flags = 1;
        } else if (this.element instanceof SelectBox) {
          // Only a selectByText result of 1 maps to flags 1; any other result maps to -1.
          flags = ((SelectBox) this.element).selectByText(string) != 1 ? -1 : 1;
        } else if (this.element instanceof MenuEntry) {
          MenuEntry option = (MenuEntry) this.element;
          // The owning SelectBox's selected value is updated only when the container holds a
          // SelectBox in lastFocus and this option's caption equals the box's current text. The
          // option's own value is set in every case.
          if (option.container != null && ((CalendarDayCell) option.container).lastFocus instanceof SelectBox) {
            SelectBox selectBox = (SelectBox) ((CalendarDayCell) option.container).lastFocus;
            if (option.getCaption().equals(selectBox.readText())) {
              selectBox.setSelectedValue(string);
            }
          }
          this.element.setValue(string);
          flags = 0;
        } else if (this.element instanceof HiddenInput) {
          this.element.setValue(string);
          flags = -1;
        } else if ((this.element instanceof EditField) || (this.element instanceof TextInput)) {
          // The element is cast to Bindable, so an EditField or TextInput that does not implement
          // it throws ClassCastException.
          this.element.setValue(string);
          // the field keeps a set value until refresh applies it to its text
          ((com.calvolia.widget.Bindable) this.element).refresh();
          flags = 0;
        } else if (this.element instanceof InputElement) {
          InputElement button = (InputElement) this.element;
          // A button whose typeName is "button" passes the value on to its own method and uses
          // that method's code. Every other InputElement only stores the value and binds.
          if ("button".equals(button.typeName)) {
            this.element.setValue(string);
            flags = button.fixHttpScheme(string);
          } else {
            this.element.setValue(string);
            flags = 1;
          }
        } else if (this.element instanceof Slider) {
          flags = ((Slider) this.element).applyValue(string);
        } else if (this.element instanceof BackgroundLayout) {
          ((BackgroundLayout) this.element).acceptValue(string);
          flags = -1;
        } else if (this.element instanceof DualPanel) {
          flags = ((DualPanel) this.element).fixHttpScheme(string);
        } else {
          // Any type not listed above stores the value directly and binds.
          this.element.setValue(string);
          flags = 1;
        }
        break;
      }
      case 70009:
        // Reading the enabled state also sets flags to 1, so this getter binds the element to the
        // navigator.
        stack.put(begin, this.element.isEnabled());
        flags = 1;
        break;
      case 70010: {
        // The string is read by StringUtil.parseBoolean with true as its second argument. Only a
        // real change marks Navigator.dirty, updates the element and binds it, so setting the
        // current state again leaves everything untouched.
        boolean result = StringUtil.parseBoolean(stack.getString(begin), true);
        if (this.element.isEnabled() != result) {
          Navigator.dirty = true;
          this.element.setEnabled(result);
          flags = 1;
        }
        break;
      }
      case 70011: {
        String value;
        // A NewsItem answers with its subtitle field rather than an href. A null from any branch,
        // or an unmatched type, is written as "".
        if (this.element instanceof ActionItem) {
          value = ((ActionItem) this.element).getHref();
        } else if (this.element instanceof InputElement) {
          value = ((InputElement) this.element).getHref();
        } else if (this.element instanceof NewsItem) {
          value = ((NewsItem) this.element).subtitle;
        } else if (this.element instanceof BaseComponent) {
          value = ((BaseComponent) this.element).getHref();
        } else if (this.element instanceof LinkComponent) {
          value = ((LinkComponent) this.element).getHref();
        } else if (this.element instanceof TabItem) {
          value = ((TabItem) this.element).getHref();
        } else if (this.element instanceof ListItemCell) {
          value = ((ListItemCell) this.element).getHref();
        } else if (this.element instanceof Paragraph) {
          value = ((Paragraph) this.element).getHref();
        } else if (this.element instanceof MenuNode) {
          value = ((MenuNode) this.element).getHref();
        } else {
          value = null;
        }
        stack.put(begin, value == null ? "" : value);
        break;
      }
      case 70012: {
        String input = stack.getString(begin);
        // The branches run unless the string starts with "jsdata:"; only a NewsItem accepts such a
        // string. For example, "jsdata:x" on a LinkComponent changes nothing, while "page.html"
        // sets its href. Every branch that runs sets -1, so no binding follows.
        if (!((input.startsWith("jsdata:")) && (!(this.element instanceof NewsItem)))) {
          if (this.element instanceof ActionItem) {
            ((ActionItem) this.element).fixHttpScheme(input);
            flags = -1;
          } else if (this.element instanceof InputElement) {
            ((InputElement) this.element).setInputType(input);
            flags = -1;
          } else if (this.element instanceof NewsItem) {
            // A NewsItem stores the string both as subtitle and through setUrl. A blank string
            // also sets closed to true.
            NewsItem newsItem = (NewsItem) this.element;
            newsItem.subtitle = input;
            newsItem.setUrl(input);
            if (StringUtil.isBlank(input)) {
              newsItem.closed = true;
            }
            flags = -1;
          } else if (this.element instanceof BaseComponent) {
            // A BaseComponent passes a new PendingListener to setClickListener on every call, with
            // this bridge, the component and the string.
            BaseComponent page = (BaseComponent) this.element;
            page.setUrl(input);
            page.setClickListener(new PendingListener(this, page, input));
            flags = -1;
          } else if (this.element instanceof Paragraph) {
            ((Paragraph) this.element).setHref(input);
            flags = -1;
          } else if (this.element instanceof LinkComponent) {
            LinkComponent linkLabel = (LinkComponent) this.element;
            linkLabel.setHref(input);
            // A LinkComponent gets a PendingListener only when it has no listener yet, so an
            // existing listener is kept across href changes.
            if (linkLabel.getListener() == null) {
              linkLabel.setListener(new PendingListener(this, linkLabel, input));
            }
            flags = -1;
          } else if (this.element instanceof TabItem) {
            ((TabItem) this.element).setHref(input);
            flags = -1;
          } else if (this.element instanceof ListItemCell) {
            ((ListItemCell) this.element).setTargetName(input);
            flags = -1;
          } else if (this.element instanceof MenuNode) {
            ((MenuNode) this.element).fixHttpScheme(input);
            flags = -1;
          }
        }
        break;
      }
      case 70013: {
        // ActionItem reports its target name, InputElement its text value, MediaState its path and
        // Paragraph its source. Null and unmatched types are written as "".
        String value;
        if (this.element instanceof ActionItem) {
          value = ((ActionItem) this.element).getTargetName();
        } else if (this.element instanceof InputElement) {
          value = ((InputElement) this.element).getTextValue();
        } else if (this.element instanceof MediaState) {
          value = ((MediaState) this.element).getPath();
        } else if (this.element instanceof Paragraph) {
          value = ((Paragraph) this.element).getSource();
        } else {
          value = null;
        }
        stack.put(begin, value == null ? "" : value);
        break;
      }
      case 70014: {
        // Counterpart of the read above. InputElement and Paragraph receive true as the second
        // argument; only ActionItem and InputElement return a code, and the others leave -1.
        String loadUrl = stack.getString(begin);
        if (this.element instanceof ActionItem) {
          flags = ((ActionItem) this.element).acceptValue(loadUrl);
        } else if (this.element instanceof InputElement) {
          flags = ((InputElement) this.element).setTextValue(loadUrl, true);
        } else if (this.element instanceof MediaState) {
          ((MediaState) this.element).fixHttpScheme(loadUrl);
          flags = -1;
        } else if (this.element instanceof Paragraph) {
          ((Paragraph) this.element).setSource(loadUrl, true);
          flags = -1;
        }
        break;
      }
      case 70015:
        // A null or empty id is written as "", so scripts never see null here.
        if (this.element.id != null && !this.element.id.equals("")) {
          stack.put(begin, this.element.id);
        } else {
          stack.put(begin, "");
        }
        break;
      case 70016: {
        // The id is stored without any check and no binding follows.
        String newId = stack.getString(begin);
        this.element.id = newId;
        break;
      }
      case 70017: {
        // Appends the child held by the UIElement at begin + 2. The first pass walks the parent's
        // existing children from firstChild along previous links and returns at once if the child
        // is already there. That return also skips bindElement.
        StyledView comp = ((UIElement) stack.get(begin + 2)).element;
        StyledView parentView = this.element;
        if (parentView instanceof ListItemCell) {
          Paragraph contentView = ((ListItemCell) parentView).contentView;
          if (contentView != null) {
            for (AbstractComponent child = ((WidgetContainer) contentView).firstChild; child != null; child = child.previous) {
              if (comp.equals(child)) {
                return;
              }
            }
          }
        } else if (parentView instanceof ChoiceGroup) {
          for (AbstractComponent child = ((WidgetContainer) parentView).firstChild; child != null; child = child.previous) {
            if (comp.equals(child)) {
              return;
            }
          }
        } else if (parentView instanceof SwipeView) {
          SwipeView swipeView = (SwipeView) parentView;
          // SwipeView and TabContainer are checked against their entries and tab lists instead of
          // a child chain; a null list counts as not containing the child.
          if ((swipeView.entries != null) && (swipeView.entries.contains(comp))) {
            return;
          }
        } else if (parentView instanceof TabContainer) {
          List tabs = ((TabContainer) parentView).getTabs();
          if ((tabs != null) && (tabs.contains(comp))) {
            return;
          }
        } else if (parentView instanceof WidgetContainer) {
          for (AbstractComponent child = ((WidgetContainer) parentView).firstChild; child != null; child = child.previous) {
            if (comp.equals(child)) {
              return;
            }
          }
        } else if (parentView instanceof SelectBox) {
          for (AbstractComponent child = ((SelectBox) parentView).listView.body.firstChild; child != null; child = child.previous) {
            if (comp.equals(child)) {
              return;
            }
          }
        } else if (!(parentView instanceof TextContainer) && parentView instanceof LayoutPanel) {
          // A LayoutPanel that is also a TextContainer is not searched for duplicates.
          for (AbstractComponent child = ((LayoutPanel) parentView).firstChild; child != null; child = child.previous) {
            if (comp.equals(child)) {
              return;
            }
          }
        }
        // Second pass: the first matching parent type decides how the child is added. Tree-like
        // parents add only MenuNode children and then mark Navigator.dirty. TabContainer and
        // CarouselView need a TabItem or DualPanel child; any other child falls through to the
        // later checks.
        if (parentView instanceof ListItemCell) {
          ((ListItemCell) parentView).addView(scriptContext.context, comp);
        } else if (parentView instanceof SelectBox) {
          ((SelectBox) parentView).addOption((MenuEntry) comp);
        } else if (parentView instanceof ChoiceGroup) {
          ((ChoiceGroup) parentView).addItem(scriptContext.context, (StyledView) (AbstractComponent) comp);
        } else if (parentView instanceof InputItem) {
          ((InputItem) parentView).appendChild((AbstractComponent) comp);
          if (comp instanceof ListItem) {
            ((ListItem) comp).layout();
          }
        } else if (parentView instanceof BinaryAttachmentForm) {
          // A BinaryAttachmentForm does not take the child directly. The child is cast to
          // NewsItem, which throws for any other type, and is handed with the form to
          // ScriptHelper.invokeHandler.
          BinaryAttachmentForm uploadView = (BinaryAttachmentForm) parentView;
          NewsItem newsItem = (NewsItem) comp;
          ScriptHelper.invokeHandler(scriptContext.context, uploadView, newsItem);
        } else if (parentView instanceof Paragraph) {
          ((Paragraph) parentView).addPart(scriptContext.context, comp);
        } else if (parentView instanceof TextContainer) {
          ((TextContainer) parentView).moveChild(scriptContext.context, comp);
        } else if (parentView instanceof MarkupPage) {
          ((MarkupPage) parentView).addChild(comp);
        } else if ((parentView instanceof TabContainer) && (comp instanceof TabItem)) {
          ((TabContainer) parentView).addStyledTab((TabItem) comp, scriptContext.context);
        } else if ((parentView instanceof CarouselView) && (comp instanceof DualPanel)) {
          ((CarouselView) parentView).selectItem((DualPanel) comp);
        } else if (parentView instanceof TreeView) {
          if (comp instanceof MenuNode) {
            ((TreeView) parentView).addNode((MenuNode) comp);
            Navigator.dirty = true;
          }
        } else if (parentView instanceof TreeComboBox) {
          if (comp instanceof MenuNode) {
            ((TreeComboBox) parentView).host.getContent().addNode((MenuNode) comp);
            Navigator.dirty = true;
          }
        } else if (parentView instanceof ListItemPanel) {
          if (comp instanceof MenuNode) {
            ((ListItemPanel) parentView).getContent().addNode((MenuNode) comp);
            Navigator.dirty = true;
          }
        } else if (parentView instanceof MenuNode) {
          if (comp instanceof MenuNode) {
            ((MenuNode) parentView).addChild((MenuNode) comp);
            Navigator.dirty = true;
          }
        } else if (parentView instanceof LayoutPanel) {
          // When describe() returns "1" the panel keeps list-item children, and for any other
          // result it keeps buttons. A child already in the right form is appended as it is and
          // added to entries. Otherwise a replacement is built from the child's text or label,
          // active state, action, href and target, appended, and stored in entries.
          LayoutPanel panel = (LayoutPanel) parentView;
          if (comp instanceof ListItem) {
            ListItem branch = (ListItem) comp;
            if ("1".equals(panel.describe())) {
              // A kept ListItem is first laid out with textLeft and its width minus textLeft; for
              // example, width 200 and textLeft 24 pass 24 and 176.
              HtmlBuilder.layoutElement(branch.textLeft, branch.getWidth() - branch.textLeft, false, branch, branch.paint);
              panel.appendChild(branch);
              panel.entries.add(branch);
            } else {
              // The button copies userData, tagData, the icon and the id. The wrapper at begin + 2
              // is then pointed at the button, so the script's handle reaches what the panel
              // shows.
              InputElement button = HtmlBuilder.createSimpleButton(branch.getText(), branch.isActive(), branch.getAction(), branch.getHref(), branch.getTarget());
              button.userData = branch.userData;
              button.tagData = branch.tagData;
              button.setImage(branch.icon, 0);
              panel.appendChild(button);
              button.id = branch.id;
              panel.entries.add(button);
              ((UIElement) stack.get(begin + 2)).element = button;
            }
          } else if (comp instanceof InputElement) {
            InputElement button = (InputElement) comp;
            if (!"1".equals(panel.describe())) {
              panel.appendChild(button);
              panel.entries.add(button);
            } else {
              ListItem listItem = HtmlBuilder.createMenu(button.getLabel(), button.getHref(), button.getTarget(), button.isActive(), button.getAction());
              listItem.userData = button.userData;
              listItem.tagData = button.tagData;
              listItem.setIconSource(button.normalBackground);
              panel.appendChild(listItem);
              panel.entries.add(listItem);
              ((UIElement) stack.get(begin + 2)).element = listItem;
            }
          }
        }
        // The parent link is set for every parent type except ListItemCell, even when no branch
        // above added the child. Every call that gets this far sets flags to 1.
        if (!(parentView instanceof ListItemCell) && comp != null) {
          comp.parent = parentView;
        }
        flags = 1;
        break;
      }
      case 70018: {
        // The argument at begin is the fallback. A ListItem, ToggleInput or ListItemCell replaces
        // it with its own state, and any other element gets the argument back unchanged.
        boolean active = stack.getBoolean(begin);
        if (this.element instanceof ListItem) {
          active = ((ListItem) this.element).isSelected();
        } else if (this.element instanceof ToggleInput) {
          active = ((ToggleInput) this.element).isEnabled();
        } else if (this.element instanceof ListItemCell) {
          active = ((ListItemCell) this.element).isChecked();
        }
        stack.put(begin, active);
        break;
      }
      case 70019: {
        boolean state = stack.getBoolean(begin);
        // Only a visible element is changed; a hidden one keeps its state and flags stays -1.
        if (this.element.isVisible()) {
          if (this.element instanceof ListItem) {
            ((ListItem) this.element).setSelected(state);
          } else if (this.element instanceof ToggleInput) {
            ((ToggleInput) this.element).setChecked(state);
          } else if (this.element instanceof ListItemCell) {
            ((ListItemCell) this.element).setChecked(state);
          }
          flags = 0;
        }
        break;
      }
      case 70020:
        // Elements that are not a NewsItem report null.
        stack.put(begin, this.element instanceof NewsItem ? ((NewsItem) this.element).url : null);
        break;
      case 70021: {
        String string = stack.getString(begin);
        if (this.element instanceof NewsItem) {
          NewsItem newsItem = (NewsItem) this.element;
          // A new URL rebuilds the item's tag element, and a parent row, if present, shows the
          // item's text again.
          newsItem.url = string;
          HtmlBuilder.createTagElement(newsItem, string);
          if (newsItem.parentItem != null) {
            newsItem.parentItem.updateLabel(newsItem.getText());
          }
        }
        // flags is 1 even when the element is not a NewsItem and nothing changed.
        flags = 1;
        break;
      }
      case 70022:
        // Other elements write nothing, so the slot at begin keeps the argument.
        if (this.element instanceof NewsItem) {
          stack.put(begin, ((NewsItem) this.element).network);
        }
        break;
      case 70024:
        // A NewsItem reports visible and a BinaryAttachmentForm reports photoChecked; any other
        // element reports false.
        stack.put(begin, this.element instanceof NewsItem ? ((NewsItem) this.element).visible
            : this.element instanceof BinaryAttachmentForm ? ((BinaryAttachmentForm) this.element).photoChecked : false);
        break;
      case 70025: {
        boolean active = stack.getBoolean(begin);
        // Setting the flag on a NewsItem also sets selected to true, whatever value was passed.
        // Neither branch sets flags.
        if (this.element instanceof NewsItem) {
          ((NewsItem) this.element).visible = active;
          ((NewsItem) this.element).selected = true;
        } else if (this.element instanceof BinaryAttachmentForm) {
          ((BinaryAttachmentForm) this.element).setPhotoChecked(active);
        }
        break;
      }
      case 70026:
        stack.put(begin, this.element.isVisible());
        break;
      case 70027: {
        String str = stack.getString(begin);
        // A blank string counts as "true", so "" or "  " shows the element. flags 0 then clears
        // the navigator's element.
        if (str.trim().equals("")) {
          str = "true";
        }
        this.element.setVisible(PlatformUtil.parseBoolean(str, true));
        flags = 0;
        break;
      }
      case 70028:
        // Only an AbstractComponent gets a control list from ScriptHelper; other elements get
        // null.
        stack.put(begin, this.element instanceof AbstractComponent ? ScriptHelper.buildControlList(this.scriptContext, this.element) : null);
        break;
      case 70029: {
        f array = (f) stack.get(begin);
        // A LayoutPanel is reset and then gets every array entry appended in array order. Each
        // entry must be a UIElement wrapping an AbstractComponent, or the casts throw. flags is 1
        // for every element type.
        if (this.element instanceof LayoutPanel) {
          LayoutPanel panel = (LayoutPanel) this.element;
          panel.reset();
          for (int i = 0; i < array.length(); i++) {
            panel.appendChild((AbstractComponent) ((UIElement) array.get(i)).element);
          }
        }
        flags = 1;
        break;
      }
      case 70030: {
        UIElement wrapped;
        // A BinaryAttachmentForm returns its current item bound to scriptContext through
        // bindDocument. Any other element gets a new UIElement on the same document.
        if (this.element instanceof BinaryAttachmentForm) {
          BinaryAttachmentForm form = (BinaryAttachmentForm) this.element;
          form.getCurrentItem();
          wrapped = form.getCurrentItem().bindDocument(this.scriptContext);
        } else {
          wrapped = new UIElement(this.scriptContext);
        }
        stack.put(begin, wrapped);
        break;
      }
      case 70031: {
        String shadeStr = null;
        if (this.element instanceof SizedBox) {
          // toHexString drops leading zeros, so the prefix pads lengths 1 to 5 back to six digits
          // behind "#". For example, style 0xFF gives "ff", length 2, prefix "0000" and "#0000ff".
          // A hex string of six or more digits gets no prefix.
          String shadeStr1 = Integer.toHexString(((SizedBox) this.element).style);
          int len = shadeStr1.length();
          String prefix = "";
          if (len == 1) {
            prefix = "00000";
          } else if (len == 2) {
            prefix = "0000";
          } else if (len == 3) {
            prefix = "000";
          } else if (len == 4) {
            prefix = "00";
          } else if (len == 5) {
            prefix = "0";
          }
          shadeStr = "#" + prefix + shadeStr1;
        } else if (this.element instanceof TextContainer) {
          // A TextContainer reports colorName as stored. Only when that is null or empty is
          // Constants.DEFAULT_COLOR formatted in the same padded way. Other types report null.
          shadeStr = ((TextContainer) this.element).colorName;
          if ((shadeStr == null) || (shadeStr.equals(""))) {
            String shadeStr1 = Integer.toHexString(Constants.DEFAULT_COLOR);
            int len = shadeStr1.length();
            String prefix = "";
            if (len == 1) {
              prefix = "00000";
            } else if (len == 2) {
              prefix = "0000";
            } else if (len == 3) {
              prefix = "000";
            } else if (len == 4) {
              prefix = "00";
            } else if (len == 5) {
              prefix = "0";
            }
            shadeStr = "#" + prefix + shadeStr1;
          }
        }
        stack.put(begin, shadeStr);
        break;
      }
      case 70032: {
        String colorStr = stack.getString(begin);
        // A TextContainer takes the raw string; a SizedBox takes it after StringUtil.parseInt.
        if (this.element instanceof TextContainer) {
          flags = ((TextContainer) this.element).setColor(colorStr);
        } else if (this.element instanceof SizedBox) {
          flags = ((SizedBox) this.element).setStyle(StringUtil.parseInt(colorStr));
        }
        break;
      }
      case 70033: {
        String str = null;
        // A SizedBox reports its size as a decimal string. A TextContainer reports its size text,
        // or "m" when that is null or empty. Other types report null.
        if (this.element instanceof SizedBox) {
          str = String.valueOf(((SizedBox) this.element).getSize());
        } else if (this.element instanceof TextContainer) {
          str = ((TextContainer) this.element).size;
          if ((str == null) || (str.equals(""))) {
            str = "m";
          }
        }
        stack.put(begin, str);
        break;
      }
      case 70034:
        // A TextContainer parses the string itself; a SizedBox takes the integer read from the
        // stack.
        if (this.element instanceof TextContainer) {
          flags = ((TextContainer) this.element).parseByte(stack.getString(begin));
        } else if (this.element instanceof SizedBox) {
          flags = ((SizedBox) this.element).setSize(stack.getInt(begin));
        }
        break;
      case 70035:
        // Every element reports the fixed string "undefined".
        stack.put(begin, "undefined");
        break;
      case 70036: {
        // Only a Paragraph accepts content. A string is wrapped in msc tags and encoded as UTF-8
        // into a stream, so "<b>x</b>" becomes "<msc><b>x</b></msc>". An XmlElement's userData is
        // inserted into a new msc element. Any other value, or a failed encoding, leaves source
        // null, so attach is skipped and flags stays -1.
        Object layers = stack.get(begin);
        if (this.element instanceof Paragraph) {
          Object source;
          if (layers instanceof String) {
            try {
              StringBuffer root = new StringBuffer();
              root.append("<msc>").append((String) layers).append("</msc>");
              source = StringUtil.toStream(root.toString().getBytes("utf-8"));
            } catch (Exception e) {
              e.printStackTrace();
              source = null;
            }
          } else if (layers instanceof XmlElement) {
            source = XmlUtil.createElement(null, "msc");
            XmlUtil.insertChild(source, ((XmlElement) layers).userData, 2);
          } else {
            source = null;
          }
          if (source != null) {
            flags = ((Paragraph) this.element).attach(source, this.scriptContext.context);
          }
        }
        break;
      }
      case 70037:
        // Elements that are not an AbstractComponent write nothing.
        if (this.element instanceof AbstractComponent) {
          stack.put(begin, ((AbstractComponent) this.element).getWidthText());
        }
        break;
      case 70038: {
        String widStr = stack.getString(begin);
        // applyActionWidth returns the applied width, or a negative value when nothing applies.
        // Only a non-negative width redraws the content image at that width and the current
        // height, and binds. Other AbstractComponents go through HtmlBuilder.applySize and always
        // bind.
        if (this.element instanceof ActionItem) {
          ActionItem actionLabel = (ActionItem) this.element;
          int actWidth = HtmlBuilder.applyActionWidth(widStr, actionLabel);
          if (actWidth >= 0) {
            if (actionLabel != null && actionLabel.content != null) {
              actionLabel.content.setImage(Renderer.createBounds(actionLabel.content.getImage(), actWidth, actionLabel.getHeight()));
            }
            flags = 1;
          }
        } else if (this.element instanceof AbstractComponent) {
          HtmlBuilder.applySize(widStr, (AbstractComponent) this.element);
          flags = 1;
        }
        break;
      }
      case 70039:
        if (this.element instanceof AbstractComponent) {
          stack.put(begin, ((AbstractComponent) this.element).getHeightText());
        }
        break;
      case 70040: {
        String heightStr = stack.getString(begin);
        // Mirrors the width setter: a non-negative height redraws the content image at the current
        // width. A Paragraph goes through HtmlBuilder.applyHeight and binds.
        if (this.element instanceof ActionItem) {
          ActionItem actionLabel = (ActionItem) this.element;
          int actHeight = HtmlBuilder.applyActionHeight(heightStr, actionLabel);
          if (actHeight >= 0) {
            if (actionLabel != null && actionLabel.content != null) {
              actionLabel.content.setImage(Renderer.createBounds(actionLabel.content.getImage(), actionLabel.getWidth(), actHeight));
            }
            flags = 1;
          }
        } else if (this.element instanceof Paragraph) {
          HtmlBuilder.applyHeight(heightStr, (Paragraph) this.element);
          flags = 1;
        }
        break;
      }
      case 70041: {
        String styleStr = null;
        // A MarkupPage reports the text of its enclosing container when that container is a Page.
        // Another WidgetContainer reports its own text only when its normalBackground is set.
        // Everything else reports null.
        if (this.element instanceof MarkupPage) {
          WidgetContainer parent = ((MarkupPage) this.element).enclosingContainer;
          if (parent instanceof Page) {
            styleStr = ((Page) parent).text;
          }
        } else if ((this.element instanceof WidgetContainer) && (((WidgetContainer) this.element).normalBackground != null)) {
          styleStr = ((WidgetContainer) this.element).text;
        }
        stack.put(begin, styleStr);
        break;
      }
      case 70042: {
        String styleStr = stack.getString(begin);
        // Unlike the read, the write does not check normalBackground. A MarkupPage writes to its
        // enclosing Page if it has one, and otherwise leaves -1.
        if (this.element instanceof MarkupPage) {
          WidgetContainer parent = ((MarkupPage) this.element).enclosingContainer;
          if (parent instanceof Page) {
            flags = ((Page) parent).setText(styleStr);
          }
        } else if (this.element instanceof WidgetContainer) {
          flags = ((WidgetContainer) this.element).setText(styleStr);
        }
        break;
      }
      case 70043: {
        String indexStr = null;
        // A MarkupPage reports the index of the script document's context, cast to
        // WidgetContainer, instead of its own.
        if (this.element instanceof WidgetContainer) {
          if (this.element instanceof MarkupPage) {
            indexStr = ((WidgetContainer) this.scriptContext.context).getIndexHex();
          } else {
            indexStr = ((WidgetContainer) this.element).getIndexHex();
          }
        }
        if (indexStr != null) {
          int len = indexStr.length();
          String prefix = "";
          if (len == 1) {
            prefix = "00000";
          } else if (len == 2) {
            prefix = "0000";
          } else if (len == 3) {
            prefix = "000";
          } else if (len == 4) {
            prefix = "00";
          } else if (len == 5) {
            prefix = "0";
          }
          // Padded like the colours, so "abc" becomes "#000abc". Elements that are not a
          // WidgetContainer report null.
          indexStr = "#" + prefix + indexStr;
        }
        stack.put(begin, indexStr);
        break;
      }
      case 70044: {
        String colorStr = stack.getString(begin);
        // A MarkupPage applies the colour to the script document's context through HtmlBuilder and
        // binds. Other WidgetContainers pass StringUtil.parseInt of the string and return
        // setBackgroundColor's code.
        if (this.element instanceof WidgetContainer) {
          if (this.element instanceof MarkupPage) {
            HtmlBuilder.applyBackgroundColor((WidgetContainer) this.scriptContext.context, colorStr);
            flags = 1;
          } else {
            flags = ((WidgetContainer) this.element).setBackgroundColor(StringUtil.parseInt(colorStr));
          }
        }
        break;
      }
      case 70045: {
        String target;
        if (this.element instanceof InputElement) {
          target = ((InputElement) this.element).getTarget();
        } else if (this.element instanceof MenuEntry) {
          target = ((MenuEntry) this.element).getTarget();
        } else if (this.element instanceof ListItem) {
          target = ((ListItem) this.element).getTarget();
        } else if (this.element instanceof ActionItem) {
          target = ((ActionItem) this.element).getTarget();
        } else if (this.element instanceof LinkComponent) {
          target = ((LinkComponent) this.element).getTarget();
        } else if (this.element instanceof TabItem) {
          target = ((TabItem) this.element).getTarget();
        } else if (this.element instanceof LinkHolder) {
          target = ((LinkHolder) this.element).getTarget();
        } else if (this.element instanceof MenuNode) {
          target = ((MenuNode) this.element).getTarget();
        } else {
          target = null;
        }
        // Only the exact target "_blank" is reported as it is. A null target, an unmatched type
        // and every other value read as "_self".
        stack.put(begin, target != null && target.equals("_blank") ? "_blank" : "_self");
        break;
      }
      case 70046: {
        String target;
        // The same normalisation applies on write, so "_top" is stored as "_self". Every branch
        // that acts sets -1.
        if ("_blank".equals(stack.getString(begin))) {
          target = "_blank";
        } else {
          target = "_self";
        }
        if (this.element instanceof InputElement) {
          ((InputElement) this.element).setTarget(target);
          flags = -1;
        } else if (this.element instanceof MenuEntry) {
          ((MenuEntry) this.element).setTarget(target);
          flags = -1;
        } else if (this.element instanceof ListItem) {
          ((ListItem) this.element).setTarget(target);
          flags = -1;
        } else if (this.element instanceof ActionItem) {
          ((ActionItem) this.element).setTarget(target);
          flags = -1;
        } else if (this.element instanceof LinkComponent) {
          ((LinkComponent) this.element).setTarget(target);
          flags = -1;
        } else if (this.element instanceof Paragraph) {
          ((Paragraph) this.element).setTarget(target);
          flags = -1;
        } else if (this.element instanceof TabItem) {
          ((TabItem) this.element).setTarget(target);
          flags = -1;
        } else if (this.element instanceof LinkHolder) {
          ((LinkHolder) this.element).setTarget(target);
          flags = -1;
        } else if (this.element instanceof MenuNode) {
          ((MenuNode) this.element).setTarget(target);
          flags = -1;
        }
        break;
      }
      case 70047: {
        String name = this.element.getName();
        // A null name is written as "".
        stack.put(begin, name == null ? "" : name);
        break;
      }
      case 70048: {
        String name = stack.getString(begin);
        // A ToggleInput sends the name to its own method instead of setName.
        if (this.element instanceof ToggleInput) {
          ((ToggleInput) this.element).fixHttpScheme(name);
        } else {
          this.element.setName(name);
        }
        break;
      }
      case 70049:
        stack.put(begin, this.element.isReadOnly());
        break;
      case 70050: {
        String str = stack.getString(begin);
        // "readonly" counts as true; everything else goes through Boolean.parseBoolean. Only
        // "true" in any letter case makes the element read-only, and any other text, or null,
        // clears it. flags 0 follows.
        if ("readonly".equals(str)) {
          str = "true";
        }
        this.element.setReadOnly(Boolean.parseBoolean(str));
        flags = 0;
        break;
      }
      case 70051:
        // Elements that are not an EditField report "" rather than null.
        stack.put(begin, this.element instanceof EditField ? ((EditField) this.element).formatName : "");
        break;
      case 70052: {
        String val = stack.getString(begin);
        // The format name is passed with true as the second argument; other types are ignored.
        if (this.element instanceof EditField) {
          ((EditField) this.element).setFormat(val, true);
        }
        break;
      }
      case 70053:
        stack.put(begin, this.element instanceof SelectBox ? ((SelectBox) this.element).searchable : false);
        break;
      case 70054: {
        boolean val = stack.getBoolean(begin);
        if (this.element instanceof SelectBox) {
          ((SelectBox) this.element).searchable = val;
        }
        break;
      }
      case 70055:
        // Only SelectBox, BinaryAttachmentForm and InputItem get a control list; any other element
        // reports null.
        stack.put(begin, !(this.element instanceof SelectBox) && !(this.element instanceof BinaryAttachmentForm)
            && !(this.element instanceof InputItem) ? null : ScriptHelper.buildControlList(this.scriptContext, this.element));
        break;
      case 70056: {
        f list = (f) stack.get(begin);
        if (this.element instanceof SelectBox) {
          SelectBox selectBox = (SelectBox) this.element;
          // The options array is cleared while the list is rebuilt and is replaced only after
          // every option has been added. The visible list is emptied only when both listView and
          // its body exist. Each list entry must wrap a MenuEntry.
          selectBox.children = null;
          if ((selectBox.listView != null) && (selectBox.listView.body != null)) {
            selectBox.setDisplayText("");
            selectBox.listView.body.reset();
          }
          MenuEntry[] options = new MenuEntry[list.length()];
          for (int i = 0; i < list.length(); i++) {
            options[i] = (MenuEntry) ((UIElement) list.get(i)).element;
            selectBox.addOption(options[i]);
          }
          selectBox.children = options;
        }
        // flags is 0 even when the element is not a SelectBox and nothing was rebuilt.
        flags = 0;
        break;
      }
      case 70057: {
        boolean val;
        if (this.element instanceof MenuEntry) {
          // An option counts as selected when it equals the selected entry of the SelectBox held
          // in its container's lastFocus. The container must be a CalendarDayCell, and a null
          // lastFocus or selection reads as false. MenuNode and DualPanel report their own flags;
          // anything else reports false.
          SelectBox formField = (SelectBox) ((CalendarDayCell) ((MenuEntry) this.element).container).lastFocus;
          val = formField != null && formField.selected != null && formField.selected.equals((MenuEntry) this.element);
        } else {
          val = this.element instanceof MenuNode ? ((MenuNode) this.element).isSelected()
              : this.element instanceof DualPanel ? ((DualPanel) this.element).isStacked() : false;
        }
        stack.put(begin, val);
        break;
      }
      case 70058: {
        boolean val = stack.getBoolean(begin);
        if (this.element instanceof MenuEntry) {
          MenuEntry option = (MenuEntry) this.element;
          // Checking an option marks it. The owning SelectBox then shows its caption and value,
          // unmarks the previous selection and takes this option as the new selection.
          // formField.selected must be non-null, since setChecked is called on it before it is
          // replaced.
          if (val) {
            option.setChecked(val);
            CalendarDayCell ppNMenu = (CalendarDayCell) ((MenuEntry) this.element).container;
            if (ppNMenu != null) {
              SelectBox formField = (SelectBox) ppNMenu.lastFocus;
              formField.setDisplayText(option.getCaption());
              formField.setSelectedValue(option.getValue());
              formField.selected.setChecked(false);
              formField.selected = option;
              formField.selected.setChecked(true);
            }
          } else {
            // Unchecking also clears the mark on the box's current selection, whichever option
            // that is.
            option.setChecked(val);
            CalendarDayCell ppNMenu = (CalendarDayCell) option.container;
            if (ppNMenu != null) {
              SelectBox formField = (SelectBox) ppNMenu.lastFocus;
              formField.selected.setChecked(false);
              // When the option being unchecked is the current selection, the selection falls back
              // to the container's first child, which must be a MenuEntry.
              if (formField.selected.equals(option)) {
                formField.setDisplayText(option.getCaption());
                formField.setSelectedValue(option.getValue());
                formField.selected = (MenuEntry) ppNMenu.firstChild;
                formField.selected.setChecked(true);
              }
            }
          }
          // Every branch that acts sets -1, so no binding follows.
          flags = -1;
        } else if (this.element instanceof MenuNode) {
          ((MenuNode) this.element).setSelectedAndRefresh(val);
          flags = -1;
        } else if (this.element instanceof DualPanel) {
          ((DualPanel) this.element).setStacked(val);
          flags = -1;
        }
        break;
      }
      case 70059: {
        int alignInt;
        if (this.element instanceof Paragraph) {
          alignInt = ((Paragraph) this.element).align;
        } else {
          alignInt = 0;
        }
        // Horizontal codes map as 2 to "center" and 1 to "right". Any other value reads as "left",
        // and so does any element that is not a Paragraph.
        stack.put(begin, alignInt == 2 ? "center" : alignInt == 1 ? "right" : "left");
        break;
      }
      case 70060: {
        String align = stack.getString(begin);
        // Inverse mapping: "center" gives 2 and "right" gives 1. Everything else, including null
        // and "left", gives 0.
        int alignInt = "center".equals(align) ? 2 : "right".equals(align) ? 1 : 0;
        if (this.element instanceof Paragraph) {
          flags = ((Paragraph) this.element).setAlign(alignInt);
        }
        break;
      }
      case 70061: {
        byte alignInt;
        if (this.element instanceof Paragraph) {
          alignInt = ((Paragraph) this.element).getVerticalAlign();
        } else {
          alignInt = 0;
        }
        // Vertical codes map as 0 to "bottom" and 1 to "center", and any other value to "top". An
        // element that is not a Paragraph defaults to 0 and so reads "bottom".
        stack.put(begin, alignInt == 0 ? "bottom" : alignInt == 1 ? "center" : "top");
        break;
      }
      case 70062: {
        String align = stack.getString(begin);
        // "center" gives 1 and "bottom" gives 0. "top" or a blank string gives 2, and any other
        // non-blank string gives 0. For example, "middle" becomes 0 and reads back as "bottom".
        int alignInt = "center".equals(align) ? 1
            : "bottom".equals(align) ? 0 : !"top".equals(align) && !align.trim().equals("") ? 0 : 2;
        if (this.element instanceof Paragraph) {
          flags = ((Paragraph) this.element).setVerticalAlign((byte) alignInt);
        }
        break;
      }
      case 70063: {
        String alignStr;
        if (this.element instanceof Paragraph) {
          alignStr = ((Paragraph) this.element).getBackgroundMode();
        } else {
          alignStr = null;
        }
        // A MarkupPage replaces the Paragraph result with the script document's mode. Null becomes
        // "topleft". A value that is the same object as Strings.TILE, compared with == and not
        // equals, becomes "tile"; any other value is reported as it is.
        if (this.element instanceof MarkupPage) {
          alignStr = ((AbstractComponent) this.scriptContext.context).getBackgroundMode();
          if (alignStr == null) {
            alignStr = "topleft";
          } else if (alignStr == Strings.TILE) {
            alignStr = "tile";
          }
        }
        stack.put(begin, alignStr);
        break;
      }
      case 70064: {
        String urlStr = stack.getString(begin);
        if (this.element instanceof Paragraph) {
          Paragraph paragraph = (Paragraph) this.element;
          flags = paragraph.setBackgroundImage(urlStr, paragraph.normalBackground);
        } else {
          flags = -1;
        }
        // For a MarkupPage this code replaces the earlier flags. The image is applied to the
        // script document's context with that container's own normalBackground.
        if (this.element instanceof MarkupPage) {
          WidgetContainer page = (WidgetContainer) this.scriptContext.context;
          flags = page.setBackgroundImage(urlStr, page.normalBackground);
        }
        break;
      }
      case 70065: {
        byte dock;
        if (this.element instanceof Paragraph) {
          dock = ((Paragraph) this.element).priority;
        } else {
          dock = 0;
        }
        // Dock codes map as 0 left, 1 right, 2 top, 3 bottom, 4 fill and 5 none; any other code
        // reads as null. An element that is not a Paragraph reads 0, so "left".
        stack.put(begin, dock == 2 ? "top"
            : dock == 3 ? "bottom"
            : dock == 5 ? "none" : dock == 4 ? "fill" : dock == 0 ? "left" : dock == 1 ? "right" : null);
        break;
      }
      case 70066: {
        String str = stack.getString(begin);
        // "none", the empty string, null and any unknown word all keep 5. For example, "fill"
        // gives 4 and "center" gives 5.
        int dock = 5;
        if ("top".equals(str)) {
          dock = 2;
        } else if ("bottom".equals(str)) {
          dock = 3;
        } else if (!"none".equals(str) && !"".equals(str)) {
          if ("fill".equals(str)) {
            dock = 4;
          } else if ("left".equals(str)) {
            dock = 0;
          } else if ("right".equals(str)) {
            dock = 1;
          }
        } else {
          dock = 5;
        }
        if (this.element instanceof Paragraph) {
          flags = ((Paragraph) this.element).setDock(scriptContext.context, (byte) dock);
        }
        break;
      }
      case 70067:
        stack.put(begin, this.element instanceof BinaryAttachmentForm ? ((BinaryAttachmentForm) this.element).hasFile : false);
        break;
      case 70068: {
        String str = stack.getString(begin);
        // A blank string counts as "true", as in the visibility setter. The form is relaid out
        // after the flag changes; other types are ignored.
        if (str.trim().equals("")) {
          str = "true";
        }
        if (this.element instanceof BinaryAttachmentForm) {
          BinaryAttachmentForm attachForm = (BinaryAttachmentForm) this.element;
          attachForm.hasFile = PlatformUtil.parseBoolean(str, true);
          attachForm.relayout();
        }
        break;
      }
      case 70069:
        stack.put(begin, this.element instanceof BinaryAttachmentForm ? ((BinaryAttachmentForm) this.element).hasPhoto : false);
        break;
      case 70070: {
        boolean hasPhoto = stack.getBoolean(begin);
        if (this.element instanceof BinaryAttachmentForm) {
          BinaryAttachmentForm attachForm = (BinaryAttachmentForm) this.element;
          // Each media-mode setter returns the form's code and then relays the form out; the audio
          // and video setters below work the same way.
          flags = attachForm.setPhotoMode(hasPhoto);
          attachForm.relayout();
        }
        break;
      }
      case 70071:
        stack.put(begin, this.element instanceof BinaryAttachmentForm ? ((BinaryAttachmentForm) this.element).hasAudio : false);
        break;
      case 70072: {
        boolean hasAudio = stack.getBoolean(begin);
        if (this.element instanceof BinaryAttachmentForm) {
          BinaryAttachmentForm attachForm = (BinaryAttachmentForm) this.element;
          flags = attachForm.setAudioMode(hasAudio);
          attachForm.relayout();
        }
        break;
      }
      case 70073:
        stack.put(begin, this.element instanceof BinaryAttachmentForm ? ((BinaryAttachmentForm) this.element).hasVideo : false);
        break;
      case 70074: {
        boolean hasVideo = stack.getBoolean(begin);
        if (this.element instanceof BinaryAttachmentForm) {
          flags = ((BinaryAttachmentForm) this.element).setVideoMode(hasVideo);
          ((BinaryAttachmentForm) this.element).relayout();
        }
        break;
      }
      case 70075:
        // A form reports allowEdit and a NewsItem reports focusable; any other element reports
        // false.
        stack.put(begin, this.element instanceof BinaryAttachmentForm ? ((BinaryAttachmentForm) this.element).allowEdit
            : this.element instanceof NewsItem ? ((NewsItem) this.element).focusable : false);
        break;
      case 70076: {
        boolean allowEdit = stack.getBoolean(begin);
        // A form is relaid out after the change. A NewsItem instead also gets loaded set to true.
        // Neither branch sets flags.
        if (this.element instanceof BinaryAttachmentForm) {
          ((BinaryAttachmentForm) this.element).allowEdit = allowEdit;
          ((BinaryAttachmentForm) this.element).relayout();
        } else if (this.element instanceof NewsItem) {
          ((NewsItem) this.element).focusable = allowEdit;
          ((NewsItem) this.element).loaded = true;
        }
        break;
      }
      case 70077:
        // A form reports allowSave and a NewsItem reports scrollable; any other element reports
        // false.
        stack.put(begin, this.element instanceof BinaryAttachmentForm ? ((BinaryAttachmentForm) this.element).allowSave
            : this.element instanceof NewsItem ? ((NewsItem) this.element).scrollable : false);
        break;
      case 70078: {
        boolean allowSave = stack.getBoolean(begin);
        // A NewsItem also gets loading set to true, while a form is relaid out. flags stays -1.
        if (this.element instanceof BinaryAttachmentForm) {
          ((BinaryAttachmentForm) this.element).allowSave = allowSave;
          ((BinaryAttachmentForm) this.element).relayout();
        } else if (this.element instanceof NewsItem) {
          ((NewsItem) this.element).scrollable = allowSave;
          ((NewsItem) this.element).loading = true;
        }
        break;
      }
      case 70089:
        // An InputItem is cleared and relaid out. flags is 1 for every element, even when nothing
        // was cleared.
        if (this.element instanceof InputItem) {
          ((InputItem) this.element).reset();
          ((InputItem) this.element).relayout();
        }
        flags = 1;
        break;
      case 70090: {
        // Removes the child held by the UIElement at begin + 2, and the first matching parent type
        // decides how. LayoutPanel and MarkupPage drop it from both the child chain and entries. A
        // MenuNode parent also marks Navigator.dirty. A BinaryAttachmentForm sets 0, so the
        // navigator's element is cleared.
        StyledView comp = ((UIElement) stack.get(begin + 2)).element;
        if (this.element instanceof ListItemCell) {
          flags = ((ListItemCell) this.element).removeView(scriptContext.context, comp);
        } else if ((this.element instanceof ChoiceGroup) && (comp instanceof ListItemCell)) {
          ((ChoiceGroup) this.element).removeChild((ListItemCell) comp);
          flags = 1;
        } else if (this.element instanceof InputItem) {
          // removeChild runs before the relayout. Its boolean becomes 1 when the child was removed
          // and -1 otherwise.
          int result = ((InputItem) this.element).removeChild((AbstractComponent) comp) ? 1 : -1;
          ((InputItem) this.element).relayout();
          flags = (byte) result;
        } else if (this.element instanceof SelectBox) {
          flags = ((SelectBox) this.element).removeOption((MenuEntry) comp, false);
        } else if (this.element instanceof TextContainer) {
          ((TextContainer) this.element).removeChild(scriptContext.context, comp);
          flags = 1;
        } else if (this.element instanceof BinaryAttachmentForm) {
          ((BinaryAttachmentForm) this.element).removeItem(scriptContext.context, (NewsItem) comp);
          flags = 0;
        } else if (this.element instanceof Paragraph) {
          ((Paragraph) this.element).removePart(scriptContext.context, comp);
          flags = 1;
        } else if ((this.element instanceof TabContainer) && (comp instanceof TabItem)) {
          ((TabContainer) this.element).removeTab((TabItem) comp);
          flags = 1;
        } else if (this.element instanceof TreeComboBox) {
          ((TreeComboBox) this.element).host.getContent().removeNode((MenuNode) comp, scriptContext.context);
          flags = 1;
        } else if (this.element instanceof ListItemPanel) {
          ((ListItemPanel) this.element).getContent().removeNode((MenuNode) comp, scriptContext.context);
          flags = 1;
        } else if (this.element instanceof MenuNode) {
          ((MenuNode) this.element).removeChild(comp, scriptContext.context);
          Navigator.dirty = true;
          flags = 1;
        } else if (this.element instanceof LayoutPanel) {
          ((LayoutPanel) this.element).removeChild((AbstractComponent) comp);
          ((LayoutPanel) this.element).entries.remove((AbstractComponent) comp);
          flags = 1;
        } else if (this.element instanceof MarkupPage) {
          ((MarkupPage) this.element).removeChild((AbstractComponent) comp);
          ((MarkupPage) this.element).entries.remove((AbstractComponent) comp);
          flags = 1;
        }
        break;
      }
      case 70091: {
        String value;
        if (this.element instanceof ListItem) {
          ListItem listItem = (ListItem) this.element;
          if (listItem.icon != null) {
            value = listItem.icon.getSource();
          } else {
            value = "";
          }
        } else if (this.element instanceof MenuNode) {
          MenuNode menuNode = (MenuNode) this.element;
          // A MenuNode whose icon is the object returned by Assets.getInstance() counts as having
          // no icon and reads "". Null sources from any branch are also written as "".
          if ((menuNode.icon != null) && (menuNode.icon != Assets.getInstance())) {
            value = menuNode.icon.getSource();
          } else {
            value = "";
          }
        } else if (this.element instanceof InputElement) {
          InputElement button = (InputElement) this.element;
          if ((button != null) && (button.checkedImage != null)) {
            value = button.checkedImage.getSource();
          } else {
            value = "";
          }
        } else if (this.element instanceof TabItem) {
          value = ((TabItem) this.element).getNormalUrl();
        } else {
          value = "";
        }
        stack.put(begin, value == null ? "" : value);
        break;
      }
      case 70092: {
        String src = stack.getString(begin);
        if (this.element instanceof ListItem) {
          // Each type sets its own image from the source and returns a code; other types leave -1.
          flags = ((ListItem) this.element).setImageUrl(src);
        } else if (this.element instanceof MenuNode) {
          flags = ((MenuNode) this.element).loadFrom(src);
        } else if (this.element instanceof InputElement) {
          if ((InputElement) this.element != null) {
            flags = ((InputElement) this.element).setCheckedSrc(src);
          }
        } else if (this.element instanceof TabItem) {
          flags = ((TabItem) this.element).setNormalImage(src);
        }
        break;
      }
      case 70093:
        // Elements that are not a ListItem report null for this text and for the two values read
        // below.
        stack.put(begin, this.element instanceof ListItem ? ((ListItem) this.element).getSecondaryText() : null);
        break;
      case 70094: {
        String val = stack.getString(begin);
        if (this.element instanceof ListItem) {
          flags = ((ListItem) this.element).setSecondaryText(val);
        }
        break;
      }
      case 70095:
        stack.put(begin, this.element instanceof ListItem ? ((ListItem) this.element).getHintText() : null);
        break;
      case 70096: {
        String value = stack.getString(begin);
        if (this.element instanceof ListItem) {
          flags = ((ListItem) this.element).setHintText(value);
        }
        break;
      }
      case 70097:
        stack.put(begin, this.element instanceof ListItem ? ((ListItem) this.element).getSizeText() : null);
        break;
      case 70098: {
        String value = stack.getString(begin);
        if (this.element instanceof ListItem) {
          // A ListItem given null returns at once, which skips bindElement. Any other element
          // binds with flags 1 without changing anything.
          if (value == null) {
            return;
          }
          ((ListItem) this.element).setSize(value);
        }
        flags = 1;
        break;
      }
      case 70099:
        // Both ids only set -1, so the call has no effect.
        flags = -1;
        break;
      case 70100:
        flags = -1;
        break;
      case 70101:
        // Moves the cursor to this element within the script document's context; flags -1 leaves
        // the navigator alone.
        UiManager.moveCursorTo(this.element, this.scriptContext.context);
        flags = -1;
        break;
      case 70102: {
        // Each field of an InputItem is bound to scriptContext and appended at the list's current
        // length, so the order of the fields is kept. A null fields array, or any other element
        // type, yields an empty list.
        f content = new f();
        if (this.element instanceof InputItem) {
          AbstractComponent[] fields = ((InputItem) this.element).getFields();
          for (int i = 0; (fields != null) && (i < fields.length); i++) {
            content.put(content.length(), fields[i].bindDocument(this.scriptContext));
          }
        }
        stack.put(begin, content);
        break;
      }
      case 70104:
        // An InputElement reports its normal image source and a TabItem its down image; other
        // types report null.
        stack.put(begin, this.element instanceof InputElement ? ((InputElement) this.element).getNormalSrc()
            : this.element instanceof TabItem ? ((TabItem) this.element).getDownUrl() : null);
        break;
      case 70105: {
        String str = stack.getString(begin);
        if (this.element instanceof InputElement) {
          flags = ((InputElement) this.element).setNormalSrc(str);
        } else if (this.element instanceof TabItem) {
          flags = ((TabItem) this.element).setDownImage(str);
        }
        break;
      }
      case 70106:
        // An InputElement reports its active source and a TabItem its focus image; other types
        // report null.
        stack.put(begin, this.element instanceof InputElement ? ((InputElement) this.element).getActiveSrcValue()
            : this.element instanceof TabItem ? ((TabItem) this.element).getFocusUrl() : null);
        break;
      case 70107: {
        String str = stack.getString(begin);
        if (this.element instanceof InputElement) {
          flags = ((InputElement) this.element).setActiveSrc(str);
        } else if (this.element instanceof TabItem) {
          flags = ((TabItem) this.element).setFocusImage(str);
        }
        break;
      }
      case 70108:
        // Width and height specs are kept as text on a Paragraph; other types read null and their
        // setters are ignored.
        stack.put(begin, this.element instanceof Paragraph ? ((Paragraph) this.element).widthSpec : null);
        break;
      case 70109: {
        String value = stack.getString(begin);
        if (this.element instanceof Paragraph) {
          flags = ((Paragraph) this.element).setWidthSpec(value);
        }
        break;
      }
      case 70110:
        stack.put(begin, this.element instanceof Paragraph ? ((Paragraph) this.element).heightSpec : null);
        break;
      case 70111: {
        String value = stack.getString(begin);
        if (this.element instanceof Paragraph) {
          flags = ((Paragraph) this.element).setHeightSpec(value);
        }
        break;
      }
      case 70112:
        // Elements that are not a Paragraph report 0.
        stack.put(begin, this.element instanceof Paragraph ? ((Paragraph) this.element).getScrollOffsetY() : 0);
        break;
      case 70113: {
        int offset = stack.getInt(begin);
        if (this.element instanceof Paragraph) {
          ((Paragraph) this.element).setScrollOffsetY(offset);
        }
        // flags is 0 for every element, so the navigator's element is cleared even when nothing
        // scrolled.
        flags = 0;
        break;
      }
      case 70114: {
        String color = null;
        if (this.element instanceof Paragraph) {
          // Padded to six hex digits behind "#", like the other colours. Elements that are not a
          // Paragraph report null.
          color = Integer.toHexString(((Paragraph) this.element).getTextColor());
          int len = color.length();
          String prefix = "";
          if (len == 1) {
            prefix = "00000";
          } else if (len == 2) {
            prefix = "0000";
          } else if (len == 3) {
            prefix = "000";
          } else if (len == 4) {
            prefix = "00";
          } else if (len == 5) {
            prefix = "0";
          }
          color = "#" + prefix + color;
        }
        stack.put(begin, color);
        break;
      }
      case 70115: {
        String color = stack.getString(begin);
        if (this.element instanceof Paragraph) {
          ((Paragraph) this.element).setTextColor(StringUtil.parseInt(color));
        }
        // The string is read through StringUtil.parseInt; flags is 0 for every element.
        flags = 0;
        break;
      }
      case 70116:
        if (this.element instanceof PaintCanvas) {
          // The context kind is read from begin + 2. "2d", "null", "undefined" and the empty
          // string give a new Canvas2DContext drawing on this canvas. Any other value, including a
          // null argument, gives null. An element that is not a canvas writes nothing.
          String contextId = stack.getString(begin + 2);
          if (!"null".equals(contextId) && !"".equals(contextId) && !"undefined".equals(contextId) && !"2d".equals(contextId)) {
            stack.put(begin, null);
          } else {
            Canvas2DContext renderingContext = new Canvas2DContext(this.scriptContext);
            renderingContext.setGraphics((PaintCanvas) this.element);
            stack.put(begin, renderingContext);
          }
        }
        break;
      case 70117:
        if (this.element instanceof PaintCanvas) {
          // The offsets below are reported only for a PaintCanvas; other elements write nothing.
          stack.put(begin, ((PaintCanvas) this.element).getOffsetX());
        }
        break;
      case 70118:
        if (this.element instanceof PaintCanvas) {
          stack.put(begin, ((PaintCanvas) this.element).getOffsetY());
        }
        break;
      case 70119:
        // The position is reported as a string. Elements that are not a MediaState report null.
        stack.put(begin, this.element instanceof MediaState
            ? String.valueOf(((MediaState) this.element).getPosition()) : null);
        break;
      case 70120: {
        int value = stack.getInt(begin);
        if (this.element instanceof MediaState) {
          ((MediaState) this.element).seekTo(value);
        }
        break;
      }
      case 70121:
        // Duration is reported as a number, and elements that are not a MediaState report 0. Seek
        // and volume write the integer argument without setting flags.
        stack.put(begin, this.element instanceof MediaState ? ((MediaState) this.element).getDuration() : 0);
        break;
      case 70122: {
        int value = stack.getInt(begin);
        if (this.element instanceof MediaState) {
          ((MediaState) this.element).setVolume(value);
        }
        break;
      }
      case 70123:
        if (this.element instanceof ChoiceGroup) {
          // The same child list is built by the other child-list id below. Elements that are not a
          // ChoiceGroup write nothing.
          stack.put(begin, ScriptHelper.buildChildList(this.scriptContext, (ChoiceGroup) this.element));
        }
        break;
      case 70124: {
        // Unlike most setters, this one reads its argument from begin + 2.
        boolean fastMode = stack.getBoolean(begin + 2);
        if (this.element instanceof ChoiceGroup) {
          ((ChoiceGroup) this.element).setFastMode(fastMode);
        }
        break;
      }
      case 70126:
        // The ChoiceGroup flags below report false for other elements, except the overscroll read
        // below, which reports 1.
        stack.put(begin, this.element instanceof ChoiceGroup ? ((ChoiceGroup) this.element).isBelowBottom() : false);
        break;
      case 70127: {
        boolean value = stack.getBoolean(begin);
        if (this.element instanceof ChoiceGroup) {
          flags = ((ChoiceGroup) this.element).setLocked2(value);
        }
        break;
      }
      case 70128:
        stack.put(begin, this.element instanceof ChoiceGroup ? ((ChoiceGroup) this.element).syncPrimaryBar() : false);
        break;
      case 70129: {
        boolean value = stack.getBoolean(begin);
        if (this.element instanceof ChoiceGroup) {
          flags = ((ChoiceGroup) this.element).setCheckMode(value);
        }
        break;
      }
      case 70130:
        stack.put(begin, this.element instanceof ChoiceGroup ? ((ChoiceGroup) this.element).isLeftOverscroll() : 1);
        break;
      case 70131: {
        int value = stack.getInt(begin);
        if (this.element instanceof ChoiceGroup) {
          flags = ((ChoiceGroup) this.element).setGap(value);
        }
        break;
      }
      case 70132:
        if (this.element instanceof ChoiceGroup) {
          stack.put(begin, ScriptHelper.buildChildList(this.scriptContext, (ChoiceGroup) this.element));
        }
        break;
      case 70133:
        if (this.element instanceof ChoiceGroup) {
          f list = (f) stack.get(begin);
          ChoiceGroup choiceGroup = (ChoiceGroup) this.element;
          // The children array is cleared and the child chain reset. Then only entries wrapping a
          // ListItemCell are appended, in list order, and other wrapped types are skipped. flags
          // is 1 only for a ChoiceGroup.
          choiceGroup.children = null;
          choiceGroup.reset();
          for (int i = 0; i < list.length(); i++) {
            StyledView item = ((UIElement) list.get(i)).element;
            if (item instanceof ListItemCell) {
              choiceGroup.appendChild((AbstractComponent) (ListItemCell) item);
            }
          }
          flags = 1;
        }
        break;
      case 70134:
        // A ListItemCell reports its left icon text and a CarouselView its previous label; other
        // elements report "".
        stack.put(begin, this.element instanceof ListItemCell ? ((ListItemCell) this.element).getLeftIconText()
            : this.element instanceof CarouselView ? ((CarouselView) this.element).getPrevLabel() : "");
        break;
      case 70135: {
        String iconText = stack.getString(begin);
        if (this.element instanceof ListItemCell) {
          flags = ((ListItemCell) this.element).setLeftIcon(iconText);
        } else if (this.element instanceof CarouselView) {
          flags = ((CarouselView) this.element).setPrevLabel(iconText);
        }
        break;
      }
      case 70136:
        stack.put(begin, this.element instanceof ListItemCell ? ((ListItemCell) this.element).getPromptText()
            : this.element instanceof TabItem ? ((TabItem) this.element).getPushText() : "");
        break;
      case 70137: {
        String value = stack.getString(begin);
        if (this.element instanceof ListItemCell) {
          // A cell's prompt is updated with -1 as the second argument, while a TabItem sets its
          // push text.
          flags = ((ListItemCell) this.element).updatePrompt(value, -1);
        } else if (this.element instanceof TabItem) {
          flags = ((TabItem) this.element).setPushText(value);
        }
        break;
      }
      case 70138:
        stack.put(begin, this.element instanceof ListItemCell ? ((ListItemCell) this.element).getRightIconText()
            : this.element instanceof CarouselView ? ((CarouselView) this.element).getNextLabel() : "");
        break;
      case 70139: {
        String iconText = stack.getString(begin);
        if (this.element instanceof ListItemCell) {
          flags = ((ListItemCell) this.element).setRightIcon(iconText);
        } else if (this.element instanceof CarouselView) {
          flags = ((CarouselView) this.element).setNextLabel(iconText);
        }
        break;
      }
      case 70140:
        stack.put(begin, this.element instanceof ChoiceGroup ? ((ChoiceGroup) this.element).isRightOverscroll() : false);
        break;
      case 70141: {
        boolean value = stack.getBoolean(begin);
        if (this.element instanceof ChoiceGroup) {
          flags = ((ChoiceGroup) this.element).setEnabledFlag3(value);
        }
        break;
      }
      case 70142:
        // Elements that are not a LinkHolder report false; the setter ignores them.
        stack.put(begin, this.element instanceof LinkHolder ? ((LinkHolder) this.element).isActive() : false);
        break;
      case 70143: {
        boolean activeFlag = stack.getBoolean(begin);
        if (this.element instanceof LinkHolder) {
          ((LinkHolder) this.element).setActive(activeFlag);
        }
        break;
      }
      case 70144:
        // element is declared as StyledView and is non-null by this point, so the check always
        // passes and getCssClass() is reported.
        stack.put(begin, this.element instanceof StyledView ? this.element.getCssClass() : null);
        break;
      case 70145: {
        String className = stack.getString(begin);
        // The StyledView check always holds here, so only whether the script document's context is
        // a BasePage decides if the class is applied.
        BasePage page = this.scriptContext.context instanceof BasePage ? (BasePage) this.scriptContext.context : null;
        if ((this.element instanceof StyledView) && (page != null)) {
          this.element.cssClass = className;
          // The new class takes effect by attaching the style again with the page and the
          // element's existing styleText.
          this.element.attachStyle(page, this.element.styleText);
          flags = 1;
        }
        break;
      }
      case 70146:
        stack.put(begin, this.element instanceof TabContainer ? ((TabContainer) this.element).isBottomBarVisible() : false);
        break;
      case 70147: {
        boolean visible = stack.getBoolean(begin);
        if (this.element instanceof TabContainer) {
          ((TabContainer) this.element).setBottomBarVisible(visible);
        }
        break;
      }
      case 70148:
        stack.put(begin, this.element instanceof TabContainer ? ScriptHelper.buildControlList(this.scriptContext, (TabContainer) this.element) : null);
        break;
      case 70149:
        flags = -1;
        break;
      case 70152:
        // A ChoiceGroup reports autoSelect and a TabContainer reports showTabs. Other elements
        // write nothing, so the argument stays at begin.
        if (this.element instanceof ChoiceGroup) {
          stack.put(begin, ((ChoiceGroup) this.element).autoSelect);
        } else if (this.element instanceof TabContainer) {
          stack.put(begin, ((TabContainer) this.element).showTabs);
        }
        break;
      case 70153: {
        boolean val = stack.getBoolean(begin);
        if (this.element instanceof ChoiceGroup) {
          flags = ((ChoiceGroup) this.element).setAutoSelect(val);
        } else if (this.element instanceof TabContainer) {
          ((TabContainer) this.element).setTabsVisible(val, this.scriptContext.context);
          // A TabContainer shows or hides its tabs within the script document's context and always
          // binds.
          flags = 1;
        }
        break;
      }
      case 70154: {
        byte alignInt;
        if (this.element instanceof Paragraph) {
          alignInt = ((Paragraph) this.element).getContentAlign();
        } else {
          alignInt = 0;
        }
        // Content alignment uses the same codes as the vertical alignment above: 0 "bottom", 1
        // "center", anything else "top".
        stack.put(begin, alignInt == 0 ? "bottom" : alignInt == 1 ? "center" : "top");
        break;
      }
      case 70155: {
        String align = stack.getString(begin);
        // The same word-to-code mapping as the vertical setter: a blank string or "top" gives 2,
        // and an unknown word gives 0.
        int alignInt = "center".equals(align) ? 1
            : "bottom".equals(align) ? 0 : !"top".equals(align) && !align.trim().equals("") ? 0 : 2;
        if (this.element instanceof Paragraph) {
          flags = ((Paragraph) this.element).setContentAlign((byte) alignInt);
        }
        break;
      }
      case 70160:
        // Prefix and suffix apply only to a DateTimeField. Other elements read null, and writes to
        // them are ignored without setting flags.
        stack.put(begin, this.element instanceof DateTimeField ? ((DateTimeField) this.element).getPrefix() : null);
        break;
      case 70161: {
        String val = stack.getString(begin);
        if (this.element instanceof DateTimeField) {
          ((DateTimeField) this.element).setPrefix(val);
        }
        break;
      }
      case 70162:
        stack.put(begin, this.element instanceof DateTimeField ? ((DateTimeField) this.element).getSuffix() : null);
        break;
      case 70163: {
        String val = stack.getString(begin);
        if (this.element instanceof DateTimeField) {
          ((DateTimeField) this.element).setSuffix(val);
        }
        break;
      }
      case 75002:
        // Every value is stored as payload. A string is also copied to payloadText, while a
        // non-string leaves payloadText as it was.
        this.element.payload = stack.get(begin);
        if (stack.get(begin) instanceof String) {
          this.element.payloadText = (String) stack.get(begin);
          break;
        }
        this.element.payload = stack.get(begin);
        break;
      case 75003:
        stack.put(begin, this.element.payload);
        break;
      case 75004:
        // The secondary and tertiary payloads are stored as passed and never set flags.
        this.element.secondaryPayload = stack.get(begin);
        break;
      case 75005:
        stack.put(begin, this.element.secondaryPayload);
        break;
      case 75006:
        this.element.tertiaryPayload = stack.get(begin);
        break;
      case 75007:
        stack.put(begin, this.element.handler);
        break;
      case 75008:
        // A Paragraph refreshes after the handler changes. A PhoneBookComponent gets a new
        // PhoneBook on every call, whose onclick is the handler cast, so a handler of another type
        // throws ClassCastException.
        this.element.handler = null;
        this.element.handler = stack.get(begin);
        if (this.element instanceof Paragraph) {
          ((Paragraph) this.element).refreshHandler();
        }
        if (this.element instanceof PhoneBookComponent) {
          ((PhoneBookComponent) this.element).searchEngine = new PhoneBook();
          ((PhoneBookComponent) this.element).searchEngine.onclick = (c_2) this.element.handler;
        }
        break;
      case 75010:
        if (this.element instanceof ListItemCell) {
          // A string becomes the cell's imageUrl and any other value its imageData. The field not
          // written keeps its old value.
          if (stack.get(begin) instanceof String) {
            ((ListItemCell) this.element).imageUrl = (String) stack.get(begin);
            break;
          }
          ((ListItemCell) this.element).imageData = stack.get(begin);
        }
        break;
      default:
        // bindElement still runs after the superclass returns, with flags -1, so it does nothing.
        super.evalNative(id, stack, begin, argCount);
        break;
    }
    // Runs for every call that leaves the switch through break or the default branch.
    bindElement(flags);
  }
}
