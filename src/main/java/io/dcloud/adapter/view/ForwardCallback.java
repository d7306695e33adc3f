/*
 * Callback that expects an Object[] of at least three items. Each item is turned into a string,
 * with null becoming "null", and the three are passed to the owner's jsBridge.resolveUrl.
 */
package io.dcloud.adapter.view;

import io.dcloud.adapter.util.Callback;

class ForwardCallback implements Callback {
	final BaseWebView owner;

	ForwardCallback(BaseWebView webView) {
		this.owner = webView;
	}

	@Override
	public void onResult(Object obj) {
		Object[] args = (Object[]) obj;
		owner.jsBridge.resolveUrl(String.valueOf(args[0]), String.valueOf(args[1]), String.valueOf(args[2]));
	}
}
