/*
 * Presents one contact to scripts as a read-only object. Each registered name maps to an id, and
 * evalNative answers that id by writing the value of the matching mContact getter into slot base.
 * No arguments are read and nothing is cached, so every read calls the getter again.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.ui.androidLayout.ViewConfig;
import com.a.b.b.f;
import com.a.b.b.e;

public class DHS_PhoneBookItem extends e {

    /**
     * ID_INIT has no name and no case of its own. It only anchors the offsets, so a lookup with it
     * falls through to the default branch.
     */
    public static final int ID_INIT = 570000;
    public static final int ID_UID = ID_INIT + 1;
    public static final int ID_PHOTO = ID_INIT + 2;
    public static final int ID_CNAME = ID_INIT + 3;
    public static final int ID_NAMEPY = ID_INIT + 4;
    public static final int ID_LEVEL = ID_INIT + 5;
    public static final int ID_EMAIL = ID_INIT + 6;
    public static final int ID_MOBILE = ID_INIT + 7;
    public static final int ID_ORGANIZATION = ID_INIT + 8;
    public static final int ID_DIALTIME = ID_INIT + 9;
    public static final int ID_DIALTIMES = ID_INIT + 10;
    public static final int ID_DIALMODE = ID_INIT + 11;
    public static final int ID_NAMEATOZ = ID_INIT + 12;
    public static final int ID_GENDER = ID_INIT + 13;
    public static final int ID_NAMEINITIAL = ID_INIT + 14;
    /**
     * Fourteen names are registered, each with -1. Every id from ID_INIT + 1 to ID_INIT + 14 has
     * exactly one name here and one case in evalNative, so adding a property means adding an id, a
     * name and a case together.
     */
    public static final e _PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
            .addNative("uid", ID_UID, -1).addNative("photo", ID_PHOTO, -1)
            .addNative("cname", ID_CNAME, -1)
            .addNative("namePY", ID_NAMEPY, -1)
            .addNative("level", ID_LEVEL, -1).addNative("email", ID_EMAIL, -1)
            .addNative("mobile", ID_MOBILE, -1)
            .addNative("organization", ID_ORGANIZATION, -1)
            .addNative("dialtime", ID_DIALTIME, -1)
            .addNative("dialtimes", ID_DIALTIMES, -1)
            .addNative("dialmode", ID_DIALMODE, -1)
            .addNative("nameAtoZ", ID_NAMEATOZ, -1)
            .addNative("gender", ID_GENDER, -1)
            .addNative("nameInitial", ID_NAMEINITIAL, -1);
    /**
     * Set once by the constructor. It must not be null for any property read, because evalNative
     * calls its getters directly.
     */
    public ViewConfig mContact;

    /**
     * 构造函数，使用默认初始化
     *
     * @param contact 联系人
     */
    public DHS_PhoneBookItem(ViewConfig contact) {
        super(_PROTOTYPE);
        mContact = contact;
    }

    @Override
    public void evalNative(int id, f argStack, int base, int argCount) {
        // Unknown ids go to the default branch, which passes them on to
        // ScriptObject.evalNative.
        switch (id) {
            case ID_UID:
                argStack.set(base, mContact.getUid());
                break;
            case ID_PHOTO:
                argStack.set(base, mContact.getPhoto());
                break;
            case ID_CNAME:
                argStack.set(base, mContact.getCname());
                break;
            case ID_NAMEPY:
                argStack.set(base, mContact.getNamePY());
                break;
            case ID_LEVEL:
                argStack.set(base, mContact.getLevel());
                break;
            case ID_EMAIL:
                argStack.set(base, mContact.getEmail());
                break;
            case ID_MOBILE:
                argStack.set(base, mContact.getMobile());
                break;
            case ID_ORGANIZATION:
                argStack.set(base, mContact.getOrganization());
                break;
            case ID_DIALTIME:
                argStack.set(base, mContact.getDialTime());
                break;
            case ID_DIALTIMES:
                argStack.set(base, mContact.getDialTimes());
                break;
            case ID_DIALMODE:
                argStack.set(base, mContact.getDialMode());
                break;
            case ID_NAMEATOZ:
                argStack.set(base, mContact.getNameAtoZ());
                break;
            case ID_GENDER:
                argStack.set(base, mContact.getGender());
                break;
            case ID_NAMEINITIAL:
                argStack.set(base, mContact.getNameInitial());
                break;
            default:
                super.evalNative(id, argStack, base, argCount);
        }
    }

    @Override
    public String toString() {
        return "[object PhoneBookItem]";
    }
}
