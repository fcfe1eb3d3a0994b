/*
 * Shows new-house listings under a header with an auto-rotating image carousel, a building-type
 * filter popup and two entry points that need a logged-in user. onCreate builds every view in
 * initDisplay before initData sends the first request. That response fills the carousel with one
 * radio dot per image and loads the first page of houses, then attaches the header and starts the
 * carousel timer. Pulling up at the list end calls getData for the next page while pagNum is below
 * maxNum, and picking a building type stores its position in SharedPreferences and reloads from
 * page 1. freshHandler ends the pull state, and mHandler advances the carousel until onDestroy
 * removes its messages.
 */
package com.calnovan.xinleju.business.apartment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.apartment.adapter.ApartmentNewHouseAdapter;
import com.calnovan.xinleju.business.apartment.adapter.ApartmentViewPagerAdapter;
import com.calnovan.xinleju.business.apartment.adapter.NewHouseBuildingSourceListAdapter;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean.HouseList;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean.ImgList;
import com.calnovan.xinleju.business.apartment.protocol.XyreHouseApi;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 新房主类
 * 
 */
public class NewHouseActivity extends ApartmentBaseActivity implements OnPageChangeListener,OnClickListener {
	/**
     * 照片自动自动切换间隔时间
     */
    private static final int PHOTO_CHANGE_TIME = 2000;

    // viewpager适配器
    private ApartmentViewPagerAdapter viewPagerAdapter;
    //适配器
    private ApartmentNewHouseAdapter adapter;
    // viewpager的数据
    private List<ImgList> imageList = new ArrayList<ImgList>();
    //listview的数据
    private List<HouseList> houseList = new ArrayList<HouseList>();
    /**
     * 头部描述
     */
    private TextView apartmentViewpagerHeaderTitle;
    /**
     * 头部指示点
     */
    private RadioGroup apartmentViewpagerHeaderRadiogroup;
 
    /**
     * Inflated in initDisplay but added to the list only after initData gets a successful
     * response, so until then the list has no header.
     */
    private View mHeaderView;
    private ViewPager headerViewPager;
 
    private TextView rightTextview ;
    
    private AQuery aq;
    
    private PullToRefreshListView pullToRefreshListView;
    
    private ListView mListView;
    
    /**
     * Page count from the server, kept as a string; it is null until the first response, so an
     * earlier pull-up just ends the refresh.
     */
    private String maxNum;
    
    /**
     * Current page as a string; it is raised before a page request, lowered again if that request
     * fails, and reset to "1" when the filter changes.
     */
    private String pagNum = "1";
   
    private TextView newHouseBuildingtype , newHouseAwards;
    
    /**保存建筑类型**/
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String editorStr = "position";
    
    /**
     * Built anew on each tap of the building-type label, always around the same popupView.
     */
    private PopupWindow pop;
    private ListView lv_list;
    private View popupView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDisplay must run before initData, because the response callback uses the header
        // views, list and adapter that initDisplay creates.
        setContentView(R.layout.apartment_new_house_fragment_layout);
        
        aq = new AQuery(this);
        initDisplay();
        initData();
    }


 //显示网络的数据
 	private void initData() {
 		
 		// The dialog is cancelled first in the callback, before the abort check, so it closes on
 		// every outcome.
 		final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog.show(this);
		loadingDialog.setCanceledOnTouchOutside(true);
		
         // This first request passes an empty string, whereas getData sends the stored
         // building-type position and a page number.
         BaseProtocol<NewHouseBean> requestObj = XyreHouseApi.getNewHouseList("");
         requestObj.callback(new AjaxCallback<NewHouseBean>() {
             @Override
             public void callback(String url, NewHouseBean object, AjaxStatus status) {
            	 loadingDialog.cancel();
                 if (getAbort()) {
                     return;
                 }
                 // Only a non-null result with HTTP 200 fills the screen; on any other outcome the
                 // header is never attached and the carousel timer is not started.
                 if (result != null && status.getCode() == 200) {
                	 
                	 maxNum = object.data.maxnum;
                	 imageList.addAll(object.data.imglist);
                	 if(imageList != null && imageList.size() > 0 && this != null) {
                		 // One dot per image, and only the first is checked; with 3 images the
                		 // group gets 3 dots and dot 0 starts selected.
                		 for (int i = 0; i < imageList.size(); i++) {
                             RadioButton temp = new RadioButton(NewHouseActivity.this);
                             // The width of 24 is in pixels, and the weight of 1 shares the row
                             // space evenly among the dots.
                             LayoutParams params = new LayoutParams(24,
                                     LayoutParams.WRAP_CONTENT, 1f);
                             temp.setLayoutParams(params);
                             temp.setButtonDrawable(R.drawable.head_dot);
                             apartmentViewpagerHeaderRadiogroup.addView(temp);
                             temp.setPadding(10, 0, 0, 0);
                             
                             apartmentViewpagerHeaderTitle.setText(imageList.get(0).buildingdes);
                             if (i == 0) {
                                 temp.setChecked(true);
                             }
                         }

                	 }
                	 // This is page 1 of the houses, matching the initial pagNum of "1".
                	 houseList.addAll(object.data.houselist);
                   
                   if (!imageList.isEmpty()) {
                       apartmentViewpagerHeaderTitle.setText(imageList.get(0).buildingdes);
                   }
                   
                 // 头部图片滚动
                   viewPagerAdapter = new ApartmentViewPagerAdapter(NewHouseActivity.this,0, imageList);
                   headerViewPager.setAdapter(viewPagerAdapter);
                   headerViewPager.setOnPageChangeListener(NewHouseActivity.this);
                   // 设置图片自动轮播时间
                   mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
                   // Only this successful first response adds the header; onItemClick relies on
                   // the list's first two positions not being houses.
                   mListView.addHeaderView(mHeaderView);
                   adapter.notifyDataSetChanged();
                 
                }
             }
         });

         requestObj.execute(aq, -1L);
	}
 	
    
    /**
     * 初始化页面
     */
 	private void initDisplay() {
        setLeftText(true);
        setCenter(true,"新房");
        rightTextview = (TextView)aq.id(R.id.apartment_header_right_text).getView();
        rightTextview.setText("直接推荐");
        rightTextview.setOnClickListener(this);
        
        //保存建筑类型
        sp = getSharedPreferences("buildinglist", Context.MODE_PRIVATE);
        editor = sp.edit();
        // The stored building type is reset to position 0, the "全部" (all) entry, each time the
        // activity is created, so later getData calls start unfiltered.
        editor.putInt("editorStr", 0);
        editor.commit();
        
       
        pullToRefreshListView = (PullToRefreshListView) aq.id(R.id.new_house_listview).getView();
        // Only pull-from-end is enabled, so onPullDownToRefresh is never triggered and stays
        // empty.
        pullToRefreshListView.setMode(Mode.PULL_FROM_END);
        
        mListView = pullToRefreshListView.getRefreshableView();
        
        mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Positions 0 and 1 are not house rows; position 2 maps to houseList index 0, so a
				// tap on position 5 opens houseList.get(3).
				if (position < 2) {
					return;
				}
				Intent intent = new Intent(NewHouseActivity.this, NewHouseDetailActivity.class);
				intent.putExtra("houseid", houseList.get(position - 2).houseid);
				intent.putExtra("housebean", houseList.get(position - 2));
				
				startActivity(intent);
				
			}
		});
        
        pullToRefreshListView
		.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// With no page count or page number known, the pull simply ends without a request.
				if(TextUtils.isEmpty(pagNum) || TextUtils.isEmpty(maxNum)){
					freshHandler.sendEmptyMessage(0);
					return;
				}
				
				// Example: pagNum "2" and maxNum "3" gives 2 < 3, so pagNum becomes "3" and is
				// fetched; the next pull sees 3 < 3 fail and only ends the refresh.
				if (Integer.valueOf(pagNum) < Integer.valueOf(maxNum)) {
					pagNum = String.valueOf(Integer.valueOf(pagNum)+1);
					
					getData();
					
				}else {
					freshHandler.sendEmptyMessage(0);
				}
				
			}
		});
        
        mHeaderView = LayoutInflater.from(this).inflate(
                R.layout.apartment_viewpager_header, null);
        headerViewPager = (ViewPager) mHeaderView.findViewById(R.id.apartment_viewpager);
        apartmentViewpagerHeaderTitle = (TextView)mHeaderView.findViewById(R.id.apartment_viewpager_header_title);
        apartmentViewpagerHeaderRadiogroup = (RadioGroup) mHeaderView.findViewById(R.id.apartment_viewpager_header_radiogroup);
        //建筑类型,奖励
        newHouseBuildingtype = (TextView) mHeaderView.findViewById(R.id.new_house_buildingtype);
        newHouseAwards = (TextView) mHeaderView.findViewById(R.id.new_house_awards);
        newHouseBuildingtype.setOnClickListener(this);
        newHouseAwards.setOnClickListener(this);
        
        // The adapter wraps houseList itself, so the callbacks change that list and then call
        // notifyDataSetChanged to redraw.
        adapter = new ApartmentNewHouseAdapter(this, houseList,true);
        mListView.setAdapter(adapter);
        
        popupView = LayoutInflater.from(this).inflate(R.layout.new_house_buildingtype_list_popupwindow, null);
        lv_list = (ListView) popupView.findViewById(R.id.lv_list);
        // A row's position in this list is the value stored and sent to the server as the building
        // type, so the order of these entries matters.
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
        // This local adapter serves only the popup list; the house list keeps using the adapter
        // field.
        final NewHouseBuildingSourceListAdapter adapter = new NewHouseBuildingSourceListAdapter(this, list);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position is stored under the key "editorStr", which getData reads back when
				// it builds the request.
				editor.putInt("editorStr", position);
				editor.commit();
				// Resetting to page 1 makes getData's callback clear houseList before adding the
				// filtered results.
				pagNum = "1";
				getData();
				if(pop != null && pop.isShowing()) {
					pop.dismiss();
					
				}
				if(list != null && list.size() > 0) {
					newHouseBuildingtype.setText(list.get(position));
				}
				// The arrow is set back to pointing down once the selection closes the popup.
				newHouseBuildingtype.post(new Runnable() {
    				
    				@Override
    				public void run() {
    					Drawable drawable = getResources().getDrawable(R.drawable.icon_apartment_arrows_down);
    	                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
    	                        .getMinimumHeight());
    	                newHouseBuildingtype.setCompoundDrawables(null, null, drawable, null);
    					
    				}
    			});
			
			}
		});
        
    }
    
    
    
    /**
     * Requests the house list for the stored building type and the current pagNum. Page 1 replaces
     * the list and later pages are appended; maxNum is refreshed from the response.
     */
    public void getData() {
        // The stored position, 0 by default, is sent as a string alongside the current page.
        BaseProtocol<NewHouseBean> requestObj = XyreHouseApi
				.getNewHouseTypeList(sp.getInt("editorStr", 0) + "", pagNum);//发送数据
        requestObj.callback(new AjaxCallback<NewHouseBean>() {
            @Override
            public void callback(String url, NewHouseBean object, AjaxStatus status) {
                 // The pull-to-refresh state ends first, whatever the outcome, so the list never
                 // stays stuck in loading.
                 freshHandler.sendEmptyMessage(0);
                
                 if (getAbort()) {
                     return;
                 }
                 if (result != null && status.getCode() == 200) {
                	 // Page 1 replaces the list and any later page is appended, so a filter change
                	 // does not mix old and new results.
                	 if ("1".equals(pagNum)) houseList.clear();
                	 houseList.addAll(object.data.houselist);
                	 maxNum = object.data.maxnum;
                	 adapter.notifyDataSetChanged();
                   
                 } else if (!"1".equals(pagNum)) {
                	 // A failed page is undone; if pagNum was "3" it goes back to "2", so the next
                	 // pull asks for page 3 again.
                	 pagNum = String.valueOf(Integer.valueOf(pagNum) - 1);
                 }
            }
        });
        requestObj.execute(aq, -1L);
    }



    /**
     * Every message, whatever its what value, just ends the pull-to-refresh animation on the main
     * thread.
     */
    private Handler freshHandler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			
			pullToRefreshListView.onRefreshComplete();
		}
	};

    

    private final int AUTO_MSG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case AUTO_MSG:
                headerViewPager.setCurrentItem(index);
                index++;
                // 每2秒发送图片自动切换消息
                mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
                
                if (imageList == null || imageList.isEmpty()) {
                    return;
                }
                
                // The index wraps at the image count; with 3 images it goes 0, 1, 2 and then back
                // to 0.
                if (index == imageList.size()) {
                    index = 0;
                }
                break;

            default:
                break;
            }
        };
    };
    
    
    /**
     * Changed only by mHandler; manual swipes do not update it, so automatic changes carry on from
     * the last automatic position.
     */
    private int index = 0; // 头部viewpager自动切换下标

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    	((RadioButton) apartmentViewpagerHeaderRadiogroup.getChildAt(position))
                .setChecked(true);
        apartmentViewpagerHeaderTitle.setText(imageList.get(position).buildingdes);
    }
    
    
    @Override
	public void onClick(View v) {
    	Intent intent= new Intent();
    	switch (v.getId()) {
		case R.id.apartment_header_right_text:
			//游客点击要先登录//
			if(GlobalConstants.idType < 1) {
    			new TipLoginDialog(this).show();
    			
    		}else {
    			 intent.setClass(this, NewHouseRecommentNowActivity.class);
				startActivity(intent);
    		}
			
			break;
			
		case R.id.new_house_buildingtype:
			
			 // The popup fills the screen size, and a new instance replaces any earlier one on
			 // each tap.
			 pop = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
			 
             pop.setOutsideTouchable(true);
             pop.setFocusable(true);
             pop.update();
            // 设置背景后点击外部可关闭
           pop.setBackgroundDrawable(new BitmapDrawable());
             // However the popup closes, the arrow is set back to pointing down.
             pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
 				
 				@Override
 				public void onDismiss() {
 					newHouseBuildingtype.post(new Runnable() {
         				
         				@Override
         				public void run() {
         					Drawable drawable = getResources().getDrawable(R.drawable.icon_apartment_arrows_down);
         	                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
         	                        .getMinimumHeight());
         	               newHouseBuildingtype.setCompoundDrawables(null, null, drawable, null);
         					
         				}
         			});
 					
 				}
 			});
             // 菜单出现的位置
             pop.showAsDropDown(newHouseBuildingtype);
             
             // Posting runs after showAsDropDown, so the arrow points up while the popup is open.
             lv_list.post(new Runnable() {
 				
 				@Override
 				public void run() {
 					Drawable drawable = getResources().getDrawable(R.drawable.icon_apartment_arrows_up);
 	                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
 	                        .getMinimumHeight());
 	               newHouseBuildingtype.setCompoundDrawables(null, null, drawable, null);
 					
 				}
 			});
             
			break;

		case R.id.new_house_awards:
			//游客点击要先登录//
			if(GlobalConstants.idType < 1) {
    			new TipLoginDialog(this).show();
    			
    		}else {
    			 intent.setClass(this, AwardsActivity.class);
				startActivity(intent);
    		}
			
			break;
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Removing AUTO_MSG ends the carousel loop so no message reaches a destroyed activity.
		mHandler.removeMessages(AUTO_MSG);
	}
}
