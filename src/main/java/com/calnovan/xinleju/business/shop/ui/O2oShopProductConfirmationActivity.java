/*
 * Shows an order confirmation screen for one product taken from the "product" intent extra. The
 * user can change the quantity, the payment type and, for home delivery, a date and a time slot,
 * and then submits the order. onCreate reads the product and then calls initHeader, initView and
 * setListener in that order; setListener must come after initView because its handlers use views
 * that initView looks up. buyNum, productAllPrice and payType are shared between the click
 * handlers and addOrders, which copies them into an OrderCreate request. On a response with code
 * 1, addOrders forwards the returned Trade and the total to PayShopActivity.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.entity.Shopping;
import com.calnovan.xinleju.business.shop.entity.ShoppingUUid;
import com.calnovan.xinleju.business.shop.ui.adapter.ShopDuringAdapter;
import com.calnovan.xinleju.common.bean.o2o.OrderCreate;
import com.calnovan.xinleju.common.bean.o2o.OrderCreateResponse;
import com.calnovan.xinleju.common.bean.o2o.Trade;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.CalculateUtil;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class O2oShopProductConfirmationActivity extends Activity {
	/**
	 * buyNum starts at 1. The add handler caps it by both limitNum and productNum, and the
	 * decrement handler never takes it below 1.
	 */
	private int buyNum = 1, limitNum, productNum;
	private BigDecimal productPrice;
	/**
	 * Holds the total that is shown on screen and passed to the payment screen. It starts at the
	 * unit price and is recomputed from buyNum and productPrice on every quantity change.
	 */
	private double productAllPrice;
	private boolean isChoose = false;
	private AQuery aq;
	private View uncomfirmView;
	private TextView name_tv, tel_tv, tv_pay_type, tv_buyNum, tv_total_price,
			tv_delivery_methord, deliveryDate, deliveryTime;
	private EditText address_tv;
	private View choose_pay_type, time_during_lay, date_three_lay;
	private Shopping shopping;
	private Trade trade;
	private ImageView onlineImg,offLineImg;
	private Button btn_plus;
	private O2oShopProductConfirmationEditAddressPop.UserAddress user;
	private WeiXinLoadingDialog loadingDialog;
	/**
	 * Stays at online payment until one of the payment rows wired in setListener is tapped, and is
	 * sent unchanged as payment_type.
	 */
	private Shopping.PaymentType payType = Shopping.PaymentType.ONLINE;
	private PopupWindow timePop,datePop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2o_product_confirmation);
		setTheme(android.R.style.Theme_Holo_Light);
		aq = new AQuery(this);
		// Falling back to an empty Shopping keeps the later field reads from failing on null; the
		// screen then shows that object's default values.
		shopping = (Shopping) getIntent().getSerializableExtra("product");
		if(shopping==null){
			shopping = new Shopping();
		}
		initHeader();
		initView();
		setListener();

	}

	private void initHeader() {
		HeaderUtils headerUtils = new HeaderUtils(aq, "确认订单");
		headerUtils.setLeftImage(R.drawable.header_back,new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		// Any exception in this block is only printed, so every view assigned after the failing
		// step stays unassigned.
		try {
			loadingDialog = new WeiXinLoadingDialog(this);
			// Going through Float.toString keeps the price as it prints, so 9.9f becomes 9.9
			// rather than the float's long binary expansion.
			productPrice = new BigDecimal(Float.toString(shopping.my_price));
			productAllPrice = productPrice.doubleValue();
			limitNum = shopping.limit_count;
			productNum = shopping.inventory;
			uncomfirmView = aq.id(R.id.o2o_product_confirmation_prompt)
					.getView();
			name_tv = aq.id(R.id.o2o_product_confirmation_consignee_name)
					.getTextView();
			tel_tv = aq.id(R.id.o2o_product_confirmation_consignee_tel)
					.getTextView();
			address_tv = aq.id(R.id.o2o_product_confirmation_adress)
					.getEditText();
			
			// Prefills the consignee name, phone and address from the logged-in user when one
			// exists. The address stays editable, and the submit handler requires it to be
			// non-blank.
			if(GlobalConstants.getUserInfo()!=null){
				name_tv.setText(GlobalConstants.getUserInfo().nickname);
				tel_tv.setText(GlobalConstants.getUserInfo().phone_number);
				address_tv.setText(GlobalConstants.getDomainAddress());
			} 
			
			if (GlobalConstants.idType == 1) {
				uncomfirmView.setVisibility(View.VISIBLE);
			} else {
				uncomfirmView.setVisibility(View.GONE);
			}

			aq.id(R.id.o2o_product_confirmation_consignee_layout).clicked(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
			aq.id(R.id.o2o_product_confirmation_product_name).text(
					shopping.goods_name);
			aq.id(R.id.o2o_product_confirmation_product_price).text(
					String.valueOf(productPrice));
			tv_pay_type = aq
					.id(R.id.o2o_product_confirmation_choose_pay_type_tv)
					.getTextView();
			onlineImg = aq
					.id(R.id.o2o_regit_owner_approve_owner_houseowner_img)
					.getImageView();
			offLineImg = aq.id(
					R.id.o2o_regit_owner_approve_owner_houseowner_family_img)
					.getImageView();
			

			tv_buyNum = aq.id(R.id.o2o_product_confirmation_product_num)
					.getTextView();
			tv_buyNum.setText(String.valueOf(buyNum));
			tv_delivery_methord = aq.id(R.id.o2o_product_confirmation_deliverly_methord).getTextView();
			deliveryDate = aq.id(R.id.o2o_product_confirmation_deliverly_home_date_tv).getTextView();
			deliveryTime = aq.id(R.id.o2o_product_confirmation_deliverly_home_time_tv).getTextView();
			// Only home delivery shows the date and time row and wires its pickers, and addOrders
			// requires both values only for this method.
			if(shopping.delivery_method==Shopping.DeliveryMethod.DELIVERY_HOME){
				tv_delivery_methord.setText("送货上门");
				//配送时间
				aq.id(R.id.o2o_product_confirmation_deliverly_time_lay).visible();
				aq.id(R.id.o2o_product_confirmation_deliverly_home_date_lay).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showThreeDate();
					}
				});
				
				aq.id(R.id.o2o_product_confirmation_deliverly_home_time_lay).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showTimeDuring();
					}
				});
			}else if(shopping.delivery_method==Shopping.DeliveryMethod.PROPERTY_RECEIVE){
				tv_delivery_methord.setText("物业自取");
			}
			

			ImageOptions imageOptions =BitmapUtil.getCircleImageOptions(R.drawable.home);
			// Only the first image path is used, requested at the SPEC_160 spec and drawn with
			// circle options.
			String image_first = StringUtil.paserFirstPath(shopping.goods_images);
			String img_url = XyreResApi.getImageUrl(XyreResApi.SPEC_160, false, image_first);
			BitmapUtil.loadImage( aq.id(R.id.o2o_product_confirmation_product_img),
					img_url,imageOptions);
			tv_total_price = aq.id(R.id.o2o_product_confirmation_total_price)
					.getTextView();
			tv_total_price.setText(String.valueOf(productPrice));
			choose_pay_type = aq.id(
					R.id.o2o_regit_owner_approve_owner_list_layout).getView();
			aq.id(R.id.o2o_product_confirmation_choose_pay_type).clicked(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
			aq.id(R.id.o2o_product_confirmation_product_add).clicked(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The purchase limit is checked before the stock. For example, with
							// limitNum 3, productNum 2 and buyNum 2, the stock toast appears; with
							// limitNum 0, the count can never rise above 1.
							if (buyNum >= limitNum) {
								ToastUtil.show(
										O2oShopProductConfirmationActivity.this,
										"每个用户限购数为：" + limitNum);
							} else if (buyNum >= productNum) {
								ToastUtil.show(
										O2oShopProductConfirmationActivity.this,
										"库存数量不足！");
							} else {
								buyNum++;
								// btn_plus lowers the count, so it is made clickable again once
								// the count rises; its pressed background is set only on the step
								// from 1 to 2.
								btn_plus.setClickable(true);
								if (buyNum == 2)
									btn_plus.setBackgroundResource(R.drawable.buy_num_plus_press);
								tv_buyNum.setText(String.valueOf(buyNum));
								productAllPrice = CalculateUtil.mul(buyNum, productPrice);
								tv_total_price.setText(String
										.valueOf(productAllPrice));
							}
						}
					});
			// The add listener above refers to btn_plus, but it reads it only when clicked, and by
			// then this assignment has run.
			btn_plus = aq.id(R.id.o2o_product_confirmation_product_plus)
					.getButton();
			btn_plus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Decrement stops at 1. On reaching 1, the button gets its normal background
					// and is made unclickable until the count rises again.
					if (buyNum > 1) {
						buyNum--;
						if (buyNum == 1){
							btn_plus.setBackgroundResource(R.drawable.buy_num_plus_normal);
							btn_plus.setClickable(false);
						}
						tv_buyNum.setText(String.valueOf(buyNum));
						productAllPrice = CalculateUtil.mul(buyNum, productPrice);
						tv_total_price.setText(String.valueOf(productAllPrice));
					}
				}
			});
			aq.id(R.id.o2o_product_confirmation_submit_btn).clicked(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only the address is checked here; the name and phone are sent as
							// they stand.
							if(address_tv.getText().toString().trim().equals("")){
								ToastUtil.show(O2oShopProductConfirmationActivity.this, "请先填写收货地址");
							}else{
								addOrders();
							}
							

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the consignee fields from user into the views and does nothing while user is null.
	 */
	private void showAddress() {
		if (user != null) {
			name_tv.setText(user.contact);
			tel_tv.setText(user.tel);
			address_tv.setText(user.address);
		}
	}

	/**
	 * Both payment rows swap which check image is visible, set payType and the label, and hide the
	 * choice list.
	 */
	private void setListener() {
		aq.id(R.id.o2o_regit_owner_approve_owner_houseowner).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onlineImg.setVisibility(View.VISIBLE);
						offLineImg.setVisibility(View.GONE);
						tv_pay_type.setText("在线支付");
						payType = Shopping.PaymentType.ONLINE;
						choose_pay_type.setVisibility(View.GONE);
						isChoose = false;

					}
				});
		aq.id(R.id.o2o_regit_owner_approve_owner_houseowner_family).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onlineImg.setVisibility(View.GONE);
						offLineImg.setVisibility(View.VISIBLE);
						tv_pay_type.setText("货到付款");
						payType = Shopping.PaymentType.OFFLINE;
						choose_pay_type.setVisibility(View.GONE);
						isChoose = false;

					}
				});
	}

	
	/**
	 * Each call builds a new layout and PopupWindow. Every slot must keep the "HH:MM-HH:MM" shape,
	 * because isTimeUnsuitable reads characters 6–8 as the end hour.
	 */
	private void showTimeDuring() {

		ArrayList<String> timeDuring = new ArrayList<String>();
		timeDuring.add("08:00-10:00");
		timeDuring.add("10:00-12:00");
		timeDuring.add("12:00-14:00");
		timeDuring.add("14:00-16:00");
		timeDuring.add("16:00-18:00");
		timeDuring.add("18:00-20:00");

		time_during_lay = LayoutInflater.from(this).inflate(
				R.layout.o2o_shopping_time_during_dialog, null);
		TextView tv = (TextView) time_during_lay
				.findViewById(R.id.o2o_shopping_time_during_dialog_title);
		TextView cancle = (TextView) time_during_lay
				.findViewById(R.id.o2o_shopping_time_during_dialog_cancle);
		ListView listView = (ListView) time_during_lay
				.findViewById(R.id.o2o_shopping_time_during_dialog_list);
		tv.setText("请选择时间段");
		// A focusable full-screen popup that is closed either by cancel or by picking a slot.
		timePop = new PopupWindow(time_during_lay,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePop.dismiss();
			}
		});
		ShopDuringAdapter adapter = new ShopDuringAdapter(this) {
			@Override
			public void resultBack(String result) {
				timePop.dismiss();
				deliveryTime.setText(result);
			};
		};
		adapter.setData(timeDuring);
		listView.setAdapter(adapter);
		timePop.showAtLocation(tv_pay_type, Gravity.BOTTOM, 0, 0);
	}
	
	private void showThreeDate() {

		// These date strings are compared with DateUtil.getStringDateShort in isTimeUnsuitable, so
		// both must use the same format.
		ArrayList<String> timeDuring = DateUtil.getThreeDate();

		date_three_lay = LayoutInflater.from(this).inflate(
				R.layout.o2o_shopping_time_during_dialog, null);
		TextView tv = (TextView) date_three_lay
				.findViewById(R.id.o2o_shopping_time_during_dialog_title);
		TextView cancle = (TextView) date_three_lay
				.findViewById(R.id.o2o_shopping_time_during_dialog_cancle);
		ListView listView = (ListView) date_three_lay
				.findViewById(R.id.o2o_shopping_time_during_dialog_list);
		tv.setText("请选择上门日期");
		datePop = new PopupWindow(date_three_lay,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePop.dismiss();
			}
		});
		ShopDuringAdapter adapter = new ShopDuringAdapter(this) {
			@Override
			public void resultBack(String result) {
				// The chosen date is written to deliveryDate, which addOrders reads back.
				datePop.dismiss();
				deliveryDate.setText(result);
			};
		};
		adapter.setData(timeDuring);
		listView.setAdapter(adapter);
		datePop.showAtLocation(tv_pay_type, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds the order from the current fields, validates the delivery date and slot for home
	 * delivery, sends the request, and opens the payment screen on success.
	 */
	private void addOrders() {
		ShoppingUUid shoppingUUid = new ShoppingUUid();
		shoppingUUid.uuid = shopping.uuid;
		OrderCreate ordercreate = new OrderCreate();
		ordercreate.shopping = shoppingUUid;
		ordercreate.quantity = buyNum;
		ordercreate.payment_type = payType;
		if(shopping.delivery_method==Shopping.DeliveryMethod.DELIVERY_HOME){
			String date = deliveryDate.getText().toString();
			if(TextUtils.isEmpty(date)){
				ToastUtil.show(this,"请选择送货上门日期");
				return;
			}
			String time = deliveryTime.getText().toString();
			if(TextUtils.isEmpty(time)){
				ToastUtil.show(this,"请选择送货上门时间段");
				return;
			}
			
			// isTimeUnsuitable returns true when the slot is rejected.
			if(isTimeUnsuitable(date,time)){
				return;
			}
			// The date and the slot are joined with no separator between them.
			ordercreate.to_home_time = new StringBuilder(date).append(time).toString();
			System.out.println("送货上门时间："+ ordercreate.to_home_time);
		}
		ordercreate.buyer_name = name_tv.getText().toString();
		ordercreate.buyer_phone = tel_tv.getText().toString();
		ordercreate.buyer_address = address_tv.getText().toString();
		// The dialog is shown before the request and closed first in the callback whatever the
		// outcome; a null response only closes it and shows no message.
		loadingDialog.show();
		@SuppressWarnings("unchecked")
		BaseProtocol<OrderCreateResponse> request = ShopRequest
				.addShoppingOrder(ordercreate);
		request.callback(new AjaxCallback<OrderCreateResponse>() {
			@Override
			public void callback(String url, OrderCreateResponse response,
					AjaxStatus status) {
				loadingDialog.cancel();
				if (response != null) {
					// Only code 1 counts as success. Any other code shows the server's msg, and
					// the user stays on this screen.
					if(response.code == 1){
						trade = response.data;
						Intent intent = new Intent(O2oShopProductConfirmationActivity.this,
							PayShopActivity.class);
						intent.putExtra("trade", trade);
						// The total passed on is the locally computed productAllPrice, not a value
						// from the response.
						intent.putExtra("shopPrice", productAllPrice);
						intent.putExtra("shopName", shopping.goods_name);
						intent.putExtra("to", "商户");
						startActivity(intent);
					}else{
						ToastUtil.show(O2oShopProductConfirmationActivity.this, response.msg);
					}
				}
			}
		});
		request.execute(aq, -1L);
	}

	/**
	 * Rejects a slot only when the chosen date equals today's. It then compares the current hour
	 * with the slot's end hour: for "14:00-16:00" the end hour is 16, so the slot is rejected from
	 * hour 16 on and accepted at hour 15. Any other date passes.
	 */
	private boolean isTimeUnsuitable(String setDate,String setTime) {
		//取现在的时间，取8点到10点的后面点
		String currentData = DateUtil.getStringDateShort();
		if(setDate.trim().equals(currentData.trim())){
			String currentTime = DateUtil.getHour();
			if(Integer.parseInt(currentTime) >= Integer.parseInt(setTime.trim().substring(6, 8))){
				Toast.makeText(this, "当前时间已经晚于设置的送货时间，请重新设置时间段！",
						Toast.LENGTH_LONG).show();
				return true;
			}
		}
		
		return false;
	}
}
