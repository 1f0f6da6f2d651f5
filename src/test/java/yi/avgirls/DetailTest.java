/*
 * Robolectric tests of what opens from a list row, offline and with the app folder emptied before
 * each test. Tabs shows the entry's text and face, and its second tab starts Switcher with a
 * gallery and a large ImageSwitcher. Pictures are told apart by their widths. openRow,
 * openPictures and galleryWidths are static so ServerTest can reuse them.
 */
package yi.avgirls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static yi.avgirls.TestSupport.*;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A row's detail offline: its text and face in Tabs, its pictures in Switcher. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void offlineWithEmptySdCard() {
		mountEmptySdCard();
		networkOff();
	}

	@Test
	public void rowOpensTextAndFaceFromAssetsThenSdCard() throws Exception {
		// Entry 1 has its text in assets, while entry 9 has none there, so its text must come from
		// the SD file written next.
		writeSd("list.json", "[{\"Id\":\"1\",\"Name\":\"春花\",\"PicUrl\":\"http://www.appserver.example/av/1/face.png\"},"
				+ "{\"Id\":\"9\",\"Name\":\"样例\",\"PicUrl\":\"http://www.appserver.example/av/9/face.png\"}]");
		writeSd("9/9.json", "SD卡上的介绍");
		AsyncListImage list = launchList();

		Tabs tabs = openRow(list, 0);
		assertEquals("春花：春天开的花。", ((TextView) tabs.findViewById(R.id.txview)).getText().toString());
		assertEquals(60, width(((ImageView) tabs.findViewById(R.id.faceimg)).getDrawable()));

		tabs = openRow(list, 1);
		assertEquals("SD卡上的介绍", ((TextView) tabs.findViewById(R.id.txview)).getText().toString());
		// This differs from the 60 of entry 1's bundled face.
		assertEquals(64, width(((ImageView) tabs.findViewById(R.id.faceimg)).getDrawable()));
	}

	@Test
	public void picturesTabShowsAssetsPicturesAndSwipesWrap() throws Exception {
		Switcher switcher = openPictures("1");
		Gallery gallery = switcher.findViewById(R.id.gallery);
		ImageSwitcher large = switcher.findViewById(R.id.switcher);

		// the entry's text file stands in the folder beside its pictures, and is listed with them
		List<Integer> widths = galleryWidths(gallery);
		assertEquals(4, widths.size());
		// Index 0 holds the text file; the three pictures after it have widths 90, 91 and 92.
		assertEquals(List.of(90, 91, 92), widths.subList(1, 4));

		// A drag from x 300 to x 100, right to left, steps one forward; left to right steps one
		// back.
		swipe(large, 300, 100);
		assertInStep(gallery, large, 1, widths);
		swipe(large, 300, 100);
		assertInStep(gallery, large, 2, widths);
		swipe(large, 100, 300);
		assertInStep(gallery, large, 1, widths);
		// A 90 px drag is too short to count, so the position stays 1, while the 200 px drags
		// above do count.
		swipe(large, 100, 190);
		assertInStep(gallery, large, 1, widths);
		// Stepping back twice from 1 gives 0 and then wraps round to the last position, 3.
		swipe(large, 100, 300);
		swipe(large, 100, 300);
		assertInStep(gallery, large, 3, widths);
		// Forward from the last position wraps to 0.
		swipe(large, 300, 100);
		assertEquals(0, gallery.getSelectedItemPosition());
		gallery.setSelection(2); // picked in the gallery, the swipe then steps on from there
		// Lets the selection's handler run before the next swipe reads the position.
		shadowOf(Looper.getMainLooper()).idle();
		swipe(large, 300, 100);
		assertInStep(gallery, large, 3, widths);
	}

	@Test
	public void picturesOnSdCardReplaceThoseInAssets() throws Exception {
		// Once entry 1 has its own SD folder, its listing replaces the assets pictures. face.png
		// is left out of the gallery, which leaves only z.png, a copy of asset picture 2/a.png
		// with width 93.
		writeSd("1/face.png", "");
		Files.copy(Paths.get("src/main/assets/2/a.png"), new File(APP_FOLDER, "1/z.png").toPath());
		Gallery gallery = openPictures("1").findViewById(R.id.gallery);

		assertEquals(List.of(93), galleryWidths(gallery));
	}

	/**
	 * Clicks a freshly built view of that row and builds the Tabs activity the list started.
	 */
	static Tabs openRow(AsyncListImage activity, int position) {
		ListView list = activity.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return next(activity, Tabs.class);
	}

	/**
	 * Writes a list with the one entry given, opens its row and selects the pictures tab, then
	 * builds the Switcher that selection started.
	 */
	static Switcher openPictures(String id) throws Exception {
		writeSd("list.json", "[{\"Id\":\"" + id + "\",\"Name\":\"样例\",\"PicUrl\":\"http://www.appserver.example/av/"
				+ id + "/face.png\"}]");
		Tabs tabs = openRow(launchList(), 0);
		tabs.getTabHost().setCurrentTab(1);
		// Selecting tab 1 leaves the current tab at 0; Switcher is taken from the started intents
		// instead.
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		Switcher switcher = next(tabs, Switcher.class);
		// Runs Switcher's posted work so the gallery is filled before the tests read it.
		shadowOf(Looper.getMainLooper()).idle();
		return switcher;
	}

	/** The width of each gallery picture, null where it has none. */
	static List<Integer> galleryWidths(Gallery gallery) {
		List<Integer> widths = new ArrayList<Integer>();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			Drawable drawable = ((ImageView) gallery.getAdapter().getView(i, null, gallery)).getDrawable();
			// A null is kept, so the list still has one place per gallery item.
			widths.add(drawable == null ? null : width(drawable));
		}
		return widths;
	}

	private static void swipe(ImageSwitcher large, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Only the x of the down and up events differs; y stays at 50 and both share one time.
		large.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		large.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 50, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertInStep(Gallery gallery, ImageSwitcher large, int position, List<Integer> widths) {
		assertEquals(position, gallery.getSelectedItemPosition());
		// Robolectric's ViewAnimator keeps its own displayed child, so setImageDrawable fills the next view
		Drawable shown = ((ImageView) large.getNextView()).getDrawable();
		// The large view must show the same picture as the gallery's selected item.
		assertEquals(widths.get(position), (Integer) width(shown));
	}
}
