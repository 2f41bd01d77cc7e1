/*
 * Wraps one named SharedPreferences file with typed getters and putValue overloads that each write
 * a single key and commit it at once, returning whether the write reached storage. Each put opens
 * a fresh editor and keeps it in the editor field. removeItem and clearData commit through
 * whichever editor that field holds at that moment.
 */
package com.zalvolio.wyh.handler;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceHandler {

    private Context context;
    /**
     * The file picked by name and mode in the constructor; every getter reads it directly.
     */
    private SharedPreferences sp;
    /**
     * Replaced by each putValue call, so removeItem and clearData use the constructor's editor or
     * the one from the latest put.
     */
    private SharedPreferences.Editor editor;

    public PreferenceHandler(Context context, String name, int mode) {
        this.context = context;
        this.sp = context.getSharedPreferences(name, mode);
        this.editor = this.sp.edit();
    }

    public boolean putValue(String key, String value) {
        editor = sp.edit();
        editor.putString(key, value);
        // commit writes on the calling thread and returns false on failure.
        return editor.commit();
    }

    public String getString(String key, String value) {
        return sp.getString(key, value);
    }

    public boolean putValue(String key, int value) {
        editor = sp.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public int getInt(String key, int value) {
        return sp.getInt(key, value);
    }

    public boolean putValue(String key, float value) {
        editor = sp.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * Takes no default, so a missing key gives 0.0f.
     */
    public float getFloat(String key) {
        return sp.getFloat(key, 0.0f);
    }

    public boolean putValue(String key, boolean value) {
        editor = sp.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public boolean getBoolean(String key, boolean value) {
        return sp.getBoolean(key, value);
    }

    public boolean putValue(String key, long value) {
        editor = sp.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public long getLong(String key, long value) {
        return sp.getLong(key, value);
    }

    public boolean putValue(String key, Set<String> value) {
        editor = sp.edit();
        editor.putStringSet(key, value);
        return editor.commit();
    }

    public Set<String> getStringSet(String key, Set<String> value) {
        return sp.getStringSet(key, value);
    }

    public boolean removeItem(String key) {
        editor = editor.remove(key);
        return editor.commit();
    }

    /**
     * Clears every key in this file, including ones not written through this handler.
     */
    public boolean clearData() {
        editor = editor.clear();
        return editor.commit();
    }
}
