// Stand-in for me.dozen.dpreference.DPreference: key/value store backed by the SharedPreferences file of the given name.
package me.dozen.dpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class DPreference {
    private final SharedPreferences sp;

    public DPreference(Context context, String name) {
        // Reads and writes one SharedPreferences file directly in the calling process. The
        // library's DPreference goes through a ContentProvider, so that other processes see the
        // values.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getPrefInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setPrefInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public String getPrefString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setPrefString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getPrefBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setPrefBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void removePreference(String key) {
        sp.edit().remove(key).apply();
    }
}
