/*
 * ArrayList of Field with no added behaviour, so order, duplicates and nulls follow ArrayList.
 */
package com.fenvatia.android.bcr.vo;

import java.util.ArrayList;

/**
 * 名片上识别出的字段，按识别顺序
 */
public class FieldList extends ArrayList<Field> {

	private static final long serialVersionUID = 1L;
}
