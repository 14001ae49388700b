package com.dorrorex.pilipili.ui.component.photopicker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.model.PhotoAlbum;

public class AlbumListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private OnAlbumSelectedListener listener = null;
    private AlbumAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_album, container, false);
        ListView list = (ListView) root.findViewById(R.id.list);
        // Albums load asynchronously; the adapter fills itself when the dispatcher reports the
        // result.
        adapter = new AlbumAdapter(CoreManager.getInstance(), getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        adapter.startLoading();
        return root;
    }

    @Override
    public void onDestroyView() {
        // The adapter stops listening when its view goes, so results that arrive late do not reach
        // a view that is gone, and the next view's adapter is the only one listening.
        adapter.stopLoading();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // Clicks are ignored until a listener is set.
            listener.onAlbumSelected((PhotoAlbum) adapter.getItem(position));
        }
    }

    public void setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
        this.listener = listener;
    }

    public static interface OnAlbumSelectedListener {
        public void onAlbumSelected(PhotoAlbum album);
    }
}
