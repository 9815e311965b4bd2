/*
 * Drives ParticipateActivity against the test server for the six per-match types. Each test builds
 * match_detail replies, opens the screen with the extras MainActivity passes, and checks what is
 * shown and what submit_choice sends. at gives times relative to now, team and choice build teams
 * and a stored prediction, and detail assembles a whole reply. open and submit wait until a new
 * request has been answered and the loader is hidden. The tests cover a new submission, closed or
 * broken matches, declared results and notices, input checks, and editing a stored choice.
 */
package com.pelrorex.livecricketbettingg;

import static com.pelrorex.livecricketbettingg.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParticipateActivityTest {
    @Rule
    public final TestServer server = new TestServer();
    ParticipateActivity activity;
    /**
     * Logo URL for team 1; it stays empty unless a test sets it before calling detail.
     */
    String logo = "";

    static String at(long hoursFromNow) {
        // Formats now plus the given hours in the default time zone. For example, at(1) is one
        // hour ahead, so the countdown starts near 01:00:00.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + hoursFromNow * 3600000));
    }

    static JSONObject team(String id, String name, String... players) throws Exception {
        JSONArray list = new JSONArray();
        for (String player : players) {
            // Each player is written as "id:name", so "11:x" gives id 11 and name x.
            list.put(new JSONObject().put("id", player.split(":")[0]).put("name", player.split(":")[1]));
        }
        // The logo is empty here; detail overrides it for team 1 only.
        return new JSONObject().put("id", id).put("name", name).put("logo", "").put("players", list);
    }

    /** is_allow, is_before, is_after, is_match_finished; a declared result of every type. */
    String detail(boolean participated, String flags, JSONObject participation, int resultStatus, String points) throws Exception {
        // flags holds four comma-separated booleans in the order the javadoc lists. For example,
        // "false,true,false,false" means participation has not opened yet.
        String[] f = flags.split(",");
        // participation_start is 49 hours ahead, which the closed-before case shows as 2 on the
        // days timer.
        JSONObject allowed = new JSONObject().put("is_allow", f[0]).put("is_before", f[1]).put("is_after", f[2])
                .put("is_match_finished", f[3]).put("participation_start", at(49));
        // Declared results: team id 2 won the toss, team 1 won the match, the scores are 301 and
        // 280, and two players tie on 88 runs so both are listed. Participation ends one hour from
        // now.
        JSONObject match = new JSONObject().put("date", "2026-12-20").put("time", "14:00").put("location", "Perth")
                .put("participation_end", at(1)).put("result_status", resultStatus)
                .put("toss_winner_team_id", "2").put("winner_team", "1").put("team_1_score", "301").put("team_2_score", "280")
                .put("highest_run", "[{\"player_name\":\"Kohli\",\"team_name\":\"India\",\"run\":\"88\"},"
                        + "{\"player_name\":\"Smith\",\"team_name\":\"Australia\",\"run\":\"88\"}]")
                .put("highest_wickets", "[{\"player_name\":\"Cummins\",\"team_name\":\"Australia\",\"wicket\":\"4\"}]")
                .put("man_of_the_match", "{\"team_name\":\"India\",\"player_name\":\"Bumrah\"}")
                .put("team_1", team("1", "India", "11:Kohli", "12:Bumrah").put("logo", logo))
                .put("team_2", team("2", "Australia", "21:Smith", "22:Cummins"));
        // allowed_to_participate and match_detail go in as JSON text, participation_details and
        // points as objects, and is_participated as the string "true" or "false".
        JSONObject data = new JSONObject().put("is_participated", "" + participated).put("allowed_to_participate", allowed.toString())
                .put("participation_details", participation).put("participant_details", new JSONArray())
                .put("match_detail", match.toString()).put("points", new JSONObject(points));
        return new JSONObject().put("status", "success").put("data", data).toString();
    }

    static JSONObject choice(String result, String team, String player) throws Exception {
        // The stored prediction has id 41 and may be edited. Its own team 1 is the given team with
        // 250, and its team 2 is India with 310.
        return new JSONObject().put("id", "41").put("allow_to_edit", "true").put("result", result).put("team_name", team)
                .put("team_2_name", "India").put("team_1_score", "250").put("team_2_score", "310").put("player_name", player);
    }

    View open(int type, String tabType, String reply) throws Exception {
        // Registered before the screen is built, because the screen requests match_detail when it
        // is created.
        server.reply("match_detail", reply);
        // The same extras MainActivity passes for types 1 to 6, here with match 9 and a reward of
        // 10.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParticipateActivity.class)
                .putExtra("match_id", 9).putExtra("batting_type_id", type).putExtra("batting_type_name", "Type " + type)
                .putExtra("batting_type_reward", 10).putExtra("tab_type", tabType);
        // Counting requests first means the wait ends only after this screen's own request is
        // answered, not an earlier one.
        final int requests = server.count();
        activity = Robolectric.buildActivity(ParticipateActivity.class, intent).setup().get();
        waitFor(() -> server.count() > requests && activity.findViewById(R.id.loader).getVisibility() == View.GONE);
        return activity.getWindow().getDecorView();
    }

    static boolean shown(View screen, int id) {
        // isShown is false if the view or any of its ancestors is hidden.
        return screen.findViewById(id).isShown();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void submit(String reply) throws Exception {
        // With a null reply, submit does not wait, because such checks must refuse before any
        // request is sent.
        server.reply("submit_choice", reply);
        final int requests = server.count();
        activity.findViewById(R.id.btn_participate).performClick();
        if (reply != null) {
            waitFor(() -> server.count() > requests && activity.findViewById(R.id.loader).getVisibility() == View.GONE);
        }
    }

    /**
     * A successful submission reply with prediction id 41, marked as editable.
     */
    static final String RECORDED = "{\"status\":\"success\",\"message\":\"\",\"data\":{\"prediction_id\":\"41\","
            + "\"participation_details\":{},\"allow_to_edit\":\"true\"}}";

    @Test
    public void aTossPredictionIsSubmittedAndShownAsRecorded() throws Exception {
        // A logo served by the test server, so the test can wait for it to load.
        logo = server.url + "/india.png";
        View screen = open(1, "open", detail(false, "true,false,false,false", new JSONObject(), 3, "{}"));
        assertEquals("Australia", text(screen, R.id.toss_team_2_name));
        // The end is one hour ahead, and a second may pass before it is shown.
        assertTrue(text(screen, R.id.participation_end_time).matches("Participation will end in : (00:59:..|01:00:00)"));
        waitFor(() -> ((ImageView) activity.findViewById(R.id.match_detail_team1_logo)).getDrawable() != null);

        // Tapping team 2's name picks it as the toss winner.
        screen.findViewById(R.id.toss_team_2_name).performClick();
        submit(RECORDED);
        assertEquals("submit_choice", server.last().get("action"));
        assertEquals("9", server.last().get("match_id"));
        assertEquals("1", server.last().get("betting_type_id"));
        // A new prediction is sent with id 0.
        assertEquals("0", server.last().get("prediction_id"));
        assertEquals("2", server.last().get("team_id"));
        // After success, the recorded choice replaces the form.
        assertTrue(shown(screen, R.id.user_selection_section));
        assertEquals(activity.getString(R.string.choice_recorded), text(screen, R.id.user_choice_title));
        assertEquals("Australia", text(screen, R.id.choice_team_name));
        assertTrue(shown(screen, R.id.edit_choice));
        assertTrue(!shown(screen, R.id.betting_section));
    }

    @Test
    public void aClosedOrBrokenMatchShowsTheTimeOrTheErrorSection() throws Exception {
        // Three broken replies each show the error section: a fail status, no reply set, and a
        // success that lacks points.
        View screen = open(1, "open", "{\"status\":\"fail\"}");
        assertTrue(shown(screen, R.id.error_section));
        assertTrue(shown(open(1, "open", null), R.id.error_section));
        // Renaming the points key leaves the data without points.
        screen = open(1, "open", detail(false, "true,false,false,false", new JSONObject(), 3, "{}").replace("\"points\"", "\"other\""));
        assertTrue(shown(screen, R.id.error_section));

        // Only is_before is set, so the screen shows the opening-time message and counts down to a
        // start 49 hours ahead, which is 2 days.
        screen = open(1, "open", detail(false, "false,true,false,false", new JSONObject(), 3, "{}"));
        assertEquals(activity.getString(R.string.participation_open_time), text(screen, R.id.time_message));
        assertEquals("2", text(screen, R.id.timer_days));
        assertTrue(shown(screen, R.id.timer_section_layout));
        assertTrue(!shown(screen, R.id.betting_section));

        // Only is_after is set, so the screen says the contest is over.
        screen = open(1, "open", detail(false, "false,false,true,false", new JSONObject(), 3, "{}"));
        assertEquals(activity.getString(R.string.contest_over), text(screen, R.id.time_message));
        // is_match_finished wins over is_before: the contest-over message shows and the timer is
        // hidden.
        screen = open(1, "open", detail(false, "false,true,false,true", new JSONObject(), 1, "{}"));
        assertEquals(activity.getString(R.string.contest_over), text(screen, R.id.time_message));
        assertTrue(!shown(screen, R.id.timer_section_layout));
    }

    @Test
    public void aStoredChoiceShowsTheDeclaredResultOfItsTypeAndTheGreeting() throws Exception {
        // Columns: type, stored result, result view and its expected text, choice view and its
        // expected text. Type 1 shows the toss winner (team id 2, Australia), type 2 the match
        // winner (team 1, India), and type 4 both players tied on 88 runs, one per line.
        Object[][] cases = {
                {1, "win", R.id.result_toss_team_name, "Australia", R.id.choice_team_name, "Australia"},
                {2, "loss", R.id.result_toss_team_name, "India", R.id.choice_team_name, "Australia"},
                {3, "loss", R.id.result_score_team_2_score, "280 Runs", R.id.choice_team_1_score, "250 Runs"},
                {4, "win", R.id.result_high_run_wicket_player_name, "Kohli - India\nSmith - Australia\n", R.id.player_name, "Smith"},
                {5, "loss", R.id.result_high_run_wicket_score, "4 Wickets", R.id.player_name, "Smith"},
                {6, "win", R.id.result_mom_player_name, "Bumrah", R.id.player_name, "Smith"},
        };
        for (Object[] c : cases) {
            // Each case is a stored choice after the match has finished, with result status 1, and
            // 25 points only for a win.
            View screen = open((Integer) c[0], "open", detail(true, "false,false,true,true",
                    choice((String) c[1], "Australia", "Smith"), 1, c[1].equals("win") ? "{\"point\":\"25\"}" : "{}"));
            assertEquals(c[3], text(screen, (Integer) c[2]));
            assertEquals(c[5], text(screen, (Integer) c[4]));
            boolean win = c[1].equals("win");
            assertEquals(win ? "Congratulation" : "Sorry", text(screen, R.id.greeting_message));
            assertEquals(win ? "You Won" : "You Loss", text(screen, R.id.result_message));
            // The points section shows only for a win; a loss shows 0.
            assertEquals(win, shown(screen, R.id.point_section));
            assertEquals(win ? "25" : "0", text(screen, R.id.points));
        }

        // Result status 0 shows the tie notice and 2 the cancel notice; status 3 on the pending
        // tab shows the pending notice. None of them shows the greeting.
        Object[][] notices = {{0, "open", R.id.result_tie_layout}, {2, "open", R.id.result_cancel_layout}, {3, "pending", R.id.result_pending_layout}};
        for (Object[] c : notices) {
            View screen = open(4, (String) c[1], detail(true, "false,false,true,false", choice("", "Australia", "Smith"), (Integer) c[0], "{}"));
            assertTrue(shown(screen, (Integer) c[2]));
            assertTrue(!shown(screen, R.id.greeting_section));
        }
        // Status 3 on the open tab shows no result section at all.
        View screen = open(4, "open", detail(true, "false,false,true,false", choice("", "Australia", "Smith"), 3, "{}"));
        assertTrue(!shown(screen, R.id.result_section));
    }

    @Test
    public void eachTypeChecksItsInputAndARefusalShowsTheServersMessage() throws Exception {
        // Submitting an empty form for each of these types must give this toast.
        Object[][] cases = {{1, "Please select any team"}, {2, "Please select any team"},
                {3, "Please enter valid Score for atleast one Team."}, {6, "Please select any one player"}};
        for (Object[] c : cases) {
            open((Integer) c[0], "open", detail(false, "true,false,false,false", new JSONObject(), 3, "{}"));
            int requests = server.count();
            submit(null);
            // Runs the main looper so the toast gets posted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // An unchanged request count shows that nothing was sent.
            assertEquals(requests, server.count());
        }

        open(3, "open", detail(false, "true,false,false,false", new JSONObject(), 3, "{}"));
        ((EditText) activity.findViewById(R.id.team_score_score_2)).setText("290");
        // One score is enough: only team 2's 290 is filled in, and the server's refusal message
        // appears as a toast.
        submit("{\"status\":\"fail\",\"message\":\"Participation is closed\"}");
        assertEquals("Participation is closed", ShadowToast.getTextOfLatestToast());
        // The empty team 1 score is sent as an empty string, next to team 2's id and score.
        assertEquals("", server.last().get("team_1_score"));
        assertEquals("2", server.last().get("team_2_id"));
        assertEquals("290", server.last().get("team_2_score"));
        // After a refusal, the form stays visible.
        assertTrue(shown(activity.getWindow().getDecorView(), R.id.betting_section));
    }

    @Test
    public void editReopensTheFormWithTheStoredChoice() throws Exception {
        // This type 3 choice stores Australia as its team 1 with 250 and India with 310.
        View screen = open(3, "open", detail(true, "false,false,false,false", choice("", "Australia", ""), 3, "{}"));
        assertEquals("Australia", text(screen, R.id.choice_team_1_name));
        screen.findViewById(R.id.edit_choice).performClick();
        // The form follows the match's team order, India first, so India's 310 goes in score 1 and
        // Australia's 250 in score 2.
        assertEquals("310", text(screen, R.id.team_score_score_1));
        assertEquals("250", text(screen, R.id.team_score_score_2));
        submit(RECORDED);
        // Editing sends the stored prediction id 41 instead of 0.
        assertEquals("41", server.last().get("prediction_id"));
        assertEquals("1", server.last().get("team_1_id"));
        assertEquals("310", server.last().get("team_1_score"));

        // A type 5 choice whose stored player is id 22 of team 2.
        screen = open(5, "open", detail(true, "false,false,false,false", choice("", "Australia", "Cummins"), 3, "{}"));
        screen.findViewById(R.id.edit_choice).performClick();
        // Lets the spinner selection that edit posts take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cummins", ((Spinner) screen.findViewById(R.id.player_spinner_2)).getSelectedItem());
        submit(RECORDED);
        // The stored player's id and team go back unchanged.
        assertEquals("22", server.last().get("player_id"));
        assertEquals("2", server.last().get("team_id"));

        // A touch on the spinner that keeps the player, then a pick in the other one.
        screen.findViewById(R.id.player_spinner_2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // ACTION_CANCEL ends the touch without a pick, so player 22 stays selected.
        screen.findViewById(R.id.player_spinner_2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        ((Spinner) screen.findViewById(R.id.player_spinner_1)).setSelection(2);
        // Lets the selection listeners run.
        shadowOf(Looper.getMainLooper()).idle();
        // Picking in team 1's spinner resets team 2's spinner to position 0, the cleared state.
        assertEquals(0, ((Spinner) screen.findViewById(R.id.player_spinner_2)).getSelectedItemPosition());
        submit(RECORDED);
        // Position 2 of team 1's spinner is its second player, id 12, so team 1 is sent.
        assertEquals("12", server.last().get("player_id"));
        assertEquals("1", server.last().get("team_id"));
    }
}
