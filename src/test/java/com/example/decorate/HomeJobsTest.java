/*
 * Checks the owner's home, account, personal data and help screens and the visitor entry. It tests
 * which screen each view starts and with which extras, what the screens show from the stub server,
 * and what the server's tables hold after a submit. A test gets a home through AppTestCase.login
 * and next. The private opens then clicks a view and checks the class of the started intent
 * without launching it, while next launches the screen so the test can go on. The private helpers
 * at the end cover the repeated steps: submitting a complaint, checking a page's home and back
 * buttons, and reading a NetworkImageView's URL.
 */
package com.example.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.toolbox.NetworkImageView;
import com.caltarel.worker.decorate.WorkActivity;
import com.example.decorate.wxapi.WXPayEntryActivity;

/** Owner home and account, personal data, help, visitor. */
public class HomeJobsTest extends AppTestCase {

	/**
	 * All image URLs the stub server hands out start with this prefix. Requests for them still
	 * reach the stub server through the proxy setting.
	 */
	private static final String BASE = "http://203.0.113.10/didifree/";

	@Test
	public void ownerHomeShowsBannersAndTheServersOrderCountsAndOpensEveryTile() throws Exception {
		// The added order counts along with the seeded ones in what the server reports; the icon
		// names expected below follow from that total.
		server.table("orders").add(new JSONObject().put("id", "2").put("uid", "1").put("status", "15"));
		final UserActivity home = next(login("1", "13800000001"), UserActivity.class);
		// Waits until the appraise icon, the last one asserted, has a URL before any icon URL is
		// compared.
		waitFor("icons", new Condition() {
			public boolean holds() {
				return image(home, R.id.appraise_iv) != null;
			}
		});
		String icons = BASE + "Application/Home/Public/images/indexIcon/";
		assertEquals(BASE + "Uploads/banner1.png", image(home, R.id.firstImage_iv));
		assertEquals(BASE + "Uploads/banner2.png", image(home, R.id.secondImage_iv));
		assertEquals(BASE + "Uploads/banner3.png", image(home, R.id.thirdImage_iv));
		assertEquals(icons + "jb2.png", image(home, R.id.alredayMarket_iv));
		assertEquals(icons + "sf0.png", image(home, R.id.alredayPay_iv));
		assertEquals(icons + "ys1.png", image(home, R.id.acceptance_iv));
		assertEquals(icons + "pj0.png", image(home, R.id.appraise_iv));
		opens(home, R.id.alredayMarket_iv, AlreadyMarkActivity.class);
		opens(home, R.id.alredayPay_iv, WXPayEntryActivity.class);
		opens(home, R.id.acceptance_iv, WXPayEntryActivity.class);
		opens(home, R.id.appraise_iv, WXPayEntryActivity.class);
		// The owner's home passes status "1" to ConstructionPartyActivity, while the visitor's
		// passes "3".
		assertEquals("1", opens(home, R.id.constructionParty_ll, ConstructionPartyActivity.class).getStringExtra("status"));
		opens(home, R.id.relaeaseTender_ll, RelaeaseTenderActivity.class);
		opens(home, R.id.tenderManagement_ll, AlreadyMarkActivity.class);
		opens(home, R.id.myOrder_ll, WXPayEntryActivity.class);
		opens(home, R.id.lastActivitis, LastActivitsActivity.class);
		opens(home, R.id.accountMessage, AccountMessageActivity.class);
		opens(home, R.id.storeHouse_ll, StoreHouseActivity.class);
		opens(home, R.id.help_ll, HelpActivity.class);
	}

	@Test
	public void theAccountShowsTheOwnersNameOpensItsRowsAndLogsOutToTheLauncher() throws Exception {
		UserActivity home = next(login("1", "13800000001"), UserActivity.class);
		click(home, R.id.accountMessage);
		AccountMessageActivity account = next(home, AccountMessageActivity.class);
		waitForText(account, R.id.userName, "王先生");
		opens(account, R.id.persondata_rl, PersonalDataActivity.class);
		opens(account, R.id.myOrder_rl, WXPayEntryActivity.class);
		opens(account, R.id.manage_rl, AlreadyMarkActivity.class);
		opens(account, R.id.mycollect_rl, MyCollectActivity.class);
		opens(account, R.id.myinvite_rl, MyInviteTender.class);
		opens(account, R.id.myfoot_rl, MyFootActivity.class);
		// Uses a separately launched account screen for the home and back check, so account stays
		// open for the logout below.
		homeAndBack(launch(AccountMessageActivity.class, new Intent()));

		// Logging out starts the launcher with FLAG_ACTIVITY_CLEAR_TOP, finishes the account
		// screen and removes both stored ids.
		Intent launcher = opens(account, R.id.outlogin_rl, MainActivity.class);
		assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(account.isFinishing());
		assertNull(account.getSharedPreferences("userIdxml", 0).getString("userId", null));
		assertNull(account.getSharedPreferences("laborPartyIdxml", 0).getString("laborPartyId", null));
		// With the ids gone, the launcher opened by that intent starts no other screen.
		assertNull(shadowOf(launch(MainActivity.class, launcher)).getNextStartedActivity());
	}

	@Test
	public void theOwnerChangesNameNicknameAndEmailAndTheAccountShowsTheNewName() throws Exception {
		UserActivity home = next(login("1", "13800000001"), UserActivity.class);
		click(home, R.id.accountMessage);
		AccountMessageActivity account = next(home, AccountMessageActivity.class);
		click(account, R.id.persondata_rl);
		PersonalDataActivity data = next(account, PersonalDataActivity.class);
		// The email field fills last from the profile, so the wait stops only once the profile has
		// loaded.
		waitForText(data, R.id.email_et, "wang@example.com");
		assertEquals("王先生 老王 13800000001", text(data, R.id.userName_et) + " " + text(data, R.id.nickName_et) + " "
				+ text(data, R.id.no_et));
		type(data, R.id.userName_et, "王大明");
		type(data, R.id.nickName_et, "大明");
		type(data, R.id.email_et, "daming@example.com.cn");
		click(data, R.id.submit);
		waitForToast("修改成功");
		waitForText(next(data, AccountMessageActivity.class), R.id.userName, "王大明");
		// Row 0 is the user with mobile 13800000001. The region fields keep the values the profile
		// held.
		JSONObject owner = server.table("users").get(0);
		assertEquals("王大明 大明 daming@example.com.cn 辽宁 大连 甘井子区", owner.getString("realname") + " "
				+ owner.getString("nickname") + " " + owner.getString("email") + " " + owner.getString("prov") + " "
				+ owner.getString("town") + " " + owner.getString("town_add"));
	}

	@Test
	public void personalDataRefusesAnEmptyNameOrEmailAndABadEmailAndKeepsAMunicipalitysRegion() throws Exception {
		// Used only so the second user is signed in; PersonalDataActivity is then launched
		// directly.
		login("1", "13800000002");
		PersonalDataActivity data = launch(PersonalDataActivity.class, new Intent());
		waitForText(data, R.id.email_et, "li@example.com");
		type(data, R.id.userName_et, "");
		// Each refusal shows its toast and sends nothing; the fields are then set right one at a
		// time, so only one check fails each time.
		refuses(data, R.id.submit, "真实姓名不能为空");
		type(data, R.id.userName_et, "李红");
		type(data, R.id.email_et, "");
		refuses(data, R.id.submit, "电子邮箱不能为空");
		type(data, R.id.email_et, "li@example");
		refuses(data, R.id.submit, "邮箱格式错误");
		type(data, R.id.email_et, "li@example.cn");
		click(data, R.id.submit);
		waitForToast("修改成功");
		JSONObject owner = server.table("users").get(1);
		// The second user's region stays as it was, and town_add reads "null".
		assertEquals("李红 北京 朝阳区 null", owner.getString("realname") + " " + owner.getString("prov") + " "
				+ owner.getString("town") + " " + owner.getString("town_add"));
	}

	@Test
	public void personalDataSavesTheNameWhenTheProfileDidNotLoadAndKeepsTheRegion() throws Exception {
		login("1", "13800000002");
		// Taking the network down at launch makes the profile fail to load; it comes back before
		// the submit.
		network(false);
		PersonalDataActivity data = launch(PersonalDataActivity.class, new Intent());
		waitForToast("请检查您的网络连接");
		network(true);
		type(data, R.id.userName_et, "李红");
		type(data, R.id.email_et, "li@example.cn");
		click(data, R.id.submit);
		waitForToast("修改成功");
		JSONObject owner = server.table("users").get(1);
		// The submit still sends the region the server already held, though the screen never got
		// the profile.
		assertEquals("李红 北京 朝阳区", owner.getString("realname") + " " + owner.getString("prov") + " " + owner.getString("town"));
	}

	@Test
	public void theHomesShowTheBannersThereAreWhenTheServerHasFewerThanThree() throws Exception {
		// Leaves two banners on the server, where the three screens below expect three.
		server.table("banners").remove(2);
		final UserActivity home = next(login("1", "13800000001"), UserActivity.class);
		final VisitorBrowseActivity visitor = launch(VisitorBrowseActivity.class, new Intent());
		// Sign "2" logs in a worker, whose home is WorkActivity.
		final WorkActivity work = next(login("2", "13900000004"), WorkActivity.class);
		// Three screens load at once, so this waits until every request has an answer instead of
		// waiting on a single view.
		waitForRequests();
		assertEquals(BASE + "Uploads/banner2.png", image(home, R.id.secondImage_iv));
		assertEquals(BASE + "Application/Home/Public/images/indexIcon/pj0.png", image(home, R.id.appraise_iv));
		assertEquals(BASE + "Uploads/banner2.png", image(visitor, R.id.secondImage_iv));
		assertEquals(BASE + "Uploads/banner2.png", ((NetworkImageView) work.findViewById(R.id.secondImage_iv)).getImageURL());
		assertEquals(BASE + "Application/Home/Public/images/indexIcon/ys0.png", ((NetworkImageView) work.findViewById(R.id.checkAppect_iv)).getImageURL());
	}

	@Test
	public void theOwnerSubmitsComplaintsOfTwoTypesAndTheServerKeepsThem() throws Exception {
		UserActivity home = next(login("1", "13800000001"), UserActivity.class);
		click(home, R.id.help_ll);
		HelpActivity help = next(home, HelpActivity.class);
		// Type 0 is stored with cat_name 投诉施工方 and type 2 with 咨询我们, as the checks below show.
		complain(help, 0, "施工方迟迟不开工");
		// A successful submit starts the account screen. Taking it here clears it before the
		// second complaint is sent.
		next(help, AccountMessageActivity.class);
		complain(help, 2, "怎样支付定金");
		List<JSONObject> messages = server.table("messages");
		assertEquals(2, messages.size());
		assertEquals("1 投诉施工方 施工方迟迟不开工", messages.get(0).getString("uid") + " "
				+ messages.get(0).getString("cat_name") + " " + messages.get(0).getString("message"));
		assertEquals("咨询我们 怎样支付定金", messages.get(1).getString("cat_name") + " " + messages.get(1).getString("message"));
	}

	@Test
	public void aComplaintNeedsATypeAndContent() throws Exception {
		HelpActivity help = launch(HelpActivity.class, new Intent());
		// Nothing has been chosen yet, so the type check comes before the content check.
		refuses(help, R.id.submit, "请选择类别");
		click(help, R.id.chooseType_ll);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("其他问题", text(help, R.id.chooseType_tv));
		refuses(help, R.id.submit, "内容不能为空");
		// Neither refusal reached the server.
		assertTrue(server.table("messages").isEmpty());
	}

	@Test
	public void everyHelpPageOpensAndItsHomeAndBackButtonsWork() throws Exception {
		HelpActivity help = launch(HelpActivity.class, new Intent());
		// rows and pages are parallel arrays: clicking rows[i] must start pages[i].
		int[] rows = { R.id.outofaccount_rl, R.id.notconnectwork_rl, R.id.meetdecorate_rl, R.id.meettrouble_rl };
		Class<?>[] pages = { OutOfAccountActivity.class, NotConnectWorkActivity.class, MeetDecorateActivity.class,
				MeetTroubleActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(help, rows[i]);
			// asSubclass gives next the Activity subtype its generic signature needs.
			homeAndBack(next(help, pages[i].asSubclass(Activity.class)));
		}
		homeAndBack(help);
		homeAndBack(launch(NotUserActivity.class, new Intent()));
		homeAndBack(launch(PayNotSuccessActivity.class, new Intent()));
		homeAndBack(launch(TrackServiceActivity.class, new Intent()));
	}

	@Test
	public void theVisitorSeesBannersAndOpensTheThreeEntries() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent());
		click(main, R.id.visitor_tv);
		final VisitorBrowseActivity visitor = next(main, VisitorBrowseActivity.class);
		waitFor("banners", new Condition() {
			public boolean holds() {
				return image(visitor, R.id.thirdImage_iv) != null;
			}
		});
		assertEquals(BASE + "Uploads/banner1.png", image(visitor, R.id.firstImage_iv));
		assertEquals(BASE + "Uploads/banner2.png", image(visitor, R.id.secondImage_iv));
		assertEquals(BASE + "Uploads/banner3.png", image(visitor, R.id.thirdImage_iv));
		assertEquals("3", opens(visitor, R.id.constructionParty_ll, ConstructionPartyActivity.class).getStringExtra("status"));
		opens(visitor, R.id.lastActivitis, LastActivitsActivity.class);
		opens(visitor, R.id.storeHouse_ll, StoreHouseActivity.class);
	}

	/**
	 * type is the item index in the category dialog. The toast is reset because each successful
	 * submit shows the same text.
	 */
	private static void complain(HelpActivity help, int type, String content) throws Exception {
		click(help, R.id.chooseType_ll);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		type(help, R.id.complainContent_et, content);
		ShadowToast.reset();
		click(help, R.id.submit);
		waitForToast("提交成功，感谢您的反馈");
	}

	/**
	 * The home button must start UserActivity, the owner's home, and the back button must finish
	 * the page.
	 */
	private static void homeAndBack(Activity page) {
		opens(page, R.id.returnHomePage_iv, UserActivity.class);
		click(page, R.id.returnPreviousPage_iv);
		assertTrue(page.isFinishing());
	}

	/**
	 * Checks only the next started intent and does not launch it, so the caller stays on from.
	 */
	private static Intent opens(Activity from, int id, Class<?> screen) {
		click(from, id);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The URL last set on the NetworkImageView, or null before one is set.
	 */
	private static String image(Activity activity, int id) {
		return ((NetworkImageView) activity.findViewById(id)).getImageURL();
	}
}
