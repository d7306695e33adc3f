package com.calvolia.widget;

/**
 * Submits the button's form (UiManager.bindHandler): the page's fields go to its action URL.
 */
final class InputClickHandler implements ComponentClickListener {
	final InputElement input;

	InputClickHandler(InputElement input) {
		this.input = input;
	}

	@Override
	public void componentClick(AbstractComponent target, int x, int y, int action) {
		BasePage page = input.getPage();
		if (page instanceof Page) {
			UiManager.submitForm((Page) page, input);
		}
	}
}
