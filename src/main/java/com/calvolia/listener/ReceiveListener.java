package com.calvolia.listener;

import com.calvolia.request.RequestTask;

/**
 * Callbacks for one request: parsed extension commands first, then raw data chunks of dataSize
 * valid bytes, then one completion report.
 */
public abstract interface ReceiveListener{

    /**
     * 处理解析后的系统扩展指令
     *
     * @param varNames    指令的key
     * @param varValues   指令的value
     * @param keyValNum   指令的键值对数
     * @param dataResType 指令的需要及时处理的资源类型
     * @param request     当前的请求，包含了当前的上下文
     */
    public void processReceiveCmd(String[] varNames, String[] varValues,
                                  int keyValNum, int dataResType, RequestTask request);

    /**
     * 处理解析后的数据
     *
     * @param dataBuf  当前解析出的数据
     * @param dataSize 当前数据的长度
     */
    public void processReceiveData(byte[] dataBuf, int dataSize);

    /**
     * @param errorCode 此次请求的错误码
     */
    public void processReceiveOver(Object errorCode);

}
