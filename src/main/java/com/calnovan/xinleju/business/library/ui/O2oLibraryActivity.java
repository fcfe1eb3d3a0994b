/*
 * Shows the library home screen as two tabs, bookrack and borrowed books, switched by a
 * RadioGroup. An indicator image slides under the chosen tab. onCreate reuses any fragments
 * already held under the tags bookrack and alreadyBorrow, sets up the views, then selects tab 0.
 * Each switch goes through setTabSelection, which hides both fragments, adds or shows the chosen
 * one in a single transaction, and slides the indicator.
 */
package com.calnovan.xinleju.business.library.ui;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.util.Environment;

/**
 * Description: 图书馆首页<br>
 *
 */
public class O2oLibraryActivity extends BaseActivity {
    private FragmentManager fragmentManager;

    private AQuery aq;
    private ImageView o2oLibraryIndicator;
    /**
     * Public static flag that is set true when the title bar's right button is clicked. Nothing in
     * this class resets it.
     */
    public static boolean bImClick = false;
    /**
     * The tab selected last, starting at 0. It is the start point of the next indicator slide.
     */
    int currIndex;
    int offset;
    private RadioGroup o2oLibraryRadioGroup;
    private O2oLibraryBookrackFragment o2oLibraryBookrackFragment;
    private O2oLibraryAlreadyBorrowFragment o2oLibraryAlreadyBorrowFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.o2o_library);
        aq = new AQuery(this);
        fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the FragmentManager restores fragments by tag. Looking
        // them up here keeps setTabSelection from adding second copies.
        o2oLibraryBookrackFragment = (O2oLibraryBookrackFragment) fragmentManager.findFragmentByTag("bookrack");
        o2oLibraryAlreadyBorrowFragment = (O2oLibraryAlreadyBorrowFragment) fragmentManager.findFragmentByTag("alreadyBorrow");
        // This must run before setTabSelection, which needs the indicator view and offset.
        initView();
        aq.id(R.id.o2o_library_bookrack_radiobutton).text("书架");
        aq.id(R.id.o2o_library_alreadyborrow_radiobutton).text("已借");
        setTitle("图书馆");
        setTabSelection(0);
    }

    @Override
    public void onRightBtnClick() {
        super.onRightBtnClick();
        bImClick = true;
    }

    private void initView() {

        o2oLibraryRadioGroup = (RadioGroup) aq.id(R.id.o2o_library_RadioGroup).getView();
        o2oLibraryRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.o2o_library_bookrack_radiobutton:
                        setTabSelection(0);
                        break;
                    case R.id.o2o_library_alreadyborrow_radiobutton:
                        setTabSelection(1);
                        break;
                }
            }
        });

        o2oLibraryIndicator = aq.id(R.id.o2o_library_indicator).getImageView();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // With two tabs, each one is half the screen wide: on a 1080-pixel screen, offset is 540.
        offset = screenW / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(0,0);
        o2oLibraryIndicator.setImageMatrix(matrix);
    }

    private void setTabSelection(int index) {
        FragmentTransaction  t = fragmentManager.beginTransaction();
        // Hiding both fragments first leaves only the chosen one visible. A fragment that is still
        // null has never been created, so it is skipped.
        hideFragments(t);
        Animation animation = null;
        switch (index) {
            case 0:
                if (o2oLibraryBookrackFragment == null) {
                    o2oLibraryBookrackFragment = new O2oLibraryBookrackFragment();
                    t.add(R.id.content,o2oLibraryBookrackFragment, "bookrack");
                    }
                else {
                    t.show(o2oLibraryBookrackFragment);
                }
                animation = new TranslateAnimation(Environment.getInstance().getScreenWidth()/2, 0, 0, 0);
                break;

            case 1:
                if (o2oLibraryAlreadyBorrowFragment == null) {
                    o2oLibraryAlreadyBorrowFragment = new O2oLibraryAlreadyBorrowFragment();
                    t.add(R.id.content,o2oLibraryAlreadyBorrowFragment, "alreadyBorrow");
                }
                else  {
                    t.show(o2oLibraryAlreadyBorrowFragment);
                }
                animation = new TranslateAnimation(0, Environment.getInstance().getScreenWidth()/2, 0, 0);
                break;


        }
        // Slides from the old tab's position to the new one. Going from tab 0 to tab 1 on a
        // 1080-pixel screen moves from 0 to 540 pixels.
        animation = new TranslateAnimation(offset * currIndex, offset * index, 0, 0);
        currIndex = index;
        // Keeps the indicator at its end position after the 300 ms slide instead of snapping back.
        animation.setFillAfter(true);
        animation.setDuration(300);
        o2oLibraryIndicator.startAnimation(animation);
        t.commit();
    }
    private void hideFragments(FragmentTransaction transaction) {
        if (o2oLibraryAlreadyBorrowFragment != null)
            transaction.hide(o2oLibraryAlreadyBorrowFragment);
        if (o2oLibraryBookrackFragment != null)
            transaction.hide(o2oLibraryBookrackFragment);
    }
}
