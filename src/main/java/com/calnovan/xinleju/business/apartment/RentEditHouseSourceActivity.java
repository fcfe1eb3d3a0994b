/*
 * Loads one rental listing by the propertyId extra, fills an editing form with its details, and
 * sends the edited listing back or changes its rental status. onCreate reads the extras,
 * initDispaly wires the views and the image grid, and initData then fetches the detail and writes
 * it into the fields, the selector codes, the grid lists and the checkboxes. Pickers store
 * position-plus-one codes in String fields, and the save branch of onClick checks them in a fixed
 * order while building an UpdateLease. postImage then uploads local pictures one by one before a
 * Handler message calls updateLeaseData. imgLst, fileList and fidLst are shared by the grid
 * adapter, the picker callbacks and the upload chain, and a successful server reply to a save,
 * delete or pause sets RESULT_OK and finishes.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.business.apartment.bean.BaseResponse;
import com.calnovan.xinleju.business.apartment.bean.CommunityList;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.bean.PublishLease;
import com.calnovan.xinleju.business.apartment.bean.RentHouseDetail;
import com.calnovan.xinleju.business.apartment.bean.UpdateLease;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.ApartmentArgumentUtils;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.o2o.MyGridView;
import com.calnovan.xinleju.common.widget.HouseTypePickerDialog;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.dialog.ImagePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for its own rows and buttons, and onClick dispatches on the
 * view id.
 */
public class RentEditHouseSourceActivity extends ApartmentBaseActivity implements View.OnClickListener {

	AQuery aq;
	private EditText commissionEdittext;
	private TextView communityTextView;
	private EditText ownernameEditText;
	private EditText ownertelEditText;
	private TextView houseTypeTextView;
	private TextView directionTextView;
	private EditText priceEditText;
	private EditText areaEditText;
	private EditText unitNumEditText;
	private EditText floorEditText;
	private EditText allfloorEditText;
	private EditText codeEditText1;
	private EditText codeEditText;
	private TextView paytypeTextView;
	private TextView leasetypeTextView;
	private TextView housesourceTextView;
	private TextView decorateTextView;
	private EditText houseDescriptionEditText;
	private MyGridView gridView;
	private GridAdapter adapter;
	/**
	 * Image entries built from the server detail in initData, holding each picture's URL and
	 * description.
	 */
	private List<NewHouseBean.ImgList> getList;
	/**
	 * Picture ids sent as updateLease.pics: ids of server pictures in grid order first, then the
	 * fid of each newly uploaded file, appended by postImage in upload order.
	 */
	private List<PublishLease.Pics> fidLst;
	/**
	 * Grid contents: one image URI string per picture, followed by the placeholder "1" that draws
	 * the add cell while fewer than nine pictures are held; once a ninth picture arrives the
	 * placeholder is trimmed away.
	 */
	private List<String> imgLst;
	/**
	 * One entry per picture in grid order, with no placeholder: "load" for a picture already on
	 * the server or already uploaded, otherwise the local absolute path still to be uploaded.
	 */
	private List<String> fileList;
	private View rootView;
	private WeiXinLoadingDialog loadingDialog;
	private PopupWindow popupWindow;
	private View detailMsg;
	private TextView editHousesourceStop;
	
	private CheckBox tagOne;
	private CheckBox tagTwo;
	private CheckBox tagThree;
	private CheckBox facilityOne;
	private CheckBox facilityTwo;
	private CheckBox facilityThree;
	private CheckBox facilityFour;
	private CheckBox facilityFive;
	private CheckBox facilitySix;
	private CheckBox facilitySeven;
	private CheckBox facilityEight;
	private CheckBox facilityNine;
	private CheckBox facilityTen;
	
	/**
	 * Room, hall and bath counts as strings, shown with the 室, 厅 and 卫 labels and sent back
	 * unchanged unless the house type picker replaces them.
	 */
	private String apartmentOne;
	private String apartmentTwo;
	private String apartmentThree;
	/**
	 * Selector codes sent on save; each starts from the detail response and is replaced by
	 * position + 1 when the user picks from the matching list.
	 */
	private String direction;
	private String paytype;
	private String leasetype;
	private String housesource;
	private String decorate;
	
	private Intent intent;
	private String propertyId;
	/**
	 * Copied from the detail response and sent back as is; no control on this screen edits it.
	 */
	private String sourceType;
	/**
	 * Region id from the detail or from the community picker; saving stops with a toast while it
	 * is empty.
	 */
	private String regionId;
	/**
	 * Created in the save branch just before postImage runs; its message triggers the edit
	 * request.
	 */
	private Handler handler;
	/**
	 * Index of the next fileList entry for postImage; reset to 0 at each save.
	 */
	private int uploadPos;
	/**
	 * Audit and listing status from the launching intent; they choose which buttons and labels
	 * show and drive the transitions in updateStatus.
	 */
	private String auditStatus;
	private String status1;
	private TextView symbol;
	private View llCommissionPrice;
	private View commissionRelativelayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout picks it up.
		setTheme(android.R.style.Theme_Holo_Light);
		setContentView(R.layout.rent_edit_housesource_layout);
		aq = new AQuery(this);
		rootView = aq.id(R.id.edit_rootview).getView();
		intent = getIntent();
		propertyId = intent.getStringExtra("propertyId");
		auditStatus = intent.getStringExtra("auditStatus");
		status1 = intent.getStringExtra("status");
		// initDispaly must run before initData, because the detail callback writes into the views
		// it finds and removes the placeholder it puts into imgLst.
		initDispaly();
		initData();
	}

	private void initData() {
		BaseProtocol<RentHouseDetail> request = XyreApartmentApi.getRentHouseDetail(propertyId);
		request.callback(new AjaxCallback<RentHouseDetail>() {
			@Override
			public void callback(String url, RentHouseDetail object, AjaxStatus status) {
				// Only a reply that is not aborted, has a body and HTTP 200 fills the form; any
				// other reply leaves the fields empty and shows no message.
				if (!getAbort() && object != null && status.getCode() == 200) {
					RentHouseDetail.Result result = object.result;
					regionId = result.regionId;
					commissionEdittext.setText(result.commission);
					communityTextView.setText(result.regionName);
					ownernameEditText.setText(result.ownerName);
					ownertelEditText.setText(result.ownerTel);
					
					apartmentOne = result.apartmentOne;
					apartmentTwo = result.apartmentTwo;
					apartmentThree = result.apartmentThree;
					// The three counts are joined with their labels, e.g. 2, 1 and 1 show as
					// "2室1厅1卫".
					houseTypeTextView.setText(apartmentOne + "室" + apartmentTwo + "厅" + apartmentThree + "卫");
					direction = result.faceCode;
					// The raw face code is kept in direction for saving, while the field shows the
					// text that ApartmentArgumentUtils gives for it.
					directionTextView.setText(ApartmentArgumentUtils.getFaceCode(result.faceCode));
					String price = result.price;
					priceEditText.setText(price);
					sourceType = result.sourceType;
					paytype = result.rentType;
					paytypeTextView.setText(result.rentTypeName);
					leasetype = result.leaseType;
					leasetypeTextView.setText(result.leaseTypeName);
					areaEditText.setText(result.meterSquare);
					unitNumEditText.setText(result.unitNo);
					floorEditText.setText(result.floor);
					allfloorEditText.setText(result.totalFloor);
					codeEditText1.setText(result.buildingNo);
					codeEditText.setText(result.room);
					List<RentHouseDetail.Pics> lstPics = result.pics;
					getList = new ArrayList<NewHouseBean.ImgList>();
					// Drops the placeholder added in initDispaly so the server pictures come
					// before it; it is added back after the loop.
					imgLst.remove(imgLst.size() - 1);
					for (int i = 0; i < lstPics.size(); i++) {
						NewHouseBean newHouseBean = new NewHouseBean();
						NewHouseBean.ImgList imgList = newHouseBean.new ImgList();
						RentHouseDetail.Pics pics = lstPics.get(i);
						// Each server picture gets a "load" entry in fileList so postImage skips
						// it, and its id and description go into fidLst so it stays in the saved
						// list.
						imgList.imgurl = XyreResApi.getImageUrl(4, false, pics.picId);
						imgList.buildingdes = pics.picDescription;
						getList.add(imgList);
						//本地创建图库
	                    imgLst.add(imgList.imgurl);
	                    fileList.add("load");
	                    
						PublishLease publishLease = new PublishLease();
						PublishLease.Pics pic = publishLease.new Pics();
						pic.picId = pics.picId;
						pic.description = pics.picDescription;
						fidLst.add(pic);
					}
					imgLst.add("1");
					// Nine server pictures give ten entries here, so the placeholder is removed
					// and the grid shows no add cell.
					if (imgLst.size() > 9) {
						imgLst.remove(imgLst.size() - 1);
					}
					adapter.notifyDataSetChanged();
					housesource = result.houseType;
					housesourceTextView.setText(result.houseTypeName);
					decorate = result.decoration;
					decorateTextView.setText(result.decorationName);
					houseDescriptionEditText.setText(result.houseDescription);
					List<RentHouseDetail.Tag> tags = result.tags;
					for (int i = 0; i < tags.size(); i++) {
						RentHouseDetail.Tag tag = tags.get(i);
						String id = tag.id;
						if (!TextUtils.isEmpty(id)) {
							// Tag ids map to checkboxes by offset: id 19 checks tagOne, 20 tagTwo,
							// 21 tagThree. Other ids match no case and are ignored, and a
							// non-numeric id makes parseInt throw NumberFormatException.
							int temp = Integer.parseInt(id);
							switch (temp - 19) {
							case 0:
								tagOne.setChecked(true);
								break;
							case 1:
								tagTwo.setChecked(true);
								break;
							case 2:
								tagThree.setChecked(true);
								break;
							}
						}
					}
					List<RentHouseDetail.Facility> facilities = result.facilities;
					if (facilities != null && !facilities.isEmpty()) {
						for (int i = 0; i < facilities.size(); i++) {
							RentHouseDetail.Facility fac = facilities.get(i);
							String id = fac.id;
							if (!TextUtils.isEmpty(id)) {
								int temp = Integer.parseInt(id);
								// Facility ids 9 to 18 map to facilityOne to facilityTen by
								// subtracting 9; id 13 gives 4 and checks facilityFive.
								switch (temp - 9) {
								case 0:
									facilityOne.setChecked(true);
									break;
								case 1:
									facilityTwo.setChecked(true);
									break;
								case 2:
									facilityThree.setChecked(true);
									break;
								case 3:
									facilityFour.setChecked(true);
									break;
								case 4:
									facilityFive.setChecked(true);
									break;
								case 5:
									facilitySix.setChecked(true);
									break;
								case 6:
									facilitySeven.setChecked(true);
									break;
								case 7:
									facilityEight.setChecked(true);
									break;
								case 8:
									facilityNine.setChecked(true);
									break;
								case 9:
									facilityTen.setChecked(true);
									break;
								}
							}
						}
					}
				}
			}
		});
		request.execute(aq, -1);
	}

	private void initDispaly() {
		setLeftText(true);
		setCenter(true, "编辑房源");
		aq.id(R.id.secend_house_add_deal_next_btn).clicked(this);

		commissionEdittext = (EditText) aq.id(R.id.commission_edittext).getView();
		communityTextView = (TextView) aq.id(R.id.secend_house_add_deal_community_tv).getView();
		communityTextView.setOnClickListener(this);
		ownernameEditText = (EditText) aq.id(R.id.ownername_edittext).getView();
		ownertelEditText = (EditText) aq.id(R.id.ownertel_edittext).getView();
		commissionRelativelayout = aq.id(R.id.commission_relativelayout).getView();
		// With flag "source" the commission row is hidden and not clickable, and the save branch
		// then lets an empty commission through because its check needs the row visible.
		String flag = intent.getStringExtra("flag");
		if ("source".equals(flag)) {
			commissionRelativelayout.setVisibility(View.GONE);
		} else {
			commissionRelativelayout.setOnClickListener(this);
		}

		aq.id(R.id.housetype_relativelayout).clicked(this);
		houseTypeTextView = (TextView) aq.id(R.id.secend_house_add_deal_house_type_tv).getView();

		// The commission price row stays as laid out until a commission mode is chosen in onClick.
		llCommissionPrice = aq.id(R.id.ll_commission_price).getView();
		symbol = (TextView) aq.id(R.id.symbol).getView();

		directionTextView = (TextView) aq.id(R.id.secend_house_add_deal_house_direction_tv).getView();

		aq.id(R.id.house_direction_relativelayout).clicked(this);
		aq.id(R.id.secend_house_add_deal_next_btn).clicked(this);

		priceEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_price_tv).getView();
		areaEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_area).getView();
		unitNumEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_unit_num).getView();
		floorEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_floor_edit1).getView();
		allfloorEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_floor_edit).getView();
		codeEditText1 = (EditText) aq.id(R.id.secend_house_add_deal_house_code_edit1).getView();
		codeEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_code_edit).getView();
		
		detailMsg = aq.id(R.id.detail_msg).getView();
		detailMsg.setOnClickListener(this);
		
		paytypeTextView = (TextView) aq.id(R.id.paytype_textview).getView();
		leasetypeTextView = (TextView) aq.id(R.id.leasetype_textview).getView();
		paytypeTextView.setOnClickListener(this);
		leasetypeTextView.setOnClickListener(this);

		housesourceTextView = (TextView) aq.id(R.id.secend_house_add_deal_housesource_tv).getView();
		housesourceTextView.setOnClickListener(this);
		decorateTextView = (TextView) aq.id(R.id.secend_house_add_deal_decorate_tv).getView();
		decorateTextView.setOnClickListener(this);
		houseDescriptionEditText = (EditText) aq.id(R.id.housedescription_edittext).getView();

		gridView = (MyGridView) aq.id(R.id.o2o_shop_product_release_img_gridview).getView();
		// The three lists are created here, and imgLst starts with only the placeholder so an
		// empty grid shows the add cell.
		fidLst = new ArrayList<PublishLease.Pics>();
		fileList = new ArrayList<String>();
		imgLst = new ArrayList<String>();
		imgLst.add("1");
		adapter = new GridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only a tap on the trailing add cell opens the picker; taps on pictures do
				// nothing.
				if ("1".equals(imgLst.get(imgLst.size() - 1)) && position == imgLst.size() - 1) {
					ImagePickerDialog dialog = new ImagePickerDialog(RentEditHouseSourceActivity.this, rootView, false, new ImagePickerDialog.Callback() {
						@Override
						public void onResult(File file) {
							ArrayList<String> photoList = new ArrayList<String>();
							if (file != null) {
								// The grid gets a file URI string that ImageLoader can display,
								// while fileList gets the absolute path for upload.
								String path = Uri.fromFile(file).toString();
								photoList.add(path);

								photoList.add("1");
								// The old placeholder is swapped for the new path followed by a
								// fresh placeholder, then trimmed if the grid has gone past nine
								// entries.
								imgLst.remove(imgLst.size() - 1);
								imgLst.addAll(photoList);
								if (imgLst.size() > 9) {
									imgLst.remove(imgLst.size() - 1);
								}
								fileList.add(file.getAbsolutePath());
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onMultiResult(File[] files) {
							if (files == null || files.length <= 0) {
								return;
							}
							ArrayList<String> photoList = new ArrayList<String>();
							for (int i = 0; i < files.length; i++) {
								String path = Uri.fromFile(files[i]).toString();
								photoList.add(path);
								fileList.add(files[i].getAbsolutePath());
							}
							photoList.add("1");
							//去掉之前的加号，加上新选的图片
							imgLst.remove(imgLst.size() - 1);
							imgLst.addAll(photoList);
							
							if (imgLst.size() > 9) {
								imgLst.remove(imgLst.size() - 1);
							}
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onCancel() {

						}
					});
					// The picker may return as many pictures as slots remain: with three pictures
					// plus the placeholder, size is 4 and 9 - 3 = 6 more are allowed.
					dialog.multi(9 - (imgLst.size() - 1)).show(Gravity.BOTTOM, 0, 0);
				}

			}
		});

		aq.id(R.id.btn_save).clicked(this);
		aq.id(R.id.edit_housesource_delete).clicked(this);
		editHousesourceStop = (TextView) aq.id(R.id.edit_housesource_stop).getView();
		editHousesourceStop.setOnClickListener(this);
		// The delete and pause row is hidden when auditStatus is "1" and status is "0".
		if ("1".equals(auditStatus) && "0".equals(status1)) {
			aq.id(R.id.delete_or_stop_relativelayout).visibility(View.GONE);
		}
		// Status "1" and status "3" each set their own label on the pause button; any other status
		// keeps the layout's text.
		if ("1".equals(status1)) {
			editHousesourceStop.setText("暂停出租");
		} else if ("3".equals(status1)) {
			editHousesourceStop.setText("恢复出租");
		}
		
		
		tagOne = (CheckBox) aq.id(R.id.tag_one).getView();
		tagTwo = (CheckBox) aq.id(R.id.tag_two).getView();
		tagThree = (CheckBox) aq.id(R.id.tag_three).getView();
		facilityOne = (CheckBox) aq.id(R.id.facility_one).getView();
		facilityTwo = (CheckBox) aq.id(R.id.facility_two).getView();
		facilityThree = (CheckBox) aq.id(R.id.facility_three).getView();
		facilityFour = (CheckBox) aq.id(R.id.facility_four).getView();
		facilityFive = (CheckBox) aq.id(R.id.facility_five).getView();
		facilitySix = (CheckBox) aq.id(R.id.facility_six).getView();
		facilitySeven = (CheckBox) aq.id(R.id.facility_seven).getView();
		facilityEight = (CheckBox) aq.id(R.id.facility_eight).getView();
		facilityNine = (CheckBox) aq.id(R.id.facility_nine).getView();
		facilityTen = (CheckBox) aq.id(R.id.facility_ten).getView();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commission_relativelayout:
			// The chosen mode shows the price row and sets only the unit symbol, "元/套" for
			// position 0 and "%" otherwise; the mode itself is not stored in updateLease.
			ShowBottomList.showView(this, "按套计算", "按成交价百分比计算", new ShowBottomList.OnViewClick() {
				
				@Override
				public void onViewClick(int position) {
					llCommissionPrice.setVisibility(View.VISIBLE);
					if (position == 0) {
						symbol.setText("元/套");
					} else {
						symbol.setText("%");
					}
				}
			});
			break;
		case R.id.detail_msg://说明
			// A second tap on the info row while the popup is showing closes it; otherwise a new
			// popup is built and shown under the row.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				View inflate = LayoutInflater.from(this).inflate(R.layout.apartment_push_house_detail_msg_popwindow, null);
				TextView tvContent = (TextView) inflate.findViewById(R.id.content);
				tvContent.setText("可根据整租合租等情况设置相应奖励，如填写“半月房租”");
				popupWindow = new PopupWindow(this);
				popupWindow.setContentView(inflate);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.showAsDropDown(detailMsg);
			}
			break;
		case R.id.secend_house_add_deal_community_tv://选择小区
			Intent intent = new Intent();
			intent.setClass(this, SelectCommunityActivity.class);
			// Request code 1 is the one onActivityResult matches to read the chosen community.
			startActivityForResult(intent, 1);
			break;
		case R.id.paytype_textview://选择交租方式
			ArrayList<String> paytypeList = new ArrayList<String>();
			paytypeList.add("押一付一");
			paytypeList.add("押二付一");
			paytypeList.add("押三付一");
			paytypeList.add("押一付二");
			paytypeList.add("押二付二");
			paytypeList.add("押一付三");
			paytypeList.add("半年付");
			paytypeList.add("年付");
			paytypeList.add("面议");
			ShowBottomList.showList(this, paytypeList, 0, new ShowBottomList.OnItemClick() {
				@Override
				public void onItemClick(String item, int position) {
					paytypeTextView.setText(item);
					// Codes follow list order: the third item, position 2, is stored as "3", so
					// reordering this list changes the codes that are sent.
					paytype = Integer.toString(position + 1);
				}
			});
			break;
		case R.id.leasetype_textview://选择出租类型
			ArrayList<String> leasetypeList = new ArrayList<String>();
			leasetypeList.add("整租");
			leasetypeList.add("合租");
			ShowBottomList.showList(this, leasetypeList, 1, new ShowBottomList.OnItemClick() {
				@Override
				public void onItemClick(String item, int position) {
					leasetypeTextView.setText(item);
					leasetype = Integer.toString(position + 1);
				}
			});
			break;
		case R.id.housetype_relativelayout://选择户型
			HouseTypePickerDialog dialog = new HouseTypePickerDialog();
			// 显示选择对话框
			dialog.showPicker(RentEditHouseSourceActivity.this, new HouseTypePickerDialog.OnDateTimeSetListener() {

				@Override
				public void onDateTimeSet(String typeStr, int one, int two, int three) {
					houseTypeTextView.setText(typeStr);
					// The picker's three counts replace the loaded ones, and its text replaces the
					// shown house type.
					apartmentOne = Integer.toString(one);
					apartmentTwo = Integer.toString(two);
					apartmentThree = Integer.toString(three);
				}
			}, new HouseTypePickerDialog.OnDialogDismissListener() {
				@Override
				public void onDialogDismiss() {
				}
			});
			break;
		case R.id.house_direction_relativelayout:// 选择朝向
			ArrayList<String> directionList = new ArrayList<String>();
			directionList.add("南北");
			directionList.add("南");
			directionList.add("东南");
			directionList.add("东");
			directionList.add("东北");
			directionList.add("东西");
			directionList.add("西北");
			directionList.add("北");
			directionList.add("西");
			directionList.add("西南");
			ShowBottomList.showList(this, directionList, 0, new ShowBottomList.OnItemClick() {
				@Override
				public void onItemClick(String item, int position) {
					directionTextView.setText(item);
					direction = Integer.toString(position + 1);
				}
			});
			break;
		case R.id.secend_house_add_deal_housesource_tv://选择房源类型
			ArrayList<String> housesourceList = new ArrayList<String>();
			housesourceList.add("普通住宅");
			housesourceList.add("公寓");
			housesourceList.add("别墅");
			housesourceList.add("四合院");
			housesourceList.add("平房");
			housesourceList.add("其他");
			ShowBottomList.showList(this, housesourceList, 0, new ShowBottomList.OnItemClick() {
				@Override
				public void onItemClick(String item, int position) {
					housesourceTextView.setText(item);
					housesource = Integer.toString(position + 1);
				}
			});
			break;
		case R.id.secend_house_add_deal_decorate_tv://选择装修类型
			ArrayList<String> decorateList = new ArrayList<String>();
			decorateList.add("精装修");
			decorateList.add("毛坯");
			decorateList.add("普通装修");
			decorateList.add("豪华装修");
			ShowBottomList.showList(this, decorateList, 0, new ShowBottomList.OnItemClick() {
				@Override
				public void onItemClick(String item, int position) {
					decorateTextView.setText(item);
					decorate = Integer.toString(position + 1);
				}
			});
			break;
		case R.id.edit_housesource_delete://删除房源
			// Delete goes through updateStatus with tag "5", which sends auditStatus "5" and a
			// null status.
			updateStatus("5", null);
			break;
		case R.id.edit_housesource_stop://暂停出租
			// When auditStatus is "1" and status is "2", a toast is shown and no request is sent.
			if ("1".equals(auditStatus) && "2".equals(status1)) {
				ToastUtil.show(this, "房屋已出租");
				break;
			}
			if ("1".equals(status1)) {
				String textTwo = "已租";
				ShowBottomList.showView(this, "承租人已付定金", textTwo, "暂时不租了", new ShowBottomList.OnViewClick() {
					
					@Override
					public void onViewClick(int position) {
						
						// Position 1 sends tag "2"; positions 0 and 2 both send tag "1", with the
						// chosen option's text as the stop reason.
						if (position == 1) {
							updateStatus("2", null);
						} else if(position == 0){
							updateStatus("1", "承租人已付定金");
						} else if (position == 2) {
							updateStatus("1", "暂时不租了");
						}
					}
				});
				
			} else if ("3".equals(status1)) {
				// Status "3" sends tag "1", which updateStatus turns into status "1".
				updateStatus("1", null);
			}
			break;
		case R.id.btn_save:
			// Each check below shows a toast and breaks out of the switch, so only the first
			// invalid field is reported and nothing is sent; each value is copied into updateLease
			// once it passes.
			final UpdateLease updateLease = new UpdateLease();
			updateLease.propertyId = propertyId;
			String commission = commissionEdittext.getText().toString().trim();
			// An empty commission is allowed only while the commission row is hidden.
			if (TextUtils.isEmpty(commission) && commissionRelativelayout.getVisibility() == View.VISIBLE) {
				ToastUtil.show(this, "请输入佣金");
				break;
			}
			updateLease.commission = commission;
			if (TextUtils.isEmpty(regionId)) {
				ToastUtil.show(this, "请选择小区");
				break;
			}
			updateLease.regionId = regionId;
			String ownername = ownernameEditText.getText().toString().trim();
			if (TextUtils.isEmpty(ownername)) {
				ToastUtil.show(this, "请输入业主姓名");
				break;
			}
			updateLease.ownerName = ownername;
			String tel = ownertelEditText.getText().toString().trim();
			if (TextUtils.isEmpty(tel)) {
				ToastUtil.show(this, "请输入业主电话");
				break;
			} else if (!ApartmentArgumentUtils.phoneCheckout(tel)) {
				ToastUtil.show(this, "电话号码格式错误");
				break;
			}
			updateLease.ownerTel = tel;
			if (TextUtils.isEmpty(paytype)) {
				ToastUtil.show(this, "请选择交租方式");
				break;
			}
			updateLease.payType = paytype;
			if (TextUtils.isEmpty(leasetype)) {
				ToastUtil.show(this, "请选择出租类型");
				break;
			}
			updateLease.leaseType = leasetype;
			// TextUtils.isEmpty already covers the empty string, so the extra equals checks only
			// repeat it.
			if (TextUtils.isEmpty(apartmentOne) || TextUtils.isEmpty(apartmentTwo) || TextUtils.isEmpty(apartmentThree) || "".equals(apartmentOne) || "".equals(apartmentTwo) || "".equals(apartmentThree)) {
				ToastUtil.show(this, "请选择户型");
				break;
			}
			updateLease.apartmentOne = apartmentOne;
			updateLease.apartmentTwo = apartmentTwo;
			updateLease.apartmentThree = apartmentThree;
			if (TextUtils.isEmpty(direction)) {
				ToastUtil.show(this, "请选择朝向");
				break;
			}
			updateLease.faceCode = direction;
			String price = priceEditText.getText().toString().trim();
			if (TextUtils.isEmpty(price)) {
				ToastUtil.show(this, "请输入价格");
				break;
			}
			updateLease.price = price;
			String area = areaEditText.getText().toString().trim();
			if (TextUtils.isEmpty(area)) {
				ToastUtil.show(this, "请输入面积");
				break;
			}
			updateLease.meterSquare = area;
			String unitNum = unitNumEditText.getText().toString().trim();
			if (TextUtils.isEmpty(unitNum)) {
				ToastUtil.show(this, "请输入单元号");
				break;
			}
			updateLease.unitNo = unitNum;
			String floor = floorEditText.getText().toString().trim();
			if (TextUtils.isEmpty(floor)) {
				ToastUtil.show(this, "请输入所在楼层");
				break;
			}
			updateLease.floor = floor;
			String allfloor = allfloorEditText.getText().toString().trim();
			if (TextUtils.isEmpty(allfloor)) {
				ToastUtil.show(this, "请输入楼层数");
				break;
			}
			updateLease.totalFloor = allfloor;
			String code1 = codeEditText1.getText().toString().trim();
			if (TextUtils.isEmpty(code1)) {
				ToastUtil.show(this, "请输入楼号");
				break;
			}
			updateLease.buildingNo = code1;
			String code = codeEditText.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				ToastUtil.show(this, "请输入房间号");
				break;
			}
			updateLease.room = code;
			// Size 1 means only the placeholder is left; a full grid of nine pictures has no
			// placeholder and has size 9, so it passes.
			if (imgLst.size() == 1) {
				ToastUtil.show(this, "请选择图片");
				break;
			}
			if (TextUtils.isEmpty(housesource)) {
				ToastUtil.show(this, "请选择房源类型");
				break;
			}
			updateLease.houseType = housesource;
			if (TextUtils.isEmpty(decorate)) {
				ToastUtil.show(this, "请选择装修类型");
				break;
			}
			updateLease.decoration = decorate;
			// Checked tags become ids 19 to 21, the reverse of the mapping used in initData; at
			// least one tag is required.
			ArrayList<String> tagList = new ArrayList<String>();
			if (tagOne.isChecked()) {
				tagList.add("19");
			} 
			if (tagTwo.isChecked()) {
				tagList.add("20");
			} 
			if (tagThree.isChecked()) {
				tagList.add("21");
			} 
			if (tagList.size() == 0) {
				ToastUtil.show(this, "请选择房屋标签");
				break;
			}
			updateLease.tags = tagList;
			// This value is kept only if fidLst is still empty when the handler runs; otherwise
			// the handler replaces it with the first picture id.
			updateLease.headPicId = "6,065f5f29ebe2";
			updateLease.sourceType = sourceType;
			// Checked facilities become ids 9 to 18 in checkbox order; at least one is required.
			ArrayList<String> facilityList = new ArrayList<String>();
			if (facilityOne.isChecked()) {
				facilityList.add("9");
			}
			if (facilityTwo.isChecked()) {
				facilityList.add("10");
			}
			if (facilityThree.isChecked()) {
				facilityList.add("11");
			}
			if (facilityFour.isChecked()) {
				facilityList.add("12");
			}
			if (facilityFive.isChecked()) {
				facilityList.add("13");
			}
			if (facilitySix.isChecked()) {
				facilityList.add("14");
			}
			if (facilitySeven.isChecked()) {
				facilityList.add("15");
			}
			if (facilityEight.isChecked()) {
				facilityList.add("16");
			}
			if (facilityNine.isChecked()) {
				facilityList.add("17");
			}
			if (facilityTen.isChecked()) {
				facilityList.add("18");
			}
			if (facilityList.size() == 0) {
				ToastUtil.show(this, "请选择房屋设施");
				break;
			}
			updateLease.facilities = facilityList;
			
			String houseDescription = houseDescriptionEditText.getText().toString().trim();
			if (TextUtils.isEmpty(houseDescription)) {
				ToastUtil.show(this, "请输入房屋情况");
				break;
			}
			updateLease.houseDescription = houseDescription;
			// The dialog is closed later, either by the edit callback in updateLeaseData or by
			// postImage when an upload fails.
			loadingDialog = WeiXinLoadingDialog.show(this);
			loadingDialog.setCanceledOnTouchOutside(false);
			// The handler must be assigned before postImage runs, because postImage's first branch
			// sends to it with no null check. The message's what value is not read, so any message
			// sends the edit.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					updateLease.pics = fidLst;
					if (fidLst != null && !fidLst.isEmpty()) {
						// The first entry of fidLst becomes headPicId: server pictures first, then
						// uploads in order.
						updateLease.headPicId = fidLst.get(0).picId;
					}
					updateLeaseData(updateLease);
				}
			};
			// Restarting at 0 is harmless after an earlier failed save, because entries already
			// uploaded are skipped as "load".
			uploadPos = 0;
			postImage();
			break;
		}
	}
	
	private void updateLeaseData(UpdateLease updateLease) {
		BaseProtocol<BaseResponse> request = XyreApartmentApi.updateLease(updateLease);
		request.callback(new AjaxCallback<BaseResponse>() {
			@Override
			public void callback(String url, BaseResponse object, AjaxStatus status) {
				// The dialog is cancelled before the reply is checked, so it closes on failure
				// too; an aborted or non-200 reply shows no message.
				loadingDialog.cancel();
				if (!getAbort() && object != null && status.getCode() == 200) {
					// Server code "1" counts as success; any other code shows the server's message
					// and keeps the form open.
					if ("1".equals(object.code)) {
						ToastUtil.show(RentEditHouseSourceActivity.this, "编辑成功");
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtil.show(RentEditHouseSourceActivity.this, object.message);
					}
				}
			}
		});
		request.execute(aq, -1);
	}

	private void updateStatus(String tag, String stopReason) {
		String status2 = "";
		// Tag "1" flips the status: "1" sends "3" and "3" sends "1", and any other status sends an
		// empty string. Tag "2" sends "2", and tag "5" sends a null status with auditStatus "5".
		if ("1".equals(tag)) {
			// auditStatus is overwritten before the request is sent, so it changes even when the
			// request fails.
			auditStatus = null;
			if ("1".equals(status1)) {
				status2 = "3";
			} else if ("3".equals(status1)) {
				status2 = "1";
			}
		} else if ("5".equals(tag)) {
			status2 = null;
			auditStatus = "5";
		} else if ("2".equals(tag)) {
			status2 = "2";
			auditStatus = null;
		}
		
		loadingDialog = WeiXinLoadingDialog.show(RentEditHouseSourceActivity.this);
		// The first argument is fixed at "2" for each status change made on this screen.
		BaseProtocol<BaseResponse> request = XyreApartmentApi.updateStatus("2", propertyId, status2, stopReason, auditStatus);
		request.callback(new AjaxCallback<BaseResponse>() {
			@Override
			public void callback(String url, BaseResponse object, AjaxStatus status) {
				// The loading dialog is cancelled on both the aborted and the completed path; a
				// non-200 reply shows no message.
				if (!getAbort()) {
					if (object != null && status.getCode() == 200) {
						if ("1".equals(object.code)) {
							ToastUtil.show(RentEditHouseSourceActivity.this, "操作成功");
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.show(RentEditHouseSourceActivity.this, object.message);
						}
					}
					loadingDialog.cancel();
				} else {
					loadingDialog.cancel();
				}
			}
		});
		request.execute(aq, -1);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the community picker's request code with RESULT_OK is handled; the result must
		// carry a serializable "community" extra.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			CommunityList.Community community = (CommunityList.Community) data.getSerializableExtra("community");
			communityTextView.setText(community.name);
			
			// The chosen community's id replaces the loaded region id and is the one sent on save.
			regionId = community.id;
		}
	}

	/**
	 * Reads the outer imgLst directly, so the count includes the trailing placeholder when
	 * present; callers must call notifyDataSetChanged after changing imgLst.
	 */
	public class GridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private DisplayImageOptions options;
		private int selectedPosition = -1;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// An empty URI shows the transparent logo, and loaded bitmaps are cached in memory.
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.logo_transparent).cacheInMemory(true).build();
		}

		public int getCount() {
			return imgLst.size();
		}

		public Object getItem(int position) {
			return imgLst.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on each call, so no state from a recycled cell carries
			// over.
			View convertViewTwo = inflater.inflate(R.layout.apartment_pic_uplaod_griditem, null);
			ImageView img = (ImageView) convertViewTwo.findViewById(R.id.gv_item_view);
			View photoDelete = convertViewTwo.findViewById(R.id.photo_delete);

			final String path = imgLst.get(position);
			// Only a trailing "1" draws the add icon and hides the delete button; every other
			// entry is loaded by ImageLoader from its URL or file URI.
			if (position == imgLst.size() - 1) {
				if ("1".equals(path)) {
					img.setImageResource(R.drawable.add_photo);
					photoDelete.setVisibility(View.GONE);
				} else {
					ImageLoader.getInstance().displayImage(path, img, options);
				}
			} else {
				ImageLoader.getInstance().displayImage(path, img, options);
			}
			photoDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tapping delete on the placeholder does nothing.
					if (!"1".equals(path)) {
						// Nine fileList entries mean the grid was full with no placeholder, so one
						// is added back; removing one of nine pictures leaves eight plus the add
						// cell.
						if (fileList.size() == 9) {
							imgLst.remove(position);
							imgLst.add("1");
						} else {
							imgLst.remove(position);
						}
						notifyDataSetChanged();
						// fileList and fidLst lose the entry at the same grid position, and the
						// bound check covers local pictures that are past the end of fidLst
						// because they have not been uploaded yet.
						fileList.remove(position);

						if (position < fidLst.size()) {
							fidLst.remove(position);
						}
					}
				}
			});
			return convertViewTwo;
		}

	}

	
	/**
	 * Uploads fileList one file at a time, recursing from each callback and walking the list
	 * from uploadPos. Each upload marks its entry "load" and appends its fid to fidLst after the
	 * server ids. When the list runs out, the handler sends the edit request. An empty list at
	 * entry sends it at once.
	 */
	private void postImage() {
		// An empty list, or an index past its end, sends the handler message at once; this relies
		// on the save branch having set the handler.
		if (fileList == null || uploadPos >= fileList.size()) {
			handler.sendEmptyMessage(100);
			return;
		}
		final String fileName = fileList.get(uploadPos);
		// Pictures already on the server are skipped without any network call.
		if ("load".equals(fileName)) {
			uploadPos++;
			if (uploadPos >= fileList.size()) {
				if (handler != null) {
					handler.sendEmptyMessage(100);
				}
			} else {
				postImage();
			}
		} else {
			// uploadPos is read again inside the callback, so only one upload may run at a time;
			// the next one starts only from this callback.
			XyreResApi.postImage(fileList.get(uploadPos)).callback(new AjaxCallback<PostImageResponse>() {
				@Override
				public void callback(String url, PostImageResponse object, AjaxStatus status) {
					if (object != null && object.fid != null) {
						PublishLease publishLease = new PublishLease();
						PublishLease.Pics pic = publishLease.new Pics();
						pic.picId = object.fid;
						fidLst.add(pic);
						fileList.set(uploadPos, "load");
						uploadPos++;
						if (uploadPos >= fileList.size()) {
							if (handler != null) {
								handler.sendEmptyMessage(100);
							}
						} else {
							postImage();
						}
					} else {
						// When an upload fails, the loading dialog closes and no edit request is
						// sent. Files already uploaded are marked "load" in fileList, and their ids
						// stay in fidLst.
						loadingDialog.cancel();
						CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败，网络连接异常！");
					}
				}
			}).execute(aq);
		}

	}
}
