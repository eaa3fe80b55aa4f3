/*
 * Exercises the salesmen list, the profile screen and the change-password form, each opened from a
 * dashboard tile. text reads a TextView's string by id, and fill types the three password fields
 * and taps change. The password tests first check the local field errors, then the server's
 * answers, and end by signing in with the new password.
 */
package com.taltator.liberty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltator.liberty.activity.Home;
import com.taltator.liberty.fragment.ChangePassword;
import com.taltator.liberty.fragment.DashboardFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void salesmenListShowsEachSalesman() {
        Home home = openHome("admin", "admin123");
        ShiftTest.inFrame(home).getView().findViewById(R.id.salesmen).performClick();
        RecyclerView list = ShiftTest.inFrame(home).getView().findViewById(R.id.list_salesman);
        waitFor(() -> list.getAdapter() != null);
        // cards comes from ReportsTest; index 1 is the second salesman.
        View card = ReportsTest.cards(list).get(1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sunil More", text(card, R.id.salesman));
        assertEquals("Mobile No : 9800000003", text(card, R.id.mobile));
        assertEquals("Email Id : sunil@liberty.test", text(card, R.id.email));
        assertEquals("Off shift", text(card, R.id.status));
    }

    @Test
    public void profileShowsTheSignedInUser() {
        Home home = openHome("ravi", "ravi123");
        ShiftTest.inFrame(home).getView().findViewById(R.id.profile).performClick();
        View screen = ShiftTest.inFrame(home).getView();
        // Waits until the profile fields have been filled from the reply.
        waitFor(() -> text(screen, R.id.name).length() > 0);
        assertEquals("Ravi Patil", text(screen, R.id.name));
        assertEquals("ravi", text(screen, R.id.username));
        assertEquals("9800000002", text(screen, R.id.mobile));
        assertEquals("ravi@liberty.test", text(screen, R.id.email));
    }

    private static void fill(View screen, String old, String newPassword, String confirm) {
        ((EditText) screen.findViewById(R.id.old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.newpswd)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.conpswd)).setText(confirm);
        screen.findViewById(R.id.btn_change).performClick();
    }

    @Test
    public void changePasswordChecksEachFieldLocally() {
        Home home = openHome("ravi", "ravi123");
        ShiftTest.inFrame(home).getView().findViewById(R.id.change_password).performClick();
        View screen = ShiftTest.inFrame(home).getView();
        Dialog before = ShadowDialog.getLatestDialog();
        // Each row is old, new and confirm, then the expected error. fields gives the EditText
        // that error must be set on, so the last two cases both check the confirm field.
        String[][] cases = {{"", "a", "a", "Enter Old Password"}, {"ravi123", "", "a", "Enter new password"},
                {"ravi123", "a", "", "Enter confirm password"}, {"ravi123", "a", "b", "Wrrong confirm password"}};
        int[] fields = {R.id.old_password, R.id.newpswd, R.id.conpswd, R.id.conpswd};
        for (int i = 0; i < cases.length; i++) {
            fill(screen, cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(cases[i][3], ((EditText) screen.findViewById(fields[i])).getError().toString());
        }
        // The latest dialog is unchanged, so no progress dialog opened, which the test takes as
        // none of the four cases reaching the server.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void changePasswordAgainstTheServer() {
        Home home = openHome("ravi", "ravi123");
        ShiftTest.inFrame(home).getView().findViewById(R.id.change_password).performClick();
        View screen = ShiftTest.inFrame(home).getView();
        fill(screen, "wrong", "new-pass", "new-pass");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Old password is wrong", ShadowToast.getTextOfLatestToast());
        // A wrong old password keeps the form open, and since screen is still its view, it is
        // filled again below.
        assertTrue(ShiftTest.inFrame(home) instanceof ChangePassword);

        fill(screen, "ravi123", "new-pass", "new-pass");
        waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShiftTest.inFrame(home) instanceof DashboardFragment);
        // signIn waits for Login to finish, so this times out unless the server now accepts the
        // new password.
        signIn("ravi", "new-pass");
    }
}
