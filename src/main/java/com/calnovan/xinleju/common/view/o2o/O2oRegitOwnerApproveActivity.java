/*
 * Owner verification screen. Through ChoosePosition the user picks a city and community, then a
 * building, unit and room. The user picks a role from a toggled list and enters a phone number,
 * plus an 18-character ID number for the owner and family roles. Picking a room asks
 * MerchantRequest for that room's phone on record and shows a masked hint of it. The header's
 * right button checks the inputs and calls ownerAuth, which sends room, building, community, role,
 * phone and ID through XyreO2oApi. The choices live in the select_* fields and group_id, so the
 * room picker needs a community first and submit needs both.
 */
package com.calnovan.xinleju.common.view.o2o;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.fb.util.Log;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.auth.TipAuthDialog;
import com.calnovan.xinleju.business.account.entity.BuildingInfo;
import com.calnovan.xinleju.business.account.entity.CityInfo;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.UnitInfo;
import com.calnovan.xinleju.business.account.mine.entity.HouseCodeInfo;
import com.calnovan.xinleju.business.around.merchant.MerchantRequest;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.bean.o2o.O2oAuthResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oWuyePhoneInfo;
import com.calnovan.xinleju.common.event.UpdateUserInfoEvent;
import com.calnovan.xinleju.common.protocol.XyreO2oApi;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * bReauth, read from the launching intent, decides whether success or the skip action leads on to
 * IndexActivity or just closes this screen.
 */
public class O2oRegitOwnerApproveActivity extends Activity {
    private AQuery aq;

    ImageView iv_choose_sex;

    ImageView houseOwner;
    ImageView houseOwnerFamily;
    ImageView renter;
    Button btn_obtain_code;
    ImageView iv_photo;
    ImageView btn_back;

    TextView tv_submit;
    TextView tv_sex;
    TextView tv_role;
    TextView tv_title;
    TextView tv_house_code;
    TextView tv_city_community;

    CommonListAdapter cityAdapter;
    CommonListAdapter communityAdapter;

    EditText et_idnumber;
    EditText et_neck;
    EditText et_telnumber;

    View ownerDetailMsg;
    View chooseOwnerView;

    WeiXinLoadingDialog wxdialog;

    //定义标志
    boolean isCommunityShow = false;
    boolean isHouseShow = false;
    boolean isRoleShow = false;

    HashMap<String, String> choose = new HashMap<String, String>();

    ChoosePosition choosePosition;


    /*
    * 选择的条件信息
    * */
    CityInfo select_city_info;
    /**
     * Set in groups by the ChoosePosition callbacks: backCommunity sets city and community, and
     * backRoom sets building, unit and room together. So a non-null room means the building is
     * non-null too when ownerAuth reads their ids.
     */
    CommunityInfo select_community_info;
    BuildingInfo select_Building_info;
    UnitInfo select_Unit_info;
    HouseCodeInfo select_HouseCode_info;

    /**
     * Stays -1 until one of the three role rows is tapped, and the submit handler sends it
     * unchanged. Only the owner and family values make the ID number required.
     */
    int group_id = -1; //认证的身份，

    boolean bReauth = false;  // 重新认证？  为 true 时认证后不再进入首页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // aq must exist before initHeader and initDisplay use it. initDisplay must run before
        // houseRoleInit because the role handlers use tv_role and chooseOwnerView, which
        // initDisplay looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o2o_regit_owner_approve);
        aq = new AQuery(this);
        wxdialog = new WeiXinLoadingDialog(this);

        initHeader();
        initDisplay();
        houseRoleInit();
    }
    /**
     * 头部的点击事件
     */
    private void initHeader() {
        // The back arrow only finishes. The right text is the submit button: it runs the checks
        // below in order and stops at the first failure with a short toast.
        new HeaderUtils(aq, R.string.homeowner_auth).
                setLeftImage(R.drawable.header_back, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                })
                .setRightText(R.string.commit, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CharSequence csId = aq.id(R.id.o2o_regit_owner_approve_idnumber_tv).getText();
                        CharSequence csPhone = aq.id(R.id.o2o_regit_owner_approve_telnumber_tv).getText();
                        // The ID number is checked only for the owner and family roles; a renter,
                        // whose ID field is hidden, goes straight to the phone check. Example:
                        // owner role with a 17-character ID stops here.
                        if ((group_id == GlobalConstants.ID_AUTH_OWNER) || (group_id == GlobalConstants.ID_AUTH_FAMILY)) {
                            if (TextUtils.isEmpty(csId) || csId.length() != 18) {   //业主认证 ，和家人认证
                                CommonUtil.toast(Toast.LENGTH_SHORT,"\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7\uff01");
                                return;
                            }
                        }

                        // Every role needs exactly 11 characters in the phone field; only the
                        // length is checked, not that they are digits.
                        if (TextUtils.isEmpty(csPhone) || csPhone.length() != 11) {
                           CommonUtil.toast(Toast.LENGTH_SHORT,"\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\uff01");
                            return;
                        }

                        // Both the community and the room have to be picked before submitting.
                        if (select_community_info == null || select_HouseCode_info == null) {
                            CommonUtil.toast(Toast.LENGTH_SHORT,"\u8bf7\u5148\u9009\u62e9\u5c0f\u533a\u548c\u623f\u53f7\uff01");
                            return;
                        }

                        ownerAuth(csId.toString(), csPhone.toString());
                    }
                });

    }

    private void ownerAuth(String idStr, String phone)
    {
        // Kept in a final local so the callback can cancel it when the response arrives, whether
        // it succeeded or not.
        final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog.show(this);
        AjaxCallback<O2oAuthResponse> callback = new AjaxCallback<O2oAuthResponse>(){
           @Override
            public void callback(String url, O2oAuthResponse object, AjaxStatus status) {
             loadingDialog.cancel();
                // A null response, Message or Head falls to the last else. Otherwise IsSucc equal
                // to "1" in any letter case means success, and anything else shows the server's
                // ErrMsg.
                if ((object != null) &&(object.Message != null)&&(object.Message.Head != null)){
                    if (object.Message.Head.IsSucc.equalsIgnoreCase("1")){ //成功

                        // A first-time verification goes on to IndexActivity, while a
                        // re-verification just closes the screen. UpdateUserInfoEvent is posted
                        // either way so EventBus subscribers learn of the change.
                        if (!bReauth)
                        {
                            Intent intent = new Intent(O2oRegitOwnerApproveActivity.this, IndexActivity.class);
                            startActivity(intent);
                        }

                        finish();

                        EventBus.getDefault().post(new UpdateUserInfoEvent());//更新用户，登录信息

                        CommonUtil.toast(Toast.LENGTH_SHORT,"\u8ba4\u8bc1\u6210\u529f");



                    }else
                    {
                        CommonUtil.toast(Toast.LENGTH_SHORT,object.Message.Head.ErrMsg);
                    }
                }else
                {
                    CommonUtil.toast(Toast.LENGTH_SHORT,"\u8ba4\u8bc1\u5931\u8d25\uff01");
                }
            }
        };
        // This is a static setter, so the 120-second timeout becomes AQuery's default for later
        // requests as well, not only this one.
        AjaxCallback.setTimeout(120 * 1000);
        // Reads select_HouseCode_info, select_Building_info and select_community_info. The submit
        // handler has checked the room and community, and backRoom sets the building together with
        // the room.
        XyreO2oApi.ownerAuthentication(select_HouseCode_info.id,select_Building_info.id,select_community_info.id,group_id,phone,idStr)
                .callback(callback)
                .execute(aq);
    }

    /**
     * Fetches the phone on record for the chosen community and room and writes a masked form into
     * the hint view. With no response or no MobilePhone, the hint is left as it was.
     */
    private void getgetHouseOwnerPhone(int comm_id,int room_id)
    {
       MerchantRequest.getHouseOwnerPhone(comm_id,room_id)
               .callback(new AjaxCallback<O2oWuyePhoneInfo>(){
                   @Override
                   public void callback(String url, O2oWuyePhoneInfo object, AjaxStatus status) {
                      //1.设置底部的 手机号提示

                       if ((object != null) &&(object.Message != null)&&(object.Message.MobilePhone != null)){
                           String hint_phone = object.Message.MobilePhone;
                           byte[] phone_byte = hint_phone.getBytes();
                           // Builds a 13-byte mask of 'x' with dashes at 3 and 8. It copies the
                           // 11th-, 10th- and 8th-from-last characters into 0, 1 and 4, and the
                           // last one into 12. Example: 12345678901 gives 12x-4xxx-xxx1. Each copy
                           // falls back to 'x' when the phone is too short, so short input never
                           // indexes out of range.
                           byte[] des_phone_byte = new byte[13];
                           byte x = 'x';
                           byte line = '-';
                           for (int i= 0;i< des_phone_byte.length;i++){
                               des_phone_byte[i] = x;
                           }
                            des_phone_byte[12] = (phone_byte.length >= 1) ? phone_byte[phone_byte.length - 1] : x;
                            des_phone_byte[8] = line;
                            des_phone_byte[4] = (phone_byte.length >= 8) ? phone_byte[phone_byte.length - 8] : x;
                            des_phone_byte[3] = line;
                            des_phone_byte[1] = (phone_byte.length >= 10) ? phone_byte[phone_byte.length - 10] : x;
                            des_phone_byte[0] = (phone_byte.length >= 11) ? phone_byte[phone_byte.length - 11] : x;
                            aq.id(R.id.o2o_regit_owner_phone_hint).text(new String(des_phone_byte));


                       }
                   }
               })
               .execute(aq);

    }

    private void initDisplay() {
        // The extra name is bReAuth with a capital A. It defaults to false, which means first-time
        // verification.
        bReauth = getIntent().getBooleanExtra("bReAuth",false);



        chooseOwnerView = findViewById(R.id.o2o_regit_owner_approve_owner_list_layout);

        tv_city_community = aq.id(R.id.o2o_regit_owner_approve_community_text).getTextView();
        tv_house_code = aq.id(R.id.o2o_regit_owner_approve_house_text).getTextView();
        tv_role = ((TextView) findViewById(R.id.o2o_regit_owner_approve_rolo_text));

        // Receives picker results. backCommunity stores and shows the city and community. backRoom
        // stores and shows the room, then at once requests that room's phone hint.
        choosePosition = new ChoosePosition(aq, O2oRegitOwnerApproveActivity.this, chooseOwnerView) {
            @Override
            public void backCommunity(CityInfo city, CommunityInfo comm) {
                String city_commint_name = city.province_name + " " + city.city_name + "  " + comm.name;
                select_city_info = city;
                select_community_info = comm;
                tv_city_community.setText(city_commint_name);
            }

            @Override
            public void backRoom(BuildingInfo buildingInfo, UnitInfo unitInfo, HouseCodeInfo houseCodeInfo) {
                select_Building_info = buildingInfo;
                select_Unit_info = unitInfo;
                select_HouseCode_info = houseCodeInfo;
                String roomInfo = buildingInfo.name + "\u697c" + unitInfo.name + "\u5355\u5143" + houseCodeInfo.name + "\u53f7";
                tv_house_code.setText(roomInfo);
                // Passes the building's community_id, not select_community_info.id, together with
                // the room id.
                getgetHouseOwnerPhone(buildingInfo.community_id,houseCodeInfo.id); //跟进选择的房子信息 ，获取业主信息
            }
        };

        aq.id(R.id.o2o_regit_owner_approve_jump_layout).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // During first-time verification, skipping asks for confirmation through
                // TipAuthDialog and opens IndexActivity on confirm without finishing this screen.
                // When re-verifying, it simply closes.
                if (!bReauth)
                {
                    new TipAuthDialog(O2oRegitOwnerApproveActivity.this, new TipAuthDialog.OnResult() {
                        @Override
                        public void onSuccess() { // 确定
                            Intent intent = new Intent(O2oRegitOwnerApproveActivity.this, IndexActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {  // 取消

                        }
                    }).show();
                }else
                {
                    finish();
                }
            }
        });

        aq.id(R.id.o2o_regit_owner_approve_community_layout).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePosition.showCity();
            }
        });

        aq.id(R.id.o2o_regit_owner_approve_house_code_layout).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // showRoom needs the chosen community, so without one only a toast is shown and no
                // picker opens.
                if (select_community_info != null) {
                    choosePosition.showRoom(select_community_info);
                } else {
                    ToastUtil.show(O2oRegitOwnerApproveActivity.this, "\u8bf7\u5148\u9009\u62e9\u5c0f\u533a\uff01");
                }

            }
        });

        aq.id(R.id.o2o_regit_owner_approve_choose_role_layout).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("infe","\u9009\u62e9\u89d2\u8272");
                showRole();
            }
        });

    }

    /**
     * Each role row sets tv_role, shows only its own check image, hides the role list, reveals the
     * detail form and stores its group_id. isRoleShow is reset so the next tap on the role
     * selector opens the list again.
     */
    private void houseRoleInit() {
        // 处理身份页面
        houseOwner = aq.id(R.id.o2o_regit_owner_approve_owner_houseowner_img).getImageView();
        houseOwnerFamily = aq.id(R.id.o2o_regit_owner_approve_owner_houseowner_family_img).getImageView();
        renter = aq.id(R.id.o2o_regit_owner_approve_owner_renter_img).getImageView();
        ownerDetailMsg = aq.id(R.id.o2o_regit_owner_approve_owner_info_layout).getView();
        et_idnumber = aq.id(R.id.o2o_regit_owner_approve_idnumber_tv).getEditText();
        et_telnumber = aq.id(R.id.o2o_regit_owner_approve_telnumber_tv).getEditText();
        aq.id(R.id.o2o_regit_owner_approve_owner_houseowner).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_role.setText(R.string.i_am_homeowner);
                houseOwner.setVisibility(View.VISIBLE);
                houseOwnerFamily.setVisibility(View.GONE);
                renter.setVisibility(View.GONE);
                chooseOwnerView.setVisibility(View.GONE);
                ownerDetailMsg.setVisibility(View.VISIBLE);
                et_idnumber.setHint("\u8bf7\u8f93\u5165\u60a8\u7684\u8eab\u4efd\u8bc1\u53f7");
                et_idnumber.setVisibility(View.VISIBLE);
                isRoleShow = false;
                group_id  = GlobalConstants.ID_AUTH_OWNER;
            }
        });
        aq.id(R.id.o2o_regit_owner_approve_owner_houseowner_family).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_role.setText(R.string.i_am_homeowner_family);
                houseOwner.setVisibility(View.GONE);
                houseOwnerFamily.setVisibility(View.VISIBLE);
                renter.setVisibility(View.GONE);
                chooseOwnerView.setVisibility(View.GONE);
                ownerDetailMsg.setVisibility(View.VISIBLE);
                et_idnumber.setHint("\u8bf7\u8f93\u5165\u623f\u4e3b\u7684\u8eab\u4efd\u8bc1\u53f7");
                et_idnumber.setVisibility(View.VISIBLE);
                isRoleShow = false;
                group_id  = GlobalConstants.ID_AUTH_FAMILY;
            }

        });

        aq.id(R.id.o2o_regit_owner_approve_owner_renter).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_role.setText(R.string.i_am_lessee);
                houseOwner.setVisibility(View.GONE);
                houseOwnerFamily.setVisibility(View.GONE);
                renter.setVisibility(View.VISIBLE);
                chooseOwnerView.setVisibility(View.GONE);
                ownerDetailMsg.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the field's space in the layout. Any text left in it is still
                // read on submit, but the renter role skips the ID check.
                et_idnumber.setVisibility(View.INVISIBLE);
                isRoleShow = false;
                group_id  = GlobalConstants.ID_AUTH_LESSEE;

            }
        });

    }

    /**
     * Opens or closes the role list. isRoleShow records whether the list is shown.
     */
    public void showRole() {
        if (!isRoleShow) {
            // The role handlers also clear isRoleShow when they hide the list, which keeps this
            // flag in step with the view.
            chooseOwnerView.setVisibility(View.VISIBLE);
            isRoleShow = true;
        } else {
            chooseOwnerView.setVisibility(View.GONE);
            isRoleShow = false;
        }
    }
}
