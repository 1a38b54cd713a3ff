/*
 * Runs the point-of-sale screen: it opens or creates an SQLite file on external storage, builds or
 * upgrades its schema, then lets the user add items into an on-screen table by typed or scanned
 * barcode. Each added row's view id is the shared key of four maps (barcode, price, description,
 * category), and a float running total follows every add and removal. The total button asks for
 * confirmation; buying writes a receipt row plus one receipt_barcode row per bill entry, renders a
 * PDF receipt and passes it to UtilityClass for mailing. Every handler queries mdb, so
 * prepare_database must finish in onCreate before any listener is attached.
 */
package net.vellafen.lebanesesposfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactoryImp;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Bill maps use HashMap with Integer view-id keys instead of SparseArray, and this annotation
 * silences the lint hint about that.
 */
@SuppressLint("UseSparseArrays")
public class CashRegister extends Activity {

	/**
	 * Relative path under external storage; dbfile_path below joins it to the storage root, so
	 * both values are fixed once, when the class loads.
	 */
	static String DBPATH = "LEBPOS/cashier.sqlite3";
	/**
	 * Every purchase writes to this same path, so only the latest receipt stays on disk.
	 */
	static String receipt_as_PDF_file_path = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "LEBPOS/last_receipt.pdf";
	static String dbfile_path = Environment.getExternalStorageDirectory()
			+ File.separator + DBPATH;

	/**
	 * Opened in onCreate and closed in onDestroy; it stays null if creating or opening the file
	 * throws.
	 */
	SQLiteDatabase mdb = null;
	/**
	 * Holds the last trimmed text taken from the barcode field by the Enter key handler or the add
	 * button.
	 */
	String barcode_number = "";
	/**
	 * The four bill maps share keys: each key is the id of one TableRow, so an item's barcode,
	 * price, description and category are all found under the same id.
	 */
	Map<Integer, String> bill = new HashMap<Integer, String>();
	Map<Integer, String> current_bill_prices = new HashMap<Integer, String>();
	Map<Integer, String> current_bill_item_descriptions = new HashMap<Integer, String>();
	Map<Integer, String> current_bill_item_category = new HashMap<Integer, String>();
	ToggleButton barcode_scanner_ToggleButton;
	TableLayout cash_register_tablelist;
	Button add_item_Button;
	Button totalButton;
	EditText barcode_number_EditText;
	/**
	 * add_one_item_only adds each item's price, a row tap subtracts it, and both dialog buttons
	 * that end the bill reset it to 0.
	 */
	float total = 0;

	public boolean is_column_exists(SQLiteDatabase mDatabase,
			String table_name, String column_name) {
		boolean is_column_exists = false;
		Cursor cursor = mDatabase.rawQuery("pragma table_info(" + table_name
				+ ")", null);
		while (cursor.moveToNext()) {
			if (cursor.getString(cursor.getColumnIndex("name")).equalsIgnoreCase(
					column_name)) {
				is_column_exists = true;
				break;
			}
		}
		cursor.close();
		return is_column_exists;
	}

	/**
	 * Every CREATE uses if not exists, so this runs on each start against fresh and existing files
	 * alike, and the ALTER steps further down add columns that older files lack. An SQLException
	 * from any step skips all the steps after it and is only printed.
	 */
	public void prepare_database(SQLiteDatabase mDatabase) {
		UtilityClass.copyAssets(this);

		String creation_query = "";
		try {
			creation_query = "CREATE TABLE if not exists Settings (name Text,app_value Text, PRIMARY KEY (name)  );";
			mDatabase.execSQL(creation_query);
			
			// The default row is inserted only when Settings has no rows at all, so an existing
			// message, or any other setting row, stops it from being added again.
			String check_setting_names_queryString = "select settings.name from settings";
			Cursor check_setting_names_cursor = mDatabase.rawQuery(check_setting_names_queryString, null);
			if(check_setting_names_cursor.getCount() == 0){
				creation_query = "Insert into settings(name,app_value) values('custom_message_to_dealer','put your message here to the dealer'); ";
				mDatabase.execSQL(creation_query);
			}
			check_setting_names_cursor.close();

			// record_id is an INTEGER PRIMARY KEY, so SQLite fills it with the next rowid whenever
			// an insert leaves it out.
			creation_query = "CREATE TABLE if not exists dealer_barcode (";
			creation_query += "\n record_id        INTEGER,";
			creation_query += "\n dealer_id        INT( 255 )        NOT NULL,";
			creation_query += "\n item_barcode     VARCHAR( 255 )    NOT NULL,";
			creation_query += "\n price_at_request DECIMAL( 10, 0 )  NOT NULL,";
			creation_query += "\n request_date     DATE              DEFAULT NULL,";
			creation_query += "is_paid              BOOLEAN   Default 0,";
			creation_query += "\n date_paid        DATE              Default NULL,";
			creation_query += "\n PRIMARY KEY ( record_id ) );";
			mDatabase.execSQL(creation_query);

			creation_query = "CREATE TABLE if not exists dealer_barcode_paid (";
			creation_query += "\n record_id        INTEGER,"
					+ "    dealer_id        INT( 255 )        NOT NULL,";
			creation_query += "\n item_barcode     VARCHAR( 255 )    NOT NULL,";
			creation_query += "\n price_at_request DECIMAL( 10, 0 )  NOT NULL,";
			creation_query += "\n request_date     DATE              DEFAULT NULL,";
			creation_query += "\n date_paid        DATE              NOT NULL,";
			creation_query += "\n PRIMARY KEY ( record_id ));";
			mDatabase.execSQL(creation_query);

			creation_query = "CREATE TABLE if not exists item (";
			creation_query += "\n BarcodeNumber   VARCHAR( 255 )  NOT NULL,";
			creation_query += "\n description     TEXT            NOT NULL,";

			// float price
			creation_query += "\n PurchasePrice   FLOAT           NOT NULL,";
			creation_query += "\n AssetCategoryID TEXT            NOT NULL,";
			creation_query += "\n PRIMARY KEY ( BarcodeNumber ));";
			mDatabase.execSQL(creation_query);

			// Inserting NULL for id, as the buy handler does, makes SQLite assign the next rowid,
			// and timestamp defaults to the current UTC time.
			creation_query = " CREATE TABLE if not exists receipt (";
			creation_query += "\n id        INTEGER,";
			creation_query += "\n timestamp TIMESTAMP NOT NULL";
			creation_query += "\n DEFAULT CURRENT_TIMESTAMP,";
			creation_query += "    PRIMARY KEY ( id ));";
			mDatabase.execSQL(creation_query);

			// barcode_price is stored as text; the buy handler passes the price string exactly as
			// it was read from item.
			creation_query = " CREATE TABLE if not exists receipt_barcode ( ";
			creation_query += "\n record_id        INTEGER PRIMARY KEY AUTOINCREMENT,";
			creation_query += "\n rcpt_id INT( 11 )       NOT NULL,";
			creation_query += "\n barcode VARCHAR( 255 )  NOT NULL ,";
			creation_query += "\n barcode_price VARCHAR( 255 )  DEFAULT (0)";
			creation_query += "\n  );";
			mDatabase.execSQL(creation_query);

			creation_query = " CREATE TABLE if not exists shortcut_button (";
			creation_query += "\n barcode VARCHAR( 255 )  NOT NULL,";
			creation_query += "\n PRIMARY KEY ( barcode ));";
			mDatabase.execSQL(creation_query);

			creation_query = " CREATE TABLE if not exists dealer ( ";
			creation_query += "\n id        INTEGER,";
			creation_query += "\n name      VARCHAR( 255 )   NOT NULL,";
			creation_query += "\n address   VARCHAR( 1000 )  NOT NULL,";
			creation_query += "\n email     VARCHAR( 1000 )  NOT NULL UNIQUE, ";
			creation_query += "\n telephone VARCHAR( 25 )    NOT NULL UNIQUE,";
			creation_query += "\n PRIMARY KEY ( id ));";
			mDatabase.execSQL(creation_query);

			creation_query = "CREATE TABLE if not exists users (" + "   username TEXT PRIMARY KEY,"
					+ "    password TEXT);";
			mDatabase.execSQL(creation_query);

			// creating triggers; the timestamp trigger is made again, as files made before hold
			// one that names no such table

			creation_query = "drop trigger if exists reciept_timestamp_update_trig;";
			mDatabase.execSQL(creation_query);
			// After any update to a receipt row its timestamp is reset to now; the trigger's own
			// UPDATE does not fire it again, because SQLite leaves recursive triggers off by
			// default.
			creation_query = "CREATE TRIGGER  if not exists  reciept_timestamp_update_trig";
			creation_query += "\n AFTER UPDATE ON receipt";
			creation_query += "\n FOR EACH ROW";
			creation_query += "\n BEGIN";
			creation_query += "\n UPDATE receipt";
			creation_query += "\n SET timestamp = CURRENT_TIMESTAMP";
			creation_query += "\n WHERE id = old.id;";
			creation_query += "\n END;";
			creation_query += "\n  ;";
			mDatabase.execSQL(creation_query);

			// drop the old request date trigger
			creation_query = "drop trigger if exists  dealer_barcode_request_date_trig;";
			mDatabase.execSQL(creation_query);

			creation_query = "CREATE TABLE if not exists dealer_installment_plans ("
					+ "installment_plan_id        INTEGER,";
			creation_query += "dealer_id        INT( 255 )        NOT NULL,";
			creation_query += "item_barcode     VARCHAR( 255 )    NOT NULL,";
			creation_query += "price_at_request DECIMAL( 10, 2 )  NOT NULL,";
			creation_query += "request_date     DATE              DEFAULT NULL,";
			creation_query += "PRIMARY KEY ( installment_plan_id ));";
			mDatabase.execSQL(creation_query);

			creation_query = "CREATE TABLE if not exists single_installment ("
					+ "installment_id      INTEGER PRIMARY KEY AUTOINCREMENT,";
			creation_query += "deadline_time        DATE    NOT NULL,";
			creation_query += "is_paid              BOOLEAN   Default 0,";
			creation_query += "installment_amount   DECIMAL( 10, 2 )  NOT NULL,";
			creation_query += "payment_date date,";
			// SQLite applies ON DELETE CASCADE only when the connection has foreign key
			// enforcement switched on.
			creation_query += "installment_plan_id_fk INTEGER REFERENCES dealer_installment_plans ( installment_plan_id ) ON DELETE CASCADE);";
			mDatabase.execSQL(creation_query);

			// Sums the unpaid dealer_barcode prices per dealer; a dealer whose rows are all paid
			// gets no row in this view.
			creation_query = "create view if not exists stockers_list_unpaid  AS SELECT dealer_id,sum(dealer_barcode.price_at_request) as total from dealer_barcode WHERE dealer_barcode.is_paid = 0  group by dealer_id;";
			mDatabase.execSQL(creation_query);

			// These checks upgrade files made before the columns existed; on a fresh file the
			// CREATE statements above already include them, so no ALTER runs.
			if (!is_column_exists(mDatabase, "single_installment", "payment_date")) {
				String alter_table_single_installment_queryString = "alter table single_installment add column payment_date date";
				mDatabase.execSQL(alter_table_single_installment_queryString);
			}

			if (!is_column_exists(mDatabase, "dealer_barcode", "is_paid")) {
				String alter_table_dealer_barcode_queryString = "alter table dealer_barcode add column is_paid boolean default 0";
				mDatabase.execSQL(alter_table_dealer_barcode_queryString);
			}

			if (!is_column_exists(mDatabase, "dealer_barcode", "date_paid")) {
				String alter_table_dealer_barcode_queryString = "alter table dealer_barcode add column date_paid date default null";
				mDatabase.execSQL(alter_table_dealer_barcode_queryString);
			}

			/**
			 * Rebuilds the receipt_barcode table with an auto increment
			 * record_id primary key when that column is missing.
			 */
			if (!is_column_exists(mDatabase, "receipt_barcode", "record_id")) {
				// SQLite cannot add a primary key with ALTER TABLE, so the rows are copied to a
				// temporary table, the table is dropped and created again, and the rows are copied
				// back, all inside one transaction so that a failure partway through undoes every
				// step.
				mDatabase.beginTransaction();
				try {
					Log.e("record_id", "creating");
					creation_query = "CREATE TEMPORARY TABLE t1_backup(";
					creation_query += "record_id INTEGER        PRIMARY KEY AUTOINCREMENT,";
					creation_query += "rcpt_id INT( 11 )       NOT NULL,";
					creation_query += "barcode VARCHAR( 255 )  NOT NULL ,";
					creation_query += "barcode_price VARCHAR( 255 )  NOT NULL DEFAULT (0) );";

					mDatabase.execSQL(creation_query);

					// record_id is left out here, so the temporary table numbers the old rows 1,
					// 2, 3 and so on in the order the SELECT returns them.
					creation_query = "INSERT INTO t1_backup(rcpt_id,barcode,barcode_price) SELECT rcpt_id,barcode,barcode_price  FROM receipt_barcode;";
					mDatabase.execSQL(creation_query);

					creation_query = "DROP TABLE receipt_barcode;";
					mDatabase.execSQL(creation_query);

					creation_query = "CREATE TABLE receipt_barcode (";
					creation_query += "record_id INTEGER        PRIMARY KEY AUTOINCREMENT,";
					creation_query += "rcpt_id INT( 11 )       NOT NULL,";
					creation_query += "barcode VARCHAR( 255 )  NOT NULL ,";
					creation_query += "barcode_price VARCHAR( 255 )  NOT NULL DEFAULT (0) );";

					mDatabase.execSQL(creation_query);

					// record_id is copied explicitly, so the numbers assigned in t1_backup carry
					// over into the rebuilt table.
					creation_query = "INSERT INTO receipt_barcode(record_id,rcpt_id,barcode,barcode_price) SELECT record_id,rcpt_id,barcode,barcode_price  FROM t1_backup;";
					mDatabase.execSQL(creation_query);

					creation_query = "DROP TABLE t1_backup;";
					mDatabase.execSQL(creation_query);

					// Without this mark, endTransaction in the finally block rolls every step
					// back.
					mdb.setTransactionSuccessful();
				} catch (Exception e) {
					Log.e("table receipt_bracode",
							"Table receipt_barcode did not get a primary key (record_id");
					e.printStackTrace();
				} finally {
					mDatabase.endTransaction();
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up one barcode in item and appends a table row for each match; BarcodeNumber is the
	 * primary key, so at most one row comes back. An unknown barcode and any exception show the
	 * same toast. The total label is refreshed afterwards, and while the scanner toggle is on the
	 * scanner opens again, giving one scan after another.
	 */
	public void add_one_item_only(String barcode_number) {
		String queryString = "";
		try {
			// SELECT * returns item's columns in table order: 0 BarcodeNumber, 1 description, 2
			// PurchasePrice, 3 AssetCategoryID. The getString indexes below and the click
			// handler's child index rely on that order.
			queryString = "select * from item where barcodenumber=?";

			Cursor cursor = mdb.rawQuery(queryString,
					new String[] { barcode_number });
			if (cursor.getCount() == 0) {
				Toast.makeText(this,
						getString(R.string.undefinded_barcode_number),
						Toast.LENGTH_SHORT).show();
				cursor.close();
				return;
			}

			while (cursor.moveToNext()) {
				String item_category = cursor.getString(3);
				String current_price = cursor.getString(2);
				String item_description = cursor.getString(1);
				// A price that does not parse as a number throws here and lands in the catch
				// below, with the unknown-barcode toast.
				total += Double.parseDouble(current_price);
				TableRow tr = new TableRow(this);
				// A weight sum of 100 with four cells of weight 25 splits the row into equal
				// quarters, one per item column.
				tr.setWeightSum(100.0f);
				// This id is both the row's view id and the key under which all four bill maps
				// store this item, which is how the click handler finds the entry again.
				tr.setId(UtilityClass.generateViewId());
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					TextView column = new TextView(this);
					column.setLayoutParams(new TableRow.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 25.0f));
					column.setText(cursor.getString(i));
					tr.addView(column, i);
				}

				// tapping a row removes the item from the bill
				tr.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UtilityClass.blink(v);
						// v is the tapped row, so its id removes exactly this item's entries, even
						// when the same barcode was added more than once.
						bill.remove(v.getId());
						current_bill_prices.remove(v.getId());
						current_bill_item_descriptions.remove(v.getId());
						current_bill_item_category.remove(v.getId());
						// Child 2 holds the PurchasePrice text set from column 2, so subtracting
						// it undoes the amount this row added: a row that added 12.5 removes 12.5.
						TextView selected_item_current_price_TextView = (TextView) (((TableRow) v)
								.getChildAt(2));
						Toast.makeText(
								CashRegister.this,
								"selected price="
										+ selected_item_current_price_TextView
												.getText().toString(),
								Toast.LENGTH_LONG).show();
						float selected_item_current_price = Float
								.parseFloat(selected_item_current_price_TextView
										.getText().toString().trim());
						total -= selected_item_current_price;
						cash_register_tablelist.removeView(v);
						totalButton
								.setText(getString(R.string.total)
										+ "=" + total);
					}
				});

				// Rows are appended after any existing children; both dialog handlers clear from
				// index 1, so child 0 of the table stays.
				cash_register_tablelist.addView(tr);

				bill.put(tr.getId(), barcode_number);
				current_bill_prices.put(tr.getId(), current_price);
				current_bill_item_descriptions
						.put(tr.getId(), item_description);
				current_bill_item_category.put(tr.getId(), item_category);

				Log.e("tr id", String.valueOf(tr.getId()));
			}
			cursor.close();

		} catch (Exception e) {
			Toast.makeText(this,
					getString(R.string.undefinded_barcode_number),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		// Reached after a found item or after an exception, but not after the unknown-barcode
		// return above.
		totalButton.setText(getString(R.string.total)
				+ "=" + total);

		// Because of that early return, in scan mode an unknown code ends the chain of scans while
		// a known code opens the next scan at once.
		if (barcode_scanner_ToggleButton.isChecked()) {
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.initiateScan();
		}

	}

	/**
	 * Finds the views, makes sure the LEBPOS folder and database file exist, prepares the schema,
	 * then attaches the listeners. If the file work throws, a toast is shown and the method
	 * returns before any listener is set, so the buttons do nothing on that screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_register);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		Toast.makeText(this, R.string.please_write_a_review_on_this_app,
				Toast.LENGTH_LONG).show();
		Toast.makeText(this,
				R.string.never_forget_to_make_a_daily_database_file_backup_copy,
				Toast.LENGTH_LONG).show();

		barcode_scanner_ToggleButton = (ToggleButton) findViewById(R.id.zxing_barcode_reader_toggle_button);
		cash_register_tablelist = (TableLayout) findViewById(R.id.cash_register_tablelist);
		add_item_Button = (Button) findViewById(R.id.add_item_btn);
		totalButton = (Button) findViewById(R.id.display_total_btn);
		barcode_number_EditText = (EditText) findViewById(R.id.barcode_number);

		try {

			// SQLite does not create missing parent folders, so LEBPOS is made first;
			// createNewFile leaves an empty file, which SQLite opens as a new database.
			if (!new File(dbfile_path).exists()) {
				File lebpos_folder = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "LEBPOS");
				lebpos_folder.mkdirs();
				File dbfile = new File(dbfile_path);
				dbfile.createNewFile();
			}

			mdb = SQLiteDatabase.openOrCreateDatabase(dbfile_path, null);
			prepare_database(mdb);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error_creating_database_file,
					Toast.LENGTH_LONG).show();
			return;
		}

		barcode_scanner_ToggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// switching the toggle off opens no scanner
				if (!barcode_scanner_ToggleButton.isChecked())
					return;
				IntentIntegrator integrator = new IntentIntegrator(
						CashRegister.this);
				integrator.initiateScan();

			}
		});

		barcode_number_EditText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter produces both a down and an up event; acting only on ACTION_DOWN adds the
				// item once per key press.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (barcode_scanner_ToggleButton.isChecked()) {
						// Turning the toggle off first stops add_one_item_only from opening the
						// scanner after a typed entry.
						barcode_scanner_ToggleButton.setChecked(false);
					}
					barcode_number = barcode_number_EditText.getText()
							.toString();
					barcode_number = barcode_number.trim();
					if (!barcode_number.isEmpty()) {
						add_one_item_only(barcode_number);
						// The field is cleared only after a non-empty entry, ready for the next
						// code; the add button below leaves the text in place.
						barcode_number_EditText.setText("");
						barcode_number_EditText.setSelected(true);
					}					
					return true;
				}

				return false;
			}
		});

		add_item_Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same toggle reset as the Enter handler, so adding by button never starts a scan.
				if (barcode_scanner_ToggleButton.isChecked()) {
					barcode_scanner_ToggleButton.setChecked(false);
				}
				barcode_number = barcode_number_EditText.getText().toString();
				barcode_number = barcode_number.trim();
				if (!barcode_number.isEmpty()) {
					add_one_item_only(barcode_number);
				}

			}
		});

		totalButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (barcode_scanner_ToggleButton.isChecked()) {
					barcode_scanner_ToggleButton.setChecked(false);
				}

				// An empty bill opens no dialog, so a receipt is never written without items.
				if (!bill.isEmpty()) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							CashRegister.this);
					builder.setTitle(R.string.important);
					builder.setMessage(R.string.are_you_sure_you_want_to_buy_the_list_of_items_below);
					builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							barcode_number_EditText.setText("");
							// Removing at index 1 again and again shifts the next row into that
							// slot until none is left, while child 0 stays.
							int table_row_index = 1;
							while (cash_register_tablelist
									.getChildAt(table_row_index) != null) {
								cash_register_tablelist
										.removeViewAt(table_row_index);
							}
							total = 0;
							totalButton.setText(getString(R.string.total)
									+ "=" + total);
							// This second setText replaces the one just above, so after a purchase
							// the button shows the total label with no number.
							totalButton
									.setText(getString(R.string.total));

							// Passing NULL for id makes SQLite assign the next rowid; max(id) is
							// then read back and used as this receipt's number.
							String new_receipt_query = "insert into receipt(id,timestamp) values(NULL,CURRENT_TIMESTAMP)";
							mdb.execSQL(new_receipt_query);

							String new_receipt_id_query = "select max(receipt.id) as m from receipt";
							Cursor cursor = mdb.rawQuery(
									new_receipt_id_query, null);
							String new_receipt_id = "";
							while (cursor.moveToNext()) {
								new_receipt_id = cursor.getString(0);
							}
							cursor.close();

							// generate the receipt in pdf mode
							Calendar calendar = Calendar.getInstance();
							// Locale.US keeps the date digits ASCII whatever the device language
							// is.
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyy-MM-dd", Locale.US);
							String today = dateFormat.format(calendar.getTime());

							// IDENTITY_H encoding with a TrueType file lets iText embed the glyphs
							// needed for non-Latin text; both fonts are 14 pt.
							String arial_font_file_path = getFilesDir()
									.toString() + File.separatorChar
									+ "arial.ttf";
							Font NormalFont = new FontFactoryImp().getFont(
									arial_font_file_path, BaseFont.IDENTITY_H,
									14, Font.NORMAL);
							Font BoldFont = new FontFactoryImp().getFont(
									arial_font_file_path, BaseFont.IDENTITY_H,
									14, Font.BOLD);

							// Document
							Document document = new Document();
							// A receipt file that can't be written is not mailed: the last one would go instead
							boolean receipt_as_PDF_written = true;

							// If the writer cannot be created, the steps below still run and the
							// receipt rows are still stored in the database; the flag only stops
							// the mailing at the end.
							try {
								PdfWriter
										.getInstance(
												document,
												new FileOutputStream(
														receipt_as_PDF_file_path));
							} catch (FileNotFoundException e2) {
								e2.printStackTrace();
								receipt_as_PDF_written = false;
							} catch (DocumentException e2) {
								e2.printStackTrace();
								receipt_as_PDF_written = false;
							}

							document.open();

							double receipt_total = 0;
							// create the receipt head table
							PdfPTable pdf_table = new PdfPTable(2);
							pdf_table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

							PdfPCell pdf_cell = new PdfPCell(new Phrase(today,
									NormalFont));
							pdf_cell.setBorder(0);
							pdf_table.addCell(pdf_cell);
							pdf_cell = new PdfPCell(new Phrase(
									getString(R.string.date), BoldFont));
							pdf_cell.setBorder(0);
							pdf_table.addCell(pdf_cell);
							pdf_cell = new PdfPCell(new Phrase(
									new_receipt_id, NormalFont));
							pdf_cell.setBorder(0);
							pdf_table.addCell(pdf_cell);
							pdf_cell = new PdfPCell(
									new Phrase(
											getString(R.string.your_receipt_number),
											BoldFont));
							pdf_cell.setBorder(0);
							pdf_table.addCell(pdf_cell);

							try {
								document.add(pdf_table);
							} catch (DocumentException e) {
								e.printStackTrace();
							}

							// receipt items table
							PdfPTable pdf_table1 = new PdfPTable(4);
							pdf_table1
									.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
							pdf_cell = new PdfPCell(new Phrase(
									getString(R.string.item_category),
									BoldFont));
							pdf_cell.setBorder(0);
							pdf_table1.addCell(pdf_cell);
							pdf_cell = new PdfPCell(new Phrase(
									getString(R.string.item_price), BoldFont));
							pdf_cell.setBorder(0);
							pdf_table1.addCell(pdf_cell);
							pdf_cell = new PdfPCell(new Phrase(
									getString(R.string.item_description),
									BoldFont));
							pdf_cell.setBorder(0);
							pdf_table1.addCell(pdf_cell);
							pdf_cell = new PdfPCell(new Phrase(
									getString(R.string.barcode_number),
									BoldFont));
							pdf_cell.setBorder(0);
							pdf_table1.addCell(pdf_cell);

							String insert_new_receipt_query = "insert into receipt_barcode (rcpt_id,barcode,barcode_price) values (?,?,?)";
							// HashMap iteration order is not the order in which items were added,
							// so receipt lines and database rows can come out in any order.
							for (Entry<Integer, String> entry : bill
									.entrySet()) {
								Integer one_key = entry.getKey();
								String one_barcode_number = bill.get(one_key);
								String one_item_description = current_bill_item_descriptions
										.get(one_key);
								String one_item_category = current_bill_item_category
										.get(one_key);
								String current_one_barcode_price = current_bill_prices
										.get(one_key);
								receipt_total += Double
										.parseDouble(current_one_barcode_price);

								pdf_cell = new PdfPCell(new Phrase(
										one_item_category, NormalFont));
								pdf_cell.setBorder(0);
								pdf_table1.addCell(pdf_cell);
								pdf_cell = new PdfPCell(new Phrase(
										current_one_barcode_price, NormalFont));
								pdf_cell.setBorder(0);
								pdf_table1.addCell(pdf_cell);
								pdf_cell = new PdfPCell(new Phrase(
										one_item_description, NormalFont));
								pdf_cell.setBorder(0);
								pdf_table1.addCell(pdf_cell);
								pdf_cell = new PdfPCell(new Phrase(
										one_barcode_number, NormalFont));
								pdf_cell.setBorder(0);
								pdf_table1.addCell(pdf_cell);

								// One receipt_barcode row per bill entry; a barcode added twice
								// gives two rows, each with the price read when it was added.
								mdb.execSQL(insert_new_receipt_query,
										new Object[] { new_receipt_id,
												one_barcode_number,
												current_one_barcode_price });
							}

							bill.clear();
							current_bill_prices.clear();

							try {
								document.add(pdf_table1);
							} catch (DocumentException e) {
								e.printStackTrace();
							}

							// Closing the document finishes the PDF file before it is handed on
							// for mailing.
							document.close();

							if (!receipt_as_PDF_written) {
								Toast.makeText(CashRegister.this,
										R.string.error_writing_the_receipt_file,
										Toast.LENGTH_LONG).show();
								return;
							}
							UtilityClass
									.email_receipt(
											CashRegister.this,
											getString(R.string.your_receipt_number),
											"",
											receipt_as_PDF_file_path);

						}
					});
					
					// No thanks drops the whole bill and its rows without writing anything to the
					// database.
					builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							barcode_number_EditText.setText("");
							int table_row_index = 1;
							while (cash_register_tablelist
									.getChildAt(table_row_index) != null) {
								cash_register_tablelist
										.removeViewAt(table_row_index);
							}
							total = 0;
							totalButton.setText(getString(R.string.total)
									+ "=" + total);
							bill.clear();
							current_bill_prices.clear();
						}
					});
					
					// A null listener lets Cancel just close the dialog, leaving the bill and its
					// total as they are.
					builder.setNeutralButton(R.string.cancel, null);

					AlertDialog alert = builder.create();
					alert.show();

				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cash_register, menu);
		return true;
	}

	/**
	 * Most targets finish this screen after starting the next one; the paid version, barcode
	 * update, share, tutorial and about items keep it open with its current bill. Every case ends
	 * by returning the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_get_paid_version:
			UtilityClass.get_paid_version(CashRegister.this,
					R.string.paid_version_package_name);
			break;
		case R.id.daily_report:
			intent = new Intent(CashRegister.this, DailyIncomeReport.class);
			startActivity(intent);
			finish();
			break;
		case R.id.progress_graph_report:
			intent = new Intent(CashRegister.this, ProgressPlot.class);
			startActivity(intent);
			finish();
			break;
		case R.id.dealer_details_editor:
			intent = new Intent(CashRegister.this, DealerDetailsEditor.class);
			startActivity(intent);
			finish();
			break;
		case R.id.open_dealer_stock_profile:
			intent = new Intent(CashRegister.this, OpenDealerStockProfile.class);
			startActivity(intent);
			finish();
			break;
		case R.id.stockers_list:
			intent = new Intent(CashRegister.this, StockersList.class);
			startActivity(intent);
			finish();
			break;
		case R.id.installmenters_list:
			intent = new Intent(CashRegister.this, InstallmentersList.class);
			startActivity(intent);
			finish();
			break;
		case R.id.menu_receipt_editor:
			intent = new Intent(CashRegister.this, ReceiptEditor.class);
			startActivity(intent);
			finish();
			break;
		case R.id.update_barcode_number:
			intent = new Intent(CashRegister.this,
					UpdateBarcodeNumber.class);
			startActivity(intent);
			break;
		case R.id.menu_settings:
			intent = new Intent(CashRegister.this, ApplicationSettings.class);
			startActivity(intent);
			finish();
			break;
		case R.id.menu_share:
			// Create the text message with a string
			Intent sendIntent = new Intent();
			// A plain-text send intent carrying the app's download link; queryIntentActivities
			// lists every activity that can receive it.
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.this_app_download_url));

			// check if the facebook application installed or not?
			List<ResolveInfo> activityList = getPackageManager()
					.queryIntentActivities(sendIntent, 0);
			boolean facebook_is_installed = false;
			// Only the first activity whose class name contains the searched word is used: the
			// intent is pinned to that component and started, and when none matches only a toast
			// appears.
			for (final ResolveInfo app : activityList) {
				if ((app.activityInfo.name).contains("facebook")) {
					facebook_is_installed = true;
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(
							activity.applicationInfo.packageName, activity.name);
					sendIntent
							.addCategory(Intent.CATEGORY_LAUNCHER);
					sendIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					sendIntent.setComponent(name);
					startActivity(sendIntent);
					break;
				}
			}

			if (!facebook_is_installed) {
				Toast.makeText(CashRegister.this,
						R.string.please_install_facebook,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.menu_our_apps:
			intent = new Intent(CashRegister.this, OtherApps.class);
			startActivity(intent);
			finish();
			break;
		case R.id.menu_application_tutorial:
			intent = new Intent(CashRegister.this, PlayerViewDemoActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_about:
			UtilityClass.messageBox(this, R.string.about_message);
			break;
		}

		return super.onOptionsItemSelected(item);
	} 

	public void save_new_receipt() {
	}

	/**
	 * Runs for every activity result; IntentIntegrator.parseActivityResult returns null for
	 * results whose request code is not the scanner's.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		// a cancelled scan brings no barcode
		if (scanResult != null && scanResult.getContents() != null) {
			String barcode_number = scanResult.getContents();
			barcode_number_EditText.setText(barcode_number);
			// add_one_item_only opens the scanner again while the toggle stays checked, so scans
			// follow one another until the toggle is turned off or an unknown code arrives.
			add_one_item_only(barcode_number);
		}

		// setSelected changes the view's selected state, not its checked state, so scanning mode
		// stays on.
		barcode_scanner_ToggleButton.setSelected(false);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// mdb is null when opening the database failed in onCreate
		if (mdb != null)
			mdb.close();
	}

}
