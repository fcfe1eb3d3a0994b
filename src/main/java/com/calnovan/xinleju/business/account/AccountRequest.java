/*
 * Builds and sends the account and housing-directory calls to the single sign-on server, each as
 * one asynchronous GET or JSON POST through AndroidQueryRequest, with the parsed response handed
 * to the caller's AjaxCallback. The base URL is read from the application config when the class is
 * first loaded. Signed-in calls pass the shared GlobalConstants.token; sign-up, login, verify-code
 * and reset calls pass an empty string there instead. getMyInfo is the one method with its own
 * logic: it reacts to a 401 by sending the user to LoginActivity, and on success it fetches and
 * caches the company info in GlobalConstants, retrying failed fetches.
 */
package com.calnovan.xinleju.business.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.account.entity.BuildinglistResponse;
import com.calnovan.xinleju.business.account.entity.CityListResponse;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.CommunityListResponse;
import com.calnovan.xinleju.business.account.entity.CompanyInfo;
import com.calnovan.xinleju.business.account.entity.DomainInfo;
import com.calnovan.xinleju.business.account.entity.HouseCodeListResponse;
import com.calnovan.xinleju.business.account.entity.ModifyPasswordResponse;
import com.calnovan.xinleju.business.account.entity.RegisterResponse;
import com.calnovan.xinleju.business.account.entity.TokenInfoResponse;
import com.calnovan.xinleju.business.account.entity.UnitListResponse;
import com.calnovan.xinleju.business.account.entity.UserInfoLstResponse;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.account.entity.VerifyCodeResponse;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.common.bean.response.Response;
import com.calnovan.xinleju.framework.net.AndroidQueryRequest;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class AccountRequest {

	static final String TAG = AccountRequest.class.getSimpleName();

	/**
	 * Resolved once, during class initialisation, so MainApplication's instance and config must
	 * exist before any method here is first called; later config changes are not picked up.
	 */
	private static final String BASE_URL = MainApplication.getInstance()
			.getConfig().getServerURLSSO();

	private static final String KEY_PHONE_NUMBER = "phone_number";

	/**
	 * Compared case-insensitively with the response's code field, so "SUCCESS" also counts as
	 * success.
	 */
	private static final String BUSINESS_STATUS_CODE_SUCCESS = "success";

	private static final int HTTP_STATUS_CODE_NOT_FOUND = 404;

	/**
	 * Pause in milliseconds between company-info retries in getMyInfo.
	 */
	private static final long INTERVAL_TIME = 1000L;

	/**
	 * Upper bound for the company-info retry counter; with the post-increment check, a fetch is
	 * retried three times, for four requests in all.
	 */
	private static final int MAX_RETRY_COUNT = 3;

	private static final int HTTP_STATUS_CODE_UNAUTHORIZED = 401;

	/**
	 * Holds only static request builders, so it is never instantiated.
	 */
	private AccountRequest() {
	}

	public static void getVerifyCode(Context context, String phoneNumber,
			AjaxCallback<VerifyCodeResponse> cb) {
		// If a put throws, the keys after it are skipped but the request is still posted with the
		// partial body, as in every JSON builder here.
		final JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put(KEY_PHONE_NUMBER, phoneNumber);
		} catch (Exception e) {
			DebugLog.e(TAG, "getVerifyCode()", e);
		}
		AndroidQueryRequest.asyncPostJson(context, BASE_URL + "/v1/send_verify_code", "",
				jsonRequest.toString(), VerifyCodeResponse.class, cb);
	}

	public static void resetPassword(Context context, String phoneNumber,
			String newPassword, String verifyCode,
			AjaxCallback<ModifyPasswordResponse> cb) {
		final JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put(KEY_PHONE_NUMBER, phoneNumber);
			jsonRequest.put("new_password", newPassword);
			jsonRequest.put("verify_code", verifyCode);
		} catch (Exception e) {
			DebugLog.e(TAG, "modifyPassword()", e);
		}
		AndroidQueryRequest.asyncPostJson(context, BASE_URL + "/v1/reset_password", "",
				jsonRequest.toString(), ModifyPasswordResponse.class, cb);
	}

	public static void changePassword(Context context, String oldPassword,
			String newPassword, AjaxCallback<ModifyPasswordResponse> cb) {
		final JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("old_password", oldPassword);
			jsonRequest.put("new_password", newPassword);
		} catch (Exception e) {
			DebugLog.e(TAG, "changePassword()", e);
		}
		// Needs a signed-in token because it proves identity with the old password, whereas
		// resetPassword proves it with an SMS verify code and sends no token.
		AndroidQueryRequest.asyncPostJson(context, BASE_URL + "/v1/change_password",
				GlobalConstants.token, jsonRequest.toString(),
				ModifyPasswordResponse.class, cb);
	}

	public static void register(Context context, String phoneNumber,
			String password, String verifyCode, String inviteCode,
			AjaxCallback<RegisterResponse> cb) {
		final JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put(KEY_PHONE_NUMBER, phoneNumber);
			jsonRequest.put("password", password);
			jsonRequest.put("verify_code", verifyCode);
			// The username is the phone number, so the account can later log in through login()
			// with the phone number as username.
			jsonRequest.put("username", phoneNumber);
			jsonRequest.put("from_invite_code", inviteCode);
		} catch (Exception e) {
			DebugLog.e(TAG, "register()", e);
		}
		AndroidQueryRequest.asyncPostJson(context, BASE_URL + "/v1/regist", "",
				jsonRequest.toString(), RegisterResponse.class, cb);
	}

	public static void login(Context context, String username,
			String password, AjaxCallback<TokenInfoResponse> cb) {
		final JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("username", username);
			jsonRequest.put("password", password);
		} catch (Exception e) {
			DebugLog.e(TAG, "login()", e);
		}
		AndroidQueryRequest.asyncPostJson(context, BASE_URL + "/v1/create_token", "",
				jsonRequest.toString(), TokenInfoResponse.class, cb);
	}

	public static void getMyInfo(final Context context,
			final AjaxCallback<UserInfoResponse> cb) {
		// Wraps the caller's callback so the 401 handling and company caching run first.
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/user_get",
				GlobalConstants.token, null, UserInfoResponse.class,
				new AjaxCallback<UserInfoResponse>() {
					public void callback(String url, UserInfoResponse object,
							AjaxStatus status) {
						super.callback(url, object, status);
						final int httpStatusCode = status.getCode();
						DebugLog.d(TAG, "getMyInfo callback() httpStatusCode = "
								+ httpStatusCode);
						// A 401 ends the call here: the caller's callback is never invoked, and
						// the login screen is started in a new or cleared task while the calling
						// activity, if the context is one, is finished.
						if (HTTP_STATUS_CODE_UNAUTHORIZED == httpStatusCode) {
							Intent intent = new Intent(context,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							context.startActivity(intent);
							if (context instanceof Activity) {
								Activity activity = (Activity) context;
								if (!activity.isFinishing()) {
									activity.finish();
								}
							}
							return;
						}
						// A null body or a non-success code skips the company fetch but still
						// falls through to the caller's callback below.
						if (null != object
								&& BUSINESS_STATUS_CODE_SUCCESS
										.equalsIgnoreCase(object.code)) {
							final String companyId = object.user_info
									.getCompany_id();
							// An empty id or "0" is treated as having no company, so no request is
							// made.
							if (!TextUtils.isEmpty(companyId)
									&& !"0".equals(companyId)) {
								getCompanyInfo(context, companyId,
										new AjaxCallback<CompanyInfo>() {
											// Lives on this anonymous callback, which passes
											// itself to each retry, so the count carries across
											// attempts. Example: failures at counts 0, 1 and 2
											// each retry; the fourth failure sees 3 and stops.
											private int retryCount = 0;

											public void callback(String url,
													CompanyInfo object,
													AjaxStatus status) {
												super.callback(url, object,
														status);
												if (null != object) {
													// Cached globally for other screens; nothing here
													// tells the caller when this arrives.
													GlobalConstants.companyInfo = object;
													return;
												}
												// retry a limited number of times unless the company does not exist
												if (status.getCode() != HTTP_STATUS_CODE_NOT_FOUND
														&& retryCount++ < MAX_RETRY_COUNT) {
													// With uiCallback(false) this callback runs off the
													// UI thread, so the one-second sleep spaces the
													// retries without freezing the screen. Retries stop
													// after MAX_RETRY_COUNT; any status other than 404,
													// including network failures, leads to another request.
													try {
														Thread.sleep(INTERVAL_TIME);
													} catch (Exception e) {
														DebugLog.e(TAG,
																"getCompanyInfo()",
																e);
													}
													getCompanyInfo(context,
															companyId, this);
												}
											};
										}.uiCallback(false));
							}
						}
						// Called without waiting for the company fetch, so
						// GlobalConstants.companyInfo may still be unset when the caller runs.
						cb.callback(url, object, status);
					}
				});
	}

	public static void getCompanyInfo(Context context, String companyId,
			AjaxCallback<CompanyInfo> cb) {
		// The company id is sent as a query parameter, unlike the POST calls, which send JSON
		// bodies.
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", companyId));
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/company_info", GlobalConstants.token,
				params, CompanyInfo.class, cb);
	}

	public static void getCityList(Context context,
			AjaxCallback<CityListResponse> cb) {
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/city_list", GlobalConstants.token,
				null, CityListResponse.class, cb);
	}

	/** Adds the paging parameters; a sinceId of -1 (first page) or a count of 0 leaves that one out. */
	private static void addPage(List<BasicNameValuePair> params, int sinceId, int count) {
		// Example: sinceId 40 and count 20 add since_id=40 and count=20; sinceId -1 and count 0
		// add neither, leaving the server's defaults.
		if (sinceId != -1) {
			params.add(new BasicNameValuePair("since_id", Integer.toString(sinceId)));
		}
		if (count > 0) {
			params.add(new BasicNameValuePair("count", Integer.toString(count)));
		}
	}

	/**
	 * This and the building, unit and room lists walk the address tree one level at a time: each
	 * takes the parent id picked from the previous list plus paging.
	 */
	public static void getCommunityList(Context context, String cityId, int sinceId, int count,
			AjaxCallback<CommunityListResponse> cb) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("city_id", cityId));
		addPage(params, sinceId, count);
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/community_list",
				GlobalConstants.token, params, CommunityListResponse.class, cb);
	}

	public static void getBuildingList(Context context, int communityId, int sinceId, int count,
			AjaxCallback<BuildinglistResponse> cb) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("community_id", Integer
				.toString(communityId)));
		addPage(params, sinceId, count);
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/building_list",
				GlobalConstants.token, params, BuildinglistResponse.class, cb);
	}

	public static void getUnitList(Context context, int buildingId, int sinceId, int count,
			AjaxCallback<UnitListResponse> cb) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("building_id", Integer
				.toString(buildingId)));
		addPage(params, sinceId, count);
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/unit_list",
				GlobalConstants.token, params, UnitListResponse.class, cb);
	}

	public static void getRoomList(Context context, int unitId, int sinceId, int count,
			AjaxCallback<HouseCodeListResponse> cb) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("unit_id", Integer.toString(unitId)));
		addPage(params, sinceId, count);
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/room_list",
				GlobalConstants.token, params, HouseCodeListResponse.class, cb);
	}

	public static void getCommunityInfo(Context context, int communityId,
			AjaxCallback<CommunityInfo> cb) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", Integer.toString(communityId)));
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/community_info", GlobalConstants.token,
				params, CommunityInfo.class, cb);
	}

	/**
	 * Shares the /v1/user_info endpoint with getUserInfoByPhoneNumber; only the query key differs
	 * (uuid versus phone_number).
	 */
	public static void getUserInfo(Context context, String uuid,
			AjaxCallback<UserInfoResponse> cb) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uuid", uuid));
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/user_info", GlobalConstants.token,
				params, UserInfoResponse.class, cb);
	}

	public static void getUserInfoByPhoneNumber(Context context,
			String phoneNumber, AjaxCallback<UserInfoResponse> cb) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(KEY_PHONE_NUMBER, phoneNumber));
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/user_info", GlobalConstants.token,
				params, UserInfoResponse.class, cb);
	}

	public static void getNeighbourUserList(Context context, String sinceId,
			int count, AjaxCallback<UserInfoLstResponse> cb) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// With no stored domain, community_id and group_id are left out and only the paging values
		// are sent.
		final DomainInfo domainInfo = GlobalConstants.getDomainInfo();
		if (null != domainInfo) {
			params.add(new BasicNameValuePair("community_id", Integer
					.toString(domainInfo.community_id)));
			params.add(new BasicNameValuePair("group_id", domainInfo.group_id));
		}
		// Unlike addPage, since_id is a string passed as given and count is always sent, even when
		// zero.
		params.add(new BasicNameValuePair("since_id", sinceId));
		params.add(new BasicNameValuePair("count", Integer.toString(count)));
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/user_list",
				GlobalConstants.token, params, UserInfoLstResponse.class, cb);
	}

	/**
	 * Same endpoint as getNeighbourUserList but filtered by room instead of community and group,
	 * with no paging.
	 */
	public static void getUserListByRoom(Context context, int roomId,
			AjaxCallback<UserInfoLstResponse> cb) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("room_id", Integer.toString(roomId)));
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/user_list",
				GlobalConstants.token, params, UserInfoLstResponse.class, cb);
	}

	public static void getUserList(Context context, String uuids,
			AjaxCallback<UserInfoLstResponse> cb) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// An empty or null list sends no uuid_list parameter, but the request is still made.
		if (!TextUtils.isEmpty(uuids)) {
			params.add(new BasicNameValuePair("uuid_list", uuids));
		}
		AndroidQueryRequest.asyncGet(context, BASE_URL + "/v1/user_batch_list",
				GlobalConstants.token, params, UserInfoLstResponse.class, cb);
	}

	public static void delRoomMember(Context context, int userDomainId,
			AjaxCallback<Response> cb) {
		final JSONObject jsonRequest = new JSONObject();
		try {
			// Sent as a JSON number, whereas the GET calls send ids as strings.
			jsonRequest.put("id", userDomainId);
		} catch (Exception e) {
			DebugLog.e(TAG, "delRoomMember()", e);
		}
		AndroidQueryRequest.asyncPostJson(context, BASE_URL
				+ "/v1/user_domain_delete", GlobalConstants.token,
				jsonRequest.toString(), Response.class, cb);
	}

	public static void updateUserInfo(Context context,
			Map<String, Object> userInfo, AjaxCallback<Response> cb) {
		final JSONObject jsonRequest = new JSONObject();
		// A null or empty map still posts, with an empty JSON object as the body.
		if (null != userInfo && !userInfo.isEmpty()) {
			final Set<Entry<String, Object>> set = userInfo.entrySet();
			for (Entry<String, Object> entry : set) {
				final String key = entry.getKey();
				String value = "";
				final Object valueObj = entry.getValue();
				if (null != valueObj) {
					// Every value is sent as its toString() text, so numbers and booleans arrive
					// as strings; a null value becomes an empty string rather than being dropped.
					value = valueObj.toString();
				}
				try {
					jsonRequest.put(key, value);
				} catch (Exception e) {
					DebugLog.e(TAG, "updateMyInfo()", e);
				}
			}
		}
		AndroidQueryRequest.asyncPostJson(context, BASE_URL + "/v1/user_update",
				GlobalConstants.token, jsonRequest.toString(), Response.class,
				cb);
	}

}
