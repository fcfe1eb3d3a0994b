/*
 * Invitation screen: it shows the signed-in user's invite code, prepares share content whose text
 * embeds that code, and writes the launcher icon as a JPEG into the app's external files
 * directory. Tapping tv_awards attaches that file as the share image and icon, then opens a
 * ShareDialog at the bottom of the screen. onActivityResult passes results to the Umeng share
 * service's SSO handler for that request code, if one is registered.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.share.ShareContent;
import com.calnovan.xinleju.framework.share.ShareDialog;
import com.calnovan.framework.util.BitmapUtil;

import java.util.ArrayList;

public class AwardsActivity extends ApartmentBaseActivity implements View.OnClickListener {
	private View rootView;
	private ShareContent shareContent;

	private String filePath;
	private AQuery aq;
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_awards);
		// Built once here and used both by initView, which writes the image to this path, and by
		// onClick, which attaches that path to the share.
		filePath = this.getExternalFilesDir(null) + "/" + "ic_lancher.jpg";
		Log.e("path", filePath);
		aq = new AQuery(AwardsActivity.this);
		initView();
	}

	private void initView() {
		rootView = findViewById(R.id.awards_rootview);
		// The header helpers run after setContentView because they look up the header views in
		// this layout.
		setLeftText(true);
		setCenter(true, "有奖邀约");
		TextView tv_invitekey = (TextView) aq.id(R.id.tv_invitekey).getView();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// An empty code leaves the layout's text in place, but the share text still embeds the
		// value as is, with a null code embedded as empty text.
		String invite_key = GlobalConstants.getUserInfo().invite_code;
		if (invite_key == null) invite_key = "";
		if (!TextUtils.isEmpty(invite_key)) {
			tv_invitekey.setText(invite_key);
		}
		String SHARE_MEDIA_CONTENT = "注册时输入我的邀请码："+invite_key+"  下载地址：http://www.download.example/app/download.html";
		String SHARE_MEDIA_TITLE = "安邻汇分享";
		String SHARE_MEDIA_TARGET_URL = "http://www.download.example/app/download.html";
		shareContent = new ShareContent();
		shareContent.setTitle(SHARE_MEDIA_TITLE);
		shareContent.setSummary(SHARE_MEDIA_CONTENT);
		shareContent.setLinkUrl(SHARE_MEDIA_TARGET_URL);
		// Assumes ic_launcher resolves to a BitmapDrawable; the cast throws otherwise.
		BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
		Bitmap bmp = bmpDraw.getBitmap();
		// The file is written each time the activity is created, before any tap can reference it.
		BitmapUtil.saveBitmapToFile(bmp, filePath, Bitmap.CompressFormat.JPEG);
		aq.id(R.id.tv_awards).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_awards:
			ArrayList<String> list = new ArrayList<String>();
			list.add(filePath);
			// The image list and icon are set at tap time, so every tap shares the file at
			// filePath.
			shareContent.setImages(list);
			shareContent.setIconUrl(filePath);
			ShareDialog dialog = new ShareDialog(AwardsActivity.this, null, shareContent);
			dialog.show(Gravity.BOTTOM, 0, 0);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes with no registered SSO handler are ignored here.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
