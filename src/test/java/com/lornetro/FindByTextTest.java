/*
 * Checks the text search page opened from the last places page: matches are listed and opened,
 * short text is never sent, late answers for older text are ignored and the text is cleaned before
 * it is asked. Results are awaited through the list adapter or the no-data layout.
 */
package com.lornetro;

import static com.lornetro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lornetro.activities.L91Activity_last_places;
import com.lornetro.activities.L91Activity_place_info;
import com.lornetro.activities.L91Find_By_Text;
import com.lornetro.activities.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FindByTextTest {
	private L91Find_By_Text page;

	@Before
	public void openFromLastPlaces() {
		AppTestSupport.newProcess();
		L91Activity_last_places places = AppTestSupport.openLastPlaces();
		places.findViewById(R.id.places_last_find_by_text).performClick();
		Intent intent = shadowOf(places).getNextStartedActivity();
		page = Robolectric.buildActivity(L91Find_By_Text.class, intent).setup().get();
	}

	/** Types the text and waits for the list of its answer. */
	private ListView search(String text) {
		final ListView list = page.findViewById(R.id.find_by_text_listview);
		// A new adapter object, not new content in the old one, marks a new answer, so the adapter
		// present before the text is set is remembered.
		final Object before = list.getAdapter();
		((EditText) page.findViewById(R.id.find_by_text_editText)).setText(text);
		waitFor("the results of " + text, () -> list.getAdapter() != before || page.findViewById(R.id.find_by_text_no_data_layout).getVisibility() == View.VISIBLE);
		// Laid out tall so that every result row exists for getChildAt.
		return AppTestSupport.laidOut(list, 480, 2000);
	}

	@Test
	public void typingThreeLettersListsTheMatchesAndARowOpensThePlace() {
		ListView list = search("llibreria");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("Llibreria Nova", ((TextView) row.findViewById(R.id.find_by_text_listview_item_title)).getText().toString().trim());
		assertEquals("Carrer Nou 8, 08001 Barcelona, Spain", ((TextView) row.findViewById(R.id.find_by_text_listview_item_address)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent place = shadowOf(page).getNextStartedActivity();
		assertEquals(L91Activity_place_info.class.getName(), place.getComponent().getClassName());
		// The started intent must carry the row's place id under the extra key ID_marker.
		assertEquals("104", place.getExtras().get("ID_marker"));
	}

	@Test
	public void noMatchShowsTheNoDataLayoutAndShortTextAsksNothing() {
		// The server's hit count for /find is taken before typing, so any request for the
		// two-letter text would raise it.
		final int before = AppTestSupport.server().hits.getOrDefault("/find", 0);
		((EditText) page.findViewById(R.id.find_by_text_editText)).setText("ll");
		// The condition is always true, so this only idles the main looper once, giving any
		// request time to be sent.
		AppTestSupport.waitFor("nothing", () -> true);
		assertEquals(before, (int) AppTestSupport.server().hits.getOrDefault("/find", 0));
		search("zzzz");
		assertEquals(View.VISIBLE, page.findViewById(R.id.find_by_text_no_data_layout).getVisibility());
	}

	@Test
	public void anAnswerForEarlierTextLeavesTheListToTheNewerText() {
		EditText box = page.findViewById(R.id.find_by_text_editText);
		final ListView list = page.findViewById(R.id.find_by_text_listview);
		// Two texts in a row, so the answer for the first arrives while the second is current.
		box.setText("hotel");
		box.setText("museu");
		waitFor("the answer for hotel", () -> ShadowLog.getLogsForTag("L91Find_By_Text.load_places_from_server_by_text").stream().anyMatch(log -> log.msg.equals("DID_SUCCEED")));
		// The answer for the first text has succeeded, yet the list must still be empty, so that
		// answer was dropped.
		assertNull(list.getAdapter());
		waitFor("the results of museu", () -> list.getAdapter() != null);
		assertEquals("Museu Blau", ((TextView) AppTestSupport.laidOut(list, 480, 2000).getChildAt(0).findViewById(R.id.find_by_text_listview_item_title)).getText().toString().trim());
	}

	@Test
	public void theTextIsCleanedBeforeItIsAsked() {
		// Surrounding spaces, capitals, brackets and an exclamation mark must not prevent the
		// single match.
		ListView list = search("  CÀMPING (Serra)! ");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Càmping Serra", ((TextView) list.getChildAt(0).findViewById(R.id.find_by_text_listview_item_title)).getText().toString().trim());
	}
}
