/*
 * Tests the launch screen. First a run without the isFirstRun flag goes to the privacy policy, and
 * accepting it returns to the start screen. Then the grid of other apps is fetched from the apps
 * endpoint and followed by its buttons. Last come the dialogs that app_info can trigger. Every
 * test shares a preferences file that it reads to check the first-run state and seeds to skip it.
 * Each app_info case clears that file first, so nothing stored by the previous case carries over.
 */
package com.pelrorex.livecricketbettingg;

import static com.pelrorex.livecricketbettingg.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import com.pelrorex.livecricketbettingg.util.ApiConstants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The apps reply is left without its closing brace so each test can append an app_info object
     * or just close it.
     */
    static final String APPS = "{\"status\":\"success\",\"apps\":["
            + "{\"Application\":{\"name\":\"Quiz\",\"icon\":\"\",\"package_name\":\"com.example.quiz\"}},"
            + "{\"Application\":{\"name\":\"Scores\",\"icon\":\"\",\"package_name\":\"com.example.scores\"}}]";
    @Rule
    public final TestServer server = new TestServer();
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.pelrorex.livecricketbettingg", Context.MODE_PRIVATE);
    }

    StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void firstRunOpensThePolicyAndAcceptingItGoesToTheStartScreen() {
        // On first run the start screen finishes at once, opens the policy and has already stored
        // a non-empty token.
        StartActivity first = start();
        assertTrue(first.isFinishing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.getString(ApiConstants.TOKEN_KEY, "").isEmpty());

        // Accepting the policy clears isFirstRun and reopens the start screen, which this time
        // stays open.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        policy.findViewById(R.id.accept).performClick();
        assertFalse(prefs.getBoolean("isFirstRun", true));
        assertEquals(StartActivity.class.getName(),
                shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertFalse(start().isFinishing());
    }

    @Test
    public void theGridComesFromTheServerOnceADayAndItsButtonsOpenTheirPages() throws Exception {
        // Marking the first run done lets the start screen load its grid instead of leaving for
        // the policy.
        prefs.edit().putBoolean("isFirstRun", false).commit();
        server.reply("apps", APPS + "}");
        final StartActivity activity = start();
        final GridView grid = activity.findViewById(R.id.app_list);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("/admin/api/getAllApplications/com.pelrorex.livecricketbettingg/developer%40mail.example/android.json",
                server.last().get("path"));
        // A reply without app_info raises no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clicking position 1 opens the store page of the second app's package.
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.example.scores", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.pelrorex.livecricketbettingg",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second start fills the grid with both apps after the looper idles, yet the server
        // still counts one request, so the list comes from what the first start stored.
        GridView cached = start().findViewById(R.id.app_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cached.getAdapter().getCount());
        assertEquals(1, server.count());
    }

    @Test
    public void appInfoOffersTheAlternativeAppOrAnUpdate() throws Exception {
        // Each case gives a version code, an alternative package or null, the positive button
        // label expected and the package its store link should open.
        String[][] cases = {
                {"5", "null", "Update", "com.pelrorex.livecricketbettingg"},
                {"4", "\"com.example.newer\"", "Install", "com.example.newer"},
        };
        for (String[] c : cases) {
            prefs.edit().clear().putBoolean("isFirstRun", false).commit();
            server.reply("apps", APPS + ",\"app_info\":{\"current_version_code\":\"" + c[0] + "\",\"alternative_package\":"
                    + c[1] + ",\"alternative_message\":\"Moved\",\"extra_settings\":{\"app_removal_title\":\"Removed\","
                    + "\"app_update_title\":\"New version\",\"app_update_message\":\"Please update\"}}}");
            StartActivity activity = start();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[2], dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("market://details?id=" + c[3], shadowOf(activity).getNextStartedActivity().getDataString());
            // Resetting the dialog shadow lets the next case's wait see only its own dialog.
            ShadowAlertDialog.reset();
        }
        prefs.edit().clear().putBoolean("isFirstRun", false).commit();
        // With an empty alternative package and no extra settings, version code 4 raises no dialog
        // and the grid still loads.
        server.reply("apps", APPS + ",\"app_info\":{\"current_version_code\":\"4\",\"alternative_package\":\"\","
                + "\"alternative_message\":\"\",\"extra_settings\":{}}}");
        GridView grid = start().findViewById(R.id.app_list);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
