/*
 * Callback that lets generic adapters identify items by string id and draw each item view.
 */
package com.calnovan.xinleju.common.view;

import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

public interface CommonAdapterCallback<T> {
	String getId(T obj);
	void drawItemView(AQuery aq, T obj, int position, View itemView, ViewGroup root);
}
