/*
 * Lets the user edit one stored setting, the custom message to dealers, kept as a name/value row
 * in the settings table of the shared SQLite file on external storage. onCreate opens the database
 * first and returns before any layout is set if that fails. Otherwise it wires the save button and
 * then fills the text field through load_settings. Saving and pressing back both start
 * CashRegister and finish this screen.
 */
package net.vellafen.lebanesesposfree;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ApplicationSettings extends Activity {
	
	static String DBPATH = "LEBPOS/cashier.sqlite3" ;
	/**
	 * Built once when the class loads, from the external storage root plus DBPATH; the other
	 * screens in this document build the same path, so they all open one file.
	 */
	static String dbfile_path = Environment.getExternalStorageDirectory()+ File.separator+ DBPATH;
	SQLiteDatabase mdb = null ;
	Button save_settings_button ;
	EditText custom_message_to_dealer_edittext ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
 			 mdb = SQLiteDatabase.openOrCreateDatabase(dbfile_path, null);
 		} catch (Exception e) {
 			e.printStackTrace();
 			Toast.makeText(ApplicationSettings.this, R.string.error_creating_database_file, Toast.LENGTH_LONG).show();
 			return ;
 		}
        setContentView(R.layout.application_settings);
        
        AdView adView = (AdView) findViewById(R.id.adView);
        // Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
        
        custom_message_to_dealer_edittext=(EditText) findViewById(R.id.custom_message_to_dealer_edittext);
        save_settings_button = (Button) findViewById(R.id.save_settings_button);
        save_settings_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				save_settings() ;
			    Intent intent = new Intent(ApplicationSettings.this,CashRegister.class);
		        startActivity(intent);
		        finish();
		        
			}
        	
        });
        
        // Must run after the field is looked up, because load_settings writes into
        // custom_message_to_dealer_edittext.
        load_settings() ;
        
    }

	private void load_settings() {
		
		String settings_queryString = "select name,app_value from settings";
		Cursor cursor = mdb.rawQuery(settings_queryString,null);
		// Reads every settings row and matches the name case-insensitively, so only the
		// custom_message_to_dealer row fills the field; if several rows match, the last one read
		// wins.
		while(cursor.moveToNext()){
			if(cursor.getString(0).equalsIgnoreCase("custom_message_to_dealer")){
				custom_message_to_dealer_edittext.setText(cursor.getString(1));	
			}
		}
		cursor.close();
		
		
	}
	
	public void save_settings(){
		
		String custom_message_to_dealer	= custom_message_to_dealer_edittext.getText().toString() ;
		// This only updates, so nothing is written when no custom_message_to_dealer row exists.
		// The text goes in as a bound argument, so quotes in it need no escaping.
		String update_settings_queryString = "update settings set app_value=? where name='custom_message_to_dealer';";
		mdb.execSQL(update_settings_queryString, new Object[]{custom_message_to_dealer});
		
	}
	
	public void onBackPressed() {
		
		super.onBackPressed() ;
		
		Intent intent = new Intent(ApplicationSettings.this,CashRegister.class);
        startActivity(intent);
        finish();
	}
	@Override 
	public void onDestroy(){
	  // mdb is null when opening the database failed in onCreate
	  if(mdb != null)
	    mdb.close();
	  super.onDestroy();
	}
	
}
