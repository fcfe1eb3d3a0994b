/*
 * Binds reward-listing rows, each showing a title, the remaining reward with the amount
 * highlighted, and a thumbnail, and lets a logged-in user share a row. A share tap builds a
 * ShareContent for that house, records the row index in mposition, and opens a ShareDialog whose
 * MySnsPostListener receives handler. When handler later gets a what-0 message carrying a
 * ShareSDKBean with result "1", it writes the returned count into that row's prizeWithout and
 * refreshes the list, so the shown reward changes in place. The constructor keeps the caller's
 * list reference, so caller and adapter share one list.
 */
package com.calnovan.xinleju.business.apartment.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.umeng.socialize.controller.UMSocialService;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.apartment.MySnsPostListener;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.bean.ShareSDKBean;
import com.calnovan.xinleju.framework.share.ShareContent;
import com.calnovan.xinleju.framework.share.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class ApartmentAmusementAdapter extends BaseAdapter {
	private Context context;
	private List<NewHouseBean.HouseList> houseList = new ArrayList<NewHouseBean.HouseList>();
	private AQuery aq;
	private ImageOptions iconOptions;
	private UMSocialService mController;
	/**
	 * Holds the row whose share was opened most recently; handler updates only this row, so one
	 * pending share is tracked at a time.
	 */
	private int mposition;
	private LayoutInflater inflater;

	public ApartmentAmusementAdapter(Context context, UMSocialService controller, List<NewHouseBean.HouseList> list) {
		this.context = context;
		this.houseList = list;
		this.aq = new AQuery(context);
		this.inflater = LayoutInflater.from(context);
		this.mController = controller;
		iconOptions = BitmapUtil.getLoadImageOptionsEx(R.drawable.photo_normal);
	}

	public int getCount() {
		return houseList.size();
	}

	public Object getItem(int position) {
		return houseList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int positon, View convertView, ViewGroup parent) {
		// AQuery reuses convertView when it can and otherwise inflates amusement_item; recycle
		// then scopes the following aq.id lookups to this row.
		convertView = aq.inflate(convertView, R.layout.amusement_item, parent);
		aq.recycle(convertView);

		final NewHouseBean.HouseList house = houseList.get(positon);
		final String houseid = house.houseid;

		final String imgUrl = house.imgurl;
		final String title = house.housetitle;
		final String price1 = house.prizeWithout;
		final String price = "还剩奖励" + price1 + "元";
		aq.id(R.id.amusement_title).text(title);
		// The four-character prefix is skipped and the last character excluded, so only the amount
		// is colored: prizeWithout "50" gives a 7-character string and a span from 4 to 6.
		aq.id(R.id.amusement_desc).text(setColor(price, 4, price.length() - 1));
		BitmapUtil.loadImage(aq.id(R.id.amusement_img), house.imgurl, iconOptions);
		View view = aq.id(R.id.ll_share).getView();
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Below idType 1 a login prompt opens instead of the share dialog; both branches
				// cast context, so the adapter must be built with an Activity.
				if (GlobalConstants.idType < 1) {
					new TipLoginDialog((Activity) context).show();
				} else {
					String content = "还剩奖励" + price1 + "元";
					String tartgetUrl = "http://share.example/web/wx/listings/listingsDetails.do?listingsId="
							+ houseid;
					ShareContent shareContent = new ShareContent();
					shareContent.setTitle(title);
					shareContent.setSummary(content);
					shareContent.setLinkUrl(tartgetUrl);
					shareContent.setIconUrl(imgUrl);
					// 分享图片
					ArrayList<String> images = new ArrayList<String>();
					images.add(imgUrl);
					shareContent.setImages(images);

					// 记住分享的条目，分享结果回来后在handler中更新该条
					mposition = positon;
					new ShareDialog((Activity) context, new MySnsPostListener(context, houseid, handler), shareContent).show(Gravity.BOTTOM, 0, 0);
				}
			}
		});
		return convertView;
	}

	public SpannableStringBuilder setColor(String msg, int start, int end) {
		SpannableStringBuilder ss = new SpannableStringBuilder(msg);
		// start and end must lie within msg, or setSpan throws.
		ss.setSpan(new ForegroundColorSpan(0xFFF58245), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}

	/**
	 * Created without a Looper, so messages are handled on the looper of the thread that
	 * constructs the adapter, where the list is changed and notifyDataSetChanged is called.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				ShareSDKBean sdbean = (ShareSDKBean) msg.obj;
				// Only a non-null bean with result "1" changes data; any other result leaves the
				// row as it was.
				if (sdbean != null && sdbean.result.equals("1")) {
					NewHouseBean.HouseList house = houseList.get(mposition);
					house.prizeWithout = sdbean.data.count;
					// Removing and reinserting the same object at the same index keeps row order;
					// the amount itself was already updated on the line above.
					houseList.remove(mposition);
					houseList.add(mposition, house);
					notifyDataSetChanged();
				}
			}
		}
	};

}
