// Stand-in for ContactStruct of the a_vcard library: the contact that VCardComposer writes out.
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactStruct {
	/** Full name, written as FN (and as N). */
	public String name;

	/** Picture written as a BASE64 LOGO, with photoType (e.g. "PNG") as its TYPE. */
	public byte[] photoBytes;
	public String photoType;

	/** Further properties by name (IM addresses, URL): each value is written as NAME:value. */
	public Map<String, List<String>> extensionMap;

	List<PhoneData> phoneList = new ArrayList<PhoneData>();
	List<ContactMethod> contactmethodList = new ArrayList<ContactMethod>();
	List<OrganizationData> organizationList = new ArrayList<OrganizationData>();

	static class PhoneData {
		int type;
		String data;
		boolean isPrimary;
	}

	static class ContactMethod {
		int kind;
		int type;
		String data;
		boolean isPrimary;
	}

	static class OrganizationData {
		String companyName;
		String positionName;
	}

	/**
	 * type: 1 home, 2 mobile, 3 work, 4 work fax, 5 home fax, 6 pager, 7 other; any other type
	 * (a custom one with its label) is written as other.
	 */
	public void addPhone(int type, String data, String label, boolean isPrimary) {
		PhoneData phone = new PhoneData();
		phone.type = type;
		phone.data = data;
		phone.isPrimary = isPrimary;
		phoneList.add(phone);
	}

	/**
	 * kind: 1 email, 2 postal address. type: 1 home, 2 work, 3 other; an email also 4 mobile. A
	 * custom type (with its label) is written as other.
	 */
	public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
		ContactMethod method = new ContactMethod();
		method.kind = kind;
		method.type = type;
		method.data = data;
		method.isPrimary = isPrimary;
		contactmethodList.add(method);
	}

	/** Written as ORG with the company, then TITLE with the position when there is one. */
	public void addOrganization(int type, String companyName, String positionName, boolean isPrimary) {
		OrganizationData organization = new OrganizationData();
		organization.companyName = companyName;
		organization.positionName = positionName;
		organizationList.add(organization);
	}

	public void addExtension(PropertyNode propertyNode) {
		if (extensionMap == null) {
			extensionMap = new HashMap<String, List<String>>();
		}
		List<String> values = extensionMap.get(propertyNode.propName);
		if (values == null) {
			values = new ArrayList<String>();
			extensionMap.put(propertyNode.propName, values);
		}
		values.add(propertyNode.propValue);
	}
}
