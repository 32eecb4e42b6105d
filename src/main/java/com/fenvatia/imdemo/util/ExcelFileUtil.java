/*
 * Reads a contact list from an old binary-format Excel spreadsheet using the jxl library.
 * writeToSDCard copies the bundled asset FILE_NAME into SD_CARD_FILEPATH on external storage, but
 * only if no copy is there yet. readExcel then parses a file at a given path: row 0 is scanned for
 * the user-name and phone titles, and each later row becomes one Contact. Errors in either step
 * are printed and swallowed rather than thrown, so callers see at most a partial or empty result.
 */
package com.fenvatia.imdemo.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.fenvatia.im.controller.callrecord.Contact;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 
 * 
 * 读取excel文件工具类
 * 
 * 
 */
public class ExcelFileUtil {

	/**
	 * sdcard路径
	 */
	public static String SD_CARD_FILEPATH = "/imdemo/";

	/**
	 * 读取的文件名字
	 */
	public static String FILE_NAME = "demoxls.xls";

	/**
	 * excel姓名列的标题
	 */
	private static String USERNAME_COLUMN_TITLE = "用户名";

	/**
	 * excel电话列的标题
	 */
	private static String PHONE_COLUMN_TITLE = "电话";

	/**
	 * 姓名所在列的列数
	 */
	private static int USERNAME_COLUMN_INDEX = 0;

	/**
	 * 电话所在列的列数
	 */
	private static int PHONE_COLUMN_INDEX = 0;

	/**
	 * 将Assets中的excel文件导入到sdcard中
	 */
	public static void writeToSDCard(Context context) {
		FileOutputStream fos = null;
		File partFile = null;
		InputStream is = null;
		try {
			AssetManager am = context.getAssets();
			is = am.open(FILE_NAME);
			String sdPath = Environment.getExternalStorageDirectory()
					+ SD_CARD_FILEPATH;

			File rootPath = new File(sdPath);
			if (!rootPath.exists()) {
				rootPath.mkdir();
			}
			// 目录加文件名
			File fileName = new File(sdPath + FILE_NAME);
			// 如果sdcard中存在文件直接返回
			if (fileName.exists()) {
				// An existing file is never overwritten, so replacing the asset does not update a
				// copy already on the card.
				return;
			}
			// 创建文件
			partFile = fileName;
			fileName.createNewFile();
			fos = new FileOutputStream(fileName);
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = is.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
				fos.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (partFile != null) {
				// partFile is set only after the target is known not to exist, so only a file this
				// call created is deleted. This removes a half-written copy that the exists check
				// above would otherwise keep forever.
				partFile.delete();
			}
		} finally {
			try {
				// 关闭流
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @description 解析excel，按用户名和电话封装好，返回值
	 * @param excelLocalPath
	 *            本地保存excel的地址
	 * @return contactList 返回值
	 */
	public static List<Contact> readExcel(String excelLocalPath) {
		//存放姓名和电话的集合
		List<Contact> contactList = new ArrayList<Contact>();
		InputStream excelFileInputStream = null;
		Workbook workbook = null;
		// A null or empty path, a missing file or a read error all return the list as built so
		// far, possibly empty but never null.
		if (excelLocalPath != null && !excelLocalPath.equals("")) {
			File excelFile = null;
			try {
				excelFile = new File(excelLocalPath);
				if (excelFile.exists()) {
					excelFileInputStream = new FileInputStream(excelFile);
					workbook = Workbook.getWorkbook(excelFileInputStream);
					Sheet st = workbook.getSheet(0);// 获取第一个工作表
					for (int i = 0; i < st.getRows(); i++) {
						// Example: a header with the phone title in column 0 and the user-name
						// title in column 1 sets PHONE_COLUMN_INDEX to 0 and USERNAME_COLUMN_INDEX
						// to 1; if a title appears twice, the rightmost column wins.
						if (i == 0) {
							USERNAME_COLUMN_INDEX = -1;
							PHONE_COLUMN_INDEX = -1;
							for (int j = 0; j < st.getColumns(); j++) {
								// 遍历标题行,确定列的顺序
								if (st.getCell(j, i).getContents() != null
										&& st.getCell(j, i).getContents()
												.equals(USERNAME_COLUMN_TITLE)) {
									// The indexes are static and reset for each header. A title
									// missing from the header leaves its column unread.
									USERNAME_COLUMN_INDEX = j;
								} else if (st.getCell(j, i).getContents() != null
										&& st.getCell(j, i).getContents()
												.equals(PHONE_COLUMN_TITLE)) {
									PHONE_COLUMN_INDEX = j;
								}
							}
						} else {
							// Every data row adds a Contact, even one whose cells are both blank,
							// so blank rows inside the sheet become empty contacts.
							Contact contact = new Contact();
							if (USERNAME_COLUMN_INDEX >= 0
									&& st.getCell(USERNAME_COLUMN_INDEX, i).getContents() != null
									&& !st.getCell(USERNAME_COLUMN_INDEX, i)
											.getContents().equals("")) {
								contact.setUsername(st.getCell(
										USERNAME_COLUMN_INDEX, i).getContents());
							}
							
							if (PHONE_COLUMN_INDEX >= 0
									&& st.getCell(PHONE_COLUMN_INDEX, i).getContents() != null
									&& !st.getCell(PHONE_COLUMN_INDEX, i)
											.getContents().equals("")) {
								contact.getPhoneList().add(st.getCell(PHONE_COLUMN_INDEX, i).getContents());
							}
							contactList.add(contact);

						}
					}

				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (BiffException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (excelFileInputStream != null) {
						excelFileInputStream.close();
					}
					if (workbook != null) {
						workbook.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return contactList;
	}

	/**
	 * @description 判断文件路径，是否是文件夹
	 * @param filePath
	 *            文件路径
	 * @return 如果是，返回true；否则返回false;
	 */
	public static boolean isDirectory(String filePath) {
		// Returns false both for a plain file and for a path that does not exist.
		File excelFile = new File(filePath);
		return excelFile.isDirectory();
	}
}
