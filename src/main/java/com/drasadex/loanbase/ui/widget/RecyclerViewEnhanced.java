/*
 * Keeps an empty view and the list in opposite visibility. An observer registered on the current
 * adapter calls updateEmptyView on each change to the adapter's contents, and setAdapter and
 * setEmptyView also call it directly.
 */
package com.drasadex.loanbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with an empty view: while there is no adapter or the adapter has no items, the
 * empty view shows and the list is hidden, as ListView does.
 */
public class RecyclerViewEnhanced extends RecyclerView {
    private View emptyView;

    /**
     * Covers full changes, inserts and removes. Range changes and moves leave the item count as it
     * is, so they need no hook.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerViewEnhanced(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // The observer comes off the old adapter first, so an adapter that has been swapped out no
        // longer toggles this view.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    /**
     * A null view turns the empty view off and leaves the list's visibility as it is.
     */
    public void setEmptyView(@Nullable View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        // Example: an adapter with 0 items shows the empty view and hides the list, and an adapter
        // with one item reverses both.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
