/*
 * Makes a native call on the recorder's source with code 8 and the stored value, cast to String.
 */
package com.calvolia.script;

class NamedTaskThread extends Thread
{
    final Object text;
    final Recorder owner;

    NamedTaskThread(Recorder recorder, Object value)
    {
        owner = recorder;
        text = value;
    }

    public void run()
    {
        ScriptBridge.createNativeCall(owner.source, owner, 8, (String) text);
    }
}
