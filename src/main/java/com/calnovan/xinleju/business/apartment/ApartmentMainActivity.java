/*
 * Home screen of the apartment section: initDisplay binds the header and menu tiles, then initData
 * requests featured properties and fills an image carousel and a list of new-house rows from the
 * response. GlobalConstants.idType decides the tile labels, whether a tap first shows a login
 * dialog, and which screen each tile opens. The carousel runs on mHandler, which reschedules
 * itself every PHOTOCHANGETIME ms until onDestroy removes its messages. The secondhand and rent
 * screens are started with request code 0, and a result code of 1 from them closes this screen as
 * well.
 */
package com.calnovan.xinleju.business.apartment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.BitmapUtils;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.apartment.adapter.ApartmentViewPagerAdapter;
import com.calnovan.xinleju.business.apartment.bean.GreatProperties;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.business.apartment.tenement.HouseCheckHomeActivity;
import com.calnovan.xinleju.business.apartment.tenement.HouseManagerActivity;
import com.calnovan.xinleju.business.apartment.tenement.UserManagerActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.widget.ImImageView;

import java.util.ArrayList;
import java.util.List;

public class ApartmentMainActivity extends Activity implements View.OnClickListener {

	private View apartmentMainRecommendHouse;// 推荐房源
	private View apartmentMainPersonal;// 个人中心
	private TextView textChangeOne;
	private TextView textChangeTwo;
	private TextView textChangeThree;

	private AQuery aq;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private LinearLayout hotNewHouseLinearlayout;
	/**
	 * Filled only from the response; the carousel adapter shares this list, and the handler wraps
	 * index at its size.
	 */
	private final List<NewHouseBean.ImgList> imageList = new ArrayList<NewHouseBean.ImgList>();// 广告轮播
	private ViewPager viewpager;
	/**
	 * Next carousel page to show; starts at 0.
	 */
	private int index;
	private final int AUTOMSG = 1;
	private static final int PHOTOCHANGETIME = 2000;

	// 轮播：切换到当前页后定时切换下一页，到末尾回到第一页
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTOMSG:
				// Shows index first, then advances it. With 3 images, pages 0, 1 and 2 are shown,
				// then index reaches 3, equals the size and wraps to 0, so the next tick shows
				// page 0 again.
				viewpager.setCurrentItem(index);
				index++;
				// Rescheduling happens on every tick, so the loop keeps running; only
				// removeCallbacksAndMessages in onDestroy stops it.
				mHandler.sendEmptyMessageDelayed(AUTOMSG, PHOTOCHANGETIME);
				if (imageList != null && !imageList.isEmpty() && index == imageList.size()) {
					index = 0;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apartment_main_activity);

		aq = new AQuery(ApartmentMainActivity.this);

		// Row header images load through this; photo_normal shows while an image loads and when a
		// load fails.
		bitmapUtils = new BitmapUtils(ApartmentMainActivity.this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_normal);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_normal);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_normal);

		// initDisplay must run first because the response callback uses viewpager, inflater and
		// hotNewHouseLinearlayout, which initDisplay assigns.
		initDisplay();
		initData();
	}

	private void initData() {
		BaseProtocol<GreatProperties> protocol = XyreApartmentApi.getGreatProperties();
		protocol.callback(new AjaxCallback<GreatProperties>() {
			@Override
			@SuppressLint("NewApi")
			public void callback(String url, GreatProperties object, AjaxStatus status) {
				// Drops the result if the request was aborted, the body came back null or the HTTP
				// status is not 200; the screen then keeps an empty carousel and an empty list.
				if (getAbort()) {
					return;
				}
				if (object == null || status.getCode() != 200) {
					return;
				}
				// 广告轮播
				if (object.result.imglist != null && !object.result.imglist.isEmpty()) {
					// The timer starts only when images arrived, so the handler never runs against
					// an empty list.
					imageList.addAll(object.result.imglist);
					viewpager.setAdapter(new ApartmentViewPagerAdapter(ApartmentMainActivity.this, 0, imageList));
					mHandler.sendEmptyMessageDelayed(AUTOMSG, PHOTOCHANGETIME);
				}
				final ArrayList<GreatProperties.Result.NewGreatProperty> newGreatProperties = object.result.newGreatProperties;
				// This return comes after the carousel is started, so an empty property list still
				// leaves the carousel running.
				if(newGreatProperties == null || newGreatProperties.isEmpty()){
					return;
				}
				for (int i = 0; i < newGreatProperties.size(); i++) {
					// One row per property, added to hotNewHouseLinearlayout in response order.
					final View view = inflater.inflate(R.layout.apartment_new_house_item, null);
					final GreatProperties.Result.NewGreatProperty newGreatProperty = newGreatProperties.get(i);
					TextView newHouseTv = (TextView) view.findViewById(R.id.new_house_title);
					// 楼盘名称
					newHouseTv.setText(newGreatProperty.itemName);
					TextView newhousearea = (TextView) view.findViewById(R.id.new_house_area);
					// 楼盘区域
					newhousearea.setText("[" + newGreatProperty.sectionName + "]");
					// 楼盘均价
					String price = "均价"+newGreatProperty.price+"元";
					TextView houseavepriceTv = (TextView) view.findViewById(R.id.new_house_aveprice);
					// "均价" is two characters, so the span covers only the price and stops before
					// the trailing "元". For a price of 12000 the text has 8 characters, and
					// indexes 2 up to 7 (exclusive) are coloured, which is "12000".
					houseavepriceTv.setText(setColor(price, 2, price.length()-1));
					// 楼盘佣金
					TextView houseCommissionTv = (TextView) view.findViewById(R.id.new_house_commission);
					houseCommissionTv.setText(newGreatProperty.commission);
					// 楼盘头部图片
					ImageView imageview = (ImageView) view.findViewById(R.id.new_house_image);
					bitmapUtils.display(imageview, newGreatProperty.headUrl);
					// Copies the property fields into a HouseList, passed as the "housebean" extra
					// to both the detail screen and the recommend screen.
					final NewHouseBean.HouseList houseList = new NewHouseBean().new HouseList();
					houseList.houseid = newGreatProperty.propertyId;
					houseList.housetitle = newGreatProperty.itemName;
					houseList.averagePrivce = newGreatProperty.price;
					houseList.imgurl = newGreatProperty.headUrl;
					houseList.hireGold = newGreatProperty.commission;
					houseList.floorArea = newGreatProperty.sectionName;
					// 楼盘详情页
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ApartmentMainActivity.this, NewHouseDetailActivity.class);
							intent.putExtra("houseid", newGreatProperty.propertyId);
							intent.putExtra("housebean", houseList);
							startActivity(intent);
						}
					});
					// 推荐客户
					View view2 = view.findViewById(R.id.new_house_recommend_now_linearlayout);
					view2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This tests idType == 0 only; any other value opens the recommend
							// screen.
							if (GlobalConstants.idType == 0) {
								new TipLoginDialog(ApartmentMainActivity.this).show();
							} else {
								Intent intent = new Intent();
								intent.setClass(ApartmentMainActivity.this, NewHouseRecommendActivity.class);
								intent.putExtra("housebean", houseList);
								startActivity(intent);
							}
						}
					});
					hotNewHouseLinearlayout.addView(view);
				}
			}
		});

		protocol.execute(aq, -1L);
	}

	private void initDisplay() {
		aq.id(R.id.header_left_textview).clicked(this);
		viewpager = (ViewPager) aq.id(R.id.apartment_main_viewpager).getView();

		aq.id(R.id.apartment_main_new_house).clicked(this);// 新房

		aq.id(R.id.apartment_main_secondhand_house).clicked(this);// 二手房

		aq.id(R.id.apartment_main_rent_house).clicked(this);// 租房

		aq.id(R.id.apartment_main_amusement).clicked(this);// 休闲娱乐

		aq.id(R.id.apartment_main_will_buyhouse).clicked(this);// 我要卖房

		aq.id(R.id.apartment_main_will_rent).clicked(this);// 我要租房

		apartmentMainRecommendHouse = aq.id(R.id.apartment_main_recommend_house).getView();
		apartmentMainRecommendHouse.setOnClickListener(this);

		apartmentMainPersonal = aq.id(R.id.apartment_main_personal).getView();
		apartmentMainPersonal.setOnClickListener(this);
		textChangeOne = (TextView) aq.id(R.id.text_change_one).getView();// 我要卖房的文字标题
		textChangeTwo = (TextView) aq.id(R.id.text_change_two).getView();// 我要租房的文字标题
		textChangeThree = (TextView) aq.id(R.id.text_change_three).getView();// 推荐房源的文字标题

		hotNewHouseLinearlayout = (LinearLayout) aq.id(R.id.apartment_main_hot_new_house_linearlayout).getView();
		inflater = LayoutInflater.from(ApartmentMainActivity.this);
		aq.id(R.id.new_house_more).clicked(this);

		aq.id(R.id.header_right_textview).clicked(this);
		ImImageView.mark(aq.id(R.id.header_right_textview).getView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the tile labels follow the current idType: 5 shows the
		// management labels and any other value shows the user labels.
		if (GlobalConstants.idType == 5) {
			textChangeOne.setText("房屋管理");
			textChangeTwo.setText("房屋审核");
			textChangeThree.setText("用户管理");
		} else {
			textChangeOne.setText("我要卖房");
			textChangeTwo.setText("我要租房");
			textChangeThree.setText("推荐房源");
		}
	}
	@Override
	public void onClick(View v) {
		// One intent per tap; the branches that show the login dialog break before starting it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.header_left_textview:
			finish();
			break;
		case R.id.header_right_textview:
			IndexActivity.openImExt(ApartmentMainActivity.this);
			break;
		case R.id.apartment_main_new_house:// 新房
			intent.setClass(ApartmentMainActivity.this, NewHouseActivity.class);
			startActivity(intent);
			break;

		case R.id.apartment_main_secondhand_house:// 二手房
			intent.setClass(ApartmentMainActivity.this, SecondhandHouseActivity.class);
			// Request code 0 ties these screens to onActivityResult, which closes this activity
			// when they return result code 1.
			startActivityForResult(intent, 0);
			break;

		case R.id.apartment_main_rent_house:// 租房
			intent.setClass(ApartmentMainActivity.this, RentHouseActivity.class);
			startActivityForResult(intent, 0);
			break;

		case R.id.apartment_main_amusement:// 休闲娱乐
			intent.setClass(ApartmentMainActivity.this, AmusementActivity.class);
			startActivity(intent);
			break;

		case R.id.apartment_main_will_buyhouse:// 我要卖房
			// An idType below 1 shows the login dialog; 5 opens the management screen, and any
			// other value opens the user screen with a "tag" extra. The next two tiles follow the
			// same pattern.
			if (GlobalConstants.idType < 1) {
				new TipLoginDialog(ApartmentMainActivity.this).show();
				break;
			}
			if (GlobalConstants.idType == 5){
				intent.setClass(ApartmentMainActivity.this, HouseManagerActivity.class);
			} else {
				intent.setClass(ApartmentMainActivity.this, WillSaleHouseActivity.class);
				intent.putExtra("tag", "buy");
			}
			startActivity(intent);
			break;

		case R.id.apartment_main_will_rent:// 我要租房
			if (GlobalConstants.idType < 1) {
				new TipLoginDialog(ApartmentMainActivity.this).show();
				break;
			}
			if (GlobalConstants.idType == 5){
				intent.setClass(ApartmentMainActivity.this, HouseCheckHomeActivity.class);
			} else {
				intent.setClass(ApartmentMainActivity.this, WillRentActivity.class);
				intent.putExtra("tag", "rent");
			}
			startActivity(intent);
			break;

		case R.id.apartment_main_recommend_house:// 推荐房源
			if (GlobalConstants.idType < 1) {
				new TipLoginDialog(ApartmentMainActivity.this).show();
				break;
			}
			if (GlobalConstants.idType == 5){
				intent.setClass(ApartmentMainActivity.this, UserManagerActivity.class);
			} else {
				intent.setClass(ApartmentMainActivity.this, RecommendHouseSourceActivity.class);
			}
			startActivity(intent);
			break;

		case R.id.apartment_main_personal:// 个人中心
			// Needs an idType of at least 1, but has no separate branch for idType 5.
			if (GlobalConstants.idType < 1) {
				new TipLoginDialog(ApartmentMainActivity.this).show();
				break;
			}
			intent.setClass(ApartmentMainActivity.this, MyMoreActivity.class);
			startActivity(intent);
			break;
		case R.id.new_house_more:
			intent.setClass(ApartmentMainActivity.this, NewHouseActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pair requestCode 0 and resultCode 1 closes this screen; any other result leaves
		// it open.
		if(requestCode == 0&&resultCode == 1){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the pending carousel message, which ends the self-rescheduling loop so it cannot
		// touch viewpager after destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Colours the characters from start up to end (exclusive) with an opaque ARGB colour;
	 * SPAN_EXCLUSIVE_INCLUSIVE gives text inserted at the span's end the colour too. Indexes
	 * outside the text make setSpan throw.
	 */
	public SpannableStringBuilder setColor(String text, int start, int end) {

		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new ForegroundColorSpan(0xfff58245), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

}
