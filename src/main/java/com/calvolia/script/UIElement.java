/*
 * Lets script code read and change widget objects through numeric ids. The static nativeMap pairs
 * script-visible names with ids, and the constructor hands that map to ElementBridge. evalNative
 * switches on an id, checks which widget class the inherited element belongs to, and either passes
 * a value from it to args or applies a value taken from args to it. Ids the switch does not handle
 * go to ElementBridge.evalNative. Every case that ends in break reaches bindElement with a byte
 * result; the default case and a few early returns skip that call.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.dhs.DHS_DataSet;
import com.calvolia.adapter.ui.MediaState;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.listener.ValueCodec;
import com.calvolia.runtime.IoUtil;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.ActionItem;
import com.calvolia.widget.BackgroundLayout;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.BinaryAttachmentForm;
import com.calvolia.widget.CarouselView;
import com.calvolia.widget.CheckBoxGroup;
import com.calvolia.widget.DateTimeField;
import com.calvolia.widget.DateTimePicker;
import com.calvolia.widget.DualPanel;
import com.calvolia.widget.EditField;
import com.calvolia.widget.HighlightContainer;
import com.calvolia.widget.HtmlBuilder;
import com.calvolia.widget.LinkHolder;
import com.calvolia.widget.MarkupPage;
import com.calvolia.widget.MenuEntry;
import com.calvolia.widget.MenuNode;
import com.calvolia.widget.NewsItem;
import com.calvolia.widget.Navigator;
import com.calvolia.widget.Page;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.PhoneBookComponent;
import com.calvolia.widget.InputItem;
import com.calvolia.widget.SeekBar;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.SwipeView;
import com.calvolia.widget.TabContainer;
import com.calvolia.widget.TabItem;
import com.calvolia.widget.TextContainer;
import com.calvolia.widget.TextInput;
import com.calvolia.widget.TreeComboBox;
import com.calvolia.widget.WebFrame;
import com.calvolia.widget.ListItemCell;

import java.io.InputStream;

/**
 * Script-side wrapper for one StyledView held in the inherited element field. It depends on
 * scriptContext, set by the constructor, for page-level calls such as attachStyle, navigation and
 * HighlightContainer updates.
 */
public class UIElement extends ElementBridge
{
  /**
   * Static table shared by every UIElement and built once when the class loads; the chain's final
   * result is what gets stored. Each entry pairs a name with an id that evalNative or
   * ElementBridge switches on. Some names share an id (appendChild and add use 70017, rows and the
   * first line entry use 70081, readonly and readOnly use 70049), so they reach the same case. The
   * name line is registered twice, with 70081 and with 75109.
   */
  public static final com.a.b.b.e nativeMap = new com.a.b.b.e(com.a.b.b.e.OBJECT_PROTOTYPE)
    .addNative("onchange", 75001, -1)
    .addNative("onblur", 75003, -1)
    .addNative("onfocus", 75005, -1)
    .addNative("onclick", 75007, -1)
    .addNative("ondelete", 75009, -1)
    .addNative("onEnterClick", 75055, -1)
    .addNative("onLongClick", 75030, -1)
    .addNative("onkeydown", 75020, -1)
    .addNative("onkeyup", 75022, -1)
    .addNative("onkeypress", 75024, -1)
    .addNative("onPageChanged", 75049, -1)
    .addNative("ontouchmoveleft", 75119, -1)
    .addNative("ontransend", 75080, -1)
    .addNative("appendChild", 70017, 1)
    .addNative("add", 70017, 1)
    .addNative("focus", 70101, 0)
    .addNative("getFocusItem", 70030, 0)
    .addNative("getItem", 75043, 1)
    .addNative("remove", 70090, 1)
    .addNative("clear", 70089, 0)
    .addNative("getContext", 70116, 1)
    .addNative("getCheckedCells", 70123, 0)
    .addNative("deleteMode", 70124, 1)
    .addNative("endpulltorefresh", 75017, 1)
    .addNative("endpushtorefresh", 75065, 1)
    .addNative("runpulltorefresh", 75084, 1)
    .addNative("runpushtorefresh", 75085, 1)
    .addNative("play", 75041, 0)
    .addNative("stop", 75042, 0)
    .addNative("scrollTo", 75044, 2)
    .addNative("pageUp", 75047, 0)
    .addNative("pageDown", 75048, 0)
    .addNative("refresh", 75071, 0)
    .addNative("evalJs", 75073, 1)
    .addNative("evalJsFile", 75075, 1)
    .addNative("select", 75076, 1)
    .addNative("datetime", 75077, 1)
    .addNative("startTrans", 75078, 0)
    .addNative("endTrans", 75079, 0)
    .addNative("align", 70059, -1)
    .addNative("animation", 70146, -1)
    .addNative("arrow", 70126, -1)
    .addNative("background", 70041, -1)
    .addNative("background_focus", 70108, -1)
    .addNative("background_down", 70110, -1)
    .addNative("backgroundalign", 70063, -1)
    .addNative("badgenumber", 70136, -1)
    .addNative("bgcolor", 70043, -1)
    .addNative("border", 70112, -1)
    .addNative("bordercolor", 70114, -1)
    .addNative("cache", 75013, -1)
    .addNative("caption", 70005, -1)
    .addNative("checked", 70018, -1)
    .addNative("commonphrase", 70083, -1)
    .addNative("color", 70031, -1)
    .addNative("class", 70144, -1)
    .addNative("clickX", 70117, -1)
    .addNative("clickY", 70118, -1)
    .addNative("checkbox", 70128, -1)
    .addNative("childNodes", 75018, -1)
    .addNative("cutline", 70152, -1)
    .addNative("cutlineColor", 75045, -1)
    .addNative("clientWidth", 70172, -1)
    .addNative("clientHeight", 70174, -1)
    .addNative("compress_rate", 70186, -1)
    .addNative("currentID", 70188, -1)
    .addNative("comments1", 70190, -1)
    .addNative("comments2", 70192, -1)
    .addNative("comments3", 70194, -1)
    .addNative("describe", 70196, -1)
    .addNative("desp", 75011, -1)
    .addNative("digest", 70099, -1)
    .addNative("dock", 70065, -1)
    .addNative("displayPage", 75032, -1)
    .addNative("disabled", 75051, -1)
    .addNative("dataset", 75082, -1)
    .addNative("enable_audio", 70071, -1)
    .addNative("enable_download", 70077, -1)
    .addNative("enable_open", 70079, -1)
    .addNative("enable_photography", 70069, -1)
    .addNative("enable_preview", 70075, -1)
    .addNative("enable_video", 70073, -1)
    .addNative("enable", 70026, -1)
    .addNative("enableadd", 70067, -1)
    .addNative("enabledel", 70024, -1)
    .addNative("endyear", 70162, -1)
    .addNative("ellipsis", 75107, -1)
    .addNative("filetype", 70020, -1)
    .addNative("format", 70051, -1)
    .addNative("focusindex", 75015, -1)
    .addNative("groupbarbgcolor", 75113, -1)
    .addNative("height", 70039, -1)
    .addNative("href", 70011, -1)
    .addNative("hrefLocation", 70022, -1)
    .addNative("icon", 70091, -1)
    .addNative("icon_down", 75037, -1)
    .addNative("icon_focus", 75039, -1)
    .addNative("id", 70015, -1)
    .addNative("innerMSC", 70035, -1)
    .addNative("items", 70028, -1)
    .addNative("invert", 70140, -1)
    .addNative("verticalalign", 70154, -1)
    .addNative("input", 75057, 1)
    .addNative("indicatorsrc", 75094, -1)
    .addNative("indexbarcolor", 75115, -1)
    .addNative("lefticon", 70134, -1)
    .addNative("lefticonsize", 75086, -1)
    .addNative("line", 70081, -1)
    .addNative("rows", 70081, -1)
    .addNative("listcells", 70132, -1)
    .addNative("loop", 70119, -1)
    .addNative("left", 75066, -1)
    .addNative("mode", 70085, -1)
    .addNative("minposition", 75090, -1)
    .addNative("maxposition", 75092, -1)
    .addNative("name", 70047, -1)
    .addNative("namecolor", 75121, -1)
    .addNative("options", 70055, -1)
    .addNative("onpulltorefresh", 75026, -1)
    .addNative("onpushtorefresh", 75061, -1)
    .addNative("offsetHeight", 70164, -1)
    .addNative("offsetWidth", 70166, -1)
    .addNative("offsetLeft", 70168, -1)
    .addNative("offsetTop", 70170, -1)
    .addNative("line", 75109, -1)
    .addNative("prefetch", 70142, -1)
    .addNative("pulltorefresh", 75028, -1)
    .addNative("pushtorefresh", 75063, -1)
    .addNative("pageCount", 75053, -1)
    .addNative("readonly", 70049, -1)
    .addNative("readOnly", 70049, -1)
    .addNative("righticon", 70138, -1)
    .addNative("righticonsize", 75088, -1)
    .addNative("rotatetime", 75096, -1)
    .addNative("rotatemode", 75098, -1)
    .addNative("rotateX", 75100, -1)
    .addNative("rotateY", 75102, -1)
    .addNative("selected", 70057, -1)
    .addNative("selectedIndex", 70087, -1)
    .addNative("selectedItems", 70102, -1)
    .addNative("size", 70033, -1)
    .addNative("sndcaption", 70093, -1)
    .addNative("src", 70013, -1)
    .addNative("src_focus", 70104, -1)
    .addNative("src_down", 70106, -1)
    .addNative("style", 70150, -1)
    .addNative("subcaption", 70095, -1)
    .addNative("subcaptionwidth", 70097, -1)
    .addNative("startyear", 70160, -1)
    .addNative("scrollWidth", 70176, -1)
    .addNative("scrollHeight", 70178, -1)
    .addNative("scrollLeft", 70180, -1)
    .addNative("scrollTop", 70182, -1)
    .addNative("showpercentage", 70184, -1)
    .addNative("sequence", 75104, -1)
    .addNative("startRotate", 75106, 0)
    .addNative("selectedcolor", 75111, 1)
    .addNative("selfadapt", 75117, -1)
    .addNative("tabitems", 70148, -1)
    .addNative("target", 70045, -1)
    .addNative("text", 70003, -1)
    .addNative("type", 70001, -1)
    .addNative("treeitems", 70156, -1)
    .addNative("childurl", 70158, -1)
    .addNative("top", 75068, -1)
    .addNative("url", 75035, -1)
    .addNative("loadingbgcolor", 75059, -1)
    .addNative("valign", 70061, -1)
    .addNative("value", 70007, -1)
    .addNative("visible", 70009, -1)
    .addNative("volume", 70121, -1)
    .addNative("width", 70037, -1)
    .addNative("writeable", 70053, -1);

  /**
   * Stores the document so that later evalNative calls can reach its context; evalNative uses
   * scriptContext.context for style attachment, navigation and child moves.
   */
  public UIElement(MSCDocument scriptContext)
  {
    // The shared nativeMap goes to ElementBridge, so every instance exposes the same set of names.
    super(nativeMap);
    this.scriptContext = scriptContext;
  }

  /**
   * Runs one native operation on the wrapped element, chosen by id. Property cases use args at
   * offset itself, while method cases such as getItem, scrollTo, input, evalJs, evalJsFile, select
   * and datetime read their arguments from offset + 2 onward. Most listed ids have a partner one
   * higher: the listed id passes a value from the element, and the higher id applies a value taken
   * from args. If the element is not of the class a case expects, that case does nothing or passes
   * a neutral value such as 0, "" or null.
   */
  @Override
  public void evalNative(int id, com.a.b.b.f args, int offset, int paramCount)
  {
    // With no wrapped element, nothing runs, not even the superclass dispatch or bindElement.
    if (element == null)
      return;

    // Stays -1 unless a case assigns it; cases set 0, 1 or a widget method's byte result, and the
    // final value goes to bindElement.
    byte result = -1;
    switch (id) {
    // Only BinaryAttachmentForm and NewsItem have a flag here, allowOpen and clickable
    // respectively; any other element yields false.
    case 70079:
      args.a(offset, element instanceof BinaryAttachmentForm ? ((BinaryAttachmentForm)element).allowOpen : element instanceof NewsItem ? ((NewsItem)element).clickable : false);

      break;
    case 70080:
      boolean bool = args.a(offset);

      // A BinaryAttachmentForm is laid out again after the flag changes. A NewsItem is also marked
      // expanded, whatever the boolean is, before clickable is set.
      if ((element instanceof BinaryAttachmentForm)) {
        BinaryAttachmentForm bAttachment = (BinaryAttachmentForm)element;
        bAttachment.allowOpen = bool;
        bAttachment.relayout();
      } else if ((element instanceof NewsItem)) {
        NewsItem newsItem = (NewsItem)element;
        newsItem.expanded = true;
        newsItem.clickable = bool;
      }
      break;
    case 70081:
      // The line count exists only on TextInput; any other element reports 0.
      args.a(offset, (element instanceof TextInput) ? ((TextInput)element).lines : 0);

      break;
    case 70082:
      // Parsed with 3 as the StringUtil.parseInt second argument. Only a TextInput uses the count,
      // and its setLineCountIfChanged result becomes the result byte.
      int line = StringUtil.parseInt(args.f(offset), 3);
      if ((element instanceof TextInput))
        result = ((TextInput)element).setLineCountIfChanged(line);
      break;
    case 70083:
      args.a(offset, (element instanceof TextInput) ? ((TextInput)element).rawText : null);

      break;
    case 70084:
      String text = args.f(offset);
      if ((element instanceof TextInput)) {
        TextInput input = (TextInput)element;
        // A null or empty text disables the input panel, and any other text enables it. The text
        // is then applied and the result is 1, but only for a TextInput.
        if ((text == null) || (text.equals("")))
          input.getInputPanel().setEnabled(false);
        else {
          input.getInputPanel().setEnabled(true);
        }
        input.updateText(text);
        result = 1;
      }
      break;
    case 70085:
      // Any ValueCodec can take part; its describe and acceptValue carry the mode property both
      // ways.
      args.a(offset, (element instanceof ValueCodec) ? ((ValueCodec)element).describe() : null);

      break;
    case 70086:
      String value = args.f(offset);
      if (!(element instanceof ValueCodec)) break;
      result = ((ValueCodec)element).acceptValue(value);

      break;
    case 70087:
      // Translates between the script's index and the group's own index, which is one higher: a
      // group index of 1 is reported as 0, and a script value of 0 is stored as 1. Other element
      // types report 0.
      args.a(offset, (element instanceof CheckBoxGroup) ? ((CheckBoxGroup)element).getSelectedIndex() - 1 : 0);

      break;
    case 70088:
      int index = args.b(offset);
      if ((element instanceof CheckBoxGroup))
        ((CheckBoxGroup)element).setSelectedIndex(index + 1);
      break;
    case 70150:
      // The generic style is replaced by the theme for DateTimeField and PhoneBookComponent. A
      // null value is passed on as "".
      String style = element.getStyle();
      if ((element instanceof DateTimeField))
        style = ((DateTimeField)element).getTheme();
      if ((element instanceof PhoneBookComponent)) {
        style = ((PhoneBookComponent)element).getTheme();
      }
      args.a(offset, style == null ? "" : style);
      break;
    case 70151:
      style = args.f(offset);

      // A DateTimeField stores the value as its theme and leaves the result at -1. A
      // PhoneBookComponent takes it through acceptValue with result 1. Every other element gets
      // the style set and attached to the page.
      if ((element instanceof DateTimeField)) {
        ((DateTimeField)element).setTheme(style);
      } else if ((element instanceof PhoneBookComponent)) {
        ((PhoneBookComponent)element).acceptValue(style);
        result = 1;
      } else {
        element.setStyle(style);
        // The cast requires scriptContext.context to be a BasePage here; any other context makes
        // the cast throw ClassCastException.
        element.attachStyle((BasePage)scriptContext.context, element.styleText);
        // A Paragraph that reports needsRelayout triggers navigation to the element and a view
        // refresh, and the result is 0. Every other element ends with 1.
        if (((element instanceof Paragraph)) && (((Paragraph)element).needsRelayout())) {
          Navigator.navigateTo(scriptContext.context, element);
          Navigator.refreshView();
          result = 0;
        } else {
          result = 1;
        }
      }
      break;
    case 70156:
      // Builds the list from scriptContext and the element; id 75018, childNodes, uses the same
      // call.
      args.a(offset, ScriptHelper.buildControlList(scriptContext, element));

      break;
    case 70157:
      // Replaces the tree's children with the given nodes. Each entry must be a UIElement that
      // wraps a MenuNode, or the casts throw. A TreeComboBox clears and refills the content under
      // host.getContent().updateTailRange(), while a plain MenuNode clears and refills itself. The
      // result is 0 even when the element is neither type.
      com.a.b.b.f nodes = (com.a.b.b.f)args.e(offset);
      if ((element instanceof TreeComboBox)) {
        TreeComboBox control = (TreeComboBox)element;
        control.host.getContent().updateTailRange().clearChildren(scriptContext.context);

        MenuNode[] children = new MenuNode[nodes.a()];
        for (int i = 0; i < nodes.a(); i++) {
          UIElement item = (UIElement)nodes.e(i);
          children[i] = ((MenuNode)item.element);
          control.host.getContent().updateTailRange().addChild(children[i]);
        }
      } else if ((element instanceof MenuNode)) {
        MenuNode control = (MenuNode)element;
        control.clearChildren(scriptContext.context);

        MenuNode[] children = new MenuNode[nodes.a()];
        for (int i = 0; i < nodes.a(); i++) {
          UIElement item = (UIElement)nodes.e(i);
          children[i] = ((MenuNode)item.element);
          control.addChild(children[i]);
        }
      }

      result = 0;
      break;
    case 70158:
      // Only a MenuNode has a url here; every other element, and a null url, yields "".
      text = "";
      if ((element instanceof MenuNode)) {
        MenuNode node = (MenuNode)element;
        text = node.url;
      }
      args.a(offset, text == null ? "" : text);

      break;
    case 70159:
      text = args.f(offset);
      if ((element instanceof MenuNode)) {
        MenuNode node = (MenuNode)element;
        // Existing children are cleared before the url changes. The owning tree view, when there
        // is one, is then rebuilt from its tail range.
        if (node.getChildren() != null) {
          node.getChildren().clear();
        }
        node.url = text;
        if (node.getTreeView() != null) {
          node.getTreeView().rebuild(node.getTreeView().updateTailRange());
        }
      }
      break;
    case 70164:
      // The offset and client size cases pass a value only for an AbstractComponent; for any other
      // element args is left untouched.
      if ((element instanceof AbstractComponent))
        args.a(offset, Integer.valueOf(((AbstractComponent)element).getOffsetHeight()));
      break;
    case 70166:
      if ((element instanceof AbstractComponent))
        args.a(offset, Integer.valueOf(((AbstractComponent)element).getOffsetWidth()));
      break;
    case 70168:
      if ((element instanceof AbstractComponent)) {
        AbstractComponent component = (AbstractComponent)element;
        // The value 7 is the same byte that ids 75067 and 75069 pass to setDock. For a Paragraph
        // whose priority is 7, the script-assigned left and top are reported instead of the
        // computed offsets.
        if ((component.priority == 7) && ((component instanceof Paragraph)))
          args.a(offset, Integer.valueOf(((Paragraph)component).left));
        else
          args.a(offset, Integer.valueOf(((AbstractComponent)element).getOffsetLeft()));
      }
      break;
    case 70170:
      if ((element instanceof AbstractComponent)) {
        AbstractComponent component = (AbstractComponent)element;
        if ((component.priority == 7) && ((component instanceof Paragraph)))
          args.a(offset, Integer.valueOf(((Paragraph)component).top));
        else
          args.a(offset, Integer.valueOf(component.getOffsetTop()));
      }
      break;
    case 70172:
      if ((element instanceof AbstractComponent))
        args.a(offset, Integer.valueOf(((AbstractComponent)element).getClientWidth()));
      break;
    case 70174:
      if ((element instanceof AbstractComponent))
        args.a(offset, Integer.valueOf(((AbstractComponent)element).getClientHeight()));
      break;
    case 70176:
      // Scroll extents come only from a Paragraph or MarkupPage; anything else reports 0.
      int scrollWidth = 0;
      if ((element instanceof Paragraph)) {
        Paragraph paragraph = (Paragraph)element;
        scrollWidth = paragraph.getScrollWidth();
      } else if ((element instanceof MarkupPage)) {
        MarkupPage markupPage = (MarkupPage)element;
        scrollWidth = markupPage.getScrollWidth();
      }
      args.a(offset, Integer.valueOf(scrollWidth));
      break;
    case 70178:
      int scrollHeight = 0;
      if ((element instanceof Paragraph)) {
        Paragraph paragraph = (Paragraph)element;
        scrollHeight = paragraph.getScrollHeight();
      } else if ((element instanceof MarkupPage)) {
        MarkupPage markupPage = (MarkupPage)element;
        scrollHeight = markupPage.getScrollHeight();
      }
      args.a(offset, Integer.valueOf(scrollHeight));
      break;
    case 70180:
      int scrollLeft = 0;
      if ((element instanceof Paragraph)) {
        Paragraph paragraph = (Paragraph)element;
        // The scroll position is read only when scrolling is enabled on the Paragraph or
        // MarkupPage; otherwise 0 is reported.
        if (paragraph.scrollEnabled) {
          scrollLeft = paragraph.getScrollLeft();
        }
      } else if ((element instanceof MarkupPage)) {
        MarkupPage markupPage = (MarkupPage)element;
        if (markupPage.scrollEnabled) {
          scrollLeft = markupPage.getScrollLeft();
        }
      }
      args.a(offset, Integer.valueOf(scrollLeft));
      break;
    case 70182:
      int scrollTop = 0;
      if ((element instanceof Paragraph)) {
        Paragraph paragraph = (Paragraph)element;
        if (paragraph.scrollEnabled) {
          scrollTop = paragraph.getScrollTop();
        }
      } else if ((element instanceof MarkupPage)) {
        MarkupPage markupPage = (MarkupPage)element;
        if (markupPage.scrollEnabled) {
          scrollTop = markupPage.getScrollTop();
        }
      }
      args.a(offset, Integer.valueOf(scrollTop));
      break;
    case 70184:
      // The showpercentage property maps to SeekBar's mode, and any other element yields null.
      args.a(offset, (element instanceof SeekBar) ? ((SeekBar)element).getMode() : null);
      break;
    case 70185:
      String seekpos = args.f(offset);
      if ((element instanceof SeekBar))
        result = ((SeekBar)element).setMode(seekpos);
      break;
    case 70186:
      if ((element instanceof ActionItem)) {
        ActionItem actionItem = (ActionItem)element;
        args.a(offset, Integer.valueOf(actionItem.getPercent()));
      }
      break;
    case 70187:
      String percentage = args.f(offset);
      // Accepts only non-empty text ending in "%" on an ActionItem. For "50%" the length is 3, the
      // substring "50" goes to StringUtil.parseInt with 0 as its second argument, and setPercent
      // receives 50. A bare "%" has length 1 and is ignored.
      if (((element instanceof ActionItem)) && (!StringUtil.isEmpty(percentage)) && (StringUtil.endsWith(percentage, "%"))) {
        int length = percentage.length();
        if (length > 1) {
          String numberValue = percentage.substring(0, length - 1);
          int temp = StringUtil.parseInt(numberValue, 0);
          ((ActionItem)element).setPercent(temp);
        }
      }

      break;
    case 70188:
      if ((element instanceof CarouselView)) {
        CarouselView carouselView = (CarouselView)element;
        args.a(offset, carouselView.getCurrentId());
      }

      break;
    // The comments1 through comments3 and describe ids each call the DualPanel getter or setter
    // written in their case. The read and the write for one property may use different accessors,
    // for example getTextThree and setTextOne for comments1.
    case 70190:
      if ((element instanceof DualPanel)) {
        DualPanel dualPanel = (DualPanel)element;
        args.a(offset, dualPanel.getTextThree());
      }
      break;
    case 70191:
      String comments1 = args.f(offset);
      if ((element instanceof DualPanel)) {
        DualPanel dualPanel = (DualPanel)element;
        dualPanel.setTextOne(comments1);
      }
      break;
    case 70192:
      if ((element instanceof DualPanel)) {
        DualPanel dualPanel = (DualPanel)element;
        args.a(offset, dualPanel.getTextFour());
      }
      break;
    case 70193:
      String comments2 = args.f(offset);
      if ((element instanceof DualPanel)) {
        DualPanel dualPanel = (DualPanel)element;
        dualPanel.setTextTwo(comments2);
      }
      break;
    case 70194:
      if ((element instanceof DualPanel)) {
        DualPanel dualPanel = (DualPanel)element;
        args.a(offset, dualPanel.getTextFive());
      }
      break;
    case 70195:
      String comments3 = args.f(offset);
      if ((element instanceof DualPanel)) {
        DualPanel dualPanel = (DualPanel)element;
        dualPanel.setTextThree(comments3);
      }
      break;
    case 70196:
      if ((element instanceof DualPanel)) {
        DualPanel dualPanel = (DualPanel)element;
        args.a(offset, dualPanel.getTextTwo());
      }
      break;
    case 70197:
      String describe = args.f(offset);
      if ((element instanceof DualPanel)) {
        DualPanel dualPanel = (DualPanel)element;
        dualPanel.setTitleTwo(describe);
      }
      break;
    case 75011:
      // Only a TabItem has focus text; any other element yields null. The setter's result comes
      // from setFocusText.
      String tip = null;
      if ((element instanceof TabItem)) {
        tip = ((TabItem)element).getFocusText();
      }
      args.a(offset, tip);
      break;
    case 75012:
      tip = args.f(offset);
      if ((element instanceof TabItem))
        result = ((TabItem)element).setFocusText(tip);
      break;
    case 75013:
      // The cache property is the LinkHolder action, and any other element reports "".
      String urlKey = "";
      if ((element instanceof LinkHolder))
        urlKey = ((LinkHolder)element).getAction();
      args.a(offset, urlKey);
      break;
    case 75014:
      urlKey = args.f(offset);
      if ((element instanceof LinkHolder))
        ((LinkHolder)element).setAction(urlKey);
      break;
    case 75015:
      // A TabContainer reports its selected index; every other element reports -1. The setter
      // takes the selectTab result.
      args.a(offset, (element instanceof TabContainer) ? ((TabContainer)element).getSelectedIndex() : -1);
      break;
    case 75016:
      index = args.b(offset);
      if ((element instanceof TabContainer))
        result = ((TabContainer)element).selectTab(index);
      break;
    case 75017:
      if ((element instanceof SwipeView)) {
        // A SwipeView sends runtime command 90 with the element itself; endpushtorefresh uses 99,
        // and the run commands use 106 and 107.
        ScriptBridge.runtime.processCmd(null, (byte)90, element);
      }

      break;
    case 75018:
      args.a(offset, ScriptHelper.buildControlList(scriptContext, element));

      break;
    case 75019:
      nodes = (com.a.b.b.f)args.e(offset);

      // Replaces a Paragraph's children with the listed nodes. A node that already has a parent is
      // cloned before insertion, so it is not taken from its current parent. The page variable is
      // unused by this branch; the children are removed whenever the context is a BasePage.
      if ((element instanceof Paragraph)) {
        Paragraph paragraph = (Paragraph)element;
        if ((scriptContext.context instanceof BasePage)) {
          BasePage page = (BasePage)scriptContext.context;

          paragraph.removeAllChildren();
        }

        for (int i = 0; i < nodes.a(); i++) {
          UIElement item = (UIElement)nodes.e(i);
          StyledView component = item.element;
          if (component.parent != null)
            paragraph.replaceChild((StyledView)component.clone(), paragraph);
          else {
            paragraph.replaceChild(component, paragraph);
          }
        }
      }

      else if ((element instanceof TextContainer)) {
        TextContainer textContainer = (TextContainer)element;
        if ((scriptContext.context instanceof Page))
          textContainer.attachStyle((Page) scriptContext.context, textContainer.styleText);

        for (int i = 0; i < nodes.a(); i++) {
          UIElement item = (UIElement)nodes.e(i);
          StyledView component = item.element;
          if (component.parent != null)
            textContainer.moveChild(scriptContext.context, (StyledView)component.clone());
          else {
            textContainer.moveChild(scriptContext.context, component);
          }
        }
      }

      // The result is 1 whether or not the element was a Paragraph or TextContainer.
      result = 1;

      break;
    case 75020:
      // The key handler ids read and store the values as they are, and only on a MarkupPage. The
      // result stays -1.
      if ((element instanceof MarkupPage))
        args.a(offset, ((MarkupPage)element).keyDownHandler);
      break;
    case 75021:
      if ((element instanceof MarkupPage))
        ((MarkupPage)element).keyDownHandler = args.e(offset);
      break;
    case 75022:
      if ((element instanceof MarkupPage))
        args.a(offset, ((MarkupPage)element).keyUpHandler);
      break;
    case 75023:
      if ((element instanceof MarkupPage))
        ((MarkupPage)element).keyUpHandler = args.e(offset);
      break;
    case 75024:
      if ((element instanceof MarkupPage))
        args.a(offset, ((MarkupPage)element).keyPressHandler);
      break;
    case 75025:
      if ((element instanceof MarkupPage))
        ((MarkupPage)element).keyPressHandler = args.e(offset);
      break;
    case 75026:
      // The pull and push handler ids, and the head and tail visibility ids, all go to SwipeView
      // fields and methods. The visibility setters return the result byte.
      if ((element instanceof SwipeView))
        args.a(offset, ((SwipeView)element).leftActionArg);
      break;
    case 75027:
      if ((element instanceof SwipeView))
        ((SwipeView)element).leftActionArg = args.e(offset);
      break;
    case 75028:
      if ((element instanceof SwipeView))
        args.a(offset, ((SwipeView)element).getHeadVisible());
      break;
    case 75029:
      if ((element instanceof SwipeView))
        result = ((SwipeView)element).setHeadVisible(args.a(offset));
      break;
    case 75031:
      // MenuEntry and NewsItem never take a long-click handler from script.
      if (!(element instanceof MenuEntry) && !(element instanceof NewsItem))
        element.longClickHandler = args.e(offset);

      break;
    case 75032:
      if ((element instanceof SwipeView))
        args.a(offset, ((SwipeView)element).getPageIndex());
      break;
    case 75033:
      if ((element instanceof SwipeView))
        ((SwipeView)element).scrollSecondary(args.b(offset));
      // The result is 0 even when the element is not a SwipeView.
      result = 0;

      break;
    case 75035:
      // The url and loadingbgcolor ids use the generic attribute map on any element. The setters
      // also let a HighlightContainer context update the element, and that update's result becomes
      // the result byte.
      args.a(offset, element.getAttribute("url"));

      break;
    case 75036:
      element.setAttribute("url", args.f(offset));
      if ((scriptContext.context instanceof HighlightContainer)) {
        result = ((HighlightContainer)scriptContext.context).updateElement(element);
      }

      break;
    case 75037:
      // The icon_down and icon_focus ids use TabItem image urls; any other element reads as null
      // and ignores writes.
      String icon = null;
      if ((element instanceof TabItem))
        icon = ((TabItem)element).getDownUrl();
      args.a(offset, icon);
      break;
    case 75038:
      icon = args.f(offset);
      if ((element instanceof TabItem))
        result = ((TabItem)element).setDownImage(icon);
      break;
    case 75039:
      icon = null;
      if ((element instanceof TabItem))
        icon = ((TabItem)element).getFocusUrl();
      args.a(offset, icon);
      break;
    case 75040:
      icon = args.f(offset);
      if ((element instanceof TabItem))
        result = ((TabItem)element).setFocusImage(icon);
      break;
    case 75041:
      // play always disposes the player before starting it, so each call starts a fresh run; stop
      // only disposes. Both pass null to args.
      if ((element instanceof MediaState)) {
        MediaState player = (MediaState)element;
        player.dispose();
        player.start();
      }
      args.a(offset, null);

      break;
    case 75042:
      if ((element instanceof MediaState)) {
        MediaState player = (MediaState)element;
        player.dispose();
      }

      args.a(offset, null);

      break;
    case 75043:
      // The item key is the method's first argument, at offset + 2. The returned object is bound
      // to this document before it is handed back; a non-CheckBoxGroup yields null.
      args.a(offset, (element instanceof CheckBoxGroup) ? ((CheckBoxGroup)element).fixHttpScheme(args.f(offset + 2)).bindDocument(scriptContext) : null);

      break;
    case 75044:
      // Both coordinates are parsed with -1 as the StringUtil.parseInt second argument and sent as
      // runtime command 36 together with the element. Any exception is printed and swallowed, so
      // the case still reaches bindElement.
      int x = offset + 2;
      try {
        int scrollToX = StringUtil.parseInt(args.f(x), -1);
        int scrollToY = StringUtil.parseInt(args.f(offset + 3), -1);
        ScriptBridge.runtime.processCmd(null, (byte)36, new Object[] { 
          element, 
          Integer.valueOf(scrollToX), 
          Integer.valueOf(scrollToY) });
      } catch (Exception e2) {
        e2.printStackTrace();
      }

      break;
    case 75045:
      if ((element instanceof TabContainer)) {
        String cutlineColor = ((TabContainer)element).getColorHex();
        // Left-pads the hex colour to six digits behind "#": "ff", of length 2, becomes "#0000ff".
        // A value of six or more characters is used as it is.
        int len = cutlineColor.length();
        args.a(offset, 
          "#" + (
          len == 1 ? "00000" : 
          len == 2 ? "0000" : 
          len == 3 ? "000" : 
          len == 4 ? "00" : 
          len == 5 ? "0" : 
          len == 6 ? "" : "") + 
          cutlineColor);
      }
      break;
    case 75046:
      String cutlineColor = args.f(offset);

      if ((element instanceof TabContainer))
        ((TabContainer)element).setTabColor(cutlineColor);
      // The result is 0 whether or not the colour applied.
      result = 0;

      break;
    case 75047:
      // pageUp and pageDown move the SwipeView one step backward or forward.
      if ((element instanceof SwipeView))
        ((SwipeView)element).scrollByStep(-1);
      break;
    case 75048:
      if ((element instanceof SwipeView))
        ((SwipeView)element).scrollByStep(1);
      break;
    case 75049:
      if ((element instanceof SwipeView))
        args.a(offset, ((SwipeView)element).pendingActionArg);
      break;
    case 75050:
      if ((element instanceof SwipeView))
        ((SwipeView)element).pendingActionArg = args.e(offset);
      break;
    case 75051:
      // The disabled property is the negation of isEnabled on any element, and setting it also
      // inverts the value. The setter's result is always 0.
      args.a(offset, !element.isEnabled());
      break;
    case 75052:
      boolean disabled = args.a(offset);

      element.setEnabled(!disabled);
      result = 0;

      break;
    case 75053:
      // A SwipeView reports its page count and a TabContainer its maximum tabs per page. The
      // setter parses with 5 as the StringUtil.parseInt second argument and affects only a
      // TabContainer.
      if ((element instanceof SwipeView))
        args.a(offset, ((SwipeView)element).getPageCount());
      if ((element instanceof TabContainer))
        args.a(offset, ((TabContainer)element).getMaxTabsPerPage());
      break;
    case 75054:
      int tabW = StringUtil.parseInt(args.f(offset), 5);
      if ((element instanceof TabContainer))
        result = ((TabContainer)element).setMaxTabsPerPage(tabW);
      break;
    case 75055:
      if ((element instanceof EditField)) {
        // A missing or empty stored script is reported as "".
        String hint = element.enterClickScript;
        if (!StringUtil.isEmpty(hint))
          args.a(offset, hint);
        else
          args.a(offset, "");
      }
      break;
    case 75056:
      if ((element instanceof EditField)) {
        // A handler set from script replaces any stored enterClickScript, which is cleared first.
        element.enterClickScript = null;
        element.enterClickHandler = args.e(offset);
      }
      break;
    case 75057:
      // With true, a refresh message is sent only while the layout manager has a text editor, and
      // then the input dialog opens. With false, only the refresh message is sent. Non-EditField
      // elements ignore both.
      boolean showDialog = args.a(offset + 2);
      if ((element instanceof EditField)) {
        if (showDialog) {
          if ((LayoutManager.getInstance() != null) && (LayoutManager.getInstance().textEditor != null)) {
            PlatformUtil.sendRefreshMessage();
          }
          ((EditField)element).showInputDialog();
        } else {
          PlatformUtil.sendRefreshMessage();
        }
      }

      break;
    // No action here; the case still reaches bindElement with -1.
    case 75058:

      break;
    case 75059:
      args.a(offset, element.getAttribute("loadingbgcolor"));

      break;
    case 75060:
      element.setAttribute("loadingbgcolor", args.f(offset));
      if ((scriptContext.context instanceof HighlightContainer)) {
        result = ((HighlightContainer)scriptContext.context).updateElement(element);
      }

      break;
    case 75061:
      if ((element instanceof SwipeView))
        args.a(offset, ((SwipeView)element).rightActionArg);
      break;
    case 75062:
      if ((element instanceof SwipeView))
        ((SwipeView)element).rightActionArg = args.e(offset);
      break;
    case 75063:
      if ((element instanceof SwipeView))
        args.a(offset, ((SwipeView)element).getTailVisible());
      break;
    case 75064:
      if ((element instanceof SwipeView))
        result = ((SwipeView)element).setTailVisible(args.a(offset));
      break;
    case 75065:
      if ((element instanceof SwipeView)) {
        ScriptBridge.runtime.processCmd(null, (byte)99, element);
      }

      break;
    case 75066:
      if ((element instanceof Paragraph)) {
        Paragraph paragraph = (Paragraph)element;
        // left and top are reported only after leftSet or hasTop has been set; until then args is
        // left untouched.
        if (paragraph.leftSet)
          args.a(offset, Integer.valueOf(paragraph.left));
      }
      break;
    case 75067:
      String horizontalPosition = args.f(offset);
      if ((element instanceof Paragraph)) {
        Paragraph paragraph = (Paragraph)element;
        // Null or blank positions are ignored. Once both leftSet and hasTop are true, the
        // Paragraph is docked with byte 7 and setDock's result becomes the result byte. Left goes
        // through HtmlBuilder.applyTextSize, and top through HtmlBuilder.setDimension.
        if ((horizontalPosition != null) && (!horizontalPosition.trim().equals(""))) {
          paragraph.leftSet = true;
          HtmlBuilder.applyTextSize(paragraph, horizontalPosition);
          if ((paragraph.hasTop) && (paragraph.leftSet))
            result = ((Paragraph)element).setDock(scriptContext.context, (byte)7);
        }
      }
      break;
    case 75068:
      if ((element instanceof Paragraph)) {
        Paragraph paragraph = (Paragraph)element;
        if (paragraph.hasTop)
          args.a(offset, Integer.valueOf(paragraph.top));
      }
      break;
    case 75069:
      String verticalPosition = args.f(offset);
      if ((element instanceof Paragraph)) {
        Paragraph paragraph = (Paragraph)element;
        if ((verticalPosition != null) && (!verticalPosition.trim().equals(""))) {
          paragraph.hasTop = true;
          HtmlBuilder.setDimension(paragraph, verticalPosition);
          if ((paragraph.hasTop) && (paragraph.leftSet))
            result = ((Paragraph)element).setDock(scriptContext.context, (byte)7);
        }
      }
      break;
    case 75071:
      // The refresh acts only on a WebFrame whose layoutPrimaryBar returns false.
      if (((element instanceof WebFrame)) && 
        (!((WebFrame)element).layoutPrimaryBar())) {
        WebFrame ww = (WebFrame)element;
        ww.isBelowBottom();
      }

      break;
    case 75073:
      // The script is the first method argument. An empty one returns at once and skips
      // bindElement. A WebFrame passes it to applyTitle, while an InputItem passes it to
      // applyText; any exception is logged and swallowed.
      String _script = args.f(offset + 2);

      if (StringUtil.isEmpty(_script))
        return;
      try
      {
        if (((element instanceof WebFrame)) && 
          (!((WebFrame)element).layoutPrimaryBar())) {
          WebFrame page = (WebFrame)element;
          page.applyTitle(_script);
        }
        else if ((element instanceof InputItem)) {
          ((InputItem)element).applyText(_script);
        }
      } catch (Exception e) {
        MscLogger.error("DHS_WebView ID_EVALJS _script =" + _script);
      }
      break;
    case 75075:
      String _file = args.f(offset + 2);

      // An empty name, or one starting with "?", returns early and skips bindElement. Otherwise
      // the path is resolved against the page's layoutPages value, and the file is read as UTF-8
      // and passed to applyTitle when not empty. The stream is closed in finally whether or not
      // the read succeeded.
      if (StringUtil.isEmpty(_file) || _file.startsWith("?"))
        return;
      InputStream is = null;
      try {
        if (((element instanceof WebFrame)) && 
          (!((WebFrame)element).layoutPrimaryBar())) {
          WebFrame page = (WebFrame)element;
          _file = StringUtil.resolvePath(page.layoutPages(), _file);
          is = FileUtil.openStream(FileUtil.resolveFile(_file));

          String _utf8Str = HtmlBuilder.readUtf8Text(is);

          if (!StringUtil.isEmpty(_utf8Str)) {
            page.applyTitle(_utf8Str);
          }
        }
      }

      catch (Exception e)
      {
        e.printStackTrace();
        MscLogger.error("DHS_WebView ID_EVALJSFILE error");
      }
      finally
      {
        IoUtil.close(is);
      }
      break;
    case 75076:
      // Only a true argument opens the SelectBox, by simulating a click at 0, 0 with code 11.
      boolean open = args.a(offset + 2);
      if ((!(element instanceof SelectBox)) || (!open)) break;
      ((SelectBox)element).componentClick((SelectBox)element, 0, 0, 11);

      break;
    case 75077:
      open = args.a(offset + 2);
      if ((!(element instanceof DateTimeField)) || (!open)) break;
      DateTimePicker cdate = ((DateTimeField)element).getDateItem();
      DateTimePicker cdatetime = ((DateTimeField)element).getTimeItem();
      // The date picker is preferred when it exists, is enabled and is not read-only. Otherwise
      // the time picker is clicked under the same checks, and if neither qualifies nothing opens.
      if ((cdate != null) && (cdate.isEnabled()) && (!cdate.isReadOnly()))
        cdate.componentClick(cdate, 0, 0, 11);
      else if ((cdatetime != null) && (cdatetime.isEnabled()) && (!cdatetime.isReadOnly()))
        cdatetime.componentClick(cdatetime, 0, 0, 11);

      break;
    case 75078:
      if ((element instanceof Paragraph))
        ((Paragraph)element).startTrans();
      break;
    case 75079:
      if ((element instanceof Paragraph))
        ((Paragraph)element).endTrans();
      break;
    case 75080:
      if ((element instanceof Paragraph))
        args.a(offset, ((Paragraph)element).transEndHandler);
      break;
    case 75081:
      // The handler is always stored. A String value is also kept as transEndScript, and any other
      // non-null value clears it; a null value leaves transEndScript unchanged.
      if ((element instanceof Paragraph)) {
        ((Paragraph)element).transEndHandler = args.e(offset);
        if ((args.e(offset) instanceof String)) {
          ((Paragraph)element).transEndScript = ((String)args.e(offset));
        }
        else if (args.e(offset) != null)
          ((Paragraph)element).transEndScript = null;
      }
      break;
    // dataset has no read behaviour here; args is left untouched.
    case 75082:

      break;
    case 75083:
      Object dataSet = args.e(offset);

      // Only a DHS_DataSet on a PhoneBookComponent is accepted, and only then is the result 1.
      if (((element instanceof PhoneBookComponent)) && ((dataSet instanceof DHS_DataSet))) {
        DHS_DataSet dhsDataSet = (DHS_DataSet)dataSet;
        ((PhoneBookComponent)element).setDataSet(dhsDataSet);
        result = 1;
      }
      break;
    case 75084:
      if ((element instanceof SwipeView)) {
        ScriptBridge.runtime.processCmd(null, (byte)106, element);

        // Both run commands set Navigator.refreshPending after sending the runtime command and
        // report result 1.
        Navigator.refreshPending = true;
        result = 1;
      }
      break;
    case 75085:
      if ((element instanceof SwipeView)) {
        ScriptBridge.runtime.processCmd(null, (byte)107, element);

        Navigator.refreshPending = true;
        result = 1;
      }
      break;
    case 75086:
      String lefticonsize = "";
      // lefticonsize and righticonsize map to the ListItemCell primary and secondary text. Other
      // elements read "" and ignore writes.
      if ((element instanceof ListItemCell)) {
        lefticonsize = ((ListItemCell)element).getText();
      }
      args.a(offset, lefticonsize);
      break;
    case 75087:
      lefticonsize = args.f(offset);
      if ((element instanceof ListItemCell))
        result = ((ListItemCell)element).acceptValue(lefticonsize);
      break;
    case 75088:
      String righticonsize = "";
      if ((element instanceof ListItemCell)) {
        righticonsize = ((ListItemCell)element).getSecondaryText();
      }
      args.a(offset, righticonsize);
      break;
    case 75089:
      righticonsize = args.f(offset);
      if ((element instanceof ListItemCell))
        result = ((ListItemCell)element).updateSecondaryText(righticonsize);
      break;
    case 75090:
      // minposition, maxposition, indicatorsrc, rotatetime, rotatemode, rotateX, rotateY and
      // sequence all read and write the BackgroundLayout methods named in their cases. Other
      // elements read 0 or "" and ignore writes.
      int minpos = element instanceof BackgroundLayout ? ((BackgroundLayout)element).isBelowBottom() : 0;
      args.a(offset, minpos);
      break;
    case 75091:
      minpos = args.b(offset);
      if ((element instanceof BackgroundLayout))
        ((BackgroundLayout)element).setStartAngle(minpos);
      break;
    case 75092:
      int maxpos = element instanceof BackgroundLayout ? ((BackgroundLayout)element).syncPrimaryBar() : 0;
      args.a(offset, maxpos);
      break;
    case 75093:
      maxpos = args.b(offset);
      if ((element instanceof BackgroundLayout))
        ((BackgroundLayout)element).setEndAngle(maxpos);
      break;
    case 75094:
      String indicatorcolor = element instanceof BackgroundLayout ? ((BackgroundLayout)element).isPastRightEdge() : "";
      args.a(offset, indicatorcolor);
      break;
    case 75095:
      indicatorcolor = args.f(offset);
      if ((element instanceof BackgroundLayout))
        result = ((BackgroundLayout)element).setBackgroundImage(indicatorcolor);
      break;
    case 75096:
      int TimeCount = element instanceof BackgroundLayout ? ((BackgroundLayout)element).isAboveTop() : 0;
      args.a(offset, TimeCount);
      break;
    case 75097:
      TimeCount = args.b(offset);
      if ((element instanceof BackgroundLayout))
        ((BackgroundLayout)element).setDuration(TimeCount);
      break;
    case 75098:
      String rotateMode = element instanceof BackgroundLayout ? ((BackgroundLayout)element).getEasing() : "";
      args.a(offset, rotateMode);
      break;
    case 75099:
      rotateMode = args.f(offset);
      if ((element instanceof BackgroundLayout))
        ((BackgroundLayout)element).setEasing(rotateMode);
      break;
    case 75100:
      String rotateX = element instanceof BackgroundLayout ? ((BackgroundLayout)element).layoutPages() : "";
      args.a(offset, rotateX);
      break;
    case 75101:
      rotateX = args.f(offset);
      if ((element instanceof BackgroundLayout))
        ((BackgroundLayout)element).fixHttpScheme(rotateX);
      break;
    case 75102:
      String rotateY = element instanceof BackgroundLayout ? ((BackgroundLayout)element).isTailOverscroll() : "";
      args.a(offset, rotateY);
      break;
    case 75103:
      rotateY = args.f(offset);
      if ((element instanceof BackgroundLayout))
        ((BackgroundLayout)element).setHeight(rotateY);
      break;
    case 75104:
      String sequence = element instanceof BackgroundLayout ? ((BackgroundLayout)element).getAlignment() : "";
      args.a(offset, sequence);
      break;
    case 75105:
      sequence = args.f(offset);
      if ((element instanceof BackgroundLayout))
        result = ((BackgroundLayout)element).applyAlignment(sequence);
      break;
    case 75106:
      // startRotate calls waitForRelease on a BackgroundLayout and leaves the result at -1.
      if ((element instanceof BackgroundLayout)) {
        ((BackgroundLayout)element).waitForRelease();
      }

      break;
    case 75107:
      if ((element instanceof Paragraph)) {
        args.a(offset, Boolean.valueOf(((Paragraph)element).isEllipsis()));
      }
      break;
    case 75108:
      if (!(element instanceof Paragraph)) break;
      String hide = args.f(offset);
      // Compares the text with the current flag as a string. With the flag false and the text
      // "false", nothing changes. With "yes", the flag is set to Boolean.valueOf("yes"), which is
      // false, and the result is still 1.
      if (String.valueOf(((Paragraph)element).isEllipsis()).equals(hide)) break;
      ((Paragraph)element).setEllipsis(Boolean.valueOf(hide).booleanValue());
      result = 1;

      break;
    case 75109:
      // For the second line id, a Paragraph reports its line value and a TextInput its line count.
      if ((element instanceof Paragraph)) {
        args.a(offset, ((Paragraph)element).getLine());
      } else if ((element instanceof TextInput)) {
        args.a(offset, ((TextInput)element).lines);
      }
      break;
    case 75110:
      // A TextInput parses the count with 3 as the StringUtil.parseInt second argument. A
      // Paragraph changes its line only when the current value is non-null and different, and then
      // the result is 1.
      if ((element instanceof TextInput))
        result = ((TextInput)element).setLineCountIfChanged(StringUtil.parseInt(args.f(offset), 3));
      if (!(element instanceof Paragraph)) break;
      String cutpoint = args.f(offset);
      String cutpointCurrent = ((Paragraph)element).getLine();
      if ((cutpointCurrent == null) || (cutpointCurrent.equals(cutpoint))) break;
      ((Paragraph)element).setLine(cutpoint);
      result = 1;

      break;
    case 75111:
      if ((element instanceof CarouselView)) {
        CarouselView carouselView = (CarouselView)element;
        args.a(offset, carouselView.getSpacing());
      }

      break;
    case 75112:
      String linesCount = args.f(offset);
      // Empty text is ignored. Otherwise StringUtil.parseColor receives the current spacing as its
      // second argument, and its return is stored as the new spacing.
      if (((element instanceof CarouselView)) && (!StringUtil.isEmpty(linesCount))) {
        CarouselView carouselView = (CarouselView)element;
        int lines = StringUtil.parseColor(linesCount, carouselView.getSpacing());
        carouselView.setSpacing(lines);
      }

      break;
    case 75113:
      if ((element instanceof PhoneBookComponent)) {
        args.a(offset, ((PhoneBookComponent)element).getBorderColor());
      }
      break;
    case 75114:
      String backgroundcolor = args.f(offset);
      // A colour that StringUtil.toColor maps to -1 is rejected. The border and name colours
      // report result 1 on success, while the index bar colour leaves the result at -1.
      if (!((element instanceof PhoneBookComponent)) || (StringUtil.toColor(backgroundcolor) == -1)) break;
      ((PhoneBookComponent)element).setBorderColor(backgroundcolor);
      result = 1;

      break;
    case 75115:
      if ((element instanceof PhoneBookComponent)) {
        args.a(offset, ((PhoneBookComponent)element).getHighlightColor());
      }
      break;
    case 75116:
      String indexbarcolor = args.f(offset);
      if (!(element instanceof PhoneBookComponent)) break;
      if (StringUtil.toColor(indexbarcolor) != -1) {
        ((PhoneBookComponent)element).setHighlightColor(indexbarcolor);
      }

      break;
    case 75117:
      if ((element instanceof ActionItem)) {
        args.a(offset, Boolean.valueOf(((ActionItem)element).isStretchable()));
      }
      break;
    case 75118:
      if (!(element instanceof ActionItem)) break;
      // Nothing changes when the requested value equals isStretchable. Otherwise setFixedHeight
      // receives the value and the result is 1.
      if (args.a(offset) == ((ActionItem)element).isStretchable()) break;
      ((ActionItem)element).setFixedHeight(args.a(offset));
      result = 1;

      break;
    case 75119:
      // The touch move left handler is read and stored as it is on a SwipeView.
      if ((element instanceof SwipeView))
        args.a(offset, ((SwipeView)element).moveLeftHandler);
      break;
    case 75120:
      if ((element instanceof SwipeView))
        ((SwipeView)element).moveLeftHandler = args.e(offset);
      break;
    case 75121:
      if ((element instanceof PhoneBookComponent)) {
        args.a(offset, ((PhoneBookComponent)element).getTextColor());
      }
      break;
    case 75122:
      String namecolor = args.f(offset);
      if (!(element instanceof PhoneBookComponent)) break;
      if (StringUtil.toColor(namecolor) == -1) break;
      ((PhoneBookComponent)element).setTextColor(namecolor);
      result = 1;

      break;
    default:
      // Unknown ids go to ElementBridge, and the return skips bindElement here.
      super.evalNative(id, args, offset, paramCount);
      return;
    }

    // Every case ending in break reaches this call, including cases whose element type did not
    // match, with -1 when nothing set the result.
    bindElement(result);
  }

  @Override
  public String toString() {
    return "[object UIElement]";
  }
}
