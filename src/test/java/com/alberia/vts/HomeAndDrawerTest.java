/*
 * Drives the admin and individual home screens against a logged-in session. It checks the vehicle
 * list rows and their Realm cache, refresh and offline handling, the search and favourites pages,
 * the support, about and promotion fragments, and both navigation drawers. Each test logs in
 * through Harness.logIn, either directly or through adminHome. The tests then act on real views:
 * tap sends touch events to a row, and pick feeds drawer items to the activity's own listener.
 * names, rows and icons read back what each RecyclerView has laid out. net lets a test clear or
 * restore the active network.
 */
package com.alberia.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alberia.vts.realm.LocalVehicle;
import com.alberia.vts.utils.AppPreferences;
import com.google.android.material.navigation.NavigationView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The admin and individual homes, the vehicle lists, support, about, promotion and the drawers. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndDrawerTest {

    /**
     * Vehicle names expected for group G100, in list order. The row indexes used in taps rely on
     * this order: index 1 is Bravo Car (V102) and index 2 is Coral Ship (V103).
     */
    private static final List<String> GROUP = Arrays.asList("Alpha Car", "Bravo Car", "Coral Ship");
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The Robolectric shadow of this manager lets a test take the device offline with
     * setActiveNetworkInfo(null), or restore a saved NetworkInfo.
     */
    private final ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void adminHomeListsCachesRefreshesAndOpensAVehicle() {
        AdminActivity home = adminHome();
        // shows checks substrings of the whole screen text, so the group name and both counters
        // must appear somewhere on the home screen.
        shows(home, "Alberia Logistics", "3 Vehicles", "25 SMS");
        RecyclerView rv = home.findViewById(R.id.vehicle_list_rv);
        assertEquals(GROUP, names(rv));
        List<String> cached = new ArrayList<>();
        // The Realm cache must hold the same names in the same order, filtered by the group id
        // that the admin login stores.
        Realm.getDefaultInstance().where(LocalVehicle.class).equalTo("groupId", "G100").findAll()
                .forEach(v -> cached.add(v.getvName()));
        assertEquals(GROUP, cached);

        // Row 1 is Bravo Car, so the started intent must carry V102 and its name as extras.
        tap(rv, rows(rv).get(1));
        Intent open = Harness.nextStarted(home);
        assertEquals(SelectedVehicleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("V102", open.getStringExtra("VEHICLE_ID"));
        assertEquals("Bravo Car", open.getStringExtra("VEHICLE_NAME"));

        // The names already match before a refresh. Only a new adapter object shows that the
        // refreshed answer has arrived, so the old one is kept to compare against.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        home.findViewById(R.id.refresh).performClick();
        Harness.waitFor(() -> rv.getAdapter() != before);
        assertEquals(GROUP, names(rv));
        tap(rv, rows(rv).get(2));
        assertEquals("V103", Harness.nextStarted(home).getStringExtra("VEHICLE_ID"));
        // nextStarted and getNextStartedActivity consume the queued intents, so a null here proves
        // that each tap started exactly one activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Offline, a refresh says so over the list.
        shadowOf(net).setActiveNetworkInfo(null);
        home.findViewById(R.id.refresh).performClick();
        // The offline message is looked for inside the list's holder frame, not anywhere on the
        // screen.
        assertTrue(Harness.texts(home.findViewById(R.id.vehicle_list_holder_frame))
                .contains("No Internet Connection Found !!"));

        // Within five minutes a new home lists the cache without asking the server, even offline.
        AdminActivity again = Robolectric.buildActivity(AdminActivity.class).setup().get();
        // This home is built without a new login. It relies on the session and cache that
        // adminHome left, and the network is still off from the step above.
        assertEquals(GROUP, names(again.findViewById(R.id.vehicle_list_rv)));
        // The absence of the offline message shows that the list came from the cache and not from
        // a request.
        assertFalse(Harness.screen(again).contains("No Internet"));
    }

    @Test
    public void rowIconsAreRedWhenOffGreenWhenMovingBlueWhenIdleAndShipsForType2() {
        // The icons follow the order of GROUP: red for Alpha Car, green for Bravo Car, and
        // ship_blue for Coral Ship.
        assertEquals(Arrays.asList(R.drawable.red, R.drawable.green, R.drawable.ship_blue),
                icons(adminHome().findViewById(R.id.vehicle_list_rv)));
    }

    @Test
    public void vehiclesListsAllSearchesByNameAndShowsFavourites() {
        AdminActivity home = adminHome();
        home.findViewById(R.id.no_of_vehicles).performClick();
        // Tapping the vehicle count starts Vehicles. The started intent is passed to the builder
        // so that its extras reach the new screen.
        Vehicles vehicles = Robolectric.buildActivity(Vehicles.class, Harness.nextStarted(home)).setup().get();
        RecyclerView all = vehicles.findViewById(R.id.vlist_recycler_view);
        Harness.waitFor(() -> all.getAdapter() != null);
        assertEquals(GROUP, names(all));

        ((Toolbar) vehicles.findViewById(R.id.vehicles_toolbar)).getMenu()
                .performIdentifierAction(R.id.action_vehicle_search, 0);
        ViewGroup search = vehicles.findViewById(R.id.searchView);
        assertEquals(View.VISIBLE, search.getVisibility());
        TextView query = (TextView) search.getChildAt(0);
        // The query is typed a letter at a time, as a user would. Only the final "bra" decides the
        // list, which leaves just Bravo Car.
        for (String typed : new String[]{"b", "br", "bra"}) query.setText(typed);
        assertEquals(Arrays.asList("Bravo Car"), names(all));
        // After filtering, row 0 is Bravo Car. The started id V102 shows that the tap follows the
        // filtered position, not the original index 0 (Alpha Car).
        tap(all, rows(all).get(0));
        assertEquals("V102", Harness.nextStarted(vehicles).getStringExtra("VEHICLE_ID"));
        assertNull(shadowOf(vehicles).getNextStartedActivity());
        // Upper-case "SHIP" still finds "Coral Ship", so the name search ignores case.
        query.setText("SHIP");
        assertEquals(Arrays.asList("Coral Ship"), names(all));
        // An empty query brings the full list back in its original order.
        query.setText("");
        assertEquals(GROUP, names(all));

        // Page 1 of the pager holds the favourites list, which is expected to hold two of the
        // three vehicles.
        ViewPager pages = vehicles.findViewById(R.id.container);
        pages.setCurrentItem(1);
        RecyclerView favourites = vehicles.findViewById(R.id.fvlist_recycler_view);
        Harness.waitFor(() -> favourites.getAdapter() != null);
        assertEquals(Arrays.asList("Alpha Car", "Coral Ship"), names(favourites));
        // Leaving page 1 and coming back must reload the favourites with a new adapter. The wait
        // compares against this first adapter to detect the reload.
        RecyclerView.Adapter<?> first = favourites.getAdapter();
        pages.setCurrentItem(0);
        pages.setCurrentItem(1);
        Harness.waitFor(() -> favourites.getAdapter() != first);
        // Row 1 of the favourites is Coral Ship, so the intent carries V103.
        tap(favourites, rows(favourites).get(1));
        assertEquals("V103", Harness.nextStarted(vehicles).getStringExtra("VEHICLE_ID"));
        assertNull(shadowOf(vehicles).getNextStartedActivity());
    }

    @Test
    public void offlineListShowsRetryWhichFetchesOnceOnline() {
        Harness.logIn("admin", "admin1234");
        // The connected NetworkInfo is saved before clearing, so that it can be restored later in
        // this test.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        AdminActivity home = Robolectric.buildActivity(AdminActivity.class).setup().get();
        // Screen text puts the message and the RETRY label on consecutive lines, so the screen
        // shows a retry control under the offline message.
        assertTrue(Harness.screen(home).contains("No Internet Connection Found !!\nRETRY"));

        shadowOf(net).setActiveNetworkInfo(online);
        ArrayList<View> retry = new ArrayList<>();
        // The retry control is found by its label inside the holder frame, and the first match is
        // clicked.
        home.findViewById(R.id.vehicle_list_holder_frame).findViewsWithText(retry, "RETRY", View.FIND_VIEWS_WITH_TEXT);
        retry.get(0).performClick();
        RecyclerView rv = home.findViewById(R.id.vehicle_list_rv);
        Harness.waitFor(() -> rv.getAdapter() != null);
        assertEquals(GROUP, names(rv));
        // After a successful fetch, the retry control is gone from the screen.
        assertFalse(Harness.screen(home).contains("RETRY"));
    }

    @Test
    public void supportDialsAboutShowsAndPromotionOpensTheForms() {
        // A phone has a dialer for tel: links.
        ComponentName dialer = new ComponentName("com.example.dialer", "Dialer");
        // The filter matches ACTION_DIAL with tel: data in the default category, so dial intents
        // from the support screen resolve to the registered activity.
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);

        AdminActivity home = adminHome();
        choose(home, R.id.support, SupportFrag.class);
        int[] ids = {R.id.support1, R.id.support2, R.id.support3, R.id.support4, R.id.support5};
        // Support button i must dial a number ending in i+1. For example, support3 gives
        // tel:+15550100003. Each loop pass takes its own queued intent.
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            Intent call = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, call.getAction());
            assertEquals("tel:+1555010000" + (i + 1), call.getDataString());
        }
        choose(home, R.id.about, AboutFrag.class);
        shows(home, "Vehicle tracking: live location");

        // Popping the whole back stack returns to the home fragment, which holds the promotion
        // button.
        home.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        home.findViewById(R.id.promotion_details_btn).performClick();
        Harness.waitFor(() -> shown(home, R.id.admin_frames) instanceof PromotionFrag);
        // The two form links share this prefix. The claim form appends "Claim-Form.pdf", and the
        // consent form appends "Consent-Form.pdf".
        String forms = "https://portal.example/download/download.php?f=VTS-Insurance-";
        home.findViewById(R.id.claim_form_download).performClick();
        assertEquals(forms + "Claim-Form.pdf", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.insurence_consent_form).performClick();
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form.getAction());
        assertEquals(forms + "Consent-Form.pdf", form.getDataString());
    }

    @Test
    public void individualHomeCardsOpenTheirScreens() {
        // Harness.logIn returns the intent that the login screen started, and the individual home
        // is built from it.
        ActivityController<IndividualUserActivity> c = Robolectric.buildActivity(IndividualUserActivity.class,
                Harness.logIn("rahim", "rahim1234")).setup();
        // The controller is destroyed even when an assertion fails.
        try {
            IndividualUserActivity home = c.get();
            shows(home, "Echo Car", "1 Vehicles", "10 SMS");
            int[] cards = {R.id.link_find_on_map, R.id.link_text_tracking, R.id.link_vehicle_information,
                R.id.link_driver_information, R.id.link_vehicle_settings, R.id.link_billing_ingo};
            Class<?>[] frags = {MapTrackingFrag.class, TextTracking.class, VehicleInfoFrag.class,
                DriverInfoFrag.class, VehicleSettingsFrag.class, BillingFrag.class};
            // What each screen shows once its answer is in; back is pressed only then.
            String[] shows = {"Road 11, Banani", "Road 11, Banani", "DHAKA METRO GA 15-0301", "Kashem Ahmed",
                "rahim@mail.example", "75.25 BDT"};
            for (int i = 0; i < cards.length; i++) {
                home.findViewById(cards[i]).performClick();
                Class<?> frag = frags[i];
                String text = shows[i];
                // The wait needs both the right fragment type in the frame and its expected text
                // in its view. Back is pressed only after the screen's answer is in.
                Harness.waitFor(() -> frag.isInstance(shown(home, R.id.individual_user_frames))
                        && Harness.texts(shown(home, R.id.individual_user_frames).getView()).contains(text));
                // Each card adds one back stack entry, so one pop returns to home before the next
                // card.
                home.getSupportFragmentManager().popBackStackImmediate();
            }
        } finally {
            c.destroy();
        }
    }

    @Test
    public void drawersAddTheirScreensLogOutAndAskBeforeExit() {
        AdminActivity admin = adminHome();
        // The vehicles item starts the Vehicles activity instead of putting a fragment in the
        // frame.
        pick(admin, R.id.vehicles);
        assertEquals(Vehicles.class.getName(), Harness.nextStarted(admin).getComponent().getClassName());
        drawer(admin, R.id.admin_frames, AdminHomeFrag.class);

        // The second login switches the session to the individual user. The activity below is then
        // built without an intent.
        Harness.logIn("rahim", "rahim1234");
        drawer(Robolectric.buildActivity(IndividualUserActivity.class).setup().get(),
                R.id.individual_user_frames, IndividualHomeFrag.class);
    }

    @Test
    public void listsLeftBeforeTheirAnswerStayQuiet() {
        Harness.logIn("admin", "admin1234");
        // With an expired token, the requests made by these screens end in an answer that leads to
        // logout, as logoutAnswerReturnsToLogin shows.
        new AppPreferences(app).putString("TOKEN", "expired");
        List<ActivityController<?>> left = new ArrayList<>();
        Harness.leaveBeforeTheAnswer(() -> {
            // Each screen is destroyed inside leaveBeforeTheAnswer, so the screen is already gone
            // when its answer comes.
            left.add(Robolectric.buildActivity(AdminActivity.class).setup().destroy());
            left.add(Robolectric.buildActivity(Vehicles.class).setup().destroy());
        });
        // A destroyed screen must start nothing, not even the login screen.
        for (ActivityController<?> screen : left) assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void logoutAnswerReturnsToLogin() {
        Harness.logIn("admin", "admin1234");
        // The same expired token, but here the screen stays alive, so its answer must send it to
        // LoginActivity.
        new AppPreferences(app).putString("TOKEN", "expired");
        assertLogin(Harness.nextStarted(Robolectric.buildActivity(AdminActivity.class).setup().get()));
    }

    /** History, report, expense and support stack over home; home replaces; logout and back ask first. */
    private static void drawer(FragmentActivity a, int frame, Class<?> home) {
        // items and frags are parallel arrays: each drawer item is paired with the fragment it
        // should show.
        int[] items = {R.id.history, R.id.report, R.id.expense, R.id.support};
        Class<?>[] frags = {HistoryFragment.class, ReportFrag.class, AddExpenseFrag.class, SupportFrag.class};
        for (int i = 0; i < items.length; i++) {
            pick(a, items[i]);
            Class<?> frag = frags[i];
            Harness.waitFor(() -> frag.isInstance(shown(a, frame)));
            // Each of these items stacks a new entry, so after the i-th pick the count is i+1,
            // ending at 4.
            assertEquals(i + 1, a.getSupportFragmentManager().getBackStackEntryCount());
        }
        // old is kept so the wait below can tell a newly created home fragment from whatever is in
        // the frame now.
        Fragment old = shown(a, frame);
        pick(a, R.id.home);
        Harness.waitFor(() -> home.isInstance(shown(a, frame)) && shown(a, frame) != old);
        // Choosing home replaces the content and clears the back stack to zero entries.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());

        // Logout first asks for confirmation. The positive answer must start LoginActivity with
        // the clear-task flag.
        pick(a, R.id.logout);
        answer("LOGOUT ?");
        assertLogin(Harness.nextStarted(a));
        // Back on the home screen asks before exiting, and confirming finishes the activity.
        a.onBackPressed();
        answer("Do You Want To Exit ?");
        assertTrue(a.isFinishing());
    }

    /** Checks the latest dialog's title and presses its positive button. */
    private static void answer(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The title is matched as text anywhere in the dialog's window.
        assertTrue(Harness.texts(d.getWindow().getDecorView()).contains(title));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> true);
    }

    private static void shows(Activity a, String... texts) {
        String screen = Harness.screen(a);
        // The missing text is the assertion message, so a failure names what was not on screen.
        for (String s : texts) assertTrue(s, screen.contains(s));
    }

    private static void assertLogin(Intent next) {
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The clear-task flag must be set, so the login screen starts in a fresh task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static AdminActivity adminHome() {
        AdminActivity home = Robolectric.buildActivity(AdminActivity.class, Harness.logIn("admin", "admin1234"))
                .setup().get();
        RecyclerView rv = home.findViewById(R.id.vehicle_list_rv);
        // A non-null adapter means the first list answer has arrived, so callers can read rows at
        // once.
        Harness.waitFor(() -> rv.getAdapter() != null);
        return home;
    }

    private static void pick(Activity a, int item) {
        // Any activity that is not AdminActivity is treated as the individual home and uses its
        // navigation view.
        NavigationView nav = (NavigationView) a.findViewById(a instanceof AdminActivity
                ? R.id.admin_navigation : R.id.individual_user_navigation);
        ((NavigationView.OnNavigationItemSelectedListener) a).onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    private static void choose(AdminActivity a, int item, Class<?> frag) {
        pick(a, item);
        // The wait passes once the admin frame holds an instance of the requested fragment class.
        Harness.waitFor(() -> frag.isInstance(shown(a, R.id.admin_frames)));
    }

    private static Fragment shown(FragmentActivity a, int frame) {
        // Returns the fragment now in the given container, or null when it is empty.
        return a.getSupportFragmentManager().findFragmentById(frame);
    }

    private static List<View> rows(RecyclerView rv) {
        // This wait uses a condition that is already true before the children are read. answer and
        // changePassword use the same step after a click.
        Harness.waitFor(() -> true);
        List<View> rows = new ArrayList<>();
        // Only the children currently attached to the RecyclerView are collected, which is every
        // row for these three-vehicle lists.
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // Each row's name is read from its vName_lebel text view.
        rows(rv).forEach(r -> names.add(((TextView) r.findViewById(R.id.vName_lebel)).getText().toString()));
        return names;
    }

    /** The resource each row's status image was loaded from. */
    private static List<Integer> icons(RecyclerView rv) {
        List<Integer> icons = new ArrayList<>();
        // getCreatedFromResId records which drawable resource the row's status image was loaded
        // from.
        rows(rv).forEach(r -> icons.add(shadowOf(((ImageView) r.findViewById(R.id.statusImage)).getDrawable())
                .getCreatedFromResId()));
        return icons;
    }

    /** A finger down and up at the row's centre. */
    private static void tap(RecyclerView rv, View row) {
        // The centre is in the RecyclerView's coordinates. For example, a row spanning top 100 and
        // bottom 200 gives y = 150.
        float x = (row.getLeft() + row.getRight()) / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the up event follows 50 ms later.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
