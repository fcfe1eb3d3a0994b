/*
 * Shows the library's book list through O2oListViewUtils, with counters and per-row actions that
 * depend on GlobalConstants.idType. onActivityCreated creates the list helper with
 * SetListViewCallBack, which draws each row and refreshes the shelf and borrowed tab labels from
 * each response, storing the counts in static fields. The list reloads from page one in onStart
 * and whenever the fragment is shown again, except when O2oLibraryActivity.bImClick is set; in
 * that case the flag is cleared instead of reloading. Borrow taps are routed by idType: 0 opens
 * registration, 1 shows an auth tip, 2 to 4 open the borrow screen with a LibrearBorrowInfo copy,
 * and 5 to 7 show a refusal toast.
 */
package com.calnovan.xinleju.business.library.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.auth.TipAuthDialog;
import com.calnovan.xinleju.business.account.register.RegisterActivity;
import com.calnovan.xinleju.business.library.LibraryRequest;
import com.calnovan.xinleju.business.library.entity.LibraryBookInfo;
import com.calnovan.xinleju.business.library.entity.LibraryInfoResponse;
import com.calnovan.xinleju.business.library.entity.LibrearBorrowInfo;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.view.O2oListViewUtils;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.List;

/**
 * 书架界面
 * 
 *
 */
public class O2oLibraryBookrackFragment extends Fragment {

	private static final String TAG = "O2oLibraryBookrackFragment";
	private View view;
	private AQuery aq;
	private ImageOptions imageOptions;
	private LinearLayout addBookButton;
	private O2oListViewUtils<LibraryBookInfo, LibraryInfoResponse> mListViewUtils;
	private TextView borrowed;
	private TextView librarynum;
	private Activity myActivity;
	/**
	 * Static, so these counts are shared across instances of the class. They keep their last
	 * values until a response with data replaces them.
	 */
	public static String total_count;
	public static String borrowed_count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.o2o_library_bookrack_layout, container, false);
		// This AQuery is scoped to the fragment's root view. The tab labels below are instead
		// looked up through the activity.
		aq = new AQuery(getActivity(), view);
		imageOptions = BitmapUtil.getLoadImageOptions(R.drawable.apartment_default_pic, true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Cached for the row click handlers, which start screens and show dialogs and toasts on
		// it.
		myActivity=getActivity();
		addBookButton = (LinearLayout) view.findViewById(R.id.ll_o2o_library_bookrack_addnewbook);
		DebugLog.i(TAG, "当前用户权限="+GlobalConstants.idType);
		// getListData writes to borrowed and librarynum, which are assigned a few lines below,
		// after the list helper is created.
		setListView();
		addBook();
		new AQuery(getActivity()).id(R.id.o2o_library_bookrack_radiobutton).text("书架");
		new AQuery(getActivity()).id(R.id.o2o_library_alreadyborrow_radiobutton).text("已借");
		borrowed = (TextView) getActivity().findViewById(R.id.o2o_library_alreadyborrow_radiobutton);
		librarynum = (TextView) getActivity().findViewById(R.id.o2o_library_bookrack_radiobutton);
		if (5 == GlobalConstants.idType) {//只有图书管理员权限才可以添加书籍
			addBookButton.setVisibility(View.VISIBLE);
		}else{
			addBookButton.setVisibility(View.GONE);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		// bImClick skips exactly one reload and is consumed here, so the start after that reloads
		// normally.
		if(O2oLibraryActivity.bImClick){
			O2oLibraryActivity.bImClick=false;
		} else {
			// Guarded because the helper is created only in onActivityCreated.
			if (mListViewUtils != null) {
				mListViewUtils.reloadFirstPage();
			}
		}
		super.onStart();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// The same one-shot skip as in onStart, applied only when the fragment becomes visible.
		if(!hidden){
			if(O2oLibraryActivity.bImClick){
				O2oLibraryActivity.bImClick=false;
			} else {
				if (mListViewUtils != null) {
					mListViewUtils.reloadFirstPage();
				}
			}
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * 点击添加新书按钮后的操作
	 */
	private void addBook() {
		aq.id(R.id.o2o_library_bookrack_addnewbook).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), O2oLibraryAddBookActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * listView发起请求控件
	 */
	private void setListView() {
		// The helper gets the row layout, the book list request and the callback that maps each
		// response to rows.
		mListViewUtils = new O2oListViewUtils<LibraryBookInfo, LibraryInfoResponse>(getActivity(), this, aq.getView(), R.layout.o2o_library_bookrack_item, LibraryRequest.getBookList(), new SetListViewCallBack());
		mListViewUtils.initDisplay();
		mListViewUtils.initData();
	}

	/**
	 * SetListViewCallBack 用于设置ListView显示
	 */
	class SetListViewCallBack implements O2oListViewUtils.Callback<LibraryBookInfo, LibraryInfoResponse> {

		@Override
		public String getId(LibraryBookInfo itemInfo) {
			// Concatenating with "" always yields a String, and yields "null" for a null uuid.
			return "" + itemInfo.uuid;
		}

		@Override
		public void itemClick(int position, LibraryBookInfo itemInfo) {

		}

		@Override
		public void drawItemView(AQuery aq, final LibraryBookInfo itemInfo, int position, View convertView, ViewGroup parent) {
			String url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, itemInfo.cover);
			BitmapUtil.loadImage(aq.id(R.id.o2o_library_bookrack_photo), url, imageOptions);
			aq.id(R.id.o2o_library_bookrack_booktitle).text(itemInfo.name);
			aq.id(R.id.o2o_library_bookrack_grade).text("豆瓣评分" + itemInfo.douban_score);
			aq.id(R.id.o2o_library_bookrack_author).text("作者：" + itemInfo.author);
			aq.id(R.id.o2o_library_bookrack_type).text(itemInfo.tag);
			aq.id(R.id.o2o_library_bookrack_content).text(itemInfo.desc);
			// Stock arrives as text. It is parsed only for non-admin users below.
			String storks = itemInfo.stock;
			aq.id(R.id.tv_stock).text("库存(" + storks + ")");
			// All three action views start hidden because row views can be reused through
			// convertView; exactly one of them is then made visible.
			aq.id(R.id.o2o_library_bookrack_borrow_textview).visibility(View.GONE);
			aq.id(R.id.o2o_library_bookrack_borrow_textview1).visibility(View.GONE);
			aq.id(R.id.o2o_library_bookrack_borrow_textview_stork).visibility(View.GONE);
			if (5 == GlobalConstants.idType) {
				aq.id(R.id.o2o_library_bookrack_borrow_textview1).visibility(View.VISIBLE);
			} else {

				// stock must be a decimal integer string here: "3" shows the borrow action, while
				// "0" shows the out-of-stock view.
				if (Integer.parseInt(storks) > 0) {

					aq.id(R.id.o2o_library_bookrack_borrow_textview).visibility(View.VISIBLE);
				} else {

					aq.id(R.id.o2o_library_bookrack_borrow_textview_stork).visibility(View.VISIBLE);
				}
			}

			// The row's item is stored as the view tag and read back on click, so a reused view
			// acts on the book it currently shows.
			aq.id(R.id.o2o_library_bookrack_borrow_textview).tag(itemInfo).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LibraryBookInfo itemInfo = (LibraryBookInfo) v.getTag();
					String string = ((TextView) v).getText().toString().trim();
					// The action runs only when the trimmed label reads 借阅.
					if ("借阅".equals(string)) {
						switch (GlobalConstants.idType) {
						case 0://未登录
							Intent intent1 = new Intent(myActivity, RegisterActivity.class);
							myActivity.startActivity(intent1);
							myActivity.onBackPressed();
							break;

						case 1://未认证
							TipAuthDialog tipAuthDialog = new TipAuthDialog(myActivity);
							tipAuthDialog.show();
							break;

						// Cases 2, 3 and 4 open the borrow screen; idType values with no case do
						// nothing.
						case 2:
							borrowBookStart(itemInfo);
							break;

						case 3:
							borrowBookStart(itemInfo);
							break;

						case 4:
							borrowBookStart(itemInfo);
							break;

						case 5://图书管理员
							CustomToast.makeText(myActivity, "您没有借阅权限!", 1000L).show();
							break;

						case 6:
							CustomToast.makeText(myActivity, "您没有借阅权限!", 1000L).show();
							break;

						case 7:
							CustomToast.makeText(myActivity, "您没有借阅权限!", 1000L).show();
							break;

						}
					}
				}
			});

			// Visible only when idType is 5 at draw time. Like the borrow view, it carries the
			// row's item as its tag.
			aq.id(R.id.o2o_library_bookrack_borrow_textview1).tag(itemInfo).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LibraryBookInfo itemInfo = (LibraryBookInfo) v.getTag();
					TextView textV = (TextView) v;
					String string = textV.getText().toString().trim();
					Intent intent = null;
					if ("编辑".equals(string)) {
						intent = new Intent(getActivity(), O2oLibraryEditBookActivity.class);
					}
					// 对象传值
					LibrearBorrowInfo ifo = getBorrowInfo(itemInfo);
					Bundle bundle = new Bundle();
					// 第一个参数 表示传递值的名字 第二个参数表示对应值
					bundle.putSerializable("ifo", ifo);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});
		}

		@Override
		public List<LibraryBookInfo> getListData(LibraryInfoResponse result) {
			// Counters change only when the response has data; otherwise the earlier counts stay
			// on the tabs.
			if (result != null && result.data != null) {
				total_count = result.data.total_count;
				borrowed_count = result.data.borrowed_count;
				borrowed.setText("已借(" + borrowed_count + ")");
				librarynum.setText("书架(" + total_count + ")");
			}
			return result != null && result.data != null ? result.data.book_list : null;
		}

		@Override
		public O2oListHeader getListHeader(LibraryInfoResponse result) {
			// result.data is returned as the header, so the data type is an O2oListHeader as well
			// as the holder of book_list.
			return result == null ? null : result.data;
		}

		@Override
		public void getListDataStart(int page, int pageSize) {

		}

		@Override
		public void getListDataFinished(String url, LibraryInfoResponse result, AjaxStatus status) {
		}

	}

	/**
	 * 对象传值
	 */
	private LibrearBorrowInfo getBorrowInfo(LibraryBookInfo ifo) {
		// Copies each book field one at a time into the Serializable form that travels in intent
		// extras.
		LibrearBorrowInfo broif = new LibrearBorrowInfo();
		broif.setAuthor(ifo.author);
		broif.setCover(ifo.cover);
		broif.setDesc(ifo.desc);
		broif.setDouban_score(ifo.douban_score);
		broif.setName(ifo.name);
		broif.setPrice(ifo.price);
		broif.setStock(ifo.stock);
		broif.setTag(ifo.tag);
		broif.setUuid(ifo.uuid);
		return broif;
	}

	/**
	 * 准备去借阅图书，这一步包含对象传值类
	 */
	private void borrowBookStart(LibraryBookInfo itemInfo) {

		// The "ifo" key must match what O2oLibraryBookBorrowActivity reads in onCreate.
		Intent intent = new Intent(getActivity(), O2oLibraryBookBorrowActivity.class);
		// 对象传值
		LibrearBorrowInfo ifo = getBorrowInfo(itemInfo);
		Bundle bundle = new Bundle();
		// 第一个参数 表示传递值的名字 第二个参数表示对应值
		bundle.putSerializable("ifo", ifo);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

}
