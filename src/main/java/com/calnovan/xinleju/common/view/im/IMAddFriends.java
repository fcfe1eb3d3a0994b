/*
 * Shows the add-friend screen and looks up its back button, search row and list, without attaching
 * any listeners or data to them.
 */
package com.calnovan.xinleju.common.view.im;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calnovan.xinleju.R;

/**
 * title:添加好友
 */
public class IMAddFriends extends Activity {


	private ListView listview;
	/** 返回 */
	private Button back;
	/** 搜索 */
	private RelativeLayout serach;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.im_chat_add_friends_activity);
		// The views can be found before super.onCreate runs because setContentView has already
		// inflated the layout.
		initView();
		super.onCreate(savedInstanceState);
		
	}

	private void initView() {
		back= (Button) findViewById(R.id.bt_im_back_add);
		serach= (RelativeLayout) findViewById(R.id.rl_serach_num);
		listview= (ListView) findViewById(R.id.im_add_listview);
	}
}
