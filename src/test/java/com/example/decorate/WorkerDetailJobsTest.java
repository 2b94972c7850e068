/*
 * Tests the company directory and its detail screen: the introduction, dialing, toggling the
 * favourite, the direct order form whose demand the foreman sees as aimed at him, what a visitor
 * cannot do, the cases and reviews tabs, and that closing screens before replies arrive shows
 * nothing. openCompany walks from a home screen through the construction party list to one
 * company; ownerOpensCompany does the same after an owner login.
 */
package com.example.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.worker.decorate.TenderHallWorkActivity;
import com.caltarel.worker.decorate.WorkActivity;

public class WorkerDetailJobsTest extends AppTestCase {

	/** From a home screen, opens the construction party and the company in the given row. */
	private static DetailProInfoFragment openCompany(Activity home, int i) throws Exception {
		click(home, R.id.constructionParty_ll);
		ConstructionPartyActivity party = next(home, ConstructionPartyActivity.class);
		ListView list = list(party, R.id.compamy_lv);
		// Waiting for all three rows ensures the list is loaded before row i is clicked; i indexes
		// these rows.
		waitForRows(list, R.id.companyName_tv, "安居装饰工程有限公司,美家装饰设计有限公司,宜居建筑装饰公司");
		row(list, i).performClick();
		return next(party, DetailProInfoFragment.class);
	}

	private static DetailProInfoFragment ownerOpensCompany(int i) throws Exception {
		return openCompany(next(login("1", "13800000001"), UserActivity.class), i);
	}

	@Test
	public void introShowsTheWorkerCallsHimAndTogglesTheFavourite() throws Exception {
		final DetailProInfoFragment detail = ownerOpensCompany(0);
		waitForText(detail, R.id.name_tv, "安居装饰工程有限公司");
		assertEquals("十年家装经验，承接各类住宅、商铺装修，全程监理。", text(detail, R.id.indroduce_tv));
		assertEquals("大连市沙河口区西安路88号", text(detail, R.id.address_tv));
		// The fifth star image's background must come from the starlevel drawable.
		assertEquals(R.drawable.starlevel, shadowOf(detail.findViewById(R.id.five_iv).getBackground()).getCreatedFromResId());
		// The avatar arrives after a download, so this polls until the ImageView holds a drawable.
		waitFor("avatar", new Condition() {
			public boolean holds() {
				return ((ImageView) detail.findViewById(R.id.headImage_iv)).getDrawable() != null;
			}
		});
		click(detail, R.id.no_tv);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
		// The first click must switch the label to the collected text, and the second must switch
		// it back.
		click(detail, R.id.isOrNotCollect_tv);
		waitForText(detail, R.id.isOrNotCollect_tv, "已收藏");
		click(detail, R.id.isOrNotCollect_tv);
		waitFor("收藏", new Condition() {
			public boolean holds() {
				return text(detail, R.id.isOrNotCollect_tv).equals("收藏");
			}
		});
	}

	@Test
	public void orderDialogSendsADemandThatTheForemansTenderHallShowsAsAimedAtHim() throws Exception {
		DetailProInfoFragment detail = ownerOpensCompany(0);
		// Waiting for pending requests lets the detail finish loading before the form opens, and
		// the form is prefilled from the owner's profile.
		waitForRequests();
		click(detail, R.id.placeOrder_tv);
		Dialog form = ShadowDialog.getLatestDialog();
		View fields = form.getWindow().getDecorView();
		assertEquals("王先生", text(fields, R.id.userName_et));
		assertEquals("13800000001", text(fields, R.id.no_et));
		((TextView) form.findViewById(R.id.villageName_et)).setText("海韵小区");
		((TextView) form.findViewById(R.id.roomArea_et)).setText("88");
		((TextView) form.findViewById(R.id.workTime_et)).setText("30");
		((TextView) form.findViewById(R.id.decorateBudget_et)).setText("60000");
		((TextView) form.findViewById(R.id.describe_et)).setText("厨房翻新");
		((CheckBox) form.findViewById(R.id.allInclusive_cb)).setChecked(true);
		((CheckBox) form.findViewById(R.id.foreman_cb)).setChecked(true);
		form.findViewById(R.id.chooseHouseType_ll).performClick();
		// Item 2 of the house-type list must fill the form with "3室1厅1卫".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("3室1厅1卫", text(fields, R.id.houstType_tv));
		form.findViewById(R.id.submit).performClick();
		waitForToast("发布成功");
		// A successful submit also closes the form.
		assertFalse(form.isShowing());

		WorkActivity work = next(login("2", "13900000001"), WorkActivity.class);
		click(work, R.id.tenderHall_ll);
		TenderHallWorkActivity hall = next(work, TenderHallWorkActivity.class);
		ListView list = list(hall, R.id.tenderHall_lv);
		waitForRows(list, R.id.villageName_tv, "海韵小区,软件园小区,星海花园");
		View mine = row(list, 0);
		assertEquals("全包,工长", text(mine, R.id.demand_tv));
		assertEquals("厨房翻新", text(mine, R.id.remark_tv));
		// The visible isOrNotAloneOrder_tv marks the row as a demand placed directly with this
		// foreman.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.isOrNotAloneOrder_tv).getVisibility());
	}

	@Test
	public void aVisitorSeesNoOrderFavouriteOrPhone() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent());
		click(main, R.id.visitor_tv);
		DetailProInfoFragment detail = openCompany(next(main, VisitorBrowseActivity.class), 1);
		waitForText(detail, R.id.name_tv, "美家装饰设计有限公司");
		// For a visitor, ordering, the favourite and the phone number are all gone, not just
		// disabled.
		for (int id : new int[] { R.id.placeOrder_tv, R.id.isOrNotCollect_tv, R.id.no_tv }) {
			assertEquals(View.GONE, detail.findViewById(id).getVisibility());
		}
	}

	@Test
	public void casesOpenTheirPicturesAndReviewsShowTheirStars() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent());
		click(main, R.id.visitor_tv);
		DetailProInfoFragment detail = openCompany(next(main, VisitorBrowseActivity.class), 0);
		click(detail, R.id.case_btn);
		// The case list is read from the detail screen after its tab button is clicked.
		ListView cases = (ListView) detail.findViewById(R.id.document_lv);
		waitForRows(cases, R.id.livingRoom_tv, "星海花园,华润海中国");
		assertEquals("两室一厅北欧风格", text(row(cases, 1), R.id.describe_tv));
		row(cases, 0).findViewById(R.id.headImage_iv).performClick();
		DocumentDetailActivity pictures = next(detail, DocumentDetailActivity.class);
		AbsListView grid = (AbsListView) pictures.findViewById(R.id.documentGridview);
		// The grid of the case's pictures is labelled through text_item.
		waitForRows(grid, R.id.text_item, "客厅,主卧,厨房");

		click(detail, R.id.appraise_btn);
		ListView reviews = (ListView) detail.findViewById(R.id.apprase_lv);
		waitForRows(reviews, R.id.describe, "下次还找他们,整体满意,收尾干净,报价透明,工人很守时,材料用得实在,细节处理到位,服务态度好,水电走线规范,沟通顺畅，推荐,师傅手艺不错,施工很认真，工期准时");
		// The first row is the newest review; its rating is shown by which star views are visible,
		// here the third but not the fourth.
		View newest = row(reviews, 0);
		assertEquals("会员李女士:", text(newest, R.id.userName_tv));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.startThree).getVisibility());
		assertEquals(View.GONE, newest.findViewById(R.id.startFour).getVisibility());
	}

	@Test
	public void leavingTheDirectoryOrADetailBeforeTheServerAnswersDropsTheAnswers() throws Exception {
		// The socket from unanswered() stays open while both screens start their requests and are
		// destroyed. It is closed only afterwards, and waitForRequests lets those requests finish.
		// Not one toast may follow, which shows that the late answers were dropped.
		ServerSocket silent = unanswered();
		// setup() takes each screen through create, start and resume without a home screen in
		// front of it.
		ActivityController<ConstructionPartyActivity> party = Robolectric.buildActivity(ConstructionPartyActivity.class,
				new Intent().putExtra("status", "3")).setup();
		ActivityController<DetailProInfoFragment> detail = Robolectric.buildActivity(DetailProInfoFragment.class,
				new Intent().putExtra("id", "1").putExtra("status", "1")).setup();
		click(detail.get(), R.id.case_btn);
		click(detail.get(), R.id.appraise_btn);
		// Each screen is taken through pause, stop and destroy in lifecycle order before any
		// answer can come.
		party.pause().stop().destroy();
		detail.pause().stop().destroy();
		silent.close();
		waitForRequests();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
