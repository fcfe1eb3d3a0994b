package com.calnovan.xinleju.config;

/**
 * 服务器地址和网页地址。
 */
public interface IConfig {

	/**
	 * SSO服务器，结尾不带"/"（后接 "/v1/..."）
	 */
	String getServerURLSSO();

	/**
	 * O2O服务器，只有协议和主机，不带端口和"/"（后接 ":8080/..."）
	 */
	String getServerURLO2O();

	/**
	 * 房产服务器，结尾不带"/"
	 */
	String getServerURLHouse();

	/**
	 * 支付服务器，结尾带"/"（后接 "alipay/..."、"ump/..."）
	 */
	String getServerURLPayment();

	/**
	 * 图片服务器，结尾不带"/"（后接 "/img/..."、"/submit"）
	 */
	String getServerURLImage();

	/**
	 * P2P服务器，结尾不带"/"
	 */
	String getServerURLP2P();

	String getIndexWelcomeText();

	String getURLCustomerServiceCenter();

	String getURLAbout();

	String getURLShop();

	/**
	 * 商城网页的根，结尾带"/"（后接 "mall/..."）
	 */
	String getURLShopBase();

	/**
	 * 商城订单列表网页，tab：0 全部，1 待付款，2 已付款
	 */
	String getURLShoppingOrderList(int tab);

	/**
	 * 商品详情网页，后接商品id
	 */
	String getShopSecondHTML5Url();

	/**
	 * 商品列表网页，结尾是"?"，后接 "token=..."
	 */
	String getShopSecondGoodsListHTML5Url();

	/**
	 * 商城首页数据
	 */
	String getShopSecondBaseUrl();

	/**
	 * 首页商城栏目数据
	 */
	String getAppSecondIndexBaseUrl();
}
