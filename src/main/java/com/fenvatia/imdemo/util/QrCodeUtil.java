/*
 * Turns a Consumer into vCard-style text for a QR code and writes a Bitmap to disk as a JPEG.
 * getQRContent walks the fields declared by the consumer's runtime class and emits one line per
 * recognised field name, reading each value through its getter. transBitmapToImg creates the
 * target directory and file as needed and then compresses the bitmap into it.
 */
package com.fenvatia.imdemo.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.fenvatia.imdemo.controller.consumer.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class QrCodeUtil {

    public static String getQRContent(Consumer consumer) {
        StringBuffer sb = new StringBuffer();
        // getDeclaredFields covers only the runtime class itself, so fields inherited from a
        // superclass are not visited, and the output line order follows the order in which
        // reflection returns the fields.
        Field[] fields = consumer.getClass().getDeclaredFields();
        sb.append("BEGIN:VCARD");
        Field item = null;
        String fieldName = "";
        // Field names not listed below produce no line, and a null getter value is written as the
        // text "null" through string concatenation.
        for (int i = 0, len = fields.length; i < len; i++) {
            item = fields[i];
            fieldName = item.getName();
            if (fieldName == "id") {
                continue;
            }

            if ("name".equals(fieldName)) {
                sb.append("\nFN:" + consumer.getName());
            } else if ("fax".equals(fieldName)) {
                sb.append("\nTEL;WORK;FAX:" + consumer.getFax());
            } else if ("cellPhone".equals(fieldName)) {
                sb.append("\nTEL;CELL:" + consumer.getCellPhone());
            } else if ("email".equals(fieldName)) {
                sb.append("\nEMAIL;WORK:" + consumer.getEmail());
            } else if ("tel".equals(fieldName)) {
                sb.append("\nTEL;WORKTEL:" + consumer.getTel());
            } else if ("remark".equals(fieldName)) {
                sb.append("\nNOTE:" + consumer.getRemark());
            } else if ("webSite".equals(fieldName)) {
                sb.append("\nURL:" + consumer.getWebSite());
            } else if ("company".equals(fieldName)) {
                sb.append("\nORG:" + consumer.getCompany());
            } else if ("companyAddress".equals(fieldName)) {
                sb.append("\nADR;WORK:" + consumer.getCompanyAddress());
            } else if ("department".equals(fieldName)) {
                sb.append("\nDEPT:" + consumer.getDepartment());
            } else if ("jobTitle".equals(fieldName)) {
                sb.append("\nPOSITION:" + consumer.getJobTitle());
            } else if ("im".equals(fieldName)) {
                sb.append("\nIM:" + consumer.getIm());
            } else if ("postCode".equals(fieldName)) {
                sb.append("\nPOSTCODE:" + consumer.getPostCode());
            } else if ("livePhol".equals(fieldName)) {
                sb.append("\nLIVEPH:" + consumer.getLivePhol());
            } else if ("homeAdd".equals(fieldName)) {
                sb.append("\nHOMEADD:" + consumer.getHomeAdd());
            } else if ("homeTel".equals(fieldName)) {
                sb.append("\nHOMETEL:" + consumer.getHomeTel());
            } else if ("birthday".equals(fieldName)) {
                sb.append("\nBIRTHDAY:" + consumer.getBirthday());
            }
        }
        // Output is "BEGIN:VCARD", one line per matched field, then "FROMQRENCODE" and
        // "END:VCARD", joined by "\n".
        sb.append("\nFROMQRENCODE");
        sb.append("\nEND:VCARD");
        return sb.toString();
    }

    public static void transBitmapToImg(Bitmap mBitmap,String path,String bitNewName){
        File dirs = new File(path);
        if (!dirs.exists()) {
			// mkdirs creates any missing parent directories too; its result is not checked.
			dirs.mkdirs();
		}
        File f = new File(dirs, bitNewName);
        if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        try {
			// FileOutputStream truncates an existing file, so an older image with the same name is
			// overwritten.
			FileOutputStream out = new FileOutputStream(f);
			try {
				// Quality 100 is the highest JPEG setting; the finally block closes the stream
				// even if compress or flush throws.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			Log.i("transBitmapToImg", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
