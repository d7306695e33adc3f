/*
 * Publishes the native script objects as engine globals. Each singleton is fetched with
 * getInstance, gains name-to-id bindings through chained addNative calls, and is stored under its
 * global name with addVar. A script call to one of those names later reaches that object's
 * evalNative with the bound id, so each id here must appear in the matching switch.
 * initAdapterDhsGlobal has to run on an engine before scripts can use these globals.
 */
package com.calvolia.adapter.dhs;

import com.a.b.b.e;

public class AdapterDHS_System {

    /**
     * Registers each native object as a global on the engine. Each id is passed back to that
     * object's evalNative switch, so ids must stay unique within one object. Each object uses its
     * own id block: APS 4200xx, Wifi 4500xx, STT 4400xx, Statistic 4800xx, Barcode 4900xx, Gallery
     * 5000xx, Payment 5000xx (its own object, so the block may repeat).
     */
    public static void initAdapterDhsGlobal(e engine) {
        // The last addNative argument is the argument count, and it matches the stack slots that
        // evalNative reads from sp + 2 upward; for example, createMessage declares 4 and DHS_APS
        // reads sp + 2 to sp + 5.
        engine.addVar("APS",
                DHS_APS.getInstance()
                        .addNative("deleteMessage", DHS_APS.ID_DELETE_MESSAGE, 1)
                        .addNative("createMessage", DHS_APS.ID_CREATE_MESSAGE, 4)
                        .addNative("setNumber", DHS_APS.ID_SET_NUMBER, 1)
                        .addNative("getNumber", DHS_APS.ID_GET_NUMBER, 0)
                        .addNative("getNotification", DHS_APS.ID_GET_NOTIFICATION, 0)
                        .addNative("resetService", DHS_APS.ID_RESET_SERVICE, 0)
                        .addNative("startService", DHS_APS.ID_START_SERVICE, 0)
                        .addNative("stopService", DHS_APS.ID_STOP_SERVICE, 0)
                        .addNative("setAPS", DHS_APS.ID_SET_APS, 1)
                        .addNative("hasAPS", DHS_APS.ID_HAS_APS, 0)
                        .addNative("setBoot", DHS_APS.ID_SET_BOOT, 1)
                        .addNative("getBoot", DHS_APS.ID_GET_BOOT, 0)
                        .addNative("addPushListener", DHS_APS.ID_ADD_PUSHLISTENER, 1)
        );
        // Wifi ids are literals, not constants, and are not contiguous (450001, 450003, 450007 to
        // 450010, 450012, 450014 to 450016), so each one must be kept in step with the DHS_WIFI
        // switch by hand.
        engine.addVar("Wifi",
                DHS_WIFI.getInstance()
                        .addNative("state", 450001, -1)
                        .addNative("getScanResults", 450007, 0)
                        .addNative("startListenWifiState", 450008, 0)
                        .addNative("stopListenWifiState", 450009, 0)
                        .addNative("getRememberedNetworks", 450010, 0)
                        .addNative("connect", 450012, 1)
                        .addNative("getCurrentNetowrkid", 450014, 0)
                        .addNative("getCurrentSsid", 450015, 0)
                        .addNative("isEnable", 450003, 0)
                        .addNative("onScanComplete", 450016, -1));
        // Entries bound with -1, such as onCompleted here, are the kind that DHS_Barcode and
        // DHS_AccessPoint answer by pushing a stored value instead of running an action.
        engine.addVar("STT",
                DHS_STT.getInstance()
                        .addNative("start", 440001, 2)
                        .addNative("cancel", 440002, 0)
                        .addNative("onCompleted", 440003, -1)
        );

        engine.addVar("Statistic",
                DHS_Statistic.getInstance()
                        .addNative("isValid", 480001, 0)
                        .addNative("eventTrigger", 480002, 2)
                        .addNative("eventBegin", 480003, 2)
                        .addNative("eventEnd", 480004, 2)
                        .addNative("eventDuration", 480005, 3)
        );

        // Only the getter ids of the callback properties are bound here; DHS_Barcode also handles
        // ID_SET_ON_BARCODE_MARKED and ID_SET_ON_BARCODE_CANCELED, which read the new callback
        // from slot sp itself.
        engine.addVar("Barcode",
                DHS_Barcode.getInstance()
                        .addNative("QR", DHS_Barcode.ID_QR, -1)
                        .addNative("EAN13", DHS_Barcode.ID_EAN13, -1)
                        .addNative("EAN8", DHS_Barcode.ID_EAN8, -1)
                        .addNative("start", DHS_Barcode.ID_START, 2)
                        .addNative("cancel", DHS_Barcode.ID_CANCEL, 0)
                        .addNative("onBarcodeMarked", DHS_Barcode.ID_ON_BARCODE_MARKED, -1)
                        .addNative("setManualInput", DHS_Barcode.ID_SET_MANUAL_INPUT,1)
                        .addNative("onBarcodeCanceled", DHS_Barcode.ID_ON_BARCODE_CANCELED, -1));

        engine.addVar("Gallery",
                DHS_Gallery.getInstance()
                        .addNative("pickImage", 500001, 0)
                        .addNative("saveImage", 500002, 1)
                        .addNative("onPickImageFinished", 500003, -1));

        engine.addVar("Payment",
                DHS_Payment.getInstance()
                        .addNative("onStart", DHS_Payment.ID_ONSTART, -1)
                        .addNative("onCompleted", DHS_Payment.ID_COMPLETE, -1));
    }
}
