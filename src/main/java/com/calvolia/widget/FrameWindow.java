/*
 * Local page whose content is a single input item sized to the content area. The item is set from
 * the name and location, and the layout manager builds the view only after the item has been
 * added.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.androidLayout.LayoutManager;

public class FrameWindow extends BasePage {
    public FrameWindow(String name, String location, byte transition) {
        super(location, transition);
        setLocal(true);
        initLayout();
        InputItem inputItem = new InputItem(getContentWidth(), getContentHeight());
        inputItem.fixHttpScheme(name);
        inputItem.acceptValue(location);
        addComponent(inputItem);
        LayoutManager.getInstance().createViewFor(this);
    }
}
