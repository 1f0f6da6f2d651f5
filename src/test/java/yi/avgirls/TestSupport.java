/*
 * Static helpers shared by the tests. The SD card is a mounted state from ShadowEnvironment plus a
 * real folder at Constant.APP_FOLDER, and the network is the shadow ConnectivityManager's active
 * network. launchList and next build activities through setup, and waitFor pumps the paused main
 * looper so that results posted by worker threads get delivered.
 */
package yi.avgirls;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The SD card, the host's network and the app's worker threads, as the tests need them. */
final class TestSupport {
	/**
	 * A real folder on the host, so files stay between tests until mountEmptySdCard deletes them.
	 */
	static final File APP_FOLDER = new File(Constant.APP_FOLDER);

	/** Mounts the SD card with an empty app folder: every test in the JVM shares that folder. */
	static void mountEmptySdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(APP_FOLDER);
	}

	/**
	 * Deletes depth first, children before their folder, because File.delete fails on a folder
	 * that is not empty. For a missing file, listFiles gives null and delete just returns false.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	static void writeSd(String path, String text) throws IOException {
		File file = new File(APP_FOLDER, path);
		// Creates the parent folders, so paths such as 9/9.json work on an empty card.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(UTF_8));
	}

	static void networkOff() {
		// With a null active network the app sees itself offline.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	/** A connected network, on which the app asks its server. */
	static void networkOn() {
		shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Runs the main looper until the worker threads' results have arrived. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 1000 rounds of 10 ms, about ten seconds. Each round runs what workers have
		// posted to the main looper, since those callbacks only run when the looper idles.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Fails the test if the condition never held.
		assertTrue(done.getAsBoolean());
	}

	static AsyncListImage launchList() throws InterruptedException {
		AsyncListImage activity = Robolectric.buildActivity(AsyncListImage.class).setup().get();
		ListView list = activity.findViewById(R.id.list);
		// The list gets its adapter only when loading has finished, so this waits for it.
		waitFor(() -> list.getAdapter() != null);
		return activity;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next activity intent that from has started, which this call also removes from
		// the queue.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every adapter item must be an ImageAndText, or this cast throws.
			names.add(((ImageAndText) adapter.getItem(i)).getName());
		}
		return names;
	}

	/** Each picture has a width of its own, which tells them apart. */
	static int width(Drawable drawable) {
		return drawable.getIntrinsicWidth();
	}
}
