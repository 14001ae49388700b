/*
 * Runs the feedback screen. On creation it builds the n agent and takes its conversation from b(),
 * then attaches a contact map for the signed-in user, or a guest placeholder with the app's device
 * id. sendFeedback hands non-empty input to the conversation, registers a FeedbackReplyListener
 * through fetchReplies, shows a toast and closes the screen. The back button and finish(View) both
 * close the screen, and a drop in the height of the root ResizeLayout hides the hint text.
 */
package com.dorrorex.pilipili.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorex.pilipili.PiliApplication;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.model.UserProfile;
import com.dorrorex.pilipili.ui.activity.BaseActivity;
import com.dorrorex.pilipili.ui.util.Logger;
import com.dorrorex.pilipili.ui.widget.ResizeLayout;
import com.umeng.b.a.g;
import com.umeng.b.n;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,ResizeLayout.SizeChangeListener {
    private n feedbackAgent;
    private com.umeng.b.a.b conversation;

    private ResizeLayout resizeLayout;
    private TextView hintText;
    private EditText feedbackInput;
    private LinearLayout optionsLayout;
    private ImageView faceImage;

    public static void start(Context context){
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        initViews();

        feedbackAgent = new n(this);
        // The conversation is taken once here; fetchReplies and sendFeedback use it, so both
        // depend on onCreate having run first.
        conversation = feedbackAgent.b();

        com.umeng.b.a.g userProfile = new g();

        Map<String, String> contact = new HashMap<>();
        UserProfile profile = CoreManager.getInstance().getPrefs().getUser();
        // With no stored profile, id and name get the same guest string and deviceId comes from
        // PiliApplication; with a profile, the deviceId entry holds profile.name.
        if (null == profile) {
            contact.put("userid", "游客");
            contact.put("username", "游客");
            contact.put("deviceId", PiliApplication.deviceId);
        } else {
            contact.put("userid", profile.id);
            contact.put("username", profile.aliasName);
            contact.put("deviceId", profile.name);
        }

        userProfile.a(contact);
        feedbackAgent.a(userProfile);

        // Only the back button is wired in code; sendFeedback(View) and finish(View) take a View,
        // the form Android expects for handlers named in a layout's onClick attribute.
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void initViews(){
        resizeLayout = (ResizeLayout)findViewById(R.id.content_view);
        hintText = (TextView)findViewById(R.id.hint_text);
        feedbackInput = (EditText)findViewById(R.id.feedback_input);
        optionsLayout = (LinearLayout)findViewById(R.id.options);
        faceImage = (ImageView)findViewById(R.id.face_cry);
        resizeLayout.setSizeListener(this);
    }

    void fetchReplies() {
        conversation.a(new FeedbackReplyListener(this));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void sendFeedback(View view){
        String content = ((EditText) findViewById(R.id.feedback_input)).getEditableText().toString();

        Logger.logDebug("content:" + content);

        // isEmpty is true only for null or zero length, so input made only of spaces is still
        // sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "反馈内容不能为空喔 ～", Toast.LENGTH_SHORT).show();
        } else {
            conversation.a(content);
            fetchReplies();
            Toast.makeText(this, "您的意见以送达Pilipili总部", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    public void finish(View view){
        finish();
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.logDebug("onSizeChanged");
        // A drop in height hides the hint. INVISIBLE keeps its space, so the rest of the layout
        // does not shift. Going from 1800 to 1000 pixels hides it, and going back to 1800 shows it
        // again.
        if (h < oldh ){
            hintText.setVisibility(View.INVISIBLE);
        }else {
            hintText.setVisibility(View.VISIBLE);
        }
    }
}
