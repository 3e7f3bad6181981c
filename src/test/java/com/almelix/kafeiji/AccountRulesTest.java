/*
 * Drives the registration, login, code-entry, forgot-password, account-edit and change-password
 * screens through Robolectric. Accounts, codes and the sent-code outbox come through the shared
 * Stands helpers, and AccountJobsTest's fill and click type into fields and press buttons. Most
 * cases check the toast a refused entry shows and then use next to check that no further screen
 * was started. Blocks run inside Stands.unreachable expect a send-failure toast. The last test
 * checks the saved user's token and the format of the sign string, with no screen involved.
 */
package com.almelix.kafeiji;

import static com.almelix.kafeiji.AccountJobsTest.click;
import static com.almelix.kafeiji.AccountJobsTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.almelix.service.UserService;
import com.almelix.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on: field checks, wrong codes and passwords, the saved user, the sign. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void registryChecksItsFieldsAndSendsACodeToAnEmailName() throws Exception {
		RegistryActivity registry = Robolectric.setupActivity(RegistryActivity.class);
		// Each row is account, password, repeated password and the expected toast. The rows hit
		// the checks in turn: an empty account, a ten-digit number, an email with no dot in its
		// domain, empty passwords, and unequal passwords.
		String[][] cases = { { "", "p1", "p1", "账号不能为空" }, { "1391234567", "p1", "p1", "请输入正确的手机号或邮箱号" },
				{ "me@example", "p1", "p1", "请输入正确的手机号或邮箱号" }, { "13912345678", "", "", "密码不能为空" },
				{ "13912345678", "p1", "p2", "两次密码不一致，请重新输入" } };
		for (String[] c : cases) {
			fill(registry, R.id.et_user_reg, c[0], R.id.et_pass_reg, c[1], R.id.et_repetitionpass, c[2]);
			click(registry, R.id.btn_register);
			// The account text is the assertion message, so a failing row names itself. The check
			// does not wait, so each refusal must show its toast during the click itself.
			assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
			// A refused entry must not open the code screen.
			assertNull(next());
		}
		// An email-form account goes through the account check that the earlier malformed rows
		// failed.
		String email = "u" + Stands.newName() + "@example.com";
		fill(registry, R.id.et_user_reg, email, R.id.et_pass_reg, "p1", R.id.et_repetitionpass, "p1");
		click(registry, R.id.btn_register);
		Intent code = Stands.nextStarted("the code screen");
		assertEquals(email, code.getStringExtra("username"));
		// The code sent to the account is six characters long.
		assertEquals(6, Stands.outbox(email).length());
		// Pressing again inside Stands.unreachable must end in the send-failure toast. waitFor
		// polls because that toast appears after the request, not during the click.
		Stands.unreachable(() -> {
			click(registry, R.id.btn_register);
			Stands.waitFor("the failure", () -> "验证码发送失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		});
		// Mobile numbers: an 11-digit number starting 199 passes, one starting 129 fails, and a
		// 12-digit one fails.
		assertTrue(Utils.isMobileNum("19912345678") && !Utils.isMobileNum("12912345678") && !Utils.isMobileNum("139123456789"));
		// Emails: dots and hyphens in the local part and a two-level domain pass; a domain without
		// a dot, or a space in the local part, fails.
		assertTrue(Utils.isEmail("a.b-c@mail.example.cn") && !Utils.isEmail("a@b") && !Utils.isEmail("a b@c.com"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPasswordAndSavesNothing() throws Exception {
		String name = Stands.newName();
		// The account exists with pass123, so the third row differs only in its password.
		Stands.register(name, "pass123");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		String[][] cases = { { "", "pass123", "账号不能为空" }, { name, "", "密码不能为空" }, { name, "wrong", "账号或密码错误" } };
		for (String[] c : cases) {
			fill(login, R.id.et_user, c[0], R.id.et_pass, c[1]);
			click(login, R.id.btn_login);
			// This uses waitFor rather than a direct check because the wrong-password toast comes
			// back after the click returns.
			Stands.waitFor(c[2], () -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// None of the three refusals opened a screen or stored a token.
		assertNull(next());
		assertNull(Utils.userToken(login));
	}

	@Test
	public void wrongCodesCreateNoAccountAndSetNoPassword() throws Exception {
		String name = Stands.newName();
		// The code is requested straight from the server, so the outbox holds a real code to
		// spoil.
		Stands.call("POST", "api/sms-code", "username=" + name, null);
		verificationcodeActivity code = Robolectric.buildActivity(verificationcodeActivity.class,
				new Intent().putExtra("username", name).putExtra("password", "pass123")).setup().get();
		// Appending 1 makes the entry one character longer than the code sent, so it can never
		// match.
		fill(code, R.id.et_verification_code, Stands.outbox(name) + "1");
		click(code, R.id.btn_next_veif);
		Stands.waitFor("the wrong code message", () -> "注册失败，请检查验证码是否正确或超时".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next());

		// The account now exists, so the forgot-password screen has a real account to reset.
		Stands.register(name, "pass123");
		ForgetActivity forget = Robolectric.setupActivity(ForgetActivity.class);
		// A seven-digit number is refused locally before any code is requested; the wording
		// differs from the registry's toast.
		fill(forget, R.id.et_user_for, "1391234");
		click(forget, R.id.btn_getcode);
		assertEquals("请输入正确的手机号码或邮箱号", ShadowToast.getTextOfLatestToast());
		Stands.call("POST", "api/sms-code", "username=" + name, null);
		fill(forget, R.id.et_user_for, name, R.id.et_verification_for, Stands.outbox(name) + "1", R.id.et_pass_for, "new456",
				R.id.et_repetitionpass_for, "new456");
		click(forget, R.id.btn_for);
		Stands.waitFor("the wrong code message", () -> "密码修改失败，请检查验证码是否正确或超时".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open after the refused reset.
		assertFalse(forget.isFinishing());
		// A login with the old password is what shows that the wrong code set no new password.
		Stands.call("POST", "api/login", "username=" + name + "&password=pass123", null);
	}

	@Test
	public void anAccountEditNotSentOfflineOrOnAFailureGoesWithTheNextTry() throws Exception {
		String[] user = Stands.loggedIn();
		// Sets a known nickname on the server so the settings screen has a value to wait for;
		// user[0] is the openid.
		Stands.call("POST", "api/userinfo/update", "openid=" + user[0] + "&nickname=old", null);
		SetActivity set = Robolectric.setupActivity(SetActivity.class);
		Stands.waitFor("the profile", () -> "old".equals(AccountJobsTest.text(set, R.id.tv_NickName)));
		click(set, R.id.relayout_account);
		AccountActivity account = Stands.follow(AccountActivity.class);
		ConnectivityManager network = (ConnectivityManager) account.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network the edit is refused at once with the offline toast.
		shadowOf(network).setActiveNetworkInfo(null);
		AccountJobsTest.edit(account, R.id.re_name, null, "新名");
		assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// Restores the saved network info so later requests can go out.
		shadowOf(network).setActiveNetworkInfo(connected);
		Stands.unreachable(() -> {
			AccountJobsTest.edit(account, R.id.re_name, null, "新名");
			Stands.waitFor("the failure", () -> "修改失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		});
		// The third try, with the network restored and outside Stands.unreachable, must reach the
		// server; awaitInfo waits for the stored NickName.
		AccountJobsTest.edit(account, R.id.re_name, null, "新名");
		AccountJobsTest.awaitInfo(user[0], "NickName", "新名");
	}

	@Test
	public void changePasswordRefusesEmptyAndUnequalEntries() throws Exception {
		String[] user = Stands.loggedIn();
		AlterpassActivity alter = Robolectric.setupActivity(AlterpassActivity.class);
		// Rows: both fields empty, then two values that differ in the last digit.
		String[][] cases = { { "", "", "新密码不能为空" }, { "new456", "new457", "俩次输入不一致，请重新输入" } };
		for (String[] c : cases) {
			fill(alter, R.id.et_password, c[0], R.id.et_againpassword, c[1]);
			click(alter, R.id.btn_next_alter);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Sleeping and then idling lets any delayed work run, so next also rules out a screen
		// started later.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(next());
		// The old password still logs in, so neither refusal changed it; user[2] is the account
		// name used to log in.
		Stands.call("POST", "api/login", "username=" + user[2] + "&password=pass123", null);
	}

	@Test
	public void theSavedUserGivesItsTokenAndTheSignCarriesItsTime() throws Exception {
		// Starts with no saved user, so there is no token.
		assertNull(Utils.userToken(RuntimeEnvironment.getApplication()));
		// The fifth argument is what userToken reads back, and the second is the password the
		// saved user returns.
		UserService.saveToSP(RuntimeEnvironment.getApplication(), "13912345678", "p1", "7", "tok");
		assertEquals("tok", Utils.userToken(RuntimeEnvironment.getApplication()));
		assertEquals("p1", AccountJobsTest.savedUser().getUserpswd());
		// The standard MD5 test vector for abc, as lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
		// Sign joins two parts with a comma: index 0 is the MD5 of the secret followed by index 1,
		// which is a time in Unix seconds.
		String[] sign = Utils.Sign().split(",");
		assertEquals(Utils.md5("YOUR_SIGN_SECRET" + sign[1]), sign[0]);
		// The time in the sign must be within five seconds of now.
		assertTrue(Math.abs(Long.parseLong(sign[1]) - System.currentTimeMillis() / 1000) < 5);
	}

	/**
	 * Pops the next activity Intent started in the app, or null if there is none; each call
	 * consumes one.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
