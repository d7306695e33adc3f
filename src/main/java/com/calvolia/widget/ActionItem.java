/*
 * Clickable image component: loadPage hands the shared content holder to PageLoader with this
 * object as callback, and onEvent then swaps in the delivered holder and either stretches to a
 * real image or falls back to a fixed 20-pixel square. contentType drives resizeContent, and
 * setWidthValue rescales percent-sized dimensions and refits the image to the new box. A tap runs
 * the click script, then turns linkHref into a request, targeted at pageId, for UiManager to
 * navigate. fixedWidth and fixedHeight are read and written through setActive/isActive and
 * setFixedHeight/isStretchable.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.listener.EventSink;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.Task;
import com.calvolia.settings.SettingsStore;

public class ActionItem extends AbstractComponent implements
		ComponentClickListener, LinkHolder, EventSink, Task {
	public String targetName;
	private String linkHref;
	private String title;
	private boolean fixedWidth;
	private boolean fixedHeight;
	private String pageId;
	/**
	 * Size mode read by resizeContent: 2 takes content's size, 3 uses the defaultSize square, and
	 * the initial 1 gives 0 unless that dimension is a percent.
	 */
	private int contentType = 1;

	boolean visible = true;
	private int percent = 0;
	public RemoteImage content = null;
	public boolean autoSize = true;
	private final int defaultSize = 20;

	public int getContentWidth() {
		// content must be set first; a null holder throws here.
		return GraphicsHelper.getDrawableWidth(content.getImage());
	}

	public ActionItem() {
		setClickListener(this);
	}

	private void setContentType(int type) {
		contentType = type;
		// Every type change resizes at once, so the size never lags the mode.
		resizeContent ();

	}

	@Override
	public void refreshLayout() {
		if (content != null) {
			content.refreshLayout();
		}
	}

	public byte acceptValue(String target) {
		// Reloads only for a non-empty target that differs from targetName; the result is -1
		// either way.
		if (!StringUtil.isEmpty(target) && !StringUtil.isSame(target, targetName)) {
			loadPage(target, true);
		}
		return -1;
	}

	@Override
	public void dispatchEvent(byte eventType) {
		if (content != null) {
			content.dispatchEvent(eventType);
		}
	}

	/**
	 * Load callback, synchronized so overlapping deliveries don't interleave. A null image
	 * switches to the fallback square and asks for relayout and repaint; a non-null holder
	 * replaces content, a real image is stretched to, and anything else or any exception leaves
	 * type 3.
	 */
	@Override
	public synchronized void onEvent(RemoteImage holder, Object image, int statusCode) {

		if (image == null) {
			setContentType(3);
			requestRelayout();
			LockEventManager.markRepaint();
		}
		try {
			if (holder != null) {
				content = holder;
			}
			if (GraphicsHelper.isImageObject(image)) {
				stretchTo(content);
			} else {
				setContentType(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setContentType(3);
		}
	}

	public void loadPage(String target, boolean local) {
		// Recorded before the load so acceptValue can skip repeats of the same target.
		targetName = target;
		PageLoader.load(content, target, this, 4);
	}

	@Override
	public void onDeselected(boolean isSceneAction) {
		if (blurScript != null || secondaryPayload != null) {
			runHandler(blurScript, secondaryPayload);
		}
		LockEventManager.markRepaint();
	}

	@Override
	public boolean filterEvent(boolean focus, Page holder) {
		return startPrefetch(focus, fixedWidth, linkHref, title);
	}

	@Override
	public void setTarget(String target) {
		this.pageId = target;
	}

	@Override
	public boolean isEnabledFlag() {
		return autoSize;
	}

	@Override
	public void paintOverlay(Object g) {

		// Screen position of the inner box: the screen origin plus the inner offset from the
		// component's own position.
		int x = this.getScreenX() + (getInnerX() - getX());
		int y = this.getScreenY() + (getInnerY() - getY());
		if (content != null) {
			Object image = content.getImage();
			if (image instanceof GifPlayer) {
			}
			if (image == null) {
				if (visible && contentType != 3 && contentType == 1) {
				}
			} else {
				// Clipping keeps an image larger than the inner box from drawing outside it.
				GraphicsHelper.saveAndClip(g, x, y, getInnerWidth(), getInnerHeight());
				GraphicsHelper.drawImage(g, image, x, y, 51);
				GraphicsHelper.restoreCanvas(g);

			}
			super.paintOverlay(g);
		}
	}

	public void fixHttpScheme(String href) {
		this.linkHref = href;
	}

	public String getTargetName() {
		return targetName;
	}

	@Override
	public void setAction(String action) {
		title = action;
	}

	public void setFixedHeight(boolean b) {
		fixedHeight = b;
	}

	@Override
	public void componentClick(AbstractComponent item, int x, int y, int eventMask) {
		RequestTask subTask;
		if (clickScript != null || handler != null) {
			runHandler(clickScript, handler);
			LockEventManager.markRepaint();
		}
		// After any click script, a non-empty href navigates: a URL becomes a named RequestTask
		// that takes title as cache-control only when it is a no-cache directive, anything else a
		// simple task; both get pageId as target.
		if (!StringUtil.isEmpty(linkHref)) {
			BaseRequest task;
			String href = linkHref;
			if (StringUtil.isUrl(href)) {
				subTask = RequestFactory.createTask(SettingsStore.accountAlias);
				subTask.setName(href);
				String recordId = title;
				if (RequestTask.isNoCacheDirective(recordId)) {
					subTask.cacheControl = recordId;
				}
				task = subTask;
			} else {
				task = RequestFactory.createSimpleTask(href, SettingsStore.accountAlias);
			}
			task.setTarget(pageId);
			UiManager.getInstance().navigate(task);
		}
	}
	
	public void resizeContent() {
		int contentW = 0;
		int contentH = 0;
		// Example: type 3 with no percent dimensions gives 20 by 20; a percent dimension keeps its
		// specWidth or specHeight instead. Type 2 needs content set.
		if (contentType == 3) {
			contentW = defaultSize;
			contentH = defaultSize;
		} else if (contentType == 2) {
			contentW = content.getWidth();
			contentH = content.getHeight();
		}
		int specWidth1 = this.widthIsPercent == true ? this.specWidth : contentW;
		int specHeight1 = this.heightIsPercent == true ? this.specHeight : contentH;
		this.setWidth(specWidth1);
		this.setHeight(specHeight1);
	}

	@Override
	public void setActive(boolean active) {
		fixedWidth = active;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (content != null) {
			content.dispose();
			// Dropped after disposal so later paints and layout skip it.
			content = null;
		}
	}

	public String getFullName() {
		// For a URL target the name uses content's cache key rather than the URL itself, so
		// content must be set.
		if (StringUtil.isUrl(targetName)) {
			return StringUtil.joinPath(getPageName(), content.getCacheKey());
		}
		return StringUtil.joinPath(getPageName(), targetName);
	}

	public void relayoutIf(boolean need) {
		if (need) {
			resizeContent();
		}
	}

	/**
	 * imgWidth is not read; sizes come from the percent specs, and a percent of -1 keeps the
	 * previous spec. With one percent dimension and fixedHeight, the other follows the bitmap's
	 * ratio: a 200x100 bitmap at 50% of a 320 base gets width 160 and height 100*160/200 = 80.
	 */
	@Override
	public void setWidthValue(int imgWidth) {
		if (content != null) {
			int oldWidth = GraphicsHelper.getBitmapWidth(content.getImage());
			int oldHeight = GraphicsHelper.getBitmapHeight(content.getImage());
			int oldWidth2 = content.getWidth();
			int oldHeight2 = content.getHeight();
			if (widthIsPercent && heightIsPercent) {
				if (widthPercent != -1) {
					specWidth = (int) (HtmlBuilder.getPercentBaseWidth(this) * widthPercent / 100.0F);
				}
				this.setWidth(specWidth);
				if (heightPercent != -1) {
					specHeight = (int) (HtmlBuilder.getPercentBaseHeight(this) * heightPercent / 100.0F);
				}
				this.setHeight(specHeight);
			} else {
				if (widthIsPercent) {
					if (widthPercent != -1) {
						specWidth = (int) (HtmlBuilder.getPercentBaseWidth(this) * widthPercent / 100.0F);
					}
					this.setWidth(specWidth);
					// The zero check guards the ratio's division.
					if (fixedHeight && oldWidth != 0) {
						int height = oldHeight * specWidth / oldWidth;
						this.setHeight(height);
					}
				} else if (heightIsPercent) {
					if (heightPercent != -1) {
						specHeight = (int) (HtmlBuilder.getPercentBaseHeight(this) * heightPercent / 100.0F);
					}
					this.setHeight(specHeight);
					if (fixedHeight && oldHeight != 0) {
						int width = oldWidth * specHeight / oldHeight;
						this.setWidth(width);
					}
				}

			}
			// Compared with content's size before this call; any change refits the image to the
			// new box.
			if ((widthIsPercent || heightIsPercent) && (oldWidth2 != getWidth() || oldHeight2 != getHeight())) {
				content.setImage(Renderer.fitImage(content.getImage(), getWidth(), getHeight()));
			}

		}
	}

	@Override
	public void excute() {
		super.excute();
		LockEventManager.markRepaint();
	}

	public void setPercent(int percent) {
		// Out-of-range values are ignored, keeping the last percent.
		if (percent > 0 && percent <= 100) {
			this.percent = percent;
		}
	}

	@Override
	public ComponentClickListener getListener() {
		return null;
	}

	@Override
	public String getAction() {
		return title;
	}

	@Override
	public void onFocusChanged(boolean isSceneAction) {
		if (focusScript != null || tertiaryPayload != null) {
			runHandler(focusScript, tertiaryPayload);
		} 

		LockEventManager.markRepaint();
	}

	@Override
	public byte getKind() {
		return 0;
	}

	public int getPercent() {
		return percent;
	}

	@Override
	public boolean isStretchable() {
		return fixedHeight;
	}

	@Override
	public String getHref() {
		return linkHref;
	}

	@Override
	public boolean isActive() {
		return fixedWidth;
	}

	@Override
	public String getTarget() {
		return pageId;
	}
}
