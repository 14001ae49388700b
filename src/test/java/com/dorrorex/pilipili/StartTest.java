/*
 * Walks the app's start flow. A first launch finishes the splash and opens DoorActivity. Skipping
 * there enters as a guest, and that choice is kept, so a later splash goes straight to
 * MainActivity. The intro screen follows only the first main screen.
 */
package com.dorrorex.pilipili;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorrorex.pilipili.ui.activity.IntroActivity;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.activity.SplashActivity;
import com.dorrorex.pilipili.ui.adapter.MainPagerAdapter;
import com.dorrorex.pilipili.ui.component.door.DoorActivity;
import com.dorrorex.pilipili.ui.home.UserInfoFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void firstStartOpensTheDoor() {
        assertTrue(start(SplashActivity.class).isFinishing());
        follow(DoorActivity.class);
    }

    @Test
    public void skipEntersAsGuestAndTheGuestIsKept() {
        start(SplashActivity.class);
        follow(DoorActivity.class).findViewById(R.id.skip).performClick();
        MainActivity main = follow(MainActivity.class);
        assertTrue(core().getPrefs().isGuestEntry());
        ViewPager pager = (ViewPager) main.findViewById(R.id.content);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages, the user-info tab; idle lets its fragment reach
        // resumed before it is checked.
        pager.setCurrentItem(3, false);
        idle();
        UserInfoFragment guestTab = ((MainPagerAdapter) pager.getAdapter()).userInfoFragment;
        assertTrue(guestTab.isResumed());
        // A guest sees the login prompt in the place of the logout label.
        assertEquals("我要登录", ((TextView) guestTab.getView().findViewById(R.id.logouttxt)).getText().toString());
        follow(IntroActivity.class);

        // The guest entry was kept, so the splash skips the door this time.
        start(SplashActivity.class);
        follow(MainActivity.class);
    }

    @Test
    public void introIsShownOnceOnTheFirstMainScreen() {
        start(MainActivity.class);
        follow(IntroActivity.class);
        start(MainActivity.class);
        // Nothing is started after the second main screen, so the intro appears only once.
        assertNull(nextStarted());
    }
}
