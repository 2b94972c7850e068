/*
 * Robolectric tests that drive the contractor account screens end to end against a server whose
 * tables the tests can read directly. They cover adding and deleting customers and workers,
 * binding and removing a bank card, withdrawing money and logging out, and uploading a case that
 * then appears on the personal page and on the detail page's case tab. Each flow logs in a seeded
 * account by phone number, follows the screens one by one, and checks toasts, row texts and table
 * contents. The form tests walk validation messages in field order and confirm that refused saves
 * add nothing to the server.
 */
package com.caltarel.worker.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.decorate.AppTestCase;
import com.example.decorate.DetailProInfoFragment;
import com.example.decorate.MainActivity;
import com.example.decorate.R;

public class WorkerAccountJobsTest extends AppTestCase {

	/**
	 * Seeded contractor phones. The tests treat the first as having a 3500 balance and a bound
	 * card, the second a 1200 balance with no card, and the third an account whose withdraw button
	 * stays hidden.
	 */
	private static final String ZHAO = "13900000001", QIAN = "13900000002", SUN = "13900000003";

	@Test
	public void addsACustomerTheListShowsAndDeletesIt() throws Exception {
		AccountMessageWorkActivity account = account(ZHAO);
		click(account, R.id.manageCustomer_rl);
		CustomerManageWorkActivity customers = next(account, CustomerManageWorkActivity.class);
		// The seeded list starts with one customer, so the new one is expected as the second row.
		list(customers, R.id.customer_lv, 1);
		click(customers, R.id.customerAdd_tv);
		AddCustomerWorkActivity add = next(customers, AddCustomerWorkActivity.class);
		type(add, R.id.userName_et, "黄女士");
		type(add, R.id.no_et, "17712345678");
		type(add, R.id.villageName_et, "金地花园");
		type(add, R.id.totalPrice_et, "60000");
		type(add, R.id.workDate_et, "90");
		type(add, R.id.descripe, "朋友介绍");
		click(add, R.id.save_bt);
		waitForToast("添加成功");
		customers = next(add, CustomerManageWorkActivity.class);
		ListView list = list(customers, R.id.customer_lv, 2);
		View row = row(list, 1);
		// texts joins the named TextViews with single spaces, so one assertion checks all six
		// fields of the new row.
		assertEquals("黄女士 金地花园 17712345678 60000 90 朋友介绍", texts(row, R.id.nameValue_tv, R.id.villageName_tv,
				R.id.no_tv, R.id.totalPrice_tv, R.id.workTime_tv, R.id.descripe_tv));
		row.findViewById(R.id.delete).performClick();
		// Delete first asks for confirmation; confirm presses the dialog's positive button.
		assertEquals("确定要删除工人信息吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		confirm();
		waitForToast("删除成功");
		// After deletion one row is left, and it is the seeded customer.
		assertEquals("陈先生", texts(row(list(customers, R.id.customer_lv, 1), 0), R.id.nameValue_tv));
	}

	@Test
	public void customerFormRefusesEachEmptyFieldThenABadPhone() throws Exception {
		// Launched straight from an empty intent, without logging in.
		AddCustomerWorkActivity add = launch(AddCustomerWorkActivity.class, new Intent());
		// Each refusal names the first empty field, so filling fields one at a time walks the
		// checks in order; the phone number starting 125 is refused only once every field is
		// filled.
		refuses(add, R.id.save_bt, "姓名不能为空");
		type(add, R.id.userName_et, "黄女士");
		refuses(add, R.id.save_bt, "电话不能为空");
		type(add, R.id.no_et, "12512345678");
		refuses(add, R.id.save_bt, "小区不能为空");
		type(add, R.id.villageName_et, "金地花园");
		refuses(add, R.id.save_bt, "总价不能为空");
		type(add, R.id.totalPrice_et, "60000");
		refuses(add, R.id.save_bt, "工期不能为空");
		type(add, R.id.workDate_et, "90");
		refuses(add, R.id.save_bt, "手机号的格式错误");
		// Still only the seeded customer, so no refused save reached the server.
		assertEquals(1, server.table("customers").size());
	}

	@Test
	public void addsAWorkerWithKindsTheListShowsAndDeletesIt() throws Exception {
		AccountMessageWorkActivity account = account(ZHAO);
		click(account, R.id.manageWork_rl);
		ManageWorkActivity workers = next(account, ManageWorkActivity.class);
		list(workers, R.id.showWorkMessage_lv, 1);
		click(workers, R.id.workAdd_tv);
		AddWorkActivity add = next(workers, AddWorkActivity.class);
		type(add, R.id.name_et, "马师傅");
		type(add, R.id.no_et, "19812345678");
		type(add, R.id.workAge_et, "7");
		// Two kinds ticked; the row is expected to list them comma-separated, painter before
		// carpentry.
		click(add, R.id.painter_cb);
		click(add, R.id.carpentry_cb);
		type(add, R.id.descripe_et, "会做吊顶");
		click(add, R.id.save_bt);
		waitForToast("添加成功");
		workers = next(add, ManageWorkActivity.class);
		ListView list = list(workers, R.id.showWorkMessage_lv, 2);
		View row = row(list, 1);
		assertEquals("马师傅 油漆工,木工 7 会做吊顶", texts(row, R.id.nameValue_tv, R.id.workKind_tv, R.id.workAge_tv, R.id.descripe_tv));
		row.findViewById(R.id.delete).performClick();
		confirm();
		waitForToast("删除成功");
		assertEquals("刘师傅", texts(row(list(workers, R.id.showWorkMessage_lv, 1), 0), R.id.nameValue_tv));
	}

	@Test
	public void workerFormRefusesEmptyFieldsNoKindThenABadPhone() throws Exception {
		AddWorkActivity add = launch(AddWorkActivity.class, new Intent());
		refuses(add, R.id.save_bt, "请填写姓名");
		type(add, R.id.name_et, "马师傅");
		refuses(add, R.id.save_bt, "请填写电话");
		// Ten digits, which is refused only at the end, after the other checks pass.
		type(add, R.id.no_et, "1581234567");
		refuses(add, R.id.save_bt, "请填写工龄");
		type(add, R.id.workAge_et, "7");
		// A kind must be ticked before the phone format is checked.
		refuses(add, R.id.save_bt, "请选择需求");
		((CheckBox) add.findViewById(R.id.other_cb)).setChecked(true);
		refuses(add, R.id.save_bt, "手机号的格式错误");
		// Still only the seeded worker.
		assertEquals(1, server.table("workers").size());
	}

	@Test
	public void bindsABankCardThatShowsLockedAndDeletesIt() throws Exception {
		AccountMessageWorkActivity account = account(QIAN);
		click(account, R.id.manageCardWork_rl);
		final BankCardManageWorkActivity bank = next(account, BankCardManageWorkActivity.class);
		// With no card bound, the bank page shows the empty form with its save button.
		waitFor("the empty form", shown(bank, R.id.save));
		refuses(bank, R.id.save, "请输入姓名!");
		type(bank, R.id.userName_et, "钱经理");
		refuses(bank, R.id.save, "请输入身份证号!");
		type(bank, R.id.cardNumber_et, "210200198502020022");
		refuses(bank, R.id.save, "输入银行卡号!");
		type(bank, R.id.bankCardNumber_et, "6227000000000000002");
		((Spinner) bank.findViewById(R.id.spinner)).setSelection(2);
		click(bank, R.id.save);
		waitForToast("绑定成功");
		// After binding, the account page is started, but the bank page stays alive and is checked
		// further.
		next(bank, AccountMessageWorkActivity.class);
		waitFor("the card", shown(bank, R.id.reset));
		assertEquals("钱经理 210200198502020022 6227000000000000002 农业银行", texts(bank.getWindow().getDecorView(),
				R.id.userName_et, R.id.cardNumber_et, R.id.bankCardNumber_et, R.id.openAccountBank_et));
		// A bound card shows locked: fields disabled and save hidden.
		assertFalse(bank.findViewById(R.id.userName_et).isEnabled() || bank.findViewById(R.id.save).isShown());
		click(bank, R.id.reset);
		confirm();
		waitForToast("删除成功");
		// Deleting the card brings back the editable empty form with its spinner.
		waitFor("the empty form again", shown(bank, R.id.save));
		assertFalse(bank.findViewById(R.id.reset).isShown() || bank.findViewById(R.id.editBankName).isShown());
		assertTrue(bank.findViewById(R.id.userName_et).isEnabled() && bank.findViewById(R.id.spinner).isShown());
		assertEquals("", texts(bank.getWindow().getDecorView(), R.id.userName_et));
	}

	@Test
	public void withdrawsWithABoundCardThenTheBalanceDropsAndLogsOut() throws Exception {
		AccountMessageWorkActivity account = account(ZHAO);
		waitForText(account, R.id.userName, "赵经理");
		// Seeded balance, income and withdrawable amounts for this account.
		assertEquals("3500 12000 3500", texts(account.getWindow().getDecorView(), R.id.accountBalance, R.id.income, R.id.cash));
		click(account, R.id.drawCash);
		confirm();
		waitFor("the withdrawal page", started(account));
		DepositApplyActivity deposit = next(account, DepositApplyActivity.class);
		// 3447.50 is 52.50 less than the 3500 balance, which is 1.5% of it.
		waitForText(deposit, R.id.realIncome_tv, "实际到账3447.50元");
		// The form is prefilled from the bound card and the account, with the whole balance as the
		// amount.
		assertEquals("赵经理 210200198001010011 工商银行 6222000000000000001 3500 " + ZHAO, texts(deposit.getWindow().getDecorView(),
				R.id.userName_et, R.id.cardIdNo_et, R.id.openAccountBank_et, R.id.cardNo_et, R.id.money_et, R.id.no_et));
		click(deposit, R.id.getVerificationCode);
		waitForToast("发送成功");
		type(deposit, R.id.money_et, "1000");
		// lastCode reads back the code the server issued for this phone, so the test can type a
		// valid one.
		type(deposit, R.id.verificationCode_et, server.lastCode(ZHAO));
		click(deposit, R.id.submit);
		waitForToast("提现申请已提交");
		account = next(deposit, AccountMessageWorkActivity.class);
		// Withdrawing 1000 of 3500 leaves 2500.
		waitForText(account, R.id.accountBalance, "2500");
		// Logging out returns to MainActivity and clears both stored ids.
		click(account, R.id.outloginWork_rl);
		next(account, MainActivity.class);
		assertEquals("", account.getSharedPreferences("userIdxml", 0).getString("userId", ""));
		assertEquals("", account.getSharedPreferences("constructionPartyIdxml", 0).getString("constructionPartyId", ""));
	}

	@Test
	public void withdrawalNeedsABalanceAndABoundCard() throws Exception {
		AccountMessageWorkActivity account = account(SUN);
		waitForText(account, R.id.userName, "孙经理");
		// This account never shows the withdraw button.
		assertFalse(account.findViewById(R.id.drawCash).isShown());
		account = account(QIAN);
		waitForText(account, R.id.accountBalance, "1200");
		click(account, R.id.drawCash);
		confirm();
		// A balance without a bound card sends the user to card binding instead of withdrawal.
		waitForToast("请先绑定银行卡");
		next(account, BankCardManageWorkActivity.class);
	}

	@Test
	public void withdrawalChecksThePhoneAndTheCode() throws Exception {
		// Logs in this account with the same first argument that account() passes.
		login("2", ZHAO);
		DepositApplyActivity deposit = launch(DepositApplyActivity.class, new Intent());
		waitForText(deposit, R.id.no_et, ZHAO);
		// Clears the prefilled phone to reach the empty-phone message.
		type(deposit, R.id.no_et, "");
		refuses(deposit, R.id.getVerificationCode, "手机号不能为空");
		type(deposit, R.id.no_et, "1390000000");
		refuses(deposit, R.id.getVerificationCode, "手机号的格式错误");
		type(deposit, R.id.no_et, ZHAO);
		type(deposit, R.id.verificationCode_et, "000000");
		click(deposit, R.id.submit);
		waitForToast("验证码错误");
		// A wrong code leaves the balance unchanged at 3500.
		assertEquals("3500", server.table("foremen").get(0).getString("shengyu"));
	}

	@Test
	public void uploadedCaseShowsOnThePersonalPageAndTheOwnersCasesTab() throws Exception {
		AccountMessageWorkActivity account = account(ZHAO);
		click(account, R.id.personDataWork_rl);
		PersonalCaseWorkActivity personal = next(account, PersonalCaseWorkActivity.class);
		waitForText(personal, R.id.userName_tv, "赵经理");
		waitForText(personal, R.id.mobile_tv, ZHAO);
		// The personal page's case list starts with two rows for this account.
		assertEquals("星海花园", texts(row(list(personal, R.id.document_lv, 2), 0), R.id.livingRoom_tv));
		account = account(ZHAO);
		click(account, R.id.caseUploadWork_rl);
		CaseUploadWorkActivity upload = next(account, CaseUploadWorkActivity.class);
		type(upload, R.id.shequName_et, "金地花园");
		type(upload, R.id.content_et, "两室一厅田园风格");
		pickPicture(upload, Activity.RESULT_OK);
		click(upload, R.id.upload_bt);
		waitForToast("上传成功");
		// A status "1" reply opens the personal page, where the new case is the third row.
		personal = next(upload, PersonalCaseWorkActivity.class);
		assertEquals("金地花园 两室一厅田园风格", texts(row(list(personal, R.id.document_lv, 3), 2), R.id.livingRoom_tv, R.id.describe_tv));
		// The detail page, opened with id "1", is expected to show the same new case as the third
		// row of its case tab.
		DetailProInfoFragment owner = launch(DetailProInfoFragment.class, new Intent().putExtra("id", "1").putExtra("status", "1"));
		click(owner, R.id.case_btn);
		assertEquals("金地花园", texts(row(list(owner, R.id.document_lv, 3), 2), R.id.livingRoom_tv));
	}

	@Test
	public void caseUploadRefusesNoCommunityNameOrNoPicture() throws Exception {
		CaseUploadWorkActivity upload = launch(CaseUploadWorkActivity.class, new Intent());
		// A picture is chosen but the name is empty, so the name message comes first.
		pickPicture(upload, Activity.RESULT_OK);
		refuses(upload, R.id.upload_bt, "小区名称不能为空");
		upload = launch(CaseUploadWorkActivity.class, new Intent());
		type(upload, R.id.shequName_et, "金地花园");
		refuses(upload, R.id.upload_bt, "请选择图片");
		// A cancelled pick leaves the activity with no picture.
		pickPicture(upload, Activity.RESULT_CANCELED);
		refuses(upload, R.id.upload_bt, "请选择图片");
		assertEquals(3, server.table("cases").size());
	}

	/**
	 * Logs in with the given phone, follows to the home screen, taps the account entry and returns
	 * the account page.
	 */
	private static AccountMessageWorkActivity account(String mobile) throws Exception {
		WorkActivity home = next(login("2", mobile), WorkActivity.class);
		click(home, R.id.accountMessageWork_ll);
		return next(home, AccountMessageWorkActivity.class);
	}

	/** Taps the picture, then answers the picker with a content Uri whose bytes are a PNG. */
	private static void pickPicture(Activity upload, int result) throws Exception {
		click(upload, R.id.caseImage_iv);
		// The picker's intent is only recorded, not run, so the test answers it itself below.
		ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Registering a stream for the Uri lets the activity's openInputStream read the PNG bytes
		// as though they came from the media provider.
		shadowOf(upload.getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/server/stubserver/upload1.png"))));
		// receiveResult calls onActivityResult with the request code of the captured intent; with
		// RESULT_CANCELED the activity ignores the data.
		shadowOf(upload).receiveResult(picker.intent, result, new Intent().setData(uri));
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button's click posted before the test carries
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity activity, int id, final int rows) throws Exception {
		final ListView list = list(activity, id);
		// Waits until the adapter exists and holds exactly this many rows, since rows arrive from
		// the server later.
		waitFor(rows + " rows", new Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
		return list;
	}

	private static String texts(View view, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			// A missing id or a view that is not a TextView throws here.
			out.append(out.length() > 0 ? " " : "").append(((TextView) view.findViewById(id)).getText());
		}
		return out.toString();
	}

	private static Condition shown(final Activity activity, final int id) {
		return new Condition() {
			public boolean holds() {
				// isShown is true only when the view and all its ancestors are visible and
				// attached to a window.
				return activity.findViewById(id).isShown();
			}
		};
	}

	private static Condition started(final Activity activity) {
		return new Condition() {
			public boolean holds() {
				// Peeks rather than pops, so the started intent stays in place for later checks.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		};
	}
}
