/*
 * Abstract contract for a network connection. NetManager holds one through this type, calls init
 * and then startThreadPool, queues work with addTask2List, and on pause or destroy calls
 * connecteClose and then dispose.
 */
package com.calvolia.net;

import com.calvolia.request.RequestTask;

public abstract class Tekecommunications {

	public abstract void init(Object config);

	public abstract void networkWait();

	public abstract void networkContinue();

	public abstract void setEnableTimeOut(boolean flag);
	
	public abstract void resetRequestDatas(boolean flag);
	
	public abstract void setMainNetwork(boolean flag);

	public abstract void addTask2List(final RequestTask task);

	public abstract void startThreadPool();

	public abstract void connecteClose();
	
	public abstract void cancelAll();

	public abstract void cancelRequest(RequestTask task, boolean flag);

	public abstract void reSend(final RequestTask task);
	
	
	public abstract void setWaitLogin(boolean waitLogin);

	public abstract void dispose();
}
