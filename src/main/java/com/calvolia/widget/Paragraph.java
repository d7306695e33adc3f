package com.calvolia.widget;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.ElementLayout;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.Disposable;
import com.calvolia.request.RequestTask;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;

import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Markup container built as a "span": a FlowContainer lays out its children, and it can also hold
 * header and tail content, page indicators and transition positions.
 */
public class Paragraph extends SwipeView implements PlatformTextSink, LinkHolder {

	private String label = "";

	public Object data;

	public String src;

	private boolean layoutDone = false;

	private boolean selectable = false;

	public String widthSpec;

	public String heightSpec;

	public int transDuration = 0;

	/** The "ontransend" hook: script text, or null when a function is set. */
	public String transEndScript = null;

	/** The "ontransend" hook as the value the script set (text or function). */
	public Object transEndHandler = null;

	public float transDestX = 0;

	public float transDestPercentX = -1;

	public float transDestY = 0;

	public float transDestPercentY = -1;

	public float transStartX = 1;

	public float transStartPercentX = -1;

	public float transStartY = 1;

	public float transStartPercentY = -1;

	public boolean transPosSet = false;

	private String hint = null;

	boolean wrapped2 = false;

	boolean active = false;

	boolean ready3 = false;

	private boolean pendingFlag = false;

	public boolean justified = false;

	public float hintWidth = -1;

	public float hintHeight = -1;

	public int counter = 0;

	public int depth = 0;

	public boolean leftSet = false;

	public boolean hasTop = false;

	public int align = 0;

	private boolean fixed = false;

	String pageUrl = null;

	String action = null;

	private boolean pageOpen = false;

	String target = "_self";

	private String textSize = null;

	public String loadedSrc;

	private boolean pullRefreshAdded = false;

	private boolean pushRefreshAdded = false;

	boolean loading = false;

	RequestTask loader;

	ProgressComponent progress = null;

	public Paragraph(int w, int h) {
		super(w, h);
		GraphicsHelper.setFontSize(objectSetting, 0);
		layoutMode = 2;
		edgeAction = 2;
		inputHandler = new FlowContainer(w);
		inputHandler.setPage(this);
		entries = new Vector();
		dataSource = "span";
		colorFirst = Constants.primary;
		colorSecond = Constants.secondary;
		intSetting = -1;
	}

	private void addChildFrom(Object node, BasePage page, Object styles) {

		StyledView child = (StyledView) HtmlBuilder.createTreeView(node, inputHandler.maxWidth,
				getInsetBottom(), styles, inputHandler.content, this);
		visit(child);
	}

	/**
	 * Synchronized, like loadSrc, so two loads cannot fill the content at the same time; sync
	 * additionally runs event filtering for the page.
	 */
	private synchronized void renderBody(Object root, boolean sync) {
		if (root != null) {
			updateTailRange();
			Object contentObj = XmlUtil.getChildElement(root, "body");

			BasePage page = getPage();
			this.addContent(contentObj, page);
			if (page instanceof Page) {
				Navigator.bindPage(this, (Page) page);
				if (sync) {
					super.filterEvent(true, (Page) page);
				}
			}
			if (page instanceof MapPage) {
				((MapPage) page).registerMap();
			}

		}

	}

	private void updateTailRange() {

		if (progress != null) {
			progress.setVisible(false);
			DialogManager.showPopup(this, progress);
		}
	}

	/**
	 * Hides children that overflow the inner area and appends an ellipsis to
	 * the text item before each of them.
	 */
	private void updateHeadRange() {
		// Runs only while stretchHead is off and the label is not "1". Any failure is logged, so
		// layout still completes.
		try {
			if (!stretchHead && !"1".equals(isFocusedTarget())) {

				// Children are chained from firstChild through their previous links, and next
				// points back toward firstChild, so child.next is the item laid out just before
				// this one.
				for (AbstractComponent child = firstChild; child != null; child = child.previous) {
					if ((child.getY() + child.getHeight() > getInnerHeight() || child
							.getX() + child.getWidth() > getInnerWidth())) {
						child.setVisible(false);
						if (child.next instanceof TextItem
								&& child.next.getEnabled()) {
							TextItem textItem = (TextItem) child.next;
							if (textItem.text != null) {
								String textBk = textItem.text;
								// If the line still has room for the ellipsis glyph, it is
								// appended; otherwise appendText swaps the last two characters for
								// it.
								if ((getInnerWidth() - (textItem.getX() + textItem
										.getOuterWidth())) > GraphicsHelper
										.getTextWidth(textItem.getFont(),
												"\u2026", paint)) {
									textItem.setText(textItem.text
											+ "\u2026");
								} else {
									appendText(textItem, "\u2026");
								}
							}
						}
					}

				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void describe() {
		if (progress == null) {
			progress = new ProgressComponent(true);
		}
		progress.dataSource = "prograss";
		progress.setWidth(Assets.getMetrics().getIconSize());
		progress.setHeight(Assets.getMetrics().getIconSize());
		progress.setType(6);
		progress.setVisible(true);

	}

	/** Draws one page indicator per page, highlighting the current one. */
	private void drawPageCounter(Object context) {

		if (paginated && snapToPage) {

			int worldX = getScreenX();
			int worldY = getScreenY();
			// Wrapped groups track vertical scroll; others track horizontal scroll.
			int contentOffset = isWrapped() ? getLayoutScrollY()
					: getScrollOffsetX();

			// Indicators sit below the visible area, centered in the margin: margin 20 and
			// indicator height 8 give an offset of 6.
			pendingOffset = worldY + (getInnerY() - getY()) + visibleSize()
					+ (margin - indicatorHeight) / 2;

			// One indicator per page at indicatorStart + worldX + indicatorWidth * index; start
			// 10, screen x 0 and width 12 put index 2 at x 34. Only an exact match with a snap
			// offset lights one, so between snap points none is lit.
			for (int currentIndex = 0; currentIndex < pageCount; currentIndex++) {
				if (contentOffset == snapOffsets[currentIndex]) {
					GraphicsHelper.drawImage(context, Assets.getPageIndicatorOn().getImage(),
							indicatorStart + worldX + indicatorWidth
									* currentIndex, pendingOffset, 0);
				} else {
					GraphicsHelper.drawImage(context, Assets.getPageIndicatorOff().getImage(),
							indicatorStart + worldX + indicatorWidth
									* currentIndex, pendingOffset, 0);
				}
			}
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public int getIntSetting() {
		return intSetting;
	}

	public void setReady(boolean ready) {
		this.ready3 = ready;

	}

	@Override
	public Object getObjectSetting() {
		return objectSetting;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	@Override
	public String getStringSetting() {
		return null;
	}

	public String getPlainText(boolean keepImage) {
		StringBuffer sb = new StringBuffer();
		// Disabled entries are skipped; images and line breaks are included only with keepImage,
		// and nested groups recurse.
		int count = entries.size();
		for (int i = 0; i < count; i++) {
			AbstractPage item = (AbstractPage) entries.elementAt(i);
			if (item.getEnabled()) {
				if (item instanceof LinkComponent) {
					sb.append(((LinkComponent) item).label.trim());
				} else if (item instanceof TextContainer) {
					sb.append(((TextContainer) item).getText());
				} else if (item instanceof Paragraph) {
					sb
							.append(((Paragraph) item)
									.getPlainText(keepImage));
				} else if (keepImage) {
					if (item instanceof ActionItem) {
						String itemSrc = ((ActionItem) item).getFullName();
						if (itemSrc != null) {
							int p = itemSrc.lastIndexOf('/');
							String name = itemSrc;
							if (p > 0) {
								name = itemSrc.substring(p + 1);
							}
							sb.append("[" + Strings.IMAGE_TAG + ":" + name
									+ "]");
						}
					} else if (item instanceof LineBreak) {
						sb.append("\r\n");
					}
				}
			}
		}
		return sb.toString();
	}

	public void layout(int maxWidth) {
		setOuterWidth(maxWidth);
		inputHandler.updateCurrentY();
		inputHandler.updateLeftOffset();
		if (paginated && pageRatio != -1) {
			// With pageRatio 80 and an inner width of 300, pageSize is 240.
			pageSize = (int) (pageRatio * getInnerWidth() / 100);
		}
		inputHandler.lineWidth = 0;
		if (widthPercent != -1) {
			inputHandler.maxWidth = getInnerWidth();
			specWidth = width;
		} else {
			if (widthIsPercent) {
				if (priority == 5) {
					if (enclosingContainer == null) {
						if (specWidth > ScreenConfig.screenWidth) {
							inputHandler.maxWidth = ScreenConfig.screenWidth;
						} else {
							inputHandler.maxWidth = getInnerWidth();
						}
					} else if (enclosingContainer instanceof MarkupPage) {
						if (specWidth > ScreenConfig.screenWidth) {
							inputHandler.maxWidth = ((MarkupPage) enclosingContainer).contentWidth;
						} else {
							inputHandler.maxWidth = specWidth;
						}
					} else if (enclosingContainer instanceof Paragraph) {
						if (specWidth > ScreenConfig.screenWidth) {
							inputHandler.maxWidth = ((Paragraph) enclosingContainer).width;
						} else {
							inputHandler.maxWidth = specWidth;
						}
					} else {

						if (specWidth > ScreenConfig.screenWidth) {
							inputHandler.maxWidth = ScreenConfig.screenWidth;
						} else {
							inputHandler.maxWidth = specWidth;
						}
					}
				}
				setWidth(specWidth);
			}
			inputHandler.maxWidth = getInnerWidth();
		}

		if (heightPercent != -1) {
			heightIsPercent = true;
			// A heightPercent of 50 against an extra width of 400 gives a height of 200, which
			// also becomes specHeight.
			setHeight((int) ((HtmlBuilder.getPercentBaseHeight(this) * heightPercent) / 100));
			specHeight = getHeight();
		}

		inputHandler.maxContentWidth = 0;
		Navigator.layoutFlow(this, inputHandler.getLeftOffset(),
				inputHandler.maxWidth, 0, paint);

		inputHandler.flushLine();

		// maxHeight holds the widest laid-out line here, not a height; getOverflowX compares it
		// with the inner width.
		setLayoutHeight(inputHandler.maxContentWidth);
		// Right-to-left text uses the mirrored helpers. align 2 is right, 1 is center, and other
		// values leave lines where the flow put them.
		if (StringUtil.isEqual("rtl", SettingsStore.textDirection)) {
			if (align == 2) {
				Navigator.alignRightRtl(inputHandler.maxWidth,
						inputHandler.maxContentWidth,
						inputHandler.page);
			} else if (align == 1) {
				Navigator.alignCenterRtl(inputHandler.maxWidth,
						inputHandler.maxContentWidth,
						inputHandler.page);
			}
		} else {
			if (align == 2) {
				Navigator.alignRight(inputHandler.maxWidth,
						inputHandler.maxContentWidth,
						inputHandler.page);
			} else if (align == 1) {
				Navigator.alignCenter(inputHandler.maxWidth,
						inputHandler.maxContentWidth,
						inputHandler.page);
			}
		}

		// Groups without a percent width shrink to their content. A horizontally scrollable one
		// shrinks only when content is narrower, so wider content scrolls.
		if (!widthIsPercent) {
			if (!headerScrollable) {
				setOuterWidth(inputHandler.maxContentWidth);
			} else {
				if (inputHandler.maxContentWidth < width) {
					setOuterWidth(inputHandler.maxContentWidth);
				}
				setLayoutHeight(inputHandler.maxContentWidth);
			}
			inputHandler.maxWidth = inputHandler.maxContentWidth;
		}

		// For these priorities the height follows the content. Other priorities except 0, 1 and 7
		// fall back to specHeight.
		if (!heightIsPercent
				&& (priority == 5 || priority == 3 || priority == 2 || priority == 7)) {
			scrollTo(inputHandler.getCurrentY()
					- (getInnerY() - getY()));
			setContentLength(inputHandler.getCurrentY());
		} else if (priority != 0 && priority != 1 && priority != 7) {
			setHeight(specHeight);
		}
		// contentSize must be set before alignChildren, which only moves children when content
		// fits the inner height.
		contentSize = inputHandler.getCurrentY()
				- (getInnerY() - getY());
		if (!heightIsPercent) {
			// Priority 7 takes exactly the content height.
			if (priority == 7) {
				setHeight(contentSize);
			}
		}

		refreshVisibility();
		if (mode == 3) {
			HtmlBuilder.scaleImage(width, height, normalBackground);
			HtmlBuilder.scaleImage(getWidth(),
					getHeight(), downBackground);
			HtmlBuilder.scaleImage(getWidth(),
					getHeight(), focusBackground);
		} else {
			if (mode == 4 || mode == 5 || mode == 6) {

				drawPageCounter(normalBackground);
				drawPageCounter(downBackground);
				drawPageCounter(focusBackground);

			} else {
				if (mode == 7 || mode == 8 || mode == 9) {
					getBackgroundAlign(normalBackground);
					getBackgroundAlign(downBackground);
					getBackgroundAlign(focusBackground);

				}
			}
		}

		alignChildren(getHeight());

		layoutContent();

		if (isInPrimaryBounce()) {
			updateHeadRange();
		}

		if (getHeadVisible()) {
			getHeaderContent().enclosingContainer = this;
			getHeaderContent().parent = this;
			getHeaderContent().isHeadOverscroll();
			// The header joins the chain after alignChildren and updateHeadRange have run, so
			// neither shifts nor hides it. The equals check keeps a repeat layout from linking it
			// again while it is still the last child.
			if (lastChild != null && !lastChild.equals(getHeaderContent())) {
				lastChild.previous = getHeaderContent();
				getHeaderContent().next = lastChild;
				lastChild = getHeaderContent();
			} else if (lastChild == null) {
				firstChild = getHeaderContent();
				lastChild = getHeaderContent();
			}
		}

		// Linked like the header, after it, so the tail ends up last when both are visible.
		if (getTailVisible()) {
			getTailContent().enclosingContainer = this;
			getTailContent().parent = this;
			getTailContent().isHeadOverscroll();
			if (lastChild != null && !lastChild.equals(getTailContent())) {
				lastChild.previous = getTailContent();
				getTailContent().next = lastChild;
				lastChild = getTailContent();
			} else if (lastChild == null) {
				firstChild = getTailContent();
				lastChild = getTailContent();
			}
		}

	}

	public void setLayoutHeight(int layoutHeight) {
		maxHeight = layoutHeight;
	}

	public byte setAlign(int align) {
		inputHandler.lineAlign = align;
		this.align = align;
		setFixed(true);
		return 1;
	}

	/**
	 * Returns -1 and changes nothing when the alignment already matches.
	 */
	public byte toggleAlign(int align) {
		if (this.align == align) {
			return -1;
		} else {
			setAlign(align);
			return 1;
		}
	}

	public void alignChildren(int maxHeight) {
		int dropHeight = maxHeight - paddingTop - borderTopWidth;
		int yDrop = 0;

		// alignHint 1 centers, 0 bottom-aligns and 2 keeps the top. Centering and bottom alignment
		// apply only when the content fits.
		if (inputHandler.alignHint == 1
				&& contentSize <= getInnerHeight()) {

			// With maxHeight 200, paddingTop 10 and a 2 px border, dropHeight is 188; content
			// ending at y 100 moves down 44. Bottom alignment would move it 88.
			yDrop = (dropHeight - inputHandler.getCurrentY()) / 2;
		} else if (inputHandler.alignHint == 2) {
			yDrop = 0;
		} else {
			if (inputHandler.alignHint == 0
					&& contentSize <= getInnerHeight()) {
				yDrop = dropHeight - inputHandler.getCurrentY();
			}
		}

		if (yDrop != 0) {
			for (AbstractComponent child = firstChild; child != null; child = child.previous) {

				int y = child.getOuterY();
				child.setYWithOffset(y + yDrop);
			}
		}

	}

	public byte setDisplayState(Object pageObj, byte state) {
		// Re-applying the same state does nothing, except for 7, which is always re-applied. State
		// 4 is never accepted here.
		if (this.priority == state && this.priority != 7) {
			return -1;
		}
		if (state == 4) {
			return -1;
		}

		// Only groups with no parent or a MarkupPage parent change state; others return -1.
		if (parent == null || parent instanceof MarkupPage) {

			if (this.priority == 4) {
				((Page) pageObj).owner = null;
			}
			this.priority = state;
			Vector actions = null;
			if (pageObj instanceof Page) {
				actions = ((Page) pageObj).actions;
				if (this.priority == 4) {
					((Page) pageObj).owner = this;
				}
			}
			if (actions != null) {
				// State 5 moves this group from the page's actions into the content panel's
				// entries; any other state does the reverse. The contains checks keep each list
				// free of duplicates.
				if (state == 5) {
					if (actions.contains(this)) {
						actions.remove(this);
						if (!((Page) pageObj).contentPanel.entries
								.contains(this)) {
							((Page) pageObj).contentPanel.entries
									.add(this);
						}
					}
				} else {
					if (!actions.contains(this)) {
						actions.add(this);
						if (((Page) pageObj).contentPanel.entries
								.contains(this)) {
							((Page) pageObj).contentPanel.entries
									.remove(this);
						}
					}
				}
			}
			// Unlinks this group from its siblings so the old chain no longer points at it.
			if (next != null) {
				next.previous = null;
			}
			if (previous != null) {
				previous.next = null;
			}
			this.previous = null;
			this.next = null;
			return 1;
		} else {
			return -1;
		}

	}

	public byte addContent(Object payload, Object metadata) {
		if (entries != null) {
			entries.removeAllElements();
		}
		this.parseChildren(payload, (BasePage) metadata, getHeight());
		return 1;
	}

	@Override
	public byte setTextAndRefresh(String text, RemoteImage resource) {
		if (Strings.TARGET_TOP.equals(text)) {
			mode = 3;
		} else if (Strings.TARGET_PARENT.equals(text)) {
			mode = 1;
		} else if (Strings.TARGET_SELF.equals(text)) {
			mode = 2;
		} else {
			mode = 0;
		}

		return super.setTextAndRefresh(text, resource);
	}

	@Override
	public int appendChild(AbstractComponent newChild) {
		return inputHandler.appendElement(newChild);
	}

	@Override
	public void dispatchEvent(byte eventType) {
		super.dispatchEvent(eventType);
		// The progress component is released only after super has handled the event.
		if (progress != null) {
			progress.dispose();
			progress.stopAnimation();
			progress = null;
		}
	}

	@Override
	public void drawWithState(Canvas canvas) {
		if (!hidden) {
			super.drawWithState(canvas);
		} else {
			// Hidden groups are drawn at the origin with no parent offset. Navigator.LOCK is held
			// while position and parent are temporarily changed, and both are restored afterwards.
			synchronized (Navigator.LOCK) {
				int prevX = getX();
				int prevY = getY();
				WidgetContainer prevParent = this.enclosingContainer;
				this.setXWithOffset(0);
				this.setYWithOffset(0);
				this.enclosingContainer = null;
				drawSelf(canvas);
				paintOverlay(canvas);
				this.setX(prevX);
				this.setY(prevY);
				this.enclosingContainer = prevParent;
			}
		}
	}

	@Override
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		GraphicsHelper.setPaintTypeface(this.typeface, paint);
		if (entries != null) {
			int count = entries.size();
			for (int i = 0; i < count; i++) {
				Object payload = entries.elementAt(i);
				if (payload instanceof TextContainer) {
					TextContainer item = (TextContainer) payload;
					if (item.fontName == null) {
						item.setFontFamily(name2);
					}
				} else if (payload instanceof PlatformTextSink) {
					((PlatformTextSink) payload)
							.setTypeface(this.typeface);
				}
			}
		}
	}

	@Override
	public void onAttached(BasePage p) {
		super.onAttached(p);
		if (styleSheet != null) {
			String fontSizeValue = styleSheet.getProperty("font-size");
			if (fontSizeValue != null) {
				parseByte(fontSizeValue);
			}
			String heightValue = styleSheet.getProperty("height");
			if (heightValue != null) {
				if (StringUtil.isUrl(heightValue)) {
					RemoteImage res = PageLoader
							.load(heightValue);
					if (res != null) {
						int image_height = res.getHeight();
						PageLoader.release(res);
						setHeight(image_height == 0 ? height
								: image_height);
						heightIsPercent = true;
						specHeight = getHeight();
					}
				} else {
					HtmlBuilder.applyWidth(heightValue, this);

				}
			}
			String widthValue = styleSheet.getProperty("width");
			if (widthValue != null) {
				if (StringUtil.isUrl(widthValue)) {
					RemoteImage res = PageLoader
							.load(widthValue);
					if (res != null) {
						int image_width = res.getWidth();
						PageLoader.release(res);
						setWidth(image_width == 0 ? width
								: image_width);
						widthIsPercent = true;
						specWidth = getWidth();
					}
				} else {
					HtmlBuilder.applySize(widthValue, this);

				}
			}
			String leftValue = styleSheet.getProperty("left");
			if (!StringUtil.isEmpty(leftValue)) {
				leftSet = true;
			}
			if (leftValue != null) {
				HtmlBuilder.applyWidthSpec(this, leftValue);
			}
			String topValue = styleSheet.getProperty("top");
			if (!StringUtil.isEmpty(topValue)) {
				hasTop = true;
			}
			if (topValue != null) {
				HtmlBuilder.setDimension(this, topValue);
			}
			// Setting both left and top gives priority 7 and hides the group. Losing either one
			// drops a previous 7 back to 5.
			if (leftSet && hasTop) {
				priority = 7;
				hidden = true;
			} else {
				if (priority == 7) {
					priority = 5;
				}
			}
			// overflow sets both axes; overflow-x and overflow-y below each override one axis.
			String overflowValue = styleSheet.getProperty("overflow");
			if (overflowValue != null) {
				if (!"scroll".equals(overflowValue)) {
					headerScrollable = false;
					stretchHead = false;
				} else {
					headerScrollable = true;
					stretchHead = true;
				}
			}
			if (!"hidden".equals(overflowValue)) {
				String pageCounter = styleSheet.getProperty("pageCounter");

				if (pageCounter != null) {
					try {
						// runs of quotes and spaces become separators
						Pattern pattern = Pattern.compile("[' ']+");
						Matcher matcher = pattern.matcher(pageCounter);
						pageCounter = matcher.replaceAll(",");
					} catch (Exception e) {
						e.printStackTrace();
						MscLogger
								.logDebug("get pageCounterValue failed...");
					}

				}

				String[] pageCounterProperties = StringUtil.split(
						pageCounter, ",");

				String countStr = "";

				if (pageCounterProperties == null || pageCounter == null) {
					countStr = "show";

				} else {

					String[] arrayStr = { "", "", "", "" };

					for (int i = 0; i < pageCounterProperties.length && i < arrayStr.length; i++) {
						arrayStr[i] = pageCounterProperties[i];
					}

					// Only the first field matters. "hidden" turns page snapping off; anything
					// else, including a missing or empty value, leaves it on.
					countStr = arrayStr[0];

					if (StringUtil.isEmpty(countStr)) {
						countStr = "show";
					}

				}

				if (!"hidden".equals(countStr)) {
					snapToPage = true;
				} else {
					snapToPage = false;
				}
				String pageWidth = styleSheet.getProperty("pageWidth");
				if (pageWidth != null && pageWidth != "") {
					// "80%" sets pageRatio 80, which layout resolves against the inner width;
					// "240" sets pageSize 240 directly. A negative or unparsable value (parsed as
					// -1) leaves paging off.
					if (pageWidth.endsWith("%")) {
						float pwt = HtmlBuilder.parseNumber(pageWidth
								.substring(0, pageWidth.length() - 1),
								-1);
						if (pwt >= 0) {
							pageRatio = pwt;
							paginated = true;
							headerScrollable = true;
						}

					} else {
						int pwt = (int) HtmlBuilder.parseNumber(pageWidth,
								-1);
						if (pwt >= 0) {
							pageSize = pwt;
							paginated = true;
							headerScrollable = true;
						}

					}

				}

			}
			String overflowX = styleSheet.getProperty("overflow-x");
			if (overflowX != null) {
				if ("scroll".equals(overflowX)) {
					headerScrollable = true;
				} else {
					headerScrollable = false;
				}

			}
			String overflowY = styleSheet.getProperty("overflow-y");
			if (overflowY != null) {
				if ("scroll".equals(overflowY)) {
					stretchHead = true;
				} else {
					stretchHead = false;
				}

			}
			String scrollable = styleSheet.getProperty("scroll");
			// Dragging is off only for "none" or "false"; a missing property turns it on.
			if ("none".equals(scrollable) || "false".equals(scrollable)) {
				this.setDragEnabled(false);
			} else {
				this.setDragEnabled(true);
			}
			String transValue = styleSheet.getProperty("trans_area");
			// trans_area hides the group and clears left and top, forcing priority 5, so it
			// overrides the positioning chosen above.
			if (!StringUtil.isEmpty(transValue)) {
				setHint(transValue);
				setWrapped2(true);
				hidden = true;
				leftSet = false;
				hasTop = false;
				priority = 5;
				String trans_stt_position = styleSheet
						.getProperty("trans_stt_position");
				if (trans_stt_position != null) {
					setTransStart(trans_stt_position);
				}
				String trans_dest_position = styleSheet
						.getProperty("trans_dest_position");
				if (trans_dest_position != null) {
					setTransDest(trans_dest_position);
				}
				String trans_duration = styleSheet
						.getProperty("trans_duration");
				setTransDuration(trans_duration);
			}
			HtmlBuilder.applyFontStyle(styleSheet, (PlatformTextSink) this);
		}
	}

	public void appendText(TextItem item, String val) {
		String text = item.text;

		// Texts of two characters or fewer are left unchanged; "abcdef" becomes "abcd" plus the
		// ellipsis.
		if (text.length() > 2) {
			item.setText(text.substring(0, text.length() - 2) + val);
		}
	}

	public void replaceChild(StyledView child, StyledView prem) {

		if (inputHandler != null) {
			inputHandler.attachElement(child, prem);
		}

	}

	@Override
	public void paintContent(Object canvas) {
		super.paintContent(canvas);
		drawPageCounter(canvas);
	}

	protected void parseChildren(Object xml, BasePage page, int host_width) {
		int count = XmlUtil.getChildCount(xml);
		for (int i = 0; i < count; i++) {
			Object child = XmlUtil.getChild(xml, i);
			int type = XmlUtil.getChildType(xml, i);
			if (XmlUtil.isElement(child)) {
				// Every element goes through addTag and addControl first, even tags that create no
				// widget below.
				if (GraphicsHelper.isFilterEnabled(objectSetting)) {
					inputHandler.addTag(child, intSetting,
							objectSetting, page, this,
							paint);
				} else {
					inputHandler.addTag(child, intSetting, null,
							page, this, paint);
				}
				inputHandler.addControl(child, page,
						this);
				String tag = XmlUtil.getTagName(child).toLowerCase();

				if ("span".equals(tag) || "div".equals(tag)) {

					Paragraph section = HtmlBuilder
							.createGroupItem(child,
									inputHandler.maxWidth, host_width,
									(byte) 5,
									inputHandler.radioGroups,
									inputHandler.content, this);
					// Nested containers inherit this alignHint only when their own is -1.
					if (section.inputHandler.alignHint == -1
							&& inputHandler.alignHint != -1) {
						section.inputHandler.alignHint = inputHandler.alignHint;
					}
					visit(section);
				} else if ("marquee".equals(tag)) {

					SlidingLabel item = HtmlBuilder
							.createMarquee(child,
									inputHandler.maxWidth, host_width,
									(byte) 5,
									inputHandler.radioGroups,
									inputHandler.content, this);
					if (item.inputHandler.alignHint == -1
							&& inputHandler.alignHint != -1) {
						item.inputHandler.alignHint = inputHandler.alignHint;
					}
					visit(item);
				} else if (StringUtil.isEqual("tab", tag)) {
					StyledView tabPanel = (StyledView) HtmlBuilder
							.loadTabPanel(child, inputHandler.maxWidth,
									host_width, inputHandler.content,
									this);
					visit(tabPanel);
				} else if (StringUtil.isEqual("wheel", tag)) {
					StyledView widget = (StyledView) HtmlBuilder
							.createWheelPicker(child,
									inputHandler.maxWidth, host_width,
									inputHandler.content, this);

					visit(widget);
				} else if (StringUtil.isEqual("list", tag)) {
					StyledView widget = (StyledView) HtmlBuilder.loadTextView(child,
							inputHandler.maxWidth, (byte) 5,
							this, paint, inputHandler.content,
							this);
					visit(widget);
				} else if (StringUtil.isEqual("pulltorefresh", tag)) {
					// Adds at most one pull-to-refresh widget, and only when the header content is
					// animated, sized and centered.
					if (!pullRefreshAdded && getHeaderContent() != null
							&& getHeaderContent().animated
							&& getHeaderContent().sized
							&& getHeaderContent().centered) {
						GroupedLayoutBox widget = HtmlBuilder
								.createContainerItem(child,
										getInnerWidth(), 0,
										inputHandler.content);
						appendChild(widget);
						pullRefreshAdded = true;
						visit(widget);
					}
				} else if (StringUtil.isEqual("pushtorefresh", tag)) {
					// Same rule for push-to-refresh, checked against the tail content.
					if (!pushRefreshAdded && getTailContent() != null
							&& getTailContent().stateOneEnabled
							&& getTailContent().stateTwoEnabled
							&& getTailContent().stateThreeEnabled) {
						StatePanel widget = HtmlBuilder.loadLayout(child,
								getInnerWidth(), 0, inputHandler.content);
						appendChild(widget);
						pushRefreshAdded = true;
						visit(widget);
					}
				} else if (StringUtil.isEqual("tree", tag)) {

					this.addChildFrom(child, inputHandler.content,
							paint);

				} else if (StringUtil.isEqual("iframe", tag)) {
					ComponentBox widget = HtmlBuilder.createGrid(
							child, inputHandler.maxWidth,
							host_width, (byte) 5,
							inputHandler.radioGroups,
							inputHandler.content, this);
					if (widget.inputHandler.alignHint == -1
							&& inputHandler.alignHint != -1) {
						widget.inputHandler.alignHint = inputHandler.alignHint;
					}
					visit(widget);
				} else if (StringUtil.isEqual("webview", tag)) {
					StyledView widget = (StyledView) HtmlBuilder
							.loadWebView(child, inputHandler.maxWidth,
									host_width, (byte) 5,
									inputHandler.radioGroups,
									inputHandler.content, this);

					visit(widget);
				} else if (StringUtil.isEqual("phonebook", tag)) {
					StyledView indexList = (StyledView) HtmlBuilder.createIndexList(child,
							paint, inputHandler.content, this);
					visit(indexList);
				} else if (StringUtil.isEqual("dial", tag)) {
					StyledView spinner = (StyledView) HtmlBuilder.createSpinner(child,
							inputHandler.maxWidth, 20,
							(byte) 5,
							inputHandler.radioGroups, inputHandler.content,
							this);
					visit(spinner);
				} else if (StringUtil.isEqual("pdr", tag)) {
					StyledView clip = (StyledView) HtmlBuilder.createLink(child,
							inputHandler.maxWidth, 20,
							(byte) 5,
							inputHandler.radioGroups,
							inputHandler.content, this);
					visit(clip);
				}

			} else if (XmlUtil.isString(child)) {
				String text = XmlUtil.asString(child);

				// Text nodes of type 5 keep their whitespace; others are trimmed and dropped when
				// blank.
				if (type != 5) {
					text = text.trim();
				}
				if (!text.equals("")) {
					if (entries == null) {
						entries = new Vector();
					}

					HtmlBuilder.addTextLines(entries, text,
							objectSetting, intSetting, null,
							typeface, anchor, null, "_self",
							type == 5);
				}
			}
		}

	}

	/** Adds a part to the group's entries and makes the group its parent. */
	public void addPart(Object context, StyledView element) {
		if (element != null) {
			addPartWithParent(element);
		}
	}

	public synchronized void loadSrc(String src, boolean sync) {
		if (!StringUtil.isEmpty(src)) {
			MscLogger.log("loadsrc", "src:" + src);
			loadedSrc = src;
			setLoading(false);
			scrollBars(0, 0);
			// Remote sources load on a PageLoadThread; local ones render on this thread before
			// returning.
			if (StringUtil.isRemote(src)) {
				PageLoadThread pageLoader = new PageLoadThread(this, src,
						sync);
				pageLoader.start();

			} else {
				loader = null;
				renderBody(AppManager.currentApp.loadData(src, true), sync);
				loading = false;
				updateTailRange();
				setLoading(true);
			}
		}
	}

	@Override
	public void onDeselected(boolean traverse) {
		super.onDeselected(traverse);
		if (blurScript != null || secondaryPayload != null) {
			fireTransOut();
		}
	}

	@Override
	public boolean filterEvent(boolean sync, Page page) {
		return super.filterEvent(startPrefetch(sync, pageOpen,
				pageUrl, action), page);
	}

	@Override
	public void onPress(int actionType, int x, int y) {
		if (clickScript != null || handler != null) {
			this.fireEvent(clickScript, handler);
		}
	}

	@Override
	public void setTarget(String target) {
		this.target = target;
	}

	public byte setDirection(byte direction) {
		// Returns -1 when unchanged and 1 when changed, like setAlignState.
		if (inputHandler.horizontalAlign == direction) {
			return -1;
		} else {
			inputHandler.horizontalAlign = direction;
			return 1;
		}
	}

	public byte addTextNode(String text, Object metadata) {
		BasePage page = (BasePage) metadata;
		// Replaces all existing content with a single text container.
		clearContent();
		TextContainer tv = new TextContainer();
		tv.textHandle = this.objectSetting;
		tv.navigate(null, text);
		this.visit(tv);
		return 1;
	}

	public void addPartWithParent(StyledView element) {
		visit(element);
		if (element instanceof AbstractComponent) {
			((AbstractComponent) element)
					.setParent(this);
		} else {
			if (element instanceof AbstractComponent) {
				((AbstractComponent) element)
						.setParent(this);
			}
		}
	}

	@Override
	public void paintOverlay(Object canvas) {
		super.paintOverlay(canvas);
		int gx = getScreenX();
		int gy = getScreenY();
		int gw = getWidth();
		int gh = getHeight();

	}

	@Override
	public void bindPair(Object objectSetting, Object paint) {
		this.objectSetting = objectSetting;
		this.paint = GraphicsHelper.copyPaint(paint);
		GraphicsHelper
				.applyTextPaint(null, this.objectSetting, this.paint);
	}

	public void retryLoad() {
		setReady(false);
		// Reloads only when a source or data exists; failures are logged rather than thrown.
		if (src != null || data != null) {
			try {
				loadContent(src, data, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void startAnimation() {
		setActive(true);
		setReady(true);
		LayoutManager.getInstance().layoutUnderRoot(this);

	}

	public void clearAnimation2() {
		if (getLayoutSource() instanceof ElementLayout) {
			((ElementLayout) getLayoutSource()).clearAnimation();
		}
	}

	@Override
	public boolean hasKey(String name) {

		return false;
	}

	public String isFocusedTarget() {
		return label;
	}

	public boolean isInPrimaryBounce() {
		return layoutDone;
	}

	public boolean isPrimaryTailOver() {
		return selectable;
	}

	public String isPrimaryHeadOver() {
		return hint;
	}

	public boolean checkHeadSnap() {
		return wrapped2;
	}

	public boolean checkTailSnap() {
		return active;
	}

	public boolean isInHeadZone() {
		return ready3;
	}

	public int isInTailZone() {
		return maxHeight;
	}

	public boolean closeFooter() {
		return fixed;
	}

	public byte closeHeader() {
		return inputHandler.horizontalAlign;
	}

	public byte expandFooter() {
		return inputHandler.alignHint;
	}

	public ProgressComponent expandHeader() {
		return progress;
	}

	public void primeFooter() {
		if (progress != null) {
			progress.setVisible(false);
			progress.dispose();
			progress = null;
		}
	}

	public String primeHeader() {
		return loadedSrc;
	}

	public void fireTransIn() {
		if (pageUrl != null) {
			fireEvent(focusScript, tertiaryPayload);
		}
	}

	public void fireTransOut() {
		if (pageUrl != null) {
			fireEvent(blurScript, secondaryPayload);
		}
	}

	public void refreshVisibility2() {
		setEnabledFlag(!StringUtil.isEmpty(pageUrl) || !StringUtil.isEmpty(clickScript)
				|| !StringUtil.isEmpty(handler));
	}

	public void clearContent() {
		UiManager.unregister(this);
		if (entries != null) {
			int count = entries.size();
			for (int i = 0; i < count; i++) {
				Object payload = entries.elementAt(i);
				// Buttons are reset to state 0 before any disposal.
				if (payload instanceof InputElement) {
					((InputElement) payload).setState((byte) 0);
				}
				if (payload != null && payload instanceof Disposable) {
					((Disposable) payload).dispose();
				}
			}
		}
		if (entries != null) {
			entries.removeAllElements();
		}
		super.removeAllItems();
	}

	public int getScrollOffsetX2() {
		return scrollOffsetX;
	}

	public int getOverflowY() {
		int v = 0;
		// contentSize 500 with an inner height of 300 gives 200. The result is never negative, and
		// 0 when not scrollable.
		if (stretchHead) {
			v = contentSize - getInnerHeight();
		}
		if (v < 0) {
			v = 0;
		}
		return v;
	}

	public int getOverflowX() {
		int v = 0;
		if (headerScrollable) {
			// Uses the widest line that layout stored in maxHeight.
			v = maxHeight - getInnerWidth();
		}
		if (v < 0) {
			v = 0;
		}
		return v;
	}

	public byte setAlignState(byte alignHint) {
		if (inputHandler.alignHint == alignHint) {
			return -1;
		} else {
			inputHandler.alignHint = alignHint;
			return 1;
		}

	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public Object clone() {
		Paragraph copy = (Paragraph) super.clone();
		copy.entries = new Vector();
		copy.inputHandler = (FlowContainer) inputHandler
				.clone();

		if (entries != null) {
			int count = entries.size();
			for (int i = 0; i < count; i++) {
				StyledView item = (StyledView) entries
						.elementAt(i);
				Object itemCopy = item.clone();
				if (itemCopy instanceof StyledView) {
					copy.entries.add(i, (StyledView) itemCopy);
				}
			}
		}
		return copy;
	}

	public void setPageOpen(boolean pageOpen) {
		this.pageOpen = pageOpen;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (inputHandler != null) {
			inputHandler.dispose();
		}
		if (progress != null) {
			progress.stopAnimation();
		}
	}

	public String getBackgroundAlign(Object context) {

		return XmlUtil.getAttributeOrDefault(context, "backgroundalign",
				"topleft");
	}

	@Override
	public void setWidthValue(int maxWidth) {
	}

	@Override
	public void onHeightHint(int containerHeight) {
		super.onHeightHint(containerHeight);
	}

	@Override
	public byte parseByte(String spec) {
		if (StringUtil.isEmpty(spec)) {
			return -1;
		}
		// Repeating the last size returns 0 without reapplying anything; an empty spec returns -1.
		if (textSize != null && textSize.equals(spec)) {
			return 0;
		}
		textSize = spec;
		HtmlBuilder.applyTextSize(objectSetting, textSize);
		bindPair(objectSetting, paint);
		if (entries != null) {
			int count = entries.size();
			String sizeStr = spec;
			for (int i = 0; i < count; i++) {
				Object payload = entries.elementAt(i);
				if (payload instanceof TextContainer) {
					TextContainer item = (TextContainer) payload;
					// TextContainers that already have their own size keep it.
					if (item.size == null) {
						item.hasKey(sizeStr);
					}
				} else if (payload instanceof InputElement) {
					// InputElement entries map size codes to font sizes: xs 4, s 8, m 0, l 16, xl
					// 20, xxl 32, xxxl 40. Unknown codes change nothing. The lowercased code is
					// reused for later entries.
					sizeStr = sizeStr.toLowerCase();
					if (sizeStr.equals("l")) {
						GraphicsHelper.setFontSize(objectSetting, 16);
					} else if (sizeStr.equals("m")) {
						GraphicsHelper.setFontSize(objectSetting, 0);
					} else if (sizeStr.equals("s")) {
						GraphicsHelper.setFontSize(objectSetting, 8);
					} else if (sizeStr.equals("xl")) {
						GraphicsHelper.setFontSize(objectSetting, 20);
					} else if (sizeStr.equals("xxl")) {
						GraphicsHelper.setFontSize(objectSetting, 32);
					} else if (sizeStr.equals("xxxl")) {
						GraphicsHelper.setFontSize(objectSetting, 40);
					} else if (sizeStr.equals("xs")) {
						GraphicsHelper.setFontSize(objectSetting, 4);
					}
				} else if (payload instanceof PlatformTextSink) {
					PlatformTextSink item = (PlatformTextSink) payload;
					item.bindPair(objectSetting, paint);
					item.hasKey(sizeStr);
				}
			}
		}
		return 1;
	}

	@Override
	public ComponentClickListener getListener() {
		return null;
	}

	/**
	 * Like setTypeface, setIntSetting and setStringValue, this pushes the value to children;
	 * TextContainers that already have their own value keep it.
	 */
	@Override
	public void setFontFamily(String text) {
		this.name2 = text;
		this.typeface = parent.typeface;
		GraphicsHelper.setPaintTypeface(this.typeface, paint);
		if (entries != null) {
			int count = entries.size();
			for (int i = 0; i < count; i++) {
				Object payload = entries.elementAt(i);
				if (payload instanceof TextContainer) {
					TextContainer item = (TextContainer) payload;
					if (item.fontName == null) {
						item.setFontFamily(this.name2);
					}
				} else if (payload instanceof PlatformTextSink) {
					((PlatformTextSink) payload).setFontFamily(this.name2);
				}
			}
		}
	}

	@Override
	public void setIntSetting(int align) {
		this.intSetting = align;
		if (entries != null) {
			int count = entries.size();
			for (int i = 0; i < count; i++) {
				Object payload = entries.elementAt(i);
				if (payload instanceof TextContainer) {
					TextContainer item = (TextContainer) payload;
					if (item.alignment == null) {
						item.setIntSetting(align);
					}
				} else if (payload instanceof PlatformTextSink) {
					((PlatformTextSink) payload).setIntSetting(align);
				}
			}
		}
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setStringValue(String name) {
		anchor = name;
		if (entries != null) {
			int count = entries.size();
			for (int i = 0; i < count; i++) {
				Object payload = entries.elementAt(i);
				if (payload instanceof TextContainer) {
					TextContainer item = (TextContainer) payload;
					if (item.stringSetting == null) {
						item.setStringValue(anchor);
					}
				} else if (payload instanceof PlatformTextSink) {
					((PlatformTextSink) payload)
							.setStringValue(anchor);
				}
			}
		}
	}

	@Override
	public void onFocusChanged(boolean focused) {
		if (focusScript != null || tertiaryPayload != null) {
			fireTransIn();
		}
	}

	@Override
	public byte getKind() {
		return 0;
	}

	@Override
	public String getName2() {
		return name2;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public byte setWidthSpec(String widthSpec) {
		this.widthSpec = widthSpec;
		downBackground = PageLoader.load(widthSpec);
		return 0;
	}

	public byte setHeightSpec(String heightSpec) {
		this.heightSpec = heightSpec;
		downBackground = PageLoader.load(heightSpec);
		return 0;
	}

	public void setPageUrl(String src) {
		pageUrl = src;
		// A non-empty URL makes the group clickable. Clearing it keeps the group enabled only
		// while a press script or argument remains.
		if (!StringUtil.isEmpty(pageUrl)) {
			dirty = true;
			setEnabledFlag(true);
			setClickListener(new PageLinkListener(this));
		} else {
			dirty = false;
			refreshVisibility2();
		}
	}

	public void setTransDuration(String duration) {
		try {
			if (duration != null
					&& (duration.contains("s") || duration.contains("S"))) {
				duration = duration.toLowerCase(Locale.getDefault());
				int index = duration.indexOf("ms");
				boolean millis = index >= 0;
				if (!millis) {
					index = duration.indexOf("s");
				}

				String amount = duration.substring(0, index);

				float f = HtmlBuilder.parseNumber(amount, 0);
				transDuration = (int) ((millis ? 1 : 1000) * f);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			MscLogger.log("Component_Paragraph", "setTransIntDuration failed...");
		}

	}

	public void setTransDest(String pos) {
		try {
			String posStrs[] = StringUtil.split(pos, " ");

			if (posStrs[0] != null) {
				posStrs[0] = posStrs[0].trim();
				if (StringUtil.isNumber(posStrs[0])) {

					// "50% 20px" sets transDestPercentX to 50 and transDestY to 20, with
					// transDestPercentY at -1; -1 marks an axis that uses its pixel value.
					if (posStrs[0].endsWith("%")) {
						transDestPercentX = HtmlBuilder.parseNumber(posStrs[0]
								.substring(0, posStrs[0].length() - 1),
								-1);
					} else {
						transDestPercentX = -1;
						if (StringUtil.endsWith(posStrs[0], "px")) {
							transDestX = (int) HtmlBuilder.parseNumber(posStrs[0]
									.substring(0, posStrs[0].length() - 2),
									0);
						} else {
							transDestX = (int) HtmlBuilder.parseNumber(
									posStrs[0], 0);
						}

					}
				}

			}

			if (posStrs[1] != null) {
				posStrs[1] = posStrs[1].trim();

				if (StringUtil.isNumber(posStrs[1])) {

					if (posStrs[1].endsWith("%")) {
						transDestPercentY = HtmlBuilder.parseNumber(posStrs[1]
								.substring(0, posStrs[1].length() - 1),
								-1);
					} else {
						transDestPercentY = -1;
						if (StringUtil.endsWith(posStrs[1], "px")) {
							transDestY = (int) HtmlBuilder.parseNumber(posStrs[1]
									.substring(0, posStrs[1].length() - 2),
									0);
						} else {
							transDestY = (int) HtmlBuilder.parseNumber(
									posStrs[1], 0);
						}
					}
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
			MscLogger.log("Component_Paragraph", "setTransDestPos failed...");
		}
	}

	@Override
	public String getHref() {
		return pageUrl;
	}

	public void setTransStart(String pos) {
		try {
			String posStrs[] = StringUtil.split(pos, " ");

			if (posStrs[0] != null) {
				posStrs[0] = posStrs[0].trim();
				if (StringUtil.isNumber(posStrs[0])) {

					if (posStrs[0].endsWith("%")) {
						transStartPercentX = HtmlBuilder.parseNumber(posStrs[0]
								.substring(0, posStrs[0].length() - 1),
								-1);
					} else {
						transStartPercentX = -1;
						if (StringUtil.endsWith(posStrs[0], "px")) {
							transStartX = (int) HtmlBuilder.parseNumber(posStrs[0]
									.substring(0, posStrs[0].length() - 2),
									0);
						} else {
							transStartX = (int) HtmlBuilder.parseNumber(
									posStrs[0], 0);
						}
					}
					// transPosSet reflects the last axis parsed, so a non-numeric y clears it even
					// after a valid x.
					transPosSet = true;
					setActive(false);
				} else {
					transPosSet = false;
				}
			}

			if (posStrs[1] != null) {
				posStrs[1] = posStrs[1].trim();
				if (StringUtil.isNumber(posStrs[1])) {

					if (posStrs[1].endsWith("%")) {
						transStartPercentY = HtmlBuilder.parseNumber(posStrs[1]
								.substring(0, posStrs[1].length() - 1),
								-1);
					} else {
						transStartPercentY = -1;
						if (StringUtil.endsWith(posStrs[1], "px")) {
							transStartY = (int) HtmlBuilder.parseNumber(posStrs[1]
									.substring(0, posStrs[1].length() - 2),
									0);
						} else {
							transStartY = (int) HtmlBuilder.parseNumber(
									posStrs[1], 0);
						}
					}
					transPosSet = true;
					setActive(false);
				} else {
					transPosSet = false;
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
			MscLogger.log("Component_Paragraph",
					"setTransStartPos failed...");

		}
	}

	public void setLayoutDone(boolean layoutDone) {
		this.layoutDone = layoutDone;
	}

	@Override
	public boolean isActive() {

		return pageOpen;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public String getTarget() {

		return target;
	}

	public void setWrapped2(boolean wrapped2) {
		this.wrapped2 = wrapped2;
	}

	@Override
	public String getTitle() {
		return textSize;
	}


	/** Height the laid-out content takes (set by layout). */
	public int contentSize = 0;
	/** Children refuse touches so the whole group takes them (an extended link area). */
	public boolean extend = false;
	/** Cache directive used when the group loads its src. */
	public String cacheHeader = null;
	/** Fixed box position kept through layout (FlowContainer.restoreBoxX/Y). */
	public int fixedX, fixedY;
	public boolean hasFixedX, hasFixedY;
	/** Width and height computed from percentages by an enclosing layout, and a fixed width. */
	public int computedWidth, computedHeight, fixedWidth;
	/** Text runs wrap inside the group. */
	public boolean inlineWrap = true;
	/** Item width of a tab strip and whether it is fixed. */
	public int itemWidth;
	public boolean fixedItemWidth;
	/** Frame colours of a tab strip. */
	public int borderColor = -1, fillColor = -1;
	/** Placement of a popup anchored to the group, and of a map overlay element. */
	public int anchorX, anchorY, offsetX, offsetY, posX, posY;
	public float percentX = -1, percentY = -1;
	/** Position of the group for scripts (left, top). */
	public int left, top;
	public byte verticalAlign = 0;
	/** The Android view shown over the group. */
	public Object overlay;

	public void setLoading(boolean loaded) {
		setReady(loaded);
	}

	/** A load starts: the loading indicator shows. */
	public void pageLoading() {
		describe();
	}

	/** A load ended: the loading indicator goes. */
	public void pageLoaded() {
		updateTailRange();
	}

	public void startParsing(Object document, boolean sync) {
		renderBody(document, sync);
	}

	public static void showLoadedContent(Paragraph page, Object document, boolean sync) {
		if (page != null) {
			page.renderBody(document, sync);
		}
	}

	public static void clearLoadingState(Paragraph page) {
		if (page != null) {
			page.loading = false;
			page.loader = null;
			page.updateTailRange();
		}
	}

	/** Shows data when given, otherwise loads src. */
	public void loadContent(String src, Object data, boolean sync) {
		if (data != null) {
			renderBody(data, sync);
		} else {
			loadSrc(src, sync);
		}
	}

	/** Markup given by a script (a stream or an element) becomes the group's content. */
	public byte attach(Object source, Object context) {
		Object document = source instanceof java.io.InputStream ? XmlUtil.parseDocument((java.io.InputStream) source) : source;
		if (document == null) {
			return 0;
		}
		renderBody(document, true);
		return 1;
	}

	public void setSource(String src, boolean sync) {
		loadSrc(src, sync);
	}

	public String getSource() {
		return loadedSrc;
	}

	public void setHref(String href) {
		setPageUrl(href);
	}

	public void refreshHandler() {
		refreshVisibility2();
	}

	public void removeAllChildren() {
		clearContent();
	}

	/** Takes a part out of the entries and, when it is a child, out of the children. */
	public void removePart(Object context, StyledView element) {
		if (element != null) {
			super.removeItem(element);
		}
	}

	/** Docks the group (priority 0 top, 1 bottom, 2 left, 3 right, 4 fill, 7 absolute). */
	public byte setDock(Object context, byte dock) {
		priority = dock;
		BasePage page = getPage();
		if (page instanceof Page) {
			Navigator.relayout((Page) page);
		}
		return 1;
	}

	public void startTrans() {
		fireTransIn();
	}

	public void endTrans() {
		fireTransOut();
		fireTransEnd();
	}

	/** Runs the ontransend hook; the end of a transition animation is to call it as well. */
	public void fireTransEnd() {
		fireEvent(transEndScript, transEndScript != null ? null : transEndHandler);
	}

	public boolean isAnimated() {
		return transPosSet && transDuration > 0;
	}

	public boolean startsAtDest() {
		return !transPosSet;
	}

	public boolean isEllipsis() {
		return !stretchHead;
	}

	public void setEllipsis(boolean ellipsis) {
		stretchHead = !ellipsis;
	}

	public String getLine() {
		return label;
	}

	public void setLine(String line) {
		setLabel(line);
	}

	public boolean needsRelayout() {
		return needsRelayout;
	}

	public void onResize(int width) {
		layout(width);
	}

	public int getLayoutWidth() {
		return getWidth();
	}

	public int getLayoutHeight() {
		return getHeight();
	}

	/** The width the group lays out to (set by the enclosing layout). */
	public int getLayoutFlags() {
		return computedWidth > 0 ? computedWidth : getWidth();
	}

	public void applyLayout(int width) {
		layout(width);
		if (computedHeight > 0 && !heightIsPercent) {
			setHeight(computedHeight);
		}
	}

	public int getLayoutType() {
		return mode;
	}

	public String getDefaultAlign() {
		return textAlign;
	}

	public byte getVerticalAlign() {
		return verticalAlign;
	}

	/** Returns -1 when the alignment is unchanged, otherwise 1; the relayout that follows aligns the children. */
	public byte setVerticalAlign(byte align) {
		if (verticalAlign == align) {
			return -1;
		}
		verticalAlign = align;
		inputHandler.alignHint = align;
		return 1;
	}

	public byte getContentAlign() {
		return (byte) align;
	}

	/** Returns -1 when the alignment is unchanged, otherwise 1 after it is set. */
	public byte setContentAlign(byte align) {
		return toggleAlign(align);
	}

	public int getTextColor() {
		return intSetting;
	}

	public void setTextColor(int color) {
		setIntSetting(color);
	}

	public void setOverlay(Object view) {
		overlay = view;
	}

	public void setElementView(Object view) {
		if (view instanceof com.calvolia.adapter.ui.androidLayout.LayoutProvider) {
			setLayoutSource((com.calvolia.adapter.ui.androidLayout.LayoutProvider) view);
		}
	}

	public boolean isExpanded() {
		return getHeadVisible() || getTailVisible();
	}

	public boolean isCollapsed() {
		return !isVisible();
	}

	/** Colours of the current and the other page indicators. */
	public int colorFirst, colorSecond;
}
