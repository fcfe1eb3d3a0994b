package com.calnovan.xinleju.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnovan.xinleju.R;

/**
 * 加载弹窗
 */
public class LoadingDialog extends FrameLayout {

	public LoadingDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadingDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingDialog(Context context) {
		super(context);
		init();

	}

	public interface ClickListener {
		public void onClick();
	}

	private View loaddialog_retry_layout, loaddialog_progress_layout;
	private ProgressBar loaddialog_progressbar;
	private TextView loaddialog_progress_text;
	private boolean isLoading;
	private String loadingText;
	private ClickListener clickListener;

	/**
	 * Inflates the layout into this frame and starts in the loading state with the retry view
	 * hidden. loadingText keeps the layout's first text so retryClick can restore it after setText
	 * changed it.
	 */
	private void init() {

		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_loading_dialog_new, this);
		// 点击整个弹窗也触发重试
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				retryClick();
			}

		});
		loaddialog_retry_layout = findViewById(R.id.loaddialog_retry_layout);
		loaddialog_retry_layout.setVisibility(View.GONE);
		loaddialog_retry_layout.setOnClickListener(new OnClickListener() {
			// loading失败后，点击重试
			@Override
			public void onClick(View v) {
				retryClick();

			}
		});
		loaddialog_progress_layout = findViewById(R.id.loaddialog_progress_layout);

		loaddialog_progressbar = (ProgressBar) findViewById(R.id.loaddialog_progressbar);
		loaddialog_progress_text = (TextView) findViewById(R.id.loaddialog_progress_text);
		isLoading = true;
		loadingText = loaddialog_progress_text.getText() != null ? loaddialog_progress_text.getText().toString() : "";
	}

	/**
	 * Runs on a tap on the whole frame and on the retry view. With no listener from fail(), it
	 * only hides the retry view. Taps are ignored while loading, so a retry calls the listener
	 * once until the next fail.
	 */
	private void retryClick() {

		if (isLoading) {
			return;
		}
		loaddialog_retry_layout.setVisibility(View.GONE);
		if (clickListener != null) {
			isLoading = true;
			clickListener.onClick();
			setText(loadingText);
			startProgress();
		}
	}

	private void startProgress() {
		loaddialog_progress_layout.setVisibility(View.VISIBLE);
	}

	private void stopProgress() {
		loaddialog_progress_layout.setVisibility(View.GONE);
	}

	/**
	 * if you want to change the loading text call this method manualy
	 * 
	 * @param text
	 */
	public void setText(String text) {
		loaddialog_progress_text.setText(text);
	}

	/**
	 * Moves to the failed state: progress hidden, retry shown. The listener is kept until the next
	 * fail call replaces it.
	 */
	public void fail(ClickListener clickListener) {
		this.clickListener = clickListener;
		stopProgress();
		isLoading = false;
		loaddialog_retry_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * if you want cancel this loading dialog,you need call this method
	 */
	public void cancel() {
		// Hides only the frame. The progress and retry views keep their state for the next show.
		this.setVisibility(View.GONE);
	}

	/**
	 * Shows the frame and the progress area. The retry view keeps whatever visibility fail or
	 * retryClick left.
	 */
	public void show() {
		this.setVisibility(View.VISIBLE);
		startProgress();
	}

}
