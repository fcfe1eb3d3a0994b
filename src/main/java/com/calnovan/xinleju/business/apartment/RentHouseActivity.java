/*
 * Shows a paged rental-listing screen whose query is built from three filter tabs: a region tab, a
 * price tab and a "more" tab. Filter listeners write into the query fields, reset the page to 1
 * and call initData, whose callback either replaces or extends houseLists and then refreshes the
 * adapter. The region tab is built asynchronously: one request fetches the top-level cities and
 * one request per city fetches its sub-areas, and the tab view is replaced only after every
 * sub-request has answered. initDisplay must run before initListener and initData, because those
 * use the views, list and adapter it creates.
 */
package com.calnovan.xinleju.business.apartment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.apartment.adapter.SecondHandAndRentAdapter;
import com.calnovan.xinleju.business.apartment.bean.CityList;
import com.calnovan.xinleju.business.apartment.bean.SecondhandOrRentHouse;
import com.calnovan.xinleju.business.apartment.bean.SecondhandOrRentHouseList;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartment_V2Api;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.common.widget.expandtabview.ExpandTabView;
import com.calnovan.xinleju.common.widget.expandtabview.ViewLeft;
import com.calnovan.xinleju.common.widget.expandtabview.ViewMiddle;
import com.calnovan.xinleju.common.widget.expandtabview.ViewRight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 租房列表
 *
 */
public class RentHouseActivity extends ApartmentBaseActivity implements View.OnClickListener {

    private ListView mListView;
    private PullToRefreshListView secondhandHouseListview;
    private SecondHandAndRentAdapter adapter;

    /**商圈 后两级数不同，需要动态添加标签*/
    private ViewLeft viewLeft;
    /**价格*/
    private ViewMiddle viewMiddle;
    /**更多*/
    private ViewRight viewRight;
    /**头菜单数据*/
    private ExpandTabView expandTabView;
    /**
     * Tab views in display order; an index here is the tab position used by ExpandTabView and
     * getPositon. Slot 0 holds a placeholder region view until the city data arrives.
     */
    private final List<View> mViewArray = new ArrayList<View>();
    /**
     * Labels for the price tab; the index chosen by the user is the case number handled in the
     * viewMiddle listener.
     */
    private static final String[] items = { "全部", "500元以下", "500-1000元", "1000-1500元",
            "1500-2000元", "2000-2500元", "2500-3000元", "3000-4000元","4000-8000元", "8000元以上"};

    //根据标签请求的价格，没有就直接请求全部
    private String priceMin;
    private String priceMax;
    //几房一厅
    private String apartmentOne;
    /**
     * Filter values passed to getHouseList; null leaves that filter out. cityCode, regionId and
     * excludePropertyId are not assigned anywhere in this class, so they are always sent as null.
     */
    private String meterSquareType;
    private String cityCode;
    private String regionId;
    private String sectionId;
    private String priceOrder;
    private String excludePropertyId;
    //分页用的
    private int page = 1;

    private List<SecondhandOrRentHouse> houseLists;
    private AQuery aq;
    // 一级区域名称
    private List<String> parentList;
    /**
     * Sub-area lists keyed by top-level city name, filled by the getCityList callbacks; a repeated
     * city name overwrites the earlier entry.
     */
    private HashMap<String, ArrayList<CityList.City>> map;
    /**
     * Number of top-level cities. Together with circulation, it tells when every sub-area request
     * has answered.
     */
    private int size;
    private TextView searchRegion,house_recommend_textview;
    private View im_img;
    private ImageView rightButton;
    /**
     * Counts successful sub-area responses; when it equals size, the region tab is built.
     */
    private int circulation;
    private View titleTextview;
    /**
     * Last page count reported by the server, as a string; empty means unknown, and then the
     * end-of-list check in initData is skipped.
     */
    private String maxPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apartment_secondhand_house_fragment_layout);
        aq = new AQuery(this);
        parentList = new ArrayList<String>();
        map = new HashMap<String,ArrayList<CityList.City>>();
        initDisplay();
        initListener();
        initData();
        initExpandLeftData();
    }

    /**
     * Fetches the top-level city list, then issues one getCityList request per city. The requests
     * run in parallel and may answer in any order, so the tab is assembled only once the count of
     * answers matches.
     */
    private void initExpandLeftData() {
        BaseProtocol<CityList> request = XyreApartment_V2Api.cityList(null);
        request.callback(new AjaxCallback<CityList>() {
            @Override
            public void callback(String url, CityList object, AjaxStatus status) {
                // Any abort, empty body or non-200 status leaves the placeholder region view in
                // place.
                if (!getAbort() && object != null && status.getCode() == 200) {
                    ArrayList<CityList.City> cityList = object.city_list;
                    if (cityList != null && cityList.size() > 0) {
                        size = cityList.size();
                        for(int i=0;i<cityList.size();i++){
                            CityList.City city = cityList.get(i);
                            String id = city.id;
                            String cityName = city.city_name;
                            parentList.add(cityName);
                            getCityList(id, cityName);
                        }
                    }
                }
            }
        });
        request.execute(aq, -1L);
    }

     /**
      * 拿到二级目录
      *
      */
     private void getCityList(String id, final String cityName) {
         // The callback copies the sub-areas into the map under the parent's name. Example: with
         // size 3, the third successful answer makes circulation 3, and only then is ViewLeft
         // rebuilt from the full map.
         final BaseProtocol<CityList> request = XyreApartment_V2Api.cityList(id);
         request.callback(new AjaxCallback<CityList>() {
             @Override
             public void callback(String url, CityList object, AjaxStatus status) {
                 if (!getAbort() && object != null && status.getCode() == 200) {

                     ArrayList<CityList.City> cityLists = object.city_list;
                     ArrayList<CityList.City> list = new ArrayList<CityList.City>();
                     for(int y=0;y<cityLists.size();y++){
                         CityList.City smallCity = cityLists.get(y);
                         list.add(smallCity);
                     }
                     map.put(cityName, list);
                     circulation += 1;
                     // 所有二级目录都加载完后再生成左侧菜单
                     if(circulation == size){

                         // Replaces the placeholder at index 0 so that getPositon finds the new
                         // view when onRefresh is called for it.
                         viewLeft = new ViewLeft(RentHouseActivity.this, map);
                         mViewArray.set(0, viewLeft);
                         viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
                             @Override
                             public void getValue(int postionParent, int postion, String showText,String value) {
                                 // Parent row 0 clears the area filter and shows "不限" on tab 0.
                                 // Any other row applies the chosen sub-area value as sectionId
                                 // and reloads from page 1.
                                 if (postionParent == 0) {
                                     expandTabView.onPressBack();
                                     expandTabView.setTitle("不限", 0);
                                     sectionId = null;
                                     page = 1;
                                     initData();
                                 } else {
                                     onRefresh(viewLeft, showText);
                                     sectionId = value;
                                     page = 1;
                                     initData();
                                 }
                             }
                         });
                         expandTabView.updataLeftView(viewLeft);
                     }
                 }
             }
         });
         request.execute(aq,-1L);

     }

    /**
     * Requests one page using the current filters and page. Page 1 replaces the list and later
     * pages append to it; on success, page becomes the server's pageNum plus 1.
     */
    private void initData() {

        final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog.show(this);
        loadingDialog.setCanceledOnTouchOutside(true);
        // The page number is captured here because page can change (pull-down, filter change)
        // before this response arrives, and the clear and end checks must apply to the page that
        // was actually requested.
        final int requestedPage = page;

        final BaseProtocol<SecondhandOrRentHouseList> request = XyreApartmentApi.getHouseList("2",
                priceMin, priceMax, apartmentOne, meterSquareType, cityCode, regionId, sectionId,excludePropertyId,priceOrder,Integer.toString(page));
        request.callback(new AjaxCallback<SecondhandOrRentHouseList>() {
            @Override
            public void callback(String url, SecondhandOrRentHouseList object, AjaxStatus status) {
        		// The dialog and the pull indicator are closed for every response, including
        		// failures, so the list never stays stuck in its refreshing state.
        		loadingDialog.cancel();
        		secondhandHouseListview.onRefreshComplete();
        		if (!getAbort() && object != null && status.getCode() == 200) {
        			if (requestedPage == 1) {
        				houseLists.clear();
        			}
        			// Stops appending once the requested page passes the last known page. Example:
        			// maxPage "3" and page 3 just loaded gives page 4; a further pull-up asks for
        			// page 4, 4 > 3, so a toast shows and nothing is added. On page 1 the list is
        			// cleared before this check runs.
        			if(!TextUtils.isEmpty(maxPage) && !"".equals(maxPage)){

        				int m = Integer.parseInt(maxPage);
        				if(requestedPage > m){
        					ToastUtil.show(RentHouseActivity.this, "已加载全部");
        					return;
        				}

        			}

        			// Appends to the list the adapter already holds, so notifyDataSetChanged is
        			// enough to show the new rows.
        			ArrayList<SecondhandOrRentHouse> content = object.result.content;
        			houseLists.addAll(content);
        			adapter.notifyDataSetChanged();

        			String p = object.result.pageNum;
        			maxPage = object.result.maxPage;

        			// A response without pageNum leaves page unchanged, so the next pull-up asks
        			// for the same page again.
        			if(!TextUtils.isEmpty(p)){
        				page = Integer.parseInt(p) + 1;
        			}
        		}
            }
        });
        request.execute(aq, -1L);
    }

    private void initDisplay() {
        /**标题栏*/
        aq.id(R.id.apartment_header_left_button).clicked(this);

        houseLists = new ArrayList<SecondhandOrRentHouse>();
        searchRegion = (TextView) aq.id(R.id.search_region).clicked(this).getView();
        rightButton = (ImageView) aq.id(R.id.apartment_header_right_more_button).clicked(this).getView();
        titleTextview = aq.id(R.id.title_textview).text("租房").getView();
        //这是搜索
        aq.id(R.id.apartment_header_right_search_button).clicked(this).getView();

        secondhandHouseListview = (PullToRefreshListView) aq.id(R.id.secondhand_house_listview).getView();
        mListView = secondhandHouseListview.getRefreshableView();
        // BOTH enables pull-down (restart from page 1 and forget maxPage) and pull-up (fetch the
        // next page stored in page).
        secondhandHouseListview.setMode(PullToRefreshBase.Mode.BOTH);
        secondhandHouseListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				maxPage = "";
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
        });
        // The adapter shares the houseLists instance, so initData changes that list in place
        // instead of assigning a new one.
        adapter = new SecondHandAndRentAdapter(this, R.layout.apartment_secondhand_house_item, "2", houseLists);

        mListView.setAdapter(adapter);
        //会出现头或尾
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RentHouseActivity.this, RentHouseDetailActivity.class);
				// The pull-to-refresh list puts a header row at position 0, so the data index is
				// position minus 1. Request code 1 is matched in onActivityResult to reload the
				// list.
				intent.putExtra("propertyId", houseLists.get(position - 1).propertyId);
				//传入房源标题
				intent.putExtra("title", houseLists.get(position - 1).regionName);
				intent.putExtra("sourceType", houseLists.get(position - 1).sourceType);
				startActivityForResult(intent, 1);
			}
		});

        // 租房列表界面 发布放源 textview
		house_recommend_textview = (TextView) aq.id(R.id.house_recommend_textview).getView();
		house_recommend_textview.setOnClickListener(this);

		// For idType 5 the button label becomes "发布房源"; other values keep the label from the
		// layout.
		if(GlobalConstants.idType == 5){
			house_recommend_textview.setText("发布房源");
		}



        //popwindow里面的东西
        expandTabView = (ExpandTabView) aq.id(R.id.expandtabview).getView();
        viewLeft = new ViewLeft(this, map);
        viewMiddle = new ViewMiddle(this, items);
        viewRight = new ViewRight(this);

        // The order here must match mTextArray below: region, total price, more.
        mViewArray.add(viewLeft);
        mViewArray.add(viewMiddle);
        mViewArray.add(viewRight);
        List<String> mTextArray = new ArrayList<String>();
        mTextArray.add("区域");
        mTextArray.add("总价");
        mTextArray.add("更多");
        expandTabView.setValue(mTextArray, mViewArray);
    }
    

	@Override
    public void onClick(View v) {
        // One Intent is shared by the branches that start another screen; its target class is set
        // in each case.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.apartment_header_left_button:
            finish();
            break;
            // 列表界面 发布放源 textview
        case R.id.house_recommend_textview:
            if (GlobalConstants.idType < 1) {//表示当前未登录
                TipLoginDialog tipLoginDialog = new TipLoginDialog(this);
                tipLoginDialog.show();
            } else {
                // 已登录到发布界面
                intent.setClass(this, WillRentActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.search_region:
            intent.setClass(this, SecondOrRentHouseSearchActivity.class);
            startActivity(intent);
            break;
        case R.id.apartment_header_right_more_button:
            // 一个自定义的布局，作为显示的内容
            View contentView = LayoutInflater.from(this).inflate(R.layout.apartment_right_popupwindow, null);
            final PopupWindow popupWindow = new PopupWindow(this);
            popupWindow.setContentView(contentView);
            // The unread-message marker in the popup stays visible only while
            // IndexActivity.imMsgChange is set.
            boolean imMsgChange = IndexActivity.imMsgChange;
            if(imMsgChange){
                im_img = contentView.findViewById(R.id.im_img);
            }else{
                im_img = contentView.findViewById(R.id.im_img);
                im_img.setVisibility(View.INVISIBLE);
            }
            contentView.findViewById(R.id.relativelayout_message).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    IndexActivity.openImExt(RentHouseActivity.this);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            contentView.findViewById(R.id.popupwindow_homepage).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    //回首页，返回结果1
                    setResult(1);
                    popupWindow.dismiss();
                    RentHouseActivity.this.finish();
                }
            });

            // A background drawable plus focusable lets a touch outside the popup or the back key
            // dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.showAsDropDown(rightButton);
            break;
        case R.id.apartment_header_right_search_button:
        	//搜索
        	titleTextview.setVisibility(View.GONE);
        	searchRegion.setVisibility(View.VISIBLE);
        	break;
        default:
        }
    }
    
    private void initListener() {

        //为所有筹选条件加响应
        viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

            @Override
            public void getValue(int position, String showText) {
                onRefresh(viewMiddle, showText);
                /**
                 * 请求数据传入的参数，默认不传就是全部
                 */
                switch (position) {
                    case 0:
                        priceMin = null;
                        priceMax = null;
                        break;
                    case 1:
                        priceMin = "0";
                        priceMax = "500";
                        break;
                    case 2:
                        priceMin = "500";
                        priceMax = "1000";
                        break;
                    case 3:
                        priceMin = "1000";
                        priceMax = "1500";
                        break;
                    case 4:
                        priceMin = "1500";
                        priceMax = "2000";
                        break;
                    case 5:
                        priceMin = "2000";
                        priceMax = "2500";
                        break;
                    case 6:
                        priceMin = "2500";
                        priceMax = "3000";
                        break;
                    case 7:
                        priceMin = "3000";
                        priceMax = "4000";
                        break;
                    case 8:
                        priceMin = "4000";
                        priceMax = "8000";
                        break;
                    case 9:
                        priceMin = "8000";
                        priceMax = null;
                        break;
                    default:
                        break;
                }
                // Any filter change restarts from page 1, so initData replaces the list instead of
                // appending to it.
                page = 1;
                initData();
            }
        });

		/**
		 *多种筛选条件集合
		 */
        viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
            @Override
            public void getValue(int postionParent, int postion, String showText) {
                onRefresh(viewRight, showText);
                //每次重新都把条件改回null
                apartmentOne = null;
                meterSquareType = null;
                priceOrder = null;
                if(postionParent == 0){
                    if(postion==0){
                        apartmentOne = null;
                    }else{
                        //几房一厅
                        apartmentOne = Integer.toString(postion);
                    }
                }else if(postionParent == 1){
                    if(postion==0) {
                        meterSquareType = null;
                    }else{
                        meterSquareType = Integer.toString(postion);
                    }
                }else if(postionParent == 2){
                    if(postion==0){
                        priceOrder = null;
                    }else{
                        priceOrder = Integer.toString(postion);
                    }
                }
                page = 1;
                initData();
            }
        });
    }

    /**
     * Closes the open dropdown and writes the chosen label onto that view's tab. A view missing
     * from mViewArray gives -1 and leaves the titles unchanged.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

    /**
     * Matches by reference, so a view that has been replaced (such as the old region placeholder)
     * is no longer found.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open dropdown; the screen closes only when no dropdown was open.
        if (!expandTabView.onPressBack()) {
            finish();
        }
    }

    //消息提醒
    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so the more-button icon follows the latest
        // message flag.
        super.onResume();
        boolean imMsgChange = IndexActivity.imMsgChange;
        if(imMsgChange){
            rightButton.setImageResource(R.drawable.btn_pop_more_message);
        }else{
            rightButton.setImageResource(R.drawable.btn_pop_more);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result from the detail screen, started with code 1, triggers a full
        // reload from page 1 with maxPage reset.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            //刷新列表
            page = 1;
            maxPage = "";
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
