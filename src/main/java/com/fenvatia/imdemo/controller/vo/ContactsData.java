/*
 * Gathers everything known about one contact: scalar fields, a single Account, Name and Birthday,
 * and lists of repeatable entries such as phones, emails and addresses. The first three
 * constructors fill every reference field with new empty objects or lists, so callers can add
 * entries at once. The account-and-name constructor sets only the id, account and name, and leaves
 * the rest at Java defaults (null or zero).
 */
package com.fenvatia.imdemo.controller.vo;

import android.graphics.Bitmap;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ContactsData {
	public long id;
	
	public int starred;
	
	public long friendId;
	
	public String location;
	
	public String bmPath;
	
	public Bitmap bm;
	
	public int status;
	
	/**
	 * The default presence status set by the first three constructors; the account-and-name
	 * constructor leaves status at 0.
	 */
	private static int PRESENCE_STATUS_6 = 6;

	public Account account;
	
	public Name name;
	
	public Birthday birthday;
	
	public List<NickName> nickName;
	
	public List<Phone> phone;
	
	public List<Email> email;
	
	public List<IM> im;
	
	public List<Address> address;
	
	public List<Organization> organization;
	
	public List<Group> group;
	
	public List<Note> note;
	
	public List<Website> website;
	
	public ContactsData(long id) {
		this.id = id;
		this.starred = 0;
		this.friendId = 0;
		this.location = "";
		this.bmPath = "";
		this.status = PRESENCE_STATUS_6;
		this.account = new Account();
		this.name = new Name();
		this.birthday = new Birthday();
		this.nickName = new ArrayList<NickName>();
		this.phone = new ArrayList<Phone>();
		this.email = new ArrayList<Email>();
		this.im = new ArrayList<IM>();
		this.address = new ArrayList<Address>();
		this.organization = new ArrayList<Organization>();
		this.group = new ArrayList<Group>();
		this.note = new ArrayList<Note>();
		this.website = new ArrayList<Website>();
	}
	
	public ContactsData() {
		this.id = 0;
		this.starred = 0;
		this.friendId = 0;
		this.location = "";
		this.bmPath = "";
		this.status = PRESENCE_STATUS_6;
		this.account = new Account();
		this.name = new Name();
		this.birthday = new Birthday();
		this.nickName = new ArrayList<NickName>();
		this.phone = new ArrayList<Phone>();
		this.email = new ArrayList<Email>();
		this.im = new ArrayList<IM>();
		this.address = new ArrayList<Address>();
		this.organization = new ArrayList<Organization>();
		this.group = new ArrayList<Group>();
		this.note = new ArrayList<Note>();
		this.website = new ArrayList<Website>();
	}
	
	/**
	 * Does not assign starred or friendId, so both keep Java's default of 0, which matches the
	 * other constructors.
	 */
	public ContactsData(long id, String bmPath) {
		this.id = id;
		this.bmPath = bmPath;
		this.location = "";
		this.status = PRESENCE_STATUS_6;
		this.account = new Account();
		this.name = new Name();
		this.birthday = new Birthday();
		this.nickName = new ArrayList<NickName>();
		this.phone = new ArrayList<Phone>();
		this.email = new ArrayList<Email>();
		this.im = new ArrayList<IM>();
		this.address = new ArrayList<Address>();
		this.organization = new ArrayList<Organization>();
		this.group = new ArrayList<Group>();
		this.note = new ArrayList<Note>();
		this.website = new ArrayList<Website>();
	}
	
	/**
	 * Lists, birthday, location and bmPath stay null here, so code that reads them from an
	 * instance built this way must check for null first.
	 */
	public ContactsData(long id, Account account, Name name) {
		this.id = id;
		this.account = account;
		this.name = name;
	}

	@Override
	public String toString() {
		// Shows name.fullName when name is non-null and fullName is not blank, and a fixed
		// placeholder otherwise; the lists print through their own toString.
		return "ContactsData [address=" + address + ", email=" + email + ", id=" + id + ", im=" + im + ", name=" + ((name != null && !this.isEmpty(name.fullName)) ? name.fullName : "没有姓名") + ", note=" + note + ", organization=" + organization + ", phone=" + phone + "]";
	}
	
	/**
	 * Treats null, a String that is blank after trimming, an empty List, or a TextView with blank
	 * text as empty; any other type falls through the failed casts to false. Example: "  " trims
	 * to "" and returns true, while "a" returns false.
	 */
	private boolean isEmpty(Object item) {
		if(item != null) {
			try {
				String val = (String) item;
				if (val != null) {
					if("".equals(val.trim())) {
						return true;
					}
				}
			} catch (ClassCastException e1) {
				try {
					List list = (List) item;
					if (list != null) {
						if(list.size() <= 0) {
							return true;
						}
					}
				} catch (ClassCastException e2) {
					// A TextView's text is checked by recursing on its String form.
					try {
						TextView text = (TextView) item;
						if (text != null) {
							if(this.isEmpty(text.getText().toString())) {
								return true;
							}
						}
					} catch (ClassCastException e3) {
					}
				}
			}
				return false;
		} else {
			return true;
		}
	}
	
}
