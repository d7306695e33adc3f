/*
 * Delivers a queued native call to the object it was queued for, choosing the handler by call
 * code: 21 onPush, 22 onScanComplete, 23 onResult, 25 onPickImageFinished, 27 onChanged. DHS_APS
 * queues code 21 through ScriptBridge.createNativeCall.
 */
package com.calvolia.adapter.dhs;

public class AdapterDHS_Tools {
    public static Object executeFunction(Object parent, Object itemData, int callType, Object arguments) {
        switch (callType) {
            case 21:
                if (itemData instanceof DHS_APS) {
                    ((DHS_APS) itemData).onPush(arguments);
                }
                break;
            case 22:
                if (itemData instanceof DHS_WIFI) {
                    ((DHS_WIFI) itemData).onScanComplete();
                }
                break;
            case 23:
                if (itemData instanceof DHS_STT) {
                    // Code 23 expects an Object[] holding first the error code, whose text must
                    // parse as an int or parseInt throws, and then the result text; for example
                    // {"0", "ok"} gives onResult(0, "ok").
                    Object[] array = (Object[]) arguments;
                    int errorCode = Integer.parseInt(String.valueOf(array[0]));
                    String result = String.valueOf(array[1]);
                    ((DHS_STT) itemData).onResult(errorCode, result);
                }
                break;
            case 25:
                if (itemData instanceof DHS_Gallery) {
                    ((DHS_Gallery) itemData).onPickImageFinished((String) arguments);
                }
                break;
            case 27:
                if (itemData instanceof DHS_Senser) {
                    ((DHS_Senser) itemData).onChanged();
                }
                break;
            default:
                break;
        }
        // Always returns null; an unknown code or a target of the wrong type does nothing.
        return null;
    }
}
