/*
 * Client search screen configured by a JSON CommitSearchResponse from the intent, whose project,
 * type and placeholder set up the field and the results. Each edit reloads suggestions from the
 * local database by keyword and project. Picking a suggestion, the keyboard's search action or a
 * tap on the field's drawable starts a server search. search and openClient each run one blocking
 * HTTP call on a new thread through the inherited client, then use runOnUiThread to hand back the
 * outcome and hide view_progress. A tapped result opens the web client page on tablets and the
 * details screen otherwise.
 */
package com.braretro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braretro.R;
import com.braretro.customviews.CustomEditText;
import com.braretro.customviews.SwipeListView;
import com.braretro.db.DBSourceAccess;
import com.braretro.dto.BmbyClient;
import com.braretro.dto.BmbyClientsInfoRequest;
import com.braretro.dto.BmbySearchClientsRequest;
import com.braretro.dto.BmbySearchClientsResponseTemp;
import com.braretro.dto.PushData_SearchClients;
import com.braretro.jokey.dto.CommitSearchResponse;
import com.braretro.ui.adapters.PlacesAutoCompleteAdapter;
import com.braretro.ui.adapters.SearchListResultsAdapter;
import com.braretro.ui.adapters.models.ACSearchItem;
import com.braretro.utilities.AppSettings;
import com.braretro.utilities.Debug;
import com.braretro.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.simpleframework.xml.core.Persister;

/**
 * Client search opened by the portal's commit-search event: suggests synced clients while the
 * user types, searches the server, and lists the results with their actions.
 */
public class SearchActivity extends BaseActivity
{
    private static final String TAG = "SearchActivity";

    private CommitSearchResponse commitSearch;
    private CustomEditText searchText;
    private PlacesAutoCompleteAdapter suggestionsAdapter;
    private SearchListResultsAdapter resultsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initControls();
        // The intent must carry this extra, since every later step reads commitSearch.
        commitSearch = new Gson().fromJson(getIntent().getStringExtra("CommitSearchResponse"), CommitSearchResponse.class);

        searchText = (CustomEditText) findViewById(R.id.search_text);
        searchText.setHint(commitSearch.PlaceHolder);
        // The adapter starts empty and is refilled by showSuggestions on each text change.
        suggestionsAdapter = new PlacesAutoCompleteAdapter(this, R.layout.search_autocomplete_item, new ArrayList<ACSearchItem>());
        searchText.setAdapter(suggestionsAdapter);
        // Suggestions are set on onTextChanged, before the field filters them on afterTextChanged.
        searchText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Fires for every edit, including the setText after a pick, and queries the
                // database on the UI thread each time.
                showSuggestions(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        searchText.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The title is a SpannableString; toString drops its spans before it becomes the
                // search text.
                String picked = suggestionsAdapter.getItem(position).title.toString();
                // Passing false sets the text without filtering, so the drop-down does not reopen
                // for the picked name.
                searchText.setText(picked, false);
                search(picked);
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Other IME actions return false so the framework's default handling for them
                // still runs.
                if (actionId != EditorInfo.IME_ACTION_SEARCH)
                {
                    return false;
                }
                search(v.getText().toString());
                return true;
            }
        });
        searchText.setDrawableClickListener(new CustomEditText.DrawableClickListener()
        {
            @Override
            public void onClick(DrawablePosition target)
            {
                // The tapped drawable's position is ignored, so a tap on any drawable searches the
                // current text.
                search(searchText.getText().toString());
            }
        });

        SwipeListView resultsList = (SwipeListView) findViewById(R.id.search_results);
        // The project, as a string, and the type are the same pair openClient sends with its info
        // request.
        resultsAdapter = new SearchListResultsAdapter(this, resultsList, String.valueOf(commitSearch.Project), commitSearch.Type);
        resultsList.setAdapter(resultsAdapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openClient(resultsAdapter.getItem(position));
            }
        });
    }

    public void goToPreviousPage(View v)
    {
        finish();
    }

    private void showSuggestions(String keyword)
    {
        ArrayList<ACSearchItem> items = new ArrayList<ACSearchItem>();
        // A null result from the database counts as no matches, leaving the suggestion list empty.
        List<BmbyClient> clients = DBSourceAccess.getDBInstance().getAllClientsByKeyWord(keyword, commitSearch.Project);
        if (clients != null)
        {
            for (BmbyClient client : clients)
            {
                items.add(new ACSearchItem(new SpannableString(client.fullname()), client.t));
            }
        }
        // The field's filter reads the adapter's own list; the rows show the items given to addItems.
        suggestionsAdapter.clear();
        suggestionsAdapter.addAll(items);
        suggestionsAdapter.addItems(items);
    }

    private void search(String text)
    {
        // Closing the drop-down first keeps suggestions from covering the results that arrive
        // later.
        searchText.dismissDropDown();
        showView(view_progress);
        final BmbySearchClientsRequest request = new BmbySearchClientsRequest(AppSettings.getSharedInstance().getUserId(), text, commitSearch);
        request.id = "";
        new Thread()
        {
            public void run()
            {
                // found is filled on the worker thread and read only inside the runOnUiThread
                // step; after any failure it is still empty, which clears the old results.
                final ArrayList<BmbySearchClientsResponseTemp> found = new ArrayList<BmbySearchClientsResponseTemp>();
                try
                {
                    Response response = client.newCall(request.getRequest()).execute();
                    String responseString = response.body().string();
                    Debug.printDebagServiceResponse("Response String (SearchClients) :\n " + responseString);
                    // The reply is XML whose SearchClients element carries a status and a JSON
                    // string of rows; false turns off strict mode, so elements with no matching
                    // field are skipped.
                    PushData_SearchClients searchResponse = new Persister().read(PushData_SearchClients.class, responseString, false);
                    // Any status other than success leaves found empty, which shows as no results.
                    if (searchResponse.SearchClients.status.equals("success"))
                    {
                        List<BmbySearchClientsResponseTemp> rows = new Gson().fromJson(searchResponse.SearchClients.response,
                                new TypeToken<List<BmbySearchClientsResponseTemp>>() {}.getType());
                        for (BmbySearchClientsResponseTemp row : rows)
                        {
                            // Rows that fail validateClient are dropped before display.
                            if (row.validateClient())
                            {
                                found.add(row);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "SearchClients: " + e);
                }
                // Runs after success and after a caught failure alike, so the spinner is hidden
                // and the list replaced in both cases.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        hideView(view_progress);
                        // Old rows are cleared first, so a new search replaces the list rather
                        // than appending to it.
                        resultsAdapter.clearItems();
                        resultsAdapter.addClients(found);
                    }
                });
            }
        }.start();
    }

    /**
     * Opens the client as an alarm does: the web client page on a tablet, else the details screen
     * with the client's info from the server.
     */
    private void openClient(BmbySearchClientsResponseTemp row)
    {
        // On a tablet no server call is made; the web page opens at once.
        if (Utils.CompatibilityUtil.isTablet(this))
        {
            Intent tabletIntent = new Intent(this, WebClientActivity.class);
            // The id is sent as text, next to a URL that still holds its %s.
            tabletIntent.putExtra("clientId", "" + row.id);
            tabletIntent.putExtra("url", "https://www.crm-portal.example/clients/Client.php?ClientID=%s&PageC=1");
            startActivity(tabletIntent);
            return;
        }
        showView(view_progress);
        // Project and type come from the commit-search event, as for the results adapter.
        final BmbyClientsInfoRequest request = new BmbyClientsInfoRequest(String.valueOf(commitSearch.Project), commitSearch.Type, "" + row.id);
        new Thread()
        {
            public void run()
            {
                // Empty means no client; the UI step checks for it and opens nothing.
                String clientJson = "";
                try
                {
                    String responseStr = client.newCall(request.getRequest()).execute().body().string();
                    // Keeps the text between the tags; 10 is the length of "<response>", so
                    // "<a><response>{x}</response></a>" gives "{x}". With no closing tag, indexOf
                    // gives -1, substring throws, and clientJson stays empty.
                    clientJson = responseStr.substring(responseStr.indexOf("<response>") + 10, responseStr.indexOf("</response>"));
                }
                catch (Exception e)
                {
                    Log.e(TAG, "ClientInfo: " + e);
                }
                // A final copy is needed because the runnable cannot capture clientJson, which is
                // reassigned.
                final String json = clientJson;
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        hideView(view_progress);
                        // On an empty result the screen stays as it was, with only the spinner
                        // gone.
                        if (!json.isEmpty())
                        {
                            Intent intent = new Intent(SearchActivity.this, ClientDetailsActivity.class);
                            intent.putExtra("client", json);
                            startActivity(intent);
                        }
                    }
                });
            }
        }.start();
    }
}
