package com.braretro.gcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.braretro.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{

	@Override
	public void onTokenRefresh() {

		// The "sentTokenToServer" flag is shared with RegistrationIntentService, so both decide
		// whether a token still needs sending.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			String senderId = getString(R.string.gcm_defaultSenderId);

			String token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
			Log.d("com.braretro", "Refreshed token: " + token);
			// The result of register is ignored, so the flag becomes true even when storing the
			// token fails.
			ServerUtilities.register(token);
			// You should store a boolean that indicates whether the generated token has been
			// sent to your server. If the boolean is false, send the token to your server,
			// otherwise your server should have already received the token.
			sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();

		} catch (Exception e) {
			Log.d("com.braretro", "Failed to complete token refresh: " + e);
			// Clearing the flag makes RegistrationIntentService fetch and send the token again on
			// its next run.
			sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
		}

	}
}
