package com.calnovan.xinleju.framework.ui.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView adapter interface.
 */
public interface WheelViewAdapter {

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * @param observer the object to unregister.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Get a View that displays the data at the specified position in the data set.
	 * @param index index of the item whose view we want.
	 * @param itemView the old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using.
     * @param parent the parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	public View getItem(int index, View itemView, ViewGroup parent);
	
    /**
     * Get an empty View that displays the empty data.
     * @param itemView the old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using.
     * @param parent the parent that this view will eventually be attached to
     * @return An empty View.
     */
    public View getEmptyItem(View itemView, ViewGroup parent);
	
	/**
	 * Get the total number of data items managed by the Adapter.
	 * @return how many items are available from this adapter.
	 */
	public int getItemsCount();
}
