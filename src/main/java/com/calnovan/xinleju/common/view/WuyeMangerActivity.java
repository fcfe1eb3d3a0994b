/*
 * Property-manager dashboard. onCreate sets up the header and the entry rows that open the house,
 * inspection, user, delivery and library screens, then requests pending-item counts from the
 * server. The request is sent only for the ID_WUYE and ID_SHANGJIA roles, and its result is
 * displayed only for ID_WUYE, as pending-review counts for deliveries and book borrowing. The text
 * views are looked up before the request goes out, so the callback can fill them.
 */
package com.calnovan.xinleju.common.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.tenement.HouseCheckHomeActivity;
import com.calnovan.xinleju.business.apartment.tenement.HouseManagerActivity;
import com.calnovan.xinleju.business.apartment.tenement.UserManagerActivity;
import com.calnovan.xinleju.business.library.ui.O2oLibraryActivity;
import com.calnovan.xinleju.common.bean.o2o.CountManger;
import com.calnovan.xinleju.common.protocol.XyreO2oApi;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.ToastUtil;

public class WuyeMangerActivity extends Activity {
	
	AQuery aq;
	TextView delivery_count_tv,book_count_tv,merchant_count_tv,shopping_count_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuye_manger);
		aq = new AQuery(this);
		initdispaly();
		setData();
	}
	
	private void initdispaly(){
		new HeaderUtils(aq,R.string.wuye_manager).setLeftImage(R.drawable.header_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		delivery_count_tv = aq.id(R.id.delivery_manger_tv).getTextView();
		book_count_tv = aq.id(R.id.book_manger_tv).getTextView();
		merchant_count_tv = aq.id(R.id.around_shopping_manger_tv).getTextView();
		shopping_count_tv = aq.id(R.id.shopping_group_buy_tv).getTextView();
		aq.id(R.id.house_manger_lay).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WuyeMangerActivity.this, HouseManagerActivity.class);
				startActivity(intent);
			}
		});
		aq.id(R.id.wuye_exam_lay).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WuyeMangerActivity.this, HouseCheckHomeActivity.class);
				startActivity(intent);
			}
		});
		aq.id(R.id.user_manger_lay).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WuyeMangerActivity.this, UserManagerActivity.class);
				startActivity(intent);
			}
		});
		aq.id(R.id.delivery_manger_lay).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 selects the management path in SwitchUtils, so only ID_WUYE users in
				// their current community get through; everyone else sees a dialog or a toast.
				SwitchUtils.switchDelivery(WuyeMangerActivity.this, v,1);
			}
		});
		aq.id(R.id.book_manger_lay).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WuyeMangerActivity.this, O2oLibraryActivity.class));
			}
		});
	}
	private void setData(){
		//物管以上
		if (GlobalConstants.idType == GlobalConstants.ID_WUYE || GlobalConstants.idType == GlobalConstants.ID_SHANGJIA) {
			BaseProtocol<CountManger> requests = XyreO2oApi.getMangerCount();
			requests.callback(new AjaxCallback<CountManger>() {
				@Override
				public void callback(String url, CountManger object, AjaxStatus status) {
					// Any status other than 200 ends in the check-network toast and leaves the
					// count views unchanged.
					if(status.getCode()==200){
						showData(object);
					}else{
						ToastUtil.show(WuyeMangerActivity.this, "请检查网络！");
					}
				}
			});
			requests.execute(aq, -1L);
		}
	}
	private void showData(CountManger obj){
		// ID_SHANGJIA users reach this method too but get no counts. For ID_WUYE, each text is the
		// count plus a suffix, for example 3 becomes "3个待审核".
		if (GlobalConstants.idType == GlobalConstants.ID_WUYE) {
			delivery_count_tv.setText(obj.unaudited_collection+"个待审核");
			book_count_tv.setText(obj.unaudited_borrow_request+"个待审核");
		}
	}
}
