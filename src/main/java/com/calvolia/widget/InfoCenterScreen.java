/*
 * A message-centre page that reads stored info items through a SqliteStore handle. Items appear
 * either as one flat list in mainBox or, for larger stores, grouped by icon in a sub-screen built
 * from form XML. reloadItems chooses the flat or grouped path from the record count and the
 * fullListMode and forceListMode flags; createNextScreen and processBack consult the same flags.
 * Read state lives in each item's type and is written back with updateValues on Android or
 * updateBytes elsewhere, while the static unreadCount tracks items of type 0. Taps arrive through
 * onLayout and componentClick.
 */
package com.calvolia.widget;

import java.util.Vector;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.data.SqliteStore;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.settings.SettingsStore;
import com.calvolia.state.SyncState;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;

public class InfoCenterScreen extends BasePage implements OnLayoutListener,
		ComponentClickListener, BackProcessor {

	public Object dataHandle = null;

	/**
	 * Set true by createNextScreen, and false again by onItemAdded when it stores a mode 0 item.
	 */
	public static boolean refreshPending = false;
	/** True while the message centre is on screen. */
	public static boolean showing = false;
	/** Pushed messages not yet taken from the title bar hint. */
	public int pendingCount = 0;

	/**
	 * reloadItems takes the flat path when the store has fewer than 20 records and this flag is
	 * false, or whenever forceListMode is true. Example: 15 records with both flags false gives
	 * the flat list; 25 records gives groups.
	 */
	public boolean fullListMode = false;
	static boolean forceListMode = false;

	/**
	 * Appended to "INFO_LIST" to form the key passed to loadInfoList.
	 */
	private String listKeyPrefix = AppManager.currentApp.appId;

	public boolean changed = false;

	public int errorCount = 0;

	ItemList mainBox;

	String[] fieldNames = null;

	String[] fieldTypes = null;

	BasePage subScreen = null;

	/**
	 * One Vector per distinct icon; each holds InfoItems, and its first element supplies the icon
	 * used for matching and captions.
	 */
	public Vector groupedItems = new Vector();

	Object formElement = null;

	Object listBoxElement = null;

	/**
	 * activeBox is the list that setAllItemsState and the sort command act on; it moves between
	 * mainBox, filterBox and detailBox.
	 */
	ItemList activeBox, filterBox, detailBox;

	boolean groupMatched = false;

	public InfoCenterScreen() {
		super("mode:infocenter", (byte) 6);
		panel.titleBar = titleBar;
		commands.label = titleBar;
		commands.label.enabled3 = false;
		try {
			fieldNames = getFieldNames();
			fieldTypes = getFieldTypes();
			// The loader's data is loaded only once, and every later InfoCenterScreen reuses that
			// handle.
			if (InfoListLoader.getInstance().data == null) {
				InfoListLoader.getInstance().loadInfoList(
						"INFO_LIST" + listKeyPrefix, true);
			}
			dataHandle = InfoListLoader.getInstance().data;
			panel.acceptValue(Strings.infoTitle);

			body = new SwipeView(0,
					(titleBar.getY() + titleBar.getHeight()),
					ScreenConfig.screenWidth, ScreenConfig.availableHeight, true);
			((SwipeView) body).stretchHead = true;

			mainBox = new SearchResultHandler(this, ScreenConfig.screenWidth,
					true);

			reloadItems();

			mainBox.setItemListener(this);
			mainBox.setX(0);
			mainBox.setY(0);
			mainBox.setKeepFocus(false);
			activeBox = mainBox;

			MenuEntry sortOption = new MenuEntry();
			sortOption.setCaption(Strings.sortLabel);
			sortOption.setMode((byte) 9);
			sortOption.setClickListener(this);

			body.appendChild(mainBox);

			MenuEntry groupOption = new MenuEntry();
			groupOption.setCaption(Strings.filterLabel);
			groupOption.setMode((byte) 5);

			HtmlBuilder.buildCommands(null, commands, this);
			commands.updateRightItem(FrameManager.getInstance().closeCommand);

			commands.updateLeftItem(groupOption);

			MenuEntry refreshOption = new MenuEntry();
			refreshOption.setCaption(Strings.refreshLabel);
			refreshOption.setClickListener(this);
			MenuEntry downloadOption = new MenuEntry();
			downloadOption.setCaption(Strings.downloadLabel);
			downloadOption.setClickListener(this);
			MenuEntry deleteOption = new MenuEntry();
			deleteOption.setCaption(Strings.deleteLabel);
			deleteOption.setClickListener(this);
			MenuEntry exitOption = new MenuEntry();
			exitOption.setCaption(Strings.exitLabel);
			exitOption.setClickListener(this);

			// When mainBox has children, its first child becomes the second menu entry, giving six
			// entries instead of five. mainBox.children is cleared in both cases.
			if (mainBox.children != null) {
				commands.children = new MenuEntry[6];
				commands.children[0] = deleteOption;
				commands.children[1] = mainBox.children[0];
				commands.children[2] = downloadOption;
				commands.children[3] = refreshOption;
				commands.children[4] = sortOption;
				commands.children[5] = exitOption;
				mainBox.children = null;
			} else {
				commands.children = new MenuEntry[5];
				commands.children[0] = deleteOption;
				commands.children[1] = downloadOption;
				commands.children[2] = refreshOption;
				commands.children[3] = sortOption;
				commands.children[4] = exitOption;
				mainBox.children = null;
			}
			screen.addItems(commands.children, true);
			setCommandListener(ClickDispatcher.getInstance());
			screen.setItemListener(this);
			if (screen.body instanceof ItemList) {
				if (((ItemList) screen.body).itemCount == 0) {
					titleBar.rightVisible = false;
				} else {
					titleBar.rightVisible = true;
				}
				// When the body holds exactly one MenuEntry with an empty children list, its text
				// and icon move to the title bar's right side and it becomes the left command.
				if (((ItemList) screen.body).itemCount == 1
						&& screen.body.firstChild != null
						&& screen.body.firstChild instanceof MenuEntry
						&& (((MenuEntry) screen.body.firstChild).children != null && ((MenuEntry) screen.body.firstChild).children
								.size() == 0)) {
					titleBar.setRightText(
							((MenuEntry) screen.body.firstChild).getText(),
							SettingsStore.primaryLeft);
					titleBar.setRightIcon((Object) null);
					if (((MenuEntry) screen.body.firstChild).icon != null) {
						titleBar.setRightIcon(((MenuEntry) screen.body.firstChild).icon
								.getImage());
					}
					commands.updateLeftItem(((MenuEntry) screen.body.firstChild));
				}
			}
			panel.setVisible(false);

			// Position 0 adds the title bar before the body and position 1 after it, which sets
			// the order of the sub-components.
			if (titleBar.getPosition() == 0) {
				addSubComponent(titleBar);
			}

			addSubComponent(body);

			if (titleBar.getPosition() == 1) {
				addSubComponent(titleBar);
			}

			addSubComponent(commands);
			commands.setVisible(false);
			viewWidth = 6;
			titleBar.acceptValue(panel.getTitle());
			titleBar.onPause();
			((SwipeView) body).settleBoth();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int unreadCount = 0;

	/**
	 * Returns early when the type already matches, so unreadCount is not shifted twice. Otherwise
	 * a renderId below 1 adds one unread and any other value removes one; e.g. renderId 0 on a
	 * type 1 item adds 1.
	 */
	private void setItemState(byte renderId, InfoItem item) {
		if (item.type == renderId) {
			return;
		}
		item.type = renderId;
		if (ScreenConfig.platformName == "Android") {
			Object[] mi = item.toArray();
			SqliteStore.updateValues(dataHandle, item.getRecordId(), fieldNames, mi);
		} else {
			byte[] ib = item.joinTexts();
			SqliteStore.updateBytes(dataHandle, item.getRecordId(), ib, 0, ib.length);
		}
		if (renderId < 1) {
			addUnreadCount(1);
		} else {
			addUnreadCount(-1);
		}
		UiManager.getInstance().updateListenerValues();
		item.refreshView();
	}

	/**
	 * Every item in activeBox is cast to InfoItem and passed through setItemState.
	 */
	private void setAllItemsState(byte renderId) {
		BaseComponent[] itemList = activeBox.getItems();
		if (itemList == null || itemList == null) {
			return;
		}
		for (int i = 0; i < itemList.length; i++) {
			setItemState(renderId, (InfoItem) itemList[i]);
		}
	}

	/** The list of the sub-screen the detail box shows. */
	static ItemList resolveSubScreen(InfoCenterScreen owner, BasePage subScreen) {
		return owner.setTitleWidth(subScreen);
	}

	/**
	 * Walks the page body's children from firstChild along previous and returns the first
	 * ItemList. It returns null if there is none or if plan is not a Page.
	 */
	private ItemList setTitleWidth(BasePage plan) {
		if (plan instanceof Page) {
			AbstractComponent comp = ((Page) plan).getBody().firstChild;
			for (; comp != null; comp = comp.previous) {
				if (comp instanceof ItemList) {
					return (ItemList) comp;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Each group yields one unchecked listitem whose caption holds the icon padded with spaces,
	 * then the count. Example: three items with icon "news" give " news " and "(3)". onLayout
	 * later strips the part from "(" to recover the icon.
	 */
	private void populateGroups(Object lb) {
		for (int i = 0; i < groupedItems.size(); i++) {
			Object ol = XmlUtil.createElement(lb, "listitem");
			XmlUtil.setAttribute(ol, "checked", "false");
			Object os = XmlUtil.createElement(ol, "caption");
			XmlUtil.insertChild(os, (Object) (" "
					+ ((InfoItem) ((Vector) groupedItems.elementAt(i))
							.elementAt(0)).icon + " "), 4);
			XmlUtil.insertChild(ol, os, 2);
			XmlUtil.insertChild(os, (Object) ("(" + ((Vector) groupedItems.elementAt(i)).size() + ")"),
					4);
			XmlUtil.insertChild(lb, ol, 2);
		}
	}

	public static int addUnreadCount(int inc) {
		unreadCount += inc;
		return unreadCount;
	}

	/**
	 * Resets unreadCount and rebuilds from the store. Records are read from the highest index down
	 * to 1 and placed from the end of list, and a null record is skipped without taking a slot. On
	 * Android the count comes from count; elsewhere it is nextId minus one.
	 */
	public void reloadItems() {
		unreadCount = 0;
		if (mainBox != null) {
			mainBox.reset();
		}
		groupedItems.removeAllElements();
		int count = SqliteStore.count(dataHandle);
		InfoItem[] list = new InfoItem[count];
		if ((list.length < 20 && !fullListMode) || forceListMode) {
			int cnt = 0;
			if (ScreenConfig.platformName == "Android") {
				cnt = SqliteStore.count(dataHandle);
			} else {
				cnt = SqliteStore.nextId(dataHandle) - 1;
			}
			int id = list.length - 1;
			// An empty store returns here, leaving unreadCount at 0 and mainBox empty.
			if (id == -1) {
				return;
			}

			for (int i = cnt; i > 0; --i) {
				try {
					Object[] values = SqliteStore.readRecord(dataHandle, i,
							fieldNames, fieldTypes);
					if (values == null) {
						continue;
					}
					list[id] = new InfoItem();
					list[id].restore(values);
					int sid = SqliteStore.findId(dataHandle, i);
					if (sid != -1) {
						list[id].setId(sid);
					}
					if (list[id].type == 0) {
						addUnreadCount(1);
					}

					list[id].refreshView();
					// Each item is added at position 0 of mainBox as it is read.
					mainBox.addItem(list[id], 0, false);
					--id;
				} catch (Exception exc_02) {
					exc_02.printStackTrace();
				}
			}
			((SwipeView) body).fillHeight = (mainBox.getHeight() + ScreenConfig.headerHeight);
			((SwipeView) body).layoutContent();
		} else {
			if (filterBox == null) {
				filterBox = new SearchTask(this, ScreenConfig.screenWidth, true);
			}

			int cnt = 0;
			if (ScreenConfig.platformName == "Android") {
				cnt = SqliteStore.count(dataHandle);
			} else {
				cnt = SqliteStore.nextId(dataHandle) - 1;
			}
			int id = list.length - 1;
			if (id == -1) {
				return;
			}

			for (int i = cnt; i > 0; --i) {
				try {
					Object[] values = SqliteStore.readRecord(dataHandle, i,
							fieldNames, fieldTypes);
					if (values == null) {
						continue;
					}
					list[id] = new InfoItem();
					list[id].restore(values);
					int sid = SqliteStore.findId(dataHandle, i);
					if (sid != -1) {
						list[id].setId(sid);
					}
					// records with the same icon are collected into one group
					if (groupedItems.size() != 0) {
						for (int j = 0; j < groupedItems.size(); j++) {
							if (list[id].icon
									.equals(((InfoItem) ((Vector) groupedItems
											.elementAt(j)).elementAt(0)).icon)) {
								((Vector) groupedItems.elementAt(j))
										.addElement(list[id]);
								groupMatched = true;
								break;
							} else {
								groupMatched = false;
							}
						}
						if (!groupMatched) {
							Vector vc = new Vector();
							vc.addElement(list[id]);
							groupedItems.addElement(vc);
						}
					} else {
						Vector vc = new Vector();
						vc.addElement(list[id]);
						groupedItems.addElement(vc);
					}

				} catch (Exception exc_02) {
					exc_02.printStackTrace();
				}
				if (list[id].type == 0) {
					addUnreadCount(1);
				}
				--id;
			}
		}
	}

	/**
	 * With fewer than 20 records and fullListMode off, a new InfoCenterScreen is shown. Otherwise
	 * the form is built, and built a second time when there is more than one group. With exactly
	 * one group, forceListMode stays true so later reloads take the flat path. The sub-screen is
	 * shown in both of these cases.
	 */
	public BasePage createNextScreen() {
		refreshPending = true;
		boolean cond = false;
		int count = SqliteStore.count(dataHandle);
		InfoItem[] list = new InfoItem[count];
		if (list.length < 20 && !fullListMode) {
			forceListMode = false;
			fullListMode = false;
		} else {
			forceListMode = false;
			buildFormView();
			if (groupedItems.size() == 1) {
				forceListMode = true;
				fullListMode = false;
			} else {
				forceListMode = false;
				buildFormView();
			}
			fullListMode = true;
			cond = true;
		}
		BasePage next;
		if (cond) {
			LayoutManager.getInstance().showDialogMenu(subScreen);
			next = subScreen;
		} else {
			next = new InfoCenterScreen();
			LayoutManager.getInstance().showDialogMenu(next);
		}
		return next;
	}

	public void resetFullMode() {
		fullListMode = false;
	}

	/**
	 * Parallel to getFieldTypes by index. readRecord, updateValues and insertValues all take the
	 * fields in this order.
	 */
	public String[] getFieldNames() {
		return new String[] { "id", "Info_Sort", "state", "infoType", "caption",
				"recordEle", "value" };
	}

	public String[] getFieldTypes() {
		return new String[] { "Integer", "String", "Byte", "Byte", "String",
				"byte[]", "String" };
	}

	/**
	 * A mode 0 item gets the next store id and is inserted as both values and bytes, then added to
	 * mainBox and the view is laid out again. unreadCount is raised to 0 if negative before it
	 * counts the new item. Any other mode only marks SyncState busy and counts an error.
	 */
	public void onItemAdded(InfoItem item) {
		if (item.mode == 0) {
			refreshPending = false;
			item.setId(SqliteStore.nextId(dataHandle));

			Object[] mi = item.toArray();

			byte[] b = item.joinTexts();
			SqliteStore.insertValues(dataHandle, fieldNames, mi, b, 0, b.length);

			item.setClickListener(mainBox.getClickListener());

			if (mainBox.firstChild == null) {
				mainBox.addItem(item, 0, false);
			} else {
				mainBox.swapChildren((AbstractComponent) null, (AbstractComponent) item, false);
			}

			((SwipeView) body).setHeight(ScreenConfig.availableHeight);
			((SwipeView) body).fillHeight = mainBox.getHeight();
			((SwipeView) body).layoutContent();
			if (unreadCount < 0) {
				unreadCount = 0;
			}
			addUnreadCount(1);
			if (FrameManager.getCurrentFrame() != null) {
				FrameManager.getCurrentFrame().onPause();
			}
		} else {
			SyncState.busy = true;
			++errorCount;
		}
		UiManager.getInstance().updateListenerValues();
	}

	@Override
	public void onLayout(ItemList il, BaseComponent item, int x,
			int y, int type) {
		// Items in the main or detail box are marked read through toggleItemRead when the tap
		// at x, y misses the item's check box.
		if (item == null) {
			return;
		}
		// A tap that lands on the item's icon area does not mark the item read.
		if (il.equals(mainBox) || il.equals(detailBox)) {
			if (item instanceof InfoItem) {
				InfoItem mi = ((InfoItem) item);
				if (!mi.hitsIcon(x, y)) {
					toggleItemRead(mi);
				}
			}
		}
		String title;
		// The group title is the text before the space that precedes "(", trimmed; e.g. "news (3)"
		// gives "news". Text whose "(" is at index 0 or absent is used whole.
		if (item.getText().indexOf("(") > 0) {
			title = item.getText().substring(0, item.getText().indexOf("(") - 1).trim();
		} else {
			title = item.getText();
		}
		// In the group list, the first group whose icon equals the title and which has items fills
		// a new detailBox. That box replaces the body's content, becomes activeBox and is shown as
		// a frame.
		if (il.equals(filterBox)) {
			for (int i = 0; i < groupedItems.size(); i++) {
				String icon = ((InfoItem) ((Vector) groupedItems.elementAt(i))
						.elementAt(0)).icon;
				if (title != null) {
					if (title.equals(icon)) {
						detailBox = new LoadCallback(this,
								ScreenConfig.screenWidth, false);
						for (int k = 0; k < ((Vector) groupedItems.elementAt(i))
								.size(); k++) {
							((InfoItem) ((Vector) groupedItems.elementAt(i))
									.elementAt(k)).refreshView();
							detailBox.addItem((InfoItem) ((Vector) groupedItems
									.elementAt(i)).elementAt(k), 0, false);
						}
						if (detailBox.itemCount != 0) {
							body.reset();
							mainBox.setX(0);
							detailBox.setY(0);
							detailBox.setKeepFocus(false);
							detailBox.setItemListener(this);
							body.addSubComponent(detailBox, true);
							if (commands != null && commands.label != null) {
								commands.label = null;
							}
							commands.refreshItems();
							((SwipeView) body).settleBoth();
							LayoutManager.getInstance().showDialogMenu(this);
							UiManager.openFrame(this, "_blank");
							activeBox = detailBox;
							LockEventManager.markRepaint();
							return;
						}
					}
				}
			}

		}

	}

	/**
	 * One-way: only mode 0 items are handled, and type 0 becomes 1. Already-read items still
	 * navigate to the url built from data.
	 */
	public void toggleItemRead(InfoItem item) {
		Object url = StringUtil.formatSize(item.data);
		if (item.mode == 0) {
			if (item.type == 0) {
				item.type = 1;
				if (ScreenConfig.platformName == "Android") {
					Object[] o = item.toArray();
					SqliteStore.updateValues(dataHandle, item.getRecordId(),
							fieldNames, o);
				} else {
					byte[] ib = item.joinTexts();
					SqliteStore.updateBytes(dataHandle, item.getRecordId(), ib, 0,
							ib.length);
				}
				item.refreshView();
				// unreadCount drops only on an actual change from 0 to 1, so a repeated tap does
				// not lower it again.
				addUnreadCount(-1);
				UiManager.getInstance().updateListenerValues();
				if (FrameManager.getCurrentFrame() != null) {
					FrameManager.getCurrentFrame().onPause();
				}
			}
			UiManager.getInstance().navigate(url);
		}
	}

	@Override
	public void createHandle(Object type, Object data) {
	}

	/**
	 * Builds an msc form with head, body and foot. reloadItems runs before populateGroups so the
	 * listbox reflects current groups. The resulting frame's first ItemList becomes filterBox and
	 * activeBox. Exceptions are printed and leave earlier fields as they were.
	 */
	public void buildFormView() {
		try {
			formElement = XmlUtil.createElement(null, "msc");
			XmlUtil.setAttribute(formElement, "type", "form");
			Object head = XmlUtil.createElement(formElement, "head");
			XmlUtil.insertChild(formElement, head, 2);
			Object body = XmlUtil.createElement(formElement, "body");
			XmlUtil.insertChild(formElement, body, 2);
			reloadItems();
			listBoxElement = XmlUtil.createElement(body, "listbox");
			XmlUtil.setAttribute(listBoxElement, "mode", "info");
			XmlUtil.setAttribute(listBoxElement, "dock", "fill");
			populateGroups(listBoxElement);
			XmlUtil.insertChild(body, listBoxElement, 2);
			Object foot = XmlUtil.createElement(formElement, "foot");
			XmlUtil.insertChild(formElement, foot, 2);
			if (subScreen != null) {
				subScreen = null;
			}
			subScreen = FrameManager.createFrame(formElement,
					"mod:infocenter", (byte) 6, null);
			subScreen.setEventHandler(this);
			filterBox = setTitleWidth(subScreen);
			filterBox.setItemListener(this);
			activeBox = filterBox;
			subScreen.panel.acceptValue(Strings.groupLabel);
			setCommandListener(ClickDispatcher.getInstance());
			subScreen.viewWidth = 6;
		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

	@Override
	public void componentClick(AbstractComponent item, int index, int x, int y) {
		if (item == UiManager.getInstance().pageQueue.getDismissItem()) {
			UiManager.getInstance().pageQueue.dismiss();
		} else {
			if (item instanceof MenuEntry) {
				MenuEntry option = ((MenuEntry) item);
				// Entries are told apart by getKind 9 first, then by caption text.
				if (option.getKind() == 9) {
					if (detailBox != null && detailBox.activeChild != null) {
						activeBox = detailBox;
					}
					// mainBox is checked last, so its selection wins over the detail box's. The
					// sort dialog appears only when the chosen box has a selection and items;
					// otherwise the popup is just hidden.
					if (mainBox.activeChild != null) {
						activeBox = mainBox;
					}
					if (activeBox.activeChild != null
							&& activeBox.getItems() != null) {
						UiManager.getInstance().pageQueue.clearButtons();
						UiManager.getInstance().pageQueue.setCallback(
								new ClickHandler(this));
						UiManager.getInstance().pageQueue
								.showMessage(MessageBox.title, Strings.sortMessage,
								(byte) 2);
					} else {
						PopupManager.hideCurrent();
					}
				} else if (option.getText().equals(Strings.refreshLabel)) {
					// Refresh sets every item in activeBox to type 0, which reloadItems counts as
					// unread; download sets type 1.
					setAllItemsState((byte) 0);
					PopupManager.hideCurrent();
				}

				else if (option.getText().equals(Strings.downloadLabel)) {
					setAllItemsState((byte) 1);
					PopupManager.hideCurrent();
				}

				else if (option.getText().equals(Strings.deleteLabel)) {
					// Delete passes the selected item of the detail box and then of the main box
					// through toggleItemRead.
					if (detailBox != null && detailBox.activeChild != null) {
						toggleItemRead((InfoItem) detailBox.activeChild);
					}
					if (mainBox != null && mainBox.activeChild != null) {
						toggleItemRead((InfoItem) mainBox.activeChild);
					}
					PopupManager.hideCurrent();
				} else if (option.getText().equals(Strings.exitLabel)) {
					UiManager.getInstance().mainQueue.dismiss();
					UiManager.getInstance().clearTransitions();
					PopupManager.hideCurrent();
				}
			}
		}
	}

	@Override
	public void dispose() {
		MscLogger.error("dispose infocenter");
	}

	@Override
	public Object processBack(Object target) {
		BasePage next;
		if (this.fullListMode) {
			buildFormView();
			subScreen.body.activate(true, false);
			next = subScreen;
		} else {
			next = new InfoCenterScreen();
		}
		return next;
	}

}
