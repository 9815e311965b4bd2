/*
 * Shows the user's points history as a plain list. onCreate sets up the toolbar with an up arrow
 * and builds the adapter, then loadPointsHistory requests the points_history action. Its callback
 * appends one two-line row per entry before refreshing the adapter. The up arrow goes back through
 * onBackPressed.
 */
package com.pelrorex.livecricketbettingg;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.pelrorex.livecricketbettingg.network.ApiClient;
import com.pelrorex.livecricketbettingg.network.ResponseCallback;
import com.pelrorex.livecricketbettingg.util.ApiConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's points entries: what each was earned for, and the points.
 */
public class PointsHistoryActivity extends AppCompatActivity {
    Toolbar toolbar;
    ApiClient apiRequester;
    ProgressBar loader;
    ListView pointsListView;
    /**
     * The adapter's backing list. Each row reads the title, a line break, then the points: a point
     * value of 20 gives "20 Points".
     */
    List<String> pointsRows = new ArrayList<String>();
    ArrayAdapter<String> pointsAdapter;

    private void loadPointsHistory()
    {
        loader.setVisibility(View.VISIBLE);
        String url = Uri.parse(ApiConstants.API_URL).buildUpon()
                .appendQueryParameter("action", ApiConstants.POINTS_HISTORY_ACTION).build().toString();
        apiRequester.sendRequest(url, new ResponseCallback<JSONObject>() {
            @Override
            public void onError(VolleyError err) {
                // An error only hides the loader, so the empty view stays visible.
                loader.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(JSONObject data) {
                loader.setVisibility(View.GONE);
                try {
                    // Only a success status adds rows. A missing title or point throws and is
                    // caught, and the rows added before it are kept.
                    if(data.getString("status").equals("success"))
                    {
                        JSONArray list = data.getJSONArray("data");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject entry = list.getJSONObject(i);
                            pointsRows.add(entry.getString("title") + "\n" + entry.getString("point") + " Points");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also runs after a caught exception, so partial results are shown.
                pointsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_history);
        apiRequester = new ApiClient(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow, whose android.R.id.home click onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Points History");

        loader = (ProgressBar) findViewById(R.id.loader);
        pointsListView = (ListView) findViewById(R.id.points_list);
        // Built before loadPointsHistory runs, because its callback notifies this adapter.
        pointsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, pointsRows);
        pointsListView.setAdapter(pointsAdapter);
        pointsListView.setEmptyView(findViewById(R.id.no_record_found));

        loadPointsHistory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
