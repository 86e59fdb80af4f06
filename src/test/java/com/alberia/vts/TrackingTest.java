/*
 * Robolectric tests of the tracking pages reached from one vehicle's dashboard, plus the separate
 * test map activity. openFromDashboard logs in as admin, opens V101's dashboard through
 * VehicleDashboardTest's helpers, taps a link and keeps the page's controller in page. tearDown
 * destroys that controller and puts back the default time zone, which two tests change to check
 * how a fix's UTC time is shown. Map checks read the markers and polylines the app added through
 * MapProbe.
 */
package com.alberia.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapProbe;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/** Following a vehicle on the map and as text, and the test map screen. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * JUnit makes a new instance for each test, so this captures the zone in force before the
     * test; without restoring it, later tests would format times in a changed zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Destroyed by tearDown; a test that destroys its page itself sets this to null so it is not
     * destroyed twice.
     */
    private ActivityController<AdminThirdLayer> page;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        if (page != null) page.destroy();
    }

    /**
     * Uses Java's double-to-string, so whole degrees keep ".0": -34 and 151 give "-34.0,151.0".
     */
    private static String at(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    private AdminThirdLayer openFromDashboard(int link) {
        Harness.logIn("admin", "admin1234");
        page = VehicleDashboardTest.follow(VehicleDashboardTest.open("V101", "Alpha Car", "OFF", "0", "1"), link);
        return page.get();
    }

    @Test
    public void mapTrackingDrawsEachFixAndTheTrail() throws Exception {
        // Etc zone signs are reversed, so Etc/GMT+10 is UTC minus 10 hours: 08:05:12 on the 6th
        // becomes 22:05:12 on the 5th.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+10"));
        AdminThirdLayer layer = openFromDashboard(R.id.link_find_on_map);
        SupportMapFragment mapFragment = (SupportMapFragment) layer.getSupportFragmentManager()
                .findFragmentById(R.id.third_layer_frames).getChildFragmentManager().findFragmentById(R.id.map_tracking_map);
        GoogleMap map = MapProbe.map(mapFragment);
        List<Marker> markers = MapProbe.markers(map);
        // MapProbe hands back the map's own list, so the condition sees markers added after this
        // line.
        Harness.waitFor(() -> !markers.isEmpty());
        assertEquals("23.7533,90.39222", at(markers.get(0).getPosition()));
        // The first fix's marker is the one whose info window is open.
        assertEquals(markers.get(0), MapProbe.infoWindowMarker(map));
        // UTC 2026-03-06 08:05:12 shown 10 hours earlier, on the day before
        assertTrue(Harness.screen(layer).contains("Alpha Car\nLocation\nKarwan Bazar\nTime\n5/3/2026 22:5:12\nEngine\nON\nSpeed\n15.0 km/h"));

        // Real time must pass so the page's repeated poll can run and bring the second fix; the
        // Robolectric clock alone does not move it.
        Thread.sleep(12000);
        Harness.waitFor(() -> markers.size() > 1);
        assertEquals("23.75729,90.39", at(markers.get(1).getPosition()));
        // One polyline holding both points, not one line per fix.
        assertEquals(1, MapProbe.polylines(map).size());
        List<LatLng> trail = MapProbe.polylines(map).get(0).getPoints();
        assertEquals("23.7533,90.39222 23.75729,90.39", at(trail.get(0)) + " " + at(trail.get(1)));
        // The second fix, 08:20:40 UTC, is shown ten hours earlier on the previous day, like the
        // first.
        assertTrue(Harness.screen(layer).contains("Farmgate\nTime\n5/3/2026 22:20:40\nEngine\nON\nSpeed\n26.0 km/h"));
    }

    @Test
    public void textTrackingShowsTheFix() {
        // Kolkata is UTC+5:30 with no daylight saving, so the expected time does not depend on the
        // date.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        AdminThirdLayer layer = openFromDashboard(R.id.link_text_tracking);
        TextView location = layer.findViewById(R.id.location);
        Harness.waitFor(() -> location.getText().length() > 0);
        assertEquals("Karwan Bazar", location.getText().toString());
        assertEquals("ON", ((TextView) layer.findViewById(R.id.engine_status)).getText().toString());
        // UTC 08:05:12 shown at UTC+5:30
        assertEquals("6/3/2026 13:35:12", ((TextView) layer.findViewById(R.id.vehicle_time)).getText().toString());
        // The parsing time is only checked to be non-empty.
        assertFalse(((TextView) layer.findViewById(R.id.parsing_time)).getText().toString().isEmpty());
        // The header shows "ENGINE OFF" from the dashboard's extras even though the fix's engine
        // field reads ON.
        assertTrue(Harness.screen(layer).contains("Alpha Car\nENGINE OFF"));
    }

    @Test
    public void trackingStopsPollingWhenItsPageCloses() {
        // java.util.Timer names its thread "Timer-" plus a number, which is what timers() filters
        // on.
        Set<Thread> before = timers();
        openFromDashboard(R.id.link_find_on_map);
        // At least one new timer thread must appear, proving the map page started polling.
        Harness.waitFor(() -> timers().size() > before.size());
        page.destroy();
        // Opens text tracking too, so both pages' timers must end.
        page = VehicleDashboardTest.follow(VehicleDashboardTest.open("V101", "Alpha Car", "OFF", "0", "1"),
                R.id.link_text_tracking);
        page.destroy();
        page = null;
        // Passes only once the live timer threads are exactly the earlier set, so every timer
        // either page started has ended.
        Harness.waitFor(() -> timers().equals(before));
    }

    /** The threads of the java.util.Timer objects alive now. */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && t.isAlive()) timers.add(t);
        }
        return timers;
    }

    @Test
    public void testMapShowsItsMarker() {
        TestMapsActivity activity = Robolectric.setupActivity(TestMapsActivity.class);
        // The marker checked is the Sydney one the test map activity places at -34, 151.
        GoogleMap map = MapProbe.map((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map));
        Harness.waitFor(() -> !MapProbe.markers(map).isEmpty());
        Marker marker = MapProbe.markers(map).get(0);
        assertEquals("-34.0,151.0", at(marker.getPosition()));
        assertEquals("Marker in Sydney", marker.getTitle());
    }
}
