/*
 * Pages through a fixed list of fragments with a parallel array of tab titles, so page i shows
 * fragments.get(i) under names[i]. A null or empty fragment list yields zero pages, and names
 * needs at least as many entries as there are fragments.
 */
package com.galbelia.edu.polyv.activity.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class DownLoadTabFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private String[] names;

    public DownLoadTabFragmentAdapter(FragmentManager fm, List<Fragment> fragments, String[] names) {
        super(fm);
        this.fragments = fragments;
        this.names = names;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null && fragments.size() > 0 ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return names[position];
    }

}
