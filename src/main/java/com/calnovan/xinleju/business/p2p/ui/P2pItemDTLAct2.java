/*
 * Shows the details of an already-invested product, which arrives in the intent extra "data". The
 * screen has header text views, five swipeable pages and buttons that fetch contract texts.
 * setupData builds the cursor and then the pager, fills the shared static strings that the pages
 * read, and sends two requests. onSuccess routes each response by its request code to the header
 * fields, to the investor-history page or to a P2pTextAct screen. The radio tabs and the pager
 * keep each other in step, and the cursor slides under the selected tab.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.business.p2p.bean.P2pInvestorsBean;
import com.calnovan.xinleju.business.p2p.bean.P2pRequestBeen;
import com.calnovan.xinleju.business.p2p.bean.P2pUserBean;
import com.calnovan.xinleju.business.p2p.bean.contract;
import com.calnovan.xinleju.business.p2p.bean.header;
import com.calnovan.xinleju.business.p2p.bean.investments;
import com.calnovan.framework.util.BitmapUtil;

import java.util.ArrayList;

/**
 * 已投项目详情
 */
public class P2pItemDTLAct2 extends NetWorkActivity {
	public static int type = 2;
	/**
	 * Request codes passed to sendConnectionPOST and matched against where in onSuccess, so each
	 * response is told apart from the others.
	 */
	private final static int INFO = 10;
	private final static int List = 11;
	private static final int TEXT1 = 12;
	private static final int TEXT2 = 13;
	private static final int TEXT3 = 14;

	// 产品描述
	public static String tv_info;
	// 风险保障
	public static String tv_danger;
	// 保障信息
	public static String tv_keep;
	/**
	 * Not display text: setupData stores the product id here, and P2pItemPlantFgmt sends it as the
	 * product id of its payments request.
	 */
	public static String tv_plan;
	@ViewInject(R.id.p2p_main_lv_item_tv_account)
	private TextView p2p_main_lv_item_tv_account;
	@ViewInject(R.id.p2p_main_lv_item_tv_account_has)
	private TextView p2p_main_lv_item_tv_account_has;
	@ViewInject(R.id.p2p_main_lv_item_tv_account_plan)
	private TextView p2p_main_lv_item_tv_account_plan;
	@ViewInject(R.id.p2p_main_lv_item_tv_account_time)
	private TextView p2p_main_lv_item_tv_account_time;
	@ViewInject(R.id.p2p_main_lv_item_tv_name)
	private TextView p2p_main_lv_item_tv_name;
	@ViewInject(R.id.p2p_main_lv_item_tv_code)
	private TextView p2p_main_lv_item_tv_code;
	@ViewInject(R.id.p2p_main_lv_item_tv_point)
	private TextView p2p_main_lv_item_tv_point;
	@ViewInject(R.id.p2p_main_lv_item_tv_time)
	private TextView p2p_main_lv_item_tv_time;
	@ViewInject(R.id.p2p_main_lv_item_tv_t2)
	private TextView p2p_main_lv_item_tv_t2;
	@ViewInject(R.id.tabs)
	private RadioGroup group;
	/**
	 * Index of the page the cursor sits under. It starts at 0 and is read as the animation start
	 * before onPageSelected updates it.
	 */
	int currIndex;
	// ViewPager中的view对象列表
	ArrayList<Fragment> fragmentList;

	/**
	 * Public and static, so every instance shares it; onDestroy clears it only while it still
	 * holds this activity's view.
	 */
	@ViewInject(R.id.p2p_bidreocrd_vPager)
	public static ViewPager mPager;
	// 游标
	@ViewInject(R.id.p2p_bidrecord_viewpage_cursor)
	ImageView cursor;
	// 游标缩放图
	int bmpW;
	// 游标偏移量
	float offset;
	/**
	 * The investor-history page, kept so that the investors response can be handed to it through
	 * setList.
	 */
	private P2pItemAccountHistFgmt fgmt;
	/**
	 * Product read from the intent extra "data"; its product id keys every request this activity
	 * sends.
	 */
	private investments investments;

	@Override
	protected int setView() {
		return R.layout.p2p_item_dtl_act2;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared pager only if it still refers to this activity's view, so a later
		// instance that has replaced it keeps its own reference.
		if (mPager == findViewById(R.id.p2p_bidreocrd_vPager)) {
			mPager = null;
		}
	}

	/**
	 * Asks for the current product's loan contract; the response returns to onSuccess under TEXT1
	 * and opens a text screen.
	 */
	@OnClick(R.id.ll_loan_contract)
	public void onLoanContractClick(View view) {
		// 借款合同
		header header = new header("product.loanContract");
		P2pUserBean b = new P2pUserBean();
		b.setProductId(investments.getProductId());
		sendConnectionPOST(P2pRequestBeen.PRODUCTLOANCONTRACT, b, header,
				TEXT1, false, contract.class);
		
	}
	
	/**
	 * Same flow as the loan contract, under TEXT2; onSuccess shows the agreement field of the
	 * response.
	 */
	@OnClick(R.id.ll_service_agreement)
	public void onServiceAgreementClick(View view) {
		// 服务协议
		header header = new header("product.serviceAgreement");
		P2pUserBean b = new P2pUserBean();
		b.setProductId(investments.getProductId());
		sendConnectionPOST(P2pRequestBeen.PRODUCTSERVICEAGREEMENT, b, header,
				TEXT2, false, contract.class);
	}
	
	/**
	 * Same flow under TEXT3; onSuccess shows the contract field, as it does for TEXT1.
	 */
	@OnClick(R.id.ll_guarantee_contract)
	public void onGuaranteeContractClick(View view) {
		// 保证合同
		header header = new header("product.guaranteeContract");
		P2pUserBean b = new P2pUserBean();
		b.setProductId(investments.getProductId());
		sendConnectionPOST(P2pRequestBeen.PRODUCTGUARANTEECONTRACT, b, header,
				TEXT3, false, contract.class);

	}
	@Override
	protected void setupData() {
		setGLeft(true, R.drawable.back);
		setGCenter(true, "产品详情");
		group = (RadioGroup) findViewById(R.id.tabs);
		group.check(R.id.p2p_bidrecord_tabs_0);
		// Maps tabs_0 through tabs_4 to pages 0 through 4, the order set in InitViewPager; any
		// other id leaves the page unchanged.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {

				case R.id.p2p_bidrecord_tabs_1:
					mPager.setCurrentItem(1);

					break;
				case R.id.p2p_bidrecord_tabs_2:
					mPager.setCurrentItem(2);

					break;
				case R.id.p2p_bidrecord_tabs_3:
					mPager.setCurrentItem(3);

					break;
				case R.id.p2p_bidrecord_tabs_4:
					mPager.setCurrentItem(4);

					break;

				case R.id.p2p_bidrecord_tabs_0:
					mPager.setCurrentItem(0);

					break;
				}
			}
		});
		// InitImageView must run first, because MyOnPageChangeListener, built inside
		// InitViewPager, fixes its step width from offset and bmpW when it is constructed.
		InitImageView();
		InitViewPager();
		// Placeholder labels; the same four statics are overwritten from investments further down.
		tv_info = "产品描述";
		tv_danger = "风险担保";
		tv_keep = "担保信息";
		tv_plan = "回款计划";
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPager
				.getLayoutParams();
		// Sets the pager height to thirty times the pixel value BitmapUtil returns for 20. The
		// cast means the pager's parent must be a LinearLayout.
		layoutParams.height = BitmapUtil.dip2px(mContext, 20) * 30;
		// Precondition: the caller puts an investments object under "data"; the header fields and
		// every request below read it.
		investments = (investments) getIntent().getSerializableExtra("data");

		// The fragments read these statics in their init(), so the statics must be set before the
		// pages are built. tv_keep takes the guarantee info and tv_danger takes the risk measures.
		// The fragments prefer P2pItemDTLAct's texts, so those of an earlier product are cleared.
		P2pItemDTLAct.tv_info = P2pItemDTLAct.tv_keep = P2pItemDTLAct.tv_danger = null;
		tv_info = investments.getDescription();
		tv_keep = investments.getGuaranteeInfo();
		tv_danger = investments.getRiskMeasures();
		tv_plan = investments.getProductId();

		p2p_main_lv_item_tv_name.setText(investments.getName());
		p2p_main_lv_item_tv_code.setText(investments.getProductId());
		p2p_main_lv_item_tv_point.setText(investments.getRate() + "%");
		p2p_main_lv_item_tv_time.setText(investments.getPeriod() + "个月");
		p2p_main_lv_item_tv_t2.setText(investments.getT2());
		requestBidInfoAndInvestors();

	}

	/**
	 * Sends two POSTs for the same product. The first asks for the user's bid figures, parsed as
	 * investments and shown in the header under INFO. The second asks for the investor list,
	 * parsed as P2pInvestorsBean and given to fgmt under List, which already exists because
	 * setupData calls InitViewPager first.
	 */
	private void requestBidInfoAndInvestors() {
		header header = new header("user.bidInfo");
		P2pUserBean b = new P2pUserBean();
		b.setProductId(investments.getProductId());
		sendConnectionPOST(P2pRequestBeen.USERBIDINFO, b, header, INFO, false,
				investments.class);

		header h = new header("product.investors");
		P2pUserBean b2 = new P2pUserBean();
		b2.setProductId(investments.getProductId());
		sendConnectionPOST(P2pRequestBeen.PRODUCTINVESTORS, b2, h, this.List,
				false, P2pInvestorsBean.class);

	}

	/**
	 * 初始化切换标签栏
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.p2p_bidreocrd_vPager);
		fragmentList = new ArrayList<Fragment>();

		// The list order is the page index that the tabs and onPageSelected use: 0 payment plan, 1
		// description, 2 guarantee info, 3 risk measures, 4 investor history.
		Fragment lefatmentOne = new P2pItemPlantFgmt();
		Fragment lefatmentTwo = new P2pItemInfoFgmt();
		Fragment lefatmentThree = new P2pItemKeepFgmt();
		Fragment lefatmentFour = new P2pItemDangerFgmt();
		fgmt = new P2pItemAccountHistFgmt(this);

		fragmentList.add(lefatmentOne);
		fragmentList.add(lefatmentTwo);
		fragmentList.add(lefatmentThree);
		fragmentList.add(lefatmentFour);
		fragmentList.add(fgmt);
		// The adapter hands out these same instances, so fgmt is the object shown on page 4.
		mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
				fragmentList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitImageView() {

		cursor = (ImageView) findViewById(R.id.p2p_bidrecord_viewpage_cursor);
		// The cursor's width is the pixel width of the decoded drawable.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();
		// 初始化图片资源
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor inside one fifth of the screen and subtracts 3, using integer
		// division. For a 1080 px screen and a 60 px cursor this gives (216 - 60) / 2 - 3 = 75.
		offset = (screenW / 5 - bmpW) / 2 - 3;// 计算偏移量

		Matrix matrix = new Matrix();
		// The start matrix shifts the cursor a further 30 px left, so in the example it begins at
		// 45 px; later slides are relative to this start.
		matrix.postTranslate(offset - 30, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Serves the fragments from the list it is given, and getCount is that list's size, five here.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> mfragmentList;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentList2) {
			super(fm);
			this.mfragmentList = fragmentList2;
		}

		@Override
		public Fragment getItem(int location) {
			return mfragmentList.get(location);
		}

		@Override
		public int getCount() {
			return mfragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between adjacent tab positions, fixed when the listener is built: two margins
		 * plus the cursor width, so 2 * 75 + 60 = 210 px in the InitImageView example.
		 */
		float one = offset * 2 + bmpW;

		@Override
		public void onPageSelected(int position) {
			// Slides from the previous page's spot to the new one; going from page 1 to page 3
			// moves it from 210 to 630 px. Fill-after keeps the cursor at the end point.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			// Checks the matching tab so that swiping and tapping stay in step. When the checked
			// tab changes, the tab listener in setupData also runs and asks the pager for the same
			// page.
			switch (position) {
			case 0:
				group.check(R.id.p2p_bidrecord_tabs_0);
				break;
			case 1:
				group.check(R.id.p2p_bidrecord_tabs_1);

				break;
			case 2:
				group.check(R.id.p2p_bidrecord_tabs_2);

				break;
			case 3:
				group.check(R.id.p2p_bidrecord_tabs_3);
				break;
			case 4:
				group.check(R.id.p2p_bidrecord_tabs_4);

				break;

			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	@Override
	protected void onFailure(String result, int where) {
	}

	@Override
	protected <T> void onSuccess(String result, int where, T m) {
		// Dispatches on the request code each call was sent with.
		switch (where) {
		case INFO:
			investments bean = (investments) m;
			p2p_main_lv_item_tv_account.setText(bean.getInvestAmount());
			p2p_main_lv_item_tv_account_has.setText(bean.getAlreadyReturn());
			p2p_main_lv_item_tv_account_plan.setText(bean.getExpectedReturn());
			p2p_main_lv_item_tv_account_time.setText(bean.getValueDate());
			break;
		case List:
			P2pInvestorsBean his = (P2pInvestorsBean) m;
			// A null investors response leaves the history page as it is.
			if (his != null) {
				fgmt.setList(his.getRecords());
			}
			break;
		// The loan and guarantee contracts both show the response's contract field, while the
		// service agreement uses its agreement field. Each opens P2pTextAct with a title under
		// "name" and the text under "data"; a null response opens nothing.
		case TEXT1:// 借款合同
			contract contract = (contract) m;
			if (contract != null) {
				Intent intent = new Intent(mContext,
						P2pTextAct.class);
				intent.putExtra("name", "借款合同");
				intent.putExtra("data", contract.getContract());
				startActivity(intent);
			}
			
			break;
		case TEXT2: // 服务协议
			contract = (contract) m;
			if (contract != null) {
				Intent intent = new Intent(mContext,
						P2pTextAct.class);
				intent.putExtra("name", "出借人服务协议");
				intent.putExtra("data", contract.getAgreement());
				
				startActivity(intent);
			}
			
			break;
		case TEXT3: // 保证合同
			contract = (contract) m;
			if (contract != null) {
				Intent intent = new Intent(mContext,
						P2pTextAct.class);
				intent.putExtra("name", "保证合同");
				intent.putExtra("data", contract.getContract());
				
				startActivity(intent);
			}
			break;
		}
		
	}
}
