/*
 * Drives the portal's WebViewActivity under Robolectric through every way the tests reach it:
 * Jockey events delivered as the page script sends them, the Android JavaScript interface, intents
 * with push or screen extras, back presses, a web permission request, and the client sync that
 * runs when the portal opens. openPortal builds the screen and stores its controller, activity and
 * web view in fields that page and the assertions read, so it, or a direct build that sets those
 * fields, must come first. Two nested shadows replace platform behaviour only in the tests that
 * name them in @Config: one records the web debugging switch, the other decodes media store photos
 * from their files.
 */
package com.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.braretro.activities.LoginActivity;
import com.braretro.activities.SearchActivity;
import com.braretro.activities.WebViewActivity;
import com.braretro.db.DBSourceAccess;
import com.braretro.dto.BmbyClient;
import com.braretro.utilities.AppSettings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jockeyjs.JockeyImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortalTest
{
    /**
     * The address the portal is told to open. The screen loads it with "?mobileapp=true" appended.
     */
    static final String PORTAL = "https://www.crm.example/portal/index.php";

    /**
     * Set by openPortal, and replaced each time it runs; newIntent is sent through this
     * controller.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity portal;
    private WebView web;

    @Before
    public void setUp() throws Exception
    {
        AppHarness.freshApp();
    }

    private void openPortal(Intent intent)
    {
        // Retargets the caller's intent so it keeps its own extras and gains the login URL.
        intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("EXTRA_IN_STRING_LOGIN_URL", PORTAL);
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        portal = controller.get();
        web = (WebView) portal.findViewById(R.id.webkit);
        // Discards activities started during setup, so each later getNextStartedActivity sees only
        // what the test's own events started.
        shadowOf(portal).clearNextStartedActivities();
    }

    /** The page sends an event through the bridge, as its script does. */
    private void page(String event, String json)
    {
        ((JockeyImpl) shadowOf(web).getJavascriptInterface(JockeyImpl.PAGE_BRIDGE)).receive(event, json);
        // Handlers post to the main looper, so it is idled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object callPage(Object pageObject, String method, Object... args) throws Exception
    {
        // getMethods lists only public methods, inherited ones included. The first method whose
        // name matches is called, so overloads are not told apart.
        for (Method m : pageObject.getClass().getMethods())
        {
            if (m.getName().equals(method))
            {
                // setAccessible lets the call go through even when the object's class itself is
                // not public.
                m.setAccessible(true);
                return m.invoke(pageObject, args);
            }
        }
        // No public method with that name exists on the object.
        throw new NoSuchMethodException(method);
    }

    @Test
    public void pageEventsDriveTheScreen() throws Exception
    {
        openPortal(new Intent());
        assertEquals(PORTAL + "?mobileapp=true", shadowOf(web).getLastLoadedUrl());

        page("bmby_openNew", "{\"url\":\"https://www.crm.example/clients.php\"}");
        assertEquals("https://www.crm.example/clients.php", shadowOf(web).getLastLoadedUrl());

        page("bmby_showProgress", null);
        assertEquals(View.VISIBLE, portal.view_progress.getVisibility());
        page("bmby_hideProgress", null);
        assertEquals(View.GONE, portal.view_progress.getVisibility());

        int reloads = shadowOf(web).getReloadInvocations();
        page("bmby_refresh", null);
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        page("bmby_app_verifier", null);
        assertEquals("javascript:Jockey.trigger(\"bmby_app_verified\",{})", shadowOf(web).getLastLoadedUrl());

        String search = "{\"Type\":\"client\",\"Method\":\"SearchClients\",\"PlaceHolder\":\"Client name\",\"Project\":7}";
        // A commit-search event opens the search screen and passes the payload on under
        // CommitSearchResponse.
        page("bmby_commitSearch", search);
        Intent next = shadowOf(portal).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // Compared as parsed JSON, so key order and spacing in the forwarded string do not matter.
        assertEquals(JsonParser.parseString(search), JsonParser.parseString(next.getStringExtra("CommitSearchResponse")));

        page("bmby_unknown", "{}");
        // An unknown event must start nothing.
        assertEquals(null, shadowOf(portal).getNextStartedActivity());
    }

    @Test
    public void closeGoesBackOrDoesWhatItsPayloadSays() throws Exception
    {
        openPortal(new Intent());
        // Three entries put the history at its last page, so two steps back are possible.
        shadowOf(web).pushEntryToHistory("https://www.crm.example/a");
        shadowOf(web).pushEntryToHistory("https://www.crm.example/b");
        shadowOf(web).pushEntryToHistory("https://www.crm.example/c");

        // An empty close steps back once.
        page("bmby_close", "{}");
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        int reloads = shadowOf(web).getReloadInvocations();
        // Five steps are asked for with only one left. In the test's web view the back count rises
        // by one, to 2, and the refresh does not happen at once.
        page("bmby_close", "{\"number_of_goBack_Pages\":5,\"Go_refresh\":true}");
        assertEquals("goes back only as far as the history reaches", 2, shadowOf(web).getGoBackInvocations());
        assertEquals(reloads, shadowOf(web).getReloadInvocations());
        // Moving the looper clock on by 3.5 s lets the delayed refresh run exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("refreshes once the pages went back", reloads + 1, shadowOf(web).getReloadInvocations());

        page("bmby_close", "{\"Go_redirect\":\"https://www.crm.example/deals.php\"}");
        assertEquals("https://www.crm.example/deals.php", shadowOf(web).getLastLoadedUrl());

        // The command string is loaded as given.
        page("bmby_close", "{\"command\":\"javascript:reloadList()\"}");
        assertEquals("javascript:reloadList()", shadowOf(web).getLastLoadedUrl());

        page("bmby_close", "{\"innerJockey\":{\"name\":\"bmby_listChanged\",\"InnerPayload\":\"deals\"}}");
        // innerJockey is turned into a Jockey.trigger call, with the name and the quoted
        // InnerPayload.
        assertEquals("javascript:Jockey.trigger(\"bmby_listChanged\",\"deals\")", shadowOf(web).getLastLoadedUrl());

        // With native set, "terms" shows the terms view instead of loading an address.
        page("bmby_close", "{\"native\":true,\"Go_redirect\":\"terms\"}");
        assertEquals(View.VISIBLE, portal.view_term_of_use.getVisibility());

        // Auto-login and a hash are set first, so the assertions below prove that a native login
        // close resets them.
        AppSettings.getSharedInstance().setAutoLogin(true);
        AppSettings.getSharedInstance().setMobileHash("mh-101-4f2a");
        page("bmby_close", "{\"native\":true,\"Go_redirect\":\"login\"}");
        assertEquals(LoginActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
        assertTrue(portal.isFinishing());
        assertFalse(AppSettings.getSharedInstance().getAutoLogin());
        assertEquals("", AppSettings.getSharedInstance().getMobileHash());
    }

    @Test
    public void pushExtrasOpenTheirPageOrScreen() throws Exception
    {
        openPortal(new Intent().putExtra("EXTRA_IN_STRING_PUSH_NOTIF_URL", "https://www.crm.example/push/1"));
        assertEquals(PORTAL + "?mobileapp=true", shadowOf(web).getLastLoadedUrl());
        // The push address waits until the page hides its progress. Only then is it loaded, after
        // the portal address.
        page("bmby_hideProgress", null);
        assertEquals("the waiting push page opens once the portal is ready", "https://www.crm.example/push/1", shadowOf(web).getLastLoadedUrl());

        // A push through newIntent reaches an already loaded portal, so its address loads at once.
        controller.newIntent(new Intent().putExtra("EXTRA_IN_STRING_PUSH_NOTIF_URL", "https://www.crm.example/push/2"));
        assertEquals("https://www.crm.example/push/2", shadowOf(web).getLastLoadedUrl());

        AppSettings.getSharedInstance().setMobileHash("mh-101-4f2a");
        // The login screen extra opens the login screen and clears the stored hash, like a native
        // login close.
        controller.newIntent(new Intent().putExtra("EXTRA_IN_STRING_SCREEN", "login"));
        assertEquals(LoginActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppSettings.getSharedInstance().getMobileHash());
    }

    /** Tells whether a screen opened its web views to remote debugging. */
    @Implements(WebView.class)
    public static class DebugRecordingWebView extends ShadowWebView
    {
        /**
         * Static, so it can be read after the activity has run. It keeps its value across tests in
         * the same JVM, so the test resets it before building.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled)
        {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebugRecordingWebView.class)
    public void aPlainStartOpensThePageClosedToDebuggingAndAsksBeforeCameraOrMicrophone() throws Exception
    {
        DebugRecordingWebView.debugging = false;
        // Built with no extras, not even a login URL, so the screen must still start and stay
        // open.
        portal = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        web = (WebView) portal.findViewById(R.id.webkit);
        assertFalse(portal.isFinishing());
        assertFalse("a release build is not open to debugging", DebugRecordingWebView.debugging);

        final List<String> answers = new ArrayList<String>();
        // Records each answer instead of reaching a real browser engine, so the test can tell
        // whether grant or deny came, and in what order.
        PermissionRequest request = new PermissionRequest()
        {
            public Uri getOrigin()
            {
                return Uri.parse("https://www.crm.example");
            }

            public String[] getResources()
            {
                return new String[] { PermissionRequest.RESOURCE_AUDIO_CAPTURE };
            }

            public void grant(String[] resources)
            {
                answers.add("granted");
            }

            public void deny()
            {
                answers.add("denied");
            }
        };
        // Positive is pressed on the first request and negative on the second, so the answers must
        // read granted, then denied.
        for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
        {
            int before = answers.size();
            // The chrome client only shows a dialog; it must not answer until a button is pressed.
            shadowOf(web).getWebChromeClient().onPermissionRequest(request);
            assertEquals("nothing is answered before the user does", before, answers.size());
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            // The question names the asking origin first.
            assertTrue(shadowOf(ask).getMessage().toString().startsWith("https://www.crm.example asks to use"));
            ask.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("granted", "denied"), answers);
    }

    @Test
    public void backGoesBackInThePageThenCloses() throws Exception
    {
        openPortal(new Intent());
        // Two entries give the page one step back.
        shadowOf(web).pushEntryToHistory("https://www.crm.example/a");
        shadowOf(web).pushEntryToHistory("https://www.crm.example/b");
        portal.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(portal.isFinishing());
        // With no history, back finishes the screen instead.
        shadowOf(web).setCanGoBack(false);
        portal.onBackPressed();
        assertTrue(portal.isFinishing());
    }

    private static List<String> storedClients()
    {
        List<String> names = new ArrayList<String>();
        for (BmbyClient client : DBSourceAccess.getDBInstance().getAllClients())
        {
            // Joins each client's c, full name and p into one line, so a whole stored row can be
            // compared as a string.
            names.add(client.c + " " + client.fullname() + " p" + client.p);
        }
        // Sorted, so the assertions do not depend on the order the database returns rows in.
        Collections.sort(names);
        return names;
    }

    @Test
    public void openingThePortalSendsThePushTokenAndSyncsTheClients() throws Exception
    {
        AppSettings settings = AppSettings.getSharedInstance();
        settings.setUserId("101");
        settings.setMobileHash("mh-101-4f2a");
        settings.setPushToken("push-token-1");
        openPortal(new Intent());
        // Opening the portal sends the stored push token for user 101. The call finishes off the
        // test thread, so waitFor polls StandInServers until it holds the token.
        assertTrue(AppHarness.waitFor(() -> "push-token-1".equals(standin.StandInServers.pushToken("101"))));
        // A finished sync replaces the stored "0" with a time, which becomes the baseline for the
        // second half.
        assertTrue(AppHarness.waitFor(() -> !"0".equals(AppSettings.getSharedInstance().getUnixDate())));
        // The first sync stores clients from projects 7 and 9 alike.
        assertEquals(List.of("2001 Noa Levi p7", "2002 Avi Mizrahi p7", "2003 Anat Shalev p7", "3001 Andrew Green p9"), storedClients());

        // The CRM changes after the sync: one client renamed, one added, one deleted.
        long since = Long.parseLong(settings.getUnixDate());
        // Rewrites the clients file read from stubs/data/clients.json, so the next sync sees one
        // rename, one deletion and one addition.
        JsonArray clients = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/clients.json")), "UTF-8")).getAsJsonArray();
        for (int i = 0; i < clients.size(); i++)
        {
            JsonObject client = clients.get(i).getAsJsonObject();
            if (client.get("id").getAsLong() == 2001)
            {
                client.addProperty("fname", "Noah");
                // The changes are stamped 10 after the sync time, and the stored time is set back
                // to one before it. With since 1000, the stored time becomes 999 and the changes
                // carry 1010, so each counts as newer than the last sync.
                client.addProperty("last_update", since + 10);
            }
            if (client.get("id").getAsLong() == 2002)
            {
                client.addProperty("deleted", since + 10);
            }
        }
        JsonObject added = new Gson().fromJson("{\"id\":2005,\"project\":7,\"type\":\"client\",\"fname\":\"Tal\",\"lname\":\"Ben Ami\"}", JsonObject.class);
        added.addProperty("created", since + 10);
        added.addProperty("last_update", since + 10);
        clients.add(added);
        File changed = File.createTempFile("clients", ".json");
        Files.write(changed.toPath(), clients.toString().getBytes("UTF-8"));
        // Points the standin.clients property at the changed copy for the second opening only.
        System.setProperty("standin.clients", changed.getPath());
        settings.setUnixDate(String.valueOf(since - 1));
        try
        {
            openPortal(new Intent());
            // Waits for the sync to move the stored time off since - 1.
            assertTrue(AppHarness.waitFor(() -> !String.valueOf(since - 1).equals(AppSettings.getSharedInstance().getUnixDate())));
            // Client 2001 is renamed, 2002 is dropped as deleted, 2005 is added, and the project 9
            // client stays untouched.
            assertEquals(List.of("2001 Noah Levi p7", "2003 Anat Shalev p7", "2005 Tal Ben Ami p7", "3001 Andrew Green p9"), storedClients());
        }
        finally
        {
            // Cleared in finally, so the property cannot outlive this test even when an assertion
            // fails.
            System.clearProperty("standin.clients");
        }
    }

    /** The host's media store hands back a blank bitmap; this decodes the photo's file, as a device did. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaStore
    {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException
        {
            // try-with-resources closes the stream. decodeStream returns null when the bytes are
            // not an image.
            try (InputStream in = resolver.openInputStream(uri))
            {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = DecodingMediaStore.class)
    public void aPhotoChosenForThePageGoesBackScaledAndTurned() throws Exception
    {
        openPortal(new Intent());
        // The object the screen registered with the web view under the name "Android", called
        // through reflection as the page would.
        Object android = shadowOf(web).getJavascriptInterface("Android");

        callPage(android, "showToast", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        callPage(android, "choosePhoto");
        // Choosing a photo first asks for storage permissions with request code 1.
        assertEquals(1, shadowOf(portal).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grants the permissions in the shadow app, then hands the result to the activity as the
        // system would.
        portal.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, choose.getListView().getCount());
        assertEquals("Choose Existing", choose.getListView().getItemAtPosition(1));
        // Item 1 of the three-item dialog picks an existing photo through a chooser started for a
        // result.
        shadowOf(choose).clickOnItem(1);
        Intent picker = shadowOf(portal).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        // A 2000x1000 photo that its camera marked as turned a quarter.
        File photo = new File(portal.getCacheDir(), "photo.jpg");
        // NATIVE graphics mode makes this bitmap, its JPEG and the decode below real, so the sizes
        // can be checked.
        Bitmap bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // Only the EXIF orientation tag marks the quarter turn; the pixels stay 2000 by 1000.
        exif.saveAttributes();

        // Delivers the picked file's URI as the chooser's result.
        shadowOf(portal).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:setFileData('"));
        // Strips the "javascript:setFileData('" prefix and the trailing "')" to leave the JSON
        // object.
        JSONObject file = new JSONObject(url.substring("javascript:setFileData('".length(), url.length() - 2));
        byte[] jpeg = Base64.decode(file.getString("img_b64"), Base64.DEFAULT);
        // img_size must equal the decoded JPEG's byte count.
        assertEquals(jpeg.length, file.getInt("img_size"));
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The sizes match a 0.48 scale of 2000 by 1000, giving 960 by 480, followed by the quarter
        // turn that swaps width and height.
        assertEquals(480, sent.getWidth());
        assertEquals(960, sent.getHeight());
    }
}
