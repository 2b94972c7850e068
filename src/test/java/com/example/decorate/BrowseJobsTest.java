/*
 * Drives the browsing screens (company and worker lists, activities, warehouse categories and
 * products, collections and footprints) through the helpers of AppTestCase against the stub
 * server's tables. Each test first seeds or trims a server table. It then reaches a screen by
 * logging in, through the visitor entry or by a direct launch, and waits until the rows' text,
 * joined by commas, matches before it pulls or clicks further. Paging is tested by adding rows so
 * that one pull up loads the rest. The next pull up shows the no-more-data toast, and a pull down
 * reloads the first page in place of what was shown.
 */
package com.example.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.worker.decorate.DetailLastActivitysWorkActivity;
import com.caltarel.worker.decorate.LastActivitysWorkActivity;

/**
 * The tests share the static stub server, which is reset before each test, so rows added here last
 * only for that test.
 */
public class BrowseJobsTest extends AppTestCase {

	/** Adds rows to a server table, copies of its first row with new ids and the given key numbered. */
	private static void addRows(String table, int count, int firstId, String key, String value) throws Exception {
		// The model is turned into text and parsed again for each copy, so every added row is a
		// separate object and the first row keeps its values. For example, addRows("foremen", 9,
		// 20, "company_name", "新装饰") adds ids 20 to 28, named 新装饰0 to 新装饰8.
		JSONObject model = server.table(table).get(0);
		for (int i = 0; i < count; i++) {
			server.table(table).add(new JSONObject(model.toString()).put("id", String.valueOf(firstId + i)).put(key, value + i));
		}
	}

	/**
	 * Goes through the launcher the way a user does; next fails the test unless the visitor entry
	 * started VisitorBrowseActivity.
	 */
	private static Activity visitorHome() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent());
		click(main, R.id.visitor_tv);
		return next(main, VisitorBrowseActivity.class);
	}

	/** The list's count is its adapter's: the screen told the list of every change to its rows, as a scroll needs. */
	private static void inStep(AbsListView list) {
		// Called right after a change, before any wait, so rows the screen changed without telling
		// the list show up here as a count mismatch.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	/**
	 * Works only when clicking the label opens an AlertDialog; item is the index of the choice in
	 * that dialog.
	 */
	private static void filter(Activity party, int label, int item) {
		click(party, label);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void constructionPartyListsCompaniesAndWorkersAndPagesOnPullUp() throws Exception {
		// Three seeded companies plus nine copies make twelve, so the expected first page holds
		// ten and one pull up adds the last two.
		addRows("foremen", 9, 20, "company_name", "新装饰");
		UserActivity home = next(login("1", "13800000001"), UserActivity.class);
		click(home, R.id.constructionParty_ll);
		ConstructionPartyActivity party = next(home, ConstructionPartyActivity.class);
		AbsListView companies = list(party, R.id.compamy_lv);
		String firstPage = "安居装饰工程有限公司,美家装饰设计有限公司,宜居建筑装饰公司,新装饰0,新装饰1,新装饰2,新装饰3,新装饰4,新装饰5,新装饰6";
		waitForRows(companies, R.id.companyName_tv, firstPage);
		assertEquals("大连市沙河口区西安路88号", ((TextView) row(companies, 0).findViewById(R.id.companyAddress_tv)).getText());
		pull(party, R.id.compamy_lv, true);
		waitForRows(companies, R.id.companyName_tv, firstPage + ",新装饰7,新装饰8");
		pull(party, R.id.compamy_lv, true);
		// The third page is empty, so the screen shows the toast instead of adding rows.
		waitForToast("已经没有数据了");
		// A pull down brings the list back to the ten rows of the first page rather than appending
		// them.
		pull(party, R.id.compamy_lv, false);
		waitForRows(companies, R.id.companyName_tv, firstPage);

		click(party, R.id.personal_btn);
		AbsListView workers = list(party, R.id.personal_lv);
		waitForRows(workers, R.id.name, "周师傅,吴师傅,郑师傅,冯师傅");
		assertEquals("水电工", ((TextView) row(workers, 0).findViewById(R.id.kind_value)).getText());
		assertEquals("8", ((TextView) row(workers, 0).findViewById(R.id.age_value)).getText());
		// waitForToast checks only the latest toast's text, and the same text was shown above, so
		// without this reset the wait would pass at once.
		ShadowToast.reset();
		pull(party, R.id.personal_lv, true);
		waitForToast("已经没有数据了");
	}

	@Test
	public void personalFiltersNarrowTheWorkersForAVisitor() throws Exception {
		Activity home = visitorHome();
		click(home, R.id.constructionParty_ll);
		ConstructionPartyActivity party = next(home, ConstructionPartyActivity.class);
		AbsListView workers = list(party, R.id.personal_lv);
		waitForRows(workers, R.id.name, "周师傅,吴师傅,郑师傅,冯师傅");
		// Each pick sets one filter. The expected names are what the stub server returns after
		// that pick, so they are not always a subset of the rows shown before it.
		filter(party, R.id.chooseage_tv, 0);
		waitForRows(workers, R.id.name, "周师傅,冯师傅");
		filter(party, R.id.chooseage_tv, 1);
		waitForRows(workers, R.id.name, "吴师傅");
		filter(party, R.id.choosekind_tv, 2);
		waitForRows(workers, R.id.name, "周师傅");
		filter(party, R.id.choosestar_tv, 1);
		waitForRows(workers, R.id.name, "吴师傅,冯师傅");
		// Age choice 5 matches no worker, so the list empties and the no-more-data toast shows.
		filter(party, R.id.chooseage_tv, 5);
		waitForToast("已经没有数据了");
		assertEquals("", rows(workers, R.id.name));
	}

	@Test
	public void workerRowsStayInStepWithTheListWhenAPageComesBackEmpty() throws Exception {
		// Launched directly with status "3", the extra that the visitor entry passes, as
		// HomeJobsTest checks.
		ConstructionPartyActivity party = launch(ConstructionPartyActivity.class, new Intent().putExtra("status", "3"));
		AbsListView workers = list(party, R.id.personal_lv);
		waitForRows(workers, R.id.name, "周师傅,吴师傅,郑师傅,冯师傅");
		// All four workers fit on the first page, so a pull up gets an empty page.
		pull(party, R.id.personal_lv, true);
		waitForToast("已经没有数据了");
		filter(party, R.id.chooseage_tv, 0);
		// Checked straight after the filter click, which follows an empty page.
		inStep(workers);
		waitForRows(workers, R.id.name, "周师傅,冯师傅");
		// With the table emptied, the refresh below comes back with no rows. The toast is reset
		// because the same text was shown earlier.
		server.table("foremen").clear();
		ShadowToast.reset();
		pull(party, R.id.personal_lv, false);
		waitForToast("已经没有数据了");
		inStep(workers);
		assertEquals("", rows(workers, R.id.name));
	}

	@Test
	public void directoryActivitiesAndWarehouseLoadOnAPullAfterTheirFirstLoadFailed() throws Exception {
		addRows("activities", 9, 4, "act_title", "活动");
		// With the network down before the three screens open, the first load of each one fails.
		network(false);
		ConstructionPartyActivity party = launch(ConstructionPartyActivity.class, new Intent().putExtra("status", "3"));
		LastActivitsActivity activities = launch(LastActivitsActivity.class, new Intent());
		StoreHouseActivity store = launch(StoreHouseActivity.class, new Intent());
		// Waits until the failed requests have left the queue, so none of them goes out after the
		// network is back.
		waitForRequests();
		network(true);
		pull(party, R.id.compamy_lv, false);
		// Three companies only: the direct launch with status "3" lists the seeded companies, not
		// added ones.
		waitForRows(list(party, R.id.compamy_lv), R.id.companyName_tv, "安居装饰工程有限公司,美家装饰设计有限公司,宜居建筑装饰公司");
		filter(party, R.id.chooseage_tv, 0);
		waitForRows(list(party, R.id.personal_lv), R.id.name, "周师傅,冯师傅");
		AbsListView shown = list(activities, R.id.lastActivits_lv);
		// Twelve activities make a first page of ten (the three seeded plus 活动0 to 活动6). A pull up
		// after the failed first load shows only the second page, 活动7 and 活动8.
		pull(activities, R.id.lastActivits_lv, true);
		waitForRows(shown, R.id.activitys_name, "活动7 (2015-09-11至2016-09-11),活动8 (2015-09-11至2016-09-11)");
		pull(activities, R.id.lastActivits_lv, false);
		// A pull down then reloads from the first page; only its first row is checked.
		waitFor("first page", () -> rows(shown, R.id.activitys_name).startsWith("免费量房，免费报价 (2015-09-11至2016-09-11),"));
		pull(store, R.id.gridview, false);
		waitForRows(list(store, R.id.gridview), R.id.text_item, "瓷砖,地板,卫浴,沙发,橱柜");
	}

	@Test
	public void companyRowsShowOnlyTheBadgesTheirFlagsSet() throws Exception {
		Activity home = visitorHome();
		click(home, R.id.constructionParty_ll);
		ConstructionPartyActivity party = next(home, ConstructionPartyActivity.class);
		AbsListView companies = list(party, R.id.compamy_lv);
		waitForRows(companies, R.id.companyName_tv, "安居装饰工程有限公司,美家装饰设计有限公司,宜居建筑装饰公司");
		int[] badges = { R.id.s_iv, R.id.j_iv, R.id.b_iv, R.id.z_iv };
		// The third company has none of the four badge flags set, so every badge is hidden.
		View plain = row(companies, 2);
		for (int id : badges) {
			assertEquals(View.GONE, plain.findViewById(id).getVisibility());
		}
		// Row 2's view is passed back as the convertView for the first company. The header count
		// is added because getView is called directly here and not through row(). The first
		// company sets every flag, so a reused view must show its badges again.
		View reused = companies.getAdapter().getView(((ListView) companies).getHeaderViewsCount(), plain, companies);
		assertEquals("安居装饰工程有限公司", ((TextView) reused.findViewById(R.id.companyName_tv)).getText());
		for (int id : badges) {
			assertEquals(View.VISIBLE, reused.findViewById(id).getVisibility());
		}
	}

	@Test
	public void collectionListsAndRemovesFavouritesAndFootprintsListTheWorkersViewed() throws Exception {
		// Two favourites for user 1, with fid 1 and 2, which the collection screen below lists.
		server.table("collections").add(new JSONObject().put("uid", "1").put("fid", "1"));
		server.table("collections").add(new JSONObject().put("uid", "1").put("fid", "2"));
		UserActivity home = next(login("1", "13800000001"), UserActivity.class);
		click(home, R.id.constructionParty_ll);
		ConstructionPartyActivity party = next(home, ConstructionPartyActivity.class);
		AbsListView companies = list(party, R.id.compamy_lv);
		waitForRows(companies, R.id.companyName_tv, "安居装饰工程有限公司,美家装饰设计有限公司,宜居建筑装饰公司");
		// Opens the first two companies' details. Waiting for the address makes sure each detail
		// page loaded, and the footprints below list these visits, latest first.
		for (int i = 0; i < 2; i++) {
			row(companies, i).performClick();
			DetailProInfoFragment detail = next(party, DetailProInfoFragment.class);
			waitForText(detail, R.id.address_tv, "大连市");
		}
		click(home, R.id.accountMessage);
		AccountMessageActivity account = next(home, AccountMessageActivity.class);
		click(account, R.id.mycollect_rl);
		MyCollectActivity collection = next(account, MyCollectActivity.class);
		ListView favourites = (ListView) collection.findViewById(R.id.myCollect_lv);
		waitForRows(favourites, R.id.userName_tv, "钱经理,赵经理");
		assertEquals("13900000002", ((TextView) row(favourites, 0).findViewById(R.id.no_tv)).getText());
		row(favourites, 0).findViewById(R.id.cancelCollect_tv).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消搜藏吗?", shadowOf(ask).getTitle());
		// The negative button leaves both rows, checked at once with no wait.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("钱经理,赵经理", rows(favourites, R.id.userName_tv));
		row(favourites, 0).findViewById(R.id.cancelCollect_tv).performClick();
		// The positive button removes the first favourite on the server, and the list then shows
		// only the other one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("已取消收藏");
		waitForRows(favourites, R.id.userName_tv, "赵经理");

		click(account, R.id.myfoot_rl);
		MyFootActivity footprints = next(account, MyFootActivity.class);
		ListView viewed = (ListView) footprints.findViewById(R.id.myfoot_lv);
		waitForRows(viewed, R.id.userName_tv, "美家装饰设计有限公司,安居装饰工程有限公司");
		// History row 1 is the second visit, shown first. add_time is in seconds, so it is
		// multiplied by 1000 for Date and formatted in the JVM's default time zone.
		long seconds = Long.parseLong(server.table("history").get(1).getString("add_time"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000)),
				((TextView) row(viewed, 0).findViewById(R.id.time_tv)).getText());
	}

	@Test
	public void activitiesPageOnPullUpAndOpenTheirDescriptionWithPictures() throws Exception {
		addRows("activities", 9, 4, "act_title", "活动");
		Activity home = visitorHome();
		click(home, R.id.lastActivitis);
		LastActivitsActivity activities = next(home, LastActivitsActivity.class);
		AbsListView shown = list(activities, R.id.lastActivits_lv);
		String firstPage = "免费量房，免费报价 (2015-09-11至2016-09-11),建材联合套餐68800 (2015-10-01至2016-10-01),用工方永久免费使用 (2015-09-01至2016-09-01)";
		// Builds the first page of ten rows: the three seeded activities and 活动0 to 活动6, each
		// followed by its date range.
		for (int i = 0; i < 7; i++) {
			firstPage += ",活动" + i + " (2015-09-11至2016-09-11)";
		}
		waitForRows(shown, R.id.activitys_name, firstPage);
		pull(activities, R.id.lastActivits_lv, true);
		waitForRows(shown, R.id.activitys_name, firstPage + ",活动7 (2015-09-11至2016-09-11),活动8 (2015-09-11至2016-09-11)");
		pull(activities, R.id.lastActivits_lv, true);
		waitForToast("已经没有数据了");

		// Clicking the picture in row 0 opens the first activity's description page.
		row(shown, 0).findViewById(R.id.activitys_iv).performClick();
		DetailLastActivitsActivity detail = next(activities, DetailLastActivitsActivity.class);
		waitForText(detail, R.id.title, "免费量房，免费报价");
		// The description's pictures load on a background thread, off the main thread.
		waitFor("description", () -> ((TextView) detail.findViewById(R.id.description)).getText() instanceof Spanned);
		Spanned description = (Spanned) ((TextView) detail.findViewById(R.id.description)).getText();
		assertTrue(description.toString().contains("即日起预约即可享受上门免费量房、免费报价服务。"));
		ImageSpan[] pictures = description.getSpans(0, description.length(), ImageSpan.class);
		assertEquals(1, pictures.length);
		// The one picture in the description has a drawable 300 pixels high.
		assertEquals(300, pictures[0].getDrawable().getBounds().height());
	}

	@Test
	public void warehouseCategoriesPageOnPullUpAndOpenTheirProducts() throws Exception {
		// Adds ten copies (ids 8 to 17) and a row with parent_id 17. The grid below shows five
		// categories, then 灯具 alone on the second page, and none of the copies.
		addRows("categories", 10, 8, "cat_name", "大类");
		server.table("categories").add(new JSONObject().put("id", "18").put("parent_id", "17").put("cat_name", "灯具").put("img_src", "cat8.png"));
		UserActivity home = next(login("1", "13800000001"), UserActivity.class);
		click(home, R.id.storeHouse_ll);
		StoreHouseActivity store = next(home, StoreHouseActivity.class);
		AbsListView grid = list(store, R.id.gridview);
		waitForRows(grid, R.id.text_item, "瓷砖,地板,卫浴,沙发,橱柜");
		pull(store, R.id.gridview, true);
		waitForRows(grid, R.id.text_item, "瓷砖,地板,卫浴,沙发,橱柜,灯具");
		pull(store, R.id.gridview, true);
		waitForToast("已经没有数据了");

		row(grid, 0).findViewById(R.id.image_item).performClick();
		DetailStoreHouseActivity products = next(store, DetailStoreHouseActivity.class);
		ListView list = (ListView) products.findViewById(R.id.detailstore_lv);
		waitForRows(list, R.id.productKind_tv, "仿古砖600x600,抛光砖800x800");
		// Row 1 is the second product, 抛光砖800x800, whose price, merchant and phone are checked.
		View second = row(list, 1);
		assertEquals("120", ((TextView) second.findViewById(R.id.price_value)).getText());
		assertEquals("鑫源建材", ((TextView) second.findViewById(R.id.recommendedMerchant_value)).getText());
		assertEquals("0411-80000002", ((TextView) second.findViewById(R.id.telephone_value)).getText());
	}

	@Test
	public void workerPromotionsOpenTheirDetailPage() throws Exception {
		LastActivitysWorkActivity promotions = launch(LastActivitysWorkActivity.class, new Intent());
		ListView list = (ListView) promotions.findViewById(R.id.lastActivits_lv);
		// Checked right after launch with no wait for the server: the five promotions are on the
		// list as soon as the screen is set up.
		assertEquals(5, list.getCount());
		assertEquals("免费量房!免费报价!(2015-09-11至2016-09-11)", ((TextView) row(list, 2).findViewById(R.id.activitys_name)).getText());
		row(list, 2).findViewById(R.id.activitys_iv).performClick();
		DetailLastActivitysWorkActivity detail = next(promotions, DetailLastActivitysWorkActivity.class);
		// The return button finishes the detail page.
		click(detail, R.id.returnPreviousPage_iv);
		assertTrue(detail.isFinishing());
	}
}
