/*
 * Lets the user create a chat group by typing a name. The name is first added to a
 * shared-preferences string set. If the network is up and the engine has a user id, the engine's
 * group manager is asked to create the group. The asynchronous callback reports back by sending
 * message codes to a main-looper Handler, which dismisses the progress dialog and shows a toast.
 * On success the activity also opens InviteActivity for the new group id and then finishes itself.
 */
package com.calnovan.xinleju.common.view.im.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Group;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.view.im.contacts.InviteActivity;
import com.calnovan.xinleju.common.view.im.utils.Utility;

import java.util.HashSet;
import java.util.Set;

public class CreateGroupActivity extends Activity implements OnClickListener {
	private ImageView back;
	private EditText input;
	private Button create;
	private Handler uiHandler;
	private Toast toast;
	private Group group;

	private ProgressDialog dialog;
	/**
	 * Message codes for uiHandler; the engine callbacks only send these codes and leave all dialog
	 * and toast work to the handler.
	 */
	private final int CREATE_SUCCESS = 1;
	private final int CREATE_FAILURE = 2;
	private final int ENV_ERROR = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_create_group);

		input = (EditText) findViewById(R.id.common_edit);
		create = (Button) findViewById(R.id.common_button);
		create.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.activity_back);
		back.setOnClickListener(this);

		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.chat_chatroom_creating));
		dialog.setCancelable(false);

		// Bound to the main looper so createGroup's callbacks can report results with
		// sendEmptyMessage from whatever thread they run on. Each case dismisses the dialog,
		// because setCancelable(false) means the user cannot close it.
		uiHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case CREATE_SUCCESS:
					dialog.dismiss();
					toast = Toast.makeText(CreateGroupActivity.this,
							R.string.server_create_group_success, Toast.LENGTH_SHORT);
					toast.show();

					break;

				case CREATE_FAILURE:
					dialog.dismiss();
					toast = Toast.makeText(CreateGroupActivity.this,
							R.string.server_create_group_failure,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					break;
				case ENV_ERROR:
					dialog.dismiss();
					toast = Toast.makeText(CreateGroupActivity.this,
							R.string.server_error_network_unauth,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					break;
				default:
					break;
				}
			}
		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			onBackPressed();
			break;
		case R.id.common_button:
			// Surrounding whitespace is trimmed, so a name made only of spaces counts as empty and
			// stops here with a toast.
			final String groupName = input.getText().toString().trim();
			if (TextUtils.isEmpty(groupName)) {
				toast = Toast.makeText(this, "群名称不能为空！", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// copy: the set returned by getStringSet must not be modified in place
			Set<String> groupSet = new HashSet<String>(pref.getStringSet("group_set", new HashSet<String>()));
			// Recorded before the network check, so the name is kept even when creation is never
			// attempted; a name already in the set leaves it unchanged.
			groupSet.add(groupName);
			Editor editor = pref.edit();
			editor.putStringSet("group_set", groupSet);
			// commit writes synchronously on the main thread before the engine call is made.
			editor.commit();
			
			final XYREIMEngine engine = XYREIMEngine.getInstance();
			// A missing network, or an engine with no signed-in user id, reports ENV_ERROR and
			// returns before the dialog is shown.
			if (!Utility.isNetworkConnected(getApplicationContext()) || TextUtils.isEmpty(engine.getUserId())) {
				uiHandler.sendEmptyMessage(ENV_ERROR);
				return;
			}
			dialog.show();

			// NOTE 创建群组 groupName 群名称 disclaimer 群详情 public 是否公共群 member_invite
			// 是否允许成员邀请
			engine.getGroupChatMgr().createGroup(groupName, "", true,
					true, new XYREASyncTaskCallBack() {
						// ret is treated as the new group's id: it becomes the Group's id and also
						// the groupid extra passed to InviteActivity.
						@Override
						public void onSuccess(String ret) throws RemoteException {
							uiHandler.sendEmptyMessage(CREATE_SUCCESS);
							group = new Group(ret,groupName, null, null, 100, true, true, engine.getUserId());

							Intent intent = new Intent(CreateGroupActivity.this, InviteActivity.class);
							intent.putExtra("group_info", group);	
							intent.putExtra("invite_action","invite_add");			
							intent.putExtra("groupid", ret);
							startActivity(intent);
							// finish is posted to the UI thread after InviteActivity is started,
							// so this screen is replaced rather than left in the back stack.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									finish();
								}
							});
						}

						@Override
						public void onFailed(int errorcode, String reason) throws RemoteException {
							// Only the failure code is forwarded; errorcode and reason are not
							// shown to the user.
							uiHandler.sendEmptyMessage(CREATE_FAILURE);
						}

						@Override
						public void onProgress(int progress) throws RemoteException {

						}

					});

			break;
		default:
			break;
		}
	}
}
