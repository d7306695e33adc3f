/*
 * Acts as the script global APS, a single lazily created instance that forwards message and
 * push-service requests to MessageManager, MessageService and NetManager and writes each outcome
 * to slot sp of the script stack. Push listeners are kept in a static list of callback and window
 * pairs. addPushListener appends one and, when the list was empty, replays a pending PushMessage
 * by queuing native call 21, which AdapterDHS_Tools routes back to onPush. onPush calls the
 * listeners and then removes the message, and removeOnpush drops the listeners of a given window.
 */
package com.calvolia.adapter.dhs;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PushMessage;
import com.calvolia.app.AppManager;
import com.calvolia.net.NetManager;
import com.calvolia.script.ScriptBridge;

import java.util.Vector;

//push 列表
public class DHS_APS extends e {
    /**
     * Read once in the constructor; String.valueOf turns a null engine answer into the text
     * "null".
     */
    String mAppId = "";  //当前应用的 appid
    public static final int ID_INIT = 420000;

    public static final int ID_DELETE_MESSAGE = 420001;
    public static final int ID_CREATE_MESSAGE = 420002;
    public static final int ID_SET_NUMBER = 420003;
    public static final int ID_GET_NUMBER = 420004;
    public static final int ID_GET_NOTIFICATION = 420005;
    public static final int ID_RESET_SERVICE = 420006;
    public static final int ID_START_SERVICE = 420007;
    public static final int ID_STOP_SERVICE = 420008;
    public static final int ID_SET_APS = 420009;
    public static final int ID_HAS_APS = 420010;
    public static final int ID_SET_BOOT = 420011;
    public static final int ID_GET_BOOT = 420012;

    public static final int ID_ADD_PUSHLISTENER = 420013;

    /**
     * Holds Object[2] entries, callback first and window second. The list is static but created by
     * the constructor, so removeOnpush checks for null in case getInstance has not yet run.
     */
    private static Vector onPushInWindows = null; //处理onpush的回调

    private static final e _PROTOTYPE = new e(e.OBJECT_PROTOTYPE);
    private static DHS_APS instance = null;

    private DHS_APS() {
        super(_PROTOTYPE);
        onPushInWindows = new Vector();
        mAppId = String.valueOf(ScriptBridge.callEngine(1, 0, null, null));
    }

    public static DHS_APS getInstance() {
        if (instance == null) {
            instance = new DHS_APS();
        }
        return instance;
    }

    @Override
    public void evalNative(int id, f stack, int sp, int argCount) {
        switch (id) {
            case ID_DELETE_MESSAGE: {
                boolean result = false;
                String _id = stack.f(sp + 2);
                try {
                    AppManager.getInstance();
                    // The table key uses AppManager.currentApp.appId, while getNumber and
                    // createMessage use mAppId; only when the delete removed at least one row is
                    // sendMsgByLastRecord called and true returned.
                    String _appid = "MESSAGEINFO_" + AppManager.currentApp.appId;
                    if (MessageManager.delRecordByField(_appid, "id", _id) > 0) {
                        MessageManager.sendMsgByLastRecord(PlatformUtil.context, _appid);
                        result = true;
                    }
                    stack.a(sp, result);
                } catch (Exception e) {
                    stack.a(sp, false);
                }
            }
            break;
            case ID_CREATE_MESSAGE:
                // Fewer than two arguments returns false; otherwise the script order is id,
                // datetime, title, content, and these are passed to msgManager as id, content,
                // datetime, title.
                if (argCount < 2) {
                    stack.a(sp, false);
                } else {
                    String id_msg = stack.f(sp + 2);
                    String datetime = stack.f(sp + 3);
                    String title = stack.f(sp + 4);
                    String content = stack.f(sp + 5);
                    try {
                        stack.a(sp, MessageManager.msgManager(PlatformUtil.context, mAppId, "servermsg", id_msg, content, datetime, title));
                    } catch (Exception e) {
                        stack.a(sp, false);
                    }
                }
                break;
            case ID_SET_NUMBER: {
                Double id_msg = stack.d(sp + 2);
                try {
                    // The number argument is handed to removeNotification together with the
                    // current app id; true means only that no exception occurred.
                    MessageManager.removeNotification(PlatformUtil.context, id_msg, AppManager.getInstance().currentApp.appId);
                    stack.a(sp, true);
                } catch (Exception e) {
                    stack.a(sp, false);
                }
            }
            break;
            case ID_GET_NUMBER: {
                stack.a(sp, (double) MessageManager.getMsgNum("MESSAGEINFO_" + mAppId));
            }
            break;
            case ID_GET_NOTIFICATION:
                stack.a(sp, MessageManager.msgID);
                break;
            case ID_RESET_SERVICE:
                // Restarts the message service only when it is enabled; otherwise it returns false
                // without touching the service.
                if (MessageService.service) {
                    try {
                        NetManager.startMsgService(null);
                        stack.a(sp, true);
                    } catch (Exception e) {
                        stack.a(sp, false);
                    }
                } else {
                    stack.a(sp, false);
                }
                break;
            case ID_START_SERVICE:
                // Start needs the service enabled and not yet running, and stop needs it enabled
                // and running; any other state returns false.
                if (!NetManager.isStartedService() && MessageService.service) {
                    try {
                        NetManager.startMsgService(null);
                        stack.a(sp, true);
                    } catch (Exception e) {
                        stack.a(sp, false);
                    }
                } else {
                    stack.a(sp, false);
                }
                break;
            case ID_STOP_SERVICE:
                if (NetManager.isStartedService() && MessageService.service) {
                    try {
                        NetManager.stopMsgService();
                        stack.a(sp, true);
                    } catch (Exception e) {
                        stack.a(sp, false);
                    }
                } else {
                    stack.a(sp, false);
                }
                break;
            case ID_SET_APS: {
                boolean emable = stack.a(sp + 2);
                // MessageService.service is updated only after the start or stop call returns, so
                // a thrown exception leaves the flag unchanged and returns false; asking for the
                // current state returns true without any call.
                if (emable != MessageService.service) { //有状态变化
                    if (emable) {
                        try {
                            NetManager.startMsgService(null);
                            MessageService.service = emable;
                            stack.a(sp, true);
                        } catch (Exception e) {
                            stack.a(sp, false);
                        }
                    } else {
                        try {
                            NetManager.stopMsgService();
                            MessageService.service = emable;
                            stack.a(sp, true);
                        } catch (Exception e) {
                            stack.a(sp, false);
                        }
                    }
                } else {
                    stack.a(sp, true);
                }
            }
            break;
            case ID_HAS_APS:
                stack.a(sp, MessageService.service);
                break;
            case ID_SET_BOOT: {
                boolean emable = stack.a(sp + 2);
                stack.a(sp, MessageService.setBoot2Data(Boolean.valueOf(emable), PlatformUtil.context));
            }
            break;
            case ID_GET_BOOT: {
                stack.a(sp, MessageService.boot);
            }
            break;
            case ID_ADD_PUSHLISTENER:
                try {
                    c_2 callback = (c_2) stack.e(sp + 2);
                    Object parentWindow = ScriptBridge.runtime.processSrc((byte) 42, null, null, null, null);
                    Object[] itemData = new Object[2];
                    itemData[0] = (Object) callback;
                    itemData[1] = parentWindow;
                    // isEmpty is computed before the add, so only a listener added to an empty
                    // list replays the pending message; for example, when two windows register in
                    // turn, only the first triggers a replay.
                    boolean isEmpty = true;
                    if (onPushInWindows != null) {
                        isEmpty = onPushInWindows.size() > 0 ? false : true;
                        onPushInWindows.add(itemData);
                    }
                    if (isEmpty) {
                        PushMessage push = PushMessage.getMessage();
                        if (push != null) {
                            // The message is not delivered here: code 21 is queued and later
                            // reaches onPush through AdapterDHS_Tools.executeFunction.
                            ScriptBridge.createNativeCall(parentWindow, this, 21, push);
                        }
                    }
                    stack.a(sp, true);
                } catch (Exception e) {
                    stack.a(sp, false);
                    e.printStackTrace();
                }
                break;
            default:
                super.evalNative(id, stack, sp, argCount);
        }
    }

    public static void removeOnpush(Object window) {
        if (onPushInWindows != null && onPushInWindows.size() > 0) {
            // Walks backwards so that remove(n) only shifts entries already checked; a null window
            // removes nothing, and every entry of a matching window is removed.
            for (int n = onPushInWindows.size() - 1; n >= 0; n--) {
                Object[] itemData = (Object[]) onPushInWindows.get(n);
                if (window != null && window.equals(itemData[1])) {
                    onPushInWindows.remove(n);
                }
            }
        }
    }

    /**
     * 收到push消息时,调用onPushInWindows里面所有的回调
     */
    public void onPush(Object message) {
        DHS_PushMessage dhs_pushmessage = null;
        // A message that is null or not a PushMessage reaches the callbacks as a null argument.
        if (message != null && message instanceof PushMessage) {
            dhs_pushmessage = new DHS_PushMessage(((PushMessage) message));
        }
        if (onPushInWindows != null && onPushInWindows.size() > 0) {
            f stack = new f();
            // Listeners are called newest first; before each call, a true result from stack.a(4)
            // ends the loop early but still removes the pending message.
            for (int n = onPushInWindows.size(); n > 0; n--) {
                if (stack.a(4)) {
                    PushMessage.removeMessage();
                    return;
                }
                Object itemData = onPushInWindows.get(n -1);
                c_2 defContext = (c_2) ((Object[]) itemData)[0];
                Object defData = ((Object[]) itemData)[1];

                // Slots 0 and 1 carry the window, slot 2 the callback and slot 3 the message; the
                // last value passed to a matches the one argument pushed, as in DHS_Barcode's
                // zero-argument and two-argument calls.
                stack.a(0, defData);
                stack.a(1, defData);
                stack.a(2, defContext);
                stack.a(3, dhs_pushmessage);
                defContext.a(stack, 1, 1);
            }
            // The message is removed only when at least one listener exists, so with none
            // registered it stays pending for the next addPushListener replay.
            PushMessage.removeMessage();
        }
    }


    @Override
    public String toString() {
        return "[Object APS]";
    }
}
