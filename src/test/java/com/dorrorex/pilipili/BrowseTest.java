/*
 * Runs each browsing job end to end: sign a fresh user up, publish pilis through the core
 * managers, start screens, and compare what they show with the server's own JSON. Each test uses
 * its own mobile number, because the static server is shared by every test. Helpers dig through
 * view ids and list adapters to read rows, footers and labels, and they fake scrolling, pulling,
 * back keys and link taps. Waits poll the main looper until the app's worker threads answer. Two
 * tests point the JVM proxy at a port nothing listens on to make requests fail, and restore the
 * saved port in finally.
 */
package com.dorrorex.pilipili;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.model.Topic;
import com.dorrorex.pilipili.ui.activity.*;
import com.dorrorex.pilipili.ui.adapter.*;
import com.dorrorex.pilipili.ui.component.browser.BrowserView;
import com.dorrorex.pilipili.ui.component.door.DoorActivity;
import com.dorrorex.pilipili.ui.home.*;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The browsing jobs (issue #6), each as a user runs it against the server stand-in. */
public class BrowseTest extends AppTestCase {
    /**
     * One image on the server serves both as each user's avatar at sign-up and as the bytes of
     * every published photo.
     */
    static final String AVATAR = stubserver.ApiServer.FILES_URL + "topic-1.png";
    /**
     * A listener that ignores each callback, for calls whose outcome the test polls some other
     * way.
     */
    static final MessageListener NONE = (what, result, arg2, data) -> { };

    @Test
    public void homeShowsHottestAndNewestWithTabsAndPaging() throws Exception {
        // 21 pilis, so the hottest list needs a second page of 20.
        publishAs("13920000001", "hana", "1", 21);
        MainActivity main = start(MainActivity.class);
        PagedListFragment<?> hot = homePage(main, 0);
        waitFor(() -> rows(hot).size() == 20);
        // The rows must match the server's page 1 of 20 in the same order.
        assertEquals(serverIds("hotest.json?page=1&size=20"), rows(hot));
        scrollToBottom(hot);
        waitFor(() -> rows(hot).size() > 20);
        // After loading more, the rows equal one 40-row request, so the two pages join without
        // gaps or repeats.
        assertEquals(serverIds("hotest.json?page=1&size=40"), rows(hot));

        main.findViewById(R.id.newest).performClick();
        idle();
        // The newest button moves the inner pager to item 1; the hotest button moves it back to
        // item 0.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        PagedListFragment<?> newest = homePage(main, 1);
        waitFor(() -> rows(newest).size() == 10);
        // The newest list pages by 10 from begin=0.
        assertEquals(serverIds("latest.json?begin=0&size=10"), rows(newest));
        main.findViewById(R.id.hotest).performClick();
        idle();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void cachedFirstPageShowsAtNextStartAndPullRefreshes() throws Exception {
        publishAs("13920000002", "ivan", "2", 21);
        PagedListFragment<?> hot = homePage(start(MainActivity.class), 0);
        waitFor(() -> rows(hot).size() == 20);
        List<String> firstPage = rows(hot);

        // Screens closed, the core shut down and built again, as at a fresh app start.
        closeScreens();
        core().shutdown();
        CoreManager.init(RuntimeEnvironment.getApplication());
        PagedListFragment<?> again = homePage(start(MainActivity.class), 0);
        // Checked at once, with no wait, so the first page must come from the cache and not from
        // the network.
        assertEquals(firstPage, rows(again));
        pull(again);
        // Nothing changes in the rows, so the wait is on the list's running flag instead.
        waitFor(() -> !core().getContentManager().hotestList.running);
        assertEquals(firstPage, rows(again));

        // After one more publish, a pull must put the new pili at the top.
        List<String> mine = publish(1, "2");
        pull(again);
        waitFor(() -> rows(again).get(0).equals(mine.get(0)));
        scrollToBottom(again);
        waitFor(() -> rows(again).size() > 20);
        assertEquals(serverIds("hotest.json?page=1&size=40"), rows(again));

        // the content manager's refresh starts again at the first page, its loadMore pages on
        publish(1, "2");
        // refreshHotest drops back to 20 rows even though 40 were shown; loadMoreHotest then adds
        // the next page.
        core().getContentManager().refreshHotest();
        waitFor(() -> rows(again).size() == 20);
        assertEquals(serverIds("hotest.json?page=1&size=20"), rows(again));
        core().getContentManager().loadMoreHotest();
        waitFor(() -> rows(again).size() > 20);
    }

    @Test
    public void channelOpensTheTopicListAndAsksAGuestToLogIn() throws Exception {
        List<String> mine = publishAs("13920000003", "jun", "3", 2);
        // The user becomes a guest, while the pilis already published stay on the server.
        core().getPassportManager().setUser(null);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab2).performClick();
        ListView topics = listView(tabs(main).channelFragment);
        // The topic is found by its id rather than by a fixed position in the list.
        waitFor(() -> topics.getAdapter().getCount() >= 4);
        int travel = 0;
        while (!((Topic) topics.getAdapter().getItem(travel)).id.equals("3")) {
            travel++;
        }
        // For a guest, the main screen starts IntroActivity. Taking that intent now lets follow
        // see the list screen next.
        assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
        topics.performItemClick(null, travel, 0);

        PiliListActivity list = follow(PiliListActivity.class);
        assertEquals("旅行", text(list.getWindow().getDecorView(), R.id.title_text));
        // The intro starts over the list for a guest, and its button is pressed through.
        follow(IntroActivity.class).findViewById(R.id.intro_btn).performClick();
        ListView pilis = (ListView) list.findViewById(R.id.list);
        waitFor(() -> pilis.getAdapter().getCount() >= 3);
        // The list is newest first, so the pili published last leads.
        assertEquals(mine.get(0), ((Picture) pilis.getAdapter().getItem(0)).id);
        list.findViewById(R.id.publish).performClick();
        // A guest who taps publish is sent to the door screen.
        follow(DoorActivity.class);
        start(PiliListActivity.class, list.getIntent());
        // Starting the list again for the same guest starts no further screen.
        assertNull(nextStarted());

        // recreated from its saved state, as on a rotation, the screen holds one list
        ActivityController<PiliListActivity> turned = Robolectric.buildActivity(PiliListActivity.class, list.getIntent()).setup();
        turned.recreate();
        // After recreation the container holds one child, so the restored screen does not stack a
        // second list.
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.container)).getChildCount());
        // This controller is not in the base class's list, so it is closed here.
        turned.pause().stop().destroy();
    }

    @Test
    public void personalTabShowsTheUserAndTheirOwnPilisUntilAShortPage() throws Exception {
        List<String> mine = publishAs("13920000004", "kira", "2", 12);
        MainActivity main = start(MainActivity.class);
        // Waits for the server's count to reach the user, after the main screen has checked the
        // session.
        waitFor(() -> core().getPassportManager().currentUser.piliCount == 12);
        main.findViewById(R.id.tab4).performClick();
        idle();
        PagedListFragment<?> personal = tabs(main).personalFragment;
        View root = personal.getView();
        assertEquals("kira", text(root, R.id.title_text));
        assertEquals("12", text(root, R.id.pili_cnts));
        // All 12 pilis went to one topic, so the topic count is 1.
        assertEquals("1", text(root, R.id.topic_cnts));
        ImageView avatar = (ImageView) root.findViewById(R.id.userinfo_icon);
        // The avatar's bitmap must be one that the image loader cached for AVATAR, so it came
        // through the loader.
        waitFor(() -> MemoryCacheUtils.findCachedBitmapsForImageUri(AVATAR, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) avatar.getDrawable()).getBitmap()));
        // The personal list pages by 10. The second page holds only 2, so hasMore turns false.
        waitFor(() -> rows(personal).size() == 10);
        assertEquals(mine.subList(0, 10), rows(personal));
        scrollToBottom(personal);
        waitFor(() -> rows(personal).size() == 12);
        assertEquals(mine, rows(personal));
        assertFalse(items(personal).hasMore());

        // Nine more make 21. After pull and scroll, rows 0 to 8 are the new ones and rows 9 to 19
        // are mine[0..10], so row 19 is mine.get(10).
        List<String> more = publish(9, "2");
        pull(personal);
        waitFor(() -> rows(personal).get(0).equals(more.get(0)));
        scrollToBottom(personal);
        waitFor(() -> rows(personal).size() == 20);
        assertEquals(mine.get(10), rows(personal).get(19));
    }

    @Test
    public void detailFromARowShowsThePiliItsCommentsAndItsTopic() throws Exception {
        List<String> mine = publishAs("13920000005", "lena", "1", 1);
        List<Object> done = new ArrayList<>();
        core().getActionManager().publishComment((what, result, arg2, data) -> done.add(result), mine.get(0), 0.5f, 0.5f, "so fluffy");
        // Waits for result 3, the same value publish treats as done.
        waitFor(() -> done.contains(3));
        PagedListFragment<?> newest = homePage(start(MainActivity.class), 1);
        waitFor(() -> rows(newest).contains(mine.get(0)));
        // Drops the intent the main screen started, so follow below sees the detail screen.
        nextStarted();
        ListView list = listView(newest);
        // getView with no convertView builds a fresh row, whose root is clicked as a finger would.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_root).performClick();

        PiliDetailActivity detail = follow(PiliDetailActivity.class);
        // The list exists only once the detail has loaded.
        waitFor(() -> detail.findViewById(R.id.list) != null);
        ListView comments = (ListView) detail.findViewById(R.id.list);
        // Row 0 holds the pili with its text and row 1 holds the comment.
        View pictureRow = comments.getAdapter().getView(0, null, comments);
        assertEquals("pili 0", text(pictureRow, R.id.text));
        assertEquals("so fluffy", text(comments.getAdapter().getView(1, null, comments), R.id.content));
        assertEquals("来自 萌宠", text(detail.getWindow().getDecorView(), R.id.from));
        // Tapping the topic label finishes the detail and opens that topic's list.
        detail.findViewById(R.id.from).performClick();
        assertTrue(detail.isFinishing());
        assertEquals("萌宠", text(follow(PiliListActivity.class).getWindow().getDecorView(), R.id.title_text));

        // the list shrank between the tap and the screen's start: it still opens on the pili
        PiliDetailActivity late = start(PiliDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PiliDetailActivity.class)
                .putExtra("PILI_ID", mine.get(0)).putExtra("LISTNAME", -2).putExtra("POSITION", rows(newest).size()));
        // POSITION equals the list size, one past its last row. The screen must still open on the
        // pili named by PILI_ID.
        waitFor(() -> late.findViewById(R.id.list) != null);
        ListView lateRows = (ListView) late.findViewById(R.id.list);
        assertEquals("pili 0", text(lateRows.getAdapter().getView(0, null, lateRows), R.id.text));

        // recreated from its saved state, as on a rotation, the screen holds one detail
        ActivityController<PiliDetailActivity> turned = Robolectric.buildActivity(PiliDetailActivity.class, late.getIntent()).setup();
        waitFor(() -> turned.get().findViewById(R.id.list) != null);
        turned.recreate();
        waitFor(() -> turned.get().findViewById(R.id.list) != null);
        // One child after recreation: the restored detail is not doubled.
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.container)).getChildCount());
        turned.pause().stop().destroy();
    }

    @Test
    public void detailFromAnIdWithCommentIdsAndBackGoesToTheMainScreen() throws Exception {
        List<String> mine = publishAs("13920000006", "mika", "0", 1);
        // A comment id is saved before start. The screen is opened with COMMENT_IDS 901, and
        // afterwards the saved ids read 900, 901, 900.
        core().getPrefs().addComments("900");
        PiliDetailActivity detail = start(PiliDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PiliDetailActivity.class).putExtra("PILI_ID", mine.get(0)).putExtra("COMMENT_IDS", new String[]{"901"}));
        assertEquals(Arrays.asList("900", "901", "900"), Arrays.asList(core().getPrefs().getComments()));
        waitFor(() -> detail.findViewById(R.id.list) != null);
        // A detail opened straight from an id goes back to the main screen.
        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
        follow(MainActivity.class);
    }

    @Test
    public void personPageOpensDetailLinksWalksBackAndSaysFriendsComeLater() throws Exception {
        List<String> mine = publishAs("13920000007", "nora", "2", 1);
        String me = core().getPassportManager().currentUser.id;
        PagedListFragment<?> newest = homePage(start(MainActivity.class), 1);
        waitFor(() -> rows(newest).contains(mine.get(0)));
        nextStarted();
        ListView list = listView(newest);
        // The row's index is looked up, because other users' pilis share the newest list.
        list.getAdapter().getView(rows(newest).indexOf(mine.get(0)), null, list).findViewById(R.id.headicon).performClick();

        PersonPageActivity person = follow(PersonPageActivity.class);
        // The WebView is the browser view's first child.
        WebView web = (WebView) ((android.view.ViewGroup) person.findViewById(R.id.browser_view)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.endsWith("/profile/" + me));
        String link = "native://pilidetail?id=" + mine.get(0);
        // The profile page is fetched directly and must carry the native link to the pili.
        assertTrue(new String(get(page), "UTF-8").contains(link));
        // Tapping the native link opens the detail for that id.
        tap(web, link);
        assertEquals(mine.get(0), follow(PiliDetailActivity.class).getIntent().getStringExtra("PILI_ID"));

        String other = page.replace("/profile/" + me, "/profile/1");
        // An ordinary profile link loads in the same WebView.
        tap(web, other);
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
        // Back goes back in the page history and keeps the screen open.
        person.onKeyUp(KeyEvent.KEYCODE_BACK, back());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertFalse(person.isFinishing());
        BrowserView browser = (BrowserView) person.findViewById(R.id.browser_view);
        // goForward and goBack both report true and move between the two pages.
        assertTrue(browser.goForward());
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
        assertTrue(browser.goBack());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        person.findViewById(R.id.add_friend).performClick();
        // The add friend button only shows a fixed notice.
        assertEquals("该功能即将上线，敬请期待", ShadowToast.getTextOfLatestToast());
        person.onKeyUp(KeyEvent.KEYCODE_BACK, back());
        // At the first page, back finishes the screen.
        assertTrue(person.isFinishing());
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorFooterAndALaterOneKeepsTheList() throws Exception {
        // The real proxy port is saved so finally can restore it.
        String port = System.getProperty("http.proxyPort");
        try {
            stopAnswering();
            PagedListFragment<?> hot = homePage(start(MainActivity.class), 0);
            waitFor(() -> "网络有点慢，再试试吧".equals(ShadowToast.getTextOfLatestToast()));
            // With no answer, the list stays empty and the footer shows the error text.
            assertEquals(0, rows(hot).size());
            assertEquals("网络不给力，请稍后再试", footer(hot));

            // The server answers again, so a pull fills the list.
            System.setProperty("http.proxyPort", port);
            pull(hot);
            waitFor(() -> rows(hot).size() > 0);
            List<String> shown = rows(hot);
            ShadowToast.reset();
            stopAnswering();
            pull(hot);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // A later failure keeps the shown rows and puts the footer back to its load-more text.
            assertEquals(shown, rows(hot));
            assertEquals("上拉加载更多", footer(hot));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    // ---- helpers ----

    /** Signs up through the core as SignUpActivity does, then publishes n pilis. */
    private List<String> publishAs(String mobile, String nickname, String topic, int n) throws Exception {
        // "reg" asks for a sign-up code; the code is then read back from the server.
        core().getPassportManager().sendVerifyCode(NONE, mobile, "reg");
        waitFor(() -> server.lastSmsCode(mobile) != null);
        core().getPassportManager().register(NONE, AVATAR, mobile, nickname, "secret", server.lastSmsCode(mobile));
        // Waits until register has logged the user in.
        waitFor(() -> core().getPassportManager().loggedIn);
        return publish(n, topic);
    }

    /** Publishes n pilis through the upload path as PublishPiliActivity does; their ids, newest first. */
    private List<String> publish(int n, String topic) throws Exception {
        // A temporary file filled with the avatar's bytes serves as the photo.
        File photo = File.createTempFile("pili", ".png");
        Files.write(photo.toPath(), get(AVATAR));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            core().getActionManager().publishPili((what, result, arg2, data) -> {
                if (result == 3) {
                    // Result 3 marks an upload done. Each id goes in at index 0, so the list ends
                    // newest first.
                    ids.add(0, ((JSONObject) data[0]).getString("id"));
                }
            }, topic, photo.getPath(), "pili " + i, 4, 4);
            int count = i + 1;
            // One upload at a time, so the order follows publication; count is a final copy for
            // the lambda.
            waitFor(() -> ids.size() == count);
        }
        return ids;
    }

    /** The server's own answer for an /index/ list, as ids in order. */
    static List<String> serverIds(String call) throws Exception {
        List<String> ids = new ArrayList<>();
        // The request goes through the JVM proxy setting, as the app's do, so it reaches the same
        // server.
        for (Object o : JSONObject.parseObject(new String(get("http://api.photo-app.example/index/" + call), "UTF-8")).getJSONArray("list")) {
            ids.add(((JSONObject) o).getString("id"));
        }
        return ids;
    }

    static byte[] get(String url) throws Exception {
        return new URL(url).openStream().readAllBytes();
    }

    static void stopAnswering() throws Exception {
        // Port 0 gets a free port. The socket closes at the end of the block, leaving the proxy
        // pointing at a port nothing listens on.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    static MainPagerAdapter tabs(MainActivity main) {
        // The outer pager, with id content, holds the tabs; the home tab has its own inner pager,
        // with id container.
        return (MainPagerAdapter) ((ViewPager) main.findViewById(R.id.content)).getAdapter();
    }

    static PagedListFragment<?> homePage(MainActivity main, int page) {
        HomeTabFragment home = tabs(main).homeFragment;
        // Page 0 is the hottest list and page 1 the newest.
        return ((HomeTabFragment.HomePagerAdapter) ((ViewPager) home.getView().findViewById(R.id.container)).getAdapter()).fragments[page];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static ListView listView(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.list);
    }

    static BaseItemAdapter<?> items(Fragment fragment) {
        // The list's adapter is wrapped in a HeaderViewListAdapter because of its extra rows; the
        // items live in the wrapped adapter.
        return (BaseItemAdapter<?>) ((HeaderViewListAdapter) listView(fragment).getAdapter()).getWrappedAdapter();
    }

    static List<String> rows(Fragment fragment) {
        List<String> ids = new ArrayList<>();
        for (Object p : items(fragment).getItems()) {
            ids.add(((Picture) p).id);
        }
        return ids;
    }

    static String footer(Fragment fragment) {
        ListView view = listView(fragment);
        // The last position is the footer TextView.
        return ((TextView) view.getAdapter().getView(view.getCount() - 1, null, view)).getText().toString();
    }

    /** Scrolls to the last row and stops there. */
    void scrollToBottom(PagedListFragment<?> list) {
        ListView view = listView(list);
        // The count includes the footer, so count - 2 is the row just above it.
        view.setSelection(view.getCount() - 2);
        // 50 ms lets the selection settle before the fragment is told that scrolling stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Calling the listener directly stands for a fling ending at the bottom.
        list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Scrolls to the top and pulls the list down past the refresh distance, as a finger does. */
    void pull(PagedListFragment<?> list) {
        listView(list).setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View swipe = list.getView().findViewById(R.id.swiperefresh);
        // 200dp, well past the 130dp that BrowseRulesTest shows is enough to refresh.
        BrowseRulesTest.drag(swipe, 200 * swipe.getResources().getDisplayMetrics().density);
    }

    /** A tap on a link in the page, as the WebView reports it to its client. */
    static void tap(WebView web, String url) {
        // The hit test result marks the tap as an anchor before the client is asked to handle the
        // URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    static KeyEvent back() {
        // FLAG_TRACKING makes the event a tracked press, which Activity.onKeyUp needs before it
        // treats an up event as back.
        return new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING);
    }
}
