/*
 * Checks ApiClient against the local test server. A GET and a POST both carry the stored token and
 * return the parsed reply, while an unanswered action and a non-JSON body come back through
 * onError. The callback stores whatever arrives in a single slot that await polls and clears.
 */
package com.pelrorex.livecricketbettingg;

import static com.pelrorex.livecricketbettingg.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.pelrorex.livecricketbettingg.network.ApiClient;
import com.pelrorex.livecricketbettingg.network.ResponseCallback;
import com.pelrorex.livecricketbettingg.util.ApiConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule
    public final TestServer server = new TestServer();
    ApiClient client;
    /**
     * One slot for the latest callback value, whether a reply or an error.
     */
    final Object[] result = new Object[1];
    final ResponseCallback<JSONObject> callback = new ResponseCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject response) {
            result[0] = response;
        }

        @Override
        public void onError(VolleyError error) {
            result[0] = error;
        }
    };

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Written before ApiClient is built, because its constructor is the only place it reads
        // the token.
        activity.getSharedPreferences("com.pelrorex.livecricketbettingg", Context.MODE_PRIVATE)
                .edit().putString(ApiConstants.TOKEN_KEY, "device-1").commit();
        client = new ApiClient(activity);
    }

    /**
     * Waits for a value, then clears the slot so the next request waits for its own reply.
     */
    Object await() throws Exception {
        waitFor(() -> result[0] != null);
        Object value = result[0];
        result[0] = null;
        return value;
    }

    @Test
    public void getAndPostCarryTheTokenAndHandBackTheJson() throws Exception {
        server.reply("profile", "{\"status\":\"success\",\"data\":{\"points\":\"40\"}}");
        client.sendRequest(ApiConstants.API_URL + "?action=profile", callback);
        assertEquals("40", ((JSONObject) await()).getJSONObject("data").getString("points"));
        // On a GET, the token travels as a query parameter.
        assertEquals("GET", server.last().get("method"));
        assertEquals("device-1", server.last().get("token"));

        server.reply("submit_choice", "{\"status\":\"fail\",\"message\":\"Closed\"}");
        Map<String, String> params = new HashMap<>();
        params.put("action", "submit_choice");
        params.put("team_id", "7");
        // postRequest adds the token to this map before sending.
        client.postRequest(params, callback);
        assertEquals("Closed", ((JSONObject) await()).getString("message"));
        assertEquals("POST", server.last().get("method"));
        // The POST goes to API_URL's path, since postRequest takes no URL from the caller.
        assertEquals("/cricket_betting/index.php", server.last().get("path"));
        assertEquals("7", server.last().get("team_id"));
        assertEquals("device-1", server.last().get("token"));
    }

    @Test
    public void aServerErrorOrABrokenReplyReachesOnError() throws Exception {
        // No reply is set for this action, so the server answers 500, which arrives as a
        // VolleyError carrying that status.
        client.sendRequest(ApiConstants.API_URL + "?action=unknown", callback);
        VolleyError error = (VolleyError) await();
        assertEquals(500, error.networkResponse.statusCode);

        server.reply("profile", "not json");
        client.sendRequest(ApiConstants.API_URL + "?action=profile", callback);
        // ApiClient turns a body that is not JSON into a ParseError.
        assertEquals(ParseError.class, await().getClass());
    }
}
