/*
 * Exercises photo publishing against Robolectric's fake media store. The composer starts the
 * cropper and the cropper starts the picker, and each result is handed back down that chain.
 * Gallery photos come from galleryPhoto, and camera photos are written by the test to the camera
 * intent's output path. crop confirms the crop and checks that the composer received a JPEG and
 * shows it. The tests cover publishing to the newest page and to a topic, recreation of the picker
 * and the cropper, an unreadable photo, guests, cancelling, empty text and a network failure.
 */
package com.dorrorex.pilipili;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorex.pilipili.core.model.Picture;
import com.dorrorex.pilipili.ui.activity.MainActivity;
import com.dorrorex.pilipili.ui.activity.PiliListActivity;
import com.dorrorex.pilipili.ui.activity.PublishPiliActivity;
import com.dorrorex.pilipili.ui.adapter.MainPagerAdapter;
import com.dorrorex.pilipili.ui.component.door.DoorActivity;
import com.dorrorex.pilipili.ui.component.photopicker.PhotoCropperActivity;
import com.dorrorex.pilipili.ui.component.photopicker.PhotoPickerActivity;
import com.dorrorex.pilipili.ui.home.NewTabFragment;
import com.dorrorex.pilipili.ui.home.TopicFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishPiliTest extends AppTestCase {

    /**
     * Registers Robolectric's fake media provider under the MediaStore authority before each test,
     * so galleryPhoto's insert and the picker's album queries have a provider to talk to.
     */
    @Before
    public void gallery() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void publishAnAlbumPhotoFromTheMainScreenShowsItOnTheNewestPage() throws Exception {
        // The photo is put into the gallery before the picker starts, so its album list finds
        // exactly one album.
        String photo = galleryPhoto("Camera", "sunset.jpg");
        MainActivity main = signUp("13940000001", "dora1");
        // The publish button opens the composer, which at once opens the cropper, which at once
        // opens the picker; each follow takes the next started screen in that order.
        main.findViewById(R.id.publish).performClick();
        PublishPiliActivity publish = follow(PublishPiliActivity.class);
        PhotoCropperActivity cropper = follow(PhotoCropperActivity.class);
        PhotoPickerActivity picker = follow(PhotoPickerActivity.class);

        ListView albums = (ListView) picker.findViewById(R.id.list);
        // Albums load asynchronously, so the test waits for the one album before clicking it; the
        // grid then holds only the single photo.
        waitFor(() -> albums.getCount() == 1);
        click(albums, 0);
        AdapterView<?> photos = (AdapterView<?>) picker.findViewById(R.id.grid);
        assertEquals(1, photos.getCount());
        click(photos, 0);
        // The picker returns the photo's file path in the "data" extra, and it must be the same
        // path galleryPhoto wrote.
        assertEquals(photo, shadowOf(picker).getResultIntent().getStringExtra("data"));
        back(picker, cropper);
        crop(cropper, publish);

        type(publish, R.id.text, "海边的晚霞");
        // The count is in characters typed, so the five Chinese characters give "5 字".
        assertEquals("5 字", ((TextView) publish.findViewById(R.id.wordcount)).getText().toString());
        publish.findViewById(R.id.publish).performClick();
        waitFor(publish::isFinishing);
        back(publish, main);

        ViewPager tabs = (ViewPager) main.findViewById(R.id.content);
        // After publishing, the main screen is on its first tab with the home pager on page 1, and
        // that page's NewTabFragment list has the new picture at its head.
        assertEquals(0, tabs.getCurrentItem());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        Picture head = (Picture) shownList(((MainPagerAdapter) tabs.getAdapter()).homeFragment, NewTabFragment.class).getItemAtPosition(0);
        assertEquals("海边的晚霞", head.description);
        // A picture published from the main screen carries topic id 0.
        assertEquals(0, head.topicId);
        // The cropped size is bounded by the 80x60 JPEG the gallery photo was made from, and
        // neither side may be zero.
        assertTrue(head.imageWidth > 0 && head.imageWidth <= 80 && head.imageHeight > 0 && head.imageHeight <= 60);
    }

    @Test
    public void publishAPhotoTakenWithTheCameraFromATopicPutsItAtTheHeadOfThatTopic() throws Exception {
        signUp("13940000002", "dora2");
        // Opens topic 1, named 萌宠; its publish button must carry that name into the composer.
        PiliListActivity topic = start(PiliListActivity.class, topicIntent());
        topic.findViewById(R.id.publish).performClick();
        PublishPiliActivity publish = follow(PublishPiliActivity.class);
        assertEquals("萌宠", ((TextView) publish.findViewById(R.id.topic_name)).getText().toString());
        PhotoCropperActivity cropper = follow(PhotoCropperActivity.class);
        PhotoPickerActivity picker = follow(PhotoPickerActivity.class);
        // After the capture click the test returns to the cropper, and only then reads the camera
        // intent that was started.
        picker.findViewById(R.id.capture).performClick();
        back(picker, cropper);

        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is expected to write to EXTRA_OUTPUT, so the test writes the JPEG to that
        // file path itself and reports RESULT_OK with no data Intent.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            jpeg(out);
        }
        shadowOf(cropper).receiveResult(camera, Activity.RESULT_OK, null);
        crop(cropper, publish);

        type(publish, R.id.text, "我家的猫");
        publish.findViewById(R.id.publish).performClick();
        waitFor(publish::isFinishing);
        back(publish, topic);
        Picture head = (Picture) shownList(topic, TopicFragment.class).getItemAtPosition(0);
        assertEquals("我家的猫", head.description);
        // Published from topic 1, the picture carries topic id 1 and heads that topic's shown
        // list.
        assertEquals(1, head.topicId);
    }

    @Test
    public void thePickerAndTheCropperKeepTheirPlaceAndPhotoWhenRecreated() throws Exception {
        String photo = galleryPhoto("Camera", "tree.jpg");
        PublishPiliActivity publish = start(PublishPiliActivity.class, composerIntent());
        PhotoCropperActivity cropper = follow(PhotoCropperActivity.class);
        // The picker is recreated right away, and after recreation its container must still hold
        // exactly one child.
        PhotoPickerActivity picker = recreate(follow(PhotoPickerActivity.class));
        assertEquals(1, ((android.view.ViewGroup) picker.findViewById(R.id.container)).getChildCount());
        ListView albums = (ListView) picker.findViewById(R.id.list);
        waitFor(() -> albums.getCount() == 1);
        click(albums, 0);
        click((AdapterView<?>) picker.findViewById(R.id.grid), 0);
        assertEquals(photo, shadowOf(picker).getResultIntent().getStringExtra("data"));
        back(picker, cropper);
        // Recreating the cropper after it received the photo must not start the picker again, and
        // the crop that follows must still use the picked photo.
        cropper = recreate(cropper);
        assertEquals(null, nextStarted());
        crop(cropper, publish);
    }

    @Test
    public void aCropperRecreatedWhileTheCameraRunsTakesItsPhoto() throws Exception {
        PublishPiliActivity publish = start(PublishPiliActivity.class, composerIntent());
        PhotoCropperActivity cropper = follow(PhotoCropperActivity.class);
        PhotoPickerActivity picker = follow(PhotoPickerActivity.class);
        picker.findViewById(R.id.capture).performClick();
        back(picker, cropper);
        // The camera's output path is taken before recreation, because the recreated cropper must
        // not start the camera or the picker again.
        Uri output = nextStarted().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        cropper = recreate(cropper);
        assertEquals(null, nextStarted());
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            jpeg(out);
        }
        // The camera result reaches the recreated cropper with request code 2. A further
        // recreation before cropping checks that the photo survives that too.
        shadowOf(cropper).callOnActivityResult(2, Activity.RESULT_OK, null);
        crop(recreate(cropper), publish);
    }

    @Test
    public void aGalleryPhotoThatCannotBeReadClosesTheCropperWithItsToast() throws Exception {
        // a turned photo whose picture is lost: only its EXIF header ("rotate 90") is left
        Files.write(Paths.get(galleryPhoto("Camera", "broken.webp")), new byte[] {'R', 'I', 'F', 'F', 56, 0, 0, 0,
                'W', 'E', 'B', 'P', 'V', 'P', '8', 'X', 10, 0, 0, 0, 8, 0, 0, 0, 79, 0, 0, 59, 0, 0,
                'E', 'X', 'I', 'F', 26, 0, 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0});
        // With invalid image data refused, Robolectric's BitmapFactory fails to decode these bytes
        // instead of returning a placeholder bitmap, which sends the cropper down its failure
        // path.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        PublishPiliActivity publish = start(PublishPiliActivity.class, composerIntent());
        PhotoCropperActivity cropper = follow(PhotoCropperActivity.class);
        PhotoPickerActivity picker = follow(PhotoPickerActivity.class);
        ListView albums = (ListView) picker.findViewById(R.id.list);
        waitFor(() -> albums.getCount() == 1);
        click(albums, 0);
        click((AdapterView<?>) picker.findViewById(R.id.grid), 0);
        back(picker, cropper);
        // The failure shows its toast and finishes the cropper as soon as the picked path comes
        // back.
        assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast());
        assertTrue(cropper.isFinishing());
    }

    @Test
    public void aGuestIsSentToTheDoorFromBothPublishButtons() {
        // A guest pressing publish on the main screen or on a topic screen is sent to the door
        // screen; skipIntro passes over the intro that may be started first.
        start(MainActivity.class).findViewById(R.id.publish).performClick();
        assertEquals(DoorActivity.class.getName(), skipIntro().getComponent().getClassName());
        start(PiliListActivity.class, topicIntent()).findViewById(R.id.publish).performClick();
        assertEquals(DoorActivity.class.getName(), skipIntro().getComponent().getClassName());
    }

    @Test
    public void cancellingThePickerOrTheCropperClosesTheComposer() {
        PublishPiliActivity publish = start(PublishPiliActivity.class, composerIntent());
        PhotoCropperActivity cropper = follow(PhotoCropperActivity.class);
        PhotoPickerActivity picker = follow(PhotoPickerActivity.class);
        // The picker's back button, and in the second round the cropper's cancel button, must each
        // end with the composer finishing.
        picker.findViewById(R.id.back).performClick();
        back(picker, cropper);
        back(cropper, publish);
        assertTrue(publish.isFinishing());

        publish = start(PublishPiliActivity.class, composerIntent());
        cropper = follow(PhotoCropperActivity.class);
        follow(PhotoPickerActivity.class);
        cropper.findViewById(R.id.cancel).performClick();
        back(cropper, publish);
        assertTrue(publish.isFinishing());
    }

    @Test
    public void emptyTextIsRefusedAndTheTopicRowIsComingSoon() throws Exception {
        PublishPiliActivity publish = composerWithPhoto();
        TextView count = (TextView) publish.findViewById(R.id.wordcount);
        // The word count follows each edit and returns to 0 when the text is cleared.
        assertEquals("0 字", count.getText().toString());
        type(publish, R.id.text, "ab");
        assertEquals("2 字", count.getText().toString());
        type(publish, R.id.text, "");
        assertEquals("0 字", count.getText().toString());
        // Empty text is refused with a toast, and the topic row only toasts that the feature is
        // coming soon; the composer stays open through both.
        publish.findViewById(R.id.publish).performClick();
        assertEquals("还是说点什么吧~", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.topic).performClick();
        assertEquals("该功能即将上线，敬请期待", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void aFailedPublishKeepsTheScreenWithItsToast() throws Exception {
        signUp("13940000003", "dora3");
        PublishPiliActivity publish = composerWithPhoto();
        type(publish, R.id.text, "断网了");
        // The size of the newest list is noted so the test can show that the failed publish adds
        // nothing to it.
        int listed = core().getContentManager().latestList.items.size();
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there;
        // pointing http.proxyPort at it makes requests that use that proxy setting fail to
        // connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            publish.findViewById(R.id.publish).performClick();
            waitFor(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The old proxy port is restored in finally, so later tests get the old setting back
            // even if the wait times out.
            System.setProperty("http.proxyPort", port);
        }
        assertFalse(publish.isFinishing());
        assertEquals(listed, core().getContentManager().latestList.items.size());
    }

    /** Confirms the crop: the cropper saves the file and hands it back to the composer, which shows it. */
    private void crop(PhotoCropperActivity cropper, PublishPiliActivity publish) throws Exception {
        // The OK button saves the crop without blocking, so the test waits for the cropper to
        // finish before reading its result.
        cropper.findViewById(R.id.ok).performClick();
        waitFor(cropper::isFinishing);
        String cropped = shadowOf(cropper).getResultIntent().getStringExtra("data");
        byte[] head = new byte[2];
        try (java.io.InputStream in = new java.io.FileInputStream(cropped)) {
            assertEquals(2, in.read(head));
        }
        // A JPEG file starts with the bytes 0xFF 0xD8. Masking with 0xFF undoes Java's signed
        // bytes, so -1 and -40 become 0xFF and 0xD8, which combine to 0xFFD8.
        assertEquals("a JPEG", 0xFFD8, (head[0] & 0xFF) << 8 | head[1] & 0xFF);
        back(cropper, publish);
        // The composer must stay open and show the cropped picture.
        assertFalse(publish.isFinishing());
        assertNotNull(((ImageView) publish.findViewById(R.id.pic)).getDrawable());
    }

    /** The composer for topic 0 with a photo the cropper handed back. */
    private PublishPiliActivity composerWithPhoto() throws Exception {
        // Skips the picker: the result is set on the cropper directly, with REQUEST_PICK in the
        // result-code slot and the JPEG's path in "data", and the cropper is then finished so the
        // composer receives that result.
        PublishPiliActivity publish = start(PublishPiliActivity.class, composerIntent());
        PhotoCropperActivity cropper = follow(PhotoCropperActivity.class);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            jpeg(out);
        }
        cropper.setResult(PhotoCropperActivity.REQUEST_PICK, new Intent().putExtra("data", file.getPath()));
        cropper.finish();
        back(cropper, publish);
        return publish;
    }

    /**
     * Ids travel as strings; this composer intent is for topic 0.
     */
    private static Intent composerIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), PublishPiliActivity.class)
                .putExtra("TOPIC_ID", "0").putExtra("TOPIC_NAME", "Pili大杂烩");
    }

    /**
     * Topic 1 is titled 萌宠, and a composer opened from this screen must show that title.
     */
    private static Intent topicIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), PiliListActivity.class)
                .putExtra("TOPIC_ID", "1").putExtra("TOPIC_TITLE", "萌宠");
    }

    /** The next screen started, past the intro the first screens show. */
    private Intent skipIntro() {
        Intent next = nextStarted();
        // Only an IntroActivity is skipped; null or any other screen is returned as it is.
        return next != null && next.getComponent().getClassName().endsWith("IntroActivity") ? nextStarted() : next;
    }

    /** Puts a small real JPEG into the phone's gallery, in the album named, as a camera app stores it. */
    private static String galleryPhoto(String album, String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH and BUCKET_ID put the row in the named album, and deriving BUCKET_ID from
        // the album name's hashCode makes photos given the same album name share one bucket.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + album);
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(album.hashCode()));
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The provider assigns the file path in the _data column; the test reads it back, creates
        // its folders and writes the JPEG there, so the gallery row points at a real file.
        try (android.database.Cursor c = resolver.query(uri, new String[] {"_data"}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                jpeg(out);
            }
            return file.getPath();
        }
    }

    private static void jpeg(OutputStream out) {
        // Every test image is 80x60, filled with one solid colour and saved at quality 90; the
        // assertion fails the test if compression fails.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(250, 120, 40));
        assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
    }

    private void click(AdapterView<?> list, int position) {
        // Idling first lets the adapter lay out its children, since getChildAt only sees views
        // that exist; idling afterwards runs any work the click posted.
        idle();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The list of the shown fragment of that type among the fragments of the screen or tab. */
    private ListView shownList(Object host, Class<? extends Fragment> type) {
        // A tab fragment keeps its pages in its child fragment manager, and an activity keeps them
        // in its support fragment manager.
        android.support.v4.app.FragmentManager fragments = host instanceof Fragment
                ? ((Fragment) host).getChildFragmentManager() : ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager();
        for (Fragment fragment : fragments.getFragments()) {
            // Pager pages other than the current one can also be added and resumed, so the
            // user-visible hint picks the page that is on screen.
            if (type.isInstance(fragment) && fragment.isResumed() && fragment.getUserVisibleHint()) {
                return (ListView) fragment.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
