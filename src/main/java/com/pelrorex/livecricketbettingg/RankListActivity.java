/*
 * Loads a ranking list from the API and shows each entry through RankListAdapter. When the user's
 * own rank is "1", "2" or "3", it also shows a gold, silver or bronze cup. onCreate binds
 * rankAdapter to the rankItems list before calling loadRankList. addRankItems appends to that same
 * list and notifies the adapter, so the ListView redraws from the list it already holds. While the
 * list is empty, the no_record_found view is shown instead. The options menu hides the profile and
 * privacy items.
 */
package com.pelrorex.livecricketbettingg;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.pelrorex.livecricketbettingg.adapter.RankListAdapter;
import com.pelrorex.livecricketbettingg.network.ApiClient;
import com.pelrorex.livecricketbettingg.network.ResponseCallback;
import com.pelrorex.livecricketbettingg.util.ApiConstants;
import com.pelrorex.livecricketbettingg.util.MenuActions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankListActivity extends AppCompatActivity {
    Toolbar toolbar;
    MenuActions appActions;
    ApiClient apiRequester;
    ProgressBar loader;
    ListView rankListView;
    RankListAdapter rankAdapter;
    /**
     * This list is shared by reference with rankAdapter and is only ever appended to, so each
     * successful load adds entries after any already present.
     */
    List<JSONObject> rankItems = new ArrayList<JSONObject>();
    ImageView cupView;
    /**
     * Starts as "0", which matches none of the cup cases. It is replaced by the rank string from a
     * successful response.
     */
    String myRank = "0";

    /**
     * Appends each element of rankList in order. If one element is not an object, the
     * JSONException stops the loop but keeps the items already added. The adapter is still
     * notified because that call sits outside the try.
     */
    private void addRankItems(JSONArray rankList)
    {
        try {
            for (int a = 0; a < rankList.length(); a++) {
                JSONObject object = rankList.getJSONObject(a);
                rankItems.add(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rankAdapter.notifyDataSetChanged();
    }

    private void loadRankList()
    {
        loader.setVisibility(View.VISIBLE);
        // The URL is API_URL with action=RANK_LIST_ACTION added as a query parameter.
        String url = Uri.parse(ApiConstants.API_URL).buildUpon()
                .appendQueryParameter("action", ApiConstants.RANK_LIST_ACTION).build().toString();
        apiRequester.sendRequest(url, new ResponseCallback<JSONObject>() {
            @Override
            public void onError(VolleyError err) {
                loader.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(JSONObject data) {
                loader.setVisibility(View.GONE);

                try {
                    // Any status other than "success" leaves the list empty and the cup hidden. A
                    // missing data, rank or list key throws, and the exception is only printed.
                    if(data.getString("status").equals("success"))
                    {
                        JSONObject resultData = data.getJSONObject("data");
                        // myRank is set before list is read. A response without list therefore
                        // keeps the new myRank but skips both addRankItems and the cup.
                        myRank = resultData.getString("rank");
                        JSONArray rankList = resultData.getJSONArray("list");
                        addRankItems(rankList);

                        Log.d("devlog", "myRank "+myRank);
                        // Show a cup only for the top three ranks
                        switch(myRank) {
                            // The match is on exact strings: rank "2" selects the silver drawable
                            // and makes the cup visible, while any rank above "3" leaves it hidden
                            // as the layout set it.
                            case "1":
                                cupView.setImageResource(R.drawable.gold);
                                cupView.setVisibility(View.VISIBLE);
                                break;
                            case "2":
                                cupView.setImageResource(R.drawable.silver);
                                cupView.setVisibility(View.VISIBLE);
                                break;
                            case "3":
                                cupView.setImageResource(R.drawable.bronze);
                                cupView.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);
        appActions = new MenuActions(this);
        apiRequester = new ApiClient(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Rank List");

        loader = (ProgressBar) findViewById(R.id.loader);
        rankListView = (ListView) findViewById(R.id.rank_list);
        cupView = (ImageView) findViewById(R.id.cup);

        // The adapter receives the rankItems list itself, which is why addRankItems only needs to
        // call notifyDataSetChanged.
        rankAdapter = new RankListAdapter(this, rankItems);
        rankListView.setAdapter(rankAdapter);
        // While the adapter reports no items, the ListView shows this view in place of the list.
        rankListView.setEmptyView(findViewById(R.id.no_record_found));

        // This runs last, because its callbacks use loader, cupView and rankAdapter, which are all
        // assigned above.
        loadRankList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common, menu);
        // The profile and privacy entries of the shared common menu are hidden on this screen.
        menu.findItem(R.id.profile).setVisible(false);
        menu.findItem(R.id.privacy).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back, the other ids call into MenuActions, and unmatched ids go
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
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
