/*
 * Robolectric tests of SelectedVehicleActivity, the dashboard for one vehicle. open builds it with
 * the extras the vehicle list sends, and follow clicks one of its links and builds the
 * AdminThirdLayer from the intent that click started; other test classes reuse both. Every test
 * logs in as admin first. The checks cover what the dashboard writes to AppPreferences, the images
 * it picks, the menu refresh and the page opened by each link.
 */
package com.alberia.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alberia.vts.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The dashboard of one vehicle: its engine colour, the refresh and the seven links. */
@RunWith(RobolectricTestRunner.class)
public class VehicleDashboardTest {

    /**
     * Reads the same preferences store the app writes, through the application context.
     */
    private final AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void logIn() {
        Harness.logIn("admin", "admin1234");
    }

    /** Opens the dashboard as the vehicle list does on a tap. */
    static SelectedVehicleActivity open(String id, String name, String engine, String speed, String icon) {
        // setup runs create, start and resume, so the returned dashboard has already drawn and
        // stored its vehicle.
        return Robolectric.buildActivity(SelectedVehicleActivity.class, new Intent()
                .putExtra("VEHICLE_NAME", name).putExtra("VEHICLE_ID", id).putExtra("ENGINE_STATUS", engine)
                .putExtra("VEHICLE_SPEED", speed).putExtra("VEHICLE_ICON", icon)).setup().get();
    }

    /** Taps a link of the dashboard and opens the page it starts. */
    static ActivityController<AdminThirdLayer> follow(SelectedVehicleActivity dashboard, int link) {
        dashboard.findViewById(link).performClick();
        // The page is built from the exact intent the dashboard started; the caller owns the
        // returned controller and must destroy it.
        return Robolectric.buildActivity(AdminThirdLayer.class, Harness.nextStarted(dashboard)).setup();
    }

    private String stored(String key) {
        // An absent key reads as "", so a missing value fails the comparison instead of giving
        // null.
        return preferences.getString(key, "");
    }

    private static int resId(Drawable drawable) {
        // Robolectric records which resource a drawable was loaded from, which lets tests compare
        // it with an R.drawable id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void dashboardShowsTheVehicleInItsEngineColour() {
        // Columns are id, name, engine, speed, icon and the colour expected in V_COLOR; V103
        // differs from V102 in both speed and icon.
        String[][] cases = {{"V101", "Alpha Car", "OFF", "0", "1", "RED"},
                {"V102", "Bravo Car", "ON", "38", "1", "GREEN"}, {"V103", "Coral Ship", "ON", "0", "2", "BLUE"}};
        // Row i holds the vehicle image and the engine badge background expected for case i.
        int[][] drawables = {{R.drawable.car_red, R.drawable.bg_style_shape_3},
                {R.drawable.car_green, R.drawable.bg_style_shape_4}, {R.drawable.car_blue, R.drawable.bg_style_shape_2}};
        for (int i = 0; i < 3; i++) {
            String[] c = cases[i];
            SelectedVehicleActivity a = open(c[0], c[1], c[2], c[3], c[4]);
            // The header upper-cases the name: "ALPHA CAR\nENGINE OFF".
            assertTrue(Harness.screen(a).contains(c[1].toUpperCase() + "\nENGINE " + c[2]));
            // Joining with "|" compares all four stored values at once, e.g. "V101|Alpha
            // Car|1|RED".
            assertEquals(String.join("|", c[0], c[1], c[4], c[5]), String.join("|", stored("VEHICLE_ID"),
                    stored("VEHICLE_NAME"), stored("ICON_TYPE"), stored("V_COLOR")));
            assertEquals(drawables[i][0], resId(((ImageView) a.findViewById(R.id.vehicle_image)).getDrawable()));
            assertEquals(drawables[i][1], resId(a.findViewById(R.id.engine_status).getBackground()));
        }
    }

    @Test
    public void refreshShowsTheLatestFix() {
        // Every dashboard is opened with engine "ON", so the status after refresh must come from
        // the fetched fix, as V101 turning OFF shows.
        String[][] cases = {{"V101", "OFF"}, {"V102", "ON"}, {"V103", "ON"}};
        // After refresh the plain red, green and blue images are used, not the car_ ones the
        // dashboard starts with.
        int[] images = {R.drawable.red, R.drawable.green, R.drawable.blue};
        for (int i = 0; i < 3; i++) {
            SelectedVehicleActivity a = open(cases[i][0], "Car", "ON", "1", "1");
            View progress = a.findViewById(R.id.progressBar);
            shadowOf(a).clickMenuItem(R.id.menu_refresh);
            // Still visible straight after the click because the answer has not arrived yet.
            assertEquals(View.VISIBLE, progress.getVisibility());
            Harness.waitFor(() -> progress.getVisibility() == View.INVISIBLE);
            assertEquals(cases[i][1], ((TextView) a.findViewById(R.id.engine_status)).getText().toString());
            assertEquals(images[i], resId(((ImageView) a.findViewById(R.id.vehicle_image)).getDrawable()));
        }
    }

    @Test
    public void eachLinkOpensItsPage() {
        SelectedVehicleActivity dashboard = open("V101", "Alpha Car", "OFF", "0", "1");
        // links[i] pairs with pages[i], and i + 1 is the POSITION extra the page must get.
        int[] links = {R.id.link_find_on_map, R.id.link_text_tracking, R.id.link_vehicle_information,
                R.id.link_driver_information, R.id.link_vehicle_settings, R.id.link_history, R.id.link_billing_ingo};
        Class<?>[] pages = {MapTrackingFrag.class, TextTracking.class, VehicleInfoFrag.class, DriverInfoFrag.class,
                VehicleSettingsFrag.class, HistoryFragment.class, BillingFrag.class};
        for (int i = 0; i < 7; i++) {
            ActivityController<AdminThirdLayer> page = follow(dashboard, links[i]);
            try {
                AdminThirdLayer layer = page.get();
                assertEquals(String.valueOf(i + 1), layer.getIntent().getStringExtra("POSITION"));
                // A one-element array lets the lambda store the fragment it finds, since captured
                // locals must be effectively final.
                Fragment[] shown = new Fragment[1];
                Harness.waitFor(() -> (shown[0] = layer.getSupportFragmentManager()
                        .findFragmentById(R.id.third_layer_frames)) != null);
                assertEquals(pages[i], shown[0].getClass());
                // History, the sixth link, offers only the dashboard's own vehicle in its spinner.
                if (i == 5) {
                    Spinner vehicles = shown[0].getView().findViewById(R.id.select_vehicle_spinner);
                    assertEquals(1, vehicles.getAdapter().getCount());
                    assertEquals("Alpha Car", vehicles.getAdapter().getItem(0));
                }
                // Billing, the seventh link: every ImageButton child of the toolbar is clicked,
                // and afterwards the page must be finishing.
                if (i == 6) {
                    ViewGroup toolbar = layer.findViewById(R.id.third_layer_toolbar);
                    for (int c = 0; c < toolbar.getChildCount(); c++) {
                        if (toolbar.getChildAt(c) instanceof ImageButton) toolbar.getChildAt(c).performClick();
                    }
                    assertTrue(layer.isFinishing());
                }
            } finally {
                // Destroyed even when an assertion fails, so a failing case leaves no live page
                // for the next one.
                page.destroy();
            }
        }
    }
}
