// Stand-in for VCardParser of the a_vcard library (locally modified in this project): reads vCard
// 2.1 and 3.0 text into a VDataBuilder, one VNode per card. Quoted-printable values are joined
// across their soft line breaks but left encoded: VCardController's reader decodes them.
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class VCardParser {

	/** The card being read, null between cards. */
	private VNode mNode;
	/** Whether the card being read is 3.0 (folding drops the leading space; values have escapes). */
	private boolean mVersion30;

	/**
	 * Reads every card in text into builder.vNodeList. Lines may end in CRLF, LF or CR. text is
	 * already characters and encoded values are left encoded, so charset changes nothing here.
	 * 
	 * @return false when the text holds no card
	 * @throws VCardException
	 *             for a line that is no property, a property outside a card, a card inside a card,
	 *             or a card without END
	 */
	public boolean parse(String text, String charset, VDataBuilder builder) throws VCardException, IOException {
		BufferedReader reader = new BufferedReader(new StringReader(text));
		mNode = null;
		mVersion30 = false;
		boolean found = false;
		String pending = null;
		String line;
		while ((line = reader.readLine()) != null) {
			if (pending != null && pending.endsWith("=") && isQuotedPrintable(pending)) {
				// Soft line break of a quoted-printable value.
				pending = pending.substring(0, pending.length() - 1) + line;
				continue;
			}
			if (pending != null && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
				// Folded line: 3.0 drops the one whitespace character, 2.1 keeps it.
				pending = pending + (mVersion30 ? line.substring(1) : line);
				continue;
			}
			if (pending != null) {
				found |= handleLine(pending, builder);
			}
			// Empty lines (such as the one after a 2.1 BASE64 value) carry nothing.
			pending = line.trim().length() == 0 ? null : line;
		}
		if (pending != null) {
			found |= handleLine(pending, builder);
		}
		if (mNode != null) {
			throw new VCardException("END:VCARD missing");
		}
		return found;
	}

	private static boolean isQuotedPrintable(String line) {
		int colon = line.indexOf(':');
		return colon != -1 && line.substring(0, colon).toUpperCase().indexOf("QUOTED-PRINTABLE") != -1;
	}

	/** @return true when the line ends a card */
	private boolean handleLine(String line, VDataBuilder builder) throws VCardException {
		int colon = indexOutsideQuotes(line, ':');
		if (colon == -1) {
			throw new VCardException("Not a vCard property: " + line);
		}
		List<String> params = split(line.substring(0, colon));
		String value = line.substring(colon + 1);
		String name = params.remove(0).trim().toUpperCase();
		// A group prefix ("item1.TEL") is dropped.
		name = name.substring(name.lastIndexOf('.') + 1);

		if ("BEGIN".equals(name)) {
			if (mNode != null) {
				throw new VCardException("BEGIN:" + value + " inside a vCard");
			}
			mNode = new VNode();
			mVersion30 = false;
			return false;
		}
		if (mNode == null) {
			throw new VCardException("Property outside a vCard: " + line);
		}
		if ("END".equals(name)) {
			builder.vNodeList.add(mNode);
			mNode = null;
			return true;
		}

		PropertyNode node = new PropertyNode(name, value);
		String encoding = null;
		for (String param : params) {
			int equals = param.indexOf('=');
			if (equals == -1) {
				// 2.1 writes a type or an encoding without its parameter name.
				String bare = param.trim().toUpperCase();
				if ("QUOTED-PRINTABLE".equals(bare) || "BASE64".equals(bare) || "7BIT".equals(bare)
						|| "8BIT".equals(bare)) {
					encoding = bare;
				} else if (bare.length() > 0) {
					node.paramMap_TYPE.add(bare);
				}
				continue;
			}
			String paramName = param.substring(0, equals).trim().toUpperCase();
			String paramValue = unquote(param.substring(equals + 1).trim());
			if ("TYPE".equals(paramName)) {
				for (String type : paramValue.split(",")) {
					if (type.trim().length() > 0) {
						node.paramMap_TYPE.add(type.trim().toUpperCase());
					}
				}
			} else if ("ENCODING".equals(paramName)) {
				encoding = paramValue.toUpperCase();
			}
		}

		if ("BASE64".equals(encoding) || "B".equals(encoding)) {
			node.propValue = value.trim();
			node.propValue_bytes = Base64.decodeBase64(node.propValue);
		} else if (mVersion30 && !"QUOTED-PRINTABLE".equals(encoding)) {
			node.propValue = unescape(value);
		}
		if ("VERSION".equals(name)) {
			mVersion30 = !"2.1".equals(value.trim());
		}
		mNode.propList.add(node);
		return false;
	}

	private static int indexOutsideQuotes(String s, char c) {
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '"') {
				quoted = !quoted;
			} else if (ch == c && !quoted) {
				return i;
			}
		}
		return -1;
	}

	/** The name and parameters before the colon, split at the semicolons outside quotes. */
	private static List<String> split(String s) {
		List<String> parts = new ArrayList<String>();
		int semicolon;
		while ((semicolon = indexOutsideQuotes(s, ';')) != -1) {
			parts.add(s.substring(0, semicolon));
			s = s.substring(semicolon + 1);
		}
		parts.add(s);
		return parts;
	}

	private static String unquote(String s) {
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	/** Undoes the 3.0 escapes: \n or \N a line break, \, \; \\ the character itself. */
	private static String unescape(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(++i);
				sb.append(next == 'n' || next == 'N' ? '\n' : next);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
