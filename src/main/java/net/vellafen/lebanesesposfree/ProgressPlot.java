/*
 * Plots receipt totals over a date range picked with two date pickers. onCreate sets both pickers
 * to today, opens the shared SQLite file on external storage and wires the button to
 * plot_progress. plot_progress turns the picked dates into zero-padded text bounds, sums
 * barcode_price per receipt inside them, and draws receipt time against those sums as one red
 * line, replacing any earlier series. X_time and Y_income are rebuilt on each plot, and the
 * database handle is closed in onDestroy.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProgressPlot extends Activity 
{
	static String DBPATH = "LEBPOS/cashier.sqlite3";
	/**
	 * Computed once at class load from the external storage root and DBPATH, after DBPATH has been
	 * initialised.
	 */
	static String dbfile_path = Environment.getExternalStorageDirectory()+File.separator+DBPATH;
	DatePicker date_from_DatePicker,date_to_DatePicker;
	Button plot_progress_button;
	SQLiteDatabase mdb = null;
	/**
	 * Kept as a field because plot_progress clears and refills it on each button press.
	 */
	XYPlot simpleXYPlot;
@Override
public void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.xy_plotter);
	AdView mAdView = (AdView) findViewById(R.id.adView); 
	AdRequest adRequest = new AdRequest.Builder().build(); 
	mAdView.loadAd(adRequest);
	// finding the Activity Views
	simpleXYPlot = (XYPlot) findViewById(R.id.mySimpleXYPlot);
	date_from_DatePicker = (DatePicker)findViewById(R.id.datepicker_from);
	date_to_DatePicker = (DatePicker)findViewById(R.id.datepicker_to);
	plot_progress_button= (Button)findViewById(R.id.plot_button);
	
	/** 
	 * Set the Date Pickers to current date
	 */
	Calendar c = Calendar.getInstance(); 
	int year =c.get(Calendar.YEAR); 
	int month =c.get(Calendar.MONTH); 
	int day =c.get(Calendar.DAY_OF_MONTH);
	// Calendar.MONTH is zero-based like DatePicker's month, so the values pass straight through;
	// the null listener means the dates are only read when the button is pressed.
	date_from_DatePicker.init(year,month,day,null);
	date_to_DatePicker.init(year,month,day,null);
	
	/** 
	 * Open the database
	 */
	try{mdb = SQLiteDatabase.openOrCreateDatabase(dbfile_path, null);}
	catch (Exception e)
	{
		e.printStackTrace();
		// This return skips the button listener, so pressing plot does nothing while the database
		// could not be opened.
		Toast.makeText(ProgressPlot.this, R.string.error_creating_database_file,Toast.LENGTH_LONG).show();return;
	}
	
	/** 
	 * plotting
	 */
	plot_progress_button.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){plot_progress();}});
}


/**
 * Parallel lists: entry i of X_time, epoch milliseconds, pairs with entry i of Y_income, the
 * receipt total.
 */
List<Long> X_time ;
List<Double> Y_income;


/**
 *  plot_progress
 */
public void plot_progress()
{
	X_time = new ArrayList<Long>();
	Y_income = new ArrayList<Double>();	

	int day_from = date_from_DatePicker.getDayOfMonth();
	// getMonth is zero-based, so adding 1 gives months 1 to 12 for the date text.
	int month_from = date_from_DatePicker.getMonth()+1;
	int year_from = date_from_DatePicker.getYear();
	int day_to = date_to_DatePicker.getDayOfMonth();
	int month_to = date_to_DatePicker.getMonth()+1;
	int year_to = date_to_DatePicker.getYear();
	
	String dayfromString,daytoString,monthfromString,monthtoString;
	dayfromString = day_from+"";
	monthfromString = month_from+"";
	// Pads single digits so the bounds keep a two-digit yyyy-mm-dd form; day 5 of month 3 becomes
	// "05" and "03".
	if(month_from<=9)monthfromString = "0"+month_from;
	if(day_from<=9)dayfromString = "0"+day_from;
	daytoString = day_to+"";
	monthtoString = month_to+"";
	if(month_to<=9)monthtoString     = "0"+month_to;
	if(day_to<=9)daytoString  = "0"+day_to;
	
	/**
	 * Total of each receipt within the selected date range, ordered by time
	 */
	String report_queryString ="select timestamp, sum(barcode_price) from receipt, receipt_barcode " +
			"where receipt.id=receipt_barcode.rcpt_id and " +
			"(timestamp>='"+(year_from)+"-"+monthfromString+"-"+dayfromString+" 00:00:00' and timestamp<='"+(year_to)+"-"+monthtoString+"-"+daytoString+" 23:59:59') "+
			" group by receipt.id order by timestamp";
	// The join keeps receipts with at least one receipt_barcode row, and grouping by receipt.id
	// yields one row per receipt with its timestamp and summed barcode prices, ordered by time.
	// The bounds run from 00:00:00 on the from day to 23:59:59 on the to day, so equal dates cover
	// one full day, and a from date after the to date matches nothing.
	Cursor cursor = mdb.rawQuery(report_queryString, null);
	Log.e("xxx",report_queryString);
	if(cursor.getCount()!=0)
	{
		while(cursor.moveToNext())
		{
			// Timestamp.valueOf needs text in yyyy-mm-dd hh:mm:ss form and throws
			// IllegalArgumentException on anything else; getTime gives the x value, and
			// parseDouble turns the summed price into the y value.
			X_time.add(Timestamp.valueOf(cursor.getString(0)).getTime());
			Y_income.add(Double.parseDouble(cursor.getString(1)));
		}
		cursor.close();
	}
	else
	{
		// Returning before clear() leaves the previous plot on screen when the new range has no
		// receipts.
		cursor.close();
		Toast.makeText(ProgressPlot.this, R.string.nothing_to_plot, Toast.LENGTH_LONG).show();
		return;
	}

	//Create a Series from the datapoints
	XYSeries series1 = new SimpleXYSeries(X_time,Y_income , "Progress");
	//set the format
	LineAndPointFormatter series1Format = new LineAndPointFormatter(Color.RED,null,null,null);
	//setup the graph with this range's series only
    simpleXYPlot.clear();
    simpleXYPlot.addSeries(series1, series1Format);
    // SUBDIVIDE with the point count asks for as many domain divisions as plotted receipts, so
    // four receipts give four divisions.
    simpleXYPlot.setDomainStep(XYStepMode.SUBDIVIDE, X_time.size());
	// Forces a redraw so the newly added series appears.
	simpleXYPlot.invalidate();
}
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.cash_register,menu);
return true;}

/**
 * Navigation items start their screen and finish this one; this screen has no case for
 * progress_graph_report, so that item only reaches the superclass call. The paid-version, share,
 * tutorial and about items keep it open.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item)
{
	// Handle item selection     
	switch (item.getItemId()) 
	{
		case R.id.menu_get_paid_version:UtilityClass.get_paid_version(ProgressPlot.this, R.string.paid_version_package_name);break;
		
		case R.id.cash_register:startActivity(new Intent(ProgressPlot.this, CashRegister.class));ProgressPlot.this.finish();break;
		case R.id.daily_report:startActivity(new Intent(ProgressPlot.this, DailyIncomeReport.class));ProgressPlot.this.finish();break;
		
										
		case R.id.dealer_details_editor:startActivity(new Intent(ProgressPlot.this, DealerDetailsEditor.class));ProgressPlot.this.finish();break;
		case R.id.open_dealer_stock_profile:startActivity(new Intent(ProgressPlot.this, OpenDealerStockProfile.class));ProgressPlot.this.finish();break;
		case R.id.stockers_list:startActivity(new Intent(ProgressPlot.this, StockersList.class));ProgressPlot.this.finish();break;
		case R.id.installmenters_list:startActivity(new Intent(ProgressPlot.this, InstallmentersList.class));ProgressPlot.this.finish();break;
		
		case R.id.menu_receipt_editor:startActivity(new Intent(ProgressPlot.this, ReceiptEditor.class));ProgressPlot.this.finish();break;
		
		case R.id.update_barcode_number:startActivity(new Intent(ProgressPlot.this, UpdateBarcodeNumber.class));ProgressPlot.this.finish();break;
		case R.id.menu_settings:startActivity(new Intent(ProgressPlot.this, ApplicationSettings.class));ProgressPlot.this.finish();break;
		
		case R.id.menu_share:
			/**
			 * Open Facebook with the text to share
			 */
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT,ProgressPlot.this.getString(R.string.this_app_download_url));
			final PackageManager pm = ProgressPlot.this.getPackageManager();
			List<ResolveInfo> activityList =  pm.queryIntentActivities(shareIntent, 0);
			
			boolean facebook_is_installed = false;
			// Launches the first plain-text ACTION_SEND activity whose class name contains
			// "facebook" through an explicit component; when none matches, a long toast asks the
			// user to install that app.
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
			if(facebook_is_installed==false)Toast.makeText(ProgressPlot.this, R.string.please_install_facebook,Toast.LENGTH_LONG).show();
			break;
		case R.id.menu_our_apps:
			Intent intent =  new Intent(ProgressPlot.this, OtherApps.class);
			startActivity(intent);
			finish();
			break;
		case R.id.menu_application_tutorial:
			startActivity(new Intent(ProgressPlot.this, 
					PlayerViewDemoActivity.class));
			break;
		case R.id.menu_about:UtilityClass.messageBox(ProgressPlot.this, R.string.about_message);break;
		default:break;
			
	}
	
	// Reached for every item after the switch, so the superclass result decides what the menu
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
