/*
 * Shows the user's managed property listings for the tag argument in a swipe-menu list with pull
 * refresh and load more, and lets each row pause, resume or delete its listing. initData fetches a
 * page and drops entries whose auditStatus is "5". It fills list and the public menuList in the
 * same order, so a menu position matches a list row. Menu clicks go through updateStatus, which
 * turns the chosen action into status and auditStatus values, posts them, and reloads from page 1
 * on a success code. The fields status1, stopReason and auditStatus carry values from the menu
 * handler into that request.
 */
package com.calnovan.xinleju.business.apartment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.adapter.HOMAdapter;
import com.calnovan.xinleju.business.apartment.bean.BaseResponse;
import com.calnovan.xinleju.business.apartment.bean.PropertyManage;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.common.widget.swipemenulistview.MenuItemControlBean;
import com.calnovan.xinleju.common.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.calnovan.xinleju.common.widget.swipemenulistview.SwipeMenu;

import java.util.ArrayList;
import java.util.List;

public class HomeOfMyFgmt extends Fragment implements PullToRefreshSwipeMenuListView.IXListViewListener {

	private AQuery aq;
	private PullToRefreshSwipeMenuListView swipeMenuListView;
	private List<PropertyManage.PropertyManageContent> list;
	/**
	 * Argument from newInstance, sent with every request; "1" and "2" choose the sale or rental
	 * reason texts in the menu handler.
	 */
	private String tag = "";
	private HOMAdapter adapter;
	private String status1;
	private String stopReason;
	/**
	 * Reason labels for the pause picker; they keep their last values, empty at first, when tag is
	 * neither "1" nor "2".
	 */
	private String textOne = "";
	private String textTwo = "";
	private String textThree = "";
	/**
	 * page is the next page to request; maxPage is empty until a response supplies it, which skips
	 * the end check.
	 */
	private int page = 1;
	private String maxPage = "";
	private String auditStatus;

	public static final HomeOfMyFgmt newInstance(String tag) {
		HomeOfMyFgmt mf = new HomeOfMyFgmt();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		mf.setArguments(bundle);
		return mf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getArguments().getString("tag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.house_manager_fragment_layout,
				container, false);
		aq = new AQuery(getActivity(), view);
		page = 1;
		initDispaly();
		initData();
		return view;
	}

	private void initData() {
		// Captured so the page-1 clear and the end check use the page this request asked for.
		final int requestedPage = page;
		BaseProtocol<PropertyManage> request = XyreApartmentApi
				.getpropertyManageList(tag, Integer.toString(page));
		request.callback(new AjaxCallback<PropertyManage>() {
			@Override
			public void callback(String url, PropertyManage object,
					AjaxStatus status1) {
				// Both load indicators stop before the abort check, so they end on every outcome.
				swipeMenuListView.stopLoadMore();
				swipeMenuListView.stopRefresh();
				if (this.getAbort()) {
					return;
				}
				// status1 here is the AjaxStatus parameter, which hides the status1 field.
				if (object != null && status1.getCode() == 200) {
					// A first-page load clears both lists together to keep their positions
					// aligned.
					if (requestedPage == 1) {
						list.clear();
						menuList.clear();
					}
					// Example: with maxPage "2", a request for page 3 shows the all-loaded toast
					// and returns before anything is added or the menus are rebuilt.
					if (!TextUtils.isEmpty(maxPage) && !"".equals(maxPage)) {
						int m = Integer.parseInt(maxPage);
						if (requestedPage > m) {
							ToastUtil.show(getActivity(), "已加载全部");
							return;
						}
					}
					ArrayList<PropertyManage.PropertyManageContent> content = object.result.content;
					// Entries with auditStatus "5" are skipped here and in the next loop by the
					// same test, so menuList index i always describes list index i.
					for (int i = 0; i < content.size(); i++) {
						PropertyManage.PropertyManageContent propertyManageContent = content
								.get(i);
						String itemAuditStatus = propertyManageContent.auditStatus;
						if (!"5".equals(itemAuditStatus))
							list.add(propertyManageContent);
					}
					for (int i = 0; i < content.size(); i++) {
						PropertyManage.PropertyManageContent propertyManageContent = content
								.get(i);
						String itemAuditStatus = propertyManageContent.auditStatus;
						if (!"5".equals(itemAuditStatus)) {
							String status = propertyManageContent.status;
							MenuItemControlBean menuItemControlBean = new MenuItemControlBean();
							menuItemControlBean
									.setPropertyId(propertyManageContent.propertyId);
							menuItemControlBean.setStatus(status);
							menuItemControlBean
									.setAuditStatus(propertyManageContent.auditStatus);
							menuItemControlBean.setIdentity("wuye");
							// Status "1" offers pause and "3" offers resume; for any other status
							// name1 is left unset.
							if ("1".equals(status))
								menuItemControlBean.setName1("暂停销售");
							else if ("3".equals(status))
								menuItemControlBean.setName1("恢复销售");
							menuItemControlBean.setName2("删除");
							menuList.add(menuItemControlBean);
						}
					}
					swipeMenuListView.setMenuItemControlBean(menuList);
					// The adapter is made on the first successful load after initDispaly, which
					// nulls it, and is reused after that; setMap gets the new row count each time.
					if (adapter == null) {
						adapter = new HOMAdapter(getActivity(), list, tag);
						adapter.setMap(list.size());
						swipeMenuListView.setAdapter(adapter);
					} else {
						adapter.setMap(list.size());
						adapter.notifyDataSetChanged();
					}
					String pageNum = object.result.pageNum;
					maxPage = object.result.maxPage;
					if (!TextUtils.isEmpty(pageNum)) {
						page = Integer.parseInt(pageNum) + 1;
					}
				}
			}
		});
		request.execute(aq, -1L);
	}

	public final List<MenuItemControlBean> menuList = new ArrayList<MenuItemControlBean>();

	private void initDispaly() {
		list = new ArrayList<PropertyManage.PropertyManageContent>();
		adapter = null;
		swipeMenuListView = (PullToRefreshSwipeMenuListView) aq.id(
				R.id.swipemenu_listview).getView();
		swipeMenuListView.setPullRefreshEnable(true);
		swipeMenuListView.setPullLoadEnable(true);
		swipeMenuListView.setXListViewListener(this);
		swipeMenuListView
				.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// position indexes menuList, which stays aligned with list.
						final MenuItemControlBean bean = menuList.get(position);
						// For the first action, status "1" asks for a reason, status "3" resumes,
						// and any other status, whose menu holds only "删除", sends "5".
						if (index == 0) {
							if (bean != null) {
								String status = bean.getStatus();
								if ("1".equals(status)) {
									// The three reason texts differ for sale ("1") and rental
									// ("2") listings.
									if ("1".equals(tag)) {
										textOne = "买房已付定金";
										textTwo = "已出售";
										textThree = "暂时不卖了";
									} else if ("2".equals(tag)) {
										textOne = "承租人已付定金";
										textTwo = "已租";
										textThree = "暂时不租了";
									}
									ShowBottomList.showView(getActivity(),
											textOne, textTwo, textThree,
											new ShowBottomList.OnViewClick() {

												@Override
												public void onViewClick(
														int position) {
													// This position is the option picked in the bottom
													// list, 0 to 2, not the row. The middle option sends
													// "2" with no reason; the outer two send "1", which
													// updateStatus turns from status "1" into "3", with
													// the option's text as stopReason.
													if (position == 1) {
														stopReason = null;
														updateStatus(bean,
																position, "2");
													} else if (position == 0) {
														stopReason = textOne;
														updateStatus(bean,
																position, "1");
													} else if (position == 2) {
														stopReason = textThree;
														updateStatus(bean,
																position, "1");
													}
												}
											});
								} else if ("3".equals(status)) {
									updateStatus(bean, position, "1");
								} else {
									updateStatus(bean, position, "5");
								}
							}
						} else if (index == 1) {
							if (bean != null) {
								updateStatus(bean, position, "5");
							}
						}
					}
				});
	}

	private void updateStatus(final MenuItemControlBean bean, final int position,
			String status3) {
		// status3 picks the action. "1" swaps the current status between "1" and "3" and sends any
		// other value unchanged. "5" sends no status and auditStatus "5", and "2" sends status
		// "2". Example: a row with status "3" resumed from the menu goes out as status "1".
		if ("1".equals(status3)) {
			status1 = bean.getStatus();
			auditStatus = null;
			if ("1".equals(status1))
				status1 = "3";
			else if ("3".equals(status1))
				status1 = "1";
		} else if ("5".equals(status3)) {
			status1 = null;
			auditStatus = "5";
		} else if ("2".equals(status3)) {
			status1 = "2";
			auditStatus = null;
		}
		final WeiXinLoadingDialog dialog = WeiXinLoadingDialog
				.show(getActivity());
		// stopReason is sent as the field holds it now; only the pause picker assigns it.
		BaseProtocol<BaseResponse> request = XyreApartmentApi.updateStatus(
				tag, bean.getPropertyId(), status1, stopReason, auditStatus);
		request.callback(new AjaxCallback<BaseResponse>() {
			@Override
			public void callback(String url, BaseResponse object, AjaxStatus status) {
				// The dialog is cancelled on abort and after every other outcome, including a
				// non-200 reply, which shows nothing.
				if (this.getAbort()) {
					dialog.cancel();
					return;
				}
				if (object != null && status.getCode() == 200) {
					// Code "1" counts as success and reloads from page 1 so the rebuilt list and
					// menus show the change; any other code shows the server's message.
					if ("1".equals(object.code)) {
						page = 1;
						maxPage = "";
						initData();
					} else
						ToastUtil.show(getActivity(), object.message);
				}
				dialog.cancel();
			}
		});
		request.execute(aq, -1L);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from page 1 only for request code 1 with an OK result.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			page = 1;
			maxPage = "";
			initData();
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down restarts at page 1 and clears maxPage so the end check is skipped.
		page = 1;
		maxPage = "";
		initData();
	}

	@Override
	public void onLoadMore() {
		// Requests the page stored by the last successful load, without resetting.
		initData();
	}
}
