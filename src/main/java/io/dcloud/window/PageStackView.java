/*
 * Each frame goes into both the pages Stack and this holder's child views, and an insert uses the
 * same index in both. Activity events become DOM events that are loaded into every page, starting
 * from the top. Teardown goes through release(). It releases each frame, removes the views and
 * then nulls the stack so that later events are ignored. The other page methods must not be called
 * after that.
 */
package io.dcloud.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import io.dcloud.adapter.util.MainThreadPoster;
import io.dcloud.adapter.view.BaseView;
import io.dcloud.core.ActivityEvent;
import io.dcloud.core.ActivityEventHandler;
import io.dcloud.core.AppConfig;
import io.dcloud.core.PageView;

import java.util.Iterator;
import java.util.Stack;

import org.json.JSONObject;

/**
 * One app's pages, kept as a Stack whose last element is the top. baseFrame stands in as the top when
 * the stack is empty. Listens for the app's pause, resume, network-change and new-intent events.
 */
public class PageStackView extends FrameHolder implements ActivityEventHandler {

	public PageStackView(Context ctx, AppConfig appCfg, FrameView topWindow) {
		super(ctx, topWindow);
		this.pages = new Stack();
		this.baseFrame = topWindow;
		// Only these four events are registered, and handleEvent builds one script for each of
		// them.
		appCfg.registerCallback(this, ActivityEvent.onPause);
		appCfg.registerCallback(this, ActivityEvent.onResume);
		appCfg.registerCallback(this, ActivityEvent.onDeviceNetChanged);
		appCfg.registerCallback(this, ActivityEvent.onNewIntent);
	}
	
	Stack pages = null;
	
	/**
	 * Returns baseFrame when no page has been added; baseFrame may itself be null.
	 */
	FrameView getTopFrame() {
		return this.pages.isEmpty() ? baseFrame
				: (FrameView) pages.lastElement();
	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
	
	/**
	 * In debug mode, each added page reloads from its title string before its view is attached.
	 */
	void addPage(FrameView child) {
		pages.add(child);
		if (WindowMgr.debug) {
			String url = child.getPageView().getTitle();
			child.getPageView().loadUrl(url);
		}
		addChildView((BaseView) child);
	}
	
	/**
	 * The same index is used for the stack and the views so their orders stay matched. The index
	 * must lie between 0 and the size, as Vector.insertElementAt requires.
	 */
	void addPageAt(FrameView child, int index) {
		pages.insertElementAt(child, index);
		addViewAt((BaseView) child, index);
		if (WindowMgr.debug) {
			String url = child.getPageView().getTitle();
			child.getPageView().loadUrl(url);
		}
	}
	
	/**
	 * Checks every page from top to bottom and reloads each one whose current URL equals
	 * refreshUrl exactly.
	 */
	void reloadPagesMatching(String refreshUrl) {
		for (int i = pages.size() - 1; i >= 0; --i) {
			FrameView frameView = (FrameView)pages.elementAt(i);
			PageView pageView = frameView.getPageView();
			if(pageView.getUrl().equals(refreshUrl)) {
				pageView.reload();
			}
		}
	}

	/**
	 * Each event becomes a javascript: URL that creates an HTMLEvents event named pause, resume,
	 * netchange or newintent and dispatches it on the document. That URL is loaded into every page
	 * from the top down. For a new intent, the params text is first quoted with JSONObject.quote
	 * and stored in window.plus.runtime.arguments. The method always returns false.
	 */
	@Override
	public boolean handleEvent(ActivityEvent eventType, Object params) {
		// pages is null after release, so events that arrive late are dropped.
		if (pages == null) {
			return false;
		}
		String url = null;
		if (eventType == ActivityEvent.onPause) {
			url = String.format("javascript:(function(){var e = document.createEvent('HTMLEvents');e.initEvent('%s', false, true);document.dispatchEvent(e);})();","pause");
		}else if (eventType == ActivityEvent.onResume) {
			url = String.format("javascript:(function(){var e = document.createEvent('HTMLEvents');e.initEvent('%s', false, true);document.dispatchEvent(e);})();","resume");
		} else if (eventType == ActivityEvent.onDeviceNetChanged) {
			url = String.format("javascript:(function(){var e = document.createEvent('HTMLEvents');e.initEvent('%s', false, true);document.dispatchEvent(e);})();","netchange");
		} else if (eventType == ActivityEvent.onNewIntent) {
			url = "javascript:" + String.format("if(window.plus.runtime){window.plus.runtime.arguments = %s;}", JSONObject.quote(String.valueOf(params)))
					+ String.format("javascript:(function(){var e = document.createEvent('HTMLEvents');e.initEvent('%s', false, true);document.dispatchEvent(e);})();","newintent");
		}
		for (int i = pages.size() - 1; i >= 0; --i) {
			FrameView frameView = (FrameView)pages.elementAt(i);
			PageView pageView = frameView.getPageView();
			pageView.loadUrl(url);
		}
		return false;
	}

	/**
	 * Each frame gets release2 before the views are removed and the stack is emptied; baseFrame is
	 * left as it is.
	 */
	public void clearPages() {
		Iterator i = pages.iterator();
		while (i.hasNext()) {
			FrameView sub = (FrameView)i.next();
			sub.release2();
		}
		removeAllViews2();
		pages.clear();
	}

	/**
	 * Reloads pages starting from the top: with subPagesOnly false only the top page, with true
	 * every page.
	 */
	void closeTopPages(boolean subPagesOnly) {
		for (int i = pages.size() - 1; i >= 0; --i) {
			FrameView frameView = (FrameView)pages.elementAt(i);
			PageView pageView = frameView.getPageView();
			pageView.reload();
			if(!subPagesOnly) {
				break;
			}
		}
	}
	
	boolean containsPage(FrameView frame) {
		return pages.contains(frame);
	}
	
	/**
	 * The removal is posted to the main thread through RemoveViewCallback, so it runs later rather
	 * than inside this call.
	 */
	void destroyFrameAsync(FrameView _frameView) {
		MainThreadPoster.post(new RemoveViewCallback(this,_frameView),null);
	}
	
	/**
	 * Dismisses the frame and then asks the VM for a collection; System.gc is only a hint.
	 */
	void releaseFrame(FrameView _frameView) {
		_frameView.dismiss();
		System.gc();
	}
	
	/**
	 * clearPages must run while pages is still set; nulling it afterwards makes handleEvent return
	 * early.
	 */
	@Override
	public void release() {
		clearPages();
		this.pages = null;
		super.release();
	}
}
