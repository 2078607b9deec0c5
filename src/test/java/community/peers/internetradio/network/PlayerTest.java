/*
 * Robolectric tests that drive the real MainActivity against the local StationServer and check
 * Player and Notification through what they show. Each test launches the activity through
 * Start.launch, which waits for the list to fill. @After calls Player.stop so that the next test
 * starts with no player or notification. Taps go to list position 1. Start.waitFor then runs the
 * main looper until the notification or views reach the expected state, because player events are
 * posted to that looper.
 */
package community.peers.internetradio.network;

import static android.app.Notification.EXTRA_TEXT;
import static android.app.Notification.EXTRA_TITLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import community.peers.internetradio.R;
import community.peers.internetradio.Start;
import community.peers.internetradio.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Index of Hit Radio in the name-sorted list Aswat, Hit Radio, Medi 1.
	 */
	static final int HIT_RADIO = 1;
	MainActivity activity;
	ListView list;

	@Before
	public void launch() throws Exception {
		activity = Start.launch();
		list = activity.findViewById(R.id.stations);
	}

	@After
	public void stop() {
		Player.stop();
	}

	android.app.Notification posted() {
		// Reads the notification that the app posted under its fixed id. The result is null once
		// that notification is cancelled.
		return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(Notification.NOTIFICATION_ID);
	}

	String text() {
		return String.valueOf(posted().extras.getCharSequence(EXTRA_TEXT));
	}

	String action0() {
		return posted().actions[0].title.toString();
	}

	String shown(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static long volleyThreads() {
		// Counts live Volley dispatcher threads, so a test can check that pausing and resuming
		// start no new request queue.
		return Thread.getAllStackTraces().keySet().stream().filter(NetworkDispatcher.class::isInstance).count();
	}

	/** Taps a station and waits for its stream's title, after the Playing event. */
	void play() throws Exception {
		list.performItemClick(null, HIT_RADIO, HIT_RADIO);
		assertTrue(Start.waitFor(() -> shown(R.id.playing_stream_metadata).length() > 0));
	}

	@Test
	public void listsTheMatchingStationsByName() {
		assertEquals("Aswat\nHit Radio\nMedi 1\n", Start.names(list));
	}

	@Test
	public void tappingAStationBuffersThenPlays() throws Exception {
		list.performItemClick(null, HIT_RADIO, HIT_RADIO);
		assertEquals("Hit Radio", posted().extras.getString(EXTRA_TITLE));
		assertEquals("Buffering", text());
		assertEquals("Listening: Hit Radio", shown(R.id.playing_station_name));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.playing_info).getVisibility());
		// The first action turns to Pause only after the stub's Playing event has run on the main
		// looper.
		assertTrue(Start.waitFor(() -> action0().equals("Pause")));
	}

	@Test
	public void theLogoBecomesTheLargeIcon() throws Exception {
		play();
		assertTrue(Start.waitFor(() -> posted().getLargeIcon() != null));
	}

	@Test
	public void theStreamTitleShowsAndEmptyMetadataClearsIt() throws Exception {
		play();
		// Top 40 comes from the first ICY metadata block of the stream.
		assertEquals("Top 40", text());
		assertEquals("Listening: Top 40", posted().tickerText.toString());
		assertEquals("Top 40", shown(R.id.playing_stream_metadata));
		// Null metadata empties the text and the view, but the ticker keeps the last title.
		Notification.updateStreamMetadata(null);
		assertEquals("", text());
		assertEquals("Listening: Top 40", posted().tickerText.toString());
		assertEquals("", shown(R.id.playing_stream_metadata));
	}

	@Test
	public void actionZeroPausesThenPlaysAgain() throws Exception {
		play();
		long threads = volleyThreads();
		posted().actions[0].actionIntent.send();
		assertTrue(Start.waitFor(() -> action0().equals("Play")));
		assertFalse(Player.player.isPlaying());
		assertEquals("Paused", text());
		assertEquals("(Paused)", shown(R.id.playing_stream_metadata));
		posted().actions[0].actionIntent.send();
		assertTrue(Start.waitFor(() -> action0().equals("Pause")));
		assertTrue(Player.player.isPlaying());
		assertEquals(2, posted().actions.length);
		assertEquals(threads, volleyThreads());
	}

	@Test
	public void actionOneStopsEvenBeforeTheLogoArrives() throws Exception {
		list.performItemClick(null, HIT_RADIO, HIT_RADIO);
		posted().actions[1].actionIntent.send();
		// A condition that is never true makes waitFor run the looper for its full five seconds,
		// so the Stopped event and the cancellation are processed.
		Start.waitFor(() -> false);
		assertNull(Player.player);
		assertNull(posted());
		assertEquals(View.GONE, activity.findViewById(R.id.playing_info).getVisibility());
	}

	@Test
	public void theContentIntentOpensTheApp() throws Exception {
		play();
		posted().contentIntent.send();
		assertEquals(MainActivity.class.getName(),
			shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLongNameIsCutTo100Characters() throws Exception {
		play();
		Notification.notifyNewStream("x".repeat(130));
		// The name has 130 characters, which is over the 100 limit, so the first 100 are kept and
		// three dots are appended.
		assertEquals("x".repeat(100) + "...", posted().extras.getString(EXTRA_TITLE));
	}

	@Test
	public void playPauseAndStopDoNothingWhenNoStationPlays() {
		// With no station chosen, both calls must do nothing and post no notification.
		Player.playOrPause();
		Player.stop();
		assertNull(posted());
	}
}
