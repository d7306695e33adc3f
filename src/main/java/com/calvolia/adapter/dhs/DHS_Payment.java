/*
 * A single payment object that scripts use to register, and read back, a start callback and a
 * completion callback. onStart and onCompleted each build a new frame with the stored window in
 * slots 0 and 1, the callback in slot 2, and the event values after it. onStart reads the script's
 * answer back from slot 1 and returns true when no start callback is set.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.script.ScriptBridge;
import com.a.b.b.f;
import com.a.b.b.c_2;
import com.a.b.b.e;

public class DHS_Payment extends e {

    public static final int ID_INIT_Payment = 500000;
    public static final int ID_ONSTART = ID_INIT_Payment + 1;
    public static final int ID_SET_ONSTART = ID_INIT_Payment + 2;
    public static final int ID_COMPLETE = ID_INIT_Payment + 3;
    public static final int ID_SET_COMPLETED = ID_INIT_Payment + 4;
    protected c_2 onCompleted = null; // 支付完成
    protected c_2 onStart = null; // 开始支付
    /**
     * Captured only when the completion callback is set. onStart uses it too, so onStart frames
     * carry null until a completion callback has been registered.
     */
    public Object window = null;
    
    private static DHS_Payment instance = null;
    private DHS_Payment(){
        super(OBJECT_PROTOTYPE);
    }
    public static DHS_Payment getInstance(){
        if(instance == null){
            instance = new DHS_Payment();
        }
        return instance;
    }
    /**
     * The callbacks are read from slot base. Ids not listed here go to the base class.
     */
    @Override
    public void evalNative(int method, f argStack, int base, int param) {
        switch (method) {
            case ID_INIT_Payment:
                break;
            case ID_ONSTART:
                argStack.set(base, onStart);
                break;
            case ID_SET_ONSTART:
                onStart = (c_2) argStack
                        .getObject(base);
                break;
            case ID_COMPLETE:
                argStack.set(base, onCompleted);
                break;
            case ID_SET_COMPLETED:
                window = ScriptBridge.runtime.processSrc(
                        (byte) 42, null, null, this, null);
                onCompleted = (c_2) argStack
                        .getObject(base);
                break;
            default:
                super.evalNative(method, argStack, base, param);
                break;
        }
    }

    /*
     * 支付完成响应事件
     */
    public void onCompleted(String index, int code, String msg, String msgLog) {
        if (onCompleted != null) {
            f functionStack = new f();
            functionStack.set(0, window);
            functionStack.set(1, window);
            functionStack.set(2, onCompleted);
            functionStack.set(3, index);
            functionStack.set(4, Integer.valueOf(code));
            functionStack.set(5, msg);
            functionStack.set(6, msgLog);
            // Four event values follow the callback: index, code boxed as an Integer, msg and
            // msgLog.
            onCompleted.call(functionStack, 1, 4);
        }
    }

    /*
     * 开始支付事件
     */
    public boolean onStart(String index) {
        f functionStack = new f();
        boolean res = true;

        if (onStart != null) {
            functionStack.set(0, window);
            functionStack.set(1, window);
            functionStack.set(2, onStart);
            functionStack.set(3, index);
            onStart.call(functionStack, 1, 1);
            // The result is read from slot 1 of the same frame after the call returns. Without a
            // callback, res keeps its default of true.
            res = functionStack.getBoolean(1);
        }
        return res;
    }

    @Override
    public String toString() {
        return "[object Payment]";
    }
}
