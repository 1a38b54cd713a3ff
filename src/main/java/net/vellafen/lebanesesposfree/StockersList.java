/*
 * Lists dealers joined with their stockers_list_unpaid total as table rows. Each row has an edit
 * cell that opens StocksRegister for that dealer. Tapping the email or phone cell sends the
 * custom_message_to_dealer setting through UtilityClass by email or SMS. A search box rebuilds the
 * list, filtered by name, email or telephone, on every text change. Each build_stockers_list call
 * removes all rows and requeries with the given condition. The options menu opens other screens,
 * and most of its items finish this one.
 */
package net.vellafen.lebanesesposfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class StockersList extends Activity
{
	TableLayout stockers_tablelist;
	EditText search_keyword;
	static String DBPATH = "LEBPOS/cashier.sqlite3";
	static String dbfile_path = Environment.getExternalStorageDirectory() + File.separator + DBPATH;
	SQLiteDatabase mdb = null;
	/**
	 * Maps each edit cell's generated view id to its dealer id as text. New entries are added on
	 * every rebuild, under fresh ids.
	 */
	Map<Integer,String> dealer_id_list = new HashMap<Integer,String>();
	/**
	 * p_condition is appended right after the join condition in the WHERE clause. It must
	 * therefore be empty or begin with " and".
	 */
	public void build_stockers_list(String p_condition)
	{
		    // Column indexes used below: 0 id, 1 name, 2 email, 3 telephone, 4 address, 5 total.
		    String stockers_list_queryString = "SELECT dealer.id, dealer.name, dealer.email,dealer.telephone,dealer.address, total from dealer,stockers_list_unpaid where dealer.id=stockers_list_unpaid.dealer_id"
		    		       +"  "+p_condition ;
			Cursor cursor = mdb.rawQuery(stockers_list_queryString, null);
			
			// The index stays 0 because each removal shifts the next child down to index 0. The
			// loop ends when the table has no children.
			int table_row_index = 0;
			while(stockers_tablelist.getChildAt(table_row_index)!=null)
			{
				stockers_tablelist.removeViewAt(table_row_index);
			}
			while(cursor.moveToNext())
			  {
			    TableRow tr = new TableRow(this);
			    // The weight sum of 60 matches the six cells of weight 10 added below.
			    tr.setWeightSum(60);
			    tr.setId(UtilityClass.generateViewId());
				TableRow.LayoutParams trlp = new TableRow.LayoutParams();
				trlp.setMargins(0, 50, 0, 50);
				tr.setLayoutParams(trlp);


				
				TextView dealer_id_tv = new TextView(this);
				int dealer_id_tv_view_id = UtilityClass.generateViewId();
				dealer_id_tv.setId(dealer_id_tv_view_id);
				// Registered before the click listener so that v.getId() in onClick finds this
				// row's dealer id.
				dealer_id_list.put(dealer_id_tv_view_id, cursor.getString(0));
				dealer_id_tv.setText(R.string.edit);
				dealer_id_tv.setLayoutParams(new TableRow.LayoutParams(
							 TableRow.LayoutParams.WRAP_CONTENT,
							 TableRow.LayoutParams.WRAP_CONTENT,
							 10.0f));

				dealer_id_tv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UtilityClass.blink(v);
						Intent intent = new Intent(StockersList.this,StocksRegister.class);
						// The dealer id goes to StocksRegister as a String extra, and this list is
						// finished.
						intent.putExtra("dealer_id", dealer_id_list.get(v.getId()));
						startActivity(intent);
						finish();
						
					}
					
				});
				
				TextView dealer_name_tv  = new TextView(this);
				dealer_name_tv.setText(cursor.getString(1));
				dealer_name_tv.setLayoutParams(new TableRow.LayoutParams(
						 TableRow.LayoutParams.WRAP_CONTENT,
						 TableRow.LayoutParams.WRAP_CONTENT,
						 10.0f));


				TextView dealer_email_tv  = new TextView(this);
				dealer_email_tv.setText(cursor.getString(2));
				dealer_email_tv.setLayoutParams(new TableRow.LayoutParams(
						 TableRow.LayoutParams.WRAP_CONTENT,
						 TableRow.LayoutParams.WRAP_CONTENT,
						 10.0f));
				dealer_email_tv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UtilityClass.blink(v);
						// The address comes from the cell's own text, so it is whatever the query
						// returned for this row.
						String dealer_email_address = ((TextView) v).getText().toString();

						String custom_message_to_dealer_queryString ="select settings.app_value from settings where settings.name='custom_message_to_dealer' ";
						Cursor settings_cursor = mdb.rawQuery(custom_message_to_dealer_queryString, null);
						String custom_message_to_dealer = "";
						// If several settings rows match, the last one read wins. If none match,
						// the message stays an empty string.
						while(settings_cursor.moveToNext())
						custom_message_to_dealer = settings_cursor.getString(0);
						settings_cursor.close();

						UtilityClass.email_results(StockersList.this, custom_message_to_dealer,dealer_email_address);
					}
					
				});


				TextView dealer_phone_number_tv  = new TextView(this);
				dealer_phone_number_tv.setText(cursor.getString(3));
				dealer_phone_number_tv.setLayoutParams(new TableRow.LayoutParams(
						 TableRow.LayoutParams.WRAP_CONTENT,
						 TableRow.LayoutParams.WRAP_CONTENT,
						 10.0f));
				dealer_phone_number_tv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UtilityClass.blink(v);
						// The number comes from the cell's displayed text, as in the email handler
						// above.
						String dealer_phone_number = ((TextView) v).getText().toString();


						String custom_message_to_dealer_queryString ="select settings.app_value from settings where settings.name='custom_message_to_dealer' ";
						Cursor settings_cursor = mdb.rawQuery(custom_message_to_dealer_queryString, null);
						String custom_message_to_dealer = "";
						// Same lookup as the email handler: the last matching row wins, and the
						// default is an empty string.
						while(settings_cursor.moveToNext())
						custom_message_to_dealer = settings_cursor.getString(0);
						settings_cursor.close();


						UtilityClass.sms_results(StockersList.this, custom_message_to_dealer,dealer_phone_number);
					}
					
				});


				TextView dealer_address_tv  = new TextView(this);
				dealer_address_tv.setText(cursor.getString(4));
				dealer_address_tv.setLayoutParams(new TableRow.LayoutParams(
						 TableRow.LayoutParams.WRAP_CONTENT,
						 TableRow.LayoutParams.WRAP_CONTENT,
						 10.0f));

				
				TextView dealer_total_stock_tv  = new TextView(this);
				dealer_total_stock_tv.setText(cursor.getString(5));
				dealer_total_stock_tv.setLayoutParams(new TableRow.LayoutParams(
						 TableRow.LayoutParams.WRAP_CONTENT,
						 TableRow.LayoutParams.WRAP_CONTENT,
						 10.0f));
				
				tr.addView(dealer_id_tv);
				tr.addView(dealer_name_tv);
				tr.addView(dealer_email_tv);
				tr.addView(dealer_phone_number_tv);
				tr.addView(dealer_address_tv);
				tr.addView(dealer_total_stock_tv);
				
				

				
			
			 
				stockers_tablelist.addView(tr);
			 }
			cursor.close();

	}
	

	@Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		
		 super.onCreate(savedInstanceState);

			try
			{
				mdb = SQLiteDatabase.openOrCreateDatabase(dbfile_path, null);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, R.string.error_creating_database_file, Toast.LENGTH_LONG).show();
				return;
			}


		 
		 setContentView(R.layout.stockers_list);
		 
		 
		 
		 //ads
		 AdView adView = (AdView) findViewById(R.id.adView);
			//Request for new ad
		    AdRequest adRequest = new AdRequest.Builder().build();
		    //Load ad into Banner View
		    adView.loadAd(adRequest);
		 stockers_tablelist = (TableLayout)findViewById(R.id.stockers_tablelist);
		 
		 // An empty condition lists every dealer that has a row in stockers_list_unpaid.
		 String p_condition = "";
		 build_stockers_list(p_condition);
		
		 
		 //search_keyword
		
			search_keyword = (EditText) findViewById(R.id.search_keyword);
			
			// Each keystroke requeries and rebuilds the whole table through build_stockers_list.
			search_keyword.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count)
				{
					// quotes are doubled so the keyword stays inside the SQL string literal
					String keyword = s.toString().replace("'", "''");
					String p_condition = "";
					
					
					// Example: typing O'Neil gives keyword O''Neil, so the condition becomes " and
					// (dealer.name like '%O''Neil%' or ...)". Clearing the box gives an empty
					// condition and the full list again.
					if(keyword.length()!=0)
			          p_condition = " and (dealer.name like '%"+keyword+"%' or dealer.email like '%"+keyword+"%' or dealer.telephone like '%"+keyword+"%') ";
					
					build_stockers_list(p_condition);
				}
					
			});
			

	 }

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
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
	            	// Unlike most items below, this one leaves the list open.
	            	UtilityClass.get_paid_version(this,R.string.paid_version_package_name);
	                break;
	        	case R.id.cash_register:
	                {
	                	startActivity(new Intent(this, CashRegister.class));
	                	finish();
	                }
	                break;

	            case R.id.daily_report:
	                {
	                	startActivity(new Intent(this, DailyIncomeReport.class));
	                	finish();
	                }
	                break;

	            case R.id.progress_graph_report:
	                {
	                	startActivity(new Intent(this, ProgressPlot.class));
	                	finish();
	                }
	                break;
	                
	            case R.id.dealer_details_editor:
	                {
	                	startActivity(new Intent(this, DealerDetailsEditor.class));
	                	finish();
	                }
	                break;
	                
	            case R.id.open_dealer_stock_profile:
	                {
	                	startActivity(new Intent(this, OpenDealerStockProfile.class));
	                	finish();
	                }
	                break;    
	                
	            case R.id.installmenters_list:
	                {
	                	startActivity(new Intent(this, InstallmentersList.class));
	                	finish();
	                }
	                break;   
	                
	            case R.id.menu_receipt_editor:
	                {
	                	startActivity(new Intent(this, ReceiptEditor.class));
	                	finish();
	                }
	                break;
	                
	            case R.id.update_barcode_number:
	                {
	                	startActivity(new Intent(this, UpdateBarcodeNumber.class));
	                	finish();
	                }
	                break; 
	                
	            case R.id.menu_settings:
	                {
	                	startActivity(new Intent(this, ApplicationSettings.class));
	                	finish();
	                }
	                break; 
	            case R.id.menu_share:
	            {
					// Looks for the first activity that can take a plain-text send whose class
					// name contains "facebook". It targets that activity and starts it in a new
					// task. If none matches, only a toast is shown.
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain"); // Plain format text

					String sharing_message = getString(R.string.this_app_download_url);
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,sharing_message);

					List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(shareIntent, 0);
					boolean facebook_is_installed = false;
					for(ResolveInfo app:activityList)
					{
						if(app.activityInfo.name.contains("facebook"))
						{
							facebook_is_installed = true;
							ActivityInfo activity = app.activityInfo;
							ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
							shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							shareIntent.setComponent(name);
							startActivity(shareIntent);

							break;
						}
					}
					if(!facebook_is_installed)
					{
						Toast.makeText(this, R.string.please_install_facebook,Toast.LENGTH_LONG ).show();
					}
	            }
	                break;
	                
	            case R.id.menu_our_apps:
	                {
	                	Intent intent = new Intent(this, OtherApps.class);
	                	startActivity(intent);
	                	finish();
	                }
	                break;


	            case R.id.menu_application_tutorial:
	                {
	                	// The tutorial does not finish this screen, so going back returns to the
	                	// list.
	                	Intent intent = new Intent(this, PlayerViewDemoActivity.class);
	                	startActivity(intent);
	                }
	                break;


	            case R.id.menu_about:
	            	UtilityClass.messageBox(this,R.string.about_message);
	            	
	            	break;
			default:
				break;
	        }

	        // Every case, including handled ones, returns the superclass result rather than true.
	        return super.onOptionsItemSelected(item);
	    }

	    @Override
	    protected void onDestroy()
	    {
	        // mdb is null when opening the database failed in onCreate
	        if (mdb != null)
	            mdb.close();
	        // The database is closed before the superclass teardown runs.
	        super.onDestroy();
	    }
}
