/*
 * Fetches a profile record from the API and shows its points and rank, with buttons that open the
 * points history or rank list screens or share the rank as text. onCreate looks up the views and
 * then calls loadProfile, whose response callback fills pointsView and rankView. shareRank reads
 * its values back from those same views, so sharing before a successful response sends whatever
 * text the views already hold. The options menu reuses the common menu with the profile and
 * privacy items hidden.
 */
package com.pelrorex.livecricketbettingg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pelrorex.livecricketbettingg.network.ApiClient;
import com.pelrorex.livecricketbettingg.network.ResponseCallback;
import com.pelrorex.livecricketbettingg.util.ApiConstants;
import com.pelrorex.livecricketbettingg.util.MenuActions;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity
{
    Toolbar toolbar;
    MenuActions appActions;
    ApiClient apiRequester;
    ProgressBar loader;
    TextView pointsView;
    Button pointHistoryButton;
    TextView rankView;
    Button rankListButton;
    Button shareRankButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Builds the request by adding action=PROFILE_ACTION as a query parameter to API_URL, shows
     * the loader and passes the URL to ApiClient; both the error and success callbacks hide the
     * loader again.
     */
    private void loadProfile()
    {
        String url = Uri.parse(ApiConstants.API_URL).buildUpon()
                .appendQueryParameter("action", ApiConstants.PROFILE_ACTION).build().toString();
        loader.setVisibility(View.VISIBLE);
        apiRequester.sendRequest(url, new ResponseCallback<JSONObject>() {
            @Override
            public void onError(VolleyError err) {
                loader.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(JSONObject data) {
                loader.setVisibility(View.GONE);
                try {
                    Log.d("devlog: getProfile", data.toString());
                    // Only a status of exactly "success" updates the views. A missing key or wrong
                    // type throws a JSONException, which is only printed, so the views keep their
                    // previous text.
                    if(data.getString("status").equals("success"))
                    {
                        JSONObject resultData = data.getJSONObject("data");
                        // Both values are read with getString and shown as text, so a numeric JSON
                        // value appears in its string form.
                        pointsView.setText(resultData.getString("points"));
                        rankView.setText(resultData.getString("rank"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void shareRank()
    {
        String myRank = rankView.getText().toString();
        String myPoints = pointsView.getText().toString();
        String data;

        String emoji = "\uD83C\uDFC6";
        data = emoji + " " + getString(R.string.app_name) + " "
                + emoji + "\n\n";
        data = data + "I am Playing " + getString(R.string.app_name)
                + ", *My Rank is : "+myRank+"* with *"+myPoints+" Points*" + "\n\n";
        data = data + "*Lets Play Betting from here* " + appActions.getAppLink();
        appActions.shareText(data, false);
    }

    /**
     * Turns off the collapsing layout's own title, so the toolbar shows the "Profile" title set in
     * onCreate.
     */
    private void hideCollapsingTitle()
    {
        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitleEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        appActions = new MenuActions(this);
        apiRequester = new ApiClient(this);
        // The preferences file is named after the package name from MenuActions, the same file
        // StartActivity opens.
        prefs = getSharedPreferences(appActions.getAppPackageName(), MODE_PRIVATE);
        prefsEditor = prefs.edit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Profile");

        // This must follow setContentView, because it looks up the collapsing toolbar in the
        // inflated layout.
        hideCollapsingTitle();

        loader = (ProgressBar) findViewById(R.id.loader);
        pointsView = (TextView) findViewById(R.id.points);
        shareRankButton = (Button) findViewById(R.id.share_rank);
        rankView = (TextView) findViewById(R.id.rank);
        pointHistoryButton = (Button) findViewById(R.id.point_history);
        rankListButton = (Button) findViewById(R.id.rank_list);

        // loadProfile uses loader, pointsView and rankView, so it must run after the lookups
        // above.
        loadProfile();

        pointHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, PointsHistoryActivity.class);
                startActivity(intent);
            }
        });

        shareRankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareRank();
            }
        });

        rankListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, RankListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common, menu);
        // The profile and privacy items are hidden on this screen; the remaining items are handled
        // in onOptionsItemSelected.
        menu.findItem(R.id.profile).setVisible(false);
        menu.findItem(R.id.privacy).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back, and any id not matched here goes to the superclass.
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
