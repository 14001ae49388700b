/*
 * Shows the photos of one album in a grid and reports the tapped photo to a listener. The photo
 * list comes from the fragment arguments under "albums", which PhotoPickerActivity fills before
 * showing this fragment. It is copied into a new list that backs a PhotoGridAdapter.
 */
package com.dorrorex.pilipili.ui.component.photopicker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.model.Photo;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoFragment extends Fragment implements AdapterView.OnItemClickListener {
    private PhotoGridAdapter adapter;
    private OnPhotoSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_albumphoto, container, false);
        GridView grid = (GridView) root.findViewById(R.id.grid);
        grid.setOnItemClickListener(AlbumPhotoFragment.this);
        // Arguments must already be set and must hold a list under "albums" before the view is
        // created. A missing list makes the loop below fail.
        ArrayList<Photo> photos = getArguments().getParcelableArrayList("albums");
        // The copy gives the adapter a list of its own, separate from the one kept in the
        // arguments bundle.
        List<Photo> p = new ArrayList<Photo>();
        for (Photo photo : photos) {
            p.add(photo);
        }
        adapter = new PhotoGridAdapter(getActivity(), p);
        grid.setAdapter(adapter);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Taps are ignored while no listener is set. PhotoPickerActivity sets one both when it
        // creates the fragment and when it is reattached after a recreation.
        if (listener != null) {
            listener.onPhotoSelected((Photo) adapter.getItem(position));
        }
    }

    public void setOnPhotoSelectedListener(OnPhotoSelectedListener listener) {
        this.listener = listener;
    }

    public static interface OnPhotoSelectedListener {
        public void onPhotoSelected(Photo photo);
    }
}
