/*
 * Runnable that fires the query's change script with its payload when run.
 */
package com.calvolia.widget;

class ReloadTask implements Runnable {
	final QueryValueCallback owner;

	ReloadTask(QueryValueCallback page) {
		this.owner = page;
	}

	@Override
	public void run() {
		this.owner.query.fireEvent(this.owner.query.changeScript, this.owner.query.payload);
	}
}
