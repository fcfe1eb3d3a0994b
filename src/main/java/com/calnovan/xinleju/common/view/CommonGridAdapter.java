/*
 * Generic grid adapter that keeps items in a list, draws each cell through a CommonAdapterCallback
 * and can redraw a single visible cell by item id or position. getItemPosById finds an item's
 * index, getViewByIdx maps that index to an on-screen child, and refreshItemView redraws it in
 * place. listSize holds a separate total set by the caller, independent of how many items are
 * loaded.
 */
package com.calnovan.xinleju.common.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class CommonGridAdapter<T> extends BaseAdapter {
    
	private AQuery aq;
	private Activity mActivity;
    private GridView mGridView;
	private int mItemLayoutId;
	private CommonAdapterCallback<T> mCallback;
	
    public CommonGridAdapter(Activity activity, GridView gridView, int itemLayoutId,
    		CommonAdapterCallback<T> callback) {
    	mActivity = activity;
    	mGridView = gridView;
    	mItemLayoutId = itemLayoutId;
    	mCallback = callback;
    	aq = new AQuery(mActivity);
    }
    
    /**
     * Total count from setSize. addItems and setItems leave it alone, and only clearItems zeroes
     * it.
     */
    private int listSize = 0;
	private ArrayList<T> dataList = new ArrayList<T>();
	
	public ArrayList<T> getList() {
		return dataList;
	}
	/*获取总条数*/
	public void setSize(int size) {
		listSize = size;
	}
	public int getSize() {
		return listSize;
	}
	
	public void clearItems() {
    	dataList.clear();
    	listSize = 0;
    }
    
    public void addItems(List<T> list) {
    	dataList.addAll(list);
    }
	
	public void setItems(ArrayList<T> list){
		// Adopts the caller's list itself, so later changes to it show in the adapter; null
		// becomes an empty list.
		dataList = list != null ? list : new ArrayList<T>();
	}

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        if (position >= 0 && position < getCount()) {
        	return dataList.get(position);
        } else {
        	return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public View getViewById(String id) {
    	int pos = getItemPosById(id);
    	return getViewByIdx(pos);
    }
    
    public View getViewByIdx(int idx) {
    	// Only visible cells have views. Example: with first visible position 10 and 6 children,
    	// index 12 gives child 2 and index 16 gives null.
    	if (idx >= 0 && idx >= mGridView.getFirstVisiblePosition() &&
    			idx < mGridView.getFirstVisiblePosition() + mGridView.getChildCount()) {
    		return mGridView.getChildAt(idx - mGridView.getFirstVisiblePosition());
    	} else {
    		return null;
    	}
    }

    public int getItemPosById(String id) {
    	int n = 0;
    	for (T info : dataList) {
    		// The first case-insensitive match wins, and getId must not return null.
    		if (mCallback.getId(info).equalsIgnoreCase(id)) {
    			return n;
    		}
    		n++;
    	}
    	return -1;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// aq.inflate reuses convertView when possible, and recycle points aq at this view so the
    	// callback's lookups stay inside the cell.
    	View view = aq.inflate(convertView, mItemLayoutId, parent);
    	T data = getItem(position);
    	if (data != null) {
            aq.recycle(view);
            mCallback.drawItemView(aq, data, position, view, parent);
    	}
        return view;
    }

    public void refreshViewById(String id) {
    	int idx = getItemPosById(id);
    	if (idx >= 0) {
    		T info = getItem(idx);
    		View view = getViewByIdx(idx);
    		refreshItemView(info, idx, view);
    	}
    }
    
    public void refreshViewByPos(int pos) {
    	if (pos >= 0) {
    		T info = getItem(pos);
    		View view = getViewByIdx(pos);
    		refreshItemView(info, pos, view);
    	}
    }

    private void refreshItemView(final T data, final int position, final View convertView) {
    	if (data != null && convertView != null && position >= 0) {
            aq.recycle(convertView);
            mCallback.drawItemView(aq, data, position, convertView, mGridView);
    	}
    }
}
