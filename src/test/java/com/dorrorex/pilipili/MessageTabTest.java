/*
 * Tests the messages tab and the dispatcher that carries results and errors back to listeners.
 * Push messages, sent through `push`, fill the tab's list newest first, light the red point until
 * the tab is seen, and open the detail screen when tapped. The tab shows thirty messages and loads
 * the rest when scrolled to the end. The dispatcher posts results and unwrapped errors to the main
 * looper. A login error reaches no listener and instead logs the user out and opens the door,
 * which also happens when the server refuses the session at start.
 */
package com.dorrorex.pilipili;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorex.pilipili.core.message2.PushMessage;

import com.dorrorex.pilipili.core.exception.ApiException;
import com.dorrorex.pilipili.core.exception.NeedLoginException;
import com.dorrorex.pilipili.core.exception.WrappedException;
import com.dorrorex.pilipili.core.message.MessageDispatcher;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.activity.PiliDetailActivity;
import com.dorrorex.pilipili.ui.adapter.MainPagerAdapter;
import com.dorrorex.pilipili.ui.component.door.DoorActivity;
import com.dorrorex.pilipili.ui.home.MessageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MessageTabTest extends AppTestCase {

    MainActivity main;

    /**
     * The nickname is "u" plus the mobile from its sixth character, so "13960000011" gives
     * "u000011".
     */
    void signedIn(String mobile) throws Exception {
        main = signUp(mobile, "u" + mobile.substring(5));
        // Drains every intent started during sign-up, so that the test's `follow` and
        // `nextStarted` calls see only later intents.
        while (nextStarted() != null) {
        }
    }

    MessageFragment openTab() {
        main.findViewById(R.id.tab3).performClick();
        idle();
        return ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.content)).getAdapter()).messageFragment;
    }

    static TextView row(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter each time, so it reflects the item's current
        // state, such as its read colour.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void theTabListsCommentsAndLikesNewestFirstAndATapOpensTheDetailMarkedRead() throws Exception {
        signedIn("13960000011");
        MessageFragment tab = openTab();
        ListView list = (ListView) tab.getView().findViewById(R.id.list);
        // With no messages the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        push("test-v1-showcomment-1", PushTest.comment("f1", "评论"));
        // A topic push is not a message for this tab; of the three pushes only the comment and the
        // like are counted below.
        push("test-v1-showtopic-1", "{'n_title':'新频道','topic_id':'1','topic_title':'风景'}");
        push("test-v1-showlike-1", "{'n_title':'赞','msg_hash':'f2','pili_id':'6','from_user_nickname':'amy'}");
        assertEquals(View.GONE, tab.getView().findViewById(R.id.empty).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // The like was pushed last, so it is row 0 and the comment is row 1.
        assertEquals("amy", row(list, 0, R.id.nickname).getText().toString());
        assertEquals("赞了您的图片", row(list, 0, R.id.content).getText().toString());
        assertEquals("“好看”", row(list, 1, R.id.content).getText().toString());
        // Unread rows draw the nickname in opaque black.
        assertEquals(0xFF000000, row(list, 1, R.id.nickname).getCurrentTextColor());

        // Tapping the comment row opens its detail with the push's hash and comment ids, and marks
        // only that row read.
        list.performItemClick(null, 1, 0);
        PiliDetailActivity detail = follow(PiliDetailActivity.class);
        assertEquals("f1", detail.getIntent().getStringExtra("msg_hash"));
        assertArrayEquals(new String[] {"7"}, detail.getIntent().getStringArrayExtra("COMMENT_IDS"));
        idle();
        // The tapped row turns light grey, while the like row stays unread.
        assertEquals(0xFFC8C8C8, row(list, 1, R.id.nickname).getCurrentTextColor());
        assertEquals(0xFF000000, row(list, 0, R.id.nickname).getCurrentTextColor());
    }

    @Test
    public void theTabShowsThirtyAndLoadsMoreAtTheEnd() throws Exception {
        signedIn("13960000012");
        // Pushes 35 comments, g0 to g34, so the first page cannot hold them all.
        for (int i = 0; i < 35; i++) {
            push("test-v1-showcomment-" + i, PushTest.comment("g" + i, "m" + i));
        }
        // A new main screen reads the stored messages when its tab opens.
        main = start(MainActivity.class);
        MessageFragment tab = openTab();
        ListView list = (ListView) tab.getView().findViewById(R.id.list);
        assertEquals(30, list.getAdapter().getCount());
        // The first page holds the 30 newest, starting with the last one pushed.
        assertEquals("g34", ((PushMessage) list.getAdapter().getItem(0)).hash);
        list.setSelection(29);
        // The list gets a size here, so that its last visible position is known when the scroll
        // state is reported as idle.
        list.layout(0, 0, 480, 800);
        tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Reaching the end loads the other 5, with the oldest last.
        assertEquals(35, list.getAdapter().getCount());
        assertEquals("g0", ((PushMessage) list.getAdapter().getItem(34)).hash);
    }

    @Test
    public void aNewMessageLightsTheRedPointUntilTheTabIsSeen() throws Exception {
        signedIn("13960000013");
        View redPoint = main.findViewById(R.id.red_point);
        assertEquals(View.GONE, redPoint.getVisibility());
        push("test-v1-showlike-1", "{'n_title':'赞','msg_hash':'h1','pili_id':'6'}");
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        // The red point is stored, so a newly started main screen also shows it.
        assertEquals(View.VISIBLE, start(MainActivity.class).findViewById(R.id.red_point).getVisibility());
        openTab();
        assertEquals(View.GONE, redPoint.getVisibility());
        // Seeing the tab hides the point and also clears the stored status.
        assertFalse(core().getPrefs().isLastRedPointStatus());
    }

    @Test
    public void theDispatcherDeliversResultsAndErrorsAndLoginErrorsLogOut() throws Exception {
        signedIn("13960000014");
        List<Object[]> got = new ArrayList<>();
        MessageDispatcher dispatcher = core().getMessageDispatcher();
        dispatcher.addListener(4242, (what, arg1, arg2, args) -> got.add(new Object[] {what, arg1, arg2, args[0]}));
        dispatcher.dispatch(4242, 7, 3, 1, "data");
        // Dispatch does not deliver in the calling stack; the listener runs only when the main
        // looper idles.
        assertEquals(0, got.size());
        idle();
        assertArrayEquals(new Object[] {7, 3, 1, "data"}, got.get(0));
        ApiException error = new ApiException(5, "坏了");
        dispatcher.dispatchError(4242, 7, 4, 0, new WrappedException(error));
        idle();
        // The listener gets the ApiException unwrapped from the WrappedException.
        assertArrayEquals(new Object[] {7, 4, 0, error}, got.get(1));
        dispatcher.dispatchError(4242, 7, 4, 0, new NeedLoginException());
        idle();
        // A login error reaches no listener; instead it logs out, shows the expiry toast and opens
        // the door.
        assertEquals(2, got.size());
        assertFalse(core().getPassportManager().loggedIn);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        follow(DoorActivity.class);
    }

    @Test
    public void aDispatchWhileAnotherThreadDropsTheListenersDeliversNothing() throws Exception {
        MessageDispatcher dispatcher = core().getMessageDispatcher();
        List<Object> got = new ArrayList<>();
        dispatcher.addListener(4244, (what, arg1, arg2, args) -> got.add(what));
        WrappedException error = new WrappedException(new ApiException(5, "坏了"));
        List<Throwable> failed = Collections.synchronizedList(new ArrayList<>());
        Thread[] senders = {new Thread(() -> dispatcher.dispatch(4244, 7, 0, 0, "data")),
                new Thread(() -> dispatcher.dispatchError(4244, 7, 0, 0, error))};
        // While this monitor is held, both senders start and the loop waits until each is BLOCKED
        // on a monitor. `removeListeners` then runs before either one can go on.
        synchronized (dispatcher) {
            for (Thread sender : senders) {
                sender.setUncaughtExceptionHandler((thread, e) -> failed.add(e));
                sender.start();
            }
            for (Thread sender : senders) {
                while (sender.getState() != Thread.State.BLOCKED) {
                    Thread.sleep(5);
                }
            }
            dispatcher.removeListeners(4244);
        }
        for (Thread sender : senders) {
            sender.join();
        }
        idle();
        // Neither sender thread threw, and no listener was called for the removed id.
        assertEquals("[]", failed.toString());
        assertEquals(0, got.size());
    }

    @Test
    public void aSessionTheServerRefusesAtStartLogsOut() throws Exception {
        signedIn("13960000015");
        // Dropping the cookies leaves a session the server refuses when the new main screen
        // starts.
        core().getApiClient().resetCookies();
        start(MainActivity.class);
        waitFor(() -> !core().getPassportManager().loggedIn);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        follow(DoorActivity.class);
    }
}
