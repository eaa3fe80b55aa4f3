/*
 * Drives the Login and ForgotPassword screens and the log-out menu against the server. It checks
 * what each outcome leaves behind: stored USERDATA, toasts, field errors, and the activities and
 * services started. typeAndSignIn only fills the fields and taps the button; each test waits for
 * the outcome it expects on its own.
 */
package com.taltator.liberty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.taltator.liberty.activity.ForgotPassword;
import com.taltator.liberty.activity.Home;
import com.taltator.liberty.activity.Login;
import com.taltator.liberty.fcm.FCMRegistrationIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    private Login typeAndSignIn(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void goodSignInStoresTheUserAndOpensHome() throws Exception {
        Login login = typeAndSignIn("ravi", "ravi123");
        waitFor(login::isFinishing);
        // USERDATA is the signed-in user's JSON, whose authKey CallWebService sends as the bearer
        // header.
        JSONObject user = new JSONObject(stored("USERDATA"));
        assertEquals("Ravi Patil", user.getString("name"));
        assertFalse(user.getString("authKey").isEmpty());
        // A good sign-in starts both the push-token registration service and Home.
        assertEquals(FCMRegistrationIntentService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        Login login = typeAndSignIn("ravi", "nope");
        // The toast shows the server's Message text from the Failed reply.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(stored("USERDATA"));
    }

    @Test
    public void emptyFieldsGetAnErrorAndSendNothing() {
        Login login = typeAndSignIn("", "ravi123");
        assertEquals("Enter Valid Username", ((EditText) login.findViewById(R.id.username)).getError().toString());
        // A fresh Login is built for the second case, so the first case's error does not carry
        // over.
        login = typeAndSignIn("ravi", "");
        assertEquals("Enter Password", ((EditText) login.findViewById(R.id.password)).getError().toString());
        // No dialog at all was shown, which the test takes as no request having been sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgotPasswordForKnownAndUnknownUsers() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPassword.class.getName(), intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, intent).setup().get();
        ((EditText) forgot.findViewById(R.id.monumber)).setText("nobody");
        forgot.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Username not found", ShadowToast.getTextOfLatestToast());
        // An unknown user gets the server's message, and the screen stays open for another try.
        assertFalse(forgot.isFinishing());

        ((EditText) forgot.findViewById(R.id.monumber)).setText("ravi");
        forgot.findViewById(R.id.btn_login).performClick();
        waitFor(forgot::isFinishing);
        // A known user closes the screen with a toast naming where the password was sent.
        assertEquals("Your password has been sent to ravi@liberty.test", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutLandsOnLoginWithTheStoredDataCleared() {
        Home home = openHome("ravi", "ravi123");
        // clickMenuItem returns true only when the activity handled the menu item.
        assertTrue(shadowOf(home).clickMenuItem(R.id.log_out));
        waitFor(home::isFinishing);
        assertNull(stored("USERDATA"));
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushTokenIsRegisteredForTheSignedInUser() {
        Login login = typeAndSignIn("ravi", "ravi123");
        waitFor(login::isFinishing);
        // The first service Login started is the registration service, as the sign-in test checks.
        // It is run here by hand because Robolectric does not run started services itself.
        Intent started = shadowOf(login).getNextStartedService();
        Robolectric.buildIntentService(FCMRegistrationIntentService.class, started).create().handleIntent();
        waitFor(() -> server.deviceTokens.get("ravi") != null);
        // The token the service saved under regId in the ah_firebase store must match what the
        // server recorded for ravi.
        String regId = RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).getString("regId", null);
        assertFalse(regId.isEmpty());
        assertEquals(regId, server.deviceTokens.get("ravi"));
    }
}
