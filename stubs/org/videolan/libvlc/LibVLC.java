// Stand-in for the LibVLC media engine, which is native and cannot load here: only what Player calls.
package org.videolan.libvlc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class LibVLC {
	public LibVLC(Context context, List<String> options) {}

	public void release() {}

	/** Events reach their listeners as in the engine: later, on the main looper. */
	static void post(Runnable event) {
		new Handler(Looper.getMainLooper()).post(event);
	}
}
