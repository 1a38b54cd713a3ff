/*
 * Launches the app under Robolectric from the launch intent that the package manager resolves from
 * the manifest, then prints the first screen's visible view tree, the latest toast and whether the
 * database file exists. Screens.launch goes through launch here, so every test starts the app the
 * same way.
 */
package net.vellafen.lebanesesposfree;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as Android does, from the manifest's launcher intent, and
 * prints what the first screen shows: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Rule
	public ExternalStorageRule storage = new ExternalStorageRule();

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		System.out.println("Started " + screen.getClass().getName() + ", title: " + screen.getTitle());
		print(screen.getWindow().getDecorView(), "  ");
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Database: " + CashRegister.dbfile_path + (new java.io.File(CashRegister.dbfile_path).isFile() ? " (made)" : " (missing)"));
	}

	/** The launcher Activity, created from the intent that Android's launcher sends. */
	static Activity launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup drives the activity through create, start and resume, so its views exist when it
		// is returned.
		return Robolectric.buildActivity(screen, launcher).setup().get();
	}

	/**
	 * Prints TextViews and their subclasses one per line, with the hint in brackets when the text
	 * is empty; a view that is not VISIBLE is skipped with its whole subtree, and each level
	 * indents two more spaces.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
