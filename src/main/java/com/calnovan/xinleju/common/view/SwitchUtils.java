/*
 * Static permission gates. Each one reads the global role in GlobalConstants.idType and, for some
 * checks, whether the current community is among the user's domains. Depending on the result it
 * opens a screen, shows a login or authentication dialog, or shows an insufficient-permission
 * toast. The checks read global state at call time, so they follow whatever role and community are
 * set when the user taps. The boolean variants return whether the caller may go on.
 */
package com.calnovan.xinleju.common.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.account.auth.TipAuthDialog;
import com.calnovan.xinleju.business.account.entity.DomainInfo;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.delivery.ui.O2oMyDeliveryActivity;
import com.calnovan.xinleju.business.delivery.ui.O2oMyDeliveryMangerActivity;
import com.calnovan.xinleju.business.shop.ui.OrderMangerActivity;
import com.calnovan.xinleju.business.shop2.Shop2Manager;
import com.calnovan.xinleju.common.utils.ToastUtil;

public class SwitchUtils {

	/**
	 * type 1 is the management entry: guests get the login dialog, and only ID_WUYE users in their
	 * current community reach the manager screen. Any other type is the resident entry, checked in
	 * this order: guest, registered but not authenticated, community membership, then role. For
	 * example, an ID_AUTH_FAMILY user outside the current community gets the toast, not the
	 * delivery screen.
	 */
	public static void switchDelivery(Activity act,View v,int type){
		if(type==1){
			if (GlobalConstants.idType == GlobalConstants.ID_GUEST) {
				new TipLoginDialog(act).show();
			} else if (isCurCommunity()) {
				if (GlobalConstants.idType == GlobalConstants.ID_WUYE) {
					act.startActivity(new Intent(act, O2oMyDeliveryMangerActivity.class));
				} else {
					ToastUtil.show(act, "权限不足");
				}
			} else {
				ToastUtil.show(act, "权限不足");
			}
		}else{
			if (GlobalConstants.idType == GlobalConstants.ID_GUEST) {
				new TipLoginDialog(act).show();
			} else if (GlobalConstants.idType == GlobalConstants.ID_REGISTER) {
				new TipAuthDialog(act).show();
			} else if (!isCurCommunity()) {
				ToastUtil.show(act, "权限不足");
			} else if (GlobalConstants.idType == GlobalConstants.ID_AUTH_OWNER
					|| GlobalConstants.idType == GlobalConstants.ID_AUTH_FAMILY
					|| GlobalConstants.idType == GlobalConstants.ID_AUTH_LESSEE) {
				act.startActivity(new Intent(act, O2oMyDeliveryActivity.class));
			} else if (GlobalConstants.idType == GlobalConstants.ID_WUYE) {
				act.startActivity(new Intent(act, O2oMyDeliveryMangerActivity.class));
			} else {
				ToastUtil.show(act, "权限不足");
			}
		}
	}

	/**
	 * Scans the domains in order, comparing each community_id with the current community id. It
	 * returns false when the user info or the domain array is null, or when the array is empty.
	 */
	public static boolean isCurCommunity() {
		if (GlobalConstants.userInfoResponse != null) {
			DomainInfo[] domainlist = GlobalConstants.userInfoResponse.user_domain;
			if (domainlist != null) {
				for (int i = 0; i < domainlist.length; i++) {
					if (GlobalConstants.getCurrentCommunityId() == domainlist[i].community_id) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void switchShoping(Activity act) {
		if (GlobalConstants.idType == GlobalConstants.ID_SHANGJIA) {
			act.startActivity(new Intent(act, OrderMangerActivity.class));
		} else if (GlobalConstants.idType == GlobalConstants.ID_GUEST) {
			new TipLoginDialog(act).show();
		} else {
			ToastUtil.show(act, "权限不足");
		}
	}

	public static void switchOrder(Activity act) {
		if (GlobalConstants.idType == GlobalConstants.ID_GUEST) {
			new TipLoginDialog(act).show();
		} else if (GlobalConstants.idType >= GlobalConstants.ID_REGISTER) {
			Shop2Manager.launchShoppingOrderList(act,0);
		} else {
			ToastUtil.show(act, "权限不足");
		}
	}

	/**
	 * Guests see the login dialog and get false; every other role gets true with no dialog.
	 */
	public static boolean switchComment(Activity act) {
		if (GlobalConstants.idType == GlobalConstants.ID_GUEST) {
			new TipLoginDialog(act).show();
			return false;
		} else {
			return true;
		}
	}
	
	//邻里圈发布操作权限验证 
	public static boolean NeighborsCoterieOperationAuthorization(Activity act,View v){		
        if (GlobalConstants.idType == GlobalConstants.ID_GUEST) {
            new TipLoginDialog(act).show();
            return false;
        } else {
            return true;
        }
	}
	//邻里圈发布边界验证 -- 加入社区
	public static boolean NeighborsCoterieReleaseAuthorization(Activity act,View v){
		// Starts permissive: only guests and registered-but-unauthenticated users are blocked,
		// each with its own dialog.
		boolean boo=true;		
        if (GlobalConstants.idType == GlobalConstants.ID_GUEST) {
            new TipLoginDialog(act).show();
            boo=false;
        } else if (GlobalConstants.idType == GlobalConstants.ID_REGISTER) {
            new TipAuthDialog(act).show();
            boo=false;
        }
        return boo;
	}

}
