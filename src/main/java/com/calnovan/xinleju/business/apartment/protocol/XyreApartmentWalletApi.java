/*
 * Builds requests for the wallet, bank-card and verification-code endpoints and parses their
 * replies. It follows the same pattern as the apartment API class, but paths are rooted at
 * /xinleju-web/api/ instead of its esf subfolder. Each factory creates an instance for one
 * response bean, then sets the method and a path under wallet/, basic/ or login/. It may add a
 * JSON map before returning the request. The constructor adds sso-token when a token exists, and
 * transform logs only the reply length before passing the parsed result to a registered,
 * still-reachable callback.
 */
package com.calnovan.xinleju.business.apartment.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.GsonBuilder;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.account.mine.entity.BankBasicListBean;
import com.calnovan.xinleju.business.account.mine.entity.BankInfoBean;
import com.calnovan.xinleju.business.account.mine.entity.BankListBean;
import com.calnovan.xinleju.business.account.mine.entity.CodeBean;
import com.calnovan.xinleju.business.account.mine.entity.WalletBaseResponse;
import com.calnovan.xinleju.business.account.mine.entity.WalletBean;
import com.calnovan.xinleju.business.account.mine.entity.WidthCashBean;
import com.calnovan.xinleju.business.apartment.bean.ApartmentWalletInfo;

import java.lang.ref.WeakReference;

/**
 * @description 联络公寓my钱包对应的网络请求
 */
public class XyreApartmentWalletApi<T> extends BaseProtocol<T> {
	
	/**
	 * Lets a caller see each parsed response as a plain Object, in addition to the normal result.
	 */
	public interface TransformCallback {
		void transformCallBack(Object response);
	}

	private final static String TAG = "XyreApartmentWalletApi";
	/**
	 * Held weakly, so a collected callback reads back as null and is skipped.
	 */
	private WeakReference<TransformCallback> transformCallback;
	
	private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");

	public XyreApartmentWalletApi(Class<T> cls, int... types) {
		super(cls, types);
		// The token is read once at construction; a null or empty token adds no header.
		if (!TextUtils.isEmpty(GlobalConstants.token)) {
			headers("sso-token", GlobalConstants.token);
		}
	}

	@Override
	protected String getRootUrl() {
		// Uses the same house server host as XyreApartmentApi; only the path prefix differs.
		return MainApplication.getInstance().getConfig().getServerURLHouse();
	}

	@Override
	public BaseProtocol<T> url(String id) {
		// e.g. url("wallet/iBankList.tjson") hands "/xinleju-web/api/wallet/iBankList.tjson" to
		// BaseProtocol.
		return super.url("/xinleju-web/api/" + id);
	}

	public void setTransformCallback(TransformCallback transformCallback) {
		// A later call replaces the earlier callback, and null clears it.
		this.transformCallback = new WeakReference<XyreApartmentWalletApi.TransformCallback>(transformCallback);
	}

	@Override
	public <T> T transform(String url, Class<T> type, String status, byte[] data, AjaxStatus as) {
		TransformCallback _cb = null;
		if (transformCallback != null) {
			_cb = transformCallback.get();
		}
		
		Log.d(TAG, "url=" + url);
		// Only the response body length is logged. data.length throws NullPointerException if data
		// is null.
		Log.i(TAG, "[prot " + type + "] return: " + data.length + " bytes");
		// Both branches assign rsp from one super.transform call; only the callback notification
		// differs.
		T rsp = null;
		if(_cb != null ) {
			
			rsp = super.transform(url, type, status, data, as);
			// The callback runs before rsp is returned; if it throws, nothing is returned.
			_cb.transformCallBack(rsp);
			
		} else {
			rsp = super.transform(url, type, status, data, as);
		}
		return rsp;
	}
	
	/**
	 * 获取我的钱包里面的数据
	 * @return
	 */
	public static BaseProtocol<ApartmentWalletInfo> getWalletInfo(){
	    // This request is built with METHOD_GET and no body, unlike the other wallet calls, which
	    // use METHOD_POST.
	    BaseProtocol<ApartmentWalletInfo> p = new XyreApartmentWalletApi<ApartmentWalletInfo>(ApartmentWalletInfo.class).method(AQuery.METHOD_GET).url("wallet/iWalletInfo.tjson");
	    return p;
	}

    /**
     * 获取我的钱包里面的详情数据
     * @param year
     * @param monty
     * @param currentPageNum 分页编号
     * @return
     */
    public static BaseProtocol<WalletBean> getWalletDetail( String year ,String monty,String currentPageNum){
        // The month key is sent spelled as monty, and the paging key here is currentPageNum rather
        // than pageNum.
        BaseProtocol<WalletBean> p = new XyreApartmentWalletApi<WalletBean>(WalletBean.class).method(AQuery.METHOD_POST).url("wallet/iProfitList.tjson").postJsonMap( "year", year,"monty" , monty, "currentPageNum",currentPageNum);
        return p;
    }
    
    /**
     * 获取银行卡数据
     * @return
     */
    public static BaseProtocol<BankListBean> getBankList(){
        // POST with no body; only the path is set.
        BaseProtocol<BankListBean> p = new XyreApartmentWalletApi<BankListBean>(BankListBean.class).method(AQuery.METHOD_POST).url("wallet/iBankList.tjson");
        return p;
    }
    
    /**
     * 获取制定的银行列表
     * @return
     */
    public static BaseProtocol<BankBasicListBean> getBasicBankList(){
    	// Also a POST with no body, under basic/ instead of wallet/.
    	BaseProtocol<BankBasicListBean> p = new XyreApartmentWalletApi<BankBasicListBean>(BankBasicListBean.class).method(AQuery.METHOD_POST).url("basic/basicBankList.tjson");
    	return p;
    }
    
    /**
     * 添加银行卡
     * @param banknum
     * @param bankusername
     * @param bankId
     * @param bank
     * @param verifyCode
     * @return
     */
    public static BaseProtocol<WalletBaseResponse> addBank( String banknum ,String bankusername,String bankId,String bank,String verifyCode ){
        // Five-key map; note that this key is bankId while withdrawCash sends bankid, and the key
        // case is sent as written.
        BaseProtocol<WalletBaseResponse> p = new XyreApartmentWalletApi<WalletBaseResponse>(WalletBaseResponse.class).method(AQuery.METHOD_POST).url("wallet/addDepositCardPage.tjson").
                postJsonMap("banknum", banknum,"bankusername" , bankusername, "bankId",bankId,"bank",bank,"verifyCode",verifyCode);
        return p;
    }
    
    
    /**
     * 获取验证码
     * @param tel 手机号码
     */
    public static BaseProtocol< CodeBean > getCode( String tel ){
        // The parameter tel is sent under the key phoneNum.
        BaseProtocol< CodeBean > p = new XyreApartmentWalletApi< CodeBean >( CodeBean.class).method(AQuery.METHOD_POST).url("login/createVerificationCode.tjson")
                .postJsonMap("phoneNum", tel);
        return p;
    }
    
    /**
     * 从钱包里面提取钱列表信息
     * @param currentPageNum
     * @return
     */
    public static BaseProtocol<WidthCashBean> withdrawCashList( String currentPageNum, String auditStatus ){
        // Paged by currentPageNum and filtered by auditStatus, both passed as strings.
        BaseProtocol<WidthCashBean> p = new XyreApartmentWalletApi<WidthCashBean>(WidthCashBean.class).method(AQuery.METHOD_POST).url("wallet/withdrawRecordList.tjson")
        		.postJsonMap( "currentPageNum", currentPageNum, "auditStatus", auditStatus );
        return p;
    }
    
    /**
     * 从钱包里面提取钱
     * @return
     */
    public static BaseProtocol<WalletBaseResponse> withdrawCash( String password,String bankid,String money ){
        // password, bankid and money go into the JSON map exactly as the caller supplies them.
        BaseProtocol<WalletBaseResponse> p = new XyreApartmentWalletApi<WalletBaseResponse>(WalletBaseResponse.class).method(AQuery.METHOD_POST).url("wallet/doWithdrawPage.tjson")
        		.postJsonMap( "password", password, "bankid", bankid, "money", money );
        return p;
    }
    
    /**
     * 获得一个用户的默认银行信息
     * 
     * @return
     */
    public static BaseProtocol<BankInfoBean> defaultBankInfo() {
        // POST with no body; the default card is chosen from the request's session header, not
        // from parameters.
        BaseProtocol<BankInfoBean> p = new XyreApartmentWalletApi<BankInfoBean>( BankInfoBean.class).method(AQuery.METHOD_POST).url("wallet/usrDefaultBankInfo.tjson") ;
        return p;
    }
}
