/*
 * Binds SecondhandOrRentHouse records to list rows, and the tag string given at construction picks
 * the format: "1" for second-hand sale, "2" for rental. getView inflates or reuses a row through
 * one shared AQuery instance and points that instance at the row with recycle. It then fills the
 * commission, a label badge, the price, title, room layout, area, orientation, section,
 * reservation count and photo. Finally it sets a click listener that opens a detail activity
 * chosen by the same tag. getCount and getItem read the list held by reference, and getItemId is
 * just the position.
 */
package com.calnovan.xinleju.business.apartment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.RentHouseDetailActivity;
import com.calnovan.xinleju.business.apartment.SecondhandHouseDetailActivity;
import com.calnovan.xinleju.business.apartment.bean.SecondhandOrRentHouse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.ApartmentArgumentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 二手和租赁的适配器
 */
public class SecondHandAndRentAdapter extends BaseAdapter {
    private Context context;
    /**
     * One AQuery serves every row, so getView must call recycle on the new row before any aq.id
     * lookup; otherwise the ids would resolve inside the previously bound row.
     */
    private AQuery aq;
    private int layoutId;
    /**
     * "1" selects second-hand formatting and "2" selects rental formatting. Any other value fills
     * only the shared fields, and a click on such a row opens the rental detail screen.
     */
    private String tag;
    private List<SecondhandOrRentHouse> list;
    private ImageOptions iconOptions; // 二手房房源图片加载设置
    public SecondHandAndRentAdapter(Context context, int layoutId, String tag,
            List<SecondhandOrRentHouse> list) {
        this.context = context;
        this.aq = new AQuery(context);
        this.layoutId = layoutId;
        this.tag = tag;
        this.list = list;
        // Built once and shared by every row's image load, with photo_normal passed as the
        // drawable.
        iconOptions = BitmapUtil
                .getLoadImageOptionsEx(R.drawable.photo_normal);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The position serves as the id, so an id names a different record once the list is
        // reordered or changed.
        return position;
    }

    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed in so a scrolled-off row can be reused instead of inflating
        // layoutId again.
        View view = aq.inflate(convertView, layoutId, parent);
        aq.recycle(view);
        final SecondhandOrRentHouse house = list.get(position);
        ArrayList<SecondhandOrRentHouse.Tag> tags = house.tags;
        TextView textOne = aq.id(R.id.textOne).getTextView();
        // Rows are reused, so both badges drop the previous record's background before this
        // record's state is applied.
        textOne.setBackgroundDrawable(null);
        TextView textTwo = aq.id(R.id.textTwo).getTextView();
        textTwo.setBackgroundDrawable(null);
        textOne.setBackgroundResource(R.drawable.kuang_bg_rent_commision);
        String commissionType = house.commissionType;
        String commission = house.commission;
        // Only second-hand rows with commissionType "2" treat commission as a fraction to turn
        // into a percentage. All other rows show the raw string after "佣金". A non-numeric
        // commission makes parseFloat throw NumberFormatException.
        if ("1".equals(tag)
                && "2".equals(commissionType)
                && !TextUtils.isEmpty(commission)) {
            float temp = Float.parseFloat(commission) * 100;
            // The cast truncates, so the difference is zero only for a whole number. For example,
            // "0.5" gives 50.0, which becomes "50%". A product with a fractional part keeps the
            // float's own string form before "%".
            if (((int) temp) - temp == 0) {
                commission = ((int) temp) + "%";
            } else {
                commission = temp + "%";
            }

        }
        textOne.setTextColor(Color.parseColor("#ff0000"));
        textOne.setText("佣金" + commission);
        if ("1".equals(tag)) {  // 二手房列表
            // 标签
            if (tags != null) {
                if (!tags.isEmpty()) {
                    textTwo.setVisibility(View.VISIBLE);
                    // Only the first tag is shown. Its tagId picks both the badge background and
                    // the text colour through ApartmentArgumentUtils.
                    String tagId = tags.get(0).tagId;
                    String name = tags.get(0).tagName;
                    textTwo.setBackgroundResource(ApartmentArgumentUtils
                            .getSecondBgTag(tagId));
                    textTwo.setText(name);
                    textTwo.setTextColor(Color.parseColor(ApartmentArgumentUtils.getSecondtextColorTag(tagId)));
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space, so row layouts line up
                    // whether or not a tag exists.
                    textTwo.setVisibility(View.INVISIBLE);
                }
            } else {
                textTwo.setVisibility(View.INVISIBLE);
            }
            // 价格
            String price = house.price;
            if (!TextUtils.isEmpty(price)) {
                // Price is in yuan and is truncated to whole 万, e.g. "1285000" gives 128. An empty
                // price clears the field.
                int num = (int) (Double.parseDouble(price) / 10000);
                aq.id(R.id.secondhand_house_price).text(Integer.toString(num));
            } else {
                aq.id(R.id.secondhand_house_price).text("");
            }
            // The 万 unit label is set whether or not a price exists, so an empty price still shows
            // the unit.
            aq.id(R.id.secondhand_house_price_text).text("万");
        } else if("2".equals(tag)){  // 租房列表
            String sourceType = house.sourceType;
            // Source type "1" hides the badge. "2" and "3" get fixed backgrounds, text and
            // colours, and any other value, null included, hides it as well.
            if ("1".equals(sourceType)) { // 渠道
                textTwo.setVisibility(View.INVISIBLE);
            } else {
                textTwo.setVisibility(View.VISIBLE);
                if ("2".equals(sourceType)) {
                    textTwo.setBackgroundResource(R.drawable.kuang_bg_sourcetype_wuye);
                    textTwo.setText("物业托管");
                    textTwo.setTextColor(Color.parseColor("#5BB4FB"));
                } else if ("3".equals(sourceType)) {
                    textTwo.setBackgroundResource(R.drawable.kuang_bg_sourcetype_yezhu);
                    textTwo.setText("业主直租");
                    textTwo.setTextColor(Color.parseColor("#A68EC4"));
                } else {
                    textTwo.setVisibility(View.INVISIBLE);
                }
            }
            // 价格
            aq.id(R.id.secondhand_house_price).text(house.price);
        }
        // 标题
        aq.id(R.id.secondhand_house_title_textview).text(
                "[" + house.cityName + "]" + house.regionName);
        // 户型
        aq.id(R.id.secondhand_house_type_textview).text(
                house.apartmentOne + "室" + house.apartmentTwo + "厅"
                        + house.apartmentThree + "卫");
        // 面积
        String meterSquare = house.meterSquare;
        if (!TextUtils.isEmpty(meterSquare)) {
            aq.id(R.id.secondhand_house_area_textview).text(
                    meterSquare + "M\u00B2");
        } else {
            aq.id(R.id.secondhand_house_area_textview).text("");
        }
        // 朝向
        aq.id(R.id.secondhand_house_orientation_textview).text(
                ApartmentArgumentUtils.getFaceCode(house.faceCode));
        // 板块
        aq.id(R.id.secondhand_house_section_textview).text(
                house.sectionName);
        // 推荐数量
        String reserveNum = house.reserveNum;
        // Only the exact string "0" hides the count. Any other value, including null or empty,
        // leaves the view visible with that text.
        if ("0".equals(reserveNum)) {
            aq.id(R.id.secondhand_house_recommend_count).visibility(
                    View.INVISIBLE);
        } else {
            aq.id(R.id.secondhand_house_recommend_count).visibility(
                    View.VISIBLE).text(reserveNum);
        }
        // 图片
        BitmapUtil.loadImage(
                aq.id(R.id.secondhand_house_source_img),
                XyreResApi.getImageUrl(8, false, house.headId),
                iconOptions);
        // 点击事件
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                if ("1".equals(tag)) {
                    intent.setClass(context, SecondhandHouseDetailActivity.class);
                } else {
                    intent.setClass(context, RentHouseDetailActivity.class);
                }
                // The detail screen receives three extras: propertyId, title (which carries
                // regionName) and sourceType.
                intent.putExtra("propertyId", house.propertyId);
                intent.putExtra("title", house.regionName);
                intent.putExtra("sourceType", house.sourceType);
                context.startActivity(intent);
            }
        });
        return view;
    }
    
    /**
     * Wraps msg and colours the characters from a up to b with 0xfff58245.
     * SPAN_EXCLUSIVE_INCLUSIVE extends the colour to text inserted at index b. The call requires 0
     * <= a <= b <= msg.length(); otherwise setSpan throws.
     */
    public SpannableStringBuilder setColor(String msg,int a,int b) {
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(msg);
        ForegroundColorSpan mRedSpan = new ForegroundColorSpan(0xfff58245);
        mSpannableStringBuilder.setSpan(mRedSpan, a, b,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return mSpannableStringBuilder;
    }

}
