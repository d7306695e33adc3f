package com.calvolia.callback;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.widget.BaseComponent2;
import com.calvolia.widget.ComponentClickListener;

class QuitListener2 implements ComponentClickListener {
    final MscCore owner;

    QuitListener2(MscCore mscCore) {
        this.owner = mscCore;
    }

    @Override
    public void componentClick(BaseComponent2 component, int componentId, int param, int param2) {
        PlatformInfo.quit();
    }
}
