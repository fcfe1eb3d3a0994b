/*
 * Shows the current room's unpaid property-fee bills in a pull-to-refresh list, lets the user tick
 * one bill, and starts payment for it through one of three channels. onRefreshOrLoadMore fetches
 * bill pages and also stores notifyUrl, which the pay button needs. The item click handler and the
 * refresh logic share selecteDebtsBill, which the adapter reads to draw each row's checkbox. The
 * pay button fills the static feesId and opens PayChooseDialog, whose callbacks call one of the
 * perform methods. Each perform method posts an order with feesId, keeps the response in the
 * static data field, and hands the server's attach payload to the matching payment library.
 */
package com.calnovan.xinleju.business.fee.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.umpay.quickpay.UmpPayInfoBean;
import com.umpay.quickpay.UmpayQuickPay;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.DomainInfo;
import com.calnovan.xinleju.business.fee.FeeRequest;
import com.calnovan.xinleju.business.fee.entity.DebtsResult;
import com.calnovan.xinleju.business.fee.entity.DebtsResult.Message.Lists;
import com.calnovan.xinleju.business.fee.entity.DebtsResult.Message.Lists.DebtsBill;
import com.calnovan.xinleju.business.fee.entity.PayBillFeesResult;
import com.calnovan.xinleju.business.shop.ui.O2oMpayActivity;
import com.calnovan.xinleju.common.bean.o2o.CreatePayOrderResult;
import com.calnovan.xinleju.common.pay.alipay.O2oAlipay;
import com.calnovan.xinleju.common.pay.wxpay.WPayInfo;
import com.calnovan.xinleju.common.pay.wxpay.WxPay;
import com.calnovan.xinleju.common.widget.PayChooseDialog;
import com.calnovan.xinleju.common.widget.PayChooseDialog.OnResult;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.pullable.PullableListView;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer.RefreshOrLoadMoreCallback;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer.Type;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 物业缴费欠费账单列表界面
 */
public final class DebtsBillListFragment extends Fragment implements OnClickListener, RefreshOrLoadMoreCallback {
    /**
     * Log tag for every DebugLog call here, including the ones inside the adapter.
     */
    private static final String TAG = DebtsBillListFragment.class.getSimpleName();

    /** 联动优势支付请求码 */
    static final int REQUEST_CODE_PAY = 1030;
    
    /** 快捷支付页面请求码 **/
    static final int REQUEST_CODE_XY = 1031;
    
    /** 缴费下单返回数据 **/
    static PayBillFeesResult.Data data;
    /** 缴费账单ID */
    static String feesId="";
    
    
    /** 是否正在处理选择 */
    private AtomicBoolean isChecked = new AtomicBoolean(false);
    
    /**
     * Created once in onViewCreated with no items; a refresh replaces its items and a load-more
     * appends to them.
     */
    private DebtsBillAdapter debtsBillAdapter;
    /**
     * Kept so onHiddenChanged can pass it to onRefreshOrLoadMore; inside that method a parameter
     * of the same name shadows this field.
     */
    private PullableListViewContainer pullableListViewContainer;
    
    /** 选中的项目 */
    private DebtsBill selecteDebtsBill;
    /** 支付异步通知url **/
    private String notifyUrl = "";
    
    /**
     * Inflates the list layout with attachToRoot false, because a fragment returns its view and
     * does not attach it to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.maintenance_fee_debts_bill_list, container, false);
    }
    
    /**
     * Wires the pay button, the adapter, the refresh callback and single-selection click handling
     * once the layout exists; data is loaded only through onRefreshOrLoadMore, not here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        view.findViewById(R.id.maintenance_fee_debts_bill_list_pay_btn).setOnClickListener(this);
        
        pullableListViewContainer = (PullableListViewContainer) view.findViewById(R.id.maintenance_fee_debts_bill_pullable_list_view_container);
        PullableListView pullableListView = pullableListViewContainer.getPullableListView();
        
        // The adapter starts with a null item list and is kept in the field so the fetch callback
        // can replace or extend its items.
        pullableListView.setAdapter(debtsBillAdapter = new DebtsBillAdapter(null));
        // A transparent selector means pressing a row shows no highlight, so the checkbox image
        // alone marks the choice.
        pullableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        pullableListViewContainer.setRefreshOrLoadMoreCallback(this);
        
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While one click is being handled, isChecked is true and any further click is
                // ignored; the flag is set back to false at the end of this block.
                if(isChecked.get() == false) {
                    isChecked.set(true);
                    // 恢复所有
                    int length = parent.getChildCount();
                    // Only rows currently attached to the list are reset here. Rows that scroll
                    // into view later are redrawn by the adapter's getView, which derives the tick
                    // from selecteDebtsBill.
                    for (int i = 0; i < length; i++) {
                        // 全部清空
                        View convertView = parent.getChildAt(i);
                        ImageView checkBox = (ImageView) convertView.findViewById(R.id.maintenance_fee_debts_bill_list_item_checkbox);
                        checkBox.setImageResource(R.drawable.check_box_unchecked);
                    }
                    // 显示选中的
                    ImageView checkBox = (ImageView) view.findViewById(R.id.maintenance_fee_debts_bill_list_item_checkbox);
                    checkBox.setImageResource(R.drawable.check_box_checked);
                    
                    // The bill is looked up by the clicked position and replaces any earlier
                    // choice, so at most one bill is selected.
                    selecteDebtsBill = debtsBillAdapter.getItem(position);
                    
                    DebugLog.d(TAG, "selecteDebtsBill = " + selecteDebtsBill);
                    isChecked.set(false);
                }
            }
        });
    }
    
    /**
     * When the fragment becomes visible again, it reloads page 1 with a page size of 10 as a
     * refresh, which also fetches notifyUrl again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.i(TAG, "onHiddenChanged()");
        if(hidden == false) {
            onRefreshOrLoadMore(pullableListViewContainer, Type.REFRESH, 1, 10);
        }
    }

    /**
     * Three checks run in order, and each one stops with a toast. The user must have a room
     * (room_id not 0), a bill must be selected, and an earlier fetch must have supplied a
     * non-empty notifyUrl.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.maintenance_fee_debts_bill_list_pay_btn:
            
            final Activity activity = getActivity();
            DomainInfo domainInfo = GlobalConstants.getDomainInfo();
            if (domainInfo == null || domainInfo.room_id == 0) {
                CustomToast.makeText(activity, "您不是业主，不能执行此操作，请进行认证后再操作，谢谢！",
                        2000L).show();
                return;
            }
            
            if(selecteDebtsBill == null) {
                CustomToast.makeText(activity, "请选择要缴费的账单", 2000L).show();
                return;
            }
            
            if(TextUtils.isEmpty(notifyUrl)){
                CustomToast.makeText(activity, "数据存在错误", 2000L).show();
                return;
            }
            DebugLog.d(TAG, selecteDebtsBill + "正在缴费");
            
            // feesId is written to the static field here and read by all three perform methods, so
            // the order is for the bill that was selected when the button was pressed.
            feesId = selecteDebtsBill.getFeesID();
            String constName = selecteDebtsBill.getCostName();
            // An empty cost name falls back to the generic property-fee label, which is passed
            // twice to the dialog.
            if(TextUtils.isEmpty(constName)){
                constName = "物业缴费";
            }
            
            // Builds a pipe-separated string of the form
            // corpName|feesId|username|communityId|<address>的业主缴纳物业费<amount>元|token| with a
            // trailing pipe. The amount is appended in its plain Java string form, without
            // rounding.
            StringBuilder param = new StringBuilder();
            final String corpName = "晨光管理";
            param.append(corpName).append("|").append(feesId).append("|").append(GlobalConstants.userInfoResponse.user_info.username)
                .append("|").append(GlobalConstants.getCurrentCommunityId()).append("|").append(GlobalConstants.getDomainAddress())
                .append("的业主").append("缴纳物业费").append(selecteDebtsBill.getDebtsAmount()).append("元")
                .append("|").append(GlobalConstants.token).append("|");
            String user_id = GlobalConstants.userInfoResponse.user_info.uuid;
            // The dialog receives the bill id, amount, cost name, user uuid, notifyUrl and the
            // param string. Its callbacks decide which perform method runs, and all of them use
            // the same corpName.
            PayChooseDialog payChoose = new PayChooseDialog();
            payChoose.showPayDialog(getActivity(), selecteDebtsBill.getFeesID(), selecteDebtsBill.getDebtsAmount(), constName, constName, 
                    user_id, notifyUrl, param.toString(), new OnResult() {
                @Override
                public void onWxClicked() {//weixin
                    performWeiXinPay(activity,corpName);
                }
                @Override
                public void onUmpClicked() {// ump
                    performUMP(activity,corpName);
                }
                @Override
                public boolean onAliPayHandled() {
                    performAliPay(activity,corpName);
                    // Returns true once the order request has been queued; the request finishes
                    // asynchronously inside performAliPay.
                    return true;
                }
            });
            break;
        default:
            break;
        } 
    }

    /**
     * 联动优势支付
     */
    private void performUMP(final Activity activity,String corpName) {
        // The progress dialog is closed on every exit from the callback. Both hand-off paths
        // dismiss it before returning, and every other path reaches the dismiss after the final
        // toast.
        final ProgressDialog progressDialog = Request.getProgressDialog(activity, "支付中");
        // Posts the order with channel "upay" and expects attach to be a JSON object. A missing
        // key makes getBoolean or getString throw; the exception is caught, and the callback ends
        // with the message toast.
        FeeRequest.payBillFees(activity, "upay",corpName,feesId, new AjaxCallback<PayBillFeesResult>() {
            public void callback(String url, PayBillFeesResult payBillFeesResult, AjaxStatus status) {
                DebugLog.d(TAG, "payBillFees() payBillFeesResult = " + payBillFeesResult);
                String msg="缴费失败";
                if (payBillFeesResult != null) {
                    // Only code 1 with non-null data counts as a created order. data is stored in
                    // the static field before attach is parsed, so it is set even when parsing
                    // fails.
                    if (payBillFeesResult.code == 1 && payBillFeesResult.data != null) {
                        data = payBillFeesResult.data;
                        try {
                            JSONObject jsonObject = new JSONObject(payBillFeesResult.data.attach);
                            boolean agreePay = jsonObject.getBoolean("agreePay");
                            String retCode = jsonObject.getString("retCode");//返回码
                            String retMsg = jsonObject.getString("retMsg");//错误信息
                            String gateId = jsonObject.getString("gateId");//银行id
                            String gateName = jsonObject.getString("gateName");//银行名称
                            String lastFourCardid = jsonObject.getString("lastFourCardid");//银行卡后四位
                            String tradeState = jsonObject.getString("tradeState");
                            String tradeNo = jsonObject.getString("tradeNo");//需要调起的订单号
                            // When agreePay is true, O2oMpayActivity opens with the parsed fields
                            // as a serializable CreatePayOrderResult under "mytrade" and the bill
                            // amount under "totlePrice". Because activity.startActivityForResult
                            // is used, the REQUEST_CODE_XY result goes to the host activity's
                            // onActivityResult, not to this fragment.
                            if(agreePay){
                                if (!TextUtils.isEmpty(tradeNo)) {
                                    final CreatePayOrderResult createPayOrderResult = new CreatePayOrderResult();
                                    createPayOrderResult.retCode = retCode;
                                    createPayOrderResult.retMsg = retMsg;
                                    createPayOrderResult.agreePay = agreePay;
                                    createPayOrderResult.lastFourCardid=lastFourCardid;
                                    createPayOrderResult.gateId=gateId;
                                    createPayOrderResult.gateName=gateName;
                                    createPayOrderResult.tradeNo = tradeNo;
                                    createPayOrderResult.tradeState = tradeState;
                                    Intent mpayIntent = new Intent(activity, O2oMpayActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("mytrade",createPayOrderResult);
                                    // selecteDebtsBill is read here when the response arrives, not
                                    // when the pay button was pressed.
                                    bundle.putDouble("totlePrice", selecteDebtsBill.getDebtsAmount());
                                    mpayIntent.putExtras(bundle);
                                    activity.startActivityForResult(mpayIntent, REQUEST_CODE_XY);
                                    progressDialog.dismiss();
                                    return;
                                }
                            }else{
                                // When agreePay is false, it calls
                                // UmpayQuickPay.requestPayWithBind with tradeNo as the order id,
                                // an empty UmpPayInfoBean, a null date and bind id, and
                                // REQUEST_CODE_PAY. An empty tradeNo in either branch skips the
                                // hand-off and falls through to the toast.
                                if (!TextUtils.isEmpty(tradeNo)) {
                                    String orderId = tradeNo;
                                    String merDate = null;
                                    // The user UUID is sent with its hyphens removed, so a value
                                    // like ab-cd-ef becomes abcdef.
                                    String userId = GlobalConstants.getUserUUID().replace("-", "");
                                    String userBindId = null;
                                    UmpPayInfoBean bean = new UmpPayInfoBean();
                                    UmpayQuickPay.requestPayWithBind(activity, orderId, userId, merDate, userBindId, bean,
                                            REQUEST_CODE_PAY);
                                    progressDialog.dismiss();
                                    return;
                                }
                            }
                            
                            
                        } catch (Exception e) {
                            DebugLog.e(TAG, "", e);
                        }
                    }
                    // Reached for a code other than 1, missing data, an empty tradeNo or a parse
                    // exception. It shows the server's msg, or the default failure text when msg
                    // is empty; a null response keeps the default as well.
                    msg = payBillFeesResult.msg;
                    if(TextUtils.isEmpty(msg)){
                        msg = "缴费失败";
                    }
                }
                CustomToast.makeText(activity, msg, 2000L).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void performAliPay(final Activity activity,String corpName) {
        final ProgressDialog progressDialog = Request.getProgressDialog(activity, "支付中");
        // Channel "alipay" uses attach as the raw order string for O2oAlipay.pay, with no JSON
        // parsing. An empty attach falls through to the message toast.
        FeeRequest.payBillFees(activity, "alipay",corpName,feesId, new AjaxCallback<PayBillFeesResult>() {
            public void callback(String url, PayBillFeesResult payBillFeesResult, AjaxStatus status) {
                DebugLog.d(TAG, "payBillFees() payBillFeesResult = " + payBillFeesResult);
                String msg="缴费失败";
                if (payBillFeesResult != null) {
                    if (payBillFeesResult.code == 1 && payBillFeesResult.data != null) {
                        data = payBillFeesResult.data;
                        String payInfo = payBillFeesResult.data.attach;
                        if (!TextUtils.isEmpty(payInfo)) {// 支付宝支付
                            O2oAlipay o2oAlipay = new O2oAlipay(new AQuery(activity));
                            o2oAlipay.pay(payInfo);
                            progressDialog.dismiss();
                            return;
                        }
                    }
                    msg = payBillFeesResult.msg;
                    if(TextUtils.isEmpty(msg)){
                        msg = "缴费失败";
                    }
                }
                CustomToast.makeText(activity, msg, 2000L).show();
                progressDialog.dismiss();
            }
        });
    }
    
    /**
     * 微信支付
     */
    private void performWeiXinPay(final Activity activity,String corpName) {
        final ProgressDialog progressDialog = Request.getProgressDialog(activity, "支付中");
        // Channel "weixin" expects attach to be JSON holding appId, partnerId, prepayId,
        // exPackage, nonceStr, timestamp and sign as strings. A missing key throws before the
        // dialog is dismissed, and the catch leads to the toast below, which dismisses it.
        FeeRequest.payBillFees(activity, "weixin",corpName,feesId, new AjaxCallback<PayBillFeesResult>() {
            public void callback(String url, PayBillFeesResult payBillFeesResult, AjaxStatus status) {
                DebugLog.d(TAG, "payBillFeesWithWeiXin() payBillFeesResult = " + payBillFeesResult);
                String msg="支付失败";
                if (payBillFeesResult != null) {
                    if (payBillFeesResult.code == 1 && payBillFeesResult.data != null) {
                        data = payBillFeesResult.data;
                        try {
                            WPayInfo weixinPayInfo;
                            JSONObject jsonObject = new JSONObject(payBillFeesResult.data.attach);
                            weixinPayInfo = new WPayInfo();
                            weixinPayInfo.appId = jsonObject.getString("appId");
                            weixinPayInfo.partnerId = jsonObject.getString("partnerId");
                            weixinPayInfo.prepayId = jsonObject.getString("prepayId");
                            weixinPayInfo.exPackage = jsonObject.getString("exPackage");
                            weixinPayInfo.nonceStr = jsonObject.getString("nonceStr");
                            weixinPayInfo.timestamp = jsonObject.getString("timestamp");
                            weixinPayInfo.sign = jsonObject.getString("sign");
                            // Dismissed here because this path returns without reaching the common
                            // dismiss at the end of the callback.
                            progressDialog.dismiss();
                            
                            boolean isSuccess = WxPay.sendPayReq(activity, weixinPayInfo);
                            // A false return from WxPay.sendPayReq shows a longer 3.5-second
                            // toast. The method returns either way, so the server message is never
                            // shown on this path.
                            if(!isSuccess){
                                CustomToast.makeText(activity, "微信支付失败！", 3500L).show();
                            }
                            return;
                        } catch (Exception e) {
                            DebugLog.e(TAG, "", e);
                        }
                    }
                    msg = payBillFeesResult.msg;
                    if(TextUtils.isEmpty(msg)){
                        msg = "支付失败";
                    }
                }
                CustomToast.makeText(activity, msg, 2000L).show();
                progressDialog.dismiss();
            }
        });
    }
    
    /**
     * Fetches one page of bills for the room; pageNo and pageSize come from the container or from
     * onHiddenChanged. Every path ends with finishRequest on the container that was passed in, so
     * its indicator stops. The room guard reports failure at once, and the async callback reports
     * success, empty or failure.
     */
    @Override
    public void onRefreshOrLoadMore(final PullableListViewContainer pullableListViewContainer, final Type type, int pageNo, int pageSize) {
        final Activity activity = getActivity();
        DomainInfo domainInfo = GlobalConstants.getDomainInfo();
        if (domainInfo == null || domainInfo.room_id == 0) {
            CustomToast.makeText(activity, "您不是业主，不能执行此操作，请进行认证后再操作，谢谢！",
                    2000L).show();
            pullableListViewContainer.finishRequest(type, false, "刷新失败");
            return;
        }
        
        String corpName = "晨光管理";
        // The room id is sent as a decimal string, so 305 becomes "305".
        String roomId = domainInfo.room_id + "";
        
        FeeRequest.getDebts(activity, corpName, roomId, pageNo, pageSize, new AjaxCallback<String>() {
            public void callback(String url, String json, AjaxStatus status) {
                DebugLog.d(TAG, "getDebts() json = " + json);
                // Parsing and all navigation of the result share one try block. A malformed body,
                // a null message or head, or any other exception ends in the failure switch below
                // instead of crashing.
                Gson gson = new Gson();
                try {
                    DebtsResult debtsResult = gson.fromJson(json, DebtsResult.class);
                    DebugLog.d(TAG, "debtsResult = " + debtsResult);
                    // notifyUrl is stored before isSucc is checked, so any parsed response
                    // replaces it, even a failed one. The pay button will not proceed while it is
                    // empty.
                    notifyUrl = debtsResult.getNotifyUrl();
                    // Only an isSucc of exactly 1 counts as success; any other value takes the
                    // failure path.
                    if (debtsResult.getMessage().getHead().getIsSucc() == 1) {
                        DebtsResult.Message message = debtsResult.getMessage();
                        if (message != null) {
                            final String noDatasMsg = "您没有欠费账单";
                            Lists lists = message.getLists();
                            // A missing lists object and an empty list are handled the same way. A
                            // refresh clears the selection and the items and shows the no-bills
                            // text; a load-more simply finishes with nothing added.
                            if(lists == null) {
                                switch (type) {
                                case REFRESH:
                                    selecteDebtsBill = null;
                                    debtsBillAdapter.setItems(null);
                                    pullableListViewContainer.finishRequest(type, true, "刷新成功", noDatasMsg);
                                    break;
                                case LOAD_MORE:
                                    pullableListViewContainer.finishRequest(type, true, "加载成功", "");
                                    break;
                                }
                                return;
                            }
                            List<DebtsBill> debtsBills = lists.getList();
                            if (debtsBills != null && !debtsBills.isEmpty()) {
                                switch (type) {
                                case REFRESH:
                                    // Keeps the user's choice across a refresh by matching fees
                                    // id. The matching bill from the new page replaces the old
                                    // object, so later amounts come from fresh data. If ids
                                    // repeat, the last match wins; if nothing matches, the
                                    // selection is cleared.
                                    DebtsBill kept = null;
                                    if (selecteDebtsBill != null) {
                                        for (DebtsBill b : debtsBills) {
                                            if (selecteDebtsBill.getFeesID().equals(b.getFeesID())) {
                                                kept = b;
                                            }
                                        }
                                    }
                                    selecteDebtsBill = kept;
                                    debtsBillAdapter.setItems(debtsBills);
                                    pullableListViewContainer.finishRequest(type, true, "刷新成功", "");
                                    break;
                                case LOAD_MORE:
                                    // Load-more appends the page without removing duplicates and
                                    // leaves the selection unchanged.
                                    debtsBillAdapter.addAll(debtsBills);
                                    pullableListViewContainer.finishRequest(type, true, "加载成功", "");
                                    break;
                                default:
                                    break;
                                }
                                return;
                            } else {
                                switch (type) {
                                case REFRESH:
                                    selecteDebtsBill = null;
                                    debtsBillAdapter.setItems(null);
                                    pullableListViewContainer.finishRequest(type, true, "刷新成功", noDatasMsg);
                                    break;
                                case LOAD_MORE:
                                    pullableListViewContainer.finishRequest(type, true, "加载成功", "");
                                    break;
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.e(TAG, "getDebts()", e);
                }
                // Failure path for an isSucc other than 1 or any caught exception. Items and
                // selection stay as they were, and the hint tells the user which gesture retries.
                switch (type) {
                case REFRESH:
                    pullableListViewContainer.finishRequest(type, false, "刷新失败", "没有获取到数据，请下拉刷新重试");
                    break;
                case LOAD_MORE:
                    pullableListViewContainer.finishRequest(type, false, "加载失败", "没有获取到数据，请上拉重新加载");
                    break;
                default:
                    break;
                }
            }
        });
    }

    
    /**
     * Binds each bill's cost name, period, due month and two amounts. The checkbox image is worked
     * out from selecteDebtsBill by fees id on every bind, so a recycled row never keeps a stale
     * tick.
     */
    private final class DebtsBillAdapter extends ItemAdapter<DebtsBill> {
        /**
         * The due date is parsed in year-month-day form and shown again as month/year, so the day
         * is dropped.
         */
        private SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        private SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/yyyy", Locale.CHINESE);

        protected DebtsBillAdapter(List<DebtsBill> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DebtsBill debtsBill = getItem(position);
            ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.maintenance_fee_debts_bill_list_item,
                    convertView, parent);
            final TextView nameTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_debts_bill_list_item_name);
            final TextView fromToTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_debts_bill_list_item_from_to);
            final TextView yearTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_debts_bill_list_item_year_month);
            final TextView DebtsAmountTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_debts_bill_list_item_DebtsAmount);
            final TextView DueAmountTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_debts_bill_list_item_DueAmount);
            
            
            nameTv.setText(debtsBill.getCostName());
            // The period text is start + 至 + end; if either getter returns null, the literal text
            // null appears in its place.
            fromToTv.setText(new StringBuilder(String.valueOf(debtsBill.getFeesStartDate())).append("至").append(debtsBill.getFeesEndDate()).toString());
            try {
                // On a ParseException the due month is left blank.
                yearTv.setText(dateFormat2.format(dateFormat1.parse(debtsBill.getFeesDueDate())));
            } catch (ParseException e) {
                yearTv.setText("");
                DebugLog.e(TAG, "getView()", e);
            }
            // Both amounts are shown in their default string form, with no currency formatting.
            DebtsAmountTv.setText(debtsBill.getDebtsAmount() + "");
            DueAmountTv.setText(debtsBill.getDueAmount() + "");
            
            ImageView checkBox = (ImageView) viewHolder.getWidgetView(R.id.maintenance_fee_debts_bill_list_item_checkbox);
            if(selecteDebtsBill == null) {
                checkBox.setImageResource(R.drawable.check_box_unchecked);
            } else {
                // The comparison uses fees id rather than object identity, because a refresh can
                // replace the selected object with a new one that has the same id.
                if(selecteDebtsBill.getFeesID().equals(debtsBill.getFeesID())) {
                    checkBox.setImageResource(R.drawable.check_box_checked);
                } else {
                    checkBox.setImageResource(R.drawable.check_box_unchecked);
                }
            }
            
            return viewHolder.getConvertView();
        }
    }


}
