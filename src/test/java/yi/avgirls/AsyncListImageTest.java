/*
 * Robolectric tests of AsyncListImage with the app folder emptied and no active network before
 * each test. They check which list source wins, the free-text filter and the tag dialog. The
 * dialog is DialogActivity, started for a result. The tests build it from the recorded intent and
 * feed its result back to the list themselves through the shadow.
 */
package yi.avgirls;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yi.avgirls.TestSupport.*;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProgressDialog;

/** The main list offline: where it comes from, the free-text filter and the tag dialog. */
@RunWith(RobolectricTestRunner.class)
public class AsyncListImageTest {
	/**
	 * The four bundled entries in assets order; names() is compared with this list by position.
	 */
	private static final List<String> ALL = asList("春花", "夏雨", "秋叶", "冬雪");

	@Before
	public void offlineWithEmptySdCard() {
		mountEmptySdCard();
		networkOff();
	}

	@Test
	public void listComesFromAssetsWhenSdCardHasNone() throws Exception {
		ListView list = launchList().findViewById(R.id.list);

		assertEquals(ALL, names(list));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("春花", ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertEquals("春天的花", ((TextView) row.findViewById(R.id.desc)).getText().toString());
		// Each picture has its own width. With the SD card empty and no network, 60 is the face
		// bundled in assets for this entry.
		assertEquals(60, width(((ImageView) row.findViewById(R.id.image)).getDrawable()));
		// The loading dialog must already be closed once the list is in.
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void listOnSdCardIsReadInsteadOfAssets() throws Exception {
		// A list.json on the SD card replaces the whole assets list, so only its one entry shows.
		writeSd("list.json", "[{\"Id\":\"7\",\"Name\":\"样例\",\"Desc\":\"只在SD卡上\"}]");
		ListView list = launchList().findViewById(R.id.list);

		assertEquals(asList("样例"), names(list));
		View row = list.getAdapter().getView(0, null, list);
		// This differs from the bundled face's 60: nothing for entry 7 comes from assets.
		assertEquals(64, width(((ImageView) row.findViewById(R.id.image)).getDrawable()));
	}

	@Test
	public void serverDownKeepsListOnSdCardAndEntryOpensWithoutText() throws Exception {
		networkOn(); // no stand-in runs here, so the server can't be reached
		String saved = "[{\"Id\":\"9\",\"Name\":\"样例\"}]";
		writeSd("list.json", saved);
		AsyncListImage activity = launchList();

		assertEquals(asList("样例"), names(activity.findViewById(R.id.list)));
		// The failed fetch must leave the saved list untouched, byte for byte.
		assertEquals(saved, Files.readString(new File(APP_FOLDER, "list.json").toPath()));
		Tabs tabs = DetailTest.openRow(activity, 0);
		// Where no text exists on the SD card, in assets or on the server, the detail opens with
		// empty text instead of failing.
		assertEquals("", ((TextView) tabs.findViewById(R.id.txview)).getText().toString());
	}

	@Test
	public void freeTextKeepsEqualTagNameOrEitherCaseOfEName() throws Exception {
		AsyncListImage activity = launchList();
		ListView list = activity.findViewById(R.id.list);
		EditText edit = activity.findViewById(R.id.editFilter);
		View clear = activity.findViewById(R.id.btnClear);
		// The clear button stays hidden while the filter is empty.
		assertEquals(View.GONE, clear.getVisibility());

		edit.setText("文静"); // 夏雨's tag "活泼,文静" only holds it
		// A tag must equal the text as a whole to match, so 秋叶 is kept and 夏雨 is not.
		assertEquals(asList("秋叶"), names(list));
		assertEquals(View.VISIBLE, clear.getVisibility());
		// 夏 is only the first character of 夏雨, so a name does not have to match as a whole.
		edit.setText("夏");
		assertEquals(asList("夏雨"), names(list));
		edit.setText("summer");
		assertEquals(asList("夏雨"), names(list));
		// The ename matches here in upper case, yet the mixed-case Win on the next step matches
		// nothing.
		edit.setText("WIN");
		assertEquals(asList("冬雪"), names(list));
		edit.setText("Win");
		assertEquals(asList(), names(list));
		// Text that is only blanks counts as empty and brings back the whole list.
		edit.setText("  ");
		assertEquals(ALL, names(list));

		edit.setText("秋");
		// Clear empties the field, hides itself again and restores the full list.
		clear.performClick();
		assertEquals("", edit.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(ALL, names(list));
	}

	@Test
	public void checkedTagsKeepEntriesWhoseTagHoldsAny() throws Exception {
		AsyncListImage activity = launchList();
		ListView list = activity.findViewById(R.id.list);

		DialogActivity dialog = openTags(activity);
		GridView grid = dialog.findViewById(R.id.gv_tag);
		List<Object> tags = new ArrayList<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			tags.add(grid.getAdapter().getItem(i));
		}
		// The dialog offers these three tags in this order, so positions 0 to 2 below stand for
		// them.
		assertEquals(asList("清新", "活泼", "文静"), tags);
		// Each tap toggles a box: 2 checks 文静, and 0 checks and then unchecks 清新, so only 文静 stays
		// checked.
		tap(grid, 2);
		tap(grid, 0);
		tap(grid, 0);
		finishTags(activity, dialog);

		// Here a checked tag only has to be held in an entry's tag: 夏雨's "活泼,文静" holds 文静, unlike
		// the whole-tag match of the free text.
		assertEquals(asList("夏雨", "秋叶"), names(list));
	}

	@Test
	public void touchOutsidePanelKeepsListAndNoTagShowsAll() throws Exception {
		AsyncListImage activity = launchList();
		ListView list = activity.findViewById(R.id.list);
		((EditText) activity.findViewById(R.id.editFilter)).setText("夏");

		DialogActivity dialog = openTags(activity);
		// A touch inside the tag panel keeps the dialog open; one on the decor view outside the
		// panel closes it.
		tap(dialog, dialog.findViewById(R.id.layout_tag));
		assertFalse(dialog.isFinishing());
		tap(dialog, dialog.getWindow().getDecorView());
		assertTrue(dialog.isFinishing());
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The result is given back with no data, so the earlier free-text filter 夏 stays in force.
		shadowOf(activity).receiveResult(request.intent, shadowOf(dialog).getResultCode(), null);
		assertEquals(asList("夏雨"), names(list));

		// Finishing with no tag checked shows every entry, even though 夏 was typed before.
		finishTags(activity, openTags(activity));
		assertEquals(ALL, names(list));
	}

	/**
	 * Opens the dialog through the main button and builds DialogActivity from the intent the list
	 * started. peek leaves the request queued, so finishTags can take it later.
	 */
	private static DialogActivity openTags(AsyncListImage activity) {
		activity.findViewById(R.id.btnMain).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
		return Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
	}

	/**
	 * Passes the dialog's result code and result intent back to the list, as the framework would
	 * do on return.
	 */
	private static void finishTags(AsyncListImage activity, DialogActivity dialog) {
		dialog.findViewById(R.id.btn_tagfinish).performClick();
		assertTrue(dialog.isFinishing());
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, shadowOf(dialog).getResultCode(),
				shadowOf(dialog).getResultIntent());
	}

	private static void tap(GridView grid, int position) {
		// Clicks the child view at that position, using the position as the id as well.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A down and then an up at 2 px inside the view's top-left corner, so the activity
			// sees one full tap there.
			MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + 2, at[1] + 2, 0);
			activity.dispatchTouchEvent(event);
		}
	}
}
