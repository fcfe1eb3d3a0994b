/*
 * Starts payment for a trade by first asking the server for a fresh payment order, then choosing a
 * payment path from its reply. Callers set mtrade and a non-zero totalFee before calling goToUpay.
 * If the reply has agreePay set, O2oMpayActivity opens for a result. Otherwise the Umpay quick-pay
 * SDK is started, and only when user info is present. Each path uses its own request code, so the
 * host Activity's onActivityResult can tell the two apart.
 */
package com.calnovan.xinleju.common.pay.upay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umpay.quickpay.UmpPayInfoBean;
import com.umpay.quickpay.UmpayQuickPay;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.ui.O2oMpayActivity;
import com.calnovan.xinleju.common.bean.o2o.CreatePayOrderResult;
import com.calnovan.xinleju.common.bean.o2o.Trade;
import com.calnovan.xinleju.common.utils.ToastUtil;

/**
 * 快捷支付执行
 */
public class O2oUpay {
    /**
     * Request codes returned to the host Activity: 999 after the O2oMpayActivity screen, 1000
     * after the quick-pay SDK.
     */
    private final int REQUEST_CODE_XY = 999 ;
    private final int REQUEST_CODE_LD = 1000 ;
    public Trade mtrade;
    private Activity activity;

    /**
     * Only forwarded to O2oMpayActivity and checked for zero; the amount sent to the server is
     * mtrade.amount.
     */
    public Double totalFee = 0.0;

    public O2oUpay(Activity activity) {
        this.activity = activity;
    }

    public void goToUpay() {
        // With the default 0.0 or a null mtrade, nothing is requested and only the error toast
        // appears.
        if (mtrade != null && 0.0 != totalFee) {
            //新创建一个订单来替换此订单界面的订单
            ShopRequest.createPayOrder(activity, mtrade.userId, mtrade.orderId, mtrade.orderDesc, mtrade.notifyUrl,
                    mtrade.amount, mtrade.orderDate, mtrade.sysId,new AjaxCallback<CreatePayOrderResult>(){
                        @Override
                        public void callback(String url,CreatePayOrderResult tradeOrder,AjaxStatus status) {
                            super.callback(url, tradeOrder, status);
                            // A non-200 status or a null order ends here with no toast.
                            if (status.getCode() == 200) {
                                if (tradeOrder != null) {
                                    //判断是否新乐居账号
                                    if (tradeOrder.agreePay) {// 新乐居支付
                                        Intent intent = new Intent(activity, O2oMpayActivity.class);
                                        Bundle bundle = new Bundle();
                                        // Key names form the contract with O2oMpayActivity, which
                                        // must read the same keys.
                                        bundle.putSerializable("mytrade", tradeOrder);
                                        bundle.putDouble("totlePrice", totalFee);
                                        bundle.putString("who", "shopping");
                                        intent.putExtras(bundle);
                                        activity.startActivityForResult(intent, REQUEST_CODE_XY);
                                    } else {//快捷支付
                                        // Without user info this branch does nothing and gives no
                                        // feedback.
                                        if (GlobalConstants.userInfoResponse.user_info != null) {
                                            String userId = GlobalConstants.getUserUUID();
                                            // Hyphens are stripped from the UUID before it becomes
                                            // the SDK user number, so a value such as "ab-cd" is
                                            // sent as "abcd".
                                            userId=userId.replace("-","");
                                            UmpayQuickPay.requestPayWithBind(
                                                    activity, // 当前页面上下文context对象
                                                    tradeOrder.tradeNo,//交易号
                                                    userId,// 用户号
                                                    null,// 商户用户名
                                                    null,// 身份证号
                                                    new UmpPayInfoBean(),
                                                    REQUEST_CODE_LD);
                                        }
                                    }
                                }
                            }
                        }
                });
        } else {
            ToastUtil.show(activity, "订单信息异常！");
        }
    }
}
