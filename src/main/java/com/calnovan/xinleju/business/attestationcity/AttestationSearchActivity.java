/*
 * Lets the user filter a list of names handed over by the launching screen and pick one. The
 * caller passes the full list under "list" and a mode under "intentTag". Each edit of the search
 * box rebuilds mList from that list and refreshes the adapter showing it. In "city" mode a pick
 * saves the city under token-prefixed preference keys and opens community selection, and a
 * successful result from there is passed back to this screen's caller. In "community" mode a pick
 * stores the community in shared globals and preferences and returns RESULT_OK at once.
 */
package com.calnovan.xinleju.business.attestationcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AttestationSearchActivity extends Activity implements View.OnClickListener {

	private AQuery aq;
	private SearchAdapter searchAdapter;
	/**
	 * Filtered rows on screen; this list object is handed to the adapter and is only cleared and
	 * refilled, never reassigned.
	 */
	private List<SortModel> mList;
	/**
	 * Full unfiltered list from the intent; when it is null or empty, every search leaves mList
	 * empty.
	 */
	private List<SortModel> intentList;
	/**
	 * Mode tag; a value other than "city" or "community" makes row clicks do nothing.
	 */
	private String intentStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attestation_search_listview);
		aq = new AQuery(this);
		mList = new ArrayList<SortModel>();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			intentList = bundle.getParcelableArrayList("list");
			intentStr = bundle.getString("intentTag");
		}
		displayView();
	}

	private void displayView() {
		aq.id(R.id.search_left_button).clicked(this);
		aq.id(R.id.search_cancle).clicked(this);
		ListView mListView = aq.id(R.id.searchListView).getListView();
		searchAdapter = new SearchAdapter(mList);
		mListView.setAdapter(searchAdapter);
		EditText searchEditText = aq.id(R.id.search_text).getEditText();
		if ("community".equals(intentStr)) {
			searchEditText.setHint("请输入小区名");
		}
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mList.clear();
				List<SortModel> sortModels = new ArrayList<SortModel>();
				if (intentList == null || intentList.isEmpty()) {
					return;
				}
				for (SortModel sortModel : intentList) {
					String name = sortModel.getName();
					// Case-insensitive substring match in the default locale. Example: the query
					// "ha" keeps "Hangzhou" and "Shanghai". An empty query matches every entry
					// with a non-empty name.
					if (!TextUtils.isEmpty(name)
							&& name.toLowerCase(Locale.getDefault()).contains(
									s.toString().toLowerCase(Locale.getDefault()))) {
						sortModels.add(sortModel);
					}
				}
				mList.addAll(sortModels);
				searchAdapter.notifyDataSetChanged();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This list has no header views, so the click position indexes mList directly.
				SortModel sortModel = mList.get(position);
				String modelName = sortModel.getName();
				String modelId = sortModel.getId();
				if ("city".equals(intentStr)) {
					Intent intent = new Intent(AttestationSearchActivity.this,
							AttestationSelectCommunityActivity.class);
					intent.putExtra("cityName", modelName);
					intent.putExtra("cityId", modelId);
					startActivityForResult(intent, 1);
					// Keys carry the token as a prefix, so each token has its own saved city; the
					// city screen reads these keys to build its saved-city row.
					SharedPreferencesUtil.setString("common",
							GlobalConstants.token + "city_id", modelId);
					SharedPreferencesUtil.setString(
							"common", GlobalConstants.token
									+ "city_name", modelName);
				} else if ("community".equals(intentStr)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					// The city screen's result handler reads these globals to build the
					// CommunityInfo it posts.
					GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID = modelId;
					GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_NAME = modelName;
					if (!TextUtils.isEmpty(GlobalConstants.token)) {
						SharedPreferencesUtil
								.setString(
										"common",
										GlobalConstants.token
												+ "community_name",
										modelName);
						SharedPreferencesUtil
								.setString(
										"common",
										GlobalConstants.token
												+ "community_id",
										modelId);
					}
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both buttons finish without setting a result, so the caller receives RESULT_CANCELED.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 1 is community selection opened from a city row; its success is forwarded as
		// this screen's RESULT_OK so the caller can finish too.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	class SearchAdapter extends ItemAdapter<SortModel> {

		protected SearchAdapter(List<SortModel> items) {
			super(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SortModel sortModel = getItem(position);
			ViewHolder viewHolder = ViewHolder.getViewHolder(position,
					R.layout.attestation_select_city_item, convertView, parent);
			TextView textViewName = (TextView) viewHolder
					.getWidgetView(R.id.title);
			textViewName.setText(sortModel.getName());
			return viewHolder.getConvertView();
		}
	}
}
