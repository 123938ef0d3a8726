/*
 * Ties a bottom navigation bar to a ViewPager so that the menu item at each index stands for the
 * fragment at the same index. initView inflates the menu from getNavigationMenuId, copies its
 * items into menuItems, lets the subclass fill fragmentList, and then builds the adapter. Swiping
 * a page checks the matching menu item and calls onPageChanged. Tapping an item moves the pager to
 * that item's index. Both directions match by position, so the menu and fragmentList must list
 * their entries in the same order.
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

public abstract class BaseNavigationActivity extends BaseActivity {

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
        // isDisableShiftMode returns true unless a subclass overrides it, so by default the helper
        // is applied to every bar.
        if(isDisableShiftMode()){
            BottomNavigationViewHelper.disableShiftMode(navigation);
        }
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            MenuItem item = navigation.getMenu().getItem(i);
            menuItems.add(item);
        }
        viewPager = findViewById(R.id.view_pager);
        initFragmentList(fragmentList);
        // Runs after initFragmentList because the default limit is the fragment count; with 4
        // fragments the limit is 4, which keeps every page alive.
        viewPager.setOffscreenPageLimit(offscreenPageLimit());
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On the first page change selectedItem is still null, so item 0 is assumed to be
                // the checked one and is cleared.
                if (selectedItem != null) {
                    selectedItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(0).setChecked(false);
                }
                // getItem(position) needs at least as many menu items as fragments, otherwise
                // swiping to the extra page throws.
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

            // The loop does not stop at the first match, so if two items share an id the last one
            // decides the page.
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).getItemId() == item.getItemId()) {
                    viewPager.setCurrentItem(i);
                }
            }
            // Returning false leaves the tapped item unmarked here; its check state is set in
            // onPageSelected once the pager actually moves.
            return false;
        }
    };
    public int offscreenPageLimit(){
        return fragmentList.size();
    }
    public boolean isDisableShiftMode(){
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the navigation and view_pager ids that initView looks up.
        setContentView(R.layout.activity_base_navigation);
    }

    @Override
    protected void loadData() {

    }
}
