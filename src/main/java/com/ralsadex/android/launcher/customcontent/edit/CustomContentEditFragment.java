/*
 * Edit screen with two lists: items already added, which can be dragged, and items still available
 * to add. CustomEditClient loads the settings and calls onLoadSettingsItemFinish, which fills both
 * lists. Add and remove taps from the adapters move an item between the lists, update its config
 * and then tell the client. The end of a drag is forwarded as a position update.
 */
package com.ralsadex.android.launcher.customcontent.edit;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.customcontent.view.CustomContentRecyclerView;
import com.ralsadex.android.launcherclient.CustomEditClient;
import com.ralsadex.android.launcherclient.LauncherClientManager;
import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;
import com.ralsadex.android.launcherclient.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomContentEditFragment extends Fragment
        implements LauncherClientManager.ModelCallbacks, CustomEditListAdapter.OnItemEditCallback {

    private CustomEditListAdapter mAddedAdapter;
    private CustomEditListAdapter mMoreAdapter;
    /**
     * Both lists are handed to the adapters by reference, so they are only changed in place;
     * assigning a new list would leave an adapter showing the old one.
     */
    private List<BaseContentItemInfo> mAddedData = new ArrayList<>();
    private List<BaseContentItemInfo> mMoreData = new ArrayList<>();
    private CustomEditClient mCustomEditClient;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_content_setting_layout, null);

        // The adapters are built before loading starts because the load callback notifies them.
        setupViews(view);

        mCustomEditClient = new CustomEditClient(getActivity(), this);

        mCustomEditClient.loadSettingsData();

        return view;
    }

    private void setupViews(View view) {
        CustomContentRecyclerView addedList = (CustomContentRecyclerView) view.findViewById(R.id.added_list);
        mAddedAdapter = new CustomEditListAdapter(view.getContext(), mAddedData , this, true);
        mAddedAdapter.setRecyclerView(addedList);
        addedList.setAdapter(mAddedAdapter);

        CustomContentRecyclerView moreList = (CustomContentRecyclerView) view.findViewById(R.id.more_list);
        mMoreAdapter = new CustomEditListAdapter(view.getContext(), mMoreData, this, false);
        mMoreAdapter.setRecyclerView(moreList);
        moreList.setAdapter(mMoreAdapter);
    }

    @Override
    public void onLoadAddedItemFinish(List<BaseContentItemInfo> items) {

    }

    @Override
    public void onLoadSettingsItemFinish(List<BaseContentItemInfo> settingItems) {
        // Clearing first lets a reload replace the lists instead of adding to them.
        mAddedData.clear();
        mMoreData.clear();
        for (BaseContentItemInfo item : settingItems) {
            // Each item's temp index is reset to its stored index, including items the checks
            // below skip.
            item.config.setTempIndex(item.config.getIndex());
            // Items whose index is 999 go into neither list.
            if (item.config.getIndex() == 999) continue;
            // Only items that are both editable and sortable are listed; the rest appear in
            // neither list.
            if (item.config.isCanEdit() && item.config.isCanSort()) {
                if (item.config.isAdded()) {
                    // The contains checks drop a second copy of an item, compared by equals.
                    if (!mAddedData.contains(item)) {
                        mAddedData.add(item);
                    }
                } else {
                    if (!mMoreData.contains(item)) {
                        mMoreData.add(item);
                    }
                }
            }
        }

        // Added items follow their current index, while available items follow their default
        // index.
        Collections.sort(mAddedData, Utils.INDEX_COMPARATOR);
        Collections.sort(mMoreData, Utils.DEFAULT_INDEX_COMPARATOR);

        mAddedAdapter.notifyDataSetChanged();
        mMoreAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPositionUpdate(List<BaseContentItemInfo> items) {

    }

    @Override
    public void onItemAdd(BaseContentItemInfo info) {
        // The config is marked added before onAdd runs, and the client is told last, after both
        // lists reflect the change. The item is appended at the end of the added list whatever its
        // index.
        info.config.updateAdded(true);
        info.onAdd();
        if (!mAddedData.contains(info)) {
            mAddedData.add(info);
        }
        if (mMoreData.contains(info)) {
            mMoreData.remove(info);
        }
        mAddedAdapter.notifyDataSetChanged();
        mMoreAdapter.notifyDataSetChanged();

        mCustomEditClient.notifyAddItem(info);
    }

    @Override
    public void onItemRemove(BaseContentItemInfo info) {
        // Order here: mark the config not added, release the container, then run the item's
        // onRemove hook.
        info.config.updateAdded(false);
        info.releaseContainer();
        info.onRemove();
        if (mAddedData.contains(info)) {
            mAddedData.remove(info);
        }
        if (!mMoreData.contains(info)) {
            mMoreData.add(info);
        }

        // Every available item, not only the removed one, has its stored and temp index reset to
        // its default. For example, index 5 with default 2 becomes 2 for both, so the sort below
        // restores the default order.
        for (int i = 0; i < mMoreData.size(); i++) {
            BaseContentItemInfo item = mMoreData.get(i);
            if (item.config.getIndex() != item.config.getDefaultIndex()) {
                item.config.updateIndex(item.config.getDefaultIndex());
                item.config.setTempIndex(item.config.getDefaultIndex());
            }
        }
        Collections.sort(mMoreData, Utils.DEFAULT_INDEX_COMPARATOR);
        mAddedAdapter.notifyDataSetChanged();
        mMoreAdapter.notifyDataSetChanged();

        mCustomEditClient.notifyRemoveItem(info);
    }

    @Override
    public void onDragMove() {
        mCustomEditClient.notifyUpdatePosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both lists are cleared and the adapters notified before the client is torn down.
        mAddedData.clear();
        mMoreData.clear();
        mAddedAdapter.notifyDataSetChanged();
        mMoreAdapter.notifyDataSetChanged();
        mCustomEditClient.onDestroy();
    }
}
