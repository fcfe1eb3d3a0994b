/*
 * Shows a paged, pull-to-refresh list of a resident's repair or complaint records and lets each
 * row expand to show its note and first photo. The fragment builds a PullableListViewContainer
 * whose list uses HistoryAdapter; the container calls back into onRefreshOrLoadMore, which is also
 * run with page 1 of size 10 each time the fragment becomes visible. That request parses the JSON
 * reply with Gson and either replaces the adapter's items (refresh) or appends them (load more),
 * then reports success or failure back to the container. HistoryAdapter keeps per-position expand
 * state, which the fragment clears on every non-empty refresh.
 */
package com.calnovan.xinleju.business.report.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.DomainInfo;
import com.calnovan.xinleju.business.report.ReportManager;
import com.calnovan.xinleju.business.report.ReportRequest;
import com.calnovan.xinleju.business.report.entity.MaintainComplaintHistoryResult;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer.RefreshOrLoadMoreCallback;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer.Type;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.JSONUtil;
import com.calnovan.xinleju.framework.util.UIUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class MaintainComplaintHistoryListFragment extends BaseFragment implements RefreshOrLoadMoreCallback {

	private static final String TAG = MaintainComplaintHistoryListFragment.class.getSimpleName();

	/**
	 * Created in onCreateView and returned as the fragment's whole view.
	 */
	private PullableListViewContainer pullableListViewContainer;
	
	/**
	 * Shared between onCreateView, which creates it empty, and the network callback, which fills
	 * it.
	 */
	private HistoryAdapter historyAdapter;
	
	/**
	 * Renders one record per row: an order number, three stage times, a three-step progress
	 * indicator, a rating or comment button for completed records, and a collapsible detail area.
	 * Clicks on the comment button and the dropdown indicator both come back to this adapter's
	 * onClick, identified by view id.
	 */
	static final class HistoryAdapter extends ItemAdapter<MaintainComplaintHistoryResult.Message.Lists.History> implements OnClickListener {

		/**
		 * Decides the row label: the two maintain types get a repair-order prefix and any other
		 * value gets a complaint-order prefix.
		 */
		private int type;
		
		/**
		 * Expand state by list position; a missing entry counts as collapsed. Because it is keyed
		 * by position, not by record, the fragment clears it when a refresh replaces the items.
		 */
		private SparseBooleanArray expandeds = new SparseBooleanArray();
		
		/**
		 * Input pattern of the server's timestamps; setTime parses with this and reformats with
		 * dateFormat2, dropping the year and seconds.
		 */
		private static final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	    private static final SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINESE);
		
	    protected HistoryAdapter(List<MaintainComplaintHistoryResult.Message.Lists.History> items, int type) {
			super(items);
			this.type = type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MaintainComplaintHistoryResult.Message.Lists.History history = getItem(position);
			ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.maintain_complaint_history_list_ltem, convertView, parent);
			
			TextView idTv = (TextView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_id);
			String id;
			// Same type split as MaintenanceActivity uses for its title and tabs.
			if (ReportManager.TYPE_MAINTAIN_HOME == type || ReportManager.TYPE_MAINTAIN_PUBLIC == type) {
				id = "维修单号：";
			} else {
				id = "投诉单号：";
			}
			idTv.setText(id + history.getIncidentID());
			
			Context context = parent.getContext();
			TextView time1Tv = (TextView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_time1);
			TextView time2Tv = (TextView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_time2);
			TextView time3Tv = (TextView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_time3);
			// Sign, dispatch and finish times; an empty or unparseable value leaves its slot
			// blank.
			setTime(context, time1Tv, history.getSignDate());
			setTime(context, time2Tv, history.getDispDate());
			setTime(context, time3Tv, history.getMainEndDate());
			
			RatingBar ratingBar = (RatingBar) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_ratingbar);
			TextView commentBtn = (TextView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_comment);
			
			String state = history.getDealState();
			setStateIndicator(viewHolder, state);
			
			// Only a completed record can be rated: with no service-quality text yet it shows the
			// comment button, otherwise a read-only star rating.
			if ("已完结".equals(state)) {
			    String commentDiscription = history.getServiceQuality();
			    if (TextUtils.isEmpty(commentDiscription)) {
			        commentBtn.setVisibility(View.VISIBLE);
			        // The position is stored on the view so onClick can find the record for this
			        // row when it is reused.
			        commentBtn.setTag(R.id.maintain_complaint_history_list_ltem_id, position);
			        commentBtn.setOnClickListener(this);
			        ratingBar.setVisibility(View.GONE);
			    } else {
			        // Map the service quality text to a star rating
			        float initStar = 0;
			        // Five fixed quality texts map to 1 through 5 stars in order; any other text
			        // leaves 0 stars, e.g. the fourth text gives 4.
			        if ("很不满意".equals(commentDiscription)) {
			            initStar = 1;
			        } else if ("不满意".equals(commentDiscription)) {
			            initStar = 2;
			        } else if ("一般".equals(commentDiscription)) {
			            initStar = 3;
			        } else if ("满意".equals(commentDiscription)) {
			            initStar = 4;
			        } else if ("非常满意".equals(commentDiscription)) {
			            initStar = 5;
			        }
			        ratingBar.setVisibility(View.VISIBLE);
	                ratingBar.setRating(initStar);
			        commentBtn.setVisibility(View.GONE);
			    }
			} else {
				commentBtn.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
			}
			
			ImageView indicatorIv = (ImageView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_dropdown_indicator);
			// The indicator carries both the position and its ViewHolder so onClick can toggle
			// this row's views directly without a new layout pass.
			indicatorIv.setTag(R.id.maintain_complaint_history_list_ltem_id, position);
            indicatorIv.setTag(R.id.maintain_complaint_history_list_ltem_dropdown_indicator, viewHolder);
            indicatorIv.setOnClickListener(this);
            
            View dropDownLayout = viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_dropdown_layout);
            // A recycled row must be reset both ways here, otherwise it would keep the expanded or
            // collapsed look of the record it showed before.
            Boolean isExpanded = expandeds.get(position);
            if (isExpanded != null && isExpanded) {
            	indicatorIv.setImageResource(R.drawable.list_expand);
            	dropDownLayout.setVisibility(View.VISIBLE);
            	handleExpand(viewHolder, history);
            } else {
            	indicatorIv.setImageResource(R.drawable.list_unexpand);
            	dropDownLayout.setVisibility(View.GONE);
            }
            
			return viewHolder.getConvertView();
		}
		
		@Override
        public void onClick(View v) {
			// Both clickable views were tagged with their position in getView; a view without that
			// tag would fail this unboxing.
			int position = (Integer) v.getTag(R.id.maintain_complaint_history_list_ltem_id);
			MaintainComplaintHistoryResult.Message.Lists.History history = getItem(position);
			
			// Assumes the list was inflated with an Activity context, which the fragment provides.
			Activity activity = (Activity) v.getContext();
			
			switch (v.getId()) {
			case R.id.maintain_complaint_history_list_ltem_comment:	
				
			    String commentDiscription = history.getServiceQuality();
	            // Re-checked at click time so a record that already has a rating does not open
	            // CommentActivity.
	            if (TextUtils.isEmpty(commentDiscription)) {
	                Intent intent = new Intent(activity, CommentActivity.class);
	                intent.putExtra("incidentID", history.getIncidentID());
	                activity.startActivity(intent);
	            }
				
				break;
				
			case R.id.maintain_complaint_history_list_ltem_dropdown_indicator:				
				
				ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.maintain_complaint_history_list_ltem_dropdown_indicator);
				ImageView indicatorIv = (ImageView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_dropdown_indicator);
				View dropDownLayout = viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_dropdown_layout);
				// Toggles: a stored true collapses the row and stores false; a missing or false
				// entry expands it, stores true and fills the detail area.
				Boolean isExpanded = expandeds.get(position);
				if (isExpanded != null && isExpanded) {
					DebugLog.d(TAG, "DropUp");
					indicatorIv.setImageResource(R.drawable.list_unexpand);
					expandeds.put(position, false);
					dropDownLayout.setVisibility(View.GONE);
				} else {
					DebugLog.d(TAG, "DropDown");
					indicatorIv.setImageResource(R.drawable.list_expand);
					expandeds.put(position, true);
					dropDownLayout.setVisibility(View.VISIBLE);
					handleExpand(viewHolder, history);
				}
				
				break;
				
			default:
				break;
			}
			
        }
		
		/**
		 * Fills the expanded area: the note title and text are hidden together when the content is
		 * empty. Only the first picture is shown, e.g. "a|b" displays "a"; the image view is
		 * hidden if loading fails and made visible when it completes.
		 */
		private void handleExpand(ViewHolder viewHolder, MaintainComplaintHistoryResult.Message.Lists.History history) {
			TextView noteTitleTv = (TextView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_note_title);
			TextView noteContentTv = (TextView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_note_content);
			ImageView noteIv = (ImageView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_image);
			
			String content = history.getIncidentContent();
			
			if (TextUtils.isEmpty(content)) {
				noteTitleTv.setVisibility(View.GONE);
				noteContentTv.setVisibility(View.GONE);
			} else {
				noteContentTv.setText(content);
				noteTitleTv.setVisibility(View.VISIBLE);
				noteContentTv.setVisibility(View.VISIBLE);
			}
			
			String picUrls = history.getPic();
			
			if (TextUtils.isEmpty(picUrls)) {
				noteIv.setVisibility(View.GONE);
			} else {
				// The picture field holds several URLs joined by '|', which must be escaped
				// because split takes a regex.
				String[] picUrlArray = picUrls.split("\\|");
				if (picUrlArray != null && picUrlArray.length > 0) {
					ImageLoader.getInstance().displayImage(picUrlArray[0], noteIv, new SimpleImageLoadingListener() {
			        	@Override
			        	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			        		view.setVisibility(View.GONE);
			        		
			        	}
			            @Override
			            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			            	super.onLoadingComplete(imageUri, view, loadedImage);
			            	view.setVisibility(View.VISIBLE);
			            }
			        });
				} else {
					noteIv.setVisibility(View.GONE);
				}
			}
		}	
		
		/**
		 * Reformats one timestamp into the short form and gives the view 10dp of bottom padding
		 * only when a time is shown, so empty slots take no extra space.
		 */
		private void setTime(Context context, TextView textView, String time) {
			int padding = UIUtil.dip2px(context, 10);
			DebugLog.d(TAG, "setTime() time = " + time);
			if (TextUtils.isEmpty(time)) {
				textView.setText("");
				textView.setPadding(0, 0, 0, 0);
			} else {
				try {
					textView.setText(dateFormat2.format(dateFormat1.parse(time)));
					textView.setPadding(0, 0, 0, padding);
				} catch (ParseException e) {
					DebugLog.e(TAG, "getView()", e);
					textView.setPadding(0, 0, 0, 0);
					textView.setText("");
				}
			}
		}
		
		/**
		 * Shows progress as three check boxes: completed ticks all three, dispatched ticks two,
		 * not-dispatched or coordinating ticks one, and any other state, null included, ticks
		 * none.
		 */
		private void setStateIndicator(ViewHolder viewHolder, String state) {
			ImageView state1Iv = (ImageView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_state1);
			ImageView state2Iv = (ImageView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_state2);
			ImageView state3Iv = (ImageView) viewHolder.getWidgetView(R.id.maintain_complaint_history_list_ltem_state3);
			
			if ("已完结".equals(state)) {
				state1Iv.setImageResource(R.drawable.check_box_checked);
				state2Iv.setImageResource(R.drawable.check_box_checked);
				state3Iv.setImageResource(R.drawable.check_box_checked);
			} else if ("已派工".equals(state)) {
				state1Iv.setImageResource(R.drawable.check_box_checked);
				state2Iv.setImageResource(R.drawable.check_box_checked);
				state3Iv.setImageResource(R.drawable.check_box_unchecked);
			} else if ("未派工".equals(state) || "协调中".equals(state)) {
				state1Iv.setImageResource(R.drawable.check_box_checked);
				state2Iv.setImageResource(R.drawable.check_box_unchecked);
				state3Iv.setImageResource(R.drawable.check_box_unchecked);
			} else {
				state1Iv.setImageResource(R.drawable.check_box_unchecked);
				state2Iv.setImageResource(R.drawable.check_box_unchecked);
				state3Iv.setImageResource(R.drawable.check_box_unchecked);
			}
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		pullableListViewContainer = new PullableListViewContainer(getActivity());
		// The adapter starts with no items; the first data arrives through onHiddenChanged or a
		// pull by the user.
		pullableListViewContainer.getPullableListView().setAdapter(
		        historyAdapter = new HistoryAdapter(null, getType()));
        pullableListViewContainer.setRefreshOrLoadMoreCallback(this);
		
		return pullableListViewContainer;
    }
    
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		DebugLog.i(TAG, "onHiddenChanged()");
		
		// Each time this tab is shown again it reloads from page 1, so a record added on the other
		// tab appears.
		if (!hidden) {
		    onRefreshOrLoadMore(pullableListViewContainer, Type.REFRESH, 1, 10);
        }
	}

    @Override
    public void onRefreshOrLoadMore(final PullableListViewContainer pullableListViewContainer, final Type type, int pageNum, int pageSize) {
        Activity activity = getActivity();
        
        DomainInfo domainInfo = GlobalConstants.getDomainInfo();
        // A room id of 0 or no domain info means the user is not a verified owner, so no request
        // is sent.
        if (domainInfo != null && (0 != domainInfo.room_id)) {
        	// Fixed company name sent with every history request.
        	String corpName = "鑫苑物业";
        	String roomId = "" + domainInfo.room_id;
        	
            ReportRequest.getHistory(activity, corpName, roomId, getType(), pageNum, pageSize, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String json, AjaxStatus status) {
                    super.callback(url, json, status);
                    
                    try {
                        json = JSONUtil.handle(json);
                        
                        Gson gson = new Gson();
                        MaintainComplaintHistoryResult complaintHistoryResult = 
                                gson.fromJson(json, MaintainComplaintHistoryResult.class);
                        DebugLog.d(TAG, "complaintHistoryResult = " + complaintHistoryResult);
                        
                        if (complaintHistoryResult != null) {
                            MaintainComplaintHistoryResult.Message message = complaintHistoryResult.getMessage();
                            if (message != null) {
                                MaintainComplaintHistoryResult.Message.Head head = message.getHead();
                                if (head != null) {
                                    if (head.getIsSucc() == 1) {
                                        MaintainComplaintHistoryResult.Message.Lists lists = message.getLists();
                                        if (lists != null) {
                                            List<MaintainComplaintHistoryResult.Message.Lists.History> histories = 
                                                    lists.getList();
                                            // An empty page still finishes as a success with a
                                            // no-history hint and leaves the current items
                                            // unchanged.
                                            if (histories != null && !histories.isEmpty()) {
                                                switch (type) {
                                                case REFRESH:
                                                	
                                                    // Cleared before the items are replaced so stale
                                                    // expand flags do not apply to new records at the
                                                    // same positions.
                                                    historyAdapter.expandeds.clear();
                                                    historyAdapter.setItems(histories);
                                                    pullableListViewContainer.finishRequest(type, true, "刷新成功", "");
                                                    
                                                    break;

                                                case LOAD_MORE:
                                                	// Appends only when the page is not already wholly
                                                	// in the list, which avoids adding the same page
                                                	// twice.
                                                	if (!historyAdapter.containsAll(histories)) {
                                                		historyAdapter.addAll(histories);
                                                	}
                                                    pullableListViewContainer.finishRequest(type, true, "加载成功", "");
                                                    
                                                    break;

                                                default:
                                                    break;
                                                }
                                                return;
                                            } else {
                                                pullableListViewContainer.finishRequest(type, true, "刷新成功", "您还没有历史记录");
                                                return;
                                            }
                                        } else {
                                            pullableListViewContainer.finishRequest(type, true, "刷新成功", "您还没有历史记录");
                                            return;
                                        }
                                    } else {
                                        CustomToast.makeText(getActivity(), head.getErrMsg(), 2000).show();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.e(TAG, "getHistory()", e);
                    }
                    
                    // Reached only on failure, since every success path above returns.
                    switch (type) {
                    case REFRESH:
                        pullableListViewContainer.finishRequest(type, false, "刷新失败", "没有获取到数据，请下拉刷新重试");
                        break;

                    case LOAD_MORE:
                        pullableListViewContainer.finishRequest(type, false, "加载失败", "没有获取到数据，请上拉重新加载");
                        break;

                    default:
                        break;
                    }
                }
            });
        } else {
        	CustomToast.makeText(activity, "您不是业主，不能执行此操作，请进行认证后再操作，谢谢！", 2000).show();
        	pullableListViewContainer.finishRequest(type, false, "无符合要求的数据");
        }
    }

}
