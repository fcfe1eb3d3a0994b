/*
 * Loads every phone-number row from the device contacts provider, sorted by sort_key, into a list
 * of NewHouseContacts, and marks each row whose cleaned number matches an entry passed in the
 * "selected" extra. Tapping a row toggles its selection in both the row list and selectedContact,
 * caps the selection at 10, and keeps the header count in step. A touch strip maps finger height
 * to one of 27 index letters and scrolls the list through an AlphabetIndexer built on the same
 * cursor. The right header returns selectedContact as the "contact" extra with RESULT_OK, and the
 * left header just finishes.
 */
package com.calnovan.xinleju.business.apartment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.adapter.NewHouseSearchContactAdapter;
import com.calnovan.xinleju.business.apartment.bean.NewHouseContacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 手机联系人列表界面
 * 
 */
public class NewHouseSearchContactActivity extends Activity implements View.OnClickListener {

	/** 联系人列表控件 */
	private ListView contactsListView;

	/**
	 * One entry per cursor row in query order, so a list position equals a cursor position and
	 * indexer positions can go straight to setSelection.
	 */
	private final List<NewHouseContacts> contacts = new ArrayList<NewHouseContacts>();

	private NewHouseSearchContactAdapter adapter;

	private RelativeLayout sectionToastLayout;

	private TextView sectionToastText;

	private TextView alphabetButton;

	private AlphabetIndexer indexer;

	/**
	 * 27 sections: index 0 is '#', indexes 1 to 26 are A to Z, matching the 27 bands of the touch
	 * strip.
	 */
	private final String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	private String numb;
	
	private TextView tvRight;
	
	/**
	 * Count of contacts passed in, used only for the first header text.
	 */
	private int size;

	/**传递的对象*/
	private List<NewHouseContacts> selectedContact = new ArrayList<NewHouseContacts>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_house_search_contacts_layout);
		
		ArrayList<NewHouseContacts> sel = (ArrayList<NewHouseContacts>) getIntent().getSerializableExtra("selected");
    	// The passed contacts are added to this activity's own list, so taps change
    	// selectedContact and not the caller's list.
    	selectedContact.addAll(sel);
    	size = selectedContact.size();
		
		findViewById(R.id.apartment_header_left_text).setOnClickListener(this);
		tvRight = (TextView) findViewById(R.id.apartment_header_right_text);
		tvRight.setOnClickListener(this);
		tvRight.setText("已添加 ("+size+"人)");

		// 联系人数据适配

		adapter = new NewHouseSearchContactAdapter(this, R.layout.contact_item, contacts);

		// 查询下标id
		sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
		sectionToastText = (TextView) findViewById(R.id.section_toast_text);
		alphabetButton = (TextView) findViewById(R.id.alphabetButton);
		contactsListView = (ListView) findViewById(R.id.contacts_list_view);

		// 查询出Contacts表里所有的数据
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		//查询关键字段 分别表示：姓名、排序关键字、电话号码
		String[] projection = { "display_name", "sort_key", "data1" };
		// Sorting on sort_key is needed because the AlphabetIndexer searches column 1 of this same
		// cursor and expects it ordered.
		Cursor cursor = getContentResolver().query(uri, projection, null, null, "sort_key");

		if (cursor.moveToFirst()) {
			do {
				String contactName = cursor.getString(0);
				String sortKey = cursor.getString(1);
				String contactNumber = cursor.getString(2);
				//去除空格、特殊符号
				contactNumber = replaceChar(contactNumber);
				//NewHouseContacts实体类
				NewHouseContacts mobileContacts = new NewHouseContacts();
				mobileContacts.setName(contactName);
				mobileContacts.setSortKey(getSortKey(sortKey));
				mobileContacts.setNumber(contactNumber);
				//回显
				for(int i = 0;i < selectedContact.size();i++){
					NewHouseContacts cont = selectedContact.get(i);
					String number = cont.getNumber();
					if(contactNumber.equals(number)){
						mobileContacts.setSelect(true);
						break;
					}
				}
				
				contacts.add(mobileContacts);

			} while (cursor.moveToNext());
		}
		// 实现索引，联系人按照姓名首字母排序
		startManagingCursor(cursor);
		indexer = new AlphabetIndexer(cursor, 1, alphabet);
		adapter.setIndexer(indexer);
		// With no rows, no adapter is attached and the letter strip gets no touch listener.
		if (!contacts.isEmpty()) {
			setupContactsListView();
			setAlpabetListener();
		}
	}

	/**
	 * 联系人列表点击监听
	 */
	private void setupContactsListView() {

		contactsListView.setAdapter(adapter);
		contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (contacts != null && !contacts.isEmpty()) {
					NewHouseContacts contact = contacts.get(arg2);
					boolean isSelected = contact.isSelect();
					// Deselect clears the flag and removes the first selected entry with an equal
					// non-empty number, so entries that came from the extra are removed too.
					if (isSelected) {
						contact.setSelect(isSelected ? false : true);
						contacts.set(arg2, contact);
						adapter.notifyDataSetChanged();
						for(int i = 0;i < selectedContact.size();i++){
							NewHouseContacts con = selectedContact.get(i);
							String tel = con.getNumber();
							if(!TextUtils.isEmpty(tel) && tel.equals(contact.getNumber())){
								selectedContact.remove(i);
								break;
							}
						}
					} else {// 如果点击的不是已点击状态就把当前选中的联系人设置为已点击状态，并添加到返回对象
						// Selecting works only while fewer than 10 are chosen; at 10 the tap shows
						// a toast and the row stays unselected.
						if(selectedContact != null && selectedContact.size() < 10){
							contact.setSelect(isSelected ? false : true);
							contacts.set(arg2, contact);
							adapter.notifyDataSetChanged();
							selectedContact.add(contact);
						}else{
							Toast.makeText(NewHouseSearchContactActivity.this, "最多可选10人", Toast.LENGTH_SHORT).show();
						}
					}
					//刷新返回值
					if (!selectedContact.isEmpty()) {
						tvRight.setText("已添加"+"  (" + selectedContact.size() + "人)");
					}else{
						tvRight.setText("");
					}
				}
				
			}
		});

	}

	private void setAlpabetListener() {
		alphabetButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				float alphabetHeight = alphabetButton.getHeight();
				float y = event.getY();
				// Dividing by 1/27 is the same as multiplying by 27: with a 540 px strip and y =
				// 110, 110/540*27 = 5.5, which truncates to 5, giving 'E'.
				int sectionIndex = (int) (y / alphabetHeight / (1.0f / 27f));

				// A drag can go above or below the strip, giving negative values or values past
				// 26, so the index is clamped to a valid section.
				if (sectionIndex < 0) {

					sectionIndex = 0;

				} else if (sectionIndex > 26) {

					sectionIndex = 26;
				}
				String alpha = String.valueOf(alphabet.charAt(sectionIndex));
				// The section index is turned into a cursor row by the indexer, which returns the
				// first row filed at or after that letter.
				int position = indexer.getPositionForSection(sectionIndex);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						alphabetButton.setBackgroundResource(R.drawable.a_z_click);
						sectionToastLayout.setVisibility(View.VISIBLE);
						sectionToastText.setText(alpha);
						contactsListView.setSelection(position);
						break;
	
					case MotionEvent.ACTION_MOVE:
						sectionToastText.setText(alpha);
						contactsListView.setSelection(position);
						break;
	
					// Up, cancel and any other action restore the strip and hide the letter toast;
					// returning true keeps move and up events coming.
					default:
						alphabetButton.setBackgroundResource(R.drawable.a_z);
						sectionToastLayout.setVisibility(View.GONE);
				}
				return true;

			}
		});

	}

	private String getSortKey(String sortKeyString) {

		alphabetButton.getHeight();
		// Only the first character counts: "zhang" gives "Z", while a digit or any non-Latin
		// character gives "#".
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		} else {
			return "#";
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.apartment_header_left_text){
			finish();
		}
		else if(v.getId() == R.id.apartment_header_right_text){
			Intent intent = new Intent();
			intent.putExtra("contact", (Serializable)selectedContact);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	 /**
     * 再次过滤数据
     * @param str
     */
    public static String replaceChar(String str){
    	// Null input gives an empty string.
    	String modite = "";
    	if(str != null){
    		// The pattern removes all whitespace; its empty alternatives match zero-width spots
    		// and replace them with nothing.
    		Pattern p = Pattern.compile("\\s*|\t|\r|\n|");
    		Matcher m = p.matcher(str);
    		modite = m.replaceAll("");
    		// Every "+86" and hyphen is then removed, so "+86 138-0000-0000" becomes
    		// "13800000000".
    		String s = "+86";
			if(modite.contains(s)){
			     modite = modite.replace(s, "");
			}
			String t = "-";
			if(modite.contains(t)){
			     modite = modite.replace(t, "");
			}
    	}
    	return modite;
    }

}
