/*
 * Shows one merchant's details: description, service hours, address, phone, a cover image and a
 * grid of all its images. The merchant comes from the "merchant" intent extra or, when that is
 * absent, from a request keyed by the "uuid" extra. Both paths end in showResult. When the "bWuye"
 * extra is true, a status picker and submit button let the user set the merchant to unlisted or
 * listed. selSale is shared by showResult, the picker and submit: it starts from the merchant's
 * status, changes on each pick and decides which request auditMerchant sends.
 */
package com.calnovan.xinleju.business.around.merchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.around.merchant.MerchantRequest;
import com.calnovan.xinleju.business.around.merchant.entity.Merchant;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.FontSizeUtils;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonGridAdapter;
import com.calnovan.xinleju.common.view.CommonImgZoomActivity;
import com.calnovan.xinleju.common.widget.LoadingDialog;
import com.calnovan.xinleju.common.widget.MenuItem;
import com.calnovan.xinleju.common.widget.PopupMenu;
import com.calnovan.xinleju.framework.ui.ConfirmCallDialog;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

public final class AroundShopDetailActivity extends Activity {

	private static final String TAG = AroundShopDetailActivity.class.getSimpleName();

	private AQuery aq;
    /**
     * Assigned only when the merchant must be fetched; getMerchantDetail's callback is its only
     * user.
     */
    LoadingDialog loadingDialog;
	private ImageOptions imageOptions;
    private ImageOptions gridImageOptions;
    
    private GridView mGridView;
    private CommonGridAdapter<String> mGridAdapter;
    /**
     * Set from the "bWuye" extra; true shows the status picker and submit controls.
     */
    boolean bWuye;

	private BaseProtocol<MerchantResponse> request;
	/**
	 * -1 when the "uuid" extra is absent; auditMerchant sends this value as text.
	 */
	long mMerchantUuid;
    Merchant mMerchant;
    
    /**
     * Index into saleStatus: 0 is unlisted, 1 is listed.
     */
    int selSale;
	/**
	 * Labels for the picker, in selSale order: index 0 reads unlisted, index 1 reads listed.
	 */
	private static final String saleStatus[] = {"未上架", "已上架"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, because the window feature cannot be changed once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_detail);
		aq = new AQuery(this);
		initDisplay(savedInstanceState);
	}
	

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}


	private void initDisplay(Bundle savedInstanceState) {
		mMerchantUuid = getIntent().getLongExtra("uuid", -1);
		mMerchant = (Merchant)getIntent().getSerializableExtra("merchant");
		bWuye = getIntent().getBooleanExtra("bWuye", false);
		
		new HeaderUtils(aq, R.string.shop_detail).setLeftImage(R.drawable.header_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
        aq.id(R.id.around_detail_time).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
        aq.id(R.id.around_detail_addr).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
        aq.id(R.id.around_detail_tel).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A call confirmation opens only when a phone number is present; an empty
						// number makes the tap do nothing.
						if (!TextUtils.isEmpty(mMerchant.phone)) {
							new ConfirmCallDialog(AroundShopDetailActivity.this,
									mMerchant.phone).show();
						}
					}
				});
        
        // Without a merchant extra, the dialog covers the screen until getMerchantDetail delivers
        // data or shows its retry state.
        if (mMerchant == null) {
        	loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
    		loadingDialog.show();
        	getMerchantDetail();
        }
        
		// Cover and grid images use separate options, each with its own placeholder drawable.
		imageOptions = BitmapUtil.getLoadImageOptions(R.drawable.around_image_default, true);
		gridImageOptions = BitmapUtil.getLoadImageOptions(R.drawable.around_grid_default, true);
		
		mGridView = aq.id(R.id.around_detail_grid).getGridView();
        mGridAdapter = new CommonGridAdapter<String>(this,
				mGridView, R.layout.around_detail_grid_item,
				new CommonAdapterCallback<String>() {

					@Override
					public String getId(String item) {
						return null;
					}

					@Override
					public void drawItemView(AQuery aq, String item, int pos,
							View itemView, ViewGroup parent) {
						// Each grid item is a bare image name, turned into a URL at the SPEC_200
						// size.
						String url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, item);
						BitmapUtil.loadImage(aq.id(R.id.around_detail_item_image), url, gridImageOptions);
					}
					
				});
		mGridView.setAdapter(mGridAdapter);
		
		// A merchant passed in the intent is shown immediately, after the grid adapter exists,
		// because showResult fills that adapter.
		if(mMerchant != null) {
            showResult();
        }
		
		((ScrollView)aq.id(R.id.around_detail_scrollview).getView()).smoothScrollTo(0, 0);
		
		if (bWuye) {
			aq.id(R.id.around_manager_confirm_layout).visible();
			aq.id(R.id.around_manager_confirm_text_layout).clicked(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PopupMenu popupMenu = new PopupMenu(AroundShopDetailActivity.this);
							popupMenu.setOnItemSelectedListener(
									new PopupMenu.OnItemSelectedListener() {
										@Override
										public void onItemSelected(MenuItem item) {
											// The chosen item's id is used directly as the
											// saleStatus index, so the label shown always matches
											// selSale.
											selSale = item.getItemId();
											aq.id(R.id.around_manager_confirm_text).text(
													saleStatus[selSale]);
										}
									});
							popupMenu.addItems(saleStatus);
							popupMenu.setTextSize(FontSizeUtils.getPx(30));
							popupMenu.show(v);
						}
							
					});
        	// Submit compares selSale with the merchant's stored status, which this class does not
        	// update after an audit reply.
        	aq.id(R.id.o2o_product_confirmation_submit_btn).clicked(
    			new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// A request is sent only when the chosen state differs from the merchant's
    					// current status. Picking the current state again sends nothing. selSale
    					// starts at the merchant's current state.
    					if (selSale == 0 && mMerchant.status!= Merchant.MerchantStatus.DISABLE) {
    						auditMerchant(false);
    					} else if (selSale == 1 && mMerchant.status!= Merchant.MerchantStatus.ENABLE) {
    						auditMerchant(true);
    					}
    				}
        			
    			});
        } else {
        	// Non-management viewers never see the picker or submit button.
        	aq.id(R.id.around_manager_confirm_layout).gone();
        }
        
	}

	private void getMerchantDetail() {
		request = MerchantRequest.getMerchantDetail(mMerchantUuid);
		request.callback(new AjaxCallback<MerchantResponse>() {
			@Override
			public void callback(String url, MerchantResponse response,
					AjaxStatus status) {
				if(AQUtility.isDebug())
					Log.i(TAG, "getMerchantDetail return from "
						+ status.getSource() + ".\n"
						+ new Gson().toJson(response));
				// A null response switches the dialog to its failed state, with a retry that
				// repeats the whole request.
				if (response == null) {
					loadingDialog.fail(new LoadingDialog.ClickListener(){
						@Override
						public void onClick() {
							getMerchantDetail();
						}
					});
					return;
				}
				// Only a response from the network is shown; a non-null result from any other
				// source leaves the dialog up and mMerchant unchanged.
				if (status.getSource() == AjaxStatus.NETWORK) {
					loadingDialog.cancel();
					mMerchant = response.data;
					showResult();
				}
			}
		}).execute(aq);
	}
	
	
	private void showResult() {
		aq.id(R.id.around_detail_desc).text(
				mMerchant.merchant_description);
        aq.id(R.id.around_detail_item_time_text).text(
                mMerchant.service_time);
        aq.id(R.id.around_detail_addr_text).text(
                mMerchant.address);
        aq.id(R.id.around_detail_tel_text).text(
                mMerchant.phone);
        // The status picker starts at the merchant's current state.
        if (bWuye) {
            // DISABLE maps to 0 (unlisted); any other status maps to 1 (listed).
            selSale = mMerchant.status == Merchant.MerchantStatus.DISABLE ? 0 : 1;
            aq.id(R.id.around_manager_confirm_text).text(saleStatus[selSale]);
        }
        // images holds names separated by '|'. For "a.jpg|b.jpg", a.jpg becomes the 320x210 cover,
        // and both names fill the grid below.
        if (!TextUtils.isEmpty(mMerchant.images)) {
            String url = XyreResApi.getImageUrl(XyreResApi.SPEC_320x210, false, 
            		mMerchant.images.split("\\|")[0]);
            BitmapUtil.loadImage(aq.id(R.id.around_detail_image), url, imageOptions);
        }
        if (!TextUtils.isEmpty(mMerchant.images)) {
        	String[] images = mMerchant.images.split("\\|");
        	// addItems appends to the adapter, so the grid lists the images in the same order as
        	// the string.
        	mGridAdapter.addItems(Arrays.asList(images));
        	mGridAdapter.notifyDataSetChanged();
    		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    		    	Intent intent = new Intent(AroundShopDetailActivity.this, 
    		    			CommonImgZoomActivity.class);
    		    	// The zoom screen receives every grid image plus the tapped index, so it opens
    		    	// on the picture that was touched.
    		    	intent.putExtra("imgs", mGridAdapter.getList());
    		    	intent.putExtra("position", position);
    		    	startActivity(intent);
    			}
    		});
        }
	}
	
	
	/**
	 * bSale true asks for the listed state, false for unlisted; the merchant is identified by
	 * mMerchantUuid as text.
	 */
	private void auditMerchant(boolean bSale) {
		BaseProtocol<O2oResponse> auditProtocol = MerchantRequest
				.auditMerchant(mMerchantUuid + "", bSale);
		auditProtocol.callback(new AjaxCallback<O2oResponse>() {
			@Override
			public void callback(String url, O2oResponse response,
					AjaxStatus status) {
				if(AQUtility.isDebug())
					Log.i(TAG, "auditMerchant return from "
						+ status.getSource() + ".\n"
						+ new Gson().toJson(response));
				// A null reply shows a submit-failed toast, code 1 shows a success toast, and any
				// other code shows the server's own message.
				if (response == null) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "提交失败！");
				} else if (response.code == 1) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "提交成功！");
				} else {
					CommonUtil.toast(Toast.LENGTH_SHORT, response.msg);
				}
			}
		}).execute(aq);
	}
	
	
}
