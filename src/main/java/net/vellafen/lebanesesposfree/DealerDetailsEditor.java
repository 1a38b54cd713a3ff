/*
 * Looks up, creates and updates a dealer's contact details in the dealer table of the shared
 * SQLite file. The user first enters an email and presses open. The lookup always enables save:
 * when a dealer with that email exists it fills the fields and locks the email box, and when none
 * exists it clears dealer_id. Save checks the form and writes the row with REPLACE INTO, using the
 * found id to overwrite that row or leaving the id out to insert. It then resets the form for the
 * next lookup. The two click handlers share state through the dealer_* fields, so save depends on
 * what the last lookup stored.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

public class DealerDetailsEditor extends Activity {
	
    static String DBPATH = "LEBPOS/cashier.sqlite3" ;
	static String dbfile_path = Environment.getExternalStorageDirectory()+ File.separator+ DBPATH ;
	SQLiteDatabase mdb = null ;
	
	Button open_dealer_profile_button ;
	Button save_dealer_profile_button ;
	EditText dealer_name_edittext ;
	EditText dealer_email_edittext ;
	EditText dealer_phone_number_edittext ;
	EditText dealer_home_address_edittext ;
	
	/**
	 * Filled by a successful lookup and emptied by one that finds nothing. While empty, a save
	 * inserts without an id.
	 */
	String dealer_id="" ;
	String dealer_name="" ;
	String dealer_email_address="" ;
	String dealer_phone_number="" ;
	String dealer_home_address="" ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dealer_details_editor);
		
        AdView adView = (AdView) findViewById(R.id.adView);
        // Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
       
        dealer_phone_number_edittext = (EditText) findViewById(R.id.dealer_phone_number_edittext) ;
        dealer_email_edittext = (EditText) findViewById(R.id.dealer_email_edittext) ; 
        dealer_name_edittext = (EditText) findViewById(R.id.dealer_name_edittext) ;
        dealer_home_address_edittext = (EditText) findViewById(R.id.dealer_home_address_edittext) ;
        open_dealer_profile_button = (Button) findViewById(R.id.open_dealer_profile_button) ;
        save_dealer_profile_button = (Button) findViewById(R.id.save_dealer_profile_button) ;
		// Opens the file read-write; without the CREATE_IF_NECESSARY flag, SQLiteDatabase does not
		// create a missing file here.
		mdb = SQLiteDatabase.openDatabase(dbfile_path, null, SQLiteDatabase.OPEN_READWRITE);
        
		open_dealer_profile_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Kept in the field because the save handler reuses this value instead of reading
				// the email box again.
				dealer_email_address = dealer_email_edittext.getText().toString();
				// An invalid email stops here, before the query, and save stays in whatever state
				// it had.
				if(!UtilityClass.isValidEmail(dealer_email_address)){
					 Toast.makeText(DealerDetailsEditor.this, R.string.error_invalid_email_address, Toast.LENGTH_SHORT).show();
					 return ;
				 }
				
				String find_dealer_queryString="select dealer.id  , dealer.name, dealer.email, dealer.telephone, dealer.address  from dealer where email=? limit 1";
				Cursor cursor = mdb.rawQuery(find_dealer_queryString,new String[]{dealer_email_address});
				// Save is enabled after any lookup that passes the email check, whether or not a
				// dealer was found, so an unknown email goes on to create a new row.
				save_dealer_profile_button.setEnabled(true);
				if(cursor.getCount()==0){
					
					Toast.makeText(DealerDetailsEditor.this, R.string.dealer_profile_does_not_exist, Toast.LENGTH_LONG).show();
					// Clearing the id makes the next save use the statement without an id column.
					dealer_id="" ;
					cursor.close();
					
				}else{
					
					// The query has limit 1, so this loop runs at most once, copying the row into
					// the fields before the views are filled.
					while(cursor.moveToNext()){
						
						dealer_id=cursor.getString(0) ;
						dealer_name= cursor.getString(1) ;
						dealer_email_address = cursor.getString(2) ;
						dealer_phone_number = cursor.getString(3) ;
						dealer_home_address = cursor.getString(4) ;
						
					}
					
					dealer_email_edittext.setText(dealer_email_address);
					// Locks the email box so the shown address matches dealer_email_address, which
					// is the value save writes.
					dealer_email_edittext.setEnabled(false);
					dealer_name_edittext.setText(dealer_name);
					dealer_phone_number_edittext.setText(dealer_phone_number);
					dealer_home_address_edittext.setText(dealer_home_address);
					cursor.close();
				}
				
			}
			
		});
		
		save_dealer_profile_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Parallel arrays: the i-th view id pairs with the i-th label string, so both must
				// stay in the same order.
				int[] view_ids = { R.id.dealer_email_edittext,R.id.dealer_name_edittext,R.id.dealer_phone_number_edittext,
						R.id.dealer_home_address_edittext } ;
				int[] view_names = {R.string.dealer_email_address,R.string.dealer_name,R.string.dealer_phone_number,
						R.string.dealer_home_address} ;
				
				// Returns with nothing written when the form check fails.
				if(!UtilityClass.isFormCompleted(DealerDetailsEditor.this, view_ids, view_names)){
					
					return ; // form is not completed
				}
				
				// Single quotes are doubled because these values are joined into SQL string
				// literals; for example, a'b becomes 'a''b'.
				dealer_phone_number = dealer_phone_number_edittext.getText().toString().replace("'","''"); //escaping single quotes
				dealer_name = dealer_name_edittext.getText().toString().replace("'","''"); //escaping single quotes
    		    dealer_home_address = dealer_home_address_edittext.getText().toString().replace("'","''"); //escaping single quotes
				
				// Checks the email kept from the lookup, not a fresh read of the box.
				if(!UtilityClass.isValidEmail(dealer_email_address)){
					 Toast.makeText(DealerDetailsEditor.this, R.string.error_invalid_email_address, Toast.LENGTH_SHORT).show();
					 return ;
				 }
				
				// Escapes a separate copy, so dealer_email_address keeps the unescaped text.
				String escaped_email_address = dealer_email_address.replace("'","''");
				// Without an id, REPLACE INTO inserts a new row; SQLite first deletes any existing
				// row that the new one would clash with on a unique or primary key.
				String save_dealer_details_queryString = "Replace into dealer(name,address,email,telephone)  values('"+
				dealer_name+ "','"+dealer_home_address+"','"+escaped_email_address+"','"+dealer_phone_number+"');" ;
				
				// With the id from a lookup, REPLACE removes the row that has this id and writes
				// the new values under the same id, which acts as an update.
				if(dealer_id.length()!=0){
					
					save_dealer_details_queryString="Replace into dealer(id,name,address,email,telephone)  values("+
					dealer_id+",'"+dealer_name+"','"+dealer_home_address+"','"+escaped_email_address+"','"+dealer_phone_number+"');" ;

				}
				
				mdb.execSQL(save_dealer_details_queryString);
				
				// Clears and unlocks the form and disables save, so a new lookup is needed before
				// the next save. dealer_id keeps its value until that lookup sets or clears it.
				dealer_email_edittext.setText("");
				dealer_name_edittext.setText("") ;
				dealer_phone_number_edittext.setText("");
				dealer_home_address_edittext.setText("");
				dealer_email_edittext.setEnabled(true);
				save_dealer_profile_button.setEnabled(false);
				
			}
			
		});

	}
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		
		// Uses the same menu resource as the daily report screen.
		getMenuInflater().inflate(R.menu.cash_register, menu);
		return true;
		
	 }
	
	 
	 @Override
	 public boolean onOptionsItemSelected( MenuItem item ) {

	    // Most entries start another screen and finish this one. The paid-version, share, tutorial
	    // and about entries keep this screen open.
	    switch( item.getItemId() ) {
	    
	        case R.id.cash_register:
	        	Intent cash_register_intent = new Intent(DealerDetailsEditor.this,CashRegister.class);
	   			startActivity(cash_register_intent);
	   			finish() ;
	   			break;
	   			
	   		case R.id.menu_get_paid_version:
		    	  
		    	  UtilityClass.get_paid_version(this, R.string.paid_version_package_name) ;
		    	  break ;
	   			
	        case R.id.daily_report:   			
	        	
	        	Intent daily_report_intent = new Intent(DealerDetailsEditor.this,DailyIncomeReport.class);
	   			startActivity(daily_report_intent);
	   			finish() ;
	   			break;
	   			
	        	
	        case R.id.progress_graph_report:
	        	Intent sales_and_benefit_report_intent = new Intent(DealerDetailsEditor.this,ProgressPlot.class);
	   			startActivity(sales_and_benefit_report_intent);
	   			finish();
	   			break;
	   			
	   			
	   		case R.id.open_dealer_stock_profile:
	   			
	   			Intent open_dealer_stock_profile_intent = new Intent(DealerDetailsEditor.this,OpenDealerStockProfile.class);
	   		    startActivity(open_dealer_stock_profile_intent);
	   			finish();
	   			break ;
	   			
	   		case R.id.stockers_list:
	   			
	   			Intent stockers_list_intent = new Intent(DealerDetailsEditor.this,StockersList.class);
	   		    startActivity(stockers_list_intent);
	   			finish();
	   			break ;
	   			
	   		case R.id.installmenters_list:
	   			
	   			Intent installmenters_list_intent = new Intent(DealerDetailsEditor.this,InstallmentersList.class);
	   		    startActivity(installmenters_list_intent);
	   			finish();
	   			break ;
	   			
	   		case R.id.menu_receipt_editor:
	   			
	   			Intent receipt_editor_intent = new Intent(DealerDetailsEditor.this,ReceiptEditor.class);
	   		    startActivity(receipt_editor_intent);
	   			finish();
	   			break ;
	   			
	   		case R.id.update_barcode_number:
	   			
	   			 Intent update_barcode_number_intent = new Intent(DealerDetailsEditor.this,UpdateBarcodeNumber.class);
	   		     startActivity(update_barcode_number_intent);
	   			 finish() ;
	   			 break ;
	   			 
	   			 
	   		case R.id.menu_settings:
	   			
	   			Intent application_settings_intent = new Intent(DealerDetailsEditor.this,ApplicationSettings.class);
	   		    startActivity(application_settings_intent) ;
	   			finish() ;
	   			break ;
	   			
	   		 case R.id.menu_share:
	    	    	
	    	    	  Intent sendIntent = new Intent() ;
	    	    	  sendIntent.setAction(Intent.ACTION_SEND);
	    	    	  sendIntent.setType("text/plain");
	    	    	  sendIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.this_app_download_url));
	    	    	  
	    	    	  PackageManager pm = getPackageManager();
                      // Lists the activities that accept a plain-text send. The loop starts only
                      // the first one whose class name contains the checked substring, targeting
                      // it by component name.
                      List<ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);
                      boolean facebook_is_installed =false ;
                      for (final ResolveInfo app : activityList) {
                    	  
                          if (app.activityInfo.name.contains("facebook")) {
                              facebook_is_installed =true ;
                        	  final ActivityInfo  activity = app.activityInfo;
                              final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                              
                              sendIntent.addCategory(Intent.CATEGORY_LAUNCHER );
                              sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                              sendIntent.setComponent(name);
                              startActivity(sendIntent);
                              break;
                          }
                      }
                         
                      // When no activity matched, nothing is sent and only this toast appears.
                      if(!facebook_is_installed){
                    	  Toast.makeText(this, R.string.please_install_facebook, Toast.LENGTH_LONG).show() ;
                      }
	    	    	  
	    	     break ;
	    	     
	    	  case R.id.menu_our_apps:
	    	    	  
	    	    	  Intent other_apps = new Intent(this,OtherApps.class);
	    	    	  startActivity(other_apps);
	    	    	  finish() ;
	    	     break ;
	   			
	   		  case R.id.menu_application_tutorial:
	   			  
	    	    	  // No finish here, so back returns to this editor.
	    	    	  startActivity(new Intent(this,PlayerViewDemoActivity.class)); 
	    	     break ;
	    	     
	    	  case R.id.menu_about:
	   			
	    		  UtilityClass.messageBox(this, R.string.about_message) ;
	    	}
	        
	    // Each handled case still returns the superclass result rather than true.
	    return super.onOptionsItemSelected(item);
	  }

	 @Override
	 public void onDestroy(){
		// mdb is null when opening the database failed in onCreate
		if(mdb != null)
			mdb.close();
		super.onDestroy();
	 }
	
	 
}
