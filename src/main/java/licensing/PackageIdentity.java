/*
 * Makes a random UUID the first time any lookup runs, stores it in a preferences file of its own
 * and returns that stored value on every later call. The constructor reads it once into id. The
 * static lookup is synchronized on the class, so two threads asking first at the same time cannot
 * create two different ids.
 */
package licensing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The identity of this install: a random id made on first use and kept in the app's own
 * preferences, so it stays the same until the app data is cleared. Every name below gives the
 * same string; the licence store keys its licences with it.
 */
public class PackageIdentity {

    private static final String PREFS = "licensing.PackageIdentity";
    private static final String KEY_ID = "installId";

    private final String id;

    public PackageIdentity(Context context) {
        id = getIdentity(context);
    }

    public String getId() {
        return id;
    }

    public static synchronized String getIdentity(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String out = prefs.getString(KEY_ID, null);
        // commit writes the new id to disk before it is returned, so a licence keyed with it and a
        // later process both see the same id.
        if (out == null) {
            out = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, out).commit();
        }
        return out;
    }

    public static String getLicenseTag(Context context) {
        return getIdentity(context);
    }

    public static String getId(Context context) {
        return getIdentity(context);
    }

    public static String getDeviceId(Context context) {
        return getIdentity(context);
    }
}
