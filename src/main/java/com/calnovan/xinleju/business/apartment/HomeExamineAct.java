/*
 * Shows one property audit record passed in the "bean" extra and lets the user accept or reject
 * it. The "type" extra ("1" or "2", which the comments call second-hand sale and rent) and the
 * record's recommendType decide, in initDispaly, which rows and whether the house-detail link are
 * shown. Accepting sends audit status "1"; rejecting first opens ShowBottomList for a reason and
 * then sends "2" with that reason. Both go through initData, which returns RESULT_OK to the caller
 * and closes the screen when the server code is "1", and otherwise shows the server's message.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.BaseResponse;
import com.calnovan.xinleju.business.apartment.bean.PropertyAuditList;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ToastUtil;

import java.util.Date;

/**
 * 房屋审核
 * 
 *
 */
public class HomeExamineAct extends ApartmentBaseActivity implements View.OnClickListener{

	private AQuery aq;
	private Intent intent;
	private PropertyAuditList.PropertyAudit propertyAudit;
	private String auditStatus;
	/**
	 * Audit statuses for which initDispaly hides the check bar.
	 */
	private String auditStatusOne = "1";
    private String auditStatusTwo = "2";
    private String auditStutasFive = "5";
    private String type;
    /**
     * Taken from the record and sent as the id of the audit request in initData.
     */
    private String recommendId;
	private TextView typeTextview;
	private TextView communityTextview;
	private TextView nameTextview;
	private TextView telTextview;
	private TextView recommendPersonTextview;
	private TextView recommendTelTextview;
	private TextView recommendTimeTextview;
	private TextView recommendBuildingTextview;
	private TextView recommendHousetypeTextview;
	private TextView recommendRenttypeTextview;
	private TextView refuseReasonTextview;
	private View recommendHousetypeLinearlayout;
	private View recommendRenttypeLinearlayout;
	private View refuseReasonLinearlayout;
	private View recommendPersonLinearlayout;
	private View recommendTelLinearlayout;
	private View recommendTimeLinearlayout;
	private View houseDetailLinearlayout;
	/**
	 * Copied from the record; it chooses which rows show and is passed as "sourceType" to the
	 * detail screen.
	 */
	private String recommendType;
	private String propertyId;
	private String regionName;
	private TextView recommendTimeText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_examine_act);
		aq = new AQuery(this);
		intent = getIntent();
		// May be null; in that case no record fields are filled in, and recommendId stays null for
		// any audit request.
		propertyAudit = (PropertyAuditList.PropertyAudit) intent.getSerializableExtra("bean");
		type = intent.getStringExtra("type");	
		initDispaly();
	
	}

	private void initDispaly() {
		setLeftText(true);
		setCenter(true, "房屋审核");
		recommendPersonLinearlayout = aq.id(R.id.recommend_person_linearlayout).getView();
		recommendTelLinearlayout = aq.id(R.id.recommend_tel_linearlayout).getView();
		typeTextview = (TextView) aq.id(R.id.type_textview).getView();
		communityTextview = (TextView) aq.id(R.id.community_textview).getView();
		nameTextview = (TextView) aq.id(R.id.name_textview).getView();
		telTextview = (TextView) aq.id(R.id.tel_textview).getView();
		recommendPersonTextview = (TextView) aq.id(R.id.recommend_person_textview).getView();
		recommendTelTextview = (TextView) aq.id(R.id.recommend_tel_textview).getView();
		recommendTimeTextview = (TextView) aq.id(R.id.recommend_time_textview).getView();
		recommendTimeText = (TextView) aq.id(R.id.recommend_time_text).getView();
		
		houseDetailLinearlayout = aq.id(R.id.house_detail_linearlayout).getView();
		recommendBuildingTextview = (TextView) aq.id(R.id.recommend_building_textview).getView();
		recommendHousetypeLinearlayout = aq.id(R.id.recommend_housetype_linearlayout).getView();
		recommendHousetypeTextview = (TextView) aq.id(R.id.recommend_housetype_textview).getView();
		recommendRenttypeLinearlayout = aq.id(R.id.recommend_renttype_linearlayout).getView();
		recommendRenttypeTextview = (TextView) aq.id(R.id.recommend_renttype_textview).getView();
		recommendTimeLinearlayout = aq.id(R.id.recommend_time_linearlayout).getView();
		
		refuseReasonLinearlayout = aq.id(R.id.refuseReason_linearlayout).getView();
		refuseReasonTextview = (TextView) aq.id(R.id.refuseReason_textview).getView();
		
		if (propertyAudit != null) {
			auditStatus = propertyAudit.auditStatus;
			//这些状态下隐藏审核按钮
			if (auditStatusOne.equals(auditStatus) || auditStatusTwo.equals(auditStatus) || auditStutasFive.equals(auditStatus)) {
				aq.id(R.id.check_relativelayout).visibility(View.GONE);
			}
			if("2".equals(auditStatus)){//已驳回界面显示驳回的驳回原因
				refuseReasonLinearlayout.setVisibility(View.VISIBLE);
				refuseReasonTextview.setText(propertyAudit.refuseReason);				
			}
			
			typeTextview.setText(propertyAudit.recommendTypeName);
			regionName = propertyAudit.regionName;
			communityTextview.setText(regionName);
			nameTextview.setText(propertyAudit.ownerName);
			telTextview.setText(propertyAudit.ownerTel);
			
			String createTime = propertyAudit.createTime;
			if (!TextUtils.isEmpty(createTime)) {
				// createTime is epoch milliseconds as a decimal string; Long.parseLong throws on
				// any other text.
				recommendTimeTextview.setText(DateUtil.dateToStr(new Date(Long.parseLong(createTime))));
			}
			
			// Null parts print as "null" in this concatenation.
			recommendBuildingTextview.setText(propertyAudit.buildingNo + "号楼" + propertyAudit.unitNo + "单元" + propertyAudit.room + "室");
			recommendPersonTextview.setText(propertyAudit.recommendName);
			recommendTelTextview.setText(propertyAudit.recommendTel);
			recommendId = propertyAudit.recommendId;
			recommendType = propertyAudit.recommendType;
			propertyId = propertyAudit.propertyId;//详情页面使用
			// Types other than "1" and "2" skip both branches, so every optional row stays as laid
			// out.
			if ("1".equals(type)) {//二手房
				recommendRenttypeLinearlayout.setVisibility(View.GONE);
				recommendHousetypeTextview.setText(propertyAudit.apartmentOne + "室" + propertyAudit.apartmentTwo + "厅" + propertyAudit.apartmentThree + "卫");
				houseDetailLinearlayout.setVisibility(View.GONE);
				// The link is hidden first and then shown again only for recommendType "2", so it
				// stays hidden for every other value.
				if ("2".equals(recommendType)) {//只有2可以点击查看房源详情
					recommendTimeText.setText("委托时间");
					houseDetailLinearlayout.setVisibility(View.VISIBLE);
					houseDetailLinearlayout.setOnClickListener(this);
					recommendPersonLinearlayout.setVisibility(View.GONE);
					recommendTelLinearlayout.setVisibility(View.GONE);
				}
			}else if ("2".equals(type)) {//出租
				String leaseType = propertyAudit.leaseType;
				// Other leaseType values leave the rent type text unchanged.
				if ("1".equals(leaseType)) {
					recommendRenttypeTextview.setText("整租");
				}else if ("2".equals(leaseType)) {
					recommendRenttypeTextview.setText("合租");
				}
				recommendHousetypeLinearlayout.setVisibility(View.GONE);
				recommendTimeLinearlayout.setVisibility(View.GONE);
				// For rent records, "2" and "3" both show the detail link and hide the recommender
				// rows; "1" hides the link; other values leave the layout's default.
				if ("1".equals(recommendType)) {
					houseDetailLinearlayout.setVisibility(View.GONE);
				}else if ("2".equals(recommendType)) {
					houseDetailLinearlayout.setVisibility(View.VISIBLE);
					houseDetailLinearlayout.setOnClickListener(this);
					recommendPersonLinearlayout.setVisibility(View.GONE);
					recommendTelLinearlayout.setVisibility(View.GONE);
				}else if ("3".equals(recommendType)) {
					houseDetailLinearlayout.setVisibility(View.VISIBLE);
					houseDetailLinearlayout.setOnClickListener(this);
					recommendPersonLinearlayout.setVisibility(View.GONE);
					recommendTelLinearlayout.setVisibility(View.GONE);
				}
			}
		}
		// Set whether or not a record was passed in.
		aq.id(R.id.accept_textview).clicked(this);
		aq.id(R.id.nopass_textview).clicked(this);
	}
	
	//auditStatus 审核状态,1.通过审核 2.不通过
	private void initData(String auditStatus,String dismissedReasons) {
		// This local name shadows the propertyAudit field, and the auditStatus parameter shadows
		// the field of that name; neither field is changed here.
		BaseProtocol<BaseResponse> propertyAudit = XyreApartmentApi.propertyAudit(type, recommendId, auditStatus, dismissedReasons);
		propertyAudit.callback(new AjaxCallback<BaseResponse>() {

			@Override
			public void callback(String url, BaseResponse object, AjaxStatus status) {
				// A failed or aborted request shows nothing. An HTTP 200 with a body is still
				// checked for the app-level code "1".
				if (!getAbort() && object != null && status.getCode() == 200) {
					if ("1".equals(object.code)) {
						ToastUtil.show(HomeExamineAct.this, "操作成功");
						setResult(RESULT_OK);
						finish();
					}else {
						ToastUtil.show(HomeExamineAct.this, object.message);
					}
				}
			}
		});
		propertyAudit.execute(aq, -1L);
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.house_detail_linearlayout:
			Intent intent2 = new Intent();
			// Any type other than "1", including null, opens the rent detail screen.
			if ("1".equals(type)) {//二手房
				intent2.setClass(this, SecondhandHouseDetailActivity.class);
			}else {//出租
				intent2.setClass(this, RentHouseDetailActivity.class);
			}
			intent2.putExtra("title", regionName);
			intent2.putExtra("propertyId", propertyId);
			// recommendType is forwarded so the detail screen gets the same source type.
			intent2.putExtra("sourceType", recommendType);
			startActivity(intent2);
			break;
		case R.id.accept_textview://点击受理
			// Acceptance sends no reason.
			initData("1",null);
			break;
		case R.id.nopass_textview://点击驳回
			ShowBottomList.showView(HomeExamineAct.this, new ShowBottomList.OnReasonClick() {
				@Override
				public void onReasonClick(String dismissedReasons) {
					// The reject request is sent only from this callback, once a reason has been
					// picked.
					initData("2",dismissedReasons);
				}
			});
			break;
		}
	}
	
	
}
