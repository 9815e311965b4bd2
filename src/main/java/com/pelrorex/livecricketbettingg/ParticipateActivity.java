/*
 * Loads one match's details for a single prediction category from the server, chooses which
 * sections of the screen to show, lets the user submit or edit a prediction, and shows the
 * declared result. onCreate reads the intent extras, binds every view in initViews, then calls
 * fetchMatchDetails. Its success handler stores the JSON pieces in fields and takes one of three
 * branches: a time section, a countdown with the input form, or a countdown with the saved choice
 * and the result. battingTypeId picks which input layout, which submitted fields and which result
 * block are used. The player spinners write into shared selected* fields, and submitChoice reads
 * those fields.
 */
package com.pelrorex.livecricketbettingg;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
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

public class ParticipateActivity extends AppCompatActivity {

    /**
     * Read from the intent and sent as match_id on every request; 0 when the extra is missing.
     */
    int matchId;
    /**
     * Selects the form, the submitted fields and the result block: 1 is the toss radio group, 2
     * the match result radio group, 3 the two score inputs, and 4 to 6 the two player spinners.
     * Any other value reaches the player branch in submitChoice and shows no input layout.
     */
    int battingTypeId;
    String battingTypeName;
    int battingTypeReward;
    String tabType;
    /**
     * Set from the server's is_participated flag and set to true after a successful submit. The
     * end-countdown's onFinish and showBattingSection's prefill both read it at the time they run.
     */
    boolean isParticipated;
    /**
     * Stays 0 until showUserChoice or a successful submit stores the server's id. It is sent as
     * prediction_id on every submit, so a resubmit after either of those carries the existing
     * prediction's id.
     */
    int predictionId = 0;
    /**
     * Parsed from the string ids in team_1 and team_2. They become the tags of the radio buttons
     * and score inputs and the team ids recorded by the two match spinners.
     */
    int team1Id, team2Id;
    String team1Name, team2Name;
    /**
     * dataJson is replaced by each successful response. allowedToParticipateJson holds the flags
     * and start time used by showTimeSection, and participationDetailsJson holds the user's saved
     * prediction.
     */
    JSONObject dataJson, allowedToParticipateJson, participationDetailsJson;
    JSONArray participantDetails, team1Players, team2Players;
    /**
     * matchDetail holds the schedule, participation_end, result_status and the result values.
     * pointsJson may be an empty object, which showGreetingSection treats as zero points.
     */
    JSONObject matchDetail, team1Json, team2Json, pointsJson;
    JSONObject manOfTheMatchJson;
    /**
     * Filled only by showMatchResult when a result is declared, and each one only for its matching
     * battingTypeId.
     */
    JSONArray highestRunArray, highestWicketsArray, highestRunIplArray, highestWicketsIplArray;

    Toolbar toolbar;
    ProgressBar loader;
    Button participateButton, editChoiceButton;

    /**
     * The code only switches these cards between VISIBLE and GONE. It never hides a card that the
     * shown flows made visible, apart from bettingSection and participationEndSection.
     */
    CardView errorSection, matchDetailSection, timeSection, bettingSection, userSelectionSection, resultSection, greetingSection, participationEndSection;

    // Match info views
    TextView errorEmail, matchDetailTeam1Name, matchDetailTeam2Name, matchDetailDate, matchDetailTime, matchDetailLocation;
    ImageView matchDetailTeam1Logo, matchDetailTeam2Logo;

    // Timer section views
    LinearLayout timerSectionLayout;
    TextView timeMessage;
    ArcProgress timerDays, timerHours, timerMinutes, timerSeconds;

    // Result section views
    LinearLayout resultTossSection, resultScoreSection, resultHighRunWicketSection, resultMomSection;
    TextView resultTossTeamName, resultScoreTeam1Name, resultScoreTeam2Name, resultScoreTeam1Score, resultScoreTeam2Score,
            resultHighRunWicketTitle, resultHighRunWicketPlayerName, resultHighRunWicketScore, resultMomTeamName,
            resultMomPlayerName;

    // Participation period end section views
    TextView participationEndTime;

    // User choice section views
    LinearLayout choiceTossLayout, choiceScoreLayout, choicePlayerLayout;
    TextView userChoiceTitle, choiceTeamName, choiceTeam1Name, choiceTeam2Name, choiceTeam1Score, choiceTeam2Score,
            choiceResultTeamName, choicePlayerName;

    // Toss layout views
    LinearLayout tossLayout;
    RadioGroup tossRadioGroup;
    RadioButton tossTeam1Radio, tossTeam2Radio;

    // Match Result layout views
    LinearLayout matchResultLayout;
    RadioGroup matchResultRadioGroup;
    RadioButton resultTeam1Radio, resultTeam2Radio;

    // Team score layout views
    LinearLayout teamScoreLayout;
    TextView teamScoreTeam1Name, teamScoreTeam2Name;
    EditText teamScore1Input, teamScore2Input;

    // Highest Run/Wickets/MoM [Match] section views
    LinearLayout highestRunMatchLayout;
    TextView highestRunWicketMatchLabel, highestRunMatchTeam1Name, highestRunMatchTeam2Name;
    Spinner playerSpinner1, playerSpinner2;

    // Highest Run/Wickets/MoM [Tournament] section views
    LinearLayout highestRunTournamentLayout;
    TextView highestRunWicketTournamentLabel, highestRunTournamentTeam1Name, highestRunTournamentTeam2Name,
            highestRunTournamentTeam3Name, highestRunTournamentTeam4Name, highestRunTournamentTeam5Name,
            highestRunTournamentTeam6Name, highestRunTournamentTeam7Name, highestRunTournamentTeam8Name,
            highestRunTournamentTeam9Name, highestRunTournamentTeam10Name;
    Spinner playerSpinner3, playerSpinner4, playerSpinner5, playerSpinner6, playerSpinner7, playerSpinner8,
            playerSpinner9, playerSpinner10, playerSpinner11, playerSpinner12;

    // Extra Section views
    LinearLayout resultDeclareLayout, resultPendingLayout, resultTieLayout, resultCancelLayout, pointSection;
    TextView greetingMessage, resultMessage, pointsText;

    /**
     * Each map's key is a spinner position, starting at 1 because position 0 is the placeholder,
     * and its value is that player's id as a string. populatePlayerSpinner fills the map that is
     * passed to it.
     */
    HashMap<Integer, String> playerIdMap1, playerIdMap2, playerIdMap3, playerIdMap4, playerIdMap5, playerIdMap6,
            playerIdMap7, playerIdMap8, playerIdMap9, playerIdMap10, playerIdMap11, playerIdMap12;

    /**
     * Rebuilt as a new array on each populatePlayerSpinner call. Each adapter keeps the array it
     * was given, so the field only refers to the most recently built list.
     */
    String[] playerNames;
    /**
     * Together with selectedTeamName, selectedPlayerId and selectedPlayerName, this holds the
     * single player pick shared by all spinners. A value of 0 or an empty string means nothing is
     * chosen, which submitChoice rejects.
     */
    int selectedTeamId;
    String selectedTeamName;
    int selectedPlayerId;
    String selectedPlayerName;
    /**
     * Holds whichever countdown was started last so that onDestroy can cancel it.
     */
    CountDownTimer countDownTimer;
    MenuActions menuActions;
    ApiClient apiRequester;

    /**
     * Scans the items in order and compares each item's toString with the value, ignoring case. It
     * returns the first match, or 0 when nothing matches, so an unknown name leaves the spinner on
     * the placeholder. Example: items ["Select player", "A", "B"] with value "b" returns 2.
     */
    private int findSpinnerPosition(Spinner spinner, String value) {
        int spinnerPosition = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)) {
                spinnerPosition = i;
                break;
            }
        }
        return spinnerPosition;
    }

    /**
     * Compares the string id with the "id" of team_1 and then of team_2, using local strings
     * rather than the int fields. It returns an empty JSONObject when neither id matches or when a
     * JSONException occurs, so a caller's later getString("name") throws. showMatchResult catches
     * that and shows the error section.
     */
    private JSONObject getTeamJsonById(String teamId) {
        JSONObject teamJson = new JSONObject();
        try {
            String team1Id = team1Json.getString("id");
            String team2Id = team2Json.getString("id");
            if (team1Id.equals(teamId)) {
                teamJson = team1Json;
            } else if (team2Id.equals(teamId)) {
                teamJson = team2Json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return teamJson;
    }

    /**
     * Adds a touch listener and a selection listener to one spinner. spinnerNo tells which spinner
     * to leave alone when the others are reset. playerIdMap turns a chosen position into a player
     * id. teamId and teamName are recorded with the pick, and the clearing check below compares
     * against teamId.
     */
    private void setupSpinnerSelection(final Spinner spinner, final int spinnerNo, final HashMap<Integer, String> playerIdMap, final int teamId, final String teamName) {
        // Each spinner gets its own one-element flag array so the touch listener and the selection
        // listener can share a mutable value. A touch arms it, and choosing a real player disarms
        // it. While it is armed, a position-0 callback clears the shared selection if this
        // spinner's team holds it. The resets below, fired by a pick in another spinner, therefore
        // leave that pick alone even when this spinner was touched earlier.
        final boolean[] validSelection = {false};
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                validSelection[0] = true;
                // Returning false lets the spinner handle the touch as usual and open its
                // dropdown. The listener only records that the user interacted, and each touch
                // event sets the flag again.
                return false;
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("ParticipateActivity", "position : " + position);
                // Position 0 is the placeholder added by populatePlayerSpinner, so only a higher
                // position counts as a real pick.
                if (position != 0) {
                    validSelection[0] = false;
                    // The position goes through the map that populatePlayerSpinner filled.
                    // Example: position 3 gives the id of the player at array index 2.
                    selectedPlayerId = Integer.parseInt(playerIdMap.get(position));
                    selectedPlayerName = parent.getItemAtPosition(position).toString();
                    selectedTeamId = teamId;
                    selectedTeamName = teamName;
                    // Each branch resets every other spinner to the placeholder, which keeps at
                    // most one real pick on screen. A reset that changes a spinner's position
                    // fires that spinner's own onItemSelected with position 0, and that spinner's
                    // own flag decides whether the shared pick is cleared.
                    if (spinnerNo == 1) {
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                        playerSpinner11.setSelection(0);
                        playerSpinner12.setSelection(0);
                    } else if (spinnerNo == 2) {
                        playerSpinner1.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                        playerSpinner11.setSelection(0);
                        playerSpinner12.setSelection(0);
                    } else if (spinnerNo == 3) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                        playerSpinner11.setSelection(0);
                        playerSpinner12.setSelection(0);
                    } else if (spinnerNo == 4) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                        playerSpinner11.setSelection(0);
                        playerSpinner12.setSelection(0);
                    } else if (spinnerNo == 5) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                        playerSpinner11.setSelection(0);
                        playerSpinner12.setSelection(0);
                    } else if (spinnerNo == 6) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                        playerSpinner11.setSelection(0);
                        playerSpinner12.setSelection(0);
                    } else if (spinnerNo == 7) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                        playerSpinner11.setSelection(0);
                        playerSpinner12.setSelection(0);
                    } else if (spinnerNo == 8) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                        playerSpinner11.setSelection(0);
                        playerSpinner12.setSelection(0);
                    } else if (spinnerNo == 9) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner10.setSelection(0);
                        playerSpinner11.setSelection(0);
                        playerSpinner12.setSelection(0);
                    } else if (spinnerNo == 10) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner11.setSelection(0);
                        playerSpinner12.setSelection(0);
                    } else if (spinnerNo == 11) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                        playerSpinner12.setSelection(0);
                    } else if (spinnerNo == 12) {
                        playerSpinner1.setSelection(0);
                        playerSpinner2.setSelection(0);
                        playerSpinner3.setSelection(0);
                        playerSpinner4.setSelection(0);
                        playerSpinner5.setSelection(0);
                        playerSpinner6.setSelection(0);
                        playerSpinner7.setSelection(0);
                        playerSpinner8.setSelection(0);
                        playerSpinner9.setSelection(0);
                        playerSpinner10.setSelection(0);
                        playerSpinner11.setSelection(0);
                    }
                }

                // A user who opened this spinner and left it on the placeholder has given up its
                // earlier pick, so the shared selection is reset to "none". submitChoice treats
                // that as nothing chosen.
                if (validSelection[0] && selectedTeamId == teamId) {
                    // A real pick sets the flag false above, so this block only runs for position
                    // 0. Example with team1Id 11 and team2Id 22: after a pick in spinner 1 the
                    // user touches it again and chooses the placeholder. That spinner's flag is
                    // true and selectedTeamId is 11, so all four fields are cleared and
                    // submitChoice then asks for a player.
                    selectedPlayerId = 0;
                    selectedPlayerName = "";
                    selectedTeamId = 0;
                    selectedTeamName = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedPlayerId = 0;
                selectedPlayerName = "";
                selectedTeamId = 0;
                selectedTeamName = "";
            }
        });
    }

    /**
     * Builds an array one longer than the player list, with the placeholder string at index 0 and
     * player i-1 at index i. Example: 11 players give 12 entries, and map keys 1 to 11 hold their
     * ids. A later call with the same map overwrites keys 1 to n. A player entry that throws
     * JSONException is logged and gets no map key.
     */
    private void populatePlayerSpinner(Spinner spinner, JSONArray players, HashMap<Integer, String> playerIdMap) {

        playerNames = new String[players.length() + 1];
        playerNames[0] = getString(R.string.select_player);
        for (int i = 1; i < players.length() + 1; i++) {
            try {
                JSONObject player = players.getJSONObject(i - 1);
                playerNames[i] = player.getString("name");
                playerIdMap.put(i, player.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The anonymous subclass gives both the closed view and every dropdown row the
        // colorPrimary text colour. It is built on the application context.
        ArrayAdapter<String> playerAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, playerNames) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setTextColor(getResources().getColor(R.color.colorPrimary));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(getResources().getColor(R.color.colorPrimary));
                return view;
            }

        };
        // The closed spinner uses simple_spinner_item, while the opened list uses this dropdown
        // row layout.
        playerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(playerAdapter);
    }

    /**
     * Must run after setContentView and before any other method, because every other method
     * dereferences these fields. It also installs the toolbar as the action bar, which onCreate
     * then configures through getSupportActionBar.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // All twelve maps start empty. populatePlayerSpinner only adds to a map and never clears
        // it.
        playerIdMap1 = new HashMap<>();
        playerIdMap2 = new HashMap<>();
        playerIdMap3 = new HashMap<>();
        playerIdMap4 = new HashMap<>();
        playerIdMap5 = new HashMap<>();
        playerIdMap6 = new HashMap<>();
        playerIdMap7 = new HashMap<>();
        playerIdMap8 = new HashMap<>();
        playerIdMap9 = new HashMap<>();
        playerIdMap10 = new HashMap<>();
        playerIdMap11 = new HashMap<>();
        playerIdMap12 = new HashMap<>();

        loader = findViewById(R.id.loader);
        // The submit button. Its click listener is attached in onCreate and calls submitChoice.
        participateButton = findViewById(R.id.btn_participate);

        errorSection = findViewById(R.id.error_section);
        matchDetailSection = findViewById(R.id.match_detail_section);
        timeSection = findViewById(R.id.time_section);
        bettingSection = findViewById(R.id.betting_section);
        userSelectionSection = findViewById(R.id.user_selection_section);
        resultSection = findViewById(R.id.result_section);
        greetingSection = findViewById(R.id.greeting_section);

        // SECTION - Match Detail Widget
        errorEmail = findViewById(R.id.error_email);
        matchDetailDate = findViewById(R.id.match_detail_date);
        matchDetailTeam1Name = findViewById(R.id.match_detail_team1_name);
        matchDetailTeam2Name = findViewById(R.id.match_detail_team2_name);
        matchDetailTime = findViewById(R.id.match_detail_time);
        matchDetailLocation = findViewById(R.id.match_detail_location);
        matchDetailTeam1Logo = findViewById(R.id.match_detail_team1_logo);
        matchDetailTeam2Logo = findViewById(R.id.match_detail_team2_logo);

        // SECTION - Time Section
        timerSectionLayout = findViewById(R.id.timer_section_layout);
        timeMessage = findViewById(R.id.time_message);
        timerDays = findViewById(R.id.timer_days);
        timerHours = findViewById(R.id.timer_hours);
        timerMinutes = findViewById(R.id.timer_minutes);
        timerSeconds = findViewById(R.id.timer_seconds);

        // SECTION - Betting Section
        // - Toss Layout
        tossLayout = findViewById(R.id.toss_layout);
        tossRadioGroup = findViewById(R.id.toss_radio_group);
        tossTeam1Radio = findViewById(R.id.toss_team_1_name);
        tossTeam2Radio = findViewById(R.id.toss_team_2_name);
        // - Match Result Layout
        matchResultLayout = findViewById(R.id.match_result_layout);
        matchResultRadioGroup = findViewById(R.id.match_result_radio_group);
        resultTeam1Radio = findViewById(R.id.result_team_1_name);
        resultTeam2Radio = findViewById(R.id.result_team_2_name);
        // - Team Score Layout
        teamScoreLayout = findViewById(R.id.team_score_layout);
        teamScoreTeam1Name = findViewById(R.id.team_score_team_1_name);
        teamScoreTeam2Name = findViewById(R.id.team_score_team_2_name);
        teamScore1Input = findViewById(R.id.team_score_score_1);
        teamScore2Input = findViewById(R.id.team_score_score_2);
        // - Highest Run/Wicket/MoM [Match] Layout
        highestRunMatchLayout = findViewById(R.id.highest_run_match_layout);
        highestRunWicketMatchLabel = findViewById(R.id.highest_run_wicket_match_label);
        highestRunMatchTeam1Name = findViewById(R.id.highest_run_match_team_1_name);
        highestRunMatchTeam2Name = findViewById(R.id.highest_run_match_team_2_name);
        playerSpinner1 = findViewById(R.id.player_spinner_1);
        playerSpinner2 = findViewById(R.id.player_spinner_2);
        // - Highest Run/Wicket/MoM [Tournament] Layout
        highestRunTournamentLayout = findViewById(R.id.highest_run_tournament_layout);
        highestRunWicketTournamentLabel = findViewById(R.id.highest_run_wicket_tournament_label);
        highestRunTournamentTeam1Name = findViewById(R.id.highest_run_tournament_team_1_name);
        highestRunTournamentTeam2Name = findViewById(R.id.highest_run_tournament_team_2_name);
        highestRunTournamentTeam3Name = findViewById(R.id.highest_run_tournament_team_3_name);
        highestRunTournamentTeam4Name = findViewById(R.id.highest_run_tournament_team_4_name);
        highestRunTournamentTeam5Name = findViewById(R.id.highest_run_tournament_team_5_name);
        highestRunTournamentTeam6Name = findViewById(R.id.highest_run_tournament_team_6_name);
        highestRunTournamentTeam7Name = findViewById(R.id.highest_run_tournament_team_7_name);
        highestRunTournamentTeam8Name = findViewById(R.id.highest_run_tournament_team_8_name);
        highestRunTournamentTeam9Name = findViewById(R.id.highest_run_tournament_team_9_name);
        highestRunTournamentTeam10Name = findViewById(R.id.highest_run_tournament_team_10_name);
        playerSpinner3 = findViewById(R.id.player_spinner_3);
        playerSpinner4 = findViewById(R.id.player_spinner_4);
        playerSpinner5 = findViewById(R.id.player_spinner_5);
        playerSpinner6 = findViewById(R.id.player_spinner_6);
        playerSpinner7 = findViewById(R.id.player_spinner_7);
        playerSpinner8 = findViewById(R.id.player_spinner_8);
        playerSpinner9 = findViewById(R.id.player_spinner_9);
        playerSpinner10 = findViewById(R.id.player_spinner_10);
        playerSpinner11 = findViewById(R.id.player_spinner_11);
        playerSpinner12 = findViewById(R.id.player_spinner_12);

        // SECTION - Participation end timer section
        participationEndSection = findViewById(R.id.participation_end_section);
        participationEndTime = findViewById(R.id.participation_end_time);

        // SECTION - User choice section
        choiceTossLayout = findViewById(R.id.choice_toss);
        choiceScoreLayout = findViewById(R.id.choice_score);
        choicePlayerLayout = findViewById(R.id.choice_player);
        userChoiceTitle = findViewById(R.id.user_choice_title);
        // Shown by showUserChoice or by a successful submit when allow_to_edit is true. Its click
        // handler reopens the form through showBattingSection.
        editChoiceButton = findViewById(R.id.edit_choice);
        choiceTeamName = findViewById(R.id.choice_team_name);
        choiceTeam1Name = findViewById(R.id.choice_team_1_name);
        choiceTeam1Score = findViewById(R.id.choice_team_1_score);
        choiceTeam2Name = findViewById(R.id.choice_team_2_name);
        choiceTeam2Score = findViewById(R.id.choice_team_2_score);
        choiceResultTeamName = findViewById(R.id.choice_result_team_name);
        choicePlayerName = findViewById(R.id.player_name);

        // SECTION - Result section
        resultTossSection = findViewById(R.id.result_toss_section);
        resultScoreSection = findViewById(R.id.result_score_section);
        resultHighRunWicketSection = findViewById(R.id.result_high_run_wicket_section);
        resultMomSection = findViewById(R.id.result_mom_section);
        resultTossTeamName = findViewById(R.id.result_toss_team_name);
        resultScoreTeam1Name = findViewById(R.id.result_score_team_1_name);
        resultScoreTeam1Score = findViewById(R.id.result_score_team_1_score);
        resultScoreTeam2Name = findViewById(R.id.result_score_team_2_name);
        resultScoreTeam2Score = findViewById(R.id.result_score_team_2_score);
        resultHighRunWicketTitle = findViewById(R.id.result_high_run_wicket_title);
        resultHighRunWicketPlayerName = findViewById(R.id.result_high_run_wicket_player_name);
        resultHighRunWicketScore = findViewById(R.id.result_high_run_wicket_score);
        resultMomTeamName = findViewById(R.id.result_mom_team_name);
        resultMomPlayerName = findViewById(R.id.result_mom_player_name);

        // SECTION - Extra layouts
        resultDeclareLayout = findViewById(R.id.result_declare_layout);
        resultPendingLayout = findViewById(R.id.result_pending_layout);
        resultTieLayout = findViewById(R.id.result_tie_layout);
        resultCancelLayout = findViewById(R.id.result_cancel_layout);
        pointSection = findViewById(R.id.point_section);
        greetingMessage = findViewById(R.id.greeting_message);
        resultMessage = findViewById(R.id.result_message);
        pointsText = findViewById(R.id.points);
    }

    /**
     * Sends a GET request whose query carries action, match_id and battingTypeId, e.g.
     * action=MATCH_DETAIL_ACTION value, match_id=42, betting_type_id=3. The loader stays visible
     * until either callback hides it.
     */
    private void fetchMatchDetails() {
        String url = Uri.parse(ApiConstants.API_URL)
                .buildUpon()
                .appendQueryParameter("action", ApiConstants.MATCH_DETAIL_ACTION)
                .appendQueryParameter("match_id", matchId + "")
                .appendQueryParameter("betting_type_id", battingTypeId + "")
                .build().toString();
        loader.setVisibility(View.VISIBLE);

        apiRequester.sendRequest(url, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                loader.setVisibility(View.GONE);
                try {
                    String status = response.getString("status");
                    // Any status other than "success" shows only the error section and skips every
                    // other section.
                    if (!status.equals("success")) {
                        errorSection.setVisibility(View.VISIBLE);
                        return;
                    }

                    dataJson = response.getJSONObject("data");
                    // Boolean.valueOf is true only for the text "true", ignoring case. Any other
                    // value, such as "1", counts as false.
                    isParticipated = Boolean.valueOf(dataJson.getString("is_participated"));
                    // allowed_to_participate and match_detail are read with getString and parsed
                    // again into new JSONObjects, while participation_details and points are read
                    // directly as objects. A missing key throws JSONException, and the catch below
                    // shows the error section.
                    allowedToParticipateJson = new JSONObject(dataJson.getString("allowed_to_participate"));
                    participationDetailsJson = dataJson.getJSONObject("participation_details");
                    participantDetails = dataJson.getJSONArray("participant_details");
                    matchDetail = new JSONObject(dataJson.getString("match_detail"));
                    pointsJson = dataJson.getJSONObject("points");

                    // The team objects, player arrays, names and ids must all be set before
                    // showMatchInfo and the later sections run, because those methods read only
                    // these fields.
                    team1Json = matchDetail.getJSONObject("team_1");
                    team2Json = matchDetail.getJSONObject("team_2");
                    team1Players = team1Json.getJSONArray("players");
                    team2Players = team2Json.getJSONArray("players");
                    team1Name = team1Json.getString("name");
                    team2Name = team2Json.getString("name");
                    team1Id = Integer.parseInt(team1Json.getString("id"));
                    team2Id = Integer.parseInt(team2Json.getString("id"));

                    // Runs before the branch, so the match header is shown in all three outcomes.
                    showMatchInfo();

                    // Decision table: not participated and not allowed shows the time section
                    // only. Not participated and allowed shows the end countdown and the input
                    // form. Already participated shows the end countdown, the saved choice and the
                    // result block.
                    if (!isParticipated) {
                        if (!Boolean.valueOf(allowedToParticipateJson.getString("is_allow"))) {
                            showTimeSection();
                        } else {
                            showParticipationEndTimer();
                            showBattingSection();
                        }
                    } else {
                        showParticipationEndTimer();
                        showUserChoice();
                        showMatchResult();
                    }
                } catch (JSONException e) {
                    // Any JSON error in this chain stops the remaining steps, so sections already
                    // made visible stay on screen next to the error card.
                    Log.d("ParticipateActivity", "JSONException : " + e.getLocalizedMessage());
                    errorSection.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                loader.setVisibility(View.GONE);
                errorSection.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the POST parameters for the current battingTypeId and validates the input for that
     * type. It returns early with an error message when the input is incomplete. On success it
     * swaps the form for a summary of what was sent.
     */
    private void submitChoice() {
        Map<String, String> params = new HashMap<>();
        params.put("action", ApiConstants.SUBMIT_CHOICE_ACTION);
        params.put("match_id", matchId + "");
        params.put("betting_type_id", battingTypeId + "");
        // 0 on a first submission, or the id stored by showUserChoice or by an earlier successful
        // submit.
        params.put("prediction_id", predictionId + "");

        String choiceTeamId = null, chosenTeamName = null, team1Score = null, team2Score = null;
        if (battingTypeId == 1) {
            // getCheckedRadioButtonId returns -1 when neither team's radio button is checked.
            int radioButtonId = tossRadioGroup.getCheckedRadioButtonId();
            if (radioButtonId == -1) {
                menuActions.showMessage(this, "Please select any team", "error");
                return;
            }
            RadioButton radioButton = findViewById(radioButtonId);
            // showBattingSection stores the team id as an Integer tag, so toString gives its
            // decimal text, e.g. 7 becomes "7".
            choiceTeamId = radioButton.getTag().toString();
            chosenTeamName = radioButton.getText().toString();

            params.put("team_id", choiceTeamId);
        } else if (battingTypeId == 2) {
            int radioButtonId = matchResultRadioGroup.getCheckedRadioButtonId();
            if (radioButtonId == -1) {
                menuActions.showMessage(this, "Please select any team", "error");
                return;
            }
            RadioButton radioButton = findViewById(radioButtonId);
            choiceTeamId = radioButton.getTag().toString();
            chosenTeamName = radioButton.getText().toString();

            params.put("team_id", choiceTeamId);
        } else if (battingTypeId == 3) {
            // The tags on both score inputs hold the team ids set in showBattingSection. The ids
            // are sent alongside the scores so that each score is tied to its team.
            String team1Id = teamScore1Input.getTag().toString();
            team1Score = teamScore1Input.getText().toString();
            String team2Id = teamScore2Input.getTag().toString();
            team2Score = teamScore2Input.getText().toString();
            // A submit needs at least one non-empty score. Example: "180" and "" passes, and
            // team_2_score is sent as an empty string. The content of the text is not checked
            // here.
            if (TextUtils.isEmpty(team1Score) && TextUtils.isEmpty(team2Score)) {
                menuActions.showMessage(this, "Please enter valid Score for atleast one Team.", "error");
                return;
            }

            params.put("team_1_id", team1Id);
            params.put("team_1_score", team1Score);
            params.put("team_2_id", team2Id);
            params.put("team_2_score", team2Score);
        } else {
            // 0 means no spinner holds a pick, either because none was made or because it was
            // cleared by a placeholder choice or by the edit button.
            if (selectedPlayerId == 0) {
                menuActions.showMessage(this, "Please select any one player", "error");
                return;
            }
            // selectedTeamId comes from whichever spinner set the pick last.
            params.put("team_id", selectedTeamId + "");
            params.put("player_id", selectedPlayerId + "");
        }

        loader.setVisibility(View.VISIBLE);
        // The team name and scores are copied into final locals for the callback. The player
        // branch instead reads the selected* fields when the response arrives.
        String finalChoiceTeamName = chosenTeamName;
        String finalChoiceTeam1Score = team1Score;
        String finalChoiceTeam2Score = team2Score;
        apiRequester.postRequest(params, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                loader.setVisibility(View.GONE);
                try {
                    String status = response.getString("status");
                    String message = response.getString("message");
                    // On a non-success status the screen stays as it is. The server's message is
                    // shown only when it is not empty.
                    if (!status.equals("success")) {
                        if (!message.equals(""))
                            menuActions.showMessage(ParticipateActivity.this, message, "error");
                        return;
                    }

                    dataJson = response.getJSONObject("data");
                    // Keeping the returned id means that a later edit sends prediction_id with
                    // this prediction's id rather than 0.
                    predictionId = Integer.parseInt(dataJson.getString("prediction_id"));
                    participationDetailsJson = dataJson.getJSONObject("participation_details");
                    isParticipated = true;

                    // The server decides, separately for each response, whether the edit button is
                    // offered.
                    if (Boolean.valueOf(dataJson.getString("allow_to_edit"))) {
                        editChoiceButton.setVisibility(View.VISIBLE);
                    } else {
                        editChoiceButton.setVisibility(View.GONE);
                    }

                    bettingSection.setVisibility(View.GONE);
                    userSelectionSection.setVisibility(View.VISIBLE);
                    userChoiceTitle.setText(getString(R.string.choice_recorded));
                    if (battingTypeId == 1 || battingTypeId == 2) {
                        choiceTeamName.setText(finalChoiceTeamName);
                        choiceTossLayout.setVisibility(View.VISIBLE);
                    } else if (battingTypeId == 3) {
                        // For type 3 the summary labels are copied from the score form's team-name
                        // views, so each score stays next to the name shown while it was typed.
                        choiceTeam1Name.setText(teamScoreTeam1Name.getText().toString());
                        choiceTeam1Score.setText(finalChoiceTeam1Score + " Runs");
                        choiceTeam2Name.setText(teamScoreTeam2Name.getText().toString());
                        choiceTeam2Score.setText(finalChoiceTeam2Score + " Runs");
                        choiceScoreLayout.setVisibility(View.VISIBLE);
                    } else {
                        choiceResultTeamName.setText(selectedTeamName);
                        choicePlayerName.setText(selectedPlayerName);
                        choicePlayerLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    errorSection.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                loader.setVisibility(View.GONE);
                errorSection.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the header from matchDetail and the team fields set in fetchMatchDetails. Glide loads
     * each logo URL into its image view using the application context. A missing key shows the
     * error section and leaves the header hidden.
     */
    private void showMatchInfo() {
        try {
            matchDetailDate.setText(matchDetail.getString("date"));
            matchDetailTime.setText(matchDetail.getString("time"));
            matchDetailLocation.setText(matchDetail.getString("location"));
            matchDetailTeam1Name.setText(team1Name);
            matchDetailTeam2Name.setText(team2Name);
            Glide.with(getApplicationContext()).load(team1Json.getString("logo")).into(matchDetailTeam1Logo);
            Glide.with(getApplicationContext()).load(team2Json.getString("logo")).into(matchDetailTeam2Logo);

            matchDetailSection.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Log.d("ParticipateActivity", "showMatchInfo : err : " + e.getLocalizedMessage());
            errorSection.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the user has not participated and the server does not allow it yet. Flag
     * precedence is is_match_finished, then is_before, then is_after, then none of them. Only the
     * is_before path starts the opening countdown.
     */
    private void showTimeSection() {
        try {
            boolean isBefore = Boolean.valueOf(allowedToParticipateJson.getString("is_before"));
            boolean isAfter = Boolean.valueOf(allowedToParticipateJson.getString("is_after"));
            boolean isMatchFinished = Boolean.valueOf(allowedToParticipateJson.getString("is_match_finished"));
            // Uses the device's default locale and time zone, so the server's time text is read as
            // local device time.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date();
            Date participationStart = parser.parse(allowedToParticipateJson.getString("participation_start"));
            if (isMatchFinished) {
                timerSectionLayout.setVisibility(View.GONE);
                timeMessage.setText(R.string.contest_over);
            } else {
                if (isBefore) {
                    timeMessage.setText(R.string.participation_open_time);
                    timerSectionLayout.setVisibility(View.VISIBLE);
                    // Milliseconds from now until participation_start. Example: 1 day, 2 hours, 3
                    // minutes and 4 seconds ahead gives 93,784,000 ms, and the timer ticks once
                    // per second.
                    long differenceInMillis = participationStart.getTime() - now.getTime();
                    countDownTimer = new CountDownTimer(differenceInMillis, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Splits the remaining time into whole units, subtracting each unit
                            // before taking the next. Example: 93,784,000 ms gives 1 day with
                            // 7,384,000 left, then 2 hours with 184,000 left, then 3 minutes with
                            // 4,000 left, then 4 seconds.
                            long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                            millisUntilFinished -= TimeUnit.DAYS.toMillis(days);
                            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                            millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                            millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                            timerSeconds.setProgress((int) seconds);
                            timerMinutes.setProgress((int) minutes);
                            timerHours.setProgress((int) hours);
                            timerDays.setProgress((int) days);
                        }

                        @Override
                        public void onFinish() {

                        }
                    }.start();
                } else if (isAfter) {
                    // Only the message changes on this path. The visibility of the timer layout is
                    // left as it was.
                    timeMessage.setText(R.string.contest_over);
                } else {
                    timerSectionLayout.setVisibility(View.GONE);
                }

            }
            // Reached on every path without an exception. A ParseException is only logged, so the
            // time section stays hidden with no error card, while a JSONException shows the error
            // section.
            timeSection.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Log.d("ParticipateActivity", "showTimeSection : err : " + e.getLocalizedMessage());
            errorSection.setVisibility(View.VISIBLE);
            e.printStackTrace();
        } catch (ParseException e) {
            Log.d("ParticipateActivity", "showTimeSection : err : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Starts the participation-end countdown only when the current time is before
     * participation_end and result_status is the string "3". Otherwise nothing is shown. Any
     * exception is only logged.
     */
    private void showParticipationEndTimer() {
        try {
            String participationEndDateStr = matchDetail.getString("participation_end");
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and parsing the current time again drops the milliseconds, so both dates
            // have whole-second precision. Example: 12:00:05.870 becomes 12:00:05.000.
            Date now = parser.parse(parser.format(new Date()));
            Date participationEndDate = parser.parse(participationEndDateStr);

            if (now.before(participationEndDate) && matchDetail.getString("result_status").equals("3")) {
                long differenceInMillis = participationEndDate.getTime() - now.getTime();
                countDownTimer = new CountDownTimer(differenceInMillis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // There is no day component, so the hours can go past 24. Example: 30
                        // hours and 5 minutes shows "30:05:00", because %02d pads the value but
                        // does not cap it.
                        long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                        millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                        millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                        // These writes go to the same arc views used by the time section's opening
                        // countdown.
                        timerSeconds.setProgress((int) seconds);
                        timerMinutes.setProgress((int) minutes);
                        timerHours.setProgress((int) hours);

                        String countdownText = "Participation will end in : " +
                                String.format("%02d", hours) + ":" +
                                String.format("%02d", minutes) + ":" +
                                String.format("%02d", seconds);
                        participationEndTime.setText(countdownText);
                    }

                    @Override
                    public void onFinish() {
                        participationEndSection.setVisibility(View.GONE);
                        if (isParticipated) {
                            editChoiceButton.setVisibility(View.GONE);
                        } else {
                            bettingSection.setVisibility(View.GONE);
                            timeMessage.setText(R.string.contest_over);
                            timeSection.setVisibility(View.VISIBLE);
                        }
                    }
                }.start();

                // Made visible only after the timer has started, so the section never appears
                // without a running countdown.
                participationEndSection.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by fetchMatchDetails for a new participant and by the edit button afterwards. When
     * isParticipated is true it prefills the controls from participationDetailsJson. The int team
     * ids go into view tags, where submitChoice reads them back.
     */
    private void showBattingSection() {
        try {
            RadioButton selectedRadioButton;
            if (battingTypeId == 1) {
                tossLayout.setVisibility(View.VISIBLE);
                tossTeam1Radio.setText(team1Name);
                tossTeam2Radio.setText(team2Name);
                tossTeam1Radio.setTag(team1Id);
                tossTeam2Radio.setTag(team2Id);
                if (isParticipated) {
                    // The saved team_name is compared with team 1's radio text, and any other
                    // value selects team 2.
                    if (participationDetailsJson.getString("team_name").equals(tossTeam1Radio.getText())) {
                        selectedRadioButton = tossTeam1Radio;
                    } else {
                        selectedRadioButton = tossTeam2Radio;
                    }
                    selectedRadioButton.setChecked(true);
                }
            } else if (battingTypeId == 2) {
                matchResultLayout.setVisibility(View.VISIBLE);
                resultTeam1Radio.setText(team1Name);
                resultTeam2Radio.setText(team2Name);
                resultTeam1Radio.setTag(team1Id);
                resultTeam2Radio.setTag(team2Id);
                if (isParticipated) {
                    if (participationDetailsJson.getString("team_name").equals(resultTeam1Radio.getText())) {
                        selectedRadioButton = resultTeam1Radio;
                    } else {
                        selectedRadioButton = resultTeam2Radio;
                    }
                    selectedRadioButton.setChecked(true);
                }
            } else if (battingTypeId == 3) {
                teamScoreLayout.setVisibility(View.VISIBLE);
                teamScoreTeam1Name.setText(team1Name);
                teamScoreTeam2Name.setText(team2Name);
                teamScore1Input.setTag(team1Id);
                teamScore2Input.setTag(team2Id);
                if (isParticipated) {
                    // participation_details pairs team_name with team_1_score and team_2_name with
                    // team_2_score, and each input is matched by team name. Example: team_name "B"
                    // with score 150 and team_2_name "A" with score 160, where team1Name is "A",
                    // gives input 1 the value 160 and input 2 the value 150.
                    if (team1Name.equals(participationDetailsJson.getString("team_name"))) {
                        teamScore1Input.setText(participationDetailsJson.getString("team_1_score"));
                    } else if (team1Name.equals(participationDetailsJson.getString("team_2_name"))) {
                        teamScore1Input.setText(participationDetailsJson.getString("team_2_score"));
                    }
                    if (team2Name.equals(participationDetailsJson.getString("team_name"))) {
                        teamScore2Input.setText(participationDetailsJson.getString("team_1_score"));
                    } else if (team2Name.equals(participationDetailsJson.getString("team_2_name"))) {
                        teamScore2Input.setText(participationDetailsJson.getString("team_2_score"));
                    }
                }
            } else if (battingTypeId == 4 || battingTypeId == 5 || battingTypeId == 6) {
                highestRunMatchLayout.setVisibility(View.VISIBLE);

                if (battingTypeId == 4) {
                    highestRunWicketMatchLabel.setText(R.string.lbl_highest_runs);
                } else if (battingTypeId == 5) {
                    highestRunWicketMatchLabel.setText(R.string.highest_wickets);
                } else {
                    highestRunWicketMatchLabel.setText(R.string.man_of_the_match);
                }

                highestRunMatchTeam1Name.setText(team1Name);
                highestRunMatchTeam2Name.setText(team2Name);

                // The spinners are populated before the listeners are attached, so the maps hold
                // the ids by the time a selection arrives. Only spinners 1 and 2 are configured
                // here.
                populatePlayerSpinner(playerSpinner1, team1Players, playerIdMap1);
                populatePlayerSpinner(playerSpinner2, team2Players, playerIdMap2);
                setupSpinnerSelection(playerSpinner1, 1, playerIdMap1, team1Id, team1Name);
                setupSpinnerSelection(playerSpinner2, 2, playerIdMap2, team2Id, team2Name);

                // The preselection fires the selection listener with a non-zero position. That
                // restores the shared pick which the edit button cleared, and it resets the other
                // spinners. A saved player_name that is not found leaves position 0 and no pick.
                if (isParticipated) {
                    if (team1Name.equals(participationDetailsJson.getString("team_name"))) {
                        playerSpinner1.setSelection(findSpinnerPosition(playerSpinner1, participationDetailsJson.getString("player_name")));
                    } else {
                        playerSpinner2.setSelection(findSpinnerPosition(playerSpinner2, participationDetailsJson.getString("player_name")));
                    }
                }
            }
            // Shown even when battingTypeId matches no branch, in which case no input layout is
            // visible inside it.
            bettingSection.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Log.d("ParticipateActivity", "showBattingSection : err : " + e.getLocalizedMessage());
            errorSection.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Shows the saved prediction from participationDetailsJson and stores its id in predictionId,
     * so an edit then submits against it. The edit button is only ever made visible here, never
     * hidden. Types 4 to 6 and any other id use the same player summary.
     */
    private void showUserChoice() {
        LinearLayout selectedLayout;
        try {
            boolean isAllowedToEdit = Boolean.valueOf(participationDetailsJson.getString("allow_to_edit"));
            predictionId = Integer.parseInt(participationDetailsJson.getString("id"));
            if (isAllowedToEdit) {
                editChoiceButton.setVisibility(View.VISIBLE);
            }
            if (battingTypeId == 1 || battingTypeId == 2) {
                choiceTeamName.setText(participationDetailsJson.getString("team_name"));
                selectedLayout = choiceTossLayout;
            } else if (battingTypeId == 3) {
                // For type 3, team_name is shown with team_1_score and team_2_name with
                // team_2_score, following the server's pairing rather than the screen order.
                choiceTeam1Name.setText(participationDetailsJson.getString("team_name"));
                choiceTeam1Score.setText(participationDetailsJson.getString("team_1_score") + " Runs");
                choiceTeam2Name.setText(participationDetailsJson.getString("team_2_name"));
                choiceTeam2Score.setText(participationDetailsJson.getString("team_2_score") + " Runs");
                selectedLayout = choiceScoreLayout;
            } else if (battingTypeId == 4 || battingTypeId == 5 || battingTypeId == 6) {
                choiceResultTeamName.setText(participationDetailsJson.getString("team_name"));
                choicePlayerName.setText(participationDetailsJson.getString("player_name"));
                selectedLayout = choicePlayerLayout;
            } else {
                choiceResultTeamName.setText(participationDetailsJson.getString("team_name"));
                choicePlayerName.setText(participationDetailsJson.getString("player_name"));
                selectedLayout = choicePlayerLayout;
            }
            selectedLayout.setVisibility(View.VISIBLE);
            userSelectionSection.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Log.d("ParticipateActivity", "showUserChoice : err : " + e.getLocalizedMessage());
            errorSection.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * result_status selects the block. 1 shows the result for this battingTypeId, the declared
     * layout and the greeting. 0 shows the tie layout and 2 the cancel layout. Any other value
     * shows the pending layout only when tabType equals TAB_PENDING, and otherwise shows nothing.
     */
    private void showMatchResult() {
        try {
            int resultStatus = Integer.parseInt(matchDetail.getString("result_status"));
            if (resultStatus == 1) {
                if (battingTypeId == 1) {
                    String teamId = matchDetail.getString("toss_winner_team_id");
                    // Types 1 and 2 share the toss result views. Only the key they read differs:
                    // toss_winner_team_id or winner_team.
                    JSONObject teamJson = getTeamJsonById(teamId);
                    resultTossTeamName.setText(teamJson.getString("name"));
                    resultTossSection.setVisibility(View.VISIBLE);
                } else if (battingTypeId == 2) {
                    String teamId = matchDetail.getString("winner_team");
                    JSONObject teamJson = getTeamJsonById(teamId);
                    resultTossTeamName.setText(teamJson.getString("name"));
                    resultTossSection.setVisibility(View.VISIBLE);
                } else if (battingTypeId == 3) {
                    resultScoreTeam1Name.setText(team1Json.getString("name"));
                    resultScoreTeam1Score.setText(matchDetail.getString("team_1_score") + " Runs");
                    resultScoreTeam2Name.setText(team2Json.getString("name"));
                    resultScoreTeam2Score.setText(matchDetail.getString("team_2_score") + " Runs");
                    resultScoreSection.setVisibility(View.VISIBLE);
                } else if (battingTypeId == 4) {
                    highestRunArray = new JSONArray(matchDetail.getString("highest_run"));
                    resultHighRunWicketTitle.setText("Highest Run");
                    String playerDetails = "";
                    String score = "0";

                    // Adds one "player - team" line for each entry, and the score comes from the
                    // last entry. Example: two entries with run 85 give two lines and "85 Runs".
                    // An empty array gives no names and "0 Runs".
                    for (int i = 0; i < highestRunArray.length(); i++) {
                        JSONObject player = highestRunArray.getJSONObject(i);
                        playerDetails += player.getString("player_name") + " - " + player.getString("team_name") + "\n";
                        score = player.getString("run");
                    }
                    resultHighRunWicketPlayerName.setText(playerDetails);
                    resultHighRunWicketScore.setText(score + " Runs");
                    resultHighRunWicketSection.setVisibility(View.VISIBLE);
                } else if (battingTypeId == 5) {
                    highestWicketsArray = new JSONArray(matchDetail.getString("highest_wickets"));
                    resultHighRunWicketTitle.setText("Highest Wickets");
                    String playerDetails = "";
                    String score = "0";

                    // Follows the same joining and last-entry score rule as the runs case, with
                    // the wicket field and a " Wickets" suffix.
                    for (int i = 0; i < highestWicketsArray.length(); i++) {
                        JSONObject player = highestWicketsArray.getJSONObject(i);
                        playerDetails += player.getString("player_name") + " - " + player.getString("team_name") + "\n";
                        score = player.getString("wicket");
                    }
                    resultHighRunWicketPlayerName.setText(playerDetails);
                    resultHighRunWicketScore.setText(score + " Wickets");
                    resultHighRunWicketSection.setVisibility(View.VISIBLE);
                } else if (battingTypeId == 6) {
                    // man_of_the_match is read as text and parsed into one object with team_name
                    // and player_name.
                    manOfTheMatchJson = new JSONObject(matchDetail.getString("man_of_the_match"));
                    resultMomTeamName.setText(manOfTheMatchJson.getString("team_name"));
                    resultMomPlayerName.setText(manOfTheMatchJson.getString("player_name"));
                    resultMomSection.setVisibility(View.VISIBLE);
                } else if (battingTypeId == 7) {
                    highestRunIplArray = new JSONArray(matchDetail.getString("highest_run_ipl"));
                } else if (battingTypeId == 8) {
                    highestWicketsIplArray = new JSONArray(matchDetail.getString("highest_wickets_ipl"));
                }

                resultDeclareLayout.setVisibility(View.VISIBLE);
                resultSection.setVisibility(View.VISIBLE);
                // The win or loss greeting is shown only for a declared result, never for the tie,
                // cancel or pending states.
                showGreetingSection();
            } else if (resultStatus == 0) {
                resultTieLayout.setVisibility(View.VISIBLE);
                resultSection.setVisibility(View.VISIBLE);
            } else if (resultStatus == 2) {
                resultCancelLayout.setVisibility(View.VISIBLE);
                resultSection.setVisibility(View.VISIBLE);
            } else {
                if (tabType.equals(ApiConstants.TAB_PENDING)) {
                    resultPendingLayout.setVisibility(View.VISIBLE);
                    resultSection.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            Log.d("ParticipateActivity", "showMatchResult: " + e.getLocalizedMessage());
            errorSection.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * A result of "win" gives a green card, the point section and the points value. Any other
     * result keeps the red card with the default texts and "0". A JSONException is only logged, so
     * the greeting stays hidden.
     */
    private void showGreetingSection() {
        try {
            String result = participationDetailsJson.getString("result");
            String greetingMessage = "Sorry", resultMessage = "You Loss", points = "0";
            if (result.equals("win")) {
                greetingMessage = "Congratulation";
                resultMessage = "You Won";
                // length counts keys, so an empty points object leaves the value at "0".
                if (pointsJson.length() > 0)
                    points = pointsJson.getString("point");
                pointSection.setVisibility(View.VISIBLE);
                greetingSection.setCardBackgroundColor(Color.parseColor("#4CAF50"));
            } else {
                greetingSection.setCardBackgroundColor(Color.parseColor("#F44336"));
            }

            this.greetingMessage.setText(greetingMessage);
            this.resultMessage.setText(resultMessage);
            pointsText.setText(points);
            greetingSection.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Log.d("ParticipateActivity", "err : showGreetingSection : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * The order matters. The layout must be set before initViews, and initViews must run before
     * the action bar is configured and before fetchMatchDetails, because both use the bound views.
     * The button listeners go onto views that initViews has already found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participate);

        menuActions = new MenuActions(this);
        apiRequester = new ApiClient(this);

        // Missing int extras default to 0. A battingTypeId of 0 then matches no form branch, and
        // submitChoice treats it as a player prediction.
        matchId = getIntent().getIntExtra("match_id", 0);
        battingTypeId = getIntent().getIntExtra("batting_type_id", 0);
        battingTypeName = getIntent().getStringExtra("batting_type_name");
        battingTypeReward = getIntent().getIntExtra("batting_type_reward", 0);
        tabType = getIntent().getStringExtra("tab_type");

        initViews();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(battingTypeName);

        fetchMatchDetails();

        participateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChoice();
            }
        });

        editChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared pick before reopening the form, so an earlier pick is not
                // submitted by accident. For spinner types the prefill in showBattingSection then
                // restores the saved player through the selection listener.
                selectedTeamId = selectedPlayerId = 0;
                showBattingSection();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only one of the two countdowns runs for a screen; it must not outlive it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common, menu);
        return true;
    }

    /**
     * Each menu id is passed to the matching MenuActions call and reports the event as handled.
     * The toolbar's up arrow acts like back, and any other id is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.help:
                menuActions.openHelp();
                return true;
            case R.id.privacy:
                menuActions.openPrivacyPolicy();
                return true;
            case R.id.share_app:
                menuActions.shareApp();
                return true;
            case R.id.rate_app:
                menuActions.rateApp();
                return true;
            case R.id.more_app:
                menuActions.openMoreApps();
                return true;
            case R.id.profile:
                menuActions.openProfile();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
