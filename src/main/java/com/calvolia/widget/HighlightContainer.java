/*
 * A Page of WebFrame entries whose checked entry is shown through a separate copy, activeItem.
 * updateActiveItem hides every checked entry and copies the first one into activeItem, placed over
 * contentPanel. attach records the name of the first checked entry in valueField once, and
 * updateElement forwards later url and loadingbgcolor changes to the copy.
 */
package com.calvolia.widget;

import com.calvolia.listener.BackProcessor;

import java.util.Vector;

public class HighlightContainer extends Page {

	private WebFrame activeItem;

	private boolean enabled = true;

	private boolean initialized = false;

	/** Holds the name of the web frame checked in the markup. */
	private final HiddenInput valueField = new HiddenInput();

	public HighlightContainer(String id) {
		super(id, (byte) -100);
		// A handle is requested only when the UiManager exists; otherwise the handle keeps whatever
		// the superclass set.
		if (UiManager.getInstance() != null) {
			// The parent frame's handle is passed along, or null when there is no current frame.
			BasePage parentFrame = UiManager.getCurrentFrame();
			this.handle = UiManager.getInstance().cache.process(
					107, this, new Object[] { UiManager.dispatchToManager(1, 8, null, null), parentFrame != null ? parentFrame.handle : null });
		}
	}

	public WebFrame getActiveItem() {
		// Returns null both when no copy exists yet and when the copy is unchecked.
		return (activeItem == null || !activeItem.isChecked()) ? null : activeItem;
	}

	public void updateActiveItem() {
		// Without a panel or entry list, activeItem keeps its previous state.
		if (contentPanel == null || contentPanel.entries == null) {
			return;
		}

		Vector itemList = contentPanel.entries;

		Vector selItemList = new Vector();
		// Every checked entry is hidden, but only the first is copied. With none checked,
		// activeItem is left as it was, not cleared.
		for (StyledView baseCom : (Vector<StyledView>) itemList) {
			if (baseCom instanceof WebFrame && ((WebFrame) baseCom).isChecked()) {
				((WebFrame) baseCom).setVisible(false);
				selItemList.add((WebFrame) baseCom);
			}
		}
		WebFrame item = selItemList.isEmpty() ? null : (WebFrame) selItemList.get(0);
		if (item != null) {
			// Created on first use and reused afterwards.
			if (activeItem == null)
				activeItem = new WebFrame();
			if (activeItem != null) {
				copyItemState(item, activeItem);
				activeItem.setVisible(true);
			}
		}
	}

	/**
	 * Copies identity, values, image, action, checked state, group and name. Geometry comes from
	 * contentPanel's outer bounds so the copy covers the panel; it is skipped when there is no
	 * panel.
	 */
	public void copyItemState(WebFrame scrItem, WebFrame tarItem) {
		tarItem.id = scrItem.id;
		
		tarItem.acceptValue(scrItem.layoutPages());
		
		tarItem.fixHttpScheme(scrItem.isHeadOverscroll());
		tarItem.setBackgroundImage(scrItem.isAboveTop());
		tarItem.setAction(scrItem.getAction());
		tarItem.setChecked(scrItem.isChecked());
		
		tarItem.setGroup(scrItem.getGroup());
		
		tarItem.setName(scrItem.getName());
		
		if(this.contentPanel != null)
		{
			tarItem.setInnerWidth(this.contentPanel.getOuterWidth());
			tarItem.setInnerHeight(this.contentPanel.getOuterHeight());
			tarItem.setXWithOffset(this.contentPanel.getOuterX());
			tarItem.setYWithOffset(this.contentPanel.getOuterY());
		}
	}

	@Override
	public void attach(Object configData, BackProcessor backProcessor) {
		super.attach(configData, backProcessor);
		
		if(contentPanel.entries == null)
			return;
		
		
		int size = contentPanel.entries.size();
		Vector itemList = contentPanel.entries;
		/**
		 * 处理在业务xui中默认选中的项
		 */
		for (int i = 0; i < size; i++) {
			StyledView baseCom = (StyledView) itemList.get(i);
			// The initialized flag means that only the first checked entry, at the first attach
			// that finds one, sets valueField; later attaches change nothing.
			if (baseCom != null && baseCom instanceof WebFrame
					&& ((WebFrame) baseCom).isChecked() && !initialized) {
				initialized = true;
				valueField.setValue(((WebFrame) baseCom).getName());
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// The copy is not in contentPanel's entries, so it is disposed here and dropped.
		if (activeItem != null) {
			activeItem.dispose();
			activeItem = null;
		}
	}

	/**
	 * A script changed the url or loadingbgcolor attribute of element: when it is the checked
	 * frame, the shown copy takes the change. Returns 1 when the copy changed, else -1.
	 */
	public byte updateElement(StyledView element) {
		if (!(element instanceof WebFrame) || !((WebFrame) element).isChecked() || getActiveItem() == null) {
			return -1;
		}
		String url = element.getAttribute("url");
		String color = element.getAttribute("loadingbgcolor");
		// An attribute that is null is skipped, so the copy keeps its current value.
		if (url != null) {
			activeItem.setAttribute("url", url);
		}
		if (color != null) {
			activeItem.setAttribute("loadingbgcolor", color);
		}
		return 1;
	}

	/**
	 * Returns 1 and sets Navigator.handled for a checked WebFrame. Any other object, null
	 * included, gives -1.
	 */
	public byte acceptsActive(Object comp) {
		if (!(comp instanceof WebFrame))
			return -1;
		WebFrame radio = (WebFrame) comp;
		if (radio.isChecked()) {
			Navigator.handled = true;
			return 1;
		}
		return -1;
	}
}
