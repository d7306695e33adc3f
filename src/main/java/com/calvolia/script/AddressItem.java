package com.calvolia.script;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.PlatformUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * One address-book entry (name, phone, email), and the Contact functions insert, exist, query,
 * del and openSysContactList over Android's contacts provider.
 */
public class AddressItem extends e {

	public static final e PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("name", 300101, -1)
		.addNative("phone", 300103, -1)
		.addNative("email", 300105, -1);

	String name;
	String phone;
	String email;

	public AddressItem() {
		super(PROTOTYPE);
	}

	public void evalNative(int id, f frame, int sp, int argCount) {
		switch (id) {
		case 300101: frame.a(sp, name); break;
		case 300102: name = frame.f(sp); break;
		case 300103: frame.a(sp, phone); break;
		case 300104: phone = frame.f(sp); break;
		case 300105: frame.a(sp, email); break;
		case 300106: email = frame.f(sp); break;
		default:
			super.evalNative(id, frame, sp, argCount);
		}
	}

	public String toString() {
		return "[object AddressItem]";
	}

	private static ContentResolver resolver() {
		return PlatformUtil.context.getContentResolver();
	}

	/** Contact.insert(item): adds the item as a new contact; the result tells whether it was stored. */
	static void handleCall(int id, f frame, int sp, int argCount) {
		boolean done = false;
		if (frame.e(sp + 2) instanceof AddressItem) {
			AddressItem item = (AddressItem) frame.e(sp + 2);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null).build());
			addData(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, item.name);
			addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, item.phone);
			addData(ops, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, item.email);
			try {
				resolver().applyBatch(ContactsContract.AUTHORITY, ops);
				done = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		frame.a(sp, done);
	}

	private static void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String column, String value) {
		if (value != null && value.length() > 0) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, mimeType)
					.withValue(column, value).build());
		}
	}

	/** Contact.exist(nameOrNumber): whether a contact has this name or phone number. */
	static void handleGet(int id, f frame, int sp, int argCount) {
		String value = frame.f(sp + 2);
		frame.a(sp, !findContacts("name", value, true).isEmpty()
				|| !findContacts("phone", value, true).isEmpty());
	}

	/** Contact.query(field, value): the contacts whose name, phone or email contains value. */
	static void handleSet(int id, f frame, int sp, int argCount) {
		String field = frame.f(sp + 2);
		String value = argCount > 1 ? frame.f(sp + 3) : "";
		f list = new f();
		for (Object contactId : findContacts(field, value, false)) {
			list.a(list.a(), load((String) contactId));
		}
		frame.a(sp, list);
	}

	/** Contact.openSysContactList(): shows the system contact list. */
	static void reset() {
		Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PlatformUtil.context.startActivity(intent);
	}

	/** Contact.del(name): deletes the contacts with this name; the result tells whether any went. */
	static void handleQuery(int id, f frame, int sp, int argCount) {
		String value = frame.f(sp + 2);
		if (frame.e(sp + 2) instanceof AddressItem) {
			value = ((AddressItem) frame.e(sp + 2)).name;
		}
		int count = 0;
		for (Object contactId : findContacts("name", value, true)) {
			count += resolver().delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?",
					new String[] { (String) contactId });
		}
		frame.a(sp, count > 0);
	}

	/** Ids of the contacts whose name, phone or email equals (or, when not exact, contains) value. */
	private static LinkedHashSet findContacts(String field, String value, boolean exact) {
		LinkedHashSet ids = new LinkedHashSet();
		if (value == null) {
			return ids;
		}
		String selection;
		String[] args;
		String match = exact ? "=?" : " LIKE ?";
		String arg = exact ? value : "%" + value + "%";
		if ("phone".equals(field)) {
			selection = Data.MIMETYPE + "=? AND " + Phone.NUMBER + match;
			args = new String[] { Phone.CONTENT_ITEM_TYPE, arg };
		} else if ("email".equals(field)) {
			selection = Data.MIMETYPE + "=? AND " + Email.ADDRESS + match;
			args = new String[] { Email.CONTENT_ITEM_TYPE, arg };
		} else {
			selection = Data.DISPLAY_NAME + match;
			args = new String[] { arg };
		}
		Cursor cursor = resolver().query(Data.CONTENT_URI, new String[] { Data.CONTACT_ID },
				selection, args, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
			cursor.close();
		}
		return ids;
	}

	/** Reads one contact's name and its first phone number and email. */
	private static AddressItem load(String contactId) {
		AddressItem item = new AddressItem();
		Cursor cursor = resolver().query(Data.CONTENT_URI,
				new String[] { Data.MIMETYPE, Data.DATA1, Data.DISPLAY_NAME },
				Data.CONTACT_ID + "=?", new String[] { contactId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				item.name = cursor.getString(2);
				String mimeType = cursor.getString(0);
				if (item.phone == null && Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
					item.phone = cursor.getString(1);
				} else if (item.email == null && Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
					item.email = cursor.getString(1);
				}
			}
			cursor.close();
		}
		return item;
	}
}
