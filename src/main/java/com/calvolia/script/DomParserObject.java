/*
 * Gives scripts a DOMParser-style object. parseFromString hands the string from stack.f(bp + 2)
 * and a new XmlDocumentObject to ScriptHelper.parseXmlString, then passes the returned document,
 * or null, to stack.a at bp. Ids it does not handle go to the base class.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;

public class DomParserObject extends e {

    private static final int PROTOTYPE_ID = 140000;
    private static final int PROTOTYPE_ID_PARSEFROMSTRING = PROTOTYPE_ID + 1;

    public static final e domParserPrototype = new e(e.OBJECT_PROTOTYPE)
            .addNative("parseFromString", PROTOTYPE_ID_PARSEFROMSTRING, 1);

    public DomParserObject() {
        super(domParserPrototype);
    }

    public void evalNative(int funcId, f stack, int bp, int stackSize) {
        switch (funcId) {
        // PROTOTYPE_ID itself is accepted and does nothing, so it never reaches the base class.
        case PROTOTYPE_ID + 0:
            break;
        case PROTOTYPE_ID_PARSEFROMSTRING:
        	XmlDocumentObject xmlDocumentObject = new XmlDocumentObject();
            XmlDocumentObject ret = ScriptHelper.parseXmlString(xmlDocumentObject,
            		stack.f( bp + 2));
            if (ret != null) {
            	stack.a ( bp, ret);
        	} else {
                stack.a ( bp, null);                
            }
            break;
        default:
            super.evalNative(funcId, stack, bp, stackSize);
        }
    }

    public String toString() {
        return "[object DOMParser]";
    }

}
