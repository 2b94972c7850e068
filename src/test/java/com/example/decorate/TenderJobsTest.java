/*
 * Covers tenders from the owner's side: publishing with field checks, listing, revoking and
 * editing them, and choosing among bids, which creates an order and locks the bid buttons.
 * Published and directly placed tenders are also checked from the foreman's tender hall after a
 * role "2" login. owner, open and confirm are static so that OrderJobsTest can reuse them. The
 * demands, bids and orders tables are read directly to prove what was and was not sent.
 */
package com.example.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caltarel.wheel.widget.WheelView;
import com.caltarel.worker.decorate.TenderHallWorkActivity;
import com.caltarel.worker.decorate.WorkActivity;
import com.example.decorate.wxapi.WXPayEntryActivity;

public class TenderJobsTest extends AppTestCase {

	static final String OWNER = "13800000001";

	/**
	 * Logs in as role "1" and returns the home screen that login starts.
	 */
	static UserActivity owner() throws Exception {
		return next(login("1", OWNER), UserActivity.class);
	}

	/**
	 * Clicks a view on one screen and returns the activity that click started, checked against
	 * type.
	 */
	static <T extends Activity> T open(Activity from, int id, Class<T> type) throws Exception {
		click(from, id);
		return next(from, type);
	}

	/**
	 * Presses a row button that asks for confirmation, then presses the positive button of the
	 * alert it shows.
	 */
	static void confirm(View row, int button) {
		row.findViewById(button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void releaseATender() throws Exception {
		RelaeaseTenderActivity tender = open(owner(), R.id.relaeaseTender_ll, RelaeaseTenderActivity.class);
		// The phone field is filled from the owner's profile after loading, so waiting for it
		// means the form is ready before typing.
		waitForText(tender, R.id.no_et, OWNER);
		assertEquals("王先生", text(tender.getWindow().getDecorView(), R.id.userName_et));
		type(tender, R.id.villageName_et, "海景花园");
		type(tender, R.id.area_et, "120");
		click(tender, R.id.chooseHouseType_ll);
		// House-type item 4 is shown in the lists as "3室2厅1卫", as the later row check confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		type(tender, R.id.workTime_et, "90");
		type(tender, R.id.price_et, "150000");
		((WheelView) tender.findViewById(R.id.id_province)).setCurrentItem(1);
		((WheelView) tender.findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) tender.findViewById(R.id.id_district)).setCurrentItem(1);
		click(tender, R.id.allInclusive_cb);
		click(tender, R.id.waterElectrician_cb);
		click(tender, R.id.submit);
		waitForToast("发布成功");
		ListView mine = list(next(tender, MyInviteTender.class), R.id.myInvite_lv);
		// The new tender comes first, ahead of the two seeded ones, in both the owner's list and
		// the hall.
		waitForRows(mine, R.id.villageName_tv, "海景花园,软件园小区,星海花园");
		assertEquals("3室2厅1卫 150000", text(row(mine, 0), R.id.houseType_tv) + " " + text(row(mine, 0), R.id.budget_tv));

		ListView hall = list(open(next(login("2", "13900000001"), WorkActivity.class), R.id.tenderHall_ll, TenderHallWorkActivity.class),
				R.id.tenderHall_lv);
		waitForRows(hall, R.id.villageName_tv, "海景花园,软件园小区,星海花园");
		assertEquals("广东深圳市 全包,水电工 " + OWNER, text(row(hall, 0), R.id.currentLocation_tv) + " " + text(row(hall, 0), R.id.demand_tv)
				+ " " + text(row(hall, 0), R.id.phone_tv));
	}

	@Test
	public void releaseRefusesEachEmptyFieldInOrderThenABadPhoneAndSendsAMunicipalitysDistrictAsCity() throws Exception {
		final RelaeaseTenderActivity tender = open(owner(), R.id.relaeaseTender_ll, RelaeaseTenderActivity.class);
		waitForText(tender, R.id.no_et, OWNER);
		// Clearing the prefilled name and phone makes their empty checks reachable.
		type(tender, R.id.userName_et, "");
		type(tender, R.id.no_et, "");
		// refused[i] is the toast expected before fill[i] supplies what it names, so both arrays
		// follow the order in which the form validates. The seventh fill types a badly formed
		// number that is reported only after the demand is chosen, and the last fill types a valid
		// one.
		String[] refused = { "居住小区不能为空", "称呼不能为空", "房屋面积不能为空", "请选择房屋户型", "期望工期不能为空", "装修预算不能为空",
				"联系电话不能为空", "请选择需求", "手机号的格式错误" };
		Runnable[] fill = { () -> type(tender, R.id.villageName_et, "望海小区"), () -> type(tender, R.id.userName_et, "王先生"),
				() -> type(tender, R.id.area_et, "60"), () -> {
					click(tender, R.id.chooseHouseType_ll);
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
				}, () -> type(tender, R.id.workTime_et, "30"), () -> type(tender, R.id.price_et, "20000"),
				() -> type(tender, R.id.no_et, "12800000001"), () -> click(tender, R.id.other_cb), () -> type(tender, R.id.no_et, "16600000001") };
		for (int i = 0; i < refused.length; i++) {
			click(tender, R.id.submit);
			assertEquals(refused[i], ShadowToast.getTextOfLatestToast());
			fill[i].run();
		}
		// No refused submit may reach the server, so the table still holds its 3 rows.
		assertEquals(3, server.table("demands").size());
		click(tender, R.id.submit);
		waitForToast("发布成功");
		JSONObject sent = server.table("demands").get(3);
		// The wheels are left as they start, so the sent record puts the district under city and
		// has no dist field; house-type item 6 and the other box both send "其他".
		assertEquals("北京 东城区 其他 其他", sent.get("province") + " " + sent.get("city") + " " + sent.get("house_type") + " " + sent.get("needAll"));
		assertFalse(sent.has("dist"));
	}

	@Test
	public void myTendersRevokeOneAndEditTheOther() throws Exception {
		// Here my tenders are reached through the account screen.
		MyInviteTender mine = open(open(owner(), R.id.accountMessage, AccountMessageActivity.class), R.id.myinvite_rl, MyInviteTender.class);
		ListView list = list(mine, R.id.myInvite_lv);
		waitForRows(list, R.id.villageName_tv, "软件园小区,星海花园");
		confirm(row(list, 0), R.id.revoke);
		waitForToast("撤销成功");
		waitForRows(list, R.id.villageName_tv, "星海花园");
		row(list, 0).findViewById(R.id.update).performClick();
		UpdateInviteTender edit = next(mine, UpdateInviteTender.class);
		waitForText(edit, R.id.budget_et, "50000");
		waitForText(edit, R.id.demand_et, "全包,工长");
		type(edit, R.id.budget_et, "65000");
		// The boxes clicked here replace the earlier demand, which the reopened edit screen must
		// show.
		click(edit, R.id.halfPack_cb);
		click(edit, R.id.desinger_cb);
		click(edit, R.id.submit);
		waitForToast("修改成功");
		// Saving returns to the account screen, from which the list is reopened to see the new
		// budget.
		mine = open(next(edit, AccountMessageActivity.class), R.id.myinvite_rl, MyInviteTender.class);
		waitForRows(list = list(mine, R.id.myInvite_lv), R.id.budget_tv, "65000");
		row(list, 0).findViewById(R.id.update).performClick();
		waitForText(next(mine, UpdateInviteTender.class), R.id.demand_et, "半包,设计师");
	}

	@Test
	public void editRefusesEachEmptyFieldInOrder() throws Exception {
		UpdateInviteTender edit = launch(UpdateInviteTender.class, new Intent().putExtra("id", "2"));
		waitForText(edit, R.id.budget_et, "30000");
		int[] cleared = { R.id.userName_et, R.id.budget_et, R.id.no_et };
		for (int id : cleared) {
			type(edit, id, "");
		}
		// There are four checks but only three cleared fields. After each of the first three
		// refusals the matching field is refilled with "1"; the last refusal, for the demand
		// choice, needs no refill.
		String[] refused = { "称呼不能为空", "装修预算不能为空", "电话号码不能为空", "请选择用工需求" };
		for (int i = 0; i < refused.length; i++) {
			click(edit, R.id.submit);
			assertEquals(refused[i], ShadowToast.getTextOfLatestToast());
			if (i < cleared.length) {
				type(edit, cleared[i], "1");
			}
		}
		// None of the refused submits reached the server, so tender 2 keeps its budget.
		assertEquals("30000", server.table("demands").get(1).get("budget"));
	}

	@Test
	public void chooseABidMakesAnOrderThenDeleteAndViewBids() throws Exception {
		// A third bid on tender 2, with the lowest quote, is added before login; the rows then
		// come out with it first.
		server.table("bids").add(new JSONObject().put("id", "3").put("fid", "3").put("demand_id", "2").put("uid", "1").put("quote", "26000")
				.put("work_time", "35").put("worker_name", "孙经理").put("worker_mobile", "13900000003"));

		UserActivity home = owner();
		AlreadyMarkActivity bids = open(home, R.id.tenderManagement_ll, AlreadyMarkActivity.class);
		ListView list = list(bids, R.id.tenderManagement_lv);
		waitForRows(list, R.id.linkman_tv, "孙经理,钱经理,赵经理");
		assertEquals("26000,28000,50000", rows(list, R.id.price_tv));
		assertEquals("35,40,55", rows(list, R.id.workTime_tv));
		assertEquals("下订单", text(row(list, 0), R.id.placeOrder));
		row(list, 0).findViewById(R.id.placeOrder).performClick();
		// The negative button must create no order, so the orders table keeps its single row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, server.table("orders").size());
		confirm(row(list, 0), R.id.placeOrder);
		waitForToast("下单成功");
		// Placing the order sends a code to the chosen foreman's number, read back through
		// server.lastCode, before the order list is checked.
		waitFor("the code sent to the foreman", () -> server.lastCode("13900000003") != null);
		waitForRows(list(next(bids, WXPayEntryActivity.class), R.id.myOrder_lv), R.id.userName_tv, "孙经理,赵经理");

		list = list(open(home, R.id.tenderManagement_ll, AlreadyMarkActivity.class), R.id.tenderManagement_lv);
		waitForRows(list, R.id.linkman_tv, "孙经理,钱经理,赵经理");
		// Once the list is reopened, the chosen bid's button is disabled with the ydb picture and
		// the next bid's with wzb, while the third row can still be deleted.
		assertDisabled(row(list, 0), R.drawable.ydb);
		assertDisabled(row(list, 1), R.drawable.wzb);
		confirm(row(list, 2), R.id.delete);
		waitForToast("删除成功");
		waitForRows(list, R.id.linkman_tv, "孙经理,钱经理");
		row(list, 1).findViewById(R.id.usermessage).performClick();
		// list.getContext() is the reopened AlreadyMarkActivity, the only handle on that screen
		// here.
		DetailProInfoFragment detail = next((Activity) list.getContext(), DetailProInfoFragment.class);
		assertEquals("2", detail.getIntent().getStringExtra("id"));
		// A detail opened from a bid hides its place-order button.
		assertEquals(View.GONE, detail.findViewById(R.id.placeOrder_tv).getVisibility());
	}

	/**
	 * Checks that the row's order button is disabled and that its background was created from the
	 * given drawable resource.
	 */
	static void assertDisabled(View row, int drawable) {
		assertFalse(row.findViewById(R.id.placeOrder).isEnabled());
		assertEquals(drawable, shadowOf(row.findViewById(R.id.placeOrder).getBackground()).getCreatedFromResId());
	}
}
