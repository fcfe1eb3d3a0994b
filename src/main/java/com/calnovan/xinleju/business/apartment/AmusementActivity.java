/*
 * Shows the amusement listing: a header carousel of images, with one radio dot per image and a
 * caption, above a list of house entries. initDisplay builds the views and binds an empty list to
 * the adapter. initData then fetches everything in one request and fills the image and house lists
 * in its callback, which also attaches the carousel header and starts the auto-advance loop.
 * mHandler advances the pager every two seconds and reschedules itself until onDestroy removes the
 * message. onPageSelected keeps the dot and the caption in step with the shown page.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.adapter.ApartmentAmusementAdapter;
import com.calnovan.xinleju.business.apartment.adapter.ApartmentViewPagerAdapter;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.protocol.XyreHouseApi;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AmusementActivity extends ApartmentBaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Next pager page for the auto-advance; wraps to 0 once it reaches the image count.
     */
    private int index; // 当前页
    private List<NewHouseBean.ImgList> imageList = new ArrayList<NewHouseBean.ImgList>(); // 图片
    /**
     * Carousel interval in milliseconds.
     */
    private static final int PHOTOCHANGETIME = 2 * 1000;

    private ApartmentViewPagerAdapter viewPagerAdapter;
    private AQuery aq;
    private TextView apartmentViewpagerHeaderTitle;
    private ViewPager headerViewPager;
    private RadioGroup apartmentViewpagerHeaderRadiogroup;

    private PullToRefreshListView pullToRefreshListview;
    private ListView listView;
    private ApartmentAmusementAdapter adapter;

    private View mHeaderView;
    private UMSocialService mController;
    /**
     * Page number kept as a string; the callback moves it to "2" when maxnum exceeds it, e.g.
     * maxnum "5" against "1".
     */
    private String pagNum = "1";
    private ArrayList<NewHouseBean.HouseList> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amusement_layout);
        aq = new AQuery(this);
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        initDisplay();
        initData();

    }

    private final int AUTOMSG = 1;
    // 定时切换轮播图
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTOMSG:
                    // Shows page index and then increments it; with three images the pages go 0,
                    // 1, 2, and the increment after 2 reaches 3, which resets index to 0 for the
                    // next tick.
                    headerViewPager.setCurrentItem(index++);
                    // Rescheduling here keeps the loop running with no end of its own, which is
                    // why onDestroy removes AUTOMSG.
                    mHandler.sendEmptyMessageDelayed(AUTOMSG, PHOTOCHANGETIME);
                    if (imageList != null && !imageList.isEmpty()) {
                        int size = imageList.size();

                        if (index == size) {
                            index = 0;
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        // Removes pending ticks so the handler stops posting to the pager of a destroyed activity.
        mHandler.removeMessages(AUTOMSG);
        super.onDestroy();
    }

    private void initData() {
        // The dialog is cancelled first thing in the callback whatever the outcome, and a touch
        // outside it also dismisses it.
        final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog.show(this);
        loadingDialog.setCanceledOnTouchOutside(true);
        BaseProtocol<NewHouseBean> request = XyreHouseApi.getAmusementList();
        request.callback(new AjaxCallback<NewHouseBean>() {

            @Override
            public void callback(String url, NewHouseBean object, AjaxStatus status) {
                loadingDialog.cancel();
                // Aborted, empty or non-200 responses return early, leaving the list empty and the
                // carousel header unattached.
                if (getAbort()) {
                    return;
                }
                if (result == null || status.getCode() != 200)
                    return;
                String maxNum = object.data.maxnum;
                if (!TextUtils.isEmpty(maxNum)) {
                    if (Integer.valueOf(maxNum) > Integer.valueOf(pagNum)) {
                        pagNum = "2";
                    }
                }
                imageList.addAll(object.data.imglist);
                if (imageList != null && !imageList.isEmpty()) {
                    for (int i = 0; i < imageList.size(); i++) {
                        RadioButton tempButton = new RadioButton(AmusementActivity.this);
                        // One dot per image, 24 px wide with weight 1, added in image order so
                        // that dot i matches page i in onPageSelected.
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(24, RadioGroup.LayoutParams.WRAP_CONTENT, 1);
                        tempButton.setLayoutParams(params);
                        tempButton.setButtonDrawable(R.drawable.head_dot);
                        apartmentViewpagerHeaderRadiogroup.addView(tempButton);
                        tempButton.setPadding(10, 0, 0, 0);
                        apartmentViewpagerHeaderTitle.setText(imageList.get(0).buildingdes);
                        if (i == 0)
                            tempButton.setChecked(true);
                    }
                }

                // Items go into the same list instance the adapter was built with, so the
                // notifyDataSetChanged call below is enough to show them.
                list.addAll(object.data.houselist);
                if (!imageList.isEmpty())
                    apartmentViewpagerHeaderTitle.setText(imageList.get(0).buildingdes);
                // The pager adapter, the page listener and the first tick are set up only after
                // data arrives, and the header is added to the list at the same time.
                viewPagerAdapter = new ApartmentViewPagerAdapter(AmusementActivity.this, 1, imageList);
                headerViewPager.setAdapter(viewPagerAdapter);
                headerViewPager.setOnPageChangeListener(AmusementActivity.this);
                mHandler.sendEmptyMessageDelayed(AUTOMSG, PHOTOCHANGETIME);
                listView.addHeaderView(mHeaderView);
                adapter.notifyDataSetChanged();
            }
        });
        request.execute(aq, -1L);
    }

    private void initDisplay() {
        setLeftText(true);
        setCenter(true, "活动");
        pullToRefreshListview = (PullToRefreshListView) aq.id(R.id.mlistview_amuse).getView();
        listView = pullToRefreshListview.getRefreshableView();
        pullToRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.apartment_viewpager_header, null);
        headerViewPager = (ViewPager) mHeaderView.findViewById(R.id.apartment_viewpager);
        apartmentViewpagerHeaderTitle = (TextView) mHeaderView.findViewById(R.id.apartment_viewpager_header_title);
        apartmentViewpagerHeaderRadiogroup = (RadioGroup) mHeaderView.findViewById(R.id.apartment_viewpager_header_radiogroup);

        mHeaderView.findViewById(R.id.relativelayout_bottom).setVisibility(View.GONE);
        list = new ArrayList<NewHouseBean.HouseList>();
        adapter = new ApartmentAmusementAdapter(this, mController, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats list positions 0 and 1 as rows that are not data, so data item i
                // sits at position i+2: tapping position 2 opens list item 0 with its houseid and
                // the whole bean, tagged "amusement".
                if (position < 2) {
                    return;
                }
                Intent intent = new Intent(AmusementActivity.this, NewHouseDetailActivity.class);
                intent.putExtra("houseid", list.get(position - 2).houseid);
                intent.putExtra("tag", "amusement");
                intent.putExtra("housebean", list.get(position - 2));
                startActivity(intent);
            }

        });
        pullToRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up only ends the refresh indicator, through freshHandler.
                freshHandler.sendEmptyMessage(0);
            }
        });
    }

    public Handler freshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            pullToRefreshListview.onRefreshComplete();
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        ((RadioButton) apartmentViewpagerHeaderRadiogroup.getChildAt(position)).setChecked(true);
        apartmentViewpagerHeaderTitle.setText(imageList.get(position).buildingdes);
    }
}
