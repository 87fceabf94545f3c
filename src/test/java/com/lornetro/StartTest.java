/*
 * Robolectric test of the launch chain: splash screen, then L91AndroidActivity, then
 * L91Activity_last_places. The main looper is advanced two seconds, so work the splash scheduled
 * within that time runs before follow() looks for the activity it started. The last step only
 * checks that the last-places list view exists.
 */
package com.lornetro;

import static com.lornetro.AppTestSupport.follow;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lornetro.activities.L91Activity_last_places;
import com.lornetro.activities.L91Activity_splash;
import com.lornetro.activities.L91AndroidActivity;
import com.lornetro.activities.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void newProcess() {
		AppTestSupport.newProcess();
	}
	@Test
	public void splashOpensMainActivityWhichOpensLastPlaces() {
		AppTestSupport.server();
		L91Activity_splash splash = Robolectric.buildActivity(L91Activity_splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		L91AndroidActivity main = follow(splash, L91AndroidActivity.class);
		L91Activity_last_places last = follow(main, L91Activity_last_places.class);
		assertNotNull(last.findViewById(R.id.places_last_listview));
	}
}
