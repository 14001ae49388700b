/*
 * Drives the profile screens end to end for a freshly signed-up user. A cropped picture handed
 * back to the edit screen must be uploaded, stored as the user's head image URL in both the live
 * session and the saved prefs, and shown. A nickname change must refuse blank and already-used
 * names, and an accepted name must reach the edit screen, the prefs and the feedback contact. Both
 * tests reach the edit screen through editProfile, which signs up and then follows the screens the
 * main activity starts.
 */
package com.dorrorex.pilipili;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrorex.pilipili.ui.activity.ChangeUserNameActivity;
import com.dorrorex.pilipili.ui.activity.EditProfileActivity;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.activity.SettingsActivity;
import com.dorrorex.pilipili.ui.component.photopicker.PhotoCropperActivity;
import com.dorrorex.pilipili.ui.feedback.FeedbackActivity;
import com.umeng.b.n;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestCase {

    /** Signs up, opens the personal tab and its edit button. */
    private EditProfileActivity editProfile(String mobile, String nickname) throws Exception {
        MainActivity main = signUp(mobile, nickname);
        ((ViewPager) main.findViewById(R.id.content)).setCurrentItem(3, false);
        idle();
        main.findViewById(R.id.edit).performClick();
        return follow(EditProfileActivity.class);
    }

    @Test
    public void theCroppedAvatarIsUploadedShownAndKept() throws Exception {
        EditProfileActivity edit = editProfile("13950000101", "e101");
        ImageView icon = (ImageView) edit.findViewById(R.id.personal_head_icon);
        // Kept to compare by identity later: the icon only counts as refreshed once a different
        // Drawable object has been set on it.
        Drawable before = icon.getDrawable();
        edit.findViewById(R.id.changeheadicon).performClick();
        Intent cropper = nextStarted();
        assertEquals(PhotoCropperActivity.class.getName(), cropper.getComponent().getClassName());

        // The test writes a real 40x40 JPEG to the cache dir as the cropper's output and returns
        // its path in the "data" extra; REQUEST_PICK goes in the result-code slot of
        // receiveResult.
        File cropped = new File(edit.getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(edit).receiveResult(cropper, PhotoCropperActivity.REQUEST_PICK,
                new Intent().putExtra("data", cropped.getPath()));
        // The upload finishes asynchronously, so the test polls until the session user's head
        // image URL points at the stub server's files; the same URL must then be in the saved
        // prefs.
        waitFor(() -> core().getPassportManager().currentUser.headImageUrl.startsWith(ApiServer.FILES_URL));
        String url = core().getPassportManager().currentUser.headImageUrl;
        assertEquals(url, core().getPrefs().getUser().headImageUrl);
        waitFor(() -> icon.getDrawable() != before); // the uploaded picture, loaded from the server
    }

    @Test
    public void aNicknameIsRefusedEmptyOrTakenAndOnSuccessShownKeptAndSentWithFeedback() throws Exception {
        // Signs up a first user whose nickname e201 is offered again later, so that name is
        // already taken when the second user, e202, tries it.
        signUp("13950000201", "e201");
        EditProfileActivity edit = editProfile("13950000202", "e202");
        edit.findViewById(R.id.changename).performClick();
        Intent started = nextStarted();
        ChangeUserNameActivity change = start(ChangeUserNameActivity.class, started);
        assertEquals("您现在的昵称：e202", ((TextView) change.findViewById(R.id.text)).getText().toString());

        // Whitespace-only input counts as empty, and the refusal is synchronous, so the toast is
        // read without waiting.
        type(change, R.id.edit, "   ");
        change.findViewById(R.id.save).performClick();
        assertEquals("亲，还是写几个字吧", ShadowToast.getTextOfLatestToast());

        type(change, R.id.edit, "e201");
        change.findViewById(R.id.save).performClick();
        waitFor(() -> "亲，这名字被人取了~".equals(ShadowToast.getTextOfLatestToast()));
        // A taken name keeps the change screen open and leaves the session nickname at e202.
        assertFalse(change.isFinishing());
        assertEquals("e202", core().getPassportManager().currentUser.aliasName);

        type(change, R.id.edit, "e203");
        change.findViewById(R.id.save).performClick();
        waitFor(change::isFinishing);
        assertEquals("修改成功~", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // Robolectric does not bring the edit screen back to the foreground when the change screen
        // finishes, so it is resumed by hand; the nickname label must show the new name after that
        // resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(edit);
        assertEquals("e203", ((TextView) edit.findViewById(R.id.personal_nick_name)).getText().toString());
        assertEquals("e203", core().getPrefs().getUser().aliasName);

        // the feedback's contact is read from the kept user
        start(SettingsActivity.class).findViewById(R.id.feedback).performClick();
        follow(FeedbackActivity.class);
        assertEquals("e203", n.getUserInfo().getContact().get("username"));
    }
}
