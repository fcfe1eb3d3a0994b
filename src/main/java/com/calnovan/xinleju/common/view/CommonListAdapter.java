/*
 * Generic list adapter that draws rows through a CommonAdapterCallback and can look up and redraw
 * one visible row in place by item id or position. Indices into dataList are shifted by the
 * ListView's header count before they are matched to on-screen children. mIsComplete is a flag
 * that callers set with setComplete and that clearItems resets.
 */
package com.calnovan.xinleju.common.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class CommonListAdapter<T> extends BaseAdapter {
    
	private AQuery aq;
	private Activity mActivity;
    private ListView mListView;
	private int mItemLayoutId;
	private CommonAdapterCallback<T> mCallback;
	
    public CommonListAdapter(Activity activity, ListView listView, int itemLayoutId,
    		CommonAdapterCallback<T> callback) {
    	mActivity = activity;
    	mListView = listView;
    	mItemLayoutId = itemLayoutId;
    	mCallback = callback;
    	aq = new AQuery(mActivity);
    }
    
    /**
     * Changed only by setComplete and clearItems; addItems does not touch it.
     */
    private boolean mIsComplete = false;
	private ArrayList<T> dataList = new ArrayList<T>();
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<T> getList() {
		return dataList;
	}
	
	public boolean isComplete() {
		return mIsComplete;
	}
	
	public void setComplete() {
		mIsComplete = true;
	}
	
	public void clearItems() {
    	dataList.clear();
    	mIsComplete = false;
    }
    
    public void addItems(List<T> list) {
    	dataList.addAll(list);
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
    	// ListView positions count headers. Example: with 2 headers, first visible position 1 and
    	// 5 children, idx 3 is position 5 and child 4, while idx 4 is position 6 and gives null.
    	if (idx >= 0 && mListView.getHeaderViewsCount() + idx >= mListView.getFirstVisiblePosition() &&
    			mListView.getHeaderViewsCount() + idx < mListView.getFirstVisiblePosition() + mListView.getChildCount()) {
    		return mListView.getChildAt(mListView.getHeaderViewsCount() + idx - mListView.getFirstVisiblePosition());
    	} else {
    		return null;
    	}
    }

    public int getItemPosById(String id) {
    	int n = 0;
    	for (T info : dataList) {
    		// Returns the first case-insensitive match, or -1 if none; getId must not return null.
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
    	// callback's lookups stay inside the row.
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
    	// Redraws only when pos holds an item and its row is on screen; otherwise nothing happens.
    	if (pos >= 0) {
    		T info = getItem(pos);
    		View view = getViewByIdx(pos);
    		refreshItemView(info, pos, view);
    	}
    }

    private void refreshItemView(final T data, final int position, final View convertView) {
    	if (data != null && convertView != null && position >= 0) {
            aq.recycle(convertView);
            mCallback.drawItemView(aq, data, position, convertView, mListView);
    	}
    }
    
    public interface Item<T> {
		public boolean modify(T data);
	}
}
