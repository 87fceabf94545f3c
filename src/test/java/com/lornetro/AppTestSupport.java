/*
 * Helpers shared by the tests: starting the StubServer, resetting process-wide state, pumping the
 * main looper until a condition holds, laying views out, and driving the login, logout and start
 * screens as a user would. follow ties the flows together by opening whatever activity the
 * previous one started.
 */
package com.lornetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.widget.EditText;
import android.widget.ListView;

import com.lornetro.activities.L91Activity_last_places;
import com.lornetro.activities.L91Activity_login;
import com.lornetro.activities.L91AndroidActivity;
import com.lornetro.activities.R;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.L91logout;
import com.lornetro.stubserver.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;

/** Shared by the tests: the stand-in server, waiting on the UI thread, following started activities. */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	public static StubServer server() {
		try {
			// ensureStarted reuses a running server, so every test may call this; a failure to
			// start is rethrown unchecked so that callers need not declare it.
			return StubServer.ensureStarted();
		} catch (Exception e) {
			throw new AssertionError("stand-in server did not start", e);
		}
	}

	/** Forgets the app's process-wide state, as a new process would: the config and the cookies. */
	public static void newProcess() {
		try {
			// Each class must keep a static field named exactly instance, or getDeclaredField
			// fails and every setup fails with it. Nulling the field makes the next getInstance
			// build a new object.
			for (Class<?> c : new Class<?>[] { AppConfig_Obj.class, com.lornetro.http.L91BasicCookieStore.class }) {
				java.lang.reflect.Field instance = c.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// A new Serializador drops data read by an earlier test; the saved file itself stays,
		// which the restore test relies on.
		AppConfig_Obj.Serializador = new com.lornetro.latitud91.AppConfig_Obj_Serialize();
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The condition is checked after each idle, so tasks already posted to the UI thread have
		// run; the 20 ms sleeps give background threads, such as image downloads, time to post
		// their results. Past the 15000 ms deadline the test fails.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) Assert.fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lays the view out at the given size, so that a list makes its rows. */
	public static <V extends View> V laidOut(V view, int width, int height) {
		// EXACTLY specs force the view to exactly width by height, whatever its layout params ask
		// for.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		return view;
	}

	/** The row at a position of a list of the page, laid out. */
	public static View row(Activity page, int listId, int position) {
		// The 3000 px height lets a list build many rows at once; a position past the rows built
		// gives null.
		return laidOut((ListView) page.findViewById(listId), 480, 3000).getChildAt(position);
	}

	/** Opens the app as the launcher's next step does, and waits for the first page's list. */
	public static L91Activity_last_places openLastPlaces() {
		server();
		L91AndroidActivity main = Robolectric.buildActivity(L91AndroidActivity.class).setup().get();
		final L91Activity_last_places page = follow(main, L91Activity_last_places.class);
		// A non-null adapter means the first answer from the server has been bound to the list.
		waitFor("the last places", () -> ((ListView) page.findViewById(R.id.places_last_listview)).getAdapter() != null);
		return page;
	}

	/** Logs in through the app's login page. */
	public static void logIn(String user, String password) {
		server();
		// The remember box is left unticked, so the saved data keeps no password.
		final L91Activity_login login = Robolectric.buildActivity(L91Activity_login.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		waitFor("the login", login::isFinishing);
	}

	/** Checks that the page's last dialog says the user is not logged in and that its button opens the login page. */
	public static void assertAsksForLogin(Activity page) {
		android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		Assert.assertEquals(page.getString(R.string.http_error_not_logged), shadowOf(ask).getMessage().toString());
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's click start the login page before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Assert.assertEquals(L91Activity_login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** Waits until the page's last dialog says the server could not be reached. */
	public static void waitForConnectionError(Activity page) {
		waitFor("the connection error", () -> page.getString(R.string.http_error_connect).equals(String.valueOf(shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage())));
	}

	/** Logs out through the app's logout. */
	public static void logOut() {
		server();
		L91Activity_login any = Robolectric.buildActivity(L91Activity_login.class).setup().get();
		new L91logout().run(any);
		// The config is cleared as well, so the local state is logged out whatever the logout
		// left.
		AppConfig_Obj.getInstance().setUser_As_Unlogged();
	}

	/** Starts, as the device would, the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		Assert.assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
		Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
