/*
 * Lets the sortable cards of the custom content list be dragged vertically, and only over other
 * sortable cards. While dragging, onMove swaps cards in the shared list and tells the adapter.
 * When the drag ends, clearView writes each sortable card's new position into its config index.
 */
package com.ralsadex.android.launcher.customcontent.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drags the sortable cards of the custom content page up and down over other sortable cards; on
 * drop the new order is stored as the cards' indexes.
 */
public class CustomRecyclerTouchHelper extends ItemTouchHelper.Callback {

    private final CustomContentAdapter mAdapter;
    /**
     * Swapped in place and indexed by adapter position, so it has to be the same list the adapter
     * shows (the one given to its setData).
     */
    private List<BaseContentItemInfo> mData = new ArrayList<>();

    public CustomRecyclerTouchHelper(CustomContentAdapter adapter) {
        mAdapter = adapter;
    }

    public void setData(List<BaseContentItemInfo> data) {
        mData = data;
    }

    private boolean isSortable(int position) {
        // Bounds are checked because getAdapterPosition returns NO_POSITION (-1) while a layout is
        // pending.
        return position >= 0 && position < mData.size() && mData.get(position).config.isCanSort();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = isSortable(viewHolder.getAdapterPosition()) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        // Swipe flags are 0, so a card can't be swiped away and onSwiped is never reached.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
            RecyclerView.ViewHolder target) {
        return isSortable(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A drag moves one target at a time. A card dragged from 1 down to 3 gives swaps (1,2)
        // then (2,3), and cards 2 and 3 each end one place up.
        Collections.swap(mData, from, to);
        mAdapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs once the dragged card is released. A sortable card gets updateIndex only when its
        // stored index differs from its list position, and cards that can't be sorted keep their
        // stored index.
        for (int i = 0; i < mData.size(); i++) {
            BaseContentItemInfo info = mData.get(i);
            if (info.config.isCanSort() && info.config.getIndex() != i) {
                info.config.updateIndex(i);
            }
        }
    }
}
