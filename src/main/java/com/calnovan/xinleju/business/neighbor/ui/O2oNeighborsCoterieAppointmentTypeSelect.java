/*
 * Lists activity categories and returns the tapped one to the caller under "atvCategory" with
 * RESULT_OK. The categories come from the shared GlobalConstants.active_category_list cache. When
 * that cache is null, ActiveUtils fetches it and its backResult callback fills the list
 * afterwards. showCategories keeps only child categories and drops those whose parent or own name
 * is "分享" or whose name is "约活动". The cancel view finishes without a result.
 */
package com.calnovan.xinleju.business.neighbor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.neighbor.entity.ActiveCategory;
import com.calnovan.xinleju.common.utils.ActiveUtils;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;

import java.util.ArrayList;
import java.util.List;

public class O2oNeighborsCoterieAppointmentTypeSelect extends Activity implements
		View.OnClickListener {
	private ListView myList;
	/**
	 * showCategories appends to this list and never clears it, so each call adds the matching
	 * categories again.
	 */
	private List<ActiveCategory> listTemp = new ArrayList<ActiveCategory>();
	private AQuery aq;
	private CommonListAdapter<ActiveCategory> myCategoryAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.o2o_neighbors_coterie_yueactive_category_list);
		aq = new AQuery(this);
		initView();
	}

	private void initView() {

		findViewById(R.id.o2oNeighborsCoterie_ActiveTypeSelect_cancel_tv)
				.setOnClickListener(this);
		myList = (ListView) findViewById(R.id.mylist);
		myCategoryAdapter = new CommonListAdapter<ActiveCategory>(this, myList,
				R.layout.o2o_neighbors_coterie_yueactive_category_list_item,
				new CommonAdapterCallback<ActiveCategory>() {

					@Override
					public String getId(ActiveCategory itemInfo) {
						return null;
					}

					@Override
					public void drawItemView(AQuery aq,
							final ActiveCategory itemInfo, int position,
							View convertView, ViewGroup parent) {
						
						// A null entry is drawn with no text and no click handler.
						if(itemInfo!=null){
							aq.id(R.id.activeCategory_tv).text(
									itemInfo.category_name);
							convertView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											setResultForParent(itemInfo);
										}
									});
						}
					}
				});

		// Fetches categories only if none are cached. The callback fills listTemp from the cache
		// once the fetch returns.
		if(GlobalConstants.active_category_list == null)
		{
			ActiveUtils activeUtils = new ActiveUtils() {
				@Override
				public void backResult() {
					// By the time the fetch returns, the cache is filled, so this call adds the
					// filtered categories and attaches the adapter.
					showCategories();
					myCategoryAdapter.notifyDataSetChanged();
				}
			};
			activeUtils.fetchAllActivesCategory(aq);
		}
		// When the cache was null this finds nothing yet and returns; the list is filled later by
		// backResult.
		showCategories();
	}

	private void showCategories() {
		if (GlobalConstants.active_category_list != null) {
			int length = GlobalConstants.active_category_list.size();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					// A category is shown only if it has a parent, the parent is not named "分享",
					// and its own name is neither "约活动" nor "分享".
					if ((GlobalConstants.active_category_list.get(i).parent_category != null)
							&& !GlobalConstants.active_category_list.get(i).parent_category.category_name
									.equals("分享")
							&& !GlobalConstants.active_category_list.get(i).category_name
									.equals("约活动")
							&& !GlobalConstants.active_category_list.get(i).category_name
									.equals("分享")) {
						listTemp.add(GlobalConstants.active_category_list
								.get(i));
						
					}
				}

				// The adapter is attached only when the cache has at least one entry, even if the
				// filter keeps none.
				myCategoryAdapter.addItems(listTemp);
				myList.setAdapter(myCategoryAdapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.o2oNeighborsCoterie_ActiveTypeSelect_cancel_tv:
			finish();
			break;

		default:
			break;
		}

	}
	
	private void setResultForParent(ActiveCategory itemInfo)
	{
		Intent intent = new Intent();
		intent.putExtra("atvCategory", itemInfo);
		setResult(RESULT_OK, intent);
		finish();
	}

}
