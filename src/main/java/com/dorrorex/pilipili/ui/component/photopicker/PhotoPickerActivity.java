/*
 * Lets the user pick a photo by album, or ask for the camera instead. It first shows
 * AlbumListFragment. Choosing an album places that album's photos in AlbumPhotoFragment's
 * arguments and swaps the grid in on the back stack. Choosing a photo returns result 3 with its
 * path. The capture button returns result 9, which PhotoCropperActivity answers by starting the
 * camera.
 */
package com.dorrorex.pilipili.ui.component.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.model.Photo;
import com.dorrorex.pilipili.core.model.PhotoAlbum;

import java.util.ArrayList;

/**
 * 相册页面
 * 
 */
public class PhotoPickerActivity extends FragmentActivity implements View.OnClickListener, AlbumListFragment.OnAlbumSelectedListener, AlbumPhotoFragment.OnPhotoSelectedListener {

    private AlbumListFragment albumFragment;
    private AlbumPhotoFragment photoFragment;

    /**
     * The request code is PhotoCropperActivity.REQUEST_PICK, so results go to that request's
     * handler.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        activity.startActivityForResult(intent, PhotoCropperActivity.REQUEST_PICK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopicker);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.capture).setOnClickListener(this);

        // Both fragments are created on every onCreate. The photo fragment gets an empty arguments
        // bundle here, which onAlbumSelected fills before the fragment is shown.
        albumFragment = new AlbumListFragment();
        albumFragment.setOnAlbumSelectedListener(this);

        photoFragment = new AlbumPhotoFragment();
        photoFragment.setOnPhotoSelectedListener(this);
        Bundle extras = new Bundle();
        photoFragment.setArguments(extras);

        // Only the album list is added at first; the photo grid replaces it on the back stack, so
        // Back returns to the album list. A recreated screen gets back the fragments it had.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, albumFragment).commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The fragments restored after a recreation report to this screen too.
        if (fragment instanceof AlbumListFragment) {
            ((AlbumListFragment) fragment).setOnAlbumSelectedListener(this);
        } else if (fragment instanceof AlbumPhotoFragment) {
            ((AlbumPhotoFragment) fragment).setOnPhotoSelectedListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back pops the photo grid when it is showing. Otherwise it leaves the picker with
                // a cancel result.
                onBackPressed();
                break;
            case R.id.capture:
                // Result code 9 is the signal PhotoCropperActivity treats as a camera request.
                setResult(9, getIntent());
                finish();
                break;
        }
    }

    @Override
    public void onAlbumSelected(PhotoAlbum album) {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        // The photos are copied into an ArrayList because putParcelableArrayList requires one.
        photos.addAll(album.photos);
        // "albums" is the key AlbumPhotoFragment reads in onCreateView. The bundle is filled
        // before the replace so the grid sees the chosen album.
        photoFragment.getArguments().putParcelableArrayList("albums", photos);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out).replace(R.id.container, photoFragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onPhotoSelected(Photo photo) {
        Intent data = getIntent();
        data.putExtra("data", photo.path);
        // Result code 3 with the path under "data" is what PhotoCropperActivity expects for a
        // gallery choice.
        setResult(3, data);
        finish();

    }
}
