package com.calnovan.framework.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.androidquery.util.AQUtility;

public final class CommonUtil {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private CommonUtil() {
	}

	/**
	 * 在主线程弹出Toast，任何线程都可以调用。duration为Toast.LENGTH_SHORT(0)或Toast.LENGTH_LONG(1)。
	 */
	public static void toast(final int duration, final String text) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AQUtility.getContext(), text,
						duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			HANDLER.post(show);
		}
	}
}
