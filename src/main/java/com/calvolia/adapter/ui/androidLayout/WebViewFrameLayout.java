/*
 * Builds the view tree for a MarkupPage inside a web frame. It reuses or recreates the
 * NativeWebView of the enclosing HighlightContainer's active WebFrame and sizes it to the page's
 * outer size. It then adds native ElementLayout overlays for qualifying paragraphs at their own
 * positions. All of this runs once from the constructor, with the web view added first so the
 * overlays come after it and draw above it.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.calvolia.adapter.MscLogger;
import com.calvolia.widget.ComponentBox;
import com.calvolia.widget.HighlightContainer;
import com.calvolia.widget.LabeledPanel;
import com.calvolia.widget.MarkupPage;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.ScrollLayout;
import com.calvolia.widget.SlidingLabel;
import com.calvolia.widget.StyledView;
import com.calvolia.widget.WebFrame;

import java.util.Vector;

public class WebViewFrameLayout extends AbsoluteLayout implements LayoutProvider {

	private Activity activity;
	private NativeWebView webView;
	private MarkupPage model;

	public WebViewFrameLayout(Context context, MarkupPage model) {
		super(context);
		// The context must be an Activity, since it is cast here and passed on to the web and
		// element views.
		this.activity = (Activity)context;
		this.model = model;
		refresh();
	}

	private void refresh() {
		attachWebView();
		layoutViews();
	}

	private void attachWebView() {
		if (model != null && model.parent != null && model.parent instanceof HighlightContainer) {
			WebFrame frame = ((HighlightContainer)model.parent).getActiveItem();

			if (frame != null && frame.getEnabled()) {
				if (frame.getLayoutSource() != null && frame.getLayoutSource() instanceof NativeWebView) {
					webView = (NativeWebView)frame.getLayoutSource();
					if (webView != null) {
						// The frame's web view is kept only if it belongs to this frame and does
						// not need reloading. Otherwise it is unbound from the frame and
						// destroyed, so that a new one is built below.
						if (webView.getContainer().equals(frame) && !webView.needsReload(frame)) {
							webView = (NativeWebView)frame.getLayoutSource();
						} else {
							frame.setLayoutSource((LayoutProvider) null);
							webView.destroy();
							webView = null;
						}
					}
				} else {
					webView = null;
				}

				if (webView == null) {
					webView = new NativeWebView(activity, frame);
				}
				// The frame is rebound to the current web view, whether reused or new.
				frame.setLayoutSource(webView);
			}
		}
	}

	private void layoutViews() {
		layoutWebView();
		addOverlayViews();
	}

	private void layoutWebView() {
		try {
			int width = 0;
			int height = 0;

			if (model != null) {
				width = model.getOuterWidth();
				height = model.getOuterHeight();
			}

			// Nothing is added until the page has a positive width and height. A view can have
			// only one parent, so any previous parent is detached first.
			if (width > 0 && height > 0 && webView != null) {
				if (webView.getParent() != null) {
					((ViewGroup)webView.getParent()).removeView(webView);
				}
				addView(webView, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
				this.setVisibility(VISIBLE);
				this.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MscLogger.logAtLevel("DHWebView", "layoutFrameWebView is failed...", "E");
		}
	}

	private void addOverlayViews() {
		if (model != null) {
			Vector entries = model.entries;

			if (entries != null && entries.size() > 0) {
				int pageItems = entries.size();

				for (int i = 0; i < pageItems; i++) {
					// Every entry is cast to StyledView.
					StyledView item = (StyledView) entries.elementAt(i);

					if (item instanceof Paragraph && item.getEnabled()) {
						Paragraph para = (Paragraph)item;

						// Only enabled, justified paragraphs at priority 5 that are neither
						// collapsed nor expanded, and are not one of the excluded container kinds,
						// get a native overlay.
						if (para.justified &&
								!(item instanceof WebFrame && ((WebFrame)item).layoutPrimaryBar()) &&
								!(item instanceof ScrollLayout) &&
								!(item instanceof SlidingLabel) &&
								!(item instanceof ComponentBox) &&
								!(item instanceof LabeledPanel) &&
								para.priority == 5 &&
								!para.isCollapsed() &&
								!para.isExpanded()) {
							int left = para.getX();
							int top = para.getY();

							// The paragraph is marked wrapped and then given the overlay, which is
							// placed at the paragraph's own x, y, width and height.
							para.setWrapped(true);
							ElementLayout elementLayout = new ElementLayout(activity, para);
							addView(elementLayout, new AbsoluteLayout.LayoutParams(
									para.width, para.height, left, top));
							elementLayout.setVisibility(View.VISIBLE);
							elementLayout.requestFocus();
							elementLayout.postInvalidate();
							para.setOverlay(elementLayout);
							this.setVisibility(VISIBLE);
							this.invalidate();
						}
					}
				}
			}
		}
	}

	@Override
	public AbsoluteLayout getContentLayout() {
		// The frame layout itself serves as the content layout.
		return this;
	}
}
