/*
 * Shows a user's profile as a web page inside a BrowserView, titled with the user's name and with
 * back and add-friend buttons. start puts the id and name into the intent, and onCreate reads them
 * before building the views, since both the title and the page address use them. PersonUrlHandler
 * turns pilidetail links into the native detail screen and sends every other link to
 * RefreshUrlHandler. The back key first goes back in the browser's history.
 */
package com.dorrorex.pilipili.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.ui.component.browser.BrowserView;
import com.dorrorex.pilipili.ui.component.browser.RefreshUrlHandler;
import com.dorrorex.pilipili.ui.util.EventTracker;
import com.dorrorex.pilipili.ui.util.Logger;

public class PersonPageActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_PERSON_ID = "PERSON_ID";

    private static final String EXTRA_PERSON_NAME = "PERSON_NAME";

    public static void start(Context context, String userId, String userName) {
        Intent intent = new Intent(context, PersonPageActivity.class);
        intent.putExtra(EXTRA_PERSON_ID, userId);
        intent.putExtra(EXTRA_PERSON_NAME, userName);
        context.startActivity(intent);
    }

    private String personId;
    private String personName;

    private BrowserView browserView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before initViews, which reads personId and personName.
        readArguments();

        initViews();
    }

    private void initViews() {

        setContentView(R.layout.activity_person_page);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_friend).setOnClickListener(this);

        ((TextView) findViewById(R.id.title_text)).setText(personName);

        browserView = (BrowserView) findViewById(R.id.browser_view);
        // The user id is put into the profile path as is, through %s.
        browserView.loadNewPage(String.format("http://www.photo-app.example/profile/%s", personId));
        browserView.setUrlTools(new PersonUrlHandler());
    }

    private void readArguments() {
        personId = getIntent().getStringExtra(EXTRA_PERSON_ID);
        personName = getIntent().getStringExtra(EXTRA_PERSON_NAME);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.back:

            finish();

            break;

        case R.id.add_friend:

            // Add-friend only records the event and shows a feature-coming message.
            EventTracker.trackAddFriend(this);

            Toast.makeText(this, getString(R.string.msg_feature_comming), Toast.LENGTH_SHORT).show();

            break;

        default:
            break;
        }
    }

    /**
     * Reads the inherited parsedUrl. For the pilidetail action it takes the id parameter, opens
     * the detail screen and returns true to mark the link handled. Anything else, including a null
     * parsedUrl, goes to the parent handler.
     */
    class PersonUrlHandler extends RefreshUrlHandler {

        @Override
        public boolean handle(BrowserView view) {

            if (parsedUrl != null) {

                Logger.logDebug("action:" + parsedUrl.getAction());

                if (parsedUrl.getAction().equals("pilidetail")) {
                    // If the link has no id parameter, null is passed to the detail screen.
                    String id = (String) parsedUrl.getParams().get("id");

                    openPiliDetail(id);

                    return true;
                }
            }

            return super.handle(view);
        }
    }

    private void openPiliDetail(String id) {
        PiliDetailActivity.start(this, id);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean handled = false;

        // Back returns true when the browser could step back in its history; otherwise the default
        // handling runs and normally closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            handled = browserView.goBack();
        }

        if (!handled) {
            return super.onKeyUp(keyCode, event);
        } else {
            return handled;
        }
    }
}
