// Stand-in for VDataBuilder of the a_vcard library: collects the cards VCardParser reads.
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VDataBuilder {
	/** One VNode per card, in the order of the text. */
	public List<VNode> vNodeList = new ArrayList<VNode>();
}
