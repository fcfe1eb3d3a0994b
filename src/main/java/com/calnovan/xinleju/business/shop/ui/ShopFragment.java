/*
 * Shows the shop as a tabbed pager of product lists, with a leading "全部" tab followed by one tab
 * per shopping category. The category passed to instantiate travels in the fragment arguments and
 * is read back in onCreate. After the categories arrive, it picks which tab opens first.
 * onCreateView inflates the layout, builds the header, sets up the pager and its indicator, and
 * then loads categories. They come from the list cached in GlobalConstants, or from a network
 * request whose success handler saves the data before filling the pager. initDisplay must run
 * before getCategory, because showViewPagerCategory writes into the adapter and indicator it
 * creates.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.viewpagerindicator.TabPageIndicator;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.entity.ShoppingCategory;
import com.calnovan.xinleju.business.shop.entity.ShoppingCategoryResponse;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.view.CommonFragmentPageAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * o2o商城
 * 
 */
public class ShopFragment extends Fragment {
	
	private static final String TAG = ShopFragment.class.getSimpleName();
	View view;
	private AQuery aq;
	ViewPager viewPager;
    CommonFragmentPageAdapter mPagerAdapter;
    ArrayList<Fragment> fragmentList;
    TabPageIndicator mPageIndicator;
    ImageView cursor;
    TextView title;
    RadioGroup group;
    int offset = 0;
    int currIndex = 0;
    ShoppingCategory mCatagory;
	
	/**
	 * Stores the category under the "catagory" key, the same key onCreate reads back; a null
	 * category is accepted and simply leaves the first tab selected.
	 */
	public static ShopFragment instantiate(ShoppingCategory catagory, boolean...triggleStartLists){
		ShopFragment f = new ShopFragment();
		Bundle args = new Bundle();
		args.putSerializable("catagory", catagory);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment created without arguments ends up with a null mCatagory, so
		// showViewPagerCategory keeps index 0.
		mCatagory = getArguments()!=null ? (ShoppingCategory) getArguments().getSerializable("catagory"):null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shop2home, container, false);
		// AQuery is bound to the inflated view, so the aq.id(...) lookups in initHeader and
		// initDisplay search this layout.
		aq = new AQuery(getActivity(),view);
		initHeader();
		initDisplay();
		getCategory();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * 初始化头部
	 */
	private void initHeader(){
		// Both header buttons cast the host activity to IndexActivity, so a tap inside any other
		// host throws ClassCastException.
		new HeaderUtils(aq, "鑫商城")
		.setLeftImage(R.drawable.main_header_setup,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((IndexActivity)getActivity()).toggleSlidingMenu();
			}
		})
		.setRightImage(R.drawable.main_header_im, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((IndexActivity)getActivity()).openIM();
			}
		});
	}
	/**
	 * 界面初始化的内容
	 */
	private void initDisplay(){
		viewPager = (ViewPager) view.findViewById(R.id.common_pager);
	    // The child fragment manager is used because the page fragments are nested inside this
	    // fragment.
	    mPagerAdapter = new CommonFragmentPageAdapter(getChildFragmentManager());
        mPageIndicator = (TabPageIndicator) aq.id(R.id.common_indicator).getView();
       
        viewPager.setAdapter(mPagerAdapter);
        mPageIndicator.setViewPager(viewPager);
       
        // The listener only logs page events; it is set on the indicator because the indicator is
        // already bound to the pager.
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int arg0) {
                Log.d(TAG, "onPageSelected(" + arg0 + ")");
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                Log.d(TAG, "onPageScrolled(" + arg0 + ")");
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                Log.d(TAG, "onPageScrollStateChanged(" + arg0 + ")");
            }
        });
	}
	
	public void getCategory(){
		// A non-null cached list skips the network request and fills the tabs at once.
		if(GlobalConstants.shopping_category_list != null){
			showViewPagerCategory(GlobalConstants.shopping_category_list);
		}else{
			BaseProtocol<ShoppingCategoryResponse> request=ShopRequest.getShoppingCategories();
			request.callback(new AjaxCallback<ShoppingCategoryResponse>(){
				@Override
				public void callback(String url, ShoppingCategoryResponse shoppingCategorys,
						AjaxStatus status) {
					// Only a response with code 1 and non-null data fills the pager; any other
					// outcome adds no tabs at all, not even "全部", since that tab is built in
					// showViewPagerCategory.
					if(shoppingCategorys != null && shoppingCategorys.code==1 && shoppingCategorys.data!=null) {
						GlobalConstants.saveShoppingCategory(shoppingCategorys.data);
						List<ShoppingCategory> categorys = shoppingCategorys.data.category_list;
						showViewPagerCategory(categorys);
					} 
				}
			});
			// 启动请求
			request.execute(aq, -1L);
		}
	}
	/**
	 * Builds the tabs in order: a synthetic "全部" category with uuid 0 at position 0, then each
	 * received category. For categories [A, B, C] with mCatagory matching B, cnt is 2 when B is
	 * reached, so setCurrentItem(2) opens B. If nothing matches, index stays 0. With duplicate
	 * uuids, the last match wins. A category whose uuid is null throws NullPointerException
	 * whenever mCatagory is set.
	 */
	protected void showViewPagerCategory(List<ShoppingCategory> categorys) {
		int index = 0 ;
		int cnt = 0;
		 
		ShoppingCategory categorAll  = new ShoppingCategory();
		categorAll.category_name = "全部";
		categorAll.uuid = 0;
		mPagerAdapter.add(O2oShopAllFragment.instantiate(categorAll), categorAll.category_name);
		
		cnt++;
		
		for(ShoppingCategory category : categorys ){
			if(mCatagory != null && category.uuid.equals(mCatagory.uuid)){
				index = cnt;
			}
			mPagerAdapter.add(O2oShopAllFragment.instantiate(category), category.category_name);
			cnt++;
		}
		
        // The adapter and the indicator are both notified, so the tab strip rebuilds its titles
        // before a tab is selected.
        mPagerAdapter.notifyDataSetChanged();
        mPageIndicator.notifyDataSetChanged();
        viewPager.setCurrentItem(index);
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    try {
	        // Clears the support library's private child fragment manager field through
	        // reflection, so the next attach builds a new one. If the field or access is missing,
	        // a RuntimeException is thrown rather than continuing.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
}
