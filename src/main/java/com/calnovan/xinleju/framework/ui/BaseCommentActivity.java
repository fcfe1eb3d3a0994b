/*
 * Comment screen skeleton: onCreate fills the body with a rating bar, a text box and a submit
 * button. A click checks the rating, then passes the rating and the trimmed text to the subclass's
 * postComment. The right title button is hidden by the CommonActivity parent.
 */
package com.calnovan.xinleju.framework.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;

/**
 * 评价页面基类<br>
 * 星级评分加评价内容，点提交后交给子类的postComment发送
 */
public abstract class BaseCommentActivity extends CommonActivity {

	private RatingBar ratingBar;

	private EditText commentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("评价");
		addContentView(R.layout.base_comment_activity);
		ratingBar = (RatingBar) findViewById(R.id.base_comment_rating);
		commentEt = (EditText) findViewById(R.id.base_comment_content);
		findViewById(R.id.base_comment_submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float rating = ratingBar.getRating();
				// A rating of zero means nothing was rated, so submission stops with a two-second
				// toast; an empty comment still goes through.
				if (rating <= 0) {
					CustomToast.makeText(BaseCommentActivity.this, "请先评分", 2000L).show();
					return;
				}
				postComment(rating, commentEt.getText().toString().trim());
			}
		});
	}

	/**
	 * 发送评价
	 * 
	 * @param rating
	 *            星级
	 * @param comment
	 *            评价内容
	 */
	protected abstract void postComment(float rating, String comment);
}
