package com.braretro.gcm;

import android.util.Log;

import com.braretro.utilities.AppSettings;

import java.io.IOException;

/**
 * Helper class that keeps the push registration token in the app settings.
 */
public final class ServerUtilities {

	/**
	 * Store the registration token for this device.
	 *
	 * @param regId The registration ID for the device.
	 * return whether the registration succeeded or not.
	 */
	public static boolean register(final String regId) {

		// The store step declares IOException but never throws it here, so this always returns
		// true.
		try {
			sendTokenToServer(regId, true);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Clear the stored registration token for this device.
	 *
	 * @param regId The registration ID for the device.
	 */
	public static void unregister(final String regId) {
		// Logs the full token.
		Log.i("ServerUtilities", "unregistering device (regId = " + regId + ")");
		try {
			sendTokenToServer(regId, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only updates local settings. Unregistering stores an empty string rather than clearing the
	 * value.
	 */
	public static void sendTokenToServer(String regId, boolean register) throws IOException {
		if(register)
			AppSettings.getSharedInstance().setPushToken(regId);
		else
			AppSettings.getSharedInstance().setPushToken("");
	}
}
