/*
 * Calls CallWebService directly against the server's login endpoint and checks what reaches
 * parseJsonResult. RecordingLogin replaces Login's reply handling with two fields, so the test
 * sees the raw reply and URL.
 */
package com.taltator.liberty;

import static org.junit.Assert.assertEquals;

import com.taltator.liberty.activity.Login;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CallWebServiceTest extends AppTest {
    /**
     * The sign-in screen, keeping the replies handed to it.
     */
    public static class RecordingLogin extends Login {
        JSONObject reply;
        String url;

        @Override
        public void parseJsonResult(JSONObject json, String webserviceName) {
            reply = json;
            url = webserviceName;
        }
    }

    /**
     * Waits only for a reply, so a request that fails through the error listener ends as a
     * timeout.
     */
    private RecordingLogin post(String name, JSONObject body) {
        RecordingLogin activity = Robolectric.buildActivity(RecordingLogin.class).setup().get();
        new CallWebService(activity).makeJsonObjectRequestPost(Constants.BASE_URL + name, body, true);
        waitFor(() -> activity.reply != null);
        return activity;
    }

    @Test
    public void replyReachesParseJsonResultWithItsUrl() throws Exception {
        RecordingLogin activity = post("login", new JSONObject().put("username", "ravi").put("password", "ravi123"));
        // The URL handed back is the full address posted to, not just the endpoint name.
        assertEquals(Constants.BASE_URL + "login", activity.url);
        assertEquals("OK", activity.reply.getString("status"));
        assertEquals("Ravi Patil", activity.reply.getJSONObject("data").getString("name"));
    }

    @Test
    public void refusedRequestArrivesFailedWithItsMessage() throws Exception {
        // A refused sign-in still arrives as a normal reply with status Failed and a Message, not
        // through the error listener.
        RecordingLogin activity = post("login", new JSONObject().put("username", "ravi").put("password", "wrong"));
        assertEquals("Failed", activity.reply.getString("status"));
        assertEquals("Invalid username or password", activity.reply.getString("Message"));
    }
}
