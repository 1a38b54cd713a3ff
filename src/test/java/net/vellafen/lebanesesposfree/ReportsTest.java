/*
 * Robolectric tests that build sales, stock, installment and settings records through the app's
 * own screens, using the Screens helpers as a user would. They then check what the daily report,
 * the progress plot, the settings screen and the other-apps list show. withSales leaves two
 * receipts, and their totals feed both the day's cash total and the plot's two points. Stored
 * values are read back with Screens.query, which joins a row's columns with commas and ends each
 * row with a semicolon.
 */
package net.vellafen.lebanesesposfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * JUnit applies this rule around each test; SalesTest expects the receipt PDF to land under
	 * its FOLDER.
	 */
	@Rule
	public ExternalStorageRule storage = new ExternalStorageRule();

	/**
	 * Defines Tea (111, 2.5) and Rice (222, 4.0), then buys two receipts: 111 with 222 for 6.5,
	 * and 111 alone for 2.5, which is 9.0 in all.
	 */
	private CashRegister withSales() throws Exception {
		CashRegister cash_register = Screens.launch();
		Screens.defineItem(cash_register, "111", "Tea", "2.5", "Drinks");
		Screens.defineItem(cash_register, "222", "Rice", "4.0", "Food");
		Screens.sell(cash_register, "111", "222");
		Screens.sell(cash_register, "111");
		return cash_register;
	}

	@Test
	public void dailyReportSumsTheDaysIncome() throws Exception {
		CashRegister cash_register = withSales();
		Screens.defineDealer(cash_register, "ann@shop.com", "Ann", "111222", "Beirut");
		// Spinner position 0 opens a StocksRegister; the stock income of 2.5 (Tea's price)
		// asserted below comes from the row tapped and answered with the negative button.
		StocksRegister stock = Screens.openProfile(cash_register, "ann@shop.com", 0);
		Screens.scan(stock, "222");
		Screens.scan(stock, "111");
		((TableLayout) stock.findViewById(R.id.stock_register_tablelist)).getChildAt(1).performClick();
		Screens.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		// Position 1 opens an InstallmentPlanner: Tea is looked up, one milestone row is added,
		// its second cell is set to 3 and the plan is saved.
		InstallmentPlanner planner = Screens.openProfile(cash_register, "ann@shop.com", 1);
		Screens.type(planner, R.id.barcode_number_edittext, "111");
		Screens.click(planner, R.id.lookup_item_button);
		Screens.click(planner, R.id.add_new_installment_milestone_date);
		((TextView) ((ViewGroup) ((TableLayout) planner.findViewById(R.id.installment_milestone_dates_tablelist)).getChildAt(1)).getChildAt(1)).setText("3");
		Screens.click(planner, R.id.save_plan_button);
		// Position 2 opens the InstallmentsRegister; the neutral answer on its first row leads to
		// a SingleInstallmentEditor, whose first-row spinner moved to position 1 yields the 3.0
		// installments income below.
		InstallmentsRegister register = Screens.openProfile(cash_register, "ann@shop.com", 2);
		((TableLayout) register.findViewById(R.id.installment_register_tablelist)).getChildAt(1).performClick();
		Screens.answerDialog(DialogInterface.BUTTON_NEUTRAL);
		SingleInstallmentEditor editor = Screens.follow(register);
		((Spinner) ((ViewGroup) ((TableLayout) editor.findViewById(R.id.single_installment_plan_editor_tablelist)).getChildAt(0)).getChildAt(2)).setSelection(1);
		// Spinner selection listeners run through the main looper, so idling applies the selection
		// before the report is opened.
		Screens.idle();

		DailyIncomeReport report = Screens.open(cash_register, R.id.daily_report);
		// Locale.US keeps the date digits matching the label whatever the default locale is.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertEquals("Total cash register income(" + today + ") =9.0", Screens.text(report, R.id.today_total_cash_register_income));
		assertEquals("Total stock income(" + today + ") =2.5", Screens.text(report, R.id.today_total_stocks_register_income));
		assertEquals("Total installments income(" + today + ") =3.0", Screens.text(report, R.id.today_total_installments_register_income));

		((DatePicker) report.findViewById(R.id.datepicker)).updateDate(2020, 0, 5);
		// DatePicker months start at 0, so 0 is January; changing the date alone recomputes all
		// three totals, and a day without records gives 0.0 for each.
		assertEquals("Total cash register income(2020-01-05) =0.0", Screens.text(report, R.id.today_total_cash_register_income));
		assertEquals("Total stock income(2020-01-05) =0.0", Screens.text(report, R.id.today_total_stocks_register_income));
		assertEquals("Total installments income(2020-01-05) =0.0", Screens.text(report, R.id.today_total_installments_register_income));
	}

	@Test
	public void progressPlotDrawsEachReceiptInTheRange() throws Exception {
		CashRegister cash_register = withSales();
		ProgressPlot plot = Screens.open(cash_register, R.id.progress_graph_report);
		Screens.click(plot, R.id.plot_button);
		XYPlot xy_plot = (XYPlot) plot.findViewById(R.id.mySimpleXYPlot);
		assertEquals(1, xy_plot.getSeriesSet().size());
		XYSeries series = xy_plot.getSeriesSet().iterator().next();
		assertEquals(2, series.size());
		// Timestamps are read in receipt id order and parsed with Timestamp.valueOf, so each
		// point's X is its receipt's time in milliseconds and its Y is that receipt's total.
		String[] stamps = Screens.query("select timestamp from receipt order by id").split(";");
		assertEquals(Timestamp.valueOf(stamps[0]).getTime(), series.getX(0).longValue());
		assertEquals(6.5, series.getY(0).doubleValue(), 0);
		assertEquals(Timestamp.valueOf(stamps[1]).getTime(), series.getX(1).longValue());
		assertEquals(2.5, series.getY(1).doubleValue(), 0);
		// Plotting again still leaves one series: the old one is replaced, not added to.
		Screens.click(plot, R.id.plot_button);
		assertEquals(1, xy_plot.getSeriesSet().size());

		((DatePicker) plot.findViewById(R.id.datepicker_from)).updateDate(2020, 0, 1);
		((DatePicker) plot.findViewById(R.id.datepicker_to)).updateDate(2020, 11, 31);
		// No receipt falls in 2020, so plotting only toasts nothing_to_plot and the earlier series
		// stays.
		Screens.click(plot, R.id.plot_button);
		assertEquals(plot.getString(R.string.nothing_to_plot), Screens.toast());
		assertEquals(1, xy_plot.getSeriesSet().size());
	}

	@Test
	public void settingsShowAndSaveTheMessage() throws Exception {
		CashRegister cash_register = Screens.launch();
		ApplicationSettings settings = Screens.open(cash_register, R.id.menu_settings);
		assertEquals("put your message here to the dealer", Screens.text(settings, R.id.custom_message_to_dealer_edittext));
		// The apostrophe checks that the text is stored unchanged; the single settings row reads
		// back with its trailing semicolon.
		Screens.type(settings, R.id.custom_message_to_dealer_edittext, "Pay by Friday, O'Hara");
		Screens.click(settings, R.id.save_settings_button);
		assertEquals("Pay by Friday, O'Hara;", Screens.query("select app_value from settings where name='custom_message_to_dealer'"));
		// Saving finishes the settings screen and starts CashRegister; the back button below does
		// the same.
		assertTrue(settings.isFinishing());
		assertEquals(CashRegister.class, Screens.follow(settings).getClass());

		settings = Screens.open(cash_register, R.id.menu_settings);
		assertEquals("Pay by Friday, O'Hara", Screens.text(settings, R.id.custom_message_to_dealer_edittext));
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(CashRegister.class, Screens.follow(settings).getClass());
	}

	@Test
	public void otherAppsOpenTheirStorePages() throws Exception {
		OtherApps other_apps = Screens.open(Screens.launch(), R.id.menu_our_apps);
		ListView list = other_apps.getListView();
		String[] names = other_apps.getResources().getStringArray(R.array.other_apps_adapter_view_array);
		assertEquals(names.length, list.getAdapter().getCount());
		// Every name gets a laid-out row, and the row at position 1 has non-zero height.
		assertTrue(list.getChildCount() == names.length && list.getChildAt(1).getHeight() > 0);
		assertEquals(names[1], ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent store = shadowOf(other_apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The package-id array runs parallel to the names, so position 1 opens the store page for
		// the second name.
		assertEquals("market://details?id=" + other_apps.getResources().getStringArray(R.array.other_apps_package_ids_array)[1], store.getDataString());
	}
}
