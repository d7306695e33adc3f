/*
 * Exposes one Record to scripts as read-only properties, each mapped onto a Record field: bssid to
 * key, ssid to value, priority to count, security to label, networkid to index and hasPassword to
 * isEnabled.
 */
package com.calvolia.adapter.dhs;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.data.Record;

class DHS_AccessPoint extends e {

    private Record accessPoint;

    public static final int ID_INIT = 451000;
    public static final int ID_BSSID = 451001; //基站的BSSID
    public static final int ID_SSID = 451002;  //基站的SSID,名称
    public static final int ID_PRIORITY = 451003; //优先级
    public static final int ID_SECURITY = 451004; //安全
    public static final int ID_NETWORKID = 451005; //网络ID
    public static final int ID_HASPASSWORD = 451006; //是否有密码
    /**
     * Built once and shared by every instance; all bindings use -1, so each name is read as a
     * value that evalNative supplies from the wrapped record.
     */
    private static final e _PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
            .addNative("bssid", ID_BSSID, -1)
            .addNative("ssid", ID_SSID, -1)
            .addNative("priority", ID_PRIORITY, -1)
            .addNative("security", ID_SECURITY, -1)
            .addNative("networkid", ID_NETWORKID, -1)
            .addNative("hasPassword", ID_HASPASSWORD, -1)

            ;


    public DHS_AccessPoint(Record accessPoint) {
        super(_PROTOTYPE);
        this.accessPoint = accessPoint;
    }

    /**
     * Unknown ids fall through to the base e handler; int fields are widened to double because
     * script numbers are doubles.
     */
    @Override
    public void evalNative(int id, f stack, int sp, int argCount) {
        switch (id) {
            case ID_BSSID:
                stack.a(sp, accessPoint.getKey());
                break;
            case ID_SSID:
                stack.a(sp, accessPoint.getValue());
                break;
            case ID_PRIORITY:
                stack.a(sp, (double) accessPoint.getCount());
                break;
            case ID_SECURITY:
                stack.a(sp, accessPoint.getLabel());
                break;
            case ID_NETWORKID:
                stack.a(sp, (double) accessPoint.getIndex());
                break;
            case ID_HASPASSWORD:
                stack.a(sp, accessPoint.isEnabled());
                break;
            default:
                super.evalNative(id, stack, sp, argCount);
        }
    }

}
