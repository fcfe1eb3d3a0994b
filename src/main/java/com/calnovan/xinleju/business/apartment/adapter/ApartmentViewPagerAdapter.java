/*
 * Supplies a ViewPager with one prebuilt page per entry in imageList, each an ImageView loaded
 * from the entry's URL. Pages are inflated once in the constructor and kept in mViews, so
 * instantiateItem only attaches the stored view and destroyItem detaches it, with the view itself
 * serving as the page key. The type given at construction fixes what a tap does: 0 opens
 * NewHouseDetailActivity for the image's house, 1 opens AmusementWebViewActivity with the whole
 * image item, and any other value adds no click handler.
 */
package com.calnovan.xinleju.business.apartment.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.lidroid.xutils.BitmapUtils;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.AmusementWebViewActivity;
import com.calnovan.xinleju.business.apartment.NewHouseDetailActivity;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;

import java.util.ArrayList;
import java.util.List;

public class ApartmentViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> mViews;
	private Context mContext;
	private int mtype;

	private List<NewHouseBean.ImgList> imageList;
	private AQuery aq;
	private ImageOptions iconOptions;
	private LayoutInflater mInflater;

	public ApartmentViewPagerAdapter(Context context, int type, List<NewHouseBean.ImgList> imageList) {
		mContext = context;
		mtype = type;
		mViews = new ArrayList<View>();
		this.imageList = imageList;
		aq = new AQuery(context);
		iconOptions = BitmapUtil.getLoadImageOptionsEx(R.drawable.photo_normal);
		if (mInflater == null) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// The page count is fixed here from imageList's size; entries added to or removed from
		// imageList afterwards change no pages.
		for (int i = 0; i < imageList.size(); i++) {
			View view = mInflater.inflate(R.layout.viewpager_header_item, null);
			mViews.add(view);
		}
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are keyed by their own view, which matches the view returned from instantiateItem.
		return arg0.equals(arg1);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		((ViewPager) container).addView(mViews.get(position));
		ImageView imageView = (ImageView) mViews.get(position).findViewById(R.id.iv_header_item);
		final String url = imageList.get(position).imgurl;

		// A new xUtils BitmapUtils is made on each instantiation and reloads the URL into the
		// page's ImageView every time the page is attached.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.display(imageView, url);
		if (mtype == 0) {
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NewHouseDetailActivity.class);
					intent.putExtra("houseid", imageList.get(position).houseid);
					intent.putExtra("imgurl", url);
					intent.putExtra("tag", "autopager");
					mContext.startActivity(intent);
				}
			});
		} else if (mtype == 1) {
			// Captured per instantiation so the listener sends the item bound to this page.
			final NewHouseBean.ImgList imgItem = imageList.get(position);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AmusementWebViewActivity.class);
					intent.putExtra("activeBean", imgItem);
					mContext.startActivity(intent);
				}
			});
		}
		return mViews.get(position);
	}
}
