/*
 * Reads phone numbers from the Android contacts provider and groups them into one Contact per
 * contact id.
 */
package com.fenvatia.im.controller.callrecord;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机通讯录
 */
public class ContactsController {
	private Context context;

	public ContactsController(Context context) {
		this.context = context;
	}

	/**
	 * 通讯录中有号码的联系人，每人带其全部号码
	 */
	public List<Contact> queryContacts() {
		Map<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();
		// The projection order fixes the column indexes 0, 1 and 2 used below, and the rows come
		// back sorted by display name.
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER },
				null, null, Phone.DISPLAY_NAME);
		// A null cursor yields an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				// The LinkedHashMap keeps first-seen order, which is name order; a contact with
				// two number rows yields one Contact holding both numbers, named from its first
				// row.
				Contact contact = contacts.get(id);
				if (contact == null) {
					contact = new Contact();
					contact.setUsername(cursor.getString(1));
					contacts.put(id, contact);
				}
				contact.getPhoneList().add(cursor.getString(2));
			}
			cursor.close();
		}
		return new ArrayList<Contact>(contacts.values());
	}
}
