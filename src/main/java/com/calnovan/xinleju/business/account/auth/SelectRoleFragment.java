/*
 * Lets the user pick an authentication role for a house chosen on earlier screens, checks the ID
 * number when the role shows that field, and sends the request through XyreO2oApi. The selected
 * city, community, building, unit and house code, plus an optional target Activity class, come
 * from the fragment arguments on first creation. They are saved in the instance Bundle under the
 * same keys for later recreations. The radio group sets role, the finish button validates and
 * calls requestAuth, and the AQuery callback reports the outcome and opens the target Activity on
 * success.
 */
package com.calnovan.xinleju.business.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.BuildingInfo;
import com.calnovan.xinleju.business.account.entity.CityInfo;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.UnitInfo;
import com.calnovan.xinleju.business.account.mine.entity.HouseCodeInfo;
import com.calnovan.xinleju.common.bean.o2o.O2oAuthResponse;
import com.calnovan.xinleju.common.event.UpdateUserInfoEvent;
import com.calnovan.xinleju.common.protocol.XyreO2oApi;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;

import de.greenrobot.event.EventBus;

public final class SelectRoleFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * -1 means no role picked yet; onCheckedChanged replaces it with one of three GlobalConstants
	 * ID_AUTH values, and onClick refuses to send while it is still -1.
	 */
	private int role = -1;
	private EditText idCardNumberEt;

	private CityInfo selectedCityInfo;
	private CommunityInfo selectedCommunityInfo;
	private BuildingInfo selectedBuildingInfo;
	private UnitInfo selectedUnitInfo;
	private HouseCodeInfo selectedHouseCodeInfo;
	/**
	 * Activity opened after successful authentication; when null, the host Activity is only
	 * finished.
	 */
	private Class<? extends Activity> jumpToActivity;


	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putParcelable("CityInfo", selectedCityInfo);
		bundle.putParcelable("CommunityInfo", selectedCommunityInfo);
		bundle.putParcelable("BuildingInfo", selectedBuildingInfo);
		bundle.putParcelable("UnitInfo", selectedUnitInfo);
		bundle.putParcelable("HouseCodeInfo", selectedHouseCodeInfo);
		bundle.putSerializable("jump_to_activity", jumpToActivity);
	}


	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.select_role_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState == null) {
			Bundle bundle = getArguments();
			selectedCityInfo = bundle.getParcelable("CityInfo");
			selectedCommunityInfo = bundle.getParcelable("CommunityInfo");
			selectedBuildingInfo = bundle.getParcelable("BuildingInfo");
			selectedUnitInfo = bundle.getParcelable("UnitInfo");
			selectedHouseCodeInfo = bundle.getParcelable("HouseCodeInfo");
			jumpToActivity = (Class<? extends Activity>) bundle.getSerializable("jump_to_activity");
		} else {
			selectedCityInfo = savedInstanceState.getParcelable("CityInfo");
			selectedCommunityInfo = savedInstanceState.getParcelable("CommunityInfo");
			selectedBuildingInfo = savedInstanceState.getParcelable("BuildingInfo");
			selectedUnitInfo = savedInstanceState.getParcelable("UnitInfo");
			selectedHouseCodeInfo = savedInstanceState.getParcelable("HouseCodeInfo");
			jumpToActivity = (Class<? extends Activity>) savedInstanceState.getSerializable("jump_to_activity");
		}
		// The label needs city, community and house code to be non-null; building and unit are not
		// shown.
		TextView tv = (TextView) view.findViewById(R.id.select_role_activity_location_tv);
		tv.setText(selectedCityInfo.city_name + " " + selectedCommunityInfo.name + " " + selectedHouseCodeInfo.name);
		idCardNumberEt = (EditText) view.findViewById(R.id.select_role_activity_idcardnumber_et);
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.select_role_activity_role_radio_group);
		rg.setOnCheckedChangeListener(this);
		view.findViewById(R.id.select_role_activity_finish_btn).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle("选择身份");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.select_role_activity_role_fangzhu:
				role = GlobalConstants.ID_AUTH_OWNER;
				idCardNumberEt.setVisibility(View.VISIBLE);
				break;
			case R.id.select_role_activity_role_jiaren:
				role = GlobalConstants.ID_AUTH_FAMILY;
				idCardNumberEt.setVisibility(View.VISIBLE);
				break;
			case R.id.select_role_activity_role_zuhu:
				role = GlobalConstants.ID_AUTH_LESSEE;
				idCardNumberEt.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		String idcardnumber = idCardNumberEt.getText().toString();
		if (role == GlobalConstants.ID_AUTH_OWNER || role == GlobalConstants.ID_AUTH_FAMILY) {
			if (TextUtils.isEmpty(idcardnumber) || idcardnumber.length() != 18) {
				CustomToast.makeText(getActivity(), "请输入正确的身份证号！", 2000).show();
				return;
			}
		}
		// Only reached with -1 when nothing was picked, because the ID check above skips -1.
		if (role == -1) {
			CustomToast.makeText(getActivity(), "请选择身份！", 2000).show();
		} else {
			requestAuth(idcardnumber);
		}
	}

	private void requestAuth(String idcardnumber) {
		final Activity activity = getActivity();
		final ProgressDialog progressDialog = Request.getProgressDialog(activity, "认证中");
		AjaxCallback<O2oAuthResponse> cb = new AjaxCallback<O2oAuthResponse>() {

			@Override
			public void callback(String url, O2oAuthResponse object, AjaxStatus status) {
				// There are three outcomes: Head.IsSucc equal to "1", a Head reporting failure
				// through ErrMsg, or anything else, including a null object after a network error
				// or timeout. The progress dialog is dismissed in all three.
				if (object != null && object.Message != null && object.Message.Head != null) {
					if ("1".equals(object.Message.Head.IsSucc)) {
						// 验证通过
						if (jumpToActivity != null) {
							Intent intent = new Intent(activity, jumpToActivity);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							startActivity(intent);
						}
						activity.finish();
						EventBus.getDefault().post(new UpdateUserInfoEvent());
						CustomToast.makeText(activity, "认证成功", 3500).show();
						GlobalConstants.idType = GlobalConstants.ID_AUTH_OWNER;
					} else {
						// 验证不通过
						CustomToast.makeText(activity, object.Message.Head.ErrMsg, 3500).show();
					}
				} else {
					CustomToast.makeText(activity, "认证失败", 3500).show();
				}
				progressDialog.dismiss();
			};
		};
		// Called on the class, not on this callback, so the 120000 ms (two minute) timeout is a
		// static setting for AQuery requests made from then on.
		AjaxCallback.setTimeout(120000);
		// Sends the house code, building and community ids, the role, an empty string and the ID
		// text; the three selections must be non-null here.
		XyreO2oApi.ownerAuthentication(selectedHouseCodeInfo.id, selectedBuildingInfo.id, selectedCommunityInfo.id, role, "", idcardnumber).callback(cb).execute(new AQuery(activity));
	}

}
