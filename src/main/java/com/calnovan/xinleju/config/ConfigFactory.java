/*
 * Builds the app's IConfig from the bundled server_config properties resource. newInstance loads
 * the file once into a Properties object and wraps it in PropertiesConfig. Each getter then looks
 * up one key at call time: a system property "xinleju.<key>" wins over the file, and "${server}"
 * in the result is replaced by the server value. If the resource cannot be read, the error is
 * logged and an empty Properties is used, so every getter returns "" unless a system property
 * supplies a value.
 */
package com.calnovan.xinleju.config;

import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 从 res/raw/server_config.properties 读出IConfig。Java系统属性 "xinleju.<键>" 优先于文件里的值，
 * 值中的 "${server}" 换成键 server 的值。
 */
public final class ConfigFactory {

	private static final String TAG = ConfigFactory.class.getSimpleName();

	private static final String PROPERTY_PREFIX = "xinleju.";
	private static final String KEY_SERVER = "server";
	private static final String SERVER_PLACEHOLDER = "${server}";

	private ConfigFactory() {
	}

	public static IConfig newInstance() {
		Properties properties = new Properties();
		// Kept outside the try so the finally block can close the stream even when load throws.
		InputStream in = null;
		try {
			in = MainApplication.getInstance().getResources().openRawResource(R.raw.server_config);
			// The reader is UTF-8 so non-ASCII values such as the welcome text are read as
			// written, not as ISO-8859-1.
			properties.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			DebugLog.e(TAG, "newInstance()", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					DebugLog.e(TAG, "newInstance()", e);
				}
			}
		}
		// Reached on both success and failure; on failure the Properties may be empty or partly
		// filled.
		return new PropertiesConfig(properties);
	}

	private static final class PropertiesConfig implements IConfig {

		private final Properties properties;

		PropertiesConfig(Properties properties) {
			this.properties = properties;
		}

		/**
		 * Lookup order is the system property, then the file value, then "". No getter returns
		 * null.
		 */
		private String raw(String key) {
			return System.getProperty(PROPERTY_PREFIX + key, properties.getProperty(key, ""));
		}

		private String get(String key) {
			return raw(key).replace(SERVER_PLACEHOLDER, raw(KEY_SERVER));
		}

		@Override
		public String getServerURLSSO() {
			return get("server_url_sso");
		}

		@Override
		public String getServerURLO2O() {
			return get("server_url_o2o");
		}

		@Override
		public String getServerURLHouse() {
			return get("server_url_house");
		}

		@Override
		public String getServerURLPayment() {
			return get("server_url_payment");
		}

		@Override
		public String getServerURLImage() {
			return get("server_url_image");
		}

		@Override
		public String getServerURLP2P() {
			return get("server_url_p2p");
		}

		@Override
		public String getIndexWelcomeText() {
			return get("index_welcome_text");
		}

		@Override
		public String getURLCustomerServiceCenter() {
			return get("url_customer_service_center");
		}

		@Override
		public String getURLAbout() {
			return get("url_about");
		}

		@Override
		public String getURLShop() {
			return get("url_shop");
		}

		@Override
		public String getURLShopBase() {
			return get("url_shop_base");
		}

		@Override
		public String getURLShoppingOrderList(int tab) {
			// The tab number is appended as text right after the configured value. For example,
			// tab 2 adds "2" to the end of the URL.
			return get("url_shopping_order_list") + tab;
		}

		@Override
		public String getShopSecondHTML5Url() {
			return get("shop_second_html5_url");
		}

		@Override
		public String getShopSecondGoodsListHTML5Url() {
			return get("shop_second_goods_list_html5_url");
		}

		@Override
		public String getShopSecondBaseUrl() {
			return get("shop_second_base_url");
		}

		@Override
		public String getAppSecondIndexBaseUrl() {
			return get("app_second_index_base_url");
		}
	}
}
