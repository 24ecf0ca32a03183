package com.velberia.desikahani.desibhabhi.Provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.velberia.desikahani.desibhabhi.R;

/**
 * The app's settings. The key fields name the preferences; their values ship as string resources
 * and are stored under those keys on first use.
 */
public class PrefManager {

    public final String app_name = "app_name";
    public final String share_app = "share_app";
    public final String term_and_cond = "term_and_cond";
    public final String google_banner_id = "google_banner_id";
    public final String google_interstitial_id = "google_interstitial_id";

    public SharedPreferences pref;
    public SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(context.getPackageName() + "_settings", Context.MODE_PRIVATE);
        editor = pref.edit();
        String[] keys = {app_name, share_app, term_and_cond, google_banner_id, google_interstitial_id};
        int[] values = {R.string.app_name, R.string.share_app, R.string.term_and_cond, R.string.google_banner_id, R.string.google_interstitial_id};
        for (int i = 0; i < keys.length; i++) {
            if (!pref.contains(keys[i])) {
                editor.putString(keys[i], context.getString(values[i]));
            }
        }
        editor.apply();
    }

    /**
     * Flags such as termsfirst read true until something stores false.
     */
    public boolean getBoolean(String key) {
        return pref.getBoolean(key, true);
    }
}
