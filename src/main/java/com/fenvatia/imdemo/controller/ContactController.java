/*
 * Reads one contact from the Android contacts provider into a ContactsData (name, data rows by
 * MIME type, photo). It then hands that to VCardController to produce the vCard text, wrapped in a
 * Vcard. getInstance gives the one shared instance.
 */
package com.fenvatia.imdemo.controller;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import com.fenvatia.im.controller.Vcard;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.vo.Address;
import com.fenvatia.imdemo.controller.vo.ContactsData;
import com.fenvatia.imdemo.controller.vo.Email;
import com.fenvatia.imdemo.controller.vo.IM;
import com.fenvatia.imdemo.controller.vo.Organization;
import com.fenvatia.imdemo.controller.vo.Phone;
import com.fenvatia.imdemo.controller.vo.Website;
import com.fenvatia.imdemo.util.VCardController;

import java.io.InputStream;

/**
 * 手机通讯录里的联系人转成名片（Vcard）
 */
public class ContactController {

	private static ContactController instance;

	private ContactController() {
	}

	public static synchronized ContactController getInstance() {
		if (instance == null) {
			instance = new ContactController();
		}
		return instance;
	}

	/**
	 * 读出通讯录选中的联系人（姓名、电话、邮箱、地址、单位职务、IM、网址、头像），生成 vCard 3.0 名片
	 * 
	 * @param contactUri
	 *            联系人选择界面返回的 Contacts 地址
	 * @return 联系人不存在时为 null
	 */
	public Vcard queryContactData(Uri contactUri) {
		if (contactUri == null) {
			return null;
		}
		ContentResolver resolver = IMApplication.getInstance().getContentResolver();
		ContactsData cd = new ContactsData();
		// The first query only resolves the picked contact to its id and display name; the id keys
		// the later queries.
		Cursor c = resolver.query(contactUri, new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			if (!c.moveToFirst()) {
				// An empty cursor means the contact no longer exists, so the result is null.
				return null;
			}
			cd.id = c.getLong(0);
			cd.name.fullName = StringUtil.isEmpty(c.getString(1)) ? "" : c.getString(1);
		} finally {
			c.close();
		}

		// Columns are read by position: 0 MIME type, 1 main value, 2 type, 3 organization title, 4
		// IM protocol.
		c = resolver.query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA4,
				Data.DATA5 }, Data.CONTACT_ID + " = ?", new String[] { String.valueOf(cd.id) }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					String mimeType = c.getString(0);
					String data1 = c.getString(1);
					// Rows without a main value are skipped for every kind; a missing type below
					// becomes 0.
					if (StringUtil.isEmpty(data1)) {
						continue;
					}
					int type = c.isNull(2) ? 0 : c.getInt(2);
					if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
						Phone phone = new Phone();
						phone.type = type;
						phone.number = data1;
						cd.phone.add(phone);
					} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
						Email email = new Email();
						email.type = type;
						email.email = data1;
						cd.email.add(email);
					} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
						Address address = new Address();
						address.type = type;
						address.address = data1;
						cd.address.add(address);
					} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
						Organization organization = new Organization();
						organization.type = type;
						organization.name = data1;
						// For an organization, DATA1 is the company and DATA4 the job title, blank
						// when absent.
						organization.title = c.getString(3) == null ? "" : c.getString(3);
						cd.organization.add(organization);
					} else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
						// IM 的类型是协议（DATA5），与 VCardController 的编号相同
						IM im = new IM();
						im.type = c.isNull(4) ? CommonDataKinds.Im.PROTOCOL_CUSTOM : c.getInt(4);
						im.im = data1;
						cd.im.add(im);
					} else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
						Website website = new Website();
						website.website = data1;
						cd.website.add(website);
					}
				}
			} finally {
				c.close();
			}
		}

		// Reads the photo through the contact's content URI built from its id; the stream is null
		// when the contact has no photo.
		InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(cd.id)));
		if (photo != null) {
			// bm is null when the data cannot be decoded.
			cd.bm = BitmapFactory.decodeStream(photo);
			try {
				// Close errors are ignored since the bitmap is already decoded.
				photo.close();
			} catch (Exception e) {
			}
		}

		String vcardString = VCardController.makeVcardString(cd, false);
		// An empty vCard string also yields null instead of an empty Vcard.
		return StringUtil.isEmpty(vcardString) ? null : new Vcard(vcardString);
	}
}
