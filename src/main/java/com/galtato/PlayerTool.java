/*
 * Static helpers for primary external storage: its path, whether it is mounted, and its total and
 * free space in whole megabytes.
 */
package com.galtato;

import android.os.Environment;
import android.os.StatFs;

import java.util.ArrayList;
import java.util.List;

//存储卡工具
public class PlayerTool {

	//存储卡路径,第一个是主外部存储
	public static List<String> getSdcardPath() {
		List<String> paths = new ArrayList<String>();
		paths.add(Environment.getExternalStorageDirectory().getPath());
		return paths;
	}

	public static boolean sdcardIsExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	//{总容量, 剩余容量},单位MB
	public static long[] readSdCardSurplus(String path) {
		StatFs sf = new StatFs(path);
		long mb = 1024 * 1024;
		// Integer division truncates, so 1,572,864 available bytes (1.5 MB) give 1, and anything
		// under 1 MB gives 0.
		return new long[] { sf.getTotalBytes() / mb, sf.getAvailableBytes() / mb };
	}
}
