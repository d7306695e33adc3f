package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.display.Strings;

/**
 * List row for one NewsItem in a BinaryAttachmentForm. Clicking it builds that item's action menu.
 */
public class FileView extends ListItemCell {

	final BinaryAttachmentForm owner;

	public TextItem statusLabel;

	private boolean hasSize = false;

	private int labelWidth = 0;

	NewsItem item;

	private BasePage parentScreen;

	/** Modification time of the item's file, as the item holds it; shown under the name. */
	public String modifiedTime = "";

	/** Background colour of the row, copied from the item; -1 keeps the row transparent. */
	public int rowColor = -1;

	public FileView(BinaryAttachmentForm owner, int w, NewsItem item2,
			BasePage screen) {
		super(w, 10);
		this.owner = owner;
		this.item = item2;
		this.parentScreen = screen;
	}

	@Override
	public void beginTouch(int x, int y) {
		this.touchX = x;
		this.touchY = y;
		// Records the touch point without showing the pressed state.
		setPressed(false);
	}

	public void initContent() {
		// Set backreference parent form of the item
		if (item.parentItem == null) {
			item.parentItem = this;
			item.renderer = owner;
		}

		setLeftIcon(item.getIcon().getDisplayUrl());

		if (item.timestamp > 0) {

			// The cast applies before the division. 500 gives 0 and shows "1KB". 1,500,000 gives
			// 1464 and shows "1MB". Exactly 1024 KB shows "1024KB".
			int sizeK = (int) item.timestamp / 1024;
			if (sizeK == 0) {
				updatePrompt(1 + "KB", -1);
			} else if (sizeK > 1024) {
				updatePrompt(sizeK / 1024 + "MB", -1);
			} else {
				updatePrompt(sizeK + "KB", -1);
			}
			hasSize = true;
		}
		this.showArrow = true;

		this.statusLabel = new TextItem();

		String label = item.getText();
		contentView = new Paragraph(10, 10);
		initIcons(parentScreen, this.getInnerWidth());
		// The prompt width and 2 px are subtracted only when a size prompt was added.
		if (this.hasSize) {
			labelWidth = this.getWidth() - item.getIcon().getWidth()
					- promptLabel.getOuterWidth() - 2 - arrowIcon.getOuterWidth();
		} else {
			labelWidth = this.getWidth() - item.getIcon().getWidth() - arrowIcon.getOuterWidth();
		}
		String realLabel = TextWrapper.create().firstLine(label, labelWidth,
				owner.font, false, paint);
		this.statusLabel.setLabel(realLabel);

		contentView.entries.addElement(this.statusLabel);

	}

	/**
	 * Finishes the row after initContent: the row colour becomes the background and a non-empty
	 * modification time is added as a second line under the name; the parts are then laid out.
	 */
	public void load() {
		bgColor = rowColor;
		if (modifiedTime != null && modifiedTime.length() > 0 && contentView != null) {
			TextItem timeLabel = new TextItem();
			timeLabel.setLabel(TextWrapper.create().firstLine(modifiedTime, labelWidth,
					owner.font, false, paint));
			contentView.entries.addElement(timeLabel);
		}
		relayoutChildren();
	}

	/**
	 * Shows new text for the item, cut to the first line that fits the label width as initContent
	 * does.
	 */
	public void updateLabel(String text) {
		if (statusLabel != null) {
			statusLabel.setLabel(TextWrapper.create().firstLine(text, labelWidth, owner.font,
					false, paint));
		}
	}

	@Override
	public void componentClick(AbstractComponent source, int type,
			int touchX, int touchY) {
		// The menu is rebuilt on every click. Each item flag picks between the item's own setting
		// and the owner's default. The menu is shown only if something was added.
		if (source instanceof FileView) {
			owner.fileView = this;
			owner.clearItems();

			if (item.loaded ? item.focusable
					: owner.allowEdit) {
				owner.addItem(owner.attachmentList,
						item.focusable, Strings.viewAction);
			}
			if (item.closed
					&& (item.loading ? item.scrollable
							: owner.allowSave)) {
				owner.addItem(owner.attachmentList,
						item.scrollable, Strings.saveAction);
			}
			if (item.closed
					&& (item.expanded ? item.clickable
							: owner.allowOpen)) {
				owner.addItem(owner.attachmentList,
						item.clickable, Strings.deleteAction);
			}
			if (owner.items != null && owner.items.size() > 0) {
				owner.addItems(owner.attachmentList,
						owner.items);
			}
			if (item.entries != null && item.entries.size() > 0) {
				owner.addItems(owner.attachmentList,
						item.entries);
			}
			if (item.selected ? item.visible
					: owner.photoChecked) {
				owner.addItem(owner.attachmentList,
						item.visible, Strings.copyAction);
			}
			if (owner.attachmentList.listView.body.firstChild != null) {
				owner.attachmentList.openList(false);
			}
		}
	}

	@Override
	public void onTouchEnd(int x, int y) {
	}

	public NewsItem getItem() {
		return item;
	}

}
