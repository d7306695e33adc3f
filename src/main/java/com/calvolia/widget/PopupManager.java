/*
 * Shows at most one ScreenPanel at a time as a popup, tracked in the static currentPopup. show
 * rejects panels without a body or without body children, disposing any previous popup, and
 * otherwise attaches the body, disables commands, lays out, selects the matching menu entry, and
 * then either requests a repaint or opens the panel through the LayoutManager dialog menu.
 * hideCurrent detaches the CalendarDayCell children and hands the panel back to LayoutManager.
 * LockEventManager.inputPending is set true by show and cleared by hideCurrent but not by hide.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.listener.Disposable;
import com.calvolia.runtime.StringUtil;

public class PopupManager implements Disposable
{
	/**
	 * Created lazily and without synchronization; dispose clears it so the next getInstance builds
	 * a new one.
	 */
	static PopupManager instance = null;

	/**
	 * Null means no popup is showing.
	 */
	public static ScreenPanel currentPopup = null;

	private PopupManager()
	{
	}

	public static PopupManager getInstance()
	{
		if (instance == null)
		{
			instance = new PopupManager();
		}
		return instance;
	}

	public static void show(ScreenPanel screenPanel)
	{
		// A null panel, a missing body, or a body without children each dispose and drop the
		// current popup instead of showing anything.
		if (screenPanel == null)
		{
			if (currentPopup != null)
				currentPopup.dispose();
			currentPopup = null;
			return;
		}

		if (screenPanel.body == null)
		{
			if (currentPopup != null)
				currentPopup.dispose();
			currentPopup = null;
			return;
		}

		if (screenPanel.body.lastChild == null)
		{
			if (currentPopup != null)
				currentPopup.dispose();
			currentPopup = null;
			return;
		}

		currentPopup = screenPanel;
		// Appended only once, so showing the same panel again does not add the body twice.
		if (!screenPanel.containsChild(screenPanel.body))
		{
			screenPanel.appendChild((AbstractComponent) screenPanel.body);
		}
		// Commands are disabled whether or not the current frame is in single mode.
		if (!FrameManager.getCurrentFrame().singleMode)
		{
			if(currentPopup.commands != null)
				currentPopup.commands.setEnabled(false);
		}
		else
		{
			if(currentPopup.commands != null)
				currentPopup.commands.setEnabled(false);
		}
		currentPopup.shownAsPopup = true;
		currentPopup.relayout();
		((CalendarDayCell) currentPopup.body).layoutPages();
		currentPopup.setActive(true, false);
		// Runs after activation so the selection restarts at the first item.
		screenPanel.setItemIndex(0);
		((CalendarDayCell) currentPopup.body).isHeadOverscroll();
		((CalendarDayCell) currentPopup.body).isAboveTop();
		((CalendarDayCell) currentPopup.body).refreshVisibility();

		// Runs after layout so the body's children are in place when matched.
		focusMatchingItem();

		LockEventManager.inputPending = true;
		// The repaint path needs the app running, no pending platform call, and this popup being
		// the frame's screen. Otherwise the dialog menu opens, except when the last focus is a
		// SelectBox or BinaryAttachmentForm.
		if (AppManager.isCurrentRunning() && !PlatformUtil.pendingPlatformCall && StringUtil.equals(currentPopup, (FrameManager.getCurrentFrame()).screen))
		{
			PlatformUtil.requestRepaint();
		}
		else
		{
			Object lastFocus = ((CalendarDayCell) currentPopup.body).lastFocus;
			if (!(lastFocus instanceof SelectBox) && !(lastFocus instanceof BinaryAttachmentForm))
			{
				((ItemGrid) currentPopup.body).updateTailRange();
				LayoutManager.getInstance().showDialogMenu(currentPopup);
			}
		}
		LockEventManager.markRepaint();
	}

	public static void hideCurrent()
	{
		if (currentPopup != null)
		{
			ScreenPanel screenPanel = currentPopup;
			screenPanel.shownAsPopup = false;
			// next is read before removeChild so the walk continues after the node is detached.
			AbstractComponent firstChild = screenPanel.firstChild;
			while (firstChild != null)
			{
				if (firstChild instanceof CalendarDayCell)
				{
					AbstractComponent next = firstChild.next;
					firstChild.dirtyFlag = 0;
					screenPanel.removeChild(firstChild);
					((CalendarDayCell) firstChild).setShown(false);
					firstChild = next;
				}
				else
					firstChild = firstChild.next;
			}

			currentPopup = null;
			LayoutManager.getInstance().showNode(screenPanel);
		}
		// Both steps run even when no popup was showing.
		LockEventManager.markRepaint();
		LockEventManager.inputPending = false;
	}

	/**
	 * Clears currentPopup even if the given panel is a different one, and leaves its children
	 * attached.
	 */
	public static void hide(ScreenPanel screenPanel)
	{
		if (screenPanel != null)
		{
			screenPanel.dirtyFlag = 0;
			screenPanel.setActive(false, false);
			screenPanel.shownAsPopup = false;
			currentPopup = null;
			LayoutManager.getInstance().showNode(screenPanel);
		}
	}

	/**
	 * Exceptions are printed and swallowed so show always continues.
	 */
	private static void focusMatchingItem()
	{
		try
		{
			Object lastFocus = ((CalendarDayCell) currentPopup.body).lastFocus;
			if (lastFocus instanceof SelectBox)
			{
				SelectBox selectBox = (SelectBox) lastFocus;
				String selectedValue = selectBox.value;
				// No value means nothing to match.
				if (selectedValue == null || selectedValue == "")
				{
					return;
				}
				// Every matching MenuEntry is activated; the last one found, nearest the front,
				// ends as selectedChild.
				for (AbstractComponent child = ((CalendarDayCell) currentPopup.body).lastChild; child != null; child = child.previous)
				{
					if (child instanceof MenuEntry && ((MenuEntry) child).equals(selectBox.selected))
					{
						child.setActive(true, true);
						((CalendarDayCell) currentPopup.body).activeChild = child;
					}
				}

			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	@Override
	public void dispose()
	{
		// Only the references are dropped; the popup itself is not disposed.
		currentPopup = null;
		instance = null;
	}
}
