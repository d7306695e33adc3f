/*
 * Receives an upload server's reply for a RequestTask, buffers it in memory, parses it as XML and
 * advances a multi-step file upload, reporting each outcome to UploadManager. The calls must come
 * in order: processReceiveCmd creates the buffer and stores the request, processReceiveData
 * appends bytes, and processReceiveOver parses and acts on them. The step number and the XML nodes
 * being updated live in request.attachments, so a step handler can rewrite them for the next
 * round. netState works separately, turning network state codes into failure or error reports.
 */
package com.calvolia.upload;

import com.calvolia.adapter.MscLogger;
import com.calvolia.listener.NetStateListener;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.UploadTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Uploader implements ReceiveListener, NetStateListener{
    /* 接收数据流 */
    ByteArrayOutputStream buffer = null;

    /**
     * Set by processReceiveCmd; processReceiveOver reads its attachments to find the step, and
     * respond passes it to UploadManager.
     */
    RequestTask request = null;

    /* 将此次请求的结果上报给上传管理器 */
    private final void respond(Object errorType){
        // errorType is passed through unchanged: a code string, a "responseData"-prefixed string,
        // or a String array.
        UploadManager.notifyBack(request, errorType);
    }

    /**
     * 请求回调接口
     *
     * @param netState 当前请求上报的网络状态
     * @param request  当前的请求
     */
    public void netState(byte netState, RequestTask request){
        // States 1, 2, 4, 5, 10 and 11 all count as a failed request, but only when the request
        // has caching enabled; otherwise they are ignored.
        switch (netState){
            case 1:
            case 2:
            case 4:
            case 5:
            case 10:
            case 11:
                if(request.isCacheEnabled()){
                    UploadManager.handleRequestState(request, false);
                    MscLogger.logDebug("request timeout");
                }
                break;
            case 9:
                // Stays -1 unless attachments holds at least three slots with an UploadTask first,
                // matching the layout processReceiveOver reads.
                int stateCode = -1;
                if(request.attachments != null
                        && (request.attachments instanceof Object[])){
                    Object[] data = (Object[])request.attachments;
                    if(data.length > 2
                            && (data[0] instanceof  UploadTask)){
                        UploadTask mtask = (UploadTask)data[0];
                        stateCode = mtask.getState();
                    }
                }
                // Only a task in state 4 triggers a report of 5; a task in state 3 or no task at
                // all leaves stateCode at -1 and nothing is sent.
                if(stateCode == 4){
                    UploadManager.notifyBack(request, String.valueOf(5));
                }
                break;
            default:
                break;
        }
    }

    public void processReceiveCmd(String[] varNames, String[] varValues,
                                  int keyValNum, int dataResType, RequestTask request){
        // A fresh buffer per reply drops any leftover bytes; without this call later data is
        // discarded and processReceiveOver reports -1.
        buffer = new ByteArrayOutputStream();
        this.request = request;
    }

    public void processReceiveData(byte[] dataBuf, int dataSize){
        if (buffer != null){
            // Data arriving before processReceiveCmd is dropped silently because buffer is still
            // null.
            buffer.write(dataBuf, 0, dataSize);
        }
    }

    public void processReceiveOver(Object errorCode){
        try{
            if(buffer != null){
                // buffer is cleared before parsing so a repeated processReceiveOver call takes the
                // else branch and reports -1 instead of reparsing.
                ByteArrayInputStream memis = new ByteArrayInputStream(buffer.toByteArray());
                buffer = null;
                Object root = XmlUtil.parseDocument(memis);
                String type = XmlUtil.getAttribute(root, "type");
                // A null request skips all handling and reports nothing.
                if(request != null){
                    if("upload".equals(type)){
                        // attachments must be an Object[] of at least three slots: [1] the port
                        // element, [2] the step as a string; a step outside 1 to 4 matches no
                        // branch and reports nothing.
                        int step = StringUtil.parseInt((String)((Object[])request.attachments)[2], 0);
                        Object portElement = ((Object[])request.attachments)[1];
                        // fileRoot is the per-file node whose uploadBytes and state attributes the
                        // steps below update.
                        Object fileRoot = XmlUtil.findChildByAttribute(portElement, "fileindex");
                        if(step == 1){
                            Object root1 = XmlUtil.getChild(root, 0);
                            // Step 1 reads serverstate from the root, not its first child; "0"
                            // copies the server's uploadBytes into fileRoot, and any other value,
                            // including a missing attribute, reports -1.
                            String serverState = XmlUtil.getAttribute(root, "serverstate");
                            if("0".equals(serverState)){
                                XmlUtil.setAttribute(fileRoot, "uploadBytes",
                                        XmlUtil.getAttribute(root1, "uploadBytes"));
                                UploadManager.handleRequestState(request, true);
                            }else{
                                respond(String.valueOf(-1));
                            }

                        }else if(step == 2){
                            Object root1 = XmlUtil.getChild(root, 0);
                            String uploadBytes = XmlUtil.getAttribute(root1, "uploadBytes");
                            // A missing uploadBytes fails the step; otherwise the server's count
                            // replaces the stored one.
                            if(uploadBytes == null){
                                UploadManager.handleRequestState(request, false);
                            }else{
                                XmlUtil.setAttribute(fileRoot, "uploadBytes", uploadBytes);
                                UploadManager.handleRequestState(request, true);
                            }
                        }else if(step == 3){
                            Object root1 = XmlUtil.getChild(root, 0);
                            String uploadState = XmlUtil.getAttribute(root1, "uploadState");
                            // On -1 the byte count resets to 0 and step rewinds to 2; any other
                            // value fails this step.
                            if("0".equals(uploadState)){
                                //the whole file is uploaded successfully
                                XmlUtil.setAttribute(fileRoot, "state", "0");
                                UploadManager.handleRequestState(request, true);
                            }else if("-1".equals(uploadState)){
                                //upload again from the beginning
                                XmlUtil.setAttribute(fileRoot, "uploadBytes", "0");
                                ((Object[])request.attachments)[2] = String.valueOf(2);
                                UploadManager.handleRequestState(request, false);
                            }else{
                                UploadManager.handleRequestState(request, false);
                            }
                        }else if(step == 4){
                            // Step 4 reads from the root itself; callbackInfo is always reported
                            // first, so responseData="ok" gives "responseDataok" and a missing
                            // attribute gives "responseDatanull".
                            String uploadState = XmlUtil.getAttribute(root, "uploadState");
                            String callbackInfo = "responseData" + XmlUtil.getAttribute(root, "responseData");
                            //不论成功与否都把触发回调接口状态报出去
                            respond(callbackInfo);
                            boolean success = false;
                            if("0".equals(uploadState)){
                                success = true;
                            }else if("-1".equals(uploadState)){
                                // On -1 a second report of -1 follows, every data child of the
                                // port is marked -1, and success stays false.
                                respond(String.valueOf(-1));
                                int mcount = XmlUtil.getChildCount(portElement);
                                //将该接口下所有文件的状态标记为失败
                                for (int i = 0; i < mcount; i++) {
                                    Object mFileRoot = XmlUtil.getChild(portElement, i);
                                    if("data".equals(XmlUtil.getTagName(mFileRoot))){
                                        //标记为上传失败
                                        XmlUtil.setAttribute(mFileRoot, "state",
                                                String.valueOf(-1));
                                    }
                                }
                            }else{
                                // Any other value, such as "3", reports the pair {"7", "3"} yet
                                // still counts as success.
                                respond(new String[]{String.valueOf(7), uploadState});
                                MscLogger.logDebug("uploader state = 7;resultCode = " + uploadState);
                                success = true;
                            }
                            // Called once for all three outcomes, after their reports.
                            UploadManager.handleRequestState(request, success);
                        }
                    }else{
                        // A reply whose type is not "upload" is logged in full and reported as -1
                        // without calling handleRequestState.
                        MscLogger.logDebug("uploader error servermsg:\n" + XmlUtil.serialize(root));

                        //上传失败,返还错误码码后立即返回
                        respond(String.valueOf(-1));
                    }
                }
            }else{
                // Reached when processReceiveCmd never ran or this reply was already handled.
                respond(String.valueOf(-1));
            }
        }catch(Exception e){
            // Any exception, such as a parse failure or an attachments array that lacks the
            // expected slots or types, is logged and reported as -1.
            MscLogger.logException(e);
            //上传失败,返还错误码码后立即返回
            respond(String.valueOf(-1));
        }
    }
}
