// Stand-in for VCardComposer of the a_vcard library (locally modified in this project): writes a
// ContactStruct as vCard 2.1 or 3.0 text that VCardParser, and VCardController's reader, read back.
package a_vcard.android.syncml.pim.vcard;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.net.QuotedPrintableCodec;

public class VCardComposer {
	public static final int VERSION_VCARD21_INT = 1;
	public static final int VERSION_VCARD30_INT = 2;

	private static final String CRLF = "\r\n";
	/** Longest line before folding (vCard 3.0 and BASE64 values). */
	private static final int MAX_LINE = 75;
	private static final int KIND_EMAIL = 1;
	private static final int KIND_POSTAL = 2;

	/** Strict: lines of encoded text end with soft line breaks after 76 characters. */
	private final QuotedPrintableCodec mQuotedPrintableCodec = new QuotedPrintableCodec(StandardCharsets.UTF_8, true);
	/** For values under 3 bytes, which the strict codec gives back as null. */
	private final QuotedPrintableCodec mShortQuotedPrintableCodec = new QuotedPrintableCodec(StandardCharsets.UTF_8);

	/** The card with its values as they are (2.1 quoted-printable encodes only a value with line breaks). */
	public String createVCard(ContactStruct struct, int vcardversion) throws VCardException {
		return compose(struct, vcardversion, false);
	}

	/**
	 * As createVCard, but in 2.1 every value that is not plain ASCII text is written
	 * quoted-printable (UTF-8, CHARSET and ENCODING parameters). 3.0 has no quoted-printable, so a
	 * 3.0 card is the same as from createVCard.
	 */
	public String createVCardByEncode(ContactStruct struct, int vcardversion) throws VCardException {
		return compose(struct, vcardversion, true);
	}

	private String compose(ContactStruct struct, int vcardversion, boolean encode) throws VCardException {
		if (vcardversion != VERSION_VCARD21_INT && vcardversion != VERSION_VCARD30_INT) {
			throw new VCardException("Unknown vCard version " + vcardversion);
		}
		boolean v21 = vcardversion == VERSION_VCARD21_INT;
		StringBuilder out = new StringBuilder();
		out.append("BEGIN:VCARD").append(CRLF);
		out.append(v21 ? "VERSION:2.1" : "VERSION:3.0").append(CRLF);
		String name = struct.name == null ? "" : struct.name;
		appendProperty(out, v21, encode, "N", null, text(v21, name));
		appendProperty(out, v21, encode, "FN", null, text(v21, name));

		for (ContactStruct.OrganizationData organization : struct.organizationList) {
			// ORG comes first: the reader gives each TITLE to the organization before it.
			appendProperty(out, v21, encode, "ORG", null, text(v21, organization.companyName));
			if (organization.positionName != null && organization.positionName.length() > 0) {
				appendProperty(out, v21, encode, "TITLE", null, text(v21, organization.positionName));
			}
		}

		for (ContactStruct.PhoneData phone : struct.phoneList) {
			String[] types;
			switch (phone.type) {
			case 1:
				types = new String[] { "HOME" };
				break;
			case 2:
				types = new String[] { "CELL" };
				break;
			case 3:
				types = new String[] { "WORK" };
				break;
			case 4:
				// FAX first: the reader tells the two faxes apart by the type after it.
				types = new String[] { "FAX", "WORK" };
				break;
			case 5:
				types = new String[] { "FAX", "HOME" };
				break;
			case 6:
				types = new String[] { "PAGER" };
				break;
			default:
				types = new String[] { "OTHER" };
				break;
			}
			appendProperty(out, v21, encode, "TEL", types(phone.isPrimary, types), text(v21, phone.data));
		}

		for (ContactStruct.ContactMethod method : struct.contactmethodList) {
			if (method.kind == KIND_EMAIL) {
				// One type only: the reader adds one address per type it finds.
				String type = method.type == 4 ? "CELL" : homeOrWork(method.type, "INTERNET");
				appendProperty(out, v21, encode, "EMAIL", types(method.isPrimary, type), text(v21, method.data));
			} else if (method.kind == KIND_POSTAL) {
				// Always typed: the reader skips an ADR without a type.
				// The whole address is the street: PO box;extended;street;locality;region;code;country
				appendProperty(out, v21, encode, "ADR", types(method.isPrimary, homeOrWork(method.type, "POSTAL")),
						";;" + text(v21, method.data) + ";;;;");
			}
		}

		if (struct.extensionMap != null) {
			for (Map.Entry<String, List<String>> extension : struct.extensionMap.entrySet()) {
				for (String value : extension.getValue()) {
					appendProperty(out, v21, encode, extension.getKey(), null, text(v21, value));
				}
			}
		}

		if (struct.photoBytes != null) {
			StringBuilder line = new StringBuilder("LOGO");
			line.append(v21 ? ";ENCODING=BASE64" : ";ENCODING=b");
			if (struct.photoType != null) {
				line.append(";TYPE=").append(struct.photoType);
			}
			line.append(':').append(Base64.encodeBase64String(struct.photoBytes));
			out.append(fold(line.toString()));
			if (v21) {
				// A 2.1 BASE64 value ends with an empty line.
				out.append(CRLF);
			}
		}

		out.append("END:VCARD").append(CRLF);
		return out.toString();
	}

	/** The type names of a value, with PREF after them for the primary one. */
	private static List<String> types(boolean isPrimary, String... names) {
		List<String> types = new ArrayList<String>(Arrays.asList(names));
		if (isPrimary) {
			types.add("PREF");
		}
		return types;
	}

	/** HOME for type 1, WORK for type 2, else otherwise. */
	private static String homeOrWork(int type, String otherwise) {
		return type == 1 ? "HOME" : type == 2 ? "WORK" : otherwise;
	}

	/** value as vCard text: 3.0 escapes backslash, semicolon, comma and line breaks; 2.1 has no escapes. */
	private static String text(boolean v21, String value) {
		if (value == null) {
			return "";
		}
		if (v21) {
			return value;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == ';' || c == ',') {
				sb.append('\\').append(c);
			} else if (c == '\r') {
				sb.append("\\n");
				if (i + 1 < value.length() && value.charAt(i + 1) == '\n') {
					i++;
				}
			} else if (c == '\n') {
				sb.append("\\n");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** types go as 2.1 bare parameters (TEL;FAX;WORK) or one 3.0 TYPE list (TEL;TYPE=FAX,WORK). */
	private void appendProperty(StringBuilder out, boolean v21, boolean encode, String name, List<String> types,
			String value) throws VCardException {
		StringBuilder line = new StringBuilder(name);
		if (types != null && types.size() > 0) {
			for (int i = 0; i < types.size(); i++) {
				if (v21) {
					line.append(';');
				} else {
					line.append(i == 0 ? ";TYPE=" : ",");
				}
				line.append(types.get(i));
			}
		}
		if (!v21) {
			out.append(fold(line.append(':').append(value).toString()));
			return;
		}
		if (encode || value.indexOf('\r') != -1 || value.indexOf('\n') != -1) {
			String encoded;
			try {
				encoded = mQuotedPrintableCodec.encode(value);
				if (encoded == null) {
					encoded = mShortQuotedPrintableCodec.encode(value);
				}
			} catch (EncoderException e) {
				throw new VCardException("Could not encode " + name + ": " + e.getMessage());
			}
			if (!encoded.equals(value)) {
				line.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE");
				value = encoded;
			}
		}
		out.append(line).append(':').append(value).append(CRLF);
	}

	/** line ended by CRLF; past MAX_LINE characters it goes on in lines that start with a space. */
	private static String fold(String line) {
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int limit = MAX_LINE;
		while (line.length() - start > limit) {
			int end = start + limit;
			if (Character.isLowSurrogate(line.charAt(end))) {
				end--;
			}
			sb.append(line, start, end).append(CRLF).append(' ');
			start = end;
			limit = MAX_LINE - 1;
		}
		sb.append(line.substring(start)).append(CRLF);
		return sb.toString();
	}
}
