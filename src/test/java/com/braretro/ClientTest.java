/*
 * Exercises the client screens under Robolectric: the client details screen, its slide-in curtain,
 * the meeting and task links, alarms set from the details screen and rung later, and the web
 * client page driven by bridge events. Client JSON comes from clientJson, which sends the app's
 * own request over OkHttp, and is handed to ClientDetailsActivity through the "client" extra, so
 * every details test depends on that fetch succeeding. The alarm test reaches the dialogs through
 * static fields on Utils and reads the static calendar in DateEditText, so its clicks must run in
 * the order shown.
 */
package com.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.braretro.activities.AlarmDummyActivity;
import com.braretro.activities.ClientDetailsActivity;
import com.braretro.activities.WebClientActivity;
import com.braretro.customviews.BmbyAlarmReceivedDialog;
import com.braretro.customviews.DateEditText;
import com.braretro.dto.BmbyClientsInfoRequest;
import com.braretro.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jockeyjs.JockeyImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class ClientTest
{
    /**
     * Kept with its %s unfilled. The details screen passes this template as the url extra, and the
     * web client fills %s from the clientId extra, so "2001" gives ClientID=2001 in the loaded
     * address.
     */
    private static final String TASK_PAGE = "https://www.crm-portal.example/CRMTasks/TaskEdit.php?ClientID=%s&UniqueID=&actions=addToClient&ContractID=";

    @Before
    public void setUp() throws Exception
    {
        // Each test starts by calling AppHarness.freshApp before anything else.
        AppHarness.freshApp();
        // Every media source reports a 1000 ms duration and no preparation delay, so a player the
        // alarm code creates can prepare under Robolectric instead of failing on unknown media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A client's info as the CRM answers it, asked with the app's own request. */
    private static String clientJson(String id) throws Exception
    {
        // Blocking call for project "7", type "client" and the given id; the answer wraps the
        // client JSON in a response element.
        String answer = new OkHttpClient().newCall(new BmbyClientsInfoRequest("7", "client", id).getRequest()).execute().body().string();
        // The 10 is the length of "<response>": for "<response>{...}</response>" the start index 0
        // becomes 10, and the cut ends just before the closing tag. If either tag is missing,
        // indexOf gives -1 and substring throws.
        return answer.substring(answer.indexOf("<response>") + 10, answer.indexOf("</response>"));
    }

    private static ClientDetailsActivity details(String json)
    {
        // The details screen reads the client only from this "client" extra, as a JSON string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientDetailsActivity.class).putExtra("client", json);
        // setup() runs the activity through create, start and resume, so its views are laid out
        // before any assertion.
        ClientDetailsActivity details = Robolectric.buildActivity(ClientDetailsActivity.class, intent).setup().get();
        // Advances the paused main looper by 100 ms so that work the screen posts during start-up
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return details;
    }

    private static String text(View parent, int id)
    {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if
        // parent holds no view with that id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheClientAndHandOffItsContacts() throws Exception
    {
        ClientDetailsActivity details = details(clientJson("2001"));
        assertEquals("Noa Levi", text(details.getWindow().getDecorView(), R.id.item_fullname));
        assertEquals("Levi Builders", text(details.getWindow().getDecorView(), R.id.item_company));
        assertEquals("Negotiation", text(details.getWindow().getDecorView(), R.id.item_details_sell_stage));
        assertEquals("24/11/2025 16:00", text(details.getWindow().getDecorView(), R.id.item_details_updated_date));
        assertEquals("Payment due on Friday", text(details.getWindow().getDecorView(), R.id.first_alert));
        assertEquals("Sign the offer", text(details.getWindow().getDecorView(), R.id.second_alert));
        // The status container's background must be a ColorDrawable for this cast. 0xFF2E7D32 is
        // the opaque colour expected for client 2001; client 2002 below gets a different one.
        assertEquals(0xFF2E7D32, ((ColorDrawable) details.findViewById(R.id.item_details_status_container).getBackground()).getColor());
        assertEquals("Hot lead", text(details.getWindow().getDecorView(), R.id.item_status));
        assertEquals("Handled by: Dana Cohen", text(details.getWindow().getDecorView(), R.id.item_status_who_handle));

        // Only the children the ListView has laid out are read. The eight expected rows are a
        // header, three phones, a header, the email, a header and the address, so positions 1 to 3
        // are phones, 5 is the email and 7 is the address.
        ListView info = (ListView) details.findViewById(R.id.info_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < info.getChildCount(); i++)
        {
            rows.add(text(info.getChildAt(i), R.id.info_main_title));
        }
        assertEquals(List.of("Phones", "050-1234567", "04-8123456", "04-8123457", "Email", "noa@levi-builders.example", "Address",
                "12 Herzl St, Haifa"), rows);
        View mobile = info.getChildAt(1);
        View landline = info.getChildAt(2);
        View fax = info.getChildAt(3);
        // Each phone row binds its buttons differently: only the first shows an SMS button, the
        // second hides SMS but keeps the call button, and the third hides the call button.
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.item_send_sms).getVisibility());
        assertEquals(View.GONE, landline.findViewById(R.id.item_send_sms).getVisibility());
        assertEquals(View.VISIBLE, landline.findViewById(R.id.item_phone_call).getVisibility());
        assertEquals(View.GONE, fax.findViewById(R.id.item_phone_call).getVisibility());

        // Each click must start an activity whose data carries the scheme for that contact kind:
        // smsto, tel, mailto or geo.
        mobile.findViewById(R.id.item_send_sms).performClick();
        assertEquals("smsto:050-1234567", shadowOf(details).getNextStartedActivity().getData().toString());
        landline.findViewById(R.id.phone_layout_row).performClick();
        assertEquals("tel:04-8123456", shadowOf(details).getNextStartedActivity().getData().toString());
        info.getChildAt(5).findViewById(R.id.item_email).performClick();
        assertEquals("mailto:noa@levi-builders.example", shadowOf(details).getNextStartedActivity().getData().toString());
        info.getChildAt(7).findViewById(R.id.item_address).performClick();
        // Uri.decode turns the encoded spaces and comma back, so the query can be compared as the
        // plain address.
        assertEquals("geo:0,0?q=12 Herzl St, Haifa&navigate=yes", Uri.decode(shadowOf(details).getNextStartedActivity().getData().toString()));
        // Rebinds the first phone's row view as position 3 by passing it as the adapter's
        // convertView, as a scrolling list would. The click that follows must obey the rules of
        // the new row, so a handler left over from the old binding would start a call and fail the
        // null check.
        info.getAdapter().getView(3, mobile, info);
        mobile.findViewById(R.id.phone_layout_row).performClick();
        assertEquals("the mobile's row, reused for the fax, calls no one", null, shadowOf(details).getNextStartedActivity());

        // Client 2002 gets the fallback colour 0xFF607D8B and a hidden first alert.
        ClientDetailsActivity noStageColor = details(clientJson("2002"));
        assertEquals(0xFF607D8B, ((ColorDrawable) noStageColor.findViewById(R.id.item_details_status_container).getBackground()).getColor());
        assertEquals(View.GONE, noStageColor.findViewById(R.id.first_alert).getVisibility());

        // A client without its alert list stops the set-up half way; the screen still turns.
        JsonObject noAlerts = JsonParser.parseString(clientJson("2001")).getAsJsonObject();
        // Only the alert key is dropped; every other field stays as fetched.
        noAlerts.remove("alert");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientDetailsActivity.class).putExtra("client", noAlerts.toString());
        // The controller is kept so the same instance can receive the configuration change.
        ActivityController<ClientDetailsActivity> halfSetUp = Robolectric.buildActivity(ClientDetailsActivity.class, intent).setup();
        // Copies the current configuration and changes only the orientation, so this is a real
        // change for the activity.
        Configuration turned = new Configuration(halfSetUp.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        halfSetUp.configurationChange(turned);
        assertFalse(halfSetUp.get().isFinishing());
    }

    @Test
    public void theCurtainOpensAndClosesByItsControlsOrASwipe() throws Exception
    {
        ClientDetailsActivity details = details(clientJson("2001"));
        View curtain = details.findViewById(R.id.searchOptionWindow);
        View top = details.findViewById(R.id.item_details_container);
        // The curtain starts invisible, not gone.
        assertEquals(View.INVISIBLE, curtain.getVisibility());
        details.findViewById(R.id.item_details_open_curtain).performClick();
        assertEquals(View.VISIBLE, curtain.getVisibility());
        details.findViewById(R.id.item_close_curtain).performClick();
        assertEquals(View.INVISIBLE, curtain.getVisibility());
        // Flings across the top container. The second fling uses the same points in reverse order,
        // and the two opposite directions must open and then close the curtain.
        AppHarness.fling(top, top.getHeight() / 2f, 20, top.getWidth() - 20);
        assertEquals(View.VISIBLE, curtain.getVisibility());
        AppHarness.fling(top, top.getHeight() / 2f, top.getWidth() - 20, 20);
        assertEquals(View.INVISIBLE, curtain.getVisibility());
    }

    @Test
    public void meetingsTasksAndAnAlarmThatReopensTheClient() throws Exception
    {
        String json = clientJson("2001");
        ClientDetailsActivity details = details(json);
        // Both buttons must open the same web client with the client id and the unformatted task
        // template.
        for (int id : new int[] { R.id.item_set_meeting, R.id.item_set_task })
        {
            details.findViewById(id).performClick();
            Intent task = shadowOf(details).getNextStartedActivity();
            assertEquals(WebClientActivity.class.getName(), task.getComponent().getClassName());
            assertEquals("2001", task.getStringExtra("clientId"));
            assertEquals(TASK_PAGE, task.getStringExtra("url"));
        }

        details.findViewById(R.id.item_set_alarm).performClick();
        // The test reaches the alarm dialogs through static fields on Utils, so it checks
        // whichever dialog those fields hold after the click.
        assertTrue(Utils.mSetAlertDialog.isShowing());
        Utils.mSetAlertDialog.setAlertDate.performClick();
        assertTrue("the date field opens the date and time picker", Utils.mSetDateTimeAlertDialog.isShowing());
        Utils.mSetDateTimeAlertDialog.setAlertTime.setHour(9);
        Utils.mSetDateTimeAlertDialog.setAlertTime.setMinute(30);
        Utils.mSetDateTimeAlertDialog.save.performClick();
        // Saving the picker writes the chosen time back into the date field; after 9 and 30 are
        // set, the text ends with ", 09:30".
        assertTrue(Utils.mSetAlertDialog.setAlertDate.getText().toString().endsWith(", 09:30"));
        Utils.mSetAlertDialog.setAlertTitle.setText("Call Noa");
        // Saving with a title must close the dialog and schedule the alarm.
        Utils.mSetAlertDialog.save.performClick();
        assertTrue(!Utils.mSetAlertDialog.isShowing());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) details.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The scheduled trigger time must equal the static calendar held by DateEditText.
        assertEquals(DateEditText.mCalendar.getTimeInMillis(), alarm.triggerAtTime);
        // Firing runs the alarm's pending intent, which starts the dummy activity from the
        // application context rather than from the details screen.
        alarms.fireAlarm(alarm);
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmDummyActivity.class.getName(), ring.getComponent().getClassName());

        // The ring intent is replayed into a real activity, which shows the alarm dialog with the
        // saved title.
        AlarmDummyActivity dummy = Robolectric.buildActivity(AlarmDummyActivity.class, ring).setup().get();
        BmbyAlarmReceivedDialog dialog = (BmbyAlarmReceivedDialog) ShadowDialog.getLatestDialog();
        assertEquals("Call Noa", dialog.msgDisplay.getText().toString());
        dialog.save.performClick();
        // Save must reopen the details screen with the very JSON it was set from and finish the
        // dummy screen.
        Intent reopened = shadowOf(dummy).getNextStartedActivity();
        assertEquals(ClientDetailsActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(json, reopened.getStringExtra("client"));
        assertTrue(dummy.isFinishing());
    }

    private static AlarmDummyActivity ring(Intent extras)
    {
        // Retargets the given intent at the dummy activity and keeps its extras, so each test
        // chooses only what the alarm carries.
        extras.setClass(RuntimeEnvironment.getApplication(), AlarmDummyActivity.class);
        return Robolectric.buildActivity(AlarmDummyActivity.class, extras).setup().get();
    }

    @Test
    public void anAlarmWithIdsFetchesTheClientAndCloseJustStops() throws Exception
    {
        // Carries only ids and no client JSON, so the dummy screen must fetch the client itself.
        final AlarmDummyActivity dummy = ring(new Intent().putExtra("projectId", "7").putExtra("type", "client").putExtra("id", "2003"));
        BmbyAlarmReceivedDialog dialog = (BmbyAlarmReceivedDialog) ShadowDialog.getLatestDialog();
        assertEquals("without a title the alarm shows the default one", "Client reminder", dialog.msgDisplay.getText().toString());
        assertEquals("Alarm received!", ShadowToast.getTextOfLatestToast());
        dialog.save.performClick();
        // The progress view shows while the fetch runs.
        assertEquals(View.VISIBLE, dummy.view_progress.getVisibility());
        // The fetch finishes off the test thread, so waitFor polls until an activity has started.
        // Peek leaves the intent queued for the next line.
        assertTrue(AppHarness.waitFor(() -> shadowOf(dummy).peekNextStartedActivity() != null));
        Intent details = shadowOf(dummy).getNextStartedActivity();
        assertEquals(ClientDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The extra must equal what clientJson returns for the same id.
        assertEquals(clientJson("2003"), details.getStringExtra("client"));
        assertEquals(View.GONE, dummy.view_progress.getVisibility());
        assertTrue(dummy.isFinishing());

        // Carries the client JSON and a title. Close must finish the screen without opening
        // anything.
        AlarmDummyActivity closed = ring(new Intent().putExtra("clientInfo", clientJson("2001")).putExtra("alarmTitle", "Later"));
        ((BmbyAlarmReceivedDialog) ShadowDialog.getLatestDialog()).close.performClick();
        assertTrue(closed.isFinishing());
        assertEquals(null, shadowOf(closed).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "large")
    public void onATabletAnAlarmOpensTheClientsPage() throws Exception
    {
        AlarmDummyActivity dummy = ring(new Intent().putExtra("clientInfo", clientJson("2001")).putExtra("alarmTitle", "Call"));
        ((BmbyAlarmReceivedDialog) ShadowDialog.getLatestDialog()).save.performClick();
        Intent page = shadowOf(dummy).getNextStartedActivity();
        assertEquals(WebClientActivity.class.getName(), page.getComponent().getClassName());
        // The url extra still holds %s; the web client fills it from clientId.
        assertTrue(page.getStringExtra("url").contains("/clients/Client.php?ClientID=%s"));
        assertEquals("2001", page.getStringExtra("clientId"));
    }

    @Test
    public void aBroadcastToTheAlarmReceiverShowsTheAlarmDialog() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        // An explicit broadcast with no extras at all.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        // Broadcasts are delivered on the main looper, so it must run before the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        BmbyAlarmReceivedDialog dialog = (BmbyAlarmReceivedDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Save must dismiss this dialog even though the alarm carried no client data.
        dialog.save.performClick();
        assertTrue(!dialog.isShowing());
    }

    private static WebClientActivity webClient()
    {
        // Sends the same two extras that the details screen sends for a meeting or task.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebClientActivity.class).putExtra("clientId", "2001").putExtra("url", TASK_PAGE);
        return Robolectric.buildActivity(WebClientActivity.class, intent).setup().get();
    }

    private static void page(WebClientActivity activity, String event, String json)
    {
        // The Jockey bridge is registered on this web view under JockeyImpl.PAGE_BRIDGE. Calling
        // receive on it delivers an event the way the page script does.
        WebView web = (WebView) activity.findViewById(R.id.clientWebView);
        ((JockeyImpl) shadowOf(web).getJavascriptInterface(JockeyImpl.PAGE_BRIDGE)).receive(event, json);
        // Handlers post their work to the main looper, so it is idled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWebClientPageLoadsTheClientAndAnswersItsEvents() throws Exception
    {
        WebClientActivity client = webClient();
        WebView web = (WebView) client.findViewById(R.id.clientWebView);
        // The %s in the url extra is filled with the clientId extra before loading.
        assertEquals(String.format(TASK_PAGE, "2001"), shadowOf(web).getLastLoadedUrl());
        // The progress view stays visible until the page reports otherwise.
        assertEquals(View.VISIBLE, client.view_progress.getVisibility());

        page(client, "bmby_openNew", "{\"url\":\"https://www.crm-portal.example/next.php\"}");
        assertEquals("https://www.crm-portal.example/next.php", shadowOf(web).getLastLoadedUrl());
        int reloads = shadowOf(web).getReloadInvocations();
        // A refresh must reload exactly once.
        page(client, "bmby_refresh", null);
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        page(client, "bmby_app_verifier", null);
        // The verifier event is answered by triggering bmby_app_verified back in the page with an
        // empty payload.
        assertEquals("javascript:Jockey.trigger(\"bmby_app_verified\",{})", shadowOf(web).getLastLoadedUrl());
        // A close with a redirect loads that address and keeps the screen open, unlike the empty
        // payloads below.
        page(client, "bmby_close", "{\"Go_redirect\":\"https://www.crm-portal.example/list.php\"}");
        assertEquals("https://www.crm-portal.example/list.php", shadowOf(web).getLastLoadedUrl());
        assertTrue(!client.isFinishing());

        // Each event gets a fresh activity, because a finishing one cannot be checked again. With
        // "{}", all three events must finish the screen.
        for (String event : new String[] { "bmby_close", "bmby_closeAndRefresh", "bmby_commitSearch" })
        {
            WebClientActivity closing = webClient();
            page(closing, event, "{}");
            assertTrue(event, closing.isFinishing());
        }

        // Two history entries make canGoBack true, so back must step the page back once instead of
        // closing.
        shadowOf(web).pushEntryToHistory("https://www.crm-portal.example/a");
        shadowOf(web).pushEntryToHistory("https://www.crm-portal.example/b");
        client.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // With no history left, the same back step finishes the activity.
        client.goToPreviousPage(null);
        assertTrue(client.isFinishing());
    }
}
