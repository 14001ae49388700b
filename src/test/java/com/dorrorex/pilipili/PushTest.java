/*
 * Feeds push messages to the app and checks registration, unread counts, the notifications shown
 * and what tapping them opens. Each push call takes a name, such as test-v1-showcomment-1, and a
 * payload written as single-quoted JSON. signedIn drains the screens started during sign-up, so
 * later nextStarted calls only see what a push opens. Notifications are looked up in Robolectric's
 * shadow NotificationManager by id, starting from 100.
 */
package com.dorrorex.pilipili;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.activity.PiliDetailActivity;
import com.dorrorex.pilipili.ui.activity.PiliListActivity;
import com.dorrorex.pilipili.ui.activity.PushSettingsActivity;
import com.dorrorex.pilipili.ui.activity.SettingsActivity;
import com.dorrorex.pilipili.ui.activity.UpdateActivity;
import com.dorrorex.pilipili.ui.component.door.DoorActivity;
import com.dorrorex.pilipili.ui.component.door.SignInActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /**
     * The payload of a comment push on pili 5 and comment 7, which a tap must pass on to the
     * detail screen; a push repeated with the same name and hash is counted only once.
     */
    static String comment(String hash, String title) {
        return "{'n_title':'" + title + "','n_description':'bob评论了你的图片','msg_hash':'" + hash
                + "','pili_id':'5','micropost_id':'7','from_user_nickname':'bob','content':'好看'}";
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Returns the Intent a tap on the notification would send, read from its PendingIntent.
     */
    static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Signs up and leaves the screens the first main screen started (the intro) unopened. */
    MainActivity signedIn(String mobile) throws Exception {
        // The nickname is u followed by the number from its sixth digit on; for example,
        // 13960000001 gives u000001.
        MainActivity main = signUp(mobile, "u" + mobile.substring(5));
        // Drains every started intent so that later nextStarted calls only see screens the pushes
        // open.
        while (nextStarted() != null) {
        }
        return main;
    }

    @Test
    public void theMainScreenRegistersAndLoginAndLogoutUnregister() throws Exception {
        signedIn("13960000001");
        // Starting the main screen at sign-up registers for push. A sign-in unregisters until the
        // main screen is started again, and logout unregisters and clears the login.
        assertTrue(XGPushManager.isRegistered());
        SignInActivity signIn = start(SignInActivity.class);
        type(signIn, R.id.phone, "13960000001");
        type(signIn, R.id.password, "secret0001");
        signIn.findViewById(R.id.signin).performClick();
        waitFor(signIn::isFinishing);
        assertFalse(XGPushManager.isRegistered());
        start(MainActivity.class);
        assertTrue(XGPushManager.isRegistered());
        start(SettingsActivity.class).findViewById(R.id.logout).performClick();
        assertFalse(core().getPassportManager().loggedIn);
        assertFalse(XGPushManager.isRegistered());
    }

    @Test
    public void aCommentPushIsNotifiedAndItsTapOpensTheCommentMarkedRead() throws Exception {
        signedIn("13960000002");
        push("test-v1-showcomment-1", comment("c1", "新评论"));
        // The push leaves one unread message. The first notification takes id 100 and, with the
        // default settings, uses sound, vibration and lights.
        assertEquals(1, core().getMessageStore().unreadCount);
        Notification n = notifications().getNotification(100);
        assertEquals("新评论", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);
        // Opening the tap's intent shows pili 5 with comment 7 and marks the message read, so the
        // unread count falls back to 0.
        PiliDetailActivity detail = start(PiliDetailActivity.class, tap(n));
        assertEquals("5", detail.getIntent().getStringExtra("PILI_ID"));
        assertArrayEquals(new String[] {"7"}, detail.getIntent().getStringArrayExtra("COMMENT_IDS"));
        assertEquals(0, core().getMessageStore().unreadCount);
    }

    @Test
    public void likeTopicAndUpdatePushesOpenTheirScreens() throws Exception {
        signedIn("13960000003");
        push("test-v1-showlike-1", "{'n_title':'赞','msg_hash':'l1','pili_id':'5'}");
        // A like tap opens the main screen on page 2, and resuming that screen clears the
        // notification at id 100.
        MainActivity tab = start(MainActivity.class, tap(notifications().getNotification(100)));
        assertEquals(2, ((ViewPager) tab.findViewById(R.id.content)).getCurrentItem());
        assertNull(notifications().getNotification(100));

        push("test-v1-showtopic-1", "{'n_title':'新频道','topic_id':'1','topic_title':'风景'}");
        // A topic tap opens the topic list with the pushed title.
        Notification topic = notifications().getAllNotifications().get(0);
        PiliListActivity list = start(PiliListActivity.class, tap(topic));
        assertEquals("风景", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
        start(MainActivity.class);
        assertEquals(1, notifications().size()); // a special id is not in the cycle a resume clears

        while (nextStarted() != null) {
        }
        // A forced update push opens the update screen at once and adds no notification beside the
        // topic one.
        push("test-v1-update-1-force", "{'n_title':'新版本','appinfo':{'status':0,'version':'2.0','versioncode':2000,"
                + "'download_url':'http://cdn.clipshare.example/files/app.apk','description':'新功能','update':'1'}}");
        UpdateActivity update = follow(UpdateActivity.class);
        assertEquals("新功能", ((TextView) update.findViewById(R.id.updateMsg)).getText().toString());
        assertEquals(1, notifications().size());
    }

    @Test
    public void aLogoutPushLogsTheUserOut() throws Exception {
        signedIn("13960000004");
        push("test-v1-logout-1", "{'n_title':'下线'}");
        // A logout push ends the session, unregisters, toasts the reason and sends the user to the
        // door screen, leaving no notification behind.
        assertFalse(core().getPassportManager().loggedIn);
        assertFalse(XGPushManager.isRegistered());
        assertEquals("您的账号已在别处登录，请重新登录", ShadowToast.getTextOfLatestToast());
        follow(DoorActivity.class);
        assertEquals(0, notifications().size());
    }

    @Test
    public void loggedOutUnknownAndRepeatedPushesAreNotCounted() throws Exception {
        // A push received while logged out is not counted. An unknown type (showbanner) and a name
        // starting with v2 instead of test-v1 are ignored and show nothing. A push sent twice with
        // the same name and hash counts once.
        push("test-v1-showcomment-1", comment("d1", "a"));
        assertEquals(0, core().getMessageStore().unreadCount);
        signedIn("13960000005");
        push("test-v1-showbanner-1", comment("d2", "b"));
        push("v2-showcomment-1", comment("d3", "c"));
        assertEquals(0, core().getMessageStore().unreadCount);
        assertEquals(0, notifications().size());
        push("test-v1-showcomment-2", comment("d4", "d"));
        push("test-v1-showcomment-2", comment("d4", "d"));
        assertEquals(1, core().getMessageStore().unreadCount);
    }

    @Test
    public void soundAndVibrateFollowTheSettingsOnceInThreeMinutesAndIdsCycle() throws Exception {
        signedIn("13960000006");
        PushSettingsActivity settings = start(PushSettingsActivity.class);
        // Sound is switched off. The six pushes fill ids 100 to 104, and the sixth, m5, takes id
        // 100 again, so five notifications stay shown.
        settings.findViewById(R.id.sound).performClick();
        for (int i = 0; i < 6; i++) {
            push("test-v1-showcomment-" + i, comment("e" + i, "m" + i));
        }
        assertEquals(5, notifications().size());
        assertEquals("m5", notifications().getNotification(100).extras.getString(Notification.EXTRA_TITLE));
        // Id 101 holds m1, which has no sound because of the setting and no vibration because
        // another notification came within three minutes, so only lights remain.
        assertEquals(Notification.DEFAULT_LIGHTS, notifications().getNotification(101).defaults);
        // Backdating the last notify time by 181000 ms (181 s, past three minutes) lets m6, shown
        // at id 101, vibrate again.
        core().getMessageStore().lastNotifyTime = new Date(System.currentTimeMillis() - 181000);
        push("test-v1-showcomment-6", comment("e6", "m6"));
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, notifications().getNotification(101).defaults);

        // Resuming the main screen clears the cycled notifications.
        start(MainActivity.class);
        assertEquals(0, notifications().size());
        // In the mine mode, a comment with isauthor 0 is not shown and one with isauthor 1 is. In
        // the no mode only a payload with anyway 1 is shown, so two notifications remain. All
        // eleven distinct pushes still count as unread.
        settings.findViewById(R.id.mine).performClick();
        push("test-v1-showcomment-7", comment("e7", "m7").replace("}", ",'isauthor':0}"));
        assertEquals(0, notifications().size());
        push("test-v1-showcomment-8", comment("e8", "m8").replace("}", ",'isauthor':1}"));
        settings.findViewById(R.id.no).performClick();
        push("test-v1-showcomment-9", comment("e9", "m9"));
        push("test-v1-showcomment-10", comment("e10", "m10").replace("}", ",'anyway':1}"));
        assertEquals(2, notifications().size());
        assertEquals(11, core().getMessageStore().unreadCount);
    }
}
