package com.dorrorex.pilipili;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shares through Android's own share sheet. A share is first kept for its platform by share(), then
 * sent by authorize(); the platforms' own sign-in is a service the app does not have, so every
 * platform goes out as a plain text share.
 */
public class ShareHelper {

    public static final String shareTitle = "PiliPili";

    /** Request code of the started share, so onActivityResult knows its answer. */
    static final int REQUEST_SHARE = 0x5a;

    /**
     * At most one kept share per platform; a newer share() replaces the older one.
     */
    private final Map<SHARE_MEDIA, Intent> shares = new EnumMap<>(SHARE_MEDIA.class);
    /**
     * Platform whose share was started last. It is null while no share awaits an answer.
     */
    private SHARE_MEDIA sentPlatform;

    /**
     * The activity that shows the share sheet forwards its onActivityResult here.
     */
    public ShareHelper(Activity activity) {
    }

    /**
     * Keeps a share for the platform, replacing one kept before. The url is added to the text
     * only when the text does not already carry it. A plain text share carries no image, so
     * imageUrl is not sent.
     */
    public void share(SHARE_MEDIA platform, String title, String text, String url, String imageUrl) {
        // Text and url must be non-null, since String.contains throws on null.
        if (!text.contains(url)) {
            text = text + " " + url;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        shares.put(platform, intent);
    }

    /**
     * Sends the share kept for the platform from the given activity. Nothing happens when no
     * share is kept for it. There is no platform sign-in to force, so the flag changes nothing.
     */
    public void authorize(boolean force, Activity activity, SHARE_MEDIA platform) {
        Intent intent = shares.get(platform);
        if (intent == null) {
            return;
        }
        sentPlatform = platform;
        // A second send before the answer overwrites sentPlatform, so only the latest share is
        // forgotten.
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    /**
     * Forgets the share that was sent, whatever its answer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and so is an answer with nothing sent.
        if (requestCode == REQUEST_SHARE && sentPlatform != null) {
            shares.remove(sentPlatform);
            sentPlatform = null;
        }
    }
}
