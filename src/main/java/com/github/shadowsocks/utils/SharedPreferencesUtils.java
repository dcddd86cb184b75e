/*
 * Wraps one Android SharedPreferences file per instance for typed reads and writes of single keys,
 * plus static helpers that store whole objects as Base64 text. Each instance opens its file once
 * in the constructor and keeps one editor. Every setter and remover stages a change on that editor
 * and commits it at once, so each call is written on its own. The static bean methods ignore any
 * instance and always use the file named by PREFERENCE_DATA_NAME.
 */
package com.github.shadowsocks.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SharedPreferencesUtils {
    /**
     * Not final, so reassigning it changes the file used by later default-constructed instances
     * and by putBean and getBean.
     */
    public static String PREFERENCE_DATA_NAME = "vpnnine_prefs";
    /**
     * One editor is reused by all setters; each commit flushes only the change staged just before
     * it.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPreferences;

    public SharedPreferencesUtils(Context context, String prefName) {
        this.mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        this.mEditor = this.mPreferences.edit();
    }

    public SharedPreferencesUtils(Context context) {
        this.mPreferences = context.getSharedPreferences(PREFERENCE_DATA_NAME, Context.MODE_PRIVATE);
        this.mEditor = this.mPreferences.edit();
    }

    /**
     * Getters return defaultValue when the key is absent; SharedPreferences throws
     * ClassCastException if the key holds a value of another type.
     */
    public String getPreferenceValue(String key, String defaultValue) {
        return this.mPreferences.getString(key, defaultValue);
    }

    public int getPreferenceValue(String key, int defaultValue) {
        return this.mPreferences.getInt(key, defaultValue);
    }

    public float getPreferenceValue(String key, float defaultValue) {
        return this.mPreferences.getFloat(key, defaultValue);
    }

    public long getPreferenceValue(String key, long defaultValue) {
        return this.mPreferences.getLong(key, defaultValue);
    }

    public boolean getPreferenceValue(String key, boolean defaultValue) {
        return this.mPreferences.getBoolean(key, defaultValue);
    }

    public boolean setPreferenceValue(String key, String value) {
        this.mEditor.putString(key, value);
        // commit writes synchronously and returns false if the write to storage failed.
        return this.mEditor.commit();
    }

    public boolean setPreferenceValue(String key, int value) {
        this.mEditor.putInt(key, value);
        return this.mEditor.commit();
    }

    public boolean setPreferenceValue(String key, boolean value) {
        this.mEditor.putBoolean(key, value);
        return this.mEditor.commit();
    }

    public boolean setPreferenceValue(String key, float value) {
        this.mEditor.putFloat(key, value);
        return this.mEditor.commit();
    }

    public boolean setPreferenceValue(String key, long value) {
        this.mEditor.putLong(key, value);
        return this.mEditor.commit();
    }

    public boolean removePreferenceValue(String key) {
        this.mEditor.remove(key);
        return this.mEditor.commit();
    }

    // Stores a serializable object as a Base64 string of its Java serialization.
    public static void putBean(Context ctw, String key, Object obj) {
        // null is not an instance of Serializable, so a null obj also takes the throwing branch.
        if (obj instanceof Serializable) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                new ObjectOutputStream(baos).writeObject(obj);
                ctw.getSharedPreferences(PREFERENCE_DATA_NAME, Context.MODE_PRIVATE).edit()
                        .putString(key, new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)))
                        .commit();
            } catch (IOException e) {
                // On a serialization failure nothing is stored and the caller gets no error.
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("the obj must implement Serializble");
        }
    }

    public static Object getBean(Context ctw, String key) {
        Object obj = null;
        try {
            String base64 = ctw.getSharedPreferences(PREFERENCE_DATA_NAME, Context.MODE_PRIVATE)
                    .getString(key, "");
            // A missing key reads as the empty default, which is treated as no stored bean.
            if (base64.equals("")) {
                return null;
            }
            byte[] base64Bytes = Base64.decode(base64.getBytes(), Base64.NO_PADDING);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            obj = new ObjectInputStream(bais).readObject();
        } catch (Exception e) {
            // Any decode, read or class-lookup failure is only printed and obj stays null, so
            // callers get null for both absent and unreadable values and must cast a non-null
            // result themselves.
            e.printStackTrace();
        }
        return obj;
    }
}
