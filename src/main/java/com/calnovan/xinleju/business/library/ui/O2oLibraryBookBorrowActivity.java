/*
 * Shows one book from the library shelf with the signed-in user's details, fetches the borrow and
 * return dates from the server, and submits a borrow request with those dates. onCreate wires the
 * click handlers in initDisplay, reads the "ifo" extra, and then runs initData, which fills the
 * views, builds the result dialog and starts getBorrowTime. The time array filled by that fetch is
 * shared with borrowBookUploding, which returns early until the array is set. btnFlag blocks a
 * second confirm tap while a request is in flight.
 */
package com.calnovan.xinleju.business.library.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.library.LibraryRequest;
import com.calnovan.xinleju.business.library.entity.BorrowBookComment;
import com.calnovan.xinleju.business.library.entity.BorrowBookCommentUuid;
import com.calnovan.xinleju.business.library.entity.BorrowPlanBook;
import com.calnovan.xinleju.business.library.entity.LibrearBorrowInfo;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.framework.ui.BaseActivity;

/**
 * 图书借阅：点击o2o图书馆中的图书之后跳到的页面
 *
 */
public class O2oLibraryBookBorrowActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * The book passed in under the "ifo" extra. It must be set before initData runs, because every
	 * book field shown there is read from it.
	 */
	private LibrearBorrowInfo ifo;

	/** 借阅时间 */
	private TextView o2oLibraryBookborrowGetbooktime;
	/** 归还时间 */
	private TextView o2oLibraryBookborrowReturnbooktime;
	/** 确认借阅 */
	private boolean btnFlag;
	/**
	 * Dialog shown when the borrow call returns code 1. Back and outside taps cannot close it, so
	 * its positive button is the way out, and that button also finishes this activity.
	 */
	private O2oDialog dialog;
	/**
	 * Raw server dates: [0] is the borrow date and [1] the return date. It stays null until
	 * getBorrowTime gets a response with data, and borrowBookUploding checks that null.
	 */
	private String[] time;
	/**
	 * Display forms of the same two dates: characters from index 5 on, with at most one leading
	 * zero removed.
	 */
	private  String[] timeBook;
	private AQuery aq;
	private ImageView headerLeftButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(android.R.style.Theme_Holo_Light);
		setContentView(R.layout.o2o_library_bookborrow_layout);
		aq = new AQuery(this);
		
		
		// initDisplay only looks up views and attaches listeners, so it can run before ifo is
		// read.
		initDisplay();
		Bundle bundle = getIntent().getExtras();
		ifo = (LibrearBorrowInfo) bundle.getSerializable("ifo");
		aq.id(R.id.header_right_button).image(R.drawable.icon_pop_message).visibility(android.view.View.VISIBLE);
		initData();
	}
	
	private void initData() {
		UserInfo userInfo = GlobalConstants.getUserInfo();
		ImageOptions imageOptions = BitmapUtil.getLoadImageOptions(R.drawable.apartment_default_pic, true);
		String url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, ifo.getCover());
		BitmapUtil.loadImage(aq.id(R.id.o2o_library_bookborrow_photo), url, imageOptions);
		headerLeftButton = (ImageView) this.findViewById(R.id.header_left_button);
		aq.id(R.id.o2o_library_bookborrow_borrowuser).text("借阅人："+userInfo.id_name);
		aq.id(R.id.o2o_library_already_borrow_tel).text(userInfo.phone_number);
		aq.id(R.id.o2o_library_bookborrow_house).text("房屋："+GlobalConstants.getDomainAddress());
		aq.id(R.id.o2o_library_bookborrow_booktitle).text(ifo.getName());
		aq.id(R.id.o2o_library_bookborrow_grade).text("豆瓣评分："+ifo.getDouban_score());
		aq.id(R.id.o2o_library_bookborrow_author).text("作者："+ifo.getAuthor());
		aq.id(R.id.o2o_library_bookborrow_type).text(ifo.getTag());
		aq.id(R.id.o2o_library_bookborrow_content).text(ifo.getDesc());
		aq.id(R.id.o2o_library_bookborrow_price).text(ifo.getPrice());
		aq.id(R.id.header_title).text("图书借阅");
		
headerLeftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				O2oLibraryBookBorrowActivity.this.finish();
				
			}
		});
		aq.id(R.id.header_right_button).clicked(new OnClickListener() {
			//右上角消息按钮
			@Override
			public void onClick(View v) {
				IndexActivity.openImExt(O2oLibraryBookBorrowActivity.this);
			}
		});
		dialog = new O2oDialog(this);
		/** 点击弹框的确定后关闭dialog */
		dialog.setOnPositiveListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// The date fetch starts last. Until it answers, confirm taps are turned back by the null
		// check in borrowBookUploding.
		getBorrowTime();
	}

	/**
	 * 初始化控件
	 */
	private void initDisplay() {
		o2oLibraryBookborrowGetbooktime = (TextView) aq.id(R.id.o2o_library_bookborrow_getbooktime).getView();
		o2oLibraryBookborrowGetbooktime.setOnClickListener(this);
		o2oLibraryBookborrowReturnbooktime = (TextView) aq.id(R.id.o2o_library_bookborrow_returnbooktime).getView();
		o2oLibraryBookborrowReturnbooktime.setOnClickListener(this);
		aq.find(R.id.o2o_library_bookborrow_ensureborrow).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.o2o_library_bookborrow_ensureborrow:
			//确认借阅
			if (!btnFlag) {
				// Set before sending so that further taps are ignored. The early return in
				// borrowBookUploding and its response callback both clear it again.
				btnFlag = true;
				borrowBookUploding();
			}
			break;
		}
	}

	/**
	 * 借阅图书上传，按钮点击后执行
	 */
	private void borrowBookUploding() {
		// 借阅时间尚未获取到
		if (time == null) {
			// Cleared so the user can tap again once the dates have arrived.
			btnFlag = false;
			return;
		}
		
		BorrowBookComment borrowBook = new BorrowBookComment();
		BorrowBookCommentUuid bUuid = new BorrowBookCommentUuid();
		bUuid.uuid = ifo.getUuid();
		borrowBook.book = bUuid;
		// Each date gets " 00:00" appended, so the request carries the server's date plus a
		// midnight time.
		borrowBook.reservation_time = time[0]+" 00:00";
		borrowBook.return_time = time[1]+" 00:00";
		LibraryRequest.borrowerBook(borrowBook).callback(new AjaxCallback<O2oResponse>() {
			
			@Override
			public void callback(String url, O2oResponse object, AjaxStatus status) {
				// A null response shows neither dialog nor toast, but the flag below is still
				// cleared.
				if (object != null) {
					// Code 1 shows the dialog, and confirming it leaves this screen. Any other code
					// only toasts the server message and stays here.
					if (object.code == 1) {
						dialog.show();
						
					} else {
						CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
					}
				}
				// Cleared for every outcome, so confirm works again after a failed or refused
				// request.
				btnFlag = false;
				super.callback(url, object, status);
			}
		}).execute(aq, -1L);

}
	/**获取借阅时间*/
	private void getBorrowTime(){
		LibraryRequest.getBorrowPlanBook().callback(new AjaxCallback<BorrowPlanBook>() {
			
			@Override
			public void callback(String url, BorrowPlanBook object, AjaxStatus status) {
				// Both arrays are filled only when the response has data; otherwise time stays
				// null and confirm does nothing.
				if(object!=null&&object.data!=null){
					time=new String[2];
					timeBook=new String[2];
					time[0]=object.data.now_date;
					time[1]=object.data.after_date;
					// substring(5) drops the first five characters, then getStr drops a single
					// leading '0', so a remainder starting "03" is shown starting "3".
					timeBook[0]=getStr(object.data.now_date.substring(5));
					timeBook[1]=getStr(object.data.after_date.substring(5));
					o2oLibraryBookborrowGetbooktime.setText(timeBook[0]);
					o2oLibraryBookborrowReturnbooktime.setText(timeBook[1]);
				}
				super.callback(url, object, status);
			}
		}).execute(aq, -1L);
	}
	/** 去掉开头的0 */
	private String getStr(String str){
		// Only the first character is checked, so at most one zero goes: "007" becomes "07".
		if("0".equals(str.substring(0, 1))){
			str=str.substring(1);
		}
		return str;
	
	}
}
