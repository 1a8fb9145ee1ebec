/*
 * Reads and writes strings in one private SharedPreferences file through static methods; two
 * static fields make batching a process-wide mode. While batching, putString gathers changes in
 * one editor that endBatch applies together. remove applies at once, even during a batch.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences. Between beginBatch and endBatch, writes are kept and stored together.
 */
public final class PrefsStore {
    private static final String FILE = "PrefsStore";
    private static boolean batching;
    private static SharedPreferences.Editor batch;

    private PrefsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Null when the key is absent.
        return prefs(context).getString(key, null);
    }

    @SuppressLint("CommitPrefEdits")
    public static void putString(Context context, String key, String value) {
        if (batching) {
            // The editor is created on the first write of a batch, so a batch without writes
            // applies nothing.
            if (batch == null) {
                batch = prefs(context).edit();
            }
            batch.putString(key, value);
        } else {
            // Outside a batch each write is applied on its own.
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void beginBatch() {
        batching = true;
    }

    public static void endBatch() {
        if (batch != null) {
            // apply updates memory now and writes to disk in the background.
            batch.apply();
        }
        // Clearing both lets the next batch start with a new editor.
        batching = false;
        batch = null;
    }
}
