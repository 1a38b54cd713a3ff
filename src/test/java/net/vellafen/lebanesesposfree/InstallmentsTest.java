/*
 * Robolectric tests for installment plans: the planner that builds and checks a plan, the register
 * that deletes, pays and edits a dealer's plans, the editor that pays one installment at a time,
 * and the list of dealers with unpaid installments. Plans are made through the planner's views. An
 * item is looked up by barcode, then rows of date, amount and a remove button are added, and
 * saving checks the sum against the item's price. With a fresh database, plans get ids 1, 2, 3 and
 * so on in the order they are saved.
 */
package net.vellafen.lebanesesposfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallmentsTest {

	@Rule
	public ExternalStorageRule storage = new ExternalStorageRule();

	/**
	 * The TV costs 300 and the Radio 50; the plan sums below are checked against these prices.
	 */
	private CashRegister withDealers() throws Exception {
		CashRegister cash_register = Screens.launchWithDealers();
		Screens.defineItem(cash_register, "555", "TV", "300", "Home");
		Screens.defineItem(cash_register, "666", "Radio", "50", "Home");
		return cash_register;
	}

	/**
	 * Row 0 of the milestone table is always present, so added parts start at index 1.
	 */
	private static ViewGroup row(InstallmentPlanner planner, int index) {
		return (ViewGroup) ((TableLayout) planner.findViewById(R.id.installment_milestone_dates_tablelist)).getChildAt(index);
	}

	/** Adds a row with its date and amount; a null amount leaves the field blank. */
	private static void addPart(InstallmentPlanner planner, int month, String amount) {
		Screens.click(planner, R.id.add_new_installment_milestone_date);
		// New parts are appended, so the last child is the row just added.
		ViewGroup row = row(planner, ((TableLayout) planner.findViewById(R.id.installment_milestone_dates_tablelist)).getChildCount() - 1);
		((DatePicker) row.getChildAt(0)).updateDate(2027, month, 5);
		if (amount != null)
			((EditText) row.getChildAt(1)).setText(amount);
	}

	/** Saves a plan through the planner, one part a month from January 2027. */
	private static void plan(CashRegister cash_register, String email, String barcode, String... amounts) {
		// Kind 1 opens the planner, and the look-up must come before saving, or the save is
		// refused.
		InstallmentPlanner planner = Screens.openProfile(cash_register, email, 1);
		Screens.type(planner, R.id.barcode_number_edittext, barcode);
		Screens.click(planner, R.id.lookup_item_button);
		for (int month = 0; month < amounts.length; month++)
			addPart(planner, month, amounts[month]);
		Screens.click(planner, R.id.save_plan_button);
	}


	@Test
	public void plannerChecksAndSavesAPlan() throws Exception {
		CashRegister cash_register = withDealers();
		InstallmentPlanner planner = Screens.openProfile(cash_register, "ann@shop.com", 1);
		// Before a barcode is typed, look-up is disabled and save is hidden.
		assertFalse(planner.findViewById(R.id.lookup_item_button).isEnabled());
		assertEquals(View.GONE, planner.findViewById(R.id.save_plan_button).getVisibility());
		Screens.type(planner, R.id.barcode_number_edittext, "555");
		Screens.click(planner, R.id.lookup_item_button);
		assertEquals("Item details\nDescriptionTV\nPrice300\nCategoryHome", Screens.text(planner, R.id.item_details_textview));

		addPart(planner, 0, "100");
		addPart(planner, 1, "100");
		TextView sum = (TextView) planner.findViewById(R.id.total_sum_of_installment_parts_textview);
		// 100 + 100 = 200, which is below the TV's 300, so the sum shows red.
		assertEquals("Sum of installments 200.0", sum.getText().toString());
		assertEquals(Color.RED, sum.getCurrentTextColor());
		addPart(planner, 2, "150");
		assertEquals("Sum of installments 350.0", sum.getText().toString());
		// 100 + 100 + 150 = 350 shows green and makes save visible.
		assertEquals(Color.GREEN, sum.getCurrentTextColor());
		assertEquals(View.VISIBLE, planner.findViewById(R.id.save_plan_button).getVisibility());
		// The third child of row 3 removes that part: 350 - 150 leaves 200, red again.
		row(planner, 3).getChildAt(2).performClick();
		assertEquals("Sum of installments 200.0", sum.getText().toString());
		assertEquals(Color.RED, sum.getCurrentTextColor());

		Screens.click(planner, R.id.save_plan_button);
		// Save refuses a sum of 200 against the price of 300.
		assertEquals(planner.getString(R.string.error_fix_the_sum_of_all_installments), Screens.toast());
		addPart(planner, 3, null);
		Screens.click(planner, R.id.save_plan_button);
		// showedToast checks every toast shown so far, not only the last, so a blank amount must
		// be among the reports.
		assertTrue(ShadowToast.showedToast(planner.getString(R.string.error_please_fill_all_installment_values)));
		// a lone decimal point, as typed before the digits, counts as no amount yet
		ShadowToast.reset();
		((EditText) row(planner, 4).getChildAt(1)).setText(".");
		// "." adds nothing to the sum, which stays at 200.
		assertEquals("Sum of installments 200.0", sum.getText().toString());
		Screens.click(planner, R.id.save_plan_button);
		assertTrue(ShadowToast.showedToast(planner.getString(R.string.error_please_fill_all_installment_values)));
		// a cancelled scan changes nothing
		Screens.cancelScan(planner);
		assertEquals("Item details\nDescriptionTV\nPrice300\nCategoryHome", Screens.text(planner, R.id.item_details_textview));
		// No failed save has written to either plan table.
		assertEquals("", Screens.query("select * from dealer_installment_plans") + Screens.query("select * from single_installment"));

		((EditText) row(planner, 4).getChildAt(1)).setText("100");
		// 100 + 100 + 100 = 300 matches the price and shows green.
		assertEquals(Color.GREEN, sum.getCurrentTextColor());
		Screens.click(planner, R.id.save_plan_button);
		assertEquals(planner.getString(R.string.plan_saved), Screens.toast());
		// The plan is stored as id 1 for dealer 1, with the TV's barcode and price and today as
		// its request date.
		assertEquals("1,1,555,300;", Screens.query("select installment_plan_id, dealer_id, item_barcode, price_at_request from dealer_installment_plans where request_date=date('now')"));
		// The picker months 0, 1 and 3 are stored as 1, 2 and 4 (the part for month 2 was
		// removed), in year-month-day form without zero padding. Each starts unpaid and linked to
		// plan 1.
		assertEquals("2027-1-5,100,0,1;2027-2-5,100,0,1;2027-4-5,100,0,1;",
				Screens.query("select deadline_time, installment_amount, is_paid, installment_plan_id_fk from single_installment order by deadline_time"));
		// After a save, the planner finishes and returns to the cash register.
		assertTrue(planner.isFinishing());
		assertEquals(CashRegister.class, Screens.follow(planner).getClass());

		planner = Screens.openProfile(cash_register, "ann@shop.com", 1);
		addPart(planner, 0, "100");
		Screens.click(planner, R.id.save_plan_button);
		// A part without a looked-up item is refused as an undefined barcode.
		assertEquals(planner.getString(R.string.error_barcode_number_not_defined), Screens.toast());
		// the barcode changed after the Radio's look-up: the TV's price is the one checked
		Screens.type(planner, R.id.barcode_number_edittext, "666");
		Screens.click(planner, R.id.lookup_item_button);
		Screens.type(planner, R.id.barcode_number_edittext, "555");
		Screens.click(planner, R.id.save_plan_button);
		assertEquals(planner.getString(R.string.error_fix_the_sum_of_all_installments), Screens.toast());
		Screens.click(planner, R.id.clear_form_button);
		// Clearing the form leaves only row 0 and hides save again; the plan saved earlier stays
		// the only one stored.
		assertEquals(1, ((TableLayout) planner.findViewById(R.id.installment_milestone_dates_tablelist)).getChildCount());
		assertEquals(View.GONE, planner.findViewById(R.id.save_plan_button).getVisibility());
		assertEquals("1;", Screens.query("select count(*) from dealer_installment_plans"));
	}

	@Test
	public void registerDeletesPaysAndEditsPlans() throws Exception {
		CashRegister cash_register = withDealers();
		// These make plans 1 to 4: dealer 1 has the TV (100 + 200) and the Radio twice (20 + 30
		// and 25 + 25), and dealer 2 has the Radio (50).
		plan(cash_register, "ann@shop.com", "555", "100", "200");
		plan(cash_register, "ann@shop.com", "666", "20", "30");
		plan(cash_register, "bob@shop.com", "666", "50");
		plan(cash_register, "ann@shop.com", "666", "25", "25");

		InstallmentsRegister register = Screens.openProfile(cash_register, "ann@shop.com", 2);
		TableLayout table = (TableLayout) register.findViewById(R.id.installment_register_tablelist);
		// A header plus dealer 1's three plans gives 4 rows.
		assertEquals(4, table.getChildCount());
		assertEquals("555 TV 300 300", Screens.cell(table, 1, 1) + " " + Screens.cell(table, 1, 2) + " " + Screens.cell(table, 1, 3) + " " + Screens.cell(table, 1, 4));
		// 300 + 50 + 50 = 400 is due across dealer 1's plans.
		assertEquals("Total installments due 400.0", Screens.text(register, R.id.display_total_installment_textview));

		table.getChildAt(2).performClick();
		// The neutral answer on row 2, which is plan 2, opens the single installment editor for
		// that plan.
		Screens.answerDialog(DialogInterface.BUTTON_NEUTRAL);
		SingleInstallmentEditor editor = Screens.follow(register);
		assertEquals(2, editor.getIntent().getIntExtra("installment_plan_id", -1));

		table.getChildAt(2).performClick();
		// The negative answer pays each installment of plan 2 with today's date.
		Screens.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("20,1;30,1;", Screens.query("select installment_amount, is_paid from single_installment where installment_plan_id_fk=2 and payment_date=date('now') order by 1"));
		table.getChildAt(1).performClick();
		// The positive answer on row 1 deletes plan 1; with plan 2 paid, only plan 4's 50 is still
		// due.
		Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2;3;4;", Screens.query("select installment_plan_id from dealer_installment_plans"));
		assertEquals("Total installments due 50.0", Screens.text(register, R.id.display_total_installment_textview));

		// one of plan 4's installments was paid on an earlier day: it keeps that day
		SQLiteDatabase db = SQLiteDatabase.openDatabase(CashRegister.dbfile_path, null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("update single_installment set is_paid=1, payment_date='2020-01-05' where installment_plan_id_fk=4 and deadline_time='2027-1-5'");
		db.close();
		register = Screens.openProfile(cash_register, "ann@shop.com", 2);
		Screens.click(register, R.id.move_all_items_to_paid_btn);
		Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
		// Paying all touches only unpaid installments of the open dealer. Plan 3 belongs to dealer
		// 2 and stays unpaid with a null date, which SQLite sorts first. Plan 4's earlier payment
		// keeps its date, and its other part is paid today.
		assertEquals("3,0,null;4,1,2020-01-05;4,1,today;", Screens.query("select installment_plan_id_fk, is_paid, replace(payment_date, date('now'), 'today') from single_installment where installment_plan_id_fk>2 order by 1, 3"));
		assertEquals("Total installments due 0.0", Screens.text(register, R.id.display_total_installment_textview));
		Screens.click(register, R.id.move_all_items_to_paid_btn);
		// A second pay-all with nothing due only shows a toast.
		assertEquals(register.getString(R.string.there_is_nothing_to_do), Screens.toast());

		plan(cash_register, "ann@shop.com", "555", "300");
		register = Screens.openProfile(cash_register, "ann@shop.com", 2);
		// The new plan 5 is the only row under the header; the fully paid plans 2 and 4 are not
		// listed.
		assertEquals(2, ((TableLayout) register.findViewById(R.id.installment_register_tablelist)).getChildCount());
		Screens.click(register, R.id.delete_all_items_from_installment_profile_btn);
		// Deleting all removes plan 5 but keeps the paid plans and the other dealer's plan 3.
		Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Total installments due 0.0", Screens.text(register, R.id.display_total_installment_textview));
		assertEquals("2;3;4;", Screens.query("select installment_plan_id from dealer_installment_plans"));
	}

	@Test
	public void singleInstallmentsArePaidOneByOne() throws Exception {
		CashRegister cash_register = withDealers();
		plan(cash_register, "ann@shop.com", "666", "20", "30");
		InstallmentsRegister register = Screens.openProfile(cash_register, "ann@shop.com", 2);
		((TableLayout) register.findViewById(R.id.installment_register_tablelist)).getChildAt(1).performClick();
		Screens.answerDialog(DialogInterface.BUTTON_NEUTRAL);
		SingleInstallmentEditor editor = Screens.follow(register);

		TableLayout table = (TableLayout) editor.findViewById(R.id.single_installment_plan_editor_tablelist);
		// The editor lists one row per installment, with no header.
		assertEquals(2, table.getChildCount());
		// Opening the editor writes no payment.
		assertEquals("opening changes nothing", "", Screens.query("select * from single_installment where payment_date is not null"));
		assertEquals("2027-1-5 20", Screens.cell(table, 0, 0) + " " + Screens.cell(table, 0, 1));
		// The third child of each row is the paid status spinner, which starts on "Not paid".
		Spinner second = (Spinner) ((ViewGroup) table.getChildAt(1)).getChildAt(2);
		assertEquals("Not paid", second.getSelectedItem());
		second.setSelection(1);
		// The selection is handled on the main looper, so it is run before the toast and the table
		// are checked.
		Screens.idle();
		assertEquals(editor.getString(R.string.updated), Screens.toast());
		// Only the selected installment of 30 is marked paid today; the 20 stays unpaid.
		assertEquals("30,1;", Screens.query("select installment_amount, is_paid from single_installment where payment_date=date('now') and is_paid=1"));
		assertEquals("20,0;", Screens.query("select installment_amount, is_paid from single_installment where is_paid=0"));
	}

	@Test
	public void installmentersAreListedSearchedAndReached() throws Exception {
		CashRegister cash_register = withDealers();
		// Dealer 1 owes 20 + 30 = 50, and dealer 2 owes 50 + 300 = 350.
		plan(cash_register, "ann@shop.com", "666", "20", "30");
		plan(cash_register, "bob@shop.com", "666", "50");
		plan(cash_register, "bob@shop.com", "555", "300");

		InstallmentersList installmenters = Screens.open(cash_register, R.id.installmenters_list);
		TableLayout table = (TableLayout) installmenters.findViewById(R.id.installmenters_tablelist);
		// As in the stockers list, there is no header row, and column 5 is the amount due.
		assertEquals("Ann 50 Bob 350", Screens.cell(table, 0, 1) + " " + Screens.cell(table, 0, 5) + " " + Screens.cell(table, 1, 1) + " " + Screens.cell(table, 1, 5));
		Screens.searchFinds(installmenters, table, "Ann", "An", "ann@", "1112");
		// No message was saved in the settings, so the default message is the contact text.
		Screens.contactsGet(installmenters, table, 0, "ann@shop.com", "111222", "put your message here to the dealer");

		((ViewGroup) table.getChildAt(1)).getChildAt(0).performClick();
		InstallmentsRegister register = Screens.follow(installmenters);
		assertEquals("2", register.getIntent().getStringExtra("dealer_id"));
		// Dealer 2's register shows a header plus its two plans.
		assertEquals(3, ((TableLayout) register.findViewById(R.id.installment_register_tablelist)).getChildCount());
	}
}
