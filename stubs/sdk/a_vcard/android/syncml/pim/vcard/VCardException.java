// Stand-in for VCardException of the a_vcard library: text that is no well-formed vCard, or a card
// that can't be composed.
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {
	private static final long serialVersionUID = 1L;

	public VCardException(String message) {
		super(message);
	}
}
