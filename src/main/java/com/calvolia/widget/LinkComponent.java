/*
 * Displays a text hyperlink built from TextItem children and follows it on demand. Listener,
 * canvas, colour and enabled state set on the link are pushed down to the children. When an event
 * reaches filterEvent unaccepted on an active link with an href, the link claims it and submits a
 * prefetch request for the href. dispatchEvent cancels that pending request for most event codes,
 * and dispose does the same before dropping the children and listener.
 */
package com.calvolia.widget;

import android.graphics.Typeface;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.Disposable;
import com.calvolia.request.RequestFactory;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.StringUtil;

import java.util.ArrayList;

/**
 * 文本超链接组件
 * 
 */
public class LinkComponent extends StyledView implements PlatformTextSink,
		Lifecycle, LinkHolder,Disposable {
	public ComponentClickListener listener;
	public String label = null;
	/**
	 * Destination path.
	 */
	String href = null;
	private String action = null;
	private boolean active = false;
	/**
	 * Target frame.
	 */
	private String target = "_self";
	public Object graphics = null;

	ArrayList children = new ArrayList();
	public String title = null;
	public String tag2 = null;
	public int index = 0;
	public boolean highlighted = false;
	protected boolean locked = false;
	public byte kind = 0;
	/** The link's prefetch while it runs; PrefetchCleanup clears it. */
	com.calvolia.request.RequestTask requestTask = null;
	/** Line offset text (setStringValue), label colour (setIntSetting) and font name (setFontFamily). */
	String stringValue = null;
	String text2 = null;

	/**
	 * Starts with a default image at font size 0, a default paint, and top and bottom margins of
	 * two density units each.
	 */
	public LinkComponent() {

		canvas = GraphicsHelper.createDefaultImage();
		GraphicsHelper.setFontSize(canvas, 0);

		graphics = GraphicsHelper.createDefaultPaint();

		marginTop = 2 * ScreenConfig.densityScale;
		marginBottom = 2 * ScreenConfig.densityScale;
	}

	@Override
	public void onPause() {

	}

	@Override
	public void dispatchEvent(byte event) {
		// Event codes 4, 5, 6, 7 and 9 leave the pending prefetch alone; any other code cancels
		// it.
		if (event != 5 && event != 9
				&& event != 7 && event != 4
				&& event != 6) {
			cancelPending();
		}
	}

	@Override
	public void setTypeface(Typeface typeface) {

		if (typeface != null) {
			this.typeface = typeface;
			GraphicsHelper.setPaintTypeface(this.typeface, graphics);
		}
	}

	public void setListener(ComponentClickListener listener) {
		this.listener = listener;

		int size = children.size();
		for (int list = 0; list < size; list++) {
			((TextItem) children.get(list)).clickListener = listener;
		}

	}

	@Override
	public byte getKind() {
		return 0;
	}

	@Override
	public boolean filterEvent(boolean accepted, Page page) {
		if (canFollow(accepted, active, href)
				&& StringUtil.hasText(href)) {
			// canFollow has already required accepted to be false, so this always sets it to true
			// and the event is consumed.
			accepted = !accepted;

			requestTask = RequestFactory
					.createTask(SettingsStore.accountAlias);
			// The prefetch carries the link's action string as its cache control and is not kept
			// alive; it is listed on the parent page only when the parent is an AbstractComponent
			// that has a page.
			requestTask.state = 1;
			requestTask
					.setListener(new PrefetchCleanup(this));
			requestTask.setName(href);
			requestTask.cacheControl = action;

			requestTask.setKeepAlive(false);
			if (parent != null && parent instanceof AbstractComponent) {
				BasePage parentPage = ((AbstractComponent) parent).getPage();
				if (parentPage != null)
					parentPage.prefetchList.add(requestTask);
			}
			UiManager.getInstance().submitRequest(requestTask);

		}
		return accepted;
	}

	public boolean canFollow(boolean accepted, boolean active, String href) {
		return !accepted && active&& StringUtil.hasText(href);
	}

	@Override
	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public void bindPair(Object style, Object paint) {
		canvas = style;
		graphics = GraphicsHelper.copyPaint(paint);
		GraphicsHelper.applyTextPaint(null, canvas, graphics);
		int size = children.size();
		for (int i = 0; i < size; i++)
			((TextItem) children.get(i)).setCanvas(style);
	}

	@Override
	public boolean hasKey(String key) {
		title = key;
		return false;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (children != null && children.size() > 0)
			((TextItem) children.get(0)).setEnabled(enabled);
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setStringValue(String styleFlags) {
		this.stringValue = styleFlags;
		// Reads a vertical offset from the value: a percentage of the canvas font size, a pixel
		// count, or a plain integer, with 0 for unparsable numbers. With font size 20, "150%"
		// gives 30, "12px" gives 12 and "7" gives 7.
		int offset = 0;
		if (styleFlags != null && styleFlags.endsWith("%")) {
			offset = StringUtil.parseIntOr(styleFlags.substring(0, styleFlags
					.lastIndexOf("%")), 0)
					* GraphicsHelper.getFontSize(canvas) / 100;
		} else if (StringUtil.endsWith(styleFlags, "px")) {
			offset = StringUtil.parseIntOr(styleFlags.substring(0, styleFlags
					.length() - 2), 0);
		} else {
			offset = StringUtil.parseIntOr(styleFlags, 0);
		}
		setOffsets(offset);
	}

	/**
	 * Splits the offset evenly between top and bottom padding with integer division, so 30 gives
	 * 15 each and an odd 7 gives 3 each.
	 */
	private void setOffsets(int i) {
		paddingBottom = i / 2;
		paddingTop = i / 2;
	}

	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * Hands the pending prefetch task to UiManager.navigate and forgets it; with no pending task
	 * nothing happens.
	 */
	protected void cancelPending() {
		if (requestTask != null) {
			UiManager.getInstance().navigate(requestTask);
			requestTask = null;
		}
	}

	@Override
	public void dispose() {
		cancelPending();
		if (children != null) {
			children.clear();
			children = null;
		}
		listener = null;
	}

	@Override
	public byte parseByte(String action) {
		return 0;
	}

	@Override
	public ComponentClickListener getListener() {
		return listener;
	}

	/**
	 * Unlike setEnabled, which forwards only to the first child, this writes the enabled field of
	 * every child directly.
	 */
	public void setEnabledFlag2(boolean b) {
		enabled = b;
		int size = children.size();
		for (int i = 0; i < size; i++)
			((TextItem) children.get(i)).enabled = enabled;
	}

	@Override
	public void setIntSetting(int labelColor) {
		intSetting = labelColor;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			TextItem ti = (TextItem) children.get(i);
			ti.setBackgroundValue(intSetting);
		}
	}

	@Override
	public Object getObjectSetting() {
		return null;
	}

	@Override
	public int getIntSetting() {
		return intSetting;
	}

	@Override
	public String getStringSetting() {
		return null;
	}

	/**
	 * Returns the union box of all children in screen coordinates as left, top, right and bottom,
	 * not width and height. Right and bottom start at 0, so they never go below 0; with no
	 * children all four values are 0.
	 */
	public int[] getBounds() {
		int[] iArray = new int[4];

		if (children != null) {
			int size = children.size();
			for (int i = 0; i < size; i++) {
				TextItem myItem = (TextItem) children.get(i);
				if (i == 0) {
					iArray[0] = myItem.getScreenX();
					iArray[1] = myItem.getScreenY();
				} else {
					iArray[0] = Math.min(myItem.getScreenX(), iArray[0]);
					iArray[1] = Math.min(myItem.getScreenY(), iArray[1]);
				}
				iArray[2] = Math.max(myItem.getScreenX() + myItem.getOuterWidth(), iArray[2]);
				iArray[3] = Math.max(myItem.getScreenY() + myItem.getOuterHeight(), iArray[3]);
			}
		}
		return iArray;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public String getHref() {
		return href;
	}

	@Override
	public String getName2() {
		return text2;
	}

	@Override
	public void setFontFamily(String text2) {
		// Stores the font name, takes the parent's typeface when there is a parent and reapplies
		// it; with no typeface at all, setTypeface leaves the paint unchanged.
		this.text2 = text2;
		if (parent != null) {
			typeface = parent.typeface;
		}
		setTypeface(typeface);
	}

	@Override
	public String getTarget() {
		return target;
	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * Focuses the last child, or the one before it when the last child's text has a value and
	 * there are at least two. With three children and text in the last, index 1 gets focus; a
	 * single child is focused even if it has text.
	 */
	public void focusLastChild() {
		if (children == null || children.size() <= 0) {
			return;
		}
		final int size = children.size();
		TextItem next = (TextItem) children.get(0);
		if (size >= 1) {
			next = (TextItem) children.get(size - 1);
		}
		if (StringUtil.hasValue(next.text) && size >= 2) {
			next = (TextItem) children.get(size - 2);
		}
		next.focusFrom(this, true, false);

	}

	@Override
	public void refreshLayout() {

	}

	@Override
	public void setVisibleAndEnabled(boolean enabled) {
		if (children != null) {
			int size = children.size();
			for (int i = 0; i < size; i++)
				((TextItem) children.get(i)).setVisibleAndEnabled(enabled);
		}
		super.setVisibleAndEnabled(enabled);
	}
}
