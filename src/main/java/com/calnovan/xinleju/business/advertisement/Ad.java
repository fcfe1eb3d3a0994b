/*
 * Routes an ad link string to a screen, starting from the index activity. Web links open in the
 * in-app browser. Links with the Happyleju scheme are dispatched on their authority (rc, rent,
 * moment, shop, around, hm, express, lb, im) and their query parameters, and any other link does
 * nothing. launch is the entry point; openHtml is the public helper it uses for the shop H5 page.
 * Number and URI parse failures are caught and logged, so they end in no navigation. launch
 * returns false on every path, so its result never tells the caller whether a screen opened.
 */
package com.calnovan.xinleju.business.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.account.auth.TipAuthDialog;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.apartment.ApartmentMainActivity;
import com.calnovan.xinleju.business.apartment.NewHouseActivity;
import com.calnovan.xinleju.business.apartment.RentHouseActivity;
import com.calnovan.xinleju.business.apartment.SecondhandHouseActivity;
import com.calnovan.xinleju.business.cleanness.ui.CleannessActivity;
import com.calnovan.xinleju.business.delivery.ui.O2oMyDeliveryActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.library.ui.O2oLibraryActivity;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCotereCategoryListShow;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieEventDetailActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pMainAct;
import com.calnovan.xinleju.business.shop.ui.O2oShopProductDetailActivity;
import com.calnovan.xinleju.common.view.im.IMHomeActivity;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.framework.browser.BrowserActivity;
import com.calnovan.xinleju.framework.util.DebugLog;

public final class Ad
{
	private static final String TAG = Ad.class.getSimpleName();
	
	
	/**
	 * Private constructor: Ad only offers static methods and is never instantiated.
	 */
	private Ad(){}

	/**
	 * Read once, when the class is first loaded, so later changes to the application config are
	 * not seen here; the shop branch appends a numeric product id to it.
	 */
	private static final String SHOP_H5URL = MainApplication.getInstance().getConfig().getShopSecondHTML5Url();
	
	/**
	 * Takes the host IndexActivity because one branch calls its showContent(3) rather than
	 * starting an activity; a null or empty urlstr goes straight to the final return.
	 */
	public static boolean launch(IndexActivity indexAct, String urlstr)
	{
		DebugLog.d(TAG, "url = " + urlstr);
		if (!TextUtils.isEmpty(urlstr))
		{
			Uri uri = null;
			try
			{
				// Uri.parse is wrapped so that any exception leaves uri null and the method falls
				// through to return false.
				uri = Uri.parse(urlstr);
			}
			catch (Exception e)
			{
				DebugLog.e(TAG, "launch()", e);
			}
			if (uri != null)
			{
				String scheme = uri.getScheme();
				// Scheme comparison is exact, so HTTP or HappyLeju spelled with other letter case
				// matches no branch; web links go to BrowserActivity with the full original string
				// under "url" inside an "args" bundle.
				if ("http".equals(scheme) || "https".equals(scheme))
				{
					Intent intent = new Intent(indexAct, BrowserActivity.class);
					Bundle args = new Bundle();
					args.putString("url", urlstr);
					intent.putExtra("args", args);
					indexAct.startActivity(intent);
					return false;
				}
				else if ("Happyleju".equals(scheme))
				{
					String authority = uri.getAuthority();
					DebugLog.d(TAG, "authority = " + authority);
					// rc: only the form with no id does anything, opening P2pMainAct; a link
					// carrying an id opens nothing.
					if ("rc".equals(authority))
					{
						String id = uri.getQueryParameter("id");
						if (TextUtils.isEmpty(id))
						{
							//无id参数，则显示内容列表
							
							Intent intent = new Intent(indexAct, P2pMainAct.class);
							indexAct.startActivity(intent);
						}
					}
					else if ("rent".equals(authority))
					{
						String id = uri.getQueryParameter("id");
						String typeStr = uri.getQueryParameter("type");
						// The apartment home is shown only when both id and type are absent; any
						// other combination goes on to choose a screen by type.
						if (TextUtils.isEmpty(id) && TextUtils.isEmpty(typeStr))
						{
							//无参数，则显示房产首页
							indexAct.startActivity(new Intent(indexAct, ApartmentMainActivity.class));
						}
						else
						{
							int type = 0;
							try
							{
								// A missing or non-numeric type makes parseInt throw and leaves
								// type at 0, which the switch default ignores; e.g. rent?id=7 with
								// no type opens nothing, while rent?type=2 opens
								// SecondhandHouseActivity.
								type = Integer.parseInt(typeStr);
							}
							catch (Exception e)
							{
								DebugLog.e(TAG, "", e);
							}
							switch (type)
							{
								case 1:
									indexAct.startActivity(new Intent(indexAct, NewHouseActivity.class));
									break;
								case 2:
									indexAct.startActivity(new Intent(indexAct, SecondhandHouseActivity.class));
									break;
								case 3:
									indexAct.startActivity(new Intent(indexAct, RentHouseActivity.class));
									break;
								default:
									break;
							}
						}
					}
					else if ("moment".equals(authority))
					{
						String id = uri.getQueryParameter("id");
						if (TextUtils.isEmpty(id))
						{
							//无id参数，则显示内容列表
							String category_uuidStr = uri.getQueryParameter("category_uuid");
							String category_name = uri.getQueryParameter("category_name");
							// Without an event id, both category parameters are required; a
							// missing one, or a non-numeric category_uuid such as abc, returns
							// false before any screen starts.
							if (TextUtils.isEmpty(category_uuidStr) || TextUtils.isEmpty(category_name))
								return false;
							
							long category_uuid = 0;
							try
							{
								category_uuid = Long.parseLong(category_uuidStr);
							}
							catch (Exception e)
							{
								DebugLog.d(TAG, "", e);
								return false;
							}
							
							try
							{
								Intent intent = new Intent(indexAct,O2oNeighborsCotereCategoryListShow.class);
								Bundle bundle = new Bundle();
								bundle.putLong("category_uuid", category_uuid);
								bundle.putString("category_name", category_name);
								intent.putExtras(bundle);
						        indexAct.startActivity(intent);
							}
							catch (Exception e)
							{
								DebugLog.e(TAG, "", e);
							}
						}
						else
						{
							try
							{
								Intent intent = new Intent(indexAct, O2oNeighborsCoterieEventDetailActivity.class);
								// With an id, it must parse as a long; e.g. id=42 opens the event
								// detail with activeUuid 42, while id=x throws inside the try and
								// is only logged.
								intent.putExtra("activeUuid", Long.parseLong(id));
								indexAct.startActivity(intent);
							}
							catch (Exception e)
							{
								DebugLog.e(TAG, "", e);
							}
						}
					}
					else if ("shop".equals(authority))
					{
						String idStr = uri.getQueryParameter("id");
						String typeStr = uri.getQueryParameter("type");
						// shop with neither id nor type switches the index activity to content 3
						// instead of starting a new screen.
						if (TextUtils.isEmpty(idStr) && TextUtils.isEmpty(typeStr))
						{
							//无id参数，则显示内容列表
							indexAct.showContent(3);
						}
						else {
							try
							{
								Integer.parseInt(typeStr);
							}
							catch (Exception e)
							{
								DebugLog.e(TAG, "", e);
							}
							// Only a numeric id opens a page: id=15 opens the shop H5 URL with 15
							// appended, a non-numeric id returns false, and a type with no id
							// opens nothing.
							if (!TextUtils.isEmpty(idStr))
							{
								try
								{
									Long.parseLong(idStr);
								}
								catch (Exception e)
								{
									DebugLog.e(TAG, "", e);
									return false;
								}
                                openHtml(indexAct,SHOP_H5URL+idStr);
							}
						}
					}
					else if ("around".equals(authority))
					{
						String id = uri.getQueryParameter("id");
						String typeStr = uri.getQueryParameter("type");
						try
						{
							Intent intent = new Intent(indexAct,O2oShopProductDetailActivity.class);
							// There is no empty-id check before this: a missing or non-numeric id
							// makes parseLong throw, the catch logs it, and no product screen
							// opens.
							intent.putExtra("shopUuid", Long.parseLong(id));
							indexAct.startActivity(intent);
						}
						catch (Exception e)
						{
							DebugLog.e(TAG, "", e);
						}
					}
					else if ("hm".equals(authority))
					{
						// The order of checks matters: an idType above ID_AUTH_LESSEE is refused
						// with a toast first. Among the rest, a value below ID_REGISTER asks the
						// user to log in, a value below ID_AUTH_OWNER asks for verification, and
						// only the remaining values open CleannessActivity.
						if(GlobalConstants.idType > GlobalConstants.ID_AUTH_LESSEE) { 
							CommonUtil.toast(Toast.LENGTH_SHORT, "权限不足，无法操作");
						}
						else{
							if (GlobalConstants.idType < GlobalConstants.ID_REGISTER) {
								TipLoginDialog tipLoginDialog = new TipLoginDialog(indexAct);
								tipLoginDialog.show();
							} else if (GlobalConstants.idType < GlobalConstants.ID_AUTH_OWNER) {
								TipAuthDialog tipAuthDialog = new TipAuthDialog(indexAct);
								tipAuthDialog.show();
							} else {								
								try
								{
									Intent intent = new Intent(indexAct, CleannessActivity.class);
									indexAct.startActivity(intent);
								}
								catch (Exception e)
								{
									DebugLog.e(TAG, "", e);
								}
							}
						}
					}
					else if ("express".equals(authority))
					{
						try
						{
							Intent intent = new Intent(indexAct, O2oMyDeliveryActivity.class);
							indexAct.startActivity(intent);
						}
						catch (Exception e)
						{
							DebugLog.e(TAG, "", e);
						}
					}
					else if("lb".equals(authority))
					{
						try
						{
							Intent intent = new Intent(indexAct,O2oLibraryActivity.class);
							indexAct.startActivity(intent);
						}
						catch (Exception e)
						{
							DebugLog.e(TAG, "", e);
						}
					}
					else if ("im".equals(authority))
					{
						String id = uri.getQueryParameter("id");
						String type = uri.getQueryParameter("type");
						DebugLog.d(TAG, "id = " + id + ", type = " + type);
						// A missing id or type opens the message home, but only when the engine
						// reports a user id. With both present, type 1 starts a one-to-one chat
						// passing the optional name, type 2 starts a group chat, and any other
						// type does nothing.
						if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type))
						{
							//缺少参数时进入消息首页
							if (MainApplication.getEngine().getUserId() != null)
							indexAct.startActivity(new Intent(indexAct, IMHomeActivity.class));
						}
						else if ("1".equals(type)) {//与个人聊天
							String name = uri.getQueryParameter("name");
							try
							{
								ChatActivity.startOne2OneChat(indexAct, id, name);
							}
							catch (Exception e)
							{
								DebugLog.e(TAG, "", e);
							}
						} else if ("2".equals(type)) {//与群组聊天
							try
							{
								ChatActivity.startGroupChat(indexAct, id);
							}
							catch (Exception e)
							{
								DebugLog.e(TAG, "", e);
							}
						}
					}
				}
			}
		}
		return false;
	}

    public static void openHtml(Activity mAct, String htmlUrl) {
        Intent intent = new Intent(mAct, BrowserActivity.class);
        Bundle args = new Bundle();
        // Appends the literal "&xljFrom=1" to the given URL and passes it to BrowserActivity in
        // the same "args" bundle that launch uses for web links.
        args.putString("url", htmlUrl + "&xljFrom=1");// 跳转到H5
        intent.putExtra("args", args);
        mAct.startActivity(intent);
    }

}
