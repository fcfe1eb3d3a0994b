/*
 * Builds and submits a neighbourhood activity from a form of category, time, site, title, publish
 * range, description and up to nine picked photos. Tapping release shows a loading dialog, then
 * postImage uploads the queued photo paths one at a time and collects their returned fids. When
 * the queue is empty, mHandler joins the fids and calls realseActive, which validates the form and
 * posts the campaign. Photo picks come back through EventBus as PickPicRetEvent, so the activity
 * stays registered from onCreate until onDestroy. gridList is the single source of grid state, and
 * imgLst is rebuilt from it on every change.
 */
package com.calnovan.xinleju.business.neighbor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.calnovan.framework.util.BitmapUtil;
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
import com.calnovan.xinleju.common.widget.NeighborCoterieDateTimePickerDialog;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.dialog.ImagePickerDialog;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class O2oNeighborsCoterieReleaseActivity extends FragmentActivity implements View.OnClickListener {

	private TextView atvCategoryTv, atvLocationTv, atvRangeTv, atvTimeTv;
	private EditText actTitleEd, actContentEd;
	private String activeRange;
	/**
	 * Epoch millis chosen in the date-time picker; stays 0 until the picker reports a value and is
	 * what realseActive formats for the request.
	 */
	private Long DateTime = 0l;
	/**
	 * Scope string sent with the campaign: a community id, "city_" plus a city id, or community
	 * ids joined by "|".
	 */
	private String chooseScopeId = "";
	/**
	 * Passed to the range screen as the "range" extra and replaced by the one it returns.
	 */
	private PublishRange publishRange = new PublishRange();
	private ActiveCategory chooseCategory;
	private ActCategory actCategory = new ActCategory();
	private DomainInfo myDomainInfo = new DomainInfo();
	private AQuery aq;

	// 输入的最大数字
	private final static int TEXT_NUM_LIMIT = 250;

	private MyGridView myGridView;
	private ProductImgAdapter mGridAdapter;
	/**
	 * imgLst is a queue of local photo paths still to upload, and fidLst collects the server fids
	 * in upload order.
	 */
	private List<String> imgLst, fidLst;
	/**
	 * Grid items: String entries are picked photo paths, Integer entries are drawable ids for the
	 * placeholder and add-photo cells.
	 */
	private ArrayList<Object> gridList;
	private View rootView;

	private Handler mHandler;
	private WeiXinLoadingDialog loadingDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2o_neighbors_coterie_release_activity);
		setTheme(android.R.style.Theme_Holo_Light);
		aq = new AQuery(this);
		EventBus.getDefault().register(this);

		rootView = findViewById(R.id.o2o_neighbors_coterie_release_activity_lay);

		// initView must run before setData, because setDefaultScope writes to atvRangeTv and
		// setData binds the adapter to myGridView.
		initView();
		setData();
	}

	private void initView() {
		findViewById(R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityType_lt)
				.setOnClickListener(this);
		findViewById(R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityTime_lt)
				.setOnClickListener(this);
		findViewById(R.id.o2oNeighborsCoterie_ReleaseActivity_ActivitySite_lt)
				.setOnClickListener(this);
		findViewById(R.id.o2oNeighborsCoterie_ReleaseActivity_ReleaseRange_lt)
				.setOnClickListener(this);
		findViewById(R.id.o2oNeighborsCoterie_ReleaseActivity_NameActivity_ed)
				.setOnClickListener(this);
		findViewById(R.id.o2oNeighborsCoterie_ReleaseActivity_cancel_tv)
				.setOnClickListener(this);
		findViewById(R.id.o2oNeighborsCoterie_ReleaseActivity_release_tv)
				.setOnClickListener(this);

		atvCategoryTv = (TextView) findViewById(R.id.o2o_neighborsCoterieActiveCategory_tv);
		actTitleEd = (EditText) findViewById(R.id.o2oNeighborsCoterie_ReleaseActivity_NameActivity_ed);
		atvRangeTv = (TextView) findViewById(R.id.o2oNeighborsCoterie_ReleaseActivityRange_tv);
		atvTimeTv = (TextView) findViewById(R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityTime_tv);
		atvLocationTv = (TextView) findViewById(R.id.o2oNeighborsCoterie_ReleaseActivity_ActivitySite_tv);
		actContentEd = (EditText) findViewById(R.id.o2oNeighborsCoterie_ReleaseActivity_DescribeActivity_tv);
		actContentEd.addTextChangedListener(contentWatcher);
		myGridView = (MyGridView) findViewById(R.id.o2o_shop_product_release_img_gridview);

		// Fired once every photo is uploaded, or right away when there are none. It joins the fids
		// with "|" (["a","b"] gives "a|b", none gives "") and starts the create request.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String fidStr = "";
				if (fidLst != null && fidLst.size() > 0) {
					for (int i = 0; i < fidLst.size(); i++) {
						if (i != 0) {
							fidStr = fidStr + "|";
						}
						fidStr = fidStr + fidLst.get(i);
					}
				}
				realseActive(fidStr);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.o2oNeighborsCoterie_ReleaseActivity_cancel_tv:
			this.finish();
			break;
		case R.id.o2oNeighborsCoterie_ReleaseActivity_release_tv:
			// The dialog stays up across the upload chain; each failure path in postImage and
			// realseActive cancels it.
			loadingDialog = WeiXinLoadingDialog.show(this);
			postImage();
			break;
		case R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityType_lt:
			Intent i = new Intent(O2oNeighborsCoterieReleaseActivity.this,
					O2oNeighborsCoterieAppointmentTypeSelect.class);
			startActivityForResult(i, 1);
			break;
		case R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityTime_lt: {
			NeighborCoterieDateTimePickerDialog dateTimePickerDialog = new NeighborCoterieDateTimePickerDialog();
			dateTimePickerDialog.showPicker(
					O2oNeighborsCoterieReleaseActivity.this,
					System.currentTimeMillis(),
					new NeighborCoterieDateTimePickerDialog.OnDateTimeSetListener() {

						@Override
						public void OnDateTimeSet(long date) {
							// A zero date clears the shown time but leaves DateTime at its
							// previous value.
							if (0L == date) {
								aq.id(R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityTime_tv)
										.text("");
							} else {
								DateTime = date;
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy年MM月dd日 E kk:mm");
								Date dt = new Date(date);
								String dateTime = format.format(dt);
								aq.id(R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityTime_tv)
										.text(dateTime);
							}
						}
					}, new NeighborCoterieDateTimePickerDialog.OnDialogDismissListener() {
						@Override
						public void OnDialogDismiss() {

						}
					}, new NeighborCoterieDateTimePickerDialog.OnDateTimeChangeListener() {

						// Called as the picker value changes, so DateTime and the label track the
						// wheel before it is confirmed.
						@Override
						public void OnDateChangeSet(long date) {

							DateTime = date;
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy年MM月dd日 E kk:mm");
							Date dt = new Date(date);
							String dateTime = format.format(dt);
							aq.id(R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityTime_tv)
									.text(dateTime);

						}

					});

			break;
		}
		case R.id.o2oNeighborsCoterie_ReleaseActivity_ActivitySite_lt:
			Intent ii = new Intent(O2oNeighborsCoterieReleaseActivity.this,
					O2oNeighborsCoterieSelectActivitySite.class);
			startActivityForResult(ii, 3);
			break;
		case R.id.o2oNeighborsCoterie_ReleaseActivity_ReleaseRange_lt:
			Intent iii = new Intent(O2oNeighborsCoterieReleaseActivity.this,
					O2oNeighborsCoterieActiveReleaseRange.class);
			iii.putExtra("range", publishRange);
			startActivityForResult(iii, 4);
			break;
		}
	}

	// 文本编辑内容监听
	private TextWatcher contentWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Trims, then cuts to 250 characters; the setText below re-enters this method, but the
		// text is then no longer over the limit, so it does not loop.
		public void afterTextChanged(Editable s) {
			String temp = actContentEd.getText().toString().trim();
			if (temp.length() > TEXT_NUM_LIMIT) {
				ToastUtil.show(O2oNeighborsCoterieReleaseActivity.this,
						"您输入的字数已经超过" + TEXT_NUM_LIMIT + "字上限");
				temp = temp.substring(0, TEXT_NUM_LIMIT);
				actContentEd.setText(temp);
				actContentEd.setSelection(temp.length());
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match onClick: 1 category, 3 site, 4 publish range.
		if (resultCode == android.app.Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (resultCode == android.app.Activity.RESULT_OK) {
					chooseCategory = (ActiveCategory) data
							.getSerializableExtra("atvCategory");
					atvCategoryTv.setText(chooseCategory.category_name);
				}
				break;
			case 3:
				if (resultCode == android.app.Activity.RESULT_OK) {
					atvLocationTv.setText(data.getExtras()
							.getString("siteName"));
				}
				break;
			case 4:
				if (resultCode == android.app.Activity.RESULT_OK) {
					activeRange = data.getExtras().getString("range");
					atvRangeTv.setText(activeRange);
					// Type 1 is one community, 2 the city, 3 a set of communities. For 3,
					// communities A (id 5) and B (id 7) give the label "A,B" and scope "5|7", in
					// the map's iteration order.
					publishRange = (PublishRange) data
							.getSerializableExtra("range");
					if (publishRange.type == 1) {
						chooseScopeId = publishRange.community.id + "";
						atvRangeTv.setText("本小区");
					} else if (publishRange.type == 2) {
						atvRangeTv.setText("本城市");
						chooseScopeId = "city_" + publishRange.city.id;
					} else if (publishRange.type == 3) {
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
						atvRangeTv.setText(scope.toString());
					}
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void realseActive(String imgs) {
		// The category id is looked up by its shown name; if the map has no entry, the uuid of the
		// category picked on the type screen is used.
		String id = GlobalConstants.actCategoryMap.get(atvCategoryTv.getText()
				.toString());
		// Checks run in form order, and only the first empty field is reported; each one cancels
		// the dialog opened by the release tap.
		if (TextUtils.isEmpty(atvCategoryTv.getText().toString())) {
			ToastUtil.show(this, "请选择活动类型");
			loadingDialog.cancel();
		} else if (TextUtils.isEmpty(atvTimeTv.getText().toString())) {
			ToastUtil.show(this, "请选择活动时间");
			loadingDialog.cancel();
		} else if (TextUtils.isEmpty(atvLocationTv.getText().toString())) {
			ToastUtil.show(this, "请选择活动地点");
			loadingDialog.cancel();
		} else if (TextUtils.isEmpty(actTitleEd.getText().toString())) {
			ToastUtil.show(this, "请选择活动标题");
			loadingDialog.cancel();
		} else if (TextUtils.isEmpty(atvRangeTv.getText().toString())) {
			ToastUtil.show(this, "请选择发布范围");
			loadingDialog.cancel();
		} else if (TextUtils.isEmpty(actContentEd.getText().toString())) {
			ToastUtil.show(this, "请输入活动内容");
			loadingDialog.cancel();
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(DateTime);
			// The server-side time uses a 24-hour "yyyy-MM-dd HH:mm:ss" pattern, unlike the label
			// shown on screen.
			String timeStr = formatter.format(date);
			if (TextUtils.isEmpty(id)) {
				if (chooseCategory != null)
					actCategory.uuid = chooseCategory.uuid + "";
			} else {
				actCategory.uuid = id;
			}

			ActiveCreate activeCreate = new ActiveCreate(actCategory,
					actTitleEd.getText().toString(), timeStr, atvLocationTv
							.getText().toString(), actContentEd.getText()
							.toString(), imgs, chooseScopeId);
			BaseProtocol<O2oResponse> request = XyreNeighbourApi
					.createCampaign(activeCreate);
				request.callback(new AjaxCallback<O2oResponse>() {

					@Override
					public void callback(String url, O2oResponse object,
							AjaxStatus status) {
						// Closed before checking the result, so it goes away on any response; only
						// HTTP 200 with body code 1 counts as created.
						loadingDialog.cancel();
						if (status.getCode() == 200) {
							if (object.code == 1) {
								ToastUtil
										.show(O2oNeighborsCoterieReleaseActivity.this,
												"创建活动成功！");
								setResultForParent();
								// Lets other listeners on the default bus reload their lists after
								// the new activity exists.
								EventBus.getDefault().post(
										new String("REFRESH_LIST"));
							} else if (object.msg != null) {
								ToastUtil
										.show(O2oNeighborsCoterieReleaseActivity.this,
												object.msg);
							}
						}
					}
				});
				request.execute(aq, -1L);
		}
	}

	/**
	 * Uploads the head of imgLst, moves its fid into fidLst, removes it and recurses until the
	 * queue is empty, so uploads run one after another in grid order. A response without a fid
	 * stops the chain.
	 */
	private void postImage() {
		if(imgLst != null && imgLst.size() > 0) {
			XyreResApi.postImage(imgLst.get(0)).callback(new AjaxCallback<PostImageResponse>() {
				@Override
				public void callback(String url, PostImageResponse object, AjaxStatus status) {
					if(object != null && object.fid != null) {
						fidLst.add(object.fid);
						imgLst.remove(0);
						if(imgLst.size() == 0) {
							if (mHandler != null) {
								mHandler.sendEmptyMessage(100);
							}
						} else {
							postImage();
						}
					} else {
						loadingDialog.cancel();
						CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败，网络连接异常！");
					}
				}
			}).execute(aq);
		} else {
			mHandler.sendEmptyMessage(100);
		}
	}

	private void setData() {
		setDefaultScope();
		// Both lists must exist before getGridList, which clears them, and mGridAdapter must exist
		// before it, since getGridList calls setItems.
		imgLst = new ArrayList<String>();
		fidLst = new ArrayList<String>();
		BitmapUtil.getLoadImageOptions(R.drawable.add_photo, true);
		mGridAdapter = new ProductImgAdapter(this);
		getGridList(-1, null);
		myGridView.setAdapter(mGridAdapter);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Tapping a photo cell removes it; tapping a placeholder or add cell opens the
				// picker for that position.
				if (mGridAdapter.getItem(position) instanceof String) {
					deleteGridList(position);
				} else {
					ImagePickerDialog dialog = new ImagePickerDialog(O2oNeighborsCoterieReleaseActivity.this, rootView, new ImagePickerDialog.Callback() {
						@Override
						public void onResult(File file) {
							if (file.exists()) {
								String path = file.getAbsolutePath();
								// The pick is delivered through the bus rather than applied here,
								// and onEventMainThread turns it into a grid update.
								EventBus.getDefault().post(new PickPicRetEvent(path, position));
								DebugLog.d("infe","file = " + file);
							}
						}
						@Override
						public void onMultiResult(File[] files) {
						}
						@Override
						public void onCancel() {
							DebugLog.d("infe","onCancel()");
						}
					});
					dialog.maxWidth(720);
					dialog.maxKB(200);
					dialog.show(Gravity.BOTTOM, 0, 0, 0L);
				}
			}
		});
	}

	/**
	 * The default range is the whole city. The scope uses the current city id when that
	 * shared-preference key constant is non-null, and "city_0" otherwise.
	 */
	private void setDefaultScope () {
		publishRange.type = 2;
		if (GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID != null) {
			chooseScopeId = "city_" + GlobalConstants.getCurrentCityId();
		} else {
			chooseScopeId = "city_" + "0";
		}
		atvRangeTv.setText("本城市");
	}

	/**
	 * A negative position resets the grid to [placeholder, add]. Otherwise the path fills slot 0
	 * while slot 0 is still a placeholder, whatever cell was tapped. Filling the last (add) cell
	 * appends a new add cell unless that makes nine photos. For example, filling slot 8 of a
	 * nine-cell grid leaves nine photos and no add cell.
	 */
	private int getGridList(int position, String path) {
		if(position < 0) {
			gridList = new ArrayList<>();
			gridList.add(R.drawable.photo);
			gridList.add(R.drawable.add_photo);
		} else {
			if(gridList.get(0) instanceof Integer) {
				gridList.set(0, path);
			} else if(position + 1 == gridList.size()) {
				gridList.set(position, path);
				if(gridList.size() != 9 || !(gridList.get(8) instanceof String)) {
					gridList.add(R.drawable.add_photo);
				}
			} else {
				gridList.set(position, path);
			}
		}
		// Clearing fidLst here drops fids from any earlier partial upload, and the upload queue is
		// rebuilt from the String entries in grid order.
		imgLst.clear();
		fidLst.clear();
		for(int i = 0; i < gridList.size(); i ++) {
			Object e = gridList.get(i);
			if (e instanceof String) {
				imgLst.add(gridList.get(i).toString());
			}
		}
		mGridAdapter.setItems(gridList);
		mGridAdapter.notifyDataSetChanged();
		return gridList.size();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * On a press outside the focused EditText the soft keyboard is hidden before normal dispatch.
	 * Other actions go to the window first and fall back to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v =  getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True only when the focused view is an EditText and the touch lies outside its window bounds.
	 * With left 10 and width 100, x = 50 keeps the keyboard open, while x = 10 or 110 hides it,
	 * since the edges are exclusive.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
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
	 * Joins the grid's photo paths with "|" in grid order, skipping placeholder cells; it returns
	 * an empty string when there are none.
	 */
	public String createImgs() {
		StringBuilder builder = new StringBuilder();

		if (gridList != null && gridList.size() > 0) {
			for (int i = 0; i < gridList.size(); i++) {
				Object itemInfo = gridList.get(i);
				if (itemInfo instanceof String) {
					if (builder.length() == 0) {
						builder.append(itemInfo);
					} else {
						builder.append("|" + itemInfo);
					}
				}
			}
		}
		return builder.toString();
	}

	// 获取图片回调
	public void onEventMainThread(PickPicRetEvent event) {
		getGridList(event.position, event.path);
	}

	/**
	 * Returns RESULT_OK with "entrykey" and "selectedindex" extras to the caller, then closes the
	 * form.
	 */
	private void setResultForParent() {
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("entrykey", "bottombar");
		bundle.putInt("selectedindex", 1);
		i.putExtras(bundle);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Deleting the only photo turns slot 0 back into the placeholder instead of shrinking the
	 * grid. Deleting from a full nine-photo grid appends an add cell so another photo can be
	 * picked. Any other case just removes the cell.
	 */
	private int deleteGridList(int position) {
		if(position == 0 && gridList.size() == 2) {
			gridList.set(0, R.drawable.photo);
		} else {
			if(9 == gridList.size() && gridList.get(8) instanceof String) {
				gridList.remove(position);
				gridList.add(R.drawable.add_photo);
			} else {
				gridList.remove(position);
			}
		}
		// Kept in step with getGridList so the upload queue always mirrors the String cells after
		// a delete.
		imgLst.clear();
		fidLst.clear();
		for(int i = 0; i < gridList.size(); i ++) {
			Object e = gridList.get(i);
			if (e instanceof String) {
				imgLst.add(gridList.get(i).toString());
			}
		}
		mGridAdapter.setItems(gridList);
		mGridAdapter.notifyDataSetChanged();
		return gridList.size();
	}
}
