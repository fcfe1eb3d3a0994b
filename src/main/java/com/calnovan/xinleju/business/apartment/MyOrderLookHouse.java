/*
 * Lists the user's bookings in three MyOrderChildFragment views inside R.id.content: new houses
 * ("0"), second-hand ("1") and rental ("2"). A popup menu switches between them instead of tabs.
 * The toggle button opens a full-screen popup; each category entry unchecks the toggle, relabels
 * it, calls setTabSelection and closes the popup. setTabSelection hides every existing fragment
 * and shows or lazily adds the chosen one in a new transaction, so each list keeps its state
 * across switches. onCreate starts with the new-house list, fresh or restored.
 */
package com.calnovan.xinleju.business.apartment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.fragment.MyOrderChildFragment;

public class MyOrderLookHouse extends FragmentActivity implements View.OnClickListener {

    private AQuery aq;
    private ToggleButton dropdownList;
    private PopupWindow pop;
    private View popView;
    private MyOrderChildFragment newFragment;
    private MyOrderChildFragment secondFragment;
    private MyOrderChildFragment rentFragment;
    /**
     * Replaced by each setTabSelection call and committed once per call.
     */
    private FragmentTransaction beginTransaction;

    private FragmentManager supportFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_my_recommend_act);
        aq = new AQuery(this);
        supportFragmentManager = getSupportFragmentManager();
        beginTransaction = supportFragmentManager.beginTransaction();
        displayView();
        // On a fresh start only the new-house list exists; the other two stay null until picked.
        if (savedInstanceState == null) {
            newFragment = MyOrderChildFragment.newInstance("0");
            beginTransaction.add(R.id.content, newFragment, "0");
            beginTransaction.show(newFragment);
        } else {
            // Each fragment is found by the tag it was added under; a list never picked before
            // comes back null and is added later by setTabSelection.
            newFragment = (MyOrderChildFragment) supportFragmentManager.findFragmentByTag("0");
            secondFragment = (MyOrderChildFragment) supportFragmentManager.findFragmentByTag("1");
            rentFragment = (MyOrderChildFragment) supportFragmentManager.findFragmentByTag("2");
            // Restored fragments all come back shown; the label restarts at 新房.
            hideFragments(beginTransaction);
            beginTransaction.show(newFragment);
        }
        beginTransaction.commit();

    }

    /**
     * 初始化界面
     */
    private void displayView() {

        aq.id(R.id.apartment_header_left_layout).clicked(this);
        aq.id(R.id.apartment_header_title).text("我的预约");
        dropdownList = (ToggleButton) aq.id(R.id.dropdown_list).getView();
        dropdownList.setOnClickListener(this);
        // Inflated once with no parent and reused. Each opening wraps it in a new PopupWindow and
        // attaches its click listeners again.
        popView = LayoutInflater.from(this).inflate(R.layout.order_popup_whitebkg_view, null);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apartment_header_left_layout:
                finish();
                break;
            case R.id.dropdown_list:
                // A tap while the popup is showing closes it; otherwise a new popup is built and
                // shown.
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                } else {
                    // Matches the parent's size so that the background area bkg_lay covers the
                    // screen and closes the popup when touched.
                    pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
                    popView.findViewById(R.id.new_textview_lay).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dropdownList.setChecked(false);
                            dropdownList.setText("新房");
                            setTabSelection(0);
                            pop.dismiss();
                        }
                    });
                    popView.findViewById(R.id.second_textview_lay).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dropdownList.setChecked(false);
                            dropdownList.setText("二手房");
                            setTabSelection(1);
                            pop.dismiss();
                        }
                    });
                    popView.findViewById(R.id.rent_textview_lay).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dropdownList.setChecked(false);
                            dropdownList.setText("租房");
                            setTabSelection(2);
                            pop.dismiss();
                        }
                    });
                    // Cancel and the background only close the popup, leaving the label and the
                    // visible list unchanged.
                    popView.findViewById(R.id.cancel_textview_lay).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            pop.dismiss();
                        }
                    });
                    popView.findViewById(R.id.bkg_lay).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            pop.dismiss();
                        }
                    });
                    pop.setOutsideTouchable(true);
                    pop.setFocusable(true);
                    pop.update();
                    // A non-null background lets outside touches and the back key close the popup
                    // on platforms that require one.
                    pop.setBackgroundDrawable(new BitmapDrawable());
                    // Anchored through the toggle's window and placed at the top with no offset.
                    pop.showAtLocation(dropdownList, Gravity.TOP, 0, 0);

                }
                break;
        }
    }

    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        beginTransaction = supportFragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(beginTransaction);
        // An index outside 0 to 2 commits with every fragment hidden.
        switch (index) {
            case 0:
                if (newFragment == null) {
                    newFragment = MyOrderChildFragment.newInstance("0");
                    beginTransaction.add(R.id.content, newFragment, "0");
                } else {
                    beginTransaction.show(newFragment);
                }
                break;
            case 1:
                if (secondFragment == null) {
                    secondFragment = MyOrderChildFragment.newInstance("1");
                    beginTransaction.add(R.id.content, secondFragment, "1");
                } else {
                    beginTransaction.show(secondFragment);
                }
                break;
            case 2:
                if (rentFragment == null) {
                    rentFragment = MyOrderChildFragment.newInstance("2");
                    beginTransaction.add(R.id.content, rentFragment, "2");
                } else {
                    beginTransaction.show(rentFragment);
                }
                break;
        }

        beginTransaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // A null check skips each list that has not been created yet.
        if (newFragment != null) {
            transaction.hide(newFragment);
        }
        if (secondFragment != null) {
            transaction.hide(secondFragment);
        }
        if (rentFragment != null) {
            transaction.hide(rentFragment);
        }
    }

}
