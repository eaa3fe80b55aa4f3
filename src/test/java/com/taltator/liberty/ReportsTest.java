/*
 * Robolectric tests drive the report and follow-up screens of the Home activity against the seeded
 * data reached through openHome. They check which visits each list shows for a picked date,
 * salesman or search text, and that both lists reopen from cache after the server stops. They also
 * check that a card opens its form or its detail screen. The static helpers here are also used by
 * the other test classes: openList and openOn press a dashboard button and wait on the adapter
 * count, pickDate answers the newest date dialog, and cards and companies read the cards by
 * binding them by hand.
 */
package com.taltator.liberty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.liberty.activity.Home;
import com.taltator.liberty.fragment.LibertyDataEntry;
import com.taltator.liberty.fragment.ReportDetailFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ReportsTest extends AppTest {
    /**
     * Opens a dashboard screen and waits for its list to show count cards.
     */
    static RecyclerView openList(Home home, int button, int count) {
        ShiftTest.inFrame(home).getView().findViewById(button).performClick();
        // This second inFrame call idles the main looper, so the fragment transaction started by
        // the click has run and the listjobcard of the new screen is the one found.
        RecyclerView list = ShiftTest.inFrame(home).getView().findViewById(R.id.listjobcard);
        // The adapter can be absent until data arrives, hence the null check before the count; a
        // count of 0 passes as soon as an empty adapter is set.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * Binds each card of list and returns its view.
     */
    @SuppressWarnings("unchecked")
    static List<View> cards(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder that is created and bound by hand, so every card
            // is read, not only the ones the RecyclerView would attach; view type 0 is passed
            // whatever getItemViewType says, so this fits an adapter with one row type.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            cards.add(holder.itemView);
        }
        return cards;
    }

    static List<String> companies(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View card : cards(list)) {
            names.add(((TextView) card.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * Opens a dashboard screen, which shows the visits of today (none in the seed) under today's
     * date, then picks a date through the date icon and waits for count cards.
     */
    static RecyclerView openOn(Home home, int button, int year, int month, int day, int count) {
        RecyclerView list = openList(home, button, 0);
        // The screen opens on today's date in dd-MM-yyyy form; because no seeded visit falls on
        // today, openList above waited for an empty adapter.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today, ((TextView) ShiftTest.inFrame(home).getView().findViewById(R.id.txt_filter)).getText().toString());
        ShiftTest.inFrame(home).getView().findViewById(R.id.date_filter).performClick();
        // Months are zero-based, as in DatePickerDialog.updateDate, so openOn(home, R.id.reports,
        // 2026, 11, 3, 1) picks 3 December 2026.
        pickDate(year, month, day);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    static void pickDate(int year, int month, int day) {
        // Waiting for the newest dialog to be a DatePickerDialog keeps an older dialog still
        // recorded by ShadowDialog from being taken for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button hands the updated date to the screen's date-set listener, which
        // reloads the list.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void reportsShowTodaysVisitsOnOpeningAndThoseOfAPickedDate() {
        Home home = openHome("ravi", "ravi123");
        // Month 11 is December; ravi has one seeded visit on 3 December 2026.
        RecyclerView list = openOn(home, R.id.reports, 2026, 11, 3, 1);
        assertEquals(Arrays.asList("Green Fields"), companies(list));
    }

    @Test
    public void adminFiltersBySalesmanAndBySearch() {
        Home home = openHome("admin", "admin123");
        // The admin sees two visits on 1 December 2026, and selecting Sunil More at spinner
        // position 2 narrows them to one.
        RecyclerView list = openOn(home, R.id.reports, 2026, 11, 1, 2);
        View screen = ShiftTest.inFrame(home).getView();
        Spinner salesman = screen.findViewById(R.id.filter);
        assertEquals("Sunil More", salesman.getItemAtPosition(2));
        salesman.setSelection(2);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Sahyadri Seeds"), companies(list));

        EditText search = screen.findViewById(R.id.search_edit);
        search.setText("WAGHOLI");
        // The check follows setText with no wait, so the search must filter as soon as the text
        // changes.
        assertEquals(Arrays.asList("Kisan Agro"), companies(list));
        search.setText("no such village");
        // A search that matches nothing hides the list and shows the no_data view in its place.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void bothListsShowTheirCachedDataAtOnceOnTheNextOpening() {
        Home home = openHome("ravi", "ravi123");
        openOn(home, R.id.reports, 2026, 11, 3, 1);
        // Popping the back stack returns to the dashboard, so the next button can be clicked.
        home.getSupportFragmentManager().popBackStackImmediate();
        openOn(home, R.id.followups, 2027, 0, 10, 1);
        home.getSupportFragmentManager().popBackStackImmediate();
        // With the server stopped, the counts below are read right after each click and with no
        // wait, so both lists must show data kept from the openings above.
        server.stop();
        for (int button : new int[]{R.id.reports, R.id.followups}) {
            ShiftTest.inFrame(home).getView().findViewById(button).performClick();
            RecyclerView list = ShiftTest.inFrame(home).getView().findViewById(R.id.listjobcard);
            assertEquals(1, list.getAdapter().getItemCount());
            home.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void followUpsListThoseOfADateAndOpenThePrefilledForm() {
        Home home = openHome("ravi", "ravi123");
        // Month 0 is January; ravi has one follow-up on 10 January 2027.
        RecyclerView list = openOn(home, R.id.followups, 2027, 0, 10, 1);
        View screen = ShiftTest.inFrame(home).getView();
        assertEquals(Arrays.asList("Kisan Agro"), companies(list));
        EditText search = screen.findViewById(R.id.search_edit);
        search.setText("no such village");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());
        // The text "drip" is not in the company name Kisan Agro, yet the card comes back, so the
        // follow-up search also matches fields other than the company.
        search.setText("drip");
        assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // A follow-up card opens LibertyDataEntry with the record ID "1" in its arguments; the
        // fields fill in later, which is why ref_name is awaited before company is read.
        cards(list).get(0).performClick();
        LibertyDataEntry form = (LibertyDataEntry) ShiftTest.inFrame(home);
        assertEquals("1", form.getArguments().getString("ID"));
        EditText refName = form.getView().findViewById(R.id.ref_name);
        waitFor(() -> refName.getText().toString().equals("Mahesh Kale"));
        assertEquals("Kisan Agro", ((EditText) form.getView().findViewById(R.id.company)).getText().toString());
    }

    @Test
    public void reportCardOpensItsDetailsAndTheReferenceCanBeCalled() {
        // Storage was granted before, so the call permission is the one request open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Home home = openHome("admin", "admin123");
        RecyclerView list = openOn(home, R.id.reports, 2026, 11, 1, 2);
        // Card 1 is the second of the admin's two visits on 1 December 2026.
        cards(list).get(1).performClick();
        ReportDetailFragment details = (ReportDetailFragment) ShiftTest.inFrame(home);
        View screen = details.getView();
        // The details load after the fragment shows, so the test waits for text in the time field
        // before reading the rest.
        waitFor(() -> ((TextView) screen.findViewById(R.id.time)).getText().length() > 0);
        // ids and values pair by index; remark carries the next visit date, as VisitFormTest also
        // shows.
        int[] ids = {R.id.time, R.id.sarpanchName, R.id.cntpstn, R.id.referanceName, R.id.referanceNo, R.id.visittype,
                R.id.purpose, R.id.rating, R.id.remark, R.id.des};
        String[] values = {"2026-12-01 10:30", "Ganesh Kale", "Meena Jadhav", "Mahesh Kale", "9822200001", "New customer",
                "Product demo", "4", "2027-01-10", "Demo of drip kits"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], ((TextView) screen.findViewById(ids[i])).getText().toString());
        }
        // Tapping the reference number first requests CALL_PHONE; the shadow only records that
        // request, so the test grants the permission and passes the result to
        // onRequestPermissionsResult itself.
        screen.findViewById(R.id.referanceNo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Earlier recorded activity starts are cleared, so getNextStartedActivity returns the call
        // intent.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getData().toString().equals("tel:9822200001"));
    }
}
