/*
 * Robolectric tests for the dealer screens: editing dealer profiles, opening a dealer into one of
 * three screens by kind, keeping stock on credit, and listing the dealers who owe for stock. The
 * rule gives each test empty external storage, so the database starts fresh. withDealers then adds
 * two dealers with ids 1 and 2 and two items. Screens drives the views, and Screens.query returns
 * rows joined by ";" with fields joined by ",", which is the form every expected string here
 * takes.
 */
package net.vellafen.lebanesesposfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DealersTest {

	@Rule
	public ExternalStorageRule storage = new ExternalStorageRule();

	/**
	 * Prices of 2.5 and 4.0 make the totals below easy to trace: both items together come to 6.5.
	 */
	private CashRegister withDealers() throws Exception {
		CashRegister cash_register = Screens.launchWithDealers();
		Screens.defineItem(cash_register, "111", "Tea", "2.5", "Drinks");
		Screens.defineItem(cash_register, "222", "Rice", "4.0", "Food");
		return cash_register;
	}


	@Test
	public void dealersAreSavedLookedUpAndEdited() throws Exception {
		CashRegister cash_register = withDealers();
		assertEquals("1,Ann,Beirut,ann@shop.com,111222;2,Bob,Tyre,bob@shop.com,333444;", Screens.query("select * from dealer order by id"));

		DealerDetailsEditor dealers = Screens.open(cash_register, R.id.dealer_details_editor);
		// Save stays disabled until a look-up has found or missed a profile.
		assertFalse(dealers.findViewById(R.id.save_dealer_profile_button).isEnabled());
		Screens.type(dealers, R.id.dealer_email_edittext, "ann@shop.com");
		Screens.click(dealers, R.id.open_dealer_profile_button);
		assertEquals("Ann", Screens.text(dealers, R.id.dealer_name_edittext));
		assertEquals("111222", Screens.text(dealers, R.id.dealer_phone_number_edittext));
		assertEquals("Beirut", Screens.text(dealers, R.id.dealer_home_address_edittext));
		// Once a profile is found, its e-mail field is locked, so saving edits the found row.
		assertFalse(dealers.findViewById(R.id.dealer_email_edittext).isEnabled());
		Screens.type(dealers, R.id.dealer_phone_number_edittext, "555666");
		Screens.click(dealers, R.id.save_dealer_profile_button);
		// Only the phone of dealer 1 changes, and no row is added, so the save updated the row in
		// place.
		assertEquals("1,Ann,Beirut,ann@shop.com,555666;2,Bob,Tyre,bob@shop.com,333444;", Screens.query("select * from dealer order by id"));

		// a look-up that finds nothing after one that found Ann saves a new dealer
		Screens.type(dealers, R.id.dealer_email_edittext, "carl@shop.com");
		Screens.click(dealers, R.id.open_dealer_profile_button);
		assertEquals(dealers.getString(R.string.dealer_profile_does_not_exist), Screens.toast());
		Screens.type(dealers, R.id.dealer_name_edittext, "Carl");
		Screens.click(dealers, R.id.save_dealer_profile_button);
		// The name is filled but the phone is blank, so the form check names the phone as the
		// first blank field, in the "name: message" form that isFormCompleted builds.
		assertEquals(dealers.getString(R.string.dealer_phone_number) + ": " + dealers.getString(R.string.please_fill_the_whole_form_completely), Screens.toast());
		Screens.type(dealers, R.id.dealer_phone_number_edittext, "777");
		Screens.type(dealers, R.id.dealer_home_address_edittext, "Sidon");
		Screens.click(dealers, R.id.save_dealer_profile_button);
		// The new dealer takes the next id, 3.
		assertEquals("1,Ann;2,Bob;3,Carl;", Screens.query("select id, name from dealer order by id"));

		Screens.type(dealers, R.id.dealer_email_edittext, "not an e-mail");
		Screens.click(dealers, R.id.open_dealer_profile_button);
		// A malformed e-mail is refused with its own toast.
		assertEquals(dealers.getString(R.string.error_invalid_email_address), Screens.toast());
	}

	@Test
	public void profileOpensTheChosenScreenForTheDealer() throws Exception {
		CashRegister cash_register = withDealers();
		// Kinds 0, 1 and 2 open the stocks register, the planner and the installments register;
		// each gets the dealer's id as the string extra "dealer_id", here "2" for the second
		// dealer.
		Class<?>[] screens = { StocksRegister.class, InstallmentPlanner.class, InstallmentsRegister.class };
		for (int kind = 0; kind < screens.length; kind++) {
			android.app.Activity profile = Screens.openProfile(cash_register, "bob@shop.com", kind);
			assertEquals(screens[kind], profile.getClass());
			assertEquals("2", profile.getIntent().getStringExtra("dealer_id"));
		}

		OpenDealerStockProfile profiles = Screens.open(cash_register, R.id.open_dealer_stock_profile);
		assertEquals(3, ((Spinner) profiles.findViewById(R.id.profile_type_spinner)).getCount());
		// Each refusal has its own toast: an unknown e-mail, a malformed one, and one made only of
		// a space, which trimming treats as blank.
		String[][] refused = { { "zed@shop.com", profiles.getString(R.string.error_dealer_does_not_exist) },
				{ "zed", profiles.getString(R.string.error_invalid_email_address) },
				{ " ", profiles.getString(R.string.dealer_email_address) + ": " + profiles.getString(R.string.please_fill_the_whole_form_completely) } };
		for (String[] attempt : refused) {
			Screens.type(profiles, R.id.dealer_email_edittext, attempt[0]);
			Screens.click(profiles, R.id.open_dealer_stock_profile_button);
			assertEquals(attempt[1], Screens.toast());
			// No refused attempt starts a screen.
			assertNull(shadowOf(profiles).getNextStartedActivity());
		}
	}

	@Test
	public void stockOnCreditIsListedDeletedAndPaid() throws Exception {
		CashRegister cash_register = withDealers();
		// Kind 0 opens the stocks register; a dealer with no stock is told so by a toast.
		StocksRegister stock = Screens.openProfile(cash_register, "ann@shop.com", 0);
		assertEquals(stock.getString(R.string.this_dealer_has_an_empty_stocks_profile), Screens.toast());
		// a scan cancelled in scanning mode adds nothing and starts no next scan
		((ToggleButton) stock.findViewById(R.id.zxing_barcode_reader_toggle_button)).setChecked(true);
		Screens.cancelScan(stock);
		assertEquals(stock.getString(R.string.this_dealer_has_an_empty_stocks_profile), Screens.toast());
		// No dialog opens, which shows that no next scan was started.
		assertNull(ShadowDialog.getLatestDialog());
		Screens.type(stock, R.id.barcode_number_edittext, "111");
		// Items can be added by typing a barcode or by scanning; both paths land in the same
		// table.
		Screens.click(stock, R.id.add_item_btn);
		Screens.scan(stock, "222");
		TableLayout table = (TableLayout) stock.findViewById(R.id.stock_register_tablelist);
		// A header row plus one row per item gives 3 children; cell takes a row, then a column.
		assertEquals(3, table.getChildCount());
		assertEquals("111", Screens.cell(table, 1, 1));
		assertEquals("Tea", Screens.cell(table, 1, 2));
		assertEquals("Total stock due 6.5", Screens.text(stock, R.id.display_total_stock_textview));

		table.getChildAt(1).performClick();
		// The positive answer deletes the row: 6.5 - 2.5 leaves 4.0, and only barcode 222 stays
		// stored.
		Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Total stock due 4.0", Screens.text(stock, R.id.display_total_stock_textview));
		assertEquals("222;", Screens.query("select item_barcode from dealer_barcode"));

		table.getChildAt(1).performClick();
		// The negative answer marks the item paid: the row leaves the table, which keeps only its
		// header. The stored row gets is_paid 1 with today's date, and a copy with its price of 4
		// goes to dealer_barcode_paid.
		Screens.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, table.getChildCount());
		assertEquals("Total stock due 0.0", Screens.text(stock, R.id.display_total_stock_textview));
		assertEquals("1,222,1;", Screens.query("select dealer_id, item_barcode, is_paid from dealer_barcode where date_paid=date('now')"));
		assertEquals("1,222,4;", Screens.query("select dealer_id, item_barcode, price_at_request from dealer_barcode_paid where date_paid=date('now')"));

		Screens.type(stock, R.id.barcode_number_edittext, "999");
		Screens.click(stock, R.id.add_item_btn);
		// A barcode that no item defines is refused, and nothing is added.
		assertEquals(stock.getString(R.string.error_barcode_number_not_defined), Screens.toast());
		for (String barcode : new String[] { "111", "111", "222" }) {
			Screens.type(stock, R.id.barcode_number_edittext, barcode);
			Screens.click(stock, R.id.add_item_btn);
		}
		Screens.click(stock, R.id.move_all_items_to_paid_btn);
		// Paying all clears every unpaid row; the paid table now holds 222 twice (the one paid
		// earlier plus the new one) and 111 twice.
		Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, table.getChildCount());
		assertEquals("Total stock due 0.0", Screens.text(stock, R.id.display_total_stock_textview));
		assertEquals("", Screens.query("select * from dealer_barcode where is_paid=0"));
		assertEquals("111,2;222,2;", Screens.query("select item_barcode, count(*) from dealer_barcode_paid group by item_barcode"));
		Screens.click(stock, R.id.move_all_items_to_paid_btn);
		// With nothing unpaid left, the button only reports that there is nothing to do.
		assertEquals(stock.getString(R.string.there_is_nothing_to_do), Screens.toast());

		// Bob's stock stays when Ann's is deleted
		StocksRegister bob = Screens.openProfile(cash_register, "bob@shop.com", 0);
		Screens.scan(bob, "111");
		stock = Screens.openProfile(cash_register, "ann@shop.com", 0);
		Screens.scan(stock, "111");
		Screens.scan(stock, "222");
		// Deleting all removes only the open dealer's unpaid rows; the other dealer's 111 stays,
		// as the next query shows.
		Screens.click(stock, R.id.delete_all_items_from_stock_profile_btn);
		Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Total stock due 0.0", Screens.text(stock, R.id.display_total_stock_textview));
		assertEquals("2,111;", Screens.query("select dealer_id, item_barcode from dealer_barcode where is_paid=0"));
		Screens.click(stock, R.id.delete_all_items_from_stock_profile_btn);
		// A second delete with nothing left reports that there is nothing to do.
		assertEquals(stock.getString(R.string.there_is_nothing_to_do), Screens.toast());
	}

	@Test
	public void stockersAreListedSearchedAndReached() throws Exception {
		CashRegister cash_register = withDealers();
		Screens.scan(Screens.openProfile(cash_register, "ann@shop.com", 0), "111");
		StocksRegister bob = Screens.openProfile(cash_register, "bob@shop.com", 0);
		Screens.scan(bob, "111");
		Screens.scan(bob, "222");
		// The custom message saved here is the text that the contact check expects below.
		ApplicationSettings settings = Screens.open(cash_register, R.id.menu_settings);
		Screens.type(settings, R.id.custom_message_to_dealer_edittext, "Please pay");
		Screens.click(settings, R.id.save_settings_button);

		StockersList stockers = Screens.open(cash_register, R.id.stockers_list);
		TableLayout table = (TableLayout) stockers.findViewById(R.id.stockers_tablelist);
		// The stockers table has no header row: one row per dealer who owes. Column 5 is the
		// amount due: 2.5 for dealer 1, and 2.5 + 4.0 = 6.5 for dealer 2.
		assertEquals(2, table.getChildCount());
		assertEquals("Ann 2.5 Bob 6.5", Screens.cell(table, 0, 1) + " " + Screens.cell(table, 0, 5) + " " + Screens.cell(table, 1, 1) + " " + Screens.cell(table, 1, 5));
		// The search terms are the second dealer's name, a shorter part of it, the start of the
		// e-mail and part of the phone number.
		Screens.searchFinds(stockers, table, "Bob", "Bo", "bob@", "3344");
		// The contact actions for row 1 use that dealer's e-mail and phone, with the saved custom
		// message as the text.
		Screens.contactsGet(stockers, table, 1, "bob@shop.com", "333444", "Please pay");

		((ViewGroup) table.getChildAt(1)).getChildAt(0).performClick();
		// Clicking the row's first cell opens the stocks register for dealer 2 and finishes the
		// list screen.
		StocksRegister register = Screens.follow(stockers);
		assertEquals("2", register.getIntent().getStringExtra("dealer_id"));
		assertTrue(stockers.isFinishing());
	}
}
