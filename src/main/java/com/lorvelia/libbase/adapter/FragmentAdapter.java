/*
 * Serves a ViewPager with fragments held in a list, plus an optional parallel list of tab titles
 * matched by index. The mutators only change the lists and never call notifyDataSetChanged, so
 * callers must refresh the pager themselves.
 */
package com.lorvelia.libbase.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentAdapter(FragmentManager fm) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
        // resumed state. The others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
    }

    public void addFragments(List<Fragment> fragments) {
        this.fragments.addAll(fragments);
    }

    public void addFragments(List<Fragment> fragments, List<String> titles) {
        this.fragments.addAll(fragments);
        this.titles.addAll(titles);
    }

    public void addFragment(Fragment fragment) {
        this.fragments.add(fragment);
    }

    public void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    /**
     * Returns the live backing list, so changes made through it also change what the adapter
     * serves.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }

    /**
     * Requires the title and fragment lists to be the same length, so that removing at one index
     * keeps each pair together. An adapter filled with fragments but no titles throws here.
     */
    public void removeFragment(int index) {
        if (titles.size() != fragments.size()) {
            throw new IllegalArgumentException("titleList size must == fragmentList");
        }
        titles.remove(index);
        fragments.remove(index);
    }


    public void clearFragments() {
        fragments.clear();
        titles.clear();
    }

    @NonNull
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
        if (titles.size() >= fragments.size())
            return titles.get(position);
        return super.getPageTitle(position);
    }
}
