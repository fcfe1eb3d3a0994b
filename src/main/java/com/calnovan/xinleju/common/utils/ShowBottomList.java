/*
 * Builds bottom sheets in code. Each public method creates a dialog with createDialog and stacks
 * rows into a vertical root with addRow and addCancel. It then hands the root to show, which
 * places the window at the bottom, full width, with the slide animation. Row clicks go to the
 * caller's interface, while cancel and an outside touch close the sheet with no callback.
 */
package com.calnovan.xinleju.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnovan.xinleju.R;

import java.util.List;

/**
 * 底部弹出的选择列表。
 * Every sheet slides up from the bottom, closes on a touch outside or the back key, and closes
 * itself before it reports a choice. Positions are 0-based in the order given.
 */
public class ShowBottomList {

	public interface OnItemClick {
		void onItemClick(String text, int position);
	}

	public interface OnViewClick {
		void onViewClick(int position);
	}

	public interface OnReasonClick {
		void onReasonClick(String reason);
	}

	/**
	 * Lists the texts. Style 0 adds a separate "取消" row below the list; style 1 shows the list
	 * alone (callers that want a cancel entry put it into the list themselves).
	 */
	public static void showList(Activity activity, final List<String> list, int style, final OnItemClick listener) {
		final Dialog dialog = createDialog(activity);
		LinearLayout root = createRoot(activity);
		LinearLayout items = new LinearLayout(activity);
		items.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < list.size(); i++) {
			// Copied into a final local so each click handler reports its own index, because the
			// loop variable cannot be captured.
			final int position = i;
			addRow(items, list.get(i), R.color.ui2_sheet_text, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The text is read from the caller's list at click time, so the list must not
					// change while the sheet is open.
					listener.onItemClick(list.get(position), position);
				}
			});
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(items);
		// Height 0 with weight 1 lets the scroll area take only the space that is left. With many
		// rows the list scrolls while the cancel row stays on the sheet.
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// Any style other than 0 behaves like style 1.
		if (style == 0) {
			addCancel(root, dialog);
		}
		show(dialog, root);
	}

	public static void showView(Activity activity, String textOne, String textTwo, OnViewClick listener) {
		// Reports position 0 for textOne and 1 for textTwo; the added cancel row reports nothing.
		showChoices(activity, new String[] { textOne, textTwo }, listener);
	}

	public static void showView(Activity activity, String textOne, String textTwo, String textThree, OnViewClick listener) {
		// Reports positions 0 to 2 in argument order.
		showChoices(activity, new String[] { textOne, textTwo, textThree }, listener);
	}

	/**
	 * Asks for a rejection reason. "确定" passes the entered text on and needs a non-empty one;
	 * "取消" closes without a call.
	 */
	public static void showView(final Activity activity, final OnReasonClick listener) {
		final Dialog dialog = createDialog(activity);
		LinearLayout root = createRoot(activity);
		final EditText reason = new EditText(activity);
		reason.setHint("请输入驳回原因");
		reason.setTextColor(activity.getResources().getColor(R.color.ui2_sheet_text));
		// Gives a 12dp margin around the input on all four sides.
		int pad = dp(activity, 12);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(pad, pad, pad, pad);
		root.addView(reason, lp);
		addRow(root, "确定", R.color.ui2_sheet_text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input of only spaces counts as empty and the reason passed on has no
				// outer spaces.
				String text = reason.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					// The sheet stays open after the toast so the user can still type a reason.
					ToastUtil.show(activity, "请输入驳回原因");
					return;
				}
				dialog.dismiss();
				listener.onReasonClick(text);
			}
		});
		addCancel(root, dialog);
		show(dialog, root);
	}

	private static void showChoices(Activity activity, String[] texts, final OnViewClick listener) {
		final Dialog dialog = createDialog(activity);
		LinearLayout root = createRoot(activity);
		// There is no scroll view here, unlike showList, because the only callers pass two or
		// three texts.
		for (int i = 0; i < texts.length; i++) {
			final int position = i;
			addRow(root, texts[i], R.color.ui2_sheet_text, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.onViewClick(position);
				}
			});
		}
		addCancel(root, dialog);
		show(dialog, root);
	}

	private static Dialog createDialog(Activity activity) {
		Dialog dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
		// An outside touch cancels the dialog, which closes it without calling any listener.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private static LinearLayout createRoot(Activity activity) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(activity.getResources().getColor(R.color.ui2_sheet_bg));
		return root;
	}

	/**
	 * Adds a full-width row with a divider above it.
	 */
	private static TextView addRow(LinearLayout parent, String text, int colorRes, View.OnClickListener listener) {
		View divider = new View(parent.getContext());
		divider.setBackgroundColor(parent.getResources().getColor(R.color.ui2_sheet_divider));
		// The divider is 1 pixel high, not 1dp.
		parent.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		TextView tv = new TextView(parent.getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(parent.getResources().getColor(colorRes));
		tv.setOnClickListener(listener);
		// Rows are 48dp high, converted to pixels by dp.
		parent.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(parent.getContext(), 48)));
		return tv;
	}

	private static void addCancel(LinearLayout parent, final Dialog dialog) {
		addRow(parent, "取消", R.color.ui2_sheet_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only dismisses, so callers are never told of a cancel.
				dialog.dismiss();
			}
		});
	}

	private static void show(Dialog dialog, View content) {
		dialog.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		window.setGravity(Gravity.BOTTOM);
		// setLayout gives the window full width and content height, so the sheet runs edge to edge
		// along the bottom.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private static int dp(Context context, int dp) {
		// Rounds to the nearest pixel: at density 2.625, 12dp is 31.5, and adding 0.5 makes it 32.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
