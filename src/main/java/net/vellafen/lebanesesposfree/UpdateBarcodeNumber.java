/*
 * Shows a form for adding or editing one product row in the item table of an SQLite database on
 * external storage. A barcode can come from typing, a keyboard-style scanner that ends with Enter
 * or a Go action, or a camera scan started by the toggle. Each of these looks the barcode up and
 * fills the name, price and category fields. Pressing Enter or Done in the category field, or
 * pressing the update button, writes the four fields back with REPLACE INTO. While the toggle
 * stays on, each successful save starts the next camera scan, so scanning and saving alternate
 * until the toggle is switched off.
 */
package net.vellafen.lebanesesposfree;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class UpdateBarcodeNumber extends Activity
{
	EditText barcode_number_EditText;
	EditText product_name_EditText;
	EditText product_price_EditText;
	EditText product_category_EditText;

	Button update_item_btn;
	Button clear_form_Button;
	ToggleButton barcode_scanner_ToggleButton;

	/**
	 * Opened in onCreate and closed in onDestroy. It stays null when the open fails, and in that
	 * case none of the listeners below are attached.
	 */
	SQLiteDatabase mdb=null;

	static String DBPATH="LEBPOS/cashier.sqlite3";
	/**
	 * Worked out once, when the class loads, by joining the external storage root and DBPATH with
	 * the platform separator.
	 */
	static String dbfile_path=Environment.getExternalStorageDirectory() + File.separator + DBPATH;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_barcode_number);

		// AdMOb code
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		barcode_number_EditText=(EditText)findViewById(R.id.barcode_number_edittext);
		product_price_EditText=(EditText)findViewById(R.id.product_price_edittext);
		product_name_EditText=(EditText)findViewById(R.id.product_name_edittext);
		product_category_EditText=(EditText)findViewById(R.id.product_category_edittext);
		clear_form_Button=(Button)findViewById(R.id.clear_form_btn);

		barcode_scanner_ToggleButton=(ToggleButton)findViewById(R.id.zxing_barcode_reader_toggle_button);
		
		try
		{
			// openOrCreateDatabase creates the file if it is absent but not the LEBPOS folder. On
			// failure the early return leaves every button and field without a listener.
			mdb=SQLiteDatabase.openOrCreateDatabase(dbfile_path,null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this,R.string.error_creating_database_file,Toast.LENGTH_LONG).show();
			return;
		}

		/*
		 * Using Keyboard or wireless barocde scanner (bluetooth barcode scanner) which works using external keyboard
		 * as they will press key like "ENTER" after you, then the system fire onKey event with a new keyboard
		 */
		barcode_number_EditText.setOnKeyListener(new View.OnKeyListener() 
		{    
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down half of Enter is handled, so one key press triggers one lookup
				// rather than two.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					String barcode_number;

					// A typed or keyboard-scanned barcode switches camera mode off, so a later
					// save does not start a camera scan.
					if(barcode_scanner_ToggleButton.isChecked())
						barcode_scanner_ToggleButton.setChecked(false);

					barcode_number=barcode_number_EditText.getText().toString();
					barcode_number=barcode_number.trim();

					// With an empty field the method returns false, so Enter gets its default
					// handling and no lookup is run.
					if(!barcode_number.isEmpty())
					{
						display_barcode_details(barcode_number);
						// Moving focus to the name field lets the user edit the filled-in details
						// right away. Returning true consumes the Enter key.
						product_name_EditText.requestFocus();
						return true;
					}
				}
				return false;
			}
		});

		/* Using wireless barocde scanner, which does not need any keyboard
		 * Handle the case where the target action is "GO"
		 * and get the barcode number as "TEXT"
		 */
		barcode_number_EditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Scanners that send a Go editor action instead of an Enter key event follow the
				// same path as the key listener above.
				if (actionId == EditorInfo.IME_ACTION_GO)
				{
					String barcode_number;

					if(barcode_scanner_ToggleButton.isChecked())
						barcode_scanner_ToggleButton.setChecked(false);

					barcode_number=barcode_number_EditText.getText().toString().trim();
					if(!barcode_number.isEmpty())
					{
						display_barcode_details(barcode_number);
						product_name_EditText.requestFocus();
						return true;
					}
				}
				return false;
			}
		});

		product_category_EditText.setOnKeyListener(new View.OnKeyListener() 
		{    
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Enter in the last field saves the form, but only when all four trimmed fields
				// are non-empty. Otherwise a toast asks for the whole form.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					String barcode_number;
					String product_price;
					String product_name;
					String product_category;

					barcode_number=barcode_number_EditText.getText().toString().trim();
					product_price=product_price_EditText.getText().toString().trim();
					product_name=product_name_EditText.getText().toString().trim();
					product_category = product_category_EditText.getText().toString().trim();

					if (!barcode_number.isEmpty() && !product_name.isEmpty()
							&& !product_price.isEmpty() && !product_category.isEmpty())
					{
						// update_barcode_details reads the name, price and category fields again
						// itself. Only the barcode is passed in.
						update_barcode_details(barcode_number);
						// Focus returns to the barcode field so that the next item can be scanned
						// or typed.
						barcode_number_EditText.requestFocus();
						return true;
					}
					else
					{
						Toast.makeText(UpdateBarcodeNumber.this,
								getString(R.string.please_fill_the_whole_form_completely),
								Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});

		product_category_EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// This is the Done action from the soft keyboard on the category field. Its
				// validation matches the Enter key listener above.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String barcode_number;
					String product_price;
					String product_name;
					String product_category;

					barcode_number = barcode_number_EditText.getText().toString()
							.trim();
					product_price = product_price_EditText.getText().toString().trim();
					product_name = product_name_EditText.getText().toString().trim()
							.replace("'", "''");
					product_category = product_category_EditText.getText().toString()
							.trim().replace("'", "''");

					if (!barcode_number.isEmpty() && !product_name.isEmpty()
							&& !product_price.isEmpty() && !product_category.isEmpty()) {
						update_barcode_details(barcode_number);
						barcode_number_EditText.requestFocus();
						return true;
					} else {
						Toast.makeText(UpdateBarcodeNumber.this,
								getString(R.string.please_fill_the_whole_form_completely),
								Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});

		update_item_btn = (Button) findViewById(R.id.update_item_btn);
		update_item_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String barcode_number;
				String product_price;
				String product_name;
				String product_category;

				barcode_number = barcode_number_EditText.getText().toString().trim();
				product_price = product_price_EditText.getText().toString().trim();
				product_name = product_name_EditText.getText().toString().trim()
						.replace("'", "''");
				product_category = product_category_EditText.getText().toString().trim()
						.replace("'", "''");

				if (!barcode_number.isEmpty() && !product_name.isEmpty()
						&& !product_price.isEmpty() && !product_category.isEmpty()) {
					// The button does not return a value, so unlike the key listeners there is
					// nothing to consume.
					update_barcode_details(barcode_number);
					barcode_number_EditText.requestFocus();
				} else {
					Toast.makeText(UpdateBarcodeNumber.this,
							getString(R.string.please_fill_the_whole_form_completely),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		barcode_scanner_ToggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching the toggle on starts a scan; switching it off opens no scanner. The
				// result arrives in onActivityResult, which fills the barcode field and looks it up.
				if (!barcode_scanner_ToggleButton.isChecked())
					return;
				IntentIntegrator integrator = new IntentIntegrator(
						UpdateBarcodeNumber.this);
				integrator.initiateScan();
			}
		});

		clear_form_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the form does not change the toggle, so camera mode stays as the user
				// left it.
				barcode_number_EditText.setText("");
				product_category_EditText.setText("");
				product_name_EditText.setText("");
				product_price_EditText.setText("");
				barcode_number_EditText.requestFocus();
			}
		});
	}

	/**
	 * Saves the current field values under the given barcode. REPLACE INTO inserts a new row, or,
	 * where a unique or primary key on the table conflicts, deletes the old row first and inserts
	 * the new one. The values are bound to ? placeholders and passed as given. For example, a
	 * price typed as "2.50" is sent as the string "2.50". If the toggle is on after a successful
	 * save, the next scan begins.
	 */
	protected void update_barcode_details(String p_barcode_number)
	{
		String queryString;
		String product_price;
		String product_name;
		String product_category;

		product_price = product_price_EditText.getText().toString().trim();
		product_name = product_name_EditText.getText().toString().trim();
		product_category = product_category_EditText.getText().toString().trim();

		try {
			queryString = "Replace into item (barcodenumber,description,PurchasePrice,AssetCategoryID) values(?,?,?,?) ";
			mdb.execSQL(queryString, new Object[] { p_barcode_number, product_name, product_price, product_category });
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			// the item is not saved: say so, and start no next scan
			Toast.makeText(this, R.string.error_the_item_was_not_saved, Toast.LENGTH_LONG).show();
			// Returning here keeps a failed save from chaining into another camera scan.
			return;
		}

		// This starts the continuous loop: a scan result arrives in onActivityResult, the user
		// saves, and the next scan opens.
		if (barcode_scanner_ToggleButton.isChecked())
		{
			IntentIntegrator integrator = new IntentIntegrator(
					UpdateBarcodeNumber.this);
			integrator.initiateScan();
		}
	}

	/*
	 * Reads a file from the assets folder into a string, or returns null on failure
	 */
	public String LoadData(String inFile,Context context)
	{
		String tContents = "";
		try
		{
			InputStream stream = context.getAssets().open(inFile);
			int size = stream.available();
			byte[] buffer = new byte[size];
			stream.read(buffer);
			stream.close();

			tContents = new String(buffer);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		return tContents;
	}

	/**
	 * Fills the three detail fields from the item row that has this barcode. The columns are read
	 * by position from select *, so index 1 is the name, 2 the price and 3 the category, and this
	 * depends on the table's column order. If no row matches, the fields keep whatever text they
	 * already had. If several rows match, the last one read wins.
	 */
	public void display_barcode_details(String p_barcode_number)
	{
		Cursor cursor;
		String queryString;

		try
		{
			queryString="select * from item where barcodenumber=?";
			// The barcode is bound as a query argument, so no quoting of the scanned text is
			// needed.
			cursor = mdb.rawQuery(queryString, new String[] { p_barcode_number });
			while (cursor.moveToNext())
			{
				product_name_EditText.setText(cursor.getString(1));
				product_price_EditText.setText(cursor.getString(2));
				product_category_EditText.setText(cursor.getString(3)); 
			}
			cursor.close();
		} 
		catch (Exception e)
		{
			// A query failure is only logged. The user sees the fields unchanged and gets no
			// toast.
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,resultCode, intent);
		// A null result means this activity result did not come from a scan, and null contents a
		// cancelled scan.
		if (scanResult != null && scanResult.getContents() != null)
		{
			// handle scan result
			String scanContent = scanResult.getContents();

			// Unlike the keyboard paths, this leaves the toggle and the focus as they are. The
			// user then fills in or edits the fields and saves.
			barcode_number_EditText.setText(scanContent);
			display_barcode_details(scanContent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cash_register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Intent myIntent;
		// Each navigation case opens its screen and then calls finish() on this one, which runs
		// onDestroy and closes the database. Tutorial, about and paid-version do not finish this
		// activity.
		switch (item.getItemId())
		{
			case R.id.cash_register:
				myIntent = new Intent(this, CashRegister.class);
				startActivity(myIntent);
				finish();
				break;
			case R.id.daily_report:
				myIntent = new Intent(this, DailyIncomeReport.class);
				startActivity(myIntent);
				finish();
				break;
			case R.id.progress_graph_report:
				myIntent = new Intent(this, ProgressPlot.class);
				startActivity(myIntent);
				finish();
				break;

			case R.id.dealer_details_editor:
				myIntent = new Intent(this, DealerDetailsEditor.class);
				startActivity(myIntent);
				finish();
				break;

			case R.id.open_dealer_stock_profile:
				myIntent = new Intent(this, OpenDealerStockProfile.class);
				startActivity(myIntent);
				finish();
				break;

			case R.id.stockers_list:
				myIntent = new Intent(this, StockersList.class);
				startActivity(myIntent);
				finish();
				break;

			case R.id.installmenters_list:
				myIntent = new Intent(this, InstallmentersList.class);
				startActivity(myIntent);
				finish();
				break;

			case R.id.menu_receipt_editor:
				myIntent = new Intent(this, ReceiptEditor.class);
				startActivity(myIntent);
				finish();
				break;

			case R.id.menu_settings:
				myIntent = new Intent(this, ApplicationSettings.class);
				startActivity(myIntent);
				finish();
				break;

			case R.id.menu_share:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.this_app_download_url));

				// Code for sharing via facebook
				List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(shareIntent, 0);
				boolean facebook_is_installed=false;
				for (final ResolveInfo app : activityList)
				{
					if ((app.activityInfo.name).contains("facebook"))
					{
						ActivityInfo activity = app.activityInfo;
						ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
						// The launcher category and new-task flags are added before setComponent,
						// so the share opens the matched app's activity directly instead of a
						// chooser.
						shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						shareIntent.setComponent(name);
						startActivity(shareIntent);
						facebook_is_installed=true;
						break;
					}
				}
				// If no matching activity is found, nothing is sent and only the install prompt is
				// shown.
				if(!facebook_is_installed)
					Toast.makeText(this, R.string.please_install_facebook, Toast.LENGTH_LONG).show();
				break;

			case R.id.menu_our_apps:
				Intent intent = new Intent(this, OtherApps.class);
				startActivity(intent); finish();
				break;

			case R.id.menu_application_tutorial:
				startActivity(new Intent(this,PlayerViewDemoActivity.class));
				break;

			case R.id.menu_about:
				UtilityClass.messageBox(this, R.string.about_message);
				break;

			case R.id.menu_get_paid_version:
				UtilityClass.get_paid_version(this, R.string.paid_version_package_name);
				break;
		}
		// Every case falls through to the superclass result, including those already handled
		// above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		// This null check covers the case where openOrCreateDatabase threw in onCreate.
		if (mdb != null)
			mdb.close();
		super.onDestroy();
	}

}
