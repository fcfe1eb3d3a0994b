/*
 * Shows the activities the current user has joined as a list. onCreateView inflates the list
 * layout and wraps it in an AQuery. initDisplay then builds an O2oListViewUtils over the
 * joined-campaign protocol. Its callback pulls the header and the Active list out of each
 * ActiveListResponse and fills each row. Tapping a row opens the activity detail screen for that
 * uuid, and each row's images go through setImgsGridView, whose cells open a zoom screen at the
 * tapped image.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.neighbor.XyreNeighbourApi;
import com.calnovan.xinleju.business.neighbor.entity.Active;
import com.calnovan.xinleju.business.neighbor.entity.ActiveListResponse;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieEventDetailActivity;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonGridAdapter;
import com.calnovan.xinleju.common.view.CommonImgZoomActivity;
import com.calnovan.xinleju.common.view.O2oListViewUtils;
import com.calnovan.xinleju.common.view.o2o.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class MyNeighbourCircleInvolvedFragment extends Fragment {

	private static final String TAG = MyNeighbourCircleInvolvedFragment.class.getSimpleName();
	/**
	 * Bound to the inflated root in onCreateView; initDisplay reads its view, so it must be set
	 * first.
	 */
	private AQuery aq;
	/**
	 * Owns loading, paging and row drawing for the list; created once per view creation in
	 * initDisplay.
	 */
	private O2oListViewUtils<Active, ActiveListResponse> mListViewUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The whole inflated root is later handed to the list helper through aq.getView(), rather
		// than a child looked up by id.
		View view = inflater.inflate(R.layout.common_ptrlistview, container, false);
		aq = new AQuery(getActivity(), view);
		
		// Runs after aq is assigned because initDisplay passes aq.getView() into the list helper.
		initDisplay();
		
		return view;
	}

	private void initDisplay() {
		BaseProtocol<ActiveListResponse> protocol = XyreNeighbourApi.getAllMyJoinedCampaignList();
		mListViewUtils = new O2oListViewUtils<Active, ActiveListResponse>(getActivity(), this, aq.getView(), R.layout.o2o_neighbors_coterie_myjoined_listview_item,
				protocol, new O2oListViewUtils.Callback<Active, ActiveListResponse>() {

					@Override
					public String getId(Active itemInfo) {
						// Concatenating with an empty string turns the numeric uuid into the
						// String id the helper expects, e.g. 42 becomes "42".
						return itemInfo.uuid + "";
					}

					// Left empty because the click is wired directly on the row view in
					// drawItemView.
					@Override
					public void itemClick(int position, Active itemInfo) {
						
					}

					@Override
					public void drawItemView(AQuery aq, final Active itemInfo, int position, View convertView, ViewGroup parent) {
						//点item查看详情
						convertView.setOnClickListener(new OnClickListener() {
					
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), O2oNeighborsCoterieEventDetailActivity.class);
								Bundle bundle = new Bundle();
								// Always false here; the publish list works this flag out from the
								// parent category instead.
								bundle.putBoolean("mainCategory", false);
								bundle.putLong("activeUuid", itemInfo.uuid);
								intent.putExtras(bundle);
								
								MyNeighbourCircleInvolvedFragment.this.startActivity(intent);
							}
						});
						//发布者姓名
							if(itemInfo.publisher != null && itemInfo.publisher.nickname != null)
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_userName_tv).text(itemInfo.publisher.nickname);
							else aq.id(R.id.o2o_neighborsCoterie_listViewItem_userName_tv).text("");
						//发布时间
						if (itemInfo.publish_time!=null){
							// The publish_time string is parsed to a Date and shown as a
							// difference from now rather than as the raw timestamp.
							java.util.Date timestamp0=DateUtil.strToDateLong(itemInfo.publish_time);
							String timestamp=DateUtil.timeDiff(timestamp0);
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_infoTime_tv).text(timestamp);
						} else aq.id(R.id.o2o_neighborsCoterie_listViewItem_infoTime_tv).text("");
						//主题标题
						if(itemInfo.title!=null)aq.id(R.id.o2o_neighborsCoterie_listViewItem_info_tv).text(itemInfo.title);
						else aq.id(R.id.o2o_neighborsCoterie_listViewItem_info_tv).text("");
						//活动时间
						if(itemInfo.begin_time!=null)aq.id(R.id.o2o_neighborsCoterie_listViewItem_plantime_tv).text("时间："+itemInfo.begin_time);
						else aq.id(R.id.o2o_neighborsCoterie_listViewItem_plantime_tv).text("");
						//活动地点
						if(itemInfo.location!=null)aq.id(R.id.o2o_neighborsCoterie_listViewItem_plansite_tv).text("地点："+itemInfo.location);
						else aq.id(R.id.o2o_neighborsCoterie_listViewItem_plansite_tv).text("");
						//主题正文
						if (itemInfo.content!=null) aq.id(R.id.o2o_neighborsCoterie_listViewItem_notes_tv).text(itemInfo.content);
						else aq.id(R.id.o2o_neighborsCoterie_listViewItem_notes_tv).text("");
						//类型
						if(itemInfo.active_category!=null)aq.id(R.id.o2o_neighborsCoterie_listViewItem_activeCategory_tv).text(itemInfo.active_category.category_name);
						else aq.id(R.id.o2o_neighborsCoterie_listViewItem_activeCategory_tv).text("未知类型");
						//图片列表
						MyGridView imgsGrid = (MyGridView) aq.id(R.id.o2o_neighborsCoterie_listViewItem_img_gridview).getView();
						// content_images is a single string; StringUtil.paserPath turns it into
						// the list of paths the grid shows.
						String imgPathAll=itemInfo.content_images;
						setImgsGridView(imgsGrid,StringUtil.paserPath(imgPathAll));
					}

					@Override
					public void getListDataStart(int skipCount, int pageSize) {
						
							}
			
					@Override
					public void getListDataFinished(String url, ActiveListResponse result, AjaxStatus status) {}

					@Override
					public O2oListHeader getListHeader(ActiveListResponse result) {
						// The response's data object doubles as the list header, so a null
						// response yields a null header.
						return (result == null ? null : result.data);
					}

					@Override
					public List<Active> getListData(ActiveListResponse result) {
						// Yields null when either the response or its data is missing, so the
						// helper gets no list for that page.
						return (result != null && result.data != null) ? result.data.active_list : null;
					}
		});
		
		// The display setup is called before the first data load.
		mListViewUtils.initDisplay();
		mListViewUtils.initData();
	}

	/**
	 * Builds a fresh adapter for the given grid on every row draw, so the grid always shows
	 * exactly this item's images.
	 */
	private void setImgsGridView(MyGridView gridView, final ArrayList<String> imgPaths) {
		CommonGridAdapter<String> imgsAdapter = new CommonGridAdapter<String>(getActivity(), gridView, R.layout.gridviewitem, new CommonAdapterCallback<String>() {

			@Override
			public String getId(String itemInfo) {
				return null;
			}

			@Override
			public void drawItemView(AQuery aq, String itemInfo,final int position, View convertView, ViewGroup parent) {
				// Each stored path is turned into a full image URL; shopping_img is the
				// placeholder passed in the load options.
				String img_url = XyreResApi.getImageUrl(10, false, itemInfo);
				ImageOptions imageOptions = BitmapUtil.getLoadImageOptions(R.drawable.shopping_img, true);
				BitmapUtil.loadImage(aq.id(R.id.gv_item_view),img_url, imageOptions);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(), CommonImgZoomActivity.class);
						// Sends the full path list plus the tapped index so the zoom screen can
						// start at the image that was tapped.
						intent.putExtra("imgs", imgPaths);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
			}
		});
		// Items are added before the adapter is attached to the grid.
		imgsAdapter.addItems(imgPaths);
		gridView.setAdapter(imgsAdapter);
	}
}
