package com.pelveno.pdfreader.filereader.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Fragments and titles are kept in parallel lists filled together by addFragment, so one index gives
 * both a page and its title.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments;
    ArrayList<String> pageTitles;

    public PagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments = new ArrayList<>();
        this.pageTitles = new ArrayList<>();
    }

    public void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.pageTitles.add(title);
    }

    public int getCount() {
        return this.fragments.size();
    }

    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public CharSequence getPageTitle(int position) {
        return this.pageTitles.get(position);
    }
}
