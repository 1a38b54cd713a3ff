/*
 * Static helpers used across the screens. They copy the asset files into the app's files folder,
 * hand out view ids from one shared atomic counter, blink a view, and start other apps through
 * intents for e-mail, SMS and the store page. They also show a one-button dialog and validate form
 * input. The counter is the only state the helpers share. isFormCompleted looks the views up
 * through the context, so the context must be an Activity that shows them.
 */
package net.vellafen.lebanesesposfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers shared by the screens: assets, view ids, dialogs, form checks and the intents that hand
 * work to other apps (e-mail, SMS, the store).
 */
public class UtilityClass {

	// aapt's ids start at 0x7f000000, so ids below 0x00FFFFFF never clash with them
	private static final AtomicInteger next_generated_view_id = new AtomicInteger(1);

	/**
	 * Copies every file of the assets folder into the files dir, where the PDF code reads arial.ttf.
	 */
	public static void copyAssets(Context context) {
		// Listing "" gives the entries at the root of the assets folder; if the listing itself
		// fails, nothing is copied.
		AssetManager asset_manager = context.getAssets();
		String[] files;
		try {
			files = asset_manager.list("");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// A failure on one entry is caught inside the loop, so the remaining entries are still
		// copied.
		for (String file_name : files) {
			try {
				InputStream in = asset_manager.open(file_name);
				// FileOutputStream truncates an existing file, so each launch overwrites earlier
				// copies with the current asset bytes.
				OutputStream out = new FileOutputStream(new File(context.getFilesDir(), file_name));
				byte[] buffer = new byte[8192];
				int read;
				// read returns -1 at end of stream; each chunk of up to 8192 bytes is written with
				// its real length, so a short last chunk adds no padding.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				// a folder of the assets, not a file
			}
		}
	}

	/**
	 * Returns the counter's current value and advances it, so ids run 1, 2, 3 and so on, and 0 is
	 * never returned. When the counter holds 0x00FFFFFF, that value is returned and the counter
	 * wraps to 1.
	 */
	public static int generateViewId() {
		for (;;) {
			int result = next_generated_view_id.get();
			int new_value = result + 1;
			if (new_value > 0x00FFFFFF)
				new_value = 1;
			// compareAndSet fails if another thread moved the counter after the get; the loop then
			// rereads, so no two callers get the same value from one step.
			if (next_generated_view_id.compareAndSet(result, new_value))
				return result;
		}
	}

	public static void blink(View view) {
		// Fades from full opacity to 20% in 100 ms; REVERSE with one repeat fades back, so one
		// blink lasts 200 ms and ends fully visible.
		Animation blink = new AlphaAnimation(1.0f, 0.2f);
		blink.setDuration(100);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(1);
		view.startAnimation(blink);
	}

	public static void email_receipt(Context context, String subject, String body, String pdf_path) {
		// ACTION_SEND with a PDF type lets the chooser offer apps that take an attachment; the
		// file is attached through a file Uri built from pdf_path.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/pdf");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pdf_path)));
		context.startActivity(Intent.createChooser(intent, subject));
	}

	public static void email_results(Context context, String message, String email) {
		// ACTION_SENDTO with a mailto: Uri limits the chooser to mail apps and fills in the
		// recipient; the chooser is titled with the address.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		intent.putExtra(Intent.EXTRA_TEXT, message);
		context.startActivity(Intent.createChooser(intent, email));
	}

	public static void sms_results(Context context, String message, String phone) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		// "sms_body" is the extra that messaging apps read for the prefilled text; the smsto: Uri
		// supplies the number.
		intent.putExtra("sms_body", message);
		context.startActivity(Intent.createChooser(intent, phone));
	}

	public static void get_paid_version(Context context, int package_res) {
		// package_res is a string resource that holds a package name; the market: Uri opens that
		// app's store page.
		Uri store_page = Uri.parse("market://details?id=" + context.getString(package_res));
		context.startActivity(new Intent(Intent.ACTION_VIEW, store_page));
	}

	public static void messageBox(Context context, int message_res) {
		// The OK button has a null listener, so it only dismisses the dialog.
		new AlertDialog.Builder(context)
				.setMessage(message_res)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static boolean isValidEmail(String email) {
		// Null is rejected before the matcher is built; any other string must match the platform's
		// e-mail pattern in full.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * False, with a toast naming the first blank field, when any of the views holds no text.
	 */
	public static boolean isFormCompleted(Context context, int[] view_ids, int[] name_res) {
		// view_ids and name_res are paired by index, so name_res must be at least as long as
		// view_ids. Empty arrays return true.
		for (int i = 0; i < view_ids.length; i++) {
			TextView field = (TextView) ((Activity) context).findViewById(view_ids[i]);
			// Trimming makes a field that holds only spaces count as blank; for example, " " in
			// the phone field gives a toast that starts with the phone field's name and ": ".
			if (field.getText().toString().trim().isEmpty()) {
				Toast.makeText(context, context.getString(name_res[i]) + ": "
						+ context.getString(R.string.please_fill_the_whole_form_completely),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Wraps the single id and name into one-element arrays, so the toast and the result match the
	 * array version.
	 */
	public static boolean isFormCompleted(Context context, int view_id, int name_res) {
		return isFormCompleted(context, new int[] { view_id }, new int[] { name_res });
	}
}
