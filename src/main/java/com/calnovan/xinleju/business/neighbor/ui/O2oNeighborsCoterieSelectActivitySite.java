/*
 * Lets the user pick a site from a merchant list, narrow it by typing a search term, or create a
 * new site on another screen, and hands the chosen name back to the calling activity. onCreate
 * builds the list helper with the default merchant request and then attaches the listeners. Each
 * text change swaps the helper's request, either a search or the default list, and reloads from
 * the first page. A tapped row and a name returned from the add screen both go through
 * setResultForParent, which returns RESULT_OK and closes this screen.
 */
package com.calnovan.xinleju.business.neighbor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.around.merchant.MerchantRequest;
import com.calnovan.xinleju.business.around.merchant.entity.Merchant;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantListResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.view.O2oListViewUtils;

import java.util.List;

public class O2oNeighborsCoterieSelectActivitySite extends Activity{
	private AQuery aq;
	private EditText searchingTextEd;
	/**
	 * Created in initDisplay and used later by the text watcher, so it must exist before any text
	 * change arrives.
	 */
	private O2oListViewUtils<Merchant, MerchantListResponse> mListViewUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2o_neighbors_coterie_select_activity_site);
		aq = new AQuery(this);
		
		// Order matters: initDisplay creates mListViewUtils before setListener attaches the
		// watcher that calls setRequest on it.
		initDisplay();
		setListener();
	}
	
	//设置监听
	private void setListener() {
		
		searchingTextEd = (EditText) aq.id(R.id.o2o_neighborsCoterie_selectActivitySite_searching_ed).getView();

		//搜索EditText获得和失去焦点的监听事件
		searchingTextEd.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		//为搜索EditText添加监听
		searchingTextEd.addTextChangedListener(new TextWatcher() {			
			//文本改变时执行此方法
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This only hides the cancel text; afterTextChanged shows it again for non-empty
				// input, so typing "a" and deleting it shows the cancel text and then hides it.
				if(searchingTextEd.getText().toString().equals("")){
					//当edittext为空的时候 让取消文字消失；
					aq.id(R.id.o2o_neighborsCoterie_selectActivitySite_searchingCancel_tv).visibility(View.GONE);
				}
			}
			
			//在文本改变之前操作执行此方法
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			//文本改变之后执行此方法
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s)){
					aq.id(R.id.o2o_neighborsCoterie_selectActivitySite_searchingCancel_tv).visible();
				}
				// Runs on every text change, and each call replaces the cancel view's click
				// listener with an identical one.
				aq.id(R.id.o2o_neighborsCoterie_selectActivitySite_searchingCancel_tv).clicked(new OnClickListener() {
					//点击取消时清空搜索内容
					@Override
					public void onClick(View v) {
						aq.id(R.id.o2o_neighborsCoterie_selectActivitySite_searching_ed).text("");
						searchingTextEd.setText("");
						// Clearing the text fires afterTextChanged, which reloads the list; the
						// cancel text is hidden after the text is cleared.
						aq.id(R.id.o2o_neighborsCoterie_selectActivitySite_searchingCancel_tv).visibility(View.GONE);
					}
				});
				
				//如果EditText中文字不为空，执行搜索
				if(!TextUtils.isEmpty(searchingTextEd.getText().toString())){
					// Each keystroke starts a new search from page one, so typing "ab" searches
					// "a" and then "ab".
					mListViewUtils.setRequest(MerchantRequest.searchMerchant(searchingTextEd.getText().toString()));
					mListViewUtils.reloadFirstPage();
				}else{
					//当文字被删除，要恢复原有内容
					mListViewUtils.setRequest(MerchantRequest.getMerchantList(0L));
					mListViewUtils.reloadFirstPage();
				}
			}
		});
		
		aq.id(R.id.o2o_neighborsCoterie_selectActivitySite_headerback_iv).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		aq.id(R.id.o2o_neighborsCoterie_addActivitySite_iv).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(O2oNeighborsCoterieSelectActivitySite.this,O2oNeighborsCoterieAddNewSite.class);
				// Request code 1 is the value onActivityResult checks to recognise the add
				// screen's reply.
				startActivityForResult(intent, 1);
			}
		});
		
	}
	
	/**
	 * Stores the name under the "siteName" key, sets RESULT_OK and closes, so the caller receives
	 * it in its own result callback.
	 */
	private void setResultForParent(String sitename){
		Intent intent = new Intent();
		intent.putExtra("siteName", sitename);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	
	//初始化显示
	private void initDisplay(){
		//初始化显示
		mListViewUtils = new O2oListViewUtils<Merchant,MerchantListResponse>(this, 
				null, aq.id(R.id.common_ptrlistview_id).getView(), R.layout.active_site_item, 
				MerchantRequest.getMerchantList(0L), new O2oListViewUtils.Callback<Merchant,MerchantListResponse>() {
					@Override
					public void getListDataStart(int currentOffset, int currentLimit) {
					}
					
					@Override
					public void getListDataFinished(String functionName, MerchantListResponse response, AjaxStatus status) {
					}
					
					@Override
					public List<Merchant> getListData(MerchantListResponse response) {
						// Yields null when the response or its data is missing, and the helper
						// then has no items to show.
						return (response != null && response.data != null) ? response.data.merchant_list : null;
					}

					@Override
					public String getId(Merchant item) {
						return null;
					}

					@Override
					public void drawItemView(AQuery viewAq,Merchant item, int position, View convertView, ViewGroup parent) {
						String thumbnailUrl = item.thumbnail;
						// The URL is built even when the thumbnail is null, but it is only used in
						// the non-null branch; otherwise the home drawable is shown.
						String thumbnailFinalUrl = XyreResApi.getImageUrl(10, false, thumbnailUrl);
						if(null != thumbnailUrl){
							ImageOptions options = BitmapUtil.getLoadImageOptions(R.drawable.home, true);
							BitmapUtil.loadImage(viewAq.id(R.id.around_item_image), thumbnailFinalUrl, options);
						}else{
							viewAq.id(R.id.around_item_image).image(R.drawable.home);
						}
						
						// Every text view is set on both branches, with "无数据" as the fallback, so
						// a recycled convertView never keeps the previous merchant's text.
						if(null!=item.merchant_name){
							viewAq.id(R.id.around_item_shopname).text(item.merchant_name);
						}else{
							viewAq.id(R.id.around_item_shopname).text("无数据");
						}
						if(null!=item.service_time){
							viewAq.id(R.id.around_item_shop_worktime).text(item.service_time);
						}else{
							viewAq.id(R.id.around_item_shop_worktime).text("无数据");
						}
						if(null!=item.merchant_description){
							viewAq.id(R.id.around_item_shop_feature).text(item.merchant_description);
						}else{
							viewAq.id(R.id.around_item_shop_feature).text("无数据");
						}
						if(null!=item.distance){
							// The distance is shown with a "米" suffix, so a distance of 350
							// displays as "350米".
							viewAq.id(R.id.around_item_addr_text).text(item.distance+"米");
						}else{
							viewAq.id(R.id.around_item_addr_text).text("无数据");
						}
						if(null!=item.phone){
							viewAq.id(R.id.around_item_shop_phone_text).text(item.phone);
						}else{
							viewAq.id(R.id.around_item_shop_phone_text).text("无数据");
						}
					}
					@Override
					public void itemClick(int position, Merchant item) {//选择时回调
						// Returns the merchant name as the result, even when merchant_name is
						// null.
						setResultForParent(item.merchant_name);
					}

					@Override
					public O2oListHeader getListHeader(MerchantListResponse response) {
						// The same data object supplies both the list header and merchant_list in
						// getListData.
						return (response == null) ? null : response.data;
					}
			});

			// Sets up the list view, then fetches the first page with the default request.
			mListViewUtils.initDisplay();
			mListViewUtils.initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request code 1 is handled; a cancelled add screen leaves this
		// list open.
		if(resultCode==RESULT_OK&&requestCode==1){
			String sitName = data.getStringExtra("sitname");
			// An empty or missing name is ignored, so the user stays on the list.
			if(!TextUtils.isEmpty(sitName)){
				setResultForParent(sitName);
			}
		}
	}
	
	
}
