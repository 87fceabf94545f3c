package com.lornetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.ListView;

import com.lornetro.activities.L91Activity_last_places;
import com.lornetro.activities.L91AndroidActivity;
import com.lornetro.activities.R;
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
			return StubServer.ensureStarted();
		} catch (Exception e) {
			throw new AssertionError("stand-in server did not start", e);
		}
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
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

	/** Opens the app as the launcher's next step does, and waits for the first page's list. */
	public static L91Activity_last_places openLastPlaces() {
		server();
		L91AndroidActivity main = Robolectric.buildActivity(L91AndroidActivity.class).setup().get();
		final L91Activity_last_places page = follow(main, L91Activity_last_places.class);
		waitFor("the last places", () -> ((ListView) page.findViewById(R.id.places_last_listview)).getAdapter() != null);
		return page;
	}

	/** Starts, as the device would, the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		Assert.assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
		Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
