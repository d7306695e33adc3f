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

    public BaseManager(ResultHandler iCore, String str, int i) {
        this.mICore = null;
        this.mManagerName = null;
        this.mICore = iCore;
        this.mManagerName = str;
        this.mManagerId = i;
        mManagers.put(str, this);
    }

    public static BaseManager getManagerByName(String str) {
        return (BaseManager) mManagers.get(str);
    }

    protected boolean checkManagerId(int i) {
        return this.mManagerId == i;
    }

    public Object executeEvent_Intime(int i, int[] iArr, int i2) {
        return null;
    }
}
