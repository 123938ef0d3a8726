/*
 * Serves fragments and upper-cased titles from two parallel lists, using
 * FragmentStatePagerAdapter, which can drop off-screen pages and restore their saved state.
 */
package com.ba.baselibrary.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;
import java.util.Locale;

public class SectionsStatePagerAdapter extends FragmentStatePagerAdapter {
    List<Fragment> fragments;
    List<String> titles;

    /**
     * Both lists are kept by reference; the page count comes from fragments, so a non-null titles
     * list needs at least as many entries.
     */
    public SectionsStatePagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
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
