/*
 * Drives the last-places screen under Robolectric and checks what it shows and what it starts,
 * using the test server from AppTestSupport. Each test starts from AppTestSupport.newProcess and
 * usually opens the screen through openLastPlaces. It then inspects views, the next started
 * intent, the server's hit counters or the latest toast. Views fed over the network are read only
 * after waitFor polls them, because loading can finish after setup returns. One test reaches
 * private fields by reflection to age the cached list, so it depends on the names places_c,
 * places_last, Datos and Lista_Lugares_Date staying as they are.
 */
package com.lornetro;

import static com.lornetro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornetro.activities.L91Activity_last_places;
import com.lornetro.activities.L91AndroidActivity;
import com.lornetro.activities.L91Activity_place_info;
import com.lornetro.activities.R;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.places.L91place;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LastPlacesTest {
	/**
	 * Runs before every test so each one starts from the same process state that AppTestSupport
	 * sets up.
	 */
	@Before
	public void newProcess() {
		AppTestSupport.newProcess();
	}

	@Test
	public void listsTheServersPlacesNewestFirstWithThumbnailsAndOpensARow() {
		L91Activity_last_places page = AppTestSupport.openLastPlaces();
		final ListView list = page.findViewById(R.id.places_last_listview);
		StringBuilder ids = new StringBuilder();
		// Collects marker ids in adapter order, each followed by a space, so the expected string
		// also ends in a space; the order asserted is the one the screen must keep.
		for (int i = 0; i < list.getAdapter().getCount(); i++) ids.append(((L91place) list.getAdapter().getItem(i)).marker_id).append(' ');
		assertEquals("106 104 103 102 101 105 ", ids.toString());
		assertTrue(page.findViewById(R.id.places_last_map_btn).isEnabled());
		assertEquals(View.GONE, page.findViewById(R.id.places_last_no_data_layout).getVisibility());

		// ListView creates row views only during layout, so the list is laid out before getChildAt
		// is used; the tall height leaves room for the rows read below.
		AppTestSupport.laidOut(list, 480, 2000);
		// Row positions follow the order asserted above: row 0 has a thumbnail, and row 2 (marker
		// 103) has none.
		final View withImage = list.getChildAt(0), withoutImage = list.getChildAt(2);
		assertEquals("Càmping Serra", ((TextView) withImage.findViewById(R.id.place_listview_item_title)).getText().toString());
		assertEquals("Plaça Leonardo da Vinci 4, 08019 Barcelona, Spain", ((TextView) withoutImage.findViewById(R.id.place_listview_item_address)).getText().toString());
		// Checks that CJK and emoji characters in a description come through parsing and display
		// intact, as the accented titles above do.
		assertEquals("Books in three languages: 书 📚", ((TextView) list.getChildAt(1).findViewById(R.id.place_listview_item_descrip)).getText().toString());
		assertEquals(View.VISIBLE, withoutImage.findViewById(R.id.place_listview_item_no_image).getVisibility());
		assertEquals(View.GONE, withoutImage.findViewById(R.id.place_listview_item_icon).getVisibility());
		// The thumbnail loads asynchronously, so its drawable is polled rather than checked once.
		waitFor("the thumbnail", () -> ((ImageView) withImage.findViewById(R.id.place_listview_item_icon)).getDrawable() != null);

		// A click on position 2 must open the place-info page with that row's marker id, 103, in
		// the ID_marker extra.
		list.performItemClick(withoutImage, 2, 2);
		Intent opened = shadowOf(page).getNextStartedActivity();
		assertEquals(L91Activity_place_info.class.getName(), opened.getComponent().getClassName());
		assertEquals("103", opened.getExtras().get("ID_marker"));
	}

	@Test
	public void aListOlderThanFiveMinutesIsAskedAgainWhenTheScreenReturns() throws Exception {
		// Starts the server before the main activity is built, so the server is in place for the
		// app's first requests.
		AppTestSupport.server();
		L91AndroidActivity main = Robolectric.buildActivity(L91AndroidActivity.class).setup().get();
		// The last-places page is built from the intent the main activity started, so it gets the
		// same extras as a real launch.
		ActivityController<L91Activity_last_places> controller = Robolectric.buildActivity(L91Activity_last_places.class, shadowOf(main).getNextStartedActivity()).setup();
		final L91Activity_last_places page = controller.get();
		waitFor("the last places", () -> ((ListView) page.findViewById(R.id.places_last_listview)).getAdapter() != null);
		// Takes the hit count after the first load; the wait below expects exactly one more.
		final int before = AppTestSupport.server().hits.get("/places/last");
		// Follows three private fields to the cached list's Date and moves it back six minutes (6
		// × 60 × 1000 = 360000 ms), which is past the five-minute age the test name refers to.
		Object data = field(field(field(page, "places_c"), "places_last"), "Datos");
		((Date) field(data, "Lista_Lugares_Date")).setTime(System.currentTimeMillis() - 6 * 60 * 1000);
		// Stopping and restarting brings the page back to the foreground, and that return must
		// cause exactly one new request.
		controller.pause().stop().restart().resume();
		waitFor("a new request", () -> AppTestSupport.server().hits.get("/places/last") == before + 1);
	}

	/**
	 * Reads a field declared on the object's own runtime class; getDeclaredField does not search
	 * superclasses, so an inherited field throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void refreshReloadsFromTheServer() {
		L91Activity_last_places page = AppTestSupport.openLastPlaces();
		// Baseline count taken just before the refresh menu click, which must add exactly one
		// request.
		final int before = AppTestSupport.server().hits.get("/places/last");
		shadowOf(page).clickMenuItem(R.id.menu_actualize);
		waitFor("a second request", () -> AppTestSupport.server().hits.get("/places/last") == before + 1);
	}

	@Test
	public void headerShowsUserAndTopAdsAsLinksOrMapAd() {
		L91Activity_last_places page = AppTestSupport.openLastPlaces();
		// The ads arrive after the page is up, so the header is polled until it is visible before
		// its contents are read.
		waitFor("the ads", () -> page.findViewById(R.id.header_ads_top).getVisibility() == View.VISIBLE);
		// With no login, the username slot shows the not-logged string.
		assertEquals(page.getString(R.string.login_not_logged), ((TextView) page.findViewById(R.id.header_username)).getText().toString());
		TextView link = page.findViewById(R.id.ads_top_three_lines_1_txt);
		// The window is laid out so that the TextView has a Layout that maps characters to pixel
		// positions.
		AppTestSupport.laidOut(page.getWindow().getDecorView(), 480, 800);
		float x = link.getLayout().getPrimaryHorizontal(link.getText().toString().indexOf("museum")), y = link.getLayout().getLineBaseline(0) - 2;
		// A DOWN and an UP at the same point, 10 ms apart, form a tap on the span, which must
		// start an ACTION_VIEW intent for its URL.
		link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		link.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		Intent visit = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals("http://www.example.org/museum", visit.getDataString());
		// The second ad line is a map ad: it must respond through a click listener and carry no
		// URLSpan, unlike the first line.
		TextView mapAd = page.findViewById(R.id.ads_top_three_lines_2_txt);
		assertEquals("Ana's favourite places", mapAd.getText().toString());
		assertTrue(mapAd.hasOnClickListeners());
		assertFalse(mapAd.getText() instanceof Spanned && ((Spanned) mapAd.getText()).getSpans(0, mapAd.length(), URLSpan.class).length > 0);
	}

	@Test
	public void newerServerVersionShowsTheNoticeAndItsToast() {
		L91Activity_last_places page = AppTestSupport.openLastPlaces();
		waitFor("the notice", () -> page.findViewById(R.id.header_exclamation).getVisibility() == View.VISIBLE);
		assertEquals("1.0.0", AppConfig_Obj.getInstance().mbl_actual_v);
		// performClick returns true only when a listener ran, so the ternary turns a missing
		// listener into a null that assertNotNull rejects.
		assertNotNull(page.findViewById(R.id.header_logo_and_info).performClick() ? "" : null);
		// The toast may be posted after the click returns, so it is polled.
		waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(page.getString(R.string.new_version_android_app), ShadowToast.getTextOfLatestToast());
	}
}
