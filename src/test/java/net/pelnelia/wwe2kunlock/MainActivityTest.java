/*
 * Runs MainActivity under Robolectric against a local HTTP server, reached because the api.base
 * property redirects HttpService's Dailymotion URLs. Each test starts with DailymotionStub. Tests
 * that need a fixed answer swap in a one-handler server that counts requests and can hold its
 * answers on a latch. Background results reach the UI through posted runnables, so waits poll
 * while idling the main looper.
 */
package net.pelnelia.wwe2kunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import net.pelnelia.wwe2kunlock.activity.MainActivity;
import net.pelnelia.wwe2kunlock.activity.Post;
import net.pelnelia.wwe2kunlock.activity.VideoPlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import dailymotion.DailymotionStub;

/** The app's jobs, run through MainActivity against the stand-in from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The stand-in's videos for the app's first query, "WWE 2K guide video", in English. */
	static final List<String> FIRST_LIST = Arrays.asList("x7a1b04", "x7a1b01", "x7a1b07",
			"x7a1b02", "x7a1b06", "x7a1b08", "x7a1b10");

	/**
	 * answer reassigns this, so the After method stops whichever server is current.
	 */
	HttpServer server;
	/**
	 * Counts only requests to the server that answer creates, including those answered with an
	 * error status.
	 */
	final AtomicInteger requests = new AtomicInteger();
	/** The test's server answers once this is open. */
	CountDownLatch held = new CountDownLatch(0);

	@Before
	public void startStub() throws Exception {
		server = DailymotionStub.start(0);
		System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty("api.base");
	}

	/** Points the app at a server of the test's that answers every request with this. */
	void answer(final int status, final String body) throws Exception {
		server.stop(0);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				try {
					// Blocks the server thread while the latch is closed; with the default count
					// of 0 it returns at once.
					held.await();
				} catch (InterruptedException e) {
					throw new java.io.IOException(e);
				}
				requests.incrementAndGet();
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls for at most 10 seconds and returns quietly on timeout, so callers assert the
		// condition afterwards.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Runs runnables that were posted to the main thread, such as results from background
			// threads, which would otherwise stay queued.
			ShadowLooper.idleMainLooper();
		}
	}

	/** Waits for the loading dialog to close and returns the list that the task left. */
	static ListView loaded(MainActivity activity) throws Exception {
		// Takes the most recently shown dialog to be the loading dialog of the load that was just
		// started.
		final ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Chargement...", shadowOf(dialog).getMessage().toString());
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		assertFalse(dialog.isShowing());
		return (ListView) activity.findViewById(R.id.list);
	}

	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((Post) list.getAdapter().getItem(i)).getLink());
		}
		return ids;
	}

	static MainActivity open() {
		// setup takes the activity through create, start and resume, which adds VideoFragment.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void listsTheStandInsVideos() throws Exception {
		ListView list = loaded(open());
		assertEquals(FIRST_LIST, ids(list));
		// A null convertView makes the adapter inflate a fresh row.
		final android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("WWE 2K full guide video: all unlockables",
				((TextView) row.findViewById(R.id.username)).getText().toString());
		// 20:04 means 1204 seconds: 1204 / 60 = 20 and 1204 % 60 = 4.
		assertEquals("20:04", ((TextView) row.findViewById(R.id.message)).getText().toString());
		// The thumbnail comes from DailymotionStub's /thumb/ path on a background thread.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) row.findViewById(R.id.avatar)).getDrawable() != null;
			}
		});
		assertNotNull(((ImageView) row.findViewById(R.id.avatar)).getDrawable());
	}

	@Test
	public void searchPutsTheTypedTermsBestMatchFirst() throws Exception {
		MainActivity activity = open();
		loaded(activity);
		EditText edit = (EditText) activity.findViewById(R.id.seachEdit);
		edit.setText("arena");
		activity.findViewById(R.id.seachBtn).performClick();
		assertEquals(Arrays.asList("x7a1b01", "x7a1b04", "x7a1b07", "x7a1b06", "x7a1b08"),
				ids(loaded(activity)));
		// An empty search is expected to bring back the first list.
		edit.setText("");
		activity.findViewById(R.id.seachBtn).performClick();
		assertEquals(FIRST_LIST, ids(loaded(activity)));
	}

	@Test
	public void tappingAVideoOpensItsPlayer() throws Exception {
		MainActivity activity = open();
		// Position 1 is the second entry of FIRST_LIST, x7a1b01.
		loaded(activity).performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlay.class.getName(), intent.getComponent().getClassName());
		assertEquals("x7a1b01", intent.getStringExtra("videoID"));
		// Builds the player from the very intent that the tap started.
		VideoPlay player = Robolectric.buildActivity(VideoPlay.class, intent).setup().get();
		WebView webView = (WebView) player.findViewById(R.id.dmWebVideoView);
		assertEquals("https://www.dailymotion.com/embed/video/x7a1b01",
				shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void leavingTheScreenBeforeTheAnswerCrashesNothing() throws Exception {
		held = new CountDownLatch(1);
		answer(200, "{\"list\":[{\"id\":\"x1\",\"title\":\"One\",\"duration\":5}]}");
		// Creating the activity sends the request, and the activity is then torn down while that
		// request waits on the latch.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		held.countDown();
		// Gives the released answer time to arrive, then runs whatever it posted against the
		// destroyed activity; the test passes if nothing throws.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(1, requests.get());
	}

	@Test
	public void aVideoWithABlankIdOpensNothing() throws Exception {
		// An id of one space is blank but not null, so PostFactory keeps it.
		answer(200, "{\"list\":[{\"id\":\" \",\"title\":\"Blank\",\"duration\":5}]}");
		MainActivity activity = open();
		loaded(activity).performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anErrorOrABodyThatIsNotJsonLeavesAnEmptyList() throws Exception {
		// A 500 makes HttpService throw before the body is read, so this valid JSON is never
		// parsed.
		answer(500, "{\"list\":[{\"id\":\"x1\"}]}");
		assertEquals(0, loaded(open()).getAdapter().getCount());
		// A 200 with HTML gets past HttpService but fails when PostFactory parses it as JSON.
		answer(200, "<html>busy</html>");
		assertEquals(0, loaded(open()).getAdapter().getCount());
		// Both requests reached the server, so the empty lists come from handling the answers.
		assertEquals(2, requests.get());
	}

	@Test
	public void noConnectionMakesNoRequestUntilASearch() throws Exception {
		answer(200, "{\"list\":[{\"id\":\"x1\",\"title\":\"One\",\"duration\":5}]}");
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// With no active network, NetworkUtils.isConnected returns false.
		shadowOf(manager).setActiveNetworkInfo(null);
		MainActivity activity = open();
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(0, requests.get());
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
		assertNull(adapter);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The connection comes back and the user searches: the list fills and a tap opens a video.
		shadowOf(manager).setActiveNetworkInfo(network);
		activity.findViewById(R.id.seachBtn).performClick();
		loaded(activity).performItemClick(null, 0, 0);
		assertEquals("x1", shadowOf(activity).getNextStartedActivity().getStringExtra("videoID"));
	}
}
