/*
 * Gives scripts an address book object whose createAddressBookItem native, registered under
 * PROTOTYPE_ID, hands a new AddressItem to stack.a at bp. Each construction also adds a
 * CalendarApi under the name CalendarItem to the shared static prototype.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;

class AddressBookObject extends e {

	private static final int PROTOTYPE_ID = 160033;

	static final e addressBookPrototype = new e(e.OBJECT_PROTOTYPE)
	.addNative("createAddressBookItem", PROTOTYPE_ID ,0);
	
	AddressBookObject() {
        super(addressBookPrototype);        
        addressBookPrototype.addVar("CalendarItem", new CalendarApi());
        }
	
	 public void evalNative(int funcId, f stack, int bp, int stackSize) {
	      switch (funcId) {
	      case PROTOTYPE_ID://createAddressBookItem;
	    	  stack.a(bp, new AddressItem());
	    	  break;
	      default:
	    	  break;
		     }
	 }
}
