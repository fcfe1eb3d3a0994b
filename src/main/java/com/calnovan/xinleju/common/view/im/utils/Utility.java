/*
 * Static helpers for the IM screens. Their only shared state is one pinyin4j output format,
 * configured once when the class loads. The other helpers delegate to ActivityManager, NetUtil,
 * IMUtils or the ContentResolver and keep nothing between calls.
 */
package com.calnovan.xinleju.common.view.im.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.calnovan.im.IMUtils;
import com.calnovan.xinleju.common.utils.NetUtil;
import com.calnovan.xinleju.framework.util.DebugLog;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.List;

/**
 * im界面用的工具：前台界面、网络和im连接状态、Uri转文件路径、汉字转拼音。
 */
public class Utility {

	private static final String TAG = Utility.class.getSimpleName();

	private static final HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();

	static {
		// Configured once at class load and only read afterwards, by every hanziToPinyin call.
		PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 最上面的界面是否是cls
	 */
	@SuppressWarnings("deprecation")
	public static boolean isForegroundActivity(Context context, Class<?> cls) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested, and only its top activity is compared, by fully
		// qualified class name.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return false;
		}
		return cls.getName().equals(tasks.get(0).topActivity.getClassName());
	}

	public static boolean isNetworkConnected(Context context) {
		return NetUtil.checkNetWork(context);
	}

	/**
	 * im是否已连接并登录
	 */
	public static boolean isConnected() {
		return IMUtils.assertConnection(null);
	}

	public static boolean isDisconnected() {
		return !isConnected();
	}

	/**
	 * content://或file://的Uri转成本地文件路径，取不到时返回null
	 */
	public static String getFilePathFromContentUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already holds the path, so no query is needed.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Asks the provider for the DATA column; a provider without it makes
			// getColumnIndexOrThrow throw, and the catch turns that into a null result.
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			// Only the first row is read.
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			DebugLog.e(TAG, "", e);
		} finally {
			// Closed in finally so the cursor is released whether the query succeeds or fails.
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 汉字转成小写拼音（不带声调，ü写作v），其他字符转小写，如"张三A1"得"zhangsana1"
	 */
	public static String hanziToPinyin(String hanzi) {
		if (hanzi == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Works per char, so a character above U+FFFF is handled as two surrogate halves, each
		// appended unchanged.
		for (char c : hanzi.toCharArray()) {
			String[] pinyin = null;
			try {
				// pinyin4j returns null for non-Chinese characters; an exception is logged and
				// handled the same way.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN_FORMAT);
			} catch (Exception e) {
				DebugLog.e(TAG, "", e);
			}
			if (pinyin != null && pinyin.length > 0) {
				// A character with several readings contributes only the first one pinyin4j lists.
				sb.append(pinyin[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
