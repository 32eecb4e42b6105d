/*
 * Holds one scanned business card: its database id, display and sort keys, sync flags and the list
 * of recognised fields. The constructor stamps the creation and update time with the current
 * moment and derives the day sort key from it. toString(Context) renders the fields as labelled
 * lines using a string-array resource. getBizcardInfo folds the same fields into a BizcardInfo,
 * choosing the setter by each field's OCR type number.
 */
package com.fenvatia.android.bcr.vo;

import android.content.Context;

import com.fenvatia.android.bcr.engine.OcrEngine;
import com.fenvatia.entcc.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Bizcard {
	public long id;
	
	public boolean isChecked = false;//用于界面显示时是否被选中
	
	public String filterString;//查询过滤的字段
	public String imagePath;//名片图片文件路径。
	public byte[] icon;
	public int type = 0;
	public String sortKeyCorp;//企业名称排序key
	public String sortKeyName;//名字排序key
	public String sortKeyDate;//创建日期排序key
	public String sortKeyNamePinYin;//名字排序key的拼音
	public String sortKeyCorpPinYin;//企业名称排序key的拼音
	public String pinYin;//名字全拼
	public String pimUser;
	public String note;
	public String createDate;
	public String displayName;
	public String displayCompany;
	public String displayDepartment;
	public String displayMobile;
	public String updateDate;
	public int display = 0; 
	
	public boolean exported = false;//是否被导出了
	public boolean syncVCardStatus = false;//是否同步过名片
	public boolean syncThumbStatus = false;//是否同步过缩略图
	public int syncVersion = 0;//同步版本
	public int visibleLevel = 0;
	public int isValid = 0;
	
	/**
	 * Recognised fields in insertion order; toString and getBizcardInfo both walk this list from
	 * first to last.
	 */
	public FieldList fields;
	
	public Bizcard() {
		fields = new FieldList();
		// The yyyy-MM-dd HH:mm:ss pattern pads every part, so the first ten characters are the
		// yyyy-MM-dd day; the substring(0, 10) for sortKeyDate relies on that width.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		createDate = format.format(new Date());
		// A new card starts with updateDate equal to createDate.
		updateDate = createDate;
		sortKeyDate = createDate.substring(0, 10);
	}
	
	/**
	 * 供应用层显示 展示名片内容
	 * @param context
	 * @return
	 */
	public String toString(Context context) {
		// The array is indexed with the field type minus one, so type 1 reads element 0; a type of
		// 0, or one past the array length, throws ArrayIndexOutOfBoundsException.
		String[] typeName = context.getResources().getStringArray(R.array.field_items);
		// Each field becomes one "label = value" line ending in a newline; an empty field list
		// gives an empty string.
		StringBuffer strBuf = new StringBuffer();
		for (Field field : this.fields) {
			strBuf.append(typeName[field.type - 1] + " = ").append(field.value).append("\n");
		}
		return strBuf.toString();
	}
	
	/**
	 * Builds a fresh BizcardInfo on every call; field types without a case fall to the default
	 * branch and are ignored.
	 */
	public BizcardInfo getBizcardInfo() {
		BizcardInfo bcrInfo = new BizcardInfo();
		for (Field field : this.fields) {
			// 按字段类型编号填充对应属性
			switch (field.type) {
			case OcrEngine.BFID_NAME:
				bcrInfo.setName(field.value);
				break;
			case OcrEngine.BFID_COMPANY:
				bcrInfo.setCompany(field.value);
				break;
			case OcrEngine.BFID_DEPARTMENT:
				bcrInfo.setDepartment(field.value);
				break;
			case OcrEngine.BFID_TITLE:
				bcrInfo.setTitle(field.value);
				break;
			case OcrEngine.BFID_DESIGNATION:
				bcrInfo.setDesignation(field.value);
				break;
			case OcrEngine.BFID_TEL:
				bcrInfo.setTel(field.value);
				break;
			// BFID_HP is the field type that fills the mobile number.
			case OcrEngine.BFID_HP:
				bcrInfo.setMobile(field.value);
				break;
			case OcrEngine.BFID_EMAIL:
				bcrInfo.setEmail(field.value);
				break;
			case OcrEngine.BFID_WEB:
				bcrInfo.setWeb(field.value);
				break;
			case OcrEngine.BFID_FAX:
				bcrInfo.setFax(field.value);
				break;
			case OcrEngine.BFID_TELH:
				bcrInfo.setTelh(field.value);
				break;
			case OcrEngine.BFID_ADDRESS:
				bcrInfo.setAddress(field.value);
				break;
			case OcrEngine.BFID_POSTCODE:
				bcrInfo.setPostcode(field.value);
				break;
			case OcrEngine.BFID_MEMO:
				bcrInfo.setMemo(field.value);
				break;
			case OcrEngine.BFID_NODE:
				bcrInfo.setNode(field.value);
				break;
			// BFID_DID and BFID_LIVEPH both go to setDidtel, so when a card has both, whichever
			// comes later in the list is passed last.
			case OcrEngine.BFID_DID:
				bcrInfo.setDidtel(field.value);
				break;
			case OcrEngine.BFID_LIVEPH:
				bcrInfo.setDidtel(field.value);
				break;
			case OcrEngine.BFID_BIRTHDAY:
				bcrInfo.setBirthday(field.value);
				break;
			case OcrEngine.BFID_HOMETELE:
				bcrInfo.setHomeTel(field.value);
				break;
			case OcrEngine.BFID_HOMEADD:
				bcrInfo.setHomeAdd(field.value);
				break;
			case OcrEngine.BFID_POSITION:
				bcrInfo.setPosition(field.value);
				break;
			case OcrEngine.BFID_ICQ:
				bcrInfo.setIcq(field.value);
				break;
			default:
				break;
			}
		}
		return bcrInfo;
	}

}
