// Stand-in for the app's HTTP server: the in-memory tables behind StubServer, seeded from seed.json.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {

	private final String seed;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

	Store(String seed) throws JSONException {
		this.seed = seed;
		load();
	}

	void load() throws JSONException {
		tables.clear();
		JSONObject all = new JSONObject(seed);
		for (Iterator<String> it = all.keys(); it.hasNext();) {
			String name = it.next();
			JSONArray rows = all.getJSONArray(name);
			for (int i = 0; i < rows.length(); i++) {
				table(name).add(rows.getJSONObject(i));
			}
		}
	}

	List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	JSONObject add(String name, JSONObject row) throws JSONException {
		int max = 0;
		for (JSONObject r : table(name)) {
			max = Math.max(max, r.optInt("id"));
		}
		row.put("id", String.valueOf(max + 1));
		if (!row.has("add_time")) {
			row.put("add_time", now());
		}
		table(name).add(row);
		return row;
	}

	JSONObject get(String name, String id) {
		for (JSONObject r : table(name)) {
			if (r.optString("id").equals(id)) {
				return r;
			}
		}
		return new JSONObject();
	}

	/** Rows whose keys equal the given values (pairs key, value), oldest first. */
	List<JSONObject> where(String name, String... kv) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : table(name)) {
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2) {
				ok &= r.optString(kv[i]).equals(kv[i + 1]);
			}
			if (ok) {
				out.add(r);
			}
		}
		return out;
	}

	List<JSONObject> newest(String name, String... kv) {
		List<JSONObject> out = where(name, kv);
		Collections.reverse(out);
		return out;
	}

	void remove(String name, String... kv) {
		table(name).removeAll(where(name, kv));
	}

	static JSONObject pick(JSONObject r, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, r.optString(k));
		}
		return o;
	}

	interface Row {
		JSONObject apply(JSONObject r) throws JSONException;
	}

	static JSONArray map(List<JSONObject> rows, Row f) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows) {
			a.put(f.apply(r));
		}
		return a;
	}

	/** Ten rows of page p.get("page") (from 0); all rows when no page is sent. */
	static List<JSONObject> page(List<JSONObject> rows, Map<String, String> p) {
		if (!p.containsKey("page")) {
			return rows;
		}
		int from = Math.min(rows.size(), Integer.parseInt(p.get("page")) * 10);
		return rows.subList(from, Math.min(rows.size(), from + 10));
	}
}
