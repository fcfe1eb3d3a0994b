/*
 * Collects a second-hand house listing into the PublishSale passed in by the caller, uploads its
 * photos, then submits it. Bottom-list pickers set the house type and decoration codes, and
 * checkboxes and text fields fill the tags and descriptions. A grid backed by GridAdapter holds up
 * to nine photos, followed by an add marker. Pressing submit validates the form; postImage then
 * uploads local files one at a time, and a Handler message triggers initData to send the sale.
 * GlobalConstants.idType of 5 selects publish mode; any other value selects entrust mode, which
 * requires the agreement checkbox.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.business.apartment.bean.BaseResponse;
import com.calnovan.xinleju.business.apartment.bean.PublishLease;
import com.calnovan.xinleju.business.apartment.bean.PublishSale;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.AdActivity;
import com.calnovan.xinleju.common.view.o2o.MyGridView;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.dialog.ImagePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * 二手房发布（委托）房源
 * 
 */
public class ScendHouseAddSourceActivity extends ApartmentBaseActivity implements View.OnClickListener {
	private AQuery aq;
	private EditText houseDescriptionEditText;
	private EditText edudescriptionEditText;
	private EditText decorationdescriptionEditText;
	
	private CheckBox tagOne;
	private CheckBox tagTwo;
	private CheckBox tagThree;
	private CheckBox tagFour;
	private CheckBox tagFive;
	private CheckBox tagSix;
	private CheckBox tagSeven;
	private CheckBox tagEight;
	
	
	
	private TextView housesourceTextView;
	private String housesource;
	private TextView decorateTextView;
	private String decorate;
	private TextView publishTextview;
	private MyGridView gridView;
	/**
	 * Picture ids returned by the upload service. They survive a failed submit, so a retry uploads
	 * only the files still pending.
	 */
	private List<PublishLease.Pics> fidLst;
	/**
	 * Absolute paths of picked photos not yet uploaded; postImage removes each one as its upload
	 * succeeds.
	 */
	private List<String> fileList;
	/**
	 * Grid contents: uploaded photos first, then pending ones, then the "1" marker that draws the
	 * add cell while fewer than nine photos are held.
	 */
	private List<String> imgLst;
	private GridAdapter adapter;
	/**
	 * Recreated on each submit; its message fires once every pending file has been uploaded.
	 */
	private Handler handler;
	private PublishSale publishSale;
	private Intent intent;
	private CheckBox cbProtocal;
	private View protocalVisibleLinearlayout;
	private WeiXinLoadingDialog loadingDialog;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secend_house_add_house_resouce_layout);
		aq = new AQuery(this);
		rootView = findViewById(R.id.add_linearlayout);
		intent = getIntent();
		// Every value chosen on submit is written into this object, so the caller must pass it
		// under "publishsale".
		publishSale = (PublishSale) intent.getSerializableExtra("publishsale");
		displayView();
	}

	/****
	 * 发布（委托）二手房
	 */
	private void initData() {
		// Runs only from the upload handler, after pics and headPicId are set. The callback always
		// closes the dialog and re-enables the button, then reports the result unless getAbort()
		// is true. Only a 200 status with code "1" sets result 1 and closes the screen; otherwise
		// the server message or a network error toast is shown.
		BaseProtocol<BaseResponse> request = XyreApartmentApi.publishSale(publishSale);
		request.callback(new AjaxCallback<BaseResponse>() {
			@Override
			public void callback(String url, BaseResponse object, AjaxStatus status) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
				publishTextview.setClickable(true);
				if (!getAbort()) {
					if (object != null) {
						if (status.getCode() == 200) {
							if ("1".equals(object.code)) {
								if(GlobalConstants.idType == 5){
									ToastUtil.show(ScendHouseAddSourceActivity.this, "发布成功");
								}else {
									ToastUtil.show(ScendHouseAddSourceActivity.this, "委托成功");
								}
								setResult(1);
								finish();
							} else {
								ToastUtil.show(ScendHouseAddSourceActivity.this, object.message);
							}
						} else {
							ToastUtil.show(ScendHouseAddSourceActivity.this, "提交失败，网络连接异常！");
						}
					} else {
						ToastUtil.show(ScendHouseAddSourceActivity.this, "提交失败，网络连接异常！");
					}

				}

			}
		});
		request.execute(aq, -1L);
	}

	/**
	 * 显示二手房房源发布及委托 View
	 */
	private void displayView() {
		setLeftText(true);

		housesourceTextView = (TextView) aq.id(R.id.secend_house_add_deal_housesource_tv).getView(); // 房源类型选择
		housesourceTextView.setOnClickListener(this);
		decorateTextView = (TextView) aq.id(R.id.secend_house_add_deal_decorate_tv).getView();// 装修选择
		decorateTextView.setOnClickListener(this);
		publishTextview = (TextView) aq.id(R.id.publish_textview).getView();//发布或委托
		protocalVisibleLinearlayout = aq.id(R.id.protocal_visible_linearlayout).getView();
		// Publish mode hides the agreement row, because its checkbox is only checked in entrust
		// mode.
		if(GlobalConstants.idType == 5){
			publishTextview.setText("发布房源");
			setCenter(true, "发布房源-二手房");
			protocalVisibleLinearlayout.setVisibility(View.GONE);
		}else{
			setCenter(true, "委托房源-二手房");
			publishTextview.setText("委托房源");
		}
		publishTextview.setOnClickListener(this);

		houseDescriptionEditText = (EditText) aq.id(R.id.housedescription_edittext).getView(); // 房屋内容描述
		edudescriptionEditText = (EditText) aq.id(R.id.edudescription_edittext).getView(); // 学区内容描述
		decorationdescriptionEditText = (EditText) aq.id(R.id.decorationdescription_edittext).getView(); // 装修内容描述
		
		tagOne = (CheckBox) aq.id(R.id.tag_one).getView();
		tagTwo = (CheckBox) aq.id(R.id.tag_two).getView();
		tagThree = (CheckBox) aq.id(R.id.tag_three).getView();
		tagFour = (CheckBox) aq.id(R.id.tag_four).getView();
		tagFive = (CheckBox) aq.id(R.id.tag_five).getView();
		tagSix = (CheckBox) aq.id(R.id.tag_six).getView();
		tagSeven = (CheckBox) aq.id(R.id.tag_seven).getView();
		tagEight = (CheckBox) aq.id(R.id.tag_eight).getView();
		

		gridView = (MyGridView) aq.id(R.id.o2o_shop_product_release_img_gridview).getView();
		fidLst = new ArrayList<>();// 上传图片的fid
		fileList = new ArrayList<>();
		imgLst = new ArrayList<>();// 显示在gridview中的图片路径
		// Starts with just the add marker, so the grid first shows a single add cell.
		imgLst.add("1");
		adapter = new GridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Only the marker cell opens the picker, and only while the marker is present,
				// that is, while fewer than nine photos are held.
				if ("1".equals(imgLst.get(imgLst.size() - 1))) {
					if (position == imgLst.size() - 1) {
						ImagePickerDialog dialog = new ImagePickerDialog(ScendHouseAddSourceActivity.this, rootView, false,
								new ImagePickerDialog.Callback() {
									@Override
									public void onResult(File file) {
										ArrayList<String> list = new ArrayList<String>();
										if (file != null) {
											String pathUri = Uri.fromFile(file).toString();
											list.add(pathUri);
											list.add("1");
											// Replaces the marker with the new photo plus a fresh
											// marker. When that makes ten entries, the trailing
											// marker is dropped, e.g. 8 photos plus marker becomes
											// 9 photos with no add cell.
											imgLst.remove(imgLst.size() - 1);
											imgLst.addAll(list);
											if (imgLst.size() > 9) {
												imgLst.remove(imgLst.size() - 1);
											}
											fileList.add(file.getAbsolutePath());
											adapter.notifyDataSetChanged();
										}
									}

									@Override
									public void onMultiResult(File[] files) {
										if (files != null && files.length > 0) {
											ArrayList<String> list = new ArrayList<>();
											for (int j = 0; j < files.length; j++) {
												String pathUri = Uri.fromFile(files[j]).toString();
												list.add(pathUri);
												fileList.add(files[j].getAbsolutePath());
											}
											list.add("1");
											imgLst.remove(imgLst.size() - 1);
											imgLst.addAll(list);
											if (imgLst.size() > 9) {
												imgLst.remove(imgLst.size() - 1);
											}
											adapter.notifyDataSetChanged();
										}
									}

									@Override
									public void onCancel() {
									}
								});
						// Limits the picker to the free slots: imgLst.size()-1 is the photo count
						// before the marker, so 3 photos allow 6 more.
						dialog.multi(9 - (imgLst.size() - 1)).show(Gravity.BOTTOM, 0, 0);
					}
				}
			}
		});
		cbProtocal = (CheckBox) aq.id(R.id.cb_protocal).getView();
		aq.id(R.id.entrust_protocol_textview).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdActivity.start(ScendHouseAddSourceActivity.this, "http://www.homeportal.example/new/html/2015/Relatedprotocol_0722/154.html");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 房源类型选择
		case R.id.secend_house_add_deal_housesource_tv:
			List<String> housesourceList = new ArrayList<String>();
			housesourceList.add("普通住宅");
			housesourceList.add("公寓");
			housesourceList.add("别墅");
			housesourceList.add("四合院");
			housesourceList.add("平房");
			housesourceList.add("其他");
			ShowBottomList.showList(ScendHouseAddSourceActivity.this, housesourceList, 0, new ShowBottomList.OnItemClick() {
				@Override
				public void onItemClick(String str, int index) {
					housesourceTextView.setText(str);
					// Stores a 1-based code in list order, e.g. 公寓 at index 1 becomes "2".
					housesource = Integer.toString(index + 1);
				}
			});
			break;

		// 装修选择
		case R.id.secend_house_add_deal_decorate_tv:
			List<String> decorateList = new ArrayList<String>();
			decorateList.add("精装修");
			decorateList.add("毛坯");
			decorateList.add("普通装修");
			decorateList.add("豪华装修");
			ShowBottomList.showList(ScendHouseAddSourceActivity.this, decorateList, 0, new ShowBottomList.OnItemClick() {
				@Override
				public void onItemClick(String str, int index) {
					decorateTextView.setText(str);
					// Same 1-based coding as the house type, e.g. 毛坯 at index 1 becomes "2".
					decorate = Integer.toString(index + 1);
				}
			});
			break;

		case R.id.publish_textview:
			// Either uploaded ids or pending files satisfy this check, so a retry after a partial
			// upload still passes.
			if (fileList.isEmpty() && fidLst.isEmpty()) { // 添加房屋图片
				ToastUtil.show(ScendHouseAddSourceActivity.this, "请选择图片");
				break;
			}
			
			if (TextUtils.isEmpty(housesource)) {// 添加房源类型
				ToastUtil.show(ScendHouseAddSourceActivity.this, "请选择房源类型");
				break;
			}else{
				publishSale.houseType = housesource;
			}
			
			if (TextUtils.isEmpty(decorate)) {// 添加房屋装修类型
				ToastUtil.show(ScendHouseAddSourceActivity.this, "请选择装修类型");
				break;
			}else{
				publishSale.decoration = decorate;
			}
			
			//添加房屋标签
			ArrayList<String> list = new ArrayList<>();
			
			// Tag codes "1" to "8" follow the checkbox order. In entrust mode an empty list is
			// allowed and still assigned.
			if (tagOne.isChecked()) {
				list.add("1");
			}
			if (tagTwo.isChecked()) {
				list.add("2");
			}
			if (tagThree.isChecked()) {
				list.add("3");
			}
			if (tagFour.isChecked()) {
				list.add("4");
			}
			if (tagFive.isChecked()) {
				list.add("5");
			}
			if (tagSix.isChecked()) {
				list.add("6");
			}
			if (tagSeven.isChecked()) {
				list.add("7");
			}
			if (tagEight.isChecked()) {
				list.add("8");
			}
			
			if(GlobalConstants.idType ==5 && list.isEmpty()){
				ToastUtil.show(ScendHouseAddSourceActivity.this, "请选择房屋标签");
				break;
			}else{
				publishSale.tags = list;
			}
			
			String houseDescription = houseDescriptionEditText.getText().toString().trim();
			// Descriptions are required only in publish mode; in entrust mode the trimmed text,
			// possibly empty, is stored as is.
			if(GlobalConstants.idType == 5 && TextUtils.isEmpty(houseDescription)){
				ToastUtil.show(ScendHouseAddSourceActivity.this, "请输入房屋情况");
				break;
			}else{
				publishSale.houseDescription = houseDescription;
			}

			String edudescription = edudescriptionEditText.getText().toString().trim();
			if(GlobalConstants.idType == 5 && TextUtils.isEmpty(edudescription)){
				ToastUtil.show(ScendHouseAddSourceActivity.this, "请输入学区情况");
				break;
			}else{
				publishSale.eduDescription = edudescription;
			}
			
			String decorationdescription = decorationdescriptionEditText.getText().toString().trim();
			if(GlobalConstants.idType == 5 && TextUtils.isEmpty(decorationdescription)){
				ToastUtil.show(ScendHouseAddSourceActivity.this, "请输入装修情况");
				break;
			}else{
				publishSale.decorationDescription = decorationdescription;
			}
			
			if (GlobalConstants.idType != 5 && !cbProtocal.isChecked()) {// 委托时，勾选协议
				ToastUtil.show(ScendHouseAddSourceActivity.this, "请同意协议内容");
				break;
			}
			// Any failed check above breaks out before this point, leaving publishSale partly
			// filled but nothing sent.
			loadingDialog = WeiXinLoadingDialog.show(ScendHouseAddSourceActivity.this);
			loadingDialog.setCanceledOnTouchOutside(true);
			// Created before postImage so the upload chain can signal it. It uses the first
			// uploaded id as the head picture, then calls initData.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					publishTextview.setClickable(false);
					publishSale.pics = fidLst;
					if(fidLst != null && !fidLst.isEmpty()){
						publishSale.headPicId = fidLst.get(0).picId;
					}
					initData();
				}
			};
			postImage();
			// Blocks a second submit while uploads run; the upload failure path and the initData
			// callback re-enable the button.
			publishTextview.setClickable(false);
			break;
		default:
			break;
		}
	}

	/***
	 * 图片上传
	 */
	private void postImage() {
		// upList is the same list as fileList, so each remove(0) also drops the file from
		// fileList. With nothing pending, the handler fires at once; otherwise each successful
		// upload calls postImage again for the next file.
		final List<String> upList = fileList;
		if (upList == null || upList.isEmpty()) {
			handler.sendEmptyMessage(100);
		} else {
			XyreResApi.postImage(upList.get(0)).callback(
					new AjaxCallback<PostImageResponse>() {
						@Override
						public void callback(String url, PostImageResponse object, AjaxStatus status) {
							// A failed upload stops the chain. Ids already in fidLst and files
							// still in fileList are kept, so the next submit uploads only the
							// rest.
							if (object == null || object.fid == null) {
								loadingDialog.cancel();
								publishTextview.setClickable(true);
								CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败，网络连接异常！");
								return;
							}
							// Pics is an inner class of PublishLease, so an enclosing instance is
							// needed to create one.
							PublishLease.Pics pics = (new PublishLease()). new Pics();
							pics.picId = object.fid;
							fidLst.add(pics);
							upList.remove(0);
							if (upList.isEmpty()) {
								if (handler != null) {
									handler.sendEmptyMessage(100);
								}
							} else {
								postImage();
							}
						}
					}).execute(aq);
		}
	}

	/**
	 * 图片显示适配器
	 *
	 */
	public class GridAdapter extends BaseAdapter {
		private int selectedPosition = -1;
		private LayoutInflater inflater;
		private DisplayImageOptions options;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Shows the transparent logo when a path is empty, and caches decoded images in
			// memory.
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.logo_transparent).cacheInMemory(true)
					.build();
		}

		@Override
		public int getCount() {
			return imgLst.size();
		}

		@Override
		public Object getItem(int position) {

			return imgLst.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell on every call instead of reusing convertView, so each delete
			// listener captures its own position and path.
			View view = inflater.inflate(R.layout.apartment_pic_uplaod_griditem, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.gv_item_view);
			View photoDelete = view.findViewById(R.id.photo_delete);
			final String path = imgLst.get(position);
			// The marker can only be in the last cell. A last cell holding a real photo (nine
			// photos) keeps its delete button.
			if (position == imgLst.size() - 1) {
				if ("1".equals(path)) {
					imageView.setImageResource(R.drawable.add_photo);
					photoDelete.setVisibility(View.GONE);
				} else {
					ImageLoader.getInstance().displayImage(path, imageView, options);
				}

			} else {
				ImageLoader.getInstance().displayImage(path, imageView, options);
			}
			photoDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete clicks on the marker cell do nothing.
					if (!"1".equals(path)) {
						int uploaded = fidLst.size();
						// Exactly 9 photos, uploaded or not, means the grid has no marker, so
						// deleting one restores the add cell.
						if (uploaded + fileList.size() == 9) {
							imgLst.remove(position);
							imgLst.add("1");

						} else {
							imgLst.remove(position);
						}
						adapter.notifyDataSetChanged();
						// Uploaded photos come first in the grid, in fidLst order; the rest follow
						// in fileList order, with the marker always last.
						if (position < uploaded) {
							fidLst.remove(position);
						} else {
							fileList.remove(position - uploaded);
						}
					}
				}
			});

			return view;
		}
	}
}
