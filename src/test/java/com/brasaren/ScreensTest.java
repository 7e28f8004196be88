/*
 * Drives the main screen and the browser screen under Robolectric. It checks that each section
 * button starts the browser with a redirect URL carrying the device id and language, that badge
 * values served by a local HTTP server are drawn on the buttons, and that the help icon and Help
 * menu item flip to the help page and back. start() fixes the device id and makes background loads
 * run in line, then builds a fully set-up MainActivity. The helpers build the options menu, press
 * items and read icons through shadows.
 */
package com.brasaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Prefix of every page URL the screens load; assertions append a page name and its query.
	 */
	private static final String REDIR = "http://www.immigration-app.example/mobile/redir/";

	/**
	 * Response body the local server sends, set before each load; the handler reads the field at
	 * request time, so later assignments change the next answer.
	 */
	private String body;

	private ActivityController<MainActivity> start() {
		// A fixed ANDROID_ID makes the expected phone_id in every URL known before the activity
		// reads it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Runs the badge load in line, so that its result is posted before setup() idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static int icon(Drawable drawable) {
		// Icons are compared by the resource id they were inflated from rather than by instance.
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** Builds the options menu as the window does, and returns its Help item. */
	private static MenuItem helpItem(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// onCreatePanelMenu returns true when the panel should be shown, so this asserts the
		// screen offers an options menu.
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		return menu.findItem(R.id.menu_help);
	}

	private static void select(Activity activity, MenuItem item) {
		// Going through onMenuItemSelected with the options-panel feature follows the path the
		// window takes for a tapped item.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** Each press flips to the help page, showing the pressed icon, and back. */
	private static void assertFlips(Activity activity, Runnable press, Supplier<Drawable> icon) {
		// Expects the flipper on its first child when called; the first press must land on the
		// help page.
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flp_browser);

		press.run();
		assertEquals(REDIR + "about.php", shadowOf((WebView) flipper.getCurrentView()).getLastLoadedUrl());
		// The icon is read through the supplier after each press because the pressed view changes
		// its drawable.
		assertEquals(R.drawable.icon_home_info_pressed, icon(icon.get()));

		press.run();
		// Child 0 is the page view, so the second press has returned from help.
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(R.drawable.btn_help, icon(icon.get()));
	}

	/** The Help item of the action bar flips the screen. */
	private static void assertHelpItemFlips(Activity activity) {
		MenuItem item = helpItem(activity);
		assertFlips(activity, () -> select(activity, item), item::getIcon);
	}

	@Test
	public void startsAndOpensEachSection() {
		MainActivity activity = start().get();
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals(R.drawable.btn_help, icon(helpItem(activity).getIcon()));

		int[] buttons = {R.id.btn_news, R.id.btn_website, R.id.btn_job_search, R.id.btn_forum, R.id.btn_social_media,
				R.id.btn_blog, R.id.btn_assessment, R.id.btn_ask_question, R.id.btn_track_it};
		String[] pages = {"news", "website", "jobsearch", "forum", "socialmedia", "blog", "assessment", "askquestion", "trackit"};
		// Buttons and pages pair by index; for index 3, btn_forum expects REDIR +
		// "forum.php?phone_id=a1b2c3&lang=en".
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(REDIR + pages[i] + ".php?phone_id=a1b2c3&lang=en", intent.getStringExtra(BrowserActivity.URL));
		}

		// The language is taken when a button is clicked, not at start, so this click yields
		// lang=fr.
		Locale.setDefault(Locale.FRANCE);
		activity.findViewById(R.id.btn_blog).performClick();
		assertEquals(REDIR + "blog.php?phone_id=a1b2c3&lang=fr", shadowOf(activity).getNextStartedActivity().getStringExtra(BrowserActivity.URL));
	}

	/** The badge text drawn on the bullet, or null when the button draws no bullet. */
	private static String badge(MainActivity activity, int id) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888));
		activity.findViewById(id).draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		// A button with no badge draws no bullet drawable, which the canvas description reveals.
		if (!shadow.getDescription().contains("drawable/bullet")) {
			return null;
		}
		// The last text drawn on the canvas is taken as the badge text.
		return shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).text;
	}

	@Test
	public void drawsTheFetchedBadgesAndKeepsThemWhenALoadFails() throws Exception {
		// The handler records the query string of the API request and answers 200 with the current
		// body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		String[] query = new String[1];
		server.createContext("/mobile/api/api.php", exchange -> {
			query[0] = exchange.getRequestURI().getQuery();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		try {
			// Cases: "3" and "1" are drawn, an empty string draws no bullet, a missing key
			// (jobsearch) draws none, the number 12 draws "12", and "new" draws as text.
			body = "{\"news\": \"3\", \"website\": \"\", \"forum\": 12, \"social\": \"new\", \"questions\": \"1\"}";
			ActivityController<MainActivity> controller = start();
			MainActivity activity = controller.get();
			assertEquals("phone_id=a1b2c3&lang=en", query[0]);
			assertEquals("3", badge(activity, R.id.btn_news));
			assertNull(badge(activity, R.id.btn_website));
			assertNull(badge(activity, R.id.btn_job_search));
			assertEquals("12", badge(activity, R.id.btn_forum));
			assertEquals("new", badge(activity, R.id.btn_social_media));
			assertEquals("1", badge(activity, R.id.btn_ask_question));

			// An array where an object is expected; after the restart the first badges remain, so
			// news still shows 3.
			body = "[\"news\", \"7\"]";
			query[0] = null;
			// The restart cycle triggers a fresh load, shown by the query being set again.
			controller.pause().stop().restart().start().resume();
			assertEquals("phone_id=a1b2c3&lang=en", query[0]);
			assertEquals("3", badge(activity, R.id.btn_news));
			assertNull(badge(activity, R.id.btn_job_search));

			// A load that only runs once the screen is gone still asks with the id taken at start.
			List<Runnable> pending = new ArrayList<Runnable>();
			// Loads are queued instead of run, so the one started here runs only after destroy.
			ShadowPausedAsyncTask.overrideExecutor(pending::add);
			query[0] = null;
			controller.pause().stop().restart().start().stop().destroy();
			pending.get(0).run();
			assertEquals("phone_id=a1b2c3&lang=en", query[0]);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void helpIconFlipsToTheHelpPageAndBack() {
		MainActivity activity = start().get();
		ImageView help = (ImageView) activity.findViewById(R.id.img_help);
		assertFlips(activity, help::performClick, help::getDrawable);
	}

	@Test
	public void helpMenuItemFlipsToTheHelpPageAndBack() {
		// First on a freshly started screen.
		assertHelpItemFlips(start().get());
		// After a rotation the item flips the restored screen, the only one shown.
		assertHelpItemFlips(start().recreate().get());
	}

	@Test
	public void browserShowsItsPageFlipsToHelpAndGoesUp() {
		String url = REDIR + "forum.php?phone_id=a1b2c3&lang=en";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra(BrowserActivity.URL, url);
		// Recreating before any check makes the page URL come from the intent again after
		// recreation.
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().recreate().get();
		assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_browser)).getLastLoadedUrl());

		assertHelpItemFlips(activity);

		assertFalse(activity.isFinishing());
		// android.R.id.home is the Up item; selecting it finishes the browser activity.
		select(activity, new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}
}
