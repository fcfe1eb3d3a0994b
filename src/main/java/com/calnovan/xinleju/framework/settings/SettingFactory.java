/*
 * Builds an ISetting backed by SharedPreferences opened in private mode under the given file name.
 * Calls with the same name share one store.
 */
package com.calnovan.xinleju.framework.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以SharedPreferences保存的设置，name为文件名
 */
public final class SettingFactory {

	private SettingFactory() {
	}

	public static ISetting newInstance(Context context, String name) {
		return new PreferenceSetting(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	private static final class PreferenceSetting implements ISetting {

		private final SharedPreferences preferences;

		PreferenceSetting(SharedPreferences preferences) {
			this.preferences = preferences;
		}

		@Override
		public void setSetting(String key, String value) {
			// commit writes synchronously, so the value is on disk before this returns. Its
			// boolean result is discarded.
			preferences.edit().putString(key, value).commit();
		}

		@Override
		public String getString(String key) {
			// Returns null, never "", for a key that was never saved, as ISetting promises.
			return preferences.getString(key, null);
		}
	}
}
