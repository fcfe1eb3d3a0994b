/*
 * Hosts the home page shop section: it inflates home_shop_second into itself, keeps references to
 * its product panels, their container layouts, a banner and a no-service tip, and lets
 * ShopSecondUtil fill them for a community. Callers construct the view, call attach to load data,
 * and forward pause and resume so the banner follows the screen's lifecycle.
 */
package com.calnovan.xinleju.business.index.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.shopsecond.ShopSecondUtil;
import com.calnovan.xinleju.business.shopsecond.ui.MyShopMuch;
import com.calnovan.xinleju.framework.ui.view.BannerView;

/**
 * Home page shop section view.
 */
public final class IndexShopView extends LinearLayout {

	private MyShopMuch myHourSend, myShopSale, myShopMuch;
	private LinearLayout myHourSendll, myShopSalell, myShopMuchll;
	private BannerView mygoods;
	private LinearLayout mygoodsll;
	private LinearLayout noServiceTip;

	public IndexShopView(Context context) {
		super(context);
		init(context);
	}

	public IndexShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndexShopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor runs this, so the fields are set before attach can be called; any id
	 * missing from home_shop_second leaves its field null.
	 */
	private void init(Context context) {
		View.inflate(context, R.layout.home_shop_second, this);
		// 初始化界面
		myHourSend = (MyShopMuch) findViewById(R.id.msm_hour_send);
		myHourSendll = (LinearLayout) findViewById(R.id.ll_myHourSendll);
		mygoods = (BannerView) findViewById(R.id.msv_band);
		mygoodsll = (LinearLayout) findViewById(R.id.ll_msv_band);
		noServiceTip = (LinearLayout) findViewById(R.id.no_service_id);
		myShopSale = (MyShopMuch) findViewById(R.id.msv_tej);
		myShopSalell = (LinearLayout) findViewById(R.id.ll_myShopSalell);
		myShopMuch = (MyShopMuch) findViewById(R.id.msv_hot);
		myShopMuchll = (LinearLayout) findViewById(R.id.ll_myShopMuchll);
	}

	public void attach(String communityId, boolean hasAct) {
		// The view's context is cast to Activity, so this view must be created from an Activity;
		// each attach builds a new ShopSecondUtil and passes every cached view along with hasAct.
		ShopSecondUtil myShopSecond = new ShopSecondUtil((Activity) getContext());
		//设置数据
		myShopSecond.setViewData(communityId, myHourSend, myHourSendll, mygoods, mygoodsll, myShopSale, myShopSalell,
				myShopMuch, myShopMuchll, noServiceTip, hasAct);

	}

	public void pause() {
		// Only the banner has pause and resume handling here; the null check covers a layout
		// without the banner id.
		if (mygoods != null) {
			mygoods.pause();
		}
	}

	public void resume() {
		if (mygoods != null) {
			mygoods.resume();
		}
	}

}
