/*
 * drawItemView renders one item of type T into contentView through AQuery; getId returns a string
 * key for an item.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

public interface P2pAdapterInterface<T> {
		public void drawItemView(AQuery aq,T data,int position, View contentView,ViewGroup root);
		public String getId(T data);
}
