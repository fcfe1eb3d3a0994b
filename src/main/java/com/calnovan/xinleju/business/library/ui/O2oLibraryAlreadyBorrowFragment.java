/*
 * Shows a paged list of book borrow requests, choosing a row layout and a callback from
 * GlobalConstants.idType. Value 5 uses PropertyCallBack, whose rows show borrower details and
 * buttons that mark a request picked up or returned. Values 1 to 4 use OwnerCallBack, whose rows
 * draw a three-stage timeline. onCreateView must run first, because it creates the AQuery and
 * image options that onActivityCreated uses to build the O2oListViewUtils. That list is reloaded
 * from its first page when the fragment is shown again or after a status change succeeds.
 */
package com.calnovan.xinleju.business.library.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calnovan.xinleju.business.library.LibraryRequest;
import com.calnovan.xinleju.business.library.entity.BorrowBookAllInfo;
import com.calnovan.xinleju.business.library.entity.BorrowBookAllInfoBookmsg;
import com.calnovan.xinleju.business.library.entity.BorrowBookAllResultInfoResponse;
import com.calnovan.xinleju.business.library.entity.BorrowBookRequestState;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.view.O2oListViewUtils;

import java.util.List;

public class O2oLibraryAlreadyBorrowFragment extends Fragment {

	/**
	 * Bound to the inflated root view; both setup methods pass aq.getView() to the list helper,
	 * and the status requests run through the row-level AQuery.
	 */
	private AQuery aq;
	/**
	 * Stays null when idType is outside 1..5, so onHiddenChanged then does nothing.
	 */
	private O2oListViewUtils<BorrowBookAllInfo, BorrowBookAllResultInfoResponse> mListViewUtils;
	
	//create time/get time/return time
	private TextView leftDATA;
	private TextView centerDATA;
	private TextView rightDATA;
	/**
	 * Shown in place of rightDATA for the REQUIRED, BORROWED and EXPIRED statuses.
	 */
	private TextView unKnownRightDATA;
	
	//progress markers for the three stages
	private ImageView leftPic;
	private ImageView centerPic;
	private ImageView rightPic;
	
	/**
	 * Built once in onCreateView and shared by both callbacks for every cover image.
	 */
	private ImageOptions imageOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.o2o_library_already_borrow_layout, container, false);
		aq = new AQuery(getActivity(), view);
		imageOptions = BitmapUtil.getLoadImageOptions(R.drawable.apartment_default_pic, true);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// idType 5 selects the property layout and 1 to 4 the owner layout; any other value (0,
		// negative, above 5) builds no list.
		if (GlobalConstants.idType == 5) {
			setPropertyListView();
		} else if(GlobalConstants.idType < 5 && GlobalConstants.idType > 0) {
			setListView();
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment becomes visible, a set O2oLibraryActivity.bImClick flag is consumed
		// (reset to false) and skips one reload; otherwise the first page is fetched again.
		if (!hidden) {
			if (O2oLibraryActivity.bImClick) {
				O2oLibraryActivity.bImClick = false;
			} else {
				if (mListViewUtils != null) {
					mListViewUtils.reloadFirstPage();
				}
			}
		}
		super.onHiddenChanged(hidden);
	}
	
	private void setPropertyListView() {
		// Differs from setListView only in row layout and callback; initDisplay runs before
		// initData in both.
		mListViewUtils = new O2oListViewUtils<BorrowBookAllInfo, BorrowBookAllResultInfoResponse>(
				getActivity(), this, aq.getView(), R.layout.o2o_library_already_borrow_item,
				LibraryRequest.getBorrowBookMsg(), new PropertyCallBack());
		mListViewUtils.initDisplay();
		mListViewUtils.initData();
	}
	
	private void setListView() {
		mListViewUtils = new O2oListViewUtils<BorrowBookAllInfo, BorrowBookAllResultInfoResponse>(
				getActivity(), this, aq.getView(), R.layout.o2o_library_already_borrow_owner_item,
				LibraryRequest.getBorrowBookMsg(), new OwnerCallBack());
		mListViewUtils.initDisplay();
		mListViewUtils.initData();
	}
	
	class PropertyCallBack implements O2oListViewUtils.Callback<BorrowBookAllInfo, BorrowBookAllResultInfoResponse> {

		@Override
		public String getId(BorrowBookAllInfo itemInfo) {
			// A null uuid yields the string "null", not null.
			return itemInfo.uuid + "";
		}

		@Override
		public void itemClick(int position, final BorrowBookAllInfo itemInfo) {

		}

		@Override
		public void getListDataStart(int offset, int limit) {

		}

		@Override
		public void getListDataFinished(String url,
				BorrowBookAllResultInfoResponse result, AjaxStatus status) {

		}

		@Override
		public O2oListHeader getListHeader(
				BorrowBookAllResultInfoResponse result) {
			// result.data serves as the paging header as well as the holder of the row list.
			return result == null ? null : result.data;
		}

		@Override
		public List<BorrowBookAllInfo> getListData(
				BorrowBookAllResultInfoResponse result) {
			// Returns null when the response or its data is missing.
			return result == null || result.data == null ? null : result.data.borrow_request_list;
		}

		@Override
		public void drawItemView(final AQuery aq, final BorrowBookAllInfo itemInfo,
				int position, View convertView, ViewGroup parent) {

			// With no book, the cover, title and author views keep whatever a recycled row last
			// showed.
			BorrowBookAllInfoBookmsg bookmsg = itemInfo.book;
			
			if (bookmsg != null) {
				String url = XyreResApi.getImageUrl(XyreResApi.SPEC_200,false,bookmsg.cover);
				BitmapUtil.loadImage(aq.id(R.id.o2o_library_alread_borrow_phot), url, imageOptions);
				aq.id(R.id.o2o_library_alread_borrow_title).text(bookmsg.name);
				aq.id(R.id.o2o_library_already_borrow_autho).text("作者："+bookmsg.author);
			}
			
			// itemInfo.user must be non-null here and in the three checks below.
			if(!TextUtils.isEmpty(itemInfo.user.nickname)){
				// replace removes every occurrence of the text "null", even inside a real name.
				aq.id(R.id.o2o_library_already_borrow_borrowuser).text("借阅人："+itemInfo.user.nickname.replace("null", ""));
			}
			
			// Example: city null, community "X", build "3", unit "2", room "501" gives " X 3号楼 2单元
			// 501室", because null + "" becomes "null" and is then stripped.
			if(!TextUtils.isEmpty(itemInfo.user.address)){
				String build = "";
				String unit = "";
				String room = "";
				if (!TextUtils.isEmpty(itemInfo.user.build)) {
					build = itemInfo.user.build + "号楼 ";
				}
				if (!TextUtils.isEmpty(itemInfo.user.unit)) {
					unit = itemInfo.user.unit + "单元 ";
				}
				if (!TextUtils.isEmpty(itemInfo.user.room)) {
					room = itemInfo.user.room + "室";
				}
				String fanghao = (itemInfo.user.city + "").replace("null", "") + " " + (itemInfo.user.community + "").replace("null", "") + " " + build + unit + room;
				aq.id(R.id.o2o_library_already_borrow_house).text("房屋："+fanghao);
			}
			
			if(!TextUtils.isEmpty(itemInfo.user.phone_number)){
				aq.id(R.id.o2o_library_already_borrow_tel).text(itemInfo.user.phone_number.replace("null", ""));
			}
			
			// Each status block sets the time text and shows one of five status views while hiding
			// the other four. A status that matches no block leaves the recycled row unchanged.
			// REQUIRED shows create_time and the pick-up button.
			if ("REQUIRED".equals(itemInfo.borrow_status)) {
				aq.id(R.id.o2o_library_already_borrow_time).text(itemInfo.create_time);
				aq.id(R.id.o2o_library_already_already_borrow_textview).visibility(View.VISIBLE);
				aq.id(R.id.o2o_library_returned_textview).visibility(View.GONE);
				aq.id(R.id.o2o_library_return_textview).visibility(View.GONE);
				aq.id(R.id.o2o_library_returned_textview_past).visibility(View.GONE);
				aq.id(R.id.o2o_librar_past_request).visibility(View.GONE);
			}
			
			// BORROWED shows get_time and the return button.
			if ("BORROWED".equals(itemInfo.borrow_status)) {
				aq.id(R.id.o2o_library_already_borrow_time).text(itemInfo.get_time);
				aq.id(R.id.o2o_library_return_textview).visibility(View.VISIBLE);
				aq.id(R.id.o2o_library_already_already_borrow_textview).visibility(View.GONE);
				aq.id(R.id.o2o_library_returned_textview).visibility(View.GONE);
				aq.id(R.id.o2o_library_returned_textview_past).visibility(View.GONE);
				aq.id(R.id.o2o_librar_past_request).visibility(View.GONE);
			}
			
			// RETURNED shows return_time and no action button.
			if ("RETURNED".equals(itemInfo.borrow_status)) {
				aq.id(R.id.o2o_library_already_borrow_time).text(itemInfo.return_time);
				aq.id(R.id.o2o_library_returned_textview).visibility(View.VISIBLE);
				aq.id(R.id.o2o_library_return_textview).visibility(View.GONE);
				aq.id(R.id.o2o_library_already_already_borrow_textview).visibility(View.GONE);
				aq.id(R.id.o2o_library_returned_textview_past).visibility(View.GONE);
				aq.id(R.id.o2o_librar_past_request).visibility(View.GONE);
			}
			
			// OUT_OF_DATE shows get_time with the overdue label.
			if ("OUT_OF_DATE".equals(itemInfo.borrow_status)) {
				aq.id(R.id.o2o_library_already_borrow_time).text(itemInfo.get_time);
				aq.id(R.id.o2o_library_returned_textview_past).visibility(View.VISIBLE);
				aq.id(R.id.o2o_librar_past_request).visibility(View.GONE);
				aq.id(R.id.o2o_library_already_already_borrow_textview).visibility(View.GONE);
				aq.id(R.id.o2o_library_returned_textview).visibility(View.GONE);
				aq.id(R.id.o2o_library_return_textview).visibility(View.GONE);
			}
			
			// EXPIRED shows create_time with the expired-request label.
			if ("EXPIRED".equals(itemInfo.borrow_status)) {
				aq.id(R.id.o2o_library_already_borrow_time).text(itemInfo.create_time);
				aq.id(R.id.o2o_library_returned_textview_past).visibility(View.GONE);
				aq.id(R.id.o2o_librar_past_request).visibility(View.VISIBLE);
				aq.id(R.id.o2o_library_already_already_borrow_textview).visibility(View.GONE);
				aq.id(R.id.o2o_library_returned_textview).visibility(View.GONE);
				aq.id(R.id.o2o_library_return_textview).visibility(View.GONE);
			}
			
			// 取书(改变状态为已借出)
			aq.id(R.id.o2o_library_already_already_borrow_textview).clicked(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BorrowBookRequestState state = new BorrowBookRequestState();
							// Listeners are attached on every draw, whatever the status; only the
							// visible button can be tapped. The request asks the server to set
							// this row's uuid to the borrowed state.
							LibraryRequest.borrowerRequests(
									state.BORROWED,	itemInfo.uuid)
									.callback(new AjaxCallback<O2oResponse>() {
										@Override
										public void callback(String url,
												O2oResponse object,
												AjaxStatus status) {
											// code 1 counts as success; a null response (for
											// example a failed request) falls into the failure
											// toast. On success the first page is reloaded so the
											// row redraws with its new status.
											if (object !=null && object.code == 1) {
												CommonUtil.toast(Toast.LENGTH_SHORT,
														"借出操作成功");
												mListViewUtils.reloadFirstPage();
											} else {
												CommonUtil.toast(Toast.LENGTH_SHORT,
														"借出操作失败");
											}
											// Hands the result on to AjaxCallback's own handling
											// after the toast.
											super.callback(url, object, status);
										}

									}).execute(aq);
						}
					});

			// 归还操作(变更状态为已归还)
			aq.id(R.id.o2o_library_return_textview).clicked(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BorrowBookRequestState state = new BorrowBookRequestState();
							// Same flow as the pick-up button, but requests the returned state.
							LibraryRequest.borrowerRequests(
									state.RETURNED,
									itemInfo.uuid)
									.callback(new AjaxCallback<O2oResponse>() {

										@Override
										public void callback(String url,
												O2oResponse object,
												AjaxStatus status) {
											if (object!=null && object.code == 1) {
												CommonUtil.toast(Toast.LENGTH_SHORT,
														"归还操作成功");
												mListViewUtils.reloadFirstPage();
											} else {
												CommonUtil.toast(Toast.LENGTH_SHORT,
														"归还操作失败");
											}
											super.callback(url, object, status);
										}

									}).execute(aq);
						}
					});
		}

	}
	
	/**
	 * Uses the same paging and data plumbing as PropertyCallBack, but draws a timeline instead of
	 * borrower details and offers no actions.
	 */
	class OwnerCallBack implements O2oListViewUtils.Callback<BorrowBookAllInfo, BorrowBookAllResultInfoResponse> {

		@Override
		public String getId(BorrowBookAllInfo itemInfo) {
			return itemInfo.uuid + "";
		}

		@Override
		public void itemClick(int position, final BorrowBookAllInfo itemInfo) {

		}

		@Override
		public void getListDataStart(int offset, int limit) {

		}

		@Override
		public void getListDataFinished(String url,
				BorrowBookAllResultInfoResponse result, AjaxStatus status) {

		}

		@Override
		public O2oListHeader getListHeader(
				BorrowBookAllResultInfoResponse result) {
			return result == null ? null : result.data;
		}

		@Override
		public List<BorrowBookAllInfo> getListData(
				BorrowBookAllResultInfoResponse result) {
			return result == null || result.data == null ? null : result.data.borrow_request_list;
		}

		@Override
		public void drawItemView(AQuery aq, BorrowBookAllInfo itemInfo,
				int position, View convertView, ViewGroup parent) {

			// The owner layout uses its own view ids, so these differ from the property row's ids.
			BorrowBookAllInfoBookmsg bookmsg = itemInfo.book;
			if (bookmsg != null) {
				String url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, bookmsg.cover);
				BitmapUtil.loadImage(aq.id(R.id.o2o_library_alread_borrow_pic), url, imageOptions);
				aq.id(R.id.o2o_library_alread_borrow_booktit).text(bookmsg.name);
				aq.id(R.id.o2o_library_already_borrow_authorhh).text("作者："+bookmsg.author);
			}
			
			// The fragment fields are overwritten for each row drawn, so after drawing they refer
			// to the last row's views only.
			leftDATA = (TextView) convertView.findViewById(R.id.tv_time_left);
			centerDATA = (TextView) convertView.findViewById(R.id.tv_time_cener);
			rightDATA = (TextView) convertView.findViewById(R.id.tv_time_right);
			unKnownRightDATA = (TextView) convertView.findViewById(R.id.tv_time_right_unknown);
			
			leftPic = (ImageView) convertView.findViewById(R.id.iv_progress_left);
			centerPic = (ImageView) convertView.findViewById(R.id.iv_progress_mid);
			rightPic = (ImageView) convertView.findViewById(R.id.iv_progress_right);
			
			// Hides all seven views first, so each status branch shows only its own pieces. A
			// status that matches no branch ends up with the whole timeline hidden.
			leftDATA.setVisibility(View.GONE);
			centerDATA.setVisibility(View.GONE);
			rightDATA.setVisibility(View.GONE);
			unKnownRightDATA.setVisibility(View.GONE);
			leftPic.setVisibility(View.GONE);
			centerPic.setVisibility(View.GONE);
			rightPic.setVisibility(View.GONE);
			
			String created_time = itemInfo.create_time;
			String gotten_time = itemInfo.get_time;
			String returned_time = itemInfo.return_time;
			
			if ("REQUIRED".equals(itemInfo.borrow_status)) {
				leftDATA.setVisibility(View.VISIBLE);
				centerDATA.setVisibility(View.VISIBLE);
				leftPic.setVisibility(View.VISIBLE);
				unKnownRightDATA.setVisibility(View.VISIBLE);
				
				// An empty time leaves the text a recycled row last held. substring(5) drops the
				// first five characters: a 16-character value keeps its last 11. A non-empty value
				// shorter than five characters throws StringIndexOutOfBoundsException.
				if (!TextUtils.isEmpty(created_time)) {
					leftDATA.setText(created_time.substring(5, created_time.length()));
				}
				// REQUIRED marks only the first stage; the center slot shows the fixed unknown
				// text, and the right slot shows the unknown placeholder.
				centerDATA.setText("未知");
			} else if ("BORROWED".equals(itemInfo.borrow_status)) {
				leftDATA.setVisibility(View.VISIBLE);
				centerDATA.setVisibility(View.VISIBLE);
				unKnownRightDATA.setVisibility(View.VISIBLE);
				leftPic.setVisibility(View.VISIBLE);
				centerPic.setVisibility(View.VISIBLE);
				
				if (!TextUtils.isEmpty(created_time)) {
					leftDATA.setText(created_time.substring(5, created_time.length()));
				}
				
				if (!TextUtils.isEmpty(gotten_time)) {
					centerDATA.setText(gotten_time.substring(5, gotten_time.length()));
				} else {
					centerDATA.setText("未知");
				}
			} else if ("RETURNED".equals(itemInfo.borrow_status)) {
				// RETURNED marks all three stages and uses rightDATA, so unKnownRightDATA stays
				// hidden. An empty returned_time leaves rightDATA with a recycled row's earlier
				// text.
				leftDATA.setVisibility(View.VISIBLE);
				centerDATA.setVisibility(View.VISIBLE);
				rightDATA.setVisibility(View.VISIBLE);
				leftPic.setVisibility(View.VISIBLE);
				centerPic.setVisibility(View.VISIBLE);
				rightPic.setVisibility(View.VISIBLE);
				
				if (!TextUtils.isEmpty(created_time)) {
					leftDATA.setText(created_time.substring(5, created_time.length()));
				}
				if (!TextUtils.isEmpty(gotten_time)) {
					centerDATA.setText(gotten_time.substring(5, gotten_time.length()));
				} else {
					centerDATA.setText("未知");
				}
				if (!TextUtils.isEmpty(returned_time)) {
					rightDATA.setText(returned_time.substring(5, returned_time.length()));
				}
			} else if ("EXPIRED".equals(itemInfo.borrow_status)) {
				// EXPIRED marks only the first stage; the center slot shows a fixed
				// expired-request text in place of a pick-up time.
				leftDATA.setVisibility(View.VISIBLE);
				centerDATA.setVisibility(View.VISIBLE);
				unKnownRightDATA.setVisibility(View.VISIBLE);
				leftPic.setVisibility(View.VISIBLE);
				
				if (!TextUtils.isEmpty(created_time)) {
					leftDATA.setText(created_time.substring(5, created_time.length()));
				}
				
				centerDATA.setText("请求已过期");
			} else if ("OUT_OF_DATE".equals(itemInfo.borrow_status)) {
				// OUT_OF_DATE marks two stages, and rightDATA shows the fixed overdue text while
				// the right marker stays hidden.
				leftDATA.setVisibility(View.VISIBLE);
				centerDATA.setVisibility(View.VISIBLE);
				rightDATA.setVisibility(View.VISIBLE);
				leftPic.setVisibility(View.VISIBLE);
				centerPic.setVisibility(View.VISIBLE);
				
				if (!TextUtils.isEmpty(created_time)) {
					leftDATA.setText(created_time.substring(5, created_time.length()));
				}
				if (!TextUtils.isEmpty(gotten_time)) {
					centerDATA.setText(gotten_time.substring(5, gotten_time.length()));
				} else {
					centerDATA.setText("未知");
				}
				rightDATA.setText("过期未归还");
			}
			
		}
	}
}
