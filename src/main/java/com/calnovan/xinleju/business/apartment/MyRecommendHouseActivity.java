/*
 * Shows the user's recommended listings in two tabs, each a MyRecommendFragment built with a
 * different argument ("1" or "2") and placed in R.id.content. Checking a radio button calls
 * setTabSelection, which hides every existing fragment and then shows or lazily adds the chosen
 * one in a single transaction, while sliding a half-screen-wide indicator bar under that tab. The
 * two fragment fields are the state that onCreate, hideFragments and setTabSelection share.
 * Tapping the header's left layout closes the activity.
 */
package com.calnovan.xinleju.business.apartment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.fragment.MyRecommendFragment;
import com.calnovan.xinleju.framework.util.Environment;

/**
 * 
 * @ClassName: MyRecommendHouseActivity 
 * @Description: 我的推荐房源
 *
 */
public class MyRecommendHouseActivity extends FragmentActivity implements View.OnClickListener{
	
	
	private RadioGroup housemanagerRadiogroup;
	
	private FragmentTransaction beginTransaction; 
	private FragmentManager supportFragmentManager;
	private MyRecommendFragment secondFgmt;
	private MyRecommendFragment rentFgmt;
	private View apartmentIndicator;
	private AQuery aq;
	
	/**
	 * Tab indices passed to setTabSelection; FIRST_HANDS also decides the indicator's slide
	 * direction.
	 */
	private static final int FIRST_HANDS = 0;
	private static final int LEASE = 1;
	/**
	 * Tags must match between the add calls and findFragmentByTag, or a restored fragment is not
	 * found and a duplicate gets added.
	 */
	private static final String TAG_FIRST_HANDS = "first_hands";
	private static final String TAG_LEASE = "lease";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_my_act);
		this.aq = new AQuery(this);
		displayView();
		supportFragmentManager = getSupportFragmentManager();
		// The first tab's fragment is added here, or picked up again after a restore, so a later
		// switch back to it only shows the existing instance.
		if (savedInstanceState != null) {
			secondFgmt = (MyRecommendFragment) supportFragmentManager.findFragmentByTag(TAG_FIRST_HANDS);
			rentFgmt = (MyRecommendFragment) supportFragmentManager.findFragmentByTag(TAG_LEASE);
			// A restored fragment comes back shown; the checked tab, restored later, shows its own.
			if (rentFgmt != null) {
				supportFragmentManager.beginTransaction().hide(rentFgmt).commit();
			}
		}
		if (secondFgmt == null) {
			beginTransaction = supportFragmentManager.beginTransaction();
			secondFgmt = MyRecommendFragment.newInstance("1");
			beginTransaction.add(R.id.content, secondFgmt, TAG_FIRST_HANDS);
			beginTransaction.commit();
		}
	}
	
	private void displayView(){
		this.aq.id(R.id.apartment_header_left_layout).clicked(this);
		this.aq.id(R.id.apartment_header_title).text("我的推荐");
		
		apartmentIndicator = this.aq.id(R.id.apartment_indicator).getView();
		
		// The bar is half the screen wide and 5 pixels high, so it covers exactly one of the two
		// tabs; on a 1080-pixel screen it is 540 wide.
		LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(Environment.getInstance().getScreenWidth()/2, 5);
		apartmentIndicator.setLayoutParams(linearLayout);
		housemanagerRadiogroup = (RadioGroup) this.aq.id(R.id.housemanager_radiogroup).getView();
		housemanagerRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.housemanager_secondhand_radiobutton){
					setTabSelection(FIRST_HANDS);
				}else if(checkedId == R.id.housemanager_rent_radiobutton){
					setTabSelection(LEASE);
				}
			}
		});
	}
	/**
	 * Hiding everything first and then showing one fragment keeps exactly one tab visible,
	 * whichever tab was showing before.
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = supportFragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment
		hideFragments(transaction);
		switch (index) {
		case FIRST_HANDS:
			// Each fragment is created at most once per field; later selections only show the kept
			// instance, so its state survives tab switches.
			if (secondFgmt == null) {
				secondFgmt = MyRecommendFragment.newInstance("1");
				transaction.add(R.id.content, secondFgmt, TAG_FIRST_HANDS);
			} else {
				transaction.show(secondFgmt);
			}
			
			break;
		case LEASE:
			if (rentFgmt == null) {
				rentFgmt = MyRecommendFragment.newInstance("2");
				transaction.add(R.id.content, rentFgmt, TAG_LEASE);
			} else {
				transaction.show(rentFgmt);
			}
			break;
		default:
			break;
		}
		// The offsets are relative to the bar's laid-out position: the first tab on a 1080 screen
		// animates from 540 to 0, and the lease tab from 0 to 540.
		Animation animation = new TranslateAnimation(
				Environment.getInstance().getScreenWidth() / 2 * (index == FIRST_HANDS ? 1 : 0),
				Environment.getInstance().getScreenWidth() / 2 * (index != FIRST_HANDS ? 1 : 0), 0, 0);
		animation.setFillAfter(true); // 使指示条停在动画结束位置
		animation.setDuration(300);
		apartmentIndicator.startAnimation(animation);
		// The hide and the show or add run together on this one commit, so no frame shows both
		// fragments or neither.
		transaction.commit();
	}
	
	
	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// The lease fragment is null until its tab is first chosen, so each hide is guarded.
		if (secondFgmt != null) {
			transaction.hide(secondFgmt);
		}
		if (rentFgmt != null) {
			transaction.hide(rentFgmt);
		}
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.apartment_header_left_layout){
			finish();
		}
	}
}
