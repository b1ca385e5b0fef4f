/*
 * Creates the four library pages for a ViewPager. FragmentPagerAdapter calls getItem only when a
 * page has no fragment yet, so each call returns a new instance.
 */
package com.galrolin.caisse.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galrolin.caisse.fragment.pos.LibraryTabFragment.ArticleLibraryTabFragment;
import com.galrolin.caisse.fragment.pos.LibraryTabFragment.CustomCategoryLibraryTabFragment;
import com.galrolin.caisse.fragment.pos.LibraryTabFragment.DiscountLibraryTabFragment;
import com.galrolin.caisse.fragment.pos.list.PosActionListFragment;

/**
 * Pages of the library, in the order of its tabs: categories, articles, discounts, shortcuts.
 */
public class TabPagerAdapterList extends FragmentPagerAdapter {

    /**
     * Must match the cases of getItem; any position from 3 upward falls to the default case and
     * gets the shortcut list.
     */
    private static final int PAGE_COUNT = 4;

    public TabPagerAdapterList(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new CustomCategoryLibraryTabFragment();
            case 1:
                return new ArticleLibraryTabFragment();
            case 2:
                return new DiscountLibraryTabFragment();
            default:
                return new PosActionListFragment();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
