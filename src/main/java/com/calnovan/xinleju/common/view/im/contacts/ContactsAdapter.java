/*
 * Binds a sorted list of Person rows to an alphabetic contacts ListView. Each sort group gets a
 * header on its first row, and in selection mode each row gets a check mark. A section is the char
 * code of a row's first sort letter: getSectionForPosition reads it, getPositionForSection scans
 * for the first row that has it, and getView uses both to place headers and dividers. Checked
 * state is kept in two places that must stay in step: the Person flag that getView draws, and the
 * set of user IDs in checkedSet, which survives updateListView and is read back through
 * getSelectedList. The list must already be sorted so each section's rows are contiguous.
 */
package com.calnovan.xinleju.common.view.im.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.view.im.entity.Person;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;// 运行上下文
	private List<Person> list = null;

	/**
	 * User IDs chosen in selection mode. They are kept across list replacements so updateListView
	 * can restore each new Person's checked flag.
	 */
	private Set<String> checkedSet = new HashSet<String>();
	/**
	 * User IDs already in the group. In any mode other than remove, these rows are drawn checked
	 * and cannot be toggled.
	 */
	private Set<String> groupMembers = new HashSet<String>();
	/**
	 * Own account ID from the default preferences, or an empty string when unset. setGroupMembers
	 * strips it from member sets.
	 */
	private String myselfJid;
	/**
	 * -1 means normal browsing with no check marks. Any other value turns on selection mode, where
	 * REMOVE_MEMBER_MODE is handled apart from the others in getView.
	 */
	private int displayMode = -1;
	private ImageOptions imageOptions;

	/**
	 * 实例化
	 * @param createList
	 */
	public ContactsAdapter(Context context,List<Person> createList) {
		this.mContext = context;
		// Copies the given list, so later changes to the caller's list do not reach the adapter
		// until updateListView is called.
		list = new ArrayList<Person>(createList);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		myselfJid = prefs.getString("account_jabberID", "");
		imageOptions =  BitmapUtil.getCircleImageOptions(R.drawable.default_user_pic);
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<Person> list){
		// Re-derives each incoming Person's checked flag from checkedSet, so selections made
		// before a reload stay checked on the new objects.
		for(Person contact : list){
			if(checkedSet.contains(contact.getUserID())){
				contact.setChecked(true);
			}else{
				contact.setChecked(false);
			}
		}
		this.list = new ArrayList<Person>(list);
		notifyDataSetChanged();
	}
	
	public void setGroupMembers(Set<String> members){
		// Removes own ID from the passed set itself and then keeps that same set. The caller's set
		// changes, and any later edits to it show up here.
		members.remove(myselfJid);
		groupMembers = members;
	}
	
	public void setDisplayMode(int mode){
		displayMode = mode;
		// Entering any selection mode starts with nothing chosen. Returning to -1 leaves
		// checkedSet as it was.
		if(displayMode != -1){
			checkedSet.clear();
			for (Person person : list) {
				person.setChecked(false);
			}
		}
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Person getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an ID names a different Person after updateListView
		// reorders rows.
		return position;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final Person mContent = list.get(position);
		ViewHolder viewHolder = null;
		// Inflates and caches child views only for a new row. A recycled row reuses the holder
		// stored in its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.im_contacts_list_item, null);
			viewHolder.catalog = (TextView) view.findViewById(R.id.contacts_item_catalog);
			viewHolder.icon = (ImageView) view.findViewById(R.id.contacts_item_icon);
			viewHolder.name = (TextView) view.findViewById(R.id.contacts_item_name);
			viewHolder.select = (ImageView) view.findViewById(R.id.contacts_item_select);
			viewHolder.divider = view.findViewById(R.id.contact_item_divider);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		int section; 
		// The divider is hidden on the last row, and on a row whose next row opens a new header
		// group, because that header already separates them. Rows starting with '!' keep their
		// divider. For example, with rows "!1", "!2", "A", row 1's next row is the first 'A' row,
		// but row 1 starts with '!', so its divider stays visible.
		if(position == getCount() - 1){
			viewHolder.divider.setVisibility(View.GONE);
		}else{
			section = getSectionForPosition(position + 1);
			if(position + 1 == getPositionForSection(section) && !mContent.getSortLetters().startsWith("!")){
				viewHolder.divider.setVisibility(View.GONE);
			}else{
				viewHolder.divider.setVisibility(View.VISIBLE);
			}
		}
		
		section = getSectionForPosition(position);
		// 根据position获取分类的首字母的char ascii值
		if (position == getPositionForSection(section) && !mContent.getSortLetters().startsWith("!")) {
			String letter = mContent.getSortLetters();
			if(letter.equals("\"")){
				letter = mContext.getString(R.string.contacts_star_friend);
			}else if(letter.equals("~")){
				letter = "#";
			}
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(letter);
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}

		Log.d("ContactsAdapter", "userId" + mContent.getUserID() + "   userName" + mContent.getName());
		// Falls back to the user ID when no name is set.
		if(TextUtils.isEmpty(mContent.getName())) {
			viewHolder.name.setText(mContent.getUserID());
		} else {
			viewHolder.name.setText(mContent.getName());
		}

		// The avatar comes from ContactsView's cached user info. Rows without a cache entry get
		// the default picture, so a recycled row does not keep another contact's image.
		UserInfo imUserInfo = ContactsView.getImUserInfo(mContent.getUserID());
		if(imUserInfo!= null) {
			AQuery aq = new AQuery(viewHolder.icon);
			String url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, imUserInfo.image);
			BitmapUtil.loadImage(aq,url,imageOptions);
		} else {
			viewHolder.icon.setImageResource(R.drawable.default_user_pic);
		}
		
		// Background, enabled state and click listener are set on every bind, because the row view
		// may be recycled from another contact.
		if(displayMode != -1){
			final View contentView = view.findViewById(R.id.contacts_item_content);
			contentView.setBackgroundColor(Color.WHITE);
			contentView.setEnabled(true);
			viewHolder.select.setVisibility(View.VISIBLE );
			final ImageView select = viewHolder.select;
			if(displayMode == InviteActivity.REMOVE_MEMBER_MODE){
				if(mContent.isChecked()) {
					select.setImageResource(R.drawable.im_checked);
				} else {
					select.setImageResource(R.drawable.im_unchecked);
				}
			}else{
				// Group membership is checked before the Person's own flag, so a member always
				// shows checked and disabled.
				if(groupMembers.contains(mContent.getUserID())){
					contentView.setEnabled(false);
					select.setImageResource(R.drawable.im_checked);
				}else if(mContent.isChecked()){
					select.setImageResource(R.drawable.im_checked);
				}else{
					select.setImageResource(R.drawable.im_unchecked);
				}
			}
			// Each tap flips the Person flag, the check image and checkedSet together, so all
			// three stay in step.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// When adding members, rows that are already in the group ignore taps.
					if(displayMode == InviteActivity.ADD_MEMBER_MODE && groupMembers.contains(mContent.getUserID())){
						return;
					}
					if(mContent.isChecked()){
						select.setImageResource(R.drawable.im_unchecked);
						mContent.setChecked(false);
						checkedSet.remove(mContent.getUserID());
					}else{
						select.setImageResource(R.drawable.im_checked);
						mContent.setChecked(true);
						checkedSet.add(mContent.getUserID());
					}
				}
			});
		}else{
			viewHolder.select.setVisibility(View.GONE);
		}

		return view;
	}

	final static class ViewHolder {
		TextView catalog;
		ImageView icon;
		TextView name;
		ImageView select;
		View divider;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the char code of the first sort letter; for example, 'B' gives 66. An
		// empty sort string is logged with the person's name.
		if(list.get(position).getSortLetters().length() == 0){
			System.err.println(" error -- "+list.get(position).getName());
		}
		return list.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose uppercased first sort char equals section. Returns
		// -1 when no row has it, which the side bar listener checks for.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// Returns no section array. The side bar and getView work from the two position mappings
		// instead.
		return null;
	}
	
	public Set<String> getSelectedList(){
		// Returns the live set, not a copy, so later taps change what the caller holds.
		return checkedSet;
	}

}
