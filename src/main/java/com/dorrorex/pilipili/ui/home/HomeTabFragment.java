/*
 * Hosts two pages in a ViewPager, hot at index 0 and new at index 1, with two header tabs kept in
 * step with the pager. Tapping a tab only moves the pager; the pager's page-selected callback then
 * restyles the tabs and logs which tab is shown, so both paths end in the same place. The activity
 * is handed to each page as its tab bar callback, and callers can move the pager or close an open
 * comment on the visible page.
 */
package com.dorrorex.pilipili.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.TrackedFragment;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.util.EventTracker;

public class HomeTabFragment extends TrackedFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private HomePagerAdapter pagerAdapter;

    private TextView hotestTab;

    private TextView newestTab;

    private ViewPager viewPager;

    public class HomePagerAdapter extends FragmentPagerAdapter {

        /**
         * Both page instances are made when the adapter is built and kept here. getItem hands back
         * these same objects, and their order fixes the index each header tab maps to.
         */
        public TabFragment[] fragments = {new HotTabFragment(), new NewTabFragment()};

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        /**
         * Must run before the pages are used so each one has its callback; onCreateView calls it
         * right after building the adapter.
         */
        public void forwardListener(TabFragment.TabBarCallback tabListener) {
            for (TabFragment tabFragment : fragments) {
                tabFragment.setTabBarCallback(tabListener);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top, container, false);

        hotestTab = ((TextView) view.findViewById(R.id.hotest));
        hotestTab.setOnClickListener(this);
        newestTab = ((TextView) view.findViewById(R.id.newest));
        newestTab.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.container);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        // The hosting activity must be a MainActivity, since the cast throws otherwise.
        pagerAdapter.forwardListener((MainActivity) getActivity());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // The pager does not report its first page as selected, so the hot tab is styled here by
        // hand, and no event is logged for this first page.
        highlightTab(0);

        return view;
    }

    /**
     * The selected tab gets its select background and the light text colour, and the other tab its
     * unselect background and the red colour. Indexes other than 0 and 1 change nothing.
     */
    private void highlightTab(int index) {
        switch (index) {
            case 0: {
                hotestTab.setBackgroundResource(R.drawable.header_button_left_select);
                newestTab.setBackgroundResource(R.drawable.header_button_right_unselect);

                hotestTab.setTextColor(getResources().getColor(R.color.app_theme_fore_light));
                newestTab.setTextColor(getResources().getColor(R.color.app_theme_back_red));
                break;
            }

            case 1: {
                hotestTab.setBackgroundResource(R.drawable.header_button_left_unselect);
                newestTab.setBackgroundResource(R.drawable.header_button_right_select);

                hotestTab.setTextColor(getResources().getColor(R.color.app_theme_back_red));
                newestTab.setTextColor(getResources().getColor(R.color.app_theme_fore_light));
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int index) {
        highlightTab(index);
        // Index 0 is logged as the hot tab and any other index as the new tab.
        EventTracker.trackHotNewTab(getActivity(), index == 0);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Safe to call before onCreateView has run: false until the adapter and pager exist; otherwise
     * true when the current page had a comment open, which this closes.
     */
    public boolean dismissCurrentPageComment() {
        return pagerAdapter != null && viewPager != null
                && pagerAdapter.getItem(viewPager.getCurrentItem()) != null
                && ((TabFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).dismissComment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotest: {
                viewPager.setCurrentItem(0);
                break;
            }
            case R.id.newest: {
                viewPager.setCurrentItem(1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does nothing before onCreateView has made the pager; for example, selectPage(1) on a fresh
     * fragment is dropped.
     */
    public void selectPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }
}
