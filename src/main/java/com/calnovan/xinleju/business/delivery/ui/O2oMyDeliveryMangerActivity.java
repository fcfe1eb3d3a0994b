/*
 * Hosts a two-tab screen of the user's deliveries. Picking a radio button calls setTabCheck, which
 * hides any fragment already added, adds or shows the chosen O2oDeliveryMangerFragment in one
 * transaction, recolors both tab titles and slides a cursor image under the active tab. The header
 * shows the current user's nickname, phone and domain address, and a button opens the goods
 * collection screen. onCreate must bind the views and compute the cursor offset before its first
 * setTabCheck(0), which reads them.
 */
package com.calnovan.xinleju.business.delivery.ui;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.framework.ui.BaseActivity;

/**
 * 我的物流管理界面
 */
public class O2oMyDeliveryMangerActivity extends BaseActivity {

	/**
	 * Each fragment is created only when its tab is first chosen, and is added under the tag
	 * "waitDeal" or "allGoods" so onCreate can find it again after the activity is recreated.
	 */
	private FragmentManager fragmentManager;
	private O2oDeliveryMangerFragment waitDealFragment;
	private O2oDeliveryMangerFragment allGoodsFragment;

    ImageView cursor;
    RadioGroup group;
    private RadioButton btn_unsign_title;
    private RadioButton btn_sign_title;


    private AQuery aq;

    /**
     * InitImageView sets this to half the screen width, so tab n's cursor sits at offset * n
     * pixels; for example, a 1080 px screen gives 540.
     */
    int offset;// 动画图片偏移量
    /**
     * Holds the tab shown before the current setTabCheck call and serves as the start point of the
     * cursor animation.
     */
    int currIndex;// 当前页卡编号

    /**
     * Public and static, so it is shared by all instances; this class sets it to true but never
     * resets it.
     */
    public static boolean bImClick = false;


    UserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.o2o_my_delivery_manger);
        aq = new AQuery(this);
		fragmentManager = getSupportFragmentManager();
		// The fragment manager restores added fragments on recreation, so reuse them by tag;
		// otherwise setTabCheck would add a second copy of each.
		if (savedInstanceState != null) {
			waitDealFragment = (O2oDeliveryMangerFragment) fragmentManager.findFragmentByTag("waitDeal");
			allGoodsFragment = (O2oDeliveryMangerFragment) fragmentManager.findFragmentByTag("allGoods");
		}
		setTitle(R.string.my_express);
        initDisplay();
		initData();
        // This is called directly because initData checks the first button before the listener is
        // attached, so that check does not switch tabs.
        setTabCheck(0);

	}


    @Override
    public void onRightBtnClick() {
        super.onRightBtnClick();
        bImClick = true;
    }

    private void initDisplay(){

        user = GlobalConstants.getUserInfo();
        // Without user info, the contact fields keep whatever the layout shows.
        if(user != null){
            aq.id(R.id.o2o_my_delivery_contact_name).text(user.nickname);
            aq.id(R.id.o2o_my_delivery_contact_tel).text(user.phone_number);
            aq.id(R.id.o2o_my_delivery_address_tv).text(GlobalConstants.getDomainAddress());
        }

        //申请签收按钮的点击事件
        aq.id(R.id.o2o_my_delivery_request_sign_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(O2oMyDeliveryMangerActivity.this, O2oDeliveryGoodCollectionActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);

                bImClick = true;
            }
        });


        btn_unsign_title = (RadioButton) aq.id(R.id.o2o_delivery_radio_unsign).getView();
        btn_sign_title = (RadioButton) aq.id(R.id.o2o_delivery_radio_sign).getView();

    }

    /**
	 * 初始化数据
	 */
	private void initData() {
		group = (RadioGroup) findViewById(R.id.o2o_delivery_radio);
        group.check(R.id.o2o_delivery_radio_unsign);

        InitImageView();

        setListener();
	}

    private void setListener(){
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.o2o_delivery_radio_unsign:
                        setTabCheck(0);
                        break;
                    case R.id.o2o_delivery_radio_sign:
                        setTabCheck(1);
                        break;
                    // Any other id leaves the current tab unchanged.
                    default:
                        break;
                }
            }
        });
    }

    private void setTabCheck(int index) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Hide every fragment that already exists first, so that only the chosen one is visible
        // after commit.
        hideFragments(ft);
        switch (index) {
            case 0:
                // The first selection creates the fragment, and later selections only show the
                // existing instance.
                if (waitDealFragment == null) {
                    waitDealFragment = O2oDeliveryMangerFragment.instantiate(3);
                    ft.add(R.id.delivery_manager_content, waitDealFragment, "waitDeal");
                } else {
                    ft.show(waitDealFragment);
                }

                btn_unsign_title.setTextColor(getResources().getColor(R.color.clr_FF8B02));
                btn_sign_title.setTextColor(getResources().getColor(R.color.clr_222222));

                break;
            case 1:
                if (allGoodsFragment == null) {
                    allGoodsFragment = O2oDeliveryMangerFragment.instantiate(4);
                    ft.add(R.id.delivery_manager_content, allGoodsFragment, "allGoods");
                } else {
                    ft.show(allGoodsFragment);
                }

                btn_unsign_title.setTextColor(getResources().getColor(R.color.clr_222222));
                btn_sign_title.setTextColor(getResources().getColor(R.color.clr_FF8B02));

                break;
            default:
                break;
        }

        //下面动画的位置
        Animation animation = new TranslateAnimation(offset * currIndex, offset * index, 0, 0);
        currIndex = index;
        // Fill-after keeps the cursor at its end position instead of letting it snap back.
        animation.setFillAfter(true);
        animation.setDuration(300);

        cursor.startAnimation(animation);

        // The hide, add and show steps all take effect together when this transaction is
        // committed.
        ft.commit();
    }

    /**
     * 当选中其中一个选项卡时，其他选项卡重置为默认
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // A tab that was never opened has no fragment yet, so there is nothing to hide.
        if (waitDealFragment != null) {
            transaction.hide(waitDealFragment);
        }
        if (allGoodsFragment != null) {
            transaction.hide(allGoodsFragment);
        }
    }

    /**
     * 初始化动态条位置
     */
    private void InitImageView(){
        cursor = aq.id(R.id.o2o_delivery_tabs_curor).getImageView();
        //计算偏移量
        Matrix matrix = new Matrix();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Half the width, because the cursor moves between two tabs.
        offset = screenW/2;

        // A zero translation places the cursor at the left edge, under tab 0.
        matrix.postTranslate(0, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置

    }

    public void setUnsignCount(int count){

        // Replaces the title with the count in full-width brackets; for example, 5 gives 待处理（5）.
        btn_unsign_title.setText("待处理（"+count+"）");
    }
    public void setAllCount(int count){

        btn_sign_title.setText("全部物品（"+count+"）");
    }

}
