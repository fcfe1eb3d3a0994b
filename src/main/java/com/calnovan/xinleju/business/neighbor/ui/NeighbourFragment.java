/*
 * Shows the neighbourhood activity feed. It has a header, a grid of activity categories that can
 * be expanded or collapsed, and a paged list of activities fetched through XyreNeighbourApi.
 * onCreateView builds the category grid before initDisplay, because both initDisplay and the
 * category fetch callback fill mGridAdapter through displayAllCategory. Each list row lets the
 * user like an activity, open its detail screen, chat with the publisher, view its images, or
 * delete it when they published it. A successful delete posts "REFRESH_LIST" on EventBus, and this
 * fragment answers it by reloading the first page while registered between onCreateView and
 * onDestroyView.
 */
package com.calnovan.xinleju.business.neighbor.ui;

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
import android.widget.GridView;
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
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.neighbor.XyreNeighbourApi;
import com.calnovan.xinleju.business.neighbor.entity.Active;
import com.calnovan.xinleju.business.neighbor.entity.ActiveCategory;
import com.calnovan.xinleju.business.neighbor.entity.ActiveListResponse;
import com.calnovan.xinleju.business.neighbor.entity.ActivityCategoryListResponse;
import com.calnovan.xinleju.business.neighbor.entity.likeResultResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.ActiveUtils;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonGridAdapter;
import com.calnovan.xinleju.common.view.CommonImgZoomActivity;
import com.calnovan.xinleju.common.view.O2oListViewUtils;
import com.calnovan.xinleju.common.view.SwitchUtils;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.o2o.MyGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be an IndexActivity, because the header buttons cast getActivity() to
 * that type.
 */
public class NeighbourFragment extends Fragment {
	private static final String TAG = NeighbourFragment.class.getSimpleName();

	private View view;
	private AQuery aq;
	// 初始化数据
	private O2oListViewUtils<Active, ActiveListResponse> mListViewUtils;
	private CommonGridAdapter<ActiveCategory> mGridAdapter;
	private TextView ImgeSpread;
	/**
	 * Category handed in through instantiate and read back in onCreate; it is null when the
	 * fragment was created without arguments.
	 */
	private ActiveCategory mCatagory;
	private GridView gridview;
	/**
	 * True while the grid lists every category; the spread text's label is switched together with
	 * it.
	 */
	private boolean spreadBtnFlag = false; // 更多分类展开按钮
	// 内容图文显示参数
	private ImageOptions contentImageOptions;
	/**
	 * Last category list returned by the server. It starts empty, so displayAllCategory leaves the
	 * grid untouched until fetchAllActivesCategory replaces it.
	 */
	private List<ActiveCategory> myList = new ArrayList<ActiveCategory>();
	// 删除活动提示框
	private PopupWindow pop;
	/**
	 * Inflated once per view and shared by every delete popup. Its button listeners are set again
	 * on each show, so they act on the row that opened the popup.
	 */
	private View popView;

	/**
	 * Stores the category in the arguments Bundle under the "catagory" key, which onCreate reads
	 * back. Arguments are kept by the framework when it recreates the fragment.
	 */
	public static NeighbourFragment instantiate(ActiveCategory catagory) {
		NeighbourFragment f = new NeighbourFragment();

		Bundle args = new Bundle();
		args.putSerializable("catagory", catagory);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCatagory = getArguments() != null ? (ActiveCategory) getArguments()
				.getSerializable("catagory") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.o2o_neighbors_coterie_mainlayout,
				container, false);
		aq = new AQuery(getActivity(), view);
		popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.delete_active, null);
		// Registered here so that onEventMainThread receives the "REFRESH_LIST" string posted
		// after a delete. The matching unregister is in onDestroyView.
		EventBus.getDefault().register(this);
		// initActiveCoterieBtn must run before initDisplay, because initDisplay ends by calling
		// displayAllCategory, which uses mGridAdapter. setLisener comes last and wires the header
		// and the spread button inside the inflated view.
		initView();
		initActiveCoterieBtn();
		initDisplay();
		setLisener();
		return view;
	}

	private void initView() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initActiveCoterieBtn() {
		gridview = (GridView) view.findViewById(R.id.gridview);
		mGridAdapter = new CommonGridAdapter<ActiveCategory>(getActivity(),
				gridview, R.layout.o2o_neighbors_coterie_mainlayout_item,
				new CommonAdapterCallback<ActiveCategory>() {

					@Override
					public String getId(ActiveCategory itemInfo) {
						return null;
					}

					@Override
					public void drawItemView(AQuery aq,
							final ActiveCategory itemInfo, int position,
							View convertView, ViewGroup parent) {
						// Categories whose name matches ActiveUtils.mainCategoryName[0] or [1] get
						// no background, text or click handler here, so this grid only decorates
						// the other categories.
						if (itemInfo.category_name != null
								&& !itemInfo.category_name
										.equals(ActiveUtils.mainCategoryName[0])
								&& !itemInfo.category_name
										.equals(ActiveUtils.mainCategoryName[1])) {
							aq.id(R.id.neighborCoterie_gridview_item)
									.background(
											R.drawable.o2o_neighbors_coterie_posts_type_normal)
									.text(itemInfo.category_name)
									.clicked(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													getActivity(),
													O2oNeighborsCotereCategoryListShow.class);
											Bundle bundle = new Bundle();
											// The tap starts the category list screen only for a
											// non-zero uuid and a non-null name; otherwise it does
											// nothing.
											if (itemInfo.uuid != 0
													&& null != itemInfo.category_name) {
												// 将所要数据放在bundle里
												bundle.putLong("category_uuid",
														itemInfo.uuid);
												bundle.putString(
														"category_name",
														itemInfo.category_name);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										}
									});
						}
					}

				});
		gridview.setAdapter(mGridAdapter);
		
	}

	private void initDisplay() {
		fetchAllActivesCategory();
		// Activity list request; O2oListViewUtils takes it and performs the paged loads with it.
		BaseProtocol<ActiveListResponse> protocol = XyreNeighbourApi
				.getCampaignList();
		// Built before the list helper is created, so contentImageOptions is already set when
		// setImgsGridView draws row images.
		contentImageOptions = BitmapUtil.getLoadImageOptionsEx(
				R.drawable.shopping_img, true);

		mListViewUtils = new O2oListViewUtils<Active, ActiveListResponse>(
				getActivity(), NeighbourFragment.this, aq.id(
						R.id.common_ptrlistview_id).getView(),
				R.layout.o2o_neighbors_coterie_listview_item, protocol,
				new O2oListViewUtils.Callback<Active, ActiveListResponse>() {
					@Override
					public List<Active> getListData(ActiveListResponse result) {
						// A missing result or missing data yields null instead of throwing on a
						// failed or empty response.
						return result == null || result.data == null ? null
								: result.data.active_list;
					}

					@Override
					public String getId(Active itemInfo) {
						// Row id is the activity uuid as text, e.g. uuid 42 gives "42".
						return itemInfo.uuid + "";
					}

					@Override
					public void itemClick(int position, Active itemInfo) {
					}

					@Override
					public void drawItemView(AQuery aq,
							final Active itemInfo, int position,
							View convertView, ViewGroup parent) {
						// Kept as the anchor view for the delete confirmation popup opened further
						// down.
						final TextView delete_tv = (TextView) aq
								.id(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv)
								.getView();
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// flag is true only when the parent category name, after trimming,
								// is "分享"; e.g. " 分享 " counts, but a missing parent or empty name
								// does not. The detail screen receives it as "mainCategory". The
								// apply and comment buttons below repeat this exact computation
								// and navigation.
								boolean flag = false;
								if (itemInfo.active_category != null
										&& itemInfo.active_category.parent_category != null
										&& !TextUtils
												.isEmpty(itemInfo.active_category.parent_category.category_name)
										&& itemInfo.active_category.parent_category.category_name
												.trim().equals("分享"))
									flag = true;
								Intent intent = new Intent();
								intent.setClass(
										getActivity(),
										O2oNeighborsCoterieEventDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putBoolean("mainCategory", flag);
								bundle.putLong("activeUuid", itemInfo.uuid);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
						// With no publisher, the avatar and nickname are cleared and the chat
						// button shows a toast.
						if (itemInfo.publisher != null) {
							// Stays empty when the publisher has no image, so the avatar load
							// receives "" rather than a built URL.
							String img_url = "";
							if (!TextUtils.isEmpty(itemInfo.publisher.image)) {
								img_url = XyreResApi.getImageUrl(1, false,
										itemInfo.publisher.image);

							}
							CleannessManager
									.asyncLoad(
											(ImageView) aq
													.id(R.id.o2o_neighborsCoterie_listViewItem_userImage_iv)
													.getView(), img_url);
							if (itemInfo.publisher.nickname != null) {
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_userName_tv)
										.text(itemInfo.publisher.nickname);
							}
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_im_button)
									.clicked(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// Checked again at tap time, because a publisher
											// object can exist without a uuid or nickname, and the
											// chat needs both.
											if (itemInfo.publisher.uuid != null
													&& itemInfo.publisher.nickname != null) {
												ChatActivity
														.startOne2OneChat(
																getActivity(),
																itemInfo.publisher.uuid,
																itemInfo.publisher.nickname);
											} else {
												ToastUtil
														.show(getActivity(),
																"发起聊天失败，找不到发布者ID");
											}

										}
									});
						} else {
							CleannessManager
									.asyncLoad(
											(ImageView) aq
													.id(R.id.o2o_neighborsCoterie_listViewItem_userImage_iv)
													.getView(), "");
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_userName_tv)
									.text("");
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_im_button)
									.clicked(new OnClickListener() {

										@Override
										public void onClick(View v) {
											ToastUtil.show(getActivity(),
													"发起聊天失败，找不到发布者ID");
										}
									});
						}
						if (itemInfo.publish_time != null) {
							// publish_time is parsed as a date string and shown as a relative time
							// through DateUtil.timeDiff.
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_infoTime_tv)
									.text(DateUtil.timeDiff(DateUtil
											.strToDateLong(itemInfo.publish_time)));
						} else {
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_infoTime_tv)
									.text("");
						}
						// Each text field falls back to an empty string when its value is null, so
						// a recycled row does not keep the previous activity's text.
						if (itemInfo.community_name != null)
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_infoFrom_tv)
									.text("来自" + (itemInfo.community_name));
						else
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_infoFrom_tv)
									.text("");
						if (itemInfo.title != null) {
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_info_tv)
									.text(itemInfo.title);
						} else {
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_info_tv)
									.text("");
						}

						if (itemInfo.begin_time != null)
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_plantime_tv)
									.text("时间：" + itemInfo.begin_time);
						else
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_plantime_tv)
									.text("");
						if (itemInfo.location != null)
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_plansite_tv)
									.text("地点：" + itemInfo.location);
						else
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_plansite_tv)
									.text("");

						if (itemInfo.content != null)
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_notes_tv)
									.text(itemInfo.content);
						else
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_notes_tv)
									.text("");
						if (itemInfo.active_category != null) {
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_activeCategory_tv)
									.text(itemInfo.active_category.category_name);
						} else {
							// A missing category is shown as "未知类型" instead of an empty label.
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_activeCategory_tv)
									.text("未知类型");
						}
						// Counts are drawn as label plus number, e.g. like_count 3 shows "赞(3)".
						final RadioButton parise = (RadioButton) aq
								.id(R.id.like_rbtn)
								.text("赞(" + itemInfo.like_count + ")")
								.getView();
						// The row's current item is stored on the like button, so the asynchronous
						// like callback can tell whether the row was rebound to another activity
						// in the meantime.
						parise.setTag(itemInfo);
						aq.id(R.id.apply_rbtn)
								.text("报名(" + itemInfo.join_count + ")");
						aq.id(R.id.comment_rbtn)
								.text("留言(" + itemInfo.comment_count + ")");
						aq.id(R.id.like_rbtn).clicked(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The like request is sent only when SwitchUtils grants the
								// operation; otherwise the click does nothing here.
								if (SwitchUtils
										.NeighborsCoterieOperationAuthorization(
												getActivity(), v)) {
									BaseProtocol<likeResultResponse> request = XyreNeighbourApi
											.likeCampaign(itemInfo.uuid);
									request.callback(new AjaxCallback<likeResultResponse>() {

										@Override
										public void callback(String url,
												likeResultResponse Result,
												AjaxStatus status) {
											// Only HTTP 200 counts as reaching the server; any
											// other status shows the network message instead of
											// reading the body.
											if (200 == status.getCode()) {

												if (1 == Result.code) {
													if (Result.data != null) {
														// The visible text changes only if the button still
														// belongs to this item. The model count is updated
														// in either case, so the next bind shows it; e.g.
														// the server returns 4 and the button reads "赞(4)".
														if (parise.getTag() == itemInfo) {
															parise.setText("赞("
																	+ Result.data.like_count
																	+ ")");
														}
														itemInfo.like_count = Result.data.like_count;
													}
												} else {
													if (Result.msg != null) {
														ToastUtil.show(
																getActivity(),
																Result.msg);
													}
												}
											} else {
												ToastUtil.show(getActivity(),
														"请检查网络！");
											}
										}
									});
									request.execute(aq, -1L);
								}
							}
						});
						// The apply button does not enroll directly; it opens the same detail
						// screen as tapping the row.
						aq.id(R.id.apply_rbtn).clicked(new OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean flag = false;
								if (itemInfo.active_category != null
										&& itemInfo.active_category.parent_category != null
										&& !TextUtils
												.isEmpty(itemInfo.active_category.parent_category.category_name)
										&& itemInfo.active_category.parent_category.category_name
												.trim().equals("分享"))
									flag = true;
								Intent intent = new Intent();
								intent.setClass(
										getActivity(),
										O2oNeighborsCoterieEventDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putBoolean("mainCategory", flag);
								bundle.putLong("activeUuid", itemInfo.uuid);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
						aq.id(R.id.comment_rbtn).clicked(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										boolean flag = false;
										if (itemInfo.active_category != null
												&& itemInfo.active_category.parent_category != null
												&& !TextUtils
														.isEmpty(itemInfo.active_category.parent_category.category_name)
												&& itemInfo.active_category.parent_category.category_name
														.trim().equals("分享"))
											flag = true;
										Intent intent = new Intent();
										intent.setClass(
												getActivity(),
												O2oNeighborsCoterieEventDetailActivity.class);
										Bundle bundle = new Bundle();
										bundle.putBoolean("mainCategory", flag);
										bundle.putLong("activeUuid",
												itemInfo.uuid);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
						aq.id(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv)
								.clicked(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// A new PopupWindow is built on every tap and stored in
										// pop, so the shared listeners below always dismiss the
										// newest popup.
										pop = new PopupWindow(popView,
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT,
												false);
										pop.setOutsideTouchable(true);
										pop.setFocusable(true);
										pop.update();
										pop.showAtLocation(delete_tv,
												Gravity.TOP, 0, 0);
										// Listeners are attached again on each show, which rebinds
										// the confirm action to this row's itemInfo.
										popView.findViewById(
												R.id.canel_to_delete_tv)
												.setOnClickListener(
														new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																pop.dismiss();
															}
														});
										popView.findViewById(
												R.id.sure_to_delete_tv)
												.setOnClickListener(
														new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																// Only starts the delete request; the list itself is
																// refreshed later, when the success event arrives.
																deleteAnActive(itemInfo.uuid);
																pop.dismiss();
															}
														});
										// Tapping the full-screen background layout also closes
										// the popup without deleting.
										popView.findViewById(R.id.total_lay)
												.setOnClickListener(
														new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																pop.dismiss();
															}
														});
									}
								});
						// The delete button is shown only when the publisher's uuid equals the
						// signed-in user's uuid. If any value in this chain is null, the button is
						// hidden.
						if (itemInfo.publisher != null
								&& itemInfo.publisher.uuid != null && GlobalConstants.userInfoResponse != null && GlobalConstants.userInfoResponse.user_info != null) {
							if (itemInfo.publisher.uuid
									.equals(GlobalConstants.userInfoResponse.user_info.uuid)) {
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv)
										.visibility(View.VISIBLE);
							} else {
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv)
										.visibility(View.GONE);
							}
						} else {
							aq.id(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv)
									.visibility(View.GONE);
						}
						// Activities in the "分享" parent category hide the join button, title, time
						// and location; other categories show them again on recycled rows.
						if (itemInfo.active_category != null
								&& itemInfo.active_category.parent_category != null
								&& !TextUtils
										.isEmpty(itemInfo.active_category.parent_category.category_name))
							if (itemInfo.active_category.parent_category.category_name
									.trim().equals("分享")) {
								aq.id(R.id.join_btn).visibility(View.GONE);
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_info_tv)
										.visibility(View.GONE);
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_plantime_tv)
										.visibility(View.GONE);
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_plansite_tv)
										.visibility(View.GONE);
							} else {
								aq.id(R.id.join_btn).visibility(View.VISIBLE);
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_info_tv)
										.visibility(View.VISIBLE);
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_plantime_tv)
										.visibility(View.VISIBLE);
								aq.id(R.id.o2o_neighborsCoterie_listViewItem_plansite_tv)
										.visibility(View.VISIBLE);
							}
						
						//设置动态图片格式
						MyGridView imgsGrid = (MyGridView) aq
								.id(R.id.o2o_neighborsCoterie_listViewItem_img_gridview)
								.getView();
						// content_images is a single string that StringUtil.paserPath turns into a
						// list of image paths for the row's image grid.
						String imgPathAll = itemInfo.content_images;
						setImgsGridView(imgsGrid,
								StringUtil.paserPath(imgPathAll));

					}

					@Override
					public void getListDataStart(int offset, int limit) {
					}

					@Override
					public void getListDataFinished(String url,
							ActiveListResponse result, AjaxStatus status) {
					}

					@Override
					public O2oListHeader getListHeader(ActiveListResponse result) {
						// The response data object doubles as the list header that the paging
						// helper reads.
						return result == null ? null : result.data;
					}

				});
		// initDisplay prepares the list view and initData starts loading the first page.
		mListViewUtils.initDisplay();
		mListViewUtils.initData();
		// This call has an effect only if myList already holds categories; otherwise the grid is
		// filled when the category fetch callback arrives.
		displayAllCategory(false);
	}

	private void setImgsGridView(MyGridView gridView,
			final ArrayList<String> imgPaths) {
		// A new adapter is created on each row bind, so a recycled row's image grid is replaced
		// rather than appended to.
		CommonGridAdapter<String> imgsAdapter = new CommonGridAdapter<String>(
				getActivity(), gridView, R.layout.gridviewitem,
				new CommonAdapterCallback<String>() {

					@Override
					public String getId(String itemInfo) {
						return null;
					}

					@Override
					public void drawItemView(AQuery aq, String itemInfo,
							final int position, View convertView,
							ViewGroup parent) {
						// Each image path is turned into a full URL through XyreResApi before
						// loading, using the shared contentImageOptions.
						String img_url = XyreResApi.getImageUrl(10, false,
								itemInfo);
						BitmapUtil
								.loadImageEx(aq.id(R.id.gv_item_view),
										img_url,
										NeighbourFragment.this.contentImageOptions);
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										CommonImgZoomActivity.class);
								// The whole path list and the tapped index are passed, so the zoom
								// screen can open at the tapped image.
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

	private void setLisener() {
		// Sets the header title; the left button toggles the sliding menu and the right one
		// toggles the IndexActivity layer.
		HeaderUtils mheader = new HeaderUtils(aq, "邻居圈");
		mheader.setLeftImage(R.drawable.main_header_setup, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((IndexActivity) getActivity()).toggleSlidingMenu();
			}
		}).setRightImage(R.drawable.o2o_titlebar_right_btn_normal,
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						((IndexActivity) getActivity()).toggleYueLayer();
					}
				});
		ImgeSpread = (TextView) view
				.findViewById(R.id.o2o_neighborsCoterie_spread_tv);
		ImgeSpread.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between the expanded and collapsed grid and switches the label to
				// match.
				if (spreadBtnFlag == false) {
					displayAllCategory(true);
					ImgeSpread.setText("收起分类");
					spreadBtnFlag = true;
				} else {
					displayAllCategory(false);
					ImgeSpread.setText("更多分类");
					spreadBtnFlag = false;
				}
			}
		});
	}

	// 删除活动
	private void deleteAnActive(Long uuid) {
		BaseProtocol<O2oResponse> request = XyreNeighbourApi
				.deleteCampaign(uuid);
		request.callback(new AjaxCallback<O2oResponse>() {
			@Override
			public void callback(String url, O2oResponse response,
					AjaxStatus status) {
				// A non-200 status shows a network message, like a failed like.
				if (200 == status.getCode()) {
					// Only response code 1 counts as a successful delete; any other code shows the
					// server message when there is one.
					if (1 == response.code) {
						// Picked up by onEventMainThread(String) in this fragment, and by any
						// other subscriber registered for String events, which reloads the list
						// without the deleted activity.
						EventBus.getDefault().post("REFRESH_LIST");
						ToastUtil.show(getActivity(), "已删除");
					} else {
						if (null != response.msg) {
							ToastUtil.show(getActivity(), response.msg);
						}
					}
				} else {
					ToastUtil.show(getActivity(), "请检查网络！");
				}
			}
		});
		request.execute(aq, -1L);
	}

	// 刷新所有类别
	private void fetchAllActivesCategory() {
		BaseProtocol<ActivityCategoryListResponse> request = XyreNeighbourApi
				.getAllCampaignCategories();
		request.callback(new AjaxCallback<ActivityCategoryListResponse>() {
			@Override
			public void callback(String url, ActivityCategoryListResponse list,
					AjaxStatus status) {
				// Only a response with data replaces myList and stores the categories in
				// GlobalConstants; a failed request leaves the grid as it was. The grid is then
				// redrawn collapsed.
				if (list != null && list.data != null) {
					GlobalConstants.saveActiveCategory(list.data);
					myList = list.data.category_list;
					displayAllCategory(false);
				}
			}
		});
		request.execute(aq, -1L);
	}

	/* 显示类别：展开时显示全部，收起时最多显示4个 */
	public void displayAllCategory(boolean flag) {
		List<ActiveCategory> ListTemp0 = new ArrayList<ActiveCategory>();
		List<ActiveCategory> ListTemp = new ArrayList<ActiveCategory>();
		int i;
		int categoryNum;
		if (myList.size() > 0) {
			for (i = 0; i < myList.size(); i++) {
				// Categories named "约活动" and "分享" are always left out. E.g. 6 categories including
				// one "分享" leave 5.
				if (!myList.get(i).category_name.equals("约活动")
						&& !myList.get(i).category_name.equals("分享"))
					ListTemp0.add(myList.get(i));
			}
			// The grid is cleared only when categories exist, so an empty myList keeps whatever
			// the grid showed before.
			mGridAdapter.clearItems();
			if (!flag) {
				// Collapsed shows the first min(size, 4) filtered categories; with 5 left that is
				// 4, while expanded shows all 5.
				if (ListTemp0.size() < 4)
					categoryNum = ListTemp0.size();
				else
					categoryNum = 4;
				for (i = 0; i < categoryNum; i++)
					ListTemp.add(ListTemp0.get(i));
				mGridAdapter.addItems(ListTemp);
			} else {
				mGridAdapter.addItems(ListTemp0);
			}
			mGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * EventBus calls this on the main thread whenever an O2oListViewUtils instance is posted, and
	 * that list reloads its first page.
	 */
	public void onEventMainThread(O2oListViewUtils<Active, ActiveListResponse> event) 
		{
			event.reloadFirstPage();
		}
	/**
	 * Only the "REFRESH_LIST" string triggers a reload. The null check covers an event arriving
	 * after registration in onCreateView but before initDisplay has created mListViewUtils.
	 */
	public void onEventMainThread(String event) {
		if (event.equals("REFRESH_LIST")) {
			if (null != mListViewUtils) {
				mListViewUtils.reloadFirstPage();
			}
		}
	}

}
