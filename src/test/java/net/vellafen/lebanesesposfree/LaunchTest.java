package net.vellafen.lebanesesposfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Rule
	public ExternalStorageRule storage = new ExternalStorageRule();

	@Test
	public void launcherCreatesDatabaseAndCopiesFont() throws Exception {
		CashRegister cash_register = Screens.launch();

		assertEquals(new File(ExternalStorageRule.FOLDER, "LEBPOS/cashier.sqlite3").getPath(), CashRegister.dbfile_path);
		assertEquals("android_metadata;dealer;dealer_barcode;dealer_barcode_paid;dealer_installment_plans;item;receipt;receipt_barcode;"
				+ "settings;shortcut_button;single_installment;users;stockers_list_unpaid;",
				Screens.query("select lower(name) from sqlite_master where type in ('table','view') and name not like 'sqlite%' order by type, lower(name)"));
		assertEquals("custom_message_to_dealer;", Screens.query("select name from settings"));
		File font = new File(cash_register.getFilesDir(), "arial.ttf");
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/arial.ttf").toPath()), Files.readAllBytes(font.toPath()));
	}
}
