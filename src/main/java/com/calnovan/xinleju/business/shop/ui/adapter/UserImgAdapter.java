/*
 * Feeds a grid of user photo cells from a UserPhoto list. Each cell is inflated once and then
 * reused through a ViewHolder that caches its image view. setData replaces the list and refreshes,
 * while addPhoto extends it without a refresh.
 */
package com.calnovan.xinleju.business.shop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.umeng.fb.util.Log;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.UserPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * getCount always reports 7 whatever the list holds. getItem for a position at or past
 * photos.size() returns null.
 */
public class UserImgAdapter extends BaseAdapter {
	 /**
	  * setData stores the caller's list itself; if null is passed, getItem throws when it reads
	  * photos.size().
	  */
	 List<UserPhoto> photos = new ArrayList<UserPhoto>();// 获取图片集合
	Context context;
	LayoutInflater inflater;
	public UserImgAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);	
	}
	
	public void setData(List<UserPhoto> photos) {
		this.photos = photos;
		notifyDataSetChanged();
	}
	
	public void addPhoto(UserPhoto photo) {
	    // Because getCount is fixed, appending does not change how many cells the grid shows.
	    photos.add(photo);
	}

	@Override
	public int getCount() {
		return 7;
	}

	@Override
	public UserPhoto getItem(int position) {
		if (position < 0 || position >= photos.size()) {
			return null;
		}
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.user_gridviewitem, null);
			// The image view is looked up only when a cell is first inflated; recycled cells get
			// it back from the tag.
			viewHolder.iv_head_img =(ImageView) convertView.findViewById(R.id.gv_item_user_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder =(ViewHolder) convertView.getTag();
		}
		  Log.e("infe", "1111");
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
