/*
 * Exposes style sheet control to scripts as runtime commands. clearStyle and resetStyle send
 * commands 95 and 97 with no argument, and linkStyle sends command 96 with the style name from
 * stack.f(bp + 2). Only linkStyle reports back, passing whether the command returned 0.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;

public class StyleSheetObject extends e {

    private static final int PROTOTYPE_ID = 510000;
    private static final int PROTOTYPE_ID_CLEARSTYLE = PROTOTYPE_ID + 1;
    private static final int PROTOTYPE_ID_LINKSTYLE = PROTOTYPE_ID + 2;
    private static final int PROTOTYPE_ID_RESETSTYLE = PROTOTYPE_ID + 3;

    /**
     * The argument counts of 2 declared for clearStyle and resetStyle are not read by their cases,
     * which take nothing from the stack.
     */
    public static final e styleSheetPrototype = new e(e.OBJECT_PROTOTYPE)
            .addNative("clearStyle", PROTOTYPE_ID_CLEARSTYLE, 2)
            .addNative("linkStyle", PROTOTYPE_ID_LINKSTYLE, 1)
            .addNative("resetStyle", PROTOTYPE_ID_RESETSTYLE, 2);

    public StyleSheetObject() {
        super(styleSheetPrototype);
    }

    public void evalNative(int funcId, f stack, int bp, int stackSize) {
        switch (funcId) {
        case PROTOTYPE_ID_CLEARSTYLE:
            ScriptBridge.runtime.processCmd(null, (byte) 95, null);
            break;
            
        case PROTOTYPE_ID_LINKSTYLE:
            String styleName = stack.f(bp + 2);
            // A return of 0 gives true; any other code, e.g. 1 or -1, gives false.
            if (ScriptBridge.runtime.processCmd(null, (byte) 96, styleName) == 0) {
                stack.a(bp, true);
            } else {
                stack.a(bp, false);
            }
            break;
            
        case PROTOTYPE_ID_RESETSTYLE:
            ScriptBridge.runtime.processCmd(null, (byte) 97, null);
            break;
        default:
            super.evalNative(funcId, stack, bp, stackSize);
        }
    }

    public String toString() {
        return "[object StyleSheet]";
    }
}
