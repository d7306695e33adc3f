/*
 * Draws a full-width bar at the bottom of the screen, split into two touch halves, each tied to a
 * MenuEntry and its text. updateLeftItem and updateRightItem store an entry, trim its text to one
 * line of buttonWidth through layoutText and mirror it onto the ToolBar label in swapped slots:
 * the left item goes to the label's right side and the right item to its left side. A touch starts
 * in beginTouch, which marks a half as pressed, and onTouchEnd then fires key OFFSET_A or OFFSET_B
 * on the enclosing container for the half where the finger lifts. refreshItems copies the child
 * commands onto the enclosing ScreenView's screen, leaving out several frame commands.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.StringUtil;

/** 封装后的soft key
 */
public class SoftKeyBar extends AbstractComponent implements ComponentClickListener {
	
	/** 软键绘制的上边界(y坐标)
	 */
	public static int barTop = 0;

	/**
	 * Mirror of the two keys; every update checks it for null except showRightText.
	 */
	public ToolBar label = null;

	private String leftText = "";
	private String rightText = "";

	int rightScrollX = 0;
	int rightScrollY = 0;

	/**
	 * Geometry for each key's look: the highlight methods switch it to the PRESSED_* constants,
	 * and onTouchEnd or reset switches it back to NORMAL_*.
	 */
	protected int leftNormalTop = Constants.NORMAL_TOP;
	protected int leftNormalLeft = Constants.NORMAL_LEFT;
	protected int leftNormalWidth = Constants.NORMAL_WIDTH;
	protected int leftNormalHeight = Constants.NORMAL_HEIGHT;

	protected int rightNormalTop = Constants.NORMAL_TOP;
	protected int rightNormalLeft = Constants.NORMAL_LEFT;
	protected int rightNormalWidth = Constants.NORMAL_WIDTH;
	protected int rightNormalHeight = Constants.NORMAL_HEIGHT;

	protected int centerY = 0;

	public ComponentClickListener listener = null;

	public SoftKeyBar() {
		setHeight(ScreenConfig.softkeyHeight);
		setWidth(ScreenConfig.screenWidth);
		setY(ScreenConfig.screenHeight - ScreenConfig.softkeyHeight);
		setX(0);

		// The halfWidth field initializer ran before setWidth, so it is recomputed here from the
		// final bar width.
		halfWidth = width / 2;

		if (SettingsStore.primaryLeft) {
			leftOffset = 0;
			// In either branch centerY holds half the screen width, the horizontal centre.
			centerY = ScreenConfig.screenWidth / 2;
		} else {
			leftOffset = 0;
			centerY = ScreenConfig.screenWidth / 2;
		}

		bottomY = ScreenConfig.screenHeight - ScreenConfig.softkeyHeight / 2;
		// Centres the font vertically in the bar; with a screen height of 800, a bar height of 60
		// and a font size of 20, barTop = 740 + 20 = 760.
		barTop = ScreenConfig.screenHeight - ScreenConfig.softkeyHeight + ((ScreenConfig.softkeyHeight - GraphicsHelper.getFontSize(font)) / 2);
		buttonWidth = width / 2;
		// The right key starts out as the frame's close command.
		updateRightItem(FrameManager.getInstance().closeCommand);
		setFocusable(false);
	}
	
	private void fireRightKey(int px, int py) { 
		// rightPressed is set by highlightLeft, so a highlighted key fires OFFSET_B even when its
		// text is empty.
		if (hasRightText() || rightPressed) { 
			enclosingContainer.activateKey(WidgetContainer.OFFSET_B);
		}
	}

	private void fireLeftKey(int tx, int ty) { 
		// leftPressed is set by highlightRight, which beginTouch calls for the left zone, so a
		// touch there can fire OFFSET_A with no left text.
		if (hasLeftText() || leftPressed) { 
			enclosingContainer.activateKey(WidgetContainer.OFFSET_A);
		}
	}

	/**
	 * A null entry is ignored. The label's right slot shows the close icon for the close command
	 * when that icon exists; otherwise it shows the entry's icon, or its text when there is no
	 * icon.
	 */
	public void updateLeftItem(MenuEntry menuItem) {
		if (menuItem != null) {
			leftItem = menuItem;
			leftText = leftItem.getText();
			resetGeometry();
			layoutText(false);
			if (menuItem.equals(FrameManager.getInstance().closeCommand)) {
				if (Assets.getInstance().getCloseIcon() != null) {
					if(label !=null) 
						label.setRightIcon(  Assets.getInstance().getCloseIcon());
				} 
			} else {
				if(label !=null) {
					if(menuItem.icon!=null) {
						label.setRightIcon(menuItem.icon.getImage());
					}else {
						label.setRightText(leftText, SettingsStore.primaryLeft);
					}
				}
			}
			
		}
	}

	/**
	 * Replaces only the left text, not the left item, and leaves the label untouched; null or
	 * empty text is ignored.
	 */
	public void acceptValue(String text) {
		if(text!=null&&!text.equals("")) {
			leftText = text;
			resetGeometry();
			layoutText(false);
		}
	}

	@Override
	public boolean[] checkTouchMove(
		int px,
		int py) {
		// Reports no movement on either axis: both flags are false.
		return new boolean[2];
	}

	@Override
	public void beginTouch(
		int x,
		int y) {
		touchActive = true;
		super.beginTouch(x, y);

		boolean editorFocused = false;

		int waitingMode = 0;
		if (enclosingContainer instanceof BasePage)
			waitingMode = ((BasePage) enclosingContainer).waitingMode;
		// The keys count as editor-focused while the main queue is editing, or while a dialog
		// shows its input and the page's waitingMode is 1.
		if (UiManager.getInstance().mainQueue.isEditing() || (UiManager.getInstance().mainQueue.dialogWindow != null && UiManager.getInstance().mainQueue.dialogWindow.inputVisible && waitingMode == 1)) {
			editorFocused = true;
		}
		if (StringUtil.isInside(x, y, getX(), 0, buttonWidth,
				ScreenConfig.softkeyHeight)) {
			// While an editor has focus, the left zone highlights only when primaryLeft is set;
			// otherwise touchActive is cleared so onTouchEnd fires nothing.
			if (editorFocused) {
				if (SettingsStore.primaryLeft)
					highlightRight();
				else
					touchActive = false;
			} else
				highlightRight();
		} else if (StringUtil.isInside(x, y, getX()
				+ width - buttonWidth, height - ScreenConfig.softkeyHeight,
				buttonWidth, ScreenConfig.softkeyHeight)) {
			// Mirror rule for the right zone: with an editor focused, it highlights only when
			// primaryLeft is off.
			if (editorFocused) {
				if (!SettingsStore.primaryLeft)
					highlightLeft();
				else
					touchActive = false;
			} else
				highlightLeft();
		}
	}

	/**
	 * A null entry is ignored. The chosen entry also becomes the label's target, and the label's
	 * left slot gets the close icon, the entry's icon, or the right text.
	 */
	public void updateRightItem(MenuEntry menuItem) {
		if (menuItem != null) {
			rightItem = menuItem;
			rightText = rightItem.getText();
			resetGeometry();
			layoutText(true);
			if (menuItem.equals(FrameManager.getInstance().closeCommand)) {
				if (Assets.getInstance().getCloseIcon() != null) {
					if(label !=null) {
						label.target = menuItem;
						label.setLeftIcon(  Assets.getInstance().getCloseIcon());
					}
				} 
			} else {
				if(label !=null) {
					label.target = menuItem;
					if(menuItem.icon!=null) {
						label.setLeftIcon(menuItem.icon.getImage());
					}else {
						label.setLeftText(rightText, SettingsStore.primaryLeft);
					}
				}
			}
			
		}
	}

	@Override
	public void paintOverlay(
		Object g) {
	}

	/**
	 * Replaces the right text, trims it, and copies it to the label's left text; null or empty
	 * text is ignored.
	 */
	public void fixHttpScheme(String text) {
		if(text!=null&&!"".equals(text)) {
			rightText = text;
			resetGeometry();
			layoutText(true);
			if(label !=null) {
				label.setLeftText(rightText, SettingsStore.primaryLeft);
			}
		}
	}

	/**
	 * Same layout as layoutText, with left taking the place of primaryLeft and textCenter that of
	 * isRight, but without the exception guard.
	 */
	public void layoutTexts(boolean left,boolean textCenter) {
		
		if(left) {
			if (textCenter) {
				rightScrollX = 0;
				this.rightScrollY = 0;
				rightText = TextWrapper.create().firstLine(rightText,
						buttonWidth, font, false, paint);

				int rightWidth = GraphicsHelper.getTextWidth(font, rightText, paint);
				rightTextOffset = (buttonWidth - rightWidth) / 2;
			} else {
				leftText = TextWrapper.create().firstLine(leftText, buttonWidth, font,
						false, paint);
	
				int leftWidth = GraphicsHelper.getTextWidth(font, leftText, paint);
				int w = ScreenConfig.screenWidth - buttonWidth;
				// With a 480-wide screen, a buttonWidth of 240 and text 100 wide, the offset is
				// (240 - 100) / 2 + 240 = 310, centring the text in the right half.
				leftTextOffset = (buttonWidth - leftWidth) / 2 + w;
			}
		}else {
			if (textCenter) {
				rightText = TextWrapper.create().firstLine(rightText, buttonWidth, font,
						false, paint);
				int rightWidth = GraphicsHelper.getTextWidth(font, rightText, paint);
				int w = ScreenConfig.screenWidth;
				rightTextOffset = (buttonWidth - rightWidth) / 2 + w - buttonWidth;
			} else {
				leftText = TextWrapper.create().firstLine(leftText, buttonWidth, font,
						false, paint);
	
				int leftWidth = GraphicsHelper.getTextWidth(font, leftText, paint);
				leftTextOffset = (buttonWidth - leftWidth) / 2;
			}
		}
	}

	public void highlightLeft() {
		if (leftText != null) {
			// This sets rightPressed and the left geometry, which lets fireRightKey fire even when
			// the right text is empty.
			rightPressed = true;
			leftNormalTop = Constants.PRESSED_TOP;
			leftNormalLeft = Constants.PRESSED_LEFT;
			leftNormalWidth = Constants.PRESSED_WIDTH;
			leftNormalHeight = Constants.PRESSED_HEIGHT;
		}
	}

	public void setLeftItem(
		MenuEntry leftItem) {
		this.leftItem = leftItem;
	}

	@Override
	public void componentClick(
		AbstractComponent source,
		int x,
		int y,
		int actionId) {
		UiManager.resetEventState();
	}

	@Override
	public void setActive(
		boolean active,boolean clearMask) {
	}
	
	public void highlightRight() {
		if (rightText != null) {
			// This sets leftPressed and the right geometry, which lets fireLeftKey fire even when
			// the left text is empty.
			leftPressed = true;
			rightNormalTop = Constants.PRESSED_TOP;
			rightNormalLeft = Constants.PRESSED_LEFT;
			rightNormalWidth = Constants.PRESSED_WIDTH;
			rightNormalHeight = Constants.PRESSED_HEIGHT;
		}
	}

	@Override
	public void onTouchEnd(
		int x,
		int y) {
		// Keys fire only when beginTouch left touchActive set; both key areas are restored first
		// either way.
		if (touchActive) {
			leftNormalTop = Constants.NORMAL_TOP;
			leftNormalLeft = Constants.NORMAL_LEFT;
			leftNormalWidth = Constants.NORMAL_WIDTH;
			leftNormalHeight = Constants.NORMAL_HEIGHT;

			rightNormalTop = Constants.NORMAL_TOP;
			rightNormalLeft = Constants.NORMAL_LEFT;
			rightNormalWidth = Constants.NORMAL_WIDTH;
			rightNormalHeight = Constants.NORMAL_HEIGHT;

			// when set, the left and right key zones are swapped
			boolean turnKey = false;
			// turnKey is true inside a FileBrowser whose app has leftPrimary set, when the app's
			// primaryLeft differs from the setting. For example, the app's primaryLeft true with
			// the setting false swaps the zones, so a lift on the left half fires OFFSET_B.
			if (enclosingContainer != null && enclosingContainer instanceof FileBrowser && AppManager.currentApp.leftPrimary) {
				if (AppManager.currentApp.primaryLeft) {
					turnKey = !SettingsStore.primaryLeft;
				} else {
					turnKey = SettingsStore.primaryLeft;
				}
			} else {
				turnKey = false;
			}
			if (!turnKey) {
				if (StringUtil.isInside(x, y, getX(), height - ScreenConfig.softkeyHeight, buttonWidth, ScreenConfig.softkeyHeight)) {
					fireLeftKey(x, y);
				} else if (StringUtil.isInside(x, y, getX()
						+ width - buttonWidth, height
						- ScreenConfig.softkeyHeight, buttonWidth, ScreenConfig.softkeyHeight)) {
					fireRightKey(x, y);
				}
			} else {
				if (StringUtil.isInside(x, y, getX(), height - ScreenConfig.softkeyHeight, buttonWidth, ScreenConfig.softkeyHeight)) {
					fireRightKey(x, y);
				} else if (StringUtil.isInside(x, y, getX()
						+ width - buttonWidth, height
						- ScreenConfig.softkeyHeight, buttonWidth, ScreenConfig.softkeyHeight)) {
					fireLeftKey(x, y);
				}
			}
			leftPressed = false;
			rightPressed = false;
		}
		// Cleared on every release, so a new press must start in beginTouch.
		touchActive = false;
	}

	public void setRightItem(
		MenuEntry rightItem) {
		this.rightItem = rightItem;
	
	}

	public void layoutText(
		boolean isRight) {
		// With primaryLeft set, the right text is centred in the left half and the left text in
		// the right half; without it the halves are reversed. For a 240-wide button and text 100
		// wide, the offset is (240 - 100) / 2 = 70 from the half's left edge.
		if (SettingsStore.primaryLeft) {
			int rightWidth;
			if (isRight) {
				rightScrollX = 0;
				this.rightScrollY = 0;
				// Only this trim is guarded: if it throws, the stack trace is printed and the
				// untrimmed right text is measured.
				try {
					rightText = TextWrapper.create().firstLine(rightText,
							buttonWidth, font, false, paint);
				} catch (Exception corePlusE) {
					corePlusE.printStackTrace();
				}
	
				rightWidth = GraphicsHelper.getTextWidth(font, rightText, paint);
				rightTextOffset = (buttonWidth - rightWidth) / 2;
			} else { 
				leftText = TextWrapper.create().firstLine(leftText, buttonWidth, font,
						false, paint);
	
				rightWidth = GraphicsHelper.getTextWidth(font, leftText, paint);
				int w = ScreenConfig.screenWidth - buttonWidth;
				leftTextOffset = w + (buttonWidth - rightWidth) / 2;
			}
		} else {
			if (isRight) {
				rightText = TextWrapper.create().firstLine(rightText, buttonWidth, font,
						false, paint);
	
				int rightWidth = GraphicsHelper.getTextWidth(font, rightText, paint);
				int w = ScreenConfig.screenWidth;
				rightTextOffset = (buttonWidth - rightWidth) / 2 + w - buttonWidth;
			} else {
				leftText = TextWrapper.create().firstLine(leftText, buttonWidth, font,
						false, paint);
		
				int leftWidth = GraphicsHelper.getTextWidth(font, leftText, paint);
		
				leftTextOffset = (buttonWidth - leftWidth) / 2;
			}
		}
	}

	@Override
	public void dispose(){
		// Disposes each child's icon before dropping the children; label is cleared after the
		// superclass disposes.
		for (int i = 0; children != null && i < children.length; i++) {
			if (children[i].icon != null) {
				children[i].icon.dispose();
			}
		}

		children = null;
		super.dispose();
		label = null;
	}


	/**
	 * enclosingContainer must be a ScreenView. With no children, previously set items are removed and nothing
	 * is added.
	 */
	public void refreshItems() {
		if (enclosingContainer != null) {
			// The screen body is reset before any commands are removed or added.
			if ( ( (ScreenView) enclosingContainer).screen != null) {
				if ( ( (ScreenView) enclosingContainer).screen.body != null) {
					( ( (ScreenView) enclosingContainer).screen.body).reset();
				}
			}
			if (children == null || children.length == 0) {
				if (items != null) {
					removeItems();
				}

				return;
			} 
			removeItems();
			for (int i = 0; i < children.length; i++) 
			{
				// The menu command is added only with preloading enabled and the close command
				// only with logging enabled; the quit and info commands are never added.
				if ((children[i] != FrameManager.getInstance().menuCommand || FrameManager.preloadEnabled)
						&& children[i] != FrameManager.getInstance().quitCommand
						&& children[i] != FrameManager.getInstance().infoCommand
						&& (children[i] != FrameManager.getInstance().closeCommand || FrameManager.logEnabled)) 
				{
					((ScreenView) enclosingContainer).screen.addItem(children[i], false);
				}
			}

		}
	}

	public void removeItems() {
		// Each stored entry is taken off the screen body; the items array itself is left as is.
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				( (ScreenView) enclosingContainer).screen.body.removeChild(items[i]);
			}
		}
	}

	public boolean hasLeftText(){
		return (leftText != null && !leftText.equals(""));
	}
	
	public boolean hasRightText(){
		return (rightText != null && !rightText.equals(""));
	}
	
	public MenuEntry getLeftItem() {
		return this.leftItem;
	}
	
	public MenuEntry getRightItem() {
		return this.rightItem;
	}

	protected int leftOffset;

	public void resetGeometry(){
		try {
			// bottomY is the bar's vertical middle: with a screen height of 800 and a bar height
			// of 60, it is 800 - 30 = 770. Any exception here is swallowed.
			bottomY = ScreenConfig.screenHeight - ScreenConfig.softkeyHeight / 2;
			centerY = ScreenConfig.screenWidth >> 1;
		} catch (Exception e) {
		}
		
	}


	int halfWidth = width / 2;


	boolean leftPressed = false;
	boolean rightPressed = false;
	/**
	 * Eight units scaled by the screen density.
	 */
	private int itemWidth = 8 * ScreenConfig.densityScale;

	int bottomY;
	protected int buttonWidth;

	private MenuEntry leftItem;
	private MenuEntry rightItem = null;

	protected int leftTextOffset;
	protected int rightTextOffset;
	boolean touchActive = false; 

	public MenuEntry[] items = null;

	/** Command a page keeps while its work is pending; FileBrowser drops it when it finishes. */
	public MenuEntry pendingCommand = null;

	/** Releases a held key: both key areas return to their normal look and no press is pending. */
	public void reset() {
		leftNormalTop = rightNormalTop = Constants.NORMAL_TOP;
		leftNormalLeft = rightNormalLeft = Constants.NORMAL_LEFT;
		leftNormalWidth = rightNormalWidth = Constants.NORMAL_WIDTH;
		leftNormalHeight = rightNormalHeight = Constants.NORMAL_HEIGHT;
		leftPressed = false;
		rightPressed = false;
		touchActive = false;
	}

	/** Drops the menu commands and takes them off the screen panel. */
	public void clearCommands() {
		children = null;
		refreshItems();
	}

	public String getRightText() {
		return rightText;
	}

	public void showRightText() {
		// rightText and label must be non-null here, since neither is checked; the close text is
		// never copied to the label.
		if (!getRightText().equals(Strings.CLOSE_TEXT)) {
			label.setLeftText(getRightText(), SettingsStore.primaryLeft);
		}

	
	}
}
