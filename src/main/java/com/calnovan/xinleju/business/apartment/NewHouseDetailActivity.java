/*
 * Shows the detail screen for one new-housing listing. The intent supplies a house id, an optional
 * serialized listing and a tag. The layout is wired up first, then one network request fills the
 * text fields, the house-type rows and an auto-scrolling photo pager. The request callback sets
 * the fields that later taps read (phone number, coordinates, house name, listing object), so taps
 * made before the response see null values. A Handler reposts a message every two seconds to
 * advance the pager, and onDestroy removes that message.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.BitmapUtils;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.bean.NewHouseDetaiBean;
import com.calnovan.xinleju.business.apartment.bean.NewHouseDetaiBean.Housetypelist;
import com.calnovan.xinleju.business.apartment.bean.NewHouseDetaiBean.Imglist;
import com.calnovan.xinleju.business.apartment.protocol.XyreHouseApi;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.share.ShareContent;
import com.calnovan.xinleju.framework.share.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class NewHouseDetailActivity extends ApartmentBaseActivity implements
		OnClickListener, OnPageChangeListener {

	private AQuery aq;
	private LinearLayout newHouseDetailHousetype;
	private String sharePrice;
	/**
	 * Listing passed on to the recommend screen; onCreate and the response callback may replace it
	 * or fill parts of it.
	 */
	private NewHouseBean.HouseList housebean;
	private String houseName, houseID;
	private String shareImg, tag;
	private RadioGroup rgBuildsourcedetailTitle;
	/**
	 * Filled only by the detail response; the pager adapter and the carousel both read it.
	 */
	private ArrayList<Imglist> imageList = new ArrayList<Imglist>();
	private View rootView, newHouseShareTextview, newHouseRecommendTextview,
			newHouseRecommendNowTextview;
	private ViewPager viewpager;
	private static final int PHOTO_CHANGE_TIME = 2000;
	private String beforImgUrl;
	private BitmapUtils bitmapUtils;
	private MyPagerAdapter viewPagerAdapter;
	/**
	 * Index of the next page the carousel will show; the handler advances it and wraps it.
	 */
	private int index = 0;
	private final int AUTO_MSG = 1;
	private String telNum;
	private String lat;
	private String lon;

	/**
	 * Drives the photo carousel: each AUTO_MSG moves the pager to index and posts the next message
	 * PHOTO_CHANGE_TIME ms later.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_MSG:
				// 设置当前viewpager加载到第几项
				viewpager.setCurrentItem(index++);
				// 再次发消息，这样可以造成类似于循环的效果
				mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);

				// 当播放到最后一张的时候，再从第一张开始播放
				if (imageList != null && !imageList.isEmpty()) {
					// Wraps after the last page: with 3 images, pages 0, 1 and 2 are shown, index
					// reaches 3 and is reset to 0 for the next tick.
					if (index == imageList.size()) {
						index = 0;
					}
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_house_detail_layout);
		aq = new AQuery(this);
		rootView = aq.id(R.id.root_view).getView();

		// Extra keys that the opening screen must use for the id and the serialized listing.
		final String houseIdStr = "houseid";
		final String houseBeanStr = "housebean";
		Intent intent = getIntent();
		houseID = intent.getStringExtra(houseIdStr);
		housebean = (NewHouseBean.HouseList) intent
				.getSerializableExtra(houseBeanStr);
		// Keeps housebean non-null so the amusement path in initDisplay and the response callback
		// can read and write it without a null check.
		if (housebean == null) {
			NewHouseBean housebeans = new NewHouseBean();
			housebean = housebeans.new HouseList();
		}
		tag = intent.getStringExtra("tag");
		// shareImg is taken from the passed listing before the autopager branch below replaces it,
		// so sharing still uses that image.
		if (housebean != null) {
			shareImg = housebean.imgurl;
		}

		beforImgUrl = intent.getStringExtra("imgurl");
		// For the autopager entry the passed listing is dropped and a new one is built from the
		// image extra; the response later adds price, id and title.
		if (!TextUtils.isEmpty(tag) && "autopager".equals(tag)) {
			NewHouseBean housebeans = new NewHouseBean();
			housebean = housebeans.new HouseList();
			housebean.imgurl = beforImgUrl;
		}

		bitmapUtils = new BitmapUtils(this);
		// initDisplay must run first: the response callback adds rows to newHouseDetailHousetype,
		// and page changes read rgBuildsourcedetailTitle, both found there; it also needs tag,
		// which is read above.
		initDisplay();
		initData();
	}

	/**
	 * Sends one detail request for houseID under a loading dialog and fills the screen from the
	 * callback.
	 */
	private void initData() {
		final WeiXinLoadingDialog loadin = WeiXinLoadingDialog.show(this);
		BaseProtocol<NewHouseDetaiBean> request = XyreHouseApi
				.getNewHouseDetail(houseID);
		request.callback(new AjaxCallback<NewHouseDetaiBean>() {

			@Override
			public void callback(String url, NewHouseDetaiBean object,
					AjaxStatus status) {
				// The dialog is closed before any checks, so it also goes away on an aborted or
				// failed request.
				loadin.cancel();
				if (!getAbort()) {
					if (result != null) {
						// Text fields, phone, coordinates and house-type rows are filled only on
						// HTTP 200.
						if (status.getCode() == 200) {
							telNum = object.data.sellFloorPhone;
							AQuery tel = aq.id(R.id.new_house_tel_textview);
							tel.text(object.data.sellFloorPhoneService);
							tel.clicked(NewHouseDetailActivity.this);
							houseName = object.data.housename;
							aq.id(R.id.new_house_buildingdetail_housename_textview)
									.text(houseName);
							aq.id(R.id.new_house_building_onsell_textview)
									.text("(" + object.data.realSellFloor + ")");
							aq.id(R.id.new_house_amusement_title_textview).text(
									object.data.active);
							aq.id(R.id.new_house_amusement_des_textview)
									.text(object.data.activeStartTime + "至"
											+ object.data.activeEndTime);
							aq.id(R.id.new_house_housetype_textview).text(
									object.data.housetype);
							aq.id(R.id.new_house_houseallprice_textview).text(
									object.data.houseallprice);
							aq.id(R.id.new_house_buildingdetail_name_textview)
									.text(object.data.area);
							aq.id(R.id.new_house_building_location_textview)
									.text("(" + object.data.floorAddress + ")");
							aq.id(R.id.new_house_commission_price_textview)
									.text(object.data.houseprice);
							lat = object.data.housestlat;
							lon = object.data.housestlon;

							// Keeps the listing in step with the response so the recommend screen
							// receives current values.
							housebean.floorArea = object.data.area;
							if (!TextUtils.isEmpty(tag)
									&& "autopager".equals(tag)) {
								housebean.hireGold = object.data.houseprice;
								housebean.houseid = houseID;
								housebean.housetitle = object.data.housename;
							} else if (!TextUtils.isEmpty(tag)
									&& "amusement".equals(tag)) {
								housebean.hireGold = object.data.houseprice;
							}
							// Shows at most three type rows at first; a fourth item adds a "look
							// more" view at child index 3 and stops the loop.
							final ArrayList<Housetypelist> housetypelists = object.data.housetypelist;
							if (housetypelists != null
									&& !housetypelists.isEmpty()) {
								for (int i = 0; i < housetypelists.size(); i++) {
									// Example with 5 types: rows 0 to 2 are added, then the
									// look-more view; tapping it removes that view and appends
									// rows 3 and 4.
									if (i == 3) {
										View view = LayoutInflater.from(
												NewHouseDetailActivity.this)
												.inflate(R.layout.look_more,
														null);
										newHouseDetailHousetype.addView(view);
										view.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// Child 3 is the look-more view as long as the
												// container held only the three rows added above.
												newHouseDetailHousetype
														.removeViewAt(3);
												for (int i = 3; i < housetypelists
														.size(); i++) {
													Housetypelist housetype = housetypelists
															.get(i);
													addView(housetype);
												}
											}
										});
										break;
									} else {
										Housetypelist housetype = housetypelists
												.get(i);
										addView(housetype);
									}
								}
							}
						}
						// This runs only for a 200 response that carries an image list.
						// The adapter sizes itself from imageList at this moment.
						if (status.getCode() == 200 && object.data != null
								&& object.data.imglist != null) {
							imageList.addAll(object.data.imglist);
							// The adapter inflates one page per image when it is built, so the
							// page count is fixed to the list size at this point.
							viewPagerAdapter = new MyPagerAdapter(
									NewHouseDetailActivity.this, imageList);
							viewpager = ((ViewPager) aq
									.id(R.id.viewpager_new_house_detail).getView());
							viewpager.setAdapter(viewPagerAdapter); // 为viewpager加载数据
							viewpager.setOnPageChangeListener(NewHouseDetailActivity.this);
							mHandler.sendEmptyMessageDelayed(AUTO_MSG,
									PHOTO_CHANGE_TIME);
						}
					}
				}
			}
		});
		// Starts the request through aq; the callback fires later on the activity.
		request.execute(aq, -1L);

	}

	/**
	 * Finds views and sets click handlers; the share and recommend controls appear only for the
	 * "amusement" tag.
	 */
	private void initDisplay() {
		setLeftText(true);
		setCenter(true, "房源详情");
		aq.id(R.id.new_house_building_info_linearlayout).clicked(this);

		newHouseDetailHousetype = (LinearLayout) aq.id(
				R.id.new_house_detail_housetype).getView();
		rgBuildsourcedetailTitle = (RadioGroup) aq.id(
				R.id.rg_buildsourcedetail_title).getView();

		newHouseRecommendNowTextview = aq.id(
				R.id.new_house_recommend_now_textview).getView();
		newHouseRecommendNowTextview.setOnClickListener(this);

		if (!TextUtils.isEmpty(tag) && "amusement".equals(tag)) {
			aq.id(R.id.new_house_recommend_relativelayout).visibility(
					View.GONE);
			aq.id(R.id.new_house_recommend_linearlayout).visibility(
					View.VISIBLE);
			// sharePrice is set only on this path, and the share button is wired only here.
			sharePrice = housebean.prizeWithout;
			newHouseShareTextview = aq.id(R.id.new_house_share_textview)
					.getView();
			newHouseShareTextview.setOnClickListener(this);

			newHouseRecommendTextview = aq.id(R.id.new_house_recommend_textview)
					.getView();
			newHouseRecommendTextview.setOnClickListener(this);
		}

		aq.id(R.id.new_house_building_location_linearlayout).clicked(this);
	}

	/**
	 * One handler for every clickable view, chosen by view id; the three share and recommend cases
	 * first need GlobalConstants.idType of at least 1, otherwise a login prompt is shown.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.apartment_header_left_text:
			finish();
			break;
		case R.id.new_house_tel_textview:
			// telNum is null until the response sets it, so an early tap only shows a toast.
			if (TextUtils.isEmpty(telNum)) {
				ToastUtil.show(this, "暂无电话");
				return;
			}
			final ArrayList<String> list = new ArrayList<String>();
			list.add(telNum);
			list.add("取消");
			ShowBottomList.showList(this, list, 1,
					new ShowBottomList.OnItemClick() {

						@Override
						public void onItemClick(String string, int position) {
							// The bottom list holds the number and a cancel entry; any pick other
							// than cancel starts a direct call to telNum.
							if (!"取消".equals(string)) {
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + telNum));
								startActivity(intent);
							}
						}
					});
			break;
		case R.id.new_house_building_location_linearlayout:
			intent.setClass(this, NewHouseDetailLocationActivity.class);
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			// lat and lon may still be null if the response has not yet arrived.
			startActivity(intent);
			break;
		case R.id.new_house_building_info_linearlayout:
			intent.setClass(this, NewHouseDetailInformationActivity.class);
			intent.putExtra("houseid", houseID);
			startActivity(intent);
			break;
		case R.id.new_house_share_textview:
			if (GlobalConstants.idType < 1) {
				new TipLoginDialog(this).show();
				return;
			}
			// Summary of the shared card: remaining reward, built from sharePrice, which is set
			// only for the amusement tag.
			String target = "还剩奖励" + sharePrice + "元";
			final String title = houseName;
			final String targetUrl = "http://share.example/web/wx/listings/listingsDetails.do?listingsId="
					+ houseID;

			// The card uses the house name as title, the listing id in the link, and shareImg as
			// both icon and single image.
			ShareContent _shareContent = new ShareContent();
			_shareContent.setTitle(title);
			_shareContent.setSummary(target);
			_shareContent.setLinkUrl(targetUrl);
			_shareContent.setIconUrl(shareImg);
			ArrayList<String> img = new ArrayList<String>();
			img.add(shareImg);
			_shareContent.setImages(img);

			ShareDialog _shareMenuDialog = new ShareDialog(this,
					null, _shareContent);
			_shareMenuDialog.show(Gravity.BOTTOM, 0, 0);
			break;
		case R.id.new_house_recommend_textview:
			if (GlobalConstants.idType < 1) {
				new TipLoginDialog(this).show();
				return;
			}
			// Recommend and recommend-now open the same screen with the same listing.
			intent.setClass(this, NewHouseRecommendActivity.class);
			intent.putExtra("housebean", housebean);
			startActivity(intent);
			break;
		case R.id.new_house_recommend_now_textview:
			if (GlobalConstants.idType < 1) {
				new TipLoginDialog(this).show();
				return;
			}
			intent.setClass(this, NewHouseRecommendActivity.class);
			intent.putExtra("housebean", housebean);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Inflates one house-type row, shows the type id as the title and area plus area range joined
	 * by a tab, loads its image, and appends the row to the type container.
	 */
	protected void addView(Housetypelist housetype) {

		final String areasection = housetype.areasection;
		final String housearea = housetype.housearea;
		final String houseid = housetype.houseid;
		final String url = housetype.imgurl;
		View layout = LayoutInflater.from(NewHouseDetailActivity.this).inflate(
				R.layout.new_house_detail_housetype_item, null);
		ImageView ivHousetype = (ImageView) layout
				.findViewById(R.id.new_house_detail_housetype_image);
		TextView tvHousetype_title = (TextView) layout
				.findViewById(R.id.new_house_detail_housetype_title);
		TextView tvHousetype_desc = (TextView) layout
				.findViewById(R.id.new_house_detail_housetype_desc);
		tvHousetype_title.setText(houseid);
		tvHousetype_desc.setText(housearea + "\t" + areasection);
		bitmapUtils.display(ivHousetype, url);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap opens the type screen with the activity's houseID, not with the row's
				// own id.
				Intent intent = new Intent(NewHouseDetailActivity.this,
						NewHouseDetailHousetypeActivity.class);
				intent.putExtra("houseid", houseID);
				startActivity(intent);
			}
		});
		newHouseDetailHousetype.addView(layout);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	/**
	 * Keeps the title radio group in step with the pager by checking the button at the same index.
	 */
	@Override
	public void onPageSelected(int position) {
		RadioButton rb = (RadioButton) rgBuildsourcedetailTitle
				.getChildAt(position);

		// getChildAt returns null when the group has fewer buttons than pages, so extra pages
		// change nothing.
		if (rb != null) {
			rb.setChecked(true);
		}
	}

	/**
	 * Serves a fixed list of inflated views, one per image, built in the constructor.
	 */
	class MyPagerAdapter extends PagerAdapter {

		private List<View> mViews = new ArrayList<View>(); // 需要去加载的view
		private LayoutInflater mInflater;

		public MyPagerAdapter(Context context, List<Imglist> list2) {
			if (mInflater == null) {
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 创建LayoutInflater，用于加载view
			}

			// Only the size of list2 is used here; image URLs are read from the outer imageList
			// when a page is created.
			for (int i = 0; i < list2.size(); i++) { // 加载要播放的布局的view
				View view = mInflater.inflate(R.layout.viewpager_header_item,
						null);
				mViews.add(view);
			}
		}

		@Override
		public int getCount() {
			return mViews != null ? mViews.size() : 0; // 判空
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1; // 判断是否为wiew
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object); // 得到view的位置
		}

		/**
		 * Removes the same view that instantiateItem added for this position, so views are reused
		 * and never inflated again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position)); // 被销毁的控件窗体
		}

		/**
		 * Adds the prebuilt view for this position and loads imageList's URL at that position into
		 * its image.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position)); // 相当于listview的getview方法

			ImageView image = (ImageView) mViews.get(position).findViewById(
					R.id.iv_header_item);
			String url = imageList.get(position).imgurl;
			bitmapUtils.display(image, url);
			return mViews.get(position);
		}

		/**
		 * Returning null means no pager state is kept across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null; // 不保存viewpager的状态
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing AUTO_MSG stops the self-reposting carousel loop after the activity is gone.
		mHandler.removeMessages(AUTO_MSG);
	}
}
