/*
 * Hosts the main screen: a bottom tab bar that switches four lazily created fragments, with a
 * fifth tab that opens a separate screen, plus a sliding side menu and a "yue" publish layer. Any
 * non-tab click or the back key closes the menu and the layer. EventBus events for login, logout,
 * auth failure and user-info refresh keep the menu, the IM login and the stored community in step
 * with global login state. A local broadcast receiver turns IM message and contact broadcasts into
 * flags and events. Public static helpers handle permission checks, opening IM, clearing login and
 * sharing the invite code.
 */
package com.calnovan.xinleju.business.index.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.auth.TipAuthDialog;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.advertisement.Ad;
import com.calnovan.xinleju.business.around.merchant.ui.AroundActivity;
import com.calnovan.xinleju.business.attestationcity.AttestationSelectCityActivity;
import com.calnovan.xinleju.business.neighbor.ui.NeighbourFragment;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieReleaseActivity;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieSharedActivity;
import com.calnovan.xinleju.business.shop.ui.ShopFragment;
import com.calnovan.xinleju.business.shop2.ui.Shop2Fragment2;
import com.calnovan.xinleju.business.update.UpdateManager;
import com.calnovan.xinleju.common.event.AuthFailEvent;
import com.calnovan.xinleju.common.event.ImNewFriendsEvent;
import com.calnovan.xinleju.common.event.ImNewMessagesEvent;
import com.calnovan.xinleju.common.event.LoginFinishedEvent;
import com.calnovan.xinleju.common.event.LoginOutEvent;
import com.calnovan.xinleju.common.event.MainSwitchEvent;
import com.calnovan.xinleju.common.event.UpdateUserInfoEvent;
import com.calnovan.xinleju.common.view.ShopMangerActivity;
import com.calnovan.xinleju.common.view.SwitchUtils;
import com.calnovan.xinleju.common.view.WuyeMangerActivity;
import com.calnovan.xinleju.common.view.im.IMHomeActivity;
import com.calnovan.xinleju.common.view.o2o.O2oRegitOwnerApproveActivity;
import com.calnovan.xinleju.common.widget.ImImageView;
import com.calnovan.xinleju.framework.share.ShareContent;
import com.calnovan.xinleju.framework.share.ShareDialog;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import de.greenrobot.event.EventBus;

/**
 * 主界面：底部标签（首页、邻居圈、商城、鑫商城、周边），左侧菜单，“约”发布层
 */
public class IndexActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = IndexActivity.class.getSimpleName();

	/**
	 * Intent extra that holds the tab index to open; it is read on creation and on every new
	 * intent that carries it.
	 */
	public static final String EXTRA_INDEX_TAB_INDEX = "EXTRA_INDEX_TAB_INDEX";

	/** 主界面是否存在 */
	public static boolean bStarted;
	/** 在商品详情页去登录，登录后回到该商品 */
	public static boolean bDetail;
	/** 有未读的im消息 */
	public static boolean imMsgChange;
	/** 联系人有变化 */
	public static boolean imContactsChange;

	/**
	 * Tab buttons in tab-index order; position i here is the index passed to showContent, so
	 * reordering this array changes which button opens which content.
	 */
	private static final int[] TAB_IDS = { R.id.index_tab_home, R.id.index_tab_neighbour,
			R.id.index_tab_shop2, R.id.index_tab_shop, R.id.index_tab_around };

	/**
	 * Fragments for tabs 0 to 3, each null until first shown; tab 4 has no slot because it starts
	 * AroundActivity instead.
	 */
	private final Fragment[] fragments = new Fragment[4];
	/**
	 * Stays -1 until the first showContent call and is only ever set to tabs 0 to 3.
	 */
	private int currentTab = -1;
	private View tabBar;
	private View slidingMenu;
	private View yueLayer;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always toasts.
	 */
	private long backPressTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		bStarted = true;
		restoreCommunity();

		tabBar = findViewById(R.id.index_tab_bar);
		slidingMenu = findViewById(R.id.index_sliding_menu);
		yueLayer = findViewById(R.id.index_yue_layer);
		// Every tab and menu item shares this activity's onClick, which dispatches on the view id.
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		int[] menuIds = { R.id.index_menu_mine, R.id.index_menu_community, R.id.index_menu_auth,
				R.id.index_menu_wuye, R.id.index_menu_shop, R.id.index_menu_invite, R.id.index_yue_activity,
				R.id.index_yue_share };
		for (int id : menuIds) {
			findViewById(id).setOnClickListener(this);
		}
		slidingMenu.setOnClickListener(this);
		yueLayer.setOnClickListener(this);
		updateMenu();

		// Sticky registration also delivers events posted before this screen existed, such as an
		// auth failure; onDestroy unregisters so the bus does not keep the activity.
		EventBus.getDefault().registerSticky(this);
		IntentFilter filter = new IntentFilter("com.calnovan.im.newmessage");
		filter.addAction("com.calnovan.im.contactschange");
		filter.addAction("com.calnovan.im.buddyrequest");
		LocalBroadcastManager.getInstance(this).registerReceiver(imReceiver, filter);
		loginIm();
		// After recreation the fragment manager has already re-added the old fragments; finding
		// them by the tags given in showContent stops showContent from adding duplicates.
		if (savedInstanceState != null) {
			for (int i = 0; i < fragments.length; i++) {
				fragments[i] = getSupportFragmentManager().findFragmentByTag("index_tab_" + i);
			}
		}
		// When the extra is missing, the home tab (0) opens.
		showContent(getIntent().getIntExtra(EXTRA_INDEX_TAB_INDEX, 0));
		UpdateManager.forceUpdate(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it; an intent without the extra
		// leaves the current tab unchanged.
		setIntent(intent);
		if (intent.hasExtra(EXTRA_INDEX_TAB_INDEX)) {
			showContent(intent.getIntExtra(EXTRA_INDEX_TAB_INDEX, 0));
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(imReceiver);
		bStarted = false;
		super.onDestroy();
	}

	/**
	 * im新消息、联系人变化：更新小红点并通知im界面
	 */
	private final BroadcastReceiver imReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every other filtered action, a contacts change or a buddy request, counts as a
			// contacts change.
			if ("com.calnovan.im.newmessage".equals(intent.getAction())) {
				setImMsgChange(true);
				EventBus.getDefault().post(new ImNewMessagesEvent());
			} else {
				imContactsChange = true;
				EventBus.getDefault().post(new ImNewFriendsEvent());
			}
		}
	};

	/**
	 * 冷启动时恢复已选小区
	 */
	private void restoreCommunity() {
		// Fills in values only when the in-memory community id is empty, so a community already
		// chosen in this process is not overwritten.
		if (TextUtils.isEmpty(GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID)) {
			String token = GlobalConstants.token;
			// Preference keys are prefixed with the token, so each login keeps its own selection;
			// with an empty token the keys are the bare names.
			GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID = SharedPreferencesUtil.getString("common",
					token + "community_id", null);
			GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_NAME = SharedPreferencesUtil.getString("common",
					token + "community_name", null);
			GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID = SharedPreferencesUtil.getString("common",
					token + "city_id", null);
			UserInfoResponse info = GlobalConstants.userInfoResponse;
			// Falls back to the user's current domain community only when nothing was saved, a
			// token exists and the server gave a positive community id.
			if (TextUtils.isEmpty(GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID) && !TextUtils.isEmpty(token)
					&& info != null && info.current_domain != null && info.current_domain.community_id > 0) {
				useCommunity(token, info.current_domain.community_id);
			}
		}
	}

	/**
	 * 还没选过小区：用户的当前小区作为已选小区，像选择小区时一样保存；小区名查到后刷新首页
	 */
	private void useCommunity(final String token, int communityId) {
		// The id is stored at once, while the name and city arrive later from the request.
		GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID = String.valueOf(communityId);
		SharedPreferencesUtil.setString("common", token + "community_id", String.valueOf(communityId));
		AccountRequest.getCommunityInfo(this, communityId, new AjaxCallback<CommunityInfo>() {
			@Override
			public void callback(String url, CommunityInfo community, AjaxStatus status) {
				// A failed request or a reply without a name leaves the name and city unset and
				// posts nothing.
				if (community != null && community.name != null) {
					GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_NAME = community.name;
					GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID = String.valueOf(community.city_id);
					SharedPreferencesUtil.setString("common", token + "community_name", community.name);
					SharedPreferencesUtil.setString("common", token + "city_id", String.valueOf(community.city_id));
					// The event is the plain string "refresh"; only subscribers that handle String
					// events see it.
					EventBus.getDefault().post("refresh");
				}
			}
		});
	}

	/**
	 * 切换底部标签：0 首页，1 邻居圈，2 商城，3 鑫商城，4 周边
	 */
	public void showContent(int index) {
		showContent(index, null);
	}

	private void showContent(int index, String channelName) {
		// Tab 4 only starts another activity; the current tab, the fragments and the selected
		// button all stay as they were.
		if (index == 4) {
			startActivity(new Intent(this, AroundActivity.class));
			return;
		}
		// Any other out-of-range index, such as -1 or 7, shows the home tab.
		if (index < 0 || index > 3) {
			index = 0;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A channel name asks for a shop fragment built for that category, so any existing one is
		// removed and recreated; without a channel, an existing one is reused.
		if (index == 3 && channelName != null && fragments[3] != null) {
			ft.remove(fragments[3]);
			fragments[3] = null;
		}
		if (fragments[index] == null) {
			fragments[index] = createFragment(index, channelName);
			// The tag matches the lookup done in onCreate after recreation.
			ft.add(R.id.index_content, fragments[index], "index_tab_" + index);
		}
		// Only the chosen fragment is shown and every other created one is hidden; fragments stay
		// added, so their state survives tab switches.
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null) {
				if (i == index) {
					ft.show(fragments[i]);
				} else {
					ft.hide(fragments[i]);
				}
			}
		}
		// Allowing state loss lets event handlers switch tabs even after state was saved, at the
		// cost of this change not being saved.
		ft.commitAllowingStateLoss();
		currentTab = index;
		// Marks only the chosen button as selected; the tab 4 button is never selected here,
		// because index is at most 3 by this point.
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
	}

	private Fragment createFragment(int index, String channelName) {
		switch (index) {
		case 1:
			return NeighbourFragment.instantiate(null);
		case 2:
			return Shop2Fragment2.instantiate(null);
		case 3:
			// With no channel, the shop fragment gets a null category.
			return ShopFragment.instantiate(channelName == null ? null : GlobalConstants
					.getShoppingCategory(channelName));
		// Index 0, and any other value, gives the home fragment.
		default:
			return new IndexFragment();
		}
	}

	public void hideTabBar(boolean hide) {
		tabBar.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void toggleSlidingMenu() {
		// The menu items are refreshed before each toggle, because the user's identity type may
		// have changed since the last one.
		updateMenu();
		slidingMenu.setVisibility(slidingMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void toggleYueLayer() {
		yueLayer.setVisibility(yueLayer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void updateMenu() {
		// The property-manager and merchant entries show only for users whose identity type is
		// exactly that type.
		findViewById(R.id.index_menu_wuye).setVisibility(
				GlobalConstants.idType == GlobalConstants.ID_WUYE ? View.VISIBLE : View.GONE);
		findViewById(R.id.index_menu_shop).setVisibility(
				GlobalConstants.idType == GlobalConstants.ID_SHANGJIA ? View.VISIBLE : View.GONE);
	}

	public void openIM() {
		openImExt(this);
	}

	/**
	 * 打开im首页，需已登录
	 */
	public static void openImExt(Activity activity) {
		// Needs at least registered level; otherwise checkPermission shows a dialog and nothing
		// opens.
		if (checkPermission(activity, activity.getWindow().getDecorView(), GlobalConstants.ID_REGISTER)) {
			// Tries the IM login first; loginIm returns early when it cannot or need not log in,
			// and the IM screen opens either way.
			loginIm();
			activity.startActivity(new Intent(activity, IMHomeActivity.class));
		}
	}

	/**
	 * 权限检查：游客提示登录，权限不足时提示认证
	 */
	public static boolean checkPermission(Activity activity, View view, int level) {
		// Identity types are compared as ordered levels, so any type at or above level passes.
		if (GlobalConstants.idType >= level) {
			return true;
		}
		// A guest is asked to log in; a logged-in user below the level is asked to verify their
		// identity.
		if (GlobalConstants.idType == GlobalConstants.ID_GUEST) {
			new TipLoginDialog(activity).show();
		} else {
			new TipAuthDialog(activity).show();
		}
		return false;
	}

	/**
	 * 以单点登录用户的uuid登录im
	 */
	private static void loginIm() {
		String uuid = GlobalConstants.getUserUUID();
		// Skips when the IM engine is not ready or when there is no token or user uuid.
		if (!MainApplication.isEnginReady() || TextUtils.isEmpty(GlobalConstants.token) || TextUtils.isEmpty(uuid)) {
			return;
		}
		XYREIMEngine engine = XYREIMEngine.getInstance();
		// Skips when the engine is already logged in as this uuid, so repeated calls from
		// onCreate, the login event and openImExt do not log in twice.
		if (uuid.equals(engine.getUserId())) {
			return;
		}
		// Runs asynchronously and only logs the result; a failure leaves the user out of IM with
		// no retry here.
		engine.login(GlobalConstants.IM_appid, GlobalConstants.IM_secret, uuid, GlobalConstants.token,
				new XYREASyncTaskCallBack() {
					@Override
					public void onSuccess(String result) {
						DebugLog.d(TAG, "im login " + result);
					}

					@Override
					public void onFailed(int code, String reason) {
						DebugLog.e(TAG, "im login failed " + code + " " + reason);
					}

					@Override
					public void onProgress(int progress) {
					}
				});
	}

	/**
	 * 清除登录信息（游客登录、退出登录、登录失效）
	 */
	public static void clearLogin() {
		// Resets every in-memory login field to guest values and drops the stored token and user
		// info; the community preferences saved under the old token's keys stay on disk.
		GlobalConstants.token = "";
		GlobalConstants.userInfoResponse = null;
		GlobalConstants.idType = GlobalConstants.ID_GUEST;
		GlobalConstants.idTypeName = null;
		GlobalConstants.companyInfo = null;
		GlobalConstants.IM_Init = -1;
		GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID = null;
		GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID = null;
		GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_NAME = null;
		SharedPreferencesUtil.remove("common", GlobalConstants.SHARED_PREF_TOKEN);
		SharedPreferencesUtil.remove("common", GlobalConstants.SHARED_PREF_USERINFO);
		XYREIMEngine.getInstance().logout();
	}

	/**
	 * 邀请好友：分享我的邀请码
	 */
	public static void postShare(Activity activity) {
		String inviteCode = GlobalConstants.getUserInfo().invite_code;
		// A missing code becomes an empty string, so the share text does not read "null".
		if (inviteCode == null) inviteCode = "";
		ShareContent shareContent = new ShareContent();
		shareContent.setTitle("安邻汇分享");
		shareContent.setSummary("注册时输入我的邀请码：" + inviteCode + "  下载地址："
				+ "http://www.download.example/app/download.html");
		shareContent.setLinkUrl("http://www.download.example/app/download.html");
		new ShareDialog(activity, null, shareContent).show(Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Keeps the static flag and the red dot in step; change the flag through this method rather
	 * than by assigning imMsgChange directly.
	 */
	public static void setImMsgChange(boolean change) {
		imMsgChange = change;
		ImImageView.redDotEvent(change);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tab buttons are handled first and return early, so switching tabs does not touch the
		// overlays.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (id == TAB_IDS[i]) {
				showContent(i);
				return;
			}
		}
		// Every non-tab click closes both overlays before acting, including a click on an
		// overlay's own background, which then matches no case.
		slidingMenu.setVisibility(View.GONE);
		yueLayer.setVisibility(View.GONE);
		switch (id) {
		case R.id.index_menu_mine:
			// Profile, verification and invite need registered level; community selection needs no
			// check, and the manager entries rely on updateMenu showing them only to matching
			// identity types.
			if (checkPermission(this, v, GlobalConstants.ID_REGISTER)) {
				startActivity(new Intent(this, MyMoreActivity.class));
			}
			break;
		case R.id.index_menu_community:
			startActivity(new Intent(this, AttestationSelectCityActivity.class));
			break;
		case R.id.index_menu_auth:
			if (checkPermission(this, v, GlobalConstants.ID_REGISTER)) {
				startActivity(new Intent(this, O2oRegitOwnerApproveActivity.class));
			}
			break;
		case R.id.index_menu_wuye:
			startActivity(new Intent(this, WuyeMangerActivity.class));
			break;
		case R.id.index_menu_shop:
			startActivity(new Intent(this, ShopMangerActivity.class));
			break;
		case R.id.index_menu_invite:
			if (checkPermission(this, v, GlobalConstants.ID_REGISTER)) {
				postShare(this);
			}
			break;
		case R.id.index_yue_activity:
			// Publishing is gated by a separate neighbour-circle authorization check instead of
			// checkPermission.
			if (SwitchUtils.NeighborsCoterieReleaseAuthorization(this, v)) {
				startActivity(new Intent(this, O2oNeighborsCoterieReleaseActivity.class));
			}
			break;
		case R.id.index_yue_share:
			if (SwitchUtils.NeighborsCoterieReleaseAuthorization(this, v)) {
				startActivity(new Intent(this, O2oNeighborsCoterieSharedActivity.class));
			}
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(MainSwitchEvent event) {
		// The channel name is used only for tab 3 and is dropped for every other tab.
		showContent(event.index, event.index == 3 ? event.channelName : null);
	}

	public void onEventMainThread(AuthFailEvent event) {
		// Removing the sticky event stops it from being delivered again at the next sticky
		// registration, which would log out and open login once more.
		EventBus.getDefault().removeStickyEvent(event);
		clearLogin();
		startActivity(new Intent(this, LoginActivity.class));
	}

	public void onEventMainThread(LoginOutEvent event) {
		clearLogin();
		// Refreshes the menu so the manager entries disappear once the identity type is reset to
		// guest.
		updateMenu();
	}

	public void onEventMainThread(LoginFinishedEvent event) {
		updateMenu();
		loginIm();
		// The flag is cleared before use, so the goods page reopens only once; the page opens only
		// when a non-empty id was saved under tempGoodsDetailId, appended to the configured shop
		// HTML5 base URL.
		if (bDetail) {
			bDetail = false;
			String goodsId = SharedPreferencesUtil.getString("common", "tempGoodsDetailId", null);
			if (!TextUtils.isEmpty(goodsId)) {
				Ad.openHtml(this, MainApplication
						.getInstance().getConfig().getShopSecondHTML5Url() + goodsId);
			}
		}
	}

	public void onEventMainThread(UpdateUserInfoEvent event) {
		// A null reply leaves the saved info, the identity type and the menu unchanged.
		AccountRequest.getMyInfo(this, new AjaxCallback<UserInfoResponse>() {
			@Override
			public void callback(String url, UserInfoResponse object, AjaxStatus status) {
				if (object != null) {
					GlobalConstants.saveMyInfo(object);
					GlobalConstants.initUserAuthType(object);
					updateMenu();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes any open overlay without starting the exit countdown.
			if (slidingMenu.getVisibility() == View.VISIBLE || yueLayer.getVisibility() == View.VISIBLE) {
				slidingMenu.setVisibility(View.GONE);
				yueLayer.setVisibility(View.GONE);
			} else if (System.currentTimeMillis() - backPressTime > 2000) {
				Toast.makeText(this, "再次点击退出!", Toast.LENGTH_SHORT).show();
				backPressTime = System.currentTimeMillis();
			} else {
				InitActivity.exit(this);
			}
			// Back is always consumed here, so the activity never finishes through the default
			// back handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
