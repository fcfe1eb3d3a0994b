/*
 * Fills new-house list rows with title, bracketed floor area, average price with its number
 * highlighted, commission text and an image. The flag given at construction decides, for every
 * row, whether the recommend-now button shows; when shown, a tap either prompts for login or opens
 * NewHouseRecommendActivity with the row's house bean. The constructor keeps the caller's list
 * itself, so changes made to it appear after notifyDataSetChanged.
 */
package com.calnovan.xinleju.business.apartment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.apartment.NewHouseRecommendActivity;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;

import java.util.ArrayList;
import java.util.List;

public class ApartmentNewHouseAdapter extends BaseAdapter {

	private List<NewHouseBean.HouseList> myHouseList = new ArrayList<NewHouseBean.HouseList>();
	private Context context;
	private LayoutInflater inflater;
	private AQuery aq;
	/**
	 * Fixed for the adapter's life: true shows the recommend button on every row, false hides it
	 * on every row.
	 */
	private boolean flag;
	private ImageOptions iconOptions;

	public ApartmentNewHouseAdapter(Context context, List<NewHouseBean.HouseList> list, boolean flag) {
		this.context = context;
		this.myHouseList = list;
		inflater = LayoutInflater.from(context);
		aq = new AQuery(context);
		this.flag = flag;
		iconOptions = BitmapUtil.getLoadImageOptionsEx(R.drawable.photo_normal);
	}

	@Override
	public int getCount() {
		return myHouseList.size();
	}

	@Override
	public Object getItem(int position) {
		return myHouseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// AQuery reuses convertView when possible, otherwise inflates apartment_new_house_item;
		// recycle makes later aq.id calls search this row only.
		convertView = aq.inflate(convertView, R.layout.apartment_new_house_item, parent);
		aq.recycle(convertView);
		// 获取数据源
		final NewHouseBean.HouseList house = myHouseList.get(position);
		// 对数据进行设置适用
		aq.id(R.id.new_house_title).text(house.housetitle);
		aq.id(R.id.new_house_area).text("[" + house.floorArea + "]");
		String price = "均价" + house.averagePrivce + "元";
		// Skips the two-character prefix and the trailing character: averagePrivce "12000" makes
		// an 8-character string colored from 2 to 7, the digits alone.
		aq.id(R.id.new_house_aveprice).text(setColor(price, 2, price.length() - 1));
		aq.id(R.id.new_house_commission).text(house.hireGold);
		BitmapUtil.loadImage(aq.id(R.id.new_house_image), house.imgurl, iconOptions);
		// 马上推荐是否显示
		if (flag) {
			View view = aq.id(R.id.new_house_recommend_now_linearlayout).getView();
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only idType 0 leads to the login prompt; any other value, negatives
					// included, goes on to the recommend screen.
					if (GlobalConstants.idType == 0) {
						new TipLoginDialog((Activity) context).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(context, NewHouseRecommendActivity.class);
						// putExtra accepts the bean, so HouseList must be Serializable or
						// Parcelable for this to compile.
						intent.putExtra("housebean", house);
						context.startActivity(intent);
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE, so the button's space stays reserved in the row layout.
			aq.id(R.id.new_house_recommend_now_linearlayout).visibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Colors characters start through end-1 with SPAN_EXCLUSIVE_INCLUSIVE, so text inserted at end
	 * would take the color too; both indexes must lie within msg.
	 */
	public SpannableStringBuilder setColor(String msg, int start, int end) {
		SpannableStringBuilder ss = new SpannableStringBuilder(msg);
		ss.setSpan(new ForegroundColorSpan(0xFFF58245), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}

}
