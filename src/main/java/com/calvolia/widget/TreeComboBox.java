/*
 * A combo box that, in mode 6, lets the user pick nodes from a tree of menu nodes, either in a
 * drop-down dialog placed next to the box or on a separate page when multiple selection is on.
 * setup builds the host panel and its tree and reads the preselected node; componentClick and
 * onWidthHint decide whether a click or key opens the drop-down, the full page or an inline text
 * editor. Results come back through processBack, which hands them to applyValues to fire change
 * events. selectedValue holds the value and inputText the unwrapped text, and displayText is
 * inputText cut to the box width. setup must run before refresh, setWidthValue or filterEvent,
 * since these use host and tree.
 */
package com.calvolia.widget;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.SlidingPageLayout;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;

import java.util.ArrayList;

public class TreeComboBox extends AbstractComponent implements com.calvolia.adapter.ui.TextInputListener, Bindable, ComponentClickListener, Action,
		com.calvolia.listener.BackProcessor {

	/**
	 * Static and shared by every instance; each constructor replaces both buttons with new ones
	 * whose click listener is the newly built box, and componentClick matches them by identity.
	 */
	private static InputElement confirmButton = null;

	private static InputElement cancelButton = null;

	/**
	 * One drop-down for the whole class; componentClick, processBack and dispose set it back to
	 * null when it closes.
	 */
	public static MapStatusSink dropDown = null;

	/**
	 * Built once at class load and used to measure and draw displayText.
	 */
	public static Object textPaint = GraphicsHelper.setFontSize(
			GraphicsHelper.createDefaultImage(), 0);

	/**
	 * The same object as host.getContent() once setup has run; null before setup and after
	 * dispose.
	 */
	TreeView tree;

	public ListItemPanel host = null;

	public boolean expandable = true;

	/**
	 * In mode 6 this is the value getValue returns; setText, applyValues and processBack write it.
	 */
	private String selectedValue;

	/**
	 * The first line of inputText that fits the box, or defaultText when inputText is empty;
	 * outside mode 6 it is also the value.
	 */
	private String displayText = null;

	/**
	 * Full text before wrapping: the tree's layoutPages text, typed text, or the joined titles
	 * from a multiple selection.
	 */
	private String inputText = "";

	private String defaultText = "";

    /**
     * Set only through setValue; refresh falls back to it when the tree has no value.
     */
    private String editText = "";

	String title = "";

	public boolean editable = false;

	/**
	 * 6 turns on the tree behaviour; any other value makes getValue return displayText and makes a
	 * click on the box call showDropDown.
	 */
	public byte mode = (byte) 6;

	private int limit = 0;

    /**
     * For an editable, focused box: 0 means the text part is active and 1 means the drop-down
     * button; onWidthHint keeps it between 0 and 1.
     */
    private int selectedIndex = 0;

    /**
     * Taken from the canvas in paintOverlay; lastBounds keeps the most recent one whose top and
     * bottom are both non-zero, for the inline editor.
     */
    private Rect clipBounds = null;
    private Rect lastBounds = null;

	Object menuSource;

	private boolean multiSelect = false;

    private int textWidth = 0;

    /**
     * Half the box width, recorded in paintOverlay; componentClick compares the click position
     * with it to tell the text part from the button.
     */
    private int midX = 0;

	public TreeComboBox(String defaultValue, byte component, int limit) {
		super();
		pressed = true;
		setFocusable(true);
		setEnabledFlag(true);
		// The byte passed as component becomes the mode, so passing 6 gives tree behaviour.
		this.mode = component;
		confirmButton = new InputElement(Strings.confirm);
		cancelButton = new InputElement(Strings.cancel);
		confirmButton.setClickListener(this);
		cancelButton.setClickListener(this);
		this.defaultText = defaultValue;
		inputText = defaultValue;
		font = GraphicsHelper.setFontSize(font, 0);
		if (displayText != null && !displayText.equals("")) {
			new TextListItem(displayText, this.limit, 1);
		}
		initSizes();
		setHeight(SelectBox.titleHeight);
        setClickListener(this);
        setEnabledFlag(true);
	}

    /**
     * Needs host to be set; when the tree has a selected node, marks it, takes its text and value
     * from the tree and mirrors the value into editText. Without a selected node nothing changes.
     */
    private void refreshValue() {
        if (host.getContent().selectedNode != null) {
            host.getContent().selectedNode.setSelectedAndRefresh(true);
            this.inputText = tree.layoutPages();
            selectedValue = (String) tree.getValue();
            updateDisplayText();
            setValue(selectedValue);
        }
	}

	/**
	 * Only mode 6 builds the dialog; the tree is measured first, then sized and positioned on
	 * screen relative to the box.
	 */
	private void showPopup() {
		if (mode == 6) {
			dropDown = new MapStatusSink("", 0, 0,
					ScreenConfig.screenWidth, ScreenConfig.screenHeight
							- ScreenConfig.fontTextSize, false,
					"msc");
			dropDown.style = 1;
            dropDown.showTitle = false;
			dropDown.owner = this;
			int[] wh_ = tree.computeBounds(
					tree.updateTailRange(), new int[] { 0, 0 }, 2, 0);
			// When the measured width is 0, the host is not added and the panel keeps its
			// defaults.
			if (wh_[0] != 0) {
				// Minimum sizes: at least half the screen width and the box width, and at least
				// half the available height. Example: screen width 480, measured width 150, box
				// width 200 gives 240; measured height 200 with available height 700 gives 350.
				if (wh_[0] < ScreenConfig.screenWidth / 2) {
					wh_[0] = ScreenConfig.screenWidth / 2;
				}
				if (wh_[0] < width) {
					wh_[0] = width;
				}
				if (wh_[1] < ScreenConfig.availableHeight / 2) {
					wh_[1] = ScreenConfig.availableHeight / 2;
				}
				if (wh_[0] < ScreenConfig.screenWidth - 2) {
					tree.setWidth(wh_[0]);
				} else {
					tree.setWidth(ScreenConfig.screenWidth - 2);
				}

				tree.setHeight(wh_[1]);
                DialogFrame panel = dropDown.getPanel();
                panel.add((AbstractComponent) host);
                panel.attach((StyledView) host);
                panel.setModal(false);
				dropDown.setBackProcessor((BackProcessor) this);

				panel.setHeight(wh_[1]);// height
				panel.setWidth(wh_[0] + 2);// width

				// The host is inset one pixel inside the panel frame.
				host.setY(2);
				host.setX(1);

				// y
				if (wh_[1] + getScreenY() + getHeight() < ScreenConfig.screenHeight
								- ScreenConfig.fontTextSize) {
					// Below the box when the tree fits above the bottom text row; failing that
					// above the box, then aligned to the screen bottom, and last pinned under the
					// status bar with the height cut to the available area.
					panel.setY(getScreenY() + SelectBox.titleHeight + 2);
				} else if (getScreenY() - wh_[1] > ScreenConfig.statusBarHeight + 2) {
					panel.setY(getScreenY() - wh_[1]);
				} else if (ScreenConfig.screenHeight - 2 - ScreenConfig.fontTextSize - wh_[1]
						> ScreenConfig.statusBarHeight + 2) {
					panel.setY(ScreenConfig.screenHeight - ScreenConfig.fontTextSize - wh_[1] - 2);
				} else {
					panel.setY(ScreenConfig.statusBarHeight + 2);
					panel.setHeight(ScreenConfig.availableHeight- 4 + 2);
					tree.setHeight(ScreenConfig.availableHeight- 4);
				}

				// x
				if (wh_[0] < ScreenConfig.screenWidth - 2 - getScreenX()) {
					// Opens rightwards from the box's left edge when it fits; failing that
					// leftwards, then aligned to the right screen edge, and last spanning almost
					// the whole width.
					panel.setX(getScreenX());
				} else if (wh_[0] < getScreenX()) {
					panel.setX(getScreenX() - wh_[0]);
				} else if (ScreenConfig.screenWidth - 2 - wh_[0] > 2) {
					panel.setX(ScreenConfig.screenWidth - wh_[0]);
				} else {
					panel.setX(1);
                    panel.setWidth(ScreenConfig.screenWidth - 3);
                    tree.setWidth(ScreenConfig.screenWidth - 3);
				}

                // The panel width is reset to the tree's outer width, so the width chosen in the x
                // step reaches the panel through the tree.
                panel.setWidth(tree.getOuterWidth());
				host.layout(tree.getOuterWidth(),
						tree.getOuterHeight());
			}
		}
	}

	// Opens the whole tree as a separate page for multiple selection.
	private void openFullView() {
		// If the tree has no children yet but its tail node has earlier siblings, walks back from
		// the tail through previous and adds each node, which adds them last-to-first.
		if (tree.firstChild == null && tree.updateTailRange().previous != null) {
			for (AbstractComponent node = tree.updateTailRange(); node != null; node = node.previous) {
				tree.add(node);
			}
		}
		// Kept for applyValues, which passes it to evaluateWith for multiple selection, and set as
		// the page source.
		menuSource = FrameManager.getCurrentFrame().source;
		// The host layout is built only on the first open: body first, then the tree content.
		if (host.firstChild == null) {
			host.initLayout();
			host.add((AbstractComponent) host.body);
			host.add((AbstractComponent) host.getContent());
		}
		TreeDocPage page = new TreeDocPage(Strings.multiSelectTitle, host);
		if (getPage() != null) {
			page.context = getPage().context;
		}
		page.source = menuSource;
		LayoutManager.getInstance().createViewFor(page);
		// The chosen nodes come back through processBack.
		page.setBackProcessor((BackProcessor) this);
		Navigator.open(page, "_blank");
	}

	/**
	 * Used for mode 6 clicks; showDropDown, used for other modes, calls onReady between the same
	 * two steps.
	 */
	private void showDropDownSimple() {
		showPopup();
		DialogManager.showDialog(dropDown);
	}

	private void showDropDown() {
		showPopup();
		onReady();
		DialogManager.showDialog(dropDown);
	}

	private void onReady() {
	}

	@Override
	public void run() {
		// Brings the page holding this box to the front through the sliding page layout.
		SlidingPageLayout.getInstance().showPage(getPage());
	}

	public void selectItem(StyledView item,
			Object owner) {
		// Only MenuNode items are passed on to the tree; other items are ignored.
		if (item instanceof MenuNode) {
			host.getContent().setValueFor((MenuNode) item, owner);
		}
	}

	/**
	 * Draw the frame
	 *
	 * @param g
	 *            Graphics context.
	 * @param x
	 *            Coordinate x of left edge, where the frame contenct begins.
	 * @param y
	 *            Coordinate y of top edge, where the frame contenct begins.
	 * @param width
	 *            Width of the frame contenct.
	 * @param height
	 *            Height of the frame contenct.
	 * @param state
	 *            0=active; anything else = non-active
	 * @param graphics
	 *            Image to draw for a selected state.
	 * @param image
	 *            Image to draw for a non-selected state.
	 */

	public void drawFrame(Object g, int x, int y,
			int width, int height, int state, Object graphics,
			Object image) {
		// paintOverlay passes selectedIndex as state, so state 0 fills the text area (width minus
		// popupWidth) with the button colour, while other states fill the right popupWidth strip.
		// Both states draw the image halfPopupWidth in from the right edge, vertically centred.
		if (state == 0) {
            GraphicsHelper.setPaintColor(g, Constants.comboFillColor, paint);
            GraphicsHelper
                    .fillRect(g, x + 2, y + 1, width - 3, height - 3, paint);
            GraphicsHelper.setPaintColor(g, Constants.comboBorderColor, paint);
            GraphicsHelper
                    .drawRectBorder(g, x, y, width, height, paint); // border
            GraphicsHelper.setPaintColor(g, Constants.comboShadowColor, paint);
            GraphicsHelper.fillRect(g, x + 1, y + 1, width - 1, 2, paint);
            GraphicsHelper.fillRect(g, x + 1, y + 1, 2, height - 1,
					paint);

            GraphicsHelper.setPaintColor(g, Constants.comboButtonColor, paint);
            GraphicsHelper.fillRect(g, x + 2, y + 2, width - 4
					- SelectBox.popupWidth, height - 3,
					paint);
            GraphicsHelper.drawImage(g, graphics, x+width-SelectBox.halfPopupWidth, y + 1 + height / 2, 17);
        } else {
            GraphicsHelper.setPaintColor(g, Constants.comboFillColor, paint);
            GraphicsHelper
                    .fillRect(g, x + 1, y + 1, width - 3, height - 3, paint);
            GraphicsHelper.setPaintColor(g, Constants.comboBorderColor, paint);
            GraphicsHelper
                    .drawRectBorder(g, x, y, width, height,
							paint); // border
            GraphicsHelper.setPaintColor(g, Constants.comboShadowColor, paint);
            GraphicsHelper.fillRect(g, x + 1, y + 1, width - 1, 2, paint);
            GraphicsHelper.fillRect(g, x + 1, y + 1, 2, height - 1,
					paint);

            GraphicsHelper.setPaintColor(g, Constants.comboButtonColor, paint);
            GraphicsHelper.fillRect(g, x + width - SelectBox.popupWidth, y + 2,
					SelectBox.popupWidth, height - 3, paint); // menu
            // tab region
            GraphicsHelper.drawImage(g, image, x+width-SelectBox.halfPopupWidth, y + 1 + height / 2, 17);
        }
	}

	/**
	 * Builds the tree panel from the given node source.
	 *
	 * @param source
	 *            the node
	 * @param isMulti
	 *            whether several nodes may be selected
	 * @param page
	 *            the page
	 */
	public void setup(Object source, boolean isMulti, BasePage page) {
		// Does nothing unless source is non-null and the mode is 6.
		if (source != null && mode == 6) {
			multiSelect = isMulti;
			host = HtmlBuilder.createTreeView(source,
					(ScreenConfig.screenWidth) / 20,
					(ScreenConfig.screenHeight) / 40, paint, page, this);
			tree = host.getContent();
			// dispose turns root ownership back on just before disposing the tree.
			tree.setOwnsRoot(false);
			tree.setIncludeHidden(expandable);
			// Any exception while finding the preselected node is swallowed, which leaves nothing
			// preselected, and refreshValue still runs afterwards.
			try {
				MenuNode _selected = MenuNode.findSelected(tree
						.updateTailRange());
				if(_selected != null) {
					_selected.setSelected(true, true, true);
				}
			} catch (Exception ex) {
			}
			tree.multiSelect = isMulti;
			refreshValue();
		}
	}

	@Override
	public void onTextInput(String text, int what, int count) {
		// Only what == 3 is handled. The typed text is matched against node titles: on a match the
		// node's value becomes selectedValue and the node is selected, otherwise the typed text
		// itself becomes the value.
		if (what == 3) {
			inputText = text;
			MenuNode _target = MenuNode
					.findByTitle(tree.updateTailRange(),
							inputText);
			if (_target == null) {
				setText(inputText);
			} else {
				setText(_target.getNodeValue());
				_target.setSelectedAndRefresh(true);
			}
			updateDisplayText();
		}
	}

	@Override
	public void onDeselected(boolean forward) {
		// Fires the blur event when either the script or the payload is set, then asks for a
		// repaint.
		if (blurScript != null || secondaryPayload != null) {
			fireEvent(blurScript, secondaryPayload);
		}
		LockEventManager.markRepaint();
	}

	/**
	 * value[0] is the display text and value[1] the value.
	 */
	public void applyValues(Object value[]) {
		if (mode == 6) {
			// A change event fires only when the new value differs from selectedValue and a change
			// script or payload exists, so selectedValue must still hold the old value at this
			// point.
			if (!(com.calvolia.runtime.StringUtil.isEqual(selectedValue, value[1]))
					&& (changeScript != null || payload != null)) {
				if (multiSelect) {
					evaluateWith(changeScript, payload, null, true,
							menuSource);
				} else
					fireEvent(changeScript, payload);
			}
			selectedValue = (String) value[1];
			MscLogger.logAtLevel("comboxtree", selectedValue, "I");
		} else {
			if (value != null)
				displayText = (String) value[0];
		}
	}

	public boolean drawBackground(Object g, int x, int y, int w, int h) {
		if (isEnabledFlag()) {
			if (isPressed()) {
				SelectBox.drawBackground(g, x, y, w, h, 1, Assets.comboBackground(), paint);
			} else if (isFocused()) {
				SelectBox.drawBackground(g, x, y, w, h, 2, Assets.comboBackground(), paint);
			} else {
				SelectBox.drawBackground(g, x, y, w, h, 0, Assets.comboBackground(), paint);
			}
			GraphicsHelper.setPaintColor(g, Constants.comboTextColor, paint);
		} else {
			// Pressed takes priority over focused; a disabled box uses its own background and text
			// colour.
			SelectBox.drawBackground(g, x, y, w, h, 3, Assets.comboBackgroundDisabled(), paint);
			GraphicsHelper.setPaintColor(g, Constants.comboDisabledTextColor, paint);
		}
		// The arrow icon sits flush with the right edge, vertically centred.
		GraphicsHelper.drawImage(g, Assets.arrowIcon().getImage(), x + w - Assets.arrowIcon().getWidth(), (h - Assets.arrowIcon().getHeight()) / 2 + y, 51);
		return true;
	}

	@Override
	public boolean filterEvent(boolean sendOwner, Page context) {
		// Forwards to the tree and passes null in place of the given context.
		return tree.filterEvent(sendOwner, null);
	}

	@Override
	public Object getValue() {
		// A null value is replaced by "" and stored, so in mode 6 the result is never null.
		if (mode == (byte) 6) {
			if (selectedValue == null) {
				selectedValue = "";
			}
			return selectedValue;
		} else {
			return displayText;
		}
	}

	@Override
	public void paintOverlay(Object g) {
		int x = getScreenX();
		int y = getScreenY();
		int w = getWidth();
		int h = getHeight();
		// Recorded here so componentClick can split a click into the text part and the button.
		midX = w / 2;
		GraphicsHelper.saveAndClip(g, x, y, w, h);
		clipBounds = ((Canvas) g).getClipBounds();
        // Only an editable, focused box draws the split frame; its text colour shows which part
        // selectedIndex marks.
        if (editable && isFocused()) {
        		drawFrame(g, x, y + 2, w,
						h,
						selectedIndex, Assets.comboBackground(),
						Assets.comboBackgroundFocused());
			if (selectedIndex == 0) {
				GraphicsHelper.setPaintColor(g, Constants.comboEditTextColor, paint);
			} else {
				GraphicsHelper.setPaintColor(g, Constants.focusTextColor, paint);
			}
		} else {
			drawBackground(g, x, y, w, h);
		}
		if (displayText != null) {
			GraphicsHelper
					.applyTextPaint(g, textPaint, paint);
			// The text is centred in the width left after the button and padding. Example: w 200,
			// popupWidth 40, padding 4 gives textWidth 152; text 52 wide starts at x + (152 - 52)
			// / 2 + 4 = x + 54.
			textWidth = w - SelectBox.popupWidth
					- Assets.padding * 2;
			GraphicsHelper.drawAlignedText(g, displayText,
                    (textWidth - GraphicsHelper.getTextWidth(textPaint,
                            displayText, paint))
                    / 2 + x + Assets.padding, (h - GraphicsHelper
                    .getFontSize(textPaint))
                    / 2 + y, 51, paint);
		}
		GraphicsHelper.restoreCanvas(g);
	}

	@Override
	public void setValue(Object value) {
		// Stores only editText; the selection and the displayed text are left unchanged.
		editText = (String) value;
	}

	@Override
	public void componentClick(AbstractComponent component,
			int index, int subIndex, int wheelDirection) {
		// Acts only while isFocusableFlag() is false.
		if (!isFocusableFlag()) {
			if (mode == 6) {
				// In mode 6 the left soft key takes the tree's active node as text and value, and
				// the right soft key cancels; both close the drop-down, clear it and return.
				if (wheelDirection == LEFT_SOFT_KEY) {
					inputText = ((MenuNode) tree.activeChild)
							.getTitle();
					setText(((MenuNode) tree.activeChild)
							.getNodeValue());
					updateDisplayText();
					DialogManager.closeDialog(dropDown);
					dropDown = null;
					return;
				} else if (wheelDirection == RIGHT_SOFT_KEY) {
					DialogManager.closeDialog(dropDown);
					dropDown = null;
					return;
				}
			}
			if (wheelDirection == LEFT_SOFT_KEY) {

				DialogManager.closeDialog(dropDown);
			} else if (wheelDirection == RIGHT_SOFT_KEY) {
				// Outside mode 6 the right soft key resets displayText from getValue before
				// closing.
				displayText = (String) getValue();
				DialogManager.closeDialog(dropDown);
			}
			if (confirmButton == component) {
				DialogManager.closeDialog((MapStatusSink) null);
			} else if (cancelButton == component) {
				DialogManager.closeDialog((MapStatusSink) null);
			}
			else if (component == this) {
				if (mode == 6) {
					if (multiSelect) {
						openFullView();
					} else {
                        // a click right of the middle hits the drop-down button
                        if (index > midX) {
							selectedIndex = 1;
                        } else {
                            selectedIndex = 0;
                        }
                        // An editable box clicked on its text part opens the inline editor with
                        // null bounds, passing 0 when displayText is null and its length
                        // otherwise; onWidthHint passes lastBounds and inputText instead.
                        if (editable && selectedIndex == 0) {
							if (clipBounds != null && clipBounds.top != 0
									&& clipBounds.bottom != 0) {
								lastBounds = clipBounds;
							}
                            if (displayText == null) {
                                GraphicsHelper.drawTextLayout(null, this,
                                        null, 0, displayText, getScreenX(),
                                        getScreenY(), width,
                                        height, this, false,
                                        isFocusableFlag(), 0, false, 0);
							} else {
                                GraphicsHelper.drawTextLayout(null, this,
                                        null, 0, displayText, getScreenX(),
                                        getScreenY(), width,
                                        height, this, false,
                                        isFocusableFlag(),
                                        displayText.length(), false, 0);
							}
						} else {
							// The drop-down opens only when the tree's tail node has children.
							if (tree != null
									&& tree
											.updateTailRange().hasChildren()) {
								showDropDownSimple();

							}
						}
					}
				} else {
					showDropDown();
				}
			}
		}
	}

	@Override
	public void refresh() {
		// Reloads the tree and takes its value.
		tree.refresh();

		String value = (String) tree.getValue();

		// With no tree value, editText becomes selectedValue, so the applyValues call below sees
		// no change and fires no event. With a value, selectedValue is still the old one, so a
		// differing value fires the change event.
		if (com.calvolia.runtime.StringUtil.isEmpty(value)) {
			setText(this.editText);
			inputText = defaultText;
		} else {
            inputText = tree.layoutPages();
			editText = value;
		}
		updateDisplayText();
		applyValues(new String[] { displayText, editText });
	}

	@Override
	public void onWidthHint(int operation) {
		// Keys go to the enclosing container unless the box is editable and isFocusableFlag() is
		// false.
		if (!editable || isFocusableFlag()) {
			enclosingContainer.onWidthHint(operation);
		} else {
            switch (operation) {
                // On the text part this opens the inline editor at lastBounds with inputText; on
                // the button part it forwards to the container.
                case -5:
					if (selectedIndex == 0) {
						if (clipBounds != null && clipBounds.top != 0
								&& clipBounds.bottom != 0) {
							lastBounds = clipBounds;
						}
                        if (displayText == null) {
                            GraphicsHelper
                                    .drawTextLayout(
                                            lastBounds,
                                            this,
                                            null,
                                            0,
                                            inputText,
                                            getScreenX(),
                                            getScreenY(),
                                            width,
                                            height,
                                            this,
                                            false,
                                            isFocusableFlag(),
                                            0, false, 0);
						} else {
                            GraphicsHelper.drawTextLayout(lastBounds, this,
                                    null, 0, inputText, getScreenX(),
                                    getScreenY(), width, height,
                                    this, false, isFocusableFlag(),
                                    inputText.length(), false, 0);
						}
					} else {
						enclosingContainer.onWidthHint(operation);
					}
                    break;
                case -3:
                    // Moves between the text part and the button and hands the key on once it
                    // passes either end; for example, -4 at index 1 gives 2, which is set back to
                    // 1 and forwarded.
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                        enclosingContainer.onWidthHint(operation);
                    }
                    break;
                case -4:
					selectedIndex++;
					if (selectedIndex > 1) {
						selectedIndex = 1;
						enclosingContainer.onWidthHint(operation);
					}
                    break;
                default:
					enclosingContainer.onWidthHint(operation);
                    break;
			}
		}
	}

	public void setEditable(boolean isEditable) {
		editable = isEditable;
	}

	@Override
	public void dispose() {
		super.dispose();
		// dropDown is static, so this disposes whichever drop-down is currently open.
		if (dropDown != null) {
			dropDown.dispose();
			dropDown = null;
		}
		if (tree != null) {
			tree.setOwnsRoot(true);
			tree.dispose();
			tree = null;
		}
	}

	/**
	 * Sets the default margins.
	 */
	public void initSizes() {
		// Same margin on all four sides.
		marginTop = ScreenConfig.densityScale * 1;
		marginBottom = ScreenConfig.densityScale * 1;
		marginLeft = ScreenConfig.densityScale * 1;
		marginRight = ScreenConfig.densityScale * 1;
	}

	@Override
	public String getDataType() {
		// Reported as text whatever the mode.
		return "txt";
	}

	public void onRelease2() {
	}

	@Override
	public void setWidthValue(int width) {
		// After a width change the display text is fitted again and the tree is rebuilt from its
		// tail node; host must be set.
		setInnerWidth(width);
		updateDisplayText();
		host.getContent().rebuild(
				host.getContent().updateTailRange());
	}

	void updateDisplayText() {
		// Example: inner width 200, popupWidth 40, padding 4 gives 152 pixels for the first line
		// of inputText. processBack instead fits against width minus popupWidth.
		if (com.calvolia.runtime.StringUtil.isEmpty(inputText)) {
			displayText = defaultText;
		} else {
			displayText = TextWrapper.create().firstLine(inputText,
                    getInnerWidth() - SelectBox.popupWidth
                    - Assets.padding * 2, textPaint, true, paint);
		}
	}

    @Override
    public void onFocusChanged(boolean forward) {
        // Without a container the text part is chosen and no event or repaint follows. Otherwise
        // the container's forward field, not the parameter, decides: forward picks the text part
        // and backward picks the button.
        if (enclosingContainer == null) {
            selectedIndex = 0;
        } else {
            if (enclosingContainer.forward) {
                selectedIndex = 0;
            } else {
                selectedIndex = 1;
            }
            if (focusScript != null || tertiaryPayload != null) {
                fireEvent(focusScript, tertiaryPayload);
            }
            LockEventManager.markRepaint();
        }
    }

	/**
	 * Takes the result of the drop-down or of the full selection page.
	 */
	@Override
	public Object processBack(Object array) {
		// Multiple selection expects an ArrayList of MenuNode and ignores anything else.
		if (multiSelect) {
			if (array instanceof ArrayList) {
				ArrayList valueArray = (ArrayList) array;
				int _size = valueArray.size();
				StringBuffer m_value = new StringBuffer();
				StringBuffer displayBuffer = new StringBuffer();
				// Values and titles are joined with ";" and the trailing separator is removed.
				// Example: nodes with values a, b and titles A, B give value "a;b" and display
				// "A;B".
				for (int i = 0; i < _size; i++) {
					m_value.append(((MenuNode) valueArray.get(i))
							.getNodeValue());
					displayBuffer.append(((MenuNode) valueArray
							.get(i)).getTitle());
					m_value.append(";");
					displayBuffer.append(";");
				}
				if (_size >= 0) {
					if (_size > 0) {
						displayBuffer.deleteCharAt(displayBuffer.length() - 1);
						m_value.deleteCharAt(m_value.length() - 1);
					} else {
						m_value.append("");
					}
					String display = displayBuffer.toString();
					// An empty list gives an empty value and shows defaultText.
					if (com.calvolia.runtime.StringUtil.isEmpty(display)) {
						display = defaultText;
					}
					String value = m_value.toString();
					// applyValues runs before selectedValue is overwritten, so it compares against
					// the old value.
					applyValues(new Object[] {
							display, value });
					selectedValue = value;
					inputText = display;
					displayText = TextWrapper.create().firstLine(inputText,
                            width - SelectBox.popupWidth, textPaint, false, paint);
				}
			}
		} else {
			// A DialogFrame means the page was cancelled. Anything else is taken as Object[]
			// {display, value}.
			if (array instanceof DialogFrame) {
				// cancelled, nothing to take over
			} else {
				// from dropdownbox
				Object _valueArray[] = (Object[]) array;
				// Expects Object[] {display, value}.
				applyValues(_valueArray);
				inputText = (String) _valueArray[0];
				displayText = TextWrapper.create().firstLine(inputText,
                        width - SelectBox.popupWidth, textPaint, false, paint);
			}
		}
		// The drop-down is cleared whatever the result was.
		dropDown = null;
		return null;
	}

	/** The text the box shows for the selected nodes. */
	@Override
	public String getDisplayText() {
		return displayText;
	}

	/** The value the box holds: a node value, or the typed text when no node matches. */
	private void setText(String value) {
		// Only the value changes; updateDisplayText has to be called to update the shown text.
		selectedValue = value;
	}
}
