/*
 * Shows the user's own sale or rental listings in a pull-to-refresh list with swipe menus. It
 * loads them page by page from XyreApartmentApi.getMyPropertiesList and changes a listing's status
 * through XyreApartmentApi.updateStatus. initData appends each page to list and builds a matching
 * MenuItemControlBean per row in menuList, so the two lists grow in step and share indexes.
 * Refresh, showing the fragment again and any successful status change restart from page 1, while
 * load-more asks for the page stored after the last response. The tag argument goes to both calls
 * and, as "1" or "2", picks the sale or rent wording and the edit screen.
 */
package com.calnovan.xinleju.business.apartment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.RentEditHouseSourceActivity;
import com.calnovan.xinleju.business.apartment.SecondhandEditHouseSourceActivity;
import com.calnovan.xinleju.business.apartment.adapter.MyHouseSourceAdapter;
import com.calnovan.xinleju.business.apartment.bean.BaseResponse;
import com.calnovan.xinleju.business.apartment.bean.MyProperties;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.common.widget.swipemenulistview.MenuItemControlBean;
import com.calnovan.xinleju.common.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.calnovan.xinleju.common.widget.swipemenulistview.SwipeMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 租售房源的fragment(所有种类的共用）
 */
public class MyHouseSourceFragment extends Fragment implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Category read from the arguments; "1" selects the sale texts and
     * SecondhandEditHouseSourceActivity, "2" the rent texts and RentEditHouseSourceActivity.
     */
    private String tag = "";
    private AQuery aq;
    private PullToRefreshSwipeMenuListView swipeMenuListView;
    private MyHouseSourceAdapter adapter;
    /**
     * Rows handed to the adapter; cleared only when a page-1 response arrives, otherwise appended
     * to.
     */
    private final List<MyProperties.Properties> list = new ArrayList<>();
    /**
     * Swipe menu settings, one per row in the same order as list, so one row position indexes both
     * lists.
     */
    public final List<MenuItemControlBean> menuList = new ArrayList<>();
    /**
     * Next page to request, counted from 1; set to pageNum + 1 after each successful response.
     */
    private int page = 1;
    /**
     * Page count reported by the server, kept as text; empty means unknown, and then the
     * end-of-list check is skipped.
     */
    private String maxPage = "";
    /**
     * Texts of the three choices in the pause sheet; textOne and textThree are also sent as
     * stopReason.
     */
    private String textOne = "";
    private String textTwo = "";
    private String textThree = "";
    /**
     * Values for the next updateStatus request; stopReason is set by the pause sheet and is sent
     * by every later request until it is set again.
     */
    private String status1, auditStatus, stopReason;

    /**
     * Stores the category in the arguments so that onCreate can read it back, also after the
     * system recreates the fragment.
     */
    public static MyHouseSourceFragment newInstance(String tag) {
        MyHouseSourceFragment fragment = new MyHouseSourceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getArguments().getString("tag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.my_housesource_fragment_layout, null);
        aq = new AQuery(getActivity(), mainView);
        // A new view needs a new adapter for its new list view, and paging starts over from page
        // 1.
        adapter = null;
        page = 1;
        maxPage = "";
        initDispaly();
        initData();
        return mainView;
    }

    private void initData() {
        // Captured now because refresh or a status change can reset page before this response
        // arrives, so the callback judges the page it actually asked for.
        final int requestedPage = page;
        BaseProtocol<MyProperties> baseProtocol = XyreApartmentApi.getMyPropertiesList(tag, Integer.toString(page));
        baseProtocol.callback(new AjaxCallback<MyProperties>() {

            @Override
            public void callback(String url, MyProperties json, AjaxStatus ajaxStatus) {

                // Both indicators are stopped before the abort check, so they stop whatever the
                // outcome.
                swipeMenuListView.stopLoadMore();
                swipeMenuListView.stopRefresh();
                if (getAbort()) {
                    return;
                }
                if (json != null && ajaxStatus.getCode() == 200) {
                    // Only a first-page response replaces the rows; later pages append to them.
                    if (requestedPage == 1) {
                        list.clear();
                        menuList.clear();
                    }
                    // Example: with maxPage "3", requestedPage 4 shows the all-loaded toast and
                    // adds nothing, while requestedPage 3 continues.
                    if (!TextUtils.isEmpty(maxPage) && !"".equals(maxPage)) {
                        int maxPageInt = Integer.parseInt(maxPage);
                        if (requestedPage > maxPageInt) {
                            ToastUtil.show(getActivity(), "已加载全部");
                            return;
                        }
                    }
                    ArrayList<MyProperties.Properties> propertiesList = json.result.content;
                    // Rows are appended in server order, after any rows from earlier pages.
                    for (int i = 0; i < propertiesList.size(); i++) {
                        MyProperties.Properties bean = propertiesList.get(i);
                        String auditStatus = bean.auditStatus;
                        list.add(bean);
                    }
                    // Second pass builds one menu bean per row in the same order, keeping menuList
                    // index i aligned with list index i. Status "1" gets a pause action and "3" a
                    // resume action as the first item; other statuses get no first name, and every
                    // row gets delete.
                    for (int n = 0; n < propertiesList.size(); n++) {
                        MyProperties.Properties bean = propertiesList.get(n);
                        String auditStatus = bean.auditStatus;
                        String status = bean.status;
                        MenuItemControlBean controlBean = new MenuItemControlBean();
                        controlBean.setPropertyId(bean.propertyId);
                        controlBean.setStatus(status);
                        controlBean.setAuditStatus(bean.auditStatus);
                        controlBean.setIdentity("personal");
                        controlBean.setSourceType(bean.sourceType);
                        if ("1".equals(status)) {
                            controlBean.setName1("暂停销售");
                        } else if ("3".equals(status)) {
                            controlBean.setName1("恢复销售");
                        }
                        controlBean.setName2("删除");
                        menuList.add(controlBean);
                    }

                    // The whole accumulated menu list is handed over again after each page.
                    swipeMenuListView.setMenuItemControlBean(menuList);

                    // The first successful response after the view is created builds the adapter;
                    // later responses only notify it.
                    if (adapter == null) {
                        adapter = new MyHouseSourceAdapter(getActivity(), list, tag);
                        swipeMenuListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Example: pageNum "2" sets page to 3 for the next load-more; an empty pageNum
                    // leaves page as it was.
                    String pageNum2 = json.result.pageNum;
                    maxPage = json.result.maxPage;
                    if (!TextUtils.isEmpty(pageNum2)) {
                        page = Integer.parseInt(pageNum2);
                        page++;
                    }
                }
            }
        });
        baseProtocol.execute(aq, -1L);
    }

    private void initDispaly() {
        swipeMenuListView = (PullToRefreshSwipeMenuListView) aq.id(R.id.my_recommend_listview).getView();
        swipeMenuListView.setPullRefreshEnable(true);
        swipeMenuListView.setPullLoadEnable(true);
        swipeMenuListView.setXListViewListener(this);
        swipeMenuListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index2) {
                final MenuItemControlBean bean = menuList.get(position);
                // index2 is the menu item: 0 is the status action and 1 is delete. The row
                // position indexes menuList directly.
                switch (index2) {
                    case 0:
                        if (bean != null) {
                            final String status = bean.getStatus();
                            if ("1".equals(status)) {

                                // Sheet wording follows tag; for any other tag the texts from an
                                // earlier use of the sheet stay in place.
                                if ("1".equals(tag)) {
                                    textOne = "买房已付定金";
                                    textTwo = "已出售";
                                    textThree = "暂时不卖了";
                                } else if ("2".equals(tag)) {
                                    textOne = "承租人已付定金";
                                    textTwo = "已租";
                                    textThree = "暂时不租了";
                                }
                                ShowBottomList.showView(getActivity(), textOne, textTwo, textThree, new ShowBottomList.OnViewClick() {
                                    @Override
                                    public void onViewClick(int position) {
                                        // This position is the chosen sheet entry, not the row: 1
                                        // (sold or rented) sends status "2" with no reason, while
                                        // 0 and 2 pause with their own text as stopReason.
                                        if (position == 1) {
                                            stopReason = null;
                                            updateStatus(bean, position, "2");
                                        } else if (position == 0) {
                                            stopReason = textOne;
                                            updateStatus(bean, position, "1");
                                        } else if (position == 2) {
                                            stopReason = textThree;
                                            updateStatus(bean, position, "1");
                                        }

                                    }
                                });
                            } else if ("3".equals(status)) {
                                // Status "3" resumes; any other status, whose menu holds only "删除",
                                // is removed through audit status "5". Both send the last stopReason.
                                updateStatus(bean, position, "1");
                            } else {
                                updateStatus(bean, position, "5");
                            }
                        }
                        break;
                    case 1:
                        if (bean != null) {
                            // Delete always goes through audit status "5" with no sale status,
                            // whatever the row's current status.
                            updateStatus(bean, position, "5");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list != null && !list.isEmpty()) {
                    // The code treats list view positions as one above list indexes, so position 1
                    // opens list entry 0.
                    final MyProperties.Properties bean = list.get(position - 1);
                    String sourceType = bean.sourceType;
                    // Only rows with sourceType "3" open an editor; the row's id, audit status and
                    // sale status travel with it.
                    if ("3".equals(sourceType)) {
                        Intent intent = new Intent();
                        if ("1".equals(tag)) {
                            intent.setClass(getActivity(), SecondhandEditHouseSourceActivity.class);
                        } else if ("2".equals(tag)) {
                            intent.setClass(getActivity(), RentEditHouseSourceActivity.class);
                        }
                        intent.putExtra("propertyId", bean.propertyId);
                        intent.putExtra("auditStatus", bean.auditStatus);
                        intent.putExtra("status", bean.status);
                        intent.putExtra("flag", "source");
                        startActivity(intent);
                    }
                }
            }
        });
    }


    //修改租售房源销售状态
    private void updateStatus(MenuItemControlBean bean, final int position, String operateFlag) {

        // operateFlag "1" toggles the sale status: current "1" becomes "3" and "3" becomes "1",
        // and other values pass through unchanged. Flag "5" sends only audit status "5", and flag
        // "2" sends status "2". Any other flag would resend the previous request's fields.
        if ("1".equals(operateFlag)) {
            status1 = bean.getStatus();
            auditStatus = null;
            if ("1".equals(status1)) {
                // 当前为发布状态操作为暂停状态（相当于暂停）
                status1 = "3";
            } else if ("3".equals(status1)) {
                // 当前为暂停状态，操作为发布状态（相当于恢复）
                status1 = "1";
            }
        } else if ("5".equals(operateFlag)) {
            status1 = null;
            auditStatus = "5";
        } else if ("2".equals(operateFlag)) {
            status1 = "2";
            auditStatus = null;
        }
        // The dialog is cancelled on every callback path, including the aborted one.
        final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog.show(getActivity());
        // 租售房源
        BaseProtocol<BaseResponse> baseProtocol = XyreApartmentApi.updateStatus(tag, bean.getPropertyId(), status1, stopReason, auditStatus);
        baseProtocol.callback(new AjaxCallback<BaseResponse>() {
            @Override
            public void callback(String url, BaseResponse json, AjaxStatus status) {
                if (getAbort()) {
                    loadingDialog.cancel();
                    return;
                }
                if (json != null && status.getCode() == 200) {
                    // Success code "1" reloads from page 1 so the row shows its new status and
                    // menu. Other codes show the server message, and a null body or non-200 reply
                    // only closes the dialog.
                    if ("1".equals(json.code)) {
                        page = 1;
                        maxPage = "";
                        initData();
                    } else {
                        ToastUtil.show(getActivity(), json.message);
                    }
                }
                loadingDialog.cancel();
            }

        });
        baseProtocol.execute(aq, -1L);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible reloads the first page; unlike onRefresh, maxPage is kept here.
        if (!hidden) {
            page = 1;
            initData();
        }
    }

    @Override
    public void onRefresh() {
        // Refresh also clears the known page count, so the first page is not checked against an
        // old maxPage.
        page = 1;
        maxPage = "";
        initData();
    }

    @Override
    public void onLoadMore() {
        // Requests page as left by the last response; beyond maxPage the callback only shows the
        // all-loaded toast.
        initData();
    }
}
