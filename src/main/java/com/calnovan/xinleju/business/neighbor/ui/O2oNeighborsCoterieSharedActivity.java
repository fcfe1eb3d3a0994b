/*
 * Screen for publishing a neighborhood post: the user picks a category and a publish range in
 * child screens, types up to 250 characters and attaches up to nine images in a grid. Picked image
 * paths come back through EventBus events and are kept in gridList next to Integer drawable
 * placeholders, and imgLst mirrors the paths still to upload. Pressing OK shows a loading dialog
 * and uploads the images one by one, collecting the returned fids in fidLst. When the queue
 * empties, a Handler message joins the fids with '|' and hands them to realseShared, which
 * validates the form and sends the create request. On a success response a list-refresh event is
 * posted and the activity returns RESULT_OK and finishes.
 */
package com.calnovan.xinleju.business.neighbor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.DomainInfo;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.business.neighbor.XyreNeighbourApi;
import com.calnovan.xinleju.business.neighbor.entity.ActCategory;
import com.calnovan.xinleju.business.neighbor.entity.ActiveCategory;
import com.calnovan.xinleju.business.neighbor.entity.ActiveCreate;
import com.calnovan.xinleju.business.shop.ui.adapter.ProductImgAdapter;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.bean.o2o.PublishRange;
import com.calnovan.xinleju.common.event.PickPicRetEvent;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.o2o.MyGridView;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.dialog.ImagePickerDialog;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * @function 发布动态
 */
public class O2oNeighborsCoterieSharedActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView  sharedRangeTv, sharedCategoryTv;
	private EditText  sharedContentEd;
	private WeiXinLoadingDialog loadingDialog;
	private View rootView;
	private MyGridView myGridView;
	/**
	 * Grid items in display order. String entries are local image paths, and Integer entries are
	 * drawable ids for the empty photo slot or the trailing add button. At most nine entries hold
	 * paths.
	 */
	private ArrayList<Object> gridList;
	private ProductImgAdapter mGridAdapter;
	/**
	 * categoryId comes from the launching intent's type_name through the global map, and is used
	 * only when no category was picked in the selector.
	 */
	private String range,categoryId;
	private ActiveCategory chooseCate;
	/**
	 * Scope sent with the post: a community id, 'city_' plus a city id, or several community ids
	 * joined by '|'.
	 */
	private String chooseScopeId = "";
	private AQuery asyncQuery;
	/**
	 * Response code the create call returns on success.
	 */
	private static final int RESP_CODE_1 = 1;
	private ActCategory sharedCategory = new ActCategory();
	private PublishRange publishRange = new PublishRange();
	private DomainInfo myDomainInfo = new DomainInfo();
	/**
	 * imgLst is the upload queue, rebuilt from gridList paths and consumed from its head by
	 * postImage. fidLst collects the returned fids in upload order. Both are reset whenever the
	 * grid changes, so a later upload starts again from every image.
	 */
	private List<String> imgLst, fidLst;
	private Handler mHandler;
	/**
	 * Cap on the trimmed length of the post content.
	 */
	private static final int TEXT_NUM_LIMIT = 250;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.o2o_neighbors_coterie_shared);
		asyncQuery = new AQuery(this);

		// Picked images come back as PickPicRetEvent and are handled in onEventMainThread, so
		// registration must come first. onDestroy unregisters.
		EventBus.getDefault().register(this);
		
		rootView = findViewById(R.id.o2o_neighbors_coterie_shared_lay) ;
		
		initView();

		// Runs after initView because it writes the default range into sharedRangeTv and binds the
		// grid view looked up there.
		setdata();

	}
	
	private void initView() {
		sharedRangeTv = (TextView) findViewById(R.id.o2oNeighborsCoterie_SharedRange_tv);
		sharedCategoryTv = (TextView) findViewById(R.id.o2o_neighborsCoterie_sharedType_tv);
		sharedContentEd = (EditText) findViewById(R.id.o2oNeighborsCoterie_SharedContent_tv);
		sharedContentEd.addTextChangedListener(contentWatcher);
		myGridView = (MyGridView) findViewById(R.id.o2o_neighbor_shared_img_gridview);
		
		findViewById(R.id.o2o_neighborsCoterie_sharedCencel_tv).setOnClickListener(this);
		findViewById(R.id.o2o_neighborsCoterie_sharedOk_tv).setOnClickListener(this);
		findViewById(R.id.o2o_neighborsCoterie_sharedType_lrt).setOnClickListener(this);
		findViewById(R.id.o2oNeighborsCoterie_ReleaseRange_lt).setOnClickListener(this);
		findViewById(R.id.o2o_Shared_addPhotos).setOnClickListener(this);
		
		final String typeName = getIntent().getStringExtra("type_name");
		categoryId = GlobalConstants.sharedCategoryMap.get(typeName);
		// The category label is preset only when the passed type name maps to a known id.
		// Otherwise the user must pick one, because realseShared rejects an empty label.
		if(typeName != null && categoryId != null){
			sharedCategoryTv.setText(typeName);
		}
		
		// Any message ends the upload step, whatever its what value. The fids are joined with '|'
		// and passed on as the post's images: [a, b] gives 'a|b', and an empty list gives an empty
		// string.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				String fidStr = "";
				if (fidLst != null && !fidLst.isEmpty()) {
					for (int i = 0; i < fidLst.size(); i++) {
						if (i != 0) {
							fidStr += "|";
						}
						fidStr += fidLst.get(i);
					}
				}
				realseShared(fidStr);
			}
			
		};
	}

	/**
	 * Checks the category label, the range label and the content in that order, and stops at the
	 * first empty one with a toast. loadingDialog must already exist; only the OK click path
	 * reaches here, and that path creates it.
	 */
	protected void realseShared(String imgs) {
		if (TextUtils.isEmpty(sharedCategoryTv.getText().toString())) {
			ToastUtil.show(this, "请选择分享类型");
			loadingDialog.cancel();
		}else if (TextUtils.isEmpty(sharedRangeTv.getText().toString())) {
			ToastUtil.show(this, "请选择发布范围");
			loadingDialog.cancel();
		}else if (TextUtils.isEmpty(sharedContentEd.getText().toString())) {
			ToastUtil.show(this, "请输入分享内容");
			loadingDialog.cancel();
		}else {
			// A category picked in the selector wins over the one preset from the intent. If
			// neither exists, the uuid keeps its previous value.
			if (chooseCate == null) {
				if (categoryId != null) {
					sharedCategory.uuid = categoryId;
				}
			} else {
				sharedCategory.uuid = String.valueOf(chooseCate.uuid);
			}
			ActiveCreate create = new ActiveCreate(sharedCategory,
					sharedContentEd.getText().toString(), imgs,
					chooseScopeId);
			BaseProtocol<O2oResponse> request = XyreNeighbourApi
					.createCampaign(create);
			request.callback(new AjaxCallback<O2oResponse>() {
				public void callback(String url, O2oResponse obj,
						com.androidquery.callback.AjaxStatus status) {
					// The dialog is closed for every response before the result is checked.
					// Non-200 statuses close it without a message.
					loadingDialog.cancel();
					// 创建成功
					if (status.getCode() == NET_STATU_200) {
						if (obj.code == RESP_CODE_1) {
							ToastUtil.show(
									O2oNeighborsCoterieSharedActivity.this,
									"分享成功！");
							setResultForParent();
							// setResultForParent has already requested finish, but the rest of
							// this callback still runs, so the refresh event is still posted.
							EventBus.getDefault().post(new String("REFRESH_LIST"));
						}else if (obj.msg != null) {
							ToastUtil.show(O2oNeighborsCoterieSharedActivity.this,obj.msg);
						}
					}
				};
			});
			request.execute(asyncQuery, -1L);
		}

	}
    
     @Override
	 public void onClick(View v) {
		switch (v.getId()) {
		case R.id.o2o_neighborsCoterie_sharedCencel_tv:
			finish();
			break;

		case R.id.o2o_neighborsCoterie_sharedOk_tv:
			// The dialog stays up through every image upload and the create request. Each failure
			// path cancels it.
			loadingDialog = WeiXinLoadingDialog.show(this);
			postImage();
			break;

		case R.id.o2o_neighborsCoterie_sharedType_lrt:
			Intent intent = new Intent(this,
					O2oNeighborsCotereReleaseNotesTypeSelect.class);
			// Request codes 1 and 2 select the branch in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.o2oNeighborsCoterie_ReleaseRange_lt:
			Intent intentRange = new Intent(this,
					O2oNeighborsCoterieActiveReleaseRange.class);
			// The current selection goes to the range screen under the same key that the result is
			// read back from.
			intentRange.putExtra("range", publishRange);
			startActivityForResult(intentRange, 2);
			break;

		default:
			break;
		}
	}

	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A cancelled picker leaves the current category and range untouched.
			if (resultCode != RESULT_OK) {
				return;
			}
			switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					chooseCate = (ActiveCategory) data
							.getSerializableExtra("sharedCate");
					sharedCategoryTv.setText(chooseCate.category_name);
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					range = data.getExtras().getString("range");
					sharedRangeTv.setText(range);
					publishRange = (PublishRange) data
							.getSerializableExtra("range");
					// 小区圈
					if (publishRange.type == MY_COMMUNITY) {
						chooseScopeId = String.valueOf(publishRange.community.id);
						sharedRangeTv.setText("本小区");
					}
					// 同城圈
					if (publishRange.type == MY_CITY) {
						chooseScopeId = "city_" + publishRange.city.id;
						sharedRangeTv.setText("本城市");
					}
					// 多选小区圈
					if (publishRange.type == MUL_COMMUNITIES) {
						// Names are joined with ',' for the label and ids with '|' for the scope,
						// in the map's iteration order. Communities A (id 5) and B (id 7) give
						// 'A,B' and '5|7'.
						Iterator<Map.Entry<String, CommunityInfo>> it = publishRange.communitys
								.entrySet().iterator();
						StringBuilder scope = new StringBuilder();
						StringBuilder scopeId = new StringBuilder();
						while (it.hasNext()) {
							Map.Entry<String, CommunityInfo> entry = it.next();
							CommunityInfo communityInfo = entry.getValue();
							if (scope.length() == 0) {
								scope.append(communityInfo.name);
								scopeId.append(communityInfo.id);
							} else {
								scope.append("," + communityInfo.name);
								scopeId.append("|" + communityInfo.id);
							}
						}
						chooseScopeId = scopeId.toString();
						sharedRangeTv.setText(scope.toString());
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	 
		@Override
		protected void onDestroy() {
			EventBus.getDefault().unregister(this);
			super.onDestroy();
		}
		/**
		 * Values of publishRange.type handled in onActivityResult.
		 */
		private static final int MUL_COMMUNITIES = 3;
		private static final int MY_CITY = 2;
		private static final int MY_COMMUNITY = 1;
		private static final int NET_STATU_200 = 200;
		/**
		 * 设置默认发布范围，默认发布到同城圈
		 */
		private void setDefaultScope() {
			publishRange.type = MY_CITY;
			if (GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID == null) {
				chooseScopeId = "city_0";
			} else {
				chooseScopeId = "city_" + GlobalConstants.getCurrentCityId();
			}
			sharedRangeTv.setText("本城市");
		}

		private TextWatcher contentWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text is measured, so surrounding spaces do not count. A
				// 260-character entry shows the toast, keeps the first 250 characters and puts the
				// cursor at the end. The setText re-enters this watcher, but the length is then
				// 250, so it stops.
				String temp = sharedContentEd.getText().toString().trim();
				if (temp.length() > TEXT_NUM_LIMIT) {
					ToastUtil.show(O2oNeighborsCoterieSharedActivity.this, "您输入的字数已经超过"
							+ TEXT_NUM_LIMIT + "字上限");
					temp = temp.substring(0, TEXT_NUM_LIMIT);
					sharedContentEd.setText(temp);
					sharedContentEd.setSelection(temp.length());
				}
			}
		};
		
		
		/**
		 * A negative position builds the initial two slots. Otherwise the picked path str is
		 * stored at position. While slot 0 is still the Integer placeholder, the path always goes
		 * to slot 0, whatever was tapped. Filling the last (add) slot appends a new add slot
		 * unless nine paths are then shown. Example: [photo, add], pick at 1, gives [p1, add]; a
		 * second pick at 1 gives [p1, p2, add]; once slots 0 to 8 hold paths, no add slot follows.
		 * Returns the new size.
		 */
		private int getGridList(int position,String str) {
			if (position < 0) {
				// 初始化
				gridList = new ArrayList<Object>();
				gridList.add(R.drawable.photo);
				gridList.add(R.drawable.add_photo);
			} else {
				if (gridList.get(0) instanceof Integer) {
					gridList.set(0, str);
				} else {
					if (position + 1 == gridList.size()) {
						gridList.set(position, str);
						if(gridList.size() != 9 || !(gridList.get(8) instanceof String)){
							gridList.add(R.drawable.add_photo);
						}
					}else {
						gridList.set(position, str);
					}
				}
			}
			
			// Changing the grid makes earlier uploads stale, so the fids are dropped and the queue
			// is refilled from every path.
			fidLst.clear();
			imgLst.clear();
			for (int i = 0; i < gridList.size(); i++) {
				Object obj = gridList.get(i);
				if (obj instanceof String) {
					imgLst.add(gridList.get(i).toString());
				}
			}
			mGridAdapter.setItems(gridList);
			mGridAdapter.notifyDataSetChanged();
			return gridList.size();
		}

		/**
		 * Uploads the head of imgLst and calls itself again from the callback, so uploads run
		 * strictly one after another. On failure, the remaining queue and the fids gathered so far
		 * are kept, so pressing OK again resumes with the image that failed. An empty queue goes
		 * straight to the handler.
		 */
		private void postImage() {
			if (imgLst != null && imgLst.size() > 0) {
				XyreResApi.postImage(imgLst.get(0))
						.callback(new AjaxCallback<PostImageResponse>() {
							@Override
							public void callback(String url, PostImageResponse object,
									AjaxStatus status) {

								if (object != null && object.fid != null) {
									fidLst.add(object.fid);
									// The head is removed only after success, so fidLst and the
									// remaining queue stay in step.
									imgLst.remove(0);
									// 没数据了跳转
									if (imgLst.isEmpty()) {
										if (mHandler != null) {
											mHandler.sendEmptyMessage(100);
										}
									} else {
										// 继续上传图片
										postImage();
									}

								} else {
									loadingDialog.cancel();
									CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败,网络连接异常！");
								}
							}
						}).execute(asyncQuery);
			} else {
				mHandler.sendEmptyMessage(100);
			}
			
		}
			/**
			 * The lists and the adapter must exist before getGridList runs, because it clears the
			 * lists and feeds the adapter.
			 */
			private void setdata() {
			//初始化默认发布范围
			setDefaultScope();
			imgLst = new ArrayList<String>();
			fidLst = new ArrayList<String>();
			//初始化图片适配器
			mGridAdapter = new ProductImgAdapter(this);
			getGridList(-1,null);
			myGridView.setAdapter(mGridAdapter);
			
			myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						final int position, long id) {
					// Tapping a photo deletes it with no confirmation. Tapping a placeholder opens
					// the picker.
					if (mGridAdapter.getItem(position) instanceof String) {
						deleteGridList(position);
					} else {
						ImagePickerDialog dialog1 = new ImagePickerDialog(O2oNeighborsCoterieSharedActivity.this,
								rootView, new ImagePickerDialog.Callback() {
									@Override
									public void onMultiResult(File[] files) {

									}

									@Override
									public void onResult(File file) {
										if (file.exists()) {
											String imgPath = file.getAbsolutePath();
											// The tapped position travels with the path so that
											// getGridList knows which slot was chosen.
											EventBus.getDefault().post(
													new PickPicRetEvent(imgPath, position));
											DebugLog.d("infe", "file = " + file);
										}
									}

									@Override
									public void onCancel() {
										DebugLog.d("infe", "onCancel()");
									}
								});
						dialog1.maxWidth(720);
						dialog1.maxKB(200);
						dialog1.show(Gravity.BOTTOM, 0, 0, 0L);
					}	
				}
			});

		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// Only a finger-down outside the focused EditText hides the keyboard. The event is
			// still dispatched as usual.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				View view = getCurrentFocus();
				if (isShouldHideInput(view, ev)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
					}
				}
				return super.dispatchTouchEvent(ev);
			}
			// 必不可少，否则所有的组件都不会有TouchEvent了
			if (getWindow().superDispatchTouchEvent(ev)) {
				return true;
			}
			return onTouchEvent(ev);
		}

		/**
		 * Compares the touch point with the focused EditText's rectangle in window coordinates.
		 * The comparisons are strict, so a touch on its edge counts as outside. Returns false when
		 * the focused view is not an EditText.
		 */
		public boolean isShouldHideInput(View v, MotionEvent event) {

			if (v != null && (v instanceof EditText)) {
				int[] leftTop = { 0, 0 };
				// 获取输入框当前的location位置
				v.getLocationInWindow(leftTop);
				int left = leftTop[0];
				int top = leftTop[1];
				int bottom = top + v.getHeight();
				int right = left + v.getWidth();
				if (event.getX() > left && event.getX() < right
						&& event.getY() > top && event.getY() < bottom) {
					// 点击的是输入框区域，保留点击EditText的事件
					return false;
				} else {
					return true;
				}
			}
			return false;
		}

		/**
		 * Joins the grid's local paths with '|' in display order and skips placeholders. An empty
		 * or null grid gives an empty string.
		 */
		public String createImgs() {
			StringBuilder imgStr = new StringBuilder();
			Object itemInfo;
			if (gridList != null && gridList.size() > 0) {
				for (int i = 0; i < gridList.size(); i++) {
					itemInfo = gridList.get(i);
					if (itemInfo instanceof String) {
						if (imgStr.length() == 0) {
							imgStr.append(itemInfo);
						} else {
							imgStr.append("|" + itemInfo);
						}
					}
				}
			}
			return imgStr.toString();
		}
		
		/**
		 * Runs on the main thread for each picked image that the picker callback posts.
		 */
		public void onEventMainThread(PickPicRetEvent event) {
			getGridList(event.position, event.path);
		}
		/**
		 * Returns RESULT_OK to the caller with entrykey 'bottombar' and selectedindex 1, then
		 * closes the screen.
		 */
		private void setResultForParent() {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("entrykey", "bottombar");
			bundle.putInt("selectedindex", 1);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
		
		/**
		 * Removes the photo at p. Deleting the only photo from [p1, add] turns slot 0 back into
		 * the photo placeholder, so the grid keeps two slots. When all nine slots hold paths, the
		 * add slot is appended after the removal, since none was shown while the grid was full.
		 * The fids and the upload queue are then reset as in getGridList.
		 */
		private int deleteGridList(int p){
			
			fidLst.clear();
			if (p == 0 && gridList.size() == 2) {
				gridList.set(0, R.drawable.photo);
			}else {
				if (9 == gridList.size() && (gridList.get(8) instanceof String)) {
					gridList.remove(p);
					gridList.add(R.drawable.add_photo);
				}else {
					gridList.remove(p);
				}
			}
			
			imgLst.clear();
			for (int i = 0; i < gridList.size(); i++) {
				Object obj = gridList.get(i);
				if (obj instanceof String) {
					imgLst.add(gridList.get(i).toString());
				}
			}
			mGridAdapter.setItems(gridList);
			mGridAdapter.notifyDataSetChanged();
			return gridList.size();
		}
}
