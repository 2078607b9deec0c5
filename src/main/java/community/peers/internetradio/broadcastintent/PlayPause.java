/*
 * Toggles Player between playing and paused through Player.playOrPause whenever this broadcast
 * arrives. The intent's contents are never read.
 */
package community.peers.internetradio.broadcastintent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import community.peers.internetradio.network.Player;

public class PlayPause extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Player.playOrPause();
	}
}
