package com.calvolia.script;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.a.b.b.e;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Scripts reaching the program's native objects through the engine: natives called with arguments,
 * native properties read back. Globals are registered the way ScriptGlobals.createGlobals does it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptNativesTest {

    private e globals;

    @Before
    public void createGlobals() {
        globals = com.a.b.a.b_2.a();
        globals.addVar("Trace", new TraceObject().addNative("warn", 400004, 0).addNative("error", 400005, 0));
    }

    @Test
    public void traceNativesLogTheirArgumentAtTheirLevel() {
        com.a.b.a.b_2.a("Trace.warn('low ' + 'disk'); Trace.error(4 * 10.5);", globals);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MSC_trace");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("low disk", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("42", logs.get(1).msg);
    }

    @Test
    public void keyEventPropertiesReadTheirNativeValues() {
        globals.addVar("event", new KeyEventObject(true, false, true, false));

        assertEquals("true,false,true,false",
                com.a.b.a.b_2.a("[event.altkey, event.ctrlkey, event.shiftkey, event.metakey].join()", globals));
    }
}
