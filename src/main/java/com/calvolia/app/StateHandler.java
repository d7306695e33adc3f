/*
 * Maps sign-check result codes to verifier state and UI: 0 and 2 set signState 2 and queue the
 * illegal or overdue message, with 2 also marking it overdue; 1 sets signState 0; 3 sets signState
 * 1. Other codes are ignored.
 */
package com.calvolia.app;

import com.calvolia.display.Strings;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.widget.UiManager;

class StateHandler implements SignStateListener {

	final MscApplication owner;

	StateHandler(MscApplication owner) {
		this.owner = owner;
	}

	
	@Override
	public void onSignState(byte state) {
		
		switch (state) {
		case 0:
			owner.verifier.signState = 2;
			UiManager
	                .getInstance()
	                .enqueueLoad(Strings.signIllegal,false,owner,
	                        (byte) 3,true);
			
			return;
		case 1:
			owner.verifier.signState = 0;
			
			return;
		case 2:
			owner.verifier.signState = 2;
			owner.verifier.overdue = true;
			AppManager.uiManager.enqueueLoad(Strings.signOverdue, false,
					owner, (byte) 3, true);
			return;
			
		case 3:
			owner.verifier.signState = 1;
			
			// In the background a verifying message is queued and the verifier is registered with
			// DrawableCache, with tickCount reset and tickLimit set to CHECK_INTERVAL; otherwise
			// an update request thread starts.
			if (owner.verifier.isBackground) {
				owner.verifier.tickCount = 0;

				AppManager.uiManager.enqueueLoad(Strings.signVerifying,
						true, owner, (byte) 1, true);
				DrawableCache.getInstance().register(owner.verifier);
				owner.verifier.tickLimit = MSCVerify.CHECK_INTERVAL;
			} else {
				UpdateRequestThread updator = new UpdateRequestThread(this);
				updator.start();
			}
			return;
		default:
			
			
			break;
		}
	}
}
