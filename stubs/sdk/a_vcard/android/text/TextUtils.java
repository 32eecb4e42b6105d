// Stand-in for TextUtils of the a_vcard library (a copy of Android's android.text helpers that the
// vCard code carried with it): isEmpty as the project calls it.
package a_vcard.android.text;

public class TextUtils {

	/** True for null or a zero-length text. */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
