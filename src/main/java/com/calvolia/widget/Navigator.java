package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;

import java.util.List;
import java.util.Vector;

/**
 * Lays pages out and relays them out after a change. A container's entries (widgets, text runs,
 * line breaks, styled text) are fed in order into its FlowContainer, which breaks them into lines
 * and adds them to the container as children. Text runs are cut into TextItem pieces that fit the
 * line. A Page places its docked groups around its body and then lays out the body.
 */
public class Navigator {

	/** Held while components are moved for drawing or layout. */
	public static final Object lock = new Object();
	public static final Object LOCK = lock;

	/** A script changed something that needs a relayout at the next refresh. */
	public static boolean dirty = false;
	/** Set when a checked web frame accepted the current navigation. */
	public static boolean handled = false;
	/** A page is waiting to be shown again. */
	public static boolean pending = false;
	/** A pull or push refresh was started from a script. */
	public static boolean refreshPending = false;

	private static Object currentContext = null;
	private static Object currentElement = null;

	/**
	 * Places the docked groups (priority 0 top, 1 bottom, 2 left, 3 right, 4 the whole free area,
	 * 7 at their own left and top) between the title bar and the command bar, gives the body the
	 * free area and lays the body out.
	 */
	public static void relayout(Page page) {
		if (page == null) {
			return;
		}
		synchronized (lock) {
			int width = ScreenConfig.screenWidth;
			int left = 0;
			int right = width;
			int top = 0;
			int bottom = ScreenConfig.screenHeight - ScreenConfig.statusBarHeight;
			if (page.titleBar != null && page.titleBar.getEnabled()) {
				top = page.titleBar.getY() + page.titleBar.getHeight();
			}
			if (page.commands != null && page.commands.getEnabled()) {
				bottom -= page.commands.getHeight();
			}
			Vector docked = page.actions;
			if (docked != null) {
				for (int i = 0; i < docked.size(); i++) {
					if (!(docked.elementAt(i) instanceof AbstractComponent)) {
						continue;
					}
					AbstractComponent item = (AbstractComponent) docked.elementAt(i);
					if (!item.getEnabled()) {
						continue;
					}
					int itemWidth = (item.priority == 2 || item.priority == 3) ? Math.min(item.getWidth() > 0 ? item.getWidth() : width / 3, right - left) : right - left;
					if (item instanceof Paragraph) {
						((Paragraph) item).layout(itemWidth);
					} else {
						item.setWidth(itemWidth);
					}
					switch (item.priority) {
					case 0:
						item.setX(left);
						item.setY(top);
						top += item.getOuterHeight();
						break;
					case 1:
						bottom -= item.getOuterHeight();
						item.setX(left);
						item.setY(bottom);
						break;
					case 2:
						item.setX(left);
						item.setY(top);
						item.setHeight(bottom - top);
						left += item.getOuterWidth();
						break;
					case 3:
						right -= item.getOuterWidth();
						item.setX(right);
						item.setY(top);
						item.setHeight(bottom - top);
						break;
					case 4:
						item.setX(left);
						item.setY(top);
						item.setHeight(bottom - top);
						break;
					default:
						break;
					}
					if (item.enclosingContainer != page) {
						page.appendChild(item);
					}
				}
			}
			MarkupPage body = page.getBody();
			if (body != null) {
				body.setX(left);
				body.setY(top);
				body.setWidth(right - left);
				body.setHeight(Math.max(0, bottom - top));
				body.describe();
			}
		}
		LockEventManager.markRepaint();
	}

	/** Lays the page out again after the screen changed size. */
	public static void attachPage(Page page) {
		relayout(page);
	}

	/** Lays the page out again after its widgets changed and repaints it. */
	public static void showPage(Page page) {
		// The waiting change is taken up before the layout: a layout-end handler run by it may
		// make a new one, but must not see this one again.
		dirty = false;
		setCurrentElement(null, null);
		relayout(page);
	}

	public static void refreshPage(Page page) {
		showPage(page);
	}

	public static void refresh(Page page) {
		showPage(page);
	}

	/**
	 * Refresh after a script operation: the page in context is laid out again when a change made
	 * it dirty; otherwise it is only repainted.
	 */
	public static void refresh(Object context, Object element) {
		if (dirty && context instanceof Page) {
			showPage((Page) context);
		} else {
			LockEventManager.markRepaint();
		}
	}

	/** Lays out the page in the context the current element belongs to, then clears the state. */
	public static void refreshView() {
		if (currentContext instanceof Page) {
			showPage((Page) currentContext);
		} else {
			LockEventManager.markRepaint();
		}
		reset();
	}

	/** Makes element the current element of context, to be laid out by the next refreshView. */
	public static void navigateTo(Object context, Object element) {
		setCurrentElement(context, element);
		dirty = true;
	}

	public static void setCurrentElement(Object context, Object element) {
		currentContext = element == null ? null : context;
		currentElement = element;
	}

	/** True while a script has made a change that waits for a relayout. */
	public static boolean isActive() {
		return dirty || currentElement != null;
	}

	public static void reset() {
		currentContext = null;
		currentElement = null;
		dirty = false;
		pending = false;
	}

	/** A component changed size: the next refresh lays its page out again. */
	public static void invalidate(AbstractComponent component) {
		dirty = true;
	}

	/** Relayout starting from a component: its whole page is laid out again. */
	public static void relayoutFrom(BasePage page, AbstractComponent component) {
		if (page instanceof Page) {
			relayout((Page) page);
		} else {
			LockEventManager.markRepaint();
		}
	}

	/** A group's content was replaced by loaded markup: its page is laid out again. */
	public static void bindPage(Paragraph group, Page page) {
		relayout(page);
	}

	public static void open(BasePage page, String target) {
		UiManager.openFrame(page, target);
	}

	/** Lays the entries of a group out in its flow container. */
	public static void layoutFlow(Paragraph group, int leftOffset, int maxWidth, int y, Object paint) {
		layoutEntries(group, group.inputHandler, group.entries, maxWidth, paint);
	}

	/** Lays the entries of a page body out in its flow container, from the body's top again. */
	public static void layoutPage(MarkupPage page, int leftOffset, int maxWidth, int y, Object paint) {
		page.inputHandler.updateCurrentY();
		layoutEntries(page, page.inputHandler, page.entries, maxWidth, paint);
	}

	private static void layoutEntries(SwipeView container, FlowContainer flow, List entries, int maxWidth, Object paint) {
		if (container instanceof ChoiceGroup) {
			// a list's cells are no entries: they wait in its flow line (ChoiceGroup.addChild) until
			// the group flushes it, and stay its children after that
			return;
		}
		container.clearChildren(true);
		flow.maxWidth = maxWidth;
		flow.lineWidth = 0;
		flow.lineHeight = 0;
		flow.children.clear();
		if (entries == null) {
			return;
		}
		for (int i = 0; i < entries.size(); i++) {
			place(flow, entries.get(i), maxWidth, paint);
		}
	}

	private static void place(FlowContainer flow, Object entry, int maxWidth, Object paint) {
		if (!(entry instanceof AbstractPage) || !((AbstractPage) entry).getEnabled()) {
			return;
		}
		if (entry instanceof LineBreak) {
			flow.addBreakSpacing();
		} else if (entry instanceof LinkComponent) {
			layoutText(flow, (LinkComponent) entry, maxWidth, paint);
		} else if (entry instanceof TextContainer) {
			List items = ((TextContainer) entry).children;
			for (int i = 0; i < items.size(); i++) {
				place(flow, items.get(i), maxWidth, paint);
			}
		} else if (entry instanceof DateTimeField) {
			// a date and time field is laid out as its date part and its time part
			place(flow, ((DateTimeField) entry).getDateItem(), maxWidth, paint);
			place(flow, ((DateTimeField) entry).getTimeItem(), maxWidth, paint);
		} else if (entry instanceof ChoiceGroup) {
			// a list: its cells wait in its own flow line until they join it, then it stacks them
			ChoiceGroup list = (ChoiceGroup) entry;
			list.inputHandler.flushLine();
			if (list.getWidth() <= 0 || list.getWidth() > maxWidth) {
				list.setWidth(maxWidth);
			}
			list.setWidthValue(list.getInnerWidth());
			flow.appendElement(list);
		} else if (entry instanceof Paragraph) {
			Paragraph group = (Paragraph) entry;
			if (group.priority == 5 || group.priority == 7) {
				// a width given as a percent is taken of the line, one given in pixels is kept; a
				// group without one gets the line and shrinks to its content (Paragraph.layout)
				int width = maxWidth;
				if (group.widthIsPercent) {
					width = group.widthPercent != -1 ? (int) (maxWidth * group.widthPercent / 100) : Math.min(group.specWidth, maxWidth);
				}
				group.layout(width);
				flow.appendElement(group);
			}
		} else if (entry instanceof AbstractComponent) {
			AbstractComponent item = (AbstractComponent) entry;
			if (item.getOuterWidth() > maxWidth) {
				item.setWidthValue(maxWidth);
			}
			flow.appendElement(item);
		}
	}

	/**
	 * Cuts the run's label into TextItem pieces: each piece takes what fits the rest of the line,
	 * broken after a space where one is found, and a new line is started between pieces and at
	 * each line feed. The pieces are chained and keep the run as their owner.
	 */
	static void layoutText(FlowContainer flow, LinkComponent run, int maxWidth, Object paint) {
		run.children.clear();
		String text = run.label;
		boolean toggle = run instanceof ToggleInput;
		if (toggle && (text == null || text.length() == 0)) {
			text = " ";
		}
		if (text == null || text.length() == 0) {
			return;
		}
		Object font = run.canvas;
		TextItem previous = null;
		int start = 0;
		while (start < text.length()) {
			int lineEnd = text.indexOf('\n', start);
			if (lineEnd == start) {
				flow.addBreakSpacing();
				start++;
				continue;
			}
			String rest = text.substring(start, lineEnd < 0 ? text.length() : lineEnd);
			int room = maxWidth - flow.lineWidth;
			int count = GraphicsHelper.getTextFitLength(font, rest, room);
			if (count <= 0) {
				if (flow.lineWidth > 0) {
					flow.flushLine();
					continue;
				}
				count = 1;
			}
			if (count < rest.length()) {
				int space = rest.lastIndexOf(' ', count);
				if (space > 0) {
					count = space + 1;
				} else if (flow.lineWidth > 0) {
					flow.flushLine();
					continue;
				}
			}
			TextItem piece = new TextItem();
			piece.setFont(font);
			if (toggle && previous == null) {
				// the first piece of a check box or radio carries its box and state
				piece.setLayoutMode(((ToggleInput) run).mode);
				piece.setChecked(((ToggleInput) run).checked);
				// and a tap on it checks or unchecks it (TextItem.onPress)
				piece.setSelectable(true);
			}
			piece.setText(rest.substring(0, count));
			if (run.kind == 1) {
				// a link's pieces draw as a link (layout 3) and take taps
				piece.setLayoutMode((byte) 3);
				piece.setSelectable(true);
			}
			piece.setOwner(run);
			piece.setBackgroundValue(run.getIntSetting());
			piece.clickListener = run.listener;
			piece.parent = run;
			if (previous != null) {
				previous.nextItem = piece;
				piece.prevItem = previous;
			}
			previous = piece;
			run.children.add(piece);
			flow.appendElement(piece);
			start += count;
			if (start < text.length()) {
				flow.flushLine();
				if (lineEnd >= 0 && start == lineEnd) {
					start++;
				}
			}
		}
	}

	/** Moves each laid-out line of the page right by the room left in it. */
	public static void alignRight(int maxWidth, int contentWidth, WidgetContainer page) {
		shift(page, maxWidth - contentWidth);
	}

	public static void alignCenter(int maxWidth, int contentWidth, WidgetContainer page) {
		shift(page, (maxWidth - contentWidth) / 2);
	}

	/** In right-to-left text the lines start at the right edge, so right alignment moves nothing. */
	public static void alignRightRtl(int maxWidth, int contentWidth, WidgetContainer page) {
		shift(page, 0);
	}

	public static void alignCenterRtl(int maxWidth, int contentWidth, WidgetContainer page) {
		shift(page, -(maxWidth - contentWidth) / 2);
	}

	private static void shift(WidgetContainer page, int dx) {
		if (page == null || dx == 0) {
			return;
		}
		for (AbstractComponent child = page.firstChild; child != null; child = child.previous) {
			child.setXWithOffset(child.getOuterX() + dx);
		}
	}
}
