/*
 * Shows the playing station as an ongoing system notification and in an in-app now-playing bar,
 * keeping one shared notification builder in static state. setContext must run first, since the
 * methods use the activity and views it stores. notifyNewStream builds a fresh builder, adds the
 * play/pause and stop actions, posts it and starts an asynchronous logo fetch. Later calls edit
 * that same builder and repost it under one ID through update. removeAll cancels the notification
 * and drops the builder.
 */
package community.peers.internetradio.network;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import community.peers.internetradio.R;
import community.peers.internetradio.activity.MainActivity;
import community.peers.internetradio.broadcastintent.PlayPause;
import community.peers.internetradio.broadcastintent.Stop;

public class Notification {
	/**
	 * Serves as the notification ID, so each post replaces the previous one, and also as the
	 * PendingIntent request code.
	 */
	protected static final int NOTIFICATION_ID = 0;
	protected static final int TICKER_MAX_LENGTH = 100;
	protected static NotificationCompat.Builder streamNotification;
	protected static Activity context;
	protected static RequestQueue queue;
    protected static LinearLayout nowplaying;
    protected static TextView nowplaying_station;
    protected static TextView nowplaying_stream_metadata;

	public static void setContext(Activity c) {
		context = c;
        nowplaying = context.findViewById(R.id.playing_info);
        nowplaying_station = context.findViewById(R.id.playing_station_name);
        nowplaying_stream_metadata = context.findViewById(R.id.playing_stream_metadata);
	}

	public static void notifyNewStream(String name) {
		String safe_name = name.trim();
		// A 130-character name keeps its first 100 characters plus "...", 103 in all; tickers are
		// trimmed by the same rule.
		if(safe_name.length() > TICKER_MAX_LENGTH) {
			safe_name = safe_name.substring(0,TICKER_MAX_LENGTH) + "...";
		}
		// Starts in a buffering state with no timestamp or chronometer; setPlaying turns these on
		// once the player reports playback.
		streamNotification =
			new NotificationCompat.Builder(context)
				.setAutoCancel(false)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setSmallIcon(R.drawable.ic_graphic_eq)
				.setContentTitle(safe_name)
				.setContentText(context.getString(R.string.notification_buffering))
				.setTicker(context.getString(R.string.notification_buffering) + " " + safe_name)
                .setWhen(0)
				.setUsesChronometer(false)
				.setShowWhen(false);
		setupLargePlayer();
		update();
		// The logo request comes last; its reply edits this same builder and reposts it.
		updateNotificationLargeIcon();
        nowplaying_station.setText(context.getString(R.string.notification_listening) + ": " + safe_name);
        nowplaying.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * Builds the intents from Player.context; Player.playStream sets it to the same activity it
	 * passes to setContext.
	 */
	public static void setupLargePlayer() {
		// PlayPause Intent
		Intent playPause = new Intent(Player.context, PlayPause.class);
		PendingIntent playPausePending =
			PendingIntent.getBroadcast(Player.context, NOTIFICATION_ID, playPause, 0);
		// Stop Intent
		Intent stop = new Intent(Player.context, Stop.class);
		PendingIntent stopPending =
			PendingIntent.getBroadcast(Player.context, NOTIFICATION_ID, stop, 0);
		// Player Intent
		Intent player =
			new Intent(Player.context, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.setAction(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent playerPending =
			PendingIntent.getActivity(Player.context, NOTIFICATION_ID, player, 0 );
		// Tapping opens MainActivity, and a user clearing the notification sends the Stop
		// broadcast.
		streamNotification
			.setContentIntent(playerPending)
			.setDeleteIntent(stopPending)
			.setOngoing(true);
		// The play/pause action is added first because setPlaying and setStopped rely on it
		// sitting at index 0 of mActions.
		streamNotification
			.addAction(
				R.drawable.ic_play,
				context.getString(R.string.stream_play),
				playPausePending)
			.addAction(
				R.drawable.ic_stop,
				context.getString(R.string.stream_stop),
				stopPending);
	}

	/**
	 * A null argument leaves that part unchanged, so callers can change a single field; the
	 * notification is reposted even when all three are null.
	 */
	protected static void updateNotification(String text, String ticker, Bitmap cover) {
		if(streamNotification == null) {
			return;
		}
		if (text != null) {
			streamNotification.setContentText(text);
		}
		if (ticker != null) {
			String safe_ticker = ticker.trim();
			// ticker message must not be too long get truncated
			if(safe_ticker.length() > TICKER_MAX_LENGTH) {
				safe_ticker = safe_ticker.substring(0,TICKER_MAX_LENGTH) + "...";
			}
			streamNotification.setTicker(safe_ticker);
		}
		if (cover != null) {
			streamNotification.setLargeIcon(cover);
		}
		update();
	}

	protected static void updateNotificationLargeIcon() {
		// The Volley queue is created on first use and reused for later logo requests.
		if (queue == null) {
			queue = Volley.newRequestQueue(context);
		}
		// Send a request for the logo
		ImageLoader imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {

			@Override
			public Bitmap getBitmap(String url) {
				return null;
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {}
		});
		imageLoader.get(Player.radio.get("logo"), new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley may call this at once with a null bitmap before the download finishes;
				// the null cover is skipped, and only the later real bitmap sets the icon.
				updateNotification(null, null, response.getBitmap());
			}
		});
	}

	/**
	 * Requires a non-null builder. Reposting under the same ID updates the existing notification
	 * in place.
	 */
	protected static void update() {
		((NotificationManager)Player.context.getSystemService(Context.NOTIFICATION_SERVICE))
			.notify(NOTIFICATION_ID, streamNotification.build());
	}

	protected static void updateStreamMetadata(String metadata) {
		if(metadata == null) {
			metadata = "";
		}
		// Empty metadata clears the content text but keeps the previous ticker; non-empty metadata
		// sets both and fills the in-app line.
		if(metadata.length() == 0) {
			updateNotification(
				"",
				null,
				null);
            nowplaying_stream_metadata.setText("");
		} else {
			updateNotification(
				metadata,
				context.getString(R.string.notification_listening) + ": " + metadata,
				null);
            nowplaying_stream_metadata.setText(metadata);
		}
	}

	public static void setPlaying() {
		// Requires a builder from notifyNewStream. Turns the first action into pause and starts a
		// chronometer counting from now.
		if (streamNotification.mActions != null && !streamNotification.mActions.isEmpty()) {
			streamNotification.mActions.get(0).title = context.getString(R.string.stream_pause);
			streamNotification.mActions.get(0).icon = R.drawable.ic_pause;
		}
		streamNotification
			.setWhen(System.currentTimeMillis())
 			.setUsesChronometer(true)
			.setShowWhen(true);
		update();
	}

	public static void setStopped() {
		// Reverses setPlaying: the first action goes back to play and the timestamp is hidden.
		if (streamNotification.mActions != null && !streamNotification.mActions.isEmpty()) {
			streamNotification.mActions.get(0).title = context.getString(R.string.stream_play);
			streamNotification.mActions.get(0).icon = R.drawable.ic_play;
		}
		streamNotification
			.setWhen(0)
			.setUsesChronometer(false)
			.setShowWhen(false);
		update();
	}

	public static void setPaused() {
		// The paused text goes into the notification and, in parentheses, into the in-app metadata
		// line. Player.pause stops the VLC player, whose Stopped event then runs setStopped.
		updateNotification(context.getString(R.string.stream_paused), null, null);
        nowplaying_stream_metadata.setText("(" + context.getString(R.string.stream_paused) + ")");
	}

	/**
	 * cancelAll removes every notification this app has posted, not only NOTIFICATION_ID. A logo
	 * that arrives after this finds no notification to repost.
	 */
	public static void removeAll() {
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		streamNotification = null;
        nowplaying.setVisibility(LinearLayout.GONE);
	}
}
