/*
 * Handles a back press by possibly hiding the current frame and then removing the "selfImageView"
 * handler.
 */
package com.calvolia.callback;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.UiManager;

/**
 * 用户按返回键时的处理代码
 * 
 */
class BlankTargetBackHandler implements BackProcessor{
	final DownloadHandler owner;
	final String target;
	
	BlankTargetBackHandler(DownloadHandler p, String s){
		owner = p;
		target = s;
	}
	
    @Override
    public Object processBack(Object obj) {
		if(UiManager.getCurrentFrame().transitionType == 13)
			UiManager.setCurrentVisibility(false, false);

		// Either condition alone hides the frame, so it stays visible only for a "_blank"-matching
		// target outside transition type 13.
		if(!StringUtil.matches("_blank", target))
			UiManager.setCurrentVisibility(false, false);
		PlatformUtil.removeHandler("selfImageView");
		return null;
    }
}
