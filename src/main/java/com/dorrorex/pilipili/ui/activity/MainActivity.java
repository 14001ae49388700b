/*
 * Runs the four-tab home screen: a ViewPager fed by MainPagerAdapter under a custom tab bar whose
 * TabHolder entries cross-fade a normal and a selected label. Tab clicks, page swipes, the
 * MESSAGE_TAB intent extra and a successful publish result all move the highlight by setting
 * TabHolder fractions to 0 or 1 and changing the pager item, while currentTab records the index
 * onPageSelected last saw. onCreate registers the activity for passport and message-store events,
 * and onDestroy removes it again; those events toggle the red point or reload the pages after
 * login changes. Back first closes a comment on the home tab, and leaving takes two presses within
 * 3 seconds.
 */
package com.dorrorex.pilipili.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.api2.PassportManager;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.message2.MessageStore;
import com.dorrorex.pilipili.ui.adapter.MainPagerAdapter;
import com.dorrorex.pilipili.ui.home.HomeTabFragment;
import com.dorrorex.pilipili.ui.home.TabFragment;
import com.dorrorex.pilipili.ui.util.EventTracker;
import com.dorrorex.pilipili.ui.component.door.DoorActivity;
import com.dorrorex.pilipili.core.message.ErrorCodes;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, MessageListener, TabFragment.TabBarCallback {

    /**
     * Starts the screen with no extras, so handleIntent leaves the default tab in place.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private TabHolder[] tabs;
    private View tabBar;
    /**
     * Index of the highlighted tab as seen by onPageSelected. It starts at 0, matching the tabs[0]
     * highlight set in onCreate, and is used to clear the old tab and to deactivate the message
     * store when leaving tab 2.
     */
    private int currentTab;

    private View redPoint;

    /**
     * Time in milliseconds of the back press that last showed the exit toast. Starting at 0 makes
     * the first press always show the toast, because the current time minus 0 is far over 3000.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The user is checked only when a login is already recorded.
        if (CoreManager.getInstance().getPassportManager().loggedIn) {
            CoreManager.getInstance().getPassportManager().checkUser();
        }

        // Tab order 0 to 3 matches the pager positions and the fixed index 2 used elsewhere for
        // the message tab.
        tabs = new TabHolder[] { new TabHolder(findViewById(R.id.tab1), R.string.dircover, getResources().getDrawable(R.drawable.tab1_1), getResources().getDrawable(R.drawable.tab1_2)),
                new TabHolder(findViewById(R.id.tab2), R.string.channel, getResources().getDrawable(R.drawable.tab2_1), getResources().getDrawable(R.drawable.tab2_2)),
                new TabHolder(findViewById(R.id.tab3), R.string.message, getResources().getDrawable(R.drawable.tab3_1), getResources().getDrawable(R.drawable.tab3_2)),
                new TabHolder(findViewById(R.id.tab4), R.string.personal, getResources().getDrawable(R.drawable.tab4_1), getResources().getDrawable(R.drawable.tab4_2)) };
        tabs[0].view.setOnClickListener(this);
        tabs[1].view.setOnClickListener(this);
        tabs[2].view.setOnClickListener(this);
        tabs[3].view.setOnClickListener(this);
        // The first tab starts highlighted because currentTab starts at 0.
        tabs[0].setFraction(1);

        viewPager = (ViewPager) findViewById(R.id.content);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // the adapter hands back the same fragment instances: keep all four pages, as support-v4 19.1
        // cannot add a removed HomeTabFragment again (its old child fragment manager stays)
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);

        tabBar = findViewById(R.id.tabs);
        findViewById(R.id.publish).setOnClickListener(this);

        redPoint = findViewById(R.id.red_point);

        PiliApplication.startPushService();

        // The intro runs once: only on the first run and only when no login screen is pending. The
        // flag is marked done before starting the intro, so a later create skips it.
        if (!CoreManager.getInstance().getPrefs().isNeedShowLogin() && CoreManager.getInstance().getPrefs().isFirstRun()) {

            CoreManager.getInstance().getPrefs().markFirstRunDone();

            IntroActivity.start(this);
        }

        // The red point reflects unread state at creation; later changes arrive through onMessage
        // RED_POINT.
        setRedPointVisible(CoreManager.getInstance().getMessageStore().listening ? 1 : 0);

        // Each listener added here has a matching removeListener in onDestroy.
        CoreManager.getInstance().getMessageDispatcher().addListener(PassportManager.moduleId, this);
        CoreManager.getInstance().getMessageDispatcher().addListener(MessageStore.EVENT_GROUP, this);

        handleIntent(getIntent());
    }
    
    /**
     * Used by onCreate and onNewIntent. With MESSAGE_TAB true it calls onPageSelected(2) directly,
     * so currentTab becomes 2 and the message store is deactivated, then redraws the tab bar and
     * jumps to page 2 without animation. A missing extra reads as false and does nothing.
     */
    private void handleIntent(Intent intent){
        if (intent.getBooleanExtra("MESSAGE_TAB", false)) {

            onPageSelected(2);

            resetTabs();

            selectTab(2);

            viewPager.setCurrentItem(2, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // The new intent is passed straight in; the framework's onNewIntent does not replace what
        // getIntent() returns.
        handleIntent(intent);

        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        CoreManager.getInstance().getMessageDispatcher().removeListener(MessageStore.EVENT_GROUP, this);
        CoreManager.getInstance().getMessageDispatcher().removeListener(PassportManager.moduleId, this);
        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();
        
        // Pending notifications are cleared every time this screen comes to the front.
        CoreManager.getInstance().getMessageStore().cancelAllNotifications(this);

        // When a login is required, the door screen opens and this one finishes, so it never stays
        // behind the login flow.
        if (CoreManager.getInstance().getPrefs().isNeedShowLogin()) {
            DoorActivity.start(this);
            finish();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {

        // Moves the highlight from currentTab to the new index, for example from 2 to 0:
        // deactivate the store, fade tabs[2] to 0, show tabs[0] at 1, and set currentTab to 0.
        EventTracker.trackTabClick(this, arg0);

        // The red point is turned off both on leaving tab 2 and on entering it, once the message
        // tab has been seen.
        if (currentTab == 2) {
            CoreManager.getInstance().getMessageStore().deactivate();
        }

        tabs[currentTab].setFraction(0);

        currentTab = arg0;

        tabs[currentTab].setFraction(1);

        if (arg0 == 2) {
            CoreManager.getInstance().getMessageStore().deactivate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one the publish button passes to startForResult. On RESULT_OK the
        // screen returns to the home tab and its inner page 1.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Clears whichever tab the pager currently shows before highlighting tab 0.
                tabs[viewPager.getCurrentItem()].setFraction(0);
                tabs[0].setFraction(1);
                viewPager.setCurrentItem(0);
                ((HomeTabFragment) pagerAdapter.getItem(0)).selectPage(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab click resets all four tabs, highlights one and jumps to its page without
        // animation.
        switch (v.getId()) {
        case R.id.tab1:
            resetTabs();
            selectTab(0);
            viewPager.setCurrentItem(0, false);
            break;
        case R.id.tab2:
            resetTabs();
            selectTab(1);
            viewPager.setCurrentItem(1, false);
            break;
        case R.id.tab3:
            resetTabs();
            selectTab(2);
            viewPager.setCurrentItem(2, false);
            break;
        case R.id.tab4:
            resetTabs();
            selectTab(3);
            viewPager.setCurrentItem(3, false);
            break;
        case R.id.publish:

            // Publishing goes ahead only when checkLogin returns true; otherwise this click does
            // nothing more here.
            if (CoreManager.getInstance().getPassportManager().checkLogin(this)) {

                EventTracker.trackTakePic(this, "在主界面中，点击发布Pili的按钮");

                PublishPiliActivity.startForResult(this, "0", "Pili大杂烩", 1);
            }

            break;
        }
    }

    /**
     * Puts every tab in its normal, unselected state.
     */
    private void resetTabs() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setFraction(0);
        }
    }

    private void selectTab(int index) {
        tabs[index].setFraction(1);
    }

    /**
     * Holds two stacked labels with the same text, one with the normal icon and one with the
     * selected icon. setFraction splits opacity between them so the two alphas always add up to 1:
     * 0 shows only the normal label, 1 only the selected one, and 0.25 gives 0.75 and 0.25.
     */
    public class TabHolder {

        public View view;
        public TextView normalLabel;
        public TextView selectedLabel;

        public TabHolder(View btn, int textRes, Drawable normalIcon, Drawable selectedIcon) {
            this.view = btn;

            normalLabel = (TextView) btn.findViewById(R.id.view1);
            normalLabel.setText(textRes);
            normalLabel.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon, null, null);

            selectedLabel = (TextView) btn.findViewById(R.id.view2);
            selectedLabel.setText(textRes);
            selectedLabel.setCompoundDrawablesWithIntrinsicBounds(null, selectedIcon, null, null);
            // The selected label starts invisible, so every tab begins in its normal look.
            selectedLabel.setAlpha(0);
        }

        public void setFraction(float frac) {
            normalLabel.setAlpha(1.0f - frac);
            selectedLabel.setAlpha(frac);
        }
    }

    /**
     * Called through TabBarCallback; GONE also removes the bar from the layout, so the pages take
     * its space.
     */
    @Override
    public void hideTabs() {
        tabBar.setVisibility(View.GONE);
    }

    @Override
    public void showTabs() {
        tabBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object... params) {
        switch (what) {
        // RED_POINT carries 1 or 0 in arg1; zero hides the red point and any other value
        // shows it.
        case ErrorCodes.RED_POINT:
            setRedPointVisible(arg1);
            break;
        // After a login change the adapter is told to rebuild its pages, and the pager returns to
        // the home tab.
        case ErrorCodes.LOGGED_IN:
        case ErrorCodes.LOGGED_OUT:
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
            break;
        }
    }

    /**
     * Only zero versus non-zero matters; the count itself is never shown.
     */
    public void setRedPointVisible(int count) {
        if (count == 0) {
            redPoint.setVisibility(View.GONE);
        } else {
            redPoint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // On the home tab, back first closes an open comment on the current inner page.
        if (viewPager.getCurrentItem() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {

            // getItem(0) returns the same fragment instance the pager shows, so the call reaches
            // the visible page.
            HomeTabFragment fragment = ((HomeTabFragment) pagerAdapter.getItem(0));

            // True means a comment was closed, and the back key is used up.
            if (fragment.dismissCurrentPageComment()) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // A press with more than 3000 ms since the last toast shows the toast again and resets the
        // time. For example, a press at 10000 after one at 8500 gives 1500, which is not over
        // 3000, so the activity closes.
        if (System.currentTimeMillis() - lastBackPressTime > 3000) {

            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }
}
