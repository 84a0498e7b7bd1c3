// Stand-in for Tray (net.grandcentrix.tray.TrayPreferences), not served: a module's key-value store.
// Tray shares its data between processes through a ContentProvider; this one keeps it in the
// SharedPreferences file named after the module (one process). The version is not used.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class TrayPreferences {

    private final SharedPreferences preferences;

    public TrayPreferences(@NonNull Context context, @NonNull String module, int version) {
        Context application = context.getApplicationContext();
        this.preferences = (application != null ? application : context).getSharedPreferences(module, Context.MODE_PRIVATE);
    }

    /** Stores the value; true when it was written. */
    public boolean put(@NonNull String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
