package com.calvolia.net;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.app.AppManager;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.Task;

public class NetworkHttpHandler$ReSendThread implements Task {

	final NetworkHttpHandler owner;

	public NetworkHttpHandler$ReSendThread(NetworkHttpHandler handler) {
		this.owner = handler;
	}

	@Override
	public void excute() {

		// Nothing is replayed while the network is down. The first three queues also wait for any
		// pending re-login.
		if (owner.netWorking) {
			if (!owner.waitReLogin) {
				RequestTask rd;
				if (owner.resend != null) {
					int i = owner.resend.size() - 1;
					for (; i > -1; i--) {
						rd = (RequestTask) owner.resend.elementAt(i);
						// 到达重发时间
						if (System.currentTimeMillis() - rd.endTime > 0L) {
							if ("ALT".equals(rd.getType())) {
								MscLogger.logDebug("ReSendThread resend ALT");
							}
							if (AppManager.isAppActive(rd.getUrl())) {
								rd.addParamIfAbsent("rerequest", "true");
							}
							owner.addTask2List(rd);
							owner.resend.removeElementAt(i);
						}
					}
				}

				// The wait and re-login queues are replayed in full, with no time check.
				if (owner.wait != null) {
					for (int i = owner.wait.size() - 1; i > -1; i--) {
						rd = (RequestTask) owner.wait.elementAt(i);
						owner.addTask2List(rd);
						owner.wait.removeElementAt(i);
					}
				}

				if (owner.waitReloginRequset != null) {
					for (int i = owner.waitReloginRequset.size() - 1; i > -1; i--) {
						rd = (RequestTask) owner.waitReloginRequset.elementAt(i);
						owner.addTask2List(rd);
						rd.startTimer();
						owner.waitReloginRequset.removeElementAt(i);
					}
				}
			}

			// 未在apn切换中时执行等待队列中的请求
			APNManager apnManager = APNManager.getInstance();
			// Requests parked during an APN switch are replayed once it ends, even while a
			// re-login is pending.
			if (apnManager != null && !apnManager.apnChanging && owner.waitApnChangeRequest != null)
			{
				for (int i = owner.waitApnChangeRequest.size() - 1; i > -1; i--) {
					RequestTask rd = (RequestTask) owner.waitApnChangeRequest.elementAt(i);
					owner.addTask2List(rd);
					rd.startTimer();
					owner.waitApnChangeRequest.removeElementAt(i);
				}
			}
		}
	}

}
