package com.calnovan.xinleju.common.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The picture picker's result as the publishing screens read it: the host passes its
 * onActivityResult on, then asks getFilePath. The screens open the picker itself through
 * framework.ui.dialog.ImagePickerDialog; nothing creates this class.
 */
public class CommonPickPicDialog {

	private String filePath;

	/**
	 * Keeps the path of a picked file ("file:" result); any other result leaves the path as it
	 * was.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			if ("file".equals(uri.getScheme())) {
				filePath = uri.getPath();
			}
		}
	}

	public String getFilePath() {
		return filePath;
	}
}
