package com.quavebex.pouliseto.library;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over the fragments added with addFrag; getItem hands back those instances and the tabs
 * read their titles from the string ids given with them.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<Integer> mFragmentTitleList = new ArrayList<>();

    public ViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFrag(Fragment fragment, int titleRes) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(titleRes);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(mFragmentTitleList.get(position));
    }

    /**
     * Drops the fragments and titles.
     */
    public void clear() {
        mFragmentList.clear();
        mFragmentTitleList.clear();
    }
}
