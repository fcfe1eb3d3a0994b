/*
 * Shows a local image, scaled down to the screen, in a tappable PhotoView. When the file is not
 * there yet and a message id is given, it registers an IM message listener and asks the engine to
 * download the message. It redraws once progress for that id reaches 100, and the listener is
 * removed in onDestroy.
 */
package com.calnovan.xinleju.common.view.im.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.calnovan.imsdk.IMessageMgr;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.exception.XYREIMException;
import com.calnovan.xinleju.common.widget.photoview.PhotoView;
import com.calnovan.xinleju.common.widget.photoview.PhotoViewAttacher;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.File;

/**
 * 查看聊天里的一张图片，单击关闭。
 * Extras: "path" 原图的本地路径，"messageid" 图片消息的id（原图还没下载时用它下载），
 * "position" 聊天列表当前行的消息id，关闭时原样放在"position"里返回。
 */
public class PhotoViewerActivity extends Activity implements PhotoViewAttacher.OnViewTapListener {

	private static final String TAG = PhotoViewerActivity.class.getSimpleName();

	private PhotoView photoView;
	private String path;
	private String messageId;
	private IMessageMgr.MessageListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		path = getIntent().getStringExtra("path");
		messageId = getIntent().getStringExtra("messageid");
		photoView = new PhotoView(this);
		photoView.setBackgroundColor(Color.BLACK);
		photoView.setOnViewTapListener(this);
		setContentView(photoView);
		// Set before any other work, so every exit (a tap, back, or a failed download) returns the
		// same position extra.
		setResult(RESULT_OK, new Intent().putExtra("position", getIntent().getStringExtra("position")));

		// With neither a readable file nor a message id, the screen stays black with nothing to
		// load.
		if (!showPhoto() && !TextUtils.isEmpty(messageId)) {
			Toast.makeText(this, "图片正在下载中，请稍候....", Toast.LENGTH_SHORT).show();
			listener = new IMessageMgr.MessageListener() {
				@Override
				public void onNewMessage(String msgid, boolean incoming) throws RemoteException {
				}

				@Override
				public void onMessageSyncProgress(String msgid, int percent) throws RemoteException {
					// Other messages and partial progress are ignored.
					if (percent == 100 && messageId.equals(msgid)) {
						// Views may only be touched on the UI thread, so drawing is posted there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showPhoto();
							}
						});
					}
				}

				@Override
				public void onMessageStatusChange(String msgid, int deliverystatus) throws RemoteException {
				}
			};
			// Registered before the download starts, so a fast completion is not missed.
			XYREIMEngine.getInstance().getMessageMgr().registerMessageListener(listener);
			try {
				XYREIMEngine.getInstance().getMessageMgr().downloadMessage(messageId, false);
			} catch (XYREIMException e) {
				DebugLog.e(TAG, "", e);
				Toast.makeText(this, "图片下载失败", Toast.LENGTH_SHORT).show();
				// The result was already set, so the caller still gets its position back.
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (listener != null) {
			XYREIMEngine.getInstance().getMessageMgr().unregisterMessageListener(listener);
		}
		super.onDestroy();
	}

	/**
	 * 按屏幕大小缩小后显示原图，文件还没有或解不出来时返回false
	 */
	private boolean showPhoto() {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return false;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the longer image side fits the longer screen side. A 4000x3000
		// image on a 1080x1920 screen goes 4000, 2000, 1000, giving a sample of 4 and a 1000x750
		// bitmap.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Null when the file exists but cannot be decoded.
		if (bitmap == null) {
			return false;
		}
		photoView.setImageBitmap(bitmap);
		return true;
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}
}
