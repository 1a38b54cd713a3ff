/*
 * Shows one dealer's unpaid stock items, read from an SQLite file on external storage, as rows in
 * a table with a running total, and lets the user add items by typed or scanned barcode and delete
 * or move to paid either one item or all of them. lookup_stock_profile rebuilds the table, the
 * total and two maps keyed by each row's view id. The click handlers use those maps to find a
 * row's record_id and price, and keep the total and the table in step with the database. onCreate
 * must open the database and bind the views before the first lookup runs, and adding an item
 * inserts a row and then runs the lookup again.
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
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class StocksRegister extends Activity
{	
	/**
	 * Relative path of the database file; the next line joins it onto the external storage
	 * directory, for example giving "<storage dir>/LEBPOS/cashier.sqlite3".
	 */
	static String DBPATH = "LEBPOS/cashier.sqlite3";
	static String dbfile_path = Environment.getExternalStorageDirectory()+File.separator+DBPATH;

	/**
	 * Opened in onCreate and closed in onDestroy; every query in this class goes through this one
	 * handle.
	 */
	SQLiteDatabase mdb=null;
	TableLayout stock_register_tablelist;
	ToggleButton barcode_scanner_ToggleButton;
	Button add_item_Button;
	EditText barcode_number_EditText;
	TextView display_total_stock_textview;
	Button delete_all_items_from_stock_profile_btn,move_all_items_to_paid_btn;
	
	/**
	 * Maps a table row's view id to the dealer_barcode record_id it shows. The row click handlers
	 * look up their record here, and the bulk buttons iterate over it to build their queries.
	 */
	Map<Integer,Integer> dealer_stock_records = new HashMap<Integer,Integer>();
	/**
	 * Maps the same row view id to the row's price_at_request, so removing one row can subtract
	 * exactly that amount from stock_total_due.
	 */
	Map<Integer,Double> dealer_stock_record_price_at_request = new HashMap<Integer,Double>();

	/**
	 * Sum of price_at_request over the rows now shown. For example, rows priced 5.0 and 2.5 give
	 * 7.5, and deleting the 2.5 row leaves 5.0.
	 */
	double stock_total_due=0;
	/**
	 * Set from the launching intent's "dealer_id" extra and used again by the add button and by
	 * scan results.
	 */
	String dealer_id="";

	/**
	 * Reloads the dealer's unpaid items (is_paid=0) in request_date then barcode order, building
	 * one table row per record and recording the row in both maps. If there are none, it only
	 * shows a toast; the total label is then left as it was.
	 */
	public void lookup_stock_profile(final String p_dealer_id)
	{
		// The total and the maps are rebuilt from the rows read below, so they start again empty
		// on every lookup.
		stock_total_due=0;
		dealer_stock_records.clear();
		dealer_stock_record_price_at_request.clear();
		// Index 1 is used so the table's first child is kept, and only the rows after it are
		// cleared.
		int table_row_index=1;
		
		// removeViewAt shifts later children down, so the index stays at 1 until no child is left
		// there.
		while(stock_register_tablelist.getChildAt(table_row_index)!=null)
		{
			stock_register_tablelist.removeViewAt(table_row_index);
		}//end while
		
		final String		query_dealer_purchases="select record_id, item_barcode, price_at_request, request_date from dealer_barcode" +
				" where dealer_id = ? and is_paid=0"+
				" order by request_date, item_barcode";
		Cursor	cursor = mdb.rawQuery(query_dealer_purchases,new String[]{p_dealer_id});
		
		if(cursor.getCount()==0)// this dealer has an empty stocks profile
		{
			Toast.makeText(this, R.string.this_dealer_has_an_empty_stocks_profile, Toast.LENGTH_LONG).show();
		}//end if
		else //populate the table
		{
			while(cursor.moveToNext())
			{
				// If the item table has no matching barcode, the description stays empty; if
				// several match, the loop keeps the last one.
				String item_barcode=cursor.getString(1),item_description="";
				String query="select description from item where barcodenumber=?";
				Cursor sub_cursor=mdb.rawQuery(query,new String[]{item_barcode});
				while(sub_cursor.moveToNext())
				{
					item_description=sub_cursor.getString(0);
				}//end while
				sub_cursor.close();
				
				double price_at_request=cursor.getDouble(2);
				stock_total_due+=price_at_request;
				
				String request_date=cursor.getString(3);
				TableRow tr = new TableRow(this);
				tr.setWeightSum(100);
				// This generated id becomes the key in both maps, which is how a row's click
				// handler finds its record through v.getId().
				tr.setId(UtilityClass.generateViewId());
				tr.setPadding(0, 0, 0, 10);
				TableRow.LayoutParams trlp= new TableRow.LayoutParams();
				trlp.setMargins(0, 0, 0, 10);
				tr.setLayoutParams(trlp);
				
				int record_id=cursor.getInt(0);
				dealer_stock_records.put(tr.getId(), record_id);
				dealer_stock_record_price_at_request.put(tr.getId(),price_at_request);
				
				TextView edit_tv=new TextView(this);
				edit_tv.setLayoutParams(new TableRow.LayoutParams(
				        TableRow.LayoutParams.WRAP_CONTENT, 
				        TableRow.LayoutParams.WRAP_CONTENT,
				        20f));
				edit_tv.setText(R.string.edit);
				tr.addView(edit_tv,0);
				
				TextView item_barcode_tv =new TextView(this);
				item_barcode_tv.setLayoutParams(new TableRow.LayoutParams(
				        TableRow.LayoutParams.WRAP_CONTENT, 
				        TableRow.LayoutParams.WRAP_CONTENT,
				        20f));
				item_barcode_tv.setText(cursor.getString(1));
				tr.addView(item_barcode_tv,1);
				
				TextView item_description_tv =new TextView(this);
				item_description_tv.setLayoutParams(new TableRow.LayoutParams(
				        TableRow.LayoutParams.WRAP_CONTENT, 
				        TableRow.LayoutParams.WRAP_CONTENT,
				        20f));
				item_description_tv.setText(item_description);
				tr.addView(item_description_tv,2);
				
				TextView price_at_request_tv=new TextView(this);
				price_at_request_tv.setLayoutParams(new TableRow.LayoutParams(
				        TableRow.LayoutParams.WRAP_CONTENT, 
				        TableRow.LayoutParams.WRAP_CONTENT,
				        20f));
				// The price is shown as the column's text, while the total above uses the same
				// column read as a double.
				price_at_request_tv.setText(cursor.getString(2));
				tr.addView(price_at_request_tv,3);
				
				TextView request_date_tv=new TextView(this);
				request_date_tv.setLayoutParams(new TableRow.LayoutParams(
				        TableRow.LayoutParams.WRAP_CONTENT, 
				        TableRow.LayoutParams.WRAP_CONTENT,
				        20f));
				request_date_tv.setText(request_date);
				tr.addView(request_date_tv,4);
				
				  Log.e("request date",request_date+"");
				
				// Clicking a row opens a dialog with three buttons: delete, move to paid, or
				// cancel. v is the clicked row, so its id leads back to the record.
				tr.setOnClickListener(new View.OnClickListener()
				{	
					@Override
					public void onClick(final View v)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(StocksRegister.this);				
						builder.setTitle(R.string.important);
						builder.setMessage(R.string.what_do_you_want_to_do_with_this_item_from_stock);
						builder.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener()
						{
						    public void onClick(DialogInterface dialog, int which)
						    {
						    	UtilityClass.blink(v);
						    	// The row's id was put into the map when the row was built, so the
						    	// lookup finds its record_id as long as the row is still shown.
						    	int record_id = dealer_stock_records.get(v.getId());
						    	String delete_single_stock_record_queryString = "Delete from dealer_barcode where record_id="+record_id;

						    	mdb.execSQL(delete_single_stock_record_queryString);
						    	// The total, both map entries and the row itself are all removed
						    	// together, so the shown total stays equal to the sum of the rows
						    	// left.
						    	stock_total_due-=dealer_stock_record_price_at_request.get(v.getId());
						    	dealer_stock_record_price_at_request.remove(v.getId());
						    	dealer_stock_records.remove(v.getId());
						    	stock_register_tablelist.removeView(v);
						        display_total_stock_textview.setText(getString(R.string.total_stock)+" "+stock_total_due);
						    }
						});
						builder.setNegativeButton(R.string.move_to_paid, new DialogInterface.OnClickListener()
						{
							  public void onClick(DialogInterface dialog, int which)
							    {
							    	int record_id = dealer_stock_records.get(v.getId());
							    	String set_single_stock_record_as_paid_queryString = 
							    			"update dealer_barcode set is_paid=1 , date_paid=CURRENT_DATE where record_id="+record_id;
							    	
							    	// Copies the record into dealer_barcode_paid with today's date
							    	// as date_paid. The update on the next executed line then
							    	// marks the original row paid, which keeps it out of later
							    	// lookups through their is_paid=0 filter.
							    	String insert_select_query = "INSERT INTO dealer_barcode_paid(dealer_id, item_barcode, price_at_request, request_date," +
							    			"date_paid ) "+
											"SELECT dealer_barcode.dealer_id, dealer_barcode.item_barcode, dealer_barcode.price_at_request, dealer_barcode.request_date,date()"+
											" FROM dealer_barcode where record_id= "+record_id;
							    	
							    	mdb.execSQL(insert_select_query);							    	
							    	mdb.execSQL(set_single_stock_record_as_paid_queryString);
							    	stock_total_due-=dealer_stock_record_price_at_request.get(v.getId());
							    	dealer_stock_record_price_at_request.remove(v.getId());
							    	dealer_stock_records.remove(v.getId());							    	
							    	stock_register_tablelist.removeView(v);
							        display_total_stock_textview.setText(getString(R.string.total_stock)+" "+stock_total_due);							    	
							    }
						});
						builder.setNeutralButton(R.string.cancel,null);
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
				
				// Rows are appended after the kept first child, in cursor order.
				stock_register_tablelist.addView(tr);
						
			}//end while
			// Only reached when at least one row was loaded; it shows the total summed in the
			// loop.
			display_total_stock_textview.setText(getString(R.string.total_stock)+" "+stock_total_due);
		}//end else
		cursor.close();

	}//end lookup_stock_profile()

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// If opening fails, the method returns before setContentView, so no layout is shown
			// and none of the view fields are bound.
			mdb = SQLiteDatabase.openOrCreateDatabase(dbfile_path,null);
		}//end try
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, R.string.error_creating_database_file, Toast.LENGTH_LONG).show();
			return;
		}//end catch
		
		setContentView(R.layout.stock_register);
		
		/*Start of the codes of displaying ads*/
		AdView adView = (AdView) findViewById(R.id.adView);		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);	
		/*end of the codes of displaying ads*/
		
		stock_register_tablelist = (TableLayout) findViewById(R.id.stock_register_tablelist);
		barcode_scanner_ToggleButton= (ToggleButton) findViewById(R.id.zxing_barcode_reader_toggle_button);
		add_item_Button = (Button) findViewById(R.id.add_item_btn);
		barcode_number_EditText = (EditText) findViewById(R.id.barcode_number_edittext);
		display_total_stock_textview=(TextView) findViewById(R.id.display_total_stock_textview);
		delete_all_items_from_stock_profile_btn=(Button) findViewById(R.id.delete_all_items_from_stock_profile_btn);
		move_all_items_to_paid_btn=(Button) findViewById(R.id.move_all_items_to_paid_btn);
	
		// The first lookup needs both the database and the table views, so it runs only after both
		// are set up above.
		dealer_id = getIntent().getStringExtra("dealer_id");
		lookup_stock_profile(dealer_id);
		add_item_Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				String barcode_number=barcode_number_EditText.getText().toString();
				
		    	// Unchecking the toggle here stops the chain of repeated scans that
		    	// onActivityResult starts while the toggle is on.
		    	if(barcode_scanner_ToggleButton.isChecked())
		    	{
		    		barcode_scanner_ToggleButton.setChecked(false);           
		    	}//end if
				
				// The item is added and the field cleared only when UtilityClass.isFormCompleted
				// accepts the barcode field; otherwise the typed text is kept.
				if(UtilityClass.isFormCompleted(StocksRegister.this, R.id.barcode_number_edittext, R.string.barcode_number))
				{
					add_item_barcode_to_stock_profile(barcode_number,dealer_id);
					barcode_number_EditText.setText("");					
				}//end if
			}//end onClick()
			
		});//end setOnClickListener()
		
		
		barcode_scanner_ToggleButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// switching the toggle off opens no scanner
				if(!barcode_scanner_ToggleButton.isChecked())
					return;
				// The scan result comes back through onActivityResult.
				IntentIntegrator integrator = new IntentIntegrator(StocksRegister.this);
			    integrator.initiateScan();
			}//end onClick()
			
		});//end setOnClickListener()
		
		delete_all_items_from_stock_profile_btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				Log.e("clicks delete all", "delete all");
				// An empty map means no rows are loaded, so there is nothing to delete.
				if(dealer_stock_records.isEmpty())
				{
					Toast.makeText(StocksRegister.this, R.string.there_is_nothing_to_do, Toast.LENGTH_LONG).show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(StocksRegister.this);				
					builder.setTitle(R.string.important);
					builder.setMessage(R.string.are_you_sure_you_want_to_delete_all_items_from_this_stock_profile);
					builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int which)
					    {
					    	// The where clause starts with "record_id=-1" so that each " or
					    	// record_id=N" added below joins onto it. For records 4 and 9 the
					    	// query becomes "... where record_id=-1  or record_id=4 or
					    	// record_id=9", in HashMap order, which does not matter for an OR
					    	// list.
					    	String delete_all_stock_records_queryString = "Delete from dealer_barcode where record_id=-1 ";
					    	String recordString="";
							/*used to remove all dealer(s) item(s) from the table list*/
					    	int table_row_index=1;
					    	// Clears the shown rows the same way lookup_stock_profile does,
					    	// leaving the first child in place.
					    	while(stock_register_tablelist.getChildAt(table_row_index)!=null)
						    {
						    	stock_register_tablelist.removeViewAt(table_row_index);
						    }//end while
						    
					    	 for (Map.Entry<Integer,Integer> element : dealer_stock_records.entrySet())
				             {
				            	 int record_id = element.getValue();				            	 
				            	 recordString+=" or record_id="+record_id;
				             }//end for
					    	 Log.e("delete query", delete_all_stock_records_queryString);
					    	 mdb.execSQL(delete_all_stock_records_queryString+recordString);
					    	 
					    	 // Once the database rows are gone, the maps and total are reset to
					    	 // match the now-empty table.
					    	 dealer_stock_records.clear();
						     dealer_stock_record_price_at_request.clear();
						     stock_total_due=0;
						     display_total_stock_textview.setText(getString(R.string.total_stock)+" "+stock_total_due);
					    }
					});
					builder.setNeutralButton(R.string.no,null);
					builder.show();
				}//end else
			}//end onClick()
			
		});//end setOnClickListener()
		
		move_all_items_to_paid_btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				Log.e("clicks move all","move all");
				
				// The same empty check as delete-all: with no loaded rows, there is nothing to
				// move.
				if(dealer_stock_records.isEmpty())
				{
					Toast.makeText(StocksRegister.this, R.string.there_is_nothing_to_do, Toast.LENGTH_LONG).show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(StocksRegister.this);				
					builder.setTitle(R.string.important);
					builder.setMessage(R.string.are_you_sure_you_want_to_move_all_items_from_this_stock_profile_to_paid);
					builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int which)
					    {
					    	// Built like the delete-all query: a seed condition followed by one "
					    	// or record_id=N" for each loaded record, so a single update marks
					    	// them all paid.
					    	String set_all_stock_records_for_a_single_dealer_as_paid_queryString = "update dealer_barcode set is_paid=1, " +
					    			"date_paid=CURRENT_DATE where record_id=-1 ";
					    	String recordString="";	

							/*used to remove all dealer(s) item(s) from the table list*/
					    	int table_row_index=1;
					    	while(stock_register_tablelist.getChildAt(table_row_index)!=null)
						    {
						    	stock_register_tablelist.removeViewAt(table_row_index);
						    }//end while
					    					    	
						     // For each record, the loop adds its condition to the update and also
						     // runs its own INSERT ... SELECT into dealer_barcode_paid. All copies
						     // are made before the single update runs.
						     for (Map.Entry<Integer,Integer> element : dealer_stock_records.entrySet())
				             {
				            	 int record_id = element.getValue();
				            	 recordString+=" or record_id="+record_id;
				            	 String insert_select_query = "INSERT INTO dealer_barcode_paid(dealer_id, item_barcode, price_at_request, request_date, date_paid )"+
										" SELECT dealer_barcode.dealer_id, dealer_barcode.item_barcode, dealer_barcode.price_at_request, dealer_barcode.request_date,date()"+
										" FROM dealer_barcode where record_id= "+record_id;
						    	
						    	mdb.execSQL(insert_select_query);				            	 
				             }//end for				   
					    	 mdb.execSQL(set_all_stock_records_for_a_single_dealer_as_paid_queryString+recordString);
					    	 
					    	 // Maps and total are reset after the database work, so a failing
					    	 // execSQL leaves the in-memory state unchanged.
					    	 dealer_stock_records.clear();
						     dealer_stock_record_price_at_request.clear();
						     stock_total_due=0;
						     display_total_stock_textview.setText(getString(R.string.total_stock)+" "+stock_total_due);
					    }
					});
					builder.setNeutralButton(R.string.no,null);
					builder.show();
				}//end else

			}//end onClick()
			
		});//end setOnClickListener()
	
	}//end onCreate()
	
	/**
	 * Looks up the item's PurchasePrice by barcode. If found, it inserts a dealer_barcode row at
	 * that price with today's date and reloads the profile; otherwise it shows an error toast and
	 * changes nothing.
	 */
	public void add_item_barcode_to_stock_profile(String p_barcode_number,String p_dealer_id)
	{
		double purchase_price=0;
		String query_selected_purchases="select PurchasePrice as purchase_price from item where BarcodeNumber=? limit 1";
		Cursor	cursor = mdb.rawQuery(query_selected_purchases, new String[]{p_barcode_number});
		
		// getCount is checked before reading; with "limit 1" the loop reads at most one price.
		if(cursor.getCount()!=0)//item exists
		{
			while(cursor.moveToNext())
			{
				purchase_price=cursor.getDouble(0); 				
			}//end while
			cursor.close();
			// The price is joined into the SQL text as a number, while the dealer id and barcode
			// are bound to the two ? placeholders from the array on the next executed line.
			String query_dealer_add_purchases="insert into dealer_barcode(dealer_id,item_barcode,price_at_request,request_date)" +
					" values ("
					+"?,"
					+"?,"
					+purchase_price+","
					+ "CURRENT_DATE"
					+")";
			mdb.execSQL(query_dealer_add_purchases, new Object[]{dealer_id, p_barcode_number});
			// Reloading rebuilds the whole table so the new row and the new total appear, instead
			// of adding one row by hand.
			lookup_stock_profile(p_dealer_id);
		}//end if
		else//error : barcode number does not exist
		{
			cursor.close();
			Toast.makeText(this, R.string.error_barcode_number_not_defined, Toast.LENGTH_LONG).show();
		}//end else

	}//end add_item_barcode_to_stock_profile()
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    // A null result means this activity result did not come from a scan, and null contents a
	    // cancelled scan: both are ignored, and a cancel ends the scanning.
	    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	    if (scanResult != null && scanResult.getContents() != null)
	    {
	    	final String barcode_number = scanResult.getContents();
	    	// The scanned code is shown in the field and added at once, without the
	    	// isFormCompleted check that the add button uses.
	    	barcode_number_EditText.setText(barcode_number);
	    	add_item_barcode_to_stock_profile(barcode_number,dealer_id);
	    	
            // While the toggle stays checked, each successful scan starts the next one, giving
            // continuous scanning. The add button or the toggle itself unchecks it and ends the
            // chain.
            if(barcode_scanner_ToggleButton.isChecked())
            {
        		IntentIntegrator integrator = new IntentIntegrator(StocksRegister.this);
        	    integrator.initiateScan();            
        	    
            }//end if

	    }//end if
	    
	}//end onActivityResult()	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cash_register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.menu_get_paid_version:				
				UtilityClass.get_paid_version(this,R.string.paid_version_package_name);
				break;		
			case R.id.cash_register:
				Intent intent = new Intent(this, CashRegister.class);
				startActivity(intent);
				finish();	
				break;
			case R.id.daily_report:
				intent = new Intent(this, DailyIncomeReport.class);
				startActivity(intent);
				finish();
				break;
			case R.id.progress_graph_report:
				intent = new Intent(this, ProgressPlot.class);
				startActivity(intent);
				finish();		
				break;
			case R.id.dealer_details_editor:
				Intent intent2 = new Intent(this, DealerDetailsEditor.class);
				startActivity(intent2);
				finish();	
				break;
			case R.id.open_dealer_stock_profile:
				Intent _intent= new Intent(this, OpenDealerStockProfile.class);
				startActivity(_intent);
				finish();	
				break;
			case R.id.stockers_list:
				Intent _intent2= new Intent(this, StockersList.class);
				startActivity(_intent2);
				finish();	
				break;
			case R.id.installmenters_list:
			    Intent _intent3= new Intent(this, InstallmentersList.class);
				startActivity(_intent3);
				finish();	
				break;
			case R.id.menu_receipt_editor:
				Intent intent4 = new Intent(this, ReceiptEditor.class);
				startActivity(intent4);
				finish();	
				break;	
			case R.id.update_barcode_number:
				Intent intent5 = new Intent(this, UpdateBarcodeNumber.class);
				startActivity(intent5);
				finish();			
				break;					
			case R.id.menu_settings:
				Intent intent3 = new Intent(this, ApplicationSettings.class);
				startActivity(intent3);
				finish();				
				break;			
			case R.id.menu_share:
				// Builds a plain-text share of the download URL and sends it to the first
				// ACTION_SEND handler whose activity class name contains "facebook". If none
				// matches, a toast asks for the app to be installed.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, getString(R.string.this_app_download_url));
				boolean facebook_is_installed=false;
				List<ResolveInfo> matches = getPackageManager().queryIntentActivities(i, 0);
				for (ResolveInfo info : matches)
				{
				    if (info.activityInfo.name.contains("facebook"))
				    {
				    	facebook_is_installed=true;
				        ActivityInfo a = info.activityInfo;
				        ComponentName name=new ComponentName(a.applicationInfo.packageName, a.name);
				        // These flags and the explicit component send the intent straight to the
				        // matched activity instead of showing a chooser.
				        i.addCategory(Intent.CATEGORY_LAUNCHER);
				        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				        i.setComponent(name);
				        startActivity(i);
				        break;
				    }//end if
				}//end for
				if(!facebook_is_installed)
				{
					Toast.makeText(this, R.string.please_install_facebook, Toast.LENGTH_LONG).show();
				}//end if
			break;			
			case R.id.menu_our_apps:
				Intent our_apps= new Intent(this, OtherApps.class);
				startActivity(our_apps);
				finish();	
				break;
			case R.id.menu_application_tutorial:
				Intent video_tutorial= new Intent(this, PlayerViewDemoActivity.class);
				startActivity(video_tutorial);
				break;
			case R.id.menu_about:
				UtilityClass.messageBox(this, R.string.about_message);				
				break;
		}//end switch
		// Every case breaks to here, so the superclass result is returned for each item.
		return super.onOptionsItemSelected(item);
	}//end onOptionsItemSelected()
	
	@Override
	/*make sure activity is destroyed and all objects are closed*/
	protected void onDestroy()
	{
    	// This closes the database handle opened in onCreate; it is null when that failed.
    	if(mdb != null)
    		mdb.close();		
		super.onDestroy();
	}//end onDestroy()	

}//end class
