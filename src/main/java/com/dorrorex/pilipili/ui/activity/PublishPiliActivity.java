/*
 * Reads TOPIC_ID and opens the cropper as soon as the screen is created. Result code 1 brings back
 * an image path in the "data" extra, and any other result closes the screen. Publish needs
 * non-empty text; it shows a loading dialog, reads only the image's size, and passes topic, path,
 * text and size to publishPili with a PublishPiliListener. Every resume and every activity result
 * focus the text box and schedule the keyboard 500 ms later.
 */
package com.dorrorex.pilipili.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.component.photopicker.PhotoCropperActivity;
import com.dorrorex.pilipili.ui.util.EventTracker;
import com.dorrorex.pilipili.ui.util.Logger;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

import java.util.Timer;

/**
 * Composes a new Pili: the cropper opens on create to pick the image, then text and the image are
 * sent to the action manager.
 */
public class PublishPiliActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context, String topicId, String topicName) {
        Intent intent = new Intent(context, PublishPiliActivity.class);
        intent.putExtra("TOPIC_ID", topicId);
        intent.putExtra("TOPIC_NAME", topicName);
        context.startActivity(intent);
    }

    /**
     * The request code comes back to the caller's onActivityResult; MainActivity passes 1.
     */
    public static void startForResult(Activity context, String topicId, String topicName, int requestCode) {
        Intent intent = new Intent(context, PublishPiliActivity.class);
        intent.putExtra("TOPIC_ID", topicId);
        intent.putExtra("TOPIC_NAME", topicName);
        context.startActivityForResult(intent, requestCode);
    }

    TextView wordCount;
    EditText editText;
    private String imagePath;

    private ImageView picView;
    private int pendingFlag;
    private int pendingCount;
    private String pictureSource = "take_pic";

    String topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_pili);

        topicId = getIntent().getStringExtra("TOPIC_ID");

        initViews();

        openCropper();
    }

    private void initViews() {

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.publish).setOnClickListener(this);
        findViewById(R.id.topic).setOnClickListener(this);

        wordCount = (TextView) findViewById(R.id.wordcount);
        // The word count starts at 0 through the num_word format string.
        wordCount.setText(getResources().getString(R.string.num_word, 0));

        ((TextView) findViewById(R.id.topic_name)).setText(getIntent().getStringExtra("TOPIC_NAME"));

        picView = (ImageView) findViewById(R.id.pic);

        editText = (EditText) findViewById(R.id.text);
        editText.addTextChangedListener(new WordCountWatcher(this));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.back:
            finish();
            break;

        case R.id.publish:

            // Only exactly empty text is rejected; text of spaces alone passes.
            if (editText.getText().toString().equals("")) {

                Toast.makeText(this, "还是说点什么吧~", Toast.LENGTH_SHORT).show();

                return;
            }

            LoadingDialog.show(this);

            BitmapFactory.Options op = new BitmapFactory.Options();

            // With inJustDecodeBounds set, decodeFile builds no bitmap and only fills outWidth and
            // outHeight, which become the size sent with the post.
            op.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(imagePath, op);

            CoreManager.getInstance().getActionManager().publishPili(new PublishPiliListener(this), topicId, imagePath, editText.getText().toString(), op.outWidth, op.outHeight);

            break;

        case R.id.topic:
            Toast.makeText(this, R.string.msg_feature_comming, Toast.LENGTH_SHORT).show();
            EventTracker.trackReselectTopic(this);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Focus is requested for every result, before the request code is checked.
        requestInputFocus();

        if (requestCode == PhotoCropperActivity.REQUEST_PICK) {
            // The cropper signals a picked image with 1 rather than RESULT_OK. Any other code,
            // such as leaving the cropper, closes this screen, since there is no image to publish.
            if (resultCode == 1) {

                imagePath = data.getStringExtra("data");

                // The chosen file is decoded at full size for the preview.
                Bitmap bm = BitmapFactory.decodeFile(imagePath);

                picView.setImageBitmap(bm);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.logDebug("onResume");

        requestInputFocus();
    }

    private void requestInputFocus() {

        editText.requestFocus();

        // Each call creates a new Timer whose task runs 500 ms later on the Timer's own thread.
        new Timer().schedule(new KeyboardShowTask(this), 500);
    }

    /**
     * Called once from onCreate; its result arrives in onActivityResult under REQUEST_PICK.
     */
    private void openCropper() {

        PhotoCropperActivity.start(this);
    }
}
