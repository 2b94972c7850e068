/*
 * Robolectric tests that drive the foreman side of the app against the in-memory `server` from
 * AppTestCase. They cover logging in to the home screen, opening screens from its tiles, bidding
 * in the tender hall, paging demands and reviews, applying for acceptance, and drawing order and
 * review rows in each state. Each test first seeds rows into server tables, or stores a user id
 * with foreman(...) so a screen launched directly acts for that foreman. It then clicks or pulls
 * and polls with waitFor until asynchronous replies reach the views. The private helpers at the
 * end unwrap pull-to-refresh adapters, build single rows, count lit stars and wait for network
 * images.
 */
package com.caltarel.worker.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.NetworkImageView;
import com.example.decorate.AlreadyMarkActivity;
import com.example.decorate.AppTestCase;
import com.example.decorate.LastActivitsActivity;
import com.example.decorate.R;
import com.example.decorate.StoreHouseActivity;
import com.example.decorate.UserActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class WorkerJobsTest extends AppTestCase {

	/** Seeded accounts: foremen 赵经理 (fid 1: an order, twelve reviews) and 周师傅 (fid 4: a demand aimed at him), owner 王先生. */
	private static final String ZHAO = "13900000001", ZHOU = "13900000004", WANG = "13800000001";

	/** Job 1, and issue 4's check: a seeded foreman logs in; his home shows his name, the banners and the counters' icons. */
	@Test
	public void foremanLogsInToHisHome() throws Exception {
		// Added before login, so the home screen's counters already see an order for this foreman
		// when they first load.
		server.table("orders").add(new JSONObject().put("id", "2").put("fid", "4").put("status", "1"));
		// Sign "2" is the worker-side login; next takes the screen that login started.
		WorkActivity home = next(login("2", ZHOU), WorkActivity.class);
		waitForText(home, R.id.workUserName, "周师傅");
		// The need icon's 60 px server bitmap must replace the placeholder before the URL checks
		// below are meaningful.
		waitForImage(home, R.id.need_iv, 60);
		int[] banners = { R.id.firstImage_iv, R.id.secondImage_iv, R.id.thirdImage_iv };
		for (int i = 0; i < 3; i++) {
			// Banner files are numbered from 1 while the array index starts at 0, so i = 0 checks
			// banner1.png against firstImage_iv.
			assertEquals("http://203.0.113.10/didifree/Uploads/banner" + (i + 1) + ".png", image(home, banners[i]).getImageURL());
		}
		String icons = "http://203.0.113.10/didifree/Application/Home/Public/images/indexIcon/";
		assertEquals(icons + "xq3.png", image(home, R.id.need_iv).getImageURL());
		assertEquals(icons + "zb1.png", image(home, R.id.alreadyBid_iv).getImageURL());
		assertEquals(icons + "sf1.png", image(home, R.id.alreadyPay_iv).getImageURL());
		assertEquals(icons + "ys0.png", image(home, R.id.checkAppect_iv).getImageURL());
		// Only this last counter icon's bitmap is awaited; the other icons are checked by URL
		// alone.
		waitForImage(home, R.id.checkAppect_iv, 60);
		// Robolectric's window is never visible, so the flipper's timer stands still: flip by hand.
		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.flipper);
		for (int id : banners) {
			// Each banner is awaited at 200 px before showNext moves to the next child, so all
			// three banners are seen loaded in turn.
			waitForImage(home, id, 200);
			flipper.showNext();
		}
	}

	@Test
	public void tilesAndIconsOpenTheirScreens() throws Exception {
		// A null intent opens the home without a login, which is enough for clicks that only start
		// screens.
		WorkActivity home = launch(WorkActivity.class, null);
		// Flat pairs of view id and expected screen, read two at a time; four ids lead to
		// AlreadyPayWorkActivity and two to TenderHallWorkActivity.
		Object[] targets = { R.id.storeHouseWork_ll, StoreHouseActivity.class, R.id.lastActivitisWork, LastActivitsActivity.class,
				R.id.checkMessage_ll, CheckMessageWorkActivity.class, R.id.myOrder_ll, AlreadyPayWorkActivity.class,
				R.id.alreadyBid_iv, AlreadyPayWorkActivity.class, R.id.alreadyPay_iv, AlreadyPayWorkActivity.class,
				R.id.checkAppect_iv, AlreadyPayWorkActivity.class, R.id.tenderHall_ll, TenderHallWorkActivity.class,
				R.id.need_iv, TenderHallWorkActivity.class, R.id.accountMessageWork_ll, AccountMessageWorkActivity.class };
		for (int i = 0; i < targets.length; i += 2) {
			click(home, (Integer) targets[i]);
			// getNextStartedActivity removes the intent it returns, so each check sees only the
			// screen its own click started.
			assertEquals(((Class<?>) targets[i + 1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Job 2: a bid from the tender hall (empty price and work time refused) reaches the owner's bids; the row shows it is bid. */
	@Test
	public void foremanBidsInTheTenderHallAndTheOwnerSeesTheBid() throws Exception {
		WorkActivity home = next(login("2", ZHOU), WorkActivity.class);
		click(home, R.id.tenderHall_ll);
		TenderHallWorkActivity hall = next(home, TenderHallWorkActivity.class);
		final PullToRefreshListView list = (PullToRefreshListView) hall.findViewById(R.id.tenderHall_lv);
		// The hall shows three demands for this foreman; row 1 is the one bid on below.
		waitFor("demands", () -> rows(list) != null && rows(list).getCount() == 3);
		assertEquals("软件园小区", text(row(list, 1), R.id.village_tv));
		row(list, 1).findViewById(R.id.myTender_bt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The bid dialog arrives prefilled with the foreman's name and phone.
		assertEquals("周师傅", text(dialog.getWindow().getDecorView(), R.id.linkMan_et));
		assertEquals(ZHOU, text(dialog.getWindow().getDecorView(), R.id.no_et));
		dialog.findViewById(R.id.submit).performClick();
		// The price is checked before the work time, so the first empty submit names the price.
		assertEquals("报价不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.price_et)).setText("26000");
		dialog.findViewById(R.id.submit).performClick();
		assertEquals("工期不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.workTime_et)).setText("35");
		((TextView) dialog.findViewById(R.id.describe_et)).setText("水电可先改造");
		dialog.findViewById(R.id.submit).performClick();
		waitForToast("投标成功");
		// Polled because the list redraws only after the bid's reply; the row then swaps its bid
		// button for the bid marker.
		waitFor("bid row", () -> row(list, 1).findViewById(R.id.showImage).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.myTender_bt).getVisibility());

		// Sign "1" logs in on the owner side, whose tender management lists the bids on his
		// demands.
		UserActivity user = next(login("1", WANG), UserActivity.class);
		click(user, R.id.tenderManagement_ll);
		AlreadyMarkActivity bids = next(user, AlreadyMarkActivity.class);
		final ListView bidList = (ListView) bids.findViewById(R.id.tenderManagement_lv);
		waitFor("bids", () -> bidList.getAdapter() != null);
		// Three bids in all, with the one just made at position 0.
		assertEquals(3, bidList.getAdapter().getCount());
		View bid = bidList.getAdapter().getView(0, null, bidList);
		assertEquals("26000", text(bid, R.id.price_tv));
		assertEquals("35", text(bid, R.id.workTime_tv));
		assertEquals("周师傅", text(bid, R.id.linkman_tv));
	}

	@Test
	public void tenderHallListsAimedDemandsFirstThenPagesThePublicOnes() throws Exception {
		// Ten more demands plus the three seeded give 13, more than one page.
		oldDemands();
		// Stores fid 4 so the hall launched directly below loads for that foreman.
		foreman("4");
		TenderHallWorkActivity hall = launch(TenderHallWorkActivity.class, null);
		final PullToRefreshListView list = (PullToRefreshListView) hall.findViewById(R.id.tenderHall_lv);
		// The first page holds 11 of the 13 demands: the three seeded ones, then the added ones
		// from 旧小区1.
		waitFor("first page", () -> rows(list) != null && rows(list).getCount() == 11);
		String[] first = { "望京花园", "软件园小区", "星海花园", "旧小区1" };
		for (int i = 0; i < first.length; i++) {
			assertEquals(first[i], text(row(list, i), R.id.village_tv));
			// Only row 0, the demand aimed at this foreman, shows the single-order tag.
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, row(list, i).findViewById(R.id.isOrNotAloneOrder_tv).getVisibility());
		}
		assertEquals("北京朝阳区", text(row(list, 0), R.id.currentLocation_tv));
		// A pull with true loads the next page, taking the count from 11 to 11 + 2 = 13.
		pull(hall, R.id.tenderHall_lv, true);
		waitFor("second page", () -> rows(list).getCount() == 13);
		assertEquals("旧小区10", text(row(list, 12), R.id.village_tv));
		pull(hall, R.id.tenderHall_lv, true);
		// A third pull finds no more data: a toast, and the count stays at 13.
		waitForToast("已经没有数据了");
		assertEquals(13, rows(list).getCount());
		// A pull with false reloads from the first page, so the count drops back to 11.
		pull(hall, R.id.tenderHall_lv, false);
		waitFor("refreshed", () -> rows(list).getCount() == 11);
	}

	/** Job 3: details open the order; at state 10 the foreman applies for acceptance (after one cancel) and the owner gets a code. */
	@Test
	public void foremanAppliesForAcceptance() throws Exception {
		// Two added orders plus the seeded one make the three rows checked below; row 0 is the
		// state-10 order.
		orders("1", "10");
		WorkActivity home = next(login("2", ZHAO), WorkActivity.class);
		click(home, R.id.myOrder_ll);
		AlreadyPayWorkActivity orders = next(home, AlreadyPayWorkActivity.class);
		final ListView list = (ListView) orders.findViewById(R.id.myOrder_lv);
		waitFor("orders", () -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("NO10", text(row, R.id.orderNumber_tv));
		row.findViewById(R.id.details).performClick();
		OrderDetailWorkActivity detail = next(orders, OrderDetailWorkActivity.class);
		waitForText(detail, R.id.orderNumber_tv, "NO10");
		assertEquals("28000", text(detail, R.id.orderPrice_tv));
		// At state 10 the detail screen reads 已收首付.
		assertEquals("已收首付", text(detail, R.id.orderStatus_tv));
		assertEquals("软件园小区", text(detail, R.id.villageName_tv));

		row.findViewById(R.id.acceptancePayment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running the main looper lets anything posted after the cancel finish, so the null check
		// proves no code reached the owner.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(server.lastCode(WANG));
		row.findViewById(R.id.acceptancePayment).performClick();
		// The positive button sends the application; on success the row redraws at state 15 (验收中)
		// and the server has issued the owner a code.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("已申请验收");
		waitFor("state 15", () -> text(list.getAdapter().getView(0, null, list), R.id.payStatus_tv).equals("验收中"));
		assertNotNull(server.lastCode(WANG));
	}

	@Test
	public void orderRowsShowEachState() throws Exception {
		// Six added states plus the seeded order give the seven rows listed below.
		orders("1", "5", "10", "15", "20", "30");
		foreman("1");
		AlreadyPayWorkActivity orders = launch(AlreadyPayWorkActivity.class, null);
		final ListView list = (ListView) orders.findViewById(R.id.myOrder_lv);
		waitFor("orders", () -> list.getAdapter() != null);
		// Pairs of status text and badge drawable; the 0 marks the state-10 row, which has no
		// badge but shows the acceptance and payment buttons instead.
		Object[] rows = { "撤单审核中", R.drawable.chedan, "款项已结清", R.drawable.jq, "验收中", R.drawable.ysz, "已付首付", 0,
				"已付定金", R.drawable.yfdj, "已中标", R.drawable.zb, "订单完成", R.drawable.complete };
		assertEquals(rows.length / 2, list.getAdapter().getCount());
		View reused = null;
		for (int i = 0; i < rows.length; i += 2) {
			// Each row new, and drawn in the row before it, as a scrolled list reuses rows.
			reused = list.getAdapter().getView(i / 2, reused, list);
			for (View row : new View[] { list.getAdapter().getView(i / 2, null, list), reused }) {
				assertEquals(rows[i], text(row, R.id.payStatus_tv));
				// Integer 0 is the marker, so equals(0) is true only for the badge-less row.
				boolean ten = rows[i + 1].equals(0);
				if (!ten) {
					// getCreatedFromResId names the drawable the badge background was inflated
					// from.
					assertEquals(rows[i + 1], shadowOf(row.findViewById(R.id.orderStatus).getBackground()).getCreatedFromResId());
				}
				assertEquals(ten ? View.GONE : View.VISIBLE, row.findViewById(R.id.orderStatus).getVisibility());
				assertEquals(ten ? View.VISIBLE : View.GONE, row.findViewById(R.id.acceptancePayment).getVisibility());
				assertEquals(ten ? View.VISIBLE : View.GONE, row.findViewById(R.id.alreadyPay).getVisibility());
			}
		}
	}

	@Test
	public void reviewsAndTheTenderHallLoadOnAPullAfterTheirFirstLoadFailed() throws Exception {
		oldDemands();
		// With the network off, both screens' first loads fail; waitForRequests lets those
		// requests finish failing before the network comes back.
		network(false);
		foreman("1");
		CheckMessageWorkActivity reviews = launch(CheckMessageWorkActivity.class, null);
		// The stored id is switched between launches, so the reviews load for fid 1 and the hall
		// for fid 4.
		foreman("4");
		TenderHallWorkActivity hall = launch(TenderHallWorkActivity.class, null);
		waitForRequests();
		network(true);
		final PullToRefreshListView messages = (PullToRefreshListView) reviews.findViewById(R.id.selectWord_lv);
		pull(reviews, R.id.selectWord_lv, true);
		// The first pull after the failed load yields two rows, the size of the second page, not
		// the first ten.
		waitFor("second page", () -> rows(messages) != null && rows(messages).getCount() == 2);
		pull(reviews, R.id.selectWord_lv, false);
		// A pull down then loads the first page's ten reviews.
		waitFor("first page", () -> rows(messages).getCount() == 10);
		final PullToRefreshListView demands = (PullToRefreshListView) hall.findViewById(R.id.tenderHall_lv);
		pull(hall, R.id.tenderHall_lv, true);
		waitFor("second page", () -> rows(demands) != null && rows(demands).getCount() == 2);
	}

	/** Job 4: reviews page over two pages, then end; an empty reply is refused, a reply shows on its review. */
	@Test
	public void foremanPagesReviewsAndReplies() throws Exception {
		WorkActivity home = next(login("2", ZHAO), WorkActivity.class);
		click(home, R.id.checkMessage_ll);
		CheckMessageWorkActivity reviews = next(home, CheckMessageWorkActivity.class);
		final PullToRefreshListView list = (PullToRefreshListView) reviews.findViewById(R.id.selectWord_lv);
		// Ten of the foreman's twelve reviews fill the first page; the pull below adds the last
		// two.
		waitFor("reviews", () -> rows(list) != null && rows(list).getCount() == 10);
		pull(reviews, R.id.selectWord_lv, true);
		waitFor("second page", () -> rows(list).getCount() == 12);
		assertEquals("施工很认真，工期准时", text(row(list, 11), R.id.describe_tv));
		pull(reviews, R.id.selectWord_lv, true);
		waitForToast("已经没有数据了");
		assertEquals("下次还找他们", text(row(list, 0), R.id.describe_tv));
		row(list, 0).findViewById(R.id.replay_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.submit).performClick();
		// An empty reply is refused with a toast before any request is made.
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.descripe)).setText("感谢您的信任");
		dialog.findViewById(R.id.submit).performClick();
		waitForToast("回复成功");
		// Polled because the row redraws only after the reply request returns; the reply then
		// shows in place of the reply button.
		waitFor("reply", () -> text(row(list, 0), R.id.workReplayContent_tv).equals("感谢您的信任"));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.replay_tv).getVisibility());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.showReplyContent_ll).getVisibility());
	}

	@Test
	public void reviewRowsShowStarsAndReplies() throws Exception {
		foreman("1");
		CheckMessageWorkActivity reviews = launch(CheckMessageWorkActivity.class, null);
		final PullToRefreshListView list = (PullToRefreshListView) reviews.findViewById(R.id.selectWord_lv);
		waitFor("reviews", () -> rows(list) != null);
		// Row 3 is a review that already has a reply.
		View replied = row(list, 3);
		assertEquals("王先生", text(replied, R.id.userName_tv));
		assertEquals("谢谢您的好评！", text(replied, R.id.workReplayContent_tv));
		assertEquals(View.GONE, replied.findViewById(R.id.replay_tv).getVisibility());
		// Five service stars and three technique stars are lit on this review.
		assertEquals(5, lit(replied, R.id.startOne, R.id.startTwo, R.id.startThree, R.id.startFour, R.id.startFive));
		assertEquals(3, lit(replied, R.id.startOneTech, R.id.startTwoTech, R.id.startThreeTech, R.id.startFourTech, R.id.startFiveTech));
		// Redrawing row 0, an unreplied four-star review, over the replied row's view must show
		// the reply button again, hide the reply block and relight the stars.
		View recycled = rows(list).getView(0, replied, list.getRefreshableView());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.replay_tv).getVisibility());
		assertEquals(View.GONE, recycled.findViewById(R.id.showReplyContent_ll).getVisibility());
		assertEquals(4, lit(recycled, R.id.startOne, R.id.startTwo, R.id.startThree, R.id.startFour, R.id.startFive));
		assertEquals(3, lit(recycled, R.id.startOneTech, R.id.startTwoTech, R.id.startThreeTech, R.id.startFourTech, R.id.startFiveTech));
	}

	/** Ten more public demands, so that the tender hall has a second page. */
	private static void oldDemands() throws Exception {
		for (int i = 1; i <= 10; i++) {
			// add(0, ...) puts each demand at the front of the table, so 旧小区10 ends up first; fid
			// "0" aims them at no foreman, and their ids run 101 to 110.
			server.table("demands").add(0, new JSONObject().put("id", String.valueOf(100 + i)).put("userid", "2")
					.put("community_name", "旧小区" + i).put("fid", "0").put("add_time", "1430000000"));
		}
	}

	private static void foreman(String fid) {
		// Same preferences file and key that a login fills with the user id; commit writes before
		// the screen launched next reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("userIdxml", 0).edit().putString("userId", fid).commit();
	}

	/** Orders of 赵经理 on 王先生's demand 软件园小区, one per state, numbered "NO" + state. */
	private static void orders(String... states) throws Exception {
		for (String s : states) {
			// The id is "1" plus the state, so state 10 gives id "110" and number "NO10"; every
			// order uses quote 28000 and demand 2.
			server.table("orders").add(new JSONObject().put("id", "1" + s).put("fid", "1").put("uid", "1").put("demand_id", "2")
					.put("status", s).put("order_number", "NO" + s).put("quote", "28000").put("inputtime", "1440700000"));
		}
	}

	private static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		// The pull-to-refresh ListView may hand back a HeaderViewListAdapter; unwrapping gives the
		// app's own adapter, so counts leave out any header or footer views.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(PullToRefreshListView list, int i) {
		// A fresh view with no convertView, so reading a row never changes views the list has on
		// screen.
		return rows(list).getView(i, null, list.getRefreshableView());
	}

	private static int lit(View row, int... stars) {
		int n = 0;
		for (int id : stars) {
			// A star counts as lit only when its background was created from R.drawable.starlevel.
			n += shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.starlevel ? 1 : 0;
		}
		return n;
	}

	private static NetworkImageView image(Activity activity, int id) {
		return (NetworkImageView) activity.findViewById(id);
	}

	/** Waits for the server's image, of the given width, in place of the failed_image one; ImageLoader delivers after 100 ms. */
	private static void waitForImage(final Activity activity, final int id, final int width) throws Exception {
		waitFor("image", () -> {
			// Each poll moves the main looper clock 100 ms, enough for ImageLoader's delayed
			// delivery to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Drawable d = image(activity, id).getDrawable();
			// A null bitmap or any other width means the server image has not arrived yet.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
					&& ((BitmapDrawable) d).getBitmap().getWidth() == width;
		});
	}
}
