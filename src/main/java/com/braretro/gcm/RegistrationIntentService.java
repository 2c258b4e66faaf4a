/*
 * Obtains a Firebase token once and stores it through ServerUtilities. The sentTokenToServer
 * preference guards this, and MyFirebaseInstanceIDService writes the same preference.
 * onHandleIntent runs on the IntentService worker thread, so the blocking getToken call is allowed
 * there.
 */
package com.braretro.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.braretro.R;
import com.braretro.utilities.AppSettings;
import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService {

    // abbreviated tag name
    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        // The name passed here names the worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            boolean alreadySentToServer = sharedPreferences.getBoolean("sentTokenToServer", false);
            // When the flag is set, the saved token is only logged and no new token is requested.
            if( alreadySentToServer ) {
                Log.i(TAG, "GCM Registration Token ( SAVED ): " + AppSettings.getSharedInstance().getPushToken());
            } else {

                String senderId = getString(R.string.gcm_defaultSenderId);
                String token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");

                Log.i(TAG, "GCM Registration Token: " + token);

                ServerUtilities.register(token);

                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Clearing the flag on any failure makes the next start try again.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

    }
}
