package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in the private "settings" preferences file: the GCM registration id of this
 * device and whether it was already sent to the server for the signed-in user.
 */
public class Settings {
    private static final String SETTINGS_SHARED_PREFERENCE_NAME = "settings";
    private static final String GCM_REGISTRATION_ID_KEY = "GCMRegistrationID";
    /**
     * These are the keys as stored on the device. Renaming one loses the value saved under it.
     */
    private static final String GCM_REGISTRATION_ID_SENDED_KEY = "GCMRegistrationIDSended";

    private final SharedPreferences mPreferences;

    public Settings(Context context) {
        mPreferences = context.getSharedPreferences(SETTINGS_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getGCMRegistrationID() {
        // Returns "" when no id is stored.
        return mPreferences.getString(GCM_REGISTRATION_ID_KEY, "");
    }

    public boolean isGCMRegistrationIDSended() {
        return mPreferences.getBoolean(GCM_REGISTRATION_ID_SENDED_KEY, false);
    }

    public void setGCMRegistrationIDSended(boolean sended) {
        // apply writes to disk in the background, but readers of the same preferences see the
        // value at once.
        mPreferences.edit().putBoolean(GCM_REGISTRATION_ID_SENDED_KEY, sended).apply();
    }

    public void clear() {
        // Removes the registration id as well as the sent flag.
        mPreferences.edit().clear().apply();
    }
}
