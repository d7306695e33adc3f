/*
 * Routes native calls on function objects by numeric id to static handlers in SMSHandler,
 * CalendarApi, AddressItem and FileManagerObject, passing the call arguments through unchanged.
 * Ids outside the listed cases go to the superclass. AddressItem.reset is the only handler called
 * without arguments.
 */
package com.calvolia.script;

import com.a.b.b.a_2;
import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;

class NativeFunction extends c_2 {

    public NativeFunction(a_2 definition, int varIndex,
            e activationTable, int supplementalInformation,
            int size) {
        super(definition, varIndex, activationTable, supplementalInformation,
                size);
    }

    public void evalNative(int funcId, f stack, int bp, int stackSize) {
        switch (funcId) {
        case 150007:
        	SMSHandler.sendSms(funcId, stack, bp, stackSize);
        	break;
        case 180001:
        	CalendarApi.insertEvent(funcId, stack, bp, stackSize);
        	break;
        case 180002:
        	CalendarApi.deleteEvent(funcId, stack, bp, stackSize);
        	break;
        case 300002:
        	AddressItem.handleCall(funcId, stack, bp, stackSize);
        	break;
        case 300003:
        	AddressItem.handleGet(funcId, stack, bp, stackSize);
        	break;
        case 300004:
        	AddressItem.handleSet(funcId, stack, bp, stackSize);
        	break;
        case 300005:
        	AddressItem.reset();
        	break;
        case 300007:
        	AddressItem.handleQuery(funcId, stack, bp, stackSize);
        	break;
        // 3400004 is FileManagerObject's PROTOTYPE_ID 3400000 plus 4, one past its open id.
        case 3400004:
        	FileManagerObject.openFileManager(funcId, stack, bp, stackSize);
        	break;
        default:
            super.evalNative(funcId, stack, bp, stackSize);
        }
    }

}
