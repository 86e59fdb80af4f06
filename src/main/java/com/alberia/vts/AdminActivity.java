/*
 * Admin home screen built around a navigation drawer and one fragment container, with drawer
 * choices routed to fragments or other activities. The home item clears the back stack and
 * replaces the container's content, other fragment items add a fragment on top with a back-stack
 * entry, and vehicles and logout leave for other activities. A back-stack listener keeps the
 * toolbar in step with the stack, showing an up arrow that pops while entries exist and a drawer
 * icon that opens the drawer once the stack is empty. Back presses close the drawer first, then
 * pop, then ask before exiting.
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
import android.widget.Toast;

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

public class AdminActivity extends AppCompatActivity implements
  NavigationView.OnNavigationItemSelectedListener {

  private DrawerLayout _drawerLayout;
  private NavigationView _navigationView;
  private FrameLayout frameLayout;
  private ActionBarDrawerToggle actionBarDrawerToggle;
  private Toolbar toolbar;
  private AppPreferences preferences;
  private ConstraintLayout _drawer_header;
  private TextView _client_name, _client_user_name;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_admin_drawer);
    _drawerLayout = findViewById(R.id.admin_drawer);
    _navigationView = findViewById(R.id.admin_navigation);
    frameLayout = findViewById(R.id.admin_frames);
    // The header is the NavigationView's first header view, so its name fields and clickable area
    // are looked up inside it rather than through the activity's findViewById.
    View header = _navigationView.getHeaderView(0);
    _drawer_header = header.findViewById(R.id.header_view);
    _client_name = header.findViewById(R.id.client_name);
    _client_user_name = header.findViewById(R.id.client_user_name);

    toolbar = findViewById(R.id.camera_toolbar);
    setSupportActionBar(toolbar);

    // Passing the toolbar lets the toggle draw and handle the hamburger icon. syncState below must
    // come after the listener is added so the icon matches the drawer's current open or closed
    // state.
    actionBarDrawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, toolbar,
      R.string.navigation_drawer_open, R.string.navigation_drawer_close);

    _drawerLayout.addDrawerListener(actionBarDrawerToggle);
    actionBarDrawerToggle.syncState();

    // Runs after every push and pop. The toolbar state is derived only from the entry count, so
    // nothing else has to track which screen is showing.
    getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
          actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          // Replaces the toolbar's navigation click so the up arrow pops one entry instead of
          // acting on the drawer.
          toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              getSupportFragmentManager().popBackStack();
            }
          });
        } else {
          actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
          getSupportActionBar().setDisplayHomeAsUpEnabled(false);
          // Resyncing after re-enabling the indicator restores the hamburger drawable in place of
          // the up arrow.
          actionBarDrawerToggle.syncState();
          toolbar.setTitle("GP VTS");
          // With the stack empty, the click only opens the drawer; it never closes it.
          toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              _drawerLayout.openDrawer(GravityCompat.START);
            }
          });
        }
      }
    });

    _drawer_header.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Toast.makeText(AdminActivity.this, "Inflates Account Drawer", Toast.LENGTH_SHORT).show();
      }
    });

    _navigationView.setNavigationItemSelectedListener(this);
    handleWidthOfNav();
    // The defaults apply when a key is absent: the display name shows placeholder text and the
    // user name stays blank.
    preferences = new AppPreferences(getApplicationContext());
    _client_name.setText(preferences.getString("USER_DISPLAY_NAME", "Name Not Found"));
    _client_user_name.setText(preferences.getString("CLIENT_USER_NAME", ""));

    //On App first start show home fragment
    if (savedInstanceState == null) {
      // On recreation the FragmentManager restores its fragments itself, so the null check
      // prevents a second home fragment. This one is added without the "FRAG_ADMIN_HOME" tag, so
      // the home item's tag lookup does not find it and replaces it.
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.replace(R.id.admin_frames,
        new AdminHomeFrag());
      fragmentTransaction.commit();
    }
  }

  @Override
  public void onBackPressed() {
    // The order matters: an open drawer absorbs the press, then stacked fragments are popped one
    // at a time, and the exit dialog appears only on the bare home screen.
    if (_drawerLayout.isDrawerOpen(GravityCompat.START)) {
      _drawerLayout.closeDrawer(GravityCompat.START);
    } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
    } else {
      new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
        .setTopColorRes(R.color.c600)
        .setButtonsColorRes(R.color.c900)
        .setIcon(R.drawable.gp_vts_text_logo)
        .setTitle("Do You Want To Exit ?")
        .setMessage("Are you sure you want to exit GP VTS app now ? This is not logout just quit the app")
        .setPositiveButton("YES", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // finishAffinity finishes this activity and the activities below it in the task that
            // share its affinity, so the app closes without a logout.
            finishAffinity();
          }
        })
        .setNegativeButton("NO", new View.OnClickListener() {
          @Override
          public void onClick(View v) {

          }
        })
        .show();
    }
  }

  /**
   * Sizes the drawer to the screen extent along the current orientation's axis, minus 56dp and
   * capped at 320dp. In portrait at 360dp wide, min(304, 320) gives 304dp, which is 912px at
   * density 3. In landscape at 411dp tall, the cap gives 320dp. Any other orientation value leaves
   * the layout width unchanged.
   */
  private void handleWidthOfNav() {
    Resources resources = getResources();
    DisplayMetrics dm = new DisplayMetrics();
    if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      getWindowManager().getDefaultDisplay().getMetrics(dm);
      float density = resources.getDisplayMetrics().density;
      float dpHeight = dm.heightPixels / density;
      int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        Math.min(dpHeight - 56, 320), resources.getDisplayMetrics());
      // The cast holds only while the NavigationView is a direct child of the DrawerLayout.
      DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) _navigationView.getLayoutParams();
      params.width = margin;
      _navigationView.setLayoutParams(params);
    } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      getWindowManager().getDefaultDisplay().getMetrics(dm);
      float density = resources.getDisplayMetrics().density;
      float dpWidth = dm.widthPixels / density;
      int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        Math.min(dpWidth - 56, 320), resources.getDisplayMetrics());
      DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) _navigationView.getLayoutParams();
      params.width = margin;
      _navigationView.setLayoutParams(params);
    }
  }

  /**
   * Every branch closes the drawer first and returns true, so the tapped item shows as checked
   * even when it opens another activity.
   */
  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
    menuItem.setChecked(true);
    _drawerLayout.closeDrawers();

    switch (menuItem.getItemId()) {
      case R.id.home:
       /*
       * Clears the screens stacked over home, then checks if the home fragment is already visible
       * and avoids unnecessary initializations
       * */
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        AdminHomeFrag frag = (AdminHomeFrag) getSupportFragmentManager().findFragmentByTag("FRAG_ADMIN_HOME");
        if (frag != null && frag.isVisible())
          return true;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
          android.R.anim.slide_out_right);
        // After the pop above, replace without addToBackStack makes home the root again rather
        // than an entry that back can pop.
        fragmentTransaction.replace(R.id.admin_frames,
          new AdminHomeFrag(), "FRAG_ADMIN_HOME");
        fragmentTransaction.commit();
        break;

      case R.id.history:
        FragmentManager fragmentManager1 = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
        fragmentTransaction1.setCustomAnimations(android.R.anim.slide_in_left,
          android.R.anim.slide_out_right);
        // add rather than replace keeps the screen underneath attached and stacks this one over
        // it. Selecting the same item twice stacks two instances, and each needs its own back
        // press.
        fragmentTransaction1.add(R.id.admin_frames,
          new HistoryFragment());
        // The new entry makes the count positive, so the listener in onCreate switches the toolbar
        // to the up arrow.
        fragmentTransaction1.addToBackStack("FRAG_HISTORY");
        fragmentTransaction1.commit();
        break;

      case R.id.vehicles:
        // Starts a separate activity. The container and back stack are left unchanged, and this
        // activity stays below it.
        startActivity(new Intent(this, Vehicles.class));
        break;

      case R.id.report:
        FragmentManager fragmentManager2 = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
        fragmentTransaction2.setCustomAnimations(android.R.anim.slide_in_left,
          android.R.anim.slide_out_right);
        // Report, expense, support and about follow the same add-and-stack pattern as history and
        // differ only in the fragment class and entry name.
        fragmentTransaction2.add(R.id.admin_frames,
          new ReportFrag());
        fragmentTransaction2.addToBackStack("FRAG_REPORT");
        fragmentTransaction2.commit();
        break;

      case R.id.expense:
        FragmentManager fragmentManager3 = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction();
        fragmentTransaction3.setCustomAnimations(android.R.anim.slide_in_left,
          android.R.anim.slide_out_right);
        fragmentTransaction3.add(R.id.admin_frames,
          new AddExpenseFrag());
        fragmentTransaction3.addToBackStack("FRAG_EXPENSE");
        fragmentTransaction3.commit();
        break;

      case R.id.support:
        FragmentManager fragmentManager4 = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
        fragmentTransaction4.setCustomAnimations(android.R.anim.slide_in_left,
          android.R.anim.slide_out_right);
        fragmentTransaction4.add(R.id.admin_frames,
          new SupportFrag());
        fragmentTransaction4.addToBackStack("FRAG_SUPPORT");
        fragmentTransaction4.commit();
        break;

      case R.id.about:
        FragmentManager fragmentManager5 = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction5 = fragmentManager5.beginTransaction();
        fragmentTransaction5.setCustomAnimations(android.R.anim.slide_in_left,
          android.R.anim.slide_out_right);
        fragmentTransaction5.add(R.id.admin_frames,
          new AboutFrag());
        fragmentTransaction5.addToBackStack("FRAG_ABOUT");
        fragmentTransaction5.commit();
        break;

      case R.id.logout:
        // The dialog has horizontal buttons. Only the positive button acts; the negative button
        // has no listener attached.
        new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
          .setTopColorRes(R.color.c600)
          .setButtonsColorRes(R.color.c900)
          .setIcon(R.drawable.gp_vts_text_logo)
          .setTitle("LOGOUT ?")
          .setMessage("Are you sure - you want to logout ?")
          .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(AdminActivity.this, LoginActivity.class);
              // NEW_TASK together with CLEAR_TASK empties the current task, so the login screen
              // becomes its only activity and back cannot return here.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
            }
          }).setNegativeButton(android.R.string.no, null).show();
        break;
    }
    // Unmatched item ids also fall through to true, and they are still marked checked and close
    // the drawer.
    return true;
  }
}
