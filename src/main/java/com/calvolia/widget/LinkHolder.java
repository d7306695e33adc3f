/*
 * Accessors a link component exposes: its target frame, action, active flag, kind, href and click
 * listener.
 */
package com.calvolia.widget;

/**
 * Common interface of link components.
 */
public interface LinkHolder {
	public void setTarget(String target);

	public ComponentClickListener getListener();

	public void setAction(String action);

	public void setActive(boolean active);

	public String getAction();

	public byte getKind();

	public String getHref();

	public boolean isActive();

	public String getTarget();
}
