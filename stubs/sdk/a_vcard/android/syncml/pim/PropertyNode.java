// Stand-in for PropertyNode of the a_vcard library: one property of a parsed vCard, or an extra
// property handed to ContactStruct.addExtension.
package a_vcard.android.syncml.pim;

import java.util.LinkedHashSet;
import java.util.Set;

public class PropertyNode {
	/** Property name in upper case, group prefix removed, e.g. "TEL". */
	public String propName;

	/**
	 * Value text after unfolding. vCard 3.0 escapes (\n \, \; \\) are undone; quoted-printable
	 * values stay encoded (the reader decodes them); BASE64 values keep their encoded text.
	 */
	public String propValue;

	/**
	 * TYPE parameters in upper case in the order written, e.g. "TEL;FAX;WORK" and
	 * "TEL;TYPE=FAX,WORK" both give FAX then WORK.
	 */
	public Set<String> paramMap_TYPE = new LinkedHashSet<String>();

	/** Decoded bytes of a BASE64 value (LOGO, PHOTO); null for other values. */
	public byte[] propValue_bytes;

	public PropertyNode(String propName, String propValue) {
		this.propName = propName;
		this.propValue = propValue;
	}
}
