/*
 * Lets the user pick a profile type in a spinner and type a dealer's email address, then looks
 * that address up in the dealer table of a SQLite file on external storage and starts the chosen
 * screen with the dealer's id, name and email as extras. The spinner listener only records the
 * selected position, and the button handler reads it later, so the last selection wins. The
 * database handle is opened in onCreate, shared with the click handler and closed in onDestroy.
 * The options menu moves to the app's other screens and finishes this one for most choices.
 */
package net.vellafen.lebanesesposfree;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

public class OpenDealerStockProfile extends Activity{
    static String DBPATH = "LEBPOS/cashier.sqlite3";
    /**
     * Built once at class load by joining the external storage root and DBPATH with the platform
     * separator; static fields initialise in order, so DBPATH is already set here.
     */
    static String dbfile_path = Environment.getExternalStorageDirectory()+File.separator+DBPATH;
    Spinner profile_type_spinner;EditText dealer_email_edittext;Button open_dealer_stock_profile_button;
    /**
     * Zero-based spinner position reported by the listener; it stays 0 until a selection event
     * arrives, and 0 maps to the stock register below.
     */
    int profile_type_to_open = 0;
    /**
     * Stays null when openOrCreateDatabase throws, which is why onDestroy checks it before
     * closing.
     */
    SQLiteDatabase mdb = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.open_dealer_stock_profile);
		dealer_email_edittext = (EditText)findViewById(R.id.dealer_email_edittext);
		open_dealer_stock_profile_button  = (Button)findViewById(R.id.open_dealer_stock_profile_button);
		/** 
		 * Open the database
		 */
		try
		{
			// Creates the database file if it is absent; any exception here is reported with a
			// long toast.
			mdb = SQLiteDatabase.openOrCreateDatabase(dbfile_path, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(OpenDealerStockProfile.this, R.string.error_creating_database_file,Toast.LENGTH_LONG).show();
			// Returning here skips the ad and both listener registrations, so the button never
			// reacts and mdb remains null for the rest of this screen's life.
			return;
		}
		AdView mAdView = (AdView) findViewById(R.id.adView); 
		AdRequest adRequest = new AdRequest.Builder().build(); 
		mAdView.loadAd(adRequest);
	
		/** 
		 * profile_type_spinner adapter item selected
		 */
		profile_type_spinner = (Spinner)findViewById(R.id.profile_type_spinner);
		profile_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				// Only stores the index; nothing is opened until the button is pressed.
				profile_type_to_open = pos;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		/**
		 * open_dealer_stock_profile_button opens the profile chosen in the spinner for the dealer with the given email
		 */
		open_dealer_stock_profile_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				// The whole click is ignored unless UtilityClass.isFormCompleted accepts the email
				// field for this screen.
				if(UtilityClass.isFormCompleted(OpenDealerStockProfile.this,R.id.dealer_email_edittext,R.string.dealer_email_address))
				{
					String dealer_email_address = dealer_email_edittext.getText().toString();
					// A malformed address ends the click with a short toast before any query runs.
					if(UtilityClass.isValidEmail(dealer_email_address)==false)
					{
						Toast.makeText(OpenDealerStockProfile.this, R.string.error_invalid_email_address , Toast.LENGTH_SHORT).show();
						return;
					}
					/**
					 * getting data from the dealer table
					 */
					
					String find_dealer_id_queryString;

					find_dealer_id_queryString = 
							"select " +
							"dealer.id,dealer.name " +
							"from dealer " +
							"where dealer.email=? limit 1 ;";
					// The address is bound as a query argument, so it is matched literally; limit
					// 1 returns at most one row even if several dealers share the address.
					Cursor cursor = mdb.rawQuery(find_dealer_id_queryString, new String[]{dealer_email_address});

					// An unknown address ends the click here, closing the cursor first.
					if(cursor.getCount()==0)
					{
						Toast.makeText(OpenDealerStockProfile.this, R.string.error_dealer_does_not_exist , Toast.LENGTH_SHORT).show();
						cursor.close();
						return;
					}
					String dealer_id="",dealer_name="";
					// With limit 1 and the empty case already handled, this loop runs exactly
					// once, filling id and name from columns 0 and 1.
					while (cursor.moveToNext())
					{
						 dealer_id = cursor.getString(0);  
						 dealer_name = cursor.getString(1);
					}
					cursor.close();
					/**
					 * Now open the intent according to the spinner position (profile_type_to_open variable)
					 */
					Intent intent = new Intent();
					// Spinner positions map by index: 0 opens StocksRegister, 1 InstallmentPlanner
					// and 2 InstallmentsRegister.
					switch(profile_type_to_open)
					{
						case 0:
							intent = new Intent(OpenDealerStockProfile.this,StocksRegister.class);break;
						case 1:
							intent = new Intent(OpenDealerStockProfile.this,InstallmentPlanner.class);break;
						case 2:
							intent = new Intent(OpenDealerStockProfile.this,InstallmentsRegister.class);break;
						default:
							break;
					}
					// Each target screen receives the same three string extras under these keys.
					intent.putExtra("dealer_id", dealer_id);
					intent.putExtra("dealer_name", dealer_name);
					intent.putExtra("dealer_email", dealer_email_address);
					startActivity(intent);
				}	
			}
		});
	}
    
    /**
     * Inflates the cash_register menu resource, which the other screens below also inflate;
     * returning true makes it shown.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cash_register,menu);
			return true;}
    /**
     * Navigation items start their screen and finish this one, so Back does not return here; the
     * paid-version, share, tutorial and about items leave this screen open. Every item, handled or
     * not, also reaches the superclass call at the end.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection     
			switch (item.getItemId())
			{
			case R.id.menu_get_paid_version:UtilityClass.get_paid_version(OpenDealerStockProfile.this, R.string.paid_version_package_name);break;
			
			case R.id.cash_register:startActivity(new Intent(OpenDealerStockProfile.this, CashRegister.class));OpenDealerStockProfile.this.finish();break;
			case R.id.daily_report:startActivity(new Intent(OpenDealerStockProfile.this, DailyIncomeReport.class));OpenDealerStockProfile.this.finish();break;
			case R.id.progress_graph_report:startActivity(new Intent(OpenDealerStockProfile.this, ProgressPlot.class));OpenDealerStockProfile.this.finish();break;
											
			case R.id.dealer_details_editor:startActivity(new Intent(OpenDealerStockProfile.this, DealerDetailsEditor.class));OpenDealerStockProfile.this.finish();break;
			case R.id.stockers_list:startActivity(new Intent(OpenDealerStockProfile.this, StockersList.class));OpenDealerStockProfile.this.finish();break;
			case R.id.installmenters_list:startActivity(new Intent(OpenDealerStockProfile.this, InstallmentersList.class));OpenDealerStockProfile.this.finish();break;
				
			case R.id.menu_receipt_editor:startActivity(new Intent(OpenDealerStockProfile.this, ReceiptEditor.class));OpenDealerStockProfile.this.finish();break;
				
			case R.id.update_barcode_number:startActivity(new Intent(OpenDealerStockProfile.this, UpdateBarcodeNumber.class));OpenDealerStockProfile.this.finish();break;
			case R.id.menu_settings:startActivity(new Intent(OpenDealerStockProfile.this, ApplicationSettings.class));OpenDealerStockProfile.this.finish();break;
				
			case R.id.menu_share:
				/**
				 * Open Facebook with the text to share
				 */
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT,OpenDealerStockProfile.this.getString(R.string.this_app_download_url));
				final PackageManager pm = OpenDealerStockProfile.this.getPackageManager();
				List<ResolveInfo> activityList =  pm.queryIntentActivities(shareIntent, 0);
				
				// Lists every activity that accepts plain-text ACTION_SEND and targets the first
				// whose class name contains "facebook" with an explicit component, so no chooser
				// appears; when none matches, a long toast asks the user to install that app.
				boolean facebook_is_installed = false;
				for(final ResolveInfo app : activityList) 
				{
					if ((app.activityInfo.name).contains("facebook")) 
					{
						facebook_is_installed = true;
						
						final ActivityInfo activity = app.activityInfo;
						final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
						shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						shareIntent.setComponent(name);
						startActivity(shareIntent);
						break;
					}
				}
				if(facebook_is_installed==false)Toast.makeText(OpenDealerStockProfile.this, R.string.please_install_facebook,Toast.LENGTH_LONG).show();
				break;
			case R.id.menu_our_apps:
				Intent intent =  new Intent(OpenDealerStockProfile.this, OtherApps.class);
				startActivity(intent);
				finish();
				break;
			case R.id.menu_application_tutorial:
				startActivity(new Intent(OpenDealerStockProfile.this, 
						PlayerViewDemoActivity.class));
				break;
			case R.id.menu_about:UtilityClass.messageBox(OpenDealerStockProfile.this, R.string.about_message);break;
			default:break;
			}
		
		// Reached after the switch for every item, so the superclass result is what the menu
		// framework receives.
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onDestroy()
	{
		// mdb is null when opening the database failed in onCreate
		if(mdb != null)mdb.close();
		super.onDestroy();
	}
}
