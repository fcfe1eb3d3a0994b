/*
 * Shows a shop management screen whose two entries open the around-merchant manager and the
 * group-buying shopping screen, and fills in their pending-review counts from a count request.
 * onCreate sets the layout and binds the header and click handlers in initdispaly. It then calls
 * setData, which asks for counts only for the two id types it checks, and showData writes them
 * only for ID_SHANGJIA.
 */
package com.calnovan.xinleju.common.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.bean.o2o.CountManger;
import com.calnovan.xinleju.common.protocol.XyreO2oApi;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.wuye.WuyeAroundManagerActivity;

public class ShopMangerActivity extends Activity {

	AQuery aq;
	TextView merchant_count_tv;
	TextView shopping_count_tv;
	TextView book_count_tv;
	TextView delivery_count_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before any content is set, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_manager);
		aq = new AQuery(this);
		initdispaly();
		setData();
	}
	
	private void initdispaly(){
		
		// The header's left image closes this screen.
		new HeaderUtils(aq, R.string.shop_manager).setLeftImage(R.drawable.header_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		merchant_count_tv = aq.id(R.id.around_shopping_manger_tv).getTextView();
		shopping_count_tv = aq.id(R.id.shopping_group_buy_tv).getTextView();
		aq.id(R.id.around_shopping_manger_lay).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShopMangerActivity.this, WuyeAroundManagerActivity.class));
				
			}
		});
		
		aq.id(R.id.shopping_group_buy_lay).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SwitchUtils.switchShoping(ShopMangerActivity.this);
				
			}
		});
	}
	
	private void setData(){
		 // Other id types send no request, so the count views keep their layout text.
		 if (GlobalConstants.idType == GlobalConstants.ID_WUYE || GlobalConstants.idType == GlobalConstants.ID_SHANGJIA) {
				BaseProtocol<CountManger> request = XyreO2oApi.getMangerCount();
					request.callback(new AjaxCallback<CountManger>() {
						@Override
						public void callback(String url, CountManger object, AjaxStatus status) {
								// Only status 200 shows counts; any other status shows a toast
								// asking the user to check the network.
								if(status.getCode() == 200){
									showData(object);
								}else{
									ToastUtil.show(ShopMangerActivity.this, "请检查网络！");
								}
						}
					});
				 request.execute(aq,-1);  
			}
	}
	
	private void showData(CountManger countManger){
		if(GlobalConstants.idType == GlobalConstants.ID_SHANGJIA){
			// Each count is shown with a pending-review suffix; for ID_WUYE the response arrives
			// but nothing is written.
			merchant_count_tv.setText(countManger.unaudited_merchant+"个待审核");
			shopping_count_tv.setText(countManger.unaudited_shopping+"个待审核");
		}
	}

}
