/*
 * Shows the cover screen and sends the user on only when four flags are all true: a three-second
 * timeout, engine readiness, index config and the advertise check. onCreate restores the saved
 * login state at once. It then posts the advertise request right away, the index info request
 * after one second, and the timeout and an engine check after three seconds. Each async completion
 * sets its flag and calls tryStartActivity. Once every flag holds, that method picks one screen
 * from the cached cover image, the first-launch flag, the downloaded advertise image and the
 * stored login state, then finishes the splash.
 */
package com.calnovan.xinleju.business.index.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.advertisement.AdsActivity;
import com.calnovan.xinleju.business.around.merchant.MerchantRequest;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategoryListResponse;
import com.calnovan.xinleju.business.attestationcity.AttestationSelectCityActivity;
import com.calnovan.xinleju.business.index.IndexRequest;
import com.calnovan.xinleju.business.index.entity.IndexInfoResponse;
import com.calnovan.xinleju.business.index.entity.IndexModulesResponse;
import com.calnovan.xinleju.business.neighbor.XyreNeighbourApi;
import com.calnovan.xinleju.business.neighbor.entity.ActivityCategoryListResponse;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.entity.ShoppingCategoryResponse;
import com.calnovan.xinleju.business.splashadvertise.AdvertiseActivity;
import com.calnovan.xinleju.business.splashadvertise.AdvertiseResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.NetUtil;
import com.calnovan.xinleju.framework.util.DebugLog;

import org.apache.http.HttpStatus;

import java.io.File;
import java.util.ArrayList;

public final class SplashActivity extends Activity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Set only by the three-second timer, so the splash stays up at least that long.
	 */
	private boolean bTimeout = false;
	private boolean bUserOk = false;
	/**
	 * Starts true, so routing does not wait on the index info response; getIndexInfo sets it again
	 * when data arrives.
	 */
	private boolean bConfigOk = true;
	/**
	 * Computed once in initDisplay from the restored login state and used to choose between login
	 * and the main screens.
	 */
	private boolean bRegisterUser = false;
	/**
	 * Reset to false when routing fires, so later calls from the timers still pending fall through
	 * without starting a second activity.
	 */
	private boolean bSaveImage = false;
	/**
	 * Holds show_time from the first advertise entry; a non-empty value is one condition for the
	 * AdvertiseActivity route.
	 */
	private String displayTime;
	private long backPressTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover_layout);

		initDisplay();

		// Posted with zero delay, so the request starts after onCreate returns rather than inside
		// it.
		AQUtility.postDelayed(new Runnable() {
			@Override
			public void run() {
				getAdvertise();
			}
		}, 0);

		AQUtility.postDelayed(new Runnable() {

			@Override
			public void run() {
				getIndexInfo();
			}
		}, 1000);

		// Minimum display time; routing cannot happen before this runs.
		AQUtility.postDelayed(new Runnable() {

			@Override
			public void run() {
				bTimeout = true;
				tryStartActivity();
			}
		}, 3000);

		// The engine may already be ready at launch, which sets bUserOk without waiting for the
		// delayed check.
		if (MainApplication.isEnginReady()) {
			bUserOk = true;
			tryStartActivity();
		}

		// After three seconds the engine is checked again; if it is still not ready, a listener
		// waits for it and moves the flag update onto the UI thread with runOnUiThread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (MainApplication.isEnginReady()) {
					bUserOk = true;
					tryStartActivity();
				} else {
					MainApplication
					.addEngineListener(new MainApplication.EngineListener() {

						@Override
						public void ready() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									bUserOk = true;
									tryStartActivity();
								}
							});
						}

						@Override
						public void failure() {
							// Failure is handled the same as ready, so a failed engine start still
							// lets the splash move on.
							ready();
						}
					});
				}
			}
		}, 3000);

	}

	/**
	 * bRegisterUser becomes true only when all four hold: a non-empty token, idType above
	 * ID_GUEST, user info present and a non-empty nickname.
	 */
	private void initDisplay() {
		initUserAuthFromSharePrefs();
		if (!TextUtils.isEmpty(GlobalConstants.token)
				&& GlobalConstants.idType > GlobalConstants.ID_GUEST
				&& GlobalConstants.getUserInfo() != null
				&& !TextUtils.isEmpty(GlobalConstants.getUserInfo().nickname)) {
			bRegisterUser = true;
		}
	}

	private void initUserAuthFromSharePrefs() {
		String userInfo = SharedPreferencesUtil.getString(
				"common",
				"userinfo", "");
		// The empty default skips parsing, and initUserAuthType runs only when the parsed response
		// has a user_domain.
		if (!TextUtils.isEmpty(userInfo)) {
			GlobalConstants.userInfoResponse = new Gson().fromJson(userInfo,
					UserInfoResponse.class);

			if (GlobalConstants.userInfoResponse != null
					&& GlobalConstants.userInfoResponse.user_domain != null) {
				GlobalConstants.initUserAuthType(GlobalConstants.userInfoResponse);
			}
		}
	}

	// Leaves the splash screen only after timeout, engine, config and advertise check are all done
	private void tryStartActivity() {
		Log.i(TAG, "tryStartActivity bTimeout=" + bTimeout + " bUserOk="
				+ bUserOk + " bConfigOk=" + bConfigOk + " bSaveImage="
				+ bSaveImage);
		if (bTimeout && bUserOk && bConfigOk && bSaveImage) {
			bSaveImage = false;
			// The cover route wins first. It needs a URL stored under "CoverUrl" and cover.jpg
			// present at getCoverPath.
			String colorUrl = SharedPreferencesUtil.getString("CoverUrl",
					"CoverUrl", null);
			File file = new File(getCoverPath());

			Intent intent = null;

			DebugLog.e(TAG, getFile().exists() + "mmmm");
			if (!TextUtils.isEmpty(colorUrl) && file != null && file.exists()) {
				intent = new Intent(SplashActivity.this, AdsActivity.class);
			} else {
				// The flag defaults to true when the key is absent, so a fresh install goes to
				// GuideActivity.
				boolean isFristEnter = SharedPreferencesUtil.getBoolean(
						"isFristEnter", "isFristEnter", true);
				if (isFristEnter) {
					intent = new Intent(SplashActivity.this, GuideActivity.class);
				} else {
					// The advertise route needs a display time, an existing advertise.jpg and a
					// network connection; the time and file name go along as extras.
					if (!TextUtils.isEmpty(displayTime) && getFile().exists()
							&& NetUtil.checkNetWork(SplashActivity.this)) {
						intent = new Intent(SplashActivity.this,
								AdvertiseActivity.class);
						intent.putExtra("time", displayTime);
						intent.putExtra("name", SEC_IMG_NAME);
					} else {
						if (!bRegisterUser) {
							intent = new Intent(this, LoginActivity.class);
						} else {
							if (GlobalConstants.idType == GlobalConstants.ID_REGISTER) {
								// The key is the token plus a fixed suffix, e.g. token "abc" gives
								// "abccommunity_id"; no stored id sends the user to city
								// selection.
								String communityId = SharedPreferencesUtil.getString(
										"common", GlobalConstants.token + "community_id", null);
								if (TextUtils.isEmpty(communityId)) {
									intent = new Intent(this,AttestationSelectCityActivity.class);
								} else {
									intent = new Intent(this, IndexActivity.class);
								}
							} else if (GlobalConstants.idType < GlobalConstants.ID_REGISTER) {
								intent = new Intent(this, IndexActivity.class);
							} else {
								intent = new Intent(this, IndexActivity.class);
							}
						}
					}
				}
			}

			startActivity(intent);
			// The slide transition is applied only when the target is AdsActivity.
			if (intent.getComponent() != null
					&& AdsActivity.class.getName().equals(intent.getComponent().getClassName())) {
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
			finish();
		}
	}

	/**
	 * Only non-null data sets bConfigOk, starts the category and module refreshes and retries
	 * routing; null data leaves everything unchanged.
	 */
	private void getIndexInfo() {
		IndexRequest.getIndexInfo(this, new AjaxCallback<IndexInfoResponse>() {

			@Override
			public void callback(String url, IndexInfoResponse data,
					AjaxStatus status) {
				if (data != null) {
					if (GlobalConstants.idType < GlobalConstants.ID_AUTH_OWNER) {
						IndexInfoResponse.DataEntity dataEntity = data.getData();
						if (dataEntity != null) {
							dataEntity.getCurrent_domain();
						}
					}
					bConfigOk = true;
					getCategories();
					requestIndexModules();
					tryStartActivity();
				}
			}
		});
	}

	/**
	 * The cached modules are loaded first so GlobalConstants has data before the network answers.
	 * The cache is replaced only by a non-empty module list, so an empty or failed response keeps
	 * the earlier copy.
	 */
	private void requestIndexModules() {
		String getHomeurl = SharedPreferencesUtil.getString("homeurl",
				"homeurl", "");
		if (!TextUtils.isEmpty(getHomeurl)) {
			GlobalConstants.indexModulesResponse = new Gson().fromJson(
					getHomeurl, IndexModulesResponse.class);
		}
		IndexRequest.getIndexModules(this,
				new AjaxCallback<IndexModulesResponse>() {

					@Override
					public void callback(String url,
							IndexModulesResponse data, AjaxStatus status) {
						if (data != null && data.getData() != null
								&& data.getData().getIndexModules() != null
								&& data.getData().getIndexModules().size() > 0) {
							GlobalConstants.indexModulesResponse = data;
							SharedPreferencesUtil.setString("homeurl",
									"homeurl", new Gson().toJson(data));
						}
					}
				});
	}

	/**
	 * Cached categories are loaded first, then three independent requests run on the application
	 * context. Each request saves its data only when it is non-null, and none of them touches the
	 * routing flags.
	 */
	private void getCategories() {
		GlobalConstants.initCategoryFromSharePref();

		ShopRequest.getShoppingCategories().callback(
				new AjaxCallback<ShoppingCategoryResponse>() {

					@Override
					public void callback(String url,
							ShoppingCategoryResponse data, AjaxStatus status) {
						if (data != null && data.data != null) {
							Log.i(TAG,
									"saveShoppingCategory "
											+ new Gson().toJson(data.data));
							GlobalConstants.saveShoppingCategory(data.data);
						}
					}
				}).execute(new AQuery(AQUtility.getContext()));

		XyreNeighbourApi.getAllCampaignCategories().callback(
				new AjaxCallback<ActivityCategoryListResponse>() {

					@Override
					public void callback(String url,
							ActivityCategoryListResponse data, AjaxStatus status) {
						if (data != null && data.data != null) {
							Log.i(TAG,
									"saveActiveCategory "
											+ new Gson().toJson(data.data));
							GlobalConstants.saveActiveCategory(data.data);
						}
					}
				}).execute(new AQuery(AQUtility.getContext()));

		MerchantRequest.getMerchantCategoryList().callback(
				new AjaxCallback<MerchantCategoryListResponse>() {

					@Override
					public void callback(String url,
							MerchantCategoryListResponse data, AjaxStatus status) {
						if (data != null && data.data != null) {
							Log.i(TAG,
									"saveMerchantCategory "
											+ new Gson().toJson(data.data));
							GlobalConstants.saveMerchantCategory(data.data);
						}
					}
				}).execute(new AQuery(AQUtility.getContext()));
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit. For example, a press at t=10000 shows the toast; one at
		// 11500 (1500 ms later) exits, while one at 12500 would toast again. Since backPressTime
		// starts at 0, the first press always toasts.
		if (System.currentTimeMillis() - backPressTime > 2000) {
			Toast.makeText(this, "再次点击退出!", Toast.LENGTH_SHORT).show();
			backPressTime = System.currentTimeMillis();
		} else {
			InitActivity.exit(this);
		}
	};

	private static final String COVER_IMG_NAME = "cover.jpg";

	/**
	 * Static, so other screens can find the same cover.jpg in the download directory.
	 */
	public static String getCoverPath() {
		StringBuilder builder = new StringBuilder();
		builder.append(GlobalConstants.DefaultDownloadDirectory).append("/")
		.append(COVER_IMG_NAME);
		return builder.toString();
	}

	private static final String SEC_IMG_NAME = "advertise.jpg";

	/**
	 * advertise.jpg sits in the same directory as the cover; both getAdvertise and the routing
	 * check use it.
	 */
	private File getFile() {
		File file = new File(GlobalConstants.DefaultDownloadDirectory,
				SEC_IMG_NAME);
		return file;
	}

	public void getAdvertise() {
		final File file = getFile();

		AjaxCallback<AdvertiseResponse> callback = new AjaxCallback<AdvertiseResponse>() {

			@Override
			public void callback(String url, AdvertiseResponse data,
					AjaxStatus status) {
				// An aborted request neither sets bSaveImage nor retries routing.
				if (!getAbort()) {
					// Only HTTP 200 with code 1 and a non-empty flash list is used, and only the
					// first entry of that list.
					if (status.getCode() == HttpStatus.SC_OK && data != null) {
						if (data.code == 1) {
							ArrayList<AdvertiseResponse.Data.Flash> list = data.data.flash_list;
							if (list != null && !list.isEmpty()) {
								final AdvertiseResponse.Data.Flash flash = list
										.get(0);
								displayTime = flash.show_time;
								String end_date = flash.end_date;
								String end_time = flash.end_time;
								// differTime is now minus the end moment, so a positive value
								// means the ad has ended; e.g. an end at 10:00 checked at 10:05
								// gives 300000. It stays 0 when end date or time is missing, which
								// keeps an existing file.
								long differTime = 0;
								if (!TextUtils.isEmpty(end_date)
										&& !TextUtils.isEmpty(end_time)) {
									differTime = DateUtil.getNowDate().getTime()
											- DateUtil.strToDateLong(end_date
													+ " " + end_time).getTime();
								}

								// Download the image if it is missing or the cached one has expired
								if (!file.exists() || differTime > 0) {
									// The download runs on its own thread and is not awaited, so
									// routing may happen before the file is written; advertise.jpg
									// then does not exist and that route is skipped.
									new Thread() {
										@Override
										public void run() {
											try {
												final String imageUrl = XyreResApi
														.getImageUrl(11, false,
																flash.flash_image);
												BitmapUtil
												.saveImageFile(
														imageUrl,
														GlobalConstants.DefaultDownloadDirectory,
														SEC_IMG_NAME);
											} catch (Exception e) {
												e.printStackTrace();
											}
										};
									}.start();
								}
							}
						}
					}
					// Set for any non-aborted response, including errors, so a failed advertise
					// request does not hold the splash.
					bSaveImage = true;
					tryStartActivity();
				}
			}
		};

		IndexRequest.getAdvertiseInfo(this, callback);
	}
}
