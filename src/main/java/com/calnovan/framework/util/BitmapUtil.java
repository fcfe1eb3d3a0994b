package com.calnovan.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：AQuery加载网络图片的选项和加载方法，图片下载和保存。
 */
public final class BitmapUtil {

	private static final String TAG = BitmapUtil.class.getSimpleName();

	/**
	 * 圆角半径大于图片边长的一半时按一半画，即圆形
	 */
	private static final int CIRCLE_ROUND = 10000;

	private static final int TIMEOUT = 15 * 1000;

	private BitmapUtil() {
	}

	/**
	 * 内存缓存，失败时显示defaultRes
	 * 
	 * @param fileCache
	 *            是否同时缓存到文件
	 */
	public static ImageOptions getLoadImageOptions(int defaultRes, boolean fileCache) {
		ImageOptions options = new ImageOptions();
		options.memCache = true;
		options.fileCache = fileCache;
		options.fallback = defaultRes;
		options.animation = AQuery.FADE_IN_NETWORK;
		return options;
	}

	public static ImageOptions getLoadImageOptionsEx(int defaultRes) {
		return getLoadImageOptionsEx(defaultRes, true);
	}

	/**
	 * 同getLoadImageOptions，加载过程中先显示defaultRes
	 */
	public static ImageOptions getLoadImageOptionsEx(int defaultRes, boolean fileCache) {
		ImageOptions options = getLoadImageOptions(defaultRes, fileCache);
		options.preset = BitmapFactory.decodeResource(AQUtility.getContext().getResources(), defaultRes);
		return options;
	}

	/**
	 * 圆形头像
	 */
	public static ImageOptions getCircleImageOptions(int defaultRes) {
		ImageOptions options = getLoadImageOptions(defaultRes, true);
		options.round = CIRCLE_ROUND;
		return options;
	}

	/**
	 * 把url的图片加载到aq当前选中的ImageView，url为空时显示默认图
	 */
	public static void loadImage(AQuery aq, String url, ImageOptions options) {
		if (TextUtils.isEmpty(url)) {
			if (options.fallback != 0) {
				aq.image(options.fallback);
			}
			return;
		}
		aq.image(url, options);
	}

	/**
	 * 同loadImage，先换成默认图再加载（列表里复用的View不会显示上一张图）
	 */
	public static void loadImageEx(AQuery aq, String url, ImageOptions options) {
		if (options.fallback != 0) {
			aq.image(options.fallback);
		}
		loadImage(aq, url, options);
	}

	/**
	 * 同步下载url到dir/fileName，在后台线程调用
	 */
	public static void saveImageFile(String url, String dir, String fileName) throws Exception {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File target = new File(folder, fileName);
		File temp = new File(folder, fileName + ".tmp");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("saveImageFile() " + url + " status " + code);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		// 下载完整后才换掉旧文件
		if (target.exists()) {
			target.delete();
		}
		if (!temp.renameTo(target)) {
			throw new Exception("saveImageFile() cannot rename " + temp);
		}
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
		} catch (Exception e) {
			DebugLog.e(TAG, "saveBitmapToFile()", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					DebugLog.e(TAG, "saveBitmapToFile()", e);
				}
			}
		}
	}

	public static int dip2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
