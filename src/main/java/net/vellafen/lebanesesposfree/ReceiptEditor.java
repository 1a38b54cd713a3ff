/*
 * Lets a cashier reopen a stored receipt by id, list its items, add items by typed or scanned
 * barcode and delete items, keeping the SQLite receipt_barcode table and an on-screen table in
 * step. onCreate opens the database file on external storage, wires the widgets and shows the
 * highest receipt id. look_up_receipt fills the table, and add_item_to_receipt inserts new items
 * under last_opened_receipt_id, which each Look up press sets. Each shown row's delete control is
 * linked, through two maps keyed by its view id, to its database record and its price, so a delete
 * updates the table, the database and both running totals. Scans go through the ZXing
 * IntentIntegrator and come back in onActivityResult.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint's suggestion to use SparseArray for the Integer-keyed maps below is turned off for the
 * whole class.
 */
@SuppressLint("UseSparseArrays")
public class ReceiptEditor extends Activity {
    /**
     * Relative path under the external storage root; dbfile_path joins the two once, when the
     * class loads, and onCreate opens that file.
     */
    static  String DBPATH = "LEBPOS/cashier.sqlite3";
    static  String  dbfile_path = Environment.getExternalStorageDirectory () + File.separator + DBPATH;
    TextView most_recent_issued_receipt_id_textview;
    EditText receipt_id_edittext;
    Button lookup_receipt_button;
    EditText barcode_number_edittext;
    Button add_item_btn;
    TableLayout receipt_tablelist;
    TextView receipt_total_textview;
    ToggleButton barcode_scanner_ToggleButton;
    /**
     * Set from the id field on each Look up press, before the lookup runs; add_item_to_receipt
     * inserts every new item under this id.
     */
    String last_opened_receipt_id = null;
    /**
     * Maps the generated id of each row's delete TextView to that row's record_id in
     * receipt_barcode, kept as a string; an entry is added with each shown row and removed when
     * its delete control is clicked.
     */
    Map<Integer,String> receipt_tablelist_view_id_vs_item_record_id_in_receipt_barcode = new HashMap<Integer,String>();
    /**
     * Same keys as the map above, mapped to the price stored for that row, so a delete can take
     * the exact amount back off the totals without a query.
     */
    Map<Integer,Double> receipt_tablelist_view_id_vs_item_price_at_request_in_receipt_barcode = new HashMap<Integer,Double>();
    /**
     * Opened in onCreate and closed in onDestroy; every query in this class goes through it.
     */
    SQLiteDatabase mdb=null;
    /**
     * Sum of the prices of the rows of the receipt listed now.
     */
    double receipt_total=0;
    /**
     * Running balance: it falls by the price of each added item and rises by the price of each
     * deleted one. For example, adding 5.0 and then deleting an 8.0 item gives +3.0, shown as
     * "customer gets back 3.0". Any negative value is shown as "customer pays". Both start again
     * at zero when a receipt is looked up.
     */
    double total_deducted_from_receipt=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the file can't be opened the method returns before setContentView, so the screen
        // stays without this layout and no listener below is attached.
        try{
            mdb = SQLiteDatabase.openOrCreateDatabase(dbfile_path, null);
        }
        catch(Exception exception){
            exception.printStackTrace();
            Toast.makeText(ReceiptEditor.this, R.string.error_creating_database_file, Toast.LENGTH_LONG).show();
            return;
        }
        setContentView(R.layout.receipt_editor);
        /**
         * google ads
         */

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        lookup_receipt_button =(Button) findViewById(R.id.lookup_receipt_button);
        add_item_btn = (Button) findViewById(R.id.add_item_btn);
        receipt_id_edittext = (EditText) findViewById(R.id.receipt_id_edittext);
        barcode_number_edittext = (EditText) findViewById(R.id.barcode_number_edittext);
        receipt_tablelist =  (TableLayout) findViewById(R.id.receipt_tablelist);
        receipt_total_textview = (TextView) findViewById(R.id.receipt_total_textview);
        most_recent_issued_receipt_id_textview = (TextView) findViewById(R.id.most_recent_issued_receipt_id_textview);
        barcode_scanner_ToggleButton =(ToggleButton) findViewById(R.id.zxing_barcode_reader_toggle_button);

        // Needs both mdb and the id TextView, so it must follow the open and the findViewById
        // calls above.
        find_most_recent_issued_receipt_id();

        // Each switch to on starts one scan; after a found item, add_item_to_receipt starts the
        // next scan while the toggle stays on, so scanning repeats until the toggle is switched
        // off.
        barcode_scanner_ToggleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// switching the toggle off opens no scanner
            	if(!barcode_scanner_ToggleButton.isChecked())
            		return;
            	IntentIntegrator integrator = new IntentIntegrator (ReceiptEditor.this);
            	integrator.initiateScan();

                
            }

        });

        barcode_number_edittext.setOnKeyListener(new OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the barcode field adds the item; the toggle is switched off first so
                // this add does not open the scanner at its end.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if(barcode_scanner_ToggleButton.isChecked()){
                        barcode_scanner_ToggleButton.setChecked(false);
                    }
                    String barcode_number = barcode_number_edittext.getText().toString();
                    barcode_number = barcode_number.trim();
                if(!barcode_number.isEmpty()){
                    add_item_to_receipt(barcode_number);
                    barcode_number_edittext.setText("");
                }
                    // Returning true consumes Enter even for a blank field; other keys go on to
                    // the default handling.
                    return true;
                }
                return false;
            }
        });

        lookup_receipt_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The barcode field is enabled before the check below, so a blank or
                // whitespace-only id leaves it enabled while the lookup is skipped.
                barcode_number_edittext.setEnabled(true);
                last_opened_receipt_id = receipt_id_edittext.getText().toString();
                if(!last_opened_receipt_id.trim().isEmpty()){
                // A failed lookup has already cleared the table; closing barcode entry and
                // scanning leaves no way to add items under that id until a Look up succeeds.
                if(!look_up_receipt(last_opened_receipt_id)){
                    barcode_scanner_ToggleButton.setEnabled(false);
                    barcode_number_edittext.setEnabled(false);
                }
                else{
                    barcode_scanner_ToggleButton.setEnabled(true);
                    barcode_number_edittext.setEnabled(true);
                }
                }
            }

        });



        receipt_id_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Typing a receipt id enables Look up only and closes barcode entry and scanning;
                // they open again through a Look up that finds the receipt.
                barcode_number_edittext.setText("");
                barcode_number_edittext.setEnabled(false);
                barcode_scanner_ToggleButton.setEnabled(false);
                if(s.length()>0){
                    lookup_receipt_button.setEnabled(true);
                }
                else{
                    barcode_number_edittext.setEnabled(false);
                    lookup_receipt_button.setEnabled(false);
                }

            }
        });

        barcode_number_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Add is enabled only while the field holds some text; whitespace alone still
                // enables it, and the click handler then ignores it.
                if(s.length()>0){
                    add_item_btn.setEnabled(true);
                }
                else{
                    add_item_btn.setEnabled(false);
                }

            }
        });

        add_item_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String barcode_number = barcode_number_edittext.getText().toString();
                // Like the Enter path, this passes the trimmed text; unlike it, it leaves the field
                // filled.
                if(!barcode_number.trim().isEmpty()){
                    add_item_to_receipt(barcode_number.trim());
                }

            }

        });


    }
    /**
     * Shows max(id) of receipt; with an empty table SQLite still returns one row holding NULL, so
     * the loop runs once and the label ends in the text null.
     */
    private void find_most_recent_issued_receipt_id(){
        String most_recent_issued_receipt_id_queryString = "select max(id) from receipt";
        Cursor cursor = mdb.rawQuery(most_recent_issued_receipt_id_queryString, null);
        String most_recent_issued_receipt_id="";

        while (cursor.moveToNext()) {

            most_recent_issued_receipt_id = cursor.getString(0);

        }
        cursor.close();
        most_recent_issued_receipt_id_textview.setText(getString(R.string.most_recent_issued_receipt_id) + "=" + most_recent_issued_receipt_id);

    }
    /**
     * Looks the barcode up in item; when found, inserts a receipt_barcode row under
     * last_opened_receipt_id with the item's current PurchasePrice copied in, reads back the
     * highest record_id as that row's id, and appends a table row for the item while updating both
     * totals. An unknown barcode only shows a toast and changes nothing.
     */
    protected void add_item_to_receipt(String barcode_number) {
        String lookup_item_queryString="select BarcodeNumber,Description,PurchasePrice,AssetCategoryID from item where BarcodeNumber=?";
        // Weight 20 for each of the five cells against the row's weightSum of 100 gives each
        // column 20 of 100, a fifth of the row.
        TableRow.LayoutParams trlp=new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,20);
        Cursor cursor =mdb.rawQuery(lookup_item_queryString, new String[]{barcode_number});
        // The match is checked before inserting, so an unknown barcode writes nothing to
        // receipt_barcode.
        if(cursor.getCount()!=0){
            //get latest inserted row with receipt and add it to receipt tablelist
            String insert_new_barcode_in_receipt = "insert into receipt_barcode(rcpt_id,barcode,barcode_price) "
                                                + " select ?, item.BarcodeNumber,item.PurchasePrice from item where item.BarcodeNumber=?";
            // The price is copied into receipt_barcode, so later changes to the item's price don't
            // alter this receipt; look_up_receipt reads this stored price back.
            mdb.execSQL(insert_new_barcode_in_receipt, new Object[]{last_opened_receipt_id, barcode_number});
            // Takes the largest record_id as the id of the row just inserted, which holds while
            // the newest insert has the highest record_id.
            String get_last_record_id_in_receipt_barcode_queryString = "select max(record_id) from receipt_barcode";
            Cursor get_last_record_id_in_receipt_barcode_cursor =
                    mdb.rawQuery(get_last_record_id_in_receipt_barcode_queryString, null);
            String last_record_id_in_receipt_barcode="";
            while (get_last_record_id_in_receipt_barcode_cursor.moveToNext()) {
                last_record_id_in_receipt_barcode = get_last_record_id_in_receipt_barcode_cursor.getString(0);
            }
            get_last_record_id_in_receipt_barcode_cursor.close();

            // cursor is still before its first row here, since only getCount was called, so this
            // loop walks the matched item rows.
            while(cursor.moveToNext()){
                TableRow tr = new TableRow(this);
                tr.setWeightSum(100f);
                /**
                 * used to delete items from receipt
                 */
                int delete_item_text_view_id = UtilityClass.generateViewId();
                TextView delete_item_text_view=new TextView(this);
                delete_item_text_view.setLayoutParams(trlp);
                delete_item_text_view.setId(delete_item_text_view_id);
                receipt_tablelist_view_id_vs_item_record_id_in_receipt_barcode.put(delete_item_text_view_id,last_record_id_in_receipt_barcode);
                receipt_tablelist_view_id_vs_item_price_at_request_in_receipt_barcode.put(
                        delete_item_text_view_id,cursor.getDouble(2));
                // Worked case: total 10.0 and balance 0 before adding a 4.0 item give total 14.0
                // and balance -4.0, shown as customer pays=4.0.
                receipt_total += cursor.getDouble(2);
                total_deducted_from_receipt -=cursor.getDouble(2);
                String appended ="";
                // The two checks cover every value: below zero shows what the customer pays, zero
                // or above what they get back, both as absolute values.
                if(total_deducted_from_receipt<0){
                    appended = getString(R.string.customer_pays) + "=" +Math.abs(total_deducted_from_receipt);
                }
                if(total_deducted_from_receipt>=0){
                    appended = getString(R.string.customer_gets_back) + "=" +Math.abs(total_deducted_from_receipt);
                }
                receipt_total_textview.setText(getString(R.string.total) + "=" + receipt_total + "\n" + appended);
                delete_item_text_view.setText(R.string.delete);
                delete_item_text_view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // v is the delete TextView, so its id keys both maps to the record and
                        // price of this row.
                        String receipt_barcode_record_id_to_be_deleted = receipt_tablelist_view_id_vs_item_record_id_in_receipt_barcode
                                .get(v.getId());
                        String delete_receipt_barcode_record_id_queryString = "Delete from receipt_barcode where record_id=" + receipt_barcode_record_id_to_be_deleted;
                        mdb.execSQL(delete_receipt_barcode_record_id_queryString);
                        double record_id_item_price = receipt_tablelist_view_id_vs_item_price_at_request_in_receipt_barcode.get(v.getId());
                        receipt_total -=record_id_item_price;
                        total_deducted_from_receipt += record_id_item_price;
                        // Entries are dropped so the maps hold only rows still shown.
                        receipt_tablelist_view_id_vs_item_price_at_request_in_receipt_barcode.remove(v.getId());
                        receipt_tablelist_view_id_vs_item_record_id_in_receipt_barcode.remove(v.getId());
                        String appended ="";
                        if(total_deducted_from_receipt<0){
                            appended = getString(R.string.customer_pays) + "=" +Math.abs(total_deducted_from_receipt);
                        }
                        if(total_deducted_from_receipt>=0){
                            appended = getString(R.string.customer_gets_back) + "=" +Math.abs(total_deducted_from_receipt);
                        }
                        receipt_total_textview.setText(getString(R.string.total) + "=" + receipt_total+"\n"+appended);

                        // The delete TextView's parent is its TableRow, so removing the parent
                        // takes the whole line off the table.
                        ViewGroup parent = (ViewGroup) v.getParent();
                        receipt_tablelist.removeView(parent);
                    }

                });
                tr.addView(
                        delete_item_text_view);



                TextView item_barcode_text_view = new TextView(this);
                item_barcode_text_view.setText(cursor.getString(0));
                item_barcode_text_view.setLayoutParams(trlp);
                tr.addView(item_barcode_text_view);

                //use param trlp to make all columns have same weigth
                TextView item_description_text_view = new TextView(this);
                item_description_text_view.setText(cursor.getString(1));
                item_description_text_view.setLayoutParams(trlp);
                tr.addView(item_description_text_view);

                TextView item_price_at_request_date_text_view = new TextView(this);
                item_price_at_request_date_text_view.setText(cursor.getString(2));
                item_price_at_request_date_text_view.setLayoutParams(trlp);
                tr.addView(item_price_at_request_date_text_view);

                TextView item_category_text_view = new TextView(this);
                item_category_text_view.setText(cursor.getString(3));
                item_category_text_view.setLayoutParams(trlp);
                tr.addView(item_category_text_view);

                //add table row to tablelist
                receipt_tablelist.addView(tr);

            }
            // With the toggle on, a successful add opens the scanner again for the next item.
            if(barcode_scanner_ToggleButton.isChecked()){
            IntentIntegrator integrator = new IntentIntegrator (ReceiptEditor.this);
            integrator.initiateScan();
            }

        }
        else{
            Toast.makeText(ReceiptEditor.this, getString(R.string.undefinded_barcode_number), Toast.LENGTH_SHORT).show();
        }
        cursor.close();

    }
    /**
     * Clears the shown rows and both totals, then lists every receipt_barcode row of the given
     * receipt joined to item by barcode. The price shown and summed is the stored barcode_price,
     * not the item's current price. Returns false with a toast when no row matches, leaving the
     * table empty, and true otherwise.
     */
    protected boolean look_up_receipt(String receipt_id) {
        String look_up_receipt_queryString="select receipt_barcode.record_id,item.BarcodeNumber,item.description, receipt_barcode.barcode_price, item.AssetCategoryID "
               +"from receipt_barcode,item where item.BarcodeNumber=receipt_barcode.barcode and receipt_barcode.rcpt_id=?";
        /*
         *clear tablelist rows leaving the first one used for table headings
         */
        receipt_tablelist.removeViews(1, receipt_tablelist.getChildCount()-1);
        receipt_total=0;
        total_deducted_from_receipt=0;
        Cursor cursor =mdb.rawQuery(look_up_receipt_queryString, new String[]{receipt_id});
        // Only receipt_barcode is queried, so a receipt id with no stored items counts as not
        // found here.
        if(cursor.getCount()==0){
            Toast.makeText(ReceiptEditor.this, R.string.error_no_such_receipt, Toast.LENGTH_LONG).show();
            cursor.close();
            return false;
        }
        TableRow.LayoutParams trlp=new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,20);

        while(cursor.moveToNext()){
            TableRow tr=new TableRow(this);
            tr.setWeightSum(100f);

            /*
             * used to delete items from receipt
             */
            int delete_item_text_view_id = UtilityClass.generateViewId();
            TextView delete_item_text_view=new TextView(this);
            delete_item_text_view.setLayoutParams(trlp);
            delete_item_text_view.setId(delete_item_text_view_id);
            // The record_id comes straight from the query, unlike add_item_to_receipt, which reads
            // it back with max(record_id).
            receipt_tablelist_view_id_vs_item_record_id_in_receipt_barcode.put(delete_item_text_view_id,cursor.getString(0));
            receipt_tablelist_view_id_vs_item_price_at_request_in_receipt_barcode.put(delete_item_text_view_id, cursor.getDouble(3));
            // Only the total is summed here; the balance stays zero, so listing a receipt asks
            // nothing of the customer.
            receipt_total += cursor.getDouble(3);
            delete_item_text_view.setText(R.string.delete);
            // Same delete steps as in add_item_to_receipt: database row, totals, map entries, then
            // the table row.
            delete_item_text_view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    String receipt_barcode_record_id_to_be_deleted = receipt_tablelist_view_id_vs_item_record_id_in_receipt_barcode
                            .get(v.getId());
                    String delete_receipt_barcode_record_id_queryString = "Delete from receipt_barcode where record_id=" + receipt_barcode_record_id_to_be_deleted;
                    mdb.execSQL(delete_receipt_barcode_record_id_queryString);
                    double record_id_item_price = receipt_tablelist_view_id_vs_item_price_at_request_in_receipt_barcode.get(v.getId());
                    receipt_total -=record_id_item_price;
                    total_deducted_from_receipt += record_id_item_price;
                    receipt_tablelist_view_id_vs_item_price_at_request_in_receipt_barcode.remove(v.getId());
                    receipt_tablelist_view_id_vs_item_record_id_in_receipt_barcode.remove(v.getId());
                    String appended ="";
                    if(total_deducted_from_receipt<0){
                        appended = getString(R.string.customer_pays) + "=" +Math.abs(total_deducted_from_receipt);
                    }
                    if(total_deducted_from_receipt>=0){
                        appended = getString(R.string.customer_gets_back) + "=" +Math.abs(total_deducted_from_receipt);
                    }
                    receipt_total_textview.setText(getString(R.string.total) + "=" + receipt_total + "\n"+appended);

                    ViewGroup parent = (ViewGroup) v.getParent();
                    receipt_tablelist.removeView(parent);
                }

            });
            tr.addView(
                    delete_item_text_view);



            TextView item_barcode_text_view = new TextView(this);
            item_barcode_text_view.setText(cursor.getString(1));
            item_barcode_text_view.setLayoutParams(trlp);
            tr.addView(item_barcode_text_view);

            //use param trlp to make all columns have same weigth
            TextView item_description_text_view = new TextView(this);
            item_description_text_view.setText(cursor.getString(2));
            item_description_text_view.setLayoutParams(trlp);
            tr.addView(item_description_text_view);

            TextView item_price_at_request_date_text_view = new TextView(this);
            item_price_at_request_date_text_view.setText(cursor.getString(3));
            item_price_at_request_date_text_view.setLayoutParams(trlp);
            tr.addView(item_price_at_request_date_text_view);

            TextView item_category_text_view = new TextView(this);
            item_category_text_view.setText(cursor.getString(4));
            item_category_text_view.setLayoutParams(trlp);
            tr.addView(item_category_text_view);
            //add table row to tablelist
            receipt_tablelist.addView(tr);

        }
        cursor.close();
        // Only the total is shown after a lookup; the customer line appears with the first add or
        // delete.
        receipt_total_textview.setText(getString(R.string.total) + "=" + receipt_total);
        return true;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cash_register, menu);
        return true;
    }

    /**
     * Entries that open another screen finish this one, except update_barcode_number and the
     * tutorial, which leave it on the back stack; menu_receipt_editor starts a fresh copy of this
     * screen and finishes the current one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_get_paid_version:
                UtilityClass.get_paid_version(this,R.string.paid_version_package_name);
                break;
            case R.id.cash_register:
                startActivity(new Intent(this,CashRegister.class));
                finish();
                break;
            case R.id.daily_report:
               startActivity(new Intent(this,DailyIncomeReport.class));
                finish();
            break;
            case R.id.progress_graph_report:
                startActivity(new Intent(this,ProgressPlot.class));
                finish();
                break;
            case R.id.dealer_details_editor:
                startActivity(new Intent(this,DealerDetailsEditor.class));

                finish();
                break;
            case R.id.open_dealer_stock_profile:
                startActivity(new Intent(this,OpenDealerStockProfile.class));

                finish();
                break;
            case R.id.stockers_list:
                startActivity(new Intent(this,StockersList.class));
                finish();
                break;
            case R.id.installmenters_list:
                startActivity(new Intent(this,InstallmentersList.class));
                finish();
                break;
            case R.id.menu_receipt_editor:
                startActivity(new Intent(this,ReceiptEditor.class));
                finish();
                break;
            case R.id.update_barcode_number:
                startActivity(new Intent(this,UpdateBarcodeNumber.class));
                break;
                case R.id.menu_settings:
                    startActivity(new Intent(this, ApplicationSettings.class));
                    finish();
                    break;
            case R.id.menu_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.this_app_download_url));
                // Lists activities that accept plain text and sends the text straight to the first
                // whose class name contains facebook; when none matches, a toast asks for that app
                // to be installed.
                List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(shareIntent, 0);
                boolean facebook_is_installed = false;
                for (final ResolveInfo app : activityList) {
                    if ((app.activityInfo.name).contains("facebook")) {
                        facebook_is_installed = true;
                        final ActivityInfo activity = app.activityInfo;
                        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shareIntent.setComponent(name);
                        startActivity(shareIntent);
                        break;
                    }
                }
                if (facebook_is_installed == false) {
                    Toast.makeText(this, R.string.please_install_facebook, Toast.LENGTH_LONG).show();
                }
                break;
                case R.id.menu_our_apps:
                    Intent intent = new Intent(this, OtherApps.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.menu_application_tutorial:

                    startActivity(new Intent(this, PlayerViewDemoActivity.class));
                    break;
                case R.id.menu_about:
                    UtilityClass.messageBox(this, R.string.about_message);
                    break;
            default:
                break;
        }

        // Every case, handled or not, ends in the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner's request, so
        // other results skip the block below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // a cancelled scan brings no barcode
        if (scanResult != null && scanResult.getContents() != null) {
          // handle scan result
        	String barcode_number = scanResult.getContents();
            // Putting the code in the field also enables Add through its text watcher;
            // add_item_to_receipt may then start the next scan if the toggle is still on.
            barcode_number_edittext.setText(barcode_number);
        	add_item_to_receipt(barcode_number);
        }
        barcode_scanner_ToggleButton.setSelected(false);
        
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate; mdb is null when that failed.
		if(mdb != null)
			mdb.close();
	}


}
