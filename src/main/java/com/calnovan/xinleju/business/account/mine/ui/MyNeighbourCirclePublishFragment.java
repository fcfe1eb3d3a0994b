/*
 * Lists the activities the current user has published, with chat, detail and delete actions on
 * each row. onCreateView registers the fragment on the default EventBus, inflates the layout and a
 * reusable delete-confirmation view, then initDisplay sets up an O2oListViewUtils over the
 * published-campaign protocol. Each row's delete link shows a popup over that shared view;
 * confirming calls deleteAnActive. On a successful reply it posts the string REFRESH_LIST.
 * onEventMainThread receives that event and reloads the first page, so the list reflects the
 * deletion. onDestroy unregisters from the bus.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.cleanness.CleannessManager;
import com.calnovan.xinleju.business.neighbor.XyreNeighbourApi;
import com.calnovan.xinleju.business.neighbor.entity.Active;
import com.calnovan.xinleju.business.neighbor.entity.ActiveListResponse;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieEventDetailActivity;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonGridAdapter;
import com.calnovan.xinleju.common.view.CommonImgZoomActivity;
import com.calnovan.xinleju.common.view.O2oListViewUtils;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.o2o.MyGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyNeighbourCirclePublishFragment extends Fragment {

	private static final String TAG = MyNeighbourCirclePublishFragment.class.getSimpleName();
	private AQuery aq;
	private O2oListViewUtils<Active, ActiveListResponse> mListViewUtils;
	/**
	 * Replaced with a new PopupWindow on each delete tap; the confirm buttons dismiss whichever
	 * one is current.
	 */
	private PopupWindow pop;
	/**
	 * Inflated once and shared by every delete popup, so its button listeners are rebound on each
	 * tap.
	 */
	private View popView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The check keeps a second onCreateView on the same instance from registering twice.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.o2o_neighbors_coterie_mypublish, container, false);
		aq = new AQuery(getActivity(), view);

		// No parent is passed because the view is only ever shown as the content of a PopupWindow.
		popView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_active, null);
		
		initDisplay();
		
		return view;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregistered here, not in onDestroyView, so the fragment keeps receiving refresh events
		// while its view is gone.
		EventBus.getDefault().unregister(this);
	}
	private void initDisplay() {
		BaseProtocol<ActiveListResponse> protocol = XyreNeighbourApi.getAllMyPublishedCampaignList();
		// Unlike the joined list, the list view is a child found by id inside the published-list
		// layout.
		mListViewUtils = new O2oListViewUtils<Active, ActiveListResponse>(getActivity(), this,
				aq.id(R.id.common_ptrlistview_id).getView(), R.layout.o2o_neighbors_coterie_mypublish_listview_item,
				protocol, new O2oListViewUtils.Callback<Active, ActiveListResponse>() {

					@Override
					public String getId(Active itemInfo) {
						// Concatenating with an empty string turns the numeric uuid into a String,
						// e.g. 42 becomes "42".
						return itemInfo.uuid + "";
					}

					@Override
					public void itemClick(int position, Active itemInfo) {
						
					}

					@Override
					public void drawItemView(AQuery aq, final Active itemInfo, int position, View convertView, ViewGroup parent) {
						//点item查看详情
						convertView.setOnClickListener(new OnClickListener() {
					
							@Override
							public void onClick(View v) {
								// True only when the parent category name, trimmed, is the share
								// category; e.g. " 分享 " trims to match, while a null parent or an
								// empty name leaves it false.
								boolean mainCategory=false;
								if(itemInfo.active_category!=null){
									if(itemInfo.active_category.parent_category!=null){
										if(!TextUtils.isEmpty(itemInfo.active_category.parent_category.category_name))
											if(itemInfo.active_category.parent_category.category_name.trim().equals("分享"))
												mainCategory=true;
									}
								}
								Intent intent = new Intent();
								intent.setClass(getActivity(), O2oNeighborsCoterieEventDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putBoolean("mainCategory",mainCategory);
								bundle.putLong("activeUuid", itemInfo.uuid);
								intent.putExtras(bundle);
								MyNeighbourCirclePublishFragment.this.startActivity(intent);
							}
						});
						//发布活动者
						if(itemInfo.publisher!=null){
							//发布者头像
							String imgUrl = "";
							// With no publisher image the URL stays empty and the loader is still
							// called with it.
							if (!TextUtils.isEmpty(itemInfo.publisher.image))
								imgUrl = XyreResApi.getImageUrl(1,false, itemInfo.publisher.image);
							// The avatar is always loaded, even with an empty URL, so a reused row
							// drops the previous avatar.
							CleannessManager.asyncLoad((ImageView)aq.id(R.id.o2o_neighborsCoterie_listViewItem_userImage_iv).getView(), imgUrl);
							//发布者姓名
							if(itemInfo.publisher.nickname != null)
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_userName_tv).text(itemInfo.publisher.nickname);
							else aq.id(R.id.o2o_neighborsCoterie_listViewItem_userName_tv).text("");
							//聊天
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_im_button).clicked(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Chat needs both the publisher uuid and nickname; if either
									// is null the user gets a failure toast instead.
									if (itemInfo.publisher.uuid != null &&
											itemInfo.publisher.nickname != null) {
										ChatActivity.startOne2OneChat(
												getActivity(), itemInfo.publisher.uuid,
												itemInfo.publisher.nickname);
									} else {
										ToastUtil.show(getActivity(),
												"发起聊天失败，找不到发布者ID");
									}
								}
							});
						} else {
							// Without a publisher the avatar, name and chat button are still reset
							// so nothing carries over from an earlier item in the row.
							CleannessManager.asyncLoad((ImageView)aq.id(R.id.o2o_neighborsCoterie_listViewItem_userImage_iv).getView(), "");
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_userName_tv).text("");
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_im_button).clicked(new OnClickListener() {

								@Override
								public void onClick(View v) {
									ToastUtil.show(getActivity(), "发起聊天失败，找不到发布者ID");
								}
							});
						}
						//发布时间
						if (itemInfo.publish_time!=null){
							// The publish_time string is parsed to a Date and shown relative to
							// now.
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
						//所属小区
						if(itemInfo.community_name!=null)aq.id(R.id.o2o_neighborsCoterie_listViewItem_infoFrom_tv).text("来自"+itemInfo.community_name);
						else aq.id(R.id.o2o_neighborsCoterie_listViewItem_infoFrom_tv).text("");
						//类型
						if(itemInfo.active_category!=null)aq.id(R.id.o2o_neighborsCoterie_listViewItem_activeCategory_tv).text(itemInfo.active_category.category_name);
						else aq.id(R.id.o2o_neighborsCoterie_listViewItem_activeCategory_tv).text("未知类型");
						//删除活动
						aq.id(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv).clicked(new OnClickListener() {

							@Override
							public void onClick(final View v) {
						
								// A full-screen popup over popView; it is focusable and dismisses
								// on outside touch.
								pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
								pop.setOutsideTouchable(true);
								pop.setFocusable(true);
								pop.update();
								// Anchored to the tapped delete link only to reach its window; the
								// popup fills the screen from the top.
								pop.showAtLocation(v, Gravity.TOP,0,0);
								popView.findViewById(R.id.canel_to_delete_tv).setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										pop.dismiss();
									}
								});
								// Rebound on each tap so the confirm button deletes the item whose
								// delete link was pressed, not an earlier one.
								popView.findViewById(R.id.sure_to_delete_tv).setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// The popup closes right away; the list only changes once
										// the delete reply arrives and the refresh event is
										// handled.
										deleteAnActive(itemInfo.uuid);
										pop.dismiss();
									}
								});
								// Tapping the background layout cancels the same way as the cancel
								// button.
								popView.findViewById(R.id.total_lay).setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										pop.dismiss();
									}
								});
							}
						});
						//点赞
						aq.id(R.id.o2o_neighborsCoterie_listViewItem_praiseCount_tv).text("赞("+itemInfo.like_count+")");
						//报名
						aq.id(R.id.o2o_neighborsCoterie_listViewItem_joinCount_tv).text("报名("+itemInfo.join_count+")");
						//留言
						aq.id(R.id.o2o_neighborsCoterie_listViewItem_commentCount_tv).text("留言("+itemInfo.comment_count+")");
						
						//for 分享
						aq.id(R.id.join_btn).visibility(View.VISIBLE);
						aq.id(R.id.o2o_neighborsCoterie_listViewItem_info_tv).visibility(View.VISIBLE);
						aq.id(R.id.o2o_neighborsCoterie_listViewItem_plantime_tv).visibility(View.VISIBLE);
						aq.id(R.id.o2o_neighborsCoterie_listViewItem_plansite_tv).visibility(View.VISIBLE);
						if(itemInfo.active_category!=null){
							if(itemInfo.active_category.parent_category!=null){
								if(!TextUtils.isEmpty(itemInfo.active_category.parent_category.category_name)){
									// Share items hide the join button, title, time and place,
									// matching the mainCategory test used for the detail screen.
									if(itemInfo.active_category.parent_category.category_name.trim().equals("分享")){
										aq.id(R.id.join_btn).visibility(View.GONE);
										aq.id(R.id.o2o_neighborsCoterie_listViewItem_info_tv).visibility(View.GONE);
										aq.id(R.id.o2o_neighborsCoterie_listViewItem_plantime_tv).visibility(View.GONE);
										aq.id(R.id.o2o_neighborsCoterie_listViewItem_plansite_tv).visibility(View.GONE);
									}else{
										aq.id(R.id.join_btn).visibility(View.VISIBLE);
										aq.id(R.id.o2o_neighborsCoterie_listViewItem_info_tv).visibility(View.VISIBLE);
										aq.id(R.id.o2o_neighborsCoterie_listViewItem_plantime_tv).visibility(View.VISIBLE);
										aq.id(R.id.o2o_neighborsCoterie_listViewItem_plansite_tv).visibility(View.VISIBLE);
									}
								}
							}
						}
						//图片列表
						MyGridView imgsGrid = (MyGridView) aq.id(R.id.o2o_neighborsCoterie_listViewItem_img_gridview).getView();
						String imgPathAll=itemInfo.content_images;
						// content_images is split by StringUtil.paserPath into the path list the
						// grid shows.
						setImgsGridView(imgsGrid,StringUtil.paserPath(imgPathAll));
					}

					@Override
					public void getListDataStart(int skipCount, int pageSize) {
						
							}
			
					@Override
					public void getListDataFinished(String url, ActiveListResponse result, AjaxStatus status) {}

					@Override
					public O2oListHeader getListHeader(ActiveListResponse result) {
						// The response's data object doubles as the list header; a null response
						// gives a null header.
						return (result == null ? null : result.data);
					}

					@Override
					public List<Active> getListData(ActiveListResponse result) {
						// Null when the response or its data is missing.
						return (result != null && result.data != null) ? result.data.active_list : null;
					}
		});
		
		// The display setup is called before the first data load.
		mListViewUtils.initDisplay();
		mListViewUtils.initData();
	}
	/**
	 * Builds a fresh adapter for the grid on every row draw so it shows exactly this item's
	 * images.
	 */
	private void setImgsGridView(MyGridView gridView, final ArrayList<String> imgPaths) {
		CommonGridAdapter<String> imgsAdapter = new CommonGridAdapter<String>(getActivity(), gridView, R.layout.gridviewitem, new CommonAdapterCallback<String>() {

			@Override
			public String getId(String itemInfo) {
				return null;
			}

			@Override
			public void drawItemView(AQuery aq, String itemInfo,final int position, View convertView, ViewGroup parent) {
				String img_url = XyreResApi.getImageUrl(10, false, itemInfo);
				ImageOptions imageOptions = BitmapUtil.getLoadImageOptions(R.drawable.shopping_img, true);
				BitmapUtil.loadImage(aq.id(R.id.gv_item_view),img_url, imageOptions);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(), CommonImgZoomActivity.class);
						// Sends the full path list with the tapped index so the zoom screen starts
						// at that image.
						intent.putExtra("imgs", imgPaths);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
			}
		});
		imgsAdapter.addItems(imgPaths);
		gridView.setAdapter(imgsAdapter);
	}
	/**
	 * Sends the delete request for one activity uuid and handles the reply asynchronously through
	 * the callback.
	 */
	private void deleteAnActive(Long uuid){
		BaseProtocol<O2oResponse> request = XyreNeighbourApi.deleteCampaign(uuid);
		request.callback(new AjaxCallback<O2oResponse>() {
			@Override
			public void callback(String url, O2oResponse object, AjaxStatus status) {
				// An HTTP 200 with a body code other than 1 shows nothing; only non-200 statuses
				// give the network toast.
				if(200==status.getCode()){
					if(1==object.code){
						// Received by onEventMainThread of any registered subscriber, including
						// this fragment, which then reloads the list.
						EventBus.getDefault().post("REFRESH_LIST");
						ToastUtil.show(getActivity(), "已删除");
					}
				}else{
					ToastUtil.show(getActivity(), "请检查网络连接");
				}
			}
		});
		request.execute(aq, -1L);
	}
	/**
	 * EventBus delivers String events here on the main thread, so the list can be touched
	 * directly.
	 */
	public void onEventMainThread(String event) {
		if(event.equals("REFRESH_LIST")){
			// Only the REFRESH_LIST string triggers a reload, and only once the list helper
			// exists.
			if (mListViewUtils!=null)mListViewUtils.reloadFirstPage();
		}

	}
}
