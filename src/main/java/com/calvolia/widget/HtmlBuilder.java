package com.calvolia.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.css.StyleSource;
import com.calvolia.display.ScreenConfig;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.settings.SettingsStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds widgets from markup tags and holds the size, hit-test and link helpers the widgets share.
 * Each tag factory creates the widget the tag stands for, applies the common attributes
 * (StyledView.applyAttributes), the tag's own attributes and its event scripts, and for container
 * tags builds the children.
 */
public class HtmlBuilder {

	// ---------------------------------------------------------------- inline controls (FlowContainer)

	/** input type="text" or "password": an edit field; password input is masked. */
	public static StyledView createTextInput(Object node, String type, int maxWidth, BasePage page, StyledView parent) {
		int maxLength = StringUtil.parseInt(XmlUtil.getAttribute(node, "maxlength"), 256);
		EditField field = new EditField(maxWidth, maxLength, "password".equals(type));
		field.parent = parent;
		field.applyAttributes(node, page);
		field.acceptValue(XmlUtil.getAttributeOrDefault(node, "value", ""));
		String format = XmlUtil.getAttribute(node, "format");
		if (format != null) {
			field.setFormat(format, "true".equals(XmlUtil.getAttribute(node, "checkformat")));
		}
		bindEvents(field, node);
		return field;
	}

	/** input type="radio". */
	public static ToggleInput createCheckBox(Object node, int color, Object fontStyle, BasePage page, StyledView parent) {
		return createToggle(node, (byte) 2, "radio", color, fontStyle, page, parent);
	}

	/** input type="checkbox". */
	public static ToggleInput loadCheckBox(Object node, int color, Object fontStyle, BasePage page, StyledView parent) {
		return createToggle(node, (byte) 1, "checkbox", color, fontStyle, page, parent);
	}

	private static ToggleInput createToggle(Object node, byte mode, String type, int color, Object fontStyle, BasePage page, StyledView parent) {
		ToggleInput toggle = new ToggleInput(XmlUtil.getAttributeOrDefault(node, "label", XmlUtil.getText(node)), mode);
		toggle.inputType = type;
		toggle.parent = parent;
		if (fontStyle != null) {
			toggle.canvas = fontStyle;
		}
		toggle.setIntSetting(color);
		toggle.applyAttributes(node, page);
		toggle.setFieldValue(XmlUtil.getAttributeOrDefault(node, "value", ""));
		toggle.checked = XmlUtil.getAttribute(node, "checked") != null && !"false".equals(XmlUtil.getAttribute(node, "checked"));
		bindEvents(toggle, node);
		return toggle;
	}

	/** input type="button", "image", "submit" or "reset": a button; image buttons show their src. */
	public static InputElement createButtonItem(Object node, int color, Object fontStyle, BasePage page, SwipeView container) {
		String type = XmlUtil.getAttributeOrDefault(node, "type", "button").toLowerCase();
		InputElement button = new InputElement(XmlUtil.getAttributeOrDefault(node, "value", ""));
		button.typeName = type;
		// a button's href is held as its input type
		button.setInputType(XmlUtil.getAttribute(node, "href"));
		button.parent = container;
		button.applyAttributes(node, page);
		if (color != -1) {
			button.setIntSetting(color);
		}
		String src = XmlUtil.getAttribute(node, "src");
		if (src != null) {
			button.setNormalSrc(src);
		}
		String activeSrc = XmlUtil.getAttribute(node, "activesrc");
		if (activeSrc != null) {
			button.setActiveSrc(activeSrc);
		}
		button.setAction(XmlUtil.getAttribute(node, "action"));
		button.setTarget(UiManager.normalizeTarget(XmlUtil.getAttributeOrDefault(node, "target", "_self")));
		// a press follows its href or submits the page's form (handleClick), as a link's does
		button.setClickListener(ClickDispatcher.getInstance());
		bindEvents(button, node);
		return button;
	}

	/** input type="hidden": a value that is submitted but not shown. */
	public static StyledView createHiddenItem(Object node, BasePage page, StyledView parent) {
		HiddenInput hidden = new HiddenInput();
		hidden.parent = parent;
		hidden.applyAttributes(node, page);
		hidden.setValue(XmlUtil.getAttributeOrDefault(node, "value", ""));
		return hidden;
	}

	/** grid: a grid of buttons (value "0") or a one-column list (value "1") built from its children. */
	public static LayoutPanel createPanelItem(Object node, String container, String value, int maxWidth, int height, Object paint, BasePage page, StyledView parent) {
		LayoutPanel grid = new LayoutPanel(maxWidth, height);
		grid.parent = parent;
		grid.applyAttributes(node, page);
		grid.acceptValue(value);
		int count = XmlUtil.getChildCount(node);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(node, i);
			if (XmlUtil.isElement(child)) {
				InputElement button = createButtonItem(child, -1, null, page, null);
				grid.visit(button);
			}
		}
		grid.setWidthValue(maxWidth);
		return grid;
	}

	/** login: the login form; the caller applies its attributes and registers it. */
	public static LoginForm createPanel(int maxWidth) {
		return new LoginForm(maxWidth);
	}

	/** select: a drop-down with one option for each option child. */
	public static SelectBox createInputField(Object node, int maxWidth, BasePage page, StyledView parent) {
		SelectBox select = new SelectBox();
		select.parent = parent;
		select.applyAttributes(node, page);
		// the list window a tap opens (showPopup), in the theme the attributes set
		select.buildPopup();
		int count = XmlUtil.getChildCount(node);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(node, i);
			if (XmlUtil.isElement(child) && "option".equalsIgnoreCase(XmlUtil.getTagName(child))) {
				String caption = XmlUtil.getText(child);
				MenuEntry option = new MenuEntry(caption);
				option.setData(XmlUtil.getAttributeOrDefault(child, "value", caption));
				// a checked option takes the selection as it is added (addOption)
				option.setChecked(XmlUtil.getAttribute(child, "selected") != null);
				select.addOption(option);
			}
		}
		select.setWidthValue(maxWidth);
		bindEvents(select, node);
		return select;
	}

	/** textarea: a multi-line text box holding the element's text. */
	public static TextArea createTextArea(Object node, int maxWidth, BasePage page, StyledView parent) {
		TextArea area = new TextArea(XmlUtil.getAttributeOrDefault(node, "title", ""), null, 0, true, maxWidth);
		area.parent = parent;
		area.applyAttributes(node, page);
		int rows = StringUtil.parseInt(XmlUtil.getAttribute(node, "rows"), 0);
		if (rows > 0) {
			area.setLineCount(rows);
		}
		// the text goes in as typed text does, so its lines (or the placeholder's) are wrapped
		area.fixHttpScheme(XmlUtil.getText(node));
		area.wrapPlaceholder();
		bindEvents(area, node);
		return area;
	}

	/** img: an image loaded from src, with an optional link. */
	public static ActionItem createImage(Object node, int maxWidth, BasePage page, StyledView parent) {
		ActionItem image = new ActionItem();
		image.parent = parent;
		image.applyAttributes(node, page);
		image.fixHttpScheme(XmlUtil.getAttribute(node, "href"));
		image.setTarget(UiManager.normalizeTarget(XmlUtil.getAttributeOrDefault(node, "target", "_self")));
		image.acceptValue(XmlUtil.getAttributeOrDefault(node, "src", ""));
		bindEvents(image, node);
		return image;
	}

	/** A text run (a, time, message texts) with its font, colour and link. */
	public static LinkComponent createTextNode(String text, Object font, int color, String href, String target, StyledView parent) {
		LinkComponent run = new LinkComponent();
		run.label = text == null ? "" : text;
		if (font != null) {
			run.canvas = font;
		}
		run.setIntSetting(color);
		run.setHref(href);
		run.setTarget(target);
		run.parent = parent;
		if (!StringUtil.isEmpty(href)) {
			// a tap on any piece of the link opens its href in its target
			run.setListener(new OpenDocClickListener(run));
		}
		return run;
	}

	/** hr: a horizontal line across the line width. */
	public static SizedBox createHorizontalRule(Object node, int color, int maxWidth, BasePage page, StyledView parent) {
		SizedBox rule = new SizedBox();
		rule.parent = parent;
		rule.applyAttributes(node, page);
		String col = XmlUtil.getAttribute(node, "color");
		rule.setStyle(col != null ? StringUtil.parseColor(col) : (color == -1 ? Constants.lineColor : color));
		int size = StringUtil.parseInt(XmlUtil.getAttribute(node, "size"), 0);
		if (size > 0) {
			rule.setSize(size);
		}
		rule.setWidthValue(maxWidth);
		return rule;
	}

	/** fileset: the attachment field. */
	public static BinaryAttachmentForm createFileSelector(Object node, int maxWidth, BasePage page, StyledView parent) {
		BinaryAttachmentForm form = new BinaryAttachmentForm(maxWidth);
		form.parent = parent;
		form.applyAttributes(node, page);
		form.setPhotoMode(!"false".equals(XmlUtil.getAttribute(node, "photo")));
		form.setAudioMode(!"false".equals(XmlUtil.getAttribute(node, "audio")));
		form.setVideoMode(!"false".equals(XmlUtil.getAttribute(node, "video")));
		form.setReadOnly("true".equals(XmlUtil.getAttribute(node, "readonly")));
		return form;
	}

	/** combotree: a drop-down tree built from the element's node children. */
	public static TreeComboBox createFieldItem(Object node, int maxWidth, BasePage page, StyledView parent) {
		TreeComboBox combo = new TreeComboBox(XmlUtil.getAttributeOrDefault(node, "value", ""), (byte) 6, maxWidth);
		combo.parent = parent;
		combo.applyAttributes(node, page);
		combo.setup(node, "true".equals(XmlUtil.getAttribute(node, "multiple")), page);
		bindEvents(combo, node);
		return combo;
	}

	/** date_time: a date and/or time field; type holds "date", "time" or both. */
	public static DateTimeField createDatePicker(Object node, int maxWidth, BasePage page, StyledView parent) {
		String type = XmlUtil.getAttributeOrDefault(node, "type", "date");
		// no part yet: acceptValue creates and sets up the parts the type names
		DateTimeField field = new DateTimeField((byte) -1, (byte) -1);
		field.parent = parent;
		field.applyAttributes(node, page);
		field.acceptValue(type);
		field.setDateText(XmlUtil.getAttribute(node, "value"));
		return field;
	}

	/** seekbar: a slider between min and max. */
	public static SeekBar createProgressBar(Object node, int maxWidth, BasePage page, StyledView parent) {
		SeekBar bar = new SeekBar(maxWidth, ScreenConfig.baseLineHeight);
		bar.parent = parent;
		// the bounds come first: the value, a percent ("40%"), is clamped to them as it is set
		bar.setMinValue(StringUtil.parseInt(XmlUtil.getAttribute(node, "min"), 0));
		bar.setMaxValue(StringUtil.parseInt(XmlUtil.getAttribute(node, "max"), 100));
		bar.applyAttributes(node, page);
		bar.parseValue(bar.valueText);
		bar.relayout(maxWidth);
		return bar;
	}

	// ---------------------------------------------------------------- containers

	/**
	 * Common set-up of a container group: dock priority, radio groups and page for its flow, the
	 * attributes, alignment, link and remote source, and its children.
	 */
	private static void buildGroup(Paragraph group, Object node, int width, byte dock, Hashtable radioGroups, BasePage page, StyledView parent) {
		group.priority = dock;
		group.parent = parent;
		group.inputHandler.content = page;
		group.inputHandler.setRadioGroups(radioGroups != null ? radioGroups : new Hashtable());
		if (node == null) {
			return;
		}
		group.applyAttributes(node, page);
		String align = XmlUtil.getAttribute(node, "align");
		if (align != null) {
			group.setAlign("right".equalsIgnoreCase(align) ? 2 : ("center".equalsIgnoreCase(align) ? 1 : 0));
		}
		String href = XmlUtil.getAttribute(node, "href");
		if (!StringUtil.isEmpty(href)) {
			group.setTarget(UiManager.normalizeTarget(XmlUtil.getAttributeOrDefault(node, "target", "_self")));
			group.setPageUrl(href);
		}
		bindEvents(group, node);
		group.parseChildren(node, page, width);
		String src = XmlUtil.getAttribute(node, "src");
		if (!StringUtil.isEmpty(src)) {
			group.loadSrc(src, false);
		}
	}

	/** span and div. */
	public static Paragraph createGroupItem(Object node, int width, int height, byte dock, Hashtable radioGroups, BasePage page, StyledView parent) {
		Paragraph group = new Paragraph(width, height);
		buildGroup(group, node, width, dock, radioGroups, page, parent);
		return group;
	}

	/** marquee: a group whose content slides through. */
	public static SlidingLabel createMarquee(Object node, int width, int height, byte dock, Hashtable radioGroups, BasePage page, StyledView parent) {
		SlidingLabel marquee = new SlidingLabel(width, height);
		buildGroup(marquee, node, width, dock, radioGroups, page, parent);
		marquee.setSlideEnabled(!"false".equals(XmlUtil.getAttribute(node, "scroll")));
		return marquee;
	}

	/** iframe: a box whose content is loaded from src. */
	public static ComponentBox createGrid(Object node, int width, int height, byte dock, Hashtable radioGroups, BasePage page, StyledView parent) {
		ComponentBox box = new ComponentBox(width, height);
		buildGroup(box, node, width, dock, radioGroups, page, parent);
		return box;
	}

	/** contextmenu: a popup panel built from its children. */
	public static ScrollLayout createPanel(Object node, int width, int height, byte dock, Hashtable radioGroups, BasePage page, StyledView parent) {
		ScrollLayout.updateHeadRange();
		ScrollLayout menu = new ScrollLayout(width, height);
		buildGroup(menu, node, width, dock, radioGroups, page, parent);
		return menu;
	}

	/** prograss: the progress popup panel built from its children. */
	public static LabeledPanel createLayout(Object node, int width, int height, byte dock, Hashtable radioGroups, BasePage page, StyledView parent) {
		ScrollLayout.updateHeadRange();
		LabeledPanel panel = new LabeledPanel(width, height);
		buildGroup(panel, node, width, dock, radioGroups, page, parent);
		return panel;
	}

	/** webview: an embedded web view showing url. */
	public static WebFrame loadWebView(Object node, int width, int height, byte dock, Hashtable radioGroups, BasePage page, StyledView parent) {
		WebFrame frame = new WebFrame();
		frame.setWidth(width);
		frame.setHeight(height);
		buildGroup(frame, node, width, dock, radioGroups, page, parent);
		frame.acceptValue(XmlUtil.getAttributeOrDefault(node, "url", ""));
		// a webview page shows the checked frame of its group (HighlightContainer)
		frame.setChecked(XmlUtil.getAttribute(node, "checked") != null && !"false".equals(XmlUtil.getAttribute(node, "checked")));
		frame.setGroup(XmlUtil.getAttribute(node, "group"));
		String bg = XmlUtil.getAttribute(node, "loadingbgcolor");
		if (bg != null) {
			frame.fixHttpScheme(bg);
		}
		return frame;
	}

	/** dial: an image the user turns; angles, duration and easing come from the attributes. */
	public static BackgroundLayout createSpinner(Object node, int width, int height, byte dock, Hashtable radioGroups, BasePage page, StyledView parent) {
		BackgroundLayout dial = new BackgroundLayout();
		dial.setWidth(width);
		dial.setHeight(height);
		buildGroup(dial, node, width, dock, radioGroups, page, parent);
		dial.setDuration(StringUtil.parseInt(XmlUtil.getAttribute(node, "duration"), dial.duration));
		dial.setStartAngle(StringUtil.parseInt(XmlUtil.getAttribute(node, "startangle"), dial.startAngle));
		dial.setEndAngle(StringUtil.parseInt(XmlUtil.getAttribute(node, "endangle"), dial.endAngle));
		dial.easing = XmlUtil.getAttributeOrDefault(node, "easing", dial.easing);
		dial.alignment = XmlUtil.getAttributeOrDefault(node, "mode", dial.alignment);
		String src = XmlUtil.getAttribute(node, "background");
		if (src != null) {
			dial.backgroundImage = PageLoader.load(src);
		}
		return dial;
	}

	/** pdr: a carousel with one panel for each item child (text, description, comments). */
	public static CarouselView createLink(Object node, int width, int height, byte dock, Hashtable radioGroups, BasePage page, StyledView parent) {
		CarouselView carousel = new CarouselView(width, ScreenConfig.cellHeight * ScreenConfig.densityScale);
		carousel.parent = parent;
		carousel.priority = dock;
		carousel.applyAttributes(node, page);
		int count = XmlUtil.getChildCount(node);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(node, i);
			if (XmlUtil.isElement(child)) {
				DualPanel item = new DualPanel(width, height);
				item.applyAttributes(child, page);
				item.fixHttpScheme(XmlUtil.getAttributeOrDefault(child, "text", XmlUtil.getText(child)));
				item.setTitleTwo(XmlUtil.getAttributeOrDefault(child, "describe", ""));
				item.setTextOne(XmlUtil.getAttribute(child, "comments1"));
				item.setTextTwo(XmlUtil.getAttribute(child, "comments2"));
				item.setTextThree(XmlUtil.getAttribute(child, "comments3"));
				item.setSubMenu(carousel);
				carousel.selectItem(item);
			}
		}
		carousel.setPrevLabel(XmlUtil.getAttribute(node, "prevlabel"));
		carousel.setNextLabel(XmlUtil.getAttribute(node, "nextlabel"));
		carousel.setWidthValue(width);
		return carousel;
	}

	/** pulltorefresh: the header shown while the body is pulled down; its children are the states. */
	public static GroupedLayoutBox createContainerItem(Object node, int width, int height, BasePage page) {
		GroupedLayoutBox header = new GroupedLayoutBox(width, height);
		buildGroup(header, node, width, (byte) 5, null, page, null);
		return header;
	}

	/** pushtorefresh: the footer shown while the body is pushed up. */
	public static StatePanel loadLayout(Object node, int width, int height, BasePage page) {
		StatePanel footer = new StatePanel(width, height);
		buildGroup(footer, node, width, (byte) 5, null, page, null);
		return footer;
	}

	/** tab: a tab bar with one tab for each tab item child; a tab's content is loaded from its href. */
	public static TabContainer loadTabPanel(Object node, int width, int height, BasePage page, StyledView parent) {
		TabContainer tabs = new TabContainer(width, height);
		tabs.parent = parent;
		tabs.applyAttributes(node, page);
		tabs.setPosition(XmlUtil.getAttributeOrDefault(node, "position", "top"));
		int count = XmlUtil.getChildCount(node);
		int tabCount = 0;
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(node, i);
			if (!XmlUtil.isElement(child)) {
				continue;
			}
			TabItem tab = new TabItem(width, height);
			tab.applyAttributes(child, page);
			tab.acceptValue(XmlUtil.getAttributeOrDefault(child, "text", XmlUtil.getText(child)));
			tab.setHref(XmlUtil.getAttribute(child, "href"));
			tab.setTarget(XmlUtil.getAttributeOrDefault(child, "target", "_self"));
			String src = XmlUtil.getAttribute(child, "src");
			if (src != null) {
				tab.setNormalImage(src);
			}
			String focusSrc = XmlUtil.getAttribute(child, "focussrc");
			if (focusSrc != null) {
				tab.setFocusImage(focusSrc);
			}
			tabs.addTab(tab, page);
			tabCount++;
			if (XmlUtil.getAttribute(child, "selected") != null) {
				tabs.selectTab(tabCount - 1);
			}
		}
		tabs.setWidthValue(width);
		return tabs;
	}

	/** wheel: a picker column with one row for each option child. */
	public static CalendarDayCell createWheelPicker(Object node, int width, int height, BasePage page, StyledView parent) {
		CalendarDayCell wheel = new CalendarDayCell(width);
		wheel.parent = parent;
		wheel.setMode(1);
		wheel.applyAttributes(node, page);
		int count = XmlUtil.getChildCount(node);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(node, i);
			if (XmlUtil.isElement(child)) {
				MenuEntry row = new MenuEntry(XmlUtil.getText(child));
				row.setData(XmlUtil.getAttributeOrDefault(child, "value", XmlUtil.getText(child)));
				wheel.addItem(row, false);
			}
		}
		wheel.setVisibleCount(StringUtil.parseInt(XmlUtil.getAttribute(node, "rows"), 3));
		wheel.setWidthValue(width);
		return wheel;
	}

	/** tree: a panel holding the tree built from the node children; used by combotree too. */
	public static ListItemPanel createTreeView(Object node, int width, int height, Object paint, BasePage page, StyledView parent) {
		TreeView tree = new TreeView(width, height, page);
		MenuNode root = new MenuNode();
		root.setTitle(XmlUtil.getAttributeOrDefault(node, "title", ""));
		root.attachTree(tree);
		root.setChildren(buildChildren(root, tree, node, true, false, paint));
		tree.setRoot(root);
		tree.applyAttributes(node, page);
		ListItemPanel panel = new ListItemPanel(width, height, tree);
		panel.parent = parent;
		panel.setName(XmlUtil.getAttribute(node, "name"));
		return panel;
	}

	/**
	 * One tree node for each element child of node, under parent, with its own children built the
	 * same way; a node with a url attribute loads its children from the server when opened.
	 */
	public static ArrayList buildChildren(MenuNode parent, TreeView tree, Object node, boolean open, boolean selected, Object paint) {
		ArrayList nodes = new ArrayList();
		int count = XmlUtil.getChildCount(node);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(node, i);
			if (!XmlUtil.isElement(child)) {
				continue;
			}
			MenuNode item = new MenuNode();
			item.setTitle(XmlUtil.getAttributeOrDefault(child, "title", XmlUtil.getAttributeOrDefault(child, "text", "")));
			item.fixHttpScheme(XmlUtil.getAttribute(child, "href"));
			item.setTarget(XmlUtil.getAttributeOrDefault(child, "target", "_self"));
			item.setAction(XmlUtil.getAttribute(child, "cache"));
			item.url = XmlUtil.getAttribute(child, "url");
			item.setOpen(open && "true".equals(XmlUtil.getAttribute(child, "open")));
			item.setChecked(selected || "true".equals(XmlUtil.getAttribute(child, "checked")));
			item.setLevel(parent.getLevel() + 1);
			item.setParent(parent);
			item.attachTree(tree);
			item.paint = paint;
			String icon = XmlUtil.getAttribute(child, "icon");
			if (icon != null) {
				item.icon = PageLoader.loadImage(icon);
			}
			item.setChildren(buildChildren(item, tree, child, open, item.isChecked(), paint));
			nodes.add(item);
		}
		return nodes;
	}

	/** phonebook: the contact list. */
	public static PhoneBookComponent createIndexList(Object node, Object paint, BasePage page, StyledView parent) {
		PhoneBookComponent book = new PhoneBookComponent();
		book.parent = parent;
		// the list fills the body it is in, unless the element gives its width and height
		AbstractComponent body = parent instanceof AbstractComponent ? (AbstractComponent) parent : null;
		book.setWidth(StringUtil.parseInt(XmlUtil.getAttribute(node, "width"), body == null ? ScreenConfig.screenWidth : body.getWidth()));
		book.setHeight(StringUtil.parseInt(XmlUtil.getAttribute(node, "height"), body == null ? ScreenConfig.screenHeight : body.getHeight()));
		book.applyAttributes(node, page);
		String style = XmlUtil.getAttribute(node, "style");
		if (style != null) {
			book.acceptValue(style);
		}
		return book;
	}

	/** listbox: a labelled input with a drop-down of the option children. */
	public static TextInput createInputItem(Object node, int width, byte dock, StyledView owner, Object paint, BasePage page, StyledView parent) {
		TextInput box = new TextInput(XmlUtil.getAttribute(node, "label"), XmlUtil.getAttributeOrDefault(node, "value", ""), 0,
				"true".equals(XmlUtil.getAttribute(node, "multiline")), width, true, null);
		box.parent = parent;
		box.priority = dock;
		box.applyAttributes(node, page);
		int count = XmlUtil.getChildCount(node);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(node, i);
			if (XmlUtil.isElement(child)) {
				String caption = XmlUtil.getText(child);
				box.addEntry(caption, XmlUtil.getAttributeOrDefault(child, "value", caption));
			}
		}
		return box;
	}

	/**
	 * listbox with a mode (the app list's "applist", the message centre's "info"): a list with one
	 * row for each listitem child (caption, sndcaption, icon, href, checked); mode "checkbox" lets
	 * several rows be checked.
	 */
	public static CheckBoxGroup createListBox(Object node, int width, BasePage page, StyledView parent) {
		CheckBoxGroup list = new CheckBoxGroup(width, "checkbox".equals(XmlUtil.getAttribute(node, "mode")));
		list.parent = parent;
		list.priority = 5;
		list.applyAttributes(node, page);
		int count = XmlUtil.getChildCount(node);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(node, i);
			if (!XmlUtil.isElement(child)) {
				continue;
			}
			ListItem item = new ListItem(1, 1, Assets.getSmallIcon().getHeight());
			Object caption = XmlUtil.getChildElement(child, "caption");
			item.setText(caption != null ? XmlUtil.getText(caption).trim() : XmlUtil.getAttributeOrDefault(child, "text", ""));
			Object second = XmlUtil.getChildElement(child, "sndcaption");
			if (second != null) {
				item.setSecondaryText(XmlUtil.getText(second).trim());
			}
			item.setImageUrl(XmlUtil.getAttribute(child, "icon"));
			item.setUrl(XmlUtil.getAttribute(child, "href"));
			item.id = XmlUtil.getAttribute(child, "id");
			// a row's check is its selection, which the list's value reads
			item.setChecked("true".equals(XmlUtil.getAttribute(child, "checked")));
			list.appendChild(item);
		}
		list.setWidthValue(width);
		list.isInPrimaryBounce();
		return list;
	}

	/** list: rows (list cells) for each item child, with icons, texts, links and edit modes. */
	public static ChoiceGroup loadTextView(Object node, int width, byte dock, StyledView owner, Object paint, BasePage page, StyledView parent) {
		ChoiceGroup list = new ChoiceGroup(width);
		list.parent = parent;
		list.priority = dock;
		list.applyAttributes(node, page);
		list.setCheckMode("true".equals(XmlUtil.getAttribute(node, "checkmode")));
		int count = XmlUtil.getChildCount(node);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(node, i);
			if (!XmlUtil.isElement(child)) {
				continue;
			}
			// the cell grows to its tallest part (ListItemCell.updateFocus)
			ListItemCell cell = new ListItemCell(width, 0);
			cell.applyAttributes(child, page);
			cell.setTargetName(XmlUtil.getAttribute(child, "href"));
			cell.setTarget(XmlUtil.getAttributeOrDefault(child, "target", "_self"));
			cell.acceptValue(XmlUtil.getAttribute(child, "lefticonsize"));
			cell.updateSecondaryText(XmlUtil.getAttribute(child, "righticonsize"));
			cell.setChecked("true".equals(XmlUtil.getAttribute(child, "checked")));
			// the cell's markup is its content view, beside the icons
			Paragraph content = new Paragraph(width, 0);
			buildGroup(content, null, width, (byte) 5, null, page, cell);
			content.parseChildren(child, page, width);
			cell.contentView = content;
			// its check box, arrow, edit and delete parts, styled by the page (as FileView does)
			cell.initIcons(page, cell.getInnerWidth());
			String left = XmlUtil.getAttribute(child, "lefticon");
			if (left != null) {
				cell.setLeftIcon(left);
			}
			String right = XmlUtil.getAttribute(child, "righticon");
			if (right != null) {
				cell.setRightIcon(right);
			}
			bindEvents(cell, child);
			list.addItem(cell.getText(), cell);
		}
		list.setWidthValue(width);
		return list;
	}

	/** picbox: the signature box. */
	public static BitmapMaskView createImageItem(Object node, int width, byte dock, BasePage page) {
		BitmapMaskView box = new BitmapMaskView(width, StringUtil.parseInt(XmlUtil.getAttribute(node, "height"), width / 2));
		box.priority = dock;
		box.applyAttributes(node, page);
		box.setOutputFormat(StringUtil.parseInt(XmlUtil.getAttribute(node, "format"), 1));
		return box;
	}

	/**
	 * document.createElement: a widget for the tag, built by the same factories as markup; null for
	 * tags that build no widget.
	 */
	public static Object createTagElement(Object context, String tag) {
		if (tag == null) {
			return null;
		}
		BasePage page = context instanceof BasePage ? (BasePage) context : UiManager.getCurrentFrame();
		Object node = XmlUtil.createElement(null, tag);
		int width = ScreenConfig.screenWidth;
		String name = tag.toLowerCase();
		if (name.equals("span") || name.equals("div")) {
			return createGroupItem(node, width, 20, (byte) 5, null, page, null);
		} else if (name.equals("marquee")) {
			return createMarquee(node, width, 20, (byte) 5, null, page, null);
		} else if (name.equals("iframe")) {
			return createGrid(node, width, 20, (byte) 5, null, page, null);
		} else if (name.equals("webview")) {
			return loadWebView(node, width, 20, (byte) 5, null, page, null);
		} else if (name.equals("list")) {
			return loadTextView(node, width, (byte) 5, null, null, page, null);
		} else if (name.equals("select")) {
			return createInputField(node, width, page, null);
		} else if (name.equals("textarea")) {
			return createTextArea(node, width, page, null);
		} else if (name.equals("img")) {
			return createImage(node, width, page, null);
		} else if (name.equals("input")) {
			return createTextInput(node, "text", width, page, null);
		} else if (name.equals("a")) {
			return createTextNode("", null, Constants.defaultLinkColor, null, "_self", null);
		} else if (name.equals("hr")) {
			return createHorizontalRule(node, -1, width, page, null);
		} else if (name.equals("br")) {
			return new LineBreak();
		}
		return null;
	}

	// ---------------------------------------------------------------- text

	/**
	 * Adds text to a container's entries as runs with the given font and colour: one run for each
	 * line, with a line break between lines. Without preserve, runs of white space count as one
	 * space.
	 */
	public static void addTextLines(List entries, String text, Object font, int color, String size, Typeface typeface, String fontName,
			String href, String target, boolean preserve) {
		if (entries == null || text == null) {
			return;
		}
		String[] lines = StringUtil.split(text, "\n");
		if (lines == null) {
			lines = new String[] { text };
		}
		for (int i = 0; i < lines.length; i++) {
			String line = preserve ? lines[i] : lines[i].replaceAll("\\s+", " ");
			if (i > 0) {
				entries.add(new LineBreak());
			}
			if (line.length() == 0) {
				continue;
			}
			LinkComponent run = createTextNode(line, font, color, href, target, null);
			if (typeface != null) {
				run.setTypeface(typeface);
			}
			if (fontName != null) {
				run.setFontFamily(fontName);
			}
			entries.add(run);
		}
	}

	/**
	 * Takes the event scripts of the element (onclick, onfocus, onblur, onchange) onto the view.
	 */
	public static void bindEvents(StyledView view, Object node) {
		if (view == null || node == null) {
			return;
		}
		view.clickScript = XmlUtil.getAttributeOrDefault(node, "onclick", view.clickScript);
		view.focusScript = XmlUtil.getAttributeOrDefault(node, "onfocus", view.focusScript);
		view.blurScript = XmlUtil.getAttributeOrDefault(node, "onblur", view.blurScript);
		view.changeScript = XmlUtil.getAttributeOrDefault(node, "onchange", view.changeScript);
	}

	/** Applies the font of a stylesheet to styled text. */
	public static void bindEvents(StyleSource style, TextContainer text) {
		applyFontStyle(style, text);
	}

	/**
	 * font-size, font-weight, font-style and color of the sheet onto the text sink.
	 */
	public static void applyFontStyle(StyleSource style, PlatformTextSink sink) {
		if (style == null || sink == null) {
			return;
		}
		Object font = sink.getObjectSetting();
		String size = style.getProperty("font-size");
		if (size != null && font != null) {
			GraphicsHelper.setFontSize(font, ScreenConfig.parseSizeName(size));
		}
		int flags = 0;
		if ("bold".equalsIgnoreCase(style.getProperty("font-weight"))) {
			flags |= 1;
		}
		if ("italic".equalsIgnoreCase(style.getProperty("font-style"))) {
			flags |= 2;
		}
		if (flags != 0 && font != null) {
			GraphicsHelper.setFontStyle(font, flags);
		}
		String color = style.getProperty("color");
		if (color != null) {
			sink.setIntSetting(StringUtil.parseColor(color));
		}
	}

	/** Sets the size of a font from a size name ("small", "normal", "large") or a number. */
	public static void applyTextSize(Object font, String size) {
		if (font != null && size != null) {
			GraphicsHelper.setFontSize(font, ScreenConfig.parseSizeName(size));
		}
	}

	/** The page's background colour from the body's bgcolor. */
	public static void setFontName(Page page, String color) {
		page.bgColor = StringUtil.parseColor(color, page.bgColor);
	}

	public static void applyBackgroundColor(WidgetContainer container, String color) {
		container.bgColor = StringUtil.parseColor(color, container.bgColor);
		LockEventManager.markRepaint();
	}

	/** The page background's display mode from backgroundalign (center, stretch, repeat, ...). */
	public static void applyBackgroundMode(Page page, String align) {
		page.setTextAndRefresh(align, page.normalBackground);
	}

	// ---------------------------------------------------------------- sizes and positions

	/** A float from text, or def when the text is not a number. */
	public static float parseNumber(String text, float def) {
		if (text == null) {
			return def;
		}
		try {
			return Float.parseFloat(text.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * The dock attribute as the layout priority: top 0, bottom 1, left 2, right 3, fill 4, none 5.
	 */
	public static byte parseFloatSide(String dock) {
		if ("top".equalsIgnoreCase(dock)) {
			return 0;
		} else if ("bottom".equalsIgnoreCase(dock)) {
			return 1;
		} else if ("left".equalsIgnoreCase(dock)) {
			return 2;
		} else if ("right".equalsIgnoreCase(dock)) {
			return 3;
		} else if ("fill".equalsIgnoreCase(dock)) {
			return 4;
		}
		return 5;
	}

	/**
	 * A height from a style value: "50%" is kept as a percentage of the parent's height, "20px" or
	 * "20" is taken as it is.
	 */
	public static void applyWidth(String value, AbstractComponent c) {
		if (value == null) {
			return;
		}
		value = value.trim();
		c.heightIsPercent = true;
		if (value.endsWith("%")) {
			c.heightPercent = parseNumber(value.substring(0, value.length() - 1), -1);
		} else {
			c.heightPercent = -1;
			c.setHeight((int) parseNumber(value.endsWith("px") ? value.substring(0, value.length() - 2) : value, c.getHeight()));
			c.specHeight = c.getHeight();
		}
	}

	public static void applyHeight(String value, AbstractComponent c) {
		applyWidth(value, c);
	}

	/** A width from a style value, like applyWidth for the height. */
	public static void applySize(String value, AbstractComponent c) {
		if (value == null) {
			return;
		}
		value = value.trim();
		c.widthIsPercent = true;
		if (value.endsWith("%")) {
			c.widthPercent = parseNumber(value.substring(0, value.length() - 1), -1);
		} else {
			c.widthPercent = -1;
			c.setWidth((int) parseNumber(value.endsWith("px") ? value.substring(0, value.length() - 2) : value, c.getWidth()));
			c.specWidth = c.getWidth();
		}
	}

	/** Width of an image from script: -1 when the value is not a number, else the width set. */
	public static int applyActionWidth(String value, ActionItem image) {
		float width = parseNumber(value == null ? null : (value.endsWith("px") ? value.substring(0, value.length() - 2) : value), -1);
		if (width < 0) {
			return -1;
		}
		image.widthIsPercent = true;
		image.specWidth = (int) width;
		image.setWidth((int) width);
		return (int) width;
	}

	public static int applyActionHeight(String value, ActionItem image) {
		float height = parseNumber(value == null ? null : (value.endsWith("px") ? value.substring(0, value.length() - 2) : value), -1);
		if (height < 0) {
			return -1;
		}
		image.heightIsPercent = true;
		image.specHeight = (int) height;
		image.setHeight((int) height);
		return (int) height;
	}

	private static int position(String value, int whole) {
		value = value.trim();
		if (value.endsWith("%")) {
			return (int) (parseNumber(value.substring(0, value.length() - 1), 0) * whole / 100);
		}
		return (int) parseNumber(value.endsWith("px") ? value.substring(0, value.length() - 2) : value, 0);
	}

	/** The left of an absolutely placed group, in pixels or percent of the screen width. */
	public static void applyWidthSpec(Paragraph group, String left) {
		if (!StringUtil.isEmpty(left)) {
			group.fixedX = position(left, ScreenConfig.screenWidth);
			group.hasFixedX = true;
		}
	}

	/** The top of an absolutely placed group, in pixels or percent of the screen height. */
	public static void setDimension(Paragraph group, String top) {
		if (!StringUtil.isEmpty(top)) {
			group.fixedY = position(top, ScreenConfig.screenHeight);
			group.hasFixedY = true;
		}
	}

	/** Width a percent width is taken of: the parent's inner width, else the screen width. */
	public static int getPercentBaseWidth(StyledView c) {
		WidgetContainer parent = c instanceof AbstractComponent ? ((AbstractComponent) c).enclosingContainer : null;
		if (parent instanceof SwipeView && ((SwipeView) parent).inputHandler != null) {
			return ((SwipeView) parent).inputHandler.maxWidth;
		}
		return parent != null ? parent.getInnerWidth() : ScreenConfig.screenWidth;
	}

	/** Height a percent height is taken of: the parent's inner height, else the free screen height. */
	public static int getPercentBaseHeight(StyledView c) {
		WidgetContainer parent = c instanceof AbstractComponent ? ((AbstractComponent) c).enclosingContainer : null;
		return parent != null ? parent.getInnerHeight() : ScreenConfig.availableHeight;
	}

	/** Scales a background image to width by height. */
	public static void applyBounds(int width, int height, RemoteImage image) {
		if (image != null && image.getImage() != null && width > 0 && height > 0) {
			image.setImage(Renderer.scale(image.getImage(), width, height));
		}
	}

	public static void scaleImage(int width, int height, RemoteImage image) {
		applyBounds(width, height, image);
	}

	// ---------------------------------------------------------------- hit tests

	/** True when the point (in the component's parent coordinates) lies on the visible component. */
	public static boolean isInBounds(int x, int y, AbstractComponent c) {
		return c != null && c.getEnabled() && StringUtil.isInRect(x, y, c.getX(), c.getY(), c.getOuterWidth(), c.getOuterHeight());
	}

	public static boolean containsPoint(int x, int y, AbstractComponent c) {
		return c != null && StringUtil.isInRect(x, y, c.getX(), c.getY(), c.getOuterWidth(), c.getOuterHeight());
	}

	/** True when the component overlaps the canvas clip, so it needs drawing. */
	public static boolean checkRegion(Object canvas, AbstractComponent c) {
		return GraphicsHelper.clipIntersects(canvas, c.getScreenX(), c.getScreenY(), c.getOuterWidth(), c.getOuterHeight());
	}

	public static boolean isWiderThanScreen(AbstractComponent c) {
		return c != null && c.getOuterWidth() > ScreenConfig.screenWidth;
	}

	/** True for a component taller than the screen, which is scrolled through in steps. */
	public static boolean isSplittable(AbstractComponent c) {
		return c != null && c.getOuterHeight() > ScreenConfig.availableHeight;
	}

	/** True for the form controls whose value a script reads as text. */
	public static boolean isInteractive(StyledView view) {
		return view instanceof Bindable;
	}

	// ---------------------------------------------------------------- links and files

	/**
	 * Follows the link of a clicked holder: a URL is requested with the holder's cache directive,
	 * anything else (script:, mod:, relative names) goes to the core as a simple request; both open
	 * in the holder's target. A submit button submits its page's form unless onsubmit vetoes it.
	 */
	public static void handleClick(LinkHolder holder, WidgetContainer screen, AbstractComponent owner) {
		if (holder instanceof InputElement && "submit".equals(((InputElement) holder).typeName) && screen instanceof Page) {
			Page page = (Page) screen;
			if (page.shouldSubmit()) {
				// the page's form fields are gathered before they are sent
				page.clearPending();
				UiManager.submitForm(page, (AbstractComponent) holder);
			}
			return;
		}
		if (holder != null && StringUtil.isEmpty(holder.getHref())
				&& (holder == UiManager.rootFrame || "script:closeme".equals(holder.getAction()))) {
			// the back key's command and a close command close what shows on top: an open menu, a
			// dismissable dialog, or else the current frame (its onunload may keep it; a settings page that
			// took over the close command asks through its listener)
			if (screen instanceof ScreenPanel) {
				PopupManager.hideCurrent();
			} else if (screen instanceof MapStatusSink) {
				((MapStatusSink) screen).onBack();
			} else if (FrameManager.getInstance().closeCommand.getClickListener() != ClickDispatcher.getInstance()) {
				FrameManager.getInstance().closeCommand.dispatchClick(0, 0, 0);
			} else {
				PopupManager.hideCurrent();
				UiManager.setCurrentVisibility(true, true);
			}
			return;
		}
		if (holder instanceof MenuEntry && StringUtil.isEmpty(holder.getHref()) && ((MenuEntry) holder).children != null
				&& !((MenuEntry) holder).children.isEmpty() && screen instanceof ScreenView && ((ScreenView) screen).screen != null) {
			// a command holding commands opens the page's menu
			PopupManager.show(((ScreenView) screen).screen);
			return;
		}
		if (holder == null || StringUtil.isEmpty(holder.getHref())) {
			if (holder instanceof MenuEntry && ((MenuEntry) holder).getClickListener() != ClickDispatcher.getInstance()) {
				// a command without a link runs the listener it was given (a page's own OK)
				((MenuEntry) holder).dispatchClick(0, 0, 0);
			}
			return;
		}
		PopupManager.hideCurrent();
		String href = holder.getHref();
		BaseRequest request;
		if (StringUtil.isUrl(href)) {
			RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
			task.setName(href);
			if (RequestTask.isNoCacheDirective(holder.getAction())) {
				task.cacheControl = holder.getAction();
			}
			request = task;
		} else {
			request = RequestFactory.createSimpleTask(href, SettingsStore.accountAlias);
		}
		request.setTarget(holder.getTarget());
		UiManager.getInstance().navigate(request);
	}

	/** Requests an attachment's file from the server and shows it in a new frame. */
	public static BaseRequest loadResource(AbstractComponent owner, String url) {
		RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
		task.setName("?action=viewfileremote&url=" + url + "&do=download");
		task.setTarget("_blank");
		UiManager.getInstance().navigate(task);
		return task;
	}

	/** Opens a local file with the platform viewer. */
	public static void openFile(BasePage page, String path) {
		UiManager.openFile(path, true, path);
	}

	/** Icon of a file-browser row: 10 a folder, -1 the way up, anything else a file. */
	public static void setIcon(NewsItem item, int kind) {
		item.setIcon(Assets.skin(kind == 10 ? "node_closed.png" : (kind == -1 ? "arrow_up.png" : "node_leaf.png")));
	}

	/** Icon of a file row by the kind of file its name shows (audio, video, image, text, other). */
	public static void setIconForFile(BaseComponent item, String name) {
		item.setIcon(fileIcon(name));
	}

	public static void createTagElement(NewsItem item, String path) {
		setIconForFile(item, path);
	}

	public static void applyFileKind(ListItem item, String path) {
		setIconForFile(item, path);
	}

	private static RemoteImage fileIcon(String name) {
		if (name == null || name.indexOf('.') < 0) {
			return Assets.skin("node_leaf.png");
		}
		String type = PlatformInfo.getMIMEType(name);
		if (type.startsWith("image")) {
			return Assets.skin("file_image.png");
		} else if (type.startsWith("audio")) {
			return Assets.skin("file_audio.png");
		} else if (type.startsWith("video")) {
			return Assets.skin("file_video.png");
		} else if (type.startsWith("text")) {
			return Assets.skin("file_text.png");
		}
		return Assets.skin("file.png");
	}

	public static boolean fileExists(String path) {
		return FileUtil.exists((Object) path);
	}

	/** True for an image path inside the app's own resources (relative, or under root). */
	public static boolean isAppResource(String url, String root) {
		if (url == null) {
			return false;
		}
		if (!StringUtil.isEmpty(root) && url.startsWith(root)) {
			return true;
		}
		return !StringUtil.isHttpUrl(url) && !url.startsWith("/") && !url.startsWith("res:") && !url.startsWith(ScreenConfig.imageDirectory);
	}

	/** Logs the remote image about to be fetched. */
	public static void forwardToHost(String url) {
		com.calvolia.adapter.MscLogger.log("image", "load remote image:" + url);
	}

	/** The whole stream as UTF-8 text; null when it cannot be read. */
	public static String readUtf8Text(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The picture at path decoded to fit width by height. */
	public static Bitmap loadBitmap(int width, int height, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	// ---------------------------------------------------------------- commands and menus

	/**
	 * The menu commands of the element's children (caption or text, href, target), each clicked
	 * through ClickDispatcher, with sub-commands from nested children; null for none.
	 */
	public static MenuEntry[] buildItems(Object node, SoftKeyBar commands, BasePage page) {
		if (node == null) {
			return null;
		}
		ArrayList items = new ArrayList();
		int count = XmlUtil.getChildCount(node);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(node, i);
			if (XmlUtil.isElement(child)) {
				items.add(createCommand(child));
			}
		}
		if (items.isEmpty()) {
			return null;
		}
		// the page's command bar holds its foot commands (a settings page looks them up by id)
		MenuEntry[] array = (MenuEntry[]) items.toArray(new MenuEntry[items.size()]);
		if (commands != null) {
			commands.children = array;
		}
		return array;
	}

	private static MenuEntry createCommand(Object node) {
		MenuEntry item = new MenuEntry(XmlUtil.getAttributeOrDefault(node, "caption", XmlUtil.getText(node).trim()));
		item.id = XmlUtil.getAttribute(node, "id");
		item.setUrl(XmlUtil.getAttribute(node, "href"));
		item.setTarget(UiManager.normalizeTarget(XmlUtil.getAttributeOrDefault(node, "target", "_self")));
		String icon = XmlUtil.getAttribute(node, "icon");
		if (icon != null) {
			item.setIcon(PageLoader.loadImage(icon));
		}
		item.setClickListener(ClickDispatcher.getInstance());
		int count = XmlUtil.getChildCount(node);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(node, i);
			if (XmlUtil.isElement(child)) {
				item.addChild(createCommand(child));
			}
		}
		return item;
	}

	/** The foot commands of a page: its items, or the page's default menu when the foot has none. */
	public static void buildTabs(Object foot, SoftKeyBar commands, BasePage page) {
		buildCommands(buildItems(foot, commands, page), commands, page);
	}

	/**
	 * Puts commands on the command bar: the given items, else the shared menu and close commands.
	 * The first command goes to the left key and the last to the right key.
	 */
	public static void buildCommands(MenuEntry[] items, SoftKeyBar commands, BasePage page) {
		if (commands == null) {
			return;
		}
		if (items == null) {
			items = new MenuEntry[] { FrameManager.getInstance().menuCommand, FrameManager.getInstance().closeCommand };
		}
		commands.children = items;
		commands.updateLeftItem(items[0]);
		commands.updateRightItem(items[items.length - 1]);
		// the page's menu panel lists them too (the page reads it right after)
		if (page != null && page.screen != null && commands.enclosingContainer == page) {
			commands.refreshItems();
		}
	}

	/** A button with the text, state and link of a list row. */
	public static InputElement createSimpleButton(String text, boolean active, String action, String href, String target) {
		InputElement button = new InputElement(text);
		button.setActive(active);
		button.setAction(action);
		button.setInputType(href);
		button.setTarget(target);
		return button;
	}

	/** A list row with the text, link and state of a button. */
	public static ListItem createMenu(String text, String href, String target, boolean active, String action) {
		ListItem item = new ListItem(1, 1, Assets.getSmallIcon().getHeight());
		item.setText(text);
		item.setUrl(href);
		item.setTarget(target);
		item.setActive(active);
		item.setAction(action);
		return item;
	}

	public static ListItem createMenuFromButton(InputElement button) {
		ListItem item = createMenu(button.getLabel(), button.getHref(), button.getTarget(), button.isActive(), button.getAction());
		item.setIcon(button.normalBackground);
		return item;
	}

	public static InputElement createButtonFromMenu(ListItem item) {
		InputElement button = createSimpleButton(item.getText(), item.isActive(), item.getAction(), item.getHref(), item.getTarget());
		button.setImage(item.icon, 0);
		return button;
	}

	/**
	 * Script change of an input's type: a text field becomes a password field or back, keeping
	 * name, value and position. Returns {the view now in place, 1 when replaced else -1}.
	 */
	public static Object[] convertInputElement(Object context, StyledView element, String type) {
		if (element instanceof EditField && ("password".equals(type) || "text".equals(type))) {
			EditField old = (EditField) element;
			EditField field = new EditField(old.getWidth(), 256, "password".equals(type));
			field.setName(old.getName());
			field.acceptValue(old.getText());
			field.parent = old.parent;
			WidgetContainer parent = old.enclosingContainer;
			if (parent != null) {
				parent.insertChild(old, field, false, false);
				parent.removeChild(old);
			}
			if (parent instanceof SwipeView && ((SwipeView) parent).entries != null) {
				int index = ((SwipeView) parent).entries.indexOf(old);
				if (index >= 0) {
					((SwipeView) parent).entries.set(index, field);
				}
			}
			return new Object[] { field, Byte.valueOf((byte) 1) };
		}
		return new Object[] { element, Byte.valueOf((byte) -1) };
	}

	/**
	 * Lays out the texts of a list row inside width from x: the primary text on the first line
	 * (all its lines when expanded), the secondary text below it and the hint at the right.
	 */
	public static void layoutElement(int x, int width, boolean expanded, ListItem item, Object paint) {
		int lineHeight = ScreenConfig.baseLineHeight;
		int y = lineHeight;
		item.leftItems = layoutRuns(item.textItems, x, y, width, expanded ? 0 : 1, lineHeight, paint);
		y += item.leftItems.size() * lineHeight;
		item.bottomItems = layoutRuns(item.secondaryItems, x, y, width, 1, lineHeight, paint);
		y += item.bottomItems.size() * lineHeight;
		item.rightItems = new ArrayList();
		if (item.hintItems != null && !item.hintItems.isEmpty()) {
			LinkComponent hint = (LinkComponent) item.hintItems.get(0);
			TextCanvas line = new TextCanvas(hint.label);
			line.setCanvas(hint.canvas);
			line.style = hint.intSetting;
			line.top = x + width - line.measureText();
			line.left = lineHeight;
			item.rightItems.add(line);
		}
		item.textWidth = width;
		item.setContentHeight(Math.max(y - lineHeight + ScreenConfig.minGap * 2, Assets.getSmallIcon().getHeight()));
	}

	/** Text runs broken into lines of at most width; maxLines 0 keeps every line. */
	private static ArrayList layoutRuns(List runs, int x, int y, int width, int maxLines, int lineHeight, Object paint) {
		ArrayList lines = new ArrayList();
		if (runs == null) {
			return lines;
		}
		for (int r = 0; r < runs.size(); r++) {
			if (!(runs.get(r) instanceof LinkComponent)) {
				continue;
			}
			LinkComponent run = (LinkComponent) runs.get(r);
			String text = run.label == null ? "" : run.label;
			while (text.length() > 0 && (maxLines == 0 || lines.size() < maxLines)) {
				int count = Math.max(1, GraphicsHelper.getTextFitLength(run.canvas, text, width));
				TextCanvas line = new TextCanvas(text.substring(0, count));
				line.setCanvas(run.canvas);
				line.style = run.intSetting;
				line.top = x;
				line.left = y + lines.size() * lineHeight;
				lines.add(line);
				text = text.substring(count);
			}
		}
		return lines;
	}

	// ---------------------------------------------------------------- page types outside the frame stack

	/**
	 * "imageview" pages: the pictures of the img elements (src, width, height, orientation) open in
	 * the picture viewer instead of a frame.
	 */
	public static void collectImages(Object dom) {
		ArrayList urls = new ArrayList();
		ArrayList widths = new ArrayList();
		ArrayList heights = new ArrayList();
		ArrayList orientations = new ArrayList();
		collectImages(dom, urls, widths, heights, orientations, null);
		if (!urls.isEmpty()) {
			PlatformUtil.startPicView(urls, widths, heights, orientations, null, false, null, false);
		}
	}

	private static void collectImages(Object node, ArrayList urls, ArrayList widths, ArrayList heights, ArrayList orientations, ArrayList actions) {
		int count = XmlUtil.getChildCount(node);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(node, i);
			if (!XmlUtil.isElement(child)) {
				continue;
			}
			String tag = XmlUtil.getTagName(child);
			if (("img".equalsIgnoreCase(tag) || "image".equalsIgnoreCase(tag)) && XmlUtil.getAttribute(child, "src") != null) {
				urls.add(XmlUtil.getAttribute(child, "src"));
				widths.add(XmlUtil.getAttributeOrDefault(child, "width", String.valueOf(ScreenConfig.screenWidth)));
				heights.add(XmlUtil.getAttributeOrDefault(child, "height", String.valueOf(ScreenConfig.screenHeight)));
				if (orientations != null) {
					orientations.add(normalizeRotation(XmlUtil.getAttribute(child, "orientation")));
				}
				if (actions != null) {
					actions.add(XmlUtil.getAttributeOrDefault(child, "action", ""));
				}
			} else {
				collectImages(child, urls, widths, heights, orientations, actions);
			}
		}
	}

	/** "imageedit" pages: the pictures of the img elements open in the picture editor. */
	public static void buildPicEdit(Object dom) {
		ArrayList urls = new ArrayList();
		ArrayList widths = new ArrayList();
		ArrayList heights = new ArrayList();
		ArrayList actions = new ArrayList();
		collectImages(dom, urls, widths, heights, null, actions);
		if (!urls.isEmpty()) {
			PlatformInfo.handlePicedit(urls, widths, heights, actions);
		}
	}

	/**
	 * The orientation names a page or picture may give, as the four the platform knows: "auto"
	 * (sensor), "normal" (portrait), "rotate270" and "rotateHorizon" (landscape); anything else,
	 * null included, is "inherit".
	 */
	public static String normalizeRotation(String value) {
		if (value == null) {
			return "inherit";
		}
		String v = value.trim();
		if (v.equalsIgnoreCase("auto") || v.equalsIgnoreCase("sensor")) {
			return "auto";
		} else if (v.equalsIgnoreCase("normal") || v.equalsIgnoreCase("portrait")) {
			return "normal";
		} else if (v.equalsIgnoreCase("rotate270") || v.equalsIgnoreCase("landscape")) {
			return "rotate270";
		} else if (v.equalsIgnoreCase("rotateHorizon")) {
			return "rotateHorizon";
		}
		return "inherit";
	}

	/** True for the date formats the date fields know (year-month-day, day-month-year, month-day-year). */
	public static boolean isFrameTarget(String format) {
		return format != null && (format.equals(com.calvolia.display.Strings.formatYmd) || format.equals(com.calvolia.display.Strings.formatDmy)
				|| format.equals(com.calvolia.display.Strings.formatMdy));
	}
}
