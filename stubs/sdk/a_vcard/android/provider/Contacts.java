// Stand-in for Contacts of the a_vcard library: the property names under which instant-messaging
// addresses are written to and read from a vCard (VCardController maps them to its IM types).
package a_vcard.android.provider;

public class Contacts {

	/** vCard property names of the IM services. */
	public static final class IM {
		public static final String AIM = "X-AIM";
		public static final String MSN = "X-MSN";
		public static final String YAHOO = "X-YAHOO";
		public static final String SKYPE = "X-SKYPE-USERNAME";
		public static final String QQ = "X-QQ";
		public static final String GTALK = "X-GOOGLE-TALK";
		public static final String ICQ = "X-ICQ";
		public static final String JABBER = "X-JABBER";
	}
}
