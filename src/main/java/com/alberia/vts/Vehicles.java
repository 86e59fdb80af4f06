/*
 * Builds a vehicle screen made of a toolbar and two swipeable tabs. The toolbar's navigation
 * button opens AdminActivity. A ViewPager gets its pages from SectionsPagerAdapter, which creates
 * a list fragment for each of the two positions and supplies the tab titles. TabLayout reads those
 * titles from the pager once the adapter is attached. DepthTransformation animates the pages as
 * they slide.
 */
package com.alberia.vts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class Vehicles extends AppCompatActivity {

    private Toolbar toolbar;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicles);

        //Toolbar settings
        toolbar = findViewById(R.id.vehicles_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() only returns the toolbar after setSupportActionBar has run on the
        // line above, so these two calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Vehicles");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow launches AdminActivity as a new activity; this screen is not
                // finished here.
                Intent intent=new Intent(Vehicles.this,AdminActivity.class);
                startActivity(intent);
            }
        });

        //View Pager
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Passing true draws the pages in reverse order. The page leaving to the left is drawn
        // over the page that DepthTransformation is shrinking in from the right.
        mViewPager.setPageTransformer(true,new DepthTransformation());
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // TabLayout builds its tabs from the adapter already attached above, taking each label
        // from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager. It calls getItem
     * only when no fragment exists yet for that position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Handles positions 0 and 1, which matches the count of 2 returned by getCount.
            switch (position){
                case 0:
                    VListFragment vListFragment=new VListFragment();
                    return vListFragment;
                case 1:
                    FVlistFragment fvlistFragment=new FVlistFragment();
                    return fvlistFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The TabLayout shows these strings as tab labels, in the same order as the fragments
            // from getItem.
            switch (position) {
                case 0:
                    return "All Vehicles";
                case 1:
                    return "Favourite Vehicles";
            }
            return null;
        }
    }

    /**
     * position is 0 for the centred page, -1 for a page fully off to the left and 1 for a page
     * fully off to the right. The page on the left slides away normally. The incoming page is
     * translated back against the swipe so it stays in place while it fades and shrinks. For
     * example, at position 0.25 on a 1000 px wide page, translationX is -250, and alpha and both
     * scales are 0.75.
     */
    private class DepthTransformation implements ViewPager.PageTransformer {
        public void transformPage(View page, float position) {
            if (position < -1) {
                // This page is way off-screen to the left.
                page.setAlpha(0);
            } else if (position <= 0) {
                // This page is moving out to the left.
                page.setAlpha(1);
                // These values are reset because a page may still hold the shrunken, shifted state
                // it had when it sat on the right.
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            } else if (position <= 1) {
                // This page is moving in from the right.
                page.setTranslationX(-position * page.getWidth());
                page.setAlpha(1 - Math.abs(position));

                // Scale the page down (between 0 and 1)
                page.setScaleX(1 - Math.abs(position));
                page.setScaleY(1 - Math.abs(position));
            } else {
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    }


}
