/*
 * Resolves a Uri to a filesystem path.
 */
package com.fenvatia.imdemo.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtil {

	/**
	 * Uri 对应的本地文件路径：file 类直接取路径，content 类查媒体库的 _data 列；取不到时为 null
	 */
	public static String getPath(Context context, Uri uri) {
		// Scheme comparison ignores case; a Uri without a scheme fails both tests and returns
		// null.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String path = null;
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				// Only the first row is read; an empty cursor or a null query result leaves path
				// null, and the cursor is closed either way.
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				}
				cursor.close();
			}
			return path;
		}
		return null;
	}
}
