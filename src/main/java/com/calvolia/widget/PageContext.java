package com.calvolia.widget;

import java.util.Hashtable;

/**
 * What a page body knows of its page: the page's attribute table and the page itself.
 */
public class PageContext {
	public Hashtable attributes;
	public Page pageInfo;

	public void setAttributes(Hashtable attributes) {
		this.attributes = attributes;
	}
}
