/*
 * Screen that hands a scan result back to the activity that started it. The back button finishes
 * with no result set, while handleDecode stores the decoded text under EXTRA_CODE and finishes
 * with RESULT_OK.
 */
package com.calnovan.xinleju.framework.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calnovan.xinleju.R;

/**
 * 扫码页面<br>
 * 相机扫码是设备功能，这里只是一个不带相机的扫码页面：扫描结果由handleDecode交回，
 * 以"code"返回给调用者(RESULT_OK)，没有扫到内容时"code"为"failed"
 */
public class MipcaActivityCapture extends Activity {

	/**
	 * 返回结果的键
	 */
	public static final String EXTRA_CODE = "code";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.capture_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
				finish();
			}
		});
	}

	/**
	 * 扫描结果
	 * 
	 * @param result
	 *            扫到的内容，为空表示扫码失败
	 */
	public void handleDecode(String result) {
		Intent intent = new Intent();
		// Null and empty input both become "failed", so a caller receiving RESULT_OK always finds
		// a non-empty string under this key.
		intent.putExtra(EXTRA_CODE, TextUtils.isEmpty(result) ? "failed" : result);
		setResult(RESULT_OK, intent);
		finish();
	}
}
