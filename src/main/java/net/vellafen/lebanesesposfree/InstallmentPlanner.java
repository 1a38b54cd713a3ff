/*
 * Lets a user pick a stocked item by barcode, typed or scanned, then build an installment schedule
 * for it as table rows, each holding a date picker, an amount field and a delete label. Two maps
 * keyed by row view id point to each row's picker and amount field ids, and every read of the rows
 * goes through findViewById on those ids. The price from the latest successful lookup is held in
 * item_request_price and drives both the colour of the live total and the check made on save.
 * Saving writes a plan row and its parts in one transaction, then opens the cash register screen
 * and closes this one.
 */
package net.vellafen.lebanesesposfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class InstallmentPlanner  extends Activity{

	
	EditText barcode_number_edittext;
	Button lookup_item_button;
	Button add_new_installment_milestone_date;
	Button clear_form_button;
	Button save_plan_button;
	/**
	 * Maps a row's view id to its DatePicker id; a row counts as present exactly while it has an
	 * entry here.
	 */
	Map<Integer,Integer> date_pickers_list;
	/**
	 * Maps a row's view id to its amount EditText id, kept in step with date_pickers_list by the
	 * add, delete and clear handlers.
	 */
	Map<Integer,Integer> installment_amount_editTextslist;
	TableLayout installment_milestone_dates_tablelist;
	TextView item_details_textview;
	SQLiteDatabase mdb = null;
	ToggleButton barcode_scanner_toggle_button;
	static String DBPATH=  "LEBPOS/cashier.sqlite3";
	/**
	 * Resolved once at class load, under the external storage root.
	 */
	static String dbfile_path = Environment.getExternalStorageDirectory() + File.separator + DBPATH;
	/**
	 * Price of the most recently looked-up item, 0 until a lookup succeeds; the total turns green,
	 * and saving passes, once the parts reach it.
	 */
	double item_request_price;
	TextView total_sum_of_installment_parts_textview;
	
	@SuppressLint("UseSparseArrays") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try
		{
			// The database is opened before any view is set up. On failure the method returns
			// before setContentView, so mdb stays null and no listeners are attached.
			mdb = SQLiteDatabase.openOrCreateDatabase(dbfile_path, null);

		}
		catch(Exception openDatabaseException) {
			openDatabaseException.printStackTrace();
			Toast.makeText(this, R.string.error_creating_database_file, Toast.LENGTH_LONG).show();
			return;
		}
		setContentView(R.layout.installments_planner);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		date_pickers_list = new HashMap<Integer,Integer>();
		installment_amount_editTextslist = new HashMap<Integer,Integer>();
		
		barcode_scanner_toggle_button = (ToggleButton)findViewById(R.id.zxing_barcode_reader_toggle_button);
		barcode_number_edittext = (EditText)findViewById(R.id.barcode_number_edittext);
		item_details_textview = (TextView)findViewById(R.id.item_details_textview);
		total_sum_of_installment_parts_textview = (TextView)findViewById(R.id.total_sum_of_installment_parts_textview);
		lookup_item_button = (Button)findViewById(R.id.lookup_item_button);
		add_new_installment_milestone_date = (Button)findViewById(R.id.add_new_installment_milestone_date);
		clear_form_button = (Button)findViewById(R.id.clear_form_button);
		installment_milestone_dates_tablelist = (TableLayout)findViewById(R.id.installment_milestone_dates_tablelist);
		save_plan_button = (Button)findViewById(R.id.save_plan_button);
		barcode_scanner_toggle_button.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// switching the toggle off opens no scanner
				if(!barcode_scanner_toggle_button.isChecked())
					return;
				IntentIntegrator integrator = new IntentIntegrator(InstallmentPlanner.this);
				integrator.initiateScan();
				
			}
		});

		
		barcode_number_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The lookup button is enabled only while the field holds at least one character,
				// spaces included.
				if(s.length() > 0) {
					lookup_item_button.setEnabled(true);
				}
				else {
					lookup_item_button.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		clear_form_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Keeps the table's first child and removes every row after it.
				installment_milestone_dates_tablelist.removeViews(1, installment_milestone_dates_tablelist.getChildCount()-1);
				// the removed rows no longer exist, so forget their views too
				date_pickers_list.clear();
				installment_amount_editTextslist.clear();
				// No rows remain, so saving is hidden until a row is added again.
				save_plan_button.setVisibility(View.GONE);
				
			}
		});
		
		add_new_installment_milestone_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				TableRow tr = new TableRow(InstallmentPlanner.this);
				TableRow.LayoutParams trLayoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,100f);
				tr.setLayoutParams(trLayoutParams);
				// Each row gets a fresh view id, used as the key in both maps so the delete
				// handler can find its entries from the row id alone.
				int tr_id = UtilityClass.generateViewId();
				tr.setId(tr_id);
				DatePicker dp = new DatePicker(InstallmentPlanner.this);
				int dp_id = UtilityClass.generateViewId();
				date_pickers_list.put(tr_id, dp_id);
				if(!date_pickers_list.isEmpty())
				{
					// Saving becomes available as soon as one row exists.
					save_plan_button.setVisibility(View.VISIBLE);
				}
				dp.setId(dp_id);
				
				dp.setSpinnersShown(true);
				dp.setCalendarViewShown(false);	
				EditText editText = new EditText(InstallmentPlanner.this);
				editText.setHint(R.string.installment_value);
				int ed_id = UtilityClass.generateViewId();
				installment_amount_editTextslist.put(tr_id, ed_id);
				editText.setId(ed_id);
				editText.setGravity(Gravity.CENTER_VERTICAL);
				editText.setLayoutParams( new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 33f) );
				// Allows digits with an optional decimal point; the sum and save code still guard
				// against a field holding only a point.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				editText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Every keystroke in any amount field recomputes the total over all rows.
						sum_of_all_installment_parts();
				}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				TextView delete_milestone_TextView = new TextView(InstallmentPlanner.this);
				delete_milestone_TextView.setText(R.string.delete);
				delete_milestone_TextView.setGravity(Gravity.CENTER_VERTICAL);
				delete_milestone_TextView.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,33f));
				delete_milestone_TextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The label's parent is the row, whose id is the key into both maps.
						int table_row_id = ((ViewGroup)v.getParent()).getId();
						date_pickers_list.remove(table_row_id);
						installment_amount_editTextslist.remove(table_row_id);
						((ViewGroup)v.getParent()).removeAllViews();
						// The row's children are removed but the empty row stays in the table;
						// once no map entries remain, saving is hidden again.
						if(date_pickers_list.isEmpty())
						{
							save_plan_button.setVisibility(View.GONE);
						}
						// Recomputed so the deleted row's amount drops out of the total.
						sum_of_all_installment_parts();
						
					}
				});
				editText.setTextSize(12f);
				delete_milestone_TextView.setTextSize(12f);
				tr.addView(dp);
				tr.addView(editText);
				tr.addView(delete_milestone_TextView);
				
				installment_milestone_dates_tablelist.addView(tr);
				
			}
		});
		
		lookup_item_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] item_data;
				String barcode_number = barcode_number_edittext.getText().toString();
				// A null result covers both a barcode that fails the pattern check and one with no
				// item row.
				item_data = lookup_barcode(barcode_number);
				if(item_data == null){
					Toast.makeText(InstallmentPlanner.this, R.string.error_barcode_number_not_defined, Toast.LENGTH_LONG).show();
				}
				else {
					item_details_textview.setText(R.string.item_details);
					item_details_textview.append("\n"+getString(R.string.item_description)+item_data[1]);
					item_details_textview.append("\n"+getString(R.string.item_price)+item_data[2]);
					// item_data[2] is the item's PurchasePrice column, read as text.
					item_request_price = Double.parseDouble(item_data[2]);
					item_details_textview.append("\n"+getString(R.string.item_category)+item_data[3]);
				}
				
			}
		});
		
		save_plan_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts rows as they are read, so the error toast can name a row number to fix.
				int table_row_number=1; 
				int new_installment_plan_id;
				String dateString;
				String item_barcode_number=barcode_number_edittext.getText().toString();
				if(item_barcode_number.trim().isEmpty() == true){
					Toast.makeText(InstallmentPlanner.this, R.string.error_barcode_number_not_defined, Toast.LENGTH_LONG).show();
					return;
				}
				// The price is read again for the barcode being saved, which may have changed since
				// the last lookup.
				String[] item_data = lookup_barcode(item_barcode_number);
				if(item_data == null){
					Toast.makeText(InstallmentPlanner.this, R.string.error_barcode_number_not_defined, Toast.LENGTH_LONG).show();
					return;
				}
				item_request_price = Double.parseDouble(item_data[2]);
				String get_max_installment_plan_id_queryString = "select Max(installment_plan_id) as max from dealer_installment_plans;";
				Cursor cursor = mdb.rawQuery(get_max_installment_plan_id_queryString, null);
				new_installment_plan_id = 0;
				double installment_total=0;
				// The aggregate query yields one row; its maximum plus one becomes the new id, so
				// with a current maximum of 7 the new plan gets 8.
				while(cursor.moveToNext()) {
					new_installment_plan_id = cursor.getInt(0)+1;
				}
				cursor.close();
				// Stored with the plan as given by the launching intent; getStringExtra gives null
				// if the extra is absent.
				String dealer_id = getIntent().getStringExtra("dealer_id");
				String sql_insert_values_part="";
				List<Object[]> installment_parts = new ArrayList<Object[]>();
				for( Map.Entry<Integer, Integer> entry: date_pickers_list.entrySet() )
				{
					DatePicker installment_DatePicker = (DatePicker)findViewById(entry.getValue());
					// DatePicker months count from zero, hence the +1. No zero padding is added,
					// so March 5 is written as year-3-5.
					dateString = installment_DatePicker.getYear() + "-" + (installment_DatePicker.getMonth()+1) + "-" + installment_DatePicker.getDayOfMonth();
					String installment_part_amount = ((EditText)findViewById(installment_amount_editTextslist.get(entry.getKey()))).getText().toString();
					// One blank amount, or a lone decimal point, aborts the whole save before any
					// database write.
					if(installment_part_amount.trim().isEmpty() || installment_part_amount.trim().equals("."))
					{
						// Missing amount: tell the user which row to fix
						Toast.makeText(InstallmentPlanner.this, R.string.error_please_fill_all_installment_values, Toast.LENGTH_LONG).show();
						Toast.makeText(InstallmentPlanner.this, getString(R.string.fix_installment_at_row) + " " + table_row_number, Toast.LENGTH_LONG).show();
						return;
					}
					// The parsed value goes into the parameter arrays used for the inserts; the
					// raw text goes into sql_insert_values_part.
					double installment_part_value = Double.parseDouble(installment_part_amount);
					installment_total += installment_part_value;
					installment_parts.add(new Object[]{new_installment_plan_id, dateString, installment_part_value});
					table_row_number++;
					sql_insert_values_part += "(" + new_installment_plan_id + ",'" + dateString + "'," + installment_part_amount + "),";
				}
				
				// The sum must reach at least the item's price, and overpaying is accepted.
				// With price 300, parts 100+150 are rejected and 100+200 pass.
				if(installment_total < item_request_price){
					Toast.makeText(InstallmentPlanner.this, R.string.error_fix_the_sum_of_all_installments, Toast.LENGTH_LONG).show();
					return;
				}
				else{
					// Drops the trailing comma left after the last row's values group.
					sql_insert_values_part = sql_insert_values_part.substring(0,sql_insert_values_part.length()-1);
					Log.e("sql vlaues",sql_insert_values_part);
					String sql_insert_installment_parts_queryString = "insert into single_installment (installment_plan_id_fk,deadline_time,installment_amount) values (?,?,?);";
					String new_installment_plan_queryString;
					Calendar c = Calendar.getInstance(); 
					// Locale.US keeps the request date as ASCII digits in yyyy-MM-dd whatever the
					// device locale.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
					String today = dateFormat.format(c.getTime());
					new_installment_plan_queryString = "insert into dealer_installment_plans(installment_plan_id,dealer_id,item_barcode,price_at_request,request_date) values(?,?,?,?,?);";
					// All parts and the plan row commit together. If any execSQL throws,
					// endTransaction runs without the success mark and every write made here rolls
					// back.
					mdb.beginTransaction();
					try{
						for(Object[] installment_part : installment_parts)
						{
							mdb.execSQL(sql_insert_installment_parts_queryString, installment_part);
						}
						// The price stored is the one read above for this barcode.
						mdb.execSQL(new_installment_plan_queryString, new Object[]{new_installment_plan_id, dealer_id, item_barcode_number, item_request_price, today});
						mdb.setTransactionSuccessful();
					}
					finally {
						mdb.endTransaction();
					}
					// After a successful save the user goes to the cash register and this screen
					// finishes, discarding the form.
					Intent intent = new Intent(InstallmentPlanner.this, CashRegister.class);
					Toast.makeText(InstallmentPlanner.this, R.string.plan_saved, Toast.LENGTH_SHORT).show();
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Adds up every amount field listed in installment_amount_editTextslist and shows the total,
	 * red while below item_request_price and green once it reaches it. With price 300, fields of
	 * 100, blank and 150 give 250 in red.
	 */
	public void sum_of_all_installment_parts()
	{
			EditText single_installment_amount_edittext;
			double sum=0f;
			for( Map.Entry<Integer, Integer> entry: installment_amount_editTextslist.entrySet() )
			{
				single_installment_amount_edittext = (EditText)findViewById(entry.getValue());
				// Blank fields and a lone decimal point are skipped so a partly filled form still
				// shows a running total.
				if(single_installment_amount_edittext.getText().toString().trim().isEmpty() || single_installment_amount_edittext.getText().toString().trim().equals("."))
				{
					continue;
				}
				sum += Double.parseDouble(single_installment_amount_edittext.getText().toString().trim());
			}
			// setText replaces the label before the sum is appended, so repeated calls don't pile
			// up text.
			total_sum_of_installment_parts_textview.setText(R.string.total_sum_of_installment_parts);
			total_sum_of_installment_parts_textview.append(" "+sum);
			if(sum < item_request_price){
				total_sum_of_installment_parts_textview.setTextColor(Color.RED);
			}
			else{
				total_sum_of_installment_parts_textview.setTextColor(Color.GREEN);
			}
	}

	/**
	 * Returns the barcode, description, purchase price and category id as strings for the first
	 * matching item, or null when the trimmed input fails the pattern or no item row matches.
	 */
	public String[] lookup_barcode(String barcode_number)
	{
		String[] item_data;
		// The pattern is checked on the trimmed text, but the query below binds the text
		// untrimmed.
		if(barcode_number.trim().matches("\\b[a-zA-z0-9]*\\b") == false)
		{
			Log.d("method lookup_barcode","does match regexp NO");
			return null;
		}
		String is_barcode_exists_queryString ="select BarcodeNumber, description, PurchasePrice,AssetCategoryID from item where BarcodeNumber=? limit 1;";
		Cursor cursor = mdb.rawQuery(is_barcode_exists_queryString, new String[]{barcode_number});
		item_data = new String[4];
		if(cursor.getCount() == 0) //means the record is not found!
		{
			Log.d("method lookup_barcode","barcode not found");
			cursor.close();
			return null;
		}
		// With limit 1 this loop fills the array at most once.
		while(cursor.moveToNext()) {
			Log.d("method lookup_barcode","barcode found and returning");
			item_data[0] = cursor.getString(0);
			item_data[1] = cursor.getString(1);
			item_data[2] = cursor.getString(2);
			item_data[3] = cursor.getString(3);
		}
		cursor.close();
		return item_data;
	}

		/**
		 * Handles the scanner's result; parseActivityResult returns null for results that did not
		 * come from a scan, and those are ignored.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			String barcode_number;
			String[] item_data;
		  IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		  if (scanResult != null) {
		    barcode_number = scanResult.getContents();
		    if(barcode_scanner_toggle_button.isChecked())
		    {
		    	// The toggle is reset so the next press starts a new scan.
		    	barcode_scanner_toggle_button.setChecked(false);
		    }
		    // a cancelled scan brings no barcode
		    if(barcode_number == null)
		    	return;
		    item_data = lookup_barcode(barcode_number);
		    if(item_data == null){
		      	Toast.makeText(this, R.string.error_barcode_number_not_defined, Toast.LENGTH_LONG).show();
		    }
		    else {
		    	// Filling the field also enables the lookup button through its text watcher.
		    	barcode_number_edittext.setText(barcode_number);
				item_details_textview.setText(R.string.item_details);
				item_details_textview.append("\n"+getString(R.string.item_description)+item_data[1]);
				item_details_textview.append("\n"+getString(R.string.item_price)+item_data[2]);
				// Stored so the running total and the save check compare against the scanned
				// item's price.
				item_request_price = Double.parseDouble(item_data[2]);
				item_details_textview.append("\n"+getString(R.string.item_category)+item_data[3]);
		    }
		  }
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// mdb is null when opening the database failed in onCreate
			if(mdb != null)
				mdb.close();
		}
	
}
