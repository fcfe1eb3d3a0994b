/*
 * Shows a paged list of neighborhood activities for the category whose uuid arrives in the
 * category_uuid intent extra. Pages are loaded by O2oListViewUtils using the protocol from
 * XyreNeighbourApi.getAkindOfCampaignList. The list callback binds each Active to its row, wires
 * the like, sign-up, comment, chat and delete actions, and fills a nested image grid through
 * setImgsGridView. A successful delete posts the list object itself on EventBus, and
 * onEventMainThread receives it and reloads the first page. That round trip works only while the
 * activity is registered, which is between onCreate and onDestroy.
 */
package com.calnovan.xinleju.business.neighbor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.cleanness.CleannessManager;
import com.calnovan.xinleju.business.neighbor.XyreNeighbourApi;
import com.calnovan.xinleju.business.neighbor.entity.Active;
import com.calnovan.xinleju.business.neighbor.entity.ActiveCategory;
import com.calnovan.xinleju.business.neighbor.entity.ActiveListResponse;
import com.calnovan.xinleju.business.neighbor.entity.likeResultResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonGridAdapter;
import com.calnovan.xinleju.common.view.CommonImgZoomActivity;
import com.calnovan.xinleju.common.view.O2oListViewUtils;
import com.calnovan.xinleju.common.view.O2oListViewUtils.Callback;
import com.calnovan.xinleju.common.view.SwitchUtils;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.o2o.MyGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class O2oNeighborsCotereCategoryListShow extends Activity {

	/**
	 * Built in onCreate before initView, because initView and every row binding and request
	 * execution use it.
	 */
	private AQuery aq;
	/**
	 * Assigned only when a non-zero category uuid is given. It is also the event object that
	 * deleteAnActive posts, which tells the handler which list to reload.
	 */
	private O2oListViewUtils<Active, ActiveListResponse> mListViewUtils;
	private ImageOptions contentImageOptions;
	/**
	 * Inflated once and shared by every row's delete popup; its confirm and cancel listeners are
	 * rebound on each delete tap, so they always act on the row tapped last.
	 */
	private View popView;
	/**
	 * Replaced by a new popup on every delete tap; the listeners dismiss whichever popup was
	 * created last.
	 */
	private PopupWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.o2o_neighbors_coterie_categorylist_layout);
		aq = new AQuery(this);
		// EventBus finds onEventMainThread by its name, so this registration is what lets
		// post-delete reload events arrive; onDestroy undoes it.
		EventBus.getDefault().register(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initView() {
		popView = LayoutInflater.from(this).inflate(R.layout.delete_active, null);
		contentImageOptions = BitmapUtil.getLoadImageOptions(R.drawable.shopping_img, true);
		
		/*获取传递过来的数值*/
		long Uuid = getIntent().getLongExtra("category_uuid", 0l);
		if (0l != Uuid) {
			ActiveCategory category = GlobalConstants.getActiveCategory(Uuid);
			
			// The title falls back to the fixed list heading when the uuid is not found among the
			// cached categories.
			new HeaderUtils(aq, category != null ? category.category_name : "活动列表")
					.setLeftImage(R.drawable.header_back, new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Broadcasts a plain String so String subscribers can refresh before
							// this screen closes; this class has no String handler and does not
							// react to it itself.
							EventBus.getDefault().post("REFRESH_LIST");
							finish();
						}
					});

			BaseProtocol<ActiveListResponse> protocol = XyreNeighbourApi.getAkindOfCampaignList(Uuid);
			mListViewUtils = new O2oListViewUtils<Active, ActiveListResponse>(
					this, 
					null, 
					aq.id(R.id.common_listview_id).getView(),
					//将一条数据的布局抽出单独的xml使用
					R.layout.o2o_neighbors_coterie_listview_item,
					protocol, 
					new Callback<Active, ActiveListResponse>() {

						@Override
						public String getId(Active itemInfo) {
							// Row identity is the activity uuid converted to a string.
							return itemInfo.uuid + "";
						}

						@Override
						public void itemClick(int position, Active itemInfo) {}

						@Override
						public void drawItemView(AQuery aq, final Active itemInfo, int position, View convertView, ViewGroup parent) {
							final TextView delete_tv;
							// Kept final so the delete handler can anchor the popup to this row's
							// button.
							delete_tv = (TextView) aq.id(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv).getView();	//删除按钮
							//查看详情
							convertView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// mainCategory is true only when the trimmed parent category
									// name equals the share category name. The apply and comment
									// buttons repeat this same check and open the same detail
									// screen.
									boolean flag = false;
									if(itemInfo.active_category != null&& itemInfo.active_category.parent_category!= null && !TextUtils.isEmpty(itemInfo.active_category.parent_category.category_name)){
										if(itemInfo.active_category.parent_category.category_name.trim().equals("分享")){
											 flag = true;
										}
									}
									Intent intent = new Intent();
									intent.setClass(O2oNeighborsCotereCategoryListShow.this, O2oNeighborsCoterieEventDetailActivity.class);
									Bundle bundle = new Bundle(); 
									bundle.putBoolean("mainCategory", flag);
									bundle.putLong("activeUuid", itemInfo.uuid);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
							//发布者头像、昵称
							if (null != itemInfo.publisher) {
								// When the publisher has no image, an empty URL is still handed to
								// asyncLoad, so the avatar view is loaded in both cases.
								String imgUrl = "";
								if(!TextUtils.isEmpty(itemInfo.publisher.image)){
									imgUrl = XyreResApi.getImageUrl(1, false, itemInfo.publisher.image);
								}
								CleannessManager.asyncLoad(
										(ImageView) aq.id(R.id.o2o_neighborsCoterie_listViewItem_userImage_iv).getView(), imgUrl);
								if (null != itemInfo.publisher.nickname){
									aq.id(R.id.o2o_neighborsCoterie_listViewItem_userName_tv).text(itemInfo.publisher.nickname);
								}
								//联系发布者
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_im_button).clicked(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Chat needs both the publisher's uuid and nickname; if
										// either is missing, a toast is shown instead.
										if(itemInfo.publisher.uuid!=null && itemInfo.publisher.nickname!=null){
											ChatActivity.startOne2OneChat(O2oNeighborsCotereCategoryListShow.this, itemInfo.publisher.uuid, itemInfo.publisher.nickname);
										}else{
											ToastUtil.show(O2oNeighborsCotereCategoryListShow.this, "发起聊天失败，找不到发布者ID");
										}
									}
								});
							}else{
								// The else branches reset the avatar, name and chat handler
								// because convertView may be a reused row that still holds another
								// item's values.
								CleannessManager.asyncLoad((ImageView) aq.id(R.id.o2o_neighborsCoterie_listViewItem_userImage_iv).getView(), "");
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_userName_tv).text("");
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_im_button).clicked(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										ToastUtil.show(O2oNeighborsCotereCategoryListShow.this, "发起聊天失败，找不到发布者ID");
									}
								});
							}
							//发布时间
							if(itemInfo.publish_time != null){
								// The server time string is parsed by strToDateLong and then shown
								// as a relative age by timeDiff.
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_infoTime_tv).text(DateUtil.timeDiff(DateUtil.strToDateLong(itemInfo.publish_time)));
							}else{
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_infoTime_tv).text("");
							}
							//小区名
							if(itemInfo.community_name != null){
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_infoFrom_tv).text("来自"+itemInfo.community_name);
							}else{
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_infoFrom_tv).text("");
							}
							//标题
							if(itemInfo.title != null){
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_info_tv).text(itemInfo.title);
							}else{
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_info_tv).text("");
							}
							//活动时间
							if(itemInfo.begin_time != null){
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_plantime_tv).text("时间："+itemInfo.begin_time);
							}else{
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_plantime_tv).text("");
							}
							//活动地点
							if(itemInfo.location != null){
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_plansite_tv).text("地点："+itemInfo.location);
							}else{
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_plansite_tv).text("");
							}
							//通知内容
							if(itemInfo.content != null){
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_notes_tv).text(itemInfo.content);
							}else{
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_notes_tv).text("");
							}
							//活动类型
							if(itemInfo.active_category != null){
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_activeCategory_tv).text(itemInfo.active_category.category_name);
							}else{
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_activeCategory_tv).text("未知类型");
							}

							/*设置数值*/	
							final RadioButton parise = (RadioButton)aq.id(R.id.like_rbtn).text("赞("+itemInfo.like_count+")").getView();
							parise.setTag(itemInfo);
							aq.id(R.id.apply_rbtn).text("报名("+itemInfo.join_count+")");
							aq.id(R.id.comment_rbtn).text("留言("+itemInfo.comment_count+")");
									
							//赞
							aq.id(R.id.like_rbtn).clicked(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The like request is sent only when SwitchUtils grants the
									// operation.
									if (SwitchUtils.NeighborsCoterieOperationAuthorization(O2oNeighborsCotereCategoryListShow.this, v)) {
										BaseProtocol<likeResultResponse> request = XyreNeighbourApi.likeCampaign(itemInfo.uuid);
										request.callback(new AjaxCallback<likeResultResponse>() {
											@Override
											public void callback(String url, likeResultResponse Result, AjaxStatus status) {
												// A non-200 status shows a network toast. A 200
												// status with a code other than 1 does nothing.
												if (200 == status.getCode()) {
													if (1 == Result.code) {
														// This is an identity check: if the row was rebound
														// to another item while the request ran, only the
														// model below is updated and the visible button is
														// left alone.
														if (parise.getTag() == itemInfo) {
															parise.setText("赞(" + Result.data.like_count + ")");
														}
														// Updating the model means the next bind of this
														// item shows the new count even if its row was
														// recycled.
														itemInfo.like_count = Result.data.like_count;
													}
												} else {
													ToastUtil.show(O2oNeighborsCotereCategoryListShow.this, "请检查网络！");
												}
											}
										});
										request.execute(aq, -1L);
									}
								}
							});
							//报名
							aq.id(R.id.apply_rbtn).clicked(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									boolean flag = false;
									if(itemInfo.active_category != null&& itemInfo.active_category.parent_category!= null && !TextUtils.isEmpty(itemInfo.active_category.parent_category.category_name)){
										if(itemInfo.active_category.parent_category.category_name.trim().equals("分享")){
											 flag = true;
										}
									}
									Intent intent = new Intent();
									intent.setClass(O2oNeighborsCotereCategoryListShow.this, O2oNeighborsCoterieEventDetailActivity.class);
									Bundle bundle = new Bundle(); 
									bundle.putBoolean("mainCategory", flag);
									bundle.putLong("activeUuid", itemInfo.uuid);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
							//留言
							aq.id(R.id.comment_rbtn).clicked(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									boolean flag = false;
									if(itemInfo.active_category != null&& itemInfo.active_category.parent_category!= null && !TextUtils.isEmpty(itemInfo.active_category.parent_category.category_name)){
										if(itemInfo.active_category.parent_category.category_name.trim().equals("分享")){
											 flag = true;
										}
									}
									Intent intent = new Intent();
									intent.setClass(O2oNeighborsCotereCategoryListShow.this, O2oNeighborsCoterieEventDetailActivity.class);
									Bundle bundle = new Bundle(); 
									bundle.putBoolean("mainCategory", flag);
									bundle.putLong("activeUuid", itemInfo.uuid);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
							//删除
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv).clicked(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// A new full-screen popup is created on each tap and shown at
									// the top of the window that holds delete_tv.
									pop = new PopupWindow(popView,
											FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
									pop.setOutsideTouchable(true);
									pop.setFocusable(true);
									pop.update();
									pop.showAtLocation(delete_tv, Gravity.TOP, 0, 0);
									popView.findViewById(R.id.canel_to_delete_tv).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											pop.dismiss();
										}
									});
									popView.findViewById(R.id.sure_to_delete_tv).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The popup closes at once; the list reloads only
											// later, through the event posted when the delete
											// succeeds.
											deleteAnActive(itemInfo.uuid , mListViewUtils);
											pop.dismiss();
										}
									});
									
									// total_lay fills the popup, so a tap anywhere outside the two
									// buttons dismisses it.
									popView.findViewById(R.id.total_lay).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											pop.dismiss();
										}
									});
								}
							});
							//根据发布人,确定删除键是否存在
							if(itemInfo.publisher!=null && itemInfo.publisher.uuid!=null && GlobalConstants.userInfoResponse!=null && GlobalConstants.userInfoResponse.user_info!=null){
								if(itemInfo.publisher.uuid.equals(GlobalConstants.userInfoResponse.user_info.uuid)){
									aq.id(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv).visibility(View.VISIBLE);
								}else {
									aq.id(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv).visibility(View.GONE);
								}
							}else{
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv).visibility(View.GONE);
							}
							//分享，隐藏多余的View
							if(itemInfo.active_category != null&& itemInfo.active_category.parent_category!= null && !TextUtils.isEmpty(itemInfo.active_category.parent_category.category_name)){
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
							//设置图片
							MyGridView imgsGrid = (MyGridView) aq.id(R.id.o2o_neighborsCoterie_listViewItem_img_gridview).getView();
							// content_images is split into separate paths by StringUtil.paserPath,
							// and the grid gets a new adapter on every bind.
							String imgPathAll = itemInfo.content_images;
							//绘制图片路径
							setImgsGridView(imgsGrid, StringUtil.paserPath(imgPathAll));
						}

						@Override
						public void getListDataStart(int offset, int limit) {}

						@Override
						public void getListDataFinished(String url, ActiveListResponse result, AjaxStatus status) {}

						/**
						 * 从listview获取的ActiveListResponse对象中找出列表头信息
						 */
						@Override
						public O2oListHeader getListHeader(ActiveListResponse result) {
							// A null response gives a null header; otherwise the response's data
							// object serves as the header.
							return result == null ? null : result.data;
						}

						/**
						 * 从listview获取的ActiveListResponse对象中找出Active List
						 */
						@Override
						public List<Active> getListData(ActiveListResponse result) {
							// Returns null when either the response or its data is null; otherwise
							// returns active_list.
							return (result != null && result.data != null) ? result.data.active_list : null;
						}
					});
			// The list view is set up first and the first page is requested only after that.
			mListViewUtils.initDisplay();
			mListViewUtils.initData();
		}
	}
	


	/*设置图片GridView*/
	private void setImgsGridView(MyGridView gridView, final ArrayList<String> imgPaths) {
		// 设置适配器
		CommonGridAdapter<String> imgsAdapter = new CommonGridAdapter<String>(
				O2oNeighborsCotereCategoryListShow.this,
				gridView, R.layout.gridviewitem,
				new CommonAdapterCallback<String>() {
					@Override
					public String getId(String itemInfo) {
						// Grid cells need no identity, so a null id is returned.
						return null;
					}

					@Override
					public void drawItemView(
							AQuery aq, 
							String itemInfo, 
							final int position, 
							View convertView, 
							ViewGroup parent) {
						String img_url = XyreResApi.getImageUrl(10, false, itemInfo);
						BitmapUtil.loadImage(aq.id(R.id.gv_item_view), img_url, contentImageOptions);
						//绘制点击事件
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent imgZoomActity = new Intent(O2oNeighborsCotereCategoryListShow.this, CommonImgZoomActivity.class);
								// The full list and the position are passed together so the zoom
								// viewer opens on the tapped image and can page through the rest.
								imgZoomActity.putExtra("imgs", imgPaths);
								imgZoomActity.putExtra("position", position);
								startActivity(imgZoomActity);
							}
						});
					}
				}
		);
		imgsAdapter.addItems(imgPaths);
		gridView.setAdapter(imgsAdapter);
	}
	
	/**
	 * Sends the delete request. Only a 200 status with code 1 triggers the reload event and the
	 * "deleted" toast, a non-200 status shows a network toast, and any other code stays silent.
	 */
	private void deleteAnActive(Long uuid ,final O2oListViewUtils<Active, ActiveListResponse> mList ){
		BaseProtocol<O2oResponse> request = XyreNeighbourApi.deleteCampaign(uuid);
		request.callback(new AjaxCallback<O2oResponse>(){
			@Override
			public void callback(String url, O2oResponse response, AjaxStatus status) {
				if (200 == status.getCode()) {
					if (1 == response.code) {
						// Posting the list object reaches onEventMainThread, which runs the reload
						// on the main thread.
						EventBus.getDefault().post(mList);
						ToastUtil.show(O2oNeighborsCotereCategoryListShow.this, "已删除");
					}
				} else {
					ToastUtil.show(O2oNeighborsCotereCategoryListShow.this, "请检查网络连接");
				}
			}
		});
		request.execute(aq, -1L);
	}
	
	/**
	 * @param event
	 *            删除成功后发送的列表对象，收到后刷新第一页
	 */
	public void onEventMainThread(O2oListViewUtils<Active, ActiveListResponse> event) {
		// Reloads from the first page so the deleted entry drops out of the list.
		event.reloadFirstPage();
	};
	
}
