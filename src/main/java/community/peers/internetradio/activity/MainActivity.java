/*
 * Shows radio stations fetched from Dokk's SPARQL endpoint in a list and plays the tapped one.
 * onCreate binds the stations list to a SimpleAdapter that shows each map's "name", then calls
 * loadStations at offset 0. Each response appends its rows and, while a page comes back full,
 * requests the next page, so pages load one after another on the shared Volley queue.
 */
package community.peers.internetradio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import community.peers.internetradio.R;
import community.peers.internetradio.network.Dokk;
import community.peers.internetradio.network.Player;

/** The station list, page after page of Dokk's answer. Tapping a station plays it. */
public class MainActivity extends Activity {
	/**
	 * Each map holds "name", "logo" and "stream" strings. The adapter reads this same list, so the
	 * list must be followed by notifyDataSetChanged whenever it changes.
	 */
	protected final ArrayList<HashMap<String, String>> stations = new ArrayList<HashMap<String, String>>();
	protected SimpleAdapter adapter;
	protected RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		adapter = new SimpleAdapter(this, stations, android.R.layout.simple_list_item_1,
			new String[] {"name"}, new int[] {android.R.id.text1});
		ListView list = findViewById(R.id.stations);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes stations directly because the adapter shows the list in the
				// same order.
				Player.playStream(MainActivity.this, stations.get(position));
			}
		});
		queue = Volley.newRequestQueue(this);
		loadStations(0);
	}

	protected void loadStations(final int offset) {
		queue.add(new JsonObjectRequest(Dokk.buildQuery(null, offset), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONArray rows = response.optJSONObject("results").optJSONArray("bindings");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.optJSONObject(i);
					HashMap<String, String> station = new HashMap<String, String>();
					station.put("name", row.optJSONObject("name").optString("value"));
					station.put("logo", row.optJSONObject("image").optString("value"));
					station.put("stream", row.optJSONObject("url").optString("value"));
					stations.add(station);
				}
				adapter.notifyDataSetChanged();
				// A full page means more rows may follow, and a short or empty page ends the
				// chain. For example, with a limit of 100 and 250 stations, requests go to offsets
				// 0, 100 and 200, and the third returns 50 rows and stops. When the total is an
				// exact multiple of the limit, one last empty page is fetched.
				if (rows.length() == Dokk.LOAD_LIMIT) {
					loadStations(offset + Dokk.LOAD_LIMIT);
				}
			}
		}, null));
	}
}
