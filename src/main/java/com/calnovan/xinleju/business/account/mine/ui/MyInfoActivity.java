/*
 * Shows the logged-in user's profile from GlobalConstants.getUserInfo and lets each row be edited
 * through a picker, name popup, list popup or date dialog. Each edit changes the on-screen text or
 * avatar preview first, then builds a one-key map that updateUserInfo sends through
 * AccountRequest; on success it posts UpdateUserInfoEvent on the default EventBus. The avatar
 * takes two requests: the file is uploaded with XyreResApi.postImage, and the returned fid is then
 * sent as the "image" field. The family-structure list maps a list position to id position + 1,
 * and getFamilyStructureName maps an id back to a label. Logging out posts LoginOutEvent and
 * returns to LoginActivity.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.common.adapter.UserFamilyAdapter;
import com.calnovan.xinleju.common.bean.response.Response;
import com.calnovan.xinleju.common.event.LoginOutEvent;
import com.calnovan.xinleju.common.event.UpdateUserInfoEvent;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.ui.BaseView;
import com.calnovan.xinleju.framework.ui.dialog.ImagePickerDialog;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 个人信息
 */
public final class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MyInfoActivity.class.getSimpleName();

    /**
     * Order matters: the label at index i stands for family_structure_id i + 1, both when sending
     * (updateFamilyattr(position + 1)) and when reading back (getFamilyStructureName uses id - 1).
     */
    private static final String[] familyAttrs = new String[]{"单身贵族", "两人世界", "三口之家", "子孙同堂"};

    /**
     * Inflated once in onCreate and wrapped by popup; each family-row click looks up its list and
     * cancel button again.
     */
    private RelativeLayout choose_lay;
    private UserFamilyAdapter familyAdapter;
    private PopupWindow popup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("我的资料");

        BaseView baseView = getContentView();
        baseView.setId(788791296);
        baseView.getRightBtn().setVisibility(View.GONE);

        addContentView(R.layout.myinfo);

        findViewById(R.id.home_user_image_lay).setOnClickListener(this);
        findViewById(R.id.home_user_name_text_lay).setOnClickListener(this);
        findViewById(R.id.home_user_real_name_text_lay).setOnClickListener(this);
        findViewById(R.id.home_user_phone_text_lay).setOnClickListener(this);
        findViewById(R.id.home_user_authtype_text_lay).setOnClickListener(this);
        findViewById(R.id.home_user_birthday_text_lay).setOnClickListener(this);
        findViewById(R.id.myinfo_change_password_layout).setOnClickListener(this);

        findViewById(R.id.myinfo_exit_btn).setOnClickListener(this);

        // With no stored user, every field keeps its layout default, but the popup and adapter
        // below are still built, so every row still works.
        UserInfo userInfo = GlobalConstants.getUserInfo();
        if (userInfo != null) {

            ImageView headIcon = (ImageView) findViewById(R.id.home_user_image);
            ImageLoadUtil.asyncLoadAsCircle(headIcon, userInfo.image, R.drawable.main_setup_press);

            TextView nameTv = (TextView) findViewById(R.id.home_user_name_text);
            // Falls back to the username when no nickname is set, so the nickname popup later
            // starts from the username text.
            nameTv.setText(TextUtils.isEmpty(userInfo.nickname) ? userInfo.username : userInfo.nickname);

            if (!TextUtils.isEmpty(userInfo.phone_number)) {
                TextView phoneNumberTv = (TextView) findViewById(R.id.home_user_phone_text);
                phoneNumberTv.setText(userInfo.phone_number);
            }

            TextView realNameTv = (TextView) findViewById(R.id.home_user_real_name_text);
            // A null id_name or the literal string "undefined" both show as empty.
            realNameTv.setText(userInfo.id_name != null && !userInfo.id_name.equals("undefined") ? userInfo.id_name : "");

            TextView famliyType = (TextView) findViewById(R.id.home_user_authtype_text);
            // A stored label wins; otherwise the numeric id is turned into a label, e.g. "2" gives
            // "两人世界".
            if (!TextUtils.isEmpty(userInfo.family_structure)) {
                famliyType.setText(userInfo.family_structure);
            } else if (!TextUtils.isEmpty(userInfo.family_structure_id)) {
                famliyType.setText(getFamilyStructureName(userInfo.family_structure_id));
            }

            TextView birthdayTv = (TextView) findViewById(R.id.home_user_birthday_text);
            birthdayTv.setText(userInfo.birthday != null ? userInfo.birthday : "");

        }

        choose_lay = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.o2o_neighbors_coterie_yueactive_category_short_list, null);

        TextView textView = (TextView) choose_lay.findViewById(R.id.o2o_neighbour_select_title);
        textView.setText("请选择家庭结构");

        // Full-screen and focusable (last argument true), so the popup takes key and touch input
        // while open.
        popup = new PopupWindow(choose_lay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        familyAdapter = new UserFamilyAdapter(this, familyAttrs);

    }

    @Override
    public void onClick(View view) {
        // One handler serves every clickable row, chosen by view id.
        switch (view.getId()) {
            case R.id.home_user_image_lay:
                ImagePickerDialog pickerDialog = new ImagePickerDialog(this, getContentView(), new ImagePickerDialog.Callback() {
                    @Override
                    public void onResult(File file) {
                        if (file.exists()) {
                            ImageView headIcon = (ImageView) findViewById(R.id.home_user_image);

                            String path = file.getAbsolutePath();
                            ImageLoadUtil.asyncLoadFromUrlAsCircle(headIcon, Uri.fromFile(new File(path)).toString(), R.drawable.main_setup_press);
                            updateAvatar(path);
                        }
                    }

                    @Override
                    public void onMultiResult(File[] files) {

                    }

                    @Override
                    public void onCancel() {
                        DebugLog.d(TAG, "onCancel()");
                    }

                });
                pickerDialog.show(Gravity.BOTTOM, 0, 0, 0L);
                break;
            case R.id.home_user_name_text_lay:
                final TextView nickNameTv = (TextView) findViewById(R.id.home_user_name_text);
                // The old value is read from the TextView, so the comparison is against what is
                // displayed, not the stored user info.
                final String oldNickName = nickNameTv.getText().toString().trim();
                ChangeNamePop namePop = new ChangeNamePop(this, getContentView(), "修改昵称", oldNickName) {
                    @Override
                    public void backResult(String nickName) {
                        // The match ignores case, so changing "Tom" to "tom" sends nothing; a null
                        // result fails equalsIgnoreCase and reaches updateNickName, which rejects
                        // it with a toast.
                        if (oldNickName == null || !oldNickName.equalsIgnoreCase(nickName)) {
                            updateNickName(nickNameTv, nickName);
                        }
                    }

                };
                namePop.show();
                break;
            case R.id.home_user_phone_text_lay:
                CustomToast.makeText(this, "暂不支持更换手机号！", 3500L).show();
                break;
            case R.id.home_user_real_name_text_lay:
                final TextView realNameTv = (TextView) findViewById(R.id.home_user_real_name_text);
                final String oldRealName = realNameTv.getText().toString().trim();
                ChangeNamePop realNamePop = new ChangeNamePop(this, getContentView(), "修改姓名", oldRealName) {
                    @Override
                    public void backResult(String realName) {
                        // A null real name is dropped silently here, while an empty one reaches
                        // updateRealName and gets the "cannot be empty" toast.
                        if (realName != null && (oldRealName == null || !oldRealName.equalsIgnoreCase(realName))) {
                            updateRealName(realNameTv, realName);
                        }
                    }

                };
                realNamePop.show();
                break;
            case R.id.home_user_authtype_text_lay:
                // The listeners below are set again on every opening and replace the ones from the
                // last opening, so only one item listener is ever active.
                final AQuery famliyAq = new AQuery(this, choose_lay);
                popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                ListView listView = famliyAq.id(R.id.mylist).getListView();
                listView.setAdapter(familyAdapter);
                famliyAq.id(R.id.o2oNeighborsCoterie_ActiveTypeSelect_cancel_tv).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        familyAdapter.getItem(position).toString();
                        TextView famliyType = (TextView) findViewById(R.id.home_user_authtype_text);
                        famliyType.setText(familyAdapter.getItem(position).toString());
                        popup.dismiss();
                        // List position 0 ("单身贵族") is sent as id 1.
                        updateFamilyattr(position + 1);
                    }
                });
                break;
            case R.id.home_user_birthday_text_lay:
                final TextView birthdayTv = (TextView) findViewById(R.id.home_user_birthday_text);
                final String oldBirthday = birthdayTv.getText().toString().trim();

                Date birthdayDate = null;
                if (oldBirthday != null) {
                    // If the displayed text does not parse, the dialog opens on today's date
                    // instead.
                    birthdayDate = DateUtil.strToDate(oldBirthday);
                }
                int year, month, date;
                if (birthdayDate != null) {
                    // Date.getYear counts from 1900 and getMonth is zero-based, matching the month
                    // argument DatePickerDialog expects.
                    year = birthdayDate.getYear() + 1900;
                    month = birthdayDate.getMonth();
                    date = birthdayDate.getDate();
                } else {
                    Calendar c = Calendar.getInstance();
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    date = c.get(Calendar.DAY_OF_MONTH);
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    // One flag per dialog: only the first onDateSet call is acted on, and any
                    // later call on the same listener is ignored.
                    boolean bClosed = false;

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        if (!bClosed) {
                            bClosed = true;
                            // The month is zero-based, hence + 1; parts are not zero-padded, e.g.
                            // year 1990, month 2, day 5 gives "1990-3-5".
                            String newBirthday = new StringBuilder(String.valueOf(year)).append("-").append(month + 1).
                                    append("-").append(day).toString();

                            if (oldBirthday == null || !oldBirthday.equalsIgnoreCase(newBirthday)) {
                                birthdayTv.setText(newBirthday);
                                updateBirthday(newBirthday);
                            }
                        }
                    }
                }, year, month, date);

                datePickerDialog.show();
                break;
            case R.id.myinfo_change_password_layout:
                Intent intent = new Intent(this, ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.myinfo_exit_btn:
                // Subscribers get LoginOutEvent before the login screen starts and this activity
                // finishes.
                EventBus.getDefault().post(new LoginOutEvent());

                intent = new Intent(this, LoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP closes activities above an existing LoginActivity in
                // the task and hands it the intent instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
                finish();
                break;
        }

    }

    /**
     * Parses the id and indexes familyAttrs at id - 1, with ids of 0 or below clamped to index 0.
     * "3" gives "三口之家", "0" gives "单身贵族". A non-numeric id or one above 4 throws inside the try,
     * is logged, and returns "".
     */
    public static String getFamilyStructureName(String family_structure_id) {
        String nameStr = "";
        try {
            int id = Integer.parseInt(family_structure_id);
            nameStr = familyAttrs[id > 0 ? id - 1 : 0];
        } catch (Exception e) {
            DebugLog.e(TAG, "getFamilyStructureName()", e);
        }

        return nameStr;
    }

    /**
     * @param nickNameTv
     * @param nickName   方法说明:修改昵称
     */
    private void updateNickName(TextView nickNameTv, String nickName) {
        // On empty input nothing is sent and the TextView keeps its old text.
        if (TextUtils.isEmpty(nickName)) {
            CustomToast.makeText(this, "昵称不能为空", 3500L).show();
            return;
        } else {
            // The new text is shown before the request runs and stays whatever the server answers.
            nickNameTv.setText(nickName);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("nickname", nickName);

            updateUserInfo(map);
        }

    }

    /**
     * @param realNameTv
     * @param realName   方法说明:修改真名
     */
    private void updateRealName(TextView realNameTv, String realName) {
        if (TextUtils.isEmpty(realName)) {
            CustomToast.makeText(this, "真实姓名不能为空", 3500L).show();
            return;
        } else {
            // Like the nickname, the display is changed before the server replies.
            realNameTv.setText(realName);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id_name", realName);

            updateUserInfo(map);
        }

    }

    /**
     * @param id 方法说明:修改家庭属相
     */
    private void updateFamilyattr(int id) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        // The id goes out as a string, e.g. 3 becomes "3".
        map.put("family_structure_id", "" + id);

        updateUserInfo(map);

    }

    /**
     * @param birthday 方法说明:修改生日
     */
    private void updateBirthday(String birthday) {
        // Birthdays from the date dialog are never empty; this check only matters for other
        // callers.
        if (TextUtils.isEmpty(birthday)) {
            CustomToast.makeText(this, "生日不能为空", 3500L).show();
            return;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("birthday", birthday);

        updateUserInfo(map);

    }

    /**
     * @param imageFilePath 方法说明:修改图像
     */
    private void updateAvatar(String imageFilePath) {
        if (TextUtils.isEmpty(imageFilePath)) {
            CustomToast.makeText(this, "请选择一张照片", 3500L).show();
            return;
        }

        // This dialog covers only the upload; updateUserInfo opens its own for the second request.
        final ProgressDialog progressDialog = Request.getProgressDialog(this, "上传中");
        XyreResApi.postImage(imageFilePath).callback(new AjaxCallback<PostImageResponse>() {
            @Override
            public void callback(String url, PostImageResponse object, AjaxStatus status) {
                // Dismissed first so it closes on success and failure alike.
                progressDialog.dismiss();

                // Without a fid the profile is not updated, though the circle preview loaded in
                // onClick already shows the new picture.
                if (object != null && !TextUtils.isEmpty(object.fid)) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("image", object.fid);

                    // The server file id, not the local path, is what is stored as the user's
                    // image.
                    updateUserInfo(map);

                } else {
                    CommonUtil.toast(Toast.LENGTH_SHORT, "上传头像失败！");
                }

            }
        }).execute(new AQuery(this));

    }

    /**
     * @param map 方法说明:更新用户信息
     */
    private void updateUserInfo(final HashMap<String, Object> map) {

        // Shared by every edit path; each call sends only the keys in map, one field per request.
        final ProgressDialog progressDialog = Request.getProgressDialog(this, "上传中");
        AccountRequest.updateUserInfo(this, map, new AjaxCallback<Response>() {
            @Override
            public void callback(String url, Response object, AjaxStatus status) {
                progressDialog.dismiss();

                // Success needs a parsed response whose code equals "success" ignoring case; a
                // null response or any other code shows the failure toast.
                if (object != null && object.code.equalsIgnoreCase("success")) {
                    CommonUtil.toast(Toast.LENGTH_SHORT, "更新用户信息成功！");
                    // Only the event is posted here; GlobalConstants' stored user info is not
                    // changed by this method.
                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                } else {
                    CommonUtil.toast(Toast.LENGTH_SHORT, "更新用户信息失败！");
                }

            }
        });

    }
}
