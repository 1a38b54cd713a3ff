/*
 * Shows a list of other apps taken from a string-array resource and, when a row is tapped, opens a
 * market page for the package id at the same index in a second array. onCreate also loads a banner
 * ad and writes a numbered summary of the device's Build fields to the log. The options menu
 * mirrors the app's other screens and finishes this one for most navigation items.
 */
package net.vellafen.lebanesesposfree;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class OtherApps extends ListActivity{


	List<String> model = new ArrayList<String>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		
		AdView mAdView = (AdView) findViewById(R.id.adView); 
		AdRequest adRequest = new AdRequest.Builder().build(); 
		mAdView.loadAd(adRequest);
		
		// Each row is one entry of other_apps_adapter_view_array drawn with list_item; the order
		// of this array must match other_apps_package_ids_array, since clicks index into it by row
		// position.
		setListAdapter(ArrayAdapter.createFromResource(OtherApps.this,
            	R.array.other_apps_adapter_view_array, R.layout.list_item));

/**
 * get phone profile info
 */
String phone_dev = "1-"+Build.BOARD+"\n"+
				"2-"+Build.BRAND+"\n"+
				"3-"+Build.CPU_ABI+"\n"+
				"4-"+Build.DEVICE+"\n"+
				"5-"+Build.DISPLAY+"\n"+
				"6-"+Build.HOST+"\n"+
				"7-"+Build.ID+"\n"+
				"8-"+Build.MANUFACTURER+"\n"+
				"9-"+Build.MODEL+"\n"+
				"10-"+Build.PRODUCT+"\n"+
				"11-"+Build.TAGS+"\n"+
				"12-"+Build.TYPE+"\n"+
				"13-"+Build.USER;


// The string holds thirteen lines numbered 1 to 13, one Build field each in the order
// concatenated, and is logged at error level under the tag "dev info".
Log.e("dev info", phone_dev);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		// The array is read on every click; position is the zero-based row index, so tapping the
		// third row reads package_ids[2].
		String[] package_ids = getResources().getStringArray(R.array.other_apps_package_ids_array);
		// Puts the package id in the id parameter of a market: URI, which is handled by whichever
		// installed app claims market links.
		Uri market_uri = Uri.parse("market://details?id="+package_ids[position]);
		Intent intent = new Intent(Intent.ACTION_VIEW,market_uri);
		startActivity(intent);
	}
	
	/**
	 * Uses the same cash_register menu resource as the other screens; returning true shows it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cash_register,menu);
			return true;}
    /**
     * Navigation items start their screen and finish this one; this screen has no case for
     * menu_our_apps, so that item only reaches the superclass call. The paid-version, share,
     * tutorial and about items keep this screen open.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection     
			switch (item.getItemId())
			{
			case R.id.menu_get_paid_version:UtilityClass.get_paid_version(OtherApps.this, R.string.paid_version_package_name);break;
			
			case R.id.cash_register:startActivity(new Intent(OtherApps.this, CashRegister.class));finish();break;
			case R.id.daily_report:startActivity(new Intent(OtherApps.this, DailyIncomeReport.class));finish();break;
			case R.id.progress_graph_report:startActivity(new Intent(OtherApps.this, ProgressPlot.class));finish();break;
											
			case R.id.dealer_details_editor:startActivity(new Intent(OtherApps.this, DealerDetailsEditor.class));finish();break;
			case R.id.open_dealer_stock_profile:startActivity(new Intent(OtherApps.this, OpenDealerStockProfile.class));finish();break;
			case R.id.stockers_list:startActivity(new Intent(OtherApps.this, StockersList.class));finish();break;
			case R.id.installmenters_list:startActivity(new Intent(OtherApps.this, InstallmentersList.class));finish();break;
				
			case R.id.menu_receipt_editor:startActivity(new Intent(OtherApps.this, ReceiptEditor.class));finish();break;
				
			case R.id.update_barcode_number:startActivity(new Intent(OtherApps.this, UpdateBarcodeNumber.class));finish();break;
			case R.id.menu_settings:startActivity(new Intent(OtherApps.this, ApplicationSettings.class));finish();break;
				
			case R.id.menu_share:
				/**
				 * Open Facebook with the text to share
				 */
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT,OtherApps.this.getString(R.string.this_app_download_url));
				final PackageManager pm = OtherApps.this.getPackageManager();
				List<ResolveInfo> activityList =  pm.queryIntentActivities(shareIntent, 0);
				
				// Picks the first plain-text ACTION_SEND activity whose class name contains
				// "facebook" and launches it directly; if the loop finds none, a long toast asks
				// the user to install that app.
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
				if(facebook_is_installed==false)Toast.makeText(OtherApps.this, R.string.please_install_facebook,Toast.LENGTH_LONG).show();
				break;
			case R.id.menu_application_tutorial:
				startActivity(new Intent(OtherApps.this, 
						PlayerViewDemoActivity.class));
				break;
			case R.id.menu_about:UtilityClass.messageBox(OtherApps.this, R.string.about_message);break;
			default:break;
			}
		
		// Every item falls through to here, so the superclass result is what the menu framework
		// sees.
		return super.onOptionsItemSelected(item);
	}
}
