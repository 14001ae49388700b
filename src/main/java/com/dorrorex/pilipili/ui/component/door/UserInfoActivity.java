/*
 * Post-registration step where the user may choose an avatar before reaching the main screen.
 * Tapping the image starts PhotoCropperActivity; its result supplies a file path that is decoded
 * for preview and remembered. Confirming uploads the avatar only when one was chosen, and
 * otherwise acts like skip. Skip and back both start MainActivity and close this screen.
 */
package com.dorrorex.pilipili.ui.component.door;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.ui.activity.BaseActivity;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.component.photopicker.PhotoCropperActivity;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private boolean avatarChanged = false;
    private String avatarPath = null;

    private ImageView avatarView;

    public static void start(Context context, String nickname) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("nickname", nickname);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_info);
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.headicon);
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                submit();
                break;
            case R.id.skip:
                onBackPressed();
                break;
            case R.id.headicon:
                PhotoCropperActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        MainActivity.start(this);
        finish();
    }

    /**
     * Without a new avatar nothing is sent and the user goes straight on. With one, the stored
     * path is uploaded and the reply goes to UploadHeadIconCallback.
     */
    public void submit() {
        if (avatarChanged) {
            LoadingDialog.show(this);
            CoreManager.getInstance().getPassportManager().changeHeadIcon(new UploadHeadIconCallback(this), avatarPath);
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 1 / result code 1: the cropped avatar path comes back in "data"
        if (requestCode == PhotoCropperActivity.REQUEST_PICK && resultCode == PhotoCropperActivity.REQUEST_PICK) {
            // The full file is decoded for preview. A path that cannot be decoded gives a null
            // bitmap, which clears the image. avatarChanged is set only here, so submit uploads
            // only after a matching crop result.
            avatarPath = data.getStringExtra("data");
            Bitmap bmp = BitmapFactory.decodeFile(avatarPath);
            avatarView.setImageBitmap(bmp);
            avatarChanged = true;
        }
    }
}
