/*
 * Returns the path of an offline-map cache folder on external storage, with a trailing slash, and
 * creates amapsdk/offlineMap under the storage root when it is missing.
 */
package com.belrero.locmap.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OffLineMapUtils {

	public static String getSdCacheDir(Context context) {

		String dirPath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			File amapDir = new File(sdDir, "amapsdk"); 
			if (!amapDir.exists()) {
				amapDir.mkdir(); 
			}
			File offlineMapDir = new File(amapDir, "offlineMap");
			if (!offlineMapDir.exists()) {
				offlineMapDir.mkdir(); 
			}
			dirPath = offlineMapDir.toString() + "/";
		} else {
			// When external storage is not mounted, callers get an empty string instead of a path.
			dirPath = "";
		}
		return dirPath;
	}
}
