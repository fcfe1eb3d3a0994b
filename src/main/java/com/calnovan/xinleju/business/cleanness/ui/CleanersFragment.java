/*
 * Shows a list of cleaners that can be pulled to refresh or to load more, and lets the user pick
 * one as the result of the hosting activity. onCreateView builds the list container, attaches a
 * CleanerAdapter and registers the fragment as both the row click listener and the
 * refresh/load-more callback. The class is abstract, so a subclass supplies onRefreshOrLoadMore
 * and feeds each page in through setItems or addItems. The cleaner chosen earlier arrives in the
 * "cleaner" argument and is saved across recreation so its row shows checked. Tapping a row checks
 * it, then 300 ms later returns that cleaner with RESULT_OK and finishes the activity.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.cleanness.CleannessManager;
import com.calnovan.xinleju.business.cleanness.entity.Cleaner;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.ui.pullable.PullableListView;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.UIUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 抽象的工人列表Fragment
 * 
 */
public abstract class CleanersFragment extends Fragment implements PullableListViewContainer.RefreshOrLoadMoreCallback, AdapterView.OnItemClickListener {

	/**
	 * Lets only the first row tap go through. It is never cleared, so further taps are ignored
	 * while the delayed finish is pending.
	 */
	private AtomicBoolean isChecked = new AtomicBoolean(false);
	/**
	 * The cleaner picked earlier, or null when there is none. When it is null, no row is drawn
	 * checked.
	 */
	private Cleaner checkedCleaner;
	private CleanerAdapter cleanerAdapter;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same "cleaner" key that onCreate reads back, so a recreated fragment still
		// marks the earlier choice.
		outState.putParcelable("cleaner", checkedCleaner);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// The fragment must be created with an arguments bundle, even one without a cleaner,
			// because getArguments() is dereferenced here.
			checkedCleaner = getArguments().getParcelable("cleaner");
		} else {
			checkedCleaner = savedInstanceState.getParcelable("cleaner");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Activity activity = getActivity();
		PullableListViewContainer pullableListViewContainer = new PullableListViewContainer(activity);
		// Starts with a null list. Rows appear only once the subclass's request passes data to
		// setItems.
		cleanerAdapter = new CleanerAdapter(null, checkedCleaner);
		PullableListView pullableListView = pullableListViewContainer.getPullableListView();
		pullableListView.setAdapter(cleanerAdapter);
		pullableListView.setDivider(new ColorDrawable(Color.parseColor("#dbdbdb")));
		// Converts a 10 dp gap between rows into pixels for the screen density.
		pullableListView.setDividerHeight(UIUtil.dip2px(activity, 10));
		pullableListView.setOnItemClickListener(this);

		pullableListViewContainer.setRefreshOrLoadMoreCallback(this);

		return pullableListViewContainer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final Activity activity = getActivity();

		if (!isChecked.get()) {
			isChecked.set(true);
			// 1.设置UI
			int length = parent.getChildCount();
			// Only the rows currently laid out are children of the list. This loop clears their
			// marks, including the one getView drew for the earlier choice, before the tapped row
			// is checked.
			for (int i = 0; i < length; i++) {
				View convertView = parent.getChildAt(i);
				ImageView checkImg = (ImageView) convertView.findViewById(R.id.cleanness_cleanner_list_item_check);
				checkImg.setImageResource(R.drawable.check_box_unchecked);
			}
			ImageView checkImg = (ImageView) view.findViewById(R.id.cleanness_cleanner_list_item_check);
			checkImg.setImageResource(R.drawable.check_box_checked);
			// 2.延迟300ms关闭Activity
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Runs on the main thread 300 ms after the tap. It reads the row at the tapped
					// position from the adapter's list as it is at that moment.
					List<Cleaner> cleaners = cleanerAdapter.getItems();
					Cleaner cleaner = cleaners.get(position);
					Intent intent = new Intent();
					intent.putExtra("cleaner", cleaner);
					// Uses the activity captured at tap time and returns the cleaner under the
					// "cleaner" extra.
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			}, 300);
		}
	}

	/**
	 * Replaces all rows, for example after a refresh. Data is silently dropped if this is called
	 * before onCreateView has created the adapter.
	 */
	protected void setItems(List<Cleaner> dataList) {
		if (cleanerAdapter != null) {
			cleanerAdapter.setItems(dataList);
		}
	}

	/**
	 * Appends a further page after the existing rows. Like setItems, it does nothing before
	 * onCreateView.
	 */
	protected void addItems(List<Cleaner> dataList) {
		if (cleanerAdapter != null) {
			cleanerAdapter.addAll(dataList);
		}
	}

	/**
	 * 保洁工人列表的Adapter
	 * 
	 */
	private static final class CleanerAdapter extends ItemAdapter<Cleaner> implements View.OnClickListener {
		private static final String TAG = CleanerAdapter.class.getSimpleName();
		/**
		 * 当前选中的保洁工人，用以正确的显示UI
		 */
		private Cleaner checkedCleaner;
		
		/**
		 * checkedCleaner only decides which row is drawn checked. It holds the fragment's
		 * reference as it was when the view was built.
		 */
		protected CleanerAdapter(List<Cleaner> dataList, Cleaner checkedCleaner) {
			super(dataList);
			this.checkedCleaner = checkedCleaner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Cleaner cleaner = getItem(position);

			ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.cleanness_cleanner_list_item, convertView, parent);
			// 1.显示人名
			TextView nameTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_name);
			nameTv.setText(cleaner.getName());
			// 2.显示年龄
			TextView ageTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_age);
			// For example, an age of 35 is shown as "35岁".
			ageTv.setText(new StringBuilder(String.valueOf(cleaner.getAge())).append("岁").toString());
			// 3.显示籍贯
			TextView cityTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_city);
			cityTv.setText(cleaner.getNative_place());
			// 4.显示服务次数
			TextView serviceCountTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_count);
			serviceCountTv.setText("服务 " + cleaner.getService_count() + "次");
			// 5.显示我预约过次数
			TextView myCountTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_my_count);
			int myCount = cleaner.getMy_count();
			// The label is shown only when the user has booked this cleaner at least once. A count
			// of zero or less hides the view.
			if (myCount > 0) {
				myCountTv.setText(new StringBuilder("我预约过").append(myCount).append("次").toString());
				myCountTv.setVisibility(View.VISIBLE);
			} else {
				myCountTv.setVisibility(View.GONE);
			}
			// 6.显示选择框状态
			ImageView checkIv = (ImageView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_check);
			if (checkedCleaner == null) {
				checkIv.setImageResource(R.drawable.check_box_unchecked);
			} else {
				String uuid = cleaner.getUuid();
				// Rows are matched by uuid rather than by object identity. Each cleaner's uuid
				// must be non-null because equals is called on it.
				if (uuid.equals(checkedCleaner.getUuid())) {
					checkIv.setImageResource(R.drawable.check_box_checked);
				} else {
					checkIv.setImageResource(R.drawable.check_box_unchecked);
				}
			}
			// 7.显示评分
			RatingBar ratingBar = (RatingBar) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_ratingbar);
			ratingBar.setRating(cleaner.getStar_level());
			// 8.显示头像
			ImageView iconIv = (ImageView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_icon);
			CleannessManager.asyncLoad(iconIv, cleaner.getImage());
			// 9.显示评论数
			TextView commentsTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_comments);
			int commentCount = cleaner.getComment_count();
			if (commentCount > 0) {
				// Stores the row position so the shared onClick can find the cleaner. The tag is
				// rewritten each time a recycled view is bound to a new row.
				commentsTv.setTag(position);
				commentsTv.setOnClickListener(this);
				commentsTv.setVisibility(View.VISIBLE);
				commentsTv.setText(new StringBuilder(String.valueOf(commentCount)).append("条评价").toString());
			} else {
				commentsTv.setVisibility(View.GONE);
			}

			return viewHolder.getConvertView();
		}
		
		@Override
		public void onClick(View v) {
			// Reads back the position that getView stored on the comment-count view.
			int position = (Integer) v.getTag();
			DebugLog.d(TAG, "position = " + position);
			
			Cleaner cleaner = getItem(position);
			DebugLog.d(TAG, "cleaner = " + cleaner);
			
			// The cast requires the row view to have been inflated with an Activity as its
			// context.
			Activity activity = (Activity)v.getContext();
			
			Intent intent = new Intent(activity, CommentsActivity.class);
			// CommentsActivity reads this same "cleaner" extra to show that cleaner's reviews.
			intent.putExtra("cleaner", cleaner);
			activity.startActivity(intent);
		}
	}
}
