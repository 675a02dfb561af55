package com.ralsadex.android.launcher.customcontent.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.customcontent.edit.ContentEditItem;
import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of the custom content page, each card's view in a padded frame. The list it is given
 * gets the edit entry (ContentEditItem) at its end, whose button opens the card editor through
 * OnEditItemClick.
 */
public class CustomContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnEditItemClick {
        void onEditClick(View v);
    }

    private final Context mContext;
    private final int mPadding;
    private List<BaseContentItemInfo> mData = new ArrayList<>();
    private ContentEditItem mEditItem;
    private OnEditItemClick mOnEditItemClick;

    public CustomContentAdapter(Context context) {
        mContext = context;
        mPadding = context.getResources().getDimensionPixelSize(R.dimen.overlay_item_padding);
    }

    public void setOnEditItemClick(OnEditItemClick onEditItemClick) {
        mOnEditItemClick = onEditItemClick;
    }

    /** Shows the given list, adding the edit entry to it. */
    public void setData(List<BaseContentItemInfo> data) {
        if (mEditItem == null || mEditItem.itemView == null) {
            // The entry's view is dropped when the page releases its items; it gets a new one.
            View button = LayoutInflater.from(mContext).inflate(R.layout.custom_content_edit_item, null, false);
            button.setOnClickListener(v -> {
                if (mOnEditItemClick != null) {
                    mOnEditItemClick.onEditClick(v);
                }
            });
            mEditItem = new ContentEditItem(mContext, button);
        }
        data.remove(mEditItem);
        data.add(mEditItem);
        mData = data;
    }

    /** Empties the given list and shows it. */
    public void clearData(List<BaseContentItemInfo> data) {
        data.clear();
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(mContext);
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.setPadding(mPadding, mPadding, mPadding, mPadding);
        return new RecyclerView.ViewHolder(frame) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameLayout frame = (FrameLayout) holder.itemView;
        View card = mData.get(position).itemView;
        if (frame.getChildCount() == 1 && frame.getChildAt(0) == card) {
            return;
        }
        frame.removeAllViews();
        if (card != null) {
            mData.get(position).releaseContainer();
            frame.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
