// Stand-in for VNode of the a_vcard library: one parsed vCard (BEGIN:VCARD ... END:VCARD).
package a_vcard.android.syncml.pim;

import java.util.ArrayList;

public class VNode {
	/** The card's properties in the order written; VERSION is one of them, BEGIN and END are not. */
	public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
