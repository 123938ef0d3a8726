/*
 * Tabbed screen in which a ViewPager shows fragments and a TabLayout shows one tab per title. In
 * initView the subclass fills the title and fragment lists, then a pager adapter is built over
 * those lists. The tabs are created from the titles, and the pager and tabs are linked both ways
 * so a swipe or a tab tap moves the other. Subclasses choose the adapter type and the off-screen
 * page limit through hooks.
 */
package com.ba.baselibrary.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ba.baselibrary.R;
import com.ba.baselibrary.adapter.SectionsPagerAdapter;
import com.ba.baselibrary.adapter.SectionsStatePagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentPagerActivity extends BaseActivity {

    public List<String> tabTextList = new ArrayList<>();
    public List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Fragment适配器
     */
    public PagerAdapter sectionsPagerAdapter;
    /**
     * ViewPager
     */
    public ViewPager viewPager;
    /**
     * 标签名称
     */
    public TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_pager);
    }

    /**
     * Returns the fragment count so every page stays loaded. For example, 3 fragments give a limit
     * of 3.
     */
    public int getOffscreenPageLimit() {
        return fragmentList.size();
    }

    /**
     * 0 selects SectionsPagerAdapter and 1 selects SectionsStatePagerAdapter.
     */
    public int getPagerAdapterType() {
        return 0;
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        // The lists must be filled before the adapter is built, because the adapter receives these
        // same list objects.
        initFragmentList(tabTextList, fragmentList);
        //初始化页面适配器
        switch (getPagerAdapterType()){
            case 1:
                sectionsPagerAdapter = new SectionsStatePagerAdapter(getSupportFragmentManager(),tabTextList,fragmentList);
                break;
            case 0:
                sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),tabTextList,fragmentList);
                break;
        }
        viewPager.setAdapter(sectionsPagerAdapter);
        //初始化标签文字
        for (String tabText : tabTextList) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabText);
            tabLayout.addTab(tab);
        }
        // Fixed mode shares the width among all tabs instead of scrolling them.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Listeners go in both directions: a tab tap moves the pager, and a page swipe selects the
        // matching tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Set last because the default limit reads fragmentList, which is only filled above.
        viewPager.setOffscreenPageLimit(getOffscreenPageLimit());
    }

    @Override
    protected void loadData() {

    }

    /**
     * 重写此方法，初始化tabTextList，fragmentList
     */
    public abstract void initFragmentList(List<String> tabTextList, List<Fragment> fragmentList);
}
