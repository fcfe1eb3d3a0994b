/*
 * Shows one rental listing fetched by the property id passed in the launching intent, then fills a
 * picture carousel, a map marker, facility and tag lists, booking records and two short lists of
 * related listings. onCreate reads the intent extras, binds views in initDisplay, then initData
 * sends the request. The request's callback writes the response into views and into shared fields
 * (coordinates, region id, chat id, area, lease type) that later click handlers read. A Handler
 * loop advances the carousel every two seconds, and onPageSelected keeps the dot row and caption
 * in step with the visible page. When a screen started for result returns OK, the details are
 * reloaded and OK is passed on to this screen's own caller.
 */
package com.calnovan.xinleju.business.apartment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.BitmapUtils;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.apartment.adapter.ApartmentViewPagerAdapter;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean.ImgList;
import com.calnovan.xinleju.business.apartment.bean.RentHouseDetail;
import com.calnovan.xinleju.business.apartment.bean.RentHouseDetail.Facility;
import com.calnovan.xinleju.business.apartment.bean.RentHouseDetail.Pics;
import com.calnovan.xinleju.business.apartment.bean.RentHouseDetail.ReserveRent;
import com.calnovan.xinleju.business.apartment.bean.RentHouseDetail.Result;
import com.calnovan.xinleju.business.apartment.bean.RentHouseDetail.Tag;
import com.calnovan.xinleju.business.apartment.bean.SecondhandOrRentHouse;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.ApartmentArgumentUtils;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own page-change and click listener, so one onClick serves several views by
 * switching on the view id. The carousel dots and caption are updated from onPageSelected.
 */
public class RentHouseDetailActivity extends ApartmentBaseActivity implements OnPageChangeListener, OnClickListener {

    /**
     * Delay in milliseconds between automatic carousel steps. It is used both for the first post
     * and for each re-post in the handler.
     */
    private static final int PHOTOCHANGETIME = 2000;
    /**
     * Labels for the facility grid, always shown in this order. A label's index is matched against
     * facility ids in facilityTagIsHas, so reordering or inserting entries changes which
     * facilities appear as present.
     */
    private static final String[] FACILITIESTAG = {"宽带", "电视", "沙发", "洗衣机", "床",
            "冰箱", "空调", "暖气", "衣柜", "热水器"};
    /**
     * Taken from the last similar listing that has a non-null cityId. It is read only when the
     * similar-listings header is tapped, so it holds whatever the loop left behind.
     */
    private String cityId;
    private AQuery aq;
    private String propertyId;
    private BitmapUtils bitmapUtils;
    private ViewPager viewpager;
    private ViewGroup headerRadiogroup;
    private TextView header_title;
    /**
     * Carousel items built from the response pictures. One dot is added per entry in the same
     * order, so a page position indexes both this list and the dot group.
     */
    private List<ImgList> imgLists;
    /**
     * Next page the carousel will show. It is advanced and wrapped only inside the handler.
     */
    private int index;
    private ApartmentViewPagerAdapter viewPagerAdapter;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private TextView houseDetailTextviewShort, houseDetailTextviewLong;
    private View houseDetailLinearlayout;
    private View houseControlTextview;
    private View chatTextview, secondhandHouseDetailLookhouse;
    private LinearLayout sameCommunityHouseSourceLinearlayout, similarHouseSourceLinearlayout;
    private String sourceType;
    private String regionId, ownerName;
    /**
     * imUuid comes from the detail response and identifies the chat partner. nickname stays null
     * until the user-info request in getNickname returns.
     */
    private String imUuid, nickname;
    private View lookhouseLinearlayout;
    private View similarLinearlayout, sameLinearlayout, chatLinearlayout;
    private String meterSquare;
    private String leaseTypeName;
    private String latitude, longitude;
    private String title;
    private Intent intent;
    private View order_linearlayout;
    private LinearLayout orderRecordLinearlayout;
    private FlowLayout tagFlowlayout, houseConfigFlowlayout;

    /**
     * Message code for the self-repeating carousel step.
     */
    private final int AUTOMSG = 1;

    /**
     * Each AUTOMSG shows page index, advances index and posts itself again after PHOTOCHANGETIME,
     * so the loop keeps running until its messages are removed. With 3 pictures, index goes 0→1,
     * 1→2, 2→3 and is then reset to 0, giving the page order 0,1,2,0,…
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTOMSG:
                    viewpager.setCurrentItem(index);
                    index++;
                    mHandler.sendEmptyMessageDelayed(AUTOMSG, PHOTOCHANGETIME);
                    // The wrap is checked after the increment, so index is never left equal to the
                    // list size when the next message arrives.
                    if (imgLists != null && !imgLists.isEmpty() && index == imgLists.size()) {
                        index = 0;
                    }
                    break;
            }
        }
    };

    /**
     * Extra keys shared with the intents this screen builds for other detail screens, so a started
     * detail screen reads them back in its own onCreate.
     */
    private String propertyIdStr = "propertyId";
    private String sourceTypeStr = "sourceType";
    private String titleStr = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rent_house_detail_layout);
        // Extras must be read before initDisplay, because initDisplay uses title for the header
        // and sourceType to decide whether the look-house section is shown.
        aq = new AQuery(this);
        intent = getIntent();
        propertyId = intent.getStringExtra(propertyIdStr);
        sourceType = intent.getStringExtra(sourceTypeStr);
        title = intent.getStringExtra(titleStr);
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.photo_normal);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_normal);
        bitmapUtils.configDefaultLoadingImage(R.drawable.photo_normal);
        // Views are bound before the request is sent, since the response callback writes straight
        // into them.
        initDisplay();
        initData();
    }

    /**
     * Requests the listing for propertyId and fills the whole screen in the callback. It is also
     * called again from onActivityResult, so each section first clears its container or resets its
     * visibility before adding content. Without that, a reload would add a second copy of the rows
     * or keep a section hidden from an earlier response.
     */
    private void initData() {

        BaseProtocol<RentHouseDetail> request = XyreApartmentApi.getRentHouseDetail(propertyId);
        request.callback(new AjaxCallback<RentHouseDetail>() {
            @Override
            public void callback(String url, RentHouseDetail object, AjaxStatus status) {
                // Nothing is touched when getAbort() is true or when the body or status code is
                // not usable, so the screen keeps its previous content in those cases.
                if (getAbort())
                    return;
                if (object != null) {
                    if (status.getCode() == 200) {

                        Result result = object.result;

                        //设置地图
                        latitude = object.result.latitude;
                        longitude = object.result.longitude;
                        // Coordinates are stored in fields first, because updateLocation reads
                        // them from there and the address click later passes the same values on.
                        updateLocation();

                        regionId = result.regionId;
                        ownerName = result.ownerName;

                        imUuid = result.imUuid;

                        // The chat button becomes active only after a successful load, so imUuid
                        // has been set before it can be tapped.
                        chatTextview.setOnClickListener(RentHouseDetailActivity.this);
                        ArrayList<Pics> pics = result.pics;
                        imgLists = new ArrayList<ImgList>();
                        imgLists.clear();
                        for (int i = 0; i < pics.size(); i++) {
                            ImgList imgList = new NewHouseBean().new ImgList();
                            Pics pics2 = pics.get(i);
                            // Each picture id becomes an image URL through XyreResApi, and its
                            // description becomes the carousel caption.
                            String url_2 = XyreResApi.getImageUrl(4, false, pics2.picId);
                            imgList.imgurl = url_2;
                            imgList.buildingdes = pics2.picDescription;
                            imgLists.add(imgList);
                        }

                        // Dots from an earlier load are removed so the dot count matches the new
                        // picture count.
                        if (headerRadiogroup != null) {
                            headerRadiogroup.removeAllViews();
                        }
                        for (int i = 0; i < imgLists.size(); i++) {
                            RadioButton tempButton = new RadioButton(RentHouseDetailActivity.this);
                            // Each dot is 24 pixels wide with weight 1.
                            LayoutParams params = new RadioGroup.LayoutParams(
                                    24, LayoutParams.WRAP_CONTENT, 1.0f);
                            tempButton.setLayoutParams(params);
                            tempButton.setButtonDrawable(R.drawable.head_dot);
                            headerRadiogroup.addView(tempButton);
                            tempButton.setPadding(10, 0, 0, 0);
                            // The caption starts on the first picture's description, matching the
                            // dot checked for index 0.
                            header_title.setText(imgLists.get(0).buildingdes);
                            if (i == 0) {
                                tempButton.setChecked(true);
                            }
                        }

                        viewPagerAdapter = new ApartmentViewPagerAdapter(RentHouseDetailActivity.this, 2, imgLists);
                        viewpager.setAdapter(viewPagerAdapter);
                        viewpager.setOnPageChangeListener(RentHouseDetailActivity.this);
                        // Pending steps are dropped before posting, so a reload does not start a
                        // second carousel loop beside the first.
                        mHandler.removeMessages(AUTOMSG);
                        mHandler.sendEmptyMessageDelayed(AUTOMSG, PHOTOCHANGETIME);

                        //支付方式
                        aq.id(R.id.paytype_textview).text(result.rentTypeName);

                        //设施
                        ArrayList<Facility> facilities = result.facilities;
                        if (houseConfigFlowlayout != null) {
                            houseConfigFlowlayout.removeAllViews();
                        }

                        // All ten labels are always added. Facilities the response lists are drawn
                        // in normal text, and the rest are grey and struck through.
                        for (int i = 0; i < FACILITIESTAG.length; i++) {
                            TextView tv = new TextView(RentHouseDetailActivity.this);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, 20, 30, 20);
                            tv.setLayoutParams(lp);
                            tv.setText(FACILITIESTAG[i]);
                            if (facilityTagIsHas(facilities, i)) {
                                tv.setTextColor(getResources().getColor(R.color.clr_222222));
                            } else {
                                tv.setTextColor(Color.parseColor("#999999"));
                                tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            houseConfigFlowlayout.addView(tv);
                        }

                        //房屋描述
                        String houseDescription = result.houseDescription;
                        // An empty or null description hides the whole description block.
                        // Otherwise the same text goes into both the short and the long view, and
                        // house_control_textview switches between them.
                        if (TextUtils.isEmpty(houseDescription)) {
                            houseDetailLinearlayout.setVisibility(View.GONE);
                        } else {
                            houseDetailTextviewShort.setText(houseDescription);
                            houseDetailTextviewLong.setText(houseDescription);
                        }

                        ArrayList<Tag> tags = result.tags;
                        // The tag row is made visible first so a reload can show it again. It is
                        // then hidden if the new response has no tags.
                        tagFlowlayout.setVisibility(View.VISIBLE);
                        if (tagFlowlayout != null) {
                            tagFlowlayout.removeAllViews();
                        }
                        if (tags != null && !tags.isEmpty()) {
                            for (int i = 0; i < tags.size(); i++) {
                                Tag tag2 = tags.get(i);
                                String id = tag2.id;
                                ImageView iv = new ImageView(RentHouseDetailActivity.this);
                                // Each tag id is mapped to a drawable by
                                // ApartmentArgumentUtils.getRentTag, and one image is added per
                                // tag.
                                iv.setImageResource(ApartmentArgumentUtils.getRentTag(id));
                                LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(0, 20, 30, 20);
                                iv.setLayoutParams(layoutParams);
                                tagFlowlayout.addView(iv);
                            }
                        } else {
                            tagFlowlayout.setVisibility(View.GONE);
                        }

                        String commission = result.commission;
                        aq.id(R.id.house_recommend_textview).text(commission);

                        leaseTypeName = result.leaseTypeName;
                        aq.id(R.id.renttype_textview).text(leaseTypeName);

                        aq.id(R.id.rent_price).text(String.valueOf(result.price) + "元/月");

                        aq.id(R.id.house_detail_issue_time).text("发布时间：   " + result.publishTime);

                        aq.id(R.id.house_detail_order).text(String.valueOf(result.totalLookNum) + "人预约");

                        // Shown as floor over total floors; for example, floor 5 of 18 gives
                        // "5/18".
                        aq.id(R.id.floor_textview).text(String.valueOf(result.floor) + "/" + result.totalFloor);

                        String faceCode = ApartmentArgumentUtils.getFaceCode(result.faceCode);
                        aq.id(R.id.facecode_textview).text(faceCode);

                        aq.id(R.id.decorate_textview).text(result.decorationName);

                        // Bedroom, living-room and bathroom counts are joined with their unit
                        // labels; for example, 2, 1 and 1 give "2室1厅1卫". The same string is reused
                        // in the title line below.
                        String type = String.valueOf(result.apartmentOne)
                                + "室" + result.apartmentTwo + "厅" + result.apartmentThree + "卫";
                        aq.id(R.id.type_textview).text(type);

                        meterSquare = result.meterSquare;
                        aq.id(R.id.area_textview).text(String.valueOf(meterSquare) + "M²");

                        String address = result.address;

                        // The address becomes clickable only when it has text, and tapping it
                        // opens the location screen through onClick.
                        if (!TextUtils.isEmpty(address)) {
                            aq.id(R.id.address_textview).text(address).clicked(RentHouseDetailActivity.this);
                        }

                        // Joins the title passed in the intent, the room layout, the area and the
                        // lease type, separated by four spaces.
                        aq.id(R.id.title_content_textview).text(title + "    " + type + "    " + meterSquare + "M²" + "    " + leaseTypeName);

                        // A null list hides the booking section here. An empty list is hidden
                        // inside addReserveRentLayout, so both mean no bookings.
                        final ArrayList<ReserveRent> reserveRent = result.reserveRent;
                        // Shown by default and hidden again when there are no bookings, so a
                        // reload that now has bookings displays them.
                        order_linearlayout.setVisibility(View.VISIBLE);

                        if (reserveRent != null) {
                            if (orderRecordLinearlayout != null) {
                                orderRecordLinearlayout.removeAllViews();
                            }
                            RentHouseDetailActivity.this.addReserveRentLayout(reserveRent);
                        } else {
                            order_linearlayout.setVisibility(View.GONE);
                        }

                        similarLinearlayout.setVisibility(View.VISIBLE);

                        // Only the first two similar listings are drawn. The header shows the
                        // server's total count instead of the list size; for example, 5 items with
                        // a total of 12 give a header of "(12)" and 2 rows.
                        final ArrayList<SecondhandOrRentHouse> similarProperty = result.similarProperty;

                        if (similarProperty != null) {

                            if (similarHouseSourceLinearlayout != null) {
                                similarHouseSourceLinearlayout.removeAllViews();
                            }

                            int size = similarProperty.size();
                            if (size > 0) {
                                aq.id(R.id.similar_house_source_textview).text("类似房源(" + result.similarPropertiesNum + ")");
                                // The "more" screen receives tag "similar", the area and cityId.
                                // It reads cityId when tapped, after the loop below has set it.
                                aq.id(R.id.similar_house_source_click).clicked(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(RentHouseDetailActivity.this,
                                                DetailMoreActivity.class);
                                        intent.putExtra("tag", "similar");
                                        intent.putExtra("meterSquare", meterSquare);
                                        intent.putExtra("type", "2");
                                        intent.putExtra("cityId", cityId);
                                        intent.putExtra(propertyIdStr, propertyId);
                                        startActivity(intent);
                                    }
                                });
                                if (size > 2) {
                                    size = 2;
                                }
                                for (int i = 0; i < size; i++) {
                                    final SecondhandOrRentHouse house = similarProperty
                                            .get(i);
                                    // The last listing shown that carries a city id decides
                                    // cityId.
                                    if (house.cityId != null) {
                                        cityId = house.cityId;
                                    }
                                    View view = LayoutInflater
                                            .from(RentHouseDetailActivity.this)
                                            .inflate(
                                                    R.layout.apartment_secondhand_house_item,
                                                    null);
                                    // A related listing opens another instance of this screen for
                                    // result with request code 1, so returning OK from it reloads
                                    // this one.
                                    view.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(
                                                    RentHouseDetailActivity.this,
                                                    RentHouseDetailActivity.class);
                                            intent.putExtra(propertyIdStr,
                                                    house.propertyId);
                                            intent.putExtra(titleStr,
                                                    house.regionName);
                                            intent.putExtra(sourceTypeStr,
                                                    house.sourceType);
                                            startActivityForResult(intent, 1);
                                        }
                                    });
                                    setData(view, similarHouseSourceLinearlayout, house);
                                }
                            } else {
                                similarLinearlayout.setVisibility(View.GONE);
                            }
                        } else {
                            similarLinearlayout.setVisibility(View.GONE);
                        }

                        // Same two-row pattern as the similar listings, but the "more" screen gets
                        // tag "same" and the regionId stored from this response.
                        sameLinearlayout.setVisibility(View.VISIBLE);

                        final ArrayList<SecondhandOrRentHouse> sameRegionId = result.sameRegionId;

                        if (sameRegionId != null) {
                            if (sameCommunityHouseSourceLinearlayout != null) {
                                sameCommunityHouseSourceLinearlayout.removeAllViews();
                            }

                            int size = sameRegionId.size();
                            if (size > 0) {
                                aq.id(R.id.same_community_house_source_textview).text(
                                        "同小区房源(" + result.sameRegionNum + ")");
                                aq.id(R.id.same_community_house_source_click).clicked(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(RentHouseDetailActivity.this,
                                                DetailMoreActivity.class);
                                        intent.putExtra("tag", "same");
                                        intent.putExtra("regionId", regionId);
                                        intent.putExtra("type", "2");
                                        intent.putExtra(propertyIdStr, propertyId);
                                        startActivity(intent);
                                    }
                                });
                                if (size > 2) {
                                    size = 2;
                                }
                                for (int i = 0; i < size; i++) {
                                    final SecondhandOrRentHouse house = sameRegionId.get(i);
                                    View view = LayoutInflater
                                            .from(RentHouseDetailActivity.this)
                                            .inflate(
                                                    R.layout.apartment_secondhand_house_item,
                                                    null);
                                    view.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(
                                                    RentHouseDetailActivity.this,
                                                    RentHouseDetailActivity.class);
                                            intent.putExtra(propertyIdStr,
                                                    house.propertyId);
                                            intent.putExtra(titleStr,
                                                    house.regionName);
                                            intent.putExtra(sourceTypeStr,
                                                    house.sourceType);
                                            startActivityForResult(intent, 1);
                                        }
                                    });
                                    setData(view, sameCommunityHouseSourceLinearlayout, house);
                                }
                            } else {
                                sameLinearlayout.setVisibility(View.GONE);
                            }
                        } else {
                            sameLinearlayout.setVisibility(View.GONE);
                        }

                        // The chat partner's name is requested only after a successful detail
                        // load, because it needs imUuid from the response.
                        getNickname();
                    }
                }
            }
        });
        // The request is asynchronous, so initData returns before any view has been filled.
        request.execute(aq, -1);
    }

    /**
     * Fills the booking section from a non-null list. An empty list hides the section. Otherwise
     * the header shows the full count, at most two rows are drawn, and the "more" screen receives
     * the whole list as an extra.
     */
    private void addReserveRentLayout(final ArrayList<ReserveRent> reserveRent) {
        int reserveSize = reserveRent.size();
        if (reserveSize == 0) {
            order_linearlayout.setVisibility(View.GONE);
        } else {
            aq.id(R.id.order_record_textview)
                    .text("预约记录(" + reserveSize + ")");
            aq.id(R.id.order_record_click).clicked(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RentHouseDetailActivity.this,
                            DetailMoreActivity.class);
                    intent.putExtra("tag", "rent");
                    // The entire list is passed, not only the two rows drawn here.
                    intent.putExtra("bean", reserveRent);
                    startActivity(intent);
                }
            });
            if (reserveSize > 2)
                reserveSize = 2;
            for (int i = 0; i < reserveSize; i++) {
                View view = LayoutInflater.from(RentHouseDetailActivity.this)
                        .inflate(
                                R.layout.secondhand_house_detail_order_record_item,
                                null);
                ReserveRent reserveRent2 = reserveRent.get(i);
                String recommendTel = reserveRent2.recommendTel;
                // Numbers longer than seven characters keep their first seven and gain "****"; for
                // example, "12345678901" becomes "1234567****". A number of seven characters or
                // fewer is shown unchanged.
                if (!TextUtils.isEmpty(recommendTel) && (recommendTel.length() > 7)) {
                    recommendTel = recommendTel.substring(0, 7) + "****";
                }
                ((TextView) view.findViewById(R.id.content))
                        .setText(recommendTel
                                + "带客预约看房,"
                                + reserveRent2.flowStatusName);
                String visitTime = reserveRent2.visitTime;
                // Only the text before the first space of the trimmed visit time is shown. A value
                // with no space is shown whole, and an empty or null value leaves the date view as
                // the layout defines it.
                if (visitTime != null && visitTime.length() > 0) {
                    String[] strings = visitTime.trim().split(" ");
                    ((TextView) view.findViewById(R.id.date))
                            .setText(strings[0]);
                }
                orderRecordLinearlayout.addView(view);
            }
        }
    }

    /**
     * Returns true when any facility in the list maps to label index i. A null list, an empty
     * list, or entries with empty ids give false. Ids are parsed as integers; for example, an id
     * of "12" maps to index 3, the fourth label.
     */
    private boolean facilityTagIsHas(List<Facility> facilities, int i) {
        if (facilities != null && !facilities.isEmpty()) {
            for (int j = 0; j < facilities.size(); j++) {
                Facility facility = facilities.get(j);
                String id = facility.id;
                if (!TextUtils.isEmpty(id)) {
                    // facility ids are offset by 9 from the FACILITIESTAG indices
                    int facilityIndex = Integer.parseInt(id) - 9;
                    if (i == facilityIndex) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 初始化布局
     */
    private void initDisplay() {
        // Builds the fixed parts of the screen: header, carousel views, map and section
        // containers. It must run before initData, because the response callback uses these
        // fields.
        setLeftText(true);
        setCenter(true, title);
        viewpager = (ViewPager) aq.id(R.id.apartment_viewpager).getView();
        headerRadiogroup = (ViewGroup) aq.id(
                R.id.apartment_viewpager_header_radiogroup).getView();
        header_title = (TextView) aq
                .id(R.id.apartment_viewpager_header_title).getView();
        aq.id(R.id.relativelayout_bottom).visibility(View.GONE);
        sameCommunityHouseSourceLinearlayout = (LinearLayout) aq.id(
                R.id.same_community_house_source_linearlayout).getView();
        similarHouseSourceLinearlayout = (LinearLayout) aq.id(
                R.id.similar_house_source_linearlayout).getView();
        houseControlTextview = aq.id(R.id.house_control_textview).getView();
        houseControlTextview.setOnClickListener(this);
        houseDetailLinearlayout = aq.id(R.id.house_detail_linearlayout).getView();
        houseDetailTextviewShort = (TextView) aq.id(
                R.id.house_detail_textview_short).getView();
        houseDetailTextviewLong = (TextView) aq.id(
                R.id.house_detail_textview_long).getView();
        tagFlowlayout = (FlowLayout) aq.id(R.id.tag_flowlayout).getView();
        mMapView = (MapView) aq.id(R.id.myMapView).getView();
        mBaiduMap = mMapView.getMap();
        // The map object is fetched once here. updateLocation adds a marker to it and recentres
        // it.
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        similarLinearlayout = aq.id(R.id.similar_linearlayout).getView();
        sameLinearlayout = aq.id(R.id.same_linearlayout).getView();
        chatLinearlayout = aq.id(R.id.chat_linearlayout).getView();
        lookhouseLinearlayout = aq.id(R.id.lookhouse_linearlayout).getView();
        chatTextview = aq.id(R.id.chat_textview).getView();
        order_linearlayout = aq.id(R.id.order_linearlayout).getView();
        orderRecordLinearlayout = (LinearLayout) aq.id(
                R.id.order_record_linearlayout).getView();
        // The look-house section is hidden for listings of source type "3" and when
        // GlobalConstants.idType is 5.
        if ("3".equals(sourceType) || GlobalConstants.idType == 5) {
            lookhouseLinearlayout.setVisibility(View.GONE);
        }
        secondhandHouseDetailLookhouse = aq.id(
                R.id.secondhand_house_detail_lookhouse).getView();
        secondhandHouseDetailLookhouse.setOnClickListener(this);
        houseConfigFlowlayout = (FlowLayout) aq.id(R.id.house_config_flowlayout).getView();
    }

    /**
     * Falls back to fixed coordinates when either stored coordinate is empty. Otherwise it parses
     * the stored strings, places the marker icon at that point and animates the map centre there.
     */
    public void updateLocation() {
        // 定义Maker坐标点
        LatLng point = null;
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            point = new LatLng(Double.valueOf(39.915191), Double.valueOf(116.403882));
        } else {
            point = new LatLng(Double.valueOf(latitude),
                    Double.valueOf(longitude));
        }
        // 构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);

        // The camera moves after the marker is added, so the marker is centred on screen.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * Fills one related-listing row and appends it to the given container. Views are looked up by
     * id inside the inflated item, so the item layout must contain all of them.
     */
    @SuppressLint("NewApi")
    public void setData(View view, LinearLayout linearLayout,
                        SecondhandOrRentHouse house) {
        TextView title = (TextView) view
                .findViewById(R.id.secondhand_house_title_textview);
        title.setText(house.regionName);
        TextView apartment = (TextView) view
                .findViewById(R.id.secondhand_house_type_textview);
        apartment.setText(String.valueOf(house.apartmentOne) + "室"
                + house.apartmentTwo + "厅" + house.apartmentThree + "卫");
        TextView meterSquare = (TextView) view
                .findViewById(R.id.secondhand_house_area_textview);
        meterSquare.setText(String.valueOf(house.meterSquare) + "M²");
        TextView faceCode = (TextView) view
                .findViewById(R.id.secondhand_house_orientation_textview);
        faceCode.setText(ApartmentArgumentUtils.getFaceCode(house.faceCode));
        TextView sectionName = (TextView) view
                .findViewById(R.id.secondhand_house_section_textview);
        sectionName.setText(house.sectionName);
        TextView price = (TextView) view
                .findViewById(R.id.secondhand_house_price);
        price.setText(house.price);

        TextView reserveNum = (TextView) view
                .findViewById(R.id.secondhand_house_recommend_count);
        reserveNum.setText(house.reserveNum);
        ImageView imageview = (ImageView) view
                .findViewById(R.id.secondhand_house_source_img);
        bitmapUtils.display(imageview,
                XyreResApi.getImageUrl(8, false, house.headId));
        ((TextView) view.findViewById(R.id.secondhand_house_price_text))
                .setText("元/月");
        // Both badges have their background cleared before being restyled, because the item layout
        // is shared.
        TextView textTwo = (TextView) view.findViewById(R.id.textTwo);
        textTwo.setBackground(null);
        TextView textOne = (TextView) view.findViewById(R.id.textOne);
        textOne.setBackground(null);

        // The first badge always shows the commission in red with the commission frame.
        textOne.setBackgroundResource(R.drawable.kuang_bg_rent_commision);
        String commission2 = house.commission;
        textOne.setTextColor(Color.parseColor("#ff0000"));
        textOne.setText("佣金" + commission2);

        String sourceType2 = house.sourceType;
        // Source type "1" hides the second badge but keeps its space (INVISIBLE). Types "2" and
        // "3" get their own frame, text and colour. Any other value leaves the badge visible with
        // its cleared background and layout text.
        if ("1".equals(sourceType2)) {
            textTwo.setVisibility(View.INVISIBLE);
        } else {
            textTwo.setVisibility(View.VISIBLE);
            if ("2".equals(sourceType2)) {
                textTwo.setBackgroundResource(R.drawable.kuang_bg_sourcetype_wuye);
                textTwo.setText("物业托管");
                textTwo.setTextColor(Color.parseColor("#5BB4FB"));
            } else if ("3".equals(sourceType2)) {
                textTwo.setBackgroundResource(R.drawable.kuang_bg_sourcetype_yezhu);
                textTwo.setText("业主直租");
                textTwo.setTextColor(Color.parseColor("#A68EC4"));
            }
        }

        linearLayout.addView(view);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Radio button index and picture index line up because one dot was added per picture in the
     * same order. Checking the dot and updating the caption here also follows automatic steps made
     * by the handler.
     */
    @Override
    public void onPageSelected(int position) {

        ((RadioButton) headerRadiogroup.getChildAt(position)).setChecked(true);
        header_title.setText(imgLists.get(position).buildingdes);
    }

    /**
     * Click handler for the views registered with this activity. Navigation intents are built only
     * in the address and look-house branches.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.address_textview:
                intent.setClass(this, NewHouseDetailLocationActivity.class);
                // Coordinates are passed as the strings received from the server, unparsed.
                intent.putExtra("lat", latitude);
                intent.putExtra("lon", longitude);
                startActivity(intent);
                break;
            case R.id.house_control_textview:
                // Each of the two description views has its visibility flipped on its own, so
                // repeated taps switch back and forth between the short and long text.
                if (houseDetailTextviewShort.getVisibility() == View.VISIBLE) {
                    houseDetailTextviewShort.setVisibility(View.GONE);
                } else {
                    houseDetailTextviewShort.setVisibility(View.VISIBLE);
                }
                if (houseDetailTextviewLong.getVisibility() == View.GONE) {
                    houseDetailTextviewLong.setVisibility(View.VISIBLE);
                } else {
                    houseDetailTextviewLong.setVisibility(View.GONE);
                }
                break;
            case R.id.chat_textview:
                // An idType below 1 shows the login prompt instead of starting a chat. Otherwise
                // the chat starts with the nickname as it is stored, which is null until
                // getNickname's request returns.
                if (GlobalConstants.idType < 1) {
                    new TipLoginDialog(this).show();
                } else {
                    ChatActivity.startOne2OneChat(this, imUuid, nickname);
                }
                break;
            case R.id.secondhand_house_detail_lookhouse:
                if (GlobalConstants.idType < 1) {
                    new TipLoginDialog(this).show();
                } else {
                    // Started for result with request code 1, so a returned OK triggers the reload
                    // in onActivityResult. The lease type is sent under both "leaseType" and
                    // "leaseTypeName".
                    intent.setClass(this, LookHouseWithGuestActivity.class);
                    intent.putExtra("tag", "2");
                    intent.putExtra(propertyIdStr, propertyId);
                    intent.putExtra("region", title);
                    intent.putExtra("area", meterSquare);
                    intent.putExtra("leaseType", leaseTypeName);
                    intent.putExtra("leaseTypeName", leaseTypeName);
                    startActivityForResult(intent, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the user with imUuid and stores the nickname. If the nickname is empty, the
     * username is stored instead. Results that are aborted, null, or not status 200 leave nickname
     * unchanged.
     */
    public void getNickname() {
        AccountRequest.getUserInfo(this, imUuid,
                new AjaxCallback<UserInfoResponse>() {
                    @Override
                    public void callback(String url, UserInfoResponse json, AjaxStatus status) {
                        if (getAbort()) {
                            return;
                        }
                        if (json != null) {
                            if (status.getCode() == 200) {
                                nickname = json.user_info.nickname;
                                if (TextUtils.isEmpty(nickname)) {
                                    nickname = json.user_info.username;
                                }
                            }
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view has to receive the activity's destroy, resume and pause calls, so each
        // lifecycle method forwards to it.
        mMapView.onDestroy();
        // Removing all messages ends the self-posting carousel loop, which would otherwise keep
        // running after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // reload the details and pass the change on to the caller
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request code 1 is used both for related-listing screens and for the look-house
            // screen. Setting RESULT_OK here passes the change up through a stack of nested detail
            // screens.
            initData();
            setResult(RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
