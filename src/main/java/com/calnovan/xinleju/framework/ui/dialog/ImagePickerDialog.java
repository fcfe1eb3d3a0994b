/*
 * Lets the user take a photo or pick gallery images and returns them to Callback as local files.
 * show opens a three-button popup, or goes straight to the camera or the gallery when only one is
 * enabled. startForResult launches the intent from a headless ResultFragment, which forwards its
 * result once to this picker. onActivityResult then compresses the camera file, or copies or
 * compresses each picked Uri into cache files from newFile. Call maxWidth, maxKB, multi,
 * cameraOnly and pickOnly before show.
 */
package com.calnovan.xinleju.framework.ui.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.UIUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：拍照或从相册选择<br>
 * 结果由自己接收(不需要页面转发onActivityResult)，以文件交给Callback；
 * 压缩时图片缩到maxWidth宽并压到maxKB以内
 */
public final class ImagePickerDialog {

	private static final String TAG = ImagePickerDialog.class.getSimpleName();

	/**
	 * Finds a ResultFragment already added to the Activity, so repeated picks reuse one fragment.
	 */
	private static final String FRAGMENT_TAG = "image_picker_result";

	/**
	 * The request codes tell camera results apart from gallery results when they come back.
	 */
	private static final int REQUEST_CAMERA = 0x1001;

	private static final int REQUEST_PICK = 0x1002;

	/**
	 * 选择结果
	 */
	public interface Callback {
		/**
		 * 拍照或选择了一张图片
		 */
		void onResult(File file);

		/**
		 * 多选模式下从相册选择了图片
		 */
		void onMultiResult(File[] files);

		void onCancel();
	}

	private final Activity activity;

	private final View parent;

	private final File target;

	private final boolean compress;

	private final Callback callback;

	/**
	 * By default, images wider than 720 px are scaled down and JPEGs are re-encoded until they are
	 * at most 200 KB.
	 */
	private int maxWidth = 720;

	private int maxKB = 200;

	/**
	 * 多选的最大张数，0为单选
	 */
	private int multi;

	/**
	 * Both sources start enabled; cameraOnly and pickOnly turn one off, and show then skips the
	 * menu.
	 */
	private boolean camera = true;

	private boolean pick = true;

	/**
	 * The file the camera app writes into, kept from startCamera until its result arrives.
	 */
	private File cameraFile;

	/**
	 * 选择了拍照或相册
	 */
	private boolean chosen;

	public ImagePickerDialog(Activity activity, View parent, Callback callback) {
		this(activity, parent, null, true, callback);
	}

	/**
	 * @param compress
	 *            是否缩放、压缩图片
	 */
	public ImagePickerDialog(Activity activity, View parent, boolean compress, Callback callback) {
		this(activity, parent, null, compress, callback);
	}

	/**
	 * @param target
	 *            单张图片保存的文件，null时自动生成
	 * @param compress
	 *            是否缩放、压缩图片
	 */
	public ImagePickerDialog(Activity activity, View parent, File target, boolean compress, Callback callback) {
		this.activity = activity;
		this.parent = parent;
		this.target = target;
		this.compress = compress;
		this.callback = callback;
	}

	/**
	 * 图片最大宽度(像素)
	 */
	public ImagePickerDialog maxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		return this;
	}

	/**
	 * 图片最大大小(KB)
	 */
	public ImagePickerDialog maxKB(int maxKB) {
		this.maxKB = maxKB;
		return this;
	}

	/**
	 * 从相册多选，最多max张
	 */
	public ImagePickerDialog multi(int max) {
		this.multi = max;
		return this;
	}

	/**
	 * 只拍照
	 */
	public ImagePickerDialog cameraOnly() {
		camera = true;
		pick = false;
		return this;
	}

	/**
	 * 只从相册选择
	 */
	public ImagePickerDialog pickOnly() {
		camera = false;
		pick = true;
		return this;
	}

	public void show(final int gravity, final int x, final int y, long delay) {
		if (delay <= 0) {
			show(gravity, x, y);
		} else {
			// A new main-looper Handler with no reference kept, so the delayed show runs on the UI
			// thread and cannot be cancelled.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					show(gravity, x, y);
				}
			}, delay);
		}
	}

	/**
	 * 显示选择菜单；只能拍照或只能从相册选择时直接打开
	 */
	public void show(int gravity, int x, int y) {
		if (!pick) {
			startCamera();
			return;
		}
		if (!camera) {
			startPick();
			return;
		}
		// Reset for each menu. Only the photo and gallery buttons set it, so Cancel, an outside
		// touch or back makes the dismiss listener report onCancel.
		chosen = false;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#f2f2f2"));
		final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A PopupWindow needs a background drawable for outside touches to dismiss it; a
		// transparent one keeps the layout's own colour.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		addButton(layout, "拍照", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chosen = true;
				// chosen is set before dismiss because dismiss runs the dismiss listener right
				// away.
				popupWindow.dismiss();
				startCamera();
			}
		});
		addButton(layout, "从相册选择", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chosen = true;
				popupWindow.dismiss();
				startPick();
			}
		});
		addButton(layout, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!chosen && callback != null) {
					callback.onCancel();
				}
			}
		});
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(text);
		button.setTextSize(18);
		button.setTextColor(Color.parseColor("#222222"));
		button.setBackgroundResource(R.drawable.state_list_rectangle_solid_white);
		button.setOnClickListener(listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				UIUtil.dip2px(activity, 50));
		params.topMargin = 1;
		layout.addView(button, params);
	}

	private void startCamera() {
		// The camera writes straight to target only when no compression is wanted; otherwise it
		// writes a temporary cache file that compress reads and then deletes.
		cameraFile = target != null && !compress ? target : newFile(0);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startForResult(intent, REQUEST_CAMERA);
	}

	private void startPick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// EXTRA_ALLOW_MULTIPLE only lets the gallery return several items; the multi limit is
		// applied when results arrive.
		if (multi > 0) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		startForResult(intent, REQUEST_PICK);
	}

	/**
	 * 通过一个不显示的Fragment启动并接收结果
	 */
	private void startForResult(Intent intent, int requestCode) {
		FragmentManager fragmentManager = activity.getFragmentManager();
		ResultFragment fragment = (ResultFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
		if (fragment == null) {
			fragment = new ResultFragment();
			// commitAllowingStateLoss avoids an exception if state has already been saved, and
			// executePendingTransactions attaches the fragment now so startActivityForResult can
			// be called on it at once.
			fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}
		// Set on every launch, so the fragment delivers the result to whichever picker started the
		// latest request.
		fragment.picker = this;
		try {
			fragment.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			DebugLog.e(TAG, "startForResult()", e);
			CustomToast.makeText(activity, requestCode == REQUEST_CAMERA ? "无法打开相机" : "无法打开相册", 2000L).show();
			if (callback != null) {
				callback.onCancel();
			}
		}
	}

	private void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callback == null) {
			return;
		}
		// Any result other than OK, such as backing out of the camera, counts as a cancel.
		if (resultCode != Activity.RESULT_OK) {
			callback.onCancel();
			return;
		}
		try {
			if (requestCode == REQUEST_CAMERA) {
				if (compress) {
					// The index 1 name keeps the output apart from the index 0 camera file, even
					// within the same millisecond.
					File file = target != null ? target : newFile(1);
					compress(Uri.fromFile(cameraFile), file);
					cameraFile.delete();
					callback.onResult(file);
				} else {
					callback.onResult(cameraFile);
				}
				return;
			}
			List<Uri> uris = new ArrayList<Uri>();
			// Multiple picks arrive as ClipData; getData is used only when there is no ClipData.
			ClipData clipData = data != null ? data.getClipData() : null;
			if (clipData != null) {
				for (int i = 0; i < clipData.getItemCount(); i++) {
					uris.add(clipData.getItemAt(i).getUri());
				}
			} else if (data != null && data.getData() != null) {
				uris.add(data.getData());
			}
			if (uris.isEmpty()) {
				callback.onCancel();
				return;
			}
			if (multi > 0) {
				// Extra selections are dropped: multi 3 with 5 chosen images saves the first 3.
				int count = Math.min(multi, uris.size());
				File[] files = new File[count];
				for (int i = 0; i < count; i++) {
					// The index keeps the names apart, since the files made in this loop can share
					// one timestamp.
					files[i] = newFile(i);
					save(uris.get(i), files[i]);
				}
				callback.onMultiResult(files);
			} else {
				File file = target != null ? target : newFile(0);
				save(uris.get(0), file);
				callback.onResult(file);
			}
		} catch (IOException e) {
			DebugLog.e(TAG, "onActivityResult()", e);
			CustomToast.makeText(activity, "读取图片失败", 2000L).show();
			callback.onCancel();
		}
	}

	private File newFile(int index) {
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is used instead.
		File dir = activity.getExternalCacheDir();
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		return new File(dir, "img_" + System.currentTimeMillis() + "_" + index + ".jpg");
	}

	private void save(Uri uri, File file) throws IOException {
		if (compress) {
			compress(uri, file);
		} else {
			copy(uri, file);
		}
	}

	private void copy(Uri uri, File file) throws IOException {
		InputStream in = activity.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			// Both streams close even if copying fails; the earlier catch closes in alone, because
			// out was never opened.
			in.close();
			out.close();
		}
	}

	/**
	 * 缩到maxWidth宽，再降低质量直到不超过maxKB
	 */
	private void compress(Uri uri, File file) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size, without loading pixels; outWidth is not positive
		// when the data is not an image.
		options.inJustDecodeBounds = true;
		decode(uri, options);
		if (options.outWidth <= 0) {
			throw new IOException("not an image: " + uri);
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// inSampleSize doubles while half the current sampled width would still reach maxWidth, so
		// the decoded width stays at least maxWidth; 4000 px with maxWidth 720 stops at 4, about
		// 1000 px.
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = decode(uri, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + uri);
		}
		if (bitmap.getWidth() > maxWidth) {
			// The height keeps the aspect ratio in integer math: 1000 by 750 becomes 720 by 540.
			int height = bitmap.getHeight() * maxWidth / bitmap.getWidth();
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
			bitmap.recycle();
			bitmap = scaled;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		// Quality falls by 10 from 90 while the JPEG is larger than maxKB * 1024 bytes (204800 for
		// 200 KB); at quality 10 it stops even if still larger.
		while (bytes.size() > maxKB * 1024 && quality > 10) {
			quality -= 10;
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		bitmap.recycle();
		OutputStream out = new FileOutputStream(file);
		try {
			bytes.writeTo(out);
		} finally {
			out.close();
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = activity.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * 接收拍照和相册结果的Fragment，不显示界面
	 */
	public static final class ResultFragment extends Fragment {

		/**
		 * Not saved with the fragment, so a recreated fragment has null here and ignores the
		 * result.
		 */
		private ImagePickerDialog picker;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (picker != null) {
				ImagePickerDialog current = picker;
				// Cleared before forwarding, so each launch delivers at most one result.
				picker = null;
				current.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
