/*
 * Returns the absolute path of fileName inside an image folder under the app storage directory.
 * The folder is created first if it is missing, but the file itself never is.
 */
package com.calnovan.xinleju.common.utils;

import com.calnovan.xinleju.MainApplication;

import java.io.File;

public class FileUtils {

	/**
	 * 默认的保存位置：应用存放文件目录下的image文件夹（有外部存储时在外部存储上）
	 */
	public static String getDftSavePath(String fileName) {
		File dir = new File(MainApplication.yidumiStorageDir(), "image");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName).getAbsolutePath();
	}
}
