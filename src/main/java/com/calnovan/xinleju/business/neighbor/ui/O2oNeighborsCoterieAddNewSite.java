/*
 * A form for adding a new activity site, with fields for name, address, distance, phone and
 * opening hours. The distance is picked in a NeighborCoterieDistanceDialog and written into the
 * distance text view. Confirm checks that the name, address and distance are non-empty, turns the
 * distance text into a digits string and submits it through MerchantRequest.createMerchant, using
 * the current community and a category of -1 from otherId. On HTTP 200 with response code 1, it
 * returns the site name under "sitname" with RESULT_OK and finishes.
 */
package com.calnovan.xinleju.business.neighbor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.around.merchant.MerchantRequest;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategory;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.NeighborCoterieDistanceDialog;

public class O2oNeighborsCoterieAddNewSite extends Activity {
	private AQuery aq;
	private TextView distanceTv;
	private EditText detailAddrEd,phoneNumEd,serviceTimeEd,siteNameEd;
	
	/**
	 * Overwritten by each call to findStrOfId or otherId and holds whichever category was built
	 * last.
	 */
	private MerchantCategory merchantCategory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2o_neighbors_coterie_select_new_site);
		aq=new AQuery(this);
		initView();
		initListener();
	}

	private void initView() {
		siteNameEd=(EditText) aq.id(R.id.o2o_neighborsCoterie_selectNewSite_siteName_ed).getView();
		detailAddrEd=(EditText) aq.id(R.id.o2o_neighborsCoterie_selectNewSite_detailAddr_ed).getView();
		distanceTv=(TextView) aq.id(R.id.o2o_neighborsCoterie_selectNewSite_distance_tv).getView();
		phoneNumEd=(EditText) aq.id(R.id.o2o_neighborsCoterie_selectNewSite_contactNumber_tv).getView();
		serviceTimeEd=(EditText) aq.id(R.id.o2o_neighborsCoterie_selectNewSite_openTime_tv).getView();
	}

	private void initListener() {
		aq.id(R.id.o2o_neighborsCoterie_selectNewSite_headerBack_iv).clicked(new View.OnClickListener() {  //取消
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		aq.id(R.id.o2o_neighborsCoterie_addNewSite_distance_lrt).clicked(new View.OnClickListener() {  //距离LinerLayout
			
			@Override
			public void onClick(View v) {
				
				NeighborCoterieDistanceDialog distance=new NeighborCoterieDistanceDialog();
				// The dismiss callback does nothing; only a selection changes the screen, and it
				// replaces the distance text with the chosen string.
				distance.showMydialog(O2oNeighborsCoterieAddNewSite.this, new NeighborCoterieDistanceDialog.OnDialogDismissListener() {
					
					@Override
					public void OnDialogDismiss() {
						
					}
				}, new NeighborCoterieDistanceDialog.OnDialogSelectListener() {
					
					@Override
					public void OnDialogSelect(String distance) {
						aq.id(R.id.o2o_neighborsCoterie_selectNewSite_distance_tv).text(distance);
					}
				});
			
			}
		});
		
		aq.id(R.id.o2o_neighborsCoterie_addNewSite_ok_tv).clicked(new View.OnClickListener() {  //确定
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(siteNameEd.getText().toString())) {
					Toast.makeText(O2oNeighborsCoterieAddNewSite.this, "名称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(detailAddrEd.getText().toString())) {
					Toast.makeText(O2oNeighborsCoterieAddNewSite.this, "地址不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Phone and opening hours are not checked and may be sent empty.
				if (TextUtils.isEmpty(distanceTv.getText().toString())) {
					Toast.makeText(O2oNeighborsCoterieAddNewSite.this, "距离不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Converts the label to a number string. "500米" becomes "500" and "2公里" becomes
				// "2000". Text with neither unit leaves an empty string, which is still submitted.
				String distanceTemp = "";
				if(distanceTv.getText().toString().contains("米")){
					 distanceTemp = distanceTv.getText().toString().trim().replace("米", "");
				}else if(distanceTv.getText().toString().contains("公里")){
					 distanceTemp = distanceTv.getText().toString().trim().replace("公里", "000");
				}
				// The community comes from the stored domain info, not from anything on this form.
				long communityId = GlobalConstants.getDomainInfo().community_id;
				// The description and image arguments are always sent as empty strings.
				AddANewActiveSite(communityId, otherId(),
						siteNameEd.getText().toString(), "", 
						serviceTimeEd.getText().toString(), phoneNumEd.getText().toString(), 
						detailAddrEd.getText().toString(), distanceTemp, "");
			}
		});
	}
	
	/**
	 * Does a linear search of the cached merchant categories for the first exact name match and
	 * wraps its uuid. It falls back to a category with id -1 when the cache is null or no name
	 * matches.
	 */
	public MerchantCategory findStrOfId(String category_name) {
		boolean find_out = false;

		if (GlobalConstants.merchant_category_list != null) {
			int length = GlobalConstants.merchant_category_list.size();
			for (int i = 0; i < length; i++) {
				if (GlobalConstants.merchant_category_list.get(i).category_name.equals(category_name)) {
					merchantCategory = new MerchantCategory(GlobalConstants.merchant_category_list.get(i).uuid);
					find_out = true;
					break;
				}
			}

		}
		if (!find_out) {
			merchantCategory = new MerchantCategory(-1L);
		}
		return merchantCategory;
	}
	
	/**
	 * Always builds the fallback category with id -1, whatever the form holds.
	 */
	public MerchantCategory otherId(){
		merchantCategory = new MerchantCategory(-1L);
		return merchantCategory;
	}
	
	protected void AddANewActiveSite(Long community_id,
			MerchantCategory merchantCategory,String merchant_name,
			String merchant_description,String service_time,
			String phone,String address,String distance,
			String imgs){
			BaseProtocol<O2oResponse> requsest = MerchantRequest.createMerchant(community_id,merchantCategory,merchant_name,
					merchant_description,service_time,phone,address,distance,imgs);
			requsest.callback(new AjaxCallback<O2oResponse>() {
				@Override
				public void callback(String url, O2oResponse response, AjaxStatus status) {
					// A 200 status with a response code other than 1 shows nothing and keeps the
					// form open. A 401 shows the permission message, and every other status shows
					// the network message.
					if (status.getCode() == 200) {
						if(response.code == 1){
							ToastUtil.show(O2oNeighborsCoterieAddNewSite.this, "添加活动地点成功！");
							backParentResult();
						}
					} else if(status.getCode() == 401){
						ToastUtil.show(O2oNeighborsCoterieAddNewSite.this, "您的权限不够！");
					} else {
						ToastUtil.show(O2oNeighborsCoterieAddNewSite.this, "请检查网络！");
					}
				}
			});

			requsest.execute(aq, -1L);
	}
	
	private void backParentResult(){
		// The name was checked on confirm, but it is read again here. If it has been cleared, the
		// activity finishes without setting a result.
		if(!TextUtils.isEmpty(siteNameEd.getText().toString())){
			Intent intent = new Intent();
			intent.putExtra("sitname", siteNameEd.getText().toString());
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
