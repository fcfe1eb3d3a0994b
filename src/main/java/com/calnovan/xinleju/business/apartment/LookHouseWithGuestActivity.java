/*
 * Builds and submits a guest-viewing booking for one property. onCreate reads the intent extras,
 * and initDisplay adapts the form to the tag: "1" hides the rent-type row, and any other value
 * shows it so 整租 or 合租 can be picked. The date picker stores the chosen instant in time and its
 * formatted text in the time view. The order button checks the fields in a fixed order and stops
 * at the first failure; only then does initData send a ReserveCreate, finishing with RESULT_OK
 * when the reply code is "1".
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.BaseResponse;
import com.calnovan.xinleju.business.apartment.bean.ReserveCreate;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.utils.ApartmentArgumentUtils;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.DateTimePickerDialog;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 带客看房
 */
public class LookHouseWithGuestActivity extends ApartmentBaseActivity implements View.OnClickListener {
    private AQuery aq;
    private TextView communityTextview, renttypeTextView, nameText, telText, lookhouseTimeTextview;
    private EditText nameEdittext, telEditText;
    private View renttypeLinearlayout;
    /**
     * Overwritten in onCreate with the "tag" extra, which may be null; null fails "1".equals, so
     * it takes the rental branch of initDisplay.
     */
    private String tag = "";
    private Intent intent;
    /**
     * Set from the leaseType extra or from the picked list position ("0" for 整租, "1" for 合租); the
     * order button only checks it for emptiness when tag is "2".
     */
    private String rentType = "";
    private String propertyId;
    /**
     * Epoch millis of the picked viewing time, 0 until a date is picked; the order button compares
     * it with the current clock.
     */
    private long time;
    private String region, area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so that the inflated views pick it up.
        setTheme(android.R.style.Theme_Holo_Light);
        setContentView(R.layout.look_house_with_guest_layout);
        aq = new AQuery(this);
        intent = getIntent();
        tag = intent.getStringExtra("tag");// "1"是二手房，其他是租房
        propertyId = intent.getStringExtra("propertyId");
        region = intent.getStringExtra("region");
        area = intent.getStringExtra("area");
        initDisplay();
    }

    private void initDisplay() {
        setLeftText(true);
        communityTextview = aq.id(R.id.community_textview).getTextView();
        communityTextview.setText(region);
        nameEdittext = aq.id(R.id.name_edittext).getEditText();
        telEditText = aq.id(R.id.tel_edittext).getEditText();
        renttypeLinearlayout = aq.id(R.id.renttype_linearlayout).getView();
        renttypeTextView = aq.id(R.id.renttype_textview).getTextView();
        nameText = aq.id(R.id.name_text).getTextView();
        telText = aq.id(R.id.tel_text).getTextView();
        // Only tag "1" takes this branch. The order button checks rentType only for tag "2", so
        // any other tag shows the rent row but skips that check.
        if ("1".equals(tag)) {
            setCenter(true, "带客看房-二手房");
            renttypeLinearlayout.setVisibility(View.GONE);
            nameText.setText("客户姓名");
            telText.setText("客户电话");
        } else {
            setCenter(true, "带客看房-租房");
            String leaseTypeName = intent.getStringExtra("leaseTypeName");
            rentType = intent.getStringExtra("leaseType");
            renttypeTextView.setText(leaseTypeName);
            renttypeTextView.setOnClickListener(this);
        }
        lookhouseTimeTextview = aq.id(R.id.lookhouse_time_textview).getTextView();
        lookhouseTimeTextview.setOnClickListener(this);
        aq.id(R.id.look_house_order_now_textview).clicked(this);
        aq.id(R.id.area_textview).text(area + "M²");
    }

    /**
     * 网络请求数据
     *
     * @param reserveCreate
     */
    private void initData(ReserveCreate reserveCreate) {
        // A touch outside can close the dialog, but the request still runs. The callback cancels
        // the dialog first on every reply.
        final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog.show(this);
        loadingDialog.setCanceledOnTouchOutside(true);
        BaseProtocol<BaseResponse> protocol = XyreApartmentApi.reserveCreate(reserveCreate);
        protocol.callback(new AjaxCallback<BaseResponse>() {
            @Override
            public void callback(String url, BaseResponse object, AjaxStatus status) {
                loadingDialog.cancel();
                // An aborted request leaves the form as it is.
                if (getAbort()) {
                    return;
                }
                // Only a parsed body with HTTP 200 is acted on; anything else just closes the
                // dialog, with no message.
                if (object != null && status.getCode() == 200) {
                    if ("1".equals(object.code)) {
                        ToastUtil.show(LookHouseWithGuestActivity.this, "预约成功");
                        // The result is set before finish so that the calling screen receives
                        // RESULT_OK.
                        LookHouseWithGuestActivity.this.setResult(RESULT_OK);
                        LookHouseWithGuestActivity.this.finish();
                    } else {
                        ToastUtil.show(LookHouseWithGuestActivity.this, object.message);
                    }
                }

            }
        });
        // Sends the request through this activity's AQuery; the reply arrives in the callback
        // above.
        protocol.execute(aq, -1L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.renttype_textview:
                ArrayList<String> rentList = new ArrayList<String>();
                rentList.add("整租");
                rentList.add("合租");
                // The list is rebuilt on each tap, and the picked position becomes rentType as
                // text. For example, tapping 合租 at position 1 stores "1" and shows 合租.
                ShowBottomList.showList(this, rentList, 1, new ShowBottomList.OnItemClick() {

                    @Override
                    public void onItemClick(String text, int pos) {
                        renttypeTextView.setText(text);
                        rentType = Integer.toString(pos);
                    }
                });
                break;
            case R.id.lookhouse_time_textview:
                showDateDialog(R.id.lookhouse_time_textview);
                break;
            case R.id.look_house_order_now_textview:
                // The checks run in this order: community, rent type (tag "2" only), name, phone
                // empty, phone format, time text, time not past. Each failure shows a toast and
                // breaks out of the switch, so nothing is sent. Fields are copied into
                // reserveCreate only as they pass.
                ReserveCreate reserveCreate = new ReserveCreate();
                reserveCreate.type = tag;
                reserveCreate.propertyId = propertyId;
                String community = communityTextview.getText().toString().trim();
                if (TextUtils.isEmpty(community)) {
                    ToastUtil.show(this, "小区不能为空");
                    break;
                }
                if ("2".equals(tag)) {
                    if (TextUtils.isEmpty(rentType)) {
                        ToastUtil.show(this, "请选择出租类型");
                        break;
                    }
                }
                String name = nameEdittext.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(this, "请输入姓名");
                    break;
                }
                reserveCreate.customerName = name;
                String tel = telEditText.getText().toString().trim();
                if (TextUtils.isEmpty(tel)) {
                    ToastUtil.show(this, "请输入电话号码");
                    break;
                }
                if (!ApartmentArgumentUtils.phoneCheckout(tel)) {
                    ToastUtil.show(this, "电话号码格式错误");
                    break;
                }
                reserveCreate.customerTel = tel;
                String lookHouseTime = lookhouseTimeTextview.getText().toString().trim();
                if (TextUtils.isEmpty(lookHouseTime)) {
                    ToastUtil.show(this, "请输入看房时间");
                    break;
                }
                // If 10:00 was picked and the button is tapped at 10:05, time < systemtime and the
                // booking is refused. An unpicked time of 0 would also fail, but the empty-text
                // check catches it first.
                long systemtime = System.currentTimeMillis();
                if (time < systemtime) {
                    ToastUtil.show(this, "看房时间不能小于当前时间");
                    break;
                }
                // The server receives the formatted "yyyy-MM-dd HH:mm" text, not the millis held
                // in time.
                reserveCreate.visitTime = lookHouseTime;
                initData(reserveCreate);
                break;
        }

    }

    /**
     * 显示日期dialog
     *
     * @param id
     */
    private void showDateDialog(final int id) {
        // The picker opens at the current time. Every pick updates time, but the text is written
        // only when the caller passed the look-house time view's id.
        DateTimePickerDialog pickerDialog = new DateTimePickerDialog();
        pickerDialog.showPicker(this, System.currentTimeMillis(), new DateTimePickerDialog.OnDateTimeSetListener() {

            @Override
            public void onDateTimeSet(long timeInMillis) {
                time = timeInMillis;
                if (id == R.id.lookhouse_time_textview)
                    lookhouseTimeTextview.setText(getStringDate(timeInMillis));

            }
        }, new DateTimePickerDialog.OnDialogDismissListener() {

            // Dismissing the picker without a choice leaves time and the text unchanged.
            @Override
            public void onDialogDismiss() {
            }
        });

    }

    /**
     * 将时间戳转为字符串
     *
     * @param cc_time
     * @return
     */
    public static String getStringDate(Long cc_time) {
        String re_StrTime = null;
        // Formats in the device's default time zone to minute precision, so the seconds are
        // dropped. format(Object) takes the boxed Long as epoch millis.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        re_StrTime = sdf.format(cc_time);
        return re_StrTime;
    }

}
