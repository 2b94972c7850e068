/*
 * Robolectric tests for the account screens: login for owners and workers with a code issued by
 * the in-memory server, owner and worker registration, the province, city and district wheels, and
 * password recovery. Each test launches a screen or follows the intents it starts with next and
 * started, types into fields, clicks, and waits for toasts. refuses(...) checks that a click is
 * turned down with a given toast. Outcomes are read from the server's tables and from the shared
 * preferences the screens write. The helpers at the end drive the wheels with touch events and
 * read the items they show.
 */
package com.example.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.caltarel.wheel.widget.WheelView;
import com.caltarel.worker.decorate.WorkActivity;

/** Login, owner and worker registration, forgotten password. */
public class AccountJobsTest extends AppTestCase {

	@Test
	public void ownerAndWorkerLogInWithTheCodeTheServerSent() throws Exception {
		// An empty intent opens the entry screen, whose icons choose the owner or worker login.
		MainActivity main = launch(MainActivity.class, new Intent());
		click(main, R.id.user_iv);
		LoginActivity login = next(main, LoginActivity.class);
		assertEquals("用工方登录", text(login, R.id.showLoginPeople_tv));
		type(login, R.id.no, "13800000001");
		click(login, R.id.getIdentifyingcode_tv);
		waitForToast("发送成功");
		TextView getCode = (TextView) login.findViewById(R.id.getIdentifyingcode_tv);
		// After a code is sent, the button counts down in seconds and cannot be clicked again.
		assertTrue(getCode.getText().toString().matches("\\d+s"));
		assertFalse(getCode.isClickable());
		// Advancing the main looper clock 31 s runs the countdown out, so the button is back to
		// 重新发送 and clickable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("重新发送", getCode.getText().toString());
		assertTrue(getCode.isClickable());
		// lastCode returns the code the server sent to that phone, so the login succeeds.
		type(login, R.id.code, server.lastCode("13800000001"));
		click(login, R.id.login);
		waitForToast("登录成功");
		next(login, UserActivity.class);
		assertEquals("1", pref(login, "userIdxml", "userId"));
		// An owner login stores user id 1 and the labor-party flag.
		assertEquals("LoginSign", pref(login, "laborPartyIdxml", "laborPartyId"));

		click(main, R.id.worker_iv);
		assertEquals("施工方登录", text(next(main, LoginActivity.class), R.id.showLoginPeople_tv));
		// A worker login stores fid 4 and the construction-party flag, and clears the owner's flag
		// set above.
		started(login("2", "13900000004"), WorkActivity.class);
		assertEquals("4", pref(login, "userIdxml", "userId"));
		assertEquals("LoginSign", pref(login, "constructionPartyIdxml", "constructionPartyId"));
		assertNull(pref(login, "laborPartyIdxml", "laborPartyId"));
	}

	@Test
	public void loginRefusesAnEmptyOrMalformedPhoneAndShowsTheServersInfoOnAWrongCode() throws Exception {
		// Sign "1" is the owner login and "2" the worker login; both must refuse the same way.
		for (String sign : new String[] { "1", "2" }) {
			LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("LoginSign", sign));
			refuses(login, R.id.getIdentifyingcode_tv, "手机号不能为空");
			refuses(login, R.id.login, "手机号或验证码不能为空");
			// A phone with a non-digit character fails the format check.
			type(login, R.id.no, "1|012345678");
			refuses(login, R.id.getIdentifyingcode_tv, "手机号的格式错误");
			type(login, R.id.code, "000000");
			// With both fields filled, the login's check moves from emptiness to the phone's
			// format.
			refuses(login, R.id.login, "手机号的格式错误");
			type(login, R.id.no, sign.equals("1") ? "13800000001" : "13900000001");
			click(login, R.id.login);
			// A valid phone with code 000000 reaches the server, whose refusal is shown as a
			// toast; no screen starts.
			waitForToast("验证码错误");
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void anOwnerRegistersInAnOrdinaryProvinceChosenOnTheWheelsAndLogsIn() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent());
		click(main, R.id.user_iv);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.register);
		UserRegisterActivity reg = next(login, UserRegisterActivity.class);
		// Each wheel starts on its first item.
		assertEquals("北京 北京市 东城区", wheels(reg));
		drag(reg, R.id.id_province, 1);
		// Moving the province resets the city and district wheels to that province's first
		// entries.
		assertEquals("广东 广州市 天河区", wheels(reg));
		drag(reg, R.id.id_city, 1);
		assertEquals("广东 深圳市 福田区", wheels(reg));
		drag(reg, R.id.id_district, 1);
		assertEquals("广东 深圳市 南山区", wheels(reg));
		register(reg, "张先生", "17712345678");
		started(reg, UserActivity.class);
		JSONObject owner = last(server.table("users"));
		// The chosen name and all three wheel values are saved on the new users row.
		assertEquals("张先生 广东 深圳市 南山区", owner.getString("realname") + " " + owner.getString("prov") + " "
				+ owner.getString("town") + " " + owner.getString("town_add"));
		// The new owner can log in at once, and the stored user id is the new row's id.
		started(login("1", "17712345678"), UserActivity.class);
		assertEquals(owner.getString("id"), pref(login, "userIdxml", "userId"));
	}

	@Test
	public void aMunicipalitySendsItsDistrictAsTheCity() throws Exception {
		UserRegisterActivity reg = launch(UserRegisterActivity.class, new Intent().putExtra("LoginSign", "1"));
		drag(reg, R.id.id_district, 2);
		assertEquals("北京 北京市 海淀区", wheels(reg));
		register(reg, "赵女士", "13812345679");
		JSONObject owner = last(server.table("users"));
		// For a municipality the district is sent as the town, and town_add is left as JSON null,
		// which getString renders as "null".
		assertEquals("北京 海淀区 null", owner.getString("prov") + " " + owner.getString("town") + " " + owner.getString("town_add"));
	}

	@Test
	public void registrationRefusesMissingFieldsAndABadPhone() throws Exception {
		UserRegisterActivity reg = launch(UserRegisterActivity.class, new Intent().putExtra("LoginSign", "1"));
		refuses(reg, R.id.getCode_bt, "手机号不能为空");
		type(reg, R.id.no_et, "1|012345678");
		refuses(reg, R.id.getCode_bt, "手机号的格式错误");
		type(reg, R.id.no_et, "");
		// Register checks the phone's presence first but its format last, after the name and the
		// code.
		refuses(reg, R.id.register, "手机号不能为空");
		type(reg, R.id.no_et, "1|012345678");
		refuses(reg, R.id.register, "称呼不能为空");
		type(reg, R.id.userName_et, "王先生");
		refuses(reg, R.id.register, "验证码不能为空");
		type(reg, R.id.code_et, "123456");
		refuses(reg, R.id.register, "手机号的格式错误");
		click(reg, R.id.haveAccount_tv);
		// The have-an-account link opens the owner login with sign "1".
		assertEquals("1", next(reg, LoginActivity.class).getIntent().getStringExtra("LoginSign"));
	}

	@Test
	public void aPersonAndACompanyRegisterAsForemenAndAreListedUnderTheirType() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent());
		click(main, R.id.worker_iv);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.register);
		WorkRegisterActivity reg = next(login, WorkRegisterActivity.class);
		type(reg, R.id.userName_et, "陈师傅");
		type(reg, R.id.no_et, "13912340001");
		click(reg, R.id.getCode_bt);
		waitForToast("发送成功");
		type(reg, R.id.code_et, server.lastCode("13912340001"));
		click(reg, R.id.register);
		waitForToast("注册成功");
		started(reg, WorkActivity.class);

		// The company button moves the pager to page 1, the company form.
		click(reg, R.id.companyRegister_bt);
		assertEquals(1, ((ViewPager) reg.findViewById(R.id.vp)).getCurrentItem());
		type(reg, R.id.companyName_et, "新居装饰有限公司");
		type(reg, R.id.legalPerson_et, "黄总");
		type(reg, R.id.companyNo_et, "13912340002");
		click(reg, R.id.companyGetCode_bt);
		waitForToast("发送成功");
		type(reg, R.id.companyCode_et, server.lastCode("13912340002"));
		click(reg, R.id.companySubmit_bt);
		waitForToast("注册成功");
		started(reg, WorkActivity.class);

		// Both new accounts, person and company, can log in as workers.
		started(login("2", "13912340001"), WorkActivity.class);
		started(login("2", "13912340002"), WorkActivity.class);
		click(main, R.id.visitor_tv);
		VisitorBrowseActivity visitor = next(main, VisitorBrowseActivity.class);
		click(visitor, R.id.constructionParty_ll);
		ConstructionPartyActivity directory = next(visitor, ConstructionPartyActivity.class);
		// The directory lists each type in row order, joined by commas, with the new person and
		// the new company last.
		waitForRows(list(directory, R.id.personal_lv), R.id.name, "周师傅,吴师傅,郑师傅,冯师傅,陈师傅");
		waitForRows(list(directory, R.id.compamy_lv), R.id.companyName_tv, "安居装饰工程有限公司,美家装饰设计有限公司,宜居建筑装饰公司,新居装饰有限公司");
	}

	@Test
	public void workerRegistrationRefusesMissingFieldsAndABadPhoneAndTheCompanyTabItsNames() throws Exception {
		WorkRegisterActivity reg = launch(WorkRegisterActivity.class, new Intent().putExtra("LoginSign", "2"));
		refuses(reg, R.id.getCode_bt, "手机号不能为空");
		refuses(reg, R.id.register, "手机号不能为空");
		type(reg, R.id.no_et, "1|012345678");
		refuses(reg, R.id.getCode_bt, "手机号的格式错误");
		refuses(reg, R.id.register, "称呼不能为空");
		type(reg, R.id.userName_et, "陈师傅");
		refuses(reg, R.id.register, "验证码不能为空");
		type(reg, R.id.code_et, "123456");
		refuses(reg, R.id.register, "手机号的格式错误");

		click(reg, R.id.companyRegister_bt);
		type(reg, R.id.companyNo_et, "1|012345678");
		// On the company tab the company name is checked before the phone, then the legal person's
		// name.
		refuses(reg, R.id.companySubmit_bt, "公司名称不能为空");
		type(reg, R.id.companyName_et, "新居装饰有限公司");
		refuses(reg, R.id.companySubmit_bt, "法人姓名不能为空");
	}

	@Test
	public void ownerAndWorkerSetANewPasswordAfterVerifyingTheirPhone() throws Exception {
		resetPassword("1", "13800000001", "owner1");
		assertEquals("owner1", server.table("users").get(0).getString("password"));
		resetPassword("2", "13900000004", "worker4");
		// The owner's phone is users row 0 and the worker's is foremen row 3, where each new
		// password lands.
		assertEquals("worker4", server.table("foremen").get(3).getString("password"));
	}

	@Test
	public void passwordRecoveryRefusesMissingOrBadInputAndUnequalOrShortPasswords() throws Exception {
		ForgetPassWordActivity forget = launch(ForgetPassWordActivity.class, new Intent().putExtra("LoginSign", "1"));
		refuses(forget, R.id.getIdentifyingcode_tv, "手机号不能为空");
		refuses(forget, R.id.submit, "手机号或验证码不能为空");
		type(forget, R.id.no, "1|012345678");
		refuses(forget, R.id.getIdentifyingcode_tv, "手机号的格式错误");
		type(forget, R.id.code, "000000");
		refuses(forget, R.id.submit, "手机号的格式错误");
		type(forget, R.id.no, "13800000001");
		click(forget, R.id.submit);
		waitForToast("验证码错误");

		ResetPasswordActivity reset = launch(ResetPasswordActivity.class, new Intent().putExtra("LoginSign", "1"));
		// Reset checks run in order: empty new password, empty confirmation, mismatch, and only
		// then length, so the five-character "abc12" fails last.
		refuses(reset, R.id.updatePassword, "新密码不能为空");
		type(reset, R.id.passwd_et, "abc12");
		refuses(reset, R.id.updatePassword, "确认密码不能为空");
		type(reset, R.id.cfPasswd_et, "abc13");
		refuses(reset, R.id.updatePassword, "两次密码不一致");
		type(reset, R.id.cfPasswd_et, "abc12");
		refuses(reset, R.id.updatePassword, "新密码不能小于六位");
	}

	@Test
	public void anUnverifiedResetIsRefusedAndOnlyTheWorkersScreenStays() throws Exception {
		for (String sign : new String[] { "1", "2" }) {
			// Opened directly, with no phone verified first.
			ResetPasswordActivity reset = launch(ResetPasswordActivity.class, new Intent().putExtra("LoginSign", sign));
			type(reset, R.id.passwd_et, "abc123");
			type(reset, R.id.cfPasswd_et, "abc123");
			// Clears earlier toasts, so the wait sees this click's toast and not one left by the
			// previous pass of the loop.
			ShadowToast.reset();
			click(reset, R.id.updatePassword);
			waitForToast("请先验证手机号");
			// Sign "1" closes the owner's screen; the worker's screen stays open.
			assertEquals(sign.equals("1"), reset.isFinishing());
		}
	}

	private static void resetPassword(String sign, String mobile, String password) throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("LoginSign", sign));
		click(login, R.id.forget_password_tv);
		final ForgetPassWordActivity forget = next(login, ForgetPassWordActivity.class);
		// Earlier toasts are cleared, so a 发送成功 left by another screen cannot satisfy the wait
		// below.
		ShadowToast.reset();
		type(forget, R.id.no, mobile);
		click(forget, R.id.getIdentifyingcode_tv);
		waitForToast("发送成功");
		type(forget, R.id.code, server.lastCode(mobile));
		click(forget, R.id.submit);
		waitFor("verified", new Condition() {
			public boolean holds() {
				// peekNextStartedActivity leaves the intent in place for next(...) to take once
				// verification has started the reset screen.
				return shadowOf(forget).peekNextStartedActivity() != null;
			}
		});
		ResetPasswordActivity reset = next(forget, ResetPasswordActivity.class);
		type(reset, R.id.passwd_et, password);
		type(reset, R.id.cfPasswd_et, password);
		click(reset, R.id.updatePassword);
		waitForToast("密码设置成功");
		// On success the reset screen closes itself.
		assertTrue(reset.isFinishing());
	}

	private static void register(UserRegisterActivity reg, String name, String mobile) throws Exception {
		// Clears toasts so each wait below matches a toast from this registration.
		ShadowToast.reset();
		type(reg, R.id.userName_et, name);
		type(reg, R.id.no_et, mobile);
		click(reg, R.id.getCode_bt);
		waitForToast("发送成功");
		type(reg, R.id.code_et, server.lastCode(mobile));
		click(reg, R.id.register);
		waitForToast("注册成功");
	}

	/** Drags the wheel up by the given number of items, as a finger would. */
	private static void drag(Activity activity, int id, int items) {
		WheelView wheel = (WheelView) activity.findViewById(id);
		// The drag distance is the wheel's height times items: for a 300 px wheel and items 2, the
		// finger goes from y 601 up to y 1.
		float from = wheel.getHeight() * items + 1;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		// The up event comes 100 ms after the down at the same x, so the wheel sees a single
		// upward drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1, 0));
	}

	private static String wheels(Activity activity) {
		return wheel(activity, R.id.id_province) + " " + wheel(activity, R.id.id_city) + " " + wheel(activity, R.id.id_district);
	}

	private static String wheel(Activity activity, int id) {
		// Reads the text of the wheel's first child view, which the assertions take as the item it
		// shows.
		return ((TextView) ((WheelView) activity.findViewById(id)).getChildAt(0)).getText().toString();
	}

	private static void started(Activity from, Class<?> screen) {
		// Removes the started intent it checks, so a later call sees only the next screen.
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static String pref(Activity activity, String file, String key) {
		// null when the key was never written, or was cleared.
		return activity.getSharedPreferences(file, 0).getString(key, null);
	}

	private static JSONObject last(List<JSONObject> table) {
		// The newest row, such as the account a registration just added.
		return table.get(table.size() - 1);
	}
}
