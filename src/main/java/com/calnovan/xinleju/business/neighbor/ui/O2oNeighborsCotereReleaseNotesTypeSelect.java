/*
 * Lets the user pick an activity category for a new post and hands it back to the calling screen.
 * Choices come from GlobalConstants.active_category_list. showCategories filters that cache into
 * listTemp and gives it to the list adapter, and ActiveUtils calls showCategories again from
 * backResult when it had to fetch the list. Tapping a row returns the chosen ActiveCategory with
 * RESULT_OK under the sharedCate extra, and cancel just finishes.
 */
package com.calnovan.xinleju.business.neighbor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.neighbor.entity.ActiveCategory;
import com.calnovan.xinleju.common.utils.ActiveUtils;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;

import java.util.ArrayList;
import java.util.List;

public class O2oNeighborsCotereReleaseNotesTypeSelect extends Activity
		implements OnClickListener {

	AQuery aq;
	private CommonListAdapter<ActiveCategory> myCategoryAdapter;
	private ListView myList;
	private ActiveCategory activeCategory = new ActiveCategory();//新建时要用到的一个ActionCategory

	/**
	 * Holds the categories that pass the filter in showCategories before they are added to the
	 * adapter.
	 */
	private List<ActiveCategory> listTemp = new ArrayList<ActiveCategory>();
	private TextView category_tv;
	
	
	/*分类列表
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.o2o_neighbors_coterie_shared_type_selected);
		
		aq=new AQuery(this);	
		initView();
	}

	private void initView() {
		
		
		findViewById(R.id.o2oNeighborsCoterie_ReleaseNotes_cancel_tv).setOnClickListener(this);
		myList = (ListView)findViewById(R.id.mylist);
		myCategoryAdapter = new CommonListAdapter<ActiveCategory>(
				O2oNeighborsCotereReleaseNotesTypeSelect.this, myList,
				R.layout.o2o_neighbors_coterie_yueactive_category_list_item,
				new CommonAdapterCallback<ActiveCategory>() {
					@Override
					public String getId(ActiveCategory itemInfo) {
						return null;
					}

					@Override
					public void drawItemView(AQuery aq, final ActiveCategory itemInfo,
							int position, View convertView, ViewGroup parent) {
						// Null entries are drawn without text or a click handler.
						if (itemInfo != null) {
							aq.id(R.id.activeCategory_tv).text(itemInfo.category_name);
							convertView.setOnClickListener(new OnClickListener() {								
								@Override
								public void onClick(View v) {
									setResultForParent(itemInfo);
								}
							});
						}
					}
		});
		// Without cached categories they are fetched, and shown once the fetch returns.
		if(GlobalConstants.active_category_list == null){
			ActiveUtils activeUtils = new ActiveUtils() {
				@Override
				public void backResult() {
					showCategories();
				}
			};
			activeUtils.fetchAllActivesCategory(aq);
		}
		// Called directly as well, so a cached list appears at once; when nothing is cached yet,
		// this call shows nothing and the backResult call fills the list.
		showCategories();
	}

	private void showCategories() {
		if (null != GlobalConstants.active_category_list) {
			int length = GlobalConstants.active_category_list.size();
			// An empty cache leaves the adapter unattached, so the list stays blank.
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					//无父分类、约活动及分享分类不列出
					if(GlobalConstants.active_category_list.get(i).parent_category == null || GlobalConstants.active_category_list.get(i).parent_category.category_name.equals("约活动")){
						
					}else if(GlobalConstants.active_category_list.get(i).category_name.equals("约活动")){
						
					}else if(GlobalConstants.active_category_list.get(i).category_name.equals("分享")){
						
					}else{
						// The property notice category is offered only when idType equals ID_WUYE;
						// every other category that passes the earlier checks is always listed.
						if(GlobalConstants.active_category_list.get(i).category_name.equals("物业公告")){
							if(GlobalConstants.idType == GlobalConstants.ID_WUYE){
								listTemp.add(GlobalConstants.active_category_list
										.get(i));
							}
						}else{
							listTemp.add(GlobalConstants.active_category_list
									.get(i));
						}
					}
					
				}
				myCategoryAdapter.addItems(listTemp);
				myList.setAdapter(myCategoryAdapter);
			}
		}
	}

	// 单击事件
	@Override
	public void onClick(View v) {
		// Only the cancel button is registered with this listener; any other id falls through to
		// default.
		switch (v.getId()) {

		/*
		 * 取消按钮
		 */
		case R.id.o2oNeighborsCoterie_ReleaseNotes_cancel_tv:
			finish();
			break;
		
		default:
			break;
		}
	}
	
	/*活动类型选择界面返回数据
	 */
	private void setResultForParent(ActiveCategory itemInfo){
		Intent sharedType=new Intent();
		// putExtra takes the category only as a Serializable or Parcelable, and the caller reads
		// it back under the sharedCate key.
		sharedType.putExtra("sharedCate", itemInfo);
		setResult(RESULT_OK, sharedType);
		finish();
	}
}
