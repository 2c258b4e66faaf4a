/*
 * Screen opened when an alarm fires: it plays a bell sound, shows the alarm title in a dialog and,
 * on save, routes the user to the client. Its extras give either the client as a JSON string
 * ("clientInfo") or the projectId/type/id triple used to fetch it. On save, tablets go to the web
 * client page; otherwise a known client opens ClientDetailsActivity directly, and an unknown one
 * is first fetched by LoadClientInfo on a background thread, which hands the JSON back to the UI
 * thread. Every exit from the dialog stops the player and finishes the activity.
 */
package com.braretro.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.braretro.R;
import com.braretro.customviews.BmbyAlarmReceivedDialog;
import com.braretro.dto.BmbyClientsInfoRequest;
import com.braretro.dto.BmbyClientsInfoResponse;
import com.braretro.utilities.Debug;
import com.braretro.utils.Utils;
import com.google.gson.Gson;

import okhttp3.Response;

public class AlarmDummyActivity extends BaseActivity {

    /**
     * Created in onCreate and read by the click listeners and by the UI-thread runnable in
     * LoadClientInfo.
     */
    BmbyAlarmReceivedDialog alarmDialog;
    /**
     * Stays null when onCreate returns early for missing extras, which is why onDestroy checks it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Client JSON from the extras; the empty string means the client has to be fetched with
     * projectId, type and id.
     */
    private String clientInfo;
    private String alarmTitle;
    private String projectId;
    private String type;
    private String id;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle savedPref = getIntent().getExtras();
        // Without extras nothing is set up: no sound, no dialog, and the activity stays open
        // empty.
        if(savedPref == null || savedPref.isEmpty())
        {
            return;
        }
        try
        {
            // Defaults to "" so the isEmpty checks below never see null.
            clientInfo = savedPref.getString("clientInfo", "");
            // The three lookup keys are read only when no client JSON came in, so they stay null
            // otherwise and are used only by LoadClientInfo.
            if (clientInfo.isEmpty())
            {
                projectId = savedPref.getString("projectId", "");
                type = savedPref.getString("type", "");
                id = savedPref.getString("id", "");

            }
            // Called before the dialog is built, so the base controls (such as the progress view
            // used by save) exist first.
            initControls();
            // Every path that leaves the dialog stops and releases the player before finishing;
            // onDestroy releases it however else the screen ends.
            mediaPlayer = MediaPlayer.create(this, R.raw.astralaudio_bell_notification);
            mediaPlayer.start();
            // Falls back to the app's default alert title when the alarm carried none.
            alarmTitle = savedPref.getString("alarmTitle", getResources().getString(R.string.set_alert_default_title));
            alarmDialog = new BmbyAlarmReceivedDialog(this);
            alarmDialog.show();
            // The dialog must be shown before its title view is written, since its views are used
            // right after show().
            alarmDialog.msgDisplay.setText(alarmTitle);
            alarmDialog.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alarmDialog.dismiss();
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    finish();
                }
            });
            alarmDialog.save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tablets skip the details screen and open the web client page whatever form
                    // the client came in.
                    if(Utils.CompatibilityUtil.isTablet(AlarmDummyActivity.this))
                    {
                        Intent tabletIntent = new Intent(AlarmDummyActivity.this, WebClientActivity.class);
                        // Client JSON carries the client's id; without it the id came in the extras.
                        tabletIntent.putExtra("clientId", clientInfo.isEmpty() ? id : String.valueOf(new Gson().fromJson(clientInfo, BmbyClientsInfoResponse.class).id));
                        // The url holds a %s placeholder and is sent next to the clientId extra.
                        tabletIntent.putExtra("url", "https://www.crm-portal.example/clients/Client.php?ClientID=%s&PageC=1");
                        startActivity(tabletIntent);
                        alarmDialog.dismiss();
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        finish();
                        return;
                    }
                    // A client already known as JSON is handed straight to the details screen,
                    // with no network call.
                    if(!clientInfo.isEmpty())
                    {
                        Log.e("AlarmDummyActivity", "ClientDetailsActivity runOnUiThread");
                        Intent i = new Intent(AlarmDummyActivity.this, ClientDetailsActivity.class);
                        i.putExtra("client", clientInfo);
                        startActivity(i);

                        alarmDialog.dismiss();
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        finish();
                        return;
                    }
                    // The progress view stays visible until a fetch succeeds; it is hidden only on
                    // the success path in LoadClientInfo.
                    showView(view_progress);
                    LoadClientInfo();
                }
            });

            Toast.makeText(AlarmDummyActivity.this, "Alarm received!", Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            // Any failure while reading extras or building the dialog is logged and swallowed,
            // leaving the activity open.
            Debug.printDebagServiceResponse("AlarmDummyActivity " + e);

        }

    }


    /**
     * Fetches the client on a new thread and retries up to five times; the first response holding
     * a non-empty body between the response tags opens ClientDetailsActivity with that JSON on the
     * UI thread. If every attempt fails, the thread ends without touching the UI, so the dialog
     * and progress view stay as they are.
     */
    public void LoadClientInfo()
    {
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {

                // Counted before each request, so a failed HTTP status, a thrown network error and
                // an unusable body each use up one of the five tries.
                int attempts = 0;

                while (attempts < 5)
                {
                    attempts++;
                    // A fresh request object is built per attempt from the same projectId, type
                    // and id.
                    BmbyClientsInfoRequest clientInfoRequest = new BmbyClientsInfoRequest(projectId, type, id);
                    Debug.printDebagServiceResponse("clientInfoRequest Params: " + clientInfoRequest);
                    try
                    {
                        // execute() blocks, which is why this runs off the UI thread; an
                        // IOException here is caught below and the loop tries again.
                        Response response = client.newCall(clientInfoRequest.getRequest()).execute();
                        // Non-2xx responses are closed so the connection is freed, then the next
                        // attempt runs.
                        if (!response.isSuccessful())
                        {
                            response.close();
                            continue;
                        }

                        String responseStr = response.body().string();
                        Debug.printDebagServiceResponse("Response String (ClientInfo) :\n " + responseStr);
                        try {
                            // The offset 10 is the length of "<response>", so the slice starts
                            // just after the opening tag; e.g. "<response>{..}</response>" gives
                            // "{..}". A missing closing tag makes the end -1 and substring throws,
                            // which the inner catch turns into another attempt.
                            final String jsonString = responseStr.substring(responseStr.indexOf("<response>") + 10, responseStr.indexOf("</response>"));
                            // An empty body between the tags is not used and the loop retries.
                            if (!jsonString.isEmpty())
                            {
                                // Starting the activity and changing views must happen on the UI
                                // thread, so the JSON is posted there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {

                                    try
                                    {
                                        Log.i("AlarmDummyActivity", "ClientDetailsActivity runOnUiThread");
                                        Intent i = new Intent(AlarmDummyActivity.this, ClientDetailsActivity.class);
                                        i.putExtra("client", jsonString);
                                        startActivity(i);
                                        // Hides the progress view shown by the save click before
                                        // the dialog is dismissed and the screen finishes.
                                        hideView(view_progress);
                                        alarmDialog.dismiss();

                                        mediaPlayer.stop();
                                        mediaPlayer.release();
                                        finish();
                                    }
                                    catch (Exception ex)
                                    {
                                        Log.e("AlarmDummyActivity", "ClientDetailsActivity runOnUiThread: \n" + ex.getMessage());
                                    }

                                    }
                                });
                                // stop retrying once the client info has been received
                                attempts = 99;
                            }
                        } catch (Exception e) {
                            // A parse failure does not stop the loop; the next attempt runs.
                            e.printStackTrace();
                        }
                    }
                    catch (Exception e)
                    {
                        // Network or body-reading errors are caught here and count as a used
                        // attempt.
                        e.printStackTrace();
                    }
                }
            }
        };
        // The thread is not kept or joined; it runs until it succeeds or uses its five attempts.
        thread.start();
    }

    @Override
    protected void onDestroy()
    {
        // The player is null when onCreate returned early for missing extras.
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

}
