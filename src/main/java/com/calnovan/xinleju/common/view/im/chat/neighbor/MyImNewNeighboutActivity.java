/*
 * Shows neighbouring users as an endlessly cycling stack of cards. onCreate binds views and calls
 * initData, which wires up the card view, header and search button, shows a loading dialog and
 * requests the first page with an empty since id. Each response with has_more set posts its
 * since_id to the handler, and the handler requests the next page, so every page is appended to
 * myList before anything is shown. Only on the final page is the list filtered, given a trailing
 * blank UserInfo and handed to MyCardAdapter. The card view then reads the list by position modulo
 * its size.
 */
package com.calnovan.xinleju.common.view.im.chat.neighbor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoLstResponse;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.DensityUtil;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.view.im.ImUserInfoActivity;
import com.calnovan.xinleju.common.view.im.contacts.AddFriendActivity;
import com.calnovan.xinleju.common.view.im.contacts.AddFriendConfirmActivity;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  新邻居
 */
public class MyImNewNeighboutActivity extends Activity implements
		CardView.OnCardClickListener {
	
	/**
	 * Placeholder image that stays visible until the final page is bound, then is hidden.
	 */
	private ImageView nonal;

	private CardView cardView;

	private LinearLayout seach;
	private WeiXinLoadingDialog dialog;

	/**
	 * Users requested per page. Paging continues until the server reports has_more false, so this
	 * only sets the size of each round trip, not the total shown.
	 */
	private final int PAGE_SIZE = 30;
	/**
	 * Caches the child views of one im_neighbout_item so that a recycled card skips the
	 * findViewById calls.
	 */
	static class ViewHolder {
		private ImageView sexWoman;
		private ImageView man;
		private ImageView userpic;
		private TextView userName;
		private TextView age;
		private TextView marraged;
		private TextView build;
		private TextView room;
		private Button add;
		private Button aggress;
		private Button alreadyAggress;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_mynewneighbour_layout);
		seach = (LinearLayout) findViewById(R.id.ll_seach);
		nonal = (ImageView) findViewById(R.id.iv_view);
		initData();
	}

	private void initData() {
		XYREIMEngine.getInstance();
		BitmapUtil.getCircleImageOptions(R.drawable.default_user_pic);
		cardView = (CardView) findViewById(R.id.cd_caedView);
		cardView.setItemSpace(DensityUtil.dip2px(this, 10));
		cardView.setOnCardClickListener(this);
		adapter = new MyCardAdapter(this);

		new HeaderUtils(new AQuery(this), "新邻居").setLeftImage(
				R.drawable.header_back, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		seach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyImNewNeighboutActivity.this,
						AddFriendActivity.class));
			}
		});
		// The last list element is the blank UserInfo added after loading, so position % size ==
		// size - 1 picks it out. With 4 users plus the blank (size 5), positions 4, 9 and 14 all
		// get the end-of-list background.
		cardView.setOnCardViewChangeListener(new CardView.OnCardChangeClickListener() {

			@Override
			public void onCardChangeClick(View view, int position) {

				if (position % myList.size() == myList.size() - 1) {
					view.setBackgroundResource(R.drawable.new_neighbour_back_no);
				}

			}
		});
		// The dialog stays up across all paged requests. It is dismissed on a non-200 status, on a
		// missing user list, or after the final page is bound.
		dialog = WeiXinLoadingDialog.show(this);
		getInternetData("");
	}

	private void getInternetData(String sinceId) {

		AccountRequest.getNeighbourUserList(this, sinceId, PAGE_SIZE,
				new AjaxCallback<UserInfoLstResponse>() {
					@Override
					public void callback(String url, UserInfoLstResponse object,
							AjaxStatus status) {
						// A non-200 status on any page stops paging. Users from earlier pages stay
						// in myList but are never bound to the adapter.
						if (status.getCode() != 200) {
							dialog.dismiss();
						} else {
							if (object != null && object.user_list != null) {
								myList.addAll(object.user_list);
								if (!object.has_more) {
									// Removes the signed-in user (matched by uuid) and users
									// without a nickname. i is decremented after each removal
									// because remove shifts the next element into index i. For [A,
									// me, me, B], removing index 1 moves the second me to index 1,
									// and i-- makes the loop check it again.
									for (int i = 0; i < myList.size()
                                            && myList.size() > 0; i++) {
										if ((!TextUtils
                                                .isEmpty(myList.get(i).uuid) && myList
                                                .get(i).uuid
												.equals(GlobalConstants.userInfoResponse.user_info.uuid))
												|| TextUtils
                                                .isEmpty(myList.get(i).nickname)) {
											myList.remove(i);
											i--;
										}
									}
									// Blank end-of-cycle card. It has no nickname, so getCardView
									// leaves it empty and onCardClick ignores it.
									myList.add(new UserInfo());
									adapter.addAll(myList);
									cardView.setAdapter(adapter);
									dialog.dismiss();
									nonal.setVisibility(View.GONE);
									cardView.setVisibility(View.VISIBLE);
								} else {
									// 还有更多数据，继续按 since_id 加载下一页
									Message obtain = Message.obtain();
									obtain.obj = object.since_id;
									obtain.what = 0;
									handler.sendMessage(obtain);
								}
							} else {
								dialog.dismiss();
							}
						}

					}
				});

	}

	private List<UserInfo> myList = new ArrayList<>();
	private MyCardAdapter adapter;
	/**
	 * Message what 0 carries the next page's since id in obj and calls getData, which continues
	 * the paging loop. Other values are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getData(true, (String) msg.obj);
				break;

			default:
				break;
			}
		};
	};

	public class MyCardAdapter extends CardAdapter<UserInfo> {

		public MyCardAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			// Reporting Integer.MAX_VALUE lets the card view scroll forever. getCardView and both
			// listeners map each position back with position % myList.size(), so with 5 entries
			// position 12 shows entry 2.
			return myList != null && myList.size() != 0 ? Integer.MAX_VALUE : 0;
		}

		@Override
		protected View getCardView(int position, View convertView,
				ViewGroup parent) {
			final UserInfo userInfo = myList.get(position % myList.size());
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.im_neighbout_item, null);
				holder = new ViewHolder();

				holder.sexWoman = (ImageView) convertView
						.findViewById(R.id.iv_sex_womanpic);
				holder.man = (ImageView) convertView
						.findViewById(R.id.iv_sex_manpic);
				holder.userpic = (ImageView) convertView
						.findViewById(R.id.iv_userpic);
				holder.age = (TextView) convertView.findViewById(R.id.tv_age);
				holder.marraged = (TextView) convertView
						.findViewById(R.id.tv_marriaged);
				holder.build = (TextView) convertView
						.findViewById(R.id.tv_build);
				holder.room = (TextView) convertView.findViewById(R.id.tv_room);

				holder.add = (Button) convertView.findViewById(R.id.bt_add);
				holder.aggress = (Button) convertView
						.findViewById(R.id.bt_aggress);
				holder.alreadyAggress = (Button) convertView
						.findViewById(R.id.bt_already_aggress);
				holder.userName = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every field is hidden or cleared first because convertView may hold a previous user.
			// The blank end card skips the block below, so it stays fully empty.
			holder.add.setVisibility(View.GONE);
			holder.aggress.setVisibility(View.GONE);
			holder.alreadyAggress.setVisibility(View.GONE);
			holder.sexWoman.setVisibility(View.GONE);
			holder.man.setVisibility(View.GONE);
			holder.marraged.setVisibility(View.GONE);
			holder.build.setVisibility(View.GONE);
			holder.room.setVisibility(View.GONE);
			holder.build.setVisibility(View.GONE);
			holder.userpic.setVisibility(View.GONE);
			holder.userName.setText("");
			holder.age.setText("");
			
			
			// gender + "" and birthday + "" are never empty strings, so only nickname and username
			// decide whether a card is filled in.
			if(!TextUtils.isEmpty(userInfo.nickname)&&!TextUtils.isEmpty(userInfo.username)&&!TextUtils.isEmpty(userInfo.gender+"")
					&&!TextUtils.isEmpty(userInfo.birthday+"")){ 
				holder.userpic.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(userInfo.image)) {
					ImageLoadUtil.asyncLoadAsCircle(holder.userpic,
							userInfo.image, R.drawable.default_user_pic);
				}

				holder.userName.setText((!TextUtils.isEmpty(userInfo.nickname)) ? userInfo.nickname
						: userInfo.username);
				holder.age.setText("" + DateUtil.getBetweenYears(userInfo.birthday));
				if (userInfo.gender == 1) {
					// man
					holder.man.setVisibility(View.VISIBLE);
				} else {
					// woman
					holder.sexWoman.setVisibility(View.VISIBLE);
				}
				// Status 0 or 3 shows the add button and status 1 shows the already-agreed label.
				// Any other value leaves all three buttons hidden.
				switch (userInfo.status) {
				case 0:	
				case 3:
					holder.add.setVisibility(View.VISIBLE);
					break;
				case 1:
					holder.alreadyAggress.setVisibility(View.VISIBLE);
					break;
				
				}

				// The listener is rebound on every call so that it captures the user currently on
				// this card. It is set even when the add button is hidden.
				holder.add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(MyImNewNeighboutActivity.this,
								AddFriendConfirmActivity.class).putExtra(
								"userInfo", userInfo));

					}
				});
			}

			return convertView;
		}

	}

	/**
	 * A request is made only when flag is true. The handler always passes true, with the since id
	 * as uuid.
	 */
	private void getData(boolean flag, String uuid) {
		if (flag) {
			getInternetData(uuid);
		}
	}

	@Override
	public void onCardClick(View view, int position) {
		// Uses the same modulo mapping and completeness test as getCardView, so tapping the blank
		// end card or an incomplete user opens nothing.
		final UserInfo userInfo = myList.get(position % myList.size());
		if(!TextUtils.isEmpty(userInfo.nickname)&&!TextUtils.isEmpty(userInfo.username)&&!TextUtils.isEmpty(userInfo.gender+"")
				&&!TextUtils.isEmpty(userInfo.birthday+""))
		startActivity(new Intent(this, ImUserInfoActivity.class).putExtra(
				"userInfo", userInfo));
	}

}
