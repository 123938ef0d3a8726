/*
 * Pager adapter over a list of fragments, with no page titles; the page count and order come
 * straight from that list.
 */
package com.ba.baselibrary.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, so changes to the list change the pages once the pager is notified.
     */
    List<Fragment> fragments;


    /**
     * @param fragments Fragment 视图
     */
    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments =fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }



    @Override
    public int getCount() {
        return fragments.size();
    }

}
