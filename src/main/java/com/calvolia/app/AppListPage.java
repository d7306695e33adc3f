/*
 * Builds and drives the installed-application list screen. build() assembles an XML form document
 * with one item per entry in AppManager.appList, turns it into a frame through FrameManager, and
 * registers this object as the frame's event handler, list item listener, menu click listener and
 * back processor. The frame is tagged with transitionType 2, which onLayout and processBack check
 * to recognise it. Each item's href holds the app id, which selecting, laying out and uninstalling
 * read back. onItemChanged and removeItem set dirty so the next back navigation rebuilds the list.
 */
package com.calvolia.app;

import com.calvolia.adapter.MscLogger;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.widget.Assets;
import com.calvolia.widget.BaseComponent;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.BasePage;
import com.calvolia.widget.CheckBoxGroup;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.Constants;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.ItemList;
import com.calvolia.widget.ListItem;
import com.calvolia.widget.MenuEntry;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.OnLayoutListener;
import com.calvolia.widget.Page;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.ScreenPanel;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WidgetContainer;

import java.util.ArrayList;
import java.util.Vector;

class AppListPage implements OnLayoutListener,
		ComponentClickListener, BackProcessor {

	private AppManager owner = null;
	/**
	 * Frame produced by the latest build(); replaced on every rebuild.
	 */
	public BasePage page = null;
	/**
	 * List widget found in the built frame, or null if it holds none; removeItem and the select
	 * and uninstall actions read it.
	 */
	CheckBoxGroup listBox = null;
	public boolean visible = true;
	public boolean active = true;
	public boolean enabled = true;
	/**
	 * Set when the shown list may no longer match the installed apps; processBack rebuilds the
	 * page and clears it.
	 */
	boolean dirty = false;

	public AppListPage(AppManager owner) {
		this.owner = owner;
	}

	/**
	 * Walks the body's children from firstChild along the previous links and returns the first
	 * CheckBoxGroup; a page that is not a Page, or has no such child, yields null.
	 */
	private CheckBoxGroup findListBox(BasePage page) {
		if (page instanceof Page) {
			AbstractComponent com = ((Page) page).getBody().firstChild;

			while (com != null) {
				if (com instanceof CheckBoxGroup)
					return (CheckBoxGroup) com;
				com = com.previous;
			}
		}

		return null;
	}

	private void fillItems(Object listbox) {

		// The count is taken once and index 0 is removed that many times, because every removal
		// shifts the remaining children down; removing at i would skip every second child.
		int cnt = XmlUtil.getChildCount(listbox);

		// 清空
		for (int i = 0; i < cnt; i++) {
			XmlUtil.removeChildAt(listbox, 0);
		}

		ArrayList<MscApplication> appList = AppManager.appList;

		// 填装
		int len = appList.size();

		for (int i = 0; i < len; i++) {
			MscApplication app = appList.get(i);
			Object item = buildItem(app);
			XmlUtil.insertChild(listbox, item, 2);

		}
	}

	/**
	 * Builds one listitem with an optional icon, an unchecked state, the app id as href, the app
	 * name as caption, and two subtitle blocks (sndcaption and digest) holding identical content:
	 * the version in bold followed by the start time.
	 */
	private Object buildItem(MscApplication app) {
		Object item = XmlUtil.createElement(null, "listitem");

		// The icon path is relative to the app, so it is prefixed with the app root; apps without
		// an icon get no icon attribute.
		if (!StringUtil.isEmpty(app.appIcon)) {
			XmlUtil.setAttribute(item, "icon", app.getAppRoot() + app.appIcon);
		}

		XmlUtil.setAttribute(item, "checked", "false");
		XmlUtil.setAttribute(item, "href", app.appId);
		Object caption = XmlUtil.createElement(item, "caption");
		XmlUtil.insertChild(caption, app.appName, 4);
		XmlUtil.insertChild(item, caption, 2);
		Object sndCaption = XmlUtil.createElement(item, "sndcaption");
		Object digest = XmlUtil.createElement(item, "digest");
		Object sndFont = XmlUtil.createElement(sndCaption, "font");

		XmlUtil.insertChild(sndCaption, sndFont, 2);
		Object digestFont = XmlUtil.createElement(digest, "font");

		XmlUtil.insertChild(digest, digestFont, 2);

		XmlUtil.setAttribute(sndFont, "size", "normal");
		XmlUtil.setAttribute(sndFont, "color", String
				.valueOf(Constants.digestColor));

		XmlUtil.setAttribute(digestFont, "size", "normal");
		XmlUtil.setAttribute(digestFont, "color", String
				.valueOf(Constants.digestColor));

		Object strong = XmlUtil.createElement(sndFont, "strong");
		XmlUtil.insertChild(strong, app.appVersion, 4);
		XmlUtil.insertChild(sndFont, strong, 2);
		strong = XmlUtil.createElement(digestFont, "strong");
		XmlUtil.insertChild(strong, app.appVersion, 4);
		XmlUtil.insertChild(digestFont, strong, 2);

		// A start time of 0 means none is recorded yet: the current time is shown and saved on the
		// app, so later rebuilds keep showing that first time.
		if (app.startTime == 0) {
			XmlUtil.insertChild(sndFont, "　"
					+ StringUtil.formatTime(System.currentTimeMillis(), (byte) 0), 4);
			XmlUtil.insertChild(digestFont, "　"
					+ StringUtil.formatTime(System.currentTimeMillis(), (byte) 0), 4);

			app.startTime = System.currentTimeMillis();
		} else {
			XmlUtil.insertChild(sndFont, "　" + StringUtil.formatTime(app.startTime, (byte) 0), 4);
			XmlUtil.insertChild(digestFont, "　" + StringUtil.formatTime(app.startTime, (byte) 0), 4);
		}

		XmlUtil.insertChild(item, sndCaption, 2);
		XmlUtil.insertChild(item, digest, 2);

		return item;
	}

	/**
	 * With reload true the installed apps are reloaded first; false reuses AppManager.appList as
	 * it stands.
	 */
	BasePage open(boolean reload) {
		if (reload) {
			owner.loadInstalledApps();
		}

		build();
		page.transitionType = 2;
		return page;

	}

	/**
	 * Each call discards the previous frame and builds a new one, so listBox and the menu panel
	 * are recreated as well.
	 */
	void build() {
		Object msc = XmlUtil.createElement(null, "msc");
		XmlUtil.setAttribute(msc, "id", "_applist_");
		XmlUtil.setAttribute(msc, "type", "form");

		Object head = XmlUtil.createElement(msc, "head");
		XmlUtil.insertChild(msc, head, 2);

		Object element = XmlUtil.createElement(head, "title");
		XmlUtil.insertChild(element, Strings.appListTitle, 4);
		XmlUtil.insertChild(head, element, 2);

		Object body = XmlUtil.createElement(msc, "body");
		XmlUtil.insertChild(msc, body, 2);

		Object listbox = XmlUtil.createElement(body, "listbox");
		XmlUtil.setAttribute(listbox, "mode", "applist");
		XmlUtil.setAttribute(listbox, "dock", "fill");
		fillItems(listbox);
		XmlUtil.insertChild(body, listbox, 2);

		element = XmlUtil.createElement(msc, "foot");
		XmlUtil.insertChild(msc, element, 2);

		if (page != null) {
			page = null;
		}

		String context = new String(XmlUtil.toBytes(msc));
		MscLogger.logInfo("applist:" + context);
		
		page = FrameManager.createFrame(msc,
				"mod:applist.xml", (byte) 2, null);
		page.transitionType = 2;
		page.setEventHandler(this);

		// Must run after createFrame, since the list widget only exists in the built frame.
		listBox = findListBox(page);

		if (listBox != null)
			listBox.setItemListener(this);
		page.setLayoutOptions(true, false);

		// The menu panel is half the screen width; for a width of 240 the shift gives 120.
		page.menuPanel = new ScreenPanel(
				ScreenConfig.screenWidth >> 1, null);

		// All five entries share this object as click listener, and componentClick tells them
		// apart only by caption, so these captions must stay distinct.
		MenuEntry homeItem = new MenuEntry();
		homeItem.setCaption(Strings.homeCaption);
		homeItem.setClickListener(this);
		page.menuPanel.addItem(homeItem, true);

		MenuEntry appListItem = new MenuEntry();
		appListItem.setCaption(Strings.appListCaption);
		appListItem.setClickListener(this);
		page.menuPanel.addItem(appListItem, true);

		MenuEntry uninstallItem = new MenuEntry();
		uninstallItem.setClickListener(this);
		uninstallItem.setCaption(Strings.uninstallCaption);
		page.menuPanel.addItem(uninstallItem, true);


		MenuEntry aboutItem = new MenuEntry();
		aboutItem.setCaption(Strings.aboutCaption);
		aboutItem.setClickListener(this);
		page.menuPanel.addItem(aboutItem, true);

		MenuEntry exitItem = new MenuEntry();
		exitItem.setCaption(Strings.exitCaption);
		exitItem.setClickListener(this);
		page.menuPanel.addItem(exitItem, true);

		page.softKeyBar.updateLeftItem(new MenuEntry(Strings.menuCaption));
		page.softKeyBar.getLeftItem().setIcon(Assets.getInstance().getMenuIcon());
		page.softKeyBar.fixHttpScheme(Strings.backCaption);


		MenuEntry btn = new MenuEntry();
		btn.setCaption(Strings.backCaption);
		page.softKeyBar.setRightItem(btn);

		page.setBackProcessor(this);
		page.softKeyBar.getLeftItem().setActive(true);
	}

	void onItemChanged(MscApplication app) {
		dirty = true;

	}

	/**
	 * Opens the laid-out item's app, but only while the current frame carries transitionType 2;
	 * any other frame, or none, is ignored.
	 */
	@Override
	public void onLayout(ItemList list, BaseComponent com,
			int viewportWidth, int left, int top) {

		BasePage page = FrameManager.getCurrentFrame();

		if (page == null || page.transitionType != 2) {
			return;
		}

		String id = com.getHref();
		// Sends the same command with the item's app id that componentClick sends when an item is
		// selected.
		owner.srcProcessor.processCmd(null, (byte) 0x1e, id);
	}

	/**
	 * Removes the first entry whose href equals appId from the live widget and marks the list
	 * dirty; build() must have run so listBox is set.
	 */
	void removeItem(String appId) {
		Vector<StyledView> entryList = listBox.entries;

		for (StyledView entry : entryList) {
			if ((entry instanceof ListItem)) {
				ListItem listItem = (ListItem) entry;
				String href = listItem.getHref();
				if (StringUtil.isEqual(appId, href)) {
					listBox.entries.remove(entry);
					// Stopping right after the removal avoids iterating on over the Vector just
					// changed, which would throw.
					break;
				}
			}
		}

		dirty = true;
	}

	/**
	 * offset carries the action: select opens the focused app when this frame is current and
	 * otherwise clears transitions and closes the popup; menu shows the current frame's menu
	 * panel; any other click from a MenuEntry is dispatched by caption.
	 */
	@Override
	public void componentClick(AbstractComponent source, int x, int y,
			int offset) {
		if (offset == WidgetContainer.ACTION_SELECT) {
			BasePage currentFrame = FrameManager.getCurrentFrame();
			if (currentFrame.equals(page)) {
				ListItem focusItem = (ListItem) listBox.getActiveLeaf();
				if (focusItem != null) {
					String id = focusItem.getHref();
					owner.srcProcessor.processCmd(null, (byte) 0x1e, id);
				}
			} else {
				UiManager instance = UiManager.getInstance();
				instance.clearTransitions();
				PopupManager.hideCurrent();
			}

		} else if (offset == WidgetContainer.ACTION_MENU) {
			PopupManager.show(FrameManager.getCurrentFrame().menuPanel);
			FrameManager.getCurrentFrame().menuPanel.setItemListener(this);

		} else if (source instanceof MenuEntry) {
			String text = ((MenuEntry) source).getCaption();
			if (text.equals(Strings.exitCaption)) {
				// 退出应用
				UiManager.getInstance().mainQueue.hide();
				UiManager instance = UiManager.getInstance();
				instance.clearTransitions();
				PopupManager.hideCurrent();
			} else if (text.equals(Strings.detailsCaption)) {
				PopupManager.hideCurrent();
			} else if (text.equals(Strings.cancelCaption)) {
				PopupManager.hideCurrent();
			} else if (text.equals(Strings.aboutCaption)) {
				UiManager.getInstance().pageQueue.setPrimaryButtonListener();
				UiManager.getInstance().pageQueue.showMessage(MessageBox.title, ScreenConfig.versionString, (byte) 0);
			} else if (text.equals(Strings.homeCaption)) {
				PopupManager.hideCurrent();
				owner.srcProcessor.processCmd(null, (byte) 24, null);
			} else if (text.equals(Strings.appListCaption)) {
				PopupManager.hideCurrent();
				owner.showAppList();
			} else if (text.equals(Strings.uninstallCaption)) {
				PopupManager.hideCurrent();
				// The focused item is read after the popup closes; with nothing focused nothing is
				// deleted.
				ListItem focusItem = (ListItem) listBox.getActiveLeaf();
				if (focusItem != null) {
					owner.deleteApp(focusItem.getHref());
				}
			}

		}
	}

	/**
	 * For an incoming page with transitionType 2: when dirty, the list is rebuilt, the new frame
	 * is pushed on the current app's page history, dirty is cleared and that frame is returned;
	 * otherwise the back caption is restored on the incoming page and the existing frame is
	 * returned. Anything else gives null.
	 */
	@Override
	public Object processBack(Object object) {
		if (object instanceof BasePage) {
			// This local shadows the page field: the checks read the incoming page, while the
			// returned value is the field.
			BasePage page = (BasePage) object;

			if (dirty) {
				if (page.transitionType == 2) {
					build();
					MscApplication currentApp = AppManager.currentApp;
					currentApp.pageHistory().push(this.page);
					dirty = false;
					return this.page;
				}
			} else {
				if (page.transitionType == 2) {
					((BasePage) object).softKeyBar
							.fixHttpScheme(Strings.backCaption);
					return this.page;
				}
			}
		}

		return null;
	}
}
