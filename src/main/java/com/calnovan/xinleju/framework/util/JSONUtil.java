/*
 * Normalizes a response string so that Message.Lists.List is always a JSON array. If it is already
 * an array, or anything fails to parse, the input string comes back unchanged.
 */
package com.calnovan.xinleju.framework.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JSONUtil {
	private static final String TAG = JSONUtil.class.getSimpleName();

	private JSONUtil() {
	}

	/**
	 * 检查List，如果不是jsonArray，将其转换为jsonArray
	 * 
	 * @param json
	 * @return
	 */
	public static String handle(String json) {
		String result = json;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject MessageJSONObject = jsonObject.getJSONObject("Message");
			
			if (MessageJSONObject.has("Lists")) {
				JSONObject ListsJSONObject = MessageJSONObject.getJSONObject("Lists");
				if (null != ListsJSONObject) {
					try {
						// This only probes the value; an exception means List holds something
						// other than an array.
						ListsJSONObject.getJSONArray("List");
					} catch (Exception e) {
						// For example, the object {"Id":1} becomes the text [{"Id":1}], and an
						// empty string becomes [].
						String list = ListsJSONObject.getString("List");
						String listJson = "[";
						if(!TextUtils.isEmpty(list)){
							listJson =listJson + list;
						}
						listJson = listJson + "]";
						ListsJSONObject.put("List", new JSONArray(listJson));
						// The string is re-serialized only when List was rewritten.
						result = jsonObject.toString();
					}
				}
			}
			
		} catch (Exception e) {
		}
		
		// If Message or List is missing, the outer catch means the original json is returned.
		return result;
	}
}
