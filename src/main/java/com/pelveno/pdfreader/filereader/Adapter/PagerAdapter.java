package com.pelveno.pdfreader.filereader.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Fragments and titles are kept in parallel lists filled together by addFragment, so index i gives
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

    public void addFragment(Fragment fragment, String str) {
        this.fragments.add(fragment);
        this.pageTitles.add(str);
    }

    public int getCount() {
        return this.fragments.size();
    }

    public Fragment getItem(int i) {
        return (Fragment) this.fragments.get(i);
    }

    public CharSequence getPageTitle(int i) {
        return (CharSequence) this.pageTitles.get(i);
    }
}
