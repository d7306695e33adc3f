/*
 * Lets the user browse folders through FileUtil and pick a file name, one or more files, a folder
 * or a file path, then hands the result to a BackProcessor callback. create builds a layout that
 * depends on the browse mode, and openWithCallback must follow it: it fills the list, stores the
 * callback and opens the page. loadPath sets currentPath and parentPath, then listDirectory turns
 * the entries into NewsItems and showItems puts them in the CheckBoxGroup inside a SwipeView. Item
 * taps arrive in onLayout and command or button clicks in componentClick, which ends in
 * finishSelection or createFolder. The confirmingOverwrite and folderCreated flags carry state
 * across the overwrite confirm dialog.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

public class FileBrowser extends BasePage implements EventHandler, OnLayoutListener, ComponentClickListener {
	/**
	 * Set by createPopup to centre the popup on the screen.
	 */
	public static int popupY;
	public static int popupX;
	/**
	 * Replaced on every create call, so it holds only the most recently built browser.
	 */
	private static FileBrowser instance = null;
	public static String title = com.calvolia.display.Strings.defaultTitle;
	/**
	 * Eighty percent of the base width, for example 240 gives 192. openPopupMenu uses it for the
	 * path field with widthIsPercent set.
	 */
	public static int listWidth = MapStatusSink.baseWidth * 80 / 100;
	public CheckBoxGroup fileList = null;
	/**
	 * Usually set through setCurrentPath, which also recomputes parentPath. componentClick's
	 * new-folder branch assigns it directly and leaves parentPath unchanged.
	 */
	public String currentPath = null;
	/**
	 * "/" when currentPath equals rootPath, otherwise the result of getParentPath. It prefixes the
	 * title and becomes the target of the parent entry.
	 */
	private String parentPath = null;
	public String rootPath = null;
	/** 1/3: pick a file name, 2/6: multi-select, 4: pick a folder, 5: pick a file path */
	protected byte browseMode = 1;
	/**
	 * Gets the result, which can be a path String, an opened file object, a NewsItem array, a
	 * String array, null, or the literal text "null", depending on mode and outcome.
	 */
	com.calvolia.listener.BackProcessor callback;
	/**
	 * Stays 0 until paintOverlay runs with the new-folder bar visible. componentClick uses it to
	 * push the list below that bar.
	 */
	int softKeyHeight;
	/**
	 * Created only in mode 3, where it is the sole command.
	 */
	MenuEntry closeButton = null;
	/**
	 * The menu entry whose caption swaps between the new-folder and browse labels each time it is
	 * clicked.
	 */
	MenuEntry toggleButton = null;
	int padding = 1 + 5;
	/**
	 * Holds the file name in modes other than 2 and 6. openPopupMenu replaces it with the popup's
	 * field, so later reads get the popup text.
	 */
	EditField pathField = null;
	/**
	 * nameField and nameLabel exist only in modes 2 and 6. okButton and cancelButton exist only in
	 * the other modes.
	 */
	EditField nameField = null;
	InputElement nameLabel = null;
	InputElement okButton = null;
	InputElement cancelButton = null;
	WidgetContainer buttonBar;
	/**
	 * The last successful listing. A failed listDirectory leaves it unchanged.
	 */
	NewsItem[] items = null;
	String[] itemNames = null;
	/**
	 * When set, finishSelection and the overwrite confirm pass a path String instead of an opened
	 * file object.
	 */
	boolean saveMode = false;
	private int backgroundColor = 0xFFFFFF;
	public String selectedName = null;
	/**
	 * True while the overwrite confirm dialog is up. componentClick reads it to tell that confirm
	 * apart from a plain open.
	 */
	public boolean confirmingOverwrite = false;
	/**
	 * Stays true when createFolder rejects the name, and is cleared once the name passes all
	 * checks.
	 */
	public boolean creatingFolder = false;
	/**
	 * Set at the end of buildContent. Before that, showItems activates the list only in modes 2, 4
	 * and 6.
	 */
	boolean listReady = false;
	boolean closeOnFinish = true;
	public String typedName = "";
	/**
	 * Marks that the overwrite confirm came from createFolder. Confirming then skips the callback
	 * and keeps the page open.
	 */
	public boolean folderCreated = false;
	/**
	 * "msc" by default, and "native" when createPopup finds the app uses the native theme.
	 */
	public String renderMode = "msc";
	public MapStatusSink popup = null;
	/**
	 * Destroyed and cleared after an overwrite confirmation.
	 */
	public Object pendingDialog;
	private String initialPath = null;
	/**
	 * In multi-select modes, lets a tap on the right part of certain items open the file instead
	 * of toggling its check.
	 */
	boolean pickMode = false;
	/** Height the file list may take below the path or name row. */
	int contentHeight;
	/** Menu style of the command bar: 8 is the file browser's option menu. */
	int menuStyle;

	/**
	 * Builds the widgets for the given mode. The list stays empty until buildContent runs from
	 * openWithCallback.
	 */
	private FileBrowser(byte mode, String path, boolean save) {
		super("mod:filebrowser.xml", (byte) 8);

		panel.titleBar = titleBar;
		commands.label = titleBar;
		setBasePath("/");
		this.browseMode = mode;
		this.saveMode = save;
		// The scrolling body starts just below the title bar and spans the full screen width.
		body = new SwipeView(0, titleBar.getY() + titleBar.getHeight(), com.calvolia.display.ScreenConfig.screenWidth,
				com.calvolia.display.ScreenConfig.availableHeight, true);
		((SwipeView) body).stretchHead = true;

		screen.setPageListener((EventHandler) this);
		panel.setClickListener(this);
		panel.setVisible(false);

		// A title bar at position 0 is added here. One at position 1 is added later by
		// buildContent.
		if (titleBar.getPosition() == 0) {
			titleBar.setVisible(true);
			addComponent(titleBar);
		}

		// Single-pick modes get a bottom bar holding the path field, OK and Cancel. Modes 2 and 6
		// get the hidden new-folder bar and a popup instead.
		if ((browseMode != 2) && (browseMode != 6)) {
			okButton = new InputElement(com.calvolia.display.Strings.okLabel);
			okButton.setClickListener(this);
			// The label has its spaces stripped because componentClick compares button labels
			// against stripSpaces of the same string.
			cancelButton = new InputElement(stripSpaces(com.calvolia.display.Strings.cancelLabel));
			cancelButton.setClickListener(this);

			// The field takes what the two buttons and three paddings leave. For screen 240,
			// buttons 50 and 60 and padding 6, that is 240-50-60-18=112; OK then sits at x 124 and
			// Cancel at 174, ending 6 pixels from the edge.
			pathField = new EditField(
					com.calvolia.display.ScreenConfig.screenWidth - okButton.getWidth() - cancelButton.getWidth() - (3)
							* padding);
			pathField.hintText = com.calvolia.display.Strings.fileNameHint;

			fileList = new CheckBoxGroup(com.calvolia.display.ScreenConfig.screenWidth, false);
			fileList.isPastRightEdge();

			pathField.setWidth(com.calvolia.display.ScreenConfig.screenWidth - okButton.getWidth() - cancelButton.getWidth()
					- (3) * padding);
			pathField.setX(padding);
			okButton.setX((2) * padding + pathField.getWidth());

			// The bar is as tall as its taller child, and the field is bottom-aligned within it.
			int barHeight = Math.max(pathField.getOuterHeight(), okButton.getOuterHeight());

			pathField.setY(barHeight - pathField.getOuterHeight());
			cancelButton.setX((2) * padding + pathField.getWidth() + okButton.getWidth());

			contentHeight = com.calvolia.display.ScreenConfig.screenHeight - pathField.getHeight();

			body.add(fileList);

			// In folder mode the field starts at "/" and no button bar is added. activateSelected
			// still writes each new path into the field.
			if (browseMode == 4) {
				pathField.acceptValue("/");

				fileList.edgeAction = 3;

				body.setHeight(com.calvolia.display.ScreenConfig.availableHeight);
			} else {
				// The file name field is preset to the last segment of the given path.
				if (path != null) {
					pathField.acceptValue(trimmedLeaf(path));
				}

				// Leaves room for the title bar, the path field and a further 20 pixels.
				body.setHeight(com.calvolia.display.ScreenConfig.screenHeight - titleBar.getY() - titleBar.getHeight()
						- pathField.getHeight() - 20);

			}

			if (browseMode != 4) {
				buttonBar = new WidgetContainer(com.calvolia.display.ScreenConfig.screenWidth, barHeight);
				buttonBar.appendChild(pathField);
				buttonBar.appendChild(okButton);
				buttonBar.appendChild(cancelButton);
				buttonBar.setFocusable(false);
				buttonBar.bgColor = this.backgroundColor;
				buttonBar.setY(com.calvolia.display.ScreenConfig.screenHeight - barHeight);
			}

			addComponent(body);
			if (browseMode != 4) {
				addComponent(buttonBar);
			}
		} else {
			// The multi-select list is built with the CheckBoxGroup flag set to true, unlike the
			// single-pick list.
			buildCreateFolderLayout();
			createPopup();

			fileList = new CheckBoxGroup(com.calvolia.display.ScreenConfig.screenWidth, true);
			fileList.isPastRightEdge();
			body.add(fileList);

			HtmlBuilder.buildCommands(null, this.commands, null);

			body.setHeight(com.calvolia.display.ScreenConfig.screenHeight - titleBar.getY() - titleBar.getHeight());

			addComponent(body);
		}
		// Item taps reach onLayout through this listener.
		fileList.setItemListener(this);

		fileList.settlePrimaryBar();
		fileList.setX(0);
		fileList.setY(0);

		// The app's two flags decide which side OK and Cancel take.
		setupCommandButtons(com.calvolia.app.AppManager.currentApp.leftPrimary, com.calvolia.app.AppManager.currentApp.primaryLeft);
		titleBar.acceptValue(panel.getTitle());
	}

	/** Relative paths of the page resolve against path. */
	private void setBasePath(String path) {
		panel.path = path;
	}

	/**
	 * Runs once before the page opens. It sets listReady after the first fill, so that fill leaves
	 * the list inactive in modes 1, 3 and 5.
	 */
	private void buildContent() {

		if (titleBar.getPosition() == 1) {
			addComponent(titleBar);
		}
		addComponent(commands);
		commands.setVisible(false);

		loadInitialPath();
		final int height = fileList.getHeight();

		((SwipeView) body).setContentLength(height);
		((SwipeView) body).refreshVisibility();
		listReady = true;

	}

	/**
	 * rootPath is resolved first because setCurrentPath compares against it. When no initial path
	 * was set, the screen configuration's root path is used. If listing fails, items keeps its
	 * previous value, which is null on first use, and showItems does nothing.
	 */
	private void loadInitialPath() {

		resolveRootPath();
		if (initialPath != null) {
			setCurrentPath(initialPath);
			loadPath(initialPath);
		} else {
			setCurrentPath(com.calvolia.display.ScreenConfig.rootPath);
			loadPath(com.calvolia.display.ScreenConfig.rootPath);
		}
		showItems(items);
	}

	/**
	 * Collects the selection for the mode: the current item for modes 1 and 3, the checked items
	 * for 2 and 6, and null otherwise. It then validates input and reports through the callback.
	 * The page closes only when the callback is set.
	 */
	private void finishSelection() {
		NewsItem[] selections;
		if (browseMode != 1 && browseMode != 3) {
			if (browseMode == 2 || browseMode == 6) {
				final BaseComponent[] selected = fileList.layoutPrimaryBar();
				if (selected != null) {
					final int size = selected.length;
					selections = new NewsItem[size];
					System.arraycopy(selected, 0, selections, 0, size);
				} else {
					selections = null;
				}
			} else {
				selections = null;
			}
		} else {
			selections = new NewsItem[] { (NewsItem) fileList.getCurrentItem() };
		}

		// Name rules: the name must be non-empty after trimming, must not start with '.', and must
		// contain none of / \ : * ? " < > | or a comma. A null or "/" current folder is also
		// refused.
		if (saveMode || browseMode == 3) {

			String nameStr = pathField.getText().trim();
			if (nameStr.length() == 0 || nameStr.equals("") || nameStr.startsWith(".")) {
				UiManager.getInstance().pageQueue.reset();
				UiManager.getInstance().pageQueue.showAlert(MessageBox.title, Strings.fileNameHint, null);
			} else if (nameStr.indexOf('/') >= 0 || nameStr.indexOf('\\') >= 0 || nameStr.indexOf(':') >= 0
					|| nameStr.indexOf('*') >= 0 || nameStr.indexOf('?') >= 0 || nameStr.indexOf('"') >= 0
					|| nameStr.indexOf('<') >= 0 || nameStr.indexOf('>') >= 0 || nameStr.indexOf('|') >= 0
					|| nameStr.indexOf(',') >= 0) {

				UiManager.getInstance().pageQueue.reset();
				UiManager.getInstance().pageQueue.showAlert(MessageBox.title, Strings.invalidNameMessage, (byte) 4);
			} else if (currentPath == null || currentPath.equals("/")) {
				UiManager.getInstance().pageQueue.reset();
				UiManager.getInstance().pageQueue.showAlert(MessageBox.title, Strings.noPathMessage, (byte) 4);
			} else {
				Object removedPath = null;
				try {
					removedPath = FileUtil.open(currentPath + nameStr);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (FileUtil.exists(removedPath)) {
					// ask before overwriting an existing file
					confirmingOverwrite = true;
					UiManager.getInstance().pageQueue.setListener(this);
					UiManager.getInstance().pageQueue.setOwner(this);
					UiManager.getInstance().pageQueue.showConfirm(MessageBox.title, Strings.fileExistsMessage, null);
				} else {
					if (saveMode) {
						if (callback != null) {
							callback.processBack(currentPath + pathField.getText());
						}
					} else if (callback != null && selections != null) {
						// In mode 3 selections is a one-item array and never null, so the opened
						// file object is always passed here.
						callback.processBack(removedPath);
					}

					if (commands != null && this.commands.pendingCommand != null) {
						commands.pendingCommand = null;
					}
					if (this.closeOnFinish) {
						UiManager.getInstance();
						UiManager.closeCurrent();
					}

				}
			}
		} else {
			// Mode 2 passes the checked NewsItems, or null when the list reports no selection.
			if (browseMode == 2) {
				if (callback != null) {
					callback.processBack(selections);
					if (this.closeOnFinish) {
						UiManager.getInstance();
						UiManager.closeCurrent();
					}
				}

			} else if (browseMode == 4) {
				if (currentPath == null || currentPath.equals("/")) {
					UiManager.getInstance().pageQueue.reset();
					UiManager.getInstance().pageQueue.showAlert(MessageBox.title, Strings.noPathMessage, (byte) 4);
				} else {
					if (callback != null) {
						callback.processBack(currentPath);
						if (this.closeOnFinish) {
							UiManager.getInstance();
							UiManager.closeCurrent();
						}
					}
				}
			} else if (browseMode == 5) {
				if (currentPath == null || currentPath.equals("/")) {
					UiManager.getInstance().pageQueue.reset();
					UiManager.getInstance().pageQueue.showAlert(MessageBox.title, Strings.noPathMessage, (byte) 4);
				} else {
					if (callback != null) {
						if (this.pathField.displayText != null && !"".equals(this.pathField.displayText)) {
							String mPath = currentPath;
							final String local_dir = "file://";
							if (mPath.startsWith(local_dir)) {
								mPath = mPath.substring(local_dir.length());
							}
							callback.processBack(mPath + this.pathField.displayText);
						} else {
							callback.processBack("null");

						}

						if (this.closeOnFinish) {
							UiManager.getInstance();
							UiManager.closeCurrent();
						}
					}
				}
			}

			else if (browseMode == 6) {
				if (currentPath == null || currentPath.equals("/")) {
					UiManager.getInstance().pageQueue.reset();
					UiManager.getInstance().pageQueue.showAlert(MessageBox.title, Strings.noPathMessage, (byte) 4);
				} else {
					if (callback != null) {

						if (selections != null && selections.length > 0) {
							String paths[] = new String[selections.length];
							for (int i = 0; i < selections.length; i++) {
								String mPath = selections[i].getSubtitle();
								final String fileScheme = "file://";
								if (mPath.startsWith(fileScheme)) {
									mPath = mPath.substring(fileScheme.length());
								}
								paths[i] = mPath;
							}

							callback.processBack(paths);
						} else {
							callback.processBack("null");

						}

						if (this.closeOnFinish) {
							UiManager.getInstance();
							UiManager.closeCurrent();
						}
					}
				}
			}
			if (commands != null && this.commands.pendingCommand != null) {
				commands.pendingCommand = null;
			}
		}
	}

	/**
	 * Builds the new-folder row of modes 2 and 6. For screen 240, label 80 and padding 6, the
	 * field is 240-6-80-15=139 wide and the label sits at x 151. The second setY overrides the
	 * first and places the row just below the title bar. The row stays hidden until the new-folder
	 * command shows it.
	 */
	private void buildCreateFolderLayout() {
		nameLabel = new InputElement(com.calvolia.display.Strings.newFolderLabel);
		nameLabel.setClickListener(this);

		nameField = new EditField(nameLabel.getWidth() + (2) + padding);
		nameField.setX(padding);
		nameField.setWidth(com.calvolia.display.ScreenConfig.screenWidth - padding - nameLabel.getWidth() - (2 * (padding) + 3));
		nameLabel.setX((2) * padding + nameField.getWidth());

		nameField.hintText = com.calvolia.display.Strings.folderNameHint;

		contentHeight = com.calvolia.display.ScreenConfig.screenHeight - nameField.getHeight();

		buttonBar = new WidgetContainer(com.calvolia.display.ScreenConfig.screenWidth, nameField.getHeight());

		buttonBar.setY(com.calvolia.display.ScreenConfig.screenHeight - nameField.getHeight() - titleBar.getHeight());

		buttonBar.appendChild(nameField);
		buttonBar.appendChild(nameLabel);

		buttonBar.setFocusable(false);
		buttonBar.bgColor = this.backgroundColor;

		buttonBar.setY(padding + titleBar.getHeight() + titleBar.getY());
		addComponent(buttonBar);
		buttonBar.setVisible(false);

	}

	/**
	 * Navigates into the current item. In folder mode the field then shows the newly entered path.
	 */
	private void activateSelected() {
		openItemPath();
		if (browseMode == 4) {
			pathField.acceptValue(currentPath);
		}
	}

	/**
	 * The item's subtitle is the path to list. If listing returns null, setCurrentPath restores
	 * both the old path and its parent, and showItems(null) leaves the old list on screen.
	 */
	private void openItemPath() {
		NewsItem item;
		String itemName;
		item = (NewsItem) fileList.getCurrentItem();
		itemName = item.subtitle;
		if (itemName != null) {
			String previousPath = currentPath;
			NewsItem[] loaded = loadPath(itemName);
			if (loaded == null) {
				setCurrentPath(previousPath);
			} else {
				items = loaded;
			}
			showItems(loaded);
		}

	}

	public static FileBrowser create(byte mode, String path, boolean save) {
		instance = new FileBrowser(mode, path, save);
		return instance;
	}

	/**
	 * Bubble-sorts the items, leaving a leading parent entry in place.
	 */
	private void sortItems(NewsItem[] itemArr) {
		int startIdx = 0;
		final int length = itemArr.length;
		try {
			String name = itemArr[0].getText();
			if (name.equals(Strings.parentLabel)) {
				startIdx = 1;
			} else {
				startIdx = 0;
			}
		} catch (Exception ex) {
		}
		for (int x = startIdx; x < length; x++) {
			boolean swapped = false;
			for (int y = length - 2; y >= x; y--) {
				NewsItem later = itemArr[y + 1];
				NewsItem earlier = itemArr[y];
				if (later.isBefore(earlier) && later.timestamp == earlier.timestamp) {
					itemArr[y + 1] = earlier;
					itemArr[y] = later;
					swapped = true;
				}
			}
			if (!swapped) {
				break;
			}
		}

	}

	/**
	 * The parameters shadow the saveMode field, and the local buttons shadow the okButton and
	 * cancelButton fields. In mode 3 the commands are cleared and only a close entry is shown.
	 * Otherwise OK goes right and is expanded, with Cancel on the left, except when saveMode is
	 * set and selectedMode is not, which mirrors them.
	 */
	private void setupCommandButtons(boolean saveMode, boolean selectedMode) {

		MenuEntry okButton = new MenuEntry();
		okButton.setCaption(Strings.okLabel);
		okButton.setMode((byte) 4);
		okButton.setClickListener(this);

		MenuEntry cancelButton = new MenuEntry();
		cancelButton.setCaption(Strings.cancelLabel);
		// like the back key, Cancel closes the page and hands nothing on
		cancelButton.setAction("script:closeme");

		menuStyle = 8;

		if (browseMode == 3) {

			closeButton = new MenuEntry();

			closeButton.setCaption(Strings.closeLabel);
			closeButton.setAction("script:closeme");
			closeButton.setMode((byte) 4);
			closeButton.setIcon(Assets.getCloseIcon());

			closeButton.setClickListener(this);

			commands.label.setVisible(false);
			commands.enclosingContainer = this;
			this.commands.clearCommands();
			this.commands.updateRightItem(closeButton);
		} else {

			cancelButton.setMode((byte) 3);
			// the title bar shows both keys, OK and Cancel
			commands.label.rightVisible = true;

			if (saveMode) {

				if (selectedMode) {
					okButton.expanded = true;
					commands.label.setLeftIcon(null);
					commands.updateRightItem(okButton);
					cancelButton.expanded = false;
					commands.label.setRightIcon(null);
					commands.updateLeftItem(cancelButton);
				} else {
					okButton.expanded = false;
					commands.label.setLeftIcon(null);
					commands.updateLeftItem(okButton);
					cancelButton.expanded = true;
					commands.label.setRightIcon(null);
					commands.updateRightItem(cancelButton);
				}
			} else {
				okButton.expanded = true;
				commands.label.setLeftIcon(null);
				commands.updateRightItem(okButton);
				cancelButton.expanded = false;
				commands.label.setRightIcon(null);
				commands.updateLeftItem(cancelButton);
			}
		}

	}

	/**
	 * Ignores null, so a failed listing keeps the old list. The title is parentPath plus the last
	 * segment: "/sd/docs/" with parent "/sd/" gives "/sd/docs". It is fitted to the screen width
	 * minus two status-bar heights, for example 240-2*20=200 pixels.
	 */
	private void showItems(NewsItem[] itemArr) {
		if (itemArr != null) {
			fileList.reset();
			final String currPathLabel = FileBrowser.lastSegment(currentPath);
			String title1 = parentPath + currPathLabel;

			// The title width leaves room for two status-bar heights; it is measured with the paint.
			title1 = TextWrapper.create().fitTail(
					com.calvolia.display.ScreenConfig.screenWidth - com.calvolia.display.ScreenConfig.statusBarHeight * (2), title1, paint);

			titleBar.acceptValue(title1);
			for (int x = 0; x < itemArr.length; x++) {
				fileList.addItem(itemArr[x], 0, false);
			}

			fileList.activeChild = null;
			if (listReady || browseMode == 2 || browseMode == 4 || browseMode == 6) {
				fileList.setActive(true, false);

			}

			int total = fileList.getHeight();
			((SwipeView) body).fillHeight = total;

			((SwipeView) body).refreshVisibility();
			((SwipeView) body).scrollBars(0, 0);
			LayoutManager.getInstance().createViewFor(this);
		}
	}

	/**
	 * Returns "" for null or empty input. When the last segment from the split is empty, as after
	 * a trailing slash, the one before it is returned.
	 */
	public static String lastSegment(String fullPath) {
		String shortPath;
		if (fullPath == null || fullPath.length() == 0) {
			shortPath = "";
		} else {
			final String[] segments = StringUtil.split(fullPath, "/");
			if (segments == null) {
				shortPath = "";
			} else {
				if (segments.length == 0)
					shortPath = "";
				else if (segments[segments.length - 1].length() == 0)
					shortPath = segments[segments.length - 2];
				else
					shortPath = segments[segments.length - 1];
			}
		}
		return shortPath;
	}

	public static String getParentPath(String fullPath) {
		String parentStr = null;
		String cleanPath = fullPath;
		boolean hasScheme = false;

		final String local_dir = "file://";
		if (cleanPath.startsWith(local_dir)) {
			cleanPath = cleanPath.substring(local_dir.length());
			hasScheme = true;
		}
		final String[] segments = StringUtil.split(cleanPath, "/");
		final int count = segments.length;
		if (count == 0) {
			parentStr = null;
		}
		else if (count == 1) {
			parentStr = "/";
		} else {
			int newCount;
			if (segments[count - 2].length() == 0) {
				newCount = count - 2;
			} else {
				newCount = count - 1;
			}
			StringBuffer buf = new StringBuffer();
			if (hasScheme) {
				buf.append(local_dir);
			}

			for (int x = 0; x < newCount; x++) {
				buf.append("/");
				buf.append(segments[x]);
			}
			buf.append("/");
			parentStr = buf.toString();
		}
		return parentStr;
	}

	private void setSelectedName(String name) {
		selectedName = name;
	}

	/**
	 * Applies the same name checks as finishSelection. If the folder already exists, it asks for
	 * confirmation with folderCreated set. Otherwise it makes the folder with a trailing "/" and
	 * closes the popup. It then lists the new folder, so the user ends up inside it. A failed
	 * mkdir returns with the popup still open.
	 */
	private void createFolder(String folderName) {
		creatingFolder = true;
		String lastSegment;

		String nameStr = folderName.trim();
		if (nameStr.length() == 0 || nameStr.equals("") || nameStr.startsWith(".")) {
			UiManager.getInstance().pageQueue.reset();
			UiManager.getInstance().pageQueue.showAlert(MessageBox.title, Strings.fileNameHint, null);
		} else if (nameStr.indexOf('/') >= 0 || nameStr.indexOf('\\') >= 0 || nameStr.indexOf(':') >= 0
				|| nameStr.indexOf('*') >= 0 || nameStr.indexOf('?') >= 0 || nameStr.indexOf('"') >= 0
				|| nameStr.indexOf('<') >= 0 || nameStr.indexOf('>') >= 0 || nameStr.indexOf('|') >= 0
				|| nameStr.indexOf(',') >= 0) {

			UiManager.getInstance().pageQueue.reset();
			UiManager.getInstance().pageQueue.showAlert(MessageBox.title, Strings.invalidNameMessage, (byte) 4);
		} else if (currentPath == null || currentPath.equals("/")) {
			UiManager.getInstance().pageQueue.reset();
			UiManager.getInstance().pageQueue.showAlert(MessageBox.title, Strings.noPathMessage, (byte) 4);
		} else {

			creatingFolder = false;

			lastSegment = nameStr;

			Object removedPath = null;
			try {
				removedPath = FileUtil.open(currentPath + nameStr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (FileUtil.exists(removedPath)) {
				confirmingOverwrite = true;
				folderCreated = true;
				UiManager.getInstance().pageQueue.setListener(this);
				UiManager.getInstance().pageQueue.setOwner(this);
				UiManager.getInstance().pageQueue.showConfirm(MessageBox.title, Strings.fileExistsMessage, null);
			} else {
				NewsItem newNewsItem = new NewsItem(1);

				HtmlBuilder.setIcon(newNewsItem, 10);
				newNewsItem.sortKey = lastSegment;
				newNewsItem.subtitle = currentPath + newNewsItem.sortKey + "/";
				// The timestamp of -1 keeps the new entry in the folder group, as listDirectory
				// does.
				newNewsItem.timestamp = -1;
				newNewsItem.setText(newNewsItem.sortKey);

				try {
					FileUtil.mkdir(currentPath + newNewsItem.sortKey + "/");
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				fileList.addItem(newNewsItem, 0, false);

				DialogManager.closeAndRefresh(this.popup);
				PopupManager.hideCurrent();
				items = loadPath(currentPath + lastSegment + "/");
				showItems(items);
				confirmingOverwrite = false;
			}
		}
	}

	/**
	 * Works like lastSegment but trims before testing for emptiness, and returns the path
	 * unchanged when the split yields nothing.
	 */
	private String trimmedLeaf(String path) {
		final String[] segments = StringUtil.split(path, "/");
		if (segments == null) {
			return path;
		} else if (segments.length == 0) {
			return path;
		} else {
			String leaf;
			if (segments[segments.length - 1].trim().length() == 0) {
				leaf = segments[segments.length - 2];
			} else {
				leaf = segments[segments.length - 1];
			}
			return leaf;
		}

	}

	/**
	 * Exactly one root gives "/" plus that root. No roots, several roots or a failed listing fall
	 * back to PlatformInfo.rootDisk.
	 */
	public void resolveRootPath() {
		String[] volumes = null;
		try {
			volumes = FileUtil.listRoots();
		} catch (Exception ignored) {
		}
		if (volumes != null && volumes.length == 1) {
			this.rootPath = "/" + volumes[0];
		} else {
			this.rootPath = PlatformInfo.rootDisk;
		}
	}

	/**
	 * Requires currentPath to be set. Returns null on a failed listing without touching items.
	 * Names ending in '/' become folders with timestamp -1, and other names become files with
	 * timestamp 0. Multi-select modes build NewsItem(2) so entries can be checked.
	 */
	public NewsItem[] listDirectory() {
		String[] matchingFiles;

		try {
			matchingFiles = currentPath.equals("/") ? FileUtil.list(FileUtil.open(currentPath))
					: FileUtil.list(FileUtil.open(currentPath));
		} catch (IOException e) {
			e.printStackTrace();

			matchingFiles = null;
		}
		if (matchingFiles == null) {
			return null;
		}

		ArrayList buf = new ArrayList();
		NewsItem newItem;

		if (currentPath.equals(rootPath)) {
			setSelectedName(null);
			newItem = null;
		} else {
			// entry that leads back to the parent folder
			newItem = new NewsItem(1);
			HtmlBuilder.setIcon(newItem, -1);
			newItem.sortKey = parentPath;
			newItem.subtitle = parentPath;
			newItem.timestamp = -1;
			newItem.setText(Strings.parentLabel);
			buf.add(newItem);
			setSelectedName(parentPath);
		}
		for (int i = 0; i < matchingFiles.length; i++) {
			try {
				if ((browseMode == 2) || (browseMode == 6)) {
					newItem = new NewsItem(2);
				} else
					newItem = new NewsItem(1);
				final String fileName = (String) matchingFiles[i];
				newItem.sortKey = lastSegment(fileName);
				newItem.subtitle = currentPath + fileName;
				if (fileName.charAt(fileName.length() - 1) == '/') {
					newItem.setMode((byte) 1);
					HtmlBuilder.setIcon(newItem, 10);
					newItem.timestamp = -1;
				} else {
					HtmlBuilder.setIconForFile(newItem, newItem.sortKey);
					try {
						newItem.timestamp = 0;
					} catch (Exception e2) {
						newItem.timestamp = 0;
					}
				}
				if (newItem.getCount() == 10) {
					newItem.setText(newItem.sortKey);
				} else {
					newItem.setText(new StringBuffer().append(newItem.sortKey).toString());
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// folders go first; in folder mode only folders are listed
			if (this.browseMode != 4) {
				if (newItem.timestamp == 0) {
					buf.add(newItem);
				} else {
					buf.add(currentPath.equals(rootPath) ? 0 : 1, newItem);
				}
			} else {
				if (this.browseMode == 4) {
					if (newItem.timestamp == -1) {
						buf.add(newItem);
					}
				}
			}
		}

		items = new NewsItem[buf.size()];

		items = (NewsItem[]) buf.toArray(items);
		sortItems(items);

		return items;

	}

	/**
	 * Rebuilds the popup with a fresh path field and OK and Cancel buttons, then shows it. The
	 * typed text later reaches createFolder through componentClick.
	 */
	public void openPopupMenu() {
		PopupManager.hideCurrent();
		popup.reset();
		DialogManager.closeAndRefresh(this.popup);
		popup.removeAll();

		setPopupTitle(title);

		InputElement cb = popup.okButton;
		InputElement cancelButton = popup.cancelButton;
		InputElement[] cbs = { cb, cancelButton };

		popup.setButtons(cbs);
		popup.okButton.setFocused(true, false);

		pathField = new EditField(listWidth);
		pathField.specWidth = listWidth;
		pathField.widthIsPercent = true;
		pathField.hintText = Strings.pathHint;

		popup.setContent(new StyledView[] { pathField });

		DialogManager.showDialog(popup);

	}

	/**
	 * Only mode 3 reports a cancel, and it passes null.
	 */
	public void cancelPicking() {
		if (callback != null && browseMode == 3) {

			callback.processBack(null);
		}

	}

	/**
	 * For moveStyle 4 or 12, an item whose count is 10 or -1 is navigated into. Any other item
	 * copies its text to the path field in single modes. In multi modes such an item toggles its
	 * check, or with pickMode set opens the file when direction is at least start and the count is
	 * 8 or 3. start is half the width when the item has a subtitle, so width 200 opens at
	 * direction 100 or more. moveStyle 10 and 11 check and uncheck count-10 items.
	 */
	@Override
	public void onLayout(ItemList source, BaseComponent c,
			int direction, int cursor2, int moveStyle) {
		if (c instanceof NewsItem) {
			NewsItem item = (NewsItem) c;
			switch (moveStyle) {
			case 4:
			case 12:
				if (item.getCount() != 10 && item.getCount() != -1) {
					if ((this.browseMode != 2) && (this.browseMode != 6)) {
						this.pathField.acceptValue(this.fileList.getCurrentItem()
								.getText());
						break;
					}
					int total_count = item.getWidth();
					int start;
					if (item.getSubtitle() != null) {
						start = item.getWidth() / 2;
					} else {
						start = total_count;
					}
					if (direction >= start && pickMode
							&& (item.getCount() == 8 || item
									.getCount() == 3)) {

						HtmlBuilder.openFile(this, item
								.getSubtitle());
						break;
					}
					item.setSelected(!item.isSelected());
					break;
				}
				this.activateSelected();
				break;
			case 10:
				if (item.getCount() == 10) {
					item.setSelected(true);
				}
				break;
			case 11:
				if (item.getCount() == 10) {
					item.setSelected(false);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Must follow create. In mode 3, data is taken as a folder path: it is created if missing and
	 * listed, and rootPath is listed instead if that fails. On an IOException the page is not
	 * opened and the given callback receives null.
	 */
	public void openWithCallback(BackProcessor callback, Object data, String title) {
		try {
			buildContent();

			if (this.browseMode == 3 && data != null) {
				String path = (String) data;
				Object file = FileUtil.open(path);
				if (!FileUtil.exists(file)) {
					FileUtil.mkdir(file);
				}
				items = loadPath(path);
				if (items == null) {
					items = loadPath(rootPath);
				}
				showItems(items);
			}
			this.callback = callback;
			UiManager.openFrame(this, title);
		} catch (IOException e2) {

			e2.printStackTrace();
			if (callback != null) {
				callback.processBack(null);
			}
		}
	}

	/**
	 * Once the new-folder row shows, this tiles the soft-key image under it and records
	 * softKeyHeight. With title y 0, title height 30, field 24 and padding 6, the image goes at y
	 * 66.
	 */
	@Override
	public void paintOverlay(Object g) {
		super.paintOverlay(g);

		if ((nameField != null)
				&& this.buttonBar.isVisible()) {
			softKeyHeight = Assets.getSoftKeyBar().getHeight();
			Object softKeyBg = Assets.getSoftKeyBar().getImage();
			int barTop = titleBar.getY()
					+ titleBar.getHeight() + nameField.getHeight();

			Renderer.drawTiledImage(g,
					softKeyBg, 0,
					padding * (2) + barTop,
					com.calvolia.display.ScreenConfig.screenWidth, softKeyHeight);
		}

	}

	/**
	 * Centres the popup with a halving shift: screen 240 and width 200 give x 20. Clicks and
	 * dismissal on it both come back to this page.
	 */
	public void createPopup() {
		popupX = (com.calvolia.display.ScreenConfig.screenWidth - MapStatusSink.defaultWidth) >> 1;
		popupY = (com.calvolia.display.ScreenConfig.screenHeight - MapStatusSink.defaultHeight) >> 1;
		if (com.calvolia.app.AppManager.currentApp.isNativeTheme()) {

			renderMode = "native";
		}

		popup = new MapStatusSink(null, popupX, popupY,
				MapStatusSink.defaultWidth, MapStatusSink.defaultHeight, renderMode);
		popup.modal = true;
		popup.setupButtons(2, true, true);
		popup.setClickListener(this);
		popup.setDismissListener(this);
	}

	@Override
	public void onEvent(AbstractComponent source) {
	}

	/** Shows the options menu's items (the checked list's commands) in the page's menu panel. */
	private void showMenu(OptionsMenu menu) {
		// Returns quietly when the menu, its items or the screen is missing. The reset clears
		// earlier entries before the new ones are added.
		if (menu == null || menu.items == null || screen == null) {
			return;
		}
		screen.reset();
		screen.addItems(menu.items, true);
		PopupManager.show(screen);
	}

	/**
	 * Menu entries are matched by caption text, popup and dialog buttons by label, and an HtmlPage
	 * click closes the page. After any menu entry, the current popup is hidden.
	 */
	@Override
	public void componentClick(AbstractComponent c, int offset, int y,
			int moveStyle) {

		if (c instanceof MenuEntry) {
			MenuEntry item = (MenuEntry) c;
			if (item.getText().equals(
					Strings.okLabel)) {
				finishSelection();
			} else if (item
					.getText().equals(
							com.calvolia.display.Strings.selectLabel)) {

				activateSelected();
			} else if (item.getText().equals(
					Strings.newFolderLabel)) {

				toggleButton = item;
				toggleButton.setCaption(com.calvolia.display.Strings.browseLabel);

				this.buttonBar.setVisible(true);
				// Pushes the list below the shown row. Title bottom 30, field 24, three paddings
				// of 6 and soft key 20 give y 92, and on a 320 screen the height is 320-92-3=225.
				body
						.setY(titleBar.getHeight() + titleBar.getY()
								+ nameField
										.getHeight()
								+ padding
								* (3)
								+ softKeyHeight);
				body
						.setHeight(com.calvolia.display.ScreenConfig.screenHeight
								- titleBar
										.getY()
								- titleBar
										.getHeight()
								- nameField
										.getHeight()
								- padding
								* (3)
								- softKeyHeight - 3);

			}

			else if (item.getText()
					.equals(com.calvolia.display.Strings.optionsLabel)) {

				showMenu(this.optionsMenu);
			} else if (item.getText().equals(Strings.openLabel)) {
				if (AppManager.currentApp.isNativeTheme()) {
					GraphicsHelper.postImageMessage(title, new Object[]{popup.okButton.animation,
							popup.cancelButton.animation});
				} else {

					openPopupMenu();
				}
			} else if (item.getText().equals(
					com.calvolia.display.Strings.browseLabel)) {
				toggleButton = item;
				toggleButton.setCaption(com.calvolia.display.Strings.newFolderLabel);
				this.buttonBar.setVisible(false);
				body.setY(titleBar.getY() + titleBar.getHeight());
				body
						.setHeight(com.calvolia.display.ScreenConfig.screenHeight
								- titleBar.getY() - titleBar.getHeight());
			}

			// Cancel and Close report null and close the page only when a callback is set.
			if (item.getText().equals(
					com.calvolia.display.Strings.cancelLabel)
					|| item.equals(closeButton)) {
				if (callback != null) {
					callback.processBack(null);
					if (this.closeOnFinish) {
						UiManager.getInstance();
						UiManager.closeCurrent();
					}
				}
			}

			PopupManager.hideCurrent();

		} else if (c instanceof InputElement) {
			UiManager.getInstance().pageQueue.dismiss();
			InputElement bi = (InputElement) c;
			String itemName = bi.getLabel();
			// The confirm button either finishes an overwrite or, with no overwrite pending, opens
			// the current item.
			if (c == UiManager.getInstance().pageQueue.getConfirmButton()) {
				if (confirmingOverwrite) {

					if (this.callback != null && !folderCreated) {

						try {
							if (this.pathField != null) {
								this.typedName = this.pathField
										.getText();
							}
							Object obj = FileUtil.open(currentPath
									+ this.typedName);
							callback.processBack(saveMode ? currentPath + this.typedName : obj);
						} catch (Exception e2) {
							e2.printStackTrace();

						}
					}

					confirmingOverwrite = false;
					if (this.pendingDialog != null) {
						GraphicsHelper
								.postDestroy(this.pendingDialog);
						pendingDialog = null;
					}

					if (this.closeOnFinish) {

						if (this.popup != null) {

							DialogManager.closeAndRefresh(this.popup);
							PopupManager.hideCurrent();

						}
						// A confirm from createFolder closes only the popup. folderCreated is
						// reset only inside the closeOnFinish branch.
						if (!folderCreated) {
							UiManager.getInstance();
							UiManager.closeCurrent();
						}
						folderCreated = false;
					}

				} else {

					openItemPath();
				}
			} else if (itemName.equals(com.calvolia.display.Strings.newFolderLabel)) {
				String folderName = nameField.getText().trim();
				// loadPath has already moved currentPath into the typed folder, so on failure
				// taking its parent returns to the folder shown before.
				items = loadPath(currentPath + folderName + "/");
				if (items == null) {
					currentPath = getParentPath(currentPath);
				}

				showItems(items);
				nameField.acceptValue("");
				this.titleBar.acceptValue(folderName);

			} else if (itemName.equals(stripSpaces(com.calvolia.display.Strings.cancelLabel))) {
				if (this.popup != null) {
					DialogManager.closeAndRefresh(this.popup);
					PopupManager.hideCurrent();

				}

				if (callback != null) {
					callback.processBack(null);
					if (this.closeOnFinish) {
						UiManager.getInstance();
						UiManager.closeCurrent();
					}
				}
				PopupManager.hideCurrent();

			} else if (itemName.equals(stripSpaces(
					com.calvolia.display.Strings.okLabel))) {

				// A popup exists only in modes 2 and 6, so OK there creates a folder, while the
				// other modes finish the selection.
				if (this.popup != null) {
					if (this.pathField != null) {
						this.typedName = this.pathField
								.getText();
					}
					createFolder(this.typedName);
				} else {

					finishSelection();
				}
			}
		} else if ((c instanceof HtmlPage)) {
			if (callback != null) {
				callback.processBack(null);
				if (this.closeOnFinish) {
					UiManager.getInstance();
					UiManager.closeCurrent();
				}
			} else {
				if (this.closeOnFinish) {
					UiManager.getInstance();
					UiManager.closeCurrent();
				}
			}
		}
	}

	public void setPickMode(boolean pick) {
		this.pickMode = pick;

	}

	@Override
	public void dispose() {
		// Clears a SelectionListener callback before dropping it.
		if (callback instanceof SelectionListener) {
			((SelectionListener) callback).clear();
		}
		callback = null;
		super.dispose();
	}

	public void setInitialPath(String path) {
		this.initialPath = path;

	}

	/**
	 * Removes all space characters from the text.
	 */
	public String stripSpaces(String text) {
		final StringBuffer buf = new StringBuffer(text);
		// Walks backwards so that deleting a character does not shift indices not yet visited.
		// "Can cel" becomes "Cancel"; only the ' ' character is removed.
		for (int i = buf.length() - 1; i >= 0; --i) {
			if (buf.charAt(i) == ' ') {
				buf.deleteCharAt(i);
			}
		}
		return buf.toString();
	}

	public void setPopupTitle(String title1) {
		popup.setTitle(title1);
	}

	public NewsItem[] loadPath(String cppath) {

		// listDirectory reads currentPath, so the path is set first. On failure it stays at the
		// new value and callers must restore it.
		setCurrentPath(cppath);
		return listDirectory();
	}

	public void setCurrentPath(String s) {
		this.currentPath = s;

		// rootPath must already be resolved. While it is null the comparison fails, and the parent
		// is always computed from the path.
		if (currentPath.equals(this.rootPath)) {
			parentPath = "/";
		} else {
			parentPath = getParentPath(currentPath);
		}
	}

}
