/*
 * Full-screen pager with one zoomable PhotoView per image id from the intent. Each image is loaded
 * through ImageLoader via XyreResApi.getImageUrl. A "3/5"-style counter follows the page, and a
 * single tap on any image closes the screen.
 */
package com.calnovan.xinleju.common.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.widget.photoview.PhotoView;
import com.calnovan.xinleju.common.widget.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：左右翻页，可缩放，单击关闭。
 * Extras: "imgs", the list of image ids (or http URLs), shown in full size from the image
 * server; "position", the one to open on.
 */
public class CommonImgZoomActivity extends Activity implements PhotoViewAttacher.OnViewTapListener {

	private List<String> imgs;
	private TextView indexText;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_img_zoom);
		imgs = (List<String>) getIntent().getSerializableExtra("imgs");
		// A missing extra becomes an empty list, so the pager has no pages and the counter stays
		// blank instead of failing on null.
		if (imgs == null) {
			imgs = new ArrayList<String>();
		}
		indexText = (TextView) findViewById(R.id.img_zoom_index);
		ViewPager pager = (ViewPager) findViewById(R.id.img_zoom_pager);
		pager.setAdapter(new ZoomPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position);
		// Called by hand because onPageSelected does not fire when the start page is 0, the
		// pager's current page already.
		showIndex(position);
	}

	private void showIndex(int position) {
		// Shows the 1-based page over the total: position 2 of 5 images gives 3/5.
		indexText.setText(imgs.isEmpty() ? "" : (position + 1) + "/" + imgs.size());
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}

	private class ZoomPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each position gets a fresh view that destroyItem removes. The view itself is the
			// page key, which isViewFromObject compares by identity.
			PhotoView photoView = new PhotoView(CommonImgZoomActivity.this);
			// Every page sends taps to the activity, which then finishes.
			photoView.setOnViewTapListener(CommonImgZoomActivity.this);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(XyreResApi.getImageUrl(imgs.get(position)), photoView);
			return photoView;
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
}
