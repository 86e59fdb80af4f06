/*
 * Hosts the individual-user area: a toolbar, a navigation drawer whose header shows stored client
 * details, and a frame where screens are swapped in as fragments. The home fragment is placed in
 * the frame without a back stack entry, and the other screens are added on top with one. The back
 * stack count therefore tells whether anything covers home. A back stack listener uses that count
 * to switch the toolbar between a drawer button and an up arrow that pops one screen. Drawer items
 * add screens or reset to home. Back presses close the drawer, pop a screen, or finally ask to
 * exit. Logout restarts at the login screen in a cleared task.
 */
package com.alberia.vts;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.alberia.vts.utils.AppPreferences;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

public class IndividualUserActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private DrawerLayout _drawerLayout;
    private NavigationView _navigationView;
    private FrameLayout frameLayout;
    private ConstraintLayout _drawer_header;
    private TextView _client_name;
    private TextView _client_user_name;
    private AppPreferences preferences;

    /**
     * Kept as a field so the back stack listener can turn the drawer indicator off and on later.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_user_drawer);

        _drawerLayout = (DrawerLayout) findViewById(R.id.individual_user_drawer);
        _navigationView = (NavigationView) findViewById(R.id.individual_user_navigation);
        frameLayout = (FrameLayout) findViewById(R.id.individual_user_frames);

        View headerView = _navigationView.getHeaderView(0);
        _drawer_header = (ConstraintLayout) headerView.findViewById(R.id.header_view);
        _client_name = (TextView) headerView.findViewById(R.id.client_name);
        _client_user_name = (TextView) headerView.findViewById(R.id.client_user_name);

        toolbar = (Toolbar) findViewById(R.id.individual_user_toolbar);
        setSupportActionBar(toolbar);

        // Because the toolbar is passed in, the toggle draws the drawer icon there and opens or
        // closes the drawer on tap. syncState makes the icon match the drawer's current state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, _drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        _drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // Runs after every push or pop. While entries exist, the drawer icon gives way to an up
        // arrow whose click pops one entry. At zero the drawer icon returns and the title is
        // reset. The navigation click is set again to open the drawer, because the pop listener
        // had replaced the earlier handler.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getSupportFragmentManager().popBackStack();
                                }
                            });
                        } else {
                            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            actionBarDrawerToggle.syncState();
                            toolbar.setTitle("GP VTS");
                            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    _drawerLayout.openDrawer(GravityCompat.START);
                                }
                            });
                        }
                    }
                });
        _drawer_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        _navigationView.setNavigationItemSelectedListener(this);
        handleWidthOfNav();

        // * * * * * * * * * * * * * * * * * * * * * * * * * * SETTING HEADER VIEW * * * * * * * * * * * * * * * * * * *
        preferences = new AppPreferences(getApplicationContext());

        // Header fallbacks: Name Not Found when VEHICLE_NAME is missing, and empty text when
        // CLIENT_USER_NAME is missing.
        _client_name.setText(preferences.getString("VEHICLE_NAME", "Name Not Found"));
        _client_user_name.setText(preferences.getString("CLIENT_USER_NAME", ""));
        // * * * * * * * * * * * * * * * * * * * * * * * * * COMPLETED SETTING HEADER VIEW * * * * * * *  * * * * *  * * * * * * * * * * * *

        // * * * * FRAGMENT NEEDS SAVED INSTANCE * * * * //
        if (savedInstanceState == null) {
            // On recreation, for example after rotation, the fragment manager restores the
            // fragments itself. Only the first creation places home, so a restored instance keeps
            // the screens it had.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
            );
            transaction.replace(R.id.individual_user_frames, new IndividualHomeFrag());
            transaction.commit();
        }

    }

    @Override
    public void onBackPressed() {

        // Back works in this order: an open drawer closes first, then the top screen is popped,
        // and only when home is alone does the exit dialog appear.
        if (_drawerLayout.isDrawerOpen(GravityCompat.START)) {
            _drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {

            LovelyStandardDialog lovelyStandardDialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.red500)
                    .setButtonsColorRes(R.color.c900)
                    .setIcon(R.drawable.warning_white_36dp)
                    .setTitle("Do You Want To Exit ?")
                    .setMessage("Are you sure you want to exit GP VTS app now ? This is not logout just quit the app");

            lovelyStandardDialog.setPositiveButton("YES", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the activities below it in the task
                    // that share its affinity.
                    finishAffinity();
                }
            });
            lovelyStandardDialog.setNegativeButton("NO", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            lovelyStandardDialog.show();
        }

    }

    /**
     * Sets the drawer width to the screen's shorter side minus 56 dp, capped at 320 dp. It uses
     * heightPixels in landscape and widthPixels in portrait. Example: a 1080 px side at density 3
     * is 360 dp; minus 56 gives 304 dp, under the cap, so the drawer is 912 px. At density 2, a
     * 1440 px side gives 664 dp, capped to 320 dp, or 640 px. Any other orientation value leaves
     * the width untouched.
     */
    private void handleWidthOfNav() {

        Resources navResources = getResources();
        int orientation = navResources.getConfiguration().orientation;
        DisplayMetrics displayMetrics = new DisplayMetrics();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.heightPixels;

            // An int divided by the float density is float division, so fractional dp carry
            // through until the cast to int truncates the pixel result.
            float dp = Math.min(width / navResources.getDisplayMetrics().density - 56, 320);
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, navResources.getDisplayMetrics());

            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) _navigationView.getLayoutParams();
            layoutParams.width = px;
            // setLayoutParams is called again so that the changed width is applied in a new layout
            // pass.
            _navigationView.setLayoutParams(layoutParams);

        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            float dp = Math.min(width / navResources.getDisplayMetrics().density - 56, 320);
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, navResources.getDisplayMetrics());
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) _navigationView.getLayoutParams();
            layoutParams.width = px;
            _navigationView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Marks the tapped item as selected. Returning true at the end keeps it shown as selected,
        // for every item id.
        item.setChecked(true);
        // close drawer when item is tapped
        _drawerLayout.closeDrawers();

        switch (item.getItemId()) {

            case R.id.home:

                // Clears the screens stacked over home before home replaces the root.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction homeFragmentTransaction = getSupportFragmentManager().beginTransaction();
                homeFragmentTransaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                // replace without addToBackStack makes the new home the root again. The count is
                // then zero, and the back stack listener restores the drawer icon.
                homeFragmentTransaction.replace(R.id.individual_user_frames, new IndividualHomeFrag());
                homeFragmentTransaction.commit();
                break;

            case R.id.history:

                FragmentTransaction historyFragTransaction = getSupportFragmentManager().beginTransaction();
                historyFragTransaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                // History and the other drawer screens stack on whatever is showing, as the home
                // cards do, so choosing one twice stacks two copies.
                historyFragTransaction.add(R.id.individual_user_frames, new HistoryFragment());
                historyFragTransaction.addToBackStack("FRAG_HISTORY");
                historyFragTransaction.commit();
                break;
            case R.id.report:
                FragmentTransaction reportTransaction = getSupportFragmentManager().beginTransaction();
                reportTransaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                reportTransaction.add(R.id.individual_user_frames, new ReportFrag());
                reportTransaction.addToBackStack("FRAG_REPORT");
                reportTransaction.commit();
                break;
            case R.id.expense:

                FragmentTransaction expentTransaction = getSupportFragmentManager().beginTransaction();
                expentTransaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                expentTransaction.add(R.id.individual_user_frames, new AddExpenseFrag());
                expentTransaction.addToBackStack("FRAG_EXPENSE");
                expentTransaction.commit();
                break;
            case R.id.support:

                FragmentTransaction supportTransaction = getSupportFragmentManager().beginTransaction();
                supportTransaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                supportTransaction.add(R.id.individual_user_frames, new SupportFrag());
                supportTransaction.addToBackStack("FRAG_SUPPORT");
                supportTransaction.commit();
                break;

            case R.id.logout:

                // Only the OK button acts. It starts the login screen in a fresh task, which
                // clears this activity and every screen stacked in it.
                LovelyStandardDialog lovelyStandardDialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                        .setTopColorRes(R.color.green500)
                        .setButtonsColorRes(R.color.c900)
                        .setIcon(R.drawable.logout)
                        .setTitle("LOGOUT ?")
                        .setMessage("Are you sure - you want to logout ?");

                lovelyStandardDialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(IndividualUserActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
                lovelyStandardDialog.setNegativeButton(android.R.string.no, null);
                lovelyStandardDialog.show();
                break;
        }

        return true;
    }


}
