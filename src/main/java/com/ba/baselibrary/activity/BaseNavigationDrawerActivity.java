/*
 * Links a bottom navigation bar to a ViewPager inside the drawer base, mapping each menu index to
 * the fragment at the same index. initView inflates the menu from getNavigationMenuId, stores its
 * items in menuItems, has the subclass fill fragmentList, and attaches an adapter over that list.
 * A page swipe checks the menu item at the new position and reports it through onPageChanged. A
 * tapped item sends the pager to that item's index. Menu order and fragment order must therefore
 * agree.
 */
package com.ba.baselibrary.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ba.baselibrary.R;
import com.ba.baselibrary.adapter.ViewPagerAdapter;
import com.ba.baselibrary.utils.BottomNavigationViewHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNavigationDrawerActivity extends BaseDrawerActivity {

    public  BottomNavigationView navigation;
    public  ViewPager viewPager;

    List<MenuItem> menuItems = new ArrayList<>();
    public List<Fragment> fragmentList = new ArrayList<>();
    ViewPagerAdapter adapter;
    MenuItem selectedItem;

    public abstract int getNavigationMenuId();
    public abstract void initFragmentList(List<Fragment> fragmentList);

    public abstract void onPageChanged(int position);

    @Override
    protected void initView() {
        navigation = findViewById(R.id.navigation);
        navigation.inflateMenu(getNavigationMenuId());
        // The helper runs by default because isDisableShiftMode returns true; a subclass returns
        // false to skip it.
        if(isDisableShiftMode()){
            BottomNavigationViewHelper.disableShiftMode(navigation);
        }

        for (int i = 0; i < navigation.getMenu().size(); i++) {
            MenuItem item = navigation.getMenu().getItem(i);
            menuItems.add(item);
        }
        viewPager = findViewById(R.id.view_pager);
        initFragmentList(fragmentList);
        // Must follow initFragmentList: the default limit equals fragmentList.size(), so with 3
        // fragments all 3 stay in memory.
        viewPager.setOffscreenPageLimit(offscreenPageLimit());

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // selectedItem is null before the first swipe, so the code clears item 0 on the
                // assumption that it starts checked.
                if (selectedItem != null) {
                    selectedItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(0).setChecked(false);
                }
                // Throws if fragmentList has more pages than the menu has items, since
                // getItem(position) has no entry to return.
                selectedItem = navigation.getMenu().getItem(position);
                selectedItem.setChecked(true);
                onPageChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        navigation.setOnNavigationItemSelectedListener(navigationListener);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            // Each item is compared without a break, so with duplicate ids the highest matching
            // index wins.
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).getItemId() == item.getItemId()) {
                    viewPager.setCurrentItem(i);

                }
            }

            // False means the bar does not mark the tapped item itself; onPageSelected sets the
            // check after setCurrentItem moves the pager.
            return false;
        }
    };
    public int offscreenPageLimit(){
        return fragmentList.size();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView expects this layout to provide the navigation and view_pager views.
        setContentView(R.layout.activity_base_navigation);
    }
    public boolean isDisableShiftMode(){
        return true;
    }
    @Override
    protected void loadData() {

    }
}
