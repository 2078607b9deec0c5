/*
 * Plays one radio stream at a time through LibVLC, keeping the player, media and station map in
 * static fields that Notification shares. playStream tears down any previous stream, builds a new
 * player, wires VLC events to notification updates and starts playback. stop releases the native
 * objects and removes the notification.
 */
package community.peers.internetradio.network;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class Player {
	protected static HashMap<String, String> radio;
	protected static MediaPlayer player;
	protected static LibVLC vlc;
	protected static Media media_object;
	protected static Activity context;

	public static void playStream(Activity c, HashMap<String, String> radio_object) {
		// Stopping first releases the previous VLC objects and notification before the static
		// fields are overwritten.
		stop();
		context = c;
		radio = radio_object;
		Notification.setContext(context);
		ArrayList<String> options = new ArrayList<String>();
		vlc = new LibVLC(context, options);
		player = new MediaPlayer(vlc);
		if (radio == null || player == null) {
			return;
		}
		player.setEventListener(new MediaPlayer.EventListener() {

			@Override
			public void onEvent(MediaPlayer.Event event) {
				switch (event.type) {
					case MediaPlayer.Event.Playing:
						Notification.setPlaying();
						break;
					case MediaPlayer.Event.Stopped:
						Notification.setStopped();
						break;
				}
			}
		});
		Notification.notifyNewStream(radio.get("name"));
		// The station map must hold name and stream entries, plus the logo entry that Notification
		// fetches.
		media_object = new Media(vlc, Uri.parse(radio.get("stream")));
		media_object.setEventListener(new Media.EventListener() {
			@Override
			public void onEvent(Media.Event event) {
				switch (event.type) {
					case Media.Event.MetaChanged:
						try {
							// Any failure while reading the now-playing tag clears the metadata
							// line instead.
							Notification.updateStreamMetadata(player.getMedia().getMeta(Media.Meta.NowPlaying));
						} catch (Exception e) {
							Notification.updateStreamMetadata("");
						}
						break;
				}
			}
		});
		player.setMedia(media_object);
		play();
	}

	public static void play() {
		if (player == null) {
			return;
		}
		player.play();
	}

	public static void pause() {
		if (player == null) {
			return;
		}
		// Pausing stops the VLC player but keeps its media, so play() starts the same stream
		// again.
		player.stop();
	}

	public static void stop() {
		if (player == null) {
			return;
		}
		media_object.release();
		player.stop();
		player.release();
		vlc.release();
		player = null;
		radio = null;
		context = null;
		Notification.removeAll();
	}

	public static void playOrPause() {
		if (player == null) {
			return;
		}
		if (player.isPlaying()) {
			pause();
			Notification.setPaused();
		} else {
			play();
			// Rebuilding the notification replaces the paused text with buffering and requests the
			// logo again.
			Notification.notifyNewStream(radio.get("name"));
		}
	}
}
