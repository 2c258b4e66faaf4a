/*
 * Drives the app's launch under Robolectric and records each screen it reaches. start finds the
 * launcher activity through the package manager and builds it. It hands each screen it reaches to
 * show, which prints the activity's name, its visible texts and any loaded web page addresses.
 * show then passes the decor view to save, which numbers the PNG files through the shared counter
 * shown, so the files follow the order in which the screens appeared. The sign-in steps run only
 * when app.user is set, and the relaunch runs only when sign-in started another activity and
 * app.stay is true.
 */
package com.braretro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The app's start in its host: Robolectric launches the manifest's launcher activity with the
 * stand-in servers running, prints the screen's texts and saves a PNG of it under target/. With
 * -Dapp.user and -Dapp.password it then signs in as a user would and shows what follows; with
 * -Dapp.stay=true it ticks "stay signed in" and then starts the app again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
    /**
     * Directory for the PNGs, read from the start.png.dir system property; it defaults to target,
     * relative to the working directory.
     */
    private final File pngDir = new File(System.getProperty("start.png.dir", "target"));
    /**
     * Count of the images saved so far; save pre-increments it, so the first file is start-1.png,
     * then start-2.png, and so on.
     */
    private int shown;

    @Test
    public void start() throws Exception
    {
        AppHarness.freshApp();
        // The intent is limited to this app's own package, so only its launcher activities can
        // match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) below needs at least one matching launcher activity; with none, the list is empty
        // and get throws IndexOutOfBoundsException.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Naming the class makes the intent explicit, and the same intent is reused for the
        // relaunch further down.
        launch.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        show(activity);

        // button returns null when no shown button reads exactly Confirm, so this step is then
        // skipped.
        Button confirm = button(activity, "Confirm");
        if (confirm != null)
        {
            System.out.println("Pressing Confirm on the terms of use");
            confirm.performClick();
            show(activity);
        }

        String user = System.getProperty("app.user");
        // A missing user and an empty one both end the run after the first screens.
        if (user == null || user.isEmpty())
        {
            return;
        }
        ((EditText) activity.findViewById(R.id.login_user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password)).setText(System.getProperty("app.password", ""));
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; unset
        // means false.
        boolean stay = Boolean.getBoolean("app.stay");
        ((CheckBox) activity.findViewById(R.id.login_stay_signed_in)).setChecked(stay);
        System.out.println("Signing in as " + user);
        button(activity, "Sign in").performClick();
        final Activity signIn = activity;
        // Polls until sign-in has either queued a new activity or raised a dialog; peek leaves the
        // intent in the queue for the get on the next line.
        AppHarness.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        // getNextStartedActivity takes the intent out of the queue, so later calls on this
        // activity no longer see it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null)
        {
            show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            if (stay)
            {
                System.out.println("Starting the app again");
                Activity again = Robolectric.buildActivity(launcher, launch).setup().get();
                // A relaunch that skips the sign-in screen shows up as the launcher finishing
                // itself after starting another activity.
                Intent after = shadowOf(again).getNextStartedActivity();
                if (again.isFinishing() && after != null)
                {
                    final Activity portal = Robolectric.buildActivity(Class.forName(after.getComponent().getClassName()).asSubclass(Activity.class), after).setup().get();
                    // Waits until a web view in the portal has loaded an https address;
                    // String.valueOf turns a null address into "null", which never matches.
                    AppHarness.waitFor(() -> AppHarness.views(portal.getWindow().getDecorView(), WebView.class).stream()
                            .anyMatch(web -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("https:")));
                    // Rebinding again makes show record the portal rather than the launcher that
                    // finished.
                    again = portal;
                }
                show(again);
            }
        }
        else
        {
            // No activity was started, so the latest dialog is the one that ended the wait.
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("Dialog: " + AppHarness.visibleTexts(dialog.getWindow().getDecorView()));
            save(dialog.getWindow().getDecorView());
        }
    }

    private void show(Activity activity) throws Exception
    {
        AppHarness.waitFor(() -> true);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Texts: " + AppHarness.visibleTexts(activity));
        for (WebView web : AppHarness.views(activity.getWindow().getDecorView(), WebView.class))
        {
            // Only web views that are shown and have loaded a page are listed.
            if (web.isShown() && shadowOf(web).getLastLoadedUrl() != null)
            {
                System.out.println("Web page: " + shadowOf(web).getLastLoadedUrl());
            }
        }
        save(activity.getWindow().getDecorView());
    }

    private void save(View view) throws Exception
    {
        File png = new File(pngDir, "start-" + (++shown) + ".png");
        AppHarness.savePng(view, png);
        System.out.println("Saved " + png);
    }

    private static Button button(Activity activity, String text)
    {
        // Returns the first shown button whose text equals the label exactly; contentEquals
        // compares it with the CharSequence from getText. Returns null when no button matches.
        for (Button button : AppHarness.views(activity.getWindow().getDecorView(), Button.class))
        {
            if (button.isShown() && text.contentEquals(button.getText()))
            {
                return button;
            }
        }
        return null;
    }
}
