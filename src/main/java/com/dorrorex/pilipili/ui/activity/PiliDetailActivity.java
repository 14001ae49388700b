/*
 * Shows one pili through a PiliDetailFragment. The start variants put the id and optionally
 * comment ids, a message hash, a source list with position, and a topic-entry flag into the
 * intent. onCreate marks the linked message read, looks up the source list item for the from
 * button, filters comment ids against the saved ones, and asks the action manager to load the pili
 * through a PiliDetailListener. When another detail screen was on top of the application's stack,
 * that one is finished at the end, so detail screens replace each other instead of piling up.
 */
package com.dorrorex.pilipili.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.api2.PilipiliContentManager;
import com.dorrorex.pilipili.core.api2.TopicPiliListRequest;
import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.core.j.ActivityUtils;
import com.dorrorex.pilipili.ui.home.PiliDetailFragment;
import com.dorrorex.pilipili.ui.util.EventTracker;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PiliDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passes only the id, so listItem stays null and the from button does nothing.
     */
    public static void start(Context context, Picture pic) {

        Intent intent = new Intent(context, PiliDetailActivity.class);

        intent.putExtra("PILI_ID", pic.id);

        context.startActivity(intent);
    }

    public static void start(Context context, String piliId, String... commentId) {
        Intent intent = new Intent(context, PiliDetailActivity.class);
        intent.putExtra("PILI_ID", piliId);
        intent.putExtra("COMMENT_IDS", commentId);
        context.startActivity(intent);
    }

    public static void startWithHash(Context context, String piliId,String hash, String... commentId) {
        Intent intent = new Intent(context, PiliDetailActivity.class);
        intent.putExtra("PILI_ID", piliId);
        intent.putExtra("COMMENT_IDS", commentId);
        intent.putExtra("msg_hash", hash);
        context.startActivity(intent);
    }

    /**
     * listname codes follow findItem: -3 is the user's list, -2 latest, -1 hottest, and a positive
     * value is a topic id; 0 means no list.
     */
    public static void startInList(Context context, String piliId, int listname, int position, boolean noTopicEntry) {

        Intent intent = new Intent(context, PiliDetailActivity.class);

        intent.putExtra("PILI_ID", piliId);
        intent.putExtra("LISTNAME", listname);
        intent.putExtra("POSITION", position);
        intent.putExtra("NO_TOPIC_ENTRY", noTopicEntry);

        context.startActivity(intent);
    }

    public static void startAt(Context context, String piliId, int listname, int position) {

        Intent intent = new Intent(context, PiliDetailActivity.class);

        intent.putExtra("PILI_ID", piliId);
        intent.putExtra("LISTNAME", listname);
        intent.putExtra("POSITION", position);

        context.startActivity(intent);
    }

    /**
     * Maps a list code and position to a shared list item. For example, 42 looks up the topic
     * loader for "42". It returns null for code 0, codes below -3, a topic with no loader, or a
     * position past the list's end.
     */
    public static Picture findItem(int listName, int position) {

        Picture item = null;

        PilipiliContentManager manager = CoreManager.getInstance().getContentManager();

        switch (listName) {
        case -3:
            // Reads are taken under each list's own lock since the lists are shared; an
            // out-of-range position (the list shrank after the tap) gives null.
            synchronized (manager.userPiliList.lock) {
                item = position < manager.userPiliList.items.size() ? manager.userPiliList.items.get(position) : null;
            }
            break;
        case -2:
            synchronized (manager.latestList.lock) {
                item = position < manager.latestList.items.size() ? manager.latestList.items.get(position) : null;
            }
            break;
        case -1:
            synchronized (manager.hotestList.lock) {
                item = position < manager.hotestList.items.size() ? manager.hotestList.items.get(position) : null;
            }
            break;
        default:

            if (listName > 0) {
                TopicPiliListRequest piliList = manager.getTopicLoader(String.valueOf(listName));

                if (piliList != null) {
                    synchronized (piliList.lock) {
                        item = position < piliList.items.size() ? piliList.items.get(position) : null;
                    }
                }
            }

            break;
        }

        return item;
    }

    PiliDetailFragment detailFragment;

    Picture listItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Activity another = null;

        // Finds a detail screen sitting on top of the application's stack while this new one is
        // not yet the top activity; it is finished only after this one is set up.
        if (!ActivityUtils.isTopActivity(this) && PiliApplication.activityStack.size() > 0 && PiliApplication.activityStack.peek() instanceof PiliDetailActivity) {
            another = PiliApplication.activityStack.peek();
        }

        // No fragment is restored from saved state: the restored detail would have no pili.
        super.onCreate(null);

        CoreManager.getInstance().getMessageStore().markReadFromIntent(getIntent());

        setContentView(R.layout.activity_pili_single);

        findViewById(R.id.back).setOnClickListener(this);
        // The from button is hidden only when NO_TOPIC_ENTRY is true, which only startInList sets.
        findViewById(R.id.from).setVisibility(getIntent().getBooleanExtra("NO_TOPIC_ENTRY", false) ? View.GONE : View.VISIBLE);

        // A missing LISTNAME reads as 0, and then no list lookup happens.
        if (getIntent().getIntExtra("LISTNAME", 0) != 0) {
            listItem = findItem(getIntent().getIntExtra("LISTNAME", 0), getIntent().getIntExtra("POSITION", 0));
        }

        detailFragment = new PiliDetailFragment();

        String piliId = getIntent().getStringExtra("PILI_ID");

        // When the starter put no COMMENT_IDS, this is null; the filter below then also returns
        // null.
        String[] commentIds = getIntent().getExtras().getStringArray("COMMENT_IDS");

        // New ids are set against the saved ones, and only a non-empty result is added to the saved
        // ids.
        commentIds = symmetricDifference(commentIds, CoreManager.getInstance().getPrefs().getComments());

        if (commentIds != null && commentIds.length > 0) {

            CoreManager.getInstance().getPrefs().addComments(commentIds);
        }

        // The listener gets the filtered ids, not the ones from the intent.
        CoreManager.getInstance().getActionManager().getPili(new PiliDetailListener(this, commentIds), piliId);

        if (another != null) {
            another.finish();
        }
    }

    /**
     * Returns ids found in exactly one of the two arrays, without repeats. For {a,b} and {b,c} the
     * result is {a,c}. A null first array yields null; a null second array returns the first
     * unchanged.
     */
    public static String[] symmetricDifference(String[] ids1, String[] ids2) {

        if (ids1 == null) {
            return null;
        }

        if (ids2 == null) {
            return ids1;
        }

        List<String> set1 = new LinkedList<String>();
        List<String> dup = new LinkedList<String>();

        // Makes ids2 the shorter array; on equal length the arrays are swapped anyway. The shorter
        // array's ids come first in the result. For {a,b} and {b,c}: ids2 becomes {a,b} and set1
        // starts as [a,b]; b is removed and c added, giving [a,c].
        if (ids1.length <= ids2.length) {
            String[] t = ids2;
            ids2 = ids1;
            ids1 = t;
        }

        for (String id2 : ids2) {
            if (!set1.contains(id2)) {
                set1.add(id2);
            }
        }

        // ids present in both arrays are dropped; an id repeated within one array is kept once
        for (String id1 : ids1) {
            // Membership is checked against the whole shorter array, not against set1, so a shared
            // id is removed even after it appears more than once.
            if (Arrays.asList(ids2).contains(id1)) {
                dup.add(id1);
                set1.remove(id1);
            } else if (!set1.contains(id1)) {
                set1.add(id1);
            }
        }

        // When every id is shared, the result is an empty array, not null, and the caller's length
        // check skips saving.
        return set1.toArray(new String[0]);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.back:
            onBackPressed();
            break;
        case R.id.from:

            // Works only when a source list item was found; it opens that item's topic list and
            // closes this screen.
            if (listItem != null) {

                PiliListActivity.start(this, String.valueOf(listItem.topicId), listItem.topicName);

                EventTracker.trackTopicPage(this, "从详情页点击进频道项", listItem.topicName);

                finish();
            }

            break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open comment first.
            if (detailFragment.dismissComment()) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // When this is the only activity on the application's stack, the home screen is started
        // first, so back lands on it instead of leaving the app.
        if (PiliApplication.activityStack.size() == 1) {
            MainActivity.start(this);
        }

        super.onBackPressed();
    }
}
