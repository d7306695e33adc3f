package com.calvolia.listener;

import com.calvolia.request.RequestTask;

/**
 * Receives network state codes reported while a request runs.
 */
public interface NetStateListener{

    /**
     * 请求回调接口
     *
     * @param netState 当前请求上报的网络状态
     * @param request  当前的请求
     */
    public void netState(byte netState, RequestTask request);
}
