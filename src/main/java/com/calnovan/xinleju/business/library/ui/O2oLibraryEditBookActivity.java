/*
 * Edits an existing library book. The launching intent carries the book as a serializable
 * LibrearBorrowInfo under the extra "ifo", and the form is prefilled from it, from the logged-in
 * user and from the global domain address. Picking a gallery image uploads it at once, and the
 * returned fid becomes the cover. Confirming validates the form, copies it into bookContent and
 * sends an update keyed by the book's uuid. The loading dialog is shown before each network step
 * and dismissed on every outcome path. A new cover reaches the update only if its upload has
 * finished before confirm is tapped.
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
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.business.library.LibraryRequest;
import com.calnovan.xinleju.business.library.entity.LibraryInfoResponse;
import com.calnovan.xinleju.business.library.entity.LibraryRedactBook;
import com.calnovan.xinleju.business.library.entity.LibrearBorrowInfo;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.NetUtil;
import com.calnovan.xinleju.common.widget.ImImageView;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑图书信息
 */
public class O2oLibraryEditBookActivity extends Activity implements View.OnClickListener{

	/**
	 * Request code for the gallery pick; onActivityResult handles only results carrying this code.
	 */
	private static final int RESULT_LOAD_IMAGE = 558953;
	private ImageView cover;
	private AQuery aq;
	private WeiXinLoadingDialog loadingDialog;
	private RelativeLayout coverBut;
	private TextView sureBut;
	/**
	 * Book being edited; supplies the prefilled values, the current cover and the uuid that
	 * comitData sends.
	 */
	private LibrearBorrowInfo ifo;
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
	
	/**
	 * Created in initData with the existing cover, filled from the form in setContent and read by
	 * comitData.
	 */
	private LibraryRedactBook bookContent;
	/**
	 * Local file path of the picked image; used both for the upload and for decoding the preview
	 * once the upload succeeds.
	 */
	private String picturePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2o_library_add_book_layout);
		aq = new AQuery(this);
		loadingDialog = new WeiXinLoadingDialog(this);
		// The dialog cannot be dismissed by the user, so every path that shows it must dismiss it
		// itself.
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Precondition: the intent must have extras with "ifo" set, because initData dereferences
		// ifo without a null check.
		Bundle bundle = getIntent().getExtras();
		ifo = (LibrearBorrowInfo) bundle.getSerializable("ifo");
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
		// Shows the current cover at the 200 size spec, with the default apartment picture as the
		// placeholder.
		ImageOptions imageOptions = BitmapUtil.getLoadImageOptions(R.drawable.apartment_default_pic, true);
		String url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, ifo.getCover());
		BitmapUtil.loadImage(aq.id(R.id.o2o_library_bookadd_photo),  url, imageOptions);
		// Precondition: a user must be logged in, since nickname and phone_number are read without
		// a null check.
		UserInfo userInfo = GlobalConstants.getUserInfo();
		sureBut.setOnClickListener(this);
		coverBut.setOnClickListener(this);
		bookContent = new LibraryRedactBook();
		// Address and contact fields come from the global domain address and the user, not from
		// the book; an empty source leaves the field untouched.
		if (!TextUtils.isEmpty(GlobalConstants.getDomainAddress())) {
			etSetAddress.setText(GlobalConstants.getDomainAddress());
		}
		if (!TextUtils.isEmpty(userInfo.nickname)) {
			etSetLinkman.setText(userInfo.nickname);
		}
		if (!TextUtils.isEmpty(userInfo.phone_number)) {
			etSetPhonenum.setText(userInfo.phone_number);
		}
		if (!TextUtils.isEmpty(ifo.getName())) {
			etSetBookname.setText(ifo.getName());
		}
		if (!TextUtils.isEmpty(ifo.getDouban_score())) {
			etSetDouban.setText(ifo.getDouban_score());
		}
		if (!TextUtils.isEmpty(ifo.getAuthor())) {
			etSetAuthor.setText(ifo.getAuthor());
		}
		if (!TextUtils.isEmpty(ifo.getTag())) {
			etSetTag.setText(ifo.getTag());
		}
		if (!TextUtils.isEmpty(ifo.getDesc())) {
			etSetContent.setText(ifo.getDesc());
		}
		if (!TextUtils.isEmpty(ifo.getPrice())) {
			etSetPrice.setText(ifo.getPrice());
		}
		if (!TextUtils.isEmpty(ifo.getStock())) {
			etSetBooknum.setText(ifo.getStock());
		}
		// With no existing cover, bookContent's cover stays unset until an upload succeeds.
		if (!TextUtils.isEmpty(ifo.getCover())) {
			bookContent.setCover(ifo.getCover());
		}
	}

	private void initHead() {
		aq.id(R.id.header_title).text("图书编辑");
		aq.id(R.id.header_right_button).visibility(View.VISIBLE).background(R.drawable.main_header_im);
		ImImageView.mark(aq.id(R.id.header_right_button).getView());
		aq.id(R.id.header_left_button).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows the dialog before setContent, which dismisses it on each validation failure or
		// leaves it for comitData's callback.
		case R.id.tv_addbook_button:
			if (NetUtil.checkNetWork(this)) {
				loadingDialog.show();
				setContent();
			}else {
				CommonUtil.toast(Toast.LENGTH_SHORT, "添加失败，请检查您的网络！");
			}
			break;
		case R.id.rl_bookadd_photo:
			// Opens the system picker over images in external media storage.
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, RESULT_LOAD_IMAGE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks, missing data and other request codes fall through to the superclass
		// unchanged.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Resolves the picked content URI to a file path through the MediaStore DATA column.
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			cursor.close();
			if (NetUtil.checkNetWork(this)) {
				loadingDialog.show();
				// The path may be empty, so the dialog shown just above must be dismissed before
				// returning.
				if (TextUtils.isEmpty(picturePath)) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "请选择本地图片！");
					loadingDialog.dismiss();
					return;
				}
				// On success the fid replaces the cover and the preview is decoded from the local
				// file instead of being downloaded again; on failure the previous cover is kept.
				XyreResApi.postImage(picturePath).callback(new AjaxCallback<PostImageResponse>() {

							@Override
							public void callback(String url, PostImageResponse object, AjaxStatus status) {
								if (object != null && object.fid != null) {
									bookContent.setCover(object.fid);
									loadingDialog.dismiss();
									cover.setImageBitmap(BitmapFactory.decodeFile(picturePath));
									CommonUtil.toast(Toast.LENGTH_SHORT, "书籍封面上传成功！");
								}else {
									loadingDialog.dismiss();
									CommonUtil.toast(Toast.LENGTH_SHORT, "上传书籍封面失败！");
								}
								super.callback(url, object, status);
							}
						}).execute(aq, -1L);
			}else {
				CommonUtil.toast(Toast.LENGTH_SHORT, "无法上传图片请检查您的网络！");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Digits only, and because of the star it also accepts the empty string: "12" and "" give
	 * true, "1.2" gives false.
	 */
	public  boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
	
	/**
	 * Sends only name, score, author, tag, description, price, count, cover and the original
	 * book's uuid; the linkman, phone and address stored on bookContent are not passed.
	 */
	private void comitData() {
		LibraryRequest.updateBook(bookContent.getName(), bookContent.getDouban_score(), bookContent.getAuthor(),
				bookContent.getTag(), bookContent.getDesc(), bookContent.getPrice(),
				bookContent.getBooknum(), bookContent.getCover(),ifo.getUuid()).callback(new AjaxCallback<LibraryInfoResponse>() {
					@Override
					public void callback(String url, LibraryInfoResponse object,
							AjaxStatus status) {
						// Only code 1 counts as success; the activity then closes, while any other
						// response or a null object keeps the form open for another try.
						if (object != null && object.code==1) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "编辑成功！");
							loadingDialog.dismiss();
							finish();
							super.callback(url, object, status);
						}else {
							CommonUtil.toast(Toast.LENGTH_SHORT, "编辑失败！");
							loadingDialog.dismiss();
						}
					}
					
				}).execute(aq, -1L);
	}

	
	/**
	 * @param num_str
	 * @param isScore
	 * @return 		0:正常
	 * 				1:金额.2位小数
	 * 				2:不正常
	 */
	public int getNum(String num_str,boolean isScore){
		// Returns 0 for a whole number under the limit (score below 10, price below 10000), 1 for
		// a decimal with a digits-only integer part and one or two fractional digits, and 2
		// otherwise. Callers reject only 2. The limit applies only to whole numbers, so "25.5"
		// gives 1 for either kind.
		int result=1;
		// Trace: "3.14" splits into "3" and "14" and stays 1; "3.145" has three fractional digits
		// and gives 2; "3." splits into one part and gives 2; ".5" has an empty integer part and
		// gives 2.
		if(num_str.contains(".")){
			String[] arr=num_str.split("\\.");
			if(arr.length==2&&arr[1].length()<3&&arr[0].matches( "[0-9]+" )&&arr[1].matches( "[0-9]+" )){
			}else{
				result=2;
			}
		}else{
			if(isScore){
				if(num_str.matches( "[0-9]+" )){
					// BigInteger keeps long digit strings from overflowing; "9" gives 0 and "10"
					// gives 2.
					if(new BigInteger(num_str).compareTo(BigInteger.valueOf(10))<0){
						result=0;
					}else {
						result=2;
					}
				}else {
					result=2;
				}
			}else {
				if(num_str.matches( "[0-9]+" )){
					// "9999" gives 0 and "10000" gives 2.
					if(new BigInteger(num_str).compareTo(BigInteger.valueOf(10000))<0){
						result=0;
					}else {
						result=2;
					}
				}else {
					result=2;
				}
			}
		}
		return result;
	}
	
	private void setContent() {
		String linkman = etSetLinkman.getText().toString().trim();
		String phonenum = etSetPhonenum.getText().toString().trim();
		String address = etSetAddress.getText().toString().trim();
		String bookname = etSetBookname.getText().toString().trim();
		String douban = etSetDouban.getText().toString().trim();
		String author = etSetAuthor.getText().toString().trim();
		String tag = etSetTag.getText().toString().trim();
		String content = etSetContent.getText().toString().trim();
		String price = etSetPrice.getText().toString().trim();
		String num = etSetBooknum.getText().toString().trim();
		// All ten fields are required after trimming, so input made only of spaces counts as
		// empty.
		if(TextUtils.isEmpty(linkman)
				||TextUtils.isEmpty(phonenum)
				||TextUtils.isEmpty(address)
				||TextUtils.isEmpty(bookname)
				||TextUtils.isEmpty(douban)
				||TextUtils.isEmpty(author)
				||TextUtils.isEmpty(tag)
				||TextUtils.isEmpty(content)
				||TextUtils.isEmpty(price)
				||TextUtils.isEmpty(num)){
			CommonUtil.toast(Toast.LENGTH_SHORT, "有资料未填写！");
			loadingDialog.dismiss();
			return ;
		}
		if(getNum(douban,true)==2){
			CommonUtil.toast(Toast.LENGTH_SHORT, "评分输入有误！");
			loadingDialog.dismiss();
			return ;
		}
		if(getNum(price,false)==2){
			CommonUtil.toast(Toast.LENGTH_SHORT, "价格输入有误！");
			loadingDialog.dismiss();
			return ;
		}
		// Non-numeric or overflowing input becomes 0 and fails the check below, as a negative
		// count does: "abc" and "99999999999" both give 0. The trimmed string, not the parsed
		// count, is what gets stored.
		int count;
		try {
			count = Integer.parseInt(num);
		} catch (NumberFormatException e) {
			count = 0;
		}
		if(count<1){
			CommonUtil.toast(Toast.LENGTH_SHORT, "图书至少一本！");
			loadingDialog.dismiss();
			return ;
		}
		
		bookContent.setLinkman(linkman);
		bookContent.setAuthor(author);
		bookContent.setBooknum(num);
		bookContent.setDesc(content);
		bookContent.setDouban_score(douban);
		bookContent.setHourse(address);
		bookContent.setName(bookname);
		bookContent.setPhone(phonenum);
		bookContent.setPrice(price);
		bookContent.setTag(tag);
		
		// Final check on the assembled object; on failure the dialog is dismissed here, otherwise
		// it stays up until comitData's callback.
		if (!bookContent.isIntegrity()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "有资料未填写！");
			loadingDialog.dismiss();
		}else {
			comitData();
		}
	}
}
