/*
 * Exercises the app's push and data layers under Robolectric. It covers push-token registration
 * and refresh, turning incoming data messages into posted notifications, the client content
 * provider, the REST helper against a local HTTP server, batch client storage in the database, and
 * time spans with their ISO 8601 JSON form. Each test drives real services, resolvers or static
 * helpers. It then checks only their visible effects, such as stored settings, notification
 * extras, cursor rows or parsed objects.
 */
package com.braretro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.braretro.activities.LoginActivity;
import com.braretro.activities.WebViewActivity;
import com.braretro.db.BmbyClientTable;
import com.braretro.db.DBSourceAccess;
import com.braretro.db.contentprovider.BmbyContentProvider;
import com.braretro.dto.BmbyClient;
import com.braretro.dto.MobileResponse;
import com.braretro.dto.PushData_GetClients;
import com.braretro.gcm.MyFirebaseInstanceIDService;
import com.braretro.gcm.MyFirebaseMessagingService;
import com.braretro.gcm.RegistrationIntentService;
import com.braretro.rest.ComparTimeSpan;
import com.braretro.rest.HttpRequestType;
import com.braretro.rest.ServicesUtilty;
import com.braretro.rest.TimeSpan;
import com.braretro.rest.WcfTimeSpanAdapter;
import com.braretro.utilities.AppSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushAndDataTest
{
    /**
     * Application context from Robolectric, used for string resources, the notification service
     * and the content resolver.
     */
    private Context app;

    @Before
    public void setUp() throws Exception
    {
        // Runs before every test, so each one begins from the state AppHarness.freshApp produces
        // rather than from what the previous test left.
        AppHarness.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theAppsStartRegistersThePushTokenOnceAndARefreshStoresItAgain() throws Exception
    {
        // Building the sign-in screen queues the registration service. The test handles that
        // queued intent itself, and the stored token must begin with the configured sender id
        // followed by ":FCM:".
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent registration = shadowOf(login).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).handleIntent();
        String token = AppSettings.getSharedInstance().getPushToken();
        assertTrue(token, token.startsWith(app.getString(R.string.gcm_defaultSenderId) + ":FCM:"));

        // Overwriting the stored token and handling the same intent again shows the service does
        // not fetch a new token once one has been sent, because the overwritten value survives.
        AppSettings.getSharedInstance().setPushToken("set elsewhere");
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).handleIntent();
        assertEquals("a token sent once is not fetched again", "set elsewhere", AppSettings.getSharedInstance().getPushToken());

        // Starting the instance-id service acts as a token refresh and writes the token back.
        // Since it must equal the first one, the test relies on the token source returning the
        // same value each time.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals(token, AppSettings.getSharedInstance().getPushToken());
    }

    /**
     * Delivers one message whose only extra maps key to data by starting the messaging service
     * with it. It returns every notification posted so far, not just the new one, so a second call
     * in the same test sees a running total.
     */
    private List<Notification> receive(String key, String data)
    {
        Intent message = new Intent(app, MyFirebaseMessagingService.class).putExtra(key, data);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aDataMessagePostsItsNotificationWithItsActions() throws Exception
    {
        // The payload carries three actions: open-URL, open-screen and show-message. Each other
        // field is checked below against the notification extra it should fill, with the lines
        // going to the inbox-style text lines.
        List<Notification> posted = receive("bmby_push_notif_data_android", "{\"content_title\":\"New lead\","
                + "\"content_text\":\"Noa Levi asked for a call\",\"content_info\":\"CRM\",\"sub_text\":\"Project 7\",\"vibrate\":true,"
                + "\"sound\":\"astralaudio_bell_notification\",\"small_icon\":\"no_such_icon\",\"large_icon\":\"default_client\","
                + "\"big_content_title\":\"Leads\",\"big_content_lines\":[\"Noa Levi\",\"Avi Mizrahi\"],\"actions_array\":["
                + "{\"action_title\":\"Open\",\"action_icon\":\"ic_launcher\",\"data\":\"https://www.crm.example/lead/1\",\"notification_type\":\"NOTIFICATION_TYPE_OPEN_URL\"},"
                + "{\"action_title\":\"Terms\",\"action_icon\":\"ic_launcher\",\"data\":\"terms\",\"notification_type\":\"NOTIFICATION_TYPE_OPEN_SCREEN\"},"
                + "{\"action_title\":\"Hi\",\"action_icon\":\"ic_launcher\",\"data\":\"hi\",\"notification_type\":\"NOTIFICATION_TYPE_SHOW_MESSAGE\"}]}");
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New lead", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Noa Levi asked for a call", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("CRM", notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        assertEquals("Project 7", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals("Leads", notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals(Arrays.asList("Noa Levi", "Avi Mizrahi"), Arrays.asList(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        // A true vibrate flag becomes the pattern of no delay, then 3000 ms of vibration.
        assertArrayEquals(new long[] { 0, 3000 }, notification.vibrate);
        // The sound name is resolved as a raw resource of the app package, not as a file or web
        // address.
        assertEquals(Uri.parse("android.resource://com.braretro/raw/astralaudio_bell_notification"), notification.sound);
        assertEquals("an unknown icon falls back to the bundled one", R.drawable.ic_push_notif_small_icon, notification.getSmallIcon().getResId());
        assertTrue(notification.getLargeIcon() != null);

        // Only two buttons remain, in payload order, so dropping the show-message entry leaves
        // open-URL at index 0 and open-screen at index 1.
        assertEquals("show-message actions are dropped", 2, notification.actions.length);
        assertEquals("Open", notification.actions[0].title.toString());
        // Each button's pending intent is unwrapped to the intent it saved. Open-URL targets
        // WebViewActivity with the address in an extra, while open-screen passes the screen name.
        Intent openUrl = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), openUrl.getComponent().getClassName());
        assertEquals("https://www.crm.example/lead/1", openUrl.getStringExtra("EXTRA_IN_STRING_PUSH_NOTIF_URL"));
        Intent openScreen = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals("terms", openScreen.getStringExtra("EXTRA_IN_STRING_SCREEN"));
    }

    @Test
    public void aSingleActionIsTheTapAndAMessageWithoutDataPostsNothing() throws Exception
    {
        // There are no big_content_lines here, so the text is expected in big-text style rather
        // than as inbox lines. The lone action is expected to become the tap target instead of a
        // button.
        List<Notification> posted = receive("bmby_push_notif_data_android", "{\"content_title\":\"Update\",\"content_text\":\"A new version\","
                + "\"actions_array\":[{\"action_title\":\"Get\",\"action_icon\":\"ic_launcher\",\"data\":\"market://details?id=com.braretro\","
                + "\"notification_type\":\"NOTIFICATION_TYPE_OPEN_APP\"}]}");
        Notification notification = posted.get(0);
        assertEquals("A new version", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The actions array may be null or empty when no buttons were added, and both count as
        // zero.
        assertEquals(0, notification.actions == null ? 0 : notification.actions.length);
        // An open-app action used as the tap opens its data URI with ACTION_VIEW.
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.braretro", view.getDataString());
        // A payload with no small_icon at all gets the same bundled icon as one naming an unknown
        // icon.
        assertEquals(R.drawable.ic_push_notif_small_icon, notification.getSmallIcon().getResId());

        // Because receive returns the running total, a size of 1 means the message under another
        // key posted nothing new.
        assertEquals(1, receive("other_data", "{\"content_title\":\"Ignored\"}").size());
    }

    @Test
    public void theProviderChangesClientRowsAndRefusesWhatItDoesNotKnow() throws Exception
    {
        ContentResolver resolver = app.getContentResolver();
        ContentValues noa = new ContentValues();
        noa.put(BmbyClientTable.COLUMN_CID, 2001);
        noa.put(BmbyClientTable.COLUMN_PID, 7);
        noa.put(BmbyClientTable.COLUMN_FIRST_NAME, "Noa");
        noa.put(BmbyClientTable.COLUMN_LAST_NAME, "Levi");
        // The first row gets _id 1, and insert returns the collection path with that id appended.
        // The second insert reuses the same values with a new client id and first name.
        assertEquals("bmbyDB/1", resolver.insert(BmbyContentProvider.CONTENT_URI, noa).toString());
        noa.put(BmbyClientTable.COLUMN_CID, 2002);
        noa.put(BmbyClientTable.COLUMN_FIRST_NAME, "Avi");
        resolver.insert(BmbyContentProvider.CONTENT_URI, noa);

        String[] names = { BmbyClientTable.COLUMN_CID, BmbyClientTable.COLUMN_FIRST_NAME };
        try (Cursor all = resolver.query(BmbyContentProvider.CONTENT_URI, names, null, null, null))
        {
            assertEquals(2, all.getCount());
        }
        // On query, a path segment selects by _id, so segment 2 finds the second insert, whose
        // client id is 2002.
        try (Cursor second = resolver.query(Uri.withAppendedPath(BmbyContentProvider.CONTENT_URI, "2"), names, null, null, null))
        {
            assertTrue(second.moveToFirst());
            assertEquals("a row by its _id", 2002, second.getLong(0));
        }

        ContentValues renamed = new ContentValues();
        renamed.put(BmbyClientTable.COLUMN_FIRST_NAME, "Noah");
        // On update and delete, the segment matches the client id instead. With only _ids 1 and 2
        // in the table, segments 2001 and 2002 can only hit the rows with those client ids, and
        // each call reports one row changed.
        assertEquals(1, resolver.update(Uri.withAppendedPath(BmbyContentProvider.CONTENT_URI, "2001"), renamed, null, null));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(BmbyContentProvider.CONTENT_URI, "2002"), null, null));
        // After renaming 2001 and deleting 2002, only the renamed row is left, with column 1
        // holding the first name as ordered in names.
        try (Cursor left = resolver.query(BmbyContentProvider.CONTENT_URI, names, null, null, null))
        {
            assertTrue(left.moveToFirst());
            assertEquals(1, left.getCount());
            assertEquals("Noah", left.getString(1));
        }
        // The collection URI with no selection deletes every row, here the single one remaining.
        assertEquals(1, resolver.delete(BmbyContentProvider.CONTENT_URI, null, null));

        // Each refused call must throw IllegalArgumentException: an unknown path, a projection
        // naming a column the provider does not allow, and an insert aimed at a single-row URI.
        refused(() -> resolver.query(Uri.parse("content://com.braretro.db.contentprovider/other"), null, null, null, null));
        refused(() -> resolver.query(BmbyContentProvider.CONTENT_URI, new String[] { "password" }, null, null, null));
        refused(() -> resolver.insert(Uri.withAppendedPath(BmbyContentProvider.CONTENT_URI, "5"), noa));
    }

    /**
     * Passes only when call throws IllegalArgumentException. If the call returns, fail throws an
     * AssertionError that the catch does not match, so the test fails, and any other exception
     * also escapes and fails it.
     */
    private static void refused(Runnable call)
    {
        try
        {
            call.run();
            fail("not refused");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void restCallsParseJsonOrXmlAndGiveNullOnAnotherStatus() throws Exception
    {
        // Binds to loopback on port 0 so the system picks a free port, which is read back from
        // getAddress when building base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Routes by path: /login answers JSON, /clients an XML document, /echo the request
            // body unchanged, and every other path an empty body.
            String body = path.equals("/login") ? "{\"Login\":true,\"Delete\":false,\"Redirect\":\"https://www.crm.example/portal/\"}"
                    : path.equals("/clients") ? "<PushData version=\"1\" generator=\"t\"><GetClients><response>{}</response><status>success</status></GetClients></PushData>"
                    : path.equals("/echo") ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            // An empty body becomes status 404 with length -1, which tells HttpServer to send no
            // body at all. A length of 0 would instead announce a chunked body.
            exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(bytes);
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        try
        {
            // The last argument is false for the JSON answers and true only for the XML one,
            // matching the format each path returns.
            MobileResponse login = (MobileResponse) ServicesUtilty.CallRestService(base + "/login", null, MobileResponse.class, 5, HttpRequestType.HttpGet, false);
            assertTrue(login.Login);
            assertEquals("https://www.crm.example/portal/", login.Redirect);

            PushData_GetClients clients = (PushData_GetClients) ServicesUtilty.CallRestService(base + "/clients", null, PushData_GetClients.class, 5, HttpRequestType.HttpGet, true);
            assertEquals("success", clients.GetClients.status);

            MobileResponse sent = new MobileResponse();
            sent.Redirect = "back to שלום";
            // The posted object is serialized, echoed back verbatim and parsed again, so the
            // non-ASCII text surviving shows the encoding holds in both directions.
            MobileResponse echoed = (MobileResponse) ServicesUtilty.CallRestService(base + "/echo", sent, MobileResponse.class, 5, HttpRequestType.HttpPost, false);
            assertEquals("a POST sends its payload as JSON, in UTF-8", "back to שלום", echoed.Redirect);
            assertEquals("without a type the answer comes as text", "{\"Login\":true,\"Delete\":false,\"Redirect\":\"https://www.crm.example/portal/\"}",
                    ServicesUtilty.CallRestService(base + "/login", null, null, 5, HttpRequestType.HttpGet, false));

            // The 404 that /missing gets yields null rather than an exception.
            assertNull(ServicesUtilty.CallRestService(base + "/missing", null, MobileResponse.class, 5, HttpRequestType.HttpGet, false));
        }
        finally
        {
            // Stopped with no delay inside finally, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void aSyncBatchThatFailsKeepsNothingAndLeavesTheStoreWorking() throws Exception
    {
        DBSourceAccess db = DBSourceAccess.getDBInstance();
        BmbyClient nameless = new BmbyClient();
        nameless.c = 2001;
        nameless.l = "Levi";
        nameless.t = "client";
        // A client without a first name makes both the batch insert and the batch update report
        // false. Setting the name then lets the same client insert, and finding exactly one row
        // shows the failed calls kept nothing and left the database usable.
        assertFalse(db.quickInsertClients(List.of(nameless)));
        assertFalse(db.updateClients(List.of(nameless)));
        nameless.f = "Noa";
        assertTrue(db.quickInsertClients(List.of(nameless)));
        assertEquals(1, db.getAllClients().size());
    }

    @Test
    public void timeSpansCountSecondsAndTravelAsIsoDurations() throws Exception
    {
        TimeSpan span = new TimeSpan("01:02:03");
        // Hours, minutes and seconds add up to elapsedSeconds: 1 × 3600 + 2 × 60 + 3 = 3723.
        assertEquals(3723, span.elapsedSeconds);
        assertEquals("01:02:03", span.toString());
        // Hours are not wrapped at 24 when formatting, and every part is padded to two digits.
        assertEquals("25:00:00", new TimeSpan(25, 0, 0).toString());
        assertEquals(59, span.getMaxMinutes());
        assertEquals(59, span.getMAxSeconds());
        // Comparison goes by total seconds. One second less is smaller, (0, 62, 3) is 62 × 60 + 3
        // = 3723 and so counts as equal, and a default TimeSpan is smaller than this one.
        assertEquals(ComparTimeSpan.FirstElementBigger, TimeSpan.ComparTimeSpanFirst(span, new TimeSpan(1, 2, 2)));
        assertEquals(ComparTimeSpan.Equal, TimeSpan.ComparTimeSpanFirst(span, new TimeSpan(0, 62, 3)));
        assertEquals(ComparTimeSpan.SecondElementBigger, TimeSpan.ComparTimeSpanFirst(new TimeSpan(), span));

        // With the WCF adapter registered, TimeSpan travels as an ISO 8601 duration string. For
        // example, PT1H30M5S is 3600 + 1800 + 5 = 5405 seconds, a missing hour part adds nothing
        // (PT1M30S is 90), and 3723 seconds is written as PT1H2M3S.
        Gson gson = new GsonBuilder().registerTypeAdapter(TimeSpan.class, new WcfTimeSpanAdapter()).create();
        assertEquals(5405, gson.fromJson("\"PT1H30M5S\"", TimeSpan.class).elapsedSeconds);
        assertEquals(90, gson.fromJson("\"PT1M30S\"", TimeSpan.class).elapsedSeconds);
        assertEquals("\"PT1H2M3S\"", gson.toJson(span, TimeSpan.class));
    }
}
