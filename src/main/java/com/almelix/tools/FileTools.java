package com.almelix.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具 for the head photo.
 */
public class FileTools {

	/**
	 * 是否有SD卡 (external storage mounted)
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Creates (when missing) external storage dir + fileDir and the file fileName in it, and
	 * returns its file: uri.
	 */
	public static Uri getUriByFileDirAndFileName(String fileDir, String fileName) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), fileDir);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建目录: " + dir);
		}
		File file = new File(dir, fileName);
		if (!file.exists() && !file.createNewFile()) {
			throw new IOException("无法创建文件: " + file);
		}
		return Uri.fromFile(file);
	}

	/**
	 * The file behind a file: or content: uri; null when no path is found.
	 */
	public static File getFileByUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			return new File(uri.getPath());
		}
		if ("content".equals(scheme)) {
			String path = null;
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0) {
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
			if (path != null) {
				return new File(path);
			}
		}
		return null;
	}
}
