/*
 * Holds plain int constants for the OCR engine code: recognition result codes, a minimum image
 * size, field identifiers, language identifiers and character-code identifiers. The class has no
 * methods or state, so each value is read as a static constant and compared as a raw int.
 */
package com.fenvatia.aipim.m.engine;

public class OcrEngineConstant {

	/**
	 * Result codes: cancel and fail are negative, 0 is none and 1 is OK. The values 2 to 7 are
	 * further outcomes, and 100 and 200 sit apart from that range.
	 */
	public static final int         RECOG_CANCEL            = -1;
	public static final int         RECOG_FAIL              = -2;

	public static final int         RECOG_NONE              = 0;
	public static final int         RECOG_OK                = 1;
											
	/**
	 * The values are not declared in numeric order: BLUR is 3, while SMALL, declared after it, is
	 * 2.
	 */
	public static final int         RECOG_BLUR              = 0x3;
											
	public static final int         RECOG_SMALL             = 0x2;
											
	public static final int         RECOG_LANGUAGE          = 0x4;
	public static final int         RECOG_BLUR_TIP          = 0x5;
	public static final int         RECOG_CROP_DESKEW       = 0x6;

	public static final int			RECOG_NOT_RECOG			= 7;

	public static final int 		RECOG_OUT_OF_DATE 		= 100;
	public static final int			RECOG_UNAUTHORIZED		= 200;
	
	/**
	 * A minimum size pair of 1024 wide by 720 high. These are bare numbers, so any check against
	 * them is made by the code that reads them.
	 */
	public static final int     	MIN_WIDTH_LIMIT         = 1024;
	public static final int     	MIN_HEIGHT_LIMIT        = 720;


	/**
	 * Field identifiers run from 0 to 44 with no constant for 41's neighbour 40, so a loop over 0
	 * to 44 meets one value with no name here.
	 */
	public static final int		BFID_NON				= 0;

	public static final int		BFID_NAME				= 1;
	public static final int		BFID_NAME_FIRST			= 2;
	public static final int		BFID_NAME_LAST			= 3;

	public static final int		BFID_DESIGNATION		= 4;
	public static final int		BFID_TITLE				= 5;
	public static final int		BFID_DEPARTMENT			= 6;
	public static final int		BFID_COMPANY			= 7;

	public static final int		BFID_ADDRESS			= 8;
	public static final int		BFID_POSTCODE			= 9;
	public static final int		BFID_CITY				= 10;
	public static final int		BFID_STATE				= 11;
	public static final int		BFID_COUNTRY			= 12;
	public static final int		BFID_POBOX				= 13;

	public static final int		BFID_TEL				= 14;
	public static final int		BFID_TELH				= 15;
	public static final int		BFID_HP					= 16;
	public static final int		BFID_DID				= 17;
	public static final int		BFID_FAX				= 18;
	public static final int		BFID_PAGER				= 19;

	public static final int		BFID_EMAIL				= 20;
	public static final int		BFID_WEB				= 21;

	public static final int		BFID_TAXCODE			= 22;
	public static final int		BFID_ACCOUNT			= 23;
	public static final int		BFID_BANK				= 24;
	public static final int		BFID_CHEQUE				= 25;
	public static final int		BFID_CABLE				= 26;
	public static final int		BFID_TELEX				= 27;
	public static final int		BFID_ICQ				= 28;

	public static final int		BFID_ADD_COUNTRY		= 29;
	public static final int		BFID_ADD_PROVINCE		= 30;
	public static final int		BFID_ADD_CITY			= 31;
	public static final int		BFID_ADD_STREET			= 32;
	public static final int		BFID_ADD_BUILDING		= 33;
	public static final int		BFID_ADD_NO				= 34;
	public static final int		BFID_EXTRA				= 35;
	public static final int		BFID_MEMO				= 36;
	public static final int		BFID_NODE				= 37;
	public static final int		BFID_LIVEPH				= 38;
	public static final int		BFID_HOMEADD			= 39;

	public static final int		BFID_HOMETELE			= 41;
	public static final int		BFID_BIRTHDAY			= 42;
	public static final int		BFID_POSITION			= 43;
	public static final int		BFID_DEPT				= 44;

	/**
	 * Language codes skip 5, going from Russian at 4 straight to Japan at 6.
	 */
	public static final int		OCR_LAN_NIL				= 0;
	public static final int		OCR_LAN_ENGLISH			= 1;
	public static final int		OCR_LAN_CHINESE			= 2;
	public static final int		OCR_LAN_EUROPEAN		= 3;
	public static final int		OCR_LAN_RUSSIAN			= 4;
	public static final int		OCR_LAN_JAPAN			= 6;
	public static final int		OCR_LAN_CENTEURO		= 7;

	/**
	 * Character-code identifiers, where 0 is the nil value, as with the language codes.
	 */
	public static final int		OCR_CODE_NIL			= 0;
	public static final int		OCR_CODE_GB				= 1;
	public static final int		OCR_CODE_B5				= 2;

}
