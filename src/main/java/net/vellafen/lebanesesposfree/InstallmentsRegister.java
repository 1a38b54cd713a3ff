/*
 * Shows one dealer's open installment plans from a SQLite file on external storage as table rows
 * with a running total due, and lets the user delete plans, mark them paid or open one for
 * editing. onCreate opens the database, binds the views and calls lookup_installment_profile with
 * the dealer id passed in the intent. That method rebuilds the rows and three maps keyed by each
 * row's generated view id, which the row dialog and the two bulk buttons use to find plan ids and
 * amounts. Each change runs its SQL and updates the maps, the rows and installment_total_due in
 * the same handler, so the shown total follows the rows on screen. The options menu moves to other
 * screens or shares a download link.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Silences the lint hint to use SparseArray for the Integer-keyed HashMaps declared below.
 */
@SuppressLint("UseSparseArrays")
public class InstallmentsRegister extends Activity {
	/**
	 * Opened in onCreate and closed in onDestroy; it stays null if opening fails, and onCreate
	 * then returns before any view or listener is set up.
	 */
	SQLiteDatabase mdb=null;
	static String DBPATH = "LEBPOS/cashier.sqlite3";
	/**
	 * Computed once when the class loads, as the external storage root followed by a separator and
	 * DBPATH.
	 */
	static String dbfile_path=Environment.getExternalStorageDirectory()+File.separator+DBPATH;
	/**
	 * Maps a row's view id to the installment_plan_id that row shows; the row click handlers and
	 * the bulk buttons read plan ids from here.
	 */
	Map<Integer, Integer> dealer_installment_records=new HashMap<Integer, Integer>();
	/**
	 * Keyed by the same row view id, holding the price_at_request read for that plan; entries are
	 * added and removed together with the other two maps.
	 */
	Map<Integer, Double> dealer_installment_record_price_at_request=new HashMap<Integer, Double>();
	/**
	 * Keyed by row view id, holding the summed unpaid amount of that plan, which is subtracted
	 * from installment_total_due when the row is removed.
	 */
	Map<Integer, Double> dealer_installment_amount=new HashMap<Integer, Double>();
	/**
	 * Sum of the amounts in dealer_installment_amount for the rows on screen; reset by lookup and
	 * by both bulk buttons, reduced by the per-row actions.
	 */
	double installment_total_due=0;
	String dealer_id="";
	TableLayout installment_register_tablelist;
	Button add_item_Button;
	EditText barcode_number_EditText;
	TextView display_total_installment_textview;
	Button delete_all_items_from_installment_profile_btn;
	Button move_all_items_to_paid_btn;

	/**
	 * Rebuilds the screen for one dealer: resets the total and maps, removes old rows, then adds
	 * one clickable row per plan that still has unpaid installments and shows the new total.
	 */
	public void lookup_installment_profile(String p_dealer_id){
		installment_total_due=0;
		// the maps are rebuilt from the rows read below
		dealer_installment_records.clear();
		dealer_installment_record_price_at_request.clear();
		dealer_installment_amount.clear();
		// The first child of the table is kept; removing index 1 repeatedly shifts the next child
		// into that slot until none is left.
		int table_row_index=1;
		while(installment_register_tablelist.getChildAt(table_row_index)!=null){
			installment_register_tablelist.removeViewAt(table_row_index);

		}

		// Grouping by plan makes column 3 the sum of that plan's unpaid installments; a plan whose
		// installments are all paid gets no row. Columns are read below by index 0 to 4.
		String query_dealer_purchases=
				"select installment_plan_id, "
						+ "item_barcode, "
						+ "price_at_request, "
						+ "sum(installment_amount), "
						+ "request_date from dealer_installment_plans,single_installment where dealer_installment_plans.dealer_id = ? and installment_plan_id=installment_plan_id_fk and is_paid=0 group by installment_plan_id "
								+ "order by "
								+ "request_date, "
								+ "item_barcode";
		Cursor cursor=mdb.rawQuery(query_dealer_purchases, new String[]{String.valueOf(p_dealer_id)});
		// With no matching plans a toast is shown and the total text is not rewritten here.
		if(cursor.getCount()!=0)
		{
			while(cursor.moveToNext()){
				String item_barcode=cursor.getString(1);
				String query_description="select description from item where barcodenumber=?";
				// One lookup per plan row; if several items share the barcode the last description
				// read wins, and with none the description stays empty.
				Cursor sub_cursor= mdb.rawQuery(query_description, new String[]{item_barcode});
				String item_description="";
				while(sub_cursor.moveToNext()){
					item_description=sub_cursor.getString(0);
				}
				sub_cursor.close();
				double price_at_request=cursor.getDouble(2);
				double installment_amount_still_to_pay=cursor.getDouble(3);
				installment_total_due+=installment_amount_still_to_pay;
				String request_date=cursor.getString(4);


				TableRow tr=new TableRow(InstallmentsRegister.this);
				tr.setWeightSum(100);
				// The generated id is the key for all three maps, so a click handler can find its
				// plan from v.getId().
				tr.setId(UtilityClass.generateViewId());
				tr.setPadding(0, 0, 0, 10);
				TableRow.LayoutParams trlp=new TableRow.LayoutParams();
				trlp.setMargins(0, 0, 0, 10);
				tr.setLayoutParams(trlp);
				// Plan id and amounts are stored under the row id before the row is added, so a
				// click can look them up.
				int installment_plan_id=cursor.getInt(0);
				dealer_installment_records.put(tr.getId(),installment_plan_id);
				dealer_installment_record_price_at_request.put(tr.getId(),price_at_request);
				dealer_installment_amount.put(tr.getId(),installment_amount_still_to_pay);

				TextView column0 = new TextView(InstallmentsRegister.this);
				column0.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT, 25f));
				// Column 0 is a fixed label; clicks are handled by the whole row, not this cell.
				column0.setText(R.string.edit);
				tr.addView(column0, 0);

				TextView column1 = new TextView(InstallmentsRegister.this);
				column1.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT, 25f));
				column1.setText(cursor.getString(1));
				tr.addView(column1, 1);

				TextView column2 = new TextView(InstallmentsRegister.this);
				column2.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT, 25f));
				column2.setText(item_description);
				tr.addView(column2, 2);

				TextView column3 = new TextView(InstallmentsRegister.this);
				column3.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT, 25f));
				// Column 3 shows price_at_request and column 4 the summed unpaid amount, both as
				// text from the cursor.
				column3.setText(cursor.getString(2));
				tr.addView(column3, 3);

				TextView column4 = new TextView(InstallmentsRegister.this);
				column4.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT, 25f));
				column4.setText(cursor.getString(3));
				tr.addView(column4, 4);

				TextView column5 = new TextView(InstallmentsRegister.this);
				column5.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT, 25f));
				column5.setText(request_date);
				tr.addView(column5, 5);


				// v is the clicked row; all three dialog buttons use its id to reach the plan.
				tr.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(InstallmentsRegister.this);
						builder.setTitle(R.string.important);
						builder.setMessage(R.string.what_do_you_want_to_do_with_this_installment_plan);

						builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								UtilityClass.blink(v);
								int installment_plan_id=dealer_installment_records.get(v.getId());

								// Removes the plan itself, so it no longer appears on the next
								// lookup.
								String  delete_single_installment_record_queryString="Delete from dealer_installment_plans where installment_plan_id="+installment_plan_id;

								mdb.execSQL(delete_single_installment_record_queryString);
								// The row's amount leaves the total before its map entries and
								// view are dropped; for example a total of 300 with this row at
								// 120 shows 180 afterwards.
								installment_total_due-= dealer_installment_amount.get(v.getId());
								dealer_installment_record_price_at_request.remove(v.getId());
								dealer_installment_records.remove(v.getId());
								dealer_installment_amount.remove(v.getId());

								installment_register_tablelist.removeView(v);


								display_total_installment_textview.setText(getString(R.string.total_installment)+" "+installment_total_due);

							}
						});

						builder.setNegativeButton(R.string.move_to_paid, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								int installment_plan_id=dealer_installment_records.get(v.getId());
								// Marks every unpaid installment of the plan as paid today; those paid
								// before keep their day. The lookup query filters on is_paid=0, so the
								// plan no longer appears on the next load.
								String  update_installment_plan_as_completely_paid_query="update single_installment set is_paid=1, payment_date=CURRENT_DATE where is_paid=0 and installment_plan_id_fk="+installment_plan_id;
								mdb.execSQL(update_installment_plan_as_completely_paid_query);
								// Same bookkeeping as the delete button: total reduced by the
								// row's amount, map entries and row view removed, text refreshed.
								installment_total_due-= dealer_installment_amount.get(v.getId());
								dealer_installment_record_price_at_request.remove(v.getId());
								dealer_installment_records.remove(v.getId());
								installment_register_tablelist.removeView(v);
								dealer_installment_amount.remove(v.getId());


								display_total_installment_textview.setText(getString(R.string.total_installment)+" "+installment_total_due);


							}
						});

						builder.setNeutralButton(R.string.edit_single_installment, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens the editor for this plan, passing the id as an int extra
								// named installment_plan_id.
								int installment_plan_id=dealer_installment_records.get(v.getId());

								Intent intent = new Intent(InstallmentsRegister.this,
										SingleInstallmentEditor.class);
								intent.putExtra("installment_plan_id",installment_plan_id);
								startActivity(intent);



							}



						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});



				installment_register_tablelist.addView(tr);

			}

			// Written once after all rows are built, holding the sum accumulated in the loop.
			display_total_installment_textview.setText(getString(R.string.total_installment)+" "+installment_total_due);
		}
		else
		{
			Toast.makeText(InstallmentsRegister.this, R.string.this_dealer_has_an_empty_installements_profile, Toast.LENGTH_LONG).show();
		}
		// Closed in both branches after the row loop or the toast.
		cursor.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			// Opens the database file at dbfile_path, creating it when absent; on failure a toast
			// is shown and onCreate returns before the layout is set.
			mdb=SQLiteDatabase.openOrCreateDatabase(dbfile_path,null);
			// SQLite turns foreign key enforcement off by default and the setting lasts only for
			// this connection, so it is enabled on each open.
			mdb.execSQL("PRAGMA foreign_keys = ON;");
		} catch(Exception e){
			e.printStackTrace();
			Toast.makeText(InstallmentsRegister.this, R.string.error_creating_database_file, Toast.LENGTH_LONG).show();
			return;
		}

		setContentView(R.layout.installments_register);
		// Loads an ad into the banner view of the layout.
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		installment_register_tablelist= (TableLayout) findViewById(R.id.installment_register_tablelist);
		add_item_Button=(Button) findViewById(R.id.add_item_btn);
		barcode_number_EditText=(EditText) findViewById(R.id.barcode_number_edittext);
		display_total_installment_textview=(TextView) findViewById(R.id.display_total_installment_textview);
		delete_all_items_from_installment_profile_btn=(Button)findViewById(R.id.delete_all_items_from_installment_profile_btn);
		move_all_items_to_paid_btn=(Button)findViewById(R.id.move_all_items_to_paid_btn);
		// The dealer id comes from the launching intent and drives the first load.
		dealer_id=this.getIntent().getStringExtra("dealer_id");
		lookup_installment_profile(dealer_id);

		delete_all_items_from_installment_profile_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("clicks delete all","delete all");
				// The map reflects the rows on screen, so an empty map means no plans are listed
				// and nothing is sent to the database.
				if(dealer_installment_records.isEmpty())
				{
					Toast.makeText(InstallmentsRegister.this, R.string.there_is_nothing_to_do, Toast.LENGTH_LONG).show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(InstallmentsRegister.this);
					builder.setTitle(R.string.important);
					builder.setMessage(R.string.are_you_sure_you_want_to_delete_all_items_from_this_installment_profile);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The always-present installment_plan_id=-1 term lets each listed plan
							// be appended as " or installment_plan_id=N". For example, plans 4 and
							// 7 give "... where installment_plan_id=-1 or installment_plan_id=4 or
							// installment_plan_id=7".
							String  delete_all_installment_records_queryString="Delete from dealer_installment_plans where installment_plan_id=-1 ";
							String recordString="";
							int table_row_index=1;
							// Clears the displayed rows the same way lookup does, keeping the
							// first child.
							while(installment_register_tablelist.getChildAt(table_row_index)!=null){
								installment_register_tablelist.removeViewAt(table_row_index);
							}
							for (Map.Entry<Integer, Integer> element : dealer_installment_records.entrySet()) {
								int record_id=element.getValue();
								recordString += " or installment_plan_id="+record_id;

							}	
							Log.e("delete query",(delete_all_installment_records_queryString));
							// One statement removes every listed plan; afterwards the maps are
							// emptied and the total set to 0 to match the empty table.
							mdb.execSQL(delete_all_installment_records_queryString+recordString);
							dealer_installment_records.clear();
							dealer_installment_record_price_at_request.clear();
							dealer_installment_amount.clear();
							installment_total_due=0;
							display_total_installment_textview.setText(getString(R.string.total_installment)+" "+installment_total_due);

						}
					});
					builder.setNeutralButton(R.string.no, null);
					builder.show();
				}
			}
		});

		move_all_items_to_paid_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("clicks move all","move all");
				if(dealer_installment_records.isEmpty())
				{
					Toast.makeText(InstallmentsRegister.this, R.string.there_is_nothing_to_do, Toast.LENGTH_LONG).show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(InstallmentsRegister.this);
					builder.setTitle(R.string.important);
					builder.setMessage(R.string.are_you_sure_you_want_to_move_all_items_from_this_installment_profile_to_paid);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Same chaining as the delete-all button, over the installments of the
							// listed plans: the unpaid ones are marked paid today, as a row's move to
							// paid does.
							String  set_all_installments_as_paid_queryString="update single_installment set is_paid=1, payment_date=CURRENT_DATE where is_paid=0 and (installment_plan_id_fk=-1 ";
							String recordString="";
							int table_row_index=1;
							while(installment_register_tablelist.getChildAt(table_row_index)!=null){
								installment_register_tablelist.removeViewAt(table_row_index);
							}
							for (Map.Entry<Integer, Integer> element : dealer_installment_records.entrySet()) {
								int record_id=element.getValue();
								recordString += " or installment_plan_id_fk="+record_id;

							}	
							// The closing parenthesis ends the group opened in the base string.
							// Without it, "is_paid=0 and installment_plan_id_fk=-1 or
							// installment_plan_id_fk=4" would match all installments of plan 4,
							// paid or not, since and binds tighter than or.
							mdb.execSQL(set_all_installments_as_paid_queryString+recordString+")");
							dealer_installment_records.clear();
							dealer_installment_record_price_at_request.clear();
							dealer_installment_amount.clear();
							installment_total_due=0;
							display_total_installment_textview.setText(getString(R.string.total_installment)+" "+installment_total_due);

						}
					});
					builder.setNeutralButton(R.string.no, null);
					builder.show();
				}
			}
		});
	}



	/**
	 * Looks up the item's purchase price by barcode, inserts a dealer_barcode row with that price
	 * for the activity's dealer_id field, then reloads the list for p_dealer_id; an unknown
	 * barcode only shows a toast.
	 */
	public void add_item_barcode_to_installment_profile(String p_barcode_number, String p_dealer_id){

		String query_selected_purchases="select PurchasePrice as purchase_price from item where BarcodeNumber=? limit 1";
		Cursor cursor= mdb.rawQuery(query_selected_purchases, new String[]{String.valueOf(p_barcode_number)});
		if(cursor.getCount()!=0)
		{
			double purchase_price=0;
			// The query has limit 1, so at most one row is read here.
			while(cursor.moveToNext()){
				purchase_price=cursor.getDouble(0);
			}
			cursor.close();

			// The price is joined into the SQL as text, for example 12.5 gives "values
			// (?,?,12.5)", while dealer id and barcode are bound parameters.
			String  query_dealer_add_purchases="insert into dealer_barcode(dealer_id,item_barcode,price_at_request) values (?,?,"+purchase_price+")";


			mdb.execSQL(query_dealer_add_purchases, new Object[]{dealer_id, String.valueOf(p_barcode_number)});
			lookup_installment_profile(p_dealer_id);
		}
		else
		{
			cursor.close();
			Toast.makeText(InstallmentsRegister.this, R.string.error_barcode_number_not_defined, Toast.LENGTH_LONG).show();

		}
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cash_register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Screens opened from the navigation cases are followed by finish(), so this activity is
		// not left behind; share, other apps, tutorial and about keep it open.
		switch(  item.getItemId()){

		case R.id.menu_get_paid_version:
			UtilityClass.get_paid_version(InstallmentsRegister.this, R.string.paid_version_package_name);
			break;

		case R.id.cash_register:
			startActivity(new Intent(InstallmentsRegister.this, CashRegister.class));
			finish();
			break;

		case R.id.daily_report:
			startActivity(new Intent(InstallmentsRegister.this, DailyIncomeReport.class));
			finish();
			break;

		case R.id.progress_graph_report:
			startActivity(new Intent(InstallmentsRegister.this,ProgressPlot.class));
			finish();
			break;

		case R.id.dealer_details_editor:
			startActivity(new Intent(InstallmentsRegister.this, DealerDetailsEditor.class));
			finish();
			break;
		case R.id.open_dealer_stock_profile:
			startActivity(new Intent(InstallmentsRegister.this, OpenDealerStockProfile.class));
			finish();
			break;	
			
			case R.id.stockers_list:
			startActivity(new Intent(InstallmentsRegister.this, StockersList.class));
			finish();
			break;	
		
		 case R.id.installmenters_list:
 	     startActivity(new Intent(InstallmentsRegister.this,
 	     InstallmentersList.class));
 	     finish();
 	     break;
		
		case R.id.menu_receipt_editor:{
			startActivity(new Intent(InstallmentsRegister.this, ReceiptEditor.class));
			finish();
			break;
		}
		case R.id.update_barcode_number:{
			startActivity(new Intent(InstallmentsRegister.this, UpdateBarcodeNumber.class));
			finish();
			break;
		}

		case R.id.menu_settings:{
			startActivity(new Intent(InstallmentsRegister.this,ApplicationSettings.class));
			finish();
			break;
		}

		case R.id.menu_share:{
			// Plain-text share of the app's download link, sent only to a matching installed
			// target found below.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.this_app_download_url));

			List<ResolveInfo> activityList;
			boolean facebook_is_installed=false;
			activityList = getPackageManager().queryIntentActivities(shareIntent, 0);
			for (final ResolveInfo app : activityList) {

				// Skips every share target whose activity class name lacks the matched text; the
				// first match gets an explicit component and is started, then the loop ends.
				if (!((app.activityInfo.name).contains("facebook"))) continue;
				facebook_is_installed=true;
				final ActivityInfo activity = app.activityInfo;
				final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);
				startActivity(shareIntent);
				break;

			}

			// The flag stays false when no share target matched, and a toast asks the user to
			// install that app.
			if(!facebook_is_installed) Toast.makeText(InstallmentsRegister.this, R.string.please_install_facebook, Toast.LENGTH_LONG).show();
			break;
		}

		case R.id.menu_our_apps:{
			Intent intent = new Intent(InstallmentsRegister.this, OtherApps.class);
			startActivity(intent);
			break;
		}

		case R.id.menu_application_tutorial:{
			startActivity(new Intent(InstallmentsRegister.this,PlayerViewDemoActivity.class));
			break;
		}

		case R.id.menu_about:{
			UtilityClass.messageBox(InstallmentsRegister.this, R.string.about_message);
			break;
		}

		}

		// Returns the superclass result for every item, including those handled above.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy(){
		// Closes the connection opened in onCreate; mdb is null when that failed.
		if(mdb != null)
			mdb.close();
		super.onDestroy();
	}

}
