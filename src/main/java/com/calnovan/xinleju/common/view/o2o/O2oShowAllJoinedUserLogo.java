/*
 * Shows a full-screen grid of user avatars. The caller passes a serializable List of Userinfo
 * under the join_users extra. onCreate sets the layout, binds the back button, and fills a
 * MyGridView through a CommonGridAdapter. Each cell loads its user's image as a circle, so the
 * image loads are the only network work.
 */
package com.calnovan.xinleju.common.view.o2o;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.neighbor.entity.Active;
import com.calnovan.xinleju.business.shop.ui.adapter.UserImgAdapter;
import com.calnovan.xinleju.common.bean.o2o.Userinfo;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonGridAdapter;

import java.util.List;

/**
 * 显示所有参加的用户头像
 */
public class O2oShowAllJoinedUserLogo extends Activity {
    private AQuery aq;
    private Active mactive = new Active();
    private UserImgAdapter userAdapter;

    private MyGridView allJoinUserImageGridView;  //参与的用户头像

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requestWindowFeature throws once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.o2o_neighbors_coterie_active_all_logo);
        aq = new AQuery(this);
        initView();
        setListener();
        getData(); //显示界面
    }

    private void initView() {
        allJoinUserImageGridView = (MyGridView) findViewById(R.id.o2o_neighborsCoterieDetails_AlljoinUser_gv);
    }

    private void setListener() {
        aq.id(R.id.o2o_neighborsCoterie_titleBar_back_iv).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void getData() {

        getAllJoinedUserInfo();

    }

    /**
     * 汇总本界面的用到的所有参加用户
     */
    private void getAllJoinedUserInfo() {
        // Unchecked cast of the extra. Without the extra, the grid gets no adapter and stays
        // empty.
        List<Userinfo> joinusers = (List<Userinfo>) getIntent().getSerializableExtra("join_users");
        if (joinusers != null)
            showAllUserLogo(allJoinUserImageGridView, joinusers); //显示全部用户
    }

    protected void showAllUserLogo(MyGridView mygridview, List<Userinfo> joinUsers) {
        CommonGridAdapter imgsAdapter = new CommonGridAdapter<Userinfo>(
                O2oShowAllJoinedUserLogo.this, allJoinUserImageGridView,
                R.layout.user_gridviewitem, new CommonAdapterCallback<Userinfo>() {
            @Override
            public String getId(Userinfo itemInfo) { return null; }

            @Override
            public void drawItemView(AQuery aq, Userinfo itemInfo, int position, View convertView, ViewGroup parent) {
                String headImg =  itemInfo.image;
                // The URL is built before the null check, but an image is only loaded when the
                // user has one. user_head serves as the placeholder in the circular options.
                String img_url = XyreResApi.getImageUrl(1, false, headImg);
                if (headImg != null) {
                    ImageOptions imageOptions = BitmapUtil.getCircleImageOptions(R.drawable.user_head);
                    BitmapUtil.loadImage(aq.id(R.id.gv_item_user_img), img_url, imageOptions);
                }

            }
        });

        // Items are added before setAdapter, so the grid draws the whole list on its first layout.
        imgsAdapter.addItems(joinUsers);
        allJoinUserImageGridView.setAdapter(imgsAdapter);
    }

}
