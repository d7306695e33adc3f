package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;

import java.util.Vector;

/**
 * In-page dialog and popup window: a frame panel (DialogFrame) holding an optional title, a
 * scrolling content area and a row of buttons. DialogManager stacks these windows, LayoutManager
 * shows them, MessageBox, SelectBox, DateTimePicker, FileBrowser and TreeComboBox fill them.
 */
public class MapStatusSink extends ScreenView implements ComponentClickListener {
	/** Window sizes per kind: message boxes, select lists, pickers and the file name prompt. */
	public static int windowWidth, windowHeight, width, height, popupWidth, popupHeight, defaultWidth, defaultHeight;
	/** The screen length the sizes were taken from. */
	public static int baseWidth;
	/** Dialog width as a share of baseWidth (80 to 95, from the app's dialog setting). */
	public static int dialogWidthPercent = 90;
	static int buttonWidthPercent = 0;
	/** Text colour of dialog messages. */
	public static int defaultSetting = 0x00333333;
	/** Dialogs use the platform's own dialogs when set. */
	public static boolean nativeMode = false;
	public static String defaultEngine = "native";
	/** Frame skins for small and large screens; ScreenConfig picks the active pair. */
	public static Object[] smallImage, smallImageAlt, largeImage, largeImageAlt, activeImage, activeImageAlt;
	public static boolean hasMenu = false, hasFooter = false, overlayEnabled = false;
	public static int overlayHeight = 0;
	/** Custom dialog colours (head, body, foot) and message font size; -1 keeps the default. */
	static int headColor = -1, bodyColor = -1, footColor = -1, fontSize = -1;
	static Object dialogData;

	public InputElement leftButton, rightButton, okButton, cancelButton, applyButton, confirmButton;
	/** The frame panel; content, contentRoot and page name the same panel. */
	public DialogFrame menuItem, content, contentRoot, page;
	/** The scrolling content area; contentPane and listBox name the same area. */
	public SwipeView contentPanel, contentPane, listBox;
	public PanelItem buttonBar;
	public TextItem primaryLabel, secondaryLabel;
	public Object owner;
	/** The form a recording dialog belongs to (BinaryAttachmentForm). */
	public Object attachedForm;
	public Holder holder;
	public Anchor bounds = new Anchor();
	public Tracker locationTracker = new Tracker();
	public boolean pending, dismissing, useNativeUi, inputVisible, showTitle = true, expanded, modal;
	public boolean dismissable = true, dirty, multiSelect, scrollBarVisible = true, autoHide = true;
	public boolean overlayShown, status;
	public String engine;
	public int style, state, contentHeight = -1, dialogType, footerOffset, footerHeight;
	private String title;
	private int padding = 4 * ScreenConfig.densityScale;
	private boolean centered;
	private int selectedIndex = -1;
	private boolean columns;
	private Anchor position = new Anchor();
	private ComponentClickListener itemListener, applyListener, confirmListener;
	private BackProcessor backProcessor;

	public MapStatusSink(Object titleOrOwner, int x, int y, int w, int h, String engine) {
		this(titleOrOwner, x, y, w, h, true, engine);
	}

	/**
	 * The window starts at x, y, w, h; center keeps the frame centred on the screen, otherwise the
	 * caller places the frame itself.
	 */
	public MapStatusSink(Object titleOrOwner, int x, int y, int w, int h, boolean center, String engine) {
		super(w, h);
		setX(x);
		setY(y);
		this.centered = center;
		this.engine = engine == null ? "msc" : engine;
		this.name = this.engine;
		if (titleOrOwner instanceof String) {
			title = (String) titleOrOwner;
		} else {
			owner = titleOrOwner;
		}
		menuItem = content = contentRoot = page = new DialogFrame(title, 0, 0, w, h);
		menuItem.setAutoCenter(false);
		contentPanel = contentPane = listBox = new SwipeView(w, h);
		buttonBar = new PanelItem(w, 0);
		primaryLabel = new TextItem();
		secondaryLabel = new TextItem();
		okButton = new InputElement(com.calvolia.display.Strings.labelOk);
		cancelButton = new InputElement(com.calvolia.display.Strings.labelCancel);
		// OK and Cancel of a list window go under both names (SelectBox shows apply/confirm, its
		// subclasses and pickers ask ok/cancel)
		applyButton = okButton;
		confirmButton = cancelButton;
		setShown(false);
		prepare();
	}

	/** Rebuilds the frame: title, content area, input line and button row under the panel. */
	public void prepare() {
		clearChildren(false);
		addChild(menuItem, false);
		menuItem.clearChildren(false);
		menuItem.addChild(primaryLabel, false);
		menuItem.addChild(contentPanel, false);
		menuItem.addChild(secondaryLabel, false);
		menuItem.addChild(buttonBar, false);
		if (bodyColor != -1) {
			menuItem.bgColor = bodyColor;
		}
		if (headColor != -1) {
			primaryLabel.bgColor = headColor;
		}
		if (footColor != -1) {
			buttonBar.bgColor = footColor;
		}
	}

	public void initLayout() {
		prepare();
		layoutContent();
	}

	/** Empties the content area and the button row. */
	public void reset() {
		removeAll();
		buttonBar.clearChildren(false);
		buttonBar.activeChild = null;
		inputVisible = false;
		pending = false;
		contentHeight = -1;
	}

	public void removeAll() {
		contentPanel.clearChildren(false);
		contentPanel.activeChild = null;
		contentPanel.setScrollOffsetY(0);
		columns = false;
	}

	public void build() {
		applyButton.setClickListener(applyListener);
		confirmButton.setClickListener(confirmListener);
		prepare();
	}

	public void setButtons(InputElement[] buttons) {
		buttonBar.clearChildren(false);
		buttonBar.activeChild = null;
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i] != null) {
					buttonBar.addChild(buttons[i], false);
				}
			}
		}
		layoutContent();
	}

	/** count buttons (OK, or OK and Cancel) in the row, as ok and cancel ask. */
	public void setupButtons(int count, boolean ok, boolean cancel) {
		Vector row = new Vector();
		if (ok) {
			row.addElement(okButton);
		}
		if (cancel && count > 1) {
			row.addElement(cancelButton);
		}
		InputElement[] buttons = new InputElement[row.size()];
		row.copyInto(buttons);
		setButtons(buttons);
	}

	/** Lays the views out one under the other in the content area. */
	public void setContent(StyledView[] views) {
		removeAll();
		if (views != null) {
			for (int i = 0; i < views.length; i++) {
				addView(views[i]);
			}
		}
		layoutContent();
	}

	/** Content given as views, a single view or a vector of views, with a title. */
	public void setContent(Object data, boolean clipping, String title) {
		setTitle(title);
		scrollBarVisible = scrollBarVisible && !clipping;
		if (data instanceof StyledView[]) {
			setContent((StyledView[]) data);
		} else if (data instanceof StyledView) {
			setContent(new StyledView[] { (StyledView) data });
		} else if (data instanceof Vector) {
			StyledView[] views = new StyledView[((Vector) data).size()];
			((Vector) data).copyInto(views);
			setContent(views);
		}
	}

	public void setChildren(StyledView[] views) {
		setContent(views);
	}

	/** Lays the views out side by side (picker columns). */
	public void setColumns(StyledView[] views) {
		removeAll();
		columns = true;
		if (views != null) {
			for (int i = 0; i < views.length; i++) {
				addView(views[i]);
			}
		}
		layoutContent();
	}

	private void addView(StyledView view) {
		if (view instanceof LinkComponent) {
			LinkComponent text = (LinkComponent) view;
			if (text.children == null || text.children.isEmpty()) {
				refreshText(text);
			}
			for (int i = 0; text.children != null && i < text.children.size(); i++) {
				contentPanel.addChild((AbstractComponent) text.children.get(i), false);
			}
		} else if (view instanceof AbstractComponent) {
			AbstractComponent item = (AbstractComponent) view;
			contentPanel.addChild(item, false);
			if (itemListener != null) {
				item.setClickListener(itemListener);
			}
		} else if (view instanceof LineBreak) {
			TextItem gap = new TextItem();
			gap.setText(" ");
			contentPanel.addChild(gap, false);
		} else if (view != null) {
			contentPanel.visit(view);
		}
	}

	/** Places title, content, input line and buttons, then sizes and places the frame. */
	public void layoutContent() {
		int frameWidth = menuItem.getWidth() > 0 ? menuItem.getWidth() : windowWidth;
		int inner = frameWidth - padding * 2;
		int y = padding;
		boolean titled = showTitle && !StringUtil.isEmpty(title);
		primaryLabel.setVisible(titled);
		if (titled) {
			primaryLabel.setText(title);
			primaryLabel.setX(padding);
			primaryLabel.setY(y);
			primaryLabel.setWidth(inner);
			y += primaryLabel.getOuterHeight() + padding;
		}
		overlayShown = titled;
		// content: stacked rows, or columns side by side
		int used = 0;
		int x = 0;
		for (AbstractComponent c = contentPanel.firstChild; c != null; c = c.previous) {
			if (columns) {
				c.setX(x);
				c.setY(0);
				x += c.getOuterWidth();
				used = Math.max(used, c.getOuterHeight());
			} else {
				c.setX(0);
				c.setY(used);
				used += c.getOuterHeight();
			}
		}
		if (contentHeight > 0) {
			used = Math.max(used, contentHeight);
		}
		int buttonsHeight = 0;
		for (AbstractComponent b = buttonBar.firstChild; b != null; b = b.previous) {
			buttonsHeight = Math.max(buttonsHeight, b.getOuterHeight());
		}
		int limit = ScreenConfig.screenHeight * 3 / 4 - y - buttonsHeight - padding * 3;
		int visible = expanded ? Math.max(limit, 0) : Math.min(used, Math.max(limit, 0));
		contentPanel.setX(padding);
		contentPanel.setY(y);
		contentPanel.setWidth(inner);
		contentPanel.specWidth = inner;
		contentPanel.setHeight(visible);
		contentPanel.specHeight = visible;
		contentPanel.fillHeight = used;
		contentPanel.clipContent = true;
		y += visible + padding;
		secondaryLabel.setVisible(inputVisible);
		if (inputVisible) {
			secondaryLabel.setX(padding);
			secondaryLabel.setY(y);
			secondaryLabel.setWidth(inner);
			y += secondaryLabel.getOuterHeight() + padding;
		}
		// button row, equal widths unless a share of the frame is set
		int count = 0;
		for (AbstractComponent b = buttonBar.firstChild; b != null; b = b.previous) {
			count++;
		}
		if (count > 0) {
			int each = buttonWidthPercent > 0 ? frameWidth * buttonWidthPercent / 100 : (inner - padding * (count - 1)) / count;
			int bx = (inner - each * count - padding * (count - 1)) / 2;
			for (AbstractComponent b = buttonBar.firstChild; b != null; b = b.previous) {
				b.setWidth(each);
				b.setX(bx);
				b.setY(0);
				bx += each + padding;
			}
			buttonBar.setX(padding);
			buttonBar.setY(y);
			buttonBar.setWidth(inner);
			buttonBar.setHeight(buttonsHeight);
			footerOffset = y - padding;
			footerHeight = buttonsHeight + padding * 2;
			y += buttonsHeight + padding;
		} else {
			buttonBar.setHeight(0);
			footerHeight = 0;
		}
		hasFooter = activeImageAlt != null && count > 0;
		mode = dialogType;
		menuItem.setWidth(frameWidth);
		menuItem.setHeight(y);
		placeFrame(frameWidth, y);
		LockEventManager.markRepaint();
	}

	private void placeFrame(int frameWidth, int frameHeight) {
		if (getWidth() >= ScreenConfig.screenWidth && getHeight() >= ScreenConfig.screenHeight) {
			// a full-screen window keeps the frame in the middle, or beside its anchor
			int fx = (getWidth() - frameWidth) / 2;
			int fy = (getHeight() - frameHeight) / 2;
			if (position.align == 2 && bounds.height > 0) {
				fy = bounds.y + bounds.height;
				if (fy + frameHeight > getHeight()) {
					fy = Math.max(0, bounds.y - frameHeight);
				}
			}
			menuItem.setX(fx);
			menuItem.setY(fy);
		} else {
			// a popup window takes the frame's size
			menuItem.setX(0);
			menuItem.setY(0);
			setWidth(frameWidth);
			setHeight(frameHeight);
			if (centered) {
				setX((ScreenConfig.screenWidth - frameWidth) / 2);
				setY((ScreenConfig.screenHeight - frameHeight) / 2);
			}
		}
	}

	public void show() {
		show(true, true);
	}

	/** Shows the window; relayout lays it out first, focus puts focus on its first button or item. */
	public void show(boolean relayout, boolean focus) {
		if (relayout) {
			layoutContent();
		}
		setShown(true);
		state = 1;
		if (focus) {
			AbstractComponent first = buttonBar.firstChild != null ? buttonBar.firstChild : contentPanel.firstChild;
			if (selectedIndex >= 0) {
				AbstractComponent c = contentPanel.firstChild;
				for (int i = 0; c != null && i < selectedIndex; i++) {
					c = c.previous;
				}
				if (c != null) {
					first = c;
				}
			}
			if (first != null && first.enclosingContainer != null) {
				first.enclosingContainer.activeChild = first;
			}
		}
		LockEventManager.markRepaint();
	}

	@Override
	public void refreshLayout() {
		layoutContent();
		super.refreshLayout();
	}

	/** Follows a screen change. */
	public void resize() {
		if (getX() == 0 && getY() == 0 && getWidth() >= Math.min(ScreenConfig.screenWidth, ScreenConfig.screenHeight)) {
			setWidth(ScreenConfig.screenWidth);
			setHeight(ScreenConfig.screenHeight);
		}
		layoutContent();
	}

	public void onScreenChanged() {
		resize();
	}

	public void setState(byte s) {
		state = s;
		if (s == 0) {
			setShown(false);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		menuItem.acceptValue(title == null ? "" : title);
	}

	public void setInputText(String text) {
		inputVisible = true;
		secondaryLabel.setText(text);
	}

	public void setCancelable(boolean cancelable) {
		dismissable = cancelable;
	}

	public void setEngineMode(String mode) {
		engine = mode;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	/** mode is the frame's layout mode; scroll lets the content scroll; center centres the frame. */
	public void setLayout(int mode, boolean scroll, boolean center) {
		menuItem.layoutMode = mode;
		contentPanel.setScrollEnabled(scroll);
		centered = center;
	}

	public void setScrollMode(int mode, boolean bar, boolean bounce) {
		contentPanel.setScrollEnabled(mode == 0);
		scrollBarVisible = bar;
		contentPanel.setBounceEnabled(bounce);
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void setAnchor(AbstractComponent anchor) {
		if (anchor == null) {
			return;
		}
		bounds.x = anchor.getScreenX();
		bounds.y = anchor.getScreenY();
		bounds.width = anchor.getWidth();
		bounds.height = anchor.getHeight();
		bounds.centerX = bounds.x + bounds.width / 2;
		bounds.centerY = bounds.y + bounds.height / 2;
	}

	public Anchor getPosition() {
		return position;
	}

	public DialogFrame getMenuItem() {
		return menuItem;
	}

	public DialogFrame getPanel() {
		return menuItem;
	}

	/** The progress panel shown in the window, if any. */
	public ProgressComponent getCurrentDialog() {
		for (AbstractComponent c = contentPanel.firstChild; c != null; c = c.previous) {
			if (c instanceof ProgressComponent) {
				return (ProgressComponent) c;
			}
		}
		return null;
	}

	@Override
	public void setClickListener(ComponentClickListener listener) {
		super.setClickListener(listener);
		if (leftButton == null) {
			leftButton = new InputElement(com.calvolia.display.Strings.labelLeft);
		}
		leftButton.setClickListener(listener);
		okButton.setClickListener(listener);
		if (listener instanceof MessageBox) {
			holder = new Holder((MessageBox) listener);
		}
	}

	public void setRightListener(ComponentClickListener listener) {
		if (rightButton == null) {
			rightButton = new InputElement(com.calvolia.display.Strings.labelRight);
		}
		rightButton.setClickListener(listener);
	}

	/** The listener of the OK (apply) button that build() creates. */
	public void setListener(ComponentClickListener listener) {
		applyListener = listener;
		if (applyButton != null) {
			applyButton.setClickListener(listener);
		}
	}

	/** The listener of the Cancel (confirm) button that build() creates. */
	public void addListener(ComponentClickListener listener) {
		confirmListener = listener;
		if (confirmButton != null) {
			confirmButton.setClickListener(listener);
		}
	}

	public void setButtonListener(ComponentClickListener listener) {
		okButton.setClickListener(listener);
		cancelButton.setClickListener(listener);
	}

	public void setDismissListener(ComponentClickListener listener) {
		cancelButton.setClickListener(listener);
	}

	public void setItemListener(ComponentClickListener listener) {
		itemListener = listener;
	}

	public void setBackProcessor(BackProcessor processor) {
		backProcessor = processor;
	}

	/** Where a choice made in the window is reported (MenuNode hands its title and value over). */
	public BackProcessor getCallback() {
		return backProcessor;
	}

	public void removeListener(ComponentClickListener listener) {
		if (applyListener == listener) {
			setListener(null);
		}
		if (confirmListener == listener) {
			addListener(null);
		}
	}

	/** The back key: a dismissable window closes and its back processor hears of it. */
	public void onBack() {
		if (!dismissable && backProcessor == null) {
			return;
		}
		DialogManager.closeAndRefresh(this);
		if (backProcessor != null) {
			backProcessor.processBack(null);
		}
	}

	/** Map popups report the arrival of their data. */
	public void setStatus(boolean status) {
		this.status = status;
		LockEventManager.markRepaint();
	}

	@Override
	public void componentClick(AbstractComponent source, int x, int y, int action) {
		if (autoHide && dialogType == 3) {
			DialogManager.closeAndRefresh(this);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		menuItem = content = contentRoot = page = null;
		contentPanel = contentPane = listBox = null;
		buttonBar = null;
		owner = null;
		backProcessor = null;
	}

	/** Wraps the text view's label into one TextItem per line at the dialog's content width. */
	public static void refreshText(LinkComponent view) {
		if (view == null) {
			return;
		}
		if (view.children == null) {
			view.children = new java.util.ArrayList();
		}
		view.children.clear();
		Object style = view.canvas != null ? view.canvas : GraphicsHelper.createTextStyle(0, 0, 8);
		if (fontSize > 0) {
			GraphicsHelper.setFontSize(style, fontSize);
		}
		String text = view.label == null ? "" : view.label;
		int lineWidth = Math.max(windowWidth - 8 * ScreenConfig.densityScale, 1);
		String[] lines = StringUtil.split(text, "\n");
		for (int i = 0; lines != null && i < lines.length; i++) {
			String rest = lines[i];
			do {
				String line = com.calvolia.adapter.TextWrapper.create().firstLine(rest, lineWidth, style, false, view.graphics);
				if (line == null || line.length() == 0) {
					line = rest;
				}
				TextItem item = new TextItem();
				item.owner = view;
				item.setText(line);
				item.setBackgroundValue(defaultSetting);
				view.children.add(item);
				rest = rest.substring(Math.min(line.length(), rest.length()));
			} while (rest.length() > 0);
		}
	}

	/** Takes the sizes from the screen's length (ScreenConfig calls this on each screen change). */
	public static void applyWidth(int screenLength) {
		baseWidth = screenLength;
		windowWidth = screenLength * dialogWidthPercent / 100;
		windowHeight = windowWidth * 3 / 4;
		width = windowWidth;
		height = ScreenConfig.screenHeight * 3 / 4;
		popupWidth = windowWidth;
		popupHeight = windowWidth;
		defaultWidth = windowWidth;
		defaultHeight = windowWidth / 2;
		ScrollLayout.updateHeadRange();
		hasMenu = activeImage != null;
		overlayEnabled = activeImageAlt != null;
		hasFooter = activeImageAlt != null;
		overlayHeight = ScreenConfig.headerHeight;
	}

	public static Object[] getMenuItems() {
		return activeImage;
	}

	public static Object[] getOverlayFrames() {
		return activeImageAlt;
	}

	public static Object[] getFooterFrames() {
		return activeImageAlt;
	}

	/** The app's dialog description (an element with head, font, body and foot attributes). */
	public static void setDialogData(Object data) {
		dialogData = data;
	}

	public static void apply() {
		if (dialogData != null) {
			setHead(XmlUtil.getAttribute(dialogData, "head"));
			setFont(XmlUtil.getAttribute(dialogData, "font"));
			setBody(XmlUtil.getAttribute(dialogData, "body"));
			setFoot(XmlUtil.getAttribute(dialogData, "foot"));
			applyCustomDialog();
		}
		applyWidth(baseWidth > 0 ? baseWidth : Math.min(ScreenConfig.screenWidth, ScreenConfig.screenHeight));
	}

	public static void setButtonWidth(int percent) {
		buttonWidthPercent = percent;
	}

	public static void setHead(String color) {
		if (!StringUtil.isEmpty(color)) {
			headColor = StringUtil.parseColor(color, -1);
		}
	}

	public static void setBody(String color) {
		if (!StringUtil.isEmpty(color)) {
			bodyColor = StringUtil.parseColor(color, -1);
		}
	}

	public static void setFoot(String color) {
		if (!StringUtil.isEmpty(color)) {
			footColor = StringUtil.parseColor(color, -1);
		}
	}

	/** A colour ("#rrggbb") sets the message colour, a number the message font size. */
	public static void setFont(String font) {
		if (StringUtil.isEmpty(font)) {
			return;
		}
		if (font.startsWith("#") || font.startsWith("0x")) {
			defaultSetting = StringUtil.parseColor(font, defaultSetting);
		} else {
			fontSize = StringUtil.parseInt(font, -1) * ScreenConfig.densityScale;
		}
	}

	/** Applies the custom colours to the dialogs on the stack and the current one. */
	public static void applyCustomDialog() {
		if (DialogManager.currentDialog != null) {
			DialogManager.currentDialog.prepare();
		}
		for (int i = 0; i < DialogManager.dialogStack.size(); i++) {
			((MapStatusSink) DialogManager.dialogStack.elementAt(i)).prepare();
		}
	}

	/** A screen point and box (the anchor the window opens at) and the frame's alignment. */
	public static final class Anchor {
		public int x, y, width, height, centerX, centerY, align;
	}

	/** Whether a map popup follows the current location. */
	public static final class Tracker {
		public boolean tracking;
	}

	/** The box a window belongs to: target is the MessageBox that takes its clicks. */
	public static final class Holder {
		public final MessageBox target;

		Holder(MessageBox target) {
			this.target = target;
		}
	}
}
