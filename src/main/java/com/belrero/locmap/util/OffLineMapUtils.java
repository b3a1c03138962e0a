package com.belrero.locmap.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OffLineMapUtils {

	/**
	 * Returns the offlineMap folder path ending in "/", creating both folders when missing, or an
	 * empty string when storage is not mounted.
	 */
	public static String getSdCacheDir(Context context) {

		String fileName;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();
			File sdDirDownload = new File(sdDir, "amapsdk"); 
			if (!sdDirDownload.exists()) {
				sdDirDownload.mkdir(); 
			}
			File f = new File(sdDirDownload, "offlineMap");
			if (!f.exists()) {
				f.mkdir(); 
			}
			fileName = f.toString() + "/";
		} else {
			fileName = "";
		}
		return fileName;
	}
}
