/*
 * Shared base for the Robolectric tests. Each test starts a fresh local HTTP server, and
 * SiteServer.start makes it the JVM's HTTP proxy so that page fetches reach it. The helpers launch
 * MainActivity and click a view. They then build the next activity from the intent that the
 * previous one recorded, so screens open in the order a user would open them. waitFor spans
 * background loads by draining the main looper until a condition holds.
 */
package com.pelralor.zhainv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import site.SiteServer;

import java.util.function.BooleanSupplier;

/** Starts the app from its launcher and follows the screens it opens, as a user taps through. */
abstract class AppTest {
	SiteServer site;

	@Before
	public void startSite() throws Exception {
		site = SiteServer.start();
	}

	@After
	public void stopSite() {
		// Also clears the proxy properties, so a later test does not send requests to a stopped
		// port.
		site.stop();
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps row i of the launcher's menu and opens the listing it starts. */
	static PingDaoActivity menu(int i) {
		MainActivity main = launch();
		shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(i);
		return listing(main);
	}

	static SearchActivity openSearch() {
		MainActivity main = launch();
		main.findViewById(R.id.button1).performClick();
		return next(main, SearchActivity.class);
	}

	static void type(SearchActivity search, String term) {
		((EditText) search.findViewById(R.id.editText1)).setText(term);
		search.findViewById(R.id.button1).performClick();
	}

	/** Opens the listing that the screen started and waits for its first page. */
	static PingDaoActivity listing(Activity from) {
		PingDaoActivity listing = next(from, PingDaoActivity.class);
		// adapter is expected to stay null until the first page has been applied on the main
		// thread.
		waitFor(() -> listing.adapter != null);
		return listing;
	}

	static void more(PingDaoActivity listing) {
		listing.more.performClick();
		// The button's tag is read as a busy flag; the wait ends when it turns false.
		waitFor(() -> !(Boolean) listing.more.getTag());
	}

	/** The intent of the next screen that the given one started, checked to open the given type. */
	static Intent started(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	static void waitFor(BooleanSupplier done) {
		// Gives up after 15 seconds. Each pass idles the main looper so that posted results run,
		// then sleeps 20 ms to let background threads progress.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
