/*
 * Exercises the menu panel dialog that the list pages open from their panel button. panel clicks
 * that button and returns the latest dialog. started reduces the next started intent to a class
 * name, to action plus data for an intent without a component, or to null when nothing started.
 * Setup starts the test server and enables the GPS provider for every test. The tests check which
 * entries show for each login and config state, what each entry starts, and how logout and
 * close-app finish pages.
 */
package com.lornetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.lornetro.activities.L91Activity_last_places;
import com.lornetro.activities.L91Activity_login;
import com.lornetro.activities.L91Activity_offers_around;
import com.lornetro.activities.L91Activity_places_around;
import com.lornetro.activities.L91AndroidActivity;
import com.lornetro.activities.L91Find_By_Text;
import com.lornetro.activities.R;
import com.lornetro.latitud91.AppConfig_Obj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuPanelTest {
	@Before
	public void newProcess() {
		AppTestSupport.newProcess();
		AppTestSupport.server();
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private static Dialog panel(Activity page, int panelButton) {
		page.findViewById(panelButton).performClick();
		// Relies on the click showing the dialog at once, because the latest dialog is read right
		// after.
		return ShadowDialog.getLatestDialog();
	}

	private static String started(Activity page) {
		Intent next = shadowOf(page).getNextStartedActivity();
		// An implicit intent has no component, so its action and data are joined with a space, as
		// in the expected ACTION_VIEW strings below.
		return next == null ? null : next.getComponent() == null ? next.getAction() + " " + next.getDataString() : next.getComponent().getClassName();
	}

	@Test
	public void panelOpensThePagesHidesTheCurrentOneAndFollowsTheLogin() {
		AppTestSupport.logOut();
		L91Activity_last_places page = AppTestSupport.openLastPlaces();
		Dialog dialog = panel(page, R.id.places_last_panel_menu_btn);
		// On the last-places page its own entry is hidden; while logged out, login shows and
		// logout is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.menu_panel_last_places_btn).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.menu_panel_login_btn).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.menu_panel_logout_btn).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.menu_panel_close_app_btn).getVisibility());
		dialog.findViewById(R.id.menu_panel_find_by_text_btn).performClick();
		// Choosing an entry must dismiss the panel as well as start the page.
		assertFalse(dialog.isShowing());
		assertEquals(L91Find_By_Text.class.getName(), started(page));
		panel(page, R.id.places_last_panel_menu_btn).findViewById(R.id.menu_panel_places_around_btn).performClick();
		assertEquals(L91Activity_places_around.class.getName(), started(page));

		// With Show_Last_Offers false the last-offers entry is hidden; the flag is set back to
		// true so the rest of the test sees the usual panel.
		AppConfig_Obj.getInstance().Show_Last_Offers = false;
		assertEquals(View.GONE, panel(page, R.id.places_last_panel_menu_btn).findViewById(R.id.menu_panel_last_offers_btn).getVisibility());
		AppConfig_Obj.getInstance().Show_Last_Offers = true;

		// After login the panel swaps login for logout; logout must finish the page and clear
		// l91_segkey.
		AppTestSupport.logIn("ana", "ana12345");
		Dialog logged = panel(page, R.id.places_last_panel_menu_btn);
		assertEquals(View.GONE, logged.findViewById(R.id.menu_panel_login_btn).getVisibility());
		logged.findViewById(R.id.menu_panel_logout_btn).performClick();
		assertTrue(page.isFinishing());
		assertNull(AppConfig_Obj.getInstance().l91_segkey);
	}

	@Test
	public void loginFromThePanelOpensTheLoginPageAndKeepsThePage() {
		// The three list pages share the panel, and each is paired by index with its own panel
		// button id.
		Activity[] pages = {
				AppTestSupport.openLastPlaces(),
				Robolectric.buildActivity(L91Activity_places_around.class).setup().get(),
				Robolectric.buildActivity(L91Activity_offers_around.class).setup().get() };
		int[] buttons = { R.id.places_last_panel_menu_btn, R.id.places_around_panel_menu_btn, R.id.offers_around_panel_menu_btn };
		for (int i = 0; i < pages.length; i++) {
			// Logs out on each pass, because the login entry shows only while logged out.
			AppTestSupport.logOut();
			panel(pages[i], buttons[i]).findViewById(R.id.menu_panel_login_btn).performClick();
			assertEquals(L91Activity_login.class.getName(), started(pages[i]));
			// Login must keep the page open; the class name in the message shows which page
			// failed.
			assertFalse(pages[i].getClass().getSimpleName(), pages[i].isFinishing());
		}
	}

	@Test
	public void shareAndFanPagesStartTheirIntents() {
		L91Activity_last_places page = AppTestSupport.openLastPlaces();
		panel(page, R.id.places_last_panel_menu_btn).findViewById(R.id.menu_panel_share_btn).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent is wrapped in a chooser, and the inner intent's text must start with
		// share_l91_text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(page.getString(R.string.share_l91_text)));

		panel(page, R.id.places_last_panel_menu_btn).findViewById(R.id.menu_panel_fcbk_btn).performClick();
		assertEquals(Intent.ACTION_VIEW + " https://www.facebook.com/ExampleBrand", started(page));
		// With web_lang set to es, the fan page switches to its .es address; the value stays set
		// for the Twitter check below.
		AppConfig_Obj.getInstance().web_lang = "es";
		panel(page, R.id.places_last_panel_menu_btn).findViewById(R.id.menu_panel_fcbk_btn).performClick();
		assertEquals(Intent.ACTION_VIEW + " https://www.facebook.com/ExampleBrand.es", started(page));

		// checkActivities(true) makes startActivity fail for intents that no activity resolves, so
		// a browser entry is registered for the Twitter address before the click.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/examplebrand_es")), browser);
		panel(page, R.id.places_last_panel_menu_btn).findViewById(R.id.menu_panel_twitter_btn).performClick();
		assertEquals(Intent.ACTION_VIEW + " http://twitter.com/examplebrand_es", started(page));
	}

	@Test
	public void closeAppFinishesThePageAndTheMainActivity() {
		// Setup of the main activity starts the last-places page; that intent builds the page, and
		// the main activity is then paused and stopped as if it were in the background.
		ActivityController<L91AndroidActivity> main = Robolectric.buildActivity(L91AndroidActivity.class).setup();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		L91Activity_last_places page = Robolectric.buildActivity(L91Activity_last_places.class, intent).setup().get();
		main.pause().stop();
		Dialog dialog = panel(page, R.id.places_last_panel_menu_btn);
		dialog.findViewById(R.id.menu_panel_close_app_btn).performClick();
		assertTrue(page.isFinishing());
		// Close-app sets Has_To_Exit_App; once the main activity restarts and the main looper
		// runs, the main activity must finish too.
		assertTrue(AppConfig_Obj.getInstance().Has_To_Exit_App);
		main.restart();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.get().isFinishing());
	}
}
