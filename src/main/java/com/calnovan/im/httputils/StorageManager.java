package com.calnovan.im.httputils;

import android.content.Context;

import java.io.File;

/**
 * Where the IM files live: raw files and thumbnails in two folders of the app's storage, named by
 * the file's server name.
 */
public class StorageManager {

	private static StorageManager mInstance;

	private File mRoot;

	private StorageManager(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		mRoot = new File(base, "im");
	}

	public static void init(Context context) {
		mInstance = new StorageManager(context.getApplicationContext());
	}

	public static StorageManager getInstance() {
		return mInstance;
	}

	public File getFilesPath(String name, boolean thumbnail) {
		File dir = new File(mRoot, thumbnail ? "thumbnail" : "raw");
		dir.mkdirs();
		return new File(dir, name);
	}
}
