/*
 * Checks the map screen reached from the last-places list: its markers, how it frames them, its
 * list panel, the my-position button and the map opened from a header ad. Setup opens the
 * last-places page for every test and keeps it in places. openMap clicks that page's map button
 * and builds L91MapActivity from the started intent, so every map gets the same places. mapOf,
 * markers and opened take the MapView out of its container, find the marker overlay among the
 * map's overlays, and read the place that a started intent targets.
 */
package com.lornetro;

import static com.lornetro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lornetro.activities.L91Activity_last_places;
import com.lornetro.activities.L91Activity_place_info;
import com.lornetro.activities.L91MapActivity;
import com.lornetro.activities.R;
import com.lornetro.gps.L91GpsLocation;
import com.lornetro.map.L91ItemizedOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private L91Activity_last_places places;

	@Before
	public void newProcess() {
		AppTestSupport.newProcess();
		// Asked_For_Gps_To_User is static and keeps its value across tests in the same JVM, so it
		// is cleared here so that no earlier test decides whether the GPS prompt appears.
		L91GpsLocation.Asked_For_Gps_To_User = false;
		places = AppTestSupport.openLastPlaces();
	}

	/** The map of the last places, opened from their map button. */
	private L91MapActivity openMap() {
		// The started intent must carry the last-places title as Page_Title; building the map from
		// that same intent gives it the extras of a real launch.
		places.findViewById(R.id.places_last_map_btn).performClick();
		Intent intent = shadowOf(places).getNextStartedActivity();
		assertEquals(places.getString(R.string.title_places_last), intent.getStringExtra("Page_Title"));
		return Robolectric.buildActivity(L91MapActivity.class, intent).setup().get();
	}

	private static MapView mapOf(Activity map) {
		// Expects the MapView as the first child of map_general_ly_map_out, so a layout that puts
		// another view first breaks this cast.
		return (MapView) ((ViewGroup) map.findViewById(R.id.map_general_ly_map_out)).getChildAt(0);
	}

	private static L91ItemizedOverlay markers(MapView mapView) {
		// Returns the first marker overlay in overlay order, and fails the test with an
		// AssertionError rather than returning null when there is none.
		for (Overlay overlay : mapView.getOverlays()) if (overlay instanceof L91ItemizedOverlay) return (L91ItemizedOverlay) overlay;
		throw new AssertionError("no markers");
	}

	private static String opened(Activity from) {
		// Consumes the next started intent, so repeated calls see later starts; it asserts a
		// place-info page and returns its ID_marker.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(L91Activity_place_info.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("ID_marker");
	}

	@Test
	public void mapShowsOneMarkerAPlaceFitsThemAndATapShowsThePlace() {
		L91MapActivity map = openMap();
		assertEquals(map.getString(R.string.map_press_on_icons_to_info), ((TextView) map.findViewById(R.id.map_general_select_place_txt)).getText().toString());
		MapView mapView = mapOf(map);
		L91ItemizedOverlay markers = markers(mapView);
		// One marker for each of the six places.
		assertEquals(6, markers.size());
		// E6 values are microdegrees, so dividing by 1E6 gives degrees; the centre within 0.02
		// degrees and a zoom from 9 to 12 show that the view fits all six places.
		GeoPoint centre = mapView.getMapCenter();
		assertEquals(41.49, centre.getLatitudeE6() / 1E6, 0.02);
		assertEquals(2.24, centre.getLongitudeE6() / 1E6, 0.02);
		assertTrue(mapView.getZoomLevel() >= 9 && mapView.getZoomLevel() <= 12);

		// GeoPoint takes microdegrees, so these are 41.411 and 2.221 degrees, the point tapped as
		// the museum's marker.
		GeoPoint museum = new GeoPoint(41411000, 2221000);
		// onTap returns true on a marker hit; the hit must show the blue icon and the place title,
		// and the info button must then open marker 103.
		assertTrue(markers.onTap(museum, mapView));
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_general_icon_blue).getVisibility());
		assertEquals("Museu Blau", ((TextView) map.findViewById(R.id.map_general_select_place_txt)).getText().toString());
		map.findViewById(R.id.map_general_select_place_btn_info).performClick();
		assertEquals("103", opened(map));
	}

	@Test
	public void listButtonShowsThePlacesWhoseButtonsAndRowsOpenOrCentreThem() {
		L91MapActivity map = openMap();
		map.findViewById(R.id.map_general_btn_show_list).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_general_ly_listview).getVisibility());
		ListView list = map.findViewById(R.id.map_general_listview);
		assertEquals(6, list.getAdapter().getCount());
		AppTestSupport.laidOut(list, 480, 3000);
		// Only row 0 is used, and its marker id is looked up from its title, so the test holds
		// whatever order the map list uses.
		View row = list.getChildAt(0);
		String title = ((TextView) row.findViewById(R.id.map_general_listview_item_title)).getText().toString();
		String marker = null;
		// Title-to-marker-id pairs for the six test places.
		for (Object[] p : new Object[][] { { "Bar Sol", "101" }, { "Hotel Mar", "102" }, { "Museu Blau", "103" }, { "Llibreria Nova", "104" }, { "Pub Lluna", "105" }, { "Càmping Serra", "106" } })
			if (p[0].equals(title)) marker = (String) p[1];
		row.findViewById(R.id.map_general_select_place_btn_info).performClick();
		assertEquals(marker, opened(map));
		// A click on the row body must open the same place as the row's info button.
		list.performItemClick(row, 0, 0);
		assertEquals(marker, opened(map));
		GeoPoint before = mapOf(map).getMapCenter();
		// The centre button must move the map; idling the main looper first runs anything the
		// click posted, before the centres are compared.
		row.findViewById(R.id.map_general_select_place_btn_center).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(before, mapOf(map).getMapCenter());
	}

	@Test
	public void myPositionWidensTheViewOrAsksToEnableLocation() {
		ShadowLocationManager locations = shadowOf((LocationManager) places.getSystemService(Context.LOCATION_SERVICE));
		// GPS disabled: my-position must show an alert whose message is gps_is_disabled.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		L91MapActivity map = openMap();
		map.findViewById(R.id.map_general_btn_my_pos).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(map.getString(R.string.gps_is_disabled), shadowOf(dialog).getMessage().toString());

		// With GPS enabled, a second map is opened, and its starting zoom becomes the baseline.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		L91MapActivity again = openMap();
		int zoom = mapOf(again).getZoomLevel();
		again.findViewById(R.id.map_general_btn_my_pos).performClick();
		// A fix at 42.5, 3.0 lies outside the frame of the places, so showing it with them needs a
		// wider view, which means a lower zoom level.
		Location far = new Location(LocationManager.GPS_PROVIDER);
		far.setLatitude(42.5);
		far.setLongitude(3.0);
		far.setTime(System.currentTimeMillis());
		locations.simulateLocation(far);
		final MapView mapView = mapOf(again);
		waitFor("the wider view", () -> mapView.getZoomLevel() < zoom);
	}

	@Test
	public void mapAdOpensTheUserMapWithItsNameAndPlacesAndTheFirstMapKeepsItsOwn() {
		L91MapActivity first = openMap();
		// The ads load on the places page, so the test waits for its header before tapping the map
		// ad.
		waitFor("the ads", () -> places.findViewById(R.id.header_ads_top).getVisibility() == View.VISIBLE);
		places.findViewById(R.id.ads_top_three_lines_2_txt).performClick();
		// The user map can start after the click returns, so the intent is peeked until it exists
		// and only then consumed.
		waitFor("the user map", () -> shadowOf(places).peekNextStartedActivity() != null);
		Intent intent = shadowOf(places).getNextStartedActivity();
		assertEquals(L91MapActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Ana's favourites", intent.getStringExtra("Page_Title"));
		L91MapActivity map = Robolectric.buildActivity(L91MapActivity.class, intent).setup().get();
		// The user map shows three markers while the first map still lists its six places, so
		// opening the second map must leave the first map's data alone.
		assertEquals(3, markers(mapOf(map)).size());
		first.findViewById(R.id.map_general_btn_show_list).performClick();
		assertEquals(6, ((ListView) first.findViewById(R.id.map_general_listview)).getAdapter().getCount());
	}
}
