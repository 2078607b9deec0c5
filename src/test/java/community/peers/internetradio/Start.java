package community.peers.internetradio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import community.peers.internetradio.activity.MainActivity;
import server.StationServer;

/** The README's start: prints the station list. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static MainActivity launch() throws Exception {
		StationServer.start("stubs/stations.ttl");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((ListView) activity.findViewById(R.id.stations)).getCount() > 0);
		return activity;
	}

	/** Runs the main looper, with its clock, until done or about five seconds have passed. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return done.getAsBoolean();
	}

	/** The names that the list shows, one a line. */
	public static String names(ListView list) {
		String names = "";
		for (int i = 0; i < list.getCount(); i++) {
			names += ((Map<?, ?>) list.getItemAtPosition(i)).get("name") + "\n";
		}
		return names;
	}

	@Test
	public void start() throws Exception {
		System.out.print(names(launch().findViewById(R.id.stations)));
	}
}
