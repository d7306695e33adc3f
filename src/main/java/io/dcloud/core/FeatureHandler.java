/*
 * Base class for feature handlers. The constructor stores the owning feature context, an id, a
 * manager type and the Android context taken from the owner, so the owner must not be null. isType
 * compares the stored type by identity, and the event and release hooks do nothing unless a
 * subclass overrides them.
 */
package io.dcloud.core;

import android.content.Context;

public abstract class FeatureHandler implements ActionDispatcher {

	protected FeatureHandler(FeatureContext context, String fId, ManagerType type) {
		this.owner = context;
		this.mFId = fId;
		this.type = type;
		this.context = context.getContext();
	}

	protected Context context = null;
	protected FeatureContext owner = null;
	protected String mFId = null;// 可以为空哈
	protected ManagerType type;

	public final boolean isType(ManagerType type) {
		return this.type == type;
	}

	public void handleEvent(ActivityEvent event, Object source) {
	}

	public void onRelease() {
	}

	public final Context getContext() {
		return context;
	}
}
