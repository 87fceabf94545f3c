/*
 * Robolectric tests of the place detail page, run against the server from AppTestSupport.server().
 * Each test opens the page for a marker id passed as the "ID_marker" extra and waits until the
 * title is filled. It then clicks tab buttons and reads the rows each tab's list shows, or follows
 * the intent the page starts. The AppConfig_Obj singleton is shared state: user_lang must be set
 * before the page or the parser runs, since it picks how comment dates print. Login state decides
 * whether adding a comment first asks for a login.
 */
package com.lornetro;

import static com.lornetro.AppTestSupport.row;
import static com.lornetro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornetro.activities.L91Activity_offer_info;
import com.lornetro.activities.L91Activity_place_info;
import com.lornetro.activities.L91Activity_show_image;
import com.lornetro.activities.L91AddCommentActivity;
import com.lornetro.activities.L91MapActivity;
import com.lornetro.activities.R;
import com.lornetro.comments.L91comment;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.places.L91place;
import com.lornetro.places.L91ObservableScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlacePageTest {
	/**
	 * Runs before every test, so each test begins with AppTestSupport's new-process setup; tests
	 * whose output depends on user_lang still set it themselves after this.
	 */
	@Before
	public void newProcess() {
		AppTestSupport.newProcess();
	}

	/**
	 * Starts the server before setup() takes the page through create, start and resume. It returns
	 * the controller rather than the activity, so a test can later pause, stop and restart the
	 * same page.
	 */
	private static ActivityController<L91Activity_place_info> open(String marker) {
		AppTestSupport.server();
		Intent intent = new Intent().putExtra("ID_marker", marker);
		ActivityController<L91Activity_place_info> controller = Robolectric.buildActivity(L91Activity_place_info.class, intent).setup();
		final Activity page = controller.get();
		// A non-empty title is taken as the sign the place has loaded; every assertion after
		// open() reads views filled by that same load.
		waitFor("the place", () -> ((TextView) page.findViewById(R.id.place_info_title)).length() > 0);
		return controller;
	}

	/**
	 * Clicks a tab and waits until its list has an adapter with at least one row, then returns
	 * that adapter. A tab whose list stays empty never satisfies this wait, so a test expecting no
	 * rows must click and check the no-data layout itself.
	 */
	private static ListAdapter shown(Activity page, int tabButton, int listId) {
		page.findViewById(tabButton).performClick();
		final ListView list = page.findViewById(listId);
		waitFor("the tab's list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list.getAdapter();
	}


	@Test
	public void detailsLinksPhonesAndImages() {
		Activity page = open("101").get();
		page.findViewById(R.id.place_info_btn_desc).performClick();
		assertEquals("Bar Sol", ((TextView) page.findViewById(R.id.place_info_title)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.place_info_desc_adr_text)).getText().toString().contains("Plaça del Sol 3"));
		CharSequence desc = ((TextView) page.findViewById(R.id.place_info_desc)).getText();
		// The description must be a Spanned whose first URLSpan holds the place's web address, not
		// plain text.
		assertEquals("http://www.example.org/sol", ((Spanned) desc).getSpans(0, desc.length(), URLSpan.class)[0].getURL());

		// Links and phones share one adapter: six rows for this place, with the web link at
		// position 2 and a mobile number at position 5.
		assertEquals(6, shown(page, R.id.place_info_btn_lnks_phs, R.id.place_info_ly_lnks_phs_listview).getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.place_info_ly_lnks_phs).getVisibility());
		// The tab switch is checked as well as the list: the links-and-phones layout shows and the
		// description layout is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.place_info_ly_desc).getVisibility());
		assertEquals("http://www.example.org/sol", ((TextView) row(page, R.id.place_info_ly_lnks_phs_listview, 2).findViewById(R.id.place_info_links_item_link)).getText().toString());
		View mobile = row(page, R.id.place_info_ly_lnks_phs_listview, 5);
		// The phone type is the localized phone_type_MOBIL string, so the expected text comes from
		// the page's resources.
		assertEquals(page.getString(R.string.phone_type_MOBIL), ((TextView) mobile.findViewById(R.id.place_info_phones_item_desc)).getText().toString());
		assertEquals("+34 600 000 001", ((TextView) mobile.findViewById(R.id.place_info_phones_item_phone)).getText().toString());

		assertEquals(2, shown(page, R.id.place_info_btn_imgs, R.id.place_info_imgs_gv_ly).getCount());
		ListView images = page.findViewById(R.id.place_info_imgs_gv_ly);
		// Clicking the image at position 1 starts the viewer with ID_Imagen "2", so the extra
		// comes from the image's own id, not its list position.
		images.performItemClick(row(page, R.id.place_info_imgs_gv_ly, 1), 1, 1);
		Intent big = shadowOf(page).getNextStartedActivity();
		assertEquals("2", big.getStringExtra("ID_Imagen"));
		assertEquals("500x500", big.getStringExtra("Show_Size"));
		// Building the viewer from the captured intent shows that intent alone is enough to load
		// the large image.
		final Activity full = Robolectric.buildActivity(L91Activity_show_image.class, big).setup().get();
		waitFor("the large image", () -> ((ImageView) full.findViewById(R.id.image_view_full_scr_img)).getDrawable() != null);
	}

	@Test
	public void offersTabListsThePlacesOffersAndCommentsTabItsComments() {
		// Set before open(), so the comment date checked below prints day first.
		AppConfig_Obj.getInstance().user_lang = "es";
		Activity page = open("101").get();
		ListAdapter offers = shown(page, R.id.place_info_btn_offers, R.id.place_info_offers_lv);
		assertEquals(2, offers.getCount());
		View first = row(page, R.id.place_info_offers_lv, 0);
		assertEquals("Three for two", ((TextView) first.findViewById(R.id.offer_listview_item_title)).getText().toString());
		((ListView) page.findViewById(R.id.place_info_offers_lv)).performItemClick(first, 0, 0);
		assertEquals(L91Activity_offer_info.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// Two comments, newest first, so row 0 holds the most recent one.
		assertEquals(2, shown(page, R.id.place_info_btn_comments, R.id.place_info_comments_lv).getCount());
		View newest = row(page, R.id.place_info_comments_lv, 0);
		assertEquals("pere", ((TextView) newest.findViewById(R.id.comment_listview_item_user_name)).getText().toString());
		assertEquals("22/11/2026 13:30", ((TextView) newest.findViewById(R.id.comment_listview_item_created_on)).getText().toString());
		assertEquals("Molt bon lloc per esmorzar.", ((TextView) newest.findViewById(R.id.comment_listview_item_descrip)).getText().toString());
	}

	@Test
	public void secureLinksAndFormattedPhonesGetWorkingTargets() {
		// Marker 104 has a secure link and a phone written with brackets, spaces and dots; both
		// must still become clickable spans.
		Activity page = open("104").get();
		shown(page, R.id.place_info_btn_lnks_phs, R.id.place_info_ly_lnks_phs_listview);
		TextView link = row(page, R.id.place_info_ly_lnks_phs_listview, 2).findViewById(R.id.place_info_links_item_link);
		TextView phone = row(page, R.id.place_info_ly_lnks_phs_listview, 4).findViewById(R.id.place_info_phones_item_phone);
		assertEquals("https://www.example.org/nova", ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].getURL());
		// The tel: target keeps the number exactly as shown, punctuation included.
		assertEquals("tel:(+34) 930.000.004", ((Spanned) phone.getText()).getSpans(0, phone.length(), URLSpan.class)[0].getURL());
	}

	@Test
	public void afterAFailedLoadTabsAndMapDoNothing() {
		// Makes the next place-info request fail. The page is built directly rather than through
		// open(), whose wait for a title would never end.
		AppTestSupport.server().failNext = "/place/info";
		final Activity page = Robolectric.buildActivity(L91Activity_place_info.class, new Intent().putExtra("ID_marker", "105")).setup().get();
		AppTestSupport.waitForConnectionError(page);
		page.findViewById(R.id.place_info_btn_lnks_phs).performClick();
		page.findViewById(R.id.place_info_btn_map).performClick();
		// One check covers both clicks: an intent started by either the tab or the map button
		// would be queued here.
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void nullPositionsAndImageSizesReadAsUnset() throws Exception {
		// A list row with nulls at indexes 3 and 4 must give the unset value 9999 for latitude
		// instead of failing to parse.
		JSONArray row = new JSONArray("[\"7\",0,0,null,null,\"a\",\"v\",\"t\",\"ES\",0,0,0,0,\"T\",\"d\",\"u\",0,0,null,\"Spain\"]");
		assertEquals(9999, L91place.get_place_item_from_json(row).geo.Lat, 0);
		// A place whose geo array starts with two nulls, and whose one image binary has null
		// sizes, reads as longitude 9999 and height 0.
		L91place place = L91place.get_place_from_json(new JSONObject("{\"m_id\":\"7\",\"desc\":\"d\",\"adr\":[],\"links\":[],\"phones\":[],"
				+ "\"geo\":[null,null,\"T\"],\"imgs\":[[\"1\",\"t\",null,[[null,null,\"s\"]]]]}"));
		assertEquals(9999, place.geo.Long, 0);
		assertEquals(0, place.Lista_imgs.get(0).Lista_binarys.get(0).height);
	}

	@Test
	public void placeWithoutOffersShowsTheNoDataLayout() {
		// Marker 103 has no offers, so the wait is on the no-data layout rather than on shown(),
		// which would wait for rows forever.
		Activity page = open("103").get();
		page.findViewById(R.id.place_info_btn_offers).performClick();
		final View noData = page.findViewById(R.id.place_info_offers_no_data_layout);
		waitFor("the no-data layout", () -> noData.getVisibility() == View.VISIBLE);
	}

	@Test
	public void addingACommentAsksForLoginThenSendsItAndShowsItFirst() {
		// Starts logged out, so the first add-comment tap must ask for a login. English makes the
		// new comment's date print month first.
		AppTestSupport.logOut();
		AppConfig_Obj.getInstance().user_lang = "en";
		ActivityController<L91Activity_place_info> controller = open("102");
		L91Activity_place_info page = controller.get();
		shown(page, R.id.place_info_btn_offers, R.id.place_info_offers_lv);
		page.findViewById(R.id.place_info_btn_comments).performClick();
		page.findViewById(R.id.place_info_comment_ly_comments_ly_add_comment).performClick();
		AppTestSupport.assertAsksForLogin(page);

		AppTestSupport.logIn("ana", "ana12345");
		page.findViewById(R.id.place_info_comment_ly_comments_ly_add_comment).performClick();
		// After logging in, the same button starts L91AddCommentActivity for a result; this intent
		// is reused to build that screen and to hand its result back.
		Intent addIntent = shadowOf(page).getNextStartedActivityForResult().intent;
		final L91AddCommentActivity add = Robolectric.buildActivity(L91AddCommentActivity.class, addIntent).setup().get();
		EditText text = add.findViewById(R.id.add_comment_editText);
		// Nine characters are rejected: idling the main looper lets the add screen show an alert
		// with the add_comment_is_short message.
		text.setText("Too short");
		add.findViewById(R.id.add_comment_send_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(add.getString(R.string.add_comment_is_short), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		text.setText("Quiet rooms and a good breakfast.");
		add.findViewById(R.id.add_comment_send_btn).performClick();
		// The add screen finishing is taken as the sign the comment was sent.
		waitFor("the comment to be sent", add::isFinishing);

		// Mirrors a return from the add screen: the page is stopped, receives the result while
		// stopped, then comes back through restart, start and resume and must list the new comment
		// first.
		controller.pause().stop();
		shadowOf(page).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		controller.restart().start().resume();
		waitFor("the comments", () -> ((ListView) page.findViewById(R.id.place_info_comments_lv)).getAdapter() != null);
		View first = row(page, R.id.place_info_comments_lv, 0);
		assertEquals("ana", ((TextView) first.findViewById(R.id.comment_listview_item_user_name)).getText().toString());
		assertEquals("Quiet rooms and a good breakfast.", ((TextView) first.findViewById(R.id.comment_listview_item_descrip)).getText().toString());
		// Only the first ten characters, the MM/dd/yyyy part, are compared with today, so the time
		// of day the test runs does not matter.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), ((TextView) first.findViewById(R.id.comment_listview_item_created_on)).getText().toString().substring(0, 10));
	}

	@Test
	public void shareButtonsStartTheirIntentsAndMapButtonOpensTheMap() {
		Activity page = open("104").get();
		page.findViewById(R.id.place_info_btn_share_general).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share URL is URL_Share_Place with #ID_MARKER# replaced by the marker id; the
		// chooser's text joins name and URL with "- ", no space before the dash.
		assertEquals("Llibreria Nova- " + AppConfig_Obj.URL_Share_Place.replace("#ID_MARKER#", "104"), send.getStringExtra(Intent.EXTRA_TEXT));
		// The social share links carry this Uri.encode'd URL and the name with spaces as %20.
		String url = android.net.Uri.encode(AppConfig_Obj.URL_Share_Place.replace("#ID_MARKER#", "104"));
		page.findViewById(R.id.place_info_btn_share_twitter).performClick();
		assertEquals("http://twitter.com/intent/tweet?status=Llibreria%20Nova%20-%20" + url, shadowOf(page).getNextStartedActivity().getDataString());
		page.findViewById(R.id.place_info_btn_share_Facebook).performClick();
		assertEquals("https://m.facebook.com/sharer.php?u=" + url + "&t=Llibreria%20Nova", shadowOf(page).getNextStartedActivity().getDataString());

		page.findViewById(R.id.place_info_btn_map).performClick();
		Intent map = shadowOf(page).getNextStartedActivity();
		assertEquals(L91MapActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringExtra("Places_Json").contains("104"));
		assertEquals("Llibreria Nova", map.getStringExtra("Page_Title"));
	}

	@Test
	public void tabBarArrowsFollowItsScrolling() {
		Activity page = open("101").get();
		View root = page.getWindow().getDecorView();
		// The window is laid out at display width and height 800 so the tab bar gets measured
		// widths. max is how far the bar can scroll; it must exceed 10 so that x 5 lies strictly
		// between both ends.
		int width = page.getWindowManager().getDefaultDisplay().getWidth();
		AppTestSupport.laidOut(root, width, 800);
		L91ObservableScrollView bar = page.findViewById(R.id.place_info_ly_buttons_hsv);
		int max = bar.getChildAt(0).getMeasuredWidth() - width;
		assertTrue(max > 10);
		bar.scrollTo(5, 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.place_info_ly_buttons_hsv_arrow_previous).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.place_info_ly_buttons_hsv_arrow_next).getVisibility());
		// Back at 0 only the next arrow stays, so the arrows follow each scroll change, not just
		// the first.
		bar.scrollTo(0, 0);
		assertEquals(View.GONE, page.findViewById(R.id.place_info_ly_buttons_hsv_arrow_previous).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.place_info_ly_buttons_hsv_arrow_next).getVisibility());
	}

	@Test
	public void commentDatesAreMonthFirstInEnglishAndDayFirstOtherwise() throws Exception {
		// The row's sixth value is the timestamp. The same value prints as month/day/year
		// hour:minute for "en", and day first for "ca" and for a null language, which must not
		// throw. Seconds are dropped.
		JSONArray row = new JSONArray("[\"c9\",\"101\",\"1\",\"ana\",\"en\",\"2026-03-04 05:06:07\",\"text\"]");
		AppConfig_Obj.getInstance().user_lang = "en";
		assertEquals("03/04/2026 05:06", L91comment.get_comment_from_json(row).created_on_toshow);
		AppConfig_Obj.getInstance().user_lang = "ca";
		assertEquals("04/03/2026 05:06", L91comment.get_comment_from_json(row).created_on_toshow);
		AppConfig_Obj.getInstance().user_lang = null;
		assertEquals("04/03/2026 05:06", L91comment.get_comment_from_json(row).created_on_toshow);
	}
}
