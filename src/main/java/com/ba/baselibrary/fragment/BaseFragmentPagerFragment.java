/*
 * Shows a tab strip above a ViewPager of child fragments that the subclass supplies. onBindView
 * finds both widgets. initView then asks initFragmentList to fill the title and fragment lists,
 * hands both to a SectionsPagerAdapter, adds one tab per title in list order and links tabs and
 * pages in both directions. Nothing is loaded at this level.
 */
package com.ba.baselibrary.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ba.baselibrary.R;
import com.ba.baselibrary.adapter.SectionsPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentPagerFragment extends BaseFragment {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public SectionsPagerAdapter sectionsPagerAdapter;

    @Override
    protected int getBaseLayoutRes() {
        return R.layout.activity_base_fragment_pager;
    }

    @Override
    public void onBindView(LayoutInflater inflater, View view) {
        super.onBindView(inflater, view);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
    }
    /**
     * Both lists start empty and are filled by the subclass in initFragmentList before the adapter
     * and the tabs are built from them.
     */
    public List<String> tabTextList = new ArrayList<String>();
    public List<Fragment> fragmentList = new ArrayList<Fragment>();

    public abstract void initFragmentList(List<String> tabTextList, List<Fragment> fragmentList);

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView(View view) {
        initFragmentList(tabTextList, fragmentList);
        // Uses the child fragment manager because the pages live inside this fragment, not
        // directly in the activity.
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), tabTextList, fragmentList);
        viewPager.setAdapter(sectionsPagerAdapter);
        for (String tab : tabTextList) {
            TabLayout.Tab newtab = tabLayout.newTab();
            newtab.setText(tab);
            tabLayout.addTab(newtab);
        }
        //设置tablayout+viewpager的匹配
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Selecting a tab moves the pager, and the next line makes a swipe select the matching
        // tab. Without both listeners the tabs and pages would get out of step.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }
}
