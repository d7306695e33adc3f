/*
 * BaseView whose view is a ViewGroup and which keeps the wrapped children in a list matching the
 * views it adds and removes. The add methods do nothing unless the view is a ViewGroup. release
 * frees this view first, then every child, and leaves the list null.
 */
package io.dcloud.adapter.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ViewContainer extends BaseView {
	protected ArrayList children = null;

	protected ViewContainer(Context context) {
		super(context);
		this.children = new ArrayList(1);
	}

	/**
	 * 动态增加view 成为本 容器栈内的子对象
	 * 
	 * @param baseview
	 */
	public void addChildView(BaseView baseview) {
		// The child is first taken out of any current parent, because Android will not add a view
		// that already has one.
		if (this.view instanceof ViewGroup) {
			View view = baseview.getView();
			ViewParent viewparent = view.getParent();
			if (viewparent != null)
				((ViewGroup) viewparent).removeView(view);

			((ViewGroup) this.view).addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			this.children.add(baseview);
		}
	}

	public void addViewAt(BaseView baseview, int idx) {
		// idx must fit both the ViewGroup and the list (0 to size). Unlike addChildView, the child
		// is not taken out of an old parent.
		if (this.view instanceof ViewGroup) {
			((ViewGroup) this.view).addView(
					baseview.getView(),
					idx,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			this.children.add(idx, baseview);
		}
	}

	public void addViewWithParams(BaseView baseview, ViewGroup.LayoutParams layoutparams) {
		if (this.view instanceof ViewGroup) {
			((ViewGroup) this.view).addView(baseview.getView(), layoutparams);
			this.children.add(baseview);
		}
	}

	public void removeChildView(BaseView baseview) {
		// The view must be a ViewGroup here, as it is cast without a check.
		if (this.view != null) {
			((ViewGroup) this.view).removeView(baseview.getView());
			this.children.remove(baseview);
		}
	}

	/**
	 * 释放本view 容器及其所有子孩子
	 */
	@Override
	public void release() {
		super.release();
		Iterator<BaseView> iterator = this.children.iterator();

		while (iterator.hasNext()) {
			(iterator.next()).release();
		}

		// After this the container must not be used again, since every add and remove touches the
		// list.
		this.children = null;
	}

	public ViewGroup getViewGroup() {
		return (ViewGroup) this.view;
	}

	/**
	 * 仅移除本view容器内的所有孩子view,但不销毁
	 */
	public void removeAllViews2() {
		if (view instanceof ViewGroup && view != null) {
			((ViewGroup) view).removeAllViews();
			children.clear();
		}
	}
}
