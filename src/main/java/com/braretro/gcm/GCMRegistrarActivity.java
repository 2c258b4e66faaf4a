/*
 * Its only work is starting RegistrationIntentService when it is created, so token registration
 * runs on that service's worker thread. Everything else comes from BaseActivity.
 */
package com.braretro.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.braretro.activities.BaseActivity;

public class GCMRegistrarActivity extends BaseActivity {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    //===========================================================================
    //region Life Cycle
    //===========================================================================


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started again on every onCreate, recreation included; the service checks its saved flag
        // and skips the token request after one success.
        Intent registrationIntentService = new Intent(this, RegistrationIntentService.class);
        startService(registrationIntentService);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //===========================================================================
    //endregion
    //===========================================================================

}
