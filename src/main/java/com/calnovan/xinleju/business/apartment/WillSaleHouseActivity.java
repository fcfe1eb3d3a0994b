/*
 * Collects the details of a second-hand house listing from a form, checks them in a fixed order,
 * and packs them into a PublishSale that is handed to ScendHouseAddSourceActivity. The picker
 * callbacks (commission mode, orientation, house type) and the community-selection result store
 * their choices in fields. The next button then reads those fields together with the text inputs.
 * When GlobalConstants.idType is 5 the commission row is shown and a commission becomes required.
 * The form closes itself when the follow-up screen returns result code 1.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.CommunityList;
import com.calnovan.xinleju.business.apartment.bean.PublishSale;
import com.calnovan.xinleju.common.utils.ApartmentArgumentUtils;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.HouseTypePickerDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 说明： 我要卖房  -> 发布二手房
 */
public class WillSaleHouseActivity extends ApartmentBaseActivity implements View.OnClickListener {
    /**
     * commissionEdittext holds a bare number whose unit depends on commissionType: yuan per unit,
     * or a percentage that is divided by 100 on submit.
     */
    private EditText unitNumEditText,commissionEdittext;
    private EditText priceEditText, areaEditText, floorEditText, allfloorEditText, codeEditText1, codeEditText;
    private View commissionRelativelayout, llCommissionPrice;
    private TextView houseTypeTextView, directionTextView, communityTextView, secendHouseAddDealCommissionTextview ,symbol;
    private EditText ownernameEditText, ownertelEditText;
    /**
     * Set only from the community picked in SelectCommunityActivity; while it is empty, submission
     * stops at the community check.
     */
    private String regionId;
    /*朝向*/
    private String direction;
    private String apartmentOne;
    private String apartmentTwo;
    private String apartmentThree;
    /**
     * Reused only to see whether the info popup is showing; a fresh PopupWindow is built each time
     * it is opened.
     */
    private PopupWindow popupWindow;
    private View detailMsg;
    private AQuery aq;
    /**
     * Holds the trimmed commission entry, already converted to a fraction when the percentage mode
     * is active, before it is copied into the PublishSale.
     */
    private String commission ;
    
    //佣金数类型
    private String commissionType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout is inflated with Holo
        // Light.
        setTheme(android.R.style.Theme_Holo_Light);
        setContentView(R.layout.secend_house_add_deal_layout);
        // displayView looks every view up through aq, so aq has to exist before displayView is
        // called.
        aq = new AQuery(this);
        displayView();
    }

    private void displayView() {
        setLeftText(true);
        // Role type 5 gets the publish-listing title and the commission row; other roles get the
        // sell-my-house title.
        if (GlobalConstants.idType == 5) {
            setCenter(true, "发布二手房");
        } else {
            setCenter(true, "我要卖房");
        }


        aq.id(R.id.secend_house_add_deal_next_btn).clicked(this);
        commissionEdittext = (EditText) aq.id(R.id.commission_edittext).getView();
        communityTextView = (TextView) aq.id(R.id.secend_house_add_deal_community_tv).getView();
        communityTextView.setOnClickListener(this);
        ownernameEditText = (EditText) aq.id(R.id.ownername_edittext).getView();
        ownertelEditText = (EditText) aq.id(R.id.ownertel_edittext).getView();
        commissionRelativelayout = aq.id(R.id.commission_relativelayout).getView();
        secendHouseAddDealCommissionTextview = (TextView) aq.id(R.id.secend_house_add_deal_commission_tv).getView();
        // For other roles the row keeps the visibility set in the layout, and the commission block
        // in the submit handler is skipped.
        if (GlobalConstants.idType == 5) {
            commissionRelativelayout.setVisibility(View.VISIBLE);
        }
        commissionRelativelayout.setOnClickListener(this);
        aq.id(R.id.housetype_relativelayout).clicked(this);
        houseTypeTextView = (TextView) aq.id(R.id.secend_house_add_deal_house_type_tv).getView();

        // The amount input row with its unit symbol is revealed only after a commission mode has
        // been chosen in the bottom list.
        llCommissionPrice = aq.id(R.id.ll_commission_price).getView();
        symbol = (TextView)aq.id(R.id.symbol).getView();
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
    }

    @Override
    public void onClick(View view) {
        // One Intent serves the whole switch, but only the community and next-button branches use
        // it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.commission_relativelayout:
                ShowBottomList.showView(this, "按套计算", "按成交价百分比计算", new ShowBottomList.OnViewClick() {
                    @Override
                    public void onViewClick(int position) {
                        llCommissionPrice.setVisibility(View.VISIBLE);
                        // Position 0 is the per-unit option and any other position is the
                        // percentage option. Either choice clears the amount, so a value typed
                        // under one unit is not carried over to the other.
                        if(position ==0){
                            secendHouseAddDealCommissionTextview.setText("按套计算");
                            symbol.setText("元/套");
                            // Code "1" means per unit and "2" means percentage. The submit path
                            // checks for "2" to divide the entry by 100.
                            commissionType ="1" ;
                            commissionEdittext.setText("");
                        }else{
                            secendHouseAddDealCommissionTextview.setText("按成交价百分比计算");
                            symbol.setText("%");
                            commissionType ="2" ;
                            commissionEdittext.setText("");
                        }
                    }
                });
                break;
            case R.id.house_direction_relativelayout:
                ArrayList<String> list = new ArrayList<String>();
                list.add("南北");
                list.add("南");
                list.add("东南");
                list.add("东");
                list.add("东北");
                list.add("东西");
                list.add("西北");
                list.add("北");
                list.add("西");
                list.add("西南");
                // The direction code is the 1-based position in this list, so picking the third
                // entry "东南" (index 2) stores "3". Reordering the list changes the codes that are
                // sent.
                ShowBottomList.showList(this, list, 0, new ShowBottomList.OnItemClick() {
                    @Override
                    public void onItemClick(String name, int index) {
                        directionTextView.setText(name);
                        direction = Integer.toString(index + 1);
                    }
                });
                break;
            case R.id.housetype_relativelayout:
                // A new picker is created on every tap, and its result only reaches this activity
                // through the callback below.
                HouseTypePickerDialog houseTypePickerDialog = new HouseTypePickerDialog();
                houseTypePickerDialog.showPicker(this, new HouseTypePickerDialog.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(String houseType, int bedroomNum, int hallNum, int toiletNum) {
                        houseTypeTextView.setText(houseType);
                        // The picker's bedroom, hall and toilet counts go to apartmentOne,
                        // apartmentTwo and apartmentThree in that order. All three stay null until
                        // the picker has been confirmed once.
                        apartmentOne = Integer.toString(bedroomNum);
                        apartmentTwo = Integer.toString(hallNum);
                        apartmentThree = Integer.toString(toiletNum);
                    }
                }, new HouseTypePickerDialog.OnDialogDismissListener() {
                    // Dismissing without confirming leaves the earlier house type values as they
                    // were.
                    @Override
                    public void onDialogDismiss() {
                    }
                });
                break;
            case R.id.secend_house_add_deal_community_tv:
                intent.setClass(this, SelectCommunityActivity.class);
                // Request code 1 is matched in onActivityResult to read back the chosen community.
                startActivityForResult(intent, 1);
                break;
            case R.id.secend_house_add_deal_next_btn:
                // The checks run in order, and the first one that fails shows a toast and returns
                // without launching anything. The partly filled PublishSale is local, so it is
                // simply dropped.
                PublishSale publishSale = new PublishSale();
                if(GlobalConstants.idType == 5){
                	// The mode is copied exactly as stored; only the amount is checked for
                	// emptiness.
                	publishSale.commissionType = this.commissionType ;
                	commission = commissionEdittext.getText().toString().trim();
                	if(TextUtils.isEmpty(commission)){
                		ToastUtil.show(this, "请输入佣金");
                		return ;
                	}
                	if("2".equals(commissionType)){
                		// In percentage mode an entry of "3" becomes 3f/100, which is sent as
                		// "0.03".
                		commission =  String.valueOf(Float.parseFloat(commission)/100);
                	}
                	publishSale.commission = commission ;
                } 
                // The community is checked after the commission, so on a role-5 form with both
                // missing, only the commission toast appears.
                if (TextUtils.isEmpty(regionId)) {
                    ToastUtil.show(this, "请选择小区");
                    return;
                }
                publishSale.regionId = regionId;
                String ownername = ownernameEditText.getText().toString().trim();
                if (TextUtils.isEmpty(ownername)) {
                    ToastUtil.show(this, "请输入业主姓名");
                    return;
                }
                publishSale.ownerName = ownername;
                String tel = ownertelEditText.getText().toString().trim();
                if (TextUtils.isEmpty(tel)) {
                    ToastUtil.show(this, "请输入业主电话");
                    return;
                } else if (!ApartmentArgumentUtils.phoneCheckout(tel)) {
                    ToastUtil.show(this, "电话号码格式错误");
                    return;
                } else {
                    publishSale.ownerTel = tel;
                }
                // TextUtils.isEmpty is true for both null and "", so this blocks submission until
                // the house type picker has been confirmed.
                if (TextUtils.isEmpty(apartmentOne) || TextUtils.isEmpty(apartmentTwo) || TextUtils.isEmpty(apartmentThree) || "".equals(apartmentOne) || "".equals(apartmentTwo) || "".equals(apartmentThree)) {

                    ToastUtil.show(this, "请选择户型");
                    return;
                }
                publishSale.apartmentOne = apartmentOne;
                publishSale.apartmentTwo = apartmentTwo;
                publishSale.apartmentThree = apartmentThree;
                // direction is set only by the orientation list callback.
                if (TextUtils.isEmpty(direction)) {
                    ToastUtil.show(this, "请选择朝向");
                    return;
                }
                publishSale.faceCode = direction;
                String price = priceEditText.getText().toString().trim();
                if (TextUtils.isEmpty(price)) {
                    ToastUtil.show(this, "请输入价格");
                    return;
                }
                // The decimal point is moved four places right, so for a whole-number entry "120"
                // the sent price is "1200000", i.e. ten thousand times the entry.
                publishSale.price = new BigDecimal(price).movePointRight(4).toPlainString();
                String area = areaEditText.getText().toString().trim();
                if (TextUtils.isEmpty(area)) {
                    ToastUtil.show(this, "请输入面积");
                    return;
                }
                // Area, unit number, building number and room are sent exactly as typed and
                // trimmed. Only the floor values are parsed.
                publishSale.meterSquare = area;
                String unitNum = unitNumEditText.getText().toString().trim();
                if (TextUtils.isEmpty(unitNum)) {
                    ToastUtil.show(this, "请输入单元号");
                    return;
                }
                publishSale.unitNo = unitNum;
                String floor = floorEditText.getText().toString().trim();
                if (TextUtils.isEmpty(floor)) {
                    ToastUtil.show(this, "请输入所在楼层");
                    return;
                }
                publishSale.floor = floor;
                String allfloor = allfloorEditText.getText().toString().trim();
                if (TextUtils.isEmpty(allfloor)) {
                    ToastUtil.show(this, "请输入楼层数");
                    return;
                }
                // The floor must lie between 1 and the total floor count. For example, floor 12
                // with total 10 gets the first message, and floor 0 with total 10 gets the second.
                Integer floorNum = Integer.parseInt(floor);
                Integer allfloorNum = Integer.parseInt(allfloor);
                if (floorNum > allfloorNum) {
                    ToastUtil.show(this, "请正确输入所在楼层");
                    return;
                }
                if (allfloorNum == 0 || floorNum == 0) {
                    ToastUtil.show(this, "请正确输入楼层信息");
                    return;
                }
                // floor was stored earlier, but totalFloor is stored only after both floor checks
                // pass.
                publishSale.totalFloor = allfloor;
                String code1 = codeEditText1.getText().toString().trim();
                if (TextUtils.isEmpty(code1)) {
                    ToastUtil.show(this, "请输入楼号");
                    return;
                }
                publishSale.buildingNo = code1;
                String code = codeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(this, "请输入房间号");
                    return;
                }
                publishSale.room = code;
                intent.setClass(this, ScendHouseAddSourceActivity.class);
                // The listing travels under the key "publishsale". Request code 0 lets
                // onActivityResult close this form once publishing succeeds.
                intent.putExtra("publishsale", publishSale);
                startActivityForResult(intent, 0);
                break;
            case R.id.detail_msg:
                // A tap opens the popup when none is showing and dismisses it when it is showing.
                // The empty background drawable and setFocusable let the popup also close on an
                // outside touch or the back key.
                if (popupWindow == null || !popupWindow.isShowing()) {
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    View view2 = layoutInflater.inflate(
                            R.layout.apartment_push_house_detail_msg_popwindow, null);
                    popupWindow = new PopupWindow(this);
                    popupWindow.setContentView(view2);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setFocusable(true);
                    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.showAsDropDown(detailMsg);
                } else if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the publishing screen means the flow is finished, so this form closes
        // as well.
        if (requestCode == 0 && resultCode == 1) {
            finish();
        }
        // The selected community arrives as a Serializable extra under "community". Its name fills
        // the label and its id becomes regionId for submission.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            CommunityList.Community community = (CommunityList.Community) data.getSerializableExtra("community");
            communityTextView.setText(community.name);
            regionId = community.id;
        }
    }
}
