/*
 * Click handler that closes its message box and asks the current app to open the login page for
 * the "_blank" target, logging rather than propagating any exception.
 */
package com.calvolia.callback;

import com.calvolia.adapter.MscLogger;
import com.calvolia.app.AppManager;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.MessageBox;

/**
 * 点击后关闭消息框,并让当前应用处理"_blank"目标
 * 
 */
class BlankTargetClickListener implements ComponentClickListener{
	final DownloadHandler	owner;
	final MessageBox		button;
	
	BlankTargetClickListener(final DownloadHandler p, MessageBox b){
		owner = p;
		button = b;
	}
	
    @Override
    public void componentClick(AbstractComponent button, int i, int j, int k) {
		// this.button is needed because the parameter named button shadows the field.
		MessageBox box = this.button;
		// The box is hidden first, so it closes even if openLoginPage throws.
		box.hide();
		try{
			AppManager.currentApp.openLoginPage("_blank",false);
		}catch(Exception e){
			MscLogger.logException(e);
		}
    }
}
