/*
 * Maps script trace calls onto MscLogger levels. Ids PROTOTYPE_ID + 1 through + 5 log the string
 * from stack.f(bp + 2) under the tag trace at levels V, D, I, W and E, in that order.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.MscLogger;

public class TraceObject extends e {

    private static final int PROTOTYPE_ID = 400000;

    /**
     * No addNative calls are chained on this prototype, unlike the other objects here.
     */
    public static final e tracePrototype = new e(e.OBJECT_PROTOTYPE);

    public TraceObject() {
        super(tracePrototype);
    }

    public void evalNative(int funcId, f stack, int bp, int stackSize) {
        switch (funcId) {
        // For example, id 400001 logs at V and id 400003 at I.
        case PROTOTYPE_ID + 1:
            MscLogger.logAtLevel("trace", stack.f(bp + 2), "V");
            break;
            
        case PROTOTYPE_ID + 2:
            MscLogger.logAtLevel("trace", stack.f(bp + 2), "D");
            break;
            
        case PROTOTYPE_ID + 3:
            MscLogger.logAtLevel("trace", stack.f(bp + 2), "I");
            break;
            
        case PROTOTYPE_ID + 4:
            MscLogger.logAtLevel("trace", stack.f(bp + 2), "W");
            break;
            
        case PROTOTYPE_ID + 5:
            MscLogger.logAtLevel("trace", stack.f(bp + 2), "E");
            break;
            
        default:
            super.evalNative(funcId, stack, bp, stackSize);
        }
    }

    public String toString() {
        return "[object Trace]";
    }

}
