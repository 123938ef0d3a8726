/*
 * Pager adapter that serves fragments from one list and upper-cased titles from a parallel list,
 * using FragmentPagerAdapter.
 */
package com.ba.baselibrary.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;
import java.util.Locale;

public class SectionsPagerAdapter extends FragmentPagerAdapter {


    List<Fragment> fragments;
    List<String> titles;

    /**
     * Both lists are kept by reference; the page count comes from fragments, so a non-null titles
     * list needs at least as many entries.
     */
    public SectionsPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null list or null entry gives an empty title; other titles are upper-cased in the
        // default locale, so "news" becomes "NEWS".
        Locale l = Locale.getDefault();
        return titles != null && titles.get(position) != null ?
                titles.get(position).toUpperCase(l) : "";
    }


}
