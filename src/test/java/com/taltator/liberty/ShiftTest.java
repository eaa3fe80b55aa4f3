/*
 * Robolectric tests cover the Home dashboard, the shift button, log-out, and MyService's location
 * updates. Each dashboard button must put its own fragment in R.id.frame. Starting a shift stores
 * SHIFT as "Y" and starts MyService. Ending a shift, or logging out during one, first asks for a
 * reason in a dialog. The helpers inFrame and reasonDialogAfter are shared with the other tests,
 * and reasonDialogAfter is given the dialog seen before so that it waits for a new dialog instead
 * of returning the old one.
 */
package com.taltator.liberty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.Spinner;

import com.taltator.liberty.activity.Home;
import com.taltator.liberty.activity.Login;
import com.taltator.liberty.android_service.MyService;
import com.taltator.liberty.fragment.ChangePassword;
import com.taltator.liberty.fragment.FollowupListFragment;
import com.taltator.liberty.fragment.LibertyDataEntry;
import com.taltator.liberty.fragment.ProfileFragment;
import com.taltator.liberty.fragment.ReportListFragment;
import com.taltator.liberty.fragment.SalesManListFragment;
import com.taltator.liberty.fragment.ShowMapFragmnet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class ShiftTest extends AppTest {
    static Fragment inFrame(Home home) {
        // Idling the main looper lets pending fragment transactions and posted work run, so the
        // fragment found is the one on screen after the last click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void eachDashboardButtonOpensItsScreen() {
        Home home = openHome("admin", "admin123");
        Object[][] screens = {{R.id.new_visit, LibertyDataEntry.class}, {R.id.reports, ReportListFragment.class},
                {R.id.followups, FollowupListFragment.class}, {R.id.salesmen, SalesManListFragment.class},
                {R.id.map, ShowMapFragmnet.class}, {R.id.profile, ProfileFragment.class}, {R.id.change_password, ChangePassword.class}};
        // Each row pairs a button id with the exact fragment class it must show; popping back
        // after each row puts the dashboard on screen again for the next button.
        for (Object[] screen : screens) {
            inFrame(home).getView().findViewById((Integer) screen[0]).performClick();
            assertSame(screen[1], inFrame(home).getClass());
            home.getSupportFragmentManager().popBackStackImmediate();
        }
        assertEquals("N", stored("NOTIFICATION"));
    }

    @Test
    public void shiftStartsAndEndsEarlyWithAReason() {
        Home home = openHome("ravi", "ravi123");
        Button shift = home.findViewById(R.id.shift);
        assertEquals("Start Shift", shift.getText().toString());
        // Service starts recorded earlier are cleared, so the next started service is the one this
        // click starts.
        shadowOf(home).clearStartedServices();
        shift.performClick();
        waitFor(() -> "Y".equals(stored("SHIFT")));
        assertEquals("End Shift", shift.getText().toString());
        assertEquals(MyService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

        shift.performClick();
        // Ending a running shift opens the reason dialog; passing null as previous accepts any
        // dialog that holds spr_reason.
        Dialog reasons = reasonDialogAfter(null);
        Spinner reason = reasons.findViewById(R.id.spr_reason);
        assertEquals("Vehicle breakdown", reason.getItemAtPosition(1));
        reason.setSelection(1);
        reasons.findViewById(R.id.yes).performClick();
        waitFor(() -> "N".equals(stored("SHIFT")));
        assertEquals("Start Shift", shift.getText().toString());
        assertFalse(reasons.isShowing());
        // Ending the shift with a reason stops MyService as well as storing "N".
        assertEquals(MyService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void logOutDuringAShiftAsksAReasonAndCancelKeepsTheShift() {
        Home home = openHome("ravi", "ravi123");
        Button shift = home.findViewById(R.id.shift);
        shift.performClick();
        waitFor(() -> "Y".equals(stored("SHIFT")));
        shadowOf(home).clickMenuItem(R.id.log_out);
        // Cancel dismisses the dialog and leaves SHIFT at "Y", so the shift is still running and
        // the next press of the button ends it.
        reasonDialogAfter(null).findViewById(R.id.cancel).performClick();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertFalse(cancelled.isShowing());

        shift.performClick();
        // The cancelled dialog is passed in, so the wait skips it and takes the newly opened
        // reason dialog.
        reasonDialogAfter(cancelled).findViewById(R.id.yes).performClick();
        waitFor(() -> "N".equals(stored("SHIFT")));
        // Ending a shift through the button leaves Home open, unlike logging out below.
        assertFalse(home.isFinishing());

        shift.performClick();
        waitFor(() -> "Y".equals(stored("SHIFT")));
        // The latest dialog, the reason dialog answered above, is kept so the log-out dialog can
        // be told apart from it.
        Dialog ended = ShadowDialog.getLatestDialog();
        shadowOf(home).clickMenuItem(R.id.log_out);
        reasonDialogAfter(ended).findViewById(R.id.yes).performClick();
        // Logging out with a reason finishes Home, removes the stored USERDATA and starts Login.
        waitFor(home::isFinishing);
        assertNull(stored("USERDATA"));
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    static Dialog reasonDialogAfter(Dialog previous) {
        // The dialog must differ from previous and contain spr_reason, so a dismissed reason
        // dialog or a dialog of another kind is not returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().findViewById(R.id.spr_reason) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void serviceKeepsTheLocationWhileItRuns() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The service is created after the location permission is granted, and the fixes simulated
        // on the shadow LocationManager are expected in the static Home.lat and Home.longi.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        shadowOf(manager).simulateLocation(fix(18.52, 73.85));
        waitFor(() -> true);
        assertEquals(18.52, Home.lat, 1e-9);
        assertEquals(73.85, Home.longi, 1e-9);
        // After destroy, a later fix must leave Home.lat at 18.52, so the service no longer takes
        // updates once destroyed.
        service.destroy();
        shadowOf(manager).simulateLocation(fix(19.0, 72.8));
        waitFor(() -> true);
        assertEquals(18.52, Home.lat, 1e-9);
    }

    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The time is set to now so the fix counts as recent where code keeps the newest location
        // by getTime.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
