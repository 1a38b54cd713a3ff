/*
 * Robolectric tests of selling and of the item and receipt editors, driven through the Screens
 * helpers. A sale rings items up by the Enter key, the add button or a scanner result, and tapping
 * a line drops it. Confirming stores a receipt with its barcode rows, writes a PDF and hands an
 * e-mail intent to the chooser, while declining clears the bill. Checks read the database through
 * Screens.query and the PDF through iText.
 */
package net.vellafen.lebanesesposfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SalesTest {

	@Rule
	public ExternalStorageRule storage = new ExternalStorageRule();

	/**
	 * Tea 2.5, Rice 4.0 and Soap 1.5 are the prices that every total below is worked from.
	 */
	private CashRegister withItems() throws Exception {
		CashRegister cash_register = Screens.launch();
		Screens.defineItem(cash_register, "111", "Tea", "2.5", "Drinks");
		Screens.defineItem(cash_register, "222", "Rice", "4.0", "Food");
		Screens.defineItem(cash_register, "333", "Soap", "1.5", "Care");
		return cash_register;
	}

	/**
	 * Besides its item rows the bill keeps one more row: an empty bill has one child, and three
	 * items give four.
	 */
	private TableLayout bill(CashRegister cash_register) {
		return (TableLayout) cash_register.findViewById(R.id.cash_register_tablelist);
	}

	@Test
	public void saleIsSavedPrintedAndMailed() throws Exception {
		CashRegister cash_register = withItems();
		// Each way to ring an item up is used once: Enter for 111, typing plus the add button for
		// 222, and a scanner result for 333, totalling 2.5 + 4.0 + 1.5 = 8.0.
		Screens.enter(cash_register, R.id.barcode_number, "111");
		Screens.type(cash_register, R.id.barcode_number, "222");
		Screens.click(cash_register, R.id.add_item_btn);
		Screens.scan(cash_register, "333");
		assertEquals(4, bill(cash_register).getChildCount());
		assertEquals("Total=8.0", Screens.text(cash_register, R.id.display_total_btn));

		// Tapping a row drops that line; the total falling by 4.0 shows the tapped row held Rice.
		bill(cash_register).getChildAt(2).performClick();
		assertEquals("Total=4.0", Screens.text(cash_register, R.id.display_total_btn));

		Screens.click(cash_register, R.id.display_total_btn);
		Screens.answerDialog(DialogInterface.BUTTON_POSITIVE);

		// After the positive answer buys the sale, the bill is back to its one row, receipt 1 is
		// stored, and each kept line keeps its own barcode and price.
		assertEquals(1, bill(cash_register).getChildCount());
		assertEquals("1;", Screens.query("select id from receipt"));
		assertEquals("1,111,2.5;1,333,1.5;", Screens.query("select rcpt_id, barcode, barcode_price from receipt_barcode order by barcode"));
		File pdf = new File(CashRegister.receipt_as_PDF_file_path);
		// The file path comes from a static CashRegister field and must lie in LEBPOS under the
		// rule's FOLDER.
		assertEquals(new File(ExternalStorageRule.FOLDER, "LEBPOS/last_receipt.pdf"), pdf);
		PdfReader reader = new PdfReader(pdf.getPath());
		String printed = PdfTextExtractor.getTextFromPage(reader, 1);
		// whole lines, in either order: the bill's map keeps no order
		java.util.List<String> lines = java.util.Arrays.asList(printed.split("\n"));
		assertTrue(printed, lines.contains("Your receipt number 1") && lines.contains("111 Tea 2.5 Drinks") && lines.contains("333 Soap 1.5 Care"));
		assertFalse(printed, printed.contains("Rice"));
		// The removed Rice line is not printed, and the embedded font names gathered by fonts
		// include DejaVuSans.
		assertTrue(fonts(reader).contains("DejaVuSans"));

		// The sale starts the app chooser; chosen unwraps its EXTRA_INTENT, a send intent that
		// attaches the PDF by its file URI.
		Intent mail = Screens.chosen(cash_register);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saleWhoseReceiptFileCannotBeWrittenIsSavedButNotMailed() throws Exception {
		CashRegister cash_register = withItems();
		// a folder where the PDF receipt belongs
		new File(CashRegister.receipt_as_PDF_file_path).mkdirs();
		// With a folder in the PDF's place the file cannot be written, so the sale toasts the
		// error and starts nothing, but its barcode row is still stored.
		Screens.sell(cash_register, "111");
		assertEquals(cash_register.getString(R.string.error_writing_the_receipt_file), Screens.toast());
		assertNull(shadowOf(cash_register).getNextStartedActivity());
		assertEquals("1,111,2.5;", Screens.query("select rcpt_id, barcode, barcode_price from receipt_barcode"));
	}

	/**
	 * Appends the BaseFont entry of each dictionary object from number 1 up to the cross-reference
	 * size; dictionaries without that key append "null", which the contains check simply passes
	 * over.
	 */
	private static String fonts(PdfReader reader) {
		StringBuilder names = new StringBuilder();
		for (int i = 1; i < reader.getXrefSize(); i++) {
			com.itextpdf.text.pdf.PdfObject object = reader.getPdfObject(i);
			if (object != null && object.isDictionary())
				names.append(((com.itextpdf.text.pdf.PdfDictionary) object).get(com.itextpdf.text.pdf.PdfName.BASEFONT));
		}
		return names.toString();
	}

	@Test
	public void noThanksClearsTheBillAndUnknownBarcodeToasts() throws Exception {
		CashRegister cash_register = withItems();
		Screens.enter(cash_register, R.id.barcode_number, "999");
		assertEquals(cash_register.getString(R.string.undefinded_barcode_number), Screens.toast());
		// An unknown barcode only toasts and leaves the bill at its one row.
		assertEquals(1, bill(cash_register).getChildCount());

		for (int i = 0; i < 30; i++)
			Screens.enter(cash_register, R.id.barcode_number, "111");
		// Thirty Tea lines make a long bill, yet the total button must still be laid out with
		// non-zero height.
		assertTrue(cash_register.findViewById(R.id.display_total_btn).getHeight() > 0);
		Screens.click(cash_register, R.id.display_total_btn);
		// Declining clears the bill and total, and neither table gains a row, so both queries
		// return empty strings.
		Screens.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, bill(cash_register).getChildCount());
		assertEquals("Total=0.0", Screens.text(cash_register, R.id.display_total_btn));
		assertEquals("", Screens.query("select * from receipt"));
		assertEquals("", Screens.query("select * from receipt_barcode"));
	}

	@Test
	public void itemsAreSavedLookedUpReplacedAndCleared() throws Exception {
		CashRegister cash_register = Screens.launch();
		UpdateBarcodeNumber items = Screens.open(cash_register, R.id.update_barcode_number);
		Screens.type(items, R.id.barcode_number_edittext, "111");
		Screens.type(items, R.id.product_name_edittext, "Tea");
		Screens.type(items, R.id.product_price_edittext, "2.5");
		// Enter on the category saves the form; then, with only the barcode changed,
		// IME_ACTION_DONE and the update button save 222 and 333, so all three rows share the
		// fields left in the form.
		Screens.enter(items, R.id.product_category_edittext, "Drinks");
		Screens.type(items, R.id.barcode_number_edittext, "222");
		EditText category = (EditText) items.findViewById(R.id.product_category_edittext);
		category.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Screens.type(items, R.id.barcode_number_edittext, "333");
		Screens.click(items, R.id.update_item_btn);
		assertEquals("111,Tea,2.5,Drinks;222,Tea,2.5,Drinks;333,Tea,2.5,Drinks;", Screens.query("select * from item order by 1"));

		Screens.click(items, R.id.clear_form_btn);
		for (int field : new int[] { R.id.barcode_number_edittext, R.id.product_name_edittext, R.id.product_price_edittext, R.id.product_category_edittext })
			assertEquals("", Screens.text(items, field));

		// Entering a known barcode fills the form from its stored row.
		Screens.enter(items, R.id.barcode_number_edittext, "111");
		assertEquals("Tea", Screens.text(items, R.id.product_name_edittext));
		assertEquals("2.5", Screens.text(items, R.id.product_price_edittext));
		assertEquals("Drinks", Screens.text(items, R.id.product_category_edittext));
		Screens.type(items, R.id.product_price_edittext, "3");
		Screens.click(items, R.id.update_item_btn);
		// Saving under 111 again replaces its row; the price reads back as typed, 3.
		assertEquals("111,Tea,3,Drinks;", Screens.query("select * from item where BarcodeNumber='111'"));

		Screens.click(items, R.id.clear_form_btn);
		Screens.type(items, R.id.barcode_number_edittext, "222");
		((EditText) items.findViewById(R.id.barcode_number_edittext)).onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("Tea", Screens.text(items, R.id.product_name_edittext));

		// A name made only of a space counts as unfilled, so the save is refused and 222 keeps
		// Tea.
		Screens.type(items, R.id.product_name_edittext, " ");
		Screens.click(items, R.id.update_item_btn);
		assertEquals(items.getString(R.string.please_fill_the_whole_form_completely), Screens.toast());
		assertEquals("222,Tea;", Screens.query("select BarcodeNumber, description from item where BarcodeNumber='222'"));
	}

	@Test
	public void receiptEditorAddsAndTakesBackItems() throws Exception {
		CashRegister cash_register = withItems();
		Screens.sell(cash_register, "111", "222");

		ReceiptEditor editor = Screens.open(cash_register, R.id.menu_receipt_editor);
		assertEquals("Most recent receipt id=1", Screens.text(editor, R.id.most_recent_issued_receipt_id_textview));
		// Before an id is typed, the look-up button and scanner toggle are disabled; with an id
		// typed, barcode entry stays disabled until the look-up.
		assertFalse(editor.findViewById(R.id.lookup_receipt_button).isEnabled());
		assertFalse(editor.findViewById(R.id.zxing_barcode_reader_toggle_button).isEnabled());
		Screens.type(editor, R.id.receipt_id_edittext, "1");
		assertFalse(editor.findViewById(R.id.barcode_number_edittext).isEnabled());
		Screens.click(editor, R.id.lookup_receipt_button);
		TableLayout receipt = (TableLayout) editor.findViewById(R.id.receipt_tablelist);
		assertEquals(3, receipt.getChildCount());
		assertEquals("Total=6.5", Screens.text(editor, R.id.receipt_total_textview));

		// Soap, Tea and Soap add 5.5 to the 6.5 receipt, so the total becomes 12.0 and the
		// customer pays the 5.5 added since the look-up; each line is stored at once.
		Screens.enter(editor, R.id.barcode_number_edittext, "333");
		Screens.type(editor, R.id.barcode_number_edittext, "111");
		Screens.click(editor, R.id.add_item_btn);
		Screens.scan(editor, "333");
		assertEquals("Total=12.0\nCustomer pays=5.5", Screens.text(editor, R.id.receipt_total_textview));
		assertEquals("1,111,2.5;1,111,2.5;1,222,4;1,333,1.5;1,333,1.5;",
				Screens.query("select rcpt_id, barcode, barcode_price from receipt_barcode order by barcode"));

		// the row of Rice (4.0), read back from the receipt (its rows come in the order the sale stored them)
		int rice = "222".equals(Screens.cell(receipt, 1, 1)) ? 1 : 2;
		assertEquals("222", Screens.cell(receipt, rice, 1));
		// The first cell of a receipt row is its delete control.
		TextView delete = (TextView) ((android.view.ViewGroup) receipt.getChildAt(rice)).getChildAt(0);
		delete.performClick();
		((TextView) ((android.view.ViewGroup) receipt.getChildAt(3)).getChildAt(0)).performClick();
		// Dropping Rice (4.0) and then the row now at index 3, a 2.5 line, gives 12.0 − 6.5 = 5.5,
		// and 5.5 owed − 6.5 = −1.0 is shown as 1.0 back.
		assertEquals("Total=5.5\nCustomer gets back=1.0", Screens.text(editor, R.id.receipt_total_textview));
		// A fresh look-up reloads the three stored lines and resets the balance; the deletions
		// already removed Rice from the database.
		Screens.click(editor, R.id.lookup_receipt_button);
		assertEquals(4, receipt.getChildCount());
		assertEquals("Total=5.5", Screens.text(editor, R.id.receipt_total_textview));
		assertEquals("", Screens.query("select * from receipt_barcode where barcode='222'"));
		assertEquals("3;", Screens.query("select count(*) from receipt_barcode"));
		// the balance starts again with the look-up
		Screens.enter(editor, R.id.barcode_number_edittext, "111");
		// One more Tea on 5.5 gives 8.0, with 2.5 owed counted from the new look-up.
		assertEquals("Total=8.0\nCustomer pays=2.5", Screens.text(editor, R.id.receipt_total_textview));
		// another id typed: barcode entry waits for its look-up
		Screens.type(editor, R.id.receipt_id_edittext, "2");
		Screens.enter(editor, R.id.barcode_number_edittext, "111");
		// The count stays at 4 (the Tea just added): nothing is stored while id 2 is typed but not
		// looked up.
		assertEquals("4;", Screens.query("select count(*) from receipt_barcode"));
		Screens.type(editor, R.id.receipt_id_edittext, "1");
		Screens.click(editor, R.id.lookup_receipt_button);

		Screens.enter(editor, R.id.barcode_number_edittext, "999");
		assertEquals(editor.getString(R.string.undefinded_barcode_number), Screens.toast());
		Screens.type(editor, R.id.receipt_id_edittext, "7");
		Screens.click(editor, R.id.lookup_receipt_button);
		assertEquals(editor.getString(R.string.error_no_such_receipt), Screens.toast());
	}
}
