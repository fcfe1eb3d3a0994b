/*
 * Lets the user write a verification message and send a friend invitation to the user passed in
 * the intent. The invitation goes through the IM engine's contact manager from a background
 * AsyncTask. The engine callback reports the result as an ImAddFriendEvent posted on EventBus, and
 * this activity receives it on the main thread while it is registered (between onCreate and
 * onDestroy). A success event that carries a user id ends the activity with RESULT_OK; any other
 * event only shows its message.
 */
package com.calnovan.xinleju.common.view.im.contacts;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.common.event.ImAddFriendEvent;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

public class AddFriendConfirmActivity extends Activity {
    private static final String TAG = AddFriendConfirmActivity.class.getSimpleName();
    private AQuery aq;
    private XYREIMEngine engine;
    private UserInfo mUserInfo;
    private EditText im_friend_verify_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_friend_verify);
        aq = new AQuery(this);
        engine = XYREIMEngine.getInstance();
        // The intent must carry a Serializable UserInfo under "userInfo"; without it the activity
        // cancels and finishes before registering with EventBus or wiring any view.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");

        if (mUserInfo == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }


        // Registration is needed for onEventMainThread to receive the invitation result; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        aq.id(R.id.im_back_verify).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();

            }
        });

        im_friend_verify_edit = aq.id(R.id.im_friend_verify_edit).getEditText();
        if (GlobalConstants.getUserInfo() != null) {
            // The field is filled before the TextWatcher below is attached, so this text does not
            // change the delete icon; its first visibility comes from the layout.
            im_friend_verify_edit.setText("我是" + GlobalConstants.getUserInfo().nickname);
        }
        aq.id(R.id.tv_send).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CharSequence cs = im_friend_verify_edit.getText();
                // Empty text only shows a toast and sends nothing.
                if (TextUtils.isEmpty(cs)) {
                    CommonUtil.toast(Toast.LENGTH_SHORT, "请输入邀请语！");
                } else {
                    // uuid is the invitee id; mUserInfo is non-null here because onCreate returns
                    // early otherwise.
                    addFriend(mUserInfo.uuid, cs.toString());
                }

            }
        });
        aq.id(R.id.iv_delete).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                im_friend_verify_edit.setText("");
                // Hidden here right away; afterTextChanged also hides it once the field is empty.
                aq.id(R.id.iv_delete).invisible();
            }
        });
        im_friend_verify_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the delete icon visible exactly while the field has text.
                if (TextUtils.isEmpty(im_friend_verify_edit.getText())) {
                    aq.id(R.id.iv_delete).invisible();
                } else {
                    aq.id(R.id.iv_delete).visible();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void addFriend(final String id, final String inviteMsg) {
        System.err.println("id :" + id + " inviteMsg:" + inviteMsg);
        try {
            // doInBackground returns as soon as inviteContact is called; the result arrives later
            // through the callback, so the task has no onPostExecute.
            AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(final String... params) {
                    // params[0] is the invitee id and params[1] the message, in the order passed
                    // to execute below.
                    engine.getContactMgr().inviteContact(params[0], params[1], new XYREASyncTaskCallBack() {
                        @Override
                        public void onSuccess(String s) throws RemoteException {
                            // The invitee id in this event is what lets onEventMainThread finish
                            // the activity.
                            EventBus.getDefault().post(new ImAddFriendEvent(true, "发送邀请成功！", params[0]));
                        }

                        @Override
                        public void onFailed(final int errorCode, String s) throws RemoteException {
                            String tips;
                            // Only errorCode 413 gets its own tip; every other code shares the
                            // generic failure text.
                            if (errorCode == 413) {
                                tips = "用户不存在！";
                            } else {
                                tips = "发送邀请失败！";
                            }

                            // The failure event has no user id, so the activity stays open and the
                            // user can retry.
                            EventBus.getDefault().post(new ImAddFriendEvent(false, tips));
                        }

                        @Override
                        public void onProgress(int i) throws RemoteException {

                        }
                    });
                    return null;
                }
            };
            task.execute(id, inviteMsg);
        } catch (Exception e) {
            DebugLog.e(TAG, "", e);
            Toast toast = Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * EventBus calls this on the main thread because of its name; every event's message is
     * toasted, including events posted elsewhere while this activity is registered.
     */
    public void onEventMainThread(ImAddFriendEvent event) {
        CommonUtil.toast(Toast.LENGTH_SHORT, event.msg);
        if (event.bOk && event.userId != null) {
            setResult(RESULT_OK);
            finish();
        }
    }


}
