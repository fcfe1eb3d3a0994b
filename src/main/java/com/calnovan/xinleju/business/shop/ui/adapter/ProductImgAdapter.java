/*
 * Backs an image grid from a mixed list. String entries are taken as local file paths and loaded
 * through Universal Image Loader, and Integer entries are used as drawable resource ids. setItems
 * swaps the list without a refresh and setData swaps it and refreshes. addPhoto appends without a
 * refresh, so after setItems or addPhoto the caller must call notifyDataSetChanged for the grid to
 * update.
 */
package com.calnovan.xinleju.business.shop.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.UserPhoto;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductImgAdapter extends BaseAdapter {
	private static final String TAG = ProductImgAdapter.class.getSimpleName();
    /**
     * setItems and setData keep the caller's list itself, so later changes the caller makes to it
     * show up on the next redraw.
     */
    List<Object> photos = new ArrayList<Object>();
	Context context;
	LayoutInflater inflater;
	public ProductImgAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);	
	}
	
	public void setItems(List<Object> photos) {
		this.photos = photos;
	}
	
	public void setData(List<Object> photos) {
		this.photos = photos;
		notifyDataSetChanged();
	}
	
	public void addPhoto(UserPhoto photo) {
	    // A UserPhoto matches neither branch in getView, so its cell shows the image view as
	    // inflated.
	    photos.add(photo);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on every call, and any recycled convertView is replaced.
			convertView = inflater.inflate(R.layout.pic_uplaod_griditem, null);
		Object itemInfo = photos.get(position);
		ImageView pic = (ImageView) convertView.findViewById(R.id.gv_item_view);
		if(itemInfo instanceof String){
    		try{
                ImageLoader.getInstance().displayImage(
                        Uri.fromFile(new File((String) itemInfo)).toString(), pic);
    		}catch(Exception e){
    		    DebugLog.e(TAG, "getView()", e);
    		}
    		return convertView;
		}else if(itemInfo instanceof Integer){
			pic.setImageResource((Integer)itemInfo);
			return convertView;	
		}
		return convertView;
		
	}
	public void addPic(){
		
	}
	public void setHeadImg(int position){
		
	}
	
	public void showBigPhoto(int position){
		
	}
	
	class ViewHolder{
		ImageView iv_head_img;
	}
}
