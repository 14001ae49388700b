/*
 * Checks the small rules that browsing rests on, each test on its own, by building inputs and
 * asserting on what comes back. The areas are page keys, the persistence cache, native link
 * parsing, the pull-to-refresh threshold, the comment id difference, topic sorting and worker
 * messages. The AppTestCase setup makes core() the live CoreManager, and two tests use its
 * persistence manager and message dispatcher. The drag helper at the end sends a full finger
 * gesture, and BrowseTest uses it to pull its lists.
 */
package com.dorrorex.pilipili;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.core.i.PersistenceManager;
import com.dorrorex.pilipili.core.model.Topic;
import com.dorrorex.pilipili.core.request.CursorPage;
import com.dorrorex.pilipili.core.request.NumberPage;
import com.dorrorex.pilipili.core.request.WorkerThread;
import com.dorrorex.pilipili.ui.component.browser.url.UrlParser;
import com.dorrorex.pilipili.ui.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import static com.dorrorex.pilipili.ui.activity.PiliDetailActivity.symmetricDifference;
import static org.junit.Assert.*;

/** The rules the browsing jobs rest on. */
public class BrowseRulesTest extends AppTestCase {

    @Test
    public void pageKeysStepByCursorAndByNumberAndStartAgain() {
        CursorPage cursor = new CursorPage();
        // A cursor page takes the id of the last row in the list as its key, so ids 9 then 7 leave
        // the key at 7.
        cursor.updatePage(JSONObject.parseObject("{list:[{id:9},{id:7}]}"));
        assertEquals(7, cursor.getPage());
        // An empty list keeps the key, so a short last page does not send paging back to the
        // start; createInitial gives a key at 0.
        cursor.updatePage(JSONObject.parseObject("{list:[]}"));
        assertEquals(7, cursor.getPage());
        assertEquals(0, cursor.createInitial().getPage());
        NumberPage number = new NumberPage();
        // A number page ignores the JSON and counts updates: two updates from 0 give 2.
        number.updatePage(null);
        number.updatePage(null);
        assertEquals(2, number.getPage());
        assertEquals(0, number.createInitial().getPage());
    }

    @Test
    public void theCacheReadsBackWhatWasLastWrittenUnderATag() {
        PersistenceManager cache = core().getPersistenceManager();
        // Both writes under one tag succeed and the read returns the second text, so a later write
        // replaces the earlier one for that tag.
        assertTrue(cache.pushText("hotest-0", "{\"status\":0,\"list\":[1]}"));
        assertTrue(cache.pushText("hotest-0", "{\"status\":0,\"list\":[2]}"));
        assertEquals("{\"status\":0,\"list\":[2]}", cache.pullTextByTag("hotest-0").content);
        // A tag never written reads back with success false.
        assertFalse(cache.pullTextByTag("latest-0").success);
    }

    @Test
    public void nativeLinksGiveTheirActionAndDecodedParameters() throws Exception {
        // Each parameter splits at its first '=' only, so e keeps "x=y". Percent escapes are
        // decoded, and a key with an empty value is left out of the map.
        UrlParser.ParsedUrl url = UrlParser.parse("native", "native://pilidetail?id=12&q=a%20b&e=x=y&none=");
        assertEquals("pilidetail", url.getAction());
        assertEquals("12", url.getParams().get("id"));
        assertEquals("a b", url.getParams().get("q"));
        assertEquals("x=y", url.getParams().get("e"));
        assertFalse(url.getParams().containsKey("none"));
        // A link whose scheme differs from the one asked for parses to null.
        assertNull(UrlParser.parse("native", "http://www.photo-app.example/profile/1"));
    }

    @Test
    public void onlyAPullPastTheDistanceRefreshes() {
        // A one-element array, so the listener lambda can count calls.
        int[] calls = {0};
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(RuntimeEnvironment.getApplication(), null);
        swipe.addView(new View(RuntimeEnvironment.getApplication()));
        swipe.setOnRefreshListener(() -> calls[0]++);
        // Distances are in dp times density. A 60dp pull must not refresh and a 130dp pull must
        // refresh once, so the threshold lies between them on any screen.
        float density = swipe.getResources().getDisplayMetrics().density;
        drag(swipe, 60 * density);
        assertEquals(0, calls[0]);
        drag(swipe, 130 * density);
        assertEquals(1, calls[0]);
    }

    @Test
    public void commentIdsInExactlyOneOfNewAndSavedAreHighlighted() {
        // The ids only in the first array come before the ids only in the second: 901, then 900.
        assertEquals(Arrays.asList("901", "900"), Arrays.asList(symmetricDifference(new String[]{"901"}, new String[]{"900"})));
        // Compared as sets, so neither the order nor how often the repeated 900 appears is checked
        // here.
        assertEquals(new HashSet<>(Arrays.asList("902", "900", "901")),
                new HashSet<>(Arrays.asList(symmetricDifference(new String[]{"902"}, new String[]{"900", "901", "900"}))));
        // An id in both arrays is dropped, leaving 901.
        assertEquals(Arrays.asList("901"), Arrays.asList(symmetricDifference(new String[]{"900"}, new String[]{"900", "901"})));
    }

    @Test
    public void aTopicWithoutAReadableDateStaysInTheChannelList() {
        List<Topic> topics = new ArrayList<>();
        // Both topics count, even the one with no created_at. The higher pili_cnt sorts first, and
        // the dateless topic still gets a non-null createdAt.
        assertEquals(2, Topic.parseSortedList(JSONArray.parseArray("[{id:'1',pili_cnt:1},{id:'2',pili_cnt:3,created_at:'2014-04-01T08:00:00Z'}]"), topics));
        assertEquals("2", topics.get(0).id);
        assertNotNull(topics.get(1).createdAt);
    }

    @Test
    public void aWorkerCancelsBeforeItStartsAndADelayedMessageKeepsItsArguments() throws Exception {
        // Cancelling a worker that was never started must return without error.
        new WorkerThread(core().getMessageDispatcher(), 4245, "unstarted") {
            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        }.cancel();
        // Synchronized, because handleMessage adds from the worker thread while waitFor reads from
        // the test thread.
        List<Integer> got = Collections.synchronizedList(new ArrayList<>());
        WorkerThread worker = new WorkerThread(core().getMessageDispatcher(), 4245, "worker") {
            {
                // Sent from the initializer, before start, so the message has to be held until the
                // thread runs. Only the last two arguments are checked, arriving as arg1 and arg2.
                sendMessage(1, 10, 3, 4);
            }

            @Override
            public boolean handleMessage(Message msg) {
                got.addAll(Arrays.asList(msg.arg1, msg.arg2));
                return true;
            }
        };
        worker.start();
        waitFor(() -> got.size() == 2);
        // The worker is quit so its thread does not outlive the test.
        worker.quit();
        assertEquals(Arrays.asList(3, 4), got);
    }

    static void drag(View view, float distance) {
        // Down at y=5, then a move and an up both at 5 plus distance, so the gesture ends at the
        // full pull; event times are 0, 5 and 9 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 5, 5 + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 5, 5 + distance, 0));
    }
}
