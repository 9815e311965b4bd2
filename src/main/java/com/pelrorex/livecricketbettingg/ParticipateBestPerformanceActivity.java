/*
 * Runs the screen for a tournament-wide best-player contest: the user picks one player from one of
 * ten team lists, submits that pick, and later may edit it and see the result. onCreate reads the
 * intent extras, binds the views and calls fetchParticipationData. Its success handler stores the
 * reply's JSON objects in fields and, from the is_participated and is_allow flags, shows one of
 * three views: the closed-time view, the player picker, or the recorded choice with its result.
 * The ten spinner listeners share the selectedTeamId, selectedPlayerId and name fields, which
 * submitSelection posts. The show methods read the JSON fields, so they only work after a
 * successful fetch has set them.
 */
package com.pelrorex.livecricketbettingg;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.pelrorex.livecricketbettingg.network.ApiClient;
import com.pelrorex.livecricketbettingg.network.ResponseCallback;
import com.pelrorex.livecricketbettingg.util.ApiConstants;
import com.pelrorex.livecricketbettingg.util.MenuActions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticipateBestPerformanceActivity extends AppCompatActivity {

    /*  UI Elements  */
    Toolbar toolbar;
    /**
     * Made visible when a request starts and hidden again in each of that request's callbacks.
     */
    ProgressBar loader;
    /**
     * Shown on a network failure, a status other than "success", or a JSON error. Nothing in this
     * class hides it again.
     */
    CardView errorSection;
    /**
     * Shown when participation is not allowed yet or any more, and also when the end countdown
     * finishes for a user who has not participated.
     */
    CardView timeSection;
    /**
     * Holds the contest-over or opens-soon text chosen by showTimeSection, or set by the end
     * countdown's finish.
     */
    TextView timeMessage;

    /**
     * Visible only in the before-start case, where the four dials count down to
     * participation_start.
     */
    LinearLayout timerSectionLayout;
    /**
     * Both countdowns write these dials. The end countdown sets only hours, minutes and seconds,
     * so the days dial keeps its previous value.
     */
    ArcProgress timerDays, timerHours, timerMinutes, timerSeconds;
    /**
     * Card that shows the stored or just-submitted team and player, either from showUserChoice or
     * after a successful submit.
     */
    CardView userSelectionSection;
    TextView userChoiceTitle;
    TextView choiceTeamNameText;
    TextView choicePlayerNameText;
    LinearLayout choicePlayerLayout;
    /**
     * Row holding the ten team names above the spinners. showPlayersSection makes it visible.
     */
    LinearLayout highestRunTournamentLayout;
    /**
     * Set to the runs text for betting type 7 and the wickets text for type 8. Any other type
     * keeps the layout's text.
     */
    TextView highestRunLabel;
    /**
     * The team name views follow the same order as the ten spinners, so team N's name sits with
     * playerSpinnerN.
     */
    TextView team1TextView;
    TextView team2TextView;
    TextView team3TextView;
    TextView team4TextView;
    TextView team5TextView;
    TextView team6TextView;
    TextView team7TextView;
    TextView team8TextView;
    TextView team9TextView;
    TextView team10TextView;
    /**
     * Visible only while the end countdown is running. It is hidden in onFinish.
     */
    CardView participationEndSection;
    /**
     * Holds the player picker. It is shown by showPlayersSection and hidden after a successful
     * submit, or when time runs out for a user who has not participated.
     */
    CardView bettingSection;
    TextView participationEndText;

    /**
     * In every spinner, position 0 is the "select player" prompt and positions 1..n are that
     * team's players in reply order.
     */
    Spinner playerSpinner1, playerSpinner2, playerSpinner3, playerSpinner4, playerSpinner5, playerSpinner6, playerSpinner7, playerSpinner8, playerSpinner9, playerSpinner10;

    // Map for each spinner to store player IDs
    HashMap<Integer, String> spinner1PlayerIds, spinner2PlayerIds, spinner3PlayerIds, spinner4PlayerIds,
            spinner5PlayerIds, spinner6PlayerIds, spinner7PlayerIds, spinner8PlayerIds, spinner9PlayerIds, spinner10PlayerIds;

    // Declare Button for “Edit” functionality
    Button editChoiceButton;
    /**
     * Calls submitSelection, which rejects the tap while no player is picked.
     */
    Button participateButton;

    /**
     * Result card. It becomes visible only when best_players in the reply has at least one key.
     */
    CardView resultSection;
    LinearLayout resultDeclareLayout;
    LinearLayout resultHighRunWicketSection;
    TextView resultHighRunWicketTitle;
    TextView resultHighRunWicketScore;
    TextView resultHighRunWicketPlayerName;
    CardView greetingSection;
    TextView greetingMessage;
    TextView resultMessage;

    /**
     * Shown only for a "win" result. The points text is filled in for every result.
     */
    LinearLayout pointSection;
    TextView pointsText;

    /*  Required for intent   */
    int matchId;
    /**
     * Sent with both requests. It also picks the wording: 7 means runs, and in the result view any
     * other value means wickets.
     */
    int battingTypeId;
    /**
     * Read from the intent before initViews runs, because initViews uses it as the toolbar title.
     */
    String battingTypeName;
    int battingTypeReward;

    // Data extracted from response
    JSONObject responseData;
    /**
     * Holds the string flags is_allow, is_before, is_after and is_contest_over. Each is read with
     * Boolean.valueOf, so only "true" in any letter case counts as true.
     */
    JSONObject allowedToParticipate;

    // Data
    boolean remainToStart;
    boolean endDateExceed;
    String startDate;
    String endDate;
    /**
     * The user's recorded pick: id, team_name, player_name, allow_to_edit and result. A successful
     * submit replaces it with the object from that reply.
     */
    JSONObject participationDetails;
    /**
     * Only its end_date is read, by startEndCountdown.
     */
    JSONObject contestDetails;
    /**
     * An empty object means no result is declared yet, and showHighestRunResult then shows
     * nothing.
     */
    JSONObject bestPlayers;
    JSONObject pointsDetails;
    /**
     * Set from the fetch reply and set to true after a successful submit. It decides what the end
     * countdown hides when it finishes.
     */
    boolean isParticipated;
    /**
     * Stays 0 until showUserChoice or a submit reply sets it. It is posted as prediction_id on
     * every submit.
     */
    int predictionId;

    /**
     * Player arrays for each team, taken from all_players by showPlayersSection and passed to
     * populateSpinner.
     */
    JSONArray team1Players;
    JSONArray team2Players;
    JSONArray team3Players;
    JSONArray team4Players;
    JSONArray team5Players;
    JSONArray team6Players;
    JSONArray team7Players;
    JSONArray team8Players;
    JSONArray team9Players;
    JSONArray team10Players;

    int team1Id, team2Id, team3Id, team4Id, team5Id, team6Id, team7Id;
    int team8Id, team9Id, team10Id;
    /**
     * 0 means nothing is picked. submitSelection refuses to post while selectedPlayerId is 0.
     */
    int selectedTeamId;
    int selectedPlayerId;

    /**
     * Team names are compared with participationDetails' team_name to find which spinner holds the
     * stored pick.
     */
    String team1Name;
    String team2Name;
    String team3Name;
    String team4Name;
    String team5Name;
    String team6Name;
    String team7Name;
    String team8Name;
    String team9Name;
    String team10Name;

    /**
     * Copied into the choice card after a successful submit. The reply's own names are not used
     * there.
     */
    String selectedTeamName;
    String selectedPlayerName;
    /**
     * Each populateSpinner call allocates a new array, so an adapter built earlier keeps its own
     * items.
     */
    String spinnerItems[];
    /**
     * Last real position picked on any spinner. It is only logged.
     */
    int selectedIndex;
    /**
     * Holds whichever countdown was started last. onDestroy cancels it.
     */
    CountDownTimer countDownTimer;

    /** GENERAL */
    MenuActions menuActions;
    /**
     * Sends the fetch and submit requests and reports back through ResponseCallback.
     */
    ApiClient apiClient;

    /**
     * Scans the spinner's items in order and returns the first position whose text equals
     * playerName, ignoring letter case. For example, with the items ["Select player", "R. Kumar"]
     * and the name "r. kumar", it returns 1. A name that is not found returns the prompt position,
     * so the spinner shows no pick.
     */
    private int findPlayerIndex(Spinner spinner, String playerName) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(playerName)) {
                return i;
            }
        }
        return 0; // Default to the first item if the player is not found
    }

    /**
     * Attaches touch and selection listeners to one spinner. The listeners hold this spinner's id
     * map, team id and team name as they were when this was called. spinnerIndex chooses which
     * nine other spinners a real pick resets to 0, so at most one pick stays shown across all ten.
     */
    private void setupSpinnerSelection(final Spinner spinner, final int spinnerIndex, final HashMap<Integer, String> playerIds, final int teamId, final String teamName) {
        // One flag per spinner, held in a one-element array so the anonymous listeners can change
        // it. Any touch sets it, even one that opens and dismisses the dropdown without a pick.
        final boolean touched[] = {false};

        spinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touched[0] = true;
                // Returning false lets the spinner still handle the touch itself and open its
                // dropdown.
                return false;
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("appLog", "position : " + position);
                // When a player is selected, store corresponding ID
                if (position != 0) {
                    touched[0] = false;
                    selectedIndex = position;
                    // Turns the chosen position into the stored id string and parses it. For
                    // example, position 3 gives the id of the team's third player. A non-numeric
                    // id throws NumberFormatException, which is not caught here.
                    selectedPlayerId = Integer.parseInt(playerIds.get(position));
                    selectedPlayerName = parent.getItemAtPosition(position).toString();
                    selectedTeamId = teamId;
                    selectedTeamName = teamName;

                    // Resets the other spinners to the prompt. When a reset changes a spinner,
                    // that spinner reports position 0 to its own listener, which skips this branch
                    // and reaches only the clear check below.
                    if (spinnerIndex == 1) {
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                    } else if (spinnerIndex == 2) {
                        playerSpinner1.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                    } else if (spinnerIndex == 3) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                    } else if (spinnerIndex == 4) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                    } else if (spinnerIndex == 5) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                    } else if (spinnerIndex == 6) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                    } else if (spinnerIndex == 7) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                    } else if (spinnerIndex == 8) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                    } else if (spinnerIndex == 9) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner10.setSelection(0);
                    } else if (spinnerIndex == 10) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                    }
                }

                // A position-0 event on a spinner that was touched but never given a real pick
                // clears the held selection when it is this spinner's team's. A reset fired by a
                // pick on another spinner leaves that pick alone. A real pick resets the flag
                // first, so it is never cleared by its own event.
                if (touched[0] && selectedTeamId == teamId) {
                    selectedPlayerId = 0;
                    selectedPlayerName = "";
                    selectedTeamId = 0;
                    selectedTeamName = "";
                }

                // Logged for every event, including the position-0 events caused by resets and by
                // new adapters.
                Log.d("appLog", "selectedIndex : " + selectedIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clears all four shared pick fields, so a submit is refused until a new real pick
                // is made.
                Log.d("appLog", "onNothingSelected");
                selectedPlayerId = 0;
                selectedPlayerName = "";
                selectedTeamId = 0;
                selectedTeamName = "";
            }
        });
    }


    /**
     * Builds the item list with the prompt at index 0 and player names at 1..n, and records each
     * id under that same index so the listener can look up a position directly. For example,
     * players [{id:"11",name:"X"},{id:"12",name:"Y"}] give the items [prompt, "X", "Y"] and the
     * ids {1:"11", 2:"12"}. Setting the new adapter also resets the spinner to position 0.
     */
    private void populateSpinner(Spinner spinner, JSONArray players, HashMap<Integer, String> ids) {
        int count = players.length();
        spinnerItems = new String[count + 1];
        spinnerItems[0] = getString(R.string.select_player);

        // Runs from 1 to length inclusive and reads entry i - 1, keeping list positions one ahead
        // of array indexes.
        for (int i = 1; i < players.length() + 1; i++) {
            try {
                JSONObject obj = players.getJSONObject(i - 1);
                spinnerItems[i] = obj.getString("name");
                // put overwrites any key left from an earlier call, so rebuilding with the same
                // team keeps the map in step with the spinner.
                ids.put(i, obj.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both overrides color the text with colorPrimary. The cast to TextView holds because both
        // platform layouts used here have a single TextView as their root.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, spinnerItems) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTextColor(getResources().getColor(R.color.colorPrimary)); // Set color for dropdown items

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTextColor(getResources().getColor(R.color.colorPrimary)); // Set color for selected item
                return view;
            }
        };

        // Gives the open list the platform dropdown row layout, while the closed spinner uses
        // simple_spinner_item.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Binds every view and creates the ten id maps. It must run after setContentView and before
     * any populateSpinner call, which writes into these maps. getSupportActionBar is non-null here
     * because setSupportActionBar was just given a toolbar.
     */
    private void initViews() {

        // Initialize the Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Set up the toolbar to act as the ActionBar for this activity
        setSupportActionBar(toolbar);
        // Enable the "up" button (a.k.a. the back arrow) in the ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set the title of the ActionBar to the value of `battingTypeName`
        getSupportActionBar().setTitle(battingTypeName);

        loader = (ProgressBar) findViewById(R.id.loader);
        errorSection = (CardView) findViewById(R.id.error_section);
        timeSection = (CardView) findViewById(R.id.time_section);
        timeMessage = (TextView) findViewById(R.id.time_message);

        timerSectionLayout = (LinearLayout) findViewById(R.id.timer_section_layout);
        timerDays = (ArcProgress) findViewById(R.id.timer_days);
        timerHours = (ArcProgress) findViewById(R.id.timer_hours);
        timerMinutes = (ArcProgress) findViewById(R.id.timer_minutes);
        timerSeconds = (ArcProgress) findViewById(R.id.timer_seconds);
        userSelectionSection = (CardView) findViewById(R.id.user_selection_section);
        userChoiceTitle = (TextView) findViewById(R.id.user_choice_title);
        choiceTeamNameText = (TextView) findViewById(R.id.choice_result_team_name);
        choicePlayerNameText = (TextView) findViewById(R.id.player_name);
        choicePlayerLayout = (LinearLayout) findViewById(R.id.choice_player);
        highestRunTournamentLayout = (LinearLayout) findViewById(R.id.highest_run_tournament_layout);
        highestRunLabel = (TextView) findViewById(R.id.highest_run_wicket_tournament_label);
        team1TextView = (TextView) findViewById(R.id.highest_run_tournament_team_1_name);
        team2TextView = (TextView) findViewById(R.id.highest_run_tournament_team_2_name);
        team3TextView = (TextView) findViewById(R.id.highest_run_tournament_team_3_name);
        team4TextView = (TextView) findViewById(R.id.highest_run_tournament_team_4_name);
        team5TextView = (TextView) findViewById(R.id.highest_run_tournament_team_5_name);
        team6TextView = (TextView) findViewById(R.id.highest_run_tournament_team_6_name);
        team7TextView = (TextView) findViewById(R.id.highest_run_tournament_team_7_name);
        team8TextView = (TextView) findViewById(R.id.highest_run_tournament_team_8_name);
        team9TextView = (TextView) findViewById(R.id.highest_run_tournament_team_9_name);
        team10TextView = (TextView) findViewById(R.id.highest_run_tournament_team_10_name);
        participationEndSection = (CardView) findViewById(R.id.participation_end_section);
        bettingSection = (CardView) findViewById(R.id.betting_section);
        participationEndText = (TextView) findViewById(R.id.participation_end_time);

        playerSpinner1 = (Spinner) findViewById(R.id.player_spinner_1);
        playerSpinner2 = (Spinner) findViewById(R.id.player_spinner_2);
        playerSpinner3 = (Spinner) findViewById(R.id.player_spinner_3);
        playerSpinner4 = (Spinner) findViewById(R.id.player_spinner_4);
        playerSpinner5 = (Spinner) findViewById(R.id.player_spinner_5);
        playerSpinner6 = (Spinner) findViewById(R.id.player_spinner_6);
        playerSpinner7 = (Spinner) findViewById(R.id.player_spinner_7);
        playerSpinner8 = (Spinner) findViewById(R.id.player_spinner_8);
        playerSpinner9 = (Spinner) findViewById(R.id.player_spinner_9);
        playerSpinner10 = (Spinner) findViewById(R.id.player_spinner_10);

        // Created once per screen. Rebuilding the spinners through the edit button refills these
        // same maps.
        spinner1PlayerIds = new HashMap<>();
        spinner2PlayerIds = new HashMap<>();
        spinner3PlayerIds = new HashMap<>();
        spinner4PlayerIds = new HashMap<>();
        spinner5PlayerIds = new HashMap<>();
        spinner6PlayerIds = new HashMap<>();
        spinner7PlayerIds = new HashMap<>();
        spinner8PlayerIds = new HashMap<>();
        spinner9PlayerIds = new HashMap<>();
        spinner10PlayerIds = new HashMap<>();

        editChoiceButton = (Button) findViewById(R.id.edit_choice);
        participateButton = (Button) findViewById(R.id.btn_participate);
        resultSection = (CardView) findViewById(R.id.result_section);
        resultDeclareLayout = (LinearLayout) findViewById(R.id.result_declare_layout);
        resultHighRunWicketSection = (LinearLayout) findViewById(R.id.result_high_run_wicket_section);
        resultHighRunWicketTitle = (TextView) findViewById(R.id.result_high_run_wicket_title);
        resultHighRunWicketScore = (TextView) findViewById(R.id.result_high_run_wicket_score);
        resultHighRunWicketPlayerName = (TextView) findViewById(R.id.result_high_run_wicket_player_name);
        greetingSection = (CardView) findViewById(R.id.greeting_section);
        pointSection = (LinearLayout) findViewById(R.id.point_section);
        greetingMessage = (TextView) findViewById(R.id.greeting_message);
        resultMessage = (TextView) findViewById(R.id.result_message);
        pointsText = (TextView) findViewById(R.id.points);
    }


    /**
     * Builds the API URL with the action and betting_type_id query parameters, sends it, and on
     * success stores the reply's objects before choosing which view to show.
     */
    private void fetchParticipationData() {
        // Create a URI builder from the base URL of the API.
        Uri.Builder uri = Uri.parse(ApiConstants.API_URL).buildUpon();

        // Append query parameters to the base URL. Each parameter is added in the form "key=value".
        uri.appendQueryParameter("action", ApiConstants.participationDataAction);
        // Concatenating with "" turns the int into its decimal text, such as "7".
        uri.appendQueryParameter("betting_type_id", "" + battingTypeId);

        // Build and convert the final URI to a string, which can be used to make a network request.
        String url = uri.build().toString();

        // Stays visible until one of the callbacks below hides it.
        loader.setVisibility(View.VISIBLE);

        // Make the API request; the callback handles the response.
        apiClient.sendRequest(url, new ResponseCallback<JSONObject>() {


            // A network failure hides the loader and shows the error section.
            @Override
            public void onError(VolleyError error) {
                loader.setVisibility(View.GONE);
                errorSection.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject json_response) {
                // Logs the whole reply, which helps when a missing key sends the screen to the
                // error section.
                Log.d("appLog", json_response.toString());
                loader.setVisibility(View.GONE);

                // All six reads below run before any branching. A reply missing best_players or
                // points therefore shows the error section even when the user could still pick.
                try {
                    // Check if the response status is "success"
                    if (json_response.getString("status").equals("success")) {
                        // Parse the main data object from the response
                        responseData = json_response.getJSONObject("data");

                        // Assign values from the response data to corresponding fields
                        isParticipated = Boolean.valueOf(responseData.getString("is_participated"));
                        allowedToParticipate = responseData.getJSONObject("allowed_to_participate");
                        contestDetails = responseData.getJSONObject("contest_details");
                        participationDetails = responseData.getJSONObject("participation_details");
                        bestPlayers = responseData.getJSONObject("best_players");
                        pointsDetails = responseData.getJSONObject("points");

                        // Check if the user has already participated
                        if (! isParticipated) {
                            // Not yet allowed or no longer allowed: only the time view is shown,
                            // with no end countdown and no picker.
                            if (! Boolean.valueOf(allowedToParticipate.getString("is_allow"))) {
                                showTimeSection();
                            } else {
                                // The countdown starts before the picker is shown, so
                                // participationEndSection is visible alongside the spinners.
                                startEndCountdown();
                                showPlayersSection();
                            }
                        } else {
                            // A user who has already picked gets the countdown, the stored choice
                            // and any declared result. The picker is built only later, through the
                            // edit button.
                            startEndCountdown();
                            showUserChoice();
                            showHighestRunResult();
                        }
                    } else {
                        // If the status is not "success", show an error section
                        errorSection.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // If a JSONException occurs, log the error message and show the error section
                    Log.d("appLog", "JSONException : " + e.getLocalizedMessage());
                    // Key errors and type errors in the reply both end here, after the loader has
                    // already been hidden.
                    errorSection.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Chooses the message and dial visibility from three flags, checked in this order: contest
     * over, then before start, then not after, then after. For example, with is_before "true" and
     * a start 90,061,000 ms ahead, the dials show 1 day, 1 hour, 1 minute and 1 second.
     */
    private void showTimeSection() {
        try {
            // Extract the participation state flags
            boolean isBefore = Boolean.valueOf(allowedToParticipate.getString("is_before"));
            boolean isAfter = Boolean.valueOf(allowedToParticipate.getString("is_after"));
            boolean isContestOver = Boolean.valueOf(allowedToParticipate.getString("is_contest_over"));

            // Define the date format for parsing time information
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Get the current date and time
            Date currentTime = new Date();

            // Get participation start time from allowedToParticipate object and parse it
            String participationStart = allowedToParticipate.getString("participation_start");
            // The start time is parsed before any branch. An unparseable participation_start
            // therefore skips every branch, even contest-over, and timeSection stays hidden.
            Date participationStartTime = dateFormat.parse(participationStart);

            if (isContestOver) {
                timerSectionLayout.setVisibility(View.GONE);
                timeMessage.setText(R.string.contest_over);

            } else if (isBefore) {
                // Set the message indicating that participation opens soon
                timeMessage.setText(R.string.participation_open_time);
                timerSectionLayout.setVisibility(View.VISIBLE);
                // Calculate the time remaining until the participation start time
                long millisUntilStart = participationStartTime.getTime() - currentTime.getTime();

                // Start a countdown timer that ticks every second
                countDownTimer = new CountDownTimer(millisUntilStart, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Calculate the remaining time in days, hours, minutes, and seconds
                        long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                        millisUntilFinished -= TimeUnit.DAYS.toMillis(days);

                        long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                        millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);

                        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                        millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);

                        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                        // Update the progress bars with the current time values
                        timerSeconds.setProgress((int) seconds);
                        timerMinutes.setProgress((int) minutes);
                        timerHours.setProgress((int) hours);
                        timerDays.setProgress((int) days);
                    }

                    // Does nothing, so the dials keep their last tick until the screen is
                    // reloaded.
                    @Override
                    public void onFinish() {
                    }
                }.start();
            } else if (! isAfter) {
                // Neither before nor after, and not over: the dials are hidden and timeMessage
                // keeps its layout text.
                timerSectionLayout.setVisibility(View.GONE);
            } else {
                // Only the message changes here. The dial row keeps its layout visibility.
                timeMessage.setText(R.string.contest_over);
            }

            // Make the time section visible after processing
            timeSection.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            // A JSON error shows the error section. A date parse error only logs.
            Log.d("appLog", "showTimeSection : err : " + e.getLocalizedMessage());
            // Handle potential JSON parsing errors
            errorSection.setVisibility(View.VISIBLE);
            e.printStackTrace();

        } catch (ParseException e) {
            Log.d("appLog", "showTimeSection : err : " + e.getLocalizedMessage());
            // Handle potential date parsing errors
            e.printStackTrace();
        }
    }

    /**
     * Counts down to contest end_date and shows the remaining time as hours, minutes and seconds.
     * Hours are not folded into days, so 93,784,000 ms gives 26 hours, then 3 minutes from the
     * remaining 184,000, then 4 seconds, shown as "26:03:04". Nothing starts if the end has passed
     * or cannot be read.
     */
    private void startEndCountdown() {
        try {
            // Extract the end date from contestDetails
            String endDateString = contestDetails.getString("end_date");

            // Get the current date and time
            Date currentDate = new Date();

            // Define the date format for parsing the end date
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and then re-parsing drops the milliseconds, so a current time of
            // 12:00:00.750 becomes 12:00:00.000. This matches the end string, which has only whole
            // seconds.
            currentDate = dateFormat.parse(dateFormat.format(currentDate));
            // Parse the end date string into a Date object
            Date endDate = dateFormat.parse(endDateString);

            // Check if currentDate is before endDate before starting the countdown
            if (currentDate.before(endDate)) {
                // Calculate the time remaining until the end date
                long millisUntilEnd = endDate.getTime() - currentDate.getTime();

                // Start a countdown timer that ticks every second until the end date
                countDownTimer = new CountDownTimer(millisUntilEnd, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Calculate the remaining time in hours, minutes, and seconds
                        long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                        millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);

                        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                        millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);

                        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                        timerSeconds.setProgress((int) seconds);
                        timerMinutes.setProgress((int) minutes);
                        timerHours.setProgress((int) hours);

                        // Each part is padded to at least two digits. Hours above 99 print with
                        // three digits.
                        participationEndText.setText("Participation will end in : " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                    }

                    @Override
                    public void onFinish() {
                        // Hide the participation end section once the time period is over
                        participationEndSection.setVisibility(View.GONE);

                        if (isParticipated) {
                            // A user with a pick can no longer edit once time is up.
                            editChoiceButton.setVisibility(View.GONE);
                        } else {
                            // A user without a pick loses the picker and sees the contest-over
                            // message instead.
                            bettingSection.setVisibility(View.GONE);
                            timeMessage.setText(R.string.contest_over);
                            timeSection.setVisibility(View.VISIBLE);
                        }
                    }
                }.start();

                // Shown only after the timer has been started.
                participationEndSection.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // Handle potential JSON parsing errors
            e.printStackTrace();
        } catch (ParseException e) {
            // Handle potential date parsing errors
            e.printStackTrace();
        }
    }


    /**
     * Reads team_1 to team_10 from responseData's all_players, fills the ten name views and
     * spinners, and wires their listeners. It relies on the first fetch's responseData, because a
     * submit reply does not replace it. A missing key ends the method before bettingSection is
     * shown.
     */
    private void showPlayersSection() {
        try {
            JSONObject players = responseData.getJSONObject("all_players");
            JSONObject team1 = players.getJSONObject("team_1");
            team1Id = Integer.parseInt(team1.getString("id"));
            team1Name = team1.getString("name");
            team1Players = team1.getJSONArray("players");

            JSONObject team2 = players.getJSONObject("team_2");
            team2Id = Integer.parseInt(team2.getString("id"));
            team2Name = team2.getString("name");
            team2Players = team2.getJSONArray("players");

            JSONObject team3 = players.getJSONObject("team_3");
            team3Id = Integer.parseInt(team3.getString("id"));
            team3Name = team3.getString("name");
            team3Players = team3.getJSONArray("players");

            JSONObject team4 = players.getJSONObject("team_4");
            team4Id = Integer.parseInt(team4.getString("id"));
            team4Name = team4.getString("name");
            team4Players = team4.getJSONArray("players");

            JSONObject team5 = players.getJSONObject("team_5");
            team5Id = Integer.parseInt(team5.getString("id"));
            team5Name = team5.getString("name");
            team5Players = team5.getJSONArray("players");

            JSONObject team6 = players.getJSONObject("team_6");
            team6Id = Integer.parseInt(team6.getString("id"));
            team6Name = team6.getString("name");
            team6Players = team6.getJSONArray("players");

            JSONObject team7 = players.getJSONObject("team_7");
            team7Id = Integer.parseInt(team7.getString("id"));
            team7Name = team7.getString("name");
            team7Players = team7.getJSONArray("players");

            JSONObject team8 = players.getJSONObject("team_8");
            team8Id = Integer.parseInt(team8.getString("id"));
            team8Name = team8.getString("name");
            team8Players = team8.getJSONArray("players");

            JSONObject team9 = players.getJSONObject("team_9");
            team9Id = Integer.parseInt(team9.getString("id"));
            team9Name = team9.getString("name");
            team9Players = team9.getJSONArray("players");

            JSONObject team10 = players.getJSONObject("team_10");
            team10Id = Integer.parseInt(team10.getString("id"));
            team10Name = team10.getString("name");
            team10Players = team10.getJSONArray("players");

            highestRunTournamentLayout.setVisibility(View.VISIBLE);

            // Only types 7 and 8 change the label. Any other type keeps the layout text.
            if (battingTypeId == 7) {
                highestRunLabel.setText(R.string.lbl_highest_runs_tournament);
            } else if (battingTypeId == 8) {
                highestRunLabel.setText(R.string.highest_wickets_tournament);
            }

            team1TextView.setText(team1Name);
            team2TextView.setText(team2Name);
            team3TextView.setText(team3Name);
            team4TextView.setText(team4Name);
            team5TextView.setText(team5Name);
            team6TextView.setText(team6Name);
            team7TextView.setText(team7Name);
            team8TextView.setText(team8Name);
            team9TextView.setText(team9Name);
            team10TextView.setText(team10Name);

            // New adapters reset every spinner to the prompt, clearing any previous on-screen
            // pick.
            populateSpinner(playerSpinner1, team1Players, spinner1PlayerIds);
            populateSpinner(playerSpinner2, team2Players, spinner2PlayerIds);
            populateSpinner(playerSpinner3, team3Players, spinner3PlayerIds);
            populateSpinner(playerSpinner4, team4Players, spinner4PlayerIds);
            populateSpinner(playerSpinner5, team5Players, spinner5PlayerIds);
            populateSpinner(playerSpinner6, team6Players, spinner6PlayerIds);
            populateSpinner(playerSpinner7, team7Players, spinner7PlayerIds);
            populateSpinner(playerSpinner8, team8Players, spinner8PlayerIds);
            populateSpinner(playerSpinner9, team9Players, spinner9PlayerIds);
            populateSpinner(playerSpinner10, team10Players, spinner10PlayerIds);

            // Each call replaces that spinner's listeners and gives it a new touch flag set to
            // false.
            setupSpinnerSelection(playerSpinner1, 1, spinner1PlayerIds, team1Id, team1Name);
            setupSpinnerSelection(playerSpinner2, 2, spinner2PlayerIds, team2Id, team2Name);
            setupSpinnerSelection(playerSpinner3, 3, spinner3PlayerIds, team3Id, team3Name);
            setupSpinnerSelection(playerSpinner4, 4, spinner4PlayerIds, team4Id, team4Name);
            setupSpinnerSelection(playerSpinner5, 5, spinner5PlayerIds, team5Id, team5Name);
            setupSpinnerSelection(playerSpinner6, 6, spinner6PlayerIds, team6Id, team6Name);
            setupSpinnerSelection(playerSpinner7, 7, spinner7PlayerIds, team7Id, team7Name);
            setupSpinnerSelection(playerSpinner8, 8, spinner8PlayerIds, team8Id, team8Name);
            setupSpinnerSelection(playerSpinner9, 9, spinner9PlayerIds, team9Id, team9Name);
            setupSpinnerSelection(playerSpinner10, 10, spinner10PlayerIds, team10Id, team10Name);

            // Only reached through the edit button, because the fetch path builds the picker only
            // for users who have not participated. The stored pick is found by exact team name and
            // then by case-insensitive player name. Selecting it makes that spinner's listener
            // fill the shared pick fields again.
            if (isParticipated) {
                if (team1Name.equals(participationDetails.getString("team_name"))) {
                    playerSpinner1.setSelection(findPlayerIndex(playerSpinner1, participationDetails.getString("player_name")));
                } else if (team2Name.equals(participationDetails.getString("team_name"))) {
                    playerSpinner2.setSelection(findPlayerIndex(playerSpinner2, participationDetails.getString("player_name")));
                } else if (team3Name.equals(participationDetails.getString("team_name"))) {
                    playerSpinner3.setSelection(findPlayerIndex(playerSpinner3, participationDetails.getString("player_name")));
                } else if (team4Name.equals(participationDetails.getString("team_name"))) {
                    playerSpinner4.setSelection(findPlayerIndex(playerSpinner4, participationDetails.getString("player_name")));
                } else if (team5Name.equals(participationDetails.getString("team_name"))) {
                    playerSpinner5.setSelection(findPlayerIndex(playerSpinner5, participationDetails.getString("player_name")));
                } else if (team6Name.equals(participationDetails.getString("team_name"))) {
                    playerSpinner6.setSelection(findPlayerIndex(playerSpinner6, participationDetails.getString("player_name")));
                } else if (team7Name.equals(participationDetails.getString("team_name"))) {
                    playerSpinner7.setSelection(findPlayerIndex(playerSpinner7, participationDetails.getString("player_name")));
                } else if (team8Name.equals(participationDetails.getString("team_name"))) {
                    playerSpinner8.setSelection(findPlayerIndex(playerSpinner8, participationDetails.getString("player_name")));
                } else if (team9Name.equals(participationDetails.getString("team_name"))) {
                    playerSpinner9.setSelection(findPlayerIndex(playerSpinner9, participationDetails.getString("player_name")));
                } else if (team10Name.equals(participationDetails.getString("team_name"))) {
                    playerSpinner10.setSelection(findPlayerIndex(playerSpinner10, participationDetails.getString("player_name")));
                }
            }

            // Shown last, so a JSON error in any step above leaves the picker hidden.
            bettingSection.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the choice card from participationDetails and keeps its id as predictionId for a later
     * edit. allow_to_edit "true" shows the edit button. Other values leave the button as it was.
     */
    private void showUserChoice() {
        try {
            boolean allowToEdit = Boolean.valueOf(participationDetails.getString("allow_to_edit"));
            predictionId = Integer.parseInt(participationDetails.getString("id"));

            if (allowToEdit) {
                editChoiceButton.setVisibility(View.VISIBLE);
            }

            choiceTeamNameText.setText(participationDetails.getString("team_name"));
            choicePlayerNameText.setText(participationDetails.getString("player_name"));
            choicePlayerLayout.setVisibility(View.VISIBLE);
            userSelectionSection.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            Log.d("appLog", "showUserChoice : err : " + e.getLocalizedMessage());
            errorSection.setVisibility(View.VISIBLE);

            e.printStackTrace();
        }
    }

    /**
     * Shows the declared best player only when best_players has at least one key. Type 7 means
     * runs and any other type means wickets. For example, score "54" with team "A" and player "B"
     * shows "A - B" and "54 Runs".
     */
    private void showHighestRunResult() {
        if (bestPlayers.length() > 0) {
            try {
                String scoreLabel = "";
                String scoreTitle = "";
                if (battingTypeId == 7) {
                    scoreTitle = "Highest Run";
                    scoreLabel = "Runs";
                } else {
                    scoreTitle = "Highest Wickets";
                    scoreLabel = "Wickets";
                }

                // The score must be an integer string. A non-numeric value throws
                // NumberFormatException, which is not a JSONException.
                int highestScore = Integer.parseInt(bestPlayers.getString("score"));
                String playerTeam = bestPlayers.getString("team_name");
                String playerName = bestPlayers.getString("player_name");

                resultHighRunWicketTitle.setText(scoreTitle);
                resultHighRunWicketPlayerName.setText(playerTeam + " - " + playerName);
                resultHighRunWicketScore.setText(highestScore + " " + scoreLabel);

                resultHighRunWicketSection.setVisibility(View.VISIBLE);
                resultDeclareLayout.setVisibility(View.VISIBLE);
                resultSection.setVisibility(View.VISIBLE);

                // The greeting is shown only after a result has been declared and displayed.
                showGreetingSection();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An exact "win" result gives the green card, the points row and the point value from
     * pointsDetails, or "0" when pointsDetails is empty. Any other result text gives the red card
     * with no points row.
     */
    private void showGreetingSection() {
        try {
            String choiceResult = participationDetails.getString("result");

            String greeting = "";
            String message = "";
            String points = "0";

            if (choiceResult.equals("win")) {
                greeting = "Congratulation";
                message = "You Won";

                if (pointsDetails.length() > 0) {
                    points = pointsDetails.getString("point");
                }
                pointSection.setVisibility(View.VISIBLE);
                greetingSection.setCardBackgroundColor(Color.parseColor("#4CAF50"));
            } else {
                greeting = "Sorry";
                message = "You Loss";
                greetingSection.setCardBackgroundColor(Color.parseColor("#F44336"));

            }

            greetingMessage.setText(greeting);
            resultMessage.setText(message);
            // Written for every result, but the points row is made visible only for a win.
            pointsText.setText(points);
            greetingSection.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            Log.d("appLog", "err : showGreetingSection : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posts the held pick along with predictionId and the betting type. It stops early with an
     * error message while no player is picked, before showing the loader or sending anything.
     */
    private void submitSelection() {
        if (selectedPlayerId == 0) {
            menuActions.showMessage(this, "Please select any one player", "error");
            return;
        }

        Map<String, String> postDataParams = new HashMap<String, String>();
        postDataParams.put("action", ApiConstants.SUBMIT_CHOICE_ACTION);
        postDataParams.put("betting_type_id", "" + battingTypeId);
        // The value is 0 until a fetch or an earlier submit has stored an id.
        postDataParams.put("prediction_id", "" + predictionId);
        postDataParams.put("team_id", "" + selectedTeamId);
        postDataParams.put("player_id", "" + selectedPlayerId);

        loader.setVisibility(View.VISIBLE);
        // Make the API request with the post parameters; the callback handles the response.
        apiClient.postRequest(postDataParams, new ResponseCallback<JSONObject>() {

            // A network failure shows the error section, and the spinners stay as they were.
            @Override
            public void onError(VolleyError error) {
                loader.setVisibility(View.GONE);
                errorSection.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(final JSONObject json_response) {
                loader.setVisibility(View.GONE);

                try {
                    // message is read before the status check, so a reply without it goes to the
                    // catch even when the status is "success".
                    String responseStatus = json_response.getString("status");
                    String responseMessage = json_response.getString("message");

                    if (responseStatus.equals("success")) {

                        // A local copy: the reply has no all_players, which the edit button rebuilds the spinners from.
                        JSONObject responseData = json_response.getJSONObject("data");
                        // Keeping the new id makes a later edit send the same prediction_id.
                        predictionId = Integer.parseInt(responseData.getString("prediction_id"));
                        participationDetails = responseData.getJSONObject("participation_details");
                        // Set to true so a later edit pre-selects this pick, and the end
                        // countdown's finish hides the edit button rather than the picker.
                        isParticipated = true;
                        boolean allowToEdit = Boolean.valueOf(responseData.getString("allow_to_edit"));

                        if (allowToEdit) {
                            editChoiceButton.setVisibility(View.VISIBLE);
                        } else {
                            editChoiceButton.setVisibility(View.GONE);
                        }

                        // Hide the betting section (contest section)
                        bettingSection.setVisibility(View.GONE);

                        // Show the user selection section
                        userSelectionSection.setVisibility(View.VISIBLE);

                        // Set success message and display user choice details
                        userChoiceTitle.setText(getString(R.string.choice_recorded));
                        // The names come from the locally held pick, not from the reply.
                        choiceTeamNameText.setText(selectedTeamName);
                        choicePlayerNameText.setText(selectedPlayerName);
                        choicePlayerLayout.setVisibility(View.VISIBLE);
                    } else {
                        // A failed reply with an empty message changes nothing on screen.
                        if (!responseMessage.equals("")) {
                            menuActions.showMessage(ParticipateBestPerformanceActivity.this, responseMessage, "error");
                        }
                    }
                } catch (Exception e) {
                    errorSection.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Order matters: setContentView, then the helpers, then the intent extras, then the views,
     * then the fetch. initViews needs battingTypeName, and the fetch uses loader and
     * battingTypeId. The buttons are wired right after the request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participate_best_performance);
        /**
         * General
         */
        menuActions = new MenuActions(ParticipateBestPerformanceActivity.this);
        apiClient = new ApiClient(ParticipateBestPerformanceActivity.this);

        // Missing int extras default to 0, and a missing string extra gives null.
        matchId = getIntent().getIntExtra("match_id", 0);
        battingTypeId = getIntent().getIntExtra("batting_type_id", 0);
        battingTypeName = getIntent().getStringExtra("batting_type_name");
        battingTypeReward = getIntent().getIntExtra("batting_type_reward", 0);

        remainToStart = getIntent().getBooleanExtra("remain_to_start", false);
        endDateExceed = getIntent().getBooleanExtra("end_date_exceed", false);
        startDate = getIntent().getStringExtra("start_date");
        endDate = getIntent().getStringExtra("end_date");

        initViews();

        fetchParticipationData();

        participateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelection();
            }
        });

        editChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle "Edit Choice" Button Click
                selectedPlayerId = 0;
                selectedTeamId = 0;

                showPlayersSection();
            }
        });
    }

    // Only one of the two countdowns runs for a screen; it must not outlive it.
    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to views after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared common menu, whose item ids are handled below.
        getMenuInflater().inflate(R.menu.common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item hands off to MenuActions and returns true. Unknown ids go to the
        // superclass.
        int id = item.getItemId();

        switch (id) {
            case R.id.profile: // .................    Profile
                menuActions.openProfile();
                return true;
            case R.id.help: // .................      Help
                menuActions.openHelp();
                return true;
            case R.id.rate_app: // .................  Rate
                menuActions.rateApp();
                return true;
            case android.R.id.home: //.................Back
                // The toolbar's up arrow behaves like the system back action.
                onBackPressed();
                return true;
            case R.id.privacy: //.................     Privacy
                menuActions.openPrivacyPolicy();
                return true;
            case R.id.more_app: //.................    More Apps
                menuActions.openMoreApps();
                return true;
            case R.id.share_app: //.................   Share App
                menuActions.shareApp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
