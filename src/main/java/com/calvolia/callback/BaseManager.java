/*
 * Base for managers that register themselves by name in one static map shared by all subclasses,
 * so any code can find one through getManagerByName; each keeps an id, a name and a result
 * handler.
 */
package com.calvolia.callback;

import java.util.HashMap;

public abstract class BaseManager {
    static HashMap mManagers;
    protected int mManagerId;
    protected String mManagerName;
    protected ResultHandler mICore;
    static {
        mManagers = new HashMap(5);
    }

    public BaseManager(ResultHandler iCore, String name, int id) {
        this.mICore = null;
        this.mManagerName = null;
        this.mICore = iCore;
        this.mManagerName = name;
        this.mManagerId = id;
        // Registration happens in the constructor, and a later manager with the same name replaces
        // the earlier one in the map.
        mManagers.put(name, this);
    }

    public static BaseManager getManagerByName(String name) {
        return (BaseManager) mManagers.get(name);
    }

    protected boolean checkManagerId(int id) {
        return this.mManagerId == id;
    }

    public Object executeEvent_Intime(int i, int[] iArr, int i2) {
        return null;
    }
}
