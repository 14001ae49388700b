/*
 * Lists the pilis of one topic. It builds a Topic from the TOPIC_ID and TOPIC_TITLE extras, adds a
 * new TopicFragment for it into the container, and acts as that fragment's TabBarCallback by
 * hiding and showing the publish button. Publish opens the composer for this topic after a login
 * check, and the back key first closes an open comment in the list.
 */
package com.dorrorex.pilipili.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.model.Topic;
import com.dorrorex.pilipili.ui.home.TopicFragment;
import com.dorrorex.pilipili.ui.home.TabFragment;
import com.dorrorex.pilipili.ui.util.EventTracker;

public class PiliListActivity extends BaseActivity implements View.OnClickListener, TabFragment.TabBarCallback {

    private Topic topic;
    private View publishButton;
    private TopicFragment listFragment;

    public static void start(Context context, String id, String topicTitle) {
        Intent intent = new Intent(context, PiliListActivity.class);
        intent.putExtra("TOPIC_ID", id);
        intent.putExtra("TOPIC_TITLE", topicTitle);
        context.startActivity(intent);
    }

    /**
     * Passes only the topic's id and title; other Topic fields are not sent.
     */
    public static void start(Context context, Topic topic) {
        start(context, topic.id, topic.title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored from saved state: the restored list would have no topic.
        super.onCreate(null);

        CoreManager.getInstance().getMessageStore().markReadFromIntent(getIntent());

        setContentView(R.layout.activity_pili_list);

        Intent intent = getIntent();

        // The Topic holds only the id and title from the intent.
        topic = new Topic();
        topic.id = intent.getStringExtra("TOPIC_ID");
        topic.title = intent.getStringExtra("TOPIC_TITLE");

        publishButton = findViewById(R.id.publish);
        publishButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        ((TextView) findViewById(R.id.title_text)).setText(topic.title);

        listFragment = new TopicFragment();
        listFragment.setTopic(topic);
        listFragment.setTabBarCallback(this);

        // A new fragment is added on every create; super received null state, so no restored copy
        // is added as well.
        getSupportFragmentManager().beginTransaction().add(R.id.container, listFragment).commit();

        // The intro opens on top whenever this preference is true; this method does not change it.
        if (CoreManager.getInstance().getPrefs().isFirstRunShowIntro()) {
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.back:
            finish();
            break;

        case R.id.publish:

            if (CoreManager.getInstance().getPassportManager().checkLogin(this)) {

                EventTracker.trackTakePic(this, "在Pili列表中，点击发布Pili的按钮");

                // Starts the composer without a request code, so no result comes back here.
                PublishPiliActivity.start(this, topic.id, topic.title);
            }

            break;

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && listFragment.dismissComment()) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Here the callback's tab bar is the publish button alone.
     */
    @Override
    public void hideTabs() {
        publishButton.setVisibility(View.GONE);
    }

    @Override
    public void showTabs() {
        publishButton.setVisibility(View.VISIBLE);
    }
}
