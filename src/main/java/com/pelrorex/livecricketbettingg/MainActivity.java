/*
 * Shows the list of open predictions from the betting API and opens the right screen when a row is
 * tapped. onCreate builds the adapter over bettingRows and then calls loadBettingList. Its
 * callback fills bettingItems and bettingRows side by side and refreshes the adapter. A tap takes
 * the JSON item at the row's position, and openBettingItem picks the per-match or the tournament
 * screen from the item's type id, passing its fields as extras. The options menu hands each of its
 * items to MenuActions.
 */
package com.pelrorex.livecricketbettingg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.pelrorex.livecricketbettingg.network.ApiClient;
import com.pelrorex.livecricketbettingg.network.ResponseCallback;
import com.pelrorex.livecricketbettingg.util.ApiConstants;
import com.pelrorex.livecricketbettingg.util.MenuActions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists what can be predicted: each match's types 1-6 and the tournament's types 7-8.
 */
public class MainActivity extends AppCompatActivity {
    Toolbar toolbar;
    MenuActions appActions;
    ApiClient apiRequester;
    ProgressBar loader;
    ListView bettingListView;
    /**
     * Parsed items from the reply. The click listener looks them up by row position, so they must
     * be added in the same order as bettingRows.
     */
    List<JSONObject> bettingItems = new ArrayList<JSONObject>();
    /**
     * The texts the adapter shows, title and type name on two lines: a title with the type Team
     * Score gives the row "title", a line break, then "Team Score".
     */
    List<String> bettingRows = new ArrayList<String>();
    ArrayAdapter<String> bettingAdapter;

    private void loadBettingList()
    {
        // Both callbacks hide the loader again, so any reply ends the spinner.
        loader.setVisibility(View.VISIBLE);
        String url = Uri.parse(ApiConstants.API_URL).buildUpon()
                .appendQueryParameter("action", ApiConstants.BETTING_LIST_ACTION).build().toString();
        apiRequester.sendRequest(url, new ResponseCallback<JSONObject>() {
            @Override
            public void onError(VolleyError err) {
                // A network or parse failure only hides the loader; the list keeps what it had,
                // and the empty view stays up if nothing was loaded.
                loader.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(JSONObject data) {
                loader.setVisibility(View.GONE);
                try {
                    // A status other than success adds nothing. A missing key throws, is caught
                    // below and ends the loop at that item.
                    if(data.getString("status").equals("success"))
                    {
                        JSONArray list = data.getJSONArray("data");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            // The item and its row go in at the same index, so a shown row's
                            // position picks its JSON item in openBettingItem.
                            bettingItems.add(item);
                            bettingRows.add(item.getString("title") + "\n" + item.getString("batting_type_name"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the catch as well, so rows added before a failing item still appear.
                bettingAdapter.notifyDataSetChanged();
            }
        });
    }

    // Types 1-6 are predicted for one match, 7-8 for the whole tournament
    private void openBettingItem(JSONObject item) throws JSONException
    {
        // getInt also accepts a numeric string such as the "3" the API sends. A missing or
        // non-numeric id throws JSONException, which the click listener catches, so no screen
        // opens.
        int battingTypeId = item.getInt("batting_type_id");
        Intent intent;
        // Example: type 3 opens ParticipateActivity with the match id and tab. Type 8 opens the
        // tournament screen with its dates and two boolean flags instead.
        if (battingTypeId <= 6) {
            intent = new Intent(this, ParticipateActivity.class);
            intent.putExtra("match_id", item.getInt("match_id"));
            intent.putExtra("tab_type", item.getString("tab_type"));
        } else {
            intent = new Intent(this, ParticipateBestPerformanceActivity.class);
            intent.putExtra("start_date", item.getString("start_date"));
            intent.putExtra("end_date", item.getString("end_date"));
            intent.putExtra("remain_to_start", item.getBoolean("remain_to_start"));
            intent.putExtra("end_date_exceed", item.getBoolean("end_date_exceed"));
        }
        // Set after the branch, so both screens get the type id, name and reward.
        intent.putExtra("batting_type_id", battingTypeId);
        intent.putExtra("batting_type_name", item.getString("batting_type_name"));
        intent.putExtra("batting_type_reward", item.getInt("batting_type_reward"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appActions = new MenuActions(this);
        apiRequester = new ApiClient(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        loader = (ProgressBar) findViewById(R.id.loader);
        bettingListView = (ListView) findViewById(R.id.betting_list);
        // The adapter wraps bettingRows itself, so loadBettingList only adds to that list and
        // notifies. The adapter must exist before loadBettingList runs, because the reply calls
        // notifyDataSetChanged on it.
        bettingAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, bettingRows);
        bettingListView.setAdapter(bettingAdapter);
        // no_record_found shows while the adapter has no rows, for example before the reply
        // arrives or after a failed request.
        bettingListView.setEmptyView(findViewById(R.id.no_record_found));

        bettingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    openBettingItem(bettingItems.get(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Called last, once the loader, list and adapter that the callback touches are set.
        loadBettingList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known menu id runs its MenuActions action and returns true; any other id goes to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.help:
                appActions.openHelp();
                return true;
            case R.id.more_app:
                appActions.openMoreApps();
                return true;
            case R.id.privacy:
                appActions.openPrivacyPolicy();
                return true;
            case R.id.profile:
                appActions.openProfile();
                return true;
            case R.id.rate_app:
                appActions.rateApp();
                return true;
            case R.id.share_app:
                appActions.shareApp();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
