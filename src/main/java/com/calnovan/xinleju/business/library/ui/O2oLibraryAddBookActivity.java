/*
 * Android screen that collects a new library book's details, uploads a cover picked from the
 * gallery and submits the book through LibraryRequest.createBook. Picking a cover goes from the
 * pick intent to onActivityResult, which resolves the file path through MediaStore, uploads it and
 * stores the returned fid in bookContent. Tapping confirm shows the loading dialog, then
 * setContent validates the fields, fills bookContent and calls comitData, which closes the screen
 * on success. The cover upload and the final submission share bookContent, so a cover uploaded
 * earlier is what gets submitted. Each branch that ends a step dismisses the shared loading
 * dialog.
 */
package com.calnovan.xinleju.business.library.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.business.library.LibraryRequest;
import com.calnovan.xinleju.business.library.entity.LibraryInfoResponse;
import com.calnovan.xinleju.business.library.entity.LibraryRedactBook;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.NetUtil;
import com.calnovan.xinleju.common.widget.ImImageView;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

public class O2oLibraryAddBookActivity extends Activity implements
		android.view.View.OnClickListener {
	private AQuery aq;
	private TextView sureBut;
	private EditText etSetLinkman;
	private EditText etSetPhonenum;
	private EditText etSetAddress;
	private EditText etSetBookname;
	private EditText etSetDouban;
	private EditText etSetAuthor;
	private EditText etSetTag;
	private EditText etSetContent;
	private EditText etSetPrice;
	private EditText etSetBooknum;
	private RelativeLayout coverBut;
	private ImageView cover;
	private WeiXinLoadingDialog loadingDialog;
	/**
	 * Created in initData and filled from two places: the cover fid comes from the upload
	 * callback, the text fields from setContent.
	 */
	private LibraryRedactBook bookContent;
	/**
	 * Request code that ties the gallery pick started in onClick to its result in
	 * onActivityResult.
	 */
	private static final int RESULT_LOAD_IMAGE = 558953;
	/**
	 * Path of the most recently picked image; the upload callback reads it again to decode the
	 * preview.
	 */
	private String picturePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2o_library_add_book_layout);
		aq = new AQuery(this);
		loadingDialog = new WeiXinLoadingDialog(this);
		// The dialog cannot be dismissed by the user, so it stays up until a validation branch or
		// a network callback dismisses it.
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		initView();
	}

	private void initView() {
		initHead();
		coverBut = (RelativeLayout) findViewById(R.id.rl_bookadd_photo);
		cover = (ImageView) findViewById(R.id.o2o_library_bookadd_photo);
		sureBut = (TextView) findViewById(R.id.tv_addbook_button);
		etSetLinkman = (EditText) findViewById(R.id.et_set_linkman);
		etSetPhonenum = (EditText) findViewById(R.id.et_set_phonenum);
		etSetAddress = (EditText) findViewById(R.id.et_set_address);
		etSetBookname = (EditText) findViewById(R.id.et_set_bookname);
		etSetDouban = (EditText) findViewById(R.id.et_set_douban);
		etSetAuthor = (EditText) findViewById(R.id.et_set_author);
		etSetTag = (EditText) findViewById(R.id.et_set_tag);
		etSetContent = (EditText) findViewById(R.id.et_set_content);
		etSetPrice = (EditText) findViewById(R.id.et_set_price);
		etSetBooknum = (EditText) findViewById(R.id.et_set_booknum);
		initData();
	}

	private void initData() {
		sureBut.setOnClickListener(this);
		coverBut.setOnClickListener(this);
		bookContent = new LibraryRedactBook();
		// Contact fields are prefilled only when the stored values are non-empty; otherwise the
		// layout's own text is kept.
		UserInfo userInfo = GlobalConstants.getUserInfo();
		if (!TextUtils.isEmpty(GlobalConstants.getDomainAddress())) {
			etSetAddress.setText(GlobalConstants.getDomainAddress());
		}
		if (!TextUtils.isEmpty(userInfo.nickname)) {
			etSetLinkman.setText(userInfo.nickname);
		}
		if (!TextUtils.isEmpty(userInfo.phone_number)) {
			etSetPhonenum.setText(userInfo.phone_number);
		}
	}

	private void initHead() {
		aq.id(R.id.header_title).text("添加图书");
		aq.id(R.id.header_right_button).visibility(View.VISIBLE)
				.background(R.drawable.main_header_im);
		ImImageView.mark(aq.id(R.id.header_right_button).getView());
		aq.id(R.id.header_left_button).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				O2oLibraryAddBookActivity.this.finish();

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_addbook_button:
			// The dialog is shown before validation starts, so every rejecting branch in
			// setContent has to dismiss it.
			if (NetUtil.checkNetWork(this)) {
				loadingDialog.show();
				setContent();
			} else {
				CommonUtil.toast(Toast.LENGTH_SHORT, "添加失败，请检查您的网络！");
			}
			break;
		case R.id.rl_bookadd_photo:
			// The picked image comes back through onActivityResult with RESULT_LOAD_IMAGE.
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, RESULT_LOAD_IMAGE);
			break;
		default:
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// Reset so that a failed lookup cannot reuse the path from an earlier pick.
			picturePath = null;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// The DATA column can be missing, null or empty for some image sources. The
				// empty check below stops the upload in that case.
				if (cursor.moveToFirst() && columnIndex >= 0) {
					picturePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			// The upload starts as soon as an image is chosen, not when the form is submitted.
			if (NetUtil.checkNetWork(this)) {
				loadingDialog.show();
				if (TextUtils.isEmpty(picturePath)) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "请选择本地图片！");
					loadingDialog.dismiss();
					return;
				}

				XyreResApi.postImage(picturePath).callback(
						new AjaxCallback<PostImageResponse>() {
							@Override
							public void callback(String url,
									PostImageResponse object, AjaxStatus status) {
								// A response without a fid counts as a failure; bookContent keeps
								// any cover from an earlier successful upload.
								if (object == null || object.fid == null) {
									loadingDialog.dismiss();
									CommonUtil.toast(Toast.LENGTH_SHORT, "上传书籍封面失败,请重试！");
								} else {
									bookContent.setCover(object.fid);
									loadingDialog.dismiss();
									// The preview is decoded from the local file only after the
									// server has accepted the upload.
									cover.setImageBitmap(BitmapFactory
											.decodeFile(picturePath));
									CommonUtil.toast(Toast.LENGTH_SHORT, "书籍封面上传成功！");
								}
								super.callback(url, object, status);
							}
						}).execute(aq, -1L);

			} else {
				CommonUtil.toast(Toast.LENGTH_SHORT, "无法上传图片请检查您的网络！");
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks a numeric input: 0 for a whole number below the limit
	 * (10 when tell is set, else 10000), 1 for a decimal with at most two
	 * fraction digits, 2 for invalid input.
	 */
	public int getNum(String num, boolean tell) {
		// Worked cases: "8.25" splits into "8" and "25" and gives 1; "8.255" has three fraction
		// digits and gives 2. ".5" has an empty whole part and gives 2, and "5." gives 2 because
		// split drops the trailing empty part. The empty string gives 2. With tell set, "9" gives
		// 0 and "10" gives 2. A decimal skips the limit, so "99.9" gives 1 even with tell.
		int flag = 2;
		if (num.contains(".")) {
			String[] parts = num.split("\\.");
			if (parts.length == 2 && parts[1].length() < 3
					&& parts[0].matches("[0-9]+") && parts[1].matches("[0-9]+")) {
				flag = 1;
			}
		} else if (tell) {
			// parseDigits keeps a very long digit string such as "99999999999" from throwing; it
			// turns into Integer.MAX_VALUE and fails the limit.
			if (num.matches("[0-9]+") && parseDigits(num) < 10) {
				flag = 0;
			}
		} else {
			if (num.matches("[0-9]+") && parseDigits(num) < 10000) {
				flag = 0;
			}
		}
		return flag;
	}

	/**
	 * Parses a string of digits; values too large for an int give Integer.MAX_VALUE.
	 */
	private static int parseDigits(String digits) {
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	private void comitData() {
		// Only the book fields and the cover fid are sent here; the linkman, phone and address
		// that setContent stores are not passed to createBook.
		LibraryRequest
				.createBook(bookContent.getName(),
						bookContent.getDouban_score(),
						bookContent.getAuthor(), bookContent.getTag(),
						bookContent.getDesc(), bookContent.getPrice(),
						bookContent.getBooknum(), bookContent.getCover())
				.callback(new AjaxCallback<LibraryInfoResponse>() {
					@Override
					public void callback(String url,
							LibraryInfoResponse object, AjaxStatus status) {
						// A code of 1 means success. On failure the server's msg is shown when
						// there is a response; a null response only closes the dialog.
						if (object == null || object.code != 1) {
							if (object != null) {
								CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
							}
							loadingDialog.dismiss();
						} else {
							CommonUtil.toast(Toast.LENGTH_SHORT, "添加图书成功！");
							loadingDialog.dismiss();
							finish();
							// The base callback runs only on the success path.
							super.callback(url, object, status);
						}
					}

				}).execute(aq, -1L);

	}

	private void setContent() {
		// Every field is trimmed, so input that is only whitespace counts as empty.
		String linkman = etSetLinkman.getText().toString().trim();
		String phonenum = etSetPhonenum.getText().toString().trim();
		String address = etSetAddress.getText().toString().trim();
		String bookname = etSetBookname.getText().toString().trim();
		String douban = etSetDouban.getText().toString().trim();
		String author = etSetAuthor.getText().toString().trim();
		String tag = etSetTag.getText().toString().trim();
		String desc = etSetContent.getText().toString().trim();
		String price = etSetPrice.getText().toString().trim();
		String booknum = etSetBooknum.getText().toString().trim();
		// The format checks run before the empty check. Because getNum("") returns 2 and an empty
		// booknum fails the digit pattern, an empty score, price or count shows its own format
		// message instead of the missing-data message.
		if (getNum(douban, true) == 2) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "评分输入有误！");
			loadingDialog.dismiss();
		} else if (getNum(price, false) == 2) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "价格输入有误！");
			loadingDialog.dismiss();
		} else if (!booknum.matches("[0-9]+") || parseDigits(booknum) < 1) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "图书至少一本！");
			loadingDialog.dismiss();
		} else if (TextUtils.isEmpty(linkman) || TextUtils.isEmpty(phonenum)
				|| TextUtils.isEmpty(address) || TextUtils.isEmpty(bookname)
				|| TextUtils.isEmpty(douban) || TextUtils.isEmpty(author)
				|| TextUtils.isEmpty(tag) || TextUtils.isEmpty(desc)
				|| TextUtils.isEmpty(price) || TextUtils.isEmpty(booknum)) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "有资料未填写！");
			loadingDialog.dismiss();

		} else {
			bookContent.setLinkman(linkman);
			bookContent.setAuthor(author);
			bookContent.setBooknum(booknum);
			bookContent.setDesc(desc);
			bookContent.setDouban_score(douban);
			bookContent.setHourse(address);
			bookContent.setName(bookname);
			bookContent.setPhone(phonenum);
			bookContent.setPrice(price);
			bookContent.setTag(tag);
			// Final gate on the filled bookContent, which by now also holds any uploaded cover;
			// comitData is called only when it passes.
			if (!bookContent.isIntegrity()) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "有资料未填写！");
				loadingDialog.dismiss();
			} else {
				comitData();
			}

		}

	}

}
