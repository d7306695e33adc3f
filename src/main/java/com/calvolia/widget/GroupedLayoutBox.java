/*
 * A two-panel box: a header panel holding a DragController, and a content panel that setState
 * swaps among the panels given through setLeftPanel, setRightPanel and setFooterPanel. The
 * constructor builds both panels and adds them to entries. setState records a mode, sets the
 * animator's image and mode, updates the label and swaps the content panel. It then reruns the
 * layout pass in isHeadOverscroll, which sizes the box, centres the two panels and relinks them as
 * children through addChildPanel.
 */
package com.calvolia.widget;

import com.calvolia.display.Strings;

public class GroupedLayoutBox extends Paragraph {

	public GroupedLayoutBox(int w, int h) {
		super(w, h);
		initHeader();
	}

	Paragraph headerPanel;

	Paragraph contentPanel;

	DragController animator;

	LinkComponent contentLabel = new LinkComponent();

	/**
	 * The header is built and added to entries before the content panel, so entries keeps the
	 * header first.
	 */
	private void initHeader() {
		setDirection(2);
		setAlignState((byte) 1);
		initBody();
		initContent();
		entries.addElement(headerPanel);
		entries.addElement(contentPanel);
	}

	private void initContent() {
		contentPanel = new Paragraph(0, 0);
		contentPanel.setDirection(2);
		contentPanel.setAlignState((byte) 1);
		contentPanel.id = "content";
		// This replaces the instance made by the field initializer; setState later writes its
		// label through this reference.
		contentLabel = new LinkComponent();
		contentLabel.label = Strings.labelNormal;
		contentPanel.entries.addElement(contentLabel);
	}

	private void initBody() {
		animator = new DragController(this);
		headerPanel = new Paragraph(0, 0);
		headerPanel.setDirection(2);
		headerPanel.setAlignState((byte) 1);
		headerPanel.setMarginAll(10);
		headerPanel.heightIsPercent = true;
		// These Assets sizes are only starting values: once the animator has an image,
		// isHeadOverscroll overwrites specHeight and specWidth with that image's height.
		headerPanel.specHeight = Assets.getInstance().getSize();
		headerPanel.widthIsPercent = true;
		headerPanel.specWidth = Assets.getInstance().getSize();
		headerPanel.id = "ani";
		headerPanel.entries.addElement(animator);
	}

	/**
	 * A null panel is ignored, so the current content stays when the left, right or footer panel
	 * for a mode was never set. Otherwise the old panel leaves entries and the new one is appended
	 * at the end.
	 */
	private void replaceContentPanel(Paragraph panel) {
		if (panel != null) {
			entries.removeElement(contentPanel);
			contentPanel = panel;
			entries.removeElement(contentPanel);
			entries.addElement(contentPanel);
		}
	}

	public boolean animated = true;

	public boolean sized = true;

	public boolean centered = true;

	/**
	 * Starts at -1, so the first setState call passes both early-return checks for any mode.
	 */
	private int mode5 = -1;

	public void setMode(int mode) {
		mode5 = mode;
	}

	@Override
	public void layout(int contentWidth) {
		// contentWidth is not used; the box sizes itself from its enclosing container instead.
		isHeadOverscroll();
	}

	/**
	 * Example: from mode 4, setState(1) returns at once and setState(5) proceeds; repeating the
	 * current mode does nothing. Past the checks the animator shrinks first. Modes 1, 2 and 4 then
	 * set an image, an animator mode and a label, and swap in the left, right or footer panel.
	 * Mode 3 changes only the label and mode 5 changes nothing before the relayout.
	 */
	public void setState(int mode) {
		// mode 4 can only be left for mode 5
		if (layoutPages() == 4 && mode != 5) {
			return;
		}

		if (mode == layoutPages()) {
			return;
		}

		animator.animateToMin();

		setMode(mode);

		switch (mode) {
		case 1:
			animator.image = animator.startImage;
			animator.setMode(3);
			animator.animateToMax();
			contentLabel.label = Strings.labelNormal;
			replaceContentPanel(updateTailRange());
			break;
		case 2:
			animator.image = animator.startImage;
			animator.setMode(1);
			animator.animateToMax();
			contentLabel.label = Strings.labelExpanded;
			replaceContentPanel(updateHeadRange());
			break;
		case 3:
			contentLabel.label = Strings.labelExpanded;
			break;
		case 4:
			animator.image = animator.endImage;
			animator.setMode(2);
			animator.animateToMax();
			contentLabel.label = Strings.labelFull;
			replaceContentPanel(layoutPrimaryBar());
			break;
		case 5:
			break;
		}

		isHeadOverscroll();
		LockEventManager.markRepaint();
	}

	private Paragraph leftPanel;

	/**
	 * The left panel is what setState mode 1 swaps in; it is appended to entries only if entries
	 * does not already hold it.
	 */
	public void setLeftPanel(Paragraph panel) {
		leftPanel = panel;
		if (leftPanel != null && entries != null) {
			if (!entries.contains(leftPanel)) {
				entries.addElement(leftPanel);
			}
		}
	}

	public Paragraph updateTailRange() {
		return leftPanel;
	}

	public Paragraph updateHeadRange() {
		return rightPanel;
	}

	private Paragraph footerPanel;

	public Paragraph layoutPrimaryBar() {
		return footerPanel;
	}

	public int layoutPages() {
		return mode5;
	}

	/**
	 * Does nothing without an enclosing container. For a percent width, -1 means use specWidth;
	 * otherwise the width is a share of the HtmlBuilder base width, e.g. base 320 at 50 gives 160.
	 * Without a percent width, the box takes the parent's inner width.
	 */
	public void isHeadOverscroll() {
		if (enclosingContainer != null) {
			int pWidth = enclosingContainer.getInnerWidth();
			int pHeight = enclosingContainer.getOuterWidth();
			reset();
			if (widthIsPercent) {
				if (widthPercent == -1) {
					setWidth(specWidth);
				} else {
					setWidth((int) (HtmlBuilder.getPercentBaseWidth(this)
							* widthPercent / 100));
				}
			} else {
				setInnerWidth(pWidth);
			}
			if (animator.image != null && headerPanel != null) {
				// The header is made square, with both sides taken from the image's height.
				headerPanel.specHeight = animator.image
						.getHeight();
				headerPanel.specWidth = animator.image
						.getHeight();
			}
			if (headerPanel != null && contentPanel != null) {
				headerPanel.layout(headerPanel.getInnerWidth());
				// A content panel with a percent width is not laid out here and keeps its earlier
				// size.
				if (!contentPanel.widthIsPercent) {
					contentPanel.layout(pWidth - headerPanel.getOuterWidth());
				}
				int w = headerPanel.getOuterWidth();
				int w2 = contentPanel.getOuterWidth();
				int h = headerPanel.getOuterHeight();
				int h2 = contentPanel.getOuterHeight();
				// Example: inner width 300, header 60, content 180 gives the header x 30; the
				// content then starts 60 past the header's outer x.
				headerPanel.setXWithOffset((getInnerWidth() - w - w2) / 2);
				contentPanel.setXWithOffset(w + headerPanel.getOuterX());
				if (heightIsPercent) {
					if (heightPercent == -1) {
						setHeight(specHeight);
					} else {
						setHeight((int) (HtmlBuilder.getPercentBaseHeight(this)
								* heightPercent / 100));
					}
					headerPanel.setYWithOffset((getHeight() - h) / 2);
					contentPanel.setYWithOffset((getHeight() - h2) / 2);
				} else {
					// Example: header height 40 and content 60 puts the header at y 10 and the
					// content at 0, and the box gets height 60.
					if (h > h2) {
						headerPanel.setYWithOffset(0);
						contentPanel.setYWithOffset((h - h2) / 2);
						setOuterHeight(h);
					} else {
						headerPanel.setYWithOffset((h2 - h) / 2);
						contentPanel.setYWithOffset(0);
						setOuterHeight(h2);
					}
				}
				setX((pHeight - getOuterWidth()) / 2);
				setY(-getOuterHeight());
				// AnimationThread sets states from its own thread: clearing and linking in one step keeps
				// two callers from linking the panels twice into a loop.
				synchronized (this) {
					reset();
					addChildPanel(headerPanel);
					addChildPanel(contentPanel);
				}
			}
		}
	}

	/**
	 * Set only by settleIfNeeded and read only by isTailOverscroll.
	 */
	private boolean flagged = false;

	public final int MODE_ONE = 1;

	public final int MODE_TWO = 2;

	public final int MODE_THREE = 3;

	public boolean isTailOverscroll() {
		return this.flagged;
	}

	/**
	 * Appends by linking lastChild.previous to panel and panel.next back to lastChild, so walks from
	 * firstChild follow previous.
	 */
	public void addChildPanel(Paragraph panel) {
		if (panel != null) {
			panel.setParent(this);
			// The first panel becomes both firstChild and lastChild; a null panel is ignored.
			if (firstChild == null) {
				firstChild = panel;
				lastChild = firstChild;
			} else {
				lastChild.previous = panel;
				panel.next = lastChild;
				lastChild = panel;
			}
		}
	}

	private Paragraph rightPanel;

	public void settleIfNeeded(boolean sentence) {
		this.flagged = sentence;
	}

	/**
	 * Stores the panel that setState mode 2 swaps in, adding it to entries only once.
	 */
	public void setRightPanel(Paragraph leftPanel) {
		rightPanel = leftPanel;
		if (rightPanel != null && entries != null) {
			if (!entries.contains(rightPanel)) {
				entries.addElement(rightPanel);
			}
		}
	}

	public DragController describe() {
		return animator;
	}

	/**
	 * Stores the panel that setState mode 4 swaps in, adding it to entries only once.
	 */
	public void setFooterPanel(Paragraph panel) {
		footerPanel = panel;
		if (footerPanel != null && entries != null) {
			if (!entries.contains(footerPanel)) {
				entries.addElement(footerPanel);
			}
		}
	}

}
