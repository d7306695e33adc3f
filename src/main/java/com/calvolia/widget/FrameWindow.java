package com.calvolia.widget;

import com.calvolia.adapter.ui.androidLayout.LayoutManager;

public class FrameWindow extends BasePage {
    public FrameWindow(String str, String str2, byte b) {
        super(str2, b);
        setLocal(true);
        initLayout();
        InputItem inputItem = new InputItem(getContentWidth(), getContentHeight());
        inputItem.fixHttpScheme(str);
        inputItem.acceptValue(str2);
        addComponent((BaseComponent2) inputItem);
        LayoutManager.getInstance().createViewFor(this);
    }
}
