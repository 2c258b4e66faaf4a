/*
 * Drives the client search screen under Robolectric with four clients stored locally: three in
 * project 7 and one, id 3001, in project 9. The search description given to the screen names
 * project 7. The tests cover the hint and local suggestions, searches started by the keyboard's
 * search key or a tap on the field's icon, the actions each result row offers, and where a tapped
 * result leads on normal and large screens. Searches finish asynchronously, so shownResults waits
 * on the progress view before any list is read.
 */
package com.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braretro.activities.ClientDetailsActivity;
import com.braretro.activities.SearchActivity;
import com.braretro.activities.WebClientActivity;
import com.braretro.customviews.CustomEditText;
import com.braretro.db.DBSourceAccess;
import com.braretro.dto.BmbyClient;
import com.braretro.ui.adapters.PlacesAutoCompleteAdapter;
import com.braretro.utilities.AppSettings;
import com.braretro.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
    /**
     * Screen under test plus its search field and result list, all rebuilt before every test.
     */
    private SearchActivity search;
    private CustomEditText field;
    private ListView results;

    @Before
    public void setUp() throws Exception
    {
        AppHarness.freshApp();
        AppSettings.getSharedInstance().setUserId("101");
        List<BmbyClient> synced = new ArrayList<BmbyClient>();
        synced.add(client(2001, 7, "Noa", "Levi"));
        synced.add(client(2002, 7, "Avi", "Mizrahi"));
        synced.add(client(2003, 7, "Anat", "Shalev"));
        synced.add(client(3001, 9, "Andrew", "Green"));
        // The batch insert must succeed, or the suggestion checks would run against an empty
        // store.
        assertTrue(DBSourceAccess.getDBInstance().quickInsertClients(synced));

        // The extra describes the search: its PlaceHolder becomes the field hint, and its Project
        // limits suggestions to project 7.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("CommitSearchResponse",
                "{\"Type\":\"client\",\"Method\":\"SearchClients\",\"PlaceHolder\":\"Client name\",\"FullSearch\":1,\"Company\":0,\"Project\":7}");
        // Giving the window focus and idling the main looper for 100 ms lets the screen finish
        // starting before a test begins.
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().windowFocusChanged(true).get();
        field = (CustomEditText) search.findViewById(R.id.search_text);
        results = (ListView) search.findViewById(R.id.search_results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Every helper client has type client and the same u value. No phone, address or company is
     * set, so those shown in result rows do not come from these stored rows.
     */
    private static BmbyClient client(long id, long project, String first, String last)
    {
        BmbyClient client = new BmbyClient();
        client.c = id;
        client.p = project;
        client.f = first;
        client.l = last;
        client.t = "client";
        client.u = 1764000000;
        return client;
    }

    /** Waits for the search that is under way, then for the list to be drawn. */
    private List<String> shownResults() throws Exception
    {
        // A search must already be running when this is called. Checking the visible progress view
        // first keeps a search that never started from passing as an empty list.
        assertEquals(View.VISIBLE, search.view_progress.getVisibility());
        assertTrue(AppHarness.waitFor(() -> search.view_progress.getVisibility() == View.GONE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> names = new ArrayList<String>();
        // Rows are built straight from the adapter so every result is read, not only those laid
        // out. The check on child 0 then confirms the list really drew the adapter's first row.
        for (int i = 0; i < results.getAdapter().getCount(); i++)
        {
            View row = results.getAdapter().getView(i, null, results);
            names.add(((TextView) row.findViewById(R.id.item_fullname)).getText().toString());
        }
        if (!names.isEmpty())
        {
            assertEquals(names.get(0), ((TextView) results.getChildAt(0).findViewById(R.id.item_fullname)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the view with the given id inside a result row and returns the activity that click
     * started, or null when none did. getNextStartedActivity also takes it off the queue, so the
     * next tap sees only its own.
     */
    private Intent tap(View row, int id)
    {
        row.findViewById(id).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void typingSuggestsSyncedClientsOfTheProjectAndPickingOneSearchesIt() throws Exception
    {
        assertEquals("Client name", field.getHint().toString());
        field.requestFocus();
        // Typing "an" matches clients 2003 and 3001 by name, yet only one suggestion comes back,
        // because 3001 is in project 9.
        field.setText("an");
        PlacesAutoCompleteAdapter suggestions = (PlacesAutoCompleteAdapter) field.getAdapter();
        assertEquals(1, suggestions.getCount());
        assertEquals("Anat Shalev", suggestions.getItem(0).title.toString());
        View row = suggestions.getView(0, null, results);
        assertEquals("Anat Shalev", ((TextView) row.findViewById(R.id.ac_display)).getText().toString());
        // The host keeps its windows hidden from the field's own filter result, so the test opens
        // the drop-down the field would show.
        field.showDropDown();
        assertTrue(field.isPopupShowing());

        // Picking the row copies its title into the field and starts a search for it, which must
        // return only that client.
        field.getOnItemClickListener().onItemClick(null, row, 0, 0);
        assertEquals("Anat Shalev", field.getText().toString());
        assertEquals(List.of("Anat Shalev"), shownResults());
    }

    @Test
    public void theSearchKeyAndTheSearchIconSearchTheServer() throws Exception
    {
        field.setText("levi");
        // The keyboard's search action searches for the typed name and finds only client 2001.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("Noa Levi"), shownResults());

        // The second query is part of a phone number. None of the stored clients has a phone, so
        // matching 2003 relies on the search answer, not the local rows.
        field.setText("052-765");
        long now = SystemClock.uptimeMillis();
        // The touch lands a fixed distance in from the field's top-right corner, where the search
        // icon is expected, and ACTION_DOWN alone starts the search.
        int x = field.getWidth() - 13 - 10;
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 13 + 10, 0));
        assertEquals(List.of("Anat Shalev"), shownResults());

        // A query that matches nobody still shows and hides the progress view, and it yields an
        // empty list.
        field.setText("nobody");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of(), shownResults());
    }

    @Test
    public void eachResultRowHandsOffAndSetsItsOwnAlarm() throws Exception
    {
        field.setText("i");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The three project 7 clients come back in this order, so child 0 is client 2001.
        assertEquals(List.of("Noa Levi", "Avi Mizrahi", "Anat Shalev"), shownResults());
        View noa = results.getChildAt(0);

        // The call, SMS and address views of that row start dial, message and navigation intents
        // built from its phone and address.
        assertEquals("tel:050-1234567", tap(noa, R.id.item_phone_call).getData().toString());
        assertEquals("smsto:050-1234567", tap(noa, R.id.item_send_sms).getData().toString());
        Intent map = tap(noa, R.id.item_address_container);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=12 Herzl St, Haifa&navigate=yes", Uri.decode(map.getData().toString()));
        // The second row hides its SMS button.
        assertEquals(View.INVISIBLE, results.getChildAt(1).findViewById(R.id.item_send_sms).getVisibility());
        // Passing row 0's view as the convert view for position 1 checks that getView resets the
        // alert view when it recycles a row.
        View reused = results.getAdapter().getView(1, results.getAdapter().getView(0, null, results), results);
        assertEquals("a reused row keeps no alert of the client before", View.GONE, reused.findViewById(R.id.first_alert).getVisibility());

        // The options curtain starts hidden. The open button shows it at translation 0, and the
        // close button hides it again.
        View curtain = noa.findViewById(R.id.searchOptionWindow);
        assertEquals(View.INVISIBLE, curtain.getVisibility());
        noa.findViewById(R.id.item_open_window).performClick();
        assertEquals(View.VISIBLE, curtain.getVisibility());
        assertEquals("an opened curtain is in view", 0f, curtain.getTranslationX(), 0f);
        noa.findViewById(R.id.item_close_curtain).performClick();
        assertEquals(View.INVISIBLE, curtain.getVisibility());
        // A fling from left to right at the row's vertical middle opens the curtain, and the
        // reverse fling closes it. Neither fling counts as a tap that starts an activity.
        float y = noa.getTop() + noa.getHeight() / 2f;
        AppHarness.fling(results, y, 20, results.getWidth() - 20);
        assertEquals(View.VISIBLE, curtain.getVisibility());
        AppHarness.fling(results, y, results.getWidth() - 20, 20);
        assertEquals(View.INVISIBLE, curtain.getVisibility());
        assertEquals("a swipe is no tap on the row", null, shadowOf(search).getNextStartedActivity());

        // The meeting and task buttons both open WebClientActivity with the row's client id and an
        // address holding the TaskEdit.php template, %s placeholder included.
        for (int id : new int[] { R.id.item_set_meeting, R.id.item_set_task })
        {
            Intent task = tap(noa, id);
            assertEquals(WebClientActivity.class.getName(), task.getComponent().getClassName());
            assertEquals("2001", task.getStringExtra("clientId"));
            assertTrue(task.getStringExtra("url").contains("TaskEdit.php?ClientID=%s"));
        }

        // Each pass opens the shared alert dialog from a different row, gives it a title, saves it
        // and reads the next scheduled alarm. Finding 2002 on the second pass shows each row
        // schedules its own alarm, carrying its own id, project 7 and type client.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) search.getSystemService(Context.ALARM_SERVICE));
        int row = 0;
        for (String id : new String[] { "2001", "2002" })
        {
            results.getChildAt(row++).findViewById(R.id.item_set_alarm).performClick();
            assertTrue(Utils.mSetAlertDialog.isShowing());
            Utils.mSetAlertDialog.setAlertTitle.setText("Call back " + id);
            Utils.mSetAlertDialog.save.performClick();
            Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
            assertEquals("Call back " + id, alarm.getStringExtra("alarmTitle"));
            assertEquals("7", alarm.getStringExtra("projectId"));
            assertEquals("client", alarm.getStringExtra("type"));
            assertEquals(id, alarm.getStringExtra("id"));
        }
    }

    @Test
    public void tappingAResultOpensTheClientsDetails() throws Exception
    {
        // The details screen opens only after the click returns, so the test waits for the started
        // activity. The client JSON it carries includes a company_name that the stored row never
        // had.
        field.setText("shalev");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("Anat Shalev"), shownResults());
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertTrue(AppHarness.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null));
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(ClientDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("client").contains("\"company_name\":\"Shalev Tech\""));
    }

    @Test
    @Config(qualifiers = "large")
    public void onATabletAResultOpensTheClientsPage() throws Exception
    {
        // Under the large-screen qualifier, the same tap opens the client's web page instead, with
        // client id 2003. It is already started when the click returns.
        field.setText("shalev");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("Anat Shalev"), shownResults());
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(WebClientActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("2003", page.getStringExtra("clientId"));
    }
}
