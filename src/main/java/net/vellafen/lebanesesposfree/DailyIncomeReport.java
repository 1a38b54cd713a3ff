/*
 * Shows three income totals for one calendar day: receipt sales, paid dealer stock and paid
 * installments, all read from the shared SQLite file. onCreate opens the database and returns
 * early with a toast if that fails. Otherwise it binds the three text views, computes the totals
 * for today and then sets up the date picker so each later date change recomputes all three. Each
 * total method takes a zero-based month, as Calendar and DatePicker give it. It turns the date
 * into a zero-padded year-month-day string, runs its query and writes a label, the date and the
 * sum into its own view.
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
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class DailyIncomeReport extends Activity {
	
	static String DBPATH = "LEBPOS/cashier.sqlite3" ;
	static String dbfile_path = Environment.getExternalStorageDirectory()+ File.separator+ DBPATH ;
	/**
	 * Stays null when opening fails, which onDestroy checks for.
	 */
	SQLiteDatabase mdb = null ;
	
	DatePicker vDatePicker ;
	
	TextView total_cash_register_income_tView ;
	TextView total_stocks_register_income_tView ;
	 TextView total_installments_register_income_tView ;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_report);
        
        try {
			   mdb = SQLiteDatabase.openOrCreateDatabase(dbfile_path, null);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(DailyIncomeReport.this, R.string.error_creating_database_file, Toast.LENGTH_LONG).show();
			return ;
		}
        
       AdView adView = (AdView) findViewById(R.id.adView);
        // Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
        
        vDatePicker = (DatePicker) findViewById(R.id.datepicker);
        total_cash_register_income_tView = (TextView)findViewById(R.id.today_total_cash_register_income) ;
        total_stocks_register_income_tView = (TextView)findViewById(R.id.today_total_stocks_register_income) ;
        total_installments_register_income_tView = (TextView) findViewById(R.id.today_total_installments_register_income);
        
        
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0; each total method adds one before it
        // formats the month.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        
        // Computed before vDatePicker.init so the views show today's totals even if the user never
        // touches the picker, since the listener fires only on changes.
        total_cash_register_income(year, month, day) ;
        total_stocks_register_income(year, month, day) ;
        total_installments_register_income(year, month, day);
        
        
        // The listener's parameters shadow the local year, month and day, so each callback works
        // on the picked date.
        vDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener(){

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				
				total_cash_register_income(year, monthOfYear, dayOfMonth) ;
				total_stocks_register_income(year, monthOfYear, dayOfMonth) ;
				total_installments_register_income(year, monthOfYear, dayOfMonth);
			}  	
        	
        });
        
	}
	
	public void total_installments_register_income(int year,int month,int day){
		
		String the_month ;
		String the_day ;
		// Turns the zero-based month into a calendar month. For example, (Y, 2, 7) becomes month
		// 3, padded to "03", and day "07", which gives Y-03-07.
		month++ ;
		
        if(month<=9){
        	the_month = "0"+month	;
        }else{
	    	the_month = month+"" ;
	    }
        
        if(day<=9){
	    	the_day  ="0"+day ;
	    }else{
	    	the_day = day+"" ;
	    }
        
		// payment_date is compared by exact text, so only rows stored in the same zero-padded
		// year-month-day form are counted.
		String sum_of_paid_installments_queryString = "select sum(installment_amount) from single_installment where is_paid=1 and payment_date ='"+year+"-"+the_month+"-"+the_day+"'";
	    Cursor cursor = mdb.rawQuery(sum_of_paid_installments_queryString, null);
	    
	    // An aggregate query without GROUP BY yields exactly one row, so this moveToNext lands on
	    // it even when no installments match.
	    cursor.moveToNext() ;
	    total_installments_register_income_tView.setText(R.string.total_installments_register_income);
	    // setText puts in the localized label, then append adds "(date) =" and the sum.
	    total_installments_register_income_tView.append("("+year+"-"+the_month+"-"+the_day+") ="+cursor.getDouble(0));
	    cursor.close();
	    
	}
	
	public void total_stocks_register_income(int year,int month,int day){
		
		String the_month ;
		String the_day ;
		month++ ;
		
        if(month<=9){
        	the_month = "0"+month	;
        }else{
	    	the_month = month+"" ;
	    }
        
        if(day<=9){
	    	the_day  ="0"+day ;
	    }else{
	    	the_day = day+"" ;
	    }
        
		// Same date handling as the installment total, but it sums price_at_request over paid
		// dealer_barcode rows whose date_paid text equals the chosen day.
		String sum_of_paid_stock_queryString = "select sum(price_at_request) from dealer_barcode where is_paid=1 and date_paid ='"+year+"-"+the_month+"-"+the_day+"'";
	    Cursor cursor = mdb.rawQuery(sum_of_paid_stock_queryString, null);
	    
	    cursor.moveToNext() ;
	    total_stocks_register_income_tView.setText(R.string.total_stocks_register_income);
	    total_stocks_register_income_tView.append("("+year+"-"+the_month+"-"+the_day+") ="+cursor.getDouble(0));
	    cursor.close();
	    
	}
	
	public void total_cash_register_income(int year,int month,int day){
		
		 String the_month ;
		 String the_day ;
		 month++ ;
		 
		 if(month<=9){
			 the_month = "0"+month	;
		 }else{
			 the_month = month+"" ;
		 }
	        
	     if(day<=9){
		     the_day  ="0"+day ;
		 }else{
		     the_day = day+"" ;
		 }
		
		
		 // Timestamps are compared as text against the first and last second of the day, so this
		 // range selects the day only when timestamps are stored as "yyyy-MM-dd HH:mm:ss".
		 String one_day_receipts_queryString = "select receipt.id from receipt where receipt.timestamp >= '"+year+"-"+the_month+"-"+the_day+" 00:00:00' and receipt.timestamp <='"+year+"-"+the_month+"-"+the_day+" 23:59:59'" ;
		 Cursor cursor = mdb.rawQuery(one_day_receipts_queryString, null);
		 String receipt_id ;
		 
		 // Seeds the clause with rcpt_id=-1 so every receipt id can be appended as " OR ..." with
		 // no first-item check. Receipts 4 and 9 give "rcpt_id=-1  OR rcpt_id=4 OR rcpt_id=9".
		 // With no receipts that day, only rcpt_id -1 is matched.
		 String where_clause="where receipt_barcode.rcpt_id=-1 " ;
		 while(cursor.moveToNext()){
			 
			 receipt_id = cursor.getString(0) ;
			 
			 where_clause+=" OR receipt_barcode.rcpt_id="+receipt_id ;
			
		 }
		 cursor.close();
		 
		 String total_income_queryString = "select sum(barcode_price) from receipt_barcode "+where_clause ;
		 
		 cursor = mdb.rawQuery(total_income_queryString, null);
		 
		 // Starts at 0.0, and the single aggregate row then overwrites it.
		 double total_income = 0.0 ;
		 while(cursor.moveToNext()){
			 
			 total_income= cursor.getDouble(0) ; 
		 }
		 cursor.close();
		 				
		 total_cash_register_income_tView.setText(getString(R.string.total_cash_register_income)+ "("+ year+"-"+the_month+"-"+the_day+")"+" ="+total_income); 
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Uses the same menu resource as the other screens in this document.
		getMenuInflater().inflate(R.menu.cash_register, menu);
		return true;
		
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {

	    // Most entries start another screen and finish this one. The paid-version, share, tutorial
	    // and about entries leave this screen open.
	    switch( item.getItemId() ) {
	    
	    case R.id.menu_get_paid_version:
	    	  
	    	  UtilityClass.get_paid_version(this, R.string.paid_version_package_name) ;
	    	  break ;
	    	  
	        case R.id.cash_register:
	        	Intent cash_register_intent = new Intent(DailyIncomeReport.this,CashRegister.class);
	   			startActivity(cash_register_intent);
	   			finish() ;
	   			break;
	   			
	   			
	        case R.id.progress_graph_report:
	        	Intent sales_and_benefit_report_intent = new Intent(DailyIncomeReport.this,ProgressPlot.class);
	   			startActivity(sales_and_benefit_report_intent);
	   			finish() ;
	   			break;
	   			
	   			
	   		case R.id.dealer_details_editor:
	   			
	   			 Intent dealer_details_editor_intent = new Intent(DailyIncomeReport.this,DealerDetailsEditor.class);
	   		     startActivity(dealer_details_editor_intent);
	   			 finish() ;
	   			 break ;
	   		
	   			
	   		case R.id.open_dealer_stock_profile:
	   			
	   			Intent open_dealer_stock_profile_intent = new Intent(DailyIncomeReport.this,OpenDealerStockProfile.class);
	   		    startActivity(open_dealer_stock_profile_intent);
	   			finish() ;
	   			break ;
	   			
	   		case R.id.stockers_list:
	   			
	   			Intent stockers_list_intent = new Intent(DailyIncomeReport.this,StockersList.class);
	   		    startActivity(stockers_list_intent);
	   			finish() ;
	   			break ;
	   			
	   		case R.id.installmenters_list:
	   			
	   			Intent installmenters_list_intent = new Intent(DailyIncomeReport.this,InstallmentersList.class);
	   		    startActivity(installmenters_list_intent);
	   			finish() ;
	   			break ;
	   			
	   		case R.id.menu_receipt_editor:
	   			
	   			Intent receipt_editor_intent = new Intent(DailyIncomeReport.this,ReceiptEditor.class);
	   		    startActivity(receipt_editor_intent);
	   			finish() ;
	   			break ;
	   			
	   		case R.id.update_barcode_number:
	   			
	   			 Intent update_barcode_number_intent = new Intent(DailyIncomeReport.this,UpdateBarcodeNumber.class);
	   		     startActivity(update_barcode_number_intent);
	   			 finish() ;
	   			 break ;
	   			 
	   		case R.id.menu_settings:
	   			
	   			 Intent application_settings_intent = new Intent(DailyIncomeReport.this,ApplicationSettings.class);
	   		     startActivity(application_settings_intent);
	   			 finish() ;
	   			 break ;
	   			 
	   		 case R.id.menu_share:
	    	    	
	    	    	  Intent sendIntent = new Intent() ;
	    	    	  sendIntent.setAction(Intent.ACTION_SEND);
	    	    	  sendIntent.setType("text/plain");
	    	    	  sendIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.this_app_download_url));
	    	    	  
	    	    	  PackageManager pm = getPackageManager();
                      // Lists the activities that accept a plain-text send. The loop launches only
                      // the first one whose class name contains the checked substring, and targets
                      // it directly by component name.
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
	   			  
	    	    	  // Unlike most menu entries, this one does not finish, so back returns here.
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
