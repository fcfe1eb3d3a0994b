/*
 * Collects a new merchant listing: five text fields, a category, a service distance and up to
 * PHOTO_MAX pictures, and submits them. The commit button checks the fields and builds a Handler
 * whose message calls createMerchant with the entered values. network() shows the loading dialog
 * and starts postImage, which uploads pending pictures one after another and then messages that
 * handler. imgLst, fidLst and gridList are shared by the grid, the picker and the upload chain,
 * and must keep matching indices. Category and distance are stored as indices picked from popup
 * menus.
 */
package com.calnovan.xinleju.business.around.merchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.DomainInfo;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.business.around.merchant.MerchantRequest;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategory;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.FileUtils;
import com.calnovan.xinleju.common.utils.FontSizeUtils;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonGridAdapter;
import com.calnovan.xinleju.common.view.CommonPickPicDialog;
import com.calnovan.xinleju.common.widget.MenuItem;
import com.calnovan.xinleju.common.widget.PopupMenu;
import com.calnovan.xinleju.common.widget.PopupMenu.OnItemSelectedListener;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.dialog.ImagePickerDialog;
import com.calnovan.xinleju.framework.ui.dialog.ImagePickerDialog.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that gathers and submits the merchant form; it keeps its state in fields between user
 * actions and network callbacks.
 */
public final class AroundShopIssueActivity extends FragmentActivity {
	private static final String TAG = AroundShopIssueActivity.class.getSimpleName();

	private AQuery aq;
	private View rootView;
	
	private CommonPickPicDialog mPickPicDialog;
	
	private CommonGridAdapter mGridAdapter;
	/**
	 * Holds image paths as String and drawable resource ids as Integer, rebuilt by getGridList
	 * before each adapter refresh.
	 */
	private ArrayList<Object> gridList;
	
	private GridView mGridView;
	/**
	 * Local paths of picked pictures; the fid at index i in fidLst belongs to the path at index i
	 * here.
	 */
	private List<String> imgLst;
	private List<String> fidLst;
	
	/**
	 * Created anew on each valid commit, so it always carries the latest form values; postImage
	 * sends message 100 to it.
	 */
	private Handler mHandler;
	
	WeiXinLoadingDialog loadingDialog;
	
	private final int[] distances = { 100, 200, 500, 1000 };
	/**
	 * Index into distances, starting at 0, which is 100.
	 */
	private int selDistance = 0;
	
	private final int PHOTO_MAX = 10;

	List<MerchantCategory>category_list;
	private MerchantCategory mMerchantCategory;
	private int selCategoryIdx = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_issue);
		
		aq = new AQuery(this);
		// Anchor view for the image picker dialog.
		rootView = aq.id(R.id.around_issue).getView();
		
		initDisplay(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initDisplay(Bundle savedInstanceState) {
		new HeaderUtils(aq, R.string.issue)
		.setLeftText(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		}).setRightText(R.string.commit, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in screen order, and the first empty one shows its toast and
				// stops the commit.
				final CharSequence csName = aq.id(R.id.around_issue_shopname_edit).getText();
				if(TextUtils.isEmpty(csName)){
					CommonUtil.toast(Toast.LENGTH_SHORT, "请输入商家名称");
					return;
				}
				final CharSequence csTime = aq.id(R.id.around_issue_shoptime_edit).getText();
				if(TextUtils.isEmpty(csTime)){
					CommonUtil.toast(Toast.LENGTH_SHORT, "请输入服务时间");
					return;
				}
				
				final CharSequence csPhone = aq.id(R.id.around_issue_shopphone_edit).getText();
				if(TextUtils.isEmpty(csPhone)){
					CommonUtil.toast(Toast.LENGTH_SHORT, "请输入联系方式");
					return;
				}
				
				// This field holds a price for the category named 家政 and an address for every
				// other category, so only the toast text differs.
				final CharSequence csAddrPrice = aq.id(R.id.around_issue_shopaddr_edit).getText();
				if(TextUtils.isEmpty(csAddrPrice)){
					if(mMerchantCategory.category_name.equalsIgnoreCase("家政")){
						CommonUtil.toast(Toast.LENGTH_SHORT, "请输入价格");
					}else{
						CommonUtil.toast(Toast.LENGTH_SHORT, "请输入地址");
					}
					return;
				}
				
				final CharSequence csDesc = aq.id(R.id.around_issue_shopdesc_edit).getText();
				if(TextUtils.isEmpty(csDesc)){
					CommonUtil.toast(Toast.LENGTH_SHORT, "请输入详细描述信息");
					return;
				}
				
				// The handler captures the checked text values, so they are read once here, before
				// the uploads start.
				mHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						// 创建商家
						String fidStr = "";
						// Joins fids with '|': ["a","b"] gives "a|b"; with no fids the empty
						// string turns into null below.
						if(fidLst != null && fidLst.size()>0){
							for(int i=0; i<fidLst.size(); i++){
								if(i != 0){
									fidStr += "|";
								}
								fidStr += fidLst.get(i);
							}
						}

		 				final DomainInfo domainInfo = GlobalConstants.getDomainInfo();
						createMerchant(domainInfo.community_id, mMerchantCategory, csName.toString(), csDesc.toString(),
								csTime.toString(), csPhone.toString(), csAddrPrice.toString(),
								"" + distances[selDistance], TextUtils.isEmpty(fidStr) ? null : fidStr);
					}
				};
				
				network();
			}
		});
		
		imgLst = new ArrayList<String>();
		fidLst = new ArrayList<String>();
		
		// The list and the start index come from the launching intent; a missing index defaults to
		// 0.
		category_list = (List<MerchantCategory>)getIntent().getSerializableExtra("category_list");
		selCategoryIdx = getIntent().getIntExtra("index", 0);
		
		mMerchantCategory = category_list.get(selCategoryIdx);
		
		mGridView = aq.id(R.id.around_issue_shopimg_grid).getGridView();
		mGridAdapter = new CommonGridAdapter<Object>(this, mGridView, R.layout.grid_4col_image, 
				new CommonAdapterCallback<Object>() {

			@Override
			public String getId(Object itemInfo) {
				return null;
			}

	 		@Override
	 		public void drawItemView(AQuery aq, Object itemInfo, int position, View convertView, ViewGroup parent) {
	 			// Strings are picture paths and Integers are placeholder drawables, as built by
	 			// getGridList.
	 			if(itemInfo instanceof String){
	 				aq.id(R.id.viewpager_image).image((String)itemInfo);
	 			} else if(itemInfo instanceof Integer){
	 				aq.id(R.id.viewpager_image).image((Integer)itemInfo);
	 			}
	 		}
		});
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				// Positions below imgLst.size() are pictures, and tapping one removes it; any
				// higher position is a placeholder tile and opens the picker. With no pictures the
				// grid is [photo, add], so both tiles open the picker.
				if(i < imgLst.size()){
					imgLst.remove(i);
					// A fid exists only for pictures already uploaded, so it is removed only if
					// present at that index, which keeps both lists aligned.
					if(i < fidLst.size()){
						fidLst.remove(i);
					}
					getGridList();
					mGridAdapter.clearItems();
					mGridAdapter.addItems(gridList);
					mGridAdapter.notifyDataSetChanged();
					
				} else {
			    	// Each pick is written to a file name of its own, so a later pick never
			    	// overwrites a picture still in the grid.
			    	String filename = "img"+System.currentTimeMillis()+".jpg";
			    	String path = FileUtils.getDftSavePath(filename);
			    	new ImagePickerDialog(AroundShopIssueActivity.this, rootView, 
			    			new File(path), false, new Callback() {
						
						@Override
						public void onResult(File datas) {
							// If no file came back, the grid is still redrawn from the unchanged
							// gridList.
							if(datas != null && datas.exists()){
								imgLst.add(datas.getAbsolutePath());
				    			getGridList();
							}
			    			mGridAdapter.clearItems();
			    			mGridAdapter.addItems(gridList);
			    			mGridAdapter.notifyDataSetChanged();
						}
						
						@Override
						public void onMultiResult(File[] datas) {
						}

						@Override
						public void onCancel() {
						}
					}).show(Gravity.BOTTOM, 0, 0);
				}
			}
		});
		// Initial fill: with no pictures this shows the photo placeholder and the add tile.
		getGridList();
		mGridAdapter.addItems(gridList);
		mGridAdapter.notifyDataSetChanged();
		
		aq.id(R.id.around_issue_shopname_layout).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Menu entries follow category_list order, so the chosen item id is used directly
				// as an index into that list.
				String[] categorys = new String[category_list.size()];
				for(int i=0; i<categorys.length; i++){
					categorys[i] = category_list.get(i).category_name;
				}
				PopupMenu menu = new PopupMenu(AroundShopIssueActivity.this);
				menu.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(MenuItem item) {
						selCategoryIdx = item.getItemId();
						mMerchantCategory = category_list.get(selCategoryIdx);
						
						// categorys is captured from the click that opened this menu, so the label
						// text matches the list at that moment.
						aq.id(R.id.around_issue_shop_category_text).text(categorys[selCategoryIdx]);
					}
				});
				menu.addItems(categorys);
				menu.setWidth((int) FontSizeUtils.getPx(690));
				menu.setTextSize(FontSizeUtils.getPx(30));
				menu.show(v);				
			}
		});
		
		// Shows the category chosen by the intent before the user changes it.
		if(mMerchantCategory != null){
			aq.id(R.id.around_issue_shop_category_text).text(mMerchantCategory.category_name );
		}
		
		aq.id(R.id.around_issue_shop_distance_layout).clicked(new OnClickListener() {   
			@Override
			public void onClick(View v) {
				PopupMenu menu = new PopupMenu(AroundShopIssueActivity.this);
				menu.setOnItemSelectedListener(new OnItemSelectedListener() {   
					@Override
					public void onItemSelected(MenuItem item) {
						// The item id indexes distances the same way categories are indexed; e.g.
						// id 3 shows "1000米".
						selDistance = item.getItemId();
						aq.id(R.id.around_issue_shop_distance_text).text( distances[selDistance] + "米");
					}
				});
				String[] distanceArr = new String[distances.length];
				for(int i=0; i<distances.length; i++){
					distanceArr[i] = distances[i] + "米";
				}
				menu.addItems(distanceArr);
				menu.setWidth((int) FontSizeUtils.getPx(690));
				menu.setTextSize(FontSizeUtils.getPx(30));
				menu.show(v);
			}
		});
	}
	
	/**
	 * Rebuilds gridList and returns its size. Examples: 0 pictures gives [photo, add] with size 2;
	 * 3 give [p1, p2, p3, add] with size 4; 10 give just the 10 paths, because the add tile is
	 * dropped at PHOTO_MAX.
	 */
	private int getGridList() {
		if(gridList == null){
			gridList = new ArrayList<Object>();
		}
		gridList.clear();
		if(imgLst != null && imgLst.size()>0){
			for(int i=0; i<imgLst.size(); i++){
				gridList.add(imgLst.get(i));
			}
		} else {
			gridList.add(R.drawable.photo);
		}
	    if(imgLst == null || imgLst.size() < PHOTO_MAX){
	    	gridList.add(R.drawable.add_photo);
	    }
	    return gridList.size();
	}
	
	private void network() {
		// The dialog stays up across the whole chain and is closed by a failed upload or by the
		// createMerchant callback.
		loadingDialog = WeiXinLoadingDialog.show(this);
   	    postImage();
	}
	
	/**
	 * Uploads run one at a time, oldest path first. Each success appends the server fid to fidLst,
	 * so the path at index fidLst.size() in imgLst is always the next file to send.
	 */
	private void postImage() {
		// Uploads resume from the first path without a fid, e.g. 3 paths and 1 fid sends
		// imgLst.get(1). After a failed attempt the next commit continues from there.
		if(imgLst != null && imgLst.size() > fidLst.size()){
		   	XyreResApi.postImage(imgLst.get(fidLst.size())).callback(new AjaxCallback<PostImageResponse>(){
		   		@Override
		   		public void callback(String url, PostImageResponse object, AjaxStatus status) {
		   			if(null != object && object.fid != null){
		   				fidLst.add(object.fid);
		   				// imgLst keeps every path so the grid and its indices stay in step.
		   				// Only when every path has been uploaded does the handler create the
		   				// merchant. On a failed upload the chain stops, the loading dialog closes,
		   				// and fids already gathered stay in fidLst.
		   				if(fidLst.size() >= imgLst.size()){
							// 创建商家
					   	    if(mHandler != null){
					   	    	mHandler.sendEmptyMessage(100);
					   	    }
		   				} else {
		   					postImage();
		   				}
		   			}else{
		   				// 提示上传失败
		   				loadingDialog.cancel();
		   				CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败！");
		   			}
		   		}

		   	}).execute(aq);
		} else {
			// Nothing left to upload, either no pictures or all already have fids, so merchant
			// creation starts at once.
			mHandler.sendEmptyMessage(100);
		}
	}
	
	/**
	 * Passes the values unchanged to MerchantRequest. The callback closes the loading dialog
	 * first, logs the reply in debug builds, and finishes the activity only on code 1. Any other
	 * reply or a null result leaves the form open for another commit.
	 */
	private void createMerchant(long community_id, MerchantCategory merchant_category, 
			String merchant_name, String merchant_description, 
			String service_time, String phone, String address,
			String distance, String fids) {
		MerchantRequest.createMerchant(community_id, merchant_category, 
				merchant_name, merchant_description, 
				service_time, phone, address,
				distance, fids)
				.callback(new AjaxCallback<O2oResponse>(){
					@Override
					public void callback(String url, O2oResponse result,
							AjaxStatus status) {
						loadingDialog.cancel();
						if (AQUtility.isDebug())
							Log.i(TAG, "createMerchant return from " + status.getSource() + ".\n" + new Gson().toJson(result));
						if(null != result && result.code == 1){
							CommonUtil.toast(Toast.LENGTH_SHORT, "提交成功！");
							finish();
						} else {
							CommonUtil.toast(Toast.LENGTH_SHORT, "提交失败！");
						}
				}
			}).execute(aq);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog gets the result first and then supplies the picked path. The reference is
		// cleared so later results skip this block, and the grid is refreshed the same way as in
		// the picker callback.
		if(this.mPickPicDialog != null){
			mPickPicDialog.onActivityResult(requestCode, resultCode, data);
			final String path = mPickPicDialog.getFilePath();
			mPickPicDialog = null;
			if(!TextUtils.isEmpty(path) && (new File(path)).exists()){
				imgLst.add(path);
				getGridList();
			}
			mGridAdapter.clearItems();
			mGridAdapter.addItems(gridList);
			mGridAdapter.notifyDataSetChanged();
		}
		// The superclass still receives every result, whether or not a pick dialog handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
