/*
 * Drives the account screens end to end through Robolectric against the local StubServer: login
 * errors and success, the remembered login form, registration and its server error codes, logout,
 * the info pages, the options menu and restoring a saved session in a fresh process. Each test
 * starts from reset singletons, and results are read from the dialogs, intents, config fields and
 * cookie store that the app leaves behind.
 */
package com.lornetro;

import static com.lornetro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lornetro.activities.L91Activity_how_works;
import com.lornetro.activities.L91Activity_info_prof;
import com.lornetro.activities.L91Activity_last_offers;
import com.lornetro.activities.L91Activity_last_places;
import com.lornetro.activities.L91Activity_login;
import com.lornetro.activities.L91Activity_places_around;
import com.lornetro.activities.L91Activity_register;
import com.lornetro.activities.L91AddCommentActivity;
import com.lornetro.activities.L91AndroidActivity;
import com.lornetro.activities.R;
import com.lornetro.http.L91BasicCookieStore;
import com.lornetro.latitud91.AppConfig_Obj;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * The reset comes first so that no session, cookie or saved object from an earlier test leaks
	 * in; the server is started once and reused.
	 */
	@Before
	public void newProcess() {
		AppTestSupport.newProcess();
		AppTestSupport.server();
	}

	private static String lastDialogMessage() {
		// A ProgressDialog is itself an AlertDialog, so without the exclusion the spinner shown
		// while a request runs would be taken for the answer. Waiting for isShowing also skips a
		// dialog that was built but already dismissed.
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/**
	 * A fresh login page for each attempt, with dialogs reset after setup, so the message read
	 * belongs to this attempt and not to an earlier one.
	 */
	private static String loginError(String user, String password) {
		L91Activity_login login = Robolectric.buildActivity(L91Activity_login.class).setup().get();
		ShadowDialog.reset();
		type(login, R.id.login_username, user);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_btn_login).performClick();
		return lastDialogMessage();
	}

	/**
	 * Ticking remember makes the saved data keep the login name and password, which the restore
	 * checks need; the page finishing marks a successful login.
	 */
	private static void logInRemembered() {
		L91Activity_login login = Robolectric.buildActivity(L91Activity_login.class).setup().get();
		type(login, R.id.login_username, "ana");
		type(login, R.id.login_password, "ana12345");
		((CheckBox) login.findViewById(R.id.login_check_remember)).setChecked(true);
		login.findViewById(R.id.login_btn_login).performClick();
		waitFor("the login", login::isFinishing);
	}

	/**
	 * Scans the shared store by name only, ignoring domain and path.
	 */
	private static boolean hasCookie(String name) {
		for (Cookie cookie : L91BasicCookieStore.getInstance().getCookies()) if (cookie.getName().equals(name)) return true;
		return false;
	}

	@Test
	public void loginChecksFieldsAndServerErrorsThenStoresTheSessionAndShowsTheUser() {
		// Built without setup, only to resolve the expected strings.
		Activity app = Robolectric.buildActivity(L91Activity_login.class).get();
		assertEquals(app.getString(R.string.login_alert_empty_fields), loginError("ana", ""));
		assertEquals(app.getString(R.string.login_alert_error_user_not_reg), loginError("ana", "wrong"));
		// The third case is a user whom the server reports as in its first registration phase,
		// which has its own message.
		assertEquals(app.getString(R.string.login_alert_error_user_reg_phase1), loginError("pere", "pere12345"));

		// The page is stopped before logging in and restarted after, so the header check proves
		// the name is refreshed on restart, not only when the page is created.
		ActivityController<L91Activity_last_places> places = Robolectric.buildActivity(L91Activity_last_places.class).setup();
		places.pause().stop();
		AppTestSupport.logIn("ana", "ana12345");
		AppConfig_Obj config = AppConfig_Obj.getInstance();
		assertEquals("ana", config.user_name);
		assertEquals("1", config.user_id);
		assertNotNull(config.l91_segkey);
		// Both cookies must exist in the store, not only the values in the config.
		assertTrue(hasCookie("l91_session") && hasCookie("segkey"));
		places.restart().start().resume();
		waitFor("the user's name", () -> "ana".equals(((TextView) places.get().findViewById(R.id.header_username)).getText().toString()));
	}

	@Test
	public void loginScreenRemembersShowsThePasswordAndMovesOnEnter() {
		logInRemembered();

		// A new login page must prefill both fields and the box from the remembered data.
		L91Activity_login again = Robolectric.buildActivity(L91Activity_login.class).setup().get();
		EditText user = again.findViewById(R.id.login_username), password = again.findViewById(R.id.login_password);
		assertEquals("ana", user.getText().toString());
		assertEquals("ana12345", password.getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.login_check_remember)).isChecked());
		((CheckBox) again.findViewById(R.id.login_check_show_passwd)).setChecked(true);
		// Showing the password drops the password variation from the input type; unticking the box
		// puts it back.
		assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
		((CheckBox) again.findViewById(R.id.login_check_show_passwd)).setChecked(false);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

		user.requestFocus();
		// Enter on the name moves focus to the password, and Enter on the password moves it to the
		// register button.
		user.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(password.isFocused());
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(again.findViewById(R.id.login_btn_registrarse).isFocused());
	}

	@Test
	public void registerChecksTermsAndFieldsConfirmsTheMailThenTheNewUserCanLogIn() {
		AppTestSupport.logOut();
		L91Activity_login login = Robolectric.buildActivity(L91Activity_login.class).setup().get();
		login.findViewById(R.id.login_btn_registrarse).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		L91Activity_register register = Robolectric.buildActivity(L91Activity_register.class, intent).setup().get();
		CharSequence terms = ((TextView) register.findViewById(R.id.register_accept_tos_2)).getText();
		// The terms text must carry a link span, and the URL of its first span is the one
		// compared.
		assertEquals("http://www.mapsite.example/terms", ((Spanned) terms).getSpans(0, terms.length(), URLSpan.class)[0].getURL());
		register.findViewById(R.id.register_btn_register).performClick();
		// With the terms unticked, the terms check comes before the fields check, even though
		// every field is empty.
		assertEquals(register.getString(R.string.register_tos_not_accepted), lastDialogMessage());
		((CheckBox) register.findViewById(R.id.register_accept_tos)).setChecked(true);
		type(register, R.id.register_username, "marta");
		register.findViewById(R.id.register_btn_register).performClick();
		assertEquals(register.getString(R.string.register_alert_empty_fields), lastDialogMessage());
		type(register, R.id.register_password, "marta123");
		type(register, R.id.register_email, "marta@example.org");
		register.findViewById(R.id.register_btn_register).performClick();
		// The confirmation must show the address typed, at the end of its message.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().endsWith("marta@example.org"));
		// Reset before confirming so that lastDialogMessage waits for the server's answer rather
		// than returning the confirmation itself.
		ShadowDialog.reset();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(register.getString(R.string.register_ok_read_mail), lastDialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the OK button posted before isFinishing and Actual_Page are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(register.isFinishing());
		assertEquals("PAGE_LOGIN", AppConfig_Obj.getInstance().Actual_Page);
		// Logging in with the new account shows that the server stored it.
		AppTestSupport.logIn("marta", "marta123");
		assertEquals("marta", AppConfig_Obj.getInstance().user_name);
	}

	@Test
	public void registerShowsTheMessageOfEachServerErrorCode() {
		// Each case sends one bad field: a name with a space, a malformed address, a name already
		// taken and an address already taken.
		assertEquals(R.string.register_alert_error_invalid_username, registerError("a b", "x@example.org"));
		assertEquals(R.string.register_alert_error_invalid_email, registerError("jordi", "not-a-mail"));
		assertEquals(R.string.register_alert_error_name_used, registerError("ana", "new@example.org"));
		assertEquals(R.string.register_alert_error_mail_used, registerError("jordi", "ana@example.org"));
	}

	/**
	 * Returns the id of the error string the dialog shows, or 0 when none of the four matches, so
	 * a wrong or unknown message fails the assertion with 0.
	 */
	private static int registerError(String user, String email) {
		L91Activity_register register = Robolectric.buildActivity(L91Activity_register.class).setup().get();
		((CheckBox) register.findViewById(R.id.register_accept_tos)).setChecked(true);
		type(register, R.id.register_username, user);
		type(register, R.id.register_password, "secret12");
		type(register, R.id.register_email, email);
		register.findViewById(R.id.register_btn_register).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Reset after grabbing the confirmation so the next dialog awaited is the server's answer.
		ShadowDialog.reset();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String message = lastDialogMessage();
		for (int id : new int[] { R.string.register_alert_error_invalid_username, R.string.register_alert_error_invalid_email,
				R.string.register_alert_error_name_used, R.string.register_alert_error_mail_used })
			if (register.getString(id).equals(message)) return id;
		return 0;
	}

	@Test
	public void logoutEndsTheSessionForgetsTheUserAndShowsLastPlaces() {
		AppTestSupport.logIn("ana", "ana12345");
		L91Activity_last_offers page = Robolectric.buildActivity(L91Activity_last_offers.class).setup().get();
		// Set by hand so the check shows that logout replaces the page with PLACES_LAST rather
		// than leaving it.
		AppConfig_Obj.getInstance().Actual_Page = "OFFERS_LAST";
		shadowOf(page).clickMenuItem(R.id.menu_offers_logout);
		assertTrue(page.isFinishing());
		AppConfig_Obj config = AppConfig_Obj.getInstance();
		assertNull(config.l91_segkey);
		assertNull(config.user_name);
		// Neither session cookie may remain in the store after the app's logout.
		assertFalse(hasCookie("segkey") || hasCookie("l91_session"));
		assertEquals("PLACES_LAST", config.Actual_Page);
		assertTrue(config.UnLogged_Just_Now);
	}

	@Test
	public void infoPagesShowTheirTextWithLinksAndCloseFromTheirMenu() {
		L91Activity_login login = Robolectric.buildActivity(L91Activity_login.class).setup().get();
		login.findViewById(R.id.login_btn_howworks).performClick();
		Intent how = shadowOf(login).getNextStartedActivity();
		login.findViewById(R.id.login_btn_infoprof).performClick();
		Intent prof = shadowOf(login).getNextStartedActivity();
		assertEquals(L91Activity_info_prof.class.getName(), prof.getComponent().getClassName());
		// Row i holds the id of the text view checked on opened[i]; both texts must link into the
		// server's site.
		int[][] pages = { { R.id.how_works_info }, { R.id.info_prof_info } };
		Activity[] opened = { Robolectric.buildActivity(L91Activity_how_works.class, how).setup().get(), Robolectric.buildActivity(L91Activity_info_prof.class, prof).setup().get() };
		for (int i = 0; i < 2; i++) {
			CharSequence text = ((TextView) opened[i].findViewById(pages[i][0])).getText();
			assertTrue(((Spanned) text).getSpans(0, text.length(), URLSpan.class)[0].getURL().startsWith("http://www.mapsite.example/"));
			// The back item of each page's menu must finish that page.
			shadowOf(opened[i]).clickMenuItem(R.id.menu_go_back);
			assertTrue(opened[i].isFinishing());
		}
	}

	@Test
	public void optionsMenuOpensTheListPagesAndFollowsThePageAndLoginState() {
		AppTestSupport.logOut();
		L91Activity_last_places page = Robolectric.buildActivity(L91Activity_last_places.class).setup().get();
		// The RoboMenu is filled by calling onCreateOptionsMenu and onPrepareOptionsMenu directly,
		// since no real options menu opens here.
		Menu menu = new RoboMenu(page);
		page.onCreateOptionsMenu(menu);
		page.onPrepareOptionsMenu(menu);
		// The item for the page itself is disabled while the others stay enabled; with no session,
		// login shows and logout is hidden.
		assertFalse(menu.findItem(R.id.menu_places_last).isEnabled());
		assertTrue(menu.findItem(R.id.menu_places_around).isEnabled());
		assertTrue(menu.findItem(R.id.menu_offers_login).isVisible());
		assertFalse(menu.findItem(R.id.menu_offers_logout).isVisible());
		assertTrue(menu.findItem(R.id.menu_actualize).isVisible());
		shadowOf(page).clickMenuItem(R.id.menu_places_around);
		assertEquals(L91Activity_places_around.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		shadowOf(page).clickMenuItem(R.id.menu_offers_last);
		assertEquals(L91Activity_last_offers.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		shadowOf(page).clickMenuItem(R.id.menu_offers_login);
		assertEquals(L91Activity_login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		L91Activity_login login = Robolectric.buildActivity(L91Activity_login.class).setup().get();
		Menu loginMenu = new RoboMenu(login);
		login.onCreateOptionsMenu(loginMenu);
		login.onPrepareOptionsMenu(loginMenu);
		// The login page hides both refresh and login.
		assertFalse(loginMenu.findItem(R.id.menu_actualize).isVisible());
		assertFalse(loginMenu.findItem(R.id.menu_offers_login).isVisible());
	}

	@Test
	public void savedConfigReopensTheLastPageLoggedInInANewProcess() {
		logInRemembered();
		// The offers page is paused and stopped so that it is the last page the app saved before
		// the process is reset.
		Robolectric.buildActivity(L91Activity_last_offers.class).setup().pause().stop();

		// newProcess clears the singletons but not the saved file, so the launcher has something
		// to restore.
		AppTestSupport.newProcess();
		L91AndroidActivity main = Robolectric.buildActivity(L91AndroidActivity.class).setup().get();
		// The launcher must go straight to the saved page and restore both the user and the
		// remembered login name.
		assertEquals(L91Activity_last_offers.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("ana", AppConfig_Obj.getInstance().user_name);
		assertEquals("ana", AppConfig_Obj.getInstance().user_login_name);

		// Posting a comment needs a session, so its success shows that the cookies rebuilt from
		// the saved file are sent.
		Intent intent = new Intent().putExtra("Marker_id", "105");
		final L91AddCommentActivity add = Robolectric.buildActivity(L91AddCommentActivity.class, intent).setup().get();
		type(add, R.id.add_comment_editText, "Still logged in after a restart.");
		add.findViewById(R.id.add_comment_send_btn).performClick();
		waitFor("the comment to be sent", add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}
}
