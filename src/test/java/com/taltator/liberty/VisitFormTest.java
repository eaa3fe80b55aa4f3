/*
 * Robolectric tests check the visit form LibertyDataEntry. The district, taluka and village
 * spinners load one after another and finally fill the sarpanch fields. The purposes dialog labels
 * how many rows are checked. A submitted visit comes back in the reports list and its details, and
 * a missing company or visit type raises a field error. openForm must run first in each test,
 * because it sets the home and form fields that every other helper reads.
 */
package com.taltator.liberty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.liberty.activity.Home;
import com.taltator.liberty.fragment.LibertyDataEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VisitFormTest extends AppTest {
    Home home;
    View form;

    private void openForm() {
        home = openHome("ravi", "ravi123");
        // clickMenuItem returns true when the item was handled, and the opened fragment is also
        // expected in the static fields Home.libertyDataEntry and Home.addItemFragment.
        assertSame(true, shadowOf(home).clickMenuItem(R.id.add));
        LibertyDataEntry entry = (LibertyDataEntry) ShiftTest.inFrame(home);
        assertSame(entry, Home.libertyDataEntry);
        assertSame(entry, Home.addItemFragment);
        form = entry.getView();
        // The spinner lists load after the form shows, so both are awaited until they hold three
        // entries.
        waitFor(() -> spinner(R.id.spr_visittype).getCount() == 3 && spinner(R.id.spr_district).getCount() == 3);
    }

    private Spinner spinner(int id) {
        return form.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private void pick(int id, int position, int next, int nextCount) {
        spinner(id).setSelection(position);
        // A next value of 0 means no spinner follows, and the wait is then for the sarpanch name
        // to fill, which ends the cascade.
        waitFor(() -> next == 0 ? text(R.id.sarpanch_name).length() > 0 : spinner(next).getCount() == nextCount);
    }

    private void pickWagholi() {
        // District 1 (Pune) gives a taluka list of three, taluka 1 gives a village list of three,
        // and village 1 (Wagholi) fills the sarpanch details.
        pick(R.id.spr_district, 1, R.id.spr_taluka, 3);
        pick(R.id.spr_taluka, 1, R.id.spr_village, 3);
        pick(R.id.spr_village, 1, 0, 0);
    }

    /**
     * Opens the purposes dialog, taps the given rows and presses OK.
     */
    private String choosePurposes(int... rows) {
        form.findViewById(R.id.btn_purpose).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.subgroup);
        for (int row : rows) {
            // Rows are bound by hand, as in ReportsTest.cards, and each click toggles one row;
            // checks made in earlier calls stay when the dialog reopens.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, row);
            holder.itemView.performClick();
        }
        dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> true);
        return text(R.id.btn_purpose);
    }

    @Test
    public void villageSpinnersCascadeToTheSarpanchDetails() {
        openForm();
        assertEquals("Pune", spinner(R.id.spr_district).getItemAtPosition(1));
        pickWagholi();
        assertEquals("Wagholi", spinner(R.id.spr_village).getSelectedItem());
        assertEquals("Ganesh Kale", text(R.id.sarpanch_name));
        assertEquals("Meena Jadhav", text(R.id.gramsevak_name));
        assertEquals("9811100111", text(R.id.gramsevak_mobile));
    }

    @Test
    public void purposesDialogCountsTheSelection() {
        openForm();
        // Choices carry across calls: row 0 checks every row, tapping row 1 unchecks one and gives
        // a count, tapping row 1 again restores All selected, and row 0 then clears all rows.
        assertEquals("Select Purpose : All selected", choosePurposes(0));
        assertEquals("Select Purpose : 2 selected", choosePurposes(1));
        assertEquals("Select Purpose : All selected", choosePurposes(1));
        assertEquals("Select Purpose : 0 selected", choosePurposes(0));
    }

    @Test
    public void submittedVisitComesBackInReportsAndDetails() {
        // No service runs here, so the static location fields that MyService fills are set by hand
        // before the form opens.
        Home.lat = 18.6;
        Home.longi = 73.9;
        openForm();
        // Visit type position 2 is shown as "Follow-up" in the details later.
        spinner(R.id.spr_visittype).setSelection(2);
        ((EditText) form.findViewById(R.id.company)).setText("Test Traders");
        pickWagholi();
        // Rows 2 and 3 come back in the details as "Order, Payment".
        choosePurposes(2, 3);
        ((EditText) form.findViewById(R.id.ref_name)).setText("Kiran Joshi");
        ((EditText) form.findViewById(R.id.ref_mobile)).setText("9833300000");
        ((RatingBar) form.findViewById(R.id.rating)).setRating(4);
        form.findViewById(R.id.next_visit_date).performClick();
        // Month 5 is June, so the field shows 2027-06-01 in yyyy-MM-dd form.
        ReportsTest.pickDate(2027, 5, 1);
        assertEquals("2027-06-01", text(R.id.next_visit_date));
        ((EditText) form.findViewById(R.id.description)).setText("Placed a trial order");
        form.findViewById(R.id.btn_submit).performClick();
        // A successful submit finishes Home, shows the toast and clears the company field.
        waitFor(home::isFinishing);
        assertEquals("Visit saved", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.company));

        // The first Home is finishing, so a fresh one is built to open the reports.
        home = Robolectric.buildActivity(Home.class).setup().get();
        // The reports open on today's date, on which no visit is seeded, so the visit just saved
        // is the one card.
        RecyclerView list = ReportsTest.openList(home, R.id.reports, 1);
        assertEquals("Test Traders", ReportsTest.companies(list).get(0));
        ReportsTest.cards(list).get(0).performClick();
        form = ShiftTest.inFrame(home).getView();
        waitFor(() -> text(R.id.des).length() > 0);
        assertEquals("Placed a trial order", text(R.id.des));
        assertEquals("Follow-up", text(R.id.visittype));
        assertEquals("Order, Payment", text(R.id.purpose));
        assertEquals("Kiran Joshi", text(R.id.referanceName));
        assertEquals("Ganesh Kale", text(R.id.sarpanchName));
        assertEquals("4", text(R.id.rating));
        // The remark field shows the next visit date picked above.
        assertEquals("2027-06-01", text(R.id.remark));
    }

    @Test
    public void missingCompanyOrVisitTypeGetsAnErrorAndSendsNothing() {
        openForm();
        // The latest dialog is kept to show at the end that neither failed submit opened a dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        spinner(R.id.spr_visittype).setSelection(1);
        form.findViewById(R.id.btn_submit).performClick();
        // With a visit type chosen and no company entered, submitting puts the error on the
        // company field.
        assertEquals("Enter Company", ((EditText) form.findViewById(R.id.company)).getError().toString());
        ((EditText) form.findViewById(R.id.company)).setText("Test Traders");
        spinner(R.id.spr_visittype).setSelection(0);
        waitFor(() -> true);
        form.findViewById(R.id.btn_submit).performClick();
        // Position 0 counts as no visit type, and its error is set on the spinner's selected
        // TextView.
        assertEquals("Select Visit Type", ((TextView) spinner(R.id.spr_visittype).getSelectedView()).getError().toString());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
