package com.calvolia.net;

import com.calvolia.adapter.service.MessageNetworkHttp;
import com.calvolia.app.AppManager;
import com.calvolia.runtime.Task;

public class NetworkHttpHandler$LopSendThread implements Task {

	final NetworkHttpHandler owner;

	NetworkHttpHandler$LopSendThread(NetworkHttpHandler handler) {
		this.owner = handler;
	}

	@Override
	public void excute() {
		// needSendLop is cleared before polling, so each schedule produces at most one poll.
		if (NetworkHttpHandler.needSendLop && System.currentTimeMillis() > NetworkHttpHandler.nextLopTime)
    {
		NetworkHttpHandler.needSendLop = false;
      if (owner.callback instanceof MessageNetworkHttp) {
        owner.callback.processCmd(null, (byte) 38, null);
      } else {
        AppManager.invokeManager(1, 7, null, null);
      }
    }
	}

}
