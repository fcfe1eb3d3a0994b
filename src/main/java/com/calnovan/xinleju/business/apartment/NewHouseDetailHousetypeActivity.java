/*
 * Shows the floor-plan pictures of one house, grouped by plan type, with one tab per type and a
 * swipeable pager of images for the selected type. The flow runs onCreate, then initDisplay to
 * bind the header and views, then initData to request pictures for the intent's "houseid". The
 * request callback fills tabList and imageList in step, so index i in both refers to the same
 * type, and then calls dealData to build the tabs and show the first type's images. A tab click
 * moves the cursor from currentTab to the clicked index and swaps in a new adapter. Each adapter
 * rebuilds the radio-dot indicator, which page changes then keep in sync.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.HouseTypePicBean;
import com.calnovan.xinleju.business.apartment.bean.HouseTypePicBean.ImgList;
import com.calnovan.xinleju.business.apartment.bean.HouseTypePicBean.TypeList;
import com.calnovan.xinleju.business.apartment.fragment.ImageDetailFragment;
import com.calnovan.xinleju.business.apartment.protocol.XyreHouseApi;
import com.calnovan.xinleju.common.widget.LazyViewPager;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.util.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * 户型
 */
public class NewHouseDetailHousetypeActivity extends FragmentActivity implements View.OnClickListener {
	private AQuery aq;
	private Intent intent;

	private String houseid;

	private LinearLayout llTab;
	private ImageView ivCursor;
	private RadioGroup rgIndicator;
	private LazyViewPager vpHouseType;
	private ImagePagerAdapter mAdapter;

	/**
	 * Width of one tab in pixels. It is read on the first click, because a view reports width 0
	 * before layout, and it is then used to turn tab indexes into cursor offsets.
	 */
	private int textViewW = 0;
	/**
	 * Index of the tab that is selected now. The next cursor animation starts from this tab's
	 * offset.
	 */
	private int currentTab = 0;
	/**
	 * Entry i holds the pictures of the type named by tabList entry i. Both lists are filled
	 * together and must keep the same order.
	 */
	private List<ArrayList<ImgList>> imageList = new ArrayList<ArrayList<ImgList>>();
	private List<String> tabList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_house_detail_type);
		aq = new AQuery(this);
		intent = getIntent();

		initDisplay();
		initData();
	}

	private void initData() {
		houseid = intent.getStringExtra("houseid");
		final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog.show(this);
		BaseProtocol<HouseTypePicBean> request = XyreHouseApi.getNewHouseTypePic(houseid);
		request.callback(new AjaxCallback<HouseTypePicBean>() {
			@Override
			public void callback(String url, HouseTypePicBean object, AjaxStatus status) {
				loadingDialog.cancel();
				// Only a response that was not aborted, has a result and returned HTTP 200 builds
				// the tabs. Otherwise the dialog is still dismissed and the screen keeps no tabs.
				if (!getAbort() && result != null && status.getCode() == 200) {

					ArrayList<TypeList> typeList = object.data.typeList;
					// dealData runs only when there is at least one type, so the tab count it
					// later divides the screen width by is never zero.
					if (typeList != null && !typeList.isEmpty()) {
						for (TypeList type : typeList) {
							tabList.add(type.typeName);
							imageList.add(type.imgList);
						}
						dealData();
					}
				}
			}
		});
		request.execute(aq, -1L);
	}

	private void initDisplay() {
		aq.id(R.id.apartment_header_left_layout).clicked(this);
		aq.id(R.id.apartment_header_title).text("户型");

		llTab = (LinearLayout) aq.id(R.id.ll_tab).getView();
		ivCursor = (ImageView) aq.id(R.id.iv_cursor).getView();
		rgIndicator = (RadioGroup) aq.id(R.id.rg_indicator).getView();
	}

	private void dealData() {
		for (int i = 0; i < tabList.size(); i++) {
			String title = tabList.get(i);
			final TextView textView = new TextView(this);
			// Zero width with weight 1 gives every tab an equal share of the row, so all tabs have
			// the same width and a single cached width serves for all of them.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			textView.setLayoutParams(params);
			textView.setTextAppearance(this, R.style.tab_item_text);
			textView.setId(i);
			textView.setGravity(Gravity.CENTER);
			textView.setText(title);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (textViewW == 0) {
						textViewW = textView.getWidth();
					}
					for (int j = 0; j < llTab.getChildCount(); j++) {
						View tabView = llTab.getChildAt(j);
						if (tabView != arg0)
							tabView.setSelected(false); // 未选中
						else {
							tabView.setSelected(true); // 选中

							// The cursor slides from the old tab's offset to the new one. For
							// example, with 120 px tabs, moving from tab 0 to tab 2 translates it
							// from 0 to 240 px. setFillAfter keeps it at the end position.
							Animation translate = new TranslateAnimation(textViewW * currentTab, textViewW * j, 0, 0);
							translate.setFillAfter(true);
							translate.setDuration(300);
							ivCursor.startAnimation(translate);

							// 改变字体颜色
							setTextTitleSelectedColor(j);

							currentTab = j;
							
							// Tab switches replace the adapter rather than its data. The new
							// adapter's constructor also rebuilds the dots for the chosen type's
							// images.
							vpHouseType.removeAllViews();
							mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageList.get(j));
							vpHouseType.setAdapter(mAdapter);
						}
					}
				}
			});
			llTab.addView(textView, i);
		}
		// 设置宽度
		setImageViewWidth(Environment.getInstance().getScreenWidth() / tabList.size());
		setTextTitleSelectedColor(0);

		vpHouseType = (LazyViewPager) findViewById(R.id.vp_house_type);
		if (imageList == null || imageList.isEmpty()) {
			return;
		}
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageList.get(0));
		vpHouseType.setAdapter(mAdapter);
		vpHouseType.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The adapter adds one dot per image in page order, so the page position is also
				// the index of the dot to check.
				if (rgIndicator != null) {
					((RadioButton) rgIndicator.getChildAt(position)).setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Colours the tab at index arg0 red and every other tab grey. Every child of llTab must be a
	 * TextView for the cast to hold.
	 */
	private void setTextTitleSelectedColor(int arg0) {
		int count = llTab.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView mTextView = (TextView) llTab.getChildAt(i);
			if (arg0 == i) {
				mTextView.setTextColor(0xffeb3a3a);
			} else {
				mTextView.setTextColor(0xff969696);
			}
		}
	}

	private void setImageViewWidth(int width) {
		// Layout params are reset only when the requested width differs from the cursor's current
		// width.
		if (width != ivCursor.getWidth()) {
			LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) ivCursor.getLayoutParams();
			laParams.width = width;
			ivCursor.setLayoutParams(laParams);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.apartment_header_left_layout:
			finish();
			break;
		}
	}

	/**
	 * Pages one type's images, creating an image fragment from each entry's URL on demand.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<ImgList> fileList;

		public ImagePagerAdapter(FragmentManager fm, List<ImgList> fileList) {
			super(fm);

			this.fileList = fileList;

			// Old dots are removed first, then one 24 px dot is added per image, and the first dot
			// is checked. A null list leaves no dots and getCount returns 0.
			rgIndicator.removeAllViews();
			for (int i = 0; fileList != null && i < fileList.size(); i++) {
				RadioButton tempButton = new RadioButton(NewHouseDetailHousetypeActivity.this);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(24, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				tempButton.setLayoutParams(params);
				tempButton.setButtonDrawable(R.drawable.head_dot);
				rgIndicator.addView(tempButton);
				if (i == 0) {
					tempButton.setChecked(true);
				}
			}
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String imageUrl = fileList.get(position).imgUrl;
			return ImageDetailFragment.newInstance(imageUrl);
		}
	}
}
