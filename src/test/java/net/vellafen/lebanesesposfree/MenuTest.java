/*
 * Robolectric tests for the options menu that the screens share. Each menu item is clicked and the
 * screen it starts is read from the next started intent. The tutorial screen loads its video page
 * with JavaScript on. Share shows a toast when no app handles a plain-text send and otherwise
 * targets that app directly. The paid-version item opens the store page, and about shows a dialog.
 */
package net.vellafen.lebanesesposfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Rule
	public ExternalStorageRule storage = new ExternalStorageRule();

	/**
	 * ITEMS and SCREENS are paired by index: item i must start screen i.
	 */
	private static final int[] ITEMS = { R.id.cash_register, R.id.daily_report, R.id.progress_graph_report,
			R.id.dealer_details_editor, R.id.open_dealer_stock_profile, R.id.stockers_list, R.id.installmenters_list,
			R.id.menu_receipt_editor, R.id.update_barcode_number, R.id.menu_settings, R.id.menu_our_apps,
			R.id.menu_application_tutorial };
	private static final Class<?>[] SCREENS = { CashRegister.class, DailyIncomeReport.class, ProgressPlot.class,
			DealerDetailsEditor.class, OpenDealerStockProfile.class, StockersList.class, InstallmentersList.class,
			ReceiptEditor.class, UpdateBarcodeNumber.class, ApplicationSettings.class, OtherApps.class,
			PlayerViewDemoActivity.class };

	private static Class<?> started(Activity screen, int item) throws Exception {
		shadowOf(screen).clickMenuItem(item);
		// The started screen's class is read from the component of the next intent the screen
		// started.
		return Class.forName(shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuItemsReachTheirScreensAndApps() throws Exception {
		CashRegister cash_register = Screens.launch();
		// The whole menu is checked from the receipt editor.
		ReceiptEditor screen = Screens.open(cash_register, R.id.menu_receipt_editor);
		for (int i = 0; i < ITEMS.length; i++)
			assertEquals(SCREENS[i], started(screen, ITEMS[i]));

		PlayerViewDemoActivity tutorial = Screens.open(screen, R.id.menu_application_tutorial);
		WebView player = (WebView) tutorial.findViewById(R.id.tutorial_webview);
		// The tutorial screen enables JavaScript before it loads the tutorial address.
		assertTrue(player.getSettings().getJavaScriptEnabled());
		assertEquals(tutorial.getString(R.string.tutorial_video_url), shadowOf(player).getLastLoadedUrl());

		shadowOf(screen).clickMenuItem(R.id.menu_share);
		// With no app registered for a plain-text send, share only shows the install toast.
		assertEquals(screen.getString(R.string.please_install_facebook), Screens.toast());
		ResolveInfo facebook = new ResolveInfo();
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.name = "com.facebook.composer.ShareActivity";
		facebook.activityInfo.packageName = "com.facebook.katana";
		facebook.activityInfo.applicationInfo = new ApplicationInfo();
		facebook.activityInfo.applicationInfo.packageName = "com.facebook.katana";
		// Registering one activity for plain-text sends lets the package manager find it; the
		// share intent then names that component and carries the app's download address.
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
		shadowOf(screen).clickMenuItem(R.id.menu_share);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(new ComponentName("com.facebook.katana", "com.facebook.composer.ShareActivity"), share.getComponent());
		assertEquals(screen.getString(R.string.this_app_download_url), share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(screen).clickMenuItem(R.id.menu_get_paid_version);
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store address has the same form that get_paid_version builds from the package name
		// resource.
		assertEquals("market://details?id=" + screen.getString(R.string.paid_version_package_name), store.getDataString());

		shadowOf(screen).clickMenuItem(R.id.menu_about);
		// About shows a dialog with the about message.
		assertEquals(screen.getString(R.string.about_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void otherAppsAndProgressPlotReachTheirMenuScreens() throws Exception {
		CashRegister cash_register = Screens.launch();
		// The same menu also works from the other apps screen and the progress plot screen.
		assertEquals(DealerDetailsEditor.class, started(Screens.open(cash_register, R.id.menu_our_apps), R.id.dealer_details_editor));
		assertEquals(StockersList.class, started(Screens.open(cash_register, R.id.progress_graph_report), R.id.stockers_list));
	}
}
