/*
 * Shows a paged, pull-to-refresh list of secondhand houses that the user narrows with three
 * dropdown tabs: region, total price and a "more" tab for rooms, area or sort order. Each tab's
 * listener writes its filter fields, resets page to 1 and calls initData, which sends every
 * current filter to the house-list request and fills the shared houseLists behind the adapter. The
 * region tab starts empty and is filled in two rounds: one request for the top-level cities, then
 * one request per city for its sub-list. When the last successful sub-list arrives, a new ViewLeft
 * replaces slot 0 of the tab views. page and maxPage carry paging state between requests.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calnovan.xinleju.business.apartment.bean.CityList.City;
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
 * 二手房
 */
public class SecondhandHouseActivity extends ApartmentBaseActivity implements View.OnClickListener {

  /**
   * Replaced by a freshly built ViewLeft once every city's sub-list has arrived; the first
   * instance is built with an empty map.
   */
  private ViewLeft viewLeft;

  private ViewMiddle viewMiddle;

  private ViewRight viewRight;

  private ExpandTabView expandTabView;

  /**
   * Index-aligned with the tab titles "区域", "总价", "更多"; getPositon finds a tab by identity in this
   * list.
   */
  private final List<View> mViewArray = new ArrayList<View>();

  /**
   * Next page to request. Filter changes and pull-down set it to 1; each successful response sets
   * it to the server's pageNum plus one.
   */
  private int page = 1;

  /**
   * Last page count the server reported; empty means unknown, which turns off the "all loaded"
   * check.
   */
  private String maxPage = "";

  /**
   * Null means no bound on that side; set from the price tab's position.
   */
  private String priceMin;

  private String priceMax;

  /**
   * City name to its sub-city list, filled by getCityList responses and handed to ViewLeft.
   */
  private HashMap<String, ArrayList<City>> map;

  /**
   * Only one of apartmentOne, meterSquareType and priceOrder is non-null at a time, because the
   * more-tab listener clears all three before setting one.
   */
  private String apartmentOne;

  private String meterSquareType;

  private String priceOrder;

  // 城市编码
  private String cityCode;

  private String regionId; // 行政区域id

  /**
   * Null means no section filter, as after choosing "不限" in the region tab.
   */
  private String sectionId; // 板块id

  private String excludePropertyId; // 排查id

  private PullToRefreshListView secondhandHouseListview;

  private ListView mListView;

  private List<SecondhandOrRentHouse> houseLists;

  private SecondHandAndRentAdapter adapter;

  private AQuery aq;

  private TextView houseRecommendTextview;

  /**
   * Order must match the cases 0 to 9 in the price listener, which map each label to priceMin and
   * priceMax.
   */
  private static final String[] ITEMS = new String[] { "不限", "50万以下", "50-100万", "100-150万",
      "150-200万", "200-250万", "250-300万", "300-500万", "500-1000万", "1000万以上" };

  private TextView searchRegion;// 搜索区域

  private View titleTextview; // 标题文本

  private ImageView rightButton;

  private View imImg;// 红点提示

  private List<String> parentList;

  private List<String> list;

  /**
   * Number of successful sub-list responses so far; compared with size to detect the last one.
   */
  private int circulation;

  /**
   * Count of top-level cities, set before any sub-request is issued so the comparison with
   * circulation is valid.
   */
  private int size;

  @Override
  protected void onCreate(final Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.apartment_secondhand_house_fragment_layout);
    aq = new AQuery(this);
    parentList = new ArrayList<String>();
    map = new HashMap<String, ArrayList<City>>();
    // initDisplay must run first: it creates viewMiddle and viewRight, which initListener uses,
    // and the list, adapter and houseLists, which initData uses.
    initDisplay();
    initListener();
    initData();
    initExpandLeftData();
  }

  private void initExpandLeftData() {
    // A null id asks for the top-level city list.
    BaseProtocol<CityList> request = XyreApartment_V2Api.cityList(null);
    request.callback(new AjaxCallback<CityList>() {

      @Override
      public void callback(String url, CityList object, AjaxStatus status) {
        // When getAbort() reports true the response is dropped, so no UI is touched.
        if (getAbort()) {
          return;
        }
        if (object != null && status.getCode() == 200) {
          ArrayList<City> cityList = object.city_list;
          if (cityList != null && !cityList.isEmpty()) {
            // If the list is empty, no sub-requests are made and the region tab keeps its empty
            // ViewLeft.
            size = cityList.size();
            for (int i = 0; i < cityList.size(); i++) {
              City city = cityList.get(i);
              String id = city.id;
              String cityName = city.city_name;
              parentList.add(cityName);
              // One request per city, so responses can arrive in any order; the map is keyed by
              // name, so arrival order does not change its contents.
              getCityList(id, cityName);
            }
          }
        }
      }

    });
    request.execute(aq, -1L);

  }

  private void getCityList(final String id, final String cityName) {
    BaseProtocol<CityList> request = XyreApartment_V2Api.cityList(id);
    request.callback(new AjaxCallback<CityList>() {

      @Override
      public void callback(String url, CityList object, AjaxStatus status) {
        if (getAbort()) {
          return;
        }
        if (object != null && status.getCode() == 200) {
          ArrayList<City> cityLists = object.city_list;
          // Copies the response list into a new list before storing it under the city name.
          ArrayList<City> cities = new ArrayList<CityList.City>();
          for (int i = 0; i < cityLists.size(); i++) {
            City city = cityLists.get(i);
            cities.add(city);
          }
          map.put(cityName, cities);
          // Only successful responses are counted, so the rebuild below needs every sub-request to
          // succeed. Two cities with the same name share one map entry but still count twice.
          circulation += 1;
          // Rebuild the region view once every city's sub-list has arrived
          if (circulation == size) {
            viewLeft = new ViewLeft(SecondhandHouseActivity.this, map);
            // Replacing slot 0 keeps getPositon working for the new view, since it compares by
            // identity.
            mViewArray.set(0, viewLeft);
            viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

              @Override
              public void getValue(int parentPostion, int childPostion, String showText, String id) {
                // Parent 0 clears the section filter and resets the tab title itself instead of
                // using the chosen text.
                if (parentPostion == 0) { // 不限
                  expandTabView.onPressBack();
                  expandTabView.setTitle("不限", 0);
                  sectionId = null;
                  page = 1;
                  initData();
                } else {
                  // Any other parent row filters by the chosen child's id as the section.
                  onRefresh(viewLeft, showText);
                  sectionId = id;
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
    request.execute(aq, -1L);
  }

  private void initData() {
    // Each call shows its own loading dialog, which is cancelled when the response arrives.
    WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog.show(this);
    loadingDialog.setCanceledOnTouchOutside(true);
    // Captured so the callback checks the page this request asked for, even if page changes before
    // the response arrives.
    final int requestedPage = page;
    // The same "1" is passed as the type to the adapter; regionId is sent as it stands.
    BaseProtocol<SecondhandOrRentHouseList> request = XyreApartmentApi.getHouseList("1", priceMin,
        priceMax, apartmentOne, meterSquareType, cityCode, regionId, sectionId, excludePropertyId,
        priceOrder, Integer.toString(page));
    request.callback(new AjaxCallback<SecondhandOrRentHouseList>() {

      @Override
      public void callback(String url, SecondhandOrRentHouseList object, AjaxStatus status) {
        // The dialog and refresh spinner are stopped before the abort check, so they stop even
        // when the response is dropped.
        loadingDialog.cancel();
        secondhandHouseListview.onRefreshComplete();
        if (getAbort()) {
          return;
        }
        if (object != null && status.getCode() == 200) {
          // Page 1 replaces the list instead of appending to it.
          if (requestedPage == 1) {
            houseLists.clear();
          }
          // Uses maxPage from the previous response. For example, after page 3 of maxPage "3",
          // page is 4; a pull-up sends page 4 and its response is discarded with the "已加载全部"
          // toast.
          if (!TextUtils.isEmpty(maxPage) && !"".equals(maxPage)) {
            int maxPageNum = Integer.parseInt(maxPage);
            if (requestedPage > maxPageNum) {
              ToastUtil.show(SecondhandHouseActivity.this, "已加载全部");
              return;
            }
          }
          List<SecondhandOrRentHouse> content = object.result.content;
          houseLists.addAll(content);
          adapter.notifyDataSetChanged();
          String pageNum = object.result.pageNum;
          maxPage = object.result.maxPage;
          // For example, pageNum "2" makes page 3. If pageNum is empty, page is unchanged and the
          // next pull-up asks for the same page again.
          if (!TextUtils.isEmpty(pageNum)) {
            page = Integer.parseInt(pageNum) + 1;
          }
        }
      }
    });
    request.execute(aq, -1L);
  }

  private void initDisplay() {
    aq.id(R.id.apartment_header_left_button).clicked(this);
    houseLists = new ArrayList<SecondhandOrRentHouse>();
    searchRegion = (TextView) aq.id(R.id.search_region).clicked(this).getView();
    rightButton = (ImageView) aq.id(R.id.apartment_header_right_more_button).clicked(this)
        .getView();
    titleTextview = aq.id(R.id.title_textview).text("二手房").getView();
    aq.id(R.id.apartment_header_right_search_button).clicked(this).getView();
    secondhandHouseListview = (PullToRefreshListView) aq.id(R.id.secondhand_house_listview)
        .getView();
    mListView = secondhandHouseListview.getRefreshableView();
    // BOTH enables pull-down to reload and pull-up to load the next page.
    secondhandHouseListview.setMode(PullToRefreshBase.Mode.BOTH);
    secondhandHouseListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // maxPage is cleared as well, so a stale count cannot block the reload.
        page = 1;
        maxPage = "";
        initData();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the current page, which after a successful load is the next one.
        initData();
      }

    });
    adapter = new SecondHandAndRentAdapter(this, R.layout.apartment_secondhand_house_item, "1",
        houseLists);
    mListView.setAdapter(adapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is offset by one because of the pull-to-refresh header
        Intent intent = new Intent(SecondhandHouseActivity.this,
            SecondhandHouseDetailActivity.class);
        intent.putExtra("propertyId", houseLists.get(position - 1).propertyId);
        intent.putExtra("title", houseLists.get(position - 1).regionName);
        intent.putExtra("sourceType", houseLists.get(position - 1).sourceType);
        // Request code 1 is matched in onActivityResult to reload the list.
        startActivityForResult(intent, 1);
      }

    });
    houseRecommendTextview = (TextView) aq.id(R.id.house_recommend_textview).getView();
    houseRecommendTextview.setOnClickListener(this);
    // idType 5 only changes the label; the click handling does not depend on it.
    if (GlobalConstants.idType == 5) {
      houseRecommendTextview.setText("发布房源");
    }

    expandTabView = (ExpandTabView) aq.id(R.id.expandtabview).getView();
    viewLeft = new ViewLeft(this, map);
    viewMiddle = new ViewMiddle(this, ITEMS);
    viewRight = new ViewRight(this);

    mViewArray.add(viewLeft);
    mViewArray.add(viewMiddle);
    mViewArray.add(viewRight);

    ArrayList<String> mTextArray = new ArrayList<String>();

    mTextArray.add("区域");
    mTextArray.add("总价");
    mTextArray.add("更多");
    // Titles and views are paired by index.
    expandTabView.setValue(mTextArray, mViewArray);
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent();
    switch (view.getId()) {
    case R.id.apartment_header_left_button:
      finish();
      break;
    case R.id.house_recommend_textview:
      // An idType below 1 shows the login prompt instead of opening the page.
      if (GlobalConstants.idType < 1) {
        new TipLoginDialog(this).show();
      } else {
        intent.setClass(this, WillSaleHouseActivity.class);
        intent.putExtra("tag", "buy");
        startActivity(intent);
      }
      break;
    case R.id.search_region:
      intent.setClass(this, SecondOrRentHouseSearchActivity.class);
      startActivity(intent);
      break;
    case R.id.apartment_header_right_more_button:
      // The popup and its layout are rebuilt on every click of the more button.
      View layout = LayoutInflater.from(this).inflate(R.layout.apartment_right_popupwindow, null);
      final PopupWindow popupWindow = new PopupWindow(this);
      popupWindow.setContentView(layout);

      // 是否有新消息
      boolean imMsgChange = IndexActivity.imMsgChange;

      imImg = layout.findViewById(R.id.im_img);
      // The red dot stays visible only while IndexActivity reports a new message.
      if (!imMsgChange) {
        imImg.setVisibility(View.INVISIBLE);
      }

      layout.findViewById(R.id.relativelayout_message).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          IndexActivity.openImExt(SecondhandHouseActivity.this);
          if (popupWindow != null)
            popupWindow.dismiss();
        }
      });

      layout.findViewById(R.id.popupwindow_homepage).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Result code 1 tells the caller that the home-page item was chosen before this screen
          // closes.
          setResult(1);
          popupWindow.dismiss();
          finish();
        }
      });
      Drawable drawable = getResources().getDrawable(R.drawable.bg_apartment_pop);
      popupWindow.setBackgroundDrawable(drawable);
      popupWindow.setFocusable(true);
      popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
      popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      popupWindow.showAsDropDown(rightButton);
      break;

    case R.id.apartment_header_right_search_button: // 搜索区域
      // The search button swaps the title for the region search field; that field opens the search
      // page when clicked.
      titleTextview.setVisibility(View.GONE);
      searchRegion.setVisibility(View.VISIBLE);
      break;
    default:
      break;
    }
  }

  private void initListener() {
    viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

      @Override
      public void getValue(int position, String showText) {
        onRefresh(viewMiddle, showText);
        // For example, position 2 ("50-100万") sets 500000 to 1000000. Position 9 sets only the
        // lower bound.
        switch (position) {
        case 0:
          priceMin = null;
          priceMax = null;
          break;
        case 1:
          priceMin = "0";
          priceMax = "500000";
          break;
        case 2:
          priceMin = "500000";
          priceMax = "1000000";
          break;
        case 3:
          priceMin = "1000000";
          priceMax = "1500000";
          break;
        case 4:
          priceMin = "1500000";
          priceMax = "2000000";
          break;
        case 5:
          priceMin = "2000000";
          priceMax = "2500000";
          break;
        case 6:
          priceMin = "2500000";
          priceMax = "3000000";
          break;
        case 7:
          priceMin = "3000000";
          priceMax = "5000000";
          break;
        case 8:
          priceMin = "5000000";
          priceMax = "10000000";
          break;
        case 9:
          priceMin = "10000000";
          priceMax = null;
          break;
        default:
          break;
        }
        page = 1;
        initData();
      }

    });

    viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

      @Override
      public void getValue(int parentPostion, int childPostion, String showText) {
        onRefresh(viewRight, showText);
        // Clears all three first, so choosing in one group drops any filter from another group.
        apartmentOne = null;
        meterSquareType = null;
        priceOrder = null;
        if (parentPostion == 0) { // 室厅
          // Child 0 means no limit; any other child index is sent as a string, so parent 1, child
          // 3 gives meterSquareType "3".
          if (childPostion == 0) {
            apartmentOne = null;
          } else {
            apartmentOne = Integer.toString(childPostion);
          }
        } else if (parentPostion == 1) { // 面积
          if (childPostion == 0) {
            meterSquareType = null;
          } else {
            meterSquareType = Integer.toString(childPostion);
          }

        } else if (parentPostion == 2) { // 其他

          if (childPostion == 0) {
            priceOrder = null;
          } else {
            priceOrder = Integer.toString(childPostion);
          }
        }
        page = 1;
        initData();
      }
    });
  }

  private void onRefresh(View view, String showText) {
    // Closes the open dropdown. The tab title is written only if it differs, and only when the
    // view is one of the tab views.
    expandTabView.onPressBack();
    int position = getPositon(view);
    if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
      expandTabView.setTitle(showText, position);
    }
  }

  private int getPositon(View tView) {
    for (int i = 0; i < mViewArray.size(); i++) {
      if (mViewArray.get(i) == tView) {
        return i;
      }
    }
    // -1 for a view not in mViewArray, which onRefresh skips.
    return -1;
  }

  @Override
  public void onBackPressed() {
    // Closes the screen only when onPressBack returns false; otherwise the press only closes the
    // dropdown.
    if (!expandTabView.onPressBack()) {
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // 是否有新消息
    boolean imMsgChange = IndexActivity.imMsgChange;
    if (imMsgChange) {
      rightButton.setImageResource(R.drawable.btn_pop_more_message);
    } else {
      rightButton.setImageResource(R.drawable.btn_pop_more);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Reloads from page 1 when the detail screen opened from the list returns RESULT_OK.
    if (requestCode == 1 && resultCode == RESULT_OK) {
      page = 1;
      initData();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
