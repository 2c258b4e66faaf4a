package com.braretro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission requests; the request codes are those BaseActivity.onRequestPermissionsResult
 * handles.
 */
public class PermissionsUtils
{
    /**
     * These codes must match the ones BaseActivity.onRequestPermissionsResult handles.
     */
    public static final int REQUEST_STORAGE = 1;
    public static final int REQUEST_RECORD_AUDIO = 4;

    private static final String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * True when storage may be used; otherwise asks for it, and the answer arrives with code 1.
     */
    public static boolean verifyStoragePermissions(Activity activity)
    {
        // One missing permission requests both together. The method returns false at once, before
        // the user answers.
        for (String permission : PERMISSIONS_STORAGE)
        {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            {
                // The request is asynchronous; the caller has to act again when the result
                // arrives.
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_STORAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the microphone unless it is granted; the answer arrives with code 4.
     */
    public static void verifyRecordPermissions(Activity activity)
    {
        // Nothing is returned, so the caller learns the outcome only from the result callback with
        // code 4.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_RECORD_AUDIO);
        }
    }
}
