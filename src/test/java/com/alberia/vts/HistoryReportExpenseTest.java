/*
 * Drives the drawer's history, report and expense screens end to end under Robolectric. Each test
 * logs in through the real login screen, starts the home activity with the intent that login
 * produced and picks a drawer item. It then fills the form the way a person would and reads the
 * results from the shown texts, dialogs, toasts, charts and map. The stub server supplies the
 * vehicles and answers, and Harness runs the main looper until those answers land. The activity,
 * its fragment container and its drawer are kept in fields so the helpers can find the current top
 * screen.
 */
package com.alberia.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alberia.vts.utils.AppPreferences;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapProbe;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The drawer's history, report and expense screens. */
@RunWith(RobolectricTestRunner.class)
public class HistoryReportExpenseTest {

    /**
     * These are set by open for each test; top and pick read them, so open must run before either.
     */
    private AppCompatActivity activity;
    private int frames, navigation;

    @Test
    public void historyFormRefusesMissingDateOrTime() {
        View form = openAsAdmin(R.id.history);
        // Validation runs before any request: with nothing chosen the date is reported first, and
        // the time check appears only once a date is set.
        form.findViewById(R.id.history_submit_btn).performClick();
        assertTrue(banner("PARAMETER MISSING !!", "Please select date and try again"));
        pickDate(form, R.id.date_selector);
        form.findViewById(R.id.history_submit_btn).performClick();
        assertTrue(banner("PARAMETER MISSING !!", "Please select time first and try again"));
    }

    @Test
    public void dateAndHourDrawTheRouteAndItsLastPosition() {
        View form = openAsAdmin(R.id.history);
        choose(form, R.id.select_vehicle_spinner, "Bravo Car");
        pickDate(form, R.id.date_selector);
        choose(form, R.id.select_time_spinner, "09:00 AM");
        form.findViewById(R.id.history_submit_btn).performClick();
        // Submitting replaces the form with the map screen once the route answer arrives.
        Harness.waitFor(() -> top() instanceof HistoryMapFragment);
        SupportMapFragment mapFragment = (SupportMapFragment)
                top().getChildFragmentManager().findFragmentById(R.id.history_map);
        // The map loads asynchronously, so the test waits both for the map and for the info window
        // that the screen opens on the last marker.
        Harness.waitFor(() -> MapProbe.map(mapFragment) != null
                && MapProbe.infoWindowMarker(MapProbe.map(mapFragment)) != null);
        GoogleMap map = MapProbe.map(mapFragment);

        List<Polyline> lines = MapProbe.polylines(map);
        List<Marker> markers = MapProbe.markers(map);
        assertEquals(3, lines.size());
        Set<String> ends = new HashSet<>();
        // There are three segments of two points each, and segment i must start where segment i-1
        // ended, so the route is one chain through four end points.
        for (int i = 0; i < 3; i++) {
            List<LatLng> points = lines.get(i).getPoints();
            if (i > 0) assertEquals(at(lines.get(i - 1).getPoints().get(1)), at(points.get(0)));
            ends.add(at(points.get(0)));
            ends.add(at(points.get(1)));
        }
        int fixes = 0;
        for (Marker m : markers) {
            if (ends.contains(at(m.getPosition()))) fixes++;
        }
        // Markers are counted, not distinct points: four markers in total stand on the route's
        // ends, and the LAST POSITION marker is among them because it sits on the final end.
        assertEquals(4, fixes);
        Marker last = markers.get(markers.size() - 1);
        assertEquals("LAST POSITION", last.getTitle());
        assertEquals(at(lines.get(2).getPoints().get(1)), at(last.getPosition()));
        assertSame(last, MapProbe.infoWindowMarker(map));
        // The open info window's title and text appear as adjacent texts on screen.
        assertTrue(Harness.screen(activity).contains("LAST POSITION\nwas here"));

        // A tapped fix shows its own place, once its lookup has answered.
        String[] places = {"Shahbagh", "Karwan Bazar"};
        // Only the first two fixes are tapped, and each one waits for its own lookup answer before
        // the next tap.
        for (int i = 0; i < 2; i++) {
            String fix = at(lines.get(i).getPoints().get(0));
            MapProbe.click(map, markers.stream().filter(m -> at(m.getPosition()).equals(fix)).findFirst().get());
            String place = places[i];
            Harness.waitFor(() -> Harness.screen(activity).contains(place));
        }
    }

    @Test
    public void hourWithoutFixesSaysSoAndGoesBack() {
        // An individual user has its own activity, drawer and frame ids, which are passed directly
        // here instead of through openAsAdmin; no vehicle is chosen.
        View form = open("rahim", "rahim1234", IndividualUserActivity.class,
                R.id.individual_user_navigation, R.id.individual_user_frames, R.id.history);
        pickDate(form, R.id.date_selector);
        choose(form, R.id.select_time_spinner, "11:00 AM");
        form.findViewById(R.id.history_submit_btn).performClick();
        // The toast appears only after the empty answer arrives, and the history form is on top
        // again afterwards.
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No history data found for this vehicle on selected date", ShadowToast.getTextOfLatestToast());
        Harness.waitFor(() -> top() instanceof HistoryFragment);
    }

    @Test
    public void speedGraphShowsTheSpeedsAndTheirAverage() {
        View form = openAsAdmin(R.id.report);
        choose(form, R.id.spinner, "Bravo Car");
        pickDate(form, R.id.speed_date_picker);
        choose(form, R.id.time_chooser, "09:00 AM");
        form.findViewById(R.id.speed_report_submit_btn).performClick();
        // Waiting for the average text also waits for the chart. 36.75 is (18 + 30 + 52 + 47) / 4
        // = 147 / 4, and these are the four speeds checked below.
        Harness.waitFor(() -> Harness.screen(activity).contains("Average Speed 36.75 km/h"));
        LineChart chart = top().getView().findViewById(R.id.speed_report_graph);
        List<Float> speeds = new ArrayList<>();
        for (Entry e : chart.getData().getDataSets().get(0).getEntries()) {
            speeds.add(e.getY());
        }
        assertEquals(List.of(18f, 30f, 52f, 47f), speeds);
    }

    @Test
    public void distanceGraphShowsTheMonthAndItsTotal() {
        View form = openAsAdmin(R.id.report);
        choose(form, R.id.spinner, "Bravo Car");
        form.findViewById(R.id.year_month_chooser).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The month-year picker is a custom dialog whose view is a row of two NumberPickers, month
        // first and then year.
        LinearLayout row = (LinearLayout) shadowOf(picker).getView();
        ((NumberPicker) row.getChildAt(0)).setValue(2);
        ((NumberPicker) row.getChildAt(1)).setValue(2026);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the looper once so the dialog's result reaches the field.
        Harness.waitFor(() -> true);
        // The month picker is zero-based: value 2 is shown as 03, March, which matches the chart's
        // 31 entries below.
        assertEquals("2026-03", ((EditText) form.findViewById(R.id.year_month_chooser)).getText().toString());
        form.findViewById(R.id.tdr_submit_button).performClick();
        Harness.waitFor(() -> Harness.screen(activity).contains("Total Travel Distance 16.5 KM"));
        ViewGroup holder = top().getView().findViewById(R.id.fragment_distance_report_graph);
        assertEquals(31, ((BarChart) holder.getChildAt(0)).getData().getDataSets().get(0).getEntries().size());
    }

    @Test
    public void reportFormsRefuseMissingDateTimeOrMonth() {
        View form = openAsAdmin(R.id.report);
        form.findViewById(R.id.speed_report_submit_btn).performClick();
        assertTrue(banner("PARAMETER MISSING !!", "Please select date and try again"));
        pickDate(form, R.id.speed_date_picker);
        form.findViewById(R.id.speed_report_submit_btn).performClick();
        assertTrue(banner("PARAMETER MISSING !!", "Please select time slot or Whole Day and try again"));
        // The speed form checks the date, then the time slot; the distance form uses a toast
        // instead of a banner and does not leave ReportFrag.
        form.findViewById(R.id.tdr_submit_button).performClick();
        assertEquals("Please select month and year", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof ReportFrag);
    }

    @Test
    public void expenseIsSavedAndConfirmed() {
        View form = openAsAdmin(R.id.expense);
        Spinner types = form.findViewById(R.id.expense_type);
        // The expense types come from a request, so the spinner is empty until its answer arrives.
        Harness.waitFor(() -> types.getCount() == 5);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            names.add(types.getItemAtPosition(i).toString());
        }
        assertEquals(List.of("Gas", "Maintenance", "Toll", "Parking", "Driver Allowance"), names);

        choose(form, R.id.v_list_spinner, "Bravo Car");
        pickDate(form, R.id.expense_date);
        choose(form, R.id.expense_type, "Toll");
        ((EditText) form.findViewById(R.id.expense_amount)).setText("120.50");
        ((EditText) form.findViewById(R.id.expense_description)).setText("Bridge toll");
        form.findViewById(R.id.submit_expense_btn).performClick();
        Harness.waitFor(() -> banner("SERVER SAYS", "Expense added successfully"));
    }

    @Test
    public void expenseFormRefusesMissingDateAmountOrDescription() {
        View form = openAsAdmin(R.id.expense);
        form.findViewById(R.id.submit_expense_btn).performClick();
        assertTrue(banner("ADDING EXPENSE", "Please select date"));
        pickDate(form, R.id.expense_date);
        form.findViewById(R.id.submit_expense_btn).performClick();
        // A blank amount, "." and "0" all give this same message; only "75" moves validation on to
        // the description.
        assertTrue(banner("ADDING EXPENSE", "Amount can not be empty"));
        ((EditText) form.findViewById(R.id.expense_amount)).setText(".");
        form.findViewById(R.id.submit_expense_btn).performClick();
        assertTrue(banner("ADDING EXPENSE", "Amount can not be empty"));
        ((EditText) form.findViewById(R.id.expense_amount)).setText("0");
        form.findViewById(R.id.submit_expense_btn).performClick();
        assertTrue(banner("ADDING EXPENSE", "Amount can not be empty"));
        ((EditText) form.findViewById(R.id.expense_amount)).setText("75");
        form.findViewById(R.id.submit_expense_btn).performClick();
        assertTrue(banner("ADDING EXPENSE", "Description is required"));
    }

    @Test
    public void screensLeftBeforeTheirAnswerStayQuiet() {
        View form = openAsAdmin(R.id.report);
        AppPreferences preferences = new AppPreferences(activity);
        // The real token is kept so the expense part can restore it; the report and history
        // requests then go out with an invalid one.
        String token = preferences.getString("TOKEN", "");
        preferences.putString("TOKEN", "expired");
        choose(form, R.id.spinner, "Bravo Car");
        pickDate(form, R.id.speed_date_picker);
        choose(form, R.id.time_chooser, "09:00 AM");
        ((EditText) form.findViewById(R.id.year_month_chooser)).setText("2026-03");
        // Both report requests are sent and their screens popped while the server holds its
        // answers, so the answers reach screens that are already gone.
        Harness.leaveBeforeTheAnswer(() -> {
            form.findViewById(R.id.speed_report_submit_btn).performClick();
            Harness.waitFor(() -> top() instanceof SpeedReportGraphFrag);
            activity.getSupportFragmentManager().popBackStackImmediate();
            form.findViewById(R.id.tdr_submit_button).performClick();
            Harness.waitFor(() -> top() instanceof TravelDistanceGraphFrag);
            activity.getSupportFragmentManager().popBackStackImmediate();
        });

        // After the pops the report form is on top again, so picking history replaces it with the
        // history form.
        pick(R.id.history);
        View history = top().getView();
        pickDate(history, R.id.date_selector);
        choose(history, R.id.select_time_spinner, "09:00 AM");
        Harness.leaveBeforeTheAnswer(() -> {
            history.findViewById(R.id.history_submit_btn).performClick();
            Harness.waitFor(() -> top() instanceof HistoryMapFragment);
            activity.getSupportFragmentManager().popBackStackImmediate();
        });

        // The expense answer is shown in a banner: a left screen must not show it.
        preferences.putString("TOKEN", token);
        pick(R.id.expense);
        View expense = top().getView();
        pickDate(expense, R.id.expense_date);
        ((EditText) expense.findViewById(R.id.expense_amount)).setText("10");
        ((EditText) expense.findViewById(R.id.expense_description)).setText("Parking");
        Harness.leaveBeforeTheAnswer(() -> {
            expense.findViewById(R.id.submit_expense_btn).performClick();
            activity.getSupportFragmentManager().popBackStackImmediate();
        });
        // No screen may be started by any of the late answers, including those sent with the
        // invalid token.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Logs in as admin, waits for the home's vehicle list (which fills the cache), opens a drawer item. */
    private View openAsAdmin(int item) {
        return open("admin", "admin1234", AdminActivity.class, R.id.admin_navigation, R.id.admin_frames, item);
    }

    private View open(String user, String password, Class<? extends AppCompatActivity> screen,
                      int navigation, int frames, int item) {
        // The home screen is built from the intent the login screen started, so it receives the
        // same extras.
        activity = Robolectric.buildActivity(screen, Harness.logIn(user, password)).setup().get();
        this.frames = frames;
        // Only the admin home is waited on; the choose calls for "Bravo Car" depend on that list
        // having loaded.
        if (screen == AdminActivity.class) {
            RecyclerView list = activity.findViewById(R.id.vehicle_list_rv);
            Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        }
        // Set before pick, which reads it to find the drawer.
        this.navigation = navigation;
        pick(item);
        return top().getView();
    }

    /** Chooses a drawer item and waits for its screen. */
    private void pick(int item) {
        Fragment before = top();
        NavigationView nav = activity.findViewById(navigation);
        ((NavigationView.OnNavigationItemSelectedListener) activity)
                .onNavigationItemSelected(nav.getMenu().findItem(item));
        // A changed top is not enough, because a home fragment also counts as a change; the wait
        // also requires a screen that is neither home class and has a view.
        Harness.waitFor(() -> top() != null && top() != before && top().getView() != null
                && top().getClass() != AdminHomeFrag.class && top().getClass() != IndividualHomeFrag.class);
    }

    /**
     * This may be null before the first fragment is committed.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(frames);
    }

    /**
     * Positions are compared as the text of their exact doubles, so equal points must match
     * exactly, with no tolerance.
     */
    private static String at(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    private boolean banner(String title, String text) {
        return Harness.screen(activity).contains(title + "\n" + text);
    }

    private static void choose(View form, int spinnerId, String text) {
        Spinner spinner = form.findViewById(spinnerId);
        // The text must be one of the spinner's items; otherwise the loop runs past the end and
        // getItemAtPosition throws.
        int i = 0;
        while (!spinner.getItemAtPosition(i).toString().equals(text)) i++;
        // Passing false skips the animation; the following idle lets the posted selection callback
        // reach the screen.
        spinner.setSelection(i, false);
        Harness.waitFor(() -> true);
    }

    /** Taps the date field and sets 2026-03-05 on the app's date picker dialog. */
    private static void pickDate(View form, int fieldId) {
        form.findViewById(fieldId).performClick();
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2 is March and the field reads 2026-03-05.
        picker.updateDate(2026, 2, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> true);
        assertEquals("2026-03-05", ((android.widget.TextView) form.findViewById(fieldId)).getText().toString());
    }
}
