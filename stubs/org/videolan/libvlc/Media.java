// Stand-in for LibVLC's Media: a stream's URI and the NowPlaying meta that MediaPlayer reads from it.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
	public static class Meta {
		public static final int NowPlaying = 12;
	}

	public static class Event {
		public static final int MetaChanged = 0;
		public final int type;

		Event(int type) {
			this.type = type;
		}
	}

	public interface EventListener {
		void onEvent(Event event);
	}

	final Uri uri;
	private String nowPlaying;
	private EventListener listener;

	public Media(LibVLC vlc, Uri uri) {
		this.uri = uri;
	}

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	/**
	 * Only NowPlaying is kept here. Other ids give null in this stub, while LibVLC returns their
	 * parsed values.
	 */
	public String getMeta(int id) {
		return id == Meta.NowPlaying ? nowPlaying : null;
	}

	void setNowPlaying(String title) {
		LibVLC.post(() -> {
			nowPlaying = title;
			if (listener != null) {
				listener.onEvent(new Event(Event.MetaChanged));
			}
		});
	}

	public void release() {
		listener = null;
	}
}
