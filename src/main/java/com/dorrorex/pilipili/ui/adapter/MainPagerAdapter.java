/*
 * Supplies the four main tabs to a ViewPager. All five fragments are built up front, and each
 * getItem call returns the same instances. Position 3 picks between two fragments by the login
 * state read at the moment the pager asks for that page. Positions outside 0 to 3 return null.
 */
package com.dorrorex.pilipili.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dorrorex.pilipili.TrackedFragment;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.home.ChannelFragment;
import com.dorrorex.pilipili.ui.home.MessageFragment;
import com.dorrorex.pilipili.ui.home.UserInfoFragment;
import com.dorrorex.pilipili.ui.home.HomeTabFragment;
import com.dorrorex.pilipili.ui.home.PersonalFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    public MessageFragment messageFragment;
    public HomeTabFragment homeFragment;
    public ChannelFragment channelFragment;
    public PersonalFragment personalFragment;
    public UserInfoFragment userInfoFragment;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);

        // Created eagerly and kept, so the fragment for a page stays the same object for this
        // adapter's lifetime.
        this.homeFragment = new HomeTabFragment();
        this.channelFragment = new ChannelFragment();
        this.messageFragment = new MessageFragment();
        this.personalFragment = new PersonalFragment();
        this.userInfoFragment = new UserInfoFragment();
    }

    public Fragment getItem(int index) {
        TrackedFragment fragment;
        switch (index) {
            case 0:
                fragment = this.homeFragment;
                return fragment;
            case 1:
                fragment = this.channelFragment;
                return fragment;
            case 2:
                fragment = this.messageFragment;
                return fragment;
            case 3:
                // Read on each call rather than cached, so the choice follows the login state at
                // the time the page's fragment is requested.
                if (CoreManager.getInstance().getPassportManager().loggedIn) {
                    fragment = this.personalFragment;
                } else {
                    fragment = this.userInfoFragment;
                }
                return fragment;
            default:
                return null;
        }
    }

    public int getCount() {
        // Four pages, although five fragments exist; positions 3's two choices share one slot.
        return 4;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
