/*
 * Adds a page lifecycle to a view container: bind, onShow, onHide, onDestroy and dismiss each
 * record a byte state that getState returns, and bind and dismiss also report it through
 * onStateChange. Handlers added with addListener receive events from dispatchEvent, and release
 * sends them a "close" event carrying the page view.
 */
package io.dcloud.adapter.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import io.dcloud.core.AppConfig;
import io.dcloud.core.AppRuntime;
import io.dcloud.core.KeyValueHandler;
import io.dcloud.core.PageView;

public abstract class AbstractView extends ViewContainer implements AppRuntime {
	protected byte state;
	public int flags = 0;
	private ArrayList listeners = null;

	protected AbstractView(Context context) {
		super(context);
		// initialize runs from this superclass constructor, so a subclass's own field initializers
		// have not yet run when it is called.
		this.initialize(context);
	}

	@Override
	public abstract PageView getPageView();

	public void onStateChange(byte byte0) {
	}

	protected abstract void initialize(Context context);

	@Override
	public void bind(AppRuntime appruntime) {
		this.state = 3;
		this.onStateChange(this.state);
	}

	public final void addListener(KeyValueHandler keyvaluehandler) {
		// The list is created on first use; null handlers and handlers already present (by equals)
		// are not added.
		if (this.listeners == null)
			this.listeners = new ArrayList();

		if (keyvaluehandler != null && !this.listeners.contains(keyvaluehandler))
			this.listeners.add(keyvaluehandler);
	}

	public final void dispatchEvent(String event, Object data) {
		if (this.listeners != null) {
			// Walks from the end, so the most recently added handler is told first.
			for (int i = this.listeners.size() - 1; i >= 0; i--)
				((KeyValueHandler) this.listeners.get(i)).onValue(event, data);
			
		}
	}

	@Override
	public abstract AppConfig getAppConfig();

	public abstract String getName();

	@Override
	public byte getState() {
		return this.state;
	}

	@Override
	public void onDestroy() {
		this.state = 2;
	}

	@Override
	public void onHide() {
		this.state = 1;// 当前 view hide
	}

	@Override
	public void onShow() {
		this.state = 0;// 当前 view show
	}

	public boolean onTouch(View view, MotionEvent motionevent) {
		return view.onTouchEvent(motionevent);
	}

	@Override
	public void release() {
		// super.release frees this view and its children before the close event goes out, and the
		// bounds are cleared only after the handlers have run.
		super.release();
		this.dispatchEvent("close", this.getPageView());
		this.currentBounds = null;
		this.previousBounds = null;
	}

	public void dismiss() {
		// State 4 is reported before release, so onStateChange runs while the view is still
		// attached.
		this.state = 4;
		this.onStateChange(this.state);
		this.release();
	}
}
