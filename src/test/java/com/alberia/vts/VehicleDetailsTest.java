/*
 * Robolectric tests of the vehicle detail pages: vehicle info, driver info, vehicle settings with
 * their editor, billing, and pages closed before their answer. Admins and parents reach a page
 * through card, which opens SelectedVehicleActivity and builds the AdminThirdLayer it starts; the
 * individual user Rahim reaches it inside his home screen through rahimTaps. shows waits for the
 * first expected text and then needs each one among the screen's texts. Steps share state through
 * AppPreferences, such as V_COLOR left by the last dashboard and the TOKEN the editor returns.
 */
package com.alberia.vts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alberia.vts.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Vehicle info, driver info and its call button, vehicle settings and their editing, billing. */
@RunWith(RobolectricTestRunner.class)
public class VehicleDetailsTest {

    @Test
    public void individualSeesVehicleInfoAndOpensSettingsOnTop() {
        IndividualUserActivity home = rahimTaps(R.id.link_vehicle_information);
        // The individual's info card shows his own vehicle in his home frames, not in a separate
        // page.
        shows(home, "DHAKA METRO GA 15-0301", "Echo Car", "Black", "Nissan", "X-Trail 2020", "100",
                "Rahim Ahmed", "01911000301", "8801911000301");
        home.findViewById(R.id.settings_btn).performClick();
        // The settings page opened from the info card shows Rahim's own values.
        shows(home, "80 km/h", "rahim@mail.example", "YES");
        FragmentManager fm = home.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.individual_user_frames) instanceof VehicleSettingsFrag);
        // Two back stack entries: both the info card and settings were added to the home's back
        // stack, unlike the admin flow below.
        assertEquals(2, fm.getBackStackEntryCount());
    }

    @Test
    public void headerIsColouredForAdminsOnlyAndAdminSettingsReplaceInfo() {
        Harness.logIn("admin", "admin1234");
        // Columns are id, name, engine, speed and the expected header text; Coral Ship expects
        // "UNKNOWN" although its engine extra is ON. The order puts Alpha Car last, so its RED
        // stays in V_COLOR.
        String[][] cases = {{"V103", "Coral Ship", "ON", "0", "UNKNOWN"},
                {"V102", "Bravo Car", "ON", "38", "ENGINE ON"}, {"V101", "Alpha Car", "OFF", "0", "ENGINE OFF"}};
        int[] cars = {R.drawable.car_blue, R.drawable.car_green, R.drawable.car_red};
        // Ends as the last page opened, Alpha Car's, which the settings check then uses.
        AdminThirdLayer info = null;
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            // Each card call opens a new dashboard, which stores that vehicle's colour before the
            // info page reads it.
            info = card(c[0], c[1], c[2], c[3], R.id.link_vehicle_information);
            assertHeader(info.findViewById(R.id.third_layer_frames), c[4], cars[i]);
        }
        info.findViewById(R.id.settings_btn).performClick();
        shows(info, "60 km/h", "fleet@alberia.example", "YES");
        FragmentManager fm = info.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.third_layer_frames) instanceof VehicleSettingsFrag);
        // For an admin, settings replace the info page without adding a back stack entry.
        assertEquals(0, fm.getBackStackEntryCount());

        // V_COLOR is still RED from Alpha Car, but an individual's header keeps its default.
        IndividualUserActivity home = rahimTaps(R.id.link_vehicle_information);
        shows(home, "DHAKA METRO GA 15-0301");
        assertHeader(home.getSupportFragmentManager().findFragmentById(R.id.individual_user_frames).getView(),
                "UNKNOWN", R.drawable.car_blue);
    }

    @Test
    public void driverInfoShowsDriverAndItsButtonCallsHim() {
        Harness.logIn("admin", "admin1234");
        AdminThirdLayer driver = card("V102", "Bravo Car", "ON", "38", R.id.link_driver_information);
        // Waits for the driver's name, then needs the father's name, licence, address and phone as
        // exact texts.
        shows(driver, "Jamal Hossain", "Abdul Hossain", "DK0223344", "Flat 3B, Road 2, Farmgate, Dhaka",
                "+8801711000102");
        View dial = driver.findViewById(R.id.dialicon);
        assertEquals(View.VISIBLE, dial.getVisibility());

        // Without CALL_PHONE, a click must ask for that one permission.
        dial.performClick();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(driver).getLastRequestedPermission().requestedPermissions);
        Intent asked = shadowOf(driver).getNextStartedActivity();
        // Any activity started here may be null or something else, but not a call.
        assertTrue(asked == null || !Intent.ACTION_CALL.equals(asked.getAction()));

        // Granting on the application shadow makes the next permission check pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dial.performClick();
        Intent call = shadowOf(driver).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number keeps its "+" and goes out as a tel: URI.
        assertEquals("tel:+8801711000102", call.getDataString());
    }

    @Test
    public void settingsAreEditedSavedAndShownAgain() {
        Harness.logIn("parent", "parent1234");
        AdminThirdLayer screen = card("V201", "Delta Ship", "OFF", "0", R.id.link_vehicle_settings);
        View editCard = screen.findViewById(R.id.edit_settings);
        // The edit card becomes visible only after the settings load, so later reads would miss
        // the values without this wait.
        Harness.waitFor(() -> editCard.getVisibility() == View.VISIBLE);
        // The app writes "No" but "YES" for the favourite flag, and the checks match that exact
        // case.
        shows(screen, "18 km/h", "ops@delta.example", "01811000201", "No");

        edit(screen, "25", "ops2@delta.example", "01811000299", true);
        shows(screen, "25 km/h", "ops2@delta.example", "01811000299", "YES");
        assertTrue(favourites().contains("Delta Ship"));

        // Puts back the first values with favourite off, checking the reverse path and leaving
        // V201 as the test found it.
        edit(screen, "18", "ops@delta.example", "01811000201", false);
        shows(screen, "18 km/h", "ops@delta.example", "01811000201", "No");
        assertFalse(favourites().contains("Delta Ship"));
    }

    /** The names on the Favourite Vehicles tab. */
    private static List<String> favourites() {
        // A fresh Vehicles activity each time, so its list reflects the latest edit.
        Vehicles vehicles = Robolectric.buildActivity(Vehicles.class).setup().get();
        ((ViewPager) vehicles.findViewById(R.id.container)).setCurrentItem(1);
        RecyclerView list = vehicles.findViewById(R.id.fvlist_recycler_view);
        // The list needs at least one row even after the second edit, when the rows must come from
        // favourites other than Delta Ship.
        Harness.waitFor(() -> list.getChildCount() > 0);
        return Harness.texts(list);
    }

    @Test
    public void billingShowsDueAndCreditAndTheBarWarningOnlyForLowCredit() {
        Harness.logIn("admin", "admin1234");
        AdminThirdLayer good = card("V101", "Alpha Car", "OFF", "0", R.id.link_billing_ingo);
        // V101's number, 350.00 BDT and 650.00 BDT; with these amounts the warning card stays
        // GONE.
        shows(good, "8801911000101", "350.00 BDT", "650.00 BDT");

        AdminThirdLayer low = card("V103", "Coral Ship", "ON", "0", R.id.link_billing_ingo);
        View bar = low.findViewById(R.id.sim_bar_status_card);
        Harness.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // V103's 980.00 BDT and 20.00 BDT bring the warning card and its text.
        shows(low, "8801911000103", "980.00 BDT", "20.00 BDT",
                "Credit limit nearly reached: pay the outstanding bill to avoid SIM barring.");
        // Checked after V103 loaded, when V101's page has had as long as V103's to answer.
        assertEquals(View.GONE, good.findViewById(R.id.sim_bar_status_card).getVisibility());
    }

    @Test
    public void pagesLeftBeforeTheirAnswerStayQuiet() {
        Harness.logIn("admin", "admin1234");
        // The stored TOKEN is replaced before any page opens.
        new AppPreferences(RuntimeEnvironment.getApplication()).putString("TOKEN", "expired");
        int[] links = {R.id.link_find_on_map, R.id.link_text_tracking, R.id.link_vehicle_information,
                R.id.link_driver_information, R.id.link_vehicle_settings, R.id.link_billing_ingo};
        List<ActivityController<AdminThirdLayer>> left = new ArrayList<>();
        // Each page is opened and destroyed inside the block; destroy returns the controller,
        // which is kept so its activity can be inspected afterwards.
        Harness.leaveBeforeTheAnswer(() -> {
            for (int link : links) left.add(VehicleDashboardTest.follow(
                    VehicleDashboardTest.open("V101", "Alpha Car", "OFF", "0", "1"), link).destroy());
        });
        // None of the destroyed pages may start another activity once its answer arrives.
        for (ActivityController<AdminThirdLayer> page : left) assertNull(shadowOf(page.get()).getNextStartedActivity());
    }

    /** Edits the shown settings in the editor, confirms the server's answer and hands the result back. */
    private static void edit(AdminThirdLayer screen, String speed, String email, String cell, boolean favourite) {
        screen.findViewById(R.id.edit_settings_btn).performClick();
        // The editor is started for a result; Robolectric records the intent so the result can be
        // matched to it later.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The editor is built from that same intent, as the system would start it.
        EditVehicleSettings editor = Robolectric.buildActivity(EditVehicleSettings.class, started).setup().get();
        EditText speedField = editor.findViewById(R.id.s_speed);
        EditText emailField = editor.findViewById(R.id.s_email);
        // The editor is prefilled from the shown values: a field reading "18" matches the screen's
        // "18 km/h".
        assertEquals(text(screen, R.id.v_speed), speedField.getText() + " km/h");
        assertEquals(text(screen, R.id.v_email), emailField.getText().toString());
        // The switch must be on exactly when the screen shows "YES".
        assertEquals(text(screen, R.id.v_is_favorite).equals("YES"),
                ((Switch) editor.findViewById(R.id.s_is_favorite)).isChecked());

        speedField.setText(speed);
        emailField.setText(email);
        ((EditText) editor.findViewById(R.id.s_cell)).setText(cell);
        ((Switch) editor.findViewById(R.id.s_is_favorite)).setChecked(favourite);
        // Clearing the dialog record makes the wait below see only the dialog from this submit,
        // not one left from an earlier edit.
        ShadowAlertDialog.reset();
        editor.findViewById(R.id.s_submit).performClick();
        Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Settings updated successfully", shadowOf(said).getMessage().toString());
        said.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing OK must finish the editor.
        Harness.waitFor(editor::isFinishing);

        ShadowActivity result = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("V201", result.getResultIntent().getStringExtra("VEHICLE_ID"));
        // The result carries the vehicle id and the token currently stored.
        assertEquals(new AppPreferences(editor).getString("TOKEN", ""),
                result.getResultIntent().getStringExtra("TOKEN"));
        // Robolectric does not pass results between separately built activities, so the result is
        // handed to the screen by hand; it matches the started intent and calls the screen's
        // onActivityResult, after which the new values are shown.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, result.getResultIntent());
    }

    /** An admin or parent opens the vehicle's dashboard from the list and taps one of its cards. */
    private static AdminThirdLayer card(String id, String name, String engine, String speed, int card) {
        // The extras match VehicleDashboardTest.open, with the icon always "1"; the caller must
        // log in first.
        Intent fromList = new Intent(RuntimeEnvironment.getApplication(), SelectedVehicleActivity.class)
                .putExtra("VEHICLE_NAME", name).putExtra("VEHICLE_ID", id).putExtra("ENGINE_STATUS", engine)
                .putExtra("VEHICLE_SPEED", speed).putExtra("VEHICLE_ICON", "1");
        SelectedVehicleActivity dashboard =
                Robolectric.buildActivity(SelectedVehicleActivity.class, fromList).setup().get();
        dashboard.findViewById(card).performClick();
        return Robolectric.buildActivity(AdminThirdLayer.class, Harness.nextStarted(dashboard)).setup().get();
    }

    /** Rahim logs in and taps one of his home cards. */
    private static IndividualUserActivity rahimTaps(int card) {
        // Harness.logIn's return value is the intent the home screen is built from.
        IndividualUserActivity home = Robolectric.buildActivity(IndividualUserActivity.class,
                Harness.logIn("rahim", "rahim1234")).setup().get();
        // The card may not exist when the home first shows, so it is looked up again until found.
        Harness.waitFor(() -> home.findViewById(card) != null);
        home.findViewById(card).performClick();
        return home;
    }

    /** Waits for the first text, then checks that all are shown. */
    private static void shows(Activity activity, String... texts) {
        // Only the first text is waited for; the rest must already be on screen when it appears.
        Harness.waitFor(() -> Harness.screen(activity).contains(texts[0]));
        // The wait uses a substring test on the screen text, but each check needs an exact text
        // element, so "18" would not match "18 km/h".
        List<String> shown = Harness.texts(activity.getWindow().getDecorView());
        for (String text : texts) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }
    }

    /**
     * root is the view holding the header, either a page's frame or the individual's fragment
     * view.
     */
    private static void assertHeader(View root, String engine, int car) {
        assertEquals(engine, ((TextView) root.findViewById(R.id.engine_status)).getText().toString());
        ImageView image = root.findViewById(R.id.vehicle_image);
        assertEquals(car, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
