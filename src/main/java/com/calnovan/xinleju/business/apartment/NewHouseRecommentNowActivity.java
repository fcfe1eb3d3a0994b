/*
 * Lists houses for direct recommendation and opens the recommend form for a tapped house. initData
 * fetches the list for a house-type code and refills houseList in place, which
 * ApartmentNewHouseAdapter displays. Picking a building type refetches the list with that code. A
 * tapped row's HouseList is passed as the "housebean" extra that NewHouseRecommendActivity reads.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.adapter.ApartmentNewHouseAdapter;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.protocol.XyreHouseApi;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class NewHouseRecommentNowActivity extends ApartmentBaseActivity implements View.OnClickListener {

	private ListView listview;
	private List<NewHouseBean.HouseList> houseList = new ArrayList<NewHouseBean.HouseList>();
	private ApartmentNewHouseAdapter adapter;
	private AQuery aq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_house_recommend_now_layout);
		aq = new AQuery(this);
		initDispaly();
		// The first load sends "0", the same code that picking the first building-type entry
		// sends.
		initData("0");
	}
	private void initData(String housetype) {
		final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog.show(this);
		// Each call makes a new request with its own loading dialog. Only a 200 with a non-null
		// body replaces the list; otherwise the previous rows stay.
		BaseProtocol<NewHouseBean> request = XyreHouseApi.getNewHouseTypeList(housetype, "1");
			request.callback(new AjaxCallback<NewHouseBean>() {
				@Override
				public void callback(String url, NewHouseBean object,
						AjaxStatus status) {
					loadingDialog.cancel();
					if (getAbort()) {
						return;
					}
					if (object != null && status.getCode() == 200) {
						// Cleared and refilled rather than reassigned, because the adapter was
						// built with this list object.
						houseList.clear();
						houseList.addAll(object.data.houselist);
						adapter.notifyDataSetChanged();
					}

				}
			});
		request.execute(aq, -1);
	}
	
	private void initDispaly() {
		setLeftText(true);
		setCenter(true, "直接推荐");
		adapter = new ApartmentNewHouseAdapter(this, houseList, false);
		listview = (ListView) aq.id(R.id.lv_buildingsource_select).getView();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(NewHouseRecommentNowActivity.this, NewHouseRecommendActivity.class);
				// arg2 is the tapped position and is used directly as an index into houseList.
				intent.putExtra("housebean", houseList.get(arg2));
				startActivity(intent);
			}
		});
		aq.id(R.id.ll_area).clicked(this);
		aq.id(R.id.ll_building_type).clicked(this);
	}
	@Override
	public void onClick(View arg0) {
		if (arg0.getId()==R.id.ll_area) {
			ArrayList<String> list = new ArrayList<String>();
			list.add("北京市");
			list.add("杭州市");
			list.add("太原市");
			list.add("济南市");
			list.add("石家庄市");
			list.add("太原市");
			list.add("郑州市");
			ShowBottomList.showList(this, list, 0, new ShowBottomList.OnItemClick() {
				@Override
				public void onItemClick(String content, int position) {
				}
			});
		}else if (arg0.getId()==R.id.ll_building_type) {
			final ArrayList<String> list = new ArrayList<String>();
			list.add("全部");
			list.add("商铺");
			list.add("洋房");
			list.add("普通写字楼");
			list.add("SOHO公寓");
			list.add("高层");
			list.add("住宅底商");
			list.add("联排别墅");
			list.add("小高层");
			ShowBottomList.showList(this, list, 0, new ShowBottomList.OnItemClick() {
				@Override
				public void onItemClick(String content, int position) {
					// The picked index becomes the type code, so the fourth entry (position 3)
					// sends "3".
					final String housetype = String.valueOf(position);
					initData(housetype);
				}
			});
		}
	}

}
