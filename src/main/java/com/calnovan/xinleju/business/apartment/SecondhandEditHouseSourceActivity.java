/*
 * Loads one second-hand property listing by its id and fills an edit form with it. It checks the
 * edits, uploads new pictures and posts the update, and it can also delete the listing or change
 * its sale status. initData's callback writes into views and lists that initDispaly creates, so
 * onCreate runs initDispaly first. Pictures live in three lists: imgLst feeds GridAdapter,
 * fileList marks which entries still need uploading, and fidLst holds the server picture ids. A
 * save checks the fields in screen order, then postImage uploads pending files one at a time and
 * signals a Handler, which sends the filled UpdateSale through updateSaleData; updateStatus
 * handles delete, pause, resume and sold, and both finish with RESULT_OK on response code "1".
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
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.business.apartment.bean.BaseResponse;
import com.calnovan.xinleju.business.apartment.bean.CommunityList;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.bean.PublishLease;
import com.calnovan.xinleju.business.apartment.bean.RentHouseDetail;
import com.calnovan.xinleju.business.apartment.bean.SecondhandHouseDetail;
import com.calnovan.xinleju.business.apartment.bean.UpdateSale;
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
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener, so the rows, buttons and picker openers registered with this in
 * initDispaly are all handled by one onClick switch on the view id.
 */
public class SecondhandEditHouseSourceActivity extends ApartmentBaseActivity implements View.OnClickListener{
	
	private EditText commissionEdittext;
	private TextView communityTextView;
	private EditText ownernameEditText;
	private EditText ownertelEditText;	
	private TextView houseTypeTextView;
	/**
	 * Room, hall and bathroom counts kept as strings. They come from the server detail or the
	 * house-type picker, and save rejects any empty one.
	 */
	private String apartmentOne;
	private String apartmentTwo;
	private String apartmentThree;
	
	private TextView directionTextView;	
	private EditText priceEditText;
	private EditText areaEditText;
	private EditText unitNumEditText;
	private EditText floorEditText;
	private EditText allfloorEditText;
	private EditText codeEditText1;
	private EditText codeEditText;
	private TextView housesourceTextView;
	private TextView decorateTextView;
	private EditText houseDescriptionEditText;
	private EditText edudescriptionEditText;
	private EditText decorationdescriptionEditText;
	
	/**
	 * Codes sent on save. A picker choice stores its 1-based list position, e.g. the third
	 * decoration entry gives "3", while initData stores the server's value.
	 */
	private String decorate;
	private String direction;
	
	private CheckBox tagOne;
	private CheckBox tagTwo;
	private CheckBox tagThree;
	private CheckBox tagFour;
	private CheckBox tagFive;
	private CheckBox tagSix;
	private CheckBox tagSeven;
	private CheckBox tagEight;
	
	private View rootView;
	private Intent intent;
	private String propertyId;
	private AQuery aq;
	private String regionId;
	/**
	 * House type code, filled the same way as decorate and direction.
	 */
	private String housesource;

	private TextView secendHouseAddDealCommissionTextview;
	/**
	 * "2" is the percentage mode and stays when the server sends no type; "1" is a fixed amount
	 * per unit and changes how the commission is shown and saved.
	 */
	private String commissionType = "2";
	private View commissionRelativelayout;
	private WeiXinLoadingDialog loadingDialog;
	private View detailMsg;
	private PopupWindow popupWindow;
	/**
	 * Both come from the launching intent and choose the stop-button label and whether the
	 * delete/stop row shows; updateStatus overwrites auditStatus before it sends its request.
	 */
	private String auditStatus;
	private String status1;
	private TextView editHousesourceStop;
	/**
	 * Label for percentage mode, shared by the detail callback and the commission picker.
	 */
	private String commissionStr = "按成交价百分比计算";
	private MyGridView gridView;
	private GridAdapter adapter;
	/**
	 * Grid model: one URL or file URI per picture, followed by the "1" add cell while there are
	 * fewer than 9 pictures.
	 */
	private List<String> imgLst;
	private List<NewHouseBean.ImgList> getList;
	/**
	 * Pictures sent with the update: ids of pictures loaded from the server first, then ids
	 * appended as new uploads succeed.
	 */
	private List<PublishLease.Pics> fidLst;
	/**
	 * One entry per picture in grid order. It holds "load" for a picture already on the server, or
	 * an absolute file path for a new one. postImage walks it from uploadPos and marks each
	 * uploaded entry "load".
	 */
	private List<String> fileList;
	/**
	 * Created on each save; any message it receives builds the final request, and postImage sends
	 * message 100 to it when the chain ends.
	 */
	private Handler handler;
	/**
	 * Index of the next fileList entry to check; the save click resets it to 0 before each upload
	 * run.
	 */
	private int uploadPos;


	private View llCommissionPrice;
	private TextView symbol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light);
		setContentView(R.layout.secondhand_edit_housesource_layout);
		aq = new AQuery(this);
		rootView = aq.id(R.id.edit_rootview).getView();
		// 获取意图
		intent = getIntent();
		// Every later request uses propertyId, while auditStatus and status decide which status
		// actions appear.
		propertyId = intent.getStringExtra("propertyId");
		auditStatus = intent.getStringExtra("auditStatus");
		status1 = intent.getStringExtra("status");
		// initDispaly must run before initData: it binds the views and creates imgLst, fileList
		// and fidLst, which the detail callback writes to, and it reads the flag extra from the
		// intent set above.
		initDispaly();
		initData();
	}
	
	/**
	 * Fetches the listing and copies it into the form and the picture lists. On abort, a null body
	 * or a non-200 status the form stays as initDispaly built it, with no message.
	 */
	private void initData(){
		BaseProtocol<SecondhandHouseDetail> request = XyreApartmentApi.getSecondhandHouseDetail(propertyId);
		AjaxCallback<SecondhandHouseDetail> callback = new AjaxCallback<SecondhandHouseDetail>(){
			public void callback(String url, SecondhandHouseDetail object, AjaxStatus status) {
				if(getAbort()){
					return;
				}
				if(object==null || status.getCode() != 200){
					return;
				}
				SecondhandHouseDetail.Result result = object.result;
				regionId = result.regionId;
				String commission = result.commission;
				// An empty server type keeps the current value, so the percentage default stays.
				if(!TextUtils.isEmpty(result.commissionType)){
					commissionType = result.commissionType;
				}
				if(!TextUtils.isEmpty(commission)){
					llCommissionPrice.setVisibility(View.VISIBLE);
					if("1".equals(commissionType)){
						// 按套计算
						symbol.setText("元/套");
						secendHouseAddDealCommissionTextview.setText("按套计算");
					}else{
						// 按百分比
						if(!TextUtils.isEmpty(commission)){
							// The server holds the rate as a fraction and the form shows a
							// percentage; whole results drop the decimal, e.g. "0.5" gives 50.0
							// and shows "50", and "0.125" gives 12.5 and shows "12.5".
							float comm = Float.parseFloat(commission)*100;
							if((int)comm-comm==0){
								commission = Integer.toString((int)comm);
							}else{
								commission = Float.toString(comm);
							}
						}
						symbol.setText("%");
						secendHouseAddDealCommissionTextview.setText(commissionStr);
					}
					// Runs only when the server sends a commission; otherwise the amount row keeps
					// its visibility from the layout.
					commissionEdittext.setText(commission);
				}

				// 显示小区
				communityTextView.setText(result.regionName);
				// 业主姓名
				ownernameEditText.setText(result.ownerName);
				ownertelEditText.setText(result.ownerTel);
				// 室厅卫
				apartmentOne = result.apartmentOne;
				apartmentTwo = result.apartmentTwo;
				apartmentThree = result.apartmentThree;
				// Shows the counts as N室N厅N卫, e.g. counts 3, 2 and 1 show "3室2厅1卫".
				houseTypeTextView.setText(apartmentOne+"室"+apartmentTwo+"厅"+apartmentThree+"卫");
				// 朝向
				directionTextView.setText(ApartmentArgumentUtils.getFaceCode(result.faceCode));
				direction = result.faceCode;
				// 售价，以万为单位显示
				String price = result.price;
				if(!TextUtils.isEmpty(price)){
					// The server price is in 元 and the form shows 万元; the int cast drops any
					// remainder, e.g. "1250000" shows "125" and "1255000" also shows "125".
					int price2 = (int) (Float.parseFloat(price)/10000);
					priceEditText.setText(price2+"");
				}
				// 面积
				areaEditText.setText(result.meterSquare);
				// 单元
				unitNumEditText.setText(result.unitNo);
				// 楼层
				floorEditText.setText(result.floor);
				// 总楼层
				allfloorEditText.setText(result.totalFloor);
				// 楼号
				codeEditText1.setText(result.buildingNo);
				// 房号
				codeEditText.setText(result.roomNo);
				

				ArrayList<RentHouseDetail.Pics> pics = result.pics;
				getList = new ArrayList<NewHouseBean.ImgList> ();
				// Takes off the "1" add cell so the loaded pictures go in front of it; the loop's
				// end puts it back.
				imgLst.remove(imgLst.size()-1);
				for(int i = 0; i < pics.size(); i ++){
					NewHouseBean.ImgList imgList = new NewHouseBean().new ImgList();
					RentHouseDetail.Pics pic = pics.get(i);
					// 图片id
					imgList.imgurl = XyreResApi.getImageUrl(4, false, pic.picId);
					imgList.buildingdes = pic.picDescription;
					getList.add(imgList);
					imgLst.add(imgList.imgurl);
					// Loaded pictures are marked "load" so postImage skips them, and their ids go
					// into fidLst in the same order, so they are sent again on save.
					fileList.add("load");
					PublishLease.Pics loadedPic = new PublishLease().new Pics();
					loadedPic.picId = pic.picId;
					loadedPic.description = pic.picDescription;
					fidLst.add(loadedPic);
				}
				imgLst.add("1");
		        // Caps the grid at 9 pictures: with 9 loaded the list reaches 10 and the add cell
		        // is dropped.
		        if(imgLst.size()>9){
		        	imgLst.remove(imgLst.size()-1);
		        }
				adapter.notifyDataSetChanged();

 				// 房源类型
 				housesource =result.houseType;
 				housesourceTextView.setText(result.houseTypeName);
 				
 				decorate = result.decoration;
 				decorateTextView.setText(result.decorationName);
 				
 				houseDescriptionEditText.setText(result.houseDescription);
 				edudescriptionEditText.setText(result.eduDescription);
 				decorationdescriptionEditText.setText(result.decorationDescription);
					
				ArrayList<RentHouseDetail.Tag> tags = result.tags;
				// Tag ids "1" to "8" check the matching box, and other numbers check none.
				for(int i = 0; i < tags.size(); i ++){
					RentHouseDetail.Tag th = tags.get(i);
					String id = th.id;
					if(!TextUtils.isEmpty(id)){
						int index = Integer.parseInt(id);
						switch (index) {
						case 1:
							tagOne.setChecked(true);
							break;
						case 2:
							tagTwo.setChecked(true);
							break;
						case 3:
							tagThree.setChecked(true);
							break;
						case 4:
							tagFour.setChecked(true);
							break;
						case 5:
							tagFive.setChecked(true);
							break;
						case 6:
							tagSix.setChecked(true);
							break;
						case 7:
							tagSeven.setChecked(true);
							break;
						case 8:
							tagEight.setChecked(true);
							break;

						default:
							break;
						}
					}
				}
			};
		};
		request.callback(callback);
		request.execute(aq, -1L);
	}
	
	/**
	 * Binds views, registers click handlers and sets up the picture grid holding only the add
	 * cell. It reads the flag extra, so the intent field must already be set.
	 */
	@SuppressWarnings("deprecation")
	private void initDispaly(){
		setLeftText(true);
		setCenter(true, "编辑房源");
		// 下一步
		aq.id(R.id.secend_house_add_deal_next_btn).clicked(this);
		// 佣金
		commissionEdittext = (EditText) aq.id(R.id.commission_edittext).getView();
		// 小区
		communityTextView = (TextView) aq.id(R.id.secend_house_add_deal_community_tv).getView();
		communityTextView.setOnClickListener(this);

		ownernameEditText = (EditText) aq.id(R.id.ownername_edittext).getView();
		ownertelEditText = (EditText) aq.id(R.id.ownertel_edittext).getView();
		commissionRelativelayout = aq.id(R.id.commission_relativelayout).getView();
		secendHouseAddDealCommissionTextview = (TextView) aq.id(R.id.secend_house_add_deal_commission_tv).getView();
		// 获取	标识符
		String flag = intent.getStringExtra("flag");
		// With the "source" flag the commission row is hidden and gets no click listener.
		if("source".equals(flag)){
			commissionRelativelayout.setVisibility(View.GONE);
		}else{
			commissionRelativelayout.setOnClickListener(this);
		}
		
		// 户型
		aq.id(R.id.housetype_relativelayout).clicked(this);
		houseTypeTextView = (TextView) aq.id(R.id.secend_house_add_deal_house_type_tv).getView();
		
		llCommissionPrice = aq.id(R.id.ll_commission_price).getView();
		symbol = (TextView) aq.id(R.id.symbol).getView();

		//朝向	R.id.house_direction_relativelayout
		directionTextView = (TextView) aq.id(R.id.secend_house_add_deal_house_direction_tv).getView();
		aq.id(R.id.house_direction_relativelayout).clicked(this);
		// 下一步
		aq.id(R.id.secend_house_add_deal_next_btn).clicked(this);
		// 售价
		priceEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_price_tv).getView();
		// 面积
		areaEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_area).getView();
		// 单元
		unitNumEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_unit_num).getView();
		// 楼层
		floorEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_floor_edit1).getView();
		// 总楼层
		allfloorEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_floor_edit).getView();
		// 楼号
		codeEditText1 = (EditText) aq.id(R.id.secend_house_add_deal_house_code_edit1).getView();
		// 房号
		codeEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_code_edit).getView();
		// 详细信息
		detailMsg = aq.id(R.id.detail_msg).getView();
		detailMsg.setOnClickListener(this);
		
		// 房源类型		
		housesourceTextView = (TextView) aq.id(R.id.secend_house_add_deal_housesource_tv).getView();
		housesourceTextView.setOnClickListener(this);

		decorateTextView = (TextView) aq.id(R.id.secend_house_add_deal_decorate_tv).getView();
		decorateTextView.setOnClickListener(this);
		// 房屋情况
		houseDescriptionEditText = (EditText) aq.id(R.id.housedescription_edittext).getView();
		edudescriptionEditText = (EditText) aq.id(R.id.edudescription_edittext).getView();
		decorationdescriptionEditText = (EditText) aq.id(R.id.decorationdescription_edittext).getView();
		gridView = (MyGridView) aq.id(R.id.o2o_shop_product_release_img_gridview).getView();
		fidLst = new ArrayList<PublishLease.Pics>();
		fileList = new ArrayList<String>();
		imgLst = new ArrayList<String>();
		// Starts with only the "1" add cell; initData inserts loaded pictures in front of it.
		imgLst.add("1");
	    adapter = new GridAdapter(this);
	    gridView.setAdapter(adapter);
	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	   @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	 long id) {
	     // Only a tap on the last cell while it is the add cell opens the picker; taps on pictures
	     // do nothing here.
	     if(("1".equals(imgLst.get(imgLst.size()-1)))&&(position ==  imgLst.size()-1)){
	    	 ImagePickerDialog dialog = new ImagePickerDialog(SecondhandEditHouseSourceActivity.this,rootView, false, new ImagePickerDialog.Callback() {

	 			@Override
	 			public void onResult(File file) {
	 				ArrayList<String> paths = new ArrayList<String>();
	 				if(file != null){
	 					// imgLst gets a file URI for the image loader and fileList gets the
	 					// absolute path for upload, one entry each for the picked file.
	 					String path = Uri.fromFile(file).toString();	 
	 					paths.add(path);
	 					paths.add("1");
	 					imgLst.remove(imgLst.size()-1);
	 					imgLst.addAll(paths);
	 					if(imgLst.size()>9){
	 						imgLst.remove(imgLst.size()-1);
	 					}
	 					fileList.add(file.getAbsolutePath());
		        	     adapter.notifyDataSetChanged();
	 				}
	     	       
	 			}
	 			
	 			@Override
	 			public void onMultiResult(File[] files) {
	 				if(files == null || files.length <= 0){
	 					return;
	 				}
	 				ArrayList<String> paths = new ArrayList<String>();
	 				for(int i = 0; i < files.length; i ++){
	 				String path = Uri.fromFile(files[i]).toString();	 
					paths.add(path);
					fileList.add(files[i].getAbsolutePath());
	 				}
				    paths.add("1");
		            imgLst.remove(imgLst.size()-1);
					imgLst.addAll(paths);			
					// Drops the add cell once the grid holds 10 entries, that is 9 pictures.
					if(imgLst.size()>9){
			        	imgLst.remove(imgLst.size()-1);
			        }
		        	adapter.notifyDataSetChanged();	
	 			}

	 			@Override
	 			public void onCancel() {
	 				
	 			}
	 		});
	 		// Limits multi-select to the free slots: the picture count is imgLst.size()-1, so with
	 		// 3 pictures plus the add cell 6 more may be picked.
	 		dialog.multi(9-(imgLst.size()-1)).show(Gravity.BOTTOM, 0, 0);		    	
	     }
	   }
	});
	  //标签
		tagOne =	(CheckBox) aq.id(R.id.tag_one).getView();
		tagTwo =	(CheckBox) aq.id(R.id.tag_two).getView();
		tagThree =	(CheckBox) aq.id(R.id.tag_three).getView();
		tagFour =	(CheckBox) aq.id(R.id.tag_four).getView();
		tagFive =	(CheckBox) aq.id(R.id.tag_five).getView();
		tagSix =	(CheckBox) aq.id(R.id.tag_six).getView();
		tagSeven =	(CheckBox) aq.id(R.id.tag_seven).getView();
		tagEight =	(CheckBox) aq.id(R.id.tag_eight).getView();
		// 保存
		aq.id(R.id.btn_save).clicked(this);
		// 房源删除
		aq.id(R.id.edit_housesource_delete).clicked(this);
		// 房源暂停
		editHousesourceStop = (TextView) aq.id(R.id.edit_housesource_stop).getView();
		editHousesourceStop.setOnClickListener(this);
 		// The delete and stop row is hidden when auditStatus is "1" and status is "0".
 		if("1".equals(auditStatus)&&"0".equals(status1)){
 			aq.id(R.id.delete_or_stop_relativelayout).visibility(View.GONE);
 		}
		// 房源状态 1 上架,2 已出售,3 暂停
 		if("1".equals(status1)){
 			editHousesourceStop.setText("暂停销售");
 		}else if("3".equals(status1)){
 			editHousesourceStop.setText("恢复销售");
 		}
	}

	@Override
	public void onClick(View v) {
		// Empty intent, used only to open the community picker.
		Intent intent = new Intent();
		switch (v.getId()) {
		// 佣金
		case R.id.commission_relativelayout:
			// Position 0 picks the per-unit mode and any other position the percentage mode. Each
			// choice clears the typed amount, so a number entered under one mode is not sent under
			// the other.
			ShowBottomList.showView(this, "按套计算", commissionStr, new ShowBottomList.OnViewClick() {
				@Override
				public void onViewClick(int position) {
					llCommissionPrice.setVisibility(View.VISIBLE);
					if(position == 0){
						secendHouseAddDealCommissionTextview.setText("按套计算");
						commissionType = "1";
						symbol.setText("元/套");
						commissionEdittext.setText("");
					}else{
						secendHouseAddDealCommissionTextview.setText(commissionStr);
						commissionType = "2";
						symbol.setText("%");
						commissionEdittext.setText("");
					}
					
				}
			});
			break;
		// 详细信息
		case R.id.detail_msg:
			// A tap while the popup is showing only closes it; otherwise a new popup is built on
			// each tap.
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
				return;
			}
			View view = LayoutInflater.from(this).inflate(R.layout.apartment_push_house_detail_msg_popwindow, null);
			popupWindow  = new PopupWindow(this);
			popupWindow.setContentView(view);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.showAsDropDown(detailMsg);
			break;
        // 小区
		case R.id.secend_house_add_deal_community_tv:
			intent.setClass(this, SelectCommunityActivity.class);
			// Request code 1 is matched in onActivityResult to take the chosen community.
			startActivityForResult(intent, 1);
			break;
		// 户型
		case R.id.housetype_relativelayout:
			HouseTypePickerDialog houseTypePickerDialog = new HouseTypePickerDialog();
			houseTypePickerDialog.showPicker(this, new HouseTypePickerDialog.OnDateTimeSetListener() {

				@Override
				public void onDateTimeSet(String houseType, int apartmentOne, int apartmentTwo, int apartmentThree) {
					houseTypeTextView.setText(houseType);
					SecondhandEditHouseSourceActivity.this.apartmentOne = apartmentOne+"";
					SecondhandEditHouseSourceActivity.this. apartmentTwo = apartmentTwo+"";
					SecondhandEditHouseSourceActivity.this. apartmentThree = apartmentThree+"";
				}
			}, new HouseTypePickerDialog.OnDialogDismissListener() {

				@Override
				public void onDialogDismiss() {
				}
			});
			break;
		case R.id.house_direction_relativelayout:
			ArrayList<String> list2 = new ArrayList<String>();
			list2.add("南北");
			list2.add("南");
			list2.add("东南");
			list2.add("东");
			list2.add("东北");
			list2.add("东西");
			list2.add("西北");
			list2.add("北");
			list2.add("西");
			list2.add("西南");
			ShowBottomList.showList(this, list2, 0, new ShowBottomList.OnItemClick() {
				@Override
				public void onItemClick(String title, int position) {
					directionTextView.setText(title);
					// The direction code is the 1-based list position, e.g. "东" at index 3 sends
					// "4".
					direction = (position+1)+"";
				}
			});
			break;
		// 房源类型	
  		case R.id.secend_house_add_deal_housesource_tv:
  			ArrayList<String> list3 = new ArrayList<String>();
			list3.add("普通住宅");
			list3.add("公寓");
			list3.add("别墅");
			list3.add("四合院");
			list3.add("平房");
			list3.add("其他");
			ShowBottomList.showList(this, list3, 0, new ShowBottomList.OnItemClick() {
				@Override
				public void onItemClick(String title, int position) {
					housesourceTextView.setText(title);
					// Same 1-based code, e.g. "别墅" sends "3".
					housesource = (position+1)+"";
				}
			});
  			break;
  		// 装修	
  		case R.id.secend_house_add_deal_decorate_tv:
   			ArrayList<String> list4 = new ArrayList<String>();
   			list4.add("精装修");
   			list4.add("毛坯");
   			list4.add("普通装修");
   			list4.add("豪华装修");
			ShowBottomList.showList(this, list4, 0, new ShowBottomList.OnItemClick() {
				@Override
				public void onItemClick(String title, int position) {
					decorateTextView.setText(title);
					// Same 1-based code, e.g. "毛坯" sends "2".
					decorate = (position+1)+"";
				}
			});
  			break;
  		case R.id.edit_housesource_delete:
  			// 删除房源  status：5 删除
  			updateStatus("5", null);
  			break;
  		case R.id.edit_housesource_stop:
  			// 房源状态 1 上架,2 已出售,3 暂停
  			if("1".equals(auditStatus) && "2".equals(status1)){
  				// 已出售
  				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "房屋已出售");
  				return;
  			}
  			// 如果已上架,就停止销售
  			if("1".equals(status1)){
				String textTwo = "已出售";
				ShowBottomList.showView(this, "买房已付定金", textTwo, "暂时不卖了", new ShowBottomList.OnViewClick() {
				
					@Override
					public void onViewClick(int position) {
						if (position == 1) {
							// position == 1 已出售 ,status:2 已出售
							updateStatus("2", null);
						}else if (position == 0) {
							// 买房已付定金  status：1 上架 stopReason:买房已付定金
		  					updateStatus("1", "买房已付定金");
	  					}else if (position == 2) {
	  						// position == 2 暂时不卖了, status：1 上架 stopReason:暂时不卖了
		     				updateStatus("1", "暂时不卖了");
					     }
				}
				
			});
  			}else if("3".equals(status1)){
  				// 如果已下架,就继续销售
  				updateStatus("1", null);
  			}
  			break;
  		// 保存
  		case R.id.btn_save:
  			// Fields are checked in screen order; the first failing one shows a toast and returns
  			// before any upload or request starts.
  			UpdateSale ed = new UpdateSale();
  			ed.propertyId = propertyId;
  			String commission;
  			// The commission is only checked and sent when GlobalConstants.idType is 5. In
  			// percentage mode the typed number is divided by 100, e.g. "2" is sent as "0.02".
  			if(GlobalConstants.idType == 5){
 				ed.commissionType = commissionType;
 				commission = commissionEdittext.getText().toString().trim();
				if(TextUtils.isEmpty(commission)){
					ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入佣金");
 					return;
 				}
 				if("2".equals(commissionType)){
 					float comm = Float.parseFloat(commission)/100;
 	  				commission = String.valueOf(comm);
 				}
 				ed.commission = commission;
 			}
  			if(TextUtils.isEmpty(regionId)){
				// 小区
  				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请选择小区");
 				  return;
 			}
  			// regionId comes from the loaded detail or the community picker.
  			ed.regionId = regionId;
  			// 业主姓名
  			String name = ownernameEditText.getText().toString().trim();
			if(TextUtils.isEmpty(name)){
				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入业主姓名");
				  return;
			}
  			ed.ownerName = name;
  	  		// 业主电话
  			String tel = ownertelEditText.getText().toString().trim();
			if(TextUtils.isEmpty(tel)){
				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入业主电话");
				  return;
			}
			if(!ApartmentArgumentUtils.phoneCheckout(tel)){
				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "电话号码格式错误");
				  return;
			}
  			ed.ownerTel = tel;
  			// 户型
  			if(TextUtils.isEmpty(apartmentOne)||TextUtils.isEmpty(apartmentTwo)
  					||TextUtils.isEmpty(apartmentThree)||"".equals(apartmentOne)
  					||"".equals(apartmentTwo)||"".equals(apartmentThree)){
    			ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请选择户型");
				  return;
			}
  			ed.apartmentOne = apartmentOne;
  			ed.apartmentTwo = apartmentTwo;
  			ed.apartmentThree = apartmentThree;
  	   	   // 朝向
  			if(TextUtils.isEmpty(direction)){
  				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请选择朝向");
  			    return;
			}
  			ed.faceCode = direction;
 	   	    // 售价
  			String price = priceEditText.getText().toString().trim();
  			if(TextUtils.isEmpty(price)){
  				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入价格");
  				  return;
			}
  			// Converts 万元 back to 元 by moving the point four places, e.g. "125" becomes "1250000".
  			ed.price = new BigDecimal(price).movePointRight(4).toPlainString();
  			// 面积
  			String area = areaEditText.getText().toString().trim();
			if(TextUtils.isEmpty(area)){
				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入面积");
			    return;
			}
  			ed.meterSquare = area;  

  			//单元号
  			String unitNum = unitNumEditText.getText().toString().trim();
			if(TextUtils.isEmpty(unitNum)){
				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入单元号");
				  return;
			}
  			ed.unitNo = unitNum;
  			//所在楼层
  			String floor = floorEditText.getText().toString().trim();
			if(TextUtils.isEmpty(floor)){
				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入所在楼层");
				  return;
			}
  			ed.floor = floor;
  			//楼层数
  			String allfloor = allfloorEditText.getText().toString().trim();
			if(TextUtils.isEmpty(allfloor)){
				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入楼层数");
				  return;
			}
  			ed.totalFloor = allfloor;
  			//楼号
  			String code1 = codeEditText1.getText().toString().trim();
			if(TextUtils.isEmpty(code1)){
				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入楼号");
				  return;
			}
  			ed.buildingNo = code1;
  			// 房间号
  			String code = codeEditText.getText().toString().trim();
			if(TextUtils.isEmpty(code)){
				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入房间号");
				  return;
			}
  			// A size of 1 means only the add cell is left, so there is no picture; with 9 pictures
  			// the size is 9 and the check passes.
  			if(imgLst.size() == 1){
  				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请选择图片");
				  return;
			}
  			//房间号
  			ed.room = code;
  			// 房源类型
  			if(TextUtils.isEmpty(housesource)){
				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请选择房源类型");
				  return;
			}
  			ed.houseType = housesource;
  			// 装修类型
  			if(TextUtils.isEmpty(decorate)){
  				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请选择装修类型");
  				  return;
			}
  			ed.decoration = decorate;
			// 房屋标签
  			ArrayList<String> list=new ArrayList<String>();
  			if(tagOne.isChecked()){
  				list.add("1");
  			}
  			if(tagTwo.isChecked()){
  				list.add("2");
  			}
  			if(tagThree.isChecked()){
  				list.add("3");
  			}
  			if(tagFour.isChecked()){
  				list.add("4");
  			}
  			if(tagFive.isChecked()){
  				list.add("5");
  			}
  			if(tagSix.isChecked()){
  				list.add("6");
  			}
  			if(tagSeven.isChecked()){
  				list.add("7");
  			}
  			if(tagEight.isChecked()){
  				list.add("8");
  			}
  			if(list.isEmpty()){
  				ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请选择房屋标签");
				  return;
  			}
  			ed.tags=list;  
  			// Default head picture id. The handler replaces it with the first fidLst entry when
  			// there is one.
  			ed.headPicId = "6,065f5f29ebe2";
  			// 房屋情况
  			String houseDescription = houseDescriptionEditText.getText().toString().trim();
				if(TextUtils.isEmpty(houseDescription)){
					ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入房屋情况");
					  return;
			}
  			ed.houseDescription = houseDescription;
  			// 学区情况
  			String edudescription = edudescriptionEditText.getText().toString().trim();
				if(TextUtils.isEmpty(edudescription)){
					ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入学区情况");
					  return;
			}
  			ed.eduDescription = edudescription;
  			// 装修情况
  			String decorationdescription = decorationdescriptionEditText.getText().toString().trim();
				if(TextUtils.isEmpty(decorationdescription)){
					ToastUtil.show(SecondhandEditHouseSourceActivity.this, "请输入装修情况");
					  return;
			}
  			ed.decorationDescription = decorationdescription;
  			// 图片上传
  		    loadingDialog = WeiXinLoadingDialog.show(SecondhandEditHouseSourceActivity.this);
  		    loadingDialog.setCanceledOnTouchOutside(false);
  			// Runs once postImage passes the end of fileList; by then fidLst holds the loaded ids
  			// followed by the new ones.
  			handler = new Handler(){
  				@Override
  				public void handleMessage(Message msg) {
  					ed.pics = fidLst;
  					if(fidLst != null && fidLst.size() > 0){
  	  	  				ed.headPicId = fidLst.get(0).picId;
  	  	  			}
  					updateSaleData(ed);
  				};
  			};
  			uploadPos = 0;
  			postImage();
			break;
 		}
	}
	
	/**
	 * Sends the update. The loading dialog is cancelled first, so it closes even on abort or a
	 * failed response, and those two cases show no message. Code "1" returns RESULT_OK and closes
	 * the screen, and any other code shows the server's message.
	 */
	private void updateSaleData(UpdateSale ed){
		BaseProtocol<BaseResponse> request = XyreApartmentApi.updateSale(ed);
		AjaxCallback<BaseResponse> callback = new AjaxCallback<BaseResponse>(){
			public void callback(String url, BaseResponse object, AjaxStatus status) {
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.cancel();
				}
				if(getAbort()){
					return;
				}
				if(object==null || status.getCode() != 200){
					return;
				}
				if("1".equals(object.code)){
					ToastUtil.show(SecondhandEditHouseSourceActivity.this, "编辑成功");
					setResult(RESULT_OK);
					finish();
				}else{
					ToastUtil.show(SecondhandEditHouseSourceActivity.this, object.message);
				}
			}
		};
		
		request.callback(callback);
		request.execute(aq, -1L);
	}
	
	/**
	 * 
	 * @param status 操作类型 1 上架/暂停切换,2 已出售,5 删除
	 */
	private void updateStatus(String status, String stopReason){
		// Maps the action to the values sent. "1" turns status1 "1" into "3" or "3" into "1" and
		// clears auditStatus; "5" sends no status and auditStatus "5"; "2" sends status "2". Any
		// other case sends an empty status, and other actions keep auditStatus.
		String statusOne = "";
		if ("1".equals(status)){
			// status：1 上架与暂停之间切换
			auditStatus = null;
			if("1".equals(status1)){
				statusOne = "3";
			}else if("3".equals(status1)){
				statusOne = "1";
			}
		}else if ("5".equals(status)){
			// status：5 删除
			statusOne = null;
			// The field is changed before the request, so it keeps this value even if the call
			// fails.
			auditStatus = "5"; 
			
		}else if ("2".equals(status)){
			// status：2 已出售,
			statusOne = "2";
			auditStatus = null;
		}
		loadingDialog = WeiXinLoadingDialog.show(SecondhandEditHouseSourceActivity.this);
		BaseProtocol<BaseResponse> request = XyreApartmentApi.updateStatus(
				"1",
				propertyId, statusOne, stopReason, auditStatus);
		AjaxCallback<BaseResponse> callback = new AjaxCallback<BaseResponse>(){
			public void callback(String url, BaseResponse object, AjaxStatus status) {
				// On abort only the dialog closes; a null body or non-200 status also just closes
				// it, with no message.
				if(getAbort()){
					loadingDialog.cancel();
					return;
				}
				if(object!=null && status.getCode() == 200){
					if("1".equals(object.code)){
						ToastUtil.show(SecondhandEditHouseSourceActivity.this, "操作成功");
						setResult(RESULT_OK);
						finish();
					}else{
						ToastUtil.show(SecondhandEditHouseSourceActivity.this, object.message);
					}
				}
				loadingDialog.cancel();
			};
		};
		request.callback(callback);
		request.execute(aq, -1L);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the community picker's request code 1 is handled; the chosen community sets the
		// label and the regionId sent on save.
		if(requestCode==1 && resultCode==RESULT_OK){
			CommunityList.Community community = (CommunityList.Community) data.getSerializableExtra("community");
			communityTextView.setText(community.name);
			regionId = community.id;
		}
	}
	
	/**
	 * Shows imgLst with its trailing add cell and lets the user remove a picture from imgLst,
	 * fileList and fidLst together.
	 */
	public class GridAdapter extends BaseAdapter {
		
		private LayoutInflater inflater; // 视图容器
		private int selectedPosition = -1;// 选中的位置
		private DisplayImageOptions options;
		 
	    public GridAdapter(Context context) {
	     inflater = LayoutInflater.from(context);
	     // Images with an empty URI show the transparent logo, and loaded bitmaps are cached in
	     // memory.
	     options =  new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.logo_transparent)
	    .cacheInMemory(true)
		.build();
	    }
	    
	  @Override
	    public int getCount() {
	        // The count includes the add cell when it is present.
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

	    public void setSelectedPosition(int position) {
	        selectedPosition = position;
	    }

	    public int getSelectedPosition() {
	        return selectedPosition;
	    }

	   @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // Inflates a new cell on every call and does not reuse convertView.
	        convertView = inflater.inflate(R.layout.apartment_pic_uplaod_griditem,
	                null);
	        ImageView image1 = (ImageView) convertView.findViewById(R.id.gv_item_view);
	        View photo_delete = convertView.findViewById(R.id.photo_delete);
	        final String path = imgLst.get(position);
	        // Only the last cell can be the add cell; it shows the add icon and hides the delete
	        // button.
	        if(position == imgLst.size() -1){
	        	if("1".equals(path)){
	        		image1.setImageResource(R.drawable.add_photo);
	        		photo_delete.setVisibility(View.GONE);	 
	        	}else{
	        		ImageLoader.getInstance().displayImage(path, image1, options);
	        	}
	        }else{
        		ImageLoader.getInstance().displayImage(path, image1, options);
	        }

	        photo_delete.setOnClickListener(new View.OnClickListener() {
	        	 @Override
				public void onClick(View v) {
					if(!"1".equals(path)){ 
						// fileList has 9 entries only when the grid is full and has no add cell,
						// so this delete puts the "1" cell back; otherwise the add cell is already
						// there.
						if((fileList.size() == 9)){
						 	imgLst.remove(position);
				            imgLst.add("1"); 
						}else{
							imgLst.remove(position);
						}
			            notifyDataSetChanged();
		        	    // fileList matches imgLst by position, so the same index is removed from
		        	    // it; fidLst is trimmed only when the index is within its size.
		        	    fileList.remove(position);
		        	    if(position < fidLst.size()){
		        	    	fidLst.remove(position);
		        	    }
					}

				}
	        });

	        return convertView;
	    }
	}
	
	/**
	 * Needs the handler that the save click creates. Each upload callback starts the next step, so
	 * only one upload runs at a time.
	 */
	private void postImage() {
		// Upload chain. "load" entries are skipped without a request, and the other entries are
		// uploaded one at a time in order. Message 100 is sent once uploadPos reaches the end.
		if(fileList == null || uploadPos >= fileList.size()){
			// With nothing to upload the message is sent at once, and the save goes ahead with the
			// existing pictures.
			handler.sendEmptyMessage(100);
			return;
		}
		String filePath = fileList.get(uploadPos);
		if("load".equals(filePath)){
			uploadPos++;
			if(uploadPos >= fileList.size()){
				if(handler != null){
 					handler.sendEmptyMessage(100);
				}
			}else{
 				postImage();
			}
			return;
		}
		AjaxCallback<PostImageResponse> callback = new AjaxCallback<PostImageResponse>() {
			@Override
			public void callback(String url, PostImageResponse object, AjaxStatus status) {
 				// On failure the failed path stays in fileList, while earlier uploads are marked
 				// "load" and their fids kept. Pressing save again therefore resumes from the failed
 				// file.
 				if (object != null && object.fid != null) {
 					PublishLease.Pics lpd=new PublishLease().new Pics();
					lpd.picId = object.fid;
 					fidLst.add(lpd);
					// Uploaded ids are appended after the loaded ones, in upload order, so fidLst
					// order follows fileList for new pictures.
					fileList.set(uploadPos, "load");
					uploadPos++;
					if(uploadPos >= fileList.size()){
		 				if(SecondhandEditHouseSourceActivity.this.handler != null){
		 					SecondhandEditHouseSourceActivity.this.handler.sendEmptyMessage(100);
		 				}
					}else{
 						postImage();
					}
 				} else {
 					// 取消加载框
 					loadingDialog.cancel();
 					CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败，网络连接异常！");
 				}
			};
		};
		
		XyreResApi.postImage(filePath).callback(callback).execute(aq);
 	}

}
