/*
 * Lists the locally stored IM groups and opens a group chat when a row is tapped. The header's
 * back image closes the screen and its right-hand text starts CreateGroupActivity. Each onResume
 * loads the groups from the IM engine's group chat manager on a background thread, then copies
 * them into the groups list on the main thread. The inner adapter reads that list directly for its
 * count, items and rows, so the list and adapter notification must change together.
 */
package com.calnovan.xinleju.common.view.im.group;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Group;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组：本地保存的群，点击进入群聊；"创建"按群名称建群
 */
public class GroupListActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Changed only in onPostExecute, which AsyncTask runs on the main thread, so the adapter never
	 * reads a half-filled list.
	 */
	private final List<Group> groups = new ArrayList<Group>();
	/**
	 * Created in onCreate; the loader's callback in onResume uses it, relying on onCreate having
	 * run first.
	 */
	private GroupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_group_list);
		new HeaderUtils(new AQuery(this), R.string.contacts_my_group).setLeftImage(R.drawable.back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setRightText("创建", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This screen stays underneath, so returning from group creation runs
						// onResume and a fresh load.
						startActivity(new Intent(GroupListActivity.this, CreateGroupActivity.class));
					}
				});
		ListView listView = (ListView) findViewById(R.id.group_listview);
		adapter = new GroupAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 退群、改名后回到这里时重新读取
		new AsyncTask<Void, Void, List<Group>>() {
			@Override
			protected List<Group> doInBackground(Void... params) {
				// Runs off the main thread; a null result is treated below as no groups.
				return XYREIMEngine.getInstance().getGroupChatMgr().getAllGroups();
			}

			@Override
			protected void onPostExecute(List<Group> result) {
				// Cleared first so a reload replaces the list instead of appending duplicates.
				groups.clear();
				if (result != null) {
					groups.addAll(result);
				}
				// Must follow the list change so the ListView re-reads count and rows.
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes groups directly since no header rows are added to this ListView.
		ChatActivity.startGroupChat(this, groups.get(position).getGroupId());
	}

	private class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Group getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and recycled; every field is set below on each call, so a
			// reused row keeps nothing from its previous group.
			if (convertView == null) {
				convertView = LayoutInflater.from(GroupListActivity.this).inflate(
						R.layout.im_contacts_group_list_item, parent, false);
			}
			// Every row gets the default picture and a hidden admin marker; the name falls back to
			// the group id when the group name is null or empty.
			Group group = groups.get(position);
			((ImageView) convertView.findViewById(R.id.group_item_icon)).setImageResource(R.drawable.default_user_pic);
			convertView.findViewById(R.id.group_item_admin).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.group_item_name)).setText(
					TextUtils.isEmpty(group.getGroupName()) ? group.getGroupId() : group.getGroupName());
			return convertView;
		}
	}
}
