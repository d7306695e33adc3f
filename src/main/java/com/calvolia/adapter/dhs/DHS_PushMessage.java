/*
 * Wraps a PushMessage so a script can run execute on it. The result of PushMessage.execute goes to
 * slot base, or null when the wrapper was built without a message.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.service.PushMessage;
import com.a.b.b.f;
import com.a.b.b.e;

class DHS_PushMessage extends e {

    static final int ID_INIT = 430000;
    static final int ID_ID = 430001;
    static final int ID_EXECUTE = 430002;

    /**
     * execute is the only registered name and the only id this class answers itself. All other ids
     * go to the base class.
     */
    private static final e _PROTOTYPE = new e(e.OBJECT_PROTOTYPE).addNative(
            "execute", ID_EXECUTE, 0);

    PushMessage pushMessage;

    public DHS_PushMessage(PushMessage message) {
        super(_PROTOTYPE);
        pushMessage = message;
    }

    @Override
    public void evalNative(int id, f argStack, int base, int argCount) {
        switch (id) {
            case ID_EXECUTE:
                argStack.set(base, pushMessage != null ? pushMessage.execute() : null);
                break;
            default:
                super.evalNative(id, argStack, base, argCount);
                break;
        }
    }

    @Override
    public String toString() {
        return "[Object PushMessage]";
    }
}
