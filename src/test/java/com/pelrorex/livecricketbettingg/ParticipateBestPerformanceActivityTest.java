/*
 * Tests the best-performance participation screen against a local TestServer. data() builds a
 * participation_data reply with ten teams and four contest flags. open() queues that reply,
 * launches the activity with a contest type and dates, and waits for the first load; submit() then
 * queues a submit_choice reply and presses participate. The assertions show type 7 as a runs
 * contest and type 8 as a wickets contest. They cover a new choice, the before, after and over
 * states, a refused submit, and a stored choice with and without a result.
 */
package com.pelrorex.livecricketbettingg;

import static com.pelrorex.livecricketbettingg.ParticipateActivityTest.at;
import static com.pelrorex.livecricketbettingg.ParticipateActivityTest.shown;
import static com.pelrorex.livecricketbettingg.ParticipateActivityTest.team;
import static com.pelrorex.livecricketbettingg.ParticipateActivityTest.text;
import static com.pelrorex.livecricketbettingg.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParticipateBestPerformanceActivityTest {
    /**
     * Reply to a successful submit: the choice saved under prediction id 77 for Team 3's bowler.
     */
    static final String RECORDED = "{\"status\":\"success\",\"message\":\"\",\"data\":{\"prediction_id\":\"77\","
            + "\"participation_details\":{\"id\":\"77\",\"allow_to_edit\":\"true\",\"result\":\"\",\"team_name\":\"Team 3\","
            + "\"player_name\":\"Bowler 3\"},\"allow_to_edit\":\"true\"}}";
    @Rule
    public final TestServer server = new TestServer();
    /**
     * Set by open() and used by submit(), so open() must come first in each test.
     */
    ParticipateBestPerformanceActivity activity;

    /** is_allow, is_before, is_after, is_contest_over. */
    static String data(boolean participated, String flags, String participation, String bestPlayers, String points) throws Exception {
        // The flags string holds four comma-separated booleans in the order given in the comment
        // above; fewer than four would throw ArrayIndexOutOfBoundsException.
        String[] f = flags.split(",");
        JSONObject teams = new JSONObject();
        for (int i = 1; i <= 10; i++) {
            // Each team gets a batter whose id is the team number followed by 1 and a bowler whose
            // id ends in 2, so team 3's bowler is sent as player id 32.
            teams.put("team_" + i, team("" + i, "Team " + i, i + "1:Batter " + i, i + "2:Bowler " + i));
        }
        JSONObject data = new JSONObject().put("is_participated", "" + participated)
                .put("allowed_to_participate", new JSONObject().put("is_allow", f[0]).put("is_before", f[1])
                        .put("is_after", f[2]).put("is_contest_over", f[3]).put("participation_start", at(26)))
                .put("contest_details", new JSONObject().put("end_date", at(2)))
                .put("participation_details", new JSONObject(participation)).put("best_players", new JSONObject(bestPlayers))
                .put("points", new JSONObject(points)).put("all_players", teams);
        return new JSONObject().put("status", "success").put("data", data).toString();
    }

    /**
     * A stored choice of Team 4's bowler with a win result; tests swap "win" for "loss" to reach
     * the losing case.
     */
    static final String STORED = "{\"id\":\"77\",\"allow_to_edit\":\"true\",\"result\":\"win\",\"team_name\":\"Team 4\","
            + "\"player_name\":\"Bowler 4\"}";

    View open(int type, String reply) throws Exception {
        server.reply("participation_data", reply);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParticipateBestPerformanceActivity.class)
                .putExtra("batting_type_id", type).putExtra("batting_type_name", "Tournament " + type)
                .putExtra("batting_type_reward", 100).putExtra("start_date", at(-24)).putExtra("end_date", at(2));
        // The count is taken before launch because a test may open the screen several times, and
        // only a request made after this point may end the wait.
        final int requests = server.count();
        activity = Robolectric.buildActivity(ParticipateBestPerformanceActivity.class, intent).setup().get();
        // Waiting on both the new request and the hidden loader makes sure the reply has been
        // applied and not merely sent.
        waitFor(() -> server.count() > requests && activity.findViewById(R.id.loader).getVisibility() == View.GONE);
        // Runs any UI work posted while the reply was handled, such as filling the spinners,
        // before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    void submit(String reply) throws Exception {
        server.reply("submit_choice", reply);
        // As in open(), only a request newer than this count ends the wait.
        final int requests = server.count();
        activity.findViewById(R.id.btn_participate).performClick();
        waitFor(() -> server.count() > requests && activity.findViewById(R.id.loader).getVisibility() == View.GONE);
    }

    static Spinner spinner(View screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void aPlayerIsChosenSubmittedAndShownAsRecorded() throws Exception {
        View screen = open(7, data(false, "true,false,false,false", "{}", "{}", "{}"));
        assertEquals("Team 10", text(screen, R.id.highest_run_tournament_team_10_name));
        assertEquals(activity.getString(R.string.lbl_highest_runs_tournament), text(screen, R.id.highest_run_wicket_tournament_label));
        // The end date is two hours ahead, so the countdown reads just under 02:00:00; the pattern
        // also accepts 02:00:00 in case no second has passed yet.
        assertTrue(text(screen, R.id.participation_end_time).matches("Participation will end in : (01:59:..|02:00:00)"));
        // Position 2 of team 3's spinner is its bowler, which is why player id 32 is expected
        // below.
        spinner(screen, R.id.player_spinner_3).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        submit(RECORDED);
        assertEquals("submit_choice", server.last().get("action"));
        assertEquals("7", server.last().get("betting_type_id"));
        // A fresh choice is sent with prediction id 0; editing a stored one sends its saved id
        // instead, as the last test checks.
        assertEquals("0", server.last().get("prediction_id"));
        assertEquals("3", server.last().get("team_id"));
        assertEquals("32", server.last().get("player_id"));
        assertEquals(activity.getString(R.string.choice_recorded), text(screen, R.id.user_choice_title));
        assertEquals("Team 3", text(screen, R.id.choice_result_team_name));
        assertEquals("Bowler 3", text(screen, R.id.player_name));
        assertFalse(shown(screen, R.id.betting_section));

        // After a choice is recorded the betting section is hidden until the edit button brings it
        // back.
        screen.findViewById(R.id.edit_choice).performClick();
        assertTrue(shown(screen, R.id.betting_section));
    }

    @Test
    public void theStatesOfTheContest() throws Exception {
        assertTrue(shown(open(7, "{\"status\":\"fail\"}"), R.id.error_section));
        // Renaming the best_players key leaves a successful reply without that field, and the
        // screen treats it the same as a failed status.
        assertTrue(shown(open(7, data(false, "true,false,false,false", "{}", "{}", "{}").replace("best_players", "x")), R.id.error_section));

        // With is_before set, the screen counts down to participation_start and shows a days value
        // of 1 while hiding the betting section.
        View screen = open(8, data(false, "false,true,false,false", "{}", "{}", "{}"));
        assertEquals(activity.getString(R.string.participation_open_time), text(screen, R.id.time_message));
        assertEquals("1", text(screen, R.id.timer_days));
        assertFalse(shown(screen, R.id.betting_section));

        screen = open(8, data(false, "false,false,true,false", "{}", "{}", "{}"));
        assertEquals(activity.getString(R.string.contest_over), text(screen, R.id.time_message));
        // is_contest_over takes precedence over is_before: the over message is shown and the whole
        // timer section is hidden.
        screen = open(8, data(false, "false,true,false,true", "{}", "{}", "{}"));
        assertEquals(activity.getString(R.string.contest_over), text(screen, R.id.time_message));
        assertFalse(shown(screen, R.id.timer_section_layout));
    }

    @Test
    public void withNoPlayerOrARefusalNothingIsRecorded() throws Exception {
        View screen = open(8, data(false, "true,false,false,false", "{}", "{}", "{}"));
        // With no player picked, the click only shows a toast; the count stays at 1, the initial
        // load alone.
        screen.findViewById(R.id.btn_participate).performClick();
        assertEquals("Please select any one player", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.count());

        spinner(screen, R.id.player_spinner_10).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // On a fail status the server's message is shown as a toast and the choice form stays
        // open.
        submit("{\"status\":\"fail\",\"message\":\"The contest is over\"}");
        assertEquals("The contest is over", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(screen, R.id.betting_section));
    }

    @Test
    public void aStoredChoiceShowsTheResultAndCanBeEdited() throws Exception {
        // Type 8 labels the best player's score in wickets, and a win result with a point value
        // shows the greeting and the points.
        View screen = open(8, data(true, "false,false,false,false", STORED,
                "{\"score\":\"21\",\"team_name\":\"Team 4\",\"player_name\":\"Bowler 4\"}", "{\"point\":\"100\"}"));
        assertEquals("Bowler 4", text(screen, R.id.player_name));
        assertEquals("Highest Wickets", text(screen, R.id.result_high_run_wicket_title));
        assertEquals("Team 4 - Bowler 4", text(screen, R.id.result_high_run_wicket_player_name));
        assertEquals("21 Wickets", text(screen, R.id.result_high_run_wicket_score));
        assertEquals("Congratulation", text(screen, R.id.greeting_message));
        assertEquals("100", text(screen, R.id.points));

        // For type 7 the score reads in runs; a loss shows the losing message, and empty points
        // hide the point section.
        screen = open(7, data(true, "false,false,false,false", STORED.replace("win", "loss"),
                "{\"score\":\"640\",\"team_name\":\"Team 1\",\"player_name\":\"Batter 1\"}", "{}"));
        assertEquals("640 Runs", text(screen, R.id.result_high_run_wicket_score));
        assertEquals("You Loss", text(screen, R.id.result_message));
        assertFalse(shown(screen, R.id.point_section));

        // Without best_players the result section is hidden. Editing preselects the stored bowler
        // in team 4's spinner. Resubmitting sends the stored prediction id 77 and player id 42,
        // and no match_id.
        screen = open(7, data(true, "false,false,false,false", STORED, "{}", "{}"));
        assertFalse(shown(screen, R.id.result_section));
        screen.findViewById(R.id.edit_choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bowler 4", spinner(screen, R.id.player_spinner_4).getSelectedItem());
        submit(RECORDED);
        assertEquals("77", server.last().get("prediction_id"));
        assertEquals("42", server.last().get("player_id"));
        assertNull(server.last().get("match_id"));
    }
}
