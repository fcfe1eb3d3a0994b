/*
 * Builds the home page's swipeable grid of feature shortcuts and routes each tap to the matching
 * screen or web page. show groups HomeGridItem entries into pages and hands them to the inherited
 * BannerView through a GridViewPagerAdapter. That adapter inflates one GridView per page, backs it
 * with a GridItemAdapter over that page's items, and registers itself as the click listener for
 * every page. A tap is resolved back to the tapped item's title resource id, which selects the
 * action in a switch, so the same id serves as both the label and the command key.
 */
package com.calnovan.xinleju.business.index.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.ApartmentMainActivity;
import com.calnovan.xinleju.business.around.merchant.ui.AroundActivity;
import com.calnovan.xinleju.business.cleanness.CleannessManager;
import com.calnovan.xinleju.business.fee.FeeManager;
import com.calnovan.xinleju.business.library.LibraryManager;
import com.calnovan.xinleju.business.neighbor.entity.ActiveCategory;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCotereCategoryListShow;
import com.calnovan.xinleju.business.p2p.ui.P2pMainAct;
import com.calnovan.xinleju.business.report.ReportManager;
import com.calnovan.xinleju.common.view.SwitchUtils;
import com.calnovan.xinleju.framework.browser.Browser;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ItemPagerAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.ui.view.BannerView;

import java.util.ArrayList;
import java.util.List;

public final class IndexFunctionViewPager extends BannerView {

	/**
	 * Pairs a string resource id for the label with a drawable id for the icon; titleId is also
	 * the value onItemClick switches on, so an item whose id has no case does nothing when tapped.
	 */
	private static class HomeGridItem {
		private int titleId;
		private int imgId;

		public HomeGridItem(int title, int icon) {
			titleId = title;
			imgId = icon;
		}
	}

	/**
	 * Read once, when this class is first initialized, from the application config; later changes
	 * to the config are not seen here.
	 */
	private final static String SHOP_LIST_BASEURL = MainApplication.getInstance().getConfig()
			.getShopSecondGoodsListHTML5Url();

	private final static class GridItemAdapter extends ItemAdapter<HomeGridItem> {

		protected GridItemAdapter(List<HomeGridItem> items) {
			super(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HomeGridItem item = this.get(position);
			// Binds one cell: the holder for home_grid_item supplies the image and text widgets,
			// and setText with an int resolves titleId as a string resource.
			ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.home_grid_item, convertView, parent);
			ImageView imageView = (ImageView) viewHolder.getWidgetView(R.id.home_grid_item_image);
			TextView textView = (TextView) viewHolder.getWidgetView(R.id.home_grid_item_text);
			imageView.setImageResource(item.imgId);
			textView.setText(item.titleId);

			return viewHolder.getConvertView();
		}
	}

	private final static class GridViewPagerAdapter extends ItemPagerAdapter<List<HomeGridItem>> implements
			AdapterView.OnItemClickListener {

		protected GridViewPagerAdapter(List<List<HomeGridItem>> items) {
			super(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh page and does not use convertView; the page's grid gets
			// its own GridItemAdapter over that page's sublist, while this one pager adapter
			// listens for clicks on all pages.
			List<HomeGridItem> item = this.getItems().get(position);
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_grid_pager, parent, false);
			GridView gridView = (GridView) view.findViewById(R.id.home_grid);
			gridView.setAdapter(new GridItemAdapter(item));
			gridView.setOnItemClickListener(this);

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Because one listener serves every page, the item is read from the adapter of the
			// grid that was clicked rather than from a stored list; findViewById on the grid with
			// its own id returns the grid itself.
			GridView gridView = (GridView) parent.findViewById(R.id.home_grid);
			GridItemAdapter adapter = ((GridItemAdapter) gridView.getAdapter());
			Activity activity = (Activity) view.getContext();
			int titleId = adapter.get(position).titleId;
			// The resolved label doubles as the lookup key for GlobalConstants.getHomeUrl and as
			// the browser title in the shared web cases below.
			String title = activity.getResources().getString(titleId);
			// the ticket/hotel entry is looked up and shown under the train ticket title
			if (title.equals("票务酒店")) {
				title = "火车票";
			}
			switch (titleId) {
			case R.string.finance:
				Intent intent = new Intent(activity, P2pMainAct.class);
				activity.startActivity(intent);
				break;
			case R.string.fee_payment:
				FeeManager.launchMaintenanceFeeActivity(activity);
				break;
			case R.string.complain:
				ReportManager.launchMaintenanceComplaintMainActivity(activity);
				break;
			case R.string.water:
				// Builds the goods list address by appending the token, the community field, a
				// fixed gc_uuid of 10004 and xljFrom=1 to the configured base; the token is read
				// at tap time, so it reflects the current login.
				String shoplistUrl = SHOP_LIST_BASEURL + "token=" + GlobalConstants.token + "&community_id="
						+ GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID
						+ "&gc_uuid=" + 10004 + "&xljFrom=1";
				Browser.startBrowserActivity(activity, "", shoplistUrl);
				break;
			case R.string.house_rent:
				Intent intentAparment = new Intent(activity, ApartmentMainActivity.class);
				activity.startActivity(intentAparment);
				break;
			case R.string.express:
				SwitchUtils.switchDelivery(activity, view, 0);
				break;
			case R.string.service_call:
				Browser.startBrowserActivity(activity, "客服中心", MainApplication.getInstance().getConfig()
						.getURLCustomerServiceCenter());
				break;
			case R.string.waimai:
			case R.string.ticket_hotel:
			case R.string.love:
			case R.string.spa:
			case R.string.research:
			case R.string.weizhang:
				// These entries share one path: the URL configured for the label opens in the
				// in-app browser, and for the ticket/hotel item both the lookup and the page title
				// use the label rewritten above. An empty or null URL shows a short toast and
				// opens nothing.
				String url = GlobalConstants.getHomeUrl(title);
				if (TextUtils.isEmpty(url)) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "服务器没有配置url！");
					break;
				}
				Browser.startBrowserActivity(activity, title, url);
				break;
			case R.string.clean:
				CleannessManager.launchCleannessActivity(activity);
				break;
			case R.string.around:
				Intent intent_land = new Intent(activity, AroundActivity.class);
				activity.startActivity(intent_land);
				break;
			case R.string.library:
				LibraryManager.launchMaintenanceLibraryActivity(activity);
				break;
			case R.string.cailan:
				Browser.startBrowserActivity(activity, "菜篮", "http://www.cailanwang.cn/wap/");
				break;
			case R.string.notice:
				// Opens the neighbor category list for the property notice category, looked up by
				// name; see gotoNeighbourCatagory for when nothing happens.
				gotoNeighbourCatagory(activity, "物业公告");
				break;
			default:
				break;

			}
		}

		/**
		 * Starts the category list only when the named category is found, has a nonzero uuid and a
		 * non-null name, passing both as the category_uuid and category_name extras; otherwise the
		 * tap is silently ignored.
		 */
		private void gotoNeighbourCatagory(Activity activity, String name) {
			Intent intent = new Intent(activity, O2oNeighborsCotereCategoryListShow.class);
			Bundle bundle = new Bundle();
			ActiveCategory activeCategory = GlobalConstants.getActiveCategory(name);
			if (activeCategory != null && activeCategory.uuid != 0 && activeCategory.category_name != null) {
				bundle.putLong("category_uuid", activeCategory.uuid);
				bundle.putString("category_name", activeCategory.category_name);

				intent.putExtras(bundle);
				activity.startActivity(intent);
			}

		}

	}

	public IndexFunctionViewPager(Context context) {
		super(context);
	}

	public IndexFunctionViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * userType 1 gets two full pages of eight, sixteen shortcuts including fee payment,
	 * complaints, express, library and cleaning; any other value gets eight items on the first
	 * page and four on the second, with love offered and those resident services left out. Page
	 * order follows the order the lists are added to items.
	 */
	public void show(int userType) {
		List<List<HomeGridItem>> items = new ArrayList<List<HomeGridItem>>();
		if (userType == 1) {
			List<HomeGridItem> page1 = new ArrayList<HomeGridItem>();
			page1.add(new HomeGridItem(R.string.finance, R.drawable.finance));
			page1.add(new HomeGridItem(R.string.fee_payment, R.drawable.fee_payment));
			page1.add(new HomeGridItem(R.string.complain, R.drawable.complain));
			page1.add(new HomeGridItem(R.string.water, R.drawable.water));
			page1.add(new HomeGridItem(R.string.house_rent, R.drawable.house_rent));
			page1.add(new HomeGridItem(R.string.express, R.drawable.express));
			page1.add(new HomeGridItem(R.string.cailan, R.drawable.cailan));
			page1.add(new HomeGridItem(R.string.service_call, R.drawable.service_call));

			List<HomeGridItem> page2 = new ArrayList<HomeGridItem>();
			page2.add(new HomeGridItem(R.string.around, R.drawable.around3x));
			page2.add(new HomeGridItem(R.string.research, R.drawable.research));
			page2.add(new HomeGridItem(R.string.library, R.drawable.library));
			page2.add(new HomeGridItem(R.string.waimai, R.drawable.waimai));
			page2.add(new HomeGridItem(R.string.ticket_hotel, R.drawable.ticket_hotel));
			page2.add(new HomeGridItem(R.string.weizhang, R.drawable.weizhang));
			page2.add(new HomeGridItem(R.string.notice, R.drawable.notice));
			page2.add(new HomeGridItem(R.string.clean, R.drawable.clean));
			items.add(page1);
			items.add(page2);
		} else {
			List<HomeGridItem> page2 = new ArrayList<HomeGridItem>();
			page2.add(new HomeGridItem(R.string.finance, R.drawable.finance));
			page2.add(new HomeGridItem(R.string.water, R.drawable.water));
			page2.add(new HomeGridItem(R.string.house_rent, R.drawable.house_rent));
			page2.add(new HomeGridItem(R.string.service_call, R.drawable.service_call));
			page2.add(new HomeGridItem(R.string.waimai, R.drawable.waimai));
			page2.add(new HomeGridItem(R.string.ticket_hotel, R.drawable.ticket_hotel));
			page2.add(new HomeGridItem(R.string.weizhang, R.drawable.weizhang));
			page2.add(new HomeGridItem(R.string.cailan, R.drawable.cailan));
			List<HomeGridItem> page1 = new ArrayList<HomeGridItem>();
			page1.add(new HomeGridItem(R.string.research, R.drawable.research));
			page1.add(new HomeGridItem(R.string.around, R.drawable.around3x));
			page1.add(new HomeGridItem(R.string.love, R.drawable.love));
			page1.add(new HomeGridItem(R.string.notice, R.drawable.notice));
			items.add(page2);
			items.add(page1);
		}

		// Hands the pages to BannerView together with the red and gray indicator drawables.
		this.setData(new GridViewPagerAdapter(items), R.drawable.housetype_indicator_red,
				R.drawable.housetype_indicator_gray);
	}

}
