package com.fenvatia.android.bcr.vo;

import android.content.Context;

import com.fenvatia.entcc.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A business card record: list bookkeeping flags and sort keys, plus a list of typed fields
 * holding the card content.
 */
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
	
	public FieldList fields;
	
	public Bizcard() {
		fields = new FieldList();
		// All date strings on the card share this pattern, so the first 10 characters are always
		// the yyyy-MM-dd part.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		createDate = format.format(new Date());
		updateDate = createDate;
		// Keeps only the day part, so cards created on the same day get the same date sort key.
		sortKeyDate = createDate.substring(0, 10);
	}
	
	/**
	 * 供应用层显示 展示名片内容
	 * @param context
	 * @return
	 */
	public String toString(Context context) {
		String[] typeName = context.getResources().getStringArray(R.array.field_items);
		StringBuffer strBuf = new StringBuffer();
		for (Field field : this.fields) {
			// Field types are 1-based indexes into field_items. A type of 0, or one above the
			// array length, throws ArrayIndexOutOfBoundsException.
			strBuf.append(typeName[field.type - 1] + " = ").append(field.value).append("\n");
		}
		return strBuf.toString();
	}
	
	/**
	 * Fields are applied in list order, so a later field of the same type overwrites an earlier
	 * one. Types 17 and 38 both set didtel. Unlisted types are ignored.
	 */
	public BizcardInfo getBizcardInfo() {
		BizcardInfo bcrInfo = new BizcardInfo();
		for (Field field : this.fields) {
			// 按字段类型编号填充对应属性
			switch (field.type) {
			case 1:
				bcrInfo.setName(field.value);
				break;
			case 7:
				bcrInfo.setCompany(field.value);
				break;
			case 6:
				bcrInfo.setDepartment(field.value);
				break;
			case 5:
				bcrInfo.setTitle(field.value);
				break;
			case 4:
				bcrInfo.setDesignation(field.value);
				break;
			case 14:
				bcrInfo.setTel(field.value);
				break;
			case 16:
				bcrInfo.setMobile(field.value);
				break;
			case 20:
				bcrInfo.setEmail(field.value);
				break;
			case 21:
				bcrInfo.setWeb(field.value);
				break;
			case 18:
				bcrInfo.setFax(field.value);
				break;
			case 15:
				bcrInfo.setTelh(field.value);
				break;
			case 8:
				bcrInfo.setAddress(field.value);
				break;
			case 9:
				bcrInfo.setPostcode(field.value);
				break;
			case 36:
				bcrInfo.setMemo(field.value);
				break;
			case 37:
				bcrInfo.setNode(field.value);
				break;
			case 17:
				bcrInfo.setDidtel(field.value);
				break;
			case 38:
				bcrInfo.setDidtel(field.value);
				break;
			case 42:
				bcrInfo.setBirthday(field.value);
				break;
			case 41:
				bcrInfo.setHomeTel(field.value);
				break;
			case 39:
				bcrInfo.setHomeAdd(field.value);
				break;
			case 43:
				bcrInfo.setPosition(field.value);
				break;
			case 28:
				bcrInfo.setIcq(field.value);
				break;
			default:
				break;
			}
		}
		return bcrInfo;
	}

}
