/*
 * Pager adapter backed by two parallel lists. addFragment appends a title and a fragment together,
 * so one position indexes both. getCount, getItem and getPageTitle only read those lists, and an
 * out-of-range position throws from List.get.
 */
package com.wellalin.online.core;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DialogClientSettingsAdapter extends FragmentPagerAdapter {
    List<Fragment> mFragmentCollection = new ArrayList<>();
    List<String> mTitleCollection = new ArrayList<>();

    public DialogClientSettingsAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void addFragment(String title, Fragment fragment) {
        mTitleCollection.add(title);
        mFragmentCollection.add(fragment);
    }

    @Override
    public int getCount() {
        return mFragmentCollection.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentCollection.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleCollection.get(position);
    }

}
