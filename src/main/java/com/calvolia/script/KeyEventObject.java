/*
 * Gives scripts a read-only snapshot of the modifier keys of a key event. The four flags are fixed
 * in the constructor, and evalNative writes the matching flag for each registered id; every other
 * id goes to the superclass.
 */
package com.calvolia.script;

import com.a.b.b.f;

public class KeyEventObject extends com.a.b.b.e {
    /**
     * The script names are lower case ("altkey") while the fields use camel case; only the ids tie
     * the two together.
     */
    public static final com.a.b.b.e prototype = new com.a.b.b.e(com.a.b.b.e.OBJECT_PROTOTYPE).addNative(
            "altkey", 280001, -1).addNative("ctrlkey", 280003, -1).addNative("shiftkey", 280005, -1).addNative(
            "metakey", 280007, -1);
    boolean altKey;
    boolean ctrlKey;
    boolean shiftKey;
    boolean metaKey;

    /**
     * Package-private, so only code in com.calvolia.script can build these objects, with all four
     * flags given at once.
     */
    KeyEventObject(boolean altKey, boolean ctrlKey, boolean shiftKey, boolean metaKey) {
        super(prototype);
        this.altKey = altKey;
        this.ctrlKey = ctrlKey;
        this.shiftKey = shiftKey;
        this.metaKey = metaKey;
    }

    public String toString() {
        return "[object KeyEvent]";
    }

    public void evalNative(int id, f scope, int base, int nargs) {
        switch (id) {
        case 280001: // altKey
        {
            scope.a(base, this.altKey);
        }
            break;

        case 280003: // ctrlKey
        {
            scope.a(base, this.ctrlKey);
        }
            break;

        case 280005: // shiftKey
        {
            scope.a(base, this.shiftKey);
        }
            break;

        case 280007: // metaKey
        {
            scope.a(base, this.metaKey);
        }
            break;

        default: {
            super.evalNative(id, scope, base, nargs);
        }
            break;
        }
    }
}
