package net.vellafen.lebanesesposfree;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Pins external storage to one folder, wiped before each test: the screens resolve their
 * database path once per JVM, so every test must see the same, empty folder.
 */
public class ExternalStorageRule extends ExternalResource {

	static final File FOLDER = new File("target/robolectric-external").getAbsoluteFile();

	@Override
	protected void before() {
		delete(FOLDER);
		FOLDER.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(FOLDER.toPath());
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
