/*
 * Lists contacts with their name, number and checked state, and shows a letter header only on the
 * first row of each letter group. The header test relies on the AlphabetIndexer passed to
 * setIndexer, so setIndexer must be called before getView runs for the first time.
 */
package com.calnovan.xinleju.business.apartment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.NewHouseContacts;

import java.util.List;

/**
 * 手机联系人列表：姓名、号码、是否已选；每个字母分组的第一行显示该组的字母。
 */
public class NewHouseSearchContactAdapter extends ArrayAdapter<NewHouseContacts> {

	/** 行布局 */
	private int resource;

	private AQuery aq;

	/** 字母分组，由界面按联系人游标建好后传入 */
	private AlphabetIndexer indexer;

	public NewHouseSearchContactAdapter(Context context, int resource, List<NewHouseContacts> objects) {
		super(context, resource, objects);
		this.resource = resource;
		aq = new AQuery(context);
	}

	public void setIndexer(AlphabetIndexer indexer) {
		this.indexer = indexer;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		view = aq.inflate(view, resource, parent);
		aq.recycle(view);
		NewHouseContacts contact = getItem(position);
		aq.id(R.id.contact_name).text(contact.getName());
		aq.id(R.id.contact_number).text(contact.getNumber());
		aq.id(R.id.contact_select).checked(contact.isSelect());
		// 分组的第一行才显示字母
		int section = indexer.getSectionForPosition(position);
		if (position == indexer.getPositionForSection(section)) {
			aq.id(R.id.contact_sort_key).text(contact.getSortKey()).visible();
		} else {
			// gone, rather than invisible, also removes the header's space. It has to be set
			// explicitly because a reused row may still show a header from an earlier position.
			aq.id(R.id.contact_sort_key).gone();
		}
		return view;
	}

}
