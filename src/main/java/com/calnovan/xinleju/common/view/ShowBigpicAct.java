/*
 * Full-screen image viewer. onCreate reads a list of image URLs and a start index from the
 * launching Intent, wraps each URL in an ImageDisplayHolder, and hands that list to a ViewPager
 * adapter, which builds a zoomable PhotoView page for a position when the pager asks for it. Each
 * page change updates an "index/total" title. A tap on any image toggles the title bar. The shared
 * ImageLoader is paused, resumed and stopped along with the activity lifecycle.
 */
package com.calnovan.xinleju.common.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.BaseActivity;
import com.calnovan.xinleju.common.widget.photoview.PhotoView;
import com.calnovan.xinleju.common.widget.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class ShowBigpicAct extends BaseActivity implements ViewPager.OnPageChangeListener,
	PhotoViewAttacher.OnViewTapListener {

	private ArrayList<String> thums;
	private boolean orgin;
	@ViewInject(R.id.showbigpic_vp)
	private ViewPager vp;
	private int currentPosition;
	private BigPicPagerAdapter adapter;
	
	private List<ImageDisplayHolder> imageDisplayHolderList;
	private ImageLoader imageLoader;
	@ViewInject(R.id.title_bg)
	private View titleBar;
	/**
	 * Tracks whether titleBar is visible; it starts true and flips on every image tap.
	 */
	private boolean isShow=true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Zero-based index of the first page to show; it is 0 when the extra is absent.
		currentPosition = intent.getIntExtra("currentPosition", 0);
		setContentView(R.layout.activity_showbigpic);
		vp = (ViewPager)findViewById(R.id.showbigpic_vp);
		adapter = new BigPicPagerAdapter();
		thums = intent.getStringArrayListExtra("data");
		
		imageDisplayHolderList = new ArrayList<ImageDisplayHolder>();
		// One holder per URL, in Intent order, so page position i shows thums.get(i).
		for(int i=0; i<thums.size(); i++){
			imageDisplayHolderList.add(new ImageDisplayHolder(thums.get(i)));
		}
		adapter.setData(imageDisplayHolderList);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);
		vp.setCurrentItem(currentPosition);
		// Starting on the first page counts as one arrival at an edge, so the next idle state at
		// page 0 brings count to 2 straight away.
		if(currentPosition == 0){
			count++;
		}
		setGLeft(true, R.drawable.back);
		// The title is one-based: a start index of 2 with five URLs shows "3/5".
		setGCenter(true, (currentPosition+1)+"/"+adapter.getCount());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// ImageLoader.getInstance returns a process-wide singleton, so stopping or pausing it here
		// also affects any other screen that uses it until resume is called.
		imageLoader.stop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.pause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
	}
	
	private class ImageDisplayHolder {
		private PhotoView photoView;
		private String imageUrl;
		private int currentPosition;
		
		public ImageDisplayHolder(String url){
			this.imageUrl = url;
		}
		
		/**
		 * Builds a fresh page view each time the adapter instantiates this position. photoView is
		 * overwritten each time, so it refers to the most recent view built for this holder.
		 */
		public View getMainView(){
			RelativeLayout rootLayout = new RelativeLayout(ShowBigpicAct.this);
			photoView = new PhotoView(ShowBigpicAct.this);
			RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			photoView.setLayoutParams(phoneParams);
			rootLayout.addView(photoView);
			photoView.setOnViewTapListener(ShowBigpicAct.this);
			imageLoader.displayImage(this.imageUrl, photoView);
			return rootLayout;
		}
	}
	
	private class BigPicPagerAdapter extends PagerAdapter{
		private List<ImageDisplayHolder>  imageDisplayHolderList = new ArrayList<ImageDisplayHolder>();
		public BigPicPagerAdapter() {
		}
		
		public void setData(List<ImageDisplayHolder> imageDisplayHolderList){
			// Keeps the caller's list by reference, so the adapter and the activity share one list
			// object.
			this.imageDisplayHolderList = imageDisplayHolderList;
			this.notifyDataSetChanged();
		}
		public ImageDisplayHolder getViewHolder(int position){
			return imageDisplayHolderList.get(position);
		}
		
		@Override
		public int getCount() {
			return imageDisplayHolderList.size();
		}
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageDisplayHolder diaplayHolder = imageDisplayHolderList.get(position);
			View rootView = diaplayHolder.getMainView();
			// The page view itself is returned as the key object. That is why isViewFromObject
			// compares by identity and destroyItem casts the key back to View.
			container.addView(rootView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			return rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	
	/**
	 * Last selected page index, written only by onPageSelected; it starts at 0.
	 */
	int currentPot;
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// Each time scrolling settles on the first or last page, count grows by one; settling on
		// any other page resets it to 0. showToast turns true from the second consecutive settle
		// at an edge. For example, settling on the last page gives count 1 (false), and swiping
		// past the end and settling again gives count 2 (true).
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			if (currentPot == 0 || currentPot == (adapter.getCount() - 1)) {
				count++;
				if (count >= 2)
					showToast = true;
				else
					showToast = false;
			} else {
				count = 0;
			}
			if ((currentPot == 0) && showToast) {
			} else if (currentPot == (adapter.getCount() - 1)) {
			}
		}
	}

	
	
	boolean showToast = false;
	int count = 0;
	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	
	@Override
	public void onPageSelected(int position) {
		this.currentPot = position;
		setGCenter(true, (position+1)+"/"+adapter.getCount());
		ImageDisplayHolder display = adapter.getViewHolder(position);
		PhotoView view = display.photoView;
	}
	
	

	@Override
	public void onViewTap(View view, float x, float y) {
		// GONE rather than INVISIBLE, so the bar takes no layout space while hidden; the next tap
		// restores it.
		if(isShow){
			titleBar.setVisibility(View.GONE);
			isShow=false;
		}else{
			titleBar.setVisibility(View.VISIBLE);
			isShow=true;
		}
	}
}
