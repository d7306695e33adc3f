/*
 * Script-side text node holding a string and its parent Node. Reads return the stored text or its
 * length, which is 0 when the text is null. Writes replace the text and push it into the parent's
 * userData through XmlUtil.setText, so a parent must be bound before any write. Any other id goes
 * to Node.
 */
package com.calvolia.script;

import com.calvolia.runtime.XmlUtil;

class TextObject extends Node {

    public static final com.a.b.b.e prototype = new com.a.b.b.e(NODE_PROTOTYPE)
            .addNative("data", 91001, -1)
            .addNative("length", 91003, -1);

    String text = null;

    public TextObject() {
        super(prototype);
    }

    protected TextObject(com.a.b.b.e proto) {
        super(proto);
    }

    /**
     * Returns this so creation and binding can be chained. Set the parent here before any text
     * write reaches parent.userData.
     */
    public TextObject bindText(Node parent, String text) {
        this.parent = parent;
        this.text = text;
        return this;
    }

    @Override
    public String toString() {
        return "[object Text]";
    }

    public void evalNative(int func, com.a.b.b.f args, int offset, int argCount) {
        switch (func) {
            case 91001:
                args.a(offset, text);
                break;
            case 91002: {
                Object newText = args.f(offset);
                text = (String) newText;
                // Setting the data also writes the value into the parent element's DOM node. A
                // value that is not a String throws ClassCastException.
                XmlUtil.setText(parent.userData, (String) newText);
                break;
            }
            case 91003:
                args.a(offset, text == null ? 0 : text.length());
                break;
            case 92001:
                args.a(offset, text);
                break;
            case 92002: {
                text = args.f(offset + 2);
                XmlUtil.setText(parent.userData, text);
                break;
            }
            default:
                super.evalNative(func, args, offset, argCount);
        }
    }
}
