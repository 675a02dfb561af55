/*
 * RecyclerView adapter for one edit list, drawing rows from a caller-owned list that the caller
 * changes in place. Each row shows an add or a remove button according to config.isAdded and
 * passes taps to OnItemEditCallback. When drag is enabled, touching a row's move handle starts an
 * ItemTouchHelper drag. onMove keeps temp indexes in step with row order, and clearView commits
 * them and reports onDragMove. Rows that are not both sortable and editable cannot be dropped on.
 */
package com.ralsadex.android.launcher.customcontent.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

import java.util.Collections;
import java.util.List;

public class CustomEditListAdapter extends RecyclerView.Adapter<CustomEditListAdapter.CustomEditViewHolder>{

    private final List<BaseContentItemInfo> mDatas;
    private final ItemTouchHelper mItemTouchHelper;
    private LayoutInflater mInflater;
    private OnItemEditCallback mEditCallback;
    /**
     * Controls whether the move handle is shown and whether touching it starts a drag; the touch
     * helper is attached either way.
     */
    private boolean mDragEnabled = false;

    interface OnItemEditCallback {
        void onItemAdd(BaseContentItemInfo info);
        void onItemRemove(BaseContentItemInfo info);
        void onDragMove();
    }

    public CustomEditListAdapter(Context context, List<BaseContentItemInfo> datas, OnItemEditCallback callback, boolean enableDrag) {
        mDatas = datas;
        mDragEnabled = enableDrag;
        mInflater = LayoutInflater.from(context);
        mEditCallback = callback;
        // The drag flags allow only vertical moves and the swipe flags are 0, so rows are never
        // swiped; onSwiped is left empty.
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
                int toPosition = target.getAdapterPosition();

                // The dragged row moves one step at a time, trading temp indexes with each
                // neighbour. For example, with rows A10 B20 C30 D40, moving B from 1 to 3 gives
                // A10 C20 B30 D40 and then A10 C20 D30 B40, so the indexes stay ascending.
                if (fromPosition < toPosition) {
                    //分别把中间所有的item的位置重新交换
                    for (int i = fromPosition; i < toPosition; i++) {
                        BaseContentItemInfo from = mDatas.get(i);
                        int fromIndex = from.config.getTmpIndex();


                        BaseContentItemInfo to = mDatas.get(i + 1);
                        int toIndex = to.config.getTmpIndex();
                        from.config.setTempIndex(toIndex);
                        to.config.setTempIndex(fromIndex);
                        Collections.swap(mDatas, i, i + 1);
                    }
                }else{
                    for (int i = fromPosition; i > toPosition; i--) {
                        BaseContentItemInfo from = mDatas.get(i);
                        int fromIndex = from.config.getTmpIndex();

                        BaseContentItemInfo to = mDatas.get(i - 1);
                        int toIndex = to.config.getTmpIndex();
                        from.config.setTempIndex(toIndex);
                        to.config.setTempIndex(fromIndex);

                        Collections.swap(mDatas, i, i - 1);

                    }
                }
                // One move notification covers the whole span because the rows in between each
                // shift by one.
                notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The selected row is dimmed and clearView restores it. Skipping the idle state
                // also avoids the null holder ItemTouchHelper passes when a selection is cleared.
                if(actionState != ItemTouchHelper.ACTION_STATE_IDLE){
                    viewHolder.itemView.setAlpha(0.8f);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1);
                // On drop, every row's temp index is committed before the callback runs, each one
                // raised above the row's before it so that rows of equal indexes keep the shown order.
                int last = Integer.MIN_VALUE;
                for (BaseContentItemInfo info: mDatas) {
                    // The first row keeps its own index because MIN_VALUE plus one is the smallest
                    // int above MIN_VALUE. For example, temp indexes 5, 5, 3 become 5, 6, 7.
                    last = Math.max(info.config.getTmpIndex(), last + 1);
                    info.config.setTempIndex(last);
                    info.config.commitTmpIndex();
                }
                if (mEditCallback != null) {
                    mEditCallback.onDragMove();
                }
            }

            @Override
            public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                int targetPosition = target.getAdapterPosition();
                // A drop needs the target row to be both sortable and editable, as well as the
                // default check.
                boolean isTargetEditable = mDatas.get(targetPosition).config.isCanSort() && mDatas.get(targetPosition).config.isCanEdit();
                return isTargetEditable && super.canDropOver(recyclerView, current, target);
            }
        });
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public CustomEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.custom_content_setting_list_item, parent, false);
        return new CustomEditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomEditViewHolder holder, int position) {
        if (mDatas == null) return;
        final BaseContentItemInfo info = mDatas.get(position);
        holder.addBtn.setVisibility(info.config.isAdded() ? View.GONE : View.VISIBLE);
        holder.removeBtn.setVisibility(info.config.isAdded() ? View.VISIBLE : View.GONE);
        // The handle appears only when drag is enabled and the list has at least two rows.
        holder.moveBtn.setVisibility(mDragEnabled && getItemCount() > 1? View.VISIBLE : View.GONE);
        holder.title.setText(info.title);
        holder.icon.setImageDrawable(info.icon);
        // Holders are reused, so each bind sets the visible button's listener to the item bound
        // now and clears the hidden one's. A recycled row therefore never calls back with an
        // earlier item.
        if (info.config.isAdded()) {
            holder.removeBtn.setOnClickListener(view -> {
                if (mEditCallback != null) {
                    mEditCallback.onItemRemove(info);
                }
            });
            holder.addBtn.setOnClickListener(null);
        } else {
            holder.addBtn.setOnClickListener(view -> {
                if (mEditCallback != null) {
                    mEditCallback.onItemAdd(info);
                }
            });
            holder.removeBtn.setOnClickListener(null);
        }
    }


    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Row views; it also listens for touches on the move handle to start a drag by hand.
     */
    class CustomEditViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        private ImageView addBtn;
        private ImageView removeBtn;
        private ImageView icon;
        private TextView title;
        private ImageView moveBtn;

        @SuppressLint("ClickableViewAccessibility")
        public CustomEditViewHolder(View itemView) {
            super(itemView);
            addBtn = (ImageView) itemView.findViewById(R.id.add_btn);
            removeBtn = (ImageView) itemView.findViewById(R.id.remove_btn);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            title = (TextView) itemView.findViewById(R.id.item_title);
            moveBtn = (ImageView) itemView.findViewById(R.id.move_btn);
            moveBtn.setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // A drag starts on the press of the handle, only when drag is enabled and there are at
            // least two rows. Returning false leaves the event unconsumed.
            if (mDragEnabled && mDatas != null && mDatas.size() > 1
                    && (MotionEventCompat.getActionMasked(motionEvent)) == MotionEvent.ACTION_DOWN) {
                mItemTouchHelper.startDrag(this);
            }
            return false;
        }
    }
}
