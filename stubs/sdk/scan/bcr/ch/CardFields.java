/*
 * Stand-in for the business-card layout analysis of the native card reader (scan.bcr.ch, JNI in
 * the original): groups the recognised lines into the card's rows and sorts each row, or each
 * labelled part of it, into a card field (name, company, title, phones, e-mail, web, address,
 * post code ...) by simple rules on labels and on what the text looks like. The field ids are
 * those OcrEngine.fields2Bizcard maps.
 */
package scan.bcr.ch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hotcard.doc.reader.TesseractOcr;

public final class CardFields {

	public static final int NAME = 1;
	public static final int DESIGNATION = 4;
	public static final int TITLE = 5;
	public static final int DEPARTMENT = 6;
	public static final int COMPANY = 7;
	public static final int ADDRESS = 8;
	public static final int POSTCODE = 9;
	public static final int TEL = 14;
	public static final int TELH = 15;
	public static final int HP = 16;
	public static final int DID = 17;
	public static final int FAX = 18;
	public static final int PAGER = 19;
	public static final int EMAIL = 20;
	public static final int WEB = 21;
	public static final int CABLE = 26;
	public static final int ICQ = 28;
	public static final int EXTRA = 35;

	private CardFields() {
	}

	/** A row of the card: lines standing side by side. */
	public static class Row {
		public String text = "";
		public int l, t, r, b;
		List<TesseractOcr.Line> lines = new ArrayList<TesseractOcr.Line>();
	}

	/** A recognised card field. */
	public static class Item {
		public int id;
		public String text;
		public Row row;

		Item(int id, String text, Row row) {
			this.id = id;
			this.text = text;
			this.row = row;
		}
	}

	/** Joins lines that stand on the same height close to each other into rows, top to bottom. */
	public static List<Row> rows(List<TesseractOcr.Line> lines) {
		List<TesseractOcr.Line> sorted = new ArrayList<TesseractOcr.Line>(lines);
		Collections.sort(sorted, new Comparator<TesseractOcr.Line>() {
			@Override
			public int compare(TesseractOcr.Line a, TesseractOcr.Line b) {
				return a.t != b.t ? a.t - b.t : a.l - b.l;
			}
		});
		List<Row> rows = new ArrayList<Row>();
		for (TesseractOcr.Line line : sorted) {
			Row into = null;
			int lh = Math.max(1, line.b - line.t);
			for (Row row : rows) {
				int rh = Math.max(1, row.b - row.t);
				int overlap = Math.min(row.b, line.b) - Math.max(row.t, line.t);
				int gap = Math.max(line.l - row.r, row.l - line.r);
				if (overlap * 10 >= Math.min(lh, rh) * 6 && gap < Math.max(lh, rh) * 5 / 2) {
					into = row;
					break;
				}
			}
			if (into == null) {
				into = new Row();
				into.l = line.l;
				into.t = line.t;
				into.r = line.r;
				into.b = line.b;
				rows.add(into);
			}
			into.lines.add(line);
			into.l = Math.min(into.l, line.l);
			into.t = Math.min(into.t, line.t);
			into.r = Math.max(into.r, line.r);
			into.b = Math.max(into.b, line.b);
		}
		for (Row row : rows) {
			Collections.sort(row.lines, new Comparator<TesseractOcr.Line>() {
				@Override
				public int compare(TesseractOcr.Line a, TesseractOcr.Line b) {
					return a.l - b.l;
				}
			});
			StringBuilder sb = new StringBuilder();
			for (TesseractOcr.Line line : row.lines) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(line.text());
			}
			row.text = sb.toString().trim();
		}
		Collections.sort(rows, new Comparator<Row>() {
			@Override
			public int compare(Row a, Row b) {
				return a.t - b.t;
			}
		});
		return rows;
	}

	private static final String COLON = "\\s*[.:：﹕]\\s*";
	private static final Pattern LABEL = Pattern.compile("(?i)(?:(?<![A-Za-z])("
			+ "telephone|tel|phone|ph|mobile|mob|cellphone|cell|fax|e-?mail|mail|website|web|url|address|addr|add"
			+ "|zip ?code|zip|post ?code|p\\.c|qq|icq|direct|did|home|pager|bp|cable)"
			+ "(?:" + COLON + "|\\s+(?=[+(\\d]))"
			+ "|(?<![A-Za-z])([tmfeadhw])" + COLON
			+ "|(电话|電話|座机|座機|手机|手機|移动电话|移動電話|传真|傳真|邮箱|郵箱|电子邮件|電子郵件|电邮|電郵|网址|網址|主页|主頁"
			+ "|地址|邮编|郵編|邮政编码|郵政編碼|直线|直線|住宅|传呼|傳呼)\\s*[:：﹕]?\\s*)");

	private static int labelId(String label) {
		String s = label.toLowerCase().replace(" ", "").replace("-", "").replace(".", "");
		if (s.matches("telephone|tel|phone|ph|t|电话|電話|座机|座機")) {
			return TEL;
		}
		if (s.matches("mobile|mob|cellphone|cell|m|手机|手機|移动电话|移動電話")) {
			return HP;
		}
		if (s.matches("fax|f|传真|傳真")) {
			return FAX;
		}
		if (s.matches("email|mail|e|邮箱|郵箱|电子邮件|電子郵件|电邮|電郵")) {
			return EMAIL;
		}
		if (s.matches("website|web|url|w|网址|網址|主页|主頁")) {
			return WEB;
		}
		if (s.matches("address|addr|add|a|地址")) {
			return ADDRESS;
		}
		if (s.matches("zipcode|zip|postcode|pc|邮编|郵編|邮政编码|郵政編碼")) {
			return POSTCODE;
		}
		if (s.matches("qq|icq")) {
			return ICQ;
		}
		if (s.matches("direct|did|d|直线|直線")) {
			return DID;
		}
		if (s.matches("home|h|住宅")) {
			return TELH;
		}
		if (s.matches("pager|bp|传呼|傳呼")) {
			return PAGER;
		}
		if (s.matches("cable")) {
			return CABLE;
		}
		return 0;
	}

	private static final Pattern EMAIL_RE = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	private static final Pattern WEB_RE = Pattern.compile(
			"(?i)((?:https?://|www\\.)[^\\s,;，；]+|[a-z0-9-]+(?:\\.[a-z0-9-]+)*\\.[a-z]{2,}(?:/[^\\s]*)?)");
	private static final Pattern MOBILE_RE = Pattern.compile("(?:\\+?86[-\\s]?)?1[3-9]\\d[-\\s]?\\d{4}[-\\s]?\\d{4}");
	private static final Pattern COMPANY_RE = Pattern.compile(
			"(?i)公司|集团|集團|有限|事务所|事務所|银行|銀行|大学|大學|学院|學院|研究所|研究院|工作室|工厂|工廠|商行"
					+ "|\\b(co\\.?|ltd\\.?|limited|inc\\.?|corp\\.?|corporation|company|group|llc|gmbh|bank|university|studio)\\b");
	private static final Pattern DEPARTMENT_RE = Pattern.compile(
			"(?i)[^\\s]部$|部门|部門|事业部|事業部|办公室|辦公室|中心$|\\b(dept\\.?|department|division)\\b");
	private static final Pattern TITLE_RE = Pattern.compile(
			"(?i)经理|經理|总监|總監|总裁|總裁|董事|主任|主管|工程师|工程師|顾问|顧問|秘书|秘書|助理|总经理|總經理|会计|會計|设计师|設計師|代表|专员|專員|厂长|廠長|院长|院長|校长|校長|所长|所長|店长|店長|总编|總編"
					+ "|\\b(ceo|cto|cfo|coo|president|director|manager|engineer|consultant|officer|chairman|assistant"
					+ "|secretary|supervisor|representative|partner|founder|head|executive|specialist|designer|accountant|sales)\\b");
	private static final Pattern DESIGNATION_RE = Pattern.compile(
			"(?i)博士|硕士|碩士|教授|\\b(ph\\.?d\\.?|mba|cpa|msc|bsc)\\b");
	private static final Pattern ADDRESS_RE = Pattern.compile(
			"(?i)[路街道巷弄号號区區市省县縣镇鎮村]\\s*\\d*|大厦|大廈|广场|廣場|楼|樓|室$|座"
					+ "|\\b(road|rd\\.?|street|st\\.|avenue|ave\\.?|floor|fl\\.?|building|bldg\\.?|room|rm\\.?|suite|district|city|province|lane)\\b");
	private static final Pattern HAN_NAME = Pattern.compile("[\\p{IsHan}·]{2,5}");
	private static final Pattern LATIN_NAME = Pattern.compile("[A-Z][A-Za-z'.-]*(?:\\s+[A-Z][A-Za-z'.-]*){1,2}");

	private static int digits(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			if (Character.isDigit(s.charAt(i))) {
				n++;
			}
		}
		return n;
	}

	/** The fields of a card, top to bottom. */
	public static List<Item> fields(List<TesseractOcr.Line> lines) {
		List<Row> rows = rows(lines);
		List<Item> items = new ArrayList<Item>();
		List<Row> open = new ArrayList<Row>();
		for (Row row : rows) {
			if (row.text.isEmpty()) {
				continue;
			}
			List<Item> got = labelled(row);
			if (got.isEmpty()) {
				got = parts(row);
			}
			if (got.isEmpty()) {
				open.add(row);
			}
			items.addAll(got);
		}
		// the name: the tallest row left over that reads like a name
		Row name = null;
		for (Row row : open) {
			String s = row.text.trim();
			String compact = s.replaceAll("\\s+", "");
			boolean like = HAN_NAME.matcher(compact).matches() && compact.length() <= 5 || LATIN_NAME.matcher(s).matches();
			if (like && (name == null || row.b - row.t > name.b - name.t)) {
				name = row;
			}
		}
		for (Row row : open) {
			String s = row.text.trim();
			if (row == name) {
				String compact = s.replaceAll("\\s+", "");
				items.add(new Item(NAME, HAN_NAME.matcher(compact).matches() ? compact : s, row));
			} else {
				items.add(new Item(EXTRA, s, row));
			}
		}
		Collections.sort(items, new Comparator<Item>() {
			@Override
			public int compare(Item a, Item b) {
				return a.row.t - b.row.t;
			}
		});
		return items;
	}

	/** The labelled parts of a row ("Tel: ... Fax: ..."); empty when the row has no label. */
	private static List<Item> labelled(Row row) {
		List<Item> items = new ArrayList<Item>();
		Matcher m = LABEL.matcher(row.text);
		List<int[]> found = new ArrayList<int[]>();
		while (m.find()) {
			String label = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
			int id = labelId(label);
			if (id != 0) {
				found.add(new int[] { m.start(), m.end(), id });
			}
		}
		if (found.isEmpty()) {
			return items;
		}
		String before = row.text.substring(0, found.get(0)[0]).trim();
		if (!before.isEmpty()) {
			Item it = plain(before, row);
			items.add(it != null ? it : new Item(EXTRA, before, row));
		}
		for (int i = 0; i < found.size(); i++) {
			int end = i + 1 < found.size() ? found.get(i + 1)[0] : row.text.length();
			String value = row.text.substring(found.get(i)[1], end).trim();
			if (value.isEmpty()) {
				continue;
			}
			int id = found.get(i)[2];
			if (id == EMAIL) {
				Matcher e = EMAIL_RE.matcher(value);
				if (e.find()) {
					value = e.group();
				}
			}
			items.add(new Item(id, value, row));
		}
		return items;
	}

	/**
	 * An unlabelled row: one field, or a department and a title side by side ("销售部 经理",
	 * "Sales Dept. Manager" stays whole unless its words part cleanly).
	 */
	private static List<Item> parts(Row row) {
		List<Item> items = new ArrayList<Item>();
		Item whole = plain(row.text, row);
		if (whole != null && (whole.id == TITLE || whole.id == DEPARTMENT)) {
			Matcher joined = Pattern.compile("(.+[部处處科组組])\\s*(\\S+)").matcher(row.text);
			if (joined.matches() && TITLE_RE.matcher(joined.group(2)).find() && !TITLE_RE.matcher(joined.group(1)).find()) {
				items.add(new Item(DEPARTMENT, joined.group(1).trim(), row));
				items.add(new Item(TITLE, joined.group(2), row));
				return items;
			}
			String[] words = row.text.split("\\s+");
			if (words.length == 2) {
				Item a = plain(words[0], row);
				Item b = plain(words[1], row);
				if (a != null && b != null && a.id == DEPARTMENT && b.id == TITLE) {
					items.add(a);
					items.add(b);
					return items;
				}
			}
		}
		if (whole != null) {
			items.add(whole);
		}
		return items;
	}

	/** What an unlabelled text is, by its look; null when nothing fits. */
	private static Item plain(String s, Row row) {
		Matcher e = EMAIL_RE.matcher(s);
		if (e.find()) {
			return new Item(EMAIL, e.group(), row);
		}
		Matcher mob = MOBILE_RE.matcher(s);
		int d = digits(s);
		if (mob.find() && d <= 14) {
			return new Item(HP, mob.group(), row);
		}
		String compact = s.replaceAll("\\s+", "");
		if (d >= 7 && compact.matches("[+()\\d\\-/~转轉ext.]+")) {
			return new Item(TEL, s, row);
		}
		if (compact.matches("\\d{6}")) {
			return new Item(POSTCODE, compact, row);
		}
		Matcher w = WEB_RE.matcher(s);
		if (w.find() && !s.contains(" ") && (s.toLowerCase().matches("(https?://|www\\.).*") || s.equals(s.toLowerCase()))) {
			return new Item(WEB, w.group(), row);
		}
		if (COMPANY_RE.matcher(s).find()) {
			return new Item(COMPANY, s, row);
		}
		if (ADDRESS_RE.matcher(s).find() && (d > 0 || s.length() > 8)) {
			return new Item(ADDRESS, s, row);
		}
		if (DEPARTMENT_RE.matcher(s).find()) {
			return new Item(DEPARTMENT, s, row);
		}
		if (TITLE_RE.matcher(s).find()) {
			return new Item(TITLE, s, row);
		}
		if (DESIGNATION_RE.matcher(s).find()) {
			return new Item(DESIGNATION, s, row);
		}
		return null;
	}
}
