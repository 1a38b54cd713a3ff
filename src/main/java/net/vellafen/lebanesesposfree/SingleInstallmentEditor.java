/*
 * Shows the installments of one plan, chosen by the "installment_plan_id" intent extra, as table
 * rows ordered by deadline. Each row shows the deadline, the amount and a paid-status spinner.
 * Changing a spinner writes that position and the current date back to the installment's row. The
 * database handle opened in onCreate is used by both the row builder and the spinner listeners,
 * and is closed in onDestroy. A map from generated spinner view ids to installment ids tells the
 * listener which row changed.
 */
package net.vellafen.lebanesesposfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SingleInstallmentEditor extends Activity
{
	TableLayout single_installment_plan_editor_tablelist;
	static String DBPATH = "LEBPOS/cashier.sqlite3";
	static String dbfile_path = Environment.getExternalStorageDirectory() + File.separator + DBPATH;
	SQLiteDatabase mdb = null;
	/**
	 * Keyed by each spinner's generated view id, valued by that row's installment_id as text. It
	 * is filled while rows are built and read in onItemSelected.
	 */
	Map<Integer,String> installment_id_list = new HashMap<Integer,String>();
	
	@SuppressLint("UseSparseArrays")
	@Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		
		 super.onCreate(savedInstanceState);
			
			try
			{
				// If this throws, a toast is shown and onCreate returns before setContentView, so
				// no layout, ad or rows are set up.
				mdb = SQLiteDatabase.openOrCreateDatabase(dbfile_path, null);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, R.string.error_creating_database_file, Toast.LENGTH_LONG).show();
				return;
			}
			
			
			
		 setContentView(R.layout.single_installment_plan_editor);
		 
		 //ads
		 AdView adView = (AdView) findViewById(R.id.adView);
			//Request for new ad
		    AdRequest adRequest = new AdRequest.Builder().build();
		    //Load ad into Banner View
		    adView.loadAd(adRequest);
		 
		 // Without the extra this is -1, and the query then matches only rows whose
		 // installment_plan_id_fk is -1.
		 int installment_plan_id  =getIntent().getIntExtra("installment_plan_id", -1);
		 
		 single_installment_plan_editor_tablelist = (TableLayout)findViewById(R.id.single_installment_plan_editor_tablelist);
		 Log.e("plan id",""+installment_plan_id);
			
		 refresh_installment_plan_editor_tablelist(installment_plan_id);

	 }

	private void refresh_installment_plan_editor_tablelist(int installment_plan_id)
	{
		// Column indexes used below: 0 installment_id, 1 deadline_time, 2 is_paid, 3
		// installment_amount; the getString and getInt calls depend on this order.
		String single_installment_plan_details_queryString ="select installment_id,deadline_time,is_paid,installment_amount from single_installment where installment_plan_id_fk="+installment_plan_id+" order by deadline_time";
		Cursor cursor = mdb.rawQuery(single_installment_plan_details_queryString, null);
		
		while(cursor.moveToNext())
		  {
			  //table lists objects
			TableRow tr = new TableRow(this);
			// A row weight of 100 is shared by three cells of weight 33 each.
			TableRow.LayoutParams trLayoutParams  = new TableRow.LayoutParams(
					 TableRow.LayoutParams.MATCH_PARENT, //width
					 TableRow.LayoutParams.WRAP_CONTENT, //height
					 100.0f
					);
			tr.setLayoutParams(trLayoutParams);
		    
		    
		    
			 TextView deadline_time_tv = new TextView(this);
			 deadline_time_tv.setText(cursor.getString(1));
			 deadline_time_tv.setLayoutParams(new TableRow.LayoutParams(
						 TableRow.LayoutParams.MATCH_PARENT,
						 TableRow.LayoutParams.WRAP_CONTENT,
						 33.0f));
			 tr.addView(deadline_time_tv);
			
	
	        TextView installment_amount_tv = new TextView(this);
	        installment_amount_tv.setText(cursor.getString(3));
	        installment_amount_tv.setLayoutParams(new TableRow.LayoutParams(
					 TableRow.LayoutParams.MATCH_PARENT,
					 TableRow.LayoutParams.WRAP_CONTENT,
					 33.0f));
	        tr.addView(installment_amount_tv);
			

	        Spinner is_paid_spinner = new Spinner(this);
			 int is_paid_spinner_id = UtilityClass.generateViewId();
			 is_paid_spinner.setId(is_paid_spinner_id);
			 installment_id_list.put(is_paid_spinner_id, cursor.getString(0));
			 is_paid_spinner.setLayoutParams(new TableRow.LayoutParams(
						 TableRow.LayoutParams.MATCH_PARENT,
						 TableRow.LayoutParams.WRAP_CONTENT,
						 33.0f));
			 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					 android.R.layout.simple_spinner_dropdown_item,
					 getResources().getStringArray(R.array.is_paid));
			 is_paid_spinner.setAdapter(adapter);
			 // The stored is_paid value is used directly as the adapter position, so 0 selects the
			 // first entry of R.array.is_paid and 1 the second.
			 is_paid_spinner.setSelection(cursor.getInt(2));
			 // The row's stored state: only a selection that differs from it is a change.
			 is_paid_spinner.setTag(cursor.getInt(2));
			
			 is_paid_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		        {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id)
					{
						// The tag holds an Integer, and position is boxed for equals. The first
						// callback after setSelection reports the stored position and returns
						// here. Example: stored 0, the user picks 1, the tag becomes 1 and
						// is_paid=1 is written; picking 1 again later does nothing.
						if(parent.getTag().equals(position))
							return;
						parent.setTag(position);
						String installment_id = installment_id_list.get(parent.getId());
						
						// payment_date is set to CURRENT_DATE on any change, including a change
						// back to the first entry.
						String update_installment_is_paid_status_queryString ="update single_installment set is_paid="+position+", payment_date=CURRENT_DATE where installment_id="+installment_id;
						mdb.execSQL(update_installment_is_paid_status_queryString);
						Toast.makeText(SingleInstallmentEditor.this, R.string.updated, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
						
					}});
			 
			 tr.addView(is_paid_spinner);
		

			
		
		 
			single_installment_plan_editor_tablelist.addView(tr);
		 }
		// Closed only after every row has been added to the table.
		cursor.close();
		

		
	
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// the database stays null when opening it failed in onCreate
		if(mdb != null)
			mdb.close();
	}
	
}
