package net.vellafen.lebanesesposfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a user and the other apps (scanner, e-mail) would. */
class Screens {

	static CashRegister launch() throws Exception {
		return (CashRegister) Start.launch();
	}

	/** Picks an options menu item and shows the screen it starts. */
	static <T extends Activity> T open(Activity from, int menu_item) {
		shadowOf(from).clickMenuItem(menu_item);
		return follow(from);
	}

	/** Shows the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return (T) Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Saves an item through the item screen. */
	static void defineItem(Activity from, String barcode, String name, String price, String category) {
		UpdateBarcodeNumber items = open(from, R.id.update_barcode_number);
		type(items, R.id.barcode_number_edittext, barcode);
		type(items, R.id.product_name_edittext, name);
		type(items, R.id.product_price_edittext, price);
		type(items, R.id.product_category_edittext, category);
		click(items, R.id.update_item_btn);
	}

	/** Saves a new dealer through the dealer editor. */
	static void defineDealer(Activity from, String email, String name, String phone, String address) {
		DealerDetailsEditor dealers = open(from, R.id.dealer_details_editor);
		type(dealers, R.id.dealer_email_edittext, email);
		click(dealers, R.id.open_dealer_profile_button);
		type(dealers, R.id.dealer_name_edittext, name);
		type(dealers, R.id.dealer_phone_number_edittext, phone);
		type(dealers, R.id.dealer_home_address_edittext, address);
		click(dealers, R.id.save_dealer_profile_button);
	}

	/** Starts the app and saves the two dealers Ann and Bob. */
	static CashRegister launchWithDealers() throws Exception {
		CashRegister cash_register = launch();
		defineDealer(cash_register, "ann@shop.com", "Ann", "111222", "Beirut");
		defineDealer(cash_register, "bob@shop.com", "Bob", "333444", "Tyre");
		return cash_register;
	}

	/** Rings the barcodes up and buys them. */
	static void sell(CashRegister cash_register, String... barcodes) {
		for (String barcode : barcodes)
			enter(cash_register, R.id.barcode_number, barcode);
		click(cash_register, R.id.display_total_btn);
		answerDialog(android.content.DialogInterface.BUTTON_POSITIVE);
	}

	/** Opens a dealer's profile of the given kind (the spinner's position) from the menu. */
	static <T extends Activity> T openProfile(Activity from, String email, int kind) {
		OpenDealerStockProfile profiles = open(from, R.id.open_dealer_stock_profile);
		type(profiles, R.id.dealer_email_edittext, email);
		((android.widget.Spinner) profiles.findViewById(R.id.profile_type_spinner)).setSelection(kind);
		idle();
		click(profiles, R.id.open_dealer_stock_profile_button);
		return follow(profiles);
	}

	static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	static void click(Activity screen, int view) {
		screen.findViewById(view).performClick();
		idle();
	}

	static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	/** The text of a cell of a table's row. */
	static String cell(android.widget.TableLayout table, int row, int column) {
		return ((TextView) ((android.view.ViewGroup) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	/** Types each keyword in the search box: only the named dealer stays; an empty box brings all back. */
	static void searchFinds(Activity list, android.widget.TableLayout table, String name, String... keywords) {
		int all = table.getChildCount();
		for (String keyword : keywords) {
			type(list, R.id.search_keyword, keyword);
			org.junit.Assert.assertEquals(1, table.getChildCount());
			org.junit.Assert.assertEquals(name, cell(table, 0, 1));
		}
		type(list, R.id.search_keyword, "");
		org.junit.Assert.assertEquals(all, table.getChildCount());
	}

	/** Taps a dealer's e-mail and phone cells: the e-mail and SMS apps get the message. */
	static void contactsGet(Activity list, android.widget.TableLayout table, int row, String email, String phone, String message) {
		((android.view.ViewGroup) table.getChildAt(row)).getChildAt(2).performClick();
		Intent mail = chosen(list);
		org.junit.Assert.assertEquals("mailto:" + email, mail.getDataString());
		org.junit.Assert.assertEquals(message, mail.getStringExtra(Intent.EXTRA_TEXT));
		((android.view.ViewGroup) table.getChildAt(row)).getChildAt(3).performClick();
		Intent sms = chosen(list);
		org.junit.Assert.assertEquals("smsto:" + phone, sms.getDataString());
		org.junit.Assert.assertEquals(message, sms.getStringExtra("sms_body"));
	}

	/** Types the text and presses Enter, as a keyboard-wedge scanner does. */
	static void enter(Activity screen, int field, String text) {
		type(screen, field, text);
		screen.findViewById(field).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	/** The scanner app's answer, as it hands it back. */
	static void scan(Activity screen, String barcode) {
		shadowOf(screen).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", barcode));
		idle();
	}

	/** The scanner app's answer when the user backs out of it: no barcode. */
	static void cancelScan(Activity screen) {
		shadowOf(screen).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
		idle();
	}

	static void answerDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent handed to the app chooser. */
	static Intent chosen(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static String query(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(CashRegister.dbfile_path, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(sql, args);
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++)
				rows.append(i == 0 ? "" : ",").append(cursor.getString(i));
			rows.append(";");
		}
		cursor.close();
		db.close();
		return rows.toString();
	}
}
