/*
 * Calls the app's request classes against a stub backend that has no route file, then checks what
 * the backend recorded and what the callback received. setUp stores a login with token t1 and
 * community 1, and also sets the GlobalConstants statics that the start screens would fill. Each
 * call gets a Reply, whose await idles the main looper until the callback has run. The tests cover
 * a GET, JSON and form POSTs, a PUT, an error body shown on the login screen, and a connection
 * that cannot be made.
 */
package com.calnovan.xinleju.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.stubs.backend.RecordedRequest;
import com.google.gson.Gson;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.TokenInfoResponse;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.cleanness.CleannessRequest;
import com.calnovan.xinleju.business.cleanness.entity.PutOrderStateResult;
import com.calnovan.xinleju.business.fee.FeeRequest;
import com.calnovan.xinleju.business.index.IndexRequest;
import com.calnovan.xinleju.business.index.entity.IndexInfoResponse;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

/** AndroidQueryRequest through the app's request classes: what reaches the server, and the reply as parsed. */
@RunWith(RobolectricTestRunner.class)
public class AndroidQueryRequestTest {

	private Host host;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// No route file is loaded, so each test registers the routes it needs.
		host = new Host(null);
		// The user info puts the login in community 1 and room 1.
		String user = "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u1\"},"
				+ "\"current_domain\":{\"community_id\":1,\"group_id\":\"2\",\"room_id\":1}}";
		host.storeLogin("t1", user, "1", "幸福小区");
		// as the start reads them back (SplashActivity, IndexActivity)
		GlobalConstants.userInfoResponse = new Gson().fromJson(user, UserInfoResponse.class);
		// This community id is sent as the target_community_id header on later requests.
		GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID = "1";
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void getCarriesTokenCommunityAndParamsAndTheReplyArrivesParsed() throws Exception {
		host.backend.route("GET", "/index/changeCommunity").reply(200, "{\"code\":1,\"msg\":\"切换成功\"}");
		// the side menu's community switch
		Reply<IndexInfoResponse> reply = new Reply<IndexInfoResponse>();
		// The target community 5 is sent as a query parameter, while the header still carries the
		// current community, 1.
		IndexRequest.changeCommunity(app, 5, reply);
		reply.await();

		RecordedRequest sent = host.backend.lastRequest("/index/changeCommunity");
		assertEquals("GET", sent.method);
		// 8080 is the backend's default port, and the app's config points there.
		assertEquals(8080, sent.port);
		assertEquals("target_community_id=5", sent.rawQuery);
		assertEquals("1", sent.header("target_community_id"));
		assertEquals("t1", sent.header("authorization"));
		// The JSON reply is parsed into the type of the Reply passed in, IndexInfoResponse.
		assertEquals(1, reply.object.getCode());
		assertEquals("切换成功", reply.object.getMsg());
	}

	@Test
	public void postsSendJsonOrFormBodiesAndPutsAForm() throws Exception {
		host.backend.route("POST", "/v1/create_token").reply(200, "{\"token\":\"t2\"}");
		// This reply is plain text, so a Reply of String receives the raw body.
		host.backend.route("POST", "/property/confirmPay").reply(200, "text/plain", "OK");
		// The wildcard matches any order id in the path.
		host.backend.route("PUT", "/cleaner/cleanerOrders/*").reply(200, "{\"code\":1,\"msg\":\"已完成\"}");

		Reply<TokenInfoResponse> login = new Reply<TokenInfoResponse>();
		AccountRequest.login(app, "13800000000", "secret", login);
		login.await();
		RecordedRequest sent = host.backend.lastRequest("/v1/create_token");
		// The login is sent as a JSON body, so username and password are read as fields of that
		// body.
		assertTrue(sent.header("content-type"), sent.header("content-type").startsWith("application/json"));
		assertEquals("13800000000", sent.field("username"));
		assertEquals("secret", sent.field("password"));
		assertEquals("no token before the login", "", sent.header("authorization"));
		assertEquals("t2", login.object.getToken());

		Reply<String> pay = new Reply<String>();
		FeeRequest.confirmPay(app, "o1", "n1", "w1", "s1", pay);
		pay.await();
		sent = host.backend.lastRequest("/property/confirmPay");
		assertEquals("o1", sent.field("outTradeNo"));
		assertEquals("s1", sent.field("sign"));
		// Form posts carry the community header too.
		assertEquals("1", sent.header("target_community_id"));
		assertEquals("OK", pay.object);

		Reply<PutOrderStateResult> put = new Reply<PutOrderStateResult>();
		CleannessRequest.updateOrderState(app, "c7", "FINISHED", put);
		put.await();
		// The order id c7 becomes the last path segment.
		sent = host.backend.lastRequest("/cleaner/cleanerOrders/c7");
		assertEquals("PUT", sent.method);
		// The PUT sends the status both in the query string and as a form field.
		assertEquals("cleaner_order_status=FINISHED", sent.rawQuery);
		assertEquals("FINISHED", sent.field("cleaner_order_status"));
		assertEquals("已完成", put.object.getMsg());
	}

	@Test
	public void aServerErrorBodyReachesTheLoginScreensMessage() throws Exception {
		// A 403 whose body holds an error code, which the login screen turns into its own message.
		host.backend.route("POST", "/v1/create_token").reply(403, "{\"code\":\"wrong_password\"}");
		LoginActivity login = host.launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.o2o_login_name_text)).setText("13800000000");
		((EditText) login.findViewById(R.id.o2o_login_password_text)).setText("wrong");
		login.findViewById(R.id.o2o_login_btn).performClick();
		// The reply arrives on another thread, so the loop polls for the toast for up to 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			host.run(50);
		}

		assertEquals("您输入的密码不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void httpClientRequestCallsBackWhenItCannotConnect() throws Exception {
		// Binding port 0 takes a free port, and closing it right away leaves nothing listening
		// there.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		Reply<IndexInfoResponse> reply = new Reply<IndexInfoResponse>();
		HttpClientRequest.get("http://127.0.0.1:" + closed.getLocalPort() + "/index/index", null, IndexInfoResponse.class, reply);
		reply.await();

		// With no connection there is no parsed object, and the status reports a network error.
		assertNull(reply.object);
		assertEquals(AjaxStatus.NETWORK_ERROR, reply.status.getCode());
	}

	/** The callback a request class is handed; waits on the main looper for the reply. */
	private static class Reply<T> extends AjaxCallback<T> {
		/**
		 * volatile makes the write in callback visible to the loop in await, whatever thread
		 * callback runs on.
		 */
		volatile boolean done;
		T object;
		AjaxStatus status;

		@Override
		public void callback(String url, T object, AjaxStatus status) {
			this.object = object;
			this.status = status;
			done = true;
		}

		/**
		 * The loop idles the main looper every 10 ms so that a delivery posted to it can run. It
		 * stops at the reply or after 10 s, then fails with "no reply" if none came.
		 */
		void await() throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (!done && System.currentTimeMillis() < end) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertTrue("no reply", done);
		}
	}
}
