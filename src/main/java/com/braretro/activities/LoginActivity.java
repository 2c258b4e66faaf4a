/*
 * Routes the launch: when isAutoLogin() holds it forwards the launching intent's extras to
 * WebViewActivity with EXTRA_IN_BOLEAN_AUTO_LOGIN set and finishes without showing a form.
 * Otherwise it shows the form and sends the entered credentials through callGetToken. On success
 * it stores the stay-signed-in choice and opens WebViewActivity at the returned redirect.
 */
package com.braretro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.braretro.R;
import com.braretro.dto.MobileResponse;
import com.braretro.gcm.GCMRegistrarActivity;
import com.braretro.utilities.AppSettings;

/**
 * The launcher: signs the user in and opens the portal, or opens it at once when the user chose to
 * stay signed in. Push registration starts here, through GCMRegistrarActivity.
 */
public class LoginActivity extends GCMRegistrarActivity
{
    private EditText userName;
    private EditText password;
    private CheckBox staySignedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The form is never inflated on this path, so the view fields stay null; the return keeps
        // the layout setup from running after finish().
        if (isAutoLogin())
        {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("EXTRA_IN_BOLEAN_AUTO_LOGIN", true);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        initControls();
        userName = (EditText) findViewById(R.id.login_user_name);
        password = (EditText) findViewById(R.id.login_password);
        staySignedIn = (CheckBox) findViewById(R.id.login_stay_signed_in);
        showTermOfUse();
    }

    public void signIn(View v)
    {
        showView(view_progress);
        // The user name is trimmed but the password is sent as typed, so leading or trailing
        // spaces stay part of it.
        callGetToken(userName.getText().toString().trim(), password.getText().toString(), "");
    }

    @Override
    public void loginSuccess(MobileResponse rsp)
    {
        // The choice is saved only after a successful sign-in, so a failed attempt leaves the
        // earlier setting in place.
        AppSettings.getSharedInstance().setAutoLogin(staySignedIn.isChecked());
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("EXTRA_IN_STRING_LOGIN_URL", rsp.Redirect);
        startActivity(intent);
        finish();
    }

    @Override
    public void loginFailed()
    {
        // Only the spinner is hidden; the fields keep their text for another try.
        hideView(view_progress);
    }
}
