/*
 * Hosts two MyHouseSourceFragment lists in R.id.content, second-hand (tag and argument "1") and
 * rental ("2"), switched by a radio group. onCreate recovers or adds the fragments, and the
 * second-hand list starts visible. Each radio change calls setTabSelection, which hides every
 * existing fragment and shows or lazily adds the chosen one in one new transaction. It also slides
 * the half-width indicator under the chosen button. The fragment fields, the manager and the
 * current transaction are shared between onCreate and setTabSelection.
 */
package com.calnovan.xinleju.business.apartment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.fragment.MyHouseSourceFragment;
import com.calnovan.xinleju.framework.util.Environment;

public class MyHouseSourceActivity extends FragmentActivity implements
        View.OnClickListener {

    private AQuery aq;
    private View apartmentIndicator;
    private RadioGroup housemanagerRadiogroup;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_my_act);
        aq = new AQuery(this);
        displayView();

        // setTabSelection depends on this manager. displayView has only installed the radio
        // listener, which runs on later check changes.
        supportFragmentManager = getSupportFragmentManager();
        beginTransaction = supportFragmentManager.beginTransaction();
        if (savedInstanceState != null) {
            // Fragments are looked up by the tag they were added under; a tab never opened before
            // comes back null.
            secondFgmt = (MyHouseSourceFragment) supportFragmentManager.findFragmentByTag("1");
            rentFgmt = (MyHouseSourceFragment) supportFragmentManager.findFragmentByTag("2");
            // A restored fragment comes back shown; the checked tab, restored later, shows its own.
            if (rentFgmt != null) {
                beginTransaction.hide(rentFgmt);
            }
        }
        // On a fresh start, or when no second-hand fragment was restored, that list is added here.
        // The rental list is created only when it is first selected.
        if (secondFgmt == null) {
            secondFgmt = MyHouseSourceFragment.newInstance("1");

            beginTransaction.add(R.id.content, secondFgmt, "1");
        }
        beginTransaction.commit();

    }

    /**
     * 初始化界面
     */
    private void displayView() {
        aq.id(R.id.apartment_header_left_layout).clicked(this);
        aq.id(R.id.apartment_header_title).text("我的房源");
        apartmentIndicator = aq.id(R.id.apartment_indicator).getView();
        // The indicator is half the screen wide, one slot per tab, and 5 pixels high.
        LinearLayout.LayoutParams numberlp = new LinearLayout.LayoutParams(
                Environment.getInstance().getScreenWidth() / 2, 5);

        apartmentIndicator.setLayoutParams(numberlp);
        housemanagerRadiogroup = (RadioGroup) aq.id(R.id.housemanager_radiogroup)
                .getView();


        housemanagerRadiogroup(housemanagerRadiogroup);
    }


    private MyHouseSourceFragment secondFgmt;
    private MyHouseSourceFragment rentFgmt;
    private FragmentTransaction beginTransaction;
    private FragmentManager supportFragmentManager;

    /**
     * Reuses a fragment once it has been added, so each list keeps its state while hidden.
     */
    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        beginTransaction = supportFragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(beginTransaction);
        switch (index) {
            case 0:
                if (secondFgmt == null) {
                    secondFgmt = MyHouseSourceFragment.newInstance("1");
                    beginTransaction.add(R.id.content, secondFgmt, "1");
                } else {
                    beginTransaction.show(secondFgmt);
                }
                break;
            case 1:
                if (rentFgmt == null) {
                    rentFgmt = MyHouseSourceFragment.newInstance("2");
                    beginTransaction.add(R.id.content, rentFgmt, "2");
                } else {
                    beginTransaction.show(rentFgmt);
                }
                break;
        }

        int toX, fromX;
        // Both ends are 0 or half the screen width. On a 1080 px screen, picking rental slides the
        // indicator from 0 to 540, and picking second-hand slides it from 540 to 0.
        fromX = index == 0 ? 1 : 0;
        fromX *= Environment.getInstance().getScreenWidth() / 2;
        toX = index == 0 ? 0 : 1;
        toX *= Environment.getInstance().getScreenWidth() / 2;
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        // The view's real position stays at 0, so fill-after is what keeps the indicator under the
        // rental tab when the animation ends.
        animation.setFillAfter(true);
        animation.setDuration(300);
        apartmentIndicator.startAnimation(animation);

        beginTransaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // A tab that has never been opened has no fragment yet, so the null checks skip it.
        if (secondFgmt != null) {
            transaction.hide(secondFgmt);
        }
        if (rentFgmt != null) {
            transaction.hide(rentFgmt);
        }

    }


    private void housemanagerRadiogroup(RadioGroup housemanagerRadiogroup) {
        housemanagerRadiogroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup arg0, int arg1) {
                        // Ids other than the two buttons are ignored.
                        switch (arg1) {
                            case R.id.housemanager_secondhand_radiobutton: // 二手房
                                setTabSelection(0);
                                break;
                            case R.id.housemanager_rent_radiobutton: // 租房
                                setTabSelection(1);
                                break;
                            default:
                                break;
                        }

                    }
                });
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.apartment_header_left_layout:
                finish();
                break;

            default:
                break;
        }

    }

}
