/*
 * Static request builders for the P2P lending screens. Each method fills a request bean and wraps
 * it in an XyreP2pApi typed with the expected response class. It then sets an endpoint path and an
 * action name and returns the protocol object produced by post, or by get for the repayment limit.
 * The paths are relative: XyreP2pApi.url prefixes them, and the configured P2P root supplies the
 * host. The two contract methods at the end build plain URL strings from the same root and prefix,
 * so both places must change together if the prefix moves.
 */
package com.calnovan.xinleju.business.p2p;

import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.account.mine.entity.UrlResponse;
import com.calnovan.xinleju.business.p2p.bean.AmountInfo;
import com.calnovan.xinleju.business.p2p.bean.BidRecordsResponse;
import com.calnovan.xinleju.business.p2p.bean.BindBankcard;
import com.calnovan.xinleju.business.p2p.bean.FundRecordsResponse;
import com.calnovan.xinleju.business.p2p.bean.InvestAmount;
import com.calnovan.xinleju.business.p2p.bean.InvestLoanInfo;
import com.calnovan.xinleju.business.p2p.bean.P2pAuthInfo;
import com.calnovan.xinleju.business.p2p.bean.P2pInvestorsBean;
import com.calnovan.xinleju.business.p2p.bean.P2pListBean;
import com.calnovan.xinleju.business.p2p.bean.P2pMainInfoBean;
import com.calnovan.xinleju.business.p2p.bean.P2pMainListBean;
import com.calnovan.xinleju.business.p2p.bean.P2pRepaymentBeen;
import com.calnovan.xinleju.business.p2p.bean.P2pUserBean;
import com.calnovan.xinleju.business.p2p.bean.P2pVocherBeenUser;
import com.calnovan.xinleju.business.p2p.bean.P2pVoucherBeen;
import com.calnovan.xinleju.business.p2p.bean.PaymentsResponse;
import com.calnovan.xinleju.business.p2p.bean.RateInfo;
import com.calnovan.xinleju.business.p2p.bean.UserIdResponse;
import com.calnovan.xinleju.business.p2p.bean.UserInforState;
import com.calnovan.xinleju.business.p2p.bean.investments;
import com.calnovan.xinleju.business.p2p.bean.queryConditions;

public class P2pManagermentRequest {

	/**
	 * P2P主界面产品列表
	 */
	public static BaseProtocol<P2pMainListBean> getProductList(String queryType, int rateMin, int rateMax, int periodMin, int periodMax, int port) {
		// Paging is fixed as strings: page 1 to 2 with 10 items per page, so callers can't ask for
		// later pages through this method.
		P2pListBean bean = new P2pListBean();
		bean.setPageEnd("2");
		bean.setPageStart("1");
		bean.setPageSize("10");
		bean.setQueryType(queryType);
		queryConditions queryConditions = new queryConditions();
		// A filter range is sent only when its maximum is positive, and a zero maximum drops the
		// minimum as well: rateMin 5 with rateMax 0 sends no rate bounds. The same rule applies to
		// periodMin and periodMax below.
		if (rateMax > 0) {
			queryConditions.setMinRate(rateMin + "");
			queryConditions.setMaxRate(rateMax + "");
		}
		if (periodMax > 0) {
			queryConditions.setMinMonth(periodMin + "");
			queryConditions.setMaxMonth(periodMax + "");
		}
		// The product type is always sent, converted to a decimal string, so port 3 becomes "3".
		queryConditions.setType(port + "");
		bean.setQueryConditions(queryConditions);
		// Here url becomes /CreditMarket-1.0-SNAPSHOT/mobile/product/list before the base protocol
		// combines it with the root.
		return new XyreP2pApi<P2pMainListBean>(P2pMainListBean.class).url("/product/list").action("product.list").post(bean);
	}

	/**
	 * 产品投资人列表
	 */
	public static BaseProtocol<P2pInvestorsBean> getProductInvestors(String uuid) {
		P2pUserBean bean = new P2pUserBean();
		bean.setProductId(uuid);
		return new XyreP2pApi<P2pInvestorsBean>(P2pInvestorsBean.class).url("/product/investors").action("product.investors").post(bean);
	}

	// 产品详细信息
	public static BaseProtocol<investments> getProductDetail(String uuid) {
		P2pUserBean bean = new P2pUserBean();
		bean.setProductId(uuid);
		return new XyreP2pApi<investments>(investments.class).url("/product/allInfo").action("product.allInfo").post(bean);
	}

	// 投标
	public static BaseProtocol<UrlResponse> investLoan(String productId, long amount) {
		// The amount travels as a long inside InvestLoanInfo, and the response is a UrlResponse,
		// as for bindBankcard, bindAgreement, charge and cash.
		InvestLoanInfo bean = new InvestLoanInfo(productId, amount);
		return new XyreP2pApi<UrlResponse>(UrlResponse.class).url("/pay/tender").action("product.tender").post(bean);
	}

	// 用户收益信息
	public static BaseProtocol<P2pMainInfoBean> getUserIncomeinfo(String uuid) {
		// An empty P2pUserBean is posted. The same empty bean serves the auth, bank card, user
		// state, invest amount and bank rate requests.
		P2pUserBean bean = new P2pUserBean();
		return new XyreP2pApi<P2pMainInfoBean>(P2pMainInfoBean.class).url("/user/incomeInfo").action("user.incomeInfo").post(bean);
	}

	// 用户认证信息
	public static BaseProtocol<P2pAuthInfo> getUserAuthinfo(String uuid) {
		P2pUserBean bean = new P2pUserBean();
		return new XyreP2pApi<P2pAuthInfo>(P2pAuthInfo.class).url("/user/authInfo").action("user.authInfo").post(bean);
	}

	// 用户已绑银行卡信息
	public static BaseProtocol<BindBankcard> getBankCardInfo(String uuid) {
		P2pUserBean bean = new P2pUserBean();
		return new XyreP2pApi<BindBankcard>(BindBankcard.class).url("/user/bankcardInfo").action("user.bankcardInfo").post(bean);
	}

	// 实名认证接口
	public static BaseProtocol<UserIdResponse> identityAuth(String uuid, String name, int cardType, String carId) {
		// The constructor takes uuid, name, card type and card number in that order. The path is
		// /ump/register while the action name is user.identityAuth, so the two must not be assumed
		// to match.
		P2pAuthInfo bean = new P2pAuthInfo(uuid, name, cardType, carId);
		return new XyreP2pApi<UserIdResponse>(UserIdResponse.class).url("/ump/register").action("user.identityAuth").post(bean);
	}

	// 注册信息
	public static BaseProtocol<UserInforState> getUserState() {
		P2pUserBean bean = new P2pUserBean();
		return new XyreP2pApi<UserInforState>(UserInforState.class).url("/ump/userStatus").action("user.userStatus").post(bean);
	}

	// 单用户历史交易
	public static BaseProtocol<P2pVoucherBeen> getVoucher(String userid) {
		P2pVocherBeenUser bean = new P2pVocherBeenUser(userid);
		return new XyreP2pApi<P2pVoucherBeen>(P2pVoucherBeen.class).url("/user/trading").action("user.trading").post(bean);
	}

	// 每日凭证上限
	public static BaseProtocol<P2pRepaymentBeen> getVoucherPic() {
		// This is the only request here sent with get and no body bean, and its action name uses
		// the mobile prefix instead of user.
		return new XyreP2pApi<P2pRepaymentBeen>(P2pRepaymentBeen.class).url("/repaymentLimit").action("mobile.repaymentLimit").get();
	}

	// 绑定银行卡
	public static BaseProtocol<UrlResponse> bindBankcard(String bankName, String bankType, String cardId) {
		BindBankcard bean = new BindBankcard(bankName, bankType, cardId);
		return new XyreP2pApi<UrlResponse>(UrlResponse.class).url("/user/bankcardBind").action("user.bankcardBind").post(bean);
	}

	// 绑卡协议
	public static BaseProtocol<UrlResponse> bindAgreement() {
		// All three card fields are null, so only the endpoint and action distinguish this request
		// from bindBankcard.
		BindBankcard bean = new BindBankcard(null, null, null);
		return new XyreP2pApi<UrlResponse>(UrlResponse.class).url("/bindAgreement").action("user.bindAgreement").post(bean);
	}

	// 充值
	public static BaseProtocol<UrlResponse> charge(String transAmt) {
		// The amount is passed through as the caller's string, unparsed. Charge and cash build the
		// same bean and differ only in path and action.
		AmountInfo bean = new AmountInfo(transAmt);
		return new XyreP2pApi<UrlResponse>(UrlResponse.class).url("/rechargeNoPwd").action("user.rechargeNoPwd").post(bean);
	}

	// 提现
	public static BaseProtocol<UrlResponse> cash(String tranAmt) {
		AmountInfo bean = new AmountInfo(tranAmt);
		return new XyreP2pApi<UrlResponse>(UrlResponse.class).url("/withdrawNoPwd").action("user.withdrawNoPwd").post(bean);
	}

	// 我的投资
	public static BaseProtocol<InvestAmount> getInvestAmount(String uuid) {
		P2pUserBean bean = new P2pUserBean();
		return new XyreP2pApi<InvestAmount>(InvestAmount.class).url("/user/investAmount").action("user.investAmount").post(bean);
	}

	// 我的交易记录
	public static BaseProtocol<FundRecordsResponse> getFundRecores(String uuid, String starttime, String endtime) {
		P2pUserBean bean = new P2pUserBean();
		// The time range is passed as given. getBidRecores and getPayments fill the same two
		// fields and differ only in endpoint and response type.
		bean.setStartTime(starttime);
		bean.setEndTime(endtime);
		return new XyreP2pApi<FundRecordsResponse>(FundRecordsResponse.class).url("/user/fundRecords").action("user.fundRecords").post(bean);
	}

	// 我的投资记录
	public static BaseProtocol<BidRecordsResponse> getBidRecores(String uuid, String starttime, String endtime) {
		P2pUserBean bean = new P2pUserBean();
		bean.setStartTime(starttime);
		bean.setEndTime(endtime);
		return new XyreP2pApi<BidRecordsResponse>(BidRecordsResponse.class).url("/user/allBids").action("user.allBids").post(bean);
	}

	// 我的回款明细
	public static BaseProtocol<PaymentsResponse> getPayments(String uuid, String starttime, String endtime) {
		P2pUserBean bean = new P2pUserBean();
		bean.setStartTime(starttime);
		bean.setEndTime(endtime);
		return new XyreP2pApi<PaymentsResponse>(PaymentsResponse.class).url("/user/allPayments").action("user.allPayments").post(bean);
	}

	// 银行利率
	public static BaseProtocol<RateInfo> getBankRate() {
		P2pUserBean bean = new P2pUserBean();
		return new XyreP2pApi<RateInfo>(RateInfo.class).url("/other/bankRate").action("other.bankRate").post(bean);
	}

	/**
	 * The contract template URLs use the configured P2P root, with the same path prefix that
	 * XyreP2pApi.url adds.
	 */
	public static String getLoanContractUrl() {
		// The config is read on each call, so a changed P2P root takes effect on the next URL
		// built.
		String root = MainApplication.getInstance().getConfig().getServerURLP2P();
		return root + "/CreditMarket-1.0-SNAPSHOT/mobile/contract/template/loan";
	}

	public static String getGuaranteeContractUrl() {
		String root = MainApplication.getInstance().getConfig().getServerURLP2P();
		return root + "/CreditMarket-1.0-SNAPSHOT/mobile/contract/template/brokerage";
	}
}
