/*
 * Supplies the home pager with one fragment per HomeTabs constant and gives the tab indicator its
 * titles. Position, count and title all follow the declaration order of HomeTabs, so reordering
 * the constants moves pages and titles together.
 */
package com.caldazo.captain;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.caldazo.avengers.MarvelApp;
import com.caldazo.avengers.fragment.HeroToolsFragment;
import com.caldazo.avengers.fragment.MemBoostFragment;
import com.caldazo.avengers.fragment.MemCleanFragment;
import com.caldazo.avengers.fragment.ToolsFragment;
import com.caldazo.walkr.theme.TabIndicatorAdapter;

/**
 * The home screen's pages, one per tab.
 */
public class HomeAdapter extends FragmentPagerAdapter implements TabIndicatorAdapter.PageTitleSource {

    public enum HomeTabs {
        RAM(R.string.home_tab_ram),
        CLEAN(R.string.home_tab_clean),
        TOOLS(R.string.home_tab_tools),
        HERO(R.string.home_tab_hero);

        final int title;

        HomeTabs(int title) {
            this.title = title;
        }
    }

    public HomeAdapter(FragmentManager fm) {
        // With this behaviour only the visible page reaches the resumed state; the other pages
        // stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException. RAM has no case of its
        // own and takes the default branch, which returns MemBoostFragment.
        switch (HomeTabs.values()[position]) {
            case CLEAN:
                return new MemCleanFragment();
            case TOOLS:
                return new ToolsFragment();
            case HERO:
                return new HeroToolsFragment();
            default:
                return new MemBoostFragment();
        }
    }

    @Override
    public int getCount() {
        return HomeTabs.values().length;
    }

    @Override
    public String getTitle(int index) {
        // The title is looked up through the app's resources on each call rather than stored.
        return MarvelApp.instance.getString(HomeTabs.values()[index].title);
    }
}
