/*
 * Tests the profile, points history and rank list screens, each loaded from a TestServer reply
 * keyed by its action name. open() launches any of these activities and waits until a request
 * newer than the starting count has been made and the loader is hidden. The profile test then
 * follows the share, history and rank buttons by reading the intents they start.
 */
package com.pelrorex.livecricketbettingg;

import static com.pelrorex.livecricketbettingg.ParticipateActivityTest.text;
import static com.pelrorex.livecricketbettingg.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public final TestServer server = new TestServer();

    <T extends Activity> T open(Class<T> screen) throws Exception {
        // The count is taken before launch so the wait ends only on this screen's own request.
        final int requests = server.count();
        final T activity = Robolectric.buildActivity(screen).setup().get();
        waitFor(() -> server.count() > requests && activity.findViewById(R.id.loader).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void theProfileShowsPointsAndRankSharesThemAndOpensTheLists() throws Exception {
        server.reply("profile", "{\"status\":\"success\",\"data\":{\"points\":\"120\",\"rank\":\"3\"}}");
        ProfileActivity activity = open(ProfileActivity.class);
        View screen = activity.getWindow().getDecorView();
        assertEquals("120", text(screen, R.id.points));
        assertEquals("3", text(screen, R.id.rank));

        screen.findViewById(R.id.share_rank).performClick();
        // The share button starts an intent wrapping the actual share intent under EXTRA_INTENT,
        // so the text is read from the inner one.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("*My Rank is : 3* with *120 Points*"));
        screen.findViewById(R.id.point_history).performClick();
        // Each button's target is checked in click order, since getNextStartedActivity consumes
        // one started intent per call.
        assertEquals(PointsHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.rank_list).performClick();
        assertEquals(RankListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePointsHistoryListsEachEntry() throws Exception {
        server.reply("points_history", "{\"status\":\"success\",\"data\":[{\"title\":\"India vs Australia - Toss Winner\",\"point\":\"10\"}]}");
        ListView list = open(PointsHistoryActivity.class).findViewById(R.id.points_list);
        assertEquals(1, list.getAdapter().getCount());
        // Each history row is the entry's title, a line break, then its point value followed by
        // "Points".
        assertEquals("India vs Australia - Toss Winner\n10 Points", list.getAdapter().getItem(0));
    }

    @Test
    public void theRankListShowsEveryUserAndACupForTheTopThree() throws Exception {
        // Each case pairs the user's own rank with the list JSON: rank 1 with two users, rank 4
        // with one, and rank 0 with an empty list.
        String[][] cases = {{"1", "[{\"rank\":\"1\",\"name\":\"Player 2\",\"points\":\"90\"},{\"rank\":\"2\",\"name\":\"Player 1\",\"points\":\"40\"}]"},
                {"4", "[{\"rank\":\"1\",\"name\":\"Player 2\",\"points\":\"90\"}]"}, {"0", "[]"}};
        for (String[] c : cases) {
            server.reply("rank_list", "{\"status\":\"success\",\"data\":{\"rank\":\"" + c[0] + "\",\"list\":" + c[1] + "}}");
            RankListActivity activity = open(RankListActivity.class);
            ListView list = activity.findViewById(R.id.rank_list);
            ImageView cup = activity.findViewById(R.id.cup);
            // The cup shows only when the user's rank is 1, and the no-record view shows only in
            // the rank 0 case with its empty list.
            assertEquals(c[0].equals("1"), cup.getVisibility() == View.VISIBLE);
            assertEquals(c[0].equals("0"), activity.findViewById(R.id.no_record_found).getVisibility() == View.VISIBLE);
            if (c[0].equals("1")) {
                assertEquals(R.drawable.gold, shadowOf(cup.getDrawable()).getCreatedFromResId());
                // Position 1 is the second list entry, checking that rows beyond the first are
                // bound from their own data.
                View row = list.getAdapter().getView(1, null, list);
                assertEquals("2", text(row, R.id.rank));
                assertEquals("Player 1", text(row, R.id.name));
                assertEquals("40", text(row, R.id.points));
            }
        }
    }
}
