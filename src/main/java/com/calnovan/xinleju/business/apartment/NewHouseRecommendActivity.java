/*
 * Collects up to ten contacts to recommend for one house and posts them to the server. The house
 * arrives as the serializable "housebean" extra and fills the header. Contacts come from manual
 * entry through the add button, or replace the whole list when the contact search screen returns
 * its "contact" extra. The shared selectedContat list backs RecommendAdapter, and each change to
 * it is followed by notifyDataSetChanged and a refit of the ListView height. The confirm button
 * may first fold the typed contact into the list, then sends the list with the house id and
 * handles the server reply.
 */
package com.calnovan.xinleju.business.apartment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.bean.NewHouseContacts;
import com.calnovan.xinleju.business.apartment.bean.NewHouseRecommentBean;
import com.calnovan.xinleju.business.apartment.protocol.XyreHouseApi;
import com.calnovan.xinleju.common.utils.ApartmentArgumentUtils;
import com.calnovan.xinleju.common.utils.ListviewHeightFit;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHouseRecommendActivity extends Activity implements View.OnClickListener {

	/**
	 * Required phone length: tel.length() must equal it exactly, so a trimmed input of 10 or 12
	 * characters is rejected before the pattern check runs.
	 */
	private final int numberLength = 11;
	private EditText etName;
	private EditText etTel;
	private ListView lvContacts;
	private RecommendAdapter adapter;
	private LayoutInflater inflater;
	private static final String TAG = NewHouseRecommendActivity.class
			.getSimpleName();
	/**
	 * Read directly by RecommendAdapter, so every mutation must be followed by
	 * notifyDataSetChanged. It is also sent to the search screen as the "selected" extra and
	 * replaced wholesale by that screen's result.
	 */
	public List<NewHouseContacts> selectedContat = new ArrayList<NewHouseContacts>();
	private AQuery aq;
	private ImageOptions iconOptions;
	private TextView tvSure;
	// number of already selected contacts matching the typed phone number
	private int count ;
	private NewHouseBean.HouseList house;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_house_recommend);
		this.aq = new AQuery(this);
		iconOptions=BitmapUtil.getLoadImageOptionsEx(R.drawable.photo_normal);
		inflater = LayoutInflater.from(this);
		initDispaly();
	}

	/**
	 * Shared toast text for both the length failure and the pattern failure.
	 */
	private String toastMsg = "电话号码格式错误";
	private void initDispaly() {
		aq.id(R.id.apartment_header_left_text).clicked(this);
		aq.id(R.id.apartment_header_title).text("推荐客户");
		Intent intent=getIntent();
		// Null when the activity starts without the extra; the header then stays empty and confirm
		// never sends, because of the house != null check there.
		house = (NewHouseBean.HouseList) intent.getSerializableExtra("housebean");
		if (house!=null) {
			aq.id(R.id.tv_building_name).text(house.housetitle);
			aq.id(R.id.tv_housetype).text(house.floorArea);
			aq.id(R.id.tv_money).text(house.hireGold);
			BitmapUtil.loadImage(aq.id(R.id.iv_building_source), house.imgurl, iconOptions);
		}
		adapter = new RecommendAdapter();
		lvContacts = (ListView) aq.id(R.id.lv_contacts).getView();
		lvContacts.setAdapter(adapter);
		aq.id(R.id.tv_add).clicked(this);
		etName = (EditText) aq.id(R.id.et_name).getView();
		etTel = (EditText) aq.id(R.id.et_tel).getView();
		aq.id(R.id.tv_search_contacts).clicked(this);
		tvSure = (TextView) aq.id(R.id.tv_sure).getView();
		tvSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.apartment_header_left_text:
			finish();
			break;
		case R.id.tv_search_contacts:
			Intent intent = new Intent();
			intent.setClass(this, NewHouseSearchContactActivity.class);
			if (selectedContat!=null) {
				intent.putExtra("selected", (Serializable) selectedContat);
			}
			// Request code 1 is the one onActivityResult matches.
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_add:
			// The cap check comes first, so with 10 contacts already listed the typed fields are
			// not validated at all.
			if (selectedContat!=null && selectedContat.size()>=10) {
				Toast.makeText(this, "最多可推荐10人", Toast.LENGTH_SHORT).show();
				return;
			}
			// Checks run in order: empty, exact length, pattern, then name. The first failure
			// toasts and returns, leaving both fields as typed.
			String tel = etTel.getText().toString().trim();
			if (TextUtils.isEmpty(tel)) {
				Toast.makeText(this, "请输入电话号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (tel.length()!=numberLength) {
				Toast.makeText(this,  toastMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!ApartmentArgumentUtils.phoneCheckout(tel)) {
				Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
				return;}
			String name = etName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			// Duplicates match on the exact trimmed number string, so a listed "13800000000"
			// blocks a second entry with that number even under another name.
			if (selectedContat!=null && selectedContat.size()>0) {
				for (int i = 0; i < selectedContat.size(); i++) {
					NewHouseContacts newHouseContact = selectedContat.get(i);
					String number = newHouseContact.getNumber();
					if (tel.equals(number)) {
						Toast.makeText(this, "此号码已添加", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			NewHouseContacts newHouseContact = new NewHouseContacts();
			newHouseContact.setName(name);
			newHouseContact.setNumber(tel);
			selectedContat.add(newHouseContact);
			adapter.notifyDataSetChanged();
			ListviewHeightFit.setListViewHeightBasedOnChildren(lvContacts);
			// Fields are cleared only after a successful add, so a rejected entry can be corrected
			// in place.
			etName.setText("");
			etTel.setText("");
			break;
		// Confirm works in two steps: optionally append the typed contact, then send the whole
		// list.
		case R.id.tv_sure:
			String number = etTel.getText().toString().trim();
			String name1 = etName.getText().toString().trim();
			// Only when the list is empty must the typed fields be complete and valid, since
			// otherwise nothing would be sent.
			if (selectedContat!=null && selectedContat.isEmpty()) {
				if (TextUtils.isEmpty(number)) {
					Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (number.length()!=numberLength) {
					Toast.makeText(this,  toastMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!ApartmentArgumentUtils.phoneCheckout(number)) {
					Toast.makeText(this,  toastMsg, Toast.LENGTH_SHORT).show();
					return;}
				if (TextUtils.isEmpty(name1)) {
					Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The typed contact is appended only when both fields are filled and fewer than 10 are
			// listed; at 10 it is dropped without a message.
			if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(name1)) {
				if (selectedContat != null && selectedContat.size() < 10) {
					NewHouseContacts newHouseContact1 = new NewHouseContacts();
					newHouseContact1.setName(name1);
					newHouseContact1.setNumber(number);
					// Reset on each press. With three listed contacts, one of which has the typed
					// number, count becomes 1, nothing is added, and the three are still sent.
					count = 0;
					if (selectedContat != null && !selectedContat.isEmpty()) {
						for (int i = 0; i < selectedContat.size(); i++) {
							NewHouseContacts newHouseContact2 = selectedContat.get(i);
							String number2 = newHouseContact2.getNumber();
							if (number.equals(number2)) {
								count++;
							}
						}
					}
					if (count==0) {
						selectedContat.add(newHouseContact1);
						adapter.notifyDataSetChanged();
						ListviewHeightFit.setListViewHeightBasedOnChildren(lvContacts);
					}
				}
			}

			// Sending needs both a non-empty list and a house.
			if (selectedContat!=null && !selectedContat.isEmpty()) {
				if (house != null) {
					final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog
							.show(this);
					BaseProtocol<NewHouseRecommentBean> request = XyreHouseApi
							.postRecommend(selectedContat,
									"YOUR_TOKEN",
									house.houseid);
					request.callback(new AjaxCallback<NewHouseRecommentBean>() {
						@Override
						public void callback(String url,
								NewHouseRecommentBean object, AjaxStatus status) {
							// The dialog is dismissed and confirm re-enabled before the abort
							// check, so the screen becomes usable again even after an aborted
							// call.
							loadingDialog.cancel();
							tvSure.setClickable(true);
							if (getAbort()) {
								return;
							}
							if (result != null && status.getCode() == 200) {
								// A result of "1" means the request was accepted. Any other value
								// shows the server's message and keeps the form open.
								if ("1".equals(object.result)) {
									ArrayList<NewHouseRecommentBean.FailureList> failureList = object.data.failureList;
									// Per-contact failures are listed as the name plus the reason,
									// and the activity stays open. Only an empty or absent failure
									// list counts as full success and closes the screen.
									if (failureList!=null && !failureList.isEmpty()) {
										ArrayList<String> list = new ArrayList<String>();
										for (NewHouseRecommentBean.FailureList failure : failureList) {
											list.add(failure.failureName + "        " + failure.failureReason);
										}
										ShowBottomList.showList(NewHouseRecommendActivity.this, list, 1, new ShowBottomList.OnItemClick() {
											
											@Override
											public void onItemClick(String content, int position) {
												
											}
										});
									}else {
										ToastUtil.show(NewHouseRecommendActivity.this, "推荐成功");
										NewHouseRecommendActivity.this.finish();
									}
								} else {
									ToastUtil.show(NewHouseRecommendActivity.this, object.message);
								}
							}

						}
					});
					request.execute(aq, -1);
					// Disabled right after the request starts so repeated taps cannot send again
					// until the callback re-enables it.
					tvSure.setClickable(false);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned list replaces the current one, including manual entries; those entries
		// reached the search screen through the "selected" extra.
		if (requestCode==1 && resultCode==RESULT_OK) {
			if (data!=null) {
				ArrayList<NewHouseContacts> list = (ArrayList<NewHouseContacts>) data.getSerializableExtra("contact");
				selectedContat.clear();
				selectedContat.addAll(list);
				adapter.notifyDataSetChanged();
				ListviewHeightFit.setListViewHeightBasedOnChildren(lvContacts);
			}
		}
	}


	/**
	 * Builds a JSON array of objects with customerName and the trimmed customerTel. A null or
	 * empty list gives an empty array string, and a JSONException stops the loop while keeping the
	 * objects already added.
	 */
	public String jsonJoinArr(List<NewHouseContacts> selectedContat) {
		JSONArray jsonarray = new JSONArray();
		if (selectedContat != null && !selectedContat.isEmpty()) {
			try {
				for (NewHouseContacts contact : selectedContat) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("customerName", contact.getName());
					jsonObj.put("customerTel", contact.getNumber().trim());
					jsonarray.put(jsonObj);
				}
			} catch (JSONException e) {
				DebugLog.e(TAG, "", e);
			}
		}
		return jsonarray.toString();
	}

	/**
	 * Shows selectedContat as rows with a name, a number and a delete control.
	 */
	private class RecommendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return selectedContat.size();
		}

		@Override
		public Object getItem(int arg0) {
			return selectedContat.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call and convertView is not reused.
			View view = inflater.inflate(R.layout.new_house_add_contact_item,
					null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			TextView tvTel = (TextView) view.findViewById(R.id.tv_tel);
			View ivDelete = view.findViewById(R.id.iv_delete);
			NewHouseContacts newHouseContact = selectedContat.get(arg0);
			String name = newHouseContact.getName();
			String tel = newHouseContact.getNumber();
			tvName.setText(name);
			tvTel.setText(tel);
			ivDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// arg0 is the row's position when it was bound. notifyDataSetChanged rebinds
					// every row, so the rows below get their shifted positions before the next
					// tap.
					selectedContat.remove(arg0);
					notifyDataSetChanged();
					ListviewHeightFit
							.setListViewHeightBasedOnChildren(lvContacts);
				}
			});
			return view;
		}

	}
}
