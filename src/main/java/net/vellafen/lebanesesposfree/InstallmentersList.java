/*
 * Lists dealers who still owe unpaid installments. It reads them from an SQLite file on external
 * storage and draws one table row per dealer with name, email, telephone, address and unpaid
 * total. onCreate opens the database and fills the table with no filter, then rebuilds it on every
 * keystroke in the search box by passing a LIKE clause to build_installmenters_list. Each row's
 * Edit cell has a generated view id that dealer_id_list maps back to the dealer id, which its
 * click handler sends to InstallmentsRegister. The email and telephone cells load a stored message
 * from the settings table and hand it to UtilityClass for sending, while the options menu switches
 * to other screens.
 */
package net.vellafen.lebanesesposfree;

import android.annotation.SuppressLint;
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
public class InstallmentersList extends Activity {
	static String DBPATH="LEBPOS/cashier.sqlite3";
	/**
	 * Built once when the class loads, as the external storage root, the platform separator and
	 * DBPATH joined together.
	 */
	static String dbfile_path=Environment.getExternalStorageDirectory()+File.separator+DBPATH;
	/**
	 * Opened in onCreate and closed in onDestroy, and left null when opening fails.
	 */
	SQLiteDatabase mdb=null;
	TableLayout installmenters_tablelist;
	/**
	 * Maps the generated view id of each Edit cell to that row's dealer id string. Entries are
	 * only ever added in this class, including on every rebuild.
	 */
	Map<Integer,String> dealer_id_list=new HashMap<Integer, String>();
	EditText search_keyword; 
	/**
	 * Rebuilds the whole table. p_condition is pasted into the WHERE clause just before "group
	 * by", so it must be empty or begin with "and". The inner query sums unpaid installments per
	 * dealer, and the outer one keeps totals above zero; for example, unpaid amounts of 100 and
	 * 250 give one row with total 350.
	 */
	public void build_installmenters_list(String p_condition){
		String installmenters_list_queryString="select * from (SELECT " +
				"dealer.id, " +
				"dealer.name, " +
				"dealer.email,dealer.telephone," +
				"dealer.address," +
				"sum(single_installment.installment_amount) as total " +
				"from dealer,dealer_installment_plans,single_installment " +
				"WHERE dealer.id=dealer_installment_plans.dealer_id and installment_plan_id=installment_plan_id_fk and is_paid=0 "+p_condition +
				" group by dealer.id ) where total >0"; 
		Cursor cursor=mdb.rawQuery(installmenters_list_queryString,null);
		int table_row_index=0;
	     // The index stays 0, so each pass removes the current first child until none is left.
	     // This clears rows from the previous build before new ones are added.
	     while(installmenters_tablelist.getChildAt(table_row_index)!=null){
	    	 installmenters_tablelist.removeViewAt(table_row_index);
	    }
		// Column positions follow the inner select: 0 id, 1 name, 2 email, 3 telephone, 4 address,
		// 5 total.
		while(cursor.moveToNext()){

			TableRow tr = new TableRow(this);
			// The six cells each carry weight 10, so a sum of 60 splits the spare row width evenly
			// among them.
			tr.setWeightSum(60);
			tr.setId(UtilityClass.generateViewId());
			TableRow.LayoutParams trlp= new TableRow.LayoutParams();
			trlp.setMargins(0, 50, 0, 50);
			tr.setLayoutParams(trlp);
			
			TextView dealer_id_tv = new TextView(this);
			int dealer_id_tv_view_id=UtilityClass.generateViewId();
			dealer_id_tv.setId(dealer_id_tv_view_id); 
			// The cell shows a fixed label rather than the id, so the id is stored under the
			// cell's view id for the click handler to find.
			dealer_id_list.put(dealer_id_tv_view_id, cursor.getString(0));
			dealer_id_tv.setText(R.string.edit);
			dealer_id_tv.setLayoutParams(new TableRow.LayoutParams (
					TableRow.LayoutParams.WRAP_CONTENT, 
					TableRow.LayoutParams.WRAP_CONTENT, 
					10 
					));

			dealer_id_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilityClass.blink(v);
					Intent intent = new Intent(InstallmentersList.this, InstallmentsRegister.class);
					// The handler looks up the id by the clicked view's id, so each row opens its
					// own dealer.
					intent.putExtra("dealer_id", dealer_id_list.get(v.getId()));
					startActivity(intent);
					InstallmentersList.this.finish();
					
				}
			});


			TextView dealer_name_tv = new TextView(this);
			dealer_name_tv.setText(cursor.getString(1));
			dealer_name_tv.setLayoutParams(new TableRow.LayoutParams (
					TableRow.LayoutParams.WRAP_CONTENT, 
					TableRow.LayoutParams.WRAP_CONTENT, 
					10 
					));
			TextView dealer_email_tv = new TextView(this);
			dealer_email_tv.setText(cursor.getString(2));
						dealer_email_tv.setLayoutParams(new TableRow.LayoutParams (
					TableRow.LayoutParams.WRAP_CONTENT, 
					TableRow.LayoutParams.WRAP_CONTENT, 
					10 
					));

						dealer_email_tv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								UtilityClass.blink(v);
								// The cell's text is the email from column 2 and is used as the
								// recipient.
								String dealer_email_address=((TextView)v).getText().toString();
								String custom_message_to_dealer_queryString="select settings.app_value from settings where settings.name='custom_message_to_dealer' ";
								Cursor settings_cursor=mdb.rawQuery(custom_message_to_dealer_queryString, null);
								String custom_message_to_dealer = "";
								// When several settings rows match, the last one wins; when none
								// match, the message stays empty.
								while(settings_cursor.moveToNext()){
									custom_message_to_dealer=settings_cursor.getString(0);
								}
								settings_cursor.close();
								UtilityClass.email_results(InstallmentersList.this,custom_message_to_dealer,dealer_email_address) ;
							}
						});
			TextView dealer_phone_number_tv = new TextView(this);
			dealer_phone_number_tv.setText(cursor.getString(3));
			dealer_phone_number_tv.setLayoutParams(new TableRow.LayoutParams (
					TableRow.LayoutParams.WRAP_CONTENT, 
					TableRow.LayoutParams.WRAP_CONTENT, 
					10 
					));
			dealer_phone_number_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilityClass.blink(v);
					// The cell's text is the telephone from column 3 and is used as the SMS
					// number.
					String dealer_phone_number=((TextView)v).getText().toString();
					String custom_message_to_dealer_queryString="select settings.app_value from settings where settings.name='custom_message_to_dealer' ";
					Cursor settings_cursor=mdb.rawQuery(custom_message_to_dealer_queryString, null);
					String custom_message_to_dealer = "";
					// Same lookup as the email handler: the last matching value is used, or an
					// empty message if there is none.
					while(settings_cursor.moveToNext()){
						custom_message_to_dealer=settings_cursor.getString(0);
					}
					settings_cursor.close();
					UtilityClass.sms_results(InstallmentersList.this, custom_message_to_dealer, dealer_phone_number);
				}
			});
			TextView dealer_address_tv = new TextView(this);
			dealer_address_tv.setText(cursor.getString(4));
			dealer_address_tv.setLayoutParams(new TableRow.LayoutParams (
					TableRow.LayoutParams.WRAP_CONTENT, 
					TableRow.LayoutParams.WRAP_CONTENT, 
					10 
					));
			TextView dealer_total_installment_tv= new TextView(this);
			// Shows the sum as the string SQLite returns for column 5.
			dealer_total_installment_tv.setText(cursor.getString(5));
			dealer_total_installment_tv.setLayoutParams(new TableRow.LayoutParams (
					TableRow.LayoutParams.WRAP_CONTENT, 
					TableRow.LayoutParams.WRAP_CONTENT, 
					10 
					));
			// The order of these calls sets the column order: Edit, name, email, telephone,
			// address, total.
			tr.addView(dealer_id_tv);
			tr.addView(dealer_name_tv);
			tr.addView(dealer_email_tv);
			tr.addView(dealer_phone_number_tv);
			tr.addView(dealer_address_tv);
			tr.addView(dealer_total_installment_tv);
			installmenters_tablelist.addView(tr);
		}
		cursor.close();

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Creates the file if it is absent. On failure the method returns before
			// setContentView, so no layout is shown and mdb stays null.
			mdb=SQLiteDatabase.openOrCreateDatabase(dbfile_path, null);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error_creating_database_file, Toast.LENGTH_LONG).show();
			return;
		}
		this.setContentView(R.layout.installmenters_list);
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		this.installmenters_tablelist=(TableLayout)findViewById(R.id.installmenters_tablelist);
		// An empty condition lists every dealer with a positive unpaid total.
		String p_condition="";
		this.build_installmenters_list(p_condition);
		this.search_keyword=(EditText)findViewById(R.id.search_keyword);
		// Every text change rebuilds the whole table from the database.
		this.search_keyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// quotes are doubled so the keyword stays inside the SQL string literal
				String keyword=s.toString().replace("'", "''");
				String p_condition="";
				// Clearing the box sends an empty condition and restores the full list. Typing
				// "ab" matches dealers whose name, email or telephone contains "ab".
				if(keyword.length()!=0){
					p_condition = "and (dealer.name like '%"+keyword+"%'"
								    +" or dealer.email like '%"+keyword+"%'"
							        +" or dealer.telephone like '%"+keyword+"%') ";
				}
				InstallmentersList.this.build_installmenters_list(p_condition);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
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
	public boolean onOptionsItemSelected(MenuItem item) {
		// Most choices finish this screen after starting the next one; the tutorial, about and
		// paid-version items leave it open.
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(InstallmentersList.this,ApplicationSettings.class));
			this.finish();
			break;
		case R.id.menu_about:
			UtilityClass.messageBox(this, R.string.about_message);
			break;
		case R.id.menu_receipt_editor:
			startActivity(new Intent(this,ReceiptEditor.class));
			this.finish();
			break;

		case R.id.menu_application_tutorial:

			Intent intent=new Intent(this,PlayerViewDemoActivity.class);
			startActivity(intent);
			break;

		case R.id.menu_our_apps:

			Intent intent1=new Intent(this,OtherApps.class);
			startActivity(intent1);
			finish();
			break;

		case R.id.menu_share:
			// Sends the download URL text to the first resolved activity whose class name contains
			// "facebook", or shows a toast when none does.
			Intent shareIntent=new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.this_app_download_url));
			PackageManager pm=this.getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
			boolean facebook_is_installed=false;
			for(final ResolveInfo app : activityList) {
			    if ((app.activityInfo.name).contains("facebook")) {
			    	facebook_is_installed=true;
			        final ActivityInfo activity = app.activityInfo;
			        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
			        // The launcher category, new-task flags and explicit component aim the intent
			        // at that one activity instead of a chooser.
			        shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			        shareIntent.setComponent(name);
			        startActivity(shareIntent);
			        break;
			    }
			}
			if(facebook_is_installed==false){
				Toast.makeText(this, R.string.please_install_facebook, Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.cash_register:
			startActivity(new Intent(this,CashRegister.class));
			this.finish();
			break;
			
		case R.id.daily_report:
			this.startActivity(new Intent(this,DailyIncomeReport.class));
			finish();
			break;
			
		case R.id.open_dealer_stock_profile:
			startActivity(new Intent(this,OpenDealerStockProfile.class));
			this.finish();
			break;
		case R.id.update_barcode_number:
			startActivity(new Intent(this,UpdateBarcodeNumber.class));
			this.finish();
			break;
		case R.id.stockers_list:
			startActivity(new Intent(this,StockersList.class));
			this.finish();
			break;
		case R.id.menu_get_paid_version:
			UtilityClass.get_paid_version(this, R.string.paid_version_package_name);
			break;
		case R.id.dealer_details_editor:
			startActivity(new Intent(this,DealerDetailsEditor.class));
			finish();
			break;
		case R.id.progress_graph_report:
			startActivity(new Intent(this,ProgressPlot.class));
			finish();
			break;
			
		}
		// Handled items still go on to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// mdb is null when opening the database failed in onCreate
		if(mdb!=null)
			mdb.close();
		super.onDestroy();
	}
}
