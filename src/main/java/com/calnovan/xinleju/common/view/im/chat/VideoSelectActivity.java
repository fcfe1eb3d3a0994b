/*
 * Launches the system video picker, turns the picked content URI into a file path through Utility,
 * and finishes with that path or with RESULT_CANCELED.
 */
package com.calnovan.xinleju.common.view.im.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calnovan.xinleju.common.view.im.utils.Utility;

/**
 * 选视频：打开系统的视频选择，选中后把文件路径放在"path"里返回
 */
public class VideoSelectActivity extends Activity {

	private static final int FLAG_PICK_VIDEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on first creation, so a recreated activity waits for the running picker
		// instead of opening a second one.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, FLAG_PICK_VIDEO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FLAG_PICK_VIDEO) {
			String path = null;
			if (resultCode == RESULT_OK && data != null) {
				path = Utility.getFilePathFromContentUri(this, data.getData());
			}
			// A cancelled pick, missing data and an unresolved path all end as RESULT_CANCELED.
			if (TextUtils.isEmpty(path)) {
				setResult(RESULT_CANCELED);
			} else {
				setResult(RESULT_OK, new Intent().putExtra("path", path));
			}
			finish();
		}
	}
}
