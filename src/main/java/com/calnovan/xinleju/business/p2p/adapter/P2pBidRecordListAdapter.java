/*
 * Binds each investments record to a row of the p2p_bidrecord_item layout and wires three links
 * per row to contract documents for that record. Two of the links download a PDF with xUtils
 * HttpUtils to a fixed name at the external storage root. A WeiXinLoadingDialog shows until the
 * callback, and the file then goes to a PDF viewer through getPdfFileIntent. The third link opens
 * a terms page in WebAct. The links sit in p2p_ll_cop, which is shown only for records whose
 * status drawable is one of two specific resources.
 */
package com.calnovan.xinleju.business.p2p.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.bean.P2pRequestBeen;
import com.calnovan.xinleju.business.p2p.bean.investments;
import com.calnovan.xinleju.common.view.WebAct;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.io.File;

public class P2pBidRecordListAdapter extends ArrayListAdapter<investments> {

	public P2pBidRecordListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHold holder;
		if (convertView==null) {
			convertView=View.inflate(mContext, R.layout.p2p_bidrecord_item, null);
			holder=new ViewHold();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHold) convertView.getTag();
		}
		// The record is final so the listeners created below capture it; because the listeners are
		// replaced on every bind, a recycled row always acts on the item it currently shows.
		final investments investments=mList.get(position);
		holder.p2p_main_lv_item_tv_name.setText(investments.getName());
		holder.p2p_main_lv_item_tv_code.setText(investments.getProductId());
		holder.p2p_main_lv_item_tv_point.setText(investments.getRate()+"%");
		// Appending an empty string always hands setText a CharSequence, so a numeric period can't
		// be taken for a string resource id.
		holder.p2p_main_lv_item_tv_time.setText(investments.getPeriod()+"");
		holder.p2p_main_lv_item_tv_t2.setText(investments.getT2());
		holder.p2p_main_lv_item_tv_account.setText(investments.getInvestAmount());
		holder.p2p_main_lv_item_tv_account_has.setText(investments.getAlreadyReturn());
		holder.p2p_main_lv_item_tv_account_plan.setText(investments.getExpectedReturn());
		holder.p2p_main_lv_item_tv_account_time.setText(investments.getValueDate());
		// getBtnPic holds a drawable resource id, used both as the status image and, just below,
		// to decide whether the contract links appear.
		holder.p2p_main_lv_item_tv_account_type.setImageResource(investments.getBtnPic());
		// Only the huankuanzhong and yihuanqing drawables reveal p2p_ll_cop. The else branch is
		// needed because a recycled row may still have the links visible, and GONE also frees
		// their space.
		if (investments.getBtnPic()==R.drawable.huankuanzhong
				|| investments.getBtnPic()==R.drawable.yihuanqing) {
			holder.p2p_ll_cop.setVisibility(View.VISIBLE);
		}else {
			holder.p2p_ll_cop.setVisibility(View.GONE);
		}
		
		holder.p2p_item_dtl2_tv_c1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The download writes to external storage, so it proceeds only when that storage
				// reports MEDIA_MOUNTED; otherwise a toast is shown and no request is made.
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					//进度条式对话框  
					final WeiXinLoadingDialog  weiXinLoadingDialog=WeiXinLoadingDialog.show(mContext);
                    // The brokerage contract download uses its own file name.
                    String filename="/LoanContract.pdf";  
                    //下载地址 
                    String url=P2pRequestBeen.P2P_BASE+"/contract/invest/"+investments.getProductId()+"?faceCode=contract.invest.get&token="+GlobalConstants.token;  
                    //下载函数 
                    HttpUtils httpUtils = new HttpUtils();
                    // The target path is fixed, so every download from this link, from any row,
                    // writes to the same file. The URL carries the product id and the global token
                    // as a query parameter.
                    httpUtils.download(url, Environment.getExternalStorageDirectory().getPath()+filename, new RequestCallBack<File>() {
						
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// responseInfo.result is the downloaded File. The dialog is dismissed
							// before the viewer launches, and a device with no PDF handler gets a
							// toast instead of a crash from ActivityNotFoundException.
							Intent intent=getPdfFileIntent(responseInfo.result.getPath());
							weiXinLoadingDialog.dismiss();
							try {
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "未找到可打开PDF的应用！");
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							// The two callbacks are the only places in this code that dismiss the
							// dialog.
							CommonUtil.toast(Toast.LENGTH_SHORT, "下载文件失败！");
							weiXinLoadingDialog.dismiss();
						}
					});
				}else{
					CommonUtil.toast(Toast.LENGTH_SHORT, "内存卡不存在,无法下载！");
				}
				
			}
		});
		
		holder.p2p_item_dtl2_tv_c2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No download is needed here: WebAct receives a title under "name" and the page
				// URL under "data".
				Intent intent=new Intent(mContext, WebAct.class);
	            intent.putExtra("name", "出借人服务协议");
	            intent.putExtra("data", P2pRequestBeen.P2P_BASE+"/contract/term");
	            mContext.startActivity(intent);
			}
		});
		
		holder.p2p_item_dtl2_tv_c3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					//进度条式对话框  
					final WeiXinLoadingDialog  weiXinLoadingDialog=WeiXinLoadingDialog.show(mContext);
                    // Same flow as the first link, but keyed by the loan id with the brokerage
                    // path and face code. It uses its own file name, so the two downloads don't
                    // overwrite each other.
                    String filename="/GuaranteeContract.pdf";  
                    //下载地址 
                    String url=P2pRequestBeen.P2P_BASE+"/contract/brokerage/"+investments.getLoanId()+"?faceCode=contract.brokerage.get&token="+GlobalConstants.token;  
                    //下载函数 
                    HttpUtils httpUtils = new HttpUtils();  
                    httpUtils.download(url, Environment.getExternalStorageDirectory().getPath()+filename, new RequestCallBack<File>() {
						
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							Intent intent=getPdfFileIntent(responseInfo.result.getPath());
							weiXinLoadingDialog.dismiss();
							try {
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "未找到可打开PDF的应用！");
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "下载文件失败！");
							weiXinLoadingDialog.dismiss();
						}
					});
				}else{
					CommonUtil.toast(Toast.LENGTH_SHORT, "内存卡不存在,无法下载！");
				}
				
				
			}
		});
		return convertView;
	}
	
	class ViewHold {
		 
		@ViewInject(R.id.p2p_main_lv_item_tv_name)
		private TextView p2p_main_lv_item_tv_name;
		@ViewInject(R.id.p2p_main_lv_item_tv_code)
		private TextView p2p_main_lv_item_tv_code;
		@ViewInject(R.id.p2p_main_lv_item_tv_point)
		private TextView p2p_main_lv_item_tv_point;
		@ViewInject(R.id.p2p_main_lv_item_tv_time)
		private TextView p2p_main_lv_item_tv_time;
		@ViewInject(R.id.p2p_main_lv_item_tv_t2)
		private TextView p2p_main_lv_item_tv_t2;
		@ViewInject(R.id.p2p_main_lv_item_tv_account)
		private TextView p2p_main_lv_item_tv_account;
		@ViewInject(R.id.p2p_main_lv_item_tv_account_has)
		private TextView p2p_main_lv_item_tv_account_has;
		@ViewInject(R.id.p2p_main_lv_item_tv_account_plan)
		private TextView p2p_main_lv_item_tv_account_plan;
		@ViewInject(R.id.p2p_main_lv_item_tv_account_time)
		private TextView p2p_main_lv_item_tv_account_time;
		@ViewInject(R.id.p2p_main_lv_item_tv_account_type)
		private ImageView p2p_main_lv_item_tv_account_type;
		@ViewInject(R.id.p2p_ll_cop)
		private LinearLayout p2p_ll_cop;
		
		@ViewInject(R.id.p2p_item_dtl2_tv_c1)
		private TextView p2p_item_dtl2_tv_c1;
		@ViewInject(R.id.p2p_item_dtl2_tv_c2)
		private TextView p2p_item_dtl2_tv_c2;
		@ViewInject(R.id.p2p_item_dtl2_tv_c3)
		private TextView p2p_item_dtl2_tv_c3;
	}
	
	/**
	 * Builds a VIEW intent for a local PDF from a file URI with the application/pdf type.
	 * FLAG_ACTIVITY_NEW_TASK lets the intent start from mContext even when that context is not an
	 * Activity.
	 */
	public Intent getPdfFileIntent(String path){
		 Intent intent = new Intent("android.intent.action.VIEW");  
        intent.addCategory("android.intent.category.DEFAULT");  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        Uri uri = Uri.fromFile(new File(path));  
        intent.setDataAndType(uri, "application/pdf");  
        return intent;
	}

}
