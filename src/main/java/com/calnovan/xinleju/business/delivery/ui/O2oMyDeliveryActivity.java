/*
 * Shows the current user's contact details above two tabs of delivery lists, unsigned and signed,
 * each backed by an O2oDeliveryFragment that is created on first use and registered under the tag
 * "noSign" or "alreadySign". onCreate looks those fragments up by tag after recreation, then fills
 * the contact fields, checks the first radio button, measures the cursor, attaches the tab
 * listener and shows tab 0. Every tab switch goes through setTabCheck, which hides both fragments,
 * adds or shows the chosen one, recolours both buttons and slides the cursor. The public static
 * bImClick flag is set by the right header button and the request button; nothing in this class
 * clears it.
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

public class O2oMyDeliveryActivity extends BaseActivity {
	private AQuery aq;
	private FragmentManager fragmentManager;

	private RadioButton rb_unsign, rb_signed;
	private RadioGroup group;

	// 未签收和已签收界面
	private O2oDeliveryFragment alreadySignFragment;
	/**
	 * Both stay null until their tab is first opened; setTabCheck tests for null to decide between
	 * add and show.
	 */
	private O2oDeliveryFragment noSignFragment;

	ImageView cursor;// 动画图片
	/**
	 * Half the screen width in pixels, set in InitImageView; cursor positions are offset times the
	 * tab index.
	 */
	int offset = 0;// 动画图片偏移量
	int currIndex = 0;// 当前页卡编号

	public static boolean bImClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light);
		addContentView(R.layout.o2o_my_delivery);

		fragmentManager = getSupportFragmentManager();
		if (savedInstanceState != null) {
			// After recreation the fragment manager restores the fragments itself, so they are
			// fetched by tag here; leaving the fields null would make setTabCheck add a second
			// copy under the same tag.
			noSignFragment = (O2oDeliveryFragment) fragmentManager.findFragmentByTag("noSign");
			alreadySignFragment = (O2oDeliveryFragment) fragmentManager.findFragmentByTag("alreadySign");
		}

		aq = new AQuery(this);
		setTitle(R.string.my_express);
		initDisplay();
		initData();
		setTabCheck(0);
	}
	
	@Override
	public void onRightBtnClick() {
	    super.onRightBtnClick();
	    
	    bImClick = true;
	}

	private void initDisplay() {

		UserInfo user = GlobalConstants.getUserInfo();
		if (user != null) {
			aq.id(R.id.o2o_my_delivery_contact_name).text(user.nickname);
			aq.id(R.id.o2o_my_delivery_contact_tel).text(user.phone_number);
			aq.id(R.id.o2o_my_delivery_address).text(GlobalConstants.getDomainAddress());
		}

		// 获取未签收按钮、已签收按钮
		rb_unsign = (RadioButton) aq.id(R.id.o2o_delivery_radio_unsign).getView();
		rb_signed = (RadioButton) aq.id(R.id.o2o_delivery_radio_sign).getView();

		// 注册发起收货申请按钮
		aq.id(R.id.o2o_my_delivery_request_sign_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(O2oMyDeliveryActivity.this, O2oMyDeliveryConfirmReplaceGetActivity.class);
				startActivity(intent);
				
				bImClick = true;
			}
		});
	}

	private void initData() {
		group = (RadioGroup) findViewById(R.id.o2o_delivery_radio);
		// Checked before setListener attaches the listener, so this does not call setTabCheck;
		// onCreate calls setTabCheck(0) itself afterwards.
		group.check(R.id.o2o_delivery_radio_unsign);

		InitImageView();
		setListener();
	}

	private void setListener() {
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.o2o_delivery_radio_unsign:// 未签收
						setTabCheck(0);
						break;
					case R.id.o2o_delivery_radio_sign:// 已签收
						setTabCheck(1);
						break;
				}
			}
		});
	}

	/**
	 * Hiding both fragments and then adding or showing one, all in a single transaction, leaves
	 * only the chosen tab visible. An index other than 0 or 1 leaves both hidden but still moves
	 * the cursor.
	 */
	private void setTabCheck(int iTabCheckNum) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		hideFragments(fragmentTransaction);

		switch (iTabCheckNum) {
			case 0:// 未签收
				if (noSignFragment == null) {
					noSignFragment = O2oDeliveryFragment.instantiate(1);
					fragmentTransaction.add(R.id.delivery_content, noSignFragment, "noSign");
				} else {
					fragmentTransaction.show(noSignFragment);
				}
				rb_unsign.setTextColor(getResources().getColor(R.color.clr_FF8B02));
				rb_signed.setTextColor(getResources().getColor(R.color.clr_222222));
				break;
			case 1:// 已签收
				if (alreadySignFragment == null) {
					alreadySignFragment = O2oDeliveryFragment.instantiate(2);
					fragmentTransaction.add(R.id.delivery_content, alreadySignFragment, "alreadySign");
				} else {
					fragmentTransaction.show(alreadySignFragment);
				}
				rb_signed.setTextColor(getResources().getColor(R.color.clr_FF8B02));
				rb_unsign.setTextColor(getResources().getColor(R.color.clr_222222));
				break;
			default:
				break;
		}

		// The start position uses the old currIndex, so currIndex must be updated only after this
		// line. With a 1080-pixel screen, offset is 540, and going from tab 0 to tab 1 animates x
		// from 0 to 540.
		Animation animation = new TranslateAnimation(offset * currIndex, offset * iTabCheckNum, 0, 0);
		currIndex = iTabCheckNum;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);

		fragmentTransaction.commit();
	}

	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (noSignFragment != null) {
			fragmentTransaction.hide(noSignFragment);
		}
		if (alreadySignFragment != null) {
			fragmentTransaction.hide(alreadySignFragment);
		}
	}

	private void InitImageView() {
		// Must run before the first setTabCheck, which starts its animation on cursor.
		cursor = aq.id(R.id.o2o_delivery_tabs_curor).getImageView();

		// 获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Two tabs share the width, so each step is half of it.
		offset = screenW / 2;
		// imageview设置平移，使下划线位于初始位置（第一个页卡，不平移）
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	public void setUnsignCount(int iCount) {
		// Replaces the whole label, so a count of 3 gives 未签收（3）.
		rb_unsign.setText("未签收（" + iCount + "）");
	}

	public void setSignCount(int iCount) {
		rb_signed.setText("已签收（" + iCount + "）");
	}
}
