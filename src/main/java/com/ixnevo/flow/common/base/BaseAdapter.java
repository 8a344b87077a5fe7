/*
 * Base RecyclerView adapter for feed lists. Subclasses supply the layout for each position, the
 * holder for each layout, and the binding. This class appends a footer row and keeps its own list
 * of NewSDKBean items. setItems, removeItem and updateItem change that list and send the matching
 * notification.
 */
package com.ixnevo.flow.common.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevo.flow.R;
import com.ixnevo.flow.net.entities.NewSDKBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items followed by a load-more footer row. The layout id of a row is its view type.
 * The adapter keeps its own copy of the items.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Serves both as a view type and as the layout to inflate; it must differ from every id
     * getLayoutId returns, or those item rows would be taken for the footer.
     */
    private static final int FOOTER = R.layout.rozfeed_item_footer;

    protected List<NewSDKBean> items = new ArrayList<>();
    protected Fragment fragment;
    protected Context context;
    private boolean footerShown = true;

    /**
     * The activity is read here, so the fragment must already be attached; datas is copied into
     * the adapter's own list, and later changes to it are not seen.
     */
    @SuppressWarnings("unchecked")
    public BaseAdapter(Fragment fragment, List datas) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        items.addAll(datas);
    }

    protected abstract RecyclerView.ViewHolder createViewHolder(View itemView, int viewType);

    protected abstract void bindViewHolder(RecyclerView.ViewHolder holder, Object data, int pos);

    protected abstract int getLayoutId(int position);

    @Override
    public int getItemCount() {
        // The footer counts only while shown and only when there is at least one item: 5 items
        // give 6 rows, and 0 items give 0 rows, so an empty list shows no footer.
        return items.size() + (footerShown && !items.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The only position past the items is the footer at index items.size(), which gets FOOTER.
        return position < items.size() ? getLayoutId(position) : FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout id, so it is inflated directly.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == FOOTER) {
            return new BaseViewHolder(itemView);
        }
        return createViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row is bound with nothing.
        if (position < items.size()) {
            bindViewHolder(holder, items.get(position), position);
        }
    }

    /** Replaces the items and shows the footer again. */
    public void setItems(List<NewSDKBean> newItems) {
        items.clear();
        items.addAll(newItems);
        footerShown = true;
        notifyDataSetChanged();
    }

    /**
     * Refreshes the whole list after a removal, so the footer and every later position are rebound
     * too.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void updateItem(NewSDKBean item, int position) {
        items.set(position, item);
        // Redraws only that row; position must be an item index, not the footer.
        notifyItemChanged(position);
    }

    /** Hides the footer until the next {@link #setItems}. */
    public void removeFooter() {
        footerShown = false;
        notifyDataSetChanged();
    }
}
