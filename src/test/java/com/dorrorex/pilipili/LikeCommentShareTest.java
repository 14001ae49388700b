/*
 * Drives like, comment and share flows through the real screens and touch events, then checks the
 * server's record of them through the app's own action calls. Each test signs a fresh user up,
 * publishes a pili to topic 1 and opens topic 1's list, the detail screen or the main tabs. Views
 * are then driven by clicks or by touches sent to the window. `answer` turns the listener-based
 * action calls into a blocking read for the test, and `fetch` uses it to confirm that a like or
 * comment reached the server. Helpers that find rows or the open comment return null while nothing
 * is laid out, so callers can poll them with `waitFor`.
 */
package com.dorrorex.pilipili;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.core.exception.ApiException;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.model.Micropost;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.activity.PiliDetailActivity;
import com.dorrorex.pilipili.ui.activity.PiliListActivity;
import com.dorrorex.pilipili.ui.activity.SharePiliActivity;
import com.dorrorex.pilipili.ui.adapter.MainPagerAdapter;
import com.dorrorex.pilipili.ui.component.door.DoorActivity;
import com.dorrorex.pilipili.ui.widget.CommentView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Like, comment and share (#7), run as a user runs them against the server stand-in. */
public class LikeCommentShareTest extends AppTestCase {
    /**
     * The toast text that both the detail screen and the list row must show when a like is
     * refused.
     */
    private static final String REFUSED = "网络不大好，点赞失败了";

    /** Runs an app call; what its listener got last: the result's JSON or the error. */
    private Object answer(Consumer<MessageListener> call) throws Exception {
        Object[] got = new Object[1];
        // Only messages whose `what` is 3 or 4 set the slot; others leave it as it was. The wait
        // below therefore ends on the first such message with a non-null payload.
        call.accept((id, what, arg, msg) -> got[0] = what == 3 || what == 4 ? msg[0] : got[0]);
        waitFor(() -> got[0] != null);
        return got[0];
    }

    /** The signed-in user publishes to topic 1 as PublishPiliActivity does after its upload; the pili's id. */
    private String publish(String text) throws Exception {
        // The file holds a few text bytes, not a real image; only its path goes to `publishPili`.
        File file = File.createTempFile("pili", ".png");
        Files.write(file.toPath(), "picture".getBytes());
        return ((JSONObject) answer(l -> core().getActionManager().publishPili(l, "1", file.getPath(), text, 400, 300))).getString("id");
    }

    /** The pili as the server gives it now. */
    private JSONObject fetch(String id) throws Exception {
        return (JSONObject) answer(l -> core().getActionManager().getPili(l, id));
    }

    private MainActivity signedIn(String mobile, String name) throws Exception {
        MainActivity main = signUp(mobile, name);
        // Drops the activities started during sign-up, so that later checks of started screens see
        // only those the test's own clicks start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowToast.reset();
        return main;
    }

    /** Topic 1's screen, its newest pili first. */
    private PiliListActivity topicList() throws Exception {
        PiliListActivity list = start(PiliListActivity.class, new Intent(RuntimeEnvironment.getApplication(), PiliListActivity.class)
                .putExtra("TOPIC_ID", "1").putExtra("TOPIC_TITLE", "萌宠"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The list loads asynchronously; this waits until a row with a picture is laid out.
        waitFor(() -> firstRow(list) != null);
        return list;
    }

    /** root itself, or the screen's window. */
    private static View view(Object root) {
        return root instanceof View ? (View) root : ((Activity) root).getWindow().getDecorView();
    }

    /** The first pili row of the first list shown under root. */
    private static View firstRow(Object root) {
        ListView list = (ListView) view(root).findViewById(R.id.list);
        // A row counts only if its first child has a picture view, so an empty list, or a first
        // child without `R.id.pic`, yields null and keeps `waitFor` polling.
        return list == null || list.getChildCount() == 0 || list.getChildAt(0).findViewById(R.id.pic) == null ? null : list.getChildAt(0);
    }

    private static String likeText(Activity screen) {
        return ((TextView) firstRow(screen).findViewById(R.id.tolikeBtn)).getText().toString();
    }

    private PiliDetailActivity openDetail(Activity list) throws Exception {
        firstRow(list).findViewById(R.id.item_root).performClick();
        // The row's click must start the detail screen; the next line then waits for the detail's
        // own list to lay out its pili row.
        PiliDetailActivity detail = follow(PiliDetailActivity.class);
        waitFor(() -> firstRow(detail) != null);
        return detail;
    }

    // touches and keys go to the screen's window, as the system sends them

    private static void touch(Activity screen, int action, float[] at) {
        // Down time and event time are both now, with meta state 0.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        screen.dispatchTouchEvent(event);
        // Returns the event to the shared pool once the window has handled it.
        event.recycle();
    }

    /** Holds a finger down for the given time (1 s is past the long-press time) and lifts it. */
    private void press(Activity screen, float[] at, int seconds) {
        touch(screen, MotionEvent.ACTION_DOWN, at);
        // Advancing the main looper's clock runs callbacks posted with a delay, such as the
        // long-press check. With 0 seconds the down and up form a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        touch(screen, MotionEvent.ACTION_UP, at);
        idle();
    }

    private void pullDown(Activity screen, View list) {
        // The drag starts 10% down the list and moves in ten 30 px steps, so for a start at y =
        // 100 it ends at y = 400, 300 px lower.
        float[] at = pointIn(list, 0.5f, 0.1f);
        touch(screen, MotionEvent.ACTION_DOWN, at);
        for (int i = 1; i <= 10; i++) {
            touch(screen, MotionEvent.ACTION_MOVE, new float[]{at[0], at[1] + i * 30});
        }
        touch(screen, MotionEvent.ACTION_UP, new float[]{at[0], at[1] + 300});
        idle();
    }

    /** A point inside the view, by fractions of its size, in window coordinates. */
    private static float[] pointIn(View view, float fx, float fy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Example: a 400×300 view whose window position is (10, 200), with fx = fy = 0.5, gives
        // (210, 350).
        return new float[]{at[0] + view.getWidth() * fx, at[1] + view.getHeight() * fy};
    }

    /** The comment input open over the pictures under root, or null. */
    private static CommentView openComment(Object root) {
        ViewGroup ripple = (ViewGroup) view(root).findViewById(R.id.pili_ripple_view);
        // The input counts as open only when the ripple container holds exactly one child, that
        // child is a shown CommentView.
        View child = ripple.getChildCount() == 1 ? ripple.getChildAt(0) : null;
        return child instanceof CommentView && child.isShown() ? (CommentView) child : null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // A matching TextView that is not shown gives false here, and the search goes on with
            // its siblings.
            return view.isShown();
        }
        // A depth-first walk over ViewGroup children; any other view type ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void likeFromAListRowIsShownAtOnceAndKept() throws Exception {
        signedIn("13930000001", "rowliker");
        String id = publish("like me");
        PiliListActivity list = topicList();
        assertEquals("点赞", likeText(list));
        // The button text must change right after the click, before the server has answered.
        firstRow(list).findViewById(R.id.tolikeBtn).performClick();
        idle();
        assertEquals("已赞", likeText(list));
        // Polls the server until it reports the like. The next check then confirms that the
        // server's answer did not reset the row.
        waitFor(() -> fetch(id).getBooleanValue("is_liked"));
        idle();
        assertEquals("已赞", likeText(list));
    }

    @Test
    public void likeFromTheDetailIsShownAtOnceAndKept() throws Exception {
        signedIn("13930000002", "detailliker");
        String id = publish("like my detail");
        PiliDetailActivity detail = openDetail(topicList());
        firstRow(detail).findViewById(R.id.tolikeBtn).performClick();
        // No idle here: the detail screen updates its button synchronously in the click.
        assertEquals("已赞", likeText(detail));
        waitFor(() -> fetch(id).getBooleanValue("is_liked"));
        idle();
        assertEquals("已赞", likeText(detail));
    }

    @Test
    public void aRefusedLikeIsRolledBackWithItsToast() throws Exception {
        signedIn("13930000003", "refused");
        String id = publish("soon gone");
        PiliListActivity list = topicList();
        PiliDetailActivity detail = openDetail(list);
        // Deleting the pili on the server makes every later like of it fail, first from the detail
        // and then from the list.
        server.removePili(Integer.parseInt(id));

        firstRow(detail).findViewById(R.id.tolikeBtn).performClick();
        assertEquals("已赞", likeText(detail));
        waitFor(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the optimistic state is undone.
        assertEquals("点赞", likeText(detail));

        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
        // Clears the first toast, so the wait below only ends on a new one from the list row.
        ShadowToast.reset();
        firstRow(list).findViewById(R.id.tolikeBtn).performClick();
        waitFor(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals("点赞", likeText(list));
    }

    @Test
    public void likingACommentLikesItOnTheServer() throws Exception {
        signedIn("13930000004", "commentliker");
        String id = publish("with a comment");
        // The comment sits at point (10, 20) of the picture; the like that follows uses the id the
        // server gave it.
        JSONObject comment = (JSONObject) answer(l -> core().getActionManager().publishComment(l, id, 10f, 20f, "like this"));
        JSONObject liked = (JSONObject) answer(l -> core().getActionManager().likeComment(l, comment.getString("id")));
        assertTrue(liked.getBooleanValue("is_liked"));
        // The comment is the pili's first micropost, and the server now marks it liked.
        assertTrue(fetch(id).getJSONArray("microposts").getJSONObject(0).getBooleanValue("is_liked"));
        // An id with no comment behind it comes back as an ApiException carrying the server's
        // message instead of JSON.
        Object refused = answer(l -> core().getActionManager().likeComment(l, "999999"));
        assertEquals("评论不存在", ((ApiException) refused).message);

        // the rows' avatar loading threads end when the screen closes
        int threads = poolThreads();
        PiliListActivity list = topicList();
        waitFor(() -> poolThreads() > threads);
        list.finish();
        closeFinished();
        // After the screen closes, the count must drop back to at most the baseline.
        waitFor(() -> poolThreads() <= threads);
    }

    private static int poolThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads from the default `Executors` factory are named "pool-N-thread-M", so this
            // counts all such threads in the JVM.
            n += t.getName().startsWith("pool-") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aLongPressCommentsAtThatPointOfThePictureAndInItsDetail() throws Exception {
        signedIn("13930000005", "commenter");
        String id = publish("comment me");
        PiliListActivity list = topicList();
        View publishButton = list.findViewById(R.id.publish);
        View picture = firstRow(list).findViewById(R.id.pic);
        float[] at = pointIn(picture, 0.5f, 0.5f);
        touch(list, MotionEvent.ACTION_DOWN, at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While the finger is still down, the long press has already added one child, the ripple,
        // to the overlay.
        assertEquals("the ripple", 1, ((ViewGroup) list.findViewById(R.id.pili_ripple_view)).getChildCount());
        touch(list, MotionEvent.ACTION_UP, at);
        idle();

        CommentView comment = openComment(list);
        assertNotNull(comment);
        // The publish button stays hidden while the comment input is open, and shows again once it
        // closes.
        assertEquals(View.GONE, publishButton.getVisibility());
        float[] avatar = pointIn(comment.findViewById(R.id.c_headicon), 0.5f, 0.5f);
        // The input's avatar is centred on the touch point, within 1 px on each axis.
        assertEquals(at[0], avatar[0], 1);
        assertEquals(at[1], avatar[1], 1);
        ((EditText) comment.findViewById(R.id.edit)).setText("nice spot");
        idle();
        assertTrue(shows(comment, "nice spot"));
        comment.findViewById(R.id.comment).performClick();
        waitFor(() -> "评论成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(openComment(list));
        assertEquals(View.VISIBLE, publishButton.getVisibility());

        // The list's own item is updated with the new micropost without a reload.
        assertEquals("nice spot", ((Picture) ((ListView) list.findViewById(R.id.list)).getAdapter().getItem(0)).microposts.get(0).content);
        Micropost posted = new Micropost(fetch(id).getJSONArray("microposts").getJSONObject(0));
        // The server keeps the avatar's top-left corner in dp from the picture's corner. With a
        // touch x of 300, a picture left of 100, a half avatar of 20 px and density 2, that gives
        // (300 − 100 − 20) / 2 = 90 dp.
        float[] corner = pointIn(picture, 0, 0); // the avatar's corner, in dp from the picture's
        float half = list.getResources().getDimension(R.dimen.head_pic_size) / 2, dp = list.getResources().getDisplayMetrics().density;
        assertEquals((at[0] - corner[0] - half) / dp, posted.locationX, 1.5);
        assertEquals((at[1] - corner[1] - half) / dp, posted.locationY, 1.5);
        PiliDetailActivity detail = openDetail(list);
        ListView comments = (ListView) detail.findViewById(R.id.list);
        // The comment rows follow the picture row, so one must scroll down for them to be laid out
        // and found.
        comments.setSelection(1); // scrolled down past the picture
        waitFor(() -> shows(comments, "nice spot"));
    }

    @Test
    public void anOpenCommentHidesTheMainTabsAndBackOrATapClosesIt() throws Exception {
        MainActivity main = signedIn("13930000006", "maincommenter");
        publish("in the hot list");
        View home = ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.content)).getAdapter()).homeFragment.getView();
        View tabs = main.findViewById(R.id.tabs);
        // The home list fills only after a refresh. The pull is repeated until the pili row
        // appears.
        waitFor(() -> {
            pullDown(main, home.findViewById(R.id.list));
            return firstRow(home) != null;
        });

        // A long press on the row's text instead of its picture gives a toast and opens no input.
        press(main, pointIn(firstRow(home).findViewById(R.id.text), 0.5f, 0.5f), 1);
        assertEquals(main.getString(R.string.msg_cannot_comment_here), ShadowToast.getTextOfLatestToast());
        assertNull(openComment(home));
        assertEquals(View.VISIBLE, tabs.getVisibility());

        View picture = firstRow(home).findViewById(R.id.pic);
        press(main, pointIn(picture, 0.3f, 0.3f), 1);
        assertNotNull(openComment(home));
        assertEquals(View.GONE, tabs.getVisibility());
        // Back goes to the window as a key down followed by a key up.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            main.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        idle();
        assertNull(openComment(home));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Back closes the input, not the screen, and the toast checked next is still the earlier
        // one.
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.msg_cannot_comment_here), ShadowToast.getTextOfLatestToast());

        press(main, pointIn(picture, 0.6f, 0.5f), 1);
        CommentView comment = openComment(home);
        assertNotNull(comment);
        assertEquals(View.GONE, tabs.getVisibility());
        // A 0-second press is a tap; tapping the input's avatar closes it.
        press(main, pointIn(comment.findViewById(R.id.c_headicon), 0.5f, 0.5f), 0);
        assertNull(openComment(home));
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void aGuestWhoLikesOrCommentsIsSentToTheDoor() throws Exception {
        signedIn("13930000007", "author");
        String id = publish("liked by nobody");
        // After logout the app shows the door; skipping it returns to the main screen as a guest.
        core().getPassportManager().logout(0);
        follow(DoorActivity.class).findViewById(R.id.skip).performClick();
        follow(MainActivity.class);
        PiliListActivity list = topicList();

        firstRow(list).findViewById(R.id.tolikeBtn).performClick();
        follow(DoorActivity.class);
        idle();
        // A guest's like click sends them to the door and leaves the button unchanged.
        assertEquals("点赞", likeText(list));

        press(list, pointIn(firstRow(list).findViewById(R.id.pic), 0.5f, 0.5f), 1);
        CommentView comment = openComment(list);
        ((EditText) comment.findViewById(R.id.edit)).setText("a guest's word");
        // Sending a comment as a guest also goes to the door instead of posting.
        comment.findViewById(R.id.comment).performClick();
        follow(DoorActivity.class);

        PiliDetailActivity detail = openDetail(list);
        firstRow(detail).findViewById(R.id.tolikeBtn).performClick();
        // In the detail screen, a guest's like also finishes the screen before the door opens.
        waitFor(detail::isFinishing);
        follow(DoorActivity.class);
        JSONObject onServer = fetch(id);
        // Neither the like nor the comment reached the server.
        assertEquals(0, onServer.getIntValue("like_cnt"));
        assertTrue(onServer.getJSONArray("microposts").isEmpty());
    }

    @Test
    public void eachPlatformSendsTheShareTextAndLinkToAndroidsShare() throws Exception {
        signedIn("13930000008", "sharer");
        String id = publish("share me");
        firstRow(topicList()).findViewById(R.id.toshareBtn).performClick();
        SharePiliActivity share = follow(SharePiliActivity.class);
        // The expected link is built from the published pili's id.
        String link = "http://www.photo-share.example/share/" + id;
        // The test clicks each of the six platform buttons in turn; each click must start a
        // plain-text send intent with the same text and link.
        for (int platform : new int[]{R.id.wxcircle, R.id.wechat, R.id.qqzone, R.id.sina, R.id.qq, R.id.renren}) {
            share.findViewById(platform).performClick();
            Intent sent = nextStarted();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("text/plain", sent.getType());
            assertEquals("快来看看我分享的Pili：" + link, sent.getStringExtra(Intent.EXTRA_TEXT));
        }
        // A click on a view that is none of the platforms starts nothing.
        share.onClick(share.findViewById(android.R.id.content));
        assertNull(nextStarted());
    }
}
