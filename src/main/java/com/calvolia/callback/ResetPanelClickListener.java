/*
 * On click, hides the shared page queue and clears the panel's loaded flag.
 */
package com.calvolia.callback;

import com.calvolia.widget.BasePage;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;

/**
 * 点击后关闭页面队列,并将面板标记为未加载
 * 
 */
class ResetPanelClickListener implements ComponentClickListener{
	final MscCore owner;
	final BasePage panel;
	
	ResetPanelClickListener(MscCore p, BasePage c){
		owner = p;
		panel = c;
	}
	
    @Override
    public void componentClick(AbstractComponent button, int i, int j, int k) {
		MscCore.uiManager.pageQueue.hide();
		// The panel is the one given at construction, not the clicked component.
		panel.loaded = false;
    }
}
