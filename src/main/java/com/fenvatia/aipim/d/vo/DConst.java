/*
 * Gathers int codes used as handler and thread identifiers, plus mutable static counters and two
 * key strings shared across the program.
 */
package com.fenvatia.aipim.d.vo;

public class DConst {

	public static final int THREAD_ID_UPGRADE_DB = 3;

	/**
	 * The HANDLER codes use 0–4 and 10–18, with SHARE_GENERATE_PDF_RESULT at 14 and
	 * HANDLER_MOVE_ITEM_DATA_REFRESH at 11. A new code needs a free number if it is to be told
	 * apart from these.
	 */
	public static final int HANDLER_DATA_REFRESH = 0;
	public static final int HANDLER_ITEM_DATA_REFRESH = 1;
	public static final int HANDLER_CACHE_DATA_REFRESH = 2;
	public static final int HANDLER_RENAME_DATA_REFRESH = 3;
	public static final int HANDLER_MOVE_DATA_REFRESH = 4;
	public static final int HANDLER_CHECK_DATA_REFRESH = 10;
	public static final int HANDLER_DELETE_ITEM_DATA_REFRESH = 12;
	public static final int HANDLER_TOP_OR_BOTTOM_ITEM_DATA_REFRESH = 13;
	public static final int HANDLER_AUTO_SCAN_IMAGE = 15;
	public static final int HANDLER_CLEAR_SEARCH_DATA = 16;
	public static final int HANDLER_SHARE_IMAGE = 17;
	public static final int SHARE_GENERATE_PDF_RESULT = 14;
	public static final int HANDLER_CREATE_ITEM_DATA_REFRESH = 18;

	public static final int HANDLER_MOVE_ITEM_DATA_REFRESH = 11;

	/**
	 * These are plain mutable statics that start at 0 and have no synchronization around them.
	 */
	public static int upload = 0;
	public static int down = 0;
	public static int numberupload = 0;
	public static int numberdown = 0;
	public static long lastmodifytime = 0;
	public static int a = 0;
	public static int b = 0;
	public static int c = 0;
	public static int a1 = 0;
	public static int b1 = 0;
	public static int c1 = 0;

	/**
	 * These are not final, so the key strings can be reassigned at runtime.
	 */
	public static String SIZE_WIDTH = "size_width";
	public static String SIZE_HEIGHT = "size_height";

}
