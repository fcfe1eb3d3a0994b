/*
 * Holds the P2P server's endpoint addresses as constants built from one base address.
 */
package com.calnovan.xinleju.business.p2p.bean;

import com.calnovan.xinleju.MainApplication;

/**
 * 类: P2pRequestBeen</br> 描述: 常用配置类</br>
 */
public final class P2pRequestBeen {

	/**
	 * Private so the class only serves as a holder of constants.
	 */
	private P2pRequestBeen() {
	}

	/**
	 * Computed once when the class is first loaded, from the server address in the application
	 * config; MainApplication and its config must therefore be ready before any constant here is
	 * first read, and a later change to that config never reaches these values. Each endpoint
	 * below appends its own path to this base. For example, if the config returned a server
	 * address S, then USERASSETS would be S followed by
	 * "/CreditMarket-1.0-SNAPSHOT/mobile/user/assets".
	 */
	public static final String P2P_BASE = MainApplication.getInstance()
			.getConfig().getServerURLP2P()
			+ "/CreditMarket-1.0-SNAPSHOT/mobile";

	/**
	 * P2P 列表接口
	 */
	public final static String P2P_LIST = P2P_BASE+"/product/list";
	
    public static final String MOBILESENDPASSWORD = P2pRequestBeen.P2P_BASE + "/sendpassword";

    // 我的现金收益 /incomeInfo
    public final static String P2P_MAIN_INFO = P2P_BASE + "/user/incomeInfo";

    // p2p首页列表接口
    public static final String USERALLBIDS = P2pRequestBeen.P2P_BASE + "/user/allBids";
    /**
     * 回款计划列表
     */
    public static final String USERALLPAYMENTS = P2pRequestBeen.P2P_BASE + "/user/allPayments";
    /**
     * 还款列表
     */
    public static final String REPAYMENTLIST = P2P_BASE + "/repayment/list";

    /**
     * 用户的资产信息
     */
    public static final String USERASSETS = P2P_BASE + "/user/assets";

    /**
     * 当前收益
     */
    public static final String USERPROFIT = P2P_BASE + "/user/profit";

    /**
     * 基准利率
     */
    public static final String OTHERBANKRATE = P2P_BASE + "/other/bankRate";

    /**
     * 查询账户信息
     */
    public final static String P2P_ACCOUNT_INFO = P2P_BASE + "/user/investAmount";

    /**
     * 资金明细
     */
    public final static String P2P_FUNDRECORDS = P2P_BASE + "/user/fundRecords";

    /**
     * 产品全量信息接口
     */
    public final static String PRODUCTALLINFO = P2P_BASE + "/product/allInfo";

    /**
     * 贷款合同
     */
    public final static String PRODUCTLOANCONTRACT = P2P_BASE + "/product/loanContract";

    /**
     * 关于合同
     */
    public final static String ABOUTAGREEMENT = P2P_BASE + "/about/agreement";

    /**
     * 担保有限合同
     */
    public final static String PRODUCTGUARANTEECONTRACT = P2P_BASE + "/product/guaranteeContract";

    /**
     * 服务协议
     */
    public final static String PRODUCTSERVICEAGREEMENT = P2P_BASE + "/product/serviceAgreement";

    /**
     * 用户的投标信息
     */
    public final static String USERBIDINFO = P2P_BASE + "/user/bidInfo";

    /**
     * 投资人统计
     */
    public final static String PRODUCTINVESTORS = P2P_BASE + "/product/investors";

}
