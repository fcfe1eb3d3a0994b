/*
 * Lets the user rename a contact or a group, reusing the create-group layout with a relabelled
 * title and button. The rename_type extra selects the mode and the matching serialized extra
 * (contact_info or group_info) supplies the current name. Only the group mode sends anything: it
 * calls the group chat manager's updateGroupName behind a modal progress dialog. On success it
 * returns the new name under group_name with RESULT_OK and finishes; on failure it shows a toast
 * and stays open.
 */
package com.calnovan.xinleju.common.view.im;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.imsdk.entity.Group;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.view.im.utils.Utility;

public class RenameActivity extends Activity implements OnClickListener {
	/**
	 * Values of the rename_type extra; any other value leaves contact and group null, and
	 * submitting does nothing.
	 */
	public static final int USER_NAME = 1;
	public static final int GROUP_NAME = 2;
	private EditText rename;
	private Button submit;
	private ImageView back;
	private TextView title;
	private Contact contact;
	private Group group;
	private int type;
	private XYREIMEngine engine;
	/**
	 * Shared field, so each new toast replaces the reference to the previous one.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_create_group);
		title = (TextView) findViewById(R.id.activity_title);
		title.setText(R.string.group_rename_title);
		rename = (EditText) findViewById(R.id.common_edit);
		submit = (Button) findViewById(R.id.common_button);
		submit.setText(R.string.button_ok);
		submit.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.activity_back);
		back.setOnClickListener(this);
		// A missing extra means user mode, which then requires a contact_info extra for the next
		// line.
		type = this.getIntent().getIntExtra("rename_type", USER_NAME);
		if (type == USER_NAME) {
			contact = (Contact) this.getIntent().getSerializableExtra(
					"contact_info");
			rename.setText(contact.getContactName());
			title.setText(R.string.myself_rename_title);
		} else if (type == GROUP_NAME) {
			group = (Group) this.getIntent().getSerializableExtra("group_info");
			if (!TextUtils.isEmpty(group.getGroupName()))
				rename.setText(group.getGroupName());
			title.setText(R.string.group_rename_title);
		}
		engine = XYREIMEngine.getInstance();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_back:
			onBackPressed();
			break;
		case R.id.common_button:
			// Input is trimmed, so a name of only spaces counts as empty and is refused.
			final String name = rename.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				toast = Toast.makeText(this, R.string.name_empty,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			// 个人名称不在此处修改
			if (type == USER_NAME) {
			} else if (type == GROUP_NAME && engine != null) {
				// Fails fast with the same toast used for server failures when offline or when the
				// engine has no user id.
				if (!Utility.isNetworkConnected(this)
						|| TextUtils.isEmpty(engine.getUserId())) {
					toast = Toast.makeText(this,
							R.string.contacts_modify_group_name_failure,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.chat_chatroom_being_modified));
				// Not cancelable, so the screen cannot be dismissed while the request is pending;
				// both callbacks dismiss it.
				dialog.setCancelable(false);
				engine.getGroupChatMgr().updateGroupName(group.getGroupId(),
						name, new XYREASyncTaskCallBack() {

							@Override
							public void onSuccess(String result)
									throws RemoteException {
								// The callback is not assumed to run on the UI thread, so the
								// toast, dialog and finish are posted to it.
								RenameActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										toast = Toast.makeText(RenameActivity.this,
												"修改成功", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										dialog.dismiss();
										Intent intent = new Intent();
										intent.putExtra("group_name", name);
										// Callers read the new name from the group_name extra of
										// this result.
										setResult(RESULT_OK, intent);
										finish();
									}
								});
							}

							@Override
							public void onProgress(int progress)
									throws RemoteException {
							}
							// The failure code and reason go only to the log; the user sees a
							// generic toast and can edit and retry.
							@Override
							public void onFailed(int code, final String reason)
									throws RemoteException {
								Log.e("IMDebug", "modify group name failuer : " + code + ",  " + reason);
								RenameActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										toast = Toast
												.makeText(
														RenameActivity.this,
														R.string.contacts_modify_group_name_failure,
														Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										dialog.dismiss();
									}
								});
							}
						});

				// Shown after the request is issued; a reply that arrives before this line would
				// dismiss a dialog that is not yet showing.
				dialog.show();
			}
			break;
		}
	}
}
