/*
 * Tests registration, resetting a forgotten password and changing the password. registerScreen and
 * forgotten both start at InitActivity and go through the login screen. fill types into the
 * o2o_regit_* field ids, which the register and reset screens share. Most tests follow the same
 * order: checks on the screen first (the toast appears, and the zero request count shows nothing
 * was sent), then refusals from the backend, then a success whose recorded request fields are
 * checked. Change password instead starts from a stored login through Ui.home and the profile
 * page.
 */
package com.calnovan.xinleju.business.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.account.login.ResetPasswordActivity;
import com.calnovan.xinleju.business.account.mine.ui.ModifyPasswordActivity;
import com.calnovan.xinleju.business.account.mine.ui.MyInfoActivity;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.account.register.RegisterActivity;
import com.calnovan.xinleju.business.attestationcity.AttestationSelectCityActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register, reset a forgotten password, change password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends Ui.Stage {

	@Before
	public void seenGuide() {
		// Runs before every test; loginScreen expects InitActivity to go on to LoginActivity with
		// this flag false.
		SharedPreferencesUtil.setBoolean("isFristEnter", "isFristEnter", false);
	}

	private LoginActivity loginScreen() throws Exception {
		host.launch(InitActivity.class);
		return host.runUntil(LoginActivity.class);
	}

	private RegisterActivity registerScreen() throws Exception {
		Ui.click(loginScreen(), R.id.o2o_login_regit);
		RegisterActivity register = host.runUntil(RegisterActivity.class);
		// Waits 1100 ms after the register screen starts before it is used; the reset test waits
		// the same time before asking for a code.
		host.run(1100);
		return register;
	}

	/**
	 * Sets all three fields, each replacing its old text, so a later call overwrites whatever an
	 * earlier one left.
	 */
	private void fill(Activity a, String phone, String code, String password) {
		Ui.type(a, R.id.o2o_regit_phone_edit, phone);
		Ui.type(a, R.id.o2o_regit_verifycode_text, code);
		Ui.type(a, R.id.o2o_regit_password_text, password);
	}

	@Test
	public void registerWithSmsCodeLogsInAndPicksTheCity() throws Exception {
		// A new user with an empty nickname, company 0, current_domain id 0 and no user_domain
		// entries, so registration should end at city selection, not home.
		host.backend.route("GET", "/v1/user_get").reply(200, "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u105\","
				+ "\"nickname\":\"\",\"username\":\"13800000005\",\"company_id\":\"0\"},"
				+ "\"current_domain\":{\"id\":0,\"group_id\":\"1\"},\"user_domain\":[]}");
		RegisterActivity register = registerScreen();
		Ui.type(register, R.id.o2o_regit_phone_edit, "13800000005");
		Ui.click(register, R.id.o2o_regit_obtain_code);
		// The toast is checked right after the click, but the request is checked only after 1500
		// ms of running.
		assertEquals("验证码已发送至13800000005，请注意查收", Ui.toast());
		host.run(1500);
		assertEquals("13800000005", host.backend.lastRequest("/v1/send_verify_code").field("phone_number"));
		// The button turns into a countdown ending in 秒后重新获取; only the suffix is checked because
		// the number keeps changing.
		assertTrue(Ui.text(register, R.id.o2o_regit_obtain_code).endsWith("秒后重新获取"));

		fill(register, "13800000005", "6666", "newpass5");
		Ui.type(register, R.id.o2o_regit_invitecode_text, "INV100");
		Ui.click(register, R.id.o2o_regit_commit_btn);
		Activity city = host.runUntil(AttestationSelectCityActivity.class);
		RecordedRequest sent = host.backend.lastRequest("/v1/regist");
		assertEquals("13800000005", sent.field("username"));
		assertEquals("newpass5", sent.field("password"));
		assertEquals("6666", sent.field("verify_code"));
		assertEquals("INV100", sent.field("from_invite_code"));
		// Registering also logs in: the token tok105 is set and the city screen opens with isLogin
		// true.
		assertEquals("tok105", GlobalConstants.token);
		assertTrue(city.getIntent().getBooleanExtra("isLogin", false));
		assertTrue(register.isFinishing());
	}

	@Test
	public void registerChecksItsInputAndTheServersRefusals() throws Exception {
		RegisterActivity register = registerScreen();
		Ui.type(register, R.id.o2o_regit_phone_edit, "1380000");
		Ui.click(register, R.id.o2o_regit_obtain_code);
		// On this screen a 7-digit phone gets 请输入手机号！, while the login screen answers the same
		// input with 请输入正确手机号！.
		assertEquals("请输入手机号！", Ui.toast());
		Ui.type(register, R.id.o2o_regit_phone_edit, "13800000009");
		Ui.click(register, R.id.o2o_regit_obtain_code);
		host.run(500);
		// A valid number that the backend refuses for sending too often.
		assertEquals("发送太频繁", Ui.toast());

		// Checks run in this order: empty code, empty password, then a 5-character password, which
		// gets the 注册失败 prefix; the zero count confirms none was sent.
		fill(register, "13800000001", "", "secret1");
		Ui.click(register, R.id.o2o_regit_commit_btn);
		assertEquals("请输入验证码！", Ui.toast());
		fill(register, "13800000001", "6666", "");
		Ui.click(register, R.id.o2o_regit_commit_btn);
		assertEquals("请输入6-20位密码！", Ui.toast());
		fill(register, "13800000001", "6666", "12345");
		Ui.click(register, R.id.o2o_regit_commit_btn);
		assertEquals("注册失败 请输入6-20位密码！", Ui.toast());
		assertEquals(0, host.backend.requests("/v1/regist").size());

		fill(register, "13800000001", "6666", "secret1");
		Ui.click(register, R.id.o2o_regit_commit_btn);
		host.run(500);
		// An already registered number is refused by /v1/regist, and no token request follows.
		assertEquals("当前手机号已被注册!", Ui.toast());
		assertEquals(0, host.backend.requests("/v1/create_token").size());

		((CheckBox) register.findViewById(R.id.cb_register)).setChecked(false);
		assertFalse(register.findViewById(R.id.o2o_regit_commit_btn).isClickable());
	}

	/** The login screen's 忘记密码 with the phone number typed in. */
	private ResetPasswordActivity forgotten(String phone) throws Exception {
		LoginActivity login = loginScreen();
		// The phone typed on the login screen is carried over to the reset screen, as the first
		// assert in the reset test checks.
		Ui.type(login, R.id.o2o_login_name_text, phone);
		Ui.click(login, R.id.o2o_login_forget);
		return host.runUntil(ResetPasswordActivity.class);
	}

	@Test
	public void resetForgottenPasswordReturnsToLogin() throws Exception {
		ResetPasswordActivity reset = forgotten("13800000001");
		assertEquals("13800000001", Ui.text(reset, R.id.o2o_regit_phone_edit));
		host.run(1100);
		Ui.click(reset, R.id.o2o_regit_obtain_code);
		host.run(500);
		assertEquals("13800000001", host.backend.lastRequest("/v1/send_verify_code").field("phone_number"));

		Ui.type(reset, R.id.o2o_regit_verifycode_text, "5555");
		// Five characters is under the 6-20 range, giving the same message as registration.
		Ui.type(reset, R.id.o2o_regit_password_text, "12345");
		Ui.click(reset, R.id.header_right_text);
		assertEquals("注册失败 请输入6-20位密码！", Ui.toast());
		// A wrong code with a valid password gets through the screen's checks and is refused by
		// the backend.
		Ui.type(reset, R.id.o2o_regit_verifycode_text, "0000");
		Ui.type(reset, R.id.o2o_regit_password_text, "newpass1");
		Ui.click(reset, R.id.header_right_text);
		host.run(500);
		assertEquals("无效的验证码", Ui.toast());

		// Only the code is retyped; the password field still holds newpass1 from the earlier
		// attempt.
		Ui.type(reset, R.id.o2o_regit_verifycode_text, "5555");
		Ui.click(reset, R.id.header_right_text);
		host.runUntil(LoginActivity.class);
		assertEquals("密码重置成功，请重新登录", Ui.toast());
		RecordedRequest sent = host.backend.lastRequest("/v1/reset_password");
		assertEquals("13800000001", sent.field("phone_number"));
		assertEquals("newpass1", sent.field("new_password"));
		assertEquals("5555", sent.field("verify_code"));
		assertTrue(reset.isFinishing());
	}

	@Test
	public void resetRefusedInTheReplyBodyStaysOnTheScreen() throws Exception {
		// The reply is HTTP 200, but its body code is "403"; the test expects this to count as a
		// refusal, so the screen stays open.
		host.backend.route("POST", "/v1/reset_password").reply(200, "{\"code\":\"403\",\"message\":\"invalid\"}");
		ResetPasswordActivity reset = forgotten("13800000001");
		Ui.type(reset, R.id.o2o_regit_verifycode_text, "5555");
		Ui.type(reset, R.id.o2o_regit_password_text, "newpass1");
		Ui.click(reset, R.id.header_right_text);
		host.run(500);
		assertEquals("无效的验证码", Ui.toast());
		assertFalse(reset.isFinishing());
	}

	@Test
	public void changePasswordFromMyProfile() throws Exception {
		// Reaches the change-password screen from a stored login through home, the My page and the
		// profile.
		IndexActivity index = Ui.home(host);
		Ui.click(index, R.id.index_menu_mine);
		Ui.click(host.runUntil(MyMoreActivity.class), R.id.my_more_myinfo_layout);
		Ui.click(host.runUntil(MyInfoActivity.class), R.id.myinfo_change_password_layout);
		ModifyPasswordActivity modify = host.runUntil(ModifyPasswordActivity.class);

		// The screen's checks run in this order: missing old password, new password length, then
		// new equal to old; none of them sends a request.
		Ui.click(modify, R.id.modify_password_ok_btn);
		assertEquals("请输入旧密码", Ui.toast());
		Ui.type(modify, R.id.modify_password_old, "secret1");
		Ui.type(modify, R.id.modify_password_new, "12345");
		Ui.click(modify, R.id.modify_password_ok_btn);
		assertEquals("请输入6-20位密码！", Ui.toast());
		Ui.type(modify, R.id.modify_password_new, "secret1");
		Ui.click(modify, R.id.modify_password_ok_btn);
		assertEquals("新密码与旧密码一样了", Ui.toast());
		assertEquals(0, host.backend.requests("/v1/change_password").size());

		// A wrong old password is refused by the backend, and the screen stays open.
		Ui.type(modify, R.id.modify_password_old, "wrong1");
		Ui.type(modify, R.id.modify_password_new, "secret2");
		Ui.click(modify, R.id.modify_password_ok_btn);
		host.run(500);
		assertEquals("旧密码不正确", Ui.toast());
		assertFalse(modify.isFinishing());

		// Only the old password is retyped; the new one is still secret2, which the request must
		// carry.
		Ui.type(modify, R.id.modify_password_old, "secret1");
		Ui.click(modify, R.id.modify_password_ok_btn);
		host.run(500);
		assertEquals("修改密码成功！", Ui.toast());
		RecordedRequest sent = host.backend.lastRequest("/v1/change_password");
		assertEquals("tok100", sent.header("Authorization"));
		assertEquals("secret2", sent.field("new_password"));
		assertTrue(modify.isFinishing());
	}
}
