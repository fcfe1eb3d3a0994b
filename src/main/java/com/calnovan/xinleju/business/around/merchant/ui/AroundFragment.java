/*
 * Shows nearby merchants in tabs: a leading tab for all categories, then one tab per merchant
 * category, each backed by an AroundCatagoryFragment. onCreateView sets up the header, pager,
 * adapter and tab indicator, and then loads the categories. If a category list is already held in
 * GlobalConstants, the tabs are built at once. Otherwise a loading dialog covers a network
 * request, whose result is stored globally before the tabs are built. The tab pages are child
 * fragments, and onDetach clears the fragment's child manager field by reflection.
 */
package com.calnovan.xinleju.business.around.merchant.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.viewpagerindicator.TabPageIndicator;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.around.merchant.MerchantRequest;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategory;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategoryListResponse;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.view.CommonFragmentPageAdapter;
import com.calnovan.xinleju.common.widget.LoadingDialog;

import java.lang.reflect.Field;
import java.util.List;

public class AroundFragment extends Fragment {

	private static final String TAG = AroundFragment.class.getSimpleName();
	
	/**
	 * Bound to the inflated view, so aq.id lookups search this fragment's layout.
	 */
	private AQuery aq;

	private TabPageIndicator mPageIndicator;
	private CommonFragmentPageAdapter mPagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.around, container, false);
		aq = new AQuery(getActivity(), view);
		// initDisplay must run before initData, because initPager adds to mPagerAdapter and
		// refreshes mPageIndicator, and both are created in initDisplay.
		initDisplay();
		initData();
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Adds one entry so the saved bundle is never empty; nothing in this class reads the value
		// back.
		outState.putString("FIX_ANDROID_BUG_19917", "dummy");
		super.onSaveInstanceState(outState);
	}

	private void initDisplay() {
		new HeaderUtils(aq, R.string.around).setLeftImage(
				R.drawable.header_back, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back closes the whole host activity, not just this fragment.
						getActivity().finish();
					}
				}).setRightImage(R.drawable.main_header_im,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IndexActivity.openImExt(getActivity());
					}
				});
		// Uses the child fragment manager because the tab pages are nested inside this fragment.
		mPagerAdapter = new CommonFragmentPageAdapter(getChildFragmentManager());
		mPageIndicator = (TabPageIndicator) aq.id(R.id.common_indicator)
				.getView();
		ViewPager viewPager = (ViewPager) aq.id(R.id.common_pager).getView();
		viewPager.setAdapter(mPagerAdapter);
		mPageIndicator.setViewPager(viewPager);
		// The listener only logs; the indicator and pager already handle switching between pages.
		mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected(" + position + ")");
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

	private void initData() {
		final LoadingDialog loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		// A category list from an earlier load builds the tabs at once, without showing the dialog
		// or sending a request.
		if (GlobalConstants.merchant_category_list != null) {
			initPager(GlobalConstants.merchant_category_list);
		} else {
			loadingDialog.show();
			getCategory(loadingDialog);
		}
	}

	private void getCategory(final LoadingDialog loadingDialog) {
		BaseProtocol<MerchantCategoryListResponse> protocol = MerchantRequest
				.getMerchantCategoryList();
		protocol.callback(new AjaxCallback<MerchantCategoryListResponse>() {
					@Override
					public void callback(String url,
							MerchantCategoryListResponse response,
							AjaxStatus status) {
						if(AQUtility.isDebug())
							Log.i(TAG, "getMerchantCategoryList return from "
								+ status.getSource() + ".\n"
								+ new Gson().toJson(response));
						// A missing body or missing data counts as failure. The dialog switches to
						// its failed state, and its retry click calls getCategory again with the
						// same dialog.
						if (response == null || response.data == null) {
							loadingDialog.fail(new LoadingDialog.ClickListener(){
								@Override
								public void onClick() {
									getCategory(loadingDialog);
								}
							});
							return;
						}
						loadingDialog.cancel();
						GlobalConstants.saveMerchantCategory(response.data);
						// Only the category_list part of the response builds the tabs; the whole
						// data object goes to saveMerchantCategory.
						initPager(response.data.category_list);
					}
				}).execute(aq);
	}

	private void initPager(List<MerchantCategory> category_list) {
		Log.i(TAG, "initPager");
		// This assignment is what initData checks, so a later AroundFragment builds its tabs
		// without a request.
		GlobalConstants.merchant_category_list = category_list;
		// The all tab uses category id 0 and always comes first. With three categories the pager
		// holds four pages: all, then the three in list order.
		MerchantCategory category = new MerchantCategory(0L, "全部");
		mPagerAdapter.add(AroundCatagoryFragment.instantiate(category),
				category.category_name);
		for (MerchantCategory ele : category_list) {
			mPagerAdapter.add(
					AroundCatagoryFragment.instantiate(ele), ele.category_name);
		}
		// Both must be notified: the adapter so the pager sees the new pages, and the indicator so
		// it redraws its tab titles.
		mPagerAdapter.notifyDataSetChanged();
		mPageIndicator.notifyDataSetChanged();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets the private child-manager field of the support Fragment to null through
			// reflection. If the field is missing or access is refused, the error is rethrown
			// unchecked and does not pass silently.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
