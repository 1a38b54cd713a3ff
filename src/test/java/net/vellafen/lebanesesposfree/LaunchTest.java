/*
 * Robolectric tests for what a launch sets up and what happens when it cannot. The first launch
 * creates the database file under external storage with its tables, a view and a default setting,
 * and copies the font asset. The receipt timestamp trigger is replaced in a database file that
 * already exists. When the database folder cannot be made, every listed screen reports the error
 * by a toast.
 */
package net.vellafen.lebanesesposfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Rule
	public ExternalStorageRule storage = new ExternalStorageRule();

	@Test
	public void launcherCreatesDatabaseAndCopiesFont() throws Exception {
		CashRegister cash_register = Screens.launch();

		// The database sits in a LEBPOS folder under the external storage that the rule pins.
		assertEquals(new File(ExternalStorageRule.FOLDER, "LEBPOS/cashier.sqlite3").getPath(), CashRegister.dbfile_path);
		// Ordering by type lists the tables before the one view, stockers_list_unpaid;
		// android_metadata is added by Android's SQLiteDatabase itself.
		assertEquals("android_metadata;dealer;dealer_barcode;dealer_barcode_paid;dealer_installment_plans;item;receipt;receipt_barcode;"
				+ "settings;shortcut_button;single_installment;users;stockers_list_unpaid;",
				Screens.query("select lower(name) from sqlite_master where type in ('table','view') and name not like 'sqlite%' order by type, lower(name)"));
		// A fresh database holds one setting, the custom message to dealers.
		assertEquals("custom_message_to_dealer;", Screens.query("select name from settings"));
		File font = new File(cash_register.getFilesDir(), "arial.ttf");
		// The font in the files folder is a byte-for-byte copy of the asset.
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/arial.ttf").toPath()), Files.readAllBytes(font.toPath()));
	}

	@Test
	public void receiptsCanBeUpdatedAlsoInAFileMadeBefore() throws Exception {
		// a file made before holds the receipt table and a timestamp trigger that names no such table
		new File(ExternalStorageRule.FOLDER, "LEBPOS").mkdirs();
		// The folder is made first because openOrCreateDatabase does not create missing parent
		// folders.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(CashRegister.dbfile_path, null);
		db.execSQL("CREATE TABLE receipt (id INTEGER, timestamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (id))");
		db.execSQL("CREATE TRIGGER reciept_timestamp_update_trig AFTER UPDATE ON receipt FOR EACH ROW BEGIN"
				+ " UPDATE reciept SET timestamp = CURRENT_TIMESTAMP WHERE ActionId = old.ActionId; END");
		db.close();

		// Launching over this file must leave a trigger under which updating a receipt works.
		Screens.launch();
		db = SQLiteDatabase.openDatabase(CashRegister.dbfile_path, null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("insert into receipt(id, timestamp) values(1, '2020-01-05 10:00:00')");
		db.execSQL("update receipt set timestamp='2020-01-06 10:00:00' where id=1");
		db.close();
		// The update succeeds, and the timestamp it wrote is replaced, so the stored value no
		// longer starts with 2020.
		assertFalse(Screens.query("select timestamp from receipt").startsWith("2020"));
	}

	@Test
	public void screensWithoutTheirDatabaseSaySoAndClose() throws Exception {
		// a file where the LEBPOS folder belongs: the database can be neither made nor opened
		new File(ExternalStorageRule.FOLDER, "LEBPOS").createNewFile();
		// Each of the thirteen screens is checked on its own against the blocked path.
		Class<?>[] screens = { CashRegister.class, ApplicationSettings.class, DailyIncomeReport.class, ReceiptEditor.class,
				StocksRegister.class, InstallmentPlanner.class, InstallmentsRegister.class, ProgressPlot.class, StockersList.class,
				InstallmentersList.class, OpenDealerStockProfile.class, UpdateBarcodeNumber.class, SingleInstallmentEditor.class };
		for (Class<?> screen : screens) {
			// setup runs the screen through create, start and resume; the screen's name is the
			// assertion message, so a failure names the screen.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
			assertEquals(screen.getSimpleName(), controller.get().getString(R.string.error_creating_database_file), Screens.toast());
			controller.destroy();
		}
	}
}
