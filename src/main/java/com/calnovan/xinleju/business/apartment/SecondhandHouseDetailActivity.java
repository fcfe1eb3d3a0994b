/*
 * Shows the detail screen for one second-hand listing, picked by the property id, source type and
 * title in the launching intent. onCreate binds every view in initDisplay before initData sends
 * the detail request, because the response callback writes straight into those views. That
 * callback fills the photo carousel, price, commission, descriptions, map marker and four lists
 * (booking records, price changes, similar listings, same-community listings). It then fetches the
 * owner's chat nickname. A Handler turns the carousel every two seconds. Child screens started
 * with request code 1 trigger a full reload when they return RESULT_OK.
 */
package com.calnovan.xinleju.business.apartment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.BitmapUtils;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.apartment.adapter.ApartmentViewPagerAdapter;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.bean.RentHouseDetail;
import com.calnovan.xinleju.business.apartment.bean.SecondhandHouseDetail;
import com.calnovan.xinleju.business.apartment.bean.SecondhandOrRentHouse;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.ApartmentArgumentUtils;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.widget.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the fold toggles, address, chat and viewing buttons. It is
 * also the carousel's page listener, which keeps the dot indicator and caption in step with the
 * visible photo.
 */
public class SecondhandHouseDetailActivity extends ApartmentBaseActivity implements OnClickListener, OnPageChangeListener{
	private LinearLayout orderRecordLinearlayout;
	private LinearLayout changePriceLinearlayout;
	private LinearLayout sameCommunityHouseSourceLinearlayout;
	private LinearLayout similarHouseSourceLinearlayout;
	private TextView houseDetailTextviewShort;
	private TextView houseDetailTextviewLong;
	private TextView schoolDetailTextviewShort;
	private TextView schoolDetailTextviewLong;
	private TextView decorationDetailTextviewShort;
	private TextView decorationDetailTextviewLong;
	private View houseControlTextview;
	private View schoolControlTextview;
	private View decorationControlTextview;
	private View decorationDetailLinearlayout;
	private View schoolDetailLinearlayout;
	private View houseDetailLinearlayout;
	private View orderLinearlayout;
	private View chatLinearlayout;
	private View changeLinearlayout;
	private View similarLinearlayout;
	private View sameLinearlayout;
	private View secondhandHouseDetailLookhouse;
	private TextView houseDetailOrder;
	private View chatTextview;
	private View lookhouseLinearlayout;
	/**
	 * Booking count from the latest response, shown as "N人预约".
	 */
	private String totalLookNum;
	private ViewPager viewpager;
	private ViewGroup headerRadiogroup;
	private TextView headerTitle;
	private ApartmentViewPagerAdapter viewPagerAdapter;
	private List<NewHouseBean.ImgList> imgLists;
	private FlowLayout tagFlowlayout;
	private BitmapUtils bitmapUtils;
	/**
	 * Carousel delay in milliseconds, used for the first post and for every repost.
	 */
	private final static int PHOTOCHANGETIME = 2000;
	/**
	 * Page that the next AUTOMSG will show; it cycles through 0 to imgLists.size()-1.
	 */
	private int index = 0;
	private final int AUTOMSG = 1;
	/**
	 * Each AUTOMSG shows page index, advances index and posts itself again. One queued message
	 * therefore keeps the carousel running until removeMessages is called. With three images it
	 * shows pages 0, 1, 2; after page 2, index reaches 3 and wraps to 0.
	 */
	private final Handler mHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case AUTOMSG:
				viewpager.setCurrentItem(index);
				index++;
				mHandler.sendEmptyMessageDelayed(AUTOMSG, PHOTOCHANGETIME);
				// The wrap only happens once images exist; before the first response index simply
				// keeps counting.
				if(imgLists!=null&&!imgLists.isEmpty()&&index==imgLists.size()){
					index = 0;
				}
				break;
			}
		}
	};
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private Intent intent;
	/**
	 * Listing id, sent in the detail request and passed on to the booking, viewing and "more"
	 * screens.
	 */
	private String propertyId;
	/**
	 * A value of "3" hides the viewing button in initDisplay.
	 */
	private String sourceType;
	private String title;
	private String longitude;
	private String latitude;
	private AQuery aq;
	/**
	 * Area from the latest response, passed to the viewing screen and to the similar-listings
	 * "more" screen.
	 */
	private String meterSquare;
	/**
	 * Set while building the similar list, then read when its "more" entry is clicked.
	 */
	private String cityId;
	private String ownerName;
	/**
	 * Chat id of the listing owner, filled from the response; used by getNickname and the chat
	 * button.
	 */
	private String imUuid;
	/**
	 * Filled asynchronously by getNickname, so it is still null if chat is tapped before that
	 * reply arrives.
	 */
	private String nickname;
	private String regionId;
	/**
	 * Extra keys read in onCreate. They are reused when this screen starts another instance of
	 * itself, so the child reads its extras under the same names.
	 */
	private String propertyIdStr = "propertyId";
	private String sourceTypeStr = "sourceType";
	private String titleStr = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondhand_house_detail_layout);
		aq = new AQuery(this);
		intent = getIntent();
		// The extras are read before initDisplay because the title goes into the header and
		// sourceType decides whether the viewing button is shown.
		propertyId = intent.getStringExtra(propertyIdStr);
		sourceType = intent.getStringExtra(sourceTypeStr);
		title = intent.getStringExtra(titleStr);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_normal);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_normal);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_normal);
		// Order matters: initData's callback uses views that only initDisplay assigns.
		initDisplay();
		initData();
	}

	/**
	 * Requests the listing detail. The callback ignores an aborted request, a null body or a
	 * non-200 status, and otherwise populates the whole screen. The method can be called again, as
	 * onActivityResult does: each list container is emptied before it is refilled, and any queued
	 * carousel message is dropped before a new one is posted.
	 */
	private void initData()
	{
		BaseProtocol<SecondhandHouseDetail> request = XyreApartmentApi.getSecondhandHouseDetail(propertyId);
		request.callback(new AjaxCallback<SecondhandHouseDetail>(){
			public void callback(String url, SecondhandHouseDetail object, AjaxStatus status){
				if (getAbort()) return;
				if (object == null) return;
				if (status.getCode() == 200){
					SecondhandHouseDetail.Result houseDetail = object.result;
					regionId = houseDetail.regionId;
					latitude = houseDetail.latitude;
					longitude = houseDetail.longitude;
					// latitude and longitude must be assigned first; updateLocation reads the
					// fields rather than taking arguments.
					updateLocation();
					ownerName = houseDetail.ownerName;
					imUuid = houseDetail.imUuid;
					// The chat listener is attached only here, so chat cannot start before imUuid
					// has been set from the response.
					chatTextview.setOnClickListener(SecondhandHouseDetailActivity.this);
					ArrayList<RentHouseDetail.Pics> pics = houseDetail.pics;
					imgLists = new ArrayList<NewHouseBean.ImgList>();
					imgLists.clear();
					// Converts each server picture into the carousel's item type: the picture id
					// becomes an image URL, and its description becomes the caption shown under
					// the pager.
					for(int i = 0;i<pics.size();i++){
						NewHouseBean.ImgList imgList = new NewHouseBean().new ImgList();
						RentHouseDetail.Pics pic = pics.get(i);
						imgList.imgurl = XyreResApi.getImageUrl(4, false,pic.picId);
						imgList.buildingdes = pic.picDescription;
						imgLists.add(imgList);
					}
					// On a reload the old dots are removed, so the dot count matches the new photo
					// list and dot i still lines up with page i.
					if(headerRadiogroup != null) headerRadiogroup.removeAllViews();
					for(int i = 0;i<imgLists.size();i++){
						final RadioButton tempButton = new RadioButton(SecondhandHouseDetailActivity.this);
						// Each dot is 24 px wide with weight 1, so the dots share the group's
						// width evenly.
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(24, RadioGroup.LayoutParams.WRAP_CONTENT, 1);
						tempButton.setLayoutParams(params);
						tempButton.setButtonDrawable(R.drawable.head_dot);
						headerRadiogroup.addView(tempButton);
						tempButton.setPadding(10, 0, 0, 0);
						headerTitle.setText(imgLists.get(0).buildingdes);
						if(i==0){
							tempButton.setChecked(true);
						}
					}
					viewPagerAdapter = new ApartmentViewPagerAdapter(SecondhandHouseDetailActivity.this, 2, imgLists);
					viewpager.setAdapter(viewPagerAdapter);
					viewpager.setOnPageChangeListener(SecondhandHouseDetailActivity.this);
					// Starts the carousel, replacing any AUTOMSG queued by an earlier call.
					mHandler.removeMessages(AUTOMSG);
					mHandler.sendEmptyMessageDelayed(AUTOMSG, PHOTOCHANGETIME);
					String price = houseDetail.price;
					if (!TextUtils.isEmpty(price)) {
						// The cast applies before the division, so the fraction is dropped and
						// then integer division runs. For example "1234567.5" becomes 1234567,
						// then 123, shown as "123万".
						int priceWan = (int) Float.parseFloat(price) / 10000;
						aq.id(R.id.house_detail_price).text(priceWan + "万");
					}
					// A commission type of "1" means a fixed amount and gets "元" appended. Any
					// other type is read as a fraction of the price, shown as a percentage plus an
					// estimated amount. For example, "0.125" with price "2000000" gives 12.5, so
					// "12.5%", and counts = 250000, so "12.5%(预计250000元)".
					String type = houseDetail.commissionType;
					String commission = houseDetail.commission;
					if (!TextUtils.isEmpty(commission)) {
						if ("1".equals(type)) {
							commission += "元";
						} else {
							if(!TextUtils.isEmpty(commission)){
								float rate = Float.parseFloat(commission);
								float rateTemp = rate*100;
								// Whole percentages lose the ".0": "0.5" gives 50.0, shown as
								// "50%" rather than "50.0%".
								if(rateTemp - (int)rateTemp == 0){
									commission = (int)rateTemp + "%";
								}else{
									commission = rateTemp + "%";
								}
								if (!TextUtils.isEmpty(price)) {
									int counts = (int) (Float.parseFloat(price) * rate);
									commission += "(预计" + counts + "元)";
								}
							}
						}
						aq.id(R.id.house_detail_commission_textview).text(commission);
					}
					aq.id(R.id.house_detail_issue_time).text("发布时间：   " + houseDetail.publishTime);
					totalLookNum = houseDetail.totalLookNum;
					houseDetailOrder.setText(totalLookNum + "人预约");
					aq.id(R.id.unit_price_textview).text(houseDetail.unitPrice+"元/M²");
					aq.id(R.id.tenement_textview).text(houseDetail.propertyExpenses+"元/M²");
					aq.id(R.id.floor_textview).text(houseDetail.floor+"/"+ houseDetail.totalFloor);
					aq.id(R.id.orientation_textview).text(ApartmentArgumentUtils.getFaceCode(houseDetail.faceCode));
					aq.id(R.id.year_textview).text(houseDetail.years);
					aq.id(R.id.property_textview).text(houseDetail.propertyRight + "年");
					aq.id(R.id.decorate_textview).text(houseDetail.decorationName);
					aq.id(R.id.profile_textview).text(houseDetail.houseTypeName);
					// Room, living-room and bathroom counts are joined into one string, e.g.
					// "3室2厅1卫".
					aq.id(R.id.type_textview).text(houseDetail.apartmentOne + "室"+houseDetail.apartmentTwo + "厅"+ houseDetail.apartmentThree + "卫");
					meterSquare = houseDetail.meterSquare;
					aq.id(R.id.area_textview).text(meterSquare+"M²");
					String address = houseDetail.address;
					// Address taps go to onClick, which opens the location screen with the current
					// latitude and longitude.
					aq.id(R.id.address_textview).text(address).clicked(SecondhandHouseDetailActivity.this);
					String houseDescription = houseDetail.houseDescription;
					// Each description section is hidden when its text is empty. Otherwise the
					// text goes into both the short and the long view, and the matching control
					// toggles between the two.
					if (TextUtils.isEmpty(houseDescription)) {
						houseDetailLinearlayout.setVisibility(View.GONE);
					} else {
						houseDetailTextviewShort.setText(houseDescription);
						houseDetailTextviewLong.setText(houseDescription);
					}
					String eduDescription = houseDetail.eduDescription;
					if (TextUtils.isEmpty(eduDescription)) {
						schoolDetailLinearlayout.setVisibility(View.GONE);
					} else {
						schoolDetailTextviewShort.setText(eduDescription);
						schoolDetailTextviewLong.setText(eduDescription);
					}
					String decorationDescription = houseDetail.decorationDescription;
					if (TextUtils.isEmpty(decorationDescription)) {
						decorationDetailLinearlayout.setVisibility(View.GONE);
					} else {
						decorationDetailTextviewShort.setText(decorationDescription);
						decorationDetailTextviewLong.setText(decorationDescription);
					}
					ArrayList<SecondhandHouseDetail.ReserveSale> reserveSale = houseDetail.reserveSale;
					// The section is made visible before it is filled, so a reload can restore one
					// hidden earlier; addReserveSaleLayout hides it again when the list is empty.
					orderLinearlayout.setVisibility(View.VISIBLE);
					if (reserveSale != null) {
						if (orderRecordLinearlayout != null)
							orderRecordLinearlayout.removeAllViews();
						addReserveSaleLayout(reserveSale);
					}
					ArrayList<RentHouseDetail.Tag> tags = houseDetail.tags;
					addTagsLayout(tags);
					final ArrayList<SecondhandHouseDetail.PriceUpdate> priceUpdate = houseDetail.priceUpdate;
					// Same pattern for price changes: shown first, then hidden inside
					// addUpdatePriceLayout if there are no entries.
					changeLinearlayout.setVisibility(View.VISIBLE);
					if (priceUpdate != null) {
						if (changePriceLinearlayout != null)
							changePriceLinearlayout.removeAllViews();
						addUpdatePriceLayout(priceUpdate);
					}
					similarHouseSourceLinearlayout.setVisibility(View.VISIBLE);
					// A null similar list hides its outer section directly. An empty list is
					// hidden inside addSimilarPropertyLayout.
					if(houseDetail.similarProperty != null){
						if (similarHouseSourceLinearlayout != null){
							similarHouseSourceLinearlayout.removeAllViews();
						}
						addSimilarPropertyLayout(houseDetail);
					}else{
						similarLinearlayout.setVisibility(View.GONE);
					}
					sameCommunityHouseSourceLinearlayout.setVisibility(View.VISIBLE);
					// For the same-community list, only an empty list hides the section; when the
					// list is null the section keeps its current state.
					if (houseDetail.sameRegionId != null){
						if (sameCommunityHouseSourceLinearlayout != null){
							sameCommunityHouseSourceLinearlayout.removeAllViews();
						}
						addSameLayout(houseDetail);
					}
					// Called last because getNickname looks up the user by imUuid, which this
					// callback has just set.
					getNickname();
				}
			}});
		request.execute(aq, -1L);
	}

	/**
	 * Binds the views used elsewhere and wires the static click listeners. It also sets the header
	 * and hides the bottom bar. The map is set to normal type here, before updateLocation adds a
	 * marker.
	 */
	private void initDisplay()
	{
		setLeftText(true);
		setCenter(true, title);
		aq.id(R.id.relativelayout_bottom).visibility(View.GONE);
		viewpager = (ViewPager) aq.id(R.id.apartment_viewpager).getView();
		headerRadiogroup = (ViewGroup) aq.id(R.id.apartment_viewpager_header_radiogroup).getView();
		headerTitle = (TextView) aq.id(R.id.apartment_viewpager_header_title).getView();
		orderRecordLinearlayout = (LinearLayout) aq.id(R.id.order_record_linearlayout).getView();
		changePriceLinearlayout = (LinearLayout) aq.id(R.id.change_price_linearlayout).getView();
		sameCommunityHouseSourceLinearlayout = (LinearLayout) aq.id(R.id.same_community_house_source_linearlayout).getView();
		similarHouseSourceLinearlayout = (LinearLayout) aq.id(R.id.similar_house_source_linearlayout).getView();
		houseControlTextview = aq.id(R.id.house_control_textview).getView();
		houseControlTextview.setOnClickListener(this);
		schoolControlTextview = aq.id(R.id.school_control_textview).getView();
		schoolControlTextview.setOnClickListener(this);
		decorationControlTextview = aq.id(R.id.decoration_control_textview).getView();
		decorationControlTextview.setOnClickListener(this);
		houseDetailTextviewShort = (TextView) aq.id(R.id.house_detail_textview_short).getView();
		houseDetailTextviewLong = (TextView) aq.id(R.id.house_detail_textview_long).getView();
		schoolDetailTextviewShort = (TextView) aq.id(R.id.school_detail_textview_short).getView();
		schoolDetailTextviewLong = (TextView) aq.id(R.id.school_detail_textview_long).getView();
		decorationDetailTextviewShort = (TextView) aq.id(R.id.decoration_detail_textview_short).getView();
		decorationDetailTextviewLong = (TextView) aq.id(R.id.decoration_detail_textview_long).getView();
		tagFlowlayout = (FlowLayout) aq.id(R.id.tag_flowlayout).getView();
		houseDetailOrder = (TextView) aq.id(R.id.house_detail_order).getView();
		mMapView = (MapView) aq.id(R.id.myMapView).getView();
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		houseDetailLinearlayout = aq.id(R.id.house_detail_linearlayout).getView();
		schoolDetailLinearlayout = aq.id(R.id.school_detail_linearlayout).getView();
		decorationDetailLinearlayout = aq.id(R.id.decoration_detail_linearlayout).getView();
		orderLinearlayout = aq.id(R.id.order_linearlayout).getView();
		changeLinearlayout = aq.id(R.id.change_linearlayout).getView();
		similarLinearlayout = aq.id(R.id.similar_linearlayout).getView();
		sameLinearlayout = aq.id(R.id.same_linearlayout).getView();
		chatLinearlayout = aq.id(R.id.chat_linearlayout).getView();
		lookhouseLinearlayout = aq.id(R.id.lookhouse_linearlayout).getView();
		chatTextview = aq.id(R.id.chat_textview).getView();
		// The viewing button is hidden when the source type is "3" or the global idType is 5.
		if("3".equals(sourceType)||(GlobalConstants.idType==5)){
			lookhouseLinearlayout.setVisibility(View.GONE);
		}
		secondhandHouseDetailLookhouse = aq.id(R.id.secondhand_house_detail_lookhouse).getView();
		secondhandHouseDetailLookhouse.setOnClickListener(this);
	}

	/**
	 * Builds up to every same-community listing in the response. The header count comes from
	 * sameRegionNum, as sent by the server, not from the list size. An empty list hides the
	 * section. Each row opens another instance of this screen with request code 1.
	 */
	private void addSameLayout(SecondhandHouseDetail.Result houseDetail) {
		int sameSize = houseDetail.sameRegionId.size();
		if(sameSize > 0){
			TextView sameTextview = (TextView) aq.id(R.id.same_community_house_source_textview).getView();
			sameTextview.setText("同小区房源("+houseDetail.sameRegionNum+")");
			// regionId is read when the click happens, so the "more" screen gets the value from
			// the latest response.
			aq.id(R.id.same_community_house_source_click).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent( SecondhandHouseDetailActivity.this,DetailMoreActivity.class);
					intent.putExtra("tag", "same");
					intent.putExtra("regionId", regionId);
					intent.putExtra("type", "1");
					intent.putExtra(propertyIdStr, propertyId);
					startActivity(intent);
				}
			}); 
			View view;
			for (int i = 0; i < sameSize; i++) {
				final SecondhandOrRentHouse house = houseDetail.sameRegionId.get(i);
				view = LayoutInflater.from(this).inflate(R.layout.apartment_secondhand_house_item, null);
				view.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						// The child detail screen is started for a result so that a RESULT_OK from
						// it reloads this screen in onActivityResult.
						Intent intent = new Intent( SecondhandHouseDetailActivity.this,SecondhandHouseDetailActivity.class);
						intent.putExtra(propertyIdStr, house.propertyId);
						intent.putExtra(titleStr, house.regionName);
						intent.putExtra(sourceTypeStr, house.sourceType);
						startActivityForResult(intent, 1);
					}
				});
				setData(view, sameCommunityHouseSourceLinearlayout, house);
			}
		}else{
			sameLinearlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors addSameLayout for similar listings. While looping it keeps the cityId of the last
	 * entry that has one, for use by the "more" entry.
	 */
	private void addSimilarPropertyLayout(SecondhandHouseDetail.Result houseDetail) {
		int similarSize = houseDetail.similarProperty.size();
		if(similarSize > 0){
			TextView similarTextview = (TextView) aq.id(R.id.similar_house_source_textview).getView();
			similarTextview.setText("类似房源("+houseDetail.similarPropertiesNum+")");
			// meterSquare and cityId are read at click time, after the loop below has set cityId.
			aq.id(R.id.similar_house_source_click).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent( SecondhandHouseDetailActivity.this,DetailMoreActivity.class);
					intent.putExtra("tag", "similar");
					intent.putExtra("meterSquare", meterSquare);
					intent.putExtra("cityId", cityId);
					intent.putExtra("type", "1");
					intent.putExtra(propertyIdStr, propertyId);
					startActivity(intent);
				}
			}); 
			View view;
			for (int i = 0; i < similarSize; i++) {
				final SecondhandOrRentHouse house = houseDetail.similarProperty.get(i);
				if(house.cityId!=null){
					cityId = house.cityId;
				}
				view = LayoutInflater.from(this).inflate(R.layout.apartment_secondhand_house_item, null);
				view.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent( SecondhandHouseDetailActivity.this,SecondhandHouseDetailActivity.class);
						intent.putExtra(propertyIdStr, house.propertyId);
						intent.putExtra(titleStr, house.regionName);
						intent.putExtra(sourceTypeStr, house.sourceType);
						startActivityForResult(intent, 1);
					}
				});
				setData(view, similarHouseSourceLinearlayout, house);
			}
		}else{
			similarLinearlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The header shows the full change count, but at most the first two changes are rendered as
	 * rows. The whole list goes to the "more" screen. An empty list hides the section.
	 */
	private void addUpdatePriceLayout(final List<SecondhandHouseDetail.PriceUpdate> priceUpdate) {
		View view2;
		int j;
		int priceSize = priceUpdate.size();
		if (priceSize == 0) {
			changeLinearlayout.setVisibility(View.GONE);
		} else {
			aq.id(R.id.change_price_textview).text("变价历史("+priceSize+")");
			aq.id(R.id.change_price_click).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent( SecondhandHouseDetailActivity.this,DetailMoreActivity.class);
					intent.putExtra("tag", "price");
					// putExtra needs a Serializable; the list handed in by initData is an
					// ArrayList, so the cast succeeds.
					intent.putExtra("bean", (Serializable) priceUpdate);
					startActivity(intent);
				}
			}); 
			// Caps the rendered rows at two; the header text above already used the full size.
			if (priceSize > 2) {
				priceSize = 2;
			}
			for ( j = 0; j< priceSize; j++) {
				view2 = LayoutInflater.from(this).inflate(R.layout.secondhand_house_detail_change_price_item, null);
				SecondhandHouseDetail.PriceUpdate priceUpdate2 = priceUpdate.get(j);
				String updateTime = priceUpdate2.updateTime;
				if (updateTime!=null && updateTime.length()>0) {
					// Only the text before the first space is shown, e.g. the date part of a "date
					// time" string.
					String[] split = updateTime.trim().split(" ");
					((TextView) view2.findViewById(R.id.change_price_date)).setText(split[0]);
				}
				// The value is parsed, truncated to an int, then divided by 10000 as an integer,
				// giving whole 万.
				int currentPrice = (int)(Float.parseFloat(priceUpdate2.currentPrice))/10000;
				((TextView) view2.findViewById(R.id.change_price_current_price)).setText("现"
						+ currentPrice + "万");
				int oldPrice = (int)(Float.parseFloat(priceUpdate2.oldPrice))/10000;
				((TextView) view2.findViewById(R.id.change_price_old_price)).setText("原"
						+ oldPrice + "万");
				// Example: a current price of 3200000 gives 320 and an old price of 3500000 gives
				// 350. The diff is 30, and since old is higher the label reads "直降30万元" in red.
				int diff = Math.abs(currentPrice-oldPrice);
				TextView updateContent = (TextView) view2.findViewById(R.id.updateContent);
				// Equal prices leave updateContent as the layout inflated it.
				if(currentPrice>oldPrice){
					updateContent.setText("涨"+diff+"万元");
					updateContent.setTextColor(Color.parseColor("#2DC36A"));
				}else if(oldPrice>currentPrice) {
					updateContent.setText("直降"+diff+"万元");
					updateContent.setTextColor(Color.parseColor("#ff0000"));
				}
				changePriceLinearlayout.addView(view2);
			}
		}
	}

	/**
	 * Shows one icon per tag, with the image chosen by ApartmentArgumentUtils.getTag from the tag
	 * id. A null or empty list hides the tag area. Old icons are removed first, so a reload does
	 * not duplicate them.
	 */
	private void addTagsLayout(List<RentHouseDetail.Tag> tags) {
		RentHouseDetail.Tag tag;
		tagFlowlayout.setVisibility(View.VISIBLE);
		if (tagFlowlayout != null)
			tagFlowlayout.removeAllViews();
		if (tags != null && !tags.isEmpty()) {
			tagFlowlayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < tags.size(); i++) {
				tag = tags.get(i);
				String id = tag.id;
				ImageView iv = new ImageView(this);
				iv.setImageResource(ApartmentArgumentUtils.getTag(id));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,  
						LinearLayout.LayoutParams.WRAP_CONTENT);  
				// Right and vertical margins space the icons apart inside the flow layout.
				params.setMargins(0, 20, 30, 20); 
				iv.setLayoutParams(params);
				tagFlowlayout.addView(iv); 
			}
		}else{
			tagFlowlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders booking records like the price list: the header shows the full count, at most two
	 * rows are drawn, and the full list goes to the "more" screen. Each row shows the masked phone
	 * number, the status name and the visit date.
	 */
	private void addReserveSaleLayout(final ArrayList<SecondhandHouseDetail.ReserveSale> reserveSale) {
		View view1;
		int size;
		int reserveSize = reserveSale.size();
		if (reserveSize == 0) {
			orderLinearlayout.setVisibility(View.GONE);
		} else {
			aq.id(R.id.order_record_textview).text("预约记录("+reserveSize+")");
			aq.id(R.id.order_record_click).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent( SecondhandHouseDetailActivity.this,DetailMoreActivity.class);
					intent.putExtra("tag", "sale");
					intent.putExtra("bean", reserveSale);
					startActivity(intent);
				}
			}); 
			if (reserveSize > 2) {
				size = 2;
			}else{
				size = reserveSize;
			}
			for (int i = 0; i < size; i++) {
				view1 = LayoutInflater.from(this).inflate(R.layout.secondhand_house_detail_order_record_item, null);
				SecondhandHouseDetail.ReserveSale sale = reserveSale.get(i);
				String tel = sale.recommendTel;
				// Phone numbers longer than seven characters keep the first seven and end in four
				// asterisks, e.g. "12345678901" becomes "1234567****".
				if(!TextUtils.isEmpty(tel)&&tel.length()>7){
					tel = tel.substring(0,7)+"****";
				}
				((TextView) view1
						.findViewById(R.id.content)).setText(tel
						+ "带客预约看房"+","+sale.flowStatusName);
				String visitTime = sale.visitTime;
				if (visitTime!=null && visitTime.length()>0) {
					// As in the price list, only the date part before the first space is shown.
					String[] split = visitTime.trim().split(" ");
					((TextView) view1
							.findViewById(R.id.date)).setText(split[0]);
				}
				orderRecordLinearlayout.addView(view1);
			}
		}
	}

	/**
	 * Places a marker at the listing's coordinates and animates the map to centre on it. A fixed
	 * fallback point is used when either coordinate string is empty.
	 */
	public void updateLocation() {
		LatLng point;
		if(!TextUtils.isEmpty(longitude)&&!TextUtils.isEmpty(latitude)){
			point = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
		}else{
			// Fixed fallback point, used only when latitude or longitude is missing.
			point = new LatLng(39.915191, 116.403882);
		}

		//构建Marker图标 
		BitmapDescriptor bitmap = BitmapDescriptorFactory 
				.fromResource(R.drawable.icon_gcoding); 
		//构建MarkerOption，用于在地图上添加Marker 
		OverlayOptions option = new MarkerOptions() 
		.position(point) 
		.icon(bitmap); 
		//在地图上添加Marker，并显示 
		mBaiduMap.addOverlay(option); 
		// Moves the camera to the same point the marker was placed at.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point); 
		mBaiduMap.animateMapStatus(u);
	}

	public void onClick(View v) {
		// One Intent is shared; only the branches that start a screen set its target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.address_textview:
			intent.setClass(this, NewHouseDetailLocationActivity.class);
			intent.putExtra("lat", latitude);
			intent.putExtra("lon", longitude);
			startActivity(intent);
			break;
		case R.id.house_control_textview:
			// Each control swaps the short and long views. This relies on exactly one of the two
			// being visible at any time.
			if(houseDetailTextviewShort.getVisibility() == View.VISIBLE){
				houseDetailTextviewShort.setVisibility(View.GONE);
			}else{
				houseDetailTextviewShort.setVisibility(View.VISIBLE);
			}
			if(houseDetailTextviewLong.getVisibility() == View.GONE){
				houseDetailTextviewLong.setVisibility(View.VISIBLE);
			}else{
				houseDetailTextviewLong.setVisibility(View.GONE);
			}
			break;
		case R.id.school_control_textview:
			if(schoolDetailTextviewShort.getVisibility() == View.VISIBLE){
				schoolDetailTextviewShort.setVisibility(View.GONE);
			}else{
				schoolDetailTextviewShort.setVisibility(View.VISIBLE);
			}
			if(schoolDetailTextviewLong.getVisibility() == View.GONE){
				schoolDetailTextviewLong.setVisibility(View.VISIBLE);
			}else{
				schoolDetailTextviewLong.setVisibility(View.GONE);
			}
			break;
		case R.id.decoration_control_textview:
			if(decorationDetailTextviewShort.getVisibility() == View.VISIBLE){
				decorationDetailTextviewShort.setVisibility(View.GONE);
			}else{
				decorationDetailTextviewShort.setVisibility(View.VISIBLE);
			}
			if(decorationDetailTextviewLong.getVisibility() == View.GONE){
				decorationDetailTextviewLong.setVisibility(View.VISIBLE);
			}else{
				decorationDetailTextviewLong.setVisibility(View.GONE);
			}
			break;
		case R.id.chat_textview:
			// An idType below 1 shows the login prompt instead of opening chat.
			if (GlobalConstants.idType < 1) {
				new TipLoginDialog(this).show();
			} else {
				// nickname may still be null here if the user-info reply has not arrived yet.
				ChatActivity.startOne2OneChat(this, imUuid, nickname);
			}
			break;
			// 看房
		case R.id.secondhand_house_detail_lookhouse:
			// Viewing a house needs the same logged-in check as chat.
			if (GlobalConstants.idType < 1){
				new TipLoginDialog(this).show();
			}else{
				intent.setClass(this, LookHouseWithGuestActivity.class);
				intent.putExtra("tag", "1");
				intent.putExtra(propertyIdStr, propertyId);
				intent.putExtra("region", title);
				intent.putExtra("area", meterSquare);
				// Request code 1 means a RESULT_OK from the viewing screen reloads this detail.
				startActivityForResult(intent, 1);
			}
			break;
		}
	}

	/**
	 * Fills one listing row from a SecondhandOrRentHouse and appends it to the given container.
	 * The price is shown in whole 万 using a double division before truncating, e.g. "1234567"
	 * gives 123.4567, shown as 123.
	 */
	@SuppressLint("NewApi")
	public void setData(View view, LinearLayout layout, SecondhandOrRentHouse house)
	{
		TextView title = (TextView) view
				.findViewById(R.id.secondhand_house_title_textview);
		title.setText(house.regionName);
		TextView apartment = (TextView) view
				.findViewById(R.id.secondhand_house_type_textview);
		apartment.setText(house.apartmentOne + "室" + house.apartmentTwo
				+ "厅" + house.apartmentThree + "卫");
		TextView meterSquareView = (TextView) view
				.findViewById(R.id.secondhand_house_area_textview);
		meterSquareView.setText(house.meterSquare + "M²");
		TextView faceCode = (TextView) view
				.findViewById(R.id.secondhand_house_orientation_textview);
		faceCode.setText(ApartmentArgumentUtils.getFaceCode(house.faceCode)
				+ "朝向");
		TextView sectionName = (TextView) view
				.findViewById(R.id.secondhand_house_section_textview);
		sectionName.setText(house.sectionName);
		TextView priceTextView = (TextView) view
				.findViewById(R.id.secondhand_house_price);
		String price = house.price;
		if (!TextUtils.isEmpty(price)) {
			int priceWan = (int) (Double.parseDouble(price) / 10000);
			priceTextView.setText(Integer.toString(priceWan));
		}
		TextView reserveNum = (TextView) view
				.findViewById(R.id.secondhand_house_recommend_count);
		reserveNum.setText(house.reserveNum);
		ImageView imageview = (ImageView) view.findViewById(R.id.secondhand_house_source_img);
		bitmapUtils.display(imageview, XyreResApi.getImageUrl(8, false, house.headId));
		((TextView) view.findViewById(R.id.secondhand_house_price_text)).setText("万");
		ArrayList<SecondhandOrRentHouse.Tag> tags = house.tags;
		TextView textOne = (TextView) view.findViewById(R.id.textOne);
		// Clearing both backgrounds resets tag styling on the freshly inflated row before the
		// commission background is applied.
		textOne.setBackground(null);
		TextView textTwo = (TextView) view.findViewById(R.id.textTwo);
		textTwo.setBackground(null);
		textOne.setBackgroundResource(R.drawable.kuang_bg_rent_commision);
		String commissionType = house.commissionType;
		String commission = house.commission;
		// Only commission type "2" is converted from a fraction to a percentage, e.g. "0.5"
		// becomes "50%". Any other type shows the raw string after "佣金".
		if ("2".equals(commissionType)&&!TextUtils.isEmpty(commission)) {
			float rate = Float.parseFloat(commission);
			float rateTemp = rate*100;
			if(rateTemp - (int)rateTemp == 0){
				commission = (int)rateTemp + "%";
			}else{
				commission = rateTemp + "%";
			}
		}
		textOne.setTextColor(Color.parseColor("#ff0000"));
		textOne.setText("佣金" + commission);

		// Only the first tag is shown, styled by its tag id. An empty list hides the second label,
		// and a null list leaves it as inflated.
		if (tags != null) {
			if (tags.size() > 0) {
				textTwo.setVisibility(View.VISIBLE);
				String tagId = tags.get(0).tagId;
				String name = tags.get(0).tagName;
				textTwo.setBackgroundResource(ApartmentArgumentUtils.getSecondBgTag(tagId));
				textTwo.setText(name);
				textTwo.setTextColor(Color.parseColor(ApartmentArgumentUtils.getSecondtextColorTag(tagId)));
			} else {
				textTwo.setVisibility(View.INVISIBLE);
			}
		}
		layout.addView(view);
	}

	public void onPageScrollStateChanged(int arg0) {}

	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	/**
	 * The page index matches both the dot index and the imgLists index, because all three come
	 * from the same list built in the same order.
	 */
	public void onPageSelected(int arg0) {
		((RadioButton) headerRadiogroup.getChildAt(arg0)).setChecked(true);
		headerTitle.setText(imgLists.get(arg0).buildingdes);
	}
	
	/**
	 * Looks up the owner's account by imUuid and stores its nickname for chat, falling back to the
	 * username when the nickname is empty. Failures or an aborted request leave nickname
	 * unchanged.
	 */
	public void getNickname() {
		AccountRequest.getUserInfo(this, imUuid, new AjaxCallback<UserInfoResponse>() {
			public void callback(String url, UserInfoResponse object, AjaxStatus status) {
				if (getAbort()) return;
				if (object == null) return;
				if (status.getCode() == 200) {
					nickname = object.user_info.nickname;
					if(TextUtils.isEmpty(nickname)){
						nickname = object.user_info.username;
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing AUTOMSG stops the self-reposting carousel once the screen is gone. The map's
		// lifecycle calls are then forwarded.
		mHandler.removeMessages(AUTOMSG);
		mMapView.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs its host's resume and pause forwarded to it.
		mMapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful child (either a listing detail or the viewing screen) triggers a full
		// reload. The screen then reports RESULT_OK to its own caller, so a stack of detail
		// screens opened from each other refreshes in turn.
		if (requestCode == 1 && resultCode==RESULT_OK) {
			initData();
			setResult(RESULT_OK);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
