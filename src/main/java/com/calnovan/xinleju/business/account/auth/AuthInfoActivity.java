/*
 * Lists the houses the logged-in user is authenticated for, read from the cached user response in
 * GlobalConstants, with the current domain first. When that response has no current domain, it
 * opens AuthActivity and closes itself; the add-house button also opens AuthActivity. Tapping a
 * house looks up its community by id, then opens HouseManagerActivity with the community name,
 * address and room id.
 */
package com.calnovan.xinleju.business.account.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.DomainInfo;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示认证信息，可以增加新的认证信息
 */
public final class AuthInfoActivity extends BaseActivity {
	private static final String TAG = AuthInfoActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("认证信息");

		getContentView().getRightBtn().setVisibility(View.GONE);

		addContentView(R.layout.my_auth);
		View newHouseBtn = findViewById(R.id.my_auth_newhouse);
		newHouseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.d(TAG, "onClick()");
				Intent intent = new Intent(AuthInfoActivity.this, AuthActivity.class);
				startActivity(intent);
			}
		});

		// When no user response is cached, nothing below runs and the list view gets no adapter.
		UserInfoResponse userInfoResponse = GlobalConstants.userInfoResponse;
		if (userInfoResponse != null) {
			// Without a current domain there is nothing to show first, so the user is sent to pick
			// a house and this screen is finished rather than left behind it.
			if (userInfoResponse.current_domain == null) {
				Intent intent = new Intent(AuthInfoActivity.this, AuthActivity.class);
				startActivity(intent);
				finish();

			} else {
				// Display order is the current domain at index 0, then each user_domain entry
				// whose id differs; for example current id 5 and user_domain ids [3, 5, 7] give
				// [5, 3, 7].
				List<DomainInfo> domainInfoLst = new ArrayList<DomainInfo>();
				domainInfoLst.add(userInfoResponse.current_domain);

				if (userInfoResponse.user_domain != null) {
					for (DomainInfo domainInfo : userInfoResponse.user_domain) {
						if (domainInfo.id != userInfoResponse.current_domain.id) {
							domainInfoLst.add(domainInfo);
						}
					}
				}

				DomainAdapter domainAdapter = new DomainAdapter(domainInfoLst);
				ListView listView = (ListView) findViewById(R.id.my_auth_list_view);
				listView.setAdapter(domainAdapter);
				// 点击房屋进入房屋管理（室成员）
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// domainInfo is final so the asynchronous callback below can still read it
						// after onItemClick returns.
						final DomainInfo domainInfo = (DomainInfo) parent.getItemAtPosition(position);
						// 小区名按房屋的community_id查询
						AccountRequest.getCommunityInfo(AuthInfoActivity.this, domainInfo.community_id,
								new AjaxCallback<CommunityInfo>() {
									@Override
									public void callback(String url, CommunityInfo community, AjaxStatus status) {
										// HouseManagerActivity is opened whether or not the lookup
										// returned a community; a null community puts a null name
										// in the extra.
										Intent intent = new Intent(AuthInfoActivity.this, HouseManagerActivity.class);
										intent.putExtra("community", community == null ? null : community.name);
										intent.putExtra("room", domainInfo.address());
										intent.putExtra("room_id", domainInfo.room_id);
										startActivity(intent);
									}
								});
					}
				});
			}
		}

	}

	/**
	 * Binds one row per DomainInfo; contact name and phone come from the global user info rather
	 * than the domain, so every row shows the same contact.
	 */
	private static class DomainAdapter extends ItemAdapter<DomainInfo> {

		protected DomainAdapter(List<DomainInfo> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DebugLog.d(TAG, "getView()");
			DomainInfo domainInfo = getItem(position);
			ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.my_auth_item, convertView, parent);

			UserInfo userInfo = GlobalConstants.getUserInfo();
			if (userInfo != null) {
				TextView hostTv = (TextView) viewHolder.getWidgetView(R.id.my_auth_item_host);
				// Nickname is preferred; username is used when nickname is null or empty.
				String name = userInfo.nickname;
				if (TextUtils.isEmpty(name)) {
					name = userInfo.username;
				}
				hostTv.setText("联系人：" + name);

				TextView phoneTv = (TextView) viewHolder.getWidgetView(R.id.my_auth_item_phone);
				phoneTv.setText(userInfo.phone_number);
			}

			TextView textView = (TextView) viewHolder.getWidgetView(R.id.my_auth_item_location);
			// Only the location line depends on the row's domain.
			textView.setText("房屋：" + domainInfo.address());

			return viewHolder.getConvertView();
		}
	}
}
