/*
 * Wraps a DOM Node so that two wrappers compare equal exactly when their wrapped nodes are equal.
 */
package io.dcloud.common;

import org.w3c.dom.Node;

public class NodeWrapper {
	Node	node;

	NodeWrapper(Node n) {
		node = n;
	}

	// 按包装的Node比较
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NodeWrapper) {
			return node.equals(((NodeWrapper) obj).node);
		} else {
			return super.equals(obj);
		}
	}
}
