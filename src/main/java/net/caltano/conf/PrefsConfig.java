/*
 * Wraps one named SharedPreferences file with an in-memory map. The constructor loads every stored
 * entry into cache, reads are served only from that map, and writes go to both the map and the
 * file. Subclasses override init, which UriConfigHandler calls on /reset.
 */
package net.caltano.conf;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences-backed config with an in-memory cache loaded when the object is created.
 */
public class PrefsConfig {
    public Context appContext;
    private WeakReference<SharedPreferences> prefsRef;
    private String prefsName;
    public Map<String, Object> cache;

    public PrefsConfig(Context appContext, String prefsName) {
        this.appContext = appContext.getApplicationContext();
        this.prefsName = prefsName;
        getPrefs();
    }

    /**
     * Get preferences object.
     *
     * @return preferences object.
     */
    private SharedPreferences getPrefs() {
        // The preferences are held weakly; if the reference has been cleared, the file is fetched
        // again from the context.
        SharedPreferences prefs = prefsRef != null ? prefsRef.get() : null;
        if (prefs == null) {
            prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            prefsRef = new WeakReference<>(prefs);
        }
        // cache is filled only on the first call and never reloaded, so later edits made outside
        // this object are not seen by the getters.
        if (cache == null) {
            cache = (Map<String, Object>) prefs.getAll();
        }
        return prefs;
    }

    public void put(String key, Object value) {
        cache.put(key, value);
        SharedPreferences.Editor edit = getPrefs().edit();
        if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Double) {
            // Doubles are stored as their raw long bits, but the cache keeps the Double itself.
            // After a restart, the reloaded cache holds a Long for that key.
            edit.putLong(key, Double.doubleToRawLongBits((Double) value));
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Set) {
            edit.putStringSet(key, (Set<String>) value);
        } else if (value instanceof String[]) {
            // A String[] is persisted as a set, so duplicates collapse and order is lost, while
            // the cache still holds the array.
            Set<String> values = new HashSet<>();
            Collections.addAll(values, (String[]) value);
            edit.putStringSet(key, values);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        }
        // commit writes synchronously. A value matching none of the branches is cached, and an
        // empty edit is committed.
        edit.commit();
    }

    public final int getInt(String key, int defValue) {
        Integer value = (Integer) cache.get(key);
        return value != null ? value : defValue;
    }

    public final boolean getBoolean(String key, boolean defValue) {
        Boolean value = (Boolean) cache.get(key);
        return value != null ? value : defValue;
    }

    public final void putDefault(String key, Object value) {
        // The default goes only into the cache, never into the file. A Double is converted to long
        // bits to match what a reload of a stored Double returns.
        if (value instanceof Double) {
            value = Double.doubleToRawLongBits((Double) value);
        }
        if (!cache.containsKey(key)) {
            cache.put(key, value);
        }
    }

    public final Object get(String key) {
        return cache.get(key);
    }

    public final String getString(String key, String defValue) {
        String value = (String) cache.get(key);
        return value != null ? value : defValue;
    }

    public void init() {
    }

    public void clear() {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.clear();
        edit.commit();
        cache.clear();
    }

    public final void remove(String key) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.remove(key).commit();
        cache.remove(key);
    }

}
