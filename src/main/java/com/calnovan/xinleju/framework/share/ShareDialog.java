/*
 * Bottom sheet that lets the user pick a share target. The constructor builds one button per entry
 * in PLATFORMS plus a cancel button. A tap dismisses the dialog and calls share, which builds the
 * text with getText and picks one image. The share service then posts to the chosen platform and
 * passes the outcome to the listener, which may be null.
 */
package com.calnovan.xinleju.framework.share;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.UIUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * 分享对话框<br>
 * 选择平台后通过友盟分享，结果交给SnsPostListener(可以为null)
 */
public final class ShareDialog extends CustomDialog {

	/**
	 * The names are matched to PLATFORMS by index, and the loop indexes this array by
	 * PLATFORMS.length. Both arrays must keep the same order and length.
	 */
	private static final String[] PLATFORM_NAMES = { "微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博" };

	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };

	/**
	 * @param activity
	 * @param listener
	 *            分享结果，可以为null
	 * @param shareContent
	 *            分享内容
	 */
	public ShareDialog(final Activity activity, final SocializeListeners.SnsPostListener listener,
			final ShareContent shareContent) {
		super(activity);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#f2f2f2"));
		// One 10 dp value, converted to pixels, serves as the title padding and as the gap above
		// the cancel button.
		int padding = UIUtil.dip2px(activity, 10);

		addText(layout, "分享到", 16, "#888888", 0, padding);

		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				UIUtil.dip2px(activity, 50));
		// A 1-pixel bottom margin lets the grey layout background show between the white buttons
		// as a divider line.
		itemParams.bottomMargin = 1;
		for (int i = 0; i < PLATFORMS.length; i++) {
			final SHARE_MEDIA platform = PLATFORMS[i];
			Button button = createButton(activity, PLATFORM_NAMES[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before sharing starts, so it is gone when the share
					// screen opens.
					dismiss();
					share(activity, platform, shareContent, listener);
				}
			});
			layout.addView(button, itemParams);
		}

		Button cancelBtn = createButton(activity, "取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				UIUtil.dip2px(activity, 50));
		cancelParams.topMargin = padding;
		layout.addView(cancelBtn, cancelParams);

		setContentView(layout);
		// The dialog is as wide as the screen.
		setWindowWidth(Environment.getInstance().getScreenWidth());
	}

	private static Button createButton(Activity activity, String text) {
		Button button = new Button(activity);
		button.setText(text);
		button.setTextSize(18);
		button.setTextColor(Color.parseColor("#222222"));
		button.setBackgroundResource(R.drawable.state_list_rectangle_solid_white);
		return button;
	}

	/**
	 * 通过友盟分享到平台
	 */
	private static void share(Activity activity, SHARE_MEDIA platform, ShareContent shareContent,
			SocializeListeners.SnsPostListener listener) {
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		controller.setShareContent(getText(shareContent));
		String image = shareContent.getIconUrl();
		// The icon is preferred. The first entry of images is used only when the icon is empty and
		// the list has an entry.
		if (TextUtils.isEmpty(image) && shareContent.getImages() != null && !shareContent.getImages().isEmpty()) {
			image = shareContent.getImages().get(0);
		}
		if (!TextUtils.isEmpty(image)) {
			// Only http and https values are treated as URLs. Anything else is opened as a local
			// file path.
			if (image.startsWith("http://") || image.startsWith("https://")) {
				controller.setShareMedia(new UMImage(activity, image));
			} else {
				controller.setShareMedia(new UMImage(activity, new File(image)));
			}
		}
		// When no image was found, only the text is set.
		controller.postShare(activity, platform, listener);
	}

	/**
	 * 标题、摘要和链接拼成分享文字，摘要里已有链接时不再加
	 */
	private static String getText(ShareContent shareContent) {
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(shareContent.getTitle())) {
			text.append(shareContent.getTitle());
		}
		String summary = shareContent.getSummary();
		if (!TextUtils.isEmpty(summary)) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(summary);
		}
		String linkUrl = shareContent.getLinkUrl();
		if (!TextUtils.isEmpty(linkUrl) && (summary == null || !summary.contains(linkUrl))) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(linkUrl);
		}
		return text.toString();
	}
}
