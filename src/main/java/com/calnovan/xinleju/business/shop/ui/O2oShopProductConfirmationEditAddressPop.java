/*
 * A full-screen popup form that collects a contact name, phone and address. The constructor
 * inflates the form and wires its back and OK buttons, and show() builds the PopupWindow and
 * displays it anchored to the view given to the constructor. OK checks name, then phone, then
 * address, stopping with a toast at the first empty one. When all three are filled, it copies them
 * into userAddress, passes that to backResult and dismisses the window. backResult does nothing
 * unless it is overridden, so the entered address reaches other code only through an override.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.ToastUtil;

public class O2oShopProductConfirmationEditAddressPop {
	private AQuery aq;
	private View view;
	/**
	 * The activity passed to this instance's constructor, used for toasts.
	 */
	private Context context;
	PopupWindow popupWindow;
	View rootView;
	EditText name_et,tel_et,address_et;
	/**
	 * A single instance is overwritten on each successful OK, so any holder of a reference sees
	 * later edits.
	 */
	UserAddress userAddress = new UserAddress();
	Button okBtn;

	/**
	 * The view argument is used only later, as the anchor in show(); the title falls back to an
	 * empty string when null.
	 */
	public O2oShopProductConfirmationEditAddressPop(Activity context,
			View view,String title) {
		this.context = context;
		this.view = view;
		
		rootView = LayoutInflater.from(context).inflate(
				R.layout.o2o_product_confirmation_edit_user_address, null);// 主layout
		aq = new AQuery(context,rootView);
		HeaderUtils headerUtils = new HeaderUtils(aq, title==null?"":title);
		headerUtils.setLeftImage(R.drawable.header_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// popupWindow exists only after show(), so back before that does nothing.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		name_et = aq.id(R.id.o2o_shop_edit_address_contact).getEditText();
		tel_et = aq.id(R.id.o2o_shop_edit_address_tel).getEditText();
		address_et = aq.id(R.id.o2o_shop_edit_address_address).getEditText();
		okBtn = aq.id(R.id.o2o_shop_edit_address_ok_btn).getButton();
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = name_et.getText().toString();
				// TextUtils.isEmpty does not trim, so a field holding only spaces passes this
				// check.
				if (TextUtils.isEmpty(name)) {
					ToastUtil.show(O2oShopProductConfirmationEditAddressPop.this.context, "请填写联系人姓名！");
				} else {
					String tel = tel_et.getText().toString();
					if (TextUtils.isEmpty(tel)) {
						ToastUtil.show(O2oShopProductConfirmationEditAddressPop.this.context, "请填写联系人电话！");
					} else {
						String address = address_et.getText().toString();
						if (TextUtils.isEmpty(address)) {
							ToastUtil.show(O2oShopProductConfirmationEditAddressPop.this.context, "请填写收货地址！");
						} else {
								userAddress.contact = name;
								userAddress.tel = tel;
								userAddress.address = address;
								backResult(userAddress);
								popupWindow.dismiss();
							
						}
					}
				}

			}
		});

	}

	@SuppressWarnings("deprecation")
	public void show() {
		// Each call creates a new window and replaces the reference, so back and OK dismiss only
		// the most recently shown window.
		popupWindow = new PopupWindow(rootView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
	}

	public void backResult(UserAddress user) {

	}

	/**
	 * A non-static inner class, so each instance belongs to an enclosing popup; the activity holds
	 * one as its user field.
	 */
	public class UserAddress {
		public String address;
		public String contact;
		public String tel;
	}

}
