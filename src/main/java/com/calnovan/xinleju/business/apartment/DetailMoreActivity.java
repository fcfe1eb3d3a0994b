/*
 * Shows one of five lists opened from a house detail page, chosen by the "tag" extra. For "price",
 * "sale" and "rent" it takes a serialized list from the "bean" extra and binds it once to a
 * CommonListAdapter, whose callback draws each row. For "similar" and "same" it stores query
 * fields from the intent and pages through XyreApartmentApi.getHouseList. Paged results build up
 * in houseLists, which the SecondHandAndRentAdapter shows, while page and maxPage carry paging
 * state from one request to the next.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.adapter.SecondHandAndRentAdapter;
import com.calnovan.xinleju.business.apartment.bean.RentHouseDetail;
import com.calnovan.xinleju.business.apartment.bean.RentHouseDetail.ReserveRent;
import com.calnovan.xinleju.business.apartment.bean.SecondhandHouseDetail;
import com.calnovan.xinleju.business.apartment.bean.SecondhandHouseDetail.PriceUpdate;
import com.calnovan.xinleju.business.apartment.bean.SecondhandHouseDetail.ReserveSale;
import com.calnovan.xinleju.business.apartment.bean.SecondhandOrRentHouse;
import com.calnovan.xinleju.business.apartment.bean.SecondhandOrRentHouseList;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.utils.ApartmentArgumentUtils;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 详细信息列表    变价历史
 * 
 *
 */
public class DetailMoreActivity extends ApartmentBaseActivity{
	private String meterSquareType;//平米
	private String apartmentOne;//居室
	private String priceMax;//最大价格
	private String priceMin;//最小价格
	/**
	 * Next page number to request; after each successful load it becomes the server's pageNum plus
	 * one.
	 */
	private int page = 1;
	/**
	 * Last page number as reported by the server; it is empty before the first response and after
	 * a pull-down, and while empty initData skips its end-of-list check.
	 */
	private String maxPage = "";
	/**
	 * Backing list handed to the adapter: results are added to or cleared from this list, and then
	 * the adapter is told to redraw.
	 */
	private List<SecondhandOrRentHouse> houseLists;
	private SecondHandAndRentAdapter adapter;
	private AQuery aq;
	private PullToRefreshListView pulltorefreshlistview;
	private ListView listview;
	private String priceOrder;
	/**
	 * Page that a pull-down restarts from; initData clears houseLists when page equals 1.
	 */
	private final int flushPage = 1;
	private String cityCode;
	private String regionId;
	private String sectionId;
	private String excludePropertyId;
	private String type;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_more_layout);
		aq = new AQuery(DetailMoreActivity.this);
		init();
	}


	private void init(){
		setLeftText(true);
		Intent intent = getIntent();
		houseLists = new ArrayList<SecondhandOrRentHouse>();

		// An unknown or missing tag matches no branch, so the list stays empty and no title is set
		// here.
		String tag = intent.getStringExtra("tag");
		pulltorefreshlistview = (PullToRefreshListView)aq.id(R.id.detail_more_listview).getView();
		listview = pulltorefreshlistview.getRefreshableView();
		if ("price".equals(tag)) {
			setCenter(true, "变价历史");
			// Unchecked cast, so the caller must put an ArrayList of PriceUpdate under "bean"; a
			// null extra just leaves the list empty.
			ArrayList<PriceUpdate> list =  (ArrayList<PriceUpdate>) intent.getSerializableExtra("bean");
			if (list != null) {
				addUpdatePriceLayout(list);
			}
		}else if ("sale".equals(tag)) {
			setCenter(true, "预约记录");
			ArrayList<ReserveSale> list =  (ArrayList<ReserveSale>) intent.getSerializableExtra("bean");
			if (list != null) {
				addReserveSaleLayout(list);
			}
		}else if ("rent".equals(tag)) {
			setCenter(true, "预约记录");
			ArrayList<ReserveRent> list =  (ArrayList<ReserveRent>) intent.getSerializableExtra("bean");
			if (list != null) {
				addReserveRentLayout(list);
			}
		}else if ("similar".equals(tag)) {//详情页类似房源的查看更多
			setCenter(true, "类似房源");
			String meterSquare = intent.getStringExtra("meterSquare");
			type = intent.getStringExtra("type");
			cityCode = intent.getStringExtra("cityId");
			excludePropertyId = intent.getStringExtra("propertyId");
			// Only "similar" narrows by area, through the helper's mapping of the meterSquare
			// extra; "same" narrows by regionId instead.
			meterSquareType = ApartmentArgumentUtils.getMeterSquare(meterSquare);
			
			initData();
		}else if ("same".equals(tag)) {//详情页同小区房源的查看更多
			setCenter(true, "同小区房源");
			regionId = intent.getStringExtra("regionId");
			type = intent.getStringExtra("type");
			excludePropertyId = intent.getStringExtra("propertyId");
			
			initData();
		}
		
	}
	
	/**
	 * 添加变价历史布局
	 */
	private void addUpdatePriceLayout(final List<PriceUpdate> priceUpdate) {
		CommonListAdapter<PriceUpdate> commonListAdapter = new CommonListAdapter<SecondhandHouseDetail.PriceUpdate>(this, listview, R.layout.secondhand_house_detail_change_price_item, new CommonAdapterCallback<SecondhandHouseDetail.PriceUpdate>() {

			@Override
			public String getId(PriceUpdate itemInfo) {
				return null;
			}

			@Override
			public void drawItemView(AQuery aq, PriceUpdate itemInfo, int position, View convertView, ViewGroup parent) {
				// Reads the row from the captured list by position rather than from itemInfo.
				PriceUpdate priceUpdate2 = priceUpdate.get(position);
				String updateTime = priceUpdate2.updateTime;
				if (!TextUtils.isEmpty(updateTime)) {
					// Shows only the text before the first space; the value is not trimmed, so a
					// leading space gives an empty date.
					String[] strings = updateTime.split(" ");
					aq.id(R.id.change_price_date).text(strings[0]);
				}

				String currentPrice = priceUpdate2.currentPrice;//现价

				// Prices must be numeric strings, because Float.parseFloat throws on null or
				// non-numeric text. The cast applies before the division, so the int value is
				// divided: 12000000 becomes 1200 and shows as "现1200万", and any remainder is
				// dropped.
				float p1 = Float.parseFloat(currentPrice);
				int f1 = (int) p1 / 10000;//12000000
				aq.id(R.id.change_price_current_price).text("现" + f1 + "万");
				String oldPrice = priceUpdate2.oldPrice;//老价
				
				float p2 = Float.parseFloat(oldPrice);
				int f2 = (int) p2 / 10000;//10000000
				aq.id(R.id.change_price_old_price).text("原" + f2 + "万");
				
				// The change is taken from the full prices and shown in 万 with any fraction kept.
				String f = BigDecimal.valueOf(Math.abs(p1 - p2)).movePointLeft(4).stripTrailingZeros().toPlainString();//12 - 10 = 2
				
				TextView updateContent = (TextView)aq.id(R.id.updateContent).getView();
				// Only a strict rise or drop is shown. Equal prices leave the text empty.
				if (p1 > p2) {//涨了
					// With a current price of 1250000 and an old one of 1200000, the change is
					// 50000 and shows as "涨5万元".
					updateContent.setText("涨" + f + "万元");
					updateContent.setTextColor(Color.parseColor("#2DC36A"));
				}else if (p1 < p2) {//跌了
					updateContent.setText("直降" + f + "万元");
					updateContent.setTextColor(Color.parseColor("#ff0000"));
				}else {
					updateContent.setText("");
				}
				
			}
		});
		commonListAdapter.addItems(priceUpdate);
		listview.setAdapter(commonListAdapter);
	}
	/**
	 * 添加预约记录布局
	 * @param reserveSale
	 */
	private void addReserveSaleLayout(final List<ReserveSale> reserveSale) {
		CommonListAdapter<ReserveSale> commonListAdapter = new CommonListAdapter<SecondhandHouseDetail.ReserveSale>(this, listview, R.layout.secondhand_house_detail_order_record_item, new CommonAdapterCallback<SecondhandHouseDetail.ReserveSale>() {

			@Override
			public String getId(ReserveSale itemInfo) {
				return null;
			}

			@Override
			public void drawItemView(AQuery aq, ReserveSale itemInfo, int position, View convertView, ViewGroup parent) {
				ReserveSale sale = reserveSale.get(position);
				String tel = sale.recommendTel;
				// Masks the contact number after its first seven characters, so "12345678901"
				// becomes "1234567****". Numbers of seven or fewer characters show in full, and a
				// null one prints as "null" in the concatenation.
				if (!TextUtils.isEmpty(tel) && tel.length() > 7) {
					String substring = tel.substring(0, 7);
					tel = substring + "****";
				}
				aq.id(R.id.content).text(tel + "带客预约看房," + sale.flowStatusName);
				String visitTime = sale.visitTime;
				if (visitTime != null && visitTime.length() > 0) {
					// The value is trimmed before splitting, so only the part before the first
					// inner space shows as the date.
					String[] split = visitTime.trim().split(" ");
					aq.id(R.id.date).text(split[0]);
				}
			}
		});
		commonListAdapter.addItems(reserveSale);
		listview.setAdapter(commonListAdapter);
	}
	
	/**
	 * 添加预约记录布局
	 * @param reserveRent
	 */
	private void addReserveRentLayout(final List<ReserveRent> reserveRent) {
		CommonListAdapter<ReserveRent> commonListAdapter = new CommonListAdapter<RentHouseDetail.ReserveRent>(this, listview, R.layout.secondhand_house_detail_order_record_item, new CommonAdapterCallback<RentHouseDetail.ReserveRent>() {

			@Override
			public String getId(ReserveRent itemInfo) {
				return null;
			}

			@Override
			public void drawItemView(AQuery aq, ReserveRent itemInfo, int position, View convertView, ViewGroup parent) {
				// Draws rows the same way as the sale list, but over the rent reservation type.
				ReserveRent sale = reserveRent.get(position);
				
				String tel = sale.recommendTel;
				if (!TextUtils.isEmpty(tel) && tel.length() > 7) {
					String substring = tel.substring(0, 7);
					tel = substring + "****";
				}
				aq.id(R.id.content).text(tel + "带客预约看房," + sale.flowStatusName);
				
				String visitTime = sale.visitTime;
				if (visitTime != null && visitTime.length() > 0) {
					String[] split = visitTime.trim().split(" ");
					aq.id(R.id.date).text(split[0]);
				}
			}
		});
		commonListAdapter.addItems(reserveRent);
		listview.setAdapter(commonListAdapter);
	}
	

	
	//详情页--查看更多--房源页面
	private void initData() {
		// Builds the query from the fields set in init plus the current page; each call requests
		// exactly one page.
		BaseProtocol<SecondhandOrRentHouseList> leasedProperty = XyreApartmentApi.getHouseList(type, priceMin, priceMax,
				apartmentOne, meterSquareType, cityCode, regionId, sectionId, excludePropertyId, priceOrder, Integer.toString(page));
		leasedProperty.callback(new AjaxCallback<SecondhandOrRentHouseList>() {

			@Override
			public void callback(String url, SecondhandOrRentHouseList object, AjaxStatus status) {
				// Runs before the success check, so the pull indicator stops even when the request
				// fails.
				pulltorefreshlistview.onRefreshComplete();
				if (!getAbort() && object != null && status.getCode() == 200) {
					// page is 1 on the first load and after a pull-down, so the list starts over
					// instead of appending.
					if (page == 1) {
						houseLists.clear();
					}
					// This check runs only after a response arrives. With maxPage "3", loading
					// page 3 sets page to 4. The next pull-up then fetches page 4, finds 4 > 3,
					// shows the toast and returns without adding rows or changing page.
					if (!TextUtils.isEmpty(maxPage) && !"".equals(maxPage)) {
						int m = Integer.parseInt(maxPage);
						if (page > m) {
							ToastUtil.show(DetailMoreActivity.this, "已加载全部");
							return;
						}
					}
					ArrayList<SecondhandOrRentHouse> content = object.result.content;
					houseLists.addAll(content);
					// The adapter, both pull directions and the refresh listener are set up only
					// on the first successful load, so pulling does nothing before then.
					if (adapter == null) {
						adapter = new SecondHandAndRentAdapter(DetailMoreActivity.this, R.layout.apartment_secondhand_house_item, type, houseLists);
						listview.setAdapter(adapter);
						pulltorefreshlistview.setMode(Mode.BOTH);
						pulltorefreshlistview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
							public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//刷新
								// Resetting maxPage along with page lets the first page pass the
								// end check, and the list gets cleared.
								page = flushPage;
								maxPage = "";
								initData();
							}
							public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//加载
								// Requests the page set by the previous response.
								initData();
							}
						});
					}else{
						adapter.notifyDataSetChanged();
					}
					
					String pageNum2 = object.result.pageNum;
					maxPage = object.result.maxPage;
					// If pageNum is missing, page is left as it is, and the next pull-up asks for
					// the same page again.
					if (!TextUtils.isEmpty(pageNum2)) {
						page = Integer.parseInt(pageNum2) + 1;
					}
					
				}
			}
		});
		leasedProperty.execute(aq, -1L);
	}
	
	
}
