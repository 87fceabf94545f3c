/*
 * Robolectric tests of the places-around page, which lists places near a location fix, sets its
 * radius with a seek bar and narrows the list with a category filter. open() sets whether GPS is
 * on before building the page; fixes then arrive through the shadow LocationManager. listed() and
 * reloaded() wait for the page's adapter and read its marker ids. The filter lives on the
 * AppConfig_Obj singleton, so it is built once, serialized by getFilterForJson and cleared after
 * every test.
 */
package com.lornetro;

import static com.lornetro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lornetro.activities.L91Activity_places_around;
import com.lornetro.activities.R;
import com.lornetro.filter.L91filter_controller;
import com.lornetro.gps.L91GpsLocation;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.places.L91place;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class PlacesAroundTest {
	private L91Activity_places_around page;
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		AppTestSupport.newProcess();
		AppTestSupport.server();
		// A static flag, reset here so one test's answer does not carry into the next.
		L91GpsLocation.Asked_For_Gps_To_User = false;
		// 9999 is the value PlacePageTest expects for an unset position, so each test starts with
		// no known latitude.
		AppConfig_Obj.getInstance().latitude = 9999;
		locations = shadowOf((LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	@After
	public void clearFilter() {
		// Without unchecking, a filter chosen in one test would narrow the next test's list.
		AppConfig_Obj.getInstance().Filtro_Categs.set_all_unchecked();
	}

	private void open(boolean gpsOn) {
		// Set before the activity is built, so the page sees the provider's state when it starts.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		page = Robolectric.buildActivity(L91Activity_places_around.class).setup().get();
		// The category list is built only the first time; later tests reuse it, with its checks
		// cleared by clearFilter.
		if (AppConfig_Obj.getInstance().Filtro_Categs.getCategs_Size() == 0) L91filter_controller.inicialize_filter(page);
	}

	private void giveFix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Stamped with the current time, since a fix much older than the accepted one is ignored.
		fix.setTime(System.currentTimeMillis());
		locations.simulateLocation(fix);
	}

	/**
	 * Each id is followed by a space, so an empty list reads "" and a single place "101 ".
	 */
	private String listed() {
		final ListView list = page.findViewById(R.id.places_around_listview);
		waitFor("the places around", () -> list.getAdapter() != null);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) ids.append(((L91place) list.getAdapter().getItem(i)).marker_id).append(' ');
		return ids.toString();
	}

	/**
	 * Keeps the current adapter and waits for a different adapter object, so a reload is seen even
	 * when it lists the same places; an action that sets no new adapter never ends the wait.
	 */
	private String reloaded(Runnable action) {
		final ListView list = page.findViewById(R.id.places_around_listview);
		final android.widget.ListAdapter old = list.getAdapter();
		action.run();
		waitFor("the new list", () -> list.getAdapter() != old);
		return listed();
	}

	@Test
	public void listsPlacesWithinTheRadiusOfTheFixNearestFirstAndTheBarSetsTheRadius() {
		open(true);
		giveFix(41.3830, 2.1760);
		// Nearest first; before the bar is touched, the radius label reads 21 km and all five
		// places fit.
		assertEquals("101 105 104 102 103 ", listed());
		assertEquals("21 km", ((TextView) page.findViewById(R.id.places_around_bottom_dist_info)).getText().toString());

		final SeekBar bar = page.findViewById(R.id.places_around_bottom_seekbar);
		final SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		// Dragging to 30 changes the label to 3140 m at once, but the list only reloads after the
		// touch ends and a new fix arrives; place 103 then falls outside.
		listener.onProgressChanged(bar, 30, true);
		assertEquals("3140 m", ((TextView) page.findViewById(R.id.places_around_bottom_dist_info)).getText().toString());
		assertEquals("101 105 104 102 ", reloaded(() -> {
			listener.onStopTrackingTouch(bar);
			giveFix(41.3830, 2.1760);
		}));
	}

	@Test
	public void nothingWithinTheRadiusShowsTheNoDataLayoutAndDisablesTheMap() {
		open(true);
		// A fix far from every place: empty list, visible no-data layout and a disabled map
		// button.
		giveFix(40.0, -3.7);
		assertEquals("", listed());
		assertEquals(View.VISIBLE, page.findViewById(R.id.places_around_no_data_layout).getVisibility());
		assertFalse(page.findViewById(R.id.places_around_map_btn).isEnabled());
	}

	@Test
	public void aFixMuchOlderThanTheAcceptedOneIsIgnored() {
		open(true);
		giveFix(41.3830, 2.1760);
		listed();
		Location old = new Location(LocationManager.GPS_PROVIDER);
		old.setLatitude(41.6000);
		old.setLongitude(2.3000);
		old.setTime(System.currentTimeMillis() - 10 * 60 * 1000);
		locations.simulateLocation(old);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The latitude staying at the first fix shows the page rejected the fix ten minutes older.
		assertEquals(41.3830, AppConfig_Obj.getInstance().latitude, 1e-9);
	}

	@Test
	public void withLocationOffTheDialogOpensSettingsOrGoesOn() {
		// GPS off: the positive button opens location settings, the negative one carries on, and a
		// later network fix still loads the list, here only place 106.
		open(false);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(page.getString(R.string.gps_is_disabled), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(41.6000);
		fix.setLongitude(2.3000);
		fix.setTime(System.currentTimeMillis());
		locations.simulateLocation(fix);
		assertEquals("106 ", listed());
	}

	@Test
	public void filterDialogNarrowsByCategoryAndCriterionAndSeeAllClearsIt() {
		open(true);
		giveFix(41.3830, 2.1760);
		listed();
		page.findViewById(R.id.places_around_filter_btn).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// Tapping FOOD reveals its criteria block, reached through the row's tag; BAR plus OK
		// reloads to place 101 only and shows the filter header.
		View food = rowNamed(dialog.findViewById(R.id.filter_categs_out), page.getString(R.string.categ_FOOD));
		food.performClick();
		View crits = ((View) food.getTag()).findViewById(R.id.filter_categ_crits_out);
		assertEquals(View.VISIBLE, crits.getVisibility());
		rowNamed(crits, page.getString(R.string.crit_BAR)).performClick();
		assertEquals("101 ", reloaded(() -> dialog.findViewById(R.id.filter_categ_dialog_btn_ok).performClick()));
		assertEquals(View.VISIBLE, page.findViewById(R.id.header_filter_categs).getVisibility());

		page.findViewById(R.id.places_around_filter_btn).performClick();
		final Dialog again = ShadowDialog.getLatestDialog();
		assertEquals("101 105 104 102 103 ", reloaded(() -> again.findViewById(R.id.filter_categ_dialog_btn_seeall).performClick()));
		// See all restores the full list and leaves the header INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.header_filter_categs).getVisibility());
	}

	@Test
	public void aFilterChangeAfterAFailedLoadAsksAgain() {
		open(true);
		// After the places request fails, OK in the filter dialog, even unchanged, must ask for
		// the list again.
		AppTestSupport.server().failNext = "/places/around";
		giveFix(41.3830, 2.1760);
		AppTestSupport.waitForConnectionError(page);
		page.findViewById(R.id.places_around_filter_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.filter_categ_dialog_btn_ok).performClick();
		assertEquals("101 105 104 102 103 ", listed());
	}

	@Test
	public void filterJsonCarriesOnlyCheckedCategoriesAndCriteria() throws Exception {
		open(true);
		AppConfig_Obj config = AppConfig_Obj.getInstance();
		// An empty filter serializes as {}. Below, FOOD and SLEEP are checked while SHOP has only
		// a criterion checked, so just two categories appear, each as [true, criteria]. FOOD's
		// criteria are compared by string length because JSONObject key order is not fixed.
		assertEquals("{}", config.Filtro_Categs.getFilterForJson(true).toString());
		for (com.lornetro.filter.L91FilterCateg categ : config.Filtro_Categs.get_ordered_categ_list()) {
			if (categ.ID_categ.equals("FOOD")) {
				categ.checked = true;
				categ.Lista_Criterios.get("BAR").checked = true;
				categ.Lista_Criterios.get("PUB").checked = true;
			}
			if (categ.ID_categ.equals("SLEEP")) categ.checked = true;
			if (categ.ID_categ.equals("SHOP")) categ.Lista_Criterios.get("SPA").checked = true;
		}
		JSONObject json = config.Filtro_Categs.getFilterForJson(true);
		assertEquals(2, json.length());
		assertEquals(new JSONObject("{\"BAR\":[true],\"PUB\":[true]}").toString().length(), json.getJSONArray("FOOD").getJSONObject(1).toString().length());
		assertTrue(json.getJSONArray("FOOD").getBoolean(0));
		assertEquals("[true,{}]", json.getJSONArray("SLEEP").toString());
		assertTrue(config.Filtro_Categs.is_some_filter_checked());
	}

	/** The row (or its label) whose text is the given name. */
	private static View rowNamed(View parent, String name) {
		// Depth-first: a TextView matches on its own text, a ViewGroup searches its children in
		// order, and the first match wins; null when nothing matches.
		if (parent instanceof TextView && ((TextView) parent).getText().toString().equals(name)) return parent;
		if (parent instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
				View found = rowNamed(((ViewGroup) parent).getChildAt(i), name);
				if (found != null) return found;
			}
		return null;
	}
}
