/*
 * Checks MainActivity against the test server. The list loads the betting_list reply, and a tapped
 * row starts the match or tournament screen with the extras that screen reads. Each menu item
 * starts its screen, store link, share chooser or help dialog. Intents are read from the shadow's
 * record of started activities instead of being run.
 */
package com.pelrorex.livecricketbettingg;

import static com.pelrorex.livecricketbettingg.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestServer server = new TestServer();
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Set before the activity is built, because onCreate sends the request at once. Ids,
        // rewards and flags are strings, which getInt and getBoolean accept.
        server.reply("betting_list", "{\"status\":\"success\",\"data\":["
                + "{\"title\":\"India vs Australia\",\"match_id\":\"12\",\"batting_type_id\":\"3\",\"batting_type_name\":\"Team Score\","
                + "\"batting_type_reward\":\"30\",\"tab_type\":\"pending\"},"
                + "{\"title\":\"World Cup\",\"batting_type_id\":\"8\",\"batting_type_name\":\"Highest Wickets\",\"batting_type_reward\":\"100\","
                + "\"start_date\":\"2026-12-01 10:00:00\",\"end_date\":\"2026-12-31 10:00:00\",\"remain_to_start\":\"false\",\"end_date_exceed\":\"false\"}]}");
        // setup runs the activity through onCreate to resume, so the request is sent here.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theListOpensAMatchOrTheTournamentWithTheExtrasTheyRead() throws Exception {
        final ListView list = activity.findViewById(R.id.betting_list);
        // The reply arrives asynchronously; two rows means both items were parsed.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("betting_list", server.last().get("action"));
        assertEquals("India vs Australia\nTeam Score", list.getAdapter().getItem(0));

        // Row 0 has type 3, which is at most 6, so it opens ParticipateActivity.
        list.performItemClick(null, 0, 0);
        Intent match = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParticipateActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(12, match.getIntExtra("match_id", 0));
        assertEquals(3, match.getIntExtra("batting_type_id", 0));
        assertEquals("Team Score", match.getStringExtra("batting_type_name"));
        assertEquals(30, match.getIntExtra("batting_type_reward", 0));
        assertEquals("pending", match.getStringExtra("tab_type"));

        // Row 1 has type 8, above 6, so the tournament screen opens with dates and flags instead
        // of a match id.
        list.performItemClick(null, 1, 1);
        Intent tournament = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParticipateBestPerformanceActivity.class.getName(), tournament.getComponent().getClassName());
        assertEquals(8, tournament.getIntExtra("batting_type_id", 0));
        assertEquals("Highest Wickets", tournament.getStringExtra("batting_type_name"));
        assertEquals(100, tournament.getIntExtra("batting_type_reward", 0));
        assertEquals("2026-12-01 10:00:00", tournament.getStringExtra("start_date"));
        assertEquals("2026-12-31 10:00:00", tournament.getStringExtra("end_date"));
        // The default of true makes the check fail if the extra is missing; the string "false"
        // must arrive as boolean false.
        assertFalse(tournament.getBooleanExtra("remain_to_start", true));
        assertFalse(tournament.getBooleanExtra("end_date_exceed", true));
    }

    @Test
    public void theMenuItemsStartTheirScreensAndIntents() {
        shadowOf(activity).clickMenuItem(R.id.profile);
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.privacy);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.rate_app);
        // The test environment starts the market: intent without throwing, so the web fallback is
        // not taken.
        assertEquals("market://details?id=com.pelrorex.livecricketbettingg", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.more_app);
        assertEquals("market://search?q=pub:Pelrorex", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.share_app);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with a space and the app's web store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith(" https://play.google.com/store/apps/details?id=com.pelrorex.livecricketbettingg"));

        shadowOf(activity).clickMenuItem(R.id.help);
        // Help shows a dialog whose message is the help_text string.
        assertEquals(activity.getString(R.string.help_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
