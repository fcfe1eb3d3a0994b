/*
 * Shows the details of one recommended customer. init reads the serialized RecommendList extra
 * "bean" and fills the name, phone and house name at once. initData then fetches the full record
 * by recommendid and overwrites those fields, adding the referrer's name and a status badge.
 * Without the extra, nothing is filled and no request is made. onResume and onPause report the
 * page to the analytics agent.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.MyFriendDetail;
import com.calnovan.xinleju.business.apartment.bean.MyRecommentNewHouseBean;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

public class MyFriendsDetailActivity extends ApartmentBaseActivity {
    /**
     * Assigned in init; initData reads its recommendid, so initData runs only after a non-null
     * extra.
     */
    private MyRecommentNewHouseBean.RecommendList recommendList;
    @ViewInject(R.id.tv_fromname)
    private TextView tvFromname;
    @ViewInject(R.id.tv_housename)
    private TextView tvHousename;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.phone_tv)
    private TextView phoneTv;
    /**
     * Injected as a TextView, but the status is shown only through its background image and
     * visibility.
     */
    @ViewInject(R.id.zhuangtai_linear)
    private TextView zhuangtaiLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_detail);
        // Injection needs the inflated layout, so it must follow setContentView and come before
        // init touches the fields.
        ViewUtils.inject(this);
        init();
    }

    /**
     * 获取信息
     */
    private void initData() {
        final WeiXinLoadingDialog loadingDialog = WeiXinLoadingDialog.show(this);
        loadingDialog.setCanceledOnTouchOutside(true);
        BaseProtocol<MyFriendDetail> protocol = XyreApartmentApi.myRecommendUsrDetail(recommendList.recommendid);
        protocol.callback(new AjaxCallback<MyFriendDetail>() {
            @Override
            public void callback(String url, MyFriendDetail bean, AjaxStatus status) {
                loadingDialog.cancel();
                if (getAbort()) {
                    return;
                }
                if (bean != null && status.getCode() == 200) {
                    // Server values replace the ones shown from the extra, and the referrer name
                    // appears only here.
                    nameTv.setText(bean.data.recomname);
                    phoneTv.setText(bean.data.recomtel);
                    tvFromname.setText(bean.data.recombyname);
                    tvHousename.setText(bean.data.housename);
                    // Status "1" to "4" each pick their own badge image. Any other non-empty value
                    // makes the view visible with whatever background it already had. An empty
                    // status keeps it hidden.
                    String type = bean.data.recomtype;
                    if (!TextUtils.isEmpty(type)) {
                        zhuangtaiLinear.setVisibility(View.VISIBLE);
                        if ("1".equals(type)) {
                            zhuangtaiLinear.setBackgroundResource(R.drawable.kehuzhuangtai_yi);
                        } else if ("2".equals(type)) {
                            zhuangtaiLinear.setBackgroundResource(R.drawable.kehuzhuangtai_er);
                        } else if ("3".equals(type)) {
                            zhuangtaiLinear.setBackgroundResource(R.drawable.kehuzhuangtai_san);
                        } else if ("4".equals(type)) {
                            zhuangtaiLinear.setBackgroundResource(R.drawable.kehuzhuangtai_si);
                        }
                    }
                }

            }
        });
        // A fresh AQuery on this activity carries the request; the reply arrives in the callback
        // above.
        protocol.execute(new AQuery(this), -1L);
    }

    /**
     * 初始化
     */
    private void init() {
        setLeftText(true);
        setCenter(true, "查看详情");
        Intent intent = getIntent();
        recommendList = (MyRecommentNewHouseBean.RecommendList) intent.getSerializableExtra("bean");
        if (recommendList != null) {
            nameTv.setText(recommendList.recomname);
            phoneTv.setText(recommendList.recomtel);
            tvHousename.setText(recommendList.housename);
            // The status view stays hidden until the detail reply brings the status.
            zhuangtaiLinear.setVisibility(View.GONE);
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so that the analytics agent can time the visit to this
        // page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
