/*
 * Hosts four order tabs in a RadioGroup and swaps the matching MyOrderHouseFragment children
 * inside R.id.childcontent. Each child is created on its first selection with fragment tag "tab0"
 * to "tab3" and is afterwards only shown or hidden, so it keeps its state. The tag argument picks
 * the tab labels and the status argument for each child: for "0" the tabs pass "1" to "4", and for
 * any other tag "0" to "3". When the child manager already holds "tab0", as after recreation, the
 * stored children are reused and the first tab is shown.
 */
package com.calnovan.xinleju.business.apartment.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;

public class MyOrderChildFragment extends Fragment implements View.OnClickListener {


    /**
     * Order category from newInstance; "0" uses the recommendation labels, and "1" and "2" the
     * appointment labels.
     */
    private String tag;
    private AQuery aq;
    private RadioGroup radioGroup;//租售 房产Tab
    private RadioButton radio0, radio1, radio2, radio3;
    /**
     * Children for tabs 0 to 3; each is null until it is created or found by tag in the child
     * fragment manager.
     */
    private MyOrderHouseFragment fragmentOne;
    private MyOrderHouseFragment fragmentTwo;
    private MyOrderHouseFragment fragmentThree;
    private MyOrderHouseFragment fragmentFour;
    private FragmentManager supportFragmentManager;
    /**
     * Transaction used only for adding the first tab; setTabSelection opens its own transaction
     * each time.
     */
    private FragmentTransaction beginTransaction;

    public static final MyOrderChildFragment newInstance(String tag) {
        MyOrderChildFragment fragment = new MyOrderChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getArguments().getString("tag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View maView = inflater.inflate(R.layout.myhomerecommendnewhouse, null);
        aq = new AQuery(getActivity(), maView);
        initDisplay();
        // Children are kept in the child fragment manager, so looking them up by tag reuses
        // restored children instead of adding duplicates.
        supportFragmentManager = getChildFragmentManager();
        fragmentOne = (MyOrderHouseFragment) supportFragmentManager.findFragmentByTag("tab0");
        fragmentTwo = (MyOrderHouseFragment) supportFragmentManager.findFragmentByTag("tab1");
        fragmentThree = (MyOrderHouseFragment) supportFragmentManager.findFragmentByTag("tab2");
        fragmentFour = (MyOrderHouseFragment) supportFragmentManager.findFragmentByTag("tab3");
        // Children already exist, so all are hidden, the first tab is shown, and nothing new is
        // created.
        if (fragmentOne != null) {
            setTabSelection(R.id.radio0);
            return maView;
        }
        // On first creation only the first tab is added; the other tabs are created when they are
        // selected.
        beginTransaction = supportFragmentManager.beginTransaction();
        // 默认显示第一页
        if ("0".equals(tag)) {//推荐
            fragmentOne = MyOrderHouseFragment.newInstance(tag, "1");
        } else {//预约
            fragmentOne = MyOrderHouseFragment.newInstance(tag, "0");
        }
        beginTransaction.add(R.id.childcontent, fragmentOne, "tab0");
        beginTransaction.show(fragmentOne);
        beginTransaction.commit();
        return maView;
    }

    // 初始化标签。
    private void initDisplay() {
        radio0 = (RadioButton) aq.id(R.id.radio0).getView();
        radio1 = (RadioButton) aq.id(R.id.radio1).getView();
        radio2 = (RadioButton) aq.id(R.id.radio2).getView();
        radio3 = (RadioButton) aq.id(R.id.radio3).getView();
        // A tag other than "0", "1" or "2" leaves the labels from the layout.
        if ("1".equals(tag) || "2".equals(tag)) {
            radio0.setText("待确认");
            radio1.setText("已预约");
            radio2.setText("已看房");
            radio3.setText("已成交");

        } else if ("0".equals(tag)) {
            radio0.setText("推荐");
            radio1.setText("到访");
            radio2.setText("认购");
            radio3.setText("签约");
        }
        radioGroup = (RadioGroup) aq.id(R.id.rg_top).getView();
        // setTabSelection uses supportFragmentManager, which onCreateView assigns only after this
        // method returns, so the listener must not fire before then.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setTabSelection(checkedId);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    // 切换各个Tab。
    private void setTabSelection(int index) {
        // Every switch hides all existing children first, then adds or shows only the chosen one,
        // so only that child stays visible.
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        hideFragments(beginTransaction);
        // Example: with tag "0", the first tap on radio2 creates a child with status "3" under
        // "tab2"; later taps only show it.
        switch (index) {
            case R.id.radio0:
                if (fragmentOne == null) {
                    if ("0".equals(tag)) {
                        fragmentOne = MyOrderHouseFragment.newInstance(tag, "1");
                    } else {
                        fragmentOne = MyOrderHouseFragment.newInstance(tag, "0");
                    }
                    beginTransaction.add(R.id.childcontent, fragmentOne, "tab0");
                } else {
                    beginTransaction.show(fragmentOne);
                }
                break;
            case R.id.radio1:
                if (fragmentTwo == null) {
                    if ("0".equals(tag)) {
                        fragmentTwo = MyOrderHouseFragment.newInstance(tag, "2");
                    } else {
                        fragmentTwo = MyOrderHouseFragment.newInstance(tag, "1");
                    }
                    beginTransaction.add(R.id.childcontent, fragmentTwo, "tab1");
                } else {
                    beginTransaction.show(fragmentTwo);
                }
                break;
            case R.id.radio2:
                if (fragmentThree == null) {
                    if ("0".equals(tag)) {
                        fragmentThree = MyOrderHouseFragment.newInstance(tag, "3");
                    } else {
                        fragmentThree = MyOrderHouseFragment.newInstance(tag, "2");
                    }
                    beginTransaction.add(R.id.childcontent, fragmentThree, "tab2");
                } else {
                    beginTransaction.show(fragmentThree);
                }
                break;
            case R.id.radio3:
                if (fragmentFour == null) {
                    if ("0".equals(tag)) {
                        fragmentFour = MyOrderHouseFragment.newInstance(tag, "4");
                    } else {
                        fragmentFour = MyOrderHouseFragment.newInstance(tag, "3");
                    }
                    beginTransaction.add(R.id.childcontent, fragmentFour, "tab3");
                } else {
                    beginTransaction.show(fragmentFour);
                }
                break;
        }
        // Commit is asynchronous; the hide, show and add steps apply when the manager runs its
        // pending transactions.
        beginTransaction.commit();
    }

    /**
     * Null children have not been created yet and are skipped.
     */
    private void hideFragments(FragmentTransaction beginTransaction) {
        if (fragmentOne != null) {
            beginTransaction.hide(fragmentOne);
        }
        if (fragmentTwo != null) {
            beginTransaction.hide(fragmentTwo);
        }
        if (fragmentThree != null) {
            beginTransaction.hide(fragmentThree);
        }
        if (fragmentFour != null) {
            beginTransaction.hide(fragmentFour);
        }
    }
}
