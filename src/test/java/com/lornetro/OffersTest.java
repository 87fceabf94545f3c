/*
 * Checks the offer screens: last offers, offers around a GPS fix, the offer page, and the red
 * label that L91offer builds for each offer type. listed waits until a list has an adapter and
 * returns its offer ids in order, each followed by a space. openOffer reaches the offer page the
 * way a tap does: it builds a fresh last-offers page, clicks a row and builds
 * L91Activity_offer_info from the started intent. Each openOffer call therefore loads the list
 * again. The tests compare rendered texts, started intents and the answers the test server
 * recorded for the got-it and not-got-it buttons.
 */
package com.lornetro;

import static com.lornetro.AppTestSupport.row;
import static com.lornetro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornetro.activities.L91Activity_last_offers;
import com.lornetro.activities.L91Activity_offer_info;
import com.lornetro.activities.L91Activity_offers_around;
import com.lornetro.activities.L91Activity_place_info;
import com.lornetro.activities.L91MapActivity;
import com.lornetro.activities.R;
import com.lornetro.filter.L91filter_controller;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.offers.L91offer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {
	@Before
	public void newProcess() {
		AppTestSupport.newProcess();
		AppTestSupport.server();
	}

	private static String listed(Activity page, int listId) {
		final ListView list = page.findViewById(listId);
		// The adapter is set only once the offers arrive, so it is polled before the rows are
		// counted.
		waitFor("the offers", () -> list.getAdapter() != null);
		StringBuilder ids = new StringBuilder();
		// Each id is followed by a space, so the expected strings end in a space too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) ids.append(((L91offer) list.getAdapter().getItem(i)).offer_id).append(' ');
		return ids.toString();
	}


	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens the offer page as a tap on the last-offers row does. */
	private static L91Activity_offer_info openOffer(int position) {
		L91Activity_last_offers page = Robolectric.buildActivity(L91Activity_last_offers.class).setup().get();
		// Called only to wait for the list; the returned string is dropped.
		listed(page, R.id.offers_last_listview);
		ListView list = page.findViewById(R.id.offers_last_listview);
		// row gives the view at that position, which is passed as both position and id, as a real
		// tap would do.
		list.performItemClick(row(page, R.id.offers_last_listview, position), position, position);
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(L91Activity_offer_info.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(L91Activity_offer_info.class, intent).setup().get();
	}

	@Test
	public void lastOffersListNewestFirstWithLabelsAndOpenTheirPageAndMap() {
		L91Activity_last_offers page = Robolectric.buildActivity(L91Activity_last_offers.class).setup().get();
		// Five offers, newest first, so row 3 is offer 202 and row 4 is offer 201.
		assertEquals("205 204 203 202 201 ", listed(page, R.id.offers_last_listview));
		assertEquals(View.GONE, page.findViewById(R.id.offers_last_no_data_layout).getVisibility());
		View exact = row(page, R.id.offers_last_listview, 3);
		// Same form that redLabelFollowsTheOfferType expects for an exact discount of 2.5: a minus
		// sign, two decimals, then the currency symbol.
		assertEquals("-2.50 €", text(exact, R.id.offer_listview_item_redtext));
		assertEquals("Breakfast", text(exact, R.id.offer_listview_item_title));
		assertEquals("Hotel Mar", text(exact, R.id.offer_listview_item_markertitle));
		// The long description is cut to 100 characters plus three dots, 103 in all.
		String longDesc = text(row(page, R.id.offers_last_listview, 4), R.id.offer_listview_item_descrip);
		assertEquals(103, longDesc.length());
		assertTrue(longDesc.endsWith("..."));

		// The map intent carries the offers as JSON in Places_Json, so an offer title appears in
		// it.
		page.findViewById(R.id.offers_last_map_btn).performClick();
		Intent map = shadowOf(page).getNextStartedActivity();
		assertEquals(L91MapActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringExtra("Places_Json").contains("Breakfast"));

		// Refresh must add at least one request to /offers/last.
		final int before = AppTestSupport.server().hits.get("/offers/last");
		shadowOf(page).clickMenuItem(R.id.menu_actualize);
		waitFor("the reload", () -> AppTestSupport.server().hits.get("/offers/last") > before);
	}

	@Test
	public void offersAroundFollowTheFixAndTheFilter() {
		// GPS is enabled before the page is built, because the fix below comes through the GPS
		// provider.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		L91Activity_offers_around page = Robolectric.buildActivity(L91Activity_offers_around.class).setup().get();
		L91filter_controller.inicialize_filter(page);
		// After a fix at 41.383, 2.176 the list must show four offers in the order 201 203 204
		// 202, leaving out 205.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.3830);
		fix.setLongitude(2.1760);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertEquals("201 203 204 202 ", listed(page, R.id.offers_around_listview));
		assertTrue(page.findViewById(R.id.offers_around_map_btn).isEnabled());
	}

	@Test
	public void offerPageShowsTheOfferWithDatesByLanguageAndItsImages() {
		// With user_lang en the validity dates read month first; es, set before the second
		// openOffer, makes them read day first.
		AppConfig_Obj.getInstance().user_lang = "en";
		final L91Activity_offer_info offer = openOffer(3);
		assertEquals("Hotel Mar", text(offer.getWindow().getDecorView(), R.id.offer_info_m_title));
		assertEquals("-2.50 €", text(offer.getWindow().getDecorView(), R.id.offer_info_redtext));
		assertEquals("Breakfast", text(offer.getWindow().getDecorView(), R.id.offer_info_title));
		assertEquals("2.50 euros off the breakfast.", text(offer.getWindow().getDecorView(), R.id.offer_info_desc));
		assertEquals("Valid from 12/01/2026 to 02/28/2027", text(offer.getWindow().getDecorView(), R.id.offer_info_valid_data));
		// Both images load asynchronously and are polled together.
		waitFor("the images", () -> ((ImageView) offer.findViewById(R.id.offer_info_img_mbig)).getDrawable() != null
				&& ((ImageView) offer.findViewById(R.id.offer_info_img_m)).getDrawable() != null);
		AppConfig_Obj.getInstance().user_lang = "es";
		L91Activity_offer_info again = openOffer(3);
		assertEquals("Valid from 01/12/2026 to 28/02/2027", text(again.getWindow().getDecorView(), R.id.offer_info_valid_data));
	}

	@Test
	public void iGotItAsksForLoginThenConfirmsThanksAndRecordsIt() {
		AppTestSupport.logOut();
		L91Activity_offer_info offer = openOffer(4);
		offer.findViewById(R.id.offer_info_btn_igetit).performClick();
		// While logged out, the got-it button must ask for login and not record anything.
		AppTestSupport.assertAsksForLogin(offer);

		AppTestSupport.logIn("ana", "ana12345");
		offer = openOffer(4);
		offer.findViewById(R.id.offer_info_btn_igetit).performClick();
		// A confirmation comes first; its positive button sends the answer, and idling the main
		// looper lets the thanks dialog show.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(offer.getString(R.string.offer_info_igetit_info), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(offer.getString(R.string.offer_info_igetit_thanks), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// After an answer both answer buttons are disabled, so the offer cannot be answered again
		// on this page.
		assertFalse(offer.findViewById(R.id.offer_info_btn_igetit).isEnabled());
		assertFalse(offer.findViewById(R.id.offer_info_btn_inotgetit).isEnabled());
		// Row 4 is offer 201; the server must hold the list offer id, "1", true.
		waitFor("the record", () -> AppTestSupport.server().taken.contains(Arrays.asList("201", "1", true)));

		// Row 3 is offer 202, and its not-got-it answer must be recorded with false.
		offer = openOffer(3);
		offer.findViewById(R.id.offer_info_btn_inotgetit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(offer.getString(R.string.offer_info_inotgetit_thanks), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		waitFor("the record", () -> AppTestSupport.server().taken.contains(Arrays.asList("202", "1", false)));
	}

	@Test
	public void offerPageButtonsAndMenuOpenThePlaceShareAndFollowTheLogin() {
		AppTestSupport.logOut();
		L91Activity_offer_info offer = openOffer(2);
		// Row 2 is offer 203, whose place is marker 101; both the place button and the place-info
		// menu item must open it.
		offer.findViewById(R.id.offer_info_btn_place).performClick();
		Intent place = shadowOf(offer).getNextStartedActivity();
		assertEquals(L91Activity_place_info.class.getName(), place.getComponent().getClassName());
		assertEquals("101", place.getExtras().get("ID_marker"));
		shadowOf(offer).clickMenuItem(R.id.menu_place_info);
		assertEquals("101", shadowOf(offer).getNextStartedActivity().getExtras().get("ID_marker"));

		offer.findViewById(R.id.offer_info_btn_share).performClick();
		Intent send = shadowOf(offer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is the offer title, a dash, then URL_Share_Mdu with #ID_MDU# replaced by
		// 303.
		assertEquals("Three for two- " + AppConfig_Obj.URL_Share_Mdu.replace("#ID_MDU#", "303"), send.getStringExtra(Intent.EXTRA_TEXT));

		// A RoboMenu lets the options menu be created and prepared by hand; onPrepareOptionsMenu
		// is called again after login so the login and logout items reflect the new state.
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(offer);
		offer.onCreateOptionsMenu(menu);
		offer.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_offers_login).isVisible());
		assertFalse(menu.findItem(R.id.menu_offers_logout).isVisible());
		AppTestSupport.logIn("ana", "ana12345");
		offer.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_offers_login).isVisible());
		assertTrue(menu.findItem(R.id.menu_offers_logout).isVisible());
		shadowOf(offer).clickMenuItem(R.id.menu_go_back);
		assertTrue(offer.isFinishing());
	}

	@Test
	public void redLabelFollowsTheOfferType() {
		// The expected labels show the rules: percent and exact discounts begin with a minus sign,
		// exact amounts and events use two decimals and the symbol, GEN_CURRENCY uses the singular
		// word for 1 and the plural otherwise, X_PER_Y joins value1 and value2 with an x, and an
		// unknown type gives an empty string.
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("-10 %", label(context, L91offer.DISCOUNT_PERCENT, 10.0, null, null));
		assertEquals("-2.50 €", label(context, L91offer.DISCOUNT_EXACT, 2.5, null, "€"));
		// FREE_OBJECT gives a leading space and no number, while FREE_X_OBJECTS and GIFT put the
		// count first.
		assertEquals(" free", label(context, L91offer.FREE_OBJECT, 1.0, null, null));
		assertEquals("3 free", label(context, L91offer.FREE_X_OBJECTS, 3.0, null, null));
		assertEquals("5 euros", label(context, L91offer.GEN_CURRENCY, 5.0, null, null));
		assertEquals("1 euro", label(context, L91offer.GEN_CURRENCY, 1.0, null, null));
		assertEquals("15 %", label(context, L91offer.GEN_PERCENT, 15.0, null, null));
		assertEquals("12.50 €", label(context, L91offer.EVENT, 12.5, null, "€"));
		assertEquals("3x2", label(context, L91offer.X_PER_Y, 3.0, 2.0, null));
		assertEquals("2 free", label(context, L91offer.GIFT, 2.0, null, null));
		assertEquals("", label(context, "UNKNOWN", 2.0, null, null));
	}

	/**
	 * Builds a bare L91offer with euro and euros as the currency words, so that only the arguments
	 * differ between cases; getOfferRed_Text reads nothing else set here.
	 */
	private static String label(Context context, String type, Double value1, Double value2, String symbol) {
		L91offer offer = new L91offer();
		offer.type = type;
		offer.value1 = value1;
		offer.value2 = value2;
		offer.currency_symbol = symbol;
		offer.currency_singular = "euro";
		offer.currency_plural = "euros";
		return L91offer.getOfferRed_Text(context, offer);
	}
}
