/*
 * HTTP implementation of Tekecommunications that forwards every call to one NetworkHttpHandler, so
 * all connection state lives in that handler. reInitCookie, disposeLongLink and disposeLopThread
 * go beyond the abstract contract; NetManager reaches reInitCookie through an instanceof check.
 */
package com.calvolia.net;

import com.calvolia.request.RequestTask;

public class NetworkHttp extends Tekecommunications {

	/**
	 * Created once in the constructor and never replaced, so every forwarded call reaches the same
	 * handler.
	 */
	NetworkHttpHandler nativeHttpNet = null;

	public NetworkHttp() {
		nativeHttpNet = new NetworkHttpHandler();
	}

	public void init(Object config) {
		nativeHttpNet.init(config);
	}

	public void networkWait() {
		nativeHttpNet.networkWait();
	}

	public void networkContinue() {
		nativeHttpNet.networkContinue();
	}

	public void setEnableTimeOut(boolean flag) {
		nativeHttpNet.setEnableTimeOut(flag);
	}
	
	public void resetRequestDatas(boolean flag){
		nativeHttpNet.resetRequestDatas(flag);
	}

	public void setMainNetwork(boolean flag) {
		nativeHttpNet.setMainNetwork(flag);
	}

	public void addTask2List(RequestTask task) {
		nativeHttpNet.addTask2List(task);
	}

	public void startThreadPool() {
		nativeHttpNet.startThreadPool();
	}

	public void connecteClose() {
		nativeHttpNet.connecteClose();
	}
	
	public void cancelAll() {
		nativeHttpNet.cancelAll();
	}

	public void cancelRequest(RequestTask task, boolean flag) {
		nativeHttpNet.cancelRequest(task, flag);
	}

	public void reSend(RequestTask task) {
		nativeHttpNet.reSend(task);
	}

	public void setWaitLogin(boolean waitLogin) {
		nativeHttpNet.setWaitLogin(waitLogin);
	}

	public void reInitCookie(String appId) {
		nativeHttpNet.reInitCookie(appId);
	}
	
	public void disposeLongLink(){
		nativeHttpNet.disposeLongLink();
	}
	
	public void disposeLopThread(){
		nativeHttpNet.disposeLopThread();
	}
	
	public void dispose(){
		nativeHttpNet.dispose();
	}

}
