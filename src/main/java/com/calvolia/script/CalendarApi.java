package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;

/**
 * 一个 Calendar 对象对应一个底层的日历对象句柄。
 */
class CalendarApi extends e {
    public static final e nativeMethods;

    static {
        nativeMethods = new e(e.OBJECT_PROTOTYPE)
            .addNative("setField", 180003, 2)      // 对某个 Calender 对象的某项设置
            .addNative("insert", 180001, 1)        // insert an new event
            .addNative("del", 180002, 1);          // delete a event
    }

    private Object handle = null;

    public CalendarApi() {
        super(nativeMethods);
    }

    public static void insertEvent(int id, f stack, int sp, int argc) {
        Object object = stack.e(sp + 2);
        CalendarApi ca = (CalendarApi) object;
        stack.a(sp, (String) ScriptBridge.runtime.processSrc((byte) 40, ca.handle, null, CalendarApi.class, null));
    }

    public static void deleteEvent(int id, f stack, int sp, int argc) {
        Object object = stack.e(sp + 2);
        ScriptBridge.runtime.processCmd(null, (byte) 43, object);
    }

    @Override
    public void evalNative(int id, f stack, int sp, int argc) {
        switch (id) {
        case 180001:
            insertEvent(id, stack, sp, argc);
            return;
        case 180002:
            deleteEvent(id, stack, sp, argc);
            return;
        case 180000:
            handle = ScriptBridge.runtime.processSrc((byte) 41, null, null, this, null);
            return;
        case 180003:
            String key = stack.f(sp + 2);
            String value = stack.f(sp + 3);
            ScriptBridge.runtime.processCmd(null, (byte) 42, new Object[] { handle, key, value });
            return;
        default:
            super.evalNative(id, stack, sp, argc);
        }
    }

    @Override
    public String toString() {
        return "[object Calendar]";
    }
}
