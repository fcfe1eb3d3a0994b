/*
 * Gives the pull layout a default header or footer view: a horizontal row with an icon and a
 * centred label whose text depends on the operation and the state. Every operation and state maps
 * to the single view type 1. getPullView builds its row from scratch on each call.
 */
package com.calnovan.xinleju.framework.ui.pull;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.util.UIUtil;

public abstract class BasePullViewAdapter implements PullViewAdapter {

	@Override
	public int getPullViewTypeCount(Operation operation) {
		return 1;
	}

	@Override
	public int getPullViewType(Operation operation, State state) {
		return 1;
	}

	@Override
	public View getPullView(Context context, Operation operation, State state,
			View view, Result result) {
		// The view argument for reuse is ignored, so a new layout is built on every call.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		int paddingH = UIUtil.dip2px(context, 30);
		int paddingV = UIUtil.dip2px(context, 10);
		layout.setPadding(paddingH, paddingV, paddingH, paddingV);

		ImageView imageView = new ImageView(context);
		layout.addView(imageView);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		layout.addView(textView, params);

		// In each state the pull-down text is used when the operation is pullDown, and the
		// load-more text in every other case.
		switch (state) {
		case init:
			if (operation == Operation.pullDown) {
				imageView.setImageResource(R.drawable.ic_launcher);
				textView.setText("下拉刷新");
			} else {
				imageView.setImageResource(R.drawable.ic_launcher);
				textView.setText("上拉加载更多");
			}
			break;
		case ready:
			if (operation == Operation.pullDown) {
				imageView.setImageResource(R.drawable.ic_launcher);
				textView.setText("释放立即刷新");
			} else {
				imageView.setImageResource(R.drawable.ic_launcher);
				textView.setText("释放立即加载更多");
			}
			break;
		case doing:
			if (operation == Operation.pullDown) {
				imageView.setImageResource(R.drawable.ic_launcher);
				textView.setText("正在刷新");
			} else {
				imageView.setImageResource(R.drawable.ic_launcher);
				textView.setText("正在加载");
			}
			break;
		case done:
			if (operation == Operation.pullDown) {
				imageView.setImageResource(R.drawable.ic_launcher);
				// result is read only in the done state, so it must be non-null there; any status
				// code other than STATUS_CODE_SUCCESS, including STATUS_CODE_FAIL, shows the
				// failure text.
				if (result.getStatusCode() == Result.STATUS_CODE_SUCCESS) {
					textView.setText("刷新成功");
				} else {
					textView.setText("刷新失败");
				}
			} else {
				imageView.setImageResource(R.drawable.ic_launcher);
				if (result.getStatusCode() == Result.STATUS_CODE_SUCCESS) {
					textView.setText("加载成功");
				} else {
					textView.setText("加载失败");
				}
			}
			break;
		default:
			break;
		}

		return layout;
	}

}
