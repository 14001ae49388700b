/*
 * Covers the settings screens: checking for an update against the stub server, downloading it in
 * DownloadService with a progress notification, the push settings and the filter that applies
 * them, feedback, adding a channel, screens opened through their static start methods, and the
 * boot receiver. text reads a view's text out of a notification's RemoteViews. startService
 * resolves an intent through the manifest before driving the service with Robolectric's
 * ServiceController.
 */
package com.dorrorex.pilipili;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.core.message2.MessageVersionFilter;
import com.dorrorex.pilipili.core.message2.PushMessage;
import com.dorrorex.pilipili.core.model.UpdateInfo;
import com.dorrorex.pilipili.core.service.DownloadService;
import com.dorrorex.pilipili.ui.activity.AddChannelActivity;
import com.dorrorex.pilipili.ui.activity.BarrageSettingsActivity;
import com.dorrorex.pilipili.ui.activity.IntroActivity;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.activity.PushSettingsActivity;
import com.dorrorex.pilipili.ui.activity.SettingsActivity;
import com.dorrorex.pilipili.ui.activity.UpdateActivity;
import com.dorrorex.pilipili.ui.adapter.MainPagerAdapter;
import com.dorrorex.pilipili.ui.component.tutorial.TutorialActivity;
import com.dorrorex.pilipili.ui.feedback.FeedbackActivity;
import com.dorrorex.pilipili.ui.receiver.BootBoardcastReceiver;
import com.umeng.b.n;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {
    /**
     * JUnit builds a new instance for each test, so both fields are taken from that test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService("notification"));

    /**
     * Inflates the notification's custom layout against a throwaway FrameLayout so the TextView's
     * text can be read as it would appear.
     */
    private String text(int layoutViewId, Notification notification) {
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(layoutViewId))
                .getText().toString();
    }

    /** Starts the service the intent names, as the system does. */
    private DownloadService startService(Intent intent) {
        // Resolving through the package manager fails the test if the manifest no longer maps the
        // intent to DownloadService.
        assertEquals(DownloadService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create();
        // startCommand runs onStartCommand with flags 0 and start id 1, as a first start would.
        service.startCommand(0, 1);
        return service.get();
    }

    @Test
    public void aNewerVersionShowsItsNotesAndItsDownloadIsRefusedUnlessSignedLikeTheApp() throws Exception {
        // The server advertises version code 2000, which the app treats as newer, so the check
        // opens the update screen; the wait covers the asynchronous version request.
        server.setLatestVersion(2000, "0.9.0", "notes of 0.9.0");
        start(SettingsActivity.class).findViewById(R.id.check).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        UpdateActivity update = follow(UpdateActivity.class);
        assertEquals("notes of 0.9.0", ((TextView) update.findViewById(R.id.updateMsg)).getText().toString());
        update.findViewById(R.id.downBtn).performClick();
        assertTrue(update.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        // The download button finishes the update screen and starts the service by its action
        // rather than by its class.
        assertEquals("pilipli.service.DownloadService", started.getAction());

        DownloadService service = startService(started);
        Notification shown = notifications.getAllNotifications().get(0);
        // While the download runs, its notification is ongoing and titled as downloading.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("PiliPili 正在下载...", text(R.id.name, shown));
        Set<String> progress = new TreeSet<>();
        // The loop runs the main looper one task at a time and reads the progress text after each
        // task, so intermediate values are not skipped. Sleeping 5 ms lets the download thread
        // post more work, and the loop ends when the notification is gone or fails after 10 s.
        for (long end = System.currentTimeMillis() + 10000; notifications.size() > 0; Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                progress.add(text(R.id.tv_progress, shown));
            }
        }
        // The TreeSet keeps each distinct text once, and the 50% value must have been seen along
        // the way.
        assertTrue(progress.toString(), progress.contains("50%"));
        // The service stops itself, and the downloaded file, which is not signed like the app,
        // must be gone with nothing started afterwards.
        assertTrue(shadowOf(service).isStoppedBySelf());
        File downloaded = new File(core().getPrefs().getTempDir(), "update.apk");
        assertFalse(downloaded.exists());
        assertNull(nextStarted());
    }

    @Test
    public void noNewerVersionSaysSoOnTheGuestTab() throws Exception {
        // Version code 1038 is not newer than the app, so the guest tab's check only toasts; the
        // finally resets the server to 1039 even when an assertion fails.
        server.setLatestVersion(1038, "0.5.0", "this version");
        try {
            MainActivity main = start(MainActivity.class);
            ((ViewPager) main.findViewById(R.id.content)).setCurrentItem(3, false);
            idle();
            ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.content)).getAdapter()).userInfoFragment
                    .getView().findViewById(R.id.check).performClick();
            waitFor(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
            // For a guest, the main screen also starts the intro, and nothing else may have been
            // started after it.
            follow(IntroActivity.class);
            assertNull(nextStarted());
        } finally {
            server.setLatestVersion(1039, "0.5.1", "修复了一些问题，提升了稳定性。");
        }
    }

    @Test
    public void aFailedDownloadSaysSoInItsNotification() throws Exception {
        UpdateInfo info = new UpdateInfo();
        // Asking for a file the stub server lacks makes the download fail; the notification then
        // shows the network error and has auto-cancel set.
        info.downloadUrl = ApiServer.FILES_URL + "missing.apk";
        // Although the intent is built by hand with the app's package, it must still resolve to
        // DownloadService.
        DownloadService service = startService(new Intent("pilipli.service.DownloadService")
                .setPackage(app.getPackageName()).putExtra("appinfo", info));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("网络异常，请重试~", text(R.id.name, shown));
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void pushSettingsShowAndKeepTheModeAndToggles() {
        start(SettingsActivity.class).findViewById(R.id.push).performClick();
        PushSettingsActivity push = follow(PushSettingsActivity.class);
        // By default, all messages and sound are checked.
        assertEquals("✓", push.allCheck.getText().toString());
        assertEquals("✓", push.soundCheck.getText().toString());
        push.findViewById(R.id.no).performClick();
        push.findViewById(R.id.sound).performClick();
        push.findViewById(R.id.vibrate).performClick();
        // Vibrate is clicked twice, so it ends as it started, checked.
        push.findViewById(R.id.vibrate).performClick();

        // A fresh screen shows the saved choices: the no mode with sound off and vibrate on.
        push = start(PushSettingsActivity.class);
        assertEquals("", push.allCheck.getText().toString());
        assertEquals("", push.mineCheck.getText().toString());
        assertEquals("✓", push.noCheck.getText().toString());
        assertEquals("", push.soundCheck.getText().toString());
        assertEquals("✓", push.vibrateCheck.getText().toString());
    }

    private boolean notifies(int mode, String payload) {
        // The push mode is written to prefs first, because the filter reads it from there when
        // matching.
        core().getPrefs().setAcceptOthersMsg(mode);
        PushMessage message = new PushMessage();
        message.payload = JSONObject.parseObject(payload);
        return new MessageVersionFilter().matches(message);
    }

    @Test
    public void thePushModeDecidesWhichMessagesNotifyAndTheTogglesWithWhat() {
        // Mode 0 passes everything, mode 1 passes only payloads with isauthor 1, and mode 2 passes
        // only payloads with anyway 1; filterVersion '>1000' passes while '[1000' does not.
        assertTrue(notifies(0, "{isauthor:0}"));
        assertFalse(notifies(1, "{isauthor:0}"));
        assertTrue(notifies(1, "{isauthor:1}"));
        assertFalse(notifies(2, "{isauthor:1}"));
        assertTrue(notifies(2, "{anyway:1}"));
        assertTrue(notifies(0, "{filterVersion:'>1000'}"));
        assertFalse(notifies(0, "{filterVersion:'[1000'}"));

        // With sound off in prefs, a notification shown directly through the message store keeps
        // the vibrate default and drops the sound default.
        core().getPrefs().setPushWithSound(false);
        PushMessage message = new PushMessage();
        message.title = "title";
        message.description = "text";
        core().getMessageStore().showNotification(app, message, new Intent(app, MainActivity.class));
        int defaults = notifications.getAllNotifications().get(0).defaults;
        assertEquals(0, defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_VIBRATE, defaults & Notification.DEFAULT_VIBRATE);
    }

    @Test
    public void feedbackNeedsTextAndIsSentWithTheGuestsContact() {
        start(SettingsActivity.class).findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = follow(FeedbackActivity.class);
        // Sending empty text is refused and keeps the screen open; sending typed text closes the
        // screen and toasts.
        feedback.findViewById(R.id.send).performClick();
        assertEquals("反馈内容不能为空喔 ～", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.feedback_input, "the e feedback");
        feedback.findViewById(R.id.send).performClick();
        assertTrue(feedback.isFinishing());
        assertEquals("您的意见以送达Pilipili总部", ShadowToast.getTextOfLatestToast());
        List<com.umeng.b.a.d> sent = new n(feedback).b().getSentReplies();
        assertEquals("the e feedback", sent.get(sent.size() - 1).b());
        // A guest's contact name is 游客, whereas a signed-in user's contact name is their nickname.
        assertEquals("游客", n.getUserInfo().getContact().get("username"));
    }

    @Test
    public void addChannelNeedsAllThreeFieldsAndConfirmsOnce() {
        MainActivity main = start(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.content)).setCurrentItem(1, false);
        idle();
        main.findViewById(R.id.add).performClick();
        AddChannelActivity add = follow(AddChannelActivity.class);
        type(add, R.id.channel_name, "cats");
        type(add, R.id.channel_des, "cat pictures");
        // With only two of the three fields filled, the submit is refused. With all three filled,
        // two submits in a row must still show only one confirmation dialog, and confirming closes
        // the screen.
        add.findViewById(R.id.submit).performClick();
        assertEquals("请完善信息喔～", ShadowToast.getTextOfLatestToast());
        type(add, R.id.qq_number, "12345");
        add.findViewById(R.id.submit).performClick();
        add.findViewById(R.id.submit).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void screensWithOnlyAStartCallStartFromIt() {
        SettingsActivity from = start(SettingsActivity.class);
        // BarrageSettingsActivity.start only needs a context to start from. Each of its three rows
        // toasts that it is coming soon, and resetting the toasts before each click stops an
        // earlier toast from passing the check.
        BarrageSettingsActivity.start(from);
        BarrageSettingsActivity barrage = follow(BarrageSettingsActivity.class);
        for (int id : new int[] {R.id.transparent, R.id.size, R.id.density}) {
            ShadowToast.reset();
            barrage.findViewById(id).performClick();
            assertEquals("该功能即将上线，敬请期待", ShadowToast.getTextOfLatestToast());
        }
        TutorialActivity.start(from);
        LinearLayout pages = (LinearLayout) follow(TutorialActivity.class).findViewById(R.id.container);
        // The tutorial lays out five pages side by side in a LinearLayout inside its scrolling
        // parent.
        assertEquals(5, pages.getChildCount());
        // a swipe to the left, the first touch after the start, pages to the second picture
        View scroller = (View) pages.getParent();
        // Touching down at x 300 and lifting at x 100, 50 ms later, moves 200 px to the left;
        // idling for a second lets the snap scroll finish, so scrollX must equal the left edge of
        // page two.
        long now = SystemClock.uptimeMillis();
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(pages.getChildAt(1).getLeft(), scroller.getScrollX());
        IntroActivity.start(from);
        follow(IntroActivity.class).findViewById(R.id.intro_btn).performClick();
        // The intro's button clears the first-run flag.
        assertFalse(core().getPrefs().isFirstRunShowIntro());

        // The boot broadcast must resolve to BootBoardcastReceiver in the manifest; sending it and
        // idling runs the receiver, and the test only requires that this throws nothing.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(BootBoardcastReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        app.sendBroadcast(boot);
        idle();
    }
}
