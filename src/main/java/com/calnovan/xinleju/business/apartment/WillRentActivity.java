/*
 * Collects the details of a rental listing, validates them in a fixed order, and passes them as a
 * PublishLease to the next screen. displayView binds the fields and routes clicks to onClick.
 * Picker callbacks store each chosen option as a one-based code string in fields such as paytype,
 * leasetype and direction. The community comes back from SelectCommunityActivity through
 * onActivityResult and is kept as regionId. When GlobalConstants.idType is 5, the title changes
 * and a commission field is shown and required. The next button stops at the first missing or
 * invalid field with a toast, and a result code of 1 from the following screen closes this one
 * too.
 */
package com.calnovan.xinleju.business.apartment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.CommunityList.Community;
import com.calnovan.xinleju.business.apartment.bean.PublishLease;
import com.calnovan.xinleju.common.utils.ApartmentArgumentUtils;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ShowBottomList.OnItemClick;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.HouseTypePickerDialog;

import java.util.ArrayList;

public class WillRentActivity extends ApartmentBaseActivity implements OnClickListener{
	private AQuery aq;
	private TextView communityTextView;
	private EditText ownernameEditText,ownertelEditText,commissionEdittext;
	private TextView houseTypeTextView,directionTextView;
	private EditText priceEditText,areaEditText,unitNumEditText,floorEditText,allfloorEditText,codeEditText1,codeEditText;
	/**
	 * Picker selections start as null until their picker reports a choice, and the submit checks
	 * treat null as missing.
	 */
	private String regionId,paytype,leasetype,apartmentOne,apartmentTwo,apartmentThree,direction,commission;
	private TextView paytypeTextView,leasetypeTextView;
	private View detailMsg,commissionRelativelayout,llCommissionPrice;
	/**
	 * Kept between clicks so that a second tap on the hint closes the popup instead of opening
	 * another.
	 */
	private PopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light);
		setContentView(R.layout.secend_house_add_hire_layout);
		aq = new AQuery(this);
		displayView();
	}
	private void displayView(){
		setLeftText(true);
		if(GlobalConstants.idType==5){
			setCenter(true, "发布租房");
		}else{
			setCenter(true, "我要租房");
		}
		aq.id(R.id.secend_house_add_deal_next_btn).clicked(this);
		commissionEdittext = ((EditText)aq.id(R.id.commission_edittext).getView());
		communityTextView = (TextView) aq.id(R.id.secend_house_add_deal_community_tv).getView();
		communityTextView.setOnClickListener(this);
		ownernameEditText = (EditText)aq.id(R.id.ownername_edittext).getView();
		ownertelEditText = (EditText)aq.id(R.id.ownertel_edittext).getView();
		commissionRelativelayout = aq.id(R.id.commission_relativelayout).getView();
		// The commission row is made visible only for idType 5, which matches the commission check
		// on submit; for other types the layout's own visibility stands.
		if(GlobalConstants.idType==5){
			commissionRelativelayout.setVisibility(View.VISIBLE);
		}
		commissionRelativelayout.setOnClickListener(this);
		aq.id(R.id.housetype_relativelayout).clicked(this);
		houseTypeTextView = (TextView) aq.id(R.id.secend_house_add_deal_house_type_tv).getView();
		llCommissionPrice = aq.id(R.id.ll_commission_price).getView();
		directionTextView = (TextView) aq.id(R.id.secend_house_add_deal_house_direction_tv).getView();
		directionTextView.setOnClickListener(this);
		aq.id(R.id.secend_house_add_deal_next_btn).clicked(this);
		priceEditText = (EditText)aq.id(R.id.secend_house_add_deal_house_price_tv).getView();
		areaEditText = (EditText)aq.id(R.id.secend_house_add_deal_house_area).getView();
		unitNumEditText = (EditText)aq.id(R.id.secend_house_add_deal_house_unit_num).getView();
		floorEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_floor_edit1).getView();
		allfloorEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_floor_edit).getView();
		codeEditText1 = (EditText) aq.id(R.id.secend_house_add_deal_house_code_edit1).getView();
		codeEditText = (EditText) aq.id(R.id.secend_house_add_deal_house_code_edit).getView();
		paytypeTextView = (TextView) aq.id(R.id.paytype_textview).getView();
		leasetypeTextView = (TextView) aq.id(R.id.leasetype_textview).getView();
		paytypeTextView.setOnClickListener(this);
		leasetypeTextView.setOnClickListener(this);
		detailMsg = aq.id(R.id.detail_msg).getView();
		detailMsg.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// A new intent is built on every click, but only the community branch and the next-button
		// branch use it.
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.detail_msg://显示详细信息
			if (popupWindow!=null&&popupWindow.isShowing()) {
				popupWindow.dismiss();
			}else {
				View layout = LayoutInflater.from(this).inflate(R.layout.apartment_push_house_detail_msg_popwindow, null);
				TextView contentTextView = (TextView)layout.findViewById(R.id.content); 
				contentTextView.setText("可根据整租合租等情况设置相应奖励，如填写“半月房租”");
				popupWindow = new PopupWindow(this);
				popupWindow.setContentView(layout);
				// A background together with focus lets the popup close when the user touches
				// outside it or presses back.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());  
				popupWindow.setFocusable(true);  
				popupWindow.setWidth(LayoutParams.MATCH_PARENT);
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT); 
				popupWindow.showAsDropDown(detailMsg);
			}
			break;
		case R.id.secend_house_add_deal_community_tv://选择意向小区
			intent.setClass(this, SelectCommunityActivity.class);
			// Request code 1 routes the picked community to the matching branch of
			// onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.paytype_textview://交租方式
			final ArrayList<String> payList = new ArrayList<String>();
			payList.add("押一付一");
			payList.add("押二付一");
			payList.add("押三付一");
			payList.add("押一付二");
			payList.add("押二付二");
			payList.add("押一付三");
			payList.add("半年付");
			payList.add("年付");
			payList.add("面议");
			ShowBottomList.showList(this, payList, 0, new OnItemClick() {
				
				@Override
				public void onItemClick(String item, int position) {
					paytypeTextView.setText(item);
					// Codes are one-based list positions; for example, tapping 押三付一 at index 2
					// stores "3".
					paytype = Integer.toString(position+1);
				}
			});
			break;
		case R.id.leasetype_textview://出租类型
			final ArrayList<String> leaseList = new ArrayList<String>();
			leaseList.add("整租");
			leaseList.add("合租");
			ShowBottomList.showList(this, leaseList, 1, new OnItemClick() {
				
				@Override
				public void onItemClick(String item, int position) {
					leasetypeTextView.setText(item);
					// 整租 maps to "1" and 合租 to "2".
					leasetype = Integer.toString(position+1);
				}
			});
			break;
			//户型布局点击
		case R.id.housetype_relativelayout:
			HouseTypePickerDialog dialog = new HouseTypePickerDialog();
			dialog.showPicker(this, new HouseTypePickerDialog.OnDateTimeSetListener() {
				@Override
				public void onDateTimeSet(String result, int first, int secend,
						int third) {
					houseTypeTextView.setText(result);
					// The three picker numbers are stored as strings, and all three must be set
					// before the form can be submitted.
					apartmentOne = Integer.toString(first);
					apartmentTwo = Integer.toString(secend);
					apartmentThree = Integer.toString(third);
				}
			}, new HouseTypePickerDialog.OnDialogDismissListener() {
				@Override
				public void onDialogDismiss() {
				}
			});
			break;
		case R.id.secend_house_add_deal_house_direction_tv://朝向
			String []directions = {"南北","南","东南","东","东北","东西","西北","北","西","西南"};
			final ArrayList<String> directionList = new ArrayList<String>();
			for(int i = 0;i<directions.length;i++){
				directionList.add(directions[i]);
			}
			ShowBottomList.showList(this, directionList, 0, new OnItemClick() {
				
				@Override
				public void onItemClick(String item, int position) {
					directionTextView.setText(item);
					// Codes are one-based indexes into the ten directions; for example, 东 at index
					// 3 becomes "4".
					direction = Integer.toString(position+1);
				}
			});
			break;
		case R.id.secend_house_add_deal_next_btn:
			// Checks run top to bottom. Each failure shows a toast and breaks out of the switch,
			// so only the first problem is reported and the next screen is not started.
			PublishLease publishLease = new PublishLease();
			if(GlobalConstants.idType==5){
				// Commission is read and required only for idType 5; for other types it stays
				// unset on the lease.
				commission = commissionEdittext.getText().toString().trim();
				if(TextUtils.isEmpty(commission)){
					ToastUtil.show(this, "请输入佣金");
					break;
				}
				publishLease.commission = commission;
			}
			// regionId is set only when a community is picked in SelectCommunityActivity.
			if(TextUtils.isEmpty(regionId)){
				ToastUtil.show(this, "请选择小区");
				break;
			}
			publishLease.regionId = regionId;
			String ownername = ownernameEditText.getText().toString().trim();
			if(TextUtils.isEmpty(ownername)){
				ToastUtil.show(this, "请输入业主姓名");
				break;
			}
			publishLease.ownerName = ownername;
			String tel = ownertelEditText.getText().toString().trim();
			if(TextUtils.isEmpty(tel)){
				ToastUtil.show(this, "请输入业主电话");
				break;
			}
			// The format check runs after the emptiness check, so an empty number gets the input
			// prompt rather than the format error.
			if(!ApartmentArgumentUtils.phoneCheckout(tel)){
				ToastUtil.show(this, "电话号码格式错误");
				break;
			}
			publishLease.ownerTel = tel;
			if(TextUtils.isEmpty(paytype)){
				ToastUtil.show(this, "请选择交租方式");
				break;
			}
			publishLease.payType = paytype;
			if(TextUtils.isEmpty(leasetype)){
				ToastUtil.show(this, "请选择出租类型");
				break;
			}
			publishLease.leaseType = leasetype;
			if(TextUtils.isEmpty(apartmentOne)||TextUtils.isEmpty(apartmentTwo)||TextUtils.isEmpty(apartmentThree)||"".equals(apartmentOne)||"".equals(apartmentTwo)||"".equals(apartmentThree)){
				ToastUtil.show(this, "请选择户型");
				break;
			}
			publishLease.apartmentOne = apartmentOne;
			publishLease.apartmentTwo = apartmentTwo;
			publishLease.apartmentThree = apartmentThree;
			if(TextUtils.isEmpty(direction)){
				ToastUtil.show(this, "请选择朝向");
				break;
			}
			publishLease.faceCode = direction;
			String price = priceEditText.getText().toString().trim();
			if(TextUtils.isEmpty(price)){
				ToastUtil.show(this, "请输入价格");
				break;
			}
			publishLease.price = price;
			String area = areaEditText.getText().toString().trim();
			if(TextUtils.isEmpty(area)){
				ToastUtil.show(this, "请输入面积");
				break;
			}
			publishLease.meterSquare = area;
			String unitNum = unitNumEditText.getText().toString().trim();
			if(TextUtils.isEmpty(unitNum)){
				ToastUtil.show(this, "请输入单元号");
				break;
			}
			publishLease.unitNo = unitNum;
			String floor = floorEditText.getText().toString().trim();
			if(TextUtils.isEmpty(floor)){
				ToastUtil.show(this, "请输入所在楼层");
				break;
			}
			publishLease.floor = floor;
			String allfloor = allfloorEditText.getText().toString().trim();
			if(TextUtils.isEmpty(allfloor)){
				ToastUtil.show(this, "请输入楼层数");
				break;
			}
			// Both floor fields are parsed as ints. For example, floor 12 with 10 total floors
			// fails the first check, and a 0 in either field fails the second.
			int fl = Integer.parseInt(floor);
			int allfl = Integer.parseInt(allfloor);
			if(fl>allfl){
				ToastUtil.show(this, "请正确输入所在楼层");
				break;
			}
			if(allfl==0||fl==0){
				ToastUtil.show(this, "请正确输入楼层信息");
				break;
			}
			publishLease.totalFloor = allfloor;
			String code1 = codeEditText1.getText().toString().trim();
			if(TextUtils.isEmpty(code1)){
				ToastUtil.show(this, "请输入楼号");
				break;
			}
			publishLease.buildingNo = code1;
			String code = codeEditText.getText().toString().trim();
			if(TextUtils.isEmpty(code)){
				ToastUtil.show(this, "请输入房间号");
				break;
			}
			publishLease.room = code;
			// Request code 0 lets onActivityResult close this screen when the next screen answers
			// with result code 1.
			intent.setClass(this, RentHouseAddSourceActivity.class);
			intent.putExtra("publishLease", publishLease);
			startActivityForResult(intent, 0);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from the source screen finishes this form as well.
		if(requestCode == 0 && resultCode == 1){
			finish();
		}
		if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			// The extra holds the Community that SelectCommunityActivity put under "community";
			// its name is shown and its id becomes regionId for submission.
			Community community = (Community) data.getSerializableExtra("community");
			communityTextView.setText(community.name);
			regionId = community.id;
		}
	}
}
