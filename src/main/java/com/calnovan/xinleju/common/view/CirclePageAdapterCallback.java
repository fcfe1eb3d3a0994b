/*
 * Callback that draws one item of type T through a positioned AQuery.
 */
package com.calnovan.xinleju.common.view;

import com.androidquery.AQuery;

public interface CirclePageAdapterCallback<T> {
	void drawItem(AQuery aq, T obj, int position);
}
