/*
 * The app's host here, not a test: Robolectric stands in for an Android device (README: the start
 * command runs it with `mvn test -Dtest=AppHost`). It starts the API server stand-in
 * (stubserver.ApiServer) on a loopback port, points the app at it through the JVM's
 * http.proxyHost/http.proxyPort, lets Robolectric create the Application, starts SplashActivity as
 * the launcher does, then plays the user's steps given in -Dhost.script (";" between steps) and
 * prints every screen it reaches, what it shows and each toast.
 *
 * Steps: click ID | type ID TEXT | sms ID MOBILE (types the code the SMS stand-in sent) |
 *        row ID N (taps row N of that list) | press ID FX FY (holds a finger down at that fraction
 *        of the view's size, past the long-press time) | pull ID (drags a finger down from near the
 *        view's top) | swipe ID (moves a finger up across the view) | tab N (MainActivity's pager
 *        page) | back | wait SECONDS | show | push ID JSON (the push service delivers a text
 *        message: title ID, content JSON) | notification ID (taps the notification posted under that id)
 * click and type look in the dialog shown first; a click on a view that is not enabled does
 * nothing. A service the app starts is found by its intent in the manifest, created and given the
 * start. As the phone, the host holds one photo in its gallery (DCIM/Camera) and its camera app
 * takes a photo whenever asked. Its clock runs and its window is drawn as the host's time passes,
 * so waits and animations move.
 */
package stubhost;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import com.tencent.android.tpush.XGPushBaseReceiver;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();
    private ApiServer server;
    private int toastsShown;
    private long clock = System.currentTimeMillis();
    private Bitmap frame;

    @Test
    public void run() throws Exception {
        server = ApiServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.out.println("API server stand-in on 127.0.0.1:" + server.port());
        try {
            galleryPhoto();
            open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), "com.dorrorex.pilipili.ui.activity.SplashActivity"));
            settle(2);
            show(screens.peek().get());
            for (String step : System.getProperty("host.script", "click skip; click intro_btn; tab 3").split(";")) {
                if (!step.trim().isEmpty()) {
                    step(step.trim());
                }
            }
        } finally {
            server.stop();
        }
    }

    private void step(String step) throws Exception {
        System.out.println("> " + step);
        String[] a = step.split(" ", 3);
        Activity top = screens.peek().get();
        switch (a[0]) {
            case "click": click(find(top, a[1])); break;
            case "type": ((EditText) find(top, a[1])).setText(a[2]); break;
            case "sms": ((EditText) find(top, a[1])).setText(server.lastSmsCode(a[2])); break;
            case "row": row((AdapterView<?>) find(top, a[1]), Integer.parseInt(a[2])); break;
            case "press": press(top, find(top, a[1]), a[2].split(" ")); break;
            case "pull": drag(top, find(top, a[1]), 0.05f, 300); break;
            case "swipe": drag(top, find(top, a[1]), 0.9f, -0.8f * find(top, a[1]).getHeight()); break;
            case "tab": ((ViewPager) find(top, "content")).setCurrentItem(Integer.parseInt(a[1]), false); break;
            case "back": top.onBackPressed(); break;
            case "push": push(a[1], a[2]); break;
            case "notification": open(shadowOf(notifications().getNotification(Integer.parseInt(a[1])).contentIntent).getSavedIntent()); break;
            case "wait": settle(Double.parseDouble(a[1])); return;
            case "show": show(top); return;
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
        settle(2);
        show(screens.peek().get());
    }

    /**
     * Runs the main looper and the app's threads for a while, opening and closing screens as the app
     * asks, and on while a screen the app started waits to be opened or the top screen is finishing.
     */
    private void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || !screens.isEmpty() && screens.peek().get().isFinishing()) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            if (!screens.isEmpty()) {
                draw(screens.peek().get().getWindow().getDecorView());
            }
            if (!screens.isEmpty() && screens.peek().get().isFinishing()) {
                close();
                continue;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                startService(service);
            }
            if (toastsShown < ShadowToast.shownToastCount()) {
                toastsShown = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(30);
        }
    }

    /** Draws the window as a frame on the screen does, so scrolls and animations step on. */
    private void draw(View window) {
        if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
            frame = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        }
        window.draw(new Canvas(frame));
    }

    /** Taps the row as the system does, with the row's view, position and id. */
    private static void row(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** A tap, which a view that is not enabled ignores. */
    private static void click(View view) {
        if (view.isEnabled()) {
            view.performClick();
        } else {
            System.out.println("  not enabled: " + view.getResources().getResourceEntryName(view.getId()));
        }
    }

    /** A finger put down at that fraction of the view's height, moved by that many pixels a frame at a time, then lifted. */
    private static void drag(Activity top, View view, float from, float by) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * from;
        long down = SystemClock.uptimeMillis();
        top.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            top.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + by * i / 10, 0));
        }
        top.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + by, 0));
    }

    /** A finger down at that fraction of the view's size, held past the long-press time, then lifted. */
    private static void press(Activity top, View view, String[] fraction) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * Float.parseFloat(fraction[0]), y = at[1] + view.getHeight() * Float.parseFloat(fraction[1]);
        // Down time 0 differs from SystemClock.uptimeMillis(), which the system uses for a real
        // touch.
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The phone's gallery: MediaStore holding one photo in DCIM/Camera. */
    private static void galleryPhoto() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf("Camera".hashCode()));
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] {"_data"}, null, null, null)) {
            c.moveToFirst();
            jpeg(new File(c.getString(0)));
        }
    }

    /** The phone's camera app: writes its photo where the intent asks and hands RESULT_OK back. */
    private void camera(Intent intent) throws Exception {
        jpeg(new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        System.out.println("  camera took a photo");
        shadowOf(screens.peek().get()).receiveResult(intent, Activity.RESULT_OK, null);
    }

    private static void jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(250, 120, 40));
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Sends the push service's broadcast (see XGPushBaseReceiver) and prints the notifications then shown. */
    private void push(String id, String json) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, "text").putExtra(XGPushBaseReceiver.EXTRA_TITLE, id)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, json));
        settle(1);
        for (Notification n : notifications().getAllNotifications()) {
            System.out.println("  notification: \"" + n.extras.getString(Notification.EXTRA_TITLE) + "\" \""
                    + n.tickerText + "\" opens " + shadowOf(n.contentIntent).getSavedIntent());
        }
    }

    private void open(Intent intent) throws Exception {
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            camera(intent);
            return;
        }
        // An intent without a component is only printed here, never resolved. Android would look
        // up an activity that matches it, including one of this app.
        if (intent.getComponent() == null) {
            System.out.println("  intent for another app: " + intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        screens.push(Robolectric.buildActivity(type, intent).setup());
        intents.push(intent);
        System.out.println("  opened " + type.getSimpleName());
    }

    private void startService(Intent intent) throws Exception {
        android.content.pm.ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (found == null) {
            System.out.println("  no service for " + intent);
            return;
        }
        System.out.println("  service " + found.serviceInfo.name + " started");
        Robolectric.buildService(Class.forName(found.serviceInfo.name).asSubclass(android.app.Service.class), intent)
                .create().startCommand(0, 1);
    }

    private void close() {
        ActivityController<? extends Activity> done = screens.pop();
        Intent intent = intents.pop();
        int resultCode = shadowOf(done.get()).getResultCode();
        Intent data = shadowOf(done.get()).getResultIntent();
        done.pause().stop().destroy();
        System.out.println("  closed " + done.get().getClass().getSimpleName());
        if (!screens.isEmpty()) {
            try {
                // Every closing screen's result is offered to the screen below. Android delivers
                // onActivityResult only to a screen that started the closing one for a result;
                // here the shadow throws and the result is dropped.
                shadowOf(screens.peek().get()).receiveResult(intent, resultCode, data);
            } catch (RuntimeException notForResult) {
                // it was not started for a result
            }
            screens.peek().restart().resume();
        }
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), id) : null;
        found = found != null ? found : find(activity.getWindow().getDecorView(), id);
        if (found == null) {
            throw new IllegalArgumentException("no view shown with id " + idName);
        }
        return found;
    }

    private static View find(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                View found = onPage(group, child) ? find(child, id) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A ViewPager shows only its current page. */
    private static boolean onPage(ViewGroup group, View child) {
        return !(group instanceof ViewPager) || child.getLeft() == group.getScrollX();
    }

    private void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        Bitmap image = view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() : null;
        if (id != null || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id == null ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text.replace('\n', ' ') + "\"")
                    + (image == null ? "" : " [image " + image.getWidth() + "x" + image.getHeight() + "]"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (onPage(group, group.getChildAt(i))) {
                    print(group.getChildAt(i), id == null ? indent : indent + "  ");
                }
            }
        }
    }
}
