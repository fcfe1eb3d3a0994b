/*
 * Full-screen popup for editing a nickname or real name, built from a title and starting text. The
 * title sets the hint and the length limit, 10 for "修改昵称" and 6 for "修改姓名". A TextWatcher removes
 * input past the limit and shows a toast. Every dismiss, including the back icon, passes the
 * trimmed text to backResult.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;

public class ChangeNamePop {

	private Context context;
	private AQuery aq;
	private View view;
	PopupWindow popupWindow_sex;
	LinearLayout choose_sex;
	EditText name_et;
	private int maxLen;

	public ChangeNamePop(Activity context, View view, String title,
			String editStr) {
		this.context = context;
		this.view = view;
		choose_sex = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.my_info_change_nick, null);
		// AQuery bound to the inflated layout, so ids resolve inside the popup rather than the
		// activity.
		aq = new AQuery(context, choose_sex);
		HeaderUtils mHeaderUtils = new HeaderUtils(aq, title != null ? title : "修改");
		mHeaderUtils.setLeftImage(R.drawable.header_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup exists only after show, so the back icon checks for null first.
				if (popupWindow_sex != null)
					popupWindow_sex.dismiss();
			}
		});
		name_et = aq.id(R.id.my_info_change_name_et).getEditText();

		if ("修改昵称".equals(title)) {
			name_et.setHint("请输入昵称");
			maxLen = 10;
		} else if ("修改姓名".equals(title)) {
			name_et.setHint("请输入真实姓名");
			maxLen = 6;
		}
		name_et.setText(editStr);
		name_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the field is cleared, the hint is set again from the title.
				String string = name_et.getText().toString().trim();
				if (TextUtils.isEmpty(string)) {
					if ("修改昵称".equals(title)) {
						name_et.setHint("请输入昵称");
					} else if ("修改姓名".equals(title)) {
						name_et.setHint("请输入真实姓名");
					}
				}
				int nSelStart = name_et.getSelectionStart();
				int nSelEnd = name_et.getSelectionEnd();
				boolean nOverMaxLength = false;
				// Length is checked on the untrimmed text, so spaces count toward the limit.
				if (s.length() > maxLen)
					nOverMaxLength = true;

				// 超出长度时删掉光标前刚输入的字符
				if (nOverMaxLength) {
					CustomToast.makeText(context,
							"最多可输入" + maxLen + "个字", 0L).show();
					// Removes from one before the cursor to the selection end; with limit 6, a
					// seventh character typed at the end is deleted, leaving six.
					s.delete(nSelStart - 1, nSelEnd);
					// setTextKeepState keeps the cursor where it was.
					name_et.setTextKeepState(s);
				}
			}
		});
	}

	public void show() {
		popupWindow_sex = new PopupWindow(choose_sex, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true) {

			// Overridden so every way of closing the popup reports the current trimmed text.
			@Override
			public void dismiss() {
				super.dismiss();
				backResult(name_et.getText().toString().trim());
			}

		};

		// A background drawable lets the focusable popup close on the back key or an outside touch
		// on older Android versions.
		popupWindow_sex.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_sex.showAtLocation(view, Gravity.TOP, 0, 0);
	}

	/**
	 * Empty here; an overriding subclass receives the trimmed text on each dismiss.
	 */
	public void backResult(String name) {

	}
}
