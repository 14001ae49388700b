/*
 * Bottom-sheet style screen for sharing a Picture to one of six social platforms. start puts the
 * Picture in the intent. onCreate reads it back, widens the window to full width at the bottom,
 * and wires the platform buttons. Each tap builds a share link from the picture's id and hands it
 * to ShareHelper. Activity results are passed to the same ShareHelper, so it must exist before any
 * result arrives.
 */
package com.dorrorex.pilipili.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.ShareHelper;
import com.dorrorex.pilipili.core.model.Picture;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SharePiliActivity extends BaseActivity implements
        OnClickListener {

    /**
     * The Picture goes into the intent as a Serializable under the "pili" key, which onCreate
     * reads back.
     */
    public static void start(Context context, Picture pili) {
        Intent intent = new Intent(context, SharePiliActivity.class);
        intent.putExtra("pili", pili);
        context.startActivity(intent);
    }

    /**
     * Set only in onCreate from the intent. onClick assumes it is non-null.
     */
    private Picture pili;
    private ShareHelper shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pili = (Picture) getIntent().getSerializableExtra("pili");

        setContentView(R.layout.dialog_share_new);
        // The window is made full width and pinned to the bottom, so the layout shows as a sheet
        // over the screen below.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        Window window = getWindow();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        
        findViewById(R.id.wxcircle).setOnClickListener(this);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.qqzone).setOnClickListener(this);
        
        findViewById(R.id.sina).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.renren).setOnClickListener(this);
        
        // Created last, after the views. Until then onActivityResult skips it through its null
        // check.
        shareHelper =  new ShareHelper(this);
    }

    @Override
    public void onClick(View v) {
        SHARE_MEDIA platform;
        switch (v.getId()) {
        case R.id.wxcircle:
            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
            break;
        case R.id.wechat:
            platform = SHARE_MEDIA.WEIXIN;
            break;
        case R.id.qqzone:
            platform = SHARE_MEDIA.QZONE;
            break;
        case R.id.sina:
            platform = SHARE_MEDIA.SINA;
            break;
        case R.id.qq:
            platform = SHARE_MEDIA.QQ;
            break;
        case R.id.renren:
            platform = SHARE_MEDIA.RENREN;
            break;
        // Clicks from any other view leave before a link is built.
        default:
            return;
        }
        // The link is the share path followed by the picture id; for example, id 42 gives the path
        // ending in /share/42.
        String url = "http://www.photo-share.example/share/" + pili.id;
        // The title, text with the link, link and image URL are set first. Authorization for the
        // chosen platform is requested afterwards with this activity as context.
        shareHelper.share(platform, ShareHelper.shareTitle, "快来看看我分享的Pili：" + url, url, pili.pictureUrl);
        shareHelper.authorize(false, this, platform);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that come in before onCreate has built the helper are not forwarded.
        if (shareHelper != null)
            shareHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
