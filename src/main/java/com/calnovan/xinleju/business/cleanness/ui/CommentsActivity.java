/*
 * Shows one cleaner's profile header above a paged list of that cleaner's comments. The cleaner
 * comes from the "cleaner" extra and is saved across recreation. onCreate fills the header and
 * hands the list container this activity as its callback. onRefreshOrLoadMore requests one page by
 * the cleaner's uuid. It then replaces the rows on a refresh or appends them on a load-more. Every
 * path through the response handler ends with finishRequest, so the container leaves its loading
 * state.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.cleanness.CleannessManager;
import com.calnovan.xinleju.business.cleanness.CleannessRequest;
import com.calnovan.xinleju.business.cleanness.entity.Cleaner;
import com.calnovan.xinleju.business.cleanness.entity.Comment;
import com.calnovan.xinleju.business.cleanness.entity.CommentList;
import com.calnovan.xinleju.business.cleanness.entity.RequestCommentListResult;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.ui.pullable.PullableListView;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * "查看评论" Activity<br>
 * 用于查看保洁的评论情况
 * 
 */
public final class CommentsActivity extends BaseActivity implements PullableListViewContainer.RefreshOrLoadMoreCallback {

	private Cleaner cleaner;
	private CommentAdapter commentAdapter;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cleaner", cleaner);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("查看评论");
		// This layout must be added before the lookups below, which search the views it inflates.
		addContentView(R.layout.cleanness_comments_activity);
		
		if (savedInstanceState == null) {
			// The cleaner is used with no null check from here on, so the extra must be present.
			cleaner = getIntent().getParcelableExtra("cleaner");
		} else {
			cleaner = savedInstanceState.getParcelable("cleaner");
		}
		
		// 1.隐藏选择框
		findViewById(R.id.cleanness_cleanner_list_item_check).setVisibility(View.GONE);
		// 2.显示人名
		TextView nameTv = (TextView) findViewById(R.id.cleanness_cleanner_list_item_name);
		// The header reuses the ids of the cleaner list row; the checkbox has already been hidden
		// above.
		nameTv.setText(cleaner.getName());
		// 3.显示年龄
		TextView ageTv = (TextView) findViewById(R.id.cleanness_cleanner_list_item_age);
		ageTv.setText(new StringBuilder(String.valueOf(cleaner.getAge())).append("岁").toString());
		// 4.显示籍贯
		TextView cityTv = (TextView) findViewById(R.id.cleanness_cleanner_list_item_city);
		cityTv.setText(cleaner.getNative_place());
		// 5.显示服务次数
		TextView serviceCountTv = (TextView) findViewById(R.id.cleanness_cleanner_list_item_count);
		serviceCountTv.setText("服务 " + cleaner.getService_count() + "次");
		// 6.显示我预约过次数
		TextView myCountTv = (TextView) findViewById(R.id.cleanness_cleanner_list_item_my_count);
		int myCount = cleaner.getMy_count();
		if (myCount > 0) {
			myCountTv.setText("我预约过" + myCount + "次");
			myCountTv.setVisibility(View.VISIBLE);
		} else {
			myCountTv.setVisibility(View.GONE);
		}
		// 7.显示评论数
		TextView commentsTv = (TextView) findViewById(R.id.cleanness_cleanner_list_item_comments);
		// Unlike the list row, this always shows the count, even when it is zero.
		commentsTv.setText(new StringBuilder(String.valueOf(cleaner.getComment_count())).append("条评价").toString());
		// 8.显示头像
		ImageView iconIv = (ImageView) findViewById(R.id.cleanness_cleanner_list_item_icon);
		CleannessManager.asyncLoad(iconIv, cleaner.getImage());
		// 9.显示评分
		RatingBar ratingBar = (RatingBar) findViewById(R.id.cleanness_cleanner_list_item_ratingbar);
		ratingBar.setRating(cleaner.getStar_level());
		
		PullableListViewContainer pullableListViewContainer = (PullableListViewContainer) findViewById(R.id.cleanness_comments_activity_list_view_container);
		commentAdapter = new CommentAdapter(null);
		PullableListView pullableListView = pullableListViewContainer.getPullableListView();
		// A transparent selector means comment rows show no highlight when touched. No row click
		// listener is set.
		pullableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pullableListView.setAdapter(commentAdapter);
		pullableListView.setDivider(new ColorDrawable(Color.parseColor("#dbdbdb")));
		// The divider is 1 raw pixel, not converted from dp.
		pullableListView.setDividerHeight(1);

		pullableListViewContainer.setRefreshOrLoadMoreCallback(this);
	}

	@Override
	public void onRefreshOrLoadMore(final PullableListViewContainer pullableListViewContainer, final PullableListViewContainer.Type type, int pageNum, int pageSize) {
		// The page number and page size come from the container, which tracks paging.
		CleannessRequest.getComments(this, cleaner.getUuid(), pageNum, pageSize, new AjaxCallback<RequestCommentListResult>() {

			@Override
			public void callback(String url, RequestCommentListResult requestCommentListResult, AjaxStatus status) {
				super.callback(url, requestCommentListResult, status);

				String msg = "";
				if (requestCommentListResult != null) {
					if (requestCommentListResult.getCode() == 1) {
						// 1.获取评论列表
						CommentList commentList = requestCommentListResult.getData();
						// A missing data block and an empty list both end as success with "没有评论".
						// The adapter is left untouched, so a refresh that returns nothing keeps
						// the earlier comments on screen.
						if (commentList == null) {
							pullableListViewContainer.finishRequest(type, true, "没有评论");
							return;
						}
						List<Comment> comments = commentList.getComment_list();
						if (comments == null || comments.isEmpty()) {
							pullableListViewContainer.finishRequest(type, true, "没有评论");
							return;
						}

						// 2.展示评论的数据，并取消请求状态
						switch (type) {
						// A refresh replaces all rows, while a load-more appends after them.
						case REFRESH:
							commentAdapter.setItems(comments);
							pullableListViewContainer.finishRequest(type, true, "");
							break;
						case LOAD_MORE:
							commentAdapter.addAll(comments);
							pullableListViewContainer.finishRequest(type, true, "");
							break;
						}

						// Returns so that the failure handling below runs only for a null result
						// or a code other than 1.
						return;
					} else {
						msg = requestCommentListResult.getMsg();
					}
				}
				// When the result is null or the server sent no message, the hint depends on the
				// request type: pull down to retry a refresh, or pull up to retry loading more.
				if (TextUtils.isEmpty(msg)) {
					switch (type) {
					case REFRESH:
						msg = "没有获取到数据，请下拉刷新重试";
						break;
					case LOAD_MORE:
						msg = "没有获取到数据，请上拉重新加载";
						break;
					}
				}
				pullableListViewContainer.finishRequest(type, false, msg);
			}
		});
	}

	private static final class CommentAdapter extends ItemAdapter<Comment> {
		/**
		 * Formats to the minute on a 24-hour clock. One instance belongs to each adapter and is
		 * only used from getView.
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);

		protected CommentAdapter(List<Comment> dataList) {
			super(dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Comment comment = getItem(position);

			ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.cleanness_comment_list_item, convertView, parent);
			TextView nameTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_comment_list_item_name);
			TextView timeTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_comment_list_item_time);
			TextView contentTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_comment_list_item_content);
			RatingBar ratingBar = (RatingBar) viewHolder.getWidgetView(R.id.cleanness_comment_list_item_ratingbar);
			nameTv.setText(comment.getNickname());
			// The comment time is treated as milliseconds since the epoch, which is what
			// Date(long) expects.
			timeTv.setText(dateFormat.format(new Date(comment.getComment_time())));
			contentTv.setText(comment.getContent());
			ratingBar.setRating(comment.getStar_level());
			return viewHolder.getConvertView();
		}
	}
}
