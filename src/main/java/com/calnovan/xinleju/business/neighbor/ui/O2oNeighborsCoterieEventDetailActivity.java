/*
 * Shows the detail screen for one neighbourhood event, named by the "activeUuid" intent extra.
 * getData fetches the event and showActiveDetail fills the header, the image grid, the comment
 * list and the joined-user grid. isJoninTheActive then works out whether the current user has
 * joined. The four bottom-bar actions (join, group chat, like, send comment) each pass SwitchUtils
 * authorization first and then call XyreNeighbourApi. A successful join or comment re-runs
 * getData, so the whole screen redraws from the server. mactive, isActiveLoaded and isUserJoinFlag
 * are shared between the callbacks, and MyHandler turns the join flag into the join button's
 * label.
 */
package com.calnovan.xinleju.business.neighbor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.neighbor.XyreNeighbourApi;
import com.calnovan.xinleju.business.neighbor.entity.Active;
import com.calnovan.xinleju.business.neighbor.entity.ActiveComment;
import com.calnovan.xinleju.business.neighbor.entity.ActiveDetailResponse;
import com.calnovan.xinleju.business.neighbor.entity.IsJoinedActiveResponse;
import com.calnovan.xinleju.business.neighbor.entity.Mactive;
import com.calnovan.xinleju.business.neighbor.entity.likeResultResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.bean.o2o.Userinfo;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonGridAdapter;
import com.calnovan.xinleju.common.view.CommonImgZoomActivity;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.view.SwitchUtils;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.o2o.MyGridView;
import com.calnovan.xinleju.common.view.o2o.NoScrollListView;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class O2oNeighborsCoterieEventDetailActivity extends FragmentActivity{
		
	private AQuery aq;
	private Handler myHandler;
	
	/**
	 * Starts as an empty Active, so click handlers that read mactive.uuid, gruop_uuid or publisher
	 * before the load finishes get field defaults rather than a null reference. It is replaced
	 * only by a successful detail response.
	 */
	private Active mactive = new Active();
	/**
	 * Set only after a detail response with code 1 and a non-null active. Nothing here resets it,
	 * so a later failed reload keeps the earlier data on screen.
	 */
	private boolean isActiveLoaded = false;  //活动详情是否已加载成功
	/**
	 * Written by isJoninTheActive: at once when the user is the publisher, otherwise in its
	 * network callback. Read by the join and group chat clicks and by MyHandler.
	 */
	private Boolean isUserJoinFlag = false;  //会员是否报名？true-已经报名
	
	private EditText commentEt;
	
	private MyGridView joinUserImageGridView;
	private MyGridView activeImageGridView;
	private NoScrollListView commentList;
	
	private ImageOptions contentImageOptions;  //网络加载图片配置 
	
	/**
	 * Used as Message.what; MyHandler ignores messages with any other code.
	 */
	private final static int IS_JOINED_FLAG = 1;  //消息（Message）flag：1-更新是否会员报名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be inflated before initView looks up views through AQuery and
		// findViewById.
		setContentView(R.layout.o2o_neighbors_coterie_details);
		
		aq = new AQuery(this);
		
		// initView creates myHandler, and it must run before getData, because the load callback
		// calls isJoninTheActive, which posts to myHandler.
		initView();
    	
    	getData();
    	
    	setListener();
		
	}
	
	/**
	 * Applied to the trimmed comment text by commentEtWatcher.
	 */
	private final static int TEXT_NUM_LIMIT = 250;  //文本的输入字数限制
	private void initView() {	
		//所有消息回复栏统一widget
		commentEt = aq.id(R.id.o2o_neighborsCoterieDetails_comment_et).getEditText();
		// commentEtWatcher is a field initializer, so it is already built when onCreate runs.
		commentEt.addTextChangedListener(commentEtWatcher);
		
		joinUserImageGridView= (MyGridView) this.findViewById(R.id.o2o_neighborsCoterieDetails_joinUser_gv);
				
		activeImageGridView = (MyGridView) this.findViewById(R.id.o2o_neighborsCoterieDetails_activeImage_gv);
		commentList = (NoScrollListView) this.findViewById(R.id.o2o_neighborsCoterieDetails_userComment_lv);
		
		// Placeholder options used by every cell of the event-image grid.
		contentImageOptions = BitmapUtil.getLoadImageOptions(R.drawable.shopping_img, true);
		
        myHandler = new MyHandler(this);
	}
	
	//当前是否是首页跳转
	private void displayToMainCategory(boolean isMainCategory) {
		if (isMainCategory){
			aq.id(R.id.o2o_neighborsCoterieDetails_title_tv).visibility(View.GONE);		
			aq.id(R.id.o2o_neighborsCoterieDetails_plantime_tv).visibility(View.GONE);	
			aq.id(R.id.o2o_neighborsCoterieDetails_plansite_tv).visibility(View.GONE);
			aq.id(R.id.join_chat_btn).visibility(View.GONE);
			aq.id(R.id.o2o_neighborsCoterieDetails_showAllUserImg_lrt).visibility(View.GONE);
			aq.id(R.id.o2o_neighborsCoterieDetails_joinUser_gv).visibility(View.GONE);
		}
	}
	
	private void getData() {
		
		Intent intent=getIntent();
		// A missing extra yields 0, which skips the whole load and leaves the screen unfilled with
		// no message.
		Long activeUuid = intent.getLongExtra("activeUuid", 0);
		
		if (0 != activeUuid) {
			
			boolean isMainCategory = intent.getBooleanExtra("mainCategory", false);
			
			displayToMainCategory(isMainCategory);
			
	    	BaseProtocol<ActiveDetailResponse> request = XyreNeighbourApi.getCampaignDetail(activeUuid);
	    	request.callback(new AjaxCallback<ActiveDetailResponse>() {
	        	@Override
	        	public void callback(String url, ActiveDetailResponse activeDetail, AjaxStatus status) {
	        		// Anything other than HTTP 200, code 1 and a non-null data.active is dropped
	        		// silently, with no toast and no retry.
	        		if (status.getCode() == 200) {
	        			if (activeDetail != null && activeDetail.code == 1) {
	                		if (activeDetail.data != null && activeDetail.data.active != null) {
	                			mactive = activeDetail.data.active;
	                			isActiveLoaded = true;
	                			
	                			showActiveDetail(mactive);
	                			
	    	                	// Runs only once mactive holds the loaded event, because the check
	    	                	// needs its publisher and uuid.
	    	                	isJoninTheActive();
	                		}
	        			}
	        		}
	        	}
			});
	        request.execute(aq, -1L);
		}
	}
	

	
	/**
	 * Called on every successful load. A null field leaves that view's previous text in place;
	 * only the user name and the category fall back to fixed text.
	 */
	private void showActiveDetail(final Active actDetail) {
		/**
		 * 显示活动详情
		 */
		
		if (actDetail.publisher != null && actDetail.publisher.image != null) {
			ImageView userImageView = aq.id(R.id.o2o_neighborsCoterieDetails_userImage).getImageView();
			String headImgUrl = actDetail.publisher.image;
			ImageLoadUtil.asyncLoadAsCircle(userImageView, headImgUrl, R.drawable.user_head);
		}
		
		if (actDetail.publisher != null && actDetail.publisher.nickname != null) {
			aq.id(R.id.o2o_neighborsCoterieDetails_userName_tv).text(actDetail.publisher.nickname);
		}
		else {
			aq.id(R.id.o2o_neighborsCoterieDetails_userName_tv).text("发布者");
		}
		
		// The listener captures this call's actDetail, so each reload rebinds it to the latest
		// publisher.
		aq.id(R.id.o2o_neighborsCoterieDetails_im_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actDetail.publisher != null && !TextUtils.isEmpty(actDetail.publisher.uuid)) {
					ChatActivity.startOne2OneChat(O2oNeighborsCoterieEventDetailActivity.this,
							actDetail.publisher.uuid, actDetail.publisher.nickname);
				}else {
					ToastUtil.show(O2oNeighborsCoterieEventDetailActivity.this, "发起聊天失败，发布者id错误");
				}
			}
		});
		if (actDetail.publish_time != null) {
			// publish_time is parsed as a date string and shown as a relative time by
			// DateUtil.timeDiff.
			aq.id(R.id.o2o_neighborsCoterieDetails_infotime_tv).text(DateUtil.timeDiff(DateUtil.strToDateLong(actDetail.publish_time)));
		}
		if (actDetail.community_name != null) {
			aq.id(R.id.o2o_neighborsCoterieDetails_infoFrom_tv).text("来自" + actDetail.community_name);
		}
		
		// Zero or negative counts show as zero. For example, -3 shows "赞(0)" and 5 shows "赞(5)".
		if (actDetail.like_count <= 0) {
			aq.id(R.id.o2o_neighborsCoterieDetails_praisecount_tv).text("赞(0)");
		}
		else {
			aq.id(R.id.o2o_neighborsCoterieDetails_praisecount_tv).text("赞(" + actDetail.like_count + ")");
		}
		
		if (actDetail.active_category != null) {
			aq.id(R.id.pageflag_iv).text(actDetail.active_category.category_name);
		}
		else {
			aq.id(R.id.pageflag_iv).text("未知分类");
		}
		
		if (actDetail.title != null) {
			aq.id(R.id.o2o_neighborsCoterieDetails_title_tv).text(actDetail.title);
		}
		
		if (actDetail.begin_time != null) {
			aq.id(R.id.o2o_neighborsCoterieDetails_plantime_tv).text("时间：" + actDetail.begin_time);
		}
		
		if (actDetail.location != null) {
			aq.id(R.id.o2o_neighborsCoterieDetails_plansite_tv).text("地点：" + actDetail.location);
		}
		
		if (actDetail.content != null) {
			aq.id(R.id.o2o_neighborsCoterieDetails_content_tv).text(actDetail.content);
		}
		
		// If paserPath returns null, the grid is not rebound and keeps any adapter from an earlier
		// load.
		final ArrayList<String> activeImgPaths = StringUtil.paserPath(actDetail.content_images);
		if (null != activeImgPaths) {
			showActiveImgsGridView(activeImageGridView, activeImgPaths);
		}
		
		if (null != actDetail.comment_list) {
			showCommentListView(commentList, actDetail.comment_list);
		}
		
		// Like the comment list, the grid is only rebound when the list is non-null.
		if (null != actDetail.join_users) {//显示已报名人员
			showJoinUserImgsGridView(joinUserImageGridView, actDetail.join_users);
		}
	}
	
	//显示已报名用户列表
	private void showJoinUserImgsGridView(MyGridView joinUsersGV,  List<Userinfo> list) {		
		// A new adapter is built on each load and replaces the old one on setAdapter.
		CommonGridAdapter<Userinfo> imgsAdapter = new CommonGridAdapter<Userinfo>(this, joinUsersGV, R.layout.user_gridviewitem, new CommonAdapterCallback<Userinfo>() {
            @Override
        	public String getId(Userinfo itemInfo) {
        		return null;
        	}

			@Override
			public void drawItemView(AQuery aq, Userinfo itemInfo, int position, View convertView, ViewGroup parent) {				
				// Users with no image get no load call, so the cell keeps whatever its layout or
				// recycled view already shows.
				if (itemInfo.image != null) {					
					String imgUrl = XyreResApi.getImageUrl(1, false, itemInfo.image);
					
					ImageLoadUtil.asyncLoadFromUrlAsCircle(aq.id(R.id.gv_item_user_img).getImageView(),
							imgUrl, R.drawable.user_head);
				}
			}
		});
		
		// Items are added before the adapter is attached, so the grid draws the full list on its
		// first pass.
		imgsAdapter.addItems(list);
		
		joinUsersGV.setAdapter(imgsAdapter);
	}
	
	// 评论列表
	private void showCommentListView(NoScrollListView commentListLV,  List<ActiveComment> list) {
		
		CommonListAdapter<ActiveComment> imgsAdapter = new CommonListAdapter<ActiveComment>(this, commentListLV, R.layout.o2o_active_comment_item, new CommonAdapterCallback<ActiveComment>() {
			
            @Override
        	public String getId(ActiveComment comment) {
        		return null;
        	}

			@Override
			public void drawItemView(AQuery aq, ActiveComment comment, int position, View convertView, ViewGroup parent) {		
				
				// A comment with no user draws nothing at all, including its content.
				if (comment.user != null) {
					if (comment.user.image != null) {
						String imgUrl = XyreResApi.getImageUrl(1, false, comment.user.image);
						
						ImageLoadUtil.asyncLoadFromUrlAsCircle(aq.id(R.id.o2o_active_comment_user_head).getImageView(),
								imgUrl, R.drawable.user_head);	
					}
					
					if (comment.user.nickname != null) {
						aq.id(R.id.o2o_active_comment_user_name).text(comment.user.nickname);
					}
					
					if (comment.comment_time != null) {
						aq.id(R.id.o2o_active_comment_user_time).text(DateUtil.timeDiff(DateUtil.strToDateLong(comment.comment_time)));
					}
					
					if (comment.comment_content != null) {
						aq.id(R.id.o2o_active_comment_content_tv).text(comment.comment_content);
					}
				}
			}
		});
		
		imgsAdapter.addItems(list);
		
		commentListLV.setAdapter(imgsAdapter);
	}
	
	private void showActiveImgsGridView(MyGridView activeImgsGV, final ArrayList<String> activeImgPaths) {
		
		// getId returns null for every item, as in the other two adapters in this class.
		CommonGridAdapter<String> imgsAdapter = new CommonGridAdapter<String>(this, activeImgsGV, R.layout.gridviewitem, new CommonAdapterCallback<String>() {

            @Override
        	public String getId(String itemInfo) {
        		return null;
        	}

			@Override
			public void drawItemView(AQuery aq, String imgpath, final int position, View convertView, ViewGroup parent) {
				
				String imgUrl = XyreResApi.getImageUrl(10, false, imgpath);			
				BitmapUtil.loadImage(aq.id(R.id.gv_item_view), imgUrl, contentImageOptions);
				
				// Reset on each draw, so a recycled cell opens the zoom view at its current
				// position, not an old one.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(O2oNeighborsCoterieEventDetailActivity.this, CommonImgZoomActivity.class);
				        // The zoom activity gets the full path list plus the tapped index. For
				        // example, tapping the third image sends position 2.
				        intent.putExtra("imgs", activeImgPaths);
				        intent.putExtra("position", position);
				        startActivity(intent);
					}
				});
			}
		});
		
		imgsAdapter.addItems(activeImgPaths);
		
		activeImgsGV.setAdapter(imgsAdapter);
	}
	
	private void setListener() {
		
		aq.id(R.id.o2o_neighborsCoterie_titleBar_back_iv).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		/* 底部工具栏 */
		// 我要参与
		aq.id(R.id.o2o_neighborsCoterieDetails_wantJoin_button).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When authorization fails, the click does nothing further here.
				if (SwitchUtils.NeighborsCoterieOperationAuthorization(O2oNeighborsCoterieEventDetailActivity.this, v)) {
					// This starts a fresh check, but its network reply arrives later. The test
					// below uses whatever value the flag holds at this moment.
					isJoninTheActive();
					
					if (isUserJoinFlag) {
						ToastUtil.show(O2oNeighborsCoterieEventDetailActivity.this, "不能重复报名!");
					}
					else {
						// Stops a join request from being sent with the uuid of the empty
						// placeholder Active.
						if (isActiveLoaded) {
							BaseProtocol<O2oResponse> request = XyreNeighbourApi.JoinCampaign(mactive.uuid);
					    	request.callback(new AjaxCallback<O2oResponse>() {
					        	@Override
					        	public void callback(String url, O2oResponse response,AjaxStatus status) {
					        		if (status.getCode() == 200) {
						        		if (1 == response.code) {
						        			ToastUtil.show(O2oNeighborsCoterieEventDetailActivity.this, "参加活动成功！");
						        			// Reloads everything so that the joined-user grid and,
						        			// through isJoninTheActive, the button label reflect
						        			// the new membership.
						        			getData();
						        		}
						        		else {
						        			if (response.msg != null) {
							        			ToastUtil.show(O2oNeighborsCoterieEventDetailActivity.this, response.msg);
											}						        			
						        		}	
					        		}
			        			}
			    			});
					    	
					    	request.execute(aq, -1L);
						}
						else {
							ToastUtil.show(O2oNeighborsCoterieEventDetailActivity.this, "请重试！");
						}
					}
				}
			}
		});

		// 群聊
		aq.id(R.id.o2o_neighborsCoterieDetails_groupChat_button).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SwitchUtils.NeighborsCoterieOperationAuthorization(O2oNeighborsCoterieEventDetailActivity.this, v)) {
					// Joining is checked before the group id. An empty gruop_uuid, as on the
					// placeholder Active before loading, shows "not found".
					if (!isUserJoinFlag) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "请先报名！");
					}
					else if (TextUtils.isEmpty(mactive.gruop_uuid)) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "未找到该群！");
					}
					else {
						ChatActivity.startGroupChat(O2oNeighborsCoterieEventDetailActivity.this, mactive.gruop_uuid);
					}
				}
			}
		});
		
		// 点赞
		aq.id(R.id.o2o_neighborsCoterieDetails_praisecount_lrt).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SwitchUtils.NeighborsCoterieOperationAuthorization(O2oNeighborsCoterieEventDetailActivity.this, v)) {
					BaseProtocol<likeResultResponse> request = XyreNeighbourApi.likeCampaign(mactive.uuid);
					request.callback(new AjaxCallback<likeResultResponse>() {
							
						@Override
						public void callback(String url, likeResultResponse Result, AjaxStatus status) {
							// Only the count text is updated, from the server's like_count. A
							// non-200 status or missing data shows the network toast.
							if (status.getCode() == 200 && Result != null && Result.data != null) {
								aq.id(R.id.o2o_neighborsCoterieDetails_praisecount_tv).text("赞(" + Result.data.like_count + ")");
								ToastUtil.show(O2oNeighborsCoterieEventDetailActivity.this, "已经点赞！");
							}
							else {
								ToastUtil.show(O2oNeighborsCoterieEventDetailActivity.this, "请检查网络！");
							}
						}
					});
					
					request.execute(aq, -1L);
				}
			}
		});

		// 评论发布
		aq.id(R.id.o2o_neighborsCoterieDetails_commentSend_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SwitchUtils.NeighborsCoterieOperationAuthorization(O2oNeighborsCoterieEventDetailActivity.this, v)) {
					sendComment();
				}
			}
		});
	}
	
	private TextWatcher commentEtWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Measures the trimmed text. For example, 260 characters trigger the toast and the box
			// is set to the first 250. setText re-enters this method, but the new length of 250
			// passes the check, so it does not loop.
			String temp = commentEt.getText().toString().trim();
			if (temp.length() > TEXT_NUM_LIMIT) {
				ToastUtil.show(O2oNeighborsCoterieEventDetailActivity.this, "您输入的字数已经超过" + TEXT_NUM_LIMIT + "字上限");
				String temp2 = temp.substring(0, TEXT_NUM_LIMIT);
				commentEt.setText(temp2);
				// Puts the cursor at the end of the truncated text instead of the start.
				commentEt.setSelection(temp2.length());
			}
		}
	};
	
	// 判断是否会员已经报名
	private void isJoninTheActive()
	{
		// If the event has no publisher or the global user info is missing, nothing happens, and
		// both the flag and the button label stay as they were.
		if (mactive.publisher != null && GlobalConstants.userInfoResponse != null && GlobalConstants.userInfoResponse.user_info != null) {
			// The publisher counts as joined without any server request.
			if (mactive.publisher.uuid != null && mactive.publisher.uuid.equals(GlobalConstants.userInfoResponse.user_info.uuid)) {
				isUserJoinFlag = true;
				myHandler.sendEmptyMessage(IS_JOINED_FLAG);
			}
			else {
				BaseProtocol<IsJoinedActiveResponse> request=XyreNeighbourApi.isJoinCampaign(mactive.uuid);
		    	request.callback(new AjaxCallback<IsJoinedActiveResponse>() {
		    		@Override
		    		public void callback(String url, IsJoinedActiveResponse response,AjaxStatus status) {
		    			if (status.getCode() == 200) {
			    			// A code other than 1 leaves the flag unchanged, but a message is
			    			// still posted so the label matches the current flag.
			    			if (response.code == 1) {
								if (response.data.joined == 1) {
									isUserJoinFlag = true;
								}
								else {
									isUserJoinFlag = false;
								}						
			    			}

							myHandler.sendEmptyMessage(IS_JOINED_FLAG);
		    			}
		    			else {
		    				ToastUtil.show(O2oNeighborsCoterieEventDetailActivity.this, "请检查网络");
		    				// Even on network failure the label is refreshed from the existing
		    				// flag value.
		    				myHandler.sendEmptyMessage(IS_JOINED_FLAG);
						}
		    		}
				});
		    	
		    	request.execute(aq, -1L);
			}
		}
	}
	
	//发表评论
	private void sendComment() {
		// Emptiness is checked on the trimmed text, but the untrimmed text is sent. For example, "
		// hi " is posted with its spaces.
		String content = commentEt.getText().toString();
		if (!TextUtils.isEmpty(content.trim())) {
			ActiveComment comment = new ActiveComment();
			
			// The comment refers to its event through a Mactive holding only the uuid.
			Mactive active = new Mactive();
			active.uuid = mactive.uuid;
			
			comment.active = active;
			comment.comment_content = content;
			
			BaseProtocol<O2oResponse> request = XyreNeighbourApi.addCampaignComment(comment);
			request.callback(new AjaxCallback<O2oResponse>() {

				@Override
				public void callback(String url, O2oResponse response, AjaxStatus status) {
					if (status.getCode() == 200) {
						if (response.code == 1) {
							// Clearing the box fires commentEtWatcher, which sees length 0 and
							// does nothing.
							commentEt.setText("");
							ToastUtil.show(O2oNeighborsCoterieEventDetailActivity.this, "评论成功");
							
							getData();  //重新加载界面
						}
						else {
							if (response.msg != null) {
								ToastUtil.show(O2oNeighborsCoterieEventDetailActivity.this, response.msg);
							}					
						}
					}
					else {
						// Non-200 replies show a network toast and keep the typed text.
						ToastUtil.show(O2oNeighborsCoterieEventDetailActivity.this, "请检查网络！");
					}
				}
			});
			
			request.execute(aq, -1L);
		}
		else {
			ToastUtil.show(this, "评论不能为空！");
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each press, hides the keyboard if an EditText has focus and the touch is outside it.
		// The event is then dispatched as usual, so the tap still reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText can trigger hiding. Any other focused view, or none, returns
		// false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are strict, so a touch exactly on an edge counts as outside. For example, a
			// box at left 0, top 1000, 720 wide and 100 high keeps the keyboard for x in (0, 720)
			// and y in (1000, 1100).
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs on the thread that created it, the UI thread in onCreate. It reads the outer activity's
	 * fields directly to relabel the join button.
	 */
	class MyHandler extends Handler {
		WeakReference<O2oNeighborsCoterieEventDetailActivity> mActivity;

		MyHandler(O2oNeighborsCoterieEventDetailActivity activity) {
			mActivity = new WeakReference<O2oNeighborsCoterieEventDetailActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			// isUserJoinFlag is checked for null before unboxing, because it is a Boolean object.
			if (msg.what == IS_JOINED_FLAG && null != isUserJoinFlag) {
				if (isUserJoinFlag) {
					aq.id(R.id.o2o_neighborsCoterieDetails_wantJoin_button).text("已报名");
				}
				else {
					aq.id(R.id.o2o_neighborsCoterieDetails_wantJoin_button).text("我要报名");
				}
			}			
		}
	}

}
