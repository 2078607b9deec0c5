// Stand-in for LibVLC's MediaPlayer: it opens the stream over HTTP and reads its first ICY
// metadata block, but plays no sound.
package org.videolan.libvlc;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPlayer {
	public static class Event {
		public static final int Playing = 0x104;
		public static final int Stopped = 0x106;
		public final int type;

		Event(int type) {
			this.type = type;
		}
	}

	public interface EventListener {
		void onEvent(Event event);
	}

	private EventListener listener;
	private Media media;
	private volatile boolean playing;

	/**
	 * The LibVLC argument is ignored in this stub.
	 */
	public MediaPlayer(LibVLC vlc) {}

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	public Media getMedia() {
		return media;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Unlike LibVLC, this stub only connects, reports Playing and reads one metadata block, so
	 * later title changes never arrive.
	 */
	public void play() {
		Media playing_media = media;
		new Thread(() -> {
			try {
				URLConnection connection = new URL(playing_media.uri.toString()).openConnection();
				connection.setRequestProperty("Icy-MetaData", "1");
				try (InputStream in = connection.getInputStream()) {
					playing = true;
					post(Event.Playing);
					int metaint = connection.getHeaderFieldInt("icy-metaint", -1);
					if (metaint < 0) {
						return;
					}
					in.skipNBytes(metaint);
					String block = new String(in.readNBytes(in.read() * 16), StandardCharsets.UTF_8);
					Matcher title = Pattern.compile("StreamTitle='(.*?)';").matcher(block);
					if (title.find() && playing) {
						playing_media.setNowPlaying(title.group(1));
					}
				}
			} catch (Exception e) {
				playing = false;
				post(Event.Stopped);
			}
		}).start();
	}

	public void stop() {
		playing = false;
		post(Event.Stopped);
	}

	public void release() {
		listener = null;
		playing = false;
	}

	private void post(int type) {
		LibVLC.post(() -> {
			if (listener != null) {
				listener.onEvent(new Event(type));
			}
		});
	}
}
