/*
 * Checks the sign-in screen end to end under Robolectric. It covers accepting the terms, signing
 * in with right and wrong passwords, the stay-signed-in shortcut, a saved sign-in the server
 * rejects, and the network-error view. Successful paths hand over to WebViewActivity, and
 * portalUrl then builds that activity and waits for the address its web view loads. Settings are
 * read back through the shared AppSettings instance to confirm what each path kept or cleared.
 */
package com.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.braretro.activities.LoginActivity;
import com.braretro.activities.WebViewActivity;
import com.braretro.customviews.BmbyLoginAlertDialog;
import com.braretro.utilities.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    /**
     * Address the portal web view is expected to load, with or without a query appended.
     */
    static final String PORTAL = "https://www.crm.example/portal/index.php";

    @Before
    public void setUp() throws Exception
    {
        AppHarness.freshApp();
    }

    /**
     * The terms are accepted first, because a fresh start shows them; then the fields are filled
     * and the button clicked. The request is still running on return, as the visible progress view
     * shows, so callers wait for its outcome.
     */
    private LoginActivity signIn(String user, String password, boolean staySignedIn)
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.termOfUse_confirm(null);
        ((EditText) login.findViewById(R.id.login_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_stay_signed_in)).setChecked(staySignedIn);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(View.VISIBLE, login.view_progress.getVisibility());
        return login;
    }

    /**
     * Waits until the web view has loaded an address starting with PORTAL, since no address or
     * other addresses may come first, and returns that address.
     */
    private static String portalUrl(Intent intent) throws Exception
    {
        final WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertTrue(AppHarness.waitFor(() -> shadowOf((android.webkit.WebView) portal.findViewById(R.id.webkit)).getLastLoadedUrl() != null
                && shadowOf((android.webkit.WebView) portal.findViewById(R.id.webkit)).getLastLoadedUrl().startsWith(PORTAL)));
        return shadowOf((android.webkit.WebView) portal.findViewById(R.id.webkit)).getLastLoadedUrl();
    }

    @Test
    public void rightPasswordOpensThePortalAndIsRemembered() throws Exception
    {
        // With stay signed in checked, a right password saves the user id, the mobile hash and the
        // auto-login flag. The screen then starts the portal with the login address and finishes
        // itself.
        final LoginActivity login = signIn("dana", "dana-2026", true);
        assertTrue(AppHarness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PORTAL, next.getStringExtra("EXTRA_IN_STRING_LOGIN_URL"));
        assertTrue(login.isFinishing());
        AppSettings settings = AppSettings.getSharedInstance();
        assertEquals("101", settings.getUserId());
        assertEquals("mh-101-4f2a", settings.getMobileHash());
        assertTrue(settings.getAutoLogin());

        // A manual sign-in opens the portal with ?mobileapp=true appended.
        assertEquals(PORTAL + "?mobileapp=true", portalUrl(next));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysOnSignIn() throws Exception
    {
        // A refused password shows the server's message in the sign-in dialog. Closing the dialog
        // hides the progress view and keeps the screen open, with no mobile hash stored and
        // nothing started.
        final LoginActivity login = signIn("dana", "wrong", false);
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BmbyLoginAlertDialog));
        BmbyLoginAlertDialog dialog = (BmbyLoginAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wrong user name or password", dialog.errorMsg.getText().toString());
        dialog.close.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, login.view_progress.getVisibility());
        assertFalse(login.isFinishing());
        assertEquals("", AppSettings.getSharedInstance().getMobileHash());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void staySignedInGoesStraightToThePortal() throws Exception
    {
        // A saved user name, hash and auto-login flag make the sign-in screen skip itself during
        // setup, finishing and starting the portal with the auto-login flag. The portal then loads
        // PORTAL without the query that a manual sign-in adds.
        AppSettings settings = AppSettings.getSharedInstance();
        settings.setUserName("dana");
        settings.setMobileHash("mh-101-4f2a");
        settings.setAutoLogin(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_IN_BOLEAN_AUTO_LOGIN", false));

        // The portal signs in anew by the saved mobile hash and loads the address it answers.
        assertEquals(PORTAL, portalUrl(next));
    }

    @Test
    public void aSavedSignInTheServerNoLongerKnowsLeadsBackToSignIn() throws Exception
    {
        // When the server rejects the saved hash, the portal shows the error dialog and has
        // already cleared the stored hash before the user closes it. Closing the dialog returns to
        // sign-in and finishes the portal.
        AppSettings settings = AppSettings.getSharedInstance();
        settings.setUserName("dana");
        settings.setMobileHash("mh-revoked");
        settings.setAutoLogin(true);
        Intent auto = shadowOf(Robolectric.buildActivity(LoginActivity.class).setup().get()).getNextStartedActivity();
        final WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class, auto).setup().get();
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BmbyLoginAlertDialog));
        BmbyLoginAlertDialog dialog = (BmbyLoginAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The saved sign-in is no longer valid", dialog.errorMsg.getText().toString());
        assertEquals("", settings.getMobileHash());
        dialog.close.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
        assertTrue(portal.isFinishing());
    }

    @Test
    public void termsShowOnceAndCancelCloses() throws Exception
    {
        // Cancelling the terms finishes the screen without recording acceptance, so the next start
        // shows them again. After a confirm, a third start keeps them hidden.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.view_term_of_use.getVisibility());
        first.termOfUse_cancel(null);
        assertTrue(first.isFinishing());

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, second.view_term_of_use.getVisibility());
        second.termOfUse_confirm(null);
        assertEquals(View.GONE, second.view_term_of_use.getVisibility());

        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, third.view_term_of_use.getVisibility());
    }

    @Test
    public void networkErrorShowsUntilTheNetworkIsBack() throws Exception
    {
        // The original network info is kept so it can be restored later, and setting it to null
        // makes the device look offline at startup.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        View error = controller.get().findViewById(R.id.view_network_error);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Try again rechecks the network: while still offline the error stays shown, and once the
        // network is restored it hides.
        controller.get().networkError_tryAgain(null);
        assertEquals(View.VISIBLE, error.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        controller.get().networkError_tryAgain(null);
        assertEquals(View.GONE, error.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Pausing and resuming rechecks as well, so going offline shows the error again, and
        // cancel then finishes the screen.
        controller.pause().resume();
        assertEquals(View.VISIBLE, error.getVisibility());
        controller.get().networkError_cancel(null);
        assertTrue(controller.get().isFinishing());
    }
}
