/*
 * Runs tests against a local HTTP server process started once for the class from
 * stubs/AppServer.java. The server prints one line per request, and a reader thread collects those
 * lines so a test can check what the app asked for. Robolectric's default connectivity counts as
 * connected, so these tests run with network on unless they call networkOff.
 */
package yi.avgirls;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static yi.avgirls.DetailTest.openPictures;
import static yi.avgirls.DetailTest.openRow;
import static yi.avgirls.TestSupport.*;

import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs' server paths, against the stand-in in stubs/, which stubs/hosts points the app at. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	private static Process server;
	/**
	 * The reader thread adds to this list and the test thread reads it, so a copy-on-write list is
	 * used.
	 */
	private static final List<String> requests = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Starts the server file in the running JDK's java launcher, with its errors merged into
		// the output read below.
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/AppServer.java").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), UTF_8));
		String first = out.readLine();
		// Blocks until the first line arrives, so the server is listening before any test runs.
		assertTrue(first, first.startsWith("listening"));
		// Keeps draining the output, so every request line is recorded and the pipe never fills.
		new Thread(() -> out.lines().forEach(requests::add)).start();
	}

	@AfterClass
	public static void stopStandIn() throws InterruptedException {
		server.destroy();
		server.waitFor(); // the port is free again for the tests where no server runs
	}

	@Before
	public void emptySdCard() {
		mountEmptySdCard();
		// Cleared before each test so it sees only its own requests.
		requests.clear();
	}

	@Test
	public void serverAddsNewEntriesSavesItsListAndLoadsTheirFaces() throws Exception {
		AsyncListImage activity = launchList();
		ListView list = activity.findViewById(R.id.list);

		// The server adds 晨星 after the four bundled entries, and the new entry gets the newstr
		// text as its desc.
		assertEquals(asList("春花", "夏雨", "秋叶", "冬雪", "晨星"), names(list));
		ImageAndText added = (ImageAndText) list.getAdapter().getItem(4);
		assertEquals(activity.getString(R.string.newstr), added.getDesc());
		// The server's list is saved to the SD card byte for byte.
		assertEquals(read("stubs/data/list.json"), read(new File(APP_FOLDER, "list.json").getPath()));
		// Scrolling builds row 4 and starts its face download; the wait lasts until the callback
		// has put the width-65 face into the row found by its URL tag.
		list.setSelection(4);
		waitFor(() -> {
			ImageView face = list.findViewWithTag(added.getImageUrl());
			return face != null && width(face.getDrawable()) == 65;
		});
		// The downloaded face is saved under the entry's id folder.
		assertTrue(new File(APP_FOLDER, "5/face.png").isFile());

		// The next launch starts from the saved list instead of the assets one, so only the
		// entries in it show.
		assertEquals(asList("春花", "夏雨", "晨星"), names(launchList().findViewById(R.id.list)));
	}

	@Test
	public void textMissingLocallyComesFromServerAndIsSaved() throws Exception {
		// The only entry has no text on the SD card and none in assets.
		writeSd("list.json", "[{\"Id\":\"5\",\"Name\":\"晨星\",\"PicUrl\":\"http://www.appserver.example/av/5/face.png\"}]");

		AsyncListImage activity = launchList();
		waitFor(() -> new File(APP_FOLDER, "5/face.png").isFile()); // the row's face makes the entry's folder
		Tabs tabs = openRow(activity, 0);

		// The text comes from the server and is also saved as 5/5.json.
		String text = read("stubs/data/5/5.json");
		assertEquals(text, ((TextView) tabs.findViewById(R.id.txview)).getText().toString());
		assertEquals(text, read(new File(APP_FOLDER, "5/5.json").getPath()));
	}

	@Test
	public void moreAddsServerPicturesOnceAndLoadsThem() throws Exception {
		Switcher switcher = openPictures("1");
		Gallery gallery = switcher.findViewById(R.id.gallery);
		int before = gallery.getAdapter().getCount();

		switcher.findViewById(R.id.btnMore).performClick();
		// The server's answer adds two pictures to the gallery, and a toast reports the download.
		assertEquals(before + 2, gallery.getAdapter().getCount());
		assertEquals("已下载", ShadowToast.getTextOfLatestToast());
		switcher.onItemSelected(gallery, null, before + 1, before + 1); // picked before it is loaded
		ImageView large = (ImageView) ((ImageSwitcher) switcher.findViewById(R.id.switcher)).getNextView();
		// The large view fills once that picture has downloaded, at width 98.
		waitFor(() -> large.getDrawable() != null && width(large.getDrawable()) == 98);
		ImageView added = (ImageView) gallery.getAdapter().getView(before + 1, null, gallery);
		waitFor(() -> added.getDrawable() != null);
		assertEquals(98, width(added.getDrawable()));
		// The downloaded picture is kept on the SD card under entry 1's folder.
		assertTrue(new File(APP_FOLDER, "1/e.png").isFile());

		// A second More adds nothing, so pictures already listed are never added twice.
		switcher.findViewById(R.id.btnMore).performClick();
		assertEquals(before + 2, gallery.getAdapter().getCount());
	}

	@Test
	public void offlineNoRequestReachesServerAndLocalPathsWork() throws Exception {
		networkOff();
		AsyncListImage activity = launchList();
		assertEquals(asList("春花", "夏雨", "秋叶", "冬雪"), names(activity.findViewById(R.id.list)));
		Tabs tabs = openRow(activity, 3);
		assertEquals("冬雪：冬天飘的雪。", ((TextView) tabs.findViewById(R.id.txview)).getText().toString());

		Switcher switcher = openPictures("2");
		Gallery gallery = switcher.findViewById(R.id.gallery);
		int before = gallery.getAdapter().getCount();
		switcher.findViewById(R.id.btnMore).performClick();
		// Offline, More adds nothing to the gallery.
		assertEquals(before, gallery.getAdapter().getCount());

		// Gives any worker thread time to reach the server before checking that none did and that
		// no picture was saved.
		Thread.sleep(200);
		assertEquals(asList(), requests);
		assertFalse(new File(APP_FOLDER, "2/a.png").exists());
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), UTF_8);
	}
}
