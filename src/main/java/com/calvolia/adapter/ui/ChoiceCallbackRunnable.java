/*
 * Hands the choice index saved in GraphicsHelper.drawState to the owning listener's BackProcessor.
 */
package com.calvolia.adapter.ui;

class ChoiceCallbackRunnable implements Runnable {

	final ChoiceClickListener owner;

	ChoiceCallbackRunnable(ChoiceClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.processor.processBack(GraphicsHelper.drawState);
	}
}
