/*
 * Keeps a list adapter in step with a shared ListRequest. initialize asks the subclass for its
 * loader and takes an initial copy of its items. reloadData recopies them and records the loader's
 * lastUpdated stamp. Subclasses start loads through refresh and loadMore. Once registerListener
 * has run, results arrive as onMessage calls under the content module id and are passed on to the
 * AdapterListener. refreshIfChanged lets a screen catch up on loads that finished while it was not
 * listening.
 */
package com.dorrorex.pilipili.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.api2.PilipiliContentManager;
import com.dorrorex.pilipili.core.request.ListRequest;
import com.dorrorex.pilipili.core.message.MessageListener;
import com.dorrorex.pilipili.core.message.ErrorCodes;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base for list adapters backed by a shared ListRequest. The items list is a copy filled from the
 * loader, and status messages from the message dispatcher drive the listener callbacks.
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter implements MessageListener {
    protected LayoutInflater inflater = null;
    protected Context context;
    public ListRequest<T> loader;
    protected Date lastUpdate;
    protected AdapterListener listener;
    protected List<T> items;
    protected ImageLoader imageLoader;
    protected CoreManager app;

    /**
     * Subclass constructors call this first; every other method relies on app, items, listener and
     * inflater being set here.
     */
    protected void initialize(Context context, AdapterListener listener) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.listener = listener;
        this.app = CoreManager.getInstance();
        this.items = new ArrayList();
        // The loader may be null, in which case the list stays empty and reload, refresh checks
        // and hasMore do nothing.
        this.loader = createLoader();
        if (this.loader != null) {
            this.loader.copyItemsInto(this.items);
        }
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    protected abstract ListRequest<T> createLoader();

    /**
     * Runs on a RESULT message or when a stale stamp is seen. It recopies into the current items
     * list, then records the stamp so refreshIfChanged sees no change until the loader's stamp
     * moves.
     */
    protected void reloadData() {
        if (this.loader != null) {
            this.loader.copyItemsInto(this.items);
            this.lastUpdate = this.loader.lastUpdated;
            this.notifyDataSetChanged();
        }
    }

    public abstract void refresh();

    public abstract void loadMore();

    public void refreshIfChanged() {
        // Compares by reference, so any newly assigned Date counts as a change even if its time is
        // equal. Before the first reload lastUpdate is null, so a loader with any non-null stamp
        // triggers a reload.
        if (this.loader != null && this.lastUpdate != this.loader.lastUpdated) {
            this.reloadData();
        }
    }

    public void registerListener() {
        // Pair this with unregisterListener; the dispatcher keeps calling onMessage until the
        // adapter is removed.
        this.app.getMessageDispatcher().addListener(PilipiliContentManager.moduleId, this);
    }

    public void unregisterListener() {
        this.app.getMessageDispatcher().removeListener(PilipiliContentManager.moduleId, this);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public List<T> getItems() {
        return this.items;
    }

    /**
     * Replaces the list reference; later calls to reloadData copy into this new list.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * REQUEST_END = load ended, RESULT = load finished (copy the new items first), ERROR = load
     * failed with an optional Exception as the first argument.
     */
    public void onMessage(int what, int resultCode, int arg2, Object... obj) {
        // Dispatches on resultCode alone; subclasses filter by what before calling here.
        switch (resultCode) {
            case ErrorCodes.REQUEST_END:
                this.listener.onLoadEnded();
                return;
            case ErrorCodes.RESULT:
                this.reloadData();
                this.listener.onLoadFinished();
                return;
            case ErrorCodes.ERROR:
                if (obj.length > 0) {
                    // The first argument is cast to Exception, so any other type in that slot
                    // fails the cast.
                    this.listener.onLoadFailed((Exception) obj[0]);
                } else {
                    this.listener.onLoadFailed(null);
                }
                return;
            default:
                return;
        }
    }

    public boolean hasMore() {
        // False when there is no loader; otherwise the loader's own flag.
        return this.loader != null && this.loader.hasMore;
    }

    public interface AdapterListener {
        void onLoadEnded();

        void onLoadFinished();

        void onLoadFailed(Exception arg1);
    }
}
