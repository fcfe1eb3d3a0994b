/*
 * A form for recommending a property, with two kinds: apartment_secondhand_radiobutton sets type
 * "1" and apartment_rent_radiobutton sets type "2" and shows the lease-type row. Switching kinds
 * clears every field and choice and slides a half-width indicator. Community comes from
 * SelectCommunityActivity through a result, layout from HouseTypePickerDialog, and lease type from
 * a bottom list; the other fields are typed. Submitting checks the fields in a fixed order and
 * stops at the first missing or invalid one with a toast. It then fills a RecommendCreate and
 * posts it through XyreApartmentApi; a response code of "1" shows a toast and closes the screen,
 * and any other code shows the server message.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.BaseResponse;
import com.calnovan.xinleju.business.apartment.bean.CommunityList;
import com.calnovan.xinleju.business.apartment.bean.RecommendCreate;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.utils.ApartmentArgumentUtils;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.AdActivity;
import com.calnovan.xinleju.common.widget.HouseTypePickerDialog;
import com.calnovan.xinleju.framework.util.Environment;

import java.util.ArrayList;

public class RecommendHouseSourceActivity extends ApartmentBaseActivity implements View.OnClickListener {
	
	/**
	 * Holds "1" or "2" from the bottom list (position + 1); it is null until picked and after a
	 * kind switch.
	 */
	private String leaseType;// 出租类型
	/**
	 * Changed only by the radio group and sent as recommendCreate.type; "2" makes leaseType
	 * required.
	 */
	private String type = "1";
	
	private AQuery aq;

	private TextView communityTextview;
	private TextView typeTextview;
	/** 租住类型 */
	private TextView rentHouseTextview;
	/**
	 * The three layout values from the picker, stored as decimal strings; they are null until
	 * picked and after a kind switch.
	 */
	private String apartmentOne;
	
	private String apartmentTwo;
	private String apartmentThree;
	private EditText ownernameEdittext;
	private EditText ownertelEdittext;
	
	/** 单元号 */
	private EditText houseUnitNum;
	/** 楼号 */
	private TextView codeEdit1;
	/** 房间号 */
	private TextView codeEdit;
	/**
	 * The community id from the picker result, sent as regionId; submission is refused while it is
	 * empty.
	 */
	private String regionId;
	private View apartmentIndicator;
	private RadioGroup apartmentRadiogroup;
	
	/** 出租类型布局 */
	private View llLeasetype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout inflates with Holo Light.
		setTheme(android.R.style.Theme_Holo_Light);
		setContentView(R.layout.recommend_house_source_layout);
		aq = new AQuery(this);
		initDisplay();
	}

	private void initData(RecommendCreate recommendCreate) {
		BaseProtocol<BaseResponse> api = XyreApartmentApi.recommendCreate(recommendCreate);
		api.callback(new AjaxCallback<BaseResponse>() {

			@Override
			public void callback(String url, BaseResponse object, AjaxStatus status) {
				// An aborted request or an empty body is dropped with no message to the user.
				if (getAbort() || object == null)
					return;
				// Only HTTP 200 is acted on, and any other status gives no feedback; within 200
				// the body's own code decides between success and showing its message.
				if (status.getCode() == 200) {
					if("1".equals(object.code)){
						ToastUtil.show(RecommendHouseSourceActivity.this, "推荐成功");
						RecommendHouseSourceActivity.this.finish();
					}else{
						ToastUtil.show(RecommendHouseSourceActivity.this, object.message);
					}
					
				}
			}
		});
		api.execute(aq, -1L);
	}

	private void initDisplay() {
		setLeftText(true);
		setCenter(true, "推荐房源");

		communityTextview = aq.id(R.id.community_textview).getTextView();
		communityTextview.setOnClickListener(this);
		typeTextview = aq.id(R.id.type_textview).getTextView();
		typeTextview.setOnClickListener(this);
		rentHouseTextview = aq.id(R.id.rent_house_textview).getTextView();
		rentHouseTextview.setOnClickListener(this);
		ownernameEdittext = aq.id(R.id.ownername_edittext).getEditText();
		ownernameEdittext.setOnClickListener(this);
		ownertelEdittext = aq.id(R.id.ownertel_edittext).getEditText();
		ownertelEdittext.setOnClickListener(this);
		houseUnitNum = aq.id(R.id.house_unit_num).getEditText();
		codeEdit1 = aq.id(R.id.house_code_edit1).getTextView();
		codeEdit1.setOnClickListener(this);
		codeEdit = aq.id(R.id.house_code_edit).getTextView();
		codeEdit.setOnClickListener(this);
		
		aq.id(R.id.apartment_header_right_text).text("关于奖励").clicked(this);
		aq.id(R.id.look_house_order_now_textview).clicked(this);
		llLeasetype = aq.id(R.id.ll_leasetype).getView();
		llLeasetype.setVisibility(View.GONE);
		
		
		apartmentIndicator = aq.id(R.id.indicator).getView();
		//设置指示器宽度为屏幕宽度的一半
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Environment.getInstance().getScreenWidth() / 2,5);
		apartmentIndicator.setLayoutParams(params);
		apartmentRadiogroup = (RadioGroup) aq.id(R.id.apartment_radiogroup).getView();
		apartmentRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Animation animation = null;
				// Every field and stored choice is cleared so one submission never mixes values
				// entered under the other kind.
				communityTextview.setText("");
				typeTextview.setText("");
				rentHouseTextview.setText("");
				ownernameEdittext.setText("");
				ownertelEdittext.setText("");
				houseUnitNum.setText("");
				codeEdit1.setText("");
				codeEdit.setText("");
				regionId = null;
				apartmentOne = apartmentTwo = apartmentThree = null;
				leaseType = null;
				
				switch (checkedId) {
					case R.id.apartment_secondhand_radiobutton:
						// Slides from the right half back to the left; the rent case below slides
						// left to right, and setFillAfter keeps the indicator at the end position
						// after the 300 ms run.
						animation = new TranslateAnimation(Environment.getInstance().getScreenWidth() / 2, 0, 0, 0);
						llLeasetype.setVisibility(View.GONE);
						type = "1";
						break;
					case R.id.apartment_rent_radiobutton:
						animation = new TranslateAnimation(0, Environment.getInstance().getScreenWidth() / 2, 0, 0);
						llLeasetype.setVisibility(View.VISIBLE);
						type = "2";
						break;
					default:
						break;
				}
				animation.setFillAfter(true);
				animation.setDuration(300);
				apartmentIndicator.startAnimation(animation);

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the community case uses this intent.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.apartment_header_right_text:// 关于奖励
				AdActivity.start(RecommendHouseSourceActivity.this, "http://www.estate.example/new/html/2015/Relatedprotocol_0716/135.html");
				break;
			case R.id.community_textview:// 小区
				intent.setClass(RecommendHouseSourceActivity.this, SelectCommunityActivity.class);
				// The picked community comes back through onActivityResult.
				startActivityForResult(intent, 1);
				break;
			case R.id.type_textview:
				HouseTypePickerDialog dialog = new HouseTypePickerDialog();
				dialog.showPicker(this, new HouseTypePickerDialog.OnDateTimeSetListener() {

					@Override
					public void onDateTimeSet(String type, int one, int two, int three) {
						typeTextview.setText(type);
						// Each picker value is stored as a decimal string and is never empty once
						// set. The check below therefore fails only while the picker has not been
						// used yet (null).
						apartmentOne = one + "";
						apartmentTwo = two + "";
						apartmentThree = three + "";
					}
				}, new HouseTypePickerDialog.OnDialogDismissListener() {

					@Override
					public void onDialogDismiss() {
					}
				});
				break;
			case R.id.look_house_order_now_textview:// 立即预约
				RecommendCreate recommendCreate = new RecommendCreate();
				// Checks run in this order: community, layout, name, phone, unit, building, room,
				// and last, only for type "2", lease type; the first failure returns with the form
				// unchanged.
				if (TextUtils.isEmpty(regionId)) {
					ToastUtil.show(RecommendHouseSourceActivity.this, "请选择小区");
					return;
				}else{
					recommendCreate.regionId = regionId;
				}
				if (TextUtils.isEmpty(apartmentOne) || TextUtils.isEmpty(apartmentTwo) || TextUtils.isEmpty(apartmentThree)||
						apartmentOne.equals("") || apartmentTwo.equals("") || apartmentThree.equals("")) {
					ToastUtil.show(RecommendHouseSourceActivity.this, "请选择户型");
					return;
				}else{
					recommendCreate.apartmentOne = apartmentOne;
					recommendCreate.apartmentTwo = apartmentTwo;
					recommendCreate.apartmentThree = apartmentThree;
				}
				String name = ownernameEdittext.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					ToastUtil.show(RecommendHouseSourceActivity.this, "请输入姓名");
					return;
				}else{
					recommendCreate.ownerName = name;
				}
				String tel = ownertelEdittext.getText().toString().trim();
				if (TextUtils.isEmpty(tel)) {
					ToastUtil.show(RecommendHouseSourceActivity.this, "请输入电话号码");
					return;
				}else{
					// A number that fails phoneCheckout shows a format toast and stops the
					// submission.
					if (ApartmentArgumentUtils.phoneCheckout(tel)) {
						recommendCreate.ownerTel = tel;
					} else {
						ToastUtil.show(RecommendHouseSourceActivity.this, "电话号码格式错误");
						return;
					}
				}
				String unit = houseUnitNum.getText().toString().trim();
				if (TextUtils.isEmpty(unit)) {
					ToastUtil.show(RecommendHouseSourceActivity.this, "请输入单元号");
					return;
				}else{
					recommendCreate.unitNo = unit;
				}
				// The value from codeEdit1 is sent as buildingNo, and the value from codeEdit
				// below is sent as room.
				String code1 = codeEdit1.getText().toString().trim();
				if (TextUtils.isEmpty(code1)) {
					ToastUtil.show(RecommendHouseSourceActivity.this, "请输入楼号");
					return;
				}else{
					recommendCreate.buildingNo = code1;
				}
				String code = codeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					ToastUtil.show(RecommendHouseSourceActivity.this, "请输入房间号");
					return;
				}else{
					recommendCreate.room = code;
				}
				recommendCreate.type = type;
				// Lease type is required and sent only for type "2"; for "1" it is left unset on
				// the request.
				if("2".equals(type)){
					if (TextUtils.isEmpty(leaseType)) {
						ToastUtil.show(RecommendHouseSourceActivity.this, "请选择出租类型");
						return;
					} else {
						recommendCreate.leaseType = leaseType;
					}
				}
				
				initData(recommendCreate);
				break;
			case R.id.rent_house_textview:// 出租类型
				//选择出租类型
				ArrayList<String> list = new ArrayList<String>();
				// List order fixes the codes: position 0 gives leaseType "1" and position 1 gives
				// "2".
				list.add("整租");
				list.add("合租");
				ShowBottomList.showList(this, list, 1, new ShowBottomList.OnItemClick() {
					
					@Override
					public void onItemClick(String str, int position) {
						rentHouseTextview.setText(str);
						// The expression is evaluated left to right, so the number is added before
						// the string: position 1 gives 1 + 1 = 2, then "2".
						leaseType = position+1+""; 
					}
				});
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the community picker started in onClick. Its "community" extra
		// supplies the shown name and the id sent as regionId.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			CommunityList.Community community = (CommunityList.Community) data.getSerializableExtra("community");
			communityTextview.setText(community.name);
			regionId = community.id;
		}
	}
	
}
