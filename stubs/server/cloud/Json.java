// Stand-in for the app's cloud service and smart plugs (not the real service): org.json without checked exceptions.
package cloud;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class Json {
    private Json() {
    }

    /** An object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        return into(new JSONObject(), kv);
    }

    /** Puts the key, value pairs into j. */
    static JSONObject into(JSONObject j, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(j, (String) kv[i], kv[i + 1]);
        }
        return j;
    }

    static JSONObject put(JSONObject j, String key, Object value) {
        try {
            return j.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static List<String> keys(JSONObject j) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = j.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }
}
