/*
 * Exercises the owner's order lists across their states: how each status is drawn in a row,
 * dialing, cancelling with a reason, paying a deposit, reviewing a finished order, and the older
 * AlreadyPayMentActivity list that pays through PayActivity. orders seeds the server's orders
 * table before a screen loads it. looks condenses a row into one comparable string. pay drives the
 * payment dialog until the screen that receives the payment answer starts. owner and open come
 * from TenderJobsTest, so each test starts from an owner login.
 */
package com.example.decorate;

import static com.example.decorate.TenderJobsTest.open;
import static com.example.decorate.TenderJobsTest.owner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caltarel.worker.decorate.CheckMessageWorkActivity;
import com.caltarel.worker.decorate.WorkActivity;
import com.example.decorate.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.sourceforge.gallarel.PayActivity;

public class OrderJobsTest extends AppTestCase {

	/**
	 * Progress images of a row, in step order; looks reports only those whose background resource
	 * name ends in "red", which marks the row's current step.
	 */
	static final int[] STEPS = { R.id.createOrder_iv, R.id.frontmoney_iv, R.id.alredayPay_iv, R.id.constructionCompletion_iv,
			R.id.finalPayment_iv, R.id.finish_iv };
	/**
	 * Action buttons that looks reports when visible; firstPaymentImage is reported by its
	 * background resource name, the others by their text.
	 */
	static final int[] BUTTONS = { R.id.firstPaymentImage, R.id.firstPayment, R.id.finalPayment, R.id.apprise, R.id.Chechan };

	/** Puts the owner's seeded order in the given state and adds one more per further state, as the server's side would. */
	static void orders(String... states) throws Exception {
		// The first order in the table serves as a template. Each further state gets a copy with
		// id i+1, and the template takes states[0] only after the copies are made. For example,
		// orders("1","10") leaves the template at status 1 and adds a copy with id "2" and status
		// 10.
		JSONObject seeded = server.table("orders").get(0);
		for (int i = 1; i < states.length; i++) {
			server.table("orders").add(new JSONObject(seeded.toString()).put("id", String.valueOf(i + 1)).put("status", states[i]));
		}
		seeded.put("status", states[0]);
	}

	static String name(Drawable d) {
		// A null drawable, or one not created from a resource, yields id 0 and maps to an empty
		// name, because getResourceEntryName would throw for 0.
		int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
		return id == 0 ? "" : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}

	/** What a row shows: its label, the red step, the visible buttons and the payment line. */
	static String looks(View row) {
		// Parts are joined by single spaces, except that the payment status and amount texts are
		// run together, as in the "付款:750.00元  (定金1.5%)" entry below.
		StringBuilder s = new StringBuilder(text(row, R.id.payStatus_tv));
		for (int id : STEPS) {
			String step = name(row.findViewById(id).getBackground());
			if (step.endsWith("red")) {
				s.append(" ").append(step);
			}
		}
		for (int id : BUTTONS) {
			Button b = (Button) row.findViewById(id);
			if (b.getVisibility() == View.VISIBLE) {
				s.append(" ").append(id == R.id.firstPaymentImage ? name(b.getBackground()) : b.getText());
			}
		}
		if (row.findViewById(R.id.paymentStatus_ll).getVisibility() == View.VISIBLE) {
			s.append(" ").append(text(row, R.id.paymentStatus_tv)).append(text(row, R.id.firstPayment_tv));
		}
		return s.toString();
	}

	@Test
	public void myOrdersShowEachStateCallAndCancel() throws Exception {
		// The expected labels show the list's order differs from insertion order. Row 5 is the
		// status-1 order added second, which is why the cancel checks read table index 1.
		orders("25", "1", "5", "10", "15", "20", "30");
		WXPayEntryActivity mine = open(owner(), R.id.myOrder_ll, WXPayEntryActivity.class);
		ListView list = list(mine, R.id.myOrder_lv);
		waitForRows(list, R.id.payStatus_tv, "申请撤单,待评价,待付尾款,已首付,已付定金,待付款,已完成");
		String[] shown = { "申请撤单 chedan 首付:", "待评价 finalpaymentred 评价 首付:", "待付尾款 constructioncompletionred 撤单 尾款:待收",
				"已首付 alredaypayred ysf 撤单 首付款:已付", "已付定金 frontmoneyred yfdj 撤单 定金:已付",
				"待付款 createorderred 付款 撤单 付款:750.00元  (定金1.5%)", "已完成 finishred 首付:" };
		int rowsHeight = 0;
		View reused = null;
		for (int i = 0; i < shown.length; i++) {
			View row = row(list, i);
			assertEquals(shown[i], looks(row));
			// Measuring with unspecified specs (0) gives each row its natural height; the sum is
			// the least height the laid-out list may have.
			row.measure(0, 0);
			rowsHeight += row.getMeasuredHeight();
			// Passing the previous row back as convertView checks that the adapter resets every
			// part of a recycled row. For example, row 1 is drawn into the view that showed the
			// cancel-requested row 0.
			reused = list.getAdapter().getView(i, reused, list);
			assertEquals("row " + i + " drawn in the row before it", shown[i], looks(reused));
		}
		View screen = mine.getWindow().getDecorView();
		screen.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		assertTrue("the list inside the ScrollView is as high as all its rows", list.getHeight() >= rowsHeight);
		// The call area must start ACTION_DIAL with a tel: URI rather than place the call.
		row(list, 0).findViewById(R.id.callPhone_ll).performClick();
		Intent dial = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13900000001", dial.getAction() + " " + dial.getData());

		row(list, 5).findViewById(R.id.Chechan).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		// Dismissing the reason dialog must leave the order at status "1". Only submitting with a
		// reason changes its label and stores the text as cancel_info.
		reason.findViewById(R.id.cancel_bt).performClick();
		assertEquals("1", server.table("orders").get(1).get("status"));
		row(list, 5).findViewById(R.id.Chechan).performClick();
		reason = ShadowDialog.getLatestDialog();
		((TextView) reason.findViewById(R.id.descripe)).setText("计划有变");
		reason.findViewById(R.id.submit).performClick();
		waitForToast("撤单申请已提交");
		waitForRows(list, R.id.payStatus_tv, "申请撤单,待评价,待付尾款,已首付,已付定金,申请撤单,已完成");
		assertEquals("计划有变", server.table("orders").get(1).get("cancel_info"));
	}

	/** Pays from the given order row; returns the order list that the stand-in's answer starts. */
	static WXPayEntryActivity pay(Activity orders, View row) throws Exception {
		row.findViewById(R.id.firstPayment).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		// The next activity starts only once the server answers, so this polls
		// peekNextStartedActivity, which leaves the intent queued for next to take.
		waitFor("WeChat's answer", () -> shadowOf(orders).peekNextStartedActivity() != null);
		return next(orders, WXPayEntryActivity.class);
	}

	@Test
	public void payTheDepositOfAnUnpaidOrder() throws Exception {
		orders("1");
		WXPayEntryActivity mine = open(owner(), R.id.myOrder_ll, WXPayEntryActivity.class);
		ListView list = list(mine, R.id.myOrder_lv);
		waitForRows(list, R.id.payStatus_tv, "待付款");
		View order = row(list, 0);
		order.findViewById(R.id.firstPayment).performClick();
		// Dismissing the confirmation must create no prepay record.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_bt).performClick();
		assertEquals(0, server.table("prepays").size());
		// With the network off, the submit must end in the connection toast and close its progress
		// dialog.
		network(false);
		order.findViewById(R.id.firstPayment).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitForToast("请检查您的网络连接");
		assertFalse("the progress dialog is closed", ShadowDialog.getLatestDialog().isShowing());
		network(true);

		WXPayEntryActivity answered = pay(mine, order);
		// The prepay id the server issued must reach the answer screen as the prepayId extra. This
		// attempt gets the cancel answer, so the toast says payment was cancelled and the row
		// stays unpaid.
		assertEquals(server.table("prepays").get(0).get("prepayid"), answered.getIntent().getStringExtra("prepayId"));
		waitForToast("您已取消支付");
		waitForRows(list(answered, R.id.myOrder_lv), R.id.payStatus_tv, "待付款");
		// answerPayForTest(0) makes the next payment answer succeed. The finally block puts back
		// -2 even if the success toast never comes, so later tests see the cancel answer again.
		WXAPIFactory.answerPayForTest(0);
		try {
			pay(mine, order);
			waitForToast("支付成功");
		} finally {
			WXAPIFactory.answerPayForTest(-2);
		}
	}

	@Test
	public void reviewAnOrderInState20() throws Exception {
		orders("20");
		UserActivity home = owner();
		WXPayEntryActivity mine = open(home, R.id.appraise_iv, WXPayEntryActivity.class);
		ListView list = list(mine, R.id.myOrder_lv);
		waitForRows(list, R.id.payStatus_tv, "待评价");
		row(list, 0).findViewById(R.id.apprise).performClick();
		AppraiseOrderActivity review = next(mine, AppraiseOrderActivity.class);
		click(review, R.id.submit);
		// With both rating bars still at zero, submitting is refused with a prompt to score the
		// builder.
		assertEquals("请给施工方打分", ShadowToast.getTextOfLatestToast());
		((RatingBar) review.findViewById(R.id.technologyBar)).setRating(4);
		((RatingBar) review.findViewById(R.id.serverBar)).setRating(5);
		type(review, R.id.descripe, "水电走线很整齐");
		click(review, R.id.submit);
		waitForToast("评价成功");
		// A saved review moves the order to the completed label in the list that follows.
		waitForRows(list(next(review, WXPayEntryActivity.class), R.id.myOrder_lv), R.id.payStatus_tv, "已完成");

		// The same review must also show up under the company's review tab, reached through the
		// owner's bids, and in the foreman's own review list.
		AlreadyMarkActivity bids = open(home, R.id.tenderManagement_ll, AlreadyMarkActivity.class);
		waitForRows(list = list(bids, R.id.tenderManagement_lv), R.id.linkman_tv, "钱经理,赵经理");
		row(list, 1).findViewById(R.id.usermessage).performClick();
		DetailProInfoFragment detail = next(bids, DetailProInfoFragment.class);
		click(detail, R.id.appraise_btn);
		// The review list exists only after its tab is chosen, so the test waits for the view
		// before reading its rows.
		waitFor("the review tab", () -> detail.findViewById(R.id.apprase_lv) != null);
		waitFor("the review", () -> rows(list(detail, R.id.apprase_lv), R.id.describe).startsWith("水电走线很整齐,"));

		CheckMessageWorkActivity reviews = open(next(login("2", "13900000001"), WorkActivity.class), R.id.checkMessage_ll, CheckMessageWorkActivity.class);
		waitFor("the foreman's reviews", () -> rows(list(reviews, R.id.selectWord_lv), R.id.describe_tv).startsWith("水电走线很整齐,"));
	}

	@Test
	public void oneRatingOfZeroPasses() throws Exception {
		AppraiseOrderActivity review = launch(AppraiseOrderActivity.class, new Intent().putExtra("id", "1").putExtra("workId", "1"));
		((RatingBar) review.findViewById(R.id.serverBar)).setRating(3);
		click(review, R.id.submit);
		waitForToast("评价成功");
		JSONObject stored = server.table("reviews").get(13);
		// One bar left at zero still passes; the untouched technology bar is stored as score 0
		// beside fw_score 3.
		assertEquals("0 3", stored.get("score") + " " + stored.get("fw_score"));
	}

	@Test
	public void olderOrderListCancelsAndPaysThroughPayActivity() throws Exception {
		// Logs the owner in first; the older list is then launched directly instead of from the
		// home screen.
		owner();
		orders("1", "10");
		AlreadyPayMentActivity mine = launch(AlreadyPayMentActivity.class, new Intent());
		ListView list = list(mine, R.id.myOrder_lv);
		waitForRows(list, R.id.payStatus_tv, "已首付,待首付");
		row(list, 0).findViewById(R.id.Chechan).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		((TextView) reason.findViewById(R.id.descripe)).setText("不装了");
		reason.findViewById(R.id.submit).performClick();
		waitForToast("撤单申请已提交");
		waitForRows(list, R.id.payStatus_tv, "申请撤单,待首付");
		// Recycling the cancel-requested row 0 for the unpaid row 1 must show the cancel button
		// again and must not carry over the chedan background.
		View reused = list.getAdapter().getView(1, row(list, 0), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.Chechan).getVisibility());
		assertFalse("chedan".equals(name(reused.findViewById(R.id.firstPayment).getBackground())));

		row(list, 1).findViewById(R.id.firstPayment).performClick();
		// Dismissing the payment dialog must start nothing.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_bt).performClick();
		assertNull(shadowOf(mine).peekNextStartedActivity());
		row(list, 1).findViewById(R.id.firstPayment).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		waitFor("the pay screen", () -> shadowOf(mine).peekNextStartedActivity() != null);
		PayActivity pay = next(mine, PayActivity.class);
		JSONObject prepay = server.table("prepays").get(0);
		// Prepay fields reach PayActivity under their server names, except package, which travels
		// as packageName.
		for (String key : new String[] { "prepayid", "sign", "noncestr", "timestamp" }) {
			assertEquals(prepay.get(key), pay.getIntent().getStringExtra(key));
		}
		assertEquals(prepay.get("package"), pay.getIntent().getStringExtra("packageName"));
		click(pay, R.id.appay_btn);
		// PayActivity hands the prepay id on as prepayId; the cancel answer then ends in the
		// cancelled toast.
		assertEquals(prepay.get("prepayid"), shadowOf(pay).peekNextStartedActivity().getStringExtra("prepayId"));
		next(pay, WXPayEntryActivity.class);
		waitForToast("您已取消支付");
	}
}
