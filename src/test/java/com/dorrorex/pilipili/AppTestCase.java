package com.dorrorex.pilipili;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.component.door.SignUpActivity;
import com.dorrorex.pilipili.ui.component.door.UserInfoActivity;

import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its manifest joins it (PiliApplication creates CoreManager) against the API
 * server stand-in, reached through the JVM's proxy setting, and follows the screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Static so that every test class in the JVM uses the one server; it is started once and never
     * stopped.
     */
    protected static ApiServer server;

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Later classes find the server already running and reuse its port.
        if (server == null) {
            server = ApiServer.start();
            // The app's plain HTTP requests go through this proxy, so they reach the stub whatever
            // host they name.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Screens that start or closeFinished already destroyed are skipped so none is
            // destroyed twice.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    protected CoreManager core() {
        return CoreManager.getInstance();
    }

    /** Starts a screen as the system does, after closing the screens that finished. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // Robolectric does not destroy finished activities; doing it here runs their onDestroy
        // before the next screen is created, as the system would.
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        // setup takes the screen through create, start, resume and makes it visible.
        return controller.setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen the app started, which must be of the given type, started as the system would. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Signs up through the door as a user does, skips the avatar, and returns the main screen, logged in and checked. */
    protected MainActivity signUp(String mobile, String nickname) throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp, R.id.phone, mobile);
        signUp.findViewById(R.id.send).performClick();
        waitFor(() -> server.lastSmsCode(mobile) != null);
        type(signUp, R.id.verifycode, server.lastSmsCode(mobile));
        type(signUp, R.id.nickname, nickname);
        // The password is "secret" plus the digits from index 7: "13910000005" gives "secret0005".
        type(signUp, R.id.password, "secret" + mobile.substring(7));
        signUp.findViewById(R.id.signup).performClick();
        waitFor(signUp::isFinishing);
        follow(UserInfoActivity.class).findViewById(R.id.skip).performClick();
        Object registered = core().getPassportManager().currentUser;
        MainActivity main = follow(MainActivity.class);
        // the main screen checks the session with the server: let that answer come first
        waitFor(() -> core().getPassportManager().currentUser != registered);
        return main;
    }

    /** Closes the screens that finished and brings the one left on top back to the front, as the system does. */
    protected void closeFinished() {
        idle();
        // The last live screen in start order is taken as the one on top.
        ActivityController<? extends Activity> top = null;
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            } else if (!screen.get().isDestroyed()) {
                top = screen;
            }
        }
        if (top != null) {
            // Stopping and restarting the top screen runs its onRestart and onResume, where
            // screens refresh.
            top.pause().stop().restart().resume();
        }
        idle();
    }

    /** The finished screen closes; the one under it gets its result and comes to the front again, as the system does. */
    protected void back(Activity done, Activity caller) {
        assertTrue(done.isFinishing());
        idle();
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == caller) {
                screen.pause().stop();
                try {
                    // receiveResult throws when the caller did not start done for a result.
                    shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // it was started without asking for a result
                }
                screen.restart().resume();
            }
        }
    }

    /** The screen is made again from its saved state, as after a rotation; the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T screen) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == screen) {
                return (T) controller.recreate().get();
            }
        }
        throw new AssertionError("not a screen started here");
    }

    /** The push service delivers a text message (title = message id, content = JSON; ' stands for "). */
    protected void push(String id, String json) {
        Context app = RuntimeEnvironment.getApplication();
        // The package restricts the broadcast to the app's receiver. Single quotes become double
        // quotes so the test JSON can be written without escapes.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, "text").putExtra(XGPushBaseReceiver.EXTRA_TITLE, id)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, json.replace('\'', '"')));
        idle();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected Intent nextStarted() {
        idle();
        // Each started intent is returned once; once none is left, null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and the server work until the condition holds, idling the main looper. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s, idling the main looper each round so results posted by
        // app threads are delivered, then fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }
}
